/*
 * Keeps a process-wide registry of the gai*.cfg files in one directory, each wrapped in a
 * GaiFileData that holds its name, a uid and a GaiFileRunnable handler. loadDirectory scans the
 * directory and registers matching files. createNewEntry picks a free gaiN.cfg name in the same
 * directory. Both add the entry to a name map and to a second map keyed by the entry's
 * getFileSize() value. Lookups by either key return the handler and rebuild it if it is missing;
 * removals drop the entry from both maps, and getFilePaths rebuilds full paths from the stored
 * directory.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

public final class GaiFiles {
    
  private static final String LOG_SOURCE = "gaiFiles";
  private static final String FILE_PREFIX = "gai";
  private static final String FILE_SUFFIX = ".cfg";
  
  /**
   * The two maps hold the same entries, and every add and remove path here updates both so that
   * lookups by either key agree.
   */
  private final HashMap<String, GaiFileData> entriesByName = new HashMap<String, GaiFileData>();
  private final HashMap<Long, GaiFileData> entriesByUid = new HashMap<Long, GaiFileData>();
  
  private String directory;
  private long nextUid = 0;
    
    private static GaiFiles INSTANCE = new GaiFiles();
    
    public static GaiFiles getInstance() {
      return INSTANCE;
    }
    
  private GaiFiles() {
  }
  
  /**
   * Each handler gets a limit of 4096 records and the same nextUid value as its entry, after which
   * the counter moves on.
   */
  private GaiFileData createEntry(File file) {
    
    GaiFileRunnable handler = new GaiFileRunnable();
    // Max records in a file
    handler.init(file.getAbsolutePath(), 4096, nextUid);
    
    return new GaiFileData(file.getName(), nextUid++, handler );
    
  }
  
  public void loadDirectory(String directory) {
    
    // The uid counter restarts at 0, but the maps are not cleared, so a second load adds entries
    // and replaces any with an equal key.
    nextUid = 0;
  
    this.directory = directory;  // Store the directory path for use when creating new files
  
    File dir = new File( directory );
    if (dir.exists() && dir.isDirectory()) {
      
      ArrayList<File> dirs = new ArrayList<File>();
      dirs.add(dir);
      
      // Only the starting directory is ever in the list. Removing it and stepping i back keeps the
      // index valid, so the loop body runs once and subdirectories are skipped.
      for (int i=0; i<dirs.size(); i++) {
        dir = dirs.get(i);
        if (dir.isDirectory()) {
          dirs.remove(i--);
          
          File[] files = dir.listFiles();
          for (int x=0; x<files.length; x++) {
            
            if (files[x].isDirectory()) {
              // disregard... not supposed to be any directories!
            } else if (files[x].getName().startsWith(FILE_PREFIX) &&
                files[x].getName().endsWith(FILE_SUFFIX)) {
              if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(LOG_SOURCE, "loadFiles", "Loading File -> (" + files[x].getName() + ")" );
             }
              GaiFileData entry = createEntry(files[x]);
              entriesByName.put(entry.getFileName(), entry);
              entriesByUid.put(entry.getFileSize(), entry);
              
            }
          }
          
        }
        
      }
      
    }
    
  }
  
    
  /**
   * The directory field must already be set by loadDirectory, since new File(null) throws
   * NullPointerException. Only this method is synchronized; the other methods touch the maps
   * without a lock.
   */
  public synchronized GaiFileData createNewEntry() {
    
    GaiFileData newEntry = null;
    
    File curDir = new File( directory );
    if (!curDir.exists()) {
      curDir.mkdirs(); // If the directory does not exist, create it
    }
    
    StringBuffer sb = new StringBuffer();
      sb.append(directory);
      sb.append(utilProductPaths.getFileSeparator());
      sb.append(FILE_PREFIX);
    String prefix = sb.toString();
    // Numbering starts at the current entry count. With 3 entries and gai3.cfg and gai4.cfg
    // already on disk, gai5.cfg is chosen. Counting the first probe, at most 257 names are tried.
    int fileInt = entriesByName.size();
    int numFilesCounter = 0;
    final int kMaxNumFiles = 256;
    // Upper bound on the number of file names probed for a free one.
    File newFile = new File(  prefix + fileInt++ + FILE_SUFFIX );
    try {
      while (newFile.exists() && (numFilesCounter++ < kMaxNumFiles))
      {
        newFile = new File(  prefix + fileInt++ + FILE_SUFFIX );
      }
    } catch (SecurityException se){
        if (logging.getInstance().perrReady()) {
        logging.getInstance().perr(LOG_SOURCE, "createNewFile",
                                 "ERROR: Could not check for existence of file (" + se + ")");
      }
    }


    // If every probed name exists, null is returned. The chosen file is registered but not created
    // here; it appears on disk when its handler first writes.
    if (!newFile.exists()) {
        if (logging.getInstance().pminReady()) {
      logging.getInstance().pmin(LOG_SOURCE, "createNewFile",
                                 "gaiFiles::Creating File -> (" + newFile.getName() + ")" );
        }
      newEntry = createEntry( newFile );
      entriesByName.put( newEntry.getFileName(), newEntry );
      entriesByUid.put( newEntry.getFileSize(), newEntry );
    }
    
    return newEntry;
    
  }
  
  /**
   * HashMap.values() is a live view, so removing through it drops entries from the name map only,
   * not from the uid map.
   */
  public Collection<GaiFileData> getEntries() {
    return entriesByName.values();
  }
  
  public void removeByName( String name ) {
      if (logging.getInstance().pminReady()) {
    logging.getInstance().pmin(LOG_SOURCE, "deleteRunnableByName", "BEGIN...(" + name + ")" );
      }
    GaiFileData entry = entriesByName.get( name );
    if (entry != null) {
      entriesByName.remove( entry.getFileName() );
      entriesByUid.remove( entry.getFileSize() );
    }
  }
  
  public void removeByUid( long uid ) {
      if (logging.getInstance().pminReady()) {
    logging.getInstance().pmin(LOG_SOURCE, "deleteRunnableByUid", "BEGIN...(" + uid + ")" );
      }
    GaiFileData entry = entriesByUid.get( uid );
    if (entry != null) {
      entriesByName.remove( entry.getFileName() );
      entriesByUid.remove( entry.getFileSize() );
    }
  }
  
  public GaiFileRunnable getRunnableByName( String name ) {
    GaiFileData val = entriesByName.get(name);
    
    // A missing handler is rebuilt from the stored file name alone. The new handler takes a
    // freshly consumed uid, while the stored entry keeps its original map keys.
    if (val != null && val.getHandler() == null) {
      GaiFileData newData = createEntry( new File( val.getFileName() ));
      val.setHandler( newData.getHandler() );
    }
    
    return (val == null ? null : val.getHandler());
  }
  
  public GaiFileRunnable getRunnableByUid( long uid ) {
    GaiFileData val = entriesByUid.get(uid);
    
    if (val != null && val.getHandler() == null) {
      GaiFileData newData = createEntry( new File( val.getFileName() ));
      val.setHandler( newData.getHandler() );
    }
    
    return (val == null ? null : val.getHandler());
  }
  
  public void logProfile() {
      if (logging.getInstance().pminReady()) {
    logging.getInstance().pmin(LOG_SOURCE, "toProfiling", "----------------------- GAI FILES ---------------------------");
      }
      
      if (logging.getInstance().pminReady()) {
    logging.getInstance().pmin(LOG_SOURCE, "toProfiling", "Name Mapping (" + entriesByName.size() + ") groups and ids files.");
      }
    // Dumps both maps, so a mismatch between the name and uid maps shows up as different counts or
    // entries.
    Iterator it = entriesByName.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry entryEntry = (Map.Entry) it.next();
      if (logging.getInstance().pminReady()) {
      logging.getInstance().pmin(LOG_SOURCE, "toProfiling", "\t" + (String) entryEntry.getKey() + " - " +
                                 ((GaiFileData) entryEntry.getValue()).getFileName() + ":" +
                                 ((GaiFileData) entryEntry.getValue()).getFileSize());
      }
    }
    
    if (logging.getInstance().pminReady()) {
    logging.getInstance().pmin(LOG_SOURCE, "toProfiling", "UID Mapping (" + entriesByUid.size() + ") groups and ids files.");
    }
    it = entriesByUid.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry entryEntry = (Map.Entry) it.next();
      if (logging.getInstance().pminReady()) {
      logging.getInstance().pmin(LOG_SOURCE, "toProfiling", "\t" + entryEntry.getKey() + " - " +
                                 ((GaiFileData) entryEntry.getValue()).getFileName() + ":" +
                                 ((GaiFileData) entryEntry.getValue()).getFileSize());
    }
  }
  }

  public final List<String> getFilePaths() {
    List<String> filePaths = new ArrayList<String>();

    Iterator iter = entriesByName.values().iterator();
    while ( iter.hasNext() ) {
      GaiFileData data = (GaiFileData) iter.next();
      // The order follows HashMap iteration and is not stable between runs.
      filePaths.add( utilProductPaths.createPath( directory, data.getFileName() ));
    }

    return filePaths;
  }
  
}
