package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.customCategoryPlugin;
import wc.utils.list.exp.listNativeInterface;
import wc.utils.list.nativeListPluginV7;
import wc.utils.list.pluginCfgData;
import wc.utils.list.standardListPluginV6;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;

/**
 * Singleton that owns the set of list-plugin configurations and is the one entry point other code
 * uses to reach them. loadPlugins fills the set from plugins.xml, or registers and writes defaults
 * when the file is missing or yields no entries. startPlugins then starts each plugin, and the
 * query methods route category, URL and status questions to the plugins. The set is a TreeSet, so
 * iteration order follows pluginCfgData's ordering. Most first-match lookups therefore depend on
 * that order. registerPlugin, removePlugin, enablePlugin and disablePlugin each rewrite
 * plugins.xml after changing the set.
 */
public class PluginManager {
    private static final String LIST_COMPONENT = "listInterface";
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static PluginManager instance = new PluginManager();
    private Set<pluginCfgData> plugins = null;

    public static PluginManager getInstance() {
        return instance;
    }

    private PluginManager() {
        plugins = new TreeSet();
    }

    /**
     * read plugins.xml
     */
    public void loadPlugins() {
        // Replaces any earlier set, so a reload reflects only what the file and the defaults
        // provide.
        plugins = new TreeSet();
        try {
            if (new File(utilProductPaths.createPluginPath("plugins.xml")).exists()) {
                PluginCfgCollector sh = new PluginCfgCollector(utilProductPaths.createPluginPath("plugins.xml"));
                sh.parseData();
                plugins.addAll(sh.getPluginCfgs());

                boolean isCustomCategoryPluginThere = false;
                String oldPluginName = null;
                // Looks for the legacy class name. On a match it deletes that plugin's list file
                // and records its name, then stops the loop. The removal itself waits until after
                // the loop, because removing from the TreeSet during a for-each would throw
                // ConcurrentModificationException.
                for (pluginCfgData data : plugins) {
                    if (data.pluginClassNameGet().equals("wc.utils.list.standardListPlugin")) {
                        loggingEvent.system("found old v5 list. remove it in favor of new v6 list.");
                        new File(data.listFilenameGet()).delete();
                        oldPluginName = data.pluginGet().getPluginName();
                        break;
                    } else if (data.pluginClassNameGet().equals("wc.utils.list.customCategoryPlugin")) {
                        isCustomCategoryPluginThere = true;
                    }
                }
                if (null != oldPluginName) {
                    removePlugin(oldPluginName);
                }

                // Covers a file that parsed to no entries, or whose only entry was the legacy
                // plugin just removed.
                if (plugins.isEmpty()) {
                    registerDefaultPlugins();
                    writePluginsXml();
                }
            } else {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(LIST_COMPONENT, "init", "ERROR: Plugin XML file (" + utilProductPaths.createPluginPath("plugins.xml") + ") is MISSING!");
                }
                registerDefaultPlugins();
                writePluginsXml();
            }
        } catch (Exception e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(LIST_COMPONENT, "init", "ERROR: Exception (" + e + ")");
            }
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(LIST_COMPONENT, "init", e);
            }
        }
        // Runs even after a failed load. Because of short-circuit evaluation, handleLinkError, and
        // with it any switch to v6, is reached only when a native plugin is configured.
        pluginCfgData data = findPlugin(nativeListPluginV7.NAME);
        if (null != data && data.isNativeListPlugin() && !handleLinkError()) {
            ((nativeListPluginV7) data.pluginGet()).setEmbeddedUrlChecking(data.embeddedUrlCheckingGet());
        }
    }

    /**
     * switch to v6 plugin if native can't be loaded
     *
     * @return true if switched
     */
    private boolean handleLinkError() {
        boolean switched = false;
        // When the native library failed to link, delegates to SetListVersionJob.switchToV6 and
        // reports true. The caller then skips passing the embedded-checking flag.
        if (listNativeInterface.LINK_ERROR) {
            SetListVersionJob.switchToV6();
            switched = true;
        }
        return switched;
    }

    /**
     * registers the default list plugins: the v6 list with the custom category
     * directory, or the native v7 list
     */
    private void registerDefaultPlugins() {

        // The license decides the defaults. With the standard list enabled, the v6 list (order 2)
        // and the custom-category plugin (order 0) are registered. Otherwise only the native v7
        // list (order 0) is registered. The orders must differ, because registerPlugin rejects
        // duplicates.
        if (cfsCfgMaster.licenseFeatures.isStandardListEnabled()) {
            pluginCfgData data = new pluginCfgData();
            data.addListFileToClasspathSet("true");
            data.useOnlyPositiveSet("false");
            data.listFilenameSet(utilProductPaths.createPluginPath("wavecrest.war"));
            data.pluginClassNameSet("wc.utils.list.standardListPluginV6");
            data.pluginSet(new standardListPluginV6());
            data.remoteUrlSet("http://downloads.vendor.example/release/lists/v6/standard/list.war");
            data.remoteFtpSet("/release/wavelist/v6/standard/");
            data.orderSet("2");

            pluginCfgData customCategories = new pluginCfgData();
            customCategories.listFilenameSet(utilProductPaths.getCustomCategoriesDirectory());
            customCategories.pluginSet(new customCategoryPlugin());
            // Takes the class name from the instance just created, so the saved name matches the
            // plugin's actual class.
            customCategories.pluginClassNameSet(customCategories.pluginGet().getClass().getName());
            customCategories.orderSet("0");
            customCategories.addListFileToClasspathSet("false");
            customCategories.useOnlyPositiveSet("false");
            customCategories.downloadTimeSet("0");
            customCategories.disabledSet("false");
            customCategories.useListCacheSet("false");

            // Each registerPlugin call writes plugins.xml on its own, so the file is rewritten
            // once per plugin.
            registerPlugin(data);
            registerPlugin(customCategories);
        } else {
            pluginCfgData data = new pluginCfgData();
            data.addListFileToClasspathSet("true");
            data.useOnlyPositiveSet("false");
            data.listFilenameSet(utilProductPaths.createPluginPath("data" + utilProductPaths.getFileSeparator() + "data.war"));
            data.pluginClassNameSet("wc.utils.list.nativeListPluginV7");
            data.pluginSet(new nativeListPluginV7());
            data.remoteUrlSet("http://downloads.vendor.example/release/lists/v7/standard/list.war");
            data.remoteFtpSet("/release/wavelist/v7/standard/");
            data.orderSet("0");
            data.disabledSet("false");
            data.useListCacheSet("false");
            data.embeddedUrlCheckingSet(false);
            data.asiaRemoteUrlSet("http://downloads.vendor.example/release/lists/v7/asia/list.war");
            registerPlugin(data);
        }
    }

    /**
     * initialize plugins
     */
    public boolean startPlugins() {
        Iterator i = plugins.iterator();
        // On an empty set the result starts false. Otherwise it is the AND of every plugin's
        // startup result. The loop does not stop at a failure, so with two plugins where one
        // fails, both are attempted and false is returned.
        boolean startOk = i.hasNext();
        while (i.hasNext()) {
            pluginCfgData data = (pluginCfgData) i.next();
            // the list's props are unpacked below the root's wc/utils/list and read from the class path
            if (data.addListFileToClasspathGet()) utilProperties.addToClasspath(new File(utilProductPaths.installedDirectoryGet()));
            data.initializedSet(data.pluginGet().startup(data.listFilenameGet(), data.useOnlyPositiveGet()));
            // The embedded-checking flag is applied only to a native plugin that started
            // successfully.
            if (data.initializedGet() && data.pluginGet() instanceof nativeListPluginV7) {
                ((nativeListPluginV7) data.pluginGet()).setEmbeddedUrlChecking(data.embeddedUrlCheckingGet());
            }
            startOk &= data.initializedGet();
        }
        return startOk;
    }

    /**
     * refresh plugins
     */
    public boolean refreshPlugins() {
        boolean refreshOk = true;
        if (logging.getInstance().pmedReady()) {
            logging.getInstance().pmed(LIST_COMPONENT, "refresh", "BEGIN...");
        }
        for (pluginCfgData data : plugins) {
            // Native plugins reload in place, and their result does not affect the return value.
            // Other plugins are shut down and started again, and only they count. If only the
            // native plugin fails to reload, this still returns true.
            if (data.isNativeListPlugin()) {
                data.initializedSet(data.pluginGet().reload());
            } else {
                data.pluginGet().shutdown();
                data.initializedSet(data.pluginGet().startup(data.listFilenameGet(), data.useOnlyPositiveGet()));
                refreshOk &= data.initializedGet();
            }
        }
        if (logging.getInstance().pmedReady()) {
            logging.getInstance().pmed(LIST_COMPONENT, "refresh", "END.");
        }
        return refreshOk;
    }

    public boolean updatePlugin(String pluginName, String version) {
        boolean updateOk = false;
        // Updates only the first plugin whose name matches. Returns false if no plugin matches.
        for (pluginCfgData data : plugins) {
            if (data.pluginGet().getPluginName().equals(pluginName)) {
                updateOk = data.pluginGet().update(version, data.listFilenameGet());
                break;
            }
        }
        return updateOk;
    }

    public void loadAllCategoryNames() {
        for (pluginCfgData data : plugins) {
            data.pluginGet().loadCategoryNames();
        }
    }

    /**
     * cleanup plugins
     */
    public boolean shutdownPlugins() {
        boolean shutdownOk = true;
        if (logging.getInstance().pmedReady()) {
            logging.getInstance().pmed(LIST_COMPONENT, "shutdown", "BEGIN...");
        }
        for (pluginCfgData data : plugins) {
            shutdownOk &= data.pluginGet().shutdown();
        }
        if (logging.getInstance().pmedReady()) {
            logging.getInstance().pmed(LIST_COMPONENT, "shutdown", "END.");
        }
        return shutdownOk;
    }

    /**
     * Linear search by plugin name in set order. Returns the first match, or null if there is
     * none.
     */
    public pluginCfgData findPlugin(String pluginName) {
        pluginCfgData tmpData = null;
        for (pluginCfgData data : plugins) {
            if (data.pluginGet().getPluginName().equals(pluginName)) {
                tmpData = data;
                break;
            }
        }
        return tmpData;
    }

    public Iterator<pluginCfgData> pluginIterator() {
        // The iterator's remove is blocked, so callers can walk the set but not change it.
        return Collections.unmodifiableSet(plugins).iterator();
    }

    /**
     * finds most specific category for this url
     */
    public Category getCategory2(String url) {
        Category returnCategory = null;
        Category listCategory = null;
        // Wraps the URL once, so its derived forms are computed a single time and shared by every
        // plugin.
        ListUrl wrappedUrl = new ListUrl(url);
        final ArrayList<CategoryMatch> matches = new ArrayList<CategoryMatch>(2);

        for (pluginCfgData data : plugins) {
            if (!data.initializedGet()) {
                continue;
            }
            // Matcher plugins add a scored match. Other plugins are asked only while no match has
            // been collected yet, and a later one overwrites listCategory. A plain plugin that
            // comes after a matcher in set order is therefore never consulted.
            if (data.pluginGet() instanceof CategoryDataMatcher) {
                matches.add(((CategoryDataMatcher) data.pluginGet()).getCategoryDataMatch(wrappedUrl));
            } else {
                if (matches.isEmpty()) {
                    listCategory = data.pluginGet().getCategory(wrappedUrl);
                }
            }
        }

        // Get our most specific category match; null if none
        CategoryMatch most = null;
        // Keeps the match that compares greatest. On ties the earlier match in set order stays.
        for (CategoryMatch cm : matches) {
            if (null == most || cm.compareTo(most) > 0) {
                most = cm;
            }
        }

        // Falls back to the plain plugins' category only when no matcher plugin produced a match.
        returnCategory = (null == most) ? listCategory : most.getCategory();
        return returnCategory;
    }

    /**
     * @return all categories
     */
    public Set<Category> getAllCategories() {
        // The LinkedHashSet drops categories repeated across plugins and keeps plugin order.
        Set<Category> returnCategories = new LinkedHashSet<Category>();
        for (pluginCfgData data : plugins) {
            returnCategories.addAll(data.pluginGet().getCategories());
        }
        return returnCategories;
    }

    public String getPluginNameForCategory(Category category) {
        // Returns "NONE" when no plugin lists the category. Otherwise the first owning plugin in
        // set order wins.
        String returnPluginName = "NONE";
        for (pluginCfgData data : plugins) {
            if (data.pluginGet().getCategories().contains(category)) {
                returnPluginName = data.pluginGet().getPluginName();
                break;
            }
        }
        return returnPluginName;
    }

    public ArrayList<String> getTestUrls2() {
        ArrayList<String> returnTestUrls = new ArrayList<String>();
        for (pluginCfgData data : plugins) {
            // Unlike getAllCategories, the test URLs are not deduplicated across plugins.
            returnTestUrls.addAll(data.pluginGet().getTestUrls());
        }
        return returnTestUrls;
    }

    /**
     * @return users supplemental urls for a specific category
     */
    public List<String> getSupplementalUrls(Category category) {
        ArrayList<String> returnSupplUrls = new ArrayList<String>();
        // As in the other category methods below, only the first plugin that lists the category is
        // used.
        for (pluginCfgData data : plugins) {
            if (data.pluginGet().getCategories().contains(category)) {
                returnSupplUrls.addAll(data.pluginGet().getSupplementalUrlsForCategory(category));
                break;
            }
        }
        return returnSupplUrls;
    }

    public void addSupplementalUrl2(Category category, String url) {
        for (pluginCfgData data : plugins) {
            if (data.pluginGet().getCategories().contains(category)) {
                data.pluginGet().addSupplementalUrl(category, url, false);
                break;
            }
        }
    }

    public void removeSupplementalUrls(Category category) {
        for (pluginCfgData data : plugins) {
            if (data.pluginGet().getCategories().contains(category)) {
                data.pluginGet().removeAllSupplementalUrlsForCategory(category);
                break;
            }
        }
    }

    public boolean hasPluginErrors() {
        boolean plusErrorsOn = false;
        for (pluginCfgData data : plugins) {
            // Stops at the first plugin that is uninitialized or in error, logs which of the two
            // applies, and returns true. Only that one plugin is logged.
            if (!data.initializedGet() || data.pluginGet().isError()) {
                if (!data.initializedGet()) {
                    loggingEvent.systemError(data.pluginClassNameGet() + " is not initialized");
                } else if (data.pluginGet().isError()) {
                    loggingEvent.systemError(data.pluginClassNameGet() + " is in an error state");
                }
                plusErrorsOn = true;
                break;
            }
        }
        return plusErrorsOn;
    }

    public boolean hasPluginWarnings() {
        boolean plusWarningsOn = true;
        for (pluginCfgData data : plugins) {
            if (!data.initializedGet() || data.pluginGet().isWarning()) {
                plusWarningsOn = false;
                break;
            }
        }
        return plusWarningsOn;
    }

    public boolean allPluginsOk() {
        // Returns true for an empty set.
        boolean plusOk = true;
        for (pluginCfgData data : plugins) {
            if (!data.initializedGet() || !data.pluginGet().isOk()) {
                plusOk = false;
                break;
            }
        }
        return plusOk;
    }

    /**
     * examines list status for a plugin in the not-initialized error state
     */
    public boolean hasUninitializedError() {
        boolean plusError = false;
        for (pluginCfgData data : plugins) {
            // The plugin classifies its own status code, which is passed back into
            // isErrorNotInitialized.
            if (data.pluginGet().isError() && data.pluginGet().isErrorNotInitialized(data.pluginGet().listStatusGet())) {
                plusError = true;
                break;
            }
        }
        return plusError;
    }

    /**
     * @return last error message from v6 or v7 list plugin
     */
    public String getLastErrorMessage() {
        String lastErrorMessage = null;
        for (pluginCfgData data : plugins) {
            if (data.pluginGet().isError() && data.pluginGet().isErrorNotInitialized(data.pluginGet().listStatusGet())) {
                // Only v6 and v7 plugins supply a message. An erroring plugin of another type does
                // not end the loop, and the result is null if none qualifies.
                if (data.pluginGet() instanceof standardListPluginV6) {
                    lastErrorMessage = ((standardListPluginV6) data.pluginGet()).lastErrorMessageGet();
                    break;
                } else if (data.pluginGet() instanceof nativeListPluginV7) {
                    lastErrorMessage = ((nativeListPluginV7) data.pluginGet()).lastErrorMessageGet();
                    break;
                }
            }
        }
        return lastErrorMessage;
    }

    public boolean hasNotFoundError() {
        boolean plusError = false;
        for (pluginCfgData data : plugins) {
            // Same pattern as hasUninitializedError, but it checks for a missing list.
            if (data.pluginGet().isError() && data.pluginGet().isErrorNotFound(data.pluginGet().listStatusGet())) {
                plusError = true;
                break;
            }
        }
        return plusError;
    }

    public boolean hasAgeError() {
        boolean plusError = false;
        for (pluginCfgData data : plugins) {
            // Same pattern again, but it checks the list's age.
            if (data.pluginGet().isError() && data.pluginGet().isErrorAge(data.pluginGet().listStatusGet())) {
                plusError = true;
                break;
            }
        }
        return plusError;
    }

    public boolean allInitialized() {
        // Returns true for an empty set.
        boolean allInit = true;
        for (pluginCfgData data : plugins) {
            allInit &= data.initializedGet();
        }
        return allInit;
    }

    public int getMaxListStatus() {
        int maxListStatus = 0;
        int listStatus = 0;
        for (pluginCfgData data : plugins) {
            // Negative statuses are clamped to 0. For statuses -1, 2 and 1 the result is 2, and an
            // empty set gives 0.
            listStatus = Math.max(0, data.pluginGet().listStatusGet());
            if (listStatus > maxListStatus) {
                maxListStatus = listStatus;
            }
        }
        return maxListStatus;
    }

    /**
     * joins the status messages of all plugins that are not ok
     */
    public String getStatusMessage() {
        StringBuffer buffer = new StringBuffer();
        // Only plugins that report not ok contribute a message. A plugin that is uninitialized but
        // still reports ok makes allPluginsOk false while adding no text, which leaves the buffer
        // empty.
        if (allPluginsOk()) {
            buffer.append("Category Resolution is ready");
        } else {
            ArrayList<String> errorStrings = new ArrayList<String>();
            for (pluginCfgData data : plugins) {
                if (!data.pluginGet().isOk()) {
                    errorStrings.add(data.pluginGet().listStatusMessageGet());
                }
            }
            int count = 0;
            for (String errorMsg : errorStrings) {
                buffer.append(errorMsg);
                // The separator goes only between entries, so messages "A" and "B" give "A; B".
                if (++count < errorStrings.size()) {
                    buffer.append("; ");
                }
            }
        }
        return buffer.toString();
    }

    public void writePluginsXml() {
        try {
            File file = new File(utilProductPaths.createPluginPath("plugins.xml"));
            // Truncates and rewrites the whole file, wrapping each plugin's XML in a top element.
            // Only opening the stream can raise IOException here, since PrintWriter never throws
            // it on writes.
            FileOutputStream fos = new FileOutputStream(file);

            PrintWriter pw = new PrintWriter(fos, true);

            pw.println("<top>");
            for (pluginCfgData data : plugins) {
                pw.print(data.toXml());
            }
            pw.println("</top>");

            pw.close();
        } catch (IOException e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(LIST_COMPONENT, "writePluginsXml", "Unable to Write plugins.xml");
            }
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(LIST_COMPONENT, "writePluginsXml", e);
            }
        }
    }

    public void registerPlugin(pluginCfgData data) {
        boolean orderMessedUp = false;
        for (pluginCfgData existing : plugins) {
            // Only the order value is checked. A plugin whose order matches an existing one is
            // logged and not added, and the file stays unchanged.
            if (existing.orderGet() == data.orderGet()) {
                orderMessedUp = true;
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(LIST_COMPONENT, "registerPlugin", "Cannot Register a plugin with order the same as already registered plugin (" + data.orderGet() + ")");
                }
                break;
            }
        }
        if (!orderMessedUp) {
            plugins.add(data);
            writePluginsXml();
        }
    }

    public void removePlugin(String pluginName) {
        pluginCfgData data = findPlugin(pluginName);
        if (null != data) {
            // Removes the first plugin with that name and persists the change. A missing name is
            // only logged.
            plugins.remove(data);
            writePluginsXml();
        } else {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(LIST_COMPONENT, "removePlugin", "Unable to remove plugin (" + pluginName + "), it does not exist.");
            }
        }
    }

    public void clearPlugins() {
        // Neither shuts the plugins down nor rewrites plugins.xml.
        plugins.clear();
    }

    public void disablePlugin(String pluginName) {
        pluginCfgData data = findPlugin(pluginName);
        // A single log message covers both a missing plugin and one already disabled. A live
        // plugin is shut down before the disabled flag is saved.
        if (null != data && !data.disabledGet()) {
            if (null != data.pluginGet()) {
                data.pluginGet().shutdown();
            }
            data.disabledSet(true);
            writePluginsXml();
        } else {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(LIST_COMPONENT, "disablePlugin", "Unable to disable plugin (" + pluginName + "), it does not exist, or was already disabled.");
            }
        }
    }

    public void enablePlugin(String pluginName) {
        pluginCfgData data = findPlugin(pluginName);
        // Clears the flag and saves it, but does not start the plugin.
        if (null != data && data.disabledGet()) {
            data.disabledSet(false);
            writePluginsXml();
        } else {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(LIST_COMPONENT, "enablePlugin", "Unable to enable plugin (" + pluginName + "), it does not exist, or was already enabled.");
            }
        }
    }

    public boolean hasAnyUrls(Category category) {
        boolean check = false;
        for (pluginCfgData data : plugins) {
            if (data.pluginGet().getCategories().contains(category)) {
                // As with getNumberOfUrls below, returns the first owning plugin's answer, or
                // false (0 there) when no plugin lists the category.
                check = data.pluginGet().isAnyUrls(category);
                break;
            }
        }
        return check;
    }

    public long getNumberOfUrls(Category category) {
        long returnNumber = 0;
        for (pluginCfgData data : plugins) {
            if (data.pluginGet().getCategories().contains(category)) {
                returnNumber = data.pluginGet().numberOfUrlsGet(category);
                break;
            }
        }
        return returnNumber;
    }

    public boolean checkProtocols(String fixPlusPass) {
        boolean protocolsOk = false;
        for (pluginCfgData data : plugins) {
            data.pluginGet().getProtocols(data.listFilenameGet(), fixPlusPass);
        }
        return protocolsOk;
    }

    @Override
    public String toString() {
        StringBuffer globalBuffer = new StringBuffer();
        if (null != plugins && !plugins.isEmpty()) {
            // Plugins are numbered from 0 in set order.
            int i = 0;
            for (pluginCfgData data : plugins) {
                globalBuffer.append(
                        "Plugin (").append(i++).append("):\n").append(data.toString())
                        .append("\n");
            }
        } else {
            globalBuffer.append("ERROR: No plugins configured");
        }
        return globalBuffer.toString();
    }

    public StringBuffer getProfilerReport() {
        StringBuffer globalBuffer = new StringBuffer();
        // The header gives the plugin count before each plugin's profiler text.
        globalBuffer.append("list plugins(").append(plugins.size()).append(")").append("\n");
        if (null != plugins && !plugins.isEmpty()) {
            for (pluginCfgData data : plugins) {
                globalBuffer.append(data.toProfiler());
            }
        } else {
            globalBuffer.append("ERROR: No plugins configured");
        }
        return globalBuffer;
    }
}
