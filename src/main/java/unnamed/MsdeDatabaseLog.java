/*
 * Parses tab-delimited records of one database log format on top of IsaServerMsdeRemoteLogParser.
 * isLogfileAccepted lays out the fields unless parseConfig.tokensSet reports that the layout is
 * already set: it applies onReset's delimiter and SSL string, then maps IP, login, date, bytes,
 * protocol, URL and result code to positions 1 through 7. readLogLine and readLine fetch lines
 * and, in strict mode, swap the token delimiter for the header delimiter. getDateTimeLong detects
 * the date format from the first record it sees and keeps it in parseConfig.
 */
package unnamed;

import java.io.RandomAccessFile;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class MsdeDatabaseLog extends IsaServerMsdeRemoteLogParser {

	private static String logName = "logsMicrosoftIsaServerMsdeDatabase";

	public MsdeDatabaseLog(cfsCfgMaster _cfg, int type) {
		super(_cfg, type);
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(logName, "constructor", "BEGIN...");
		}
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(logName, "constructor", "END.");
		}
	}

	@Override
	public boolean isLogfileAccepted(LogfileData _logRecord) {
		// Sets default tokens
		boolean result = true;
		setCurrentLogfile(_logRecord);
		if (parseConfig.tokensSet) {
			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(logName, "setLogfileParseData",
						"The Logfile Parse Data has already been set for(" + _logRecord.getFullName() + ")");
			}
		} else {
			onReset();

			parseConfig.resetAll();
			parseConfig.setLogsClassname(MsdeDatabaseLog.logName);
			// 1 selects positional tokens
			parseConfig.setIpType(LogParseData.INDEX);
			parseConfig.setLoginType(LogParseData.INDEX);
			parseConfig.setDateType(LogParseData.INDEX);
			parseConfig.setBytesType(LogParseData.INDEX);
			parseConfig.setProtocolType(LogParseData.INDEX);
			parseConfig.setUrlType(LogParseData.INDEX);
			parseConfig.setRcType(LogParseData.INDEX);

			parseConfig.setIpIndex(1);
			parseConfig.setLoginIndex(2);
			parseConfig.setDateIndex(3);
			parseConfig.setBytesIndex(4);
			parseConfig.setProtocolIndex(5);
			parseConfig.setUrlIndex(6);
			parseConfig.setRcIndex(7);
			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(logName, "setLogfileParseData",
						"The Logfile Parse Data is now set for(" + _logRecord.getFullName() + ")");
			}
		}
		return result;
	}

	@Override
	public void onReset() {
		parseConfig.setTokenDelimiter("\t");
		parseConfig.setSslString("ssl-tunnel");
	}

	/***************************************************************************
	 * Retrieves one line from a log-file, skipping up to 10 lines that start
	 * with '#'.
	 * 
	 * @param _source
	 *            File, which has been opened with RandomAccessFile()
	 * @return String representation of one line in the input file.
	 **************************************************************************/
	@Override
	public String readLogLine(RandomAccessFile _source) {
		String methodName = "readLineFromLogfile(RAF)";
		// Up to 10 further reads skip a block of '#' and blank lines; setting _skips to _lineSkips
		// ends the loop early at end of file or at the first line that is neither. Example: '#a',
		// '#b', 'data' returns 'data' after two extra reads. A header longer than 10 lines returns
		// whatever the tenth extra read gives, even a '#' line.
		int _lineSkips = 10;
		String _buffer = "";
		_buffer = fileHandler.readLine(_source);
		if (_buffer != null) {
			if (_buffer.startsWith("#")) {
				for (int _skips = 0; _skips < _lineSkips; _skips++) {
					_buffer = fileHandler.readLine(_source);
					if (_buffer == null) {
						_skips = _lineSkips; // Quit
					} else {
						if ((!(_buffer.startsWith("#"))) & (!(_buffer.equals("")))) {
							_skips = _lineSkips; // Quit
						}
					}
				}
			} else {
				// A blank first line is replaced by the next line, read only once, and that line
				// is returned even if it is blank or a comment.
				if (_buffer.equals("")) {
					_buffer = fileHandler.readLine(_source);
				}
			}
		}
		// In strict mode, every tokenDelimiterChar in the line becomes tokenHeaderDelimiterChar
		// before the line is returned.
		if (_buffer != null & parseConfig.strictMode) {
			_buffer = _buffer.replace(parseConfig.tokenDelimiterChar, parseConfig.tokenHeaderDelimiterChar);
		}
		return _buffer;
	}

	@Override
	public String readLine(ConfigFile source) {
		String _buffer = null;
		// Only a null _buffer triggers another readNextLine, so the method returns the first line
		// it gets and makes up to 5 attempts only while reads keep returning null.
		for (int _skips = 0; _skips < 5; _skips++) {
			if (_buffer == null) {
				_buffer = fileHandler.readNextLine(source);
				if ((_buffer != null) && (parseConfig != null)) {
					if (parseConfig.strictMode) {
						_buffer = _buffer.replace(parseConfig.tokenDelimiterChar, parseConfig.tokenHeaderDelimiterChar);
					}
				}
			}
		}
		return _buffer;
	}

	
	/***************************************************************************
	 * Parses the time-stamp in a log-record and returns it as a long-value;
	 * the date format is detected on first use.
	 **************************************************************************/
	@Override
	public long getDateTimeLong(String _readBuffer) {
		long _dateTime = 0;
		// token 2 holds the date-time
		String _date = getToken(_readBuffer, 2);
		// The format matched on the first record is cached in parseConfig. If findMatchingFormat
		// yields null, this record returns 0 and detection is tried again on the next record.
		if (parseConfig.getDateFormat() == null) {
			parseConfig.setDateFormat(DateUtil.findMatchingFormat(_date));
		}
		if (parseConfig.getDateFormat() != null) {
			_dateTime = DateUtil.parseWithFormat(parseConfig.getDateFormat(), _date);
		}
		return _dateTime;
	}

}
