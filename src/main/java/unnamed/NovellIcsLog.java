/*
 * Novell ICS log parser that keeps SquidProxyLogParser's parsing unchanged; its constructor only
 * writes begin and end trace messages under its own log name.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;


public class NovellIcsLog extends SquidProxyLogParser {

    public static String logName = "logsNovellIcs";

    public NovellIcsLog(cfsCfgMaster masterConfigNm, int extension) {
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
