/*
 * Backs the logfile configuration screens. It keeps the wizard's form values in the session and
 * turns them into a per-user temporary configuration in cfsCfgMaster.xmgr. It also queues search,
 * import and delete jobs, and reports configurations and their logfiles as JSON strings. State is
 * shared rather than held here: wizard values live in the jettySessionData under WIZARD,
 * configurations live in xmgr, and settings live in cfg, which data.applyChanges persists. The
 * wizard flow is value setters, then startSearchJob, then polling getSearchJobData, then
 * createLogfileConfiguration, which promotes the temp configuration and closes the wizard. The
 * array methods merge the local JSON from getLogfiles, getLogsForImport or getLogsForDelete with
 * replies from members, and importLogfiles and deleteImportedLogs later split that JSON's per-file
 * keys to route work locally or to a member.
 */
package wc.jetty.jal;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CategoryConstants;
import unnamed.CompressedFileHelper;
import unnamed.DateFormatter2;
import unnamed.DateUtil;
import unnamed.FileUtils;
import unnamed.ImportDataDeleteJob;
import unnamed.JobLabels;
import unnamed.JobQueueCommands;
import unnamed.Job;
import unnamed.LogConfigRegistry;
import unnamed.LogImportJob;
import unnamed.LogfileData;
import unnamed.LogfileSearchJob;
import unnamed.ArrayLogfileConfiguration;
import unnamed.NetworkManager;
import unnamed.ProxyType;
import unnamed.RemoteLogUtils;
import unnamed.SystemUtils;
import unnamed.StringUtil;
import unnamed.UrlDownloader;
import unnamed.ProxyServer;

import wc.cf.server.cfsCfgMaster;
import wc.jetty.jettySessionData;
import wc.jetty.jettySessionManager;
import wc.reporter.parser.LogfileConfiguration;
import wc.utils.array.array;
import wc.utils.array.arrayData;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;
import wc.utils.xml.xmlLogfiles;
import wc.utils.xml.xmlLogfilesDb;

public class jalLogfileConfiguration {

    static private final String CURRENT_CLASS_NAME = "jalLogfileConfiguration";
    /**
     * Upper bound for aliases in createLogfileConfiguration: a longer sanitized alias is cut to
     * its first MAX_ALIAS - 1 characters, so a 60-character alias ends up 54 characters long.
     */
    static private final int MAX_ALIAS = 55;
    /**
     * Byte total of compressed files in the wizard path above which isCompressWarning raises its
     * warning; the comparison is a strict greater-than, so a total exactly equal to this value
     * gives no warning.
     */
    static private final long COMPRESS_WARNING_BYTES = 41219000;

    /**
     * Null when the no-argument constructor is used; the wizard accessors and the search-job
     * methods then do nothing or return null.
     */
    private final jettySessionData session;

    /**
     * Configuration object taken from the array singleton at construction; the settings methods
     * read and write this reference directly, while some other methods fetch cfg from
     * array.getInstance() again themselves.
     */
    private cfsCfgMaster cfg = null;
    /**
     * Its applyChanges() is called after settings change; a false return is only logged, and
     * values already written to cfg stay in place.
     */
    private ProxyServer data = null;

    /**
     * Name of the wizard in the session; the search-job methods and createLogfileConfiguration
     * also fetch it through session.getObject(WIZARD) as a HashMap and look up the same labels
     * ("type", "path", "uid" and so on) that the value setters store.
     */
    private static final String WIZARD = "logfileWizard";

    /**
     * Placeholder shown instead of a stored database password; getLogfileConfigDbData sends it out
     * for existing database configurations and setLogfileConfigDataDb swaps it back for the stored
     * password when it comes back unchanged.
     */
    private static final String PASSWORD_MASK = "********";

    /**
     * Instance with no session, usable for the configuration, job and JSON methods; wizard calls
     * on it have no effect.
     */
    public jalLogfileConfiguration() {
        session = null;
        cfg = array.getInstance().cfgGet();
        data = array.getInstance().dataGet();
    }

    /**
     * Binds the instance to the session with the given id; if the session manager returns null the
     * instance behaves like the no-argument one.
     */
    public jalLogfileConfiguration(final String sessionId) {
        session = jettySessionManager.getInstance().getSession(sessionId);
        cfg = array.getInstance().cfgGet();
        data = array.getInstance().dataGet();
    }

    /**
     * Returns one of four values by label, read from the current cfg of the array singleton so no
     * instance is needed; any other label yields null.
     */
    static public final Object cfgGet(final String label) {
        Object obj = null;

        final cfsCfgMaster cfgLocal = array.getInstance().cfgGet();
        // Boolean that is true when the license reports standalone mode or array membership.
        if (label.equals("useWizard")) {
            obj = (cfsCfgMaster.licenseFeatures.isStandaloneMode() || cfsCfgMaster.licenseFeatures.isArrayMember());
        }
        else if (label.equals("alias")) {
            obj = cfgLocal.getServerAliasName();
        }
        else if (label.equals("loggerdaemonport")) {
            obj = cfgLocal.getLoggerDaemonPort();
        }
        else if (label.equals("logginglocalpath")) {
            obj = cfgLocal.getLoggerLocalPath();
        }
        return obj;
    }


    final public boolean isDataManagerEnabled() {
        return (cfg.isImportingData());
    }

    /**
     * Adds the wizard to the session under WIZARD; the other wizard methods address it by that
     * same name.
     */
    public void startLogfileConfigWizard() {
        if (session != null) {
            session.addWizard(WIZARD);
        }
    }

    /**
     * createLogfileConfiguration calls this at its end, after the temp configuration has been
     * promoted.
     */
    public void stopLogfileConfigWizard() {
        if (session != null) {
            session.removeWizard(WIZARD);
        }
    }

    public void setLogfileConfigWizardValue(final String label, final String data) {
        if (session != null) {
            session.setWizardValue(WIZARD, label, data);
        }
    }

    /**
     * Clears a label by reading it with the remove flag set and discarding the result.
     */
    public void unsetLogfileConfigWizardValue(final String label) {
        getLogfileConfigWizardValue(label, true);
    }

    /**
     * Returns the stored value without removing it; null when the label was never set or there is
     * no session.
     */
    public Object getLogfileConfigWizardValue(final String label) {
        return (getLogfileConfigWizardValue(label, false));
    }

    /**
     * Single path for reading and clearing, with doRemove passed through to the session so one
     * call can fetch and drop a value.
     */
    private Object getLogfileConfigWizardValue(final String label, final boolean doRemove) {
        Object obj = null;

        if (session != null) {
            obj = session.getWizardValue(WIZARD, label, doRemove);
        }
        return obj;
    }

    /**
     * Queues the logfile search for the wizard's settings at most once per stored job. The job is
     * kept in the wizard map under "job", so later calls see it and do nothing until
     * cancelSearchJob removes it.
     */
    public void startSearchJob() {
        final String methodName = "startSearchJob";

        if (session != null) {
            @SuppressWarnings("unchecked")
            final HashMap<String, Object> wizard = (HashMap<String, Object>) session.getObject(WIZARD);
            if (wizard != null) {
                final LogfileSearchJob deviceJob = (LogfileSearchJob) wizard.get("job");
                final Job runningJob = jobQueue.getInstance().getCurrentRunningData();
                // Identity comparison: the job stored in the wizard is the very object the queue
                // is running, so there is nothing to start.
                if ((runningJob != null) && (runningJob == deviceJob)) {
                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(CURRENT_CLASS_NAME, methodName, "Job is already running!, do nothing");
                    }
                }
                else if ((deviceJob == null) && (jobQueue.getInstance().isJobEnqueued(JobLabels.logfilesLabel()) == false)) {

                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(CURRENT_CLASS_NAME, methodName, "Adding job to Queue");
                    }

                    // Stores a temporary configuration for the logged-in user from the wizard
                    // fields; the type is passed by its name via getTypeValue, and an unparseable
                    // date format becomes -1 through DateFormatter2.parseInt.
                    cfsCfgMaster.xmgr.addTemp(session.authUserGet(), (String) getTypeValue((String) wizard.get("type"), "name"),
                            (String) wizard.get("path"), (String) wizard.get("port"), (String) wizard.get("database"),
                            (String) wizard.get("username"), (String) wizard.get("password"), DateFormatter2.parseInt(-1, (String) wizard.get("dateformat")));

                    // The job is queued only if the manager now holds a temp configuration for
                    // this user; otherwise no job is stored and a later call can try again.
                    if (cfsCfgMaster.xmgr.getTemp(session.authUserGet()) != null) {
                        // queue a job that tests for valid logfiles
                        final LogfileSearchJob newJob = new LogfileSearchJob(array.getInstance().cfgGet(), null, false);
                        newJob.setOwner(session.authUserGet());
                        // The job receives the wizard's uid, type name, path and date format
                        // through its filter setters.
                        newJob.setFilterStart((String) wizard.get("uid"));

                        newJob.setFilterGroup((String) getTypeValue((String) wizard.get("type"), "name"));
                        newJob.setFilterStop((String) wizard.get("path"));
                        newJob.setFilterFrequency((String) wizard.get("dateformat"));
                        // Makes the job check the temporary configuration stored above rather than
                        // the saved ones.
                        newJob.setUseTempLogs(true);
                        jobQueue.getInstance().enqueue(newJob, true);
                        // Stored so getSearchJobData can report its progress and cancelSearchJob
                        // can stop it.
                        wizard.put("job", newJob);
                    }
                }
                else {
                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(CURRENT_CLASS_NAME, methodName, "Job has finished running, or is in queue, do nothing");
                    }
                }
            }
        }
    }

    /**
     * Detaches the search job from the wizard. A job not yet completed is cancelled, while a
     * finished job with at least one valid logfile leaves "success" = true in the wizard map.
     */
    public void cancelSearchJob() {
        final String methodName = "cancelSearchJob";

        if (session != null) {
            @SuppressWarnings("unchecked")
            final HashMap<String, Object> wizard = (HashMap<String, Object>) session.getObject(WIZARD);
            if (wizard != null) {

                // remove() rather than get(): after this call startSearchJob may queue a fresh
                // job.
                final LogfileSearchJob deviceJob = (LogfileSearchJob) wizard.remove("job");
                if (deviceJob != null) {
                    if (deviceJob.isCompleted() == false) {
                        deviceJob.cancelJob();
                        if (logging.getInstance().pdebugReady()) {
                            logging.getInstance().pdebug(CURRENT_CLASS_NAME, methodName, "Cancelled logfile search job!");
                        }
                    }
                    else {
                        if (deviceJob.getValidCount() > 0) {
                            wizard.put("success", true);
                        }

                        if (logging.getInstance().pdebugReady()) {
                            logging.getInstance().pdebug(CURRENT_CLASS_NAME, methodName, "Logfile search job already finished!");
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the progress JSON for the wizard page; with no session, wizard map or job it returns
     * "{}".
     */
    public String getSearchJobData() {
        final String methodName = "getSearchJobData";
        JSONObject obj = new JSONObject();

        if (session != null) {
            @SuppressWarnings("unchecked")
            final HashMap<String, Object> wizard = (HashMap<String, Object>) session.getObject(WIZARD);
            if (wizard != null) {
                final LogfileSearchJob deviceJob = (LogfileSearchJob) wizard.get("job");
                if (deviceJob != null) {
                    try {
                        obj = deviceJob.toJson();
                        // Defaults to not running; only the branch that finds the job executing
                        // sets it to true.
                        obj.put("running", false);

                        final Job runningJob = jobQueue.getInstance().getCurrentRunningData();
                        if ((runningJob != null) && (runningJob == deviceJob)) {
                            obj.put("status", "Searching for valid logfiles.");
                            obj.put("running", true);
                            // compressed_bytes exists only after isCompressWarning found more
                            // compressed data than COMPRESS_WARNING_BYTES, so the warning text
                            // appears only in that case and only while the job runs.
                            if (wizard.get("compressed_bytes") != null) {
                                final String size = StringUtil.formatBytes((String) wizard.get("compressed_bytes"));
                                // A formatted value of "-1.0" suppresses the warning.
                                if (size.equals("-1.0") == false) {
                                    obj.put("compress_warning", "Validating " + size + " of compressed logfiles. This might take a few minutes...");
                                }
                            }
                        }
                        else if (jobQueue.getInstance().isJobEnqueued(JobLabels.logfilesLabel()) == true) {
                            obj.put("status", "The job is in the queue.");
                        }
                        else {
                            obj.put("status", "Validation process complete. Click 'Next' Button to continue.");

                            // Completion text differs for the two database-backed types tested
                            // here, which have no individual files to check.
                            if (ProxyType.isTmgType(deviceJob.getFilterGroup()) || ProxyType.isIsaType(deviceJob.getFilterGroup())) {
                                obj.put("currentFile", "Database files have been checked.");
                            }
                            else {
                                obj.put("currentFile", "All files have been checked.");
                            }
                        }
                    }
                    catch (Exception e) {
                        // Any failure while building the JSON is logged, and whatever was built so
                        // far is still returned, possibly just the job's own JSON.
                        if (logging.getInstance().perrReady()) {
                            logging.getInstance().perr(CURRENT_CLASS_NAME, methodName, "ERROR:(" + e + ")");
                        }
                        if (logging.getInstance().perrReady()) {
                            logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, methodName, e);
                        }
                    }
                }
            }
        }
        return (obj.toString());
    }

    /**
     * Returns the path of the first configuration whose alias is not the name of an array member
     * known to the singleton. When every configuration is such a member entry, or there are none,
     * the logger's local path is returned.
     */
    public String getProxyLoggingPath() {
        String loggingLocalPath = array.getInstance().cfgGet().getLoggerLocalPath();
        for (xmlLogfiles temp : cfsCfgMaster.xmgr.getXmlLogfiles()) {
            arrayData tempArray = array.getInstance().arrayDataGet(temp.aliasGet());
            if (tempArray == null) {
                loggingLocalPath = temp.pathGet();
                break;
            }
        }
        return (loggingLocalPath);
    }

    /**
     * Returns the alias, display type or path of the configuration with the given uid, with the
     * key matched case-insensitively; an unknown uid or key yields null.
     */
    public String getConfigurationValue(final String uid, final String key) {
        String value = null;
        final xmlLogfiles xmlLogfiles = cfsCfgMaster.xmgr.getXmlLogfiles(uid);

        if (xmlLogfiles != null) {
            if (key.equalsIgnoreCase("alias")) {
                value = xmlLogfiles.aliasGet();
            }
            else if (key.equalsIgnoreCase("type")) {
                value = getTypeOfProxyDisplayName(xmlLogfiles);
            }
            else if (key.equalsIgnoreCase("path")) {
                value = xmlLogfiles.pathGet();
            }
        }
        return value;
    }

    /**
     * Answers questions about a logfile type, given either as a numeric index into ProxyType's
     * types or as a name registered in LogConfigRegistry; an unknown key yields null.
     */
    public Object getTypeValue(final String type, final String key) {
        Object value = null;

        if (key.equalsIgnoreCase("isDbType")) {
            // True for any of the four database type checks listed; the type string is passed to
            // them as is.
            value = (ProxyType.isTmgType(type) || ProxyType.isSqlType(type) || ProxyType.isIsaType(type) || ProxyType.isSqlServerType(type));
        }
        else if (key.equalsIgnoreCase("defaultPath")) {
            // A non-numeric type parses to -1 before reaching ProxyType. If the answer is "UNKNOWN
            // Proxy", the type string is looked up in LogConfigRegistry and its default path is
            // used when a config is registered; otherwise "UNKNOWN Proxy" is returned.
            value = ProxyType.getDefaultPath(DateFormatter2.parseInt(-1, type));
            if (value.equals("UNKNOWN Proxy")) {
                final LogfileConfiguration logConfig = LogConfigRegistry.getInstance().getConfig(type);
                if (logConfig != null) {
                    value = logConfig.defaultPathGet();
                }
            }
        }
        else if (key.equalsIgnoreCase("defaultDateFormat")) {
            value = ProxyType.getDefaultDateFormat(DateFormatter2.parseInt(-1, type));
        }
        else if (key.equalsIgnoreCase("name")) {
            value = getLogfileTypeName(type);
        }
        else if (key.equalsIgnoreCase("dateFormatConfigurable")) {
            value = ProxyType.isDateFormatConfigurable(DateFormatter2.parseInt(-1, type));
        }
        return value;
    }

    /**
     * Maps a numeric type to its ProxyType name and passes any other string through unchanged, so
     * registry names keep their own name; the string "-1" also comes back unchanged.
     */
    private String getLogfileTypeName(final String type) {
        final int typeInt = DateFormatter2.parseInt(-1, type);
        if (typeInt == -1) {
            return type;
        }
        return ProxyType.getTypeName(typeInt);
    }

    /**
     * True when listing the directory gives at least one entry, as FileUtils.listFiles2 defines
     * entries.
     */
    final public boolean checkDirectory(final String dirPath) {
        return (FileUtils.listFiles2(dirPath).isEmpty() == false);
    }

    /**
     * Returns the parent directory when the path names an existing file, and otherwise the input
     * as given, so a directory or a nonexistent path passes through unchanged.
     */
    final public String findDirectory(final String logFilePath) {
        String logDir = logFilePath;
        try {
            final File dir = new File(logFilePath);
            if (dir.isFile()) {
                logDir = dir.getParent();
            }
        }
        catch (Exception ex) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, "findDirectory", "ERROR:" + ex);
            }
        }

        return (logDir);
    }

    /**
     * True only when adding a new configuration (uid "-1") and the manager reports an existing one
     * with the same type, path and date format; an edit never counts as a duplicate here. The
     * wizard must hold a uid, since it is dereferenced directly.
     */
    final public boolean isDuplicateConfig() {
        final String type = (String) getLogfileConfigWizardValue("type");
        final String path = (String) getLogfileConfigWizardValue("path");
        final String dateFormat = (String) getLogfileConfigWizardValue("dateformat");
        final String uid = (String) getLogfileConfigWizardValue("uid");
        final String typeName = getLogfileTypeName(type);
        return (uid.equals("-1") && (cfsCfgMaster.xmgr.duplicateCheck(typeName, path, DateFormatter2.parseInt(-1, dateFormat), type)));
    }

    /**
     * True unless cfg reports the logger as disabled.
     */
    final public boolean isApplianceLoggerSetup() {
        final cfsCfgMaster cfgLocal = array.getInstance().cfgGet();
        return (cfgLocal.isLoggerDisabled2() == false);
    }

    /**
     * Sums the sizes of compressed files directly in the wizard path, for non-database types, and
     * stops once the running total exceeds COMPRESS_WARNING_BYTES. Example: three compressed files
     * of 20,000,000 bytes give totals of 20,000,000, then 40,000,000, then 60,000,000; only the
     * last exceeds the threshold, so "60000000" is stored as compressed_bytes.
     */
    final public boolean isCompressWarning() {
        boolean isWarning = false;
        final String type = (String) getLogfileConfigWizardValue("type");
        final String path = (String) getLogfileConfigWizardValue("path");
        // Database-backed types have no files to inspect, so they never produce the warning.
        if (isLogConfigDbType(type) == false) {
            // we check the logfiles in path for compressed
            final Vector<String> fileV = FileUtils.listFiles2(path);
            long numBytes = 0;
            for (int i = 0; i < fileV.size(); ++i) {
                final String fileName = fileV.get(i);
                // Names from listFiles2 are joined to the path with the product's file separator
                // before the compression check.
                final String filePath = path + utilProductPaths.getFileSeparator() + fileName;
                if (CompressedFileHelper.isCompressed(filePath) == true) {
                    final long fileSize = FileUtils.getFileSize(filePath);
                    numBytes += fileSize;
                    if (numBytes > COMPRESS_WARNING_BYTES) {
                        // display warning
                        isWarning = true;
                        // Saved in the wizard for getSearchJobData, which shows the formatted size
                        // while the search job runs.
                        setLogfileConfigWizardValue("compressed_bytes", numBytes + "");
                        break;
                    }
                }
            }
        }
        return (isWarning);
    }

    /**
     * Reads the current user's temp configuration, so it needs a session-bound instance; true only
     * when that configuration has at least one valid log.
     */
    final public boolean isLogfileConfigSuccess() {
        boolean isSuccess = false;

        final xmlLogfiles xmlLogfiles = cfsCfgMaster.xmgr.getTemp(session.authUserGet());
        if (xmlLogfiles != null) {
            isSuccess = xmlLogfiles.anyValidLogs();
        }
        return (isSuccess);

    }

    /**
     * Turns the wizard result into a saved configuration. The alias comes from desc, is sanitized,
     * and is cut when longer than MAX_ALIAS. It also passes through validateAlias whenever it is
     * new or changed. The wizard is closed afterwards and, in standalone mode with secondaries,
     * the configuration file is queued to members even when no session or wizard map was found.
     */
    public void createLogfileConfiguration(final String desc) {
        if (session != null) {
            HashMap<String, Object> wizard = null;
            wizard = (HashMap<String, Object>) session.getObject(WIZARD);
            if (wizard != null) {
                // desc must not be null, since trim() is applied before anything else.
                String alias = desc.trim();
                if (alias == null) {
                    final Object typeO = wizard.get("type");
                    alias = (String) getTypeValue((String) typeO, "name");
                }
                alias = StringUtil.sanitizeFileName(alias);

                if (alias.length() > MAX_ALIAS) {
                    alias = alias.substring(0, (MAX_ALIAS - 1));
                }

                final String uid = (String) wizard.get("uid");
                // uid "-1" marks an add: the temp configuration built by startSearchJob becomes
                // the new entry. If the user has no temp configuration nothing is added, but the
                // manager is still written.
                if (uid.equals("-1")) {
                    alias = cfsCfgMaster.xmgr.validateAlias(alias);
                    final xmlLogfiles temp = cfsCfgMaster.xmgr.getTemp(session.authUserGet());
                    if (temp != null) {
                        temp.aliasSet(alias);
                        cfsCfgMaster.xmgr.add(temp);
                        cfsCfgMaster.xmgr.deleteTemp(session.authUserGet());
                    }
                }
                else {
                    final xmlLogfiles left = cfsCfgMaster.xmgr.getXmlLogfiles(uid);
                    final xmlLogfiles right = cfsCfgMaster.xmgr.getTemp(session.authUserGet());
                    if (left != null) {
                        // An unchanged alias is not revalidated, so an existing entry does not
                        // collide with its own name.
                        if (left.aliasGet().equals(alias) == false) {
                            // the alias has changed
                            alias = cfsCfgMaster.xmgr.validateAlias(alias);
                            if (logging.getInstance().pdebugReady()) {
                                logging.getInstance().pdebug(CURRENT_CLASS_NAME, "createLogfileConfiguration",
                                        "Changing alias name from (" + left.aliasGet() + "), to (" + alias + ")");
                            }
                        }
                        // Without a temp configuration only the alias of the stored entry is
                        // updated in place.
                        if (right == null) {
                            // no changes in log files were made
                            left.aliasSet(alias);
                        }
                        else {
                            // must copy left's uid to right before deleting
                            right.uidSet(left.uidGet());
                            // The replacement gets the alias, the old entry is removed by uid, and
                            // the replacement is added under that same uid, so the configuration
                            // keeps its identity across the edit.
                            right.aliasSet(alias);
                            cfsCfgMaster.xmgr.delete(left.uidGet());
                            cfsCfgMaster.xmgr.add(right);
                        }
                        // The temp configuration is dropped in both edit branches; when the uid is
                        // no longer found, nothing here runs and the temp entry stays.
                        cfsCfgMaster.xmgr.deleteTemp(session.authUserGet());
                    }
                }
                // Written whenever a wizard map was found, even if nothing changed.
                cfsCfgMaster.xmgr.write();
            }
        }
        stopLogfileConfigWizard();

        // Propagation to array members happens after the local write and whether or not a session
        // was present.
        if (array.getInstance().hasSecondaries() && cfsCfgMaster.licenseFeatures.isStandaloneMode()) {
            final ArrayLogfileConfiguration logfileConfig = new ArrayLogfileConfiguration();
            final Collection<String> servers = array.getInstance().arraysCommGet();
            logfileConfig.queueLogfileConfigFile(servers);
        }
    }

    /**
     * Lowercases the type and keeps only ASCII digits and lowercase letters, so spaces,
     * punctuation and non-ASCII letters are dropped; for example "Log-Type 2.x" becomes
     * "logtype2x".
     */
    public static String convertTypeToFilename(final String type) {
        final StringBuffer newFilename = new StringBuffer();
        final String storeName = type.toLowerCase();

        for (int i = 0; i < storeName.length(); ++i) {
            final char c = storeName.charAt(i);
            // [48, 57] == [0, 9]
            // [97, 122] == [a, z]
            if ((((c > 47) && (c < 58)) || ((c > 96) && (c < 123)))) {
                newFilename.append(c);
            }
        }
        return (newFilename.toString());
    }

    /**
     * Returns every type name sorted alphabetically. Built-in ProxyType names are keyed by their
     * index in getAllTypeNames(), and registry names are keyed by the name itself, which are the
     * two forms getTypeValue accepts. With built-ins ["B", "A"] and registry name "C", the result
     * is {"1": "A", "0": "B", "C": "C"}.
     */
    public Map<String, String> getLogfileTypes() {
        final TreeSet<String> ts = new TreeSet<String>();

        final List<String> l = Arrays.asList(ProxyType.getAllTypeNames());
        ts.addAll(l);
        ts.addAll(LogConfigRegistry.getInstance().getWizardConfigNames());

        // LinkedHashMap keeps the TreeSet's sorted order in the returned map.
        final Map<String, String> m = new LinkedHashMap<String, String>(ts.size());
        for (final String name : ts) {
            // A name present in both sources appears once and keeps the numeric key, because this
            // index check comes first.
            if (l.contains(name)) {
                m.put("" + l.indexOf(name), name);
            }
            else {
                m.put(name, name);
            }
        }
        return (m);
    }

    /**
     * One JSON object mapping each configuration uid to its alias; an empty manager gives "{}".
     */
    public String getLogfileConfigurations() throws JSONException {
        final JSONObject response = new JSONObject();

        for (final xmlLogfiles xml : cfsCfgMaster.xmgr.getXmlLogfiles()) {
            response.put(xml.uidGet(), xml.aliasGet());
        }
        return (response.toString());
    }

    /**
     * True when a logfile search is already queued or was queued by this call. With force false it
     * only reports and never enqueues, which is how the listing methods learn whether a search is
     * pending.
     */
    final public static boolean searchNewLogfiles(final boolean force) {
        boolean isAdded = false;

        if (!jobQueue.getInstance().isJobEnqueued(JobLabels.logfilesLabel())) {
            if (force == true) {
                final LogfileSearchJob ljob = new LogfileSearchJob(array.getInstance().cfgGet(), null, false);
                jobQueue.getInstance().enqueue(ljob, true);
                isAdded = true;

                // In single-config mode with secondaries the members are asked to search too, but
                // only when this call queued the local job.
                if (cfsCfgMaster.licenseFeatures.isSingleConfigMode() && array.getInstance().hasSecondaries()) {
                    final ArrayLogfileConfiguration logfiles = new ArrayLogfileConfiguration();
                    final Collection<String> hostSet = array.getInstance().arraysCommGet();
                    logfiles.searchNewLogfiles(hostSet);
                }
            }
        }
        else {
            // An already queued job counts as success, and force is ignored in that case.
            isAdded = true;
        }
        return (isAdded);
    }

    /**
     * Resolves which server holds a configuration. "all" stays "all", and an array configuration's
     * path is returned as the server name. Any other uid, including an unknown one, maps to the
     * local server name.
     */
    final public static String getLogfileServer(final String uid) {
        String server = array.getInstance().localGet().uniqueNameGet();
        if (uid.equals("all") == false) {
            for (final xmlLogfiles xmlLogfiles : cfsCfgMaster.xmgr.getXmlLogfiles()) {
                if (xmlLogfiles.uidGet().equals(uid) && xmlLogfiles.isArray()) {
                    server = xmlLogfiles.pathGet();
                    break;
                }
            }
        }
        else {
            server = "all";
        }
        return (server);
    }

    /**
     * Returns a JSON array of per-server listings. The local listing comes first unless the
     * selected configuration belongs to another member. Then comes one entry per queried member: a
     * member with no reply becomes a nodata entry, and a reply without a "logfiles" key is left
     * out.
     */
    final public String getLogfilesForArray(final HashMap<String, String> params) {
        final JSONArray arr = new JSONArray();
        String server = "all";
        final ArrayList<String> arrayHosts = new ArrayList<String>(array.getInstance().arraysCommGet());
        try {
            boolean disableSecondary = false;
            // A single member can be targeted only outside standalone mode and when this server is
            // not itself an array member; the member list is then narrowed to the owner of the
            // selected configuration.
            if ((cfsCfgMaster.licenseFeatures.isStandaloneMode() == false) && (cfsCfgMaster.licenseFeatures.isArrayMember() == false) && (params.containsKey("config"))) {
                server = getLogfileServer(params.get("config"));
                if ((server.equals("all") == false) && (server.equals(array.getInstance().localGet().uniqueNameGet()) == false)) {
                    disableSecondary = true;
                    arrayHosts.clear();
                    arrayHosts.add(server);
                }
            }
            // The local listing is skipped when the selected configuration belongs to a remote
            // member, so only that member's listing is returned.
            if (disableSecondary == false) {
                // We get Primary's Logfiles
                final String logs = getLogfiles(params);
                arr.put(new JSONObject(logs));
            }
            if (array.getInstance().hasSecondaries()) {
                // We get Secondary's Logfiles
                if ((cfsCfgMaster.licenseFeatures.isStandaloneMode() == false) && (cfsCfgMaster.licenseFeatures.isArrayMember() == false) && ((disableSecondary == true) || (server.equals("all")))) {
                    final ArrayLogfileConfiguration rlc = new ArrayLogfileConfiguration();
                    final Map<String, ? extends Object> data = rlc.queryRemoteLogfiles(arrayHosts, params);
                    for (final String secName : arrayHosts) {
                        // No entry for this member, or no reply map at all, produces a nodata
                        // placeholder naming the member.
                        if ((data == null) || (data.get(secName) == null)) {
                            final JSONObject nodata = new JSONObject("{'member':" + secName + ",'nodata':" + true + "}");
                            arr.put(nodata);
                        }
                        else {
                            final Map<String, Object> smap = (Map<String, Object>) data.get(secName);
                            if (smap.containsKey("logfiles")) {
                                final String tempdata = (String) smap.get("logfiles");
                                final JSONObject logObj = new JSONObject(tempdata);
                                arr.put(logObj);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            // Any failure, including unparseable JSON from a member, stops the loop; the array
            // built so far is still returned.
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, "getLogfilesForArray", "ERROR:" + ex);
            }
        }
        return (arr.toString());
    }

    /**
     * Same structure as getLogfilesForArray but for logs still to import. Here a "config" value
     * narrows to a remote member in every license mode, while the mode check applies only before
     * members are queried.
     */
    final public String getUnimportedLogsForArray(final HashMap<String, String> params) {
        final String methodName = "getUnimportedLogsForArray";
        final JSONArray arr = new JSONArray();
        String server = "all";

        final ArrayList<String> arrayHosts = new ArrayList<String>(array.getInstance().arraysCommGet());
        final ArrayLogfileConfiguration rlc = new ArrayLogfileConfiguration();

        try {
            boolean disableSecondary = false;
            if (params.containsKey("config")) {
                server = getLogfileServer(params.get("config"));
                if ((server.equals("all") == false) && (server.equals(array.getInstance().localGet().uniqueNameGet()) == false)) {
                    disableSecondary = true;
                    arrayHosts.clear();
                    arrayHosts.add(server);
                }
            }

            if (disableSecondary == false) {
                // We get Primary's  Logfiles for Import
                final String logs = getLogsForImport(params);
                final JSONObject primaryObj = new JSONObject(logs);
                arr.put(primaryObj);
            }

            // Before querying, the alias-to-uid map of array configurations is added to params as
            // "configuids", so each member can key its files with the uid this server uses.
            if (array.getInstance().hasSecondaries() && ((disableSecondary == true) || (server.equals("all"))) &&
                    (cfsCfgMaster.licenseFeatures.isStandaloneMode() == false) && (cfsCfgMaster.licenseFeatures.isArrayMember() == false)) {
                final JSONObject uidObj = new JSONObject();
                for (final xmlLogfiles xmlLogfiles : cfsCfgMaster.xmgr.getXmlLogfiles()) {
                    if (xmlLogfiles.isArray()) {
                        uidObj.put(xmlLogfiles.aliasGet(), xmlLogfiles.uidGet());
                    }
                }
                // params is modified in place; the caller's map carries "configuids" after the
                // call.
                params.put("configuids", uidObj.toString());


                // We get Secondary's  Logfiles for Import
                final Map<String, ? extends Object> data = rlc.queryRemoteLogfiles(arrayHosts, params);
                for (final String secName : arrayHosts) {
                    if ((data == null) || (data.get(secName) == null)) {
                        // Placeholder with the member name, so the caller still gets one entry per
                        // member.
                        final JSONObject nodata = new JSONObject("{'member':'" + secName + "','nodata':" + true + "}");
                        arr.put(nodata);
                    }
                    else {
                        final Map<String, Object> smap = (Map<String, Object>) data.get(secName);
                        if (smap.containsKey("logfiles")) {
                            final String tempdata = (String) smap.get("logfiles");
                            final JSONObject logObj = new JSONObject(tempdata);
                            arr.put(logObj);
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, methodName, "ERROR:" + e);
            }
        }
        return (arr.toString());
    }

    /**
     * Delete-screen counterpart of getUnimportedLogsForArray: identical routing, with
     * getLogsForDelete producing the local listing and members receiving the same "configuids"
     * map.
     */
    final public String getImportedLogsForArray(final HashMap<String, String> params) {
        final String methodName = "getImportedLogsForArray";
        final JSONArray arr = new JSONArray();
        String server = "all";
        final ArrayList<String> arrayHosts = new ArrayList<String>(array.getInstance().arraysCommGet());
        final ArrayLogfileConfiguration rlc = new ArrayLogfileConfiguration();

        try {
            boolean disableSecondary = false;
            if (params.containsKey("config")) {
                server = getLogfileServer(params.get("config"));
                if ((server.equals("all") == false) && (server.equals(array.getInstance().localGet().uniqueNameGet()) == false)) {
                    disableSecondary = true;
                    arrayHosts.clear();
                    arrayHosts.add(server);
                }
            }

            if (disableSecondary == false) {
                // We get Primary Logfiles for Delete
                final String logs = getLogsForDelete(params);
                arr.put(new JSONObject(logs));
            }

            if (array.getInstance().hasSecondaries() && ((disableSecondary == true) || (server.equals("all"))) &&
                    (cfsCfgMaster.licenseFeatures.isStandaloneMode() == false) && (cfsCfgMaster.licenseFeatures.isArrayMember() == false)) {
                final JSONObject uidObj = new JSONObject();
                for (final xmlLogfiles xmlLogfiles : cfsCfgMaster.xmgr.getXmlLogfiles()) {
                    if (xmlLogfiles.isArray()) {
                        uidObj.put(xmlLogfiles.aliasGet(), xmlLogfiles.uidGet());
                    }
                }
                params.put("configuids", uidObj.toString());

                // We get Secondary Logfiles for Delete
                final Map<String, ? extends Object> data = rlc.queryRemoteLogfiles(arrayHosts, params);
                for (final String secName : arrayHosts) {

                    if ((data == null) || (data.get(secName) == null)) {
                        final JSONObject nodata = new JSONObject("{'member':'" + secName + "','nodata':" + true + "}");
                        arr.put(nodata);
                    }
                    else {
                        final Map<String, Object> smap = (Map<String, Object>) data.get(secName);
                        if (smap.containsKey("logfiles")) {
                            final String tempdata = (String) smap.get("logfiles");
                            final JSONObject logObj = new JSONObject(tempdata);
                            arr.put(logObj);
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, methodName, "ERROR:" + e);
            }
        }
        return (arr.toString());
    }

    /**
     * Builds the local listing JSON. "searching" tells whether a logfile search is queued, and
     * "no_configs" appears when the manager is empty. "configs" holds one object per non-array
     * configuration selected by "config", with files filtered by "validity" and by "timeframe" on
     * their last recorded time.
     */
    final public static String getLogfiles(final HashMap<String, String> params) {
        final JSONObject response = new JSONObject();
        String validity = "valid";
        String logConfig = "all";
        // Defaults are valid logs, all configurations and a "7-D" timeframe; "config" is ignored
        // in single-config mode.
        String time = "7-D";
        final arrayData adLocal = array.getInstance().localGet();
        boolean cannotValidate = false;

        if (params.containsKey("validity")) {
            validity = params.get("validity");
        }
        if (params.containsKey("config") && cfsCfgMaster.licenseFeatures.isSingleConfigMode() == false) {
            logConfig = params.get("config");
        }
        if (params.containsKey("timeframe")) {
            time = params.get("timeframe");
        }

        if (logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(CURRENT_CLASS_NAME, "getLogfiles",
                    "Getting " + validity + " logfiles in configuration (" + logConfig + ") for timeframe " + time);
        }
        try {

            // With force false this never queues a search; it only reports whether one is queued.
            final boolean searching = searchNewLogfiles(false);
            final String server = adLocal.uniqueNameGet() + ((adLocal.isPrimary() == true) ? " (primary)" : " (secondary)");
            response.put("searching", searching);

            // With no configurations there is nothing to list, and "configs" is left out of the
            // response.
            if (cfsCfgMaster.xmgr.isEmpty()) {
                cannotValidate = true;
                response.put("no_configs", cannotValidate);
            }

            if (cannotValidate == false) {
                final JSONArray configs = new JSONArray();
                for (final xmlLogfiles temp : cfsCfgMaster.xmgr.getXmlLogfiles()) {
                    final JSONObject config = new JSONObject();
                    // Array configurations stand for remote members and are never listed here,
                    // even when their uid is requested.
                    if (((logConfig.equalsIgnoreCase("all") == true) || (logConfig.equalsIgnoreCase(temp.uidGet()) == true)) && (temp.isArray() == false)) {

                        String logfileTitle = temp.aliasGet();
                        // When the array has more than one server, the title gets this server's
                        // name and role appended, e.g. alias "Main" on primary "node1" becomes
                        // "Main node1 (primary)".
                        if (array.getInstance().sizeGet() > 1) {
                            // We should display the server as a part of the alias
                            logfileTitle += " " + server;
                        }
                        final List<LogfileData> logs = temp.getSortedUtilLogfileDataIterator();
                        String status = "EMPTY";
                        String statusClass = "OK";

                        // ---- load the configs data
                        config.put("section", logfileTitle);
                        config.put("type", getTypeOfProxyDisplayName(temp));
                        config.put("path", temp.pathGet());

                        // Status selection is first-match: no logs at all, then no valid logs when
                        // valid ones were asked for, then no invalid logs when invalid ones were
                        // asked for; only the last branch lists files.
                        if (logs.isEmpty()) {
                            status = "no_files";
                            statusClass = "ERROR";
                        }
                        else if (validity.equalsIgnoreCase("valid") && !temp.anyValidLogs()) {
                            status = "no_valid_files";
                            statusClass = "ERROR";
                        }
                        else if (validity.equalsIgnoreCase("invalid") && !temp.anyInvalidLogs()) {
                            status = "no_invalid_files";
                            statusClass = "OK";
                        }
                        else {
                            // foundValidLog becomes true for any listed file, invalid ones
                            // included; timeframe records that at least one file was skipped only
                            // for being too old.
                            boolean foundValidLog = false;
                            final JSONArray files = new JSONArray();
                            boolean timeframe = false;

                            // ---- If timeframe = all, load everything
                            // ---- otherwise only files whose stop time lies within the timeframe
                            for (final LogfileData logrec : logs) {
                                Object startTime = null;
                                Object stopTime = null;
                                final String logname = logrec.getName3();
                                String status2 = logrec.getStatus().toLowerCase();
                                final JSONObject file = new JSONObject();

                                String tooltip = "";
                                String strippedName = logname;

                                // Names longer than 30 characters are shortened for display, and
                                // the full name goes into the tooltip.
                                if (logrec.getName3().length() > 30) {
                                    tooltip = logname;
                                    strippedName = getTruncatedLogfileName(strippedName);
                                }

                                // Invalid and tampered logs are dropped for the "valid" view and
                                // otherwise listed with "error" as both times; validity values
                                // other than "valid" and "invalid" list both kinds.
                                if (logrec.isInvalid() || logrec.isTampered()) {
                                    if (validity.equalsIgnoreCase("valid")) {
                                        continue;
                                    }

                                    foundValidLog = true;
                                    startTime = "error";
                                    stopTime = "error";
                                }
                                else {
                                    // ---- only invalid logs requested
                                    if (validity.equalsIgnoreCase("invalid")) {
                                        continue;
                                    }
                                    else {
                                        // ---- compute start time
                                        if (logrec.getFirstRecordedTime() == 0) {
                                            startTime = "***";
                                        }
                                        else {
                                            startTime = DateUtil.formatLocaleDateTime(logrec.getFirstRecordedTime(), Locale.ENGLISH);
                                        }
                                        // ---- compute stop time
                                        if (logrec.getLastRecordedTime() == 0) {
                                            stopTime = "***";
                                        }
                                        else {
                                            final long stopTimeRec = logrec.getLastRecordedTime();
                                            // Kept when the timeframe is "all" or the stop time is
                                            // at or after the cutoff that
                                            // DateUtil.subtractIntervalFromNow derives from the
                                            // timeframe string; a stop time before the cutoff
                                            // skips the file and sets the timeframe flag.
                                            if (time.equalsIgnoreCase("all") || !(stopTimeRec < DateUtil.subtractIntervalFromNow(time))) {
                                                stopTime = DateUtil.formatLocaleDateTime(logrec.getLastRecordedTime(), Locale.ENGLISH);
                                            }
                                            else {
                                                // ----- files not within the specified
                                                // time frame
                                                timeframe = true;
                                                // Files with a zero stop time never reach this
                                                // check, so age never excludes them.
                                                continue;
                                            }
                                        }

                                        // ---- status from the state of the record
                                        if (logrec.isNew() || logrec.isUpdated()) {
                                            // New or updated logs still await validation: they
                                            // show "pending" when a search is queued, otherwise
                                            // "TBD".
                                            if (searching) {
                                                status2 = "pending";
                                            }
                                            else {
                                                status2 = "TBD";
                                            }
                                        }
                                        else if (logrec.isOld()) {
                                            status2 = "valid";
                                        }
                                        else if (logrec.isInvalid() || logrec.isTampered()) {
                                            status2 = "invalid";
                                        }
                                        else {
                                            // Unknown state..
                                            if (logging.getInstance().perrReady()) {
                                                logging.getInstance().perr(CURRENT_CLASS_NAME, "getLogfiles", "ERROR: Unknown state (" + logrec.toString() + ")");
                                            }
                                            // A log in none of the known states is logged and left
                                            // out of the listing.
                                            continue;
                                        }

                                        // The valid view lands here as well, so any file that
                                        // reaches this line counts as found.
                                        foundValidLog = true;
                                    }
                                }

                                // ---- store the info onto the file
                                file.put("filename", strippedName);
                                file.put("tooltip_text", tooltip);
                                file.put("start_time", startTime.toString());
                                file.put("stop_time", stopTime.toString());
                                file.put("status", status2);
                                file.put("log_id", logrec.getConfiguration() + " / " + logrec.getUid());
                                file.put("bytes", logrec.getUncompressedBytes() + "");

                                // ---- put the file in the array
                                files.put(file);
                            }

                            // The "logs" array is attached only when at least one file passed the
                            // filters.
                            if (foundValidLog) {
                                config.put("logs", files);
                            }

                            // When nothing passed, the result is a warning if age alone excluded
                            // files, and otherwise a "no_files" error.
                            if ((foundValidLog == false) && (timeframe == true)) {
                                status = "no_files_for_timeframe";
                                statusClass = "WARNING";
                            }
                            else if (foundValidLog == false) {
                                status = "no_files";
                                statusClass = "ERROR";
                            }
                        }

                        // ---- if there are no rows, notify as well
                        if (status.equals("EMPTY") == false) {
                            // A status still equal to "EMPTY" means files were listed, so no
                            // status fields are added for that configuration.
                            config.put("logfile_status", status);
                            config.put("status_class", statusClass);
                        }

                        configs.put(config);
                    }
                }
                response.put("configs", configs);
            }

        }
        catch (JSONException ex) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, "getLogfiles", "ERROR:" + ex);
            }
        }
        return (response.toString());
    }

    /**
     * Marks invalid logs as updated, then queues a LogfileSearchJob limited to them unless a
     * logfile search is already queued; the status change happens in either case. "all" covers
     * every configuration, and any other value must be an existing uid, because the lookup result
     * is used without a null check.
     */
    final public void revalidateLogs(final String configuration) {
        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(CURRENT_CLASS_NAME, "revalidateLogs", "Selected logfile configuration (" + configuration + ")");
        }

        final Vector<LogfileData> vect;
        if (configuration.equalsIgnoreCase("all")) {
            vect = cfsCfgMaster.xmgr.getSortedInvalidLogsVector();
        }
        else {
            final xmlLogfiles temp = cfsCfgMaster.xmgr.getXmlLogfiles(configuration);
            vect = new Vector<LogfileData>();
            for (final LogfileData log : temp.getSortedInvalidLogsIterator()) {
                vect.add(log);
            }
        }

        for (int i = 0; i < vect.size(); ++i) {
            vect.get(i).setStatusUpdated();
        }
        if (jobQueue.getInstance().isJobEnqueued(JobLabels.logfilesLabel()) == false) {
            final LogfileSearchJob job = new LogfileSearchJob(cfg, vect, false);
            jobQueue.getInstance().enqueue(job, true);
        }
    }

    /**
     * The stored delete constraint, with "NOT SET" replaced by "3-M" in the same count-unit form.
     */
    final public String importDataDeleteConstraintGet() {
        String constraint = cfg.getImportDataDeleteConstraint();
        if (constraint.equals("NOT SET")) {
            constraint = "3-M";
        }
        return (constraint);
    }

    /**
     * Builds the local listing of logs with imported data, in the same response shape as
     * getLogsForImport. Each file carries a "delete" key of the form uid_fullname, which
     * deleteImportedLogs later splits.
     */
    final public static String getLogsForDelete(final HashMap<String, String> params) {
        String logConfig = "all";
        // Default window is "1-W"; "config" is ignored in single-config mode.
        String time = "1-W";
        boolean isFilter = false;
        String configuid = null;

        if (params.containsKey("config") && cfsCfgMaster.licenseFeatures.isSingleConfigMode() == false) {
            logConfig = params.get("config");
        }
        if (params.containsKey("timeframe")) {
            time = params.get("timeframe");
        }
        // On a screen whose name contains "delete" the time filter is inverted, so only imports at
        // or before the cutoff are listed instead of recent ones.
        if ((params.get("screenname") != null) && (params.get("screenname").contains("delete") == true)) {
            isFilter = true;
        }
        // When the primary asks on a member's behalf, "configuids" maps member names to the
        // primary's uids, and this server looks up its own name so the keys match what the primary
        // receives. A malformed map or a missing name throws JSONException, which is caught, so
        // configuid stays null and the local configuration name is used.
        if (params.containsKey("configuids")) {
            try {
                JSONObject obj = new JSONObject(params.get("configuids"));
                configuid = obj.getString(array.getInstance().localGet().uniqueNameGet());
            }
            catch (JSONException e) {
                if (logging.getInstance().pdebugReady()) {
                    logging.getInstance().pdebug(CURRENT_CLASS_NAME, "getLogsForImport", "ERROR: Invalid config uid conversion JSON string. (" + params.get("configuids") + ").");
                }
            }
        }

        if (logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(CURRENT_CLASS_NAME, "getLogsForDelete",
                    "Getting imported logs for config (" + logConfig + "), and time filter (" + time + ")");
        }

        boolean cannotValidate = false;
        final JSONObject response = new JSONObject();

        // ---- if there's still a log file validation job in queue
        final boolean hasNewLogs = !searchNewLogfiles(false);
        try {
            // searchNewLogfiles(false) is true exactly when a search is queued, so after the
            // double negation "searching" carries that value.
            response.put("searching", (hasNewLogs == false));

            if (cfsCfgMaster.xmgr.isEmpty()) {
                cannotValidate = true;
                response.put("no_configs", cannotValidate);
            }

            // ---- if the configuration manager is still empty,
            // ---- we ignore it
            if (cannotValidate == false) {
                final JSONArray configs = new JSONArray();
                JSONObject config = null;
                String server = null;
                final arrayData ad = array.getInstance().localGet();

                for (final xmlLogfiles temp : cfsCfgMaster.xmgr.getXmlLogfiles()) {
                    if (temp != null) {
                        // Array configurations are skipped only when this server has secondaries;
                        // without secondaries they are listed like local ones.
                        if ((logConfig.equalsIgnoreCase("all") || logConfig.equalsIgnoreCase(temp.uidGet()))) {
                            if (temp.isArray() == true) {
                                if (array.getInstance().hasSecondaries()) {
                                    // Logfiles for Secondaries
                                    continue;
                                }
                            }
                        }
                        else {
                            continue;
                        }

                        config = new JSONObject();

                        String tempStatus = "";
                        String tempStatusClass = "";

                        // The section title includes this server's name and role when the array
                        // has more than one server.
                        if (array.getInstance().sizeGet() > 1) {
                            server = temp.aliasGet() + " - " + ad.uniqueNameGet() + " (" + ((ad.isPrimary() == true) ? "primary" : "secondary") + ")";
                        }
                        else {
                            server = temp.aliasGet();
                        }

                        // data for the configs
                        config.put("section", server);
                        config.put("type", getTypeOfProxyDisplayName(temp));
                        config.put("path", temp.pathGet());

                        boolean foundLog = false;
                        // No logs at all, or logs without imported data, each give an error status
                        // and no file list.
                        if (temp.anyLogs() == false) {
                            tempStatus = "no_files";
                            tempStatusClass = "ERROR";
                        }
                        else if (temp.anyImportData() == false) {
                            tempStatus = "logs_not_imported";
                            tempStatusClass = "ERROR";
                        }
                        else {
                            final JSONArray files = new JSONArray();
                            for (final LogfileData logrec : temp.getSortedUtilLogfileDataIterator()) {
                                // A log counts as imported only when both its first and last
                                // imported times are set.
                                if ((logrec.getFirstImportedTime() != 0) && (logrec.getLastImportedTime() != 0)) {

                                    final long timeToCheck = logrec.getDateImported();
                                    if (time.equalsIgnoreCase("all") == false) {
                                        final long timeFilter = DateUtil.subtractIntervalFromNow(time);
                                        // With the delete filter, logs imported after the cutoff
                                        // are skipped; without it, those imported before the
                                        // cutoff are skipped. The comparison uses the import date,
                                        // not the recorded times.
                                        if ((isFilter && (timeToCheck > timeFilter)) ||
                                                (isFilter == false && (timeToCheck < timeFilter))) {
                                            continue;
                                        }
                                    }

                                    final String startTime = DateUtil.formatLocaleDateTime(logrec.getFirstImportedTime(), Locale.ENGLISH);
                                    final String stopTime = DateUtil.formatLocaleDateTime(logrec.getLastImportedTime(), Locale.ENGLISH);
                                    final String lastImportedTime = DateUtil.formatLocaleDateTime(logrec.getDateImported(), Locale.ENGLISH);
                                    final String logname = logrec.getName3();
                                    String tooltip = "";
                                    String strippedName = logname;

                                    if (logrec.getName3().length() > 30) {
                                        tooltip = strippedName;
                                        strippedName = getTruncatedLogfileName(strippedName);
                                    }

                                    String key = "";
                                    // The key prefix is the primary's uid when one was resolved
                                    // from "configuids", otherwise this server's configuration
                                    // name from the log record; deleteImportedLogs splits the key
                                    // at the first underscore.
                                    if (configuid != null) {
                                        key = configuid + "_" + logrec.getFullName();
                                    }
                                    else {
                                        key = logrec.getConfiguration() + "_" + logrec.getFullName();
                                    }

                                    String status = logrec.getStatus();
                                    // A "removed" status is shown with a trailing asterisk, as
                                    // "removed*".
                                    if (status.equalsIgnoreCase("removed")) {
                                        status = status.concat("*");
                                    }

                                    final JSONObject file = new JSONObject();
                                    file.put("logname", strippedName);
                                    file.put("tooltip_text", tooltip);
                                    file.put("start_time", startTime);
                                    file.put("stop_time", stopTime);
                                    file.put("date_imported", lastImportedTime);
                                    file.put("delete", key);
                                    file.put("status", status);
                                    file.put("log_id", logrec.getConfiguration() + " / " + logrec.getUid());
                                    file.put("bytes", logrec.getUncompressedBytes() + "");
                                    files.put(file);
                                    foundLog = true;
                                }
                            }
                            config.put("logs", files);
                        }

                        // If no log survived the time filter, the configuration gets an OK
                        // "no_files_for_timeframe" status; an earlier error status overwrites it
                        // just below.
                        if (foundLog == false) {
                            config.put("logs_status", "no_files_for_timeframe");
                            config.put("status_class", "OK");
                        }

                        if (tempStatus != null && tempStatus.equals("") == false) {
                            config.put("logs_status", tempStatus);
                            config.put("status_class", tempStatusClass);
                        }
                    }

                    // put the config in the array
                    configs.put(config);
                }
                response.put("configs", configs);
            }
        }
        catch (JSONException e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, "getLogsForDelete", "ERROR:" + e);
            }
        }
        return (response.toString());
    }

    /**
     * Builds the local listing of logs still to import. There is one object per non-array
     * configuration selected by "config", carrying either a status or a "logs" array whose entries
     * hold a "checkbox" key for importLogfiles. Unlike getLogsForDelete, this skips array
     * configurations whether or not there are secondaries.
     */
    final public static String getLogsForImport(final HashMap<String, String> params) {
        String logConfig = "all";
        // Default timeframe here is "all", so every pending log is listed unless the caller
        // narrows it.
        String time = "all";
        String configuid = null;
        if (params.containsKey("config") && cfsCfgMaster.licenseFeatures.isSingleConfigMode() == false) {
            logConfig = params.get("config");
        }
        if (params.containsKey("timeframe")) {
            time = params.get("timeframe");
        }
        // Same "configuids" lookup as in getLogsForDelete: the member finds its own name and uses
        // the primary's uid in the keys.
        if (params.containsKey("configuids")) {
            try {
                JSONObject obj = new JSONObject(params.get("configuids"));
                configuid = obj.getString(array.getInstance().localGet().uniqueNameGet());
            }
            catch (JSONException e) {
                if (logging.getInstance().pdebugReady()) {
                    logging.getInstance().pdebug(CURRENT_CLASS_NAME, "getLogsForImport", "ERROR: Invalid config uid conversion JSON string. (" + params.get("configuids") + ").");
                }
            }
        }
        if (logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(CURRENT_CLASS_NAME, "getLogsForImport",
                    "Getting logs from config (" + logConfig + "), for time filter (" + time + ")");
        }

        boolean cannotValidate = false;
        final JSONObject response = new JSONObject();

        // ---- if there's still a log file validation job in queue
        final boolean hasNewLogs = !searchNewLogfiles(false);
        try {
            response.put("searching", (hasNewLogs == false));

            if (cfsCfgMaster.xmgr.isEmpty()) {
                cannotValidate = true;
                response.put("no_configs", cannotValidate);
            }

            // ---- if the configuration manager is still empty,
            // ---- we ignore it
            if (cannotValidate == false) {

                final arrayData ad = array.getInstance().localGet();
                final JSONArray configs = new JSONArray();
                for (final xmlLogfiles configuration : cfsCfgMaster.xmgr.getXmlLogfiles()) {
                    if (configuration == null) {
                        continue;
                    }
                    else if ((logConfig.equalsIgnoreCase("all") == false) && (logConfig.equalsIgnoreCase(configuration.uidGet()) == false)) {
                        continue;
                    }
                    else {
                        // logfiles of array members are not listed here
                        if (configuration.isArray() == true) {
                            continue;
                        }
                    }
                    final JSONObject config = new JSONObject();
                    String server = null;

                    String tempStatus = null;
                    String tempStatusClass = null;

                    if (array.getInstance().sizeGet() > 1) {
                        server = configuration.aliasGet() + " - " + ad.uniqueNameGet() + " (" + ((ad.isPrimary() == true) ? "primary" : "secondary") + ")";
                    }
                    else {
                        server = configuration.aliasGet();
                    }

                    // get data for the configs
                    config.put("section", server);
                    config.put("type", getTypeOfProxyDisplayName(configuration));
                    config.put("path", configuration.pathGet());

                    boolean cannotStatus1 = false;
                    boolean cannotStatus2 = false;

                    // anyFiles and anyValidLogs are checked in that order, and either failure ends
                    // this configuration with an error status.
                    if (configuration.anyFiles() == false) {
                        // no log files found
                        tempStatus = "no_files";
                        tempStatusClass = "ERROR";
                        cannotStatus1 = true;
                    }
                    else if (configuration.anyValidLogs() == false) {
                        // no valid log files
                        tempStatus = "no_valid_files";
                        tempStatusClass = "ERROR";
                        cannotStatus2 = true;
                    }

                    if ((cannotStatus1 == false) && (cannotStatus2 == false)) {
                        // Logs not yet imported, as the configuration reports them; an empty list
                        // means everything is imported and gives an OK status.
                        final List<LogfileData> vect = configuration.getLogsToImport();

                        // Full names of the pending logs, handed to the job queue; after that
                        // call, only names still in the set get an import key.
                        final Set<String> missing = new HashSet<String>();
                        for (final LogfileData log : vect) {
                            missing.add(log.getFullName());
                        }
                        if (missing.isEmpty() == false) {
                            jobQueue.getInstance().getMissingImportLognames(missing);
                        }
                        boolean foundLog = false;

                        // ---- check all logs that do not have data
                        // imported
                        final Iterator<LogfileData> i = vect.iterator();
                        if (i.hasNext() == false) {
                            // ---- all logs are imported
                            tempStatus = "all_files_imported";
                            tempStatusClass = "OK";
                        }
                        else {
                            final JSONArray files = new JSONArray();
                            // One cutoff for the whole configuration, computed from the timeframe
                            // string; logs whose last recorded time is before it are left out.
                            final long timeFilter = DateUtil.subtractIntervalFromNow(time);
                            while (i.hasNext()) {
                                final LogfileData logrec = i.next();
                                if (timeFilter <= logrec.getLastRecordedTime()) {
                                    final String startTime = DateUtil.formatLocaleDateTime(logrec.getImportingStartTime(), Locale.ENGLISH);
                                    final String stopTime = DateUtil.formatLocaleDateTime(logrec.getLastRecordedTime(), Locale.ENGLISH);
                                    String key = "";
                                    if (configuid != null) {
                                        key = configuid + "_" + logrec.getFullName();
                                    }
                                    else {
                                        key = logrec.getConfiguration() + "_" + logrec.getFullName();
                                    }
                                    final String logname = logrec.getName3();
                                    String tooltip = "";
                                    String strippedName = logname;

                                    if (logrec.getName3().length() > 30) {
                                        tooltip = strippedName;
                                        strippedName = getTruncatedLogfileName(strippedName);
                                    }

                                    String logKey = key;
                                    // A null checkbox key marks a log that cannot be selected,
                                    // because its name is no longer in the set after the job queue
                                    // call.
                                    if (missing.contains(logrec.getFullName()) == false) {
                                        logKey = null;
                                    }
                                    // ---- put the data onto the file
                                    // Object
                                    final JSONObject file = new JSONObject();
                                    file.put("logname", strippedName);
                                    file.put("tooltip_text", tooltip);
                                    file.put("start_time", startTime);
                                    file.put("stop_time", stopTime);
                                    file.put("checkbox", logKey);
                                    file.put("status", logrec.getStatus());
                                    files.put(file);
                                    foundLog = true;
                                }
                            }

                            if (foundLog) {
                                // put the files in the config
                                // Object
                                config.put("logs", files);
                            }
                            else {
                                tempStatus = "no_files_for_timeframe";
                                tempStatusClass = "OK";
                            }
                        }
                    }

                    // put the tempstatus to the config Object (if
                    // not empty)
                    if (tempStatus != null) {
                        // A configuration with listed logs gets no status; all others carry the
                        // status chosen above.
                        config.put("logs_status", tempStatus);
                        config.put("status_class", tempStatusClass);
                    }

                    // put the config in the outer array
                    configs.put(config);
                }
                response.put("configs", configs);
            }
        }
        catch (JSONException e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, "getLogsForImport", "ERROR:" + e);
            }
        }
        return (response.toString());
    }

    /**
     * Each key has the form configuration_logname and is split at the first underscore only, so
     * "12_access_log.gz" gives configuration "12" and log name "access_log.gz". A log name of
     * "delete_all" queues one job that removes all imported data, and keys without a log name are
     * skipped. Logs of array configurations are grouped by member and sent as one delete request
     * per member after the loop.
     */
    final public void deleteImportedLogs(final ArrayList<String> logKeys) {
        loggingEvent.importData("Number of imported files selected for deletion \"" + logKeys.size() + "\"");
        if (logKeys.size() > 0) {
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(CURRENT_CLASS_NAME, "deleteImportedLogs", "Selected logs for deletion are :");
            }

            final Map<String, ArrayList<String>> configMap = new HashMap<String, ArrayList<String>>();
            for (final String logKey : logKeys) {
                final String[] data = logKey.split("_", 2);
                final String configuration = data[0];
                String logname = null;
                if (data.length > 1) {
                    logname = data[1];
                }

                // the "delete_all" key removes all imported data
                if ((logname != null) && (logname.equalsIgnoreCase("delete_all")) == true) {
                    // ---- the admin requested to delete all logs
                    // ---- put this in the queue
                    final ImportDataDeleteJob ljob = new ImportDataDeleteJob(JobLabels.removeImportLabel(), 1, null, cfg);
                    // The delete-all job is owned by "admin"; the returned queue status is only
                    // logged.
                    ljob.setDescription("Removing all previous Imported log data");
                    ljob.setOwner("admin");
                    final int status = jobQueue.getInstance().enqueue(ljob, true);
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(CURRENT_CLASS_NAME, "deleteImportedLogs", "Job Queue status for adding (" + status + ")");
                    }
                }
                else if ((logname == null) == true) {
                    continue;
                }
                else {


                    final xmlLogfiles xmlLogfiles = cfsCfgMaster.xmgr.getXmlLogfiles(configuration);
                    LogfileData uld = null;
                    // Array configurations keep the member name in their path, which becomes the
                    // grouping key for the remote request.
                    if ((xmlLogfiles != null) && (xmlLogfiles.isArray() == true)) {

                        if (logging.getInstance().pdebugReady()) {
                            logging.getInstance().pdebug(CURRENT_CLASS_NAME, "deleteImportedLogs", "DELETION OF IMPORT FOR (" + logname + ") is for (" + xmlLogfiles.pathGet() + ")");
                        }

                        ArrayList<String> keys = configMap.get(xmlLogfiles.pathGet());
                        if (keys == null) {
                            keys = new ArrayList<String>();
                            configMap.put(xmlLogfiles.pathGet(), keys);
                        }
                        keys.add(logname);
                        // The file is also looked up locally under the member's path joined with
                        // the log's file name. If found, a local delete job is queued for it as
                        // well; if not, the key is skipped, though the name was already added to
                        // the member's request.
                        final String localFilename = xmlLogfiles.pathGet() + utilProductPaths.getFileSeparator() + FileUtils.getFilename(logname);
                        if (logging.getInstance().pdebugReady()) {
                            logging.getInstance().pdebug(CURRENT_CLASS_NAME, "deleteImportedLogs", "Looking for log(" + localFilename + ") in (" + xmlLogfiles.uidGet() + ")");
                        }
                        uld = cfsCfgMaster.xmgr.getUtilLogfileData(configuration, localFilename);

                        if (uld == null) {
                            if (logging.getInstance().perrReady()) {
                                logging.getInstance().perr(CURRENT_CLASS_NAME, "deleteImportedLogs", "ERROR: Invalid logfile (" + logname + "). Local filename (" + localFilename + ")");
                            }
                            continue;
                        }
                    }
                    else {
                        // For a local configuration the log name is looked up directly in the
                        // named configuration.
                        uld = cfsCfgMaster.xmgr.getUtilLogfileData(configuration, logname);
                    }

                    if (uld != null) {
                        // ---- put this in the queue
                        final int status = LogImportJob.enqueueImportDeleteJob2(uld, "admin");
                        if (logging.getInstance().pminReady()) {
                            logging.getInstance().pmin(CURRENT_CLASS_NAME, "deleteImportedLogs", "Job Queue status for adding (" + status + ")");
                        }
                    }
                    else {
                        if (logging.getInstance().perrReady()) {
                            logging.getInstance().perr(CURRENT_CLASS_NAME, "deleteImportedLogs", "ERROR: Could not obtain uld for (" + logname + ")");
                        }
                    }
                }
            }


            // send delete requests to secondaries
            for (final Map.Entry<String, ArrayList<String>> entry : configMap.entrySet()) {
                // One request per member carries every log name collected for it.
                final JobQueueCommands job = new JobQueueCommands();
                final Map<String, Object> params = job.deleteImportData(entry.getValue(), entry.getKey());

                final ArrayList<String> sending = (ArrayList<String>) params.get("queueResult");
                // A queueResult containing -1 is logged as a failed remote enqueue; any other
                // result, including a missing list, is logged as sent.
                if ((sending != null) && (sending.contains(-1) == true)) {
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(CURRENT_CLASS_NAME, "deleteImportedLogs", "ERROR: Could not send delete job to (" + entry.getKey() + ") because remote machine could not enqueue job!");
                    }
                }
                else {
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(CURRENT_CLASS_NAME, "deleteImportedLogs", "OK: Sent delete job to (" + entry.getKey() + ")");
                    }
                    loggingEvent.system("Sent delete job (" + entry.getValue() + ") to (" + entry.getKey() + ").");
                }
            }
        }
    }

    /**
     * Routes each selected key like deleteImportedLogs does. Keys without an underscore are
     * skipped, and array configurations are grouped per member and sent as one import request
     * each. Local logs are collected, sorted and queued as import jobs owned by "admin".
     */
    final public void importLogfiles(final ArrayList<String> logKeys) {
        loggingEvent.importData("number of logs selected for import \"" + logKeys.size() + "\"");
        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(CURRENT_CLASS_NAME, "importLogfiles", "Selected logs for import are :");
        }

        final List<LogfileData> fileDataV = new ArrayList<LogfileData>();
        final Map<String, ArrayList<String>> configMap = new HashMap<String, ArrayList<String>>();
        for (final String logKey : logKeys) {
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(CURRENT_CLASS_NAME, "importLogfiles", "(" + logKey + ")");
            }

            final String[] data = logKey.split("_", 2);
            // A key without an underscore splits into one part and cannot name a log.
            if (data.length < 2) {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(CURRENT_CLASS_NAME, "importLogfiles", "ERROR: Invalid logfile selected. " + data.length);
                }
                continue;
            }

            final String configuration = data[0];
            final String logname = data[1];

            final xmlLogfiles xmlLogfiles = cfsCfgMaster.xmgr.getXmlLogfiles(configuration);
            if ((xmlLogfiles != null) && (xmlLogfiles.isArray() == true)) {
                if (logging.getInstance().pdebugReady()) {
                    logging.getInstance().pdebug(CURRENT_CLASS_NAME, "importLogfiles", "IMPORT OF (" + logname + ") is for (" + xmlLogfiles.pathGet() + ")");
                }
                // The grouping key is the member name held in the configuration's path.
                ArrayList<String> keys = configMap.get(xmlLogfiles.pathGet());
                if (keys == null) {
                    keys = new ArrayList<String>();
                    configMap.put(xmlLogfiles.pathGet(), keys);
                }
                keys.add(logname);
            }
            else {
                // An unknown configuration or log name is logged and skipped; other keys are
                // unaffected.
                final LogfileData uld = cfsCfgMaster.xmgr.getUtilLogfileData(configuration, logname);
                if (uld != null) {
                    fileDataV.add(uld);
                }
                else {
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(CURRENT_CLASS_NAME, "importLogfiles", "ERROR: Could not obtain uld for (" + logname + ")");
                    }
                }
            }
        }

        // send import requests to the array members
        for (final Map.Entry<String, ArrayList<String>> entry : configMap.entrySet()) {
            final JobQueueCommands job = new JobQueueCommands();
            final Map<String, Object> params = job.generateImportData(entry.getKey(), entry.getValue());

            final ArrayList<String> sending = (ArrayList<String>) params.get("queueResult");
            // Same result test as for deletes: a -1 in queueResult means the member could not
            // queue the job.
            if ((sending != null) && (sending.contains(-1) == true)) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(CURRENT_CLASS_NAME, "importLogfiles", "ERROR: Could not send import job to (" + entry.getKey() + ") because remote machine could not enqueue job!");
                }
            }
            else {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(CURRENT_CLASS_NAME, "importLogfiles", "OK: Sent import job to (" + entry.getKey() + ")");
                }
                loggingEvent.system("Sent import job (" + entry.getValue() + ") to (" + entry.getKey() + ").");
            }
        }

        // Local imports are queued in LogfileData's natural order, so the job queue receives them
        // sorted rather than in the order the user selected them.
        Collections.sort(fileDataV);
        for (final LogfileData uld : fileDataV) {
            final int importStatus = LogImportJob.enqueueImportJob2(true, uld, "admin", "Admin");
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(CURRENT_CLASS_NAME, "importLogfiles", "Status for adding to queue (" + importStatus + ")");
            }
        }
    }

    /**
     * Returns the scheduled import hour, the import-all flag and the scheduled delete hour as
     * JSON.
     */
    final public String getScheduledImportsData() {

        final JSONObject obj = new JSONObject();
        try {
            obj.put("import_data_time", cfg.getImportDataTime());
            obj.put("import_data_all", cfg.isImportDataAll());
            obj.put("import_data_delete_time", cfg.getImportDataDeleteTime());
        }
        catch (JSONException ex) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, "getScheduledImportData", "ERROR:" + ex);
            }
        }
        return (obj.toString());
    }

    /**
     * Stores the daily import schedule from form fields. An "enable" value equal to the disable
     * label, ignoring case, sets the hour to "-1" and clears import-all. Otherwise the 12-hour
     * "hour" and "ampm" fields become a 24-hour value.
     */
    final public void scheduleImportData(final HashMap<String, String> params) {
        try {
            if (params.get("enable").toLowerCase().equals(CategoryConstants.getDisableLabel().toLowerCase())) {
                cfg.setImportDataTime("-1");
                cfg.setImportDataAll(false);
            }
            else {

                final String time = params.get("hour");
                final String format = params.get("ampm");

                final int intTime = DateFormatter2.parseInt(-1, time);
                // 12 AM is stored as hour 0 and 12 PM as hour 12; other PM hours add 12, so "3" PM
                // becomes "15", and other AM hours are stored as entered.
                if (intTime == 12) {
                    if (format.equals(DateUtil.amLabel)) {
                        cfg.setImportDataTime("0");
                    }
                    else {
                        cfg.setImportDataTime("12");
                    }
                }
                else {
                    if (format.equals(DateUtil.amLabel)) {
                        cfg.setImportDataTime(time);
                    }
                    else {
                        cfg.setImportDataTime(DateFormatter2.intToString("-1", 12 + intTime));
                    }
                }

                // Only an "xmlgenall" value of "all", ignoring case, enables importing all logs.
                if (params.get("xmlgenall").toLowerCase().equals("all")) {
                    cfg.setImportDataAll(true);
                }
                else {
                    cfg.setImportDataAll(false);
                }
            }

            // A failed apply is logged, but members are still told to update their schedules.
            if (data.applyChanges() == false) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(CURRENT_CLASS_NAME, "scheduleImportData", "ERROR: Could not store XML status information");
                }
            }
            // Members are updated whenever there are secondaries, for both the enable and the
            // disable case.
            if (array.getInstance().hasSecondaries()) {
                final ArrayLogfileConfiguration logfileConfig = new ArrayLogfileConfiguration();
                final Collection<String> arraySet = array.getInstance().arraysCommGet();
                logfileConfig.scheduleLogfileImports(arraySet);
            }
        }
        catch (Exception ex) {
            // A missing form field raises an exception that ends up here, after any settings
            // already changed in cfg.
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, "scheduleImportData", "ERROR:XML status was not set or reset properly");
            }
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "scheduleImportData", ex);
            }
        }
    }

    /**
     * Stores the daily deletion schedule for imported data, using the same hour conversion as
     * scheduleImportData. Disabling resets the hour to "-1" and the constraint to "NOT SET", which
     * importDataDeleteConstraintGet reports as "3-M".
     */
    final public void scheduleDeleteData(final HashMap<String, String> params) {
        try {
            if (params.get("enable").toLowerCase().equals(CategoryConstants.getDisableLabel().toLowerCase())) {
                cfg.setImportDataDeleteTime("-1");
                cfg.setImportDataDeleteConstraint("NOT SET");
            }
            else {

                final String time = params.get("hour");
                final String format = params.get("ampm");
                final int tval = DateFormatter2.parseInt(-1, time);

                // The timeframe is stored as given, in count-unit form such as "3-M".
                cfg.setImportDataDeleteConstraint(params.get("timeframe"));
                if (tval == 12) {
                    if (format.equals(DateUtil.amLabel)) {
                        cfg.setImportDataDeleteTime("0");
                    }
                    else {
                        cfg.setImportDataDeleteTime("12");
                    }
                }
                else {
                    if (format.equals(DateUtil.amLabel)) {
                        cfg.setImportDataDeleteTime(time);
                    }
                    else {
                        cfg.setImportDataDeleteTime(DateFormatter2.intToString("-1", 12 + tval));
                    }
                }

                // Event log line built from the stored hour and constraint, e.g. hour "15" and
                // constraint "3-M".
                String log = "deletion of Import Data is scheduled for every day at " + cfg.getImportDataDeleteTime();
                log += " hrs and will remove data older than ";
                loggingEvent.system(log + cfg.getImportDataDeleteConstraint());
            }

            if (data.applyChanges() == false) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(CURRENT_CLASS_NAME, "scheduleDeleteData", "ERROR: Could not store XML status information");
                }
            }

            if (array.getInstance().hasSecondaries()) {
                // We schedule Import Logfile deletion from secondaries..
                final ArrayLogfileConfiguration logfileConfig1 = new ArrayLogfileConfiguration();
                final Collection<String> arraySet1 = array.getInstance().arraysCommGet();
                logfileConfig1.scheduleImportDataDelete(arraySet1);

            }
        }
        catch (Exception ex) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, "scheduleDeleteData", "ERROR:XML status was not set or reset properly");
            }
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "scheduleDeleteData", ex);
            }
        }
    }

    /**
     * Plain reads of the logfile deletion schedule kept in cfg.
     */
    final public boolean isLogfileDeleteScheduled() {
        return (cfg.getLogfilesDeleteSchedule());
    }

    final public int getLogfileScheduledDeleteTime() {
        return (cfg.getLogfilesDeleteScheduleTime());
    }

    final public String logfilesDeleteConstraintGet() {
        return (cfg.getLogfilesDeleteScheduleConstraint());
    }

    /**
     * Stores the logfile deletion schedule; unlike the two import schedules, members are updated
     * only when applyChanges succeeds.
     */
    final public void scheduleLogfilesDelete(final HashMap<String, String> params) {
        // Disabling matches the disable label ignoring case, and resets the flag, the hour and the
        // constraint.
        if (params.get("enable").equalsIgnoreCase(CategoryConstants.getDisableLabel())) {
            cfg.setLogfilesDeleteSchedule("false");
            cfg.setLogfilesDeleteScheduleTime("-1");
            cfg.setLogfilesDeleteConstraint("NOT SET");
        }
        else {

            cfg.setLogfilesDeleteSchedule("true");
            final String time = params.get("hour");
            final String format = params.get("ampm");
            final int tval = DateFormatter2.parseInt(-1, time);

            // Same 12-hour to 24-hour conversion as the other schedules.
            if (tval == 12) {
                if (format.equals(DateUtil.amLabel)) {
                    cfg.setLogfilesDeleteScheduleTime("0");
                }
                else {
                    cfg.setLogfilesDeleteScheduleTime("12");
                }
            }
            else {
                if (format.equals(DateUtil.amLabel)) {
                    cfg.setLogfilesDeleteScheduleTime(time);
                }
                else {
                    cfg.setLogfilesDeleteScheduleTime(DateFormatter2.intToString("-1", 12 + tval));
                }
            }

            cfg.setLogfilesDeleteConstraint(params.get("timeframe"));
            String log = "deletion of logfiles is scheduled for every day at " + cfg.getLogfilesDeleteScheduleTime();
            log += " hrs and will remove data older than ";

            String type = "";
            // The constraint is read as count-unit, e.g. "2-W": token 1 gives the count and token
            // 2 the unit letter, and a non-numeric count becomes 0.
            String value = StringUtil.getTokenIndex(cfg.getLogfilesDeleteScheduleConstraint(), "-", 1);
            int val = DateFormatter2.parseInt(0, value);
            type = StringUtil.getTokenIndex(cfg.getLogfilesDeleteScheduleConstraint(), "-", 2);

            // Unit letters H, D, W, M and Y become words; any other letter is printed as is.
            if (type.equals("H")) {
                type = "Hour";
            }
            else if (type.equals("D")) {
                type = "Day";
            }
            else if (type.equals("W")) {
                type = "Week";
            }
            else if (type.equals("M")) {
                type = "Month";
            }
            else if (type.equals("Y")) {
                type = "Year";
            }

            String period = "";
            // Counts above 1 get a plural "s", so "2-W" is logged as "2 Weeks" and "1-D" as "1
            // Day".
            if (val > 1) {
                // We make the singular values plural
                period = "s";
            }

            log += val + " " + type + period;
            loggingEvent.system(log);
        }
        if (data.applyChanges() == false) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, "scheduleLogfilesDelete", "ERROR: Could not store logfile scheduled delete settings");
            }
        }
        else if (array.getInstance().hasSecondaries()) {
            final ArrayLogfileConfiguration logfileConfig = new ArrayLogfileConfiguration();
            final Collection<String> arraySet = array.getInstance().arraysCommGet();
            logfileConfig.scheduleLogfilesDelete(arraySet);
        }
    }

    /**
     * True when the numeric type maps to one of the six database-backed type names tested; a
     * non-numeric type parses to -1 before the name lookup.
     */
    static final public boolean isLogConfigDbType(final String type) {
        final String typeName = ProxyType.getTypeName(DateFormatter2.parseInt(-1, type));
        return (ProxyType.isTmgType(typeName) || ProxyType.isSqlType(typeName) ||
                ProxyType.isWebSenseType(typeName) || ProxyType.isWatchguardType(typeName) ||
                ProxyType.isIsaType(typeName) || ProxyType.isSqlServerType(typeName));
    }

    /**
     * Returns the wizard's database connection fields as JSON: stored values with a masked
     * password for an existing configuration, or wizard values with defaults filled in per type
     * for a new one. Wizard values are concatenated with "" first, so an unset value becomes the
     * string "null", which the default checks test for.
     */
    public String getLogfileConfigDbData(final String logType) throws JSONException {

        final String type = ProxyType.getTypeName(DateFormatter2.parseInt(-1, logType));
        final String uid = (String) getLogfileConfigWizardValue("uid");
        // The wizard must hold a uid; "-1" marks a new configuration.
        final boolean isAdd = uid.equals("-1");

        final JSONObject jsonObj = new JSONObject();
        String proxy = "";
        String path = getLogfileConfigWizardValue("path") + "";
        String database = getLogfileConfigWizardValue("database") + "";
        String port = getLogfileConfigWizardValue("port") + "";
        String username = getLogfileConfigWizardValue("username") + "";
        String password = getLogfileConfigWizardValue("password") + "";

        if (isAdd == false) {
            // we're editing an existing config
            final xmlLogfiles xmlLogfiles = cfsCfgMaster.xmgr.getXmlLogfiles(uid);
            if (xmlLogfiles != null) {
                path = xmlLogfiles.pathGet();
            }

            // Only database configurations have connection fields; for a file-based one only the
            // path is replaced, and the other fields keep the wizard values.
            if (xmlLogfiles instanceof xmlLogfilesDb) {
                final xmlLogfilesDb db = (xmlLogfilesDb) xmlLogfiles;
                database = db.databaseGet();
                port = db.portGet();
                username = db.dbusernameGet();
                // For a stored database configuration the real password is replaced by the mask
                // before leaving the server.
                password = PASSWORD_MASK;
            }
        }
        else {
            // we're adding, we need additional (default) data
            if (ProxyType.isWebSenseType(type) == true) {
                // The first two types tested get their own server label and specific defaults; the
                // generic defaults below only fill fields that are still "null".
                proxy = "WebSense";
                if (path.equals("null")) {
                    path = "localhost";
                }
                if (database.equals("null")) {
                    database = "wslogdb70";
                }
            }
            else if (ProxyType.isWatchguardType(type) == true) {
                proxy = "Watchguard";
                if (path.equals("null")) {
                    path = "127.0.0.1";
                }
                if (database.equals("null")) {
                    database = "wglog";
                }
                if (port.equals("null")) {
                    port = "5432";
                }
                if (username.equals("null")) {
                    username = "wguser";
                }
            }

            // The location field is set only for types outside the four checks listed here, i.e.
            // those configured by a path.
            if ((ProxyType.isSqlServerType(type) == false) && (ProxyType.isSqlType(type) == false) &&
                    (ProxyType.isWatchguardType(type) == false) && (ProxyType.isWebSenseType(type) == false)) {
                // UNC paths are remote, everything else is local
                jsonObj.put("location", path.startsWith("\\\\") ? "remote" : "local");
            }

            // Server labels for the remaining database types; other types leave the label empty.
            if (ProxyType.isTmgType(type) == true) {
                proxy = "TMG";
            }
            else if (ProxyType.isIsaType(type) == true) {
                proxy = "ISA";
            }
            else if ((ProxyType.isSqlServerType(type) == true) || (ProxyType.isSqlType(type) == true)) {
                proxy = "SQL";
            }

            // Generic defaults apply to every new configuration whose field is still unset, so an
            // unset port becomes "1433" unless a type-specific default was set above.
            if (path.equals("null")) {
                path = ProxyType.getDefaultPathName(type);
            }
            if (database.equals("null")) {
                database = "";
            }
            if (port.equals("null")) {
                port = "1433";
            }
            if (username.equals("null")) {
                username = "admin";
            }
            if (password.equals("null")) {
                password = "EMPTY";
            }
        }
        jsonObj.put("server", proxy);
        jsonObj.put("path", path);
        jsonObj.put("database", database);
        jsonObj.put("port", port);
        jsonObj.put("username", username);
        jsonObj.put("password", password);
        return (jsonObj.toString());
    }

    /**
     * Copies the database form fields into the wizard. When the password equals PASSWORD_MASK and
     * an existing database configuration is being edited, its stored password is used instead, so
     * submitting an unchanged form keeps that password.
     */
    public final void setLogfileConfigDataDb(final HashMap<String, String> params) throws Exception {
        setLogfileConfigWizardValue("path", params.get("path"));
        setLogfileConfigWizardValue("database", params.get("database"));
        setLogfileConfigWizardValue("port", params.get("port"));
        setLogfileConfigWizardValue("username", params.get("username"));
        String password = params.get("password");
        if (PASSWORD_MASK.equals(password)) {
            final String uid = (String) getLogfileConfigWizardValue("uid");
            if ((uid != null) && (uid.equals("-1") == false)) {
                final xmlLogfiles stored = cfsCfgMaster.xmgr.getXmlLogfiles(uid);
                if (stored instanceof xmlLogfilesDb) {
                    password = ((xmlLogfilesDb) stored).dbpasswordGet();
                }
            }
        }
        setLogfileConfigWizardValue("password", password);
    }

    /**
     * Sets the wizard flag "changed" to "true" when the type, the path or, for database
     * configurations, the connection fields differ from the stored configuration. It only ever
     * sets the flag and never clears it, and a new configuration (uid "-1") is not checked.
     */
    public final void checkConfigChanged() {
        final String type = (String) getLogfileConfigWizardValue("type");
        final String uid = (String) getLogfileConfigWizardValue("uid");
        final String typeName = ProxyType.getTypeName(DateFormatter2.parseInt(-1, type));
        final String path = (String) getLogfileConfigWizardValue("path");

        if (uid.equals("-1") == false) {
            // we're not adding new, compare the stored config
            // with the data set in the wizard
            final xmlLogfiles xmlLogfiles = cfsCfgMaster.xmgr.getXmlLogfiles(uid);
            if (xmlLogfiles != null) {
                // config found
                if (xmlLogfiles instanceof xmlLogfilesDb) {
                    final String database = (String) getLogfileConfigWizardValue("database");
                    final String port = (String) getLogfileConfigWizardValue("port");
                    final String username = (String) getLogfileConfigWizardValue("username");
                    final String password = (String) getLogfileConfigWizardValue("password");

                    final xmlLogfilesDb xmlLogfilesDb = (xmlLogfilesDb) xmlLogfiles;

                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(CURRENT_CLASS_NAME, "checkConfigChanged",
                                "SELECTION (" + database + "), (" + port + "), (" + username + "), (" + typeName + ")");
                    }
                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(CURRENT_CLASS_NAME, "checkConfigChanged",
                                "STORED (" + xmlLogfilesDb.pathGet() + "), (" + xmlLogfilesDb.databaseGet() + "), (" + xmlLogfilesDb.portGet() + "), (" + xmlLogfilesDb.dbusernameGet() + "), (********), (" + xmlLogfilesDb.typeOfProxyGet() + ")");
                    }
                    // Any single differing field marks a change; because setLogfileConfigDataDb
                    // restores the stored password for an untouched mask, an unchanged password
                    // does not count.
                    if (!xmlLogfilesDb.pathGet().equals(path) || !xmlLogfilesDb.typeOfProxyGet().equals(typeName)
                            || !xmlLogfilesDb.databaseGet().equals(database) || !xmlLogfilesDb.portGet().equals(port)
                            || !xmlLogfilesDb.dbusernameGet().equals(username) || !xmlLogfilesDb.dbpasswordGet().equals(password)) {
                        setLogfileConfigWizardValue("changed", "true");
                    }
                }
                else {
                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(CURRENT_CLASS_NAME, "checkConfigChanged", "SELECTION (" + path + "), (" + typeName + ")");
                    }
                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(CURRENT_CLASS_NAME, "checkConfigChanged",
                                "STORED (" + xmlLogfiles.pathGet() + "), (" + xmlLogfiles.typeOfProxyGet() + ")");
                    }
                    // File-based configurations are compared on path and type name only.
                    if (!xmlLogfiles.pathGet().equals(path) || !xmlLogfiles.typeOfProxyGet().equals(typeName)) {
                        setLogfileConfigWizardValue("changed", "true");
                    }
                }
            }
        }
    }

    /**
     * Deletes the configuration locally and, in standalone mode with secondaries, also asks the
     * owning member to delete it when the owner is not this server.
     */
    public final void deleteLogfileConfiguration(final String uid) {
        // The owner is looked up while the entry still stands; once deleted, it reads as local.
        final String server = getLogfileServer(uid);
        cfsCfgMaster.xmgr.delete(uid);

        if (array.getInstance().hasSecondaries() && cfsCfgMaster.licenseFeatures.isStandaloneMode()) {
            if (array.getInstance().localGet().uniqueNameGet().equals(server) == false) {
                // This is from a secondary, we send the command...
                final ArrayLogfileConfiguration logfileConfig2 = new ArrayLogfileConfiguration();
                logfileConfig2.deleteLogfile(server, uid);
            }
        }
    }

    /**
     * Builds a download address only when no remote logger address is set, and otherwise returns
     * null. It tries three address candidates in turn, each checked with
     * UrlDownloader.doesUrlExist, and falls back to a fixed page when none exists, so with an
     * empty remote address the result is never null.
     */
    public final String getCyfinReporterUrlForAppliance() {
        final String methodName = "getReporterLinkForAppliance";
        String url = null;
        boolean isValid = false;

        if (cfg.getLoggerRemoteAddress().equals("")) {
            final String format = "http://downloads.vendor.example/release/cyfin/win/v{0}{1}{2}{3}/c{0}{1}{2}{3}win.exe";

            // try latest version first
            Object[] params = new Object[] { (DateFormatter2.parseInt(0, cfsCfgMaster.licenseFeatures.getVersionMajor()) + 2),// majorVersion,
                    cfsCfgMaster.licenseFeatures.getVersionMinor(),// minorVersion,
                    cfsCfgMaster.licenseFeatures.getVersionRevision(), // build,
                    (cfsCfgMaster.licenseFeatures.getVersionSuffix() == null) ? "" : cfsCfgMaster.licenseFeatures.getVersionSuffix() // suffix,
            };
            // Placeholders {0} to {3} take the major version plus 2, the minor version, the
            // revision and the suffix, with a null suffix as "". For example, major "5", minor
            // "1", revision "3" and suffix "b" fill in 7, 1, 3 and b.
            url = utilProperties.format(format, params);

            if (UrlDownloader.doesUrlExist(url) == true) {
                // found
                isValid = true;
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(CURRENT_CLASS_NAME, methodName, "valid(" + url + ")");
                }
            }
            else {

                // try without suffix
                params = new Object[] { (DateFormatter2.parseInt(0, cfsCfgMaster.licenseFeatures.getVersionMajor()) + 2),// majorVersion,
                        cfsCfgMaster.licenseFeatures.getVersionMinor(),// minorVersion,
                        cfsCfgMaster.licenseFeatures.getVersionRevision(), // build,
                        "" // suffix,
                };
                // Second attempt: same numbers, with the suffix dropped.
                url = utilProperties.format(format, params);
                if (UrlDownloader.doesUrlExist(url) == true) {
                    // found
                    isValid = true;
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(CURRENT_CLASS_NAME, methodName, "valid(" + url + ")");
                    }
                }
                else {

                    // try previous version
                    params = new Object[] { (DateFormatter2.parseInt(0, cfsCfgMaster.licenseFeatures.getVersionMajor()) + 2),// majorVersion,
                            cfsCfgMaster.licenseFeatures.getVersionMinor(),// minorVersion,
                            (DateFormatter2.parseInt(0, cfsCfgMaster.licenseFeatures.getVersionRevision()) - 1), // build,
                            "" // suffix,
                    };
                    // Third attempt lowers the revision by one, so revision "3" becomes 2, still
                    // without a suffix.
                    url = utilProperties.format(format, params);

                    if (UrlDownloader.doesUrlExist(url) == true) {
                        // found
                        isValid = true;
                        if (logging.getInstance().pminReady()) {
                            logging.getInstance().pmin(CURRENT_CLASS_NAME, methodName, "valid(" + url + ")");
                        }
                    }
                    else {
                        // use the failsafe
                        isValid = true;
                        url = "http://www.vendor.example/support/cyfin/reporter/index.html";
                        if (logging.getInstance().pminReady()) {
                            logging.getInstance().pmin(CURRENT_CLASS_NAME, methodName, "no valid cyfin found. using failsafe(" + url + ")");
                        }
                    }
                }
            }
        }

        // Every branch of the lookup sets isValid, so null comes back only when a remote logger
        // address is set.
        String link = null;
        if (isValid == true) {
            link = url;
        }
        return (link);
    }

    /**
     * Applies the remote logging form. It decides whether the address or modes changed and stores
     * the new modes and logger fields. Only on a change does it restart the remote transmitter,
     * persist and save the sniffer filter, so editing the filter alone has no effect.
     */
    final public void setApplianceLoggerSettings(final HashMap<String, String> params) throws Exception {
        String loggerAddress = params.get("loggerhost");
        final String localAddress = RemoteLogUtils.getLocalFromRemote(loggerAddress);
        // A missing form field raises NullPointerException, which this method lets through to the
        // caller.
        boolean webMode = params.get("loggerweb").equals("1");
        boolean fwMode = params.get("loggerfw").equals("1");
        String sniffFilter = params.get("loggerfilter");

        // If logfilter is empty, we set it with Defaults
        if (sniffFilter.equals("")) {
            // An empty filter is replaced by the sniffer's default filter.
            sniffFilter = NetworkManager.getInstance().getNetworkSystem().snifferGet().filterDefaultGet();
        }

        boolean isChanged = false;
        // An empty host turns both modes off, which leads to the disabled branch below and clears
        // the stored address.
        if (loggerAddress.equals("")) {
            // remote unset.. we shut down everything.
            fwMode = false;
            webMode = false;
        }
        else if (SystemUtils.resolveIpAddress(loggerAddress) == null) {
            // no remote logger address found. maybe hostname is invalid.
            if (logging.getInstance().perrReady()) {
                final String msg = "ERROR:invalid remote address(" + loggerAddress + ")";
                logging.getInstance().perr(CURRENT_CLASS_NAME, "setApplianceLoggerSettings", msg);
            }
            // An unresolvable host is not stored; the previous address is kept, so only a mode
            // change can count as a change.
            loggerAddress = cfg.getLoggerRemoteAddress();
        }

        // A change is any difference in address, firewall mode or web mode from cfg; it decides
        // below whether the transmitter restarts, changes are applied and the filter is saved.
        if ((!loggerAddress.equals(cfg.getLoggerRemoteAddress())) || (cfg.isLoggerFirewallEnabled() != fwMode) || (cfg.isLoggerWebMode() != webMode)) {
            // this is a change in the logging parameters. therefore, we
            // will rebind/reconnect the reporter/receiver.
            isChanged = true;

            if (logging.getInstance().pdebugReady()) {
                logging.getInstance().pdebug(CURRENT_CLASS_NAME, "setApplianceLoggerSettings", "changed(yes)");
            }
        }
        else {
            if (logging.getInstance().pdebugReady()) {
                logging.getInstance().pdebug(CURRENT_CLASS_NAME, "setApplianceLoggerSettings", "changed(no)");
            }
        }

        cfg.setLoggerFirewallEnabled("" + fwMode);
        cfg.setLoggerWebMode("" + webMode);
        // Reads as (both modes off) or (no address); logging is then disabled with port -1, mode 0
        // and local address "NOT_SET".
        if ((webMode == false) && (fwMode == false) || loggerAddress.equals("")) {
            cfg.setLoggerDaemonPort(-1);
            cfg.setLoggerMode(0);
            cfg.setLoggerLocalAddress("NOT_SET");
            if (loggerAddress.equals("")) {
                cfg.setLoggerRemoteAddress("");
            }

            if (isChanged == true) {
                logging.getInstance().stopProxyRemoteTransmitter();
            }
        }
        else {
            // Enabled: the daemon port is set to 7980 and the logger mode to 2, with the local
            // address derived from the remote one.
            cfg.setLoggerDaemonPort(7980);
            cfg.setLoggerMode(2);
            cfg.setLoggerLocalAddress(localAddress);
            cfg.setLoggerRemoteAddress(loggerAddress);

            // The transmitter is stopped and, after one second, started with the bind address and
            // the new remote address; without a change it keeps running untouched.
            if (isChanged == true) {
                logging.getInstance().stopProxyRemoteTransmitter();
                SystemUtils.sleepAndLog(1000);
                logging.getInstance().startProxyRemoteTransmitter(cfg.getLoggerBindAddress(), loggerAddress);
            }
        }

        if (logging.getInstance().pdebugReady()) {
            final String str = "loggerDaemonPort(" + cfg.getLoggerDaemonPort() + ")," + "loggerWeb(" + cfg.isLoggerWebMode() + ")," + "loggerFirewall(" + cfg.isLoggerFirewallEnabled() + ")";
            logging.getInstance().pdebug(CURRENT_CLASS_NAME, "setApplianceLoggerSettings", str);
        }

        // Persisted only on a change; values written to cfg above stay there even when this is
        // skipped.
        if ((isChanged == true) && (data.applyChanges() == false)) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, "setApplianceLoggerSettings", "ERROR:Changes was not applied properly.");
            }
        }

        // set the sniffing filter
        if (isChanged == true) {
            // Filter errors are logged and do not undo the settings already applied.
            try {
                NetworkManager.getInstance().getNetworkSystem().snifferGet().filterSet(sniffFilter);
                NetworkManager.getInstance().saveConfiguration();
            }
            catch (Exception e) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "setApplianceLoggerSettings", e);
                }
            }
        }
    }

    final public String getRemoteLoggingHost() {
        return (cfg.getLoggerRemoteAddress());
    }

    /**
     * Reported as enabled only when the logger is licensed, the daemon port is not -1 and web mode
     * is on; the firewall check below differs only in its last condition.
     */
    final public boolean isWebLoggerEnabled() {
        return (cfsCfgMaster.licenseFeatures.isLoggerLicensed() && (cfg.getLoggerDaemonPort() > -1) && cfg.isLoggerWebMode());
    }

    final public boolean isFirewallLoggerEnabled() {
        return (cfsCfgMaster.licenseFeatures.isLoggerLicensed() && (cfg.getLoggerDaemonPort() > -1) && cfg.isLoggerFirewallEnabled());
    }

    /**
     * Applies the local receiver form. A "logging" value of 0 or an unparseable one means disabled
     * (port -1), and "logfilepath" is the storage directory. Nothing happens unless the port or
     * the path differs from cfg.
     */
    final public void setLocalLogger(final HashMap<String, String> params) {
        final String logpath = params.get("logfilepath");
        int daemonPort = DateFormatter2.parseInt(-1, params.get("logging"));
        if (daemonPort == 0) {
            daemonPort = -1;
        }

        if (daemonPort != cfg.getLoggerDaemonPort() || !logpath.equals(cfg.getLoggerLocalPath())) {
            // An empty path turns all receiving off and stores an empty path, mode 0 and port -1,
            // whatever port was requested.
            if (logpath.equals("")) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(CURRENT_CLASS_NAME, "setLocalLogger", "ERROR:no logfile storage directory entered. ensure all logging is off");
                }
                // we destroy both proxy + firewall transmitters
                logging.getInstance().stopProxyRemoteReceiverThread();
                logging.getInstance().stopProxy();
                logging.getInstance().stopFirewall();

                cfg.setLoggerLocalPath("");
                cfg.setLoggerMode(0);
                cfg.setLoggerDaemonPort(-1);
            }
            else {

                // There are three transitions. Off to on restarts proxy and firewall logging and
                // the receiver thread, and adds a configuration for the path. On to off stops
                // everything. Any other change restarts proxy and firewall logging on the new
                // path.
                if ((daemonPort > -1) && (cfg.getLoggerDaemonPort() == -1)) {
                    // logging was just enabled: start listening for data
                    // sent from the appliance
                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(CURRENT_CLASS_NAME, "setLocalLogger", "Cyfin Reporter desires to receive log data from a CyBlock Appliance");
                    }

                    logging.getInstance().restartProxy(logpath);
                    logging.getInstance().restartFirewall(logpath);

                    logging.getInstance().stopProxyRemoteReceiverThread();
                    SystemUtils.sleepAndLog(1000);
                    // The receiver thread is restarted after a one-second pause, with the licensed
                    // receiver host and port joined by a space.
                    logging.getInstance().startProxyRemoteReceiverThread(
                            cfsCfgMaster.licenseFeatures.getReceiverHost() + " " + cfsCfgMaster.licenseFeatures.getReceiverPort());
                    if (cfsCfgMaster.licenseFeatures.isApplianceLicensed()) {
                        // Adds a configuration for the storage path through addOnly; both license
                        // branches make the same call.
                        cfsCfgMaster.xmgr.addOnly("CyBlock Appliance", logpath, "proxy", 0);
                    }
                    else {
                        cfsCfgMaster.xmgr.addOnly("CyBlock Appliance", logpath, "proxy", 0);
                    }
                    cfg.setLoggerMode(1);
                }
                else if ((daemonPort == -1) && (cfg.getLoggerDaemonPort() > -1)) {
                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(CURRENT_CLASS_NAME, "setLocalLogger",
                                "Cyfin Reporter NO LONGER desires to receive log data from a CyBlock Appliance");
                    }
                    logging.getInstance().stopProxyRemoteReceiverThread();
                    logging.getInstance().stopProxy();
                    logging.getInstance().stopFirewall();
                    cfg.setLoggerMode(0);
                }
                else {
                    // data elsewhere changed. restart proxy/firewall for
                    // logging.
                    logging.getInstance().restartProxy(logpath);
                    logging.getInstance().restartFirewall(logpath);
                    cfg.setLoggerMode(1);
                }

                // Path and port are stored only after the transition, so the checks above compare
                // against the previous values.
                cfg.setLoggerLocalPath(logpath);
                cfg.setLoggerDaemonPort(daemonPort);
            }

            // Persisted whenever the port or path differed, including the disabled case.
            if (data.applyChanges() == false) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(CURRENT_CLASS_NAME, "setLocalLogger", "ERROR:Changes were not applied properly.");
                }
            }
        }
    }

    /**
     * Returns the stored type name, replacing one specific stored variant with the display name
     * ProxyType provides for it.
     */
    private static String getTypeOfProxyDisplayName(final xmlLogfiles xmlLogfiles) {
        String type = xmlLogfiles.typeOfProxyGet();

        // show the display name for the NoStem variant
        if (type.equals("Blue Coat (NoStem)") == true) {
            type = ProxyType.getBlueCoatNoStemName();
        }
        return (type);
    }

    /**
     * Names longer than 30 characters keep their first 31 characters plus "...", so a 40-character
     * name becomes 34 characters.
     */
    private static String getTruncatedLogfileName(final String logfile) {
        String stripped = logfile;
        if (logfile.length() > 30) {
            stripped = stripped.substring(0, 31) + "...";
        }
        return (stripped);
    }
}
