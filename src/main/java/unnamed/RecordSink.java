/*
 * Runs the data-gathering step of a report job and keeps the audit lines it writes.
 * isDataAvailable picks the logfiles: the bundled sample log when the ID selection is all,
 * otherwise the logs for the job's timeframe after a LogfileSearchJob refreshes their start and
 * stop times. It totals their effective bytes as the progress base, then parses each log in turn
 * through a configured parser, a legacy line parser or a SAX XML reader, and hands accepted
 * records to the report engine. The fields auditWriter (current log), fileLocator (its filter) and
 * reportState (job state, counters and the attributes map of open audit files) are shared by every
 * step. writeUserAuditData3 writes audit files keyed by URL words, closeUserAuditDataFiles2 closes
 * them after parsing, and getLowLevelData2 reads them back through getLowLevelDataFor.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import wc.cf.server.cfsCfgMaster;
import wc.utils.event.ReportErrorEvent;
import wc.utils.event.ReportErrorEventEmailGenerator;
import wc.utils.event.WCEmailEventHandler;
import wc.utils.event.WCEventThread;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;
import wc.utils.utilReportTypes;
import wc.utils.xml.xmlLogfiles;

/**
 * The RecordSink class is responsible for parsing and processing log file records.
 */
public class RecordSink extends QueryMaster {
    /**
     * Tag passed as the first argument of every logging call in this class.
     */
    private static final String LOG_TAG = "queryLogsMaster";
    /** Where the last record fell against the timeframe (QueryMaster's span names). */
    public String timeframePosition = null;
    /** The arguments of the status messages (QueryMaster's messageArgs). */
    public Object[] scopeAll = messageArgs;
    /**
     * scopeAll, reportArgs and messageArgs all refer to one array object, so a value written into
     * a slot through one name is seen through the other two.
     */
    public Object[] reportArgs = messageArgs;
    /** The user audit file the current URL line is written to. */
    private ConfigFile currentUrlStorage = null;
    /**
     * Static, so every instance shares one generator and one handler; the handler is registered
     * with the event thread through addProxyEventHandlerOnce in parseWithNewParser.
     */
    private static final ReportErrorEventEmailGenerator emailGenerator = new ReportErrorEventEmailGenerator();
    /**
     * Handler typed for ReportErrorEvent and built with the shared email generator.
     */
    private static final WCEmailEventHandler<ReportErrorEvent> errorEventHandler = new WCEmailEventHandler<>(ReportErrorEvent.class,
            emailGenerator);

    /**
     * Checks that data for report is available.
     * Side effects: Updates several of the <code>reportState</code> instance variables
     * to prepare the report engine for execution.
     *
     * @return true if report data is available to be processed
     */
    @Override
    public boolean isDataAvailable() {
        // Label used in this method's log lines; it is not the method's own name.
        String methodName = "getHighLevelData";
        String emptyText = "";
        // Used as a 0/1 flag: 1 means there is nothing to parse, either because no logs cover the
        // timeframe or because their bytes total zero.
        int hasNoLogs = 0;
        // Starts true and becomes false only when a log fails to parse, the report is cancelled,
        // or an exception is caught.
        boolean dataIsReady = true;
        try {
            ReportJob session = reportState;
            // Start stamp for the job, taken before any log is chosen.
            session.startTime = siteCounts.nowMillis();
            // Slot 0 of the shared argument array gets the English report type, which the status
            // message formatted next uses and which the legacy parser reuses for its periodic
            // progress messages.
            scopeAll[0] = utilReportTypes.getReportTypeInEnglish(session.getJobRequest().getReportTypeKey());
            outputWriter.formatStatus(10, scopeAll);
            ReportWriter writer = outputWriter;
            ReportWriter writer1 = outputWriter;
            // Progress step 2 covers choosing logs; steps 3 and 5 are set once the logs are known.
            writer.setStep(2);
            Object emptyObject = null;
            List timeframeLogs;
            // For a selection of all IDs, only the bundled sample log is used and no logfile
            // search runs.
            if (session.getJobRequest().getIdSelection().isAll()) {
                timeframeLogs = loadSampleLogs();
            } else {
                Vector<LogfileData> logFiles = new Vector<>();
                // True while the job has not failed; a logfile set with any compressed file is
                // searched only in that case.
                boolean outcome = !outputWriter.getJobData().isFailed();
                // Preference "check.logfiles.reports" defaults to "true"; Boolean.valueOf accepts
                // only "true" in any case, so any other value turns the search off.
                int skipFlag = Boolean.valueOf(ReportPreferences.getInstance().getPreference("check.logfiles.reports", "true")) ? 1 : 0;
                if (skipFlag != 0) {
                    Iterator<xmlLogfiles> iter = cfsCfgMaster.xmgr.getXmlLogfiles().iterator();
                    while (iter.hasNext()) {
                        xmlLogfiles xmlLogfiles = iter.next();
                        // A logfile set counts when none of its files is compressed, or when the
                        // job is still running.
                        if (!xmlLogfiles.isAnyCompressed() || outcome) {
                            for (LogfileData rec : xmlLogfiles.getLogsToReadIterator()) {
                                logFiles.add(rec);
                            }
                        }
                    }
                } else if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(LOG_TAG, methodName,
                            "Logfile check disabled in preferences. Do NOT check logfile data.");
                }
                if (!logFiles.isEmpty()) {
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(LOG_TAG, methodName,
                                "Number of files to find start and stop times for (" + logFiles.size() + ")");
                    }
                    // The search covers only the collected files and is made a child of the
                    // report's job data, so it reports under this job.
                    LogfileSearchJob feeder = new LogfileSearchJob(cfgMaster, logFiles, false);
                    feeder.setParentJob(writer1.getJobData());
                    // The search runs before the timeframe lookup below, so the lookup works with
                    // the start and stop times it updated.
                    feeder.performJob();
                } else if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(LOG_TAG, methodName, "No new files to update!");
                }
                // Chooses the logs that fall in the request's timeframe type and its start and
                // stop times.
                timeframeLogs = cfsCfgMaster.xmgr.getLogsForTimeframe(session.getJobRequest().getTimeframeType(),
                        session.getJobRequest().getStartTime(), session.getJobRequest().getStopTime());
            }
            if (timeframeLogs.isEmpty()) {
                hasNoLogs = 1;
            }
            if (hasNoLogs != 0) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(LOG_TAG, methodName, "ERROR: no logs found");
                }
                // With no logs, parsing is skipped, but the profiler limits, the audit file close
                // and the report finish below still run.
                session.status = "NO LOGFILES";
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(LOG_TAG, methodName, session.status);
                }
            } else {
                RequestTimer currentTimer = new RequestTimer();
                writer.setStep(3);
                // Reset before summing, because this total is the denominator of the percent
                // complete the legacy parser computes. Example: logs of 400 and 600 effective
                // bytes give 1000.
                session.processedBytes = 0;
                // Cleared so nothing from an earlier run is used; each log sets both again when it
                // is parsed.
                auditWriter = null;
                fileLocator = null;
                for (Iterator<LogfileData> iter = timeframeLogs.iterator(); iter.hasNext(); ) {
                    LogfileData logRecord = iter.next();
                    session.processedBytes += logRecord.getEffectiveBytes();
                }
                cfsCfgMaster cfg = cfgMaster;
                cfsCfgMaster.xmgr.putConfiguredData();
                ReportWriter writer2 = outputWriter;
                ReportWriter writer3 = outputWriter;
                writer2.setStep(5);
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(LOG_TAG, methodName, "Total Bytes For Report-> " + session.processedBytes);
                }
                // A total of zero bytes is handled like having no logs: status "NO DATA", and
                // hasNoLogs blocks the parse loop.
                if (session.processedBytes <= 0) {
                    session.status = "NO DATA";
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(LOG_TAG, methodName, "ERROR:" + session.status);
                    }
                    hasNoLogs = 1;
                } else if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(LOG_TAG, methodName, "Total Bytes(" + session.processedBytes + ")," + "Update Percentage(" + session.progressLimit + ")");
                }
            }
            // Runs in both branches and uses whatever processedBytes holds at this point.
            setProfilerLimits(session.processedBytes);
            // Times only the parse loop, for the log line written after it.
            RequestTimer timer = new RequestTimer();
            if (hasNoLogs == 0) {
                Iterator<LogfileData> iter = timeframeLogs.iterator();
                // Stops at the first log whose parse returns false, or as soon as the writer is no
                // longer ok (cancelled); the remaining logs are not read.
                while (iter.hasNext() && dataIsReady && writer.isOk()) {
                    LogfileData log = iter.next();
                    // Every parse path reads the current log from auditWriter, so it must be set
                    // before the dispatch below.
                    auditWriter = log;
                    // a log read back from its configuration at the start gets its parse settings here, as the search gives a new one
                    auditWriter.passesFilter();
                    String logName = auditWriter.getFullName();
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(LOG_TAG, methodName, "currentLogFile(" + logName + ")");
                    }
                    // Logs that are not importing go through the configured or legacy parser;
                    // importing logs are parsed as XML.
                    if (!auditWriter.isImporting()) {
                        dataIsReady = parseSingleLogfile();
                    } else {
                        dataIsReady = parseXmlLogfile();
                    }
                }
            }
            // Closes every audit file opened while parsing. It is reached on the normal, failed
            // and cancelled paths, but not when an exception jumps to the catch.
            closeUserAuditDataFiles2();
            // A cancelled or failed job returns false even if every log parsed, and the report is
            // not finished.
            if (writer.isFailed()) {
                dataIsReady = false;
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(LOG_TAG, methodName, "This Report Was Cancelled");
                }
            } else {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(LOG_TAG, methodName, "logs(" + timeframeLogs.size() + ") parsed in "
                            + timer.describe());
                }
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(LOG_TAG, methodName, "number of ids found(" + session.reportEngine.getIds().size() + ")");
                }
                writer.updateTiming(session);
                // A run still marked "OK" that processed no IDs is downgraded to "NO DATA".
                if (session.status.equals("OK") && session.processedCount <= 0) {
                    session.status = "NO DATA";
                }
                // Called only when the job was not cancelled.
                session.reportEngine.finishReport();
            }
        } catch (Exception exception) {
            // An exception anywhere above is recorded, logged with its stack trace, and turned
            // into a false result.
            ErrorRecorder.recordExceptionDetails(LOG_TAG, methodName, exception);
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(LOG_TAG, methodName, "ERROR:" + exception.toString());
            }
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(LOG_TAG, methodName, exception);
            }
            dataIsReady = false;
        }
        return dataIsReady;
    }
    /**
     * Reads the lines of the given file.
     *
     * @param aReportTitle the file to read
     * @return the lines read, empty if the report was cancelled
     */
    @Override
    public Vector getLowLevelDataFor(String aReportTitle) {
        // Stays empty if the file cannot be opened.
        Vector savedReports = new Vector();
        // A temp path under the uncompress location, named by the current millisecond, is given to
        // ConfigFile together with the file to read.
        String reportResultFiles = cfgMaster.getUncompressLocation() + utilProductPaths.getFileSeparator() + "temp" + siteCounts.nowMillis();
        ConfigFile pathName = new ConfigFile(aReportTitle, reportResultFiles);
        cfsCfgMaster cfg = cfgMaster;
        if (!cfsCfgMaster.configFileEditor.openBufferedReader(pathName)) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(LOG_TAG, "getLowLevelData", "ERROR:Unable to open for reading (" + aReportTitle + ")");
            }
        } else {
            // Initial capacity is the configured maximum URL count; the vector still grows past
            // it.
            savedReports = new Vector<>(cfgMaster.getMaxUrls());
            cfsCfgMaster cfg1 = cfgMaster;
            // Lines are added in file order until end of file, or until the writer stops being ok.
            for (String inputLine = cfsCfgMaster.configFileEditor.readLine2(pathName); inputLine != null && outputWriter.isOk(); inputLine = cfsCfgMaster.configFileEditor.readLine2(pathName)) {
                savedReports.addElement(inputLine);
                cfsCfgMaster cfg2 = cfgMaster;
            }
            cfsCfgMaster cfg3 = cfgMaster;
            // Closed after the loop, whether it ended at end of file or by cancellation.
            cfsCfgMaster.configFileEditor.closeBufferedReader(pathName);
        }
        // On cancellation any lines already read are dropped and an empty vector is returned.
        if (outputWriter.isFailed()) {
            savedReports = new Vector();
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(LOG_TAG, "getLowLevelData", "This Report Was Cancelled");
            }
        } else if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(LOG_TAG, "getLowLevelData", pathName.getFileName() + ":urls found(" + savedReports.size() + ")");
        }
        return savedReports;
    }

    /**
     * The audit lines this run wrote for an ID (every ID for the all IDs label) in a category
     * (every one for -1); the category audit reports keep theirs per category name.
     */
    @Override
    public Vector getLowLevelData2(String id, int categoryIndex) {
        Vector lines = new Vector();
        // Category audit reports keep their files under category names; other reports keep them
        // under the ID.
        boolean byCategory = utilReportTypes.isCategoryAuditReport(reportState.getJobRequest().getReportType());
        // The map key to match: the category name for index categoryIndex, or the ID itself.
        String key = byCategory ? listhackInterface.getInstance().getCategoryName(categoryIndex) : id;
        // Every file is read when the category index is negative (category reports) or the ID
        // equals the all IDs label, ignoring case (other reports).
        boolean allIds = byCategory ? categoryIndex < 0 : id.equalsIgnoreCase(CategoryConstants.getAllIdsLabel());
        // The attributes map is the one openUserAuditFile fills; a file that failed to open has a
        // null value and is skipped.
        for (Object name : reportState.attributes.keySet()) {
            ConfigFile file = (ConfigFile) reportState.attributes.get(name);
            // For other reports with categoryIndex 3, a line is kept only when its STX-separated
            // token at getCategoryKeyIndex() is "3"; with a negative index, or for category
            // reports, every line of a matching file is kept.
            if (file != null && (allIds || name.equals(key)))
                for (Object line : getLowLevelDataFor(file.getFilePath()))
                    if (byCategory || categoryIndex < 0 || Integer.toString(categoryIndex).equals(
                            StringUtil.getTokenIndex((String) line, StringUtil.STX_STRING, getCategoryKeyIndex())))
                        lines.addElement(line);
        }
        // Lines from all matching files, in the map's iteration order.
        return lines;
    }

    /**
     * Parse the log file data.
     * <p>
     * Checks if log file data should be parsed using the new parser package,
     * rather than original parser
     *
     * @return true if the log file was parsed successfully
     */
    public boolean parseSingleLogfile() {

        // Look up the parser configuration for the current logfile's proxy type.
        logfileConfig = LogConfigRegistry.getInstance()
                .findConfig(cfsCfgMaster.xmgr.getTypeOfProxyByUid(auditWriter),
                        true);

        // If a configuration was found, parse with the new parser package.
        if (logfileConfig != null) {
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(LOG_TAG, "parseSingle", "Parsing logfile using new parser package.");
            }
            // parseWithNewParser reads the logfileConfig field set just above, so it depends on
            // this lookup having run first.
            return parseWithNewParser();
        }
        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(LOG_TAG, "parseSingle", "Parsing logfile using legacy parser object.");
        }
        // Reached only when the registry found no configuration for the log's proxy type.
        return parseWithLegacyParser();
    }

    /**
     * Parses auditWriter with a reader built from logfileConfig. A TimeframeRecordFilter receives
     * the records and this sink, and progress and error observers watch the parse. Any Throwable
     * makes the result false; the log is always marked in use for the parse and cleared
     * afterwards.
     */
    public boolean parseWithNewParser() {
        boolean outcome = true;
        String fileName = auditWriter.getFullName();
        long startTimeframe = reportState.getJobRequest().getStartTime();
        long stopTimeframe = reportState.getJobRequest().getStopTime();
        int skip = 0;
        // One-slot argument array for the status message placed in the report title.
        Object[] array = {""};
        try {
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(	LOG_TAG,
                        "parseSingleLogfileConfiguration",
                        "Log(" + fileName + "),"
                                + "Start(" + DateUtil.formatLongWithAmPm(startTimeframe) + "),"
                                + "Stop(" + DateUtil.formatLongWithAmPm(stopTimeframe) + ")");
            }

            // Mark the logfile as in use while it is parsed.
            auditWriter.markInUse();
            // The title shows only the file name, not the full path.
            array[0] = FileUtils.getFilename(fileName);
            File file = new File(fileName);
            // The source is flagged as compressed by checking the file name.
            FileSource source = new FileSource(file, CompressedFileHelper.isCompressed(fileName));
            LogfileTextParser reader = LogReaderFactory.createLineReader(logfileConfig, source);
            // The filter holds the request's start and stop, this sink and the reader's state, and
            // is told whether the configuration defines a header start.
            reader.addListener(new TimeframeRecordFilter(reportState, startTimeframe, stopTimeframe, this, logfileConfig.headerStartsWithGet() != null, reader.getState()));
            // Reports parse progress to the writer's job data.
            reader.addObserver(new DeltaProgressListener(outputWriter, outputWriter.getJobData(), reportState));

            // Prepare to email error reports.
            String type = utilReportTypes.getReportTypeInEnglish(reportState.getJobRequest().getReportTypeKey());
            String reportName = reportState.getJobRequest().getReportName();
            // Given the file, the English report type and the report name, for error reports on
            // this parse.
            reader.addObserver(new ErrorReportListener(file, type, reportName));
            // Registering "once" keeps the shared static handler from being added again for each
            // log.
            WCEventThread.getInstance().addProxyEventHandlerOnce(errorEventHandler);

            if (logging.getInstance().pminReady()) {
                logging.getInstance()
                        .pmin(LOG_TAG, "parseSingleLogfileConfiguration",
                                fileName + " is size:" + auditWriter.getEffectiveBytes());
            }
            // Adds this log's effective bytes to the job's running total of bytes handed to a
            // parser.
            reportState.lastCheckTime += auditWriter.getEffectiveBytes();
            // Title reads as the English report type, " - ", then status message 9 formatted with
            // the file name.
            outputWriter.getJobData().setReportTitle(
                    utilReportTypes.getReportTypeInEnglish(outputWriter.getJobData().typeOfReportIndexGet())
                            + " - " + outputWriter.formatStatus(9, array));
            // The job data holds the reader's state during the parse; the finally block resets it.
            outputWriter.getJobData().controlSet(reader.getState());
            try {
                reader.parse();
            } catch (LogParseException exception) {
                throw exception;
            }
            // Flushes the engine's statistics after a completed parse.
            reportState.reportEngine.flushStats();
        } catch (Throwable throwable) {
            // Catches Errors as well as Exceptions, so the caller moves to its loop check with
            // false instead of failing.
            outcome = false;
            throwable.printStackTrace(System.out);
        } finally {
            // Runs on success and failure alike, so the job data never keeps a stale reader state
            // and the log is not left marked in use.
            outputWriter.getJobData().controlReset();
            auditWriter.clearInUse();
        }
        // Flushes again on every path, including after a failure.
        reportState.reportEngine.flushStats();
        return outcome;
    }

    // Parses the current logfile line by line with the legacy parser object.
    private boolean parseWithLegacyParser() {
        String methodName = "parseSingle";
        Object[] array = {""};
        // Not read later in this method.
        int saveHit = -1;
        // Counts lines read; used to pace progress updates.
        long lineNumber = 0;
        int currentURLStorage = 0;
        String fileName = auditWriter.getFullName();
        long startTimeframe = reportState.getJobRequest().getStartTime();
        long stopTimeframe = reportState.getJobRequest().getStopTime();
        boolean outcome = true;
        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(LOG_TAG, methodName, "BEGIN...");
        }
        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(LOG_TAG, methodName, "currentLogfile(" + fileName + ")");
        }
        if (logging.getInstance().pminReady()) {
            logging.getInstance()
                    .pmin(LOG_TAG, methodName,
                            "startTimeframe(" + DateUtil.formatDefaultLocaleDateTime(startTimeframe) + "),"
                                    + "stopTimeframe(" + DateUtil.formatDefaultLocaleDateTime(stopTimeframe) + ")");
        }
        // Each log brings its own filter; it is told which log it is reading before prepareParse.
        fileLocator = auditWriter.getFilter();
        fileLocator.setCurrentLogfile(auditWriter);
        boolean sawLastLine = false;
        // Read once before the loop.
        boolean isHeader = fileLocator.hasHeader();
        // For a log with an importer, the file actually read is db.txt in the uncompress location,
        // and the title names the log's database.
        if (auditWriter.hasImporter()) {
            fileName = cfgMaster.getUncompressLocation() + utilProductPaths.getFileSeparator() + "db.txt";
            fileName = FileUtils.getTildePath(fileName);
            array[0] = auditWriter.getName3() + " database";
            outputWriter.getJobData().setReportTitle(
                    utilReportTypes.getReportTypeInEnglish(outputWriter.getJobData().typeOfReportIndexGet()) + " - "
                            + outputWriter.formatStatus(9, array));
            // A database that is not ready is only logged; the code still tries to open the db.txt
            // path below.
            if (!(((IsaDatabase) auditWriter.getImporter()).isDatabaseReady(auditWriter
                    .getName3(), fileName))) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(LOG_TAG, methodName,
                            "ERROR:unable to retrieve data from database(" + auditWriter.getName3() + ")");
                }
            } else {
                if (logging.getInstance().pdebugReady()) {
                    logging.getInstance().pdebug(LOG_TAG, methodName,
                            "OK:retrieved data from database(" + auditWriter.getName3() + ")");
                }
            }
        }
        String accessFile = cfgMaster.getUncompressLocation() + utilProductPaths.getFileSeparator() + "temp" + siteCounts.nowMillis();
        ConfigFile pathName = new ConfigFile(fileName, accessFile);
        // If the open fails, the result is false and sawLastLine is set so no record is processed;
        // prepareParse, the close and the final flush still run.
        if (!reportState.requestParams.openBufferedReader(pathName)) {
            outcome = false;
            sawLastLine = true;
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(LOG_TAG, methodName,
                        "ERROR:Unable to open logfile for reading (" + fileName + ")");
            }
        } else {
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(LOG_TAG, methodName,
                        fileName + " is size:" + auditWriter.getEffectiveBytes());
            }
            // Same running total as in the new parser path.
            reportState.lastCheckTime += auditWriter.getEffectiveBytes();
            if (!auditWriter.hasImporter()) {
                // The title names the file for a plain log, and the database for an importer log.
                array[0] = FileUtils.getFilename(fileName);
            } else {
                array[0] = auditWriter.getName3() + " database";
            }
            outputWriter.getJobData().setReportTitle(
                    utilReportTypes.getReportTypeInEnglish(outputWriter.getJobData().typeOfReportIndexGet()) + " - "
                            + outputWriter.formatStatus(9, array));
        }
        // Called once before the first readLine.
        fileLocator.prepareParse();
        // Receives each record that passes every check below.
        LogContentHandler contentHandler = new LogContentHandler(fileName, this, reportState);
        String inputLine;
        // Uses & rather than &&, so all three operands are evaluated on every check; readLine is
        // called and inputLine assigned even on the check that ends the loop.
        while (!sawLastLine & outputWriter.isOk() & ((inputLine = fileLocator.readLine(pathName)) != null)) {
            lineNumber++;

            if (!(auditWriter.hasImporter() || auditWriter.isImporting())) {
                // Plain logs advance by the line's character count, to match the byte total;
                // importer and importing logs advance by 1 per record.
                reportState.estimatedTime += inputLine.length(); // ASCII
            } else {
                reportState.estimatedTime += 1; // Record at a time.
            }
            // Percent complete compares bytes read so far (estimatedTime) with the total for all
            // logs (processedBytes).
            reportState.setPercentCompleted(
                    (int) DateFormatter2.percent(reportState.estimatedTime, reportState.processedBytes));
            // Every dotLimit-th line publishes the percent to the job data and the writer, and
            // reissues status message 10.
            if (lineNumber % dotLimit == 0) { //	periodically publish the progress
                outputWriter.getJobData().setPercentComplete(reportState.getPercentCompleted());
                outputWriter.setPercent(reportState.getPercentCompleted());
                outputWriter.formatStatus(10, scopeAll);
            }
            // A zero or negative total gives 0.0 and avoids dividing by zero.
            if (reportState.processedBytes <= 0) {
                reportState.progressFraction = 0.0;
            } else {
                // Remainder of the percent done by progressLimit, with the quotient rounded to the
                // nearest integer (ties to even). Example: 25% with a limit of 10 gives 25 - 2*10
                // = 5; 27% gives 27 - 3*10 = -3.
                reportState.progressFraction =
                        Math.IEEEremainder((double) reportState.estimatedTime / reportState.processedBytes * 100.0, reportState.progressLimit);
            }
            // Called for every line, before any check on it.
            profilerUpdate(lineNumber, methodName, inputLine, outcome);

            // Counts every line read, including the header and rejected lines.
            reportState.reportEngine.recordsRead++;
            // isHeader is taken from hasHeader() before the loop, so only the first line read
            // can be counted as a header.
            if (isHeader) {
                isHeader = false;
                reportState.reportEngine.skippedRecords++;
                reportState.reportEngine.headerRecords++;
                if (logging.getInstance().pmedReady()) {
                    logging.getInstance().pmed(LOG_TAG, methodName, "HEADER record not used.");
                }
                cfgMaster.recordNote("HEADER record not used", inputLine);
            } else if (!fileLocator.verifyRecord(inputLine)) {
                // Checks run in this order: header, general verify, logfile-specific verify,
                // parse. Each failure counts the line as invalid and skipped, adds to the matching
                // failure counter, and records a note with the line.
                reportState.reportEngine.invalidRecords++;
                reportState.reportEngine.skippedRecords++;
                reportState.reportEngine.failedVerifyRecords++;
                cfgMaster.recordNote("FAILED verifyRecord", inputLine);
            } else if (!fileLocator.verifyRecordLogfileSpecific(inputLine)) {
                reportState.reportEngine.invalidRecords++;
                reportState.reportEngine.skippedRecords++;
                reportState.reportEngine.failedVerifyRecords++;
                cfgMaster.recordNote("FAILED verifyRecordLogfileSpecific", inputLine);

            } else if (!fileLocator.parseRecord(inputLine)) {
                reportState.reportEngine.invalidRecords++;
                reportState.reportEngine.skippedRecords++;
                reportState.reportEngine.failedParseRecords++;
                cfgMaster.recordNote("FAILED parseRecord", inputLine);
            } else {
                // Compares the parsed record's time with the request's start and stop.
                int dateTimeStatus = QueryMaster.checkDateTime(reportState.reportWriter.getDateTime(),
                        startTimeframe, stopTimeframe);
                // Any positive result drops the record without touching a counter; only 1000 also
                // ends reading this file. Zero or negative results go on to the checks below.
                if (dateTimeStatus > 0) {
                    if (dateTimeStatus == 1000) { // stop reading this logfile
                        sawLastLine = true;
                    }
                } else if (!fileLocator.useRecord()) {
                    // A record the filter chooses not to use counts only as skipped.
                    reportState.reportEngine.skippedRecords++;
                } else if (!reportState.getJobRequest().getTimeFilter().isSet(reportState.reportWriter.getDateTime())) {
                    // A record outside the request's time filter counts as skipped and as
                    // filtered.
                    reportState.reportEngine.skippedRecords++;
                    reportState.reportEngine.filteredRecords++;
                } else {
                    // When the base time changes, statistics are flushed before this record is
                    // added, so it is counted under its new base time.
                    if (reportState.reportWriter.isBaseDateTimeChanged()) {
                        reportState.reportWriter.setBaseTime(reportState.reportWriter.getDateTime());
                        reportState.reportEngine.flushStats();
                    }
                    contentHandler.readRawLog();
                }
            }
        }

        // Reasons are checked in this order: stop from the date check or a failed open,
        // cancellation, end of file, anything else.
        if (sawLastLine) {
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(LOG_TAG, methodName, "STOPPED PARSING logfile(" + auditWriter.getName3()
                        + "),reason(stopQuery)");
            }
        } else if (!(outputWriter.isOk())) {
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(LOG_TAG, methodName,
                        "STOPPED PARSING logfile(" + auditWriter.getName3() + "),reason(jmd.ifCancelled)");
            }
        } else if (inputLine == null) {
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(LOG_TAG, methodName,
                        "STOPPED PARSING logfile(" + auditWriter.getName3() + "),reason(inputLine==NULL)");
            }
        } else {
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(LOG_TAG, methodName,
                        "STOPPED PARSING logfile(" + auditWriter.getName3() + "),reason(UNKNOWN)");
            }
        }
        // Closed on every path, including a failed open.
        reportState.requestParams.closeBufferedReader(pathName);

//		delete the temp file created from the msde database.
        if (auditWriter.hasImporter()) {
            if (!FileUtils.deleteFile(fileName)) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(LOG_TAG, methodName,
                            "ERROR:unable to delete the temp file from msde database(" + fileName + ")");
                }
            }
        }
        // Final flush for this log.
        reportState.reportEngine.flushStats();
        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(LOG_TAG, methodName, "END.");
        }
        // False only when the file could not be opened.
        return outcome;
    }

    /**
     * Parses the current logfile as XML.
     *
     * @return true if the logfile was parsed
     */
    private boolean parseXmlLogfile() {
        // Becomes true only after a full parse or an ignorable parse error.
        boolean outcome = false;
        XmlErrorHandler errorHandler = null;
        InputSource inputSource = null;
        XMLReader xmlReader = null;
        FileInputStream fileInputStream = null;
        try
        {
            // raise the XML entity expansion limit
            System.setProperty("entityExpansionLimit", DateFormatter2.intToString("40000", cfgMaster.getMaxUrls()));
            // Points fileLocator at this log's filter, as the legacy path does.
            fileLocator = auditWriter.getFilter();
            xmlReader = XMLReaderFactory.createXMLReader();
            // do not resolve external entities
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            // Parse events go to a ReportContentHandler bound to this sink and the job state.
            xmlReader.setContentHandler(new ReportContentHandler(auditWriter.getFullName(), this, reportState));
            errorHandler = new XmlErrorHandler();
            // Kept in a local so the catch below can ask it whether a parse error may be ignored.
            xmlReader.setErrorHandler(errorHandler);
            File input = new File(auditWriter.getFullName());
            fileInputStream = new FileInputStream(input);
            inputSource = new InputSource(fileInputStream);
            // Blocks until the whole document has been read or an exception is thrown.
            xmlReader.parse(inputSource);
            outcome = true;
        } catch (IOException exception) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(LOG_TAG, "xmlParseSingle", exception);
            }
        } catch (SAXParseException spe) {
            // A parse error the handler does not treat as ignorable is logged and the result stays
            // false; an ignorable one counts as success.
            if (errorHandler != null && !errorHandler.isIgnorableError(spe)) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perrStackTrace(LOG_TAG, "xmlParseSingle", spe);
                }
            } else {
                // It's an ignorable error, so we can say it's a success.
                outcome = true;
            }
        }
        catch (SAXException saxException) {
            // Other SAX errors only get logged; SAXParseException is caught first because it
            // extends SAXException.
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(LOG_TAG, "xmlParseSingle", saxException);
            }
        } catch (Exception error) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(LOG_TAG, "xmlParseSingle", error);
            }
        } finally {
            try {
                // Errors while closing are logged and not thrown.
                fileInputStream.close();
            } catch (Exception error) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perrStackTrace(LOG_TAG, "xmlParseSingle", error);
                }
            }
        }
        return outcome;
    }

    /**
     * Loads the sample logfile shipped with the product.
     *
     * @return a list holding the sample logfile
     */
    private List<LogfileData> loadSampleLogs() {
        List<LogfileData> timeframeLogs = new ArrayList<>();
        // The sample log lives in the "logs" folder under the product's samplereports database
        // path.
        String logPath = utilProductPaths.createDbPath("samplereports");
        logPath += utilProductPaths.getFileSeparator() + "logs" + utilProductPaths.getFileSeparator() + "W320000101.log";
        // Also sets auditWriter, so the sample log is the current log even before the parse loop
        // runs.
        auditWriter = new LogfileData(logPath, "W3",
                new MicrosoftProxyLogParser(cfgMaster, 0));
        // Marked new and its size refreshed so getEffectiveBytes gives its real size when
        // isDataAvailable sums the bytes.
        auditWriter.setStatusNew();
        auditWriter.refreshFileSize();
        // Gives the log its parse settings before it is parsed.
        auditWriter.passesFilter();
        timeframeLogs.add(auditWriter);
        return timeframeLogs;
    }

    /**
     * Returns "-Download/" for a download; otherwise "(Hit)/" for multimedia, push, SSL or
     * flag-thirty-two records; otherwise an empty string. The later checks set the same values, so
     * their order does not change the result.
     */
    public String describeHitType() {
        Object[] array = {""};
        String format = "";
        StringBuffer sb = new StringBuffer();
        array[0] = "";
        boolean notify = false;
        if (reportState.reportWriter.isDownloads()) {
            array[0] = "Download";
            format = "-{0}/";
            notify = true;
        } else {
            if (reportState.reportWriter.isMultimedia()) {
                array[0] = "Hit";
                format = "({0})/";
                notify = true;
            } else if (reportState.reportWriter.isPush()) {
                array[0] = "Hit";
                format = "({0})/";
                notify = true;
            }
            if (reportState.reportWriter.isSsl()) {
                array[0] = "Hit";
                format = "({0})/";
                notify = true;
            }
            if (reportState.reportWriter.isFlagThirtyTwo()) {
                array[0] = "Hit";
                format = "({0})/";
                notify = true;
            }
        }
        if (notify) {
            // The {0} placeholder in the chosen format takes array[0], for example "Download" in
            // "-{0}/".
            sb.append(utilProperties.format(format, array));
        }
        return sb.toString();
    }

    /**
     * A record carrying a match result returns that result. Otherwise it is not reportable when
     * its category is enabled or when flag one, two, four or thirty-two is set, and it is
     * reportable in any other case.
     */
    public boolean isReportable(QueryRecord aConnection) {
        boolean outcome = true;
        Boolean match = aConnection.getMatchResult();
        if (match != null) {
            return match.booleanValue();
        }
        if (listhackInterface.getInstance().isCategoryEnabled(aConnection.getCategoryIndex()))
        {
            outcome = false;
        } else if (aConnection.isFlagTwo() || aConnection.isFlagFour() || aConnection.isFlagOne() || aConnection.isFlagThirtyTwo()) {
            outcome = false;
        }
        return outcome;
    }

    /**
     * Does nothing unless the job is paused. When paused, it resumes the job, updates timing, logs
     * the call result, then logs the requestor, current log, IDs, visits, kilobytes, footnote size
     * and progress counters, and the memory use.
     */
    @Override
    public void profilerDump(long elapsedTime,
                             String methodName,
                             String profilerKey,
                             boolean logUrl) {
        if (reportState.isPaused()) {
            reportState.resume();
            outputWriter.updateTiming(reportState);
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(LOG_TAG, methodName, "(" + elapsedTime + ")");
            }
            reportState.reportWriter.logCallResult(logUrl, methodName, profilerKey);
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(LOG_TAG, methodName, "");
            }
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(LOG_TAG, methodName, "->Requestor(" + reportState.getJobRequest().getRequestor() + ")");
            }
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(LOG_TAG, methodName, "->Current Logfile(" + auditWriter.getName3() + ")");
            }
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(LOG_TAG, methodName, "->IDs(" + reportState.processedCount + ")," + "Visits:(" + reportState.reportEngine.getStats().getVisitCount() + ")," + "Bytes:(" + (long) reportState.reportEngine.getStats().getKilobytes() + ")");
            }
            // The footnote size is logged only when a footnote exists.
            if (reportState.reportEngine.footnote != null) {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(LOG_TAG, methodName, "->topWebSites.size(" + reportState.reportEngine.footnote.size() + ")");
                }
            }
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(LOG_TAG, methodName, "->Time to Create Report(" + reportState.elapsedTime
                        + "),Percent Completed(" + reportState.getPercentCompleted() + "),Current Bytes Read("
                        + reportState.estimatedTime + "),Total Bytes To Read(" + reportState.processedBytes + ")");
            }
            SystemUtils.logMemory();
        }
    }

    /**
     * Opens the audit file for aURL the first time the key is seen and returns the cached file on
     * later calls. A failed open stores null, so it is not retried and later calls get null.
     */
    private ConfigFile openUserAuditFile(String aURL) {
        if (!reportState.attributes.containsKey(aURL)) {
            String updatedURL = aURL;
            // Slashes and backslashes become underscores and the text is lowercased before
            // collapseTokens, so "Site/Page" is named from "site_page" as "~" + the result +
            // ".txt".
            updatedURL = updatedURL.replace('/', '_');
            updatedURL = updatedURL.replace('\\', '_');
            String partialUserAuditResultsPathName = "~" + StringUtil.collapseTokens(updatedURL.toLowerCase(), " ") + ".txt";
            String userAuditResultsPathName = UserAuditReport.getUserAuditPath(partialUserAuditResultsPathName);
            ConfigFile ifile = new ConfigFile(userAuditResultsPathName);
            // The audit folder is made on first use; the file is written anew for each run.
            new File(userAuditResultsPathName).getParentFile().mkdirs();
            if (!reportState.requestParams.openStreamWriter(ifile, true)) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance()
                            .perr(LOG_TAG, "openUserAuditDataFile",
                                    "ERROR:" + aURL + "->" + userAuditResultsPathName);
                }
                // The key is the original aURL, not the file name; getLowLevelData2 matches IDs
                // and category names against these keys.
                reportState.attributes.put(aURL, null);
            } else {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance()
                            .pmin(LOG_TAG, "openUserAuditDataFile",
                                    "OPEN:" + aURL + "->" + userAuditResultsPathName);
                }
                reportState.attributes.put(aURL, ifile);
            }
        }
        return (ConfigFile)reportState.attributes.get(aURL);
    }

    /**
     * Closes every writer opened through openUserAuditFile and skips null entries from failed
     * opens. The map entries stay, so getLowLevelData2 can still find the file paths afterwards.
     */
    @Override
    public void closeUserAuditDataFiles2() {
        String methodName = "closeUserAuditDataFiles";
        Iterator<ConfigFile> iter = reportState.attributes.values().iterator();
        while (iter.hasNext()) {
            ConfigFile ifile = iter.next();
            if (ifile != null) {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(LOG_TAG, methodName, "CLOSE: ->" + ifile);
                }
                FileUtils.closeStreamWriter(ifile);
            }
        }
    }

    /**
     * Writes the job's message buffer as one line to the audit file keyed by aURLWords, opening
     * that file on first use. Failures are logged and not thrown, so one bad write does not stop
     * the parse.
     */
    public void writeUserAuditData3(String aURLWords) {
        try {
            // Kept in a field so the error log below can name the file involved.
            currentUrlStorage = openUserAuditFile(aURLWords);
            reportState.requestParams.writeLine(reportState.messageBuffer.toString(), currentUrlStorage);
        } catch (Exception error) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(LOG_TAG, "writeUserAuditData",
                        "ERROR:currentUrlStorage(" + currentUrlStorage + ")");
            }
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(LOG_TAG, "writeUserAuditData", error);
            }
        }
    }

    /** Adds the current record, which the timeframe filter passed on, to the report engine. */
    public boolean accept() {
        // A record the engine refuses counts as skipped; isSupported runs only after a successful
        // add, and the result goes back to the caller.
        boolean added = reportState.reportEngine.addData();
        if (!added) {
            reportState.reportEngine.skippedRecords++;
        } else {
            isSupported();
        }
        return added;
    }
}
