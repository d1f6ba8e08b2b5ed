/*
 * Compiles and runs or on the left result and the next term, replacing both with their logical or.
 */
import java.util.Stack;

public final class OrOperator implements Instruction
{

	public final static void parse( QueryParser query )
			throws QueryException
	{

		query.getTokenizer().next();
		query.parseTerm();
		query.addInstruction( new OrOperator() );
		// Leaves one result type on the type stack where two were.
		query.getStack().pop();
	}

	private OrOperator()
	{
	}

	public final void evaluate(
			Stack stack,
			FormDataFile source,
			int row
	)
	{

		Value value1, value2;

		value2 = (Value) stack.pop();
		value1 = (Value) stack.pop();
		stack.push( new Value( value1.asBoolean() || value2.asBoolean() ) );
	}
}
