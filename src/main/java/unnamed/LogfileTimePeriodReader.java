/*
 * Works out the time span a log file covers and returns it as a three-slot long array: first time,
 * last time and a size or count. readXmlTimePeriod uses a SAX parse for XML logs.
 * getLogfileTimePeriod2 reads records through the file's own parser, first finding the first valid
 * record and then the last one. getConfiguredTimePeriod delegates to a StartStopDateFinder. Parsed
 * times are not returned by the parser; validateRecord reads them from logsContext.reportWriter
 * after each parse. The fields recordParser, consecutiveErrors, initialSize and logfileLive carry
 * state within one call, and each entry method resets them before reading. A file whose size
 * changes during the read, or that yields too many lines, is reported as live with TIME_UNSET in
 * both time slots.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;

import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import wc.cf.server.cfsCfgMaster;
import wc.reporter.parser.LogfileConfiguration;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

public class LogfileTimePeriodReader {
	private static final String componentName = "cfsOptimizeReadUtils";
	/**
	 * Counts date/time failures in a row. validateRecord resets it to 0 on a good record, and once
	 * it reaches 5 the scans in getLogfileTimePeriod2 stop and the result is zeroed.
	 */
	private int consecutiveErrors;
	public long startTimeA;
	public long startTimeB;
	public long startTimeC;
	/**
	 * Uncompressed size found by getLogfileTimePeriod2. For compressed files it is replaced by the
	 * bytes actually read, and it ends up in slot 2 of a successful result.
	 */
	public long logSize;
	/**
	 * File size taken at the start of a call. isLogfileLive compares it with the current size to
	 * detect a file that is being written to.
	 */
	public long initialSize;

	private boolean logfileLive; // Set once the logfile is found to change while it is being read

	/**
	 * getLogfileTimePeriod2 reads a file of up to 2 × 4000 = 8000 bytes from top to bottom. A
	 * larger file is entered 4000 bytes before its end. For example, a 1,000,000 byte file is
	 * entered at offset 996,000.
	 */
	public final static long SKIP_BYTES = 4000;
	public final static long SKIP_LINE_LIMIT = 500;
	/**
	 * Placed in both time slots when a file is found to be live, so callers can tell it apart from
	 * the 0 of a failure.
	 */
	public final static long TIME_UNSET = -1;
	public final static long TIME_INVALID = -2;
	public final static long TIME_LIVE = -3;
	public final static int MAX_SIMPLE_READ_SIZE = 1024000;
	public final static boolean ENABLED = true;
	public final static boolean DISABLED = false;
	
	public long counterA;
	public long counterB;

	public final static int STATE_IDLE = 0;
	public final static int STATE_READING = 1;
	public final static int STATE_DONE = 2;

	public cfsCfgMaster config;
	public ReportJob logsContext;
	/**
	 * Parser of the file being read, set by each entry method. validateRecord and the final parse
	 * depend on it, and getLogfileTimePeriod2 clears it before returning.
	 */
	private LogfileParser recordParser;

	public LogfileTimePeriodReader(cfsCfgMaster config, ReportJob logsContext) {
		startTimeA = 0;
		startTimeB = 0;
		startTimeC = 0;
		logSize = 0;
		consecutiveErrors = 0;
		logfileLive = false;
		counterA = 0;
		counterB = 0;
		this.config = config;
		this.logsContext = logsContext;

	}

	// Uses XMLReader to parse the timeframe
	public long[] readXmlTimePeriod(LogfileData rec) {
		// Stays {0, 0, 0} if the parse fails before the handler is created, because the finally
		// block only fills the array when a handler exists.
		long[] returnArray = { 0, 0, 0 };
		InputSource input = null;
		TimeframeContentHandler handler = null;
		XmlErrorHandler errorHandler = null;
		XMLReader reader = null;
		FileInputStream myFileStream = null;

		try {
			if (logging.getInstance().pdebugReady())
				logging.getInstance().pdebug(componentName, "xmlGetLogfileTimePeriod", "xml logfile(" + rec.getFullName() + ")");

			// Must be set before the finally block runs, since recordParser.getDateTimeLong
			// converts the handler's raw first and last values there.
			recordParser = rec.getFilter();
			// A new QueryMaster is made on each call, so the handler reads the parser of this
			// record and not one left from an earlier file.
			config.configHolder = new QueryMaster();
			config.configHolder.fileLocator = recordParser;

			reader = XMLReaderFactory.createXMLReader();
			// Do not resolve external entities referenced by the parsed file
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			handler = new TimeframeContentHandler(rec.getFullName(), config.configHolder );
			reader.setContentHandler(handler);

			errorHandler = new XmlErrorHandler();
			reader.setErrorHandler(errorHandler);

			File myFile = new File(rec.getFullName());

			myFileStream = new FileInputStream(myFile);
			input = new InputSource(myFileStream);
			// The SAX parse pushes every element of the file through the handler. The handler
			// keeps the first and last values and an element count, and these are read once
			// parsing stops.
			reader.parse(input);
		} catch (SAXParseException e) {
			// A parse error the error handler calls ignorable is only logged. Any other
			// SAXParseException is dropped without a message. In both cases the finally block
			// still builds the result from whatever the handler had collected before the error.
			if (errorHandler != null && errorHandler.isIgnorableError(e)) {
				if (logging.getInstance().perrReady())
					logging.getInstance().perrStackTrace(componentName, "xmlGetLogfileTimePeriod", e);
			}
		} catch (Exception e) {
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(componentName, "xmlGetLogfileTimePeriod", "ERROR: Could not obtain start and stop time for (" + rec.getFullName() + ")");
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perrStackTrace(componentName, "xmlGetLogfileTimePeriod", e);
			}
		} finally {
			try {
				// If the stream was never opened, this close call throws and that exception is
				// logged. That lets the result still be built below.
				myFileStream.close();
			} catch (Exception e) {
				if (logging.getInstance().perrReady())
					logging.getInstance().perrStackTrace(componentName, "xmlGetLogfileTimePeriod", e);
			}

			if (handler != null) {
				// The configured server time offset (config.getRemotePassword()) is added to both
				// times, as QueryRecord.setDateTime adds it to each record; the element count goes
				// in the size slot.
				returnArray[0] = recordParser.getDateTimeLong(handler.getFirstValue())
						+ config.getRemotePassword();
				returnArray[1] = recordParser.getDateTimeLong(handler.getLastValue())
						+ config.getRemotePassword();
				// For XML logs, slot 2 receives the handler's element count, not a byte size.
				returnArray[2] = handler.getElementCount();
			}
		}

		return returnArray;
	}

	// This method finds the first and last valid date of record in the passed
	// in log file
	public long[] getLogfileTimePeriod2(LogfileData inputLogRecord) {
		Object[] logMessageParms = new Object[1];
		String dataRecord;
		String firstRecord;
		String lastRecord;
		ConfigFile configFile = null;
		firstRecord = "";
		lastRecord = "";
		long[] returnArray = { 0, 0, 0 };
		String inputLogName = inputLogRecord.getFullName();
		
		// Taken before any reading so that growth during the scan marks the file as live. The flag
		// and the error counter are reset because they are fields kept from the previous call.
		initialSize = FileUtils.getFileSize(inputLogName);
		this.logfileLive = false;
		consecutiveErrors = 0;

		recordParser = inputLogRecord.getFilter();

		int lastIndex = inputLogName.lastIndexOf(utilProductPaths.getFileSeparator());
		if (lastIndex > -1)
			logMessageParms[0] = inputLogName.substring(lastIndex + 1, inputLogName.length());

		// Create configFile
		configFile = new ConfigFile(inputLogName);

		// REQUEST TIMER FOR END TO END PERFORMANCE MEASURE
		RequestTimer jobTimer = new RequestTimer();
		
		// If the file cannot be opened, the error is logged and the method returns {0, 0, 0}.
		if (!logsContext.requestParams.openBufferedReader(configFile)) {
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(componentName, "getLogfileTimePeriod", FileUtils.getLastError());
		} else {
			// A header line fails the record checks below (or the parser's readLine skips it).
			dataRecord = recordParser.readLine(configFile);

			// First-record scan. It ends when a record validates (dataRecord is set to null), at
			// end of file, when the file turns live, after 5 consecutive errors, or on cancel.
			// Comment lines fail isRecordLine without adding to the error count.
			while (dataRecord != null && !isLogfileLive(initialSize, configFile.getFilePath())
					&& consecutiveErrors < 5 && !isJobCancelled()) {
				if (dataRecord == null) {
					dataRecord = recordParser.readLine(configFile);
				} else if (validateRecord(inputLogName, dataRecord)) {

					// get the time of the first line now in case we hit errors when reading further.
					// It is the last record too until the reading on finds a later one.
					lastRecord = dataRecord;
					dataRecord = null;
					// validateRecord has just left this record's time in reportWriter. It is
					// copied now because later validateRecord calls reset that shared time to 0.
					returnArray[0] = logsContext.reportWriter.getParsedTime();
				} else {
					dataRecord = recordParser.readLine(configFile);
				}
			} // end of while loop 

			// Also reached when the file ended without any valid record. In that case lastRecord
			// is still "" and the final parseRecordDateTime call on it decides the result.
			if (consecutiveErrors < 5 && !isJobCancelled()) {
    			// we got a valid first time record
   				CompressedFileHelper fileUtil = new CompressedFileHelper();
     			// Provisional value for slot 2. The success branch below writes logSize into slot
     			// 2 again, so a compressed file reports the bytes actually read instead.
     			logSize = fileUtil.uncompressedSize( configFile.getFilePath() );
 				returnArray[2] = logSize;
    			
    			// A compressed file cannot be entered near its end, so its whole content is
    			// expanded into memory and read line by line. Lines kept here are not validated;
    			// only the final parseRecordDateTime call checks the one kept last.
    			if (CompressedFileHelper.isCompressed(configFile.getFilePath())) {
    			    // We are compressed!
    			    try {
     			        fileUtil = new CompressedFileHelper();
     			        StringBuffer buffer = fileUtil.readContents(configFile.getFilePath());
     			        StringReader sReader = new StringReader(buffer.toString());
    			        BufferedFileReader bufReader = new BufferedFileReader(sReader );
    			        configFile.setBufferedReader(bufReader);
    			        
    			        dataRecord = recordParser.readLine(configFile);
        				while( dataRecord != null && !isJobCancelled() ) {
        				    // Keep the last line that is neither empty nor a comment
        				    if (!dataRecord.equals("") && !dataRecord.startsWith("#"))
        				        lastRecord = dataRecord;
                			dataRecord = recordParser.readLine(configFile);
        				}

        				// Close the in-memory reader
        				configFile.getBufferedReader().close();
            			
        				// Get the correct file size
        				logSize = fileUtil.getBytesRead();
        				
        				fileUtil.close();
    	                   				
                    	// Close the buffered file reader
        				logsContext.requestParams.closeBufferedReader(configFile);
    			    }
        			catch( Exception e ) {
        			    if (logging.getInstance().perrReady())
                            logging.getInstance().perrStackTrace(componentName, "getLogfileTimePeriod", e);
        			}
                    					
    			} else if (logSize <= SKIP_BYTES * 2) {
					if (logging.getInstance().pminReady())
						logging.getInstance().pmin(componentName, "getLogfileTimePeriod",
								inputLogName + " is too small to skip. Just read from top to bottom to find last date/time.");

					dataRecord = recordParser.readLine(configFile);
					int lineCounter = 0;

					// Each validated line replaces lastRecord. Reaching 5000 lines in a file of
					// this size means it is being written to, so it is marked live and the final
					// result becomes TIME_UNSET.
					while (dataRecord != null && lineCounter < 5000 && !isJobCancelled()) {
						if (validateRecord(inputLogName, dataRecord)) {
							lastRecord = dataRecord;
						}
						dataRecord = recordParser.readLine(configFile);
						lineCounter++;
					}
					
					logsContext.requestParams.closeBufferedReader(configFile);
					
					if ( lineCounter >= 5000 )
					{
						if (  logging.getInstance().pmedReady() )
							logging.getInstance().pmed( componentName, "getLogfileTimePeriod", "file found to be live:validate this file later.");
						this.logfileLive = true;
					}
				
				}
				else {	    			
					// The sequential reader is closed before the same file is reopened as a random
					// access file for the seek.
					logsContext.requestParams.closeBufferedReader(configFile);

					if (logging.getInstance().pminReady())
						logging.getInstance().pmin(
								componentName,
								"getLogfileTimePeriod",
								inputLogName + " is too large(" + logSize
										+ ") to read from top to bottom. It needs to be skipped to the end to find last date/time.");

					// Checked again because the size may have changed during the first-record
					// scan. A live file is not reopened, and the final branch reports it as live.
					if (!isLogfileLive(initialSize, configFile.getFilePath())) {
						if (!logsContext.requestParams.openRandomAccessFile(configFile)) {
							if (logging.getInstance().perrReady())
								logging.getInstance().perr(componentName, "getLogfileTimePeriod", "ERROR:unable to open as RAF:file(" + configFile.getFilePath() + ")");

						} else {
							// Positions the file 4000 bytes before the size found above. For a
							// 20,000 byte file that is offset 16,000.
							logsContext.requestParams.skipBytes(configFile.getRandomAccessFile(), logSize - SKIP_BYTES);
							// The seek usually lands inside a line, so the first line read is
							// thrown away and checking starts with the second.
							dataRecord = recordParser.readLogLine(configFile.getRandomAccessFile());
							dataRecord = recordParser.readLogLine(configFile.getRandomAccessFile());
							int lineCounter = 0;

							while (dataRecord != null && lineCounter < 500 && !isJobCancelled()) {
								if (validateRecord(inputLogName, dataRecord)) {
									lastRecord = dataRecord;
								}
								dataRecord = recordParser.readLogLine(configFile.getRandomAccessFile());
								lineCounter++;
							}
							logsContext.requestParams.closeRandomAccessFile( configFile );
							// More than 500 lines in the last 4000 bytes implies the file grew
							// during the read, so it is flagged as live.
							if ( lineCounter >= 500 )
							{
								if (  logging.getInstance().pmedReady() )
									logging.getInstance().pmed( componentName, "getLogfileTimePeriod", "file found to be live:did not skip to the \"real\" end." );
								this.logfileLive = true;
							}
						}
					}
				}
			}

			// Order matters here. A live file wins over an error or a cancel, and only a file that
			// passed both reaches the final parse. lastRecord is parsed again because later failed
			// validations reset the shared parsed time to 0. This second parse puts the last
			// record's time back into reportWriter so slot 1 can read it.
			if (isLogfileLive(initialSize, configFile.getFilePath())) {
				// This is an active logfile!
				returnArray[0] = returnArray[1] = TIME_UNSET;
				returnArray[2] = 0;
			} else if (!(consecutiveErrors < 5) || isJobCancelled()) {
				if (!isJobCancelled() && logging.getInstance().perrReady())
					logging.getInstance().perr(componentName, "getLogfileTimePeriod", "ERROR:too many date/time errors with this log");
				returnArray[0] = 0;
				returnArray[1] = 0;
				returnArray[2] = 0;
			} else if (!recordParser.parseRecordDateTime(lastRecord)) {
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(componentName, "getLogfileTimePeriod", "ERROR:parsing dataRecord(" + lastRecord + ")");
				returnArray[0] = 0;
				returnArray[1] = 0;
				returnArray[2] = 0;
				config.logFailure("FAILED parseRecordDateTime", lastRecord);
			} else {
				returnArray[1] = logsContext.reportWriter.getParsedTime();
				returnArray[2] = logSize;

				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(componentName, "getLogfileTimePeriod",
							inputLogName + ":LAST:Last Date/Time(" + DateUtil.formatDefaultLocaleDateTime(returnArray[1]) + ")");

			}
		}

		// clean global reference
		recordParser = null;

		if (isJobCancelled())
			if (logging.getInstance().pdebugReady())
				logging.getInstance().pdebug(componentName, "getLogfileTimePeriod", "Cancelled");

		if (logging.getInstance().pminReady())
			logging.getInstance().pmin(
					componentName,
					"getLogfileTimePeriod",
					inputLogName + ":First/Last(" + DateUtil.formatDefaultLocaleDateTime(returnArray[0]) + "/"
							+ DateUtil.formatDefaultLocaleDateTime(returnArray[1]) + ")" + ",size(" + returnArray[2] + ")");
		if (logging.getInstance().pminReady())
			logging.getInstance().pmin(componentName, "getLogfileTimePeriod", "TOTAL TIME-> " + jobTimer.describe());

		return returnArray;
	}

	/**
	 * Uses the supplied LogfileConfiguration through a StartStopDateFinder instead of the file's
	 * parser. Slot 2 is 0 in every outcome. The live test is a single size comparison made after
	 * the search and does not set the sticky flag. An invalid range gives {0, 0, 0}.
	 */
	public long[] getConfiguredTimePeriod(LogfileData inputLogRecord, LogfileConfiguration logFileConfig) {

		String inputLogName;
		long[] returnArray = { 0, 0, 0 };
		inputLogName = inputLogRecord.getFullName();
		initialSize = FileUtils.getFileSize(inputLogName);
		logfileLive = false;

		// REQUEST TIMER FOR END TO END PERFORMANCE MEASURE
		RequestTimer jobTimer = new RequestTimer();

		// The FileSource is told whether the file is compressed so the reader can expand it before
		// looking for dates.
		StartStopDateFinder logFileReader = LogReaderFactory.createWrappedReader(logFileConfig,
												new FileSource(new File(inputLogName),
																  CompressedFileHelper.isCompressed(inputLogName)));

		StartStopDateFinder.DateRange range = logFileReader.findStartStopDates();
		if (!range.isValid()) {
			returnArray[0] = 0;
			returnArray[1] = 0;
			returnArray[2] = 0;
		} else if (initialSize == FileUtils.getFileSize(inputLogName)) {
			returnArray[0] = range.getStart().getTime();
			returnArray[1] = range.getEnd().getTime();
			returnArray[2] = 0;
		} else { // This is an active logfile!
			returnArray[0] = TIME_UNSET;
			returnArray[1] = TIME_UNSET;
			returnArray[2] = 0;
		}

		if (logging.getInstance().pminReady())
			logging.getInstance().pmin(
					componentName,
					"getLogfileTimePeriod(LogfileConfiguration)",
					inputLogName + ":First/Last("
							+ DateUtil.formatDefaultLocaleDateTime(returnArray[0]) + "/" + DateUtil.formatDefaultLocaleDateTime(returnArray[1]) + ")" + ",size("
							+ returnArray[2] + ")");
		if (logging.getInstance().pminReady())
			logging.getInstance().pmin(componentName, "getLogfileTimePeriod(LogfileConfiguration)", "TOTAL TIME-> " + jobTimer.describe());

		return returnArray;

	}

	// Check whether the size of the file is changed.
	public boolean isLogfileLive(long logSize, String fullName) {
		boolean retval = false;
		if (logfileLive) {
			// file already found to be live
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(componentName, "isLogfileLive", "file already found to be live");
			retval = true;
		} else if (logSize != FileUtils.getFileSize(fullName)) {
			// file found to be live:sizes differ. Keep this flag set for later checks.
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(componentName, "isLogfileLive", "file found to be live:sizes differ");
			logfileLive = retval = true;
		}
		return retval;
	}   

	// Returns epoch time of record, or 0 if any error occurs
	private long getRecordTime(String record) {
		final String methodName = "getDateTime";
		long epochTime = 0;

		if (record != null && recordParser != null && !record.equals("") && recordParser.verifyRecordDateTime(record)) {
			if (!recordParser.parseRecordDateTime(record)) {
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(componentName, methodName, "ERROR:parseRecordDateTime failure(" + record + ")");

				config.logFailure("FAILED parseRecordDateTime", record);
			} else {
				epochTime = logsContext.reportWriter.getParsedTime();
			}
		}

		return epochTime;
	}

	// Validate the passed line is a data record according to whatever is
	// required
	// by our logsType.
	// Return true if valid data record was found.
	// Return false otherwise.
	private boolean validateRecord(String inputLogName, String record) {
		final String methodName = "setDateTime";
		boolean retval = false;
		// The shared parsed time is set to 0 first, so a time left by an earlier record cannot let
		// a line pass the zero-time check below.
		logsContext.reportWriter.setParsedTime(0);

		if (logging.getInstance().pmedReady())
			logging.getInstance().pmed(componentName, methodName, "record(" + record + ")");

		// Checks run in this order: parser present, not a comment, date/time verifies, date/time
		// parses, parsed time non-zero. Only the last three failures add to consecutiveErrors and
		// call config.logFailure. A null parser or a comment line returns false with the counter
		// unchanged.
		if (recordParser == null) {
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(componentName, methodName, "logsMaster is set to null. Do not know how to parse.");
		}
		else if ( !isRecordLine( record ) ) {
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(componentName, methodName, "simpleRecordCheck failed:record(" + record + ")");
		}
		else if (!recordParser.verifyRecordDateTime(record)) {
			consecutiveErrors++;
			if (consecutiveErrors >= 5) {
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(componentName, methodName, "ERROR:verifyRecordDateTime:too many consecutive errors with this logfile(" + inputLogName + ")");
				if (logging.getInstance().pmedReady()) {
					logging.getInstance().pmed(componentName, methodName, recordParser.parseConfig.toString());
				}
			}
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(componentName, methodName, "verifyRecord error:errorCounter(" + consecutiveErrors + ")");

			config.logFailure("FAILED verifyRecordDateTime", record);
		} else if (!recordParser.parseRecordDateTime(record)) {
			consecutiveErrors++;
			if (consecutiveErrors >= 5) {
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(componentName, methodName, "ERROR::parseRecordDateTimetoo many consecutive errors with this logfile(" + inputLogName + ")");
				if (logging.getInstance().pmedReady()) {
					logging.getInstance().pmed(componentName, methodName, recordParser.parseConfig.toString());
				}
			}
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(componentName, methodName, "parseRecord error:errorCounter(" + consecutiveErrors + ")");

			config.logFailure("FAILED parseRecordDateTime", record);
		} else if (logsContext.reportWriter.getParsedTime() == 0) {
			consecutiveErrors++;
			if (consecutiveErrors >= 5) {
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(componentName, methodName, "ERROR:date/time NULL:too many consecutive errors with this logfile(" + inputLogName + ")");
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(componentName, methodName, recordParser.parseConfig.toString());
			}
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(componentName, methodName, "date/time error:errorCounter(" + consecutiveErrors + ")");

			config.logFailure("FAILED datetime", record);
		} else {
			// A good record resets the counter, so only errors in an unbroken row count. With 4
			// bad lines, then a good one, then 4 more bad lines, the counter never reaches 5.
			retval = true;
			consecutiveErrors = 0;
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(componentName, methodName, inputLogName + ":record(" + DateUtil.formatDefaultLocaleDateTime(logsContext.reportWriter.getParsedTime()) + ")");
		}

		return retval;
	}

	/**
	 * Null and lines starting with "#" are rejected. An empty string passes and is left to the
	 * date/time checks in validateRecord.
	 */
	public boolean isRecordLine( String line ) {
		boolean retval = true;  // until proven otherwise
		
		if (line == null)
			retval = false;
		else if (line.startsWith("#"))
			retval = false;

		return retval;
	}


	/**
	 * Polls the job queue's current running job on each call. No running job means not cancelled.
	 * The read loops call it once per line so a cancel stops them mid-file.
	 */
	public boolean isJobCancelled() {
		final String methodName = "isJobCancelled";
		boolean retval = false;

		// Check to see if the current running job has been canceled
		final Job currRunningJob = jobQueue.getInstance().getCurrentRunningData();
		if (currRunningJob != null && currRunningJob.isCanceled()) {
			retval = true;
		}

		return retval;
	}
}
