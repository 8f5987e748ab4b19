package wc.utils.logging;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import unnamed.ConfigFile;
import unnamed.DateUtil;
import unnamed.EventLogHandler;
import unnamed.FileUtils;
import unnamed.HtmlEventLogFormatter;
import unnamed.LruCache;
import unnamed.ProfilerFormatter;
import unnamed.ProfilerLogFilter;
import unnamed.ProfilerLogFormatter;
import unnamed.ProtocolAnalyzerFormatter;
import unnamed.ProxyLogFormatter;
import unnamed.ProxyLogger;
import unnamed.RemoteLogReceiverThread;
import unnamed.RemoteLogTransmitterHandler;
import unnamed.RtmProtocolBufferHandler;
import unnamed.RtmProtocolFormatter;
import unnamed.RtmProtocolLogFilter;
import unnamed.RtmWebBufferHandler;
import unnamed.RtmWebFormatter;
import unnamed.RtmWebLogFilter;
import unnamed.SystemUtils;

import wc.utils.utilProductPaths;

/**
 * Wrapper class to encapsulate all the functionality for logging
 */
public class logging {

    private static final String CURRENT_CLASS_NAME = "logging";

    //singleton instance of class
    private static final logging instance = new logging();

    //jdk logManager object to be used to correctly work with proxy logger
    private final LogManager loggerManager;

    //strong references to all loggers to avoid GC from collecting them
    private final HashSet<Logger> loggers;

    //logger object to be used to log message to proxy
    private static final String TYPE_PROXY = "wc.proxy";
    private final Object proxyLock = new Object();
    private Logger proxyLogger = null;
    private String proxyDirectory = null;

    //logger object to be used to log message to firewall
    private static final String TYPE_FIREWALL = "wc.firewall";
    private final Object firewallLock = new Object();
    private Logger firewallLogger = null;
    private String firewallDirectory = null;

    //logger object to be used to log message to the protocol analyzer
    private static final String TYPE_PROTOCOL_ANALYZER = "wc.protocol.analyzer";
    private final Object protocolAnalyzerLock = new Object();
    private Logger protocolAnalyzerLogger = null;
    private String protocolAnalyzerDirectory = null;

    //logger object to be used for profiling
    private static final String TYPE_PROFILER = "wc.profiler";
    private Logger profilerLogger = null;
    private String profilerFilename = null;

    //keep track of profiling counts
    private static long pminCount = 0;
    private static long pmedCount = 0;
    private static long pdebugCount = 0;
    private static long psapCount = 0;
    private static long perrCount = 0;

    //filtered ips for profiling on proxy
    public List<String> proxyProfilerFilterList = new ArrayList<>();

    //Traffic Monitor object to be used for Web
    private static final String TYPE_RTM_WEB = "wc.rtm.web";
    private Logger rtmWebLogger = null;
    private LruCache<String, Logger> rtmWebLoggingMap;

    //Traffic Monitor object to be used for Protocol
    private static final String TYPE_RTM_PROTOCOL = "wc.rtm.protocol";
    private Logger rtmProtocolLogger = null;

    //logger object used to transmit the proxy log to a remote location
    //and the thread which receives remote proxy logs into the current JVM
    private static final String TYPE_PROXY_REMOTE_TRANSMIT = "wc.proxy.remote.transmit";
    private final Object proxyRemoteTransmitLock = new Object();
    private Logger proxyRemoteTransmitLogger = null;
    private RemoteLogReceiverThread proxyRemoteReceiverThread;

    //keep track of the caterror html file reference
    private static FileUtils fileUtil = new FileUtils();
    private static ConfigFile caterrFileInfo = null;


    //logger object to be used to log events
    private static final String TYPE_EVENT = "wc.event";
    private final Object eventLock = new Object();
    private Logger eventLogger = null;
    private String eventDirectory = null;

    //logger object to be used to log message to interface
    private static final String TYPE_INTERFACE = "wc.interface";
    private final Object interfaceLock = new Object();
    private Logger interfaceLogger = null;
    private String interfaceDirectory = null;

    //keep track of log statistics
    private static long totalRemoteWeb = 0;
    private static long totalLocalWeb = 0;
    private static long totalLocalProtocol = 0;
    private static long totalLocalProtocolAnalyzer = 0;


    //constructor
    public logging() {

        //initialize the logging manager object instance
        loggerManager = LogManager.getLogManager();

        //initialize the strong reference hashset of loggers
        loggers = new HashSet<>();

        //init the lrucache of loggers
        rtmWebLoggingMap = new LruCache<>(32);

        //remove anything from the global logger
        //the cause of this is from when you instantiate a logger for the first time
        //then the global handlers get assigned to it
        //so to reset we have to access the global logger, remove any handlers and let it get garbage collected
        this.removeGlobalHandler();
    }

    //singleton access to class
    public static logging getInstance() {
        return instance;
    }

    //used to remove the global logging handlers
    private void removeGlobalHandler() {
        try {

            //get the global logger object
            Logger globalLogger = this.loggerManager.getLogger("");

            //make sure is not null
            if (globalLogger != null) {

                //get all handlers for it
                Handler[] list = globalLogger.getHandlers();

                //make sure there are any
                if ((list != null) && (list.length > 0)) {

                    //remove the first handler
                    globalLogger.removeHandler(list[0]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    //proxy startup handling
    public void startProxy() {
        this.startProxy(this.proxyDirectory);
    }

    public void startProxy(String proxyDirectory) {
        this.startProxy(proxyDirectory, getCurrentLogfileDate());
    }

    public void startProxy(String proxyDirectory, String logfileDate) {

        // ProxyLogger owns the proxy file. Here the directory is only remembered and the logger
        // reference cached for the null checks in addProxyLog. logfileDate is not passed on.
        ProxyLogger.startLogging(proxyDirectory);
        this.proxyDirectory = proxyDirectory;

        //assign the real logger field accordingly
        this.proxyLogger = ProxyLogger.getLogger();

        //reset stats
        resetStats();
    }

    //rotating proxy - does nothing
    public void rotateProxyLogfile(String logfileDate) {
    }

    public void stopProxy() {
        ProxyLogger.stopLogging();
        this.proxyLogger = null;
        toProfiler();
    }

    public void restartProxy() {
        this.restartProxy(this.proxyDirectory);
    }

    public void restartProxy(String directory) {
        stopProxy();
        //sleep for 1 second
        SystemUtils.sleepAndLog(1000L);
        startProxy(directory);
    }

    public void addProxyLog(LogRecord record) {

        //local
        if (this.proxyLogger != null) {
            // The record is logged through ProxyLogger.getLogger() rather than the cached field.
            // The local counter only counts non-null records.
            ProxyLogger.getLogger().log(record);

            if (record != null) {
                totalLocalWeb = totalLocalWeb + 1;
            }
        }

        //remote
        try {
            // Remote transmission is independent of local logging: it runs whenever a transmitter
            // is attached, even if the proxy was never started.
            if ((this.proxyRemoteTransmitLogger != null) && (record != null)) {
                this.proxyRemoteTransmitLogger.log(record);
                totalRemoteWeb = totalRemoteWeb + 1;
            }
        } catch (Exception e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "addProxyLog:1", e);
            }
        }
    }

    public void addProxyLog(StringBuffer message) {
        this.addProxyLog(message.toString());
    }

    public void addProxyLog(String message) {

        //local
        ProxyLogger.getLogger().log(Level.INFO, message);
        if (this.proxyLogger != null) {
            totalLocalWeb = totalLocalWeb + 1;
        }
    }

    //starts the thread which receives remote proxy logs
    public void startProxyRemoteReceiverThread(String logDirectory) {
        try {
            proxyRemoteReceiverThread = new RemoteLogReceiverThread(logDirectory);
            proxyRemoteReceiverThread.start();

            if (getInstance().pdebugReady()) {
                logging.getInstance().pdebug(CURRENT_CLASS_NAME, "startProxyRemoteReceiverThread", "started Local Proxy Logging Remote Receiver Thread");
            }
        } catch (Exception e) {
            if (this.perrReady()) {
                this.perrStackTrace(CURRENT_CLASS_NAME, "startProxyRemoteReceiverThread", e);
            }
        }
    }

    public void stopProxyRemoteReceiverThread() {
        try {
            if (proxyRemoteReceiverThread != null) {
                proxyRemoteReceiverThread.terminate();
            }
        } catch (Exception e) {
            if (this.perrReady()) {
                this.perrStackTrace(CURRENT_CLASS_NAME, "stopProxyRemoteReceiverThread", e);
            }
        }

        if (this.pdebugReady()) {
            this.pdebug(CURRENT_CLASS_NAME, "stopProxyRemoteReceiverThread", "stopped Local Proxy Logging Remote Receiver Thread");
        }
    }

    //start proxy remote transmitter
    public void startProxyRemoteTransmitter(String targetName, String logDirectory) {
        // Default ports are 7981 for the target and 7980 for the receive hub.
        this.startProxyRemoteTransmitter(targetName, 7981, logDirectory, 7980);
    }

    public void startProxyRemoteTransmitter(String targetName, int targetPort, String logDirectory, int targetReceiveHubPort) {

        if (this.pminReady()) {
            this.pmin(CURRENT_CLASS_NAME, "startProxyRemoteTransmitter", "Proxy logging remote transmission being turned ON.");
        }

        try {
            //local it
            synchronized (this.proxyRemoteTransmitLock) {

                //get a logger for it
                this.proxyRemoteTransmitLogger = Logger.getLogger(TYPE_PROXY_REMOTE_TRANSMIT);
                // Calling start again adds another transmitter handler to the same named logger,
                // because no check for existing handlers is made here.
                this.loggerManager.addLogger(this.proxyRemoteTransmitLogger);

                //prepare the IPC handler
                Handler rtmHandler = new RemoteLogTransmitterHandler(targetName, targetPort, logDirectory, targetReceiveHubPort);

                //format is readable
                rtmHandler.setFormatter(new ProxyLogFormatter(false));

                //attach the handler to the logger
                this.proxyRemoteTransmitLogger.addHandler(rtmHandler);
                this.proxyRemoteTransmitLogger.setLevel(Level.INFO);

                //this next line is critical
                //it tells the jvm that you do not want it to use the handlers of the parent as well
                this.proxyRemoteTransmitLogger.setUseParentHandlers(false);

                //output the loggers and their handlers
                toProfiler();

            }

        } catch (Exception e) {
            if (this.perrReady()) {
                this.perrStackTrace(CURRENT_CLASS_NAME, "startProxyRemoteTransmitter", e);
            }
        }
    }

    //stop proxy remote transmitter
    public void stopProxyRemoteTransmitter() {

        if (this.pminReady()) {
            this.pmin(CURRENT_CLASS_NAME, "stopProxyRemoteTransmitter", "Proxy logging remote transmission being turned OFF.");
        }

        try {
            //local it
            synchronized (this.proxyRemoteTransmitLock) {

                //validate for nulls
                if (this.proxyRemoteTransmitLogger != null) {

                    //disable logging
                    this.proxyRemoteTransmitLogger.setLevel(Level.OFF);

                    //get all my handlers
                    Handler[] handlers = this.proxyRemoteTransmitLogger.getHandlers();
                    for (Handler h : handlers) {
                        if (h instanceof RemoteLogTransmitterHandler) {
                            ((RemoteLogTransmitterHandler) h).flush();
                            ((RemoteLogTransmitterHandler) h).close();
                            this.proxyRemoteTransmitLogger.removeHandler(h);
                        }
                    }

                    //say goodbye to the logger
                    this.proxyRemoteTransmitLogger = null;

                    //output the loggers and their handlers
                    toProfiler();
                }

            }

        } catch (Exception e) {
            if (this.perrReady()) {
                this.perrStackTrace(CURRENT_CLASS_NAME, "stopProxyRemoteTransmitter", e);
            }
        }
    }

    //firewall startup setting the listeners
    public void startFirewall() {
        this.startFirewall(this.firewallDirectory);
    }

    public void startFirewall(String firewallDirectory) {
        this.startFirewall(firewallDirectory, getCurrentLogfileDate());
    }

    public void startFirewall(String firewallDirectory, String logfileDate) {

        //filename
        StringBuffer fileName = new StringBuffer(firewallDirectory)
                .append(utilProductPaths.getFileSeparator())
                .append(getFirewallLogfileName(logfileDate));
        // The directory is remembered so that the no-argument start and restart overloads, and
        // rotation, can reuse it.
        this.firewallDirectory = firewallDirectory;

        try {
            //local it
            synchronized (this.firewallLock) {

                //get a logger for it
                this.firewallLogger = Logger.getLogger(TYPE_FIREWALL);
                this.loggerManager.addLogger(this.firewallLogger);

                //check the handlers
                Handler[] existingHandlers = getFirewall().getHandlers();
                // Starting twice without a stop keeps the first handler and file. The new
                // logfileDate then has no effect until stopFirewall removes it.
                if (existingHandlers.length > 0) {
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(CURRENT_CLASS_NAME, "startFirewall", "ERROR:there is already a handler assigned. cannot add another.");
                    }
                } else {

                    //flag to know if we need to create the header
                    boolean needToCreateHeader = (!FileUtils.fileExists(fileName.toString()));

                    //prepare the file handler
                    Handler fileHandler = new FileHandler(fileName.toString(), true);

                    //readable format
                    fileHandler.setFormatter(new ProxyLogFormatter(needToCreateHeader));

                    //attach the handler to the logger
                    Logger logger = getFirewall();
                    logger.addHandler(fileHandler);
                    logger.setLevel(Level.INFO);

                    //this next line is critical
                    //it tells the jvm that you do not want it to use the handlers of the parent as well
                    logger.setUseParentHandlers(false);

                    if (this.pminReady()) {
                        this.pmin(CURRENT_CLASS_NAME, "startFirewall", "Firewall local logging is turned ON(" + getFirewallLogfileName(logfileDate) + ").");
                    }

                    //output the loggers and their handlers
                    toProfiler();
                }
            }

        } catch (Exception e) {
            if (this.perrReady()) {
                this.perrStackTrace(CURRENT_CLASS_NAME, "startFirewall", e);
            }
        }

        //reset stats
        resetStats();

    }

    //rotating firewall
    public void rotateFirewallLogfile(String logfileDate) {

        //info
        if (logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(CURRENT_CLASS_NAME, "rotateFirewallLogfile", "rotating protocol logfile");
        }
        // The firewall is stopped before it is started again. This releases the FileHandler, so
        // startFirewall's existing-handler check passes and the new dated file is opened.
        loggingEvent.system("rotating protocol log");

        //stop protocol
        stopFirewall();

        //start again with new file
        startFirewall(this.firewallDirectory, logfileDate);

    }

    public void stopFirewall() {

        if (this.pminReady()) {
            this.pmin(CURRENT_CLASS_NAME, "stopFirewall", "Firewall local logging is being turned OFF.");
        }

        //local it
        synchronized (this.firewallLock) {

            //validate for nulls
            if (this.firewallLogger == null) {
                if (this.perrReady()) {
                    this.perr(CURRENT_CLASS_NAME, "stopFirewall", "ERROR:firewallLogger is null");
                }
            } else {

                //disable logging
                this.firewallLogger.setLevel(Level.OFF);

                //get all my handlers
                Handler[] handlers = getFirewall().getHandlers();
                for (Handler h : handlers) {
                    if (h instanceof FileHandler) {
                        ((FileHandler) h).flush();
                        ((FileHandler) h).close();
                        this.firewallLogger.removeHandler(h);
                    }
                }

                //say goodbye to the logger
                this.firewallLogger = null;

                //output the loggers and their handlers
                toProfiler();
            }
        }
    }

    public void restartFirewall() {
        this.restartFirewall(this.firewallDirectory);
    }

    public void restartFirewall(String directory) {
        stopFirewall();
        //sleep for 1 second
        SystemUtils.sleepAndLog(1000L);
        startFirewall(directory);
    }

    public void addFirewallLog(StringBuffer message) {
        this.addFirewallLog(message.toString());
    }

    public void addFirewallLog(String message) {
        // Messages are silently dropped while the firewall is stopped, and the counter only counts
        // messages actually handed to the logger.
        if (this.firewallLogger != null) {
            this.firewallLogger.log(Level.INFO, message);
            totalLocalProtocol = totalLocalProtocol + 1;
        }
    }

    //add a profiler to the jvm
    public void addProfiler(String filename) {

        //set the profiler filename accordingly
        this.profilerFilename = filename;

        //get a logger for it 
        this.profilerLogger = Logger.getLogger(TYPE_PROFILER);
        this.loggerManager.addLogger(this.profilerLogger);

        try {

            //if it is already set then do not add as a handler
            if (getProfiler().getHandlers().length > 0) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(CURRENT_CLASS_NAME, "addProfiler", "ERROR:there is already a handler assigned. cannot add another.");
                }
            } else {

                //prepare the file handler
                Handler fileHandler = new FileHandler(this.profilerFilename, false);

                //we will set it to this formatter
                fileHandler.setFormatter(new ProfilerFormatter());

                //attach the handler to the logger
                Logger logger = getProfiler();
                logger.addHandler(fileHandler);
                // The profiler is created silent at OFF. A caller such as setProfilerMinimum or
                // setProfilerMedium raises the level afterwards.
                logger.setLevel(Level.OFF);

                //this next line is critical
                //it tells the jvm that you do not want it to use the handlers of the parent as well
                logger.setUseParentHandlers(false);

                //output the loggers and their handlers
                toProfiler();
            }
        } catch (Exception e) {
            if (this.perrReady()) {
                this.perrStackTrace(CURRENT_CLASS_NAME, "addProfiler", e);
            }
        }

    }

    //set the profiling to minimum
    public void setProfilerMinimum() {
        if (this.profilerLogger == null) {
            if (this.perrReady()) {
                this.perr(CURRENT_CLASS_NAME, "setProfilerMinimum", "ERROR:profilerLogger is null");
            }
        } else {

            //reset the file
            resetProfiler();

            //re-initialize
            addProfiler(this.profilerFilename);

            //assign the level
            this.profilerLogger.setLevel(pminLevelGet());

            if (this.pminReady()) {
                this.pmin(CURRENT_CLASS_NAME, "setProfilerMinimum", "The current profiling is pmin(minimum).");
            }
            dumpReadyLevels();
        }
    }

    //set the profiling to medium
    public void setProfilerMedium() {
        if (this.profilerLogger == null) {
            if (this.perrReady()) {
                this.perr(CURRENT_CLASS_NAME, "setProfilerMedium", "ERROR:profilerLogger is null");
            }
        } else {

            //reset the file
            resetProfiler();

            //re-initialize
            addProfiler(this.profilerFilename);

            //assign the level
            this.profilerLogger.setLevel(pmedLevelGet());

            if (this.pmedReady()) {
                this.pmed(CURRENT_CLASS_NAME, "setProfilerMedium", "The current profiling is pmed(medium)");
            }
            dumpReadyLevels();
        }
    }

    //turns the profiler off and removes its handlers
    public void resetProfiler() {

        if (this.pminReady()) {
            this.pmin(CURRENT_CLASS_NAME, "resetProfiler", "Profiling is being turned OFF.");
        }

        if (this.profilerLogger == null) {
            if (this.perrReady()) {
                this.perr(CURRENT_CLASS_NAME, "resetProfiler", "ERROR:profilerLogger is null");
            }
        } else {

            //disable logging
            this.profilerLogger.setLevel(Level.OFF);

            //get all my handlers
            Handler[] handlers = getProfiler().getHandlers();
            for (Handler h : handlers) {
                ((FileHandler) h).flush();
                ((FileHandler) h).close();
                this.profilerLogger.removeHandler(h);
            }

        }
    }

    /*
     * ****************************************************************
     * TRAFFIC MONITOR - WEB METHODS
	 *****************************************************************
     */
    //set the logging traffic monitor defaults
    public void addRtmWeb(loggingRtmFilterData loggingData, String sessionId, int logBufferSize) {

        /*
         * looks like you have to keep a strong reference to all
         * loggers so the singleton logging mgr does not remove
         * the active loggers.  therefore in order to keep track
         * of a logger for a session as well as be able to
         * attach and detach it from a process, you know need to
         * always keep a strong reference to it.
         * OK - so keep a strong reference to the root rtm topic logger
         * and keep a strong reference to their session logger as well
         */
        try {

            //get a logger for it 
            this.rtmWebLogger = Logger.getLogger(TYPE_RTM_WEB);

            //this next line is critical
            //it tells the jvm that you do not want it to use the handlers of the parent as well
            //this means that web will always display the plain log and not the rtm
            this.rtmWebLogger.setUseParentHandlers(false);

            //register it with the logger manager
            this.loggerManager.addLogger(this.rtmWebLogger);

            //also create and keep the session based as well
            Logger webSessionLogger = Logger.getLogger(TYPE_RTM_WEB + "." + sessionId);
            this.loggerManager.addLogger(webSessionLogger);

            //add a strong reference of this logger to our lrucache
            this.rtmWebLoggingMap.put(TYPE_RTM_WEB + "." + sessionId, webSessionLogger);

            //if it is already set then do not add as a handler
            Logger rtmLogger = getRtmWeb(sessionId);
            rtmLogger.setLevel(Level.INFO);

            //this next line is critical
            //it tells the jvm that you do not want it to use the handlers of the parent as well
            //this means that web will always display the plain log and not the rtm
            rtmLogger.setUseParentHandlers(false);

            //make sure there are no handlers alreayd attached
            Handler[] existingHandlers = rtmLogger.getHandlers();
            // Logger.getLogger returns the same instance for a name while it is alive. A second
            // addRtmWeb for the same session therefore finds the existing buffer handler and keeps
            // it; the new filter and buffer size are ignored.
            if (existingHandlers.length > 0) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(CURRENT_CLASS_NAME, "addRtmWeb", "ERROR:there is already a handler assigned. cannot add another.");
                }
            } else {

                //prepare the web buffer logging
                Handler rtmHandler = new RtmWebBufferHandler(logBufferSize);

                //readable format
                rtmHandler.setFormatter(new RtmWebFormatter());

                //filter settings
                rtmHandler.setFilter(new RtmWebLogFilter(loggingData));

                //assign the handler to our logging
                rtmLogger.addHandler(rtmHandler);

                //output the loggers and their handlers
                toProfiler();
            }
        } catch (Exception e) {
            if (this.perrReady()) {
                this.perrStackTrace(CURRENT_CLASS_NAME, "addRtmWeb", e);
            }
        }
    }

    public void resumeRtmWeb(String sessionId) {
        try {
            //get the session logger
            Logger rtmLogger = getRtmWeb(sessionId);

            //make sure its valid
            if (rtmLogger == null) {
                if (this.perrReady()) {
                    this.perr(CURRENT_CLASS_NAME, "resumeRtmWeb", "ERROR:rtmWebLogger for sessionId(" + sessionId + ") is null");
                }
            } else {
                //enable logging
                rtmLogger.setLevel(Level.INFO);
            }
        } catch (Exception e) {
            if (this.perrReady()) {
                this.perrStackTrace(CURRENT_CLASS_NAME, "resumeRtmWeb", e);
            }
        }
    }

    public void pauseRtmWeb(String sessionId) {
        try {
            //get the session logger
            Logger rtmLogger = getRtmWeb(sessionId);

            //make sure its valid
            if (rtmLogger == null) {
                if (this.perrReady()) {
                    this.perr(CURRENT_CLASS_NAME, "pauseRtmWeb", "ERROR:rtmWebLogger for sessionId(" + sessionId + ") is null");
                }
            } else {
                //disable logging
                rtmLogger.setLevel(Level.OFF);
            }
        } catch (Exception e) {
            if (this.perrReady()) {
                this.perrStackTrace(CURRENT_CLASS_NAME, "pauseRtmWeb", e);
            }
        }
    }

    public void removeRtmWeb(String sessionId) {
        try {
            //get the session logger
            Logger rtmLogger = getRtmWeb(sessionId);

            //validate for nulls
            if (rtmLogger != null) {

                //disable logging
                rtmLogger.setLevel(Level.OFF);

                //get all my handlers
                Handler[] handlers = rtmLogger.getHandlers();
                for (Handler h : handlers) {
                    if (h instanceof RtmWebBufferHandler) {
                        ((RtmWebBufferHandler) h).flush();
                        ((RtmWebBufferHandler) h).close();
                        rtmLogger.removeHandler(h);
                    }
                }

                //say goodbye to the logger
                rtmLogger = null;

                //remove it from the lrucache
                this.rtmWebLoggingMap.remove(TYPE_RTM_WEB + "." + sessionId);

                //output the loggers and their handlers
                toProfiler();

            }
        } catch (Exception e) {
            if (this.perrReady()) {
                this.perrStackTrace(CURRENT_CLASS_NAME, "removeRtmWeb", e);
            }
        }
    }

    public void addRtmWebLog(LogRecord record) {
        // Records are fanned out only after addRtmWeb has run at least once, since that is what
        // sets rtmWebLogger. Each session's own level and filter then decide whether the record is
        // kept.
        if (this.rtmWebLogger != null) {

            //get all the session rtm web loggers in current jvm
            ArrayList<Logger> allRtm = getAllRtmWeb();

            //cycle through my list
            for (Logger webLoggerAllRtm : allRtm) {

                //add it to the logger and handler
                webLoggerAllRtm.log(record);
            }
        }
    }

    //this method is used to get all RTM Web Loggers in the current JVM
    private ArrayList<Logger> getAllRtmWeb() {

        //prepare my return array
        ArrayList<Logger> list = new ArrayList<>();

        //get an enumeration of all the loggers
        Enumeration<String> en = this.loggerManager.getLoggerNames();

        //cycle through the enumeration and only add the RTM Web which pertain to a session
        while (en.hasMoreElements()) {
            //get the element
            String element = en.nextElement();

            //see if it starts with the RTM Web topic name and is not itself
            if (element.startsWith(TYPE_RTM_WEB) && !element.equals(TYPE_RTM_WEB)) {
                Logger l = this.loggerManager.getLogger(element);
                if (l != null) {
                    list.add(l);
                }
            }
        }
        return list;
    }

    //return the content of the buffer for this specific session
    public StringBuffer pushRtmWeb(String sessionId) {

        //prepare my return container
        StringBuffer output = new StringBuffer();

        //get the session logger for this session
        Logger rtmLogger = getRtmWeb(sessionId);
        if (rtmLogger == null) {
            if (this.perrReady()) {
                this.perr(CURRENT_CLASS_NAME, "pushRtmWeb", "ERROR:rtmWebLogger for sessionId(" + sessionId + ") is null");
            }
        } else {

            //get all my handlers
            Handler[] handlers = rtmLogger.getHandlers();
            for (Handler h : handlers) {
                if (h instanceof RtmWebBufferHandler) {
                    if (h != null) {

                        //process and get the output
                        ((RtmWebBufferHandler) h).formatRecords();

                        //check to see if I need to put together the content
                        if (((RtmWebBufferHandler) h).hasOutput()) {

                            //get the other components
                            RtmWebFormatter f = (RtmWebFormatter) h.getFormatter();

                            //put it together
                            output.append(f.getHeader());
                            output.append(f.getLabel());
                            // takeOutput hands over the formatted rows, and the row counter is
                            // reset afterwards. A following push with no new records therefore
                            // appends nothing, not even a header.
                            output.append(((RtmWebBufferHandler) h).takeOutput().toString());
                            output.append(f.getFooter());

                            //reset the counter since I have displayed all rows etc...
                            f.resetRowCounter();
                        }
                    }
                }
            }
        }
        return output;
    }

    /*
     * ****************************************************************
     * TRAFFIC MONITOR - PROTOCOL METHODS
	 *****************************************************************
     */
    //set the logging traffic monitor defaults
    public void addRtmProtocol(loggingRtmProtocolFilterData loggingData, String sessionId, int logBufferSize) {
        try {

            //get a logger for it
            this.rtmProtocolLogger = Logger.getLogger(TYPE_RTM_PROTOCOL);

            //this next line is critical
            //it tells the jvm that you do not want it to use the handlers of the parent as well
            //this means that web will always display the plain log and not the rtm
            this.rtmProtocolLogger.setUseParentHandlers(false);

            //keep as strong reference
            addLoggerStrongReference(this.rtmProtocolLogger);
            addLoggerStrongReference(Logger.getLogger(TYPE_RTM_PROTOCOL + "." + sessionId));

            //if it is already set then do not add as a handler
            Logger rtmLogger = getRtmProtocol(sessionId);
            rtmLogger.setLevel(Level.INFO);

            //this next line is critical
            //it tells the jvm that you do not want it to use the handlers of the parent as well
            //this means that web will always display the plain log and not the rtm
            rtmLogger.setUseParentHandlers(false);

            //make sure there are no handlers alreayd attached
            Handler[] existingHandlers = rtmLogger.getHandlers();
            if (existingHandlers.length > 0) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(CURRENT_CLASS_NAME, "addRtmProtocol", "ERROR:there is already a handler assigned. cannot add another.");
                }
            } else {

                //prepare the protocol buffer logging
                Handler rtmHandler = new RtmProtocolBufferHandler(logBufferSize);

                //readable format
                rtmHandler.setFormatter(new RtmProtocolFormatter());

                //filter settings
                rtmHandler.setFilter(new RtmProtocolLogFilter(loggingData));

                //assign the handler to our logging
                rtmLogger.addHandler(rtmHandler);

                //output the loggers and their handlers
                toProfiler();
            }
        } catch (Exception e) {
            if (this.perrReady()) {
                this.perrStackTrace(CURRENT_CLASS_NAME, "addRtmProtocol", e);
            }
        }
    }

    public void resumeRtmProtocol(String sessionId) {
        try {
            //get the session logger
            Logger rtmLogger = getRtmProtocol(sessionId);

            //make sure its valid
            if (rtmLogger == null) {
                if (this.perrReady()) {
                    this.perr(CURRENT_CLASS_NAME, "resumeRtmProtocol", "ERROR:rtmProtocolLogger for sessionId(" + sessionId + ") is null");
                }
            } else {
                //enable logging
                rtmLogger.setLevel(Level.INFO);
            }
        } catch (Exception e) {
            if (this.perrReady()) {
                this.perrStackTrace(CURRENT_CLASS_NAME, "resumeRtmProtocol", e);
            }
        }
    }

    public void pauseRtmProtocol(String sessionId) {
        try {
            //get the session logger
            Logger rtmLogger = getRtmProtocol(sessionId);

            //make sure its valid
            if (rtmLogger == null) {
                if (this.perrReady()) {
                    this.perr(CURRENT_CLASS_NAME, "pauseRtmProtocol", "ERROR:rtmProtocolLogger for sessionId(" + sessionId + ") is null");
                }
            } else {
                //disable logging
                rtmLogger.setLevel(Level.OFF);
            }
        } catch (Exception e) {
            if (this.perrReady()) {
                this.perrStackTrace(CURRENT_CLASS_NAME, "pauseRtmProtocol", e);
            }
        }
    }

    public void removeRtmProtocol(String sessionId) {
        try {
            //get the session logger
            Logger rtmLogger = getRtmProtocol(sessionId);
            Level currentLevel = null;

            //validate for nulls
            if (rtmLogger != null) {
                currentLevel = rtmLogger.getLevel();
                // A logger already at OFF is treated as already removed: its handlers and strong
                // reference are left untouched.
                if (currentLevel != Level.OFF) {

                    //disable logging
                    rtmLogger.setLevel(Level.OFF);

                    //get all my handlers
                    Handler[] handlers = rtmLogger.getHandlers();
                    for (Handler h : handlers) {
                        if (h instanceof RtmProtocolBufferHandler) {
                            ((RtmProtocolBufferHandler) h).flush();
                            ((RtmProtocolBufferHandler) h).close();
                            rtmLogger.removeHandler(h);
                        }
                    }

                    //say goodbye to the logger
                    removeLoggerStrongReference(rtmLogger);

                    //output the loggers and their handlers
                    toProfiler();
                }
            }

            //report the state unless it was already off while rtm protocol is still active
            if (currentLevel == null || currentLevel != Level.OFF || !hasRtmProtocolActive()) {
                loggingEvent.system("wc.utils.logging.logging::removeRtmProtocol -  Current Level (" + (currentLevel == null ? "NULL" : currentLevel.toString()) + "), Has TRM Protocol Active (" + (hasRtmProtocolActive() ? "yes" : "no") + ")");
            }

        } catch (Exception e) {
            if (this.perrReady()) {
                this.perrStackTrace(CURRENT_CLASS_NAME, "removeRtmProtocol", e);
            }
        }

    }

    public void addRtmProtocolLog(LogRecord record) {
        // As with web, nothing is fanned out until addRtmProtocol has set the topic logger. Only
        // loggers that carry a buffer handler receive the record.
        if (this.rtmProtocolLogger != null) {

            //get all the session rtm protocol loggers in current jvm
            ArrayList<Logger> allRtm = getAllRtmProtocol();

            //cycle through my list
            for (Logger protocolLoggerAllRtm : allRtm) {

                //add it to the logger and handler
                protocolLoggerAllRtm.log(record);
            }
        }
    }

    //this method is used to get all RTM protocol Loggers in the current JVM
    private ArrayList<Logger> getAllRtmProtocol() {

        //prepare my return array
        ArrayList<Logger> list = new ArrayList<>();

        //outer check
        try {
            //get an enumeration of all the loggers
            Enumeration<String> en = this.loggerManager.getLoggerNames();

            //cycle through the enumeration and only add the RTM protocol loggers which pertain to a session
            while (en.hasMoreElements()) {
                //get the element
                String element = en.nextElement();

                //see if it starts with the RTM protocol topic name and is not itself
                if (element.startsWith(TYPE_RTM_PROTOCOL) && !element.equals(TYPE_RTM_PROTOCOL)) {
                    //validate that it does have the proper handler already assigned
                    Logger l = this.loggerManager.getLogger(element);
                    if (l != null) {
                        Handler[] handlers = l.getHandlers();
                        for (Handler h : handlers) {
                            if (h instanceof RtmProtocolBufferHandler) {
                                list.add(l);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (this.perrReady()) {
                this.perrStackTrace(CURRENT_CLASS_NAME, "getAllRtmProtocol", e);
            }
        }
        return list;
    }

    //return the content of the buffer for this specific session
    public StringBuffer pushRtmProtocol(String sessionId) {

        //prepare my return container
        StringBuffer output = new StringBuffer();

        //get the session logger for this session
        Logger rtmLogger = getRtmProtocol(sessionId);
        if (rtmLogger == null) {
            if (this.perrReady()) {
                this.perr(CURRENT_CLASS_NAME, "pushRtmProtocol", "ERROR:rtmProtocolLogger for sessionId(" + sessionId + ") is null");
            }
        } else {

            //get all my handlers
            Handler[] handlers = rtmLogger.getHandlers();
            for (Handler h : handlers) {
                if (h instanceof RtmProtocolBufferHandler) {
                    if (h != null) {

                        //process and get the output
                        ((RtmProtocolBufferHandler) h).formatRecords();

                        //check to see if I need to put together the content
                        if (((RtmProtocolBufferHandler) h).hasOutput()) {

                            //get the other components
                            RtmProtocolFormatter f = (RtmProtocolFormatter) h.getFormatter();

                            //put it together
                            output.append(f.getHeader());
                            output.append(f.getLabel());
                            // The header, label, rows and footer are appended in this order to
                            // form one block per buffer handler.
                            output.append(((RtmProtocolBufferHandler) h).takeOutput().toString());
                            output.append(f.getFooter());

                            //reset the counter since I have displayed all rows etc...
                            f.resetRowCounter();
                        }
                    }
                }
            }
        }
        return output;
    }

    /*
     * ****************************************************************
     * PROTOCOL ANALYZER METHODS
	 *****************************************************************
     */
    //protocol analyzer startup
    public void startProtocolAnalyzer(String protocolAnalyzerDirectory) {

        //filename
        StringBuffer fileName = new StringBuffer(protocolAnalyzerDirectory)
                .append(utilProductPaths.getFileSeparator())
                .append(getProtocolAnalyzerLogfileName());
        this.protocolAnalyzerDirectory = protocolAnalyzerDirectory;

        try {

            //delete the file if it already exists.
            FileUtils.deleteFile(fileName.toString());

            //local it
            synchronized (this.protocolAnalyzerLock) {

                //get a logger 
                this.protocolAnalyzerLogger = Logger.getLogger(TYPE_PROTOCOL_ANALYZER);
                this.loggerManager.addLogger(this.protocolAnalyzerLogger);

                //if it is already set then do not add as a handler
                Handler[] existingHandlers = getProtocolAnalyzer().getHandlers();
                if (existingHandlers.length > 0) {
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(CURRENT_CLASS_NAME, "startProtocolAnalyzer", "ERROR:there is already a handler assigned. cannot add another.");
                    }
                } else {

                    //prepare the file handler
                    Handler fileHandler = new FileHandler(fileName.toString(), true);

                    //readable format
                    fileHandler.setFormatter(new ProtocolAnalyzerFormatter());

                    //attach the handler to the logger
                    Logger l = getProtocolAnalyzer();
                    l.addHandler(fileHandler);
                    l.setLevel(Level.INFO);

                    //this next line is critical
                    //it tells the jvm that you do not want it to use the handlers of the parent as well
                    l.setUseParentHandlers(false);

                    if (this.pminReady()) {
                        this.pmin(CURRENT_CLASS_NAME, "startProtocolAnalyzer", "Protocol Analyzer local logging is turned ON(" + getProtocolAnalyzerLogfileName() + ").");
                    }

                    //output the loggers and their handlers
                    toProfiler();
                }
            }

        } catch (Exception e) {
            if (this.perrReady()) {
                this.perrStackTrace(CURRENT_CLASS_NAME, "startProtocolAnalyzer", e);
            }
        }

        //reset stats
        resetStats();
    }

    //protocol analyzer shutdown
    public void stopProtocolAnalyzer() {

        if (this.pminReady()) {
            this.pmin(CURRENT_CLASS_NAME, "stopProtocolAnalyzer", "Protocol Analyzer local logging is being turned OFF.");
        }

        //local it
        synchronized (this.protocolAnalyzerLock) {

            //validate for nulls
            if (this.protocolAnalyzerLogger == null) {
                if (this.perrReady()) {
                    this.perr(CURRENT_CLASS_NAME, "stopProtocolAnalyzer", "ERROR:protocolAnalyzerLogger is null");
                }
            } else {

                //disable logging
                this.protocolAnalyzerLogger.setLevel(Level.OFF);

                //get all my handlers
                Handler[] handlers = getProtocolAnalyzer().getHandlers();
                for (Handler h : handlers) {
                    if (h instanceof FileHandler) {
                        ((FileHandler) h).flush();
                        ((FileHandler) h).close();
                        this.protocolAnalyzerLogger.removeHandler(h);
                    }
                }

                //say goodbye to the logger
                this.protocolAnalyzerLogger = null;

                //output the loggers and their handlers
                toProfiler();
            }
        }
    }

    public void addProtocolAnalyzerLog(String line) {
        if (this.protocolAnalyzerLogger != null) {
            this.protocolAnalyzerLogger.log(Level.INFO, line);
            totalLocalProtocolAnalyzer = totalLocalProtocolAnalyzer + 1;
        }
    }

    /*
     * ****************************************************************
     * EVENT LOG METHODS
	 *****************************************************************
     */
    //event log startup
    public void startEventLog(String eventDirectory) {

        //get the full filename for the data
        StringBuffer fileName = new StringBuffer(eventDirectory)
                .append(utilProductPaths.getFileSeparator())
                .append("eventlog.html");

        //store for later reference
        this.eventDirectory = eventDirectory;

        try {
            //local it
            synchronized (this.eventLock) {

                //get a logger for it
                this.eventLogger = Logger.getLogger(TYPE_EVENT);
                this.loggerManager.addLogger(this.eventLogger);

                //if it is already set then do not add as a handler
                Handler[] existingHandlers = getEvent().getHandlers();
                if (existingHandlers.length > 0) {
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(CURRENT_CLASS_NAME, "startEventLog", "ERROR:there is already a handler assigned. cannot add another.");
                    }
                } else {

                    //initialise the handler with the event directory
                    EventLogHandler fileHandler = new EventLogHandler(this.eventDirectory);

                    //readable format
                    fileHandler.setFormatter(new HtmlEventLogFormatter());

                    //attach the handler to the logger
                    Logger l = getEvent();
                    l.addHandler(fileHandler);
                    l.setLevel(Level.INFO);

                    //this next line is critical
                    //it tells the jvm that you do not want it to use the handlers of the parent as well
                    l.setUseParentHandlers(false);

                    if (this.pminReady()) {
                        this.pmin(CURRENT_CLASS_NAME, "startEventLog", "Event logging is turned ON(" + fileName + ").");
                    }

                    //output the loggers and their handlers
                    toProfiler();
                }
            }

        } catch (Exception e) {
            if (this.perrReady()) {
                this.perrStackTrace(CURRENT_CLASS_NAME, "startEventLog", e);
            }
        }
    }

    //event log shutdown
    public void stopEventLog() {

        if (this.pminReady()) {
            this.pmin(CURRENT_CLASS_NAME, "stopEventLog", "Event logging is being turned OFF.");
        }

        //local it
        synchronized (this.eventLock) {

            //validate for nulls
            if (this.eventLogger == null) {
                if (this.perrReady()) {
                    this.perr(CURRENT_CLASS_NAME, "stopEventLog", "ERROR:eventLogger is null");
                }
            } else {

                //disable logging
                this.eventLogger.setLevel(Level.OFF);

                //get all my handlers
                Handler[] handlers = getEvent().getHandlers();
                for (Handler h : handlers) {
                    if (h instanceof EventLogHandler) {
                        ((EventLogHandler) h).flush();
                        ((EventLogHandler) h).close();
                        this.eventLogger.removeHandler(h);
                    }
                }

                //say goodbye to the logger
                this.eventLogger = null;

                //output the loggers and their handlers
                toProfiler();
            }
        }
    }

    //restart an event log
    public void restartEventLog(String eventDirectory) {

        //get the full filename for the data
        StringBuffer fileName = new StringBuffer(eventDirectory)
                .append(utilProductPaths.getFileSeparator())
                .append("eventlog.html");

        //try and delete the events file
        FileUtils.deleteFile(fileName.toString());

        //start the event logger
        startEventLog(eventDirectory);
    }

    //event log
    public void eventLog(String className, String methodName, String message) {

        //validate for nulls
        if ((getEvent() != null)
                && (className != null)
                && (methodName != null)
                && (message != null)) {

            //prepare my parameters
            Object[] params = new Object[2];
            params[0] = className;
            params[1] = methodName;

            //create the record
            LogRecord record = new LogRecord(Level.INFO, message);
            record.setParameters(params);

            //log it to the register
            getEvent().log(record);
        }
    }

    //event log with error
    public void eventError(String className, String methodName, String message) {

        //validate for nulls
        if ((getEvent() != null)
                && (className != null)
                && (methodName != null)
                && (message != null)) {

            //prepare my parameters
            Object[] params = new Object[2];
            params[0] = className;
            params[1] = methodName;

            //create the record
            LogRecord record = new LogRecord(Level.SEVERE, message);
            record.setParameters(params);

            //log it to the register
            getEvent().log(record);
        }
    }

    /*
     * ****************************************************************
     * PROXY REALTIME PROFILING METHODS
	 *****************************************************************
     */
    //what IPs to profile
    public void startProxyProfiler(String filename, List<String> filterIps) {

        //set the profiler filename accordingly
        this.profilerFilename = filename;

        // This clears any previous profiler handler first, so the handler count check below
        // normally sees zero. profilerFilename is set beforehand so the new FileHandler uses the
        // new file.
        stopProxyProfiler();

        //get a logger for it 
        this.profilerLogger = Logger.getLogger(TYPE_PROFILER);
        this.loggerManager.addLogger(this.profilerLogger);

        try {

            //if it is already set then do not add as a handler
            Handler[] existingHandlers = getProfiler().getHandlers();
            if (existingHandlers.length > 0) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(CURRENT_CLASS_NAME, "startProxyProfiler", "ERROR:there is already a handler assigned. cannot add another.");
                }
            } else {

                //set the internal list first
                this.proxyProfilerFilterList = new ArrayList<>();
                // The filter list is copied rather than aliased, so later changes by the caller to
                // filterIps do not change what is profiled. filterIps must not be null, or addAll
                // throws and is caught below.
                this.proxyProfilerFilterList.addAll(filterIps);

                //prepare the file handler
                Handler fileHandler = new FileHandler(this.profilerFilename, false);

                //we will set it to this format
                fileHandler.setFormatter(new ProfilerLogFormatter());

                //attach the handler to the logger
                Logger logger = getProfiler();

                //only profile the filtered ips
                fileHandler.setFilter(new ProfilerLogFilter(this.proxyProfilerFilterList));
                logger.addHandler(fileHandler);
                // FINER is lower than the pmin and pmed levels (CONFIG and FINE), so while proxy
                // profiling is on every profiler level is loggable. The ProfilerLogFilter then
                // keeps only records whose ip is listed.
                logger.setLevel(pproxyLevelGet());

                //this next line is critical
                //it tells the jvm that you do not want it to use the handlers of the parent as well
                logger.setUseParentHandlers(false);

                if (this.pminReady()) {
                    this.pmin(CURRENT_CLASS_NAME, "startProxyProfiler", "The current profiling is pproxy(profiling proxy).");
                }
                dumpReadyLevels();

                if (this.pminReady()) {
                    this.pmin(CURRENT_CLASS_NAME, "startProxyProfiler", "list of ips to be profiled " + filterIps.toString());
                }

                //output the loggers and their handlers
                toProfiler();
            }
        } catch (Exception e) {
            if (this.perrReady()) {
                this.perrStackTrace(CURRENT_CLASS_NAME, "startProxyProfiler", e);
            }
        }
    }

    //stop proxy setProfiling
    public void stopProxyProfiler() {

        //reset the file
        this.resetProfiler();
    }

    private void addProxyProfiler(String ip, String message) {

        //prepare the record
        LogRecord record = new LogRecord(pproxyLevelGet(), message);
        // Parameter 0 is the client ip for the filter and parameter 1 is the record timestamp in
        // milliseconds. The filter and formatter rely on this order.
        record.setParameters(new Object[]{ip, record.getMillis()});

        //logs it
        getProfiler().log(record);
    }

    /*
     * ****************************************************************
     * CONVENIENCE METHODS
	 *****************************************************************
     */
    //convenience output of the all registered loggers and their handlers in this jvm
    public void toProfiler() {
        try {
            if (this.pminReady()) {

                //local vars
                StringBuffer sb = new StringBuffer("\n");

                //get an enumeration of all the loggers
                Enumeration<String> en = this.loggerManager.getLoggerNames();

                //cycle through the enumeration
                while (en.hasMoreElements()) {
                    //get the element
                    String element = en.nextElement();

                    //we only want the ones that we have added
                    if (element.startsWith("wc")) {
                        sb.append("\t").append("logger(").append(element).append("),");

                        //get all the handlers for this element
                        Logger l = this.loggerManager.getLogger(element);
                        Handler[] handlers = l == null ? new Handler[0] : l.getHandlers();

                        //go thru and show handlers
                        for (Handler handler : handlers) {
                            sb.append("handler(").append(handler.toString()).append(")");
                            Formatter f = handler.getFormatter();
                            if (f instanceof ProxyLogFormatter) {
                                sb.append(",formatter(" + f.toString() + ")");
                            }
                        }
                        sb.append("\n");
                    }
                }

                this.pmin(CURRENT_CLASS_NAME, "toProfiler", "loggers->" + sb.toString());

                //clean up
                sb.delete(0, sb.length());

                // This second list shows only the loggers pinned through addLoggerStrongReference.
                // Those are the rtm protocol ones; web session loggers live in the LRU cache.
                if (this.loggers.isEmpty()) {
                    sb.append("EMPTY");
                } else {
                    sb.append("\n");
                    for (Logger l : this.loggers) {
                        sb.append("\t").append("logger(").append(l.getName()).append(")").append("\n");
                    }
                }

                this.pmin(CURRENT_CLASS_NAME, "toProfiler", "special strong reference loggers->" + sb.toString());
            }
        } catch (Exception e) {
            if (this.perrReady()) {
                this.perr(CURRENT_CLASS_NAME, "toProfiler", e.toString());
            }

        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        //get an enumeration of all the loggers
        Enumeration<String> en = loggerManager.getLoggerNames();

        //cycle through the enumeration
        while (en.hasMoreElements()) {
            //get the element
            String element = en.nextElement();

            sb.append("logger(").append(element).append(")");

            //get all the handlers for this element
            Logger l = loggerManager.getLogger(element);
            Handler[] handlers = l == null ? new Handler[0] : l.getHandlers();

            //go thru and show handlers
            for (Handler h : handlers) {
                sb.append(",handler(").append(h.toString()).append(")");

            }

            sb.append("\n");
        }

        return sb.toString();
    }

    //converts a stack trace to string
    public static String getStackTrace(Exception e) {

        //local vars
        StringBuffer sb = new StringBuffer();

        //add first line
        sb.append(e.toString()).append("\n");

        //loop thru the elements
        StackTraceElement stack[] = e.getStackTrace();
        for (int i = 0; i < stack.length; i++) {
            sb.append("\t");
            sb.append(stack[i].getClassName());
            sb.append("(").append(stack[i].getFileName());
            sb.append(":").append(stack[i].getMethodName());
            sb.append("@");
            // A negative line number marks a frame with no line information, for example a native
            // method, and is shown as "Unknown".
            if (stack[i].getLineNumber() < 0) {
                sb.append("Unknown");
            } else {
                sb.append(stack[i].getLineNumber());
            }
            sb.append(")");
            // There is no newline after the last frame, so callers can append to the result
            // without a trailing blank line.
            if (i < (stack.length - 1)) {
                sb.append("\n");
            }
        }

        return sb.toString();
    }

    //converts a stack trace to string
    public static String getStackTrace(Throwable e) {

        //local vars
        StringBuffer sb = new StringBuffer();

        //add first line
        sb.append(e.toString()).append("\n");

        //loop thru the elements
        StackTraceElement stack[] = e.getStackTrace();
        for (int i = 0; i < stack.length; i++) {
            sb.append("\t");
            sb.append(stack[i].getClassName());
            sb.append("(").append(stack[i].getFileName());
            sb.append(":").append(stack[i].getMethodName());
            sb.append("@");
            if (stack[i].getLineNumber() < 0) {
                sb.append("Unknown");
            } else {
                sb.append(stack[i].getLineNumber());
            }
            sb.append(")");
            if (i < (stack.length - 1)) {
                sb.append("\n");
            }
        }

        return sb.toString();
    }

    //get the profiling statistics
    public StringBuffer getProfilingStatistics() {

        //local vars
        StringBuffer sb = new StringBuffer();

        //return it
        sb.append("pmin(").append(pminCount).append(")");
        sb.append(",").append("pmed(").append(pmedCount).append(")");
        sb.append(",").append("pdebug(").append(pdebugCount).append(")");
        sb.append(",").append("psap(").append(psapCount).append(")");
        sb.append(",").append("perr(").append(perrCount).append(")");

        return sb;
    }

    //reset stats
    public static void resetStats() {

        // The counters are static and shared across the singleton. They are not synchronized, so
        // concurrent increments may be lost.
        totalRemoteWeb = 0;
        totalLocalWeb = 0;
        totalLocalProtocol = 0;
        totalLocalProtocolAnalyzer = 0;

    }

    //dump the ready states
    private void dumpReadyLevels() {
        if (pminReady()) {
            pmin(CURRENT_CLASS_NAME, "dumpReadyLevels", "pmin is ready");
        }
        if (perrReady()) {
            perr(CURRENT_CLASS_NAME, "dumpReadyLevels", "perr is ready");
        }
        if (psapReady()) {
            psap(CURRENT_CLASS_NAME, "dumpReadyLevels", "psap is ready");
        }
        if (pproxyReady()) {
            // The pproxy readiness is reported through psap, so this line also needs the psap
            // level to be enabled.
            psap(CURRENT_CLASS_NAME, "dumpReadyLevels", "pproxy is ready");
        }
        if (pdebugReady()) {
            pdebug(CURRENT_CLASS_NAME, "dumpReadyLevels", "pdebug is ready");
        }
    }

    //builds profile string without a start or end wrapper
    private String buildProfileString(String classname, String methodname, String msg) {
        return buildProfileString("", "", classname, methodname, msg);
    }

    //builds profile string
    private String buildProfileString(String start, String end, String classname, String methodname, String msg) {
        StringBuffer sb = new StringBuffer();
        sb.append(start);
        sb.append(Thread.currentThread().getName());
        sb.append("@");
        sb.append(DateUtil.nowIsoDateTime());
        sb.append("->");
        sb.append(classname);
        sb.append("::");
        sb.append(methodname);
        sb.append(":");
        sb.append(msg);
        sb.append(end);
        return sb.toString();
    }

    //send to error log
    private void sendToErrorLog(String classname, String methodname, String msg) {
        sendToErrorLog(buildProfileString(classname, methodname, msg));
    }

    private void sendToErrorLog(String msg) {
        System.err.println(msg);
    }

    //caterror 
    public void caterror(String classname, String methodname, String msg) {
        StringBuffer sb = new StringBuffer();
        sb.append(buildProfileString(classname, methodname, msg));

        this.caterror(sb.toString());
    }

    //caterror 
    private void caterror(String msg) {
        try {
            //system event
            loggingEvent.system(msg);

            //check to make sure that the caterror main logfile is not null
            if (caterrFileInfo == null) {
                //create a logfile
                caterrFileInfo = new ConfigFile(utilProductPaths.createLogPath("caterror" + DateUtil.nowMonthStamp() + DateUtil.nowTimeOfDay() + ".html"));

                //open for writing
                if (fileUtil.openStreamWriter(caterrFileInfo, true) == false) {
                    this.sendToErrorLog(CURRENT_CLASS_NAME, "setProfiling", FileUtils.getLastError());
                } else {
                    fileUtil.writeLine("<html><head><title>... caterror log ...</title></head><style>body{color:black;background-color:white;}pre{font-size:10px;}</style><body><pre><b>caterror log</b>\n", caterrFileInfo);
                }
            }

            //check to see if we have a handle to write to
            if (caterrFileInfo.isWriterNull() == false) {
                fileUtil.writeLine(msg, caterrFileInfo);
            } else if (caterrFileInfo.isWriterNull() == false) {
                fileUtil.writeLine(msg, caterrFileInfo);
            } else {
                sendToErrorLog(msg);
            }
        } catch (Exception e) {
            this.sendToErrorLog("ERROR:" + e.toString());
        }
    }

    //catStackTrace
    public void catStackTrace(String classname, String methodname, Throwable e) {
        try {
            //local vars
            StringBuffer sb = new StringBuffer();

            //add first line
            sb.append(buildProfileString("<font color=\"red\">", "</font>", classname, methodname, e.toString()));

            //send it
            caterror(sb.toString());

            //set the font colour
            if (!caterrFileInfo.isWriterNull()) {
                fileUtil.writeString("<font color=\"red\">", caterrFileInfo);
            }

            //print the stack trace to the file
            e.printStackTrace(new PrintStream(caterrFileInfo.getFileOutput()));

            //set the font colour
            if (!caterrFileInfo.isWriterNull()) {
                fileUtil.writeString("</font>", caterrFileInfo);
            }
        } catch (Exception ex) {
            sendToErrorLog(classname, methodname, "ERROR:" + ex.toString());
        }
    }

    //adds a strong reference to the logger so it is not removed by the GC
    private void addLoggerStrongReference(Logger logger) {

        //attempt to add it to the logger manager
        this.loggerManager.addLogger(logger);

        //add it to the local strong reference
        this.loggers.add(logger);
    }

    /**
     * The logger's handlers and level are left as they are; only the strong reference is dropped,
     * so the manager may later forget the logger.
     */
    private void removeLoggerStrongReference(Logger logger) {

        //remove it from strong reference
        this.loggers.remove(logger);

        logger = null;
    }

    /*
     * ****************************************************************
     * LOGFILE NAMING CONVENTIONS
	 *****************************************************************
     */
    private static final String getProxyLogfileName() {
        // Names combine a prefix, the day stamp and ".txt", so each day gets a new file, for
        // example "proxy" + stamp + ".txt".
        return "proxy" + getCurrentLogfileDate() + ".txt";
    }

    private static final String getProxyLogfileName(String dateName) {
        return "proxy" + dateName + ".txt";
    }

    private static final String getFirewallLogfileName() {
        return "firewall" + getCurrentLogfileDate() + ".txt";
    }

    private static final String getFirewallLogfileName(String dateName) {
        return "firewall" + dateName + ".txt";
    }

    private static final String getProtocolAnalyzerLogfileName() {
        // The protocol analyzer name carries no date; the file is instead deleted on each start.
        return "protocolanalyzer.txt";
    }

    private static final String getInterfaceLogfileName() {
        return "interface" + getCurrentLogfileDate() + ".txt";
    }

    private static final String getInterfaceLogfileName(String dateName) {
        return "interface" + dateName + ".txt";
    }

    //date stamp of the current logfile
    public static final String getCurrentLogfileDate() {
        return DateUtil.nowDayStamp();
    }

    //date stamp of the logfile for the given time
    public static final String getLogfileDate(long milliseconds) {
        return DateUtil.formatDayStamp(milliseconds);
    }

    //-------------------------------------------------------------------------
    //PROFILER METHODS
    //-------------------------------------------------------------------------
    //debug that helps you get into a routine by getting to know the object state
    public void pdebug(Class className, String methodName, StringBuffer msg) {
        this.pdebug(className, methodName, msg.toString());
    }

    public void pdebug(Class className, String methodName, String msg) {
        this.pdebug(className.getSimpleName(), methodName, msg);
    }

    public void pdebug(String className, String methodName, StringBuffer msg) {
        this.pdebug(className, methodName, msg.toString());
    }

    public void pdebug(String className, String methodName, String msg) {
        //perform early barrier so if check is done then does not bother
        if (this.pdebugReady() == false) {
            System.err.println("ERROR:pdebug is not ready! msg(" + className + "::" + methodName + ":" + msg + ")");
        } else {
            pdebugCount++;
            // Records are written at CONFIG, while the readiness check tests pminLevelGet, which
            // is also CONFIG.
            this.getProfiler().log(Level.CONFIG, className + "::" + methodName + ":" + msg);
        }
    }

    //very low level debugging
    public void psap(Class className, String methodName, StringBuffer msg) {
        this.psap(className, methodName, msg.toString());
    }

    public void psap(Class className, String methodName, String msg) {
        this.psap(className.getSimpleName(), methodName, msg);
    }

    public void psap(String className, String methodName, StringBuffer msg) {
        this.psap(className, methodName, msg.toString());
    }

    public void psap(String className, String methodName, String msg) {
        //perform early barrier so if check is done then does not bother
        if (this.psapReady() == false) {
            System.err.println("ERROR:psap is not ready! msg(" + className + "::" + methodName + ":" + msg + ")");
        } else {
            psapCount++;
            // psap records are written at WARNING. That level passes under both the minimum and
            // medium settings.
            this.getProfiler().log(Level.WARNING, className + "::" + methodName + ":" + msg);
        }
    }

    //very error oriented
    public void perrStackTrace(String className, String methodName, Exception e) {
        this.perr(className, methodName, getStackTrace(e));
    }

    public void perrStackTrace(String className, String methodName, Throwable e) {
        this.perr(className, methodName, getStackTrace(e));
    }

    public void perr(Class className, String methodName, StringBuffer msg) {
        this.perr(className, methodName, msg.toString());
    }

    public void perr(Class className, String methodName, String msg) {
        this.perr(className.getSimpleName(), methodName, msg.toString());
    }

    public void perr(String className, String methodName, StringBuffer msg) {
        this.perr(className, methodName, msg.toString());
    }

    public void perr(String className, String methodName, String msg) {
        //perform early barrier so if check is done then does not bother
        if (this.perrReady() == false) {
            System.err.println("ERROR:perr is not ready! msg(" + className + "::" + methodName + ":" + msg + ")");
        } else {
            perrCount++;
            // perr records are written at SEVERE, the highest level, so they pass whenever any
            // profiling level is set.
            this.getProfiler().log(Level.SEVERE, className + "::" + methodName + ":" + msg);
        }
    }

    //minimum base profile
    public void pmin(Class className, String methodName, StringBuffer msg) {
        this.pmin(className, methodName, msg.toString());
    }

    public void pmin(Class className, String methodName, String msg) {
        this.pmin(className.getSimpleName(), methodName, msg);
    }

    public void pmin(String className, String methodName, StringBuffer msg) {
        this.pmin(className, methodName, msg.toString());
    }

    public void pmin(String className, String methodName, String msg) {
        //perform early barrier so if check is done then does not bother
        if (this.pminReady() == false) {
            System.err.println("ERROR:pmin is not ready! msg(" + className + "::" + methodName + ":" + msg + ")");
        } else {
            pminCount++;
            // pmin records are written at INFO, which passes once the level is CONFIG or lower.
            this.getProfiler().log(Level.INFO, className + "::" + methodName + ":" + msg);
        }
    }

    //mid level profile
    public void pmed(Class className, String methodName, StringBuffer msg) {
        this.pmed(className, methodName, msg.toString());
    }

    public void pmed(Class className, String methodName, String msg) {
        this.pmed(className.getSimpleName(), methodName, msg);
    }

    public void pmed(String className, String methodName, StringBuffer msg) {
        this.pmed(className, methodName, msg.toString());
    }

    public void pmed(String className, String methodName, String msg) {
        //perform early barrier so if check is done then does not bother
        if (this.pmedReady() == false) {
            System.err.println("ERROR:pmed is not ready! msg(" + className + "::" + methodName + ":" + msg + ")");
        } else {
            pmedCount++;
            // pmed records are written at FINE, which needs the medium setting (FINE) or proxy
            // profiling (FINER).
            this.getProfiler().log(Level.FINE, className + "::" + methodName + ":" + msg);
        }
    }

    //proxy error oriented
    public void pproxy(String ip, String className, String methodName, String msg) {

        //be sure to check to see if the system is profileable
        if (this.pproxyReady() == false) {
            // Without proxy profiling enabled the ip is dropped and only the message is written to
            // System.err.
            System.err.println("ERROR:pproxy is not ready! msg(" + className + "::" + methodName + ":" + msg + ")");
        } else {
            this.addProxyProfiler(ip, className + "::" + methodName + ":" + msg);
        }
    }

    //----------------------------------------------------------------------------
    //GETTERS N SETTERS
    //----------------------------------------------------------------------------
    //returns a reference to an instance of the log manager for the jvm
    public final LogManager loggerManagerGet() {
        return this.loggerManager;
    }

    //these are the available levels that you can use when uising the pmed to enable
    //medium level code
    public static Level pmedLevelGet() {
        // pmed uses FINE (500), which lies below pmin's CONFIG (700).
        return Level.FINE;
    }

    //these are the available levels that you can use when uising the pmin to enable
    //minimum level code
    public static Level pminLevelGet() {
        return Level.CONFIG;
    }

    public static Level pproxyLevelGet() {
        // Proxy profiling uses FINER (400), the lowest of the profiler levels.
        return Level.FINER;
    }

    //getters which read the loggers under their locks
    private Logger getProxy() {
        synchronized (this.proxyLock) {
            return this.proxyLogger;
        }
    }

    private Logger getFirewall() {
        synchronized (this.firewallLock) {
            return this.firewallLogger;
        }
    }

    private Logger getProtocolAnalyzer() {
        synchronized (this.protocolAnalyzerLock) {
            return this.protocolAnalyzerLogger;
        }
    }

    private Logger getProfiler() {
        return this.profilerLogger;
    }

    private Logger getInterface() {
        synchronized (this.interfaceLock) {
            return this.interfaceLogger;
        }
    }

    public Logger getRtmWeb() {
        return this.rtmWebLogger;
    }

    /**
     * This returns null once no strong reference keeps the session logger alive, or if it was
     * never added. Callers check for that case.
     */
    public Logger getRtmWeb(String sessionId) {
        return this.loggerManager.getLogger(TYPE_RTM_WEB + "." + sessionId);
    }

    public boolean hasRtmWebActive() {

        //local vars
        boolean has = false;

        //get all rtmWebs
        ArrayList<Logger> allLoggers = getAllRtmWeb();

        if (!allLoggers.isEmpty()) {
            has = (allLoggers.size() > 0);
        }

        return has;
    }

    public Logger getRtmProtocol() {
        return this.rtmProtocolLogger;
    }

    public Logger getRtmProtocol(String sessionId) {
        return this.loggerManager.getLogger(TYPE_RTM_PROTOCOL + "." + sessionId);
    }

    public boolean hasRtmProtocolActive() {

        //local vars
        boolean has = false;

        //get all rtmProtocol
        ArrayList<Logger> allLoggers = getAllRtmProtocol();

        //if not empty
        if (!allLoggers.isEmpty()) {
            has = (allLoggers.size() > 0);
        }
        return has;
    }

    private Logger getEvent() {
        synchronized (this.eventLock) {
            return this.eventLogger;
        }
    }

    public List<String> proxyFilterList() {
        return this.proxyProfilerFilterList;
    }

    public static long totalRemoteWebGet() {
        return totalRemoteWeb;
    }

    public static long totalLocalWebGet() {
        return totalLocalWeb;
    }

    public static long totalLocalProtocolGet() {
        return totalLocalProtocol;
    }

    public static long totalLocalProtocolAnalyzerGet() {
        return totalLocalProtocolAnalyzer;
    }

    //these next methods are used to verify a specific profiling has been
    //enabled to be ready to emit their messages
    public boolean pdebugReady() {
        // These checks test isLoggable, so they turn true once the profiler level is at or below
        // the given level. When no profiler logger exists yet they return false instead of
        // throwing.
        return ((getProfiler() == null)
                ? false : getProfiler().isLoggable(pminLevelGet()));
    }

    public boolean psapReady() {
        return ((getProfiler() == null)
                ? false : getProfiler().isLoggable(pmedLevelGet()));
    }

    public boolean pproxyReady() {
        return ((getProfiler() == null)
                ? false : getProfiler().isLoggable(pproxyLevelGet()));
    }

    public boolean perrReady() {
        return ((getProfiler() == null)
                ? false : getProfiler().isLoggable(pminLevelGet()));
    }

    public boolean pminReady() {
        return ((getProfiler() == null)
                ? false : getProfiler().isLoggable(pminLevelGet()));
    }

    public boolean pmedReady() {
        return ((getProfiler() == null)
                ? false : getProfiler().isLoggable(pmedLevelGet()));
    }

    public boolean isProxyLogging() {
        boolean status = false;
        // The field is read under its lock so a start or stop in progress on another thread is
        // seen consistently.
        synchronized (this.proxyLock) {
            status = (this.proxyLogger != null);
        }
        return status;
    }

    public boolean isFirewallLogging() {
        boolean status = false;
        synchronized (this.firewallLock) {
            status = (this.firewallLogger != null);
        }
        return status;
    }

    public boolean isInterfaceLogging() {
        boolean status = false;
        synchronized (this.interfaceLock) {
            status = (this.interfaceLogger != null);
        }
        return status;
    }
}
