/*
 * The constructor hands the configuration master and log type unchanged to MsIsaExtendedLogParser.
 * Its only additions are begin and end trace messages under its own log category name.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

/**
 * Adds no behaviour of its own; parsing comes from MsIsaExtendedLogParser.
 */
public class IsaExtendedFormatLog extends MsIsaExtendedLogParser {
	private static String logName = "logsMicrosoftIsaServerIsaExtendedFormat";

	public IsaExtendedFormatLog(cfsCfgMaster _cfg, int type) {
		super(_cfg, type);
		String methodName = "constructor";
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(logName, methodName, "BEGIN...");
		}
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(logName, methodName, "END.");
		}
	}
}
