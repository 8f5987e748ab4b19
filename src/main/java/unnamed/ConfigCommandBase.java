/*
 * Holds the mutable state that subclasses use to build one XML command envelope at a time and
 * deliver it to arrays named by delivery keys. A caller resets the lists, appends commands that
 * read parameters and add result keys, then picks a delivery method. executeRequest and
 * queueRequest send with a timeout and return results, sendRequest returns nothing, and
 * sendRequestWithCallback passes replies to a listener. Every delivery stamps the message with the
 * stored login name and password and records it as lastRequest.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;

/**
 * Class provides built-in functionality for sending xml commands out to the arrays.  Each extending class
 * should specifically handle a particular aspect of the configuration system.  The base class provides a
 * general interface for:
 * <ul>
 *   <li>Tracking of what XML commands are to be executed</li>
 *   <li>Maintaining the list of Files to be transferred out/received from the arrays</li>
 *   <li>Sending requests out to the arrays synchronously/asynchronously</li>
 * </ul>
 *
 */
public class ConfigCommandBase {
    private static final String MODULE_NAME = "calMaster";
    /**
     * Read once when the class is initialised, so later changes to the configured array socket
     * timeout do not change this value.
     */
    private static final long STARTUP_TIME = ProxyServer.config.getArraySocketTimeout();
    private String loginName = null;
    private String loginPassword = null;
    private CommMessage lastRequest = null;
    /**
     * Being a set, a path added twice is transferred once. resetLists leaves it untouched; only
     * transferFile and transferLog empty it.
     */
    public HashSet<String> filesToTransfer = new HashSet<String>();
    public ArrayList<String> resultKeys = new ArrayList<String>();
    public ArrayList<Object> parameters = new ArrayList<Object>();
    public cfsCfgMaster config = ProxyServer.config;


    /**
     * Clears result keys and parameters but not filesToTransfer, so paths queued before a reset
     * still go out with the next transfer.
     */
    public void resetLists() {
        this.resultKeys.clear();
        this.parameters.clear();
    }


    public String transferDefaultFile() {
        return this.transferFile(0);
    }
    /**
     * Rebuilds parameters as file set, local array unique name, configuration and ftp option, in
     * that order. The set is emptied only after the command string has been built.
     */
    public String transferFile(int ftpOption) {
        StringBuffer buffer = new StringBuffer();

        this.parameters.clear();
        this.parameters.add(this.filesToTransfer);
        this.parameters.add(array.getInstance().localGet().uniqueNameGet());
        this.parameters.add(config);
        this.parameters.add(ftpOption);

        buffer.append(XmlCommandBuilder.buildStaticXmlCommand("wc.utils.array.arrayJettyUtilities", "transferFile", parameters));
        this.resultKeys.add("transferFile");
        this.filesToTransfer.clear();

        return buffer.toString();
    }


    /**
     * Same as transferFile but without the ftp option argument, and it adds the transferLog result
     * key.
     */
    public String transferLog() {
        StringBuffer buffer = new StringBuffer();

        this.parameters.clear();
        this.parameters.add(this.filesToTransfer);
        this.parameters.add(array.getInstance().localGet().uniqueNameGet());
        this.parameters.add(config);

        buffer.append(XmlCommandBuilder.buildStaticXmlCommand("wc.utils.array.arrayJettyUtilities", "transferLog", parameters));
        this.resultKeys.add("transferLog");
        this.filesToTransfer.clear();

        return buffer.toString();
    }


    public String sendConfiguration(int ftpOption) {
        StringBuffer buffer = new StringBuffer();

        this.parameters.clear();
        this.parameters.add(ftpOption);
        buffer.append(XmlCommandBuilder.buildXmlCommand(config, "putConfiguration", parameters));
        this.resultKeys.add("putConfiguration");

        return buffer.toString();
    }


    public String restartRemoteService() {
        StringBuffer buffer = new StringBuffer();

        this.parameters.clear();
        buffer.append(XmlCommandBuilder.buildStaticXmlCommand("wc.utils.array.arrayJettyUtilities", "restartService", parameters));
        this.resultKeys.add("restartService");

        return buffer.toString();
    }


    /**
     * Sends with a timeout and turns the per-array outcomes into a map. An error string wins over
     * a result, a result contributes its content string, and keys with neither are left out. For
     * keys a and b, where a failed with "timeout" and b answered "ok", the map holds a→timeout and
     * b→ok.
     */
    public Map<String, String> executeRequest(CommMessage req, Collection<String> passedDeliveryKeyLookupList) {
        HashMap<String, String> arrayResultErrors = new HashMap<String, String>();

        // Deliver the request and return the results
        req.addKeys(passedDeliveryKeyLookupList);
        CommMessenger msg = new CommMessenger();
        req.setIdentifiers(loginName, loginPassword);
        msg.sendWithTimeout(req, STARTUP_TIME);

        // Gather the results
        String arrayResultString = "";
        String key;
        for (Iterator<String> queryIter = passedDeliveryKeyLookupList.iterator(); queryIter.hasNext();) {
            key = queryIter.next();
            arrayResultString = req.getError(key);
            HttpResponseHeader arrayResult = req.getResult(key);
            if (arrayResultString != null) {
                arrayResultErrors.put(key, arrayResultString);
            }
            else if (arrayResult != null) {
                arrayResultErrors.put(key, arrayResult.getContentString());
            }
        }
        this.lastRequest = req;
        return arrayResultErrors;
    }


    /**
     * Sends with STARTUP_TIME as the timeout and returns getAllResults, a map from delivery key to
     * that array's named results.
     */
    public Map<String, Map<String, Object>> queueRequest(String xmlCommand, List<String> resultKeys, Collection<String> passedDeliveryKeyLookupList, String description) {
        ArrayCommand arrayCommand = new ArrayCommand(xmlCommand, resultKeys);

        // Deliver request and retrieve the result table
        arrayCommand.addKeys(passedDeliveryKeyLookupList);
        arrayCommand.setDescription(description);
        arrayCommand.setIdentifiers(loginName, loginPassword);
        CommMessenger msg = new CommMessenger();
        msg.sendWithTimeout((CommMessage)arrayCommand, STARTUP_TIME);
        Map<String, Map<String, Object>> arrayResultTable = arrayCommand.getAllResults();
        this.lastRequest = arrayCommand;
        return arrayResultTable;
    }


    /**
     * Uses send with no timeout or listener, so nothing is returned to the caller.
     */
    public void sendRequest(String xmlCommand, List<String> resultKeys, Collection<String> deliveryKeyLookupList, String description) {
        ArrayCommand arrayCommand = new ArrayCommand(xmlCommand, resultKeys);

        // Deliver the request onto the arrays
        arrayCommand.addKeys(deliveryKeyLookupList);
        arrayCommand.setDescription(description);
        arrayCommand.cancel();
        arrayCommand.setIdentifiers(loginName, loginPassword);
        CommMessenger msg = new CommMessenger();
        msg.send((CommMessage)arrayCommand);
        this.lastRequest = arrayCommand;
    }



    public void sendRequestWithCallback(String xmlCommand, List<String> resultKeys, Collection<String> deliveryKeyLookupList, CommResponseSink callback, String description) {
        ArrayCommand arrayCommand = new ArrayCommand(xmlCommand, resultKeys);

        // Deliver the request onto the arrays
        arrayCommand.addKeys(deliveryKeyLookupList);
        arrayCommand.setDescription(description);
        arrayCommand.cancel();
        arrayCommand.setIdentifiers(loginName, loginPassword);
        CommMessenger msg = new CommMessenger();
        msg.sendWithListener((CommMessage)arrayCommand, callback);
        this.lastRequest = arrayCommand;
    }


    /** Getters and Setters */
    public final CommMessage getLastRequest() {
        return this.lastRequest;
    }


    /**
     * The stored credentials are applied to every later request. Until this is called, requests
     * carry null identifiers.
     */
    public final void setLoginCredentials(String name, String password) {
        this.loginName = name;
        this.loginPassword = password;
    }

}
