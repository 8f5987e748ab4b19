/*
 * Parses space-delimited firewall logs in two layouts: an older one whose URL token starts with a
 * quoted "http", and a newer one marked by arrow tokens. isLogfileAccepted sniffs the file once
 * through isNotEmptyField, which stores a verification prefix and a token position in parseConfig.
 * isHttpFormat and isNewFormat read that prefix back, and the getters and record check branch on
 * them.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class CyberGuardFirewallLogParser extends SmartFilterPlugin
{
  public static String logTag = "logsCyberGuardFirewall";
  
  public CyberGuardFirewallLogParser(cfsCfgMaster mcfg, int i) {
    super( mcfg, i );
	
	String methodName = "contructor";

    if ( logging.getInstance().pminReady() ) {
      logging.getInstance().pmin(logTag,methodName,"BEGIN...");
    }

    if ( logging.getInstance().pminReady() ) {
      logging.getInstance().pmin(logTag,methodName,"END." );
    }
	
  }
  
  @Override
  public void initialize( boolean isSmartFilter ){
	  setupResultCodes( isSmartFilter );
  }
  
  // field types: 1 = looked up by index, -1 = not used
  @Override
  public boolean isLogfileAccepted( LogfileData log ){
	    // Configures only while tokensSet is false. The format detected by isNotEmptyField picks
	    // one of two fixed layouts. HTTP style uses login 3, IP 1, date 4, URL 5, result code 6,
	    // bytes 7. New style drops the login and uses IP 4, date 1, URL 8, result code 7, bytes
	    // 12. If neither format is detected, no layout is set. Returns true in every case.
	    setCurrentLogfile( log );
		// check if parse values are already set
		boolean isLogfileAValidFormat = true;
		if (this.parseConfig.tokensSet) {
			if (logging.getInstance().pmedReady()){
				logging.getInstance().pmed(logTag,"setLogfileParseData","The Logfile Parse Data has already been set for(" + log.getFullName() + ")");
			}
		}else{
			onReset();
			this.parseConfig.resetAll();   
			this.parseConfig.setLogsClassname(logTag);
			isNotEmptyField(log.getFullName());
			if (isHttpFormat()){
				this.parseConfig.setLoginType(LogParseData.INDEX);
				this.parseConfig.setIpType(LogParseData.INDEX);
				this.parseConfig.setDateType(LogParseData.INDEX);
				this.parseConfig.setUrlType(LogParseData.INDEX);
				this.parseConfig.setRcType(LogParseData.INDEX);
				this.parseConfig.setBytesType(LogParseData.INDEX);
				this.parseConfig.setLoginIndex(3);
				this.parseConfig.setIpIndex(1);
				this.parseConfig.setDateIndex(4);
				this.parseConfig.setUrlIndex(5);
				this.parseConfig.setRcIndex(6);
				this.parseConfig.setBytesIndex(7);
			} else if (isNewFormat()){
				this.parseConfig.setLoginType(LogParseData.NOT_USED);
				this.parseConfig.setIpType(LogParseData.INDEX);
				this.parseConfig.setDateType(LogParseData.INDEX);
				this.parseConfig.setUrlType(LogParseData.INDEX);
				this.parseConfig.setRcType(LogParseData.INDEX);
				this.parseConfig.setBytesType(LogParseData.INDEX);
				this.parseConfig.setIpIndex(4);
				this.parseConfig.setDateIndex(1);
				this.parseConfig.setUrlIndex(8);
				this.parseConfig.setRcIndex(7);
				this.parseConfig.setBytesIndex(12);
			}
			if (logging.getInstance().pmedReady()){
				logging.getInstance().pmed(logTag,"setLogfileParseData","The Logfile Parse Data is now set for(" + log.getFullName() + ")");
			}
		}
	return isLogfileAValidFormat;
}
	
	@Override
	public void onReset() {
		parseConfig.setTokenDelimiter(" ");
	}
	
	/**
	 * HTTP-style records take the date from token position 2; new-style records parse the whole
	 * line. An undetected format logs an error and tries the empty string. The format is cached
	 * after first use, and 0 is returned when none matches.
	 */
	@Override
	public long getDateTimeLong(String record){
		String value = "";
	    long dtl=0;
		if (isHttpFormat()){
			value = getToken(record, 2);
		} else if (isNewFormat()){
			value = record;
		} else {
			if (logging.getInstance().perrReady()){
				logging.getInstance().perr(logTag,"getDateTimeLong","unknown format format:datetime(" + value + ")");
			}
		}
		if (value!=null){
			if (this.parseConfig.getDateFormat() == null){
				this.parseConfig.setDateFormat(DateUtil.findMatchingFormat(value));
			}
			if (this.parseConfig.getDateFormat() != null){
				dtl = DateUtil.parseWithFormat(this.parseConfig.getDateFormat(), value);
			}
		}
		return dtl;
	}
	
	/**
	 * Only HTTP-style records get a login from the inherited lookup; other formats yield the empty
	 * string, not null.
	 */
	@Override
	public String getLoginName(String record){
		String loginname = "";
		if (isHttpFormat()){
			loginname = super.getLoginName(record);
		}
		return loginname;
	}

	// reads the logfile until the fifth token tells the old or the new format
	public void isNotEmptyField(String fileName){
			ConfigFile configFile = new ConfigFile(fileName);
			String line = "";
			String token = "";
			if( fileHandler.open(configFile)) {
	  	  		// Lines lacking a token at position 5 are skipped. A "\"http" token marks the old
	  	  		// format and "-->" or "<--" the new one; both set the checked position to 5. If no
	  	  		// line matches, the earlier values stay.
	  	  		while ( line != null ) {
	  	  				line = readLine(configFile);
		  	  			token = StringUtil.getTokenIndex(line,this.parseConfig.getTokenDelimiter(),5);
		  	  			if (token == null ){
		  	  				if (logging.getInstance().pmedReady()){
		  	  					logging.getInstance().pmed(logTag,"formatTypeSet","ERROR:inputLine=DOES NOT CONTAIN("+this.parseConfig.maxTokenCount+")");
		  	  				}
		  	  				continue;
		  	  			}
		  	  			if (token.startsWith("\"http")){
		  			    	this.parseConfig.recordVerification = "\"http";
		  			    	this.parseConfig.maxTokenCount = 5;
		  	  				if (logging.getInstance().pdebugReady()){
		  	  					logging.getInstance().pdebug(logTag,"formatTypeSet","found old CyberGuard format");
		  	  				}
		  	  				break;
		  	  			} else if (token.equals("-->") || token.equals("<--")){
		  	  				// Both arrows store "<--". Later checks therefore accept only tokens
		  	  				// starting with "<--".
		  	  				this.parseConfig.recordVerification = "<--";
		  	  				this.parseConfig.maxTokenCount = 5;
		  	  				if (logging.getInstance().pdebugReady()){
		  	  					logging.getInstance().pdebug(logTag,"formatTypeSet","found new CyberGuard format");
		  	  				}
		  	  				break;
		  	  			}
	  	  		}
			fileHandler.close(configFile);
		} else {
  			if (logging.getInstance().perrReady()){
  				logging.getInstance().perr(logTag,"formatTypeSet","ERROR:Unable to open logfile for determination of the format type (" + fileName + ")");
  			}
		}
	}

	/**
	 * A record passes when its token at position maxTokenCount starts with the detected prefix; a
	 * record lacking that token fails.
	 */
	@Override
	public boolean verifyRecordLogfileSpecific(String record) {
		boolean isRecordValid = false;
		String token = StringUtil.getTokenIndex(record,this.parseConfig.getTokenDelimiter(),this.parseConfig.maxTokenCount);
		if (token == null){
			if (logging.getInstance().pmedReady()){
				logging.getInstance().pmed(logTag,"verifyRecordLogfileSpecific","ERROR:inputLine=DOES NOT CONTAIN("+this.parseConfig.maxTokenCount+")");
			}
		} else {
			if (token.startsWith(this.parseConfig.recordVerification)){
				isRecordValid = true;
			}
		}
		return isRecordValid;		
	}
	
	/**
	 * For HTTP-style records, one leading and one trailing quote are removed; the protocol passed
	 * is the literal "IGNORE".
	 */
	@Override
	public void parseUrls(String rt){
		String url;
		url = getToken(rt, 5);
		if (isHttpFormat()){
			if (url.startsWith("\"")){
				url = url.substring(1,url.length());
			}
			if (url.endsWith("\"")){
				url = url.substring(0,url.length()-1);
			}
		}
		masterConfig.dataSource.urlParser.parseUrl( url, "IGNORE", this.parseConfig.getSslString(), this.parseConfig.isAddHttpProtocol());
	}

	public boolean isHttpFormat(){
		return this.parseConfig.recordVerification.equals("\"http");
	}

	/**
	 * A suffix test, so any prefix ending in "<--" counts as the new format.
	 */
	public boolean isNewFormat(){
		return this.parseConfig.recordVerification.endsWith("<--");
	}
}
