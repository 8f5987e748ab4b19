/*
 * Category audit query that samples records accepted by isIncluded and, outside secure mode, every
 * record.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

public class QueryLogsCategoryAuditDetail extends QueryLogsCategoryAuditMaster
{
    public static final String queryName = "queryLogsCategoryAuditDetail";

    //****************************************************
    public QueryLogsCategoryAuditDetail(cfsCfgMaster cfgMasterParam)
    {
	super();
	
	cfgMaster = cfgMasterParam;
    }

    //****************************************************
    @Override
    public boolean getSampleReports()
    {
	boolean isSampleReportRC = false;

	// isIncluded is evaluated first, so it runs even when secure mode is off and the result would
	// be true anyway.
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
