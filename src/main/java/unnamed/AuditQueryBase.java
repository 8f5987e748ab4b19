/*
 * Base for audit queries that turn the current record into one STX-separated output line and add
 * it to the query context under the record's category index. Whether a record is written depends
 * on getSampleReports, which returns false here, so a subclass must override it to produce output.
 * isSupported returns true in every case.
 */
package unnamed;

public class AuditQueryBase extends QueryBase
{
    public static final String queryName = "queryImportDataUserAuditMaster";

    //****************************************************
    @Override
    public boolean isSupported()
    {
	boolean isSupportedRC = true;

	// Writes only sampled records that are outside master mode, or whose user key matches
	// ReportBuilder.idSelectionId exactly or through ListMatcher.
	if (getSampleReports()
	    && 
	    (
	     ! queryContext.getDispatcher().getSettings().isMaster()
	     ||
	     queryContext.currentRecord.getUserKey().equals(ReportBuilder.idSelectionId)
	     ||
	     ListMatcher.matchesEntry(ReportBuilder.idSelectionId, queryContext.currentRecord.getUserKey())
	     )
	    )
	{
	    // A new buffer for each record, so fields from the previous record never carry over.
	    queryContext.outputBuffer = new StringBuffer();

	    queryContext.outputBuffer.append(queryContext.currentRecord.getTimestamp()).append(StringUtil.STX_STRING);

	    queryContext.outputBuffer.append(queryContext.currentRecord.getClientAddress()).append(StringUtil.STX_STRING);
	    queryContext.outputBuffer.append(queryContext.currentRecord.getUsername()).append(StringUtil.STX_STRING);

	    String reportLabel = getReportLabel();

	    // The label is appended with no separator after it.
	    queryContext.outputBuffer.append(reportLabel);

	    queryContext.outputBuffer.append(queryContext.currentRecord.getCategoryIndex()).append(StringUtil.STX_STRING);

	    queryContext.outputBuffer.append(queryContext.currentRecord.getResultCode()).append(StringUtil.STX_STRING);

	    queryContext.outputBuffer.append(queryContext.currentRecord.getUrl()).append(StringUtil.STX_STRING);

	    // The trailing key is added only when reporting is enabled, and it is skipped when it
	    // equals the record's time text; master mode uses the alternate user key.
	    if (cfgMaster.isReportingEnabled())
	    {
		if (queryContext.getDispatcher().getSettings().isTopMode())
		{
		    if (! queryContext.currentRecord.getTimeText().equals(queryContext.currentRecord.getUserKey()))
		    {
			queryContext.outputBuffer.append(queryContext.currentRecord.getUserKey());
			
		    }
		}
		else if (queryContext.getDispatcher().getSettings().isMaster())
		{
		    if (! queryContext.currentRecord.getTimeText().equals(queryContext.currentRecord.getAltUserKey()))
		    {
			queryContext.outputBuffer.append(queryContext.currentRecord.getAltUserKey());
			
		    }
		}
		else if (queryContext.getDispatcher().getSettings().isDetailMode())
		{
		    if (! queryContext.currentRecord.getTimeText().equals(queryContext.currentRecord.getUserKey()))
		    {
			queryContext.outputBuffer.append(queryContext.currentRecord.getUserKey());
			
		    }
		}
	    }

	    queryContext.addRecord(queryContext.currentRecord.getCategoryIndex(), queryContext.outputBuffer.toString());

	    queryContext.recordCount++;

	    queryContext.recordWriter.getStats().addCount(1);

	    // The second count leaves out records whose label starts with "(Hit".
	    if (! reportLabel.startsWith("(Hit"))
	    {
		queryContext.recordWriter.getStats().addSecondCount(1);
		
	    }
	}
	
	return isSupportedRC;
    }

    //****************************************************
    public boolean getSampleReports()
    {
	String mname = "isUrlNeeded(STUB)";

	// With false as the default, this class writes nothing on its own.
	boolean isSampleReportRC = false;

	//to be implemented by extending class
	
	return isSampleReportRC;
    }
}
