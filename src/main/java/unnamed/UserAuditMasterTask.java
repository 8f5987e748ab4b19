package unnamed;

/**
* Base task for the user audit reports.
*/
public class UserAuditMasterTask extends StatsXmlMaster {
    // class data
    private static String keyName = "statsXmlUserAuditMaster";

    /**
    * Class constructor.
    */
    public UserAuditMasterTask(ReportJob co, QueryRecord ds, ReportRequest rd) {
        super(co, ds, rd);
    }


    /**
    * Decides whether records should get processed: only while the current run index is below the configured
    * run limit.
    */
    @Override
    public boolean shouldProcess(boolean flag, GroupData group, int index) {

      // The flag, group and index arguments are ignored; the decision rests only on the run index
      // and the run limit.
      boolean ok = false;

      // A run index equal to the limit already stops processing, so a limit of zero or less never
      // processes anything.
      if (workerData.runIndex < ProxyServer.config.getRunLimit()) ok = true;
      return ok;
    }
}
