/*
 * Query function that tests, ignoring case, whether the first string argument contains the second.
 * parse requires exactly two arguments and replaces their two type entries on the parser's stack
 * with one boolean entry. evaluate pops the second argument first, then the first, and pushes the
 * result.
 */
import java.util.Stack;

public final class ContainsFunction
    implements Instruction
{

    private ContainsFunction()
    {
    }

    public static void parse(QueryParser queryparser)
        throws QueryException
    {
        // The position is saved before next() so that an argument-count error points at the
        // function name and not at a later token.
        int i = queryparser.getTokenizer().getPosition();
        queryparser.getTokenizer().next();
        int j;
        if((j = queryparser.parseArguments()) != 2)
            throw QueryException.format("Function can't get % argument(s).", Integer.toString(j), i);
        queryparser.addInstruction(new ContainsFunction());
        queryparser.getStack().pop();
        queryparser.getStack().pop();
        queryparser.getStack().push(new Value(Value.BOOLEAN));
    }

    @Override
    public final void evaluate(Stack stack, FormDataFile formdatafile, int i)
    {
        String s = ((Value)stack.pop()).asString();
        String s1 = ((Value)stack.pop()).asString();
        // Both sides are lower-cased before indexOf. An empty search string always matches,
        // because indexOf of an empty string returns 0. For example, "Order" against "RD" gives
        // true.
        boolean flag = s1.toLowerCase().indexOf(s.toLowerCase()) >= 0;
        stack.push(new Value(flag));
    }
}
