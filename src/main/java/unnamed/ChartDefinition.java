/*
 * Holds one chart's settings as read from a chart XML file: display strings (type, title, axis
 * legends), time-range options, a metric, dashboard and printable flags, an optional label-to-data
 * menu and the ordered queries that feed the chart. Every value stays null until its setter runs.
 * ChartManager.parseChart fills the fields, calling a setter only when the matching attribute is
 * present. The two flags are kept as raw strings and only turned into booleans when read.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class ChartDefinition
   {
   private static final String logName = "chartsConfig";

   /**
    * Queries in insertion order; parseChart appends them in the document order of the queries
    * elements that carry a sqlfile attribute.
    */
   private final ArrayList<QuerySpec> queries = new ArrayList<QuerySpec>();

   private String type = null;
   private String title = null;
   private String yLegend = null;
   private String xLegend = null;
   private String timeOption = null;
   private String timeStart = null;
   private String timeStop = null;
   private String metric = null;
   private String dashboard = null;
   private String printable;

   /**
    * Created by the first addMenuItem call, so getMenu returns null for a chart without menu
    * items. The TreeMap keeps labels in sorted order, and a repeated label replaces the data name
    * stored earlier.
    */
   private TreeMap<String, String> menu = null;

   public ChartDefinition()
      {
      printable = null;
      }

   public final void addQuery(final QuerySpec query)
      {
      queries.add(query);
      }

   public final void setType(final String type)
      {
      this.type = type;
      }

   public final void setTitle(final String title)
      {
      this.title = title;
      }

   public final void setYLegend(final String yLegend)
      {
      this.yLegend = yLegend;
      }

   public final void setXLegend(final String xLegend)
      {
      this.xLegend = xLegend;
      }

   public final void setTimeOption(final String timeOption)
      {
      this.timeOption = timeOption;
      }

   public final void setTimeStart(final String timeStart)
      {
      this.timeStart = timeStart;
      }

   public final void setTimeStop(final String timeStop)
      {
      this.timeStop = timeStop;
      }

   public final void setMetric(final String metric)
      {
      this.metric = metric;
      }

   public final void setDashboard(final String dashboard)
      {
      this.dashboard = dashboard;
      }

   public final void setPrintable(final String printable)
      {
      this.printable = printable;
      }

   public final void addMenuItem(final String label, final String dataName)
      {
      if (menu == null)
         {
         menu = new TreeMap<String, String>();
         }

      menu.put(label, dataName);
      }

   public final String getType()
      {
      return(type);
      }

   public final String getTitle()
      {
      return(title);
      }

   public final String getYLegend()
      {
      return(yLegend);
      }

   public final String getXLegend()
      {
      return(xLegend);
      }

   public final String getTimeOption()
      {
      return(timeOption);
      }

   public final String getTimeStart()
      {
      return(timeStart);
      }

   public final String getTimeStop()
      {
      return(timeStop);
      }

   public final String getMetric()
      {
      return(metric);
      }

   public final String getDashboard()
      {
      return(dashboard);
      }

   public final String getPrintable()
      {
      return(printable);
      }

   /**
    * Returns the internal map itself, or null when no item was ever added.
    */
   public final Map<String, String> getMenu()
      {
      return(menu);
      }

   /**
    * Returns the internal list, so any change a caller makes alters this definition.
    */
   public final ArrayList<QuerySpec> getQueries()
      {
      return(queries);
      }

   public final boolean isDashboard()
      {
      // True only when the string is "true" in any letter case, such as "TRUE". Null, "yes" and
      // "1" all give false.
      return((dashboard != null) && (dashboard.equalsIgnoreCase("true")));
      }

   public final boolean isPrintable()
      {
      // Uses the same rule as isDashboard, applied to the printable string.
      return((printable != null) && (printable.equalsIgnoreCase("true")));
      }
   }
