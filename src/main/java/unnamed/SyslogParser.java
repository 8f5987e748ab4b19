/*
 * Runs the syslog firewall parsing inherited unchanged from SyslogMasterParser; only the
 * constructor differs, logging its begin and end under its own source name.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class SyslogParser extends SyslogMasterParser {

	public static String syslogSourceName = "logsSyslog";

	public SyslogParser(cfsCfgMaster cfgMaster, int priority) {
		super(cfgMaster, priority);
		String methodName = "contructor";
		if (logging.getInstance().pminReady())
			logging.getInstance().pmin(syslogSourceName, methodName, "BEGIN...");
		if (logging.getInstance().pminReady())
			logging.getInstance().pmin(syslogSourceName, methodName, "END.");
	}
}
