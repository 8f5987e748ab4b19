/*
 * Builds the administration page that turns a supplemental URL category list on or off, sets its
 * file, and handles the posted form. The first constructor call with a context fills the static
 * string table that all instances share, and every such call creates the page components in fields
 * inherited from BrowserPage. getContent renders a warning page on 64-bit systems; otherwise it
 * renders the form, calling loadFormValues first to fill the cached HTML fragments. initialize
 * handles a post: it imports or removes the list, updates the config, and adjusts the default data
 * source schema name to match the resolution type. It then saves and reloads the data source
 * configs and applies the list change.
 */
package wc.browser.administration.urlList;

import unnamed.BrowseButton;
import unnamed.BrowserPage;
import unnamed.CategoryConstants;
import unnamed.DataLabel;
import unnamed.DataSourceRegistry;
import unnamed.OkMessageLabel;
import unnamed.DataSourceConfig;
import unnamed.ErrorMessageLabel;
import unnamed.OsInfo;
import unnamed.PropertyTable;
import unnamed.SubmitButton;
import unnamed.WarningMessageLabel;
import unnamed.WebApplication;

import wc.utils.array.array;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

public class browserSupplementalList extends BrowserPage
{
   //private static final
   private static final String logClassName = "browserSupplementalList";

   //stingtable indexes
   private static final int titleIndex = 0;
   /**
    * Row indexes into the strings table; each is used with both setDefault and setKey in
    * defineStrings.
    */
   private static final int noteIndex = 1;
   private static final int sectionTitleIndex = 2;
   private static final int statusIndex = 3;
   private static final int nameLabelIndex = 4;
   private static final int locationLabelIndex = 5;
   private static final int categoriesIndex = 6;
   /**
    * Number of string rows, one past the highest index (6).
    */
   private static final int stringCount = 7;

   //private
   private String statusText = null;
   /**
    * HTML fragments built by loadFormValues and read only by buildDefaultPage; they stay null
    * until loadFormValues runs.
    */
   private String nameSelect = null;
   private String noteText = null;
   private String categoriesText = null;
   private String locationField = null;

   //public
   public static PropertyTable strings = null;
   
   /**
    * Leaves context and all components unset; only the other constructor prepares the page for
    * rendering.
    */
   public browserSupplementalList()
   {
   }
   
   public browserSupplementalList(WebApplication zcontext)
   {
      //constructor
      super.context = zcontext;
      
      //initialize strings
      if (strings == null)
      {
         //allocate strings
         strings = new PropertyTable();
         // Passes the row count and a start position of 0 before defineStrings allocates rows from
         // endPosition.
         applyPosition(strings, stringCount, 0);

         //define strings
         defineStrings();
      }
      
      //create components
      createComponents();
      
   }//end constructor
   
   private void defineStrings()
   {
      // Each row gets a built-in default text and a lookup key in this properties path.
      strings.setPropertiesPath("webServerBrowserScreens");
      strings.allocateRows(endPosition);
      strings.setDefault(titleIndex,"Administration - URL List - Supplemental List");
      strings.setKey(titleIndex,"administration.urllist.supplemental.title");
      strings.setDefault(noteIndex,"Note: This screen is only for Cyfin customers who also use SmartFilter Control List 3.x.");
      strings.setKey(noteIndex,"administration.urllist.supplemental.note");
      strings.setDefault(sectionTitleIndex,"Supplemental List");
      strings.setKey(sectionTitleIndex,"administration.urllist.supplemental.section.title");
      strings.setDefault(statusIndex,"Status:");
      // The status row uses the key of the standard list screen rather than a supplemental key.
      strings.setKey(statusIndex,"administration.urllist.standard.status.label");
      strings.setDefault(nameLabelIndex,"SmartFilter Control List");
      strings.setKey(nameLabelIndex,"administration.urllist.supplemental.name.label");
      strings.setDefault(locationLabelIndex,"Filename");
      strings.setKey(locationLabelIndex,"administration.urllist.supplemental.location.label");
      strings.setDefault(categoriesIndex,"Type of Categorization");
      strings.setKey(categoriesIndex,"administration.urllist.supplemental.categories.section.title");
      // Runs last, after every row has its default and key.
      strings.fillFromProperties();
   }
   
   private void createComponents()
   {
      // Field names don't match their types: dateField, timeField and counter hold OK, warning and
      // error labels, selector a data label, elementBase the submit button and linkBuilder the
      // browse button.
      page = new wfwPage();
      body = new wfwBody();
      form = new wfwForm();
      section = new wfwSection();
      textEntry = new wfwTextEntry();
      elementBase = new SubmitButton();
      hidden = new wfwHidden();
      selector = new DataLabel();
      dateField = new OkMessageLabel();
      timeField = new WarningMessageLabel();
      counter = new ErrorMessageLabel();
      radio = new wfwRadio();
      linkBuilder = new BrowseButton();
   }
   
   @Override
   public void initialize()
      throws Exception
   {
      //if selected option is enable then import the file
      boolean applyList = true;
      if (!context.cgiParser.getParameter(context.cgiParser.getParameterKeyIndex()).equals(CategoryConstants.getEnableLabel()))
      {
         //remove supplemental list
         context.config.setImportDir("NONE");
         // Any posted choice other than the enable label disables the list: the config gets the
         // NONE and DEFAULT markers, and the loaded list is activated and then removed.
         context.config.setSupplementalListFile("DEFAULT");
         listhackInterface.getInstance().activateList("SmartFilter");
         listhackInterface.getInstance().removeList("SmartFilter");
      }
      else if (context.cgiParser.getParameter(context.cgiParser.getListVersion()).startsWith("wt"))
      {
         //selected version is not supported
         applyList = false;

         //log it
         if (logging.getInstance().perrReady())
         {
            // A posted file value starting with "wt" is rejected and logged, and applyList is
            // cleared. The schema update below still runs.
            logging.getInstance().perr(logClassName,"putData","ERROR:SmartFilter Control List version 2.x is not supported with SmartFilter Plus Northfield Positive");
         }
      }
      else
      {
         //supplemental list to be enabled
         if (listhackInterface.getInstance().getPlugin("SmartFilter") != null)
         {
            //supplemental list already exists so remove it
            listhackInterface.getInstance().activateList("SmartFilter");
            // An already loaded list is removed first, so the import below replaces it rather than
            // adding a second one.
            listhackInterface.getInstance().removeList("SmartFilter");
         }
         
         //import supplemental list
         listhackInterface.getInstance().loadSmartFilterList(context.cgiParser.getParameter(context.cgiParser.getListVersion()));
         
         //deactivate the list
         listhackInterface.getInstance().deactivateList("SmartFilter");
         
         //save off supplemental list to the config
         context.config.setImportDir("SmartFilter");
         // The list is loaded from the posted file, deactivated, and then the import dir and file
         // are recorded in the config.
         context.config.setSupplementalListFile(context.cgiParser.getParameter(context.cgiParser.getListVersion()));
      }
      
      //change the database schema if using smartfilter
      DataSourceConfig config = DataSourceRegistry.getInstance().getDefaultConfig();
            
      //get the schema name
      String schema = config.getSchema();
            
      //if using smartfilter
      if (context.config.getCategoryResolutionSupplementalType().equalsIgnoreCase("SmartFilter"))
      {
         //append -SmartFilter to the schema
         if (!schema.endsWith("-SmartFilter"))
         {
            //add sf to be schema
            String newSchema = schema + "-SmartFilter";
            
            //log if neccesary
            if (logging.getInstance().pminReady())
            {
               // When the resolution type matches the plugin key, ignoring case, the suffix is
               // added once. A schema "reports" becomes "reports" plus the suffix, and a name that
               // already ends with it is left as is, so repeated posts never double it.
               logging.getInstance().pmin(logClassName,"putData","Changing db from (" + schema + ") to (" + newSchema + ")");
            }
            
            //apply schema name
            config.setSchema(newSchema);
         }
      }
      else
      {
         //make sure named schema was not left over from using supp list
         if (schema.endsWith("-SmartFilter"))
         {
            //create scehma name to remove the SmartFilter part
            String newSchema = schema.substring(0, schema.indexOf("-SmartFilter"));
            
            //log if neccesary
            if (logging.getInstance().pminReady())
            {
               // For any other type, the name is cut at the first occurrence of the suffix, so
               // "reports" plus the suffix goes back to "reports".
               logging.getInstance().pmin(logClassName,"putData","Changing db from (" + schema + ") to (" + newSchema + ")");
            }
            
            //apply schema name to config
            config.setSchema(newSchema);
         }
      }
      
      //apply changes to the db config
      DataSourceRegistry.getInstance().saveConfig(config);
      // Runs after the changed config is saved and before configs are reloaded, so the old pool's
      // connections are not kept.
      config.closePool();
      
      //reload the configs
      DataSourceRegistry.getInstance().reloadConfigs();
      
      //apply list if necessary
      try
      {
         // Skipped for a rejected file; if the session manager is not ready, the failure is only
         // logged and no exception is raised.
         if (applyList)
         {
            //check the session manager
            if (!context.sessionManager.isReady())   
            {
               //log it
               if (logging.getInstance().perrReady())
               {
                  logging.getInstance().perr(logClassName,"putData","ERROR:Supplemental List was not applied properly.");
               }
            }
            else
            {
               //apply list changes
               context.config.xmgr.changeList();
            }
         }
      }
      catch (Exception e)
      {
         //log that list was not applied properly
         if (logging.getInstance().perrReady())
         {
            // Any exception from changeList is logged twice, as a message and as a stack trace,
            // then rethrown to the caller.
            logging.getInstance().perr(logClassName,"putData","ERROR:Supplemental List was not applied properly.");
         }
         
         //show the exception
         if (logging.getInstance().perrReady())
         {
            logging.getInstance().perrStackTrace(logClassName, "putData", e);
         }
         
         //let the original exception go
         throw e;
      }
   }
   
   private void loadFormValues()
   {
      //get the category resolution status
      int status = context.config.checkCategoryResolution();

      //load to status text
      if (status==1)
      {
         // Status codes 1, 2 and 3 pick the OK, warning or error label, each showing the admin
         // email. Any other code leaves statusText as it was.
         dateField.configure(context.config.adminEmail);
         statusText = dateField.buildLabelHtml();
      }
      else if (status==2)
      {
         timeField.configure(context.config.adminEmail);
         statusText = timeField.buildLabelHtml();
      }
      else if (status==3)
      {
         counter.configure(context.config.adminEmail);
         statusText = counter.buildLabelHtml();
      }

      //format note text
      timeField.configure(strings.getValue(noteIndex));
      // Reconfigures the same warning label used for status code 2. This is safe only because
      // statusText was already built above.
      noteText = timeField.buildLabelHtml();

      //enable/disable select
      radio.set(context.cgiParser.getParameterKeyIndex());
      // Each thresholding option becomes a radio button whose value and label are the same text.
      // The group name is the key that initialize reads.
      String[] modes = CategoryConstants.getThresholdingOptions();
      for (int i = 0; i < modes.length; i++)
      {
         radio.add(modes[i],modes[i]);
      }
      
      //default selection
      if (context.config.getCategoryResolutionSupplementalType().equals("SmartFilter"))
      {
         // Exact, case-sensitive match on the resolution type. Any other value preselects the
         // disable label.
         radio.defaultSelectionSet(CategoryConstants.getEnableLabel());
      }
      else
      {
         radio.defaultSelectionSet(CategoryConstants.getDisableLabel());
      }
      
      
      //get radio buttons
      nameSelect = radio.build(context.getState());
      
      //load from cfg
      String name = context.config.getCategoryResolutionSupplementalFile();
      
      //reset if not valid
      if (name.equals("NONE")
         | name.equals("DEFAULT")
         | name.equals("EMPTY"))
      {
         // The config markers NONE, DEFAULT and EMPTY show as an empty field; for example, after a
         // disable post, which stores DEFAULT, the box appears blank.
         name = "";
      }
      
      //load to text
      linkBuilder.configureBrowse();
      // The text entry is named by the list version parameter key, which is the key initialize
      // reads the file name from. The browse button is appended right after it.
      textEntry.set(context.cgiParser.getListVersion(), "40", "form1", name);
      locationField = textEntry.build(context.getState()) + linkBuilder.build(context.getState());
      
      //load type of categories
      selector.configure(context.config.getTypeOfCategoriesForReport());
      categoriesText = selector.buildLabelHtml();
      
   }

   @Override
   public String getContent()
   {
      String temp = null;
      // Only the exact text "64-bit" selects the warning page; in that case loadFormValues never
      // runs.
      if (OsInfo.getOsArch().equals("64-bit"))
      {
         temp = buildWarningPage();
      }
      else
      {
         temp = buildDefaultPage();
      }
      return temp;
   }//end getContent

   public String buildWarningPage()
   {
      //get method
      String method = "buildWarning";

      //page type
      page.set(context.getProductName(),context.getProductType());

      //title
      page.builtBySet(getClass(),"browserSupplementalList",method);

      //give body the table title and str path
      body.set(strings.getValue(titleIndex),"title1",context.sessionCache.toLinkPath(context.sessionCache.linkKeyThree),body.bgImage,context.sessionCache.getAccountLabel(context.threadData.getSession().getUser().accountTypeGet()));
      addMasterScript();
   
      //add a form
      form.set("Form1", form.actionNone, "POST", form.actionNone, "NONE");

      section.set(strings.getValue(sectionTitleIndex));
      
      //warning label
      counter.configure("This functionality is not available in 64-bit versions. If you need this functionality, please uninstall this installation and then download and install the 32-bit version.");
      // The warning text is fixed here and is not taken from the strings table.
      section.add("&nbsp;",counter.buildLabelHtml());
      
      
      form.add(section.build());
      
      //add the section
      body.add(form.build());
   
      //add body to page
      page.add(body.build(context));
      
      //build it
      return page.build();
   }
   
   /**
    * loadFormValues must run first, because the section rows below read the fragments it builds.
    */
   public String buildDefaultPage()
   {
      //get method
      String method = "buildDefault";

      //preload the form values
      loadFormValues();

      //page type
      page.set(context.getProductName(),context.getProductType());

      //title
      page.builtBySet(getClass(),"browserSupplementalList",method);

      //give body the table title and str path
      body.set(strings.getValue(titleIndex),"title1",context.sessionCache.toLinkPath(context.sessionCache.linkKeyThree),body.bgImage,context.sessionCache.getAccountLabel(context.threadData.getSession().getUser().accountTypeGet()));
      addMasterScript();

      //add a form
      form.set("Form1", form.actionNone, "POST", form.actionNone, "NONE");

      //add hidden values
      hidden.set(context.cgiParser.getParameterKey(context.cgiParser.ROW_L1),context.sessionCache.linkKeyOne);
      // The three link keys go back as hidden fields. The one hidden component is reused, so each
      // build must come before the next set.
      form.add(hidden.build());
      hidden.set(context.cgiParser.getParameterKey(context.cgiParser.ROW_L2),context.sessionCache.linkKeyTwo);
      form.add(hidden.build());
      hidden.set(context.cgiParser.getParameterKey(context.cgiParser.ROW_L3),context.sessionCache.linkKeyThree);
      form.add(hidden.build());

      //add page info
      form.add(form.breakGet());
      // The note sits between line breaks above the config section.
      form.add(noteText);
      form.add(form.breakGet());
      form.add(form.breakGet());

      //config section
      section.set(strings.getValue(sectionTitleIndex));

      //add fields
      section.add(strings.getValue(nameLabelIndex), nameSelect);
      // Rows appear as radio buttons, status, file field with browse button, then type of
      // categories.
      section.add(strings.getValue(statusIndex), statusText);
      section.add(strings.getValue(locationLabelIndex), locationField);
      section.add(strings.getValue(categoriesIndex), categoriesText);

      //add the section
      form.add(section.build());
      
      //submit button
      elementBase.configure(true, elementBase.onclickSubmitGet());
      // Builds the submit button with the inherited submit click handler.
      form.add(elementBase.build(context.getState()));
   
      //add form to body
      body.add(form.build());
   
      //add body to page
      page.add(body.build(context));
      
      //build it
      return page.build();
   }
   
   @Override
   public boolean isEnabled()
   {
      // Requires both an admin user and a license feature allowing admin access.
      if (context.threadData.getSession().getUser().isAdmin() && context.config.licenseFeatures.isAdminAllowed())
      {
         return true;
      }
      return false;
   }
   
   @Override
   public boolean isVisible()
   {
      // Visibility depends only on hasSecondaries and is checked apart from isEnabled.
      return array.getInstance().hasSecondaries();
   }
}
