/*
 * Builds the sets of files and directories to back up and restore from the path patterns that
 * RestorePointReader parses. All state is static: the first getOrCreateInstance call creates the
 * manager, which creates the reader for restore.xml in the restore db directory.
 * refreshRestorePoints must run before the getters or describeRestorePoints, since the sets are
 * null until then. reset drops the instance, path and reader so the next getOrCreateInstance
 * starts over.
 */
package unnamed;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;

/**
 * RestorePointManager -- Manages all of the restore point data (files/directories).
 */
public final class RestorePointManager {
    private static final String componentName = "restore";
    private static final String restoreFileName = "restore.xml";
    private static RestorePointManager instance = null;
    private static String configPath = "";
    private static RestorePointReader reader;
    /**
     * Replaced, not cleared, by each refreshRestorePoints call; reset leaves both sets as they
     * are.
     */
    private static HashSet<String> restoreFiles;
    private static HashSet<String> restoreDirectories;


    /**
     * getOrCreateInstance() -- return and if non-existent create, the static manager.
     */
    public static RestorePointManager getOrCreateInstance() {
        // Created on first call; later calls return the same object until reset.
        if (getCurrentInstance() == null) {
            StringBuffer path = new StringBuffer();
                
            path.append(utilProductPaths.createDbPath(componentName))
                .append(utilProductPaths.getFileSeparator())
                .append( restoreFileName );

            setInstance(new RestorePointManager(path));
        }
        
        return getCurrentInstance();
    }


    /**
     * constructor() -- construct a RestorePointManager object with all the data
     */
    private RestorePointManager(StringBuffer basePath) {
        super();
        
        String method = "constructor";
        
        // A failure is logged and swallowed, so the instance still exists, possibly with no
        // reader.
        try {
            setConfigPath(basePath.toString());
            this.initReader();
        } catch ( Exception e ) {
            if ( logging.getInstance().perrReady() )
                logging.getInstance().perr(componentName, method, "ERROR: Unable to properly initialize restore");
            
            if ( logging.getInstance().perrReady() )
                logging.getInstance().perrStackTrace(componentName, method, e);
        }
    }


    /**
     * initReader() -- initialize the reader with the configuration path
     */
    private void initReader () {
        // Constructing the reader rewrites the config file with its defaults and parses it.
        reader = new RestorePointReader( getConfigPath() );
    }


    /**
     * refreshRestorePoints() -- read the configuration and refresh all the restore points.
     */
    public void refreshRestorePoints () {
        restoreFiles = new HashSet<String>();
        restoreDirectories = new HashSet<String>();
        
        for ( String temp : reader.getRestorePoints() ) {
            try {
                // {0} becomes the db directory and {1} the root directory, as the ARGS comments in
                // the default config name them.
                File path = new File( utilProperties.format( temp, new Object[] { utilProductPaths.getDbDirectory(), utilProductPaths.getRootDirectory() } ) );

                // A directory adds itself, plus each direct child, subdirectories included but not
                // their contents, to restoreFiles.
                if ( path.isDirectory() ) {
                    restoreDirectories.add( path.getCanonicalPath() );
                    
                    for ( File ref : path.listFiles() ) {
                        restoreFiles.add( ref.getCanonicalPath() );
                    }
                } else if ( path.isFile() ) {
                    restoreFiles.add( path.getCanonicalPath() );
                } else {
                    // Paths that are neither file nor directory are still recorded, so missing
                    // points show up in describeRestorePoints.
                    restoreFiles.add( path.getCanonicalPath() );
                }
            } catch ( Exception e ){
                // One bad entry is logged and skipped; the rest still load.
                if ( logging.getInstance().perrReady() )
                    logging.getInstance().perr(componentName, "setup", "ERRROR: " + temp + "{" + e.toString() + "}");
            }
        }
    }


    /**
     * describeRestorePoints() -- return a displayable string listing the restore files
     */
    public String describeRestorePoints () {
        // Lists restoreFiles after the count. Any path that is not an existing regular file,
        // including subdirectories, is wrapped in a red font tag and prefixed not found-.
        StringBuffer result = new StringBuffer();
        
        result.append("number of restore points(" + restoreFiles.size() + "):\n");
        
        for (String temp : restoreFiles) {
            result.append("   ");
            
            if ( new File(temp).isFile() ) {
                result.append("          ");
                result.append( temp );
            } else {
                result.append("<font color=\"red\">");
                result.append("not found-");
                result.append( temp );
                result.append("</font>");
            }
            result.append("\n");
        }
        
        return result.toString();
    }
    
    
    @Override
    public String toString() {
        StringBuffer result = new StringBuffer();
        
        result.append( reader.toString() );
        
        return result.toString();
    }


    /**
     * reset() -- reset to initial fresh state
     */
    public void reset () {
        // The sets are kept; only the instance, path and reader go back to their start values.
        setInstance(null);
        setConfigPath("");
        setReader(null);
    }


    private static RestorePointManager getCurrentInstance() {
        return instance;
    }


    private static String getConfigPath() {
        return configPath;
    }


    public RestorePointReader getReader() {
        return reader;
    }


    public Set<String> getRestoreDirectories() {
        return restoreDirectories;
    }
    
    
    public Set<String> getRestoreFiles() {
        return restoreFiles;
    }


    private static void setInstance( RestorePointManager manager ) {
        instance = manager;
    }


    private static void setConfigPath( String path ) {
        configPath = path;
    }


    /**
     * An instance method that writes the static reader shared by every instance.
     */
    private void setReader(RestorePointReader reader) {
        RestorePointManager.reader = reader;        
    }
    
}
