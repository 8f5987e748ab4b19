package wc.browser.reports;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.BrowserPage;
import unnamed.DateFormatter2;
import unnamed.DivUpdateBody;
import unnamed.ListMatcher;
import unnamed.ScheduleUtils;
import unnamed.StringUtil;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;
import wc.browser.accounts.browserAllowedGaiData;
import wc.browser.accounts.browserReportDetailsData;
import wc.browser.browserNotFound;
import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwJavascript;
import wc.utils.wfw.wfwPage;

/** The page generator for reports.
  */
public class browserRequest extends BrowserPage {

    private static final String CLASS_NAME = "browserRequest";

    //build content
    private int reportId;
    /**
     * Defaults to true. Only the hidden-path-with-query branch in the constructor can clear it.
     */
    private boolean allowed = true;
    //-------------------------------------------------------------------------------------------------
    /** The default constructor. */
    public browserRequest()
    {

    }

    //-------------------------------------------------------------------------------------------------
    public browserRequest(WebApplication context)
    {
        super.context = context;
        // -1 means no schedule was chosen. getContent uses it to pick the group frame instead of
        // the schedule frame.
        reportId = -1;
        
        if(logging.getInstance().pmedReady()) {
             logging.getInstance().pmed(
                 CLASS_NAME, 
                 "&lt;init&gt;", 
                 super.context.threadData.getRequest().getPathSegment(3));
        }

        // The query is read as a schedule index only when path segment 2 is "hidden" and a query
        // is present. Otherwise allowed stays true.
        if(super.context.threadData.getRequest().getPathSegment(2).equalsIgnoreCase("hidden") &&
            super.context.threadData.getRequest().getQuery() != null) {
            reportId = DateFormatter2.parseInt(-1, super.context.threadData.getRequest().getQuery());

            // Access needs an index within the schedule count, and the user must be an admin or
            // own that schedule. Any value below 0, including -1, fails here.
            allowed = (reportId >= 0 && reportId < ScheduleUtils.getScheduleCount());
            
            //if this user is allowed, then this is admin or the schedule is theirs
            allowed &= 
                super.context.threadData.getSession().getUser().isAdmin() || 
                super.context.threadData.getSession().getUser().usernameGet().equals(
                    ScheduleUtils.getIdentityAt(reportId));
        }
        
        initObjects();
    }

    //---------------------------------------------------------------------------------------------------------------------
    private void initObjects()
    {
        //create the wfw page
        super.page = new wfwPage();
        header = new DivUpdateBody();
        script = new wfwJavascript();
    }

    //---------------------------------------------------------------------------------------------------------------------
    /**
     * Returns the HTML for this page.
     */
    @Override
    public String getContent()
    {

        String returnString = null;

        if(allowed && this.context.threadData.getRequest().getPath().equals("/reports/hidden/index.html")) {

            // With allowed true, a value other than -1 is an in-range schedule index the user may
            // see.
            if(reportId != -1) {

                returnString = this.buildHiddenIdFrame();
                
            } else {

                returnString = this.buildGroupFrame();

            }

        } else if(allowed && super.context.threadData.getRequest().getQuery() != null ) {

            // Any other allowed request that has a query builds the frameset.
            returnString = this.buildReportFrame(super.context.threadData.getRequest().getQuery());

        } else {

            browserNotFound notFoundBrowser = new browserNotFound(super.context);
            returnString = notFoundBrowser.getContent();

        } //end else if the selection wasn't taken from the detail selection

        return returnString;
    }

    //---------------------------------------------------------------------------------------------------------------------
    /**
     * Builds the report frame.
     *
     * @param queryString The query string from the request.
     */
    public String buildReportFrame(String queryString)
    {
        String returnString = null;

        //intialize the page
        super.page.set(super.context.getProductName(), super.context.getProductType());
        super.page.builtBySet(getClass(), CLASS_NAME, "buildReportFrame");

        String appType = super.context.threadData.getRequest().getPathSegment(2);
        String sectionString = "";
        // The display URL gets path segment 3 only when segment 2 matches the interactive report
        // key.
        if(appType.equalsIgnoreCase(super.context.sessionCache.interactiveReportHostnameKey)) {
            sectionString = "/" + super.context.threadData.getRequest().getPathSegment(3);
        }

        String reportNumberString = StringUtil.getTokenIndex(queryString, "=", 2);
        String reportCgiString;
        // With no report number, the hidden frame URL carries no query. That hidden request then
        // keeps reportId at -1 and shows the session's group frame.
        if(reportNumberString == null) {
            reportCgiString = "";
        } else {
            reportCgiString="?" + reportNumberString;
        }

        // setPageInfo consumes these entries by position, so their order must not change.
        Object args[] = {
           "",
           WebMenuBuilder.toLinkPath(super.context.sessionCache.sapDnsDomainNameKey + "/" +
               super.context.threadData.getRequest().getPathSegment(2) +
               sectionString + "/display?" + queryString),
           WebMenuBuilder.toLinkPath(super.context.sessionCache.sapDnsDomainNameKey + "/hidden/index.html" +
               reportCgiString),
           "gaiselected_load()",
           ""
        };

        header.setPageInfo("Groups and IDs Search", "title1", wfwBody.bgImage, args);
        addMasterScriptToHeader();

        super.page.add(header.build());

        returnString = super.page.build();
        return returnString;
    }

    //---------------------------------------------------------------------------------------------------------------------
    /**
     * Builds the group frame.
     *
     */
    public String buildGroupFrame()
    {
        //get the allowed gai data of the user logged in
        browserAllowedGaiData agd = 
            super.context.threadData.getSession().getUser().allowedGaiGet();

        //get the browser report details data
        browserReportDetailsData rdd = super.context.threadData.getSession().getReportDetails();

        //is the user an admin?
        boolean isAdmin = super.context.threadData.getSession().getUser().isAdmin();

        //the group names and group ids to select
        List<String> groupsList = new ArrayList<String>();
        List<String> gidsList = new ArrayList<String>();

        rdd.groupsGet();

        //check the groups
        for(String group : rdd.groupsGet())
        {
            long gid = DateFormatter2.parseLong(-1, group);

            // A group is listed only if the user is an admin or allowed that group, and
            // ListMatcher knows it. Names and ids are appended together, so index i matches in
            // both lists.
            if((isAdmin || agd.isGroupAllowed(gid)))
            {
                if(ListMatcher.hasGroup(gid))
                {
                    groupsList.add(ListMatcher.getGroupName(gid));
                    gidsList.add(gid + "");
                }
            } //end if we have permission to this group
        }

        //check the ids
        List<String> idsList = rdd.idsGet();
        Iterator itr = idsList.iterator();
        while(itr.hasNext())
        {
            String id = (String)itr.next();

            // drop the ids whose group we aren't allowed to see
            if( isAdmin == false &&
                agd.isGroupAllowed(ListMatcher.getGroupIdOfUser(id)) == false) {
                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking the list.
                itr.remove();
            }
            
        }

        // When nothing is left to select, one group the user may see is added so the page starts
        // with a selection.
        if(idsList.size() == 0 && groupsList.size() == 0)
        {
            //No group or ID is left to select
            //Grab a group that the user is allowed to see
            long firstGroup = agd.getRandomGroup();
            groupsList.add(ListMatcher.getGroupName(firstGroup));
            gidsList.add(firstGroup + "");
        }

        return buildHiddenPage(groupsList, gidsList, idsList);
    }

    //---------------------------------------------------------------------------------------------------------------------
    /**
     * Builds the hidden id frame.
     *
     */
    public String buildHiddenIdFrame()
    {
        //get the groups and ids from the schedule
        List<?> gidsList = ScheduleUtils.getIdentityGroupsAt(reportId);
        List<String> idsList = ScheduleUtils.getIdentityIdsAt(reportId);

        //get the names of each of the groups
        List<String> groupdNamesList = new ArrayList<String>();
        List<String> gidStringsList = new ArrayList<String>();
        // Ids and names are built in step, in the schedule's order.
        for(int i = 0; i < gidsList.size(); i++) {
            gidStringsList.add(gidsList.get(i).toString());
            groupdNamesList.add(
                ListMatcher.getGroupName(DateFormatter2.parseLong(-1, gidsList.get(i).toString())));
        }

        return buildHiddenPage(groupdNamesList, gidStringsList, idsList);
    }

    //---------------------------------------------------------------------------------------------------------------------
    /**
     * Builds the hidden page.
     *
     */
    public String buildHiddenPage(List<String> groupsList, List<String> gidsList, List<String> idsList)
    {
        StringBuffer buffer = new StringBuffer();

        try
        {
            //create the html headers
            super.context.responseHeaders.setHtml(super.context.getServerVersion(),
                true,
                false);

            //intialize the page
            super.page.set(super.context.getProductName(), super.context.getProductType());
            super.page.builtBySet(getClass(), CLASS_NAME, "buildGaiHiddenPage");

            //insert the header into the page
            buffer.append(super.page.buildHiddenFrameHeader());
            buffer.append("\n");
            buffer.append("<SCRIPT LANGUAGE=\"JavaScript1.2\">");
            buffer.append("\n");

            //add the gid list
            buffer.append("var selectedGroups='");
            buffer.append("<TEXTAREA NAME=\"");
            buffer.append(super.context.cgiParser.getGroupsFieldName());
            buffer.append("\" CLASS=\"form1\" ROWS=\"2\" COLS=\"30\">");
            //add the data
            if(groupsList.size() > 0)
            {
                Iterator<String> itr = groupsList.iterator();
                while (itr.hasNext())
                {
                    String gid = itr.next();
                    // Backslashes are escaped before quotes. In the other order, the backslashes
                    // added for quotes would be doubled again. The text ends up inside a
                    // single-quoted JavaScript string.
                    gid = gid.replace("\\", "\\\\");  //escape the escape chars
                    gid = gid.replace("\'", "\\\'");   //escape the quotes
                    buffer.append(gid);
                    if (itr.hasNext()) {
                        // Appends a backslash and "n", the JavaScript escape, so each entry gets
                        // its own textarea line. A raw newline would break the string literal.
                        buffer.append("\\n");
                    } //end if there is another element
                } //end for each element
            } //end if we have elements

            //close the buffer
            buffer.append("</TEXTAREA>");
            buffer.append(" ");
            //add the group ids to a hidden field
            buffer.append("<INPUT TYPE=\"hidden\" NAME=\"");
            buffer.append(super.context.cgiParser.getGroupsInputName());
            buffer.append("\" VALUE=\"");
            //add the data
            if(gidsList.size() > 0)
            {
                Iterator<String> itr = gidsList.iterator();
                while (itr.hasNext())
                {
                    String gid = itr.next();
                    buffer.append(gid);
                    if (itr.hasNext()) {
                        buffer.append("\\n");
                    } //end if there is another element
                } //end for each element
            } //end if we have elements

            //close the buffer
            buffer.append("\">';\n");

            //add the id list
            buffer.append("var selectedIds='");
            buffer.append("<TEXTAREA NAME=\"");
            buffer.append(super.context.cgiParser.getIdsFieldName());
            buffer.append("\" CLASS=\"form1\" ROWS=\"2\" COLS=\"30\"");
            buffer.append(">");
            //add the data
            if(idsList.size() > 0)
            {
                Iterator<String> itr = idsList.iterator();
                while (itr.hasNext())
                {
                    String id = itr.next();
                    // Ids get the CGI character replacement first, then the same JavaScript
                    // escaping as the group names.
                    String tempid = StringUtil.replaceCgiSpecialCharacters(id);
                    tempid = tempid.replace("\\", "\\\\");  //escape the escape chars
                    tempid = tempid.replace("\'", "\\\'");   //escape the quotes
                    buffer.append(tempid);
                    if (itr.hasNext()) {
                        buffer.append("\\n");
                    }
                } //end while there are ids
            }

            buffer.append("</TEXTAREA>';\n");

            // DONE is 'true' only on this path. The failure page sets it to '&nbsp;'.
            buffer.append("var DONE='true';\n");

            //close the script
            buffer.append("</SCRIPT>");
            buffer.append("\n");

            //Add the body
            buffer.append("<BODY BGCOLOR=white>");

            //add something to prove that this is doing something
            buffer.append("<CENTER><BR><BR><BR><BR><BR><BR>");
            buffer.append("This is a hidden \"data\" frame.");
            buffer.append("</CENTER>");

            //close the body and html
            buffer.append("</BODY>\n");
            buffer.append("</HTML>\n");

        } //try building the page
        catch(Exception e)
        {
            // On any failure, the page is rebuilt with the three script variables set to '&nbsp;'.
            // The response headers set at the start of the try are not set again here.
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CLASS_NAME, "buildGaiHiddenPage", e);
            }

            //get an empty buffer
            buffer = new StringBuffer();

            //intialize the page
            super.page.set(super.context.getProductName(), super.context.getProductType());
            super.page.builtBySet(getClass(), CLASS_NAME, "buildGaiHiddenPage");

            //insert the header into the page
            buffer.append(super.page.buildHiddenFrameHeader());
            buffer.append("\n");
            buffer.append("<SCRIPT LANGUAGE=\"JavaScript1.2\" TYPE='text/javascript'>\n");
            buffer.append("var selectedGroups='&nbsp;';\n");
            buffer.append("var selectedIds='&nbsp;';\n");
            buffer.append("var DONE='&nbsp;';\n");
            buffer.append("</SCRIPT>\n");

            //Add the body
            buffer.append("<BODY BGCOLOR=white>");

            //add something to prove that this is doing something
            buffer.append("<CENTER><BR><BR><BR><BR><BR><BR>");
            buffer.append("This is a hidden \"data\" frame.");
            buffer.append("</CENTER>");

            //close the body and html
            buffer.append("</BODY>\n");
            buffer.append("</HTML>\n");

        } //end catch failure to build and return

        return buffer.toString();
    }

    //---------------------------------------------------------------------------------------------------------------------
    /**
     * Checks to see if this page is enabled.
     *
     */
    @Override
    public boolean isEnabled()
    {
        // The hidden data frame stays enabled even when the license disables reports.
        return (
            !context.config.licenseFeatures.reportsDisabled() ||
            super.context.threadData.getRequest().getPath().equals("/reports/hidden/index.html") );
    }

}
