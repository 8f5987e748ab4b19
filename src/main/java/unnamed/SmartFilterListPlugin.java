/*
 * Adapts a master list object to the ListPlugin interface. startup records the control file and
 * calls loadList, which checks the file, has master load it and derives status and statusMessage
 * from the list's age in days, then calls loadCategoryNames, which builds categories from an XML
 * category file and sets classifications from sf_ files in the categories directory. getCategory
 * turns a URL into an index through master and then into a Category from that map. master starts
 * null and is read by loadList, shutdown, getCategory and listAgeGet, so it has to be assigned
 * before they run.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import wc.utils.logging.logging;
import wc.utils.smartFilter.smartFilterMaster;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;

/***********************************************************************************************
 * 
 * @see ListPlugin
 **********************************************************************************************/
public class SmartFilterListPlugin implements ListPlugin
{
   /**
    * Source name passed to every logging call in this class.
    */
   private static final String PLUGIN_MASTER_NAME = "smartfilterPluginMaster";
   public static final String PLUGIN_NAME = "SmartFilter";
   private static final String VENDOR_NAME = "Secure Computing";
   /**
    * Feeds getPluginDescription and the category file name, so the default selects
    * categoriesSFvX.xml.
    */
   public static String pluginVersion = "vX";
   /**
    * Handed to CategoryDataReader when category names are loaded.
    */
   public static String propsPath = "/wc/utils/list/SMARTFILTER/props/";
   // The backing object
   public smartFilterMaster master = null;
   /** Maps standard indexes to Plus Positive indexes */
   public Map<Integer, Integer> indexMap;
   private Set<ListHeader> pendingSet;
   /** This is a map of category index -> {@link UserIdentity category} */
   public Map<Integer, Category> categories;
   /**
    * Set by startup; when true, getCategory replaces any category whose isPositive2 is false with
    * the category at index 0.
    */
   public boolean useDefaultCategory;
   /** The controlFile that smartFilter uses to operate */
   private String controlFile = "";
   /**
    * Holds STATUS_OK, STATUS_WARNING or ERROR_FAILURE as assigned here; isOk, isWarning and
    * isError test it by range.
    */
   private int status = ListPlugin.STATUS_OK;
   /** The status message for the list. */
   private String statusMessage = "OK";
   /**
    * Ages are in days: an age at or above warningAge but below expiryAge is a warning, and at or
    * above expiryAge an error.
    */
   public int warningAge = 15;
   /** age after when the list is to be considered as expired. */
   public int expiryAge = 30;

   /***********************************************************************************************
    * Simple constructor
    */
   public SmartFilterListPlugin()
   {
      // Keeps indexes sorted only until loadCategoryNames swaps in the map returned by the reader.
      categories = new TreeMap<Integer, Category>();
   }
   /***********************************************************************************************
    * Startup
    * 
    * @see ListPlugin
    */
   @Override
   public boolean startup(String controlFile, boolean defaultToPositive)
   {
      boolean result = true;

      try
      {
         // Reset first so an error left by an earlier startup does not survive a successful load.
         status = ListPlugin.STATUS_OK;
         statusMessage = "OK";

         this.controlFile = controlFile;
         // A load failure is recorded in status rather than thrown, so startup still returns true;
         // only an exception escaping loadCategoryNames makes it return false.
         loadList(warningAge, expiryAge);
         this.useDefaultCategory = defaultToPositive;
         loadCategoryNames();
      } catch (Exception e)
      {
         // Status is left as loadList set it.
         result = false;
      }
      return result;
   }
   /**
    * Loads the SmartFilter control list and sets the list status from its age.
    */
   public boolean loadList(int warningAge, int expiryAge)
   {
      // Stays false unless master.load reports success, so a missing or unreadable file, or any
      // exception, returns false.
      boolean more = false;

      try
      {
         boolean canBeLoaded = true;
         File fileControl = new File(controlFile);

         if (logging.getInstance().pminReady())
         {
            logging.getInstance().pmin(PLUGIN_MASTER_NAME, "loadSmartFilter", "Control File (" + controlFile
                  + ")");
         }
         // Existence is tested before readability; either failure sets ERROR_FAILURE with a
         // message and skips master.load below.
         canBeLoaded = fileControl.exists();
         if (canBeLoaded)
         {
            canBeLoaded = fileControl.canRead();
            if (!canBeLoaded)
            {
               if (logging.getInstance().pminReady())
               {
                  logging.getInstance().pmin(PLUGIN_MASTER_NAME, "loadSmartFilter",
                        "File (" + controlFile + ") not readable.");
               }
               status = ListPlugin.ERROR_FAILURE;
               statusMessage = "File (" + controlFile + ") is not readable.";
            }
         } else
         {
            if (logging.getInstance().pminReady())
            {
               logging.getInstance().pmin(PLUGIN_MASTER_NAME, "loadSmartFilter",
                     "File (" + controlFile + ") does not exist.");
            }
            status = ListPlugin.ERROR_FAILURE;
            statusMessage = "File (" + controlFile + ") does not exist.";
         }
         if (canBeLoaded)
         {
            // If master is still null this call throws, and the catch below records the failure in
            // status.
            more = master.load(controlFile, "", warningAge, expiryAge);
            if (more == false)
            {
               // master.statusMessage supplies the reason both to the log and to statusMessage.
               if (logging.getInstance().perrReady())
               {
                  logging.getInstance().perr(PLUGIN_MASTER_NAME, "loadSmartFilter",
                        "ERROR: loading SmartFilter List(" + master.statusMessage + ")");
               }
               status = ListPlugin.ERROR_FAILURE;
               statusMessage = "ERROR: (" + master.statusMessage + ")";
            } else
            {
               // Message arguments: {0} is the plugin description and {1} the list age in days.
               Object[] ageArgs = {getPluginDescription(), new Integer(master.smartFilterAge)};

               // The thresholds come from the fields while master.load received the parameters;
               // startup passes the fields, so both agree there. With 15 and 30, an age of 30 is
               // expired, 20 is a warning and 14 is OK.
               if (master.smartFilterAge >= this.expiryAge)
               {
                  status = ListPlugin.ERROR_FAILURE;
                  statusMessage = utilProperties.getPropValue("propsErrors", "error.cr.aging",
                        "{0} is {1} Day(s) Old and expired.", ageArgs);
               } else if (master.smartFilterAge >= this.warningAge)
               {
                  status = ListPlugin.STATUS_WARNING;
                  statusMessage = utilProperties.getPropValue("propsWarnings", "warning.cr.aging",
                        "{0} is {1} Day(s) Old and soon will expire.", ageArgs);
               } else
               {
                  status = ListPlugin.STATUS_OK;
                  statusMessage = utilProperties.getPropValue("propsErrors", "error.cr",
                        "{0} is {1} Day(s) old and OK.", ageArgs);
               }
            }
         }
      } catch (Exception e)
      {
         // Any exception ends as ERROR_FAILURE with the exception's text as the message.
         if (logging.getInstance().perrReady())
         {
            logging.getInstance().perr(PLUGIN_MASTER_NAME, "loadSmartFilter", "ERROR: While loading list(" + e + ")");
         }
         if (logging.getInstance().perrReady())
         {
            logging.getInstance().perrStackTrace(PLUGIN_MASTER_NAME, "loadSmartFilter", e);
         }
         status = ListPlugin.ERROR_FAILURE;
         statusMessage = "ERROR: (" + e.toString() + ")";
      }

      return more;
   }
   /**
    * @see ListPlugin
    */

   @Override
   public boolean shutdown()
   {
      // Delegates to master and returns its result.
      return master.shutDown();
   }

   @Override
   public boolean reload()
   {
      // Reports success without touching the list or status; only startup loads it.
      return true;
   }

   @Override
   public boolean update(String controlFile, String dataFile)
   {
      return true;
   }

   @Override
   public String getPluginName()
   {
      return PLUGIN_NAME;
   }

   @Override
   public String getPluginDescription()
   {
      // With the default version this gives the plugin name followed by " Control List vX".
      return PLUGIN_NAME + " Control List " + pluginVersion;
   }

   @Override
   public String getPluginVersion()
   {
      return pluginVersion;
   }

   @Override
   public String getPluginVendor()
   {
      return VENDOR_NAME;
   }

   /***********************************************************************************************
    * @see ListPlugin
    */
   @Override
   public void loadCategoryNames()
   {
      // Cleared first and then replaced outright by the reader's map below, so no category from an
      // earlier load remains.
      this.categories.clear();
      // The file name embeds the plugin version, so a different pluginVersion selects a different
      // category file.
      String categoryDataFile = utilProductPaths.
            createUtilsPath("list/SMARTFILTER/categoriesSF" + getPluginVersion() + ".xml");

      if (logging.getInstance().pminReady())
      {
         logging.getInstance().pmin(PLUGIN_MASTER_NAME, "loadCategoryNames", "SmartFilter Category File("
                + categoryDataFile + ")");
      }
      CategoryDataReader reader = new CategoryDataReader(categoryDataFile, getPluginName(), SmartFilterListPlugin.propsPath);
      reader.read();
      this.categories = reader.getCategories();

      // make a map of <UrlFile, Index>, so the index can be looked up
      // from the existing map of <Index, UserIdentity>
      Map<String, Integer> urlFileToIndex = new HashMap<String, Integer>();
      {
         // Reverse map from URL file name to index; if two categories share a file name, the later
         // one in iteration order wins.
         for (Map.Entry<Integer, Category> entry : categories.entrySet())
         {
            urlFileToIndex.put(entry.getValue().getUrlFile(), entry.getKey());
         }
      }
      // listFiles gives null when the directory is missing or cannot be read, and the branches
      // below turn that into an empty array.
      File[] runTime = new File(utilProductPaths.getCategoriesDirectory()).listFiles();
      // postedOnline is always null, so listFiles is runTime or empty, and indexing runTime below
      // is then valid.
      File[] postedOnline = null;
      File[] listFiles = null;

      if (postedOnline != null && runTime != null)
      {
         listFiles = new File[runTime.length + postedOnline.length];
         System.arraycopy(runTime, 0, listFiles, 0, runTime.length);
         System.arraycopy(postedOnline, 0, listFiles, runTime.length, postedOnline.length);
      } else if (postedOnline != null)
      {
         listFiles = postedOnline;
      } else if (runTime != null)
      {
         listFiles = runTime;
      } else
      {
         listFiles = new File[0];
      }

      for (int i = 0; i < listFiles.length; ++i)
      {
         // Only files whose names start with sf_ are read; any other file is logged and skipped.
         if (!runTime[i].getName().startsWith("sf_"))
         {
            if (logging.getInstance().pmedReady())
            {
               logging.getInstance().pmed(PLUGIN_MASTER_NAME, "loadCategoryNames", "Skip NON-SF File -> ("
                     + listFiles[i].getAbsolutePath() + ")");
            }
            continue;
         }
         // remove duplicates from list, given the full path to the file
         CategoryFileCleanup.cleanup(listFiles[i].getPath());
         // read the category file to get Index
         BufferedReader is = null;
         // The index comes from the reverse map first; an INDEX line in the file is used only when
         // the map had none.
         Integer index = null;

         try
         {
            if (logging.getInstance().pmedReady())
            {
               logging.getInstance().pmed(PLUGIN_MASTER_NAME, "loadCategoryNames", "Reading File -> ("
                     + listFiles[i].getAbsolutePath() + ")");
            }
            index = urlFileToIndex.get(listFiles[i].getName());
            if (index == null)
            {
               if (logging.getInstance().perrReady())
               {
                  logging.getInstance().perr(PLUGIN_MASTER_NAME, "loadCategoryNames",
                        "ERROR:Unable to Find Category Index from CategoryData. i(" + i + "),catName("
                              + listFiles[i].getName() + ")");
               }
            }
            is = new BufferedReader(new InputStreamReader(new FileInputStream(listFiles[i])));
            String inputLine = "";
            while ((inputLine = is.readLine()) != null)
            {
               // Skip Blank lines and Comments.
               if (inputLine.startsWith("#"))
               {
                  continue;
               }
               if (inputLine.startsWith("/"))
               {
                  continue;
               }
               if (inputLine.equals(""))
               {
                  continue;
               }

               // Token 1 is taken as the keyword and token 2 as the value, split on =; a line
               // missing either is skipped, so CLASSIFICATION=3 gives keyword CLASSIFICATION and
               // value 3.
               String keyword = StringUtil.getTokenIndex(inputLine, "=", 1);
               String categoryDescription = StringUtil.getTokenIndex(inputLine, "=", 2);
               if (keyword == null)
               {
                  continue;
               }
               if (categoryDescription == null)
               {
                  continue;
               }
               categoryDescription = categoryDescription.trim();
               if (keyword.equals("INDEX"))
               {
                  if (index == null)
                  {
                     // A result of -1 is treated as unparsable, and the index then stays null.
                     int parsedIndex = DateFormatter2.parseInt(-1, categoryDescription);
                     if (parsedIndex != -1)
                     {
                        index = parsedIndex;
                     } else
                     {
                        if (logging.getInstance().perrReady())
                        {
                           logging.getInstance().perr(PLUGIN_MASTER_NAME, "loadCategoryNames","ERROR:Unable to Find Category Index from File.");
                        }
                     }
                  }
               } else if (keyword.equals("CLASSIFICATION"))
               {
                  // If no index was found before a CLASSIFICATION line, the category is not
                  // looked up and the error below is logged.
                  Category catName = (index == null) ? null : this.categories.get(new Integer(index.intValue()));
                  if (catName != null)
                  {
                     // The value is set on the Category held in categories, so getCategory and
                     // getCategories see the classification.
                     catName.setClassification(DateFormatter2.parseInt(0, categoryDescription));
                  } else
                  {
                     if (logging.getInstance().perrReady())
                     {
                        logging.getInstance().perr(PLUGIN_MASTER_NAME, "loadCategoryNames",
                              "ERROR:Unable to set the classification for the Category, because we could not find the category");
                     }
                  }
               } else
               {
                  // Any other keyword is logged and its line ignored.
                  if (logging.getInstance().perrReady())
                  {
                     logging.getInstance().perr(PLUGIN_MASTER_NAME, "loadCategoryNames", "Unknown Keyword(" + keyword + ")");
                  }
               }
            }
            is.close();
            is = null;
         } catch (IOException e)
         {
            // A read failure is logged and the loop moves on to the next file.
            if (logging.getInstance().perrReady())
            {
               logging.getInstance().perr(PLUGIN_MASTER_NAME, "loadCategoryNames", "ERROR: " + e);
            }
            if (logging.getInstance().perrReady())
            {
               logging.getInstance().perrStackTrace(PLUGIN_MASTER_NAME, "loadCategoryNames", e);
            }
         }
      } // for i
   }

   @Override
   public void loadProperties()
   {
   }

   @Override
   public Category getCategory(ListUrl url)
   {
      Category catName = null;

      // Special URLs skip master, leaving catName null so the index-0 category is returned.
      if (!url.isSpecialUrl())
      {
         int cat = this.master.getCategory(url.getRawUrl(), url.getHost());
         catName = this.categories.get(Integer.valueOf(cat));
      }
      // E.g. master returns 12: if 12 is not in the map, or its category has isPositive2 false
      // while useDefaultCategory is true, the category at index 0 is returned, or null when index
      // 0 is absent too.
      if (catName == null || (!catName.isPositive2() && this.useDefaultCategory))
      {
         catName = this.categories.get(Integer.valueOf(0));
      }
      return catName;
   }

   @Override
   public Collection<Category> getCategories()
   {
      return this.categories.values();
   }

   @Override
   public List<String> getSupplementalUrlsForCategory(Category catName)
   {
      // A fresh empty read-only list on each call, since the add and remove methods below store
      // nothing.
      return Collections.unmodifiableList(new ArrayList<String>());
   }

   @Override
   public void removeAllSupplementalUrlsForCategory(Category catName)
   {
   }

   @Override
   public void addSupplementalUrl(Category catName, String value, boolean isMid)
   {
   }

   @Override
   public long getLastDate()
   {
      return -1L;
   }

   @Override
   public int listStatusGet()
   {
      return (status);
   } // listStatusGet

   @Override
   public String listStatusMessageGet()
   {
      return (statusMessage);
   } // listStatusMessageGet

   /***********************************************************************************************
    * @param x
    *           Index
    * @return Converted Index
    * @see SmartFilterListPlugin#indexMap
    */
   @Override
   public Integer convertStandardToPlusPositiveIndex(int x)
   {
      // Returns -1 when indexMap has no entry for x; e.g. with an entry 5 to 9, 5 becomes 9 and 6
      // becomes -1.
      Integer newValue = new Integer(-1);
      Integer tempValue = this.indexMap.get(new Integer(x));
      if (tempValue != null)
         newValue = tempValue;
      return newValue;
   } // convertStandardToPlusPositiveIndex

   /***********************************************************************************************
    * @return true if it's Smartfilter v 4 false otherwise
    */
   public static boolean isVersion4File(String mainControlFileName)
   {
      // Returns true only when the file's first four bytes equal the marker string; a null or
      // empty name, a missing file, a shorter read or any exception gives false.
      boolean retval = false;

      try
      {
         if (mainControlFileName != null && !mainControlFileName.equals(""))
         {
            File mainControlFile = new File(mainControlFileName);

            if (!mainControlFile.exists())
            {
               if (logging.getInstance().perrReady())
               {
                  logging.getInstance().perr(PLUGIN_MASTER_NAME, "isSmartFilterVersion4",
                        "ERROR:The SmartFilter Control List (" + mainControlFileName + ") does not exist");
               }
            } else
            {
               FileInputStream input = new FileInputStream(mainControlFile);
               byte[] fileType = new byte["4VFS".length()];

               // Pre-filled so positions the read does not reach still hold a known byte.
               for (int i = 0; i < fileType.length; ++i)
                  fileType[i] = 'X';
               int bytesRead = input.read(fileType, 0, fileType.length);
               input.close();
               // When the read returns fewer than four bytes nothing is compared or logged, and
               // the result stays false.
               if (bytesRead == "4VFS".length())
               {
                  // Version 4 File
                  if (new String(fileType).equals("4VFS"))
                  {
                     retval = true;
                     if (logging.getInstance().pminReady())
                     {
                        logging.getInstance().pmin(PLUGIN_MASTER_NAME, "isSmartFilterVersion4",
                              "Found Version 4 SmartFilter List.");
                     }
                  } else
                  { // Version 3 File
                     // Any four bytes other than the marker are reported as the older format.
                     if (logging.getInstance().pminReady())
                     {
                        logging.getInstance().pmin(PLUGIN_MASTER_NAME, "isSmartFilterVersion4",
                              "Found Version 3 SmartFilter List.");
                     }
                  }
               }
            }
         }
      } catch (Exception e)
      {
         if (logging.getInstance().perrReady())
         {
            logging.getInstance().perrStackTrace(PLUGIN_MASTER_NAME, "isSmartFilterVersion4", e);
         }
      }

      return retval;
   }

   @Override
   public ArrayList<String> getTestUrls()
   {
      return new ArrayList<String>();
   }

   /***********************************************************************************************
    * @see ListPlugin
    */
   @Override
   public int listAgeGet()
   {
      // Reads the age master holds from its last load.
      return this.master.smartFilterAge;
   }

   /***********************************************************************************************
    * @see ListPlugin
    */
   @Override
   public boolean isAnyUrls(Category catIdentity)
   {
      // Fixed answer: every category is reported as having URLs, and numberOfUrlsGet likewise
      // always gives 1.
      return true;
   }

   /***********************************************************************************************
    * @see ListPlugin
    */
   @Override
   public long numberOfUrlsGet(Category catName)
   {
      return 1;
   }

   /***********************************************************************************************
    * @see ListPlugin
    */
   @Override
   public boolean getProtocols(String host, String url)
   {
      // We cannot check this one :(
      return true;
   }// getProtocols

   @Override
   public boolean isError()
   {
      // Ranges: 0 is OK, 1 to 999 a warning, 1000 and above an error; e.g. status 1 is a warning
      // and 1003 an error.
      return (listStatusGet() >= ListPlugin.ERROR_FAILURE);
   }

   @Override
   public boolean isWarning()
   {
      return (listStatusGet() >= ListPlugin.STATUS_WARNING && listStatusGet() < ListPlugin.ERROR_FAILURE);
   }

   @Override
   public boolean isOk()
   {
      return (listStatusGet() == ListPlugin.STATUS_OK);
   }

   @Override
   public boolean isErrorNotFound(int status)
   {
      // These three test the status passed in, not the plugin's own status field.
      return (status == ListPlugin.ERROR_NOT_FOUND);
   }

   @Override
   public boolean isErrorNotInitialized(int status)
   {
      return (status == ListPlugin.ERROR_NOT_INITIALIZED);
   }

   @Override
   public boolean isErrorAge(int status)
   {
      return (status == ListPlugin.ERROR_AGE);
   }

   // Accessors
   public final String getControlFile()
   {
      // The path stored by startup, or an empty string before startup has run.
      return (this.controlFile);
   }

   @Override
   public final boolean isAsia()
   {
      return false;
   }

} // SmartFilterListPlugin
