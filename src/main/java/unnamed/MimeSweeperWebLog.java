/*
 * Parses a web log by loading field locations from an XML configuration file into the shared
 * parseConfig and then reading records at fixed token positions. isLogfileAccepted sets the
 * current logfile and, only while parseConfig has no tokens set, resets parseConfig, records the
 * log class name and calls onReset. onReset reads the XML and gives each field a lookup type
 * together with either a token index or a keyword. getDateTimeLong joins tokens 2 and 3 into one
 * date string, and parseUrls passes token 5 as the URL and token 4 as the protocol to the URL
 * recorder. The date format is detected from a record and reused while it stays set.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class MimeSweeperWebLog extends LogfileParser {

    /**
     * Used as the class name in trace messages and in setLogsClassname; configFileName adds ".xml"
     * to it, giving "logsMimeSweeperForWeb.xml".
     */
    private static final String logName = "logsMimeSweeperForWeb";
    private static final String configFileName = logName + ".xml";
    /**
     * Static, so all instances share it; each onReset call replaces it with a newly read
     * configuration.
     */
    private static LogfileParseReader config = null;

    public MimeSweeperWebLog(cfsCfgMaster ma) {
        super(ma, -1);
    }

    @Override
    public void initialize(boolean verify) {
        // The owner name is set to the "-" placeholder before the result codes are set up with the
        // caller's verify flag.
        ownerName = "-";
        setupResultCodes(verify);
    }

    @Override
    public boolean isLogfileAccepted(LogfileData logfile) {
        // Nothing below changes ok, so every logfile is accepted; the branches differ only in
        // whether the configuration is loaded.
        boolean ok = true;
        String mname = "setLogfileParseData";
        setCurrentLogfile(logfile);
        // Once tokensSet is true, later logfiles reuse the loaded configuration and only a trace
        // message is written.
        if (parseConfig.tokensSet) {
            if (logging.getInstance().pmedReady())
                logging.getInstance().
                        pmed(logName, mname,
                             "The Logfile Parse Data has already been set " +
                             "for("
                             + logfile.getFullName() + ")");
        } else {
            // onReset runs after resetAll and setLogsClassname, so the values it loads from the
            // XML are set after the reset.
            parseConfig.resetAll();
            parseConfig.setLogsClassname(logName);
            onReset();
            if (logging.getInstance().pmedReady())
                logging.getInstance().pmed(logName, mname,
                                           "The Logfile Parse Data is now set " +
                                           "for(" +
                                           logfile.getFullName() + ")");
        }
        return ok;
    }

    @Override
    public void onReset() {

        // The bare file name is turned into a full path, and the XML is parsed again on every
        // reset.
        String configFile = this.resolveConfigPath(configFileName);

        config = new LogfileParseReader(configFile);

        // field type 1 locates a field by token index, type 2 by keyword
        if (config.getData().lookupIpAddressUsed()) {
            // For each field the index branch wins when both the index and keyword flags are set,
            // because the keyword flag is checked only in the else. If a field is used but neither
            // flag is set, or the field is not used, its type is left as resetAll left it.
            if (config.getData().lookupIpAddressIndice()) {
                parseConfig.setIpType(LogParseData.INDEX);
                parseConfig.setIpIndex(config.getData().indexIpAddressGet());
            }
            else if (config.getData().lookupIpAddressKeyword()) {
                parseConfig.setIpType(LogParseData.KEYWORD);
                parseConfig.setIpKeyword(config.getData().
                                         keywordIpAddressGet());
            }
        }

        if (config.getData().lookupUsernameUsed()) {
            if (config.getData().lookupUsernameIndice()) {
                parseConfig.setLoginType(LogParseData.INDEX);
                parseConfig.setLoginIndex(config.getData().
                                          indexUsernameGet());
            }
            else if (config.getData().lookupUsernameKeyword()) {
                parseConfig.setLoginType(LogParseData.KEYWORD);
                parseConfig.setLoginKeyword(config.getData().
                                            keywordUsernameGet());
            }

        }

        if (config.getData().lookupDateUsed()) {
            if (config.getData().lookupDateIndice()) {
                parseConfig.setDateType(LogParseData.INDEX);
                parseConfig.setDateIndex(config.getData().indexDateGet());
            }
            else if (config.getData().lookupDateKeyword()) {
                parseConfig.setDateType(LogParseData.KEYWORD);
                parseConfig.setDateKeyword(config.getData().
                                           keywordDateGet());
            }
        }

        if (config.getData().lookupTimeUsed()) {
            if (config.getData().lookupTimeIndice()) {
                parseConfig.setTimeType(LogParseData.INDEX);
                parseConfig.setTimeIndex(config.getData().indexTimeGet());
            }
            else if (config.getData().lookupTimeKeyword()) {
                parseConfig.setTimeType(LogParseData.KEYWORD);
                parseConfig.setTimeKeyword(config.getData().
                                           keywordTimeGet());
            }
        }

        if (config.getData().lookupBytesUsed()) {
            if (config.getData().lookupBytesIndice()) {
                parseConfig.setBytesType(LogParseData.INDEX);
                parseConfig.setBytesIndex(config.getData().indexBytesGet());
            }
            else if (config.getData().lookupBytesKeyword()) {
                parseConfig.setBytesType(LogParseData.KEYWORD);
                parseConfig.setBytesKeyword(config.getData().
                                            keywordBytesGet());
            }
        }

        if (config.getData().lookupResultCodeUsed()) {
            if (config.getData().lookupResultCodeIndice()) {
                parseConfig.setRcType(LogParseData.INDEX);
                parseConfig.setRcIndex(config.getData().indexResultCodeGet());
            }
            else if (config.getData().lookupResultCodeKeyword()) {
                parseConfig.setRcType(LogParseData.KEYWORD);
                parseConfig.setRcKeyword(config.getData().
                                         keywordResultCodeGet());
            }
        }

        if (config.getData().lookupProtocolUsed()) {
            if (config.getData().lookupProtocolIndice()) {
                parseConfig.setProtocolType(LogParseData.INDEX);
                parseConfig.setProtocolIndex(config.getData().
                                             indexProtocolGet());
            }
            else if (config.getData().lookupProtocolKeyword()) {
                parseConfig.setProtocolType(LogParseData.KEYWORD);
                parseConfig.setProtocolKeyword(config.getData().
                                               keywordProtocolGet());
            }
        }

        if (config.getData().lookupUrlUsed()) {
            if (config.getData().lookupUrlIndice()) {
                parseConfig.setUrlType(LogParseData.INDEX);
                parseConfig.setUrlIndex(config.getData().indexUrlGet());
            }
            else if (config.getData().lookupUrlKeyword()) {
                parseConfig.setUrlType(LogParseData.KEYWORD);
                parseConfig.setUrlKeyword(config.getData().keywordUrlGet());
            }
        }

        if (config.getData().lookupUrlAlt1Used()) {
            if (config.getData().lookupUrlAlt1Indice()) {
                parseConfig.setUrlAlt1Type(LogParseData.INDEX);
                parseConfig.setUrlAlt1Index(config.getData().
                                            indexUrlAlt1Get());
            }
            else if (config.getData().lookupUrlAlt1Keyword()) {
                parseConfig.setUrlAlt1Type(LogParseData.KEYWORD);
                parseConfig.setUrlAlt1Keyword(config.getData().
                                              keywordUrlAlt1Get());
            }
        }

        if (config.getData().lookupUrlAlt2Used()) {
            if (config.getData().lookupUrlAlt2Indice()) {
                parseConfig.setUrlAlt2Type(LogParseData.INDEX);
                parseConfig.setUrlAlt2Index(config.getData().
                                            indexUrlAlt2Get());
            }
            else if (config.getData().lookupUrlAlt2Keyword()) {
                parseConfig.setUrlAlt2Type(LogParseData.KEYWORD);
                parseConfig.setUrlAlt2Keyword(config.getData().
                                              keywordUrlAlt2Get());
            }
        }

        // The SSL string, where to look for it and how to match it are copied together; parseUrls
        // reads sslStringWhere to choose what the string is matched against.
        if (config.getData().sslStringUsed()) {
            parseConfig.setSslString(config.getData().sslStringGet());
            parseConfig.setSslStringWhere(config.getData().
                                          sslStringWhereGet());
            parseConfig.setSslStringHow(config.getData().sslStringHowGet());
        }

        // The delimiter, keyword type and record verification are public fields set directly, and
        // each keeps its current value when the XML does not supply it.
        if (config.getData().tokenDelimiterUsed())
            parseConfig.tokenDelimiter = config.getData().tokenDelimiterGet();

        if (config.getData().tokenKeywordTypeUsed())
            parseConfig.tokenKeywordType = config.getData().
                    tokenKeywordTypeGet();

        if (config.getData().recordVerificationUsed())
            parseConfig.recordVerification = config.getData().
                    recordVerificationGet();

    }

    @Override
    public long getDateTimeLong(String logfileRecord) {


        // Stays 0 when no date format can be found, so 0 is returned for records whose date is not
        // recognised.
        long param1 = 0;

        // date and time tokens are joined before parsing
        String token = getToken(logfileRecord, 2);

        // With token 2 equal to D and token 3 equal to T, the string parsed is "D T".
        token = token + " " +
                getToken(logfileRecord, 3);

        // A format is only searched for while none is stored; after one record matches, later
        // records are parsed with that same format.
        if (parseConfig.getDateFormat() == null) {
            parseConfig.setDateFormat(
                    DateUtil.findMatchingFormat(token));
        }

        if (parseConfig.getDateFormat()
            != null) {
            param1 = DateUtil.parseWithFormat(parseConfig.
                    getDateFormat(), token);
        }


        return param1;
    }

    @Override
    public void parseUrls(String param1) {

        String url = "";
        String protocol = "";

        // The URL is always taken from token 5, whatever URL index the XML configured.
        url = super.getToken(param1, 5);

        // A protocol type of -1 means no protocol field is configured, so the protocol is passed
        // on empty.
        if (parseConfig.getProtocolType() == -1)
            protocol = "";
        else
            protocol = super.getToken(param1, 4);

        // With "protocol" the protocol token is kept; with "url" the URL is sent in the protocol
        // slot so the SSL string is matched against the URL; any other value keeps the protocol
        // token.
        if (parseConfig.sslStringWhere.equals("protocol")) {

        }
        else if (parseConfig.sslStringWhere.equals("url")) {
            protocol = url;
        }

        // The recorder receives the SSL string and match mode along with the URL and protocol, and
        // decides how to store the URL.
        masterConfig.dataSource.urlRecorder.setUrlWithMatchMode(url, protocol,
                                           parseConfig.getSslString(),
                                           parseConfig.getSslStringHow(),
                                           parseConfig.isAddHttpProtocol());


    }

}
