/*
 * Integer comparison instruction. It pops the right operand, then the left, and pushes true when
 * any flagged relation holds. For example, flags 3 means less-or-equal.
 */
import java.util.Stack;

final class IntCompare
    implements Instruction
{

    public IntCompare(int flags)
    {
        this.flags = flags;
    }

    // flags: 1 = equal, 2 = less, 4 = greater
    @Override
    public final void evaluate(Stack stack, FormDataFile formdatafile, int i)
    {
        int j = ((Value)stack.pop()).asInt();
        int k = ((Value)stack.pop()).asInt();
        boolean flag = (flags & 1) != 0 && k == j || (flags & 2) != 0 && k < j || (flags & 4) != 0 && k > j;
        stack.push(new Value(flag));
    }

    private int flags;
}
