/*
 * Query that flushes the record writer only for records that pass isIncluded, and reports true
 * either way; the constructor stores the configuration in the inherited cfgMaster.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

public class QueryImportDataTopWebSites extends QueryBase
{
    public static final String queryName = "queryImportDataTopWebSites";

    //****************************************************
    public QueryImportDataTopWebSites(cfsCfgMaster cfgMasterParam)
    {
	super();
	
	cfgMaster = cfgMasterParam;
    }
    
    //****************************************************
    @Override
    public boolean isSupported()
    {
	boolean isSupportedRC = true;

	if (getSampleReports())
	{
	    queryContext.recordWriter.flush();

	}
	
	return isSupportedRC;
    }

    //****************************************************
    public boolean getSampleReports()
    {
	boolean isSampleReportRC = false;

	// The result is simply isIncluded applied to the current record.
	if (isIncluded(queryContext.currentRecord))
	{
	    isSampleReportRC = true;

	}
	
	return isSampleReportRC;
    }
}
