package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * query for the network info logs
 */
public class QueryLogsNetworkInfo extends RecordSink
{
	/*----------------------------------------------------------*/
	/*
	 * Query Name
	 */
	public final static String QUERY_NAME = "queryLogsNetworkInfo";

	
	/**
	 * 
	 * <PRE>
	 * INPUT    : configurationFile - an object of type cfsCfgMaster
	 * PROCEDURE: store the config master that will determine the summary information required
	 * OUTPUT   : none
	 * RETURNS  : N/A
	 * </PRE>
	 * 
	 * @param configurationFile cfsCfgMaster
	 */
	public QueryLogsNetworkInfo(cfsCfgMaster configurationFile)
	{
		// Only the inherited cfgMaster field is set. All record handling comes from RecordSink.
		this.cfgMaster = configurationFile;
	} 
}
