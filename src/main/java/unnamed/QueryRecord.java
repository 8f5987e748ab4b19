package unnamed;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;

/**
 * This class provides a container for the temporary and actual fields of a log record.
 */
public class QueryRecord
{
	//
	// Log source identifier
	//
	public static final String LOG_SOURCE = "cfsQueryData";

	//
	// general
	//
	public static final String HTTP_PREFIX = "http://";
	public static final String SSL_PREFIX = "ssl://";

	//
	// Client fields ---------------------------------------
	//
	private String ipAddress;
	private String loginName;

	//
	// Time fields -----------------------------------------
	//
	private long dateTime;
	/**
	 * The first time set after a reset becomes the base time. Later times are compared against it
	 * to detect hour and day changes.
	 */
	private long baseTime;
	/**
	 * The key fields hold the times truncated to the hour.
	 */
	private long dateTimeKey;
	private long baseTimeKey;
	private String dateTimeText;
	private String dateStamp;                 //date value containing just year, month, day, example: 19700101

	//
	// URL and domain information --------------------------
	//
	private String url;
	private String domainName;
	private String domainNameRaw;
	//
	private String resultCode;
	/**
	 * The value "D-" marks a denied record (see isDenied). The default is two spaces.
	 */
	private String resultCodeNotation;        //used to determine denial
	//
	// Values
	//
	private int hits;
	private int visits;
	private int deniedVisits;
	private double kilobytesIn;
	private double kilobytes;
	//
	private String extraInfo;
	//
	// Custom category membership
	//
	private int categoryIndex;
	private String categoryName;
	private int categoryIndexSupplemental;

	private int sessionCount;

	private String groupName;
	private String visualName;

	//
	// Misc ------------------------------------------------
	//
	public boolean keepCase = false;
	public boolean ignoreSubdomains = false;

	//
	// transient values ------------------------------------
	//
	private String protocol = null;
	private boolean flagOne = false;
	private boolean flagTwo = false;
	private boolean flagThree = false;
	private boolean flagFour = false;
	private boolean flagFive = false;
	private boolean flagSix = false;
	private Boolean matchResult = null;	// true, false, or uninitialized (null)

	/**
	 * A bit set. Each setter adds its bit only if that bit is clear, so calling a setter twice
	 * does not carry into the next bit.
	 */
	private int flags = 0;
	private static final int DEFAULT_DATE_STAMP_FLAG = 1;

	private static final int FLAG_ONE_MASK = 2;
	private static final int FLAG_TWO_MASK = 4;
	private static final int FLAG_FOUR_MASK = 8;
	private static final int FLAG_EIGHT_MASK = 16;
	private static final int FLAG_SIXTEEN_MASK = 32;

	//
	private boolean resolved = false;
	private boolean blocked = false;

	private cfsCfgMaster cfgMaster = null;

	/**
	 * Replaced with a new list by clearDetails and parseMatches. A list returned earlier by
	 * getMatches keeps its old contents.
	 */
	private List<String> matches = new ArrayList();

	// Fields of the records read back from the import data and of the audit lines.
	private double bytes = 0;
	private String bytesText = "";
	private int secureHits = 0;
	private boolean largeOffset = false;
	private int siteIndex = -1;
	private String siteIndexText = "";
	/** Average and constant marks of the record (bits 1, 2, 4 and 8). */
	private int marks = 0;


	/**
	 * cfgMaster may be null. In that case login names are stored without normalization and no time
	 * offset is applied.
	 */
	public QueryRecord(boolean keepCase, boolean ignoreSubdomains, cfsCfgMaster cfgMaster)
	{
		this.cfgMaster = cfgMaster;
		this.keepCase = keepCase;
		this.ignoreSubdomains = ignoreSubdomains;
		resetAll();
	}


	/**
	 * Clears the client identity fields.
	 */
	public void clearIdentity()
	{
		ipAddress = "";
		loginName = "";
		visualName = "";
		groupName = "";
	}


	/**
	 * Clears the time fields, keeping the current time as base time if none is set.
	 */
	public void clearDateTime()
	{
		//
		// Save the current time value
		//
		if (baseTime == 0)
		{
			setBaseTime(dateTime);
		}

		//
		// Clear the current time value
		//
		dateTime = 0;
		dateTimeKey = 0;
		dateTimeText = "";
	}


	/**
	 * Resets the url, value, category and flag fields to their defaults.
	 */
	public void clearDetails()
	{
		url = "";
		protocol = "";
		domainName = "";
		domainNameRaw = "";
		// The defaults match those used by the null-tolerant setters below: "200" for the result
		// code and two spaces for the notation.
		resultCode = "200";
		resultCodeNotation = "  ";
		hits = 0;
		visits = 0;
		deniedVisits = 0;
		kilobytesIn = 0;
		kilobytes = 0;
		extraInfo = "";
		categoryIndex = -1;
		categoryName = "";
		// -99 means no supplemental category. parseCategoryIndexSupplemental uses the same value.
		categoryIndexSupplemental = -99;
		sessionCount = 0;
		resolved = false;
		blocked = false;

		flags = 0;
		matches = new ArrayList();
	}


	/** Clears the record for the next one of a log; its base time (the hour being read) stays. */
	public void reset()
	{
		clearIdentity();
		clearDateTime();
		clearDetails();
	}


	/**
	 * The order matters. clearDateTime may copy dateTime into the base time, and resetBaseTime
	 * then sets it back to 0.
	 */
	public void resetAll()
	{
		clearIdentity();
		clearDateTime();
		resetBaseTime();
		setDateTimeText(0);
		resetDateStamp();
		clearDetails();
	}


	/**
	 * Use this to log the success or failure of an attempted read.
	 *
	 * @param  returnValue the result of the read
	 * @param callingMethod
	 * @param inputLine the line that was attempted to parse.
	 */
	public void logCallResult(boolean returnValue, String callingMethod, String inputLine)
	{
		if (logging.getInstance().pminReady())
			logging.getInstance().pmin(LOG_SOURCE, "dump", "callingMethod(" + callingMethod + "), returnValue(" + returnValue + ")");

		if ((inputLine != null) && !inputLine.equals(""))
		{
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(LOG_SOURCE, "dump", "inputLine(" + inputLine + ")");
		}

		logDump();
	}


	public void logDump()
	{
		if (logging.getInstance().pminReady())
			logging.getInstance().pmin(LOG_SOURCE, "dump", "dateTime(" + DateUtil.formatDefaultLocaleDateTime(getDateTime()) + ")," +
															 "ipAddress(" + getIpAddress() + ")," +
															 "loginName(" + getLoginName() + ")," +
															 "dateTime(" + DateUtil.formatLongWithAmPm(getDateTime()) + ")," +
															 "url(" + getUrl() + ")," +
															 "protocol(" + getProtocol() + ")," +
															 "resultCode(" + getResultCode() + ")," +
															 "resultCodeNotation(" + getResultCodeNotation() + ")," +
															 "categoryIndex(" + getCategoryIndex() + ")," +
															 "visualName(" + getVisualName() + ").");
	}


	public void printDump()
	{
		System.out.println("ipAddress(" + getIpAddress() + ")," +
						   "loginName(" + getLoginName() + ")," +
						   "dateTime(" + DateUtil.formatLongWithAmPm(getDateTime()) + ")," +
						   "url(" + getUrl() + ")," +
						   "domainNameRaw(" + getDomainNameRaw() + ")," +
						   "resultCode(" + getResultCode() + ")," +
						   "hits(" + getHits() + ")," +
						   "visits(" + getVisits() + ")," +
						   "deniedVisits(" + getDeniedVisits() + ")," +
						   "kilobytes(" + getKilobytes() + ")," +
						   "categoryIndex(" + getCategoryIndex() + ")," +
						   "categoryName(" + getCategoryName() + ")," +
						   "categoryIndexSupplemental(" + getCategoryIndexSupplemental() + ")," +
						   "groupName(" + getGroupName() + ")," +
						   "visualName(" + getVisualName() + ").");
	}

	public boolean parseMatches(String thisLine, Pattern thisPattern )
	{
		boolean isResults = false;
		matches = new ArrayList();
		Matcher matcher = thisPattern.matcher(thisLine);
		while (matcher.find())
		{
			// Quoted forms keep only the captured group, without the quotes. This assumes group 1
			// is for a "..." match, group 2 for a '...' match and group 3 for a [...] match.
			if (matcher.groupCount() >= 1 && matcher.group(1) != null && matcher.group().startsWith("\""))
			{
				matches.add(matcher.group(1));  // no quotes
			}
			else if (matcher.groupCount() > 1 && matcher.group(2) != null && matcher.group().startsWith("'"))
			{
				matches.add(matcher.group(2));
			}
			else if (matcher.groupCount() > 2 && matcher.group(3) != null && matcher.group().startsWith("["))
			{
				matches.add(matcher.group(3));
			}
			else
			{
				matches.add(matcher.group());  // all quotes too
			}
		}
		// isResults is never set to true, so the method always returns false. Callers must check
		// getMatches instead.
		if (matches.size() <= 0)
		{
			isResults = false;
		}
		return (isResults);
	}

	public List<String> getMatches()
	{
		return matches;
	}

	public String getMatch(int num)
	{
		// num is 1-based. For example, getMatch(1) returns the first match.
		return (matches.get(num-1));
	}

	//
	// Accessors ------------------------------------------
	//
	public String getIpAddress()
	{
		return (ipAddress);
	}


	public String getLoginName()
	{
		return (loginName);
	}


	public long getDateTime()
	{
		return (dateTime);
	}


	public String getPaddedDateTime()
	{
		return DateFormatter2.longToString("0", dateTime);
	}


	public long getBaseTime()
	{
		return (baseTime);
	}


	/**
	 * Returns the timestamp string formatted for display purposes.
	 */
	public String getDateTimeText()
	{
		return (dateTimeText);
	}


	public String getBaseDateTimeText()
	{
		return (DateUtil.formatDayStamp(getBaseTime()));
	}


	public String getUrl()
	{
		return url;
	}


	public String getProtocol()
	{
		return protocol;
	}


	public String getDomainName()
	{
		return domainName;
	}


	public String getDomainNameRaw()
	{
		return domainNameRaw;
	}


	public String getResultCode()
	{
		return resultCode;
	}


	public String getResultCodeNotation()
	{
		return resultCodeNotation;
	}


	public int getHits()
	{
		return hits;
	}


	public int getVisits()
	{
		return visits;
	}


	public int getDeniedVisits()
	{
		return deniedVisits;
	}


	public double getKilobytesIn()
	{
		return kilobytesIn;
	}


	public double getKilobytes()
	{
		return kilobytes;
	}


	public String getExtraInfo()
	{
		return extraInfo;
	}


	public int getCategoryIndex()
	{
		return categoryIndex;
	}


	public String getCategoryName()
	{
		return categoryName;
	}


	public int getCategoryIndexSupplemental()
	{
		return categoryIndexSupplemental;
	}


	public int getSessionCount()
	{
		return sessionCount;
	}


	public String getGroupName()
	{
		return groupName;
	}


	public String getVisualName()
	{
		return visualName;
	}


	//
	// Modifiers ------------------------------------------
	//
	public void setIpAddress(String value)
	{
		try
		{
			// value is lower-cased and trimmed only when keepCase is false. A null value ends in
			// the catch block only on that path; with keepCase set it is stored as null.
			if (!keepCase)
			{
				this.ipAddress = value.toLowerCase().trim();
			}
			else
			{
				this.ipAddress = value;
			}
		}
		catch (NullPointerException e)
		{
			this.ipAddress = "";
		}
	}


	public void setLoginName(String value)
	{
		if (this.cfgMaster == null)
		{
		    this.loginName = value;
		}
		else
		{
		    this.loginName = cfgMaster.normalizePath(value, keepCase, ignoreSubdomains);
		}
	}


	public void setLoginNameDash()
	{
		this.loginName = "-";
	}


	public void setDateTime(long val)
	{
		this.dateTime = val;

		//
		// Apply the configured server time offset before setting the time key and text value.
		//
		if (cfgMaster != null)
			this.dateTime = this.dateTime + (cfgMaster.remotePassword());

		updateDateTimeKey();
		setDateTimeText(getDateTime());

		// Only the first time set after a base reset becomes the base time.
		if (getBaseTime() == 0)
		{
			setBaseTime(getDateTime());
		}
	}


	public void setBaseTime(long val)
	{
		this.baseTime = val;

		updateBaseTimeKey();
		// The date stamp always follows the base time, not the current record time.
		setDateStamp(DateUtil.formatDayStamp(getBaseTime()));
	}


	public long getDateTimeKey()
	{
		return (dateTimeKey);
	}


	public long getBaseTimeKey()
	{
		return (baseTimeKey);
	}


	/**
	 * Updates the time key from the date time.
	 */
	public void updateDateTimeKey()
	{
		this.dateTimeKey = DateUtil.truncateToHour(getDateTime());
	}


	/**
	 * Updates the base time key from the base time.
	 */
	public void updateBaseTimeKey()
	{
		this.baseTimeKey = DateUtil.truncateToHour(getBaseTime());
	}


	public void resetBaseTime()
	{
		setBaseTime(0);
		resetDateStamp();
	}


	public void setDateTimeText(long val)
	{
		this.dateTimeText = DateUtil.formatDayStamp(val);
	}


	public boolean isBaseDateTimeChanged()
	{
		return exceedsThreshold(getBaseTime(), getDateTime(), getBaseTimeKey(), getDateTimeKey());
	}


	/**
	 * Compares hour keys. A difference of one full hour or more counts as a change, in either
	 * direction.
	 */
	private boolean exceedsThreshold(long baseTime, long time, long baseTimeKey, long timeKey)
	{
		boolean isOverThreshold = false;

		//
		// Without a base time nothing can exceed the threshold
		//
		if (baseTime != 0)
		{
			if (Math.abs(timeKey - baseTimeKey) >= DateUtil.millisPerHour)
			{
				isOverThreshold = true;
			}
		}

		return isOverThreshold;
	}


	public boolean isDateTimeChanged()
	{
		return differsByPeriod(getDateTime(), getBaseTime());
	}


	/**
	 * Compares the times after truncating each to its day. The result is true when they are at
	 * least one day apart, so two times within the same day never count.
	 */
	public boolean differsByPeriod(long val1, long val2)
	{
		return Math.abs(DateUtil.truncateToDay(val1) - DateUtil.truncateToDay(val2)) >= DateUtil.millisPerDay;
	}


	public void resetDateStamp()
	{
		// Day zero of the epoch, in the same format as the dateStamp field.
		setDateStamp("19700101");
	}


	public void setDateStamp(String val)
	{
		this.dateStamp = val;
	}


	public void setUrl(String str, String fullUrl, String httpString, boolean returnProtocol)
	{
		setUrlWithMatchMode(str, fullUrl, httpString, "startswith", returnProtocol);
	}


	public void setUrlWithMatchMode(String str, String fullUrl, String httpString, String matchMode, boolean returnProtocol)
	{
		// Both the url and the protocol are cleared first. Null, empty or "-" input leaves them
		// empty, and the domains are then cleared as well.
		this.url = "";
		setProtocol("");

		if (((str != null) && !str.equals("")) && (!str.equals("-")))
		{
			try
			{
				//
				// Lower case the url, decoding it if it contains an encoded slash
				//
				if (str.indexOf("%2f") < 0)
				{
					this.url = str.toLowerCase();
				}
				else
				{
					this.url = URLDecoder.decode(str.toLowerCase(), "UTF-8");
				}

				//
				// Protocol
				//
				setProtocol(fullUrl);

				//
				// A protocol matching httpString marks an SSL url; otherwise
				// an http prefix is optionally added.
				//
				if (getProtocol() != null)
				{
					// matchMode is either "startswith" or "endswith". Any other value never
					// matches, so the url falls through to the http branch.
					if (((matchMode.equals("startswith")) && getProtocol().startsWith(httpString)) || ((matchMode.equals("endswith")) && getProtocol().endsWith(httpString)))
					{
						// A prefix is added only to a url that is not already qualified, so no
						// prefix is ever added twice.
						if (!UrlUtil.isQualifiedUrl(this.url))
						{
							this.url = SSL_PREFIX + this.url;
						}
					}
					else
					{
						if (returnProtocol && !UrlUtil.isQualifiedUrl(this.url))
						{
							this.url = HTTP_PREFIX + this.url;
						}
					}

					// The bytes come from the platform default charset. Any byte below 32, or '<'
					// or '>', is replaced with '#' (35).
					byte[] bytes = this.url.getBytes();

					for (int i = 0; i < bytes.length; i++)
					{
						if ((bytes[i] < 32) || (bytes[i] > 255))
						{
							//
							// Replace control and non-ASCII bytes with '#'
							//
							bytes[i] = 35;
						}
						else
						{
							if (((char)bytes[i] == '<') || ((char)bytes[i] == '>'))
							{
								bytes[i] = 35;
							}
						}
					}

					this.url = new String(bytes, 0, bytes.length);
				}
			}
			catch (Exception e)
			{
				this.url = "";
				setProtocol("");
			}
		}

		//
		// Convert back slashes to forward slashes
		//
		if (this.url.indexOf('\\') != -1)
		{
			this.url = this.url.replace("\\", "/");
		}

		setDomains(this.url);
	}


	/**
	 * Unlike setUrlWithMatchMode, this method adds no prefix. The protocol is the first token of
	 * the url, split at ':'.
	 */
	public void parseUrl(String val)
	{
		if (((val == null) || val.equals("")) || (val.equals("-")))
		{
			this.url = "";
			setProtocol("");
		}

		// For null input, toLowerCase throws and the catch block clears the fields. For "" or "-",
		// processing continues on the value.
		try
		{
			this.url = val.toLowerCase();

			byte[] bytes = this.url.getBytes();

			for (int i = 0; i < bytes.length; i++)
			{
				if ((bytes[i] < 32) || (bytes[i] > 255))
				{
					//
					// Replace control and non-ASCII bytes with '#'
					//
					bytes[i] = 35;
				}
				else
				{
					if (((char)bytes[i] == '<') || ((char)bytes[i] == '>'))
					{
						bytes[i] = 35;
					}
				}
			}

			this.url = new String(bytes, 0, bytes.length);

			setProtocol(UrlUtil.getTokenIndex(this.url, ":", 1));
		}
		catch (NullPointerException e)
		{
			this.url = "";
			setProtocol("");
		}
		//
		// Convert back slashes to forward slashes
		//
		if (this.url.indexOf('\\') != -1)
		{
			this.url = this.url.replace("\\", "/");
		}

		setDomains(this.url);
	}


	public void setProtocol(String val)
	{
		if (val == null)
		{
			this.protocol = "";
		}
		else
		{
			this.protocol = val.toLowerCase().trim();
		}
	}


	public void setDomains(String val)
	{
		if ((val == null) || val.equals(""))
		{
			this.domainNameRaw = "";
			this.domainName = "";
		}
		else
		{
			this.domainNameRaw = extractRawDomain(val);
			this.domainName = extractDomain(val);
		}
	}


	public static String extractDomain(String val)
	{
		return (UrlUtil.getDomainName(val));
	}


	public static String extractRawDomain(String val)
	{
		return (UrlUtil.getHostName(val));
	}


	public void setResultCode(String val)
	{
		this.resultCode = ((val == null) ? "200" : val);
	}


	public void setResultCodeNotation(String val)
	{
		this.resultCodeNotation = ((val == null) ? "  " : val);
	}


	public void setHits(int val)
	{
		this.hits = val;
	}


	public void setVisits(int val)
	{
		this.visits = val;
	}


	public void setDeniedVisits(int val)
	{
		this.deniedVisits = val;
	}


	public void setKilobytesIn(double val)
	{
		this.kilobytesIn = val;
	}


	public void setKilobytes(double val)
	{
		this.kilobytes = val;
	}


	public void setExtraInfo(String str)
	{
		this.extraInfo = str;
	}


	public void setCategoryIndex(int val)
	{
		this.categoryIndex = val;
	}


	public void setCategoryIndexByName(String name)
	{
		// A name that is not a number falls back to the "other" index. An unknown index also falls
		// back to it.
		int otherIndex = DateFormatter2.parseInt(listhackInterface.getInstance().getOtherIndex(), name);
		if (listhackInterface.getInstance().hasCategory(otherIndex))
		{
			this.categoryIndex = otherIndex;
		}
		else
		{
			this.categoryIndex = listhackInterface.getInstance().getOtherIndex();
		}
	}


	public void setCategoryName(String val)
	{
		this.categoryName = val;
	}


	public void setCategoryIndexSupplemental(int val)
	{
		this.categoryIndexSupplemental = val;
	}


	public void parseCategoryIndexSupplemental(String val)
	{
		categoryIndexSupplemental = -99;

		if ((val != null) && !val.equals(""))
		{
			categoryIndexSupplemental = DateFormatter2.parseInt(-99, val);
		}
	}


	public void setSessionCount(int val)
	{
		this.sessionCount = val;
	}


	public void setGroupName(String val)
	{
		this.groupName = val;
	}


	public void setVisualName(String val)
	{
		this.visualName = val;
	}


	//
	// Boolean flags ----------------------------------------
	//
	public boolean isPlainRecord()
	{
		// True when the record has none of the 1, 2, 4 or 32 bits set. Bits 8 and 16 are not
		// checked.
		return ((!isFlagTwo() && !isFlagFour()) && (!isFlagOne() && !isFlagThirtyTwo()));
	}


	/**
	 * Same as isPlainRecord, except that bit 32 is not checked.
	 */
	public boolean isBasicRecord()
	{
		return ((!isFlagTwo() && !isFlagFour()) && !isFlagOne());
	}


	public void clearFlags()
	{
		flags = 0;
	}


	public boolean isFlagOne()
	{
		// The constant names do not match their values. Each bit is tested by its value: 1, 2, 4,
		// 8, 16 and 32.
		return ((flags & DEFAULT_DATE_STAMP_FLAG) == 1);
	}


	public void setFlagOne()
	{
		if (!isFlagOne())
		{
			flags += DEFAULT_DATE_STAMP_FLAG;
		}
	}


	public boolean isFlagTwo()
	{
		return ((flags & FLAG_ONE_MASK) == 2);
	}


	public void setFlagTwo()
	{
		if (!isFlagTwo())
		{
			flags += FLAG_ONE_MASK;
		}
	}


	public boolean isFlagFour()
	{
		return ((flags & FLAG_TWO_MASK) == 4);
	}


	public void setFlagFour()
	{
		if (!isFlagFour())
		{
			flags += FLAG_TWO_MASK;
		}
	}


	public boolean isFlagEight()
	{
		return ((flags & FLAG_FOUR_MASK) == 8);
	}


	public void setFlagEight()
	{
		if (!isFlagEight())
		{
			flags += FLAG_FOUR_MASK;
		}
	}


	public boolean isFlagSixteen()
	{
		return ((flags & FLAG_EIGHT_MASK) == 16);
	}


	public void setFlagSixteen()
	{
		if (!isFlagSixteen())
		{
			flags += FLAG_EIGHT_MASK;
		}
	}


	public boolean isFlagThirtyTwo()
	{
		return ((flags & FLAG_SIXTEEN_MASK) == 32);
	}


	public void setFlagThirtyTwo()
	{
		if (!isFlagThirtyTwo())
		{
			flags += FLAG_SIXTEEN_MASK;
		}
	}


	/**
	 * @param  matchResult  whether the current record matches the report.
	 */
	public void setMatchResult(boolean matchResult)
	{
		// Once set, the result stays non-null. No reset method shown here clears it back to null.
		this.matchResult = Boolean.valueOf(matchResult);
	}


	/**
	 *
	 * @return The result of determining if the current record matches the report.
	 */
	public Boolean getMatchResult()
	{
		return (matchResult);
	}


	public void setResolved(boolean value)
	{
		this.resolved = value;
	}


	public void setBlocked(boolean value)
	{
		this.blocked = value;
	}


	public boolean isResolved()
	{
		return (resolved);
	}


	public boolean isDenied()
	{
		return (getResultCodeNotation().equals("D-"));
	}


	public boolean isBlocked()
	{
		return (blocked);
	}


	public boolean matchesConfiguredHost()
	{
		// The record's own URL, as set from the log, must name its protocol and host.
		return (UrlUtil.isQualifiedUrl(getUrl()));
	}


	public boolean isSecureUrl()
	{
		// Only urls prefixed with SSL_PREFIX by setUrlWithMatchMode, or given in that form, count
		// as secure.
		return (getUrl().startsWith(SSL_PREFIX));
	}


	/**
	 * Runs a benchmark test on the class.
	 */
	public static void runBenchmark(String[] args)
	{
		// A null config skips login name normalization and the time offset.
		QueryRecord queryRecord = new QueryRecord(false, false, (cfsCfgMaster)null);

		RequestTimer timer = new RequestTimer();
		// The loop times only the three clear calls, repeated 300000 times.
		final long iterations = 300000;

		for (long i = 0; i < iterations; i++)
		{
			queryRecord.clearIdentity();
			queryRecord.clearDateTime();
			queryRecord.clearDetails();
		}

		System.out.println("timer(" + timer.describe() + ")");
	}

	//
	// The record under the names its readers use ----------------------------
	//

	/** The key of the requestor (the ID the record is counted for): its visual name. */
	public String getRequestorKey()			{ return getVisualName(); }
	public String getUserKey()				{ return getVisualName(); }
	public String getAltUserKey()			{ return getIpAddress(); }
	public String getDisplayName()			{ return getVisualName(); }
	public void setDisplayName(String val)	{ setVisualName(val); }
	public String getUsername()				{ return getLoginName(); }
	public String getUserName()				{ return getVisualName(); }
	public String getPrimaryName()			{ return getLoginName(); }
	public String getSecondaryName()		{ return getIpAddress(); }
	public String getClientAddress()		{ return getIpAddress(); }
	public void setUsername(String val)		{ setLoginName(val); }
	public void setLogin(String val)		{ setLoginName(val); }
	public void clearUsername()				{ loginName = ""; }
	public void clearUserId()				{ loginName = ""; }
	public void clearEmployee()				{ clearIdentity(); }
	public String getHostName()				{ return getDomainNameRaw(); }
	public String getHost()					{ return getIpAddress(); }
	public String getUser()					{ return getLoginName(); }
	public String getLogin()				{ return getLoginName(); }
	public String getDomain()				{ return getDomainName(); }
	public void setGroupId(String val)		{ setGroupName(val); }
	public String getStatusCode()			{ return getResultCode(); }
	/** The time of the hour being read (the base time): the importer labels each hour it writes with it. */
	public long getLocalTime()				{ return getBaseTime(); }
	/** The first record of a new hour (timeframe) of the import. */
	public boolean isNewTimeframe()			{ return (getBaseTime() == 0) || isBaseDateTimeChanged(); }
	public void setTimeframeStart(long val)	{ setBaseTime(val); updateBaseTimeKey(); }
	public boolean isDownload()				{ return isDownloads(); }
	/** A record of no category: any category matches it. */
	public boolean isAnyCategory()			{ return getCategoryIndex() < 0; }
	/** Whether the URL is secure; null when the URL names no protocol. */
	public Boolean getSslState()			{ return (protocol == null || protocol.length() == 0) ? null : Boolean.valueOf(isSecureUrl()); }

	public void dumpState(boolean resetStored, String caller, String note)
	{
		logDump();
	}
	public String getFullUrl()				{ return getUrl(); }

	public long getTimestamp()				{ return getDateTime(); }
	public void setTimestamp(long val)		{ setDateTime(val); }
	public long getParsedTime()				{ return getDateTime(); }
	public void setParsedTime(long val)		{ setDateTime(val); }
	public long getTime()					{ return getDateTime(); }
	public String getTimeText()				{ return getDateTimeText(); }
	public void clearTimeframe()			{ clearDateTime(); }

	/** A new period starts when the record is an hour or more past the base time. */
	public boolean isFlushRequired()		{ return isBaseDateTimeChanged(); }
	public void setFlushTime(long val)		{ setBaseTime(val); updateBaseTimeKey(); }

	public void setReturnCode(String val)	{ setResultCode(val); }
	public String getAction()				{ return getResultCodeNotation(); }

	public Integer getCategory()			{ return Integer.valueOf(getCategoryIndex()); }
	public Integer getGroupCategory()		{ return getCategory(); }
	public Integer getRootCategory()		{ return getCategory(); }
	public int getCategoryType()			{ return getCategoryIndex(); }
	public void setCategoryNumber(int val)	{ setCategoryIndex(val); }

	/** The category of an import data record: the index the importer wrote (its "i" attribute). */
	public void setCategoryCode(String code)
	{
		setCategoryIndex(DateFormatter2.parseInt(-1, code));
		setCategoryName(wc.utils.list.listhackInterface.getInstance().getCategoryName(getCategoryIndex()));
	}

	public double getBytes()				{ return bytes; }
	public void setBytes(double val)		{ bytes = val; }
	public String getByteCount()			{ return Long.toString((long) bytes); }
	public String getBytesText()			{ return bytesText; }
	public void setBytesText(String val)	{ bytesText = (val == null) ? "" : val; }
	/** The bytes of an import data record (its "b" attribute), also as its kilobytes. */
	public void setDetailBytes(double val)	{ bytes = val; setKilobytes(DateFormatter2.bytesToKilobytes(val)); }
	/** The ID the record is counted for: its visual name. */
	public String getRecordId()				{ return getVisualName(); }
	public void setRecordId(String val)		{ setVisualName((val == null) ? "" : val); }
	/** The URL of an import data record (its "u" attribute, behind its result prefix). */
	public void setUsage(String val)		{ parseUrl(val); }
	/** The result prefix of an import data record's URL ("D-" denied, "F-", "U-" or two spaces): its result code notation. */
	public void setUsagePrefix(String val)	{ setResultCodeNotation(val); }
	public void setSecureHits(int val)		{ secureHits = val; }
	public void setLargeOffset(boolean val)	{ largeOffset = val; }
	public void setSiteIndex(int val)		{ siteIndex = val; }
	public void setSiteIndexText(String val){ siteIndexText = (val == null) ? "" : val; }
	/** The import data's "d" of an ID's category: its denied visits (StatsMaster.fillReport). */
	public void setDuration(long val)		{ deniedVisits = (int) val; }
	public void setParsed(boolean val)		{ setResolved(val); }

	/** Whether the URL is secure (ssl or https). */
	public boolean isSecure()				{ return isSecureUrl(); }
	public boolean isSsl()					{ return isSecureUrl(); }
	public boolean isUrlValid()				{ return (url != null) && (url.length() > 0); }
	/** Whether the record was denied: the importers hand it to StatterLogRecord's cached flag, as LogRecordImportQuery hands isBlocked. */
	public boolean isCached()				{ return isBlocked(); }

	/**
	 * Empties the record's values for the next one. Its ID and time stay: the import data reader
	 * sets them from the enclosing elements before each record (ImportDataContentHandler).
	 */
	public void clearRecord()
	{
		clearDetails();
		bytes = 0;
		bytesText = "";
		secureHits = 0;
		siteIndex = -1;
		siteIndexText = "";
		marks = 0;
	}

	public void clearCounters()
	{
		hits = 0;
		visits = 0;
		deniedVisits = 0;
		kilobytesIn = 0;
		kilobytes = 0;
		bytes = 0;
	}

	// supplemental kinds of the record, kept in the flag bits
	public void setBannerAd()				{ setFlagTwo(); }
	public void setPush()					{ setFlagFour(); }
	public void setMultimedia()				{ setFlagEight(); }
	public void setDownload()				{ setFlagSixteen(); }
	public boolean isPush()					{ return isFlagFour(); }
	public boolean isMultimedia()			{ return isFlagEight(); }
	public boolean isDownloads()			{ return isFlagSixteen(); }
	/** A tunnelled (SSL) record gets flag one: a hit and no visit (isPlainRecord, describeHitType). */
	public boolean needsDefaultFlag()		{ return isSecureUrl(); }
	public void setDefaultFlag()			{ setFlagOne(); }

	public void markConstant()				{ marks |= 1; }
	public void markAltConstant()			{ marks |= 2; }
	public void markAverage()				{ marks |= 4; }
	public void markAltAverage()			{ marks |= 8; }
	public boolean isAverageMarked()		{ return (marks & 12) != 0; }
	public void clearAverageMarks()			{ marks &= ~12; }

	/** The URL of a logfile record, with its protocol handling (as setUrl). */
	public void addUrl(String val, String fullUrl, String httpString, boolean returnProtocol)
	{
		setUrl(val, fullUrl, httpString, returnProtocol);
	}

	/** The URL read, with the full URL and protocol handling of setUrl. */
	public void parseUrl(String val, String fullUrl, String httpString, boolean returnProtocol)
	{
		setUrl(val, fullUrl, httpString, returnProtocol);
	}

	public void logState()
	{
		logDump();
	}
}
