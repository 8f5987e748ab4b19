/*
 * Record sink that adds only a constructor, which stores the given configuration in the inherited
 * cfgMaster field.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

public class QueryLogsAcceptable extends RecordSink
{
    public static final String queryName = "queryLogsAcceptable";

    //****************************************************
    public QueryLogsAcceptable(cfsCfgMaster cfgMasterParam)
    {
	super();
	
	cfgMaster = cfgMasterParam;
    }
}
