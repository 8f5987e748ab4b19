/*
 * Parses records of a logfile whose layout comes from an XML file into client address, login,
 * timestamp, URL with protocol, and result code. On first acceptance, isLogfileAccepted resets the
 * shared parseConfig and calls onReset. onReset loads the layout into the static config and copies
 * its index or keyword settings into parseConfig. setupParsingFromHeader can then turn keywords
 * into column indices taken from the header record. The per-record getters read config and fixed
 * token positions through getToken, so onReset must run before them, because config starts as
 * null.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

public class ClReaderLogParser extends LogfileParser
{
	/**
	 * Tag for every log message of this class; it is also stored as the logs class name in
	 * parseConfig.
	 */
	final private static String logTag = "logsClReader";
	/**
	 * Static, so it is shared by all instances, and each onReset replaces it: two parsers of this
	 * class see whichever layout was loaded last.
	 */
	private static LogfileParseReader config = null;
	public String logFileName = "logsClReader.xml";
	public String logFilePath = utilProductPaths.createPath(utilProductPaths.createMyFilesPath("db"), logFileName);
	
	public ClReaderLogParser(cfsCfgMaster mcfg) {
		super( mcfg, -1 );
	}

	/**
	 * Sets the owner to "-" and builds the result code table for the given smart filter mode.
	 */
	@Override
	public void initialize( boolean isSmartFilter ) {
			ownerName = "-";
			setupResultCodes( isSmartFilter );
	}
	
	/**
	 * Sets the logfile as current, then configures parsing only while parseConfig.tokensSet is
	 * false; otherwise it only writes a debug line and keeps the earlier settings. The header scan
	 * runs after onReset because it matches header tokens against the keywords onReset copied into
	 * parseConfig. The result is whatever setupParsingFromHeader returns, or true when the header
	 * scan is off.
	 */
	@Override
	public boolean isLogfileAccepted( LogfileData log ) {
	    setCurrentLogfile( log );
		
		boolean isLogfileAValidFormat = true;
		
		// check if parse values are already set
		if (this.parseConfig.tokensSet){
			if (logging.getInstance().pmedReady()){
				logging.getInstance().pmed(logTag,"setLogfileParseData","The Logfile Parse Data has already been set for(" + log.getFullName() + ")");
			}
		} else {
			this.parseConfig.resetAll();   
			this.parseConfig.setLogsClassname(logTag);   
			onReset();
			if (this.parseConfig.isUseHeaderForKeywords()){
				isLogfileAValidFormat = setupParsingFromHeader(log);
			}
			if (logging.getInstance().pmedReady()){
				logging.getInstance().pmed(logTag,"setLogfileParseData","The Logfile Parse Data is now set for(" + log.getFullName() + ")");
			}
		}
		return isLogfileAValidFormat;
	}
	
	// field types: 1 = looked up by index, 2 = looked up by keyword
	@Override
	public void onReset() {
	    // Reloads the layout file on each call and handles each field the layout marks as used. A
	    // field looked up by index becomes INDEX with its column index; otherwise a field looked
	    // up by keyword becomes KEYWORD with its keyword. A used field with neither lookup, and
	    // any unused field, keeps the type parseConfig already had. Example: a URL looked up by
	    // keyword "cs-uri" sets the URL type to KEYWORD and its keyword to "cs-uri".
	    String logPath = resolveConfigPath( logFileName );
	    config = new LogfileParseReader(logPath);
		if (config.getData().lookupIpAddressUsed()){
			if (config.getData().lookupIpAddressIndice()){
				this.parseConfig.setIpType(LogParseData.INDEX);
				this.parseConfig.setIpIndex(config.getData().indexIpAddressGet());
			} else if (config.getData().lookupIpAddressKeyword()){
				this.parseConfig.setIpType(LogParseData.KEYWORD);
				this.parseConfig.setIpKeyword(config.getData().keywordIpAddressGet());
			}
		}
		if (config.getData().lookupUsernameUsed()){
			if (config.getData().lookupUsernameIndice()){
				this.parseConfig.setLoginType(LogParseData.INDEX);
				this.parseConfig.setLoginIndex(config.getData().indexUsernameGet());
			} else if (config.getData().lookupUsernameKeyword()){
				this.parseConfig.setLoginType(LogParseData.KEYWORD);
				this.parseConfig.setLoginKeyword(config.getData().keywordUsernameGet());
			}
		}
		if (config.getData().lookupDateUsed()){
			if (config.getData().lookupDateIndice()){
				this.parseConfig.setDateType(LogParseData.INDEX);
				this.parseConfig.setDateIndex(config.getData().indexDateGet());
			} else if (config.getData().lookupDateKeyword()){
				this.parseConfig.setDateType(LogParseData.KEYWORD);
				this.parseConfig.setDateKeyword(config.getData().keywordDateGet());
			}
		}
		if (config.getData().lookupTimeUsed()){
			if (config.getData().lookupTimeIndice()){
				this.parseConfig.setTimeType(LogParseData.INDEX);
				this.parseConfig.setTimeIndex(config.getData().indexTimeGet());
			} else if (config.getData().lookupTimeKeyword()){
				this.parseConfig.setTimeType(LogParseData.KEYWORD);
				this.parseConfig.setTimeKeyword(config.getData().keywordTimeGet());
			}
		}
		if (config.getData().lookupBytesUsed()){
			if (config.getData().lookupBytesIndice()){
				this.parseConfig.setBytesType(LogParseData.INDEX);
				this.parseConfig.setBytesIndex(config.getData().indexBytesGet());
			} else if (config.getData().lookupBytesKeyword()){
				this.parseConfig.setBytesType(LogParseData.KEYWORD);
				this.parseConfig.setBytesKeyword(config.getData().keywordBytesGet());
			}
		}
		if (config.getData().lookupResultCodeUsed()){
			if (config.getData().lookupResultCodeIndice()){
				this.parseConfig.setRcType(LogParseData.INDEX);
				this.parseConfig.setRcIndex(config.getData().indexResultCodeGet());
			} else if (config.getData().lookupResultCodeKeyword()){
				this.parseConfig.setRcType(LogParseData.KEYWORD);
				this.parseConfig.setRcKeyword(config.getData().keywordResultCodeGet());
			}
		}
		if (config.getData().lookupProtocolUsed()){
			if (config.getData().lookupProtocolIndice()){
				this.parseConfig.setProtocolType(LogParseData.INDEX);
				this.parseConfig.setProtocolIndex(config.getData().indexProtocolGet());
			} else if (config.getData().lookupProtocolKeyword()){
				this.parseConfig.setProtocolType(LogParseData.KEYWORD);
				this.parseConfig.setProtocolKeyword(config.getData().keywordProtocolGet());
			}
		}
		if (config.getData().lookupUrlUsed()){
			if (config.getData().lookupUrlIndice()){
				this.parseConfig.setUrlType(LogParseData.INDEX);
				this.parseConfig.setUrlIndex(config.getData().indexUrlGet());
			} else if (config.getData().lookupUrlKeyword()){
				this.parseConfig.setUrlType(LogParseData.KEYWORD);
				this.parseConfig.setUrlKeyword(config.getData().keywordUrlGet());
			}
		}
		if (config.getData().lookupUrlAlt1Used()){
			if (config.getData().lookupUrlAlt1Indice()){
				this.parseConfig.setUrlAlt1Type(LogParseData.INDEX);
				this.parseConfig.setUrlAlt1Index(config.getData().indexUrlAlt1Get());
			} else if (config.getData().lookupUrlAlt1Keyword()){
				this.parseConfig.setUrlAlt1Type(LogParseData.KEYWORD);
				this.parseConfig.setUrlAlt1Keyword(config.getData().keywordUrlAlt1Get());
			}
		}
		if (config.getData().lookupUrlAlt2Used()){
			if (config.getData().lookupUrlAlt2Indice()){
				this.parseConfig.setUrlAlt2Type(LogParseData.INDEX);
				this.parseConfig.setUrlAlt2Index(config.getData().indexUrlAlt2Get());
			} else if (config.getData().lookupUrlAlt2Keyword()){
				this.parseConfig.setUrlAlt2Type(LogParseData.KEYWORD);
				this.parseConfig.setUrlAlt2Keyword(config.getData().keywordUrlAlt2Get());
			}
		}
		if (config.getData().sslStringUsed()){
			this.parseConfig.setSslString(config.getData().sslStringGet());
			this.parseConfig.setSslStringWhere(config.getData().sslStringWhereGet());
			this.parseConfig.setSslStringHow(config.getData().sslStringHowGet());
		}
		// Delimiter and flag options the layout leaves unset keep parseConfig's current values;
		// the header delimiter is what setupParsingFromHeader splits on.
		if (config.getData().tokenDelimiterUsed()){
			this.parseConfig.tokenDelimiter = config.getData().tokenDelimiterGet();
		}
		if (config.getData().tokenHeaderDelimiterUsed()){
			this.parseConfig.tokenHeaderDelimiter = config.getData().tokenHeaderDelimiterGet();
		}
		if (config.getData().tokenKeywordTypeUsed()){
			this.parseConfig.tokenKeywordType = config.getData().tokenKeywordTypeGet();
		}
		if (config.getData().recordVerificationUsed()){
			this.parseConfig.recordVerification = config.getData().recordVerificationGet();
		}
		if (config.getData().addHttpProtocolUsed()){
			this.parseConfig.addHttpProtocol = config.getData().addHttpProtocolGet();
		}
		if (config.getData().useHeaderForKeywordsUsed()){
			this.parseConfig.setUseHeaderForKeywords(config.getData().useHeaderForKeywordsGet());
		}
	}
	
	/**
	 * Walks the header record's tokens with a counter starting at 1 until getTokenIndex returns
	 * null. A token equal to a configured keyword switches that field to INDEX with the counter as
	 * its index. Example: if the token fetched with index 3 equals the IP keyword, the IP field
	 * becomes INDEX with index 3. The checks run in a fixed order, so a token matching two
	 * keywords sets only the first; URL alternates are not matched. The result is true on every
	 * path.
	 */
	public boolean setupParsingFromHeader(LogfileData log){
		boolean wereValuesSet = true;
		String headerStr = getHeaderRecord(log.getFullName());
		if (headerStr == null){
			if (logging.getInstance().perrReady()){
				logging.getInstance().perr(logTag,"setupParsingBasedOnHeader","ERROR: Unable to get header record for(" + log.getFullName() + ")");
			}
		}else {
			int delta = 0;
			int index=1;
			String value = StringUtil.getTokenIndex(headerStr, this.parseConfig.getTokenHeaderDelimiter(), index);
			while (value != null){
				if (value.equals(this.parseConfig.getIpKeyword())){
					this.parseConfig.setIpType(LogParseData.INDEX);
					this.parseConfig.setIpIndex(index - delta);
				} else if (value.equals(this.parseConfig.getLoginKeyword())){
					this.parseConfig.setLoginType(LogParseData.INDEX);
					this.parseConfig.setLoginIndex(index - delta);
				} else if (value.equals(this.parseConfig.getDateKeyword())){
					this.parseConfig.setDateType(LogParseData.INDEX);
					this.parseConfig.setDateIndex(index - delta);
				} else if (value.equals(this.parseConfig.getTimeKeyword())){
					this.parseConfig.setTimeType(LogParseData.INDEX);
					this.parseConfig.setTimeIndex(index - delta);
				} else if (value.equals(this.parseConfig.getProtocolKeyword())){
					this.parseConfig.setProtocolType(LogParseData.INDEX);
					this.parseConfig.setProtocolIndex(index - delta);
				} else if (value.equals(this.parseConfig.getUrlKeyword())){
					this.parseConfig.setUrlType(LogParseData.INDEX);
					this.parseConfig.setUrlIndex(index - delta);
				} else if (value.equals(this.parseConfig.getRcKeyword())){
					this.parseConfig.setRcType(LogParseData.INDEX);
					this.parseConfig.setRcIndex(index - delta);
				} else if (value.equals(this.parseConfig.getBytesKeyword())){
					this.parseConfig.setBytesType(LogParseData.INDEX);
					this.parseConfig.setBytesIndex(index - delta);
				} else {
					if (logging.getInstance().perrReady()){
						logging.getInstance().perr(logTag,"setupParsingBasedOnHeader",value + " is NOT USED." );
					}
				}
				index++;
				value = StringUtil.getTokenIndex(headerStr, this.parseConfig.tokenHeaderDelimiter, index);
			}
		}
		return wereValuesSet;
	}
	
	/**
	 * Without a verification string in the layout, every record passes. Otherwise a record passes
	 * only if it contains that string anywhere, and a null record fails.
	 */
	@Override
	public boolean verifyRecordLogfileSpecific(String record) {
		boolean isRecordValid = false;
	    if (!config.getData().recordVerificationUsed()){
	      isRecordValid = true;
	    } else if (record != null){
	    	if (record.indexOf(config.getData().recordVerificationGet())>-1){
	    		isRecordValid = true;
	    	}
	    }
	    return isRecordValid;		
	}
	
	/**
	 * Uses token position 2, joined by a space to position 3 when a time lookup is used, but only
	 * when the date field is INDEX type with an index above 0; otherwise the whole record is
	 * parsed. The date format is found once and cached in parseConfig, so the first matching
	 * record fixes it for the rest. Returns 0 when no format is found.
	 */
	@Override
	public long getDateTimeLong(String record){
		long dtl=0;
		String value = record;
		if (this.parseConfig.isDateIndexType()){
			if (this.parseConfig.getDateIndex() > 0){
				value = getToken(record, 2);
				if (value != null && config.getData().stripStringUsernameUsed()){
					value = value.replace(config.getData().stripStringUsernameGet(), "");
				}
				if (config.getData().lookupTimeUsed()){
					String time = "";
					time = getToken(record, 3);
					if (time != null && config.getData().stripStringUsernameUsed()){
						time = time.replace(config.getData().stripStringUsernameGet(), "");
					}
					value = value + " " + time;
				}
			}
		}
		if (this.parseConfig.getDateFormat() == null){
			this.parseConfig.setDateFormat(DateUtil.findMatchingFormat(value));
		}
		if (this.parseConfig.getDateFormat() != null){
			dtl = DateUtil.parseWithFormat(this.parseConfig.getDateFormat(), value);
			// the record carries no year: use the current one
			if (DateUtil.yearOf(dtl) == 1970){
				// Example: a stamp parsed as 5 March 1970, 10:00 becomes 5 March, 10:00 in the
				// year of DateUtil.nowMillis(), using Calendar's default time zone.
				Calendar cal1 = Calendar.getInstance();
				Date date1 = new Date(dtl);
				cal1.setTime(date1);
				int year = DateUtil.yearOf(DateUtil.nowMillis());
				cal1.set(Calendar.YEAR, year);
				dtl = cal1.getTimeInMillis();
			}
		}
		return dtl;
	}

	/**
	 * Returns null without a username lookup; otherwise it uses token position 0. With
	 * barracudaUsernameUsed, one pair of enclosing square brackets is removed, and a value
	 * starting with "ldap" is replaced by its colon-split token at index 2. Any configured strip
	 * string is then removed everywhere in the value.
	 */
	@Override
	public String getLoginName(String record){
		String value=null;
		if (config.getData().lookupUsernameUsed()){
			value = getToken(record, 0);
			if (value != null){
				if (config.getData().barracudaUsernameUsed()){
					if (value.startsWith("[") && value.endsWith("]")) {
						value = value.substring(1, value.length()-1);
					}
					if (value.startsWith("ldap")) {
						value = StringUtil.getTokenIndex(value, ":", 2);
					}
				}
				if (config.getData().stripStringUsernameUsed()) {
					value = value.replace(config.getData().stripStringUsernameGet(), "");
				}
			}
		}
		return value;
	}
  
	/**
	 * Null without an IP lookup; otherwise token position 1 with every occurrence of the IP strip
	 * string removed.
	 */
	@Override
	public String getIpAddress(String record){
		String ipAddress=null;
		if (config.getData().lookupIpAddressUsed()){
			ipAddress = getToken(record, 1);
			if (ipAddress != null && config.getData().stripStringIpAddressUsed()){
				ipAddress = ipAddress.replace(config.getData().stripStringIpAddressGet(), "");
			}
		}
		return ipAddress;
	}

	/**
	 * The URL is token position 5 with its strip string removed; position 6 is appended with no
	 * separator when the first alternate URL is used. The protocol is position 4 under a protocol
	 * lookup and empty otherwise. When the SSL location is "url", the URL text itself is passed as
	 * the protocol, so the SSL string is matched against it.
	 */
	@Override
	public void parseUrls(String record){
		String url;
		String protocol = "";
		url = getToken(record, 5);
		if (url != null && config.getData().stripStringUrlUsed()){
			url = url.replace(config.getData().stripStringUrlGet(), "");
		}
		if (config.getData().lookupUrlAlt1Used()){
			String urlAlt1 = getToken(record, 6);
			if (urlAlt1 != null){
				url = url + urlAlt1;
			}
		}
		if (config.getData().lookupProtocolUsed()){
			protocol = getToken(record, 4);
			if (config.getData().sslStringWhereUsed()){
				if (!config.getData().sslStringWhereGet().equals("protocol")){
					if (config.getData().sslStringWhereGet().equals("url")){
						protocol = url;
					}
				}
			}
		}
		masterConfig.dataSource.urlParser.setUrlWithMatchMode( 
				url,
				protocol,
		                this.parseConfig.getSslString(),
		                this.parseConfig.getSslStringHow(),
		                this.parseConfig.isAddHttpProtocol() );
	}

	/**
	 * Null without a result code lookup or when token position 8 is missing; a longer token is cut
	 * to three characters, so "200OK" becomes "200".
	 */
	@Override
	public String getResultCode(String record){
	      String rc = null;
		  String methodName = "getResultCode";
	      if (config.getData().lookupResultCodeUsed()){
	        rc = getToken(record, 8);
		    if (rc != null && rc.length() > 3) {
			  rc = rc.substring(0,3);
		    }
		  }
		  return rc;
	}
}
