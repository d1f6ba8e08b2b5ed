/*
 * Compiles source() or table(), which take no arguments, into an instruction that pushes the title
 * of the row's source, typed as STRING.
 */
import java.util.Stack;

public final class TableNameOperator implements Instruction
{

	public final static void parse( QueryParser query )
			throws QueryException
	{

		int position, count;

		// Recorded before next(), so the argument-count error points at the keyword.
		position = query.getTokenizer().getPosition();
		query.getTokenizer().next();
		if( ( count = query.parseArguments() ) != 0 ) {
			throw QueryException.format(
					"Function can't get % argument(s).",
					Integer.toString( count ),
					position
			);
		}
		query.addInstruction( new TableNameOperator() );
		query.getStack().push( new Value( Value.STRING ) );
	}

	private TableNameOperator()
	{
	}

	public final void evaluate(
			Stack stack,
			FormDataFile source,
			int row
	)
	{
		stack.push( new Value( source.getTitle() ) );
	}
}
