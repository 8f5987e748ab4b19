/*
 * Extends UserAuditMasterQuery with parseXmlLogfile, which appends the current record's timestamp
 * to an output buffer that must already exist.
 */
package unnamed;

public class QueryLogsCategoryAuditMaster extends UserAuditMasterQuery
{
    public static final String queryName = "queryLogsCategoryAuditMaster";

    //****************************************************
    public void parseXmlLogfile()
    {
	queryContext.outputBuffer.append(queryContext.currentRecord.getTimestamp());
    }
}
