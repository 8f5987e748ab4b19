/*
 * Category audit query that samples only records accepted by isIncluded, whether or not the
 * dispatcher is in secure mode; the constructor stores the given configuration in cfgMaster.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

public class QueryLogsCategoryAuditSummary extends QueryLogsCategoryAuditMaster
{
    public static final String queryName = "queryLogsCategoryAuditSummary";

    //****************************************************
    public QueryLogsCategoryAuditSummary(cfsCfgMaster cfgMasterParam)
    {
	super();
	
	cfgMaster = cfgMasterParam;
    }
    
    //************************************************************************
    @Override
    public boolean getSampleReports()
    {
	boolean isSampleReportRC = false;

	if (isIncluded(queryContext.currentRecord))
	{
	    isSampleReportRC = true;

	}

	return isSampleReportRC;
    }
}
