/*
 * Backs the administration pages. Each public method takes form values as a string map or a
 * session id, checks or converts them, writes them into the configuration master held by the array
 * singleton, saves it with putConfiguration(3) and, when secondaries exist, forwards the change
 * through an AdminSettingsTask. Failures are logged and reported by storing an error code on the
 * caller's session through jalCommon.setErrorCode, while results go back as booleans, maps or JSON
 * strings. Slow work such as download tests, product updates, memory changes and restores is
 * handed to the job queue, and later calls poll that queue or the session for progress.
 */
package wc.jetty.jal;

import java.io.File;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JobQueueDataMemory;
import unnamed.ProxyServer;
import unnamed.ProductUpdateJob;
import unnamed.ServiceRestartJob;
import unnamed.DataRestoreJob;
import unnamed.AdminSettingsTask;
import unnamed.DataSourceConfig;
import unnamed.QueryExecutor;
import unnamed.DataSourceRegistry;
import unnamed.CertImporter;
import unnamed.DownloadSettingsTestJob;
import unnamed.NtlmCodec;
import unnamed.NetworkConfigurationException;
import unnamed.NetworkManager;
import unnamed.RotCipher;
import unnamed.ConfigFile;
import unnamed.FileUtils;
import unnamed.Defaults;
import unnamed.CipherUtil;
import unnamed.DateUtil;
import unnamed.FtpDownloader;
import unnamed.HttpDownloadTask;
import unnamed.CategoryConstants;
import unnamed.JavaInfo;
import unnamed.DateFormatter2;
import unnamed.OutOfMemoryNotifier;
import unnamed.StringUtil;
import unnamed.RequestTimer;
import unnamed.ProductVersion;
import unnamed.ZipArchive;

import wc.cf.server.cfsCfgMaster;
import wc.jetty.jettySessionData;
import wc.jetty.jettySessionManager;
import wc.utils.array.array;
import wc.utils.jobqueue.jobQueue;
import wc.utils.list.listhackInterface;
import wc.utils.list.pluginCfgData;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.news.newsConfig;
import wc.utils.news.newsHeader;
import wc.utils.utilProductPaths;
import wc.utils.utilShutdown;

/**
 * API functions for the administration pages.
 *
 */
public class jalAdministration {

    // -------------------------------------------------------------------------
    // Constants
    // -------------------------------------------------------------------------

    private static final String CURRENT_CLASS_NAME = "jalAdministration";

    // -------------------------------------------------------------------------
    // Member Data
    // -------------------------------------------------------------------------
    private cfsCfgMaster cfg = null; // cfg master server instance
    /**
     * Proxy server object taken from the array singleton; setSupplementalList and setSecureBrowser
     * call its apply methods to put configuration changes into effect.
     */
    private ProxyServer data = null;

    // ------------------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------------------
    /**
     * Constructor
     *
     */
    public jalAdministration() {
        // Both fields are captured once here, so instance methods work on the objects the
        // singleton held at construction, while the static methods below fetch the configuration
        // again on every call.
        cfg = array.getInstance().cfgGet();
        data = array.getInstance().dataGet();
    }

    // ------------------------------------------------------------------------------------
    // Basic Get Functions
    // ------------------------------------------------------------------------------------
    /**
     * Get information of a server
     */
    public final static Object cfgGet(String key) {
        // Dispatches on the exact, case-sensitive key. An unknown key falls through every branch
        // and null is returned, and key must not be null because equals is called on it. Boolean
        // and numeric getters come back boxed, so callers cast according to the key they asked
        // for.
        Object o = null;

        // Read from the singleton on each call because this method is static and cannot use the
        // instance field.
        cfsCfgMaster cfg = array.getInstance().cfgGet();

        if (key.equals("orgname")) {
            o = cfg.getOrganizationName();
        } else if (key.equals("alias")) {
            o = cfg.getServerAliasName();
        } else if (key.equals("serial")) {
            o = cfg.getSerialNumber();
        } else if (key.equals("key")) {
            o = cfg.getCurrentKey();
        } else if (key.equals("activationKeyCheck")) {
            o = cfg.checkServerActivationKey();
        } else if (key.equals("activationKeyStatusShort")) {
            o = cfg.getActivationKeyStatusShort();
        } else if (key.equals("adminEmailFrom")) {
            o = cfg.getEmailAddressAdministratorFrom();
        } else if (key.equals("adminEmail")) {
            o = cfg.getEmailAddressAdministratorTo();
        } else if (key.equals("emailServer")) {
            o = cfg.getEmailServer();
        } else if (key.equals("emailAlias")) {
            o = cfg.getEmailServerName();
        } else if (key.equals("emailPort")) {
            o = cfg.getEmailServerPort();
        } else if (key.equals("emailUsername")) {
            o = cfg.getEmailUsername();
        } else if (key.equals("emailPassword")) {
            // Stored password text is treated as hex: it is turned into bytes and decrypted with
            // the shared CipherUtil instance, and the plain text is returned. A null or empty
            // value is returned as is without decrypting. setEmail builds its encrypted value by
            // the opposite steps.
            o = cfg.getEmailPassword();
            if (o != null && !o.equals("")) {
                o = new String(CipherUtil.getInstance().decrypt(NtlmCodec.hexToBytes((String) o)));
            }
        } else if (key.equals("memorySetting")) {
            o = cfg.getMemoryMapMode();
        } else if (key.equals("secureBrowser")) {
            o = cfg.getSecureBrowser();
        } else if (key.equals("useHttpProxy")) {
            o = cfg.isUseHttpProxy();
        } else if (key.equals("useHttpProxyForArrays")) {
            o = cfg.isUseHttpProxyForArrays();
        } else if (key.equals("httpProxyHost")) {
            o = cfg.getHttpProxyHost();
        } else if (key.equals("httpProxyPort")) {
            o = cfg.getHttpProxyPort();
        } else if (key.equals("httpProxyDomain")) {
            o = cfg.getHttpProxyDomain();
        } else if (key.equals("httpProxyUsername")) {
            o = cfg.getHttpProxyUsername();
        } else if (key.equals("httpUrl")) {
            // The standard list plugin may be absent, in which case httpUrl is returned as null
            // rather than failing.
            pluginCfgData hackplugin =
                    listhackInterface.getInstance().getStandardListPlugin();
            if (hackplugin != null) {
                o = hackplugin.remoteUrlGet();
            }
        } else if (key.equals("isAsia")) {
            // Without a standard list plugin the answer is false instead of null, so callers can
            // always unbox the result.
            pluginCfgData hackplugin =
                    listhackInterface.getInstance().getStandardListPlugin();
            o = (hackplugin != null)
                    ? hackplugin.pluginGet().isAsia()
                    : new Boolean(false);
        } else if (key.equals("ftpServer")) {
            o = cfg.getFtpServer();
        } else if (key.equals("ftpLogin")) {
            o = cfg.getFtpLogin();
        } else if (key.equals("ftpPassword")) {
            o = cfg.getFtpPassword();
        } else if (key.equals("ftpUrl")) {
            pluginCfgData hackplugin =
                    listhackInterface.getInstance().getStandardListPlugin();
            if (hackplugin != null) {
                o = hackplugin.remoteFtpGet();
            }
        } else if (key.equals("ftpBoundAddress")) {
            o = cfg.getFtpBoundAddress();
        } else if (key.equals("ftpBoundPort")) {
            // The bound port goes through valueOrDefault with 7996 as the fallback string; the
            // product update code passes 21 instead when it builds its own FTP arguments.
            o = DateFormatter2.valueOrDefault("7996", cfg.getFtpBoundPort());
        } else if (key.equals("automaticupdate")) {
            o = cfg.isDlAutomaticUpdate() ? "true" : "false";
        } else if (key.equals("automaticupdatehour")) {
            // Concatenating with an empty string turns the numeric hour into text, so every
            // automatic-update value is returned as a String.
            o = new String("" + cfg.getDlHour());
        } else if (key.equals("automaticupdateampm")) {
            // Dots are stripped from the stored am/pm label, so a stored p.m. comes back as pm.
            o = new String(cfg.getDlHourAmPm().replace(".", ""));
        } else if (key.equals("automaticupdateconfirmationemail")) {
            o = new String("" + cfg.isDlEmailConfirmation());
        } else if (key.equals("emailready")) {
            // True only when both the email server and the administrator recipient differ from
            // their Defaults values; either one left at its default makes the result false.
            o = new Boolean(
                    !cfg.getEmailServer().equals(Defaults.defaultEmailServer)
                    && !cfg.getEmailAddressAdministratorTo().equals(Defaults.defaultAdminEmail));
        } else if (key.equals("otherwiseenabled")) {
            o = cfg.isOtherwiseEnabled();
        } else if (key.equals("otherwiseemail")) {
            o = cfg.getOtherwiseEmail();
        } else if (key.equals("otherwiseday")) {
            // An empty stored day is replaced by today's weekday name, so the form always has a
            // day to show.
            o = cfg.getOtherwiseDay();
            if (o.equals("")) {
                o = DateUtil.nowWeekdayName();
            }
        } else if (key.equals("otherwisehour")) {
            // A stored -1 marks an unset hour. Then a Random seeded from the current time picks 0
            // to 23, so each call can return a different hour until setOtherwise stores one.
            if (cfg.getOtherwiseHour() != -1) {
                o = cfg.getOtherwiseHour();
            } else {
                o = new Random(System.currentTimeMillis()).nextInt(24);
            }
        } else if (key.equals("urlliststatusmessage")) {
            // getUrlListStatus is called first, and only afterwards is the message read from the
            // static field cfsCfgMaster.urlListStatusMessage.
            cfg.getUrlListStatus();
            o = cfsCfgMaster.urlListStatusMessage;
        } else if (key.equals("urlliststatus")) {
            // Status 1, 2 and 3 map to ok, warning and error, the same numbering the activation
            // key checks below use; any other value leaves the result null.
            int status = cfg.getUrlListStatus();
            if (status == 1) {
                o = "ok";
            } else if (status == 2) {
                o = "warning";
            } else if (status == 3) {
                o = "error";
            }
        } else if (key.equals("urllistfilename")) {
            o = cfg.getUrlListFilename();
        } else if (key.equals("supplementalurllistfilename") || key.equals("supplementalurllistfilename")) {
            o = cfg.getSupplementalUrlListFilename();
        } else if (key.equals("typeofcategorization")) {
            o = cfg.getTypeOfCategoriesForReport();
        } else if (key.equals("loggerRemoteMonitor")) {
            o = cfg.isLoggerRemoteMonitor();
        } else if (key.equals("loggerRemoteMonitorFreq")) {
            o = cfg.getLoggerRemoteMonitorFreq();
        }

        return (o);
    }

    /**
     * This function updates the status on the Admin Settings page.
     *
     * @param newHash Contains the field name and values.
     */
    public final boolean cfgSet(HashMap<String, String> newHash) {
        // Each recognised key is optional: a missing or null value leaves that setting untouched,
        // so a form can send only the fields it shows. Changes are made in memory first and
        // written to disk once by putConfiguration near the end.
        boolean bSuccess = false;

        try {
            if (newHash.get("automaticupdate") != null) {
                cfg.dlAutomaticUpdateSet(newHash.get("automaticupdate"));
            }
            if (newHash.get("automaticupdatehour") != null) {
                cfg.dlHourSet(newHash.get("automaticupdatehour"));
            }
            if (newHash.get("automaticupdateampm") != null) {
                cfg.dlHourAmPmSet(newHash.get("automaticupdateampm"));
            }
            if (newHash.get("automaticupdateconfirmationemail") != null) {
                cfg.dlEmailConfirmationSet(newHash.get("automaticupdateconfirmationemail"));
            }
            // Changing the standard list file name also resets all loaded lists so the new file is
            // used; this step needs a standard list plugin to exist.
            if (newHash.get("urllistfilename") != null) {
                listhackInterface.getInstance().getStandardListPlugin().listFilenameSet(newHash.get("urllistfilename"));
                listhackInterface.getInstance().resetLists();
            }

            // Set Logger Remote Monitor settings...
            if (newHash.get("loggerRemoteMonitor") != null) {
                cfg.loggerRemoteMonitorSet(newHash.get("loggerRemoteMonitor"));
            }
            if (newHash.get("loggerRemoteMonitorFreq") != null) {
                cfg.loggerRemoteMonitorFreqSet(newHash.get("loggerRemoteMonitorFreq"));
            }

            // Runs when either monitor key was sent and reads the flag after both setters, so a
            // lone frequency change still restarts a monitor that is on and stops one that is off.
            if (newHash.get("loggerRemoteMonitor") != null || newHash.get("loggerRemoteMonitorFreq") != null) {

                if (cfg.isLoggerRemoteMonitor() == false) {
                    // stop the remote monitor cron if it's running...
                    NetworkManager.getInstance().getNetworkSystem().netexecGet().executeRemoteLoggerMonitorStop();
                } else {
                    // stop and start, if already running stop and restart with current time...
                    NetworkManager.getInstance().getNetworkSystem().netexecGet().executeRemoteLoggerMonitorRestart();
                }
            }

            // Secondaries are only notified when the local write succeeded; a failed write stores
            // cfg_001 on the session and returns false.
            bSuccess = cfg.putConfiguration(3);
            if (bSuccess == false) {
                jalCommon.setErrorCode(newHash.get("session"), "cfg_001");
            } else if (array.getInstance().hasSecondaries()) {
                // send to secondaries if there are any
                new AdminSettingsTask().setListDownloadSettings(array.getInstance().arraysCommGet());
            }
        } catch (Throwable e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, "setLicense",
                        "ERROR: settings was not applied properly.");
            }
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "setLicense", e);
            }
            // Any Throwable, including errors, ends here. The exception class name becomes the
            // session error code, and the return value is whatever bSuccess held when it was
            // thrown, so a failure while notifying secondaries still returns true.
            jalCommon.setErrorCode(newHash.get("session"), e.getClass().getName());
        }
        return (bSuccess);
    } // end cfgSet

    /**
     * Returns whether the supplemental list is enabled.
     */
    public boolean isSupplementalListEnabled() {
        // Enabled means the alternate administrator from-address field holds the same fixed plugin
        // name that setSupplementalList uses. The comparison here is case-sensitive, while
        // setSupplementalList compares without case.
        cfsCfgMaster cfg = array.getInstance().cfgGet();
        return cfg.getEmailAddressAdministratorFromAlt().equals("SmartFilter");
    }

    /**
     * Sets the Supplemental URL list
     *
     * @param hash Contains fields for setting supplemental list. If
     * supplementallist is "Disable" then supplemental list is disabled.
     */
    public String setSupplementalList(Map<String, String> hash) {
        String strFuncName = "setSupplementalList";
        JSONObject result = new JSONObject();

        try {

            // The supplemental plugin name is fixed. It is also written into the caller's map
            // under oldplugin, so the map forwarded to secondaries at the end carries it, and the
            // caller sees the added key.
            String oldPluginName = "SmartFilter";
            hash.put("oldplugin", oldPluginName);

            // Disable path: the configuration is reset to NONE and DEFAULT, and the plugin's list
            // is activated before it is removed, leaving the list registry without it.
            if (hash.get("supplementallist") != null && hash.get("supplementallist").equals("Disable")) {

                array.getInstance().cfgGet().supplementalPluginSet("NONE");
                array.getInstance().cfgGet().supplementalListFilenameSet("DEFAULT");

                listhackInterface.getInstance().activateList(oldPluginName);

                listhackInterface.getInstance().removeList(oldPluginName);

                result.put("result", true);
                result.put("message", "urllist_001");
            } else {

                // File names beginning with wt are refused with urllist_002 and the lists are left
                // unchanged, though the schema adjustment and reload below still run.
                if (hash.get("supplementalurllistfilename") != null && hash.get("supplementalurllistfilename").startsWith("wt")) {
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(CURRENT_CLASS_NAME, strFuncName, "ERROR:SmartFilter Control List version 2.x is not supported with SmartFilter Plus Examplecorp Positive");
                    }

                    result.put("result", false);
                    result.put("message", "urllist_002");
                } else {

                    // Any copy loaded earlier is activated and removed first, so loading the new
                    // file does not leave two lists under one plugin name.
                    if (listhackInterface.getInstance().getPlugin(oldPluginName) != null) {
                        listhackInterface.getInstance().activateList(oldPluginName);
                        listhackInterface.getInstance().removeList(oldPluginName);
                    }

                    // The new file is loaded and then deactivated, and only after that are the
                    // plugin name and file name recorded in the configuration.
                    listhackInterface.getInstance().loadSmartFilterList(hash.get("supplementalurllistfilename"));

                    listhackInterface.getInstance().deactivateList(oldPluginName);

                    array.getInstance().cfgGet().supplementalPluginSet(oldPluginName);
                    array.getInstance().cfgGet().supplementalListFilenameSet(hash.get("supplementalurllistfilename"));
                }
            }

            // change the database schema to match the supplemental list
            DataSourceConfig db = DataSourceRegistry.getInstance().getDefaultConfig();
            // The schema name follows the supplemental state. When it is enabled, a hyphen plus
            // the plugin name is appended; when it is disabled, that suffix is cut off. For a
            // schema named base, enabling gives base with the suffix and disabling turns it back
            // into base, and the endsWith checks keep repeated calls from stacking the suffix.
            String schemaName = db.getSchema();
            if (array.getInstance().cfgGet().getEmailAddressAdministratorFromAlt().equalsIgnoreCase("SmartFilter")) {
                if (!schemaName.endsWith("-SmartFilter")) {
                    String newSchemaName = schemaName + "-SmartFilter";
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(CURRENT_CLASS_NAME, strFuncName, "Changing db from (" + schemaName + ") to (" + newSchemaName + ")");
                    }
                    db.setSchema(newSchemaName);
                }
            } else {
                if (schemaName.endsWith("-SmartFilter")) {
                    // substring up to indexOf keeps only the text before the first occurrence of
                    // the suffix.
                    String newSchemaName = schemaName.substring(0, schemaName.indexOf("-SmartFilter"));
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(CURRENT_CLASS_NAME, strFuncName, "Changing db from (" + schemaName + ") to (" + newSchemaName + ")");
                    }
                    db.setSchema(newSchemaName);
                }
            }
            // The changed schema is saved, the old pool closed and all configurations reloaded, in
            // that order, so later connections are opened against the new schema rather than taken
            // from the old pool.
            DataSourceRegistry.getInstance().saveConfig(db);
            db.closePool();

            DataSourceRegistry.getInstance().reloadConfigs();

            // Applies the changes and reloads the lists; only on success is the static xmgr told
            // that the list changed, and a failure is only logged.
            boolean bSuccess = data.applyChangesAndReloadList();

            if (bSuccess == false) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(CURRENT_CLASS_NAME, strFuncName,
                            "ERROR:Supplemental List was not applied properly.");
                }

            } else {
                cfsCfgMaster.xmgr.changeList();
            }

            // Secondaries receive the same map, including the added oldplugin key, whether or not
            // the local apply succeeded.
            if (array.getInstance().hasSecondaries()) {
                // send to secondaries if there are any
                new AdminSettingsTask().setSupplementalUrlList(array.getInstance().arraysCommGet(), hash);
            }

        } catch (Exception e) {
            // Exceptions here are only logged; no session error code is set, and the JSON built so
            // far is still returned.
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, strFuncName,
                        "ERROR:Supplemental List was not applied properly.");
            }
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, strFuncName, e);
            }
        }
        return (result.toString());
    }

    /**
     * Returns a report of all the lists (Standard and Supplemental).
     */
    public String getListsReport() {
        // The list registry's toString output serves as the report text.
        return (listhackInterface.getInstance().toString());
    } // end getListsReport

    // ----------------------------------------------------------------------------
    // Error Status
    // ----------------------------------------------------------------------------
    /**
     * Retrieves whether the Activation Key is in an error state
     */
    static public final boolean isActivationKeyError() {
        // checkServerActivationKey is read as 1 for ok, 2 for warning and 3 for error; each of the
        // three checks below calls it again rather than reusing a value.
        return (array.getInstance().cfgGet().checkServerActivationKey() == 3);
    } // end isActivationKeyError

    /**
     * Retrieves whether this is the first time network setup
     */
    static public final boolean isFirstTimeNetworkSetup() {
        // Asks the network system reached through the NetworkManager singleton.
        return (NetworkManager.getInstance().getNetworkSystem().isFirstTimeNetworkSetup());
    } // end isFirstTimeNetworkSetup

    /**
     * Retrieves whether the Activation Key is in an warning state
     */
    static public final boolean isActivationKeyWarning() {
        return (array.getInstance().cfgGet().checkServerActivationKey() == 2);
    } // end isActivationKeyWarning

    /**
     * Retrieves whether the Activation Key is good
     */
    static public final boolean isActivationKeyOk() {
        return (array.getInstance().cfgGet().checkServerActivationKey() == 1);
    } // end isActivationKeyOk

    /**
     * Retrieves whether the server is in an error state because of
     * memory
     */
    static public final boolean isMemoryError() {
        // A busy OutOfMemoryNotifier is reported as the memory error state.
        return (OutOfMemoryNotifier.isBusy());
    } // end isMemoryError

    // -------------------------------------------------------------------------
    // License
    // -------------------------------------------------------------------------
    /**
     * This function changes the organization and serial number for the license
     * page.
     *
     * @param newHash A hash containing the fields in String and values as
     * Strings. The fields expected of this hash are:
     *
     * 'orgname' -> the organization name. 'serial' -> the new serial number.
     */
    public final boolean setLicense(HashMap<String, String> newHash) {
        // The keyed state is sampled before any setter runs, so the sniffer branch below can
        // detect a change from unkeyed to keyed; sampling after the changes would always see the
        // two as equal.
        boolean bSuccess = false;
        boolean beforeKey = cfg.isLicenseKeyed();

        try {
            // A secondary may only change its alias. Organization, serial and key are set on the
            // primary, and a secondary notifies nobody.
            if (array.getInstance().isSecondary()) {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(CURRENT_CLASS_NAME, "setLicense(setAliasName)", "Setting secondary alias name to (" + newHash.get("alias") + ")");
                }
                cfg.serverAliasNameSet(newHash.get("alias"));
                bSuccess = cfg.putConfiguration(3);
            } else {
                cfg.organizationNameSet(newHash.get("orgname"));
                cfg.serverAliasNameSet(newHash.get("alias"));
                cfg.serialNumberSet(newHash.get("serial"));
                // setKeyObject runs before the new key is stored, and the key value is taken
                // straight from the key field of the map.
                cfg.setKeyObject();
                cfg.currentKeySet(newHash.get("key"));

                bSuccess = cfg.putConfiguration(3);
                // Does the plugin need to know?
                // Send to Sniffer/Filter
                if (cfg.isFilterPluginInstalled2()) {
                    cfg.sendFilterReloadCfg();
                    cfg.auditHandler.recordChange("monitored_ids");
                }

                if (cfsCfgMaster.licenseFeatures.hasSnifferSupport()) {
                    // Sniffer restart failures are caught here, so a restart problem does not skip
                    // the error code and the notice to secondaries that follow.
                    try {
                        // Determine if we started monitoring?
                        boolean afterKey = cfg.isLicenseKeyed();
                        // The restart happens only on the false-to-true change; entering a key
                        // again on a license that is already keyed, or losing the key, does not
                        // restart.
                        if (beforeKey == false && afterKey == true) {
                            NetworkManager.getInstance().getNetworkSystem().netexecGet().executeSnifferRestart();
                        }
                    } catch (Exception e) {
                        if (logging.getInstance().perrReady()) {
                            logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "setLicense", e);
                        }
                    }
                }

                if (bSuccess == false) { // couldn't write to file
                    jalCommon.setErrorCode(newHash.get("session"), "cfg_001");
                }

                // Secondaries are notified even when the local write failed.
                if (array.getInstance().hasSecondaries()) {
                    // let the secondaries know of the change
                    new AdminSettingsTask().setLicense(array.getInstance().arraysCommGet());
                }
            } // end if is not secondary
        } catch (Throwable e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, "setLicense",
                        "ERROR: License settings was not applied properly.");
            }
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "setLicense", e);
            }
            jalCommon.setErrorCode(newHash.get("session"), e.getClass().getName());
        }
        return (bSuccess);
    } // end setLicense

    // -------------------------------------------------------------------------
    // Email
    // -------------------------------------------------------------------------
    /**
     * This function updates the email
     *
     * @param newHash A hashmap containing the fields and their values. The
     * fields parsed are: 'adminEmail' -> the administrator email. 'emailServer'
     * -> the email server. 'emailPort' -> the email port.
     */
    public final String setEmail(HashMap<String, String> newHash) {
        // Values are checked by testEmailValues before anything is stored; on failure its JSON,
        // holding result false and an email code, is returned as is.
        JSONObject r = new JSONObject();

        try {
            JSONObject values = testEmailValues(newHash);

            if (!values.getBoolean("result")) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(CURRENT_CLASS_NAME, "testEmail",
                            "ERROR: Email Test Values failed (" + values.getString("message") + ")");
                }

                jalCommon.setErrorCode(newHash.get("session"), values.getString("message"));
                r = values;

            } else {
                cfg.emailAddressAdministratorToSet(newHash.get("adminEmail"));
                cfg.emailServerSet(newHash.get("emailServer"));
                cfg.emailServerNameSet(newHash.get("emailAlias"));
                cfg.emailServerPortSet(newHash.get("emailPort"));
                // alias is optional here; the other fields are passed to their setters even when
                // absent.
                if (newHash.get("alias") != null)
                    cfg.serverAliasNameSet(newHash.get("alias"));

                // A missing username is stored as the marker NOT_SET.
                String emailUsername = newHash.get("emailUsername");
                if (emailUsername == null)
                    emailUsername = "NOT_SET";
                cfg.setEmailServerPrefix(emailUsername);

                // A password that is present is encrypted with CipherUtil, hex encoded and
                // prefixed with 0x; a missing one becomes NOT_SET. Only null is tested, so an
                // empty string is still encrypted. getBytes uses the platform default charset.
                String emailPassword = newHash.get("emailPassword");
                String encryptedPassword = "NOT_SET";
                if (emailPassword != null) {
                    encryptedPassword = "0x" + NtlmCodec.toHexString(CipherUtil.getInstance().encrypt(emailPassword.getBytes()));
                }
                cfg.setEmailAuthUser(encryptedPassword);

                // Written once after all setters; the filter is then told to reload whatever the
                // write returned.
                boolean bSuccess = cfg.putConfiguration(3);

                // Send to Sniffer/Filter
                cfg.sendFilterReloadCfg();

                if (bSuccess == false) {
                    jalCommon.setErrorCode(newHash.get("session"), "cfg_001");
                    r.putOpt("result", false);
                    r.putOpt("message", "cfg_001");
                } else {
                    r.putOpt("result", true);
                }
            }

            // Secondaries are sent the email settings even when validation failed and nothing was
            // stored locally.
            if (array.getInstance().hasSecondaries()) {
                // send to secondaries if there are any
                new AdminSettingsTask().setEmailSettings(array.getInstance().arraysCommGet());
            }
        } catch (Throwable e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, "setEmail",
                        "ERROR: Email settings was not applied properly.");
            }
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "setEmail", e);
            }
            // An exception leaves r as it was, so the caller gets whatever JSON was built before
            // it, possibly empty.
            jalCommon.setErrorCode(newHash.get("session"), e.getClass().getName());
        }
        return (r.toString());
    }

    /**
     * This function updates the email from address admin alert
     *
     * @param newHash A hashmap containing the fields and their values. The
     * fields parsed are: 'adminEmailFrom' -> the administrator email.
     */
    public final boolean setEmailFrom(HashMap<String, String> newHash) {
        // Stores the from address as given, without validation, and writes the configuration.
        boolean bSuccess = false;
        try {
            cfg.setEmailFromAddress(newHash.get("adminEmailFrom"));
            bSuccess = cfg.putConfiguration(3);
            // Send to Sniffer/Filter
            if (cfg.isFilterPluginInstalled2()) {
                // Filter plugins are notified through the audit handler only when installed.
                cfg.auditHandler.notifyConfigChanged();
            }

            if (bSuccess == false) {
                jalCommon.setErrorCode(newHash.get("session"), "cfg_001");
            }
        } catch (Throwable e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, "setEmail",
                        "ERROR: Email settings was not applied properly.");
            }
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "setEmail", e);
            }
            jalCommon.setErrorCode(newHash.get("session"), e.getClass().getName());
        }
        return (bSuccess);
    }

    /**
     * This function sends out a test email
     *
     * @param newHash A hashmap containing the fields and their values. The
     * fields parsed are: 'adminEmail' -> the administrator email. 'emailServer'
     * -> the email server. 'emailPort' -> the email port.
     */
    public String testEmail(HashMap<String, String> newHash) {
        // Validation is shared with setEmail, so both reject the same inputs with the same email
        // codes before any mail is attempted.
        boolean bSuccess = false;
        JSONObject r = new JSONObject();

        try {
            JSONObject values = testEmailValues(newHash);

            if (!values.getBoolean("result")) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(CURRENT_CLASS_NAME, "testEmail",
                            "ERROR: Email Test Values failed (" + values.getString("message") + ")");
                }

                jalCommon.setErrorCode(newHash.get("session"), values.getString("message"));
                r = values;

            } else // Send out an email check
            {
                // The alias flag is true only for the text true in any case; a missing or other
                // value means false.
                boolean localServerAlias = false;
                if( newHash.get("emailAlias") != null ) {
                    localServerAlias = newHash.get("emailAlias").equalsIgnoreCase("true");
                }
                // Empty username or password strings are turned into null before the call. Unlike
                // setEmail, the password is passed in plain form and nothing is stored.
                cfg.sendEmailTestWithAuth(newHash.get("adminEmail"), newHash.get("emailServer"),
                        newHash.get("emailPort"), localServerAlias, 
                        (newHash.get("emailUsername") != null && newHash.get("emailUsername").equals("")) ? null : newHash.get("emailUsername"),
                        (newHash.get("emailPassword") != null && newHash.get("emailPassword").equals("")) ? null : newHash.get("emailPassword"));

                // Success is read from cfsCfgMaster.autoUpdateMode after the send: mode 1 gives
                // email_100, and any other mode logs the configuration's email test error, stores
                // it on the session and answers email_101.
                if (cfsCfgMaster.autoUpdateMode == 1) {
                    bSuccess = true;
                }

                if (!bSuccess) {
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(CURRENT_CLASS_NAME, "testEmail", "ERROR: Email Test failed.");
                    }

                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(CURRENT_CLASS_NAME, "testEmail", cfg.getEmailTestError());
                    }

                    jalCommon.setErrorCode(newHash.get("session"), cfg.getEmailTestError());
                    r.putOpt("result", false);
                    r.putOpt("message", "email_101");
                } else {
                    r.putOpt("result", true);
                    r.putOpt("message", "email_100");
                }
            }
        } catch (Throwable e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, "testEmail", "ERROR: Testing email settings failed.");
            }
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "testEmail", e);
            }
            jalCommon.setErrorCode(newHash.get("session"), e.getClass().getName());
        }
        return (r.toString());
    }

    public JSONObject testEmailValues(HashMap<String, String> newHash) {
        // Starts from result true and overwrites it with false plus one message code at the first
        // failing check, so only the earliest problem is reported. Checks run in this order: admin
        // email missing (email_001), server missing (email_003), port missing (email_004), admin
        // email malformed (email_002), admin email still default (email_005), server still default
        // (email_006). A map missing both admin email and server yields only email_001.
        JSONObject r = new JSONObject();
        try {
            // set true now and wait for truth
            r.putOpt("result", true);
            //Regex pattern to validate email
            String pattern = "[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?";
            // first check Admin Email
            if (newHash.get("adminEmail") == null || newHash.get("adminEmail").equals("")) {
                r.putOpt("result", false);
                r.putOpt("message", "email_001");
            } else if (newHash.get("emailServer") == null || newHash.get("emailServer").equals("")) {
                r.putOpt("result", false);
                r.putOpt("message", "email_003");
            } else if (newHash.get("emailPort") == null || newHash.get("emailPort").equals("")) {
                r.putOpt("result", false);
                r.putOpt("message", "email_004");
            } else if (!newHash.get("adminEmail").matches(pattern)) {
                // matches needs the whole value to fit the pattern, so an address followed by a
                // space fails. The domain needs at least one label ending in a dot before the
                // final label, so a domain with no dot at all is rejected.
                r.putOpt("result", false);
                r.putOpt("message", "email_002");
            } else if (newHash.get("adminEmail").equals(Defaults.defaultAdminEmail)) {
                r.putOpt("result", false);
                r.putOpt("message", "email_005");
            } else if (newHash.get("emailServer").equals(Defaults.defaultEmailServer)) {
                r.putOpt("result", false);
                r.putOpt("message", "email_006");
            }
        } catch (Exception e) {
        }
        // Exceptions are swallowed, so r keeps whatever was put before the failure, normally
        // result true.
        return r;
    }

    // -------------------------------------------------------------------------
    // Database
    // -------------------------------------------------------------------------
    /**
     * This function changes the memory setting for the application.
     *
     * @param newHash the hashmap containing the mapped values. The only handled key is
     * 'memorySetting'.
     */
    public boolean setMemory(HashMap<String, String> newHash) {
        // success defaults to false, so an exception before the comparison returns false.
        boolean success = false;

        try {

            // The comparison ignores case, so sending the current setting in another case neither
            // rewrites nor fails; an absent key also counts as no change and returns true.
            String memorySetting = newHash.get("memorySetting");
            // This will look at the current configuration,
            // and only update if the memory is different.
            if (memorySetting != null && cfg.getMemoryMapMode().equalsIgnoreCase(memorySetting) == false) {
                cfg.memoryMapModeSet(memorySetting);
                success = cfg.putConfiguration(3);
                if (success == false) {
                    jalCommon.setErrorCode(newHash.get("session"), "cfg_001");
                }
            } else {
                success = true;
            }

            // queue the memory settings job
            JobQueueDataMemory job = new JobQueueDataMemory(cfsCfgMaster.licenseFeatures);
            // The memory job is queued on every path that reaches here, including an unchanged
            // setting and a failed write, and it is built with the current license features.
            jobQueue.getInstance().enqueue(job, true);

        } catch (Throwable e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, "setMemory", "ERROR: Changing memory settings failed. " + newHash);
            }
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "setMemory", e);
            }
            jalCommon.setErrorCode(newHash.get("session"), e.getClass().getName());
        }
        return (success);
    } // end setMemory

    /**
     * Returns the names of the memory options.
     */
    public TreeMap<Long, String> getMemoryOptions() {
        // Keys are the setting names parsed as longs, with 0 when a name does not parse. The
        // TreeMap sorts them numerically and a later entry with the same key replaces an earlier
        // one, so two names that do not parse leave one entry under 0.
        TreeMap<Long, String> options = new TreeMap<Long, String>();
        int cnt = 0;
        String opts[] = CategoryConstants.getMemorySettingNames();

        // cnt walks the setting values in step with the names array, pairing the name at position
        // i with value i, so both CategoryConstants arrays need the same order.
        for (String s : opts) {
            options.put(DateFormatter2.parseLong(0L, s),
                    CategoryConstants.getMemoryField6(
                    CategoryConstants.getMemorySettingValue(cnt++)));
        }

        return (options);
    } // end getMemoryOptions

    // -------------------------------------------------------------------------
    // Browser
    // -------------------------------------------------------------------------
    /**
     * This function changes secure browser settings for the Jetty Server
     */
    public String setSecureBrowser(HashMap<String, String> newHash) {

        // Each normal path returns a JSON string holding either a success or an error key; a
        // thrown Throwable returns a hand-built object carrying the exception text under error.
        JSONObject r = new JSONObject();

        try {
            String secureBrowser = newHash.get("secureBrowser");
            String sbpass = newHash.get("sbpass");
            String sbpath = newHash.get("sbpath");

            // The requested mode is stored first; with sniffer support the browser port follows
            // it, 443 when secure mode is on and 80 otherwise.
            cfg.secureBrowserSet(secureBrowser);
            if (cfsCfgMaster.licenseFeatures.hasSnifferSupport()) {

                cfg.browserPortSet("" + ((cfg.isSecureBrowserEnabled() == true) ? 443 : 80));
            }

            //import cert and rewrite jetty configuration
            if (ProxyServer.config.isSecureBrowserEnabled()) {

                // The enabled check reads ProxyServer.config, the static configuration reference
                // setOtherwise also writes; the certificate path and password come straight from
                // sbpath and sbpass.
                File certFile = new File(sbpath);

                // Import, server configuration rewrite, apply and restart run in that order. An
                // import failure skips the rest and puts its message under error, so no restart is
                // queued.
                try {
                    //Import the certificate
                    CertImporter.importCert(certFile, "", sbpass, "");

                    //Rewrite the jetty configuration to implement secure setting
                    FileUtils.createJettyConfig((ProxyServer.config.isSecureBrowserEnabled() ? 1 : 0), ProxyServer.config.getBrowserPort(), cfsCfgMaster.licenseFeatures.isBlockingEdition() ? "cyblock" : "cf");

                    // A ServiceRestartJob is queued only when applying succeeds; on failure
                    // cfg_001 is stored and no restart is queued.
                    boolean bSuccess = data.applyChanges();

                    if (bSuccess == false) {
                        jalCommon.setErrorCode(newHash.get("session"), "cfg_001");
                        if (logging.getInstance().perrReady()) {
                            logging.getInstance().perr(CURRENT_CLASS_NAME, "setSecureBrowser", "ERROR: Changing secure setting for browser interface.");
                        }
                        r.put("error", "Unable to apply changes to secure browser configuration.");
                    } else {
                        r.put("success", "Imported certificate and restarting service.");
                        jobQueue.getInstance().enqueue(new ServiceRestartJob(), true);
                    }

                } catch(CertImporter.ImportCertException ic) {
                    r.put("error", ic.getMessage());
                }

            } else {
                // Turning secure mode off skips the certificate and configuration rewrite but
                // still applies changes and queues a restart on success.
                boolean bSuccess = data.applyChanges();

                if (bSuccess == false) {
                    jalCommon.setErrorCode(newHash.get("session"), "cfg_001");
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(CURRENT_CLASS_NAME, "setSecureBrowser", "ERROR: Changing secure setting for browser interface.");
                    }
                    r.put("error", "Unable to apply changes to secure browser configuration.");
                } else {
                    r.put("success", "Switched to non-secure interface mode.");
                    jobQueue.getInstance().enqueue(new ServiceRestartJob(), true);
                }

            }

            return r.toString();

        } catch (Throwable e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, "setSecureBrowser",
                        "ERROR: Changing secure setting for browser interface.");
            }
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "setSecureBrowser", e);
            }
            jalCommon.setErrorCode(newHash.get("session"), e.getClass().getName());
            // Hand-built reply carrying the exception text under the same error key the other
            // failure paths use.
            return "{ \"error\" : \"" + e + "\" } ";
        }

    }

    // -------------------------------------------------------------------------
    // Download Settings
    // -------------------------------------------------------------------------
    /**
     * This function changes the download settings.
     *
     * @param newHash A HashMap containing the fields and values of the
     * download settings updated. The fields that are acceptable are:
     * 'useHttpProxy', 'useHttpProxyForArrays', 'httpUrl', 'httpProxyHost',
     * 'httpProxyPort', 'httpProxyDomain', 'httpProxyUsername',
     * 'httpProxyPassword', 'ftpServer', 'ftpLogin', 'ftpPassword', 'ftpUrl',
     * 'ftpBoundAddress', 'ftpBoundPort'
     */
    public boolean setDownloadSettings(HashMap<String, String> newHash) {

        // bSuccess stays false unless putConfiguration succeeds, and when a list switch was
        // detected it is replaced by whether the lists loaded again.
        String strFuncName = "setDownloadSettings";
        boolean bSuccess = false;

        try {

            // The standard list plugin holds the remote HTTP and FTP list locations; it is read
            // before any change so a region switch can be detected.
            pluginCfgData pluginConfigData
                    = listhackInterface.getInstance().getStandardListPlugin();

            //  Check to make sure URL has changed before checking if it's going to be a switch
            //  or not.
            int switchingFlag = 0;
            // A switch is only considered when both URLs are sent and at least one differs. It
            // needs both old URLs to contain standard and both new ones asia, or the reverse, each
            // found at an index above 0. Old URLs with standard in the path and new ones with asia
            // set switchingFlag to 1; changing only one of the two URLs to asia does not.
            if (newHash.containsKey("httpUrl") && newHash.containsKey("ftpUrl")) {
                if (!pluginConfigData.remoteUrlGet().equals(newHash.get("httpUrl"))
                        || !pluginConfigData.remoteFtpGet().equals(newHash.get("ftpUrl"))) {
                    //  Check For Standard to Asia switch.
                    if (pluginConfigData.remoteUrlGet().indexOf("standard") > 0
                            && pluginConfigData.remoteFtpGet().indexOf("standard") > 0
                            && newHash.get("httpUrl").indexOf("asia") > 0
                            && newHash.get("ftpUrl").indexOf("asia") > 0) {

                        switchingFlag = 1;
                        if (logging.getInstance().pminReady()) {
                            logging.getInstance().pmin(CURRENT_CLASS_NAME, strFuncName, "switching list from standard to asia.)");
                        }
                    }

                    //  Check for Asia to Standard switch
                    if (pluginConfigData.remoteUrlGet().indexOf("asia") > 0
                            && pluginConfigData.remoteFtpGet().indexOf("asia") > 0
                            && newHash.get("httpUrl").indexOf("standard") > 0
                            && newHash.get("ftpUrl").indexOf("standard") > 0) {

                        switchingFlag = 1;
                        if (logging.getInstance().pminReady()) {
                            logging.getInstance().pmin(CURRENT_CLASS_NAME, strFuncName, "switching list from asia to standard.)");
                        }
                    }
                }
            }

            // http proxy master settings
            cfg.useHttpProxySet((newHash.containsKey("useHttpProxy"))
                    ? newHash.get("useHttpProxy") : "false");

            // The HTTP list location is stored on the plugin rather than in cfg, and only when
            // sent.
            if (newHash.containsKey("httpUrl")) {
                pluginConfigData.remoteUrlSet(newHash.get("httpUrl"));
            }

            // port may be null...
            cfg.httpProxyHostSet(
                    (newHash.containsKey("httpProxyHost"))
                    ? newHash.get("httpProxyHost") : "");
            // The port falls back to 8080 when missing or unparsable. With host, domain, username
            // and useHttpProxy, it is always written, absent values becoming empty strings or
            // false, while the password and FTP fields below change only when their keys are
            // present.
            cfg.httpProxyPortSet(
                    DateFormatter2.parseInt(8080,
                    newHash.get("httpProxyPort")));
            cfg.httpProxyDomainSet(
                    (newHash.containsKey("httpProxyDomain"))
                    ? newHash.get("httpProxyDomain") : "");
            cfg.httpProxyUsernameSet(
                    (newHash.containsKey("httpProxyUsername"))
                    ? newHash.get("httpProxyUsername") : "");
            // Without the key the stored password is kept, so a form can omit it without clearing
            // it.
            if (newHash.containsKey("httpProxyPassword")) {
                cfg.httpProxyPasswordSet(newHash.get("httpProxyPassword"));
            }
            if (newHash.containsKey("ftpServer")) {
                cfg.ftpServerSet(newHash.get("ftpServer"));
            }
            if (newHash.containsKey("ftpLogin")) {
                cfg.ftpLoginSet(newHash.get("ftpLogin"));
            }
            if (newHash.containsKey("ftpPassword")) {
                cfg.ftpPasswordSet(newHash.get("ftpPassword"));
            }
            if (newHash.containsKey("ftpUrl")) {
                pluginConfigData.remoteFtpSet(newHash.get("ftpUrl"));
            }
            if (newHash.containsKey("ftpBoundAddress")) {
                cfg.ftpBoundAddressSet(newHash.get("ftpBoundAddress"));
            }
            if (newHash.containsKey("ftpBoundPort")) {
                cfg.ftpBoundPortSet(newHash.get("ftpBoundPort"));
            }

            // Lists are reset after the plugin locations change so the next load uses the new
            // URLs.
            listhackInterface.getInstance().resetLists();

            // Secondaries receive the map before this server writes its own configuration, with
            // switching=true added when a region switch was detected.
            if (array.getInstance().hasSecondaries()) {
                AdminSettingsTask adminTask = new AdminSettingsTask();

                if (switchingFlag != 0) {
                    newHash.put("switching", "true");
                }

                adminTask.changeDownloadSettings(array.getInstance().arraysCommGet(), newHash);
                // The proxy-for-arrays flag is only stored on editions that are not appliances and
                // that have secondaries; otherwise the stored value is left alone.
                if (!cfsCfgMaster.licenseFeatures.isAppliance()) {

                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(CURRENT_CLASS_NAME, strFuncName, "applytoarrays (" + newHash.get("useHttpProxyForArrays") + ")");
                    }

                    cfg.useHttpProxyForArraysSet(
                            (newHash.containsKey("useHttpProxyForArrays"))
                            ? newHash.get("useHttpProxyForArrays") : "false");
                }
            }

            bSuccess = cfg.putConfiguration(3);

            // After a successful write, a region switch also requires the lists to be loaded;
            // list_001 marks a switch whose lists did not load.
            if (bSuccess == false) {
                jalCommon.setErrorCode(newHash.get("session"), "cfg_001");
            } else if (switchingFlag != 0) {
                // the list is reloaded only when switching between standard and asia
                bSuccess = listhackInterface.getInstance().isLoaded();
                if (bSuccess == false) { // error updating list
                    jalCommon.setErrorCode(newHash.get("session"), "list_001");
                }
            }

        } catch (Throwable e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, strFuncName,
                        "ERROR: Changing the download settings.");
            }
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, strFuncName, e);
            }
            jalCommon.setErrorCode(newHash.get("session"), e.getClass().getName());
        }
        return (bSuccess);
    } // end setDownloadSettings

    /**
     * Tests the download settings
     *
     * @return - returns whether the settings were okay to save.
     */
    public boolean testDownloadSettings(String session) {
        // At most one test job per session is tracked, under the DOWNLOAD_TEST session key.
        // Returns true when a job is running or newly queued, and false only for a missing session
        // or an exception.
        String strLabel = "testDownloadSettings";
        boolean bSuccess = false;

        try {

            jettySessionData r =
                    jettySessionManager.getInstance().getSession(session);
            if (r == null) { // session was timed out or invalid
                jalCommon.setErrorCode(session, "session_001");
            } else {

                // Check to make sure a job is not still running.
                Object o =
                        r.getObject("DOWNLOAD_TEST");
                if (o != null) {
                    // A running job is left alone and reported as success; a finished job, or any
                    // other object under the key, is dropped and replaced below.
                    if (o instanceof DownloadSettingsTestJob && !((DownloadSettingsTestJob) o).isFinished()) {
                        if (logging.getInstance().pminReady()) {
                            logging.getInstance().pmin(CURRENT_CLASS_NAME, strLabel, "Job is still running! " + o);
                        }
                        bSuccess = true;
                    } else {
                        // finished job or wrong type of object
                        o = null;
                    }
                }

                if (o == null) // Null existed or was invalid job, create new
                {
                    // The job gets the configuration master and is queued before being stored on
                    // the session, where checkDownloadSettingsTest finds it.
                    DownloadSettingsTestJob test = new DownloadSettingsTestJob(cfg);
                    jobQueue.getInstance().enqueue(test, true);
                    r.putObject("DOWNLOAD_TEST",
                            test);
                    bSuccess = true;
                }
            }
        } catch (Throwable e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, strLabel,
                        "ERROR: Testing the download settings." + session);
            }
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, strLabel, e);
            }
            jalCommon.setErrorCode(session, e.getClass().getName());
        }
        return (bSuccess);
    } // end testDownloadSettings

    /**
     * Checks on the progress of the settings test.
     *
     * @param session The session id.
     * @return A JSON string with the keys running, failed and status.
     */
    public String checkDownloadSettingsTest(String session) {
        // The defaults describe a failure that is not running: running false, failed true and an
        // empty status; each branch changes only what it knows.
        String strLabel = "testDownloadSettings";
        JSONObject result = new JSONObject();
        boolean finished = false;
        boolean failed = true;
        String message = "";

        try {
            jettySessionData r = jettySessionManager.getInstance().getSession(session);
            if (r == null) { // session was timed out or invalid
                jalCommon.setErrorCode(session, "session_001");
                message = "session_001";
            } else {
                Object o = r.getObject("DOWNLOAD_TEST");

                if (o == null) {
                    jalCommon.setErrorCode(session, "session_002");
                    message = "session_002";
                } else if (o instanceof DownloadSettingsTestJob) {
                    DownloadSettingsTestJob d = (DownloadSettingsTestJob) o;
                    // A canceled job is removed from the session and reported as failed with a
                    // fixed message.
                    if (d.isCanceled()) {
                        r.removeObject("DOWNLOAD_TEST");
                        message = new String("Download Settings Test Was Canceled");
                    } else {
                        // A job with a result is finished. It is removed from the session, so the
                        // next poll yields session_002, and it counts as failed when its message
                        // starts with the failure help path.
                        if (d.getResult() != null) {
                            r.removeObject("DOWNLOAD_TEST");
                            message = d.getResult().getMessage();
                            // test failed?
                            failed = message.startsWith("/help/setup/downloadsettings/test/failure");
                        } else {
                            // No result yet means still running; the JSON key running is filled
                            // from finished, so the reply has running true and failed false.
                            failed = false;
                            finished = true;
                            message = "Still running";
                        }
                    }
                } else {
                    jalCommon.setErrorCode(session, "session_003");
                    message = "session_003";
                }
            }
            result.put("running", finished);
            result.put("failed", failed);
            result.put("status", message);

        } catch (Throwable e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, strLabel, "ERROR: Testing the download settings." + session);
            }
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, strLabel, e);
            }
            jalCommon.setErrorCode(session, e.getClass().getName());
        }
        return (result.toString());
    } // end checkDownloadSettingsTest

    // -------------------------------------------------------------------------
    // License Information
    // -------------------------------------------------------------------------
    /**
     * Get license data.
     */
    public final HashMap<String, Object> getLicense() {
        // Status rises from OK to WARNING to ERROR; the expired check runs last, so an expired
        // license reports ERROR even when the warning check also holds.
        HashMap<String, Object> map = new HashMap<String, Object>();
        String result = "OK";
        if (cfsCfgMaster.cfsService.isLicenseWarning()) { // getting close
            result = "WARNING";
        }
        if (cfsCfgMaster.cfsService.isLicenseExpired()) {
            result = "ERROR";
        }
        // The keyed id count is formatted with grouping separators for the default locale, so the
        // map holds text rather than a number.
        String ids =
                StringUtil.createNumberStringWithCommasPerHundredths(
                cfsCfgMaster.getKeyedIdCount(), Locale.getDefault());

        map.put("license_organization", cfg.getOrganizationName());
        map.put("license_serial_number", cfg.getSerialNumber());
        map.put("license_key", cfg.getCurrentKey());
        map.put("license_remaining_days", cfsCfgMaster.cfsService.remainingDays);
        map.put("license_eval", cfsCfgMaster.dirtyFlag);
        map.put("license_status", result);
        map.put("license_ids", ids);
        map.put("license_is_keyed", cfg.isLicenseKeyed());

        return (map);
    } // end getLicense

    /**
     * Returns whether the license has expired
     */
    static public final boolean hasLicenseExpired() {
        return (cfsCfgMaster.cfsService.isLicenseExpired());
    }

    // -------------------------------------------------------------------------
    // Server Information
    // -------------------------------------------------------------------------
    /**
     * This function returns information about the current server.
     *
     * @return HashMap of the server information - server_type, server_version,
     * datetime_started, report_language.
     */
    public final HashMap<String, String> getServerInfo() throws JSONException {
        // The server type joins the product name and the role, so a product named P on a secondary
        // gives P (Secondary); the version joins version and build, so version 5.1 build 42 gives
        // v5.1 b42.
        HashMap<String, String> map = new HashMap<String, String>();
        String serverRole = "";
        // server type is the product name plus Primary or Secondary
        if (array.getInstance().isSecondary()) {
            serverRole = "Secondary";
        } else {
            serverRole = "Primary";
        }
        String ProductName = cfg.getProductName();
        String ProductFullName = ProductName + " (" + serverRole + ")";
        String ProductVersion =
                "v" + cfsCfgMaster.licenseFeatures.getVersion() + " b" + cfsCfgMaster.licenseFeatures.getBuild();

        map.put("server_type", ProductFullName);
        map.put("server_version", ProductVersion);
        map.put("datetime_started", cfg.getDateTimeStarted());
        map.put("report_language", cfg.getReportLanguage());
        return (map);
    } // end getServerInfo

    // -------------------------------------------------------------------------
    // Email Information
    // -------------------------------------------------------------------------
    /**
     * This function returns information about the current email.
     *
     * @return HashMap of the email information - email_admin_address,
     * email_server and email_server_port.
     */
    public final HashMap<String, String> getEmail() throws JSONException {
        // Returns the stored recipient, server and port without checking them.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("email_admin_address", cfg.getEmailAddressAdministratorTo());
        map.put("email_server", cfg.getEmailServer());
        map.put("email_server_port", cfg.getEmailServerPort());
        return (map);
    } // end getEmail

    // -------------------------------------------------------------------------
    // Database Information
    // -------------------------------------------------------------------------
    /**
     * This function returns information about the current database.
     *
     * @return HashMap with the following fields: db_product_name_version,
     * db_driver_name_version
     */
    public final HashMap<String, String> getDatabaseInformation() {
        // Opens one connection from the default data source to read its metadata; each field is
        // the product or driver name and version joined by a slash.
        HashMap<String, String> map = new HashMap<String, String>();

        String databaseProduct = "";
        String driver = "";
        QueryExecutor q = null;

        try {
            DataSourceConfig dbConfig = DataSourceRegistry.getInstance().getDefaultConfig();
            q = dbConfig.openConnection();
            DatabaseMetaData d = q.getMetaData();
            databaseProduct = d.getDatabaseProductName() + " / "
                    + d.getDatabaseProductVersion();
            driver = d.getDriverName() + " / " + d.getDriverVersion();
            map.put("db_product_name_version", databaseProduct);
            map.put("db_driver_name_version", driver);
        } catch (SQLException e) {
            map.put("db_product_name_version", e.toString());
            map.put("db_driver_name_version", e.toString());
        } catch (Exception e) {
            map.put("db_product_name_version", e.toString());
            map.put("db_driver_name_version", e.toString());
        } finally {
            // The connection is released in finally, so a metadata error still gives it back.
            if (q != null) {
                q.releaseConnection();
            }
        }
        return (map);
    } // end getDatabaseInformation

    // -------------------------------------------------------------------------
    // Product Update
    // -------------------------------------------------------------------------
    /**
     * This function is used to retrieve the information about an available
     * product update.
     *
     * @param internal If true, we are using internal update file.
     * @return JSON string that contains the following keys: 'updateAvailable'
     * whether an update is available. 'statusMsg' the status message of this
     * product update. 'statusType' the status type. 'version' the product
     * version. 'build' the product build. 'releaseDate' the release date for
     * the product update. 'releaseNotes' the release notes location.
     * 'httpLocation' the http url of the file to get the product update.
     * 'ftpLocation' the ftp url of the file to get the product update.
     * 'fileSize' the size of the file to get the product update. 'checksum'
     * the checksum to test. 'comments' the comments to return to user.
     */
    public final String getProductUpdateInfo(boolean internal) throws JSONException {
        //we parse the version.txt file that is on local machine first
        ConfigFile fileLocal = new ConfigFile(utilProductPaths.createDbPath("version.txt"));
        //Utilities object for easy remote product update processing
        FileUtils fu = new FileUtils();
        // The remote descriptor locations come from the local version file; ftpServer starts as
        // the configured server and is replaced for internal checks.
        String fileRemoteHttp = null, fileRemoteFtp = null;
        String ftpServer = cfg.getFtpServer();

        //JSONObject returned to client
        JSONObject returnedJson = new JSONObject();

        //we will be testing these variables to see if remote update file has been found
        boolean available = false;
        // Every result field starts null with status OK; the branches below decide available,
        // statusMsg and statusType from how far the check gets.
        String statusMsg = null, statusType = "OK", version = null, build = null, releaseDate = null, releaseNotes = null,
                httpLocation = null, ftpLocation = null, fileSize = null, checksum = null, comments = null;

        String line, keyword = "", value = "", parsedLocalFiles = "";
        long temp;

        // Each line of the local file is kept, joined with DELIM markers, so the file can be
        // written back later with 64-bit names replaced. Lines starting with http= or ftp=, in any
        // case, give the remote locations as the second token split on =.
        if (fu.openBufferedReader(fileLocal)) {
            for (line = fu.readLine2(fileLocal); line != null; line = fu.readLine2(fileLocal)) {
                //keep every line with a delimiter so that we don't lose it
                parsedLocalFiles += line + "DELIM";
                if (line.toLowerCase().startsWith("http=")) {
                    //set the product update file name here
                    fileRemoteHttp = StringUtil.getToken(line.trim(), "=", 2);
                } else if (line.toLowerCase().startsWith("ftp=")) {
                    //set the product update file name here
                    fileRemoteFtp = StringUtil.getToken(line.trim(), "=", 2);
                }
            }

            fu.closeBufferedReader(fileLocal);
        } else {
            // An unreadable local file is marked ERROR_LOCAL; with no HTTP location read, the
            // branch near the end then replaces this with the linked ERROR_LOCAL message.
            statusMsg = "ERROR_LOCAL";
            statusType = "WARNING";
        }

        // Internal checks swap in an internal download host. Searching for a slash from index 7
        // skips the seven-character http scheme prefix, so the slash found ends the host and
        // remotePath is the rest of the path. This step needs fileRemoteHttp to be set.
        if (internal) {
            int hostEnd = fileRemoteHttp.indexOf("/", 7);
            String remotePath = fileRemoteHttp.substring(hostEnd + 1, fileRemoteHttp.length());
            fileRemoteHttp = "http://idownloads.internal.example/" + remotePath;
            ftpServer = "idownloads.internal.example";
        }

        if (fileRemoteHttp != null) {

            RequestTimer timer = null;
            // The local file name is the text after the last slash, or the whole location when it
            // has none; it is placed under the category file path.
            int trimdex = fileRemoteHttp.lastIndexOf('/');
            String fileHttpName;
            if (trimdex >= 0) {
                //split up the string so we can download the file
                fileHttpName = fileRemoteHttp.substring(trimdex + 1);
            } else {
                fileHttpName = fileRemoteHttp;
            }

            String localPath = utilProductPaths.createPath(cfsCfgMaster.categoryFile, fileHttpName);

            boolean ok = false;
            //  FTP or HTTP OK?
            if (cfg.getDlPrimaryProtocol().equals("HTTP")) {
                if (logging.getInstance().pdebugReady()) {
                    logging.getInstance().pdebug(CURRENT_CLASS_NAME, "getProductUpdate", "BEGIN:HTTP");
                }
                String proxied = (cfg.isHttpProxyEnabled() == true) ? "PROXY" : "N/A";
                String wArgs[] = new String[]{
                    "Manual",
                    fileRemoteHttp,
                    proxied,
                    cfg.getHttpProxyHost(),
                    "" + cfg.getHttpProxyPort(),
                    cfg.getHttpProxyDomain(),
                    cfg.getHttpProxyUsername(),
                    cfg.getHttpProxyPassword(),
                    localPath,
                    "product"
                };

                HttpDownloadTask task = new HttpDownloadTask();
                task.configure(wArgs);
                task.setDescription("Downloading product update " + wArgs[1]);

                ok = task.download();
                if (ok == false) {
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(CURRENT_CLASS_NAME,
                                "getProductUpdate", "ERROR:HTTP failed(" + fileRemoteHttp + ")");
                    }
                }
                if (logging.getInstance().pdebugReady()) {
                    logging.getInstance().pdebug(CURRENT_CLASS_NAME, "getProductUpdate", "END:HTTP");
                }
            }

            // FTP is used when it is the primary protocol or HTTP failed
            if (fileRemoteFtp != null) {
                // FTP runs when it is the primary protocol, or as fallback after a failed HTTP
                // attempt, and only if the local file named an FTP location.
                if ((cfg.getDlPrimaryProtocol().equals("FTP"))
                        || ((cfg.getDlPrimaryProtocol().equals("HTTP")) && (ok == false))) {
                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(CURRENT_CLASS_NAME, "getProductUpdate", "BEGIN:FTP");
                    }

                    // Login and password go through RotCipher.rot13Alt before use, and the bound
                    // port falls back to 21 through valueOrDefault.
                    String p3 = ftpServer;
                    String p4 = cfg.getFtpBoundAddress();
                    String p5 = DateFormatter2.valueOrDefault("21", cfg.getFtpBoundPort());
                    String p6 = RotCipher.rot13Alt(cfg.getFtpLogin());
                    String p7 = RotCipher.rot13Alt(cfg.getFtpPassword());
                    String p8 = "PASSIVE";
                    String p9 = fileRemoteFtp;
                    String p10 = localPath;
                    String p11 = "product";

                    String wArgs[] = new String[]{
                        "Manual",
                        p3, // ftpserver address
                        p4, // ftp bound Address
                        p5, // ftp bound Port
                        p6, // the ftp username
                        p7, // the ftp password
                        p8, // must be PASSIVE|ACTIVE
                        p9, // remote file name which has the directory name
                        p10, // local file name
                        p11 // i18n descriptor
                    };

                    FtpDownloader task = new FtpDownloader();
                    task.configure(wArgs);
                    task.setDescription("Downloading product update " + wArgs[7]);

                    ok = task.download();
                    if (ok == false) {
                        if (logging.getInstance().perrReady()) {
                            logging.getInstance().perr(CURRENT_CLASS_NAME, "getProductUpdate", "ERROR:FTP failed(" + fileRemoteFtp + ")");
                        }
                    }
                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(CURRENT_CLASS_NAME, "getProductUpdate", "END:FTP");
                    }
                }
            }

            // Parse the downloaded product update information file
            if (ok) {
                // The timer measures only the parsing of the downloaded descriptor, reported in
                // the pmin log below.
                timer = new RequestTimer();

                //if file has been downloaded then we process it's contents
                ConfigFile fileRemote = new ConfigFile(localPath);

                // line starts as an empty string, so the first pass takes the skip branch and the
                // loop's update step performs the first read.
                if (fu.openBufferedReader(fileRemote)) {
                    //read the file that we downloaded
                    for (line = ""; line != null; line = fu.readLine2(fileRemote)) {

                        // Blank lines, lines starting with # and lines without an = after the
                        // first character are ignored. Every other line splits at the first =, so
                        // VERSION=5.2 gives keyword VERSION and value 5.2, and any later = stays
                        // in the value.
                        if ((line.equals(""))
                                || (line.startsWith("#"))
                                || (line.indexOf("=") <= 0)) { // do nothing
                        } else {
                            // parse the string and retrieve the desired data
                            int equalsIndex = line.indexOf("=");

                            if (equalsIndex > 0) {
                                keyword = line.substring(0, equalsIndex);
                                value = line.substring(equalsIndex + 1, line.length());
                            }

                            // Keywords are matched case-sensitively; an unrecognised one is logged
                            // and ignored.
                            if (keyword.equals("VERSION")) {
                                //current version
                                version = value;
                            } else if (keyword.equals("BUILD")) {
                                //current build
                                build = value;
                            } else if (keyword.equals("RELEASE_DATE")) {
                                //release date of build
                                temp = Long.parseLong(value);
                                // The RELEASE_DATE value must be a decimal long, since
                                // Long.parseLong throws otherwise; it is shown as the day name
                                // followed by the locale date and time.
                                releaseDate = DateUtil.formatDayName(temp) + " " + DateUtil.formatDefaultLocaleDateTime(temp);
                            } else if (keyword.equals("DOWNLOAD")) {
                                //location from where we will be downloading the update
                                httpLocation = value;
                                String ftpPrefix = "ftp://" + ftpServer;
                                int httpPrefixLength = new String("http://dl.updatevendor.example").length();
                                int httpLocationLength = httpLocation.length();
                                ftpLocation = ftpPrefix + httpLocation.substring(httpPrefixLength, httpLocationLength);
                            } else if (keyword.equals("HTTP")) {
                                //location from where we will be downloading the update
                                httpLocation = value;

                                // On a JVM that is not 64-bit, a location naming a 64-bit win,
                                // linux or solaris package is switched to the 32-bit name, and the
                                // local version file is rewritten the same way so later checks ask
                                // for 32-bit packages.
                                if (!JavaInfo.is64Bit() && (value.contains("win64") || value.contains("linux64") || value.contains("solaris64"))) {
                                    //replace the client version.txt if needed
                                    if (parsedLocalFiles.contains("win64") || parsedLocalFiles.contains("linux64") || parsedLocalFiles.contains("solaris64")) {
                                        // Splitting on the DELIM markers gives back the original
                                        // lines in order for rewriting the file.
                                        parsedLocalFiles = parsedLocalFiles.replaceAll("win64", "win32").replaceAll("linux64", "linux32").replaceAll("solaris64", "solaris32");
                                        String newFileContents[] = parsedLocalFiles.split("DELIM");
                                        fu.openStreamWriter(fileLocal, true);
                                        for (String currentLine : newFileContents) {
                                            fu.writeLine(currentLine, fileLocal);
                                        }
                                        FileUtils.closeStreamWriter(fileLocal);
                                    }

                                    //finish the string transformation
                                    httpLocation = httpLocation.replaceAll("win64", "win32").replaceAll("linux64", "linux32").replaceAll("solaris64", "solaris32");

                                    try {
                                        // The marker file 64.txt in the service directory is
                                        // deleted and an empty 32.txt created beside it if
                                        // missing; failures are only logged, so parsing goes on.
                                        File fileRep = new File(utilProductPaths.getRootDirectory() + utilProductPaths.getFileSeparator() + "service"
                                                + utilProductPaths.getFileSeparator() + "64.txt");
                                        File fileUsed = new File(fileRep.getParent() + utilProductPaths.getFileSeparator() + "32.txt");

                                        //check whether we have a file to be renamed
                                        if (fileRep != null) {
                                            if (fileRep.exists()) {
                                                //delete the old file
                                                fileRep.delete();
                                            }
                                            //create the new file if it doesn't already exist
                                            if ((fileUsed != null) && !fileUsed.exists()) {
                                                fileUsed.createNewFile();
                                            }
                                            if (logging.getInstance().perrReady()) {
                                                logging.getInstance().perr(CURRENT_CLASS_NAME, "getProductUpdate",
                                                        "INFO:32-bit installation on 64-bit machine. Replacing JVM info file at (" + fileRep.getParent()
                                                        + ") with (" + "32.txt)");
                                            }
                                        }//end if file is not NULL

                                    } catch (Exception e) {
                                        if (logging.getInstance().perrReady()) {
                                            logging.getInstance().perr(CURRENT_CLASS_NAME, "getProductUpdate",
                                                    "ERROR: Exception renaming/creating JVM info file. Reason: (" + e + ")");
                                        }
                                    }
                                }//end if

                            } else if (keyword.equals("FTP")) {
                                //location from where we will be downloading the update
                                String ftpPrefix = "ftp://" + ftpServer;
                                ftpLocation = ftpPrefix + value;
                                if (!JavaInfo.is64Bit()
                                        && (value.contains("win64")
                                        || value.contains("linux64")
                                        || value.contains("solaris64"))) {
                                    ftpLocation = ftpLocation.replaceAll("win64", "win32").replaceAll("linux64", "linux32").replaceAll("solaris64", "solaris32");
                                }
                            } else if (keyword.equals("SIZE")) {
                                //  the size of the update, bytes
                                fileSize = value;
                            } else if (keyword.equals("CHECK_SUM")) {
                                //checksum to test with for error checking the file
                                checksum = value;
                            } else if (keyword.equals("RELEASE_NOTES")) {
                                //the location of the release notes
                                if (internal) {
                                    // Internal checks show a fixed internal release notes page
                                    // instead of the descriptor's value.
                                    releaseNotes = "http://wiki.internal.example/index.php?page=Release+Notes+-+ScratchPad";
                                } else {
                                    releaseNotes = value;
                                }
                            } else if (keyword.equals("COMMENTS")) {
                                //the common comments in one string
                                comments += value;
                            } else {
                                //unknown keyword
                                if (logging.getInstance().perrReady()) {
                                    logging.getInstance().perr(CURRENT_CLASS_NAME, "getProductUpdate",
                                            "ERROR: Unknown keyword(" + keyword + ")->(" + value + ")");
                                }
                            }

                        }//end if for skipping remarks in a file
                    }//end for loop - over file lines

                    // The downloaded descriptor is closed and then deleted, so each check
                    // downloads a fresh copy.
                    fu.closeBufferedReader(fileRemote);

                    //we finished parsing the file so it's safe to delete it from disk
                    FileUtils.deleteFile(localPath);

                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(CURRENT_CLASS_NAME, "getProductUpdate", "VERSION(" + version + ")");
                    }
                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(CURRENT_CLASS_NAME, "getProductUpdate", "VERSION(" + build + ")");
                    }
                    if (logging.getInstance().pdebugReady()) {
                        // parseLong with -1 as default is applied to the formatted releaseDate
                        // text for this debug line only.
                        logging.getInstance().pdebug(CURRENT_CLASS_NAME, "getProductUpdate", "RELEASE DATE(" + DateUtil.formatLongWithAmPm(DateFormatter2.parseLong(-1L, releaseDate)) + ")");
                    }
                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(CURRENT_CLASS_NAME, "getProductUpdate", "HTTP FILE LOCATION(" + httpLocation + ")");
                    }
                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(CURRENT_CLASS_NAME, "getProductUpdate", "FTP FILE LOCATION(" + ftpLocation + ")");
                    }
                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(CURRENT_CLASS_NAME, "getProductUpdate", "FILE Size(" + fileSize + ")");
                    }
                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(CURRENT_CLASS_NAME, "getProductUpdate", "CHECK_SUM(" + checksum + ")");
                    }
                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(CURRENT_CLASS_NAME, "getProductUpdate", "RELEASE NOTES(" + releaseNotes + ")");
                    }
                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(CURRENT_CLASS_NAME, "getProductUpdate", "COMMENTS(" + comments + ")");
                    }

                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin("jalAdministration", "getProductUpdate", "Time to parse update file (" + timer.describe() + ")");
                    }

                    // A descriptor is accepted only with a non-empty VERSION and at least one
                    // non-empty location; otherwise the download is treated as not being an update
                    // file.
                    if (version == null || version.equals("")
                            || ((httpLocation == null || httpLocation.equals("")) && (ftpLocation == null || ftpLocation.equals("")))) {
                        //file is not the correct product update information
                        available = false;
                        statusMsg = "ERROR_REMOTE" + "<a href='/admin/setup/downloadsettings/index.php'>" + " Click here." + "</a>";
                        statusType = "WARNING";
                        if (logging.getInstance().pdebugReady()) {
                            logging.getInstance().pdebug(CURRENT_CLASS_NAME, "getProductUpdate", "File downloaded not a product update information file.");
                        }
                    } else {
                        //check the current version
                        if (logging.getInstance().pdebugReady()) {
                            logging.getInstance().pdebug(CURRENT_CLASS_NAME, "getProductUpdate", "Versions:" + "current(" + cfsCfgMaster.licenseFeatures.getVersion() + ")" + "available(" + version + ")");
                        }
                        if (logging.getInstance().pdebugReady()) {
                            logging.getInstance().pdebug(CURRENT_CLASS_NAME, "getProductUpdate", "Builds:" + "current(" + cfsCfgMaster.licenseFeatures.getBuild() + ")" + "available(" + build + ")");
                        }

                        // For external checks a greater version means an update. Otherwise builds
                        // are compared as longs, 0 when unparsable: with current build 120, a
                        // remote 118 or 120 means up to date and 125 means an update. Internal
                        // checks skip both tests, always report an update and name current and
                        // offered version/build.
                        if (!internal && ProductVersion.isVersionGreater(version, cfsCfgMaster.licenseFeatures.getVersion())) {
                            available = true;
                            statusMsg = "Product Update available";
                            statusType = "WARNING";
                            if (logging.getInstance().pdebugReady()) {
                                logging.getInstance().pdebug(CURRENT_CLASS_NAME, "getProductUpdate", "There is a product update available. The product version is not current.");
                            }
                            // A system log event records the available update; internal checks
                            // never write one.
                            loggingEvent.system(
                                    "A product update is available. Current version is "
                                    + cfsCfgMaster.licenseFeatures.getVersion() + " and update is version " + version + ".");
                        } else {
                            long currentBuild = DateFormatter2.parseLong(0L, cfsCfgMaster.licenseFeatures.getBuild());
                            long remoteBuild = DateFormatter2.parseLong(0L, build);
                            if (!internal && remoteBuild <= currentBuild) {
                                available = false;
                                statusMsg = "Product is up to date.";
                                statusType = "OK";
                                if (logging.getInstance().pdebugReady()) {
                                    logging.getInstance().pdebug(CURRENT_CLASS_NAME, "getProductUpdate", "There is no product update available. The product is current.");
                                }
                            } else {
                                available = true;
                                statusType = "WARNING";
                                if (internal) {
                                    statusMsg = "Upgrade " + cfsCfgMaster.licenseFeatures.getVersion() + "/" + cfsCfgMaster.licenseFeatures.getBuild()
                                            + " to " + version + "/" + build;
                                } else {
                                    statusMsg = "Product update available.";
                                }
                                if (logging.getInstance().pdebugReady()) {
                                    logging.getInstance().pdebug(CURRENT_CLASS_NAME, "getProductUpdate", "There is a product update available. The product build is not current.");
                                }
                                if (!internal) {
                                    loggingEvent.system(
                                            "A product update is available. Current build is "
                                            + cfsCfgMaster.licenseFeatures.getBuild() + " and update is build " + build + ".");
                                }
                            }
                        }

                    }

                } else {
                    // The download succeeded but the local copy could not be opened.
                    available = false;
                    statusMsg = "ERROR_REMOTE";
                    statusType = "WARNING";
                }
            }//end if (okay to download)
            else {
                // Neither protocol fetched the descriptor, so the message links to the download
                // settings page.
                available = false;
                statusMsg = "ERROR_REMOTE" + "<a href='/admin/setup/downloadsettings/index.php'>" + " Click here." + "</a>";
                statusType = "WARNING";
            }
        }//end if
        else {
            // No HTTP location came from the local file, either because it was unreadable or
            // because it had no http= line.
            available = false;
            statusMsg = "ERROR_LOCAL" + "<a href='/admin/setup/downloadsettings/index.php'>" + " Click here." + "</a>";
            statusType = "WARNING";
        }

        // The outcome and all parsed fields are packed into one JSON object for the page; a JSON
        // error is logged and the object built so far is returned.
        try {
            /*
             we have the info from the parsed files or we don't have anything
             we put it in a map for the gui to decode
             */
            returnedJson.put("updateAvailable", available);
            returnedJson.put("statusMsg", statusMsg);
            returnedJson.put("statusType", statusType);
            returnedJson.put("version", version);
            returnedJson.put("build", build);
            returnedJson.put("releaseDate", releaseDate);
            returnedJson.put("releaseNotes", releaseNotes);
            returnedJson.put("httpLocation", httpLocation);
            returnedJson.put("ftpLocation", ftpLocation);
            returnedJson.put("fileSize", fileSize);
            returnedJson.put("checksum", checksum);
            returnedJson.put("comments", comments);
        } catch (JSONException e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr("jalAdministration", "getProductUpdate", "ERROR: Could not get product update.");
            }
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace("jalAdministration", "getProductUpdate", e);
            }
        }

        return returnedJson.toString();
    } // end getProductUpdateInfo

    /**
     * This function is used to retrieve the data attached to a running product
     * update job (if any).
     *
     * @param updated The flag indicating if product has been updated.
     * @return JSON string with the update state or the progress of the running
     * product update job.
     */
    public final String getProductUpdateLive(boolean updated) {

        // The running job is cast to a product update; when another job type is running the cast
        // throws ClassCastException, which is logged, and an empty object is returned.
        JSONObject r = new JSONObject();

        boolean completed = false;
        String filename = "";
        int progress = 0;
        String text = "";
        String rate = "0 KB/s";

        try {
            //get running product update from queue
            ProductUpdateJob job =
                    (ProductUpdateJob) jobQueue.getInstance().getCurrentRunningData();

            // With no running job the reply only echoes the caller's updated flag as
            // product_updated.
            if (job == null) // job is not running at all.
            {
                if (updated) // and has been updated - return completed job
                {
                    r.put("product_updated", true);
                } else {
                    r.put("product_updated", false);
                }
            } else {
                // Job is still running - get info
                if (job != null && job.getDownloadedCount() != 100) {
                    // Progress fields are filled while the downloaded count is not 100; a job at
                    // exactly 100 yields an empty object. completed carries hasDownloadError and
                    // rate carries getLocalPath, as the job supplies them.
                    completed = job.hasDownloadError();
                    filename = job.getProductUrl();
                    progress = job.getDownloadedCount();
                    text = job.getResultMessage();

                    if (progress != 100)
                    {
                        rate = job.getLocalPath();
                    }

                    r.put("completed", completed);
                    r.put("downloadtype", "Product Update");
                    r.put("filename", filename);
                    r.put("progress", progress);
                    r.put("text", text);
                    r.put("rate", rate);
                }
            }

        } catch (ClassCastException e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr("jalAdministration", "getLiveUpdateData",
                        "ERROR: Could not find product update in the job queue." + e);
            }
        } catch (JSONException e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr("jalAdministration", "getLiveUpdateData",
                        "ERROR: Could not get product update status.");
            }
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace("jalAdministration",
                        "getLiveUpdateData", e);
            }
        }

        return r.toString();
    } // end getProductUpdateLive

    /**
     * This function is used to retrieve the running restore job status
     *
     * @param updated The flag indicating if product has been updated.
     * @return status - 0 if the job is still running - 1 if there is no
     * restore job and updated is false - 2 if there is no restore job and
     * updated is true
     */
    public final int getProductRestoreLive(boolean updated) {

        // 0 means a restore job or some other job type is running, since a cast failure on another
        // type is logged and leaves 0. With nothing running the answer is 2 when updated is true
        // and 1 otherwise.
        int finished = 0;

        try {
            //get running product restore from queue
            DataRestoreJob job =
                    (DataRestoreJob) jobQueue.getInstance().getCurrentRunningData();

            if (job == null) {
                if (updated) // and has been updated - return completed job
                {
                    finished = 2;
                } else {
                    finished = 1;
                }
            }
        } catch (ClassCastException e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr("jalAdministration", "getLiveUpdateData",
                        "ERROR: Could not find product restore in the job queue." + e);
            }
        }

        return (finished);
    } // end getProductRestoreLive

    /**
     * This function is used to update the product immediately.
     *
     * @param params The HashMap of parameters to be used to update the product.
     * The parameters include: 'http_file_location' - the http url of the
     * product update. 'ftp_file_location' - the ftp url of the product update.
     * 'file_size' - the file size of the product update. 'internal' - if this
     * is for internal use only.
     * @return the result of queueing the update job, or -1 if there is no file
     * to download.
     */
    public final int updateProductNow(HashMap<String, String> params) {
        // The internal key must be present, since equals is called on its value; when both the
        // http and ftp locations are missing the result is -1 and nothing is queued.
        int ret = 0;
        //get the locations to remote files
        String fileRemoteHttp = params.get("http_file_location");
        String fileRemoteFtp = params.get("ftp_file_location");
        String fileSize = params.get("file_size");
        boolean internal = params.get("internal").equals("true");

        if (fileRemoteHttp == null && fileRemoteFtp == null) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr("jalAdministration", "updateProductNow", "ERROR:there is no http or ftp file to download.");
            }
            ret = -1;
        } else {

            // The HTTP location is preferred for naming the local file; the text after its last
            // slash becomes the file name under the category file path, and both protocols
            // download to that one path.
            String fileRemoteName = (fileRemoteHttp != null) ? fileRemoteHttp : fileRemoteFtp;
            int trimdex = fileRemoteName.lastIndexOf('/');

            String fileHttpName;
            if (trimdex >= 0) {
                //split up the string so we can download the file
                fileHttpName = fileRemoteName.substring(trimdex + 1);
            } else {
                fileHttpName = fileRemoteName;
            }

            String localPath = utilProductPaths.createPath(cfsCfgMaster.categoryFile, fileHttpName);

            //  FTP or HTTP OK?
            String proxied = (cfg.isHttpProxyEnabled() == true) ? "PROXY" : "N/A";

            // Positional arguments for the HTTP and FTP downloaders; both end with the file size
            // and the primary protocol, and the job receives both arrays.
            final String httpArgumentData[] = new String[]{
                "Manual",
                fileRemoteHttp,
                proxied,
                cfg.getHttpProxyHost(),
                "" + cfg.getHttpProxyPort(),
                cfg.getHttpProxyDomain(),
                cfg.getHttpProxyUsername(),
                cfg.getHttpProxyPassword(),
                localPath,
                "product",
                fileSize,
                cfg.getDlPrimaryProtocol()
            };

            final String ftpArgumentData[] = new String[]{
                "Manual",
                cfg.getFtpServer(),
                cfg.getFtpBoundAddress(),
                DateFormatter2.valueOrDefault("21", cfg.getFtpBoundPort()),
                RotCipher.rot13Alt(cfg.getFtpLogin()),
                RotCipher.rot13Alt(cfg.getFtpPassword()),
                "PASSIVE",
                fileRemoteFtp,
                localPath,
                "product",
                fileSize,
                cfg.getDlPrimaryProtocol()
            };

            // Secondaries are told to update, with the internal flag, before the local job is
            // queued.
            if (array.getInstance().hasSecondaries()) {
                // send to secondaries if there are any
                new AdminSettingsTask().updateProduct(array.getInstance().arraysCommGet(), internal);
            }

            ProductUpdateJob updateJob = new ProductUpdateJob(httpArgumentData, ftpArgumentData, cfsCfgMaster.categoryFile, cfsCfgMaster.licenseFeatures);
            // The job queue's enqueue result is returned unchanged.
            ret = jobQueue.getInstance().enqueue(updateJob, true);

        }

        return ret;

    } // end updateProductNow

    // -------------------------------------------------------------------------
    // Product Restore
    // -------------------------------------------------------------------------
    /**
     * Lists the restore points in the restore directory.
     *
     * @return The restore points map of key=restore time, value=file name and date
     */
    public Map<String, String> getRestorePoints() {

        // Keys are the timestamp text read from info.txt inside each zip, so the TreeMap orders
        // them as strings, and -1 sorts before any digit, putting an undo point first. All undo
        // archives share the -1 key, so only the last one read is kept.
        Map<String, String> themap = new TreeMap<String, String>();

        FileUtils fu = new FileUtils();
        fu.getFilesInDirectory(utilProductPaths.getDbDirectory() + utilProductPaths.getFileSeparator() + "restore");

        for (String filename : fu.fileNames) {

            if (filename.endsWith(".zip")) {
                // read the time
                StringBuffer sb = ZipArchive.readAsciiFile(
                        utilProductPaths.getDbDirectory() + utilProductPaths.getFileSeparator() + "restore" + utilProductPaths.getFileSeparator()
                        + filename,
                        utilProductPaths.getDbDirectory() + utilProductPaths.getFileSeparator() + "restore" + utilProductPaths.getFileSeparator() + "info.txt");
                // Only the name part of the file is used for display and for the undo check.
                File f = new File(filename);

                // Archives whose info.txt does not hold a positive number are skipped.
                long l = DateFormatter2.parseLong(0L, sb.toString());
                if (l > 0) {
                    String restoreDate = DateUtil.formatLocaleDate(l);

                    // undo points are keyed -1 to put them at the top
                    if (!f.getName().startsWith("undo.")) {
                        // Regular points map to the file name and the formatted date joined by a
                        // hyphen.
                        themap.put(sb.toString(), f.getName() + "-" + restoreDate);
                    } else {
                        themap.put("-1", f.getName() + "-" + "Undo back to " + restoreDate);
                    }
                }
            }
        }

        return (themap);
    } // end getRestorePoints

    /**
     * Get restore points with file date and size information
     *
     * @return map of file name to name, date, day stamp and size
     */
    public Map<String, String> getRestorePointData() {

        // Keyed by file name, sorted as strings. Each value joins with hyphens the name up to its
        // first dot, the last-modified date, its day stamp and the size in bytes; for backup.2.zip
        // the name part is backup.
        Map<String, String> themap = new TreeMap<String, String>();

        FileUtils fu = new FileUtils();
        fu.getFilesInDirectory(utilProductPaths.getDbDirectory() + utilProductPaths.getFileSeparator() + "restore");

        for (String filename : fu.fileNames) {

            if (filename.endsWith(".zip")) {
                String path = utilProductPaths.getDbDirectory() + utilProductPaths.getFileSeparator() + "restore" + utilProductPaths.getFileSeparator()
                        + filename;

                StringBuilder bufferedString = new StringBuilder(
                        filename.substring(0, filename.indexOf('.')));

                File f = new File(path);
                bufferedString.append("-")
                        .append(DateUtil.formatLocaleDate(f.lastModified()));
                bufferedString.append("-")
                        .append(DateUtil.formatDayStamp(f.lastModified()));
                bufferedString.append("-" + f.length());

                themap.put(filename, bufferedString.toString());
            }
        }

        return (themap);
    } // end getRestorePointData

    /**
     * Returns the full path of a restore point file.
     *
     * @return the path of the restore point zip file
     */
    public String getRestorePointFullPath(String file) {

        // The caller passes the name without extension; for backup1 the result is the restore
        // directory followed by backup1.zip.
        String path = utilProductPaths.getDbDirectory() + utilProductPaths.getFileSeparator() + "restore" + utilProductPaths.getFileSeparator() + file
                + ".zip";

        return path;

    }

    /**
     * Queues a restore job for the restore point
     *
     * @return the result of queueing the restore job
     * @throws Exception
     */
    public int initRestore(HashMap<String, String> hash) throws Exception {
        //copy restore data
        DataRestoreJob job = new DataRestoreJob(cfg, new Hashtable<String, String>(hash));
        // The map is copied into a Hashtable, which throws NullPointerException on null keys or
        // values, so hash must hold none; the restore then runs from the queue and the enqueue
        // result is returned.
        return jobQueue.getInstance().enqueue(job, true);
    } // end initRestore

    // -------------------------------------------------------------------------
    // Product News Updates
    // -------------------------------------------------------------------------
    /**
     * This function returns the product news configuration
     *
     * @return the news configuration as a JSON string.
     */
    public final String getProductNewsInfo() {

        // Returns the news configuration singleton serialised as JSON.
        return newsConfig.getInstance().toJSON().toString();

    } // end getProductNewsInfo

    /**
     * This function sets the product news settings
     *
     * @param params The news settings
     * @return Always true
     */
    public final boolean setProductNewsInfo(HashMap<String, String> params) {

        String strFuncName = "setProductNewsInfo";
        // Always returns true; nothing here reports a failure.
        boolean success = true;

        // new Boolean of a string is true only for true in any case, so a missing enabled value
        // turns news downloads off.
        boolean enabled = new Boolean(params.get("enabled")).booleanValue();
        String notificationDisplay = params.get("notificationdisplay");
        String notificationLast = params.get("notificationlast");
        String emailType = params.get("emailtype");

        //set the values, then save the configuration...
        newsConfig.getInstance().downloadEnabledSet(enabled);
        newsConfig.getInstance().productEnabledSet(notificationDisplay);
        newsConfig.getInstance().numberOfNewsSet(notificationLast);
        newsConfig.getInstance().emailEnabledSet(emailType);

        // The four settings are set in memory first and then written together by toDisk(2).
        newsConfig.getInstance().toDisk(2);

        return success;

    } // end setProductNewsInfo

    /**
     * This function will check remote location for news updates immediately
     */
    public final void checkProductNewsInfo() {
        // Starts an immediate remote check through the news configuration.
        newsConfig.getInstance().checkNow();
    } // end checkProductNewsInfo

    /**
     * This function returns a list of product news updates. The data is
     * formatted for being presented in a viewer.
     *
     * @return Returns a JSON array of the product news items.
     *
     * @throws JSONException
     */
    public final String getProductNewsViewer(String session) throws JSONException {
        String strFuncName = "getProductNewsViewer";

        // count starts at 1 and is compared before it is incremented, so with mostAllowed 3 items
        // one to three are added and the fourth ends the loop; mostAllowed 0 gives an empty array.
        int count = 1;
        JSONArray r = new JSONArray();

        try {
            jettySessionData sd = jettySessionManager.getInstance().getSession(session);
            // A missing session gets a throwaway session object so authUserGet can still be called
            // for the read-state lookups.
            if (sd == null) {
                sd = new jettySessionData(session);
            }

            // Loop through the list of news headers...
            int mostAllowed = newsConfig.getInstance().numberOfNewsGet();

            // sortedNewsGet(1) supplies the items in the set's order; the same 1 is passed to
            // isNewsUnread below.
            TreeSet<newsHeader> treeOfNews = newsConfig.getInstance().sortedNewsGet(1);

            for (newsHeader news : treeOfNews) {
                if (count++ > mostAllowed) {
                    break;
                }
                JSONObject o = news.bodyGet().toJSON();
                o.put("uid", news.newsIdGet());
                // isRead is the inverse of the unread check for the session's user.
                o.put("isRead", new Boolean(!newsConfig.getInstance().isNewsUnread(news, 1, sd.authUserGet())));
                r.put(o);
            }
        } catch (Exception e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, strFuncName,
                        "ERROR: Could not get product news.");
            }
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, strFuncName, e);
            }
        }
        return r.toString();

    } // end getProductNewsViewer


    /**
     * This function returns a single product news item and marks it as viewed
     * by the session user.
     *
     * @return Returns the news item as a JSON string.
     *
     * @throws JSONException
     */
    public final String getProductNewsViewerData(String session, int uid) throws JSONException {
        String strFuncName = "getProductNewsViewerData";

        JSONObject o = null;

        try {
            jettySessionData sd = jettySessionManager.getInstance().getSession(session);
            if (sd == null) {
                sd = new jettySessionData(session);
            }

            // Looks the item up by uid and records the current time as this user's view, so later
            // unread checks treat it as read.
            newsHeader news = newsConfig.getInstance().getNews(uid);
            o = news.bodyGet().toJSON();
            o.put("uid", uid);
            // Note that the item was marked as read by this user
            newsConfig.getInstance().addNewsViewedData(news.newsIdGet(), sd.authUserGet(),
                    System.currentTimeMillis(), 1);
        } catch (Exception e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, strFuncName,
                        "ERROR: Could not get product news item.");
            }
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, strFuncName, e);
            }
        }
        return o.toString();

    } // end getProductNewsViewerData

    /**
     * Returns whether or not there are unread news articles
     */
    public boolean hasUnreadNews(String session) {

        // A missing session is replaced by a new session object for the id, so the lookup still
        // has a user to ask about.
        jettySessionData r = jettySessionManager.getInstance().getSession(session);
        if (r == null) {
            r = new jettySessionData(session);
        }

        return (newsConfig.getInstance().hasUnreadNews(r.authUserGet(), 1));
    } // end hasUnreadNews

    // -------------------------------------------------------------------------
    // Shutdown or Restart the system
    // -------------------------------------------------------------------------
    /**
     * This function is used to restart or shutdown the system depending on the
     * option string.
     *
     * @param option The option string to this function. The values it accepts
     * are: '1' = service only, '2' = system restart, '3' = system shutdown.
     */
    public final void restartOrShutdown(String option) {
        // Option 1 restarts the service on any edition; 2 and 3 act only on appliances, and any
        // other value does nothing. Network configuration errors are logged, not thrown.
        if (option.equals("1")) {
            // Restart the service only
            utilShutdown.restartService(cfg.licenseFeatures);
            return;
        }

        /* Otherwise do nothing if unknown... */
        if (cfsCfgMaster.licenseFeatures.isAppliance()) {
            try {
                if (option.equals("2")) {
                    NetworkManager.getInstance().getNetworkSystem().netexecGet().executeSystemRestart();
                } else if (option.equals("3")) {
                    NetworkManager.getInstance().getNetworkSystem().netexecGet().executeSystemShutdown();
                }
            } catch (NetworkConfigurationException e) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(CURRENT_CLASS_NAME, "systemRestartOrShutdown",
                            "ERROR: " + e);
                }
            }
        }
    } // end restartOrShutdown

    /**
     * This method is called to update the otherwise settings, writes the
     * variables to the config
     *
     * @param params A hashmap of the values participate, day, hour, am/pm and email
     */
    public final void setOtherwise(final HashMap<String, String> params) {

        // Form field names used to read the map.
        final String PARTICIPATE = "participate",
                DAY = "scheduleDayOfWeek",
                HOUR = "scheduleHour",
                AM_PM = "scheduleAmPm",
                EMAIL = "email";

        final String strFunc = "setOtherwise";

        //This will default to false if no value is supplied
        boolean enabled = false;

        // Participation is on only for the exact value 1; a missing key or any other value stores
        // false.
        if (params.containsKey(PARTICIPATE)
                && params.get(PARTICIPATE).equals("1")) {
            enabled = true;
        }

        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(CURRENT_CLASS_NAME, strFunc, "Enabled? " + enabled);
        }

        String day = null;

        day = params.get(DAY);

        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(CURRENT_CLASS_NAME, strFunc, "Day? " + day);
        }

        // Hours arrive on a 12-hour clock, as 0 when missing or unparsable and as AM when no am/pm
        // is sent. Converted, 12 AM gives 0, 3 AM stays 3, 12 PM stays 12 and 3 PM gives 15.
        int hour = DateFormatter2.parseInt(0, params.get(HOUR));
        String hourTod =
                params.containsKey(AM_PM)
                ? params.get(AM_PM) : DateUtil.amLabel;

        // convert the 12 hour clock to a 24 hour value
        if (hourTod.equals(DateUtil.amLabel)) {
            //12 AM is hour 0
            if (hour == 12) {
                hour = 0;
            }
        } else {
            //anything other than 12pm...
            if (hour != 12) {
                hour += 12;
            } // Else 12 PM
        }

        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(CURRENT_CLASS_NAME, strFunc, "Hour? " + hour);
        }

        String email = params.get(EMAIL);

        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(CURRENT_CLASS_NAME, strFunc, "Email: " + email);
        }

        // Enabled is always written, while day, hour and email are written only when supplied, so
        // an absent hour keeps the stored one, which cfgGet reports as a random hour while it is
        // -1. The configuration is then saved with putConfiguration(3) and its result is not
        // reported.
        ProxyServer.config.otherwiseEnabledSet(enabled + "");
        if (day != null) {
            ProxyServer.config.otherwiseDaySet(day);
        }
        if (params.containsKey(HOUR)) {
            ProxyServer.config.otherwiseHourSet(hour);
        }
        if (email != null) {
            ProxyServer.config.otherwiseEmailSet(email);
        }
        ProxyServer.config.putConfiguration(3);

    } // end setOtherwise
} // end class jalAdministration
