/*
 * Sets up parsing of web security log records from a configuration file and turns each record's
 * date and time tokens into a long value. isLogfileAccepted makes the given file the current one
 * and, while parseConfig.tokensSet is false, clears parseConfig, names the log source and calls
 * onReset. onReset loads the configuration through LogfileParseReader and copies each field's
 * lookup mode, index or keyword, into parseConfig, along with the delimiter, SSL string and
 * verification settings. getDateTimeLong later reads the date and time tokens with that setup and
 * parses them with a format found on the first record that matches one.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class SymantecWebSecurityParser extends LogfileParser {

	/**
	 * Source name passed to setLogsClassname and used to tag every debug log call in this class.
	 */
	private static final String logSourceName="logsSymantecWebSecurity";
	/**
	 * Configuration file name, turned into a path by resolveConfigPath each time onReset runs.
	 */
	private static final String configFileName="logsSymantecWebSecurity.xml";
	/**
	 * Static, so all instances share one reader; each onReset replaces it.
	 */
	private static LogfileParseReader parseReader=null;

	/**
	 * Always hands the base class a priority of -1; callers cannot choose one.
	 */
	public SymantecWebSecurityParser(cfsCfgMaster cfgMaster) {
		super(cfgMaster,-1);
	}

	////////////////////////////////////////////////////////////
	//////////////////// Overridden Routines ////////////////////
	////////////////////////////////////////////////////////////

@Override
public void initialize(boolean resetSummarys) {
// Owner name is set to "-" before result codes are set up; the reset flag goes to setupResultCodes
// unchanged.
ownerName="-";
setupResultCodes(resetSummarys);
}


	@Override
	public boolean isLogfileAccepted(LogfileData logfile) {
		// Starts true and is never changed, so every logfile is accepted; the call matters for its
		// side effects on the current logfile and parseConfig.
		boolean result=true;
		this.setCurrentLogfile(logfile);
		// Setup runs only while tokensSet is false; resetAll comes before onReset, so the values
		// onReset copies in are written last.
		if (parseConfig.tokensSet == false) {
			parseConfig.resetAll();
			parseConfig.setLogsClassname(logSourceName);
			onReset();
			if (logging.getInstance().pmedReady()) logging.getInstance().pmed(logSourceName,"setLogfileParseData","The Logfile Parse Data is now set for("+logfile.getFullName()+")");
		} else {
			if (logging.getInstance().pmedReady()) logging.getInstance().pmed(logSourceName,"setLogfileParseData","The Logfile Parse Data has already been set for("+logfile.getFullName()+")");
		}
		return result;
	}


	/**
	 * Each field block below follows one rule: if the configuration marks the field used, it is
	 * looked up by index when an index is given, else by keyword when one is given; if neither is
	 * given, or the field is unused, parseConfig keeps whatever type it already had.
	 */
	@Override
	public void onReset()
	{
		// token lookup types: 1 = by index, 2 = by keyword
		String path=resolveConfigPath(configFileName);
		// A new reader is built on every call and stored in the shared static field.
		parseReader=new LogfileParseReader(path);
		if (parseReader.getData().lookupIpAddressUsed()==true) {
			if (parseReader.getData().lookupIpAddressIndice()==true) {
				parseConfig.setIpType(LogParseData.INDEX);
				parseConfig.setIpIndex(parseReader.getData().indexIpAddressGet());
			} else if (parseReader.getData().lookupIpAddressKeyword()==true) {
				parseConfig.setIpType(LogParseData.KEYWORD);
				parseConfig.setIpKeyword(parseReader.getData().keywordIpAddressGet());
			}
		}
		if (parseReader.getData().lookupUsernameUsed()==true) {
			if (parseReader.getData().lookupUsernameIndice()==true) {
				parseConfig.setLoginType(LogParseData.INDEX);
				parseConfig.setLoginIndex(parseReader.getData().indexUsernameGet());
			} else if (parseReader.getData().lookupUsernameKeyword()==true) {
				parseConfig.setLoginType(LogParseData.KEYWORD);
				parseConfig.setLoginKeyword(parseReader.getData().keywordUsernameGet());
			}
		}
		if (parseReader.getData().lookupDateUsed()==true) {
			if (parseReader.getData().lookupDateIndice()==true) {
				parseConfig.setDateType(LogParseData.INDEX);
				parseConfig.setDateIndex(parseReader.getData().indexDateGet());
			} else if (parseReader.getData().lookupDateKeyword()==true) {
				parseConfig.setDateType(LogParseData.KEYWORD);
				parseConfig.setDateKeyword(parseReader.getData().keywordDateGet());
			}
		}
		if (parseReader.getData().lookupTimeUsed()==true) {
			if (parseReader.getData().lookupTimeIndice()==true) {
				parseConfig.setTimeType(LogParseData.INDEX);
				parseConfig.setTimeIndex(parseReader.getData().indexTimeGet());
			} else if (parseReader.getData().lookupTimeKeyword()==true) {
				parseConfig.setTimeType(LogParseData.KEYWORD);
				parseConfig.setTimeKeyword(parseReader.getData().keywordTimeGet());
			}
		}
		if (parseReader.getData().lookupBytesUsed()==true) {
			if (parseReader.getData().lookupBytesIndice()==true) {
				parseConfig.setBytesType(LogParseData.INDEX);
				parseConfig.setBytesIndex(parseReader.getData().indexBytesGet());
			} else if (parseReader.getData().lookupBytesKeyword()==true) {
				parseConfig.setBytesType(LogParseData.KEYWORD);
				parseConfig.setBytesKeyword(parseReader.getData().keywordBytesGet());
			}
		}
		if (parseReader.getData().lookupResultCodeUsed()==true) {
			if (parseReader.getData().lookupResultCodeIndice()==true) {
				parseConfig.setRcType(LogParseData.INDEX);
				parseConfig.setRcIndex(parseReader.getData().indexResultCodeGet());
			} else if (parseReader.getData().lookupResultCodeKeyword()==true) {
				parseConfig.setRcType(LogParseData.KEYWORD);
				parseConfig.setRcKeyword(parseReader.getData().keywordResultCodeGet());
			}
		}
		if (parseReader.getData().lookupProtocolUsed()==true) {
			if (parseReader.getData().lookupProtocolIndice()==true) {
				parseConfig.setProtocolType(LogParseData.INDEX);
				parseConfig.setProtocolIndex(parseReader.getData().indexProtocolGet());
			} else if (parseReader.getData().lookupProtocolKeyword()==true) {
				parseConfig.setProtocolType(LogParseData.KEYWORD);
				parseConfig.setProtocolKeyword(parseReader.getData().keywordProtocolGet());
			}
		}
		if (parseReader.getData().lookupUrlUsed()==true) {
			if (parseReader.getData().lookupUrlIndice()==true) {
				parseConfig.setUrlType(LogParseData.INDEX);
				parseConfig.setUrlIndex(parseReader.getData().indexUrlGet());
			} else if (parseReader.getData().lookupUrlKeyword()==true) {
				parseConfig.setUrlType(LogParseData.KEYWORD);
				parseConfig.setUrlKeyword(parseReader.getData().keywordUrlGet());
			}
		}
		if (parseReader.getData().lookupUrlAlt1Used()==true) {
			if (parseReader.getData().lookupUrlAlt1Indice()==true) {
				parseConfig.setUrlAlt1Type(LogParseData.INDEX);
				parseConfig.setUrlAlt1Index(parseReader.getData().indexUrlAlt1Get());
			} else if (parseReader.getData().lookupUrlAlt1Keyword()==true) {
				parseConfig.setUrlAlt1Type(LogParseData.KEYWORD);
				parseConfig.setUrlAlt1Keyword(parseReader.getData().keywordUrlAlt1Get());
			}
		}
		if (parseReader.getData().lookupUrlAlt2Used()==true) {
			if (parseReader.getData().lookupUrlAlt2Indice()==true) {
				parseConfig.setUrlAlt2Type(LogParseData.INDEX);
				parseConfig.setUrlAlt2Index(parseReader.getData().indexUrlAlt2Get());
			} else if (parseReader.getData().lookupUrlAlt2Keyword()==true) {
				parseConfig.setUrlAlt2Type(LogParseData.KEYWORD);
				parseConfig.setUrlAlt2Keyword(parseReader.getData().keywordUrlAlt2Get());
			}
		}
		// These four plain settings are copied only when present; otherwise parseConfig keeps its
		// current values.
		if (parseReader.getData().sslStringUsed()==true) {
			parseConfig.sslString=parseReader.getData().sslStringGet();
		}
		if (parseReader.getData().tokenDelimiterUsed()==true) {
			parseConfig.tokenDelimiter=parseReader.getData().tokenDelimiterGet();
		}
		if (parseReader.getData().tokenKeywordTypeUsed()==true) {
			parseConfig.tokenKeywordType=parseReader.getData().tokenKeywordTypeGet();
		}
		if (parseReader.getData().recordVerificationUsed()==true) {
			parseConfig.recordVerification=parseReader.getData().recordVerificationGet();
		}
	}

	/**
	 * Joins the date token (slot 2) and the time token (slot 3) with a space and parses the
	 * result; returns 0 when no format matches.
	 */
	@Override
	public long getDateTimeLong(String inputLine) {
		long result=0;
		String dateStr= getToken(inputLine,2);
		// The time token is padded with "0" to six characters, right-aligned, so a short time
		// reaches the format finder with the same width as a full six-digit one.
		String timeStr= StringUtil.padAligned(getToken(inputLine,3),"0",6,"__RIGHT");
		dateStr+=" "+timeStr;
		// A format is looked up only while none is cached, so the first record that matches fixes
		// the format for all later records; while none matches, each call tries again and returns
		// 0.
		if (parseConfig.getDateFormat()==null) parseConfig.setDateFormat(DateUtil.findMatchingFormat(dateStr));
		if (parseConfig.getDateFormat()!=null) {
			result=DateUtil.parseWithFormat(parseConfig.getDateFormat(),dateStr);
		}
		return result;
	}


}
