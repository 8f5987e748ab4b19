/*
 * Backs the array-management screens. It answers configuration queries about this node's array
 * role and license checks, adds and removes member servers, queues synchronisation jobs and lists
 * members as JSON. Most state lives in the shared array singleton and in cfsCfgMaster, and these
 * methods read and change it through them. Adding a member resolves and de-duplicates it,
 * registers it with the messenger and asks it to accept this node as primary. Only on an "ok"
 * reply is the member recorded, given a log-file configuration when licensed and queued for sync.
 * Deleting runs in reverse: remote removePrimary first, then local removal and log-file cleanup.
 */
package wc.jetty.jal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ArraySyncTask;
import unnamed.DriveMapper;
import unnamed.JettyArraySynchronizeJob;
import unnamed.DateFormatter2;
import unnamed.SystemUtils;

import wc.cf.server.cfsCfgMaster;
import wc.utils.ad.adManager;
import wc.utils.array.array;
import wc.utils.array.arrayData;
import wc.utils.array.arrayJettyUtilities;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.xml.xmlLogfiles;

public class jalArray {
    private static final String CURRENT_CLASS_NAME = jalArray.class.getSimpleName();

    public void jalArray() 
    {
    }

    /**
     * Maps a setting name to a value for the page. The check and role keys yield Boolean values;
     * helpfilename, primaryServer and version yield what their getters return; any other name
     * yields null. Names are matched case-sensitively, and the configuration is read first even
     * for keys that never use it.
     */
    public final static Object cfgGet(String param) {
        Object ob = null;
        cfsCfgMaster cfg = array.getInstance().cfgGet();
        if (param.equals("helpfilename")) {
            // Help path and file name are joined with no separator added, so any separator has to
            // be part of the path value.
            ob = cfsCfgMaster.licenseFeatures.helpPathGet() + cfsCfgMaster.licenseFeatures.helpFileGet();
        } else if (param.equals("dataManagerCheck")) {
            // True when the license check is overridden or an import is under way; either
            // condition alone is enough.
            ob = (cfsCfgMaster.licenseFeatures.isCheckOverridden()
                    || cfg.isImportingData());
        } else if (param.equals("gaiCheck")) {
             ob = (cfsCfgMaster.licenseFeatures.isCheckOverridden()
                     || adManager.getInstance().onlyAddNewGet() == false);
         } else if (param.equals("lowLevelStorageCheck")) {
            // False only when local storage is restricted and the import location is a local path.
            // For example, restricted storage with a non-local import location still gives true.
            ob = (cfsCfgMaster.licenseFeatures.isLocalStorageRestricted() == false
                    || DriveMapper.isLocalPath(cfg.getImportStorageLocation()) == false);
        } else if (param.equals("logfileConfigCheck")) {
            // Same rule as the storage check above, applied to the configured log-file paths:
            // false only when storage is restricted and some path is local.
            ob = (cfsCfgMaster.licenseFeatures.isLocalStorageRestricted() == false 
            	|| cfsCfgMaster.xmgr.isAnyPathLocal() == false);
        } else if (param.equals("hasSecondaries")) {
            // Also requires the primary role, so a non-primary node answers false whatever
            // hasSecondaries returns.
            ob = array.getInstance().isPrimary() 
                 && array.getInstance().hasSecondaries();
        } else if (param.equals("isSecondary")) {
            ob = array.getInstance().isSecondary();
        } else if (param.equals("isPrimary")) {
            ob = array.getInstance().isPrimary();
        } else if (param.equals("primaryServer")) {
            ob = array.getInstance().primaryGet().uniqueNameGet();
        } else if (param.equals("version")) {
            ob = cfsCfgMaster.licenseFeatures.versionGet();
        }
        return ob;
    }
    

    /**
     * Tries to add each named member in order and returns a JSON array with one {member, errorMsg}
     * object per processed name; an empty errorMsg means the member was added and its sync job
     * queued. A blank or placeholder name ends the loop at once. Any Throwable stops processing,
     * stores the error code under errorDefaultKey and returns the objects gathered so far.
     */
    public String add(String errorDefaultKey, ArrayList<String> memberNames) {
        final String currentMethodName = "add";
        JSONArray returnJSONArray = new JSONArray();
        try {
            for (String memberName : memberNames) {
                JSONObject jsonObj = new JSONObject();
                boolean isMyself = false;
                boolean previouslyAdded = false;
                String errorMessage = "";
                // Element 0 holds the server name or address, element 1 the port text.
                String[] arrayInfo = arrayData.getArrayInfo(memberName);
                String server = arrayInfo[0];
                String checkServer = (server != null) ? server.trim() : server;
                // Rejects a null server, a blank one, and the input placeholder "Name or IP" after
                // trimming.
                if (server != null && !checkServer.equalsIgnoreCase("Name or IP")&& !checkServer.trim().equals(""))
                {
                    // The port is parsed from the second info field; the local browser
                    // communication port is passed as parseInt's other argument.
                    int port = DateFormatter2.parseInt(array.getInstance().cfgGet().getBrowserCommunicationPort(), arrayInfo[1]);
                    // check if adding myself as a member
                    try {
                        // Self-detection needs both the resolved address to equal the local host
                        // address and the port to equal the local browser port, so this host on
                        // another port is not treated as itself. A failed lookup is only logged
                        // and leaves isMyself false.
                        String ipAddress = java.net.InetAddress.getByName(server).getHostAddress();
                        if (logging.getInstance().pdebugReady()) {
                            logging.getInstance().pdebug(CURRENT_CLASS_NAME, currentMethodName, server + " ip(" + ipAddress + ")");
                        }
                        if (ipAddress != null) {
                            if (ipAddress.equals(SystemUtils.getLocalHostAddress())
                                    && port == array.getInstance().cfgGet().getBrowserCommunicationPort()) {
                                isMyself = true;
                            }
                        }
                    } catch (Exception ex) {
                        if (logging.getInstance().perrReady()) {
                            logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, currentMethodName, ex);
                        }
                    }

                    // The name check is skipped for this node itself; in that case only the
                    // address scan below can flag it.
                    if (isMyself == false
                            && array.getInstance().arrayDataGet(memberName) != null) {
                        previouslyAdded = true;
                    }

                    // check if we already have a record for this address/port
                    if (previouslyAdded == false) {
                        // Second duplicate test, by resolved address and port, which catches the
                        // same server entered under another name or as an IP. An exception while
                        // resolving any entry ends the scan with found still false, so the member
                        // is then treated as new.
                        boolean found = false;
                        try {
                            String ipAddress = java.net.InetAddress.getByName(server).getHostAddress();
                            Iterator<arrayData> iter = array.getInstance().arraysGet().iterator();
                            while (iter.hasNext()) {
                                arrayData data = iter.next();
                                if (data.serverGet() != null) {
                                    String addedAddress = java.net.InetAddress.getByName(data.serverGet()).getHostAddress();
                                    if (addedAddress != null && addedAddress.equals(ipAddress)
                                            && port == data.portGet()) {
                                        found = true;
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            if (logging.getInstance().perrReady()) {
                                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, currentMethodName, e);
                            }
                        }

                        previouslyAdded = found;
                    }

                    if (previouslyAdded) {
                        jsonObj.put("member", memberName);
                        jsonObj.put("errorMsg", "<strong>" + server + "</strong>: ERROR: Member \"" + memberName + "\" is already configured in the array.");
                        returnJSONArray.put(jsonObj);
                        // Duplicates are reported and the loop moves on to the next name, unlike
                        // invalid entries.
                        continue;
                    }

                    arrayData arrayData = new arrayData();
                    arrayData.serverSet(server);
                    arrayData.portSet("" + port);

                    // Registered with the messenger before the remote call. Every failure path
                    // below sets errorMessage, which removes this thread again at the end of the
                    // iteration.
                    array.getInstance().messenger.addThread(arrayData, false);

                    ArraySyncTask task = new ArraySyncTask();
                    String addPrimaryReturnStr;
                    try {
                        // A null result means no response, and "ok" in any case means accepted.
                        // Any other text, including the text built from an exception, is shown to
                        // the user after the error prefix.
                        addPrimaryReturnStr = task.addPrimary(arrayData.uniqueNameGet());
                    } catch (Exception e) {
                        addPrimaryReturnStr = "ERROR: Exception. " + e;
                    }

                    if (addPrimaryReturnStr == null) {
                        errorMessage = "<strong>" + server + "</strong>: ERROR: Unable to add primary to " + arrayData.uniqueNameGet() + ". No response.";
                        loggingEvent.array("[" + "array" + "]", errorMessage);
                    } else {

                        if (!addPrimaryReturnStr.equalsIgnoreCase("ok")) {
                            errorMessage = "<strong>" + server + "</strong>: ERROR: Unable to add primary to " + arrayData.uniqueNameGet() + ".<br><br>" + addPrimaryReturnStr;
                            loggingEvent.array("[" + "array" + "]", errorMessage);
                        } else {
                            // The member is recorded locally only after it accepted this node as
                            // primary, so a refusing or silent member never enters the array list.
                            array.getInstance().add(arrayData);
                            if (cfsCfgMaster.licenseFeatures.isArrayLogfileSupported()) {
                                if (logging.getInstance().pdebugReady()) {
                                    logging.getInstance().pdebug(CURRENT_CLASS_NAME, currentMethodName,
                                                "Adding box(" + server + "). Now add configuration for it.");
                                }

                                // The root label is chosen by the product flag. The member's
                                // unique name is passed as the name argument and also set as the
                                // alias, with the array flag set.
                                String xmlRoot = (cfsCfgMaster.licenseFeatures.isCyBlock()) ? "CyBlock Proxy" : "Cyfin Proxy";
                                xmlLogfiles xmlLogfiles = new xmlLogfiles(array.getInstance().cfgGet(), xmlRoot,
                                                    arrayData.uniqueNameGet(), "proxy", 0);
                                xmlLogfiles.aliasSet(arrayData.uniqueNameGet());
                                xmlLogfiles.isArraySet(true);
                                cfsCfgMaster.xmgr.add(xmlLogfiles);
                            }

                            loggingEvent.array("[" + "array" + "]", "Added \"" + arrayData.uniqueNameGet() + "\" to array");
                            JettyArraySynchronizeJob job = new JettyArraySynchronizeJob(array.getInstance().cfgGet(), arrayData.uniqueNameGet());
                            job.descriptionSet( "Synchronizing..." + arrayData.uniqueNameGet());
                            // Synchronisation runs later in the job queue and the returned id is
                            // only logged, so errorMsg stays empty even if that job fails.
                            int jobId = jobQueue.getInstance().enqueue(job, true);
                            if (logging.getInstance().pminReady()) {
                                logging.getInstance().pmin(CURRENT_CLASS_NAME, currentMethodName,
                                    "Enqueued synchronize job of \"" + server + "\" with result (" + jobId + ")");
                            }
                        }
                    }
                    if (!errorMessage.equals("")) {
                        array.getInstance().messenger.removeThread(arrayData);
                    }
                    jsonObj.put("member", memberName);
                    jsonObj.put("errorMsg", errorMessage);
                    returnJSONArray.put(jsonObj);
                }
                else
                {
                	// Returns at once with the objects collected so far plus this one; later names
                	// in the list are not attempted.
                	jsonObj.put("member", memberName);
                    jsonObj.put("errorMsg", "Invalid Entry");
                    returnJSONArray.put(jsonObj);
                    return returnJSONArray.toString();
                }
            }
        } catch (Throwable e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, currentMethodName, "ERROR: Adding array member failed." + memberNames);
            }
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, currentMethodName, e);
            }
            // Only the exception's class name is stored as the error code.
            jalCommon.setErrorCode(errorDefaultKey, e.getClass().getName());
        }

        return returnJSONArray.toString();
    }

    
	/**
	 * Handles a request arriving from a primary. The actions addprimary and removeprimary, matched
	 * in any case, are passed to arrayJettyUtilities with the master, product and build number
	 * parameters. A missing or unknown action returns an error string that embeds the whole
	 * parameter map.
	 */
	public static String updateArrayConfiguration(Map<String, String> parameters) {
        String responseStr = "ERROR: Invalid action:" + parameters;
        String action = parameters.get("action");
        if (action != null) {
            if ( action.equalsIgnoreCase("addprimary")) {
                responseStr = arrayJettyUtilities.addPrimary(parameters.get("master"),
                		parameters.get("product"),parameters.get("buildnumber"));
            } else if ( action.equalsIgnoreCase("removeprimary")) {
                responseStr = arrayJettyUtilities.removePrimary(parameters.get("master"));
            }

        }
        return responseStr;
    }

	/**
	 * Removes one member and returns a single {member, errorMsg} JSON object, with an empty
	 * errorMsg on success. The member is first asked to drop this node as primary. Only an "ok"
	 * reply leads to local removal and, when licensed, deletion of the first log-file entry whose
	 * path equals the member name.
	 */
	public String delete(String errorDefaultKey, String memberName) {
        final String currentMethodName = "delete";
        JSONObject jsonObj = new JSONObject();
        try {
            String errorMessage = "";
            arrayData arrayData = null;
            arrayData = array.getInstance().arrayDataGet(memberName);
            if (arrayData != null) {
                // found
                ArraySyncTask task = new ArraySyncTask();
                String removePrimaryReturnStr = task.removePrimary(arrayData.uniqueNameGet());
                if (removePrimaryReturnStr == null) {
                	errorMessage = "<strong>" + memberName + "</strong>: ERROR: Unable to remove primary from " + memberName + ". No response.";
                	loggingEvent.array("[" + "array" + "]", errorMessage);
                } else {
                	if (!removePrimaryReturnStr.equalsIgnoreCase("ok")) {
                		errorMessage = "<strong>" + memberName + "</strong>: ERROR: Unable to remove primary from " + memberName + ".<br><br>" + removePrimaryReturnStr;
                		loggingEvent.array("[" + "array" + "]", errorMessage);
                	} else {
		                loggingEvent.array("[" + "array" + "]", "Removed myself as primary from \"" + memberName + "\"");
	                	// Local removal is keyed by the stored server and port, not by the member
	                	// name.
	                	if (!array.getInstance().remove(arrayData.serverGet(), arrayData.portGet())) {
	                		errorMessage = "Unable to remove array member "+ memberName+ ". Please contact Technical Support.";
	                		loggingEvent.arrayError("[" + "array" + "]", "Unable to remove \"" + memberName + "\" locally from array");
	                	} else {
	                		loggingEvent.array("[" + "array" + "]", "Removed \"" + memberName + "\" from array");
	                		if ( cfsCfgMaster.licenseFeatures.isArrayLogfileSupported()) {
	                			String uid = null;
	                			for (xmlLogfiles entry: cfsCfgMaster.xmgr.getXmlLogfiles())
	                			{
	                				if (entry.pathGet().equals(memberName))
	                				{
	                					uid = entry.uidGet();
	                					break;
	                				}
	                			}
	                			if (uid != null) {
	                				cfsCfgMaster.xmgr.delete(uid);
	                			}
	                		}
	                	}
	                }
                }
            } else {
                errorMessage = "<strong>" + memberName + "</strong>: ERROR: Member \"" + memberName + "\" is not configured in the array.";
                loggingEvent.arrayError("[" + "array" + "]", errorMessage);
            }
            // The messenger thread is dropped only on full success, which also guarantees that
            // arrayData is non-null here.
            if (errorMessage.equals("")) {
            	array.getInstance().messenger.removeThread(arrayData);
            }

            jsonObj.put("member", memberName);
            jsonObj.put("errorMsg", errorMessage);
        } catch (Throwable e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, currentMethodName, "ERROR: Deleting array member failed." + memberName);
            }
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, currentMethodName, e);
            }

            // JSONObject.put declares the checked JSONException, so it is caught here and ignored;
            // the object may then lack the error fields.
            try {
                jsonObj.put("member", memberName);
                jsonObj.put("errorMsg", "ERROR: " + e.getMessage());
            } catch (JSONException ex) {
            }
            jalCommon.setErrorCode(errorDefaultKey, e.getClass().getName());
        }

        return jsonObj.toString();		
    }

    /**
     * Queues a sync of all members and returns the job queue's id. The job is built without a
     * member name, unlike the one in add, and errorDefaultKey is not used.
     */
    public final int synchronize(String errorDefaultKey) {
        JettyArraySynchronizeJob job = new JettyArraySynchronizeJob(array.getInstance().cfgGet());
        job.descriptionSet( "Synchronizing array members");
        int jobId = jobQueue.getInstance().enqueue(job, true);
        if (logging.getInstance().pmedReady()) {
            logging.getInstance().pmed(CURRENT_CLASS_NAME, "constructor",
            	"Manually queued sync job: " + jobId);
        }
        return jobId;
    }

    /**
     * Returns every member, in the order arraysSortedGet gives, as a JSON array of each member's
     * toJSON. On a primary, the status of the communicating members is refreshed first; a
     * secondary lists the stored status as it is.
     */
    public final String sortedArraysGet() {
        JSONArray arrayJson=new JSONArray();
        if (array.getInstance().isPrimary()) {
            array.getInstance().updateJettyArrayStatus(array.getInstance().arraysCommGet());
        }
        Iterator<arrayData> iter = array.getInstance().arraysSortedGet().iterator();
        while (iter.hasNext())   {
            arrayData arrData = iter.next();
            arrayJson.put(arrData.toJSON());
        }
        return  arrayJson.toString();
    }
}
