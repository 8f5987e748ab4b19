/*
 * Inflates compressed archive entries, replacing the superclass read so that the inflater is reset
 * whenever it finishes or asks for a dictionary, and reading continues past that point. End of the
 * underlying input and a null-pointer failure both surface as -1, and malformed data becomes a
 * ZipException.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipException;

import wc.utils.logging.logging;

public final class WarInflaterStream extends InflaterInputStream
{
    private static final String logTag = "warInflaterInputStream";

    public WarInflaterStream (InputStream in, Inflater inflater, int size)
    {
    	super(in, inflater, size);
    }

    public WarInflaterStream (InputStream in, Inflater inflater)
    {
    	super(in, inflater);
    }

    public WarInflaterStream (InputStream in)
    {
    	super (in);
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
        // OR-ing the four values gives a negative result if any of them is negative, which also
        // catches off + len overflowing int.
        if ( (off | len | (off + len) | (b.length - (off + len))) < 0)
        {
            throw new IndexOutOfBoundsException();
        }
        else if (len == 0)
        {
            return 0;
        }
        
        try
        {
            int n;
            while ((n = inf.inflate(b, off, len)) == 0)
            {
                if (inf.finished() || inf.needsDictionary())
                {
                    // After reset the inflater holds no input, so needsInput below is true and
                    // fill supplies the next bytes.
                    inf.reset();
                }
                if (inf.needsInput())
                {
                    try
                    {
        			    fill();
        			}
        			catch (EOFException ex)
        			{
        			    // fill throws EOFException once the underlying stream is exhausted, and
        			    // that is reported as end of stream.
        			    return -1;
        			}
                }
            }
            return n;
        }
        catch (DataFormatException e)
        {
            String s = e.getMessage();
            throw new ZipException(s != null ? s : "Invalid ZLIB data format");
        }
        catch (NullPointerException ex)
        {
            // start reporting
            if (logging.getInstance().perrReady())
            {
                logging.getInstance().perr (logTag , "read" , ("ERROR:(" + ex + ")"));
            }
            if (logging.getInstance().perrReady())
            {
                logging.getInstance().perrStackTrace(logTag , "read", ex);
            }

            return -1;
        }
    }
}
