/*
 * Query whose isSupported flushes the record writer for every record it is asked about and always
 * reports true; the constructor only stores the configuration in the inherited cfgMaster.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

public class QueryImportDataTopNonCatWebSites extends QueryBase
{
    public static final String queryName = "queryImportDataTopNonCatWebSites";

    //****************************************************
    public QueryImportDataTopNonCatWebSites(cfsCfgMaster cfgMasterParam)
    {
	super();
	
	cfgMaster = cfgMasterParam;
    }
    
    //****************************************************
    @Override
    public boolean isSupported()
    {
	boolean isSupportedRC = true;

	queryContext.recordWriter.flush();
	
	return isSupportedRC;
    }
}
