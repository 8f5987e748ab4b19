package wc.utils.array;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.ProxyServer;
import unnamed.ArrayDataRequest;
import unnamed.RequestEncoder;
import unnamed.ResponseParser;
import unnamed.ArrayHttpRequest;
import unnamed.XmlCommandBuilder;
import unnamed.ArrayDataReader;
import unnamed.HttpMessage;
import unnamed.ServerInfoQuery;
import unnamed.JobQueueCommands;
import unnamed.CommManager;
import unnamed.FileUtils;
import unnamed.PermitSemaphore;
import unnamed.DateFormatter2;
import unnamed.SystemUtils;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;

/**
 * <p>Description: Keeps track of the servers that make up a deployment
 * (the array).  Nodes in this arrangement are either a primary or a
 * secondary node.  This class maintains the list of neighbor server
 * names/IPs + ports, which also contains the entry of the local
 * server.</p>
 */

public final class array {
    /**
     * The name of this class.  Utilized when printing to a logging facility.
     */
    private static final String CURRENT_CLASS_NAME = "array"; 
    /**
     * Path to the XML file which stores the configuration and status
     * of this instance of the product.
     */
     private static final String CONFIG_FILE;
    /**
     * The single instance of this class.
     */
    private static array singleton = null;
    /**
     * Reference to the mechanism responsible for the overall processing of
     * the program.  A major API to this abstraction object.
     */
    private ProxyServer data = null;
    /**
     * Reference to the API/tool responsible for provide accessors/mutators
     * to the configuration data of the product.
     */
    private cfsCfgMaster cfg = null;
    /**
     * The container of instantiated data from the CONFIG_FILE.  This structure
     * contains references to all arrayData objects which represents
     * all other nodes in the topology specified.
     */
    private Set<arrayData> arrays = null;
    /**
     * The reference to the local neighbor data.  This object will contain
     * a server name/IP that matches local NIC interface information.
     */
    private arrayData local = null;
    /**
     * All methods that access arrays acquire/release the lock
     * before/after the critical code section.
     */
    private PermitSemaphore lock = null;
    /**
     * Holds the communication threads to the other array members.
     */
    public CommManager messenger = null;
    private static int currentIndex = 0;
    
    ////////////////////////////////////////////////////////////////////////////
    // Static initialization
    ////////////////////////////////////////////////////////////////////////////
    
    static {
        // The path is resolved before the singleton is built below, because the constructor reads
        // and writes this file; swapping these two statements would pass a null path to the
        // reader.
        CONFIG_FILE = utilProductPaths.createDbPath(
            "arrays.xml"
        );
        // Built eagerly in the static block, so the first touch of the class performs file I/O and
        // starts messenger threads; any failure there is logged by the constructor and never
        // thrown to the caller.
        singleton = new array();
    }
    
    /**
     * Never returns null once the class is loaded, but the instance may be only partly initialised
     * if its constructor caught an exception.
     */
    public static final array getInstance() {
        return singleton;
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////////
    
    private array() {
        super();
        try {
            lock = new PermitSemaphore();
            // Must run before the primary/secondary check, since isPrimary() and primaryGet() read
            // local and arrays, which init() fills.
            init();
            
            if (isPrimary()) {
                loggingEvent.array(
                    "Primary server"
                );
            } else {
                // primaryGet() returns null when no entry is marked primary, and the resulting
                // exception lands in the catch below, skipping messenger creation.
                loggingEvent.array(
                    "Secondary server has \""+
                    primaryGet().uniqueNameGet()+"\" for it's primary server"
                );
            }
            
            // Removes a file named "array.xml", which is a different file from CONFIG_FILE
            // ("arrays.xml").
            FileUtils.deleteFile(utilProductPaths.createDbPath(
                "array.xml"
            ));

            // One messenger thread is registered per non-local member; the local entry is skipped
            // because compareTo returns 0 only for the same server (case-insensitive) and port.
            messenger = new CommManager();
            arrayData t_arrayData = null;
        
            // initialize parallel threads
            for (
                Iterator iter = arrays.iterator();
                iter.hasNext();
            ) {
                t_arrayData = (arrayData)iter.next();
                if (!(t_arrayData.compareTo(local)==0)) {
                    messenger.addThread(
                        t_arrayData
                    );
                }
            }
        } catch (Exception e) {
            // Errors here are only logged; the singleton stays alive, and fields such as messenger
            // may still be null afterwards.
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(
                    "array",
                    "constructor",
                    "ERROR: Unable to properly initialize array"
                );
            }
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(
                    "array",
                    "constructor",
                    e
                );
            }
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // Methods
    ////////////////////////////////////////////////////////////////////////////
    
    /**
     * Reads the configuration file into the data structure.  If not able
     * to load the content of the CONFIG_FILE, then assume their is not
     * a deployment that would require array knowledge.
     */
    private void init() {
        // Called once from the constructor; it either adopts an entry matching this host or
        // replaces the file contents with a single default entry.
        ArrayDataReader reader = new ArrayDataReader(CONFIG_FILE);
        lock.acquireUninterruptibly();
        arrays = reader.getReadData();
        lock.release();
        
        // An empty file, or one that cannot be read, counts as no deployment, so this host becomes
        // a lone primary.
        if (arrays.size() <= 0) {
            createDefault(); // will update local property
        } else {
            // grab list of local addresses
            local = localArrayDataGet(
                SystemUtils.getAllLocalAddresses()
            );
            if (local == null) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(
                        "array",
                        "init",
                        "ERROR:unable to match array data with a local address"
                    );
                }
                // When no entry matches this host, the entry marked primary (the last one found)
                // is removed and a local default is added, so this host becomes primary in place
                // of it.
                this.remove(errorObjectGet());
                createDefault();
            }
        }
    }
    
    /**
     * Creates an arrayData object in memory and updates the CONFIG_FILE
     * to include the single entry.  Called when no usable entry exists
     * for the local server.
     */
    private void createDefault() {
        // The new entry is a primary on the browser communication port; the host name is used
        // first and the local address only when the name is null.
        local = new arrayData();
        // choose between either host name or local IP...
        String t_hostName = SystemUtils.getLocalHostName();
        if (t_hostName != null) {
            local.serverSet(
                t_hostName
            );
        } else {
            local.serverSet(
                SystemUtils.getLocalAddress()
            );
        }
        local.primarySet("true");
        local.portSet("" +
            ProxyServer.config.getBrowserCommunicationPort()
        );
        
        // add() already saves the file, so applyChanges() runs twice on success; the second write
        // holds the same contents.
        if (this.add(local)) {
            applyChanges();
        }
    } // end createDefault()
    
    /**
     * Returns the current Java instance (Object) translated to a String.
     * The format of the resulting string is XML and conforms to how the
     * product expects to see all command/response payload structured.
     */
    public String toXml() {
        // Output is a <top> wrapper around each member's <new class=...> block, which is the
        // format the config file is written and read in.
        StringBuffer t_sb = new StringBuffer();
        t_sb.append("<top>").append("\n");
        arrayData t_arrayData = null;
        
        lock.acquireUninterruptibly();
        for (Iterator iterator = arrays.iterator(); iterator.hasNext(); ) {
            t_arrayData = (arrayData)iterator.next();
            t_sb.append(t_arrayData.toXml());
        }
        lock.release();
        
        t_sb.append("</top>").append("\n");
        t_sb.append("\n");
        return t_sb.toString();
    }
    
    /**
     * Returns the current Java instance (Object) translated to a String.
     * The format of the resulting string is text (performance enhanced).
     */
    public String toString() {
        StringBuffer t_sb = new StringBuffer();
        t_sb.append(CURRENT_CLASS_NAME).append(":");
        // The size is read before the lock is taken, so it may not match the entries listed when
        // another thread changes the set in between.
        t_sb.append("size(").append(arrays.size()).append(")");
        t_sb.append("\n");
        
        lock.acquireUninterruptibly();
        for (Iterator iter = this.arrays.iterator(); iter.hasNext(); ) {
            arrayData t_object = (arrayData)iter.next();
            t_sb.append(t_object.toString());
        }
        lock.release();
        
        return t_sb.toString();
    }
    
    /**
     * Used by logger and/or debugging to obtain detailed information on
     * the internal data state.
     */
    public String toProfiler() {
        StringBuffer t_sb = new StringBuffer();
        t_sb.append(CURRENT_CLASS_NAME).append(":");
        t_sb.append("size(").append(arrays.size()).append(")");
        t_sb.append(" array members->");
        t_sb.append("\n");
        
        lock.acquireUninterruptibly();
        for (Iterator iter = this.arrays.iterator(); iter.hasNext(); ) {
            arrayData t_object = (arrayData)iter.next();
            t_sb.append("\t");
            t_sb.append(t_object.toString());
            t_sb.append("\n");
        }
        lock.release();
        
        return t_sb.toString();
    }
    
    /**
     * Currently does nothing.
     */
    public void reset() {
        
    }
    
    /**
     * Factory method for creating an array entry.
     * @param $server String containing the server IP/host name.
     * @param $port String containing the port that the server is
     * listening to for the purpose of incoming requests.
     */
    public boolean add(String $server, String $port) {
        // portSet falls back to 7999 when $port cannot be parsed; no primary flag is set, so the
        // new entry counts as a secondary.
        arrayData arrayData = new arrayData();
        arrayData.serverSet($server);
        arrayData.portSet($port);
        return add(arrayData);
    }
    
    /**
     * This method adds the arrayData object to the Collection of arrays.
     * @param $object arrayData object containing a server and port.
     * @return returns true if operation was successful and false otherwise.
     */
    public boolean add(arrayData $object) {
        // Returns false only for a null argument or a failed save; adding an entry that is already
        // in the set still rewrites the file and returns true.
        boolean results = false;
        if ($object != null) {
            lock.acquireUninterruptibly();
            arrays.add($object);
            lock.release();
            results = applyChanges();
        }
        return results;
    }
    
    /**
     * This method removes the arrayData object from the Collection of arrays.
     * @param $server String containing the server IP/host name.
     * @param $port int containing the port that the server is
     * listening to for the purpose of incoming requests.
     */
    public boolean remove(String $server, int $port) {
        // Returns true when no entry matches, so "nothing to remove" is not treated as an error.
        // Matching here is exact, with case-sensitive server and the same port, unlike compareTo.
        boolean results = true;
        arrayData arrayData = null;
        
        // This search runs without the lock, whereas the remove() call below takes it.
        for (Iterator iterator = arrays.iterator(); iterator.hasNext(); ) {
            arrayData t_arrayData = (arrayData)iterator.next();
            if (t_arrayData.serverGet().equals($server) &&
                t_arrayData.portGet()==$port) {
                arrayData = t_arrayData;
                break;
            }
        } 
        
        if (arrayData != null) {
            results = remove(arrayData);
        }
        
        return results;
    }
    
    /**
     * This method removes the arrayData object from the Collection of arrays.
     * @param $arrayData arrayData object containing a server and port.
     * @return returns true if operation was successful and false otherwise.
     */
    public boolean remove(arrayData $arrayData) {
        // The result is false if the entry was not in the set or if saving failed; the file is
        // written in either case.
        boolean results = true;
        if ($arrayData != null) {
            lock.acquireUninterruptibly();
            if (logging.getInstance().pdebugReady()) {
                logging.getInstance().pdebug(
                    "array",
                    "remove",
                    "Before deleting ("+$arrayData.uniqueNameGet()+
                    ") from ("+arrays.toString()+")"
                );
            }
            results &= arrays.remove($arrayData);
            if (logging.getInstance().pdebugReady()) {
                logging.getInstance().pdebug(
                    "array",
                    "remove",
                    "After deleting ("+$arrayData.uniqueNameGet()+
                    ") from ("+arrays.toString()+")"
                );
            }
            lock.release();
            // Saving runs after the lock is released, because toXml() takes the same lock itself.
            results &= applyChanges();
        }
        return results;
    } // end remove()
    
    /**
     * This method writes the current array entries out to the CONFIG_FILE.
     */
    private boolean applyChanges() {
        // Rewrites the whole file from the in-memory set; a failed write is logged and reported
        // through the return value, while memory keeps the change.
        boolean results = false;
        System.out.println("Current method isapplyChanges");
        if (!new FileUtils().putFile(
            CONFIG_FILE,
            this.toXml(),
            true
        )) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(
                    "array",
                    "applyChanges",
                    "ERROR:unable to save changes("+CONFIG_FILE+")"
                );
            }
        } else {
            results = true;
        }
        return results;
    }
    
   /**
    * Simple method that returns true if all arrays report no error
    * and their status is OK.
    * @param $version String representing the expected server version;
    * servers that do not match will be marked as error.
    * @return Returns true if all arrays are ok and otherwise false.
    */
    public final boolean isArrayOk(String $version) {
        // Assume no error
        boolean results = true;
        
        // Refreshes every member's status over the network first, then checks the updated entries
        // under the lock; an empty set counts as ok.
        updateArrayStatus(
            $version
        );
        
        lock.acquireUninterruptibly();
        for (Iterator iter = arrays.iterator(); iter.hasNext(); ) {
            arrayData obj = (arrayData)iter.next();
            if (!obj.isOk()) {
                results = false;
                break;
            }
        }
        lock.release();
        
        return results;
    }
    
    /**
     * This method updates the status of all the array members and
     * tells whether any of them is in an error condition.
     * @param $version String representing the expected server version;
     * servers that do not match will be marked as error.
     * @return Returns true if any one of the arrays has an error condition.
     */
    public final boolean isArrayError(String $version) {
        // Assume no error
        boolean results = false;
        
        updateArrayStatus(
            $version
        );
        
        // A member in warning state (1) is not an error here, although isArrayOk would report
        // false for it.
        lock.acquireUninterruptibly();
        for (Iterator iter = arrays.iterator(); iter.hasNext(); ) {
            arrayData obj = (arrayData)iter.next();
            if (obj.isError()) {
                results = true;
                break;
            }
        }
        lock.release();
        
        return results;
    }
    
    /**
     * Maintenace method for keeping track of the various states
     * of the arrays server involved with the primary server.
     */
    public final void updateArrayStatus(String $version) {
        updateArrayStatus(arraysGet(), $version);
    }
    
    /**
     * State monitoring method.  This method
     * communicates to all given array members and obtains their
     * current conditions and status.
     * @param $set Set containing arrayData objects.
     * @param $version String representing the expected server version;
     * servers that do not match will be marked as error.
     */
    public final void updateArrayStatus(Set<arrayData> $set, String $version) {
        // One request script carries three commands; a reply is expected to decode to [isError,
        // isWarning, statusDescription] in that order, matching the size check below.
        StringBuffer buffer = new StringBuffer();
        buffer.append("<top>\n");
        
        ArrayList arguments = new ArrayList();
        // When init(ProcessingEngine) has not run, cfg is null and an empty <top></top> script is
        // sent.
        if (cfg != null) {
            buffer.append(
                XmlCommandBuilder.buildXmlCommand(
                    cfg,
                    "isServerInErrorCondition",
                    arguments
                )
            );
            buffer.append(
                XmlCommandBuilder.buildXmlCommand(
                    cfg,
                    "isServerInWarningCondition",
                    arguments
                )
            );
            buffer.append(
                XmlCommandBuilder.buildXmlCommand(
                    cfg,
                    "serverStatusShortGet",
                    arguments
                )
            );
        }
        
        buffer.append("</top>");
        if (logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(
                "array",
                "arrayStatusUpdate",
                "XML Command status msg("+
                buffer.toString()+")"
            );
        }
        
        ArrayHttpRequest request = RequestEncoder.scriptRequest(
            buffer.toString()
        );
        
        ArrayDataRequest adr = new ArrayDataRequest(
            $set,
            request
        );
        // run() is called directly, so all requests finish before responses are read. Each
        // response value is a List whose first HttpMessage is the one examined.
        adr.run();
        
        List responseList = null;
        for (Iterator iter = adr.getResponses().entrySet().iterator();
            iter.hasNext();
        ) {
            Map.Entry entry = (Map.Entry)iter.next();
            // Only entries the request left at status 0 are checked further; any other status is
            // copied to the cached entry below unchanged.
            if (((arrayData)entry.getKey()).isOk()) {
                // test the http server banner to make sure it matchs
                // the version of this creating component
                String banner = ((HttpMessage)((List)
                    entry.getValue()).get(0)).getHeader("Server"
                );
                
                // A missing Server header or a header different from $version marks the member as
                // error (2); the header must equal $version exactly.
                if (banner == null) {
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(
                            "array",
                            "arrayStatusUpdate",
                            "ERROR: Something not right w/("+
                            ((arrayData)entry.getKey()).uniqueNameGet()+
                            ") -> ("+
                            ((HttpMessage)((List)
                                entry.getValue()).get(0)).toHeaderString()+
                            ")"
                        );
                    }
                    ((arrayData)entry.getKey()).statusSet(
                        2
                    );
                    ((arrayData)entry.getKey()).statusDescriptionSet(
                        "Unknown error condition"
                    );
                } else if (!banner.equals($version)) {
                    ((arrayData)entry.getKey()).statusSet(
                        2
                    );
                    ((arrayData)entry.getKey()).statusDescriptionSet(
                        "Incompatible product/version (" + banner + ")"
                    );
                }
                // locate text string that would indicate the no longer
                // valid condition
                else if (((HttpMessage)((List)
                    entry.getValue()).get(0)).getContentString(
                ).contains("404 Page Not Found")) {
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(
                            "array",
                            "arrayStatusUpdate",
                            "ERROR: \""+((arrayData)entry.getKey(
                        )).uniqueNameGet()+"\" is no longer a secondary!!!!"
                        );
                    }
                    ((arrayData)entry.getKey()).statusSet(
                        2
                    );
                    ((arrayData)entry.getKey()).statusDescriptionSet(
                        "Invalid array configuration"
                    );
                } else {
                    // code for a valid response
                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(
                            "array",
                            "arrayStatusUpdate",
                            "RESPONSE ON STATUS ("+
                            ((HttpMessage)((List)entry.getValue()).get(
                        0)).getContentString()
                            +")"
                        );
                    }
                    StringReader t_sr = new StringReader(((HttpMessage)((List)
                        entry.getValue()).get(0)).getContentString()
                    );
                    
                    ResponseParser t_rp = new ResponseParser(t_sr);
                    t_rp.parse();
                    
                    // The parser's results are unwrapped one level; when it returns nothing, the
                    // empty list fails the size-3 check and the status stays as it was.
                    if (t_rp.getResults().isEmpty()) {
                        responseList = t_rp.getResults();
                    } else {
                        responseList = (List)t_rp.getResults().get(0);
                    }
                    
                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(
                            "array",
                            "arrayStatusUpdate",
                            "Status on ("+
                            ((arrayData)entry.getKey()).serverGet()+
                            ") -> ("+
                            responseList.toString()+")"
                        );
                    }
                    
                    // expected: isError, isWarning, status description
                    if (responseList.size() == 3) {
                        // Error outranks warning: both flags true gives status 2. When either flag
                        // is not a Boolean the status is left alone, but the description may still
                        // be set.
                        if (responseList.get(0) instanceof Boolean &&
                            responseList.get(1) instanceof Boolean) {
                            if ((Boolean)responseList.get(
                                0)
                            ) {
                                ((arrayData)entry.getKey()).statusSet(
                                    2
                                );
                            } else if ((Boolean)responseList.get(
                                1)
                            ) {
                                ((arrayData)entry.getKey()).statusSet(
                                    1
                                );
                            } else {
                                ((arrayData)entry.getKey()).statusSet(
                                    0
                                );
                            }
                        }
                        if (responseList.get(2) instanceof String) {
                            ((arrayData)entry.getKey()).statusDescriptionSet(
                                (String)responseList.get(
                                    2)
                            );
                        }
                    }
                }
            }

            // now look through arrays cached collection to make sure data there
            // matches these results
            arrayData key = arrayDataGet(
                ((arrayData)entry.getKey()).serverGet(),
                ((arrayData)entry.getKey()).portGet()
            );
            if (key != null) {
                key.statusSet(
                    ((arrayData)entry.getKey()).statusGet()
                );
                key.statusDescriptionSet(
                    ((arrayData)entry.getKey()).statusDescriptionGet()
                );
            }
        }
    } // end updateArrayStatus()
    
    /**
     * Each remote may be "host" or "host:port"; arrayDataGet falls back to port 7999 when the port
     * is missing.
     */
    public final void updateJettyArrayStatus(String $remote) {
        Set remotes = new HashSet();
        remotes.add($remote);
        updateJettyArrayStatus(remotes);
    }
    
    public final void updateJettyArrayStatus(Collection<String> $remotes) {
        // The local entry takes its status straight from cfg, so this throws when
        // init(ProcessingEngine) has not run.
        if (cfg.isServerInErrorCondition()) {
            local.statusSet(
                2
            );
        } else if (cfg.isServerInWarningCondition()) {
            local.statusSet(
                1
            );
        } else {
            local.statusSet(
                0
            );
        }
        local.statusDescriptionSet(
            cfg.serverStatusShortGet()
        );
        
        Map responses = new ServerInfoQuery(
        ).queryServerStatus($remotes);
        
        if (responses != null) {
            Map.Entry entry = null;
            Map map = null;

            for (Iterator iter = responses.entrySet().iterator();
                iter.hasNext();
            ) {
                entry = (Map.Entry)iter.next();
                arrayData arrayData = arrayDataGet((String)entry.getKey());
                
                // Only members currently at ok are updated, and a reply with neither flag set
                // leaves status unchanged. Missing isError/isWarning keys would throw on unboxing.
                if (arrayData != null && arrayData.isOk()) {
                    map = (Map)entry.getValue();

                    if (((Boolean)map.get("isError")).booleanValue()) {
                        arrayData.statusSet(
                            2
                        );
                    } else if (((Boolean)map.get("isWarning")).booleanValue()) {
                        arrayData.statusSet(
                            1
                        );
                    }
                    arrayData.statusDescriptionSet((String)map.get(
                        "statusMessage")
                    );
                }
            }
        }
    }
    
    /**
     * Returns the first member, in messenger thread-name order, that reports zero queued jobs and
     * isError false; returns null when this host is not a primary with secondaries, or when none
     * qualify.
     */
    public final arrayData findOpenSecondary() {
        arrayData results = null;
        
        if (hasSecondaries()) {
            JobQueueCommands jobQueueCommands = new JobQueueCommands();
            
            Map map = jobQueueCommands.queryJobQueueStatus(
                getInstance().arraysCommGet()
            );
            Collection arraysCommCopy = array.getInstance().arraysCommGet();
            Map values = null;

            Integer numberOfJobs = null;
            Boolean isError = null;
            
            for (Iterator iter = arraysCommCopy.iterator(); iter.hasNext(); ) {
                String server = (String)iter.next();
                if ((values = (Map)map.get(server)) != null) {
                    numberOfJobs = (Integer)values.get("numberOfJobs");
                    isError = (Boolean)values.get("isError");
                    
                    // A reply missing numberOfJobs is treated as busy, and one missing isError as
                    // in error.
                    if (numberOfJobs != null && numberOfJobs.intValue() <= 0) {
                        // Test for error message
                        if (isError != null && !isError.booleanValue()) {
                            if (logging.getInstance().pminReady()) {
                                logging.getInstance().pmin(
                                    "array",
                                    "findOpenSecondary",
                                    server+
                                    " is ready for next job."
                                );
                            }
                            // The thread name is looked up as "host[:port]"; when it matches no
                            // entry, null is returned even though this server reported ready.
                            results = getInstance().arrayDataGet(server);
                            break;
                        } else {
                            if (logging.getInstance().pminReady()) {
                                logging.getInstance().pmin(
                                    "array",
                                    "findOpenSecondary",
                                    server+" is in error state. ("+
                                    values.get("statusMessage")+
                                    ")"
                                );
                            }
                        }
                    } else {
                        if (logging.getInstance().pminReady()) {
                            logging.getInstance().pmin(
                                "array",
                                "findOpenSecondary",
                                server+" is busy. Number of Jobs ("+
                                numberOfJobs+")"
                            );
                        }
                    }
                } else {
                    // server failed to respond at all...there is no state for this server
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(
                            "array",
                            "findOpenSecondary",
                            server+" did not respond. Unknown state."
                        );
                    }
                }
            } // end loop
        }
        
        return results;
    }
    
    /**
     * Convenience method for determining if the current installation has
     * a secondary that is currently running a job.  The definition of a
     * running job is as follows:<br>
     * <p>Running Job Definition:<br>
     * A job being processed by a secondary server that has been dequeued
     * from the JobQueue.</p>
     * @return True if one of the secondaries is running a job,
     * otherwise false.
     */
    public final boolean isSecondaryRunningJob() {
        return isSecondaryRunningJob(arraysGet());
    }
    
    /**
     * <p>A simpler version of the method: boolean isSecondaryRunningJob(Set)</p>
     */
    public final boolean isSecondaryRunningJob(arrayData $arrayData) {
        Set t_set = new HashSet(1);
        t_set.add($arrayData);
        return isSecondaryRunningJob(t_set);
    }
    
    /**
     * The result is true as soon as any reply lacks the text "currently idle"; any error page
     * counts as busy. The debug text says "idle" for what is in fact the busy case.
     */
    public final boolean isSecondaryRunningJob(Set<arrayData> $set) {
        boolean results = false; // Assume everyone is idle
        ArrayDataRequest request = new ArrayDataRequest(
            $set,
            RequestEncoder.jobQueueRequest()
        );
        
        request.run();
        for (Iterator iter = request.getResponses().entrySet().iterator();
            iter.hasNext(); ) {
            Map.Entry element = (Map.Entry)iter.next();
            
            if (((HttpMessage)((List)
                element.getValue()).get(0)).getContentString().indexOf(
            "currently idle") == -1) {
                // failed match, must be busy...
                if (logging.getInstance().pdebugReady()) {
                    logging.getInstance().pdebug(
                        "array",
                        "isSecondaryRunningJob",
                        "Secondary("+
                        ((arrayData)element.getKey()).serverGet()+
                        ") is idle! ("+
                        ((HttpMessage)((List)
                            element.getValue()).get(0)).getContentString()+
                        ")"
                    );
                }
                results = true;
                break;
            }
        }
        
        return results;
    }
    
    /**
     * This method returns the size of the Collection of arrays.
     */
    public final int sizeGet() {
        lock.acquireUninterruptibly();
        int result = arrays.size();
        lock.release();
        
        return result;
    }
    
    /**
     * Accessor method to the container which holds the contents of
     * the CONFIG_FILE described by this object.  This data will represent
     * all possible arrayData objects.
     * @see arrayData
     */
    public final Set<arrayData> arraysGet() {
        // The copy is made without the lock, so a concurrent add or remove can disturb the
        // copying.
        return new HashSet<arrayData>(arrays);
    }
    
    public final Collection<String> arraysCommGet() {
        return messenger.getThreadNames();
    }
    
    /**
     * Returns a List containing the primary arrayData object first,
     * followed by all secondaries references.
     */
    public final ArrayList<arrayData> arraysSortedGet() {
        // Index 0 holds the primary, or null when there is none; secondaries follow in set order,
        // which is not stable.
        ArrayList<arrayData> t_sortedList = new ArrayList<arrayData>();
        t_sortedList.add(
            primaryGet()
        );
        arrayData t_arrayData = null;
        
        lock.acquireUninterruptibly();
        for (Iterator iter = arrays.iterator(); iter.hasNext(); ) {
            t_arrayData = (arrayData)iter.next();
            if (t_arrayData.isSecondary()) {
                t_sortedList.add(t_arrayData);
            }
        }
        lock.release();
        
        return t_sortedList;
    }
    
    /**
     * Getter method for preparing the arrayData object associated
     * with the local running instance.
     * @return Returns the arrayData pointer.  Could return null
     * if this method the API was used prior to
     * instantiation.
     */
    public final arrayData localGet() {
        return local;
    }
    
    /**
     * This methods searches through the current list to find a match with
     * $server.  If port information is not provided, then the default 
     * value of 7999 will be used.
     * @param $server server name and optional port of a specific arrayData 
     * object
     * @return Returns the arrayData object matching the specified 
     * $server argument or null if not match found.
     */
    public final arrayData arrayDataGet(String $server) {
        // The text after the first ':' is parsed as the port, falling back to 7999 if it is not a
        // number; e.g. "host:8080" looks up port 8080 and "host" looks up 7999.
        int index = $server.indexOf(":");
        int portInt = 7999;
        arrayData results;
        
        if(index != -1){
            String t_server = $server.substring(0, index);
            String t_port = $server.substring(index+1);
            
            portInt = DateFormatter2.parseInt(portInt, t_port);
            results = arrayDataGet(t_server, portInt);
        } else {
            results = arrayDataGet($server, portInt);
        }
        
        return results;
    }
    
    /**
     * This methods searches through the current list to find a match with
     * $server and $port.
     * @param $server String containing the server IP/host name.
     * @param $port int containing the port that the server is
     * listening to for the purpose of incoming requests.
     * @return Returns the arrayData object matching the specified 
     * $server and $port arguments or null if not match found.
     */
    public final arrayData arrayDataGet(String $server, int $port) {
        arrayData results = null;
        
        lock.acquireUninterruptibly();
        for (Iterator iter = this.arrays.iterator(); iter.hasNext(); ) {
            arrayData obj = (arrayData)iter.next();

            // Matching is case-sensitive against both the stored name and its resolved IP, and the
            // port must match as well.
            if (obj.serverGet().equals($server) || 
                obj.serverIpGet().equals($server)) {
                if (obj.portGet() == $port) {
                    results = obj;
                    break;
                }
            }
        }
        lock.release();
        
        return results;
    }
    
    /**
     * Candidates are objects that have an IP that corresponds to a local
     * NIC interface address or a server name that corresponds to the local
     * host name.
     * This method proceeded to match on arrayData objects based on the
     * following derivable criteria: local, port, server/IP.
     * @param $localAddrs address list corresponding to all local addresses
     * @return Returns the arrayData object matching the local 
     * address criteria.
     */
    private final arrayData localArrayDataGet(List $localAddrs) {
        arrayData results = null;
        
        lock.acquireUninterruptibly();
        
        // give priority to find a pre-marked local element
        for (Iterator iter = this.arrays.iterator(); iter.hasNext(); ) {
            arrayData obj = (arrayData)iter.next();
            if (obj.isLocal()) {
                results = obj;
                break;
            }
        }
        
        if (results == null) {
            for (Iterator iter = this.arrays.iterator(); iter.hasNext(); ) {
                arrayData obj = (arrayData)iter.next();
                
                if (
                    $localAddrs.contains(
                        obj.serverGet()
                    ) || $localAddrs.contains(
                        obj.serverIpGet()
                    )
                ) {
                    if (
                        obj.portGet() == ProxyServer.config.getBrowserCommunicationPort()
                    ) {
                        results = obj;
                        break;
                    }
                }
            }
        }
        lock.release();
        
        return results;
    }
    
    /**
     * Retrieves the reference to the primary server in the set
     * of arrayData objects.
     * @return Returns the arrayData object marked as the
     * 'primary' array server, or null if there is none.
     */
    public final arrayData primaryGet() {
        arrayData results = null;
        
        lock.acquireUninterruptibly();
        for (Iterator iter = this.arrays.iterator(); iter.hasNext(); ) {
            arrayData obj = (arrayData)iter.next();
            if (obj.isPrimary()) {
                results = obj;
                break;
            }
        }
        lock.release();
        
        return results;
    }
    
    /**
     * For use in an error situation...
     */
    private arrayData errorObjectGet() {
        // Takes no lock and returns the last primary found; it may return null, which remove()
        // ignores.
        arrayData results = null;
        
        for (Iterator iter = this.arrays.iterator(); iter.hasNext(); ) {
            arrayData obj = (arrayData)iter.next();
            
            if (obj.isPrimary()) {
                results = obj;
            }
        }
        
        return results;
    }
    
    /**
     * Appends a reference to this object's instance to the given
     * XML script.
     */
    public String toXmlScript(String $xml) {
        return $xml+
        "<object instance=\""+
        this.getClass().getName()+
        "\" />";
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // Accessors/Mutators
    ////////////////////////////////////////////////////////////////////////////
    
    /**
     * <p>Intendend to act as a constructor.  One could deduct that
     * if the $data argument is valid, then the corresponding configuration
     * must be fully loaded into memory.  Fields are set inside this
     * block directly based on that assumption.</p>
     */
    public final void init(ProxyServer $data) {
        // Until this is called, cfg is null: updateArrayStatus sends no commands and
        // updateJettyArrayStatus throws.
        data = $data;
        cfg = ProxyServer.config;
    }
    
    public final ProxyServer dataGet() {
        return data;
    }
    
    public final cfsCfgMaster cfgGet() {
        return cfg;
    }
    
    // convenience methods...
    
    /**
     * Method is dependent upon the static/dynamic sequence of initialization.
     * If this API returns primary prior to having an arrayData object that
     * matches the local IP or server name, then the default is primary.
     */
    public final boolean isPrimary() {
        // With no local entry, the host reports both primary and not secondary, so the two methods
        // agree.
        return local != null ? local.isPrimary() : true;
    }
    
    /**
     * Current implemented just be negation of the return value
     * of the isPrimary() API.
     */
    public final boolean isSecondary() {
        return local != null ? !local.isPrimary() : false;
    }
    
    /**
     * Returns true if array data suggest only one server is setup.
     */
    public final boolean isSolitary() {
        return this.sizeGet() <= 1;
    }
    
    /**
     * Returns true if array data suggest that secondaries exists and that
     * this server is the primary.
     */
    public final boolean hasSecondaries() {
        // true only when this host is primary and the set holds at least two entries.
        return !isSolitary() && isPrimary();
    }
} // end class
