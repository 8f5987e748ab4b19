/*
 * Keeps one shared table of URL-list categories, built from the plugins that PluginManager loads,
 * and answers index, name and flag questions about it for the rest of the program.
 * rebuildCategoryMap fills three collections (an insertion-ordered set, an index-sorted map and a
 * reverse category-to-index map) and sets fixed indices such as otherIndex and sslIndex according
 * to whether the vendor list plugin is present and which version it reports. loadCategories or
 * refreshCategories must run before lookups return anything, and adding, removing or migrating
 * categories rebuilds the table so later lookups see the change. Changes leave through
 * PluginManager, through per-category .cfg files from writeCategoryFile, and through category rows
 * from saveCategoryNames. The remaining methods forward plugin status queries or are alternate
 * names for other members.
 */
package wc.utils.list;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import unnamed.QueryExecutor;
import unnamed.DataSourceRegistry;
import unnamed.ListPlugin;
import unnamed.SmartFilterListPlugin;
import unnamed.Category;
import unnamed.ListHeader;
import unnamed.PluginManager;
import unnamed.ListUrl;
import unnamed.PolicyRegistry;
import unnamed.ConfigFile;
import unnamed.FileUtils;
import unnamed.DateUtil;
import unnamed.CategoryConstants;
import unnamed.DateFormatter2;
import unnamed.StringUtil;

import wc.utils.database.dbCall;
import wc.utils.database.dbRecord;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.policy.policyData;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;

public class listhackInterface {
    private static final String logTag = "listhackInterface";
    /**
     * Every category in the order rebuildCategoryMap added it: vendor-list categories first, then
     * converted standard ones, then custom ones. Unlike categoriesByIndex it keeps two categories
     * that were given the same index.
     */
    private Set<Category> categorySet = null; 
    /**
     * Sorted by index, so every loop over it (saveCategoryNames, getCategoryNames,
     * getFirstCustomIndex, toString) runs in ascending index order. A later put on an index
     * already used replaces the earlier category here.
     */
    private Map<Integer, Category> categoriesByIndex = null; 
    /**
     * Reverse of categoriesByIndex, filled only through mapIndex. Lookups rely on Category's
     * equals and hashCode, and a category not mapped here reads as index 0 in getIndex.
     */
    private Map<Category, Integer> indexByCategory = null;
    /**
     * Static and shared, filled once in the static block below; only getCategoryIndexForUrl reads
     * it, and only when the standard list plugin is the native one.
     */
    private static final HashMap<String, Integer> extensionIndexes = new HashMap<String, Integer>();
    /**
     * This and the other special indices stay -1 until the first rebuildCategoryMap. Each rebuild
     * then sets them to fixed numbers chosen by list mode, not by looking up any category.
     */
    private int bannerAdsIndex = -1;
    private int dottedDecimalIndex = -1;
    private int downloadsIndex = -1;
    private int multimediaIndex = -1;
    private int pushIndex = -1;
    private int otherIndex = -1;
    private int sslIndex = -1;
    private int spareIndex = -1;    
    /**
     * Set to the number of keys in categoriesByIndex, not the largest key, so with gaps in the
     * numbering keys can exceed it.
     */
    private int maxIndex = 0;
    /**
     * Raised with Math.max on each rebuild but never reset, so it holds the longest report name
     * seen since startup, even after that category is gone.
     */
    private int maxLength = -1;
    private String propExtension = "";
    /**
     * Empty from the start of each rebuild until the branch sets it; loadCategories sets a fixed
     * name when the plugins fail to start.
     */
    private String listName = "";
    private static listhackInterface instance = null;
    /**
     * Set during rebuildCategoryMap only when the vendor-list plugin was found; cleared at the
     * start of every rebuild.
     */
    private boolean smartFilterLoaded = false;
    static {
        // All entries map to one of two values, 57 or 58, the same numbers rebuildCategoryMap
        // gives multimediaIndex and downloadsIndex in the non-vendor branch. Keys repeated further
        // down just overwrite with the same value. Keys are lower case and HashMap lookup is
        // case-sensitive, so ".AVI" finds nothing.
        extensionIndexes.put(".js",57);
        extensionIndexes.put(".dll",57);
        extensionIndexes.put(".epl",57);
        extensionIndexes.put(".jss",57);
        extensionIndexes.put(".png",57);
        extensionIndexes.put(".au",57);
        extensionIndexes.put(".avi",57);
        extensionIndexes.put(".avi",57);
        extensionIndexes.put(".edu",57);
        extensionIndexes.put(".gov",57);
        extensionIndexes.put(".mil",57);
        extensionIndexes.put(".aero",57);
        extensionIndexes.put(".museum",57);
        extensionIndexes.put(".au",57);
        extensionIndexes.put(".avi",57);
        extensionIndexes.put(".class",57);
        extensionIndexes.put(".css",57);
        extensionIndexes.put(".dcr",57);
        extensionIndexes.put(".ev",57);
        extensionIndexes.put(".gif",57);
        extensionIndexes.put(".jar",57);
        extensionIndexes.put(".jpe",57);
        extensionIndexes.put(".jpeg",57);
        extensionIndexes.put(".jpg",57);
        extensionIndexes.put(".mid",57);
        extensionIndexes.put(".mov",57);
        extensionIndexes.put(".mp3",57);
        extensionIndexes.put(".mpeg",57);
        extensionIndexes.put(".mpg",57);
        extensionIndexes.put(".ra",57);
        extensionIndexes.put(".ram",57);
        extensionIndexes.put(".rm",57);
        extensionIndexes.put(".rp",57);
        extensionIndexes.put(".rt",57);
        extensionIndexes.put(".swf",57);
        extensionIndexes.put(".swi",57);
        extensionIndexes.put(".tpl",57);
        extensionIndexes.put(".viv",57);
        extensionIndexes.put(".wav",57);
        extensionIndexes.put(".wmv",57);
        extensionIndexes.put(".bmp",57);
        extensionIndexes.put(".cab",57);
        extensionIndexes.put(".cgi",57);
        extensionIndexes.put(".pl",57);
        extensionIndexes.put(".asf",57);
        extensionIndexes.put(".ico",57);
        extensionIndexes.put(".vbs",57);
        extensionIndexes.put(".js",57);
        extensionIndexes.put(".jsp",57);
        extensionIndexes.put(".jsx",57);
        extensionIndexes.put(".xml",57);
        extensionIndexes.put(".php",57);
        extensionIndexes.put(".php3",57);
        extensionIndexes.put(".shtml",57);
        extensionIndexes.put(".png",57);
        extensionIndexes.put(".exe",58);
        extensionIndexes.put(".gz",58);
        extensionIndexes.put(".gzip",58);
        extensionIndexes.put(".tar",58);
        extensionIndexes.put(".tgz",58);
        extensionIndexes.put(".z",58);
        extensionIndexes.put(".zip",58);
        extensionIndexes.put(".bin",58);
        // Created last in the static block, after the extension map is filled, so getInstance
        // never returns null once the class is initialised.
        instance = new listhackInterface();
   }
	 
    public static listhackInterface getInstance() {
        // Every caller shares this one object, and with it the category collections and special
        // indices.
        return instance;
    }
    
    //
    // Create a new sort of category map 
    private listhackInterface() {
        // Created once here; rebuildCategoryMap clears and refills these same objects, so
        // references handed out by getCategorySet and getCategoriesByIndex see each rebuild's
        // contents.
        categorySet = new LinkedHashSet<Category>();
        categoriesByIndex = new TreeMap<Integer, Category>();
        indexByCategory = new HashMap<Category, Integer>();
    }
    
    public void reloadLists() {
        // Only asks PluginManager to load plugins; the category table is untouched until
        // loadCategories, refreshCategories or rebuildCategoryMap runs.
        PluginManager.getInstance().loadPlugins();
    }
    
    //
    // Used to load the plugin classes and connect our logic to list file data
    public boolean loadCategories() {
        // When startPlugins fails, rebuildCategoryMap is skipped, so the collections keep whatever
        // an earlier rebuild put in them and only listName changes.
        boolean loaded = PluginManager.getInstance().startPlugins();
        if (loaded)
            rebuildCategoryMap();
        else
            listName = "Standard Wavecrest URL List";
        return loaded;
    }
    
    public boolean refreshCategories() {
        // Rebuilds whether or not the refresh succeeded, so the table always matches what the
        // plugin manager now holds; the refresh result is only passed back.
        boolean returnStatus = PluginManager.getInstance().refreshPlugins();
        rebuildCategoryMap();
        return returnStatus;
    }
    
    //
    // Used to check whether or not the list has been loaded. Does not imply
    // that the list has not been updated lately or is anything else other than loaded
    public boolean isLoaded() {
        // Returns whatever PluginManager.shutdownPlugins returns; shutdown() further down makes
        // the same call.
        return PluginManager.getInstance().shutdownPlugins();
    }
    
    //
    // Gets called after the loadCategories call and gathers plugin category data
    // into a single data structure and sorts out variable indices
    public void rebuildCategoryMap() {
        // All three collections are emptied in place before refilling, so nothing from the
        // previous list mode survives except maxLength.
        categorySet.clear();
        categoriesByIndex.clear();
        indexByCategory.clear();
        smartFilterLoaded = false;

        listName = "";

        // Which branch runs depends only on whether a plugin is found under the vendor name; the
        // standard and custom plugins only add categories on top.
        pluginCfgData smartfilterList = getPlugin("SmartFilter");
        pluginCfgData standardList = getStandardListPlugin();
        pluginCfgData customCategoryList = getPlugin("Custom Categories");
        
        if (smartfilterList != null) {
            smartFilterLoaded = true;
            // Vendor-list categories keep their own uid as the index; later standard or custom
            // categories mapped to the same index replace them in categoriesByIndex but stay in
            // categorySet.
            for (Category category : smartfilterList.pluginGet().getCategories()) {
                categorySet.add(category);
                categoriesByIndex.put(new Integer(category.getUid()), category);
                mapIndex(category, new Integer(category.getUid()));
                // This branch reads getNameForReports without a null check, unlike the non-vendor
                // branch below.
                maxLength = Math.max(maxLength, category.getNameForReports().length()); 
            }
            // Append the standard list to the SF list using our plusposcategory technique
            if (standardList != null) {
                for (Category category : standardList.pluginGet().getCategories()) {
                    // Get the corresponding index using the original Standard Category
                    // which allows us to map back to SmartFilter.
                    Integer newIndex = smartfilterList.pluginGet().convertStandardToPlusPositiveIndex(category.getUid());
                    if (newIndex != -1) {
                        // The prefix is added only when missing, so a Category object that goes
                        // through a later rebuild is not given "++".
                        if (!category.getName().startsWith("+")) { 
                            category.setName("+" + category.getName());
                            category.setNameForReports("+" + category.getNameForReports());
                        }    
                        categorySet.add(category);
                        // A standard category whose converted index is already taken replaces the
                        // earlier category in categoriesByIndex only; indexByCategory still maps
                        // both objects to that index.
                        categoriesByIndex.put(newIndex, category);
                        mapIndex(category, newIndex);
                        maxLength = Math.max(maxLength, category.getNameForReports().length()); 
                    }
                }
            }
            // Append the custom list, renumbering if necessary to sit in the point position
            if (customCategoryList != null) {
                for (Category category : customCategoryList.pluginGet().getCategories()) {
                    // Get the corresponding index using the original Custom Category
                    // which allows us to map back to SmartFilter.
                    Integer newIndex = smartfilterList.pluginGet().convertStandardToPlusPositiveIndex(category.getUid());
                    // Custom categories fall back to their own uid when the vendor plugin has no
                    // converted index. For example a custom uid of 200 with a conversion result of
                    // -1 is stored under 200.
                    if (newIndex == -1)
                        newIndex = category.getUid();
                    categorySet.add(category);
                    categoriesByIndex.put(newIndex, category);
                    mapIndex(category, newIndex);
                    maxLength = Math.max(maxLength, category.getNameForReports().length()); 
                }
            }
            // Only the exact string "v4" picks the version-4 indices; any other version string
            // gets the version-3 set. For example sslIndex becomes 101 for "v4" and 76 otherwise.
            if (smartfilterList.pluginGet().getPluginVersion().equals("v4")) {
                if (logging.getInstance().pdebugReady())
                    logging.getInstance().pdebug(logTag,"loadHack","Smartfilter Plus Positive Version 4");
                
                listName = "SmartFilter V4 Plus Wavecrest Positive";
                // A count, not a bound: with keys 0, 1 and 5 it is 3.
                maxIndex = categoriesByIndex.size();           
                bannerAdsIndex = 55;
                dottedDecimalIndex = 69;
                downloadsIndex = 88;
                multimediaIndex = 87;
                pushIndex = 81;
                otherIndex = 0;
                sslIndex = 101;
                propExtension = "";
            }
            else {
                if (logging.getInstance().pdebugReady())
                    logging.getInstance().pdebug(logTag,"loadHack","Smartfilter Plus Positive Version 3");
                
                listName = "SmartFilter Plus Wavecrest Positive";
                maxIndex = categoriesByIndex.size();           
                bannerAdsIndex = 33;
                dottedDecimalIndex = 36;
                downloadsIndex = 63;
                multimediaIndex = 62;
                pushIndex = 56;
                otherIndex = 0;
                sslIndex = 76;
                propExtension = "";
            }
            
        }
        else {
            if (logging.getInstance().pdebugReady())
                logging.getInstance().pdebug(logTag,"loadHack","Standard Acme List");
            // Without the vendor list, categories come from PluginManager.getAllCategories rather
            // than from the standard plugin itself, each keyed by its own uid.
            listName = standardList.pluginGet().getPluginName();            
            // Standard things based on maintained standard list. 
            for (Category category : PluginManager.getInstance().getAllCategories()) {
                categorySet.add(category);
                categoriesByIndex.put(new Integer(category.getUid()), category);
                mapIndex(category, new Integer(category.getUid()));
                // Categories without a report name are still mapped; they just do not count
                // towards maxLength.
                if (null != category.getNameForReports())
                    maxLength = Math.max(maxLength, category.getNameForReports().length()); 
            }
            // Append the custom list under its own indices
            if (customCategoryList != null) {
                // Custom categories are keyed by their own uid here, with no conversion, so a uid
                // equal to an earlier key replaces that category in categoriesByIndex.
                for (Category category : customCategoryList.pluginGet().getCategories()) {
                    categorySet.add(category);
                    categoriesByIndex.put(new Integer(category.getUid()), category);
                    mapIndex(category, new Integer(category.getUid()));
                    if (null != category.getNameForReports())
                        maxLength = Math.max(maxLength, category.getNameForReports().length());
                }
            }
            // The special indices in this branch (3, 8, 58, 57, 49, 0 and 71) are fixed numbers;
            // none is checked against the categories just loaded.
            maxIndex = categoriesByIndex.size();           
            bannerAdsIndex = 3;
            dottedDecimalIndex = 8;
            downloadsIndex = 58;
            multimediaIndex = 57;
            pushIndex = 49;
            otherIndex = 0;
            sslIndex = 71;
            propExtension = "";
        }
    }

    //
    // Alias method to update plugin settings
    public boolean applyListSetting(String pluginName, String propValue) {
        // Passes the setting straight to the plugin manager and returns its result; the category
        // table is not rebuilt here.
        return PluginManager.getInstance().updatePlugin(pluginName, propValue);
    }

    //
    // Reloads the category names and writes them into the database
    public void reloadAll()  {
        // Names are loaded first so the rebuild maps the new names, and the rebuild runs before
        // the save so the rows written come from the fresh table.
        PluginManager.getInstance().loadAllCategoryNames();
        getInstance().rebuildCategoryMap();
        getInstance().saveCategoryNames();
    }

    //
    // Writes all category names to the database
    public void saveCategoryNames() {
        String logMethod = "loadCategoryNamesIntoDatabase";
        // Runs before any row is written so migrated classifications are in memory first. It may
        // itself call reloadAll, which calls saveCategoryNames again.
        migrateClassificationSettings(); // Insure Category Classification Migration Done
        QueryExecutor dataConn = null;
        try {
            dataConn = DataSourceRegistry.getInstance().getDefaultConfig().getConnection();
            // The drop script runs once, before the loop, and every category is then written back
            // through updateOrInsert.
            dataConn.execute(new dbCall("dropCategories.sql"));
            // The status message is set only when a job is running; outside a job the loop runs
            // without one.
            if (jobQueue.getInstance().getCurrentRunningData() != null)
                jobQueue.getInstance().getCurrentRunningData().setStatusMessage("Loading Category Names");
            for (Map.Entry<Integer, Category> catEntry: categoriesByIndex.entrySet()) {
                Category category = catEntry.getValue();
                int catIndex = catEntry.getKey().intValue();
                dbCall updateSql = new dbCall("updateCategories.sql");
                updateSql.add(category.getClassification());
                updateSql.add(category.getName());
                // otherIndex is 0 in every list mode, so the row for key 0 always gets 0 in the
                // third value and every other row gets 1.
                if (catIndex == getOtherIndex()) {//This for the Other category, always disable it.
                    updateSql.add(0);
                }
                else {
                    updateSql.add(1);
                }
                // Both the update row and the insert row are keyed by the map index, which in
                // SmartFilter mode can differ from the category uid for standard and custom
                // categories.
                updateSql.add(catIndex);
                dbCall insertSql = new dbCall("insertCategories.sql");
                insertSql.add(category.getClassification());
                insertSql.add(category.getName());
                if (catIndex == getOtherIndex()) {//This for the Other category, always disable it.
                    insertSql.add(0);
                }
                else {
                    insertSql.add(1);
                }
                insertSql.add(catIndex);
                if (dataConn.updateOrInsert(updateSql,insertSql).isUpdateGet()) {
                    if (logging.getInstance().pmedReady())
                        logging.getInstance().pmed(logTag,logMethod,"updated("+updateSql.getParameters()+")");
                }
                else {
                    if (logging.getInstance().pmedReady())
                        logging.getInstance().pmed(logTag,logMethod,"inserted("+updateSql.getParameters()+")");
                }
            }//for this categories element
        } catch (SQLException sqlex) {
            if (logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(logTag,logMethod,sqlex);
            // An SQLException stops the loop, so categories after the failing one are not written
            // in this call.
            return;
        } finally {
            if (dataConn != null) {
                // Runs on success, on the early return above and on any other exception, so the
                // connection goes back to the pool once per call.
                dataConn.releaseConnection();
            }
        }
    }

    private boolean migrateClassificationSettings() {
        String logMethod = "migrateClassificationSettings";
        // A one-time settings file; its presence alone decides whether any migration work happens.
        String filePath = utilProductPaths.createDbPath("catClass.cfg");
        boolean hasMigratedClassification = false;
        try {
            // If the file exists, then we can import the values, otherwise we don't
            // have any work to do
            if (FileUtils.fileExists(filePath)) {
                if (logging.getInstance().pminReady())
                    logging.getInstance().pmin(logTag,logMethod,"migrating category classifications to cats/custCats area");
                FileUtils settingsFile = new FileUtils();
                ConfigFile configFile = new ConfigFile(filePath);
                // When the file cannot be opened it is left in place and not deleted, so the next
                // call tries again.
                if (!settingsFile.openBufferedReader(configFile)) {
                    if (logging.getInstance().perrReady())
                        logging.getInstance().perr(logTag,logMethod,"ERROR:Could not open the file("+configFile.getFilePath()+") for input");
                    return false;
                }
                String line = "";
                String lhs = "";
                String rhs = "";
                String field = "";
                int currentCategoryIndex = -1;
                int currentClassification = -1;
                while ((line = settingsFile.readLine2(configFile)) != null) {
                    // Only parse non-commented, non-empty lines
                    boolean validLine = !(line.startsWith("#") | line.equals(""));
                    if (validLine) {
                        // lhs and rhs access: field # from 1 to max
                        field = StringUtil.getTokenIndex(line,"=",1);
                        lhs = field;
                        field = StringUtil.getTokenIndex(line,"=",2);
                        rhs = field;
                        
                        // Fields 1 and 2 of the "="-split line are parsed with -1 as the fallback,
                        // so a bad number on the left becomes index -1, which maps to no category
                        // and is logged as an error.
                        currentCategoryIndex = DateFormatter2.parseInt(-1,lhs);
                        currentClassification = DateFormatter2.parseInt(-1,rhs);
                        Category category = categoriesByIndex.get(new Integer(currentCategoryIndex));
                        if (category != null) {
                            // Only save out a category file if the value needs to change
                            if (currentClassification != category.getClassification()) {
                                setCategoryPriority(currentCategoryIndex,currentClassification);
                                writeCategoryFile(currentCategoryIndex);
                                hasMigratedClassification = true;
                            }
                        }
                        else {
                            if (logging.getInstance().perrReady())
                                logging.getInstance().perr(logTag,logMethod,
                                        "ERROR:Unable to set the classification for the Category, because we could not find the category");
                        }
                        
                    }// if valid line for parsing
                }//while any lines to consume in reading file
                // The file is closed and deleted only after the whole file is read; an exception
                // jumps to the catch and leaves it for the next call.
                settingsFile.closeBufferedReader(configFile);
                // Delete the file so we don't attempt to parse it again 
                FileUtils.deleteFile(filePath);
                // If we migrated anything, we need to force a reload so things update correctly
                if (hasMigratedClassification)
                    reloadAll();
            }//if fileExists at pathName found
        }
        catch(Exception ex){
            if (logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(logTag, logMethod, ex);
        }
        // True only when at least one classification changed and was written, even if some lines
        // named unknown categories.
        return hasMigratedClassification; // This will denote if we had to do any writes for our migration
    }
    
    //
    // Returns category object for name provided; a found category without a positive
    // index is replaced by the other category
    public Category getCategoryByName(String categoryName) {
        // The name is resolved through PluginManager, not this table. A found category whose index
        // here is 0 or less, which includes one not mapped at all, is swapped for the category
        // stored at otherIndex, and that can be null.
        Category category = PluginManager.getInstance().getCategory2(categoryName);
       
        if (category != null) {
            if (Integer.valueOf(getIndex(category)).intValue() <= 0)
                category = categoriesByIndex.get(new Integer(otherIndex));
        }
        return category;
    }
    
    //
    // Returns a category index based on the name provided. Returns 0 if not found
    public int getCategoryIndexByName(String categoryName) {
        int catIndex = -1;
        // A name that resolves to nothing gives getIndex(null), which is 0, the same value
        // otherIndex holds.
        return getIndex(getCategoryByName(categoryName));
    }
    
    public int getHackCategoryIndex(String urlString) {
        int catIndex = 0;
        // Only the plugin registered under the fixed standard-list name can answer, and only when
        // it is a standardListPluginV6; the native plugin and every other case give 0.
        pluginCfgData standardList = getInstance().getPlugin("Standard Wavecrest URL List");
        Category category = null;
        if ((standardList != null) && (standardList.pluginGet() instanceof standardListPluginV6)) {
            category = ((standardListPluginV6)standardList.pluginGet()).getHackCategory(urlString);
        }
        
        if (category != null) {
            catIndex = getIndex(category);
        }
        return catIndex;
    }
    
    /** Maps a category to its index here, and tells the category its index. */
    private void mapIndex(Category category, Integer index) {
        // Keeps the reverse map and the category's own index field in step; every mapping in
        // rebuildCategoryMap goes through here.
        indexByCategory.put(category, index);
        category.setIndex(index.intValue());
    }

    //
    // Returns category index based on the category object provided
    public int getIndex(Category category) {
        // 0 for null or unmapped categories, which matches otherIndex in every list mode, so
        // callers cannot tell "unknown" from Other.
        int catIndex = 0;
        if (category != null) {
            Integer index = indexByCategory.get(category);
            if (index != null) {
                catIndex = (index.intValue());
            }
        }
        return catIndex;
    }
    
    public int getCategoryIndexForUrl(String urlString) {
        int categoryIndex = -1;
        
        // Parse both sides of the processed request
        String requestHeader = StringUtil.getTokenIndex(urlString,"?",1);
        String requestFooter = StringUtil.getTokenIndex(urlString,"?",2);
        
        // Any footer to access must be good request
        if (requestFooter != null) {
            int extensionStart = requestFooter.lastIndexOf(".");
            // A dot at position 0 is ignored, and the extension runs from the last dot to the end.
            // For "a.b/page" that gives ".b/page", which matches nothing in extensionIndexes.
            if (extensionStart > 0) {
                String extension = requestFooter.substring(extensionStart);
                // Get the Native index if available, otherwise fall back to Smartfilter
                if (getStandardListPlugin().isNativeListPlugin()) {
                    Integer extensionCatInt = extensionIndexes.get(extension);
                    if (extensionCatInt != null) {
                        categoryIndex = extensionCatInt.intValue();
                    }
                }
                else 
                    // SmartFilter Mode
                    categoryIndex = getCategoryIndexByName(extension);
            }
        }
        // If we found nothing, and we have a header, find the index with it
        if ((requestHeader != null) && (categoryIndex <= 0)) {
               // Worked case: "host.com/movie.avi?x=1" has a query with no dot, so the path is
               // used, ".avi" is found and the result is 57 with the native list.
               int extensionStart = requestHeader.lastIndexOf(".");
              if (extensionStart > 0) {
                String extension = requestHeader.substring(extensionStart);
                // Get the Native index if available, otherwise fall back to Smartfilter
                if (getStandardListPlugin().isNativeListPlugin()) {
                    Integer extensionCatInt = extensionIndexes.get(extension);
                    if (extensionCatInt != null) {
                        categoryIndex = extensionCatInt.intValue();
                    }
                }
                else 
                    // SmartFilter Mode
                    categoryIndex = getCategoryIndexByName(extension);
            }
        }
        return categoryIndex;
    }
    
   public boolean isPrimaryCategory(int newIndex) {
        boolean isEnabled = false;
        // True only for a mapped custom category; an unmapped index is false here and in
        // isSecondaryCategory alike.
        Category curCat = categoriesByIndex.get(new Integer(newIndex));
        if (curCat != null) {
            isEnabled = curCat.isCustom2();
        }
        return isEnabled;
    }
   
    public boolean isSecondaryCategory(int newIndex) {
        boolean isEnabled = false;
        // True only for a mapped non-custom category, so an unknown index is neither primary nor
        // secondary.
        Category curCat = categoriesByIndex.get(new Integer(newIndex));
        if (curCat != null) {
            isEnabled = !curCat.isCustom2();
        }
        return isEnabled;
    }
    
    public boolean hasCategory(int newIndex) {
        // The int is boxed, so this matches the Integer keys the rebuild stored.
        return categoriesByIndex.containsKey(newIndex);
    }
    
    public boolean isCategoryInactiveOrMissing(int newIndex){
    	// For a mapped index this gives the same result as isCategoryEnabled below; the two differ
    	// only for an unmapped index, which is true here and false there.
    	Category curCat = categoriesByIndex.get(newIndex);
    	return (curCat == null || !curCat.isVisit2());
    }
    
    public boolean isCategoryEnabled(int newIndex) {
        boolean isEnabled = false;
        Category curCat = categoriesByIndex.get(new Integer(newIndex));
        if (curCat != null) {
            // True when the category exists and its isVisit2 flag is false.
            isEnabled = !curCat.isVisit2();
        }
        return isEnabled;
    }

    public boolean isCategoryProtected(int newIndex) {
        boolean isProtected = false;
        Category curCat = categoriesByIndex.get(new Integer(newIndex));
        if (curCat != null) {
            // Reads the category's isLegalLiability2 flag; an unmapped index is not protected.
            isProtected = curCat.isLegalLiability2();
        }
        return isProtected;
    }
    
    public boolean isCategoryHidden(int newIndex) {
        boolean isHidden= false;
        Category curCat = categoriesByIndex.get(new Integer(newIndex));
        if (curCat != null) {
            // Reads isDisplayIdsInTable; false for an unmapped index.
            isHidden = curCat.isDisplayIdsInTable();
        }
        return isHidden;
    }

    public int getCategoryLevel(int newIndex) {
        // Just to map the navigator to 1 for the time being
        int categoryLevel = 1;
        Category curCat = categoriesByIndex.get(new Integer(newIndex));
        if (curCat != null) 
            categoryLevel = curCat.getDefaultAbuse();
        return categoryLevel;
    }

    public boolean isCategoryReadOnly(int newIndex) {
        boolean isReadOnly = false;
        Category curCat = categoriesByIndex.get(new Integer(newIndex));
        if (curCat != null) {
            // Reads isDisplayEvalUrls; false for an unmapped index.
            isReadOnly = curCat.isDisplayEvalUrls();
        }
        return isReadOnly;
    }

    public Vector<String> getCategoryNames() {
        Vector<String> categoryNames = new Vector<String>();
        // Names come out in ascending index order, one per key, so a category replaced at its
        // index by a later one is not listed.
        for (Map.Entry<Integer, Category> catEntry: categoriesByIndex.entrySet()) {
            categoryNames.add(catEntry.getValue().getName());
        }
        return categoryNames;
    }
    
    public int getFirstCustomIndex() {
        int categoryIndex = -1;
        // Because the map is sorted, the first custom entry found is the one with the lowest
        // index; -1 when no category is custom.
        for (Map.Entry<Integer, Category> catEntry: categoriesByIndex.entrySet()) {
            if (catEntry.getValue().isCustom2()) {
                categoryIndex = catEntry.getKey().intValue();
                break;
            }
        }
        return categoryIndex;
    }
   
    public int getIndexByCategoryName(String categoryName) {
        int categoryIndex = -1;
        // Scans categorySet in load order and stops at the first exact, case-sensitive match. In
        // vendor mode standard categories carry the "+" prefix, so the name must include it.
        for (Category curCat: categorySet) {
            if (curCat.getName().equals(categoryName)) {
                categoryIndex = getIndex(curCat);
                break;
            }
        }
        return categoryIndex;
    }

    public int getIndexByCategoryKey(String categoryKey) {
        int categoryIndex = -1;
        for (Category curCat: categorySet) {
            // Categories without a report name are skipped rather than compared; -1 when nothing
            // matches.
            if (null != curCat.getNameForReports() && curCat.getNameForReports().equals(categoryKey)) {
                categoryIndex = getIndex(curCat);
                break;
            }
        }
        return categoryIndex;
    }
    
    public String getCategoryName(int newIndex) {
        // "ERROR" is the text returned for an unmapped index; getCategoryDescription and
        // getCategoryKey use the same fallback.
        String categoryName = "ERROR";;
        Category curCat = categoriesByIndex.get(new Integer(newIndex));
        if (curCat != null) {
            categoryName = curCat.getName();
        }
        return categoryName;
    }

    public String getCategoryDescription(int newIndex) {
        String categoryDescription = "ERROR";;
        Category curCat = categoriesByIndex.get(new Integer(newIndex));
        if (curCat != null) {
            categoryDescription = curCat.getDescription();
        }
        return categoryDescription;
    }

    public int getCategoryIdOrDefault(int newIndex) {
        // Differs from getCategoryId only in the fallback: this returns
        // CategoryConstants.neutralIndex for an unmapped index, that one returns 0.
        int categoryId = CategoryConstants.neutralIndex;
        Category curCat = categoriesByIndex.get(new Integer(newIndex));
        if (curCat != null) {
            categoryId = curCat.getClassification();
        }
        return categoryId;
    }

    public String getCategoryKey(int newIndex) {
        String categoryKey = "ERROR";;
        Category curCat = categoriesByIndex.get(new Integer(newIndex));
        if (curCat != null) {
            categoryKey = curCat.getNameForReports();
        }
        return categoryKey;
    }
    
    public ArrayList<String> getListNames() {
        // Passes through PluginManager.getTestUrls2 unchanged.
        return PluginManager.getInstance().getTestUrls2();
    }
    
    public Vector<String> getCategoryEntries(int newIndex) {
        Vector<String> categoryEntries = new Vector<String>();
        Category curCat = categoriesByIndex.get(new Integer(newIndex));
        if (curCat != null) {
            // A new Vector each call, filled from the plugin manager, so changes to it do not
            // reach the category.
            categoryEntries.addAll(PluginManager.getInstance().getSupplementalUrls(curCat));
        }
        return categoryEntries;
    }
    
    public HashSet<String> getCategoryUrlPatterns(int newIndex) {
        HashSet<String> urlPatterns = new HashSet<String>();
        Category curCat = categoriesByIndex.get(new Integer(newIndex));
        if (curCat != null) {
            for (String tempUrl : PluginManager.getInstance().getSupplementalUrls(curCat)) {
                // Native-list patterns pass through unchanged. Others become wildcards:
                // ".*ads\.example\.com.*" turns into "*ads\.example\.com*", and the loop below
                // then drops the backslashes to give "*ads.example.com*".
                if (getStandardListPlugin().isNativeListPlugin())
                    urlPatterns.add(tempUrl); // No state changes for smartfilter
                else {
                    // Leading replaces
                    if (tempUrl.startsWith(".*") && tempUrl.endsWith(".*")) {
                        tempUrl = "*"+tempUrl.substring(2,tempUrl.length()-2)+"*";
                    }
                    else if (tempUrl.startsWith(".*")) {
                        tempUrl = "*"+tempUrl.substring(2);
                    }
                    else if (tempUrl.endsWith(".*")) {
                        tempUrl = tempUrl.substring(0,tempUrl.length()-2)+"*";
                    }
                    StringBuffer tempBuffer = new StringBuffer(tempUrl);
                    int slashIndex = -1;
                    // Removes every backslash, not only those before dots, because deleteCharAt
                    // runs until indexOf finds none.
                    while ((slashIndex = tempBuffer.indexOf("\\")) > -1) {
                        tempBuffer.deleteCharAt(slashIndex); // Remove the escape character
                    }
                    urlPatterns.add(tempBuffer.toString());
                }
            }
        }
        return urlPatterns;
    }
    
    public void clearCategory(int newIndex) {
        Category curCat = categoriesByIndex.get(new Integer(newIndex));
        // An unmapped index does nothing; nothing reports whether any URLs were removed.
        if (curCat != null) {
            PluginManager.getInstance().removeSupplementalUrls(curCat);
        }
    }

    public boolean setCategoryEntries(int newIndex, String urlPattern) {
    	boolean success = true;
        //Yes we do check if the category exist in the category table, if it doesn't, it will return false;
        Category curCat = categoriesByIndex.get(newIndex);
        // The result tells only whether the index is mapped; it is true as soon as the pattern is
        // handed to addSupplementalUrl2.
        if (curCat != null) {
            PluginManager.getInstance().addSupplementalUrl2(curCat,urlPattern);         
        }
        else{
        	success = false;
        }
        return success;
    }

    public String getCategoryBaseName(int newIndex) {
        String categoryBaseName = "ERROR";;
        Category curCat = categoriesByIndex.get(newIndex);
        if (curCat != null) {
            String catUrlFile = curCat.getUrlFile();
            // Cuts at the last dot only: "news.cfg" gives "news" and "a.b.cfg" gives "a.b". An
            // unmapped index gives "ERROR", so callers building a path get "ERROR.cfg".
            if (catUrlFile.lastIndexOf(".") > -1) {
                categoryBaseName = catUrlFile.substring(0,catUrlFile.lastIndexOf("."));
            }
            else {
                categoryBaseName = catUrlFile;
            }
        }
        return categoryBaseName;
    }

    public int getCustomCategoryCount() {
        int categoryCount = 0;
        
        // The custom-categories plugin wins when it is a customCategoryPlugin. If a plugin with
        // that name exists but is another type, the count falls through to the native list's
        // custom categories.
        pluginCfgData smartfilterList = getPlugin("Custom Categories");
        if (smartfilterList != null) {
            ListPlugin tempList = smartfilterList.pluginGet();
            if (tempList instanceof customCategoryPlugin) {
                return ((customCategoryPlugin)tempList).getCategories().size();
            }
        }
        smartfilterList = getPlugin(nativeListPluginV7.NAME);
        if (smartfilterList != null) {
            ListPlugin tempList = smartfilterList.pluginGet();
            if (tempList instanceof nativeListPluginV7) {
                categoryCount = ((nativeListPluginV7)tempList).getCustomCategories().size();
            }
        }
        return categoryCount;
    }
    public int addCustomCategory(String categoryName) {
        int catIndex = -1;
        pluginCfgData smartfilterList = getPlugin("Custom Categories");
        if (smartfilterList != null) {
            ListPlugin tempList = smartfilterList.pluginGet();
            // Unlike getCustomCategoryCount, when the custom-categories plugin exists but is
            // another type there is no fallback to the native list, and the result stays -1.
            if (tempList instanceof customCategoryPlugin) {
                catIndex = ((customCategoryPlugin)tempList).addNewCategory(categoryName).getUid();            
            }
        }
        else {
            smartfilterList = getPlugin(nativeListPluginV7.NAME);
            if (null != smartfilterList) {
                nativeListPluginV7 nativePlugin = ((nativeListPluginV7)smartfilterList.pluginGet());
                catIndex = nativePlugin.addNewCategory(categoryName);
                // The native list must reload its custom entries as well as add the category; a
                // failed reload turns the result into -1, and the table is then not rebuilt.
                if (!nativePlugin.reloadCustomEntriesAndCategories())
                    catIndex = -1;
            }
        }

        if (catIndex != -1) {
            // The rebuild comes first so the new index resolves at once; after that the BLOCK /
            // BLOCK ALL policy has setBlockAllValues applied and the policy registry is saved.
            rebuildCategoryMap();
            loggingEvent.list("added custom category \""+categoryName+"\"");
            // Set to block all
            policyData curPolicy = PolicyRegistry.getInstance().getPolicy("BLOCK","BLOCK ALL");
            if (curPolicy != null) {
                curPolicy.setBlockAllValues();
                // Write out policy file
                PolicyRegistry.getInstance().save();
            }
        }
        return catIndex;
    }
    
    public boolean removeCustomCategory(Integer newIndex) {
        boolean success = false;
        
        pluginCfgData smartfilterList = getPlugin("Custom Categories");
        if (smartfilterList != null) {
            ListPlugin tempList = smartfilterList.pluginGet();
            if (tempList instanceof customCategoryPlugin) {
                // The path is built before removeCategory and before the rebuild, while the index
                // still maps to the category and so gives the right base name.
                String filePath = utilProductPaths.createCustomCategoriesPath(getCategoryBaseName(newIndex.intValue())+".cfg");
                success = ((customCategoryPlugin)tempList).removeCategory(newIndex,filePath);   
            }
        }
        else {
            smartfilterList = getPlugin(nativeListPluginV7.NAME);
            if (null != smartfilterList) {
                nativeListPluginV7 nativePlugin = ((nativeListPluginV7)smartfilterList.pluginGet());
                success = nativePlugin.removeCategory(newIndex);
                if (!nativePlugin.reloadCustomEntriesAndCategories())
                    success = false;
            }
        }

        if (success) {
            rebuildCategoryMap();
            // Looked up after the rebuild, so the removal is logged only if the index still maps
            // to some category.
            Category ui = categoriesByIndex.get(newIndex);
            if (ui != null) {
                loggingEvent.list("removed custom category \""+ui.getName()+"\"");
            }
            // Set to block all
            policyData curPolicy = PolicyRegistry.getInstance().getPolicy("BLOCK","BLOCK ALL");
            if (curPolicy != null) {
                curPolicy.setBlockAllValues();
                // Write out policy file
                PolicyRegistry.getInstance().save();
            }
        }
        return success;
    }
    
    public boolean renameCategory(Integer uidN, String categoryNewName) {
        boolean success = false;
        // Find the category and update its internal data
        Category curCat = categoriesByIndex.get(uidN);
        if (curCat != null) {
            String categoryOldName = curCat.getName();
            curCat.setName(categoryNewName);
            curCat.setNameForReports(categoryNewName);
            success = true;
            // Only non-custom categories are marked selected and logged here; custom ones change
            // silently.
            if (!curCat.isCustom2()) {
                curCat.setSelected(true); // Select the old secondaries
               loggingEvent.list("renamed category "+"\""+categoryOldName+"\" to \""+categoryNewName+"\"");
            }
            pluginCfgData nativeListPluginData = getPlugin(nativeListPluginV7.NAME);
            if (null != nativeListPluginData) {
                nativeListPluginV7 nativePlugin = ((nativeListPluginV7)nativeListPluginData.pluginGet());
                // With the native list present, the result comes from its rename and reload, but
                // the in-memory names above stay changed even when that returns false.
                success = nativePlugin.renameCategory(uidN,categoryNewName);
                if (!nativePlugin.reloadCustomEntriesAndCategories())
                    success = false;
            }
        }
        return success;
    }
    
    public boolean setCategoryPriority(int newIndex, int newPriority) {
        boolean success = false;
        
        // Assign classification  to the category data structure
        Category curCat = categoriesByIndex.get(newIndex);
        if (curCat != null) {
            curCat.setClassification(newPriority);
            success = true;
        }

        return success;
    }
    
    public int getCategoryId(int newIndex) {
        int id= 0;
        
        // Read the classification from the category data structure
        Category curCat = categoriesByIndex.get(newIndex);
        if (curCat != null) {
            id = curCat.getClassification();
        }

        return id;
    }
  

    //
    // Returns the last modification date for the standard list
    public long getBornOnDate() {
        long bornOnDateMillis = -1;
        pluginCfgData standardList = getStandardListPlugin();
        // Stays -1 when no standard list plugin is found; the debug line formats that -1 as a date
        // anyway.
        if (standardList != null)
            bornOnDateMillis = standardList.pluginGet().getLastDate();
        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(logTag,"getBornOnDate","Born On Date("+ListHeader.formatDisplayDate(ListHeader.calendarFor(bornOnDateMillis))+")");
        return bornOnDateMillis;
    }    
    
    //
    // Returns the standard list plugin
    public pluginCfgData getStandardListPlugin() {
        // The native list plugin is preferred; the plugin with the fixed standard-list name is
        // used only when the native one is missing, and null comes back when neither exists.
        pluginCfgData standardList = PluginManager.getInstance().findPlugin(nativeListPluginV7.NAME);
        if (standardList == null)
            standardList = PluginManager.getInstance().findPlugin("Standard Wavecrest URL List");
        return standardList;
    }

    //
    // The names the array's download settings pushes (AdminSettingsTask) call on a member
    public pluginCfgData getWavecrestPlugin() { return getStandardListPlugin(); }
    public void writePluginsXml() { PluginManager.getInstance().writePluginsXml(); }
    /**
     * Makes the same PluginManager call as isLoaded.
     */
    public boolean shutdown() { return PluginManager.getInstance().shutdownPlugins(); }

    //
    // Returns whether or not any list plugins report errors
    public boolean hasListData() {
        return PluginManager.getInstance().hasPluginErrors();
    }

    public boolean isListOutdated() {
        // True when the plugin manager reports warnings for any plugin.
        return PluginManager.getInstance().hasPluginWarnings();
    }

    //
    // Returns whether all of the plugins are now ok
    public boolean isListLocked() {
        return PluginManager.getInstance().allPluginsOk();
    }

    //
    // Returns whether a particular plugin is in the error state or not
    public boolean hasPluginError(String pluginName) {
        boolean error = false;
        pluginCfgData curPlugin = getPlugin(pluginName);
        if (curPlugin != null) {
            // An unknown plugin name counts as no error; the warning and ok checks below also give
            // false for one.
            error = curPlugin.pluginGet().isError();
        }
        return error;
        
    }
    
    //
    // Returns whether a particular plugin is in the warning state or not
    public boolean hasPluginWarning(String pluginName) {
        boolean warning = false;
        pluginCfgData curPlugin = getPlugin(pluginName);
        if (curPlugin != null) {
            warning = curPlugin.pluginGet().isWarning();
        }
        return warning;        
    }

    //
    // Returns whether a particular plugin is in the ok state or not
    public boolean isPluginOk(String pluginName) {
        boolean ok = false;
        pluginCfgData curPlugin = getPlugin(pluginName);
        if (curPlugin != null) {
            ok = curPlugin.pluginGet().isOk();
        }
        return ok;        
    }
  
    //
    // Returns whether errors have occured in plugins
    public boolean isListChanged() {
        return PluginManager.getInstance().hasUninitializedError();
    }
    
    //
    // Returns the last error message of the plugin manager
    public String getListStatus() {
        return PluginManager.getInstance().getLastErrorMessage();
    }

    //
    // Returns whether all plugins have been successfully loaded
    public boolean isListDisabled() {
        return PluginManager.getInstance().allInitialized();
    }
    
    //
    // Returns whether the plugin manager reports a not-found error
    public boolean isListEnabled() {
        return PluginManager.getInstance().hasNotFoundError();
    }

    //
    // Returns whether the plugin manager reports an age error
    public boolean isListSuspended() {
        return PluginManager.getInstance().hasAgeError();
    }

    //
    // Returns the initiailized flag for a plugin or true if not found
    // (False positive returned for enabling/disabling plugins which sets
    // the initialized flag to false)
    public boolean isPluginInitialized(String pluginName) {
        boolean initialized = true;
        pluginCfgData curPlugin = getPlugin(pluginName);
        if (curPlugin != null) {
            initialized = curPlugin.initializedGet();
        }
        return initialized;        
    }
    
    //
    // Returns the list status as an integer value
    public int getListCount() {
        return PluginManager.getInstance().getMaxListStatus();
    }
    
    //
    // Returns the last message from the plugin. Typically used
    // to report warnings
    public String getListSummary() {
        return PluginManager.getInstance().getStatusMessage(); 
    }
     
    //
    // Registers a SmartFilter list plugin for the given list file
    public void loadSmartFilterList(String listToLoad) {
        // The file itself decides which plugin class is used: a version-4 file gets
        // smartfilterPluginV4, anything else smartfilterPluginV3.
        boolean isSF4 = SmartFilterListPlugin.isVersion4File(listToLoad);
        
        pluginCfgData newPlugin = new pluginCfgData();
        // The settings are given as strings; the class name and the plugin instance set below must
        // name the same class.
        newPlugin.addListFileToClasspathSet("true");
        newPlugin.useOnlyPositiveSet("false");
        newPlugin.listFilenameSet(listToLoad);
        if (isSF4) {
            newPlugin.pluginClassNameSet("wc.utils.list.smartfilterPluginV4");
            newPlugin.pluginSet(new smartfilterPluginV4());
        }
        else {
            newPlugin.pluginClassNameSet("wc.utils.list.smartfilterPluginV3");
            newPlugin.pluginSet(new smartfilterPluginV3());
        }
        // Only registers the plugin. Nothing here starts it or rebuilds the category table, so
        // loadCategories or refreshCategories must follow before its categories appear.
        newPlugin.orderSet("1");
        // Register the plugin with the plugin manager
        PluginManager.getInstance().registerPlugin(newPlugin);
    }

    //
    // Removes a list from the active lists
    public void removeList(String pluginName) {
        PluginManager.getInstance().removePlugin(pluginName);
    }
    
    //
    // Activates a list in the active lists
    public void activateList(String pluginName) {
        PluginManager.getInstance().enablePlugin(pluginName);
    }

    //
    // Deactivates a list in the active lists
    public void deactivateList(String pluginName) {
        PluginManager.getInstance().disablePlugin(pluginName);
    }

    // the names the array's supplemental list script (AdminSettingsTask) calls these by
    public void disablePlugin(String pluginName) { deactivateList(pluginName); }
    /**
     * Together with the lines beside it, only other names for deactivateList, removeList,
     * activateList and loadSmartFilterList.
     */
    public void removePlugin(String pluginName) { removeList(pluginName); }
    public void enablePlugin(String pluginName) { activateList(pluginName); }
    public void addSmartFilterPlugin(String listToLoad) { loadSmartFilterList(listToLoad); }

    //
    // Returns a named plugin data structure object, or null if not present
    public pluginCfgData getPlugin(String pluginName) {
        return PluginManager.getInstance().findPlugin(pluginName);
    }

    //
    // Writes out the plugin configuration
    public void resetLists() {
        PluginManager.getInstance().writePluginsXml();
    }

    //
    // Creates a string of active plugin descriptions
    public String getListDescriptions() {
        StringBuffer listDescriptions = new StringBuffer();
        // The raw iterator's items are cast to pluginCfgData, so every registered item is assumed
        // to be one.
        Iterator pluginCfgIter = PluginManager.getInstance().pluginIterator();
        while (pluginCfgIter.hasNext()) {
            pluginCfgData curPlugin = (pluginCfgData)pluginCfgIter.next();
            // A native list using the Asia list also reports the Asia list
            if (curPlugin.pluginGet() instanceof nativeListPluginV7) {
                // A native list using the Asia list is listed twice: first as an extra entry with
                // every "Standard" in its description replaced by "Asia" and no age, then
                // normally.
                if (((nativeListPluginV7)curPlugin.pluginGet()).getAsiaListInUse()) {
                    listDescriptions.append(curPlugin.pluginGet().getPluginDescription().replace("Standard","Asia"));
                    listDescriptions.append(", ");
                }
            }
            listDescriptions.append(curPlugin.pluginGet().getPluginDescription());
            listDescriptions.append(" (");
            listDescriptions.append(curPlugin.pluginGet().listAgeGet());
            listDescriptions.append(" Days)");
            // A comma follows every entry except the last, so two plugins aged 2 and 5 days give
            // "A (2 Days), B (5 Days)", and an empty plugin list gives "".
            if (pluginCfgIter.hasNext())
                listDescriptions.append(", ");
        }
        return listDescriptions.toString();
    }
    
    //
    // Given a UserIdentity object, get its plugin file name
    public String getCategoryPath(Category category) {
        return PluginManager.getInstance().getPluginNameForCategory(category);
    }
    
    //
    // Returns the version string for Smartfilter
    public String getSmartFilterVersion() {
        // "N/A" unless a plugin under the vendor name exists and is a SmartFilterListPlugin.
        String version = "N/A";
        pluginCfgData smartfilterPlugin = getInstance().getPlugin("SmartFilter");
        if ((smartfilterPlugin != null) && (smartfilterPlugin.pluginGet() instanceof SmartFilterListPlugin)) {
            // A static value read from smartFilterMaster, not from the plugin object.
            version = wc.utils.smartFilter.smartFilterMaster.sdkVersion; 
        }
        return version;
    }
    
    //
    // Builds the ISA list through the standard list plugin
    public boolean buildIsaList(boolean fullRebuild) {
        boolean success = false;
        pluginCfgData standardPlugin = getStandardListPlugin();
        // Only a standardListPluginV6 builds anything; the native list reports true without work,
        // and any other case gives false.
        if ((standardPlugin != null) && (standardPlugin.pluginGet() instanceof standardListPluginV6)) {
            success = ((standardListPluginV6)standardPlugin.pluginGet()).createIsaList(fullRebuild);
        } 
        else if ((standardPlugin != null) && (standardPlugin.isNativeListPlugin())) {
            success = true;
        }
        return success;
    }

    //
    // Dumps the contents of the Category Map structure for logging purposes
    @Override
    public String toString() {
        // Beyond the in-memory table this opens a database connection and runs a query, so logging
        // this object costs a round trip to the database.
        StringBuffer output = new StringBuffer();
        output.append("Category Mapping:\n");
        for (Map.Entry<Integer, Category> catEntry: categoriesByIndex.entrySet()) {
            Category curCat = catEntry.getValue();
            output.append("\t");
            output.append(catEntry.getKey().intValue());
            output.append("->");
            output.append(curCat.toString());
            output.append(",");
            output.append(curCat.getSourceName());
            output.append("),");
            output.append("any(");
            // Calls canRemoveCategory, and so PluginManager.hasAnyUrls, once for every mapped
            // index.
            output.append(canRemoveCategory(catEntry.getKey().intValue()));
            output.append(").\n");
        }
        output.append("Popular indices:\n");
        output.append("\tmax->").append(maxIndex).append("\n");
        output.append("\tmaxLength->").append(maxLength).append("\n");
        output.append("\tbannerAds->").append(bannerAdsIndex).append("\n");
        output.append("\tdottedDecimal->").append(dottedDecimalIndex).append("\n");
        output.append("\tdownloads->").append(downloadsIndex).append("\n");
        output.append("\tmultimedia->").append(multimediaIndex).append("\n");
        output.append("\tpush->").append(pushIndex).append("\n");
        output.append("\tother->").append(otherIndex).append("\n");
        output.append("\tssl->").append(sslIndex).append("\n");
        output.append("\tpropExtension->").append(propExtension).append("\n");
        output.append("Lists Loaded:\n");
        QueryExecutor dataConnection = null;
        try {
            dataConnection = DataSourceRegistry.getInstance().getDefaultConfig().getConnection();
            ArrayList<dbRecord> results = dataConnection.querySql("SELECT list, loaded FROM controlListLoaded ORDER BY list");
            if ( results.isEmpty() )
            {
                output.append("No lists loaded.");
            }
            else
            {
                for ( dbRecord curRecord: results )
                {
                    // A missing column value falls back to Timestamp(0), so a null date prints as
                    // the start of the epoch rather than failing.
                    output.append("\t").append("List:").append(ListHeader.formatDisplayDate(ListHeader.calendarFor(curRecord.getValue("LIST",new Timestamp(0)).getTime()))).append(" ");
                    output.append("\t").append("Loaded:").append(DateUtil.formatDefaultLocaleDateTime(curRecord.getValue("LOADED",new Timestamp(0)).getTime())).append("\n");
                }
            }
        } catch (SQLException sqlex) {
            if (logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(logTag,"toString",sqlex);
        } finally {
            if (dataConnection != null)
            {
                dataConnection.releaseConnection();
            }
        }        
        return output.toString();
    }

    //
    // Converts structures in this class to XML based on the toXml() methods for their respective classes
    public String toXmlScript(String indent) {
        // Writes only the class name, with none of the category data.
        return indent + "<object instance=\""+this.getClass().getName()+"\" />";
    }
    
    public void setAgeThresholds(int warningDays, int errorDays) {
        // Both calls go through the class name, so they set static values shared by every
        // standardListPluginV6, not one plugin object.
        standardListPluginV6.warningDaysSet(warningDays);
        standardListPluginV6.errorDaysSet(errorDays);
    }
    
    public boolean isAsiaList() {
        boolean asia = false;
        pluginCfgData listData = getStandardListPlugin();
        // false when there is no standard list plugin.
        if (listData != null) 
            asia = listData.pluginGet().isAsia();
        return asia;
    }
    
    //
    // Writes the category's .cfg file from the in memory settings
    public boolean writeCategoryFile(int currentCategoryIndex) {
        String logMethod = "toCategoryFile";
        boolean success = true;
        StringBuffer fileData = new StringBuffer();
        String filePath = "";
        // Non-custom categories go to the categories folder; custom ones and any unmapped index go
        // to the custom-categories folder.
        if (isSecondaryCategory(currentCategoryIndex))
            filePath = utilProductPaths.createCategoriesPath(getCategoryBaseName(currentCategoryIndex)+".cfg");
        else
            filePath = utilProductPaths.createCustomCategoriesPath(getCategoryBaseName(currentCategoryIndex)+".cfg");

       Object[] arrayMessageParams = new Object[5];
        // Slots 0 and 1 both hold the index text, and slot 2 holds the name with any leading "+"
        // removed.
        arrayMessageParams[0] = DateFormatter2.intToString("0",currentCategoryIndex);
        arrayMessageParams[1] = arrayMessageParams[0];
        arrayMessageParams[3] = "";
        
        if (getCategoryName(currentCategoryIndex).startsWith("+")) {
            arrayMessageParams[2] = getCategoryName(currentCategoryIndex).substring(1);
        }
        else {
            arrayMessageParams[2] = getCategoryName(currentCategoryIndex);
        }
        // "yes" whenever isCategoryEnabled is false, which includes a category whose isVisit2 flag
        // is true and an unmapped index.
        if (!isCategoryEnabled(currentCategoryIndex)) {
            arrayMessageParams[3] = "yes";
        }
        else {
            arrayMessageParams[3] = "no";
        }
        arrayMessageParams[4] = "" + getCategoryId(currentCategoryIndex);
        // The fallback template uses only {0} to {2}; slots 3 and 4 appear in the file only if the
        // configured property value refers to them.
        fileData.append(utilProperties.getPropValue("propsCustomerCategories","customApplyHeader","\n# Custom Category {0}\nINDEX={1}\nNAME={2}\n\n",arrayMessageParams));
        // Uses the neutral constant when the index is unmapped, because getCategoryClassification
        // wraps getCategoryIdOrDefault.
        fileData.append("CLASSIFICATION=").append(getCategoryClassification(currentCategoryIndex)).append("\n\n");
        
        // Write out the contents of the associated custom categories section
        ArrayList<String> curUrls = new ArrayList<String>();
        curUrls.addAll(getCategoryUrlPatterns(currentCategoryIndex));
        // Sorted on the whole pattern string, so only patterns that sort next to each other share
        // a DOMAIN line; patterns starting with "*" sort ahead of letters and digits.
        Collections.sort(curUrls);
        String currentDomain = null;
        for (String curUrl : curUrls) {
            ListUrl testUrl = new ListUrl(curUrl);
            String domain = testUrl.getHost();
            String req = testUrl.getUrlKey();
            // A DOMAIN line is written only when the host changes from the previous pattern; the
            // first pattern always writes one because currentDomain starts as null.
            if (!domain.equals(currentDomain))
                appendUrlRule(fileData,domain,"DOMAIN");
            // Patterns with no path part add no URL line, only the DOMAIN line.
            if (!"".equals(req))
                appendUrlRule(fileData,req,"URL");
            currentDomain = domain;
        }
        FileUtils fileUtils = new FileUtils();
        // A failed write gives false and an error log; the in-memory category is unchanged either
        // way.
        if (!fileUtils.putFile(filePath,fileData.toString(),true)) {
            success = false;
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(logTag,logMethod,"ERROR:putFile:Unable to apply changes to ("+filePath+")");
        }// if putFile failed 
        else {
           loggingEvent.system("updated category setup for " + listhackInterface.getInstance().getCategoryName(currentCategoryIndex));
        }
        return success;
    }

    private void appendUrlRule(StringBuffer fileData, String urlRule, String operator) {
        // The wildcard positions pick the operator: "*ads*" gives "DOMAIN.CONTAINS=ads",
        // "*.example.com" gives "DOMAIN.ENDSWITH=.example.com", "/img*" as a URL gives
        // "URL.STARTSWITH=/img", and no "*" gives FULL.
        if (urlRule.startsWith("*") && urlRule.endsWith("*")) {
            fileData.append(operator);
            fileData.append(".CONTAINS=");
            fileData.append(stripWildcards(urlRule));    
            fileData.append("\n");            
        }
        else if (urlRule.startsWith("*")) {
            fileData.append(operator);
            fileData.append(".ENDSWITH=");
            fileData.append(stripWildcards(urlRule));    
            fileData.append("\n");
        }
        else if (urlRule.endsWith("*")) {
            fileData.append(operator);
            fileData.append(".STARTSWITH=");
            fileData.append(stripWildcards(urlRule));    
            fileData.append("\n");
        }
        else {
            fileData.append(operator);
            fileData.append(".FULL=");
            fileData.append(stripWildcards(urlRule));    
            fileData.append("\n");            
        }
    }
    
    private String stripWildcards(String urlRule) {
        String result = urlRule;
        // Both checks look at the original rule, and each removes one character at most, so "**a*"
        // becomes "*a".
        if (urlRule.startsWith("*")) {
            result = result.substring(1,result.length());
        }
        if (urlRule.endsWith("*")) {
            result = result.substring(0,result.length()-1);
        }
        return result;
    }    
        
    //
    // Returns whether or not the category has any URLs
    public boolean canRemoveCategory(int categoryIndex) {
        Category catUI = categoriesByIndex.get(new Integer(categoryIndex));
        // An unmapped index hands null to PluginManager.hasAnyUrls.
        return PluginManager.getInstance().hasAnyUrls(catUI);
    }

    public long getCategoryTimestamp(int categoryIndex) {
        Category catUI = categoriesByIndex.get(new Integer(categoryIndex));
        // Returns the plugin manager's URL count for the category, widened to long.
        return PluginManager.getInstance().getNumberOfUrls(catUI);
    }
    
    public boolean hasList(String connectionString) {
        return PluginManager.getInstance().checkProtocols(connectionString);
    }
    
    public StringBuffer getRawListData() {
        return PluginManager.getInstance().getProfilerReport();
    }

    public final int getMaxIndex() {
        // A count of mapped indices, so a key such as sslIndex can be higher than it.
        return maxIndex;
    }

    public final int getSpareIndex() {
        return spareIndex;
    }

    public final int getBannerAdsIndex() {
        return bannerAdsIndex;
    }

    public final int getDownloadsIndex() {
        return downloadsIndex;
    }

    public final int getMultimediaIndex() {
        return multimediaIndex;
    }

    public final int getOtherIndex() {
        return otherIndex;
    }

    public final int getPushIndex() {
        return pushIndex;
    }

    public final int getSslIndex() {
        return sslIndex;
    }

    public final int getMaxLength() {
        return maxLength;
    }
    
    public final String getPropExtension() {
        return propExtension;
    }

    public final String getListName() {
        return listName;
    }

    public final Set<Category> getCategorySet() {
        // The live set itself; changes made by a caller alter the shared table, and the next
        // rebuild clears them.
        return categorySet;
    }

    public final ArrayList<Integer> getCategoryIndexes() {
        // A new list in ascending key order, so callers may change it freely.
        return new ArrayList<Integer>(categoriesByIndex.keySet());
    }

    public final int getCategoryCount() {
        return categoriesByIndex.size();
    }

    public final Map<Integer, Category> getCategoriesByIndex() {
        // The live sorted map, shared with every other caller of the singleton.
        return categoriesByIndex;
    }

    public final boolean isSmartFilterLoaded() {
        return smartFilterLoaded;
    }

    public final boolean isBannerAds(int categoryIndex) {
        // Before the first rebuild every special index is -1, so these checks are false for every
        // index from 0 up.
        return categoryIndex == bannerAdsIndex;
    }

    public final boolean isDownloads(int categoryIndex) {
        return categoryIndex == downloadsIndex;
    }

    public final boolean isMultimedia(int categoryIndex) {
        return categoryIndex == multimediaIndex;
    }

    public final boolean isPush(int categoryIndex) {
        return categoryIndex == pushIndex;
    }

    public final boolean isSsl(int categoryIndex) {
        return categoryIndex == sslIndex;
    }

    /**
     * The names the stand-alone proxy's block pages use for getCategoryIndexForUrl and isBannerAds.
     */
    public int getCategoryIndex(String urlString) {
        // Same result as getCategoryIndexForUrl, including its -1 and 0 misses.
        return getCategoryIndexForUrl(urlString);
    }

    public boolean isBannerAdCategory(int categoryIndex) {
        return isBannerAds(categoryIndex);
    }

    // The names the admin screens, the URL check and the array/log tools call.

    /** the standard list plugin's settings (its plugin, and whether it is the native list) */
    public pluginCfgData getPluginManager() {
        // Returns the standard list plugin's configuration, the same object as
        // getStandardListPlugin, not the plugin manager.
        return getStandardListPlugin();
    }

    public Set<Category> getCategories() {
        return getCategorySet();
    }

    /** the categories in the order the lists load them */
    public Set<Category> getOrderedIdentitySet() {
        // The same set as getCategorySet; its order is the load order from rebuildCategoryMap.
        return getCategorySet();
    }

    public int getCategoryClassification(int newIndex) {
        return getCategoryIdOrDefault(newIndex);
    }

    public int classificationOf(int newIndex) {
        return getCategoryIdOrDefault(newIndex);
    }

    public String getCategoryKey(Category category) {
        // An unmapped category resolves to index 0, so it gets the key of whatever category sits
        // at 0.
        return getCategoryKey(getIndex(category));
    }

    /** the name of the list (plugin) a category comes from */
    public String getCategoryListName(Category category) {
        return getCategoryPath(category);
    }

    public HashSet<String> getCategoryUrls(int newIndex) {
        return getCategoryUrlPatterns(newIndex);
    }

    public void clearCategoryUrls(int newIndex) {
        clearCategory(newIndex);
    }

    public boolean addCategoryUrl(int newIndex, String urlPattern) {
        return setCategoryEntries(newIndex, urlPattern);
    }

    /** the category a URL falls in when no list names it (Other) */
    public int getDefaultCategory() {
        // 0 in every list mode after a rebuild, -1 before one.
        return getOtherIndex();
    }

    /** a category of the lists, not one the user made */
    public boolean isStandardCategory(int newIndex) {
        return isSecondaryCategory(newIndex);
    }

    public boolean isValidCategory(int newIndex) {
        return hasCategory(newIndex);
    }

    public boolean isValidCategoryIndex(int newIndex) {
        return hasCategory(newIndex);
    }

    /** the category the lists give a URL */
    public Category lookupCategory(String url) {
        // The URL text is used as a category name through getCategoryByName, with its swap to the
        // Other category.
        return getCategoryByName(url);
    }

    public int lookupCategoryIndex(String url) {
        return getCategoryIndexByName(url);
    }

    public boolean removeCategory(Integer newIndex) {
        return removeCustomCategory(newIndex);
    }

    public boolean saveCategory(int newIndex) {
        return writeCategoryFile(newIndex);
    }

    public boolean setCategoryName(Integer newIndex, String newName) {
        return renameCategory(newIndex, newName);
    }

    public boolean isDownloadsCategory(int categoryIndex) {
        return isDownloads(categoryIndex);
    }

    public boolean isMultimediaCategory(int categoryIndex) {
        return isMultimedia(categoryIndex);
    }

    public boolean isSslCategory(int categoryIndex) {
        return isSsl(categoryIndex);
    }

    /** the lists are not ready to filter (a list plugin reports an error), as hasListData */
    public boolean isReloading() {
        return hasListData();
    }

    /** a vendor's list (SmartFilter) is loaded beside the standard one */
    public boolean hasVendorList() {
        return isSmartFilterLoaded();
    }

    /** a loaded list plugin is of this vendor (its name or vendor holds it) */
    public boolean isVendor(String vendor) {
        for (Iterator<pluginCfgData> it = PluginManager.getInstance().pluginIterator(); it.hasNext();) {
            // Substring, case-sensitive match on either the plugin name or the vendor, and the
            // first plugin that matches ends the search.
            ListPlugin plugin = it.next().pluginGet();
            if (plugin != null && ((plugin.getPluginName() != null && plugin.getPluginName().contains(vendor))
                    || (plugin.getPluginVendor() != null && plugin.getPluginVendor().contains(vendor)))) {
                return true;
            }
        }
        return false;
    }

    private int standardListStatus() {
        pluginCfgData standard = getStandardListPlugin();
        // 0 when there is no standard plugin or it holds no plugin object; otherwise the plugin's
        // own list status.
        return (standard == null || standard.pluginGet() == null) ? 0 : standard.pluginGet().listStatusGet();
    }

    /** the standard list was never downloaded (not found): its download settings come first */
    public boolean needsDownloadSettings() {
        pluginCfgData standard = getStandardListPlugin();
        // Each of these three checks passes the status to the standard plugin's own test; with no
        // standard plugin they are false.
        return standard != null && standard.pluginGet().isErrorNotFound(standardListStatus());
    }

    /** the standard list is not loaded into its database (not initialized) */
    public boolean needsDatabaseSetup() {
        pluginCfgData standard = getStandardListPlugin();
        return standard != null && standard.pluginGet().isErrorNotInitialized(standardListStatus());
    }

    /** the standard list is too old */
    public boolean needsListUpdate() {
        pluginCfgData standard = getStandardListPlugin();
        return standard != null && standard.pluginGet().isErrorAge(standardListStatus());
    }

    /** the date the imports are stamped with: the standard list's date (as getBornOnDate) */
    public long importSourceGet() {
        // The same value as getBornOnDate, including its -1 when no standard list plugin is found.
        return getBornOnDate();
    }

    /** the list folder of the log configurations' XML files (as xmlLogfiles names it) */
    public String xmlCfgRootGet() {
        // Returns listName, so it is empty during a rebuild and after one that set no name.
        return getListName();
    }

    public String rootPathGet() {
        // Returns the same listName as xmlCfgRootGet and getListName.
        return getListName();
    }
}
