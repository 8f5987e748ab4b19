/*
 * Parses Netscape proxy logs whose first line is a format header listing the logged fields. While
 * parseConfig has no tokens set, isLogfileAccepted loads fixed header token names through onReset
 * and marks every field as located by index. It then reads the header through getHeaderRecord and
 * walks its tokens, giving each recognised field the next record column. isHeaderRecordValid
 * checks that the same first line begins with headerStatus, and getDateTimeLong reads the date
 * from the column found in the header.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;


public class NetscapeProxyMasterLog extends LogfileParser {

    public static String logName = "logsNetscapeProxyMaster";

    public NetscapeProxyMasterLog(cfsCfgMaster ma, int jo) {
        super(ma, jo);
        // The first header token must equal this value; both the header loop and
        // isHeaderRecordValid check for it.
        headerStatus = "format";
    }

    @Override
    public void initialize(boolean verify) {
        setOwnerName("-");
        setupResultCodes(verify);
    }

    @Override
    public boolean isLogfileAccepted(LogfileData logfile) {
        String mname = "setLogfileParseData";

        boolean ok = true;

        setCurrentLogfile(logfile);

        if (parseConfig.tokensSet) {
            if (logging.getInstance().pmedReady())
                logging.getInstance().
                        pmed(logName, mname,
                             "The Logfile Parse Data has already been set " +
                             "for("
                             + logfile.getFullName() + ")");
        } else {

            onReset();

            setOwnerName("-");
            parseConfig.resetAll();
            parseConfig.setLogsClassname(logName);


            // every field is located by token index
            parseConfig.setLoginType(LogParseData.INDEX);
            parseConfig.setIpType(LogParseData.INDEX);
            parseConfig.setDateType(LogParseData.INDEX);
            parseConfig.setProtocolType(LogParseData.INDEX);
            parseConfig.setSslString("connect");
            parseConfig.setUrlType(LogParseData.INDEX);
            parseConfig.setRcType(LogParseData.INDEX);
            parseConfig.setBytesType(LogParseData.INDEX);


            String headerRecord = getHeaderRecord(logfile.getFullName());
            String firstRecord = getFirstRecordPastHeader(logfile.
                    getFullName());
            String token = StringUtil.getTokenIndex(firstRecord, " ", 4);

            // getHeaderRecord returns "NOT_A_HEADER" when the file cannot be opened or is empty,
            // and either case marks the logfile as rejected.
            if (headerRecord == null ||
                    (headerRecord.equals("NOT_A_HEADER"))) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(logName, mname,
                                               "ERROR: Reading logfile(" +
                                               logfile.getFullName() +
                                               "). No header record");
                }
                ok = false;
            }

            // timeToken was set to "format=" by onReset, so column indexes are only mapped from
            // headers that begin this way.
            if (headerRecord.startsWith(parseConfig.timeToken)) {
                if (logging.getInstance().pmedReady())
                    logging.getInstance().
                            pmed(logName, mname, "COMMON LOG FORMAT /WITH HEADER");

                parseConfig.lastTokenType = parseConfig.lastTokenIndexValue;
                parseConfig.lastTokenIndex = 1;

                // Header-format logs use a quoted "\"connect" SSL string in place of the "connect"
                // set above.
                parseConfig.setSslString("\"connect");

                if (headerRecord != null) {
                    if (logging.getInstance().pmedReady())
                        logging.getInstance().pmed(logName, mname,
                                "header record(" + headerRecord + ")");


                    String currentToken;
                    // t counts header tokens from 1, and ci counts record columns from 0. The
                    // leading header token at t=1 is not in any match branch, so it falls to the
                    // unknown branch and still advances ci.
                    int ci = 0;
                    int t = 1;
                    currentToken = StringUtil.getTokenIndex(headerRecord,
                            parseConfig.getTokenDelimiter() + "=", t);
                    while (currentToken != null) {
                        if (logging.getInstance().pmedReady()) {
                            logging.getInstance().pmed(logName, mname,
                                    "token(" + currentToken + "), VERIFY (" +
                                    headerStatus + "), token number (" + t +
                                    ")");
                        }
                        // If the first token is not headerStatus, the loop stops and no column
                        // indexes are assigned.
                        if ((t == 1) && (!currentToken.equals(headerStatus))) {
                            break;
                        }
                        else if (currentToken.equals(parseConfig.urlAlt2Token)) {
                            parseConfig.setIpIndex(ci++);
                        }
                        else if (currentToken.equals("-")) {
                            ci++;
                        } else if ((currentToken.equals(parseConfig.
                                protocolDefault))
                                ||
                                (currentToken.equals(
                                "%Req->vars.auth-user%"))) {
                            parseConfig.setLoginIndex(ci++);
                        } else if (currentToken.equals(parseConfig.urlDefault)) {
                            parseConfig.setLoginIndex(ci++);
                        }
                        else if (currentToken.equals(parseConfig.protocolToken)) {
                            // The date entry covers two record columns, so ci skips one more; if
                            // ci is 4 here, the date index becomes 4 and ci moves to 6.
                            parseConfig.setDateIndex(ci++);
                            ci++;
                        }
                        else if (currentToken.equals("\"%SYSDATE%\"")) {
                            parseConfig.setDateIndex(ci++);
                            ci++;
                        }
                        else if ((currentToken.equals(parseConfig.
                                bytesToken))
                                ||
                                (currentToken.equals(
                                "\"%Req->reqpb.clf-request%\""))) {
                            // The request entry covers three columns: the protocol, then the URL,
                            // then one skipped column.
                            parseConfig.setProtocolIndex(ci++);
                            parseConfig.setUrlIndex(ci++);
                            ci++;
                        } else if (currentToken.
                                equals(parseConfig.urlAlt1Default)) {
                            parseConfig.setRcIndex(ci++);
                        } else if (currentToken.
                                equals(parseConfig.dateDefault)) {
                            parseConfig.setBytesIndex(ci++);
                        }
                        else {
                            if (logging.getInstance().pminReady())
                                logging.getInstance().
                                        pmin(logName, mname, "UNKNOWN TOKEN(" +
                                             currentToken + ")");
                            // Unknown tokens still consume a column, so the fields that follow
                            // keep their correct indexes.
                            ci++;
                        }

                        t++;


                        currentToken = StringUtil.getTokenIndex(headerRecord,
                                parseConfig.getTokenDelimiter() + "=", t);

                    }

                }

            }


            if (logging.getInstance().pmedReady())
                logging.getInstance().
                        pmed(logName, mname,
                             "The Logfile Parse Data is now set " + "for(" +
                             logfile.getFullName() + ")");
        }
        return ok;
    }

    @Override
    public void onReset() {


        // These fields hold header names for the matching loop rather than their own values:
        // urlAlt2Token gives the IP, protocolDefault and urlDefault the login, protocolToken the
        // date, bytesToken the request, urlAlt1Default the result code, and dateDefault the bytes.
        parseConfig.setTokenDelimiter(" ");
        parseConfig.timeToken = "format=";
        parseConfig.protocolToken = "[%SYSDATE%]";
        parseConfig.urlAlt1Token = "";
        parseConfig.urlAlt2Token = "%Ses->client.ip%";
        parseConfig.protocolDefault = "%Req->vars.pauth-user%";
        parseConfig.urlDefault = "\"%Req->vars.pauth-user%\"";
        parseConfig.bytesToken = "\"%Req->reqpb.proxy-request%\"";
        parseConfig.urlAlt1Default = "%Req->srvhdrs.clf-status%";
        parseConfig.dateDefault = "%Req->vars.p2c-cl%";
        parseConfig.setSslString("\"connect");
    }


    @Override
    public String getHeaderRecord(String logfileName) {

        String mname = "getHeaderRecord";
        String header = "NOT_A_HEADER";

        // The ConfigFile is given a temporary location under the uncompress location, made
        // distinct by the current time in milliseconds.
        ConfigFile theFileToParse = new ConfigFile(logfileName,
                                               masterConfig.
                                               getUncompressLocation() +
                                               utilProductPaths.
                                               getFileSeparator() +"temp" + DateUtil.nowMillis());

        if (!fileHandler.openFile(true,
                                   theFileToParse)) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().
                        perr(logName, mname,
                             "ERROR:Unable to open logfile for reading (" +
                             logfileName + ")");
            }
        } else {

            // Only the first line is read, and the file is closed only when it was opened.
            header = readLine(theFileToParse);

            if (header == null) header =
                    "NOT_A_HEADER";

            fileHandler.closeFile(theFileToParse);

        }

        return header;
    }

    @Override
    public long getDateTimeLong(String logfileRecord) {
        long dateGlobal = 0;
        // The date column comes from the header mapping; a missing token leaves the result at 0.
        String token = StringUtil.getTokenIndex(logfileRecord, " ",
                                               parseConfig.getDateIndex());

        if (token != null) {

            dateGlobal = DateUtil.parseApacheLogDate(token);
        }

        return dateGlobal;
    }

    public String normalizeToken(String token) {
        return token;
    }

    @Override
    public boolean isHeaderRecordValid(String logfileName) {
        boolean valid = false;

        String headerRecord = getHeaderRecord(logfileName);

        // "NOT_A_HEADER" and any line not starting with "format" make the header invalid.
        if (headerRecord.startsWith(headerStatus)) {
            valid = true;
        }

        return valid;
    }

}
