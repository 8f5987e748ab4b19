package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Detail user audit; unlike the summary query, it also writes hits when filtering is off.
 */
public class UserAuditDetailQuery extends UserAuditMasterQuery {

  public final static String userAuditDetailQueryName = "queryLogsUserAuditDetail";

  public UserAuditDetailQuery(cfsCfgMaster pcfgMaster) {
      super();
      this.cfgMaster = pcfgMaster;
  }

  @Override
  public boolean parseWithLegacyParser() {
      boolean wasWritten = false;
      //if the hit is reportable ...
      if (isReportable(reportState.reportWriter)) {
        wasWritten = true;
      }
      //...or filtering is switched off for the job
      if (!reportState.getJobRequest().isFilteringEnabled()) {
        wasWritten = true;
      }
      return wasWritten;
  }

}
