/*
 * String comparison instruction. It pops the right operand, then the left, and pushes true when
 * the sign of compareToIgnoreCase matches any flagged relation. For example, flags 6 means not
 * equal.
 */
import java.util.Stack;

final class StringCompare
    implements Instruction
{

    public StringCompare(int flags)
    {
        this.flags = flags;
    }

    // flags: 1 = equal, 2 = less, 4 = greater (case-insensitive)
    @Override
    public final void evaluate(Stack stack, FormDataFile formdatafile, int i)
    {
        String s = ((Value)stack.pop()).asString();
        String s1 = ((Value)stack.pop()).asString();
        int j = s1.compareToIgnoreCase(s);
        boolean flag = (flags & 1) != 0 && j == 0 || (flags & 2) != 0 && j < 0 || (flags & 4) != 0 && j > 0;
        stack.push(new Value(flag));
    }

    private int flags;
}
