/*
 * Takes the completed array command for one log, named by the uid given to the constructor, and
 * passes the returned logfiles XML text to that log's xmlLogfiles configuration for parsing. An
 * error message, a command that is not an ArrayCommand, an empty result map or no configuration
 * for the uid each ends the call with an error log and nothing parsed.
 */
package unnamed;

import java.util.Map;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.xml.xmlLogfiles;

public class LogfilesParseCallback implements CommResponseSink
    {
	private static final String callbackName = "xmlParseLogfilesCallback";
	/**
	 * Uid of the log whose configuration gets the data.
	 */
	private String logUid;

	
	public LogfilesParseCallback(String uid)
		{
		this.logUid = uid;
		}
	
	
	/**
	 * Calls on one instance run one at a time.
	 */
	@Override
	public synchronized void addEntry(String transactionId, CommMessage origCommand,
		HttpRequestHeader reqHeader, HttpResponseHeader respHeader, String errMsg)
		{
		// Log lines use this name, not addEntry.
		String methodName = "communicationComplete";
		if (errMsg != null)
			{
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(callbackName, methodName,
					"ERROR: Could not load logfiles.xml data for ("+ logUid + ")." + errMsg);
			}
		else if (!(origCommand instanceof ArrayCommand))
			{
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(callbackName, methodName,
					"ERROR: Invalid callback. " + origCommand);
			}
		else
			{
			ArrayCommand arrayCommand = (ArrayCommand) origCommand;
			// Results are looked up by this completion's transaction id.
			Map mailboxes = arrayCommand.getResultValues(transactionId);
			
			if(mailboxes.isEmpty())
				{
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(callbackName, methodName,
						"ERROR: Invalid response from primary.");
				}
			else
				{
				// Only the entry under key "0" is parsed.
				String logfilesXml = (String) mailboxes.get("0");
				
				xmlLogfiles xmlLogfile = cfsCfgMaster.xmgr.getXmlLogfiles(logUid);
				if (xmlLogfile == null)
					{
					if (logging.getInstance().perrReady())
						logging.getInstance().perr(callbackName, methodName,
								"ERROR: No logfile configuration with uid (" + logUid + ")");
					}
				else
					{
					 
					if (logging.getInstance().pminReady())
					 	logging.getInstance().pmin(callbackName, methodName,
					 			"OK: Logfile UID (" + logUid + ") parsing data...");
					xmlLogfile.parseXmlLogfilesFile(logfilesXml);
					if (logging.getInstance().pminReady())
					 	logging.getInstance().pmin(callbackName, methodName,
					 			"OK: Logfile UID (" + logUid + ") parsing data...DONE!");
					}
				
				}
			}
		}
    } // end of class
