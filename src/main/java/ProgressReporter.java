/**
 * Receives log text and a status message with a numeric level.
 */
public interface ProgressReporter
{
	void appendLog( String message );

	void appendText( String message );

	void showStatus( String message, int logLevel );
}
