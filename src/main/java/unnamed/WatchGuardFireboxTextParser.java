/*
 * Parses WatchGuard Firebox text-format logs whose records and header are comma-separated.
 * isLogfileAccepted runs its setup once per parse configuration: onReset loads fixed column names,
 * getHeaderRecord reads the header, and each known column's 1-based position is stored in
 * parseConfig. The read methods skip blank, '#' and header-marker lines, and getDateTimeLong
 * rebuilds the date/time column as an Apache-style date before parsing. parseUrls joins host and
 * path for the URL statistics, and verifyRecordLogfileSpecific filters records by the patterns set
 * in the constructor.
 */
package unnamed;

import java.io.RandomAccessFile;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

public class WatchGuardFireboxTextParser extends LogfileParser
{
	private static String logSourceName = "logsWatchGuardFireboxTextFormat";

	/**
	 * With headerStatus, these are lowercase substrings of which a record must contain at least
	 * one to pass verifyRecordLogfileSpecific.
	 */
	private   String httpsPattern = null;
  private   String httpPattern = null;

	//--------------------------------------------------------------------------
	//	Constructor
	//--------------------------------------------------------------------------
	/**  This constructor creates an object of this class.
	 *
	 * @param masterConfigIn
	 * @param severity
	 */
	public WatchGuardFireboxTextParser(cfsCfgMaster masterConfigIn , int severity)	{
	  super(masterConfigIn, severity);
		String methodName = "constructor";

		if(logging.getInstance().pminReady()) {
			logging.getInstance().pmin(logSourceName, methodName, "BEGIN...");
		}

		// These must be set before onReset runs, because onReset copies httpsPattern into the
		// parse configuration as the SSL string.
		headerStatus = "http";
		httpsPattern = "443/https";
		httpPattern = "80/www";

		if(logging.getInstance().pminReady()) {
			logging.getInstance().pmin(logSourceName, methodName, "END.");
		}

	}

  public void initialize(boolean showErrors)
  {
    // Log type 0 makes formatHttpdDateTime read dates as month, day, year.
    setLogType(0);
    setupResultCodes(showErrors);
  }

  /**
	 *
	 * @param currentFile
	 * @return false if the header record is missing or lacks the header marker, true otherwise
	 */
	public boolean isLogfileAccepted(LogfileData currentFile) {
		String methodName = "setLogfileParseData";
		boolean isfileValid = true;


		setCurrentLogfile(currentFile);

		// See If This Has Already Been Set (Only Set Once For Now)
		if(this.parseConfig.tokensSet) {
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logSourceName, methodName, "The Logfile Parse Data has already been set for("+currentFile.getFullName()+")");
		}
		else {
			// Reset This Logfile Parse Data
      onReset();
			this.parseConfig.resetAll();

			// Set This Logfile Classname
			this.parseConfig.setLogsClassname(logSourceName);

			// getHeaderRecord returns the first line readLine yields, or NOT_A_HEADER; the file is
			// accepted only if that text contains the marker timeToken.
			String headerStr = getHeaderRecord(currentFile.getFullName());

			if (headerStr == null) {
				isfileValid = false;
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(logSourceName, methodName,"ERROR: header record empty!");
			} else if (headerStr.indexOf(this.parseConfig.timeToken) == -1) {
				isfileValid = false;
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(logSourceName, methodName,"ERROR: header record does not contain(" + this.parseConfig.timeToken + ")");
			} else {

				String myToken = null;

				String tempToken = "";

				// fieldNum stays 0, so each stored index is fieldCounter, the 1-based column
				// position; a header 'Date/Time,Client,...' stores date index 1 and IP index 2.
				int fieldNum = 0;
				int fieldCounter = 1;

				// Match each header column to a field and store its index (lookup type 1 = by index)
				myToken = StringUtil.getTokenIndex(headerStr,this.parseConfig.getTokenHeaderDelimiter(),fieldCounter);
				while (myToken != null) {
					tempToken = myToken.trim();
					// Columns are matched by suffix in this order and only the first match counts;
					// so a name ending in 'Server(DNS)' becomes the URL column, and names ending
					// in 'N/A' become the time column before the later 'N/A' checks are reached.
					if(tempToken.endsWith(this.parseConfig.urlAlt2Token)) {
						parseConfig.setIpType(LogParseData.INDEX);
						parseConfig.setIpIndex(fieldCounter - fieldNum);
					}
					else if (tempToken.endsWith(this.parseConfig.protocolDefault)) {
						parseConfig.setLoginType(LogParseData.INDEX);
						parseConfig.setLoginIndex(fieldCounter - fieldNum);
					}
					else if(tempToken.endsWith(this.parseConfig.protocolToken)) {
						parseConfig.setDateType(LogParseData.INDEX);
						parseConfig.setDateIndex(fieldCounter - fieldNum);
					}
					else if(tempToken.endsWith(this.parseConfig.urlAlt1Token)) {
						parseConfig.setTimeType(LogParseData.INDEX);
						parseConfig.setTimeIndex(fieldCounter - fieldNum);
					}
					else if(tempToken.endsWith(this.parseConfig.rcToken)) {
						parseConfig.setProtocolType(LogParseData.INDEX);
						parseConfig.setProtocolIndex(fieldCounter - fieldNum);
					}
					else if(tempToken.endsWith(this.parseConfig.bytesToken)) {
						parseConfig.setUrlType(LogParseData.INDEX);
						parseConfig.setUrlIndex(fieldCounter - fieldNum);
					}
					else if(tempToken.endsWith(this.parseConfig.loginDefault)) {
						parseConfig.setUrlAlt1Type(LogParseData.INDEX);
						parseConfig.setUrlAlt1Index(fieldCounter - fieldNum);
					}
					else if(tempToken.endsWith(this.parseConfig.urlAlt1Default)) {
						parseConfig.setRcType(LogParseData.INDEX);
						parseConfig.setRcIndex(fieldCounter - fieldNum);
					}
					else if(tempToken.endsWith(this.parseConfig.dateDefault)) {
						parseConfig.setBytesType(LogParseData.INDEX);
						parseConfig.setBytesIndex(fieldCounter - fieldNum);
					}
					// The loop ends when getTokenIndex returns null past the last column; columns
					// matching no name are counted but not stored.
					fieldCounter += 1;
					myToken = StringUtil.getTokenIndex(headerStr,this.parseConfig.tokenHeaderDelimiter,fieldCounter);
				}

			}
			//spit out the debug.

			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logSourceName, methodName, "The Logfile Parse Data is now set for("+currentFile.getFullName()+")");

		} //end else
		return isfileValid;

	}

	public void onReset() {

    // Record tokens and header columns are both separated by commas.
    parseConfig.setTokenDelimiter(",");
    parseConfig.setTokenHeaderDelimiter(",");
    // Header marker and the header column names matched in isLogfileAccepted
    parseConfig.timeToken           = "Server(DNS)";
    parseConfig.protocolToken       = "Date/Time";
    parseConfig.urlAlt1Token        = "N/A";
    parseConfig.urlAlt2Token        = "Client";
    // 'user' selects the login column and 'Server Port' the protocol column during the header
    // scan.
    parseConfig.protocolDefault     = "user";
    parseConfig.urlDefault          = "N/A";
    parseConfig.rcToken             = "Server Port";
    parseConfig.bytesToken          = "Server(DNS)";
    parseConfig.loginDefault	    = "msg";
    parseConfig.urlAlt1Default      = "N/A";
    parseConfig.dateDefault     = "bytes";


    // The add-http flag and the SSL string '443/https' are passed to addUrl for every URL in
    // parseUrls.
    parseConfig.setAddHttpProtocol(true);
    parseConfig.setSslString(httpsPattern);
    sslPrefix = "https://";

  }



	/**
	 * Get the header record for a particular logfile
	 *
	 * @param currentFileName Name of the logfile we want to get the header for
	 * @return Header record for the logfile
	 */
	public String getHeaderRecord(String currentFileName) {
		String methodName = "getHeaderRecord";
		// Starting with NOT_A_HEADER means a failed open returns that text rather than null.
		String headerRec = "NOT_A_HEADER";
		String inputLine;
		// The second argument is a fresh temp location under the uncompress directory, named with
		// the current time in milliseconds.
		ConfigFile fileInfo = new ConfigFile(currentFileName, (masterConfig.getUncompressLocation() + utilProductPaths.getFileSeparator() + "temp" + DateUtil.nowMillis()));

		if (!fileHandler.open(true, fileInfo)) {
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(logSourceName, methodName,"ERROR:Unable to open logfile for reading (" + currentFileName + ")");
		} else {
			inputLine = readLine(fileInfo);

			if (inputLine == null)
				headerRec = "NOT_A_HEADER";
			else
				headerRec = inputLine;

			fileHandler.close(fileInfo);
		}

		return headerRec;
	}

	@Override
	public long getDateTimeLong(String inputLine) {
		String methodName = "getDateTimeLong";
		long dateTime = 0;

		LogParseData config = parseConfig;
		// Column 2 holds the date and the time separated by a space; for '03/07/24 9:05:07' the
		// date is token 1 and the time is token 2. The string built from them is parsed and then
		// shifted by the default offset.
		String timeValue = this.getToken(inputLine, 2);
		String timeToken = StringUtil.getTokenIndex(timeValue, " ",2);

		dateTime = DateUtil.parseApacheLogDate(formatHttpdDateTime(StringUtil.getTokenIndex(timeValue, " ", 1), timeToken));
		dateTime = DateUtil.applyDefaultOffset(dateTime);

		return dateTime;

	}

	@Override
	public String formatHttpdDateTime(String dateIn, String timeIn) {
		String methodName = "convertDateTimeToHttpdDateTime";
		String httpdDateTime = null;

		// Check Input Strings
		if (dateIn == null)
			return httpdDateTime;

		if (timeIn == null)
			return httpdDateTime;

		// Get Date Delimiter
		String dateDelimiter = null;
		// indexOf > 0 requires the delimiter after the first character, so a value that starts
		// with its delimiter, or has none of the listed ones, returns null.
		if (dateIn.indexOf("/") > 0) {
			dateDelimiter = "/";
		} else if (dateIn.indexOf("-") > 0) {
			dateDelimiter = "-";
		} else if (dateIn.indexOf(".") > 0) {
			dateDelimiter = ".";
		} else {
			return httpdDateTime;
		}

		// Get Time Delimiter
		String timeDelimiter = null;
		if (timeIn.indexOf(":") > 0) {
			timeDelimiter = ":";
		} else if (timeIn.indexOf(".") > 0) {
			timeDelimiter = ".";
		} else {
			return httpdDateTime;
		}

		int monthNum = 0;
		String month = "";
		String day = "";
		String year = "";
		if(this.isLogTypeZero()) { //MM DD YYYY
			monthNum = DateFormatter2.parseInt(0, StringUtil.getTokenIndex(dateIn ,dateDelimiter, 1 ));
			day = StringUtil.getTokenIndex(dateIn ,dateDelimiter, 2 );
			year = DateUtil.expandTwoDigitYear(StringUtil.getTokenIndex(dateIn ,dateDelimiter, 3 ));

		}
		else if (this.isLogTypeOne()) { //DD MM YYYY
			day = StringUtil.getTokenIndex(dateIn ,dateDelimiter, 1 );
			monthNum = DateFormatter2.parseInt(0, StringUtil.getTokenIndex(dateIn ,dateDelimiter, 2 ));
			year = DateUtil.expandTwoDigitYear(StringUtil.getTokenIndex(dateIn ,dateDelimiter, 3 ));

		}
		else if (this.isLogTypeTwo()) { //YYYY MM DD
			year = StringUtil.getTokenIndex(dateIn ,dateDelimiter, 1 );
			monthNum = DateFormatter2.parseInt(0, StringUtil.getTokenIndex(dateIn ,dateDelimiter, 2 ));
			day = StringUtil.getTokenIndex(dateIn ,dateDelimiter, 3 );
			year = DateUtil.expandTwoDigitYear(year);
		}
		else {// DEFAULT: MM DD YYYY
			monthNum = DateFormatter2.parseInt(0, StringUtil.getTokenIndex(dateIn ,dateDelimiter, 1 ));
			day = StringUtil.getTokenIndex(dateIn ,dateDelimiter, 2 );
			year = DateUtil.expandTwoDigitYear(StringUtil.getTokenIndex(dateIn ,dateDelimiter, 3));
		}

		int hour = DateFormatter2.parseInt(0, StringUtil.getTokenIndex(timeIn ,timeDelimiter, 1 ));
		String min = StringUtil.getTokenIndex(timeIn ,timeDelimiter, 2 );
		String sec = StringUtil.getTokenIndex(timeIn ,timeDelimiter, 3 );

		switch (monthNum) {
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
			// Any month number outside 1 to 12 becomes the text ERROR inside the returned string.
			default:
				month = "ERROR";
				break;
		}
		day = StringUtil.padAligned(day, "0", 2, "__RIGHT");
		min = StringUtil.padAligned(min, "0", 2 , "__RIGHT");
		sec = StringUtil.padAligned(sec, "0", 2, "__RIGHT");

			// Example, log type 0: dateIn '3/7/24' and timeIn '9:05:07' give month Mar, with day
			// and hour padded to two characters with '0', producing '[07/Mar/' plus the expanded
			// year plus ':09:05:07', with no closing bracket or zone.
			httpdDateTime = "[" + day + "/" + month  + "/" + year + ":" + StringUtil.padAligned(DateFormatter2.intToString("ERROR", hour), "0", 2, "__RIGHT") + ":" + min + ":" + sec;
		return httpdDateTime;

	}

	//--------------------------------------------------------------------------
	//	Method
	//--------------------------------------------------------------------------
	/** This method will read a line from the logfile.  An empty line or a
	 * header/comment line is skipped by reading the next line.
	 *
	 * @param inFile File we are reading from.
	 * @return Line read from the logfile, or null at the end of the file.
	 */
	public String readLogLine(RandomAccessFile inFile)
	{
		String methodName = "readLineFromLogfile";
		String outData = "";
		// An empty first line gets one extra read; after that, up to four passes each replace a
		// header-marker or '#' line with the next line read.
		outData = fileHandler.readLine(inFile);
		if (outData != null) {
			if (outData.equals(""))
				outData = fileHandler.readLine(inFile);
			if(outData != null) {
				int lineCount = 0;
				// The loop runs only while the line is non-empty; a data line stays unchanged
				// through the remaining passes, and a skipped line followed by an empty one makes
				// this return the empty string.
				while((lineCount < 4) & (!outData.equals(""))) {
					if(outData.equals("")) {
						outData = fileHandler.readLine(inFile);
					}
					if(outData != null) {
						// Example: a header line, then '#note', then a record; pass 1 clears the
						// header and reads '#note', and pass 2 clears that and reads the record,
						// which is returned.
						if(outData.startsWith(parseConfig.timeToken)) {
							outData = "";
						}
						else if (outData.startsWith("#")) {
							outData = "";
						}
					}
					if(outData.equals("")) {
						outData = fileHandler.readLine(inFile);
					}
					if(outData == null) {
						break;
					}
					lineCount += 1;
				}
			}
		}
		return outData;
	} // readLogLine

	//--------------------------------------------------------------------------
	//	Method
	//--------------------------------------------------------------------------
	/** This method will read a line from the logfile.  An empty line or a
	 * header/comment line is skipped by reading the next line.
	 *
	 * @param fileInfo File we are reading from.
	 * @return Line read from the logfile, or null at the end of the file.
	 */
	public String readLine(ConfigFile fileInfo)
	{
		String methodName = "readLineFromLogfile";
		String outData = "";
		// Uses the same skipping rules as readLogLine, read through readNextLine on a ConfigFile;
		// getHeaderRecord relies on this method.
		outData = fileHandler.readNextLine(fileInfo);
		if (outData != null) {
      if (outData.equals(""))
        outData = fileHandler.readNextLine(fileInfo);
      if(outData != null) {
        int lineCount = 0;
        while((lineCount < 4) & (!outData.equals(""))) {
          if(outData.equals("")) {
            outData = fileHandler.readNextLine(fileInfo);
          }
          if(outData != null) {
            if(outData.startsWith(parseConfig.timeToken)) {
              outData = "";
            }
            else if (outData.startsWith("#")) {
              outData = "";
            }
          }
          if(outData.equals("")) {
            outData = fileHandler.readNextLine(fileInfo);
          }
          if(outData == null) {
            break;
          }
          lineCount += 1;
        }
      }
    }
		return outData;
	} // readLine


	@Override
	public void parseUrls(String line) {
		LogParseData config = parseConfig;
		// Host (token 5) and path (token 6) are joined; a missing path becomes '/', and one double
		// quote is stripped from each end, so 'example.com' with '"/a.html"' gives
		// 'example.com/a.html'.
		String urlTemp = getToken(line, 5);
		if(urlTemp != null) {
			String fileTemp = getToken(line, 6);
			if(fileTemp == null) {
				fileTemp = "/";
			}
			else {
				if (fileTemp.startsWith("\"")) {
					fileTemp = fileTemp.substring(1, fileTemp.length());
				}
				if (fileTemp.endsWith("\"")) {
					fileTemp = fileTemp.substring(0, fileTemp.length() - 1);
				}
			}
			urlTemp += fileTemp;
		}
		LogParseData config1 = parseConfig;
		String protocolToken = this.getToken(line, 4);

		masterConfig.dataSource.urlStats.addUrl(urlTemp, protocolToken, this.parseConfig.getSslString(), this.parseConfig.isAddHttpProtocol());

	}

	/**
	 * Check to see if the ResultCode is valid
	 * 
	 * @param resultCodeIn String value of the resultCode
	 * @param resultNotation type of resultCode coming in
	 * @return always true
	 */
	public boolean isResultCodeValid(String resultCodeIn, String resultNotation)  {
		// Every result code is accepted, whatever its value or notation.
		return true;
	}

	@Override
	public boolean isHeaderRecordValid(String currentFileName){
		// NOT_A_HEADER does not contain the marker, so a file that cannot be opened or has no
		// lines fails this check.
		String headerStr = this.getHeaderRecord(currentFileName);

		// Default To False
		boolean foundHeader = false;

		if (headerStr != null)  {
			if(headerStr.indexOf(parseConfig.timeToken) > -1) {
				foundHeader = true;
			}
		}

		return foundHeader;
	} // isHeaderRecordValid

	@Override
	public boolean verifyRecordLogfileSpecific(String inputLine) {
		String methodName = "verifyRecordLogfileSpecific";

		// Lowercasing lets mixed-case records match the lowercase patterns; when none match, each
		// missing pattern is logged separately at medium level.
		inputLine = inputLine.toLowerCase();
		boolean validInput = false;
		// Valid when the line contains any of the expected patterns
		if(inputLine.indexOf(headerStatus) == -1 && inputLine.indexOf(httpsPattern) == -1 && inputLine.indexOf(httpPattern) == -1 ) {
      if (inputLine.indexOf(headerStatus) == -1 && logging.getInstance().pmedReady())
        logging.getInstance().pmed(logSourceName, methodName, "ERROR:inputLine=DOES NOT CONTAIN(" + headerStatus + ")");
      if (inputLine.indexOf(httpsPattern) == -1 && logging.getInstance().pmedReady())
        logging.getInstance().pmed(logSourceName, methodName, "ERROR:inputLine=DOES NOT CONTAIN(" + httpsPattern + ")");
      if (inputLine.indexOf(httpPattern) == -1 && logging.getInstance().pmedReady())
        logging.getInstance().pmed(logSourceName, methodName, "ERROR:inputLine=DOES NOT CONTAIN(" + httpPattern + ")");
		}
		else {
			validInput = true;
		}

		return validInput;
	} // verifyRecordLogfileSpecific

}
