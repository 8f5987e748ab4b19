/*
 * Keeps a singleton list of request patterns, each a url and/or user agent, that skip proxy
 * username authentication, plus a map of "concerned" url and user agent pairs that are counted and
 * may be promoted into that list. The constructor reads settings from proxyConfiguration and
 * registers for its change notices. It then loads entries from authentication.xml, or else from
 * the older domain, user agent and bypass files, and schedules a daily daemon timer task that
 * empties the concerned map. Most methods that read or change the shared collections take one
 * PermitSemaphore with a 100 ms timeout and do nothing if it is not obtained. Only load and
 * promotions in concernedAdd write the list back to disk through toDisk.
 */
package wc.proxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.ConnectionComparators;
import unnamed.StringUtil;
import unnamed.DateFormatter2;
import unnamed.DateUtil;
import unnamed.FileUtils;
import unnamed.LruSet;
import unnamed.PermitSemaphore;
import unnamed.ProxyBypassEntry;
import unnamed.ProxyBypassEntry.DisabledReason;
import unnamed.RequestTimer;
import unnamed.StringPatterns;

import wc.proxy.ProtectionLevel;
import wc.utils.list.listhackInterface;
import wc.utils.list.pluginCfgData;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;
import wc.utils.war.warFileHandler;

public class proxyBypassAuthentication implements Observer {

    /**
     * Used as the class label in every log call made by the outer class.
     */
    private static final String CURRENT_CLASS_NAME = "proxyBypassAuthentication";
    /**
     * The file load reads first when it exists, and the file toDisk deletes and rewrites.
     */
    private static final String CONFIG_FILE = utilProductPaths.createDbPath("authentication.xml");
    /**
     * Configured entries scanned by check; because this is a HashSet, whether two entries are
     * duplicates is decided by ProxyBypassEntry's equals and hashCode.
     */
    private HashSet<ProxyBypassEntry> bypassed = new HashSet<ProxyBypassEntry>();
    /**
     * Pending candidates keyed by url + STX + userAgent, each carrying a use count, until they are
     * promoted, cleared by concernedClear, or wiped by the daily cleaner.
     */
    private HashMap<String, ProxyBypassEntry> concerned = new HashMap<String, ProxyBypassEntry>();
    /**
     * Keys confirmed as not concerning; concernedAdd ignores any key found here. update replaces
     * this set with one sized from configuration.
     */
    private LruSet<String> cleared = new LruSet<String>(400);
    /**
     * Overwritten in the constructor by update, which passes 5 as the default when reading the
     * configured value.
     */
    private int maxConcernedAttempts = 2;
    /**
     * Set by update; Strict disables the standard user agent entries in load, and only Moderate
     * lets concernedAdd promote entries by count.
     */
    private ProtectionLevel usernameLevel;
    /**
     * Epoch milliseconds of the next cleaner run, advanced by one day each time the cleaner runs.
     */
    private long nextRun;
    private Timer timer;
    /**
     * Guards bypassed, concerned and cleared; callers that time out on it skip their work
     * silently.
     */
    private final PermitSemaphore lock = new PermitSemaphore();
    // Singleton
    private static final proxyBypassAuthentication instance = new proxyBypassAuthentication();

    public static final proxyBypassAuthentication getInstance() {
        return (instance);
    }// getInstance

    /**
     * update must run before load, because load reads usernameLevel to decide whether standard
     * user agent entries start disabled.
     */
    private proxyBypassAuthentication() {
        // A null argument requests a full update, reading all three settings.
        this.update(null, null);
        // Later keyword changes arrive through update with the keyword as its argument.
        proxyConfiguration.getInstance().addObserver(this);

        // Add bypass entries of  old cfg file if they exist
        load();
        // First cleaner run is at the start of the next day: at 15:00 on day D, now plus one day
        // is 15:00 on D+1, which truncates to the start of D+1.
        nextRun = DateUtil.truncateToDay(System.currentTimeMillis() + DateUtil.millisPerDay);
        // A daemon timer, so it does not keep the JVM alive on shutdown.
        timer = new Timer(true);
        // Fixed-rate scheduling repeats every millisPerDay from the first run.
        timer.scheduleAtFixedRate(new ConcernedCleaner(), new Date(nextRun), DateUtil.millisPerDay);
    }

    /**
     * If authentication.xml exists, entries come only from it. Otherwise a list is built from the
     * legacy sources and then saved, so later loads take the first branch.
     */
    public void load() {
        String methodName = "load";
        if (FileUtils.fileExists(CONFIG_FILE)) {
            try {
                // fromXml replaces the whole bypassed set with the parsed entries, or leaves it
                // unchanged when parsing fails.
                fromXml(new FileInputStream(CONFIG_FILE));
            } catch (IOException ex) {
                loggingEvent.system("ERROR: Unable to read bypass authentication config file (" + CONFIG_FILE + "). " + ex);
            }
        } else {
            // Legacy sources: domain patterns in domains.xml, or failing that one domain per line
            // in bypass.cfg.
            String domainFile = utilProductPaths.createDbPath("domains.xml");
            String oldCfg = utilProductPaths.createDbPath("bypass.cfg");
            StringPatterns domainsPattern = new StringPatterns(domainFile);
            StringPatterns userAgentsPattern = new StringPatterns(utilProductPaths.createDbPath("useragents.xml"));
            // Standard user agents come from the list plugin; this is an empty pattern set when
            // none are available or reading them fails.
            StringPatterns standUserAgentPattern = getStandardUserAgents();

            // bypass.cfg is used only when domains.xml is absent and bypass.cfg exists; in every
            // other case domains.xml is loaded.
            if (!FileUtils.fileExists(domainFile) && FileUtils.fileExists(oldCfg)) {
                domainsPattern = readOldConfiguration(oldCfg);
            } else {
                domainsPattern.load();
            }

            // Standard user agents from the list can't be deleted and are disabled in strict mode
            lock.acquireUninterruptibly();
            // Each domain pattern becomes an entry with a url, no user agent, and reason USER.
            for (String domain : domainsPattern.getPatterns()) {
                ProxyBypassEntry entry = new ProxyBypassEntry(domain, null);
                entry.setReason(DisabledReason.USER);
                bypassed.add(entry);
            }
            // Standard list entries cannot be deleted, carry reason LIST, and start disabled when
            // the level is Strict.
            for (String userAgent : standUserAgentPattern.getPatterns()) {
                ProxyBypassEntry entry = new ProxyBypassEntry(null, userAgent);
                entry.setDeletable(false);
                entry.setReason(DisabledReason.LIST);
                if (usernameLevel == ProtectionLevel.Strict) {
                    entry.setDisabled(true);
                }
                bypassed.add(entry);
            }

            // User-added agents are read only when the file exists, each becoming a USER entry
            // with no url.
            if (FileUtils.fileExists(utilProductPaths.createDbPath("useragents.xml"))) {
                userAgentsPattern.load();
                for (String userAgent : userAgentsPattern.getPatterns()) {
                    ProxyBypassEntry entry = new ProxyBypassEntry(null, userAgent);
                    entry.setReason(DisabledReason.USER);
                    bypassed.add(entry);
                }
            }

            // Released before toDisk, because toDisk reads the entries through
            // getSortedConfiguredEntries, which takes this same lock.
            lock.release();
            toDisk();
        }
    }

    /**
     * A null argument rereads every setting. A String argument rereads only the setting with that
     * keyword, and other keywords change nothing.
     */
    @Override
    public void update(Observable o, Object obj) {
        String methodName = "updateNotification";
        boolean fullUpdate = (obj == null);
        String keyword = null;
        if (!fullUpdate && obj instanceof String) {
            keyword = (String) obj;
            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(CURRENT_CLASS_NAME, methodName, "Updating configuration keyword: " + keyword);
            }
        }

        if (fullUpdate || keyword.equals("username_miss_attempts")) {
            // 5 is passed as the default for a missing value; the count is compared in
            // concernedAdd to decide promotion.
            maxConcernedAttempts = DateFormatter2.parseInt(5, proxyConfiguration.getInstance().getParameter("username_miss_attempts"));
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(CURRENT_CLASS_NAME, methodName, "Maximum concerned attempts: " + maxConcernedAttempts);
            }
        }

        if (fullUpdate || keyword.equals("username_setting")) {
            // Any value other than "off" or "strict", in any case, gives Moderate, and "moderate"
            // is the default when unset.
            String setting = proxyConfiguration.getInstance().getParameter("username_setting", "moderate");
            if (setting.equalsIgnoreCase("off")) {
                this.usernameLevel = ProtectionLevel.Off;
            } else if (setting.equalsIgnoreCase("strict")) {
                this.usernameLevel = ProtectionLevel.Strict;
            } else {
                this.usernameLevel = ProtectionLevel.Moderate;
            }
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(CURRENT_CLASS_NAME, methodName, "Username Authentication Level(" + usernameLevel + "): " + setting);
            }
        }

        if (fullUpdate || keyword.equals("username_cleared_buffer")) {
            // 400 is passed as the default size for the cleared buffer.
            int bufferSize = DateFormatter2.parseInt(400, proxyConfiguration.getInstance().getParameter("username_cleared_buffer"));
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(CURRENT_CLASS_NAME, methodName, "Maximum Cleared List Size: " + bufferSize);
            }
            // The existing keys are copied into a new set of the configured capacity, so cleared
            // history survives a resize.
            LruSet<String> oldCleared = this.cleared;
            this.cleared = new LruSet<String>(bufferSize);
            this.cleared.addAll(oldCleared);
        }
    }

    /**
     * Reads the standard user agent list from the configured list plugin: a native plugin uses
     * proxy/useragents.xml under the utils path, and any other uses the plugin's war archive. On
     * any exception the error is logged and the patterns built so far are returned.
     */
    private StringPatterns getStandardUserAgents() {
        StringPatterns out = new StringPatterns();
        try {
            pluginCfgData cfg = listhackInterface.getInstance().getStandardListPlugin();
            if (cfg != null) {
                if (cfg.isNativeListPlugin()) {
                    String listFilename = utilProductPaths.createUtilsPath("proxy" + utilProductPaths.getFileSeparator() + "useragents.xml");
                    if (FileUtils.fileExists(listFilename)) {
                        out = new StringPatterns(listFilename);
                        out.load();
                    }
                } else if (FileUtils.fileExists(cfg.listFilenameGet())) {
                    warFileHandler war = new warFileHandler(cfg.listFilenameGet());
                    String warPath = null;
                    // The first subdirectory of /Lists, in listDirs order, whose Data folder holds
                    // useragents.xml supplies the list.
                    for (String filename : war.listDirs("/Lists")) {
                        String testDir = "/Lists/" + filename + "/Data";
                        String filenameUsed = testDir + "/useragents.xml";
                        if (war.fileExists(filenameUsed)) {
                            warPath = testDir;
                            break;
                        }
                    }
                    // The war stream is read fully by load before the stream and archive are
                    // closed.
                    InputStream inputStream = war.openInputStream(warPath + "/useragents.xml");
                    out = new StringPatterns(inputStream);
                    out.load();
                    inputStream.close();
                    war.close();
                }
            }
        } catch (Exception ex) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "getStandardUserAgents", ex);
            }
        }
        return (out);
    }

    /**
     * Marks the pair as not concerning so later concernedAdd calls ignore it, and drops any
     * pending concern for it. The key matches concernedAdd's: url "a.com/x" with agent "Foo" gives
     * "a.com/x", STX, "Foo", and a null part becomes the text "null" through string concatenation.
     */
    public void concernedClear(String url, String userAgent) {
        try {
            if (lock.tryAcquire(100, TimeUnit.MILLISECONDS)) {
                String key = url + StringUtil.STX_STRING + userAgent;
                // Added to cleared even when no concern existed, so the pair is ignored from now
                // on either way.
                cleared.add(key);
                ProxyBypassEntry old = concerned.remove(key);
                // Released before logging, so the lock is held only for the map changes.
                lock.release();
                if (old != null) {
                    if (logging.getInstance().pproxyReady()) {
                        logging.getInstance().pmed(CURRENT_CLASS_NAME, "concernedClear", "Concern has been confirmed false for (" + old.toString() + ").");
                    }
                } else if (logging.getInstance().pproxyReady()) {
                    logging.getInstance().pmed(CURRENT_CLASS_NAME, "concernedClear", "No concern for url(" + url + ") with user-agent (" + userAgent + ").");
                }
            }
        } catch (InterruptedException ex) {
            loggingEvent.system("ERROR: Interrupted while waiting for lock to add concerned url (" + url + ") with useragent (" + userAgent + ")." + ex);
        }
    }

    /**
     * Counts sightings per key. The first sighting creates the entry, and later ones update its
     * reason and count. In Moderate mode, a later sighting whose count reaches
     * maxConcernedAttempts moves the entry into bypassed and saves the list. The count check sits
     * only in the repeat branch, so promotion never happens on a key's first call, even when the
     * limit is 0 or 1.
     */
    public void concernedAdd(String url, String userAgent, DisabledReason reason) {
        try {
            if (lock.tryAcquire(100, TimeUnit.MILLISECONDS)) {
                boolean toDisk = false;
                String key = url + StringUtil.STX_STRING + userAgent;
                // A key cleared earlier is never counted again while it remains in the LRU set.
                if (cleared.contains(key)) {
                    if (logging.getInstance().pproxyReady()) {
                        logging.getInstance().pmed(CURRENT_CLASS_NAME, "concernedAdd", "Concerned (" + url + "," + userAgent + "," + reason.toString() + ") has already been cleared!");
                    }
                } else {
                    ProxyBypassEntry concern = concerned.get(key);
                    if (concern == null) {
                        concern = new ProxyBypassEntry(url, userAgent);
                        // The first sighting is recorded here as well, so the count starts from
                        // this call.
                        concern.recordUse();
                        concern.setReason(reason);
                        concerned.put(key, concern);
                        if (logging.getInstance().pproxyReady()) {
                            logging.getInstance().pmed(CURRENT_CLASS_NAME, "concernedAdd", "Added concern match(" + concern + ").");
                        }
                    } else {
                        // The latest reason overwrites the stored one on every repeat sighting.
                        concern.setReason(reason);
                        concern.recordUse();
                        if (logging.getInstance().pproxyReady()) {
                            logging.getInstance().pmed(CURRENT_CLASS_NAME, "concernedAdd", "Concern match(" + concern + ") for the " + concern.getCount() + " time.");
                        }
                        if (usernameLevel == ProtectionLevel.Moderate && concern.getCount() >= maxConcernedAttempts) {

                            // Set under the lock but acted on after release, since toDisk needs
                            // the lock itself.
                            toDisk = true;
                            // When an equal entry is already configured, such as a disabled one,
                            // add returns false and that existing entry is re-enabled instead; the
                            // concern object is then dropped.
                            if (!bypassed.add(concern)) {
                                for (ProxyBypassEntry entry : bypassed) {
                                    if (entry.equals(concern)) {
                                        entry.setDisabled(false);
                                        break;
                                    }
                                }
                            }
                            // Removed from concerned after promotion so the pair is not counted
                            // twice.
                            concerned.remove(key);

                            if (logging.getInstance().pproxyReady()) {
                                logging.getInstance().pmed(CURRENT_CLASS_NAME, "concernedAdd", "Upgrading concern match(" + concern + ") to bypassed!");
                            }
                        }
                    }
                }
                lock.release();

                if (toDisk) {
                    toDisk();
                }
            }
        } catch (InterruptedException ex) {
            loggingEvent.system("ERROR: Interrupted while waiting for lock to add concerned url (" + url + ") with useragent (" + userAgent + ")." + ex);
        }
    }

    /**
     * A targetId of -1 only adds. Any other id first deletes the entry with that id and then adds
     * the new one, so an edit is a delete followed by an add. The delete and the add each take the
     * lock separately, and neither saves to disk.
     */
    public void editConfigured(int targetId, String url, String userAgent) {
        if (targetId != -1) {
            delete(targetId);
        }

        try {
            ProxyBypassEntry entry = new ProxyBypassEntry(url, userAgent);
            // Entries added here carry reason USER and default deletable and disabled flags.
            entry.setReason(DisabledReason.USER);
            if (lock.tryAcquire(100, TimeUnit.MILLISECONDS)) {
                bypassed.add(entry);
                if (logging.getInstance().pproxyReady()) {
                    logging.getInstance().pmed(CURRENT_CLASS_NAME, "editConfigured", "Modified/Added bypass match(" + entry + ")!");
                }
                lock.release();
            }
        } catch (InterruptedException ex) {
            loggingEvent.system("ERROR: Interrupted while waiting for lock to add concerned url (" + url + ") with useragent (" + userAgent + ")." + ex);
        }
    }

    /**
     * Removes the first configured entry with the given id; no match leaves the set unchanged.
     */
    public void delete(int id) {
        try {
            if (lock.tryAcquire(100, TimeUnit.MILLISECONDS)) {
                ProxyBypassEntry toRemove = null;
                for (ProxyBypassEntry bEntry : bypassed) {
                    if (bEntry.getId() == id) {
                        toRemove = bEntry;
                        if (logging.getInstance().pproxyReady()) {
                            logging.getInstance().pmed(CURRENT_CLASS_NAME, "concernedAdd", "Delete configured match(" + bEntry.toString() + ")!");
                        }
                        break;
                    }
                }
                // Removal happens after the loop, because removing from a HashSet while iterating
                // it throws ConcurrentModificationException.
                if (toRemove != null) {
                    bypassed.remove(toRemove);
                }
                lock.release();
            }
        } catch (InterruptedException ex) {
            loggingEvent.system("ERROR: Interrupted while waiting for lock to toggle concerned entry (" + id + ")." + ex);
        }
    }

    /**
     * Sets the disabled flag on every configured entry to the given value, the standard list
     * entries included.
     */
    public void updateStatus(boolean disableState) {
        try {
            if (lock.tryAcquire(100, TimeUnit.MILLISECONDS)) {
                for (ProxyBypassEntry entry : bypassed) {
                    entry.setDisabled(disableState);
                }
                lock.release();
            }
        } catch (InterruptedException ex) {
            loggingEvent.system("ERROR: Interrupted while waiting for lock to set disabled flag." + ex);
        }
    }

    /**
     * Flips the disabled flag of the first configured entry with the given id; no match changes
     * nothing.
     */
    public void toggle(int id) {
        try {
            if (lock.tryAcquire(100, TimeUnit.MILLISECONDS)) {
                for (ProxyBypassEntry entry : bypassed) {
                    if (entry.getId() == id) {
                        entry.setDisabled(!entry.isDisabled());
                        if (logging.getInstance().pproxyReady()) {
                            logging.getInstance().pmed(CURRENT_CLASS_NAME, "concernedAdd", "Toggling configured match(" + id + ") to (" + entry.isDisabled() + ")!");
                        }
                        break;
                    }
                }
                lock.release();
            }
        } catch (InterruptedException ex) {
            loggingEvent.system("ERROR: Interrupted while waiting for lock to toggle concerned entry (" + id + ")." + ex);
        }
    }

    /**
     * Moves the concerned entry with the given id into bypassed whatever the level or count. If an
     * equal entry is already configured, add keeps the existing one and the concern is still
     * removed.
     */
    public void upgradeConcern(int id) {
        try {
            if (lock.tryAcquire(100, TimeUnit.MILLISECONDS)) {
                String concernKey = null;
                for (Map.Entry<String, ProxyBypassEntry> entry : concerned.entrySet()) {
                    ProxyBypassEntry e = entry.getValue();
                    if (e.getId() == id) {
                        concernKey = entry.getKey();
                        bypassed.add(e);
                        break;
                    }
                }
                // The map key is removed after the loop, because removing during entrySet
                // iteration would throw ConcurrentModificationException.
                if (concernKey != null) {
                    concerned.remove(concernKey);
                    if (logging.getInstance().pproxyReady()) {
                        logging.getInstance().pmed(CURRENT_CLASS_NAME, "concernedAdd", "Upgrading concern match(" + concernKey + ") to bypassed!");
                    }
                }
                lock.release();
            }
        } catch (InterruptedException ex) {
            loggingEvent.system("ERROR: Interrupted while waiting for lock to uprade concerned entry (" + id + ")." + ex);
        }
    }

    /**
     * Empties concerned but leaves cleared untouched, so cleared pairs stay ignored after the
     * daily wipe.
     */
    public void clearConcern() {
        try {
            if (lock.tryAcquire(100, TimeUnit.MILLISECONDS)) {
                concerned.clear();
                if (logging.getInstance().pproxyReady()) {
                    logging.getInstance().pmed(CURRENT_CLASS_NAME, "concernedAdd", "Clearing all concerns!");
                }
                lock.release();
            }
        } catch (InterruptedException ex) {
            loggingEvent.system("ERROR: Interrupted while waiting for lock to clear concerns." + ex);
        }
    }

    /**
     * Replaces the configured entries with the given ones. The caller's set object is not kept,
     * but the entry objects are shared.
     */
    public void setBypassed(HashSet<ProxyBypassEntry> set) {
        try {
            if (lock.tryAcquire(100, TimeUnit.MILLISECONDS)) {
                bypassed.clear();
                bypassed.addAll(set);
                lock.release();
            }
        } catch (InterruptedException ex) {
            loggingEvent.system("ERROR: Interrupted while waiting for lock to set concerned entries (" + set.size() + ")." + ex);
        }
    }

    /**
     * Returns true on the first entry whose tryMatch accepts the request and records a use on it.
     * It also returns false when the lock times out, so callers cannot tell a timeout from no
     * match. HashSet order is unspecified, so with several matching entries it is not defined
     * which one records the use.
     */
    public boolean check(String domain, String url, String userAgent) {
        boolean found = false;
        try {
            if (lock.tryAcquire(100, TimeUnit.MILLISECONDS)) {
                if (!bypassed.isEmpty()) {
                    for (ProxyBypassEntry entry : bypassed) {
                        if (entry.tryMatch(domain, url, userAgent)) {
                            if (logging.getInstance().pproxyReady()) {
                                logging.getInstance().pmed(CURRENT_CLASS_NAME, "check", "Found bypassed entry match with " + entry.toString());
                            }
                            entry.recordUse();
                            found = true;
                            break;
                        }
                    }
                }

                lock.release();
            }
        } catch (InterruptedException ex) {
            loggingEvent.system("ERROR: Interrupted while waiting for lock to check url (" + url + ") with useragent (" + userAgent + ")");
        }
        return (found);
    }

    /**
     * Each section takes the lock separately through its getter, so the two lists may come from
     * different moments.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Configured: \n");
        for (ProxyBypassEntry entry : getSortedConfiguredEntries()) {
            buffer.append("\t").append(entry.toString()).append("\n");
        }
        buffer.append("Concerned: \n");
        for (ProxyBypassEntry entry : getSortedConcernedEntries()) {
            buffer.append("\t").append(entry).append("\n");
        }
        return (buffer.toString());
    }

    /**
     * Copies under the lock and sorts after release to keep the lock brief; on timeout the list is
     * returned empty.
     */
    public List<ProxyBypassEntry> getSortedConcernedEntries() {
        List<ProxyBypassEntry> out = new ArrayList<ProxyBypassEntry>();
        try {
            if (lock.tryAcquire(100, TimeUnit.MILLISECONDS)) {
                for (ProxyBypassEntry entry : concerned.values()) {
                    out.add(entry);
                }
                lock.release();
                Collections.sort(out, ConnectionComparators.lastTimeComparator());
            }
        } catch (InterruptedException ex) {
            loggingEvent.system("ERROR: Interrupted while waiting for lock to bundle entries");
        }

        return (out);
    }

    /**
     * Same approach as getSortedConcernedEntries, over the configured set; toXml and toDisk build
     * on this list.
     */
    public List<ProxyBypassEntry> getSortedConfiguredEntries() {
        List<ProxyBypassEntry> out = new ArrayList<ProxyBypassEntry>();
        try {
            if (lock.tryAcquire(100, TimeUnit.MILLISECONDS)) {
                for (ProxyBypassEntry entry : bypassed) {
                    out.add(entry);
                }
                lock.release();
                Collections.sort(out, ConnectionComparators.lastTimeComparator());
            }
        } catch (InterruptedException ex) {
            loggingEvent.system("ERROR: Interrupted while waiting for lock to bundle entries");
        }
        return (out);
    }

    /**
     * Each entry element holds set children, each carrying one attribute whose name, in any case,
     * selects the field: url, useragent, deletable, disabled or reason. For example, a set with
     * url="a.com" gives the url. Fields left unset default to null url and agent, deletable true,
     * disabled false and reason 0. On any exception the error is logged and the current entries
     * stay unchanged.
     */
    private void fromXml(InputStream input) throws IOException {
        try {
            HashSet<ProxyBypassEntry> entries = new HashSet<ProxyBypassEntry>();
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Reject DOCTYPE declarations so no external entities get resolved
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document rawXml = factory.newDocumentBuilder().parse(input);
            NodeList entryNodes = rawXml.getElementsByTagName("entry");
            for (int i = 0; i < entryNodes.getLength(); i++) {
                Element entryElement = (Element) entryNodes.item(i);
                NodeList setNodes = entryElement.getElementsByTagName("set");
                String url = null, userAgent = null;
                boolean disabled = false, deletable = true;
                int reason = 0;
                for (int j = 0; j < setNodes.getLength(); j++) {
                    Element setElement = (Element) setNodes.item(j);
                    // Only the first attribute of each set element is read, so each field needs
                    // its own set element.
                    Node node = setElement.getAttributes().item(0);
                    if (node != null) {
                        if (node.getNodeName().equalsIgnoreCase("url")) {
                            url = node.getNodeValue();
                        } else if (node.getNodeName().equalsIgnoreCase("useragent")) {
                            userAgent = node.getNodeValue();
                        } else if (node.getNodeName().equalsIgnoreCase("deletable")) {
                            // Any value other than "true", in any case, reads as false.
                            deletable = node.getNodeValue().equalsIgnoreCase("true");
                        } else if (node.getNodeName().equalsIgnoreCase("disabled")) {
                            disabled = node.getNodeValue().equalsIgnoreCase("true");
                        } else if (node.getNodeName().equalsIgnoreCase("reason")) {
                            // 0 is passed as the default when parsing the reason number.
                            reason = DateFormatter2.parseInt(0, node.getNodeValue());
                        }
                    }
                }
                ProxyBypassEntry entry = new ProxyBypassEntry(url, userAgent);
                entry.setDeletable(deletable);
                entry.setDisabled(disabled);
                entry.setReason(reason);
                entries.add(entry);
            }

            // The whole parsed set replaces bypassed at once, under the lock.
            setBypassed(entries);
        } catch (Exception ex) {
            loggingEvent.system("ERROR: Invalid bypass authentication xml file. " + ex);
        }
    }

    /**
     * Wraps each entry's own XML, indented by a tab, in a top element, in the order of
     * getSortedConfiguredEntries.
     */
    public String toXml() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<top>\n");
        for (ProxyBypassEntry entry : getSortedConfiguredEntries()) {
            buffer.append(entry.toXml("\t")).append("\n");
        }
        buffer.append("</top>");
        return (buffer.toString());
    }

    /**
     * Builds the XML first, then deletes and rewrites the config file. Bytes use the platform
     * default charset, and any Throwable is logged rather than thrown.
     */
    public void toDisk() {
        try {
            // Measures the save for the log message.
            RequestTimer timer = new RequestTimer();
            String base = toXml();
            FileUtils.deleteFile(CONFIG_FILE);
            FileOutputStream fos = new FileOutputStream(CONFIG_FILE);
            fos.write(base.getBytes());
            fos.close();
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(CURRENT_CLASS_NAME, "toDisk", "Just saved to disk (" + CONFIG_FILE + ") " + timer.describe());
            }
        } catch (Throwable e) {
            loggingEvent.system("ERROR: unable to update \"" + CONFIG_FILE + "\"." + e);
        }
    }

    /**
     * Adds every line of the file as a pattern, blank lines included. A missing file gives an
     * empty result, and an IOException returns the patterns read so far.
     */
    public StringPatterns readOldConfiguration(String configFile) {
        StringPatterns out = new StringPatterns();
        try {
            String line;
            File file = new File(configFile);
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader buin = new BufferedReader(isr);
                while ((line = buin.readLine()) != null) {
                    out.addPattern(line);
                }
                buin.close();
            } else {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(CURRENT_CLASS_NAME, "readOldConfiguration", "no \""
                            + configFile + "\" file to read");
                }
            }
        } catch (IOException ioe) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "readOldConfiguration", ioe);
            }
        }
        return (out);

    }

    /**
     * Returns one self-closing object element naming this class after the prefix: prefix "\t"
     * gives a tab, then <object instance="wc.proxy.proxyBypassAuthentication" />.
     */
    public String toXmlScript(String prefix) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(prefix).append("<object instance=\"").append(getClass().getName()).append("\" />");
        return (buffer.toString());
    }

    public final long nextRunGet() {
        return (nextRun);
    }

    /**
     * Returns the live LRU set rather than a copy, and update may replace it, so a held reference
     * can stop reflecting later changes.
     */
    public final Set<String> clearedGet() {
        return (cleared);
    }

    /**
     * The four files this class reads or writes: the current config plus the three legacy sources.
     */
    public final List<String> filesGet() {
        List<String> out = new ArrayList<String>();
        out.add(CONFIG_FILE);
        out.add(utilProductPaths.createDbPath("domains.xml"));
        out.add(utilProductPaths.createDbPath("useragents.xml"));
        out.add(utilProductPaths.createDbPath("bypass.cfg"));
        return (out);
    }

    /**
     * Daily timer task that wipes the concerned map and then advances nextRun by a day.
     */
    private class ConcernedCleaner extends TimerTask {

        /**
         * Log label used in place of the outer class name.
         */
        private static final String cleanerName = "concernedCleaner";

        @Override
        public void run() {
            String methodName = "run";
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(cleanerName, methodName, "Concerned cleaner waking up...");
            }
            // Every Throwable is caught, because an exception escaping a TimerTask ends the Timer
            // thread and stops all later runs.
            try {
                proxyBypassAuthentication.this.clearConcern();
            } catch (Throwable t) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(cleanerName, methodName, "ERROR: During cleanup of concerned entries. " + t);
                }
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perrStackTrace(cleanerName, methodName, t);
                }
            }
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(cleanerName, methodName, "Concerned cleaner sleeping...");
            }
            // Set the next run time
            nextRun += DateUtil.millisPerDay;
        }
    }
}// proxyBypassAuthentication
