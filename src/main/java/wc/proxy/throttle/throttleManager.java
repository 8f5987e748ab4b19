package wc.proxy.throttle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BandwidthMonitor;
import unnamed.BandwidthThrottle;
import unnamed.BlockTermsXmlReader;
import unnamed.DateFormatter2;
import unnamed.PermitLock;
import unnamed.XmlCommandBuilder;

import wc.utils.event.BandwidthExceededEvent;
import wc.utils.event.ThrottlePolicyActivationEmailGenerator;
import wc.utils.event.ThrottlePolicyActivationEvent;
import wc.utils.event.WCEmailEventHandler;
import wc.utils.event.WCEvent;
import wc.utils.event.WCEventHandler;
import wc.utils.event.WCEventThread;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;

/**
 * ThrottleManager
 * handles proxy throttling logic.
 * Receives bandwidth exceeded events.
 *
 * Maintains a list of throttling plans per threshold
 * and loads/persists the list into xml file.
 *
 */
public class throttleManager implements WCEventHandler<BandwidthExceededEvent>
{
    /**
         * Class Logging identifier.
         */
    private static String CURRENT_CLASS_NAME = "throttleManager";

    /**
         * Maximum bandwidth allocated for the proxy in kilobytes.
         */
    private int maxBandwidth;
    
    /**
         * current active throttle plan
         */
    private throttlePolicy current;

    /**
         * current grouping mechanism - by group or by category
         */
    private GroupingMode groupBy = GroupingMode.GROUPS;
    
    /**
         * list of policies for each threshold, sorted by threshold
         */
    private TreeMap<Integer, throttlePolicy> policies = new TreeMap<Integer, throttlePolicy>();
    
    /**
         * persisting file name
         */
    private String filename = utilProductPaths.
    createDbPath("throttlepolicies.xml");
    
    /**
         * event naotifications handler
         */
    private WCEmailEventHandler emailNotifier;
    
    /**
         * write lock - but permit multiple readers
         */
    private PermitLock lock = new PermitLock(10);
    
    /**
         * singleton instance to the thorttle manager
         */
    private static final throttleManager instance = new throttleManager();
    
    /**
     * Returns single instance to throttle manager.
     *
     * @return single instance to throttle manager.
     */
    public static throttleManager getInstance()
    {
        // The instance is built at class load, and its constructor already reads the policy file.
        return instance;
    }
    
    /**
         * Construct and initialize an throttle manager object
         */
    private throttleManager()
    {
        current = null;
        
        // email event notifier
        emailNotifier =
                new WCEmailEventHandler<ThrottlePolicyActivationEvent>(
                ThrottlePolicyActivationEvent.class,
                new
                ThrottlePolicyActivationEmailGenerator());
        
        // load defintion of throttle policies
        loadDefitions();

        // the bandwidth monitor's events (queued to the event thread when the proxy's rate passes
        // the registered threshold) come here to put the threshold's policy in force
        WCEventThread.getInstance().addProxyEventHandlerOnce(this);
    }
    
    /**
         * Loads throttle policies definitions from xml disk file into memory
         * @return true if loading all or some of the definitions completed otherwise false
         */
    public final boolean loadDefitions()
    {
        final String methodName = "loadDefinitions";
        
        boolean success = false;
        
        File file = new File(filename);
        
        // A missing file leaves the defaults in place and returns false. No bandwidth limit is
        // registered in that case.
        if (file.exists())
        {
            BlockTermsXmlReader parser = null;
            
            parser = new BlockTermsXmlReader(filename);
            
            if (!parser.parse())
            {
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(CURRENT_CLASS_NAME, methodName,
                                               "ERROR: Unable to parse throttle policies xml file (" + filename + ").");
                // A parse failure returns before the lock is taken, so the previously loaded
                // policies stay in effect.
                return false;
            }
            else
            {
                if (logging.getInstance().pminReady())
                    logging.getInstance().pmin(CURRENT_CLASS_NAME,
                                               methodName,
                                               "OK: Parsed throttlePolicies xml file (" + filename + ").");
            }
            
            // The no-argument acquire is used around every change to policies, and acquire(1) is
            // used for reads, following the note on the lock field.
            lock.acquireUninterruptibly();
            try {
            
            // examine all the loaded terms
            policies.clear();
            
            
            for (Object object : parser.getEntries())
            {
                if (object instanceof throttlePolicy)
                {
                    throttlePolicy policy = (throttlePolicy)object;
                    
                    if (logging.getInstance().pminReady())
                        logging.getInstance().pmin(CURRENT_CLASS_NAME, "loadDefinitions",
                                                   "Loading (" + policy.
                                                   getName() + ") with threshold (" +
                                                   policy.getThreshold() + ")");
                    
                    // Policies are keyed by threshold. If two entries share a threshold, the later
                    // one replaces the earlier.
                    policies.put(policy.getThreshold(), policy);
                }
                else if (object instanceof String)
                {
                    // maxbandwidth=??? or groupby=???
                    String params[] = ((String)object).split("=");
                    if (params.length == 2)
                    {
                        // -1 marks text that is not a number. For maxbandwidth it keeps the
                        // previous value, e.g. "maxbandwidth=abc" changes nothing.
                        int parsed = DateFormatter2.parseInt(-1, params[1]);
                        
                        if (params[0].equalsIgnoreCase("maxbandwidth"))
                        {
                            if (parsed != -1)
                                maxBandwidth = parsed;
                        }
                        else if (params[0].equalsIgnoreCase("groupby"))
                        {
                            // fromOrdinal throws IllegalArgumentException for an ordinal that is
                            // not 0 or 1, which includes the -1 produced by unparsable text.
                            groupBy = GroupingMode.fromOrdinal(parsed);
                        }
                    }
                }
                else
                {
                    if (logging.getInstance().perrReady())
                        logging.getInstance().perr(CURRENT_CLASS_NAME, methodName,
                                                   "WARNING: Found incorrect object class(" +
                                                   object.getClass().getName() + ")");
                }
            }
            
            } finally {
                lock.release();
            }
            
            // install the first throttle to start registering for
            registerEventNotificationLimit(null);
            
            success = true;
        }
        
        return success;
    }
    
    /**
         * Returns the BandwidthExceededEvent class.
         */
    @Override
    public Class<? extends WCEvent> getEventClass() {
        return BandwidthExceededEvent.class;
    }
    
    /**
         * Determines what WCEvent subclass instances are of interest to this event
         * handler.
         */
    @Override
    public Class<? extends WCEvent> getInterestedEventClass() {
        return BandwidthExceededEvent.class;
    }
    
    /**
         * Handles a bandwidth exceeded event.
         */
    @Override
    public void handleEvent(BandwidthExceededEvent event)
    {
        // apply any threttling caps for all subsequent connection accepts
        throttlePolicy policy = null;
        
        lock.acquireUninterruptibly(1);
        
        // This is an exact-match lookup: the event threshold must equal a policy key.
        policy = policies.get(event.getKbsThreshold().intValue());
        
        if (policy != null)
        {
            //
            // inforce configuration status
            //
            if (policy.isStatus())
            {
                // A disabled policy leaves current unchanged, so the previously active plan, or
                // none, stays in force.
                current = policy;
                
                // notify admins
                if (current.isNotification())
                {
                    // Send email event.
                    emailNotifier.handleEvent(new ThrottlePolicyActivationEvent(current.getName(), current.getNumberOfCaps(),
                                                                                event, new Date()));
                }
            }
        }
        
        lock.release(1);
        
        //
        // Debugging
        //
        if (logging.getInstance().pmedReady())
        {
            logging.getInstance().pmed(CURRENT_CLASS_NAME, "handleEvent", "Bandwidth Exceeded Event Received for (" +
                                       event.getKbsThreshold() + ")");
            
            if (policy != null)
            {
                if (policy.isStatus())
                {
                    logging.getInstance().pmed(CURRENT_CLASS_NAME, "handleEvent",
                                               "Invoking throttle policy (" + current.getName() + ").");
                    loggingEvent.system(
                    "Invoking throttle policy (" + current.getName() + ").");
                }
                else
                {
                    logging.getInstance().pmed(CURRENT_CLASS_NAME, "handleEvent",
                                               "Throttle policy (" + policy.getName() +
                                               ") is disabled and should not be invoked.");
                    loggingEvent.system("Throttle policy (" + policy.getName() +
                                        ") is disabled and should not be invoked.");
                }
            }
            else
            {
                logging.getInstance().pmed(CURRENT_CLASS_NAME, "handleEvent",
                                           "ERROR: Could not find throttle policy for limit (" +
                                           event.getKbsThreshold() + ")");
                loggingEvent.system(
                "ERROR: Could not find throttle policy for limit (" + event.getKbsThreshold() + ")");
            }
        }
        
        //
        // look for next level of monitored actual band threashold and register for it
        //
        
        if (policy != null)
            registerEventNotificationLimit(policy.getThreshold());
    }
    
    /**
         * pick the appropriate throttle cap based on category or group
         * @param category
         */
    public BandwidthThrottle getThrottleCap(int category, Long group)
    {
        if (logging.getInstance().pproxyReady())
            logging.getInstance().pproxy("-", CURRENT_CLASS_NAME, "getThrottleCap",
                                         "Looking up throttle for category(" + category + ") or Group (" + group + ")");
        
        // Null means no plan is active and connections get no cap. With GROUPS mode a null group
        // is passed straight through as the key.
        if (current != null)
            return current.getThrottleCap(groupBy.resolveKey(category, group));
        else
            return null;
    }
    
    /**
         * Returns the current groupBy mechanism assigned to this object.
         *
         * @return the current groupBy mechanism assigned to this object.
         */
    public GroupingMode getGroupBy()
    {
        return this.groupBy;
    }
    
    /**
         * @return the current
         */
    public throttlePolicy getCurrent() {
        return current;
    }
    
    /**
         * reset the current throttling plan
         */
    public void resetCurrent() {
        
        current = null;
        
        // start registering for events with the first threshold
        registerEventNotificationLimit(null);
    }
    
    /**
         * set the current throttling plan based on the policy object
         * that was applied
         * @param current the current to set
         */
    public void setCurrent(throttlePolicy current) {
        this.current = current;
    }
    
    /**
         * Register to recieve event notifications from the
         * bandwidth monitor for the next level of threshold.
         */
    private void registerEventNotificationLimit(Integer integer)
    {
        //
        // find the next threshold based on the current
        //
        int current = (integer != null) ? integer.intValue() : -1;
        // -1 means no next threshold. A threshold of -1 or lower can therefore never be
        // registered.
        int next = -1;
        
        lock.acquireUninterruptibly(1);
        
        // TreeMap keys iterate in ascending order, so the first key above current is the next
        // level. For example, with keys 100, 200 and 500: null gives 100, 200 gives 500, and 500
        // clears the limit.
        for (int entry : policies.keySet())
        {
            if (entry > current)
            {
                next = entry;
                break;
            }
        }
        
        lock.release(1);
        
        if (next != -1)
        {
            if (logging.getInstance().pmedReady())
                logging.getInstance().pmed(CURRENT_CLASS_NAME, "registerEventNotificationLimit",
                                           "Registering for new limit (" + next + ")");
            //
            // activate the next threshold event trigger
            //
            BandwidthMonitor monitor = BandwidthMonitor.getInstance();
            monitor.setLimit(next);
        }
        else
        {
            //
            // in case the max threshold reached, the current policy status might be disabled
            // and therefore the policy will not be applied
            //
            BandwidthMonitor monitor = BandwidthMonitor.getInstance();
            monitor.clearLimit();
        }
    }
    
    /**
         * add new policy or overwrite an exsting threshold
         * @param name policy name
         * @param threshold policy threshold
         * @return the new threshold
         */
    public int addPolicy(String name, int threshold, boolean status,
                         boolean notification)
    {
        throttlePolicy policy =
                    new throttlePolicy(name, threshold, status, notification);
        // A policy with the same threshold is overwritten.
        addPolicy(policy);
        
        // reset throttling
        resetCurrent();
        
        return threshold;
    }
    
    /**
         * modify an existing policy
         * find in current list and replace (could change threshold)
         * @param origThreshold
         * @throws IllegalArgumentException if no policy has the original threshold
         */
    public int updatePolicy(int origThreshold, String newName,
                            int newThreshold,
                            boolean newStatus,
                            boolean newNotification) throws
                            IllegalArgumentException
    {
        throttlePolicy policy = null;
        
        // remove old policy
        policy = this.removePolicy(origThreshold);
        
        if (policy == null)
        {
            String emsg =
                    "ERROR: Cannot find throttle policy with threshold (" +
                    origThreshold + ")";
            throw new IllegalArgumentException(emsg);
        }
        
        // update policy
        policy.setThreshold(newThreshold);
        policy.setName(newName);
        policy.setStatus(newStatus);
        policy.setNotification(newNotification);
        
        // re-add policy to collection
        addPolicy(policy);
        
        // reset throttling
        resetCurrent();
        
        return newThreshold;
    }
    
    /**
         * create a new policy based on the source threshold
         *
         * @param origThreshold - source threshold to copy
         * @param newThreshold - new threshold to assign destination policy
         *
         * @return new threshold assigned
         */
    public int copyPolicy(int origThreshold, String newName,
                          int newThreshold,
                          boolean newStatus,
                          boolean newNotification) throws
                          IllegalArgumentException
    {
        throttlePolicy newPolicy = null;
        
        // find original policy
        throttlePolicy origPolicy = this.getPolicy(origThreshold);
        
        if (origPolicy == null)
        {
            String emsg =
                    "ERROR: Cannot find throttle policy with threshold (" +
                    origThreshold + ")";
            throw new IllegalArgumentException(emsg);
        }
        
        // create a new policy based on the old one but with a new threshold
        newPolicy = new throttlePolicy(origPolicy);
        newPolicy.setName(newName);
        newPolicy.setThreshold(newThreshold);
        newPolicy.setStatus(newStatus);
        newPolicy.setNotification(newNotification);
        
        // re-add policy to collection
        addPolicy(newPolicy);
        
        // reset throttling
        resetCurrent();
        
        return newThreshold;
    }
    
    /**
         * internal use - manage policies map - adding
         */
    private void addPolicy(throttlePolicy policy)
    {
        lock.acquireUninterruptibly();
        policies.put(policy.getThreshold(), policy);
        lock.release();
    }
    
    /**
         * remove a policy based on its threshold
         * @param threshold
         * @return  policy extracted if found, otherwise null
         */
    public throttlePolicy removePolicy(int threshold)
    {
        throttlePolicy removed = null;
        
        lock.acquireUninterruptibly();
        removed = policies.remove(threshold);
        lock.release();
        
        // reset throttling
        if (removed != null)
            resetCurrent();
        
        return removed;
    }
    
    /**
         * lookup a policy based on its threshold
         * @param threshold if found
         * @return  policy extracted
         */
    public throttlePolicy getPolicy(int threshold)
    {
        throttlePolicy existing = null;
        
        lock.acquireUninterruptibly(1);
        existing = policies.get(threshold);
        lock.release(1);
        
        return existing;
    }
    
    /**
         * change grouping mechanism
         * @param groupBy
         */
    public void setGroupBy(GroupingMode groupBy)
    {
        this.groupBy = groupBy;
    }
    
    /**
         * @return the maxBandwidth
         */
    public int getMaxBandwidth()
    {
        return maxBandwidth;
    }
    
    /**
         * @param maxBandwidth the maxBandwidth to set
         */
    public void setMaxBandwidth(int maxBandwidth)
        throws IllegalArgumentException
    {
        // match caps to bandwidth
        
        if (maxBandwidth <= 0)
        {
            String emsg =
                    "ERROR: Max bandwidth cannot be (" + maxBandwidth + ")";
            throw new IllegalArgumentException(emsg);
        }
        else
        {
            // check policies for validity
            // assumes all caps defined in bytes
            
            int offendingCap = -1;
            int offendingBandwidth = -1;
            
            lock.acquireUninterruptibly(1);
            
            for (throttlePolicy policy : policies.values())
            {
                // Thresholds are checked before caps, and only the first offending policy in
                // ascending threshold order is reported.
                if (policy.getThreshold() > maxBandwidth)
                {
                    offendingBandwidth = policy.getThreshold();
                    break;
                }
                
                // Caps are divided by 1024 to get kilobytes, and integer division rounds down. For
                // example, 2,097,152 bytes gives 2048 KB, and 1023 bytes gives 0.
                int kbs = (policy.getTotalCapCount() / 1024);
                
                if (kbs > maxBandwidth)
                {
                    offendingBandwidth = policy.getThreshold();
                    offendingCap = kbs;
                    break;
                }
            }
            
            lock.release(1);
            
            // The exception message is JSON so callers can parse it. It contains "cap" only when a
            // cap, rather than a threshold, exceeded the bandwidth.
            if (offendingCap != -1)
            {
                // throw exception with JSon
                String emsg = "{ \"cap\" : " + offendingCap +
                              ", \"threshold\" : " +
                              offendingBandwidth +
                              " }";
                
                throw new IllegalArgumentException(emsg);
            }
            else if (offendingBandwidth != -1)
            {
                // throw exception with JSon
                String emsg = "{ \"threshold\" : " + offendingBandwidth +
                              " }";
                
                throw new IllegalArgumentException(emsg);
            }
            else
            {
                // accept new value
                this.maxBandwidth = maxBandwidth;
            }
        }
    }
    
    /**
         * persistent all changes back to disk
         * @return true if successful, otherwise false
         */
    public boolean toDisk()
    {
        final String methodName = "toDisk";
        boolean success = false;
        PrintWriter writer = null;
        
        // persist the current policies to xml file
        
        try
        {
            // hold a read permit while writing
            lock.acquireUninterruptibly(1);
            
            // get handle to persisting file
            File file = new File(filename);
            
            // open up the small file for sequential write
            // overwrite previous one
            FileOutputStream fos = new FileOutputStream(file);
            writer = new PrintWriter(fos, true);
            
            // structure parent element
            
            writer.println("<top>");
            
            // command with input name value pair
            writer.println("\t<command>");
            writer.println(XmlCommandBuilder.buildXmlObject(
            "maxbandwidth=" + maxBandwidth, "\t\t"));
            writer.println("\t</command>");
            
            writer.println("\t<command>");
            // groupBy is stored as its ordinal, so reordering GroupingMode changes the meaning of
            // files already on disk.
            writer.println(XmlCommandBuilder.buildXmlObject(
            "groupby=" + groupBy.ordinal(), "\t\t"));
            writer.println("\t</command>");
            
            
            // now write policies in hierarchly using the to xml
            for (throttlePolicy policy : policies.values())
            {
                writer.println(XmlCommandBuilder.buildXmlObject(policy, "\t"));
            }
            
            // terminate parent tag
            writer.println("</top>");
            
            success = !writer.checkError();
        }
        catch (IOException io)
        {
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(CURRENT_CLASS_NAME, methodName,
                                           "ERROR: Unable to write the throttle policies file \"" + filename +
                                           "\". (" + io + ")");
            if (logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, methodName, io);
        }
        finally
        {
            // The permit is released in finally, so a failed open cannot leave the lock held.
            lock.release(1);
            if (writer != null)
                writer.close();
        }
        
        return success;
    }
    
    /**
         * create json object
         */
    public JSONObject toJSON() throws JSONException
    {
        JSONObject root = new JSONObject();
        
        // cap definitions
        root.put("max", maxBandwidth);
        root.put("groupby", groupBy.ordinal());
        
        // current active threshold
        long activeThreshold = (current != null) ? current.getThreshold() : -1;
        
        // throttle plans
        JSONArray policiesArray = new JSONArray();
        
        lock.acquireUninterruptibly(1);
        
        for (throttlePolicy policy : policies.values())
        {
            JSONObject policyComponent = policy.toJSON();
            policyComponent.put("active", (policy.getThreshold() ==
                                           activeThreshold) ? 1 : 0);
            
            policiesArray.put(policyComponent);
        }
        
        lock.release(1);
        
        root.put("policies", policiesArray);
        
        return root;
    }
    
    /**
         * number of policies regiestered
         * @return
         */
    public int count()
    {
        int count = 0;
        
        lock.acquireUninterruptibly(1);
        count = policies.size();
        lock.release(1);
        
        return count;
    }
    
    /**
         * @return the filename
         */
    public String getFilename() {
        return filename;
    }
    
    /**
         * @param filename the filename to set
         */
    public void setFilename(String filename) {
        this.filename = filename;
    }
    
    @Override
    public String toString()
    {
        StringBuilder     builder = new StringBuilder();
        
        // current active threshold
        builder.append("MaxBandwidth (").append(maxBandwidth).append(
        "}, groupBy (").append(groupBy.toString()).
                append("), filename (").append(filename).
        append(")\n");
        
        // Same rule as toJSON: the active policy is the one whose threshold equals the current
        // plan's threshold.
        long activeThreshold = (current != null) ? current.getThreshold() : -1;
        
        lock.acquireUninterruptibly(1);
        
        for (throttlePolicy policy : policies.values())
        {
            builder.append("\t").append((policy.getThreshold() ==
                                         activeThreshold) ? "*****" : "");
            builder.append(policy.toString()).append("\n");
        }
        
        lock.release(1);
        
        return builder.toString();
    }
}
