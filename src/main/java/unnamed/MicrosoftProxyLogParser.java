package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class MicrosoftProxyLogParser extends MicrosoftProxyMasterParser {

    public static String logCategory = "logsMicrosoftProxy";

    public MicrosoftProxyLogParser(cfsCfgMaster ms, int id) {
        super(ms, id);
        String methodName = "contructor";
        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(this.logCategory, methodName, "BEGIN...");
        }
        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(this.logCategory, methodName, "END.");
        }
    }

    @Override
    public long getDateTimeLong(String record) {
        String methodName = "getDateTimeLong";
        long returnTime = 0;
        final String date = getToken(record, 2);
        final String time = getToken(record, 3);
        // Returns 0 when formatHttpdDateTime gives null.
        String apacheDate = formatHttpdDateTime(date, time);
        if (apacheDate != null) {
            returnTime = DateUtil.parseApacheLogDate(apacheDate);
        }
        return returnTime;
    }

    /**
     * Converts a US, European or international Microsoft date and time to
     * an httpd date.
     *
     * <pre>
     * European Date
     *	1st Token  -- The first MICROSOFT Date Token is the day.
     *	2nd Token  -- The second MICROSOFT Date Token is the month.
     *	3rd Token  -- The third MICROSOFT Date Token is the year.
     * US Date
     *	1st Token  -- The first MICROSOFT Date Token is the month.
     *	2nd Token  -- The second MICROSOFT Date Token is the day.
     *	3rd Token  -- The third MICROSOFT Date Token is the year.
     * International Date
     *	1st Token  -- The first MICROSOFT Date Token is the year.
     *	2nd Token  -- The second MICROSOFT Date Token is the month.
     *	3rd Token  -- The third MICROSOFT Date Token is the day.
     * </pre>
     *
     * @return [day/MMM/YYYY:HH:MM:SS, e.g. [15/Apr/2003:16:25:42, or null
     *         when a value is missing or no delimiter is found
     */
    @Override
    public String formatHttpdDateTime(String date, String time) {
        String methodName = "convertDateTimeToHttpdDateTime";
        String returnString = null;
        if (date == null) {
            return returnString;
        }
        if (time == null) {
            return returnString;
        }
        String delimiter = null;
        // The delimiter must appear after the first character; a value starting with it, or
        // containing none of these, is rejected.
        if (date.indexOf("/") > 0) {
            delimiter = "/";
        } else if (date.indexOf("-") > 0) {
            delimiter = "-";
        } else if (date.indexOf(".") > 0) {
            delimiter = ".";
        } else {
            return returnString;
        }
        String timeDelimiter = null;
        if (time.indexOf(":") > 0) {
            timeDelimiter = ":";
        } else if (time.indexOf(".") > 0) {
            timeDelimiter = ".";
        } else {
            return returnString;
        }
        int month = 0;
        String day = "";
        String year = "";
        // Log type zero is US order, type one European and type two international. With no type
        // set, US order is used.
        if (isLogTypeZero()) {
            // For example, "4/15/03" with "16:25:42" in US order gives "[15/Apr/2003:16:25:42",
            // assuming the two-digit year expands to 2003.
            month = DateFormatter2.parseInt(0, StringUtil.getTokenIndex(date, delimiter, 1));
            day = StringUtil.getTokenIndex(date, delimiter, 2);
            year = StringUtil.getTokenIndex(date, delimiter, 3);
            year = DateUtil.expandTwoDigitYear(year);
        } else if (isLogTypeOne()) {
            day = StringUtil.getTokenIndex(date, delimiter, 1);
            month = DateFormatter2.parseInt(0, StringUtil.getTokenIndex(date, delimiter, 2));
            year = StringUtil.getTokenIndex(date, delimiter, 3);
            year = DateUtil.expandTwoDigitYear(year);
        } else if (isLogTypeTwo()) {
            year = StringUtil.getTokenIndex(date, delimiter, 1);
            month = DateFormatter2.parseInt(0, StringUtil.getTokenIndex(date, delimiter, 2));
            day = StringUtil.getTokenIndex(date, delimiter, 3);
            year = DateUtil.expandTwoDigitYear(year);
        } else {
            // Assume US Format if date log type is not found.
            month = DateFormatter2.parseInt(0, StringUtil.getTokenIndex(date, delimiter, 1));
            day = StringUtil.getTokenIndex(date, delimiter, 2);
            year = StringUtil.getTokenIndex(date, delimiter, 3);
            year = DateUtil.expandTwoDigitYear(year);
        }
        int hour = DateFormatter2.parseInt(0, StringUtil.getTokenIndex(time, timeDelimiter, 1));
        String minute = StringUtil.getTokenIndex(time, timeDelimiter, 2);
        String second = StringUtil.getTokenIndex(time, timeDelimiter, 3);
        String monthString = "ERROR";
        switch (month) {
        case 1: {
            monthString = "Jan";
            break;
        }
        case 2: {
            monthString = "Feb";
            break;
        }
        case 3: {
            monthString = "Mar";
            break;
        }
        case 4: {
            monthString = "Apr";
            break;
        }
        case 5: {
            monthString = "May";
            break;
        }
        case 6: {
            monthString = "Jun";
            break;
        }
        case 7: {
            monthString = "Jul";
            break;
        }
        case 8: {
            monthString = "Aug";
            break;
        }
        case 9: {
            monthString = "Sep";
            break;
        }
        case 10: {
            monthString = "Oct";
            break;
        }
        case 11: {
            monthString = "Nov";
            break;
        }
        case 12: {
            monthString = "Dec";
            break;
        }
        default: {
            monthString = "ERROR";
            break;
        }
        }
        day = StringUtil.padAligned(day, "0", 2, "__RIGHT");
        minute = StringUtil.padAligned(minute, "0", 2, "__RIGHT");
        second = StringUtil.padAligned(second, "0", 2, "__RIGHT");
        // The result has no closing bracket and no timezone, and is still returned when the month
        // is ERROR; that case is only logged.
        returnString = "[" + day + "/" + monthString + "/" + year + ":" + StringUtil.padAligned(DateFormatter2.formatInt("ERROR", hour), "0", 2, "__RIGHT") + ":" + minute + ":" + second;
        if (monthString.equals("ERROR")) {
            StringBuffer sb = new StringBuffer();
            if (isLogTypeZero()) {
                sb.append("US:");
            } else if (isLogTypeOne()) {
                sb.append("EURO:");
            } else if (isLogTypeTwo()) {
                sb.append("INTERNATIONAL:");
            }
            sb.append("Given Date(");
            sb.append(date);
            sb.append("),");
            sb.append("Given Time(");
            sb.append(time);
            sb.append("),");
            sb.append("Delimiters(");
            sb.append(delimiter);
            sb.append(",");
            sb.append(timeDelimiter);
            sb.append("),");
            sb.append("Return Value(");
            sb.append(returnString);
            sb.append(")");
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(this.logCategory, methodName, sb.toString());
            }
        }
        return returnString;
    }
}
