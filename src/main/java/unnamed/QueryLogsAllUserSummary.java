/*
 * Record sink whose only addition is a constructor storing the given configuration in the
 * inherited cfgMaster.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

public class QueryLogsAllUserSummary extends RecordSink
{
    public static final String queryName = "queryLogsAllUserSummary";

    //****************************************************
    public QueryLogsAllUserSummary(cfsCfgMaster cfgMasterParam)
    {
	super();
	
	cfgMaster = cfgMasterParam;
    }
}
