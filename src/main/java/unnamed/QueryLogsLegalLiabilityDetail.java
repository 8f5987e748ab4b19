package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * query for the legal liability detail logs
 */
public class QueryLogsLegalLiabilityDetail extends LogsDetailQuery
{
	/*
	 * Query Name
	 */
	public final static String QUERY_NAME = "queryLogsLegalLiabilityDetail";

	
	public QueryLogsLegalLiabilityDetail(cfsCfgMaster configurationFile)
	{
		this.cfgMaster = configurationFile;
	}

	/**
	 * the url is needed when the mode is enabled for the current record
	 * or midas is not enabled
	 */
	@Override
	public boolean isUrlNeeded()
	{
		boolean useLegacy = false;

		// The mode check is evaluated first. Either condition alone makes the url needed.
		if ( isModeEnabled(queryContext.reportWriter) || (!queryContext.getJobRequest().isMidasEnabled() ))
			useLegacy = true;

		return useLegacy;
	}
}
