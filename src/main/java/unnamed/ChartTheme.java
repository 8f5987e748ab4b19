/*
 * Holds chart styling read from charts.cfg in the database directory: approved attributes of set
 * tags below the first charts element, and a color list from add tags below the first colors
 * element. The single instance is created in the static block after knownKeys is filled, because
 * loading filters attribute names against that list. Typed getters parse the stored strings
 * through DateFormatter2 on every call. String getters return null for keys that were never set.
 * If loading fails, the error is logged and the theme keeps whatever was read before the failure.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

public class ChartTheme
   {
   private static final String logName = "chartsCfg";

   /**
    * Only attribute names in this list are copied from set tags, and the match is case-sensitive,
    * so "yAxisStroke" is dropped.
    */
   private static final ArrayList<String> knownKeys;

   /**
    * Colors in file order; getSeriesColor cycles through them.
    */
   private final ArrayList<String> colors = new ArrayList<String>();
   /**
    * Raw attribute strings keyed by attribute name. A later set tag with the same attribute
    * overrides an earlier one.
    */
   private final HashMap<String, String> values = new HashMap<String, String>();

   private static final ChartTheme INSTANCE;

   public static final ChartTheme getInstance()
      {
      return(INSTANCE);
      }

   /**
    * Only IOException can reach here, because loadStream wraps every parse error in one.
    * Construction therefore does not throw, even when charts.cfg is missing or malformed.
    */
   private ChartTheme()
      {
      try
         {
         loadFile(new File(utilProductPaths.createDbPath("charts.cfg")));
         }
      catch (IOException ioe)
         {
         if (logging.getInstance().perrReady())
            logging.getInstance().perr(logName, logName, "ERROR: Cannot load default values for charts.");
         }
      }

   private void loadFile(final File xml)
      throws IOException
      {
      loadStream(new FileInputStream(xml));
      }

   /**
    * Clears both stores first, so a reload replaces the old values instead of merging with them. A
    * missing charts or colors element raises a NullPointerException, which is rethrown as
    * IOException. Set values are stored before colors are read, so a file without a colors element
    * keeps its set values and gets no colors.
    */
   private void loadStream(final InputStream is)
      throws IOException
      {
      try
         {
         // Clean internal lists.
         values.clear();
         colors.clear();

         // Parse document, without resolving external entities.
         final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
         // External entities and the external DTD are turned off here, as in
         // ChartManager.parseChart.
         dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
         dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
         dbf.setExpandEntityReferences(false);
         final Document doc = dbf.newDocumentBuilder().parse(is);

         // Extract theme values and other attributes.
         final Element chartsTag = (Element)doc.getElementsByTagName("charts").item(0);
         final NodeList setTags = chartsTag.getElementsByTagName("set");
         for (int i = 0; i < setTags.getLength(); ++i)
            {
            final Element setTag = (Element)setTags.item(i);
            final NamedNodeMap attrs = setTag.getAttributes();
            for (int j = 0; j < attrs.getLength(); ++j)
               {
               final Node attr = attrs.item(j);
               if (knownKeys.contains(attr.getNodeName()))
                  {
                  setValue(attr.getNodeName(), attr.getNodeValue());
                  }
               }
            }

         // Extract colors for color rotation.
         final Element colorsTag = (Element)doc.getElementsByTagName("colors").item(0);
         final NodeList addTags = colorsTag.getElementsByTagName("add");
         for (int i = 0; i < addTags.getLength(); ++i)
            {
            final Element addTag = (Element)addTags.item(i);
            // An add tag without a color attribute is skipped, so positions in colors count only
            // the tags that had one.
            if (addTag.hasAttribute("color")) colors.add(addTag.getAttribute("color"));
            }
         }
      catch (Exception e)
         {
         throw (new IOException("ERROR: Invalid Wavecrest Chart XML." + e));
         }
      }

   public final int getAxisRotation()
      {
      return(DateFormatter2.parseInt(0, values.get("axisrotation")));
      }

   public final int getYAxisStroke()
      {
      return(DateFormatter2.parseInt(0, values.get("yaxisstroke")));
      }

   public final int getXAxisStroke()
      {
      return(DateFormatter2.parseInt(0, values.get("xaxisstroke")));
      }

   public final int getYAxisLabelSize(final boolean dash)
      {
      // The dashboard variant appends "dashboard" to the key, giving "yaxislabelsizedashboard".
      return(DateFormatter2.parseInt(0, values.get("yaxislabelsize" + (dash ? "dashboard" : ""))));
      }

   public final int getXAxisLabelSize(final boolean dash)
      {
      return(DateFormatter2.parseInt(0, values.get("xaxislabelsize" + (dash ? "dashboard" : ""))));
      }

   public final double getBarGraphAlpha()
      {
      return(DateFormatter2.parseDouble(0.8, values.get("bargraphalpha")));
      }

   public final double getPieGraphAlpha()
      {
      return(DateFormatter2.parseDouble(0.8, values.get("piegraphalpha")));
      }

   public final int getTooltipStroke()
      {
      return(DateFormatter2.parseInt(0, values.get("tooltipstroke")));
      }

   public final boolean isTooltipShadow()
      {
      // True only for "true" in any letter case; a missing key gives false.
      final String shadow = values.get("tooltipshadow");
      return((shadow != null) && (shadow.equalsIgnoreCase("true")));
      }

   public final boolean isCustomTimeFrame()
      {
      final String time = values.get("customtimeframe");
      return((time != null) && (time.equalsIgnoreCase("true")));
      }

   public final double getLineGraphAlpha()
      {
      return(DateFormatter2.parseDouble(0.0, values.get("linegraphalpha")));
      }

   public final int getLineGraphWidth()
      {
      return(DateFormatter2.parseInt(4, values.get("linegraphwidth")));
      }

   public final int getLineGraphHaloSize()
      {
      return(DateFormatter2.parseInt(0, values.get("linegraphhalosize")));
      }

   public final int getLineGraphDotStyle()
      {
      return(DateFormatter2.parseInt(3, values.get("linegraphdotstyle")));
      }

   public final int getLineGraphDotHaloSize()
      {
      return(DateFormatter2.parseInt(1, values.get("linegraphdothalosize")));
      }

   public final int getLineGraphDotSize()
      {
      return(DateFormatter2.parseInt(4, values.get("linegraphdotsize")));
      }

   public final String getDateFormat()
      {
      return(values.get("dateformat"));
      }

   public final String getHourFormat()
      {
      return(values.get("hourformat"));
      }

   public final String getLegendDateFormat()
      {
      return(values.get("legenddateformat"));
      }

   public final String getLegendHourFormat()
      {
      return(values.get("legendhourformat"));
      }

   public final int getMaxLabels(final boolean dash)
      {
      return(DateFormatter2.parseInt(10, values.get("maxlabels" + (dash ? "dashboard" : ""))));
      }

   public final String getColor(final int pos)
      {
      // pos must lie between 0 and colors.size() - 1, or ArrayList.get throws
      // IndexOutOfBoundsException.
      return(colors.get(pos));
      }

   /** The color of the n-th series, rotating through the loaded colors. */
   public final String getSeriesColor(final int n)
      {
      // With three colors, n = 4 gives 4 % 3 = 1, the second color. With no colors the result is
      // null. A negative n gives a negative remainder, which getColor rejects.
      return(colors.isEmpty() ? null : getColor(n % colors.size()));
      }

   public final String getValue(final String key)
      {
      return(values.get(key));
      }

   public final String getValueOrDefault(final String def, final String key)
      {
      final String val = values.get(key);
      // The default comes first in the argument list and is returned only when the key was never
      // stored.
      return(val != null ? val : def);
      }

   public final void setValue(final String key, final String value)
      {
      // Does not check knownKeys, so a caller can store any key, unlike the file loader.
      values.put(key, value);
      }

   /**
    * Fills knownKeys before INSTANCE is created, because the constructor's loading step reads the
    * list.
    */
   static
      {
      knownKeys = new ArrayList<String>();
      knownKeys.add("background");
      knownKeys.add("ylegend");
      knownKeys.add("ylegenddashboard");
      knownKeys.add("yaxisgridcolor");
      knownKeys.add("yaxiscolor");
      knownKeys.add("yaxisstroke");
      knownKeys.add("yaxislabel");
      knownKeys.add("yaxislabeldashboard");
      knownKeys.add("yaxislabelsize");
      knownKeys.add("yaxislabelsizedashboard");
      knownKeys.add("xlegend");
      knownKeys.add("xlegenddashboard");
      knownKeys.add("xaxisgridcolor");
      knownKeys.add("xaxiscolor");
      knownKeys.add("xaxisstroke");
      knownKeys.add("xaxislabelcolor");
      knownKeys.add("xaxislabelcolordashboard");
      knownKeys.add("xaxislabelsize");
      knownKeys.add("xaxislabelsizedashboard");
      knownKeys.add("title");
      knownKeys.add("titledashboard");
      knownKeys.add("tooltiptitle");
      knownKeys.add("tooltipbody");
      knownKeys.add("tooltipbackground");
      knownKeys.add("tooltipcolor");
      knownKeys.add("tooltipshadow");
      knownKeys.add("tooltipstroke");
      knownKeys.add("bargraphalpha");
      knownKeys.add("bargraphtooltip");
      knownKeys.add("bargraphtooltipstack");
      knownKeys.add("piegraphalpha");
      knownKeys.add("piegraphtooltip");
      knownKeys.add("linegraphalpha");
      knownKeys.add("linegraphwidth");
      knownKeys.add("linegraphhalosize");
      knownKeys.add("linegraphdotstyle");
      knownKeys.add("linegraphdothalosize");
      knownKeys.add("linegraphdotsize");
      knownKeys.add("dateformat");
      knownKeys.add("hourformat");
      knownKeys.add("legenddateformat");
      knownKeys.add("legendhourformat");
      knownKeys.add("printdashboardtemplate");
      knownKeys.add("printtemplate");
      knownKeys.add("maxlabels");
      knownKeys.add("maxlabelsdashboard");
      knownKeys.add("axisrotation");
      knownKeys.add("customtimeframe");
      knownKeys.add("dashboard1");
      knownKeys.add("dashboard2");
      knownKeys.add("dashboard3");
      knownKeys.add("dashboard4");

      INSTANCE = new ChartTheme();
      }
   }
