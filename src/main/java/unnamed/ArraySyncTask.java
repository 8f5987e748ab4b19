/*
 * Keeps array members aligned with this host by querying remote array state and product version,
 * asking remote hosts to add or remove themselves as primary, pushing local settings and files to
 * members, and telling the primary when this host starts. Query and push builders follow the
 * admin-task pattern: resetLists, a <top> wrapper of XmlCommandBuilder fragments over the
 * inherited config, parameters and resultKeys, then queueRequest, sendRequest or
 * sendRequestWithCallback. Pushes also collect local file paths in the inherited filesToTransfer
 * list. addPrimary and removePrimary instead give an ArrayControlCommand to executeRequest and get
 * one string back per serial.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

import wc.cf.server.cfsCfgMaster;
import wc.proxy.proxyBypassAuthentication;
import wc.proxy.throttle.throttleManager;
import wc.utils.ad.adManager;
import wc.utils.array.array;
import wc.utils.array.arrayJettyUtilities;
import wc.utils.list.UrlCustomizationManager;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

/**
 * Task used to sync an Array and Array member.
 */
public class ArraySyncTask extends ConfigCommandBase
{
    /**
     * Log tag used by the debug output in notifyStartup.
     */
    private static final String arrayLogTag = "calArray";

	// Get the state of an Array
	public Map<String, Object> getArrayState(String serial)
	{
		ArrayList<String> serials = new ArrayList<String>();
		serials.add(serial);
		return getArrayState(serials).get(serial);
	}

	public Map<String, Map<String, Object>> getArrayState(Collection<String> serials)
	{
		StringBuffer command = new StringBuffer();
		resetLists();
		

		command.append("<top>");		

		// isPrimary and hasSecondaries are called on the array singleton, each followed by its key
		// so the keys match the command order.
		command.append(XmlCommandBuilder.buildXmlCommand(array.getInstance(), "isPrimary", parameters));
		resultKeys.add("isPrimary");

		command.append(XmlCommandBuilder.buildXmlCommand(array.getInstance(), "hasSecondaries", parameters));
		resultKeys.add("hasSecondaries");

		command.append("</top>");

					
		return queueRequest(command.toString(), resultKeys, serials, "Getting Array State");
	}

	// Get the product version
	public Map<String, Object> getProductVersion(String serial)
	{
		ArrayList<String> serials = new ArrayList<String>();
		serials.add(serial);
		return getProductVersion(serials).get(serial);
	}

	public Map<String, Map<String, Object>> getProductVersion(Collection<String> serials)
	{
		StringBuffer command = new StringBuffer();
		resetLists();
		

		command.append("<top>");		

		// Product, array version and build number come from cfsCfgMaster.licenseFeatures, keyed
		// product, version and buildNumber in that order.
		command.append(XmlCommandBuilder.buildXmlCommand(cfsCfgMaster.licenseFeatures, "productGet", parameters));
		resultKeys.add("product");

		command.append(XmlCommandBuilder.buildXmlCommand(cfsCfgMaster.licenseFeatures, "arrayVersionGet", parameters));
		resultKeys.add("version");

		command.append(XmlCommandBuilder.buildXmlCommand(cfsCfgMaster.licenseFeatures, "buildNumberGet", parameters));
		resultKeys.add("buildNumber");

		command.append("</top>");

					
		return queueRequest(command.toString(), resultKeys, serials, "Getting Product Version");
	}

	// Add the appliance as a primary of this array
	public String addPrimary(String serial)
	{
		ArrayList<String> serials = new ArrayList<String>();
		serials.add(serial);
		return addPrimary(serials).get(serial);
	}

	public Map<String, String> addPrimary(Collection<String> serials)
	{
		// No XML is built here; the command object carries the action, and executeRequest returns
		// one string per serial, which the single-host overload looks up.
		ArrayControlCommand nextCommand = new ArrayControlCommand(ArrayControlCommand.ArrayAction.addPrimary);
		return executeRequest(nextCommand, serials);
	}

	// Remove the appliance as a primary of this array
	public String removePrimary(String serial)
	{
		ArrayList<String> serials = new ArrayList<String>();
		serials.add(serial);
		return removePrimary(serials).get(serial);
	}

	public Map<String, String> removePrimary(Collection<String> serials)
	{
		ArrayControlCommand nextCommand = new ArrayControlCommand(ArrayControlCommand.ArrayAction.removePrimary);
		return executeRequest(nextCommand, serials);
	}

	public void synchronize(String serial, CommResponseSink sink)
	{
		ArrayList<String> serials = new ArrayList<String>();
		serials.add(serial);
		synchronize(serials, sink);
	}

	public void synchronize(Collection<String> serials, CommResponseSink sink)
	{
		StringBuffer command = new StringBuffer();
		resetLists();
		
		command.append("<top>");

		// Each setter below is paired with a result key equal to its remote method name, so the
		// key list names every command in the batch.
		parameters.clear();

		// Serial Number
		parameters.add("" + config.getSerialNumber());
		command.append(XmlCommandBuilder.buildXmlCommand(config, "serialNumberSet", parameters));
		resultKeys.add("serialNumberSet");

		// Organization Name
		parameters.clear();
		parameters.add(config.getOrganizationName());
		command.append(XmlCommandBuilder.buildXmlCommand(config, "organizationNameSet", parameters));
		resultKeys.add("organizationNameSet");

		// Key That Is Encoded
		parameters.clear();
		command.append(XmlCommandBuilder.buildXmlCommand(config, "setKeyObject", parameters));
		resultKeys.add("setKeyObject");

		// Key
		parameters.clear();
		parameters.add(config.getCurrentKey());
		command.append(XmlCommandBuilder.buildXmlCommand(config, "currentKeySet", parameters));
		resultKeys.add("currentKeySet");

		// Email Admin TO
		parameters.clear();
		parameters.add(config.getEmailAddressAdministratorTo());
		command.append(XmlCommandBuilder.buildXmlCommand(config, "emailAddressAdministratorToSet", parameters));
		resultKeys.add("emailAddressAdministratorToSet");

		// Email Server
		parameters.clear();
		parameters.add(config.getEmailServer());
		command.append(XmlCommandBuilder.buildXmlCommand(config, "emailServerSet", parameters));
		resultKeys.add("emailServerSet");

		// Email Server Name
		parameters.clear();
		parameters.add("" + config.getEmailServerName());
		command.append(XmlCommandBuilder.buildXmlCommand(config, "emailServerNameSet", parameters));
		resultKeys.add("emailServerNameSet");

		// Email Server Port
		parameters.clear();
		parameters.add(config.getEmailServerPort());
		command.append(XmlCommandBuilder.buildXmlCommand(config, "emailServerPortSet", parameters));
		resultKeys.add("emailServerPortSet");

        // LDAP auto setting
        parameters.clear();
        // The boolean is added as is here, unlike the flags below that are turned into strings.
        parameters.add(config.isLdapAuto());
        command.append(XmlCommandBuilder.buildXmlCommand(config,
            "ldapAutoSet", parameters));
        resultKeys.add("ldapAutoSet");

        // LDAP refresh time setting
        parameters.clear();
        // The LDAP refresh time is sent from config.getLdapTime() converted to a string.
        parameters.add("" + config.getLdapTime());
        command.append(XmlCommandBuilder.buildXmlCommand(config,
            "ldapTimeSet", parameters));
        resultKeys.add("ldapTimeSet");

		// Transfer the Authentication configuration files.
		filesToTransfer.add(adManager.getInstance().fileGet());

		if (cfsCfgMaster.licenseFeatures.isFilterBlockingLicensed())
		{
			parameters.clear();
			parameters.add(config.getFilterBlockingMessageFile());
			command.append(XmlCommandBuilder.buildXmlCommand(config, "filterBlockingMessageFileSetFromArray", parameters));
			resultKeys.add("filterBlockingMessageFileSetFromArray");

			// don't worry about synchronizing custom messages
			if ( ! config.getFilterBlockingMessageFile().startsWith("http://") && ! config.getFilterBlockingMessageFile().startsWith("https://"))
				filesToTransfer.add(config.getFilterBlockingMessageFile());
		}

		// With the import license, the storage location is pushed and xmgr's storage file is
		// queued.
		if (cfsCfgMaster.licenseFeatures.isImportLicensed())
		{
			parameters.clear();
			parameters.add(config.getImportStorageLocation());
			command.append(XmlCommandBuilder.buildXmlCommand(config, "importStorageLocationSet", parameters));
			resultKeys.add("importStorageLocationSet");

			filesToTransfer.add(cfsCfgMaster.xmgr.storageFileGet());
		}

		// DL Settings

		// Automatic Update
		parameters.clear();
		parameters.add("" + config.isDlAutomaticUpdate());
		command.append(XmlCommandBuilder.buildXmlCommand(config, "dlAutomaticUpdateSet", parameters));
		resultKeys.add("dlAutomaticUpdateSet");

		parameters.clear();
		parameters.add(config.getDlHour());
		command.append(XmlCommandBuilder.buildXmlCommand(config, "dlHourSet", parameters));
		resultKeys.add("dlHourSet");

		parameters.clear();
		parameters.add(config.getDlHourAmPm());
		command.append(XmlCommandBuilder.buildXmlCommand(config, "dlHourAmPmSet", parameters));
		resultKeys.add("dlHourAmPmSet");

		parameters.clear();
		parameters.add("" + config.isDlEmailConfirmation());
		command.append(XmlCommandBuilder.buildXmlCommand(config, "dlEmailConfirmationSet", parameters));
		resultKeys.add("dlEmailConfirmationSet");

		// GAI configs
		parameters.clear();
		// The remote GAI directory is cleared by a static call before the local GAI file paths are
		// queued in this batch.
		parameters.add(wc.utils.array.DirectoryKind.GAI);
		command.append(XmlCommandBuilder.buildStaticXmlCommand("wc.utils.array.arrayJettyUtilities", "removeDirectoryContents", parameters));
		resultKeys.add("gaiDirectoryClear");

		filesToTransfer.addAll(GaiFiles.getInstance().getFilePaths());

		// Notifications
		filesToTransfer.add(PolicyRegistry.getInstance().getPoliciesFilePath());
		filesToTransfer.add(TimeframeFilterManager.getInstance().getFilePath());

		// auth data
		if (cfsCfgMaster.licenseFeatures.isProxyLicensed() || cfsCfgMaster.licenseFeatures.isThrottleLicensed())
		{
			filesToTransfer.addAll(proxyBypassAuthentication.getInstance().filesGet());
			filesToTransfer.add(throttleManager.getInstance().getFilename());
		}
		// These two database files are queued on every synchronize, whatever the license.
		filesToTransfer.add(utilProductPaths.createDbPath("wcuck.cfg"));

		filesToTransfer.add(utilProductPaths.createDbPath(AccountManager.getAccountsFileName()));

		// With the native list plugin only the custom URL database is queued; otherwise the remote
		// categories and custom-categories directories are cleared and every file in the local
		// counterparts is queued.
		if (listhackInterface.getInstance().getStandardListPlugin().isNativeListPlugin())
		{
			// Custom Url List
			parameters.clear();
			filesToTransfer.add(UrlCustomizationManager.dbPath);
		}
		else
		{
			// Categories
			parameters.clear();
			parameters.add(wc.utils.array.DirectoryKind.CATEGORIES);
			command.append(XmlCommandBuilder.buildStaticXmlCommand("wc.utils.array.arrayJettyUtilities", "removeDirectoryContents", parameters));
			resultKeys.add("categoriesDirectoryClear");

			// One FileUtils instance lists both directories; its fileNames field is read right
			// after each getFilesInDirectory call, with each path built from directory and file
			// name.
			FileUtils fu = new FileUtils();
			String cats = utilProductPaths.getCategoriesDirectory();
			fu.getFilesInDirectory(cats);
			for (String filename : fu.fileNames)
			{
				filesToTransfer.add(utilProductPaths.createPath(cats, filename));
			}

			// Clear Custom Categories from Remote
			parameters.clear();
			parameters.add(wc.utils.array.DirectoryKind.CUSTOMCATEGORIES);
			command.append(XmlCommandBuilder.buildStaticXmlCommand("wc.utils.array.arrayJettyUtilities", "removeDirectoryContents", parameters));
			resultKeys.add("customCategoriesDirectoryClear");

			cats = utilProductPaths.getCustomCategoriesDirectory();
			fu.getFilesInDirectory(cats);
			for (String filename : fu.fileNames)
			{
				filesToTransfer.add(utilProductPaths.createPath(cats, filename));
			}
		}

		// Classification Policy
		filesToTransfer.add(ClassificationPolicyIo.POLICY_FILE_PATH);

		// Closing fragments run configuration, default file, then remote service restart, so the
		// restart is the last step in the batch.
		command.append(sendConfiguration(3));
		command.append(transferDefaultFile());
		command.append(restartRemoteService());

		command.append("</top>");

        
		// Replies go to the caller's sink rather than to a logger.
		sendRequestWithCallback(command.toString(), resultKeys, serials, sink, "Synchronizing");
	}

	// Tell the Primary we have started up
	public void notifyStartup()
	{
        // methodName serves both as the result key and as the method label in the debug log.
        String methodName = "notifyOfStartup";

		StringBuffer command = new StringBuffer();
		resetLists();
		

		command.append("<top>");


		parameters.clear();
		// The local member's unique name tells the primary which host started.
		parameters.add(array.getInstance().localGet().uniqueNameGet());
		command.append(XmlCommandBuilder.buildStaticXmlCommand("wc.utils.array.arrayJettyUtilities", "notifyOfStartup", parameters));
		resultKeys.add(methodName);

		// now ask for any logs
		if (cfsCfgMaster.licenseFeatures.isProxyLicensed())
		{
			// Fixed start and end timestamps far apart ask xmgr for log data over the whole range
			// it holds; each entry's XML config path is then queued.
			long startTime = DateUtil.parseColonTimestamp("01:Jan:1980:12:00:00:" + DateUtil.amLabel);
			long endTime = DateUtil.parseColonTimestamp("31:Dec:2037:11:59:59:" + DateUtil.pmLabel);
            
			Collection<LogfileData> xmlData = cfsCfgMaster.xmgr.getXmlForTimeframe(startTime, endTime);

			for (LogfileData data : xmlData)
			{
				filesToTransfer.add(data.getXmlConfigPath());
			}

			// Guarded so the string with the file list is only built when debug output is on.
			if (logging.getInstance().pdebugReady())
			    logging.getInstance().pdebug(arrayLogTag, methodName, "Informing primary of these war files to get: (" + filesToTransfer + ")");
			
			command.append(transferLog());
		}
		command.append("</top>");

					
		// The only target is the primary's unique name, held in a one-element set.
		HashSet<String> serials = new HashSet<String>();
		serials.add(array.getInstance().primaryGet().uniqueNameGet());
		sendRequest(command.toString(), resultKeys, serials, "Startup Notification");
	}
}
