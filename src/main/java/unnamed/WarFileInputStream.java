/*
 * Streams one archive entry out of a random-access file by following its chain of segments. Each
 * segment begins with a block length that sets remaining. Once remaining reaches zero, populate
 * skips the 8 bytes after the data and reads the next segment's offset; if that offset is
 * positive, it seeks there and loads the new length. read serves bytes from the current segment
 * only and marks the stream closed when no further segment exists.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import wc.utils.logging.logging;

public final class WarFileInputStream extends InputStream
{
    private static final String logTag = "warFileInputStream";

    public final RandomAccessFile file;
    private boolean open;
    public int remaining;

    public WarFileInputStream(RandomAccessFile file, long startOfs) throws IOException
    {
        this.file = file;
        open = true;
        this.file.seek(startOfs);
        remaining = WarFileIo.readBlockLength(this.file);
    }

    public void close() throws IOException
    {
        open = false;
    }

    public int read(byte b[], int off, int len) throws IOException
    {
        int rc;
        if (!open)
        {
            rc = -1;
    	}
        else
        {
            if (remaining == 0)
            {
                populate();
    	    }
	    // Still zero after populate means the chain has ended or could not be read, so -1 is
	    // returned and every later call returns -1 at once.
	    if (remaining == 0)
	    {
		rc = -1;
		open = false;
        }
        else
        {
		    // A read never spans segments: with 100 bytes left and len 4096, only 100 bytes are
		    // returned.
		    if (len > remaining)
		    {
			WarFileIo.readBytes(file, b, off, remaining);
			rc = remaining;
			remaining = 0;
		    }
		    else
		    {
			WarFileIo.readBytes(file, b, off, len);
			rc = len;
			remaining -= len;
        }
    	    }
        }

        return rc;
    }

    public int read() throws IOException
    {
        byte rc[] = new byte[1];
        int count = read(rc, 0, 1);
        return count == -1 ? -1 : (rc[0] & 0xFF);
    }

    public void populate() throws IOException
    {
        try
	{
	    if (remaining == 0)
	    {
		file.seek(file.getFilePointer() + 8);
		long ofs = WarFileIo.readNextOffset(file);
        if (ofs > 0)
        {
		file.seek(ofs);
		remaining = WarFileIo.readBlockLength(file);
        }
	    }
	}
	catch (IndexOutOfBoundsException ex)
	{
        if (logging.getInstance().perrReady())
        {
	    logging.getInstance().perr(logTag, "populate", "Attempted to read beyond end of WAR file, the file is corrupt!");
        }
	    remaining = 0;
	}
    }
}
