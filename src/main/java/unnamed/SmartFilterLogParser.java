/*
 * Sets up the SmartFilter parser by naming its current logfile "logsSmartFilterPlugin";
 * LogsMasterWithConfiguration does all the parsing.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

/**
 *Class SmartFilterLogParser.
 *<p>Parses SmartFilter plugin logfiles.
*/
public class SmartFilterLogParser extends LogsMasterWithConfiguration
{
	public static String logSource = "logsSmartFilterPlugin";

    public SmartFilterLogParser(cfsCfgMaster masterConfig)
	{
		super(masterConfig);

		String methodName = "constructor";

		if (logging.getInstance().pminReady())
			logging.getInstance().pmin(logSource,methodName,"BEGIN...");


		// The name matches logSource.
		setCurrentLogfileName("logsSmartFilterPlugin");
		

		if (logging.getInstance().pminReady())
			logging.getInstance().pmin(logSource,methodName,"END.");
	}
}
