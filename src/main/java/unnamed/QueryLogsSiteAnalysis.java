package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * query for the site analysis logs
 */
public class QueryLogsSiteAnalysis extends RecordSink
{
	/*----------------------------------------------------------*/
	/*
	 * Query Name
	 */
	public final static String QUERY_NAME = "queryLogsSiteAnalysis";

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
	public QueryLogsSiteAnalysis(cfsCfgMaster configurationFile)
	{
		final String LOG_METHOD_NAME = "constructor";

		// Only cfgMaster is set here. The query relies on RecordSink for all record handling.
		this.cfgMaster = configurationFile;
	}
}
