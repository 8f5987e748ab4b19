package wc.proxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;

import unnamed.ConfigLoader;
import unnamed.XmlUtil;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

/** 
 * Singleton for managing proxy configuration
 * works over a simple key/value pair
 */
public class proxyConfiguration extends Observable {
    
    //
    // Constants
    //
    private static final String CURRENT_CLASS_NAME = "proxyConfiguration";
    
    /**
     * Only the file name; the constructor turns it into a full path with createDbPath.
     */
    private static final String CONFIG_FILE = "proxy.cfg";    
    
    //
    // state variables
    //
    private String configFile = null;
    private Map<String,String>  configs = null;
    private static final int STATE_NOT_LOADED = 0;
    private static final int STATE_LOADED = 1;
    private static final int STATE_ERROR = -1;
    
    /**
     * The state starts as STATE_NOT_LOADED, so the file is read lazily on the first getParameter
     * or toString call. STATE_ERROR stops those calls from trying again.
     */
    private int state = STATE_NOT_LOADED;
    
    //
    // Singleton Support
    //
    private static proxyConfiguration  _Instance = new proxyConfiguration();

    /**
     * private constructor
     */
    private proxyConfiguration(){
        state = STATE_NOT_LOADED;
        // The default location applies until configFileSet replaces it.
        configFile = utilProductPaths.createDbPath (CONFIG_FILE);
        
        configs = new HashMap<String,String>();
    }
    
    /**
     * public accessor to instance
     * @return  instance to proxy config singleton
     */
    public  static  proxyConfiguration getInstance (){
        return _Instance;
    }
    /**
     * attempts to load configurations from the configuration file
     */
    public  boolean load (){
        boolean result=true;

        // The map is cleared before the loader fills it, so keys removed from the file do not
        // survive a reload.
        configs.clear();
        ConfigLoader loader = new ConfigLoader (configFile, configs);
        result = loader.load();

        if (result){
        if (logging.getInstance().pproxyReady())
            logging.getInstance().pproxy("-", CURRENT_CLASS_NAME,"load","Configuration parameters for (" + configFile + ") loaded OK!");
            // This runs whether or not the log line above is written, because the if has no braces
            // and only guards the log call.
            state = STATE_LOADED;
        }else{
            if (logging.getInstance().pproxyReady())
                logging.getInstance().perr(CURRENT_CLASS_NAME, "load", "ERROR: FAILED to load configuration parameters for (" + configFile + ")!");
            // After a failed load, getParameter no longer retries, because it only loads while the
            // state is STATE_NOT_LOADED. Calling load or configFileSet again is the only way to
            // recover.
            state = STATE_ERROR;
        }
        return result;
    }
    /**
     * set configuration file location
     * @return false if file does not exist or if file format is invalid
     */
    public boolean configFileSet (String configFile){
        boolean  result = false;
        // The path is stored even when it is null. In that case configs is left as it was and
        // toDisk will refuse to write.
        this.configFile = configFile;
        if (this.configFile == null)
            state = STATE_ERROR;
        else{
            result = load();
        }
        return result;
    }
    /**
     * returns the whole parameter value pair without any default (null)
     * @param param   parameter name 
     */
    public  String  getParameter (String param){
        return getParameter(param, null);
    }
    /**
     * returns parameter value. will attemp to load from file if not loaded yet
     * @param param   parameter name 
     */
    public  String  getParameter (String param, String defaultValue){
        // A lazy load happens at most once per object unless load is called again. A failed lazy
        // load leaves the map empty or partial, and callers then get their defaults.
        if (state == STATE_NOT_LOADED)
            load ();
        
        String result = null;
        if (param != null)
            result = configs.get(param);
        
        // Both a missing key and a null param return the default. setParameter never stores a null
        // value, so a stored key can never produce null here.
        if (result == null)
            result = defaultValue;
        
        return result;
    }
    /**
     * set a paramater
     * if the key exist it will be overwritten
     * a null key is ignored; a null/"null" value will cause removing the key/value
     * @param         key 
     * @param value  new value
     */
    public void setParameter (String key, String value){
        if (key != null){
            // The literal string "null" counts as a removal, the same as a real null. It cannot be
            // stored as a value.
            if (value != null && !value.equals("null"))
                configs.put(key, value);
            else
                configs.remove(key);
            
            //notify observers.
            
            setChanged();
            // Observers get the key as the argument. They are notified for removals too, even when
            // the key was not present.
            notifyObservers(key);
        }
    }
    /**
     * returns the complete configuration as XML
     */
    public String toXml (){
        StringBuffer  sb = new StringBuffer ();
        sb.append("<TOP>\n");
        // The HashMap gives no iteration order, so the order of params in the written file can
        // differ between runs.
        Iterator<Map.Entry<String, String>> configsEntries = configs.entrySet().iterator();
        while (configsEntries.hasNext()){
            Map.Entry<String, String> entry = configsEntries.next();
            sb.append("\t<param keyword=\"").append(XmlUtil.escape(entry.getKey())).append("\" value=\"").append(XmlUtil.escape(entry.getValue())).append("\" />\n");
        }
        sb.append("</TOP>");
        return  sb.toString();
        
    }
    /**
     * writes configuration to disk
     * 
     */
    public  boolean  toDisk (){
        boolean success=false;
        
        // Without a path nothing is written and false is returned. The in-memory map is
        // unaffected.
        if (configFile == null){
            if (logging.getInstance().pminReady())
                logging.getInstance().pmin(CURRENT_CLASS_NAME, "toDisk", "WARNING: No filename specified for storing proxy configuration.");
        }else{
            try {
                
                File  configFileHandle  = new File (configFile);
                // Opening the stream truncates any existing file, so the file is fully replaced by
                // the current map.
                FileOutputStream  fosObject = new FileOutputStream (configFileHandle);
                PrintWriter printer = new PrintWriter (fosObject, true);                
                
                printer.print (this.toXml());
                
                printer.close();
                fosObject.close();
                
                
                if (logging.getInstance().pminReady())
                    logging.getInstance().pmin(CURRENT_CLASS_NAME, "toDisk", "Updated ("+configFile+")!");
                
                success=true;
                
            }catch (Throwable ex){
                if (logging.getInstance().pproxyReady())
                    logging.getInstance().perr(CURRENT_CLASS_NAME, "toDisk", "ERROR: Unable to write to file(" + configFile + ")."+"("+ex+")");
                
                if (logging.getInstance().pproxyReady())
                    logging.getInstance().perrStackTrace (CURRENT_CLASS_NAME, "toDisk", ex);
            }
        }
        
        return  success;
    }
    /**
     * overrides the standard toString
     * displays the complete configuration
     */
    @Override
    public String toString (){
        StringBuffer  sb = new StringBuffer ();
        
        // Printing the configuration can trigger a file read as a side effect.
        if (state == STATE_NOT_LOADED){
            load ();
        }
        sb.append("-----------------------------------------------------------");
        sb.append("\nConfiguration File: ").append(configFile).append(":\n");
        
        if (configs.isEmpty())
            sb.append("\t<EMPTY>");
        else{
            Iterator<Map.Entry<String, String>> configsEntries = configs.entrySet().iterator();
            while (configsEntries.hasNext()){
                Map.Entry<String, String> entry = configsEntries.next();
                sb.append("\t").append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
            }
        }
        sb.append("-----------------------------------------------------------");
        return  sb.toString();
        
    }
    /**
     * return the XML script
     */
    public String toXmlScript(String pad) {
        StringBuilder buf = new StringBuilder();

        // Only the class name is emitted, not the parameters.
        buf.append(pad).append("<object instance=\"").append(this.getClass().getName()).append("\" />");

        return buf.toString();

    }
    
}
