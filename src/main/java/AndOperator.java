/*
 * Logical AND for queries. parse moves past the operator token, parses the right-hand term and
 * adds this instruction. It then pops one entry from the parser's type stack, so the two operands
 * leave one entry behind. evaluate pops both operands, which were already computed, and pushes
 * their conjunction.
 */
import java.util.Stack;

public final class AndOperator
    implements Instruction
{

    private AndOperator()
    {
    }

    public static void parse(QueryParser queryparser)
        throws QueryException
    {
        queryparser.getTokenizer().next();
        queryparser.parseTerm();
        queryparser.addInstruction(new AndOperator());
        // The entry popped here is the right operand's. The left operand's entry stays on the
        // stack as the entry for the whole expression.
        queryparser.getStack().pop();
    }

    @Override
    public final void evaluate(Stack stack, FormDataFile formdatafile, int i)
    {
        Value value = (Value)stack.pop();
        Value value1 = (Value)stack.pop();
        stack.push(new Value(value1.asBoolean() && value.asBoolean()));
    }
}
