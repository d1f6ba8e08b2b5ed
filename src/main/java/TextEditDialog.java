/*
 * Shows a modal dialog that edits the title and multi-line text properties of a MenuScreen. The
 * constructor fills a title field and a scrolling text area from the settings. OK trims both
 * values and writes them back, while Cancel just hides the dialog. showDialog blocks until either
 * button hides it and returns true only after OK.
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
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * メニュー画面のテキスト設定ダイアログ
 *
 */
public final class TextEditDialog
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
	private JTextArea textArea;

	private TextEditDialog(ProjectWindow inWindow, MenuScreen inScreenSettings) {
		super(inWindow.readHeader(), Messages.get("ui-text-screen-title"));
		settings = inScreenSettings;
		confirmed = false;

		JPanel rootPane = (JPanel)getContentPane();
		rootPane.setLayout(new BorderLayout());
		rootPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
		{
			JPanel ioPane = new JPanel(new BorderLayout());
			rootPane.add(ioPane, BorderLayout.CENTER);

  			// The title label, the title field and the text label stack in one column above the
  			// area, which takes the remaining centre space.
  			JPanel northPane = new JPanel(new GridLayout(0, 1));
  			ioPane.add(northPane, BorderLayout.NORTH);

			{
				northPane.add(new JLabel(Messages.get("ui-dlg-label-title")));
				titleField = new JTextField(40);
				northPane.add(titleField);
				titleField.setText(inScreenSettings.getProperty("title"));
			}
			{
  				JLabel label = new JLabel(Messages.get("ui-dlg-label-text"));
  				northPane.add(label);
			}
			{
  				JTextArea area = new JTextArea(5, 40);
  				ioPane.add(new JScrollPane(area), BorderLayout.CENTER);
	  			textArea = area;
  				area.setText(inScreenSettings.getProperty("text"));
			}
		}
		{
			JPanel btnPane = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
			rootPane.add(btnPane, BorderLayout.SOUTH);
			JButton btn;
			// OKボタン
			btn = new JButton(Messages.get("button-ok"));
			btnPane.add(btn);
			// Enter activates OK, and OK is then sized to match Cancel.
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
		// Modality makes setVisible(true) in showDialog wait until actionPerformed hides the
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
			String title = titleField.getText().trim();
			// Leading and trailing whitespace, including blank lines, is dropped from the text
			// before it is stored.
			String text = textArea.getText().trim();

			settings.setProperty("title", title);
			settings.setProperty("text", text);

			// confirmed is set only here, after both properties are written; Cancel leaves it
			// false and the settings unchanged.
			confirmed = true;
			setVisible(false);
		}
	}

	/**
	 * メニュー画面のテキスト設定ダイアログを開く
	 *
	 * @param inWindow ウィンドウ
	 * @param inScreenSettings メニュー画面の情報
	 */
	public static boolean showDialog(
						ProjectWindow inWindow, MenuScreen inScreenSettings) {
		TextEditDialog dialog = new TextEditDialog(inWindow, inScreenSettings);
		dialog.setVisible(true);
		dialog.dispose();
		// The field stays readable after dispose, so the result can be taken once the window is
		// released.
		return dialog.confirmed;
	}
}
