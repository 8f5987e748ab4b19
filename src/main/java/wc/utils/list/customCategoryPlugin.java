/*
 * Loads custom URL categories from the rule files in one directory and answers category lookups
 * for URLs against them. startup points the plugin at a directory and calls loadCustomCategories.
 * That method reads each file line by line, creates a category for each INDEX line, feeds domain
 * and URL rules into domainURLMap, and counts rule lines per category in totals. Lookups go
 * through getCategoryDataMatch, which falls back to a shared default match when no rule applies.
 * Categories and extra URLs can also be added or removed at run time, and listStatus carries the
 * plugin's health for the isOk, isWarning and isError checks.
 */
package wc.utils.list;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import unnamed.CategoryDataMatcher;
import unnamed.CategoryMatch;
import unnamed.DateFormatter2;
import unnamed.DomainUrlMap;
import unnamed.FileUtils;
import unnamed.ListPlugin;
import unnamed.ListUrl;
import unnamed.StringUtil;
import unnamed.UrlPattern;
import unnamed.Category;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

public class customCategoryPlugin implements
        ListPlugin,
        DomainUrlMap.CategoryProvider,
        CategoryDataMatcher {
    private static final String CURRENT_CLASS_NAME = "customCategoryPlugin";

    /**
     * Used as the plugin name and as the source name stamped on every category this class creates,
     * including the default one.
     */
    public static final String NAME = "Custom Categories";
    private static final String VENDOR = "Example Vendor Inc.";
    public static String VERSION = "v1.0";

    /**
     * Keyed by category index; because it is a TreeMap, getCategories returns categories in
     * ascending index order. In this class, entries are dropped only by shutdown and
     * removeCategory. A later INDEX line with the same number replaces the entry.
     */
    public Map<Integer, Category> categories;

    /**
     * Count of rule lines per category index, rebuilt from empty by each loadCustomCategories
     * call. It is null until the first load, so updateTotals, isAnyUrls and numberOfUrlsGet need a
     * load to have run first.
     */
    private HashMap<Integer, Long> totals;

    /**
     * Holds every domain and URL rule and receives this plugin as its category provider. shutdown
     * clears it; loadCustomCategories does not.
     */
    private DomainUrlMap domainURLMap = new DomainUrlMap(this);

    /**
     * Product default until startup replaces it with the directory passed in.
     */
    private String listDirectory = utilProductPaths.getCustomCategoriesDirectory();

    /**
     * Shared fallback category with index -1, marked as the default set. It is wrapped once in
     * defaultCategoryDataMatch, so every unmatched lookup returns that same match object.
     */
    private static final customCategoryData defaultCategoryData = new customCategoryData(-1);
    private static final CategoryMatch defaultCategoryDataMatch;
    static {
        defaultCategoryData.setSourceName(NAME);
        defaultCategoryData.isDefaultSet("true");
        defaultCategoryDataMatch = CategoryMatch.of(defaultCategoryData);
    }

    /**
     * Health code: 0 means OK, 1 to 999 a warning, and 1000 or more an error. In this class,
     * startup failures and a missing directory set it to 1000.
     */
    private int listStatus = 0;
    private String listStatusString = "OK";

    public int warningDays = Integer.MAX_VALUE;
    public int errorDays = Integer.MAX_VALUE;

    public customCategoryPlugin() {
        categories = new TreeMap<>();
    }

    /**
     * Resets the status to OK before loading, so an earlier error does not linger. Only an
     * exception escaping the load sets status 1000 with the exception text and returns false. A
     * missing directory is reported through the status instead, and startup still returns true.
     */
    @Override
    public boolean startup(String directory, boolean isInit) {
        boolean result = true;

        try {
            listStatus = 0;
            listStatusString = "OK";
            listDirectory = directory;
            loadCustomCategories();
        } catch (Exception e) {
            listStatus = 1000;
            listStatusString = "ERROR: " + e;
            result = false;
        }
        return result;
    }

    /**
     * Reads every entry of listDirectory as a rule file. INDEX starts a category; NAME, VISIT and
     * CLASSIFICATION set that category's fields; DOMAIN.* lines set the current host pattern;
     * URL.* lines add a path pattern under that host.
     */
    public boolean loadCustomCategories() {
        final boolean result = false;
        final String CURRENT_METHOD_NAME = "loadCustomCategories";

        // Totals start over on every load, while categories and rules from earlier loads remain in
        // their maps.
        totals = new HashMap<>();

        try {
            logging logger = logging.getInstance();

            File dir = new File(listDirectory);

            if (logger.pminReady()) {
                logger.pmin(
                        CURRENT_CLASS_NAME, CURRENT_METHOD_NAME,
                        "Custom Categories Directory (" + listDirectory + ")");
            }

            // A missing directory is not thrown as an exception. It sets error status 1000 and
            // leaves the categories untouched.
            if (!dir.exists()) {
                if (logger.pminReady()) {
                    logger.pmin(
                            CURRENT_CLASS_NAME, CURRENT_METHOD_NAME,
                            "Directory (" + listDirectory + ") does not exist.");
                }
                listStatus = 1000;
                listStatusString = "Directory (" + listDirectory + ") does not exist.";
            } else {
                File[] files = dir.listFiles();

                // File.listFiles returns null when the path is not a readable directory; using an
                // empty array instead turns the loop into a no-op.
                if (files == null) {
                    files = new File[0];
                }

                // Each file has its own try, so an IOException or any other failure in one file is
                // logged and the loop moves on to the next file.
                for (int fnum = 0; fnum < files.length; fnum++) {
                    try {
                        // ext is the current domain pattern, and pattern is the path pattern
                        // paired with it when a rule is added.
                        UrlPattern pattern = null;
                        UrlPattern ext = null;

                        if (logger.pmedReady()) {
                            logger.pmed(
                                    CURRENT_CLASS_NAME, CURRENT_METHOD_NAME,
                                    "Reading File -> (" + files[fnum].getAbsolutePath() + ")");
                        }

                        // Index of the category that the following lines apply to; it stays -1
                        // until a valid INDEX line is read.
                        Integer category = -1;
                        // True while a domain line has been read but no URL line has used it yet.
                        // Such a pending domain is later added with MATCH_ALL, so it matches every
                        // path.
                        boolean anyDomain = false;

                        int totalAdded = 0;

                        // open the file
                        FileInputStream isx = new FileInputStream(files[fnum]);
                        // Decodes the file with the platform default charset.
                        InputStreamReader isr = new InputStreamReader(isx);
                        BufferedReader in = new BufferedReader(isr);

                        String record;

                        while ((record = in.readLine()) != null) {
                            // Lines beginning with '#' or '/' are skipped as comments, and so are
                            // empty lines. Whitespace-only lines are not empty and go on to be
                            // parsed.
                            if ((!record.startsWith("#")) && (!record.startsWith("/")) && (!record.equals(""))) {
                                // Key and value are tokens 1 and 2 of the line split on '='. A
                                // line that yields no key or no value is ignored without a log
                                // entry.
                                String key = StringUtil.getTokenIndex(record, "=", 1);
                                String val = StringUtil.getTokenIndex(record, "=", 2);

                                if ((key != null) && (val != null)) {
                                    // Only the value is trimmed, so a keyword with surrounding
                                    // spaces falls through to the unknown-keyword branch.
                                    val = val.trim();
                                    if (key.equals("INDEX")) {
                                        // A result of -1 counts as failure, so an INDEX value of
                                        // -1 is rejected the same way as one that does not parse.
                                        int tempCategory = DateFormatter2.parseInt(-1, val);
                                        if (tempCategory != -1) {
                                            category = new Integer(tempCategory);
                                            // Putting a new object replaces any category already
                                            // stored under this index, including its name and
                                            // flags. The category records this file's name as its
                                            // URL file.
                                            customCategoryData cd = new customCategoryData(category);
                                            cd.setSourceName(NAME);
                                            cd.setUrlFile(files[fnum].getName());
                                            categories.put(category, cd);
                                        } else {
                                            if (logger.perrReady()) {
                                                logger.perr(
                                                        CURRENT_CLASS_NAME, CURRENT_METHOD_NAME,
                                                        "ERROR:Unable to Find Category Index from File.");
                                            }
                                            // Stops reading this file. Rules already read are
                                            // kept, and the pending domain is still flushed after
                                            // the loop.
                                            break;
                                        }
                                    } else if (key.equals("NAME")) {
                                        // Applies to the category of the latest valid INDEX line;
                                        // if none has been read yet, the lookup uses -1.
                                        Category cd = categories.get(new Integer(category));
                                        if (cd != null) {
                                            cd.setName(val);
                                            cd.setNameForReports(val);
                                        } else {
                                            if (logger.perrReady()) {
                                                logger.perr(
                                                        CURRENT_CLASS_NAME, CURRENT_METHOD_NAME,
                                                        "ERROR:Unable to set the name of the Category, because we could not find the category");
                                            }
                                        }
                                    } else if (key.equals("VISIT")) {
                                        Category cd = categories.get(new Integer(category));
                                        if ((cd != null) && (cd instanceof customCategoryData)) {
                                            ((customCategoryData) cd).isVisitSet(val.equals("yes"));
                                            if (logger.pmedReady()) {
                                                logger.pmed(
                                                        CURRENT_CLASS_NAME, CURRENT_METHOD_NAME,
                                                        "Set visits(" + ((customCategoryData) cd).isVisit2() + ")");
                                            }
                                        } else {
                                            if (logger.perrReady()) {
                                                logger.perr(
                                                        CURRENT_CLASS_NAME, CURRENT_METHOD_NAME,
                                                        "Unable to set the hit or visit value of the Category, because we could not find the category, it's not a custom category, or we don't have permision to set it.");
                                            }
                                        }
                                    } else if (key.equals("CLASSIFICATION")) {
                                        Category cd = categories.get(new Integer(category));
                                        if (cd != null) {
                                            // Parsed with 0 passed as the fallback value.
                                            cd.setClassification(DateFormatter2.parseInt(0, val));
                                        } else {
                                            if (logger.perrReady()) {
                                                logger.perr(
                                                        CURRENT_CLASS_NAME, CURRENT_METHOD_NAME,
                                                        "ERROR:Unable to set the classification for the Category, because we could not find the category");
                                            }
                                        }
                                    } else if (key.equals("DOMAIN.FULL")) {
                                        // A domain with no URL lines under it is flushed as a
                                        // match-all rule before the next domain replaces ext.
                                        // Example: DOMAIN.FULL=a.com followed by DOMAIN.FULL=b.com
                                        // adds a.com with MATCH_ALL here, and b.com is added at
                                        // the end of the file.
                                        if (anyDomain) {
                                            pattern = UrlPattern.MATCH_ALL;
                                            domainURLMap.addPattern2(ext, pattern, categories.get(category));
                                        }

                                        String domain = StringUtil.getDomainNameNoScheme(val);

                                        ext = new UrlPattern(domain, UrlPattern.TYPE_EXACT);
                                        anyDomain = true;

                                        // Every DOMAIN and URL line adds one to its category's
                                        // count. Example: DOMAIN.FULL=a.com followed by
                                        // URL.STARTSWITH=/x counts 2, although only one rule,
                                        // (a.com, /x), is added.
                                        updateTotals(category.intValue(), 1);
                                        totalAdded++;
                                    } else if (key.equals("DOMAIN.STARTSWITH")) {
                                        // Same flush and pending-domain handling as DOMAIN.FULL,
                                        // with a prefix match on the domain.
                                        if (anyDomain) {
                                            pattern = UrlPattern.MATCH_ALL;
                                            domainURLMap.addPattern2(ext, pattern, categories.get(category));
                                        }

                                        String domain = StringUtil.getDomainNameNoScheme(val);

                                        ext = new UrlPattern(domain, UrlPattern.TYPE_PREFIX);
                                        anyDomain = true;

                                        updateTotals(category.intValue(), 1);
                                        totalAdded++;
                                    } else if (key.equals("DOMAIN.ENDSWITH")) {
                                        // Same handling as DOMAIN.FULL, with a suffix match on the
                                        // domain.
                                        if (anyDomain) {
                                            pattern = UrlPattern.MATCH_ALL;
                                            domainURLMap.addPattern2(ext, pattern, categories.get(category));
                                        }

                                        String domain = StringUtil.getDomainNameNoScheme(val);

                                        ext = new UrlPattern(domain, UrlPattern.TYPE_SUFFIX);
                                        anyDomain = true;

                                        updateTotals(category.intValue(), 1);
                                        totalAdded++;
                                    } else if (key.equals("DOMAIN.CONTAINS")) {
                                        // Same handling as DOMAIN.FULL, with the domain matched
                                        // anywhere in the host.
                                        if (anyDomain) {
                                            pattern = UrlPattern.MATCH_ALL;
                                            domainURLMap.addPattern2(ext, pattern, categories.get(category));
                                        }

                                        String domain = StringUtil.getDomainNameNoScheme(val);

                                        ext = new UrlPattern(domain, UrlPattern.TYPE_CONTAINS);
                                        anyDomain = true;

                                        updateTotals(category.intValue(), 1);
                                        totalAdded++;
                                    } else if (key.equals("URL.STARTSWITH")) {
                                        // A URL line pairs its path pattern with the most recent
                                        // domain and clears the pending flag. ext stays set, so
                                        // later URL lines reuse the same domain. Example:
                                        // DOMAIN.ENDSWITH=b.com, URL.STARTSWITH=/x, URL.CONTAINS=y
                                        // adds (b.com, /x) and (b.com, y) and no match-all rule.
                                        // Before any DOMAIN line, ext is null.
                                        pattern = new UrlPattern(val, UrlPattern.TYPE_PREFIX);
                                        domainURLMap.addPattern2(ext, pattern, categories.get(category));
                                        anyDomain = false;

                                        updateTotals(category.intValue(), 1);
                                        totalAdded++;
                                    } else if (key.equals("URL.ENDSWITH")) {
                                        pattern = new UrlPattern(val, UrlPattern.TYPE_SUFFIX);
                                        domainURLMap.addPattern2(ext, pattern, categories.get(category));
                                        anyDomain = false;

                                        updateTotals(category.intValue(), 1);
                                        totalAdded++;
                                    } else if (key.equals("URL.CONTAINS")) {
                                        pattern = new UrlPattern(val, UrlPattern.TYPE_CONTAINS);
                                        domainURLMap.addPattern2(ext, pattern, categories.get(category));
                                        anyDomain = false;

                                        updateTotals(category.intValue(), 1);
                                        totalAdded++;
                                    } else if (key.equals("URL.FULL")) {
                                        // Same pairing as URL.STARTSWITH, with an exact match on
                                        // the path.
                                        pattern = new UrlPattern(val, UrlPattern.TYPE_EXACT);
                                        domainURLMap.addPattern2(ext, pattern, categories.get(category));
                                        anyDomain = false;

                                        updateTotals(category.intValue(), 1);
                                        totalAdded++;
                                    } else {
                                        // Unknown keywords are logged and skipped, and reading
                                        // continues with the next line.
                                        if (logger.perrReady()) {
                                            logger.perr(
                                                    CURRENT_CLASS_NAME, CURRENT_METHOD_NAME,
                                                    "Unknown Keyword(" + key + ")");
                                        }
                                    }

                                } // key != null && val != null
                            } // not a comment line
                        } // while

                        // Flushes a domain still pending at the end of the file; this is also
                        // reached after an INDEX failure breaks out of the loop.
                        if (anyDomain) {
                            pattern = UrlPattern.MATCH_ALL;
                            domainURLMap.addPattern2(ext, pattern, categories.get(category));
                        }

                        if (logger.pdebugReady()) {
                            logger.pdebug(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, domainURLMap.toString());
                        }

                        in.close();

                        // Each rule already added 1 to the totals as it was read.

                        if (logger.pminReady()) {
                            logger.pmin(
                                    CURRENT_CLASS_NAME, CURRENT_METHOD_NAME,
                                    "Read File -> (" + files[fnum].getAbsolutePath() + "). Total added(" + totalAdded + ")");
                        }
                    } catch (IOException e) {
                        if (logger.perrReady()) {
                            logger.perr(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "ERROR: " + e);
                        }
                        if (logger.perrReady()) {
                            logger.perrStackTrace(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, e);
                        }
                    } catch (Exception e) {
                        if (logger.perrReady()) {
                            logger.perr(
                                    CURRENT_CLASS_NAME, CURRENT_METHOD_NAME,
                                    "Unable to load category file: " + files[fnum]);
                        }
                        if (logger.perrReady()) {
                            logger.perrStackTrace(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Catches failures outside the per-file handling, such as from the logger or the
            // directory listing. These are logged, and the status is left unchanged.
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, e);
            }
        }

        return result;
    }

    /**
     * Drops all categories, counts and rules; totals may still be null if no load has run. Status
     * and listDirectory are kept, so a later startup has to load the files again.
     */
    @Override
    public boolean shutdown() {
        final String CURRENT_METHOD_NAME = "shutdown";

        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "Shutting down (" + NAME + ").");
        }

        categories.clear();
        if (totals != null) {
            totals.clear();
        }

        domainURLMap.clear2();

        return true;
    }

    /**
     * Adds add to the count for category, starting from add when the index is new. Example: two
     * rule lines for index 1000 leave totals at 1000 -> 2.
     */
    public void updateTotals(int category, long add) {
        Integer catNum = new Integer(category);
        if (totals.containsKey(catNum)) {
            Long cur = totals.get(catNum);
            totals.put(catNum, new Long(add + cur.longValue()));
        } else {
            totals.put(catNum, new Long(add));
        }
    }

    /**
     * reload and update do nothing and report success. Rules change only through startup,
     * addSupplementalUrl and the remove methods.
     */
    @Override
    public boolean reload() {
        return true;
    }

    @Override
    public boolean update(String type, String force) {
        return true;
    }

    @Override
    public String getPluginName() {
        return NAME;
    }

    @Override
    public String getPluginDescription() {
        return "Custom Categories Control List " + VERSION;
    }

    @Override
    public String getPluginVersion() {
        return VERSION;
    }

    @Override
    public String getPluginVendor() {
        return VENDOR;
    }

    /**
     * Names come from NAME lines in the rule files, so there is nothing separate to load here or
     * in loadProperties.
     */
    @Override
    public void loadCategoryNames() {
    }

    @Override
    public void loadProperties() {
    }

    @Override
    public Category getCategory(ListUrl url) {
        return getCategoryDataMatch(url).getCategory();
    }

    /**
     * Special URLs skip the rules and get the default match, and so does any URL that no rule
     * matches.
     */
    @Override
    public CategoryMatch getCategoryDataMatch(ListUrl url) {

        CategoryMatch cp = null;

        if (!url.isSpecialUrl()) {
            cp = domainURLMap.findMatch(url);
        }

        if (cp == null) {
            cp = defaultCategoryDataMatch;
        }

        return cp;
    }

    @Override
    public ArrayList<String> getTestUrls() {
        return new ArrayList<>();
    }

    /**
     * Returns the TreeMap's live values view in index order, not a copy, so it changes as
     * categories are added or removed.
     */
    @Override
    public Collection<Category> getCategories() {
        return categories != null ? categories.values() : null;
    }

    /**
     * Read-only wrapper over the list the rule map builds for this category.
     */
    @Override
    public List<String> getSupplementalUrlsForCategory(Category cd) {
        return Collections.unmodifiableList(domainURLMap.listNamesByCategory(cd));
    }

    @Override
    public final boolean isAsia() {
        return false;
    }

    /**
     * No list date or age is tracked, so -1 and 0 are returned as fixed values.
     */
    @Override
    public long getLastDate() {
        return -1;
    }

    @Override
    public int listAgeGet() {
        return 0;
    }

    @Override
    public int listStatusGet() {
        return listStatus;
    }

    /**
     * Both methods read totals, which counts only rule lines read from files. Rules from
     * addSupplementalUrl and new categories from addNewCategory are not counted, so
     * numberOfUrlsGet returns 0 for them.
     */
    @Override
    public boolean isAnyUrls(Category c) {
        return totals.containsKey(c.getUid());
    }

    @Override
    public long numberOfUrlsGet(Category c) {
        return totals.containsKey(c.getUid()) ? totals.get(c.getUid()) : 0L;
    }

    /**
     * Takes the first free index from 1000 upward and names the URL file "custom" plus that index,
     * so index 1002 gives "custom1002". The category is only added to the map; no file is written,
     * and no rules or totals are created.
     */
    public Category addNewCategory(String name) {
        Category cd = new customCategoryData(findNextCategoryIndex());
        cd.setName(name);
        cd.setNameForReports(name);
        cd.setSourceName(NAME);
        cd.setUrlFile("custom" + cd.getUid());
        categories.put(cd.getUid(), cd);
        return cd;
    }

    /**
     * Removes the category from the map, then its rules, then the given file; the result is that
     * of the file deletion. An index not in the map is logged and returns true, and no file is
     * deleted.
     */
    public boolean removeCategory(Integer catNum, String fileName) {
        final String CURRENT_METHOD_NAME = "removeCategory";
        boolean result = true;
        Category s = categories.remove(catNum);
        if (s == null) {
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(
                        CURRENT_CLASS_NAME, CURRENT_METHOD_NAME,
                        "No custom category index of(" + catNum + ") found. Must be already removed.");
            }
        } else {
            removeAllSupplementalUrlsForCategory(s);
            result &= FileUtils.deleteFile(fileName);
        }

        return result;
    }

    @Override
    public void removeAllSupplementalUrlsForCategory(Category cd) {
        domainURLMap.removeCategory(cd);
    }

    @Override
    public void addSupplementalUrl(Category cd, String val, boolean reload) {
        ListUrl url = new ListUrl(val);
        String key = url.getUrlKey();

        int lastAsterisk = key.lastIndexOf("*");
        int firstAsterisk = key.indexOf("*");
        // With no asterisk, both indexes are -1. That counts as "at end" and as a single asterisk,
        // so the value is kept as given.
        boolean lastAtEnd = (lastAsterisk == -1) || (lastAsterisk == (key.length() - 1));
        if (cfsCfgMaster.licenseFeatures.isHostOnly() || !lastAtEnd || (firstAsterisk != lastAsterisk)) {
            // host-only mode, or
            // there is a * not at the end, or
            // there is more than one *.
            // Convert to host
            val = StringUtil.getHostName(val);
            url = new ListUrl(val);
        }
        domainURLMap.addRule(url, cd);
    }

    @Override
    public String listStatusMessageGet() {
        return listStatusString;
    }

    @Override
    public Integer convertStandardToPlusPositiveIndex(int stdNum) {
        return -1;
    }

    @Override
    public boolean getProtocols(String urlKey, String domain) {
        return true;
    }

    /**
     * Scans upward from 1000 for the first index not in categories, stopping at 2000. Example:
     * with 1000 and 1001 taken, it returns 1002; if every index from 1000 to 1999 is taken, it
     * returns 2000.
     */
    public int findNextCategoryIndex() {
        int next = 1000;
        while (categories.containsKey(next) && next < 2000) {
            next++;
        }
        return next;
    }

    /**
     * Read-only view over the live map, so callers see later changes but cannot make any.
     */
    @Override
    public Map<Integer, Category> getCategoriesMap() {
        return Collections.unmodifiableMap(categories);
    }

    /**
     * isError, isWarning and isOk split the status into three non-overlapping bands, so exactly
     * one is true for any status of 0 or more. A negative status makes all three false.
     */
    @Override
    public boolean isError() {
        return listStatusGet() >= 1000;
    }

    @Override
    public boolean isWarning() {
        return listStatusGet() >= 1 && listStatusGet() < 1000;
    }

    @Override
    public boolean isOk() {
        return listStatusGet() == 0;
    }

    /**
     * These test the status passed in, not this plugin's own status. Codes 1001 to 1003 all fall
     * in the error band, but this class itself sets only 1000.
     */
    @Override
    public boolean isErrorNotFound(int status) {
        return status == 1001;
    }

    @Override
    public boolean isErrorNotInitialized(int status) {
        return status == 1002;
    }

    @Override
    public boolean isErrorAge(int status) {
        return status == 1003;
    }

    /**
     * Directory last passed to startup, or the product default if startup has not run.
     */
    public final String listDirectoryGet() {
        return listDirectory;
    }

}
