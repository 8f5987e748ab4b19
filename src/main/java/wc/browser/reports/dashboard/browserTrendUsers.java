package wc.browser.reports.dashboard;

import java.util.ArrayList;
import java.util.List;

import unnamed.DbHelper;
import unnamed.ListMatcher;
import unnamed.PolicyKey;
import unnamed.TrendChartBuilder;
import unnamed.WebApplication;

import wc.utils.database.dbCall;
import wc.utils.logging.logging;

/**
 * Page definition for the report targeting a single user.
 */
public class browserTrendUsers extends browserChartsMaster {

    //----------------
    // constants
    //----------------

    /** classname used for logging */
    private static final String className = "browserTrendUsers";

    //---------------------------
    // selected element details
    //---------------------------

    /** user selected (starts as null) */
    public String selectedUser = null;

    /** user's group included in chart */
    public boolean includeParent = false;

    /** user's group's color */
    public String parentColor = null;

    /** enterprise included in chart */
    public boolean includeEnterprise = false;

    /** enterprise's color */
    public String enterpriseColor = null;

    //----------------
    // constructors
    //----------------

    /** public no-arg constructor */
    public browserTrendUsers() {
    }

    /** standard constructor */
    public browserTrendUsers(WebApplication ctx) {
        // Hands the application context to the chart master; the cgi parser used in initialize is
        // read from it.
        super(ctx);
    }

    //--------------
    // buildReport
    //--------------

    /** reads the selected user and prepares the trend chart */
    @Override
    public void initialize() throws Exception {
        // Log entries from initialize are tagged "putData", so search the logs under that name
        // rather than "initialize".
        final String methodName = "putData";

        // pre-init
        this.chartSettings = new TrendChartBuilder();

        //----
        // retrieve the user
        //----

        // retrieve coded name
        String codedText = this.context.cgiParser.getParameter("user");

        // if (invalid)
        if (codedText.equals("EMPTY")) {

            // show a warning
            this.chartSettings.setMessage(
                "ERROR: No user selected.");

            // exit
            return;
        }

        // allocate
        String designation = null;

        // locate the last open paren
        int openParen = codedText.lastIndexOf("(");

        // if (coded)
        if (openParen > 0) {

            // strip out the trailing details
            designation = codedText.substring(0, openParen).trim();
        }

        // else (no tail)
        else {

            // just use the text itself
            designation = codedText;
        }

        // log
        if (logging.getInstance().pdebugReady()) {
            // Logs both the stripped designation and the raw entry, so a failed lookup shows which
            // text was actually searched. For "Smith (sales)" it logs "Smith" and "Smith (sales)".
            logging.getInstance().pdebug(className,
                methodName,
                "Locating: (" + designation +
                "). Raw entry: (" + codedText + ")");

        }

        // execute the query
        List matchList = ListMatcher.findEntriesByName(true, null, designation);

        // verify
        if (matchList.isEmpty() || matchList.size() > 1) {

            // punt to the original text
            this.selectedUser = codedText;
        }

        // else
        else {

            // get what we think is the match
            PolicyKey key = (PolicyKey) matchList.get(0);

            // get its name
            this.selectedUser = key.getName();
        }

        // store in the page details
        this.details.selectedUserSet(this.selectedUser);

        // look for parent request
        String includeParentText =
            this.context.cgiParser.getParameter("includeparent");

        // if (included)
        if (!includeParentText.equals("EMPTY")) {

            // set flag
            this.includeParent = true;

            // save what should be this group's color
            this.parentColor = includeParentText;
        }

        // store in the page details
        this.details.comparisonGroupSet(this.includeParent);

        // look for enterprise request
        String includeEnterpriseText =
            this.context.cgiParser.getParameter("includeenterprise");

        // if (included)
        if (!includeEnterpriseText.equals("EMPTY")) {

            // set flag
            this.includeEnterprise = true;

            // save what should be the enterprise's color
            this.enterpriseColor = includeEnterpriseText;
        }

        // store in the page details
        this.details.comparisonEnterpriseSet(this.includeEnterprise);

        // let the parent initialize
        super.initialize();

        //----
        // build the trend
        //----

        // log
        if (logging.getInstance().pminReady()) {
            // Runs only after the early return for "EMPTY", so selectedUser is set here: either
            // the single matched name or the raw coded text when the lookup found zero or several
            // entries.
            logging.getInstance().pmin(className,
                methodName,
                "Running trend report on (" +
                this.selectedUser +
                ")");
        }

        // prepare the queries
        ArrayList<dbCall> storedQueries = new ArrayList<dbCall>();

        // --- show user

        // allocate
        dbCall getUserTrendQuery = new dbCall("queryTrendUser.sql");

        // set user name hashcode
        getUserTrendQuery.add(DbHelper.hashString(this.selectedUser));

        // set user name
        getUserTrendQuery.add(this.selectedUser);

        // set key
        getUserTrendQuery.keySet(this.selectedUser);

        // save
        storedQueries.add(getUserTrendQuery);

        // --- show parent

        // if (parent requested)
        if (this.includeParent) {

            // allocate
            dbCall getGroupAvgTrendQuery = new dbCall("queryTrendGroupAvg.sql");

            // retrieve user's group's id
            long groupId = ListMatcher.getGroupIdOfUser(this.selectedUser);

            // get entry's full group "path"
            String fullGroupPath =
                ListMatcher.getFullPath(Long.valueOf(groupId));

            // set group hashcode
            getGroupAvgTrendQuery.add(DbHelper.hashString(fullGroupPath));

            // set group path name
            getGroupAvgTrendQuery.add(fullGroupPath);

            // set group's name
            getGroupAvgTrendQuery.keySet(
                ListMatcher.getGroupName(groupId));

            // set group's color
            getGroupAvgTrendQuery.colorSet(this.parentColor);

            // save
            storedQueries.add(getGroupAvgTrendQuery);
        }

        // --- show enterprise

        // if (enterprise requested)
        if (this.includeEnterprise) {

            // allocate
            dbCall getEnterpriseAvgTrendQuery;

            // allocate
            getEnterpriseAvgTrendQuery =
                new dbCall("queryTrendEnterpriseAvg.sql");

            // set enterprise name
            getEnterpriseAvgTrendQuery.keySet(
                ListMatcher.getEnterpriseName());

            // assign color
            getEnterpriseAvgTrendQuery.colorSet(this.enterpriseColor);

            // store
            storedQueries.add(getEnterpriseAvgTrendQuery);
        }

        // reallocate
        this.chartSettings = new TrendChartBuilder();

        // set title
        this.chartSettings.setTitle(
            "Trend - " + this.selectedUser);

        // init
        applyChartSettings();

        // generate the report
        this.chartSettings.generate(storedQueries);
    }

    /** handles report builds and renders charts where possible */
    @Override
    public String getContent() {
        // allocate return value
        String reportHtml;

        // if (qualifies for graphics && charts exist)
        if (this.context.threadData.getRequest().isPost() &&
            this.chartSettings != null) {

            // show chart only
            reportHtml = this.chartSettings.render();
        }

        // else (no graphics or this is first invocation)
        else {

            // build the entire set of components
            reportHtml = initComponents();
        }

        // return results
        return reportHtml;
    }

    /** sets up custom components for this page. */
    public String initComponents() {

        // set header
        buildHeader("Reports - DashBoard - Trend - Users");

        // set user selector
        buildDefaultUserSelect();

        // write the hidden
        openHiddenWrapper();

        // add main building block
        buildChartSection("trendUsers.cfg", "Please enter a user.");

        // add metric selector
        buildDefaultMetric();

        // add timeframe selector
        buildDefaultTimeframe();

        // add comparison options
        buildGroupComparison();

        // ensure onload is set
        noOpInit();

        // add page-ending button html
        closeHiddenWrapper();

        // add footer bar
        buildFooter();

        // return result
        return this.page.build();
    }
}
