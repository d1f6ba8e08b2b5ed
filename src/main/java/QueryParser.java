/*
 * Compiles a query string into a CompiledFilter by recursive descent, and collects and sorts the
 * matching rows of a project's sources. compile creates one tokenizer, a type stack and an
 * instruction list, and shares them with the operator classes. Each parse method emits
 * instructions in postfix order and keeps the type stack in step with what the runtime stack will
 * hold, so comparisons can choose integer or string instructions. Field types are gathered from
 * all sources by lower-cased name and must agree.
 */
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public final class QueryParser
{

	public final static CompiledFilter compile( Project project, String query )
			throws QueryException
	{

		Tokenizer tokenizer;
		Stack stack;
		Vector instructions;
		QueryParser parser;

		tokenizer = new Tokenizer( query );
		stack = new Stack();
		instructions = new Vector( 32 );
		parser = new QueryParser(
				project,
				tokenizer,
				stack,
				instructions
		);
		parser.parseLogical();
		// An empty token means the whole query was consumed, so any other token after a complete
		// expression is an error.
		if( tokenizer.getToken() != "" ) {
			throw QueryException.create(
					"Logical operator request.",
					tokenizer.getPosition()
			);
		}
		return new CompiledFilter( instructions );
	}

	/**
	 * Gathers the matching rows of every source, then orders them by sortField. The order is
	 * ascending when sortDirection is 0 and reversed otherwise, using an exchange sort that
	 * compares each position with every later one.
	 */
	public final static Vector sortRows( Project project, CompiledFilter filter, String sortField, int sortDirection )
		throws QueryException
	{
		Vector rows;
		FormDataFile source;
		int sourceIndex, sourceCount, rowIndex, rowCount;
		Hashtable fields;
		Integer requiredType;
		int fieldType, direction;

		rows = new Vector( 32, 32 );
		for( sourceIndex = 0, sourceCount = project.getSourceCount(); sourceIndex < sourceCount; sourceIndex++ ) {
			source = project.getSource( sourceIndex );
			for( rowIndex = 0, rowCount = source.getRecordCount(); rowIndex < rowCount; rowIndex++ ) {
				if( filter.matches( source, rowIndex ) ) {
					rows.add( new RowRef( source, rowIndex ) );
				}
			}
		}
		// A name unknown to every source throws with position -1, and only after filtering has
		// run.
		fields = collectFieldTypes( project );
		requiredType = (Integer) fields.get( sortField.toLowerCase() );
		if( requiredType == null ) {
			throw QueryException.format(
					"Unknown sort field %.",
					sortField,
					-1
			);
		}
		// field types: 0 string, 1 integer
		fieldType = requiredType.intValue();
		direction = sortDirection == 0 ? 1 : -1;
		for( int i = 0; i < rows.size() - 1; i++ ) {
			for( int j = i + 1; j < rows.size(); j++ ) {
				RowRef row1, row2;
				FormDataFile source1, source2;
				int fieldIndex1, fieldIndex2;
				FieldValue value1, value2;

				row1 = (RowRef) rows.get( i );
				row2 = (RowRef) rows.get( j );
				source1 = row1.getSource();
				source2 = row2.getSource();
				// A source without the field gets a value built from an empty string, with the
				// type code known from other sources, so its rows can still be compared.
				fieldIndex1 = source1.indexOfField( sortField );
				if( fieldIndex1 >= 0 ) {
					value1 = source1.getValue( row1.getRowIndex(), fieldIndex1 );
				} else {
					value1 = ValueTypes.createValue( fieldType == 0 ? 0 : 1, "" );
				}
				fieldIndex2 = source2.indexOfField( sortField );
				if( fieldIndex2 >= 0 ) {
					value2 = source2.getValue( row2.getRowIndex(), fieldIndex2 );
				} else {
					value2 = ValueTypes.createValue( fieldType == 0 ? 0 : 1, "" );
				}
				// Rows swap when compareValues times direction is positive, so direction -1
				// reverses the order. After each inner loop, no later row would swap with position
				// i.
				if( ValueTypes.compareValues( value1, value2 ) * direction > 0 ) {
					rows.set( i, row2 );
					rows.set( j, row1 );
				}
			}
		}
		return rows;
	}

	/**
	 * Maps each lower-cased field name to STRING or INTEGER, reading source type 1 as INTEGER and
	 * any other as STRING. The same name typed differently in two sources throws, and later
	 * sources re-put equal entries.
	 */
	private final static Hashtable collectFieldTypes( Project project )
			throws QueryException
	{

		Hashtable fields;
		FormDataFile source;
		int sourceIndex;
		int fieldIndex, fieldCount;
		String fieldName;
		int fieldType;
		Integer requiredType;

		fields = new Hashtable();
		for( sourceIndex = 0; sourceIndex < project.getSourceCount(); sourceIndex++ ) {
			source = project.getSource( sourceIndex );
			for( fieldIndex = 0, fieldCount = source.getFieldCount(); fieldIndex < fieldCount; fieldIndex++ ) {
				fieldName = source.getFieldName( fieldIndex );
				// 0 string, 1 integer
				fieldType = Value.STRING;
				if( source.getFieldType( fieldIndex ) == 1 ) {
					fieldType = Value.INTEGER;
				}
				requiredType = (Integer) fields.get( fieldName.toLowerCase() );
				if( requiredType != null && requiredType.intValue() != fieldType ) {
					throw QueryException.format(
							"Different field % types in sources.",
							fieldName,
							-1
					);
				}
				fields.put( fieldName.toLowerCase(), new Integer( fieldType ) );
			}
		}
		return fields;
	}

	private Tokenizer tokenizer;
	private Stack stack;
	private Vector instructions;
	private Hashtable fieldTypes;

	private QueryParser(
			Project project,
			Tokenizer tokenizer,
			Stack stack,
			Vector instructions
	)
			throws QueryException
	{

		this.tokenizer = tokenizer;
		this.stack = stack;
		this.instructions = instructions;
		fieldTypes = collectFieldTypes( project );
	}

	public final Tokenizer getTokenizer()
	{
		return tokenizer;
	}

	public final Stack getStack()
	{
		return stack;
	}

	public final boolean hasField( String fieldName )
	{

		Integer type;

		type = (Integer) fieldTypes.get( fieldName.toLowerCase() );
		if( type != null ) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Precondition: hasField is true for the name, since an absent key yields null and intValue()
	 * on it throws.
	 */
	public final int getFieldType( String fieldName )
	{
		return ( (Integer) fieldTypes.get( fieldName.toLowerCase() ) ).intValue();
	}

	public final void addInstruction( Instruction instruction )
	{
		instructions.add( instruction );
	}

	/**
	 * Parses a term, then any chain of or/and handled in one loop with no precedence between them.
	 * OrOperator.parse reads the next term and emits its instruction after it.
	 */
	private void parseLogical()
			throws QueryException
	{

		String token;

		parseTerm();
		while( true ) {
			token = tokenizer.getToken();
			if( token.compareToIgnoreCase( "or" ) == 0 ) {
				OrOperator.parse( this );
			} else if( token.compareToIgnoreCase( "and" ) == 0 ) {
				AndOperator.parse( this );
			} else {
				break;
			}
		}
	}

	/**
	 * A '(' opens a nested logical expression that must close with ')'. Anything else is one
	 * comparison.
	 */
	public final void parseTerm()
			throws QueryException
	{

		String token;

		token = tokenizer.getToken();
		if( token.equals( "(" ) ) {
			tokenizer.next();
			parseLogical();
			if( !tokenizer.getToken().equals( ")" ) ) {
				throw QueryException.create(
						"')' request.",
						tokenizer.getPosition()
				);
			}
			tokenizer.next();
		} else {
			parseComparison();
		}
	}

	/**
	 * The keywords not, isnull, all, contain and startswith, matched case-insensitively, go to
	 * their classes. Otherwise a value, a comparison operator and a second value are required.
	 */
	public final void parseComparison()
			throws QueryException
	{

		String token;
		String operator;
		int comparisonType;
		Value value1, value2;

		token = tokenizer.getToken();
		if( token.compareToIgnoreCase( "not" ) == 0 ) {
			NotOperator.parse( this );
		} else if( token.compareToIgnoreCase( "isnull" ) == 0 ) {
			IsNullOperator.parse( this );
		} else if( token.compareToIgnoreCase( "all" ) == 0 ) {
			TrueFunction.parse( this );
		} else if( token.compareToIgnoreCase( "contain" ) == 0 ) {
			ContainsFunction.parse( this );
		} else if( token.compareToIgnoreCase( "startswith" ) == 0 ) {
			StartsWithOperator.parse( this );
		} else {
			parseValue();
			token = tokenizer.getToken();
			if( token.equals( "=" ) || token.equals( "<>" ) || token.equals( ">" ) || token.equals( "<" ) || token.equals( ">=" ) || token.equals( "<=" ) ) {
				operator = tokenizer.getToken();
				tokenizer.next();
				parseValue();
				// comparison codes: 1 =, 2 <, 3 <=, 4 >, 5 >=, 6 <>
				if( operator.equals( "<>" ) ) {
					comparisonType = 6;
				} else if( operator.equals( ">" ) ) {
					comparisonType = 4;
				} else if( operator.equals( "<" ) ) {
					comparisonType = 2;
				} else if( operator.equals( ">=" ) ) {
					comparisonType = 5;
				} else if( operator.equals( "<=" ) ) {
					comparisonType = 3;
				} else {
					comparisonType = 1;
				}
				// Operand types pop right then left. Only two INTEGER types select IntCompare, and
				// any other pair selects StringCompare.
				value2 = (Value) stack.pop();
				value1 = (Value) stack.pop();
				if( value2.getType() == Value.INTEGER && value1.getType() == Value.INTEGER ) {
					addInstruction( new IntCompare( comparisonType ) );
				} else {
					addInstruction( new StringCompare( comparisonType ) );
				}
				// One BOOLEAN replaces both operand types, so enclosing operators see a single
				// result.
				stack.push( new Value( Value.BOOLEAN ) );
			} else {
				throw QueryException.create(
						"Compare operator request.",
						tokenizer.getPosition()
				);
			}
		}
	}

	/**
	 * Parses a parenthesized, comma-separated list of values and returns how many were read, 0 for
	 * (). Each value leaves its type on the stack for the caller to pop.
	 */
	public final int parseArguments()
			throws QueryException
	{

		int count;

		if( !tokenizer.getToken().equals( "(" ) ) {
			throw QueryException.create(
					"'(' request.",
					tokenizer.getPosition()
			);
		}
		tokenizer.next();
		count = 0;
		if( !tokenizer.getToken().equals( ")" ) ) {
			parseValue();
			count++;
			while( tokenizer.getToken().equals( "," ) ) {
				tokenizer.next();
				parseValue();
				count++;
			}
		}
		if( !tokenizer.getToken().equals( ")" ) ) {
			throw QueryException.create(
					"')' request.",
					tokenizer.getPosition()
			);
		}
		tokenizer.next();
		return count;
	}

	public final void parseValue()
			throws QueryException
	{

		String token;

		token = tokenizer.getToken();
		if( token.compareToIgnoreCase( "source" ) == 0 ) {
			TableNameOperator.parse( this );
		} else if( token.compareToIgnoreCase( "table" ) == 0 ) {
			TableNameOperator.parse( this );
		} else if( token.equals( "-" ) ) {
			NegateOperator.parse( this );
		} else if( tokenizer.getTokenType() == Tokenizer.BRACKETED ) {
			FieldReference.parse( this );
		} else if( tokenizer.getTokenType() == Tokenizer.QUOTED ) {
			StringLiteral.parse( this );
		} else {
			// parseInt only checks the token. A number too large for int also fails here and is
			// reported as an unknown identifier.
			try {
				Integer.parseInt( token );
			} catch( NumberFormatException exc  ) {
				if( token == "" ) {
					throw QueryException.create(
							"Unexpected end of query.",
							tokenizer.getPosition()
					);
				} else {
					throw QueryException.format(
							"Unknown identifier %.",
							token,
							tokenizer.getPosition()
					);
				}
			}
			IntConstant.parse( this );
		}
	}

}
