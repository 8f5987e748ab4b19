package unnamed;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import wc.utils.logging.logging;

/**
 * <PRE>
 * INPUT    : none
 * PROCEDURE: SAX event handler for deleting data ranges
 * OUTPUT   : none
 * RETURNS  : N/A
 * </PRE>
 */
public class ImportDataDeleteHandler extends DefaultHandler
{
	private static final String LOG_TAG = "importDataDeleteHandler";
	/**
	 * 256*196 = 50176 characters are collected before each write to the temp file.
	 */
	private final static int BUFFER_SIZE = 256*196;
	/**
	 * Timeframe sets whose s attribute equals this value are left out of the temp copy. Every
	 * other element is copied.
	 */
	private String targetSet = null;
	private String fileName = null;
	private String tempPath = null;
	private boolean inDeleteRange = false;
	/**
	 * Set whenever a timeframe with a different s value is met. initOutput clears it for each
	 * file.
	 */
	private boolean deleted = false;
	private StringBuffer pendingBuffer = null;
	private StringBuffer elementBuffer = null;

	public ImportDataDeleteHandler()
	{
		XmlTagsDb.initialize();
	}
	
	/**
	 * <PRE>
	 * INPUT    : none
	 * PROCEDURE: nothing is needed at the start of the document
	 * OUTPUT   : none
	 * RETURNS  : N/A
	 * </PRE>
	 */
	@Override
	public void startDocument()
	{
		final String LOG_METHOD_NAME = "startDocument";
	}

	/**
	 * <PRE>
	 * INPUT    : none
	 * PROCEDURE: log the end of reading
	 * OUTPUT   : none
	 * RETURNS  : N/A
	 * </PRE>
	 */
	@Override
	public void endDocument()
	{
		final String LOG_METHOD_NAME = "endDocument";

		if ( logging.getInstance().pdebugReady())
			logging.getInstance().pdebug(LOG_TAG,
				LOG_METHOD_NAME,
				"Completed reading xml file(" + this.fileName + ")");
	}

	/*----------------------------------------------------------*/
	/**
	 * 
	 * <PRE>
	 * INPUT    : uri - an object of type String
	 * localName - an object of type String
	 * qName - an object of type String
	 * attributes - an object of type org.xml.sax.Attributes
	 * PROCEDURE: buffer the opening tag and attributes of elements that are kept
	 * OUTPUT   : temporary xml file
	 * RETURNS  : N/A
	 * </PRE>
	 * 
	 * @param uri String
	 * @param localName String
	 * @param qName String
	 * @param attributes Attributes
	 * @throws SAXException
	 */
	@Override
	public void startElement(String uri,
	                         String localName,
	                         String qName,
	                         Attributes attributes) throws SAXException
	{
		final String LOG_METHOD_NAME = "startElement";

		XmlTagsDb.initialize();
		// Timeframe tags switch copying: the one whose s equals targetSet is skipped along with
		// everything inside it. Every timeframe tag must carry an s attribute.
		if ( qName.equals(XmlTagsDb.getTimeframeTag()) )
		{
			// the requested set is skipped, every other set is kept
			if ( attributes.getValue("s").equals(this.targetSet))
			{
				this.inDeleteRange = false;
			}
			else
			{
				this.inDeleteRange = true;
				this.deleted = true;
			}
		}

		// copy the opening tag with its attributes
		if (this.inDeleteRange)
		{
			elementBuffer = new StringBuffer();
			elementBuffer.append("<");
			elementBuffer.append(qName);
			for ( int i = 0; i < attributes.getLength(); i++ )
			{
				elementBuffer.append(" ");
				elementBuffer.append(attributes.getQName(i));
				elementBuffer.append("=\"");
				elementBuffer.append(escapeAttribute(attributes.getValue(i)));
				elementBuffer.append("\"");
			}
			
			// category tags are written self-closing
			if ( qName.equals(XmlTagsDb.getHighCategoryTag()) ||
				 qName.equals(XmlTagsDb.getLowCategoryTag()) )
			{
				// endElement writes no closing tag for category tags, so they must close
				// themselves here.
				elementBuffer.append("/");
			}
			elementBuffer.append(">\n");

			bufferElement();
		}
	}

	/**
	 * 
	 * <PRE>
	 * INPUT    : uri - an object of type String
	 * localname - an object of type String
	 * qName - qName an object of type String
	 * PROCEDURE: write out closing tag as necessary
	 * OUTPUT   : none
	 * RETURNS  : N/A
	 * </PRE>
	 * 
	 * @param uri String
	 * @param localName String
	 * @param qName String
	 */
	@Override
	public void endElement(String uri,
	                       String localName,
	                       String qName)
	{
		final String LOG_METHOD_NAME = "endElement";

		// the skipped set has closed, resume copying
		if (!this.inDeleteRange && qName.equals(XmlTagsDb.getTimeframeTag()))
		{
			// The skipped set's own closing tag is not written, and copying resumes with the next
			// element.
			this.inDeleteRange = true;
			return;
		}

		if (this.inDeleteRange && 
				!qName.equals(XmlTagsDb.getHighCategoryTag()) && 
				!qName.equals(XmlTagsDb.getLowCategoryTag()))
		{
			elementBuffer = new StringBuffer();
			elementBuffer.append("</");
			elementBuffer.append(qName);
			elementBuffer.append(">\n");
			bufferElement();
		}	
	}

	private static String escapeAttribute(String value)
	{
		// Values are written inside double quotes, so &, < and " are escaped. For example, a&"b
		// becomes a&amp;&quot;b.
		StringBuffer escaped = new StringBuffer(value.length());
		for ( int i = 0; i < value.length(); i++ )
		{
			char c = value.charAt(i);
			if ( c == '&' ) escaped.append("&amp;");
			else if ( c == '<' ) escaped.append("&lt;");
			else if ( c == '"' ) escaped.append("&quot;");
			else escaped.append(c);
		}
		return escaped.toString();
	}

	public void bufferElement()
	{
		final String LOG_METHOD_NAME = "appendToTemp";
		
		// buffer, write if we won't be able to fit, and now append
		if (this.pendingBuffer.length()+this.elementBuffer.length() >= BUFFER_SIZE)
		{
			FileUtils.writeFile(this.tempPath,this.pendingBuffer); 
			
			this.pendingBuffer = new StringBuffer(BUFFER_SIZE);
		}
		
		this.pendingBuffer.append(this.elementBuffer);
	}

	public void flushBuffer()
	{
		final String LOG_METHOD_NAME = "flushOutputBuffer";

		FileUtils.writeFile(this.tempPath,this.pendingBuffer);
		this.pendingBuffer = null;
	}
	
	public void initOutput()
	{
		final String LOG_METHOD_NAME = "init";
		
		// header without its closing web tag
		String strippedHeader = XmlTagsDb.getWebHeader();
		// Removes the tag name's length plus 3 characters, the size of "</name>"; a 4-character
		// tag removes 7. The header must end exactly with that closing tag.
		strippedHeader = strippedHeader.substring(0,strippedHeader.length()-(3+XmlTagsDb.getWebTag().length()));
		
		FileUtils.writeText(this.tempPath, strippedHeader);
		// Copying is on at the start, so everything before the first timeframe is kept.
		this.inDeleteRange = true;
		this.deleted = false;
		this.pendingBuffer = new StringBuffer(BUFFER_SIZE);
	}	
	
	public boolean wasDeleted()
	{
		return this.deleted;
	}
	
	public String getFileName()
	{
		return this.fileName;
	}
	
	public void startFile(String value)
	{
		
		this.fileName = value;
		this.tempPath = FileUtils.getTildePath(this.fileName);
		File tmpFileRef = new File(this.tempPath);
		// A temp file left from an earlier run is removed, so the header starts a fresh file.
		if(tmpFileRef.exists()){tmpFileRef.delete();}
		
		initOutput();
	}
	
	
	public String getTargetSet()
	{
		return this.targetSet;
	}

	
	/*
	 * setters
	 */
	public void setTargetSet(String newTargetSet)
	{
		this.targetSet = newTargetSet;
	}
}
