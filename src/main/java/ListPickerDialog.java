/*
 * Modal dialog that lets the user choose one string from a list. The static pick method builds it
 * and blocks on setVisible until a button hides it. It then disposes the dialog and returns the
 * stored selection, which only OK with a chosen row sets to a non-null value.
 */
import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public final class ListPickerDialog extends EscapeDialog implements ActionListener {
	private JList list;
	private String selection;

	private ListPickerDialog(Dialog parent, String[] items) {
		super(parent, Messages.get("ui-add-field-title"));

		// Stays null unless OK is pressed with a row chosen, so Cancel leaves pick returning null.
		selection = null;

		JPanel dlg = (JPanel)getContentPane();
		dlg.setLayout(new BorderLayout());
		dlg.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));

		list = new JList(items);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		JScrollPane scrollPane = new JScrollPane(list);
		scrollPane.setPreferredSize(new Dimension(250, 150));

		dlg.add(scrollPane, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
		dlg.add(buttons, BorderLayout.SOUTH);

		JButton ok = new JButton(Messages.get("button-ok"));
		buttons.add(ok);
		getRootPane().setDefaultButton(ok);
		ok.setActionCommand("ok");
		ok.addActionListener(this);

		JButton cancel = new JButton(Messages.get("button-cancel"));
		buttons.add(cancel);
		cancel.setActionCommand("cancel");
		cancel.addActionListener(this);

		// OK takes Cancel's preferred size so the two buttons match.
		ok.setPreferredSize(cancel.getPreferredSize());

		pack();
		setModal(true);
		setResizable(false);
		setLocationRelativeTo(parent);
	}

	// ActionListener

	@Override
	public final void actionPerformed(ActionEvent ev) {
		// Commands are compared by reference, which matches because they are the same literals
		// passed to setActionCommand above.
		if (ev.getActionCommand() == "cancel") {
			setVisible(false);

		} else if (ev.getActionCommand() == "ok") {
			selection = (String)list.getSelectedValue();
			// With no row chosen, OK does nothing and the dialog stays open.
			if (selection == null) {
				return;
			} else {
				setVisible(false);
			}
		}
	}

	/** Shows dialog and returns selection, or null if the user canceled. */
	public static String pick(Dialog parent, String[] items) {
		ListPickerDialog dlg = new ListPickerDialog(parent, items);
		// Blocks here because the dialog is modal, until a button hides it.
		dlg.setVisible(true);
		dlg.dispose();

		// The field is still readable after dispose, which only releases the window's native
		// resources.
		return dlg.selection;
	}
}
