/*
 * Holds header text, footer text, a row prefix and a growing text buffer. The constructor sets all
 * four to empty values, so the getters return non-null until a setter stores null.
 */
package unnamed;

public class ImportHourlyBuffer
{
	/*----------------------------------------------------------*/
	/*
	 * Query Name
	 */
	private static final String QUERY_NAME = "queryLogsImportHourlyBuffer";

	/* private member declarations */
	private String headerText = "";

	private String footerText = null;

	private String rowPrefix = null;

	private StringBuffer buffer = null;

	
	/**
	 * 
	 * <PRE>
	 * INPUT    : none
	 * PROCEDURE: construct for defaults to empty to avoid NPE
	 * OUTPUT   : none
	 * RETURNS  : N/A
	 * </PRE>
	 */
	public ImportHourlyBuffer()
	{
		resetHeaderText();
		resetFooterText();
		resetRowPrefix();
		resetBuffer();
	}

	
	public void appendBuffer(StringBuffer buffer)
	{
		// Copies the given buffer's current text through toString, so later changes to it are not
		// seen here.
		appendText(buffer.toString());
	}
	
	public void appendText(String text)
	{
		// Recreates the buffer if it is null before appending.
		if ( getBuffer() == null ) resetBuffer();
		getBuffer().append(text);
	}

	public String getHeaderText()
	{
		return this.headerText;
	}

	
	public String getFooterText()
	{
		return this.footerText;
	}

	
	public String getRowPrefix()
	{
		return this.rowPrefix;
	}

	
	public StringBuffer getBuffer()
	{
		return this.buffer;
	}

	
	public long getBufferLength()
	{
		// The length is in characters of the accumulated text.
		return this.buffer.length();
	}

	
	/*
	 * setters
	 */
	public void setHeaderText(String headerHtml)
	{
		this.headerText = headerHtml;
	}

	
	public void setFooterText(String footerHtml)
	{
		this.footerText = footerHtml;
	}

	
	public void setRowPrefix(String rowPrefixValue)
	{
		this.rowPrefix = rowPrefixValue;
	}

	
	private void setBuffer(StringBuffer newBuffer)
	{
		this.buffer = newBuffer;
	}

	
	public void resetHeaderText()
	{
		setHeaderText("");
	}

	
	public void resetFooterText()
	{
		setFooterText("");
	}

	
	public void resetRowPrefix()
	{
		setRowPrefix("");
	}

	
	public void resetBuffer()
	{
		// Replaces the buffer with an empty one and drops all text appended so far.
		setBuffer(new StringBuffer());
	}
}
