/*
 * Collects text in memory and writes it as one file at a chosen path inside a warFileHandler
 * archive. Callers set the path and append text, then call writeToFile. That method creates the
 * parent directory, writes the whole buffer and starts a new empty buffer. It returns the number
 * of characters written, or -1 when the write failed.
 */
package unnamed;

import java.io.OutputStream;
import java.io.PrintWriter;

import wc.utils.logging.logging;
import wc.utils.war.warFileHandler;

public class LogImportDiskBuffer
{
    private static final String queryName = "queryLogsImportDiskBuffer";

    /**
     * Must contain '/', because the parent directory is taken from the part before the last slash.
     */
    private String path = "";  //data file name
    private String name = null;
    private String header = null;
    private StringBuffer buffer = null;

    //****************************************************
    public LogImportDiskBuffer()
    {
	resetPath();
	resetName();
	resetHeader();
	
	resetBuffer();
    }

    //****************************************************
    public void appendBuffer(StringBuffer data)
    {
	appendText(data.toString());
    }

    //****************************************************
    public void appendText(String text)
    {
	// Recreates the buffer if it is null, so appending works even before any reset.
	if (getBuffer() == null)
	{
	    resetBuffer();
	}

	getBuffer().append(text);
    }

    //****************************************************
    public long writeToFile(warFileHandler outWar)
    {
	String mname = "write";

	long writeCount = -1;

	try
	{
	    if (writeDataToWar(outWar))
	    {
		// Counts characters in the buffer, not bytes written to the archive.
		writeCount = getLength();
	    }
	    else
	    {
		if (logging.getInstance().perrReady())
		{
		    logging.getInstance().perr(queryName, mname, "ERROR:unable to append the low-level data to the file(" + outWar.getFilename() + "->" + getPath() + ")");
		}
	    }

	    // Runs after both success and failure, so text from a failed write is discarded rather
	    // than kept.
	    resetBuffer();
	}
	catch (Exception e)
	{
	    if (logging.getInstance().perrReady())
	    {
		logging.getInstance().perrStackTrace(queryName, mname, e);
	    }
	}

	return writeCount;
    }

    //****************************************************
    private boolean writeDataToWar(warFileHandler outWar)
    {
	boolean isSucessRC = false;

	try
	{
	    // For "logs/day1/data.txt" this adds "logs/day1". A path with no slash gives lastIndexOf
	    // -1, so substring throws and the catch below returns false.
	    outWar.addDirectory(getPath().substring(0, getPath().lastIndexOf('/')));

	    OutputStream os = outWar.openOutputStream(getPath());
	    // Autoflush does not apply to print, so close is what flushes; it also closes the stream
	    // from openOutputStream.
	    PrintWriter pw = new PrintWriter(os, true);
	    pw.print(getBuffer().toString());
	    pw.close();

	    isSucessRC = true;
	}
	catch (Exception e)
	{
	    if (logging.getInstance().perrReady())
	    {
		logging.getInstance().perrStackTrace(queryName, "writeDataToWar", e);
	    }
	}

	return isSucessRC;
    }

    //****************************************************
    public String getPath()
    {
	return path;
    }

    //****************************************************
    public String getName()
    {
	return name;
    }
    
    //****************************************************
    public String getHeader()
    {
	return header;
    }
    
    //****************************************************
    public StringBuffer getBuffer()
    {
	return buffer;
    }
    
    //****************************************************
    public long getLength()
    {
	// Length in characters of the current buffer.
	return buffer.length();
    }
    
    //****************************************************
    public void setPath(String pathParam)
    {
	path = pathParam;
    }
    
    //****************************************************
    public void setName(String nameParam)
    {
	name = nameParam;
    }

    //****************************************************
    public void setHeader(String headerParam)
    {
	header = headerParam;
    }

    //****************************************************
    private void setBuffer(StringBuffer bufferParam)
    {
	buffer = bufferParam;
    }

    //****************************************************
    public void resetPath()
    {
	setPath("");
    }
    
    //****************************************************
    public void resetName()
    {
	setName("");
    }

    //****************************************************
    public void resetHeader()
    {
	setHeader("");
    }
    
    //****************************************************
    public void resetBuffer()
    {
	setBuffer(new StringBuffer());
    }
}
