package unnamed;

/**
 * The data source object a filter configuration is given (cfsCfgMaster.dataSource, set through
 * WebFilterPlugin.setFilterObject). The log parsers fill its record: the current record of the
 * report run, which the run's report context hands it (setReportContext), known to the parsers
 * under several names. The request of the run gives the ID options and the active log.
 */
public class FilterObject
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
    public FileUtils fileUtils = new FileUtils();
    public FileUtils fileAccess = fileUtils;
    public FileUtils reader = fileUtils;
    public long startTime = 0L;
    private ReportContext context = null;

    public static class ParseCounts
    {
        public long invalidIdCount = 0;
        public long emptyDomainCount = 0;
        public long exceptionCount = 0;
        public long invalidUrlCount = 0;
        public long parseExceptionCount = 0;
    }

    /** The report run whose record the parsers fill and whose request they read. */
    public void setReportContext(ReportContext context)
    {
        this.context = context;
        urlRecord = parsedData = urlStats = urlHandler = urlRecorder = urlParser = urlProcessor = context.reportWriter;
    }

    /** The request of the report run (its ID type says how a record's ID is found). */
    public ReportRequest getConfig()
    {
        return context.getJobRequest();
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

    public void reset()
    {
        stats = new ParseCounts();
        startTime = 0L;
    }
}
