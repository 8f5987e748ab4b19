package unnamed;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import wc.utils.logging.logging;
import wc.utils.utilProperties;

/**
 * Utility class for rendering chart templates from result set data.
 * 
 * Bar Chart Data Format:
 * ----------------------
 * 
 * labels     <- strings identifying the bars on the chart
 * categories <- label that classifies the data into different groups (for grouping same color data together if desired)
 * values     <- values for bars labeled within labels
 * colors     <- colors to be used for the respective bars
 * total      <- optional, can be 0
 * maxval     <- maximum value over all bars
 */
public class ChartGenerator {

    /**** Constants ****/
    private static final String LOG_MODULE      = "utilCharts";  // logging module name
    /**
     * Jar file that holds the chart templates. Each chart method checks its template here before
     * loading any rows.
     */
    private static final String CHARTS_JAR      = wc.utils.utilProductPaths.createRootPath("charts.jar");
    private static final String BAR_TEMPLATE    = "wc/shared/charts/bar.tpl";
    private static final String PIE_TEMPLATE    = "wc/shared/charts/pie.tpl";
    private static final String LINE_TEMPLATE   = "wc/shared/charts/line.tpl";
    private static final String OTHER_LABEL     = "Everything Else";
    private static final int MAX_EXPONENT       = 10;            // biggest exponent used for calculating scale



    /**** Global Vars ****/
    private int precision        = 3;
    /**
     * Reads templates out of CHARTS_JAR, both for the existence checks and for renderTemplate.
     */
    private JarUtils tempLoader  = new JarUtils();
    private ResultSet resultSet  = null;     // result set for fetching data from



    /**
     * Create an instance of the ChartGenerator with the provided data.
     *
     * @param rs Resultset containing all of the data to display on the chart.  The
     *           data within the result set must contain the following columns:
     *            "data"        - integer value representing the value to be plotted
     *            "label"       - text or number giving a meaningful value to the data
     *            "categories"  - string used to differentiate different categories of data (useful for determining colors and grouping common data)
     *            "color"       - hex value defining the color to use with the respective piece of data (make sure not to put the hash before the hex value)
     */
    public ChartGenerator(ResultSet rs) {
        // The result set is kept, not read here. Every chart call rewinds it with beforeFirst(),
        // so it must be scrollable.
        resultSet = rs;
    }



    // --------------------
    // begin chart methods
    // --------------------

    /**
     * Generate the bar chart using the provided data
     *
     * @param numBars The number of data points to package into the chart.
     *
     * @return rendered data for the bar chart itself
     */
    public String barChart(int numBars) {
        return barChart(numBars, "", "", "");
    }

    /**
     * Generate the bar chart using the provided data
     *
     * @param numBars The number of data points to package into the chart.
     * @param xLabel The label for the X-Axis
     * @param yLabel The label for the Y-Axis
     * @param title The title of the chart
     *
     * @return rendered data for the bar chart itself
     */
    public String barChart(int numBars, String xLabel, String yLabel, String title) {
        String chartData = null;

        // When the template is missing nothing is rendered, and the method returns null.
        if(!tempLoader.fileExists(CHARTS_JAR, BAR_TEMPLATE)) {
            if(logging.getInstance().pminReady())
                logging.getInstance().pmin(LOG_MODULE, "getBarChart", "Barchart template does not exist.");
        } else {
            // Rows are always read from the first row, and at most numBars of them are used.
            ChartData data = loadDataSet(0, numBars);
            chartData = renderTemplate(BAR_TEMPLATE, data, true, xLabel, yLabel, title);
        }

        return chartData;
    }


    /**
     * Generate the pie chart using the provided data
     *
     * @param numWedges The number of data points to package into the chart.
     * @param title The title of the chart
     *
     * @return rendered data for the pie chart itself
     */
    public String pieChart(int numWedges, String title) {
        String chartData = null;

        if(!tempLoader.fileExists(CHARTS_JAR, PIE_TEMPLATE)) {
            if(logging.getInstance().pminReady())
                logging.getInstance().pmin(LOG_MODULE, "getPieChart", "Barchart template does not exist.");
        } else {
            ChartData data = loadDataSet(0, numWedges);

            // Percentages are taken of data.total. That total also counts rows past numWedges, so
            // the shares of the shown wedges can add up to less than 100.
            long total = 0;   // sum of the rounded percentages
            long labelledTotal = 0;

            // Last segment is an "Everything Else" segment...only if there's data in labels
            String[] vals = data.values.toString().split(",");
            data.values = new StringBuffer();
            for(int i=0; i<vals.length; i++) {
                if(!vals[i].equals("")) {
                    // Example: total 200 and values 50,30 give 25 and 15. The "Everything Else"
                    // wedge then gets 100 - 40 = 60.
                    long x = Math.round(Double.valueOf(vals[i]).doubleValue() / (double)data.total * 100);
                    total += x;

                    data.values.append(x + ",");

                    if(logging.getInstance().pminReady())
                        logging.getInstance().pmin(LOG_MODULE, "getPieChart", "Pie Value: " + vals[i] + " -> " + x);
                }
            }

            // The remainder wedge is added only when at least one row was loaded. Its label and
            // category are added in the same quoted form that loadDataSet uses, so the lists stay
            // aligned.
            if(data.labels.length() > 0) {
                data.values.append(100 - total);
                data.labels.append(",\"" + OTHER_LABEL + "\"");
                data.categories.append("," + OTHER_LABEL);
                data.colors.append(",\"#000000\"");
            }

            StringBuffer chartStem = new StringBuffer();
            vals = data.values.toString().split(",");
            // Values and labels are matched by position after splitting on commas, so labels must
            // not contain commas. The substring call removes the quotes that loadDataSet put
            // around each label.
            String[] lbls = data.labels.toString().split(",");
            for(int i=0; i<vals.length; i++) {
                // Only entries of length 0 or 1 are skipped. An empty label that was quoted has
                // length 2, so it is kept.
                if(lbls[i].length() > 1) {    // skip empty labels
                    chartStem.append("{\"value\": " + vals[i] + ", ")
                             .append("\"label\": \"" + (lbls[i].substring(1, lbls[i].length() - 1)) + " (" + vals[i] + "%)\"},");
                }
            }
            if(chartStem.length() > 1)
                chartStem.deleteCharAt(chartStem.length() - 1);    // get rid of trailing comma

            // From here on, values holds the pie entries as objects, each with a value and a
            // "label (x%)" text. That is why labelsPresent is false.
            data.values = chartStem;

            chartData = renderTemplate(PIE_TEMPLATE, data, false, "", "", title);
        }

        return chartData;
    }



    /**
     * Generate the line chart using the provided data
     *
     * @param numLines The number of data points to package into the chart.
     *
     * @return rendered data for the line chart itself
     */
    public String lineChart(int numLines) {
        return lineChart(numLines, "", "", "");
    }


    /**
     * Generate the line chart using the provided data
     *
     * @param numLines The number of data points to package into the chart.
     * @param xLabel The label for the X-Axis
     * @param yLabel The label for the Y-Axis
     * @param title The title of the chart
     *
     * @return rendered data for the line chart itself
     */
    public String lineChart(int numLines, String xLabel, String yLabel, String title) {
        String chartData = null;

        if(!tempLoader.fileExists(CHARTS_JAR, LINE_TEMPLATE)) {
            if(logging.getInstance().pminReady())
                logging.getInstance().pmin(LOG_MODULE, "getLineChart", "Linechart template does not exist.");
        } else {
            ChartData data = loadDataSet(0, numLines);

            // Groups values by category and keeps categories in the order they first appear. Each
            // category takes the color of its first row.
            ArrayList catList = new ArrayList();
            ArrayList colList = new ArrayList();
            HashMap catMap = new HashMap();

            // These three lists are parallel because loadDataSet appends exactly one entry per row
            // to each of them.
            String[] cats   = data.categories.toString().split(",");
            String[] colors = data.colors.toString().split(",");
            String[] vals   = data.values.toString().split(",");
            data.values = new StringBuffer();
            data.categories = new StringBuffer();
            data.colors = new StringBuffer();

            for(int i=0; i<cats.length; i++) {
                if(!catList.contains(cats[i])) {
                    catList.add(cats[i]);
                    colList.add(colors[i]);
                }
                // Example: categories A,B,A with values 1,2,3 give A -> "1,3" and B -> "2". The
                // values come out as "1,3,2", with one category and one color per group.
                catMap.put(cats[i], (catMap.get(cats[i]) == null ? "" : (String)catMap.get(cats[i]) + ",") + vals[i]);
            }

            // Build data.values string
            for(int i=0; i<catList.size(); i++) {
                if(i > 0) {
                    data.values.append(",");
                    data.categories.append(",");
                    data.colors.append(",");
                }
                data.values.append((String)catMap.get(catList.get(i)));
                data.categories.append((String)catList.get(i));
                data.colors.append((String)colList.get(i));
            }

            chartData = renderTemplate(LINE_TEMPLATE, data, false, xLabel, yLabel, title);
        }

        return chartData;
    }

    // ---------------------
    // end of chart methods
    // ---------------------








    // ----------------------------
    // begin chart util methods
    // ----------------------------


    /**
     * Render the template file using the provided chart data
     *
     * @param tmplFile The file template to render
     * @param data The data structure to place into the file
     * @param labelsPresent Are there are labels in data.values?
     * @param xLabel The label for the X-Axis
     * @param yLabel The label for the Y-Axis
     * @param title The title of the chart
     *
     * @return rendered chart data
     */
    public String renderTemplate(String tmplFile, ChartData data, boolean labelsPresent, String xLabel, String yLabel, String title) {
        // The template is read from CHARTS_JAR every time it is rendered; nothing is cached.
        String templateData = new String(tempLoader.readJarEntry(CHARTS_JAR, tmplFile));
        String chartData    = null;

        if(templateData != null) {
            // The array positions are the placeholder indexes the templates use, so their order
            // must not change. The labels at 5-7 become empty when null and are trimmed otherwise.
            chartData = utilProperties.format(templateData,
                                              new Object[] {
                                                             // Note: Ensure data.values has list
                                                             // in same order as labels
                                                             data.values,          // 0
                                                             data.labels,          // 1
                                                             data.categories,      // 2
                                                             new Long(data.maxValue),  // 3
                                                             data.colors,          // 4
                                                             xLabel == null ? "" : xLabel.trim(),  // 5
                                                             yLabel == null ? "" : yLabel.trim(),  // 6
                                                             title == null ? "" : title.trim(),    // 7
                                                             new Integer(data.scale)               // 8
                                                           }
                                            );

            if(logging.getInstance().pminReady())
                logging.getInstance().pmin(LOG_MODULE, "getChartData", "xlabel( " + xLabel + " )");

            if(logging.getInstance().pminReady())
                logging.getInstance().pmin(LOG_MODULE, "getChartData", "chartData: " + chartData);
        }

        return chartData;
    }



    private StringBuffer scaleValues(StringBuffer values, int scale) {
        String[] val = values.toString().split(",");
        StringBuffer newVal = new StringBuffer();
        int maxlen = 0;

        // Find the maximum length
        for(int i=0; i<val.length; i++) {
            if(val[i].length() > maxlen)
                maxlen = val[i].length();
        }

        // Scale all values down by 10^(maxlen - scale)
        for(int i=0; i<val.length; i++) {
            if(val[i].length() != 0) {
                if(val[i].length() < maxlen - scale)
                    newVal.append("1,");
                else
                    newVal.append(Math.round(Long.valueOf(val[i]).longValue() / Math.pow(10, (maxlen - scale)))  + ",");
            }
        }

        // Get rid of last comma
        if(newVal.length() > 0)
            newVal.deleteCharAt(newVal.length() - 1);

        return newVal;
    }



    /**
     * Calculate maximum value by rounding the value up based on
     * the second most significant digit: above 5 it goes to the next
     * multiple of the leading power of ten, otherwise to the half step.
     */
    private long upperBound(String strVal) {
        // Example for "4200": pow = 1000, and the second digit 2 is not above 5, so bound = 4200 -
        // 200 + 500 = 4500. For "4700" the digit 7 gives 4700 - 700 + 1000 = 5000.
        long bound;
        long val  =  Long.valueOf(strVal).longValue();
        long pow  =  new BigDecimal(Math.pow(10.0, (strVal.length() - 1))).longValue();

        if(logging.getInstance().pmedReady())
            logging.getInstance().pmed(LOG_MODULE, "getUpperBound", "getUpperBount(" + strVal + ")/val: " + val + "/pow: " + pow);

        // A single-digit value gets the half step, and pow/2 is 0 when pow is 1. So "0" stays 0.
        if((strVal.length() > 1) && (Integer.valueOf("" + strVal.charAt(1)).intValue() > 5)) {
            bound = val - (val % pow) + pow;
        } else {
            bound = val - (val % pow) + pow/2;
        }

        return bound;
    }



    /**
     * Labels, categories and colors are quoted; values are not. Every entry gets a trailing comma,
     * which is removed once the rows are read.
     */
    private ChartData loadDataSet(int startRow, int display) {
       ChartData data = new ChartData();

       int count   = 0;
       try { // From the start of the data set, grab display number of bars

           resultSet.beforeFirst();
           // Moves the cursor so that the first next() returns row startRow + 1.
           resultSet.relative(startRow);

           if(logging.getInstance().pdebugReady())
               logging.getInstance().pdebug(LOG_MODULE, "getDataSet", "Display = (" + display + ")");
           // count is tested before next(). Once display rows have been taken, the following row
           // is not consumed here, so the total loop below still counts it.
           while(count++ < display && resultSet.next()) {
              if(logging.getInstance().pminReady())
                  logging.getInstance().pmin(LOG_MODULE, "getDataSet", "Adding (" + resultSet.getString("label") + "/" + resultSet.getString("data") + "/" + resultSet.getString("categories") + "/" + resultSet.getString("color") + ")");
              data.labels.append("\"").append(resultSet.getString("label")).append("\"");
              data.values.append(resultSet.getString("data"));
              data.categories.append("\"").append(resultSet.getString("categories")).append("\"");
              data.colors.append("\"#").append(resultSet.getString("color")).append("\"");
              long val = Long.valueOf(resultSet.getString("data")).longValue();
              data.total += val;

              // Track the largest value
              if(data.maxValue < val) {
                  data.maxValue = val;
              }

              data.labels.append(",");
              data.values.append(",");
              data.categories.append(",");
              data.colors.append(",");
           }


           // Scale is the largest power of ten (up to 10^MAX_EXPONENT) not above the maximum value
           data.scale = 1;
           // Example: maxValue 4200 gives 4200 % 10000 == 4200, so the loop goes on, while 4200 %
           // 1000 = 200, so scale = 1000. When maxValue is below 10, scale stays 1.
           for(int i=MAX_EXPONENT; i>0; i--) {
               if(data.maxValue % new Double(Math.pow(10, i)).intValue() != data.maxValue) {
                   data.scale = new Double(Math.pow(10, i)).intValue();
                   break;
               }
           }

           // Count up total
           while(resultSet.next()) {
                // The total covers every remaining row, not only the displayed ones. pieChart
                // relies on this to size its remainder wedge.
                data.total += Long.valueOf(resultSet.getString("data")).longValue();
           }

           // Get rid of trailing comma
           if(data.labels.length() > 0)
             data.labels.deleteCharAt(data.labels.length() - 1);

           if(data.values.length() > 0)
             data.values.deleteCharAt(data.values.length() - 1);

           if(data.categories.length() > 0)
             data.categories.deleteCharAt(data.categories.length() - 1);

           if(data.colors.length() > 0)
             data.colors.deleteCharAt(data.colors.length() - 1);

           // Example: maxValue 4200 becomes 4500 + 1000 = 5500, which is the top of the value
           // axis. With no rows it becomes 0 + 1 = 1.
           data.maxValue = upperBound(String.valueOf(data.maxValue)) + data.scale;  // add scale here to make maximum value in chart

           return data;
       } catch (Throwable e) {
           if(logging.getInstance().perrReady())
               logging.getInstance().perr(LOG_MODULE, "getDataSet", "ERROR:(" + e + ")");
           if(logging.getInstance().perrReady())
               logging.getInstance().perrStackTrace(LOG_MODULE, "getDataSet", e);
       }

       return data;
    }



    /**
     * The lists are comma-joined strings handed straight to the template. The chart methods
     * replace them in place before rendering.
     */
    private class ChartData {
       public StringBuffer labels     = new StringBuffer();
       public StringBuffer values     = new StringBuffer();
       public StringBuffer categories = new StringBuffer();
       public StringBuffer colors     = new StringBuffer();
       public long maxValue       = 0;
       public long total          = 0;
       /**
        * loadDataSet always overwrites this with its computed scale.
        */
       public int scale           = 10;

       public ChartData() {}
    }



    // ----------------------------
    // end chart util methods
    // ----------------------------

}
