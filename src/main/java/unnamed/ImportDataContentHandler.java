package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.utilReportTypes;

/**
 * <PRE>
 * INPUT    : none
 * PROCEDURE: implements the methods required for importData's SAX processing
 * OUTPUT   : none
 * RETURNS  : N/A
 * </PRE>
 */
public class ImportDataContentHandler extends DefaultHandler
{
	private static final String LOG_TAG = "importDataContentHandler";

	private static final String UNKNOWN_VALUE = "UNKNOWN";

	/**
	 * Added to throttleTotal after each throttled sleep. The total is static, so it accumulates
	 * across all handlers and is never reset here.
	 */
	private static final long THROTTLE_AMOUNT = 20;

	private static long throttleTotal = 0;

	/**
	 * Stays -1 until a timeframe or low category record is evaluated, so high category records
	 * seen before any timeframe fail the == 0 check.
	 */
	public int dateRangeStatus = -1;

	public String dateRangeLabel = null;

	/**
	 * A single slot, filled with the report type name in startDocument and passed to formatStatus
	 * whenever a record falls inside the range.
	 */
	public Object[] statusArgs = new Object[1];

	private String sourceName = null;

	private String targetName = null;

	/**
	 * flag turned on by the report tag
	 */
	public boolean inReportTag = false;

	/**
	 * flag turned on by the employee tag, turned off again when the employee
	 * is not one of the requested ones
	 */
	public boolean collecting = false;

	/**
	 * flag turned on by the high tag
	 */
	public boolean inEntryTag = false;

	/**
	 * flag turned on by the low tag
	 */
	public boolean inDetailTag = false;

	public String yearValue = null;

	public String monthValue = null;

	public String dayValue = null;

	public String hourValue = null;

	public String usageValue = null;

	public String usagePrefix = null;

	public String reportIds = null;

	public Double parsedValue = null;

	private DateUtil dateCalculator = null;

	private RequestTimer progressTracker = null;

	private QueryMaster importSession = null;

	private ReportJob requestor = null;

	public ImportDataContentHandler(QueryMaster importSession)
	{
		this.importSession = importSession;
		// the element names are read from the properties once, as the import and its delete do
		XmlTagsDb.initialize();
		this.requestor = importSession.getReportState();
		this.dateCalculator = new DateUtil();
		// startTime and stopTime serve this handler as running counts of high and low category
		// tags, so each import starts them from zero.
		this.importSession.startTime = 0;
		this.importSession.stopTime = 0;
	}
	
	/**
	 * <PRE>
	 * INPUT    : none
	 * PROCEDURE: store the report type for status messages and log the start of reading
	 * OUTPUT   : none
	 * RETURNS  : N/A
	 * </PRE>
	 */
	@Override
	public void startDocument()
	{
		final String LOG_METHOD_NAME = "startDocument";

		this.statusArgs[0] = utilReportTypes.getReportTypeInEnglish(
			requestor.getJobRequest().getReportType());

		if ( logging.getInstance().pmedReady() )
			logging.getInstance().pmed(LOG_TAG, LOG_METHOD_NAME,
				"Starting to read xml file(" +
				getSourceName() +
				"->" +
				getTargetName() +
				") " +
				getProgressTracker().describe());
	}

	/**
	 * <PRE>
	 * INPUT    : none
	 * PROCEDURE: log the end of reading
	 * OUTPUT   : none
	 * RETURNS  : N/A
	 * </PRE>
	 */
	@Override
	public void endDocument()
	{
		final String LOG_METHOD_NAME = "endDocument";

		if ( logging.getInstance().pmedReady() )
			logging.getInstance().pmed(LOG_TAG, LOG_METHOD_NAME,
				"Completed reading xml file(" +
				getSourceName() +
				"->" +
				getTargetName() +
				") in " +
				getProgressTracker().describe());
	}

	/**
	 * tracks the report, entry and detail tags, reads the timeframe and employee tags
	 * and hands the category records of requested employees inside the requested
	 * date range to the report engine; nothing is done once the output writer
	 * has aborted
	 * 
	 * @param uri String
	 * @param localName String
	 * @param qName String
	 * @param attributes Attributes
	 * @throws SAXException
	 */
	@Override
	public void startElement(String uri,
	                         String localName,
	                         String qName,
	                         org.xml.sax.Attributes attributes) throws SAXException
	{
		// After cancellation every tag is ignored, including the flag tags, so state stays as it
		// was when the cancel happened.
		if(importSession.getOutputWriter().isCancelled())
		{
			return;
		} // shut this down if we aborted for any reason

		// endElement does nothing, so once set these flags stay set for the rest of the document.
		if ( qName.equals(XmlTagsDb.getWebTag()) )
			inReportTag = true;
		else if ( qName.equals(XmlTagsDb.getHighTag()) )
			inEntryTag = true;
		else if ( qName.equals(XmlTagsDb.getLowTag()) )
			inDetailTag = true;

		else if ( qName.equals(XmlTagsDb.getTimeframeTag()) )
		{
			// Timeframe and employee tags count only inside the report tag and after an entry or
			// detail tag.
			if ( this.inReportTag && (this.inEntryTag || this.inDetailTag) )
			{
				// rough match first to just the hour: will do exact threshold check inside
				yearValue = attributes.getValue("yy");
				monthValue = attributes.getValue("mm");
				dayValue = attributes.getValue("dd");
				hourValue = attributes.getValue("hh");
				requestor.reportWriter.clearTimeframe();

				// The status set here gates the high category records that follow. Low category
				// records recompute it from their own dt attribute.
				evaluateRecordWindow(computeDateRange());
			}
		}

		else if ( qName.equals(XmlTagsDb.getEmployeeTag()) )
		{
			if ( this.inReportTag && (this.inEntryTag || this.inDetailTag) )
			{
				collecting = true; // always set this to true when we encounter the employee tag

				requestor.reportWriter.clearEmployee();

				requestor.reportWriter.setIpAddress(attributes.getValue("ip"));
				requestor.reportWriter.setLogin(attributes.getValue("l"));
				// Must follow setIpAddress and setLogin, since resolveDisplayName reads the names
				// back from reportWriter.
				requestor.reportWriter.setDisplayName(resolveDisplayName());

				// UNKNOWN means the name mode found no usable name, so this employee's records are
				// skipped.
				if ( requestor.reportWriter.getDisplayName().equals(UNKNOWN_VALUE) )
					collecting = false;

				else
				{
					if ( !requestor.pendingItems.contains(requestor.reportWriter
																	   .getDisplayName()) )
					{
						// A name is accepted if the report engine already knows it, or if the
						// job's requested groups or names match it.
						if ( requestor.reportEngine.getKnownNames().contains(
								requestor.reportWriter.getDisplayName()) ||
							ListMatcher.isRequestedBy(
								requestor.reportWriter.getDisplayName(),
								requestor.getJobRequest().getRequestedGroups(),
								requestor.getJobRequest().getRequestedNames()) )
						{
							requestor.reportWriter.setGroupId(
								"" +
								ListMatcher.getGroupIdOfUser(
									requestor.reportWriter.getDisplayName()) );
						} // group
						else
						{
							// names that match nothing are kept in the pending list so
							// later records for them are skipped without another lookup
							requestor.pendingItems.add(requestor
									.reportWriter.getDisplayName());
							collecting = false;
						}
					}
					else
					{
						collecting = false;
					}
				}
			}
		}
		else if ( qName.equals(XmlTagsDb.getHighCategoryTag()) )
		{
			// Counted before the filter, so the progress total covers every high category tag
			// parsed, not only the reported ones.
			importSession.startTime++;

			// A high record is reported only when the employee is collected, an entry tag was
			// seen, the last range check gave status 0, and the time mask includes the timestamp.
			if ( this.collecting && this.inReportTag && this.inEntryTag &&
				 dateRangeStatus == 0 &&
				 requestor.getJobRequest().getTimeMask().isSet(
					requestor.reportWriter.getTimestamp()) )
			{
				requestor.reportWriter.clearRecord();
				requestor.reportWriter.setUsage("");

				// must set a return code
				requestor.reportWriter.setReturnCode("200");
				
				String decoded = attributes.getValue("i");
				// The i attribute must be present. "-1" goes through setCategoryNumber, and any
				// other value through setCategoryCode.
				if ( decoded.equals("-1") )
					requestor.reportWriter.setCategoryNumber(-1);
				else
					requestor.reportWriter.setCategoryCode(decoded);

				if ( requestor.reportEngine.acceptsCategory(requestor.reportWriter.getCategoryType()) )
				{
					requestor.reportWriter.setCategoryName(listhackInterface.getInstance().getCategoryName(
						requestor.reportWriter.getCategoryType()));

					requestor.reportWriter.setHits(
						DateFormatter2.parseInt(0, attributes.getValue("h")));
					requestor.reportWriter.setVisits(
						DateFormatter2.parseInt(0, attributes.getValue("v")));
					requestor.reportWriter.setDuration(
						DateFormatter2.parseInt(0, attributes.getValue("d")));
					requestor.reportWriter.setBytesText(attributes.getValue("b"));

					// The bytes text is parsed once, and the same number goes to both bytes and
					// kilobytes.
					this.parsedValue = new Double(DateFormatter2.parseDouble(
						0d, requestor.reportWriter.getBytesText()));
					requestor.reportWriter.setBytes(parsedValue.doubleValue());
					requestor.reportWriter.setKilobytes(parsedValue.doubleValue());
					
					// Flags must be set before addRecord so the engine sees them with this record.
					applyRecordFlags();
					
					requestor.reportEngine.addRecord();
				}

				// The sleep happens for every high record that passed the filter, even when its
				// category was not accepted.
				if ( requestor.getJobRequest().getServerOptions().isThrottled() )
				{
					SystemUtils.sleep(THROTTLE_AMOUNT);
					throttleTotal += THROTTLE_AMOUNT;
				}
				logProgress(importSession.startTime,
							"startElement");
			}
		}
		else if ( qName.equals(XmlTagsDb.getLowCategoryTag()) )
		{
			// Counts every low category tag, before any filtering.
			importSession.stopTime++;

			if ( this.collecting && this.inReportTag && this.inDetailTag )
			{
				// Low category records carry their own time in dt, so each one re-runs the range
				// check and overwrites dateRangeStatus.
				this.evaluateRecordWindow(DateFormatter2.parseLong(0l,
					attributes.getValue("dt")));

				if ( dateRangeStatus == 0 && requestor.getJobRequest().getTimeMask()
						.isSet(requestor.reportWriter.getTimestamp()) )
				{
					requestor.reportWriter.clearRecord();
					requestor.reportWriter.setCategoryCode(attributes.getValue("i"));
					requestor.reportWriter.setDetailBytes(DateFormatter2.parseDouble(0d,
						attributes.getValue("b")));

					requestor.reportWriter.setReturnCode(attributes.getValue("rc"));

					this.usageValue = attributes.getValue("u");

					// The usage must be longer than two characters so the two-character prefix
					// below can be read.
					if ( requestor.reportEngine.acceptsCategory(requestor.reportWriter.getCategoryType())
						&& usageValue.length()>2)
					{
						requestor.reportWriter.setCategoryName(listhackInterface.getInstance().getCategoryName(
							requestor.reportWriter.getCategoryType()));

						String val = attributes.getValue("si");
						if ( val != null && !val.equals("") )
						{
							int parsedVal = DateFormatter2.parseInt(-1,
								attributes.getValue("si"));

							// At or below -9800 the index is -value - 10001 with the large offset,
							// e.g. -10005 gives 4. From -9799 to -100 it is -value - 1001 without
							// it, e.g. -1005 gives 4. Values above -100 are kept as they are.
							if ( parsedVal <= -100 )
							{
								if ( parsedVal <= -9800 )
								{
									parsedVal = -parsedVal - 10001;
									requestor.reportWriter.setLargeOffset(true);
								}
								else
								{
									parsedVal = -parsedVal - 1001;
									requestor.reportWriter.setLargeOffset(false);
								}
							}

							requestor.reportWriter.setSiteIndex(parsedVal);
						}
						else 
						{
							requestor.reportWriter.setSiteIndexText(val);
						}
						
						// D-, F- and U- are matched case-insensitively and stripped, e.g. "d-abc"
						// becomes "abc" with return code 400. Any other usage is kept whole, with
						// a two-space prefix and code 200.
						this.usagePrefix = this.usageValue.substring(0,2);

						if ( this.usagePrefix.equalsIgnoreCase("D-") )
						{
							requestor.reportWriter.setReturnCode("400");
							requestor.reportWriter.setUsagePrefix("D-");
							this.usageValue = this.usageValue.substring(2,this.usageValue.length());
						}
						else if ( this.usagePrefix.equalsIgnoreCase("F-") )
						{
							requestor.reportWriter.setReturnCode("500");
							requestor.reportWriter.setUsagePrefix("F-");
							this.usageValue = this.usageValue.substring(2,this.usageValue.length());
						}
						else if ( this.usagePrefix.equalsIgnoreCase("U-") )
						{
							requestor.reportWriter.setReturnCode("987654321");
							requestor.reportWriter.setUsagePrefix("U-");
							this.usageValue = this.usageValue.substring(2,this.usageValue.length());
						}
						else
						{
							requestor.reportWriter.setReturnCode("200");
							requestor.reportWriter.setUsagePrefix("  ");
						}
						
						requestor.reportWriter.setUsage(this.usageValue);

						// A rejected detail marks the requestor inactive and bumps all three
						// reject counters. Only accepted details count as imported.
						if ( !requestor.reportEngine.addDetail(requestor
								.getJobRequest().isMidasEnabled(), null, -1) )
						{
							requestor.active = false;
							requestor.reportEngine.rejectedCount++;
							requestor.reportEngine.rejectedDetailCount++;
							requestor.reportEngine.rejectedTotalCount++;
						}
						else
						{
							this.importSession.countImportedRecord();
						}
					}
					// Progress is logged for every in-range low record, whether or not its detail
					// was added.
					logProgress(importSession.stopTime, "startElement");
				}
			}
		}
		else if (logging.getInstance().perrReady())
		{
			logging.getInstance().perr(LOG_TAG,
					"startElement",
					"UNKNOWN XML Tag(" + qName + ")");
		}
	}

	/**
	 * 
	 * <PRE>
	 * INPUT    : uri - an object of type String
	 * localname - an object of type String
	 * qName - qName an object of type String
	 * PROCEDURE: nothing is needed for closing tags
	 * OUTPUT   : none
	 * RETURNS  : N/A
	 * </PRE>
	 * 
	 * @param uri String
	 * @param localName String
	 * @param qName String
	 */
	@Override
	public void endElement(
	                       String uri,
	                       String localName,
	                       String qName)
	{
	}

	/**
	 * 
	 * <PRE>
	 * INPUT    : none
	 * PROCEDURE: determine which of the 2 possible names to display in the export report
	 * OUTPUT   : none
	 * RETURNS  : the name to display, or UNKNOWN
	 * </PRE>
	 */
	public String resolveDisplayName()
	{
		// Empty names count as missing. A name mode that is none of the three leaves the result
		// UNKNOWN.
		String usageVal = "UNKNOWN";

		if ( requestor.getJobRequest().getNameMode().isLoginOnly() )
		{
			if ( !requestor.reportWriter.getLoginName()
				.equals("") )
				usageVal = requestor.reportWriter.getLoginName();
		}
		else if ( requestor.getJobRequest().getNameMode().isHostOnly() )
		{
			if ( !requestor.reportWriter.getHostName()
				.equals("") )
				usageVal = requestor.reportWriter.getHostName();
		}
		else if ( requestor.getJobRequest().getNameMode().isLoginThenHost() )
		{
			if ( !requestor.reportWriter.getLoginName()
				.equals("") )
				usageVal = requestor.reportWriter.getLoginName();
			else if ( !requestor.reportWriter.getHostName()
				.equals("") )
				usageVal = requestor.reportWriter.getHostName();
		}

		return usageVal;
	}

	/**
	 * 
	 * <PRE>
	 * INPUT    : none
	 * PROCEDURE: calculate the date value from the year, month, day and hour read
	 *            from the timeframe tag and update the output writer
	 * OUTPUT   : none
	 * RETURNS  : the date value
	 * </PRE>
	 */
	public long computeDateRange()
	{
		long tempDate = 0;

		tempDate = dateCalculator.toMillisFromParts(this.yearValue,
			this.monthValue, this.dayValue, this.hourValue);
		
		// The output writer's timing is updated once per timeframe tag.
		importSession.getOutputWriter().updateTiming(this.requestor);

		return tempDate;
	}

	/**
	 * stores the record time and checks it against the requested date range;
	 * dateRangeStatus is 0 when the record is inside the range
	 *  
	 * @param millisValue long
	 */
	public void evaluateRecordWindow(long millisValue)
	{
		// The configured time offset is subtracted before the range check, so the stored
		// timestamp, the range and the time mask all use the adjusted time.
		requestor.reportWriter.setTimestamp(millisValue - importSession.getCfgMaster().getTimeOffset());

		dateRangeStatus = QueryMaster.checkDateTime(requestor
			.reportWriter.getTimestamp(), requestor.getJobRequest().getStartDate(),
			requestor.getJobRequest().getEndDate());
		
		dateRangeLabel = "unknown";
		// Only a status at or below 0 posts status message 10, with the report type taken from
		// statusArgs.
		if (dateRangeStatus > 0)
		{
			if (dateRangeStatus==1000)
				dateRangeLabel = "greater";
			else if (dateRangeStatus==1000)
				dateRangeLabel = "outside";
		}
		else
		{
			dateRangeLabel = "inside";
			importSession.getOutputWriter()
			.formatStatus(10, statusArgs);
		}
	}

	/**
	 * 
	 * <PRE>
	 * INPUT    : totalRecords - an object of type long
	 * methodName - an object of type String
	 * PROCEDURE: log diagnostic info
	 * OUTPUT   : none
	 * RETURNS  : N/A
	 * </PRE>
	 */
	private void logProgress(long totalRecords,
	                         String methodName)
	{
		// Logs on every multiple of QueryMaster.profilerUpdateLimit, skipping zero. With a limit
		// of 500 that is at 500, 1000 and so on.
		if ( logging.getInstance().pminReady() && totalRecords > 0 &&
			totalRecords % QueryMaster.profilerUpdateLimit == 0 )
		{
			logging.getInstance().pmin(LOG_TAG, methodName,
				"(" + totalRecords + ")");
			logging.getInstance().pmin(LOG_TAG, methodName,
				"->Requestor(" + requestor.getJobRequest().getRequestorName() + ")");
			logging.getInstance().pmin(LOG_TAG, methodName,
				"->Current XML file(" + getSourceName() + "->" +
					getTargetName() + ")");
			logging.getInstance().pmin(LOG_TAG, methodName,
				"->IDs(" + requestor.processedCount + ")," +
					"Visits:(" + requestor.reportEngine.getTotals().getVisits() + ")," +
					"Bytes:(" + (long) requestor.reportEngine.getTotals().getBytes() + ")");
			logging.getInstance().pmin(LOG_TAG, methodName,
				"->Time to Create Report(" + requestor.elapsedTime + ")," +
					"Percent Completed(" + requestor.getPercentCompleted() +
					")");
			logging.getInstance().pmin(LOG_TAG, methodName,
				"->Total XML data records parsed(" + totalRecords + ")");
			SystemUtils.logMemory();
		}
	}	
	
	public void applyRecordFlags()
	{
		// sets the record flags that belong to the category type
		int type = requestor.reportWriter.getCategoryType();
		
		// Constant and average marks are decided separately. Banner ads and push set a constant
		// mark that is not cleared here. Any type other than multimedia or downloads clears
		// average marks left from an earlier record.
		if ( type == listhackInterface.getInstance().getBannerAdsIndex() )
			requestor.reportWriter.markConstant();
		else if ( type == listhackInterface.getInstance().getPushIndex() )
			requestor.reportWriter.markAltConstant();

		if ( type == listhackInterface.getInstance().getMultimediaIndex() )
			requestor.reportWriter.markAverage();
		else if ( type == listhackInterface.getInstance().getDownloadsIndex() )
			requestor.reportWriter.markAltAverage();
		else if ( requestor.reportWriter.isAverageMarked() )
			requestor.reportWriter.clearAverageMarks();		
	}
	
	
	public String getSourceName()
	{
		return this.sourceName;
	}

	
	public String getTargetName()
	{
		return this.targetName;
	}

	
	public RequestTimer getProgressTracker()
	{
		return this.progressTracker;
	}

	
	/*
	 * setters
	 */
	public void setSourceName(
	                          String newSourceName)
	{
		this.sourceName = newSourceName;
	}

	
	public void setTargetName(
	                          String newTargetName)
	{
		this.targetName = newTargetName;
	}

	
	public void setProgressTracker(RequestTimer newProgressTracker)
	{
		this.progressTracker = newProgressTracker;
	}
}
