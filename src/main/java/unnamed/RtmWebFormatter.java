package unnamed;

import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;
import wc.utils.utilProperties;

/**
 * RtmWebFormatter is a class which defines the format of the log record
 * output for an RTM DISPLAY. The formatter is a custom formatter which has
 * an expected parameter list from the LogRecord event.
 *
 */
public class RtmWebFormatter extends Formatter
{
	/** Report templates. */
	private String header;
	private String label;
	private String labelNoAuth;
	private String dataLinkYes;
	private String dataLinkYesNoAuth;
	private String dataLinkNo;
	private String dataLinkNoNoAuth;
	private String footer;
	
	/** Name of this formatter. */
	private static final String FORMATTER_NAME = "loggingRtmWebFormatter";

	// css style for allowed rows
	private static final String ALLOWED_CSS_CLASS = "lpvAllowed";
	// css style for blocked rows
	private static final String BLOCKED_CSS_CLASS = "lpvBlocked";

	// css style for 1st,3rd,5th, etc. lines
	private static final String DATA_ON_CSS_CLASS = "DataOn";

	// css style for 2nd,4th,6th, etc. lines
	private static final String DATA_OFF_CSS_CLASS = "DataOff";

	/** which row is being formatted. */
	private int rowCounter = 0;

	/**
	 * Constructor
	 */
	public RtmWebFormatter()
	{
		super();
		// get the report templates
		header = utilProperties.getPropValue("rbRealTimeMonitor", "header", "ERROR: header");

		label = utilProperties.getPropValue("rbRealTimeMonitor", "label", "ERROR: label");

		dataLinkYes = utilProperties.getPropValue("rbRealTimeMonitor", "data.withhyperlink.yes",
				"ERROR: data.withhyperlink.yes");

		dataLinkNo = utilProperties.getPropValue("rbRealTimeMonitor", "data.withhyperlink.no",
				"ERROR: data.withhyperlink.no");

		labelNoAuth = utilProperties.getPropValue("rbRealTimeMonitor", "label.noauth",
				"ERROR: label.noauth");

		dataLinkYesNoAuth = utilProperties.getPropValue("rbRealTimeMonitor", "data.withhyperlink.yes.noauth",
				"ERROR: data.withhyperlink.yes.noauth");

		dataLinkNoNoAuth = utilProperties.getPropValue("rbRealTimeMonitor", "data.withhyperlink.no.noauth",
				"ERROR: data.withhyperlink.no.noauth");

		footer = utilProperties.getPropValue("rbRealTimeMonitor", "footer", "ERROR: footer");
	}


	/**
	 * Returns an empty head string; 
	 * 
	 * @param handler Handler that will receive the output records 
	 * @return Empty header
	 */
	@Override
	public String getHead(Handler handler)
	{
		return "";
	}
	
	
	/**
	 * Returns an empty tail string; 
	 * 
	 * @param handler	Handler that will receive the output records
	 */
	@Override
	public String getTail(Handler handler)
	{
		return "";
	}


	/**
	 * Format a given LogRecord into a string. The parameters of the LogRecord
	 * event are copied into a larger Object array, certain fields are
	 * formatted (such as the timestamp, category and URL) and the array is
	 * passed to the data template.
	 * 
	 * For the timestamp, the date needs to be converted from a long
	 * to a string using the system locale.
	 * 
	 * @param record	LogRecord to format.
	 * @return Output of the formatted records
	 */
	@Override
	public String format(LogRecord record)
	{
		// format the input record into an arrayed string object
		StringBuffer sb = new StringBuffer();
		if (record != null) {
			Object[] parms = record.getParameters();

			if (parms != null) {
				// Three extra slots become params 12-14: display URL, row color and row parity
				// class.
				Object[] params = new Object[parms.length + 3];
				for (int p=0; p<parms.length; p++) {
					params[p] = parms[p];
				}
				
				// initialize the additional columns
				params[12] = "";
				params[13] = "";
				params[14] = "";

				// only records not flagged in parameter 11 are formatted
				if (!(Boolean) params[11]) {
					// get references to the raw user name and source strings
					String userName = (String) params[0];
					String appName = (String) params[1];
					if (appName == null)
						appName = "-";
					else
						// convert white space to URL format
						appName = appName.replace(" ", "%20");
	
					Long timeStampMs = (Long) params[2];
					
					// category id
					Integer categoryInt = (Integer) params[3];
					String bytesTransferred = (String) params[8];
					String previousCategory = (String) params[9];
					String urlRef = (String) params[5];

					// get the matchField value
					String matchArea = (String) params[10];

					// the first character of matchArea holds the override code
					String sblgroup = matchArea.substring(0, 1);
					// The first character of the match field is the override code; 1, 2 and 3 mark
					// the row as blocked. An empty match field throws in substring.
					int wbloverride = DateFormatter2.parseInt(0, sblgroup);

					// if the app name parameter is "-", set it to username
					if (appName.equals("-")) {
						params[1] = userName;
					} else {
						params[1] = cfsCfgMaster.resolvePath(appName);
					}
					
					// get the timestamp and localize to the system timezone
					params[2] = DateUtil.formatDefaultLocaleDateTime(timeStampMs);
					
					// look up the category description
					params[3] = listhackInterface.getInstance().getCategoryName(categoryInt.intValue()); // formatted category
					
					// For category -1 the real id is read from the match field starting at the
					// third character; parseInt falls back to -1.
					if (categoryInt == -1) {
						// user-defined category: the category id follows the
						// first two characters of the match field
						String trueCategory = ((String) params[10]).substring(2);
						int trueCategoryInt = DateFormatter2.parseInt(-1, trueCategory); // defined category
						params[3] = cfsCfgMaster.listHolder.removeCustomCategory((Integer) trueCategoryInt); // define category
					}
	
					// if the bytes transferred is empty, set it to zero
					if ((bytesTransferred == null) || (bytesTransferred.equals(""))) {
						bytesTransferred = "0";
					}
					// put the new value back
					params[8] = bytesTransferred;
	
					// if the previous category is null or we get
					// a string returned as 'null' then set it to "-"
					if ((previousCategory == null) || (previousCategory.equals("null"))) {
						previousCategory = "-";
					}
					// A literal "null" string is shown as "-" as well as a real null.
					params[9] = previousCategory;

					// convert the source URL to HTML escaped values
					String[] escapedUrls = resolveUrls(categoryInt.intValue(), (String) params[4], urlRef);
					// Slot 5 holds the link URL, null when no link is shown, which selects the
					// no-link template below.
					params[5] = escapedUrls[1];
					params[12] = escapedUrls[0];


					// color
					if ((wbloverride == 1) || (wbloverride == 2) || (wbloverride == 3)) {
						// the display color for this row (one color for
						// blocked and one for allowed)
						params[13] = BLOCKED_CSS_CLASS;
					} else {
						// the display color for this row (one color for
						// blocked and one for allowed)
						params[13] = ALLOWED_CSS_CLASS;
					}


						
					// -----------------------------------------------------
					// advance to next row (determines color row, alternating)
					// A-ON for odd rows, A-OFF for even rows
                    if (rowCounter++ % 2 == 0)
                    	params[14] = DATA_ON_CSS_CLASS;
                    else
                    	params[14] = DATA_OFF_CSS_CLASS;
					// -----------------------------------------------------

					// format the record into our HTML output, generate an href link if it's an escaped URL
					String usedDataTable;
					if (escapedUrls[1] == null) {
						usedDataTable = (ProxyClientConnection.loginNameEnabled? dataLinkNo : this.dataLinkNoNoAuth );
					} else {
						usedDataTable = (ProxyClientConnection.loginNameEnabled? dataLinkYes : this.dataLinkYesNoAuth );
					}
					String appInfo = (String)params[1];
					// Sources "bypassed" and "direct" have the raw user name appended, e.g.
					// "direct(jdoe)", before escaping.
					if("bypassed".equalsIgnoreCase(appInfo) || "direct".equalsIgnoreCase(appInfo)) {
						params[1] = params[1] + "(" + params[0].toString() + ")";
					}

					// user name and source are shown as plain text
					params[0] = (userName == null) ? null : XmlUtil.escape(userName);
					// A null source is passed on as null, like the user name.
					params[1] = (params[1] == null) ? null : XmlUtil.escape((String) params[1]);
					
					sb.append(utilProperties.format(usedDataTable, params));
				}
			}
		}
		return sb.toString();
	}
	
	
	/**
	 * Resolve the URL of a record to two strings:
	 * 1) Escaped URL for display
	 * 2) URL for the hyperlink (null when no link is shown)
	 * 
	 * @param category	Category ID
	 * @param method	Method from the URL spec
	 * @param url		Displayed URL
	 * @return 			0=display string  1=link url
	 */
	public String[] resolveUrls(int category, String method, String url)
	{
		// 0=display string  1=link url
		String[] urls = new String[2];
		
		// In evaluation mode, URLs of writable categories are replaced by a statement and get no
		// link.
		if ((cfsCfgMaster.isEvaluation()) && (!listhackInterface.getInstance().isCategoryReadOnly( category))) {
			// fill a parameter object with the category key
			Object[] parms = new Object[1];
			parms[0] = listhackInterface.getInstance().getCategoryKey( category);
			
			if (ReportStrings.evaluationUrlStatement == null)
				// no evaluation statement available
				urls[0] = "Sorry, unable to display this URL during evaluations";
			else
				// format the evaluation statement with the category key
				urls[0] = XmlUtil.escape(utilProperties.format(ReportStrings.evaluationUrlStatement, parms));
			
			
			// no link is shown
			urls[1] = null;	// link url field is not used
		} else {
			urls[0] = XmlUtil.escape(url);
			// The link is the escaped URL, not the raw one.
			urls[1] = urls[0];
			
			// CONNECT requests: link with https:// and display with ssl://
			if (method.equalsIgnoreCase("CONNECT")) {
				if (!urls[0].startsWith("https://")) {
					urls[1] = "https://" + urls[0];
					urls[0] = "ssl://" + urls[0];
				} else {
					urls[1] = urls[0];
					urls[0] = "ssl://" + urls[0].substring(8);
				}
			}
		}
		
		return urls;
	}


	/**
	 * Get the header.
	 * 
	 * @return Header of the message.
	 */
	public String getHeader()
	{
		return header;
	}
	
	
	/**
	 * Get the label.
	 * 
	 * @return Label of the message.
	 */
	public String getLabel()
	{
		return ProxyClientConnection.loginNameEnabled? label : labelNoAuth;
	}
	
	
	/**
	 * Get the footer.
	 * 
	 * @return Footer of the message.
	 */
	public String getFooter()
	{
		return footer;
	}


	/**
	 * Reset the data row counter so that the next output starts with the
	 * first row style.
	 */
	public void resetRowCounter()
	{
		// Call before each new output so its first row gets DataOn.
		rowCounter = 0;
	}

}
