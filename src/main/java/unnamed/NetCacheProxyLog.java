/*
 * Parses Squid-style proxy logs, overriding the header token names in parseConfig with fixed
 * values and reading URLs and login names by token position. parseUrls sets connectOffset for each
 * record, and getLoginName adds that offset to the login column, so for a record the URL must be
 * parsed before the login is read.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;


public class NetCacheProxyLog extends SquidProxyLogParser {

    public static String logName = "logsNetCacheProxy";
    /**
     * Stays -1 until the first parseUrls call, then holds 1 for a quoted CONNECT record and 0
     * otherwise.
     */
    private int connectOffset = -1;

    public NetCacheProxyLog(cfsCfgMaster masterConfigNm, int extension) {
        super(masterConfigNm, extension);
        String mname = "contructor";

        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(logName, mname, "BEGIN...");
        }


        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(logName, mname, "END.");
        }
    }

    @Override
    public void initialize (boolean verify) {
        setupResultCodes(verify);
    }


    @Override
    public void onReset() {

        parseConfig.setTokenDelimiter(" ");
        parseConfig.setTokenHeaderDelimiter(" ");
        parseConfig.timeToken = "#Fields:";
        parseConfig.urlAlt2Token = "c-ip";
        parseConfig.protocolDefault = "x-username";
        parseConfig.protocolToken = "x-timestamp";
        parseConfig.urlToken = "x-localtime";
        parseConfig.dateDefault = "bytes";
        parseConfig.rcToken = "cs-method";
        parseConfig.bytesToken = "cs-uri";
        parseConfig.loginDefault = "cs-uri-stem";
        parseConfig.urlAlt1Default = "x-transaction";
    }

    @Override
    public void parseUrls(String logfileRecord) {
        connectOffset = 0;
        String urlFound = getToken(logfileRecord, 5);
        String replacementUrl = getToken(logfileRecord, 4);

        // When token 5 is missing, token 6 is tried instead.
        if (urlFound == null) urlFound = getToken(logfileRecord, 6);

        // For a quoted CONNECT the replacement becomes "CONNECT" without its quote, and the URL is
        // read one column past the configured URL index.
        if ("\"CONNECT".equals(urlFound)) {
            connectOffset = 1;
            replacementUrl = urlFound.substring(1, urlFound.length());
            urlFound = StringUtil.getTokenIndex(logfileRecord, parseConfig.getTokenDelimiter(), parseConfig.getUrlIndex() + connectOffset);
        }
        else if (urlFound != null && urlFound.endsWith(":443\"")) {
            replacementUrl = "connect";
        }

        if (urlFound != null) {
            // One quote is stripped from each end, so "\"host:443\"" becomes "host:443".
            if (urlFound.endsWith("\"")) {
                urlFound = urlFound.substring(0, urlFound.length()-1);
            }

            if (urlFound.startsWith("\"")) {
                urlFound = urlFound.substring(1, urlFound.length());
            }
        }

        masterConfig.dataSource.urlRecorder.addUrl(urlFound,
                                    replacementUrl,
                                    parseConfig.getSslString(),
                                    parseConfig.isAddHttpProtocol());

    }

    @Override
    public String getLoginName(String logfileRecord) {
        String login = null;
        String mname = "getLoginName";

        try {

            if (parseConfig.getLoginType() != -1 ||
                (!parseConfig.getLoginKeyword().equals("E")) ||
                parseConfig.getLoginIndex() != -1) {

                String delimiter = parseConfig.getTokenDelimiter();

                // The login column is the first entry of tokenIndexes plus connectOffset, so it
                // moves one column right for CONNECT records.
                login = StringUtil.getTokenIndex(logfileRecord,delimiter, parseConfig.tokenIndexes[0] + connectOffset);

                // Logins starting with "DIRECT/" are treated as no login, and any exception while
                // reading the token also gives null.
                if (login.startsWith("DIRECT/")) login = null;
            }
        } catch (Exception e) {
            login = null;
        }

        return login;

    }

}
