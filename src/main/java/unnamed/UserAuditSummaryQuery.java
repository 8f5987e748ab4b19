/*
 * Summary audit query: writes a record only when isReportable accepts the current reportWriter;
 * unlike the detail query, turning filtering off does not force it.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

public class UserAuditSummaryQuery extends UserAuditMasterQuery {

  public final static String userAuditSummaryQueryName = "queryLogsUserAuditSummary";

  public UserAuditSummaryQuery(cfsCfgMaster pcfgMaster) {
      super();
      this.cfgMaster = pcfgMaster;
  }

  @Override
  public boolean parseWithLegacyParser() {
      boolean wasWritten = false;
      /**
       * if the hit is reportable ...
       */
      if (isReportable(reportState.reportWriter)) {
        wasWritten = true;
      }

      return wasWritten;
  }

}
