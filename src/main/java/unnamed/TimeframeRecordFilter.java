package unnamed;

import java.util.List;

import wc.utils.timeframes.filter.TimeframeFilter;

/**
 * Narrows the base processor's time range by the job's timeframe filter and passes matching
 * records to the sink, once per visual name.
 */
public class TimeframeRecordFilter extends RecordProcessor {
	// Filter along the timeframe.
	private TimeframeFilter timeframeFilter;

	private List<String> includes;
	private List<String> excludes;
	
	private ReportJob session;
	private RecordSink sink;
	
	public TimeframeRecordFilter(
			ReportJob session,
			long startTimeMillis,long endTimeMillis,
			RecordSink sink,  
			boolean isFirstProcessor, AbstractLogParser.ParserState parseErrorListener
		){
		super(session.reportWriter,startTimeMillis, endTimeMillis, isFirstProcessor, parseErrorListener);
		this.session =session;
		
		this.timeframeFilter = session.getJobRequest().getTimeframeFilter();
		this.includes = session.getJobRequest().getIncludes();
		this.excludes = session.getJobRequest().getExcludes();
		this.sink = sink;
	}

	
	// Override inherited version.
	@Override
	public int updateQueryData(ParsedLogRecord entry){

		int rc = super.updateQueryData(entry);
		// Zero or negative from the base means the record was invalid or rejected; the result is
		// returned as is, with no sink call.
		if (0 >= rc)
		{
			return rc;
		}
	

		// When the base date/time is flagged as changed, this record's timestamp becomes the new
		// base before the engine is notified.
		if (request.isBaseDateTimeChanged())
		{
			request.setBaseTime(entry.getTimestamp().getTime());
			session.reportEngine.onBaseTimeChanged();
		}

		// constantly refreshed in super.updateQueryData() by request.
		String visualName = request.getVisualName();
		
		// A name already in pendingItems never reaches the sink again. Names the engine requested,
		// or that match the include/exclude lists, are passed on.
		if(!session.pendingItems.contains(visualName) &&
				(
					session.reportEngine.getRequestedNames().containsKey(visualName) ||
						ListMatcher.isRequestedBy(visualName, includes, excludes)
				)
		)
		{
			// The current window is saved so the finally block can restore it on every path,
			// including the early return of 0 and any exception from the sink.
			long dedupWindow = ReportContext.current.getDedupWindowSeconds();
			
			// dedup is switched off while the sink handles the record
			ReportContext.current.setDedupWindowSeconds(-1L);
			try
			{
				if(!session.reportEngine.isDataAvailable())
				{
					return 0;
				}
				sink.accept();
				return 1;
			}
			finally
			{
				ReportContext.current.setDedupWindowSeconds(dedupWindow);			
			}
		}		
		else
		{
			// Names that are not passed on are remembered, so later records with the same name go
			// straight to this branch.
			if(!session.pendingItems.contains(visualName))
			{
				session.pendingItems.add(visualName);
			}
			return 0;
		}
	}
	
	@Override
	public int checkTime(long recordTimestamp)
    {
		// Check the default implementation, and then apply the new filter once we know
		// we are within the tasks overall range.
		int rc = super.checkTime(recordTimestamp);
		// The timeframe filter only runs on records inside the overall range. A record inside the
		// range but outside the filter gives -1, never +1, so it cannot stop the parser.
		if (0 == rc)
		{
			// Outside the timeframe filter.
			if (!timeframeFilter.isSet(recordTimestamp))
			{
				return -1;
			}
			return rc;
		}
		return rc;
    }

}
