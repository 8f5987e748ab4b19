package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

/**
 *<p>Class SecureZoneFirewallLogParser.
 * Parses Secure Zone Firewall logfiles.
*/
public class SecureZoneFirewallLogParser extends SquidProxyLogParser
{
	public static String logSource = "logsSecureZoneFirewall";

	public SecureZoneFirewallLogParser(cfsCfgMaster masterConfig,int checkValue)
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
 		// The flag is passed straight to setupResultCodes.
 		setupResultCodes(flag);
	}
}
