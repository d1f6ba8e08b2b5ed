/*
 * Compiles and runs not. The operand comes from parseComparison, so it is one comparison or
 * function, not a bracketed group. Evaluation flips its boolean.
 */
import java.util.Stack;

public final class NotOperator implements Instruction
{

	public final static void parse( QueryParser query )
			throws QueryException
	{

		query.getTokenizer().next();
		query.parseComparison();
		query.addInstruction( new NotOperator() );
	}

	private NotOperator()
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
		stack.push( new Value( !value.asBoolean() ) );
	}
}
