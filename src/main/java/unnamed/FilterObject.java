package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * The data source object a filter configuration is given (cfsCfgMaster.dataSource, set through
 * WebFilterPlugin.setFilterObject): the job state the log parsers work in. The parsers fill its
 * record, which they know under several names; during a report run it is the run's current
 * record (the report context hands it over), otherwise its own, as when the logfile search
 * reads a log's first and last times. The request of the run gives the ID type and the log.
 */
public class FilterObject extends ReportJob
{
    public QueryRecord urlRecord = null;
    public QueryRecord parsedData = null;
    public QueryRecord urlStats = null;
    public QueryRecord urlHandler = null;
    public QueryRecord urlRecorder = null;
    public QueryRecord urlParser = null;
    public QueryRecord urlProcessor = null;
    /** The records the parsers could not use, by reason. */
    public ParseCounts stats = new ParseCounts();
    public FileUtils fileUtils = null;
    public FileUtils fileAccess = null;
    public FileUtils reader = null;
    private ReportContext context = null;

    public static class ParseCounts
    {
        public long invalidIdCount = 0;
        public long emptyDomainCount = 0;
        public long exceptionCount = 0;
        public long invalidUrlCount = 0;
        public long parseExceptionCount = 0;
    }

    public FilterObject(cfsCfgMaster cfg)
    {
        // One FileUtils instance is shared by requestParams and the three fields, so state set
        // through one is seen through all.
        requestParams = fileUtils = fileAccess = reader = new FileUtils();
        useRecord(new QueryRecord(false, false, cfg));
    }

    private void useRecord(QueryRecord record)
    {
        // All record names and reportWriter point at one record and are always repointed together.
        reportWriter = urlRecord = parsedData = urlStats = urlHandler = urlRecorder = urlParser = urlProcessor = record;
    }

    /** The report run whose record the parsers fill and whose request they read. */
    public void setReportContext(ReportContext context)
    {
        this.context = context;
        // context must not be null: its record is taken at once.
        useRecord(context.reportWriter);
    }

    /** The request of the report run (its ID type says how a record's ID is found). */
    public ReportRequest getConfig()
    {
        // Without a report context the object's own job request is used.
        return (context != null) ? context.getJobRequest() : getJobRequest();
    }

    public ReportRequest getSettings()
    {
        return getConfig();
    }

    public FilterObject getActiveLog()
    {
        return this;
    }

    /** The log the run reads. */
    public LogfileData getLogRecord()
    {
        return getConfig().getSchedule();
    }

    @Override
    public void reset()
    {
        super.reset();
        // A fresh ParseCounts starts at zero; code still holding the old object keeps its old
        // counts.
        stats = new ParseCounts();
    }
}
