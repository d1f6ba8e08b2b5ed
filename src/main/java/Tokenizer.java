/**
 * Splits a query into tokens one at a time. next() moves position past the current token's length
 * and skips spaces, tabs and line breaks. It then reads a quoted string or a bracketed name (both
 * kept with their delimiters, rejecting control chars and a missing closer), a run of letters,
 * digits and underscores, or one printable char, joining '<>', '<=' and '>='. Keeping delimiters
 * makes each token's length equal the text it consumed. position starts at -1 so the first call
 * starts at 0. At end of input the token is empty, and a further next() throws.
 */
public final class Tokenizer
{

	public final static int WORD = 0;
	public final static int QUOTED = 1;
	public final static int BRACKETED = 2;
	private String input;
	private String token;
	private int tokenType;
	private int position;

	public Tokenizer( String input )
		throws QueryException
	{
		this.input = input;
		position = -1;
		tokenType = WORD;
		next();
	}

	public final String getToken()
	{
		return this.token;
	}

	public final int getTokenType()
	{
		return this.tokenType;
	}

	public final int getPosition()
	{
		return this.position;
	}

	public final void next()
		throws QueryException
	{
		char ch, delimiter, nextCh;
		int index;
		StringBuffer tokenBuilder;

		if( position == input.length() ) {
			throw QueryException.create(
					"Unexpected end of query.",
					position
			);
		}
		if( position < 0 ) {
			position = 0;
		} else {
			position += token.length();
		}
		while( position < input.length() && " \t\n\r".indexOf( input.charAt( position ) ) >= 0 ) {
			position++;
		}
		if( position == input.length() ) {
			token = "";
			tokenType = WORD;
			return;
		}
		ch = input.charAt( position );
		if( ch == '\"' || ch == '\'' ) {
			delimiter = input.charAt( position );
			index = position + 1;
			tokenBuilder = new StringBuffer( 32 );
			tokenBuilder.append( delimiter );
			while( true ) {
				if( index == input.length() ) {
					throw QueryException.create(
							"Unexpected end of query.",
							index
					);
				}
				ch = input.charAt( index );
				if( ch >= 32 ) {
					tokenBuilder.append( ch );
					if( ch == delimiter ) {
						break;
					}
					index++;
				} else {
					throw QueryException.create(
							"Unallowed char.",
							index
					);
				}
			}
			token = tokenBuilder.toString();
			tokenType = QUOTED;
		} else if( ch == '[' ) {
			readBracketed();
		} else if( "_0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf( ch ) >= 0 ) {
			readWord();
		} else if( ch > ' ' ) {
			token = String.valueOf( ch );
			tokenType = WORD;
			if( position + 1 != input.length() ) {
				nextCh = input.charAt( position + 1 );
				if( ch == '<' && ( nextCh == '>' || nextCh == '=' ) || ch == '>' && nextCh == '=' ) {
					token += nextCh;
				}
			}
		} else {
			throw QueryException.create(
					"Unallowed char.",
					position
			);
		}
	}

	private void readBracketed()
			throws QueryException
	{

		StringBuffer tokenBuilder;
		char ch;
		int index;

		index = position;
		tokenBuilder = new StringBuffer( 32 );
		while( true ) {
			if( index == input.length() ) {
				throw QueryException.create(
						"Unexpected end of query.",
						index
				);
			}
			ch = input.charAt( index );
			if( ch >= 32 ) {
				tokenBuilder.append( ch );
				if( ch == ']' ) {
					break;
				}
				index++;
			} else {
				throw QueryException.create(
						"Unallowed char.",
						index
				);
			}
		}
		token = tokenBuilder.toString();
		tokenType = BRACKETED;
	}

	private void readWord()
	{

		StringBuffer tokenBuilder;
		char ch;
		int index;

		index = position;
		tokenBuilder = new StringBuffer( 32 );
		while( index < input.length() ) {
			ch = input.charAt( index );
			if( "_0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf( ch ) >= 0 ) {
				tokenBuilder.append( ch );
			} else {
				break;
			}
			index++;
		}
		token = tokenBuilder.toString();
		tokenType = WORD;
	}

}
