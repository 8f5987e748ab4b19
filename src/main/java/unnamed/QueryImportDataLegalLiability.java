package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * query for the imported legal liability data
 */
public class QueryImportDataLegalLiability extends QueryBase
{

	/*----------------------------------------------------------*/
	/*
	 * Query Name
	 */
	public final static String QUERY_NAME = "queryImportDataLegalLiability";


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
	public QueryImportDataLegalLiability(cfsCfgMaster configurationFile)
	{
		// Sets the cfgMaster field inherited from QueryBase. Everything else this query does comes
		// from QueryBase.
		this.cfgMaster = configurationFile;
	}
}
