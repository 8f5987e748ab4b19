package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

/**
 *<p>Class SidewinderFirewall5XLogParser.
 *Parses Sidewinder Firewall 5.x logfiles.
*/
public class SidewinderFirewall5XLogParser extends SquidProxyLogParser
{
	public static String logSource = "logsSidewinderFirewall5X";

	public SidewinderFirewall5XLogParser(cfsCfgMaster masterConfig,int checkValue)
	{
		super(masterConfig,checkValue);

		String methodName = "contructor";
		
		if (logging.getInstance().pminReady())
			logging.getInstance().pmin(logSource,methodName,"BEGIN...");


		if (logging.getInstance().pminReady())
			logging.getInstance().pmin(logSource,methodName,"END.");
	}


	/**
	 * Initializes the plugin by setting up its result codes.
	 * @param flag
	 */
	@Override
	public void initialize(boolean flag)
	{
 		setupResultCodes(flag);
	}
}
