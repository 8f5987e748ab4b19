/*
 * Serves the category-management requests as JSON text, covering URL lookups, category lists and
 * descriptions, custom category creation, renaming and deletion, per-category URL lists,
 * classifications and exclude-URL rules. Nearly every call goes through the listhackInterface
 * singleton, and the code takes one of two paths depending on whether the active list plugin is
 * the native (v7) one. Methods that change data follow a fixed order: change the category data,
 * save it or reload the plugin, push it to secondaries through CategoryConfiguration, refresh
 * categories, then clear the default policy or write audit records. The configuration is held in a
 * static field that only the constructor sets, so an instance must be built before any method that
 * reads it. Most failures are logged and returned as partial or error JSON rather than thrown.
 */
package wc.jetty.jal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClassificationPolicyIo;
import unnamed.CategoryConstants;
import unnamed.DateFormatter2;
import unnamed.ExcludeUrls;
import unnamed.ListPlugin;
import unnamed.LicenseInfo;
import unnamed.PolicyIoException;
import unnamed.PolicyRegistry;
import unnamed.CategoryConfiguration;
import unnamed.StringUtil;
import unnamed.Category;

import wc.cf.server.cfsCfgMaster;
import wc.reporter.configurables.classificationManager;
import wc.utils.array.array;
import wc.utils.list.exp.MatchInfo;
import wc.utils.list.exp.listNativeInterface;
import wc.utils.list.listhackInterface;
import wc.utils.list.nativeListPluginV7;
import wc.utils.logging.logging;
import wc.utils.policy.policyDataBlock;

public class jalCategories {
    /**
     * Tag passed as the source name to every log call in this class; its text differs from the
     * class name, so searches of the log must use this string.
     */
    private static final String CURRENT_CLASS_NAME="jalAdvanced";
    /**
     * Static, so every instance shares the configuration fetched by the most recent constructor
     * call; it stays null until a jalCategories has been constructed.
     */
    private static cfsCfgMaster cfg=null;

    public jalCategories() {
        cfg=array.getInstance().cfgGet();
    }

    /**
     * Reads only the "url" entry of args and returns the JSON text built by the chosen checker; a
     * missing key passes null through as the URL.
     */
    public final String checkUrl(HashMap<String, String> args)
    {
        String rval="";

        // The native plugin reports several ranked matches, while the other path returns one
        // category from a single lookup.
        if (!listhackInterface.getInstance().getPluginManager().isNativeListPlugin()) {
            rval=checkV6Url(args.get("url"));
        } else {
            rval=checkV7Url(args.get("url"));
        }

        return rval;
    }

    /**
     * Returns details about the categories matching the URL in the v7 native list.
     */
    private String checkV7Url(String url) {
        JSONObject json=null;
        JSONObject j=null;
        JSONArray matchList=null;

        /** Perform all possible matches **/

        MatchInfo[] matches=null;
        try {
            json=new JSONObject();
            // Casting to nativeListPluginV7 depends on checkUrl calling this method only when
            // isNativeListPlugin() is true.
            matches = ((nativeListPluginV7) listhackInterface.getInstance().getPluginManager().pluginGet()).nativeListGet().getMatchInfo(1,  url);

            /** Get the default policy and thus the default blocking for checkurl **/
            policyDataBlock defPol = (policyDataBlock) PolicyRegistry.getInstance().getDataBlock("Default",
                                       "BLOCK");

            // Any exception from here to the end, including one from the policy lookup or the
            // cast, is caught below and turned into an error object.
            matchList=new JSONArray();

            if (null!=matches && matches.length > 0)
            {
                // Sort the match list so that it is in descending order

                TreeMap<Integer, MatchInfo> results
                        = new TreeMap<Integer, MatchInfo>(Collections.reverseOrder());

                for (int i = 0; i < matches.length; i++)
                {
                  // leave out matches of list type 4
                  if(matches[i].listTypeGet() == 4 ) {
                    continue;
                  }
                  results.put(Integer.valueOf(matches[i].rankGet()), matches[i]);

                }

                for (MatchInfo mi : results.values())
                {
                    // Each entry starts from the match's own JSON and gains the default policy's
                    // block/allow decision for that category and URL, together with the category's
                    // name, description, classification name and list name.
                    j = mi.toJSON();
                    int cat = mi.categoryIndexGet();

                    j.put("blockorallow", defPol.isCategoryBlocked(cat, url).toString());
                    j.put("category", listhackInterface.getInstance().getCategoryName(cat));
                    j.put("description", listhackInterface.getInstance().getCategoryDescription(cat));
                    j.put("classification", CategoryConstants.classificationName(listhackInterface.getInstance().getCategoryClassification(cat)));
                    j.put("method", listNativeInterface.getListName(mi.listTypeGet()));
                    matchList.put(j);
                }

                results.clear();
                results = null;
            }

            // Category index 0 stands in for a URL with no usable match, and its "method" is the
            // configured categorization type rather than a list name.
            if (matchList.length() == 0)
            {
                /** The URL is unknown. **/

                j = new JSONObject();
                j.put("blockorallow", defPol.isCategoryBlocked(0, url).toString());
                j.put("category", listhackInterface.getInstance().getCategoryName(0));
                j.put("description", listhackInterface.getInstance().getCategoryDescription(0));
                j.put("classification", CategoryConstants.classificationName(listhackInterface.getInstance().getCategoryClassification(0)));
                j.put("method", cfg.getCategorizationType());
                matchList.put(j);
            }

            // The top-level object always carries url, categorization type, list name and the
            // matches array, which has at least one entry on this path.
            json.put("url", url);
            json.put("typeofcategorization", cfg.getCategorizationType());
            json.put("listname", listhackInterface.getInstance().getListName());
            json.put("matches", matchList);

            return json.toString();

        } catch (Exception ive) {
            if(logging.getInstance().perrReady())
            {
                logging.getInstance().perr(CURRENT_CLASS_NAME, "checkV7Url",
                        "ERROR:Check URL-Submit.");
            }
            if(logging.getInstance().perrReady())
            {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,
                        "checkV7Url", ive);
            }
            // JSONObject.quote escapes the exception text, so the result is still a valid one-key
            // object, for example {"error":"java.lang.NullPointerException"}.
            return "{ \"error\" : "+JSONObject.quote(String.valueOf(ive))+" }";
        }
    }

    /**
     * Returns a "matches" array that always holds exactly one object, built from one category
     * lookup.
     */
    private final String checkV6Url(String url)
    {
        JSONObject json=null;
        JSONObject j=null;
        JSONArray ja=null;

        try
        {
            json=new JSONObject();
            j = new JSONObject();
            Category category = listhackInterface.getInstance().lookupCategory(url);
            policyDataBlock defPol = (policyDataBlock) PolicyRegistry.getInstance().getDataBlock("Default",
                    "BLOCK");

            ja=new JSONArray();

            // When a category is found, its fields go into the match object j, but "method" is put
            // on the top-level json.
            if (null!=category)
            {
                j.put("blockorallow", defPol.isCategoryBlocked(category.getIndex(), url).toString());
                j.put("category", category.getName());
                j.put("description", category.getDescription());
                j.put("classification", CategoryConstants.classificationName(category.getClassification()));
                json.put("method", category.getMethod());
            }
            else
            {
                // When nothing is found, the fallback fields, including the block/allow decision
                // for category 0, are set on the top-level json, so the matches array holds a
                // single empty object.
                json.put("blockorallow", defPol.isCategoryBlocked(0, url).toString());
                json.put("category", "ERROR");
                json.put("description", "ERROR");
                json.put("classification", "ERROR");
                json.put("method", "ERROR");

            }

            ja.put(j);

            json.put("url", url);
            json.put("typeofcategorization", cfg.getCategorizationType());
            json.put("listname", listhackInterface.getInstance().getListName());
            json.put("matches", ja);
        }
        catch (Exception ive)
        {
            if(logging.getInstance().perrReady())
                logging.getInstance().perr(CURRENT_CLASS_NAME, "checkV6Url",
                        "ERROR:Check URL-Submit.");
            if (logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,
                        "checkV6Url", ive);
            // The error return sits inside the catch block, so the toString below runs only when
            // the try completed.
            return "{ \"error\" : "+JSONObject.quote(String.valueOf(ive))+" }";
        }
        return json.toString();
    }

    /** Method getClassification returns an integer to represent the classification of a category
     *  given its index value (catIndex)
     *
     * @param catIndex
     * @return integer representing the classification of a category
     */
    public final int getClassification(String catIndex) {
        // -1 is the fallback value handed to parseInt, and that index is passed to
        // classificationOf as it is.
        int iCatIndex = DateFormatter2.parseInt(-1, catIndex);
        return listhackInterface.getInstance().classificationOf(iCatIndex);
    }

    /**
     * Method setClassification sets the classification of a given category. The
     * classification is stored as an integer value.
     *
     * @param argv     A HashMap containing categories matched with
     *                 classifications.
     *
     * @return boolean True if the update was successful, false if the operation
     *                 failed.
     */
    public final boolean setClassification(HashMap<String, String> argv)
    {
        // Returns false only when an exception is thrown; a failed saveCategory is logged but
        // still leaves the result true.
        boolean rval = true;
        try
        {
            boolean v7list=listhackInterface.getInstance().getPluginManager().isNativeListPlugin();
            ListPlugin plugin=listhackInterface.getInstance().getPluginManager().pluginGet();

            for(Category ui:listhackInterface.getInstance().getCategories()) {
                // argv is keyed by category name. A name that is absent or unparsable gives -1,
                // which the check below treats as "leave unchanged". For example, {"News":"2"}
                // changes only News, and only if it is not already 2.
                int classification = DateFormatter2.parseInt(-1, argv.get(ui.getName()));

                /** set only if value has changed **/
                if(-1 != classification && ui.getClassification() != classification) {
                    ui.setClassification(classification);
                    // On the non-native path each changed category is saved one at a time; on the
                    // native path the value goes into the plugin, and a single reload follows
                    // after the loop.
                    if(!v7list) {
                        if(listhackInterface.getInstance().saveCategory(ui.getIndex()))
                        {
                            if (logging.getInstance().perrReady())
                                logging.getInstance().perr(CURRENT_CLASS_NAME,
                                        "setClassification", "Classification for "+ui.getName()+" was changed to "+CategoryConstants.classificationName(ui.getClassification()));
                        }
                        else
                        {
                            if(logging.getInstance().perrReady())
                                logging.getInstance().perr(CURRENT_CLASS_NAME,
                                        "setClassification", "ERROR:Category Classification was not applied properly.");
                        }
                    }
                    else {
                        if(logging.getInstance().pmedReady())
                            logging.getInstance().pmed(CURRENT_CLASS_NAME,
                                    "setClassification", "Changing v7 list classification for ("+ui.getName()+") to ("+classification+") from ("+ui.getClassification()+").");

                        ((nativeListPluginV7)plugin).setCategoryClassification(ui.getIndex(),classification);
                    }
                } //else skip

            } // end for loop

            // Reloading once after the loop applies all classification changes together.
            if(v7list) {
                ((nativeListPluginV7)plugin).reloadCustomEntriesAndCategories();
            }

            // Refresh first, then clear the default policy so it is rebuilt with the new
            // classifications, then push to any secondaries.
            listhackInterface.getInstance().refreshCategories();

            // flush out the system policy so it picks up new classifications
            classificationManager.getInstance().clearDefaultPolicy();

            if (array.getInstance().hasSecondaries()) {
                new CategoryConfiguration().updateCategories(array.getInstance().arraysCommGet());
            }

            return rval;
        }
        catch(Exception ive)
        {
            rval = false;
            if(logging.getInstance().perrReady())
                logging.getInstance().perr(CURRENT_CLASS_NAME,
                        "setClassification", "ERROR:Category Classification was not applied properly.");
            if(logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,
                        "setClassification", ive);
            return rval;
        }
    }

    /**
     * Static and independent of cfg, so it can be called without an instance. Only visible
     * categories are included, keyed by name, so two categories with the same name leave just the
     * last description.
     */
    public static final String getDescriptions(boolean syncWithcfg)
    {
        Set<Category> categories = new TreeSet<Category>();
        Set<Category> cats=listhackInterface.getInstance().getCategories();
        org.json.JSONObject json = new org.json.JSONObject();

        try {
            for(Category ui:cats) {
                if(ui.isVisible()) {
                    if(!syncWithcfg) {
                        json.put(ui.getName(), ui.getDescription());
                    }
                    else {
                        // With syncWithcfg the index is prefixed, so index 12 with description
                        // "Sports sites" becomes "(12) Sports sites".
                        json.put(ui.getName(), "("+ui.getIndex()+") "+ui.getDescription());
                    }
                }
            }
        }
        catch(org.json.JSONException ive)
        {
            if(logging.getInstance().perrReady())
                logging.getInstance().perr(CURRENT_CLASS_NAME,
                        "getDescriptions", "ERROR:Category descriptions could not be read.");
            if(logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,
                        "getDescriptions", ive);
        }
        return json.toString();
    }

    public final String getUrlsForCategory(HashMap<String, String> args)
    {
        String fname="getUrlsForCategory";
        JSONObject json=new JSONObject();
        String cat=args.get("cat");
        // A missing or non-numeric "cat" becomes -1, which is still passed to the lookups below.
        int catIndex = DateFormatter2.parseInt(-1, cat);

        try
        {
            if(listhackInterface.getInstance().isStandardCategory(catIndex))
            {
                // "type" is written before the URLs are fetched, so an exception during the fetch
                // still returns this key on its own.
                json.put("type","standard");
            }
            else
            {
                json.put("type","custom");
            }

            ArrayList<String> categories = new ArrayList<String>();
            categories.addAll(listhackInterface.getInstance().getCategoryUrls(catIndex));

            // The "urls" key is left out entirely when the category has no URLs; when present, the
            // list is sorted in ascending string order.
            if (categories.size() > 0)
            {
                Collections.sort(categories);
                json.put("urls", categories);
            }
        }
        catch(Exception ive)
        {
         if (logging.getInstance().perrReady()) {
            logging.getInstance().perr(CURRENT_CLASS_NAME,
                    fname, "ERROR: Getting URLS for category "+catIndex);
         }
         if (logging.getInstance().perrReady()) {
            logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,
                    fname, ive);
         }
        }

        return json.toString();
    }

    /**
     * Returns the category keys and names to show, the classification for each, the default
     * category, the classification names and, at or over the custom limit, that limit.
     */
    public final String getCategories(boolean syncWithcfg)
    {
        org.json.JSONObject json = new org.json.JSONObject();
        TreeMap<String, String> categories = new TreeMap<String, String>();
        TreeMap<String, Integer> blockingAndClassifications = new TreeMap<String, Integer>();

        String limitWarning = null;

        // The "limit" key is added only when the custom category count has reached or passed the
        // configured limit.
        if (listhackInterface.getInstance().getCustomCategoryCount() >= cfg.getCustomCategoryLimit()) {
            limitWarning = "true";
        }

        Set<Category> cats = listhackInterface.getInstance().getCategories();
        TreeSet<Category> s2_3Cats=new TreeSet<Category>();
        // The TreeSet walks the categories in Category's natural order; Category must be
        // Comparable, or addAll throws ClassCastException.
        s2_3Cats.addAll(cats);
        // Put the standard global list in the looked at lists
        HashSet<String> lookat = new HashSet<String>();
        // Only categories whose list name is in this set are reported; the set holds three
        // distinct names, and the repeated add has no effect.
        lookat.add("Standard Wavecrest URL List");
        lookat.add("Asia Wavecrest URL List");
        lookat.add("Custom Categories");
        lookat.add("Standard Wavecrest URL List");

        for(Category ui:s2_3Cats) {

            // With syncWithcfg, hidden categories are included as well.
            if(syncWithcfg || ui.isVisible()) {
                if(lookat.contains(listhackInterface.getInstance().getCategoryListName(ui))) {
                    // Both TreeMaps share getCategoryKey as their key, so names and
                    // classifications sort in the same key order and line up entry for entry.
                    categories.put(listhackInterface.getInstance().getCategoryKey(ui), ui.getName());
                    blockingAndClassifications.put(listhackInterface.getInstance().getCategoryKey(ui), ui.getClassification());
                }
            }
        } // End for loop

        int default_cat=listhackInterface.getInstance().getDefaultCategory();

        try {
            if(null!=limitWarning)
                json.put("limit", ""+cfg.getCustomCategoryLimit());

            json.put("default", default_cat);
            json.put("categories", categories);
            json.put("classifications", blockingAndClassifications);

            TreeMap<Integer, String> classificationNames =
                new TreeMap<Integer, String>();

            // The classification map has string keys, which are parsed to int so the names sort
            // numerically. A non-numeric key raises NumberFormatException, which the JSONException
            // handler below does not catch.
            Iterator it = classificationManager.getInstance().getClassificationSetAsMap().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry)it.next();
                int i = Integer.parseInt((String)pair.getKey()) ;
                classificationNames.put(i, (String)pair.getValue());
            }

            json.put("classificationNames", classificationNames);

        }
        catch(org.json.JSONException e)
        {
            if(logging.getInstance().perrReady())
                logging.getInstance().perr(CURRENT_CLASS_NAME,
                        "getCategories", "ERROR:"+e);
            if(logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,
                        "getCategories", e);
        }

        return json.toString();
    }

    /**
     * Replaces the whole URL list of the category with the CR/LF-separated lines in value. It
     * returns {"success":"true"} or {"success":"false"}, or {} if an exception is thrown.
     */
    public final String addUrlsToCategory(String ttag, String value)
    {
        String rval="true";

        /** The passed in category index is set to -1 to avoid assumptions
         * regarding the user category having an index of 0.
         **/

        JSONObject json=new JSONObject();
        int catIndex = DateFormatter2.parseInt(-1, ttag);

        ListPlugin lp=listhackInterface.getInstance().getPluginManager().pluginGet();

        // These two checks only log; the clearing and adding below still run.
        if(!listhackInterface.getInstance().isValidCategory(catIndex)) {
            if(logging.getInstance().perrReady())
                logging.getInstance().perr(CURRENT_CLASS_NAME,
                        "addUrlsToCategory", "ERROR:URLs for category not applied. Invalid catIndex("+catIndex+").");
        }
        else if(null==lp) {
            if(logging.getInstance().perrReady())
                logging.getInstance().perr(CURRENT_CLASS_NAME,
                        "addUrlsToCategory", "ERROR: Acme list plugin not found" );
        }

        try
        {
            // Existing URLs are cleared first, so the new lines replace the list rather than add
            // to it.
            listhackInterface.getInstance().clearCategoryUrls(catIndex);

            String[] items = StringUtil.getTokenStringArray(value, "\r\n");
            String e=null;

            for (String entry : items)
            {
                e = entry.trim();

                // skip bare wildcard entries
                if(e.equals("*")) {
                    if(logging.getInstance().pminReady())
                        logging.getInstance().pmin(CURRENT_CLASS_NAME,"addUrlsToCategory", "Removing BAD entry ("+e+")");
                    continue;
                }

                // add http:// to custom entries
                if(e.endsWith("*") && !(e.startsWith("http://") || e.startsWith("*"))) {
                    e="http://"+e;
                }

                if(!listhackInterface.getInstance().addCategoryUrl(catIndex, e)) {
                    if(logging.getInstance().perrReady())
                        logging.getInstance().perr(CURRENT_CLASS_NAME, "addUrlsToCategory", "ERROR:The ("+e+") was not updated in catIndex("+catIndex+").");
                }
            }

            // The native path reloads custom entries and then calls updateNativeList without
            // checking hasSecondaries. The other path saves the category and pushes to secondaries
            // only when there are any.
            if(listhackInterface.getInstance().getPluginManager().isNativeListPlugin()) {
                if(!((nativeListPluginV7)lp).reloadCustomEntries()) {
                    rval="false";
                    if(logging.getInstance().perrReady())
                        logging.getInstance().perr(CURRENT_CLASS_NAME, "addUrlsToCategory", "ERROR:URLs for category("+catIndex+") was not applied properly.");
                } // end if

                new CategoryConfiguration().updateNativeList(array.getInstance().arraysCommGet());
            } // if v7
            else {
                if(!listhackInterface.getInstance().saveCategory(catIndex)) {
                    rval="false";
                    if(logging.getInstance().perrReady())
                        logging.getInstance().perr(CURRENT_CLASS_NAME, "addUrlsToCategory", "ERROR:URLs for category("+catIndex+") was not applied properly.");
                }

                if(array.getInstance().hasSecondaries()) {
                    new CategoryConfiguration().updateCategories(array.getInstance().arraysCommGet());
                }
            }

           // Audit runs on either path whether or not the save or reload succeeded.
           if (cfg.isAuditEnabled()) {
               cfg.auditHandler.auditCategories();
           }

           HashMap<String, String> hm = new HashMap<String, String>();
           hm.put("cat",ttag);

           json.put("success", rval);
        }
        catch(Exception ive)
        {
            // Removing the key on failure makes the caller receive {} instead of a success value.
            json.remove("success");
            if(logging.getInstance().perrReady())
                logging.getInstance().perr(CURRENT_CLASS_NAME, "addUrlsToCategory", "ERROR:URLs for category"+ttag+"was not applied properly.");
            if(logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "addUrlsToCategory", ive);
        }
        return json.toString();
    }

    /**
     * Builds a map from index to name for the custom categories, plus one control entry. Under the
     * limit it adds "-1" mapped to "Create New Category"; at or over the limit it adds "WARNING"
     * mapped to the limit.
     */
    public final String getCustomCategories()
    {
      String rval = "";

      boolean over = false;
      boolean customNull = false;

      if(listhackInterface.getInstance().getCustomCategoryCount() >= cfg.getCustomCategoryLimit())
        over = true;

      if(listhackInterface.getInstance().getCustomCategoryCount() <= 0)
        customNull = true;

      Set<Category> cats=listhackInterface.getInstance().getCategories();
      JSONObject json = new JSONObject();

      try
      {
        if(over)
          json.put("WARNING", "" + cfg.getCustomCategoryLimit());
        else
          json.put("-1", "Create New Category");

        for(Category cat:cats) {
          if(!cat.isCustom()) {
            continue;
          }

          json.put(""+cat.getIndex(), cat.getName());
        }

        // This overwrites any limit warning. For example, a limit of 0 with no custom categories
        // first sets WARNING to "0", which is then replaced by "NO_CUSTOM".
        if(customNull)
        {
          json.put("WARNING", "NO_CUSTOM");
        }
      }
      catch(JSONException e)
      {
        if(logging.getInstance().perrReady())
          logging.getInstance().perr(CURRENT_CLASS_NAME, "getCustomForRename",
              "ERROR: Problem fetching custom categories::"+e);
      }

      rval = json.toString();

      return rval;
    }

    /**
     * renameCategory allows a category to be renamed. The category's index
     * and new name are required.
     *
     * @param argv index of the category and its new name
     */
    public final void renameCategory(HashMap<String, String> argv) {
        // argv carries the category index under "Categories" and the new name under "newname"; -99
        // marks an index that could not be parsed.
        String fname = "renameCategory";
        final String catIndex = argv.get("Categories");
        String newName = argv.get("newname");
        int thisCat = DateFormatter2.parseInt(-99, catIndex);

        if(thisCat == -99) {
            if(logging.getInstance().perrReady())
                logging.getInstance().perr(CURRENT_CLASS_NAME,
                        "renameCategory", "ERROR: Category index not valid ("+thisCat+")."
                        + " Passed in category name ("+newName+")");
        }
        else
        {
            // truncate names if they are over the required maximum
            if (newName.length() > 50)
	    {
             // Names are cut to 50 characters before the prefix is added, so a 60-character name
             // ends up as 50 characters, or 51 when "+" is prepended.
             newName = newName.substring (0, 50);
            }
            // add "+" if not present & in smartfilter mode
            if(listhackInterface.getInstance().isStandardCategory(thisCat)){
              // The "+" prefix applies only to standard categories and only when the configured
              // categorization type equals this literal.
              if(cfg.getCategorizationType().equals("SmartFilter")){
                if(!newName.startsWith("+")){
                  newName = "+"+newName;
                }
              }
            }
            listhackInterface.getInstance().setCategoryName(Integer.valueOf(thisCat), newName);

            // Pushing to secondaries, refreshing and auditing happen only when the save succeeds;
            // a failed save is logged, but the in-memory name has already been changed.
            if(!listhackInterface.getInstance().saveCategory(thisCat)) {
                if( logging.getInstance().perrReady() ) {
                    logging.getInstance().perr(
                            CURRENT_CLASS_NAME, fname, "ERROR:Category rename was not applied properly for index "+thisCat);
                }
            }
            else {
                if (array.getInstance().hasSecondaries()) {
                    new CategoryConfiguration().updateCategories(array.getInstance().arraysCommGet());
                }

                // Refresh the categories for both the server and all clients
                listhackInterface.getInstance().refreshCategories();

                if (cfg.isAuditEnabled()) {
                    cfg.auditHandler.audit("category_names");
                }
            }
        }
    }

    /**
     * Allows user to create custom categories if under the limit.
     *
     * @param argv Object containing the new category name
     */
    public final void createCustomCategory(HashMap<String, String> argv) {
        String fname = "createCustomCategory";
        String newName = argv.get("newname");

        // At or over the limit nothing is created and the refusal is logged only at the pmin
        // level.
        if(listhackInterface.getInstance().getCustomCategoryCount() >= cfg.getCustomCategoryLimit()) {
            if(logging.getInstance().pminReady())
                logging.getInstance()
                        .pmin(CURRENT_CLASS_NAME, fname, "Cannot add custom category ("+newName+") as  custom category limit("+cfg.getCustomCategoryLimit()+") reached!");
        }
        else {
            // addCustomCategory returns the index of the new category, and that index is then
            // saved.
            int newIndex=listhackInterface.getInstance().addCustomCategory(newName);
            if(logging.getInstance().pminReady())
                logging.getInstance()
                        .pmin(CURRENT_CLASS_NAME, fname, "Adding custom category ("+newName+") as  index("+newIndex+")");

            if(!listhackInterface.getInstance().saveCategory(newIndex)) {
                if(logging.getInstance().perrReady())
                    logging.getInstance().perr(CURRENT_CLASS_NAME,
                    "createCustomCategory", "ERROR:Custom Category could not be created.");
            }
            else {
                // Secondaries receive the native list or the category data depending on the active
                // plugin; the default policy is cleared afterwards so it picks up the new
                // category.
                if (array.getInstance().hasSecondaries()) {
                    CategoryConfiguration updater=new CategoryConfiguration();
                    if(listhackInterface.getInstance().getPluginManager().isNativeListPlugin()) {
                        updater.updateNativeList(array.getInstance().arraysCommGet());
                    }
                    else {
                        updater.updateCategories(array.getInstance().arraysCommGet());
                    }
                }

                // Refresh the categories for both the server and all clients
                listhackInterface.getInstance().refreshCategories();
                // flush out the system policy so it picks up new classifications
                classificationManager.getInstance().clearDefaultPolicy();

                if(logging.getInstance().pminReady())
                    logging.getInstance()
                        .pmin(CURRENT_CLASS_NAME, fname, "Custom category ("+newName+") addedd successfully.");
            }
        }
    }

    /**
     * Allows user to delete a custom category.
     *
     * @param argv Object containing the custom category to be deleted.
     */
     public final void deleteCustomCategory(HashMap<String, String> argv)
     {
        // The index comes from "catIndex"; an unparsable value gives -99 and the method does
        // nothing.
        String catIndex = argv.get("catIndex");
        int thisCat = DateFormatter2.parseInt(-99,catIndex);

        if(thisCat != -99) {
            listhackInterface.getInstance().removeCategory(Integer.valueOf(thisCat));

            if (array.getInstance().hasSecondaries()) {
                CategoryConfiguration updater=new CategoryConfiguration();
                if(listhackInterface.getInstance().getPluginManager().isNativeListPlugin()) {
                    updater.updateNativeList(array.getInstance().arraysCommGet());
                }
                else {
                    updater.updateCategories(array.getInstance().arraysCommGet());
                }
            }

             // Do the main update.
            listhackInterface.getInstance().refreshCategories();

            // Update the audit store
            if (cfg.isAuditEnabled()) {
                cfg.auditHandler.auditCategories();
            }

            // The index is removed from the classification policies only after the category itself
            // is gone and refreshed; the policies are then written out through
            // ClassificationPolicyIo.
            classificationManager policyManager = classificationManager.getInstance();

            policyManager.removeCategoryIndex(thisCat);

            ClassificationPolicyIo handler = new ClassificationPolicyIo();
            try {
                handler.savePolicies(policyManager);
            } catch (PolicyIoException ex) {
                // Unlike the rest of the class, these log calls do not check perrReady first.
                logging.getInstance().perr(CURRENT_CLASS_NAME, "deleteCustomCategory",
                                           "Unable to update classification policies when deleting a custom policy.");
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "deleteCustomCategory", ex);
            }
        }
    }

    public final String getExcludeUrls()
    {
      JSONObject json=new JSONObject();

      // The rules are reloaded on every call and then sorted in place.
      ExcludeUrls.load();
      ArrayList<String> rules=ExcludeUrls.getRules();
      int i=0;

      try
      {
        if (rules.size() > 0)
        {
          Collections.sort(rules);
          for (String str : rules)
          {
            // Keys are positions in the sorted list, so rules ["b.com","a.com"] give
            // {"0":"a.com","1":"b.com"}; with no rules the result is {}.
            json.put(""+i, str);
            i++;
          }
        }
      }
      catch(JSONException e)
      {
        if(logging.getInstance().perrReady())
          logging.getInstance().perr(CURRENT_CLASS_NAME, "getExcludeUrls", "ERROR:Error getting exclude URLS::"+e);
      }

      return json.toString();
    }

    /**
     * Builds a new rule list from the CR/LF-separated "urls" value and saves it in place of the
     * current rules; any exception is logged, not thrown.
     */
    public final void setExcludeUrls(HashMap<String, String> argv)
    {
      try
      {
        ArrayList<String> rules=new ArrayList<String>();

        String urls=argv.get("urls");
        Vector l=null;
        String e=null;
        l=StringUtil.getTokenVector(urls,"\r\n");

        if(l!=null)
        {
          for(int i=0;i<l.size();i++)
          {
            e=(String)l.elementAt(i);
            if(e==null)
            {
              continue;
            } // end if
            // Blank lines are skipped, but kept lines are stored untrimmed, and duplicates are
            // matched on the exact string, so " a.com" and "a.com" are both kept.
            if(!e.trim().equals("")) {
              if(!rules.contains(e)) { // dedupe
                rules.add(e);
              }
            } // if only whitespaces encountered in the line
          } // end for
        } // if no items

        // An input with no usable lines still calls saveRules, with an empty list.
        if(!ExcludeUrls.saveRules(rules))
        {
          if(logging.getInstance().perrReady())
            logging.getInstance().perr(CURRENT_CLASS_NAME, "setExcludeUrls", "ERROR:unable to save exclude urls");
        } // end if

      }
      catch(Exception ive)
      {
        if(logging.getInstance().perrReady())
          logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "setExcludeUrls", ive);
      } // end try/catch

    } // end setExcludeUrls


    /*
     * Updates the classification names.
     */
    public void renameClassification(HashMap<Object, String> argv)
    {
        // The map is handed as it is to LicenseInfo.updateLabels.
        LicenseInfo.getInstance().updateLabels(argv);
    }

    public HashMap<String,String> getUserClassifications()
    {
        // Keys are each entry's id as a decimal string, so entries that share an id leave only the
        // last name.
        HashMap<String, String> classificationMap = new HashMap<String, String>();

        for (LicenseInfo.Category c : LicenseInfo.getInstance().getCategories().values())
        {
            classificationMap.put(""+c.getId(), c.getName());
        }

        return classificationMap;
    }

    public HashMap<String,String> getUserBackgroundColor()
    {
        // Same id keys as getUserClassifications, with each entry's color as the value.
        HashMap<String, String> classificationMap = new HashMap<String, String>();

        for (LicenseInfo.Category c : LicenseInfo.getInstance().getCategories().values())
        {
            classificationMap.put(""+c.getId(), c.getColor());
        }

        return classificationMap;
    }

    public HashMap<String,String> getUserForegroundColor()
    {
        // Same id keys, with the value taken from each entry's getDescription().
        HashMap<String, String> classificationMap = new HashMap<String, String>();

        for (LicenseInfo.Category c : LicenseInfo.getInstance().getCategories().values())
        {
            classificationMap.put(""+c.getId(), c.getDescription());
        }

        return classificationMap;
    }

} // end jalCategories
