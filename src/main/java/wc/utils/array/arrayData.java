package wc.utils.array;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Job;
import unnamed.PermitSemaphore;
import unnamed.DateFormatter2;

import wc.utils.logging.logging;

/**
 * <p>Tag along class for tracking the details associated
 * with one server of the array.</p>
 */

public class arrayData implements Comparable {
    /**
     * The name of this class.  Utilized when printing to a logging facility.
     */
    private static final String CURRENT_CLASS_NAME = "arrayData";
    /**
     * The host name or IP of the server in a neighbor relation with
     * the current running instance of the program.
     */
    private String server = null;
    /**
     * The port number that the destination server must be listening to in order
     * to receive a command.
     */
    private int port = -1;
    /**
     * True if this server is the primary of the array.
     */
    private boolean primary = false;
    /**
     * True if this object is associated with the local running instance of
     * the program.
     */
    private boolean local = false;
    /**
     * Cookie associated with this server.
     */
    private String cookie = "";
    /**
     * Status of the server: 0 = ok, 1 = warning, 2 = error.
     */
    private int status = 2;
    /**
     * A flag indicating that this server has executed a job that was taking
     *  too long to complete.
     */
    private boolean runawayJob = false;
    /**
     * When the status is not ok, then a more detailed
     * description of the condition should be written to this field.
     */
     private String statusDescription = "";
    /**
     * The resolved IP address of the server.
     */
    private String serverIp = "";
    /**
     * The object reference to a assigned job to this server.
     */
    private Job assignedJob = null;
    /**
     * Selfish locking.
     */
    private PermitSemaphore lock = null;
    
    ////////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////////
    
    public arrayData() {
        super();
        lock = new PermitSemaphore();
        server = "";
        // 7999 is the default port throughout: names on that port omit it in uniqueNameGet and
        // serverVisualNameGet.
        port = 7999;
        primary = false;
        local = false;
        cookie = "";
        // Entries start at error (2) until a status poll proves them ok.
        status = 2;
        runawayJob = false;
        statusDescription = "";
        serverIp = "";
        assignedJob = null;
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // Methods
    ////////////////////////////////////////////////////////////////////////////
    
    /**
     * Implements the master test for equality between the caller and the
     * callee.  For this class be consider equals only with respect to the
     * distinguished (or in databases uniquely) property that is also the same.
     * Thus if two object have the same server and port, then they are
     * considered to be equal.
     */
    public int compareTo(Object $o) throws ClassCastException {
        // Returns 0 for same server (case-insensitive) and port, otherwise -1 in both directions,
        // so this is an equality test, not an ordering; sorting on it is not valid.
        // equals/hashCode are not defined here, so HashSet treats distinct objects as distinct.
        int results = 00;
        if ($o instanceof arrayData) {
                
            String t_server = ((arrayData)$o).serverGet();
            int t_port = ((arrayData)$o).portGet();
            
            if (server.equalsIgnoreCase(t_server) && 
                port == t_port) {
                results = 00;
            } else {
                results = -1; // any non zero value would suffice
            }
        } else {
            throw new ClassCastException(
                "ERROR: an \"arrayData\" object was expected."
            );
        }
	return results;
    }
    
    /**
     * Provides a readable JSON version this class for use in establish
     * and informative messaging.
     */
    public JSONObject toJSON() {
        JSONObject results = new JSONObject();
        
        try {
            results.put("server", server);
            results.put("serverIp", serverIp);
            results.put("port", port);
            results.put("uniquename", uniqueNameGet());
            
            results.put("primary", primary);
            results.put("local", local);
            results.put("status", statusGet());
            results.put("statusDescription", statusDescriptionGet() );
        } catch (JSONException e) {
            if (logging.getInstance().perrReady()) {
                // The method label logged here does not match this method's name.
                logging.getInstance().perr(
                    CURRENT_CLASS_NAME,
                    "setProxySettings",
                    "ERROR: Converting data to JSON. "+e
                );
            }
        }
        
        return results;
    }
    
    /**
     * Returns the current Java instance (Object) translated to a String.
     * The format of the resulting string is XML and conforms to how the
     * product expects to see all command/response payload structured.
     */
    public String toXml() {
        StringBuffer t_sb = new StringBuffer();
        t_sb.append("\t");
        // Only server, port, primary and local are written; status, cookie and IP are runtime-only
        // and are not saved in the config file.
        t_sb.append("<new class=\"").append("wc.utils.array.arrayData").append("\" >");
        t_sb.append("\n");
        
        // properties
        t_sb.append("\t\t");
        t_sb.append("<set server=\"");
        t_sb.append(this.server);
        t_sb.append("\" />").append("\n");
        
        t_sb.append("\t\t");
        t_sb.append("<set port=\"");
        t_sb.append(this.port);
        t_sb.append("\" />").append("\n");
        
        t_sb.append("\t\t");
        t_sb.append("<set primary=\"");
        t_sb.append(this.primary);
        t_sb.append("\" />").append("\n");
        
        t_sb.append("\t\t");
        t_sb.append("<set local=\"");
        t_sb.append(this.local);
        t_sb.append("\" />").append("\n");
        
        t_sb.append("\t").append("</new>").append("\n");
        
        return t_sb.toString();
    }
    
    /**
     * Returns the current Java instance (Object) translated to a String.
     * The format of the resulting string is text (performance enhanced).
     */
    public String toString() {
        StringBuffer t_sb = new StringBuffer();
        
        t_sb.append("primary").append("(");
        t_sb.append(primary).append(")");
        t_sb.append(",");
        
        t_sb.append("local").append("(");
        t_sb.append(local).append(")");
        t_sb.append(",");
        
        t_sb.append("server").append("(");
        t_sb.append(server).append(")");
        t_sb.append(",");
        
        t_sb.append("serverIp").append("(");
        t_sb.append(serverIp).append(")");
        t_sb.append(",");
        
        t_sb.append("port").append("(");
        t_sb.append(port).append(")");
        t_sb.append(",");
        
        t_sb.append("cookie").append("(");
        t_sb.append(cookie).append(")");
        t_sb.append(",");
        
        t_sb.append("status").append("(");
        if (isOk()) {
            t_sb.append("ok").append(")");
        } else if (isWarning()) {
            t_sb.append("warning").append(")");
        } else if (isError()) {
            t_sb.append("error").append(")");
        } else {
            t_sb.append(status).append(")");
        }
        t_sb.append(",");
        
        t_sb.append("statusDescription").append("(");
        t_sb.append(statusDescription).append(")");
        
        return t_sb.toString();
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // Mutators
    ////////////////////////////////////////////////////////////////////////////
    
    /**
     * Compute the corresponding IP address to the new name and
     * apply it to local field.
     */
    public void serverIpSet(String t_server) {
        // Does a blocking DNS lookup; an unresolved name sets status to error and stores an
        // UNKNOWN_HOSTNAME(...) marker as the IP, which never matches a real address.
        if (!t_server.equals("")) {
            try {
                serverIp = InetAddress.getByName(
                    t_server
                ).getHostAddress();
            } catch (UnknownHostException e) {
                serverIp = 
                    "UNKNOWN_HOSTNAME(" + t_server + ")";
                status = 2;
                // This uses the field server, so it reports the new name only when called through
                // serverSet.
                statusDescription = "ERROR: Not able to determine IP for "+
                    server+". "+e;
            }
        }
    }
    
    /**
     * Retrieves a string that will best represent the server name
     * field by trimming the name to a length that depends on
     * the port.  A server on a port other than 7999 is trimmed
     * shorter and gets ":port" appended.  Visualization methods can
     * benefit from such a calculated return value.
     */
    public String serverVisualNameGet() {
        String t_server = this.server;
        int maxLength = 0;
        
        switch (port) {
            case 7999:
                maxLength = 20;
                break;
            default:
                maxLength = 15; // space left for appended :port
                break;
        }
        
        // Long names keep maxLength-3 characters plus "..."; e.g. a 25-character name on 7999
        // becomes 17 characters + "..." = 20.
        if (t_server.length() > maxLength) {
            t_server =
                t_server.substring(
                    0,
                    maxLength - 3
                ) +
                "...";
        }
        
        if (port != 7999) {
            t_server = t_server+":"+port;
        }
        
        return t_server;
    }
    
    /**
     * A state setter.  If this method is used, then the Object in argument
     * should be in the running state.
     * @param $job Job object
     */
    public void assignedJobSet(Job $job) {
        lock.acquireUninterruptibly();
        assignedJob = $job;
        lock.release();
    }
    
    public void serverSet(String $server) {
        // Lower-cased before lookup and storage; a null argument throws here.
        this.server = $server.toLowerCase();
        serverIpSet(this.server);
    }

    public void portSet(String $port) {
        this.port = DateFormatter2.parseInt(
            7999,
            $port
        );
    }

    public void primarySet(String $primary) {
        // Any text other than "true" (ignoring case), including null, gives false.
        this.primary = Boolean.valueOf($primary).booleanValue();
    }

    public void localSet(String $local) {
        this.local = Boolean.valueOf($local).booleanValue();
    }

    public void secondarySet(String $secondary) {
        // Sets the same flag as primarySet, inverted; whichever of the two setters runs last wins.
        this.primary = !Boolean.valueOf($secondary).booleanValue();
    }

    public void cookieSet(String $cookie) {
        this.cookie = $cookie;
    }
    
    public void statusSet(int $status) {
        status = $status;
    }
    
    public void runawayJobSet(boolean $runaway) {
        this.runawayJob = $runaway;
    }
    
    public void statusDescriptionSet(String $statusDescription) {
        statusDescription = $statusDescription;
    }
    
    /**
     * Clears the job assigned to this server.
     */
    public void assignedJobReset() {
        lock.acquireUninterruptibly();
        assignedJob = null;
        lock.release();
    }
    
    public String uniqueNameGet() {
        return server + 
            (port != 7999 ?
                ":" +
                port :
                "");
    }
    
    /**
     * No separator before the port, e.g. "host" on 8080 gives "host8080".
     */
    public String uniquePathNameGet() {
        return server + 
            (port != 7999 ?
                port :
                "");
    }

    /**
     * Method parses a string containing the arrays connection info
     * into an array of specific values at zero axis representing the
     * server and at 1 index representing the port.
     */
    public static String[] getArrayInfo(String $con_info) {
        String arr[] = new String[2];

        // A string with more than one ':' yields more than two elements, and "host:" yields a
        // single element, so index 1 may be missing.
        if(($con_info).contains(":")) {
            arr = ($con_info).split(":");
        } else {
            arr[0] = ($con_info);
            arr[1] = "7999";
        }

        return arr;
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // Accessors
    ////////////////////////////////////////////////////////////////////////////
    
    public String serverIpGet() {
        return serverIp;
    }
    
    public String serverGet() {
        return server;
    }

    public int portGet() {
        return port;
    }

    public boolean primaryGet() {
        return primary;
    }

    public boolean localGet() {
        return local;
    }
    
    public String cookieGet() {
        return cookie;
    }
    
    public int statusGet() {
        return status;
    }
    
    public boolean runawayJobGet() {
        return runawayJob;
    }
    
    public String statusDescriptionGet() {
        return statusDescription;
    }
    
    public Job assignedJobGet() {
        lock.acquireUninterruptibly();
        Job t_job = assignedJob;
        lock.release();
        
        return t_job;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Convenience Methods
    ////////////////////////////////////////////////////////////////////////////
    
    public boolean isLocal() {
        return local;
    }

    public boolean isPrimary() {
        return primary;
    }
    
    public boolean isSecondary() {
        return !primary;
    }
    
    public boolean isOk() {
        return status == 0;
    }
    
    public boolean isWarning() {
        return status == 1;
    }
    
    public boolean isError() {
        return status == 2;
    }
} // end class
