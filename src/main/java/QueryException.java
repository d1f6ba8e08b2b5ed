/**
 * Parse error that carries a character position in the query, or -1 when it is not tied to the
 * text. format puts parameter in place of the first '%', e.g. ("Unknown sort field %.", "Name",
 * -1) gives "Unknown sort field Name.".
 */
public final class QueryException extends Exception
{
	private int position;

	private QueryException(
			String message,
			int position
	)
	{

		super( message );
		this.position = position;
	}

	public final int getPosition()
	{
		return this.position;
	}

	public final static QueryException format(
			String message,
			String parameter,
			int position
	)
	{

		int index;

		if( ( index = message.indexOf( '%' ) ) >= 0 ) {
			message = message.substring( 0, index ) + parameter + message.substring( index + 1 );
		}
		return new QueryException( message, position );
	}

	public final static QueryException create(
			String message,
			int position
	)
	{
		return format( message, "", position );
	}
}
