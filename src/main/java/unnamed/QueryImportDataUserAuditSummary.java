/*
 * Audit query that samples only records accepted by isIncluded, whatever the dispatcher mode,
 * before the base class formats them.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

public class QueryImportDataUserAuditSummary extends AuditQueryBase
{
    public static final String queryName = "queryImportDataUserAuditSummary";

    //****************************************************
    public QueryImportDataUserAuditSummary(cfsCfgMaster cfgMasterParam)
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

    //****************************************************
    @Override
    public boolean isSupported()
    {
	boolean isSupportedRC = true;

	// getSampleReports is checked here and again inside the base isSupported, so isIncluded runs
	// twice for each included record; the base result is ignored and true is returned.
	if (getSampleReports())
	{
	    super.isSupported();

	}
	
	return isSupportedRC;
    }
}
