/*
 * Loads chart definitions from XML .cfg sources and caches them by bare file name in one shared
 * instance. The static block at the end creates that instance, and its constructor reads every
 * entry of a charts.jar found under the product root. A later call to loadCharts adds or replaces
 * entries with the .cfg files from the charts database directory. Both sources go through
 * parseChart, which turns one XML document into a ChartDefinition together with its QuerySpecs.
 * getChart serves a cached definition or, when the name is missing, parses the file from the
 * directory without caching it. listChartNames joins the cached names with the file names found on
 * disk.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

public class ChartManager
   {
   private static final String logName = "chartsManager";

   /**
    * Directory read by loadCharts, getChart and listChartNames. It is computed once, at class
    * initialization.
    */
   private static final String chartsDir = utilProductPaths.createDbPath("charts");

   /**
    * Cache keyed by the bare file name, such as "sales.cfg". Loading a chart with a name already
    * present replaces the earlier definition.
    */
   private final HashMap<String, ChartDefinition> chartsByName = new HashMap<String, ChartDefinition>();

   /**
    * Set in the static block at the end of the class. Static initializers run in source order, so
    * logName and chartsDir already hold their values when the constructor runs.
    */
   private static final ChartManager INSTANCE;

   public static final ChartManager getInstance()
      {
      return(INSTANCE);
      }

   /**
    * Private, so the instance made in the static block is the only one. It loads the jar at once;
    * directory charts are read only when loadCharts is called.
    */
   private ChartManager()
      {
      loadJar(utilProductPaths.createRootPath(utilProductPaths.getFileSeparator() + "charts.jar"));
      }

   /**
    * Holds every jar entry in memory and parses each .cfg entry. It caches the result under the
    * part of the entry name after the last slash. Parse and read errors are logged for each entry,
    * so one bad entry does not stop the others from loading.
    */
   public void loadJar(final String jarPath)
      {
      final Map<String, byte[]> hm = JarUtils.getAllFiles(jarPath);
      final Iterator<Map.Entry<String, byte[]>> itr = hm.entrySet().iterator();
      while (itr.hasNext())
         {
         final Map.Entry<String, byte[]> entry = itr.next();
         final String key = entry.getKey();
         final InputStream is = new ByteArrayInputStream(entry.getValue());

         // Small files cannot be valid. DB+.EXT, so we ignore it. And directories.
         if ((key.length() > 4) && (!key.endsWith("/")))
            {
            if (logging.getInstance().pminReady())
               logging.getInstance().pmin(logName, "loadJar", "Parsing \"" + key + "\" statement.");

            try
               {
               // Entries that are not .cfg files are logged as warnings and skipped.
               if (key.endsWith(".cfg"))
                  {
                  // Load chart.
                  final ChartDefinition chart = parseChart(is);
                  if (chart != null)
                     {
                     // Takes the name after the last slash. For "charts/sales.cfg", lastIndexOf
                     // returns 6, start becomes 7, and the key is "sales.cfg". A name with no
                     // slash gives -1, so start is 0 and the whole name is used.
                     int start = key.lastIndexOf("/");
                     if (start == -1) start = 0;
                     else start++;

                     chartsByName.put(key.substring(start), chart);
                     }
                  }
               else
                  {
                  if (logging.getInstance().perrReady())
                     logging.getInstance().perr(logName, "loadJar", "WARNING: Unexpected file (" + key + ")");
                  }
               }
            catch (SAXException saxe)
               {
               if (logging.getInstance().perrReady())
                  logging.getInstance().perr(logName, "loadJar", "ERROR: Invalid XML for (" + key + ")." + saxe);
               }
            catch (IOException ioe)
               {
               if (logging.getInstance().perrReady())
                  logging.getInstance().perr(logName, "loadJar", "ERROR: Reading file for (" + key + ")." + ioe);
               }
            }
         }
      }

   /**
    * Adds each regular .cfg file in chartsDir to the cache. A file overwrites any jar entry cached
    * under the same name. When the path is not a readable directory, listFiles returns null, and
    * that case is logged instead of iterated.
    */
   public void loadCharts()
      {
      try
         {
         // Get directory.
         final File chartsPath = new File(chartsDir);
         final FilenameFilter filter =
            new FilenameFilter()
               {
               @Override
               public boolean accept(final File file, final String string)
                  {
                  return(string.endsWith(".cfg"));
                  }
               };

         // Make sure we find files.
         if (chartsPath.listFiles(filter) == null)
            {
            if (logging.getInstance().perrReady())
               logging.getInstance().perr(logName, "loadCharts", "ERROR: Invalid path (" + chartsDir + ").");
            }
         else
            {
            // Load all db information.
            for (final File file : chartsPath.listFiles(filter))
               {
               if (file.isFile())
                  {
                  try
                     {
                     // Load chart.
                     final ChartDefinition chart = loadChart(file);
                     chartsByName.put(file.getName(), chart);
                     }
                  catch (SAXException saxe)
                     {
                     if (logging.getInstance().perrReady())
                        logging.getInstance().perr(logName, "loadCharts", "ERROR: Invalid XML for (" + file.getCanonicalPath() + ")." + saxe);
                     }
                  catch (IOException ioe)
                     {
                     if (logging.getInstance().perrReady())
                        logging.getInstance().perr(logName, "loadCharts", "ERROR: Reading file for (" + file.getCanonicalPath() + ")." + ioe);
                     }
                  }
               }
            }
         }
      catch (IOException ioe)
         {
         if (logging.getInstance().perrReady())
         logging.getInstance().perr(logName, "loadCharts", "ERROR: Reading directory for (" + chartsDir + ")." + ioe);
         }
      }

   /**
    * Parses one chart file from disk. SAXException and IOException pass on to the caller.
    */
   private ChartDefinition loadChart(final File chartFile)
      throws SAXException, IOException
      {
      return(parseChart(new FileInputStream(chartFile)));
      }

   /**
    * Builds a ChartDefinition from chart XML. It reads attributes from every set element below the
    * first chart element; a later set overrides an earlier one for the same attribute. Menu items
    * come only from the first menu element, and each queries element with a sqlfile attribute
    * becomes one QuerySpec. Any failure, including a missing chart element that shows up as a
    * NullPointerException, reaches the caller as a SAXException.
    */
   private ChartDefinition parseChart(final InputStream chartIS)
      throws SAXException, IOException
      {
      // New blank chart.
      final ChartDefinition chart = new ChartDefinition();

      try
         {
         // Parse document, without resolving external entities.
         final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
         // Along with the two lines below, these settings also keep the parser from loading an
         // external DTD. A chart file therefore cannot make the parser read other files.
         dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
         dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
         dbf.setExpandEntityReferences(false);
         final Document doc = dbf.newDocumentBuilder().parse(chartIS);

         // Parse top value/attributes.
         final Element chartTag = (Element)doc.getElementsByTagName("chart").item(0);
         // getElementsByTagName searches all descendants. If queries elements sit inside chart,
         // their set tags are visited here as well, but only the attributes tested below take
         // effect.
         final NodeList setList = chartTag.getElementsByTagName("set");

         // Process set tags for base data.
         for (int i = 0; i < setList.getLength(); i++)
            {
            // Process values.
            final Element set = (Element)setList.item(i);
            if (set.hasAttribute("type")) chart.setType(set.getAttribute("type"));
            if (set.hasAttribute("title")) chart.setTitle(set.getAttribute("title"));
            if (set.hasAttribute("ylegend")) chart.setYLegend(set.getAttribute("ylegend"));
            if (set.hasAttribute("xlegend")) chart.setXLegend(set.getAttribute("xlegend"));

            // Parse time modifications.
            if (set.hasAttribute("timeOption")) chart.setTimeOption(set.getAttribute("timeOption"));
            if (set.hasAttribute("timeStart")) chart.setTimeStart(set.getAttribute("timeStart"));
            if (set.hasAttribute("timeStop")) chart.setTimeStop(set.getAttribute("timeStop"));

            // Total metric.
            if (set.hasAttribute("metric")) chart.setMetric(set.getAttribute("metric"));

            // Parse dashboard definition.
            if (set.hasAttribute("dashboard")) chart.setDashboard(set.getAttribute("dashboard"));
            }

         // Extract menu tags.
         final NodeList menuList = doc.getElementsByTagName("menu");
         if (menuList.getLength() > 0)
            {
            final Element menu = (Element)menuList.item(0);
            final NodeList addList = menu.getElementsByTagName("add");
            for (int i = 0; i < addList.getLength(); ++i)
               {
               final Element add = (Element)addList.item(i);
               // A missing label or data attribute comes back from DOM getAttribute as an empty
               // string, not null.
               chart.addMenuItem(add.getAttribute("label"), add.getAttribute("data"));
               }
            }

         // Extract query tags, this requires more processing.
         final NodeList queriesList = doc.getElementsByTagName("queries");
         for (int i = 0; i < queriesList.getLength(); ++i)
            {
            final Element query = (Element)queriesList.item(i);
            // A queries element without sqlfile is skipped without any log message.
            if (query.hasAttribute("sqlfile"))
               {
               final QuerySpec qs = new QuerySpec(query.getAttribute("sqlfile"));

               // Query may use a Set to specify a color or database key.
               final NodeList setTags = query.getElementsByTagName("set");
               for (int j = 0; j < setTags.getLength(); ++j)
                  {
                  final Element set = (Element)setTags.item(j);
                  // When several set tags give a key or color, the last one wins.
                  if (set.hasAttribute("key")) qs.setKey(set.getAttribute("key"));
                  if (set.hasAttribute("color")) qs.setColor(set.getAttribute("color"));
                  }

               // Query may have a "where filter".
               final NodeList addTags = query.getElementsByTagName("add");
               for (int j = 0; j < addTags.getLength(); ++j)
                  {
                  final Element add = (Element)addTags.item(j);
                  // One add element may carry more than one typed attribute. Each attribute
                  // present appends one parameter, in the order long, int, String, so parameter
                  // order follows add order and then this attribute order.
                  if (add.hasAttribute("long"))
                     qs.addParameter(DateFormatter2.parseLong(-1L, add.getAttribute("long")));
                  if (add.hasAttribute("int"))
                     qs.addParameter(DateFormatter2.parseInt(-1, add.getAttribute("int")));
                  if (add.hasAttribute("String"))
                     qs.addParameter(add.getAttribute("String"));
                  }

               chart.addQuery(qs);
               }
            }

         // Return chart.
         return(chart);
         }
      catch (ParserConfigurationException pce)
         {
         throw(new SAXException("ERROR: Cannot instantiate document builder for XML. (" + pce + ")"));
         }
      catch (Exception e)
         {
         throw(new SAXException("ERROR: Invalid Wavecrest Chart XML." + e));
         }
      }

   /**
    * Returns the cached definition when the name is known. Otherwise it parses chartsDir plus the
    * separator plus chartName on every call, without caching the result. If that parse fails, it
    * logs the error and returns null.
    */
   public ChartDefinition getChart(final String chartName)
      {
      ChartDefinition ret = null;

      if (chartsByName.containsKey(chartName))
         {
         ret = chartsByName.get(chartName);
         }
      else
         {
         try
            {
            ret = loadChart(new File(chartsDir + utilProductPaths.getFileSeparator() + chartName));
            }
         catch (Exception e)
            {
            if (logging.getInstance().perrReady())
               logging.getInstance().perr(logName, "getChartObject", "ERROR: Finding chart (" + chartName + "in (" + chartsDir + ")."+ e);
            }
         }

      return(ret);
      }

   /**
    * Returns the cached names followed by the names of the .cfg files in chartsDir. The list is
    * not de-duplicated, so a chart that is both cached and on disk, like "sales.cfg", appears
    * twice.
    */
   public Collection<String> listChartNames()
      {
      final ArrayList<String> ret = new ArrayList<String>();

      ret.addAll(chartsByName.keySet());

      try
         {
         // Get directory.
         final File chartsPath = new File(chartsDir);
         final FilenameFilter filter =
            new FilenameFilter()
               {
               @Override
               public boolean accept(final File file, final String string)
                  {
                  return(string.endsWith(".cfg"));
                  }
               };

         // Make sure we find files.
         if (chartsPath.listFiles(filter) == null)
            {
            if (logging.getInstance().perrReady())
               logging.getInstance().perr(logName, "getChartObject", "ERROR: Invalid path (" + chartsDir + ").");
            }
         else
            {
            // Collect all chart file names.
            for (final File file : chartsPath.listFiles(filter))
               {
               if (file.isFile())
                  {
                  ret.add(file.getName());
                  }
               }
            }
         }
      catch (Exception e)
         {
         }

      return(ret);
      }

   /**
    * Runs after the other static fields are initialized, so the instance is built when the class
    * is first initialized.
    */
   static
      {
      INSTANCE = new ChartManager();
      }
   }
