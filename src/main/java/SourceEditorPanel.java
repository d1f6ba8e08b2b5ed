/*
 * Shows one data source in three interchangeable views (table, form and structure) stacked in a
 * card layout, with a status line below. Menu state, commands, selection, edits and undo are
 * handed first to the active view; commands it does not handle (field insert, delete and edit,
 * save, CSV import and export, undo and redo) are handled here. All three views share the source
 * and one pair of undo and redo stacks. activate and deactivate must alternate: deactivate
 * remembers the selection, and the next activate passes it to the newly shown view.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Stack;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public final class SourceEditorPanel extends JPanel implements TableHost, StatusListener {
  private ProjectWindow    app;
  private FormDataFile             source;
  private TablePanel          tablePanel;
  private StructurePanel     structurePanel;
  private FormPanel           formPanel;
  private TableHost[]      subPanels;
  private CardLayout      cardLayout;
  private JPanel             cardPanel;
  private JLabel          statusLabel;
  /**
   * Index into subPanels of the shown view, or -1 while none is active; every delegating method
   * checks it first.
   */
  private int             activeIndex;
  private Stack               undoStack;
  private Stack               redoStack;
  /**
   * Selection captured by the last deactivate, -1 meaning none; activate hands it on so switching
   * views keeps the same record and field.
   */
  private int             savedRecord;
  private int             savedField;

  /**
   * All three views get the same undo and redo stacks, so an action done in one view can be undone
   * from another. No view is active until activate picks a mode.
   */
  public SourceEditorPanel(ProjectWindow app, FormDataFile source) {
    this.app         = app;
    this.source      = source;
    this.activeIndex = -1;
    this.savedRecord = -1;
    this.savedField  = -1;

    // create undo stacks
    this.undoStack = new Stack();
    this.redoStack = new Stack();

    // add controls
    this.setLayout(new BorderLayout());

    this.cardLayout = new CardLayout();
    this.cardPanel  = new JPanel(cardLayout);
    this.add(cardPanel, BorderLayout.CENTER);

    this.statusLabel = new JLabel(" ");
    this.add(statusLabel, BorderLayout.SOUTH);
    this.statusLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                                                                  BorderFactory.createEmptyBorder(2, 5, 2, 5)));

    // create panels
    this.subPanels = new TableHost[3];

    // Each view is stored at the same index as its card name in ModeLabels.MODE_LABELS, because
    // activate uses the mode number for both the card lookup and the array slot.
    this.tablePanel = new TablePanel(this.app, this.source, this.undoStack, this.redoStack, this);
    this.cardPanel.add(this.tablePanel, ModeLabels.MODE_LABELS[0]);
    this.subPanels[0] = this.tablePanel;

    this.formPanel = new FormPanel(this.app, this.source, this.undoStack, this.redoStack, this);
    this.cardPanel.add(this.formPanel, ModeLabels.MODE_LABELS[1]);
    this.subPanels[1] = this.formPanel;

    this.structurePanel = new StructurePanel(this.app, this.source, this.undoStack, this.redoStack, this);
    this.cardPanel.add(this.structurePanel, ModeLabels.MODE_LABELS[2]);
    this.subPanels[2] = this.structurePanel;

    this.activeIndex = -1;
  }

  /**
   * StatusListener
   */
  @Override
  public final void showRecordNumber(int record) {
    // The record index is zero-based, but the status line shows it from 1, and -1 (no record)
    // shows as 0. For example, record 4 of 10 displays as 5 of 10.
    int count = this.source.getRecordCount();

    if (record < 0) {
      record = 0;
    } else {
      record++;
    }

    String text = MessageFormat.format(Messages.get("se-record-current"), new Object[] { String.valueOf(record), String.valueOf(count) });

    this.statusLabel.setText(text);
  }

  public final FormDataFile getSource() {
    return this.source;
  }

  private void insertField(int index) {
    FieldDef field = new FieldDef();

    // Mode 0 opens the dialog for a new field, starting from a blank definition; a null result
    // leaves the source unchanged.
    if ((field = FieldPropertiesDialog.show(this.app.readHeader(), this.source, 0, field)) == null) {
      return;
    }

    EditOperation action = new InsertFieldOp(index, field, null);

    this.execute(action);
  }

  /**
   * Only OK from the prompt goes on to delete.
   */
  private void deleteField(int index) {
    FieldDef field = this.source.getField(index);

    int choice = Command.showPrompt(this.app.readHeader(), Messages.get("msg-delete-field-prompt", field.getName()));

    if (choice != JOptionPane.OK_OPTION) {
      return;
    }

    EditOperation action = new DeleteFieldOp(index, -1);

    this.execute(action);
  }

  private void editField(int index) {
    FieldDef oldField = this.source.getField(index);
    // Mode 1 opens the dialog on the existing definition; the current title field index is passed
    // along with the new definition to the update operation.
    FieldDef newField = FieldPropertiesDialog.show(this.app.readHeader(), this.source, 1, oldField);

    if (newField == null) {
      return;
    }

    int titleField = this.source.findTitleField();

    EditOperation action = new UpdateFieldOp(index, newField, titleField);

    this.execute(action);
  }

  private boolean saveSource() {
    try {
      this.source.save();

    } catch (SaveException e) {
      // The error is reported here and false is returned; the save command ignores that result.
      String message = Messages.get("msg-source-save-error", this.source.getTitle());

      Command.showError(this.app.readHeader(), message);

      return false;
    }

    return true;
  }

  /**
   * TableHost
   */
  @Override
  public final void updateMenuState(boolean[] state) {
    // Slot 33 (save) is enabled only when there are unsaved changes, and slots 34 and 35 (import
    // and export) only when the source has fields. The active view then runs and may change any
    // slot.
    state[32] = true;

    state[33] = this.source.isModified();
    state[34] = (this.source.getFieldCount() != 0);
    state[35] = (this.source.getFieldCount() != 0);

    if (this.activeIndex != -1) {
      this.subPanels[this.activeIndex].updateMenuState(state);
    }
  }

  @Override
  public final boolean performAction(int action) {
    // The active view gets the first chance at every command; the cases below run only if it
    // declines.
    if (this.activeIndex != -1) {
      if (this.subPanels[this.activeIndex].performAction(action)) {
        return true;
      }
    }

    // Read once here; actions 9 and 10 need a selected field and fall through to false when none
    // is selected (-1).
    int index = this.getSelectedField();

    if (action == 14) {
      EditOperation undoAction = (EditOperation) this.undoStack.pop();

      this.undo(undoAction);

      return true;
    }

    if (action == 15) {
      EditOperation redoAction = (EditOperation) this.redoStack.pop();

      this.undo(redoAction);

      EditOperation undoAction = (EditOperation) this.redoStack.pop();

      this.undoStack.push(undoAction);

      return true;
    }

    if (action == 8) {
      // Appending uses the field count as the position, so the new field goes after the last one.
      this.insertField(this.source.getFieldCount());

      return true;
    }

    if (action == 11) {
      // field index supplied with the command
      int columnIndex = ((Integer) this.app.getActions().getUserData()).intValue();

      this.insertField(columnIndex);

      return true;
    }

    if (action == 9 && index != -1) {
      this.deleteField(index);

      return true;
    }

    if (action == 12) {
      // field index supplied with the command
      int columnIndex = ((Integer) this.app.getActions().getUserData()).intValue();

      this.deleteField(columnIndex);

      return true;
    }

    if (action == 10 && index != -1) {
      this.editField(index);

      return true;
    }

    if (action == 13) {
      // field index supplied with the command
      int columnIndex = ((Integer) this.app.getActions().getUserData()).intValue();

      this.editField(columnIndex);

      return true;
    }

    if (action == 33) {
      this.saveSource();

      return true;
    }

    if (action == 34) {
      // select the file to import
      JFileChooser chooser = new JFileChooser();

      chooser.setAcceptAllFileFilterUsed(true);
      chooser.addChoosableFileFilter(new CsvFileFilter());
      chooser.setFileFilter(new TxtFileFilter());
      chooser.setMultiSelectionEnabled(false);
      // The chooser opens in the last import or export folder; the folder is stored back even if
      // the dialog is cancelled.
      chooser.setCurrentDirectory(new File(MainFrame.getRecentProjects().getProperty("import-export-path")));

      int result = chooser.showDialog(this.app.readHeader(), Messages.get("ie-select-file"));

      MainFrame.getRecentProjects().setProperty("import-export-path", chooser.getCurrentDirectory().getAbsolutePath());

      if (result == JFileChooser.APPROVE_OPTION) {
        String filePath = chooser.getSelectedFile().getAbsolutePath();

        CsvFormat options = CsvFormatDialog.show(this.app.readHeader());

        if (options != null) {
          // read the whole file
          FileInputStream stream = null;
          byte[] data;

          try {
            File file = new File(filePath);
            long length = file.length();

            // The buffer is sized to the file length, and a single read must fill it, otherwise
            // the import stops with a read error.
            data = new byte[(int) length];

            stream = new FileInputStream(file);

            if (stream.read(data) != length) {
              throw new Exception();
            }

            stream.close();

          } catch (Exception e) {
            if (stream != null) {
              try {
                stream.close();
              } catch (Exception closeError) {}
            }

            Command.showError(this.app.readHeader(), Messages.get("msg-file-read-error", filePath));

            return true;
          }

          String text;

          try {
            // Bytes are decoded with the code page chosen in the format dialog, so only the text
            // is parsed below.
            text = new String(data, CsvFormat.getEncodingName(options.getCodePage()));

          } catch (UnsupportedEncodingException e) {
            Command.showError(this.app.readHeader(), Messages.get("msg-encoding-error"));

            return true;
          }

          // split the text into rows of values
          Vector rows = new Vector(100, 100);
          StringBuffer buffer = new StringBuffer(256);
          // The separator is checked before the control-character filter, so a tab separator still
          // splits values. Other characters below space are dropped. A separator always ends a
          // value, even an empty one, so "a,,b" gives "a", "", "b". A value that starts with a quote
          // runs to the closing quote and keeps every character in it, a doubled quote giving one,
          // as the export writes it: "a,""b""" gives a,"b".
          char separator = options.getDelimiter();
          boolean quoted = false;
          int position = 0;
          int textLength = text.length();
          int maxColumns = 0;
          Vector row = new Vector(10, 10);

          buffer.setLength(0);

          while (position != textLength) {
            char character = text.charAt(position++);

            if (character == '"' && (quoted || buffer.length() == 0)) {
              if (quoted && position != textLength && text.charAt(position) == '"') {
                buffer.append(character);
                position++;
              } else {
                quoted = !quoted;
              }

              continue;
            }

            if (quoted) {
              buffer.append(character);

              continue;
            }

            if (character == separator) {
              row.add(buffer.toString());
              buffer.setLength(0);

              continue;
            }

            if (character != '\n' && character != '\r') {
              // control characters are skipped
              if (character >= ' ') {
                buffer.append(character);
              }

              continue;
            }

            // A line break ends a row. A nonempty pending value is added first, so a trailing
            // separator adds no empty last value. Rows with no values are skipped, which also
            // drops blank lines and the empty second half of a CR LF pair. For example,
            // "a,b\r\nc\n" gives rows [a,b] and [c] with maxColumns 2.
            if (buffer.length() != 0) {
              row.add(buffer.toString());
              buffer.setLength(0);
            }

            if (row.size() != 0) {
              rows.add(row);

              if (row.size() > maxColumns) {
                maxColumns = row.size();
              }

              row = new Vector(10, 10);
            }
          }

          // Text that does not end with a line break still adds its last value and row.
          if (buffer.length() != 0) {
            row.add(buffer.toString());
            buffer.setLength(0);
          }

          if (row.size() != 0) {
            rows.add(row);
          }

          if (row.size() > maxColumns) {
            maxColumns = row.size();
          }

          // The dialog gets every row and the widest row's width, so rows can be shorter than
          // maxColumns.
          ColumnSetupDialog.show(this.app, this.source, rows, maxColumns, options, this);
        }
      }

      return true;
    }

    if (action == 35) {
      AppSettings.exportCsv(this.app, this.source);

      return true;
    }

    return false;
  }

  @Override
  public final int getSelectedRecord() {
    if (this.activeIndex == -1) {
      return -1;
    }

    return this.subPanels[this.activeIndex].getSelectedRecord();
  }

  @Override
  public final int getSelectedField() {
    if (this.activeIndex == -1) {
      return -1;
    }

    return this.subPanels[this.activeIndex].getSelectedField();
  }

  @Override
  public final void activate(int mode, int record, int field) {
    // The record and field arguments are not used; the view is given the selection saved by the
    // last deactivate. With mode -1 the index is set and no card is shown.
    this.activeIndex = mode;

    if (this.activeIndex != -1) {
      this.cardLayout.show(this.cardPanel, ModeLabels.MODE_LABELS[this.activeIndex]);

      this.subPanels[this.activeIndex].activate(mode, this.savedRecord, this.savedField);
    }
  }

  @Override
  public final boolean deactivate() {
    if (this.activeIndex == -1) {
      return true;
    }

    // The selection is saved before the view is asked, so it is kept even when the view declines.
    this.savedRecord = this.getSelectedRecord();
    this.savedField  = this.getSelectedField();

    // If the view declines, it stays active and false is returned so the caller can keep the
    // current tab or mode.
    if (this.subPanels[this.activeIndex].deactivate()) {
      this.activeIndex = -1;

      return true;
    }

    return false;
  }

  @Override
  public final void execute(EditOperation action) {
    // With no active view, edits and undos are dropped.
    if (this.activeIndex != -1) {
      this.subPanels[this.activeIndex].execute(action);
    }
  }

  @Override
  public final void undo(EditOperation action) {
    if (this.activeIndex != -1) {
      this.subPanels[this.activeIndex].undo(action);
    }
  }
}
