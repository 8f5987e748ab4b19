package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class IronPortApplianceLog extends LogsMasterWithConfiguration {

	private static final String logName = "logsIronPortAppliance";

	public IronPortApplianceLog(cfsCfgMaster _cfg) {
		super(_cfg);
		String methodName = "contructor";
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(logName, methodName, "BEGIN...");
		}
		// The current logfile name is set to this class's log name, not to a real file name.
		setCurrentLogfileName(IronPortApplianceLog.logName);
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(logName, methodName, "END.");
		}
	}

	/**
	 * Parses the login name out from a log record, without surrounding quotes
	 * and without the part before an '@'.
	 */
	@Override
	public String getLoginName(String _record) {
		String result = super.getLoginName(_record);
		// Clean up string remove '"'
		if (result != null) {
			if (result.startsWith("\"") && result.endsWith("\"")) {
				result = result.substring(1, result.length() - 1);
			}
			if (result.indexOf("@") > 0) {
				result = StringUtil.getTokenIndex(result, "@", 1);
			}
		}
		return result;
	}

}
