/*
 * Firewall log reader built on the configuration-driven parser; it sets its logfile name in the
 * constructor and changes only how result codes are extracted.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;


public class PhionFirewallLog extends LogsMasterWithConfiguration {

    public PhionFirewallLog(cfsCfgMaster masterConfigNm) {
        super(masterConfigNm);
        setCurrentLogfileName("logsPhionFirewall");
    }

    @Override
    public String preprocessRecord(String logfileRecord) {
        return super.preprocessRecord(logfileRecord);
    }

    @Override
    public String getResultCode(String param1) {
        String rc = "";
        rc = super.getResultCode(param1);
        // Keeps only the part after the first "/", so "x/200" gives "200" and "a/b/c" gives "b".
        rc = rc.split("/")[1];

        return rc;
    }

}
