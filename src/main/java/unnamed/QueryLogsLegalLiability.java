package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * query for the legal liability logs
 */
public class QueryLogsLegalLiability extends RecordSink
{
	/*----------------------------------------------------------*/
	/*
	 * Query Name
	 */
	public final static String QUERY_NAME = "queryLogsLegalLiability";

	/*----------------------------------------------------------*/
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
	public QueryLogsLegalLiability(cfsCfgMaster configurationFile)
	{
		// Stores into the cfgMaster field of RecordSink. The class adds no behavior beyond its
		// name and this field.
		this.cfgMaster = configurationFile;
	}
}
