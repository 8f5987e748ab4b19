package wc.browser.reports.dashboard;

import java.util.ArrayList;

import unnamed.DbHelper;
import unnamed.ListMatcher;
import unnamed.TrendChartBuilder;
import unnamed.WebApplication;

import wc.utils.database.dbCall;
import wc.utils.logging.logging;

/**
 * Page definition for the report targeting groups.
 */
public class browserTrendGroups extends browserChartsMaster {

    //----------------
    // constants
    //----------------

    /** classname used for logging */
    private static final String className = "browserTrendGroups";

    //---------------------------
    // selected element details
    //---------------------------

    /** group selected (starts as null) */
    public String selectedGroup = null;

    //----------------
    // constructors
    //----------------

    /** public no-arg constructor */
    public browserTrendGroups() {
    }

    /** standard constructor */
    public browserTrendGroups(WebApplication ctx) {
        // Hands the application context to the chart master; the page-building helpers and the
        // request parser used in initialize reach it through this.context.
        super(ctx);
    }

    //--------------
    // buildReport
    //--------------

    /** reads the selected group and prepares its trend chart */
    @Override
    public void initialize() throws Exception {
        // Log entries from initialize are tagged "putData", so search the logs under that name
        // rather than "initialize".
        final String methodName = "putData";

        // retrieve the group
        String groupIdText = this.context.cgiParser.getParameter("group");

        // verify
        if (!groupIdText.equals("EMPTY")) {

            // save the group name
            selectedGroup = groupIdText;

            // store in the page details
            this.details.selectedGroupSet(this.selectedGroup);
        }

        // let the parent initialize
        super.initialize();

        //----
        // build the trend
        //----

        // if (getting data)
        if (this.selectedGroup != null) {

            // log
            if (logging.getInstance().pminReady()) {
                // The message is only concatenated when the minimum level is enabled, so no string
                // is built when that logging is off.
                logging.getInstance().pmin(className,
                    methodName,
                    "Running trend report on (" +
                    this.selectedGroup +
                    ")");
            }

            // convert id to long for calls
            Long groupId = new Long(this.selectedGroup);

            // prepare the queries
            ArrayList<dbCall> storedQueries = new ArrayList<dbCall>();

            // get the group's name
            String groupName = ListMatcher.getGroupName(groupId.longValue());

            // allocate
            dbCall getGroupTrendQuery;

            // if this is the top-level enterprise
            if (groupId.longValue() == ListMatcher.getEnterpriseId()) {

                // load different query
                getGroupTrendQuery = new dbCall("queryTrendEnterprise.sql");
            }

            // else this is a subgroup
            else {

                // allocate
                getGroupTrendQuery = new dbCall("queryTrendGroup.sql");

                // get entry's full group "path"
                String fullGroupPath = ListMatcher.getFullPath(groupId);

                // set group hashcode
                getGroupTrendQuery.add(DbHelper.hashString(fullGroupPath));

                // set group path name
                getGroupTrendQuery.add(fullGroupPath);
            }

            // set group name
            getGroupTrendQuery.keySet(groupName);

            // save
            storedQueries.add(getGroupTrendQuery);

            // prepare the chart renderer
            this.chartSettings = new TrendChartBuilder();

            // set title
            this.chartSettings.setTitle(
                "Trend - " + groupName);

            // init
            applyChartSettings();

            // generate the report
            this.chartSettings.generate(storedQueries);
        }
    }

    /** builds graphics-based chart report */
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

            // load components as usual
            reportHtml = initComponents();
        }

        // return results
        return reportHtml;
    }

    /** sets up custom components for this page. */
    public String initComponents() {

        // set header
        buildHeader("Reports - DashBoard - Trend - Groups");

        // set group selector
        buildDefaultGroupSelect();

        // write the hidden
        openHiddenWrapper();

        // add main building block
        buildChartSection("TrendGroups.cfg", "Please select a group.");

        // add metric selector
        buildDefaultMetric();

        // add timeframe selector
        buildDefaultTimeframe();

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
