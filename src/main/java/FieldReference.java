/*
 * Query instruction that loads a named form field's value from a record. parse checks the field
 * token against the parser's known fields, stores the field's type and pushes that type on the
 * parser's stack. evaluate looks the field up by name in the data file each time it runs, then
 * pushes either the field's text or its integer together with an emptiness flag.
 */
import java.util.Stack;

public final class FieldReference
    implements Instruction
{

    private FieldReference(String s, int i)
    {
        name = s;
        valueType = i;
    }

    public static void parse(QueryParser queryparser)
        throws QueryException
    {
        // The token and its position are read before next() so that an unknown-field error can
        // quote the full token, delimiters included, at its start.
        int i = queryparser.getTokenizer().getPosition();
        String s = queryparser.getTokenizer().getToken();
        // strip the surrounding delimiters of the field token
        String s1 = s.substring(1, s.length() - 1);
        queryparser.getTokenizer().next();
        if(!queryparser.hasField(s1))
            throw QueryException.format("Unknown field %.", s, i);
        int j = queryparser.getFieldType(s1);
        queryparser.addInstruction(new FieldReference(s1, j));
        queryparser.getStack().push(new Value(j));
    }

    @Override
    public final void evaluate(Stack stack, FormDataFile formdatafile, int i)
    {
        int j = formdatafile.indexOfField(name);
        // When the data file has no field of this name, a neutral value is pushed instead: empty
        // text for string fields, otherwise 0 marked as empty.
        if(j < 0)
        {
            if(valueType == Value.STRING)
                stack.push(new Value(""));
            else
                stack.push(new Value(0, true));
            return;
        }
        // i is the record index passed in by the caller, and j is the field's column.
        FieldValue configurable1 = formdatafile.getValue(i, j);
        if(valueType == Value.STRING)
            stack.push(new Value(configurable1.getText()));
        else
        {
            NumberValue numbervalue;
            // Every non-string type is read through NumberValue, so the stored value has to match
            // the type recorded at parse time.
            stack.push(new Value((numbervalue = (NumberValue)configurable1).intValue(), numbervalue.isEmpty()));
        }
    }

    private String name;
    private int valueType;
}
