/*
 * Sets up fixed token positions for one syslog web log format and supplies the record hooks the
 * base parser calls. isLogfileAccepted fills parseConfig only while tokensSet is false: it calls
 * onReset to set the delimiter, SSL marker, verification rule and date pattern, then resetAll,
 * then the field types and indices. preprocessRecord turns each "<009>" into a space so records
 * split on single spaces. verifyRecordLogfileSpecific and getDateTimeLong then use the settings
 * onReset stored.
 */
package unnamed;

import java.util.Date;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class IprismSyslogParser extends LogfileParser
{
	private static String logName="logsStBernardIprismSyslog";

	/**
	 * Adds only BEGIN/END trace logging; all parser state is built by the superclass constructor.
	 */
	public IprismSyslogParser(cfsCfgMaster m,int type)
	{
		super(m,type);

		String methodName="contructor";

		if (logging.getInstance().pminReady())
			logging.getInstance().pmin(logName,methodName,"BEGIN...");


		if (logging.getInstance().pminReady())
			logging.getInstance().pmin(logName,methodName,"END.");
	}

	@Override
	public void initialize(boolean isDebugLogging)
	{
		// ownerName is always the placeholder "[unknown]" for this format.
		ownerName="[unknown]";
		// Setup the Result Codes.
		setupResultCodes(isDebugLogging);
	}

	@Override
	public boolean isLogfileAccepted(LogfileData logfileData)
	{
		String methodName="setLogfileParseData";

		boolean logfileAccepted=true;

		// The current logfile is updated before the tokensSet check, so it changes even when the
		// stored settings are reused.
		setCurrentLogfile(logfileData);

		// When settings already exist nothing is recomputed; this method never rejects a file, so
		// it always returns true.
		if (parseConfig.tokensSet)
		{
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logName,methodName,"The Logfile Parse Data has already been set for("+logfileData.getFullName()+")");
		}
		else
		{
			onReset();

			parseConfig.resetAll();

			String logsClassname=logName;
			int loginType=1;
			int ipType=1;
			int dateType=1;
			// Time has no separate field here because the date pattern set in onReset already
			// includes hours, minutes and seconds.
			int timeType=-1;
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

			// These positions are fixed for this format rather than read from a header line.
			parseConfig.setLoginIndex(12);
			parseConfig.setIpIndex(10);
			parseConfig.setDateIndex(1);
			parseConfig.setTimeIndex(LogParseData.UNSET_VALUE);
			parseConfig.setProtocolIndex(18);
			parseConfig.setUrlIndex(14);
			parseConfig.setRcIndex(19);

			parseConfig.setBytesIndex(13);

			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logName,methodName,"The Logfile Parse Data is now set for("+logfileData.getFullName()+")");

		}

		return logfileAccepted;
	}

	@Override
	public void onReset()
	{
		parseConfig.setTokenDelimiter(" ");
		parseConfig.setAddHttpProtocol(false);
		parseConfig.setSslString("connect");

		// maxTokenCount is used as the position of the verification token, not as a token limit;
		// that token must start with recordVerification.
		parseConfig.maxTokenCount=6;
		parseConfig.recordVerification="web";
		parseConfig.setSimpleDateFormatString("yyyy-MM-dd HH:mm:ss");
	}

	@Override
	public String preprocessRecord(String record)
	{
		//	THIS FIXES UNACCEPTABLE SYSLOG DELIMETERS
		return record.replace("<009>"," ");
	}

	@Override
	public long getDateTimeLong(String record)
	{
		// Stays 0 when parsing fails, so callers get 0 rather than an exception.
		long dateTimeLong=0;

		try
		{
			// DateFormat.parse(String) reads from the start and ignores trailing text, so the text
			// passed in must begin with a yyyy-MM-dd HH:mm:ss value.
			Date dateObj=parseConfig.getDateFormat().parse(record);
			dateTimeLong=dateObj.getTime();
		}
		catch(Exception e2)
		{
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(logName,"getDateTimeLong","ERROR("+e2.toString()+")");
		}

		return dateTimeLong;
	}

	@Override
	public boolean verifyRecordLogfileSpecific(String logInputLine)
	{
		String methodName="verifyRecordLogfileSpecific";
		// A line passes only if token 6 exists and its lowercase form starts with "web"; for
		// example "WebFilter" becomes "webfilter" and passes, while a line with five tokens fails.
		boolean lineIsOK=false;

		// THIS CHECKS THE SET VERIFICATION TOKEN
		String token2=StringUtil.getTokenIndex(logInputLine,delimiter,parseConfig.maxTokenCount);
		if (token2==null)
		{
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logName,methodName,"ERROR:inputLine=DOES NOT HAVE TOKEN INDEX("+parseConfig.maxTokenCount+")");
		}
		else
		{
			if (!token2.toLowerCase().startsWith(parseConfig.recordVerification))
			{
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(logName,methodName,"ERROR:inputLine=TOKEN FOUND IS NOT EQUAL TO \""+parseConfig.recordVerification+"\"");
			}
			else
			{
				lineIsOK=true;
			}
		}

		return lineIsOK;
	}
}
