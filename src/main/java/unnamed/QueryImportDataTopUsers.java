/*
 * Adds nothing to QueryBase except storing the given configuration in the inherited cfgMaster
 * field.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

public class QueryImportDataTopUsers extends QueryBase
{
    public static final String queryName = "queryImportDataTopUsers";

    //****************************************************
    public QueryImportDataTopUsers(cfsCfgMaster cfgMasterParam)
    {
	super();
	
	cfgMaster = cfgMasterParam;
    }
}
