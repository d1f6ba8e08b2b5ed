/*
 * Shows a modal dialog with a single field that edits the title property of a MenuScreen. The
 * constructor loads the current title. OK stores the trimmed text and marks the dialog confirmed,
 * while Cancel hides it with nothing written. showDialog blocks until the dialog is hidden and
 * returns the confirmed flag.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * メニュー画面のサブメニュータイトル編集ダイアログ
 *
 */
public final class TitleEditDialog
		extends EscapeDialog
		implements ActionListener {

	/**
	 * メニュー画面の情報
	 *
	 */
	private MenuScreen settings;
	/**
	 * ダイアログの結果
	 *
	 */
	private boolean confirmed;

	private JTextField titleField;

	private TitleEditDialog(ProjectWindow inWindow, MenuScreen inScreenSettings) {
		super(inWindow.readHeader(), Messages.get("ui-submenu-title"));
		settings = inScreenSettings;
		confirmed = false;

		JPanel pane = (JPanel)getContentPane();
		pane.setLayout(new BorderLayout());
		pane.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
		{
			JPanel ioPane = new JPanel(new GridLayout(0, 1));
			pane.add(ioPane, BorderLayout.CENTER);
			{
				ioPane.add(new JLabel(Messages.get("ui-dlg-label-title")));
				titleField = new JTextField(40);
				ioPane.add(titleField);
				titleField.setText(inScreenSettings.getProperty("title"));
			}
		}
		{
			JPanel btnPane = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
			pane.add(btnPane, BorderLayout.SOUTH);
			JButton btn;
			// OKボタン
			btn = new JButton(Messages.get("button-ok"));
			btnPane.add(btn);
			// Enter in the title field activates OK.
			getRootPane().setDefaultButton(btn);
			btn.setActionCommand("ok");
			btn.addActionListener(this);
			// キャンセルボタン
			JButton cancelBtn = new JButton(Messages.get("button-cancel"));
			btnPane.add(cancelBtn);
			cancelBtn.setActionCommand("cancel");
			cancelBtn.addActionListener(this);
			btn.setPreferredSize(cancelBtn.getPreferredSize());
		}
		pack();
		// Being modal, setVisible(true) in showDialog returns only once actionPerformed hides the
		// dialog.
		setModal(true);
		setResizable(false);
		setLocationRelativeTo(inWindow.readHeader());
	}

	// 【通知】アクション発生
	@Override
	public final void actionPerformed(ActionEvent event) {
		if (event.getActionCommand() == "cancel") {
			setVisible(false);
		}
		else if (event.getActionCommand() == "ok") {
			// An empty or all-blank title is accepted and stored as the empty string.
			String title = titleField.getText().trim();

			settings.setProperty("title", title);

			confirmed = true;
			setVisible(false);
		}
	}

	/**
	 * メニュー画面のサブメニュータイトル編集ダイアログを開く
	 *
	 * @param inWindow ウィンドウ
	 * @param inScreenSettings メニュー画面の情報
	 */
	public static boolean showDialog(
						ProjectWindow inWindow, MenuScreen inScreenSettings) {
		TitleEditDialog dialog = new TitleEditDialog(inWindow, inScreenSettings);
		dialog.setVisible(true);
		dialog.dispose();
		// False unless the OK branch ran; read after dispose, which leaves the field intact.
		return dialog.confirmed;
	}
}
