package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Query for the top noncategorized Web sites; it only adds a name and reports itself as supported.
 */
public class TopNonCatWebSitesQuery extends RecordSink {

  public final static String topNonCatQueryName = "queryLogsTopNonCatWebSites";

  public TopNonCatWebSitesQuery(cfsCfgMaster pcfgMaster) {
      super();
      this.cfgMaster = pcfgMaster;
  }

  /** Returns whether a query is implemented and supported.
   */
  @Override
  public boolean isSupported() {
      return true;
  }
}
