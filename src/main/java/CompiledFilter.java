/*
 * Evaluates a compiled query against one row: each instruction runs in order on a fresh operand
 * stack, and the value popped at the end gives the boolean result.
 */
import java.util.Stack;
import java.util.Vector;

public final class CompiledFilter
{
	private Vector instructions;

	public CompiledFilter( Vector instructions )
	{
		this.instructions = instructions;
	}

	public final boolean matches(
			FormDataFile source,
			int row
	)
	{
		Stack stack;
		Instruction instruction;
		Value value;

		stack = new Stack();
		for( int i = 0; i < instructions.size(); i++ ) {
			instruction = (Instruction) instructions.get( i );
			instruction.evaluate( stack, source, row );
		}
		value = (Value) stack.pop();
		return value.asBoolean();
	}
}
