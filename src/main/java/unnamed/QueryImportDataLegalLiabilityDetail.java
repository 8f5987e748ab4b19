package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * query for the imported legal liability detail data
 */
public class QueryImportDataLegalLiabilityDetail extends AuditQueryBase
{
	
	/*
	 * Query Name
	 */
	public final static String QUERY_NAME = "queryImportDataLegalLiabilityDetail";
	
	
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
	public QueryImportDataLegalLiabilityDetail(cfsCfgMaster configurationFile)
	{
		this.cfgMaster = configurationFile;
	}
	
	
	/**
	 * the url is needed when midas is not enabled, otherwise only when the
	 * mode is enabled for the current record
	 */
	@Override
	public boolean getSampleReports()
	{
		final String LOG_METHOD_NAME = "isUrlNeeded";

		// With midas off the result is always true. With midas on, the answer is isModeEnabled for
		// the current reportWriter record from queryContext.
		boolean result = false;
		
		if(!this.queryContext.getJobRequest().isMidasEnabled())
		{
			result = true;
		}
		else
		{
			result = isModeEnabled(this.queryContext.reportWriter);
		}
		
		return result;
	}
	
}
