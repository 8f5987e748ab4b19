/*
 * Backs the proxy administration pages: it reads and writes proxy, logging, bypass-authentication,
 * network, web-filter, profiling, coach-log and SSL-inspection settings, and returns booleans,
 * JSON strings or HTML fragments. Most setters take a map of form fields and write each present
 * key into shared singletons (cfsCfgMaster through cfg, proxyConfiguration, ProxySettingsManager,
 * NetworkManager). They then push the value into the running proxy threads, persist it and, when
 * array secondaries exist, send it on to them. Failures are recorded against the caller's session
 * with jalCommon.setErrorCode, using the map's "session" field. The cfg field is static and every
 * constructor reassigns it. Methods that use sessionData need an instance built with a session ID.
 */
package wc.jetty.jal;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ProxyServer;
import unnamed.NioProxyServer;
import unnamed.ProxyBypassEntry;
import unnamed.ProxyClientConnection;
import unnamed.ProxyCoachComparatorFactory;
import unnamed.ProxyCoach;
import unnamed.ThrottleController;
import unnamed.ApClientFinderJob;
import unnamed.ArrayDataRequest;
import unnamed.RequestEncoder;
import unnamed.HttpMessage;
import unnamed.ProxySettingsCommands;
import unnamed.ListMatcher;
import unnamed.JobLabels;
import unnamed.NetworkManager;
import unnamed.PacketMap;
import unnamed.ProxiedDownloader;
import unnamed.DownloadProgress;
import unnamed.ProxySettingsManager;
import unnamed.FileUtils;
import unnamed.DateUtil;
import unnamed.DateFormatter2;
import unnamed.StringUtil;
import unnamed.SystemUtils;
import unnamed.DataLabel;
import unnamed.ErrorMessageLabel;
import unnamed.OkMessageLabel;

import wc.cf.server.cfsCfgMaster;
import wc.jetty.jettySessionData;
import wc.jetty.jettySessionManager;
import wc.proxy.proxyBypassAuthentication;
import wc.proxy.proxyConfiguration;
import wc.proxy.proxyThreads;
import wc.utils.array.array;
import wc.utils.array.arrayData;
import wc.utils.jobqueue.jobQueue;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.network.dnsConfiguration;
import wc.utils.network.ethernetDeviceConfiguration;
import wc.utils.network.iptablesConfiguration;
import wc.utils.network.networkConfiguration;
import wc.utils.network.networkSystem;
import wc.utils.proxySettings.proxySettingsData;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;
import wc.utils.xml.xmlLogfiles;

/**
 * Public methods are independent entry points with no required call order. The only thing they
 * rely on is that a constructor has run, so cfg is filled. Session-based calls also need the
 * session constructor.
 */
public class jalProxy {

    /**
     * Passed as the class label to every logging call so log lines can be traced back here.
     */
    private static final String CURRENT_CLASS_NAME = "jalProxy";    
    /**
     * Static, so the configuration fetched by the most recent constructor is what every instance
     * uses. It is null until the first jalProxy is built, and the static methods here do not read
     * it.
     */
    private static cfsCfgMaster cfg = null;
    /**
     * Null when the no-argument constructor is used, so startCBAClientSearch, getActiveClients and
     * getProxyTestResponse require an instance built with a session ID.
     */
    private jettySessionData sessionData = null;
    
    
   /**
    * Leaves sessionData null, so this form suits calls that never touch the session, such as the
    * settings setters.
    */
   public jalProxy() {
        cfg = array.getInstance().cfgGet();
    }

   
    /**
     * Reuses the session registered under sessionID when the session manager returns one, and
     * otherwise builds a fresh jettySessionData for that ID, so sessionData is non-null after this
     * constructor.
     */
    public jalProxy(String sessionID) {
        sessionData = jettySessionManager.getInstance().getSession(sessionID);
        if (sessionData == null)
            sessionData = new jettySessionData(sessionID);
        cfg = array.getInstance().cfgGet();
    }
    
    /**
     * Maps a settings-page field name to its current value. Most values come from
     * ProxyServer.config rather than the cfg field; a few come from proxyConfiguration,
     * ProxySettingsManager, the username cache or the network system. An unrecognised name returns
     * null, and a null name throws NullPointerException at the first equals call. The runtime type
     * differs from item to item, so callers must cast to whatever that branch returns.
     */
    public static Object cfgGet(String item){
        
        Object returnMe = null;
        cfsCfgMaster config = ProxyServer.config;
        if (item.equals("usernameSetting")){
            // Passes moderate as the fallback for username_setting; setProxySettings writes this
            // same key.
            returnMe = proxyConfiguration.getInstance().getParameter("username_setting", "moderate");
        } else if (item.equals("threadLimit")){
            returnMe = config.threadLimitGet();
        } else if(item.equals("cleanupInterval")){
            returnMe = config.cleanupIntervalGet();
        } else if(item.equals("multipleSelectors")){
            returnMe = config.multipleSelectorsGet();
        } else if(item.equals("selectorLimit")){
            returnMe = config.selectorLimitGet();
        } else if(item.equals("keepaliveTimeout")){
            // Read from the running NIO server's timeout monitor, not from configuration.
            // setProxySettings writes the keepalive_timeout parameter instead, so the getter and
            // the setter use different sources.
            returnMe = NioProxyServer.timeoutMonitor.getTimeout();
        } else if(item.equals("proxyPort")){
            returnMe = config.proxyPortGet();
        } else if(item.equals("domainName")){
            returnMe = config.domainNameGet();
        } else if(item.equals("dnsDomainName")){
            returnMe = config.dnsDomainNameGet();
        } else if(item.equals("serverName")) {
            returnMe = config.serverNameGet();
        } else if(item.equals("dnsHostName")){
            returnMe = config.dnsHostNameGet();
        } else if(item.equals("proxyChain")){
            returnMe = config.proxyChainGet();
        } else if(item.equals("proxyChainServer")){
            returnMe = config.proxyChainHostGet();
        } else if(item.equals("proxyChainPort")){
            returnMe = config.proxyChainPortGet();
        } else if(item.equals("loggingSetting")){
            returnMe = config.loggingSettingGet();
        } else if(item.equals("loggingLocation")){
            returnMe = config.loggingLocationGet();
        } else if(item.equals("protocol")){
            // Returns the scheme prefix including the two slashes, chosen by whether the
            // configuration is set for HTTPS.
            returnMe = config.isHttps() ? "https://" : "http://"; 
        } else if(item.equals("pacfileProxies")){
            returnMe = ProxySettingsManager.getInstance().getProxies();
        } else if(item.equals("pacfileDirects")){
            returnMe = ProxySettingsManager.getInstance().getBypassUrls();
        } else if(item.equals("loginnameCaching")){
            returnMe = proxyConfiguration.getInstance().getParameter("username_cache", "enabled");
        } else if(item.equals("loginnameRefresh")){
            // username_cache_timeout is stored in milliseconds and shown in seconds. With the
            // 90000 fallback the result is 90000 / 1000 = 90, which matches what
            // setLoginNameCaching stores for its own 90-second fallback.
            returnMe = DateFormatter2.parseLong(90000L, proxyConfiguration.getInstance().getParameter("username_cache_timeout")) / 1000L;
        } else if(item.equals("loginnameCleanup")){
            // username_cache_timer is stored in milliseconds and shown in whole hours by long
            // division. The 3600000 fallback yields 1, and a stored 86400000 yields 24.
            returnMe = DateFormatter2.parseLong(3600000L, proxyConfiguration.getInstance().getParameter("username_cache_timer")) / 3600000L;
        } else if(item.equals("loginnameDonotcache")){
            // The cache holds ignored addresses comma-separated. Turning the commas into CRLF
            // gives one address per line for the form, the reverse of the comma joining in
            // setLoginNameCaching.
            returnMe = ProxyClientConnection.ipUserCache.getIgnoredAddresses().replace(",", "\r\n");
        } else if(item.equals("loginnameIdleTimeout")){
            returnMe = proxyConfiguration.getInstance().getParameter("username_cache_idletimeoutonly", "disabled");
        } else if(item.equals("isNetworkBridged")) {
            // These network items are read from the live network system rather than cfsCfgMaster.
            returnMe = NetworkManager.getInstance().getNetworkSystem().isBridged();
        }else if(item.equals("isWan")) {
            returnMe = NetworkManager.getInstance().getNetworkSystem().isWan();
        } else if(item.equals("wanBootProtocol")) {
            returnMe = NetworkManager.getInstance().getNetworkSystem().wanGet().bootprotoGet();
        }

        return returnMe;
    }
    
    

    
    /******************************************
     *
     * Settings
     *
     ******************************************/
    
    public boolean setProxySettings(HashMap<String, String> data){
        
        // Applies each recognised key present in data to the configuration and to the running
        // proxy, then saves cfg; absent keys leave their setting alone. The return value reflects
        // only cfg.putConfiguration, so PAC or network problems set an error code on the session
        // yet can still end in true. Any Throwable is caught, logged together with the whole map,
        // and reported as the exception class name, leaving saved false.
        boolean saved = false;
        try {            
            String parameter;
            String usernameSetting = data.get("usernameSetting");
            // The username level is applied only when it differs from the stored one, so
            // resubmitting the same level skips both disk writes below.
            if (usernameSetting != null) {
                parameter = proxyConfiguration.getInstance().getParameter("username_setting");
                if (parameter == null || !parameter.equals(usernameSetting)) {
                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(CURRENT_CLASS_NAME, "setProxySettings", "Changing username level from (" + parameter + ") to (" + usernameSetting + ")");
                    }

                    proxyConfiguration.getInstance().setParameter("username_setting", usernameSetting);
                    // Login names are on for every level except off, stored as the text true or
                    // false.
                    cfg.sapLoginNamesSet("" + !usernameSetting.equals("off"));

                    // Any non-off level forces the username cache on and tells the
                    // bypass-authentication list whether strict mode is active. Switching to off
                    // leaves both as they were.
                    if (!usernameSetting.equalsIgnoreCase("off")) {
                        proxyConfiguration.getInstance().setParameter("username_cache", "enabled");
                        proxyBypassAuthentication.getInstance().updateStatus(usernameSetting.equalsIgnoreCase("strict"));
                    }
                    // Both stores are written on every level change, including a change to off
                    // where only proxyConfiguration was modified.
                    proxyConfiguration.getInstance().toDisk();
                    proxyBypassAuthentication.getInstance().toDisk();
                }
            }

            if (data.containsKey("threadLimit")) {
                cfg.threadLimitSet(data.get("threadLimit"));
                // The pool size is read back from cfg after setting it, so the thread pool gets
                // the value cfg parsed rather than the raw form string. The cleanup interval below
                // follows the same pattern.
                proxyThreads.getInstance().threadPoolGet().setPoolSize(cfg.threadLimitGet());
            }
            if (data.containsKey("cleanupInterval")) {
                cfg.cleanupIntervalSet(data.get("cleanupInterval"));
                proxyThreads.getInstance().cleanupThreadGet().proxyCleanupIntervalSet(cfg.cleanupIntervalGet());
            }
            // selectorLimit is read only when the new multipleSelectors value leaves multiple
            // selectors on. The proxy thread is told the on/off state in either case.
            if (data.containsKey("multipleSelectors")) {
                cfg.sapMultipleSelectorsSet(data.get("multipleSelectors"));

                if (cfg.isMultipleSelectors()) {
                    cfg.selectorLimitSet(data.get("selectorLimit"));
                    proxyThreads.getInstance().proxyThreadGet().selectorLimitSet(cfg.selectorLimitGet());
                }
                proxyThreads.getInstance().proxyThreadGet().useMultipleSelectorsSet(cfg.isMultipleSelectors());
            }
            if (data.containsKey("keepaliveTimeout")) {
                // Stored straight into proxyConfiguration and written to disk at once, apart from
                // the cfg save at the end.
                proxyConfiguration.getInstance().setParameter("keepalive_timeout", data.get("keepaliveTimeout"));
                proxyConfiguration.getInstance().toDisk();
            }

            // A port change rewrites the proxy lists in every settings group and saves them. It
            // then regenerates the PAC file in two places and, when licensed for network setup,
            // saves and restarts the network.
            if (data.containsKey("proxyPort")) {
                String originalProxyPort = data.get("proxyPort");
                cfg.proxyPortSet(originalProxyPort);
                proxyThreads.getInstance().proxyThreadGet().proxyPortSet(cfg.proxyPortGet());

                // Reduce every proxy entry that points at this server to the bare local address.
                for (Map.Entry<?, ?> entries : ProxySettingsManager.getInstance().getSettingsMap().entrySet()) {
                    proxySettingsData values = (proxySettingsData) entries.getValue();

                    ArrayList<String> sArray = new ArrayList<String>();
                    for (String proxyEntry : values.proxysGet()) {
                        // An entry of the form localaddress:oldport starts with the local address
                        // and is replaced by the bare address. Entries naming other hosts are
                        // copied unchanged, and the original order is kept.
                        if (proxyEntry.startsWith(SystemUtils.getLocalAddress())) {
                            sArray.add(SystemUtils.getLocalAddress());
                        } else {
                            sArray.add(proxyEntry);
                        }
                    }
                    // The new list is built in a separate copy and then reset and refilled,
                    // instead of editing the collection returned by proxysGet while looping over
                    // it.
                    values.proxysReset();

                    for (String s : sArray) {
                        values.proxyAdd(s);
                    }
                }

                FileUtils fileUtil = new FileUtils();
                // The PAC files are written only after saveSettings succeeds. The same PAC text
                // goes to the regular path and the Jetty-served path, and the short-circuit means
                // a failed first write skips the second.
                if (ProxySettingsManager.getInstance().saveSettings() == false) {
                    jalCommon.setErrorCode(data.get("session"), "pacfile_001");
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(CURRENT_CLASS_NAME, "setProxySettings", "ERROR:Unable to save proxy settings configuration");
                    }
                } else if (fileUtil.putFile(
                        ProxySettingsManager.getPacPath(), ProxySettingsManager.getInstance().toPacString(), true) == false
                        || fileUtil.putFile(
                        ProxySettingsManager.getJettyPacPath(), //String path
                        ProxySettingsManager.getInstance().toPacString(), //String data
                        true) == false) {
                    jalCommon.setErrorCode(data.get("session"), "pacfile_002");
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(CURRENT_CLASS_NAME, "setProxySettings", "ERROR:Unable to save PAC configuration");
                    }
                } else {
                    //Refresh cache
                    ProxySettingsManager.loadPacIntoCache();
                }

                //Network setup.
                if(cfsCfgMaster.licenseFeatures.hasNetworkSetup()) {
                	// Runs even if the PAC steps above failed. A failed restart is only logged and
                	// does not affect the return value.
                	NetworkManager.getInstance().saveConfiguration();
                	if(!NetworkManager.getInstance().restartNetwork() && logging.getInstance().perrReady()) {
                		logging.getInstance().perr(CURRENT_CLASS_NAME,"setProxySettings", "Unable to restart the network system");
                	}
                }
            }
            // Domain name, DNS domain, server name and DNS host name are copied into cfg as given,
            // with no checks here. They reach disk only through the putConfiguration call below.
            if (data.containsKey("domainName")) {
                cfg.sapDomainNameSet(data.get("domainName"));
            }
            if (data.containsKey("dnsDomainName")) {
                cfg.sapDnsDomainNameSet(data.get("dnsDomainName"));
            }
            if (data.containsKey("serverName")) {
                cfg.sapServerNameSet(data.get("serverName"));
            }

            if (data.containsKey("dnsHostName")) {
                cfg.sapDnsHostNameSet(data.get("dnsHostName"));
            }

            if (data.containsKey("proxyChain")) {
                cfg.sapProxyChainSet(data.get("proxyChain"));

                // Chain host and port are read only when the submitted proxyChain value leaves
                // chaining on, so turning chaining off keeps the previous host and port in cfg.
                if (cfg.isProxyChain()) {
                    if (data.containsKey("proxyChainServer")) {
                        cfg.sapProxyChainHostSet(data.get("proxyChainServer"));
                    }
                    if (data.containsKey("proxyChainPort")) {
                        cfg.sapProxyChainPortSet(data.get("proxyChainPort"));
                    }
                }
            }

            //Save the config to disk.
            saved = cfg.putConfiguration(3);
            if (saved == false) {
                jalCommon.setErrorCode(data.get("session"), "cfg_001");
            }

            // Secondary array members receive the updated proxy settings whether or not the local
            // save succeeded.
            if(array.getInstance().hasSecondaries()) {
                new ProxySettingsCommands().updateProxySettings(array.getInstance().arraysCommGet());
            }
        } catch (Throwable e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, "setProxySettings", "ERROR: Changing proxy settings failed." + data);
            }

            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "setProxySettings",e);
            }

            // Unlike the fixed codes above, the error code here is the exception's fully qualified
            // class name.
            jalCommon.setErrorCode(data.get("session"), e.getClass().getName());
        }

        return saved;
    }
    
    
    
    
    
    /* Resets every stored settings group and fills the last one
     * with the new proxies and bypass URLs.
     */
    public final boolean setPacFile(HashMap<String, String> data) {
        // Returns true only when the XML settings file and both PAC copies are written; a failed
        // XML write skips the PAC writes. Any Exception raised along the way becomes pacfile_003
        // and leaves the result false.
        String methodName = "setPacFile";
        boolean success = false;

        try {

        // Both fields hold one entry per line. Blank entries are filtered out further down, before
        // anything is added.
        ArrayList<String> proxys = StringUtil.getTokenArrayList(data.get("proxies"), "\r\n");
        ArrayList<String> pacUrls = StringUtil.getTokenArrayList(data.get("urls"), "\r\n");

        if (logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(CURRENT_CLASS_NAME, methodName, "proxys(" + proxys + ")");
        }

        if (logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(CURRENT_CLASS_NAME, methodName, "URLs(" + pacUrls + ")");
        }

        proxySettingsData settings = null;

        // Which group ends up last, and so receives the new entries, depends on the iteration
        // order of the map that getSettingsMap returns.
        for (Iterator<proxySettingsData> it = ProxySettingsManager.getInstance().getSettingsMap().values().iterator(); it.hasNext();) {
            settings = it.next();
            settings.proxysReset();
            settings.bypassUrlsReset();
        }

        // An empty settings map leaves settings null, so a new group is created and passed to
        // addSettings.
        if (settings == null) {
            settings = new proxySettingsData();
        }

        for (String newSettings : proxys) {
            if(!newSettings.equals("")) settings.proxyAdd(newSettings);
        }

        for (String newSettings : pacUrls) {
            if(!newSettings.equals("")) settings.bypassUrlAdd(newSettings);
        }

        ProxySettingsManager.getInstance().addSettings(settings);

        FileUtils fileUtil = new FileUtils();
        // Unlike setProxySettings, which calls saveSettings, this path writes the XML text to the
        // settings path itself, before the PAC files.
        if (fileUtil.putFile(
                ProxySettingsManager.getXmlPath(), //String path
                ProxySettingsManager.getInstance().toXmlString(), //String data
                true) == false) {
            jalCommon.setErrorCode(data.get("session"), "pacfile_001");
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, methodName, "ERROR:Unable to save proxy settings configuration");
            }
        } else if (fileUtil.putFile(
                ProxySettingsManager.getPacPath(), ProxySettingsManager.getInstance().toPacString(), true) == false
                || fileUtil.putFile(
                ProxySettingsManager.getJettyPacPath(), //String path
                ProxySettingsManager.getInstance().toPacString(), //String data
                true) == false) {
            jalCommon.setErrorCode(data.get("session"), "pacfile_002");
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, methodName, "ERROR:Unable to save PAC configuration");
            }
        } else {
            // The PAC cache is reloaded, and success set, only after all three writes succeed.
            ProxySettingsManager.loadPacIntoCache();
            success = true;
        }

        } catch (Exception e) {
            jalCommon.setErrorCode(data.get("session"), "pacfile_003");
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, methodName, "ERROR:" + e.toString());
            }
        }


        return success;
    }

    /**
     * Stores the username cache settings.
     * @param data
     * @return true if the proxy configuration was written to disk
     */
    public final boolean setLoginNameCaching(HashMap<String, String> data) {
        // Every change goes into proxyConfiguration and is persisted by one toDisk call. The
        // return value reflects only that write, and secondaries are updated afterwards whatever
        // its result.
        boolean status = false;

        if (data.containsKey("usernamecache")) {
            proxyConfiguration.getInstance().setParameter("username_cache", data.get("usernamecache"));
        }

        long newLen;
        // The timeout is rewritten on every call, even when the field is absent, with 90 as the
        // fallback passed to parseLong. The cache and idle-only flags, by contrast, keep their old
        // values when their keys are missing.
        newLen = DateFormatter2.parseLong(90L, data.get("usernamecachetimeout"));
        // The form gives seconds and the configuration stores milliseconds: 120 becomes 120000,
        // and the 90 fallback becomes 90000, the same default cfgGet uses for loginnameRefresh.
        newLen *= 1000;

        proxyConfiguration.getInstance().setParameter("username_cache_timeout", "" + newLen);

        if (data.containsKey("usernamecacheidletimeoutonly")) {
            proxyConfiguration.getInstance().setParameter("username_cache_idletimeoutonly", data.get("usernamecacheidletimeoutonly"));
        }

        long newInterval;
        newInterval = DateFormatter2.parseLong(24L, data.get("usernamecachetimer"));

        // The timer is entered in hours and stored in milliseconds, so 24 becomes 86400000. A
        // parsed value of zero or less leaves the stored timer unchanged.
        if (newInterval > 0L) {
            newInterval *= 3600000;
            proxyConfiguration.getInstance().setParameter("username_cache_timer", "" + newInterval);
        }

        // Without the usernamecacheignore key the ignore list is cleared. With it, non-blank lines
        // are joined by commas, so lines a and b become a,b once the trailing comma is removed
        // below.
        if (data.containsKey("usernamecacheignore") == false) {
            proxyConfiguration.getInstance().setParameter("username_cache_ignore", "");
        } else {
            ArrayList<String> ipEntries = StringUtil.getTokenArrayList(data.get("usernamecacheignore"), "\r\n");

            StringBuffer storeInConfig = new StringBuffer();

            for (String current : ipEntries) {
                if(!current.equals("")) {
                    storeInConfig.append(current).append(',');
                }
            }
            int bufSize = storeInConfig.length();
            // The length check keeps deleteCharAt from running on an empty buffer, which happens
            // when every line was blank and would throw.
            if (bufSize > 0) {
                storeInConfig.deleteCharAt(bufSize - 1);
            }

            proxyConfiguration.getInstance().setParameter("username_cache_ignore", storeInConfig.toString());
        }

        if (proxyConfiguration.getInstance().toDisk()) {
            status = true;
        } else {
            jalCommon.setErrorCode(data.get("session"), "proxyconfig_001");
        }

        //Update arrays
        if(array.getInstance().hasSecondaries()) {
            new ProxySettingsCommands().setUsernameCache(array.getInstance().arraysCommGet());
        }

        return status;
    }

    /**
     * Builds a fresh map on each call. Keys are the level strings setProxySettings compares
     * against, and values are display labels. Being a TreeMap, it iterates its keys alphabetically
     * as moderate, off, strict, whatever the insertion order.
     */
    public Map<String,String> getProxyAuthenticationOptions(){

        TreeMap<String,String> returnMe = new TreeMap<String,String>();
	   	final String OFF_SETTING      = "off";
        final String MODERATE_SETTING = "moderate";
        final String STRICT_SETTING   = "strict";

        returnMe.put(OFF_SETTING, "IP Address ");
        returnMe.put(MODERATE_SETTING, "Moderate");
        returnMe.put(STRICT_SETTING, "Strict");

        return returnMe;
    }


    /**
     *
     * @param data
     * @return true on success
     */
    public boolean setProxyLoggingSettings(HashMap<String, String> data) {

        // Stores the logging level, then either stops proxy logging (level 0) or checks the
        // target, re-registers the log location if it changed, and restarts logging there. cfg is
        // saved only when the target check passed, and the result of that save is returned.
        String methodName = "setProxyLoggingSettings";
        boolean status = false;
        boolean error = false;   //Use to determine if configuration should be overwritten.

        try {

            //Check type first
            String logTarget = data.get("loggingLocation");
            // The level is stored before the target is checked, so it stays changed in memory even
            // when a missing directory prevents the save below.
            cfg.loggingSettingSet(data.get("loggingSetting"));

            // With level 0 the submitted loggingLocation is ignored and cfg is still saved.
            if (cfg.loggingSettingGet() == 0) { //Off
                if(logging.getInstance().pminReady()) logging.getInstance().pmin(CURRENT_CLASS_NAME, methodName,"Stop the proxy logging.");
                logging.getInstance().stopProxy();
            } else {
                //Check the target directory.
                boolean exists = FileUtils.fileExists(logTarget);

                if (exists == false) {
                    if(logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME,methodName, "ERROR: Directory does not exist. " + logTarget);
                    jalCommon.setErrorCode(data.get("session"), "proxy_001");
                    error = true;
                } else {
                 	// A file path is replaced by its parent directory, so pointing at an existing
                 	// log file selects the folder that holds it.
                 	if (cfsCfgMaster.configFileEditor.isDirectory(logTarget) == false) {
                        //If it is not a directory then
                        //send it to the parent directory
                        logTarget = FileUtils.getDirectoryPath(logTarget);
                    }

                    // Removing one trailing separator keeps dir/ and dir from counting as
                    // different locations in the comparison below.
                    if (logTarget != null && logTarget.endsWith(utilProductPaths.getFileSeparator()))
                        logTarget = logTarget.substring(0, logTarget.length() - 1);

                    // Log-file registrations change only when the location actually changed;
                    // logging is restarted below either way.
                    if (cfg.loggingLocationGet().equals(logTarget) == false){
                    	// With secondaries, entries whose paths name array members are kept. The
                    	// first entry whose path is not a known member is taken as the local one,
                    	// deleted, and re-added with the new path.
                    	if(array.getInstance().hasSecondaries()) {
                    		xmlLogfiles local = null;
                        	//Find the old local log path, remove it and add the new one.
                    		for(xmlLogfiles log:cfsCfgMaster.xmgr.getXmlLogfiles()) {                    			
                    			if(array.getInstance().arrayDataGet(log.pathGet()) == null) {
                    				//Found local config with different path than that set in the value for the Arrays.
                    				local = log;
                    				break;
                    			}
                    		}
                    		
                    		// If no local entry is found, nothing is re-registered, but the new
                    		// location is still stored in cfg below.
                    		if(local == null) {
                    			if(logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME, methodName,"ERROR:Could not find old local configuration.");
                    		} else {
                    			if(logging.getInstance().pdebugReady()) logging.getInstance().pdebug(CURRENT_CLASS_NAME, methodName, "Found local configuration w/ path (" + local.pathGet() + ")");
                    			
                    			//Delete and add
                    			cfsCfgMaster.xmgr.delete(local.uidGet());
                    			
                    			// The display name of the new entry depends on the licensed
                    			// product. Both variants register the path with the proxy type and
                    			// 0.
                    			if (cfsCfgMaster.licenseFeatures.isCyBlock()){
                        			cfsCfgMaster.xmgr.add("CyBlock Proxy", logTarget, "proxy", 0);
                        		} else {
                        			cfsCfgMaster.xmgr.add("Cyfin Proxy", logTarget, "proxy", 0);
                        		}
                    		}
                    	} else{
	                        // Without secondaries nothing is deleted; addOnly registers the new
	                        // path.
	                        if (cfsCfgMaster.licenseFeatures.isCyBlock()){
	                            cfsCfgMaster.xmgr.addOnly("CyBlock Proxy", logTarget, "proxy", 0);
	                        } else {
	                            cfsCfgMaster.xmgr.addOnly("Cyfin Proxy", logTarget, "proxy", 0);
	                        }
                    	}
                        cfg.loggingLocationSet(logTarget);
                    }

                   if(logging.getInstance().pminReady()) logging.getInstance().pmin(CURRENT_CLASS_NAME, methodName,"Start the proxy logging to (" + cfg.loggingLocationGet() + ")");
                    // Restarts logging at the value now in cfg: the new target if it changed,
                    // otherwise the previous one.
                    logging.getInstance().restartProxy(cfg.loggingLocationGet());
                }
            }

            if (error == false) {
                status = cfg.putConfiguration(3);
                if (status == false) {
                    jalCommon.setErrorCode(data.get("session"), "cfg_001");
                }
            }


        } catch (Throwable e) {
            if(logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME, methodName, "ERROR: Changing proxy settings failed." + data);
            if(logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, methodName, e);
            // As in setProxySettings, the error code is the exception class name.
            jalCommon.setErrorCode(data.get("session"), e.getClass().getName());
        }

        return status;
    }
    
    
    
    /******************************************
     *
     * Authentication Data
     *
     ******************************************/
    
    public final static String updateAuthenticationManagerData(HashMap<String, String> data) {

        // Either fetches authentication data from another array member or applies edits to the
        // local bypass-authentication list. The remote branch runs only when source names a known
        // member that compares unequal to the local one. It sends a proxyAuthDataRequest with an
        // empty argument and returns that member's reply. The local branch applies the edits,
        // saves them, and returns an empty string.
        String methodName = "updateAuthenticationManagerData";
        String responseString = "";
        String source = data.get("source");

        arrayData localRawData = array.getInstance().localGet();
        arrayData rawData = null;
        if(source != null)
            rawData = array.getInstance().arrayDataGet(source);

        if(rawData != null && rawData.compareTo(localRawData) != 0) {
            if(logging.getInstance().pdebugReady()) logging.getInstance().pdebug(CURRENT_CLASS_NAME, methodName, "ARRAY(" + rawData.toString() + ")");
            HashSet<arrayData> raw = new HashSet<arrayData>();
            raw.add(rawData);

            ArrayDataRequest request = new ArrayDataRequest(raw, RequestEncoder.proxyAuthDataRequest(""));
            request.enableResponseLog();
            request.run();

            try {
                JSONObject json = new JSONObject();
                // Takes the first response recorded for that member. A missing entry throws, and
                // the catch below turns it into an error message.
                HttpMessage response = request.getResponses().get(rawData).get(0);

                if (logging.getInstance().pdebugReady()) logging.getInstance().pdebug(CURRENT_CLASS_NAME, methodName, "Response(" + response.describe() + ")");

                // A missing path means no usable reply, and a file path of 404 is treated as an
                // invalid exchange; both become a msg object. Any other reply body is returned
                // verbatim.
                if(response.isPathMissing()){
                    json.put("msg", "Unable to communicate with " + rawData.serverGet());
                    responseString = json.toString();
                } else if(response.getFilePath().equals("404")){
                    json.put("msg", "Invalid communication with " + rawData.serverGet() + ". Please check array status.");
                    responseString = json.toString();
                } else {
                    responseString = response.getContentString();
                }
            } catch (Exception e){
                //Could not build data.
                responseString = "{ 'msg' : 'ERROR: building data from " + rawData.serverGet() + ". " + e.toString() + "' }";
            }
        } else { //local array
            // upgrades, toggles and deletes each hold IDs split on whitespace by StringTokenizer's
            // default delimiters; tokens that parse to the -1 fallback are skipped. The lists run
            // in this order, so an ID in both upgrades and deletes is upgraded first and then
            // deleted.
            String upgradeString = data.get("upgrades");
            if (upgradeString != null) {
                StringTokenizer parser = new StringTokenizer(upgradeString);
                while (parser.hasMoreTokens()) {
                    int id = DateFormatter2.parseInt(-1, parser.nextToken());
                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug("jalProxy", "putData", "Upgrading id (" + id + ")");
                    }

                    if (id != -1) {
                        proxyBypassAuthentication.getInstance().upgradeConcern(id);
                    }
                }
            }

            String toggleString = data.get("toggles");
            if (toggleString != null) {
                StringTokenizer parser = new StringTokenizer(toggleString);
                while (parser.hasMoreTokens()) {
                    int id = DateFormatter2.parseInt(-1, parser.nextToken());
                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug("jalProxy", "putData", "Toggling id (" + id + ")");
                    }

                    if (id != -1) {
                        proxyBypassAuthentication.getInstance().toggle(id);
                    }
                }
            }

            String deleteString = data.get("deletes");
            if (deleteString != null) {
                StringTokenizer parser = new StringTokenizer(deleteString);
                while (parser.hasMoreTokens()) {
                    int id = DateFormatter2.parseInt(-1, parser.nextToken());
                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug("jalProxy", "putData", "Deleting id (" + id + ")");
                    }

                    if (id != -1) {
                        proxyBypassAuthentication.getInstance().delete(id);
                    }
                }
            }

            // entryId edits one configured entry, with url defaulting to * and useragent to None
            // when absent. Unlike the lists above, an ID that parses to -1 is still passed to
            // editConfigured.
            String idString = data.get("entryId");
            if (idString != null) {
                int id = DateFormatter2.parseInt(-1, idString);
                String url = data.get("url");
                if (url == null) {
                    url = "*";
                }
                String macAddressString = data.get("useragent");
                if (macAddressString == null) {
                    macAddressString = "None";
                }
                if (logging.getInstance().pdebugReady()) {
                    logging.getInstance().pdebug("jalProxy", "putData", "Adding/Modifying id (" + id + ") to (" + url + ") and (" + macAddressString + ")");
                }

                proxyBypassAuthentication.getInstance().editConfigured(id, url, macAddressString);
            }

            // The key's presence is enough; its value is ignored.
            if (data.containsKey("clearconcerned")) {
                proxyBypassAuthentication.getInstance().clearConcern();
            }

            // Saved once after all edits, even when data carried none of the keys.
            proxyBypassAuthentication.getInstance().toDisk();
        }

        return responseString;
    }
    
    
    
    /**
     * 
     * @param data
     * @return the JSON string
     */
    public final static String getAuthenticationManagerData(HashMap<String, String> data) {
       
        // Uses the same remote/local split as updateAuthenticationManagerData, but remotely sends
        // a proxySettingsRequest. Locally, a null type returns both the configured and concerned
        // arrays, and configured or concerned (any case) returns only that one. Any other type
        // returns an empty JSON object.
        final String CURRENT_METHOD = "getAuthenticationManagerData";
        String responseString;
        
        String type = data.get("type");    
        String source = data.get("source");
        
        arrayData localRawData = array.getInstance().localGet();
        arrayData rawData = null;
        if(source != null)
            rawData = array.getInstance().arrayDataGet(source);
        
        if(rawData != null && rawData.compareTo(localRawData) != 0) {
            if(logging.getInstance().pdebugReady()) logging.getInstance().pdebug(CURRENT_CLASS_NAME, CURRENT_METHOD, "ARRAY(" + rawData.toString() + ")");
            // A type of concerned gives the query type=concerned; with no type the query is empty.
            String query = (type != null)? "type=" + type : "";       
        
            HashSet<arrayData> raw = new HashSet<arrayData>();
            raw.add(rawData);

            ArrayDataRequest request = new ArrayDataRequest(raw, RequestEncoder.proxySettingsRequest(query));
            request.enableResponseLog();
            request.run();
            
            
            try {
                JSONObject json = new JSONObject();
                HttpMessage response = request.getResponses().get(rawData).get(0);
                
                if (logging.getInstance().pdebugReady()) logging.getInstance().pdebug(CURRENT_CLASS_NAME, CURRENT_METHOD, "Response(" + response.describe() + ")");
                
                if(response.isPathMissing()){
                    json.put("msg", "Unable to communicate with " + rawData.serverGet());
                    responseString = json.toString();
                } else if(response.getFilePath().equals("404")){
                    json.put("msg", "Invalid communication with " + rawData.serverGet() + ". Please check array status.");   
                    responseString = json.toString();
                } else {
                    responseString = response.getContentString();
                }
            } catch (Exception e){
                //Could not build data.
                responseString =  "{ 'msg' : 'ERROR: building data from " + rawData.serverGet() + ". " + e.toString() + "' }";
            }
      
        } else {
        
            try {
                JSONObject json = new JSONObject();
                if(type == null || type.equalsIgnoreCase("configured")) {
                    JSONArray jconfigured = new JSONArray();

                    // Entries come already sorted from proxyBypassAuthentication, and each one
                    // serialises itself with toJson.
                    for(ProxyBypassEntry entry:proxyBypassAuthentication.getInstance().getSortedConfiguredEntries()){
                        jconfigured.put(entry.toJson());
                    }
                    json.put("configured", jconfigured);
                }

                if(type == null || type.equalsIgnoreCase("concerned")) {
                    JSONArray jconcerned = new JSONArray();
                    for(ProxyBypassEntry entry:proxyBypassAuthentication.getInstance().getSortedConcernedEntries()){
                        jconcerned.put(entry.toJson());
                    }
                    json.put("concerned", jconcerned);
                }
                responseString = json.toString();
            } catch (JSONException e){
                responseString =  "{ 'msg' : 'ERROR: building data" + e.toString() + "' }";
            }
        }
        
        return responseString;
    }

    /******************************************
     *
     * Proxy Profiling
     *
     ******************************************/
    
    
    
    public final static boolean isProxyProfilingOn() {
        // Reports the logger's proxy-channel readiness; no separate profiling flag is kept here.
        return logging.getInstance().pproxyReady();
    }


    /**
     * True when login names are required but no HTTP proxy is configured for downloads. An absent
     * username_setting falls back to the empty string, which is not off, so it counts as required.
     * getDNSResponseHeader turns this case into an error.
     */
    public final boolean isDownloadDirect(){

        return  !proxyConfiguration.getInstance().getParameter("username_setting","").equalsIgnoreCase("off")
                && cfg.isHttpProxyConfigured() == false;
    }
    
    
     /******************************************
     *
     * Web Filter
     *
     ******************************************/
    
    public final static boolean isWebFilterOn() {
        // Reads the filter flag from the network system's iptables configuration on each call.
        return NetworkManager.getInstance().getNetworkSystem().iptablesGet().filterGet();
    }
    
    /**
     * Changes the iptables filter flag only when on differs from the current state, then saves and
     * refreshes iptables. The JSON reports the earlier state, whether a change was made (restart),
     * the requested setting, and either success or error. A call that changes nothing always
     * reports success.
     */
    public final String setWebFilter(boolean on) throws JSONException {

        iptablesConfiguration iptables = NetworkManager.getInstance().getNetworkSystem().iptablesGet();
        boolean restart = false;
        // 1 means no error. It drops to 0 only when a refresh was attempted and failed.
        int errorCode = 1;

        JSONObject json = new JSONObject();
        // Captured before filterSet, so it records the state before this call.
        json.put("isWebFilterOn", isWebFilterOn());
        
        if(isWebFilterOn() && on == false) {            
            iptables.filterSet(false);
            restart = true;
        } else if(isWebFilterOn() == false && on == true) {
            iptables.filterSet(true);
            restart = true;
        }

        if(restart) {
        	NetworkManager.getInstance().saveConfiguration();        	
        	if(!NetworkManager.getInstance().refreshIptables()){
               if(logging.getInstance().perrReady()) {
                   logging.getInstance().perr(CURRENT_CLASS_NAME,"setWebFilter", "Unable to refresh iptables");
               }
               errorCode = 0;
            }
        }
        
        json.put("restart", restart);
        json.put("setting", on);

        if(errorCode != 0) {
        	json.put("success", "no errors");
        } else {
        	json.put("error", "Unable to refresh iptables");	
        }
         
        return json.toString();
    }
    
    
    /******************************************
     *
     * Proxy Profiling
     *
     ******************************************/
    public final static List<String> getProxyFilterList() {
        return logging.getInstance().proxyFilterList();
    }


    /**
     * Starts the proxy profiler, limited to the listed IP addresses if any are given,
     * or stops it.
     */
    public final void setProxyProfiling(HashMap<String, String> data) {
        // The proxyProfiling key must be present, since a missing key throws NullPointerException
        // here. Any value other than 1 stops the profiler.
        if (data.get("proxyProfiling").equals("1")) {
            String recordString = data.get("proxyFilter");
            List<String> filter = new ArrayList<String>();

            // Only lines that match an IP address after trimming are kept; other lines are
            // dropped. When nothing qualifies, an empty filter list is passed.
            if (recordString != null && !recordString.equals("")) {
                ArrayList<String> records = StringUtil.getTokenArrayList(recordString, "\r\n");

                for (String current : records) {
                    //Check to see if it matches an IP address.
                    if (StringUtil.matchesIpAddress(current.trim())) {
                        filter.add(current.trim());
                    }
                }
            }
            logging.getInstance().startProxyProfiler(cfg.getProfilerFile(), filter);
            // cfg is dumped after the profiler starts; stopping the profiler does not dump it.
            cfg.dumpConfiguration();
        } else {
            logging.getInstance().stopProxyProfiler();
        }
    }
    
    
    /******************************************
     *
     * Network Settings
     *
     ******************************************/

    
   public String getNetworkSettings () {
        // Builds a flat JSON object with the hostname, DNS domain and servers, gateway, and the
        // address and mask of the bridge or LAN interface. WAN address and mask are added only on
        // WAN setups. A JSONException is logged, and the fields added before it are still
        // returned.
        networkSystem nw = NetworkManager.getInstance().getNetworkSystem();
        nw.wanGet();

        JSONObject json = new JSONObject();
        try {
            networkConfiguration netConfig = nw.netGet();
            json.put("network_hostname", netConfig.hostnameGet());

            if (NetworkManager.getInstance().getNetworkSystem().isWan()) {
                ethernetDeviceConfiguration wanConfig = NetworkManager.getInstance().getNetworkSystem().wanGet();
                json.put("wan_ip_address", wanConfig.ipaddrGet());
                json.put("wan_subnet_mask", wanConfig.subnetGet());
            }

            dnsConfiguration dnsConfig = NetworkManager.getInstance().getNetworkSystem().dnsGet();
            json.put("dns_domain", dnsConfig.domainGet());
            json.put("dns_1", dnsConfig.primaryGet());
            json.put("dns_2", dnsConfig.secondaryGet());
            json.put("dns_3", dnsConfig.tertiaryGet());
            json.put("gateway", NetworkManager.getInstance().getNetworkSystem().netGet().gatewayGet());

            ethernetDeviceConfiguration config;
            // On a bridged system the bridge interface carries the address; otherwise the LAN
            // interface does.
            if (NetworkManager.getInstance().getNetworkSystem().isBridged())
                config = nw.bridgeGet();
            else
                config = nw.lanGet();

            json.put("ip_address", config.ipaddrGet());
            json.put("subnet_mask", config.subnetGet());

        } catch (JSONException e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, "getNetworkSettings", "ERROR:Unable to retrieve current network settings: " + e);
            }
        }

        return json.toString();
    }


    /**
     * Set new network settings.
     *
     * @return 0 if successful.
     */
    public final int setNetworkSettings(HashMap<String, String> data) {
        // Applies hostname, DNS, gateway and interface addresses, marks first-time setup done,
        // saves, and restarts the network, returning 0, or -1 if the restart fails.
        // networkHostname and lipaddr must be present, and on WAN systems lsubnet, wanIpAddress
        // and wanSubnetMask too, because they are trimmed or compared without a null check.
        networkConfiguration netConfiguration = NetworkManager.getInstance().getNetworkSystem().netGet();

        //Get data
        String network_hostname = data.get("networkHostname");

        String ipaddr = data.get("lipaddr");
        String subnet = data.get("lsubnet");
        String gateway = data.get("gateway");
        String finalHostname = null;
        String finalIp = null;

        //Do updates if anything is different and/or not null;
        if (network_hostname.trim().equals("") == false) {
            finalHostname = netConfiguration.hostnameGet();
            netConfiguration.hostnameSet(network_hostname);
        }

        dnsConfiguration dnsConfiguration = NetworkManager.getInstance().getNetworkSystem().dnsGet();
        // An empty field clears the DNS value to null. A missing field also passes null, because
        // data.get returns null and "".equals(null) is false.
        dnsConfiguration.domainSet("".equals(data.get("dnsdomain")) ? null : data.get("dnsdomain"));
        dnsConfiguration.primarySet("".equals(data.get("dns1")) ? null : data.get("dns1"));
        dnsConfiguration.secondarySet("".equals(data.get("dns2")) ? null : data.get("dns2"));
        dnsConfiguration.tertiarySet("".equals(data.get("dns3")) ? null : data.get("dns3"));

        if (gateway != null && !gateway.equals(""))
            netConfiguration.gatewaySet(gateway);

        // Interface addresses are applied only on bridged or WAN systems; on any other layout
        // lipaddr and lsubnet are ignored.
        if (NetworkManager.getInstance().getNetworkSystem().isBridged()) {
            ethernetDeviceConfiguration bridgedConfiguration = NetworkManager.getInstance().getNetworkSystem().bridgeGet();
            // finalIp holds the old bridge address only when a new one is given. onNetworkChange
            // then receives the old and new hostname and address, with null old values where
            // nothing changed.
            if (ipaddr.equals("") == false) {
                finalIp = bridgedConfiguration.ipaddrGet();
                bridgedConfiguration.ipaddrSet(ipaddr);
            }
            if (subnet != null && subnet.equals("") == false) {
                bridgedConfiguration.subnetSet(subnet);
            }
            // Only the bridged path notifies ProxySettingsManager of the change; the WAN path does
            // not.
            ProxySettingsManager.getInstance().onNetworkChange(finalHostname, network_hostname, finalIp, ipaddr);

        } else if (NetworkManager.getInstance().getNetworkSystem().isWan()) {
            ethernetDeviceConfiguration localConfigration = NetworkManager.getInstance().getNetworkSystem().lanGet();
            if (ipaddr.trim().equals("") == false) localConfigration.ipaddrSet(ipaddr);
            if (subnet.trim().equals("") == false) localConfigration.subnetSet(subnet);

            ethernetDeviceConfiguration wanDev = NetworkManager.getInstance().getNetworkSystem().wanGet();
            if (data.get("wanIpAddress").trim().equals("") == false) {
                wanDev.ipaddrSet(data.get("wanIpAddress"));
            }

            if (data.get("wanSubnetMask").trim().equals("") == false) {
                wanDev.subnetSet(data.get("wanSubnetMask"));
            }
        }

        // Set before saving, so the flag is written with the rest of the network configuration.
        NetworkManager.getInstance().getNetworkSystem().firstTimeNetworkSetupSet("false");

        //Do final part.
        NetworkManager.getInstance().saveConfiguration();

        //Restart the network with the new settings
        if (NetworkManager.getInstance().restartNetwork() == false) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, "setNetworkSettings","Unable to restart the network system");
            }
            return -1;
        }

        return 0;
    }
    
    
    
    /**
     * This will search the network for clients.
     */
    public final void startCBAClientSearch() {

        // At most one client-search job is queued at a time. If one with this label is already
        // enqueued, the call does nothing, and the session keeps whatever job it stored before, or
        // none.
        if(jobQueue.getInstance().isJobEnqueued(JobLabels.clientSearchLabel()) == false) {
            ApClientFinderJob job = new ApClientFinderJob();
            jobQueue.getInstance().enqueue(job,true);
            // The job is kept in the session so later getActiveClients calls from the same session
            // can poll it.
            sessionData.putObject("clientfinder", job);            
        }
    }

    
    
    /**
     * Reports the polling state of the session's job: queued before it starts, noclients once it
     * completes with no results, and otherwise the results held at that moment. Once the job
     * completes the session entry is removed, so the next poll gets the error with completed true.
     */
    public final String getActiveClients() throws JSONException {

        ApClientFinderJob job = (ApClientFinderJob)sessionData.getObject("clientfinder");

        JSONObject json = new JSONObject();


        if(job == null) {
            json.put("error", "ERROR: Problem looking up client information.(No session job in Queue)");
            json.put("completed", true);
        } else {
            Map<?, ?> results = job.getJsonResults();
            if(!job.isStarted()) {
                json.put("queued", true);
            } else if(job.isCompleted() && results.isEmpty()){
                json.put("noclients", "No computers running CyBlock Appliance Client");
            } else {
                json.put("clients", results.values());
            }

            if(job.isCompleted()){
                json.put("completed", true);
                sessionData.removeObject("clientfinder");
                if (logging.getInstance().pmedReady()) {
                    logging.getInstance().pmed(CURRENT_CLASS_NAME, "getActiveClients", "Removed the stored object");
                }
            }
        }

        return json.toString();
    }

    
    /**
     * Downloads the given URL through the configured HTTP proxy and reports
     * the response and the DNS lookup of its host.
     */
    public final String getProxyTestResponse(String url) {
        // Needs a session instance, because the downloaded body is staged in a file named after
        // the session ID and deleted afterwards. A null or blank url returns {}. A bad URL or
        // unknown host sets dns to an error and leaves response absent, since JSONObject.put with
        // a null value stores nothing. A failed download sets response to an error text.
        String dnsLookupResults = null;
        DownloadProgress dp = null;
        JSONObject json = new JSONObject();
        String data = null;

        if (url != null && !url.trim().equals("")) {
            URL urlObject = null;
            String hostname = "N/A";
            if(!url.startsWith("http://")){
                url = "http://" + url;
            }

            try {
                urlObject = new URL(url);
                hostname = urlObject.getHost();
                // The lookup runs before the download, so an unknown host throws here and the
                // download is never attempted.
                InetAddress addr = InetAddress.getByName(urlObject.getHost());
                dnsLookupResults = addr.getHostAddress();

                if (logging.getInstance().pdebugReady()) {
                    logging.getInstance().pdebug(CURRENT_CLASS_NAME, "getProxyTestResponse", "host (" + urlObject.getHost() +  ")");
                }

                String filePath = utilProductPaths.createDbPath(sessionData.sessionIDGet() + ".html");

                // For host:8080/a?q=1 the host argument is host:8080 and the path is /a?q=1. With
                // no explicit port the host is sent alone, and an empty path becomes /.
                dp = ProxiedDownloader.startAltDownload(cfg.getHttpProxyHost(),
                                                        cfg.getHttpProxyPort(),
                                                        urlObject.getHost() + (urlObject.getPort() != -1 ? ":" + urlObject.getPort() : ""),
                                                        (urlObject.getPath().equals("") ? "/" : urlObject.getPath()) + (urlObject.getQuery() != null ? "?" + urlObject.getQuery() : ""),
                                                        filePath,
                                                        cfg.getHttpProxyUsername(),
                                                        cfg.getHttpProxyPassword(),
                                                        cfg.getHttpProxyDomain());

                // Polls every 200 ms until the downloader reports completion; the calling thread
                // waits for the whole download.
                while (dp.isCompleted() == false) {
                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(CURRENT_CLASS_NAME, "getProxyTestResponse", "WARNING: Not finished downloading (" + url + ") to (" + filePath + ")");
                    }
                    SystemUtils.sleepAndLog(200);
                }
                if (dp.isFailed() == true) {
                    data = "ERROR: Failed to retrieve data for url (" + url + ")";
                } else {
                    FileUtils fu = new FileUtils();
                    data = fu.getFile(filePath);
                }
                // The staged file is deleted whether the download succeeded or failed.
                FileUtils.deleteFile(filePath);
            } catch (MalformedURLException e) {
                dnsLookupResults = "ERROR: Unable to parse URL (" + url + ")";
            } catch (UnknownHostException e) {
                dnsLookupResults = "ERROR: Unable to lookup ip for (" + hostname + ")";
            }

            try {
                json.put("response", data);
                json.put("dns", dnsLookupResults);
            } catch (JSONException e) {
                if (logging.getInstance().pdebugReady()) {
                    logging.getInstance().pdebug(CURRENT_CLASS_NAME, "getProxyTestResponse", "Unable to retrieve data for(" + url + ") EXCEPTION:" + e);
                }
            }

            if (logging.getInstance().pdebugReady()) {
                logging.getInstance().pdebug(CURRENT_CLASS_NAME, "getProxyTestResponse", "Testing proxy with URL (" + url + ")");
            }
        }

        return json.toString();
    }
    
    
    /**
     * Returns a key=value style string: OK= followed by the connection manager's text, or ERROR=
     * with an HTML link to the download settings page when isDownloadDirect holds.
     */
    public final String getDNSResponseHeader() {
        String responseMessage = "OK=" + proxyThreads.getInstance().connectionManagerGet().toString();

        if(isDownloadDirect()) {
            responseMessage = "ERROR=ERROR: Login names enabled and proxy information not entered."
                    + "Please <a href='/admin/setup/downloadsettings/index.php'>click here</a> to configure the proxy for download.";
        }

        return responseMessage;
    }

    
    
    /**
     * Thread-pool and connection-manager text are always included, and the combined text is logged
     * through caterror on each call. The packet-mapping count is included, wrapped in a one-row
     * HTML table, only when that feature is licensed.
     */
    public final String getProxyInformation(){
        JSONObject json = new JSONObject();
        try {

            if (cfsCfgMaster.licenseFeatures.hasPacketMapping()) {
                StringBuffer returnMe = new StringBuffer();
                returnMe.append("<TABLE>");

                returnMe.append("<TR><TD CLASS=\"body1\"><B>");
                returnMe.append("Packet Mappings:");
                returnMe.append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">");
                returnMe.append(PacketMap.getInstance().size());
                returnMe.append("</TD></TR>");

                returnMe.append("</TABLE>");
                json.put("connection_map_data", returnMe.toString());
            }
            String threadData = proxyThreads.getInstance().proxyThreadGet().toString();
            String returnString = threadData
                    + proxyThreads.getInstance().connectionManagerGet().toString();
            json.put("thread_pool_data", returnString);
            logging.getInstance().caterror(CURRENT_CLASS_NAME, "getProxyInformation", "Proxy Information (" + returnString + ")");
        } catch (JSONException ex) {
            //Whatever was collected before the failure is returned.
        }

        return json.toString();
    }    
    
    
    /**
     * This method is used on the local debugging page to display a list of cached proxy logins.
     */
    public final String getUserNameCache() {
        // Returns an HTML fragment: a disabled notice, or a settings table followed by either a
        // no-usernames notice or one row per cached key.
        String responseData = null;
        DataLabel dataLabel = new DataLabel();

        if(ProxyClientConnection.cacheUsernames == false) {
            dataLabel.configure("Username caching is disabled.");
            responseData = dataLabel.buildLabelHtml();
        } else {

            StringBuffer returnString = new StringBuffer();

            returnString.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%>");
            returnString.append(utilProperties.format(
                    "<TR><TD ALIGN=RIGHT VALIGN=TOP CLASS=body1><B>{0}: </B></TD><TD WIDTH=2% CLASS=body1>&nbsp;</TD><TD VALIGN=TOP WIDTH=68% CLASS=body1>{1}</TD></TR>",
                    new Object[]{"Caching", proxyConfiguration.getInstance().getParameter("username_cache", "disabled")}));
            // The timeout is kept in milliseconds and shown in whole seconds, so 90000 displays as
            // 90 seconds.
            returnString.append(utilProperties.format(
                    "<TR><TD ALIGN=RIGHT VALIGN=TOP CLASS=body1><B>{0}: </B></TD><TD WIDTH=2% CLASS=body1>&nbsp;</TD><TD VALIGN=TOP WIDTH=68% CLASS=body1>{1}</TD></TR>",
                    new Object[]{"Timeout", ("" + ProxyClientConnection.ipUserCache.getTimeout().longValue() / 1000 + " seconds")}));
            returnString.append(utilProperties.format(
                    "<TR><TD ALIGN=RIGHT VALIGN=TOP CLASS=body1><B>{0}: </B></TD><TD WIDTH=2% CLASS=body1>&nbsp;</TD><TD VALIGN=TOP WIDTH=68% CLASS=body1>{1}</TD></TR>",
                    new Object[]{"Timeout Only When Idle", ProxyClientConnection.ipUserCache.isIdleTimeoutOnly().booleanValue() ? "enabled" : "disabled"}));
            // A next-clean time of zero or less shows as not running. Otherwise the formatted time
            // is followed by the interval in whole hours, so 86400000 shows as every 24 hours.
            returnString.append(utilProperties.format(
                    "<TR><TD ALIGN=RIGHT VALIGN=TOP CLASS=body1><B>{0}: </B></TD><TD WIDTH=2% CLASS=body1>&nbsp;</TD><TD VALIGN=TOP WIDTH=68% CLASS=body1>{1}</TD></TR>",
                    new Object[]{"Next Automatic Clean", (ProxyClientConnection.ipUserCache.getNextCleanTime().longValue() > 0L) ? DateUtil.formatDefaultLocaleDateTime(ProxyClientConnection.ipUserCache.getNextCleanTime().longValue()) + " (Every " + ProxyClientConnection.ipUserCache.getCleanInterval().longValue() / 3600000 + " hours)" : "Automatic clean up not running"}));
            returnString.append("</TABLE>");
            returnString.append("<BR><BR>");

            //Now display all IP's and their associated username
            Set<String> currentKeys = ProxyClientConnection.ipUserCache.dump();

            if(currentKeys.size() == 0) {
                dataLabel.configure("No usernames cached.");
                responseData = returnString.toString() + dataLabel.buildLabelHtml();
            } else {
                returnString.append("<TABLE BORDER=0 CELLPADDING=0 WIDTH=99%>");
                returnString.append("<TR><TD ALIGN=LEFT VALIGN=TOP><SPAN CLASS=body1><B>IP Address</B></SPAN></TD>");
                returnString.append("<TD ALIGN=LEFT VALIGN=TOP><SPAN CLASS=body1><B>Computer Name</B></SPAN></TD>");
                returnString.append("<TD ALIGN=LEFT VALIGN=TOP><SPAN CLASS=body1><B>Username</B></SPAN></TD>");
                returnString.append("<TD ALIGN=LEFT VALIGN=TOP><SPAN CLASS=body1><B>Expire Time</B></SPAN></TD></TR>");

                // One array is reused for every row, and all four slots are overwritten before
                // each format call, so values from one row never carry into the next.
                Object extra[] = new Object[4];

                for (Iterator<String> it = currentKeys.iterator(); it.hasNext();) {
                    String currentKey = it.next();
                    // Each key is split on underscores into IP, username, error flag and message;
                    // a true flag renders the message with the error label. A key that does not
                    // split into exactly four parts, such as one whose username contains an
                    // underscore, is shown whole in a single error row.
                    List<String> temp = StringUtil.getTokenArrayList(currentKey, "_");
                    if(temp.size() != 4){
                        returnString.append(utilProperties.format("<TR><TD ALIGN=LEFT VALIGN=TOP COLSPAN=3><SPAN CLASS=body1error>{0}</SPAN></TD></TR>", new Object[]{escapeHtml(currentKey)}));
                    }else {

                        if(temp.get(2).equalsIgnoreCase("true")){
                            ErrorMessageLabel errLabel = new ErrorMessageLabel();
                            errLabel.configure(temp.get(3));
                            extra[3] = errLabel.buildLabelHtml();
                        } else {
                            OkMessageLabel infoLabel = new OkMessageLabel();
                            infoLabel.configure(temp.get(3));
                            extra[3] = infoLabel.buildLabelHtml();
                        }
                        extra[0] = escapeHtml(temp.get(0));

                        try {
                            // Reverse lookup of the address for each row; any Throwable from the
                            // lookup shows a dash.
                            extra[1] = escapeHtml(InetAddress.getByName(temp.get(0)).getHostName());
                        } catch(Throwable e){
                            extra[1] = "-";
                        }
                        extra[2] = escapeHtml(temp.get(1));

                        returnString.append(utilProperties.format("<TR><TD ALIGN=LEFT VALIGN=TOP><SPAN CLASS=body1>{0}</SPAN></TD><TD ALIGN=LEFT VALIGN=TOP><SPAN CLASS=body1>{1}</SPAN></TD><TD ALIGN=LEFT VALIGN=TOP><SPAN CLASS=body1>{2}</SPAN></TD><TD ALIGN=LEFT VALIGN=TOP><SPAN CLASS=body1>{3}</SPAN></TD></TR>", extra));
                    }
                }//end for
                returnString.append("</TABLE>");
                responseData = returnString.toString();
            }
        }
        return responseData;
    }   
    
    
    
    /**
     * Replaces the five characters that are special in HTML text and attributes with entities, so
     * a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. Other characters pass through unchanged, and
     * null returns null.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * This is used to enable/disable the throttle service.
     * @param enabled boolean indication of whether or not to enable the service
     */
    public void setProxyLoadStatterEnabled(boolean enabled) {
        // Disabling also calls reset on the controller; enabling leaves its counters as they are.
        ThrottleController.getInstance().setEnabled(enabled);
        if(!enabled) ThrottleController.getInstance().reset();
    }
    
    
     public String getProxyLoadStats() throws JSONException {
        JSONObject json = new JSONObject();

        ThrottleController controller = ThrottleController.getInstance();
        // The JSON keys differ from the accessor names: requests go under num_connects and bytes
        // under num_headers.
        json.put("num_connects", controller.getRequests());
        json.put("num_headers", controller.getBytes());
        json.put("hits_by_result_code", controller.getKeyCounts());
        return json.toString();
    }
     
     
     public String getProxyLoadStatterInfo() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("enabled", ThrottleController.getInstance().isEnabled());
        return json.toString();
    }
   
    /******************************************
     * 
     * Coach Logging
     * 
     ******************************************/
    
    public static String getCoachSummary(int sortBy, int numberOfEntries) {
       
        String responseData = "";
        
        try {       
       
            // sortBy picks the comparator: 1, 2, 3 and 4 map to field A, field B, count and field
            // E. Any other value, including 0 and negatives, sorts by timestamp. numberOfEntries
            // is passed straight to getTopEntries.
            switch (sortBy){
                case 1:
                    responseData = ProxyCoach.getInstance().getTopEntries(ProxyCoachComparatorFactory.byFieldA(), numberOfEntries).toString();
                    break;
                case 2:
                    responseData = ProxyCoach.getInstance().getTopEntries(ProxyCoachComparatorFactory.byFieldB(), numberOfEntries).toString();
                    break;
                case 3:
                    responseData = ProxyCoach.getInstance().getTopEntries(ProxyCoachComparatorFactory.byCount(), numberOfEntries).toString();
                    break;
                case 4:
                    responseData = ProxyCoach.getInstance().getTopEntries(ProxyCoachComparatorFactory.byFieldE(), numberOfEntries).toString();
                    break;
               default:
                    responseData = ProxyCoach.getInstance().getTopEntries(ProxyCoachComparatorFactory.byTimestamp(), numberOfEntries).toString();
                
            }       
        } catch (JSONException e) {
            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(CURRENT_CLASS_NAME, "getCoachSummary", "ERROR: Unable to dump summary coach data to JSON. (" + e + ")");
            }  
            // The fallback is a JSON array holding one error object, so callers that expect an
            // array still get one.
            responseData = "[ { \"error\" : \"JSONError:" + e.toString() + "\" } ]";
        }
    
        return responseData.toString();
    }
    
    
    /**
     * Returns the history for one user and server as JSON text, with the same one-element error
     * array as getCoachSummary when serialisation fails.
     */
    public static String getCoachDetail(String userName, String server, int numberOfEntries){
        
        String responseData = "";
        
        try {         
            responseData = ProxyCoach.getInstance().getHistory(userName, server, numberOfEntries).toString();
        } catch (JSONException e) {
            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(CURRENT_CLASS_NAME, "getCoachSummary", "ERROR: Unable to dump summary coach data to JSON. (" + e + ")");
            }  
            responseData = "[ { \"error\" : \"JSONError:" + e.toString() + "\" } ]";
        }
    
        return responseData.toString();
    }
    
    /**
     * @return the web path of the exported file, or null if the export failed
     */
    public static String exportCoachData() {       
        
        //Create the path.
        String temp = "/myfiles/coachExport.txt";
        // The file is written under the Jetty interface directory with pipe delimiters. The
        // relative path is returned instead of the filesystem path, so the page can link to the
        // file.
        String path = utilProductPaths.createJettyInterfacePath(temp);
        if(exportCoachData(path, '|') == false){
            return null;
        } else {
            return temp;
        }
    }
    
    /**
     * Returns exportToDisk's result unchanged; the caller chooses the path and delimiter.
     */
    public static boolean exportCoachData(String path, char delimiter) {       
        return ProxyCoach.getInstance().exportToDisk(path,delimiter);
    }  
   
    /**
     * Stores the SSL traffic setting with the group and category ID lists, then writes
     * proxyConfiguration once. All three parameters are set before toDisk, so a failed write
     * returns an error while the new values stay in memory.
     */
    public String setSSLProxyData(String sslTrafficSetting, ArrayList<String> groupIds, ArrayList<String> categoryIds){
        JSONObject json = new JSONObject();
        String commaDelimitedCatIds= "";
        // Each ID is followed by a comma, so IDs 3 and 7 are stored as 3,7, and an empty list as
        // an empty string. Java's split in getSSLProxyData drops the trailing empty piece.
        for(String curr:categoryIds) {
            commaDelimitedCatIds+=curr + ",";
        }
        String commaDelimitedFilterIds= "";
        for(String curr:groupIds) {
            commaDelimitedFilterIds+=curr + ",";
        }
        
        proxyConfiguration.getInstance().setParameter("ssl.inspection_included_ids", commaDelimitedFilterIds);
        proxyConfiguration.getInstance().setParameter("ssl.inspection_excluded_categories", commaDelimitedCatIds);
        proxyConfiguration.getInstance().setParameter("ssl.traffic_setting", sslTrafficSetting);
 
        try {
            if(proxyConfiguration.getInstance().toDisk() == false) {
                 json.put("error" , "Unable to save settings to disk");
            }
            else {
                json.put("success" , "Saved settings to disk.");
            }
        } catch (JSONException e) {
            return "{ \"error\" : \"Exception: " + e + "\" } ";
        }
     
        return json.toString();
    }
    
    /**
     * Reads the SSL traffic setting and the two ID lists back into JSON. Each ID becomes a name/id
     * map, and the maps are sorted by name before being copied into arrays. categories and groups
     * are always present, and empty when their parameter is missing.
     */
    public String getSSLProxyData() {
        
        JSONObject json = new JSONObject();
        JSONArray groups = new JSONArray();
        JSONArray categories = new JSONArray();
        
        try {

            String itemToBeFound = "ssl.traffic_setting";
            String sslTrafficSetting = proxyConfiguration.getInstance().getParameter(itemToBeFound);
            // A missing traffic setting is reported as tunnel.
            json.put("ssl_traffic_setting", (sslTrafficSetting == null) ? "tunnel" : sslTrafficSetting);

           //Filter Ids
            itemToBeFound = "ssl.inspection_included_ids";
            String includedFilterIds = proxyConfiguration.getInstance().getParameter(itemToBeFound);

             //Categories
            itemToBeFound = "ssl.inspection_excluded_categories";
            String excludedCatetories = proxyConfiguration.getInstance().getParameter(itemToBeFound);

             //Sorts the entries by name
             Comparator<Map<String, String>> comp = new Comparator<Map<String, String>>() {

                 @Override
                 public int compare(Map<String, String> a, Map<String, String> b) {
                     String firstValue = b.get("name");
                     if(firstValue == null)
                         return -1;
                     return (firstValue.compareTo(a.get("name")));
                 }
             };
             
             //Do categories first.
             if(excludedCatetories != null) {
                String[] filterIds = excludedCatetories.split(",");
                List<Map<String, String>> sort = new ArrayList<Map<String, String>>();
                for(String filterId:filterIds){
                    Map<String,String> jsonTemp = new HashMap<String,String>();
                    // Category IDs are parsed with 0 as the fallback only for the name lookup; the
                    // raw string is kept as the id. Group IDs below go to ListMatcher unparsed.
                    int i = DateFormatter2.parseInt(0, filterId);
                    jsonTemp.put("name", listhackInterface.getInstance().getCategoryName(i));
                    jsonTemp.put("id", filterId);
                    sort.add(jsonTemp);
                }
                
                //Now sort it.
                Collections.sort(sort, comp);
                for(Map<String,String> data:sort){
                    categories.put(data);
                }
            }
            json.put("categories", categories);
            
             if(includedFilterIds!= null) {
                String[] filterIds = includedFilterIds.split(",");
                List<Map<String, String>> sort = new ArrayList<Map<String, String>>();
                for(String filterId:filterIds){
                    Map<String,String> jsonTemp = new HashMap<String,String>();
                    jsonTemp.put("name", ListMatcher.getDisplayNameInGroup(filterId));
                    jsonTemp.put("id", filterId);
                    sort.add(jsonTemp);
                }
                
                //Now sort it.
                Collections.sort(sort, comp);
                for(Map<String,String> data:sort){
                    groups.put(data);
                }
            }
            json.put("groups", groups);
            
        } catch (JSONException e) {
            return "{ \"error\" : \"Exception: " + e + "\" } ";
        }
        
        return json.toString();
    }

    
    /**
     * success is true only when the bypass list saved and iptables then refreshed. A failed save
     * skips the refresh.
     */
    public final String addFilterEntry(String ipOrRange) throws JSONException {
        JSONObject json = new JSONObject();

        boolean restart = false;

        ProxySettingsManager.getInstance().addBypassIp(ipOrRange);
        restart = ProxySettingsManager.getInstance().saveSettings();

        if(restart && !NetworkManager.getInstance().refreshIptables()){
           if(logging.getInstance().perrReady()) {
               logging.getInstance().perr(CURRENT_CLASS_NAME,"addFilterEntry", "Unable to fresh ip tables");
           }
           restart = false;
        }

        json.put("success", restart);
        return json.toString();
    }

    public final String removeFilterEntry(String ipOrRange) throws JSONException {
        JSONObject json = new JSONObject();

        boolean restart = false;

        // Comparing sizes before and after the removal shows whether ipOrRange was listed. An
        // unknown entry leaves the size unchanged, skips the save, and returns an error with
        // success false. count is always the size after removal.
        int preSize = ProxySettingsManager.getInstance().getBypassIps().size();
        ProxySettingsManager.getInstance().removeBypassIp(ipOrRange);
        int postSize = ProxySettingsManager.getInstance().getBypassIps().size();

        json.put("count", postSize);

        if(preSize == postSize) {
            json.put("error", "Size is equal to before remove. (" + preSize + ").");
        } else {
            restart = ProxySettingsManager.getInstance().saveSettings();

            if(restart && !NetworkManager.getInstance().refreshIptables()){
               if(logging.getInstance().perrReady()) {
                   logging.getInstance().perr(CURRENT_CLASS_NAME, "removeFilterEntry", "Unable to fresh ip tables");
               }
               restart = false;
               json.put("error", "Unable to refresh iptables configuration.");
            }
        }

        json.put("success", restart);

        return json.toString();
    }

    public final String clearFilterEntries() throws JSONException {
        JSONObject json = new JSONObject();

        boolean restart = false;

        // Saved and refreshed like addFilterEntry; count is read after the reset.
        ProxySettingsManager.getInstance().resetBypassIps();
        restart = ProxySettingsManager.getInstance().saveSettings();

        if(restart && !NetworkManager.getInstance().refreshIptables()){
           if(logging.getInstance().perrReady()) {
               logging.getInstance().perr(CURRENT_CLASS_NAME,"clearFilterEntries", "Unable to fresh ip tables");
           }
           restart = false;
        }

        json.put("success", restart);
        json.put("count", ProxySettingsManager.getInstance().getBypassIps().size());

        return json.toString();
    }

    /**
     * Returns the bypass entries as a JSON array of strings, or an error object if building the
     * array throws.
     */
    public static String getFilterEntries() {

        try {
            JSONArray entries = new JSONArray();

            for(String ip:ProxySettingsManager.getInstance().getBypassIps()){
                entries.put(ip);
            }

            return entries.toString();
        } catch (Exception e) {
            return "{ \"error\" : \"Exception: " + e + "\" } ";
        }
    }
    
}
