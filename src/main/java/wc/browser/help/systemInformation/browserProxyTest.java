package wc.browser.help.systemInformation;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

import unnamed.ProxiedDownloader;
import unnamed.DownloadProgress;
import unnamed.FileUtils;
import unnamed.BrowserPage;
import unnamed.SubmitButton;
import unnamed.StringUtil;
import unnamed.SystemUtils;
import unnamed.DataLabel;
import unnamed.WebApplication;

import wc.proxy.proxyConfiguration;
import wc.proxy.proxyThreads;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextArea;
import wc.utils.wfw.wfwTextEntry;

public class browserProxyTest extends BrowserPage
{
    private static final String CLASS_NAME         = "browserProxyTest";

    /**
     * When non-null, getContent renders only this message and none of the test form.
     */
    private String             errorMessage       = null;
    private String             testUrl           = null;
    private String             urlFieldHtml      = null;
    private String             urlHtml           = null;
    private String             ipAddress        = null;
    private String             dnsLookupHtml     = null;
    private String             response          = null;
    private String             responseHtml      = null;

    //Constructor(s)  ________________________________________________________________________
    public browserProxyTest()
    {
    }

    public browserProxyTest( WebApplication application )
    {
        super.context = application;
        // These start empty because getData uses an empty testUrl to decide whether to run
        // initialize and an empty response to decide whether to substitute proxy stats.
        testUrl       = "";
        ipAddress    = "";
        response      = "";
        initComponents();
    }

    //Initializers  ________________________________________________________________________
    private void initComponents()
    {
        super.page        = new wfwPage();
        super.body        = new wfwBody();
        super.form        = new wfwForm();
        super.selector    = new DataLabel();
        super.section     = new wfwSection();
        super.textEntry   = new wfwTextEntry();
        super.textArea    = new wfwTextArea();
        super.elementBase = new SubmitButton();
        super.hidden      = new wfwHidden();
    }

    // Reads the test URL, resolves its host and downloads it through the configured proxy.
    @Override
    public void initialize() throws Exception
    {
        String[]  tempArray   = null;
        String[]  pair        = null;
        URL      tempUrl;
        int      ii          = 0;
        String innerHost   = "N/A";

        if (super.context.threadData.getRequest().getContentString() != null)
        {
            tempArray = StringUtil.replaceCgiSpecialCharacters(super.context.threadData.getRequest().getContentString()).split("&");
            for (ii = 0; ii < tempArray.length; ii++)
            {
                pair = tempArray[ii].split("=", 2);
                if ( pair[0] != null && pair[0].equalsIgnoreCase("url"))
                {
                    testUrl = (pair[1] != null) ? pair[1] : "";
                    break;
                }
            }
        } else
        {
            // With no request body, the value comes from the CGI parser instead.
            testUrl = super.context.cgiParser.getValue("url");
        }

        if (!testUrl.startsWith("http://"))
        {
            testUrl = "http://" + testUrl;
        }

        try
        {
            tempUrl       = new URL(testUrl);
            innerHost     = tempUrl.getHost();
            // The host is resolved before any download starts; if lookup fails, the
            // UnknownHostException handler puts an error into ipAddress and response is left as it
            // was.
            ipAddress    = InetAddress.getByName(tempUrl.getHost()).getHostAddress();
            if ( logging.getInstance().pdebugReady() )
            {
                logging.getInstance().pdebug(CLASS_NAME, "putData", "host (" + tempUrl.getHost() + ")");
            }
            // The download file is named after the session id, so each session writes its own
            // file, which is removed after reading.
            String path     = utilProductPaths.createDbPath( super.context.threadData.getSession().getId() + ".html");
            String  proxyHost    = super.context.config.getHttpProxyHost();
            int     proxyPort    = super.context.config.getHttpProxyPort();
            String  host        = tempUrl.getHost() + ((tempUrl.getPort() != -1) ? ":" + tempUrl.getPort() : "");
            String  requestFile = (tempUrl.getPath().equals("") ? "/" : tempUrl.getPath()) + ((tempUrl.getQuery() != null) ? "?" + tempUrl.getQuery() : "");
            DownloadProgress download  = ProxiedDownloader.startAltDownload(proxyHost, proxyPort, host, requestFile, path,
            			super.context.config.getHttpProxyUsername(), super.context.config.getHttpProxyPassword(), super.context.config.getHttpProxyAuthMode());
 

            // Polls every 200 ms; the loop has no timeout of its own, so it ends only when the
            // download reports completion.
            while ( download.isCompleted() != true )
            {
              if ( logging.getInstance().pdebugReady() )
              {
              	 logging.getInstance().pdebug(CLASS_NAME, "putData", "WARNING: Not finished downloading (" + testUrl + ") to (" + path + ")" );
              }
	          SystemUtils.sleepAndLog(200L);
            }


            // A failed download puts an error line into response; otherwise response holds the
            // downloaded file's text.
            if (download.isFailed())
            {
                response = "ERROR: Failed to retrieve data for url (" + testUrl + ")";
            } else
            {
                FileUtils fileUtils = new FileUtils();
                response            = fileUtils.getFile(path);
            }
            // Runs after either branch, so the per-session file does not outlive the request.
            FileUtils.deleteFile(path);
        } catch (MalformedURLException ex)
        {
            // The parse error is stored in ipAddress, so it appears in the "DNS Lookup" row.
            ipAddress = "ERROR: Unable to parse URL (" + testUrl + ")";
        } catch (UnknownHostException ex)
        {
            ipAddress = "ERROR: Unable to lookup ip for (" + innerHost + ")";
        }

        if ( logging.getInstance().pdebugReady() )
        {
            logging.getInstance().pdebug(CLASS_NAME, "putData", "Testing proxy with URL (" + testUrl + ")");
        }
    }

    //Local Methods  ________________________________________________________________________
    private void getData()
    {
        try
        {
            // Runs the test only for a posted body and only while no URL has been read yet on this
            // instance.
            if (super.context.threadData.getRequest().getContentString() != null && testUrl.equals(""))
            {
                initialize();
            }
         } catch ( Exception ex )
        {
            if (logging.getInstance().perrReady())
            {
                logging.getInstance().perr(CLASS_NAME, "getData", "ERROR:(" + ex + ")");
            }
            if (logging.getInstance().perrReady())
            {
                logging.getInstance().perrStackTrace(CLASS_NAME, "getData", ex);
            }
        }

        // With no test response, the text area shows connection-manager stats instead.
        if (response.equals(""))
        {
             response = proxyThreads.getInstance().connectionManagerGet().toString();
        }

        // A missing username_setting counts as not "off", so the error appears whenever the proxy
        // is not configured; this check runs after any test download.
        if (!proxyConfiguration.getInstance().getParameter("username_setting", "").equalsIgnoreCase("off") && !super.context.config.isHttpProxyConfigured())
        {
            errorMessage = "ERROR: Login names enabled and proxy information not entered. Please <a href=\"/setup/downloadsettings/index.html\">click here</a> to configure the proxy for download.";
            return;
        }

        super.textEntry.set("url", "40", "form1", "http://");
        urlFieldHtml      = super.textEntry.build();
        // Only the first 50 characters are shown, e.g. an 80-character URL is shown cut to 50.
        super.selector.configure(testUrl.substring(0, Math.min(50, testUrl.length())));
        urlHtml           = super.selector.buildLabelHtml();
        super.selector.configure(ipAddress);
        dnsLookupHtml     = super.selector.buildLabelHtml();
        super.textArea.set("urlresponse", "form1", 10, 60);
        super.textArea.add(response);
        responseHtml      = super.textArea.build(1);

        // The URL, IP and full response are logged on every successful build, with no level check.
        logging.getInstance().caterror(CLASS_NAME, "getData", "URL(" + testUrl + "),IP(" + ipAddress + "),RESPONSE:\n-----------------------------------\n" + response + "\n-----------------------------------\n"); 


    }

    @Override
    public String getContent()
    {
        getData();

        super.page.set(super.context.getProductName(), super.context.getProductType());
        super.page.builtBySet(this.getClass(), CLASS_NAME, "build");
        super.body.set("Help - System Information - Proxy Test", "title1", super.context.sessionCache.toLinkPath(super.context.sessionCache.systemCheckLinkPath), wfwBody.bgImage, super.context.sessionCache.getMenuHtml(0) );
        addMasterScript();
        super.form.set("Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE");
        super.body.add(super.body.breakGet());

        // The error path skips the form and submit button entirely.
        if (errorMessage != null)
        {
            super.selector.configure(errorMessage);
            super.body.add(super.selector.buildLabelHtml());
            super.body.add(super.body.breakGet());
            super.body.add(super.body.breakGet());
        } else
        {
            super.section.set("Test URL");
            super.section.add("Enter URL:",   urlFieldHtml);
            super.section.addSpacer();
            super.section.addSpacer();
            super.section.add("URL:",        urlHtml);
            super.section.add("DNS Lookup:", dnsLookupHtml);
            super.section.add("TOP", "Response:", "TOP", responseHtml);
            super.form.add( super.section.build() );

            // The submit button runs the form's data-check script on click.
            super.elementBase.configure(true, super.elementBase.onclickCheckdataGet());
            super.form.add(super.elementBase.build());
            super.body.add(super.form.build());
        }
        super.page.add(super.body.build(super.context));
        return super.page.build();
    }

    @Override
    public boolean isEnabled()
    {
        // Either license is enough to show the page.
        if ( super.context.config.licenseFeatures.isProxyLicensed() || super.context.config.licenseFeatures.isPacketFilterLicensed())
        {
            return true;
        }
        return false;
    }
}
