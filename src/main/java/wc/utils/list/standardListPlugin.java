/*
 * Loads a categorized URL list from an archive and answers which category a URL belongs to.
 * startup opens the archive and reads each list directory's header into the ordered lists set. It
 * feeds each list data file through loadList into listMapping, then calls loadProperties and
 * loadCategoryNames to extract property files, read the category and extension XML, and merge
 * local category files into the supplemental pattern and hash maps. getCategory and
 * getHackCategory consult those maps, listMapping and extensions in a fixed order and fall back to
 * category 0. The header set also drives list ageing, the update merge of two archives and
 * createIsaList, which rewrites all list data into one flat binary file; startup must run before
 * any lookup.
 */
package wc.utils.list;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import unnamed.CategoryDataReader;
import unnamed.DateFormatter2;
import unnamed.DateUtil;
import unnamed.ExtensionDataReader;
import unnamed.FileUtils;
import unnamed.ListHeader;
import unnamed.UrlPattern;
import unnamed.ListPlugin;
import unnamed.ListUrl;
import unnamed.ExtendedInterface;
import unnamed.StringUtil;
import unnamed.Category;
import unnamed.WarFileTest;

import wc.proxy.proxyBypassAuthentication;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;
import wc.utils.war.warFileHandler;

/**
 * Each instance keeps its own maps, but NAME, warningDays, errorDays, counter and
 * defaultCategoryData are static, so they are shared by every instance; a startup on one instance
 * changes NAME and the default category for all of them.
 */
public class standardListPlugin implements ListPlugin {

    /** variables */
    private static final String CURRENT_CLASS_NAME = "standardListPlugin";
    private static final String WAR_FILE_NAME = "wavecrest.war";
    /**
     * Reassigned by startup to the standard or the Asia name once isAsia is known. In startup it
     * is assigned after loadCategoryNames runs, so the name passed to CategoryDataReader there is
     * the value current before that assignment.
     */
    public static String NAME = "Standard Acme URL List";
    public static final String STANDARD_NAME = "Standard Acme URL List";
    public static final String ASIA_NAME = "Asia Acme URL List";
    private static final String VERSION = "v5.0";
    private static final String VENDOR = "Acme Computing";
    /**
     * Resource directory handed to CategoryDataReader together with the plugin name when the
     * category XML is parsed.
     */
    private static final String PROP_DIR = "/wc/utils/list/STANDARD/props/";
    /**
     * Open only while startup runs, while loadCategoryNames reads the archive it opened itself,
     * and inside createIsaList; it is set to null after each of those closes it, which later calls
     * use to decide whether to reopen.
     */
    private warFileHandler warFile;
    /**
     * Keys are getHashString of each 16-byte hash read from a list data file and values are
     * category indexes; loadList replaces the whole map whenever it is called for a master list.
     */
    private HashMap<String, Integer> listMapping;
    private MessageDigest md5;
    /**
     * Ordered by ListHeader's own ordering; "latest" throughout this class means the last header
     * in this order, and each header's extra field holds its "/Lists/<dir>" path.
     */
    private TreeSet<ListHeader> lists;
    /**
     * startup seeds key 0 with the default category, but loadCategoryNames replaces the whole map
     * with the reader's result when the category XML exists, so key 0 then comes from that data.
     */
    private TreeMap<Integer, Category> categories;
    /**
     * Per-category count of list entries plus one for each supplemental line read; created only in
     * startup, so updateTotals and isAnyUrls need startup to have run.
     */
    private HashMap<Integer, Long> totals;
    private boolean useOnlyPositiveCategories;
    /**
     * Patterns from DOMAIN.* lines and domain supplements; getCategory tests each one against the
     * URL path and the host.
     */
    private HashMap<UrlPattern, Integer> supplementalDomainMapping;
    /**
     * Patterns from URL.* lines and non-domain supplements; getCategory tests each one against the
     * normalized URL and the host.
     */
    private HashMap<UrlPattern, Integer> supplementalUrlMapping;
    /**
     * Hash string of an exact host mapped to its category; checked before listMapping, so a
     * supplemental host overrides the list's category for the same host.
     */
    private HashMap<String, Integer> supplementalHashMapping;
    /**
     * Exact-host patterns mirrored from supplementalHashMapping so they can be listed and removed
     * by category; getCategory never consults this map.
     */
    private HashMap<UrlPattern, Integer> supplementalUnusedMapping;
    /**
     * Looked up by the host's suffix from its last dot, such as ".de", for normal URLs, and by the
     * raw URL for special URLs.
     */
    private HashMap<String, extensionData> extensions;
    // initialized in the constructor
    private Charset utf8 = null;
    /**
     * An empty value means startup has not been given a file; loadCategoryNames returns at once in
     * that case when no archive is open.
     */
    private String listFile = "";
    /**
     * Age thresholds in days, shared by all instances; listStatusGet and listStatusMessageGet
     * compare against them.
     */
    private static int warningDays = 15;
    private static int errorDays = 45;
    /**
     * One object shared by all instances; every constructor call rewrites its fields to the same
     * values with uid "0".
     */
    private static final internalCategoryData defaultCategoryData = new internalCategoryData();
    /**
     * Latest headers flagged as properties, category and extensions data; kept after startup so a
     * later loadCategoryNames can reread from the archive.
     */
    private ListHeader lastProps;
    private ListHeader lastCategory;
    private ListHeader lastExtensions;
    /**
     * Set from the third prefix byte of the master list's data file in loadList; switches
     * getCategory to its extra checks and picks the plugin name.
     */
    private boolean isAsia;

    /**
     * Constructor
     */
    public standardListPlugin() {
        // categories, totals, listMapping and md5 are not created here; they come from startup and
        // loadList.
        supplementalDomainMapping = new HashMap<UrlPattern, Integer>();
        supplementalUrlMapping = new HashMap<UrlPattern, Integer>();
        extensions = new HashMap<String, extensionData>();
        lists = new TreeSet<ListHeader>();
        supplementalHashMapping = new HashMap<String, Integer>();
        supplementalUnusedMapping = new HashMap<UrlPattern, Integer>();
        defaultCategoryData.setName("D_Other");
        defaultCategoryData.setNameForReports("D_Other");
        defaultCategoryData.setDescription("D_Other Description Coming Soon");
        defaultCategoryData.setUrlFile("D_Other.cfg");
        defaultCategoryData.setSourceName("NONE");
        defaultCategoryData.uidSet("0");
        defaultCategoryData.isFinalSet("true");
        // default set to false, true only on ASIA
        isAsia = false;
        // create utf8 Charset
        utf8 = Charset.forName("UTF-8");
    }

    //******************************************************************
    // Functions
    //******************************************************************
    /**
     * This function is called only one time to initialize the plugin
     */
    @Override
    public boolean startup(String listFile, boolean useOnlyPositiveCategories) {
        // Becomes true only if at least one loadList call returns true, so it stays false when no
        // list directory has a data file.
        boolean loaded = false;
        // Fresh map with the default category at key 0, so lookups have a fallback even if no
        // category XML is found later.
        categories = new TreeMap<Integer, Category>();
        categories.put(new Integer(0), defaultCategoryData);
        totals = new HashMap<Integer, Long>();
        if (logging.getInstance().pminReady()) {
            // o.p.startup
            logging.getInstance().pmin(CURRENT_CLASS_NAME, "startup", "STARTUP CALLED:count(" + counter++ + ")");
        }

        try {
            this.listFile = listFile;
            // On a missing file nothing is loaded, but the archive close and proxy bypass load
            // below still run and false is returned.
            if (new File(listFile).exists()) {
                warFile = new warFileHandler(this.listFile);
                this.useOnlyPositiveCategories = useOnlyPositiveCategories;
                // This single digest instance is reused by getCategory and getHackCategory for
                // every lookup.
                md5 = MessageDigest.getInstance("MD5");
                // Cleared so a repeated startup does not keep headers from an earlier archive.
                lists.clear();

                // first list what directories we have in our Lists dir
                String listDirs[] = warFile.listDirs("/Lists").toArray(new String[0]);

                // process these directories as our name/value pairs
                for (String listDir : listDirs) {
                    String dirPath = "/Lists/" + listDir;

                    // get header file, make sure it exists
                    if (warFile.fileExists(dirPath + "/header.bin")) {
                        ListHeader header = ListHeader.parseBinFile(warFile.openInputStream(dirPath + "/header.bin"));
                        // The directory path stored here is the base for every later path built
                        // from this header.
                        header.setExtra(dirPath);
                        lists.add(header);
                    }
                }

                // file pointers to the lates versions of different files we need
                int counter = 0;
                // Loop below overwrites these on each flagged header, so the last flagged header
                // in sort order wins.
                ListHeader latestSerials = null;
                ListHeader latestProtocols = null;

                // Headers load in ascending order, and a master header makes loadList start a new
                // map, so entries from earlier headers are dropped: for A, B(master), C the
                // mapping ends with only B's and C's entries.
                for (ListHeader header : lists) {
                    if (header.isSerials2()) {
                        latestSerials = header;
                    }

                    if (header.isCategory2()) {
                        lastCategory = header;
                    }
                    if (header.isProperties2()) {
                        lastProps = header;
                    }
                    if (header.isExtensions2()) {
                        lastExtensions = header;
                    }
                    if (header.isProtocols2()) {
                        latestProtocols = header;
                    }

                    String filename = header.getExtra() + "/wavecrest.bin";
                    if (warFile.fileExists(filename)) {
                        loaded |= loadList(warFile.openInputStream(filename), header.isMaster2());
                    }
                }

                // The blocked serials and protocol data are read from the latest flagged directory
                // through the still-open archive.
                if (latestSerials != null) {
                    ExtendedInterface.getInstance().loadBlockedSerials(warFile, latestSerials.getExtra());
                }

                if (latestProtocols != null) {
                    ExtendedInterface.getInstance().checkProtocols(warFile, latestProtocols.getExtra());
                }

                //extract some files we need
                loadProperties();
                loadCategoryNames();

                if (isAsia) {
                    NAME = ASIA_NAME;
                } else {
                    NAME = STANDARD_NAME;
                }
            } else {
                if (logging.getInstance().perrReady()) {
                    // o.p.startup
                    logging.getInstance().perr(CURRENT_CLASS_NAME, "startup", "ERROR: File(" + listFile + ") does not EXIST!");
                }
                loaded = false;
            }
        } catch (Exception e) {
            if (logging.getInstance().perrReady()) {
                // o.p.startup
                logging.getInstance().perr(CURRENT_CLASS_NAME, "startup", "ERROR: " + e);
            }
            loaded = false;
        }

        // The archive is closed whether loading worked or not, and warFile is nulled so later
        // calls know to reopen it.
        try {
            if (warFile != null) {
                warFile.close();
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
        warFile = null;
        // Runs on every path, including a missing list file or a failed load.
        proxyBypassAuthentication.getInstance().load();

        return loaded;
    }

    /**
     * Replaces a period with a backslash followed by periond (\.) This isused
     * to filter out true RegularExpression . and *'s from our own special *'s
     */
    private String escapePeriods(String s) {
        StringBuffer sbuff = new StringBuffer(s);
        int currentStartloc = 0;
        int periodloc = 0;

        while (currentStartloc < s.length()) {
            // look for the loc in the string buffer starting att he current one
            periodloc = sbuff.indexOf(".", currentStartloc);

            //if not found, break
            if (periodloc == -1) {
                break;
            } else {
                // move current location past the period and the inserted
                // backslash so we don't infinit loop
                currentStartloc = periodloc + 2;
                // insert a backslash at the period location
                sbuff.insert(periodloc, '\\');
            }
        }

        return sbuff.toString();
    }

    /**
     * load the categories with names from the catalog files
     */
    @Override
    public void loadCategoryNames() {
        try {
            boolean needsClose;
            // Three cases: nothing started, so return; no open archive but a known file, so open
            // it here and close it later; or use the archive startup already has open.
            if (warFile == null && listFile.equals("")) {
                return;
            } else if (warFile == null && !listFile.equals("")) {
                warFile = new warFileHandler(listFile);
                needsClose = true;
            } else {
                needsClose = false;
            }

            // When the category XML exists, the reader's map replaces categories outright and
            // catNames.txt is rewritten from it at once.
            if (lastCategory != null && warFile.fileExists(lastCategory.getExtra() + "/Data/categories.xml")) {

                CategoryDataReader categoryReader = new CategoryDataReader(
                        warFile.openInputStream(lastCategory.getExtra() + "/Data/categories.xml"),
                        getPluginName(), PROP_DIR);
                categoryReader.parse();

                categories = categoryReader.getCategories();

                createIsaCats();
            }
            // The extension map is replaced only when the extensions XML exists; otherwise the
            // earlier map stays.
            if (lastExtensions != null && warFile.fileExists(lastExtensions.getExtra() + "/Data/extensions.xml")) {

                ExtensionDataReader extensionReader = new ExtensionDataReader(
                        warFile.openInputStream(lastExtensions.getExtra() + "/Data/extensions.xml"));
                extensionReader.parse();

                extensions = extensionReader.getDataByExtension();
            }

            // The two pattern maps are emptied so rereading the local files rebuilds them instead
            // of adding to stale entries.
            supplementalDomainMapping.clear();
            supplementalUrlMapping.clear();

            // Reverse map from each category's URL file name to its index; the default category,
            // for example, gives "D_Other.cfg" to 0, so a local file of that name feeds category
            // 0.
            HashMap<String, Integer> cmap = new HashMap<String, Integer>();
            for (Map.Entry<Integer, Category> entry : categories.entrySet()) {
                cmap.put(entry.getValue().getUrlFile(), entry.getKey());
            }

            File internalDir = new File(utilProductPaths.getCategoriesDirectory());
            File customDir = new File(utilProductPaths.getCustomCategoriesDirectory());
            // listFiles returns null for a missing or unreadable directory; internal files come
            // first and custom files after, so for the same exact host a custom file's hash entry
            // overwrites an internal one.
            File[] internalFiles = internalDir.listFiles();
            File[] customFiles = customDir.listFiles();
            File[] cats;

            if (customFiles != null && internalFiles != null) {
                cats = new File[internalFiles.length + customFiles.length];
                System.arraycopy(internalFiles, 0, cats, 0, internalFiles.length);
                System.arraycopy(customFiles, 0, cats, internalFiles.length, customFiles.length);
            } else if (customFiles != null) {
                cats = customFiles;
            } else if (internalFiles != null) {
                cats = internalFiles;
            } else {
                cats = new File[0];
            }

            for (int i = 0; i < cats.length; i++) {
                try {
                    if (logging.getInstance().pmedReady()) {
                        // o.p.loadCategoryNames
                        logging.getInstance().pmed(CURRENT_CLASS_NAME, "loadCategoryNames", "Reading File -> (" + cats[i].getAbsolutePath() + ")");
                    }
                    int added = 0;
                    // A null index means the file name is not in the catalog; an INDEX line in the
                    // file can still supply it.
                    Integer catidx = cmap.get(cats[i].getName());
                    if (catidx == null && logging.getInstance().perrReady()) {
                        logging.getInstance().perr(CURRENT_CLASS_NAME, "loadCategoryNames", "ERROR:Unable to Find Category Index from CategoryData. i(" + i + "),catName(" + cats[i].getName() + ")");
                    }

                    // this is used in case the file does not contain a catidx
                    // get the file input stream
                    FileInputStream fis = new FileInputStream(cats[i]);
                    InputStreamReader isr = new InputStreamReader(fis);
                    BufferedReader in = new BufferedReader(isr);
                    String line;

                    while ((line = in.readLine()) != null) {
                        if (line.startsWith("#")) {
                            // a comment line, ingore.
                        } else if (line.startsWith("/")) {
                            // a comment line, ingore.
                        } else if (line.equals("")) {
                            // empty line, ignore.
                        } else {
                            // A line that does not yield both a key and a value is skipped without
                            // logging.
                            String front = StringUtil.getTokenIndex(line, "=", 1);
                            String back = StringUtil.getTokenIndex(line, "=", 2);

                            if (front == null || back == null) {
                                // we have a format issue of some kind
                                continue;
                            }

                            // remove any excess spaces
                            back = back.trim();

                            // INDEX is honoured only when the file name gave no index; an
                            // unparseable value, read as -1, stops reading this file.
                            if (front.equals("INDEX")) {
                                if (catidx == null) {
                                    int tmpidx = DateFormatter2.parseInt(-1, back);
                                    if (tmpidx != -1) {
                                        catidx = new Integer(tmpidx);
                                    } else {
                                        if (logging.getInstance().perrReady()) {
                                            logging.getInstance().perr(CURRENT_CLASS_NAME,
                                                    "loadCategoryNames",
                                                    "ERROR:Unable to Find Category Index from File.");
                                        }
                                        break; //At least to prevent constant exceptions
                                    }
                                }
                            } else if (catidx == null) {
                                // no category index known yet, so this line cannot be applied
                            } else if (front.equals("NAME")) {
                                // NAME sets both the display and report names, and marks every
                                // non-custom category selected.
                                Category ci = categories.get(new Integer(catidx));
                                if (ci != null) {
                                    ci.setName(back);
                                    ci.setNameForReports(back);
                                    //if setting the name need to set selected
                                    if (!ci.isCustom2()) {
                                        ci.setSelected(true);
                                    }
                                } else if (logging.getInstance().perrReady()) {
                                    logging.getInstance().perr(CURRENT_CLASS_NAME,
                                            "loadCategoryNames",
                                            "ERROR:Unable to set the name of the Category, because we could not find the category");
                                }
                            } else if (front.equals("VISIT")) {
                                // check the category to see if it exists
                                Category si = categories.get(new Integer(catidx));
                                // VISIT applies only to categories of the internal type; the exact
                                // value "yes" gives true and any other value gives false.
                                if (si != null && si instanceof internalCategoryData) {
                                    // set the temp value that we won't write back to disk
                                    ((internalCategoryData) si).isVisitSet(back.equals("yes"));
                                    if (logging.getInstance().pmedReady()) {
                                        logging.getInstance().pmed(CURRENT_CLASS_NAME, "loadCategoryNames", "Set visits(" + ((internalCategoryData) si).isVisit2() + ")");
                                    }
                                } else if (logging.getInstance().perrReady()) {
                                    logging.getInstance().perr(CURRENT_CLASS_NAME,
                                            "loadCategoryNames",
                                            "Unable to set the hit or visit value of the Category, because we could not find the category, it's not a custom category, or we don't have permision to set it.");
                                }
                            } else if (front.equals("DOMAIN.FULL")) {
                                //INSERTS CUSTOM SITES INTO THE LIST
                                try {
                                    // Exact domains are stored as the hash of the scheme-less
                                    // domain, matching how getCategory hashes the host, plus an
                                    // exact pattern kept only for listing.
                                    MessageDigest md5bin = MessageDigest.getInstance("MD5");
                                    byte[] output = md5bin.digest(StringUtil.getDomainNameNoScheme(back).getBytes());
                                    supplementalHashMapping.put(getHashString(output), catidx);
                                    //maintain this for backwards compat
                                    UrlPattern regpat = new UrlPattern(StringUtil.getDomainNameNoScheme(back), UrlPattern.TYPE_EXACT);
                                    supplementalUnusedMapping.put(regpat, catidx);
                                    updateTotals(catidx.intValue(), 1);
                                    added++;
                                } catch (NoSuchAlgorithmException e) {
                                    if (logging.getInstance().perrReady()) {
                                        logging.getInstance().perr(CURRENT_CLASS_NAME,
                                                "loadCategoryNames",
                                                "Unable to Get an MD5, using old list pattern method");
                                    }
                                    // Without a digest the exact pattern falls back into the
                                    // domain pattern map, and totals are not updated on this path.
                                    supplementalDomainMapping.put(
                                            new UrlPattern(StringUtil.getDomainNameNoScheme(back),
                                            UrlPattern.TYPE_EXACT), catidx);
                                }
                            } else if (front.equals("DOMAIN.STARTSWITH")) {
                                // DOMAIN.* values are reduced to the domain without scheme before
                                // building the pattern; URL.* values below keep the raw value.
                                supplementalDomainMapping.put(
                                        new UrlPattern(StringUtil.getDomainNameNoScheme(back),
                                        UrlPattern.TYPE_PREFIX), catidx);
                                updateTotals(catidx.intValue(), 1);
                                added++;
                            } else if (front.equals("DOMAIN.ENDSWITH")) {
                                supplementalDomainMapping.put(
                                        new UrlPattern(StringUtil.getDomainNameNoScheme(back),
                                        UrlPattern.TYPE_SUFFIX), catidx);
                                updateTotals(catidx.intValue(), 1);
                                added++;
                            } else if (front.equals("DOMAIN.CONTAINS")) {
                                supplementalDomainMapping.put(
                                        new UrlPattern(StringUtil.getDomainNameNoScheme(back),
                                        UrlPattern.TYPE_CONTAINS), catidx);
                                updateTotals(catidx.intValue(), 1);
                                added++;
                            } else if (front.equals("URL.STARTSWITH")) {
                                supplementalUrlMapping.put(
                                        new UrlPattern(back,
                                        UrlPattern.TYPE_PREFIX), catidx);
                                updateTotals(catidx.intValue(), 1);
                                added++;
                            } else if (front.equals("URL.ENDSWITH")) {
                                supplementalUrlMapping.put(
                                        new UrlPattern(back,
                                        UrlPattern.TYPE_SUFFIX), catidx);
                                updateTotals(catidx.intValue(), 1);
                                added++;
                            } else if (front.equals("URL.CONTAINS")) {
                                supplementalUrlMapping.put(
                                        new UrlPattern(back,
                                        UrlPattern.TYPE_CONTAINS), catidx);
                                updateTotals(catidx.intValue(), 1);
                                added++;
                            } else {
                                // Unknown Keyword.
                                if (logging.getInstance().perrReady()) {
                                    // o.p.loadCategoryNames
                                    logging.getInstance().perr(CURRENT_CLASS_NAME, "loadCategoryNames", "Unknown Keyword(" + front + ")");
                                }
                            }
                        }
                    } //end parsing file loop
                    // Reached both at end of file and after a bad INDEX break.
                    in.close();
                    // When this method opened the archive it closes it after the first local file;
                    // no later step reads from the archive.
                    if (needsClose) {
                        if (warFile != null) {
                            warFile.close();
                        }
                        warFile = null;
                    }

                    if (logging.getInstance().pminReady()) {
                        // o.p.loadCategoryNames
                        logging.getInstance().pmin(CURRENT_CLASS_NAME, "loadCategoryNames", "Read File -> (" + cats[i].getAbsolutePath() + "). Total added(" + added + ")");
                    }
                    if (logging.getInstance().pmedReady()) {
                        // o.p.loadCategoryNames
                        logging.getInstance().pmed(CURRENT_CLASS_NAME, "loadCategoryNames", "Actual hash size(" + supplementalHashMapping.size() + ")");
                    }
                    if (logging.getInstance().pmedReady()) {
                        // o.p.loadCategoryNames
                        logging.getInstance().pmed(CURRENT_CLASS_NAME, "loadCategoryNames", "Actual domain size(" + supplementalDomainMapping.size() + ")");
                    }
                    if (logging.getInstance().pmedReady()) {
                        // o.p.loadCategoryNames
                        logging.getInstance().pmed(CURRENT_CLASS_NAME, "loadCategoryNames", "Actual url size(" + supplementalUrlMapping.size() + ")");
                    }
                } catch (IOException e) {
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(CURRENT_CLASS_NAME,
                                "loadCategoryNames",
                                "ERROR: " + e);
                    }
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,
                                "loadCategoryNames", e);
                    }
                }
            }

            if (logging.getInstance().pmedReady()) {
                // o.p.loadCategoryNames
                logging.getInstance().pmed(CURRENT_CLASS_NAME, "loadCategoryNames", "Actual hash size(" + supplementalHashMapping.size() + ")");
            }
            if (logging.getInstance().pmedReady()) {
                // o.p.loadCategoryNames
                logging.getInstance().pmed(CURRENT_CLASS_NAME, "loadCategoryNames", "Actual domain size(" + supplementalDomainMapping.size() + ")");
            }
            if (logging.getInstance().pmedReady()) {
                // o.p.loadCategoryNames
                logging.getInstance().pmed(CURRENT_CLASS_NAME, "loadCategoryNames", "Actual url size(" + supplementalUrlMapping.size() + ")");
            }

        } catch (Exception e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "loadCategoryNames", e);
            }
        }
    }

    /**
     * Extract out the properties from the archive
     */
    @Override
    public void loadProperties() {
        //extract data from properties
        if (lastProps != null) {
            // Reads through warFile, which startup still has open when it calls this.
            try {
                File temp = new File(utilProductPaths.createUtilsPath("list"));
                if (!temp.exists()) {
                    temp.mkdirs();
                }
                // Files from the latest properties header are copied under the utilities list
                // directory, created just above if absent.
                extractFiles(lastProps.getExtra() + "/Data/props", utilProductPaths.createUtilsPath("list"), warFile);
            } catch (IOException e) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "loadProperties", e);
                }
            }
        }
    }

    /**
     * Extract files from the current archive file to the specified directory
     */
    public void extractFiles(String path, String destDir, warFileHandler reader) throws IOException {
        // An empty path is passed to the archive handler as " / ".
        String items[] = reader.listFiles(path.equals("") ? " / " : path).toArray(new String[0]);

        // we will process all the files first
        for (String file : items) {
            // Files at this level are written first, then each subdirectory is created and handled
            // by a recursive call with the longer path.
            String newDirPath = destDir + utilProductPaths.getFileSeparator() + file;
            InputStream tempStream = reader.openInputStream(path + "/" + file);
            File nFile = new File(newDirPath);
            // An existing file at the destination is overwritten.
            FileOutputStream os = new FileOutputStream(nFile);
            // Copies in 4096-byte chunks until read returns -1; each chunk writes only the bytes
            // actually read.
            byte data[] = new byte[4096];
            int len = 0;

            while (len != -1) {
                len = tempStream.read(data, 0, data.length);
                if (len == -1) // is this the end?
                {
                    break;
                }
                os.write(data, 0, len);
            }
            os.close();
            tempStream.close();
            tempStream = null;
        }

        // then recurse into the directories
        for (String dir : reader.listDirs(path.equals("") ? " / " : path)) {
            String newDirPath = destDir + utilProductPaths.getFileSeparator() + dir;

            // make sure we have the directory
            File newDir = new File(newDirPath);
            if (!newDir.exists()) {
                // A single-level mkdir is enough because the parent directory is destDir, which
                // exists by this point.
                newDir.mkdir();
            }
            extractFiles(path + "/" + dir, newDirPath, reader);
        }
    }

    /**
     * This is called on shutdown allowing the plugin to clean up any temp files
     * etc
     */
    @Override
    public boolean shutdown() {
        // Always returns true; an IOException while closing the archive is ignored.
        boolean ret = true;

        if (logging.getInstance().pminReady()) {
            // o.p.shutdown
            logging.getInstance().pmin(CURRENT_CLASS_NAME, "shutdown", "Shutting down (" + NAME + ").");
        }

        if (listMapping != null) {
            listMapping.clear();
        }
        if (lists != null) {
            lists.clear();
        }
        if (categories != null) {
            categories.clear();
        }
        if (totals != null) {
            totals.clear();
        }
        if (supplementalDomainMapping != null) {
            supplementalDomainMapping.clear();
        }
        if (supplementalUrlMapping != null) {
            supplementalUrlMapping.clear();
        }
        if (supplementalHashMapping != null) {
            supplementalHashMapping.clear();
        }
        if (supplementalUnusedMapping != null) {
            supplementalUnusedMapping.clear();
        }
        if (extensions != null) {
            extensions.clear();
        }
        // warFile is closed here but not set to null.
        try {
            if (warFile != null) {
                warFile.close();
            }
        } catch (IOException e) {
            // ignored
        }

        if (logging.getInstance().pminReady()) {
            // o.p.shutdown
            logging.getInstance().pmin(CURRENT_CLASS_NAME, "shutdown", "Shutting down complete (" + NAME + ").");
        }
        return ret;
    }

    /**
     * Method to tell the plugin to refresh itself
     */
    @Override
    public boolean reload() {
        // Does nothing and reports success.
        return true;
    }

    /**
     * update old file.
     */
    @Override
    public boolean update(String oldFile, String newFile) {
        // Ordered by ListHeader's ordering, the same as lists in startup.
        TreeSet<ListHeader> updates = new TreeSet<ListHeader>();
        boolean good = true;

        try {

            warFileHandler oldWar = new warFileHandler(oldFile);

            // first list what directories we have in our Lists dir
            String listDirs[] = oldWar.listDirs("/Lists").toArray(new String[0]);

            // process these directories as our name/value pairs
            for (String listDir : listDirs) {
                String dirPath = "/Lists/" + listDir;

                // get header file, make sure it exists
                if (oldWar.fileExists(dirPath + "/header.bin")) {
                    ListHeader header = ListHeader.parseBinFile(oldWar.openInputStream(dirPath + "/header.bin"));
                    header.setExtra(dirPath);
                    updates.add(header);
                }
            }

            // The last master header in order becomes the start of the copy.
            ListHeader startToCopy = null;
            for (ListHeader header : updates) {
                if (header.isMaster2()) {
                    startToCopy = header;
                }
            }

            warFileHandler newWar = new warFileHandler(newFile);

            // tailSet includes its start, so for A, B(master), C, D the new file is deleted,
            // recreated and receives B, C and D.
            if (startToCopy != null) {
                SortedSet<ListHeader> subset = updates.tailSet(startToCopy);
                newWar.close();
                new File(newFile).delete();
                newWar = new warFileHandler(newFile);

                for (ListHeader header : subset) {
                    WarFileTest.copyWarContents(header.getExtra(), oldWar, newWar);
                }
            } else {
                // With no master header every entry is copied into the new archive as opened, so
                // its existing contents are kept.
                for (ListHeader header : updates) {
                    WarFileTest.copyWarContents(header.getExtra(), oldWar, newWar);
                }
            }

            oldWar.close();
            newWar.close();
            oldWar = null;
            newWar = null;
            // The old archive is deleted only after both archives close; on any exception it is
            // left in place and false is returned.
            new File(oldFile).delete();

        } // processing the update
        catch (Exception e) {
            if (logging.getInstance().perrReady()) {
                // o.p.update
                logging.getInstance().perr(CURRENT_CLASS_NAME, "update", "ABC We had an exception.");
            }
            if (logging.getInstance().perrReady()) {
                // o.p.update
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "update", e);
            }
            good = false;
        } // end processing

        return good;
    }

    /**
     * This function returns the name/description of the plugin
     */
    @Override
    public String getPluginName() {
        return NAME;
    }

    /**
     * This function returns the name/description of the plugin
     */
    @Override
    public String getPluginDescription() {
        // The plugin name, a space, then VERSION.
        return NAME + " " + VERSION;
    }

    /**
     * This function returns the version of the plugin
     */
    @Override
    public String getPluginVersion() {
        return VERSION;
    }

    /**
     * This function returns the vendor of the plugin
     */
    @Override
    public String getPluginVendor() {
        return VENDOR;
    }

    /**
     * Lookup order: Asia-only checks, supplemental domain patterns, supplemental URL patterns,
     * hashed host against supplemental hashes and then the list, IP hosts to category 8, then the
     * top-level extension.
     * Category 0 is used when nothing matched, or when the match is not positive and only positive
     * categories are allowed. Special URLs only consult supplemental extensions and may return
     * null.
     */
    @Override
    public Category getCategory(ListUrl url) {
        Category catData = null;

        // Special URLs skip the whole list search and use only the supplemental extension branch
        // at the end.
        if (!url.isSpecialUrl()) {
            // first get some of the variables that we will use more than once
            String host = url.getHost();
            String path = url.getPath();
            String curTestUrl = url.getNormalizedUrl();

            // Here we need to do a check to verify if we really have a url list loaded.
            // if not, all urls go in category 0 'Other'
            if (lists.size() > 0) {
                // Asia lists first test the domain patterns against the full normalized URL, then
                // hash the whole normalized URL against listMapping.
                if (isAsia) {
                    Iterator it = supplementalDomainMapping.entrySet().iterator();

                    Map.Entry entry;
                    while (it.hasNext() && catData == null) {
                        entry = (Map.Entry) it.next();
                        //if the pattern matches, we have our category
                        if (((UrlPattern) entry.getKey()).matches(curTestUrl)) {
                            catData = categories.get(entry.getValue());
                            break;
                        } // end comparison
                    } // end iterator

                    //Now we do the hash look up
                    if (isAsia && catData == null) {
                        byte[] bcurTestUrl = md5.digest(curTestUrl.getBytes());
                        String schurTestUrl = getHashString(bcurTestUrl);
                        Integer catindx = listMapping.get(schurTestUrl);
                        if (catindx != null) {
                            catData = categories.get(catindx);
                        }
                    }
                }

                Iterator it = supplementalDomainMapping.entrySet().iterator();

                Map.Entry entry;
                // HashMap iteration order is unspecified, so when several patterns match the same
                // URL, which category wins is not fixed.
                while (it.hasNext() && catData == null) {
                    entry = (Map.Entry) it.next();
                    //if the pattern matches, we have our category
                    if (((UrlPattern) entry.getKey()).matches(path)
                            || ((UrlPattern) entry.getKey()).matches(host)) {
                        catData = categories.get(entry.getValue());
                        break;
                    } // end comparison
                } // end iterator

                // supplemental url patterns: the normalized url, or the host
                it = supplementalUrlMapping.entrySet().iterator();
                while (it.hasNext() && catData == null) {
                    entry = (Map.Entry) it.next();
                    if (((UrlPattern) entry.getKey()).matches(curTestUrl)
                            || ((UrlPattern) entry.getKey()).matches(host)) {
                        catData = categories.get(entry.getValue());
                        break;
                    }
                }

                // The host is hashed with the shared digest and looked up first in the
                // supplemental hashes, then in the list mapping; both sides use getHashString, so
                // keys match byte for byte.
                if (catData == null) {
                    MessageDigest md5bin = md5;
                    byte[] bhostDomain = md5bin.digest(host.getBytes());
                    String shostDomain = getHashString(bhostDomain);
                    Integer cat = supplementalHashMapping.get(shostDomain);
                    if (cat != null) {
                        catData = categories.get(cat);
                    } else {
                        cat = listMapping.get(shostDomain);
                        if (cat != null) {
                            catData = categories.get(cat);
                        }
                    }
                }

                // ip address hosts go to category 8
                if (catData == null && StringUtil.matchesIpAddress(host)) {
                    catData = categories.get(new Integer(8));
                }

                if (catData == null) {
                    int dot = host.lastIndexOf(".");
                    if (dot > -1) {
                        String ext = host.substring(dot);
                        extensionData ed = extensions.get(ext);
                        if (ed != null && !ed.isSupplemental()) {
                            catData = categories.get(new Integer(ed.categoryUidGet()));
                        }
                        // else its Other and we've already got the Other
                        // category data.
                    }
                }

            } // end of if no list file

            // Reads as null, or (not positive and only positive allowed); a non-positive match
            // with useOnlyPositiveCategories false is kept.
            if (catData == null || !catData.isPositive2() && useOnlyPositiveCategories) {
                // if no matches found so set the category to other
                catData = categories.get(new Integer(0));
            }
        } else {
            // Special URLs are looked up by raw URL, and only supplemental extension entries
            // count; otherwise null is returned.
            extensionData ed = extensions.get(url.getRawUrl());
            if (ed != null && ed.isSupplemental()) {
                catData = categories.get(new Integer(ed.categoryUidGet()));
            }
        }

        return catData;
    }

    /**
     * Host-only variant of getCategory: domain patterns tested on the host, then the two hash
     * maps, with no URL patterns, IP check or extension step.
     */
    public Category getHackCategory(String url) {
        Category catData = null;

        // get the host
        String host = StringUtil.getHostName(url);

        // Here we need to do a check to verify if we really have a url list loaded.
        // if not, all urls go in category 0 'Other'
        if (lists.size() > 0) {
            Iterator it = supplementalDomainMapping.entrySet().iterator();

            Map.Entry entry;
            while (it.hasNext() && catData == null) {
                entry = (Map.Entry) it.next();
                //if the pattern matches, we have our category
                if (((UrlPattern) entry.getKey()).matches(host)) {
                    catData = categories.get(entry.getValue());
                    break;
                } // end comparison
            } // end iterator

            if (catData == null) {
                MessageDigest md5bin = md5;
                byte[] bhostDomain = md5bin.digest(host.getBytes());
                String shostDomain = getHashString(bhostDomain);
                Integer cat = supplementalHashMapping.get(shostDomain);
                if (cat != null) {
                    catData = categories.get(cat);
                } else {
                    cat = listMapping.get(shostDomain);
                    if (cat != null) {
                        catData = categories.get(cat);
                    }
                }

            }

            if (catData == null || !catData.isPositive2() && useOnlyPositiveCategories) {
                // if no matches found so set the category to other
                catData = categories.get(new Integer(0));
            }

        } // end of if no list file

        return catData;
    }

    @Override
    public Collection<Category> getCategories() {
        // Returns the map's live values view, so later changes to categories show through; null
        // before startup.
        return ((categories != null) ? categories.values() : null);
    }

    /**
     * Data layout: a 6-byte prefix, then repeated blocks of a 4-byte category index, an 8-byte
     * entry count and that many 16-byte hashes, all big-endian.
     */
    public boolean loadList(InputStream is, boolean lastList) {
        boolean loadedHigh = true;
        if (lastList) {
            // A master list starts a new map sized for two million entries, dropping entries from
            // lists loaded before it.
            listMapping = new HashMap<String, Integer>(2000000);
        }

        try {
            byte betweenchunk[];
            betweenchunk = new byte[6];

            // read in the 6 betweenchunk bytes
            int current = 0;
            int read = 0;
            while (current < betweenchunk.length) {
                read = is.read(betweenchunk, current, betweenchunk.length - current);
                if (read == -1) {
                    break;
                }
                current += read;
            }

            if (lastList) {
                // Only the master list's prefix sets isAsia, by its third byte being 'A'.
                isAsia = ((betweenchunk[2] == 'A') ? true : false);
            }

            while (true) {

                byte catidxbytes[] = new byte[4];
                int catupdated = 0;
                read = 0;
                while (read != -1 && catupdated != catidxbytes.length) {
                    read = is.read(catidxbytes, catupdated, catidxbytes.length - catupdated);
                    if (read == -1) {
                        break; // this is the end of the data portion
                    }

                    catupdated += read;
                }
                // End of stream at a block boundary is the normal end of the data.
                if (read == -1) {
                    break; // this is the end of the data portion
                }
                // used to convert bytes to "unsigned"
                int catidx = (catidxbytes[0] & 0xff);
                catidx = (catidx << 8) + (catidxbytes[1] & 0xff);
                catidx = (catidx << 8) + (catidxbytes[2] & 0xff);
                catidx = (catidx << 8) + (catidxbytes[3] & 0xff);

                //Get the number of urls in this category
                byte urlsbytes[] = new byte[8];
                long urlupdated = 0;
                read = 0;
                while (read != -1 && urlupdated != urlsbytes.length) {
                    read = is.read(urlsbytes, ((int) urlupdated), urlsbytes.length - ((int) urlupdated));
                    if (read == -1) {
                        break; // this is the end of the data portion
                    }

                    urlupdated += read;
                }
                if (read == -1) {
                    break; // this is the end of the data portion
                }
                // used to convert bytes to "unsigned"
                long urls = (urlsbytes[0] & 0xff);
                urls = (urls << 8) + (urlsbytes[1] & 0xff);
                urls = (urls << 8) + (urlsbytes[2] & 0xff);
                urls = (urls << 8) + (urlsbytes[3] & 0xff);
                urls = (urls << 8) + (urlsbytes[4] & 0xff);
                urls = (urls << 8) + (urlsbytes[5] & 0xff);
                urls = (urls << 8) + (urlsbytes[6] & 0xff);
                urls = (urls << 8) + (urlsbytes[7] & 0xff);
                // Totals grow by the declared count before the hashes are read, so a truncated
                // block still counts in full.
                updateTotals(catidx, urls);

                for (long j = 0; j < urls; j++) {
                    byte data[] = new byte[16];
                    read = 0;
                    int offset = 0;
                    while (read != -1 && offset != data.length) {
                        read = is.read(data, offset, (data.length - offset));
                        if (read == -1) {
                            break;
                        }
                        offset += read;
                    }
                    // A stream that ends inside a hash returns true with the entries read so far
                    // kept.
                    if (read == -1) {
                        return loadedHigh; // this is the end of the data portion
                    }

                    listMapping.put(getHashString(data), new Integer(catidx));
                }

                // for internal testing, we are to skip loading the list
                pluginCfgData curTestPlugin = listhackInterface.getInstance().getStandardListPlugin();
                if (curTestPlugin != null && curTestPlugin.wavecrestTestingGet()) {
                    loggingEvent.systemError("NOT LOADING THE LIST DUE TO ACME TESTING !!!");
                    break;

                }
            }// end of while looping through the data portion
        } catch (IOException e) {
            loadedHigh = false;
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "loadList", e);
            }
        } catch (Exception e) {
            loadedHigh = false;
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "loadList", e);
            }
        }

        return loadedHigh;
    }

    /**
     * Appends the entries of a list file to the isa.bin output stream
     */
    public boolean appendIsaBin(InputStream is, FileOutputStream os) {
        boolean success = true;
        int read = 0;

        try {
            // Parses the same layout as loadList, but discards the prefix.
            byte betweenchunk[];
            betweenchunk = new byte[6];

            // read in the 6 betweenchunk bytes
            int current = 0;
            read = 0;
            while (current < betweenchunk.length) {
                read = is.read(betweenchunk, current, betweenchunk.length - current);
                if (read == -1) {
                    break;
                }
                current += read;
            }
            while (true) {

                byte catidxbytes[] = new byte[4];
                int catupdated = 0;
                read = 0;
                while (read != -1 && catupdated != catidxbytes.length) {
                    read = is.read(catidxbytes, catupdated, catidxbytes.length - catupdated);
                    if (read == -1) {
                        break; // this is the end of the data portion
                    }

                    catupdated += read;
                }
                if (read == -1) {
                    break; // this is the end of the data portion
                }
                // used to convert bytes to "unsigned"
                int catidx = (catidxbytes[0] & 0xff);
                catidx = (catidx << 8) + (catidxbytes[1] & 0xff);
                catidx = (catidx << 8) + (catidxbytes[2] & 0xff);
                catidx = (catidx << 8) + (catidxbytes[3] & 0xff);

                //Get the number of urls in this category
                byte urlsbytes[] = new byte[8];
                long urlupdated = 0;
                read = 0;
                while (read != -1 && urlupdated != urlsbytes.length) {
                    read = is.read(urlsbytes, ((int) urlupdated), urlsbytes.length - ((int) urlupdated));
                    if (read == -1) {
                        break; // this is the end of the data portion
                    }

                    urlupdated += read;
                }
                if (read == -1) {
                    break; // this is the end of the data portion
                }
                // used to convert bytes to "unsigned"
                long urls = (urlsbytes[0] & 0xff);
                urls = (urls << 8) + (urlsbytes[1] & 0xff);
                urls = (urls << 8) + (urlsbytes[2] & 0xff);
                urls = (urls << 8) + (urlsbytes[3] & 0xff);
                urls = (urls << 8) + (urlsbytes[4] & 0xff);
                urls = (urls << 8) + (urlsbytes[5] & 0xff);
                urls = (urls << 8) + (urlsbytes[6] & 0xff);
                urls = (urls << 8) + (urlsbytes[7] & 0xff);

                for (long j = 0; j < urls; j++) {
                    byte data[] = new byte[16];
                    int offset = 0;
                    read = 0;
                    while (read != -1 && offset != data.length) {

                        read = is.read(data, offset, (data.length - offset));
                        if (read == -1) {
                            break;
                        }
                        offset += read;
                    }
                    // A stream ending inside a hash ends this block; the next index read then sees
                    // the end and stops the outer loop.
                    if (read == -1) {
                        break; // this is the end of the data portion
                    }

                    // Each output record is 17 bytes: the 16 hash bytes, then only the low byte of
                    // the index, so index 300 is written as 44.
                    os.write(data, 0, data.length);
                    os.write(catidx); // write only one byte
                }

            }// end of while looping through the data portion
        } catch (IOException e) {
            success = false;
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "appendIsaBin", e);
            }
        }

        return success;
    }

    @Override
    public List<String> getSupplementalUrlsForCategory(Category category) {
        List<String> data = new ArrayList<String>();

        if (logging.getInstance().pdebugReady()) {
            // o.p.getSupplementalUrlsForCategory
            logging.getInstance().pdebug(CURRENT_CLASS_NAME, "getSupplementalUrlsForCategory", "" + supplementalUnusedMapping);
        }

        // Entries are matched by the category's uid against the stored index values.
        int idx = category.getUid();

        // Results come from the domain, exact-host and URL maps in that order; hash entries are
        // not listed because they hold no readable text.
        for (Map.Entry<UrlPattern, Integer> entry : supplementalDomainMapping.entrySet()) {
            if (entry.getValue().intValue() == idx) {
                data.add(entry.getKey().toString());
            }
        }

        for (Map.Entry<UrlPattern, Integer> entry : supplementalUnusedMapping.entrySet()) {
            if (entry.getValue().intValue() == idx) {
                data.add(entry.getKey().toString());
            }
        }

        for (Map.Entry<UrlPattern, Integer> entry : supplementalUrlMapping.entrySet()) {
            if (entry.getValue().intValue() == idx) {
                data.add(entry.getKey().toString());
            }
        }

        // The list is built fresh on each call and wrapped read-only.
        return Collections.unmodifiableList(data);
    }

    /**
     * This method will remove all urls for an entry. Will be used prior to
     * adding supplemental urls to a custom category
     */
    @Override
    public void removeAllSupplementalUrlsForCategory(Category category) {
        int idx = category.getUid();

        // Handle Domain Mapping
        Iterator i = supplementalDomainMapping.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();

            // get then ListPattern and it'sassociated index
            // check if entry of temp Mapping equals the current one
            if (((Integer) entry.getValue()).intValue() == idx) {
                i.remove();
            }
        }

        // Handle Unused Mapping
        i = supplementalUnusedMapping.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();

            // get then ListPattern and it's associated index
            // check if entry of temp Mapping equals the current one
            if (((Integer) entry.getValue()).intValue() == idx) {
                i.remove();
            }
        }

        i = supplementalUrlMapping.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();

            // get then ListPattern and it's associated index
            // check if entry of temp Mapping equals the current one
            if (((Integer) entry.getValue()).intValue() == idx) {
                i.remove();
            }
        }

        i = supplementalHashMapping.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();

            // check if entry of temp Mapping equals the current one
            if (((Integer) entry.getValue()).intValue() == idx) {
                i.remove();
            }
        }
    }

    @Override
    public void addSupplementalUrl(Category category, String url, boolean isDomain) {
        UrlPattern thePattern = null;

        //Now that we add a star based on the check boxes, we need to do a set or cases
        if (url.startsWith("*") && url.endsWith("*")) {
            thePattern = new UrlPattern(url.substring(1, url.length() - 1), UrlPattern.TYPE_CONTAINS);
        } else if (url.startsWith("*")) {
            thePattern = new UrlPattern(url.substring(1), UrlPattern.TYPE_SUFFIX);
        } else if (url.endsWith("*")) {
            String gethost = StringUtil.getHostName(url.substring(0, url.length() - 1));
            thePattern = new UrlPattern(gethost, UrlPattern.TYPE_PREFIX);
        } //make it fallback to full matches
        else {
            // An exact entry is stored as a host hash plus an exact pattern for listing;
            // thePattern is then nulled so it is not also put in the domain or URL map.
            try {
                byte[] output = null;

                MessageDigest md5bin = MessageDigest.getInstance("MD5");
                output = md5bin.digest(StringUtil.getHostName(url).getBytes());
                supplementalHashMapping.put(getHashString(output), new Integer(category.getUid()));
                //maintain this for backwards compat
                thePattern = new UrlPattern(StringUtil.getHostName(url), UrlPattern.TYPE_EXACT);
                supplementalUnusedMapping.put(thePattern, new Integer(category.getUid()));
                thePattern = null;
            } catch (NoSuchAlgorithmException e) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(CURRENT_CLASS_NAME,
                            "addSupplementalUrl",
                            "Unable to Get an MD5, using old list pattern method");
                }
                // Without a digest the exact pattern goes into the domain or URL map chosen by
                // isDomain instead.
                thePattern = new UrlPattern(StringUtil.getHostName(url), UrlPattern.TYPE_EXACT);
            }
        }

        // put our pattern into the domain or url mapping
        if (thePattern != null) {
            if (isDomain) {
                supplementalDomainMapping.put(thePattern, new Integer(category.getUid()));
            } else {
                supplementalUrlMapping.put(thePattern, new Integer(category.getUid()));
            }
        }

    }

    public boolean containsListPattern(HashMap<UrlPattern, Integer> map, UrlPattern pattern) {
        boolean found = false;

        // Linear scan with equals, stopping at the first equal key; an empty map gives false.
        Iterator i = map.entrySet().iterator();
        while (i.hasNext() && !found) {
            Map.Entry entry = (Map.Entry) i.next();
            found = (((UrlPattern) entry.getKey()).equals(pattern));
        }
        return found;
    }

    @Override
    public ArrayList<String> getTestUrls() {
        // A new list is built on each call, so callers may change it freely.
        ArrayList<String> urls = new ArrayList<String>();

        // sample urls used to test the list
        urls.add("http://www.acme-product.example/");
        urls.add("http://www.playboy.com/");
        urls.add("http://www.hustler.com/");
        urls.add("http://www.whitepride.com/");
        urls.add("http://www.Cults.com/");
        urls.add("http://www.lockpick.com/");
        urls.add("http://www.erowid.org/");
        urls.add("http://www.virtualvegas.com/");
        urls.add("http://www.atwa.com/");
        urls.add("http://www.areagolf.com/");
        urls.add("http://www.games.com/");
        urls.add("http://www.nbc.com/");
        urls.add("http://www.dilbert.com/");
        urls.add("http://mail.yahoo.com/");
        urls.add("http://www.togetherdating.com/");
        urls.add("http://www.datalounge.com/");
        urls.add("http://www.artwell.com/");
        urls.add("http://www.cnnfn.com/");
        urls.add("http://www.nytimes.com/");
        urls.add("http://www.dejanews.com/");
        urls.add("http://www.AlternativeJournals.com/");
        urls.add("http://www.focusonthefamily.org/");
        urls.add("http://www.UnsolocitedOrPush.com/");
        urls.add("http://www.monster.com/");
        urls.add("http://www.expedia.com/");
        urls.add("http://www.1800sendsilk.com/");
        urls.add("http://www.onlinesexaddict.com/");
        urls.add("http://www.geek-boy.com/");
        urls.add("http://www.weeklybikinis.com/");
        urls.add("http://www.mp3.com/");
        urls.add("http://www.anonymizer.com/");
        urls.add("http://www.NOT_CATEGORIZED.com/");
        return urls;
    }

    @Override
    public long getLastDate() {
        // -1 when no lists are loaded; otherwise the born-on time of the last header in sort
        // order.
        long startdate = -1;
        if (lists != null && lists.size() > 0) {
            startdate = lists.last().getBornOn().getTimeInMillis();
        }
        return startdate;
    }

    @Override
    public int listStatusGet() {
        // calculate age in days

        int listStatus = (int) ((new Date().getTime() - this.getLastDate()) / DateUtil.millisPerDay);
        if (listStatus >= errorDays) {
            listStatus = 1000;
        } else if (listStatus >= warningDays) {
            listStatus = 1;
        } else {
            if (!FileUtils.fileExists(listFile)) {
                listStatus = 1000;
            } else {
                listStatus = 0;
            }
        }

        return listStatus;
    }

    @Override
    public String listStatusMessageGet() {
        String statusMessage = "UNKNOWN";

        // Messages come from property files with the shown defaults, where {0} and {1} are filled
        // from args or args1; "UNKNOWN" is returned if anything throws.
        try {
            File listFileObject = new File(listFile);
            int listAge;

            if (!listFileObject.exists()) {
                statusMessage = utilProperties.getPropValue("propsErrors",
                        "error.url.fileNotFound",
                        "URL list was not found.",
                        new Object[]{listFile});
            } else {
                listAge = this.listAgeGet();
                Object args[] = {listFile};
                Object args1[] = {getPluginDescription(), new Integer(listAge)};

                if (!listFileObject.canRead()) {
                    statusMessage = utilProperties.getPropValue("propsErrors",
                            "error.generic.fileNotReadable",
                            "The file \"{0}\" is not readable.",
                            args);
                } else if (listAge >= errorDays) {
                    statusMessage = utilProperties.getPropValue("propsErrors",
                            "error.cr.aging",
                            "{0} is {1} Day(s) Old and expired.",
                            args1);
                } else if (listAge >= warningDays) {
                    statusMessage = utilProperties.getPropValue("propsWarnings",
                            "warning.cr.aging",
                            "{0} is {1} Day(s) Old and soon will expire.",
                            args1);
                } else {
                    statusMessage = utilProperties.getPropValue("propsErrors",
                            "error.cr",
                            "{0} is {1} Day(s) old and OK.",
                            args1);
                }
            }
        } catch (Exception e) {
            if (logging.getInstance().perrReady()) {
                // o.p.listStatusMessageGet
                logging.getInstance().perr(CURRENT_CLASS_NAME, "listStatusMessageGet", "ERROR:(" + e + ")");
            }
            if (logging.getInstance().perrReady()) {
                // o.p.listStatusMessageGet
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "listStatusMessageGet", e);
            }
        }

        return statusMessage;
    }

    /**
     * Converts the standard categories to the standard with not allowed index
     */
    @Override
    public Integer convertStandardToPlusPositiveIndex(int idx) {
        // Returns -1 for every index.
        return new Integer(-1);
    }

    /**
     * returns the age, in days, of the list
     */
    @Override
    public int listAgeGet() {
        // Whole days since the latest born-on date; with no lists getLastDate is -1, giving
        // roughly the days since the epoch, which is past any normal threshold.
        return (int) ((new Date().getTime() - this.getLastDate()) / DateUtil.millisPerDay);
    }

    // added for isa
    public boolean createIsaList(boolean master) {
        boolean success = false;

        try {
            // Written to a temporary name first, then copied over the final file and deleted, so
            // the final file is replaced only after writing completes.
            String isaBinFileName = utilProductPaths.createDbPath("isa.bin");
            String isaBinFileTempName = utilProductPaths.createDbPath("isa.bin.NEW");

            // The archive is reopened from listFile because startup closed it.
            warFile = new warFileHandler(listFile);
            // we write isa.bin to a temp file since it will be copied later
            FileOutputStream os = new FileOutputStream(isaBinFileTempName);

            // The count written is the number of distinct hashes in listMapping, not the number of
            // records appended below.
            int size = listMapping.size();

            // grace period of 45 days, in milliseconds
            long gracePeriod = 45L * DateUtil.millisPerDay;

            // the list expires at its born on date plus the grace period
            long expiredOn = this.getLastDate() + gracePeriod;

            if (logging.getInstance().pdebugReady()) {
                // o.p.createIsaList
                logging.getInstance().pdebug(CURRENT_CLASS_NAME,
                        "createIsaList",
                        "List Born On Date (" + this.getLastDate()
                        + "), readable (" + DateUtil.formatLongWithAmPm(this.getLastDate()) + ")");
            }
            if (logging.getInstance().pdebugReady()) {
                // o.p.createIsaList
                logging.getInstance().pdebug(CURRENT_CLASS_NAME, "createIsaList", "Grace Time (" + gracePeriod + ")");
            }
            if (logging.getInstance().pdebugReady()) {
                // o.p.createIsaList
                logging.getInstance().pdebug(CURRENT_CLASS_NAME,
                        "createIsaList",
                        "List expiration date (" + expiredOn
                        + "), readable (" + DateUtil.formatLongWithAmPm(expiredOn) + ")");
            }

            // Big-endian bytes of the long: >>> 56 takes the top byte, and shifting left by 8, 16
            // and so on first moves each lower byte to the top.
            os.write((int) (expiredOn >>> 56));
            os.write((int) (expiredOn << 8 >>> 56));
            os.write((int) (expiredOn << 16 >>> 56));
            os.write((int) (expiredOn << 24 >>> 56));
            os.write((int) (expiredOn << 32 >>> 56));
            os.write((int) (expiredOn << 40 >>> 56));
            os.write((int) (expiredOn << 48 >>> 56));
            os.write((int) (expiredOn << 56 >>> 56));

            // one marker byte for master or not
            if (master) {
                os.write((byte) 0x3C);
            } else {
                os.write((byte) 0x47);
            }

            // Here we should calculate the full size, which is really not needed.
            os.write(size >>> 24);
            os.write((size << 8) >>> 24);
            os.write((size << 16) >>> 24);
            os.write((size << 24) >>> 24);

            // Every list data file is appended in header order; success turns true once any append
            // succeeds.
            for (ListHeader lh : lists) {
                String filename = lh.getExtra() + "/wavecrest.bin";
                if (warFile.fileExists(filename)) {
                    success |= appendIsaBin(warFile.openInputStream(filename), os);
                    os.flush();
                }
            }
            os.close();
            warFile.close();
            warFile = null;

            // now we copy our temp isa.bin file to the location where it needs to be
            FileUtils.copyFile(isaBinFileTempName, isaBinFileName);
            FileUtils.deleteFile(isaBinFileTempName);

        } catch (IOException e) {
            if (logging.getInstance().perrReady()) {
                // o.p.createIsaList
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "createIsaList", e);
            }
            success = false;
        }

        return success;
    }

    public void createIsaCats() {
        try {
            // Layout is a count line, then "name=index" lines with no trailing newline, such as
            // "2", "D_Other=0", "Name=5".
            String catFileName = utilProductPaths.createDbPath("catNames.txt");
            FileWriter fstream = new FileWriter(catFileName);
            BufferedWriter out = new BufferedWriter(fstream);
            out.write(categories.size() + "\n");

            Iterator it = categories.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                out.write(((Category) entry.getValue()).getName());
                out.write("=" + ((Integer) entry.getKey()));
                if (it.hasNext()) {
                    out.write("\n");
                }
            }

            out.flush();
            out.close();
        } catch (IOException e) {
            if (logging.getInstance().perrReady()) {
                // o.p.createIsaCats
                logging.getInstance().perr(CURRENT_CLASS_NAME, "createIsaCats", "ERROR:(" + e + ")");
            }
        }
    }

    public void updateTotals(int category, long increment) {
        Integer catIndex = new Integer(category);
        // First call for a category stores the increment; later calls add to it, so adding 3 then
        // 1 to category 12 leaves 4.
        if (totals.containsKey(catIndex)) {
            Long total = totals.get(catIndex);
            totals.put(catIndex, new Long(increment + total.longValue()));
        } else {
            totals.put(catIndex, new Long(increment));
        }
    }

    @Override
    public boolean isAnyUrls(Category category) {
        // Non-custom categories always report true; custom ones only once some entry for their uid
        // has been counted in totals.
        return (!category.isCustom2() || (category.isCustom2() && totals.containsKey(new Integer(category.getUid()))));
    }

    @Override
    public long numberOfUrlsGet(Category category) {
        // Returns 1 for every category regardless of totals.
        return 1;
    }

    @Override
    public boolean getProtocols(String hostname, String protocol) {
        // Delegates to the shared extended interface, which holds the protocol data startup
        // loaded.
        return ExtendedInterface.getInstance().extractProtocols(hostname, protocol);
    }

    /**
     * Static; incremented only when startup's minimum-level log is ready.
     */
    private static int counter = 0;
    private static int gccounter = 0;

    /**
     * Turns raw digest bytes into a map key; every key in listMapping and supplementalHashMapping
     * and every lookup must go through this same conversion to match.
     */
    private String getHashString(byte[] data) {
        String className = CURRENT_CLASS_NAME;
        String memberName = "getHashString";
        Object[] point = null;
        String convert = "";

        try {
            convert = new String(data, utf8);
        } catch (Exception e) {
            if (logging.getInstance().perrReady()) {
                // o.p.getHashString
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, memberName, e);
            }

            // ok so it's not perfect, but at least it hopefully shouldn't
            // match anything or not hurt anything
            convert = new String("ERROR");
        }

        return convert;
    }

    @Override
    public boolean isError() {
        // Only status 1000 from listStatusGet counts as an error.
        return (this.listStatusGet() >= 1000);
    }

    @Override
    public boolean isWarning() {
        // listStatusGet is called twice, once for each bound.
        return (this.listStatusGet() >= 1
                && this.listStatusGet() < 1000);
    }

    @Override
    public boolean isOk() {
        return (this.listStatusGet() == 0);
    }

    @Override
    public boolean isErrorNotFound(int status) {
        // These compare only the status passed in; listStatusGet itself yields only 0, 1 or 1000.
        return (status == 1001);
    }

    @Override
    public boolean isErrorNotInitialized(int status) {
        return (status == 1002);
    }

    @Override
    public boolean isErrorAge(int status) {
        return (status == 1003);
    }

    public final String listFileGet() {
        return listFile;
    }

    public static final void warningDaysSet(int d) {
        // Static, so the new threshold applies to every instance at once.
        warningDays = d;
    }

    public static final void errorDaysSet(int d) {
        errorDays = d;
    }

    public static final int warningDaysGet() {
        return warningDays;
    }

    public static final int errorDaysGet() {
        return errorDays;
    }

    @Override
    public final boolean isAsia() {
        // Meaningful only after startup has loaded a master list.
        return isAsia;
    }

}
