/*
 * Parses a space-delimited log with a fixed layout and no config file, in which the getters take
 * the text after "=" in a token and drop its last character. isLogfileAccepted sets fixed field
 * types and indices for a file whose tokens are not yet set. onReset sets the space delimiter and
 * turns on adding the http protocol. The getters read fixed token positions and clean them through
 * isNotEmptyField. Timestamps are rebuilt into an Apache-style string before parsing, and result
 * codes are not used.
 */
package unnamed;

import java.io.RandomAccessFile;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class LogsEborderServerParser extends MicrosoftProxyMasterParser {
	
	public static final String logName = "logsEborderServer";

	public LogsEborderServerParser(cfsCfgMaster master, int value) {
		super(master, value);
		
		final String methodName = "contructor";
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(logName, methodName, "BEGIN...");
		}
		
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(logName, methodName, "END.");
		}
	}
	
	@Override
	public void initialize(boolean value) {
		// Only result codes are set up; the layout is fixed in isLogfileAccepted.
		setupResultCodes(value);
	}
	
	@Override
	public boolean isLogfileAccepted(LogfileData logInfo) {
		final String methodName = "setLogfileParseData";
		boolean value = true;

		// First thing to do is to set our LogRecord
		setCurrentLogfile(logInfo);
		
		// Already-set tokens keep the existing layout; otherwise the fixed layout below is
		// applied. true is returned either way.
		if (parseConfig.tokensSet) {
			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(logName, methodName, "The Logfile Parse Data has already been set for(" + logInfo.getFullName() + ")");
			}
		}
		else {
			// Reset the parse data, preferences, etc
			onReset();
			parseConfig.resetAll();

			// Default some values
			parseConfig.setLogsClassname(logName);
			parseConfig.setLoginType(LogParseData.INDEX);
			parseConfig.setIpType(LogParseData.INDEX);
			parseConfig.setDateType(LogParseData.INDEX);
			parseConfig.setTimeType(LogParseData.INDEX);
			parseConfig.setProtocolType(LogParseData.INDEX);
			parseConfig.setUrlType(LogParseData.INDEX);
			parseConfig.setUrlAlt1Type(LogParseData.INDEX);
			// Result codes are marked not used, which matches isResultCodeValid accepting every
			// pair.
			parseConfig.setRcType(LogParseData.NOT_USED);
			parseConfig.setBytesType(LogParseData.INDEX);
			
			parseConfig.setLoginIndex(1);
			parseConfig.setIpIndex(7);
			parseConfig.setDateIndex(3);
			parseConfig.setTimeIndex(4);
			parseConfig.setProtocolIndex(8);
			// This suffix is handed to the URL handler in parseUrls along with each URL.
			parseConfig.setSslString(":443");
			parseConfig.setUrlIndex(10);
			parseConfig.setUrlAlt1Index(8);
			parseConfig.setRcIndex(LogParseData.UNSET_VALUE);
			parseConfig.setBytesIndex(6);

			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(logName, methodName, "The Logfile Parse Data is now set for(" + logInfo.getFullName() + ")");
			}
		}

		return value;
	}

	@Override
	public void onReset() {
		parseConfig.setTokenDelimiter(" ");
		// parseUrls passes this flag to addUrl for every URL.
		parseConfig.setAddHttpProtocol(true);
	}	

	@Override
	public long getDateTimeLong(String dataLine) {
		final String methodName = "getDateTimeLong";
		long value = 0;
		String date=null, time=null;

		// The date is the part after "=" in token 2. The time is token 3 with its last character
		// dropped. Both are combined by formatHttpdDateTime and read by
		// DateUtil.parseApacheLogDate.
		date = getToken(dataLine, 2);
		date = StringUtil.getTokenIndex(date, "=", 2);

		time = getToken(dataLine, 3);
		// Token 3 must be present and non-empty here, otherwise substring throws.
		time = time.substring(0, time.length()-1);
		
		value = DateUtil.parseApacheLogDate(formatHttpdDateTime(date, time));
		return value;
	}

	@Override
	public String formatHttpdDateTime(String date, String time) {
		final String methodName = "convertDateTimeToHttpdDateTime";
		String value = null;
		String dateDelim="", timeDelim="";
		
		// Returns null for a null date or time and for any date or time with no recognised
		// delimiter.
		if (date == null) {
			return value;
		}
		
		if (time == null) {
			return value;
		}
		
		// First check the date delimiter
		if (date.indexOf("/") > 0) {
			dateDelim = "/";	
		}
		else if (date.indexOf("-") > 0) {
			dateDelim = "-";	
		}
		else if (date.indexOf(".") > 0) {
			dateDelim = ".";	
		}
		else {
			// No delimiter found, abort mission!
			return value;  // abort mission!
		}

		// Second check the time delimiter
		if (time.indexOf(":") > 0) {
			timeDelim = ":";	
		}
		else if (time.indexOf(".") > 0) {
			timeDelim = ".";	
		}
		else {
			// No delimiter found, abort mission!
			return value;  // abort mission!
		}

		String month="", day="", year="";
		String hour="", minute="", second="";
		int monthInt=-1;

		// The date is read as month, day, year; the month number selects a three-letter name
		// below.
		monthInt = DateFormatter2.parseInt(0, StringUtil.getTokenIndex(date, dateDelim, 1)); 
		day = StringUtil.getTokenIndex(date, dateDelim, 2); 

		year = StringUtil.getTokenIndex(date, dateDelim, 3); 
		year = DateUtil.expandTwoDigitYear(year);

		hour = StringUtil.getTokenIndex(time, timeDelim, 1); 
		minute = StringUtil.getTokenIndex(time, timeDelim, 2); 
		second = StringUtil.getTokenIndex(time, timeDelim, 3); 
		
		switch (monthInt) {
		case 1:
			month = "Jan";
			break;
		case 2:
			month = "Feb";
			break;
		case 3:
			month = "Mar";
			break;
		case 4:
			month = "Apr";
			break;
		case 5:
			month = "May";
			break;
		case 6:
			month = "Jun";
			break;
		case 7:
			month = "Jul";
			break;
		case 8:
			month = "Aug";
			break;
		case 9:
			month = "Sep";
			break;
		case 10:
			month = "Oct";
			break;
		case 11:
			month = "Nov";
			break;
		case 12:
			month = "Dec";
			break;
		default:
			month = "ERROR";
			break;
		}
		
		// Day, minute and second are padded with "0" to width 2.
		day    = StringUtil.padAligned(day,    "0", 2, "__RIGHT");
		minute = StringUtil.padAligned(minute, "0", 2, "__RIGHT");
		second = StringUtil.padAligned(second, "0", 2, "__RIGHT");
		
		// The hour goes through an int round trip and is then padded like the other parts.
		hour = (DateFormatter2.intToString("ERROR", DateFormatter2.parseInt(0, hour)));

		hour = StringUtil.padAligned(hour, "0", 2, "__RIGHT");
		
		// For month 3, day 7 and time 9:05:02 this builds "[07/Mar/" followed by the year and
		// ":09:05:02".
		value = "[" + day + "/" + month + "/" + year + ":" + hour + ":" + minute + ":" + second;
		
		// A month outside 1 to 12 yields "ERROR" in the string; it is logged with the inputs but
		// still returned.
		if (month.equals("ERROR")) {
			StringBuffer sb = new StringBuffer();

			sb.append("US:");
			sb.append("Given Date("); sb.append(date); sb.append("),");
			sb.append("Given Time("); sb.append(time); sb.append("),");
			sb.append("Delimiters("); sb.append(dateDelim); sb.append(","); sb.append(timeDelim); sb.append("),");
			sb.append("Return Value("); sb.append(value); sb.append(")");
			
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(logName, methodName, sb.toString());
			}
		}

		return value;
	}

	// Readline for cached log files
	@Override
	public String readLogLine(RandomAccessFile cache) {
		final String methodName = "readLineFromLogfile";
		String value = "";
		
		// An empty line is replaced by the one after it. Only one empty line is skipped, so a
		// second empty line in a row comes back as "".
		value = fileHandler.readLine(cache);
		
		if (value != null && value.equals("")) {
			// This is a bogus line, get the next 
			value = fileHandler.readLine(cache);
		}
		
		return value;
	}	

	// Readline for normal log files
	@Override
	public String readLine(ConfigFile logfile) {
		final String methodName = "readLineFromLogfile";
		String value = "";
		
		// Same single empty-line skip as readLogLine, for uncached files.
		value = fileHandler.readLine(logfile);
		
		if (value != null && value.equals("")) {
			// This is a bogus line, get the next 
			value = fileHandler.readLine(logfile);
		}
		
		return value;
	}	

	@Override
	public boolean isHeaderRecordValid(String headerRecord) {
		final String methodName = "headerRecordVerify";
		boolean value = false;

		// The argument is passed through getHeaderRecord before it is tested.
		headerRecord = getHeaderRecord(headerRecord);
		
		try {
			// Must be in ASCII format and contain at least one comma
			if ( ( ( headerRecord.indexOf(',') >= 0 ) & ( startsWithAscii(headerRecord) ) ) ) {
				value = true;
			}
		}
		catch (StringIndexOutOfBoundsException sioobe) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(logName, methodName, "ERROR:" + sioobe.toString());
			}
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(logName, methodName, "ERROR:firstInputLine(" + headerRecord + ")");
			}
			value = false;
		}
		catch(NullPointerException npe) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(logName, methodName, "ERROR:" + npe.toString());
			}
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(logName, methodName, "ERROR:firstInputLine(" + headerRecord + ")");
			}
			value = false;
		}
		catch(Exception e) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(logName, methodName, "ERROR:" + e.toString());
			}
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(logName, methodName, "ERROR:firstInputLine(" + headerRecord + ")");
			}
			value = false;
		}

		return value;
	}

	// Bytes
	@Override
	public double getBytesRead(String dataLine) {
		final String methodName = "getVolume";
		double value = 0;
		String bytes = null;

		// The byte count is read straight from token 9.
		bytes = getToken(dataLine, 9);
		bytes = isNotEmptyField(bytes);
		
		if (bytes == null) {
			value = 0;
		}
		else if (bytes.indexOf("-") > -1) {
			value = 0;
		}
		else {
			value = DateFormatter2.parseDouble(0.0, bytes);
		}

		return value;
	}

	// Login Name
	@Override
	public String getLoginName(String dataLine) {
		final String methodName = "getLoginName";
		String value = null;
		
		// The login comes from token 0.
		value = getToken(dataLine, 0);
		value = isNotEmptyField(value);

		return value;
	}
	
	// IP Address
	@Override
	public String getIpAddress(String dataLine) {
		final String methodName = "getIpAddress";
		String value = null;
		
		value = getToken(dataLine, 1);
		value = isNotEmptyField(value);
		// Only the text before the first ":" is kept, so "host:8080" becomes "host".
		value = StringUtil.getTokenIndex(value, ":", 1);

		return value;
	}


	@Override
	public void parseUrls(String dataLine) {
		String uriStem=null, targetHost=null;
		
		// Token 6 is used when token 5 is missing.
		uriStem = getToken(dataLine, 5);
		
		if (uriStem == null) {
			uriStem = getToken(dataLine, 6);
		}
		
		uriStem = StringUtil.getTokenIndex(uriStem, "=", 2);
		targetHost = getToken(dataLine, 4);
		targetHost = isNotEmptyField(targetHost);

		// The target host comes from token 4 and is cleaned through isNotEmptyField.
		masterConfig.dataSource.urlHandler.addUrl(uriStem, targetHost, parseConfig.getSslString(), parseConfig.isAddHttpProtocol());
	}
	
	// Returns the part after "=" without its last character, or null
	public String isNotEmptyField(String value) {
		if (value != null) {
			// For example "user=abc," becomes "abc", taking the second "="-separated part and
			// dropping its last character.
			value = StringUtil.getTokenIndex(value, "=", 2);

			if (value != null) {
				value = value.substring(0, value.length()-1);
			}
		}
		
		return value;
	}
	
	@Override
	public boolean shouldProcess() {
		// Always false for this log type.
		return false;
	}
	
	@Override
	public boolean isResultCodeValid(String rcLine1, String rcLine2) {
		// Every result code pair is accepted, since result codes are not used here.
		return true;
	}

}
