package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Denied import query that only keeps its configuration.
 */
public class QueryImportDataDenied
  extends ImportDataQuery
{
  public static final String queryName = "queryImportDataDenied";
  
  public QueryImportDataDenied(cfsCfgMaster config)
  {
    this.config = config;
  }
}
