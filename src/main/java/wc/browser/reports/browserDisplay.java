/*
 * Serves the report pages: getContent dispatches each request to a search page, a manual or
 * schedule submit page, a stored report page or the not-found page. The constructor sets the
 * context and page objects, initialize records whether the Search button was pressed, and
 * getContent reads that flag, so initialize must run first or POSTs are routed by path alone. For
 * GET requests the report folder is built from the query string, and hasNoParentSegment must
 * accept the resulting path before the file is loaded.
 */
package wc.browser.reports;

import unnamed.BrowserPage;
import unnamed.DivUpdateBody;
import unnamed.PageLoader;
import unnamed.StringUtil;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;
import wc.browser.browserNotFound;
import wc.browser.common.browserSearchMultipleGroupsAndIds;
import wc.browser.reports.manual.browserSubmit;
import wc.cf.server.cfsCfgMaster;
import wc.utils.wfw.wfwJavascript;
import wc.utils.wfw.wfwPage;

/** The page generator for Reports.
  */
public class browserDisplay extends BrowserPage {

    /**
     * Name passed to the shared page tracing.
     */
    private static final String CLASS_NAME = "browserDisplay";

    //build content
    private boolean searchMode = false;
    
    
    //-------------------------------------------------------------------------------------------------
    /** The default constructor. */
    public browserDisplay()
    {

    }

    //-------------------------------------------------------------------------------------------------
    public browserDisplay(WebApplication context)
    {
        // Every routing decision in getContent reads the request and session from this context.
        super.context = context;

        initObjects();
    }

    //---------------------------------------------------------------------------------------------------------------------
    private void initObjects()
    {
        //create the wfw page
        page = new wfwPage();
        // The header and script are created here but getContent never uses them.
        header = new DivUpdateBody();
        script = new wfwJavascript();
    }

    //---------------------------------------------------------------------------------------------------------------------
    @Override
    public void initialize() {

        // Holds the value of the form field named Search.
        String buttonValue = super.context.cgiParser.getParameter("Search");

        // Search mode is set only when that value is exactly "Search", so any other button or
        // value routes the POST by its path.
        if(buttonValue.equals("Search")) {
            
            this.searchMode = true;
            
        } else {

            this.searchMode = false;

        } //right button push

    }
    
    //---------------------------------------------------------------------------------------------------------------------
    /** Does nothing for this page. */
    public void reset4() {

    }
    
    //---------------------------------------------------------------------------------------------------------------------
    /**
     * Returns the HTML for this page. 
     * 
     * @return The HTML for this page. 
     */
    @Override
    public String getContent() throws Exception {

        String returnString = null;

        // A POST is a form submission and takes this branch even if a query string is also
        // present.
        if( super.context.threadData.getRequest().isPost() ) {

            // The search flag is checked before the path, so a Search press ignores the submit
            // prefixes below.
            if( this.searchMode ) {

                browserSearchMultipleGroupsAndIds searchBrowser =
                    new browserSearchMultipleGroupsAndIds(super.context);
                // The raw query is handed to the search page as the search input.
                returnString = searchBrowser.buildSearch(
                    super.context.threadData.getRequest().getQuery());

            } else if( super.context.threadData.getRequest().getPath().startsWith("/reports/manual/") ) {

                // Matched first: the manual prefix is distinct from both schedule prefixes.
                browserSubmit submitSelectionBrowser = new browserSubmit(super.context);
                returnString = submitSelectionBrowser.getContent();

            } else if( super.context.threadData.getRequest().getPath().startsWith(
                    "/reports/schedule/create/") ) {
        
                // Fully qualified because three different classes share the name browserSubmit.
                wc.browser.reports.schedule.create.browserSubmit submitSelectionBrowser =
                    new wc.browser.reports.schedule.create.browserSubmit(super.context);
                returnString = submitSelectionBrowser.getContent();

            } else if( super.context.threadData.getRequest().getPath().startsWith(
                    "/reports/schedule/modify/" ) ) {
        
                wc.browser.reports.schedule.modify.browserSubmit submitSelectionBrowser = 
                    new wc.browser.reports.schedule.modify.browserSubmit(super.context);

                returnString = submitSelectionBrowser.getContent();

            } else {

                // A POST to any other path gets the not-found page.
                browserNotFound notFoundBrowser = new browserNotFound(super.context);
                returnString = notFoundBrowser.getContent();

            }
            
        } else if( super.context.threadData.getRequest().getQuery() != null ) {

            String htmlPagePath = null;

            // Unlike the POST test, this prefix has no trailing slash.
            if( super.context.threadData.getRequest().getPath().startsWith("/reports/manual") ) {

                // The whole query becomes the folder name: query "sales" gives
                // "/reports/manual/sales/index.html".
                htmlPagePath = "/reports/manual/" + 
                    super.context.threadData.getRequest().getQuery() + 
                    "/index.html";
                htmlPagePath = WebMenuBuilder.toLinkPath(htmlPagePath);

            } else {

                // Schedule reports take the token at index 1 of the query split on '=' as the
                // report number.
                String reportNumberString =
                    StringUtil.getTokenIndex(super.context.threadData.getRequest().getQuery(), 
                        "=",
                        1);

                // The folder comes from path segment 3 and the report number.
                htmlPagePath = "/reports/schedule/" + 
                    super.context.threadData.getRequest().getPathSegment(3) + 
                    "/" + 
                    reportNumberString + 
                    "/index.html";
                htmlPagePath = WebMenuBuilder.toLinkPath(htmlPagePath);

            } //end else not manual mode

            // Rejecting ".." segments keeps the built path from climbing out of its report folder.
            if( hasNoParentSegment(htmlPagePath) ) {

                // The page file is read as bytes and turned into a String with the platform
                // default charset.
                returnString = new String(PageLoader.buildPageBytes(htmlPagePath, super.context));

            } else {

                browserNotFound notFoundBrowser = new browserNotFound(super.context);
                returnString = notFoundBrowser.getContent();

            } //end else the path leaves the reports folder

        } else {

            browserNotFound notFoundBrowser = new browserNotFound(super.context);
            returnString = notFoundBrowser.getContent();            

        } //end else not report page

        return returnString;
    }

    //---------------------------------------------------------------------------------------------------------------------
    /**
     * Checks that a page path has no ".." segment, either as given or once percent-decoded.
     *
     * @param path The page path.
     * @return true if no segment of the path refers to a parent folder.
     */
    private static boolean hasNoParentSegment(String path) {

        // Starts as the raw path so the checks still run if decoding fails.
        String decoded = path;
        try {
            // Decoding catches encoded forms: "/a/%2e%2e/b" decodes to "/a/../b".
            decoded = java.net.URLDecoder.decode(path, "UTF-8");
        } catch(Exception e) {
            // On a malformed escape such as "%zz", only the raw path is effectively checked.
            decoded = path;
        }

        for(String candidate : new String[] { path, decoded }) {
            // Splitting on both slash kinds means "a\..\b" is caught as well.
            for(String segment : candidate.split("[/\\\\]")) {
                // The trim means " .. " is also rejected, while "..." and "..x" are allowed.
                if(segment.trim().equals("..")) {
                    return false;
                }
            }
        }
        return true;
    }

    //---------------------------------------------------------------------------------------------------------------------
    /**
     * Checks to see if this page is enabled.
     *
     * @return true unless reports are disabled.
     */
    @Override
    public boolean isEnabled()
    {
        // Enabled unless the licence features turn reports off.
        return !cfsCfgMaster.licenseFeatures.reportsDisabled();
    }

}
