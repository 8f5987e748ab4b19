/*
 * Names the custom-categories query and stores the given configuration in the inherited cfgMaster
 * field.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

public class QueryImportDataCustomCategories
  extends QueryBase
{
  public static final String queryName = "queryImportDataCustomCategories";
  
  public QueryImportDataCustomCategories(cfsCfgMaster config)
  {
    this.cfgMaster = config;
  }
}
