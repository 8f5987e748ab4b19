/*
 * Fetches the whole body of a URL into memory when constructed and keeps parts of the URL beside
 * it. The constructor stores the address and puts the boolean from download in ok. download opens
 * the stream, records protocol, host, file and a directory taken from the file path, then reads
 * every byte. It keeps the text in content, with newlines turned into spaces. doesUrlExist
 * separately asks whether a URL answers with any content.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.net.UnknownHostException;

import wc.utils.logging.logging;

public class UrlDownloader
{
	private static final String logTag = "utilUrl";
	public URL url = null;
	public InputStream stream = null;
	public String urlString = "";
	public String content = "";
	public StringBuffer buffer = null;
	public String protocol = "";
	public String host = "";
	public String directory = "";
	public String file = "";
	public String label = "";
	public int available = -1;
	public boolean ok = false;

	public UrlDownloader ( String urlValue )
	{
		super ( );
		urlString = urlValue;
		if ( download ( ) )
			ok = true;
		else
			ok = false;
	}

	public boolean download ( )
	{
		String method = "download";
		byte chunk[] = new byte[0];
		int count = 1024;
		int offset = -1;
		boolean result = false;
		try
		{
			url = new URL ( urlString );

			/* is (InputStream) that gives Markup */
			stream = url.openStream ( );

			protocol = url.getProtocol ( );
			host = url.getHost ( );

			file = url.getFile ( );
			offset = file.lastIndexOf ( "/" );
			// file is the path plus any query. The directory drops the leading character and
			// everything from the last slash: "/a/b/c.html" gives "a/b", "/c.html" (slash at 0)
			// gives "c.html", and an empty file gives "".
			if ( offset <= 0 )
				directory = file.length ( ) > 0 ? file.substring ( 1, file.length ( ) ) : "";
			else
				directory = file.substring ( 1, offset );

			// This is only the count the stream reports before reading starts, not the length of
			// the body.
			available = stream.available ( );
			buffer = new StringBuffer ( );
			ByteArrayOutputStream bytes = new ByteArrayOutputStream ( );
			chunk = new byte[count];
			while ( ( count = stream.read ( chunk ) ) >= 0 )
			{
				bytes.write ( chunk, 0, count );
			}
			stream.close ( );
			// new String with no charset decodes the bytes with the platform default charset.
			buffer.append ( new String ( bytes.toByteArray ( ) ) );

			content = buffer.toString ( );
			// Only newline characters are replaced; carriage returns stay in content.
			content = content.replace ( '\n', ' ' );
			result = true;
		} catch ( FileNotFoundException fe )
		{
			// nothing
		} catch ( UnknownHostException uh )
		{
			// nothing
		} catch ( Exception e )
		{

			// Only failures other than a missing file or an unknown host reach the log; every
			// failure leaves result false.
			if ( logging.getInstance ( ).perrReady ( ) )
			{
				logging.getInstance ( ).perrStackTrace ( logTag, method, e );
			}
		}
		return result;
	}

	/* this function returns true if the URL is available */
	public static boolean doesUrlExist ( String url )
	{
		Object content;
		boolean result = false;
		try
		{
			// True when getContent returns a non-null object, and a returned InputStream is closed
			// first. A missing resource is logged as a warning and any other failure as a stack
			// trace; both give false.
			content = new URL ( url ).openConnection ( ).getContent ( );
			if ( content instanceof InputStream )
				( (InputStream) content ).close ( );
			if ( content != null )
				result = true;
			else
				result = false;
		} catch ( FileNotFoundException fe )
		{

			if ( logging.getInstance ( ).pminReady ( ) )
			{
				logging.getInstance ( ).pmin ( logTag, "doesUrlExist", "WARNING:" + fe.toString ( ) );
			}

		} catch ( Exception e )
		{
			if ( logging.getInstance ( ).perrReady ( ) )
			{
				logging.getInstance ( ).perrStackTrace ( logTag, "doesUrlExist", e );
			}
		}
		return result;
	}
}
