/*
 * Adds nothing to QueryBase beyond storing the given configuration in its inherited cfgMaster
 * field.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

public class QueryImportDataUnacceptable extends QueryBase
{
    public static final String queryName = "queryImportDataUnacceptable";

    //****************************************************
    public QueryImportDataUnacceptable(cfsCfgMaster cfgMasterParam)
    {
	super();
	
	cfgMaster = cfgMasterParam;
    }
}
