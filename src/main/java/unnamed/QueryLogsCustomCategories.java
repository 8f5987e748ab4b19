/*
 * Record sink that adds nothing beyond a constructor storing the given configuration in the
 * inherited cfgMaster field.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

public class QueryLogsCustomCategories extends RecordSink
{
    public static final String queryName = "queryLogsCustomCategories";

    //****************************************************
    public QueryLogsCustomCategories(cfsCfgMaster cfgMasterParam)
    {
	super();
	
	cfgMaster = cfgMasterParam;
    }
}
