/*
 * Starts the server process. main stores the command-line root path, configuration file name and
 * profile level in static fields. start2 then resets product paths, loads local settings,
 * optionally adds a profiler, opens the event log and loads the configuration into the shared
 * ProxyServer.config. If that configuration is invalid, start2 either asks it to restart or exits
 * the JVM; otherwise it builds a ProxyServer and passes it to startAll. startAll runs
 * startCommonThreads, which loads lists, policies and groups and then starts listeners, logging,
 * background threads, Jetty and the event handler, each in its own try so one failure does not
 * stop the rest. It then calls the onStarted hook, which subclasses can replace along with
 * loadConfiguration.
 */
package wc.cf.server;

import java.io.File;
import java.io.FileInputStream;

import org.mortbay.jetty.Server;
import org.mortbay.xml.XmlConfiguration;

import unnamed.SchedulerThread;
import unnamed.TextFileImportThread;
import unnamed.LogfileXmlSyncThread;
import unnamed.BackupThread;
import unnamed.LocalCfgMaster;
import unnamed.ProxyServer;
import unnamed.DeleteLogfilesThread;
import unnamed.DataImportThread;
import unnamed.LdapImportThread;
import unnamed.ListDownloadThread;
import unnamed.NetworkManager;
import unnamed.FileUtils;
import unnamed.CategoryConstants;
import unnamed.ConfigParameters;
import unnamed.ReportStrings;
import unnamed.ListenerThread;
import unnamed.DateFormatter2;
import unnamed.OsInfo;
import unnamed.StringUtil;

import wc.utils.ad.adManager;
import wc.utils.array.array;
import wc.utils.event.WCEventThread;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.news.newsConfig;
import wc.utils.utilProductPaths;
import wc.utils.utilShutdown;

// Server startup: loads the configuration and starts the server threads.
public class cfs {
    /**
     * Passed as the source argument of every perr, pmed and perrStackTrace call in this class, so
     * log lines from startup can be traced here.
     */
    private static final String sourceName = "cfs";
    /**
     * Product directory handed to utilProductPaths.reset together with rootPath; the constructor
     * sets it to the same value again.
     */
    public static String productDir = "cf";
    /**
     * Root of the installation, replaced by main when arguments are given; every path built below
     * (profiler file, configuration, Jetty config) is resolved from it.
     */
    public static String rootPath = "";
    /**
     * Configuration file name passed to LocalCfgMaster and to the profiler lookup; main replaces
     * it from argument index 2.
     */
    public static String configFile = "cfs.cfg";
    
    // log profiler status
    // 0=disabled, 1=minimum threshold, 2=medium threshold
    public static int profileLevel = 0;

    /**
     * Doesn't do anything but setup vars...
     */
    public cfs() {
        // Never read after this assignment.
        String methodName = "constructor";
        productDir = "cf";
    }

    /**
     * Program entry point.  Calls start2() to kickoff starting.
     *
     * @param cmdArgs Command line arguments: root path, configuration file and profile level
     *                at indexes 1 to 3.
     */
    public static void main(String cmdArgs[]) {
        // The instance exists only so start2 and the overridable hooks it calls can run as
        // instance methods; all state they use is static.
        final cfs app = new cfs();

        // Renames the launching thread so its log and thread-dump entries can be told apart from
        // the worker threads started later.
        Thread.currentThread().setName("cfs-main");

        // Any non-empty argument list is read at indexes 1, 2 and 3 while index 0 is skipped, so a
        // caller must pass at least four entries.
        if (cmdArgs.length > 0) {
            rootPath = StringUtil.concatenateTokens(cmdArgs[ 1 ], "\"");
            configFile = cmdArgs[ 2 ];
            // The parsed number becomes profileLevel, which start2 checks against 0, 1 and 2.
            profileLevel = DateFormatter2.parseInt(0, cmdArgs[ 3 ]);
        }
        
        app.start2();
    }
    
    /**
     * Call this to do everything startup related after Objects and  
     * calling main has been taken care of.
     * <br>I.e. first static main -> create object -> start2(). 
     */
    public void start2() {
        // Runs before anything else in start2 because createDbPath, getLogDirectory and
        // createRootPath, used further down, all depend on the paths set here.
        utilProductPaths.reset( rootPath, productDir );
        
        // load local util types
        CategoryConstants.loadSettings();
        ReportStrings.loadGlobalStrings();
        
        if ( profileLevel > 0 ) {
            // The profiler path is read straight from the configuration file through
            // ConfigParameters, because ProxyServer.config is not built until loadConfiguration
            // runs later in this method.
            String profilerPath = ConfigParameters.getParameter( 
                    utilProductPaths.createDbPath(configFile), 
                    "PROFILER_FILE" );
            
            // A blank setting falls back to a fixed file under the root; with separator "/", that
            // is rootPath + "/wc/cf/log/sprofile.html".
            if ( profilerPath.equals( "" ) ) {
                profilerPath = rootPath+
                              utilProductPaths.getFileSeparator()+
                              "wc"+
                              utilProductPaths.getFileSeparator()+
                              "cf"+
                              utilProductPaths.getFileSeparator()+
                              "log"+
                              utilProductPaths.getFileSeparator()+
                              "sprofile.html";
            }
            else if ( profilerPath.endsWith( ".htm" ) ) {
                profilerPath += "l";
            }
            
            // The profiler is added before the event log starts, so profiling covers the rest of
            // startup.
            logging.getInstance().addProfiler( profilerPath );
            
            if ( profileLevel == 1 ) {
                logging.getInstance().setProfilerMinimum();
            }
            else if ( profileLevel == 2 ) {
                logging.getInstance().setProfilerMedium();
            }
        }
        
        // start logging here...
        try {
            // A failure here is only logged through perr, and only if perr is ready; startup
            // continues without the event log.
            logging.getInstance().startEventLog( utilProductPaths.getLogDirectory() );
            loggingEvent.system( "Started" );
        } catch ( Exception e ) {
            if ( logging.getInstance().perrReady() ) {
                logging.getInstance().perrStackTrace(sourceName, "startUp", e);
            }
        }

        // register a shutdown hook upon JVM shutdown
        if ( !OsInfo.isWindows() ) {
            Runtime.getRuntime().addShutdownHook( new utilShutdown() );
        }

        // Must run before checkConfiguration below, because it is what assigns ProxyServer.config.
        loadConfiguration();

        // Validation runs before the validity test, which is given the argument 1.
        ProxyServer.config.checkConfiguration();
        // if valid configuration, then startup network, proxy, database, etc.
        if ( !ProxyServer.config.isConfigurationValid( 1 ) ) {
            // not valid, reason?
            if ( ProxyServer.config.isRestartRequested() ) {
                // With a restart requested, start2 returns after restart() without creating a
                // ProxyServer or starting any thread.
                loggingEvent.system( "Loading configuration requested restart..." );
                ProxyServer.config.restart();
                loggingEvent.system( "Loading configuration requested restart..." + "DONE" );
            }

            else {
                String msg = "";

                // The message is built from the license's product name, so it shows the licensed
                // name rather than a fixed string.
                msg = cfsCfgMaster.licenseFeatures.getProductName() + " Could NOT retrieved configuration...";
                if ( logging.getInstance().perrReady() ) {
                    logging.getInstance().perr(sourceName, "startUp", msg);
                }

                if ( logging.getInstance().perrReady() ) {
                    logging.getInstance().perr(sourceName, "startUp", cfsCfgMaster.licenseFeatures.getProductName() + " Terminating NOW!");
                }

                loggingEvent.systemError( "Unable to get the configuration. Stopped." );

                // Status 1 ends the JVM here; on non-Windows systems the shutdown hook registered
                // above runs during this exit.
                System.exit( 1 );
            }
        }

        else {
            // Only a valid configuration reaches this point, so every thread started in startAll
            // sees a checked ProxyServer.config.
            ProxyServer dp = new ProxyServer();
            startAll( dp );
        }
    }

    /**
     * Starts the common threads, then lets subclasses run their own startup.
     */
    public void startAll( ProxyServer proxyS ) {
        // Common startup has to finish first, so onStarted overrides can rely on the threads and
        // listeners it started.
        startCommonThreads( proxyS );

        // let subclasses perform functions after common startup
        onStarted( proxyS );
    }
    
    
    /**
     * Starts threads that are common between client and server applications.
     * A failure of one thread is logged and the remaining threads are still started.
     * 
     * @param proxyS the ProxyServer to use
     */
    public void startCommonThreads( ProxyServer proxyS ) {
        // Each block below sets this name at its start, so the shared catch text names the step
        // that failed.
        String threadName = null;

        // The shared array singleton is bound to this ProxyServer before anything reads it;
        // isSecondary is queried from it a few lines down.
        array proxyData = array.getInstance();
        proxyData.init( proxyS );
        // Steps 193 to 198 sit outside any try, so an exception in one of them ends
        // startCommonThreads before any listener or thread is started.
        wc.utils.list.listhackInterface.getInstance().reloadLists(); if ( wc.utils.list.listhackInterface.getInstance().loadCategories() ) wc.utils.list.listhackInterface.getInstance().saveCategoryNames(); // the URL lists of plugins.xml, started, and their category names written to the database (as reloadAll does)
        cfsCfgMaster.xmgr.readXml(); // the logfile configurations again, now that the list is known: their logfiles.xml and import data lie under its name
        unnamed.PolicyRegistry.getInstance().reload(); // the saved policies (policies.xml), before the group job assigns groups to them
        // Loading groups is queued as a manual job rather than run inline, so it finishes later on
        // the job queue and not before this method returns.
        wc.utils.jobqueue.jobQueue.getInstance().enqueue( new unnamed.GroupsReloadJob( new unnamed.GaiStartupOperation( cfsCfgMaster.licenseFeatures ) ), wc.utils.jobqueue.jobQueue.MANUAL_JOB ); // load the groups and IDs
        if ( proxyData.isSecondary() ) wc.utils.jobqueue.jobQueue.getInstance().enqueue( new unnamed.JettySecondaryStartupJob(), wc.utils.jobqueue.jobQueue.MANUAL_JOB ); // tell the primary this secondary has started
        unnamed.JobQueueLocation.recordLocation( cfsCfgMaster.licenseFeatures ); // a reporter's import data jobs run on its secondaries

        // START network communication and restart
        try {
            threadName = "Network Configuration and Restart";
            // The network is restarted only when the license reports stats-only; every other
            // license logs that the step is skipped.
            if ( !cfsCfgMaster.licenseFeatures.isStatsOnly() ) {
                if ( logging.getInstance().pmedReady() ) {
                    logging.getInstance().pmed(sourceName, "startCommonThreads", "DO NOT start the "+threadName );
                }
            }
    
            else {
                // NetworkManager receives the configuration before restartNetwork, which the
                // restart needs to read its settings.
                NetworkManager.getInstance().setConfigMaster( ProxyServer.config );
                NetworkManager.getInstance().restartNetwork();
                if ( logging.getInstance().pmedReady() ) {
                    logging.getInstance().pmed(sourceName, "startCommonThreads", "started the "+threadName);
                }
            }
        }
        
        catch ( Exception ae ) {
            loggingEvent.systemError( "ERROR:unable to set the \""+threadName+"\"" );
            if ( logging.getInstance().perrReady() ) {
                logging.getInstance().perr(sourceName, "startCommonThreads", "ERROR:unable to start the "+threadName );
            }

            if ( logging.getInstance().perrReady() ) {
                logging.getInstance().perrStackTrace(sourceName, "startCommonThreads", ae);
            }
        }
        
        // START browser listener
        try {
            threadName = "Browser Communication Port Listener";
            // The browser listener always binds BROWSER_PORT, so only one is started: the guarded
            // one when an alternate browser port is set, else the one after it.
            if ( ProxyServer.config.getBrowserAltCommunicationPort() == 0 ) {
                if ( logging.getInstance().pmedReady() ) {
                    logging.getInstance().pmed(sourceName, "startCommonThreads", "DO NOT start the "+threadName );
                }
            }
            else {
                ListenerThread proxyThread = new ListenerThread( proxyS );
                proxyThread.setProtocolBrowser();
                new Thread( proxyThread ).start();
                if ( logging.getInstance().pmedReady() ) {
                    logging.getInstance().pmed(sourceName, "startCommonThreads", "started the "+threadName );
                }

                // "ready" goes to standard output whichever branch starts the listener, so a
                // process watching stdout sees it once the browser thread is launched.
                System.out.println( "ready" );
            }

            if ( ProxyServer.config.getBrowserAltCommunicationPort() == 0 ) {
                ListenerThread proxyThread = new ListenerThread( proxyS );
                proxyThread.setProtocolBrowser();
                new Thread( proxyThread ).start();
                if ( logging.getInstance().pmedReady() ) {
                    logging.getInstance().pmed(sourceName, "startCommonThreads", "started the "+threadName );
                }

                System.out.println( "ready" );
            }
        }
        
        catch ( Exception e ) {
            loggingEvent.systemError( "ERROR:unable to start the \""+threadName+"\"" );
            if ( logging.getInstance().perrReady() ) {
                logging.getInstance().perr(sourceName, "startCommonThreads", "ERROR:unable to start the "+threadName );
            }

            if ( logging.getInstance().perrReady() ) {
                logging.getInstance().perrStackTrace(sourceName, "startCommonThreads", e);
            }

        }

        // Start SAP listener
        try {
            threadName = "SAP Proxy";
            boolean sap = cfsCfgMaster.licenseFeatures.isSapEnabled();

            // Needs both the SAP license feature and a configured port of 0 or more; a negative
            // port disables the listener even when licensed.
            if ( sap && ProxyServer.config.getSapPort() >= 0 ) {

                ListenerThread proxyThread = new ListenerThread( proxyS );
                // The SAP listener uses the NIO protocol mode, while the browser listeners above
                // use the browser mode.
                proxyThread.setProtocolNio();
                new Thread( proxyThread ).start();
                if ( logging.getInstance().pmedReady() ) {
                    logging.getInstance().pmed(sourceName, "startCommonThreads",
                                       "started "+threadName+" listener." );
                }
            }

            else {
                if ( logging.getInstance().pmedReady() ) {
                    logging.getInstance().pmed(sourceName, "startCommonThreads",
                                       "DO NOT start "+threadName+" listener." );
                }
            }
        }
        
        catch ( Exception e ) {
            loggingEvent.systemError( "ERROR:unable to start the \""+threadName+"\"" );
            if ( logging.getInstance().perrReady() ) {
                logging.getInstance().perr(sourceName, "startCommonThreads", "ERROR:unable to start the "+threadName );
            }

            if ( logging.getInstance().perrReady() ) {
                logging.getInstance().perrStackTrace(sourceName, "startCommonThreads", e);
            }
        }


        // start logging
        try {
            // The receiver thread starts before the local/transmitter choice and is labeled with
            // the licensed product and version.
            if ( ProxyServer.config.isLoggerApplianceReceiver() ) {
                // threadName is set only inside a chosen branch in this block, so if an earlier
                // call throws, the catch reports the name left by the previous block.
                threadName = "Logger: Appliance Receiver";
                logging.getInstance().startProxyRemoteReceiverThread(
                        cfsCfgMaster.licenseFeatures.getProduct() + " " +
                        cfsCfgMaster.licenseFeatures.getVersion() );
            }
            
            // Note: Check for Logger: Appliance Receiver before transmitter
            if ( ProxyServer.config.isNoLogging() ) {
                if ( logging.getInstance().pmedReady() ) {
                    logging.getInstance().pmed(sourceName, "startCommonThreads", "No logging." );
                }
            }
            else if ( ProxyServer.config.isLoggerLocal() ) {
                threadName = "Logger: Local";
                logging.getInstance().startProxy( ProxyServer.config.getLogPath() );
                // Note: Check for Logger: Appliance Receiver before firewall for ordering.
                if ( ProxyServer.config.isLoggerApplianceReceiver() ) {
                    // Firewall logging is added to local logging only when this server is also an
                    // appliance receiver, and it shares the proxy log path.
                    logging.getInstance().startFirewall( ProxyServer.config.getLogPath() );
                }
            }
            else if ( ProxyServer.config.isLoggerApplianceTransmitter() ) {
                threadName = "Logger: Appliance Transmitter";
                // Proxy and firewall logs are sent to separately configured hosts on two fixed
                // ports, 7981 for the proxy host and 7980 for the firewall host.
                logging.getInstance().startProxyRemoteTransmitter(
                        ProxyServer.config.getRemoteProxyHost(),
                        7981,
                        ProxyServer.config.getRemoteFirewallHost(),
                        7980 );
            }
        }
        
        catch ( Exception e ) {
            loggingEvent.systemError( "ERROR:unable to start the \""+threadName+"\"" );
            if ( logging.getInstance().perrReady() ) {
                logging.getInstance().perr(sourceName, "startCommonThreads", "ERROR:unable to start the "+threadName );
            }

            if ( logging.getInstance().perrReady() ) {
                logging.getInstance().perrStackTrace(sourceName, "startCommonThreads", e);
            }
        }

        // start the scheduler now
        try {
            threadName = "Scheduled Reports Thread";
            boolean stats = cfsCfgMaster.licenseFeatures.isStatsOnly();

            // Stats-only licenses get no scheduler.
            if ( stats ) {
                if ( logging.getInstance().pmedReady() ) {
                    logging.getInstance().pmed(sourceName, "startCommonThreads", "DO NOT start "+threadName );
                }
            }
            else {
                SchedulerThread scheduler = new SchedulerThread( ProxyServer.config );
                // The scheduler is published in the static instance field before its thread
                // starts, so other code can reach it as soon as it runs.
                SchedulerThread.instance = scheduler;
                new Thread( scheduler ).start();
                if ( logging.getInstance().pmedReady() ) {
                    logging.getInstance().pmed(sourceName, "startCommonThreads", "started "+threadName );
                }
            }
        }
        
        catch ( Exception e ) {
            loggingEvent.systemError( "ERROR:unable to start the \""+threadName+"\"" );
            if ( logging.getInstance().perrReady() ) {
                logging.getInstance().perr(sourceName, "startCommonThreads", "ERROR:unable to start the "+threadName );
            }

            if ( logging.getInstance().perrReady() ) {
                logging.getInstance().perrStackTrace(sourceName, "startCommonThreads", e);
            }
        }

        // start the list updater thread
        try {
            threadName = "List Updater Thread";
            // Started for every license, with no configuration check.
            ListDownloadThread listUpdater = new ListDownloadThread();
            new Thread( listUpdater ).start();
            if ( logging.getInstance().pmedReady() ) {
                logging.getInstance().pmed(sourceName, "startCommonThreads", "started "+threadName );
            }
        }
        
        catch ( Exception e ) {
            loggingEvent.systemError( "ERROR:unable to start the \""+threadName+"\"" );
            if ( logging.getInstance().perrReady() ) {
                logging.getInstance().perr(sourceName, "startCommonThreads", "ERROR:unable to start the "+threadName );
            }

            if ( logging.getInstance().perrReady() ) {
                logging.getInstance().perrStackTrace(sourceName, "startCommonThreads", e);
            }
        }

        // retrieve news
        try {
            threadName = "Product News Thread";
            // The news configuration must get the configuration object before load() reads from
            // it; no separate thread is started here despite the step's name.
            newsConfig.getInstance().cfgSet( ProxyServer.config );
            newsConfig.getInstance().load();
            if ( logging.getInstance().pmedReady() ) {
                logging.getInstance().pmed(sourceName, "startCommonThreads", "started "+threadName );
            }
        }
        
        catch ( Exception e ) {
            loggingEvent.systemError( "ERROR:unable to start the \""+threadName+"\"" );

            if ( logging.getInstance().perrReady() ) {
                logging.getInstance().perr(sourceName, "startCommonThreads", "ERROR:unable to start the "+threadName );
            }

            if ( logging.getInstance().perrReady() ) {
                logging.getInstance().perrStackTrace(sourceName, "startCommonThreads", e);
            }
        }

        // start the backup thread now
        try {
            threadName = "Backup Thread";
            // Started unconditionally with the shared configuration.
            BackupThread backupThread = new BackupThread( ProxyServer.config );
            new Thread( backupThread ).start();
            if ( logging.getInstance().pmedReady() ) {
                logging.getInstance().pmed(sourceName, "startCommonThreads", "started "+threadName );
            }
        }
        
        catch ( Exception e ) {
            loggingEvent.systemError( "ERROR:unable to start the \""+threadName+"\"" );
            if ( logging.getInstance().perrReady() ) {
                logging.getInstance().perr(sourceName, "startCommonThreads", "ERROR:unable to start the "+threadName );
            }

            if ( logging.getInstance().perrReady() ) {
                logging.getInstance().perrStackTrace(sourceName, "startCommonThreads", e);
            }
        }

        // get Active Directory settings
        try {
            threadName = "Active Directory Startup";
            // Reads the Active Directory settings synchronously before the import thread below
            // starts.
            adManager.getInstance().getConfiguration( ProxyServer.config );
            if ( logging.getInstance().pmedReady() ) {
                logging.getInstance().pmed(sourceName, "startCommonThreads", "started "+threadName );
            }
        }
        
        catch ( Exception e ) {
            loggingEvent.systemError( "ERROR:unable to start the \""+threadName+"\"" );
            if ( logging.getInstance().perrReady() ) {
                logging.getInstance().perr(sourceName, "startCommonThreads", "ERROR:unable to start the "+threadName );
            }

            if ( logging.getInstance().perrReady() ) {
                logging.getInstance().perrStackTrace(sourceName, "startCommonThreads", e);
            }
        }

        // start the login importer now
        try {
            threadName = "Groups and IDs Active Directory Import Thread";
            // Started for every license, after the Active Directory settings have been read above.
            LdapImportThread ldapImertThread = new LdapImportThread();
            new Thread( ldapImertThread ).start();
            if ( logging.getInstance().pmedReady() ) {
                logging.getInstance().pmed(sourceName, "startCommonThreads", "started "+threadName );
            }
        }
        
        catch ( Exception e ) {
            loggingEvent.systemError( "ERROR:unable to start the \""+threadName+"\"" );
            if ( logging.getInstance().perrReady() ) {
                logging.getInstance().perr(sourceName, "startCommonThreads", "ERROR:unable to start the "+threadName );
            }

            if ( logging.getInstance().perrReady() ) {
                logging.getInstance().perrStackTrace(sourceName, "startCommonThreads", e);
            }
        }

        // start the text file login importer now
        try {
            threadName = "Groups and IDs Text File Import Thread";

            // Skipped under a stats-only license, like the scheduler and the data import thread.
            if ( cfsCfgMaster.licenseFeatures.isStatsOnly() ) {
                if ( logging.getInstance().pmedReady() ) {
                    logging.getInstance().pmed(sourceName, "startCommonThreads", "DO NOT start "+threadName );
                }
            }

            else {
                TextFileImportThread textFileImportThread = new TextFileImportThread( ProxyServer.config );
                new Thread( textFileImportThread ).start();
                if ( logging.getInstance().pmedReady() ) {
                    logging.getInstance().pmed(sourceName, "startCommonThreads", "started "+threadName );
                }
            }
        }
        
        catch ( Exception e ) {
            loggingEvent.systemError( "ERROR:unable to start the \""+threadName+"\"" );
            if ( logging.getInstance().perrReady() ) {
                logging.getInstance().perr(sourceName, "startCommonThreads", "ERROR:unable to start the "+threadName );
            }

            if ( logging.getInstance().perrReady() ) {
                logging.getInstance().perrStackTrace(sourceName, "startCommonThreads", e);
            }
        }

        // start the data manager importer thread now
        try {
            threadName = "Data Manager Import Data Thread";

            if ( cfsCfgMaster.licenseFeatures.isStatsOnly() ) {
                if ( logging.getInstance().pmedReady() ) {
                    logging.getInstance().pmed(sourceName, "startCommonThreads", "DO NOT start "+threadName );
                }
            }

            else {
                DataImportThread dataImportThread = new DataImportThread();
                new Thread( dataImportThread ).start();
                if ( logging.getInstance().pmedReady() ) {
                    logging.getInstance().pmed(sourceName, "startCommonThreads", "started "+threadName );
                }
            }
        }
        
        catch ( Exception e ) {
            loggingEvent.systemError( "ERROR:unable to start the \""+threadName+"\"" );
            if ( logging.getInstance().perrReady() ) {
                logging.getInstance().perr(sourceName, "startCommonThreads", "ERROR:unable to start the "+threadName );
            }

            if ( logging.getInstance().perrReady() ) {
                logging.getInstance().perrStackTrace(sourceName, "startCommonThreads", e);
            }
        }

        // start the delete logfile thread 
        try {
            threadName = "Delete Logfiles Thread";

            // Runs only when the license enables logfile deletion.
            if ( !cfsCfgMaster.licenseFeatures.isDeleteLogfilesEnabled() ) {
                if ( logging.getInstance().pmedReady() ) {
                    logging.getInstance().pmed(sourceName, "startCommonThreads", "DO NOT start "+threadName );
                }
            }

            else {
                DeleteLogfilesThread deleteLogfilesThread = new DeleteLogfilesThread();
                new Thread( deleteLogfilesThread ).start();
                if ( logging.getInstance().pmedReady() ) {
                    logging.getInstance().pmed(sourceName, "startCommonThreads", "started "+threadName );
                }
            }
        }
        
        catch ( Exception e ) {
            loggingEvent.systemError( "ERROR:unable to start the \""+threadName+"\"" );
            if ( logging.getInstance().perrReady() ) {
                logging.getInstance().perr(sourceName, "startCommonThreads", "ERROR:unable to start the "+threadName );
            }

            if ( logging.getInstance().perrReady() ) {
                logging.getInstance().perrStackTrace(sourceName, "startCommonThreads", e);
            }
        }

        // start the Logfile/Import Data Sync Thread
        try {
            threadName = "Logfile/Import Data Sync Thread";
            // Started for every license with the shared configuration.
            LogfileXmlSyncThread logfileImportDataSyncThread = new LogfileXmlSyncThread( ProxyServer.config );
            new Thread( logfileImportDataSyncThread ).start();
            if ( logging.getInstance().pmedReady() ) {
                logging.getInstance().pmed(sourceName, "startCommonThreads", "started "+threadName );
            }
        }
        
        catch ( Exception e ) {
            loggingEvent.systemError( "ERROR:unable to start the \""+threadName+"\"" );
            if ( logging.getInstance().perrReady() ) {
                logging.getInstance().perr(sourceName, "startCommonThreads", "ERROR:unable to start the "+threadName );
            }

            if ( logging.getInstance().perrReady() ) {
                logging.getInstance().perrStackTrace(sourceName, "startCommonThreads", e);
            }
        }

        // start jetty
        try {
            threadName = "Jetty Web Server";
            
            // setup the base jetty file
            boolean jettyConfigCreated = FileUtils.createJettyConfig( ProxyServer.config.isHttpsEnabled() ? 1 : 0,
                                                                      ProxyServer.config.getBrowserCommunicationPort(),
                                                                      (cfsCfgMaster.licenseFeatures.isCyblock()?"cyblock":"cf") );

            // Resolves to jetty/etc/jetty.xml under the root path.
            File jettyFile = new File( utilProductPaths.createRootPath( "jetty"+utilProductPaths.getFileSeparator()+"etc"+utilProductPaths.getFileSeparator()+"jetty.xml" ) );

            // A missing file is reported ahead of a failed creation, so when both happen only the
            // missing file is logged.
            if ( !jettyFile.exists() ) {
                // problem
                if ( logging.getInstance().perrReady() ) {
                    logging.getInstance().perr(sourceName, "startCommonThreads", "DO NOT start "+threadName+
                               ". File ("+jettyFile.getCanonicalPath()+") does not exist." );
                }

                loggingEvent.systemError( "DO NOT start "+threadName+". File ("+jettyFile.getCanonicalPath()+") does not exist." );
            }

            else if ( !jettyConfigCreated ) {
                // problem
                if ( logging.getInstance().perrReady() ) {
                    logging.getInstance().perr(sourceName, "startCommonThreads", "DO NOT start "+threadName+". Errors realized attempting to create jetty configuration." );
                }

                loggingEvent.systemError( "DO NOT start "+threadName+". Errors attempting to create jetty configuration." );
            }

            else {
                Server jettyServer = new Server();
                // Jetty's XmlConfiguration applies the generated XML to the new Server before
                // start is called.
                new XmlConfiguration( new FileInputStream( jettyFile ) ).configure( jettyServer );
                jettyServer.start();
                if ( logging.getInstance().pmedReady() ) {
                    logging.getInstance().pmed(sourceName, "startCommonThreads", "started "+threadName );
                }
            }
        }

        catch ( Throwable a ) {
            loggingEvent.systemError( "ERROR:unable to start the \""+threadName+"\"" );
            if ( logging.getInstance().perrReady() ) {
                logging.getInstance().perr(sourceName, "startCommonThreads", "ERROR:unable to start the "+threadName );
            }

            if ( logging.getInstance().perrReady() ) {
                logging.getInstance().perrStackTrace(sourceName, "startCommonThreads", a);
            }
        }

        // start the web event handler thread
        try {
            threadName = "WCEventHandler";
            WCEventThread THREAD = WCEventThread.getInstance();
            // Runs the singleton event handler on a thread named after the step, making it easy to
            // find in thread dumps.
            Thread rhetT = new Thread( THREAD, threadName );
            rhetT.start();
        }
        
        catch ( Exception e ) {
            loggingEvent.systemError( "ERROR:unable to start the \""+threadName+"\"" );
            if ( logging.getInstance().perrReady() ) {
                logging.getInstance().perr(sourceName, "startCommonThreads", "ERROR:unable to start the "+threadName );
            }

            if ( logging.getInstance().perrReady() ) {
                logging.getInstance().perrStackTrace(sourceName, "startCommonThreads", e);
            }
        }
    }


    /**
     * Derived classes should override this to start any
     * special client/server threads and services not
     * started in startCommonThreads.
     */
    public void onStarted( ProxyServer proxyS ) {

    }

    /**
     * Derived classes should override this appropriately
     * so server and client can differ on what configuration
     * is loaded.
     */
    public void loadConfiguration() {
        // Replaces ProxyServer.config with a configuration loaded from the root path and file name
        // set in main.
        ProxyServer.config = new LocalCfgMaster( rootPath, configFile );
        ProxyServer.config.setLanguage( null );
        // Both manager fields get the same instance, so code reading either one sees the same XML
        // manager.
        cfsCfgMaster.xmgr = cfsCfgMaster.xmlManager = new cfsXmlManager( ProxyServer.config );
    }    
    
}
