package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

/**
 * Adds only combined date and time parsing to MsIsaExtendedLogParser.
 */
public class MsdeLocalServerFormatLog extends MsIsaExtendedLogParser {

	private static String logName = "logsMicrosoftIsaServerMsdeFormatLocalServer";

	public MsdeLocalServerFormatLog(cfsCfgMaster _cfg, int type) {
		super(_cfg, type);
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(logName, "constructor", "BEGIN...");
		}
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(logName, "constructor", "END.");
		}
	}
	
	/***************************************************************************
	 * Parses the time-stamp in a log-record and returns it as a long-value:
	 * the date and the time field are combined before parsing.
	 **************************************************************************/
	@Override
	public long getDateTimeLong(String _readBuffer) {
		long _dateTime = 0;
		String _date = getToken(_readBuffer, 2);
		String _time = getToken(_readBuffer, 3);
		String _rawDateTime = formatHttpdDateTime(_date, _time);
		_dateTime = DateUtil.parseApacheLogDate(_rawDateTime);
		return _dateTime;
	}

}
