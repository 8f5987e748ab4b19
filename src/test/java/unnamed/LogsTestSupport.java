package unnamed;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import wc.cf.server.cfsCfgMaster;
import wc.cf.server.cfsXmlManager;
import wc.utils.list.listhackInterface;
import wc.utils.utilProductPaths;
import wc.utils.xml.xmlLogfiles;

/**
 * The logs tests' shared setting: the reporter's runtime root copied under a temp folder, its
 * configuration master and logfile manager made as the server's start makes them, the category
 * lists with one custom category (Casinos, index 60, for example.com) and a report run whose
 * request takes IDs from login names.
 */
final class LogsTestSupport {

    static Path root;
    static LocalCfgMaster config;
    static cfsXmlManager manager;

    private LogsTestSupport() {
    }

    /**
     * Synchronized, and called by several tests: only the first call copies the runtime folder,
     * and every call makes the configuration and manager again.
     */
    static synchronized void root() throws IOException {
        if (root != null) {
            // other tests in this JVM may have pointed the server's settings elsewhere (the proxy
            // tests' configuration names its own file) and read them from there
            utilProductPaths.reset(root.toString(), "cf");
            cfsCfgMaster.profile = "";
            config.loadConfiguration();
            ProxyServer.config = config;
            cfsCfgMaster.xmgr = cfsCfgMaster.xmlManager = manager;
        }
        if (root == null) {
            root = Files.createTempDirectory("logstest");
            // Copied, so the tests write only to the temporary copy of the runtime folder.
            ProxyTestSupport.copyTree(Paths.get("runtime"), root);
        }
        utilProductPaths.reset(root.toString(), "cf");
        config = new LocalCfgMaster(root.toString(), "cfs.cfg");
        ProxyServer.config = config;
        // Both static manager fields hold one manager, so code reading either one sees the same
        // configurations.
        cfsCfgMaster.xmgr = cfsCfgMaster.xmlManager = manager = new cfsXmlManager(config);
        String dir = utilProductPaths.getCustomCategoriesDirectory();
        Files.createDirectories(Paths.get(dir));
        Files.writeString(Paths.get(dir, "custom1.cfg"), "INDEX=60\nNAME=Casinos\nDOMAIN.FULL=example.com\n");
        // Lists, then categories, then the map are loaded after the custom file is written, so the
        // Casinos category is read.
        listhackInterface.getInstance().reloadLists();
        listhackInterface.getInstance().loadCategories();
        listhackInterface.getInstance().rebuildCategoryMap();
        ReportRequest request = new ReportRequest();
        request.setIdType(ReportRequest.IdType.LOGIN_NAMES);
        new ReportContext(config).setJobRequest(request);
        // Profiling runs only with -Dlogstest.profile set, and the wc.profiler logger is then
        // opened to all levels.
        if (System.getProperty("logstest.profile") != null) {
            wc.utils.logging.logging.getInstance().addProfiler(System.getProperty("logstest.profile"));
            java.util.logging.Logger.getLogger("wc.profiler").setLevel(java.util.logging.Level.ALL);
        }
    }

    /**
     * A logfile configuration of a type over a folder holding one log with the given text, made as
     * the logfile wizard makes it (the XML types get their own kind of configuration).
     */
    static xmlLogfiles logfiles(String type, String file, String text) throws IOException {
        // Each call gets its own folder under the root, so logs from different calls don't mix.
        Path dir = Files.createTempDirectory(root, "logs");
        Files.writeString(dir.resolve(file), text);
        // No server, port, database, user or password: the type reads the folder.
        cfsCfgMaster.xmgr.addTemp("logstest", type, dir.toString(), "", "", "", "", 0);
        xmlLogfiles logfiles = cfsCfgMaster.xmgr.getTemp("logstest");
        cfsCfgMaster.xmgr.deleteTemp("logstest");
        cfsCfgMaster.xmgr.add(logfiles);
        // Reads the folder, so the log's data is there for the caller.
        logfiles.updateLogfilesInformation(null);
        return logfiles;
    }
}
