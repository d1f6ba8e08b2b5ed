/*
 * Shows a modal dialog listing a set of rows from FormDataFile objects, each named by the text of
 * one caption field, with every field of the selected row shown in a table beside the list. show
 * builds the dialog, blocks until Close hides it, then disposes it. Each list selection change
 * calls refreshSelection, which hands the chosen file and row index to a PropertyTableModel.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public final class TablePreviewDialog extends EscapeDialog implements ActionListener, ListSelectionListener
{
  /**
   * Elements are RowRef objects; list entry i is built from element i, which refreshSelection
   * relies on when it maps a selected index back to a row.
   */
  private Vector items;
  private JList itemList;
  private JTable propertyTable;

  private TablePreviewDialog(ProjectWindow owner, Vector listItems, String captionField)
  {
    super(owner.readHeader(), Messages.localize("ui-table-preview-title"));
    items = listItems;

    Container contentPanel = getContentPane();
    contentPanel.setLayout(new BorderLayout());
    ((JPanel)contentPanel).setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
    ((JPanel)contentPanel).setPreferredSize(new Dimension(500, 300));

    JPanel workAreaPanel = new JPanel(new BorderLayout());
    contentPanel.add(workAreaPanel, BorderLayout.CENTER);

    DefaultListModel listData = new DefaultListModel();
    itemList = new JList(listData);
    int i;
    // One caption per item, in the same order as items. A row whose file has no field named
    // captionField, or whose value there is empty, gets a single space instead.
    for (i=0; i<items.size(); i++)
    {
      RowRef row = (RowRef)items.get(i);
      FormDataFile sourceFile = row.getSource();
      int rowIndex = row.getRowIndex();
      String caption = " ";
      int captionIndex = sourceFile.indexOfField(captionField);
      if (captionIndex >= 0)
      {
        FieldValue captionEntity = sourceFile.getValue(rowIndex, captionIndex);
        String value = captionEntity.getText();
        if (value.length() > 0)
          caption = value;
      }
      listData.addElement(caption);
    }
    JPanel listPanel = new JPanel(new BorderLayout());
    workAreaPanel.add(listPanel, BorderLayout.WEST);
    listPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
    // Width 180 fixes the list column; the height of 0 does not matter, as BorderLayout stretches
    // a WEST component to the full height.
    listPanel.setPreferredSize(new Dimension(180, 0));
    JScrollPane listScroller = new JScrollPane(itemList);
    listPanel.add(listScroller, BorderLayout.CENTER);
    itemList.addListSelectionListener(this);

    TableModel tableData = new PropertyTableModel();
    propertyTable = new JTable(tableData);
    JScrollPane tableScroller = new JScrollPane(propertyTable);
    workAreaPanel.add(tableScroller, BorderLayout.CENTER);
    propertyTable.setBackground(Color.LIGHT_GRAY);
    propertyTable.getTableHeader().setReorderingAllowed(false);
    ListSelectionModel selectionData = propertyTable.getSelectionModel();
    selectionData.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
    contentPanel.add(buttonPanel, BorderLayout.SOUTH);
    JButton closeButton = new JButton(Messages.localize("button-close"));
    buttonPanel.add(closeButton);
    closeButton.setActionCommand("close");
    closeButton.addActionListener(this);

    pack();
    // Set before show calls setVisible(true), so that call blocks until the dialog is hidden.
    setModal(true);
    setResizable(false);
    setLocationRelativeTo(owner.readHeader());

    // Selecting the first item already fires valueChanged and fills the table; the extra
    // refreshSelection covers an empty list, where it sets the model to no file.
    if (items.size() > 0)
      itemList.setSelectedIndex(0);
    refreshSelection();

    TableColumn column = propertyTable.getColumnModel().getColumn(0);
    // Widths are taken after pack from the columns' total width at that point: 33% for names, 67%
    // for values, e.g. a total of 300 gives 99 and 201.
    column.setPreferredWidth(propertyTable.getColumnModel().getTotalColumnWidth() * 33 / 100);
    column = propertyTable.getColumnModel().getColumn(1);
    column.setPreferredWidth(propertyTable.getColumnModel().getTotalColumnWidth() * 67 / 100);
  }
  
  private void refreshSelection()
  {
    PropertyTableModel tableData = (PropertyTableModel)propertyTable.getModel();
    int index = itemList.getSelectedIndex();
    // -1 means nothing is selected; the model then gets no file and shows zero rows.
    if (index == -1)
    {
      tableData.setItem(null, 0);
      return;
    }
    RowRef row = (RowRef)items.get(index);
    FormDataFile sourceFile = row.getSource();
    int rowIndex = row.getRowIndex();
    tableData.setItem(sourceFile, rowIndex);
  }
  
  public final void valueChanged(ListSelectionEvent e)
  {
    refreshSelection();
  }

  public final void actionPerformed(ActionEvent e) 
  {
    // Only the Close button sends "close"; hiding the modal dialog lets show continue and dispose
    // it.
    if (e.getActionCommand() == "close")
      setVisible(false);
  }

  public static void show(ProjectWindow owner, Vector listItems, String captionField)
  {
    TablePreviewDialog dialog = new TablePreviewDialog(owner, listItems, captionField);
    dialog.setVisible(true);
    // Runs only after the user has closed the dialog, releasing its window resources.
    dialog.dispose();
  }
}
