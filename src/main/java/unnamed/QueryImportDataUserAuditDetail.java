/*
 * Audit query that samples every record outside secure mode and, in secure mode, only records that
 * isIncluded accepts; the base class then formats the sampled records.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

public class QueryImportDataUserAuditDetail extends AuditQueryBase
{
    public static final String queryName = "queryImportDataUserAuditDetail";

    //************************************************************************
    public QueryImportDataUserAuditDetail(cfsCfgMaster cfgMasterParam)
    {
	super();
	
	cfgMaster = cfgMasterParam;
    }
    
    //************************************************************************
    @Override
    public boolean getSampleReports()
    {
	String mname = "isUrlNeeded";
	
	boolean isSampleReportRC = false;

	// isIncluded is not consulted at all when the dispatcher is not in secure mode.
	if (! queryContext.getDispatcher().isSecureMode())
	{
	    isSampleReportRC = true;
	}
	else if (isIncluded(queryContext.currentRecord))
	{
	    isSampleReportRC = true;

	}

	return isSampleReportRC;
    }
}
