package unnamed;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import wc.utils.logging.logging;
import wc.utils.timeframes.timeframesData;

public class DateUtil
{
	/**
	 * Source name passed to every logging call in this class.
	 */
	private static String logName = "utilDateTime";

	/**
	 * Passed as an argument to DateFormatter2 in expandTwoDigitYear.
	 */
	private static String baseYearText = "2010";
	/**
	 * Passed to DateFormatter2.parseInt for the year token in endOfDayMillis and in
	 * expandTwoDigitYear.
	 */
	private static int baseYear = 2010;

	/**
	 * Written by setHourLabels and read by toMillisFromParts on the same instance, so these two
	 * must be called in that order on one object.
	 */
	public String hourText = null;
	public String ampmText = null;
	/**
	 * Static, so every caller of randomHourLabel overwrites the same pair; randomAmPm must be read
	 * right after the call that produced randomHour.
	 */
	public static String randomHour = null;
	public static String randomAmPm = null;
	
	/**
	 * The dots matter: parseColonTimestamp removes them so these labels parse as the "AM"/"PM"
	 * text that the "a" pattern expects.
	 */
	public static String amLabel = "A.M.";
	public static String pmLabel = "P.M.";
	/**
	 * Index 0 is the morning label and index 1 the afternoon label; randomHourLabel relies on this
	 * order.
	 */
	public static String[] amPmLabels = { amLabel, pmLabel };
	/**
	 * Indexed by month number minus 1 in toMillisFromParts; the English abbreviations match the
	 * MMM field of colonDate12Format.
	 */
	public static String[] monthShortNames = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
	/**
	 * Sunday comes first, so an index equals Calendar.DAY_OF_WEEK minus 1, matching dayOfWeekIndex
	 * and shortWeekdayIndex.
	 */
	public static String[] weekdayNames = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
	/**
	 * Compared with the English "E" output of dayNameFormat in shortWeekdayIndex, so the spelling
	 * must stay in step with that locale.
	 */
	public static String[] weekdayShortNames = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
	/**
	 * Arrays.asList gives a fixed-size list: set works, add and remove throw
	 * UnsupportedOperationException.
	 */
	public static List<String> weekdayShortList = Arrays.asList(new String[]{ "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" });
	/**
	 * Index 0 holds "12", so an index is an hour on the 12-hour clock counted from midnight or
	 * noon.
	 */
	public static String[] hourLabels = { "12", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11" };

	// These are intended for adding/subtracting from time values to get
	// seconds/minutes/hours/days/weeks of time
	public static long millisPerSecond = 1000;
	/**
	 * Each unit is derived from the one before when the class loads; these fields are not final,
	 * so reassigning millisPerSecond later leaves the others unchanged. millisPerWeek comes to
	 * 604,800,000.
	 */
	public static long millisPerMinute = millisPerSecond * 60;
	public static long millisPerHour = millisPerMinute * 60;
	public static long millisPerDay = millisPerHour * 24;
	public static long millisPerWeek = millisPerDay * 7;
	
	public static int pendingCount = 0;
	/**
	 * Divisor in computeOffsetRatio; it starts at 0, and long division by 0 throws
	 * ArithmeticException, so setUtcOffsetMinutes must run first.
	 */
	public static long utcOffsetMillis = 0;
	/**
	 * Filled on the first call to applyDefaultOffset and kept, so a later change of the JVM
	 * default zone is not seen there.
	 */
	private static TimeZone defaultTimeZone = null;

    // A compact format like "20090930"
	private static final ThreadSafeDateFormat compactDateFormat = new ThreadSafeDateFormat("yyyyMMdd", Locale.ENGLISH);

	// A compact month stamp format like "200909"
	private static final ThreadSafeDateFormat monthStampFormat = new ThreadSafeDateFormat("yyyyMM", Locale.ENGLISH);

	// A compact month stamp format like "2009Sep"
	private static final ThreadSafeDateFormat monthNameYearFormat = new ThreadSafeDateFormat("yyyyMMM", Locale.ENGLISH);

	// A year format like "2009"
	private static final ThreadSafeDateFormat yearFormat = new ThreadSafeDateFormat("yyyy", Locale.ENGLISH);

	// Kind of ISO standard format "2011-09-15"
	private static final ThreadSafeDateFormat isoDateFormat = new ThreadSafeDateFormat(
		"yyyy-MM-dd", java.util.Locale.ENGLISH);

	// Kind of ISO standard format "2011-09-15 16:50:20"
	private static final ThreadSafeDateFormat isoDateTimeFormat = new ThreadSafeDateFormat(
		"yyyy-MM-dd HH:mm:ss", java.util.Locale.ENGLISH);

    // A compact minute format like "200909221130"
	private static final ThreadSafeDateFormat compactMinuteFormat = new ThreadSafeDateFormat("yyyyMMddHHmm", Locale.ENGLISH);

    // A compact hour format like "2009092211"
	private static final ThreadSafeDateFormat compactHourFormat = new ThreadSafeDateFormat("yyyyMMddHH", Locale.ENGLISH);

    // A compact seconds format like "20090922113000"
	private static final ThreadSafeDateFormat compactSecondFormat = new ThreadSafeDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);

    // A compact time of day format like "113000"
	private static final ThreadSafeDateFormat timeOfDayFormat = new ThreadSafeDateFormat("HHmmss", Locale.ENGLISH);

    // A medium date "Sep 10, 2009"
	private static final ThreadSafeDateFormat mediumDateFormat = new ThreadSafeDateFormat("MMM dd, yyyy", Locale.ENGLISH);

    // A medium date "Sep 10, 2009"
	private static final ThreadSafeDateFormat mediumDateFormatAlt = new ThreadSafeDateFormat("MMM dd, yyyy", Locale.ENGLISH);

    // A medium date "Sep 10, 2009"
	private static final ThreadSafeDateFormat mediumDateFormatB = new ThreadSafeDateFormat("MMM dd, yyyy", Locale.ENGLISH);

	/**
	 * The quoted '[' makes the text begin with a literal bracket, e.g. "[10/Sep/2009:13:55:36";
	 * parseApacheLogDate tries this first.
	 */
	private static final ThreadSafeDateFormat apacheLogMonthFormat = new ThreadSafeDateFormat("'['dd/MMM/yyyy:HH:mm:ss", Locale.ENGLISH);
	/**
	 * Same layout with a numeric month; used as the fallback in parseApacheLogDate and not used
	 * for formatting.
	 */
	private static final ThreadSafeDateFormat apacheLogNumericFormat = new ThreadSafeDateFormat("'['dd/MM/yyyy:HH:mm:ss", Locale.ENGLISH);
	private static final ThreadSafeDateFormat colonDateFormat = new ThreadSafeDateFormat("dd:MMM:yyyy:HH:mm:ss", Locale.ENGLISH);
	/**
	 * Day comes before month here ("yyyy/dd/MM"), unlike usDateFormat.
	 */
	private static final ThreadSafeDateFormat slashDateFormat = new ThreadSafeDateFormat("yyyy/dd/MM HH:mm:ss", Locale.ENGLISH);

	/**
	 * These single-field patterns let yearOf, monthIndex, dayOfMonth, hourOfDay, minuteOfHour and
	 * secondOfMinute read one calendar field as text and turn it into an int.
	 */
	private static final ThreadSafeDateFormat yearFieldFormat = new ThreadSafeDateFormat("yyyy", Locale.ENGLISH);
	private static final ThreadSafeDateFormat monthFieldFormat = new ThreadSafeDateFormat("MM", Locale.ENGLISH);
	private static final ThreadSafeDateFormat dayFieldFormat = new ThreadSafeDateFormat("dd", Locale.ENGLISH);
	private static final ThreadSafeDateFormat hourFieldFormat = new ThreadSafeDateFormat("HH", Locale.ENGLISH);
	private static final ThreadSafeDateFormat minuteFieldFormat = new ThreadSafeDateFormat("mm", Locale.ENGLISH);
	private static final ThreadSafeDateFormat secondFieldFormat = new ThreadSafeDateFormat("ss", Locale.ENGLISH);
	private static final ThreadSafeDateFormat usDateFormat = new ThreadSafeDateFormat("MM/dd/yyyy", Locale.ENGLISH);
	/**
	 * Each doubled quote yields one literal single quote, so output is wrapped in quotes, like
	 * '09/22/2009 11:30:00'.
	 */
	private static final ThreadSafeDateFormat quotedDateTimeFormat = new ThreadSafeDateFormat("''MM/dd/yyyy HH:mm:ss''", Locale.ENGLISH);

	/**
	 * Only the weekday and date come from the value; the time text is the quoted literal, whatever
	 * the actual time.
	 */
	private static final ThreadSafeDateFormat httpDateFormat = new ThreadSafeDateFormat("E, dd-MMM-yyyy '03:59:59 GMT'", Locale.ENGLISH);
	/**
	 * Uses hh, the 12-hour clock, with no marker; formatLongWithAmPm appends the A.M./P.M. label
	 * itself.
	 */
	private static final ThreadSafeDateFormat dayNameDateTimeFormat = new ThreadSafeDateFormat("E MMM dd,yyyy hh:mm:ss", Locale.ENGLISH);

	private static final ThreadSafeDateFormat hour12Format = new ThreadSafeDateFormat("h", Locale.ENGLISH);
	/**
	 * With Locale.ENGLISH this yields "AM" or "PM", which amLabelOf compares against.
	 */
	private static final ThreadSafeDateFormat amPmFormat = new ThreadSafeDateFormat("a", Locale.ENGLISH);
	private static final ThreadSafeDateFormat weekOfYearFormat = new ThreadSafeDateFormat("w", Locale.ENGLISH);

	/**
	 * Parse target of parseColonTimestamp, e.g. "31:Dec:2010:11:59:59:PM" once the dots of a label
	 * have been removed.
	 */
	private static final ThreadSafeDateFormat colonDate12Format = new ThreadSafeDateFormat("dd:MMM:yyyy:hh:mm:ss:a", Locale.ENGLISH);

	/**
	 * No year and no AM/PM marker, so 1 A.M. and 1 P.M. produce the same text.
	 */
	private static final ThreadSafeDateFormat shortDateTimeFormat = new ThreadSafeDateFormat("MM/dd hh:mm", Locale.ENGLISH);

	private static final ThreadSafeDateFormat dayNameFormat = new ThreadSafeDateFormat("E", Locale.ENGLISH);
	/**
	 * Same pattern as isoDateTimeFormat but a separate instance, used only by
	 * parseSqlTimestampMillis and formatSqlTimestamp.
	 */
	private static final ThreadSafeDateFormat sqlTimestampFormat = new ThreadSafeDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
 
	// Formats a time value with its day name and an A.M./P.M. label
	public static String formatLongWithAmPm(
        long longValue)
    {
        String returnValue = null;
		
		returnValue = dayNameDateTimeFormat.format(new Long(longValue));
		// The label comes from amLabelOf, giving text like "Wed Sep 23,2009 03:30:00 P.M.".
		returnValue = returnValue + " " + amLabelOf(longValue);

        return returnValue;
    }
	
	public static String formatDateTimeStyled(
		int dateStyleValue,
		int timeStyleValue,
		long longValue,
		Locale locale)
	{
		// Builds a new DateFormat on each call; the styles are DateFormat constants such as SHORT,
		// MEDIUM, LONG or FULL.
		return DateFormat.getDateTimeInstance(dateStyleValue, timeStyleValue, locale).format(new Date(longValue));
	}
	
	public static String formatDateStyled(
		int styleValue,
		long longValue)
	{
		// Uses the default locale, unlike formatDateTimeStyled, which takes one.
		return DateFormat.getDateInstance(styleValue).format(new Date(longValue));
	}
	
	public static String nowDateTimeStyled()
	{
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault()).format(new Date(nowMillis()));
	}
	
	/**
	 * Reads targetDate as month/day/year split on "/", takes token 3 as the year, token 1 as the
	 * month and token 2 as the day, and returns 23:59:59 of that day in the default zone.
	 */
	public static long endOfDayMillis(
        String targetDate)
    {
        Calendar dayCal = Calendar.getInstance();
        // Clearing first zeroes the milliseconds and every unset field, so the result is exactly
        // hh:59:59.000.
        dayCal.clear();

        dayCal.set(
            DateFormatter2.parseInt(baseYear, StringUtil.getTokenIndex(targetDate, "/", 3)),
                DateFormatter2.parseInt(1, StringUtil.getTokenIndex(targetDate, "/", 1)) - 1,
                    DateFormatter2.parseInt(1, StringUtil.getTokenIndex(targetDate, "/", 2)),
                        /* hour of day */ 23,
                            /* minute */ 59,
                                /* second */ 59);

        return dayCal.getTimeInMillis();
    }

    /**
     * Zeroes hour, minute and second but not milliseconds, so the result keeps the input's
     * millisecond part.
     */
    public static long startOfDay(
        long targetTimeValue)
    {
        Calendar dayCal = Calendar.getInstance();
        dayCal.setLenient(false);
        dayCal.setTimeInMillis(targetTimeValue);
        dayCal.set(Calendar.HOUR_OF_DAY, 0);
        dayCal.set(Calendar.MINUTE, 0);
        dayCal.set(Calendar.SECOND, 0);

        return dayCal.getTimeInMillis();
    }
    
    /**
     * Moves to day 1 at 00:00:00 of the same month; as in startOfDay, the milliseconds are kept.
     */
    public static long startOfMonth(
        long targetTimeValue)
    {
        Calendar dayCal = Calendar.getInstance();
        dayCal.setLenient(false);
        dayCal.setTimeInMillis(targetTimeValue);
        dayCal.set(Calendar.DAY_OF_MONTH, 1);
        dayCal.set(Calendar.HOUR_OF_DAY, 0);
        dayCal.set(Calendar.MINUTE, 0);
        dayCal.set(Calendar.SECOND, 0);

        return dayCal.getTimeInMillis();
    }
    
    /**
     * Drops minutes and seconds only; the milliseconds are kept.
     */
    public static long startOfHour(
        long targetTimeValue)
    {
        Calendar dayCal = Calendar.getInstance();
        dayCal.setLenient(false);
        dayCal.setTimeInMillis(targetTimeValue);
        dayCal.set(Calendar.MINUTE, 0);
        dayCal.set(Calendar.SECOND, 0);

        return dayCal.getTimeInMillis();
    }

    /**
     * Parses the 12-hour colon layout of colonDate12Format and returns 0 on any failure, including
     * null input, whose NullPointerException is caught too.
     */
    public static long parseColonTimestamp(
        String targetDateText)
    {
        long targetDateLong = 0;

		try
		{
			// Turn "A.M."/"P.M." into "AM"/"PM"
            targetDateText = targetDateText.replace(".", "");

			targetDateLong = colonDate12Format.parse(targetDateText).getTime();
		}
		catch (Exception e)
		{
		}

        return targetDateLong;
    }

    /**
     * Resolves a week number inside a year using the default locale's first day of the week and
     * minimal-days rule, and returns midnight of that week's first day.
     */
    public static long startOfWeekOfYear(
        int yearValue,
        int weekOfYearValue)
    {
		Calendar tempCalendar = Calendar.getInstance();

		// After clear, the unset day of week falls back to the calendar's first day of the week
		// during resolution.
		tempCalendar.clear();
		tempCalendar.set(Calendar.YEAR, yearValue);
		tempCalendar.set(Calendar.WEEK_OF_YEAR, weekOfYearValue);
		tempCalendar.set(Calendar.HOUR_OF_DAY, 0);
		tempCalendar.set(Calendar.MINUTE, 0);
		tempCalendar.set(Calendar.SECOND, 0);

        return tempCalendar.getTime().getTime();
    }

    /**
     * Tries the month-name layout first, then the numeric-month layout. It returns 0 when both
     * fail; a text that parses to exactly the epoch also triggers the second attempt.
     */
    public static long parseApacheLogDate(
        String targetDateText)
    {
        long targetDateLong = 0;
		
		try
		{
			targetDateLong = apacheLogMonthFormat.parse(targetDateText).getTime();
		}
		catch (Exception e)
		{
		}

		if (targetDateLong == 0)
		{
			try
			{
				targetDateLong = apacheLogNumericFormat.parse(targetDateText).getTime();
			}
			catch (Exception e)
			{
			}
		}

        return targetDateLong;
    }
	
	/**
	 * Converts a 24-hour value into a 12-hour text and label. 0 gives "12"/A.M., 1 to 11 keep
	 * their number with A.M., 12 stays "12" with P.M., and 13 to 23 lose 12 with P.M.; for
	 * example, 15 gives "3" and P.M.
	 */
	public boolean setHourLabels(
		int hour24Value)
	{
        boolean returnValue = true;
		int adjustedHour = hour24Value;
        String amPmLabel = null;

		if (hour24Value == 0)
		{
			adjustedHour = 12;
		}

		if ((hour24Value >= 13) & (hour24Value <= 23))
		{
			adjustedHour = (hour24Value - 12);
		}

		// Any value outside 0 to 11, including out-of-range input such as 24, is labelled P.M. and
		// keeps its number.
		if ((hour24Value >= 0) & (hour24Value <= 11))
		{
			amPmLabel = amLabel;
		}
		else
		{
			amPmLabel = pmLabel;
		}

		hourText = DateFormatter2.intToString("1", adjustedHour);
		ampmText = amPmLabel;
        
        return returnValue;
	}

    /**
     * Converts a 12-hour number and label back into 24-hour text on today's date, e.g. "3" with
     * P.M. gives "15" and "12" with A.M. gives "0".
     */
    public static String formatHourWithAmPm(
        String hour12Text,
		String amLabelRef)
    {
		String returnValue = null;
		Calendar tempCalendar = Calendar.getInstance();
		int hourValue = DateFormatter2.parseInt(0, hour12Text);

		// Calendar.HOUR runs 0 to 11, so 12 must become 0; because the calendar is not lenient, a
		// number above 12 makes getTimeInMillis throw IllegalArgumentException.
		if (hourValue == 12)
		{
			hourValue = 0;
		}

		tempCalendar.setLenient(false);
		tempCalendar.setTimeInMillis(nowMillis());
		tempCalendar.set(Calendar.HOUR, hourValue);

		// Only an exact match with amLabel selects morning; any other label, including "AM"
		// without dots, is treated as afternoon.
		if (amLabelRef.equals(amLabel))
		{
			tempCalendar.set(Calendar.AM_PM, Calendar.AM);
		}
		else
		{
			tempCalendar.set(Calendar.AM_PM, Calendar.PM);
		}

		// The text is not zero-padded because it comes from an int.
		returnValue = "" + DateUtil.hourOfDay(tempCalendar.getTimeInMillis());

		return returnValue;
    }

    /**
     * A value below 24 is taken as an hour of today rather than a timestamp, so 15 gives "3 P.M.";
     * a negative value breaks the non-lenient calendar and throws.
     */
    public static String formatHour12Label(
        long rawValue)
    {
        String label = null;

        if (rawValue < 24)
        {
            Calendar tempCalendar = Calendar.getInstance();
            tempCalendar.setLenient(false);
            tempCalendar.setTimeInMillis(nowMillis());
            tempCalendar.set(Calendar.HOUR_OF_DAY, (int) rawValue);   
            rawValue = tempCalendar.getTimeInMillis();
        }
		
        label = hour12Format.format(new Long(rawValue));
        label = label + " " + amLabelOf(rawValue);

        return label;
    }
	
	public static String amLabelOf(
        long millisValue)
    {
        String label = null;

		// Any output other than "PM" is reported as A.M.
		if (amPmFormat.format(new Long(millisValue)).equals("PM"))
		{
			label = pmLabel;
		}
		else
		{
			label = amLabel;
		}

        return label;
    }
	
	/**
	 * Splits the span into whole hours, minutes and seconds, dropping leftover milliseconds. Hours
	 * are not capped at 24, and 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds.
	 */
	public static String formatElapsedClock(
        long startTimeLong,
        long endTimeLong)
    {
		String label = ""; 
		long elapsedMillis = endTimeLong - startTimeLong;

		int elapsedHours = (int) (elapsedMillis / millisPerHour);
		elapsedMillis -= (elapsedHours * millisPerHour);

		int elapsedMinutes = (int) (elapsedMillis / millisPerMinute);
		elapsedMillis -= (elapsedMinutes * millisPerMinute);

		int elapsedSeconds = (int) (elapsedMillis / millisPerSecond);

		label = StringUtil.padAligned(
			DateFormatter2.intToString("1", elapsedHours),
				"0", 2, "__RIGHT") + ":" +
		StringUtil.padAligned(
			DateFormatter2.intToString("1", elapsedMinutes),
				"0", 2, "__RIGHT") + ":" +
		StringUtil.padAligned(
			DateFormatter2.intToString("1", elapsedSeconds),
				"0", 2, "__RIGHT");

        return label;
    }
	
	/**
	 * Splits the span into days, hours, minutes and seconds and drops leading zero units. Once a
	 * unit is written, each later unit is written too, with zero units as "00". For example,
	 * 120,000 ms gives "2:00", one whole day gives "1:00:00:00", and 0 gives ":00".
	 */
	public static String formatSpanCompact(
        long millisValue)
    {
		StringBuffer buffer = new StringBuffer();

		int days = (int) (millisValue / millisPerDay);
		millisValue -= (days * millisPerDay);

		int hours = (int) (millisValue / millisPerHour);
		millisValue -= (hours * millisPerHour);

		int minutes = (int) (millisValue / millisPerMinute);
		millisValue -= (minutes * millisPerMinute);

		int seconds = (int) (millisValue / millisPerSecond);

		// Counts the units written so far; a non-zero count switches later units to the padded
		// form.
		int out = 0;

		if (days > 0)
		{
			buffer.append(DateFormatter2.intToString("ERROR", days));
			buffer.append(":");
			out++;
		}

		if (hours > 0)
		{
			if (out > 0)
			{
				buffer.append(StringUtil.padAligned(DateFormatter2.intToString("ERROR", hours), "0", 2, "__RIGHT"));
			}
			else
			{
				buffer.append(DateFormatter2.intToString("ERROR", hours));
			}

			buffer.append(":");
			out++;
		}
		else
		{
			if (out > 0)
			{
				buffer.append("00:");
			}
        }

		if (minutes > 0)
		{
			if (out > 0)
			{
				buffer.append(StringUtil.padAligned(DateFormatter2.intToString("ERROR", minutes), "0", 2, "__RIGHT"));
			}
			else
			{
				buffer.append(DateFormatter2.intToString("ERROR", minutes));
			}

			buffer.append(":");
			out++;
        }
		else
		{
			if (out > 0)
			{
				buffer.append("00:");
			}
        }

		if (seconds > 0)
		{
			if (out > 0)
			{
				buffer.append(StringUtil.padAligned(DateFormatter2.intToString("ERROR", seconds), "0", 2, "__RIGHT"));
			}
			else
			{
				// A span made only of seconds starts with a colon, so 5,000 ms is written as ":"
				// plus the padded 5.
				buffer.append(":");
				buffer.append(StringUtil.padAligned(DateFormatter2.intToString("ERROR", seconds), "0", 2, "__RIGHT"));
			}
			out++;
        }
		else
		{
			if (out > 0)
			{
				// The hour and minute branches already end with ":", so this check stops a doubled
				// colon before the final "00".
				if (!buffer.toString().endsWith(":"))
				{
					buffer.append(":");
				}

				buffer.append("00");
			}
        }

		if (buffer.toString().equals(""))
		{
			buffer.append(":00");
		}

        return buffer.toString();
    }

    /**
     * Returns 0 for Sunday through 6 for Saturday, matching the order of weekdayNames.
     */
    public static int dayOfWeekIndex(
        long millisValue)
    {
		Calendar tempCalendar = Calendar.getInstance();
		tempCalendar.setTimeInMillis(millisValue);

		return (tempCalendar.get(Calendar.DAY_OF_WEEK) - 1);
    }

    /**
     * Multiplies millisPart by 3,600,000 and millisWhole by 60,000, sums them, divides by
     * utcOffsetMillis and truncates. With setUtcOffsetMinutes(60) and arguments 2 and 30, that is
     * 9,000,000 / 3,600,000 = 2.
     */
    public static int computeOffsetRatio(
        long millisPart,
        long millisWhole)
    {
        return (int) (((millisPart * 60 * 60 * 1000)
            + (millisWhole * 60 * 1000)) / utcOffsetMillis);
    }

    /**
     * Multiplies by 60,000, e.g. 90 minutes gives 5,400,000.
     */
    public static long minutesToMillis(
        long minutesValue)
    {
        return minutesValue * 60 * 1000;
    }
    
    /**
     * Writes the shared static divisor, so every later computeOffsetRatio call sees the new value.
     */
    public static void setUtcOffsetMinutes(
        long minutesValue)
    {
        utcOffsetMillis = minutesToMillis(minutesValue);
    }

    /**
     * Parses "yyyy-MM-dd"; any exception yields a java.sql.Date at the epoch rather than null.
     */
    public static java.sql.Date parseSqlDate(
        String timestampValue)
    {
		java.sql.Date sqlDate = null;

		try
		{
			sqlDate = new java.sql.Date(isoDateFormat.parse(timestampValue).getTime());
		}
		catch (Exception e)
		{
			sqlDate = new java.sql.Date(0);
		}

		return sqlDate;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and keeps the time of day in the millisecond value; on any
     * exception it falls back to the epoch.
     */
    public static java.sql.Date parseSqlTimestampDate(
        String timestampValue)
    {
		java.sql.Date sqlDate = null;

		try
		{
			sqlDate = new java.sql.Date(isoDateTimeFormat.parse(timestampValue).getTime());
		}
		catch (Exception e)
		{
			sqlDate = new java.sql.Date(0);
		}

		return sqlDate;
    }

    /**
     * Places the day of the input at quarter-hour slot index, counting (index + 1) quarters from
     * midnight. Index 5 gives 6 quarters, hour 1 and minutes 30, so 01:30. Index 0 gives 00:15,
     * and index 95 gives hour 24, which the lenient default calendar rolls to midnight of the next
     * day. An input of 0 is returned as 0.
     */
    public static long alignToQuarterHour(
        long longDateTimeValue,
        int index)
    {
		long newValue = 0;

		if (longDateTimeValue == 0)
		{
			// Nothing to do
			newValue = 0;
		}
		else
		{
			// Set the time of day to the given quarter hour slot
			Calendar quarterHourDate = Calendar.getInstance();
			quarterHourDate.clear();
			quarterHourDate.setTime(new Date(longDateTimeValue));
			int month = quarterHourDate.get(Calendar.MONTH);
			int day =  quarterHourDate.get(Calendar.DAY_OF_MONTH);
			int year = quarterHourDate.get(Calendar.YEAR);
			int hour = (index + 1) / 4;
			int minutes = ((index + 1) - (hour * 4)) * 15;
			// Clearing before the set drops the input's seconds and milliseconds from the result.
			quarterHourDate.clear();
			quarterHourDate.set(year, month, day, hour, minutes, 0);
			newValue = quarterHourDate.getTimeInMillis();
		}

        return newValue;
    }
	
	/**
	 * Rounds down to the quarter hour and zeroes seconds and milliseconds, so 14:37:52 becomes
	 * 14:30:00; 0 stays 0.
	 */
	public static long floorToQuarterHour(
		long longDateTimeValue)
	{
		long newValue = 0;

		if (longDateTimeValue == 0)
		{
			// Nothing to do
			newValue = 0;
		}
		else
		{
			// Round to an even quarter hour
			Calendar quarterHourDate = Calendar.getInstance();
			quarterHourDate.clear();
			quarterHourDate.setTime(new Date(longDateTimeValue));
			int month = quarterHourDate.get(Calendar.MONTH);
			int day =  quarterHourDate.get(Calendar.DAY_OF_MONTH);
			int year = quarterHourDate.get(Calendar.YEAR);
			int hour = quarterHourDate.get(Calendar.HOUR_OF_DAY);
			int minutes = quarterHourDate.get(Calendar.MINUTE);

			if ((minutes >= 0) & (minutes <= 14))
			{
				minutes = 0;
			}
			else if ((minutes >= 15) & (minutes <= 29))
			{
				minutes = 15;
			}
			else if ((minutes >= 30) & (minutes <= 44))
			{
				minutes = 30;
			}
			else if ((minutes >= 45) & (minutes <= 59))
			{
				minutes = 45;
			}
			
			quarterHourDate.clear();
			quarterHourDate.set(year, month, day, hour, minutes, 0);
			newValue = quarterHourDate.getTime().getTime();
		}

		return newValue;
	}

    /**
     * Returns the last second of the quarter hour that holds the input: adding 15 minutes,
     * flooring and taking off one second turns 14:37:52 into 14:52:52, then 14:45:00, then
     * 14:44:59. An input of 0 stays 0.
     */
    public static long endOfQuarterHour(
        long longDateTimeValue)
    {
        long newValue = 0;

        if (longDateTimeValue == 0)
        {
            // Nothing to do
            newValue = 0;
        }
        else
        {
            longDateTimeValue = longDateTimeValue + (15 * millisPerMinute);

            // Round to an even quarter hour
            Calendar quarterHourDate = Calendar.getInstance();
            quarterHourDate.clear();
            quarterHourDate.setTime(new Date(longDateTimeValue));
            int month = quarterHourDate.get(Calendar.MONTH);
            int day =  quarterHourDate.get(Calendar.DAY_OF_MONTH);
            int year = quarterHourDate.get(Calendar.YEAR);
            int hour = quarterHourDate.get(Calendar.HOUR_OF_DAY);
            int minutes = quarterHourDate.get(Calendar.MINUTE);

            if ((minutes >= 0) & (minutes <= 14))
            {
                minutes = 0;
            }
            else if ((minutes >= 15) & (minutes <= 29))
            {
                minutes = 15;
            }
            else if ((minutes >= 30) & (minutes <= 44))
            {
                minutes = 30;
            }
            else if ((minutes >= 45) & (minutes <= 59))
            {
                minutes = 45;
            }

            quarterHourDate.clear();
            quarterHourDate.set(year, month, day, hour, minutes, 0);
            newValue = quarterHourDate.getTime().getTime() - (1 * millisPerSecond);
        }

        return newValue;
    }
	
	/**
	 * Only a two-character year is expanded; any other length comes back unchanged, and a null
	 * input throws at length().
	 */
	public static String expandTwoDigitYear(
		String origYear)
	{
		StringBuffer newYear = new StringBuffer();

		if (origYear.length() == 2)
		{
			String formatText = DateFormatter2.intToString(baseYearText, DateUtil.yearOf(DateUtil.nowMillis()));
			int fixedYear = DateFormatter2.parseInt(DateFormatter2.parseInt(baseYear, formatText), origYear);

			// Two-digit years up to 90 belong to 20xx, the rest to 19xx
			if (fixedYear <= 90)
			{
				newYear.append(DateFormatter2.intToString(formatText, fixedYear + 2000));
			}
			else
			{
				newYear.append(DateFormatter2.intToString(formatText, fixedYear + 1900));
			}
		}
		else
		{
			newYear.append(origYear);
		}

		return newYear.toString();
	}
	
    public static String randomWeekdayName()
    {
        // Seeded with the current millisecond, so calls within the same millisecond return the
        // same name.
        Random randomization = new Random();
        StringBuffer randomValue = new StringBuffer();
        randomization.setSeed(nowMillis());
        // The remainder lies in -6 to 6 before Math.abs, so the index always stays in range.
        int index = Math.abs(randomization.nextInt() % weekdayNames.length);
        randomValue.append(weekdayNames[index]);

        return randomValue.toString();
    }

    /**
     * Picks a random hour 0 to 23, stores its 12-hour number and label in the shared statics, and
     * returns the number text. As with randomWeekdayName, the time seed repeats within one
     * millisecond.
     */
    public static String randomHourLabel()
    {
        int index = 0;

        Random randomization = new Random();
        randomization.setSeed(nowMillis());

        index = Math.abs(randomization.nextInt() % 24);

		if ((index >= 0) & (index <= 11))
		{
			randomAmPm = amPmLabels[0];

			// Hour 0 becomes 12 A.M.; 12 falls into the other branch and stays 12 P.M.
			if (index == 0)
			{
				index = 12;
			}
		}
        else
		{
			randomAmPm = amPmLabels[1];

			if ((index >= 13) & (index <= 23))
			{
				index = (index - 12);
			}
        }

        randomHour = DateFormatter2.intToString("1", index);

        return randomHour;
    }

    /**
     * Adds the default zone's offset at that instant, daylight saving included, so in a zone two
     * hours ahead of UTC it adds 7,200,000.
     */
    public static long applyDefaultOffset(
        long inputLongValue)
    {
        if (defaultTimeZone == null)
        {
            defaultTimeZone = TimeZone.getDefault();
        }

        return inputLongValue + defaultTimeZone.getOffset(inputLongValue);
    }

    /**
     * Same steps as startOfHour; the milliseconds are kept.
     */
    public static long truncateToHour(
        long timeValue)
    {
        Calendar dayCal = Calendar.getInstance();
        dayCal.setLenient(false);
        dayCal.setTimeInMillis(timeValue);
        dayCal.set(Calendar.MINUTE, 0);
        dayCal.set(Calendar.SECOND, 0);

        return dayCal.getTimeInMillis();
    }

    /**
     * Same steps as startOfDay; the milliseconds are kept.
     */
    public static long truncateToDay(
        long timeValue)
    {
        Calendar dayCal = Calendar.getInstance();
        dayCal.setLenient(false);
        dayCal.setTimeInMillis(timeValue);
        dayCal.set(Calendar.HOUR_OF_DAY, 0);
        dayCal.set(Calendar.MINUTE, 0);
        dayCal.set(Calendar.SECOND, 0);

        return dayCal.getTimeInMillis();
    }
	
	/**
	 * Returns two values: element 0 is today's truncated start minus 24 hours, and element 1 is
	 * that start minus one second.
	 */
	public static List<Long> previousDayBounds()
	{
        long endOfPreviousDayLong = DateUtil.truncateToDay(System.currentTimeMillis());
        long startOfPreviousDayLong = endOfPreviousDayLong - DateUtil.millisPerDay;
        endOfPreviousDayLong = endOfPreviousDayLong - DateUtil.millisPerSecond;

        List<Long> jobBounds = new ArrayList<Long>();

        jobBounds.add(new Long(startOfPreviousDayLong));
        jobBounds.add(new Long(endOfPreviousDayLong));

        return jobBounds;
	}

    /**
     * Counts calendar-date differences and ignores time of day, swapping the arguments if they are
     * reversed. The length of each year from the start year up to the end year is found by parsing
     * its Dec 31 through parseColonTimestamp. Starting on day 364 of a 365-day year and ending on
     * day 2 of the next gives 2 + 365 - 364 = 3.
     */
    public static long daysBetween(
        long startDateTime,
        long endDateTime)
    {
        long startCutoff = startDateTime;
        long endCutoff = endDateTime;

        if (startCutoff > endCutoff)
        {
            // Switch them around
            startCutoff = endDateTime;
            endCutoff = startDateTime;
        }

        // Add up the days of each year before the end year
        int startYear = yearOf(startCutoff);
		int endYear = yearOf(endCutoff);

		long startAdjustment = 0;

        if (startYear != endYear)
        {
            // Built with pmLabel so the template matches colonDate12Format once
            // parseColonTimestamp strips the dots.
            String yearEndTemplate = "31:Dec:xxxx:11:59:59:" + pmLabel;

            for (int looper = startYear;looper < endYear;looper++)
            {
                long yearEndValue = DateUtil.parseColonTimestamp(yearEndTemplate.replace("xxxx", "" + looper));
                Calendar tempCalendar1 = new GregorianCalendar();
                tempCalendar1.setTime(new Date(yearEndValue));
                startAdjustment = startAdjustment + tempCalendar1.get(Calendar.DAY_OF_YEAR);
            }
        }

        Calendar startCal = new GregorianCalendar();
        Calendar endCal = new GregorianCalendar();
        
        startCal.setTime(new Date(startCutoff));
        endCal.setTime(new Date(endCutoff));

        long returnValue = Math.abs((endCal.get(Calendar.DAY_OF_YEAR) + (startAdjustment)) - (startCal.get(Calendar.DAY_OF_YEAR)));

        return returnValue;
    }
	
	/**
	 * Same count as daysBetween plus one, so two times on the same day give 1.
	 */
	public static long inclusiveDaysBetween(
        long startDateTime,
        long endDateTime)
    {
        long startCutoff = startDateTime;
        long endCutoff = endDateTime;

        if (startCutoff > endCutoff)
        {
            // Switch them around
            startCutoff = endDateTime;
            endCutoff = startDateTime;
        }

        // Add up the days of each year before the end year
        int startYear = yearOf(startCutoff);
		int endYear = yearOf(endCutoff);

		long startAdjustment = 0;

        if (startYear != endYear)
        {
            String yearEndTemplate = "31:Dec:xxxx:11:59:59:" + pmLabel;

            for (int looper = startYear;looper < endYear;looper++)
            {
                long yearEndValue = DateUtil.parseColonTimestamp(yearEndTemplate.replace("xxxx", "" + looper));
                Calendar tempCalendar1 = new GregorianCalendar();
                tempCalendar1.setTime(new Date(yearEndValue));
                startAdjustment = startAdjustment + tempCalendar1.get(Calendar.DAY_OF_YEAR);
            }
        }

        Calendar startCal = new GregorianCalendar();
        Calendar endCal = new GregorianCalendar();
        
        startCal.setTime(new Date(startCutoff));
        endCal.setTime(new Date(endCutoff));

        long returnValue = Math.abs((endCal.get(Calendar.DAY_OF_YEAR) + (startAdjustment)) - (startCal.get(Calendar.DAY_OF_YEAR)));

        return returnValue + 1L;
    }
	
	/**
	 * Builds a new format from the caller's pattern on each call; any exception, including an
	 * invalid pattern, gives false and is logged when error logging is ready.
	 */
	public static boolean isValidDate(
        String inDate,
        String dateFormat)
    {
		boolean returnValue = false;

        try
        {
            new ThreadSafeDateFormat(dateFormat, Locale.ENGLISH).parse(inDate);
			returnValue = true;
        }
        catch (Exception e)
        {
            if (logging.getInstance().perrReady())
            {
                logging.getInstance().perrStackTrace(logName,
                    "isValid", e);
            }
        }

        return returnValue;
    }
	
	/**
	 * Returns the first registered format, in the registry's order, that parses the text to a year
	 * of 1970 or later, or null when none does; changing the registry order can change the result.
	 */
	public static ThreadSafeDateFormat findMatchingFormat(
        String inputText)
    {
		Date date = null;
		ThreadSafeDateFormat result = null;

		for (ThreadSafeDateFormat dateFormat : DateFormats.getInstance().getFormats().getAll())
		{
			try
			{
				date = dateFormat.parse(inputText);

				// Skip formats that give a year before 1970
				if (DateUtil.yearOf(date.getTime()) < 1970)
				{
					continue;
				}

				result = dateFormat;
				break;
			}
			catch (Exception e)
			{
			}
		}
		
		return result;
    }

	/**
	 * Returns 0 when parsing fails and logs the exception under "getDateTimeLong".
	 */
	public static long parseWithFormat(
		ThreadSafeDateFormat dateFormat,
        String textValue)
	{
		long returnValue = 0;

		try
		{
			returnValue = dateFormat.parse(textValue).getTime();
		}
		catch (Exception e)
		{
			if (logging.getInstance().perrReady())
			{
				logging.getInstance().perrStackTrace(logName, "getDateTimeLong", e);
			}
		}

		return returnValue;
	}

    /**
     * Rebuilds the start from its fields to whole seconds, then subtracts the amount named in
     * intervalText, whose "-" tokens hold a count and a case-sensitive unit letter. For example,
     * "2-W" moves back 14 days, and "m" means minutes while "M" means months.
     */
    public static long subtractInterval(
        String intervalText,
        long startInstance)
    {
		Calendar datetime = Calendar.getInstance();
        datetime.clear();
        datetime.set(
            yearOf(startInstance),
                monthIndex(startInstance) - 1,
                    dayOfMonth(startInstance),
                        hourOfDay(startInstance),
                            minuteOfHour(startInstance),
                                secondOfMinute(startInstance));

        int interval = DateFormatter2.parseInt(-1, StringUtil.getTokenIndex(intervalText, "-", 1));
        String unit = StringUtil.getTokenIndex(intervalText, "-", 2);

        // A count that DateFormatter2 reports as -1, a missing unit or an unknown letter all take
        // the 30-year fallback.
        if ((interval == -1) || (unit == null) || !(unit.equals("m") 
                || unit.equals("H") || unit.equals("D") || unit.equals("W") 
                    || unit.equals("M") || unit.equals("Y")))
        {
            // Default to 30 years back
            datetime.add(1, -30);   
        }
        else
        {
			if (unit.equals("m"))
			{
				datetime.add(Calendar.MINUTE, -interval);   
			}
			else if (unit.equals("H"))
			{
				// Adding to HOUR moves the time the same as HOUR_OF_DAY.
				datetime.add(Calendar.HOUR, -interval);   
			}
			else if (unit.equals("D"))
			{
				datetime.add(Calendar.DAY_OF_MONTH, -interval);   
			}
			else if (unit.equals("W"))
			{
				datetime.add(Calendar.DAY_OF_MONTH, -interval * 7);   
			}
			else if (unit.equals("M"))
			{
				datetime.add(Calendar.MONTH, -interval);   
			}
			else if (unit.equals("Y"))
			{
				datetime.add(Calendar.YEAR, -interval);
			}
        }

        return datetime.getTimeInMillis();
    }

    /**
     * Mirrors subtractInterval, but adds the count for the recognised units; the fallback branch
     * is the same.
     */
    public static long addInterval(
        String intervalText,
        long startInstance)
    {
		Calendar datetime = Calendar.getInstance();
        datetime.clear();
        datetime.set(
            yearOf(startInstance),
                monthIndex(startInstance) - 1,
                    dayOfMonth(startInstance),
                        hourOfDay(startInstance),
                            minuteOfHour(startInstance),
                                secondOfMinute(startInstance));

        int interval = DateFormatter2.parseInt(-1, StringUtil.getTokenIndex(intervalText, "-", 1));
        String unit = StringUtil.getTokenIndex(intervalText, "-", 2);

        if ((interval == -1) || (unit == null) || !(unit.equals("m") 
                || unit.equals("H") || unit.equals("D") || unit.equals("W") 
                    || unit.equals("M") || unit.equals("Y")))
        {
            // Default to 30 years back
            datetime.add(1, -30);   
        }
        else
        {
			if (unit.equals("m"))
			{
				datetime.add(Calendar.MINUTE, interval);   
			}
			else if (unit.equals("H"))
			{
				datetime.add(Calendar.HOUR, interval);   
			}
			else if (unit.equals("D"))
			{
				datetime.add(Calendar.DAY_OF_MONTH, interval);   
			}
			else if (unit.equals("W"))
			{
				datetime.add(Calendar.DAY_OF_MONTH, interval * 7);   
			}
			else if (unit.equals("M"))
			{
				datetime.add(Calendar.MONTH, interval);   
			}
			else if (unit.equals("Y"))
			{
				datetime.add(Calendar.YEAR, interval);
			}
        }

        return datetime.getTimeInMillis();
    }

    public static long subtractIntervalFromNow(String intervalText)
    {
        return subtractInterval(intervalText, nowMillis());
    }
    
    public static long addIntervalFromNow(String intervalText)
    {
        return addInterval(intervalText, nowMillis());
    }


    /**
     * Looks up the named timeframe and returns {start, end} in milliseconds; the name
     * "customtimeframe", in any case, returns {0, 0}.
     */
    public static long[] timeframePeriodFor(String timeframeText)
    {
    	timeframesData timeframe = TimeframesRegistry.getInstance().getDataByName(timeframeText);
    	
    	long[] returnValue = { 0, 0 };

    	if (! timeframeText.equalsIgnoreCase("customtimeframe"))
    	{
			Calendar datetime = Calendar.getInstance();
        
            // Start with midnight of today
			datetime.clear();
			// This reference point, today's midnight, becomes the current hour at minute 0 when
			// the timeframe has no midnight reset.
			datetime.setTimeInMillis(nowMillis());

			datetime.set(Calendar.AM_PM, Calendar.AM);
			datetime.set(Calendar.HOUR, 0);
			datetime.set(Calendar.MINUTE, 0);
			datetime.set(Calendar.SECOND, 0);
			datetime.set(Calendar.MILLISECOND, 0);

			// Apply the reference point values -- default to today
			int amount = DateFormatter2.parseInt(-999, timeframe.stopNumberGet());

			// Without a midnight reset start from the current hour
			if (! timeframe.midnightResetGet())
			{
				datetime.clear();
				datetime.setTimeInMillis(nowMillis());
				datetime.set(Calendar.MINUTE, 0);
				datetime.set(Calendar.SECOND, 0);
			}

			if (timeframe.stopCalendarAttributeGet().equals("HOUR"))
			{

				 datetime.set(Calendar.HOUR, amount);
			}
			else if (timeframe.stopCalendarAttributeGet().equals("DAY_OF_WEEK"))
			{
				if (amount != -999)
				{
					datetime.set(Calendar.DAY_OF_WEEK, amount);
				}
				else if (timeframe.stopNumberGet().equals("getFirstDayOfWeek"))
				{
					datetime.set(Calendar.DAY_OF_WEEK, datetime.getFirstDayOfWeek());
				}
			}
			else if (timeframe.stopCalendarAttributeGet().equals("DAY_OF_MONTH"))
			{
				if (amount != -999)
				{
					datetime.set(Calendar.DAY_OF_MONTH, amount);
				}
			}

            // The end bound is one second before the reference point, e.g. 23:59:59 of the day
            // before when the point is today's midnight.
            returnValue[1] = datetime.getTimeInMillis() - 1000;

			// Apply the period/amount taken away
			int amount2 = DateFormatter2.parseInt(-999, timeframe.startNumberGet());

			// Without a midnight reset start from the current hour
			if (! timeframe.midnightResetGet())
			{
				datetime.clear();
				datetime.setTimeInMillis(nowMillis());
				datetime.set(Calendar.MINUTE, 0);
				datetime.set(Calendar.SECOND, 0);
			}

			// The start bound is applied to the same calendar, so with a midnight reset it is
			// counted from the stop reference point: DAY_OF_MONTH with -1 after stopping at
			// today's midnight gives yesterday's midnight.
			if (timeframe.startCalendarAttributeGet().equals("HOUR"))
			{
				datetime.add(Calendar.HOUR, amount2);
			}
			else if (timeframe.startCalendarAttributeGet().equals("DAY_OF_MONTH"))
			{
				datetime.add(Calendar.DAY_OF_MONTH, amount2);
			}
			else if (timeframe.startCalendarAttributeGet().equals("MONTH"))
			{
				datetime.add(Calendar.MONTH, amount2);
			}

			returnValue[0] = datetime.getTimeInMillis();
    	}

        if (logging.getInstance().pdebugReady())
        {
            logging.getInstance().pdebug(logName, "getTimePeriodForReport",
                timeframeText + ":" + 
                    new Date(returnValue[0]).toString() +
                        "-->" + new Date(returnValue[1]).toString());
        }

		return returnValue;
    }

    /**
     * Lists whole hours from the hour of the start up to the hour after the stop, inclusive. For
     * example, 10:20 to 12:05 gives 10:00, 11:00, 12:00 and 13:00. The do-while always adds the
     * start, so a start after the stop still yields two entries.
     */
    public static ArrayList<Date> hoursBetweenDates(
        long startDateLong,
		long stopDateLong)
    {
		ArrayList<Date> hours = new ArrayList<Date>();

		Calendar startCal = Calendar.getInstance();
        startCal.clear();
		startCal.setTimeInMillis(startDateLong);
		startCal.set(Calendar.MINUTE, 0);
		startCal.set(Calendar.SECOND, 0);

		Calendar stopCal = Calendar.getInstance();
        stopCal.clear();
		stopCal.setTimeInMillis(stopDateLong);
		stopCal.add(Calendar.HOUR_OF_DAY, 1);
		stopCal.set(Calendar.MINUTE, 0);
		stopCal.set(Calendar.SECOND, 0);

		do
		{
			hours.add(startCal.getTime());
			startCal.add(Calendar.HOUR_OF_DAY, 1);
		}
		while (startCal.before(stopCal));

        hours.add(stopCal.getTime());

        if (logging.getInstance().pdebugReady())
        {
            logging.getInstance().pdebug(logName, "getHoursBetween",
                "Days: " + hours.toString());
        }

        return hours;
    }

    /**
     * Lists the midnights from the start day to the stop day, inclusive, e.g. 15:00 on one day to
     * 09:00 two days later gives three entries. When both fall on the same day, that midnight
     * appears twice, once from the loop and once from the final add.
     */
    public static ArrayList<Date> daysBetweenDates(
        long startDateLong,
		long stopDateLong)
    {
		ArrayList<Date> days = new ArrayList<Date>();

		Calendar startCal = Calendar.getInstance();
        startCal.clear();
		startCal.setTimeInMillis(startDateLong);
		startCal.set(Calendar.AM_PM, Calendar.AM);
		startCal.set(Calendar.HOUR, 0);
		startCal.set(Calendar.MINUTE, 0);
		startCal.set(Calendar.SECOND, 0);

		Calendar stopCal = Calendar.getInstance();
        stopCal.clear();
		stopCal.setTimeInMillis(stopDateLong);
		stopCal.set(Calendar.AM_PM, Calendar.AM);
		stopCal.set(Calendar.HOUR, 0);
		stopCal.set(Calendar.MINUTE, 0);
		stopCal.set(Calendar.SECOND, 0);

		do
		{
			days.add(startCal.getTime());
			startCal.add(Calendar.DAY_OF_MONTH, 1);
		}
		while (startCal.before(stopCal));

		days.add(stopCal.getTime());

        if (logging.getInstance().pdebugReady())
        {
            logging.getInstance().pdebug(logName, "getDaysBetween",
                "Days: " + days.toString());
        }

        return days;
    }

	/**
	 * True when the time plus daysAmount calendar days is strictly earlier than now, e.g. 10 days
	 * ago with daysAmount 7.
	 */
	public static boolean isOlderThanDays(
        int daysAmount,
        long timeValue)
    {
		boolean returnValue = false;
		
        Calendar monitorDate = Calendar.getInstance();
        monitorDate.clear();
		monitorDate.setTimeInMillis(timeValue);
		monitorDate.add(Calendar.DAY_OF_MONTH, daysAmount);

		// Compare against now
		Calendar nowDate = Calendar.getInstance();
        nowDate.clear();
		nowDate.setTimeInMillis(nowMillis());

		if (monitorDate.compareTo(nowDate) < 0)
		{
			returnValue = true;
		}

		return returnValue;
    }

    /**
     * Returns 0 for Sunday through 6 for Saturday by matching the English day name; if nothing
     * matches, the initial 1 is returned.
     */
    public static int shortWeekdayIndex(
        long millisValue)
    {
        int retValue = 1;
		String thisDay = formatDayName(millisValue);

		for (int looper = 0;looper < weekdayShortNames.length;looper++)
		{
			if (weekdayShortNames[looper].equals(thisDay))
			{
				retValue = looper;
				break;
			}
		}

        return retValue;
    }

    /**
     * Builds text such as "22:Sep:2010:3:00:00:P.M." for the inputs "2010", "9", "22" and "15",
     * then parses it. It writes this instance's hour fields first, and a month number outside 1 to
     * 12 throws ArrayIndexOutOfBoundsException before parsing.
     */
    public long toMillisFromParts(
        String yearText,
        String monthText,
        String dayText,
        String origHour)
    {
        setHourLabels(DateFormatter2.parseInt(0, origHour));
        return parseColonTimestamp(dayText + ":" + monthShortNames[DateFormatter2.parseInt(0, monthText) - 1] + ":" + yearText + ":" + hourText + ":" + "00" + ":" + "00" + ":" + ampmText);
    }
    
    /**
     * Returns 0 on any parse failure, without logging.
     */
    public static long parseSqlTimestampMillis(
        String inputText)
    {
		long returnValue = 0;
		
        try
        {
            returnValue = sqlTimestampFormat.parse(inputText).getTime();
        }
        catch (Exception e)
        {
        }

        return returnValue;
    }
    
    /**
     * Returns an empty string if formatting throws.
     */
    public static String formatSqlTimestamp(
        Date inputDate)
    {
		String returnValue = "";
		
        try
        {
            returnValue = sqlTimestampFormat.format(inputDate);
        }
        catch (Exception e)
        {
        }

        return returnValue;
    }

    /**
     * Same value as System.currentTimeMillis, taken through a new Date.
     */
    public static long nowMillis()
    {
        return new Date().getTime();
    }

    public static String nowMinuteStamp()
    {
        return formatMinuteStamp(nowMillis());
    }

    public static String formatMinuteStamp(
        long timeValue)
    {
        // Produces the minute stamp described at compactMinuteFormat; the other now/format pairs
        // below follow the same pattern with their own field.
        return compactMinuteFormat.format(new Long(timeValue));
    }

    public static String nowHourStamp()
    {
        return formatHourStamp(nowMillis());
    }
    
    public static String nowLongDate()
    {
        return formatLongDate(nowMillis());
    }

    public static String formatLongDate(
        long timeValue)
    {
        return mediumDateFormat.format(new Long(timeValue));
    }

    public static String formatHourStamp(
        long timeValue)
    {
        return compactHourFormat.format(new Long(timeValue));
    }

    public static String nowDayStamp()
    {
        return formatDayStamp(nowMillis());
    }

    public static String nowYear()
    {
        return yearFormat.format(new Long(nowMillis()));
    }

    public static String nowMonthStamp()
    {
		return monthStampFormat.format(new Long(nowMillis()));
    }

    public static String nowIsoDateTime()
    {
		return formatIsoDateTime(nowMillis());
    }

    public static String formatIsoDateTime(
        long timeValue)
    {
		return isoDateTimeFormat.format(new Long(timeValue));
    }

    public static String nowSecondStamp()
    {
        return formatSecondStamp(nowMillis());
    }

    public static String formatSecondStamp(
        long timeValue)
    {
        return compactSecondFormat.format(new Long(timeValue));
    }

    public static String formatTimeOfDay(
        long timeValue)
    {
        return timeOfDayFormat.format(new Long(timeValue));
    }
	
	public static String formatDayName(
        long timeValue)
    {
        return dayNameFormat.format(new Long(timeValue));
    }
	
	public static int nowDayOfMonth()
	{
		return dayOfMonth(nowMillis());
	}
	
	public static String nowWeekdayName()
	{
		// Works because shortWeekdayIndex and weekdayNames share the Sunday-first order.
		return weekdayNames[shortWeekdayIndex(nowMillis())];
	}

    public static int nowHourOfDay()
    {
		return hourOfDay(nowMillis());
    }

    public static int nowMinuteOfHour()
    {
		return minuteOfHour(nowMillis());
    }

    public static int nowSecondOfMinute()
    {
		return secondOfMinute(nowMillis());
    }
	
	/**
	 * Truncates to the hour and then takes off one second, so 14:37:10 becomes 13:59:59, with the
	 * milliseconds kept by truncateToHour.
	 */
	public static long secondBeforeHour(
        long hoursTimeLong)
    {
        return truncateToHour(hoursTimeLong) - 1000;	
    }

    public static String nowHttpDate()
    {
        // Formats 24 hours from now; only its weekday and date appear, followed by the fixed time
        // text.
        return httpDateFormat.format(new Long(nowMillis() + millisPerDay));
    }

    public static String formatDayStamp(
        long timeValue)
    {
        return compactDateFormat.format(new Long(timeValue));
    }
	
	public static String nowTimeOfDay()
    {
        return formatTimeOfDay(nowMillis());
    }
	
	public static String nowMediumDateAlt()
    {
        return formatMediumDateAlt(nowMillis());
    }

    public static String formatMediumDateAlt(
        long timeValue)
    {
        // mediumDateFormatB has the same pattern as the format used by formatMediumDate, so the
        // two methods give equal text.
        return mediumDateFormatB.format(new Long(timeValue));
    }

    public static String nowMediumDate()
    {
        return formatMediumDate(nowMillis());
    }

    public static String formatMediumDate(
        long timeValue)
    {
        return mediumDateFormatAlt.format(new Long(timeValue));
    }

    public static String nowWithAmPm()
    {
        return formatLongWithAmPm(new Date().getTime());
    }
	
	public static Date toDate(
        long newTimeValue)
    {
        return new Date(newTimeValue);
    }
	
	public static String formatMonthYear(
        long inputLong)
    {
        return monthNameYearFormat.format(new Long(inputLong));
    }
	
	public static String formatLocaleDate(
        long dateTimeValue)
    {
        return formatDateStyled(DateFormat.MEDIUM, dateTimeValue);
    }
	
	public static String formatDefaultLocaleDateTime(
        long dateTimeValue)
    {
        return formatLocaleDateTime(dateTimeValue, Locale.getDefault());
    }
	
	public static String formatLocaleDateTime(
        long dateTimeValue,
		Locale localeValue)
    {
        return formatDateTimeStyled(DateFormat.MEDIUM, DateFormat.MEDIUM, dateTimeValue, localeValue);
    }
	
	public static String formatApacheLog(
        long inputLong)
    {
        return apacheLogMonthFormat.format(new Long(inputLong));
    }
	
	public static String formatColonDate(
        long inputLong)
    {
        return colonDateFormat.format(new Long(inputLong));
    }
	
	public static String formatSlashDate(
        long inputLong)
    {
        return slashDateFormat.format(new Long(inputLong));
    }
	
    public static int monthIndex(
		long additionalMillisValue)
	{
        // Returns the month as 1 to 12, one more than Calendar.MONTH.
        return DateFormatter2.parseInt(0, monthFieldFormat.format(new Long(additionalMillisValue)));
	}
	
	public static int dayOfMonth(
		long timeValue)
	{
        return DateFormatter2.parseInt(1, dayFieldFormat.format(new Long(timeValue)));
	}
	
	public static int yearOf(
        long timeValue)
    {
        return DateFormatter2.parseInt(1, yearFieldFormat.format(new Long(timeValue)));
    }

	public static int weekOfYear(
        long timeValue)
    {
        // The week number follows the rules of the wrapped format's calendar and its English
        // locale.
        return DateFormatter2.parseInt(1, weekOfYearFormat.format(new Long(timeValue)));
    }
	
    public static int hourOfDay(
        long timeValue)
    {
        // Returns 0 to 23, unlike the zero-padded text from formatHourOfDay.
        return DateFormatter2.parseInt(1, hourFieldFormat.format(new Long(timeValue)));
    }
	
	public static int minuteOfHour(
        long inputLong)
    {
        return DateFormatter2.parseInt(1, minuteFieldFormat.format(new Long(inputLong)));
    }

    public static int secondOfMinute(
        long inputLong)
    {
		return DateFormatter2.parseInt(1, secondFieldFormat.format(new Long(inputLong)));
    }

    /**
     * Both texts go through parseColonTimestamp, so an unparseable value counts as 0; equal times
     * give false.
     */
    public static boolean isLaterThan(
        String origDate,
        String possibleLaterDate)
    {
		long origLong = parseColonTimestamp(origDate);
		long possibleLaterLong = parseColonTimestamp(possibleLaterDate);

        return (possibleLaterLong > origLong);
    }

	public static String formatUsDate(
        long timeValue)
    {
		// Month first, e.g. "09/22/2009", unlike slashDateFormat.
		return usDateFormat.format(new Long(timeValue));
    }

	public static String formatQuotedDateTime(
        long timeValue)
    {
		return quotedDateTimeFormat.format(new Long(timeValue));
    }

	public static String formatShortDateTime(
        long timeValue)
    {
		return shortDateTimeFormat.format(new Long(timeValue));
    }

	public static String formatHourOfDay(
        long inputLong)
    {
        // Returns two-digit text such as "09", where hourOfDay would return 9.
        return hourFieldFormat.format(new Long(inputLong));
    }

    // Other names under which callers know the date helpers above.

    /** how long a remote admin session lives */
    public static final long REMOTE_SESSION_LIFETIME = millisPerHour;

    /**
     * Same value as nowMillis.
     */
    public static long currentTime()
    {
        return nowMillis();
    }

    /**
     * Returns the hour of day 0 to 23 through nowHourOfDay.
     */
    public static int currentHour()
    {
        return nowHourOfDay();
    }
}
