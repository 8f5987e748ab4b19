/*
 * Keeps the configured proxy entries in memory, keyed by entry name, and writes them out as an XML
 * store and as two PAC files, one at getPacPath and one at getJettyPacPath. A single instance is
 * built during class initialization. It loads the XML store and falls back to defaults when the
 * file is missing, cannot be parsed, or loading throws, then puts the PAC text into the browser
 * cache. onNetworkChange rebuilds every entry's proxies and bypass URLs around a new host and
 * gateway. It then saves the XML and both PAC files in that order, and refreshes the cache only if
 * all three writes succeed.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.proxySettings.proxySettingsData;
import wc.utils.utilProductPaths;

/**
 * ProxySettingsManager -- Manages the stored proxy settings.
 *   - static information (XML file).
 *     This is just a storage for the configured proxies.
 *   - derived information (PAC files for the old and the jetty interface).
 *     This is derived from the static information loaded.
 *     This information does get changed by the network being changed.
 */
public class ProxySettingsManager {
    /**
     * Component name passed to every logging call made from this class.
     */
    private static final String componentName = "proxySettingsManager";
    /**
     * Assigned once in the static block, before the instance loads settings; resetToDefaults and
     * onNetworkChange write the store here.
     */
    private static final String xmlPath;
    private static final String pacPath;

    /**
     * Entries keyed by proxySettingsData.nameGet, wrapped so single put, get and clear calls are
     * synchronized; iteration follows the HashMap, so XML and PAC output order is not insertion
     * order.
     */
    private final Map<String, proxySettingsData> settingsByName = Collections.synchronizedMap( new HashMap<String, proxySettingsData>() );
    /**
     * Static initializers run in textual order, so this object exists before the static block
     * below calls loadSettings on it; moving this line below the block would leave it null at that
     * call.
     */
    private static ProxySettingsManager instance = new ProxySettingsManager();
    
    // build the file paths, load the stored settings and cache the pac file.
    static {
        // Both files share the base path of the pac product directory, a separator and proxy, and
        // differ only in their extension.
        StringBuffer basePath = new StringBuffer();
        basePath.append(utilProductPaths.createProductPath("pac"));
        basePath.append(utilProductPaths.getFileSeparator());
        basePath.append("proxy");
        xmlPath = basePath.toString() + ".xml";
        pacPath = basePath.toString() + ".pac";
        // Loading must follow the two assignments above, because the reset path writes to xmlPath
        // and pacPath.
        instance.loadSettings(xmlPath);
        // Runs after loading, so the cache holds the PAC file as loadSettings or resetToDefaults
        // left it on disk.
        loadPacIntoCache();
    }
    

    /**
     * Private, so the object made at class initialization is the only instance.
     */
    private ProxySettingsManager() {
        super();
    }


    public static ProxySettingsManager getInstance() {
        return instance;
    }


    /**
     * Chooses one of four outcomes. A missing file or a parse that returns false resets to
     * defaults. A successful parse with no file at getJettyPacPath writes that file from the
     * current entries, and otherwise nothing more is done. An exception is logged and also resets
     * to defaults.
     */
    public void loadSettings(String filePath) {
        try {
          if ( !FileUtils.fileExists(filePath) ) {
            // Log lines go out only when the matching level is ready, but the system error event
            // is raised every time.
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(componentName, "load", "proxy settings xml file (" + filePath + ") not found. reset to defaults.");
            
            loggingEvent.systemError("proxy settings xml file (" + filePath + ") not found. reset to defaults.");
            
            resetToDefaults();
          } else if ( !new ProxySettingsInitTask(filePath).parseData() ) {
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(componentName, "load", "unable to parse the file (" + filePath + "). reset to defaults.");
            
            loggingEvent.systemError("unable to parse the file (" + filePath + "). reset to defaults.");
            
            resetToDefaults();
          } 
          //first time running new interface
          else if ( !FileUtils.fileExists(ProxySettingsManager.getJettyPacPath()) ) 
          {
              if (logging.getInstance().pminReady()) 
                  logging.getInstance().pmin(componentName, "load", "First time running new interface. Create new interface pac file.");
              // Only the jetty PAC file is written here; the XML and the other PAC file are left
              // as they are, and a failed write is logged, not retried.
              if ( !new FileUtils().putFile(ProxySettingsManager.getJettyPacPath(), toPacString(), true)) {
                  if (logging.getInstance().perrReady())
                      logging.getInstance().perr(componentName, "load", "ERROR:unable to write jetty interface proxy.pac file");

                  loggingEvent.systemError("unable to write jetty interface proxy.pac file");
              }
          }
        } catch (Exception e) {
          if (logging.getInstance().perrReady())
            logging.getInstance().perr(componentName, "load", e.toString());
          
          loggingEvent.systemError( e.toString() + ". reset to defaults." );
          
          resetToDefaults();
        }
    }


    /**
     * Merges every entry's proxy list into a new list; duplicates across entries are kept and
     * order follows map iteration.
     */
    public ArrayList<String> getProxies() {
      ArrayList<String> proxies = new ArrayList<String>();
      for (proxySettingsData current : settingsByName.values() ) {
        proxies.addAll( current.proxysGet() );
      }
      return proxies;
    }


    /**
     * Same merge as getProxies, over bypass URLs.
     */
    public ArrayList<String> getBypassUrls() {
      ArrayList<String> bypassUrls = new ArrayList<String>();
      for (proxySettingsData current : getSettingsMap().values()) {
        bypassUrls.addAll( current.bypassUrlsGet() );
      }
      return bypassUrls;
    }


    /**
     * Same merge as getProxies, over bypass IPs.
     */
    public ArrayList<String> getBypassIps() {
      ArrayList<String> bypassIps = new ArrayList<String>();
      for (proxySettingsData current : getSettingsMap().values() ) {
        bypassIps.addAll( current.bypassIpsGet() );
      }
      return bypassIps;
    }


    /**
     * Adds ip to every entry in memory only; result never changes, so the return is always true.
     */
    public boolean addBypassIp(String ip) {
      boolean result = true;
      for (proxySettingsData current : getSettingsMap().values()) {
        current.bypassIpAdd(ip);
      }
      return result; 
    }


    /**
     * Clears bypass IPs on every entry; always returns true.
     */
    public boolean resetBypassIps() {
      boolean result = true;
      for (proxySettingsData current : getSettingsMap().values()) {
        current.bypassIpsReset();
      }
      return result; 
    }


    /**
     * Removes ip from the collection each entry's bypassIpsGet returns, so the change reaches an
     * entry only through that collection; always returns true.
     */
    public boolean removeBypassIp(String ip) {
      boolean result = true;
      for (proxySettingsData current : getSettingsMap().values()) {
        current.bypassIpsGet().remove( ip );
      }
      return result; 
    }
    
    
    public static String getXmlPath() {
        return xmlPath;
    }
    
    
    public static String getPacPath() {
        return pacPath;
    }
    
    /**
     * Unlike pacPath, rebuilt on every call from the jetty interface pac directory, ending in
     * proxy.pac.
     */
    public static String getJettyPacPath() {
        return new StringBuffer()
        .append(utilProductPaths.createJettyInterfacePath("pac"))
        .append(utilProductPaths.getFileSeparator())
        .append("proxy")
        .toString()
        + ".pac";
    }
    
    
    /**
     * Reads the PAC file and stores its bytes, in the platform default charset, in BrowserCache
     * under /pac/proxy.pac.
     */
    public static void loadPacIntoCache() {
        String pacText = new FileUtils().getFile(getPacPath());

        // Text starting with ERROR is taken as a failed read; it is only logged and the cache
        // keeps whatever it held before.
        if (pacText.startsWith("ERROR")) {
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(componentName, "loadCache", "ERROR: Unable to retrieve from disk (" + getPacPath() + ")");
        } else {
            BrowserCache.getInstance().put("/pac/proxy.pac", pacText.getBytes());
        }
    }


    /**
     * Wraps each entry's toXml output in one proxysettings element; with no entries the result is
     * just the empty element.
     */
    public String toXmlString() {
      StringBuffer buffer = new StringBuffer();
      buffer.append("\n<proxysettings>\n");
      for (proxySettingsData current : settingsByName.values()) {
        buffer.append(current.toXml());
      }
      buffer.append("</proxysettings>\n\n");
      return buffer.toString();
    }


    /**
     * Joins each entry's toPac output with no separator or header; an empty map gives the empty
     * string.
     */
    public String toPacString() {
      StringBuffer buffer = new StringBuffer();
      for (proxySettingsData current : settingsByName.values()) {
        buffer.append(current.toPac());
      }
      return buffer.toString();
    }


    @Override
    public String toString() {
      StringBuffer buffer = new StringBuffer();
      for (proxySettingsData current : settingsByName.values()) {
        buffer.append(current.toString());
      }
      return buffer.toString();
    }


    /**
     * Only when all four values are present and the host or gateway changed is every entry
     * rebuilt, each from the merged lists of all entries; the XML and both PAC files are written
     * in every case.
     */
    public void onNetworkChange(String oldHost, String newHost, String oldGateway, String newGateway) {
        if ((oldHost == null) || (newHost == null) || (oldGateway == null) || (newGateway == null)) {
            // nothing to update while any value is missing.
        } else {
            if ( logging.getInstance().pdebugReady() ) 
                logging.getInstance().pdebug(componentName, "networkChange", "before(" + this.toString() + ")");
            
            // if your host or gateway changed, change the configuration.
            if ( !( oldHost.equals(newHost) && oldGateway.equals(newGateway) ) ) {
                // Snapshots are taken before the loop because proxysReset and bypassUrlsReset
                // below clear the lists they are read from.
                ArrayList<String> existingProxyList = this.getProxies();
                ArrayList<String> existingBypassList = this.getBypassUrls();

                // in case there are multiple proxies configured.
                for (proxySettingsData value : getSettingsMap().values()) {
                    value.proxysReset();
                    value.bypassUrlsReset();

                    value.proxyAdd( newGateway );

                    for (String existingProxy : existingProxyList) {
                        // don't add your previous configuration.
                        if (!( existingProxy.startsWith(oldHost) || existingProxy.startsWith(oldGateway) )) {
                            value.proxyAdd( existingProxy );
                        }
                    }

                    // Bypass order becomes the new gateway, the kept old URLs, then the new host.
                    value.bypassUrlAdd(newGateway);
                    
                    for (String bypassUrl : existingBypassList) {
                        if (!( bypassUrl.equals(oldHost) || bypassUrl.equals(oldGateway) )) {
                            value.bypassUrlAdd( bypassUrl );
                        }
                    }
                    value.bypassUrlAdd(newHost);
                }
              }
            
            if ( logging.getInstance().pdebugReady() ) 
                logging.getInstance().pdebug(componentName, "networkChange", "after(" + this.toString() + ")");
        }

        // The three writes form a chain: a failure stops the later ones, and the cache is reloaded
        // only when the XML and both PAC files were written.
        FileUtils fileUtils = new FileUtils();
        if ( !fileUtils.putFile( getXmlPath(), toXmlString(), true) ) 
        {
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(componentName, "networkChange", "ERROR:unable to write proxy.xml file");
        } else if (!fileUtils.putFile( getPacPath(), toPacString(), true) ) {
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(componentName, "networkChange", "ERROR:unable to write proxy.pac file");            
        }
        else if (!fileUtils.putFile(ProxySettingsManager.getJettyPacPath(), toPacString(), true)) {
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(componentName, "networkChange", "ERROR:unable to write jetty interface proxy.pac file");

        } 
        else {
           loadPacIntoCache();
        }
    }
    
    
    /**
     * Adds one entry whose proxy is the local address and whose bypass URLs are the loopback
     * forms, the local address and, when known, the host name. The map is not cleared first, so
     * entries with other names stay. The cache is not refreshed here; the static block reloads it
     * after loading.
     */
    private void resetToDefaults() {
      proxySettingsData pSet = new proxySettingsData();
      // The two branches differ only in whether the host name is added as a bypass URL.
      if ( SystemUtils.getLocalHostName() == null ) {
       pSet.proxyAdd( SystemUtils.getLocalAddress() );
       pSet.bypassUrlAdd("127.0.0.1");
       pSet.bypassUrlAdd("127.1");
       pSet.bypassUrlAdd("localhost");
       pSet.bypassUrlAdd( SystemUtils.getLocalAddress() );
      } else {
       pSet.proxyAdd( SystemUtils.getLocalAddress() );
       pSet.bypassUrlAdd("127.0.0.1");
       pSet.bypassUrlAdd("127.1");
       pSet.bypassUrlAdd("localhost");
       pSet.bypassUrlAdd( SystemUtils.getLocalHostName() );
       pSet.bypassUrlAdd( SystemUtils.getLocalAddress() );
      }
      addSettings(pSet);

      FileUtils fileUtils = new FileUtils();
      // The XML write stands alone; its failure does not stop the PAC writes below.
      if ( !fileUtils.putFile(xmlPath, toXmlString(), true) ) 
      {
        if (logging.getInstance().perrReady())
            logging.getInstance().perr(componentName, "setDefaults", "unable to write proxy.xml file");
        
        loggingEvent.systemError("unable to write proxy.xml file");
      } 

      // The second PAC file is written only if the first succeeded, and the success event is
      // raised only when both did, whatever the XML result.
      if (!fileUtils.putFile( getPacPath() , toPacString(), true)) {
          if (logging.getInstance().perrReady())
              logging.getInstance().perr(componentName, "setDefaults", "unable to write old interface proxy.pac file");

          loggingEvent.systemError("unable to write old interface proxy.pac file");
      }
      else
      if (!fileUtils.putFile(ProxySettingsManager.getJettyPacPath(), toPacString(), true)) {
          if (logging.getInstance().perrReady())
              logging.getInstance().perr(componentName, "setDefaults", "ERROR:unable to write jetty interface proxy.pac file");

          loggingEvent.systemError("unable to write jetty interface proxy.pac file");
      } 
      else {
        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(componentName, "setDefaults", "proxy settings are now defaults");
        
        loggingEvent.system("proxy settings are now defaults");
      }
    }


    /**
     * Writes only the XML store; neither PAC file nor the cache is updated.
     */
    public boolean saveSettings() {
      return new FileUtils().putFile(getXmlPath(), getInstance().toXmlString(), true);
    }


    /**
     * Returns the live map rather than a copy, so changes through it act on the stored settings.
     */
    public final Map<String, proxySettingsData> getSettingsMap() {
        return settingsByName;
    }


    /**
     * Clears memory only; the files on disk are untouched until the next write.
     */
    public final void clearSettings () {
        settingsByName.clear();        
    }


    /**
     * A null entry is ignored, and an entry whose name already exists replaces the stored one.
     */
    public final void addSettings (proxySettingsData proxyObject) {
      if (proxyObject != null) {
        settingsByName.put(proxyObject.nameGet(), proxyObject);
      }        
    }
    
    
}
