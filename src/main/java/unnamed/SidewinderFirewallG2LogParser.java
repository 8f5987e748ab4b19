/*
 * Configures the Sidewinder G2 parser by pointing it to the XML file logsSidewinderFirewallG2.xml
 * in the product's "db" folder; the inherited ClReaderLogParser reads the records with it.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

/**
 *Class SidewinderFirewallG2LogParser.
 *Parses Sidewinder Firewall G2 logfiles using its xml configuration file.
*/
public class SidewinderFirewallG2LogParser extends ClReaderLogParser
{
	/**
	 * Logging source name for this parser.
	 */
	public static String logSource = "logsSidewinderFirewallG2";

	public SidewinderFirewallG2LogParser(cfsCfgMaster masterConfig)
	{
		super(masterConfig);

		String methodName = "contructor";


		//Define the configuration file.
		logFileName = "logsSidewinderFirewallG2.xml";
		// Builds the full path from the product's "db" folder and the XML file name set just
		// above.
		logFilePath = utilProductPaths.createPath(utilProductPaths.createMyFilesPath("db"),logFileName);

		
		if (logging.getInstance().pminReady())
			logging.getInstance().pmin(logSource,methodName,"BEGIN...");


		if (logging.getInstance().pminReady())
			logging.getInstance().pmin(logSource,methodName,"END.");
	}
}
