/*
 * Netscape proxy log parser that keeps all of NetscapeProxyMasterLog's parsing unchanged; its
 * constructor only writes begin and end trace messages under its own log name.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;


public class NetscapeProxyLog extends NetscapeProxyMasterLog {

    public static String logName = "logsNetscapeProxy";

    public NetscapeProxyLog(cfsCfgMaster masterConfigNm, int extension) {
        super(masterConfigNm, extension);
        String mname = "constructor";

        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(logName, mname, "BEGIN...");
        }


        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(logName, mname, "END.");
        }
    }
}
