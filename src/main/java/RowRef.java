/**
 * Pairs a source file with a row index so rows matched across sources sort together.
 */
public final class RowRef
{
	private FormDataFile source;
	private int rowIndex;

	public RowRef( FormDataFile source, int rowIndex )
	{
		this.source = source;
		this.rowIndex = rowIndex;
	}

	public final FormDataFile getSource()
	{
		return this.source;
	}

	public final int getRowIndex()
	{
		return this.rowIndex;
	}
}
