package unnamed;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import wc.cf.server.cfsCfgMaster;
import wc.reporter.parser.LogfileConfiguration;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;

/**
 * The main query class of various reports.
 */

public class QueryMaster
{

	private final static String logTag = "queryMaster";
	

	/**
	 * The profiler limits below are static, so setProfilerLimits changes them for every query in
	 * the process.
	 */
	public final static int SMALL_DOT_LIMIT = 100;
	public final static int LARGE_PROFILER_UPDATES = 5000;
	public final static int DEFAULT_DOT_LIMIT = SMALL_DOT_LIMIT;


	//BEGIN data that can be set at runtime to change the behaviour of the profiler
	public static int dotLimit = DEFAULT_DOT_LIMIT;
	public static int profilerUpdateLimit = LARGE_PROFILER_UPDATES;
	public static int defaultProfilerLimit = DEFAULT_DOT_LIMIT;
	
	public final static String UNKNOWN_VALUE = "unknown";
	public final static String GREATER_THAN = "greater";
	public final static String OUTSIDE_SPAN = "outside";
	public final static String INSIDE_SPAN = "inside";
	public final static String REPORTING_HOUR = "reporting hour";
	/**
	 * An OK status code
	 */
	public final static int STATUS_OK = 0;
	/**
	 * Code to indicate to the calling method to stop processing and return out
	 */
	public final static int STOP_QUERY_CODE = 1000;
	/**
	 * Code indicating that the data being examined is no longer in the queries
	 * time span
	 */
	public final static int OUT_OF_SPAN_CODE = 2000;
	/**
	 * Code indicating that the data being examined is not valid.
	 */
	public final static int DATA_ERROR_CODE = 3000;
	/**
	 * Flag that indicates the calling method can assume that all is well.
	 */
	public final static int NO_ERROR_CODE = 0;
	/**
	 * Milliseconds in one day
	 */
	public final static long MILLIS_PER_DAY = 24 * 60 * 60 * 1000;

  public int fileIndex = -1;

    public String fileName = null;

  public String reportText = "";

  public static String staticText = "";
  /**
   * Stores the file data during a query
   */
  public ConfigFile auditDataFile = null;
  public static int bufferSize = 4096;
  public Object[] messageArgs = new Object[1];

    /*
     * Report typing integers.
     */

  public int typeAll = 1;
  public int typeTop = 2;
  public int typeSummary = 3;
  public int typeDetail = 4;
  public int typeUnacceptable = 5;
  public int typeUserDetail = 6;
  public int typeMaster = 7;

  public int typeFirst = 1;
  public int typeSecond = 2;
    public java.util.Set<String> uniqueSites = new java.util.HashSet<String>();
    /** The IDs whose audit data was written: uniqueSites, as the audit builders read it. */
    public java.util.Set<String> selectedLabels = uniqueSites;
    public java.util.Set<String> reportedLabels = uniqueSites;
    /** Records read by the query. */
    public int totalRecords = 0;

    public DateUtil siteCounts = new DateUtil();

    public cfsCfgMaster cfgMaster = null;

  public long startTime = 0;
  public long stopTime = 0;
  public LogfileData auditWriter = null;

    public LogfileParser fileLocator = null;
    public LogfileConfiguration logfileConfig = null;

  public ReportJob reportState = null;
  /** reportState, when it is the report run's context. */
  public ReportContext queryContext = null;
  /** The report run's data, for the import data queries: the same context. */
  public ReportContext reportData = null;
  /** The job monitor (outputWriter). */
  public ReportWriter monitor = null;
  public ReportWriter outputWriter = null;

  /**
   * Checks whether the date that is reported by the parser or the caller of this method
   * is within the startTime and stopTime.
   * @param dateToCheck a long representing the date to check
   * @return STATUS_OK = everything OK and date is inside the startTime and stopTime
   * OUT_OF_SPAN_CODE = date not in the interval defined by startTime and stopTime, or date is 0
   * STOP_QUERY_CODE = date is beyond the stopTime specified, so abort querying
   */
  public static int checkDateTime(long dateToCheck, long startTime, long stopTime) {
      final String methodName = "checkDateTime";
      int dateStatus = STATUS_OK;

    if (dateToCheck == 0) {
        if (logging.getInstance().pmedReady()) logging.getInstance().pmed(logTag, methodName, "STOP QUERY:current date/time is not correct");
        dateStatus = OUT_OF_SPAN_CODE;
    }

    // A date past stopTime stops the query, while one before startTime is only skipped; a zero
    // date always falls in this second branch.
    if (dateToCheck > stopTime) {
      if (logging.getInstance().pmedReady()) logging.getInstance().pmed(logTag, methodName, "STOP QUERY:current date/time > stop date/time");
      dateStatus = STOP_QUERY_CODE;
    } else
      if (dateToCheck < startTime) {
      if (logging.getInstance().pmedReady()) logging.getInstance().pmed(logTag, methodName, "DATA NOT IN TIME SPAN:current date/time < start date/time");
      dateStatus = OUT_OF_SPAN_CODE;
    }
    return dateStatus;
  }

    public boolean rawLogsToXml2() {
        final String methodName = "rawLogsToXml(STUB)";
        if (logging.getInstance().perrReady()) {
            logging.getInstance().perr(logTag, methodName, "BEGIN...");
        }
        if (logging.getInstance().perrReady()) {
            logging.getInstance().perr(logTag, methodName, "END.");
        }
        return false;
    }

    public boolean isDataAvailable() {
        return false;
    }

    public Vector getLowLevelData2(String nfsServiceDir, int numResults) {
        final String methodName = "getLowLevelData(STUB)";
        if (logging.getInstance().perrReady()) {
            logging.getInstance().perr(logTag, methodName, "BEGIN...");
        }
        if (logging.getInstance().perrReady()) {
            logging.getInstance().perr(logTag, methodName, "END.");
        }
        return new Vector();
    }

    public Vector getLowLevelDataFor(String hostname) {
        final String methodName = "getLowLevelData(STUB)";
        if (logging.getInstance().perrReady()) {
            logging.getInstance().perr(logTag, methodName, "BEGIN...");
        }
        if (logging.getInstance().perrReady()) {
            logging.getInstance().perr(logTag, methodName, "END.");
        }
        return new Vector();
    }

    public Vector getXmlHighFiles2() {
        final String methodName = "getXmlHighFiles(STUB)";
        if (logging.getInstance().perrReady()) {
            logging.getInstance().perr(logTag, methodName, "BEGIN...");
        }
        if (logging.getInstance().perrReady()) {
            logging.getInstance().perr(logTag, methodName, "END.");
        }
        return new Vector();
    }

    public Vector getXmlLowFiles2(String nfsServiceDir) {
        final String methodName = "getXmlLowFiles(STUB)";
        if (logging.getInstance().perrReady()) {
            logging.getInstance().perr(logTag, methodName, "BEGIN...");
        }
        if (logging.getInstance().perrReady()) {
            logging.getInstance().perr(logTag, methodName, "END.");
        }
        return new Vector();
    }

    public Vector getXmlFilesForDelete2(long startTime, long stopTime) {
        final String methodName = "getXmlFilesForDelete(STUB)";
        if (logging.getInstance().perrReady()) {
            logging.getInstance().perr(logTag, methodName, "BEGIN...");
        }
        if (logging.getInstance().perrReady()) {
            logging.getInstance().perr(logTag, methodName, "END.");
        }
        return new Vector();
    }

  /**
   * Returns whether a query is implemented and supported.
   */
  public boolean isSupported() {
      return true;
  }

    public boolean updateDiskBufferHigh() {
        if (logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(logTag, "updateDiskBufferHigh", "STUB !");
        }
        return true;
    }

    public boolean updateDiskBufferLow() {
        if (logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(logTag, "updateDiskBufferLow", "STUB !");
        }
        return true;
    }

  /**
   * Chooses update and dot intervals from the data size; every bound is exclusive, so 250000 bytes
   * exactly gets the default 100 and 10.
   */
  public void setProfilerLimits(long xmlHighBytes) {
      if (xmlHighBytes > 100000000L) {
        profilerUpdateLimit = 100000;
        dotLimit = 1000;
        } else if (xmlHighBytes > 10000000L) {
        profilerUpdateLimit = 10000;
        dotLimit = 500;
        } else if (xmlHighBytes > 5000000L) {
        profilerUpdateLimit = 5000;
        dotLimit = 100;
        } else if (xmlHighBytes > 2000000L) {
        profilerUpdateLimit = 3000;
        dotLimit = 75;
        } else if (xmlHighBytes > 1000000L) {
        profilerUpdateLimit = 2000;
        dotLimit = 50;
        } else if (xmlHighBytes > 500000L) {
        profilerUpdateLimit = 1000;
        dotLimit = 25;
        } else if (xmlHighBytes > 250000L) {
        profilerUpdateLimit = 500;
        dotLimit = 25;
    } else {
        profilerUpdateLimit = 100; // default
        dotLimit = 10;
    }
      if (logging.getInstance().pminReady()) {
        logging.getInstance().pmin(logTag, "setProfilerLimits", "totalBytes(" + xmlHighBytes + "), "
          + "profiler updates(" + profilerUpdateLimit + ")," + "dots(" + dotLimit + ")");
    }
      return;
  }

  public ConfigFile openUserAuditDataFile2() {
      final String methodName = "openUserAuditDataFile(STUB)";

      return null;
  }

  public void closeUserAuditDataFiles2() {
      final String methodName = "closeUserAuditDataFiles(STUB)";
      return;
  }

  public void writeUserAuditData2() {
      final String methodName = "writeUserAuditData(STUB)";
  }

    public void onQueryEnd() {
        return;
    }

    /**
     * The profiler is prepared before dumping; the base dump only logs an error, so subclasses are
     * meant to override it.
     */
    public void profilerUpdate(long bytesRead, String host, String logline, boolean isFirst) {
      prepareProfiler(bytesRead);
      profilerDump(bytesRead, host, logline, isFirst);
  }

    public void prepareProfiler(long bytesRead) {
        return;
    }


  /**
   * This method is meant to be overwritten by the sub class.
   */
  public void profilerDump(long bytesRead, String host, String logline, boolean isFirst) {
      if (logging.getInstance().perrReady())
      logging.getInstance().perr(logTag, "profilerDump", "ERROR:This is a stub method " + "that should be overwritten in the sub class.");
      return;
  }

    public void resetState() {
        return;
    }


  public String getReportText() {
      return reportText;
  }

  public int getTypeAll() {
      return typeAll;
  }

  public int getTypeTop() {
      return typeTop;
  }

  public int getTypeSummary() {
      return typeSummary;
  }

  public int getTypeDetail() {
      return typeDetail;
  }

  public int getTypeUnacceptable() {
      return typeUnacceptable;
  }

  public int getTypeUserDetail() {
      return typeUserDetail;
  }

  public int getTypeMaster() {
      return typeMaster;
  }

  public int getTypeSecond() {
      return typeSecond;
  }

  public int getTypeFirst() {
      return typeFirst;
  }

    public String getQueryName() {
        return "STUB";
    }



  public void setReportText(String pString) {
      reportText = pString;
  }

  public void setReportState(ReportJob pReportState) {
      reportState = pReportState;
      queryContext = (pReportState instanceof ReportContext) ? (ReportContext) pReportState : null;
      reportData = queryContext;
  }

  /** Counts a low-level record the import data reader accepted and hands it to the query (isSupported). */
  public void countImportedRecord() {
      totalRecords++;
      isSupported();
  }

  // The fields of an audit line (1-based, separated by STX): time, client address, user name,
  // "label/category" key, result code, URL and the ID key, as AuditQueryBase writes them;
  // the login (the ID the audit detail lists the line under) is the user name.
  public int getTimeIndex()        { return 1; }
  public int getLoginIndex()       { return 3; }
  public int getUserIndex()        { return 3; }
  public int getCategoryKeyIndex() { return 4; }
  public int getBytesIndex()       { return 5; }
  public int getUrlIndex()         { return 6; }
  public int getExtraIdIndex()     { return 7; }
  /** Within the "label/category" key: the label, then the category index. */
  public int getDomainIndex()      { return 1; }
  public int getCategoryIndex()    { return 2; }

  /**
   * Counts the sites of the ID's audit lines in one category (every category for -1) into the
   * report engine's site table: site to [category index, visits].
   */
  public void collectUrls(String id, int categoryIndex) {
      if (reportState != null && reportState.reportEngine != null)
          countUrls(id, categoryIndex, reportState.reportEngine.topWebSiteMap);
  }

  /** As collectUrls, into the report data's URL summary. */
  public void loadCategoryUrls(String id, int categoryIndex) {
      if (reportState != null && reportState.reportEngine != null)
          countUrls(id, categoryIndex, reportState.reportEngine.urlSummary);
  }

  private void countUrls(String id, int categoryIndex, ObjectHashMap table) {
      Vector lines = getLowLevelData2(id, categoryIndex);
      for (int i = 0; i < lines.size(); i++) {
          String line = (String) lines.elementAt(i);
          String url = StringUtil.getTokenIndex(line, StringUtil.STX_STRING, getUrlIndex());
          String key = StringUtil.getTokenIndex(line, StringUtil.STX_STRING, getCategoryKeyIndex());
          if (url == null || key == null)
              continue;
          if (key.indexOf("/") > -1)
              key = StringUtil.getTokenIndex(key, "/", getCategoryIndex());
          int category = DateFormatter2.parseInt(-1, key);
          String site = QueryRecord.extractDomain(url);
          Vector row = (Vector) table.get(site);
          if (row == null) {
              row = new Vector();
              row.addElement(Integer.valueOf(category));
              row.addElement(Integer.valueOf(1));
              table.put(site, row);
          } else {
              row.setElementAt(Integer.valueOf(((Integer) row.elementAt(1)).intValue() + 1), 1);
          }
      }
  }

  /** The file the query writes (the export file). */
  public String getPath() {
      return (fileName == null) ? "" : fileName;
  }

  /** The bytes of data the run reads. */
  public void setTotalBytes(long totalBytes) {
      if (reportState != null)
          reportState.totalBytes = totalBytes;
  }

  /** The request thread hands each query the context of the report run. */
  public void setReportContext(ReportContext pReportContext) {
      setReportState(pReportContext);
  }

    /**
     * A match result already set on the connection decides alone; otherwise enabled categories are
     * excluded.
     */
    public boolean isIncluded(QueryRecord ci) {
        boolean itemIncluded = true;
        Boolean matchResult = ci.getMatchResult();
        if (matchResult != null) {
            return matchResult.booleanValue();
        }
        if (listhackInterface.getInstance().isCategoryEnabled(ci.getCategoryIndex())) {
            itemIncluded = false;
        } else if (ci.getCategoryIndexSupplemental() != -99 && ci.getCategoryIndexSupplemental() != listhackInterface.getInstance().getDownloadsIndex()) {
            itemIncluded = false;

        }
        return itemIncluded;
    }

  /** Whether the current record's URL is written to the audit data; the audit queries decide. */
  public boolean isUrlNeeded() {
      return false;
  }

  /** Whether the record's category is one the request selected (any, when none is). */
  public boolean matchesFilter(QueryRecord record) {
      ReportRequest request = (reportState == null) ? null : reportState.getJobRequest();
      if (request == null || request.getSelectedCategories() == null || request.getSelectedCategories().isEmpty())
          return true;
      return request.getSelectedCategories().contains(record.getCategoryName());
  }

  /** Whether the record counts in the request's mode: it matches the category filter. */
  public boolean isModeEnabled(QueryRecord record) {
      return matchesFilter(record);
  }

  public void setOutputWriter(ReportWriter pOutputWriter) {
      outputWriter = pOutputWriter;
      monitor = pOutputWriter;
  }

  public ReportJob getReportState() {
      return reportState;
  }

  public ReportWriter getOutputWriter() {
      return outputWriter;
  }

  public cfsCfgMaster getCfgMaster() {
      return cfgMaster;
  }

}
