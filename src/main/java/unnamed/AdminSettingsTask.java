/*
 * Builds XML command batches that read or push administrative settings to one or more remote hosts
 * named by serial: license, email, download and proxy, supplemental URL lists, list-download
 * schedule, product update and data-manager import. Each single-serial overload wraps its serial
 * in a one-element list and delegates to the collection overload. That overload calls resetLists,
 * opens a <top> element and appends XmlCommandBuilder fragments built from the inherited config,
 * parameters and resultKeys fields. It then closes </top> and passes the text to a base-class
 * sender. Because parameters and resultKeys are instance fields, two builds running at once on one
 * instance would mix their lists.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;
import wc.utils.list.listhackInterface;

/**
 * All state it reads is inherited from ConfigCommandBase: config supplies the local values that
 * are pushed, parameters holds the arguments for the next fragment, and resultKeys names the
 * values a getter expects back.
 */
public class AdminSettingsTask extends ConfigCommandBase
{
    // logtag for logging/debugging
    private static final String administrationLogTag = "calAdministration" ;
    
    /**
     * Get license information (host) from the passed in serial number
     */ 
    public Map<String, Object> getLicense(String serial)
    {
        // The one-element list lets the single-host form reuse the batch builder; the outer result
        // map is keyed by serial, so get(serial) picks out this host's values and gives null if
        // the reply has no entry for it.
        ArrayList<String> serials = new ArrayList<String>();
        serials.add(serial);
        return (Map<String, Object>) getLicense(serials).get(serial);
    }

    /**
     * Get license information from serial numbers (hosts)
     */
    public Map<String, Map<String, Object>> getLicense(Collection<String> serials)
    {
        
        StringBuffer command = new StringBuffer();
        // Every builder starts with this call before appending anything, since the lists it works
        // on are shared instance fields reused by every method here.
        resetLists();

        command.append("<top>");
        
        // Each getter fragment is followed at once by its result key, so serialNumber,
        // organizationName and key stand in the same order as the three Get commands.
        command.append(XmlCommandBuilder.buildXmlCommand(config, "serialNumberGet", parameters));
        resultKeys.add("serialNumber");
        
        command.append(XmlCommandBuilder.buildXmlCommand(config, "organizationNameGet", parameters));
        resultKeys.add("organizationName");
        
        command.append(XmlCommandBuilder.buildXmlCommand(config, "currentKeyGet", parameters));
        resultKeys.add("key");
        
        command.append("</top>");
                
        // The single-host overload reads the returned map by serial, so the outer map is keyed by
        // host and each value is that host's map of results.
        return queueRequest(command.toString(), resultKeys, serials, "Getting License");
    }

    
    /**
     * Set license information on hosts from the passed in serial number (host)
     */
    public void setLicense(String serial)
    {
        // Same one-element wrapping as getLicense(String); nothing is returned because the replies
        // go to an AsyncOutputLogger callback.
        ArrayList<String> serials = new ArrayList<String>();
        serials.add(serial);
        setLicense(serials);
    }
    
    /**
     * Set license information on hosts from serial numbers (hosts)
     */
    public void setLicense(Collection<String> serials)
    {
        StringBuffer command = new StringBuffer();
        resetLists();
        
        command.append("<top>");
        
        // Each setter fragment takes exactly one argument drawn from the local config, so
        // parameters is cleared before every add; skipping a clear would hand the next command two
        // arguments.
        parameters.clear();
        parameters.add(config.getSerialNumber());
        command.append(XmlCommandBuilder.buildXmlCommand(config, "serialNumberSet", parameters));
        
        parameters.clear();
        parameters.add(config.getOrganizationName());
        command.append(XmlCommandBuilder.buildXmlCommand(config, "organizationNameSet", parameters));
        
        parameters.clear();
        // setKeyObject is sent with an empty argument list and sits between the organization name
        // and the current key, so it precedes currentKeySet in the batch.
        command.append(XmlCommandBuilder.buildXmlCommand(config, "setKeyObject", parameters));
        
        parameters.clear();
        parameters.add(config.getCurrentKey());
        command.append(XmlCommandBuilder.buildXmlCommand(config, "currentKeySet", parameters));
        
        parameters.clear();
        // Placed after all four setters, so the configuration step follows them in the batch
        // order.
        command.append(sendConfiguration(3));
        
        // Reload commands are added only when the local config reports the filter plugin
        // installed; a license change reloads both the configuration and the tables, whereas
        // setEmailSettings reloads only the configuration.
        if (config.isFilterPluginInstalled2()){
            
            parameters.clear();
            command.append(XmlCommandBuilder.buildXmlCommand(config, "sendFilterReloadCfg", parameters));
            
            parameters.clear();
            command.append(XmlCommandBuilder.buildXmlCommand(config, "sendFilterReloadTables", parameters));
        }
        
        command.append("</top>");
         
        // No getter was appended, so resultKeys stays as resetLists left it; the AsyncOutputLogger
        // only logs replies whose message is an ArrayCommand.
        sendRequestWithCallback(command.toString(), resultKeys, serials, new AsyncOutputLogger(), "Setting License");
    }
    
    /**
     * Single-host wrapper for pushing the local email settings.
     */
    public void setEmailSettings(String serial)
    {
        ArrayList<String> serials = new ArrayList<String>();
        serials.add(serial);
        setEmailSettings(serials);
    }
    
    public void setEmailSettings(Collection<String> serials)
    {
        StringBuffer command = new StringBuffer();
        resetLists();
        
        command.append("<top>");
        
        parameters.clear();
        // Values are read from config when the batch is built, so what is pushed is whatever the
        // local config holds at that moment.
        parameters.add(config.getEmailAddressAdministratorTo());
        command.append(XmlCommandBuilder.buildXmlCommand(config, "emailAddressAdministratorToSet", parameters));
        
        parameters.clear();
        parameters.add(config.getEmailServer());
        command.append(XmlCommandBuilder.buildXmlCommand(config, "emailServerSet", parameters));
        
        parameters.clear();
        parameters.add(Boolean.valueOf(config.getEmailServerName()));
        command.append(XmlCommandBuilder.buildXmlCommand(config, "emailServerNameSet", parameters));
        
        parameters.clear();
        parameters.add(config.getEmailServerPort());
        command.append(XmlCommandBuilder.buildXmlCommand(config, "emailServerPortSet", parameters));
        
        command.append(sendConfiguration(3));
        
        if (config.isFilterPluginInstalled2()){
            parameters.clear();
            command.append(XmlCommandBuilder.buildXmlCommand(config, "sendFilterReloadCfg", parameters));
        }
        
        command.append("</top>");
        
        sendRequestWithCallback(command.toString(), resultKeys, serials, new AsyncOutputLogger(), "Setting Email");
    }
    
    /**
     * Get email settings (administrator to email address, email 
     * host/name/port) on hosts from the passed in serial number (host) 
     */  
    public Map<String, Object> getEmailSettings(String serial)
    {
        ArrayList<String> serials = new ArrayList<String>();
        serials.add(serial);
        // Picks this host's map out of the per-serial result; null if the reply has no entry for
        // it.
        return getEmailSettings(serials).get(serial);
    }
    
    /**
     * Get email settings (administrator to email address, email 
     * host/name/port) from hosts
     */  
    public Map<String, Map<String, Object>> getEmailSettings(Collection<String> serials)
    {
        
        StringBuffer command = new StringBuffer();
        resetLists();
        
        command.append("<top>");
        
        // Four getters, each directly followed by its key (adminEmail, server, serverName, port);
        // keeping each pair together keeps the command list and the key list aligned.
        command.append(XmlCommandBuilder.buildXmlCommand(config, "emailAddressAdministratorToGet", parameters));
        resultKeys.add("adminEmail");
        
        command.append(XmlCommandBuilder.buildXmlCommand(config, "emailServerGet", parameters));
        resultKeys.add("server");
        
        command.append(XmlCommandBuilder.buildXmlCommand(config, "emailServerNameGet", parameters));
        resultKeys.add("serverName");
        
        command.append(XmlCommandBuilder.buildXmlCommand(config, "emailServerPortGet", parameters));
        resultKeys.add("port");
        
        command.append("</top>");
                
        return queueRequest(command.toString(), resultKeys, serials, "Getting Email");
    }
    
    /**
     * Change Download Settings at all the servers or single server
     */
    public void changeDownloadSettings(String serial, HashMap<String,String> switcherDetails)
    {
        // Single-host wrapper; switcherDetails is passed through unchanged.
        ArrayList<String> serials = new ArrayList<String>();
        serials.add(serial);
        changeDownloadSettings(serials, switcherDetails);
    }

    /**
     * Change Download Settings at one or more servers
     */
    public void changeDownloadSettings(Collection<String> serials, HashMap<String,String> switcherDetails)
    {
        StringBuffer command = new StringBuffer();
        resetLists();
        
        
        command.append("<top>");
        
        // A hand-built <command> block: buildXmlObject names the listhackInterface singleton, and
        // each buildXmlMethod after it adds another entry inside the same block before </command>
        // closes it.
        command.append("<command>");
        parameters.clear();
        command.append(XmlCommandBuilder.buildXmlObject(listhackInterface.getInstance(), ""));
        parameters.clear();
        command.append(XmlCommandBuilder.buildXmlMethod("getWavecrestPlugin", false, null, parameters, ""));
        // Only key presence is tested: httpUrl and ftpUrl pass their mapped values (null if mapped
        // to null), while for switching the value is ignored and a shutdown entry is added. For
        // example, a map holding only ftpUrl adds remoteFtpSet and nothing else after
        // getWavecrestPlugin.
        if (switcherDetails.containsKey("httpUrl")) {
        	parameters.clear();
        	parameters.add(switcherDetails.get("httpUrl"));
        	command.append(XmlCommandBuilder.buildXmlMethod("remoteUrlSet", true, null, parameters, ""));
        }        
        if (switcherDetails.containsKey("ftpUrl")) {
        	parameters.clear();
        	parameters.add(switcherDetails.get("ftpUrl"));
        	command.append(XmlCommandBuilder.buildXmlMethod("remoteFtpSet", true, null, parameters, ""));
        }        
        if (switcherDetails.containsKey("switching")) {
        	parameters.clear();
        	command.append(XmlCommandBuilder.buildXmlMethod("shutdown", true, null, parameters, ""));
        }
        command.append("</command>");
        
        // Second block targets config and pushes proxy and FTP credentials; the boolean from
        // isUseHttpProxy is turned into a string by "" + so the argument is "true" or "false".
        command.append("<command>");
        parameters.clear();
        command.append(XmlCommandBuilder.buildXmlObject(config, ""));
        parameters.clear();
        parameters.add("" + config.isUseHttpProxy());
        command.append(XmlCommandBuilder.buildXmlMethod("useHttpProxySet", true, null, parameters, ""));
        parameters.clear();
        parameters.add(config.getHttpProxyHost());
        command.append(XmlCommandBuilder.buildXmlMethod("httpProxyHostSet", true, null, parameters, ""));
        parameters.clear();
        parameters.add(config.getHttpProxyPort());
        command.append(XmlCommandBuilder.buildXmlMethod("httpProxyPortSet", true, null, parameters, ""));
        parameters.clear();
        parameters.add(config.getHttpProxyDomain());
        command.append(XmlCommandBuilder.buildXmlMethod("httpProxyDomainSet", true, null, parameters, ""));
        parameters.clear();
        parameters.add(config.getHttpProxyUsername());
        command.append(XmlCommandBuilder.buildXmlMethod("httpProxyUsernameSet", true, null, parameters, ""));
        parameters.clear();
        parameters.add(config.getHttpProxyPassword());
        command.append(XmlCommandBuilder.buildXmlMethod("httpProxyPasswordSet", true, null, parameters, ""));
        parameters.clear();
        parameters.add(config.getFtpServer());
        command.append(XmlCommandBuilder.buildXmlMethod("ftpServerSet", true, null, parameters, ""));
        parameters.clear();
        parameters.add(config.getFtpLogin());
        command.append(XmlCommandBuilder.buildXmlMethod("ftpLoginSet", true, null, parameters, ""));
        parameters.clear();
        parameters.add(config.getFtpPassword());
        command.append(XmlCommandBuilder.buildXmlMethod("ftpPasswordSet", true, null, parameters, ""));
        command.append("</command>");
        
        // Appended after both blocks, so the configuration step follows the URL and proxy changes
        // in the batch.
        command.append(sendConfiguration(3));
        
        command.append("</top>");
                
        sendRequestWithCallback(command.toString(), resultKeys, serials, new AsyncOutputLogger(), "Changing Download Settings");
    }
    
    /**
     * Change Download Settings at a single server
     */
    public void changeDownloadSettingsBasic(String serial, HashMap<String,String> switcherDetails)
    {
        // Single-host wrapper for the reduced download-settings batch.
        ArrayList<String> serials = new ArrayList<String>();
        serials.add(serial);
        changeDownloadSettingsBasic(serials, switcherDetails);
    }

    /**
     * Change Download Settings at one or more servers
     */
    public void changeDownloadSettingsBasic(Collection<String> serials, HashMap<String,String> switcherDetails)
    {
        StringBuffer command = new StringBuffer();
        resetLists();
        
        command.append("<top>");
        
        // Same plugin URL block as changeDownloadSettings, but with no switching check and no
        // proxy or FTP block.
        command.append("<command>");
        parameters.clear();
        command.append(XmlCommandBuilder.buildXmlObject(listhackInterface.getInstance(), ""));
        parameters.clear();
        command.append(XmlCommandBuilder.buildXmlMethod("getWavecrestPlugin", false, null, parameters, ""));
        if (switcherDetails.containsKey("httpUrl")) {
        	parameters.clear();
        	parameters.add(switcherDetails.get("httpUrl"));
        	command.append(XmlCommandBuilder.buildXmlMethod("remoteUrlSet", true, null, parameters, ""));
        }        
        if (switcherDetails.containsKey("ftpUrl")) {
        	parameters.clear();
        	parameters.add(switcherDetails.get("ftpUrl"));
        	command.append(XmlCommandBuilder.buildXmlMethod("remoteFtpSet", true, null, parameters, ""));
        }        
        command.append("</command>");
        
        // Here the configuration step sits between the URL changes and the plugin save, whereas in
        // changeDownloadSettings it comes last.
        command.append(sendConfiguration(3));
        
        // writePluginsXml and shutdown are always added after the configuration step; both use the
        // parameters list emptied just above, so neither carries arguments.
        command.append("<command>");
        parameters.clear();
        command.append(XmlCommandBuilder.buildXmlObject(listhackInterface.getInstance(), ""));
        command.append(XmlCommandBuilder.buildXmlMethod("writePluginsXml", true, null, parameters, ""));
        command.append(XmlCommandBuilder.buildXmlMethod("shutdown", true, null, parameters, ""));
        command.append("</command>");
        
        command.append("</top>");
                
        sendRequestWithCallback(command.toString(), resultKeys, serials, new AsyncOutputLogger(), "Changing Download Settings");
    }

    
    /**
     * Allows product update to be performed remotely.
     */
    public void updateProduct(String serial, boolean fullImageDownload)
    {
        // Single-host wrapper; the full-image flag is passed through.
        ArrayList<String> serials = new ArrayList<String>();
        serials.add(serial);
        updateProduct(serials, fullImageDownload);
    }

    /**
     * Allows for a product update to occur at remote locations.
     */
    public void updateProduct(Collection<String> serials, boolean fullImageDownload)
    {
        StringBuffer command = new StringBuffer();
        resetLists();
        
        command.append("<top>");  

        // The flag is the only argument of the static runProductUpdate call; the target class is
        // named by a string, so renaming arrayJettyUtilities would not be caught at compile time.
        parameters.add(fullImageDownload);
        command.append(XmlCommandBuilder.buildStaticXmlCommand("wc.utils.array.arrayJettyUtilities", "runProductUpdate", parameters));
        // queueStatus is the only result key in this batch.
        resultKeys.add("queueStatus");

        command.append("</top>");
        
        sendRequestWithCallback(command.toString(), resultKeys, serials, new AsyncOutputLogger(), "Updating the Product");
    }

    /**
     * Set the list of Supplemental URLs at one or more servers
     */
    public void setSupplementalUrlList(String serial, HashMap<String,String> switcherDetails)
    {
        // Accepts a HashMap, while the collection overload it calls accepts any Map.
        ArrayList<String> serials = new ArrayList<String>();
        serials.add(serial);
        setSupplementalUrlList(serials, switcherDetails);
    }

    /**
     * Set the list of Supplemental URLs at one or more servers
     */
    public void setSupplementalUrlList(Collection<String> serials, Map<String,String> switcherDetails)
    {
        StringBuffer command = new StringBuffer();
        resetLists();
  
        command.append("<top>");
        
        //unload and remove engine no matter what

        parameters.add(switcherDetails.get("oldplugin"));
        // The plugin named by the "oldplugin" entry is always disabled and then removed, both
        // calls sharing the same one-element list; a missing entry makes that argument null.
        command.append(XmlCommandBuilder.buildXmlCommand(listhackInterface.getInstance(), "disablePlugin", parameters));
        command.append(XmlCommandBuilder.buildXmlCommand(listhackInterface.getInstance(), "removePlugin", parameters));

        parameters.clear();
        command.append("<command>");  
        command.append(XmlCommandBuilder.buildXmlObject(config, ""));
        // Supplemental type, supplemental file and report category type are taken from the local
        // config, each cleared and refilled as a single argument.
        parameters.add(config.getCategoryResolutionSupplementalType());
        command.append(XmlCommandBuilder.buildXmlMethod("categoryResolutionSupplementalTypeSet", true, null, parameters, ""));
        parameters.clear();
        parameters.add(config.getCategoryResolutionSupplementalFile());
        command.append(XmlCommandBuilder.buildXmlMethod("categoryResolutionSupplementalFileSet", true, null, parameters, ""));
        parameters.clear();
        parameters.add(config.getTypeOfCategoriesForReport());
        command.append(XmlCommandBuilder.buildXmlMethod("typeOfCategoriesForReportsSet", true, null, parameters, ""));
        command.append("</command>");
        
        // SmartFilter is added only when supplementallist is present and not exactly "Enable" and
        // the filename is present and does not start with "wt". For example, "Disable" with
        // "list.dat" adds and enables that file; "Enable", or a filename "wtlist", adds nothing.
        if (switcherDetails.get("supplementallist") != null  
                && ! switcherDetails.get("supplementallist").equals("Enable")
                && switcherDetails.get("supplementalurllistfilename") != null
                && ! switcherDetails.get("supplementalurllistfilename").startsWith("wt")) {         
            parameters.clear();
            parameters.add(switcherDetails.get("supplementalurllistfilename"));
            command.append(XmlCommandBuilder.buildXmlCommand(listhackInterface.getInstance(), "addSmartFilterPlugin", parameters));
            // enablePlugin receives the same filename argument as addSmartFilterPlugin.
            command.append(XmlCommandBuilder.buildXmlCommand(listhackInterface.getInstance(), "enablePlugin", parameters));   
            parameters.clear();
            parameters.add("SmartFilter");
        }
        
        parameters.clear();
        command.append("<command>");
        // DatabaseManager block: writeConfig gets the manager's default config as its argument,
        // then getConfig and shutdown run with the list emptied in between.
        command.append(XmlCommandBuilder.buildXmlObject(DatabaseManager.getInstance(), ""));
        parameters.add(DatabaseManager.getInstance().getDefaultConfig());
        command.append(XmlCommandBuilder.buildXmlMethod("writeConfig", true, null, parameters, ""));
        parameters.clear();
        command.append(XmlCommandBuilder.buildXmlMethod("getConfig", false, null, parameters, ""));
        command.append(XmlCommandBuilder.buildXmlMethod("shutdown", true, null, parameters, ""));        
        command.append("</command>");
        
        //always reload all list engine data no matter what
        
        command.append(XmlCommandBuilder.buildXmlCommand(DatabaseManager.getInstance(), "init", parameters));
        
        // init, applyChangesAndReloadList and changeList run in that order on DatabaseManager, the
        // array data object and cfsCfgMaster.xmgr, all with the empty list left by the earlier
        // clear.
        command.append(XmlCommandBuilder.buildXmlCommand(array.getInstance().dataGet(), "applyChangesAndReloadList", parameters));
        
        command.append(XmlCommandBuilder.buildXmlCommand(cfsCfgMaster.xmgr, "changeList", parameters));
        
        command.append("</top>");
        
        sendRequestWithCallback(command.toString(), resultKeys, serials, new AsyncOutputLogger(), "Setting Supplemental URL List");
    }

    /**
     * Set the List Download Settings at a single server
     */
    public void setListDownloadSettings(String serial)
    {
        // Single-host wrapper for the list-download schedule.
        ArrayList<String> serials = new ArrayList<String>();
        serials.add(serial);
        setListDownloadSettings(serials);
    }
        
    /**
     * Set the List Download Settings at one or more servers
     */
    public void setListDownloadSettings(Collection<String> serials)
    {
        StringBuffer command = new StringBuffer();
        resetLists();
        
        command.append("<top>");  
        
        //Save any changes that have been made to plugins at the client
       	command.append(XmlCommandBuilder.buildXmlCommand(listhackInterface.getInstance(), "writePluginsXml", parameters));
        
        // Schedule block on config: the automatic-update and email-confirmation flags go as
        // "true"/"false" strings, hour and AM/PM as read from config.
        command.append("<command>");
        command.append(XmlCommandBuilder.buildXmlObject(config, ""));
        parameters.add("" + config.isDlAutomaticUpdate());
        command.append(XmlCommandBuilder.buildXmlMethod("dlAutomaticUpdateSet", true, null, parameters, ""));
        parameters.clear();
        parameters.add(config.getDlHour());
        command.append(XmlCommandBuilder.buildXmlMethod("dlHourSet", true, null, parameters, ""));
        parameters.clear();
        String hourAmPm = config.getDlHourAmPm();
        config.dlHourAmPmSet(hourAmPm);
        parameters.add(config.getDlHourAmPm());
        command.append(XmlCommandBuilder.buildXmlMethod("dlHourAmPmSet", true, null, parameters, ""));
        parameters.clear();
        parameters.add("" + config.isDlEmailConfirmation());
        command.append(XmlCommandBuilder.buildXmlMethod("dlEmailConfirmationSet", true, null, parameters, ""));       
        command.append("</command>");
        
        parameters.clear();
        //Save any changes that have been made to plugins at the client
       	command.append(XmlCommandBuilder.buildXmlCommand(listhackInterface.getInstance(), "writePluginsXml", parameters));

        // This batch ends with putConfiguration(3) on config rather than sendConfiguration(3),
        // after plugins are written a second time.
        parameters.add(3);
        command.append(XmlCommandBuilder.buildXmlCommand(config, "putConfiguration", parameters));
        
        command.append("</top>");
        
        // Replies go to an AsyncOutputLogger, as in the other setters.
        sendRequestWithCallback(command.toString(), resultKeys, serials, new AsyncOutputLogger(), "Setting List Download Settings");
    }
    
    /**
     * Set the Data Manager Enable setting at one or more servers 
     */
    public void setDataManagerEnabled(String serial)
    {
        // Single-host wrapper for the data-manager flag.
        ArrayList<String> serials = new ArrayList<String>();
        serials.add(serial);
        setDataManagerEnabled(serials);
    }
    
    /**
     * Set the Data Manager Enable setting at one or more servers 
     */
    public void transferDataManagerSettings(Collection<String> serials)
    {
        // Builds and sends the same batch as setDataManagerEnabled.
        setDataManagerEnabled(serials);
    }

    /**
     * Builds and sends the same batch as setImportSettings(Collection).
     */
    public void transferImportSettings(Collection<String> serials)
    {
        setImportSettings(serials);
    }

    public void setDataManagerEnabled(Collection<String> serials)
    {
        StringBuffer command = new StringBuffer();
        resetLists();
        
        command.append("<top>");
        
        // The data-manager flag is taken from config.isImportingData(), then putConfiguration(3)
        // follows; sendRequest takes no sink, so no AsyncOutputLogger sees the reply.
        parameters.add(config.isImportingData()); 
        command.append(XmlCommandBuilder.buildXmlCommand(config, "dataManagerSet", parameters));
        
        parameters.clear();
        parameters.add(3);
        command.append(XmlCommandBuilder.buildXmlCommand(config, "putConfiguration", parameters));
        
        command.append("</top>");
        
        sendRequest(command.toString(), resultKeys, serials, "Turning Data Manager On/Off");
    }
    

    /**
     * Set the Data Manager Import Settings at one or more servers
     */
    public void setImportSettings(String serial)
    {
        ArrayList<String> serials = new ArrayList<String>();
        serials.add(serial);
        setImportSettings(serials);
    }
    
    /**
     * Set the Data Manager Import Settings at one or more servers
     */
    public void setImportSettings(Collection<String> serials)
    {
        StringBuffer command = new StringBuffer();
        resetLists();
        
        command.append("<top>");
        
        // Error report and storage location are pushed one argument each, then the configuration
        // step is appended.
        parameters.add(config.getImportDataErrorReport()); 
        command.append(XmlCommandBuilder.buildXmlCommand(config, "importDataErrorReportSet", parameters));
        
        parameters.clear();
        parameters.add(config.getImportStorageLocation());
        command.append(XmlCommandBuilder.buildXmlCommand(config, "importStorageLocationSet", parameters));
        
        command.append(sendConfiguration(3));
        
        command.append("</top>");
        
        // Uses sendRequest like setDataManagerEnabled, not the callback path.
        sendRequest(command.toString(), resultKeys, serials, "Update Low Level Database");
    }
}
