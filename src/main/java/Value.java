/**
 * Typed operand for the filter stacks, STRING, INTEGER or BOOLEAN, which uses only the field for
 * its type. A string is null when empty, an integer carries an explicit null flag, and the
 * type-only constructor makes the placeholders used for type checks while parsing. asString gives
 * null for BOOLEAN, while asInt and asBoolean return their field whatever the type.
 */
public final class Value
{

	public final static int STRING = 0;
	public final static int INTEGER = 1;
	public final static int BOOLEAN = 2;
	private int type;
	private boolean isNull;
	private String string;
	private int integer;
	private boolean bool;

	public Value( String str )
	{
		type = STRING;
		string = str;
		isNull = string.length() == 0;
	}

	public Value( int value, boolean isNull )
	{
		type = INTEGER;
		integer = value;
		this.isNull = isNull;
	}

	public Value( boolean bool )
	{
		type = BOOLEAN;
		this.bool = bool;
	}

	public Value( int type )
	{
		this.type = type;
	}

	public final int getType()
	{
		return this.type;
	}

	public final String asString()
	{

		String str;

		str = null;
		switch( type ) {
			case STRING:
				str = string;
				break;

			case INTEGER:
				str = isNull ? "" : Integer.toString( integer );
				break;

			default:
		}
		return str;
	}

	public final int asInt()
	{
		return integer;
	}

	public final boolean asBoolean()
	{
		return bool;
	}

	public final boolean isNull()
	{
		return isNull;
	}
}
