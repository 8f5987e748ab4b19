/*
 * Builds the JSON strings a web dashboard renders for its charts and status tables, and writes
 * printable HTML pages from chart images the browser sends back. Most chart handlers follow one
 * sequence: create a chart builder, store it in the shared mychart field, call prepareChart to
 * apply the request options, then add database queries and serialize with toJsonObject.
 * prepareChart also records the user's selections in the session config under SESSION_OBJECT
 * through jalreports, so mychart must be assigned before it is called. Printing runs
 * setSessionChartsPath, then writeImageToTemp once per image, then buildHtmlPage, which share
 * sessionPath, imageFiles and htmlTemplateFilename.
 */
package wc.jetty.jal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ProxyServer;
import unnamed.ConnectionCounter;
import unnamed.ChartBuilderBase;
import unnamed.ChartBuilderFactory;
import unnamed.TopChartBuilder;
import unnamed.TrendChartBuilder;
import unnamed.CpuUsageChartBuilder;
import unnamed.MemUsageTrendChart;
import unnamed.ChartTheme;
import unnamed.ChartDefinition;
import unnamed.ChartManager;
import unnamed.DbHelper;
import unnamed.ListMatcher;
import unnamed.FileUtils;
import unnamed.DateUtil;
import unnamed.CategoryConstants;
import unnamed.LogfileData;
import unnamed.DateFormatter2;
import unnamed.StringUtil;

import wc.cf.server.cfsCfgMaster;
import wc.jetty.jettySessionData;
import wc.jetty.jettySessionManager;
import wc.proxy.proxyThreads;
import wc.utils.database.dbCall;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.utilBase64;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;

/**
 * Provides methods to create json objects for interface rendering.
 */
public class jalDashboard
  {

    /**
     * Class tag passed as the first argument of every log call in this class.
     */
    private static final String CURRENT_CLASS_NAME = "jalDashboard";
    //
    // Session object name
    //
    private static final String SESSION_OBJECT = "dashboardReportsObject";
    //
    // Session object storage
    //
    private jettySessionData sessionData = null;

    /**
     * Created in the constructor for the same session ID; it stores the chart selections that
     * prepareChart collects.
     */
    private jalReports jalreports = null;

    /**
     * Builder that prepareChart configures; each trend and top handler replaces it before calling
     * prepareChart, so the last handler run decides what it holds.
     */
    public ChartBuilderBase mychart = null;

    /**
     * Set by getTrendUserData from the dashboarduser option; it feeds the user query parameters
     * and the chart title.
     */
    public String trendUser = null;

    /**
     * True when the request carries includeparent, which adds a group-average series to the user
     * trend.
     */
    public boolean trendIncludeParent = false;

    /**
     * Colour of the group-average series, formed as "#" plus the includeparent value.
     */
    public String trendParentColor = null;

    /**
     * True when the request carries includeenterprise, which adds an enterprise-average series to
     * the user trend.
     */
    public boolean trendIncludeEnterprise = false;

    public String trendEnterpriseColor = null;

    /**
     * Group ID text from dashboardgroup; getTrendGroupData parses it as a long.
     */
    public String trendGroupUid = null;

    public String trendCategory = null;

    /**
     * Primary classification for getTrendClassificationData; -1 is also the fallback it passes to
     * DateFormatter2.parseInt.
     */
    public int trendClassification = -1;

    /**
     * Extra classifications charted next to trendClassification, appended in the order neutral,
     * acceptable, unacceptable; this class only appends to it.
     */
    public ArrayList<Integer> trendClassificationsCompare = new ArrayList<Integer>();

    private List<String> imageFiles = new ArrayList<String>();

    /**
     * Template chosen by printChart according to the chart count and read by buildHtmlPage.
     */
    private String htmlTemplateFilename = null;

    /**
     * Charts directory set by setSessionChartsPath; writeImageToTemp and buildHtmlPage build their
     * paths from it, so it must be set before either runs.
     */
    private String sessionPath = null;

    /**
     * Constructor
     * @param sessID
     */
    public jalDashboard(final String sessID)
      {
        //
        // Find or create the session object
        //
        sessionData = jettySessionManager.getInstance().getSession(sessID);
        // The session manager may know no session for this ID; a new jettySessionData for the same
        // ID is used then.
        if (sessionData == null)
          {
            sessionData = new jettySessionData(sessID);
          }
        // Reports helper bound to the same session ID; it persists this dashboard's selections.
        jalreports = new jalReports(sessID, Integer.valueOf(-1));
      }

    /**
     * Reports, as JSON, whether log files exist for the requested window and how much of them is
     * imported; any exception produces an object holding only errorMsg.
     */
    public static String getChartLogStatus(Map<String,String> opts) 
    {
      String retValue = null;
      
      if (logging.getInstance().pminReady())
         logging.getInstance().pmin(CURRENT_CLASS_NAME, "getChartLogStatus", "Checking logfile status...." + opts);
      
      try {
        JSONObject jsonChartStatus = new JSONObject(); 
          
        // Resolves either a named timeoption or explicit start and stop values into a two-element
        // start/stop range.
        long timeRange[] = ChartBuilderBase.getTimeRange(opts.get("timeoption"), opts.get("timestart"), opts.get("timestop"));
        
        int numberOfLogs = cfsCfgMaster.xmgr.getLogsForTimeframe(timeRange[0], timeRange[1]).size();
        int numberOfLogsToImport = 0;
        int numberOfPartials = 0;

        // Splits the logs still awaiting import into partials, which already hold some import
        // data, and logs with no import data at all.
        for (LogfileData log : cfsCfgMaster.xmgr.getLogsToImport(timeRange[0], timeRange[1])) {
            if (log.hasImportData()) {
                numberOfPartials++;
            } else {
                numberOfLogsToImport++;
            }
        }

    
        if (logging.getInstance().pminReady())
          logging.getInstance().pmin(CURRENT_CLASS_NAME, "getChartLogStatus", opts + "-> numberOfLogs: " + numberOfLogs + ", numberOfLogsToImport: " + numberOfLogsToImport+", numberOfPartials: " + numberOfPartials);
      
        jsonChartStatus.put("importingDashboard", ProxyServer.config.isImportingDashboard()); 
        jsonChartStatus.put("usingDataManager", ProxyServer.config.isImportingData()); 
        jsonChartStatus.put("anyLogsAvailable", cfsCfgMaster.xmgr.anyValidLogs()); 
        jsonChartStatus.put("haveLogsForTimeframe", numberOfLogs > 0);  
        // Imported data exists when some log in the window is not on the to-import list or some
        // log is partly imported; 5 logs with 5 unimported and 0 partials gives false, while 5
        // logs with 3 unimported gives true.
        jsonChartStatus.put("haveImportDataForTimeframe", numberOfLogs != numberOfLogsToImport || numberOfPartials > 0);
        // True while any log in the window is wholly or partly unimported.
        jsonChartStatus.put("haveUnimportedDataForTimeframe", numberOfLogsToImport > 0 || numberOfPartials > 0);
        
        retValue = jsonChartStatus.toString();
      }
      catch (Exception e)
        {
          if (logging.getInstance().perrReady())
             {
               logging.getInstance().perr(CURRENT_CLASS_NAME, "getChartLogStatus", "ERROR: Unable to check logfile status for given dashboard data. " + e);
               logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "getChartLogStatus", e);
             }
           // The exception's toString is placed in errorMsg by string concatenation.
           retValue = "{ \"errorMsg\" : \"" + e + "\" }";
        }

      return retValue;
    }


    /**
     * Initializes and returns json for home dashboard
     * 
     * @param opts
     * @return
     */
    public String getHomeData(final Map<String, String> opts)
      {
        // Starts empty, so a JSONException caught below returns whatever keys were put before the
        // failure.
        JSONObject retData = new JSONObject();
        if (logging.getInstance().pminReady())
          {
            logging.getInstance().pmin(CURRENT_CLASS_NAME, "getHomeData", "Running home dashboard charts...");
          }
        String defaultdash = opts.get("chart");
        String defaultdash_type = opts.get("type");
        String defaultdash_metric = opts.get("metric");
        String defaultdash_timeoption = opts.get("timeoption");
        String defaultdash_timestart = opts.get("timestart");
        String defaultdash_timestop = opts.get("timestop");
        try
          {
            // Without a chart option the reply carries response false and message code
            // dashboard_002; an unknown chart gives dashboard_003.
            if (defaultdash == null)
              {
                retData.put("response", false);
                retData.put("message", "dashboard_002");
              }
            else
              {
                ChartDefinition chartdef = ChartManager.getInstance().getChart(defaultdash);
                if (chartdef == null)
                  {
                    retData.put("response", false);
                    retData.put("message", "dashboard_003");
                  }
                else
                  {
                    // Each request option that is present overrides the matching field of the
                    // loaded chart definition; absent options leave the definition's value.
                    if (defaultdash_type != null)
                      {
                        chartdef.setType(defaultdash_type);
                      }
                    if (defaultdash_metric != null)
                      {
                        chartdef.setMetric(defaultdash_metric);
                      }
                    // A timeoption takes precedence; explicit start and stop values are applied
                    // only when no timeoption is given.
                    if (defaultdash_timeoption != null)
                      {
                        chartdef.setTimeOption(defaultdash_timeoption);
                      }
                    else
                      {
                        if (defaultdash_timestart != null)
                          {
                            chartdef.setTimeStart(defaultdash_timestart);
                          }
                        if (defaultdash_timestop != null)
                          {
                            chartdef.setTimeStop(defaultdash_timestop);
                          }
                      }
                    // Only a licensed or trial installation marks the chart printable.
                    if (cfsCfgMaster.licenseFeatures.isFeatureLicensed() || cfsCfgMaster.licenseFeatures.isFeatureTrial())
                      {
                        chartdef.setPrintable("true");
                      }
                    ChartBuilderBase chart = ChartBuilderFactory.createBuilder(chartdef);
                    // Drill-down click handlers are attached by chart file name, so only the
                    // top-users and top-categories charts get one.
                    if (defaultdash.equals("topUsers.cfg"))
                      {
                        chart.setClickHandler("topDrilldownToUser");
                      }
                    else if (defaultdash.equals("topCategories.cfg"))
                      {
                        chart.setClickHandler("topDrilldownToCategory");
                      }
                    // The chart's JSON replaces retData entirely, so the response and message keys
                    // appear only on the two failure paths.
                    retData = chart.toJsonObject();
                  }
              }
          }
        catch (JSONException e)
          {
            if (logging.getInstance().perrReady())
              {
                logging.getInstance().perr(CURRENT_CLASS_NAME, "getHomeData", "ERROR: Cannot load chart \"" + defaultdash + "\". (" + e + ")");
              }
            if (logging.getInstance().perrReady())
              {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "getHomeData", e);
              }
          }
        return retData.toString();
      }

    /**
     * Handles Top Users dashboard
     * 
     * @param opts
     * @return
     * @throws JSONException
     */
    public String getTopUserData(final Map<String, String> opts) throws Exception
      {
        JSONObject retJson = new JSONObject();
        if (logging.getInstance().pminReady())
          {
            logging.getInstance().pmin(CURRENT_CLASS_NAME, "getTopUserData", "Running Top Users dashboard chart...");
          }

        // One query with no parameters supplies the chart data.
        ArrayList<dbCall> queries = new ArrayList<dbCall>();
        queries.add(new dbCall("querySumUsers.sql"));

        TopChartBuilder chart = new TopChartBuilder();
        chart.setTitle("Top Users");
        if (cfsCfgMaster.licenseFeatures.isFeatureLicensed() || cfsCfgMaster.licenseFeatures.isFeatureTrial())
          {
            // Stacked display is enabled only for licensed or trial installations; the same rule
            // recurs in every top handler.
            chart.setStacked(true);
          }
        // Assigned before prepareChart, which configures nothing while mychart is null.
        mychart = chart;

        mychart.setClickHandler("topDrilldownToUser");
        prepareChart(opts);
        // Queries are added after prepareChart has set the data type and timeframe.
        mychart.addQueries(queries);
        retJson = mychart.toJsonObject();

        return retJson.toString();
      }

    /**
     * Handles Top Bandiwdth dashboard
     * 
     * @param opts
     * @return
     * @throws JSONException
     */
    public String getTopBandwidthData(final Map<String, String> opts) throws Exception
      {
        JSONObject retJson = new JSONObject();
        if (logging.getInstance().pminReady())
          {
            logging.getInstance().pmin(CURRENT_CLASS_NAME, "getTopUserData", "Running Top Bandwidth dashboard chart...");
          }

        TopChartBuilder chart = new TopChartBuilder();
        chart.setTitle("Top Bandwidth");
        if (cfsCfgMaster.licenseFeatures.isFeatureLicensed() || cfsCfgMaster.licenseFeatures.isFeatureTrial())
          {
            chart.setStacked(true);
          }
        // Writes a custom timeframe into the caller's opts map, so the map must be mutable and the
        // caller sees the change.
        opts.put("timeoption", "customtimeframe");

        Date d = new Date();
        // The counter's getCount value is used as the start instant in milliseconds, and the stop
        // time is the current time.
        d.setTime(ConnectionCounter.getInstance().getCount());
        opts.put("timestart", "" + DateUtil.formatSqlTimestamp(d));
        opts.put("timestop", "" + DateUtil.formatSqlTimestamp(new Date()));
        mychart = new ChartBuilderBase();
        mychart = chart;
        prepareChart(opts);
        // Data comes from the connection counter as a derived query instead of an SQL file.
        mychart.addDerivedQuery(ConnectionCounter.getInstance());

        return mychart.toJsonObject().toString();
      }

    /**
     * Handles Top Groups dashboard
     * 
     * @param opts
     * @return
     * @throws JSONException
     */
    public String getTopGroupData(Map<String, String> opts) throws Exception
      {
        JSONObject retJson = new JSONObject();
        if (logging.getInstance().pminReady())
          {
            logging.getInstance().pmin(CURRENT_CLASS_NAME, "getTopGroupData", "Running Top Groups dashboard chart...");
          }

        ArrayList<dbCall> queries = new ArrayList<dbCall>();
        dbCall query = new dbCall("querySumGroups.sql");
        // The group query carries the single parameter "name".
        query.add("name");
        queries.add(query);

        TopChartBuilder chart = new TopChartBuilder();
        chart.setTitle("Top Groups");
        if (cfsCfgMaster.licenseFeatures.isFeatureLicensed() || cfsCfgMaster.licenseFeatures.isFeatureTrial())
          {
            chart.setStacked(true);
          }
        mychart = new ChartBuilderBase();
        mychart = chart;
        prepareChart(opts);
        mychart.addQueries(queries);
        retJson = mychart.toJsonObject();

        return retJson.toString();
      }

    /**
     * Handles Top Categories dashboard
     * 
     * @param opts
     * @return
     * @throws JSONException
     */
    public String getTopCategoryData(Map<String, String> opts) throws Exception
      {
        JSONObject retJson = new JSONObject();
        if (logging.getInstance().pminReady())
          {
            logging.getInstance().pmin(CURRENT_CLASS_NAME, "getTopCategoryData", "Running Top Categories dashboard chart...");
          }

        ArrayList<dbCall> queries = new ArrayList<dbCall>();
        // Same sequence as getTopUserData, with the category drill-down handler set before
        // prepareChart.
        queries.add(new dbCall("querySumCategories.sql"));

        TopChartBuilder chart = new TopChartBuilder();
        chart.setTitle("Top Categories");
        if (cfsCfgMaster.licenseFeatures.isFeatureLicensed() || cfsCfgMaster.licenseFeatures.isFeatureTrial())
          {
            chart.setStacked(true);
          }
        mychart = chart;
        mychart.setClickHandler("topDrilldownToCategory");
        prepareChart(opts);
        mychart.addQueries(queries);
        retJson = mychart.toJsonObject();

        return retJson.toString();
      }

    /**
     * Handles Top Classifications dashboard
     * 
     * @param opts
     * @return
     * @throws JSONException
     */
    public String getTopClassificationData(Map<String, String> opts) throws Exception
      {
        JSONObject retJson = new JSONObject();
        if (logging.getInstance().pminReady())
          {
            logging.getInstance().pmin(CURRENT_CLASS_NAME, "getTopClassificationData", "Running Top Classifications dashboard chart...");
          }

        ArrayList<dbCall> queries = new ArrayList<dbCall>();
        // Same sequence as the other top handlers, with no drill-down handler.
        queries.add(new dbCall("querySumClassifications.sql"));

        TopChartBuilder chart = new TopChartBuilder();
        chart.setTitle("Top Classifications");
        if (cfsCfgMaster.licenseFeatures.isFeatureLicensed() || cfsCfgMaster.licenseFeatures.isFeatureTrial())
          {
            chart.setStacked(true);
          }
        mychart = new ChartBuilderBase();
        mychart = chart;
        prepareChart(opts);
        mychart.addQueries(queries);
        retJson = mychart.toJsonObject();

        return retJson.toString();
      }

    /**
     * Handles Top Sites dashboard
     * 
     * @param opts
     * @return
     * @throws JSONException
     */
    public String getTopSiteData(Map<String, String> opts) throws Exception
      {
        JSONObject retJson = new JSONObject();
        if (logging.getInstance().pminReady())
          {
            logging.getInstance().pmin(CURRENT_CLASS_NAME, "getTopSiteData", "Running Top Sites dashboard chart...");
          }

        ArrayList<dbCall> queries = new ArrayList<dbCall>();
        // Same sequence as the other top handlers, using the domain summary query and no
        // drill-down handler.
        queries.add(new dbCall("querySumDomains.sql"));  

        TopChartBuilder chart = new TopChartBuilder();
        chart.setTitle("Top Sites");
        if (cfsCfgMaster.licenseFeatures.isFeatureLicensed() || cfsCfgMaster.licenseFeatures.isFeatureTrial())
          {
            chart.setStacked(true);
          }
        mychart = new ChartBuilderBase();
        mychart = chart;
        prepareChart(opts);
        mychart.addQueries(queries);
        retJson = mychart.toJsonObject();

        return retJson.toString();
      }

    /**
     * Handles Trend User dashboard
     * 
     * @param opts
     * @return
     * @throws JSONException
     */
    public String getTrendUserData(Map<String, String> opts) throws Exception
      {
        JSONObject retJson = new JSONObject();

        // Also stored in the trendUser field; a later call on the same instance overwrites it.
        trendUser = opts.get("dashboarduser");

        // The includeparent and includeenterprise parameters carry the color
        // hex code. Store them so the same color can be applied to the
        // related average line.
        trendIncludeParent = opts.get("includeparent") != null;

        if (trendIncludeParent)
          {
            // For example, includeparent=ff0000 yields the colour "#ff0000".
            trendParentColor = "#" + opts.get("includeparent");
          }

        trendIncludeEnterprise = opts.get("includeenterprise") != null;

        if (trendIncludeEnterprise)
          {
            trendEnterpriseColor = "#" + opts.get("includeenterprise");
          }

        if (logging.getInstance().pminReady())
          {
            logging.getInstance().pmin(CURRENT_CLASS_NAME, "getTrendUserData", "Running trend report on (" + trendUser + ")");
          }

        mychart = new TrendChartBuilder();

        ArrayList<dbCall> queries = new ArrayList<dbCall>();

        // The user series takes the hashed user name followed by the plain name, and is labelled
        // with the user name through keySet.
        dbCall query = new dbCall("queryTrendUser.sql");
        query.add(DbHelper.hashString(trendUser));
        query.add(trendUser);
        query.keySet(trendUser);
        queries.add(query);

        if (trendIncludeParent)
          {
            // The parent average is found from the user's group: that group's full path is passed
            // hashed and then plain, the series is labelled with the group name and coloured with
            // the includeparent value.
            query = new dbCall("queryTrendGroupAvg.sql");
            final long groupId = ListMatcher.getGroupIdOfUser(trendUser);
            final String fullPath = ListMatcher.getFullPath(Long.valueOf(groupId));
            query.add(DbHelper.hashString(fullPath));
            query.add(fullPath);
            query.keySet(ListMatcher.getGroupName(groupId));
            query.colorSet(trendParentColor);
            queries.add(query);
          }

        if (trendIncludeEnterprise)
          {
            // The enterprise average query takes no parameters and is labelled with the enterprise
            // name.
            query = new dbCall("queryTrendEnterpriseAvg.sql");
            query.keySet(ListMatcher.getEnterpriseName());
            query.colorSet(trendEnterpriseColor);
            queries.add(query);
          }

        TopChartBuilder chart = new TopChartBuilder();
        chart.setTitle("Top Users");
        if (cfsCfgMaster.licenseFeatures.isFeatureLicensed() || cfsCfgMaster.licenseFeatures.isFeatureTrial())
          {
            chart.setStacked(true);
          }
        // A fresh trend builder receives the title and options; the queries keep the order user,
        // parent average, enterprise average.
        mychart = new TrendChartBuilder();
        mychart.setTitle("Trend - " + trendUser);
        prepareChart(opts);
        mychart.addQueries(queries);
        retJson = mychart.toJsonObject();

        return retJson.toString();
      }

    /**
     * Handles Trend Group dashboard
     * 
     * @param opts
     * @return
     * @throws JSONException
     */
    public String getTrendGroupData(Map<String, String> opts) throws Exception
      {
        JSONObject retJson = new JSONObject();

        trendGroupUid = opts.get("dashboardgroup");

        // A missing or non-numeric dashboardgroup makes this constructor throw
        // NumberFormatException, which leaves the method through its throws clause.
        final Long groupId = new Long(trendGroupUid);
        final String groupName = ListMatcher.getGroupName(groupId.longValue());

        if (logging.getInstance().pminReady())
          {
            logging.getInstance().pmin(CURRENT_CLASS_NAME, "getTrendGroupData", "Running trend report on (" + groupName + ")");
          }

        ArrayList<dbCall> queries = new ArrayList<dbCall>();

        dbCall query;

        // The enterprise ID uses the enterprise query with no parameters; any other group passes
        // its full path hashed and then plain.
        if (groupId.longValue() == ListMatcher.getEnterpriseId())
          {
            query = new dbCall("queryTrendEnterprise.sql");
          }
        else
          {
            query = new dbCall("queryTrendGroup.sql");
            final String fullPath = ListMatcher.getFullPath(groupId);
            query.add(DbHelper.hashString(fullPath));
            query.add(fullPath);
          }

        // Both branches label the single series with the group name.
        query.keySet(groupName);
        queries.add(query);

        mychart = new TrendChartBuilder();
        mychart.setTitle("Trend - " + groupName);
        prepareChart(opts);
        mychart.addQueries(queries);
        retJson = mychart.toJsonObject();

        return retJson.toString();
      }

    /**
     * Handles Trend Category dashboard
     * 
     * @param opts
     * @return
     * @throws JSONException
     */
    public String getTrendCategoryData(Map<String, String> opts) throws Exception
      {
        JSONObject retJson = new JSONObject();

        trendCategory = opts.get("dashboardcategory");

        if (logging.getInstance().pminReady())
          {
            logging.getInstance().pmin(CURRENT_CLASS_NAME, "getTrendCategoryData", "Running trend report on (" + trendCategory + ")");
          }

        // The category name is turned into its list index, which is the query parameter.
        final Long categoryId = new Long(listhackInterface.getInstance().getIndexByCategoryName(trendCategory));

        ArrayList<dbCall> queries = new ArrayList<dbCall>();

        dbCall query = new dbCall("queryTrendCategory.sql");
        query.add(categoryId);
        query.keySet(trendCategory);
        // The series colour comes from the category's classification rather than from the category
        // itself.
        final int classId = listhackInterface.getInstance().getCategoryId(categoryId.intValue());
        query.colorSet(CategoryConstants.getClassificationColor(classId));
        queries.add(query);

        mychart = new TrendChartBuilder();
        mychart.setTitle("Trend - " + trendCategory);
        prepareChart(opts);
        mychart.addQueries(queries);
        retJson = mychart.toJsonObject();

        return retJson.toString();
      }

    /**
     * Handles Trend Classification dashboard
     * 
     * @param opts
     * @return
     * @throws JSONException
     */
    public String getTrendClassificationData(Map<String, String> opts) throws Exception
      {
        JSONObject retJson = new JSONObject();

        // A missing or unparsable dashboardclassification becomes -1.
        trendClassification = DateFormatter2.parseInt(-1, opts.get("dashboardclassification"));

        final String classLabel = CategoryConstants.getClassificationName(trendClassification);

        // Each include option carries a classification number to compare against; an unparsable
        // value is added as -1.
        if (opts.get("includeneutral") != null)
          {
            trendClassificationsCompare.add(Integer.valueOf(DateFormatter2.parseInt(-1, opts.get("includeneutral"))));
          }

        if (opts.get("includeacceptable") != null)
          {
            trendClassificationsCompare.add(Integer.valueOf(DateFormatter2.parseInt(-1, opts.get("includeacceptable"))));
          }

        if (opts.get("includeunacceptable") != null)
          {
            trendClassificationsCompare.add(Integer.valueOf(DateFormatter2.parseInt(-1, opts.get("includeunacceptable"))));
          }

        if (logging.getInstance().pminReady())
          {
            logging.getInstance().pmin(CURRENT_CLASS_NAME, "getTrendClassificationData", "Running trend report on (" + classLabel + ")");
          }

        ArrayList<dbCall> queries = new ArrayList<dbCall>();

        // The primary classification is the first series; each compared classification then gets
        // its own query against the same SQL file, labelled and coloured by its classification.
        dbCall query = new dbCall("queryTrendClassification.sql");
        query.add(Integer.valueOf(trendClassification));
        query.keySet(classLabel);
        query.colorSet(CategoryConstants.getClassificationColor(trendClassification));
        queries.add(query);

        Iterator<Integer> i = trendClassificationsCompare.iterator();
        Integer classfication;

        while (i.hasNext())
          {
            classfication = i.next();

            final String label = CategoryConstants.getClassificationName(classfication.intValue());

            if (logging.getInstance().pminReady())
              {
                logging.getInstance().pmin(CURRENT_CLASS_NAME, "getTrendClassificationData", "Report including (" + label + ")");
              }

            query = new dbCall("queryTrendClassification.sql");
            query.add(classfication);
            query.keySet(label);
            query.colorSet(CategoryConstants.getClassificationColor(classfication.intValue()));
            queries.add(query);

          }

        mychart = new TrendChartBuilder();
        mychart.setTitle("Trend - " + classLabel);
        prepareChart(opts);
        mychart.addQueries(queries);
        retJson = mychart.toJsonObject();

        return retJson.toString();
      }

    /**
     * Handles Traffic Trend dashboard
     * 
     * @param opts
     * @return
     * @throws JSONException
     */
    public String getTrendTrafficData(Map<String, String> opts) throws Exception
      {
        if (logging.getInstance().pminReady())
          {
            logging.getInstance().pmin(CURRENT_CLASS_NAME, "getTrendTrafficData", "Running trend traffic report.");
          }

        // Capacity 2 matches the most series a traffic chart can add, denied and allowed.
        ArrayList<dbCall> queries = new ArrayList<dbCall>(2);

        mychart = new TrendChartBuilder();
        // prepareChart overwrites this empty data type with the metric option whenever one is
        // present.
        mychart.setDataType("");
        mychart.setTitle("Trend - Traffic");

        String params = opts.get("metric");

        // allTraffic adds both series, denied first with theme colour 1 and then allowed with
        // theme colour 0; any other metric adds no query.
        if ("deniedTraffic".equalsIgnoreCase(params) || "allTraffic".equalsIgnoreCase(params))
          {
            dbCall query = new dbCall("queryTrendTraffic.sql");
            query.keySet("Denied Traffic");
            query.colorSet(ChartTheme.getInstance().getColor(1));
            queries.add(query);
            // Series labels are added in the same order as their queries.
            mychart.addSeriesLabel("deniedVisits + SummaryTotals.deniedHits");
          }

        if ("allowedTraffic".equalsIgnoreCase(params) || "allTraffic".equalsIgnoreCase(params))
          {
            dbCall query = new dbCall("queryTrendTraffic.sql");
            query.keySet("Allowed Traffic");
            query.colorSet(ChartTheme.getInstance().getColor(0));
            queries.add(query);
            mychart.addSeriesLabel("visits + SummaryTotals.hits");
          }

        // Keeps the metric already stored in the session, because prepareChart below overwrites it
        // with the traffic metric.
        Object preserveMetricObj = jalreports.cfgGet(SESSION_OBJECT, "metric");
        String preserveMetric = (preserveMetricObj == null ? null : preserveMetricObj.toString());

        prepareChart(opts);
        mychart.addQueries(queries);
        // Set after prepareChart so the legend reads Hits instead of the metric name prepareChart
        // applied.
        mychart.setYLegend("Hits");

        JSONObject json = mychart.toJsonObject();

        // Writes the earlier metric, possibly null, back to the session so the traffic metric name
        // is not kept as the stored selection.
        Map<String, Object> oldValues = new HashMap<String, Object>();
        oldValues.put("metric", preserveMetric);
        jalreports.cfgSet(SESSION_OBJECT, oldValues, null);

        return json.toString();
      }

    /**
     * Applies the request options to mychart and collects the user's selections in oldValues,
     * which is saved under SESSION_OBJECT; with mychart null it still saves an empty map.
     */
    public void prepareChart(Map<String, String> opts) throws Exception
      {

        Map<String, Object> oldValues = new HashMap<String, Object>();
        if (mychart != null)
          {
            // The metric sets both the data type and the Y legend.
            if (opts.get("metric") != null)
              {
                oldValues.put("metric", opts.get("metric"));
                mychart.setDataType(opts.get("metric"));
                mychart.setYLegend(opts.get("metric"));
              }

            if (opts.get("timeoption") != null)
              {
                oldValues.put("timeframe", opts.get("timeoption"));
                mychart.setTimeframe(opts.get("timeoption"));

                // Start and stop values are read only for customtimeframe; other time options pass
                // just the timeframe name to the chart.
                if (opts.get("timeoption").equals("customtimeframe"))
                  {
                    if (opts.get("timestart") != null)
                      {
                        // Stores the start as a long date, the hour as token 1 of the 12-hour
                        // label split on spaces, and an AM/PM marker from token 2.
                        long startTs = DateUtil.parseSqlTimestampMillis(opts.get("timestart"));
                        oldValues.put("startDate", DateUtil.formatLongDate(startTs));
                        long dateWithHour;
                        dateWithHour = startTs;
                        String dateFormattedWithHour = DateUtil.formatHour12Label(dateWithHour);
                        oldValues.put("startHour", StringUtil.getToken(dateFormattedWithHour, " ", 1));

                        String amPm = StringUtil.getToken(dateFormattedWithHour, " ", 2);
                        // AM or A.M. is stored as "A.M."; any other token is stored as "P.M.".
                        if (amPm.equals("AM") || amPm.equals("A.M."))
                          {
                            oldValues.put("startAmPm", "A.M.");
                          }
                        else
                          {
                            oldValues.put("startAmPm", "P.M.");
                          }
                        mychart.setStartDate(opts.get("timestart"));
                      }
                    if (opts.get("timestop") != null)
                      {
                        // One hour is added only to the stored display values; a stop of 14:00 is
                        // stored as 15:00, while the chart receives the raw timestop.
                        long stopTs = DateUtil.parseSqlTimestampMillis(opts.get("timestop")) + DateUtil.millisPerHour;
                        oldValues.put("stopDate", DateUtil.formatLongDate(stopTs));
                        long dateWithHour;
                        dateWithHour = stopTs;
                        String dateFormattedWithHour = DateUtil.formatHour12Label(dateWithHour);
                        oldValues.put("stopHour", StringUtil.getToken(dateFormattedWithHour, " ", 1));

                        String amPm = StringUtil.getToken(dateFormattedWithHour, " ", 2);
                        if (amPm.equals("AM") || amPm.equals("A.M."))
                          {
                            oldValues.put("stopAmPm", "A.M.");
                          }
                        else
                          {
                            oldValues.put("stopAmPm", "P.M.");
                          }
                        mychart.setEndDate(opts.get("timestop"));
                      }
                  }
              }

            // The logfileuid option becomes the chart label and is not stored in the session.
            if (opts.get("logfileuid") != null)
              {
                mychart.setLabel(opts.get("logfileuid"));
              }

            if (opts.get("dashboarduser") != null)
              {
                oldValues.put("dashboarduser", opts.get("dashboarduser"));
              }

            if (opts.get("dashboardgroup") != null)
              {
                oldValues.put("dashboardgroup", opts.get("dashboardgroup"));
              }

            if (opts.get("dashboardcategory") != null)
              {
                oldValues.put("dashboardcategory", opts.get("dashboardcategory"));
              }

            if (opts.get("dashboardclassification") != null)
              {
                oldValues.put("dashboardclassification", opts.get("dashboardclassification"));
              }

            // The include options are stored as true, without their colour values.
            if (opts.get("includeparent") != null)
              {
                oldValues.put("includeparent", true);
              }

            if (opts.get("includeenterprise") != null)
              {
                oldValues.put("includeenterprise", true);
              }
          }
        jalreports.cfgSet(SESSION_OBJECT, oldValues, null);
      }

    /**
     * The interface directory's myfiles/charts, made with its parents when missing.
     */
    public final void setSessionChartsPath()
      {
        sessionPath = utilProductPaths.getJettyInterfaceDirectory() + "/myfiles/charts/";
        File fsessionPath = new File(sessionPath);

        if (fsessionPath == null || !fsessionPath.exists())
          {
            fsessionPath.mkdirs();
          }
      }

    /**
     * Prepare chart image data for printing.
     * 
     * @param opts
     * @return
     */
    public final String printChart(HashMap<String, String> opts)
      {
        // Writes each posted chart image to a temp file, fills an HTML template with their URLs
        // and returns the page's file name.
        final String M_DASHBOARD_PRINT_CHART = "printChart";

        setSessionChartsPath();
        // A missing or unparsable numcharts gives 0, so no images are written and the multi-chart
        // template is used.
        final int numCharts = DateFormatter2.parseInt(0, opts.get("numcharts"));

        if (logging.getInstance().pminReady())
          {
            logging.getInstance().pmin(CURRENT_CLASS_NAME, M_DASHBOARD_PRINT_CHART, "Attempting to print " + numCharts + " chart(s).");
          }

        // Exactly one chart selects the single-chart print template; any other count selects the
        // dashboard template, each read from the chart theme with a fallback.
        if (numCharts == 1)
          {
            htmlTemplateFilename = ChartTheme.getInstance().getValueOrDefault("printchart.html", "printtemplate");
          }
        else
          {
            htmlTemplateFilename = ChartTheme.getInstance().getValueOrDefault("printdashboard.html", "printdashboardtemplate");
          }

        for (int x = 0; x < numCharts; x++)
          {
            // Images arrive as image0 to imageN-1 in base64; spaces are turned back into '+',
            // which form decoding turns into spaces, and newlines are removed before decoding.
            byte[] imagebyte = utilBase64.decodeb(opts.get("image" + x).replace(" ", "+").replace("\n", ""));
            writeImageToTemp(imagebyte);
          }
        return buildHtmlPage();
      }

    private void writeImageToTemp(byte[] imagedata)
      {

        final String M_DASHBOARD_WRITE_IMAGE_TO_TEMP = "writeImageToTemp";
        FileOutputStream output = null;
        // The temp directory sits under sessionPath; a single-level mkdir is enough because
        // setSessionChartsPath creates the parent first.
        File tempdir = new File(sessionPath + "/temp/");
        File tmpFile = null;

        if (tempdir == null || !tempdir.exists())
          {
            tempdir.mkdir();
          }

        try
          {
            // createTempFile gives each image a unique name with the chart_tmp_ prefix and .png
            // suffix, so concurrent prints do not overwrite each other.
            tmpFile = File.createTempFile("chart_tmp_", ".png", tempdir);
            output = new FileOutputStream(tmpFile);
            // The URL is relative to sessionPath, where buildHtmlPage writes the page that
            // references it.
            String imgurl = "temp/" + tmpFile.getName();
            // The URL is recorded before the bytes are written, so a failed write still leaves its
            // entry in imageFiles.
            imageFiles.add(imgurl);
            output.write(imagedata);
            output.close();
          }
        catch (IOException e)
          {
            if (logging.getInstance().perrReady())
              {
                logging.getInstance().perr(CURRENT_CLASS_NAME, M_DASHBOARD_WRITE_IMAGE_TO_TEMP,
                                           "ERROR:(" + e + ")");
              }
          }

      }

    private String buildHtmlPage()
      {
        final String M_DASHBOARD_BUILD_HTML_PAGE = "buildHtmlPage";
        // One slot more than the images holds the product name last; with two images the arguments
        // are the two temp URLs at 0 and 1 and the product name at 2.
        int size = imageFiles.size() + 1;
        Object array[] = new Object[size];
        int x = 0;

        for (Object o : imageFiles.toArray())
          {
            array[x++] = o;
          }

        array[x] = cfsCfgMaster.licenseFeatures.getProductName();
        String returnfile = "";
        try
          {
            // The template is read from the interface's include/html directory and filled with the
            // positional arguments.
            String template = new FileUtils().getFile(utilProductPaths.getJettyInterfaceDirectory() + "/include/html/" + htmlTemplateFilename, false);
            String campus = utilProperties.format(template, array);
            // The page is created in sessionPath with the product prefix, and only its file name
            // is returned, so the client resolves it against the charts directory.
            File htmlPage = File.createTempFile(cfsCfgMaster.licenseFeatures.getProductPrefix(), ".html", new File(sessionPath));
            FileWriter writer = new FileWriter(htmlPage);
            writer.write(campus);
            writer.close();
            returnfile = htmlPage.getName();

            if (logging.getInstance().pminReady())
              {
                logging.getInstance().pmin(CURRENT_CLASS_NAME, M_DASHBOARD_BUILD_HTML_PAGE, "Print response url:(" + returnfile + ")");
              }

          }
        catch (IOException e)
          {
            if (logging.getInstance().perrReady())
              {
                logging.getInstance().perr(CURRENT_CLASS_NAME, M_DASHBOARD_BUILD_HTML_PAGE, "ERROR:(" + e + ")");
              }
          }

        // An I/O failure returns an empty string.
        return returnfile;
      }

    /**
     * Collects proxy stats and returns them as JSON.
     * 
     * @return String representing JSONObject.
     */
    public static String getProxyTableData()
      {
        // Builds a tabular JSON object: a title and rows of label/value-array pairs; a
        // JSONException returns an object with only an error key.
        String returnjson = "";
        try
          {
            final JSONObject tabledata = new JSONObject();
            final JSONArray rows = new JSONArray();
            final JSONObject row = new JSONObject();
            tabledata.put("title", "Proxy Data");

            //
            // Get monitored and licensed ids
            //
            if (ProxyServer.config.isFilterPluginInstalled2() || ProxyServer.config.isProxyOrAppliance())
              {
                // The config buffer is split on "+", taking token 7 as monitored IDs and token 8
                // as licensed IDs.
                final String delim = "+";
                final String fulline = (ProxyServer.config.createBuffer()).toString();
                final String licids = StringUtil.getToken(fulline, delim, 8);

                final String monids = StringUtil.getToken(fulline, delim, 7);
              
                row.put("label", "Monitored IDs:");
                // The value is wrapped in quotes inside the array text, so it is parsed as a JSON
                // string.
                row.put("value", new JSONArray("[\"" + monids + "\"]"));
                rows.put(row);

                final JSONObject lainput = new JSONObject();
                lainput.put("label", "Licensed IDs:");

                // An evaluation install shows "eval" in place of the licensed IDs.
                lainput.put("value", new JSONArray("[\"" + (cfsCfgMaster.isEvaluation() ? "eval" : licids) + "\"]"));
                rows.put(lainput);

              }
            
            final JSONObject authentication = new JSONObject();
            authentication.put("label", "Authentication Type:");
            // The setting is placed unquoted in the array text, so it must already be a valid JSON
            // value, or the JSONException path is taken.
            authentication.put("value", new JSONArray("[" + jalProxy.cfgGet("usernameSetting") + "]")); 
            rows.put(authentication);

            final JSONObject thds = new JSONObject();
            thds.put("label", "Active Threads:");
            // Active count and largest pool size are read from the proxy thread pool's executor at
            // the time of the call.
            thds.put("value", new JSONArray("[" + proxyThreads.getInstance().threadPoolGet().getExecutor().getActiveCount() + "]"));
            rows.put(thds);

            final JSONObject maxthds = new JSONObject();
            maxthds.put("label", "Highest Concurrent Threads:");
            maxthds.put("value", new JSONArray("[" + proxyThreads.getInstance().threadPoolGet().getExecutor().getLargestPoolSize() + "]"));
            rows.put(maxthds);

            tabledata.put("rows", rows);

            final JSONObject output = new JSONObject();
            output.put("tabular", tabledata);
            returnjson = output.toString();
          }
        catch (JSONException e)
          {
            returnjson = "{ \"error\" : \"" + e.toString() + "\" }";
          }
        return returnjson;
      }

    /**
     * Builds a standalone memory-usage chart with no queries or prepareChart and leaves mychart
     * untouched; a JSONException is rethrown unchecked.
     */
    public String getMemoryUsageChart()
      {
        try
          {
            ChartBuilderBase chart = new MemUsageTrendChart();
            chart.setTitle("Memory Usage");
            chart.setDataType("Usage");
            return chart.toJsonObject().toString();
          }
        catch (JSONException e)
          {
            throw new RuntimeException(e);
          }
      }

    /**
     * Same as getMemoryUsageChart but with the CPU usage builder.
     */
    public String getCpuUsageChart()
      {
        try
          {
            ChartBuilderBase chart = new CpuUsageChartBuilder();
            chart.setTitle("CPU Usage");
            chart.setDataType("Usage");
            return chart.toJsonObject().toString();
          }
        catch (JSONException e)
          {
            throw new RuntimeException(e);
          }
      }
  }
