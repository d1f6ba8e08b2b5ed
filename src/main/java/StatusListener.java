/**
 * Receives a zero-based record index to show in a status display.
 */
public abstract interface StatusListener {
  public abstract void showRecordNumber(int index);
}
