/*
 * Parses proxy access logs in several layouts and picks the layout once per parse configuration by
 * examining the file's header record. isLogfileAccepted tests the header in a fixed order: a "["
 * at token 4, then a leading dd/MMM/yyyy:HH:mm:ss date, then a leading EEE MMM dd HH:mm:ss yyyy
 * date, then any line not starting with "#", and finally a "#" field-list header whose column
 * names are mapped to token indices. Each branch stores a lastTokenIndex value, and
 * getDateTimeLong later uses that value to choose a date conversion, so the two methods must
 * agree. getResultCode and parseUrls read fixed token positions through getToken.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class SquidProxyLogParser extends LogfileParser
{
	public static String logName="logsSquidProxyMaster";

	private int lineCount=0;

	/**
	 * Static, so every instance shares them; Locale.ENGLISH makes month and weekday names parse
	 * the same way whatever the default locale is.
	 */
	private static SimpleDateFormat squidDateFormat=new ThreadSafeDateFormat("EEE MMM dd HH:mm:ss yyyy",Locale.ENGLISH);
	private static SimpleDateFormat apacheDateFormat=new ThreadSafeDateFormat("dd/MMM/yyyy:HH:mm:ss",Locale.ENGLISH);


	public SquidProxyLogParser(cfsCfgMaster m,int type)
	{
		super(m,type);
	}

	@Override
	public void initialize(boolean isDebugLogging)
	{
		// Setup the Result Codes.
		setupResultCodes(isDebugLogging);
	}

	/**
	 *  Detects the log format from the header record and sets the parse data for it.
	 *  @return false when the header record is missing or malformed.
	 */

	@Override
	public boolean isLogfileAccepted(LogfileData logfileData)
	{
		String methodName="setLogfileParseData";

		boolean logfileAccepted=true;

		setCurrentLogfile(logfileData);

		// Existing settings are kept and the file is accepted; detection runs only on the first
		// file after a reset.
		if (parseConfig.tokensSet)
		{
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logName,methodName,"The Logfile Parse Data has already been set for("+logfileData.getFullName()+")");
		}
		else
		{
			// Restores the space delimiter before resetAll. The header scan below splits on
			// parseConfig's token delimiter.
			onReset();

			parseConfig.resetAll();

			String logsClassname=logName;
			int loginType=1;
			int ipType=1;
			int dateType=1;
			// Every branch below except the "#" field-list scan switches the time type to
			// NOT_USED, because there the date token carries the time as well.
			int timeType=1;
			int protocolType=1;
			int urlType=1;
			int urlAlt1Type=-1;
			int urlAlt2Type=-1;
			int rcType=1;
			int bytesType=1;

			parseConfig.setLogsClassname(logsClassname);
			parseConfig.setLoginType(loginType);
			parseConfig.setIpType(ipType);
			parseConfig.setDateType(dateType);
			parseConfig.setTimeType(timeType);
			parseConfig.setProtocolType(protocolType);
			parseConfig.setUrlType(urlType);
			parseConfig.setUrlAlt1Type(urlAlt1Type);
			parseConfig.setUrlAlt2Type(urlAlt2Type);
			parseConfig.setRcType(rcType);
			parseConfig.setBytesType(bytesType);

			String record=getHeaderRecord(logfileData.getFullName());

			// Token 4 decides the first branch. A null token rejects the file, and the checks
			// inside only pick the error message: no record, the "NOT_A_HEADER" marker, or a
			// malformed line.
			String headerToken1=StringUtil.getTokenIndex(record," ",4);
			if (headerToken1==null)
			{
				logfileAccepted=false;

				if (record==null)
				{
					if (logging.getInstance().perrReady())
						logging.getInstance().perr(logName,methodName,"ERROR: Reading logfile("+logfileData.getFullName()+"). No header record.");
				}
				else if (record.equals("NOT_A_HEADER"))
				{
					if (logging.getInstance().perrReady())
						logging.getInstance().perr(logName,methodName,"ERROR: Reading logfile("+logfileData.getFullName()+"). No header record.");
				}
				else if (logging.getInstance().perrReady())
				{
					logging.getInstance().perr(logName,methodName,"ERROR: Reading logfile("+logfileData.getFullName()+"). Header record is malformed.");
				}
			}
			else if (headerToken1.startsWith("["))
			{
				// COMMON LOG FORMAT
				if (logging.getInstance().pminReady())
					logging.getInstance().pmin(logName,methodName,"COMMON LOG FORMAT");

				// Common Log Format, with tokens numbered from 1: host, ident, user, "[date",
				// zone, then the quoted request. lastTokenIndex 1 makes getDateTimeLong parse the
				// date token. The method token starts with the request's opening quote, so the SSL
				// marker includes that quote.
				parseConfig.lastTokenIndex=1;
				parseConfig.setTimeType(LogParseData.NOT_USED);
				parseConfig.setLoginIndex(3);
				parseConfig.setIpIndex(1);
				parseConfig.setDateIndex(4);
				parseConfig.setProtocolIndex(6);
				parseConfig.setSslString("\"connect");
				parseConfig.setUrlIndex(7);
				parseConfig.setRcIndex(9);
				parseConfig.setBytesIndex(10);
			}
			else if (isApacheDateFormat(record))
			{
				// SQUID LOG TT#1441 FORMAT
				if (logging.getInstance().pminReady())
					logging.getInstance().pmin(logName,methodName,"SQUID LOG TT#1441 FORMAT");

				// Reached when the whole header parses as a dd/MMM/yyyy:HH:mm:ss date. Date index
				// 0 and lastTokenIndex 5 make getDateTimeLong parse the record from its start with
				// apacheDateFormat.
				parseConfig.lastTokenIndex=5;
				parseConfig.setTimeType(LogParseData.NOT_USED);
				parseConfig.setLoginIndex(9);
				parseConfig.setIpIndex(4);
				parseConfig.setDateIndex(0);
				parseConfig.setProtocolIndex(7);
				parseConfig.setSslString("connect");
				parseConfig.setUrlIndex(8);
				parseConfig.setRcIndex(5);
				parseConfig.setBytesIndex(6);
			}
			else if (isSquidDateFormat(record))
			{
				// SQUID LOG MODIFIED FORMAT
				if (logging.getInstance().pminReady())
					logging.getInstance().pmin(logName,methodName,"SQUID LOG MODIFIED FORMAT");

				// Reached when the header begins with an EEE MMM dd HH:mm:ss yyyy date.
				// lastTokenIndex 4 selects squidDateFormat in getDateTimeLong.
				parseConfig.lastTokenIndex=4;
				parseConfig.setTimeType(LogParseData.NOT_USED);
				parseConfig.setLoginIndex(12);
				parseConfig.setIpIndex(7);
				parseConfig.setDateIndex(0);
				parseConfig.setProtocolIndex(10);
				parseConfig.setSslString("connect");
				parseConfig.setUrlIndex(11);
				parseConfig.setRcIndex(8);
				parseConfig.setBytesIndex(9);
			}
			else if (!record.startsWith("#"))
			{
				// SQUID LOG FORMAT
				if (logging.getInstance().pminReady())
					logging.getInstance().pmin(logName,methodName,"SQUID LOG FORMAT");

				// lastTokenIndex 2 matches no special case in getDateTimeLong, so its last branch
				// reads token 1 as seconds with a fraction; for example "1286536308.779" becomes
				// 1286536308000 ms.
				parseConfig.lastTokenIndex=2;
				parseConfig.setTimeType(LogParseData.NOT_USED);
				parseConfig.setLoginIndex(8);
				parseConfig.setIpIndex(3);
				parseConfig.setDateIndex(1);
				parseConfig.setProtocolIndex(6);
				parseConfig.setSslString("connect");
				parseConfig.setUrlIndex(7);
				parseConfig.setRcIndex(4);
				parseConfig.setBytesIndex(5);
			}
			else
			{
				// WC3 EXTENDED FORMAT
				if (logging.getInstance().pminReady())
					logging.getInstance().pmin(logName,methodName,"WC3 EXTENDED FORMAT");

				// The proxy type is looked up from the current logfile, set at the start of this
				// method, and it changes which lastTokenIndex and SSL marker the column matches
				// choose.
				String proxyType=masterConfig.xmgr.getTypeOfProxyByUid(currentLogfile);

				parseConfig.setSslString("connect");
				parseConfig.setAddHttpProtocol(true);

				// Both alternate URL indices start unset, so only a matching header column sets
				// them; the type-one to type-three check at the end reads urlAlt2Index.
				parseConfig.setUrlAlt1Index(LogParseData.UNSET_VALUE);
				parseConfig.setUrlAlt2Index(LogParseData.UNSET_VALUE);

				if (record!=null)
				{
					// recordCounter walks the header tokens from 1, while logCounter tracks the
					// matching data column and can run ahead when one header name covers several
					// data tokens. An index is stored as logCounter-1 because header token 1 is
					// the directive itself: in "#Fields: date time", "date" is header token 2 and
					// data token 1.
					int logCounter=1;
					int recordCounter=1;
					String token=StringUtil.getTokenIndex(record,parseConfig.getTokenDelimiter(),recordCounter);
					while (token!=null)
					{
						//	THIS AUTOMATICALLY COUNTS THE TOKENS
						if (token.equals(parseConfig.urlAlt2Token))
						{
							parseConfig.setIpIndex(logCounter-1);
							if (logging.getInstance().pmedReady())
								logging.getInstance().pmed(logName,methodName,"("+token+")IP Address="+(logCounter-1));
						}
						else if (token.equals(parseConfig.protocolDefault))
						{
							parseConfig.setLoginIndex(logCounter-1);
							if (logging.getInstance().pmedReady())
								logging.getInstance().pmed(logName,methodName,"("+token+")Login Name="+(logCounter-1));
						}
						else if (token.equals(parseConfig.protocolToken))
						{
							// For these proxy types, lastTokenIndex 3 makes getDateTimeLong join
							// fixed tokens 2 and 3 as date and time, and the date index is not
							// used for that.
							if (proxyType.equals(ProxyType.getTypeOne()) || proxyType.equals(ProxyType.getTypeTwo()) || proxyType.equals(ProxyType.getTypeThree())
									|| proxyType.startsWith(ProxyType.blueCoatType()))
							{
								parseConfig.lastTokenIndex=3;
							}
							else if (proxyType.equals(ProxyType.getTypeSpecial()))
							{
								parseConfig.lastTokenIndex=2;
								parseConfig.setSslString("\"connect");
							}

							parseConfig.setDateIndex(logCounter-1);
							if (logging.getInstance().pmedReady())
								logging.getInstance().pmed(logName,methodName,"("+token+")Date/Time="+(logCounter-1));
						}
						else if (token.equals(parseConfig.urlToken))
						{
							parseConfig.setDateIndex(logCounter-1);
							if (logging.getInstance().pmedReady())
								logging.getInstance().pmed(logName,methodName,"("+token+")Alt Date/Time="+(logCounter-1));

							// Only for TYPE SPECIAL LOGS
							if (proxyType.equals(ProxyType.getTypeSpecial()))
							{
								parseConfig.lastTokenIndex=1;
								parseConfig.setSslString("\"connect");

								logCounter++;		// Skip the time
							}
						}
						else if (token.equals(parseConfig.urlAlt1Token))
						{
							parseConfig.setTimeIndex(logCounter-1);
							if (logging.getInstance().pmedReady())
								logging.getInstance().pmed(logName,methodName,"("+token+")Time="+(logCounter-1));
						}
						else if (token.equals(parseConfig.rcToken))
						{
							parseConfig.setProtocolIndex(logCounter-1);
							if (logging.getInstance().pmedReady())
								logging.getInstance().pmed(logName,methodName,"("+token+")PROTOCOL="+(logCounter-1));
						}
						else if (token.equals(parseConfig.bytesToken))
						{
							parseConfig.setUrlIndex(logCounter-1);
							if (proxyType.equals(ProxyType.getTypeOne()) || proxyType.equals(ProxyType.getTypeTwo()) || proxyType.equals(ProxyType.getTypeThree()))
							{
								// These types keep the current SSL string
							}
							else if (proxyType.equals(ProxyType.getTypeSpecial()))
							{
								parseConfig.setSslString("connect");
							}
							if (logging.getInstance().pmedReady())
								logging.getInstance().pmed(logName,methodName,"("+token+")URL="+(logCounter-1));
						}
						else if (token.equals(parseConfig.loginDefault))
						{
							parseConfig.setUrlAlt1Type(LogParseData.INDEX);
							parseConfig.setUrlAlt1Index(logCounter-1);

							if (proxyType.equals(ProxyType.getTypeOne()) || proxyType.equals(ProxyType.getTypeTwo()) || proxyType.equals(ProxyType.getTypeThree()))
							{
								// These types keep the current SSL string
							}
							else if (proxyType.equals(ProxyType.getTypeSpecial()))
							{
								// The special type identifies SSL requests by a ":443" suffix, not
								// by a connect keyword.
								parseConfig.setSslString(":443");
							}

							if (logging.getInstance().pmedReady())
								logging.getInstance().pmed(logName,methodName,"("+token+")URL_ALT1="+(logCounter-1));
						}
						else if (token.equals(parseConfig.ipDefault))
						{
							parseConfig.setUrlAlt2Type(LogParseData.INDEX);
							parseConfig.setUrlAlt2Index(logCounter-1);
							if (logging.getInstance().pmedReady())
								logging.getInstance().pmed(logName,methodName,"("+token+")URL_ALT2="+(logCounter-1));
						}
						else if (token.equals(parseConfig.urlAlt1Default))
						{
							parseConfig.setRcIndex(logCounter-1);
							if (logging.getInstance().pmedReady())
								logging.getInstance().pmed(logName,methodName,"("+token+")Result Code="+(logCounter-1));
						}
						else if (token.equals(parseConfig.dateDefault))
						{
							parseConfig.setBytesIndex(logCounter-1);
							if (logging.getInstance().pmedReady())
								logging.getInstance().pmed(logName,methodName,"("+token+")Bytes="+(logCounter-1));
						}
						else if (token.equals("x-request-line"))
						{
							// This token spans two extra delimiter tokens
							logCounter+=2;
							if (logging.getInstance().pmedReady())
								logging.getInstance().pmed(logName,methodName,"("+token+")Contains 2 extra delimiter tokens="+(logCounter-1));
						}
						else
						{
							if (logging.getInstance().pmedReady())
								logging.getInstance().pmed(logName,methodName,"Header token("+token+") is NOT USED. TokenNumber("+(logCounter-1)+")");
						}

						logCounter++;
						recordCounter++;
						token=StringUtil.getTokenIndex(record,parseConfig.getTokenDelimiter(),recordCounter);
					}
				}

				// For these proxy types a file is rejected only when both the alternate URL index
				// and the main URL index are still -1; other types are accepted even without URL
				// columns.
				if (proxyType.equals(ProxyType.getTypeOne()) || proxyType.equals(ProxyType.getTypeTwo()) || proxyType.equals(ProxyType.getTypeThree()))
				{
					if (parseConfig.getUrlAlt2Index()==-1)
					{
						if (parseConfig.getUrlIndex()==-1)
						{
							if (logging.getInstance().perrReady())
								logging.getInstance().perr(logName,methodName,"ERROR: Reading logfile ("+logfileData.getFullName()+"). Header record does not contain all URL information.");
							logfileAccepted=false;
						}
					}
				}
			}



			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logName,methodName,"End setting the Logfile Parse Data for("+logfileData.getFullName()+")");
		}

		return logfileAccepted;
	}


	@Override
	public void onReset()
	{
		parseConfig.setTokenDelimiter(" ");
	}

	@Override
	public long getDateTimeLong(String record)
	{
		String methodName="getDateTimeLong";
		long timeInMillis=0;

		// The branch is chosen by the lastTokenIndex value that isLogfileAccepted stored for the
		// detected layout; 3 builds a bracketed date from tokens 2 and 3 and applies the default
		// offset.
		if (parseConfig.lastTokenIndex==3)
		{
			// Date and time are in tokens 2 and 3
			String formatedTime=formatHttpdDateTime(getToken(record,2),getToken(record,3));
			long timeForUS=DateUtil.parseApacheLogDate(formatedTime);
			timeInMillis=DateUtil.applyDefaultOffset(timeForUS);
		}
		else if (parseConfig.lastTokenIndex==1)
		{
			// Replaces record with just the date token; if that token is missing, the result stays
			// 0.
			record=StringUtil.getTokenIndex(record," ",parseConfig.getDateIndex());
			if (record!=null)
			{
				timeInMillis=DateUtil.parseApacheLogDate(record);
			}
		}
		else if (parseConfig.lastTokenIndex==4)
		{
			// This is Squid Modified Squid Format
			try
			{
				// Parses from the start of the whole record. A failure prints a stack trace and
				// leaves the result at 0.
				Date dateObj=squidDateFormat.parse(record);
				timeInMillis=dateObj.getTime();
			}
			catch (Exception e)
			{
				e.printStackTrace(System.out);
			}
		}
		else if (parseConfig.lastTokenIndex==5)
		{
			// This is Apache Date Format
			try
			{
				Date dateObj=apacheDateFormat.parse(record);
				timeInMillis=dateObj.getTime();
			}
			catch (Exception e)
			{
				e.printStackTrace(System.out);
			}
		}
		else
		{
			int dateIndex=parseConfig.getDateIndex();
			int timeIndex=parseConfig.getTimeIndex();

			// Returns 0 for a null record or a date index that is not positive.
			if ((record==null) | (dateIndex<=0))
				return timeInMillis;

			String dateTime=StringUtil.getTokenIndex(record," ",dateIndex);
			String tempTime=StringUtil.getTokenIndex(dateTime,".",1);
			String tempFraction=StringUtil.getTokenIndex(dateTime,".",2);

			// Only the whole-seconds part before the "." is converted; the fraction is dropped, so
			// the result is always a multiple of 1000.
			timeInMillis=DateFormatter2.parseLong(0,tempTime) * 1000;
		}

		return timeInMillis;
	}

	@Override
	public String formatHttpdDateTime(String formatedDate, String formatedTime)
	{
		// Turns a year-first numeric date and a time into "[dd/Mon/yyyy:HH:mm:ss" with no closing
		// bracket or zone; for example "2010/03/07" and "9:05:02" give "[07/Mar/2010:09:05:02". It
		// returns null when either input is null or has no delimiter after its first character.
		String methodName="convertDateTimeToHttpdDateTime";

		String date=null;
		if (formatedDate==null)
			return date;
		if (formatedTime==null)
			return date;

		// Get the delimiter for the date
		String dateDelimiter="";
		// indexOf must be greater than 0, so a delimiter in the first position does not count and
		// the date is rejected.
		if (formatedDate.indexOf("/")>0)
			dateDelimiter="/";
		else if (formatedDate.indexOf("-")>0)
			dateDelimiter="-";
		else if (formatedDate.indexOf(".")>0)
			dateDelimiter=".";
		else
			return date;

		// Get the delimiter for the time
		String timeDelimiter="";
		if (formatedTime.indexOf(":")>0)
			timeDelimiter=":";
		else if (formatedTime.indexOf(".")>0)
			timeDelimiter=".";
		else
			return date;


		//) Get the date
		String tempMonth="";
		String tempDay="";
		String tempYear="";

		tempYear=StringUtil.getTokenIndex(formatedDate,dateDelimiter,1);
		String tMonth=StringUtil.getTokenIndex(formatedDate,dateDelimiter,2);
		tempDay=StringUtil.getTokenIndex(formatedDate,dateDelimiter,3);

		//	Expand to Four Digit Year
		tempYear=DateUtil.expandTwoDigitYear(tempYear);

		// A month outside 1 to 12 is written as "ERROR" rather than causing the call to fail.
		int month=DateFormatter2.parseInt(0,tMonth);
		switch(month)
		{
			case (1): tempMonth="Jan"; break;
			case (2): tempMonth="Feb"; break;
			case (3): tempMonth="Mar"; break;
			case (4): tempMonth="Apr"; break;
			case (5): tempMonth="May"; break;
			case (6): tempMonth="Jun"; break;
			case (7): tempMonth="Jul"; break;
			case (8): tempMonth="Aug"; break;
			case (9): tempMonth="Sep"; break;
			case (10): tempMonth="Oct"; break;
			case (11): tempMonth="Nov"; break;
			case (12): tempMonth="Dec"; break;
			default: tempMonth="ERROR"; break;
		}

		//) Now get the time value
		String tHour=StringUtil.getTokenIndex(formatedTime,timeDelimiter,1);
		// The hour goes through an integer and back before padding, while minutes and seconds are
		// padded as text.
		String tempHour=StringUtil.padAligned(DateFormatter2.intToString("ERROR",DateFormatter2.parseInt(0,tHour)),"0",2,"__RIGHT");
		String tempMinute=StringUtil.getTokenIndex(formatedTime,timeDelimiter,2);
		tempMinute=StringUtil.padAligned(tempMinute,"0",2,"__RIGHT");
		String tempSecond=StringUtil.getTokenIndex(formatedTime,timeDelimiter,3);
		tempSecond=StringUtil.padAligned(tempSecond,"0",2,"__RIGHT");


		date="["+StringUtil.padAligned(tempDay,"0",2,"__RIGHT")+"/"+tempMonth+"/"+tempYear+":"+tempHour+":"+tempMinute+":"+tempSecond;

		return date;
	}

	/**
	 * Gets the Result Code.
	 * @return the Result Code as a String.
	 */

	@Override
	public String getResultCode(String record)
	{
		String methodName="getResultCode";

		String resultCode=null;

		// Returns null early only when all three conditions hold; in every other case the result
		// code is read from fixed token 8, whatever rcIndex holds.
		if (parseConfig.getRcType()==-1)
		{
			if (parseConfig.getRcKeyword().equals("E"))
			{
				if (parseConfig.getRcIndex()==-1)
				{
					return resultCode;
				}
			}
		}

		resultCode=getToken(record,8);
		if (resultCode!=null)
		{
			// A denied entry maps to 407 if the token ends in 407 and to 403 otherwise. Other
			// entries keep the part after the first "/", so "TCP_MISS/200" gives "200", and a
			// token with no "/" is returned whole.
			if (resultCode.startsWith("TCP_DENIED"))
			{
				if (resultCode.endsWith("407"))
				{
					resultCode="407";
				}
				else
				{
					resultCode="403";
				}

			}
			else
			{
				resultCode=StringUtil.getTokenIndex(resultCode,"/",2);
				if (resultCode==null)
				{
					resultCode=getToken(record,8);
				}
			}
		}

		return resultCode;
	}

	@Override
	public void parseUrls(String record)
	{
		// Token 5 is the URL and token 4 the port. One quote is removed from each end of the URL
		// before it goes to the URL handler with the SSL marker and the add-http flag.
		String url=getToken(record,5);

		// Handle extra double quotes
		if (url.endsWith("\""))
			url=url.substring(0,url.length()-1);
		if (url.startsWith("\""))
			url=url.substring(1,url.length());

		String port=getToken(record,4);

		masterConfig.dataSource.urlHandler.addUrl(url,port,parseConfig.getSslString(),parseConfig.isAddHttpProtocol());
	}


	/**
	 * Returns true when the record parses with the Apache date format (dd/MMM/yyyy:HH:mm:ss).
	 */
	public static boolean isApacheDateFormat(String s) {

		boolean accepted = false;

		try {

			// DateFormat.parse reads from the start and ignores trailing text, so a full log line
			// that begins with such a date is accepted.
			apacheDateFormat.parse(s);

			accepted = true;
		}
		catch (Exception e) {}

		return accepted;
	}


	/**
	 * Returns true when the record parses with the Squid date format (EEE MMM dd HH:mm:ss yyyy).
	 */
	public static boolean isSquidDateFormat(String s) {

		boolean accepted = false;

		try {

			// Like isApacheDateFormat, only the start of the string has to match; for example "Sun
			// Mar 07 09:05:02 2010 ..." is accepted.
			squidDateFormat.parse(s);
			accepted = true;
		}
		catch (Exception e) {}

		return accepted;
	}
}
