/*
 * Sets up the inherited logfile parser for a space-delimited layout in which the date and the time
 * are separate tokens. While tokensSet is false, isLogfileAccepted maps date, time, login, address
 * and URL to fixed positions and leaves protocol, the result-code pointer and bytes unset.
 * getDateTimeLong joins tokens 2 and 3 and detects the date format only once. parseUrls adds token
 * 5 to the shared URL record.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class SmartReporterPlugin extends LogfileParser {

	public static String pluginName = "logsSmartReporterPlugin";

	public SmartReporterPlugin(cfsCfgMaster cfgMaster, int mode) {
		super(cfgMaster, mode);
		String methodName = "contructor";
		// The constructor only logs its entry and exit at the pmin level.
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(pluginName, methodName,
					"BEGIN...");
		}	
		
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(pluginName, methodName,
					"END.");
		}	
		
	}

	@Override
	public boolean isLogfileAccepted(LogfileData logfile) {
		String methodName = "setLogfileParseData";
		// Every logfile is accepted; a mapping that is already set is kept.
		boolean result = true;
		setCurrentLogfile(logfile);
		if (parseConfig.tokensSet == true) {
			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(pluginName, methodName,
						"The Logfile Parse Data has already been set for("
								+ logfile.getFullName() + ")");
			}
		} else {
			onReset();
			parseConfig.resetAll();
			parseConfig.setLogsClassname(pluginName);
			// token types of the log fields
			parseConfig.setDateType(LogParseData.INDEX);
			parseConfig.setTimeType(LogParseData.INDEX);
			parseConfig.setLoginType(LogParseData.INDEX);
			parseConfig.setIpType(LogParseData.INDEX);
			parseConfig.setUrlType(LogParseData.INDEX);
			parseConfig.setProtocolType(LogParseData.INDEX);
			parseConfig.setRcType(LogParseData.INDEX);
			parseConfig.setBytesType(LogParseData.INDEX);
			// token positions of the log fields, -1 where the field is absent
			parseConfig.setDateIndex(1);
			parseConfig.setTimeIndex(2);
			parseConfig.setLoginIndex(7);
			parseConfig.setIpIndex(6);
			parseConfig.setUrlIndex(8);
			parseConfig.setProtocolIndex(LogParseData.UNSET_VALUE);
			// The result code is placed through its special pointer index rather than setRcIndex,
			// and that index is also left unset.
			parseConfig.setRcSpecialPointerIndex(LogParseData.UNSET_VALUE);
			parseConfig.setBytesIndex(LogParseData.UNSET_VALUE);

			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(pluginName, methodName,
						"The Logfile Parse Data is now set for("
								+ logfile.getFullName() + ")");
			}
		}
		return result;
	}

	@Override
	public void onReset() {
		parseConfig.setTokenDelimiter(" ");
	}

	@Override
	public long getDateTimeLong(String logline) {
		long result = 0;
		String datePart = "";
		datePart = getToken(logline, 2);
		String timePart = "";
		timePart = getToken(logline, 3);
		String datetime = datePart + " " + timePart;
		// While the format is null, each call tries findMatchingFormat on the joined date and
		// time, and a failed match returns 0. Once a format is found it stays in parseConfig, so
		// every later line is parsed with it, even a line whose layout differs.
		if (parseConfig.getDateFormat() == null)
			parseConfig.setDateFormat(DateUtil.findMatchingFormat(datetime));
		if (parseConfig.getDateFormat() != null)
			result = DateUtil.parseWithFormat(parseConfig.getDateFormat(),
					datetime);
		return result;
	}

	@Override
	public void parseUrls(String logline) {
		String urlPart = "";
		urlPart = getToken(logline, 5);
		masterConfig.dataSource.urlRecord.addUrl(
				urlPart,
				"http://",
				parseConfig.getSslString(),
						parseConfig.isAddHttpProtocol());
	}
}
