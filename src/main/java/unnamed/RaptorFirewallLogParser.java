/*
 * Parses firewall log records from Raptor and Symantec Gateway Security logfiles, where most
 * fields are found by keyword and the date and time by index. isLogfileAccepted builds the parse
 * configuration once per logfile. It does this in three steps: onReset sets the Raptor defaults,
 * isNotEmptyField reads the first records and swaps in the keywords, delimiters, token count and
 * date format the file really uses, and the keyword strings are then copied into the keyword
 * setters. The per-record methods then read the shared parseConfig. They use isRcvdFormat,
 * isBytesEqualsFormat and isBytesFormat, which test the field dateDefault to tell which layout was
 * detected.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

/**
 *Class RaptorFirewallLogParser.
 *<p>
 * Parses Raptor Firewall and Symantec Gateway Security logfiles.
 * The parse configuration is adjusted to the format found in the logfile.
*/
public class RaptorFirewallLogParser extends LogfileParser 
{
	/**
	 * Used as the logging source name and stored as the logs class name in the parse
	 * configuration.
	 */
	private static String logSource = "logsRaptorFirewall";

	public RaptorFirewallLogParser(cfsCfgMaster masterConfig,int checkValue)
	{
		super(masterConfig,checkValue);

		String methodName = "contructor";

		if (logging.getInstance().pminReady())
			logging.getInstance().pmin(logSource,methodName,"BEGIN...");


		logfileDescription = DateUtil.expandTwoDigitYear(DateFormatter2.intToString("ERROR",DateUtil.yearOf(DateUtil.nowMillis())));


		if (logging.getInstance().pminReady())
			logging.getInstance().pmin(logSource,methodName,"END.");
	}


	/**
	 * Initializes the Raptor Firewall plugin by setting up its result codes.
	 * @param flag
	 */
	@Override
	public void initialize(boolean flag)
	{
 		// Result-code setup is passed straight to the inherited setupResultCodes with the same
 		// flag.
 		setupResultCodes(flag);
	}


	/**
	 * Sets the parse data for the logfile, unless it has already been set.
	*/
	@Override
	public boolean isLogfileAccepted(LogfileData logfileData)
	{
		String methodName = "setLogfileParseData";
		// Nothing in the method sets this to false, so every logfile is accepted and only the
		// configuration work varies.
		boolean setupValueSet = true;

		
		// The logfile is made current before any configuration step, so the detection below and
		// later record calls refer to it.
		setCurrentLogfile(logfileData);


		// Once parseConfig.tokensSet is true, the existing configuration is kept and only a
		// message is logged, so detection runs at most once while that flag stays set.
		if (parseConfig.tokensSet)
		{
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logSource,methodName,"The Logfile Parse Data has already been set for("+logfileData.getFullName()+")");
		}
		else
		{
			// The defaults must be written first, because isNotEmptyField only overrides the
			// fields that differ for the format it detects; any field it leaves alone keeps the
			// value set here.
			onReset(); 

	
			// Reads the logfile's first records to detect its layout; this must come before the
			// keyword copies below, which take their values from the fields it adjusts.
			isNotEmptyField(logfileData.getFullName());

			
			parseConfig.resetAll();
						
	
			/*
			 COMMON LOGFILE CONFIGURATION SETTINGS
			*/
			parseConfig.setLogsClassname(logSource);
			// Login, IP, protocol, URL, alternate URL, result code and bytes are located by
			// keyword, while date and time are located by index.
			parseConfig.setLoginType(LogParseData.KEYWORD);
			parseConfig.setIpType(LogParseData.KEYWORD);
			parseConfig.setDateType(LogParseData.INDEX);            
			parseConfig.setTimeType(LogParseData.INDEX);            
			parseConfig.setProtocolType(LogParseData.KEYWORD);
			parseConfig.setUrlType(LogParseData.KEYWORD);
			parseConfig.setUrlAlt1Type(LogParseData.KEYWORD);
			parseConfig.setUrlAlt2Type(LogParseData.KEYWORD);
			parseConfig.setRcType(LogParseData.KEYWORD);
			parseConfig.setBytesType(LogParseData.KEYWORD);

	

			/*
			 LOGFILE CONFIGURATION SETTINGS
			 */
			parseConfig.setDateIndex(1); 
			// The date is read from index 1 and the time from index 3.
			parseConfig.setTimeIndex(3); 
			// The keywords come from fields whose names do not match their roles. In the default
			// Raptor layout the login keyword is "user=" (protocolDefault), the IP keyword is
			// "src=" (urlAlt2Token) and the protocol keyword is "op=" (rcToken). In the v7 layout
			// these become "User=", "Source IP=" and "Operation=".
			parseConfig.setLoginKeyword(parseConfig.protocolDefault);
			parseConfig.setIpKeyword(parseConfig.urlAlt2Token);
			parseConfig.setProtocolKeyword(parseConfig.rcToken);
			// The URL keyword is bytesToken, which is "NULL" by default and "Target=" for v7. The
			// alternate URL keywords come from loginDefault ("dstname=") and ipDefault ("arg=").
			// The result-code keyword comes from urlAlt1Default ("result="), and the bytes keyword
			// from dateDefault ("rcvd=" by default, "Bytes=" for v7).
			parseConfig.setUrlKeyword(parseConfig.bytesToken);
			parseConfig.setUrlAlt1Keyword(parseConfig.loginDefault);
			parseConfig.setUrlAlt2Keyword(parseConfig.ipDefault);
			parseConfig.setRcKeyword(parseConfig.urlAlt1Default);
			parseConfig.setBytesKeyword(parseConfig.dateDefault);


			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logSource,methodName,"The Logfile Parse Data is now set for("+logfileData.getFullName()+")");
		}

		// Always true; see the declaration above.
		return setupValueSet;
	}


	/**
	 * Resets the configurations for the RaptorFirewall logfiles.
	 *
	 */
	@Override
	public void onReset()
	{
		// Records are split on single spaces by default; isNotEmptyField switches to tab or comma
		// for the Symantec layouts.
		parseConfig.setTokenDelimiter(" ");
		parseConfig.setTokenSeparator(" ");
		parseConfig.setAddHttpProtocol(true);
		// A protocol equal to this string, compared in lower case, makes parseUrls drop host and
		// file in the rcvd layout.
		parseConfig.setSslString("connect");

	
		/*
		 *LOGFILE PARAMS
		*/
		parseConfig.tokenKeywordType = 1;
		// These fields are only keyword holders: isLogfileAccepted copies them into the login, IP,
		// protocol, URL, result-code and bytes keywords. dateDefault also serves as the layout
		// marker that isRcvdFormat and the isBytes methods test.
		parseConfig.protocolDefault = "user=";
		parseConfig.urlAlt2Token  = "src="; 
		parseConfig.rcToken = "op=";
		parseConfig.bytesToken = "NULL"; 
	
		parseConfig.loginDefault = "dstname="; 
		parseConfig.ipDefault = "arg="; 
		parseConfig.urlAlt1Default = "result=";
		parseConfig.dateDefault = "rcvd=";
	
		// verifyRecordLogfileSpecific requires the token at this index to start with "http".
		parseConfig.maxTokenCount = 6; 

		// A record must contain recordVerification or loginToken, and must not contain ipToken, to
		// pass verification.
		parseConfig.recordVerification = "arg=";
		parseConfig.loginToken = "NULL"; 
		parseConfig.ipToken = "(Client authorization challenge)";


		// This default date pattern covers records such as "Jan 05, 2004 10:15:00";
		// isNotEmptyField may replace it.
		parseConfig.setSimpleDateFormatString("MMM dd, yyyy HH:mm:ss"); 
	}


	/**
	 * Inspects the first data records of the logfile and adjusts
	 * the parse configuration and the date format to the logfile's format.
	 */
	public void isNotEmptyField (String logfilePath)
	{
		// The method name logged here differs from the Java method name, so search the logs for
		// this string.
		String methodName = "setupSpecificParseDataSymantec";
		String inputLine = null;


    	// When no record follows the header, only an error is logged, and the onReset defaults
    	// stay in force.
    	inputLine = getFirstRecordPastHeader(logfilePath);

		
		if (inputLine == null)
		{
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(logSource,methodName,"FOUND no header record("+logfilePath+")");
		}
		else
		{
			// The first valid record containing "rcvd" decides between the space-separated Raptor
			// layout and the tab-separated Symantec layouts.
			inputLine = getFirstValidDataRecord(logfilePath,"rcvd");
	

			// Without a tab, the file is taken as the old Raptor layout: the defaults are kept,
			// the time token is cleared and the "http" check moves to token 5.
			if (inputLine.indexOf("\t")==-1) //no tab delimiter
			{
				parseConfig.timeToken = "";
				parseConfig.maxTokenCount = 5;

				if (logging.getInstance().pminReady())
					logging.getInstance().pmin(logSource,methodName,"FOUND old Raptor Firewall format logfile("+logfilePath+")");
			}
			else
			{
				// The tab case is re-examined on the first valid record containing "Bytes"; that
				// record is also the one the date detection below inspects.
				inputLine = getFirstValidDataRecord(logfilePath,"Bytes");
	

				// "Bytes=" after the start of the line marks the v7 layout. Its keywords end in
				// "=" and are split on tabs with tokenKeywordType 1. recordVerification becomes
				// "Target=", and loginToken becomes "Argument=".
				if (inputLine.indexOf("Bytes=") > 0)
				{
					if (logging.getInstance().pminReady())
						logging.getInstance().pmin(logSource,methodName,"FOUND v7 Symantec Gateway Security format logfile("+logfilePath+")");


					parseConfig.setTokenDelimiter("\t");
					parseConfig.setTokenSeparator(" ");
					parseConfig.tokenKeywordType = 1;
					parseConfig.timeToken = "SKIP FIRST RECORD";
					parseConfig.protocolDefault = "User=";
					parseConfig.urlAlt2Token  = "Source IP="; 
					parseConfig.rcToken = "Operation=";
					parseConfig.bytesToken = "Target="; 
					parseConfig.loginDefault = "Destination Name="; 
					parseConfig.ipDefault = "Argument="; 
					parseConfig.urlAlt1Default = "Result=";
					parseConfig.dateDefault = "Bytes=";
					parseConfig.maxTokenCount = 6; 
					parseConfig.recordVerification = parseConfig.bytesToken;
					parseConfig.loginToken = parseConfig.ipDefault; 
					parseConfig.ipToken = "(Client authentication challenge)";
				}
				else if (inputLine.indexOf("Bytes\t") > 0)
				{
					// "Bytes" followed by a tab marks the v8 layout. Its keywords are bare column
					// names matched with tokenKeywordType 0, and the "http" check moves to token
					// 4. A tabbed record matching neither test keeps the Raptor defaults.
					if (logging.getInstance().pminReady())
						logging.getInstance().pmin(logSource,methodName,"FOUND v8 Symantec Gateway Security format logfile("+logfilePath+")");


					parseConfig.setTokenDelimiter("\t");
					parseConfig.setTokenSeparator(" ");
					parseConfig.tokenKeywordType = 0;
					parseConfig.timeToken = "SKIP FIRST RECORD";
					parseConfig.protocolDefault = "User";
					parseConfig.urlAlt2Token  = "Source IP"; 
					parseConfig.rcToken = "Operation";
					parseConfig.bytesToken = "Target"; 
					parseConfig.loginDefault = "Destination Name"; 
					parseConfig.ipDefault = "Argument"; 
					parseConfig.urlAlt1Default = "Result";
					parseConfig.dateDefault = "Bytes";
					parseConfig.maxTokenCount = 4; 
					parseConfig.recordVerification = parseConfig.bytesToken;
					parseConfig.loginToken = parseConfig.ipDefault; 
					parseConfig.ipToken = "(Client authentication challenge)";
				}
			}


			/*
			 * SET the simpledateformat string.
			 */
	   		parseConfig.setSimpleDateFormatString("MMM dd, yyyy HH:mm:ss");
   	
			// Date detection works on the last record read above. A line that does not begin with
			// an English month abbreviation has its date in front, in a numeric form.
			if (!inputLine.startsWith("Jan") && !inputLine.startsWith("Feb") && !inputLine.startsWith("Mar") && !inputLine.startsWith("Apr") && !inputLine.startsWith("May") && !inputLine.startsWith("Jun") && !inputLine.startsWith("Jul") && !inputLine.startsWith("Aug") && !inputLine.startsWith("Sep") && !inputLine.startsWith("Oct") && !inputLine.startsWith("Nov") && !inputLine.startsWith("Dec"))
			{
				// The v8 layout with a numeric date gets a pattern whose date and time are
				// separated by a tab.
				if (!isBytesFormat())
				{
					// For example "2004-01-05 10:15:00, User=..." selects the comma-delimited
					// layout. Its keywords carry a leading space, because splitting on "," leaves
					// one in front of each field.
					if (DateUtil.isValidDate(inputLine,"yyyy-MM-dd HH:mm:ss"))
					{
						parseConfig.setSimpleDateFormatString("yyyy-MM-dd HH:mm:ss");
						parseConfig.setTokenDelimiter(",");
						parseConfig.protocolDefault = " User=";
						parseConfig.urlAlt2Token  = " Source IP="; 
						parseConfig.rcToken = " Operation=";
						parseConfig.bytesToken = " Target="; 
						parseConfig.loginDefault = " Destination Name="; 
						parseConfig.ipDefault = " Argument="; 
						parseConfig.urlAlt1Default = " Result=";
						parseConfig.dateDefault = " Bytes=";
						parseConfig.maxTokenCount = 6; 
					}
					else
					{
						// Any other numeric date is read as month/day/year, and the "http" check
						// moves to token 3; verifyRecordLogfileSpecific then uses its stricter
						// three-token rule.
						parseConfig.setSimpleDateFormatString("MM/dd/yyyy HH:mm:ss");
						parseConfig.maxTokenCount = 3;
					}
					

					// In the rcvd layout this reverts to the Raptor month-name pattern and
					// verification tokens, with the "http" check on token 5. The comma-delimited
					// case above never reaches this, because it changes dateDefault to " Bytes=".
					if (isRcvdFormat())
					{
						parseConfig.maxTokenCount = 5;
						parseConfig.recordVerification = "arg=";
						parseConfig.loginToken = "NULL";
						parseConfig.ipToken = "(Client authorization challenge)";
		
						parseConfig.setSimpleDateFormatString("MMM dd, yyyy HH:mm:ss");
					}	
				}
				else
				{
					parseConfig.setSimpleDateFormatString("MM/dd/yyyy\tHH:mm:ss");
				}
			}
			else
			{
				// A comma at index 6 means a month, day and year line: in "Jan 05, 2004 10:15:00"
				// the comma sits at index 6. Any other month-first line is taken to have no year.
				if (inputLine.charAt(6) == ',')
				{
					if (!isBytesFormat())
					{
						parseConfig.setSimpleDateFormatString("MMM dd, yyyy HH:mm:ss");
					}
					else
					{
						parseConfig.setSimpleDateFormatString("MMM dd, yyyy\tHH:mm:ss");
					}

			   		
				}
				else
				{
					// These year-first patterns match only after preprocessRecord has put the
					// current year in front of each record.
					if (!isBytesFormat())
					{
						parseConfig.setSimpleDateFormatString("yyyy MMM dd HH:mm:ss");
					}
					else
					{
						parseConfig.setSimpleDateFormatString("yyyy MMM dd\tHH:mm:ss");
					}
			   		
				}
			}
		}
	}



	/**
	 * This method will preprocess the record before the date is parsed.
	 * @param fullRecord 
	 */
	@Override
	public String preprocessRecord(String fullRecord)
	{
		// A record is returned unchanged unless the date pattern is one of the two year-first
		// forms that isNotEmptyField picks for logs without a year.
		StringBuffer fullRecordBuffer = new StringBuffer(fullRecord);


		//If the date format has no year, the current year is put in front of the record
		if (parseConfig.getSimpleDateFormatString().equals("yyyy MMM dd HH:mm:ss") || parseConfig.getSimpleDateFormatString().equals("yyyy MMM dd\tHH:mm:ss"))
		{
			// The buffer is emptied and rebuilt as the current year from DateUtil.nowYear(), then
			// a space, then the original record. So "Jan 05 10:15:00 ..." becomes the year
			// followed by " Jan 05 10:15:00 ...".
			fullRecordBuffer.delete(0,fullRecordBuffer.length());
			fullRecordBuffer.append(DateUtil.nowYear());
			fullRecordBuffer.append(" ");
			fullRecordBuffer.append(fullRecord);
		}

		return fullRecordBuffer.toString();
	}

    /**
     * Parses the date and time with the date format that isNotEmptyField set up.
     */
    @Override
    public long getDateTimeLong(String dateTime)
    {
        // If parsing throws, 0 is returned after the error and the active pattern are logged, so
        // callers see 0 for an unreadable date.
        long dateTimeLong = 0;
        
        
        try
        {
			StringBuffer dateTimeBuffer = new StringBuffer();
			dateTimeBuffer.append(dateTime);


			dateTimeLong = parseConfig.getDateFormat().parse(dateTimeBuffer.toString()).getTime(); 
        }
        catch (Exception e)
        {
            if (logging.getInstance().perrReady())
				logging.getInstance().perr(logSource,"getDateTimeLong","ERROR("+e.toString()+")");

			if (logging.getInstance().perrReady())
				logging.getInstance().perr(logSource,"getDateTimeLong","ERROR:simpleDateFormatString("+parseConfig.getSimpleDateFormatString()+")");

	    }
		

        return dateTimeLong;
    }


	/**
	 * Verifies that the record holds an http token and the verification tokens.
	 */
	@Override
	public boolean verifyRecordLogfileSpecific(String inputLine)
	{
		boolean verifyValue = false;
		String temp = null;



		// Picks the token at index maxTokenCount, split on the token separator; the index is 6, 5,
		// 4 or 3 depending on the detected layout.
		temp = StringUtil.getTokenIndex(inputLine,parseConfig.getTokenSeparator(),parseConfig.maxTokenCount);


		if (temp == null)
		{
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logSource,"verifyRecordLogfileSpecific","ERROR:inputLine=DOES NOT CONTAIN("+parseConfig.maxTokenCount+")");
		}
		else if (!temp.startsWith("http"))
		{
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logSource,"verifyRecordLogfileSpecific","ERROR:temp=DOES NOT STARTWITH \"http\"("+temp+"),index("+parseConfig.maxTokenCount+")");
		}
		else if (parseConfig.maxTokenCount == 3)
		{
			// For month/day/year logs the record must contain recordVerification and must not
			// contain ipToken; loginToken plays no part here.
			int recordVerifyIndex = inputLine.indexOf(parseConfig.recordVerification);
			int ipTokenIndex = inputLine.indexOf(parseConfig.ipToken);
	

			if ((recordVerifyIndex == -1) || (ipTokenIndex > -1))
			{
				if (recordVerifyIndex == -1)
				{
					if (logging.getInstance().pmedReady())
						logging.getInstance().pmed(logSource,"verifyRecordLogfileSpecific","ERROR:inputLine=DOES NOT CONTAIN("+parseConfig.recordVerification+")");


					// Failed records are passed to masterConfig.logInvalidRecord only from these
					// later checks; the missing-token and "http" failures above are only logged.
					masterConfig.logInvalidRecord("ERROR:recordVerification("+parseConfig.recordVerification+") not found",inputLine);

				}
				else if (ipTokenIndex > -1)
				{
					if (logging.getInstance().pmedReady())
						logging.getInstance().pmed(logSource,"verifyRecordLogfileSpecific","ERROR:inputLine=DOES NOT CONTAIN("+parseConfig.ipToken+")");


					masterConfig.logInvalidRecord("ERROR:recordVerification("+parseConfig.ipToken+") not found",inputLine);
				}
			}
			else
			{
				verifyValue = true;
			}

		}
		else
		{
			int recordVerifyIndex = inputLine.indexOf(parseConfig.recordVerification);
			int loginTokenIndex = inputLine.indexOf(parseConfig.loginToken);
			int ipTokenIndex = inputLine.indexOf(parseConfig.ipToken);
	

			// Here a record passes when it contains recordVerification or loginToken and does not
			// contain ipToken. When it fails, the first matching branch below decides which
			// message is logged.
			if (((recordVerifyIndex == -1) && (loginTokenIndex == -1)) || (ipTokenIndex > -1))
			{
				if (recordVerifyIndex == -1)
				{
					if (logging.getInstance().pmedReady())
						logging.getInstance().pmed(logSource,"verifyRecordLogfileSpecific","ERROR:inputLine=DOES NOT CONTAIN("+parseConfig.recordVerification+")");


					masterConfig.logInvalidRecord("ERROR:recordVerification("+parseConfig.recordVerification+") not found",inputLine);

				}
				else if (loginTokenIndex == -1)
				{
					if (logging.getInstance().pmedReady())
						logging.getInstance().pmed(logSource,"verifyRecordLogfileSpecific","ERROR:inputLine=DOES NOT CONTAIN("+parseConfig.loginToken+")");


					masterConfig.logInvalidRecord("ERROR:recordVerification("+parseConfig.loginToken+") not found",inputLine);

				}
				else if (ipTokenIndex > -1)
				{
					if (logging.getInstance().pmedReady())
						logging.getInstance().pmed(logSource,"verifyRecordLogfileSpecific","ERROR:inputLine=DOES NOT CONTAIN("+parseConfig.ipToken+")");


					masterConfig.logInvalidRecord("ERROR:recordVerification("+parseConfig.ipToken+") not found",inputLine);
				}
			}
			else
			{
				verifyValue = true;
			}
		}


		return verifyValue;
	}



	/**
	 * Returns the ip address of the record.
	 * @param inputLine a Raptor Firewall logfile record.
	 * @return String the ip address of the record.
	 */
	@Override
	public String getIpAddress(String inputLine)
	{
		String ipAddress = null;
		ipAddress = getToken(inputLine,1);
								

		if ((ipAddress != null) && (ipAddress.indexOf("/") > 0))
		{
			ipAddress = StringUtil.getTokenIndex(ipAddress,"/",1);
		}

		// Layouts with "Bytes=" values need more trimming. In the comma-delimited date layout the
		// address is cut at the first space; in the v7 layout the value's last character is
		// dropped.
		if (isBytesEqualsFormat())
		{
			if (ipAddress != null)
			{
				if (parseConfig.getSimpleDateFormatString().equals("yyyy-MM-dd HH:mm:ss"))
				{
					String tempIp = StringUtil.getTokenIndex(ipAddress," ",1);

					if (tempIp != null)
						ipAddress = tempIp;
				}
				else
				{
					ipAddress = ipAddress.substring(0,ipAddress.length()-1);
				}
			}
		}


		return ipAddress;
	}


	/**
	 * Get the login name of the record.
	 */
	@Override
	public String getLoginName(String inputLine)
	{
		String loginName = null;
		// Field 0 is the login; if getToken finds none, the value after "srcname=" is used
		// instead.
		loginName = getToken(inputLine,0);

		if (loginName == null)
			loginName = StringUtil.getTokenKeyword(parseConfig.tokenKeywordType,inputLine,parseConfig.getTokenDelimiter(),"srcname=");
	
		
		// In the "Bytes=" layouts the value's last character is dropped, as in the other getters.
		if ((loginName != null) && (isBytesEqualsFormat()))
		{
			loginName = loginName.substring(0,loginName.length()-1);
		}

		return loginName;
	}


	/**
	 * This method will return the resultcode of the record.
	 * 
	 *@param inputLine a log record
	 *@return String the result code of the record.
	 */
	@Override
	public String getResultCode(String inputLine)
	{
		String resultCode = null;



		// The result code is field 8. In the "Bytes=" and v8 layouts only its first
		// space-separated piece is kept; otherwise a leading double quote is removed.
		resultCode = getToken(inputLine,8);
	
		if ((isBytesEqualsFormat()) || (isBytesFormat()))
		{
			resultCode = StringUtil.getTokenIndex(resultCode," ",1);
		}
		else if ((resultCode != null) && (resultCode.startsWith("\"")))
		{
			resultCode = resultCode.substring(1,resultCode.length()); //we do not return the " character as part of the status code
		}



		return resultCode;
	}


	/**
	 * Returns the bytes of the record, or 0 if there are none.
	 * @param inputLine
	 */
	@Override
	public double getBytesRead(String inputLine)
	{
		double bytesSent = 0;
		String inputToken = null;



		// Bytes come from field 9. In the "Bytes=" layouts the last character is dropped before
		// parsing; a missing field gives 0.
		inputToken = getToken(inputLine,9);



		if ((isBytesEqualsFormat()) && (inputToken != null))
		{
			inputToken = inputToken.substring(0,inputToken.length()-1);
		}



		//If no bytes, return 0
		if (inputToken == null)
		{
			bytesSent = 0;
		}
		else
		{
			// Parses the token as a double, passing 0 as the first argument to
			// DateFormatter2.parseDouble.
			bytesSent = DateFormatter2.parseDouble(0,inputToken);
		}

		
		return bytesSent;
	}


	/**
	 * This method will parse the log record and assign the hosts.
	 * 
	 *@param inputLine a log record
	 */
	@Override
	public void parseUrls(String inputLine)
	{
		// Fields 4 to 7 give protocol, host, path and parameters, which are combined into a single
		// URL string.
		String host = getToken(inputLine,5);
		String file = getToken(inputLine,6);
		String parameters = getToken(inputLine,7);
		String protocol = getToken(inputLine,4);
		

		if (protocol != null)
		{
			// Each "Bytes=" layout value has its last character dropped, as in the other getters.
			if (isBytesEqualsFormat())
			{
				protocol = protocol.substring(0,protocol.length()-1);


				if (host != null)
					host = host.substring(0,host.length()-1);


				if (file != null)
					file = file.substring(0,file.length()-1);


				if (parameters != null)
					parameters = parameters.substring(0,parameters.length()-1);
			}


			// In the rcvd layout a "connect" request keeps only its parameters. Host and file are
			// cleared, so the URL comes from the parameters alone.
			if ((isRcvdFormat()) && (protocol.toLowerCase().equals(parseConfig.getSslString())))
			{
				host = null;
				file = null;
			}


			// When a host is present, the URL becomes the host alone. With a path and parameters
			// but no host, it is path plus parameters, for example "/a.html" and "?x=1" give
			// "/a.html?x=1". When StringUtil.isUrl accepts the parameters, the parameters alone
			// are used, as they are when only parameters exist.
			if (host != null)
			{
				file = "";
				parameters = "";
			}
			else if ((file != null) && (parameters != null))
			{
				host = "";

				if (StringUtil.isUrl(parameters.toLowerCase()))
				{
					file = "";
				}
			}
			else if ((file == null) && (parameters != null)) 
			{
				host = "";
				file = "";
			}


			// If host is still null here (path present without parameters), the path is passed as
			// it stands. If protocol was null, the raw path field is passed with no trimming.
			if (host != null)
				file = new StringBuffer(new String(host)).append(file).append(parameters).toString();
		}



		// The final URL string, its protocol and the ssl string go to the shared URL handler.
		masterConfig.dataSource.urlHandler.addUrl(file,protocol,parseConfig.getSslString(),parseConfig.isAddHttpProtocol());
	}




	/**
	 * True only for the Raptor defaults, whose dateDefault is "rcvd="; detection to v7, v8 or the
	 * comma layout makes this false.
	 */
	public boolean isRcvdFormat()
	{
		boolean isRcvdFormat = false;


		if (parseConfig.dateDefault.equals("rcvd="))
		{
			isRcvdFormat = true;
		}

		return isRcvdFormat;
	}


	/**
	 * Matches both "Bytes=" (v7) and " Bytes=" (the comma-delimited date layout), because it tests
	 * the end of the string.
	 */
	public boolean isBytesEqualsFormat()
	{
		boolean isBytesEqualsFormat = false;


		if (parseConfig.dateDefault.endsWith("Bytes="))
		{
			isBytesEqualsFormat = true;
		}

		return isBytesEqualsFormat;
	}


	/**
	 * True only for the v8 layout, whose bare keyword is exactly "Bytes".
	 */
	public boolean isBytesFormat()
	{
		boolean isBytesFormat = false;


		if (parseConfig.dateDefault.equals("Bytes"))
		{
			isBytesFormat = true;
		}

		return isBytesFormat;
	}
}
