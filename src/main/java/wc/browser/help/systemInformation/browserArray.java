/*
 * Proxy test page: it takes a URL from the request, resolves its host, downloads it through the
 * configured HTTP proxy, and shows the URL, the resolved address and the response text. initialize
 * reads the url parameter from the POST body or the query string, performs the lookup and the
 * blocking download, and leaves the results in text fields. loadData runs initialize only for a
 * POST whose URL is still empty, checks the proxy login settings, and turns the fields into HTML
 * fragments. getContent calls loadData first and then assembles either the test form or a login
 * error.
 */
package wc.browser.help.systemInformation;

import java.net.MalformedURLException;
import java.net.UnknownHostException;

import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DataLabel;
import unnamed.DownloadProgress;
import unnamed.FileUtils;
import unnamed.ProxiedDownloader;
import unnamed.StringUtil;
import unnamed.SubmitButton;
import unnamed.SystemUtils;
import unnamed.WebMenuBuilder;

import wc.proxy.proxyConfiguration;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextArea;
import wc.utils.wfw.wfwTextEntry;

public class browserArray extends BrowserPage {

    private static final String logTag = "browserArray";

    /**
     * Set only by loadData when proxy login is required but not configured; while non-null,
     * getContent shows this message instead of the form.
     */
    private String loginError = null;

    /**
     * Each Text field holds raw data from initialize, and its matching Html field holds the
     * fragment that loadData builds from it.
     */
    private String urlText = null;
    private String urlEntryHtml = null;
    private String urlHtml = null;
    private String ipAddress = null;
    private String dnsHtml = null;
    private String responseText = null;
    private String responseHtml = null;

    public browserArray() {
        super();
    }

    /**
     * Starting the fields as empty strings lets loadData's empty-URL check and the labels work
     * before initialize has run.
     */
    public browserArray(WebApplication context) {
        super.context = context;
        this.urlText = "";
        this.ipAddress = "";
        this.responseText = "";
        this.initComponents();
    }

    private void initComponents() {
        super.page = new wfwPage();
        super.body = new wfwBody();
        super.form = new wfwForm();
        this.selector = new DataLabel();
        this.section = new wfwSection();
        this.textEntry = new wfwTextEntry();
        this.textArea = new wfwTextArea();
        this.elementBase = new SubmitButton();
        this.hidden = new wfwHidden();
    }

    @Override
    public void initialize() throws Exception {
        if(super.context.threadData.getRequest().getContentString() != null){
            String formData = StringUtil.replaceCgiSpecialCharacters(super.context.threadData.getRequest().getContentString());
            String[] pairs = formData.split("&");
            for (int i = 0; i < pairs.length; i++) {
                String[] params = pairs [i].split("=", 2);
                if ((params [0] != null)&&(params [0].equalsIgnoreCase("url"))) {
                    this.urlText = (params [1] != null) ? (params [1]) : "";
                    break;
                }
            }
        } else {
            this.urlText = super.context.cgiParser.getParameter("url");
        }

        if (!urlText.startsWith("http://")) {
            urlText = "http://" + urlText;
        }

        // Defaults used by the error messages; the hostname stays "N/A" if the URL fails to parse
        // before getHost runs.
        String tmpFilename = "";
        String tmpHostname = "N/A";
        try {
            java.net.URL tmpUrl = new java.net.URL (this.urlText);
            tmpHostname = tmpUrl.getHost();
            // The lookup result is shown separately; if the lookup fails, UnknownHostException
            // skips the download entirely.
            java.net.InetAddress addr = java.net.InetAddress.getByName(tmpUrl.getHost());
            this.ipAddress = addr.getHostAddress();
            if (logging.getInstance().pdebugReady()) {
                logging.getInstance().pdebug(logTag, "putData", "host (" + tmpUrl.getHost() + ")");
            }
            String ip = super.context.threadData.getSession().getClientIp();
            // The temporary file is named after the client IP in the database directory, so
            // requests from different client addresses do not share it.
            tmpFilename = utilProductPaths.createDbPath(ip + ".html");
            String proxyHost = this.context.config.getHttpProxyHost();
            int proxyPort = this.context.config.getHttpProxyPort();
            String host = tmpUrl.getHost() + ((tmpUrl.getPort() != -1) ? (":" + tmpUrl.getPort()) : "");
            String path = (tmpUrl.getPath().equals("") ? "/" : tmpUrl.getPath()) + ((tmpUrl.getQuery() != null) ? ("?" + tmpUrl.getQuery()) : "");

            String login = this.context.config.getHttpProxyUsername();
            String password = this.context.config.getHttpProxyPassword();
            String authtype = this.context.config.getHttpProxyAuthType();

            DownloadProgress downloader = ProxiedDownloader.startProxiedDownload(proxyHost, proxyPort, host, path, tmpFilename, login, password, authtype);
            // Polls every 200 ms and holds the request thread; the loop ends only when the
            // downloader reports completion.
            while (!downloader.isCompleted()) {
                if (logging.getInstance().pdebugReady()) {
                    logging.getInstance().pdebug(logTag, "putData", "WARNING: Not finished downloading (" + this.urlText + ") to (" + tmpFilename + ")");
                }
                SystemUtils.sleepAndLog(200L);
            }
            if (downloader.isFailed()) {
                this.responseText = "ERROR: Failed to retrieve data for url (" + this.urlText + ")";
            } else {
                FileUtils fileUtils = new FileUtils();
                this.responseText = fileUtils.getFile(tmpFilename);
            }
            FileUtils.deleteFile(tmpFilename);
        } catch (MalformedURLException e) {
            this.ipAddress = "ERROR: Unable to parse URL (" + this.urlText + ")";
        } catch (UnknownHostException e) {
            this.ipAddress = "ERROR: Unable to lookup ip for (" + tmpHostname + ")";
        }
        if (logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(logTag, "putData", "Testing proxy with URL (" + this.urlText + ")");
        }
    }

    /**
     * Calls initialize itself only for a request with a body and an empty URL; exceptions from it
     * are logged, and the page is still built from the current field values.
     */
    private void loadData() {
        try {
            if (super.context.threadData.getRequest().getContentString() != null) {
                if (this.urlText.equals("")) {
                    initialize();
                }
            }
        } catch (Exception e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(logTag, "getData", "ERROR:(" + e + ")");
            }
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(logTag, "getData", e);
            }
        }
        // Any username_setting other than "off", including a missing one, requires proxy login to
        // be configured; otherwise loginError is set and the fragments are left unbuilt.
        proxyConfiguration pc = proxyConfiguration.getInstance();
        String authLevel = pc.getParameter("username_setting","");
        if(!authLevel.equalsIgnoreCase("off")){
            if(!this.context.config.isProxyLoginConfigured()) {
                this.loginError = "ERROR: Login names enabled and proxy information not entered. Please <a href=\"/setup/downloadsettings/index.html\">click here</a> to configure the proxy for download.";
                return;
            }
        }
        textEntry.set("url","40","form1","http://");
        this.urlEntryHtml = textEntry.build();

        // Only the first 50 characters of the URL are shown, so a 70-character URL displays its
        // first 50.
        selector.configure(urlText.substring(0, Math.min(50, urlText.length())));
        urlHtml = selector.buildLabelHtml();

        selector.configure(this.ipAddress);
        dnsHtml = selector.buildLabelHtml();

        this.textArea.set("urlresponse","form1",10,60);
        this.textArea.add(this.responseText);
        this.responseHtml = this.textArea.build(1);
        // Logged on every call that gets this far, with the full response body between dashed
        // lines.
        logging.getInstance().caterror(logTag, "getData", "URL(" + this.urlText + "),IP(" + ipAddress + "),RESPONSE:\n-----------------------------------\n" + this.responseText + "\n-----------------------------------\n");
    }

    @Override
    public String getContent() {
        // loadData must run before the page is built, because it sets loginError and the HTML
        // fragments used below.
        loadData();
        super.page.set(super.context.getPageTitle(), super.context.getPageStyle());
        super.page.builtBySet(getClass(), logTag, "build");
        super.body.set("Help - System Information - Proxy Test", "title1", WebMenuBuilder.toLinkPath(WebMenuBuilder.helpLinkPath), super.body.bgImage, super.context.sessionCache.getMenuHtml(0));
        reset();
        super.form.set("Form1", super.form.actionNone, "POST", super.form.actionNone, "NONE");

        super.body.add(super.body.breakGet());
        if (loginError != null) {
            selector.configure(this.loginError);
            super.body.add(selector.buildLabelHtml());
            super.body.add(super.body.breakGet());
            super.body.add(super.body.breakGet());
        } else {

            section.set("Test URL");
            super.section.add("Enter URL:", urlEntryHtml);
            super.section.addSpacer();
            super.section.addSpacer();
            super.section.add("URL:", this.urlHtml);
            super.section.add("DNS Lookup:", this.dnsHtml);
            super.section.add("TOP", "Response:", "TOP", this.responseHtml);
            super.form.add(super.section.build());

            elementBase.configure(true, elementBase.onclickCheckdataGet());
            form.add(elementBase.build());
            super.body.add(super.form.build());
        }
        super.page.add(super.body.build(super.context));
        return super.page.build();
    }

    /**
     * gets the isEnabled value
     * @return the isEnabled value
     */
    @Override
    public boolean isEnabled() {
        return true;
    }

}
