/*
 * Turns parsed log records into the fields of a shared QueryRecord and updates the parser counters
 * in ReportContext.current. onRecord first places each timestamp against the start/end range and
 * sends only in-range records to updateQueryData. That method fills the request and rejects
 * records with an unmatched host, an excluded domain or a 407 code. It then classifies the record
 * and lets recordResult decide whether it counts as a visit or only a hit, with optional per-user
 * deduplication inside a time window.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;

public class RecordProcessor implements RecordListener {
	private static final String logSource = "LogRecordHackStatter";

	public LogfileParser resultBuffer = new LogfileParser(ReportContext.current, -1);
	
	public QueryRecord request;
	
	private AbstractLogParser.ParserState listener;

	private boolean dedupEnabled = false;
	private boolean dedupSameUser = false;
	private long dedupWindowMillis = 0;
	
	// last kept record per user (or host)
	private Map<String, ParsedLogRecord> recordsByKey = new HashMap<>(128);
	
	// Accepted record time range, in milliseconds.
	public long startTime;	public long endTime;

	public RecordProcessor(QueryRecord		request, long startTimeMillis,long endTimeMillis, boolean isFirstProcessor, AbstractLogParser.ParserState listener)
	{
		this.request = request;
		
		this.startTime = startTimeMillis;
		this.endTime = endTimeMillis;
		
		this.listener = listener;
		// For the first processor, recordsRead and recordsSkipped are each incremented once at
		// construction, before any record arrives.
		if(isFirstProcessor){
			ReportContext.current.stats.parser.recordsSkipped++;
			ReportContext.current.stats.parser.recordsRead++;
		
		}
		
		// Dedup settings.
		this.dedupEnabled = (ReportContext.current.getDedupWindowSeconds() > 0);
		this.dedupSameUser = ReportContext.current.isDedupSameUser();
		// Dedup is on only for a positive window. A 90-second setting becomes 90000 ms, which is
		// compared with the gap between two records' timestamps.
		this.dedupWindowMillis = ReportContext.current.getDedupWindowSeconds() * 1000L;
	}

	public int updateQueryData(ParsedLogRecord entry)
	{
		final String methodName = "updateQueryData";	
		
		// Prepare the request for a new record.
		request.clearUserId();
		request.clearDateTime();
		request.clearDetails();

		// Set the basic url for the current record.
		request.setUrl(entry.getMessage(),entry.getTarget(),"ssl://",false);

		// Verify that the url in the record is a match for the host we are looking for
		if (!request.matchesConfiguredHost())
		{
			// An unmatched host counts as both excluded and invalid, while an excluded domain
			// below counts only as excluded.
			ReportContext.current.stats.parser.recordsExcluded++;
			ReportContext.current.stats.parser.recordsInvalid++;
			
			if(logging.getInstance().pmedReady())
			{
					logging.getInstance().pmed(logSource, methodName,"INVALID url(" + request.getUrl() + ")");
			}	
				ReportContext.current.discardRecord("INVALID url", request.getUrl());
				return -1;
		}
		// Filter out excluded domains

		if (ExcludeUrls.getInstance().matches(request.getDomainName()))
		{
			ReportContext.current.stats.parser.recordsExcluded++;

			if (logging.getInstance().pmedReady())
			{
				logging.getInstance().pmed(logSource, methodName,"EXCLUDED domain(" + request.getDomainName() + ")");
			}

			ReportContext.current.discardRecord("EXCLUDED domain", request.getDomainName());
			return -1;

		}
		
		// If it was a proxy denied (407), just tag it and send it along without further processing
		if ("407".equals(entry.getReferrer()))
		{
			// A 407 record is marked unresolved and returns -1 without a discard entry or any
			// excluded counter.
			request.setResolved(false);
			if (logging.getInstance().pmedReady())
			{
				logging.getInstance().pmed(logSource, methodName,"EXCLUDING 407(" + entry + ")");
			}
			return -1;
		}

		request.setIpAddress(entry.getHost());
		
		request.setLoginName(entry.getSource());

		if (!resultBuffer.isValidField(request.getLoginName()))
		{
			request.setLoginNameDash();
		}

		request.setDateTime(entry.getTimestamp().getTime());
		// The referrer field carries the result code, the same value tested for 407 above. The
		// status code field supplies the byte count below.
		request.setResultCode(entry.getReferrer());

		request.setResultCodeNotation(statusPrefix(entry.getResult()));

		request.setResolved(true);
		
		request.setBlocked(entry.getResult().equals(ParsedLogRecord.AccessResult.DENIED));
		request.setHits(1);
		
		request.setBytes(entry.getStatusCode());
		request.setKilobytes(DateFormatter2.bytesToKilobytes(entry.getStatusCode()));
		
		int cindex = listhackInterface.getInstance().getCategoryIndexByName(request.getUrl());
		request.setCategoryIndex(cindex);
		request.setCategoryName(listhackInterface.getInstance().getCategoryName(cindex));
		
		String visualName = resultBuffer.getRecordId();
		request.setVisualName(visualName);

		resultBuffer.classifyRecord();
		
		// This runs after the category index is set above, because shouldRecord reads it.
		recordResult(entry);
		
		boolean isValid = resultBuffer.validateRecord();
		
		if (!isValid){
			ReportContext.current.stats.parser.recordsInvalid++;
		}
			
		// 1 means kept and valid and 0 means processed but invalid; onRecord counts both 0 and -1
		// as skipped.
		return isValid? 1:0;
	}
	
	@Override
	public void onRecord(ParsedLogRecord entry) {
		ReportContext.current.stats.parser.recordsRead++;

		// checkTime returns -1 before the range, +1 after it and 0 inside it; both ends are
		// inclusive.
		int i = checkTime(entry.getTimestamp().getTime());
		if(i== 0){
			try {
				int n = updateQueryData(entry);
				if (n <= 0){
					ReportContext.current.stats.parser.recordsSkipped++;

				}
			}
			catch(Exception ex){
				// An exception from one record counts as an error and a skip instead of ending the
				// parse.
				ReportContext.current.stats.parser.recordErrors++;
				ReportContext.current.stats.parser.recordsSkipped++;
				if (logging.getInstance().perrReady()){
					logging.getInstance().perrStackTrace(logSource,"foundLogRecord",ex);
				}
			}
		}
		else {
			ReportContext.current.stats.parser.recordsSkipped++;
			ReportContext.current.stats.parser.recordsOutOfRange++;
			
			// Only a record past endTime asks the parser to stop; an early record is just skipped
			// and reading goes on.
			if(i>=1){
				listener.tryTransition(AbstractLogParser.ParserState.ParserStatus.STOP);
			}
		}
	}
	
	
	public int checkTime(long recordTimestamp)
    {
		if (recordTimestamp < startTime)
		{
			return -1;
		}
		if (recordTimestamp > endTime)
		{
		  return +1;
		}

    	return 0;		
    }
	
	private boolean shouldRecord()
	{
		// A record is a visit unless its category is enabled in the list, or its supplemental
		// index is not -99 and differs from the downloads index, or it is not a basic record.
		boolean record = true;
		
		if (listhackInterface.getInstance().isCategoryEnabled(request.getCategoryIndex()))
		{
			record = false;
		}
		else if (request.getCategoryIndexSupplemental() != -99) 
		{
			// Download exception
			if (request.getCategoryIndexSupplemental() != listhackInterface.getInstance().getDownloadsIndex())
			{
				record = false;
			}
		}		
		else if (!request.isBasicRecord())
		{
			record = false;
		}
		
		return record;
	}

	// Decides whether the record counts as a visit or only as a hit.
	private void recordResult(ParsedLogRecord logRecord) {
	
		if (request.getUrl().startsWith("https://")){
			ReportContext.current.stats.protocols.countHttps();
		} 
		
		boolean saved = shouldRecord();

		// Drop repeats from the same user within the dedup window.
		if (dedupEnabled && saved)
		{
			// The user name is the key, and the host is used when the name is null or empty, so
			// records without a user group per host.
			String userString = logRecord.getSource();
			if ((userString == null) || "".equals(userString))
			{
				// no user name, use the host as key
				userString = logRecord.getHost();
			}
			ParsedLogRecord lastRecordBySourceIP = recordsByKey.get(userString);
			if ( null != lastRecordBySourceIP )
			{
				// Example: with a 60 s window, two records 45 s apart for the same key give 45000
				// ms, which is not above 60000, so the second is dropped. Math.abs makes records
				// that arrive out of order count too.
				saved = Math.abs(logRecord.getTimestamp().getTime() - lastRecordBySourceIP.getTimestamp().getTime()) > dedupWindowMillis;

				if (dedupSameUser && saved){
					// same user and same url
					if (logRecord.getMessage().equals(lastRecordBySourceIP.getMessage())){
						saved = false;
					}
				}
			}
			
			if (saved)
			{
				// Only a newer timestamp replaces the stored record, so a late out-of-order record
				// never moves the key's reference point backwards.
				if ((lastRecordBySourceIP == null) || logRecord.getTimestamp().after(lastRecordBySourceIP.getTimestamp()))
				{
					recordsByKey.put(userString, logRecord);
				}
			}
			else
			{				
				// A dropped repeat is flagged and then counted only as a hit below.
				request.setFlagThirtyTwo();
			}
		}

		request.setMatchResult(saved);
		
		if (saved)
		{
			request.setVisits(1);
			if (request.isBlocked())
			{
				request.setDeniedVisits(1);
			}	
		}
		else
		{
			request.setHits(1);
		}
	}
	
	/**
	 * Gives a two-character prefix for the result code notation; success gets two spaces, so every
	 * prefix has the same width.
	 */
	private String statusPrefix(ParsedLogRecord.AccessResult result)
	{
		if (result.equals(ParsedLogRecord.AccessResult.DENIED))
		{
			return "D-";
		}
		else if (result.equals(ParsedLogRecord.AccessResult.FAILED))
		{
			return "F-";
		}
		else if (result.equals(ParsedLogRecord.AccessResult.SUCCESS))
		{
			return "  ";
		}
		else
		{
			return "U-";
		}	
	}
}
