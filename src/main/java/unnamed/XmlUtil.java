package unnamed;

/**
 * Contains the base methods needed by other xml helper classes.
 *
 */
public class XmlUtil
{
	/**
	 * The escaping methods below never read this name.
	 */
	private final static String loggerName = "xmlTagsMaster";
    /**
     * Property group of the xml settings
     */
    public final static String propertyGroup = "xml";

    /**
     * Commas are escaped as well, presumably so values cannot split a comma-separated property
     * format. A null value throws NullPointerException.
     */
    public static String escape(String value)
    {
        StringBuffer escapedValue = new StringBuffer();
        final int lastChar = 32;

        char workChar;
        // Each character is mapped on its own, so the order of the checks does not matter. "Tom &
        // Jerry, Inc" becomes "Tom &amp; Jerry&#44; Inc". An empty string gives an empty string.
        for (int i=0; i<value.length(); i++)
        {
            workChar = value.charAt(i);

            if (workChar =='&')
            {
                escapedValue.append("&amp;");
            }
            else if (workChar == '<')
            {
                escapedValue.append("&lt;");
            }
            else if (workChar == '>')
            {
                escapedValue.append("&gt;");
            }
            else if (workChar == '\"')
            {
                escapedValue.append("&quot;");
            }
            else if (workChar =='\'')
            {
                escapedValue.append("&apos;");
            }
            else if (workChar ==',')
            {
                escapedValue.append("&#44;");
            }
            else
            {
                escapedValue.append(workChar);
            }
        }
        return escapedValue.toString();
    }

    /**
     * "&amp;" is replaced last so that text such as "&amp;lt;" comes back as "&lt;" and not "<".
     * "&#44;" is not turned back into a comma, so escape and unescape are not exact inverses.
     */
    public static String unescape(String value)
    {
        // A null value throws NullPointerException at the first replace.
        String out = value;
        out = out.replace("&lt;","<"); // less than
        out = out.replace("&gt;", ">"); //greater than
        out = out.replace("&quot;","\""); //double quote
        out = out.replace("&apos;","\'"); //single quote
        out = out.replace("&amp;","&"); //ampersand

        return out;
    }

     public static String getXmlHeader()
    {
        StringBuffer buf = new StringBuffer();
        // This declares ISO-8859-1, so the text must be written with that charset for the
        // declaration to be accurate.
        buf.append("<?xml version=\"1.0\" encoding=\"").append("ISO-8859-1").append("\"?>");
        buf.append("\n");
        // The header leaves TOP open and getXmlFooter closes it, so every header needs one footer
        // after the body.
        buf.append("<TOP>");
        return buf.toString();
    }

    public static String getXmlFooter()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("</TOP>");
        return buf.toString();
    }
}
