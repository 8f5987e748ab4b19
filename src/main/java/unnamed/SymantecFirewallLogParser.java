/*
 * Reuses the inherited firewall parser unchanged, except that its constructor sets
 * logfileDescription to the current year as text, run through expandTwoDigitYear, with BEGIN/END
 * trace logging.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class SymantecFirewallLogParser extends RaptorFirewallLogParser
{
	public static String logName="logsSymantecEnterpriseFirewall";

public SymantecFirewallLogParser(cfsCfgMaster m,int type)
{
	super(m,type);

	String methodName="contructor";

	if (logging.getInstance().pminReady())
		logging.getInstance().pmin(logName,methodName,"BEGIN...");

	// Use the current year
	logfileDescription=DateUtil.expandTwoDigitYear(DateFormatter2.longToString("ERROR",DateUtil.yearOf(DateUtil.nowMillis())));

	if (logging.getInstance().pminReady())
		logging.getInstance().pmin(logName,methodName,"END.");
}

}
