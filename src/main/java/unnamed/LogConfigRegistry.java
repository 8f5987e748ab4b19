/*
 * Keeps a map from configuration name to LogfileConfiguration, filled from XML files in a bundled
 * war archive and in a custom configuration directory. The singleton constructor and
 * getWizardConfigNames load both sources, and so does getConfigNames when reload is set.
 * findConfig with reload set rescans only the custom directory. Entries are only added or
 * replaced, never removed, so a name whose file disappears stays registered. A later file with the
 * same configuration name overwrites an earlier one, and custom files load after the archive, so
 * they take precedence.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import wc.reporter.parser.LogfileConfiguration;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.war.warFileHandler;

/**
 * Tracks existing XML configurations in the bundled log configuration 
 * archive and in the user's custom configuration directory.
 * <br/>This class is not thread-safe so you should access this from a single
 * thread.
 */
public class LogConfigRegistry {
    private final static String LOG_TAG="LogEngine";
    private final static String WAR_PATH = utilProductPaths.getRootDirectory()+"/logconfigurations.war";
    private final static String CUSTOM_CONFIG_DIR = utilProductPaths.getMyFilesDirectory()+"/customLogConfiguration";
    
    private Map<String, LogfileConfiguration> configs = new HashMap<String,LogfileConfiguration>();

    /**
     * Created eagerly during class initialisation, so the first use of the class reads both
     * sources from disk.
     */
    private final static LogConfigRegistry INSTANCE = new LogConfigRegistry();
    
    private LogConfigRegistry(){
        loadConfigurations(true);
    }

    public static LogConfigRegistry getInstance(){
        return INSTANCE;
    }
    
    public final static String DEFAULT_CONFIG_NAME = "Blue Coat (NoStem)";
    
    public Set<String> getWizardConfigNames(){
        loadConfigurations(true);
        TreeSet<String> configNames = new TreeSet<String>();
        // Only configurations flagged for the setup wizard are kept; a new TreeSet is built on
        // each call, so names come back sorted.
        for(Map.Entry<String,LogfileConfiguration> entry : configs.entrySet()){
            if(entry.getValue().isAddToLogfileSetupWizard()){
                configNames.add(entry.getKey());
            }
        }
        return configNames;
    }
    
    public Set<String> getConfigNames(boolean reload){
    	if (reload) {
    	    loadConfigurations(true);
    	}
    	// return a cloned copy sorted alphabetically
        return new TreeSet<String>(configs.keySet());
    }
    
    public LogfileConfiguration getConfig(String configName){
    	// Never reloads, so it sees only what the last load or addConfig left in the map; an
    	// unknown name gives null.
    	return findConfig(configName, false);
    }
    
    public LogfileConfiguration findConfig(String configName, boolean reload){
    	if (reload) {
    		loadConfigurations(false);
    	}
        return configs.get(configName);
    }
    
    private void loadConfigurations(boolean loadDefaults){
        if(loadDefaults){
            warFileHandler war = null;
            try{
                war = new warFileHandler(WAR_PATH);
                
                // An IOException from listing or opening any entry ends the archive scan, and
                // entries registered before it stay in the map.
                for(String filename : war.listFiles("/")){
                    BlockTermsXmlReader reader = new BlockTermsXmlReader(war.openInputStream("/"+filename));
                    registerXmlFile(reader, WAR_PATH+"/"+filename);
                }
            }catch(IOException ex){
                if(logging.getInstance().perrReady()){
                    logging.getInstance().perr(LOG_TAG, "checkForXmlConfigurations", "IOException occured: "+ex.getMessage());
                }
            }finally{
                try{
                    if(null!=war){
                        war.close();
                    }
                }catch(IOException wex){
                    if(logging.getInstance().perrReady()){
                        logging.getInstance().perr(LOG_TAG, "checkForXmlConfigurations", "Error closing war file: "+wex.getMessage());
                    }
                }
            }
        }

        File[] xmlFiles = new File(CUSTOM_CONFIG_DIR).listFiles();
        // listFiles gives null when the directory does not exist or cannot be read; then only the
        // archive entries, if any, are registered.
        if(null==xmlFiles){
            return;
        }
        
        for(File f : xmlFiles){
            if(f.getName().endsWith(".xml")){
                try{
                    // Failures are caught per file, so one bad custom file does not stop the
                    // others from loading.
                    registerXmlFile(new BlockTermsXmlReader(f.getPath()), f.getPath());
                }catch(Exception ex){
                    if(logging.getInstance().perrReady()){
                        logging.getInstance().perr(LOG_TAG, "checkForXmlConfigurations", "File "+f+
                                            ": exception occured.");
                        logging.getInstance().perrStackTrace(LOG_TAG,
                                                             "checkForXmlConfigurations",
                                                             ex);
                    }
                }
            }
        }
    }
    
    private void registerXmlFile(BlockTermsXmlReader reader, String path){
        if(reader.isValid()){
            // Only the first object the reader returns is used, and it is keyed by its own
            // configuration name, not by the file name.
            LogfileConfiguration lfc = (LogfileConfiguration) reader.parseData().get(0);
            configs.put(lfc.configNameGet(),lfc);
        }else {
            if(logging.getInstance().perrReady()){
                logging.getInstance().perr(LOG_TAG,"addXmlFileToEngine","XML Log Configuration file "+path+": unable to parse.");
            }
        }
    }

    public void addConfig(LogfileConfiguration config){
        configs.put(config.configNameGet(), config);
    }            
}
