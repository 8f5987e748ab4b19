/*
 * Configures the inherited proxy-log parser for one space-delimited log layout. isLogfileAccepted
 * sets the current logfile. While parseConfig.tokensSet is false, it also resets parseConfig and
 * maps each field to a fixed token position. Once tokensSet is true, the existing mapping is kept.
 * Reading lines goes through the inherited fileHandler, headers are never rejected, and timestamps
 * come from token 2.
 */
package unnamed;

import java.io.RandomAccessFile;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class SmartFilterPlugin extends NetscapeProxyMasterLog {

	public static String pluginName = "logsSmartFilterPluginMaster";

	public SmartFilterPlugin(cfsCfgMaster cfgMaster, int mode) {
		super(cfgMaster, mode);
	}

	@Override
	public void initialize(boolean reload) {
		setupResultCodes(reload);
	}

	@Override
	public boolean isLogfileAccepted(LogfileData logfile) {
		String methodName = "setLogfileParseData";
		// Every logfile is accepted; the method only prepares the parse data.
		boolean result = true;
		setCurrentLogfile(logfile);
		if (parseConfig.tokensSet == true) {
			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(pluginName, methodName,
						"The Logfile Parse Data has already been set for("
								+ logfile.getFullName() + ")");
			}
		} else {
			onReset();
			parseConfig.resetAll();
			parseConfig.setLogsClassname(pluginName);
			// token types of the log fields
			parseConfig.setLoginType(LogParseData.INDEX);
			parseConfig.setIpType(LogParseData.INDEX);
			parseConfig.setDateType(LogParseData.INDEX);
			parseConfig.setProtocolType(LogParseData.INDEX);
			parseConfig.setUrlType(LogParseData.INDEX);
			parseConfig.setRcType(LogParseData.INDEX);
			parseConfig.setBytesType(LogParseData.INDEX);
			// token positions of the log fields
			parseConfig.setLoginIndex(3);
			parseConfig.setIpIndex(1);
			parseConfig.setDateIndex(4);
			parseConfig.setProtocolIndex(6);
			parseConfig.setUrlIndex(7);
			parseConfig.setRcIndex(9);
			parseConfig.setBytesIndex(10);

			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(pluginName, methodName,
						"The Logfile Parse Data is now set for("
								+ logfile.getFullName() + ")");
			}
		}
		return result;
	}

	@Override
	public void onReset() {
		parseConfig.setTokenDelimiter(" ");
		parseConfig.setSslString("\"connect");
	}

	@Override
	public String readLogLine(RandomAccessFile tempfile) {
		String methodName = "readLineFromLogfile";
		String logline = "";
		// Reads through the inherited fileHandler rather than calling tempfile directly.
		logline = fileHandler.readLine(tempfile);
		return logline;
	}

	@Override
	public String readLine(ConfigFile fileHandler2) {
		String logline = "";
		logline = fileHandler.readNextLine(fileHandler2);
		return logline;
	}

	@Override
	public boolean isHeaderRecordValid(String recordBuffer) {
		// There is no header check, so every record counts as valid.
		return true;
	}

	@Override
	public long getDateTimeLong(String logline) {
		long rc = 0;
		String datePart = "";
		// Token 2 is parsed as an Apache-style log date; when getToken returns null, the method
		// returns 0.
		datePart = getToken(logline, 2);
		if (datePart != null) {
			rc = DateUtil.parseApacheLogDate(datePart);
		}
		return rc;
	}
}
