package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * query for the site analysis bandwidth logs
 */
public class QueryLogsSiteAnalysisBandwidth extends RecordSink
{
	/*----------------------------------------------------------*/
	/*
	 * Query Name
	 */
	public final static String QUERY_NAME = "queryLogsSiteAnalysisBandwidth";

	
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
	public QueryLogsSiteAnalysisBandwidth(cfsCfgMaster configurationFile)
	{
		// The config master goes into the RecordSink field. No behavior is added beyond
		// QUERY_NAME.
		this.cfgMaster = configurationFile;
	}
}
