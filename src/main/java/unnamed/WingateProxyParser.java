/*
 * Parses space- or tab-delimited proxy lines on top of LogfileParser. isLogfileAccepted builds the
 * token layout in parseConfig when tokensSet is false. readLine skips lines until verifyRecord
 * accepts one, and verifyRecordLogfileSpecific requires "Requested:" as token 6. getDateTimeLong
 * feeds tokens 2 and 3 through formatHttpdDateTimeFlagged into Apache-style date text. URLs come
 * from token 5, and result codes are never checked.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class WingateProxyParser extends LogfileParser
{
  public static String sourceName = "logsWingateProxy";

  public WingateProxyParser(cfsCfgMaster _cfg, int _myLogType)
  {
    super(_cfg,_myLogType);
    String MY_METHOD_NAME = "contructor";
    if (logging.getInstance().pminReady()) logging.getInstance().pmin(sourceName, MY_METHOD_NAME, "BEGIN...");
    // headerStatus is set once here, before any logfile is accepted.
    headerStatus = "Service";
    if (logging.getInstance().pminReady()) logging.getInstance().pmin(sourceName, MY_METHOD_NAME, "END.");
  }

  @Override
  public void initialize(boolean _resetFlag) {
    setupResultCodes(_resetFlag);
  }

  @Override
  public boolean isLogfileAccepted(LogfileData inRec) {
    String MY_METHOD_NAME = "setLogfileParseData";
    boolean retval = true;
    setCurrentLogfile(inRec);
    if (parseConfig.tokensSet) {
      if (logging.getInstance().pmedReady())
        logging.getInstance().pmed(sourceName, MY_METHOD_NAME, "The Logfile Parse Data has already been set for(" + inRec.getFullName() + ")");
    } else {
      // onReset sets the space-and-tab delimiter before resetAll runs, and the layout below
      // follows both.
      onReset();
      parseConfig.resetAll();
      parseConfig.setLogsClassname(sourceName);

      parseConfig.setLoginType(LogParseData.INDEX);
      parseConfig.setIpType(LogParseData.INDEX); parseConfig.setDateType(LogParseData.INDEX); parseConfig.setTimeType(LogParseData.INDEX);
      parseConfig.setUrlType(LogParseData.INDEX);

      // Date is token 1, time 2, IP 3 and login 4, and the URL comes from token 7. Protocol,
      // result code and bytes are not configured here.
      parseConfig.setLoginIndex(4); parseConfig.setIpIndex(3); parseConfig.setDateIndex(1); parseConfig.setTimeIndex(2); 

      parseConfig.setUrlIndex(7);

      if (logging.getInstance().pmedReady()) logging.getInstance().pmed(sourceName, MY_METHOD_NAME, "The Logfile Parse Data is now set for(" + inRec.getFullName() + ")");
    }
    return retval; }

  @Override
  public void onReset() {
    parseConfig.setTokenDelimiter(" \t");
  }

  @Override
  public long getDateTimeLong(String _line) {
    String MY_METHOD_NAME = "getDateTimeLong";
    long retval = 0L;
    String date = getToken(_line, 2);
    String timeText = getToken(_line, 3);

    // isLogTypeZero chooses month-first order for the date token.
    return DateUtil.parseApacheLogDate(formatHttpdDateTimeFlagged(isLogTypeZero(), date, timeText));
  }

  @Override
  public String formatHttpdDateTimeFlagged(boolean mmddyyFormat, String _date, String _time) {
    String MY_METHOD_NAME = "convertDateTimeToHttpdDateTime";
    String retval = null;
    int hour;
    String minute;
    String second;
    int month;
    // A null date or time gives null instead of a formatted string.
    if (_date == null) return retval;
    if (_time == null) return retval;
    String sepChar;
    // Separators are tried in the order slash, dash, dot. One only counts if it appears after the
    // first character, so a leading separator or none at all gives null.
    if (_date.indexOf("/") > 0)
      sepChar = "/";
    else if (_date.indexOf("-") > 0)
      sepChar = "-";
    else if (_date.indexOf(".") > 0) {
      sepChar = ".";
    }
    else return retval;

    String timeSepChar;
    if (_time.indexOf(":") > 0)
      timeSepChar = ":";
    else if (_time.indexOf(".") > 0)
      timeSepChar = ".";
    else {
      return retval;
    }

    String finalDate = "";
    String day;
    // With mmddyyFormat true, date text a/b/c gives month a and day b; otherwise it gives day a
    // and month b. The third part is always the year, passed through expandTwoDigitYear.
    if (mmddyyFormat)
    {
      month = DateFormatter2.parseInt(0, StringUtil.getNthToken(_date, sepChar, 1));

      day = StringUtil.getNthToken(_date, sepChar, 2);
    }
    else {
      month = DateFormatter2.parseInt(0, StringUtil.getNthToken(_date, sepChar, 2));

      day = StringUtil.getNthToken(_date, sepChar, 1);
    }
    String year = DateUtil.expandTwoDigitYear(StringUtil.getNthToken(_date, sepChar, 3));

    hour = DateFormatter2.parseInt(0, StringUtil.getNthToken(_time, timeSepChar, 1));

    minute = StringUtil.getNthToken(_time, timeSepChar, 2);

    second = StringUtil.getNthToken(_time, timeSepChar, 3);

    // A month outside 1 to 12, including a non-numeric one parsed to 0, leaves the text "ERROR".
    String monthText = "ERROR";
    switch (month) {
    case 1:
      monthText = "Jan";
      break;
    case 2:
      monthText = "Feb";
      break;
    case 3:
      monthText = "Mar";
      break;
    case 4:
      monthText = "Apr";
      break;
    case 5:
      monthText = "May";
      break;
    case 6:
      monthText = "Jun";
      break;
    case 7:
      monthText = "Jul";
      break;
    case 8:
      monthText = "Aug";
      break;
    case 9:
      monthText = "Sep";
      break;
    case 10:
      monthText = "Oct";
      break;
    case 11:
      monthText = "Nov";
      break;
    case 12:
      monthText = "Dec";
    }

    // Day, minute, second and hour are each padded with "0" to two characters. For example, time
    // 9:5:3 yields hour, minute and second parts 09, 05 and 03.
    day = StringUtil.pad(day, "0", 2, "__RIGHT");
    minute = StringUtil.pad(minute, "0", 2, "__RIGHT");
    second = StringUtil.pad(second, "0", 2, "__RIGHT");

    String hourText = StringUtil.pad(DateFormatter2.intToString("ERROR", hour), "0", 2, "__RIGHT");

    // Builds "[day/Mon/year:hh:mm:ss" for DateUtil.parseApacheLogDate.
    retval = "[" + day + "/" + monthText + "/" + year + ":" + hourText + ":" + minute + ":" + second;
    return retval;
  }

  @Override
  public boolean verifyRecordLogfileSpecific(String _line) {
    boolean retval = false;
    // Token 6 must exactly equal "Requested:", case included; a missing token also fails.
    String token = StringUtil.getNthToken(_line, parseConfig.getTokenDelimiter(), 6);
    if (token == null) {
      if (logging.getInstance().pmedReady()) logging.getInstance().pmed(sourceName, "verifyRecordLogfileSpecific", "ERROR:inputLine=token 6 is NULL");

    }
    else if (!token.equals("Requested:")) {
      if (logging.getInstance().pmedReady()) logging.getInstance().pmed(sourceName, "verifyRecordLogfileSpecific", "ERROR:inputLine=token 6 is not \"Requested:\"");

    }
    else
    {
      retval = true;
    }
    return retval;
  }

  @Override
  public String readLine(ConfigFile cf) {
    String MY_METHOD_NAME = "readLineFromLogfile";
    int MAX_ATTEMPTS = 10;
    String inputLine = "";
    // Up to ten lines are read, and the loop stops at the first that passes verifyRecord by
    // pushing i to the limit. If none pass, the tenth line read is returned anyway.
    for (int i = 0; i < MAX_ATTEMPTS; i++) {
      inputLine = fileHandler.readNextLine(cf);
      if (verifyRecord(inputLine)) {
        i = MAX_ATTEMPTS;
      }
    }
    return inputLine;
  }

  @Override
  public void parseUrls(String _line) {
    String urlHost = getToken(_line, 5);
    // Token 5 is passed as the URL, with "IGNORE" as the method text.
    masterConfig.dataSource.urlHandler.addUrl(urlHost, "IGNORE", parseConfig.getSslString(), parseConfig.isAddHttpProtocol());
  }

  @Override
  public boolean isResultCodeValid(String _line, String _rc) {
    // Every line passes, since no result code is checked.
    return true;
  }
}
