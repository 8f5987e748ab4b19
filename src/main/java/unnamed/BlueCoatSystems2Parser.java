/*
 * A Squid-log-based parser that rebinds its parse configuration to space-delimited field-name
 * strings on reset. Each record's URL is built from one token, or from two fallback tokens when
 * that token is absent. The URL is then passed, with a referrer, to the shared URL recorder.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class BlueCoatSystems2Parser extends SquidProxyLogParser
{
    public static String logName = "logsBlueCoatSystems2";

    public BlueCoatSystems2Parser(cfsCfgMaster master, int ownerType)
    {
        super(master, ownerType);
        final String methodName = "constructor";

        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(logName, methodName, "BEGIN...");

        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(logName, methodName, "END.");
    }

    @Override
    public void onReset()
    {
        // Each reset overwrites these parseConfig fields with field-name strings; fields not
        // assigned here keep whatever values they had.
        this.parseConfig.setTokenDelimiter(" ");
        this.parseConfig.timeToken = "#Fields:";
        this.parseConfig.urlAlt2Token = "c-ip";
        this.parseConfig.protocolDefault = "cs-username";
        this.parseConfig.protocolToken = "date";
        this.parseConfig.urlAlt1Token = "time";
        this.parseConfig.dateDefault = "sc-bytes";
        this.parseConfig.rcToken = "cs-method";
        this.parseConfig.bytesToken = "cs-uri";
        this.parseConfig.loginDefault = "cs-host";
        this.parseConfig.ipDefault = "cs-uri-stem";
        this.parseConfig.urlAlt1Default = "sc-status";
    }

    @Override
    public void parseUrls(String inputLine)
    {
        String url = null;
        String url2 = null;
        String url3 = null;
        String referrer = null;

        // Token 5 is the primary URL. Tokens 6 and 7 are read only when it is null and the
        // matching alternate type is configured, meaning not -1.
        url = getToken(inputLine, 5);
        if (url == null)
        {
            if (this.parseConfig.getUrlAlt1Type() != -1)
                url2 = getToken(inputLine, 6);
            if (this.parseConfig.getUrlAlt2Type() != -1)
                url3 = getToken(inputLine, 7);
            if (url2 != null)
                url = url2;
            if (url3 != null)
                url = url + url3;
        }

        if( url != null )
        {
            // A URL ending in "--" is recorded as null instead of as text.
            if( url.endsWith( "--" ) )
                url = null;
        }

        // Token 4 becomes the referrer. addUrl also receives the SSL marker string and the
        // add-protocol flag from parseConfig.
        referrer = getToken(inputLine, 4);
        masterConfig.dataSource.urlRecorder.addUrl(url, referrer, this.parseConfig.getSslString(),
        this.parseConfig.isAddHttpProtocol());
    }
}
