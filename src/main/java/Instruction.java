/*
 * One compiled step, run against a row's operand stack.
 */
import java.util.Stack;

public interface Instruction
{
	void evaluate( Stack stack, FormDataFile source, int row );
}
