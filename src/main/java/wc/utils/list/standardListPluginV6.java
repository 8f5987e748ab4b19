package wc.utils.list;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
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

import unnamed.CategoryConstants;
import unnamed.CategoryData;
import unnamed.CategoryDataMatcher;
import unnamed.CategoryDataReader;
import unnamed.CategoryMatch;
import unnamed.Category;
import unnamed.DatabaseManager;
import unnamed.QueryExecutor;
import unnamed.DbHelper;
import unnamed.DomainUrlMap;
import unnamed.RequestTimer;
import unnamed.ExtensionDataReader;
import unnamed.FileUtils;
import unnamed.DateUtil;
import unnamed.ListHeader;
import unnamed.ListPlugin;
import unnamed.ListUrl;
import unnamed.DateFormatter2;
import unnamed.ExtendedInterface;
import unnamed.StringUtil;
import unnamed.UrlPattern;
import unnamed.WarFileTest;

import wc.cf.server.cfsCfgMaster;
import wc.utils.database.dbCall;
import wc.utils.database.dbRecord;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;
import wc.utils.war.warFileHandler;

/**
 * Master manager for the standard URL lists.
 */
public class standardListPluginV6 implements ListPlugin, DomainUrlMap.CategoryProvider, CategoryDataMatcher {
    /** The name of this class. */
    private static final String CURRENT_CLASS_NAME = "standardListPluginV6";
    private static final String WAR_FILE_NAME = "wavecrest.war";

    /** The name of the list.*/
    public static final String NAME = "Standard Wavecrest URL List";
    public static final String STANDARD_NAME = "Standard Wavecrest URL List";
    public static final String ASIA_NAME = "Asia Wavecrest URL List";

    /** version of the list. */
    private static final String VERSION = "v6.0";

    /** the vendor of the list. */
    private static final String VENDOR = "Acme Software";

    /** how we will access property files. */
    private static final String PROP_DIR = "/wc/utils/list/" + "STANDARD" + "/props/";

    /** the list war file. */
    private warFileHandler warFile;

    /** list of headers in the list, ordered by date. */
    private TreeSet<ListHeader> lists;

    /** the categories for this list.  The id is the category index. */
    public TreeMap<Integer, Category> categories;

    /** used to track totals by categories for auditing purposes. */
    private HashMap<Integer, Long> totals;

    /** flag to tell us to use only positive categories. */
    private boolean useOnlyPositiveCategories;

    /** the last error message. */
    private String lastErrorMsg;

    /** for category matching. */
    private DomainUrlMap domainURLMap = new DomainUrlMap(this);

    /** the extensions map for the list.*/
    private HashMap<String, extensionData> extensions;

    /** the path of the list war file. */
    private String listFile = "";

    private static int warningDays = 15;

    private static int errorDays = 45;

    private static boolean disableExpiration = false;

    private static final internalCategoryData defaultCategoryData;

    private static final CategoryMatch defaultCategoryDataMatch;

    private ListHeader lastProps;

    private ListHeader lastCategory;

    private ListHeader lastExtensions;

    private boolean isAsia;

    private static int counter = 0;

    static {
        defaultCategoryData = new internalCategoryData();
        defaultCategoryDataMatch = CategoryMatch.of(defaultCategoryData);
    }
    /** Constructor.*/
    public standardListPluginV6()
    {
        extensions = new HashMap<String, extensionData>();

        lists = new TreeSet<ListHeader>();

        // This updates a static object shared by every instance, so each construction resets the
        // same default category.
        defaultCategoryData.setName("D_Other");
        defaultCategoryData.setNameForReports("D_Other");
        defaultCategoryData.setDescription("D_Other Description Coming Soon");
        defaultCategoryData.setUrlFile("D_Other.cfg");
        defaultCategoryData.setSourceName("NONE");
        defaultCategoryData.uidSet("0");
        defaultCategoryData.setClassification(CategoryConstants.neutralIndex); // unclassified counts as neutral (classificationManager); the screens show its name
        // The default category is marked final.
        defaultCategoryData.isFinalSet("true"); // is the default category final
        // the sites of no category are visits and shown, as a custom category's (the Top
        // Noncategorized Web Sites report lists their visits)
        defaultCategoryData.isVisitSet(true);
        defaultCategoryData.defaultDisplayCategoryOnSet("true");

        isAsia=false;

    }

    // ========================================================
    // start iNTERFACE METHODS
    // ========================================================

    @Override
    public boolean startup(String listFile, boolean usePositiveCatOnly)
    {
        categories = new TreeMap<Integer, Category>();
        // Index 0 always maps to the default category until loadCategoryNames replaces the whole
        // map from categories.xml.
        categories.put(new Integer(0), defaultCategoryData);
        totals = new HashMap<Integer, Long>();
        if (logging.getInstance().pminReady()) logging.getInstance().pmin(CURRENT_CLASS_NAME, "startup", "STARTUP CALLED:count(" + counter++ + ")");

        // set to true when we create the infrastructure
        boolean success = false;

        try {
            this.listFile=listFile;
            if (new File(listFile).exists()) {

                try {
                    String listTypeFile = null;
                    // A separate handler reads only the list type. It is closed before the main
                    // handler opens the same file.
                    warFileHandler typeWarFile = new warFileHandler(new File(listFile), true);
                    for (String listDir : typeWarFile.listDirs("/Lists")) {
                        String typePath = "/Lists/" + listDir + "/type.txt";
                        if (typeWarFile.fileExists(typePath)) {
                            // If several list directories hold a type.txt, the last one listed by
                            // the war file wins.
                            listTypeFile = typePath;
                        }
                    }
                    if (listTypeFile == null) {
                        if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME, "startup", "ERROR:type of list file is missing from the list");
                    }else {
                        InputStream strm = typeWarFile.openInputStream(listTypeFile);
                        InputStreamReader reader = new InputStreamReader(strm);
                        BufferedReader bufReader = new BufferedReader(reader);
                        String line = bufReader.readLine();
                        isAsia = false;
                        while (line != null) {
                            // Any line of type.txt holding the Asia marker makes this the Asia
                            // list.
                            if (line.equals("WCAL")) isAsia = true;
                            //Note we don't stop if we find the asia list, we must read to the end 
                            line = bufReader.readLine();
                        }
                        // close the file.
                        bufReader.close();
                    }
                    typeWarFile.close();
                }catch (Exception e) {
                    if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "startup", e);
                }
                // The Asia flag must be known before the categories load, because it picks the
                // list name passed to the category reader.
                if (!isAsia)
                {
                    if (logging.getInstance().pminReady()) logging.getInstance().pmin(CURRENT_CLASS_NAME, "startup", "standard list");
                }else {
                    if (logging.getInstance().pminReady()) logging.getInstance().pmin(CURRENT_CLASS_NAME, "startup", "asia list");
                }

                //open the file.
                warFile = new warFileHandler(this.listFile);

                //track whether we are using positive categories only.
                useOnlyPositiveCategories = usePositiveCatOnly;

                // clear out the old lists.
                lists.clear();

                // read in all the list headers.
                for(String listDir : warFile.listDirs("/Lists")) {
                    String dirPath = "/Lists/"+listDir;
                    if(warFile.fileExists(dirPath+"/header.bin")) {
                        //get the binary file.
                        InputStream strm = warFile.openInputStream(dirPath+"/header.bin");

                        //create the list header.
                        ListHeader header = ListHeader.parseBinFile(strm);

                        //store the path to the list.
                        header.setExtra(dirPath);
                        // The TreeSet orders the headers by date. The loop below loads them oldest
                        // first, so a master list drops the tables before later lists are added.
                        lists.add(header);
                    }
                }

                // keep track of the list holding the serials.
                ListHeader masterList = null;


                // get the increment from 100 which is our max.
                int increment = Math.round(100/lists.size());

                // calculate the current displayed percent.
                int cPercentShown = (100 - (lists.size() * increment))+increment;

                //update the running job data.
                if (jobQueue.getInstance().getCurrentRunningData()!= null) {
                    jobQueue.getInstance().getCurrentRunningData().setMessage("Loading Acme URL List");
                    jobQueue.getInstance().getCurrentRunningData().setPercent(cPercentShown);
                }

                //load each of the lists.
                success = true;
                // Remembers the last header of each kind in date order. Serials, categories, props
                // and extensions therefore come from the newest list that carries them.
                for(ListHeader header : lists) {

                    // remember the list holding the serials.
                    if (header.isSerials2()) {
                        masterList = header;
                    }
                    // check categories.
                    if (header.isCategory2()) {
                        lastCategory = header;
                    }
                    // check props.
                    if (header.hasProps()) {
                        lastProps = header;
                    }
                    // check extensions.
                    if (header.hasExtensions()) {
                        lastExtensions = header;
                    }
                    //get the list dir.
                    String dirPath = header.getExtra();

                    // only attempt to load if the "wavecrest.bin" file exists.
                    if(warFile.fileExists(dirPath+"/wavecrest.bin")) {

                        // update the running job data.
                        if (jobQueue.getInstance().getCurrentRunningData()!= null) jobQueue.getInstance().getCurrentRunningData().setMessage("Loading " + DateUtil.formatLocaleDate(header.getBornOn().getTimeInMillis()));

                        // load the control list.
                        success&= loadList(warFile.openInputStream(dirPath+"/wavecrest.bin"),header);

                        // update the running job data.
                        if (jobQueue.getInstance().getCurrentRunningData()!= null) jobQueue.getInstance().getCurrentRunningData().setPercent(cPercentShown);

                        // set the percent.
                        cPercentShown += increment;

                        // check to see if we successfully loaded the list into the database.
                        if (!isListLoaded(header)) {

                            // set to fail.
                            success&= false;

                            // let them know it did not load.
                            if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME, "startup", "list("+ListHeader.formatDisplayDate(header.getBornOn())+") did not load into the database");

                            loggingEvent.systemError("list("+ListHeader.formatDisplayDate(header.getBornOn())+") did not load into the database");
                        }
                        // stop on the first failure.
                        if (!success) break;
                    }
                }
                // The cache is cleared after the control list tables change so lookups do not
                // return old categories.
                DbHelper.clearCache();

                // load serials.
                if (masterList != null) {
                    ExtendedInterface.getInstance().loadBlockedSerials(warFile, masterList.getExtra());
                }
                //load the props in from the war file.
                loadProperties();

                //load the category names and extensions.
                loadCategoryNames();

                loadClassifications();
            }else
            {
                // the list file is missing - configuration error
                if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME, "startup", "ERROR: File("+listFile+") does not EXIST!");
                loggingEvent.systemError("File("+listFile+") does not EXIST!");

                // set to false.
                success = false;
            }
        }catch(Exception e) {
            if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME, "startup", "ERROR: "+e);
            if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "startup", e);
            success = false;
        }
        // close the war file handler.
        if (warFile != null) {
            try {
                warFile.close();
            } catch (Exception e) {
                if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "startup", e);
            }
            warFile = null;
        }

        return success;
    }

    /**
     * Escapes all fullstop characters contained in a string.
     *
     * @param original The string to be formatted.
     * @return The escaped string.
     */
    private String escapePeriods(String original) {
        StringBuffer data = new StringBuffer(original);

        int start = 0;

        //loop while still contain periods.
        while ( start < original.length() ) {

            //get next occurrence.
            int end = data.indexOf(".", start);

            //if none, we are done.
            if (end == -1) break;

            // Skips past the period and the backslash that is about to be inserted before it. For
            // "a.b" the period is found at 1 and the next search starts at 3, giving "a\.b".
            start = end+2;

            //insert the slash.
            data.insert(end, '\\');
        }
        return data.toString();
    }

    /**
     * Loads the category names and urls from the category files.
     */
    @Override
    public void loadCategoryNames()
    {
        String key;
        String val;
        int added;

        try {
            boolean closeWarFile = false;

            // check for the warfile not being set, this is done in case
            // the load failed due to problems with database at startup.
            if ((warFile == null) && listFile.equals("")) return;

            // if war file is not currently set then set it now.
            if ((warFile == null) && !listFile.equals("")) {
                // open the file.
                warFile = new warFileHandler(listFile);

                // set so we know we have to close it.
                closeWarFile = true;
            }
            // parse the categories.
            if((lastCategory!=null) && warFile.fileExists(lastCategory.getExtra()+"/Data/categories.xml")) {

                // load the categories.

                CategoryDataReader category = new CategoryDataReader(
                        warFile.openInputStream(lastCategory.getExtra()+"/Data/categories.xml"),
                        isAsia?ASIA_NAME:STANDARD_NAME,
                        PROP_DIR);
                category.parse();
                // The parsed map replaces the whole category map, including the default entry that
                // startup put at index 0.
                categories = category.getCategories();

                // catNames.txt is rewritten only when categories.xml was found.
                createIsaCats();
            }

            // parse the extensions.
            if((lastExtensions!=null) && warFile.fileExists(lastExtensions.getExtra()+"/Data/extensions.xml"))
            {
                // load the extensions.
                ExtensionDataReader parser = new ExtensionDataReader(warFile.openInputStream(lastExtensions.getExtra()+"/Data/extensions.xml"));
                parser.parse();
                extensions = parser.getDataByExtension();
            }
            // map the category file names to the category indexes.
            HashMap<String, Integer> cNameIndex = new HashMap<String, Integer>();
            // Category files are matched to categories by their configured file name. A file with
            // no match must supply its own INDEX line.
            for (Map.Entry<Integer, Category> cat : categories.entrySet()) cNameIndex.put((cat.getValue()).getUrlFile(), cat.getKey());

            // set up for category files added at runtime.
            File currentDir = new File(utilProductPaths.getCategoriesDirectory());

            // the category files in the categories directory.
            File [] runTime = currentDir.listFiles();

            // no further category files.
            File [] postedOnline = new File [0];

            // if there are files posted then combine them with the rest of the categories.
            if (postedOnline != null && runTime != null)
            {
                File [] combined = new File[runTime.length+postedOnline.length];
                System.arraycopy(runTime, 0, combined, 0, runTime.length);
                System.arraycopy(postedOnline, 0, combined, runTime.length, postedOnline.length);
                runTime = combined;
            }else if (postedOnline != null){
                runTime = postedOnline;
            }else if (postedOnline == null && runTime == null) {
                runTime = new File[0];
            }
            // read through the category files.
            for (int ii=0; ii<runTime.length; ii++)
            {
                // get the file name.
                String fileName = runTime[ii].getName();

                // skip search files.
                if (fileName.startsWith("sf_")) {
                    if (logging.getInstance().pmedReady()) logging.getInstance().pmed(CURRENT_CLASS_NAME, "loadCategoryNames", "Skip SF File -> ("+runTime[ii].getAbsolutePath()+")");
                }else
                {
                    try
                    {
                        if (logging.getInstance().pmedReady()) logging.getInstance().pmed(CURRENT_CLASS_NAME, "loadCategoryNames", "Reading File -> ("+runTime[ii].getAbsolutePath()+")");

                        // used to track how many domains were read from the file.
                        added = 0;
                        UrlPattern rememberDomain = null;
                        boolean rememberActive = false;

                        // look up the category index by the file name.
                        Integer catKey = cNameIndex.get(fileName);
                        // The error is only logged here. The file can still supply its index
                        // through an INDEX line.
                        if (catKey == null && logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME, "loadCategoryNames", "ERROR:Unable to Find Category Index from CategoryData. i("+ii+"),catName("+runTime[ii].getName()+")");

                        // open the category data file.
                        FileInputStream fis = new FileInputStream(runTime[ii]);
                        InputStreamReader isr = new InputStreamReader(fis);
                        BufferedReader in = new BufferedReader(isr);
                        String line = in.readLine();

                        // loop through the file reading the category entries.
                        while (line != null) {
                            // skip comments and empty lines.
                            if (line.startsWith("#") || line.startsWith("/") || line.equals("")) {
                            }else {
                                key = StringUtil.getTokenIndex(line, "=", 1);
                                val = StringUtil.getTokenIndex(line, "=", 2);

                                // check if the key and val are null.
                                if (key != null && val != null)
                                {
                                    // get the value.
                                    val = val.trim();
                                    // read the category index from the file.
                                    if(key.equals("INDEX")) {
                                        if(catKey==null)
                                        {
                                            // a couple of the files (such as cfsClassCat.cfg) do not have an index for the category
                                            int possibleCIndex = DateFormatter2.parseInt(-1, val);
                                            if (possibleCIndex != -1) {
                                                catKey = new Integer(possibleCIndex);

                                                // The constructed object is discarded, so only the
                                                // CategoryData constructor's side effects matter
                                                // here.
                                                new CategoryData(catKey);
                                            }else {
                                                if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME, "loadCategoryNames", "ERROR:Unable to Find Category Index from File.");
                                                break;
                                            }
                                        } else {
                                            new CategoryData(catKey);
                                        }
                                    } // read the category name.
                                    else if(key.equals("NAME")) {
                                        // get the category based on the index.
                                        Category catData = categories.get(new Integer(catKey));

                                        // set the name.
                                        if(catData != null) {
                                            catData.setName(val);
                                            catData.setNameForReports(val);

                                            // Custom categories keep their selection state. Only
                                            // list categories are selected when named.
                                            if (!catData.isCustom2()) catData.setSelected(true);
                                        }else {
                                            if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME, "loadCategoryNames", "ERROR:Unable to set the name of the Category, because we could not find the category");
                                        }
                                    }// hits vs. visits.
                                    else if(key.equals("VISIT")) {
                                        // get the category based on the index.
                                        Category catData = categories.get(new Integer(catKey));

                                        // set the visit flag.
                                        if(catData != null && catData instanceof internalCategoryData) {
                                            ((internalCategoryData)catData).isVisitSet(val.equals("yes"));
                                            if (logging.getInstance().pmedReady()) logging.getInstance().pmed(CURRENT_CLASS_NAME, "loadCategoryNames", "Set visits("+((internalCategoryData)catData).isVisit2()+")");
                                        }else {
                                            if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME, "loadCategoryNames", "Unable to set the hit or visit value of the Category, because we could not find the category, it's not a custom category, or we don't have permision to set it.");
                                        }
                                    }else if(key.equals("CLASSIFICATION")) {
                                        // get the category based on the index.
                                        Category catData = categories.get(new Integer(catKey));

                                        // set the classification.
                                        if(catData != null) {
                                            // A classification that does not parse falls back to
                                            // 0.
                                            catData.setClassification(DateFormatter2.parseInt(0, val));
                                        }else {
                                            if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME, "loadCategoryNames", "ERROR:Unable to set the classification for the Category, because we could not find the category");
                                        }
                                    } // read the domains.
                                    else if(key.equals("DOMAIN.FULL")) {
                                        // domain categories.
                                        if (rememberActive) {
                                            domainURLMap.add2(rememberDomain, UrlPattern.MATCH_ALL, categories.get(catKey));
                                        }
                                        // get the domain name.
                                        String a = StringUtil.getDomainNameNoScheme(val);
                                        // add the domain.
                                        rememberDomain = new UrlPattern(a,UrlPattern.TYPE_EXACT);

                                        //remember the domain.
                                        rememberActive = true;

                                        // must track how many added
                                        updateTotals(catKey, 1);
                                        added++;
                                    }else if(key.equals("DOMAIN.STARTSWITH"))
                                    {
                                        // domain categories.
                                        if(rememberActive) {
                                            domainURLMap.add2(rememberDomain, UrlPattern.MATCH_ALL, categories.get(catKey));
                                        }

                                        // add the domain.
                                        rememberDomain = new UrlPattern(StringUtil.getDomainNameNoScheme(val), UrlPattern.TYPE_PREFIX);

                                        //remember the domain.
                                        rememberActive = true;

                                        // must track how many added
                                        updateTotals(catKey, 1);
                                        added++;
                                    }else if(key.equals("DOMAIN.ENDSWITH"))
                                    {
                                        // domain categories.
                                        if(rememberActive) {
                                            domainURLMap.add2(rememberDomain, UrlPattern.MATCH_ALL, categories.get(catKey));
                                        }

                                        // add the domain.
                                        rememberDomain = new UrlPattern(StringUtil.getDomainNameNoScheme(val), UrlPattern.TYPE_SUFFIX);

                                        //remember the domain.
                                        rememberActive = true;

                                        // must track how many added
                                        updateTotals(catKey, 1);
                                        added++;
                                    }else if(key.equals("DOMAIN.CONTAINS"))
                                    {
                                        // domain categories.
                                        if(rememberActive) {
                                            domainURLMap.add2(rememberDomain, UrlPattern.MATCH_ALL, categories.get(catKey));
                                        }

                                        // add the domain.
                                        rememberDomain = new UrlPattern(StringUtil.getDomainNameNoScheme(val), UrlPattern.TYPE_CONTAINS);

                                        //remember the domain.
                                        rememberActive = true;

                                        // must track how many added
                                        updateTotals(catKey, 1);
                                        added++;
                                    }else if(key.equals("URL.STARTSWITH"))
                                    {
                                        // add the url.
                                        String a = val;
                                        UrlPattern pp =new UrlPattern(a,UrlPattern.TYPE_PREFIX);

                                        // URL patterns attach to the last domain read. A URL line
                                        // before any domain line passes a null domain.
                                        domainURLMap.add2(rememberDomain, pp, categories.get(catKey));
                                        // Once a URL has been tied to the domain, the domain is
                                        // not also added as a whole-domain match.
                                        rememberActive = false;

                                        // must track how many added
                                        updateTotals(catKey, 1);
                                        added++;
                                    }else if(key.equals("URL.ENDSWITH"))
                                    {
                                        // add the url.
                                        String a = val;
                                        UrlPattern pp = new UrlPattern(a, UrlPattern.TYPE_SUFFIX);

                                        domainURLMap.add2(rememberDomain, pp, categories.get(catKey));
                                        rememberActive = false;

                                        // must track how many added
                                        updateTotals(catKey, 1);
                                        added++;
                                    }else if(key.equals("URL.CONTAINS"))
                                    {
                                        // add the url.
                                        String a = val;
                                        UrlPattern pp = new UrlPattern(a, UrlPattern.TYPE_CONTAINS);

                                        domainURLMap.add2(rememberDomain, pp, categories.get(catKey));
                                        rememberActive = false;

                                        // must track how many added
                                        updateTotals(catKey, 1);
                                        added++;
                                    }else if(key.equals("URL.FULL"))
                                    {
                                        // add the url.
                                        String a = val;
                                        UrlPattern pp = new UrlPattern(a, UrlPattern.TYPE_EXACT);

                                        domainURLMap.add2(rememberDomain, pp, categories.get(catKey));
                                        rememberActive = false;

                                        // must track how many added
                                        updateTotals(catKey, 1);
                                        added++;
                                    }else {
                                        // log a warning.
                                        if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME, "loadCategoryNames", "Unknown Keyword("+key+")");
                                    }
                                }
                            }
                            // get the next line.
                            line = in.readLine();
                        }
                        // add the last one
                        if (rememberActive) {
                            domainURLMap.add2(rememberDomain, UrlPattern.MATCH_ALL, categories.get(catKey));
                        }
                        // close the file.
                        in.close();

                        // This closes the handler opened by this method. It runs after the first
                        // category file, so the extension and category data must already be read.
                        if (closeWarFile) {
                            if (warFile != null) warFile.close();
                            warFile = null;
                        }
                        if (logging.getInstance().pminReady()) logging.getInstance().pmin(CURRENT_CLASS_NAME, "loadCategoryNames", "Read File -> ("+runTime[ii].getAbsolutePath()+"). Total added("+added+")");
                    }catch(IOException e) {
                        if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME, "loadCategoryNames", "ERROR: "+e);
                        if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "loadCategoryNames", e);
                    } catch (Exception e) {
                        if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME, "loadCategoryNames", "Unable to load category file: " + runTime[ii]);
                        if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "loadCategoryNames", e);
                    }
                }
            }
            if (logging.getInstance().pdebugReady()) logging.getInstance().pdebug(CURRENT_CLASS_NAME, "loadCategoryNames", domainURLMap.toString());
        } catch (Exception e) {
            if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "loadCategoryNames", e);
        }
    }

    private void loadClassifications() {
        String methodName = "loadClassifications";

        // get a connection.
        QueryExecutor connection = null;

        try {
            // try to initialize it.
            connection = DatabaseManager.getInstance().getDefaultConfig().initialize();

            // drop existing ..
            connection.execute(new dbCall("dropClassifications.sql"));

            //store each of the classifications.
            int count = CategoryConstants.getMemorySettingCount();
            // Classification rows are written by index: an update first, then an insert if no row
            // changed. The table is also dropped first.
            for (int ii=0; ii<count; ii++)
            {
                // set up the transactions.
                dbCall insertCall = new dbCall("insertClassifications.sql");
                insertCall.add(Integer.valueOf(ii));
                insertCall.add(CategoryConstants.getClassificationName(ii));
                insertCall.add(CategoryConstants.getClassificationColor(ii));

                dbCall updateCall = new dbCall("updateClassifications.sql");
                updateCall.add(CategoryConstants.getClassificationName(ii));
                updateCall.add(CategoryConstants.getClassificationColor(ii));
                updateCall.add(Integer.valueOf(ii));

                // update next record
                if(connection.updateOrInsert(updateCall, insertCall).isUpdateGet()) {
                    if (logging.getInstance().pmedReady()) logging.getInstance().pmed(CURRENT_CLASS_NAME, methodName, "updated("+updateCall.getParameters()+")");
                } else {
                    if (logging.getInstance().pmedReady()) logging.getInstance().pmed(CURRENT_CLASS_NAME, methodName, "inserted("+insertCall.getParameters()+")");
                }
            }
        } catch (SQLException e) {
            // log it.
            if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, methodName, e);
        } finally {
            if (connection != null) connection.releaseConnection();
        }
    }

    /**
     * Called to load the properties.
     */
    @Override
    public void loadProperties()
    {
        if (lastProps != null) {
            try {
                //create the props directory, if it doesn't already exist.
                File newPropsDir = new File(utilProductPaths.createUtilsPath("list"));
                if (!newPropsDir.exists()) newPropsDir.mkdirs();

                // Props come from the newest list that has them and overwrite files in the local
                // list directory.
                extractFiles(lastProps.getExtra()+"/Data/props", utilProductPaths.createUtilsPath("list"), warFile);
            }catch (IOException ioe) {
                if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "loadProperties", ioe);
            }
        }
    }

    /**
     * Recursively scans a war file and copies the contents to the destination directory.
     *
     * @param source The source directory in the war file.
     * @param localDestination The destination directory.
     * @param reader The war file to be parsed.
     */
    public void extractFiles(String source, String localDestination, warFileHandler reader) throws IOException
    {
        // get the files in this directory.
        for (String fileName : reader.listFiles((source.equals("")?" / ":source)))
        {
            //get the new file.
            String destFile = localDestination + utilProductPaths.getFileSeparator() + fileName;

            // get an inputstream for this file.
            InputStream strm = reader.openInputStream(source+"/"+fileName);

            // create a file.
            File file = new File(destFile);

            // Existing local files with the same name are overwritten.
            FileOutputStream fos = new FileOutputStream(file);

            // get the contents of the file.
            byte [] bytes = new byte [4096];
            int received = 0;

            // loop through the byte array.
            while ((received = strm.read(bytes,0,bytes.length)) != -1)
            {
                // write the bytes to output stream.
                fos.write(bytes, 0, received);
            }
            fos.close();
            strm.close();
        }
        // get all the directories in the directory.
        for (String entry : reader.listDirs((source.equals("")?" / ":source)))
        {
            //get the new file.
            String newDirPath = localDestination + utilProductPaths.getFileSeparator() + entry;
            // create a new file for the dir.
            File newDir = new File(newDirPath);
            // Subdirectories are created one level at a time as the recursion reaches them.
            if (!newDir.exists()) newDir.mkdir();
            // parse the directory.
            extractFiles(source+"/"+entry, newDirPath, reader);
        }
    }

    /**
     * Notifies the class that the list is being shutdown and it should clean up the data it holds in memory.
     *
     * @return Boolean value indicating success or failure.
     */
    @Override
    public boolean shutdown()   {

        // log the shutdown.
        if (logging.getInstance().pminReady()) logging.getInstance().pmin(CURRENT_CLASS_NAME, "shutdown", "Shutting down ("+NAME+").");

        //see if we have a list held in memory.
        if (lists != null) lists.clear();

        // see if categories are held in memory.
        if (categories != null) categories.clear();

        //see if totals are listed.
        if (totals != null) totals.clear();

        // clear the domain url map.
        if (domainURLMap != null) domainURLMap.clear2();

        //see if we have extensions held in memory.
        if (extensions != null) extensions.clear();

        try {
            // close the file.
            if (warFile!= null) warFile.close();
        } catch (IOException e) {
            if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME, "shutdown", "ERROR:"+e.toString());
        }

        if (logging.getInstance().pminReady()) logging.getInstance().pmin(CURRENT_CLASS_NAME, "shutdown", "Shutting down complete ("+NAME+").");

        return true;
    }

    /**
     * This method is used by the system to tell the plugin to refresh it's ability to read in data.
     *
     * @return Returns true if successful at refreshing, false otherwise.
     */
    @Override
    public boolean reload()
    {
        return true;
    }

    /**
     * Copies the lists of one list file into another file. When the source holds a master list,
     * the destination is recreated from the master list on.
     *
     * @param from The file where the list was pulled from.
     * @param to The location the list needs to write itself to.
     * @return True, if no problems occurred, false otherwise.
     */
    @Override
    public boolean update(String from, String to)
    {
        // create pre-requisites.
        TreeSet<ListHeader> headers = new TreeSet<ListHeader>();
        boolean success = false;

        try {
            // get the war file.
            warFileHandler sourceWar = new warFileHandler(from);

            // read in the lists to create list headers.
            for(String list : sourceWar.listDirs("/Lists")) {
                // get the list path.
                String listPath = "/Lists/"+list;

                if(sourceWar.fileExists(listPath+"/header.bin")) {
                    // get the binary file.
                    InputStream strm = sourceWar.openInputStream(listPath+"/header.bin");

                    // create the bin file.
                    ListHeader bf = ListHeader.parseBinFile(strm);

                    // store the path to the list.
                    bf.setExtra(listPath);
                    headers.add(bf);
                }
            }
            // iterate the list headers and find the master list.
            ListHeader master = null;

            for(ListHeader list : headers) {
                if(list.isMaster2()) {
                    master = list;
                }
            }
            // see if we are updating.
            if (master != null) {
                // clear the current contents.
                warFileHandler targetWar = new warFileHandler(to);
                // Opening then closing ensures the handler releases the file before it is deleted
                // and recreated empty.
                targetWar.close();
                new File(to).delete();
                targetWar = new warFileHandler(to);

                // get the sub set.
                SortedSet<ListHeader> ss = headers.tailSet(master);

                // iterate and add the contents.
                for(ListHeader list : ss) {
                    WarFileTest.copyWarContents(list.getExtra(),sourceWar,targetWar);
                }
                // close the file.
                targetWar.close();

                // close the file.
                sourceWar.close();

                // destroy the control list tables
                DbHelper.dropControlListTables();

            }else {
                // open the war for appending.
                warFileHandler targetWar = new warFileHandler(to);

                // iterate and add the contents.
                for(ListHeader list : headers) {
                    WarFileTest.copyWarContents(list.getExtra(),sourceWar,targetWar);
                }
                // close the write and read war file.
                targetWar.close();
                sourceWar.close();

                // do NOT destroy the database
            }
            // delete the source.
            new File(from).delete();

            // return true.
            success = true;
        }catch (Exception e) {
            if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "update", e);
        }
        return success;
    }

    // =============================================================================
    // listhackInterface
    // =============================================================================

    /**
     * This method is called to get the name of the plugin.
     *
     * @return The name of the plugin.
     */
    @Override
    public String getPluginName() {

        return NAME;
    }

    /**
     * This method is called to get a description for the plugin.
     *
     * @return A description of this plugin.
     */
    @Override
    public String getPluginDescription() {

        return (isAsia ? ASIA_NAME : STANDARD_NAME)+" "+VERSION;
    }

    /**
     * This method is called to get a version for the plugin.
     *
     * @return version of this plugin.
     */
    @Override
    public String getPluginVersion() {

        return VERSION;
    }

    /**
     * This method is called to get a value to indicate the vendor of this plugin.
     *
     * @return vendor for this plugin.
     */
    @Override
    public String getPluginVendor() {

        return VENDOR;
    }


    /**
     * Returns the supplemental category for the extension of this url, or null if there is none.
     *
     * @return the category for this extension or null is there is none.
     */
    private Category getCategoryForExtension(ListUrl url) {

        // get the category for this extension.
        extensionData category = extensions.get(url.getRawUrl());

        // check to make sure it is found and it is supplemental.
        if (category != null && category.isSupplemental()) {
            // get the category for this category.
            return categories.get(new Integer(category.categoryUidGet()));
        }
        return null;
    }

    @Override
    public Category getCategory(ListUrl url)
    {
        return getCategory(url, false);
    }

    @Override
    public CategoryMatch getCategoryDataMatch(ListUrl url)
    {
        return getCategoryDataMatch(url, false);
    }

    public Category getCategory(ListUrl url, boolean isHackLookup)
    {
        return getCategoryDataMatch(url, isHackLookup).getCategory();
    }

    /**
     * Returns the category match for a url, looking in the runtime map first, then in the database,
     * then (unless this is a hack lookup) by ip address and by extension.
     *
     * @param url The url to look up in the list.
     * @param isHackLookup True to skip the ip address and extension checks.
     * @return The category match.
     */
    public CategoryMatch getCategoryDataMatch(ListUrl url, boolean isHackLookup)
    {
        //reset the category index.
        CategoryMatch catDataMatch = null;

        if (url.isSpecialUrl()) {

            // Special URLs are looked up by their raw URL in the extension map, and only
            // supplemental entries count. They skip the default fallback, so the match can wrap
            // null.
            catDataMatch = CategoryMatch.of(getCategoryForExtension(url));
        } else {
            String rawUrl = url.getHost();

            // make sure we have some lists to look through.
            if (lists.size() > 0) {

                // RUNTIME list lookup
                catDataMatch = domainURLMap.findMatch(url);

                // check control list for ASIA category, based on normalized url
                if (catDataMatch == null && isAsia) {
                    // look up in the database
                    int cat = DbHelper.getCategory(url.getNormalizedUrl());
                    // A negative category from the database means no entry.
                    if (cat >= 0) {
                        catDataMatch = CategoryMatch.of(categories.get(Integer.valueOf(cat)));
                    }
                }

                // database lookup
                if (catDataMatch == null) {
                    // look up in the database
                    int cat = DbHelper.getCategory(rawUrl);
                    // parse the record.
                    if (cat >= 0) {
                        // create the category data.
                        catDataMatch = CategoryMatch.of(categories.get(Integer.valueOf(cat)));
                    }
                }

                // A hack lookup stops after the map and database steps, so IP and extension
                // guesses never apply to it.
                if (!isHackLookup) {

                    // check if we have an ip address, if so return Ip Address category.
                    if (catDataMatch == null) {
                        if (StringUtil.matchesIpAddress(rawUrl) && categories.get(new Integer(8)) != null) {
                            // Hosts that look like an IP address get category index 8, where the list has it.
                            catDataMatch = CategoryMatch.of(categories.get(new Integer(8)));
                        }
                    }

                    // if we did not find it check the list by extensions.
                    if (catDataMatch == null) {
                        // check for a dot '.'
                        int ext = rawUrl.lastIndexOf(".");

                        // get the host and see if we can find by the extension.
                        if (ext > -1) {

                            // get the extension.
                            extensionData n1 = extensions.get(rawUrl.substring(ext));

                            // check if it is found.
                            if (n1 != null) {
                                // check to see if this is supplemental.
                                if (!n1.isSupplemental()) {
                                    // create the category data based off the index.
                                    catDataMatch = CategoryMatch.of(categories.get(new Integer(n1.categoryUidGet())));
                                }
                            }
                        }
                    }
                }
            }
            // limit to only positive categories
            if (catDataMatch == null || catDataMatch.category == null || (!catDataMatch.category.isPositive2() && useOnlyPositiveCategories)) {

                catDataMatch = defaultCategoryDataMatch;
            }
        }
        return catDataMatch;
    }

    public Category getHackCategory(String rawUrl)
    {
        // get the category via the hack method.
        return getCategory(new ListUrl(rawUrl), true);
    }

    /**
     * Creates a list of urls for testing the list.
     *
     * @return the list of url for testing.
     */
    @Override
    public ArrayList<String> getTestUrls()
    {
        ArrayList<String> urls = new ArrayList<String>();

        urls.add("http://www.acme-reporting.example/");
        urls.add("http://www.playboy.com/");
        urls.add("http://www.hustler.com/");
        urls.add("http://www.whitepride.com/");
        urls.add("http://www.thejets.org/");
        urls.add("http://mail.google.com/");
        urls.add("http://talkgadget.google.com/");
        urls.add("http://www.erowid.org/");
        urls.add("http://www.virtualvegas.com/");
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
        urls.add("http://www.monster.com/");
        urls.add("http://www.expedia.com/");
        urls.add("http://www.1800sendsilk.com/");
        urls.add("http://www.onlinesexaddict.com/");
        urls.add("http://www.weeklybikinis.com/");
        urls.add("http://www.mp3.com/");
        urls.add("http://www.anonymizer.com/");
        urls.add("http://animalsunion.com/");
        urls.add("http://searchengine-ranking.com/");
        urls.add("http://crackle.com/");
        urls.add("http://allcracks.net/");
        urls.add("http://jellymuffin.com/");
        urls.add("http://funnychill.com/");
        urls.add("http://funnychill.com/jobs/index.html");

        urls.add("http://www.NOT_CATEGORIZED.com/");

        if (isAsia) {
            urls.add("http://ishi-music.virtualave.net/up/up.cgi");
        }

        return urls;
    }

    /**
     * Returns the born-on date of the newest list, or -1 if there are no lists.
     *
     * @return date for the list.
     */
    @Override
    public long getLastDate()
    {
        // create the return number.
        long number = -1;

        // check for lists.
        if (lists != null && lists.size() > 0) {
            // the list is on treeset, ordered by dates.  Return the last one as it is the latest date.
            number = (lists.last()).getBornOn().getTimeInMillis();
        }
        // return the value.
        return number;
    }

    // ------------------------------------------------------------
    // listhackInterface 4.0 Methods
    // ------------------------------------------------------------

    /**
     * Returns the value of the status of this plugin.
     *
     * @return the value of the status of this plugin.
     */
    @Override
    public int listStatusGet()
    {
        String callName = "listStatusGet";
        // create the variables needed to send in the cfg.
        pluginCfgData cfgData = listhackInterface.getInstance().getPlugin(NAME);
        int listDaysOld;
        int status = 0;

        // get the current age of the list
        listDaysOld = listAgeGet();

        // Checks run in priority order, so only the first matching condition is reported. 0 is OK,
        // 1 is a warning and 1001 to 1004 are errors, as isError and isWarning expect.
        if (!FileUtils.fileExists(listFile)) {
            // Configuration error: the file that should be present is not there
            status = 1001;

        }else if (!cfgData.initializedGet()) {
            // check for load into database error.
            status = 1002;

        }else if (listDaysOld >= errorDays) {
            // List is aging over threshold: needs to be replaced ASAP
            status = 1003;

        }else if (listDaysOld >= warningDays) {
            // List is aging  - good to replace soon
            status = 1;


        }else if (!isMasterListLoaded()) {
            // the master list is not loaded.
            status = 1004;
        }

        return status;
    }

    /**
     * checks all the lists to determine if the master list is loaded.
     */
    public boolean isMasterListLoaded()
    {
        boolean isMasterLoaded = false;

        // get a connection.
        QueryExecutor connection = null;

        try {
            // try to initialize it.
            connection = DatabaseManager.getInstance().getDefaultConfig().initialize();

            ArrayList <dbRecord> records = connection.querySql("SELECT list, loaded FROM controlListLoaded ORDER BY list");

            if (!records.isEmpty()) {

                for (dbRecord record : records) {
                    // Rows with no LIST value get time 0, whose day of month depends on the local
                    // time zone.
                    long timeStampMillisec = record.getValue("LIST", new Timestamp(0)).getTime();
                    int listDay = ListHeader.calendarFor(timeStampMillisec).get(Calendar.DAY_OF_MONTH);

                    if (logging.getInstance().pminReady()) logging.getInstance().pmin(CURRENT_CLASS_NAME, "isMasterListLoaded", "timestamp("+timeStampMillisec+"), String ("+DateUtil.formatLongWithAmPm(timeStampMillisec)+")");
                    if (logging.getInstance().pminReady()) logging.getInstance().pmin(CURRENT_CLASS_NAME, "isMasterListLoaded", "loaded:"+ListHeader.formatDisplayDate(ListHeader.calendarFor(timeStampMillisec))+"), day of month("+listDay+").");

                    // check if the master list
                    if (listDay == 1) {
                        isMasterLoaded = true;
                        break;
                    }
                }
            }
        }catch (SQLException e ) {
            // -log exception.
            if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "toString", e);
        } finally {

            // release it back to the connection pool.
            if (connection != null) connection.releaseConnection();
        }

        return isMasterLoaded;
    }

    /**
     * Returns a sentence fragment describing the status of this list.
     *
     * @return fragment describing the status of this list.
     */
    @Override
    public String listStatusMessageGet()
    {
        String methodName = "listStatusMessageGet";

        String message = "UNKNOWN";

        try {
            File file = new File(listFile);
            if (!file.exists()) {
                message = utilProperties.getPropValue("propsErrors", "error.url.fileNotFound", "URL list was not found.", new Object[] {listFile});
            }else {

                // create the variables needed to send in the cfg.
                pluginCfgData cfgData = listhackInterface.getInstance().getPlugin(NAME);
                int listDaysOld = listAgeGet();

                Object [] fileFormat = new Object[]
                                                  {
                        listFile
                };

                Object [] daysFormat = new Object[]
                                                  {
                        getPluginDescription(),
                        new Integer(listDaysOld)
                };

                if (!file.canRead()) {
                    message = utilProperties.getPropValue("propsErrors", "error.generic.fileNotReadable", "The file \"{0}\" is not readable.", fileFormat);
                }else if (!cfgData.initializedGet()) {
                    message = "The "+NAME+" is not loaded into the database properly.";
                }else if (listDaysOld >= errorDays) {
                    message = utilProperties.getPropValue("propsErrors", "error.cr.aging", "{0} is {1} Day(s) Old and expired.", daysFormat);
                }else if (listDaysOld >= warningDays) {
                    message = utilProperties.getPropValue("propsWarnings", "warning.cr.aging", "{0} is {1} Day(s) Old and soon will expire.", daysFormat);
                }else if (!isMasterListLoaded()) {
                    message = "The Master List for the month is not loaded.";
                } else {
                    message = utilProperties.getPropValue("propsErrors", "error.cr", "{0} is {1} Day(s) old and OK.", daysFormat);
                }
            }
        }catch (Exception e) {
            if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME, methodName, "ERROR:("+e+")");
            if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, methodName, e);
        }
        // return the description.
        return message;
    }

    /**
     * Not supported by this list.
     *
     * @param oldIndex The index from the category.lst file.
     * @return Always -1.
     */
    @Override
    public Integer convertStandardToPlusPositiveIndex(int oldIndex)
    {
        return new Integer(-1);
    }

    /**
     * Returns the number of days that have passed since the list was created.
     *
     * @return The number of days that have passed since the list was created.
     */
    @Override
    public int listAgeGet()
    {
        // When expiration is disabled the list always reports itself as one day old.
        if (disableExpiration) return 1;

        // Whole days since the newest list, rounded down. With no lists getLastDate is -1, so the
        // age is the full time since the epoch and the list reads as expired.
        return (int)((new Date().getTime() - getLastDate()) / (DateUtil.millisPerDay));
    }

    public boolean createIsaList(boolean inverseIndex)
    {
        // the number of records in the control list.
        int controlListSize = 0;
        boolean success = false;

        // create a timer.
        RequestTimer timeToEat = new RequestTimer();

        // get a connection.
        QueryExecutor connection = null;

        try {
            // -1 stays as the record count if the size query returns nothing or fails. It is then
            // written as four 0xFF bytes.
            controlListSize = -1;

            // try to initialize it.
            connection = DatabaseManager.getInstance().getDefaultConfig().initialize();

            // create the instance.
            dbCall tran = new dbCall("queryControlListSize.sql");

            // query for the size of the control list.
            for (dbRecord record : connection.queryRecords(tran)) {
                Integer value = record.getValue("SIZE", -1);
                if (value.intValue() != -1) controlListSize = value;
            }
        } catch (SQLException e) {

            // log the error.
            if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "createIsaList", e);
            success = false;

        } finally {
            // close the connection.
            if (connection != null) connection.releaseConnection();
        }

        try {
            // get the name for this bin file.
            String newFile = utilProductPaths.createDbPath("isa.bin");
            String tempFile = utilProductPaths.createDbPath("isa.bin.NEW");

            // open the master list.
            warFile = new warFileHandler(listFile);

            // open the file.
            FileOutputStream fos = new FileOutputStream(tempFile);

            // the value of 45 days.
            long timeLeft = 45L * DateUtil.millisPerDay;

            // the list stays good for the full grace time of 45 days.
            long endDate = getLastDate() + timeLeft;
            if (logging.getInstance().pminReady()) logging.getInstance().pmin(CURRENT_CLASS_NAME, "createIsaList", "List Born On Date ("+getLastDate()+"), readable ("+DateUtil.formatLongWithAmPm(getLastDate())+")");
            if (logging.getInstance().pminReady()) logging.getInstance().pmin(CURRENT_CLASS_NAME, "createIsaList", "Grace Time ("+timeLeft+")");
            if (logging.getInstance().pminReady()) logging.getInstance().pmin(CURRENT_CLASS_NAME, "createIsaList", "List expiration date ("+endDate+"), readable ("+DateUtil.formatLongWithAmPm(endDate)+")");

            // write out the time stamp.
            fos.write((int)(endDate>>>56));
            fos.write((int)((endDate<<8)>>>56));
            fos.write((int)((endDate<<16)>>>56));
            fos.write((int)((endDate<<24)>>>56));
            fos.write((int)((endDate<<32)>>>56));
            fos.write((int)((endDate<<40)>>>56));
            fos.write((int)((endDate<<48)>>>56));
            fos.write((int)((endDate<<56)>>>56));

            // write out the file header version.
            if (inverseIndex) {
                fos.write(60);
            }else {
                fos.write(71);
            }

            // write the number of records.
            fos.write(controlListSize>>>24);
            fos.write((controlListSize<<8)>>>24);
            fos.write((controlListSize<<16)>>>24);
            fos.write((controlListSize<<24)>>>24);

            // loop through the lists and write them out.
            for (ListHeader header : lists)
            {
                // get the list dir.
                String listDir = header.getExtra();

                // only attempt to load if the "wavecrest.bin" file exists.
                if(warFile.fileExists(listDir+"/wavecrest.bin")) {

                    // append the isa list.
                    success |= appendIsaBin(warFile.openInputStream(listDir+"/wavecrest.bin"), fos);
                    fos.flush();
                }
            }
            // close the output stream.
            fos.close();

            // close the master list.
            warFile.close();
            warFile = null;

            // copy the file from the temp to the isa.bin location.
            FileUtils.copyFile(tempFile, newFile);

            // remove the old temp file.
            FileUtils.deleteFile(tempFile);

            // log the report.
            if (logging.getInstance().pminReady()) logging.getInstance().pmin(CURRENT_CLASS_NAME, "createIsaList", "time to create isa list file(" + timeToEat.describe());

        }catch(IOException e) {

            // log the error.
            if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "createIsaList", e);
            success = false;
        }
        return success;
    }

    public void createIsaCats()
    {
        try {
            // create the file to write the cats to.
            String pathToCats = utilProductPaths.createDbPath("catNames.txt");

            // open the file for writing.
            FileWriter fw = new FileWriter(pathToCats);
            BufferedWriter buf = new BufferedWriter (fw);

            // write out the count.
            buf.write(categories.size()+"\n");

            //iterator the categories and write out each of the names and indexes.
            Iterator<Map.Entry<Integer, Category>> iter = categories.entrySet().iterator();
            while (iter.hasNext()){
                //get the next node.
                Map.Entry<Integer, Category> node = iter.next();

                //write out the data.
                buf.write(node.getValue().getName());
                buf.write("="+node.getKey());

                // check if there are more elements to add.
                if (iter.hasNext()) buf.write("\n");
            }
            // flush and close the file.
            buf.flush();
            buf.close();
        } catch (IOException e) {

            // log the error.
            if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME, "createIsaCats", "ERROR:("+e+")");
        }
    }

    /**
     * Adds to the running count for the category. An absent key starts at newVal.
     */
    public void updateTotals(int index, long newVal)
    {
        //create an object for hashing.
        Integer cIndex = new Integer(index);

        //get the total.
        if (totals.containsKey(cIndex)) {
            //get the previous total.
            Long prevTotal = totals.get(cIndex);

            //add the new to the old and restore.
            totals.put(cIndex, new Long(newVal+prevTotal));
        }else {
            //store the new amount.
            totals.put(cIndex, new Long(newVal));
        }
    }

    /**
     * Returns true if there are any urls associated with this category.
     *
     * @param category The category to check for.
     * @return Always true.
     */
    @Override
    public boolean isAnyUrls(Category category)
    {
        return true;
    }
    @Override
    public long numberOfUrlsGet(Category category)
    {
        return 1;
    }

    @Override
    public boolean getProtocols(String deviceIp, String urlString)
    {
        return ExtendedInterface.getInstance().extractProtocols(deviceIp, urlString);
    }
    //=======================================================================
    // methods for listhackTester
    //=======================================================================
    @Override
    public java.util.Collection<Category> getCategories()
    {
        // May return null before startup, while getCategoriesMap wraps whatever map is current.
        return (this.categories != null) ? this.categories.values() : null;
    }

    @Override
    public Map<Integer, Category> getCategoriesMap()
    {
        return Collections.unmodifiableMap(categories);
    }

    @Override
    public boolean isError()
    {
        return (listStatusGet() >= 1000);
    }

    @Override
    public boolean isWarning()
    {
        // Each call reruns the full status check, including a database query for the master list.
        return (listStatusGet() >= 1) && (listStatusGet() < 1000);
    }

    @Override
    public boolean isOk()
    {
        return listStatusGet() == 0;
    }

    @Override
    public boolean isErrorNotFound(int code)
    {
        return code == 1001;
    }

    @Override
    public boolean isErrorNotInitialized(int code)
    {
        return code == 1002;
    }

    @Override
    public boolean isErrorAge(int code)
    {
        return code == 1003;
    }

    public final String listFileGet()
    {
        return listFile;
    }

    //=======================================================================
    // Load List Related.
    //=======================================================================
    public boolean loadList(InputStream data, ListHeader header)
    {
        boolean success = true;

        // check whether the list is already loaded.
        if(isListLoaded(header)) {
            if (logging.getInstance().pminReady()) logging.getInstance().pmin(CURRENT_CLASS_NAME, "loadList", "loaded:"+ListHeader.formatDisplayDate(header.getBornOn())+" master("+header.isMaster2()+")");
        }else{
            if (logging.getInstance().pminReady()) logging.getInstance().pmin(CURRENT_CLASS_NAME, "loadList", "loading:"+ListHeader.formatDisplayDate(header.getBornOn())+" master("+header.isMaster2()+")");

            // check for successful read into temp file.
            if (!getDataForDbInsert(data)) {
                if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME, "loadList", "ERROR:unable to create temp control list file on hard disk.");
                success = false;
            }else{

                try {
                    // create the timer.
                    RequestTimer timer = new RequestTimer();

                    // check if the header is the master list.
                    if (header.isMaster2()) {
                        if (logging.getInstance().pmedReady()) logging.getInstance().pmed(CURRENT_CLASS_NAME, "loadList", "INFO: MUST drop tables before loading the master list.");
                        DbHelper.dropControlListTables();
                    }

                    // attempt the insert of data.
                    if (!insertData(header)) {
                        if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME, "loadList", "ERROR: unable to load list data");
                        success = false;
                    } else {

                        if (logging.getInstance().pminReady()) logging.getInstance().pmin(CURRENT_CLASS_NAME, "loadList", "total time to insert data for control list: "+timer.describe());

                        // try to set the record for the date.
                        if (!listLoadedSet(header)) {
                            if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME, "loadList", "ERROR: list load not set");
                            success = false;
                        }
                    }
                }catch (Exception e) {
                    if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "loadList", e);
                    success = false;
                }
            }
            // remove the temp file
            if (!removeDataForDbInsert(utilProductPaths.createPluginPath("~wavecrest.bin"))) {
                if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME, "loadList", "ERROR:unable to remove temp control list file on hard disk.");
                success = false;
            }
        }
        return success;
    }

    /**
     * Imports the temporary list file into the database, by bulk insert for a master list
     * and record by record otherwise.
     *
     * @param header
     *            The header of the list being imported.
     * @return Returns true if successful, false otherwise.
     */
    public boolean insertData(ListHeader header)
    {
        boolean success = false;

        // clear last error.
        lastErrorMsg = null;

        // check for master list
        if ( header.isMaster2() ) {

            // connection.
            QueryExecutor connection = null;

            try {
                // try to initialize it.
                connection = DatabaseManager.getInstance().getDefaultConfig().initialize();

                try {
                    // copy the file to the temp directory.
                    String fileName = copyToSharedLocation(connection.getTempDirectory().getCanonicalPath());

                    if (fileName == null){
                        if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME, "insertData", "unable to copy the wavecrest.bin file to \"" + connection.getTempDirectory().getCanonicalPath() + "\" for bulk imported into the database" );
                    } else {

                        // import the data into the database.
                        connection.bulkInsertFile("bulkInsertControlList.sql", fileName, QueryExecutor.DataFile.ControlList);

                        //set the success flag.
                        success = true;

                        // try to delete it.
                        removeDataForDbInsert(fileName);
                    }
                }catch (IOException e){
                    if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "insertData", e);
                }
            } catch (SQLException e) {

                String errorState = e.getSQLState();
                lastErrorMsg = "Error initializing list (" + errorState + "): " + e.getMessage();

                if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "insertData", e);
            } finally {
                // release it.
                if (connection != null) connection.releaseConnection();
            }
        } else {

            // connection.
            QueryExecutor connection = null;

            try {
                // get the file to read from.
                File strm = new File(utilProductPaths.createPluginPath("~wavecrest.bin"));
                FileReader read = new FileReader(strm);
                BufferedReader buffer = new BufferedReader(read);

                // read the first line.
                String line = buffer.readLine();

                // try to initialize it.
                connection = DatabaseManager.getInstance().getDefaultConfig().initialize();

                // start the transaction.
                connection.beginTransaction();

                // check for lines.
                while(line != null) {
                    // get the domain.
                    String domain = StringUtil.getTokenIndex(line, ",",  1);

                    // get the hex digest.
                    String hex = StringUtil.getTokenIndex(line, ",",  2);

                    dbCall insertCall = new dbCall("insertControlList.sql");
                    insertCall.add(hex);
                    insertCall.add(domain);

                    dbCall updateCall = new dbCall("updateControlList.sql");
                    updateCall.add(hex);
                    updateCall.add(domain);

                    if(connection.insertOrUpdate(insertCall, updateCall).isUpdateGet()) {
                        if (logging.getInstance().pmedReady()) logging.getInstance().pmed(CURRENT_CLASS_NAME, "insertData", "updated("+updateCall.getParameters()+")");
                    } else {
                        if (logging.getInstance().pmedReady()) logging.getInstance().pmed(CURRENT_CLASS_NAME, "insertData", "inserted("+insertCall.getParameters()+")");
                    }

                    // get the next line.
                    line = buffer.readLine();
                }
                // close the file.
                buffer.close();

                // commit the data.
                connection.commitTransaction();

                // set the success flag.
                success = true;
            } catch (Exception e) {

                lastErrorMsg = "Error initializing list: " + e.getMessage();

                if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "insertData", e);
            } finally {
                // release it.
                if (connection != null) connection.releaseConnection();
            }
        }
        return success;
    }

    private String copyToSharedLocation(String shared) {
        String methodName="copyToSharedLocation";

        // create the temp file name.
        String tempFile = utilProductPaths.createPath(shared, "~temp.bin");

        // remove...if there.
        removeDataForDbInsert(tempFile);

        if (!FileUtils.copyFile(utilProductPaths.createPluginPath("~wavecrest.bin"), tempFile))
        {
            // log it.
            if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME, methodName, "unable to copy the wavecrest.bin file to \"" + tempFile + "\"");
            tempFile = null;
        }

        // check.
        if (tempFile == null) {

            // try numbered file names.
            for (int ii = 1; ii < 10; ii++) {
                // create the temp file name.
                tempFile = utilProductPaths.createPath(shared, "~temp"+ii+".bin");

                // remove..if present.
                removeDataForDbInsert(tempFile);

                // attempt to copy.
                if (FileUtils.copyFile(utilProductPaths.createPluginPath("~wavecrest.bin"), tempFile))
                {
                    // the file was copied successfully.
                    return tempFile;
                } else {
                    // set to null.
                    if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME, methodName, "unable to copy the wavecrest.bin file to \"" + tempFile + "\"");

                    tempFile = null;
                }
            }
            // return it.
            return tempFile;
        }
        return tempFile;
    }

    /**
     * Copies the contents from the stream to the temporary list file.
     *
     * @param strm The stream to copy.
     * @return True if the whole stream was copied.
     */
    private boolean getDataForDbInsert(InputStream strm)
    {
        // create the standard objects.
        String methodName = "getDataForDbInsert";

        // create the objects.
        boolean success = false;

        // create the stream.
        FileOutputStream fos = null;

        try {
            // create the tempfile.
            File temp = new File(utilProductPaths.createPluginPath("~wavecrest.bin"));

            // open the file.
            fos = new FileOutputStream(temp);

            // read the data.
            byte [] bytes = new byte [4096];
            int received = 0;

            // loop through the byte array.
            while ((received = strm.read(bytes,0,bytes.length)) != -1) {

                // write the bytes to output stream.
                fos.write(bytes, 0, received);
            }
            // set that we're successful.
            success = true;
        }catch (Exception e) {

            // log the error.
            if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, methodName, e);
        }finally {

            // close the stream.
            try {
                if (fos != null) fos.close();
            }catch (Exception e) {

                //ignored

            }
        }
        return success;
    }

    /**
     * Removes the data for the database insertions.
     *
     * @param fileName The name of the file to remove.
     * @return True unless an error occurred.
     */
    private boolean removeDataForDbInsert(String fileName)
    {
        String methodName = "removeDataForDbInsert";
        boolean success = false;

        try {
            // create the file obj.
            File name = new File (fileName);

            // if the file exists delete...
            if (name.exists()) name.delete();

            // set successful flag.
            success = true;
        }catch (Exception e) {
            // log the error.
            if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, methodName, e);
        }
        return success;
    }

    /**
     * Checks to see if the listloading has been set, meaning the list has been loaded into the database.
     */
    private boolean isListLoaded(ListHeader header)
    {
        // create the defaults.
        boolean isSet = false;

        // connection.
        QueryExecutor connection = null;

        try {
            // set up the transactions.
            dbCall tran = new dbCall("queryControlListLoadedLoaded.sql");
            tran.add(new Timestamp(header.getBornOn().getTimeInMillis()));

            // try to initialize it.
            connection = DatabaseManager.getInstance().getDefaultConfig().initialize();

            // loop through the result set.
            for (dbRecord record : connection.queryRecords(tran)) {

                //store the results.
                Timestamp stamp = record.getValue("LOADED", new Timestamp(0));

                // check the date. default is 0.
                if (stamp.compareTo(new Timestamp(0)) != 0) {
                    isSet = true;
                }
            }

        } catch (SQLException e) {
            // log the error.
            if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "isListLoaded", e);

            if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME, "isListLoaded", "root SQLState("+DbHelper.getSqlState(e)+")");
        } catch (Exception e) {
            // log the error.
            if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "isListLoaded", e);
        } finally {

            // return the connection to the pool.
            if (connection != null) connection.releaseConnection();
        }
        return isSet;
    }

    /**
     * Records in the database that the list has been loaded.
     *
     * @param header
     *            The header for the set.
     * @return True if the record was stored.
     */
    public boolean listLoadedSet(ListHeader header)
    {
        boolean success = false;

        // connection.
        QueryExecutor connection = null;

        try {
            // set up the transactions.
            dbCall tran = new dbCall("insertControlListLoaded.sql");
            tran.add(new Timestamp(header.getBornOn().getTimeInMillis()));
            // The first value is the list's born-on date, which isListLoaded queries by. The
            // second is the load time.
            tran.add(new Timestamp(DateUtil.nowMillis()));

            // try to initialize it.
            connection = DatabaseManager.getInstance().getDefaultConfig().initialize();

            // insert the record.
            connection.insertRecord(tran);
            success = true;

        } catch (Exception e) {
            // log the error.
            if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "listLoadedSet", e);
        } finally {

            // return the connection to the pool.
            if (connection != null) connection.releaseConnection();
        }
        return success;
    }

    //=======================================================================
    // isa Related.
    //=======================================================================

    public boolean appendIsaBin(InputStream data, FileOutputStream newBin){
        boolean success = true;

        try {
            InputStreamReader strm = new InputStreamReader (data);
            BufferedReader buffer = new BufferedReader (strm);

            //get the first line.
            String line = buffer.readLine();

            while (line != null) {
                // get the md5hash.
                String md5 = StringUtil.getTokenIndex(line, ",", 1);

                // get the category.
                String cat = StringUtil.getTokenIndex(line, ",", 2);

                // write out the md5 hash and then the category.
                newBin.write(DateFormatter2.hexToBytes(md5), 0, 16);

                //write out the category.
                newBin.write(DateFormatter2.parseInt(0, cat));

                // get the next line.
                line = buffer.readLine();
            }
            buffer.close();
        } catch (IOException e) {
            // log that it failed.
            success = false;

            // log it.
            if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "appendIsaBin", e);
        }
        return success;
    }

    //=======================================================================
    // Supplemental urls.
    //=======================================================================

    @Override
    public List<String> getSupplementalUrlsForCategory(Category category)
    {
        return Collections.unmodifiableList(domainURLMap.getUrlsForCategory(category));
    }

    @Override
    public void removeAllSupplementalUrlsForCategory(Category category)
    {
        domainURLMap.removeAllForCategory(category);
    }

    @Override
    public void addSupplementalUrl(Category category, String rawUrl, boolean persist)
    {
        ListUrl url = new ListUrl(rawUrl);
        String fullUrl = url.getFullUrl();
        int lastStar = fullUrl.lastIndexOf("*");
        int firstStar = fullUrl.indexOf("*");
        boolean endsWithStar = lastStar == fullUrl.length() - 1;

        // only a single trailing wildcard is kept as is.
        if (cfsCfgMaster.config.isWildcardDisabled() || !endsWithStar || firstStar != lastStar) {
            url = new ListUrl(StringUtil.normalizeUrl(rawUrl));
        }
        domainURLMap.addUrl(url, category);
    }

    /**
     * Does a containsKey with .equals.
     *
     * @param map
     *            The map to search through.
     * @param key
     *            The key to look for
     * @return boolean true or false
     */
    public boolean containsListPattern(HashMap<UrlPattern, Integer> map, UrlPattern key)
    {
        //loop through the keys and compare the domains.
        Iterator<Map.Entry<UrlPattern, Integer>> iter = map.entrySet().iterator();
        boolean found = false;
        // This compares with equals rather than the map's hash lookup and stops at the first
        // match.
        while (iter.hasNext() && !found) {
            found = iter.next().getKey().equals(key);
        }

        // return the value.
        return found;
    }

    //=======================================================================
    // Settings.
    //=======================================================================

    public static boolean disableExpirationGet()
    {
        return disableExpiration;
    }

    public static void disableExpirationSet(String value)
    {
        // The setter can only turn expiration off, never back on. A false or unparsable value
        // changes nothing.
        if (Boolean.valueOf(value) && !disableExpiration) {
            loggingEvent.list("Acme Standard URL List expiration is DISABLED! (" + Boolean.valueOf(value).booleanValue() + ")");
            disableExpiration = Boolean.valueOf(value);
        }
    }

    public static void warningDaysSet(int warningDays)
    {
        // The thresholds are static, so every instance shares them and the order of the status
        // checks depends on errorDays staying above warningDays.
        standardListPluginV6.warningDays = warningDays;
    }

    public static void errorDaysSet(int errorDays)
    {
        standardListPluginV6.errorDays = errorDays;
    }

    public static int warningDaysGet()
    {
        return warningDays;
    }

    public static int errorDaysGet()
    {
        return errorDays;
    }

    @Override
    public final boolean isAsia()
    {
        return isAsia;
    }

    public String lastErrorMessageGet()
    {
        return lastErrorMsg;
    }
}
