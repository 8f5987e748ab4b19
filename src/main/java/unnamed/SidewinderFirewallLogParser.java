/*
 * Parses Sidewinder firewall records whose fields are marked by "name:" keywords and whose lines
 * start with a month or weekday. isLogfileAccepted sets the keywords once per logfile from the
 * values written by onReset. Records are checked for the request keyword and a leading month or
 * weekday. Dates are rewritten into the bracketed httpd form before parsing. Blank lines are
 * skipped when reading, and each record's host and protocol go to the shared URL handler.
 */
package unnamed;

import java.io.RandomAccessFile;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

/**
 *Class that parses sidewinder logfiles.
*/
public class SidewinderFirewallLogParser extends LogfileParser 
{
	/**
	 * Logging source name, also stored as the logs class name in the parse configuration.
	 */
	public static String logSource = "logsSidewinderFirewall";

	public SidewinderFirewallLogParser(cfsCfgMaster masterConfig,int checkValue)
	{
		super(masterConfig,checkValue);

		String methodName = "contructor";
		
		if (logging.getInstance().pminReady())
			logging.getInstance().pmin(logSource,methodName,"BEGIN...");


		if (logging.getInstance().pminReady())
			logging.getInstance().pmin(logSource,methodName,"END.");
	}
	


	/**
	 * Initializes the specifics for the sidwinder plugin.
	 */
	@Override
	public void initialize(boolean flag)
	{
 		// Result-code setup is passed straight to the inherited setupResultCodes.
 		setupResultCodes(flag);
	}
	



	/**
	 * Every logfile is accepted. When parseConfig.tokensSet is already true, the existing
	 * configuration is kept; otherwise it is rebuilt from the onReset values.
	 */
	@Override
	public boolean isLogfileAccepted(LogfileData logfileData)
	{
		String methodName = "setLogfileParseData";
		boolean setupValueSet = true;

		
		setCurrentLogfile(logfileData);


		if (parseConfig.tokensSet)
		{
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logSource,methodName,"The Logfile Parse Data has already been set for("+logfileData.getFullName()+")");
		}
		else
		{
			// onReset must run before the keyword copies below, which read the fields it writes.
			onReset(); 
			
			
			parseConfig.resetAll();
						
	
			/*
			 COMMON LOGFILE CONFIGURATION SETTINGS
			*/
			parseConfig.setLogsClassname(logSource);
			parseConfig.setLoginType(LogParseData.KEYWORD);
			parseConfig.setIpType(LogParseData.KEYWORD);
			parseConfig.setDateType(LogParseData.INDEX);            
			parseConfig.setTimeType(LogParseData.INDEX);            
			parseConfig.setUrlType(LogParseData.KEYWORD);
			parseConfig.setProtocolType(LogParseData.KEYWORD);
			parseConfig.setRcType(LogParseData.KEYWORD);
			parseConfig.setBytesType(LogParseData.KEYWORD);

	

			/*
			 LOGFILE CONFIGURATION SETTINGS
			*/
			parseConfig.setDateIndex(1); 
			parseConfig.setTimeIndex(3); 
			// The keyword sources come from fields with unrelated names. Login comes from
			// "user_auth_name:" and IP from "srcip:". URL and protocol both come from
			// "request_command:", the result code from "request_status:" and bytes from
			// "bytes_server_written:".
			parseConfig.setLoginKeyword(parseConfig.protocolDefault);
			parseConfig.setIpKeyword(parseConfig.urlAlt2Token);
			parseConfig.setUrlKeyword(parseConfig.bytesToken);
			parseConfig.setProtocolKeyword(parseConfig.bytesToken);
			parseConfig.setRcKeyword(parseConfig.urlAlt1Default);
			parseConfig.setBytesKeyword(parseConfig.dateDefault);


			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logSource,methodName,"The Logfile Parse Data is now set for("+logfileData.getFullName()+")");
		}

		return setupValueSet;
	}


	/**
	 * Resets the configurations for the sidewinder logfiles.
	 */
	@Override
	public void onReset()
	{
		parseConfig.setTokenDelimiter(" ");

		/*
		  Parts of the line that do not vary between firewalls.
		 */
		parseConfig.tokenKeywordType = 0;
		// A record must contain "request_command:" to pass verifyRecordLogfileSpecific.
		parseConfig.recordVerification = "request_command:";

		parseConfig.protocolDefault = "user_auth_name:";
		parseConfig.urlAlt2Token  = "srcip:"; 
		parseConfig.rcToken = "request_command:"; 
		parseConfig.bytesToken = "request_command:"; 
	
		parseConfig.urlAlt1Default = "request_status:";
		parseConfig.dateDefault = "bytes_server_written:";
	
		parseConfig.setSslString("connect");
	}


	/**
	 * Converts the date and time to the httpd format before parsing it.
	*/
	@Override
	public long getDateTimeLong(String dateTime)
	{
		String methodName = "getDateTimeLong";
		long dateTimeLong = 0;


		// A dateTime that does not start with a month makes formatHttpdDateTimeOnly return null,
		// and that null is passed on to DateUtil.parseApacheLogDate.
		return DateUtil.parseApacheLogDate(formatHttpdDateTimeOnly(dateTime));
	}


	/**
	 * Verifies that the record holds the verification token and starts with a month or a weekday.
	 */
	@Override
	public boolean verifyRecordLogfileSpecific(String inputLine)
	{
		boolean verifyValue = false;


		// Both a missing "request_command:" and a first word other than a month or weekday reject
		// the record; nothing is sent to the invalid-record log.
		if (inputLine.indexOf(parseConfig.recordVerification) == -1)
		{
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logSource,"verifyRecordLogfileSpecific","ERROR:inputLine=DOES NOT CONTAIN("+parseConfig.recordVerification+")");
		}
		else if (!inputLine.startsWith("Jan") && !inputLine.startsWith("Feb") && !inputLine.startsWith("Mar") && !inputLine.startsWith("Apr") && !inputLine.startsWith("May") && !inputLine.startsWith("Jun") && !inputLine.startsWith("Jul") && !inputLine.startsWith("Aug") && !inputLine.startsWith("Sep") && !inputLine.startsWith("Oct") && !inputLine.startsWith("Nov") && !inputLine.startsWith("Dec")
			&& !inputLine.startsWith("Sat") && !inputLine.startsWith("Sun") && !inputLine.startsWith("Mon") && !inputLine.startsWith("Tue") && !inputLine.startsWith("Wed") && !inputLine.startsWith("Thu") && !inputLine.startsWith("Fri"))
		{
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logSource,"verifyRecordLogfileSpecific","ERROR:inputLine=DOES NOT START WITH \"Jan-Dec or Sun-Sat\"");
		}
		else
		{
			verifyValue = true;
		}


		return verifyValue;
	}


	/**
	 * Verifies that the record starts with a month or a weekday.
	 */
	@Override
	public boolean verifyRecordDateTimeSpecific(String inputLine)
	{
		boolean verifyValue = false;


		// Accepts records starting with any English month or weekday abbreviation, such as "Jan"
		// or "Mon".
		if (!inputLine.startsWith("Jan") && !inputLine.startsWith("Feb") && !inputLine.startsWith("Mar") && !inputLine.startsWith("Apr") && !inputLine.startsWith("May") && !inputLine.startsWith("Jun") && !inputLine.startsWith("Jul") && !inputLine.startsWith("Aug") && !inputLine.startsWith("Sep") && !inputLine.startsWith("Oct") && !inputLine.startsWith("Nov") && !inputLine.startsWith("Dec")
			&& !inputLine.startsWith("Sat") && !inputLine.startsWith("Sun") && !inputLine.startsWith("Mon") && !inputLine.startsWith("Tue") && !inputLine.startsWith("Wed") && !inputLine.startsWith("Thu") && !inputLine.startsWith("Fri"))
		{
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logSource,"verifyRecordDateTimeLogfileSpecific","ERROR:inputLine=DOES NOT STARTWITH \"Jan-Dec\" or \"Sun-Sat\"");
		}
		else
		{
			verifyValue = true;
		}


		return verifyValue;
	}


	@Override
	public String formatHttpdDateTimeOnly(String dateTime)
	{
		String methodName = "convertDateTimeToHttpdDateTime";
		String httpdDateTime = null;
		String dateTimeDay=null,dateTimeMonth=null,dateTimeYear=null;
		String tempMinute=null,tempSecond=null;
		int tempHour = 0;


		// Null is returned for null input and for text not starting with a month, which includes
		// weekday-first lines that verification accepts.
		if (dateTime == null)
			return httpdDateTime;


		if (!(dateTime.startsWith("Jan")) & 
			!(dateTime.startsWith("Feb")) & 
			!(dateTime.startsWith("Mar")) &
			!(dateTime.startsWith("Apr")) & 
			!(dateTime.startsWith("May")) & 
			!(dateTime.startsWith("Jun")) &
			!(dateTime.startsWith("Jul")) & 
			!(dateTime.startsWith("Aug")) & 
			!(dateTime.startsWith("Sep")) &
			!(dateTime.startsWith("Oct")) & 
			!(dateTime.startsWith("Nov")) & 
			!(dateTime.startsWith("Dec")))
		{
			return httpdDateTime;
		}
	

		// The four space-separated pieces are read as month, day, time and year. The year is
		// passed through DateUtil.expandTwoDigitYear.
		dateTimeMonth = StringUtil.getTokenIndex(dateTime," ",1);
		dateTimeDay = StringUtil.getTokenIndex(dateTime," ",2);
		String dateTimeTime = StringUtil.getTokenIndex(dateTime," ",3);
		dateTimeYear = DateUtil.expandTwoDigitYear(StringUtil.getTokenIndex(dateTime," ",4));
			
		// The hour becomes 0 when it cannot be parsed. The day, minute and second are padded with
		// "0" to two characters, so a day of "5" becomes "05".
		tempHour = DateFormatter2.parseInt(0,StringUtil.getTokenIndex(dateTimeTime,":",1));
		tempMinute = StringUtil.getTokenIndex(dateTimeTime,":",2);
		tempSecond = StringUtil.getTokenIndex(dateTimeTime,":",3);

		dateTimeDay = StringUtil.padAligned(dateTimeDay,"0",2,"__RIGHT");
		tempMinute = StringUtil.padAligned(tempMinute,"0",2,"__RIGHT");
		tempSecond = StringUtil.padAligned(tempSecond,"0",2,"__RIGHT");
	
		//Format the date
		httpdDateTime = 
			new StringBuffer(
			(new StringBuffer())
			.append("[")
			.append(dateTimeDay)
			.append("/") 
			.append(dateTimeMonth) 
			.append("/") 
			.append(dateTimeYear) 
			.append(":") 
			.append(StringUtil.padAligned(DateFormatter2.intToString("ERROR",tempHour),"0",2,"__RIGHT")) 
			.append(":") 
			.append(tempMinute) 
			.append(":") 
			.append(tempSecond)).toString();

		
		// For "Jan 5 9:03:07" followed by a year, the result is "[05/Jan/", the expanded year, and
		// ":09:03:07". No closing bracket or time zone is added.
		return httpdDateTime;
	}




	/**
	 * This method will read a line from the logfile that was buffered by a collection thread.
	 * Blank lines are skipped; null is returned when no record is left.
	 */
	@Override
	public String readLogLine(RandomAccessFile logFileForwardBuffer)
	{
		String fullRecord = "";
		// Blank and single-space lines are skipped. The first other line is returned, or null once
		// readNextLine runs out.
		String dataRecord = fileHandler.readNextLine(logFileForwardBuffer,"","");

		
		if (dataRecord != null)
		{
			do 
			{
				if (!(dataRecord.equals(" ") | dataRecord.equals("")))
				{
					return dataRecord;
				}


				//Keep looking for a valid record, skipping over the blank lines.
				dataRecord = fileHandler.readNextLine(logFileForwardBuffer,"","");
			} 
			while (dataRecord != null);
		}


        	// Reached only when readNextLine returned null, so this is null.
        	return dataRecord;
    	}




	/**
	 * This method will read a line from the logfile that was buffered by a collection thread.
	 * Blank lines are skipped; null is returned when no record is left.
	 */
	@Override
	public String readLine(ConfigFile fileItem)
	{
		String fullRecord = "";
		// Same blank-line skipping as readLogLine, using readUntil on the configured file item
		// instead of a random access file.
		String dataRecord = fileHandler.readUntil(fileItem,"","");

		
		if (dataRecord != null)
		{
			do 
			{
				if (!(dataRecord.equals(" ") | dataRecord.equals("")))
				{
					return dataRecord;
				}


				//Keep looking for a valid record, skipping over the blank lines.
				dataRecord = fileHandler.readUntil(fileItem,"","");
			} 
			while (dataRecord != null);
		}


        	// Reached only when readUntil returned null, so this is null.
        	return dataRecord;
    	}





	@Override
	public void parseUrls (String inputLine)
	{
		// The host comes from field 5 read with an offset of 1, and the protocol from field 4;
		// they are passed to the URL handler without path or parameter handling.
		String host = getTokenWithOffset(inputLine,5,1); 		
		String protocol = getToken(inputLine,4);


		masterConfig.dataSource.urlHandler.addUrl(host,protocol,parseConfig.getSslString(),parseConfig.isAddHttpProtocol());
	}
}
