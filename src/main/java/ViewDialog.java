/*
 * Edits a view screen of a MenuScreen: its title, a sort field with an ascending or descending
 * choice, and a query text. Field names from every source of the project feed the sort combo and
 * the add-field picker, which inserts them in brackets at the caret. Buttons, two popup menus and
 * a right-click menu insert functions and operators at the caret. Two preview buttons compile and
 * run the query through QueryParser before opening a table or emulator view. OK validates the sort
 * field and writes the four properties back; showDialog blocks and returns whether OK succeeded.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * 検索画面整形ダイアログ
 *
 */
public final class ViewDialog
		extends EscapeDialog
		implements ActionListener, MouseListener {

	/**
	 * コンテキスト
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
	private JComboBox fieldCombo;
	private JCheckBox sortDescending;
	private JTextArea queryArea;
	/**
	 * Distinct names of all fields across all sources, sorted ignoring case; used by the sort
	 * combo and the add-field picker.
	 */
	private String[] fieldNames;

	private JButton addFunctionButton;
	private JButton addOperatorButton;

	/**
	 * Shown below the function and operator buttons; popupMenu is the right-click menu on the
	 * query area and offers the same items plus add-field.
	 */
	private JPopupMenu functionMenu;
	private JPopupMenu operatorMenu;

	private JPopupMenu popupMenu;

	private ViewDialog(ProjectWindow inWindow, MenuScreen inScreenSettings) {
		super(inWindow.readHeader(), Messages.get("ui-view-title"));
		context = inWindow;
		settings = inScreenSettings;
		confirmed = false;

		// テーブルのフィールド名を集める
		Hashtable fieldTable = new Hashtable();
		  // Every field of every source is collected, whatever its type; keys are lower case, so
		  // names differing only in case keep one spelling, the one put last.
		  Project project = inWindow.getProject();
		  for (int j = 0; j < project.getSourceCount(); ++j) {
			  FormDataFile source = project.getSource(j);
			  for (int i = 0; i < source.getFieldCount(); ++i) {
				  String fName = source.getFieldName(i);
				  fieldTable.put(fName.toLowerCase(), fName);
			  }
		  }

		  fieldNames = new String[fieldTable.size()];
		  int di = 0;
		  // Hashtable gives no defined order, so the names are sorted next.
		  Enumeration values = fieldTable.elements();
		  while (values.hasMoreElements())
		  	fieldNames[di ++] = (String)values.nextElement();

		  // フィールド名をソートする
		  for (int i = 0; i < fieldNames.length - 1; ++i)
		  	for (int j = i + 1; j < fieldNames.length; ++j) {
		  		// Exchange sort ignoring case: after pass i, position i holds the smallest
		  		// remaining name, so {"b", "A"} becomes {"A", "b"}.
		  		String left = fieldNames[i];
		  		String right = fieldNames[j];
		  		if (left.compareToIgnoreCase(right) > 0) {
		  			fieldNames[j] = left;
		  			fieldNames[i] = right;
		  		}
		  	}

		  // 描画
		JPanel rootPane = (JPanel)getContentPane();
		rootPane.setLayout(new BorderLayout());
		rootPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
		{
  			JPanel northPane = new JPanel(new BorderLayout());
			rootPane.add(northPane, BorderLayout.NORTH);
			{
	  			JPanel iPane = new JPanel(new GridLayout(0, 1));
	  			northPane.add(iPane, BorderLayout.NORTH);

				iPane.add(new JLabel(Messages.get("ui-dlg-label-title")));
				titleField = new JTextField(60);
				iPane.add(titleField);
				titleField.setText(inScreenSettings.getProperty("title"));
				{
					iPane.add(new JLabel(Messages.get("ui-dlg-label-field")));
					{
						JPanel pane = new JPanel(new BorderLayout());
						iPane.add(pane);

	  					fieldCombo = new JComboBox(fieldNames);
	  					pane.add(fieldCombo, BorderLayout.CENTER);
	  					fieldCombo.setEditable(true);
	  					// The editable combo shows the stored field even when no source has it.
	  					fieldCombo.setSelectedItem(
	  							inScreenSettings.getProperty("field"));
	  					sortDescending =
	  							new JCheckBox(Messages.get("ui-sort-descending"));
	  					pane.add(sortDescending, BorderLayout.EAST);
	  					// Ticked only when the order property is "1", matching what OK writes.
	  					sortDescending.setSelected(
	  							inScreenSettings.getProperty("order").equals("1"));
	  				}
					iPane.add(new JLabel(Messages.get("ui-dlg-label-query")));
				}

  				{{
	  				JPanel aPane = new JPanel(new BorderLayout());
  					northPane.add(aPane, BorderLayout.CENTER);
  					aPane.setBorder(BorderFactory.createEtchedBorder());
	  				{
	  					JPanel bPane = new JPanel(new BorderLayout());
	  					aPane.add(bPane, BorderLayout.CENTER);
	  					bPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	  					{
	  						JPanel cPane = new JPanel(new BorderLayout());
	  						bPane.add(cPane, BorderLayout.CENTER);
	  						cPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
	  						{
  								JTextArea area = new JTextArea(5, 40);
  								cPane.add(new JScrollPane(area), BorderLayout.CENTER);
  								queryArea = area;
  								area.setText(inScreenSettings.getProperty("query"));
  							}
	  					}
	  					{
	  						// ボタンのペイン
	  						JPanel btnPane = new JPanel(new GridLayout(0, 1, 0, 10));
	  						// The action commands of these buttons are the keys that
	  						// actionPerformed dispatches on.
	  						bPane.add(btnPane, BorderLayout.EAST);
	  						{
	  							JButton auxButton =
	  									new JButton(Messages.get("ui-btn-table-preview"));
	  							btnPane.add(auxButton);
			  					auxButton.setActionCommand("table-preview");
			  					auxButton.addActionListener(this);
	  						}
	  						{
	  							JButton auxButton =
	  									new JButton(Messages.get("ui-btn-emulator-preview"));
	  							btnPane.add(auxButton);
			  					auxButton.setActionCommand("emulator-preview");
			  					auxButton.addActionListener(this);
	  						}
	  						{
	  							JButton auxButton =
	  									new JButton(Messages.get("ui-btn-add-field"));
	  							btnPane.add(auxButton);
			  					auxButton.setActionCommand("add-field");
			  					auxButton.addActionListener(this);
	  						}
	  						{
	  							JButton auxButton =
	  									new JButton(Messages.get("ui-btn-add-function"));
	  							btnPane.add(auxButton);
	  							addFunctionButton = auxButton;
			  					auxButton.setActionCommand("add-function");
			  					auxButton.addActionListener(this);
	  						}
	  						{
	  							JButton auxButton =
	  									new JButton(Messages.get("ui-btn-add-operator"));
	  							btnPane.add(auxButton);
	  							addOperatorButton = auxButton;
			  					auxButton.setActionCommand("add-operator");
			  					auxButton.addActionListener(this);
	  						}
	  					}
	  				}
  				}}
			}
		}
		{
			JPanel btnPane = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
			rootPane.add(btnPane, BorderLayout.SOUTH);
			JButton btn;
			// OKボタン
			btn = new JButton(Messages.get("button-ok"));
			btnPane.add(btn);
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

		{
			// 関数追加時のポップアップメニュー
			functionMenu = new JPopupMenu();
			// Items made by createMenuItem carry no explicit action command, so Swing reports the
			// item text as the command, and actionPerformed inserts that text into the query.
			functionMenu.add(createMenuItem("IsNull(...)"));
			functionMenu.add(createMenuItem("Source()"));
			functionMenu.add(createMenuItem("StartsWith(..., ...)"));
			functionMenu.add(createMenuItem("Contain(..., ...)"));
		}
		{
			// 演算子のポップアップメニュー
			operatorMenu = new JPopupMenu();
			operatorMenu.add(createMenuItem("not"));
			operatorMenu.add(createMenuItem("or"));
			operatorMenu.add(createMenuItem("and"));
			operatorMenu.add(createMenuItem("="));
			operatorMenu.add(createMenuItem("<>"));
			operatorMenu.add(createMenuItem(">"));
			operatorMenu.add(createMenuItem("<"));
			operatorMenu.add(createMenuItem(">="));
			operatorMenu.add(createMenuItem("<="));
			operatorMenu.add(createMenuItem("-"));
		}
		{
			// エディタでのポップアップメニュー
			popupMenu = new JPopupMenu();
			{
				JMenuItem auxButton =
					new JMenuItem(Messages.get("ui-menu-add-field"));
			  	// Shares the add-field button's command, so both open the same field picker.
			  	auxButton.setActionCommand("add-field");
			  auxButton.addActionListener(this);
			  popupMenu.add(auxButton);
			}
			{
				JMenu auxMenu =
					new JMenu(Messages.get("ui-menu-add-function"));
				popupMenu.add(auxMenu);
				auxMenu.add(createMenuItem("IsNull(...)"));
				auxMenu.add(createMenuItem("Source()"));
				auxMenu.add(createMenuItem("StartsWith(..., ...)"));
				auxMenu.add(createMenuItem("Contain(..., ...)"));
			}
			{
				JMenu auxMenu =
					new JMenu(Messages.get("ui-menu-add-operator"));
				popupMenu.add(auxMenu);
				auxMenu.add(createMenuItem("not"));
				auxMenu.add(createMenuItem("or"));
				auxMenu.add(createMenuItem("and"));
				auxMenu.add(createMenuItem("="));
				auxMenu.add(createMenuItem("<>"));
				auxMenu.add(createMenuItem(">"));
				auxMenu.add(createMenuItem("<"));
				auxMenu.add(createMenuItem(">="));
				auxMenu.add(createMenuItem("<="));
				auxMenu.add(createMenuItem("-"));
			}
		}

		// Mouse presses and releases on the query area reach handlePopup through the MouseListener
		// methods.
		queryArea.addMouseListener(this);
		pack();
		setModal(true);
		setResizable(false);
		setLocationRelativeTo(inWindow.readHeader());
	}

	/**
	 * Registers this dialog as the listener; the item label doubles as its action command.
	 */
	private JMenuItem createMenuItem(String inTitle) {
		JMenuItem item = new JMenuItem(inTitle);
		item.addActionListener(this);
		return item;
	}

	/**
	 * Returns the trimmed sort field name, or shows an error and returns null. Brackets are
	 * refused because they delimit field names in query text, as add-field inserts them.
	 */
	private String selectedField() {
		   // フィールド名が入力されてなければ選択を促す
		   String fieldName = ((String)fieldCombo.getSelectedItem()).trim();
		   if (fieldName.length() == 0) {
			    Command.showError(context.readHeader(),
			  	  Messages.get("msg-no-view-field"));
		  	  return null;
		   }
		   // フィールド名に不正な文字が入っていないかのチェック
		   if (fieldName.indexOf('[') >= 0 || fieldName.indexOf(']') >= 0){
			    Command.showError(context.readHeader(),
			  	  Messages.get("msg-view-field-char-error"));
		  	  return null;
		   }
		   return fieldName;
	}

	/**
	 * Moves the caret to the reported position only when it is above zero, then shows the message;
	 * zero or less leaves the caret where it was.
	 */
	private void showQueryError(QueryException ex) {
		// エラー位置を示す
		int position = ex.getPosition();
		if (position > 0) {
			queryArea.setCaretPosition(position);
			queryArea.requestFocus();
		}
		Command.showError(context.readHeader(),
			Messages.format("msg-noname-query-execute-error", ex.getMessage()));
	}

	/**
	 * Validates the sort field, compiles the trimmed query and sorts the project's rows by that
	 * field, passing 1 for descending and 0 for ascending. Returns null after showing an error at
	 * whichever step fails.
	 */
	private Vector runQuery() {
		 String fieldName = selectedField();
		 if (fieldName == null)
		 	return null;
		 boolean descending = sortDescending.isSelected();
		 String queryText = queryArea.getText().trim();
		 // 問い合わせ文の解析
		 CompiledFilter compiledQuery;
		 try {
			 compiledQuery = QueryParser.compile(
		 	                 context.getProject(), queryText);
		 }
		 catch(QueryException ex) {
		 	showQueryError(ex);
		 	return null;
		 }
		  // 問い合わせ処理の実行
		  Vector infoList = null;
		  try {
			 infoList = QueryParser.sortRows(
		  		  context.getProject(), compiledQuery,
		  		    fieldName, descending ? 1 : 0);
		 }
		 catch(QueryException ex) {
		 	showQueryError(ex);
		 	return null;
		 }
		 return infoList;
	}


	// 【通知】アクション発生
	@Override
	public final void actionPerformed(ActionEvent event) {
		if (event.getActionCommand() == "table-preview") {
			// A null list means an error has already been shown.
			Vector infoList = runQuery();
			if (infoList == null)
				return;
			// ダイアログ表示
			TablePreviewDialog.show(
					context, infoList, selectedField());
		}

		else if (event.getActionCommand() == "emulator-preview") {
			// Runs the same query as the table preview and wraps the sorted rows in a
			// PagedItemList with the trimmed title and sort field.
			Vector infoList = runQuery();
			if (infoList == null)
				return;
			// ダイアログ表示
			EmulatorDialog.show(context.readHeader(),
				new PagedItemList(context, titleField.getText().trim(),
							infoList, selectedField(), 0));
		}

		else if (event.getActionCommand() == "add-field") {
			String fieldName =
				ListPickerDialog.pick(this, fieldNames);
			// A null pick leaves the query unchanged.
			if (fieldName == null)
				return;
			// Inserts the bracketed name at the caret and moves the caret past it: text "a = 1"
			// with caret 0 and field Name becomes "[Name]a = 1" with caret 6.
			String phrase = "[" + fieldName + "]";
			int index = queryArea.getCaretPosition();
			StringBuffer sb = new StringBuffer(queryArea.getText());
			sb.insert(index, phrase);
			queryArea.setText(sb.toString());
			queryArea.setCaretPosition(index + phrase.length());
			queryArea.requestFocus();
		}

		else if (event.getActionCommand() == "add-function") {
			// Opens the menu just below the button's lower edge.
			functionMenu.show(addFunctionButton,
					0, addFunctionButton.getHeight());
		}

		else if (event.getActionCommand() == "add-operator") {
			operatorMenu.show(addOperatorButton,
					0, addOperatorButton.getHeight());
		}

		else if (event.getActionCommand() == "cancel") {
			setVisible(false);
		}

		else if (event.getActionCommand() == "ok") {
			// OK needs only a valid sort field; the query is stored without being compiled or
			// checked.
			String fieldName = selectedField();
			if (fieldName == null)
				return;

			// Properties are written only after the field check passes, so a refused OK leaves the
			// settings unchanged.
			settings.setProperty("title", titleField.getText().trim());
			settings.setProperty("field", fieldName);
			settings.setProperty("order",
				sortDescending.isSelected() ? "1" : "0");
			settings.setProperty("query", queryArea.getText().trim());

			confirmed = true;
			setVisible(false);
		}

		else { // 関数や演算子を選んだとき
			// Any other command comes from a function or operator menu item; its text is inserted
			// at the caret as in add-field, but without brackets.
			String phrase = event.getActionCommand();
			int index = queryArea.getCaretPosition();
			StringBuffer sb = new StringBuffer(queryArea.getText());
			sb.insert(index, phrase);
			queryArea.setText(sb.toString());
			queryArea.setCaretPosition(index + phrase.length());
			queryArea.requestFocus();
		}
	}

	/**
	 * Called on both press and release because platforms differ in which of them is the popup
	 * trigger. The caret first moves to the clicked offset, or to the end of the text when
	 * viewToModel gives a negative offset, so a menu choice is inserted where the user clicked.
	 */
	private void handlePopup(MouseEvent e) {
		if (e.isPopupTrigger()) {
			Point p = new Point(e.getX(), e.getY());
			int offset = queryArea.viewToModel(p);
			if (offset < 0)
				offset = queryArea.getText().length();
			queryArea.setCaretPosition(offset);
			queryArea.requestFocus();
			popupMenu.show(queryArea, e.getX(), e.getY());
		}
	}

	// 【通知】シングルクリックされた
	@Override
	public final void mouseClicked(MouseEvent e) {
	}

	// 【通知】ボタンを押下した
	@Override
	public final void mousePressed(MouseEvent e) {
		handlePopup(e);
	}

	// 【通知】ボタンを開放した
	@Override
	public final void mouseReleased(MouseEvent e) {
		handlePopup(e);
	}

	// 【通知】エリアに入った
	@Override
	public final void mouseEntered(MouseEvent e) {
	}

	// 【通知】エリアから外れた
	@Override
	public final void mouseExited(MouseEvent e) {
	}


	/**
	 * 検索画面整形ダイアログを開く
	 *
	 * @param inWindow ウィンドウ
	 * @param inScreenSettings メニュー画面の情報
	 */
	public static boolean showDialog(
		ProjectWindow inWindow, MenuScreen inScreenSettings) {

		// Modal, so setVisible(true) returns only after actionPerformed hides the dialog;
		// confirmed stays readable after dispose.
		ViewDialog dialog = new ViewDialog(inWindow, inScreenSettings);
		dialog.setVisible(true);
		dialog.dispose();
		return dialog.confirmed;
	}
}
