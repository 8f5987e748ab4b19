/*
 * A configuration-driven parser that decides which lines are records and cleans up login names.
 * Without configured record verification, a line is a record when token 5 starts with "http";
 * otherwise the line must contain the configured verification string. Login names lose enclosing
 * brackets and any ldap prefix.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class BarracudaNetworksParser extends LogsMasterWithConfiguration
{
    public static String logName = "logsBarracudaNetworks";

    public BarracudaNetworksParser(cfsCfgMaster master)
    {
        super(master);

        final String methodName = "contructor";

        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(logName, methodName, "BEGIN...");

        setCurrentLogfileName("logsBarracudaNetworks");

        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(logName, methodName, "END.");
    }

    @Override
    public boolean verifyRecordLogfileSpecific(String inputLine)
    {
        boolean result = false;
        String token = null;
        if (!this.parseConfig.getCfgParser().getRecordVerification().recordVerificationUsed())
        {
            // "https" values also match the "http" prefix test.
            token = getToken(inputLine, 5);
            if (token.startsWith("http"))
                result = true;
        }
        else
        {
            // A null line is rejected here, and the verification string may appear anywhere in the
            // line.
            if (inputLine != null && inputLine.indexOf
                     (this.parseConfig.getCfgParser().getRecordVerification().recordVerificationGet()) > -1)
                result = true;
        }
        return(result);
    }

    @Override
    public String getLoginName(String inputLine)
    {
        String loginName = super.getLoginName(inputLine);
        if(loginName != null)
        {
            // For example, "[ldap:x:y]" first becomes "ldap:x:y" and is then cut to the
            // ':'-separated token at index 2 by StringUtil.getTokenIndex.
            if (loginName.startsWith("[") && loginName.endsWith("]"))
                loginName = loginName.substring(1, loginName.length() - 1);

            if (loginName.startsWith("ldap"))
                loginName = StringUtil.getTokenIndex(loginName, ":", 2);
        }
        return(loginName);
    }
}
