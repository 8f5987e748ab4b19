/*
 * Shares the category audit master's behaviour, sampling a record when isIncluded accepts it or
 * when the dispatcher is not in secure mode.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

public class QueryLogsDeniedDetail extends QueryLogsCategoryAuditMaster
{
    public static final String queryName = "queryLogsDeniedDetail";

    //****************************************************
    public QueryLogsDeniedDetail(cfsCfgMaster cfgMasterParam)
    {
	super();
	
	cfgMaster = cfgMasterParam;
    }

    //****************************************************
    @Override
    public boolean getSampleReports()
    {
	boolean isSampleReportRC = false;

	// With secure mode off, every record is sampled, though the isIncluded call still runs first.
	if (isIncluded(queryContext.currentRecord)
	    ||
	    ! queryContext.getDispatcher().isSecureMode()
	    )
	{
	    isSampleReportRC = true;

	}
	
	return isSampleReportRC;
    }
}
