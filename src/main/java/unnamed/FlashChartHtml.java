/*
 * Builds the HTML for a chart slot: a wrapper div holding an empty div whose id is the chart id,
 * plus a message div that shows a label. Three entry points choose the size, the class prefix and
 * the message, and all pass them to one shared builder. The full-size variants also wrap the slot
 * in a table with a print link above it. getChartUrl gives the page path for a named chart.
 */
package unnamed;

import wc.utils.wfw.wfwComponent;

public class FlashChartHtml extends wfwComponent{
   private static final String flashObjectTemplate = "<object id=\"{0}\" height=\"{1}\" width=\"{2}\" "
                                               + "type=\"application/x-shockwave-flash\" "
                                               + "data=\"/include/flash/open-flash-chart.swf\" "
                                               + "style=\"visibility: visible;\">"
                                               + "<param name=\"wmode\" value=\"transparent\"/>"
                                               + "<param name=\"movie\" value=\"/include/flash/open-flash-chart.swf\">"
                                               + "<param name=\"flashvars\" value=\"get-data=displaychart&id={0}\">"
                                               + "</object>";
   private static final int DASHBOARD_HEIGHT = 300;
   private static final int DASHBOARD_WIDTH = 375;
   private static final int CHART_HEIGHT = 400;
   private static final int CHART_WIDTH = 741;

   /**
    * This is plain concatenation, so a null chart yields chart=null in the path.
    */
   public static final String getChartUrl(String chart){
      return("/chart/index.html?chart="+ chart);
   }
   /**
    * The dashboard variant is 375 by 300, uses the class prefix hiddendashboard, has no print
    * table, and shows a loading image as its message.
    */
   public String buildDashboardChart(String chartId){
      String msg = "<img src=\"/images/loading.gif\" />";
      return buildChartHtml(chartId, msg, DASHBOARD_WIDTH, DASHBOARD_HEIGHT, "hiddendashboard", false);
   }
   /**
    * The caller's errorMsg fills the message area of a 741 by 400 slot that has the print table.
    */
   public String buildChart(String chartId, String errorMsg){
      String visibilityClass = "hidden";
      return buildChartHtml(chartId, errorMsg, CHART_WIDTH, CHART_HEIGHT, visibilityClass, true);
   }
   /**
    * Same size, class prefix and print table as buildChart, but the message is a loading image.
    */
   public String buildHiddenChart(String chartId){
      String msg = "<img src=\"/images/loading.gif\" />";
      String visibilityClass = "hidden";
      return buildChartHtml(chartId, msg, CHART_WIDTH, CHART_HEIGHT, visibilityClass, true);
   }

   /**
    * visibilityClass is a prefix joined straight to fixed suffixes, so "hidden" gives the classes
    * hiddenspacerwrapper, hiddenchartwrapper and hiddenerrorwrapper. The ids add _spacer, _wrapper
    * and _msgwrapper to chartId, so chartId should be unique on the page.
    */
   public String buildChartHtml(String chartId, String errorMsg, int width, int height, String visibilityClass, boolean print){
      StringBuffer html = new StringBuffer();
      if(print)html.append("<table><tr><td align=\"right\">");
      if(print)html.append("<a id=\"printicon\" href=\"javascript:printChart();\" />");
      if(print)html.append("</td></tr><tr><td>");
      html.append("<div id=\"");
      html.append(chartId);
      html.append("_spacer\" class=\"");
      html.append(visibilityClass);
      html.append("spacerwrapper\">" );
      html.append("<div id=\"");
      html.append(chartId);
      html.append("_wrapper\" ");
         html.append("class=\"");
         html.append(visibilityClass);
         html.append("chartwrapper\" style=\"{display:block};\" >");
      Object[] params = {chartId, height, width};
      html.append("<div id=\"");
      html.append(chartId);
      html.append("\"></div>");
      html.append("</div>");
      html.append("<div id=\"");
      html.append(chartId);
      html.append("_msgwrapper\" class=\"");
      html.append(visibilityClass);
      html.append("errorwrapper\" >");
      // The message is built by a DataLabel configured with errorMsg, and its buildLabelHtml
      // output is inserted into the message div.
      DataLabel label = new DataLabel();
      label.configure(errorMsg);
      html.append(label.buildLabelHtml());
      html.append("</div>");
      html.append("</div>");
      // Closes the table only when print opened it, which keeps the tags balanced.
      if(print)html.append("</td></tr></table>");
      return html.toString();
   }

}
