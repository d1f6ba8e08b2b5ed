/*
 * Query instruction for an integer literal. parse converts the current token, adds the constant
 * and pushes the integer type. evaluate pushes the stored value marked as not empty.
 */
import java.util.Stack;

public final class IntConstant
    implements Instruction
{

    private IntConstant(int i)
    {
        value = i;
    }

    public static void parse(QueryParser queryparser)
        throws QueryException
    {
        // Integer.parseInt throws NumberFormatException, not QueryException, when the token is not
        // a valid int, for example one beyond 2147483647.
        int i = Integer.parseInt(queryparser.getTokenizer().getToken());
        queryparser.addInstruction(new IntConstant(i));
        queryparser.getTokenizer().next();
        queryparser.getStack().push(new Value(Value.INTEGER));
    }

    @Override
    public final void evaluate(Stack stack, FormDataFile formdatafile, int i)
    {
        stack.push(new Value(value, false));
    }

    private int value;
}
