/*
 * Serves one array-page request: initialize reads the request parameters and takes at most one
 * branch. The branches are a manual sync, removing this box as primary from a remote member,
 * dropping a named primary, adding a remote primary, or adding a new remote member. Along the way
 * it updates the shared array singleton, the logfile configuration manager and the job queue.
 * Results are left in the fields currentHost, validHost, errorMsg and addRemove, which
 * getBinaryContent serializes to JSON, so initialize must run first. Menus are rebuilt after every
 * request whatever branch ran.
 */
package wc.browser.common;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import unnamed.ArrayDataRequest;
import unnamed.ArraySynchronizeJob;
import unnamed.BrowserPage;
import unnamed.DateFormatter2;
import unnamed.DateUtil;
import unnamed.HttpMessage;
import unnamed.LogfileData;
import unnamed.XmlCommandBuilder;
import unnamed.XmlUtil;
import unnamed.RequestEncoder;
import unnamed.SystemUtils;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;
import wc.utils.array.arrayData;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.xml.xmlLogfiles;

/**
 * Handles the array add/remove/sync requests made from the array pages and
 * returns the result as JSON.
 */
public class browserArrayAjax extends BrowserPage {
    /**
     * Source tag passed to every logging call in this class.
     */
    private static final String logSource = "browserArrayAjax";
    /**
     * Host part of the "currenthost" parameter, lowercased; the addPrimary and removePrimary
     * branches overwrite it, and it is echoed back in the reply.
     */
    private String currentHost = null;
    /**
     * Either "true" or "false" once the remove or add branch sets it; otherwise it stays null and
     * is sent as the text "null".
     */
    private String validHost = null;
    private String productAndVersion = null;
    private String addRemove = null;
    private String syncJob = null;
    /**
     * Message shown to the user; it may carry HTML markup, which is why host names are passed
     * through XmlUtil.escape before being embedded.
     */
    private String errorMsg = null;
    /**
     * Stays -1 until initialize parses a port.
     */
    private int port = -1;

    public browserArrayAjax() {
        super();
    }

    /**
     * Attaches the web application context whose cgiParser and threadData are read by initialize.
     */
    public browserArrayAjax(WebApplication inContext) {
        super.context = inContext;
    }

    @Override
    public void initialize() {
        // Either parameter may hold the sentinel "EMPTY"; the sync check below runs first, so a
        // requested sync wins over any add/remove action.
        addRemove = super.context.cgiParser.getParameter("addremove");
        syncJob = super.context.cgiParser.getParameter("sync");
        // getArrayInfo yields the host at index 0 and the port text at index 1, which feed
        // currentHost and port.
        String[] hostPort = arrayData.getArrayInfo(super.context.cgiParser.getParameter("currenthost").toLowerCase());
        currentHost = hostPort[0];
        // The configured browser communication port is the fallback when the host carries no
        // usable port; the next line then lets an explicit "port" parameter override it, keeping
        // the previous value as its own fallback.
        port = DateFormatter2.parseInt(WebApplication.config.getBrowserCommunicationPort(), hostPort[1]);
        port = DateFormatter2.parseInt(port, super.context.cgiParser.getParameter("port"));

        if (syncJob.equals("EMPTY") == false) {
            // a sync job was requested
            ArraySynchronizeJob job = new ArraySynchronizeJob(WebApplication.config, syncJob);
            job.setDescription("Synchronizing..." + syncJob);
            // The enqueue result is only logged; the JSON reply does not report it.
            int result = jobQueue.getInstance().enqueue(job, true);
            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(logSource, "constructor", "Manually queued sync job (" + syncJob + "): " + result);
            }
        }
        else if (addRemove.equals("remove")) {
            // Set before the primary check, so the reply says "true" even when this box is not
            // primary and nothing is removed.
            validHost = "true";
            // remove myself as primary from this array
            if (array.getInstance().localGet().isPrimary() == true) {
                arrayData arrayDat = new arrayData();
                arrayDat.serverSet(currentHost);
                arrayDat.portSet("" + port);
                // A one-element set makes updateArrayStatus probe just this host with the array
                // credentials, writing the outcome into arrayDat's error flag and status
                // description.
                Set secSet = new HashSet();
                secSet.add(arrayDat);

                array.getInstance().updateArrayStatus(secSet, cfsCfgMaster.licenseFeatures.getArrayCredentials());

                if (logging.getInstance().pdebugReady()) {
                    logging.getInstance().pdebug(logSource, "putData", "isError(" + arrayDat.isError() + "), description (" + arrayDat.statusDescriptionGet() + ")");
                }

                // True only when the remote reports "Invalid array configuration"; that status is
                // treated as acceptable, so removal proceeds even without an OK reply.
                boolean isPrimary = arrayDat.statusDescriptionGet().equals("Invalid array configuration");
                // Any other error status is logged and ends the remove branch without touching the
                // local array.
                if (arrayDat.isError() == true && isPrimary == false) {
                    loggingEvent.arrayError("[array]", "<strong>" + currentHost + ":" + port + "</strong> " + //
                                            arrayDat.statusDescriptionGet());
                }
                else {
                    // either the status is OK or the member reports an invalid array configuration
                    ArrayDataRequest getHelper = new ArrayDataRequest(secSet, //
                                                                      RequestEncoder.removePrimaryRequest());
                    getHelper.enableResponseLog();
                    getHelper.run();
                    // Responses are keyed by the arrayData sent, so arrayDat itself must be the
                    // lookup key; only the first response for it is examined.
                    HttpMessage response = getHelper.getResponses().get(arrayDat).get(0);
                    if (logging.getInstance().pdebugReady() == true) {
                        logging.getInstance().pdebug(logSource, "putData", "response (" + (response == null ? "NULL" : response.getContentString()) + "), description (" + arrayDat.statusDescriptionGet() + ")");
                    }
                    // Success is detected by the substring "errorMsg":"OK" in the remote's JSON
                    // reply, or by the invalid-configuration case above.
                    if ((response != null && response.getContentString().contains("\"errorMsg\":\"OK\"")) || isPrimary == true) {
                        loggingEvent.array("[array]", "Removed myself as primary from \"" + currentHost + ":" + port + "\"");
                        // The member is dropped locally by host and port only after the remote has
                        // accepted the request.
                        if (array.getInstance().remove(currentHost, port) == false) {
                            errorMsg = "Unable to remove array member " + XmlUtil.escape(currentHost) + ":" + port + ". Please contact Technical Support.";
                            loggingEvent.arrayError("[array]", "Unable to remove \"" + currentHost + ":" + port + "\" from array");
                        }
                        else {
                            loggingEvent.array("[array]", "Removed \"" + currentHost + ":" + port + "\" from array");

                            // With the array feature licensed, the logfile configuration whose
                            // path equals the removed host is deleted too; only the first match is
                            // deleted.
                            if (cfsCfgMaster.licenseFeatures.isArrayEnabled() == true) {
                                String feedUid = null;
                                List<xmlLogfiles> logfiles = new ArrayList<xmlLogfiles>(cfsCfgMaster.xmgr.getXmlLogfiles());
                                for (xmlLogfiles logs : logfiles) {
                                    if (logs.pathGet().equals(currentHost)) {
                                        feedUid = logs.uidGet();
                                        break;
                                    }
                                }

                                if (feedUid != null) {
                                    cfsCfgMaster.xmgr.delete(feedUid);
                                }
                            }
                        }
                    }
                    else {
                        loggingEvent.arrayError("[array]", "<strong>ERROR</strong>: Unable to remove primary from \"" + currentHost + ":" + port + "\"");
                    }
                }
            }
        }
        else if (addRemove.equals("removePrimary")) {
            // The way this works is that we want to pretend that I am currently the primary
            array.getInstance().localGet().primarySet("true");
            // The "master" parameter names the existing member that is to stop being primary.
            arrayData dat = array.getInstance().arrayDataGet(super.context.cgiParser.getParameter("master"));
            if (dat != null) {
                // The reply reports the host and port of that member rather than the request's
                // currenthost.
                currentHost = dat.serverGet();
                port = dat.portGet();
                // Set the primary bit to false, so next time we are not in this state.
                dat.primarySet("false");
                //Zero out the importStorageLocation so we aren't pointing to another servers storage location
                WebApplication.config.importStorageLocationSet(null);
                // Persists the cleared storage location before each logfile configuration has
                // setXmlFile called on it.
                WebApplication.config.putConfiguration(3);
                List<xmlLogfiles> logFiles = new ArrayList<xmlLogfiles>(cfsCfgMaster.xmgr.getXmlLogfiles());                    
                for (xmlLogfiles logs : logFiles) {
                    logs.setXmlFile();
                }
            }
            // When the named member is unknown, currentHost and port still hold the request's
            // values for the error message.
            if (dat == null || array.getInstance().remove(dat) == false) {
                errorMsg = "Unable to remove primary array member " + XmlUtil.escape(currentHost) + ":" + port + ". Please contact Technical Support.";
                loggingEvent.arrayError("[array]", "Unable to remove \"" + currentHost + ":" + port + "\" as a primary from array");
            }
            else {
                errorMsg = "OK";
                loggingEvent.array("[array]", "Removed \"" + currentHost + ":" + port + "\" as a primary from array");
            }
        }
        else if (addRemove.equals("addPrimary")) {
            // Keeps the name this box was addressed by, so the local entry can be renamed to it if
            // the primary is added.
            String oldPrimary = currentHost;

            String[] primaryHostPort = arrayData.getArrayInfo(super.context.cgiParser.getParameter("master"));
            currentHost = primaryHostPort[0];
            // Unlike the top of initialize, no "port" parameter is consulted here; the port comes
            // only from "master" or the configured default.
            port = DateFormatter2.parseInt(WebApplication.config.getBrowserCommunicationPort(), primaryHostPort[1]);

           
            // A box that already has secondaries, or is itself a secondary, is refused and gets
            // the error message in the else branch.
            if (!array.getInstance().hasSecondaries() && !array.getInstance().localGet().isSecondary()) {
                // only add a primary if we are not already partof an existing array
                array.getInstance().localGet().primarySet("false");
                // A primary already known by this host and port is not added twice, but the log
                // transfer below still runs and the reply is still "OK".
                if(array.getInstance().arrayDataGet(currentHost, port) != null)
                {                    
                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(logSource, "putData", "Already have (" + currentHost + ":" + port + "), do NOT add again.");
                    }
                }                             
                else
                {
                    array.getInstance().localGet().serverSet(oldPrimary);
                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(logSource, "putData", "SETTING CURRENT BOX TO BE SERVER NAME OF (" + oldPrimary + ")");
                    }
                    
                    arrayData primary = new arrayData();
                    primary.serverSet(currentHost);
                    primary.portSet("" + port);
                    primary.primarySet("true");
                    array.getInstance().add(primary);

                    // Marks the configuration as changed and interrupts the job-queue threads once
                    // membership has changed.
                    WebApplication.config.setConfigChanged(true);    
                    jobQueue.getInstance().interruptThreads(true);
                }

                if (cfsCfgMaster.licenseFeatures.isArrayEnabled()) {
                    // collect the configuration paths of all logs and ask the new primary to transfer them
                    List<String> xmLogLocationList = new ArrayList<String>();
                    // These two timestamps bound a window from 1980 to the end of 2037, which is
                    // used to fetch the logfile records inside it.
                    long startTime = DateUtil.parseColonTimestamp("01:Jan:1980:12:00:00:" + DateUtil.amLabel);
                    long endTime = DateUtil.parseColonTimestamp("31:Dec:2037:11:59:59:" + DateUtil.pmLabel);
                    List<LogfileData> logRecords = cfsCfgMaster.xmgr.getXmlForTimeframe(startTime, endTime);
                    for (LogfileData record : logRecords) {
                        xmLogLocationList.add(record.getXmlConfigPath());
                    }

                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(logSource, "putData", "Configuring a new primary, go tell em to get these war files(" + xmLogLocationList + ")");
                    }

                    // The arguments are positional for the remote transferLog call: configuration
                    // paths, this box's unique name, then the configuration.
                    List<Object> args = new ArrayList<Object>();
                    args.add(xmLogLocationList);
                    // get the unique name of the new secondary
                    args.add(array.getInstance().localGet().uniqueNameGet());
                    args.add(WebApplication.config);
                    String syncInvocationParams = XmlCommandBuilder.buildStaticXmlCommand("wc.utils.array.arrayUtilities", //
                                                                                     "transferLog", //
                                                                                     args);
                    
                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(logSource, "putData", "XML Command msg(" + syncInvocationParams+ ")");
                    }

                    // The transfer command is sent to whatever primaryGet returns, which is the
                    // newly added primary or the one already known.
                    ArrayDataRequest getHelper = new ArrayDataRequest(array.getInstance().primaryGet(), RequestEncoder.scriptRequest(syncInvocationParams));
                    
                    getHelper.run();
                    if (logging.getInstance().pdebugReady()) {
                        // Only the first response per member is logged, and only at debug level.
                        for (Map.Entry<arrayData, List<HttpMessage>> entry : getHelper.getResponses().entrySet()) {
                            logging.getInstance().pdebug(logSource, "putData", "Response: (" + new String(entry.getValue().get(0).getContentString()) + ")");
                        }
                    }
                }
                errorMsg = "OK";
            }
            else {
                errorMsg = "ERROR: Cannot add " + XmlUtil.escape(currentHost) + ":" + port + " as primary, because this box has secondaries!";
                loggingEvent.arrayError("[array]", "Unable to add primary \"" + currentHost + ":" + port + "\" because this box has secondaries!");
            }
            // Whatever the outcome, the reply's currentHost becomes this box's own unique name.
            currentHost = array.getInstance().localGet().uniqueNameGet();
        }
        else if (addRemove.equals("add")) {
            // add a new box to this array
            boolean local = false;
            // Both flags start false; a failed name lookup in either check leaves them as they
            // stand.
            boolean confirmDuplicate = false;
            try {
                // make sure this isn't the host server that we are trying to
                // add
                // if this IP address equals my IP address then it's the host
                // server
                String ip = InetAddress.getByName(currentHost).getHostAddress();
                if (logging.getInstance().pdebugReady()) {
                    logging.getInstance().pdebug(logSource, "putData", currentHost + " ip(" + ip + ") on port (" + port + ")");
                }
                if (ip != null && ip.equals(SystemUtils.getLocalHostAddress()) == true && 
                    port == WebApplication.config.getBrowserCommunicationPort()) {
                    local = true;
                }
            }
            catch (Exception e) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perrStackTrace(logSource, "putData", e);
                }
            }

            // The first duplicate check compares the host text and port exactly as stored.
            if (local == false) { //  if we're not already local, is this already running in this array?
                arrayData existingArray = array.getInstance().arrayDataGet(currentHost, port);
                if (existingArray != null) {
                    confirmDuplicate = true;
                }
            }

            if (confirmDuplicate == false) { // if this IP address does not exist in this currently running array
                try {
                    // The second check compares resolved IPs, so a member stored under a name is
                    // still caught when the same machine is added by its IP address with the same
                    // port.
                    String ip = InetAddress.getByName(currentHost).getHostAddress();

                    // get a list of all the existing arrays
                    Iterator<arrayData> itr = array.getInstance().arraysGet().iterator();
                    while (itr.hasNext()) {
                        // take each existing address and see if it matches the
                        // current add = host server
                        arrayData arrayDat = itr.next();
                        if (arrayDat.serverGet() != null) {
                            // Members without a server name are skipped rather than resolved.
                            String existingIp = InetAddress.getByName(arrayDat.serverGet()).getHostAddress();

                            if (existingIp != null && existingIp.equals(ip) && port == arrayDat.portGet()) {
                                confirmDuplicate = true;
                                break;
                            }
                        }
                    }
                }
                catch (Exception e) {
                    if (logging.getInstance().perrReady() == true) {
                        logging.getInstance().perrStackTrace(logSource, "putData", e);
                    }
                }
            }

            // Only a target that is neither local nor a duplicate is probed and added.
            if (confirmDuplicate == false && local == false) {
                arrayData arrayDat = new arrayData();
                arrayDat.serverSet(currentHost);
                arrayDat.portSet("" + port);
                Set secSet = new HashSet();
                secSet.add(arrayDat);
                // update the status for everyone in this set
                array.getInstance().updateArrayStatus(secSet, cfsCfgMaster.licenseFeatures.getArrayCredentials());
                // The set holds only arrayDat, so this loop runs once, with arrayDatas being the
                // same object.
                for (arrayData arrayDatas : (Set<arrayData>) secSet) {
                    // The member is accepted when reachable and OK, or when it reports "Invalid
                    // array configuration".
                    if (arrayDatas.isOk() || arrayDatas.statusDescriptionGet().equals("Invalid array configuration")) {
                        // HostIsUp is true, AND/OR the current_array is not valid meaning no credentials have been defined
                        array.getInstance().add(arrayDatas);
                        if (cfsCfgMaster.licenseFeatures.isArrayEnabled()) {
                            // if the cfsCfgMaster is enabled then we can go
                            // ahead and add the configuration.
                            if (logging.getInstance().pdebugReady()) {
                                logging.getInstance().pdebug(logSource, "putData", "Adding box(" + currentHost + "). Now add configuration for it.");
                            }
                            // Now that we have added a member add configuration
                            // for the host.
                            String nameOfProduct = null;
                            // The product label for the new logfile configuration depends on the
                            // licensed product.
                            if (cfsCfgMaster.licenseFeatures.isCyBlockProduct() == true) {
                                nameOfProduct = "CyBlock Proxy";
                            }
                            else {
                                nameOfProduct = "Cyfin Proxy";
                            }

                            // The new logfile configuration is named after the member's unique
                            // name and is flagged as an array log, so it can later be found and
                            // deleted by the member's host path.
                            xmlLogfiles newLog = new xmlLogfiles(WebApplication.config, //
                                                                 nameOfProduct, //
                                                                 arrayDatas.uniqueNameGet(), //
                                                                 "proxy", //
                                                                 Integer.valueOf(0));
                            newLog.aliasSet(arrayDatas.uniqueNameGet());
                            newLog.isArraySet(true);
                            cfsCfgMaster.xmgr.add(newLog);
                        }
                        // now we can add this starting update data
                        // addPrimary
                        Set addSet = new HashSet();
                        addSet.add(arrayDat);
                        ArrayDataRequest getHelper = new ArrayDataRequest(addSet, RequestEncoder.addPrimaryRequest(currentHost));
                        getHelper.enableResponseLog();
                        getHelper.run();
                        HttpMessage response = getHelper.getResponses().get(arrayDat).get(0);
                        // As with removal, success means the reply text contains "errorMsg":"OK";
                        // a null response counts as failure.
                        if (response != null && response.getContentString().contains("\"errorMsg\":\"OK\"")) {
                            validHost = "true";
                            // On success the messenger is told of the new member, and a sync job
                            // for host:port is queued.
                            array.getInstance().messenger.memberAdded(arrayDatas, false);
                            loggingEvent.array("[array]", "Added \"" + currentHost + ":" + port + "\" to array");
                            ArraySynchronizeJob job = new ArraySynchronizeJob(WebApplication.config, currentHost+":"+port);
                            job.setDescription("Synchronizing..." + currentHost);
                            int syncResult = jobQueue.getInstance().enqueue(job, true);
                            if (logging.getInstance().pminReady()) {
                                logging.getInstance().pmin(logSource, "putData", "Enqueued synchronize job of \"" + currentHost + ":" + port +"\" with result (" + syncResult + ")");
                            }

                        }
                        else {
                            // On failure the work done above is rolled back: the logfile
                            // configuration matching the host is deleted and the member is removed
                            // from the array.
                            validHost = "false";
                            errorMsg = "<strong>ERROR</strong>: Unable to add primary to " + XmlUtil.escape(currentHost) + ":" + port;
                            loggingEvent.arrayError("[array]", "Unable to add a primary to \"" + currentHost + ":" + port + "\" to array, status (" + arrayDatas.statusDescriptionGet() + ")");
                            if (cfsCfgMaster.licenseFeatures.isArrayEnabled()) {
                                // Since we failed to add this box to the array we should not have its configuration.
                                // So lets remove it.
                                String feedUid = null;
                                List<xmlLogfiles> logfiles = new ArrayList<xmlLogfiles>(cfsCfgMaster.xmgr.getXmlLogfiles());
                                for (xmlLogfiles logs : logfiles) {
                                    if (logs.pathGet().equals(currentHost)) {
                                        feedUid = logs.uidGet();
                                        break;
                                    }
                                }

                                if (feedUid != null) {
                                    cfsCfgMaster.xmgr.delete(feedUid);
                                }
                            }
                            array.getInstance().remove(arrayDat); // the primary request failed, removed from the array.
                        }
                    }
                    else {
                        // Probe failures are reported with the member's status text; a status
                        // containing "Invalid credentials" is replaced by a password-mismatch
                        // explanation.
                        validHost = "false";

                        String displayStatusDescription = null;
                        // set display data
                        if (arrayDatas.statusDescriptionGet().contains("Invalid credentials")) {
                            displayStatusDescription = "ERROR: The Administrator access account password on this machine is not the same as the password on the primary machine. Please change the secondary's password and retry adding it to the array.";
                        }
                        else {
                            displayStatusDescription = arrayDatas.statusDescriptionGet();
                        }

                        errorMsg = "<strong>" + XmlUtil.escape(currentHost) + ":" + port + "</strong> " + displayStatusDescription;
                        loggingEvent.arrayError("[array]", "Unable to add \"" + currentHost + "\" to array, status (" + arrayDatas.statusDescriptionGet() + ")");
                    }
                }
            }
            else {
                // When both flags are set, the local-server message takes precedence.
                if (local) {
                    validHost = "false";
                    errorMsg = "<b>" + XmlUtil.escape(currentHost) + "</b> is the current server." + "<br>" + "You can only add remote servers to your array.";
                }
                else if (confirmDuplicate) {
                    validHost = "false";
                    errorMsg = "<b>" + XmlUtil.escape(currentHost) + "</b> has already been added.";
                }
            }
            // Cleared so the add reply echoes an empty action; the other branches echo the action
            // they received.
            addRemove = ""; // clear it out
        }
        // no matter what happens or doesn't happen we need to rebuild the menus
        WebMenuBuilder.getInstance().buildMenus();
    }

    @Override
    public byte[] getBinaryContent() throws Exception {
        // The JSON is assembled by hand; String.valueOf turns a null field into the quoted text
        // "null", e.g. an unset errorMsg yields "errorMsg":"null", and getBytes uses the platform
        // default charset.
        StringBuffer contentTmp = new StringBuffer();
        contentTmp.append("{\"currentHost\":");
        contentTmp.append(JSONObject.quote(String.valueOf(currentHost)));
        contentTmp.append(",\"validHost\":");
        contentTmp.append(JSONObject.quote(String.valueOf(validHost)));
        contentTmp.append(",\"productAndVersion\":");
        contentTmp.append(JSONObject.quote(String.valueOf(productAndVersion)));
        contentTmp.append(",\"errorMsg\":");
        contentTmp.append(JSONObject.quote(String.valueOf(errorMsg)));
        contentTmp.append(",\"addRemove\":");
        contentTmp.append(JSONObject.quote(String.valueOf(addRemove)));
        // A constant "hello" member closes the object.
        contentTmp.append(",\"hello\":\"Hello\"}");
        return contentTmp.toString().getBytes();
    }

    @Override
    public boolean isEnabled() {
        // No session check is made, unlike browserArrayCommunication, which requires an
        // administrator.
        return true;
    }

}
