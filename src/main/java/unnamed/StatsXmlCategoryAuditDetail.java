package unnamed;

/**
 * Category audit detail report. Its counters are reset to zero before the field and list setup.
 */
public class StatsXmlCategoryAuditDetail extends UserAuditMasterTask {

  static private String xmlTag = "statsXmlCategoryAuditDetail" ;

  public StatsXmlCategoryAuditDetail( ReportJob reportJob, QueryRecord record, ReportRequest request ){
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
