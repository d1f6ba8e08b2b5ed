/*
 * Compiles and runs isnull(x). Parsing requires exactly one argument and replaces its type with
 * BOOLEAN on the type stack. Evaluation replaces the value with its null flag.
 */
import java.util.Stack;

public final class IsNullOperator implements Instruction
{

	public final static void parse( QueryParser query )
			throws QueryException
	{

		int position, count;

		// Taken before next(), so the argument-count error points at the keyword.
		position = query.getTokenizer().getPosition();
		query.getTokenizer().next();
		if( ( count = query.parseArguments() ) != 1 ) {
			throw QueryException.format(
					"Function can't get % argument(s).",
					Integer.toString( count ),
					position
			);
		}
		query.addInstruction( new IsNullOperator() );
		query.getStack().pop();
		query.getStack().push( new Value( Value.BOOLEAN ) );
	}

	private IsNullOperator()
	{
	}

	public final void evaluate(
			Stack stack,
			FormDataFile source,
			int row
	)
	{
		Value value;

		value = (Value) stack.pop();
		stack.push( new Value( value.isNull() ) );
	}
}
