/*
 * Declares the unacceptable query name and stores the given configuration master in cfgMaster.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

public class UnacceptableQuery extends RecordSink {

  public final static String unacceptableQueryName  = "queryLogsUnacceptable";

  public UnacceptableQuery(cfsCfgMaster pcfgMaster) {
      super();
      this.cfgMaster = pcfgMaster;
  }

}
