/*
 * Starts the CyBlock server process. main stores the root path, configuration file name and
 * profile level in static cfs fields, then calls start2, which prepares product paths, categories,
 * report strings, the optional profiler, the event log and the shutdown hook. It then loads the
 * configuration into the shared static ProxyServer.config. If the load fails, start2 either
 * restarts or exits the process; otherwise it starts everything and may send the filter plugin a
 * reload signal. The constructor must run before start2, because start2 builds its paths from the
 * productDir the constructor sets.
 */
package wc.cyblock.server;

import java.util.ArrayList;

import unnamed.ProxyServer;
import unnamed.CategoryConstants;
import unnamed.CbsConfig;
import unnamed.CommandExecutor;
import unnamed.ConfigParameters;
import unnamed.FileUtils;
import unnamed.DateFormatter2;
import unnamed.OsInfo;
import unnamed.PacketReaderStarter;
import unnamed.PolicyRegistry;
import unnamed.ReportStrings;
import unnamed.StringUtil;

import wc.cf.server.cfs;
import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;
import wc.utils.utilShutdown;

/**
 * Cyblock Server
*/
public class cbs extends cfs
{
    /*-- Constants --------------------------------------------------------------------*/

    private static final String logTag = "cbs";

    /*-- Member Functions -------------------------------------------------------------*/

    public cbs()
    {
        // Used only as the method tag in the BEGIN and END log lines.
        String methodName = "constructor";

        if( logging.getInstance().pminReady() )
        {
            logging.getInstance().pmin(logTag, methodName, "BEGIN..."); 
        }

        // Static and shared with the base class; start2 passes this value to
        // utilProductPaths.reset, so it has to be set before start2 runs.
        cfs.productDir = "cyblock";

        if( logging.getInstance().pminReady() )
        {
            logging.getInstance().pmin(logTag, methodName, "END."); 
        }

    } // cbs constructor 

    public static void main(String[] args)
    {
        // Constructing the server first sets cfs.productDir, and no argument parsing depends on
        // it.
        cbs server = new cbs();

        // By default, give the main thread a name.
        Thread.currentThread().setName("cbs");

        // Once any argument is given, positions 1, 2 and 3 are read and position 0 is not; with no
        // arguments the cfs defaults stay in place.
        if (args.length > 0)
        {
            // The root path comes from the second argument, passed through
            // StringUtil.concatenateTokens with a double-quote token.
            cfs.rootPath = StringUtil.concatenateTokens(args[1], "\"");

            cfs.configFile = args[2];

            // The profile level comes from the fourth argument through DateFormatter2.parseInt
            // with 0 as its first argument; a level of 0 leaves profiling off in start2.
            cfs.profileLevel = DateFormatter2.parseInt(0, args[3]);
        }

        server.start2();

    } // main
    
    @Override
    public void start2()
    {
        // Set the location to save files and other info.
        utilProductPaths.reset(cfs.rootPath, cfs.productDir);

        CategoryConstants.loadSettings();

        ReportStrings.loadGlobalStrings();

        // Levels 1, 2 and 3 each pick a profiler mode; a level above 3 still adds the profiler but
        // sets no mode.
        if (cfs.profileLevel > 0)
        {
            // Get the profile log file.
            String profileFilePath = ConfigParameters.getParameter(utilProductPaths.createDbPath(cfs.configFile), "PROFILER_FILE");

            // If user didn't set the profiler file, use the following default.
            if (profileFilePath.equals(""))
            {
                // With a root path of /opt and a "/" separator, this gives
                // /opt/wc/cyblock/log/sprofile.html.
                profileFilePath = cfs.rootPath + utilProductPaths.getFileSeparator()
                        + "wc" + utilProductPaths.getFileSeparator()
                        + "cyblock" + utilProductPaths.getFileSeparator()
                        + "log" + utilProductPaths.getFileSeparator()
                        + "sprofile.html";
            }
            else if (profileFilePath.endsWith(".htm"))
            {
                // Extends an .htm suffix to .html, so "stats.htm" becomes "stats.html".
                profileFilePath += "l";
            }
            // The same path is handed to the proxy profiler at level 3.
            logging.getInstance().addProfiler(profileFilePath);

            if (cfs.profileLevel == 1)
            {
                logging.getInstance().setProfilerMinimum();
            }
            else if (cfs.profileLevel == 2)
            {
                logging.getInstance().setProfilerMedium();
            }
            else if (cfs.profileLevel == 3)
            {
                // Level 3 falls back to the medium level and starts the proxy profiler.
                cfs.profileLevel = 2;

                logging.getInstance().startProxyProfiler(profileFilePath, new ArrayList<>());
            }
        }

        // A failure to start the event log is only written to the error log, and startup continues
        // without stopping.
        try
        {
            logging.getInstance().startEventLog( utilProductPaths.getLogDirectory() );

            loggingEvent.system("Started");

        }
        catch( Exception ex )
        {
            if( logging.getInstance().perrReady() )
            {
                logging.getInstance().perrStackTrace( logTag, "startUp", ex );
            }
        }

        // Add the shutdown hook.
        // Not on Windows.
        if( ! OsInfo.isWindows())
        {
            // The hook is a utilShutdown instance that the runtime runs when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new utilShutdown());
        }


        // Load the configuration.
        loadConfiguration();

        // Initialize the settings.
        ProxyServer.config.initializeSettings();


        // initializeSettings and this check both run on the object that loadConfiguration has just
        // assigned, which is why the load comes first.
        if (ProxyServer.config.isOptionEnabled(1) == false)
        {
            // Load configuration unsuccessful.
            if (ProxyServer.config.isRestartRequested())
            {
                // After a restart the method returns without calling startAll.
                loggingEvent.system("Loading configuration requested restart...");
                ProxyServer.config.restartIfNeeded();
                loggingEvent.system("Loading configuration requested restart...DONE");
            }
            else
            {
                // Load configuration unsuccessful.
                String msg = cfsCfgMaster.licenseFeatures.getDisplayName() +
                        " Could NOT retrieved configuration...";
                // The two messages are logged separately, each behind its own readiness check.
                if( logging.getInstance().pminReady() )
                {
                    logging.getInstance().pmin(logTag, "startUp", msg);
                }
    
                if( logging.getInstance().pminReady() )
                {
                    logging.getInstance().pmin(logTag, "startUp", 
                            cfsCfgMaster.licenseFeatures.getDisplayName() +
                            " Terminating NOW!" );
                }
    
                loggingEvent.systemError("Unable to load the list. Stopped.");
    
    
                // Exit status 1 ends the process before startAll can run.
                System.exit(1);
            }
        }
        else
        {
            // A fresh ProxyServer is created for each successful start and passed to startAll;
            // onStarted is the override that takes this same type.
            ProxyServer appContext= new ProxyServer();
            startAll(appContext);
            
            // If the filter plugin is installed, send it a reload signal.
            if(cfsCfgMaster.licenseFeatures.isCyblockEnabled() && 
                    ProxyServer.config.isFilterPluginInstalled2())
            {
                // The reload signal is sent first, and then the URL built by buildUrl is recorded
                // through the config's audit handler.
                ProxyServer.config.sendFilterReloadCfg();
                ProxyServer.config.auditHandler.record(ProxyServer.config.buildUrl());
            }
        }

    } // start2

    /**
     * Does its work only when the Sniffer feature is licensed: it starts the packet reader threads
     * and then retires the sniffer startup script and service.
     */
    @Override
    public void onStarted(ProxyServer appContext)
    {
        // The log tag keeps the name startSpecificThreads, even though the method is onStarted.
        final String methodName = "startSpecificThreads";

        Thread thread = null;

        // If Sniffer is enabled, start the packet reader threads.
        // If the S99 script is also present, remove it and stop Sniffer.
        if( cfsCfgMaster.licenseFeatures.isSnifferEnabled() == true)
        {
            PacketReaderStarter.startPacketReaderThreads();
        }

        // The file is checked again after the delete; the service is stopped only if the script is
        // really gone.
        if( cfsCfgMaster.licenseFeatures.isSnifferEnabled() == true &&
                FileUtils.fileExists("/etc/rc.d/rc3.d/S99sniffer") == true)
        {
            FileUtils.deleteFile("/etc/rc.d/rc3.d/S99sniffer");

            if( FileUtils.fileExists("/etc/rc.d/rc3.d/S99sniffer") == true)
            {
                if( logging.getInstance().perrReady() )
                {
                    logging.getInstance().perr(logTag, methodName, "unable to remove S99sniffer");
                }

                loggingEvent.systemError( "unable to remove S99sniffer" );
            }
            else
            {
                String cmd = "service sniffer stop";
                
                CommandExecutor ce = new CommandExecutor();
                
                // The stop command and the chkconfig listing both only log their output, so a
                // failure in either one does not stop startup.
                if( ce.executeLogged(cmd) == false )
                {
                    if( logging.getInstance().perrReady() )
                    {
                        logging.getInstance().perr(logTag, methodName, "ERROR: " + cmd);
                    }
        
                    // Log the error.
                    if( logging.getInstance().perrReady() )
                    {
                        logging.getInstance().perr(logTag, methodName, "ERROR result:\n" + ce.getOutput());
                    }
                }
                else
                {
                    // Log the result.
                    if( logging.getInstance().pdebugReady() )
                    {
                        logging.getInstance().pdebug(logTag, methodName, "result:\n" + ce.getOutput());
                    }
                }
        
        
                String chkconfigCmd = "chkconfig --list sniffer";
                
                CommandExecutor chkconfigCe= new CommandExecutor();
                
                if( chkconfigCe.executeLogged(chkconfigCmd) == false )
                {
                    if( logging.getInstance().perrReady() )
                    {
                        logging.getInstance().perr(logTag, methodName, "ERROR: " + chkconfigCmd);
                    }
        
                    // Log the error.
                    if( logging.getInstance().perrReady() )
                    {
                        logging.getInstance().perr(logTag, methodName, "ERROR result:\n" + chkconfigCe.getOutput());
                    }
                }
                else
                {
                    // Log the result.
                    if( logging.getInstance().pdebugReady() )
                    {
                        logging.getInstance().pdebug(logTag, methodName, "result:\n" + chkconfigCe.getOutput());
                    }
                }
            }            
        }        

    } // void startSpecificThreads() 


    /**
     * setCyBlockFamilyMode runs before CbsConfig is built, so the policy registry is already in
     * that mode when the configuration is constructed.
     */
    @Override
    public void loadConfiguration()
    {        
        // The filter server's policies hold the CyBlock family's startup block policies.
        PolicyRegistry.getInstance().setCyBlockFamilyMode();

        // Replaces the shared static config that start2 and onStarted read.
        ProxyServer.config = new CbsConfig(cfs.rootPath, cfs.configFile);

        // Set the default language.
        ProxyServer.config.setLanguage( null );
    }

}
