/*
 * Sends log-file commands to arrays: transferring or deleting single logs, pushing logfile
 * configuration objects and files, searching for new logs, listing remote logs, and setting import
 * and delete schedules. Methods share the inherited parameters and resultKeys lists, reset them
 * first and clear parameters between commands in one envelope. Most calls go out through
 * sendRequest with nothing returned. getLogfileConfiguration hands its reply to a
 * LogfilesParseCallback. The remote-log queries go through queueRequest, which sends with the
 * array socket timeout and returns results keyed by delivery key.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;
import wc.utils.xml.xmlLogfiles;

/**
 * This class uses built in functionality for sending xml commands out to the arrays.
 * The extended class should specifically handle a particular aspect of the configuration system.  The base class provides a
 * general interface for:
 * <ul>
 *   <li>Tracking of what XML commands are to be executed</li>
 *   <li>Maintaining the list of Files to be transferred out/received from the arrays</li>
 *   <li>Sending requests out to the arrays synchronously/asynchronously</li>
 * </ul>
 * <p>In addition, class provides functionality for scheduling import of the logs from
 * selected arrays
 */
public class ArrayLogfileConfiguration extends ConfigCommandBase {
    private static final String MODULE_NAME6 = "calLogfileConfiguration";

    /**
     * Puts the one absolute path in the transfer set and emits transferLog rather than
     * transferFile, so no ftp option is passed. The description shows only the last path
     * component, e.g. access.log for /var/log/access.log.
     */
    public void requestLogfileTransfer(String deliveryKey, String logFileAbsolutePath) {
        ArrayList<String> deliveryList = new ArrayList<String>();
        deliveryList.add(deliveryKey);
        StringBuffer buffer = new StringBuffer();

        resetLists();
        this.filesToTransfer.add(logFileAbsolutePath);

        // Issue the command to move the log out
        buffer.append("<top>");
        buffer.append(this.transferLog());
        buffer.append("</top>");

        this.sendRequest(buffer.toString(), this.resultKeys, deliveryList, "Request tranfer of import: " + new File(logFileAbsolutePath).getName());
    }
    /**
     * Asks the array for the XML form of the given logfiles object, with no arguments. The reply
     * goes to a LogfilesParseCallback built with the object's uid, not back to the caller.
     */
    public void getLogfileConfiguration(String deliveryKey, xmlLogfiles logfiles) {
        ArrayList<String> deliveryList = new ArrayList<String>();
        deliveryList.add(deliveryKey);
        StringBuffer buffer = new StringBuffer();

        resetLists();

        buffer.append("<top>");

        buffer.append(XmlCommandBuilder.buildXmlCommand(logfiles, "toXmlString", this.parameters));

        buffer.append("</top>");

        this.sendRequestWithCallback(buffer.toString(), this.resultKeys, deliveryList, new LogfilesParseCallback(logfiles.uidGet()), "Getting logfile configuration data: " + logfiles.uidGet());
    }
    public void sendLogfileConfiguration(String deliveryKey, xmlLogfiles logfiles) {
        ArrayList<String> deliveryList = new ArrayList<String>();
        deliveryList.add(deliveryKey);
        sendLogfileConfigurationData(deliveryList, logfiles);
    }
    public void sendLogfileConfigurationData(Collection<String> passedDeliveryKeyLookupList, xmlLogfiles logfiles) {
        StringBuffer buffer = new StringBuffer();

        resetLists();

        buffer.append("<top>");

        // The XML file path is wrapped in a File, so parseXmlLogfilesFile is given a File object
        // rather than a plain string.
        this.parameters.add(new File(logfiles.getXmlFile()));

        buffer.append(XmlCommandBuilder.buildXmlCommand(logfiles, "parseXmlLogfilesFile", this.parameters));

        buffer.append("</top>");

        this.sendRequest(buffer.toString(), this.resultKeys, passedDeliveryKeyLookupList, "Sending logfile configuration data: " + logfiles.uidGet());
    }


    public void sendLogfileConfigFile(String deliveryKey) {
        ArrayList<String> deliveryList = new ArrayList<String>();
        deliveryList.add(deliveryKey);
        queueLogfileConfigFile(deliveryList);
    }
    /**
     * Transfers the configuration manager's storage file with option 1. The same storage path is
     * read again to name the file in the description.
     */
    public void queueLogfileConfigFile(Collection<String> passedDeliveryKeyLookupList) {
        StringBuffer buffer = new StringBuffer();

        this.resetLists();

        this.filesToTransfer.add(cfsCfgMaster.xmgr.storageFileGet());

        buffer.append("<top>");

        buffer.append(this.transferFile(1));

        buffer.append("</top>");

        this.sendRequest(buffer.toString(), this.resultKeys, passedDeliveryKeyLookupList, "Sending logfile configurations file: " + new File(cfsCfgMaster.xmgr.storageFileGet()).getName());
    }


    /**
     * Returns only this array's entry from the per-key result map, or null when that key has no
     * entry.
     */
    public final Map<String, Object> getRemoteLogfiles(String deliveryKey, HashMap<String, String> parameters) {
        ArrayList<String> deliveryList = new ArrayList<String>();
        deliveryList.add(deliveryKey);
        return queryRemoteLogfiles(deliveryList, parameters).get(deliveryKey);
    }
    /**
     * The screenname entry, compared ignoring case, picks the remote method: logfiles_viewer gives
     * getLogfiles, import_manual gives getLogsForImport, and any other value gives
     * getLogsForDelete. The map must contain screenname, because a missing entry makes
     * equalsIgnoreCase throw a NullPointerException. The whole map is then forwarded as the search
     * settings.
     */
    public final Map<String, Map<String, Object>> queryRemoteLogfiles(Collection<String> deliveryKeyLookupList, HashMap<String, String> parameters) {
        String screenName = parameters.get("screenname");
        String methodName = null, description = null;
        if (screenName.equalsIgnoreCase("logfiles_viewer")) {
            methodName = "getLogfiles";
            description = "Getting Remote Logfiles";
        }
        else if (screenName.equalsIgnoreCase("import_manual")) {
            methodName = "getLogsForImport";
            description = "Getting Remote Logs For Import";
        }
        else {
            methodName = "getLogsForDelete";
            description = "Getting Remote Imported Logs";
        }
        return queryRemoteLogs(deliveryKeyLookupList, methodName, description, parameters);
    }


     /**
     * Gets the logfiles from a remote system
     * @param deliveryKey - unique identfier of the array to query
     * @param methodCall - remote method to call
     * @param description - description of the request
     * @param logInfo - HashMap containing search settings
     */
    private Map<String, Object> getRemoteLogs(String deliveryKey, String methodCall, String description, HashMap<String, String> logInfo) {
        ArrayList<String> deliveryList = new ArrayList<String>();
        deliveryList.add(deliveryKey);
        return queryRemoteLogs(deliveryList, methodCall, description, logInfo).get(deliveryKey);
    }
    /**
     * The whole search map goes as a single parameter to a static method on the remote logfile
     * configuration class. The single result key logfiles names the value wanted back. Callers get
     * a map from delivery key to that array's results.
     */
    private Map<String, Map<String, Object>> queryRemoteLogs(Collection<String> deliveryKeyLookupList, String methodCall, String description, HashMap<String, String> parameters) {
        StringBuffer buffer = new StringBuffer();

        this.resetLists();

        this.parameters.add(parameters);
        this.resultKeys.add("logfiles");

        buffer.append("<top>");
        buffer.append(XmlCommandBuilder.buildStaticXmlCommand("wc.jetty.jal.jalLogfileConfiguration", methodCall, this.parameters));
        buffer.append("</top>");


        return queueRequest(buffer.toString(), this.resultKeys, deliveryKeyLookupList, description);
    }


    public void searchNewLogfiles(Collection<String> passedDeliveryKeyLookupList) {
        StringBuffer buffer = new StringBuffer();

        this.resetLists();
        // The single true argument is the only input to the remote search, and no result keys are
        // requested.
        this.parameters.add(true);

        buffer.append("<top>");

        buffer.append(XmlCommandBuilder.buildStaticXmlCommand("wc.jetty.jal.jalLogfileConfiguration", "searchNewLogfiles", parameters));

        buffer.append("</top>");
        this.sendRequest(buffer.toString(), this.resultKeys, passedDeliveryKeyLookupList, "Searching for New Logs ");
    }


    /**
     * Deletes one log on a single array by calling delete on the configuration manager's xmgr with
     * the absolute name.
     */
    public void deleteLogfile(String deliveryKey, String logfileAbsoluteName) {
        ArrayList<String> deliveryList = new ArrayList<String>();
        deliveryList.add(deliveryKey);

        StringBuffer buffer = new StringBuffer();

        this.resetLists();

        buffer.append("<top>");

        this.parameters.add(logfileAbsoluteName);
        buffer.append(XmlCommandBuilder.buildXmlCommand(cfsCfgMaster.xmgr, "delete", this.parameters));
        buffer.append("</top>");

        this.sendRequest(buffer.toString(), this.resultKeys, deliveryList, "Searching for New Logs ");
    }



    /**
     * Pushes the import time and the import-all flag into the remote config, then calls
     * applyChanges on the array data object. Only that last command adds a result key, success.
     */
    public void scheduleLogfileImports(Collection<String> passedDeliveryKeyLookupList) {
        StringBuffer buffer = new StringBuffer();

        this.resetLists();

        buffer.append("<top>");

        // Concatenating with an empty string turns the configured time into its string form before
        // it is passed.
        this.parameters.add(""+config.getImportDataTime());
        buffer.append(XmlCommandBuilder.buildXmlCommand(this.config, "importDataTimeSet", this.parameters));

        this.parameters.clear();
        this.parameters.add(config.isImportDataAll());
        buffer.append(XmlCommandBuilder.buildXmlCommand(this.config, "importDataAllSet", this.parameters));

        this.parameters.clear();
        this.resultKeys.add("success");
        buffer.append(XmlCommandBuilder.buildXmlCommand(array.getInstance().dataGet(), "applyChanges", this.parameters));

        buffer.append("</top>");
        this.sendRequest(buffer.toString(), this.resultKeys, passedDeliveryKeyLookupList, "Scheduling Logfile Imports");
    }


    /**
     * Same shape as scheduleLogfileImports: the delete time as a string, then the delete
     * constraint as returned by config, then applyChanges with result key success.
     */
    public void scheduleImportDataDelete(Collection<String> passedDeliveryKeyLookupList) {
        StringBuffer buffer = new StringBuffer();

        this.resetLists();

        buffer.append("<top>");

        this.parameters.add(""+config.getImportDataDeleteTime());
        buffer.append(XmlCommandBuilder.buildXmlCommand(this.config, "importDataDeleteTimeSet", this.parameters));

        this.parameters.clear();
        this.parameters.add(config.getImportDataDeleteConstraint());
        buffer.append(XmlCommandBuilder.buildXmlCommand(this.config, "importDataDeleteConstraintSet", this.parameters));

        this.parameters.clear();
        this.resultKeys.add("success");
        buffer.append(XmlCommandBuilder.buildXmlCommand(array.getInstance().dataGet(), "applyChanges", this.parameters));

        buffer.append("</top>");
        this.sendRequest(buffer.toString(), this.resultKeys, passedDeliveryKeyLookupList, "Scheduling Import Data Delete");
    }


    /**
     * Sets the delete schedule and its time, both as strings, then the constraint as config
     * returns it, and ends with applyChanges. Parameters is cleared before each command so none
     * carries over the previous argument.
     */
    public void scheduleLogfilesDelete(Collection<String> passedDeliveryKeyLookupList) {
        StringBuffer buffer = new StringBuffer();

        this.resetLists();

        buffer.append("<top>");

        this.parameters.add(""+config.getLogfilesDeleteSchedule());
        buffer.append(XmlCommandBuilder.buildXmlCommand(this.config, "logfilesDeleteScheduleSet", this.parameters));

        this.parameters.clear();
        this.parameters.add(""+config.getLogfilesDeleteScheduleTime());
        buffer.append(XmlCommandBuilder.buildXmlCommand(this.config, "logfilesDeleteScheduleTimeSet", this.parameters));

        this.parameters.clear();
        this.parameters.add(config.getLogfilesDeleteScheduleConstraint());
        buffer.append(XmlCommandBuilder.buildXmlCommand(this.config, "logfilesDeleteScheduleConstraintSet", this.parameters));

        this.parameters.clear();
        this.resultKeys.add("success");
        buffer.append(XmlCommandBuilder.buildXmlCommand(array.getInstance().dataGet(), "applyChanges", this.parameters));

        buffer.append("</top>");
        this.sendRequest(buffer.toString(), this.resultKeys, passedDeliveryKeyLookupList, "Scheduling Logfiles Delete");
    }
}
