/*
 * Parser for the extended TMG log format: it only passes the master and value to
 * IsaExtendedFormatLog and logs the begin and end of construction, so its parsing behaviour comes
 * from that class.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class ForefrontTmgExtParser extends IsaExtendedFormatLog {

	private static String logName = "logsForefrontTmgExtFormat";

	public ForefrontTmgExtParser(cfsCfgMaster master, int value) {
		super(master, value);
		
		final String methodName = "constructor";
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(logName, methodName, "BEGIN...");
		}
		
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(logName, methodName, "END.");
		}
	}

}
