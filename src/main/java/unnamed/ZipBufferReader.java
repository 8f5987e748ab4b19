/*
 * Reads the first entry of a zip file in 4 KB chunks and returns the text of the last five, kept
 * in a five-slot ring indexed by the running chunk count. readContents opens the entry into the
 * zipStream field, which getNextBuffer and close share. getNextBuffer fills the shared buffer and
 * advances readCount and totalBytes. Reading stops early if the job queue's current job is
 * canceled. uncompressedSize opens its own stream and reads only the first entry's header.
 */
package unnamed;

import java.io.FileInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;

public class ZipBufferReader extends CompressedFileHelper
{
	private static final String logTag                     = "utilZipHelper";
	private static final int    BUFFER_SIZE  = 4 * 1024;
	private static final int    BUFFER_COUNT = 5;

	private int             bufferSize = BUFFER_SIZE;
	private ZipInputStream  zipStream  = null;
	private byte[]          buffer     = new byte[0];
	private long            readCount  = -1;
	private long			totalBytes = -1;

	public ZipBufferReader()
	{
		// allocate a buffer
		buffer     = new byte[bufferSize];
		readCount  = 0;
		totalBytes = 0;
	}

	//
	// read the last buffers of the first entry of a zip file
	//
	@Override
	public StringBuffer readContents(String filePath)
	{
		StringBuffer  data = null;

		try
		{
			Job currentJob = jobQueue.getInstance().getCurrentRunningData();
			FileInputStream fileStream = new FileInputStream(filePath);
			zipStream = new ZipInputStream(fileStream);

			// get this entry
			zipStream.getNextEntry();

			//
			// loop reading buffers to the end
			//
			byte     [][]bufs     = new byte[BUFFER_COUNT][0];
			// Each pass copies the whole zero-filled buffer into slot readCount % 5. Since
			// readCount is already 1 after the first read, chunks 1 to 7 land in slots 1, 2, 3, 4,
			// 0, 1, 2.
			for  ( ; getNextBuffer() && (currentJob == null || (currentJob != null && !currentJob.isCanceled())) ; )
			{
				//
				// allocate the buffer and fill it
				//
				int i = (int)getReadCount() % BUFFER_COUNT;
				bufs[i] = new byte[bufferSize];
				for (int j = 0 ; j < bufs[i].length ; j++)
				{
					bufs[i][j] = buffer[j];
				}
			}

			//
			// close the file
			//
			zipStream.close();

			//
			// output the last buffers that were read
			//
			long begin = getReadCount() - BUFFER_COUNT + 1;
			// Example: after 7 chunks begin is 3 and end is 8, so slots 3, 4, 0, 1, 2 give chunks
			// 3 to 7 in order. After 3 chunks begin is 0, and slots never filled are zero-length
			// and add nothing.
			if (getReadCount() < BUFFER_COUNT)
			{
				begin = 0;
			}
			long end   = getReadCount() + 1;
			data = new StringBuffer();
			for (long i = begin ; i < end ; i++)
			{
				// Bytes become text in the platform default charset. Each chunk is cut at its
				// first zero character, which drops the unused tail of a short read but also
				// anything after a real zero byte.
				String line = new String(bufs[(int)i % BUFFER_COUNT]);
				for (int j = 0 ; j < line.length() ; j++)
				{
					if (line.charAt(j) != (char)0)
					{
						data.append(line.charAt(j));
					}
					else
					{
						break;
					}
				}
			}
		}
		catch (Exception e)
		{
			// start reporting
			if (logging.getInstance().perrReady())
			{
				logging.getInstance().perr (logTag , "findLastBuffer" , ("ERROR(" + e.toString() + ")"));
			}
			if (logging.getInstance().perrReady())
			{
				logging.getInstance().perrStackTrace(logTag , "findLastBuffer" , e);
			}
		}

		return data;
	}

	//
	// get the next buffer
	//
	private boolean getNextBuffer()
	{
		boolean rc = false;
		int temp = 0;

		try
		{
			// A fresh zero-filled buffer on each call keeps bytes from an earlier, longer read out
			// of the slot copied by readContents.
			buffer = new byte[bufferSize];
			for (int i = 0 ; i < bufferSize ; i++)
			{
				buffer[i] = (byte)0;
			}

			temp = zipStream.read(buffer, 0, bufferSize);
			// End of entry (read gives -1) and any exception both return false, which ends the
			// caller's loop.
			if (temp > 0)
			{
				rc = true;
				readCount += 1;
				totalBytes += temp;
			}
		}
		catch (Exception e)
		{
			if (logging.getInstance().perrReady())
			{
				logging.getInstance().perr(logTag, "getNextBuffer","ERROR(" + e.toString() + ")");
			}
			if (logging.getInstance().perrReady())
			{
				logging.getInstance().perrStackTrace(logTag, "getNextBuffer", e);
			}
			if (logging.getInstance().perrReady())
			{
				logging.getInstance().perrStackTrace(logTag,"getNextBuffer", e);
			}
		}

		return rc;
	}

	//
	// get the next buffer without clearing it first
	//
	private long getNextBufferQuick()
	{
		long howMuch = -1;
		int  temp    =  0;

		try
		{
			// The buffer is reused without zeroing, so bytes past the returned count are left over
			// from earlier reads; the count or -1 is returned.
			temp = zipStream.read(buffer, 0, bufferSize);
			if (temp > 0)
			{
				howMuch = temp;
				readCount += 1;
				totalBytes += temp;
			}
		}
		catch (Exception e)
		{
			if (logging.getInstance().perrReady())
			{
				logging.getInstance().perr(logTag, "getNextBufferQuick","ERROR(" + e.toString() + ")");
			}
			if (logging.getInstance().perrReady())
			{
				logging.getInstance().perrStackTrace(logTag, "getNextBufferQuick", e);
			}
		}

		return howMuch;
	}

	@Override
	public long uncompressedSize(String filePath)
	{
		String methodName = "findUncompressedSize";

		long uSize = 0;
		
		try
		{
			// open the file
			FileInputStream fileStream = new FileInputStream(filePath);

			//
			// allocate the stream
			//
			ZipInputStream zipStream = new ZipInputStream(fileStream);

			// get the zip entry, set the uncompressed size
			ZipEntry zipEntry = zipStream.getNextEntry();
			if (zipEntry != null)
			{
				// getSize is -1 when the entry's local header does not state the size; 0 is
				// returned when there is no entry or opening fails.
				uSize = zipEntry.getSize();
			}
			//
			// close the file
			//
			zipStream.close();
		}
		catch (Exception e)
		{
			if (logging.getInstance().perrReady())
			{
				logging.getInstance().perrStackTrace(logTag, methodName, e);
			}
		}

		return uSize;
	}

	@Override
	public void close()
	{
		try
		{
			// zipStream is set only by readContents; before that, this throws and the exception is
			// logged.
			zipStream.close();
		}
		catch (Exception e)
		{
			if (logging.getInstance().perrReady())
			{
				logging.getInstance().perr (logTag, "close", "ERROR(" + e.toString() + ")");
			}
		}

		return;
	}
	
	public long getReadCount()
	{
		return readCount;
	}
	
	@Override
	public long getBytesRead()
	{
		return totalBytes;
	}
	
	public static boolean isZipFile2(String filePath)
	{
		boolean itIs = false;
		
		// for now just check the .zip extension
		if (filePath.endsWith(".zip"))
		{
			itIs = true;
		}
		
		return itIs;
	}
}
