/*
 * Record sink whose constructor only stores the given configuration in the inherited cfgMaster.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

public class QueryLogsDenied extends RecordSink
{
    public static final String queryName = "queryLogsDenied";

    //****************************************************
    public QueryLogsDenied(cfsCfgMaster cfgMasterParam)
    {
	super();
	
	cfgMaster = cfgMasterParam;
    }
}
