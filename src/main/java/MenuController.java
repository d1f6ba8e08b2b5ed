/**
 * Change notifications an EditOperation gives the view it runs in (written for this edition). Each
 * index is valid in the model after the change.
 */
public interface MenuController {

  /** A value of a record changed. */
  void newSequence(int record, int field);

  /** A record is to be shown. */
  void getString(int record);

  /** A record was removed. */
  void onRecordDeleted(int record);

  /** A record was inserted. */
  void onRecordInserted(int record);

  /** A record moved up to this index. */
  void onRecordMoved(int record);

  /** A record moved down to this index. */
  void onRecordOrderChanged(int record);

  /** The properties of a field changed. */
  void onFieldChanged(int field);

  /** A field was inserted. */
  void onStructureChanged(int field);

  /** A field is to be selected. */
  void onRowSelected(int field);

  /** A field was removed. */
  void readHeader();

  /** The records were reordered (sorted by this field). */
  void onStructureReordered(int field);

  /** A field moved up to this index. */
  void onFilterChanged(int field);

  /** A field moved down to this index. */
  void onSortChanged(int field);

  /** Records were imported, starting at this index. */
  void onImportComplete(int record);
}
