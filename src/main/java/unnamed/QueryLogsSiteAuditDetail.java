package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * query for the site audit detail logs
 */
public class QueryLogsSiteAuditDetail extends LogsDetailQuery
{
	/*
	 * Query Name
	 */
	public final static String QUERY_NAME = "queryLogsSiteAuditDetail";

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
	public QueryLogsSiteAuditDetail(cfsCfgMaster configurationFile)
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

		// Same rule as the legal liability detail query: the url is needed when the mode is
		// enabled for the current record, or when midas is off.
		if ( isModeEnabled(queryContext.reportWriter) || (!queryContext.getJobRequest().isMidasEnabled() ))
			useLegacy = true;

		return useLegacy;
	}
}
