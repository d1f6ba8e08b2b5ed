/*
 * Compiles a quoted token into an instruction that pushes its text, and records STRING on the type
 * stack.
 */
import java.util.Stack;

public final class StringLiteral implements Instruction
{
	private String literal;

	public final static void parse( QueryParser query )
			throws QueryException
	{

		String str;

		// Strips the delimiters the tokenizer keeps, so 'abc' becomes abc.
		str = query.getTokenizer().getToken().substring( 1, query.getTokenizer().getToken().length() - 1 );
		query.addInstruction( new StringLiteral( str ) );
		query.getTokenizer().next();
		query.getStack().push( new Value( Value.STRING ) );
	}

	private StringLiteral( String str )
	{
		this.literal = str;
	}

	public final void evaluate(
			Stack stack,
			FormDataFile source,
			int row
	)
	{
		stack.push( new Value( literal ) );
	}
}
