package unnamed;

public class UserAuditDetailTask extends UserAuditMasterTask {
    // class data
    private static String keyName = "statsXmlUserAuditDetail";

    /**
    * Class constructor.  The counters are reset to zero, then the report is prepared and calculated.
    */
    public UserAuditDetailTask(ReportJob co, QueryRecord ds, ReportRequest rd) {
      // The counters are zeroed after the base constructor and before preparing, so
      // calculateReport always starts from zero counts.
      super(co, ds, rd);
      goodCount = 0;
      badCount = 0;
      totalCount = 0;

      prepareReport();
      calculateReport();
    }
}
