package unnamed;

import java.util.Locale;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.utilProperties;

/**
 * RtmProtocolFormatter is a class which defines the format of the log record
 * output for an RTM DISPLAY. The formatter is a custom formatter which has
 * an expected parameter list from the LogRecord event.
 *
 */
public class RtmProtocolFormatter extends Formatter
{
	/** Report templates. */
	private String header;
	private String label;
	private String data;
	private String footer;

	/** Name of this formatter. */
	private static final String FORMATTER_NAME = "loggingRtmProtocolFormatter";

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
	public RtmProtocolFormatter()
	{
		super();
		// get the report templates
		header = utilProperties.getPropValue("rbRealTimeFirewallMonitor", "header", "ERROR: header");

		label = utilProperties.getPropValue("rbRealTimeFirewallMonitor", "label", "ERROR: label");

		data = utilProperties.getPropValue("rbRealTimeFirewallMonitor", "data", "ERROR: data");

		footer = utilProperties.getPropValue("rbRealTimeFirewallMonitor", "footer", "ERROR: footer");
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
	 * formatted (such as the timestamp and source) and the array is passed
	 * to the data template.
	 * 
	 * For the timestamp, the date string is parsed and converted to a
	 * string using the system locale.
	 * 
	 * @param record	LogRecord to format.
	 * @return Output of the formatted records
	 */
	@Override
	public String format(LogRecord record)
	{
		// format the input record into an arrayed string object
		StringBuffer sb = new StringBuffer();
		try {
			if (record != null) {
				// reference all of the passed parameters
				Object[] params = record.getParameters();
				if (params != null) {
					// determine which field we have to format
					Object[] log_attributes = new Object[0];
	
					// only records with 12 parameters are formatted; they
					// get two additional fields for the row css classes
					if (params.length == 12)
						log_attributes = new Object[params.length+2];
	
					// Slots 12 and 13 receive the row css classes; the data template must
					// reference them by these indexes.
					if (log_attributes.length == 14) {
						// copy the parameters into the larger array
						for (int x=0; x<params.length; x++) {
							log_attributes[x] = params[x];
						}
	
						// get references to the raw user name and source strings
						String userName = (String) log_attributes[1];
						String appName = (String) log_attributes[7];
						if (appName == null)
							appName = "-";
						else
							// convert white space to URL format
							appName = appName.replace(" ", "%20");
						
						// raw time string
						String timeStamp = (String) log_attributes[0];
						
						// byte count
						String bytes = (String) log_attributes[5];

				        // exception rule type and data
				        String exceptionType = (String) log_attributes[9];
				        String exceptionData = (String) log_attributes[10];
						
						// show the user name when no source is set,
						// otherwise the resolved source
						if (appName.equals("-")) {
							// The source is swapped into slot 7 before escaping, so the escape
							// below covers whichever value ends up displayed.
							log_attributes[7] = userName;
						} else {
							log_attributes[7] = cfsCfgMaster.resolvePath(appName);
						}

						// user name and source are shown as plain text
						log_attributes[1] = (userName == null) ? null : XmlUtil.escape(userName);
						if (log_attributes[7] != null)
							log_attributes[7] = XmlUtil.escape((String) log_attributes[7]);
	
						// localize the time string
						try {
							// A new formatter per record; the pattern includes the leading "[" of
							// the raw time string, e.g. "[05/Mar/2020:14:07:09".
							ThreadSafeDateFormat dateFormatter = new ThreadSafeDateFormat("[dd/MMM/yyyy:HH:mm:ss", Locale.ENGLISH);
							// On parse failure slot 0 keeps the raw string, since the assignment
							// never happens.
							log_attributes[0] = DateUtil.formatDefaultLocaleDateTime(dateFormatter.parse(timeStamp).getTime());
						}
						catch (Exception x) {
							// keep the raw time string if it cannot be parsed
						}

						// if bytes is empty, set it to zero
						if ((bytes == null) || (bytes.equals(""))) {
							// Shows "0" instead of an empty byte column.
							bytes = "0";
						}
						// put the new value back
						log_attributes[5] = bytes;
	
						// put the exception data back
						log_attributes[10] = exceptionData;

						// remaining text fields are shown as plain text
						for (int x=0; x<params.length; x++) {
							if (x != 1 && x != 7 && log_attributes[x] instanceof String)
								log_attributes[x] = XmlUtil.escape((String) log_attributes[x]);
						}
						
						// -----------------------------------------------------
						// the display color for this row (one color for
                        // blocked and one for allowed)
						if (exceptionType.equals("BLOCKED"))
							log_attributes[12] = BLOCKED_CSS_CLASS;
						else
							log_attributes[12] = ALLOWED_CSS_CLASS;
						// -----------------------------------------------------

	
						// -----------------------------------------------------
						// advance to next row (determines color row, alternating)
						// A-ON for odd rows, A-OFF for even rows
                        if (rowCounter++ % 2 == 0)
                            log_attributes[13] = DATA_ON_CSS_CLASS;
                        else
                            log_attributes[13] = DATA_OFF_CSS_CLASS;
						// -----------------------------------------------------
	
						// format the record into our HTML output
						sb.append(utilProperties.format(data, log_attributes));
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as a non-String parameter or a null exception type, drops the
			// whole row: the buffer is still empty when the exception is caught.
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(FORMATTER_NAME, "format", "CRH:RTMERROR:to the rtm(" + e.toString() + ")");
		}

		return sb.toString();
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
		return label;
	}


	/**
	 * Get the data.
	 * 
	 * @return Data of the message.
	 */
	public String getData()
	{
		return data;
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
		// Row parity persists across format calls; call this before a new output so the first row
		// again gets DataOn.
		rowCounter = 0;
	}

}
