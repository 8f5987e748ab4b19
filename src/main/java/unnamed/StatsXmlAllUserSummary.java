package unnamed;

/**
 * Summary report over all users. Its counters start at zero before initFields and initLists run.
 */
public class StatsXmlAllUserSummary extends StatsXmlMaster {

  static private String xmlTag = "statsXmlAllUserSummary" ;

  public StatsXmlAllUserSummary( ReportJob reportJob, QueryRecord record, ReportRequest request ){
    super(   reportJob,
             record,
             request );

   // do any init for stats objects
    totalCount = 0;
    cachedCount = 0;
    errorCount = 0;

    initFields();
    initLists();
  }

}
