/*
 * A Squid-log-based parser that rebinds parseConfig to field-name strings on reset. It takes the
 * login name from the first token, decoding it when it contains '%', unless no login source is
 * configured.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class BlueCoatSystems3Parser extends SquidProxyLogParser
{
    public static String logName = "logsBlueCoatSystems3";

    public BlueCoatSystems3Parser(cfsCfgMaster master, int ownerType)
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
        this.parseConfig.setTokenDelimiter(" ");
        this.parseConfig.timeToken = "#Fields:";
        this.parseConfig.urlAlt2Token = "c-ip";
        this.parseConfig.protocolDefault = "cs-username";
        this.parseConfig.protocolToken = "date";
        this.parseConfig.urlAlt1Token = "time";
        this.parseConfig.dateDefault = "sc-bytes";
        this.parseConfig.rcToken = "cs-method";
        this.parseConfig.bytesToken = "cs-uri-stem";
        this.parseConfig.urlAlt1Default = "sc-status";
    }

    @Override
    public String getLoginName(String inputLine)
    {
        String loginName = null;

        // All three settings at their unset values (type -1, keyword "E", index -1) mean no login
        // source, so null is returned without reading the line.
        if( this.parseConfig.getLoginType() == -1 &&
        this.parseConfig.getLoginKeyword().equals( "E" ) &&
        this.parseConfig.getLoginIndex() == -1 )
            return( loginName );

        loginName = getToken(inputLine, 0);
        // Only tokens containing '%' go through replaceHexCharacters; others are returned as read.
        if (loginName.indexOf("%") > -1)
            loginName = StringUtil.replaceHexCharacters(loginName);

        return(loginName);
    }
}
