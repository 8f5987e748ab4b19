package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

import wc.utils.logging.logging;

/**
 * Singleton Class that keeps track of all of the gai static entries.
 * The interface is the addStatic method, which
 * takes data from a given property set and adds a new gai static entry
 * into the registry.
 */
public final class StaticRegistry {

     // Name of the registry
     private final static String registryName = "gaiStatics";

     // Singleton instance
     private static StaticRegistry instance = null;

     // GroupTree structure
     private GroupIdTree table;

     // List of fileUid -> List of line numbers
     private HashMap<String, ArrayList<String>>  fileLines;

     // Boolean on whether or not the staticregistry is properly initialized
     private boolean ready;

     /**
      * Returns the singleton instance, creating it on first use.
      * @return the singleton instance
      */
     public static synchronized StaticRegistry getInstance() {
        // Synchronized so that concurrent first calls create only one instance.
        if (instance == null) {
           instance = new StaticRegistry();
        }

        return instance;
     }


     /**
      * Constructor
      */
     public StaticRegistry() {

        // Reset our data structures
        reset();
     }


     /**
      * Reset method to reset this instance and clear all static data.
      */
     public void reset() {

        // No longer ready;
        ready = false;

        // New GroupIdTree
        table = new GroupIdTree();

        // Map between fileUid and its lines
        fileLines = new HashMap<String, ArrayList<String>>();
     }

    /**
     * Synchronized addStatic method. This adds a gai entry to the
     * registry of gai static data and records its line for its fileUid.
     *
     * @param properties Entry data of the static entry to add.
     *
     * @return true if the entry was already in the registry, false if not.
     */
    public synchronized boolean addStatic(GaiRecord properties) {
       boolean         retval;
       ArrayList<String> linesForFile;

       // Was the entry in the static registry already?
       retval = false;

       // Add this data to the data table if it does not already exist.
       if (logging.getInstance().pmedReady()) {
          logging.getInstance().pmed(registryName, "addStatic", "Adding Static Data For: " + properties.toString());
       }
       // A non-zero result from addEntry means the entry was new. Only new entries record their
       // line, so duplicates never add lines.
       if (
            // Add this entry to the GroupIdTree.
            // If the entry succeeds, add it to the number of lines that we know about from this
            // fileUid.
            ( table.addEntry(properties.get("name"),
                                    DateFormatter2.parseInt(-1, properties.get("uid")),
                                    properties.get("parentName"),
                                    DateFormatter2.parseInt(-1, properties.get("parentUid")),
                                    DateFormatter2.parseInt(-1, properties.get("fileUid")),
                                    DateFormatter2.parseInt(-1, properties.get("line")),
                                    properties.get("filterUid"),
                                    properties.get("contentUid"),
                                    properties.get("fullname"),
                                    properties.get("thresholdUid"),
                                    properties.get("displayCategoriesUid"),
                                    properties.get("maxIdsUid"),
                                    properties.get("protocolUid"),
                                    properties.get("emailAddress"),
                                    properties.get("saveDirectory")) != 0)
          ) {

          // Adds this line to the known lines for this given fileUid
          linesForFile = fileLines.get(properties.get("fileUid"));

          if (linesForFile == null) {
             linesForFile = new ArrayList<String>();
             fileLines.put(properties.get("fileUid"), linesForFile);
          }

          // Each line is listed once per fileUid, even if the same line is added again.
          if (!linesForFile.contains(properties.get("line"))) {
             linesForFile.add(properties.get("line"));
          }
       } else {

          // A zero result means the entry was a duplicate.
          retval = true;
       }

       return retval;
    }


    /**
     * Returns the first free id and reserves it, or -1 when no id up to 0xffff is free.
     */
    public synchronized long nextId() {
       long counter;

       counter = 1;

       // Scans upward from 1 for the first id with no children entry, so id 0 is never handed out.
       while (table.getChildren(counter) != null) {
          counter++;
       }

       if (counter > 0xffff) {
          // All bits set is -1 as a long, and it signals that no id is free. No id is reserved in
          // that case.
          counter = 0xffffFFFFffffFFFFL;
       } else {
          // The id is reserved in the tree at once, so the next call will not return it again.
          table.markAsFake(counter);
       }

       return counter;
    }
     /**
      * Sets whether the registry is ready.
      */
     public final void setReady(boolean fReady) { ready = fReady; }


     /**
      * Returns whether or not the registry is ready.
      */
     public final boolean isReady() { return ready; }


     /**
      * Returns the GroupTreeRegistry of this static registry as a string.
      */
     @Override
     public final String toString() {
        return table.toString();
     }


    public final GroupIdTree  getTable() { return table; }
    public final HashMap<String, ArrayList<String>> getFileLines()  { return  fileLines; }

    /**
     * Adds an entry, as the group operations call it: true when it was added (addStatic is true
     * when the tree took the entry, false when it refused it and flagged its line).
     */
    public synchronized boolean insert(GaiRecord properties) {
        return addStatic(properties);
    }

    /** Adds an entry read from a group file or moved by an operation; true when it was added. */
    public synchronized boolean addRow(GaiRecord properties) {
        return insert(properties);
    }

    public synchronized boolean addRecord(GaiRecord properties) {
        return insert(properties);
    }

    public final GroupIdTree treeGet() { return getTable(); }
}
