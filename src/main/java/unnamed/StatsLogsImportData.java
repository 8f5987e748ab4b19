/*
 * Processes imported log records into one GroupData per pair of address and visual name, created
 * the first time the pair is seen and filled straight from each record. setup empties the record
 * map. isDataAvailable also counts the record through addData. processRecord ties together
 * ensureRecord, the row cap and fillReport.
 */
package unnamed;

public class StatsLogsImportData extends StatsLogsMaster
{
    private static String logTag = "statsLogsImportData";

    public StatsLogsImportData(ReportJob jh, QueryRecord qr, ReportRequest tc)
    {
        super(jh, qr, tc);
        ipAddressCount = 0;
        recordCount = 0;
        recordCountSkipped = 0;
        setup();
        resetState();
    }

    /** The Firebox XML and registry imports reset the job once an hour is written: its IDs' totals start empty. */
    @Override
    public void setup()
    {
        super.setup();
        getRecords().clear();
    }

    /** The registry import asks this before it writes a record: the record is counted (addData). */
    @Override
    public boolean isDataAvailable()
    {
        // addData runs only when the base check has already returned true, because &&
        // short-circuits.
        return super.isDataAvailable() && addData();
    }

    @Override
    public void ensureRecord()
	{
        // The map key is the address and the visual name joined by a slash, so a repeated pair
        // reuses its existing group.
        currentGroup = getRecords().get(logRecord.getIpAddress()+"/"+logRecord.getVisualName());
        if(currentGroup == null) {
            currentGroup = new GroupData();
            getRecords().put(logRecord.getIpAddress()+"/"+logRecord.getVisualName(), currentGroup);
            // The counter is raised before setIdCounter reads it, so new groups get id counters in
            // creation order.
            reportState.groupCounter += 1;
            currentGroup.setEnabled(false);
            currentGroup.setIdBased(true);
            currentGroup.setKind(logRecord.getIpAddress());
            currentGroup.setLabel(logRecord.getVisualName());
            currentGroup.setId(logRecord.getVisualName());
            currentGroup.setIdCounter(reportState.groupCounter);
            // The group field holds the parent uid of the policy entry whose name matches the
            // label, or "-1" when no entry matches.
            PolicyKey groupData = ListMatcher.findEntryByName(currentGroup.getLabel());
            if (groupData != null)
                currentGroup.setGroup(""+groupData.getParentUid());
            else
                currentGroup.setGroup("-1"); 
        }
	}

	@Override
	public boolean processRecord()	{
        boolean _recordProcessed = true;

        ensureRecord();
        updateRecordTimes();
        // A refused record raises each of the three not-used counters once. An accepted record is
        // filled into its group and currentGroup is cleared, so the next call looks the group up
        // again.
        if(!shouldProcess(reportConfig.isVisitsOnly(), currentGroup, categoryIndex)) {
            _recordProcessed = false;
            recordsNotUsedTooManyUrls  ++;
            recordsNotUsedLimitReached ++;
            recordsNotUsedUrlLimit     ++;
        }
        else {
            fillReport(currentGroup);
            currentGroup = null;
        }
        return _recordProcessed;
        }
}
