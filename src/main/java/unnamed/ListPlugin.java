package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/***********************************************************************************************
 * ListPlugin<br>
 * The ListPlugin is the interface that needs to be implemented by all the
 * ListPlugins. This is a common way for others to plugin their list to
 * categorize urls.
 **********************************************************************************************/
public interface ListPlugin
{
   /**
    * Status codes below 1000 are non-error states and codes from 1000 up are errors; isError and
    * isWarning in the implementations rely on this split.
    */
   int STATUS_OK = 0;
   int STATUS_WARNING = 1;

   /**
    * ERROR_FAILURE shares no value with the OK and warning codes, so a single >= test tells errors
    * apart.
    */
   int ERROR_FAILURE = 1000;
   int ERROR_NOT_FOUND = 1001;
   int ERROR_NOT_INITIALIZED = 1002;
   /**
    * Plugins report age through listStatusGet and listAgeGet, and isErrorAge tests a status
    * against this code.
    */
   int ERROR_AGE = 1003;
   int ERROR_OTHER = 1004;

   /***********************************************************************************************
    * This function should start up the plugin. If the plugin needed some other
    * data files loaded. They should be loaded while this function executes.
    * @param controlFile
    *           The location of the control file that the plugin needs.
    * @param defaultCategory
    *           This is true if we default the category to a positive category
    *           for all uncategorized URL's
    * @return true if the plugin was added successfully false otherwise.
    */
   boolean startup(String controlFile, boolean defaultCategory);

   /***********************************************************************************************
    * This method is called to shutdown the plugin and cleanup any resources
    * that is being consumed by the plugin.
    * @return true if the shutdown was successful false otherwise.
    */
   boolean shutdown();

   /***********************************************************************************************
    * This function should reload the plugin with the new control file or data if
    * its a URL DATA list
    * @return true if the reload was successful false otherwise.
    */
   boolean reload();

   /***********************************************************************************************
    * This function will updated the plugin without reloading the control file
    * or data
    * @param controlFile
    *           The location of the control file that the plugin needs.
    * @param dataFile
    *           The location of the data file for the plugin (used for encrypted
    *           lists if necessary)
    * @return true if the update is successful false otherwise.
    */
   boolean update(String controlFile, String dataFile);

   /***********************************************************************************************
    * Gets the Plugin name (This needs to be unique) So make this more specific.
    * @return Get the plugin name for this plugin
    */
   String getPluginName();

   /***********************************************************************************************
    * Gets the plugin description that should be displayed to the human when
    * queried.
    * @return a description of the plugin that is human readable.
    */
   String getPluginDescription();

   /***********************************************************************************************
    * Get the version that the current plugin is running.
    * @return String version of the plugin.
    */
   String getPluginVersion();

   /***********************************************************************************************
    * This method is used by the UI to gather vendor information.
    * @return The Vendor of the plugin
    */
   String getPluginVendor();

   /***********************************************************************************************
    * This method should return the UserIdentity obj referring to a text version
    * of the passed in URL
    * @param url
    *           The passed in url
    * @return A UserIdentity identifying the category (null if not found)
    */
   Category getCategory(ListUrl url);

   /***********************************************************************************************
    * This method should return a collection of UserIdentity objects that this
    * list will return.
    * @return The categories that this list can identify.
    */
   Collection<Category> getCategories();

   /***********************************************************************************************
    * This will return the supplemental Urls for the passed in UserIdentity
    * @param cat
    *           The UserIdentity to get the urls for
    * @return A List containing all the supplemental Urls
    */
   List<String> getSupplementalUrlsForCategory(Category cat);

   /***********************************************************************************************
    * This will remove all the supplemental Urls for the passed in UserIdentity
    * @param cat
    *           The UserIdentity to remove the urls for
    */
   void removeAllSupplementalUrlsForCategory(Category cat);

   /***********************************************************************************************
    * This will add a supplemental Url for the passed in UserIdentity
    * @param cat
    *           The UserIdentity to add the url for
    * @param url
    *           The url that will be added to the cat
    * @param isMid
    *           The boolean if supplemental is mid
    */
   void addSupplementalUrl(Category cat, String url, boolean isMid);

   /***********************************************************************************************
    * This will get a list of URLS which are used to verify that the provider
    * list is linked in properly.
    * @return The list of Test Urls or null if there are none
    */
   ArrayList<String> getTestUrls();

   /***********************************************************************************************
    * This returns the date of the list.
    * @return The date of the list
    */
   long getLastDate();

   /***********************************************************************************************
    * This module can do its own status checking
    * @return A status code for the list
    */
   int listStatusGet();

   /***********************************************************************************************
    * This will return the status message for the list.
    * @return The status message for the list.
    */
   String listStatusMessageGet();

   /***********************************************************************************************
    * @param standardIndex
    *           original index from DB
    * @return The equivalent Plus Positive index.
    */
   Integer convertStandardToPlusPositiveIndex(int standardIndex);

   /***********************************************************************************************
    * This will return the age of the list if the list is encrypted.
    * @return 0..? And -1 if the list is not encrypted or does not have such an
    *         item
    */
   int listAgeGet();

   /***********************************************************************************************
    * load the list file names
    */
   void loadCategoryNames();

   /***********************************************************************************************
    * This to update the properties if anything needs to be changed before doing
    * anything with the plugin
    */
   void loadProperties();

   /***********************************************************************************************
    * This method is a check method called to check if the given user identity
    * has any urls associated with it.
    * @param catIdentity
    *           A category that the caller is checking
    * @return true if there are any categories for the given user identiy false
    *         otherwise
    */
   boolean isAnyUrls(Category catIdentity);

   /***********************************************************************************************
    * This method returns the number of urls associated with the given user
    * identity.
    * @param catIdentity
    *           A category that the caller is checking
    * @return the number of urls for the given user identity
    */
   long numberOfUrlsGet(Category catIdentity);

   /***********************************************************************************************
    * This method is a check method called to check if the list contains the
    * given url.
    * @param host
    *           The host
    * @param url
    *           this is the url it is looking for
    * @return true if the list contains the given url
    */
   boolean getProtocols(String host, String url);

   /**
    * @return if this module is for targeting Asian Content
    */
   boolean isAsia();

   /***********************************************************************************************
    * @return Returns true if this module is in an error state
    */
   boolean isError();

   /***********************************************************************************************
    * @return Returns true if this module is in an warning state
    */
   boolean isWarning();

   /***********************************************************************************************
    * @return Returns true if this module is NOT in any error state
    */
   boolean isOk();

   /***********************************************************************************************
    * Indicates that a check into a list did not find that list at all
    * @param status
    *           This is the module specific status of the module
    * @return this will return true of the status indicates such a state
    */
   boolean isErrorNotFound(int status);

   /***********************************************************************************************
    * This would indicate that the module was not initialized before trying to
    * perform a list lookup.
    * @param status
    *           This is the module specific status of the module
    * @return this will return true of the status indicates such a state
    */
   boolean isErrorNotInitialized(int status);

   /***********************************************************************************************
    * This indicates that the list is too old to function correctly
    * @param status
    *           This is the module specific status of the module
    * @return this will return true of the status indicates such a state
    */
   boolean isErrorAge(int status);

} // interface ListPlugin
