/*
 * Top-web-sites query: keeps the configuration master and asks for record URLs only when
 * isReportable accepts the run's current reportWriter.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

public class TopWebSitesQuery extends RecordSink {

  public final static String topWebSitesQueryName = "queryLogsTopWebSites";

  public TopWebSitesQuery(cfsCfgMaster pcfgMaster) {
      super();
      this.cfgMaster = pcfgMaster;
  }

  public boolean isUrlNeeded() {
      String methodName = "isUrlNeeded";
      boolean hasUserID = false;
      if (isReportable(reportState.reportWriter)) {
        hasUserID = true;
      }
      return hasUserID;
  }
}
