/*
 * Configures a syslog-based parser for one appliance's space-separated key=value records and
 * cleans up its dates and login names. onReset sets the delimiter, the key prefixes that locate
 * each field and the "proto=http" record check. It then switches the token delimiter to a comma
 * when the first record after the header contains one. getDateTimeLong detects the date format
 * once and caches it in parseConfig.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class SonicWallApplianceLog extends SyslogMasterParser {
	public static String logName = "logsSonicWALLAppliance";

	public SonicWallApplianceLog(cfsCfgMaster master, int LogType) {
		super(master, LogType);
		String methodName = "contructor";
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(logName, methodName, "BEGIN...");
		}
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(logName, methodName, "END.");
		}
	}

	@Override
	public void onReset() {
		parseConfig.setTokenDelimiter(" ");
		parseConfig.setIpType(LogParseData.INDEX);
		parseConfig.setAddHttpProtocol(true);
		parseConfig.setSslString("tcp/443");
		parseConfig.protocolDefault = "usr=";
		parseConfig.protocolToken = "time=";
		parseConfig.urlAlt2Token = "src=";
		parseConfig.dateDefault = "sent=";
		parseConfig.urlAlt1Default = "result=";
		parseConfig.rcToken = "proto=";
		parseConfig.bytesToken = "dstname=";
		parseConfig.loginDefault = "arg=";
		parseConfig.recordVerification = "proto=http";
		parseConfig.loginToken = "dstname=";
		parseConfig.strictMode = true;
		parseConfig.tokenDelimiterChar = '\t';
		parseConfig.tokenHeaderDelimiterChar = ' ';
		String header = getFirstRecordPastHeader(logfileName);
		// A comma at position 0 does not count, since indexOf must be greater than 0. The header
		// value must be non-null for this check to run.
		if ((header.indexOf(",")) > 0) {
			parseConfig.tokenDelimiterChar = ',';
		}
	}

	@Override
	public long getDateTimeLong(String _readBuffer) {
		long _dateTime = 0;
		// token 2 holds the date-time
		String _date = getToken(_readBuffer, 2);
		// Only a leading quote is removed here; a trailing quote stays on the string passed to the
		// format lookup and the parser.
		if (_date.startsWith("\"")) {
			_date = _date.substring(1, _date.length());
		}
		if (parseConfig.getDateFormat() == null) {
			parseConfig.setDateFormat(DateUtil.findMatchingFormat(_date));
		}
		if (parseConfig.getDateFormat() != null) {
			_dateTime = DateUtil.parseWithFormat(parseConfig.getDateFormat(),
					_date);
		}
		return _dateTime;
	}

	@Override
	public String getLoginName(String _record) {
		String result = super.getLoginName(_record);
		// A missing login becomes an empty string. Quotes are stripped from each end
		// independently, so '"user' and 'user"' both become 'user'.
		if (result == null) {
			result = "";
		} else {
			if (result.startsWith("\"")) {
				result = result.substring(1, result.length());
			}
			if (result.endsWith("\"")) {
				result = result.substring(0, result.length() - 1);
			}
		}
		return result;
	}

}
