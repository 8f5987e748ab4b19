package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

/**
 * The job header information.
 */
public class ReportContext extends ReportJob
{
    /**
     * The configuration of the report run in progress; every report, import, sample and export
     * request makes a new ReportContext, which sets it.
     */
    public static cfsCfgMaster current = null;
    public static cfsCfgMaster config = null;

    /** The job state the report builders and the request thread read; this context itself. */
    public ReportContext reportJob = this;

    /** The report engine's results, once the job request has chosen the engine. */
    public StatsMaster reportData = null;

    /** The IDs the request selected. */
    public List<String> ids = new Vector<String>();

    public String errorMessage = "";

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
        current = ccm;
        config = ccm;
        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(logTag,"constructor",
                "RESET database for next report...");
        }
    }

    /** Stores the request, which chooses the report engine, and shares the engine's results. */
    @Override
    public void setJobRequest(ReportRequest request) {
        super.setJobRequest(request);
        reportData = reportEngine;
    }

    public void setIds(List<String> selectedIds) {
        ids = (selectedIds == null) ? new Vector<String>() : selectedIds;
    }

    /** The request's parameters (the job request). */
    public ReportRequest getReportParameters() {
        return getJobRequest();
    }

    public ReportRequest getReportData() {
        return getJobRequest();
    }

    /** The activity totals per ID that the report engine collected. */
    public Hashtable<String, GroupData> getIdDataMap() {
        return (reportEngine == null) ? new Hashtable<String, GroupData>() : reportEngine.getGroupDataMap();
    }

}   // end class
