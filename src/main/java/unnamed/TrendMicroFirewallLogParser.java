/*
 * Reads space-delimited firewall log lines through the MicrosoftProxyMasterParser framework.
 * isLogfileAccepted fills parseConfig with fixed token positions only while tokensSet is false, so
 * later log files reuse that setup. onReset sets the space delimiter, verifyRecordLogfileSpecific
 * accepts a line only when the token at tokenIndex equals "from", getIpAddress takes token 1
 * without a trailing comma, and every result code is accepted.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class TrendMicroFirewallLogParser extends MicrosoftProxyMasterParser {

	public static String LOG_NAME = "logsTrendMicroFirewall";
	public int tokenIndex = -1;

	public TrendMicroFirewallLogParser (cfsCfgMaster h_profilerPathValue,int h_localIndex) {
		super(h_profilerPathValue,h_localIndex);
		String methodName = "contructor";

		if (logging.getInstance().pminReady()) logging.getInstance().pmin (LOG_NAME,methodName,"BEGIN...");
		// Position of the token that must read "from" for a line to count as a record.
		tokenIndex = 6;
		if (logging.getInstance().pminReady()) logging.getInstance().pmin (LOG_NAME,methodName,"END.");
	} // Constructor

	@Override
	public void initialize (boolean h_ignorePreviousEntries) {
        setupResultCodes(h_ignorePreviousEntries);
	} // initialize

	@Override
	public boolean isLogfileAccepted (LogfileData h_warLogRecord) {
		String methodName = "setLogfileParseData";
		boolean results = true;

    setCurrentLogfile(h_warLogRecord);
		// Once tokensSet is true the existing configuration is kept and only logged, so the
		// positions below are applied once until parseConfig is reset elsewhere.
		if (parseConfig.tokensSet==true) {
			if (logging.getInstance().pmedReady()) logging.getInstance().pmed(LOG_NAME,methodName,"The Logfile Parse Data has already been set for("+h_warLogRecord.getFullName()+")");
		} else {
			// The space delimiter is set before resetAll and the positions that follow.
			onReset ();
      parseConfig.resetAll();
			parseConfig.setLogsClassname(LOG_NAME);
			parseConfig.setIpType(LogParseData.INDEX);
			parseConfig.setDateType(LogParseData.INDEX);
			parseConfig.setTimeType(LogParseData.INDEX);
			parseConfig.setProtocolType(LogParseData.INDEX);
			parseConfig.setUrlType(LogParseData.INDEX);
			parseConfig.setIpIndex(7);
			parseConfig.setDateIndex(1);
			parseConfig.setTimeIndex(2);
			parseConfig.setProtocolIndex(8);
			parseConfig.setSslString("\"connect");
			parseConfig.setUrlIndex(9);
			if (logging.getInstance().pmedReady()) logging.getInstance().pmed(LOG_NAME,methodName,"The Logfile Parse Data is now set for("+h_warLogRecord.getFullName()+")");
		} // if
		return results;
	} // isLogfileAccepted

  @Override
  public void onReset () {
    parseConfig.setTokenDelimiter(" ");
  } // onReset

	@Override
	public String getIpAddress (String h_inputLine) {
		final String methodName = "getIpAddress";
		String results = null;
		results = getToken(h_inputLine,1);
		if (results.endsWith(",")) results = results.substring(0,results.length()-1);
		return results;
	} // getIpAddress

	@Override
	public boolean verifyRecordLogfileSpecific (String h_inputLine) {
		boolean results = false;
		// A line with too few tokens gives null and is rejected, as is any line whose token at
		// tokenIndex is not exactly "from".
		String tempToken=StringUtil.getTokenIndex(h_inputLine,delimiter,tokenIndex);
		if (tempToken==null) {
			if (logging.getInstance().pmedReady()) logging.getInstance().pmed (LOG_NAME,"verifyRecordLogfileSpecific","ERROR:inputLine=DOES NOT HAVE TOKEN INDEX("+tokenIndex+")");
		} else if (!tempToken.equals("from")) {
			if (logging.getInstance().pmedReady()) logging.getInstance().pmed (LOG_NAME,"verifyRecordLogfileSpecific","ERROR:inputLine=TOKEN FOUND IS NOT EQUAL TO \"from\"");
		} else {
			results = true;
		} // if
		return results;
	} // verifyRecordLogfileSpecific

  @Override
  public boolean isResultCodeValid (String nextLine,String ip) {
    // Every result code is accepted, whatever the line or address.
    return true;
  } // isResultCodeValid

} // TrendMicroFirewallLogParser
