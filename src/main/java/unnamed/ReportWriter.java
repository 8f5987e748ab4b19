package unnamed;

import wc.cf.server.cfsJobRequestData;
import wc.utils.utilProperties;

/**
 * Maintaines current status of report generation
 */
public class ReportWriter{

    /**
     * Holds the current step, percent and message of a report job. reset and the flag accessors
     * are synchronized; the step, percent and message setters are not.
     */
    private static final String MONITOR_NAME = "cfsJobMonitorData";

    private static final int MAX_MESSAGE_LENGTH = 70;

    // current step
    private int step = -1;
    // current percent
    private int percent = -1;
    // current message
    private String currentMessage = "";
    // flags if job failed or completed
    private boolean failed = false;
    private boolean completed = false;

    // job data object
    private cfsJobRequestData jobData;

    // step identifiers
    public static final int STEP_IDLE = 0;
    public static final int STEP_IMPORT = 1;
    public static final int STEP_IMPORT_SEARCH = 2;
    public static final int STEP_IMPORT_COLLECT = 3;
    public static final int STEP_IMPORT_IMPORT = 4;

    public static final int STEP_IMPORT_GATHERING = 5;
    public static final int STEP_IMPORT_GET = 6;
    public static final int STEP_IMPORT_CHECK = 7;
    public static final int STEP_IMPORT_UNCOMPRESS = 8;
    public static final int STEP_IMPORT_PARSE = 9;

    public static final int STEP_REPORT = 10;
    public static final int STEP_REPORT_SEARCH = 11;
    public static final int STEP_REPORT_XML = 12;
    public static final int STEP_REPORT_BUILDING = 13;
    public static final int STEP_REPORT_COMPLETED = 14;

    public static final int STEP_REPORT_BEGIN = 15;
    public static final int STEP_REPORT_INFO = 16;
    public static final int STEP_REPORT_TOC = 17;
    public static final int STEP_REPORT_VISITS = 18;
    public static final int STEP_REPORT_HITS = 19;
    public static final int STEP_REPORT_TOPID = 20;
    public static final int STEP_REPORT_CAT = 21;
    public static final int STEP_REPORT_HVISITS = 22;
    public static final int STEP_REPORT_HBYTES = 23;
    public static final int STEP_REPORT_HIGHLIGHTS = 24;
    public static final int STEP_REPORT_APPENDIX = 25;
    public static final int STEP_REPORT_BANDWIDTH = 26;
    public static final int STEP_REPORT_TOPNON = 27;

    public static final int STEP_REPORT_TOPNON_SORT = 28;
    public static final int STEP_REPORT_TOPWEB = 29;
    public static final int STEP_REPORT_TOPWEB_SORT = 30;
    public static final int STEP_REPORT_END = 31;

    public static final int STEP_EXPORT = 32;

    // status message property names
    public static final String[] PROPERTY_KEYS = {
        "report.queue.status.message.idle", 
        "report.queue.status.message.import",
        "report.progress.percentagetype.import.search", 
        "report.progress.percentagetype.import.collect",
        "report.progress.percentagetype.import.import",

        "report.progress.percentagetype.import.gathering",
        "report.progress.currentmessage.import.get",
        "report.progress.currentmessage.import.check",
        "report.progress.currentmessage.import.uncompress",
        "report.progress.currentmessage.import.parse",

        "report.queue.status.message.report",
        "report.progress.percentagetype.report.search", 
        "report.progress.percentagetype.report.xml", 
        "report.progress.percentagetype.report.building", 
        "report.progress.percentagetype.report.completed",

        "report.progress.currentmessage.report.begin",
        "report.progress.currentmessage.report.info",
        "report.progress.currentmessage.report.toc",
        "report.progress.currentmessage.report.visits",
        "report.progress.currentmessage.report.hits",

        "report.progress.currentmessage.report.topid",
        "report.progress.currentmessage.report.cat",
        "report.progress.currentmessage.report.hvisits",
        "report.progress.currentmessage.report.hbytes",
        "report.progress.currentmessage.report.highlights",

        "report.progress.currentmessage.report.appendix",
        "report.progress.currentmessage.report.bandwidth",
        "report.progress.currentmessage.report.topnon",
        "report.progress.currentmessage.report.topnon.sort",
        "report.progress.currentmessage.report.topweb",

        "report.progress.currentmessage.report.topweb.sort",
        "report.progress.currentmessage.report.end",
        "report.queue.status.message.export"
    };

    // default status messages
    public static final String[] DEFAULT_MESSAGES = {
        "Initializing", "Importing data",
        "Searching for logfiles", "Collecting logfiles", "Importing logfiles", 

        "Data gathering", "Getting files from directory",
        "Checking \"{0}\"", "Uncompressing \"{0}\"",
        "Data gathering for {0}", 

        "{0}", "Collecting data", "Parsing \"{0}\" data", "Building the report", 
        "All report(s) are completed",

        "Begin building report", "Building report request information", "Building table of contents",
        "Building visits by category table", "Building supplemental hits table",

        "Building top id visits table", "Building {0} visits table",
        "Building hourly visits table", "Building hourly kilobytes read table",
        "Building report highlights table",

        "Building appendix table", "Building bandwidth by category table",
        "Building top non-categorized table",
        "Sorting top non-categorized data", "Building top web sites table",

        "Sorting top web sites data", "Please wait...", "Exporting data"
    };

    // storage for statuses
    public String[] statusMessages = {
        "NOT SET", "NOT SET",
        "NOT SET", "NOT SET", "NOT SET",

        "NOT SET", "NOT SET", "NOT SET", "NOT SET", "NOT SET",
        "NOT SET", "NOT SET", "NOT SET", "NOT SET", "NOT SET",

        "NOT SET", "NOT SET", "NOT SET", "NOT SET", "NOT SET",

        "NOT SET", "NOT SET", "NOT SET", "NOT SET", "NOT SET",
        "NOT SET", "NOT SET", "NOT SET", "NOT SET", "NOT SET",

        "NOT SET", "NOT SET", "NOT SET"
    };

    // initial status
    public String initialStatus = "Initializing";

    public ReportWriter() {
        initStatusMessages();
        reset();
    }

    /**
     * Reads status messages from the webServerBrowserScreens properties,
     * falling back to the default messages
     */
    private void initStatusMessages() {
        // PROPERTY_KEYS, DEFAULT_MESSAGES and statusMessages must have the same length (33) and
        // follow the STEP_* order, because the step number is used as the index into all three.
        for (int i = 0; i < statusMessages.length; i++)
            statusMessages[i] = utilProperties.getPropValue(
                    "webServerBrowserScreens",
                    PROPERTY_KEYS[i],
                    DEFAULT_MESSAGES[i]);
        // Slot 0 is STEP_IDLE, so the initial status is the idle message.
        initialStatus = statusMessages[0];
    }

    /**
     * Resets input parameters to default values
     * synchronized
     */
    public synchronized final void reset() {
        // Leaves the step at idle and the message at the formatted idle text. Final because the
        // constructor calls it.
        setStep(STEP_IDLE);
        setPercent(0);
        formatStatus(STEP_IDLE, new Object[0]);
        failed = false;
        completed = false;
        jobData = null;
    }

    /**
     * Gets flag for report completion
     * @return
     * synchronized
     */
    public synchronized boolean isCompleted() {
        boolean isComplited = false;
        if (completed)
            isComplited = true;
        return isComplited;
    }

    /**
     * Sets flag when queue is completed
     * synchronized
     */
    public synchronized void markCompleted() {
        completed = true;
    }
    
    /**
     * Sets flag when queue is failed
     * synchronized
     */
    public synchronized void markFailed() {
        failed = true;
    }
    
    // sets info parameters
    
    /**
     * Sets current step
     * @param step
     */
    public void setStep(int step) {
        this.step = step;
    }

    /**
     * Gets status description based on step
     * @return
     */
    public String getStatusMessage() {
        // A step outside 0..32 throws ArrayIndexOutOfBoundsException. The value -1 does not occur
        // here, because the constructor resets the step to 0.
        return statusMessages[step];
    }

    /**
     * Sets percentage of request progress
     * @param percent
     */
    public void setPercent(int percent) {
        // Caps the percent at 99, so 100 is never reported through this setter. Negative values
        // are stored unchanged.
        if (percent <= 99)
            this.percent = percent;
        else
            this.percent = 99;
    }

    public int getPercent() {
        return percent;
    }

    /**
     * Sets current message
     * @param message
     */
    public void setCurrentMessage(String message) {
        // Example: a 100-character message becomes its first 67 characters plus "...", which is 70
        // in total. A null message throws NullPointerException.
        if (message.length() > MAX_MESSAGE_LENGTH)
            currentMessage = message.substring(0, MAX_MESSAGE_LENGTH - 3) + "...";
        else
            currentMessage = message;
    }

    /**
     * Forms message corresponding to current step and sets currentMessage
     * @param id - property id
     * @param params - message parameters
     * @return - message
     */
    public String formatStatus(int id, Object[] params) {
        // The step's message is formatted with params (as in the "{0}" placeholders) and then
        // truncated to 70 characters.
        currentMessage = utilProperties.format(statusMessages[id], params);
        setCurrentMessage(currentMessage);
        return currentMessage;
    }

    /**
     * Gets current message
     * @return
     */
    public String getCurrentMessage() {
        return currentMessage;
    }


    /**
     * Sets the end time and the elapsed time of the session
     */
    public void updateTiming(ReportJob qManager) {
        // Writes the end and elapsed time into the given session, using its startTime.
        qManager.endTime = DateUtil.nowMillis();
        qManager.elapsedTime = DateUtil.formatElapsedClock(qManager.startTime, qManager.endTime);
    }
    
    /**
     * synchronized
     */
    public synchronized boolean isOk() {
        return !failed;
    }

    /**
     * synchronized
     */
    public synchronized boolean isFailed() {
        return failed;
    }

    /**
     * Sets job data
     * @param jobData
     */
    public void setJobData(cfsJobRequestData jobData) {
        // reset clears jobData, so the new data has to be assigned after the reset.
        reset();
        this.jobData = jobData;
    }

    /**
     * Gets job data
     * @return
     */
    public cfsJobRequestData getJobData() {
        return jobData;
    }


    /** The step's message without parameters. */
    public String formatStatus(int id) {
        return formatStatus(id, new Object[0]);
    }

    /** Shows the step's message as the current message and returns it. */
    public String showMessage(int id) {
        return formatStatus(id);
    }

    public String showMessage(int id, Object[] params) {
        return formatStatus(id, params);
    }

    public void setStatusText(String text) {
        setCurrentMessage(text);
    }

    public String getStatusText() {
        return getCurrentMessage();
    }

    public void setProgress(int percent) {
        setPercent(percent);
    }

    /** The job request being run. */
    public cfsJobRequestData getJob() {
        return jobData;
    }

    /** Running while the job has neither failed nor been cancelled. */
    public boolean isRunning() {
        return isOk() && !isCancelled();
    }

    public boolean isCancelled() {
        return (jobData != null) && jobData.isCanceled();
    }

    /** The report run the monitor shows; its progress is the run's percent completed. */
    public void setReportData(ReportContext reportData) {
        if (reportData != null)
            setPercent(reportData.getPercentCompleted());
    }

    /** Stops the job: it is marked failed, so isRunning turns false. */
    public void cancel() {
        markFailed();
    }

    /** Whether the job was stopped. */
    public boolean isSchedulerActive() {
        return isFailed();
    }

    /** The step's description, as the progress screens show it. */
    public String getTypeOfCategorization() {
        return getStatusMessage();
    }

    public String getDataType() {
        return getStatusMessage();
    }

    /** The progress meter: the percent completed, empty before the job reports one. */
    public String getDataMeter() {
        return percent < 0 ? "" : percent + "%";
    }

    public String getDataInfo() {
        return getCurrentMessage();
    }

    /** The last message of the job. */
    public String startScheduler() {
        return getCurrentMessage();
    }
}
