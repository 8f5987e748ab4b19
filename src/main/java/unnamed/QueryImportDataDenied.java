/*
 * Names the denied query and keeps the given configuration in the inherited cfgMaster.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

public class QueryImportDataDenied
  extends QueryBase
{
  public static final String queryName = "queryImportDataDenied";
  
  public QueryImportDataDenied(cfsCfgMaster config)
  {
    this.cfgMaster = config;
  }
}
