/*
 * Holds one calendar day taken from a millisecond timestamp. initialize fills the year, month and
 * day and a month-year string through DateUtil, then builds two Long keys from month/day/year
 * text. The day key is the object's identity: compareTo, equals and hashCode all use only it, so
 * two instances made from different times on the same day are equal. getStartOfDayMillis and
 * getEndOfDayMillis rebuild times from the stored fields with java.util.Calendar in the default
 * time zone, treating the month as 1-based.
 */
package unnamed;

import java.util.Calendar;

/**
 * The calendar date stores year, month, and day data
 * suiteable for passing to calendars, etc.
 */
public class CalendarDate implements Comparable {

	private static final String dataTag = "utilDateTimeData";

	/**
	 * These stay -1, and the Long fields below stay null, only until initialize runs; both
	 * constructors call it.
	 */
	private int    year		= -1;
	private int    month	= -1;
	private int    day		= -1;

	private String dateString	= null;
	private Long   monthStart	= null;
	private Long   dayKey		= null;
	private Long   timestamp	= null;

	/**
	 * Constructor
	 */
	public CalendarDate() {
		String tag = dataTag;
		// The no-argument form holds the day that contains timestamp 0.
		this.initialize(0);
	}

	/**
	 * Constructor
	 */
	public CalendarDate(long timestamp) {
		String tag = dataTag;
		this.initialize(timestamp);
	}

	/**
	 * Init
	 */
	public void initialize(long timestamp) {
		String tag = "init";
		this.setTimestamp(timestamp);
		this.setYear(timestamp);
		this.setMonth(timestamp);
		this.setDay(timestamp);
		this.setDateString(timestamp);
		// Both keys read getMonth, getDay and getYear, so they must run after the setters above;
		// run earlier they would see -1.
		this.computeMonthStart();
		this.computeDayKey();
	}

	/**
	 * setTimestamp
	 */
	private void setTimestamp(long timestamp) {
		this.timestamp = new Long(timestamp);
	}

	/**
	 * getTimestamp
	 */
	public Long getTimestamp() {
		return this.timestamp;
	}

	/**
	 * setYear
	 */
	private void setYear(long timestamp) {
		this.year = DateUtil.yearOf(timestamp);
	}

	/**
	 * getYear
	 */
	public int getYear() {
		return this.year;
	}

	/**
	 * setDateString
	 */
	private void setDateString(long timestamp) {
		this.dateString = DateUtil.formatMonthYear(timestamp);
	}

	/**
	 * getDateString
	 */
	public String getDateString() {
		return this.dateString;
	}

	/**
	 * computeMonthStart
	 */
	private void computeMonthStart() {
		StringBuffer ms = new StringBuffer();
		// Builds month/day/year text with the day fixed at 1, each part padded to two characters
		// with "0" by StringUtil.padAligned. For month 3 the text starts with month 3, day 1, then
		// the year. The stored value is whatever DateUtil.endOfDayMillis returns for that text.
		ms.append(StringUtil.padAligned(DateFormatter2.intToString("0", this.getMonth()), "0", 2, "__RIGHT"));
		ms.append("/");
		ms.append(StringUtil.padAligned(DateFormatter2.intToString("0", 1), "0", 2, "__RIGHT"));
		ms.append("/");
		ms.append(this.getYear());
		this.monthStart =  new Long(DateUtil.endOfDayMillis(ms.toString()));
	}

	/**
	 * getMonthStart
	 */
	public Long getMonthStart() {
		return this.monthStart;
	}

	/**
	 * computeDayKey.
	 */
	private void computeDayKey() {
		StringBuffer mk = new StringBuffer();
		// Same layout as computeMonthStart but with the real day, so every timestamp within one
		// day yields the same text and the same key.
		mk.append(StringUtil.padAligned(DateFormatter2.intToString("0", this.getMonth()), "0", 2, "__RIGHT"));
		mk.append("/");
		mk.append(StringUtil.padAligned(DateFormatter2.intToString("1", this.getDay()), "0", 2, "__RIGHT"));
		mk.append("/");
		mk.append(this.getYear());
		this.dayKey =  new Long(DateUtil.endOfDayMillis(mk.toString()));
	}

	/**
	 * getDayKey.
	 */
	public Long getDayKey() {
		return this.dayKey;
	}

	/**
	 * setMonth
	 */
	private void setMonth(long timestamp) {
		this.month = DateUtil.monthIndex(timestamp);
	}

	/**
	 * getMonth
	 */
	public int getMonth() {
		return this.month;
	}

	/**
	 * setDay
	 */
	private void setDay(long timestamp) {
		this.day = DateUtil.dayOfMonth(timestamp);
	}

	/**
	 * getDay
	 */
	public int getDay() {
		return this.day;
	}

	/**
	 * get24HourStartTime
	 */
	public long getStartOfDayMillis() {
		String tag = "get24HourStartTime";
		Calendar cal = Calendar.getInstance();
		// clear() zeroes every field, milliseconds included, so the result is exactly
		// 00:00:00.000. Subtracting 1 turns the stored month into Calendar's 0-based month, so 3
		// becomes Calendar.MARCH.
		cal.clear();
		cal.set(this.getYear(), this.getMonth() - 1, this.getDay(), 0, 0, 0);
		return cal.getTime().getTime();
	}

	/**
	 * get24HourStopTime
	 */
	public long getEndOfDayMillis()
	{
		String tag = "get24HourStopTime";
		Calendar cal = Calendar.getInstance();
		cal.clear();
		// Milliseconds stay 0 after clear(), so this is 23:59:59.000 and the day's last 999 ms
		// fall after it.
		cal.set(this.getYear(), this.getMonth() - 1, this.getDay(), 23, 59, 59);
		return cal.getTime().getTime();
	}

	/**
	 * Compare to other objects of the same type.  Compare
	 * on the day key.
	 */
	@Override
	public int compareTo(Object obj) {
		// Any argument that is not a CalendarDate, null included, gives -1, so equals is false for
		// it.
		int cmpResult = -1;
		if(obj instanceof CalendarDate) {
			cmpResult = this.dayKey.compareTo(((CalendarDate)obj).getDayKey());
		}
		return cmpResult;
	}

	/**
	 * Returns true if the same day key else false
	 */
	@Override
	public boolean equals(Object obj) {
		String tag = "equals";
		boolean isEqual = false;
		if(this.compareTo(obj) == 0) {
			isEqual = true;
		}
		return isEqual;
	}

	/**
	 * Hash code consistent with equals, based on the day key
	 */
	@Override
	public int hashCode() {
		// Agrees with equals because both depend only on dayKey.
		return this.dayKey.hashCode();
	}

	/**
	 * Return string representation of the object
	 */
	public String toString() {
		// Prints the raw key and then the fields unpadded, so month 3, day 7 appears as 3/7.
		StringBuffer rtnStr = new StringBuffer();
		rtnStr.append("YMD(");
		rtnStr.append(this.getDayKey());
		rtnStr.append("): (");
		rtnStr.append(this.getMonth());
		rtnStr.append("/");
		rtnStr.append(this.getDay());
		rtnStr.append("/");
		rtnStr.append(this.getYear());
		rtnStr.append(")");
		return rtnStr.toString();
	}
}
