/*
 * Compiles and runs startswith(text, prefix). Parsing needs exactly two arguments and leaves one
 * BOOLEAN type. Evaluation tests the prefix case-insensitively.
 */
import java.util.Stack;

public final class StartsWithOperator implements Instruction
{

	public final static void parse( QueryParser query )
			throws QueryException
	{

		int position, count;

		position = query.getTokenizer().getPosition();
		query.getTokenizer().next();
		if( ( count = query.parseArguments() ) != 2 ) {
			throw QueryException.format(
					"Function can't get % argument(s).",
					Integer.toString( count ),
					position
			);
		}
		query.addInstruction( new StartsWithOperator() );
		query.getStack().pop();
		query.getStack().pop();
		query.getStack().push( new Value( Value.BOOLEAN ) );
	}

	private StartsWithOperator()
	{
	}

	public final void evaluate(
			Stack stack,
			FormDataFile source,
			int row
	)
	{
		String str1, str2;

		// Arguments pop in reverse, so str1 is the prefix. For example, startswith('Hello','he')
		// compares 'He' with 'he' and yields true.
		str1 = ( (Value) stack.pop() ).asString();
		str2 = ( (Value) stack.pop() ).asString();
		stack.push( new Value( str2.length() >= str1.length() && str2.substring( 0, str1.length() ).compareToIgnoreCase( str1 ) == 0 ) );
	}
}
