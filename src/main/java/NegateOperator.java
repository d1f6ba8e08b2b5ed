/*
 * Compiles and runs unary minus. The operand's type must be INTEGER, and at run time its value is
 * negated.
 */
import java.util.Stack;

public final class NegateOperator implements Instruction
{

	public final static void parse( QueryParser query )
			throws QueryException
	{

		int position;

		query.getTokenizer().next();
		position = query.getTokenizer().getPosition();
		query.parseValue();
		if( ( (Value) query.getStack().peek() ).getType() != Value.INTEGER ) {
			throw QueryException.create(
					"Integer type request.",
					position
			);
		}
		query.addInstruction( new NegateOperator() );
	}

	private NegateOperator()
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
		// The result is always marked non-null, even when the operand was null.
		stack.push( new Value( -value.asInt(), false ) );
	}
}
