package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Query for unacceptable hits; it only adds a name.
 */
public class UnacceptableQuery extends LogQueryMaster {

  public final static String unacceptableQueryName  = "queryLogsUnacceptable";

  public UnacceptableQuery(cfsCfgMaster pcfgMaster) {
      super();
      this.cfgMaster = pcfgMaster;
  }

}
