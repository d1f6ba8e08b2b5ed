/**
 * Receives the record index to report. SourceEditorPanel treats a negative index as no record.
 */
public abstract interface StatusListener {
  public abstract void showRecord(int index);
}
