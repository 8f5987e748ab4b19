/*
 * Wraps a native URL list library behind the ListPlugin interface. startup records the list
 * archive path and starts the native list from the plugin data directory; after that, lookups,
 * status and age queries go to the native interface. User-made categories and supplemental URLs
 * are held by a UrlCustomizationManager, whose files are written before every start or full reload
 * so the native side can load them. After a successful load, auxiliary files are extracted from
 * the list archive and classification rows are written to the database. loadCategoryNames merges
 * native category data with property-file names into the categories map and writes a name-to-uid
 * text file. The startListDone flag gates several native calls until startList has run.
 */
package wc.utils.list;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.DatabaseManager;
import unnamed.QueryExecutor;
import unnamed.ListPlugin;
import unnamed.Category;
import unnamed.ExtendedInterface;
import unnamed.ListHeader;
import unnamed.ListUrl;
import unnamed.FileUtils;
import unnamed.DateUtil;
import unnamed.CategoryConstants;
import unnamed.WarFileTest;

import wc.utils.database.dbCall;
import wc.utils.list.exp.CategoryInfo;
import wc.utils.list.exp.listNativeInterface;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;
import wc.utils.war.warFileHandler;

public class nativeListPluginV7 implements ListPlugin {
	
	private static String CURRENT_CLASS_NAME = "nativeListPluginV7";
  /**
   * Plugin data directory. It is passed to startList and re-created before each start or reload.
   */
  public static final String DATA_DIR = utilProductPaths.createPluginPath("data");
  public static final String NAME = "Standard Northfield URL List";
  /**
   * Marker file inside the data directory. If it exists at construction time, the data directory
   * is emptied. The marker lies in that same directory, so it is deleted too and the cleanup runs
   * only once.
   */
  public static final String REPAIR_FILE = utilProductPaths.getPluginDirectory() + utilProductPaths.getFileSeparator() + "data" + utilProductPaths.getFileSeparator() + "repair.bin";
  private static final String VERSION = "7.0";
  private static final String VENDOR = "Northfield Software";
  private static final String PROP_CATEGORY_NAMES = "propCategoryNamesBrowser";
  private static final String PROP_CATEGORY_NAMES_REPORT = "propCategoryNamesReports";
  private static final String PROP_CATEGORY_DESCRIPTIONS = "propCategoryDescriptions";
  private static final String PROP_URL_FILENAMES = "propCategoryUrlFile";
  /**
   * loadCategoryNames passes the same property directory and key strings as literals rather than
   * through these constants, so editing the constants alone does not change its lookups.
   */
  private static final String PROP_DIR = "/wc/utils/list/STANDARD/props/";
  private listNativeInterface nativeList;
  /**
   * The day limits are static, so they are shared by every instance. errorDays drives both
   * listStatusGet and listStatusMessageGet, while warningDays is read only by
   * listStatusMessageGet.
   */
  private static int warningDays = 15;
  private static int errorDays = 45;
  /**
   * Keyed by category uid and rebuilt on each loadCategoryNames. getCategory resolves native match
   * results through this map.
   */
  private HashMap<Integer, Category> categories = new HashMap(200);
  /**
   * Holds only categories whose native info reports isCustomCategory. A uid here usually also
   * appears in categories.
   */
  private HashMap<Integer, Category> customCategories = new HashMap(200);
  /**
   * Stays -1 until the first start or full reload. While it is -1, lastErrorMessageGet returns
   * null instead of asking the native side.
   */
  private int startListReturnCode = -1;
  /**
   * Volatile so that query threads see the flag as soon as the starting thread sets it. It is set
   * to true after startList even when startList returns a failure code.
   */
  private volatile boolean startListDone = false;
  private static final int LIST_AGE_NOT_LOADED = 0;
  /**
   * Path of the list archive given to startup. While it is null, loadProperties returns without
   * doing anything.
   */
  private String listFile = null;
  private String propDir = null;
  private UrlCustomizationManager customManager = new UrlCustomizationManager();

  /**
   * The order matters. The data directory must exist before the repair check lists it, and
   * customizations are loaded before any list start writes them back out.
   */
  public nativeListPluginV7()
  {
    FileUtils.makeDirectories(utilProductPaths.createPluginPath("data"));
    checkCleanDataDirectory();
    this.customManager.load();
    this.nativeList = new listNativeInterface();
  }

  /**
   * Deletes each entry directly inside the data directory, without recursing into subdirectories.
   * Only a SecurityException is caught and logged, so the loop continues past it.
   */
  private void checkCleanDataDirectory() {
    if (new File(REPAIR_FILE).exists()) {
      for (File file : new File(utilProductPaths.getPluginDirectory() + utilProductPaths.getFileSeparator() + "data").listFiles()) {
        try {
          file.delete();
        } catch (SecurityException e) {
          if (logging.getInstance().perrReady())
            logging.getInstance().perr(CURRENT_CLASS_NAME, "cleanDataDirectory", "ERROR: Unable to delete (" + file.getName() + ")." + e);
        }
      }
    }
  }

  /**
   * The URL is stored against the category uid only; addToCategories plays no part. The native
   * list sees the URL only after the manager's files are saved and the custom list is reloaded, as
   * reloadCustomEntries does.
   */
  @Override
  public void addSupplementalUrl(Category userIdentity, String url, boolean addToCategories)
  {
    this.customManager.addCategoryUrl(userIdentity.getUid(), url);
  }

  /**
   * Category edits here change only the manager's state. The categories map reflects them after
   * loadCategoryNames runs, for example through reloadCustomEntriesAndCategories.
   */
  public int addNewCategory(String name) {
    return this.customManager.addCategory(name);
  }

  public boolean removeCategory(int uid) {
    return this.customManager.removeCategory(uid);
  }

  public boolean renameCategory(int uid, String name) {
    return this.customManager.setCategoryName(uid, name);
  }

  public void setCategoryClassification(int uid, int classification)
  {
    this.customManager.setCategoryClassification(uid, classification);
  }

  /**
   * Returns -1 for every input.
   */
  @Override
  public Integer convertStandardToPlusPositiveIndex(int cat) {
    return Integer.valueOf(-1);
  }

  /**
   * HashMap.values() is a live view, so a later loadCategoryNames clears and refills what callers
   * hold.
   */
  @Override
  public Collection<Category> getCategories() {
    return this.categories.values();
  }

  /**
   * If the native library failed to link, cat stays 0 and the result is the uid 0 category, which
   * loadCategoryNames marks as the default. A uid with no entry in the map gives null.
   */
  @Override
  public Category getCategory(ListUrl listUrl) {
    int cat = 0;

    if (!listNativeInterface.LINK_ERROR) {
      cat = this.nativeList.getMatch(listUrl.getRawUrl());
    }
    return this.categories.get(Integer.valueOf(cat));
  }

  /**
   * The native call returns an int, and only exactly 1 counts as a match.
   */
  public boolean isPolicyMatch(String url, int category)
  {
    return this.nativeList.getPolicyMatch(url, category) == 1;
  }

  @Override
  public long getLastDate() {
    return getLastDate(1);
  }

  /**
   * Returns 0 before startList has run. computAgeDifference treats 0 as "no date" and yields -1.
   * List number 1 is the Standard list, per getListTypeName.
   */
  public long getLastDate(int listname) {
    if (!this.startListDone) {
      return 0L;
    }
    return this.nativeList.getLastListDateLong(listname);
  }

  @Override
  public String getPluginDescription() {
    return "Standard Northfield URL List 7.0";
  }

  @Override
  public String getPluginName() {
    return "Standard Northfield URL List";
  }

  @Override
  public String getPluginVendor() {
    return "Northfield Software";
  }

  @Override
  public String getPluginVersion() {
    return "7.0";
  }

  /**
   * Every archive entry ending in protocols.xml is written to the same fileName, so when several
   * match, the last one extracted wins. Returns true if at least one was extracted; a null warFile
   * gives false. An IOException is logged, and the result so far is returned.
   */
  @Override
  public boolean getProtocols(String warFile, String fileName) {
    boolean result = false;
    warFileHandler zhandler = null;
    if (warFile != null) {
      try {
        zhandler = new warFileHandler(warFile);

        ArrayList<String> files = new ArrayList<String>(zhandler.dumpFileListing(null));

        for (String file : files) {
          if (file.endsWith("protocols.xml")) {
            extractFile(file, fileName, zhandler);
            result = true;
          }
        }
      } catch (IOException e) {
        if (logging.getInstance().perrReady()) {
          logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "getProtocols", e);
        }
      } finally {
        if (zhandler != null)
          try {
            zhandler.close();
          } catch (Exception e) {
            if (logging.getInstance().perrReady()) {
              logging.getInstance().perr(CURRENT_CLASS_NAME, "getProtocols", "ERROR: Closing list file(" + this.listFile + "). " + e);
            }
          }
      }
    }
    return result;
  }

  @Override
  public List<String> getSupplementalUrlsForCategory(Category userIdentity) {
    // The URLs are copied into a new list, so callers can change the returned list without
    // touching the manager's data.
    ArrayList add = new ArrayList();
    add.addAll(this.customManager.getUrls(userIdentity.getUid()));
    return add;
  }

  @Override
  public ArrayList<String> getTestUrls() {
    // A fixed set of 34 sample URLs that callers can run through the lookup.
    ArrayList urls = new ArrayList(100) ;

    urls.add("http://www.reportview.example/");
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

    return urls;
  }

  @Override
  public boolean isAnyUrls(Category userIdentity) {
    // Returns true for every category.
    return true;
  }

  @Override
  public boolean isAsia()
  {
    return getAsiaListInUse();
  }

  /**
   * Status codes follow one scale: 0 is OK, 1 to 999 are warnings, and 1000 or more are errors.
   * The isError* helpers below test for 1001, 1002 and 1003 specifically.
   */
  @Override
  public boolean isError() {
    return listStatusGet() >= 1000;
  }

  @Override
  public boolean isErrorAge(int listStatus)
  {
    return listStatus == 1003;
  }

  @Override
  public boolean isErrorNotFound(int listStatus)
  {
    return listStatus == 1001;
  }

  @Override
  public boolean isErrorNotInitialized(int listStatus)
  {
    return listStatus == 1002;
  }

  @Override
  public boolean isOk() {
    return listStatusGet() == 0;
  }

  @Override
  public boolean isWarning() {
    int status = listStatusGet();
    return (status >= 1) && (status < 1000);
  }

  /**
   * Age is whole days since the last list date, found by integer division, with two days
   * subtracted once it reaches 2. For example, 10.7 days gives 10 and then 8. One day stays 1,
   * while two days becomes 0. A date of 0 yields -1.
   */
  private int computAgeDifference(long listLastDate)
  {
    int listAge = -1;

    if (listLastDate != 0L) {
      listAge = Long.valueOf((System.currentTimeMillis() - listLastDate) / DateUtil.millisPerDay).intValue();
      if (listAge >= 2)
        listAge -= 2;
    }
    else
    {
      listAge = -1;
    }
    return listAge;
  }

  /**
   * Returns 0, not -1, before startList. listStatusGet never reaches its age check in that state,
   * because it returns 1002 first.
   */
  @Override
  public int listAgeGet() {
    if (!this.startListDone) return 0;
    return listAgeGet(1);
  }
  public int listAgeGet(int listName) {
    if (!this.startListDone) return 0;

    int age = computAgeDifference(getLastDate(listName));

    if (logging.getInstance().pmedReady()) {
      logging.getInstance().pmed(CURRENT_CLASS_NAME, "listAgeGet", listNativeInterface.getListName(listName) + ":" + DateUtil.formatDayStamp(getLastDate(listName)) + "->" + age);
    }

    return age;
  }

  /**
   * Native codes are mapped onto the plugin scale: 0 becomes OK, 5 becomes warning 1, 6 becomes
   * not-found 1001, 2 becomes not-initialized 1002, and all others become 1000.
   */
  @Override
  public int listStatusGet()
  {
    if (!this.startListDone) {
      return 1002;
    }
    int retVal = this.nativeList.getStatus();

    switch (retVal) {
    case 0:
      retVal = 0;
      break;
    case 1:
      retVal = 1000;
      break;
    case 2:
      retVal = 1002;
      break;
    case 5:
      retVal = 1;
      break;
    case 6:
      retVal = 1001;
      break;
    case 3:
    case 4:
    default:
      retVal = 1000;
    }

    // Age checks run only when the native status is OK. A missing date, an age over 100 or a
    // missing list file gives 1001. Otherwise, age at or above errorDays gives 1003, and age over
    // 30 gives warning 1. With errorDays 45: age 35 gives 1, age 50 gives 1003, age 120 gives
    // 1001.
    if (retVal == 0)
    {
      int age = listAgeGet();
      if ((age == -1) || (age > 100) || (!FileUtils.fileExists(this.listFile)))
        retVal = 1001;
      else if (age >= errorDays)
        retVal = 1003;
      else if (age > 30)
        retVal = 1;
    }
    return retVal;
  }

  /**
   * The branches mirror listStatusGet but use warningDays for the aging text, which listStatusGet
   * does not use. With the defaults, age 20 produces the "soon will expire" text while the status
   * stays 0. Because the native status is checked only after the age branches, age text takes
   * precedence over the "not loaded" text.
   */
  @Override
  public String listStatusMessageGet() {
    if (!this.startListDone) {
      return "UNKNOWN";
    }
    Object[] objectArray = new Object[2];
    int age = listAgeGet();
    int status = this.nativeList.getStatus();

    objectArray[0] = getPluginDescription();
    objectArray[1] = new Integer(age);
    String msg = "UNKNOWN";

    if ((age == -1) || (age > 100) || (!FileUtils.fileExists(this.listFile)))
    {
      msg = utilProperties.getPropValue("propsErrors", "error.url.fileNotFound", "URL list was not found.", new Object[] { this
        .listFile });
    }
    else if (age >= errorDays)
    {
      msg = utilProperties.getPropValue("propsErrors", "error.cr.aging", "{0} is {1} Day(s) Old and expired.", objectArray);
    }
    else if (age >= warningDays)
    {
      msg = utilProperties.getPropValue("propsWarnings", "warning.cr.aging", "{0} is {1} Day(s) Old and soon will expire.", objectArray);
    }
    else if (status != 0)
    {
      msg = "The " + "Standard Northfield URL List" + " is not loaded into the database properly.";
    }
    else
    {
      msg = utilProperties.getPropValue("propsErrors", "error.cr", "{0} is {1} Day(s) old and OK.", objectArray);
    }
    return msg;
  }

  /**
   * Both maps are cleared first, so after a pass they hold only what the native list currently
   * reports. The name-to-uid file is rewritten at the end.
   */
  @Override
  public void loadCategoryNames()
  {
    this.categories.clear();
    this.customCategories.clear();

    for (CategoryInfo category : this.nativeList.getCategories())
    {
      Object data;
      // For non-custom list types, the browser and report names come from property files keyed by
      // the native category name, with "ERROR_" plus the index as the fallback. A name set in the
      // customization manager overrides both. Boolean flags are passed as strings through "" +
      // value.
      if (category.listTypeGet() != 2) {
        data = new internalCategoryData();

        ((internalCategoryData)data).uidSet("" + category.indexGet());
        ((internalCategoryData)data).setName(this.customManager.getNameOrDefault(category.indexGet(), utilProperties.getPropValue("/wc/utils/list/STANDARD/props/", "propCategoryNamesBrowser", category.nameGet(), "ERROR_" + category.indexGet())));
        ((internalCategoryData)data).setNameForReports(this.customManager.getNameOrDefault(category.indexGet(), utilProperties.getPropValue("/wc/utils/list/STANDARD/props/", "propCategoryNamesReports", category.nameGet(), "ERROR_" + category.indexGet())));
        ((internalCategoryData)data).setDescription(utilProperties.getPropValue("/wc/utils/list/STANDARD/props/", "propCategoryDescriptions", category.nameGet(), "ERROR_" + category.indexGet()));
        ((internalCategoryData)data).setUrlFile(utilProperties.getPropValue("/wc/utils/list/STANDARD/props/", "propCategoryUrlFile", category.nameGet(), "ERROR_" + category.indexGet()));
        ((internalCategoryData)data).displayEvalUrlsSet("" + category.isDisplayEvalUrlsGet());
        ((internalCategoryData)data).isLegalLiabilitySet("" + category.isLegalLiabilityGet());
        ((internalCategoryData)data).defaultAbuseSet("" + category.defaultAbuseThresholdGet());
        ((internalCategoryData)data).displayEvalUrlsSet("" + category.isDisplayEvalUrlsGet());
        ((internalCategoryData)data).isAuditableSet("" + category.isAuditableGet());
        ((internalCategoryData)data).isVisitSet("" + category.isVisitGet());
        ((internalCategoryData)data).defaultIsBlockedSet("" + category.isDefaultBlockedGet());
        ((internalCategoryData)data).displayIdsInTableSet("" + (((internalCategoryData)data).auditable && ((internalCategoryData)data).getUid() != 3));
        // List type 3 gets the Asia source name; other non-custom types use the plugin name.
        if (category.listTypeGet() == 3) {
          ((internalCategoryData)data).setSourceName("Northfield Asia URL List");
        } else {
          ((internalCategoryData)data).setSourceName(getPluginName());
        }
      }
      else {
        // List type 2 categories use the native name directly and a "custom" plus index URL file
        // name. Their visit flag comes from the customization manager.
        data = new customCategoryData(category.indexGet());

        ((customCategoryData)data).setName(category.nameGet());
        ((customCategoryData)data).setNameForReports(category.nameGet());

        ((customCategoryData)data).setSourceName("Custom Categories");
        ((customCategoryData)data).setUrlFile("custom" + category.indexGet());
        ((customCategoryData)data).isVisitSet("" + this.customManager.isVisit(true, category.indexGet()));
      }
      ((Category)data).setClassification(this.customManager.getClassificationOrDefault(((Category)data).getUid(), category.classificationGet()));

      // uid 0 is marked as the default category, which is what getCategory returns when the native
      // library is unavailable.
      if (((Category)data).getUid() == 0) {
        ((internalCategoryData)data).isDefaultSet("true");
      }

      if (category.isCustomCategory()) {
        ((internalCategoryData)data).isCustomSet("true");
        this.customCategories.put(Integer.valueOf(((Category)data).getUid()), (Category)data);
      }

      // When a uid is already present and the new entry reports isCustom2, only the existing
      // entry's name is replaced. Otherwise, the new entry is stored, replacing any earlier one
      // with the same uid.
      Category dummyUi = this.categories.get(Integer.valueOf(((Category)data).getUid()));

      if ((dummyUi != null) && (((Category)data).isCustom2())) {
        dummyUi.setName(((Category)data).getName());
      }
      else {
        this.categories.put(Integer.valueOf(((Category)data).getUid()), (Category)data);
      }

      if (logging.getInstance().pmedReady())
        logging.getInstance().pmed(CURRENT_CLASS_NAME, "loadCategoryNames", "Added category (" + ((Category)data).getName() + ") with uid (" + ((Category)data).getUid() + ")");
    }
    createIsaCats();
  }

  /**
   * Keeps at most the first 15 characters of an archive entry name. Names of 15 characters or
   * fewer are returned unchanged.
   */
  private String getBasePath(String filePath)
  {
    return filePath.length() > 15 ? filePath.substring(0, 15) : filePath;
  }

  /**
   * Walks every entry of the list archive. Serial lists go to ExtendedInterface, while the
   * user-agent and domain files overwrite copies in the proxy directory. Any entry whose path
   * contains /props/ sets basePath, and the last such entry wins. Its Data/props tree is then
   * extracted into the list directory. Both target directories are created first because
   * extractFile does not create parents.
   */
  @Override
  public void loadProperties()
  {
    if (this.listFile == null) {
      return;
    }

    warFileHandler zhandler = null;
    File file;
    try {
      zhandler = new warFileHandler(this.listFile);
      String basePath = null;

      file = new File(utilProductPaths.createUtilsPath("proxy"));

      if (!file.exists()) file.mkdirs();

      file = new File(utilProductPaths.createUtilsPath("list"));

      if (!file.exists()) file.mkdirs();
      String destFile;
      for (String fileName : zhandler.dumpFileListing(null)) {
        if (fileName.endsWith("blockedSerials.xml")) {
          ExtendedInterface.getInstance().loadBlockedSerials(zhandler, getBasePath(fileName));
          if (logging.getInstance().pmedReady()) {
            logging.getInstance().pmed(CURRENT_CLASS_NAME, "loadProperties", "Loaded serial number list (" + fileName + ")");
          }
        }
        else if (fileName.endsWith("useragents.xml"))
        {
          destFile = utilProductPaths.createUtilsPath("proxy" + utilProductPaths.getFileSeparator() + "useragents.xml");
          extractFile(fileName, destFile, zhandler);
          if (logging.getInstance().pmedReady()) {
            logging.getInstance().pmed(CURRENT_CLASS_NAME, "loadProperties", "Extracted latest user-agent file to (" + destFile + ")");
          }
        }
        else if (fileName.endsWith("domains.xml"))
        {
          destFile = utilProductPaths.createUtilsPath("proxy" + utilProductPaths.getFileSeparator() + "domains.xml");
          extractFile(fileName, destFile, zhandler);
          if (logging.getInstance().pmedReady()) {
            logging.getInstance().pmed(CURRENT_CLASS_NAME, "loadProperties", "Extracted latest domains file to (" + destFile + ")");
          }
        }
        else if (fileName.contains("/props/")) {
          basePath = getBasePath(fileName);
        }
      }

      if (basePath != null)
        extractFiles(basePath + "/Data/props", utilProductPaths.createUtilsPath("list"), zhandler);
    }
    catch (IOException e) {
      if (logging.getInstance().perrReady())
        logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "loadProperties", e);
    } finally {
      if (zhandler != null)
        try {
          zhandler.close();
        } catch (Exception e) {
          if (logging.getInstance().perrReady())
            logging.getInstance().perr(CURRENT_CLASS_NAME, "loadProperties", "ERROR: Closing list file(" + this.listFile + "). " + e);
        }
    }
  }

  /**
   * Runs the drop script once, then for each index from 0 to count-1 tries an update and falls
   * back to an insert. The update takes its parameters as name, color, id, while the insert takes
   * id, name, color. A SQLException stops the remaining rows, and the connection is released in
   * every case.
   */
  private void loadClassifications()
  {
    String methodName = "loadClassifications";
    QueryExecutor dbcon = null;
    try
    {
      dbcon = DatabaseManager.getInstance().getDefaultConfig().initialize();
      dbcon.execute(new dbCall("dropClassifications.sql"));

      int count = CategoryConstants.getMemorySettingCount();
      for (int i = 0; i < count; i++) {
        dbCall insertCall = new dbCall("insertClassifications.sql");
        insertCall.add(Integer.valueOf(i));
        insertCall.add(CategoryConstants.getClassificationName(i));
        insertCall.add(CategoryConstants.getClassificationColor(i));
        dbCall updateCall = new dbCall("updateClassifications.sql");
        updateCall.add(CategoryConstants.getClassificationName(i));
        updateCall.add(CategoryConstants.getClassificationColor(i));
        updateCall.add(Integer.valueOf(i));

        if (dbcon.updateOrInsert(updateCall, insertCall).isUpdateGet()) {
          if (logging.getInstance().pmedReady())
            logging.getInstance().pmed(CURRENT_CLASS_NAME, methodName, "updated(" + updateCall.getParameters() + ")");
        }
        else if (logging.getInstance().pmedReady())
          logging.getInstance().pmed(CURRENT_CLASS_NAME, methodName, "inserted(" + insertCall.getParameters() + ")");
      }
    }
    catch (SQLException e)
    {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, methodName, e);
      }
    }
    finally
    {
      if (dbcon != null)
        dbcon.releaseConnection();
    }
  }

  /**
   * Copies the entry in 4096-byte chunks, overwriting any existing file. The parent directory must
   * already exist, or FileOutputStream throws FileNotFoundException.
   */
  private void extractFile(String entryname, String filename, warFileHandler zhandler) throws IOException
  {
    InputStream in = zhandler.openInputStream(entryname);
    File done = new File(filename);

    FileOutputStream out = new FileOutputStream(done);
    byte[] buffer = new byte[4096];

    int length = 0;
    while (true) {
      length = in.read(buffer, 0, buffer.length);
      if (length == -1) {
        break;
      }
      out.write(buffer, 0, length);
    }
    out.close();
    in.close();
    if (logging.getInstance().pmedReady())
      logging.getInstance().pmed(CURRENT_CLASS_NAME, "extractFile", "Extracted (" + entryname + ") to (" + filename + ") from (" + zhandler.getFilename() + ")");
  }

  /**
   * Extracts files first, then recurses into each subdirectory. Every target is checked with
   * isInsideDirectory, so an entry whose name resolves outside destPath, for example through "..",
   * is skipped and logged. mkdir creates only one level; the parent is the current destPath.
   */
  private void extractFiles(String dirName, String destPath, warFileHandler zhandler)
    throws IOException
  {
    List<String> files = zhandler.listFiles(dirName.equals("") ? " / " : dirName);
    File baseDir = new File(destPath);

    for (String file : files) {
      String filePath = destPath + utilProductPaths.getFileSeparator() + file;
      if (!isInsideDirectory(baseDir, new File(filePath))) {
        if (logging.getInstance().perrReady())
          logging.getInstance().perr(CURRENT_CLASS_NAME, "extractFiles", "ERROR: Skipping entry (" + dirName + "/" + file + ") outside of (" + destPath + ").");
        continue;
      }
      extractFile(dirName + "/" + file, filePath, zhandler);
    }

    List<String> dirs = zhandler.listDirs(dirName.equals("") ? " / " : dirName);

    for (String dir : dirs) {
      String dirPath = destPath + utilProductPaths.getFileSeparator() + dir;
      File dirFile = new File(dirPath);
      if (!isInsideDirectory(baseDir, dirFile)) {
        if (logging.getInstance().perrReady())
          logging.getInstance().perr(CURRENT_CLASS_NAME, "extractFiles", "ERROR: Skipping directory (" + dirName + "/" + dir + ") outside of (" + destPath + ").");
        continue;
      }
      if (!dirFile.exists()) {
        dirFile.mkdir();
      }
      extractFiles(dirName + "/" + dir, dirPath, zhandler);
    }
  }

  /**
   * Canonical paths resolve "." and ".." segments and symbolic links before the comparison.
   * Appending a separator keeps a sibling such as "/x/list2" from counting as inside "/x/list". A
   * target equal to the base itself returns false.
   */
  private static boolean isInsideDirectory(File baseDir, File target) throws IOException
  {
    String basePath = baseDir.getCanonicalPath();
    String targetPath = target.getCanonicalPath();
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    return targetPath.startsWith(prefix);
  }

  @Override
  public long numberOfUrlsGet(Category userIdentity)
  {
    return this.customManager.getUrlCount(userIdentity.uid);
  }

  /**
   * A reload covers list types 1 to 3 in order and stops at the first failure. The Policies list
   * (type 4) is loaded only by reloadPolicyEntries.
   */
  @Override
  public boolean reload() {
    return loadList(false);
  }

  @Override
  public void removeAllSupplementalUrlsForCategory(Category userIdentity) {
    this.customManager.clearCategoryUrls(userIdentity.getUid());
  }

  /**
   * A native return of 0 means the list stopped. Any other code raises a list error event and
   * returns false.
   */
  @Override
  public boolean shutdown() {
    String methodName = "shutdown";
    int status = this.nativeList.stopList();

    if (status == 0) {
      if (logging.getInstance().pminReady()) {
        logging.getInstance().pmin(CURRENT_CLASS_NAME, methodName, "Un-Loaded list verion 7!");
      }

      return true;
    }

    loggingEvent.listError("ERROR: Unable to unload list version 7 (" + status + ").");

    if (logging.getInstance().perrReady()) {
      logging.getInstance().perr(CURRENT_CLASS_NAME, methodName, "ERROR: Unable to stop version 7 list. (" + status + "). ");
    }

    return false;
  }

  /**
   * Reloads only the Policies list. It does not rewrite custom files, extract properties or update
   * classifications.
   */
  public boolean reloadPolicyEntries()
  {
    return loadList(4) == 0;
  }
  public boolean reloadAsiaList() {
    return loadList(3) == 0;
  }
  /**
   * Writes the manager's XML and its category files before loading the Custom list (type 2). If
   * the save fails, the native reload is skipped and false is returned.
   */
  public boolean reloadCustomEntries() {
    this.customManager.saveToXml();
    boolean status = createCustomEntriesFile();

    if (status) {
      status = loadList(2) == 0;
    }
    return status;
  }

  /**
   * Categories are rebuilt even when the custom reload fails; the returned value reflects only the
   * reload.
   */
  public boolean reloadCustomEntriesAndCategories()
  {
    boolean status = reloadCustomEntries();

    loadCategoryNames();

    return status;
  }

  private boolean createCustomEntriesFile() {
    boolean status = this.customManager.save();

    if (status) {
      if (logging.getInstance().pminReady())
        logging.getInstance().pmin(CURRENT_CLASS_NAME, "createCustomEntriesFile", "Created categories files for version 7.");
    }
    else if (logging.getInstance().perrReady()) {
      logging.getInstance().perr(CURRENT_CLASS_NAME, "createCustomEntriesFile", "Unable to create categories files for version 7.");
    }

    return status;
  }

  private static String getListTypeName(int listType) {
    switch (listType) {
    case 1:
      return "Standard";
    case 2:
      return "Custom";
    case 3:
      return "Asia";
    case 4:
      return "Policies";
    }

    return "Unknown";
  }

  /**
   * Returns the native code unchanged, where 0 means success, and logs it under the readable list
   * type name.
   */
  private int loadList(int listType) {
    int returnCode = this.nativeList.loadList(listType);

    if (returnCode != 0) {
      if (logging.getInstance().perrReady())
        logging.getInstance().perr(CURRENT_CLASS_NAME, "loadList", "ERROR: Unable to load (" + getListTypeName(listType) + ") list! (" + returnCode + ")");
    }
    else if (logging.getInstance().pminReady()) {
      logging.getInstance().pmin(CURRENT_CLASS_NAME, "loadList", "(" + getListTypeName(listType) + ") list loaded OK!");
    }
    return returnCode;
  }
  /**
   * The custom entry files are written before either path so that the native side reads current
   * customizations. A link failure returns false before startListDone or startListReturnCode are
   * touched.
   */
  private boolean loadList(boolean isStart) {
    if (listNativeInterface.LINK_ERROR) {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perr(CURRENT_CLASS_NAME, "loadList", "ERROR: List libraries not present.");
      }
      return false;
    }

    FileUtils.makeDirectories(DATA_DIR);
    createCustomEntriesFile();

    int returnCode = 0;

    if (!isStart)
      for (int listType = 1; listType < 4; listType++) {
        returnCode = loadList(listType);

        if (returnCode != 0)
          break;
      }
    else {
      returnCode = this.nativeList.startList(DATA_DIR);
      this.startListDone = true;
    }
    // On the reload path, this holds the code of the first list type that failed, or 0 if all
    // loaded.
    this.startListReturnCode = returnCode;

    if (returnCode == 0) {
      // The Asia flag follows whether asia.xml exists in the plugin directory. setAsiaListInUse
      // ignores the call unless startListDone is already set.
      setAsiaListInUse(FileUtils.fileExists(utilProductPaths.getPluginDirectory() + utilProductPaths.getFileSeparator() + "asia.xml"));

      loadProperties();
      loadClassifications();

      if (logging.getInstance().pminReady()) {
        logging.getInstance().pmin(CURRENT_CLASS_NAME, "loadList", "Loaded list verion 7!");
      }

      return true;
    }

    loggingEvent.listError("ERROR: Unable to load list version 7 (" + returnCode + ").");

    if (logging.getInstance().perrReady()) {
      logging.getInstance().perr(CURRENT_CLASS_NAME, "loadList", "ERROR: Unable to load version 7 list. (" + returnCode + "). ");
    }

    return false;
  }

  @Override
  public boolean startup(String listFile, boolean wantReport)
  {
    // The path must be set before loadList, since loadProperties reads it on a successful start.
    this.listFile = listFile;

    return loadList(true);
  }

  /**
   * Returns true only if no exception occurred. For a new file ending in asia.war.NEW, every
   * "data.war" in the destination path is replaced with "asia.war". Only subdirectories of /Lists
   * that hold a header.bin are checked, and the first master header found decides the mode.
   */
  @Override
  public boolean update(String filename, String destination)
  {
    String methodName = "update";
    boolean ok = false;
    warFileHandler originalZip = null;
    warFileHandler newZip = null;
    String clonefilename = filename;
    boolean masterUpdate = false;
    try {
      if (clonefilename.endsWith("asia.war.NEW")) {
        destination = destination.replace("data.war", "asia.war");
      }
      newZip = new warFileHandler(clonefilename);

      for (String dir : newZip.listDirs("/Lists")) {
        String headerFilename = "/Lists/" + dir;
        if (!newZip.fileExists(headerFilename + "/header.bin")) {
          continue;
        }

        ListHeader header = ListHeader.read(newZip.openInputStream(headerFilename + "/header.bin"));

        if (header.isMaster2()) {
          masterUpdate = true;
          break;
        }
      }

      // a master list replaces the destination file, otherwise the new contents are merged into it
      if (masterUpdate) {
        FileUtils.deleteFile(destination);
        FileUtils.copyFile(clonefilename, destination);
      } else {
        originalZip = new warFileHandler(destination);
        WarFileTest.copyWarContents("", newZip, originalZip);
      }

      ok = true;
    } catch (Exception e) {
      if (logging.getInstance().perrReady())
        logging.getInstance().perr(CURRENT_CLASS_NAME, methodName, "ERROR:(" + e + ")");
      if (logging.getInstance().perrReady())
        logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, methodName, e);
    }
    finally
    {
      if (originalZip != null)
        try {
          originalZip.close();
        } catch (Exception e) {
          if (logging.getInstance().perrReady())
            logging.getInstance().perr(CURRENT_CLASS_NAME, methodName, "ERROR: Closing permanent war file (" + originalZip.getFilename() + ").(" + e + ")");
        }
      if (newZip != null)
        try {
          newZip.close();
        } catch (Exception e) {
          if (logging.getInstance().perrReady()) {
            logging.getInstance().perr(CURRENT_CLASS_NAME, methodName, "ERROR: Closing temp war file (" + newZip.getFilename() + ").(" + e + ")");
          }
        }
    }
    return ok;
  }

  /**
   * Writes a count line followed by one "name=uid" line per entry, using report names for standard
   * categories and plain names for custom ones. A custom category that is in both maps is written
   * twice. The count is the sum of both map sizes, so it equals the number of lines that follow.
   */
  private void createIsaCats()
  {
    try
    {
      String catsFile = utilProductPaths.createDbPath("catNames.txt");
      FileWriter fileWriter = new FileWriter(catsFile);
      BufferedWriter bufWriter = new BufferedWriter(fileWriter);
      int size = this.categories.size() + this.customCategories.size();
      bufWriter.write(size + "");

      for (Map.Entry category : this.categories.entrySet()) {
        bufWriter.write("\n");
        bufWriter.write(((Category)category.getValue()).getNameForReports());
        bufWriter.write("=" + category.getKey());
      }
      for (Map.Entry category : this.customCategories.entrySet()) {
        bufWriter.write("\n");
        bufWriter.write(((Category)category.getValue()).getName());
        bufWriter.write("=" + category.getKey());
      }
      bufWriter.flush();
      bufWriter.close();
    }
    catch (IOException e) {
      if (logging.getInstance().perrReady())
        logging.getInstance().perr(CURRENT_CLASS_NAME, "createIsaCats", "ERROR:(" + e + ")");
    }
  }

  /**
   * A live view that loadCategoryNames clears and refills.
   */
  public Collection<Category> getCustomCategories()
  {
    return this.customCategories.values();
  }

  /**
   * Returns null until a start or full reload has been attempted.
   */
  public String lastErrorMessageGet() {
    if (this.startListReturnCode != -1)
      return this.nativeList.getListErrorMessage(this.startListReturnCode);
    return null;
  }

  /**
   * Before startList has run, this logs an error and does nothing; the getters below return false
   * in that state.
   */
  public void setEmbeddedUrlChecking(boolean enabled) {
    if (!this.startListDone) {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perr(CURRENT_CLASS_NAME, "setEmbeddedUrlChecking", "ERROR: Unable to set Embedded Url Checking, startList has not completed");
      }

      return;
    }

    this.nativeList.setEmbeddedUrlChecking(enabled);
  }

  public boolean getEmbeddedUrlChecking() {
    if (!this.startListDone) {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perr(CURRENT_CLASS_NAME, "getEmbeddedUrlChecking", "ERROR: Unable to get Embedded Url Checking, startList has not completed");
      }

      return false;
    }

    return this.nativeList.getEmbeddedUrlChecking();
  }

  public void setAsiaListInUse(boolean flag) {
    if (!this.startListDone) {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perr(CURRENT_CLASS_NAME, "setAsiaListInUse", "ERROR: Unable to toggle asia list, startList has not completed");
      }

      return;
    }

    this.nativeList.setAsiaListInUse(flag);
  }

  public boolean getAsiaListInUse() {
    if (!this.startListDone) {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perr(CURRENT_CLASS_NAME, "getAsiaListInUse", "ERROR: Unable to toggle asia list, startList has not completed");
      }

      return false;
    }

    return this.nativeList.getAsiaListInUse();
  }

  public listNativeInterface nativeListGet() {
    return this.nativeList;
  }

  /**
   * These setters change the limits for every instance and take effect on the next status or
   * message query.
   */
  public static void warningDaysSet(int warningDays) {
    nativeListPluginV7.warningDays = warningDays;
  }

  public static void errorDaysSet(int errorDays) {
    nativeListPluginV7.errorDays = errorDays;
  }

  public static int warningDaysGet() {
    return warningDays;
  }

  public static int errorDaysGet() {
    return errorDays;
  }
}
