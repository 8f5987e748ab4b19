package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

/**
 * The job header information.
 */
public class ReportContext extends ReportJob
{

  /**
     * Tag used in log messages.
     */
    public String logTag = "cfsJobHeader";

    /**
     * Creates a job header with its progress and state reset.
     */
    public ReportContext(cfsCfgMaster ccm) {
        progressFraction = 0.0;
        progressLimit = 10.0;
        status = "OK";
        elapsedTime = "00:00:00";
        lastUpdateTime = 0L;
        lastCheckTime = 0L;
        processedCount = 0;
        totalCount = 0;
        // use a thread-safe collection
        visibleIds = Collections.synchronizedSet(
                new HashSet(ccm.errorDataRecordsFileName()));
        ready = true;
        active = true;
        currentStep = -1;
        setPercentCompleted(0);
        pendingItems = new HashSet();
        finished = false;
        attributes = new HashMap();
        validNames = new HashSet();
        errorCount = 0;
        messageBuffer = null;
        lastStepTime = 0L;
        rowVectors = new Vector[0];
        messagesByStep = null;
        reportWriter = new QueryRecord(
            cfsCfgMaster.getLoginNameCaseSensitivity(),
                cfsCfgMaster.lastStatus(),
                ccm);
        // The timestamp suffix gives each header its own temp name, unless two are built in the
        // same millisecond.
        requestParams = new FileUtils(ccm.getUncompressLocation(),
            "temp" + DateUtil.nowMillis());
        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(logTag,"constructor",
                "RESET database for next report...");
        }
    }

}   // end class
