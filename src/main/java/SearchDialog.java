/*
 * Shows a modal form for editing a search screen: a title plus four rows, each with an enable
 * checkbox, a label text field and an editable field-name combo box. The constructor gathers field
 * names from every source of the project and fills the widgets from the MenuScreen. refreshFields
 * greys out each row whose checkbox is clear. On OK, actionPerformed checks the rows and then
 * rewrites the MenuScreen's title and item list; showDialog blocks until the dialog is hidden and
 * returns whether OK succeeded.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 検索画面編集ダイアログ
 *
 */
public final class SearchDialog
		extends EscapeDialog
		implements ActionListener {

	/**
	 * テーブル
	 */
	private ProjectWindow context;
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
	/**
	 * Parallel arrays indexed by row 0 to 3; entry i of each array belongs to the same on-screen
	 * row.
	 */
	private JCheckBox[] enabledBoxes;
	private JTextField[] labelFields;
	private JComboBox[] fieldCombos;
	/**
	 * Distinct names of type-0 fields across all sources, sorted ignoring case; every row's combo
	 * box uses this same array as its items.
	 */
	private String[] fieldNames;

	/**
	 * Background used for enabled rows, taken from the first label field before refreshFields
	 * recolours anything.
	 */
	private Color selectedBackground;

	private SearchDialog(ProjectWindow inWindow, MenuScreen inScreenSettings) {
		super(inWindow.readHeader(), Messages.get("ui-search-screen-title"));
		context = inWindow;
		settings = inScreenSettings;
		confirmed = false;

		// 枠の数に応じて配列を初期化する
		enabledBoxes = new JCheckBox[4];
		labelFields = new JTextField[4];
		fieldCombos = new JComboBox[4];

		// テーブルのフィールド名を集める
		Hashtable fieldTable = new Hashtable();
		  // Names are keyed in lower case, so names that differ only in case, even across sources,
		  // collapse into one entry holding the spelling put last.
		  Project project = inWindow.getProject();
		  for (int j = 0; j < project.getSourceCount(); ++j) {
			  FormDataFile source = project.getSource(j);
			  for (int i = 0; i < source.getFieldCount(); ++i) {
				  // 型が 0 のフィールドのみ対象とする
				  if (source.getFieldType(i) == 0) {
					  String fName = source.getFieldName(i);
					  fieldTable.put(fName.toLowerCase(), fName);
				  }
			  }
		  }

		  // Hashtable enumeration order is unspecified, hence the sort that follows.
		  fieldNames = new String[fieldTable.size()];
		  int di = 0;
		  Enumeration values = fieldTable.elements();
		  while (values.hasMoreElements())
		  	fieldNames[di ++] = (String)values.nextElement();

		  // フィールド名をソートする
		  for (int i = 0; i < fieldNames.length - 1; ++i)
		  	for (int j = i + 1; j < fieldNames.length; ++j) {
		  		// Exchange sort: position i ends up holding the smallest remaining name ignoring
		  		// case; e.g. {"b", "A"} compares "b" with "A", gets a positive result and swaps to
		  		// {"A", "b"}.
		  		String left = fieldNames[i];
		  		String right = fieldNames[j];
		  		if (left.compareToIgnoreCase(right) > 0) {
		  			fieldNames[j] = left;
		  			fieldNames[i] = right;
		  		}
		  	}

		JPanel rootPane = (JPanel)getContentPane();
		rootPane.setLayout(new BorderLayout());
		rootPane.setBorder(
			BorderFactory.createEmptyBorder(0, 10, 0, 10));
		{
			JPanel ioPane = new JPanel(new GridLayout(0, 1));
			rootPane.add(ioPane, BorderLayout.CENTER);
			{
				ioPane.add(new JLabel(Messages.get("ui-dlg-label-title")));
				titleField = new JTextField(60);
				ioPane.add(titleField);
				titleField.setText(inScreenSettings.getProperty("title"));
			}
			// Row i reads item i of the settings only when that item exists; rows at or past
			// getItemCount start unchecked and empty.
			for (int i = 0; i < 4; ++i) {
				{
					JCheckBox enabled =
						new JCheckBox(Messages.format("ui-dlg-label-field-number",
												String.valueOf(i + 1)));
					ioPane.add(enabled);
					enabledBoxes[i] = enabled;
					// A stored item starts checked unless its enabled property is exactly "0".
					enabled.setSelected(i < inScreenSettings.getItemCount()
								&& !inScreenSettings.getItemProperty(i, "enabled")
										   			.equals("0"));
					enabled.setActionCommand("status-change");
					enabled.addActionListener(this);
				}
				{
					JPanel secPane = new JPanel(new BorderLayout());
					ioPane.add(secPane);
					{
						JPanel ePane = new JPanel(new BorderLayout());
						secPane.add(ePane, BorderLayout.WEST);
						{
							JLabel label =
									new JLabel(Messages.get("ui-dlg-label-label"));
							label.setBorder(
								BorderFactory.createEmptyBorder(0, 0, 0, 10));
							ePane.add(label, BorderLayout.WEST);
						}
						{
	  					  JTextField labelField = new JTextField(20);
	  					  ePane.add(labelField, BorderLayout.CENTER);
	  					  labelFields[i] = labelField;
	  					  // Keeps a disabled label field's text in the normal foreground colour.
	  					  labelField.setDisabledTextColor(
	  					  		labelField.getForeground());
	  					  if (i < inScreenSettings.getItemCount())
		  					  labelField.setText(
		  					  	inScreenSettings.getItemProperty(i, "label"));
	  					  else
		  					  labelField.setText("");
						}
					}
					{
						JPanel fPane = new JPanel(new BorderLayout());
						secPane.add(fPane, BorderLayout.CENTER);
						{
							JLabel label =
								new JLabel("Field");
							label.setBorder(
								BorderFactory.createEmptyBorder(0, 20, 0, 10));
							fPane.add(label, BorderLayout.WEST);
						}
						{
	  					  // Being editable, the combo also accepts a name that is not in the list.
	  					  JComboBox fieldNameField = new JComboBox(fieldNames);
							fPane.add(fieldNameField, BorderLayout.CENTER);
	  					  fieldCombos[i] = fieldNameField;
	  					  fieldNameField.setEditable(true);
	  					  if (i < inScreenSettings.getItemCount())
	  					  	fieldNameField.setSelectedItem(
	  					  		inScreenSettings.getItemProperty(i, "field"));
	  					  else
	  					  	fieldNameField.setSelectedItem("");
						}
					}
				}
			}
		}
		{
			JPanel btnPane = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
			rootPane.add(btnPane, BorderLayout.SOUTH);
			JButton btn;
			// OKボタン
			btn = new JButton(Messages.get("button-ok"));
			btnPane.add(btn);
			// Enter in the dialog activates OK; OK is later sized to match Cancel.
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

		// Must run before refreshFields, which may repaint this field with the dialog background.
		selectedBackground = labelFields[0].getBackground();
		refreshFields();
		pack();
		// Modal, so the setVisible(true) call in showDialog blocks until actionPerformed hides the
		// dialog.
		setModal(true);
		setResizable(false);
		setLocationRelativeTo(inWindow.readHeader());
	}

	/**
	 * Enables or disables each row's label field and combo to match its checkbox, and paints
	 * disabled rows with the dialog's own background; the combo is recoloured through its editor
	 * component because it is editable.
	 */
	private void refreshFields() {
		for (int i = 0; i < 4; ++i) {
			Color eBgColor;
			boolean enabled = enabledBoxes[i].isSelected();
			eBgColor = enabled ? selectedBackground : getBackground();
			labelFields[i].setEnabled(enabled);
			labelFields[i].setBackground(eBgColor);
			fieldCombos[i].setEnabled(enabled);
			fieldCombos[i].getEditor()
						.getEditorComponent().setBackground(eBgColor);
		}
	}


	// 【通知】アクション発生
	@Override
	public final void actionPerformed(ActionEvent event) {
		// A checkbox toggle only restyles the rows.
		if (event.getActionCommand() == "status-change") {
			refreshFields();
		}
		else if (event.getActionCommand() == "cancel") {
			// Cancel hides the dialog with confirmed still false and the settings untouched.
			setVisible(false);
		}
		else if (event.getActionCommand() == "ok") {
			// Validation pass: stops at the first checked row with a blank field name, so the
			// settings change only after every check passes.
			int fieldCount = 0;
			for (int i = 0; i < 4; ++i) {
				boolean enabled = enabledBoxes[i].isSelected();
				String field = ((String)fieldCombos[i]
									.getSelectedItem()).trim();
				if (enabled) {
					if (field.length() == 0) {
						Command.showError(context.readHeader(),
							Messages.get("msg-field-name-not-defined"));
						return;
					}
					++ fieldCount;
				}
			}
			// At least one row must be checked.
			if (fieldCount == 0) {
				Command.showError(context.readHeader(),
					Messages.get("msg-search-data-not-defined"));
				return;
			}

			settings.setProperty("title", titleField.getText().trim());

			// The item list is rebuilt from scratch, and index counts only the rows kept.
			settings.clearItems();
			int index = 0;
			for (int i = 0; i < 4; ++i) {
				boolean enabled = enabledBoxes[i].isSelected();
				String label = labelFields[i].getText().trim();
				String field = ((String)fieldCombos[i]
									.getSelectedItem()).trim();
				// Rows whose label and field are both blank are dropped, while unchecked rows with
				// content are kept with enabled "0". With rows 0 and 2 filled and row 1 blank, the
				// result is items 0 and 1.
				if (label.length() == 0 && field.length() == 0)
					continue;
				settings.addItem();
				settings.setItemProperty(index, "enabled", enabled ? "1" : "0");
				settings.setItemProperty(index, "label", label);
				settings.setItemProperty(index, "field", field);
				++ index;
			}
			// confirmed is set only on this path, after the settings have been written.
			confirmed = true;
			setVisible(false);
		}
	}

	/**
	 * 検索画面編集ダイアログを開く
	 *
	 * @param inWindow ウィンドウ
	 * @param inScreenSettings メニュー画面の情報
	 */
	public static boolean showDialog(
						ProjectWindow inWindow, MenuScreen inScreenSettings) {
		// dispose releases the window but leaves the object readable, so confirmed is read
		// afterwards.
		SearchDialog dialog = new SearchDialog(inWindow, inScreenSettings);
		dialog.setVisible(true);
		dialog.dispose();
		return dialog.confirmed;
	}
}
