/*
 * Declares the top-users query name and stores the given configuration master in cfgMaster.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

public class TopUsersQuery extends RecordSink {

  public final static String topUsersQueryName  = "queryLogsTopUsers";

  public TopUsersQuery(cfsCfgMaster pcfgMaster) {
      super();
      this.cfgMaster = pcfgMaster;
  }

}
