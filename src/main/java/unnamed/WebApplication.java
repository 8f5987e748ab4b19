package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.Vector;

import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.wfw.wfwHttpHeaders;
import wc.utils.wfw.wfwPopupBrowse;

public class WebApplication implements Runnable
{
    private static final String logTag = "browserThread";
    public static int requestCount = 0;
    
    public BrowserThreadData threadData = null;
    private String threadMode = "unthreaded";
    
    public static final String postMethod = "POST";
    
    private boolean keepAlive = false;
    // 0 = immediate, 1 = busy, 2 = queued
    private int state = 0;
    private int statusCode = 0;
    private static String etag = null;
    private int securePort = 443;
    
    private static String productName = "BROWSER";
    private static String productType = "NONE";
    public static cfsCfgMaster config = null;
    public static ProxyServer sessionManager = null;
    public static WebMenuBuilder sessionCache = null;
    public static wfwPopupBrowse popupBrowser = null;
    /** The pages also reach the configuration and the menu builder under these names. */
    public static cfsCfgMaster cfg = null, rc = null;
    public static ProxyServer configWriter = null;
    public static WebMenuBuilder eventDispatcher = WebMenuBuilder.getInstance(), menuBuilder = eventDispatcher,
        menu = eventDispatcher, menuCache = eventDispatcher, linkUtil = eventDispatcher;

    public BrowserCgiData cgiParser = null;
    /** The pages also reach the request parameters and the thread data under these names. */
    public BrowserCgiData cgiData = null, parameters = null, labels = null;
    public BrowserThreadData server = null, session = null, page = null, request = null;
    public wfwHttpHeaders responseHeaders = null;
    
    public WebApplication()
    {
        this.threadData = new BrowserThreadData();
        this.server = this.session = this.page = this.request = this.threadData;
    }
    
    /**
     * Called by the web server to accept a new socket connection from a web browser. While the job
     * queue is running, the request is marked as queued.
     *
     * @param p_connection Socket  The socket client connection.
     * @param p_keepAlive boolean  A keep alive flag for persistent connections (HTTP 1.1 w/ Keep-Alive)
     * @param p_sessionManager WebServer  The web server.
     */
    public void handleConnection(Socket p_connection, boolean p_keepAlive, ProxyServer p_sessionManager)
    {
        this.threadData.reset(p_connection);
        this.keepAlive = p_keepAlive;
        if (jobQueue.getInstance().isRunning()) setQueued();

        WebApplication.sessionManager = WebApplication.configWriter = p_sessionManager;
        WebApplication.config = WebApplication.cfg = WebApplication.rc = ProxyServer.config;
        WebApplication.productName = cfsCfgMaster.licenseFeatures.getProductName();
        WebApplication.productType = cfsCfgMaster.licenseFeatures.getProductType();

        this.responseHeaders = new wfwHttpHeaders();
        clearCache();
         
        initSubsystems();
    }
    
    /**
     * Initializes the browser threads for the entire application
     *
     * @param p_config cfsCfgMaster  The system configuration.
     */
    public void initialize(cfsCfgMaster p_config)
    {
        WebApplication.config = WebApplication.cfg = WebApplication.rc = p_config;
        
        // create the popup browse screen
        if (WebApplication.popupBrowser == null)
        {
            WebApplication.popupBrowser = new wfwPopupBrowse();
        }
        
        // init the etag
        initEtag();
        wfwHttpHeaders.setEtagValue(getEtag());

        // init the menu builder
        WebMenuBuilder.getInstance().init(WebApplication.config);
    }
    
    private void initSubsystems()
    {
        this.cgiParser = this.cgiData = this.parameters = this.labels = new BrowserCgiData();
        // create the popup browse screen
        if (WebApplication.popupBrowser == null)
        {
            WebApplication.popupBrowser = new wfwPopupBrowse();
        }

        WebApplication.sessionCache = WebMenuBuilder.getInstance();
    }
    
    /**
     * Resets the account manager defaults
     */
    public void clearCache()
    {
        AccountManager.getInstance().initializeDefaults();
    }
    
    /**
     * The run method is used to execute the main SAP HTTP Handler loop and handle all incoming communication from web clients.
     * This method should be run in a separate thread.
     */
    @Override
    public void run()
    {
        // get all of the parameters
        try
        {
            this.threadData.getConnection().setTimeout(60000); // set to 1 minute timeout
            do
            {
                this.threadData.setClientRequest(this.threadData.getConnection().readRequest());
                if (this.threadData.getClientRequest().isPathMissing() == false)
                {
                    // check for a session id cookie
                    String cookieValues = this.threadData.getClientRequest().getHeader("Cookie");
                    boolean pendingFlagFound = false;
                    String sessID = null;
                    if (cookieValues != null)
                    {
                        String[] cookies = null;
                        if (cookieValues.indexOf("; ") > -1)
                        {
                            cookies = cookieValues.split("; ");
                        }
                        else
                        {
                            cookies = new String[1];
                            cookies[0] = cookieValues;
                        }
                        String[] parts = null;
                        for (int i=0; i<cookies.length; i++)
                        {
                            parts = cookies[i].split("=", 2);
                            if (parts[0].equals("sessionID"))
                            {
                                pendingFlagFound = true;
                                sessID = parts[1];
                                break;
                            }
                        }
                    }
                    // now check the session manger for this session
                    BrowserSession session = BrowserSessionManager.getInstance().getSession(sessID);
                    if (session == null)
                    {
                        // check the pending flag
                        if (pendingFlagFound)
                        {
                            pendingFlagFound = false;
                            this.threadData.markPending();
                        }
                        // create a new session
                        sessID = BrowserSessionManager.getInstance().createSession(this.threadData.getConnection().getRemoteHost());
                        session = BrowserSessionManager.getInstance().getSession(sessID);
                        // check for a remote secondary request, turn on the remote session flag and push the deletion mark out
                        // so it does not get cleared early
                        if ((session != null) && this.threadData.getClientRequest().hasSwitchRequest())
                        {
                            if (logging.getInstance().pdebugReady())
                            {
                                logging.getInstance().pdebug(
                                    WebApplication.logTag,
                                    "run",
                                    "remote connection from ("+this.threadData.getClientRequest().getSwitchTarget()+")");
                            }
                            session.setRemote(true);
                            session.setDeletionMark(System.currentTimeMillis() + DateUtil.REMOTE_SESSION_LIFETIME);
                        }
                    }
                    // set the session in the thread data
                    this.threadData.setSession(session);
                    
                    if (logging.getInstance().psapReady())
                    {
                        logging.getInstance().psap(
                            WebApplication.logTag,
                            "run",
                            "<FONT COLOR=\"black\">CLIENT REQUEST:</FONT> ("+this.threadData.getClientRequest().getExtraLines()+")");
                    }

                    // queue the request while the job queue runs or on a secondary
                    if (jobQueue.getInstance().isRunning() || array.getInstance().isSecondary())
                    {
                        setQueued();
                    }
                    else
                    {
                        setImmediate();
                    }
                    
                    if (this.threadData.getClientRequest().getUriPath().startsWith("/files/") == false)
                    {
                        this.threadData.setServerResponse(handleClientRequest());

                        // send the session cookie when the request did not carry a known one
                        if (pendingFlagFound == false)
                        {
                            this.threadData.getServerResponse().addHeaderLine("Set-Cookie: sessionID="+sessID+"; path=/");
                        }
                        
                        if (logging.getInstance().psapReady())
                        {
                            logging.getInstance().psap(
                                WebApplication.logTag,
                                "run",
                                "<FONT COLOR=\"black\">SERVER RESPONSE:</FONT> ("+this.threadData.getServerResponse().toHeaderString()+")");
                        }

                        // write the response to the client of the request
                        this.threadData.getConnection().writeResponse(this.threadData.getServerResponse());
                    }
                    else
                    {
                        this.threadData.setServerResponse(handleLocalFileRequest());
                    }
                    
                    logHit();
                    
                    this.threadData.getConnection().getReader().setKeepAlive(this.threadData.getServerResponse().isKeepAlive());
                    if (logging.getInstance().psapReady())
                    {
                        logging.getInstance().psap(
                            WebApplication.logTag,
                            "run",
                            "Client connection keep alive set to ("+this.threadData.getConnection().isKeepAlive()+")");
                    }
                }
                else
                {
                    // client socket will be destroyed
                    this.threadData.getConnection().getReader().setKeepAlive(false);
                }
                
                // complete this request
                this.threadData.getConnection().getReader().finish();
                this.threadData.getConnection().getWriter().flush();
                // check for a shutdown
                if (this.threadData.getClientRequest().getUrl().endsWith(".wcch"))
                {
                    WebApplication.sessionManager.shutdown();
                }
            }
            while (this.threadData.getConnection().getReader().isKeepAlive());
        }
        catch (SocketException ex)
        {
            if (logging.getInstance().perrReady())
            {
                logging.getInstance().perr(
                    WebApplication.logTag,
                    "run",
                    "WARNING: Browser probably closed connection ("+ex.toString()+")");
            }
        }
        catch (Exception ex)
        {
            if (logging.getInstance().perrReady())
            {
                logging.getInstance().perrStackTrace(
                    WebApplication.logTag,
                    "run",
                    ex);
            }
            
            if (logging.getInstance().perrReady())
            {
                logging.getInstance().perr(
                    WebApplication.logTag,
                    "run",
                    "FATAL ERROR: Client Header Object ("+this.threadData.getClientRequest().describe()+")");
            }
        }
        
        // cleanup and return
        this.threadData.getConnection().closeConnection();
    }
    
    /**
     * The handleClientRequest method is used by the request handler method 'run' to compose a response to the browser request.
     *
     */
    private HttpMessage handleClientRequest()
    {
        HttpMessage serverResponse = new HttpMessage();
        
        // check to see if this client header is a post
        if (this.threadData.getClientRequest().isPost())
        {
            if (this.cgiParser.parseCgiParameters(this.threadData.getClientRequest().getContentString()) == false)
            {
                if (logging.getInstance().perrReady())
                {
                    logging.getInstance().perr(
                        WebApplication.logTag,
                        "handleClientRequest",
                        "ERROR: Unable to parse CGI parameters ("+this.threadData.getClientRequest().getContentString()+")");
                }
                
                this.threadData.getClientRequest().setPath(WebMenuBuilder.toLinkPath("/notfound/index.html"));
            }

            // start trace log for request
            dumpQueryData();
        }
        // a GET hands its cgi data in the query (the group and ID dialogs' submits from their popups)
        else if (this.threadData.getClientRequest().getQuery() != null)
        {
            this.cgiParser.parseCgiParameters(this.threadData.getClientRequest().getQuery());
        }
        
        // load the proper request and return it
        serverResponse = PageLoader.loadPage(this);
        // remove hop by hop headers
        serverResponse.removeHopByHopHeaders();
        // now set Connection and Keep-Alive headers
        serverResponse.setKeepAliveHttp10();

        return serverResponse;
    }

    /**
     * Whether a requested file lies inside the product's folder or the import storage (the files
     * array members fetch from each other, and the printed charts).
     */
    public static boolean isServedFile(String filename)
    {
        try
        {
            String path = new File(filename).getCanonicalPath();
            for (String folder : new String[] { utilProductPaths.getRootDirectory(), utilProductPaths.getXmlWebDirectory() })
            {
                if (path.startsWith(new File(folder).getCanonicalPath() + File.separator))
                {
                    return true;
                }
            }
        }
        catch (IOException e)
        {
            // an unresolvable path is not served
        }
        return false;
    }

    /**
     * The handleLocalFileRequest method is used by the request handler method 'run' to read and send a local file to the client.
     *
     */
    public final HttpMessage handleLocalFileRequest() throws IOException
    {
        HttpMessage serverResponse = null;
        
        // start by retrieving the filename
        String filename = "NOT_SET";
        if (this.threadData.getClientRequest().isPost())
        {
            filename = this.threadData.getClientRequest().getContentString();
        }
        else if (this.threadData.getClientRequest().getUriPath().startsWith("/files/charts/print/"))
        {
            String fn = this.threadData.getClientRequest().getUriPath().substring(20);
            filename = utilProductPaths.createChartPrintPath(
                            this.threadData.getSession().getId(),
                            fn);
        }
        else
        {
            if (logging.getInstance().perrReady())
            {
                logging.getInstance().perr(
                    WebApplication.logTag,
                    "handleLocalFileRequest",
                    "ERROR: File transfer request with GET instead of POST.");
            }
        }
        if (logging.getInstance().pdebugReady())
        {
            logging.getInstance().pdebug(
                WebApplication.logTag,
                "handleLocalFileRequest",
                "Local file requested ("+filename+").");
        }
        
        // now determine the file size and check to make sure that the user is still logged in; a
        // file outside the product's folders is not found
        long fileSize = isServedFile(filename) ? FileUtils.getFileSize(filename) : -1;
        if (logging.getInstance().pdebugReady())
        {
            logging.getInstance().pdebug(
                WebApplication.logTag,
                "handleLocalFileRequest",
                "Retrieving file ("+filename+") w/ size of ("+fileSize+"). User ("+this.threadData.getSession().getCurrentUser()+")");
        }
        if ((fileSize == -1) || (this.threadData.getSession().getCurrentUser() == null))
        {
            // send the not found page
            this.threadData.getClientRequest().setPath(WebMenuBuilder.toLinkPath("/notfound/index.html"));
            serverResponse = PageLoader.loadPage(this);
            serverResponse.setConnectionClose();
            if (logging.getInstance().psapReady())
            {
                logging.getInstance().psap(
                    WebApplication.logTag,
                    "handleLocalFileRequest",
                    "<FONT COLOR=\"black\">SERVER RESPONSE:</FONT> ("+serverResponse.toHeaderString()+")");
            }
            this.threadData.getConnection().writeResponse(serverResponse);
        }
        else
        {
            // check the file name ending to see if etag should be used
            boolean checkEtag = filename.endsWith(".swf");
            boolean isHtml = filename.endsWith(".html");
            boolean isPng = filename.endsWith(".png");
            String checkEtagVal = this.threadData.getClientRequest().getHeader("If-None-Match");
            boolean use304 = false;
            if ((checkEtagVal != null) && checkEtagVal.equals(getEtag())) use304 = true;
            
            // now set up the header object for the server, different depending on caching or not
            wfwHttpHeaders headerUtil = new wfwHttpHeaders();
            if (use304)
            {
                // set 304
                headerUtil.setBinary(304, getServerVersion(), 0L);
                serverResponse = headerUtil.buildSapHttpHeader();
                
                // remove hop by hop headers
                serverResponse.removeHopByHopHeaders();
                // now set Connection and Keep-Alive headers
                serverResponse.setKeepAliveHttp10();
                
                // write the header to the client
                this.threadData.getConnection().getWriter().writeBytes(serverResponse.toHeaderString().getBytes());
            }
            else
            {
                // set 200
                headerUtil.setBinary(200, getServerVersion(), fileSize);
                if (checkEtag)
                {
                    headerUtil.etagOn = true;
                    headerUtil.nocacheOn = false;
                }
                serverResponse = headerUtil.buildSapHttpHeader();
                
                // remove hop by hop headers
                serverResponse.removeHopByHopHeaders();
                // now set Connection and Keep-Alive headers
                serverResponse.setKeepAliveHttp10();
                if (checkEtag)
                {
                    serverResponse.setHeader("Content-Type", "application/x-shockwave-flash");
                }
                else if (isHtml)
                {
                    serverResponse.setHeader("Content-Type", "text/html");
                }
                else if (isPng)
                {
                    serverResponse.setHeader("Content-Type", "image/png");
                }
                
                if (logging.getInstance().psapReady())
                {
                    logging.getInstance().psap(
                        WebApplication.logTag,
                        "handleLocalFileRequest",
                        "<FONT COLOR=\"black\">SERVER RESPONSE:</FONT> ("+serverResponse.toHeaderString()+")");
                }
                
                // write the header to the client
                this.threadData.getConnection().getWriter().writeBytes(serverResponse.toHeaderString().getBytes());
                
                // write the file down to the client
                int readSize = 2048;
                byte[] readBuf = new byte[readSize];
                FileInputStream fis = null;
                try
                {
                    File f = new File(filename);
                    fis = new FileInputStream(f);
                    int byteCnt = fis.read(readBuf, 0, readSize);
                    while (byteCnt != -1)
                    {
                        this.threadData.getConnection().getWriter().writeBytes(
                            readBuf,
                            byteCnt);
                        
                        byteCnt = fis.read(readBuf, 0, readSize);
                    }
                }
                catch (Exception e)
                {
                    if (logging.getInstance().perrReady())
                    {
                        logging.getInstance().perr(
                            WebApplication.logTag,
                            "handleLocalFileRequest",
                            "ERROR:("+e+")");
                    }
                    
                    if (logging.getInstance().perrReady())
                    {
                        logging.getInstance().perrStackTrace(
                            WebApplication.logTag,
                            "handleLocalFileRequest",
                            e);
                    }
                }
                finally
                {
                    if (fis != null) fis.close();
                }
            }
        }

        return serverResponse;
    }
    
    /**
     * The dumpQueryData method is used to write the browser request data to the log file for each every HTTP client request.
     *
     */
    private void dumpQueryData()
    {
        String query = this.threadData.getClientRequest().getQuery();
        
        if (query != null)
        {
            // normalize the query before splitting it on spaces for the trace
            query = StringUtil.replaceString(query, "&", " ");
            Vector traceData = StringUtil.getTokenVector(query, " ");
            StringBuffer sb = new StringBuffer(4096);
            int tvSize = traceData.size();
            if ((query.length() > 2500) && (tvSize > 25))
            {
                tvSize = 25;
            }
            String s = null;
            for (int i=0; i<tvSize; i++)
            {
                s = (String)traceData.elementAt(i);
                if (s.length() > 2500)
                {
                    sb.append(s.substring(0, 2500));
                    sb.append("SNIP...");
                }
                else
                {
                    sb.append(s);
                }
                sb.append("<br>");
            }
            
            if (logging.getInstance().pminReady())
            {
                logging.getInstance().pmin(
                    WebApplication.logTag,
                    "dumpQueryData",
                    "POST Query Data ("+sb+")");
            }
        }
    }
    
    /**
     * The logHit method is used by the request handler run for each http client service request.  In this
     * method all the data regarding the request is logged for access and statistical purposes.
     */
    private void logHit()
    {
        if (logging.getInstance().pmedReady())
        {
            StringBuffer sb = new StringBuffer();
            
            sb.append(this.threadData.getConnection().getRemoteHost()); // remote host
            sb.append(" ");
            sb.append("-"); // user
            sb.append(" ");
            if (this.threadData.getSession() != null && this.threadData.getSession().getCurrentUser() != null)
            {
                sb.append(this.threadData.getSession().getCurrentUser().usernameGet()); // user name
            }
            else
            {
                sb.append("-"); // no user
            }
            sb.append(" ");
            sb.append(DateUtil.formatApacheLog(DateUtil.nowMillis())); // timestamp
            sb.append(" -0000]");
            sb.append(" ");
            sb.append("\""); // "
            sb.append(this.threadData.getClientRequest().getMethod()); // method
            sb.append(" ");
            sb.append(this.threadData.getClientRequest().getUrl()); // url
            sb.append(" ");
            sb.append(this.threadData.getClientRequest().getVersion()); // version
            sb.append("\""); // "
            sb.append(" ");
            sb.append(this.threadData.getServerResponse().getFilePath());
            sb.append(" ");
            sb.append(this.threadData.getServerResponse().getHeader("Content-length")); // content length
            sb.append(" ");
            sb.append(this.threadData.getServerResponse().getHeader("Content-type")); // file type
            sb.append(" ");
            sb.append("\""); // "
            sb.append(this.threadData.getClientRequest().getHeader("User-Agent")); // user agent
            sb.append("\""); // "
            
            if (logging.getInstance().pminReady())
            {
                logging.getInstance().pmin(
                    WebApplication.logTag,
                    "logHit",
                    sb.toString());
            }
        }
    }
    
    public void setQueued()
    {
        this.state = 2;
    }
    
    public void setImmediate()
    {
        this.state = 0;
    }
    
    /*
     * Set methods:
     */
     
    public void setKeepAlive(boolean p_keepAlive)
    {
        this.keepAlive = p_keepAlive;
    }
    
    public void setBusy()
    {
        this.state = 1;
    }

	public void setConfig(cfsCfgMaster p_config)
	{
		WebApplication.config = WebApplication.cfg = WebApplication.rc = p_config;
	}
    
    public void setProductType(String p_productType)
    {
        WebApplication.productType = p_productType;
    }

	public void setProductName(String p_productName)
	{
		WebApplication.productName = p_productName;
	}

    public void setSessionManager(ProxyServer p_sessionManager)
    {
        WebApplication.sessionManager = WebApplication.configWriter = p_sessionManager;
    }
    
    public void setStatusCode(int p_code)
    {
        this.statusCode = p_code;
    }
    
    public void initEtag()
    {
        if (WebApplication.etag == null)
        {
            WebApplication.etag = StringUtil.concatenateTokens(getServerVersion(), " ");
        }
    }
    
    public final void setThreadMode(String p_name)
    {
        this.threadMode = p_name;
    }
    
    /*
     * Getter methods:
     */
     
    public final String getThreadMode()
    {
        return this.threadMode;
    }
    
    public boolean isKeepAlive()
    {
        return this.keepAlive;
    }
    
    public int getState()
    {
        return this.state;
    }

	public cfsCfgMaster getConfig()
	{
		return WebApplication.config;
	}
    
    public String getProductType()
    {
        return WebApplication.productType;
    }

	public String getProductName()
	{
		return WebApplication.productName;
	}

    public ProxyServer getSessionManager()
    {
        return WebApplication.sessionManager;
    }
    
    public String getEtag()
    {
        return WebApplication.etag;
    }
    
    public int getStatusCode()
    {
        return this.statusCode;
    }
    
    public boolean isQueued()
    {
        return this.state == 2;
    }
    
    public void reset()
    {
        this.state = 0;
    }
    
    public String getServerVersion()
    {
        return cfsCfgMaster.licenseFeatures.getServerVersion();
    }

    /*
     * The pages ask for the page title parts, the input state and the etag under these names too.
     */

    public String getPageTitle() { return getProductName(); }
    public String getPageHead() { return getProductName(); }
    public String getPageHeader() { return getProductName(); }
    public String getL1Value() { return getProductName(); }
    public String getRequest() { return getProductName(); }
    public String pageTitleGet() { return getProductName(); }
    public String getLeft() { return getProductName(); }

    public String getPageStyle() { return getProductType(); }
    public String getPageMeta() { return getProductType(); }
    public String getPageFooter() { return getProductType(); }
    public String getL2Value() { return getProductType(); }
    public String getResponse() { return getProductType(); }
    public String pageStyleGet() { return getProductType(); }
    public String getKey() { return getProductType(); }
    public String getTheme() { return getProductType(); }

    public int getPageContext() { return getState(); }
    public int getFieldMode() { return getState(); }
    public int inputStateGet() { return getState(); }
    public int getRequestIndex() { return getState(); }
    public int getSessionInfo() { return getState(); }
    public int getSessionStart() { return getState(); }
    public int getRequestUrl() { return getState(); }
    public int getLanguage() { return getState(); }

    public ProductVersion licenseGet() { return cfsCfgMaster.licenseFeatures; }

    public String createEtag()
    {
        initEtag();
        return getEtag();
    }
}
