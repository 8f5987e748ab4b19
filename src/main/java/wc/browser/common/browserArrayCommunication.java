/*
 * Receives reports sent back by array members and acts on them. initialize first reads a uid from
 * the raw query string, then handles the request in one of three ways. A report for the
 * import-data job updates the logfile's imported time range, when import is supported, and fires
 * the job queue's completion callback for that member. A file notification queues a transfer job
 * from the primary. Otherwise a known uid makes that logfile configuration reparse the uploaded
 * request body, unless an import-data job is running. The reply is always the same JSON
 * acknowledgement, and only administrator sessions are accepted.
 */
package wc.browser.common;

import unnamed.ArrayTransferJob;
import unnamed.BrowserPage;
import unnamed.DateFormatter2;
import unnamed.JobLabels;
import unnamed.StringUtil;
import unnamed.WebApplication;

import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;
import wc.utils.array.arrayData;
import wc.utils.jobqueue.jobQueue;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.xml.xmlLogfiles;

/**
 * this is really the guts of the communication back out to the array. This is
 * how other members of the array report success or failure back to us the
 * primary.
 *
 *
 */
public class browserArrayCommunication extends BrowserPage {
    private static final String logSource = "browserArrayCommunication";

    public browserArrayCommunication() {

    }

    public browserArrayCommunication(WebApplication inContext) {
        super.context = inContext;
    }

    @Override
    public void initialize() {
        // uid is taken from the raw query rather than cgiParser: the key matches
        // case-insensitively, each pair splits on the first "=", and the last match wins; for
        // "a=1&uid=x=y" the uid is "x=y".
        String uid = null;

        if (context.threadData.getRequest().getQuery() != null) {
            String query = StringUtil.replaceCgiSpecialCharacters(context.threadData.getRequest().getQuery());
            String[] queryParams = query.split("&");
            
            if (logging.getInstance().pdebugReady() == true) {
                logging.getInstance().pdebug(logSource, "putData", "Query(" + query + ")");
            }

            for (int i = 0; i < queryParams.length; i++) {
                if (queryParams[i] != null) {

                    String[] param = queryParams[i].split("=", 2);

                    if (logging.getInstance().pdebugReady() == true) {
                        logging.getInstance().pdebug(logSource, "putData", "Param 0 (" + param[0] + "), params 1(" + (param.length > 1 ? param[1] : null) + ")");
                    }
                    if (param[0] != null && param[0].equalsIgnoreCase("uid")) {
                        // A bare "uid" with no "=" gives a one-element array and is ignored.
                        if (param.length > 1 && param[1] != null) {
                            uid = param[1];
                        }
                    }
                }
            }
        }
        String job = context.cgiParser.getParameter("JOB");
        String[] hostPort = arrayData.getArrayInfo(context.cgiParser.getParameter("ARRAY_MEMBER"));
        String ipAddress = hostPort[0];
        // Host and port of the reporting member, defaulting the port to the configured
        // communication port.
        int port = DateFormatter2.parseInt(WebApplication.config.getBrowserCommunicationPort(), hostPort[1]);
        String resultDescription = context.cgiParser.getParameter("RESULT_DESCRIPTION");
        String importedFile = context.cgiParser.getParameter("FILE");
        // Every report is recorded as a system event with its result description before any branch
        // runs.
        loggingEvent.system("Array[" + ipAddress + "]", resultDescription);
        if (job.equals(JobLabels.importDataLabel()) == true) {
            // A missing time parses to -1; both start and stop must be present for an update,
            // while dateImported may still be -1 when passed on.
            long fileStartTime = DateFormatter2.parseLong(-1L, context.cgiParser.getParameter("importStartTime"));
            long fileStopTime = DateFormatter2.parseLong(-1L, context.cgiParser.getParameter("importStopTime"));
            long dateImported = DateFormatter2.parseLong(-1L, context.cgiParser.getParameter("dateImported"));
            String logfile = context.cgiParser.getParameter("logfile");
            if (logging.getInstance().pdebugReady()) {
                logging.getInstance().pdebug(logSource, "putData", "logfile (" + logfile + "), start(" + fileStartTime + "), stop (" + fileStopTime + "), dateImported(" + dateImported + ")");
            }        

            if (cfsCfgMaster.licenseFeatures.isImportSupported() == true) {
                if (fileStartTime != -1 && fileStopTime != -1) {
                    unnamed.LogfileData configuredLogData = cfsCfgMaster.xmgr.getUtilLogfileData(logfile);                    
                    cfsCfgMaster.xmgr.setImportedTimes(configuredLogData, listhackInterface.getInstance().getBornOnDate(), fileStartTime, fileStopTime, dateImported);
                    // Saves the configured data right after the imported times change.
                    cfsCfgMaster.xmgr.putConfiguredData();                 
                    
                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(logSource, "putData", "Updated start and stop times from (" + logfile + ") to (" + fileStartTime + ") and (" + fileStopTime + ")");
                    }
                }
            }

            // The completion callback is made whether or not import is supported or the times were
            // updated.
            arrayData member = array.getInstance().arrayDataGet(ipAddress, port);
            jobQueue.getInstance().jobCompletedCallback(member);
        }
        else if (importedFile.equals("EMPTY") == false) {
            if (logging.getInstance().pdebugReady() == true) {
                logging.getInstance().pdebug(logSource, "putData", "GOT NOTIFIED OF NEW FILE TRANSFER (" + importedFile + ") FOR (" + job + ")!");
            }

            // The transfer job is keyed by the primary's unique name and carries only the one
            // reported file.
            arrayData primaryArray = array.getInstance().primaryGet();
            String primaryServer = primaryArray.uniqueNameGet();
            ArrayTransferJob tmpArrayTransfer = new ArrayTransferJob(primaryServer, WebApplication.config);
            tmpArrayTransfer.addFile(importedFile);
            jobQueue.getInstance().enqueue(tmpArrayTransfer, true);
        }
        else {
            if (uid != null) {
                if (logging.getInstance().pdebugReady() == true) {
                    logging.getInstance().pdebug(logSource, "putData", "Received data for xmlLogfiles configuration (" + uid + ")");
                }

                // if you are running import data, do not reload the configuration
                if (jobQueue.getInstance().isRunning() == true && 
                    jobQueue.getInstance().getCurrentRunningData().getType().equals(JobLabels.importDataLabel()) == true) {
                    
                    if (logging.getInstance().pdebugReady() == true) {
                        logging.getInstance().pdebug(logSource, "putData", "Do NOT reload logfiles for (" 
                                                     + uid 
                                                     + ") because import data is currently running." 
                                                     + jobQueue.getInstance().getCurrentRunningData().getDescriptionWithDependencies());
                    }
                } else {
                    if (logging.getInstance().pdebugReady() == true) {
                        logging.getInstance().pdebug(logSource, "putData", "Data is (" + context.threadData.getRequest().getContentString() + ")");
                    }
                    // reload the logfile configuration from the received data
                    xmlLogfiles logFile = cfsCfgMaster.xmgr.getXmlLogfiles(uid);

                    if (logFile != null) {
                        if (logging.getInstance().pdebugReady() == true) {
                            logging.getInstance().pdebug(logSource, "putData", "OK: Found logfile configuration (" + logFile.uidGet() + ")");
                        }

                        // The request body has been stored at a file path, and the logfile
                        // configuration is reparsed from that file; an unknown uid is only logged.
                        logFile.parseXmlLogfilesFile(context.threadData.getRequest().getFilePath());
                    }
                    else {
                        if (logging.getInstance().perrReady()) {
                            logging.getInstance().perr(logSource, "putData", "ERROR: Invalid logfile configuration(" + uid + ")");
                        }
                    }
                }
            }
            else {
                if (logging.getInstance().pdebugReady() == true) {
                    logging.getInstance().pdebug(logSource, "putData", "ERROR: UNKNOWN!");
                }
            }
        }
    }

    @Override
    public byte[] getBinaryContent() throws Exception {

        // The acknowledgement is the same whichever branch ran or failed.
        StringBuffer contentTmp = new StringBuffer();
        contentTmp.append("{\"status\":\"Msg received\"}");

        return contentTmp.toString().getBytes();
    }

    @Override
    public boolean isEnabled() {
        // The lookup is only logged; the result depends solely on whether the session user is an
        // administrator.
        if (logging.getInstance().pdebugReady() == true) {
            logging.getInstance().pdebug(logSource, "isUrlAllowed", "Looking for (" + context.threadData.getRequestPath().getUrl() + ") in (" + array.getInstance().toString() + ")");
        }

        return context.threadData.getSession().getUser().isAdmin();
    }
}
