/*
 * Declares a RecordSink query for neutral logs whose constructor only stores the given
 * configuration master.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * query for the neutral logs
 */
public class QueryLogsNeutral extends RecordSink
{
	/*----------------------------------------------------------*/
	/*
	 * Query Name
	 */
	public final static String QUERY_NAME = "queryLogsNeutral";

	
	public QueryLogsNeutral(cfsCfgMaster configurationFile)
	{
		this.cfgMaster = configurationFile;
	}
}
