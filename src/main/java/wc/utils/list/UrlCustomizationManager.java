/*
 * Keeps two maps in memory, categories by index and URL patterns by index, and brackets access to
 * them with acquire and release calls on a PermitSemaphore created with 10 permits. load() fills
 * both maps from the XML file at dbPath. If that file is absent, it parses the .cfg files of the
 * default and custom category directories and then writes the XML with saveToXml(), so the next
 * load takes the XML branch. Callers then edit categories and URLs. save() exports a CSV of
 * category definitions and a mapping file with one normalized pattern per line. The nested
 * CategoryData splits a URL into domain and path and builds the lowercased wildcard form.
 */
package wc.utils.list;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeSet;

import unnamed.ClassificationList;
import unnamed.ResponseParser;
import unnamed.XmlCommandBuilder;
import unnamed.PermitSemaphore;
import unnamed.DateFormatter2;
import unnamed.StringUtil;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

public class UrlCustomizationManager {
    private static String                                    logTag                              = "UrlCustomizationManager";
    private static        String                             categoriesBinFileName               = "categories.bin";
    private static        String                             customCategoriesCsvFileName         = "custom_categories.csv";
    /**
     * Static, so every instance shares it; setDbPath changes it for all of them, and the next
     * load() or saveToXml().
     */
    public static         String                             dbPath                              = utilProductPaths.createDbPath(
        "customUrlEntries.xml");
    /**
     * Both export paths are built once from nativeListPluginV7.DATA_DIR and are only written, by
     * save().
     */
    public static         String                             customCategoriesCsvPath             = nativeListPluginV7.DATA_DIR
            + utilProductPaths.getFileSeparator() + customCategoriesCsvFileName;
    public static         String                             categoriesBinPath                   = nativeListPluginV7.DATA_DIR
            + utilProductPaths.getFileSeparator() + categoriesBinFileName;
    private final         HashMap<Integer, CategoryInfo>     categoryInfos                       = new HashMap<Integer, CategoryInfo>();
    /**
     * CategoryData does not override equals or hashCode, so these sets compare entries by
     * identity: two entries with the same domain and path both stay in a set.
     */
    private final         HashMap<Integer, HashSet<CategoryData>> categoryUrls                        = new HashMap<Integer, HashSet<CategoryData>>();
    /**
     * The match is case-sensitive, so a file ending ".CFG" is not loaded.
     */
    private FilenameFilter cfgFileFilter;
    private final         PermitSemaphore                    accessSemaphore                     = new PermitSemaphore(10);
    public UrlCustomizationManager() {
        cfgFileFilter = new FilenameFilter() { @Override
        public boolean accept(File dir, String name) {
            return name.endsWith(".cfg");
        } };
    }
    /**
     * Load the custom category entries from the XML file, or from the .cfg directories if that file does not exist.
     * @return true on success, else false.
     */
    public final boolean load() {
        final String smeth = "loadCustomEntries";
        File dbFile = new File(dbPath);
        // An existing XML file always wins; the .cfg directories are read only when it is missing.
        if (dbFile.exists()) {
            ResponseParser parser = new ResponseParser(dbPath);
            // On a parse failure the maps have not been cleared yet, so the previous contents stay
            // in place and load returns false.
            if (!parser.parse()) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance()
                            .perr(logTag, smeth, "ERROR: Unable to parse throttle policies xml file (" + dbPath + ").");
                }
                return false;
            }
            if (logging.getInstance().pminReady()) {
                logging.getInstance()
                        .pmin(logTag, smeth, "OK: Parsed blocked search terms xml file (" + dbPath + ").");
            }
            accessSemaphore.acquireUninterruptibly();
            // Clearing under the permit makes a load replace the data rather than merge into it.
            categoryInfos.clear();
            categoryUrls.clear();
            for (Object obj : parser.getObjects()) {
                if (obj instanceof CategoryInfo) {
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance()
                                .pmin(logTag, "loadDefinitions", "Adding categoryInfo (" + obj + ")");
                    }
                    final CategoryInfo categoryInfo = (CategoryInfo) obj;
                    // A later CategoryInfo with the same catIndex replaces the earlier one.
                    categoryInfos.put(categoryInfo.catIndex, categoryInfo);
                }
                else if (obj instanceof CategoryData) {
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance()
                                .pmin(logTag, "loadDefinitions", "Adding category url entry (" + obj + ")");
                    }
                    final CategoryData categoryData = (CategoryData) obj;
                    // Entries are grouped by their own catIndex field, which saveToXml stamps from
                    // the map key before writing.
                    HashSet<CategoryData> set = categoryUrls.get(categoryData.catIndex);
                    if (set == null) {
                        set = new HashSet<CategoryData>();
                        categoryUrls.put(categoryData.catIndex, set);
                    }
                    set.add(categoryData);
                }
                else {
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(logTag, smeth,
                                "WARNING: Found incorrect object class(" + obj.getClass().getName() + ")");
                    }
                }
            }
            accessSemaphore.release();
        }
        else {
            // Defaults are read before custom categories, so a custom file with the same INDEX
            // replaces the default definition and its whole URL set.
            loadCategoriesDirectory(utilProductPaths.getCategoriesDirectory());
            loadCategoriesDirectory((utilProductPaths.getCustomCategoriesDirectory()));
            // The return value of saveToXml is ignored; this branch reports true even if the XML
            // could not be written.
            saveToXml();
        }
        return true;
    }
    /**
     * Load the .cfg files.
     * @param dirName The name of the directory to load categories from.
     */
    private void loadCategoriesDirectory(String dirName) {
        File    t = new File(dirName);
        // A missing directory is skipped silently.
        if (t.exists()) {
            // File.listFiles gives no ordering guarantee, so when two files in one directory share
            // an INDEX, which one wins is not fixed.
            File[]  categoryFiles = t.listFiles(cfgFileFilter);
            for (File f: categoryFiles) {
                parseCategoriesFile(f);
            }
        }
    }
    /**
     * Reads KEY=VALUE lines from one .cfg file and replaces the category and URL set for its
     * INDEX. It returns the number of patterns kept, 0 when the file has no INDEX other than -1,
     * and -1 when an IOException occurs.
     */
    private int parseCategoriesFile(File categoriesFile) {
        final String  smeth = "parseCategoriesFile";
        FileInputStream fis = null;
        BufferedReader  rdr = null;
        CategoryInfo categoryInfo = new CategoryInfo();
        ArrayList<CategoryData> set = new ArrayList<CategoryData>();
        int count           = 0;
        try {
            fis     = new FileInputStream(categoriesFile);
            rdr     = new BufferedReader(new InputStreamReader(fis));
            String line;
            int index = -1;
            while ((line = rdr.readLine()) != null) {
                // Comment lines starting with '#' or '/' and empty lines are skipped.
                if (line.startsWith("#") || line.startsWith("/") || line.equals("")) {
                    continue;
                }
                else {
                    String key = StringUtil.getTokenIndex(line, "=", 1);
                    String value = StringUtil.getTokenIndex(line, "=", 2);
                    // Only the value is trimmed here; the key must match one of the names below
                    // exactly.
                    if (key != null && value != null) {
                        value = value.trim();
                        if (key.equals("INDEX")) {
                            // The -1 passed here is the same sentinel tested after the loop. A
                            // file whose INDEX is missing, or parses to -1, is not stored.
                            index = DateFormatter2.parseInt(-1, value);
                            categoryInfo.catIndex = index;
                        }
                        else if (key.equals("CLASSIFICATION")) {
                            categoryInfo.classification = DateFormatter2.parseInt(-1, value);
                        }
                        else if (key.equals("NAME")) {
                            categoryInfo.name = value;
                        }
                        else if (key.equals("VISIT")) {
                            // Visit is true only for "yes" in any case. Any other value gives
                            // false, and a file without VISIT keeps the default true.
                            categoryInfo.visit = value.equalsIgnoreCase("yes");
                        }
                        else if (key.equals("DOMAIN.FULL")) {
                            CategoryData categoryData = new CategoryData();
                            categoryData.domain = value;
                            set.add(categoryData);
                        }
                        else if (key.equals("DOMAIN.STARTSWITH")) {
                            CategoryData categoryData = new CategoryData();
                            categoryData.domain = value + (value.endsWith(".") ? "" : ".") + "*";
                            set.add(categoryData);
                        }
                        else if (key.equals("DOMAIN.ENDSWITH")) {
                            CategoryData categoryData = new CategoryData();
                            // Adds a leading wildcard label: "example.com" becomes
                            // "*.example.com", and ".example.com" becomes "*.example.com".
                            categoryData.domain = "*" + (value.startsWith(".") ? "" : ".") + value;
                            set.add(categoryData);
                        }
                        else if (key.equals("DOMAIN.CONTAINS")) {
                            CategoryData categoryData = new CategoryData();
                            // Wraps on both sides: "ads" becomes "*.ads.*".
                            categoryData.domain = "*" + (value.startsWith(".") ? "" : ".")
                                                          + value
                                                          + (value.endsWith(".") ? "" : ".")
                                                          + "*";
                            set.add(categoryData);
                        }
                        else if (key.equals("URL.STARTSWITH")) {
                            // Reuses the domain of the entry added last, so at least one earlier
                            // pattern line is required in the same file. Consecutive
                            // URL.STARTSWITH lines keep the same domain, because each new entry
                            // copies it.
                            String domain = set.get(set.size() - 1).domain;
                            if (domain != null) {
                                CategoryData categoryData = new CategoryData();
                                categoryData.domain = domain;
                                categoryData.path = (domain.endsWith("/") ? "" : "/") + value + (value.endsWith("/") ? "" : "/") + "*";
                                set.add(categoryData);
                            }
                        }
                    }
                }
            }
            if(index!=-1){
                accessSemaphore.acquireUninterruptibly();
                // A put, not a merge: the category and its URL set fully replace whatever the
                // index held before.
                categoryInfos.put(index, categoryInfo);
                HashSet<CategoryData> strings = new HashSet<CategoryData>();
                for(CategoryData item:set){
                    // One hard-coded exact domain pattern is dropped from every loaded file.
                    if(!item.domain.equals("*.facebook.com"))
                        strings.add(item);
                }
                categoryUrls.put(index, strings);
                count = strings.size();
                accessSemaphore.release();
            }
        }
        catch (IOException e) {
            count = -1;
            if (logging.getInstance().perrReady()) {
                logging.getInstance()
                        .perr(logTag, smeth, "Exception (" + e + ") when loading (" + categoriesFile + ").");
            }
        }
        finally {
            // Closing the BufferedReader also closes the InputStreamReader and FileInputStream
            // beneath it.
            if (rdr != null) {
                try {
                    rdr.close();
                }
                catch (IOException ex) {
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance()
                                .perr(logTag, smeth, "Unable to close file " + categoriesFile + ", IOException: " + ex.getMessage());
                    }
                }
            }
        }
        return count;
    }
    /**
     * Scans upward from 1000 for the first index with no CategoryInfo, and the loop stops at 2000,
     * so the result is always between 1000 and 2000. Example: with 1000 and 1001 in use, the
     * result is 1002. Only categoryInfos is checked, not categoryUrls.
     */
    private int findFreeCategoryIndex() {
        int i=1000;
        while (categoryInfos.containsKey(i) && i<2000) {
            i++;
        }
        return i;
    }
    public int addCategory(String name) {
        // A new category starts with the neutral classification, visit true and no URLs. The
        // constructor stores a null, empty or "null" name as null, and writeCategoriesFile skips
        // categories without a name.
        CategoryInfo categoryInfo = new CategoryInfo(-1, name,
                ClassificationList.NEUTRAL.classificationIndexGet(),
                true);
        accessSemaphore.acquireUninterruptibly();
        try {
            // Choosing the index and inserting it both happen while the permit is held.
            categoryInfo.catIndex = findFreeCategoryIndex();
            categoryInfos.put(categoryInfo.catIndex, categoryInfo);
        }
        finally {
            accessSemaphore.release();
        }
        return categoryInfo.catIndex;
    }
    public boolean removeCategory(int catIndex) {
        accessSemaphore.acquireUninterruptibly();
        boolean result;
        try {
            categoryUrls.remove(catIndex);
            // The URL set is removed whether or not a category exists; the result reports only
            // whether a CategoryInfo was present.
            result               = categoryInfos.remove(catIndex) != null;
        }
        finally {
            accessSemaphore.release();
        }
        return result;
    }
    /**
     * Updates the name, or creates a category with that index whose classification is -1 and visit
     * true. Either way it returns true. Unlike the four-argument constructor, any name is stored
     * as given, including null.
     */
    public boolean setCategoryName(int catIndex, String name) {
        boolean result = false;
        accessSemaphore.acquireUninterruptibly();
        try {
            CategoryInfo categoryInfo = categoryInfos.get(catIndex);
            if (categoryInfo != null) {
                categoryInfo.name = name;
                result            = true;
            }
            else {
                categoryInfo         = new CategoryInfo();
                categoryInfo.catIndex = catIndex;
                categoryInfo.name     = name;
                categoryInfos.put(catIndex, categoryInfo);
                result                = true;
            }
        }
        finally {
            accessSemaphore.release();
        }
        return result;
    }
    /**
     * Mirrors setCategoryName: an unknown index gets a new CategoryInfo with a null name, and the
     * result is always true.
     */
    public boolean setCategoryClassification(int catIndex, int classification) {
        boolean result = false;
        accessSemaphore.acquireUninterruptibly();
        try {
            CategoryInfo categoryInfo = categoryInfos.get(catIndex);
            if (categoryInfo != null) {
                categoryInfo.classification = classification;
                result                      = true;
            }
            else {
                categoryInfo                = new CategoryInfo();
                categoryInfo.catIndex       = catIndex;
                categoryInfo.classification = classification;
                categoryInfos.put(catIndex, categoryInfo);
                result                      = true;
            }
        }
        finally {
            accessSemaphore.release();
        }
        return result;
    }
    /**
     * Creates the set on first use and does not require a CategoryInfo for the index. The new
     * entry keeps catIndex -1 until saveToXml stamps it.
     */
    public void addCategoryUrl(int catIndex, String url) {
        accessSemaphore.acquireUninterruptibly();
        HashSet<CategoryData> set = categoryUrls.get(catIndex);
        if (set == null) {
            set = new HashSet<CategoryData>();
            categoryUrls.put(catIndex, set);
        }
        set.add(new CategoryData(url));
        accessSemaphore.release();
    }
    /**
     * Drops the whole set, so getUrlCount returns 0 and getUrls returns empty for this index
     * afterwards.
     */
    public void clearCategoryUrls(int catIndex) {
        accessSemaphore.acquireUninterruptibly();
        categoryUrls.remove(catIndex);
        accessSemaphore.release();
    }
    public boolean save() {
        boolean result;
        result = writeCategoriesFile(customCategoriesCsvPath);
        // The non-short-circuit &= always runs writeMappingFile, even after the CSV write fails;
        // true requires both results to be true.
        result &= writeMappingFile(categoriesBinPath);
        return result;
    }
    private boolean writeCategoriesFile(String name){
        // With no categories nothing is written, any existing file is left as it was, and the
        // result is true.
        if(categoryInfos.isEmpty()){
            return true;
        }
        BufferedWriter w = null;
        boolean result = false;
        accessSemaphore.acquireUninterruptibly(1);
        try {
            w = new BufferedWriter(new FileWriter(name));
            // Line format: quoted name, index, classification, visit, as in "Sports",1001,-1,true.
            // Order follows HashMap iteration, and categories with a null name are left out.
            for (CategoryInfo categoryInfo:categoryInfos.values()) {
                if(categoryInfo.name!=null) {
                    w.write("\"");
                    w.write(categoryInfo.name);
                    w.write("\"");
                    w.write(",");
                    w.write(String.valueOf(categoryInfo.catIndex));
                    w.write(",");
                    w.write(String.valueOf(categoryInfo.classification));
                    w.write(",");
                    w.write(categoryInfo.visit ? "true" : "false");
                    w.newLine();
                }
            }
        }
        catch (IOException exception) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance()
                        .perr(logTag, "createCategoriesDefintionFile", "Unable to write out file " + name + ", IOException: " + exception.getMessage());
            }
        }
        finally {
            if (null != w) { try { w.close();  result = true; }
                             catch (IOException ex) {
                                 if (logging.getInstance().perrReady()) {
                                     logging.getInstance()
                                             .perr(logTag, "createCategoriesDefintionFile", "Unable to close file " + name + ", IOException: " + ex.getMessage());
                                 }
                             }
            }
        }
        accessSemaphore.release(1);
        return result;
    }
    private boolean writeMappingFile(String name) {
        // With no URL sets nothing is written and the result is true.
        if(categoryUrls.isEmpty()){
            return true;
        }
        BufferedWriter w = null;
        boolean result = false;
        accessSemaphore.acquireUninterruptibly(1);
        try {
            w = new BufferedWriter(new FileWriter(name));
            for (Map.Entry<Integer, HashSet<CategoryData>> categoryUrlsEntry:categoryUrls.entrySet()) {
                for (CategoryData categoryData:categoryUrlsEntry.getValue()) {
                    // Each line holds the normalized pattern, StringUtil.STX_STRING, then the
                    // category index. Example: domain "*.example.com" with no path writes
                    // "*.example.com." followed by the separator and the index.
                    w.write(categoryData.toListString());
                    w.write(StringUtil.STX_STRING);
                    w.write(String.valueOf(categoryUrlsEntry.getKey()));
                    w.newLine();
                }
            }
        }
        catch (IOException exception) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance()
                        .perr(logTag, "createCategoriesMappingFile", "Unable to write out file " + name + ", IOException: " + exception.getMessage());
            }
        }
        finally {
            if (null != w) {
                try {
                    w.close();
                    result = true;
                }
                catch (IOException ex) {
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance()
                                .perr(logTag, "createCategoriesMappingFile", "Unable to close file " + name + ", IOException: " + ex.getMessage());
                    }
                }
            }
        }
        accessSemaphore.release(1);
        return result;
    }

    /**
     * Write the custom category entries to the XML file on disk.
     */
    public boolean saveToXml() {
        final String    smeth = "toDisk";
        PrintWriter     writer = null;
        try {
            accessSemaphore.acquireUninterruptibly(1);
            File dbFile = new File(dbPath);
            // FileOutputStream truncates an existing file, so the XML is always a full rewrite of
            // both maps.
            FileOutputStream fileOutputStream = new FileOutputStream(dbFile);
            // PrintWriter reports write errors through checkError rather than exceptions, so the
            // catch below sees only failures while opening the file.
            writer = new PrintWriter(fileOutputStream, true);
            writer.println("<top>");
            for (CategoryInfo categoryInfo: categoryInfos.values()) {
                writer.println("\t<command>");
                writer.println(XmlCommandBuilder.buildXmlObject(categoryInfo, "\t\t"));
                writer.println("\t</command>");
            }
            for (Map.Entry<Integer, HashSet<CategoryData>> categoryUrlsEntry: categoryUrls.entrySet()) {
                for (CategoryData categoryUrl: categoryUrlsEntry.getValue()) {
                    // Mutates each stored entry so its catIndex matches its map key. This is how
                    // entries added with -1 are written with their real category.
                    categoryUrl.catIndex    = categoryUrlsEntry.getKey();
                    writer.println("\t<command>");
                    writer.println(XmlCommandBuilder.buildXmlObject(categoryUrl, "\t\t"));
                    writer.println("\t</command>");
                }
            }
            writer.println("</top>");
            return true;
        }
        catch (IOException e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance()
                        .perr(logTag, smeth, "ERROR: Unable to write the blocked search terms file \"" + dbPath + "\". (" + e + ")");
            }
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(logTag, smeth, e);
            }
            return false;
        }
        finally {
            accessSemaphore.release(1);
            if (writer != null) writer.close();
        }
    }
    /**
     * An unknown index gives 0.
     */
    public int getUrlCount(int catIndex) {
        return categoryUrls.containsKey(catIndex)?categoryUrls.get(catIndex).size():0;
    }
    public String getDbPath() {
        return dbPath;
    }
    public void setDbPath(String dbPath) {
        UrlCustomizationManager.dbPath = dbPath;
    }
    /**
     * One URL pattern: a domain, which may carry a scheme, a leading "*." or a trailing ".*", plus
     * an optional path starting with '/'. catIndex stays -1 until it is set.
     */
    public static class CategoryData {
        public int catIndex = -1;
        public String domain;
        public String path;
        public CategoryData() {
        }
        public CategoryData(String url){
            // Every '#' is removed before splitting.
            String urlCopy = url.replaceAll("[#]", "");
            int doubleSlashIndex = urlCopy.indexOf("://");
            doubleSlashIndex = (doubleSlashIndex == -1) ? -3 : doubleSlashIndex;
            int slashIndex = urlCopy.indexOf("/", doubleSlashIndex + 3);
            if (slashIndex != -1) {
                domain = urlCopy.substring(0, slashIndex);
                path = urlCopy.substring(slashIndex);
            } else {
                domain = urlCopy;
            }
        }
        public CategoryData(String url, int catIndex) {
            this(url);
            this.catIndex = catIndex;
        }
        private String getDomain() {
            String domainCopy;
            int startIndex = domain.indexOf("://");
            if (startIndex != -1) {
                domainCopy = domain.substring(startIndex + 3);
            } else {
                domainCopy = domain;
            }
            domainCopy = domainCopy.replaceAll("[?#&=]", "");
            boolean headFlag = false;
            if (domainCopy.startsWith("*")) {
                // "*example.com" becomes "*.example.com".
                if (domainCopy.length() >= 2 && domainCopy.charAt(1) != '.') {
                    domainCopy = "*." + domainCopy.substring(1);
                }
                headFlag = true;
            }
            boolean tailFlag = false;
            if (domainCopy.endsWith("*")) {
                if (domainCopy.length() >= 2 && domainCopy.charAt(domainCopy.length() - 2) != '.') {
                    domainCopy = domainCopy.substring(0, domainCopy.length() - 1) + ".*";
                }
                tailFlag = true;
            }
            int start = (headFlag ? 2 : 0);
            int end = (tailFlag ? domainCopy.length() - 2 : domainCopy.length());
            // Only the part between the protected wildcard ends loses its '*' characters:
            // "*.ex*ample.*" becomes "*.example.*".
            if (domainCopy.length()>=2 && (start != 0 || end != domainCopy.length())) {
                domainCopy = domainCopy.substring(0, start)
                             + domainCopy.substring(start, end).replaceAll("[*]", "")
                             + domainCopy.substring(end);
            }
            else {
                // With no wildcard end, or a length under 2, every '*' is removed. A lone "*"
                // therefore becomes "" here and "." on return.
                domainCopy = domainCopy.replaceAll("[*]", "");
            }
            // Collapses runs of dots: "a..b" becomes "a.b".
            domainCopy = domainCopy.replaceAll("[.]+", ".");
            // A result already ending in "." or ".*" gets no extra dot.
            return domainCopy + ((domainCopy.endsWith(".*"))?"":(domainCopy.endsWith("."))?"":".");
        }
        private String getPath() {
            return (path != null) ? path : "";
        }
        @Override
        public String toString() {
            // The raw form, with scheme and wildcards kept as stored, is what getUrls and the XML
            // use; only toListString normalizes.
            return domain + getPath();
        }
        public String toListString() {
            return getDomain().toLowerCase()+ getPath().toLowerCase();
        }
        /**
         * Get the xml script that represents an instance of this class.
         * @param indent The indentation prefix for the script.
         * @return The xml script as a string.
         */
        public String toXmlScript(String indent){
            StringBuilder sb = new StringBuilder();
            sb.append(indent).append("<object class=\"").append(this.getClass().getName()).append("\">");
            ArrayList list = new ArrayList();
            // The values are listed as url then catIndex, the same order as the (String, int)
            // constructor's parameters.
            list.add(toString());
            list.add(catIndex);
            sb.append(XmlCommandBuilder.buildXmlParams(list, indent + "\t"));
            sb.append(indent).append("</object>");
            return sb.toString();
        }
    }
    /**
     * A category definition. catIndex and classification use -1 to mean unset, and visit defaults
     * to true.
     */
    public static class CategoryInfo {
        public int catIndex;
        public String name = null;
        public int classification = -1;
        public boolean visit = true;
        public CategoryInfo() {
            catIndex = -1;
        }
        public CategoryInfo(int catIndex, String name, int classification, boolean visit) {
            this.catIndex = catIndex;
            // A name is kept only when it is non-null, non-empty and not "null" in any case;
            // otherwise it stays null.
            if (name!=null && !name.equalsIgnoreCase("null") && !name.isEmpty()) {this.name = name;}
            this.classification = classification;
            this.visit = visit;
        }
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("CategoryInfo{");
            sb.append("catIndex=").append(catIndex);
            sb.append(", name=").append((name!= null)?name:"");
            sb.append(", classification=").append(classification);
            sb.append(", visit=").append(visit);
            sb.append('}');
            return sb.toString();
        }
        /**
         * Get the xml script that represents an instance of this class.
         * @param indent The indentation prefix for the script.
         * @return The xml script as a string.
         */
        public String toXmlScript(String indent){
            StringBuilder sb = new StringBuilder();
            sb.append(indent).append("<object class=\"").append(this.getClass().getName()).append("\">");
            ArrayList list = new ArrayList();
            list.add(catIndex);
            // A null name is written as an empty string, which the four-argument constructor turns
            // back into null.
            list.add((name!= null)?name:"");
            list.add(classification);
            list.add(visit);
            sb.append(XmlCommandBuilder.buildXmlParams(list, indent + "\t"));
            sb.append(indent).append("</object>");
            return sb.toString();
        }
    }
    public Collection<String> getUrls(int catIndex){
        // TreeSet sorts the strings and merges entries whose text is equal, which the
        // identity-based HashSet does not. The caller gets a new set.
        TreeSet<String> results = new TreeSet<>();
        accessSemaphore.acquireUninterruptibly(1);
        if (categoryUrls.containsKey(catIndex)) {
            for (CategoryData categoryData:categoryUrls.get(catIndex)) {
                results.add(categoryData.toString());
            }
        }
        accessSemaphore.release(1);
        return results;
    }

    public boolean isVisit(boolean defaultVisit, int catIndex) {
        accessSemaphore.acquireUninterruptibly(1);
        CategoryInfo categoryInfo = categoryInfos.get(catIndex);
        accessSemaphore.release(1);
        // The default applies only when no category exists, not when visit is false.
        return categoryInfo == null ? defaultVisit : categoryInfo.visit;
    }

    public int getClassificationOrDefault(int catIndex, int defaultClassification) {
        accessSemaphore.acquireUninterruptibly(1);
        CategoryInfo categoryInfo = categoryInfos.get(catIndex);
        accessSemaphore.release(1);
        // A stored classification of -1 counts as unset, so the default is returned for it as
        // well.
        return (categoryInfo == null || categoryInfo.classification == -1) ? defaultClassification : categoryInfo.classification;
    }

    public String getNameOrDefault(int catIndex, String defaultName) {
        accessSemaphore.acquireUninterruptibly(1);
        CategoryInfo categoryInfo = categoryInfos.get(catIndex);
        accessSemaphore.release(1);
        // A category whose name is null also yields the default.
        return (categoryInfo == null || categoryInfo.name == null) ? defaultName : categoryInfo.name;
    }
}
