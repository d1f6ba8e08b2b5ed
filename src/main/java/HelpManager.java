/*
 * Shows help topics from help/main.hs under the working directory through one lazily created
 * HelpBroker.
 */
import java.io.File;
import java.net.URL;

import javax.help.HelpBroker;
import javax.help.HelpSet;

public final class HelpManager
{
	private static HelpManager instance = null;

	private HelpBroker helpBroker = null;

	private HelpManager()
	{
		try
		{
			String helpSetFile = "main.hs";

			String basePath = System.getProperty( "user.dir", "" );

			File f = new File( basePath, "help/" + helpSetFile );
			URL helpSetURL = new URL( "file:" + f );

			HelpSet helpSet = new HelpSet( null, helpSetURL );
			helpBroker = helpSet.createHelpBroker();
		}
		catch ( Exception ex )
		{
			;
		}
	}

	public static void showHelp( String id )
	{
		if ( instance == null )
		{
			instance = new HelpManager();
		}

		// If loading the help set threw, the constructor left helpBroker null and every help
		// request is ignored.
		if ( instance.helpBroker != null )
		{
			instance.helpBroker.setCurrentID( id );
			instance.helpBroker.setDisplayed( true );
		}
	}
}
