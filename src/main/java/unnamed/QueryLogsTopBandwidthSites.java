package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * query for the top bandwidth sites logs
 */
public class QueryLogsTopBandwidthSites extends RecordSink
{
	/*
	 * Query Name
	 */
	public final static String QUERY_NAME = "queryLogsTopBandwidthSites";


	
	public QueryLogsTopBandwidthSites(cfsCfgMaster configurationFile)
	{
		this.cfgMaster = configurationFile;
	}

	/**
	 * the url is always needed for top bandwidth sites
	 */
	public boolean isUrlNeeded()
	{
		// Ignores midas and the record mode, unlike the detail queries, which check both.
		return true;
	}
}
