/*
 * Wraps a deflating output stream so that, when it writes into a WarFileOutputStream, each
 * uncompressed byte count passed to write is added to that stream's pending total before
 * compression. The constructors only forward to the superclass.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public final class WarDeflaterStream extends DeflaterOutputStream
{
    private static final String logTag = "warDeflaterOutputStream";

    public WarDeflaterStream (OutputStream out, Deflater dfl, int size)
    {
    	super(out, dfl, size);
    }

    public WarDeflaterStream (OutputStream out, Deflater dfl)
    {
    	super (out, dfl);
    }

    public WarDeflaterStream (OutputStream out)
    {
    	super(out);
    }

    public void write(byte[] b, int off, int len) throws IOException
    {
	if (out instanceof WarFileOutputStream)
	{
	    ((WarFileOutputStream)out).addPending(len);
	}
	super.write(b, off, len);
    }
}
