/*
 * Query function true() that takes no arguments. parse rejects any other argument count, reporting
 * the function's start position, and pushes a boolean type. evaluate pushes true whatever the
 * record.
 */
import java.util.Stack;

public final class TrueFunction
    implements Instruction
{

    private TrueFunction()
    {
    }

    public static void parse(QueryParser queryparser)
        throws QueryException
    {
        // The position is saved before next() so that the error points at the function name.
        int i = queryparser.getTokenizer().getPosition();
        queryparser.getTokenizer().next();
        int j;
        if((j = queryparser.parseArguments()) != 0)
            throw QueryException.format("Function can't get % argument(s).", Integer.toString(j), i);
        queryparser.addInstruction(new TrueFunction());
        queryparser.getStack().push(new Value(Value.BOOLEAN));
    }

    @Override
    public final void evaluate(Stack stack, FormDataFile formdatafile, int i)
    {
        stack.push(new Value(true));
    }
}
