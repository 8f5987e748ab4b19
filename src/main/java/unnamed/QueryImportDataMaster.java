/*
 * Imports report data by reading XML entries out of archive files. isDataAvailable gathers log
 * files, picks the archives for the report's timeframe (or one sample archive) and parses each
 * archive's /high.xml. getLowLevelData2 then parses per-name low-level entries from the same
 * archives and returns the URL lists held in reportData.urlsByCategory. Both routes go through
 * parseSingle, which feeds one archive entry to a shared SAX reader after passing the archive and
 * entry names to its handlers. The reader and handlers are created only in isDataAvailable, so it
 * has to run before getLowLevelData2 or parseSingle on the same instance.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.List;
import java.util.Vector;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;
import wc.utils.utilReportTypes;
import wc.utils.war.warFileHandler;
import wc.utils.xml.xmlLogfiles;

public class QueryImportDataMaster extends QueryMaster {
    private static final String LOG_NAME = "queryImportDataMaster";
    /**
     * Static, so one decoder is shared by every instance; parseSingle replaces it with a fresh
     * decoder before each parse.
     */
    private static CharsetDecoder decoder = null;
    /**
     * Set to the archive being processed by the loops in isDataAvailable and getLowLevelData2. It
     * is also overwritten while getTotalBytes walks its list, so after any of them it holds the
     * last element visited.
     */
    public LogfileData currentWarFile = null;
    /**
     * Category index meaning no category filter: the /high.xml parse uses it, and getLowLevelData2
     * returns URLs from every category list when given it.
     */
    public static final int ALL_CATEGORIES = -1;
    private static final long POLL_INTERVAL_MS = 250;
    private static long lastUpdate = 0;
    /**
     * Archive and entry names of the current parse; their setters also pass them to both handlers.
     */
    private String warFileName = null;
    private String entryName = null;
    /**
     * Parser and handlers are public and are created only in isDataAvailable; parseSingle and the
     * two name setters dereference them.
     */
    public XMLReader xmlReader = null;
    public ImportDataContentHandler contentHandler = null;
    public ImportDataDeleteHandler secondaryHandler = null;
    public ImportDataErrorHandler errorHandler = null;
    public InputSource inputSource = null;

    /**
     * Returns true when the high-level pass finishes without cancellation or an uncaught error,
     * even if every archive was skipped or failed to parse. For live data it first collects log
     * files and runs a search job over them, then parses /high.xml of each archive in the
     * timeframe.
     */
    @Override
    public boolean isDataAvailable() {
        final String methodName = "getHighLevelData";
        boolean success = true; // assume true then false
        String warFileWithPath = "";
        String fileName = "";

        try {
            monitor.setReportData(reportData);
            messageArgs[0] = utilReportTypes.getReportTypeInEnglish(reportData.getSettings().getReportTypeIndex());
            monitor.showMessage(10, messageArgs);
            monitor.showMessage(11);
            Vector warFiles;
            // Live data goes through log collection and timeframe selection; sample data skips
            // both and uses the single sample archive.
            if (!reportData.getSettings().getDataSource().isSample()) {
                int iProcess = 0;
                Vector logsToProcess = new Vector();
                // A reportable job leaves iProcess at 0, so compressed log files are left out; any
                // other job includes them.
                if (monitor.getJob().isReportable()) {
                    iProcess = 0;
                } else {
                    iProcess = 1;
                }

                // Boolean.valueOf treats only a case-insensitive true as true, so any other stored
                // value, such as yes, turns the check off. With it off, logsToProcess stays empty
                // and the search job below is not run.
                Boolean doLogfileValidation = Boolean.valueOf(ReportPreferences.getInstance().getPreference("check.logfiles.reports", "true"));
                if (doLogfileValidation.equals(false)) {
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(LOG_NAME, methodName, "Logfile check disabled in preferences. Do NOT check logfile data.");
                    }
                } else {
                    for (xmlLogfiles lf : cfgMaster.xmgr.getXmlLogfiles()) {
                        // compressed log files are only read when iProcess is set
                        if (!lf.isAnyCompressed() || iProcess != 0) {
                            for (LogfileData logfileData : lf.getLogsToReadIterator()) {
                                logsToProcess.add(logfileData);
                            }
                        }
                    }
                }

                // find the start and stop times of the collected log files
                if (logsToProcess.isEmpty() == false) {
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(LOG_NAME, methodName, "Number of files to find start and stop times for (" + logsToProcess.size() + ")");
                    }
                    LogfileSearchJob task = new LogfileSearchJob(cfgMaster, logsToProcess, false);
                    task.setParentJob(monitor.getJob());
                    task.performJob();
                } else {
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(LOG_NAME, methodName, "No new files to update!");
                    }
                }

                warFiles = cfgMaster.xmgr.getXmlForTimeframe(reportData.getSettings().getTimeframeScope(), reportData.getSettings().getTimeframeStart(), reportData.getSettings().getTimeframeEnd());
            } else {
                warFiles = getSampleReports();
            }

            // Total bytes of all archives is the denominator for byte-based progress. Each archive
            // that opens and closes without an exception adds its own size to progressDone at the
            // end of its iteration, e.g. archives of 300 and 700 bytes give progressDone 300 and
            // then 1000 against a total of 1000.
            reportData.progressTotal = getTotalBytes(warFiles);
            setTotalBytes(reportData.progressTotal);

            // The reader, content handler and error handler built here are stored in fields and
            // reused for every parseSingle call, including the ones from getLowLevelData2, which
            // does not create them.
            xmlReader = XMLReaderFactory.createXMLReader();
            // keep external entities out of the parsed archives
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            contentHandler = new ImportDataContentHandler(this);
            xmlReader.setContentHandler(contentHandler);

            errorHandler = new ImportDataErrorHandler();
            xmlReader.setErrorHandler(errorHandler);
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(LOG_NAME, methodName, "number of war files(" + warFiles.size() + ")");
            }
            RequestTimer start = new RequestTimer();
            // Stops early once the monitor is no longer running; whether that was a cancellation
            // is checked after the loop.
            for (int i = 0; i < warFiles.size() && monitor.isRunning(); i++) {
                currentWarFile = (LogfileData) warFiles.elementAt(i);
                // Sample archives are looked up under the samplereports xml folder; live archives
                // are located from their configuration and the report's category type.
                if (reportData.getSettings().getDataSource().isSample()) {
                    warFileWithPath = utilProductPaths.createDbPath("samplereports")
                            + utilProductPaths.getFileSeparator()
                            + "xml"
                            + utilProductPaths.getFileSeparator()
                            + currentWarFile.getWarFileName();
                } else {
                    warFileWithPath = utilProductPaths.createXmlCfgPath(currentWarFile.getConfiguration(),
                            cfgMaster.getTypeOfCategoriesForReport(),
                            currentWarFile.getWarFileName());
                }
                // A missing archive is skipped before any progress is added, so the final percent
                // can stay below 100.
                if (!cfgMaster.configFileEditor.fileExists(warFileWithPath)) {
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(LOG_NAME, methodName, "WARNING:war file does not exist(" + warFileWithPath + ")");
                    }
                    // skip this war file
                    continue;
                }
                try {
                    warFileHandler warHandler = new warFileHandler(warFileWithPath);
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(LOG_NAME, methodName, "war file(" + (i + 1) + ") of (" + warFiles.size() + ") opened(" + currentWarFile.getWarFileName() + ")");
                    }

                    // Only the /high.xml entry is read here, with no category filter.
                    // parseSingle's boolean result is not checked, so a failed parse still counts
                    // toward progress.
                    parseSingle(warHandler, "/high.xml", ALL_CATEGORIES);

                    // Parse errors are handled inside parseSingle and do not reach the catches
                    // below; those handle failures in opening or closing the archive.
                    warHandler.close();
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(LOG_NAME, methodName, "war file(" + (i + 1) + ") of (" + warFiles.size() + ") closed(" + currentWarFile.getWarFileName() + ")");
                    }
                } catch (IOException e) {
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(LOG_NAME, methodName, "ERROR:1:bad warFilename(" + warFileWithPath + ")");
                    }
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perrStackTrace(LOG_NAME, methodName, e);
                    }
                    continue;
                } catch (Exception e) {
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(LOG_NAME, methodName, "ERROR:2:bad warFilename(" + warFileWithPath + ")");
                    }
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perrStackTrace(LOG_NAME, methodName, e);
                    }
                    continue;
                }

                // The size is looked up again from disk; a file missing at this point counts as 0
                // bytes.
                reportData.progressDone = reportData.progressDone + getWarFileBytes(warFileWithPath);
                reportData.setPercent((int) DateFormatter2.percent(reportData.progressDone, reportData.progressTotal));

                monitor.getJob().setPercentComplete(reportData.getPercent());
                monitor.setProgress(reportData.getPercent());
            }
            // Cancellation makes the result false; a loop that stopped for any other reason falls
            // through to the success path, which sets progress to 99.
            if (monitor.isCancelled()) {
                success = false;

                if (logging.getInstance().pdebugReady()) {
                    logging.getInstance().pdebug(LOG_NAME, methodName, "This Report Was Cancelled");
                }
            } else {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(LOG_NAME, methodName, warFiles.size() + " war files processed in " + start.getElapsed());
                }
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(LOG_NAME, methodName, "number of ids found(" + reportData.stats.getStatsGroups().size() + ")");
                }
                monitor.setProgress(99);

                // ok upon success
                monitor.setReportData(reportData);
                // Only an OK status is changed: with recordCount zero or negative it becomes NO
                // DATA, and any other status is kept.
                if (reportData.status.equals("OK")) {
                    if (reportData.recordCount <= 0) {
                        reportData.status = "NO DATA";
                    }
                }
            }
        } catch (Exception e) {
            // Any exception outside the per-archive catches, such as from creating the reader or
            // from the timeframe lookup, makes the result false. The warFileHandler path logged is
            // the last one built, or empty if the failure came before the loop.
            ErrorRecorder.recordExceptionDetails(LOG_NAME, methodName, e);
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(LOG_NAME, methodName, "ERROR:warFilename(" + warFileWithPath + ")");
            }
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(LOG_NAME, methodName, "ERROR:" + e.toString());
            }
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(LOG_NAME, methodName, e);
            }
            success = false;
        }

        return success;
    }

    /**
     * Builds the list of low-level entry names for one name or for every group, and adds entries
     * for each group's login names when results are not grouped. It then parses every listed entry
     * from every archive and returns the URLs gathered per category. Returns an empty vector when
     * cancelled and null when an exception escapes, so callers must tell these apart. Uses the
     * reader and handlers that isDataAvailable created.
     */
    @Override
    public Vector getLowLevelData2(String currentVisualName, int catIndexOfDesiredCat) {
        final String methodName = "getLowLevelData";
        Vector returnData = new Vector();

        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(LOG_NAME, methodName, "param:currentVisualName(" + currentVisualName + "),catIndex(" + catIndexOfDesiredCat + ")");
        }

        try {
            reportData.totalUrls = 0;
            reportData.reset();

            monitor.setReportData(reportData);
            monitor.setStatusText("Gathering preliminary low-level information...");
            monitor.getJob().setDescription(utilReportTypes.getReportTypeInEnglish(monitor.getJob().typeOfReportIndexGet()) + " - " + monitor.getStatusText());
            monitor.setProgress(0);
            Vector dataObjectNameList = new Vector(); // names of the low-level xml files to parse
            // The all-ids label means every stats group is visited; a cancellation ends the walk,
            // keeping the names gathered so far.
            if (currentVisualName.equals(CategoryConstants.allIdsLabel)) {
                for (GroupData dataObject : reportData.stats.getStatsGroups().values()) {
                    if (monitor.isCancelled()) {
                        break;
                    }
                    // A group is skipped for lacking visits in the category only when a specific
                    // category is asked for and the settings filter by category; otherwise every
                    // group is used.
                    if (catIndexOfDesiredCat != ALL_CATEGORIES && reportData.getSettings().isFilteredByCategory()) {
                        if (!dataObject.hasCategoryVisits(catIndexOfDesiredCat)) {
                            continue;
                        }
                    }
                    Vector tempDataObjectNames = getXmlLowFiles2(dataObject.getLabel());

                    monitor.setStatusText("Gathering preliminary low-level information for \"" + dataObject.getLabel() + "\"...");
                    monitor.getJob().setDescription(utilReportTypes.getReportTypeInEnglish(reportData.getSettings().getReportTypeIndex()) + " - " + monitor.getStatusText());

                    if (logging.getInstance().pmedReady()) {
                        logging.getInstance().pmed(LOG_NAME, methodName, "current dataObject.name(" + dataObject.getLabel() + "),xml files(" + tempDataObjectNames.size() + ")");
                    }
                    for (int index2 = 0; index2 < tempDataObjectNames.size(); index2++) {
                        // contains keeps each entry name once even when several groups map to the
                        // same file. The check is a linear scan, so the cost grows with the square
                        // of the list length.
                        if (dataObjectNameList.contains((String) tempDataObjectNames.elementAt(index2)) == false) {
                            dataObjectNameList.addElement((String) tempDataObjectNames.elementAt(index2));
                        }
                    }
                }
            } else {
                // A single name adds its entries without a duplicate check, which is enough since
                // the list is still empty here.
                dataObjectNameList.addAll(getXmlLowFiles2(currentVisualName));
            }

            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(LOG_NAME, methodName, "number of low-level xml data files found(" + dataObjectNameList.size() + ")");
            }

            // When results are not grouped, each name's login names are looked up and their
            // entries are appended, skipping ones already listed.
            if (reportData.getSettings().getGrouping().isGrouped() == false) {
                // add the files of the login names found for each name
                if (currentVisualName.equals(CategoryConstants.allIdsLabel)) {
                    for (GroupData dataObject : reportData.stats.getStatsGroups().values()) {
                        if (monitor.isCancelled()) {
                            break;
                        }
                        if (logging.getInstance().pmedReady()) {
                            logging.getInstance().pmed(LOG_NAME, methodName, "current dataObject.name(" + dataObject.getLabel() + ")");
                        }
                        if (catIndexOfDesiredCat != ALL_CATEGORIES && reportData.getSettings().isFilteredByCategory()) {
                            if (!dataObject.hasCategoryVisits(catIndexOfDesiredCat)) {
                                continue;
                            }
                        }
                        // The lookup result is stored on the shared stats object, so it is
                        // overwritten for each group and holds the last group's names afterwards.
                        reportData.stats.loginNamesForIp = reportData.stats.findLoginNames(dataObject.getLabel());
                        if (logging.getInstance().pdebugReady()) {
                            logging.getInstance().pdebug(LOG_NAME, methodName, "loginNamesForIp:size(" + reportData.stats.loginNamesForIp.size() + "),"
                                    + "toString(" + reportData.stats.loginNamesForIp.toString() + ")");
                        }
                        if (reportData.stats.loginNamesForIp != null && reportData.stats.loginNamesForIp.isEmpty() == false) {
                            if (logging.getInstance().pmedReady()) {
                                logging.getInstance().pmed(LOG_NAME, methodName, "lookup low-level data for ip based on login names(" + reportData.stats.loginNamesForIp.toString() + ")");
                            }
                            Vector tempDataObjectNames = new Vector();
                            // This loop also stops when the monitor stops running; null or empty
                            // login names are skipped.
                            for (int index2 = 0; monitor.isRunning() && index2 < reportData.stats.loginNamesForIp.size(); index2++) {
                                String thisLoginName = (String) reportData.stats.loginNamesForIp.elementAt(index2);
                                if (thisLoginName != null && thisLoginName.equals("") == false) {
                                    tempDataObjectNames = getXmlLowFiles2(thisLoginName);
                                    for (int index3 = 0; index3 < tempDataObjectNames.size(); index3++) {
                                        if (dataObjectNameList.contains((String) tempDataObjectNames.elementAt(index3)) == false) {
                                            dataObjectNameList.addElement((String) tempDataObjectNames.elementAt(index3));
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Same login-name expansion as above, for just the requested name.
                    reportData.stats.loginNamesForIp = reportData.stats.findLoginNames(currentVisualName);
                    if (reportData.stats.loginNamesForIp != null && reportData.stats.loginNamesForIp.isEmpty() == false) {
                        if (logging.getInstance().pmedReady()) {
                            logging.getInstance().pmed(LOG_NAME, methodName, "lookup low-level data for ip based on login names(" + reportData.stats.loginNamesForIp.toString() + ")");
                        }
                        Vector tempDataObjectNames = new Vector();
                        for (int index2 = 0; monitor.isRunning() && index2 < reportData.stats.loginNamesForIp.size(); index2++) {
                            String thisLoginName = (String) reportData.stats.loginNamesForIp.elementAt(index2);
                            if (thisLoginName != null && thisLoginName.equals("") == false) {
                                tempDataObjectNames = getXmlLowFiles2(thisLoginName);
                                for (int index3 = 0; index3 < tempDataObjectNames.size(); index3++) {
                                    if (dataObjectNameList.contains((String) tempDataObjectNames.elementAt(index3)) == false) {
                                        dataObjectNameList.addElement((String) tempDataObjectNames.elementAt(index3));
                                    }
                                }
                            }
                        }
                    }
                }

                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(LOG_NAME, methodName, "number of low-level xml data files found(" + dataObjectNameList.size() + ")");
                }
            }

            Vector warFiles;
            // After a cancellation no archives are listed, so the parse loop is skipped and the
            // cancelled branch below returns an empty vector.
            if (monitor.isCancelled()) {
                warFiles = new Vector();
            } else {
                // Archives are chosen the same way as in isDataAvailable, but without the log
                // collection and search step.
                if (reportData.getSettings().getDataSource().isSample()) {
                    warFiles = getSampleReports();
                } else {
                    warFiles = cfsCfgMaster.xmgr.getXmlForTimeframe(reportData.getSettings().getTimeframeScope(), reportData.getSettings().getTimeframeStart(), reportData.getSettings().getTimeframeEnd());
                }
            }

            reportData.progressDone = 0;
            // Progress here counts parse steps, not bytes: one per entry name per archive. For
            // example, 3 archives and 4 entry names give a total of 12, and each parse adds 1. The
            // long casts keep the product from overflowing int.
            reportData.progressTotal = ((long) warFiles.size() * (long) dataObjectNameList.size());
            reportData.setPercent((int) DateFormatter2.percent(reportData.progressDone, reportData.progressTotal));
            monitor.getJob().setPercentComplete(reportData.getPercent());
            monitor.setProgress(reportData.getPercent());

            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(LOG_NAME, methodName, "number of war files(" + warFiles.size() + "),low-level xml files(" + dataObjectNameList.size() + ")");
            }

            for (int i = 0; i < warFiles.size() && monitor.isRunning(); i++) {
                currentWarFile = (LogfileData) warFiles.elementAt(i);
                String warFileWithPath = "";
                if (reportData.getSettings().getDataSource().isSample()) {
                    warFileWithPath = utilProductPaths.createDbPath("samplereports")
                            + utilProductPaths.getFileSeparator()
                            + "xml"
                            + utilProductPaths.getFileSeparator()
                            + currentWarFile.getWarFileName();
                } else {
                    warFileWithPath = utilProductPaths.createXmlCfgPath(currentWarFile.getConfiguration(), cfgMaster.getTypeOfCategoriesForReport(), currentWarFile.getWarFileName());
                }
                // A missing archive is skipped and its entries never add progress, so the percent
                // can end below 100.
                if (!cfgMaster.configFileEditor.fileExists(warFileWithPath)) {
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(LOG_NAME, methodName, "ERROR:war file does not exist(" + currentWarFile.getWarFileName() + ")");
                    }
                    // skip this war file
                    continue;
                }
                try {
                    warFileHandler warHandler = new warFileHandler(warFileWithPath);
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(LOG_NAME, methodName, "xml files(" + dataObjectNameList.size() + ") war file(" + (i + 1) + ") of (" + warFiles.size() + ") opened(" + currentWarFile.getWarFileName() + ")");
                    }
                    String tempDataObjectName = null;
                    // The entry loop ends when the monitor stops running or when
                    // reportData.stats.isWithinLimits returns false. The test is repeated before
                    // each entry, including the first entry of every later archive.
                    for (int lowFileIndex = 0; monitor.isRunning() && reportData.stats.isWithinLimits(reportData.getSettings().isFilteredByCategory(), null, -1) == true && lowFileIndex < dataObjectNameList.size(); lowFileIndex++) {
                        tempDataObjectName = (String) dataObjectNameList.elementAt(lowFileIndex);
                        if (logging.getInstance().pminReady()) {
                            logging.getInstance().pmin(LOG_NAME, methodName, "parsing:file(" + warHandler.getFilename() + "->" + tempDataObjectName + "),totalUrls(" + reportData.totalUrls + ")");
                        }
                        // Every listed name is tried in every archive. parseSingle's result is
                        // ignored and progress advances either way; an entry under /low that an
                        // archive lacks is not logged there.
                        parseSingle(warHandler, tempDataObjectName, catIndexOfDesiredCat);

                        reportData.progressDone += 1;
                        reportData.setPercent((int) DateFormatter2.percent(reportData.progressDone, reportData.progressTotal));
                        monitor.getJob().setPercentComplete(reportData.getPercent());
                        monitor.setProgress(reportData.getPercent());
                    }
                    warHandler.close();
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(LOG_NAME, methodName, "xml files(" + dataObjectNameList.size() + ") war file(" + (i + 1) + ") of (" + warFiles.size() + ") closed(" + currentWarFile.getWarFileName() + ")");
                    }
                } catch (IOException e) {
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(LOG_NAME, methodName, "ERROR:bad warFilename(" + warFileWithPath + ")");
                    }
                } catch (Exception e) {
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(LOG_NAME, methodName, "ERROR:bad warFilename(" + warFileWithPath + ")");
                    }
                }
            }
            // return all lowlevel data
            returnData = new Vector();
            if (monitor.isCancelled()) {
                if (logging.getInstance().pdebugReady()) {
                    logging.getInstance().pdebug(LOG_NAME, methodName, "This Report Was Cancelled");
                }
            } else {
                // return all the lowlevel data for all the categories
                if (catIndexOfDesiredCat == QueryImportDataMaster.ALL_CATEGORIES) {
                    for (List list : reportData.urlsByCategory.values()) {
                        returnData.addAll(list);
                    }
                } else {
                    // return only the lowlevel data for just the given category
                    if (reportData.urlsByCategory.containsKey(catIndexOfDesiredCat)) {
                        returnData.addAll(reportData.urlsByCategory.get(catIndexOfDesiredCat));
                    }
                }
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(LOG_NAME, methodName, "urls found(" + returnData.size() + ")");
                }
            }
        } catch (Exception e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(LOG_NAME, methodName, e);
            }
            // Null signals failure, unlike the empty vector returned on cancellation or when
            // nothing was found.
            returnData = null;
        }

        return returnData;
    }

    @Override
    public Vector getXmlLowFiles2(String currentVisualName) {
        Vector returnValue = new Vector();

        if (reportData.getSettings().getDataSource().isSample()) {
            returnValue.addElement("/low/sample_user_name.xml");
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(LOG_NAME, "getXmlLowFiles", "Sample Report Data(/low/sample_user_name.xml)");
            }
        } else {
            returnValue.addElement(utilProductPaths.createXmlLowArchivePath(currentVisualName + ".xml"));
        }

        return returnValue;
    }

    /**
     * Represents the sample data source as one archive entry with zero counts, marked new. The two
     * parse loops place it under the samplereports xml folder by its archive file name.
     */
    private Vector getSampleReports() {
        Vector result = new Vector();
        LogfileData tempiw = new LogfileData("data",
                (utilProductPaths.createDbPath("samplereports") + utilProductPaths.getFileSeparator() + "xml"),
                "n/a",
                0l, 0l, 0l, 0l, 0, 0l, 0l, 0l, 0l, 0l, 0l, null, null, false);
        tempiw.setStatusNew();
        result.addElement(tempiw);
        return result;
    }

    /**
     * Parses one entry of an open archive with the shared reader, after pushing the archive and
     * entry names to both handlers and giving them a fresh timer. Returns true on a complete
     * parse, on a parse error the error handler calls ignorable, or on a deliberate early stop.
     * Returns false on any other failure, after logging it, except for an entry missing under
     * /low.
     */
    public boolean parseSingle(warFileHandler warFile, String targetXmlfileWithPath, int desiredCatIndex) {
        Object[] args = new Object[1];
        boolean success = false;
        try {
            // The monitor may be null here, in which case no job description is updated.
            if (monitor != null) {
                args[0] = warFile.getFilename() + "->" + targetXmlfileWithPath;
                monitor.getJob().setDescription(utilReportTypes.getReportTypeInEnglish(monitor.getJob().typeOfReportIndexGet()) + " - " + monitor.showMessage(12, args));
            }
            // Set before every parse from the configured maximum URL count; as a system property
            // it is visible to the whole JVM, not just this reader.
            System.setProperty("entityExpansionLimit", String.valueOf(DateFormatter2.percentFromStrings("40000", String.valueOf(cfgMaster.getMaxUrls()))));
            InputStream archiveFileInputStream = warFile.openInputStream(targetXmlfileWithPath);
            // A decoder from newDecoder reports malformed input instead of replacing it, so
            // invalid bytes end the parse with an exception and a false result.
            decoder = Charset.forName(LocaleSetup.getUtf8Name()).newDecoder();
            InputStreamReader tis = new InputStreamReader(archiveFileInputStream, decoder);
            // Both setters forward the names to the content and error handlers, so these must
            // exist before this call.
            setWarFileName(warFile.getFilename());
            setEntryName(targetXmlfileWithPath);
            inputSource = new InputSource(tis);
            // One timer is shared by both handlers for this parse.
            RequestTimer myTimer = new RequestTimer();
            contentHandler.setProgressTracker(myTimer);
            errorHandler.setProgressTracker(myTimer);
            xmlReader.parse(inputSource);
            success = true;
        } catch (IOException e) {
            // Only a missing entry whose path starts with /low is silenced. The text must sit
            // after position 0, which the class-name prefix of toString provides, and the result
            // stays false either way.
            if (e.toString().indexOf("File Does Not Exist In Archive") > 0 && targetXmlfileWithPath.startsWith("/low")) {
                // a low-level file missing from the archive is not logged
            } else {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perrStackTrace(LOG_NAME, "parseSingle", e);
                }
            }
        } catch (SAXParseException e) {
            // Errors that the error handler classes as ignorable count as success.
            if (errorHandler.isIgnorable(e)) {
                success = true;
            } else {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perrStackTrace(LOG_NAME, "parseSingle", e);
                }
            }
        } catch (SAXException e) {
            // a SAXException with the message OK ends the parse early on purpose
            if (e.toString().startsWith("org.xml.sax.SAXException: OK")) {
                // toString has the form class name, colon, message, so any message beginning with
                // OK matches, and the partial parse counts as success.
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(LOG_NAME, "parseSingle", "xml file(" + getWarFileName() + "->" + getEntryName() + ") not completely parsed.");
                }
                success = true;
            } else {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perrStackTrace(LOG_NAME, "parseSingle", e);
                }
            }
        } catch (Exception e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(LOG_NAME, "parseSingle", e);
            }
        }
        return success;
    }

    /**
     * Builds a suffix from the current connection's categories. A downloads supplemental category
     * gives pattern -{0}/ with Download. Otherwise banner ads, push, multimedia, or a supplemental
     * index of -1 each give ({0})/ with Hit, and anything else yields an empty string. The later
     * checks set the same values, so only the downloads check changes which label wins.
     */
    public String getReportLabel() {
        Object[] args = new Object[1];
        String msgFormat = "";
        StringBuffer contentLabel = new StringBuffer();
        args[0] = "";
        boolean labelIt = false;
        if (listhackInterface.getInstance().isDownloads(reportData.currentConnection.getCategoryIndexSupplemental())) {
            args[0] = "Download";
            msgFormat = "-{0}/";
            labelIt = true;
        } else {
            if (listhackInterface.getInstance().isBannerAds(reportData.currentConnection.getCategoryIndex())) {
                labelIt = true;
                args[0] = "Hit";
                msgFormat = "({0})/";
            } else if (listhackInterface.getInstance().isPush(reportData.currentConnection.getCategoryIndex())) {
                labelIt = true;
                args[0] = "Hit";
                msgFormat = "({0})/";
            }
            if (listhackInterface.getInstance().isMultimedia(reportData.currentConnection.getCategoryIndexSupplemental())) {
                labelIt = true;
                args[0] = "Hit";
                msgFormat = "({0})/";
            }
            if (reportData.currentConnection.getCategoryIndexSupplemental() == -1) {
                labelIt = true;
                args[0] = "Hit";
                msgFormat = "({0})/";
            }
        }
        if (labelIt) {
            contentLabel.append(utilProperties.format(msgFormat, args));
        }
        return contentLabel.toString();
    }

    /**
     * Sums the on-disk sizes of the listed archives, located by configuration and category type,
     * with missing files adding 0. It also zeroes reportData.progressTotal and leaves
     * currentWarFile on the last element.
     */
    public long getTotalBytes(Vector x) {
        long bytesForReport = 0;
        reportData.progressTotal = 0;
        for (int i = 0; i < x.size(); i++) {
            currentWarFile = (LogfileData) x.elementAt(i);
            bytesForReport += getWarFileBytes(utilProductPaths.createXmlCfgPath(currentWarFile.getConfiguration(),
                    cfgMaster.getTypeOfCategoriesForReport(),
                    currentWarFile.getWarFileName())
            );
        }
        if (logging.getInstance().pmedReady()) {
            logging.getInstance().pmed(LOG_NAME, "totalBytesForReportGet", "totalBytesForReport(" + bytesForReport + ")");
        }
        return bytesForReport;
    }

    /**
     * Returns 0 for a path that does not exist rather than failing.
     */
    public long getWarFileBytes(String warFileWithPath) {
        long bytes = 0;
        if (cfgMaster.configFileEditor.fileExists(warFileWithPath)) {
            bytes = cfgMaster.configFileEditor.getFileSize(warFileWithPath);
        }
        if (logging.getInstance().pmedReady()) {
            logging.getInstance().pmed(LOG_NAME, "getWarFileBytes", "warFile(" + warFileWithPath + "),bytes(" + bytes + ")");
        }
        return bytes;
    }

    public String getWarFileName() {
        return warFileName;
    }

    public String getEntryName() {
        return entryName;
    }

    /**
     * Stores the archive name and passes it on to both handlers, so contentHandler and
     * errorHandler must already be set.
     */
    public void setWarFileName(String x) {
        warFileName = x;
        contentHandler.setSourceName(getWarFileName());
        errorHandler.setSourceName(getWarFileName());
    }

    /**
     * Same forwarding as setWarFileName, for the entry name.
     */
    public void setEntryName(String x) {
        entryName = x;
        contentHandler.setTargetName(getEntryName());
        errorHandler.setTargetName(getEntryName());
    }
}
