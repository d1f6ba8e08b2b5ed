/**
 * Change notifications an EditOperation gives the view it runs in. Each
 * index is valid in the model after the change.
 */
public interface EditListener {

  /** A value of a record changed. */
  void onValueChanged(int record, int field);

  /** A record is to be shown. */
  void showRecord(int record);

  /** A record was removed. */
  void onRecordDeleted(int record);

  /** A record was inserted. */
  void onRecordInserted(int record);

  /** A record moved up to this index. */
  void onRecordMovedUp(int record);

  /** A record moved down to this index. */
  void onRecordMovedDown(int record);

  /** The properties of a field changed. */
  void onFieldChanged(int field);

  /** A field was inserted. */
  void onFieldInserted(int field);

  /** A field is to be selected. */
  void selectField(int field);

  /** A field was removed. */
  void onFieldDeleted();

  /** The records were reordered (sorted by this field). */
  void onRecordsSorted(int field);

  /** A field moved up to this index. */
  void onFieldMovedUp(int field);

  /** A field moved down to this index. */
  void onFieldMovedDown(int field);

  /** Records were imported, starting at this index. */
  void onImportComplete(int record);
}
