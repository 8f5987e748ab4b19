/*
 * Builds a fixed 404 page that names the URL of the current request. getContent reads the URL,
 * escapes HTML special characters in it, and writes the whole markup into a StringBuffer without
 * using the components created in the constructor. Screen strings are held in a static
 * PropertyTable that is filled once, on the first construction with a context. serverName,
 * pageRequested and sectionName have accessors but are not read by getContent.
 */
package wc.browser;

import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.ErrorMessageLabel;
import unnamed.ErrorPopup;
import unnamed.PropertyTable;
import unnamed.WebApplication;
import wc.utils.logging.logging;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

public class browserNotFound extends BrowserPage {
    private static final String logTag = "browserNotFound";
    private static final String PAGE_NOT_FOUND_TITLE = "404 Page Not Found";
    /**
     * This equals the first characters getContent writes, because both use the same opening tags
     * followed by the same title constant.
     */
    public static final String NOT_FOUND_HTML_PREFIX = "<HTML><TITLE>" + PAGE_NOT_FOUND_TITLE;
    private String serverName = "";
    private String pageRequested = "";
    private String sectionName = "";
    public static PropertyTable screenStrings = null;
    private static final int TITLE_INDEX = 0;
    private static final int SECTION_INDEX = 1;
    private static final int SERVER_INDEX = 2;
    private static final int PAGE_INDEX = 3;
    private static final int NOT_FOUND_INDEX = 4;
    /**
     * SCREEN_FIELD_COUNT is 5, the same value the constructor passes as a literal to
     * applyPosition.
     */
    private static final int SCREEN_FIELD_COUNT = 5;
    private String cachedMessage = null;
    private String requestedUrl = null;
    private String pendingNote = null;
    private String pendingDetail = null;

    public browserNotFound() {
    }

    public browserNotFound(final WebApplication context) {
        super.context = context;
        // The three descriptive fields start as empty strings, not null.
        setServerName("");
        setPageRequested("");
        setSectionName("");
        // Only the first construction fills the shared static table.
        if (screenStrings == null) {
            screenStrings = new PropertyTable();
            applyPosition(screenStrings, 5, 0);
            initScreen();
        }
        initComponents();
        resetFields();
    }

    public void initScreen() {
        screenStrings.setPropertiesPath("webServerBrowserScreens");
        screenStrings.allocateRows(endPosition);
        screenStrings.setDefault(TITLE_INDEX, "Page Not Found");
        screenStrings.setKey(TITLE_INDEX, "notfound.title");
        screenStrings.setDefault(SECTION_INDEX, "Page Not Found");
        screenStrings.setKey(SECTION_INDEX, "notfound.section.label");
        screenStrings.setDefault(SERVER_INDEX, "Server");
        screenStrings.setKey(SERVER_INDEX, "notfound.server.label");
        screenStrings.setDefault(PAGE_INDEX, "Page Requested");
        screenStrings.setKey(PAGE_INDEX, "notfound.pagerequested.label");
        screenStrings.setDefault(NOT_FOUND_INDEX, "Not Found");
        screenStrings.setKey(NOT_FOUND_INDEX, "notfound.data");
        // Runs only after all five rows have their default and key.
        screenStrings.fillFromProperties();
    }

    private void initComponents() {
        super.page = new wfwPage();
        super.view = new ErrorPopup();
        super.selector = new DataLabel();
        super.section = new wfwSection();
        super.counter = new ErrorMessageLabel();
    }

    private void resetFields() {
        cachedMessage = null;
        requestedUrl = null;
        pendingNote = null;
        pendingDetail = null;
    }

    public void loadRequestedUrl() {
        String method = "getData";
        // Overwrites requestedUrl on every call with the URL of the current request.
        requestedUrl = super.context.threadData.requestGet().getUrl();
    }

    @Override
    public String getContent() {
        String method = "build";
        final StringBuffer buffer = new StringBuffer();
        loadRequestedUrl();
        // The URL is request text, so it is escaped before being placed in the page. A null URL
        // stays null in escapeHtml and is written as the text null.
        buffer.append("<HTML><TITLE>").append(PAGE_NOT_FOUND_TITLE).append("</TITLE>").append("<BODY BGCOLOR=white>").append("<CENTER>").append("<FONT SIZE=+2 COLOR=black>").append("<B>").append(PAGE_NOT_FOUND_TITLE).append("</B>").append("<BR>").append("<BR>").append("</FONT>").append("<FONT SIZE=-1 COLOR=black>").append("Sorry, but the page you have requested was not found.").append("<BR>").append("<BR>").append("The requested URL was").append("<BR>").append("\"").append(escapeHtml(requestedUrl)).append("\".").append("</FONT>").append("</CENTER>").append("</BODY>").append("</HTML>");
        // The build is logged only when pmedReady reports true.
        if (logging.getInstance().pmedReady()) {
            logging.getInstance().pmed(logTag, method, "built");
        }
        return buffer.toString();
    }

    // Escapes HTML special characters in text taken from the request.
    private static String escapeHtml(String text) {
        // Null is passed through unchanged instead of being escaped.
        if (text == null) {
            return null;
        }
        // & must be replaced first. Otherwise the & in entities produced by the later replacements
        // would be escaped again: "<" would become "&lt;" and then "&amp;lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getPageRequested() {
        return pageRequested;
    }

    public void setPageRequested(String pageRequested) {
        this.pageRequested = pageRequested;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }
}
