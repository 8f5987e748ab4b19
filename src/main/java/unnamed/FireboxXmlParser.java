/*
 * Configures the generic log-file parser for a firewall XML log: field lookups are read from an
 * XML configuration file into parseConfig, and record date strings are turned into milliseconds.
 * isLogfileAccepted makes the given file current. Unless parseConfig already holds tokens, it also
 * clears parseConfig and calls onReset to fill it. The reader built by onReset sits in a static
 * field, so all instances share the configuration loaded last, and each reset replaces it.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class FireboxXmlParser extends LogfileParser {

    private static final String LOGS_CLASSNAME = "xmlWatchGuardFireboxXml";
    private static final String CONFIG_FILENAME = LOGS_CLASSNAME + ".xml";
    /**
     * Shared by every instance and replaced on each onReset call; it stays null until the first
     * reset.
     */
    private static LogfileParseReader config = null;

    public FireboxXmlParser(cfsCfgMaster cfsCfgMaster) {
        super(cfsCfgMaster, -1);
    }

    @Override
    public void initialize(boolean localHosted) {
        // The owner name is fixed to a dash for each file this parser handles, and the result
        // codes are then set up with the given flag.
        this.ownerName = "-";
        this.setupResultCodes(localHosted);
    }

    @Override
    public boolean isLogfileAccepted(LogfileData lfd) {
        // Never changes, so every log file is accepted; the method's real effect is making the
        // file current and loading the parse settings.
        boolean goodLogfile = true;
        setCurrentLogfile(lfd);

        // Once tokens are set, later files keep the current settings and only a log line is
        // written. Otherwise the settings are rebuilt from scratch before onReset reads the
        // configuration.
        if (this.parseConfig.tokensSet) {
            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(LOGS_CLASSNAME, "setLogfileParseData",
                        "The Logfile Parse Data has already been set for(" + lfd.getFullName() + ")");
            }
        } else {
            // Clearing first matters because onReset only sets fields the configuration marks as
            // used, so without it values from an earlier setup would survive.
            this.parseConfig.resetAll();
            this.parseConfig.setLogsClassname(LOGS_CLASSNAME);
            onReset();
            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(LOGS_CLASSNAME, "setLogfileParseData",
                        "The Logfile Parse Data is now set for(" + lfd.getFullName() + ")");
            }
        }

        return goodLogfile;
    }

    @Override
    public void onReset() {
        // A new reader is built on every call, replacing the one shared through the static field.
        String key = resolveConfigPath(CONFIG_FILENAME);
        config = new LogfileParseReader(key);
        // Lookup types: 1 = by index, 2 = by keyword
        if (config.getData().lookupIpAddressUsed()) {
            if (config.getData().lookupIpAddressIndice()) {
                this.parseConfig.setIpType(LogParseData.INDEX);
                this.parseConfig.setIpIndex(config.getData().indexIpAddressGet());
            } else if (config.getData().lookupIpAddressKeyword()) {
                this.parseConfig.setIpType(LogParseData.KEYWORD);
                this.parseConfig.setIpKeyword(config.getData().keywordIpAddressGet());
            }
        }
        if (config.getData().lookupUsernameUsed()) {
            if (config.getData().lookupUsernameIndice()) {
                this.parseConfig.setLoginType(LogParseData.INDEX);
                this.parseConfig.setLoginIndex(config.getData().indexUsernameGet());
            } else if (config.getData().lookupUsernameKeyword()) {
                this.parseConfig.setLoginType(LogParseData.KEYWORD);
                this.parseConfig.setLoginKeyword(config.getData().keywordUsernameGet());
            }
        }
        if (config.getData().lookupDateUsed()) {
            if (config.getData().lookupDateIndice()) {
                this.parseConfig.setDateType(LogParseData.INDEX);
                this.parseConfig.setDateIndex(config.getData().indexDateGet());
            } else if (config.getData().lookupDateKeyword()) {
                this.parseConfig.setDateType(LogParseData.KEYWORD);
                this.parseConfig.setDateKeyword(config.getData().keywordDateGet());
            }
        }
        if (config.getData().lookupTimeUsed()) {
            if (config.getData().lookupTimeIndice()) {
                this.parseConfig.setTimeType(LogParseData.INDEX);
                this.parseConfig.setTimeIndex(config.getData().indexTimeGet());
            } else if (config.getData().lookupTimeKeyword()) {
                this.parseConfig.setTimeType(LogParseData.KEYWORD);
                this.parseConfig.setTimeKeyword(config.getData().keywordTimeGet());
            }
        }
        if (config.getData().lookupBytesUsed()) {
            if (config.getData().lookupBytesIndice()) {
                this.parseConfig.setBytesType(LogParseData.INDEX);
                this.parseConfig.setBytesIndex(config.getData().indexBytesGet());
            } else if (config.getData().lookupBytesKeyword()) {
                this.parseConfig.setBytesType(LogParseData.KEYWORD);
                this.parseConfig.setBytesKeyword(config.getData().keywordBytesGet());
            }
        }
        if (config.getData().lookupResultCodeUsed()) {
            if (config.getData().lookupResultCodeIndice()) {
                this.parseConfig.setRcType(LogParseData.INDEX);
                this.parseConfig.setRcIndex(config.getData().indexResultCodeGet());
            } else if (config.getData().lookupResultCodeKeyword()) {
                this.parseConfig.setRcType(LogParseData.KEYWORD);
                this.parseConfig.setRcKeyword(config.getData().keywordResultCodeGet());
            }
        }
        if (config.getData().lookupProtocolUsed()) {
            if (config.getData().lookupProtocolIndice()) {
                this.parseConfig.setProtocolType(LogParseData.INDEX);
                this.parseConfig.setProtocolIndex(config.getData().indexProtocolGet());
            } else if (config.getData().lookupProtocolKeyword()) {
                this.parseConfig.setProtocolType(LogParseData.KEYWORD);
                this.parseConfig.setProtocolKeyword(config.getData().keywordProtocolGet());
            }
        }
        if (config.getData().lookupUrlUsed()) {
            if (config.getData().lookupUrlIndice()) {
                this.parseConfig.setUrlType(LogParseData.INDEX);
                this.parseConfig.setUrlIndex(config.getData().indexUrlGet());
            } else if (config.getData().lookupUrlKeyword()) {
                this.parseConfig.setUrlType(LogParseData.KEYWORD);
                this.parseConfig.setUrlKeyword(config.getData().keywordUrlGet());
            }
        }
        if (config.getData().lookupUrlAlt1Used()) {
            if (config.getData().lookupUrlAlt1Indice()) {
                this.parseConfig.setUrlAlt1Type(LogParseData.INDEX);
                this.parseConfig.setUrlAlt1Index(config.getData().indexUrlAlt1Get());
            } else if (config.getData().lookupUrlAlt1Keyword()) {
                this.parseConfig.setUrlAlt1Type(LogParseData.KEYWORD);
                this.parseConfig.setUrlAlt1Keyword(config.getData().keywordUrlAlt1Get());
            }
        }
        if (config.getData().lookupUrlAlt2Used()) {
            if (config.getData().lookupUrlAlt2Indice()) {
                this.parseConfig.setUrlAlt2Type(LogParseData.INDEX);
                this.parseConfig.setUrlAlt2Index(config.getData().indexUrlAlt2Get());
            } else if (config.getData().lookupUrlAlt2Keyword()) {
                this.parseConfig.setUrlAlt2Type(LogParseData.KEYWORD);
                this.parseConfig.setUrlAlt2Keyword(config.getData().keywordUrlAlt2Get());
            }
        }
        // The SSL string, token delimiter and record verification value are copied directly when
        // present. The XML content handlers compare element names against
        // parseConfig.recordVerification to pick out records.
        if (config.getData().sslStringUsed()) {
            this.parseConfig.sslString = config.getData().sslStringGet();
        }
        if (config.getData().tokenDelimiterUsed()) {
            this.parseConfig.tokenDelimiter = config.getData().tokenDelimiterGet();
        }
        if (config.getData().recordVerificationUsed()) {
            this.parseConfig.recordVerification = config.getData().recordVerificationGet();
        }
    }

    @Override
    public long getDateTimeLong(String dateTime) {
        // Stays 0 when no date format is known, so a date string that no format matches yields 0.
        long ms = 0;

        // The format is detected from the first date string seen and then cached in parseConfig,
        // so later strings are parsed with it without detection. If detection fails, the format
        // stays null and detection is tried again on the next call.
        if (this.parseConfig.getDateFormat() == null) {
            this.parseConfig.setDateFormat(DateUtil.findMatchingFormat(dateTime));
        }
        if (this.parseConfig.getDateFormat() != null) {
            ms = DateUtil.parseWithFormat(this.parseConfig.getDateFormat(), dateTime);
        }

        return ms;
    }

}
