/*
 * Builds a MIDlet jar and its jad descriptor for a project. The constructor fills a manifest from
 * the project's MIDlet attributes, creates the output directory and opens the jar stream with that
 * manifest. Callers then add entries through addEntry plus getOutputStream, addResource or
 * addFile, and call close to finish the archive. writeJad repeats the same attributes and adds the
 * jar's name and size on disk, so it reports the final size only after close. iconPath and
 * midletEntry are computed once in the constructor and shared by the manifest and the jad.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

public final class ArchiveWriter
{
	private Project project;
	private Manifest manifest = null;

	private File jarFile;
	private JarOutputStream jarStream;

	private String jarPath;
	private String jadPath;

	private String iconPath; // EXAMPLE: "/0"
	private String midletEntry; // name, icon path, MIDlet class
	private String midletClass; // MIDlet class name
	private FileIndex fileIndex;

	/**
	 * Opening the FileOutputStream at the end creates or truncates the jar file at once, so a
	 * failure to open it throws IOException before any entry can be added.
	 */
	public ArchiveWriter( Project project, FileIndex fileIndex, String midletClass ) throws IOException
	{
		this.project = project;
		this.fileIndex = fileIndex;
		this.midletClass = midletClass;

		final String dir = project.getOutputDirectory();

		// Create and prepare manifest.
		Manifest manifest = new Manifest();
		Attributes attributes = manifest.getMainAttributes();
		attributes.putValue( "Manifest-Version", "1.0" );
		// Name, version, vendor and the optional values go through escapeValue; the two
		// MicroEdition values are stored as given.
		attributes.putValue( "MIDlet-Name", escapeValue( project.getMidletAttribute( "MIDlet-Name" ) ) );
		attributes.putValue( "MIDlet-Version", escapeValue( project.getMidletAttribute( "MIDlet-Version" ) ) );
		attributes.putValue( "MIDlet-Vendor", escapeValue( project.getMidletAttribute( "MIDlet-Vendor" ) ) );
		attributes.putValue( "MicroEdition-Profile", project.getMidletAttribute( "MicroEdition-Profile" ) );
		attributes.putValue( "MicroEdition-Configuration", project.getMidletAttribute( "MicroEdition-Configuration" ) );

		// Set icon path
		int index = fileIndex.indexOf( project.getMidletAttribute( "MIDlet-Icon" ) );
		// The icon is named by its index in fileIndex rather than by file name: an index of 3
		// gives "/3", and -1 (icon not in the index) gives an empty string.
		iconPath = (index != -1) ? "/" + Integer.toString( index ) : "";

		// An empty iconPath leaves MIDlet-Icon out of the manifest here and out of the jad in
		// writeJad.
		if ( !(iconPath == null || "".compareTo( iconPath ) == 0) )
		{
			attributes.putValue( "MIDlet-Icon", iconPath );
		}

		// Each optional attribute is written only when the project value is non-null and
		// non-empty.
		String tmp = project.getMidletAttribute( "MIDlet-Description" );
		if ( !(tmp == null || "".compareTo( tmp ) == 0) )
		{
			attributes.putValue( "MIDlet-Description", escapeValue( tmp ) );
		}

		tmp = project.getMidletAttribute( "MIDlet-Info-URL" );
		if ( !(tmp == null || "".compareTo( tmp ) == 0) )
		{
			attributes.putValue( "MIDlet-Info-URL", escapeValue( tmp ) );
		}

		tmp = project.getMidletAttribute( "MIDlet-Install-Notify" );
		if ( !(tmp == null || "".compareTo( tmp ) == 0) )
		{
			attributes.putValue( "MIDlet-Install-Notify", escapeValue( tmp ) );
		}

		tmp = project.getMidletAttribute( "MIDlet-Delete-Notify" );
		if ( !(tmp == null || "".compareTo( tmp ) == 0) )
		{
			attributes.putValue( "MIDlet-Delete-Notify", escapeValue( tmp ) );
		}

		tmp = project.getMidletAttribute( "MIDlet-Delete-Confirm" );
		if ( !(tmp == null || "".compareTo( tmp ) == 0) )
		{
			attributes.putValue( "MIDlet-Delete-Confirm", escapeValue( tmp ) );
		}

		attributes.putValue( "Created-by", "AcmeSoft_Builder" );
		// Built from the unescaped name: name Demo, icon index 3 and class app.Main give "Demo,
		// /3, app.Main", and with no icon "Demo, , app.Main".
		midletEntry = project.getMidletAttribute( "MIDlet-Name" ) + ", " + iconPath + ", " + midletClass;
		attributes.putValue( "MIDlet-1", midletEntry );

		this.manifest = manifest;

		// Make sure the output directory in place.
		File outDir;
		if ( !(outDir = new File( dir )).exists() )
		{
			outDir.mkdirs();
		}

		// Both files share the base name: jar name game in directory out gives out/game.jar and
		// out/game.jad, with the platform separator.
		jarPath = outDir + File.separator + project.getJarFileName() + ".jar";
		jadPath = outDir + File.separator + project.getJarFileName() + ".jad";

		jarFile = new File( jarPath );
		// JarOutputStream writes the manifest as the first entry, so the manifest must be complete
		// before this line.
		jarStream = new JarOutputStream( new BufferedOutputStream( new FileOutputStream( jarFile ) ), manifest );
	}

	/**
	 * Writes each line as "key: value\n"; the jad carries the same attributes as the manifest plus
	 * MIDlet-Jar-URL and MIDlet-Jar-Size.
	 */
	public final void writeJad()
	{
		StringBuffer sb = new StringBuffer( 1024 );
		sb.append( "Created-by" );
		sb.append( ": " );
		sb.append( "AcmeSoft_Builder" );
		sb.append( "\n" );

		sb.append( "MIDlet-Name" );
		sb.append( ": " );
		sb.append( escapeValue( project.getMidletAttribute( "MIDlet-Name" ) ) );
		sb.append( "\n" );

		sb.append( "MIDlet-Version" );
		sb.append( ": " );
		sb.append( escapeValue( project.getMidletAttribute( "MIDlet-Version" ) ) );
		sb.append( "\n" );

		sb.append( "MIDlet-Vendor" );
		sb.append( ": " );
		sb.append( escapeValue( project.getMidletAttribute( "MIDlet-Vendor" ) ) );
		sb.append( "\n" );

		if ( !(iconPath == null || "".compareTo( iconPath ) == 0) )
		{
			sb.append( "MIDlet-Icon" );
			sb.append( ": " );
			sb.append( iconPath );
			sb.append( "\n" );
		}

		String tmp = project.getMidletAttribute( "MIDlet-Description" );
		if ( !(tmp == null || "".compareTo( tmp ) == 0) )
		{
			sb.append( "MIDlet-Description" );
			sb.append( ": " );
			sb.append( escapeValue( tmp ) );
			sb.append( "\n" );
		}

		tmp = project.getMidletAttribute( "MIDlet-Info-URL" );
		if ( !(tmp == null || "".compareTo( tmp ) == 0) )
		{
			sb.append( "MIDlet-Info-URL" );
			sb.append( ": " );
			sb.append( escapeValue( tmp ) );
			sb.append( "\n" );
		}

		tmp = project.getMidletAttribute( "MIDlet-Install-Notify" );
		if ( !(tmp == null || "".compareTo( tmp ) == 0) )
		{
			sb.append( "MIDlet-Install-Notify" );
			sb.append( ": " );
			sb.append( escapeValue( tmp ) );
			sb.append( "\n" );
		}

		tmp = project.getMidletAttribute( "MIDlet-Delete-Notify" );
		if ( !(tmp == null || "".compareTo( tmp ) == 0) )
		{
			sb.append( "MIDlet-Delete-Notify" );
			sb.append( ": " );
			sb.append( escapeValue( tmp ) );
			sb.append( "\n" );
		}

		tmp = project.getMidletAttribute( "MIDlet-Delete-Confirm" );
		if ( !(tmp == null || "".compareTo( tmp ) == 0) )
		{
			sb.append( "MIDlet-Delete-Confirm" );
			sb.append( ": " );
			sb.append( escapeValue( tmp ) );
			sb.append( "\n" );
		}

		// Only the bare file name is used, so the jar is located relative to the jad.
		sb.append( "MIDlet-Jar-URL: " );
		sb.append( jarFile.getName() );
		sb.append( "\n" );

		sb.append( "MIDlet-Jar-Size: " );
		// The size in bytes as it is on disk now; File.length gives 0 when the file does not
		// exist.
		sb.append( jarFile.length() );
		sb.append( "\n" );

		sb.append( "MIDlet-1: " );
		sb.append( midletEntry );
		sb.append( "\n" );

		// Write jad to disk with utf-8 encoding.
		File f = new File( jadPath );

		// A failed write is printed to standard output with its stack trace and not rethrown, so
		// callers cannot tell it happened.
		try
		{
			FileOutputStream fos = new FileOutputStream( f );
			try
			{
				// Closing the writer flushes the UTF-8 encoded text into fos; the finally closes
				// fos even when encoding or writing throws.
				OutputStreamWriter osw = new OutputStreamWriter( fos, "UTF-8" );
				osw.write( sb.toString() );
				osw.close();
			}
			finally
			{
				fos.close();
			}
		}
		catch ( IOException ex )
		{
			System.out.println( "Error while saving jad file" );
			ex.printStackTrace();

		}
	}

	// Escapes backslashes, control characters and non-ASCII the way java.util.Properties does. Manifest
	// and jad values are read as they stand, so ':', '=', '#' and '!' (as in a URL) stay unescaped.
	private static String escapeValue( String value )
	{
		int len = value.length();
		// Capacity is twice the input length, since an escaped character takes two or six output
		// characters.
		StringBuffer outBuffer = new StringBuffer( len << 1 );

		for ( int i = 0; i < len; i++ )
		{
			char aChar = value.charAt( i );
			switch ( aChar )
			{
				case '\\':
					outBuffer.append( '\\' );
					outBuffer.append( '\\' );
					break;
				case '\t':
					outBuffer.append( '\\' );
					outBuffer.append( 't' );
					break;
				case '\n':
					outBuffer.append( '\\' );
					outBuffer.append( 'n' );
					break;
				case '\r':
					outBuffer.append( '\\' );
					outBuffer.append( 'r' );
					break;
				case '\f':
					outBuffer.append( '\\' );
					outBuffer.append( 'f' );
					break;
				default:
					if ( (aChar < 0x0020) || (aChar > 0x007e) )
					{
						outBuffer.append( '\\' );
						outBuffer.append( 'u' );
						outBuffer.append( hexDigits[(aChar >> 12) & 0xF] );
						outBuffer.append( hexDigits[(aChar >> 8) & 0xF] );
						outBuffer.append( hexDigits[(aChar >> 4) & 0xF] );
						outBuffer.append( hexDigits[aChar & 0xF] );
					}
					else
					{
						outBuffer.append( aChar );
					}
			}
		}
		return outBuffer.toString();
	}

	private static final char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E',
			'F' };

	public final OutputStream getOutputStream()
	{
		return jarStream;
	}

	/**
	 * Starts a new entry whose bytes the caller then writes through getOutputStream; putNextEntry
	 * also closes any entry still open, so entries need no explicit closing.
	 */
	public final void addEntry( String fileName ) throws IOException
	{
		ZipEntry e = new ZipEntry( fileName );
		jarStream.putNextEntry( e );
	}

	/**
	 * Copies in 256-byte chunks into the jar entry that is currently open, until read returns -1;
	 * it does not close the input.
	 */
	private void copyStream( InputStream fis ) throws IOException
	{
		byte b[] = new byte[256];

		int nl;
		while ( (nl = fis.read( b )) != -1 )
		{
			jarStream.write( b, 0, nl );
		}
	}

	/**
	 * srcpath is looked up with Class.getResourceAsStream, so it is relative to this class's
	 * package unless it starts with a slash.
	 */
	public final void addResource( String srcpath, String trgpath ) throws IOException
	{
		jarStream.putNextEntry( new ZipEntry( trgpath ) );

		InputStream fis = new BufferedInputStream( getClass().getResourceAsStream( srcpath ) );
		try
		{
			copyStream( fis );
		}
		finally
		{
			fis.close();
		}
	}

	/**
	 * Same as addResource but reads from a file on disk; the input is closed even when copying
	 * fails.
	 */
	public final void addFile( File f, String trgpath ) throws IOException
	{
		jarStream.putNextEntry( new ZipEntry( trgpath ) );

		InputStream fis = new BufferedInputStream( new FileInputStream( f ) );
		try
		{
			copyStream( fis );
		}
		finally
		{
			fis.close();
		}
	}

	public final void close() throws IOException
	{
		jarStream.close(); // closes the underlying stream too
	}
}
