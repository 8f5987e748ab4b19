/*
 * Reuses the inherited firewall parser, setting logfileDescription to the current year as text in
 * its constructor.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class SymantecGatewayLogParser extends RaptorFirewallLogParser
{
	public static String logName="logsSymantecGatewaySecurity";

public SymantecGatewayLogParser(cfsCfgMaster m,int type)
{
	super(m,type);

	String methodName="contructor";

	if (logging.getInstance().pminReady())
		logging.getInstance().pmin(logName,methodName,"BEGIN...");

	// Use the current year
	logfileDescription=DateUtil.expandTwoDigitYear(DateFormatter2.longToString("ERROR",DateUtil.yearOf(DateUtil.nowMillis())));

	// Runs initialize with debug logging on during construction, after the year description has
	// been set, so the parser is ready without a separate initialize call.
	initialize(true);

	if (logging.getInstance().pminReady())
		logging.getInstance().pmin(logName,methodName,"END.");
}
}
