package wc.browser.common;

import unnamed.BrowserGaiMaster;
import unnamed.PropertyTable;
import unnamed.SubmitButton;
import unnamed.SubmitCloseWindowButton;
import unnamed.ErrorPopup;
import unnamed.CloseButton;
import unnamed.WebApplication;

import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

/**
 * Popup page for choosing the group or ID to delete; the chosen list is posted on to the delete
 * submit screen.
 */
public class browserGaiDelete extends BrowserGaiMaster
{
/////////////////////////////////////////////////////////////////////////////
//
//   CONSTANTS
//
/////////////////////////////////////////////////////////////////////////////

   private static final String screenName = "browserGaiDelete"; 
   
   private static final int titleIndex                 = 0;
   /**
    * Row indices into screenText; each follows the one before, so a new text row goes before
    * extraIndex.
    */
   private static final int sectionIndex               = titleIndex + 1;
 
   /**
    * One past the last text row; handed to applyPosition as the length of the screen text table.
    */
   private static final int extraIndex                 = sectionIndex + 1;
   
   /**
    * Shared by every instance and filled once by the first constructor call, so text changes in
    * setupText only show after a restart.
    */
   public static PropertyTable screenText = null; 
   
/////////////////////////////////////////////////////////////////////////////
//
//   MEMBER FUNCTIONS
//
/////////////////////////////////////////////////////////////////////////////

//----- Startup Routines -----//
   
   public browserGaiDelete()
   {
         
   }
   
   public browserGaiDelete(WebApplication nContext)
   {
      
      // Runs the empty constructor first so the fields are set up before context is assigned.
      this();
      
      context = nContext;

      // Only execute this section once
      if(screenText == null)
      {
         // The null check and this assignment are not synchronized, so two threads building the
         // first instance can both run setupText.
         screenText = new PropertyTable();
         // Add the screen text length
         applyPosition(screenText, extraIndex, 0);

         // Must run after applyPosition, since allocateRows sizes the table from endPosition.
         setupText();

      }
      
      initComponents();
            
   }

   private void setupText()
   {
      
      screenText.setPropertiesPath("webServerBrowserScreens");
      screenText.allocateRows(endPosition);
      
      // The default text is used when the properties file has no value for the key set next.
      screenText.setDefault(titleIndex, "Advanced Settings - Groups and IDs - Edit - Delete");
      screenText.setKey(titleIndex, "advancedsettings.gai.edit.delete.title");

      screenText.setDefault(sectionIndex, "Select Group or ID to Delete");
      screenText.setKey(sectionIndex, "advancedsettings.gai.edit.delete.section.title");

      // Called last so that every row already has its key and default before lookup.
      screenText.fillFromProperties();
      
   }
   
   /**
    * Fresh components per instance, so two requests never share built HTML state.
    */
   private void initComponents()
   {
      
      page = new wfwPage();
      
      view = new ErrorPopup();
      
      form = new wfwForm();
      
      section = new wfwSection();
      
      elementBase = new SubmitButton();
      
      hidden = new wfwHidden();
      
      fieldGroup = new CloseButton();
      
      tableRow = new SubmitCloseWindowButton();
      
   }
   
   private void init()
   {
      
   }

//----- Public Routines -----//
   
   /** Builds the page for selecting a group or ID to delete **/
   /*********************************************************
    * 
    * @param isAdmin - passed on to the group and ID selector
    * @param contentId - passed on to the group and ID selector
    * @param localContentId - used for the onchange function and the selector
    * @param selectionList - value of the L3 hidden field
    * @return the page HTML
    */
   public String buildPage(boolean isAdmin, int contentId, int localContentId,
      String selectionList)
   {
      
      // The name written to builtBySet and the trace log for this method.
      final String methodName = "build";
      
      init();
      
      //----- Setup Return Objects ------//
      
      page.set(context.getProductName(), 
               context.getProductType());
      
      // Tags the page with the class and screen that built it.
      page.builtBySet(this.getClass(),
                      screenName,
                      methodName);
      
      //----- First Let's Build a window -----//
      
      view.set(screenText.getValue(titleIndex),
               "title1",
               context.sessionCache.toLinkPath(context.sessionCache.menuKey),
               wfwBody.bgImage,
               "");
         
      //----- Just close the popup window -----//

      view.xLink = "javascript:window.parent.close();";
      // The close link only shuts the popup; it never submits the form.
      view.xAltHelp = "Close Window";
      
      //---- Add the master script ------//
      
      addMasterScriptToPage();
      
      //----- Build a new form ------//
      
      form.set("Form1", // formName 
               form.actionNone, // theMethod
               "POST", // theAction
               form.actionNone, // targetName 
               "NONE");  // targetType
      
      // Populate the hidden fields
      // L1
      
      hidden.set(context.cgiParser.getParameterKey(context.cgiParser.ROW_L1),
                            "COMMON");
      // The hidden field is reused: each build() call emits its current value before the next
      // set() overwrites it.
      form.add(hidden.build());
      
      // L2
      
      hidden.set(context.cgiParser.getParameterKey(context.cgiParser.ROW_L2),
         "GAIMANAGER");
      form.add(hidden.build());

      // L3
      
      hidden.set(context.cgiParser.getParameterKey(context.cgiParser.ROW_L3),
         selectionList);
      // selectionList is passed through unchanged as the L3 value.
      form.add(hidden.build());
      
      // Select Groups and IDs Label
      
      buildOnchangeFunction(true, 
         localContentId, 
         "");
      
      // The selector is built with the groups value stored in the session, or its default when
      // none is set.
      section.set(screenText.getValue(sectionIndex));
      section.add("TOP", "1", "", 
         "TOP", "99",
         buildSelectGroupsAndIDs(isAdmin,
            contentId,
            localContentId,
            context.threadData.getSession().getValueOrDefault(
               context.sessionCache.groupsValueKey)));
               
      form.add(section.build());
      
      // Add in the Close Window button
      
      tableRow.configureClose(tableRow.onclickPopupOnPopupGet());
      // The close button build gets the session start value.
      form.add(tableRow.build(context.getSessionStart()));
      
      //----- Add in last few entries -----//

      form.add(form.breakGet());
      // Two line breaks for spacing below the buttons.
      form.add(form.breakGet());
      
      // Add the form to the return objects
      
      view.add(form.build());
      
      // Set up the body
      
      page.add(view.build());
      
      // The check skips building the log text when minimal logging is off.
      if(logging.getInstance().pminReady())
      {
         
         logging.getInstance().pmin(screenName, 
            methodName,
            "END.");
         
      }
      
      // The page is built only after the view was added to it.
      return(page.build());
      
   }//end get page
   
   /** Figure out if this screen should be shown **/
   @Override
   public boolean isEnabled()
   {
      
      boolean isAdmin;
      
      // Only administrators get this screen; a user with no admin flag sees it disabled.
      if(context.threadData.getSession().getCurrentUser().isAdmin())
         isAdmin = true;
      else
         isAdmin = false;
      
      return(isAdmin);
      
   }//end is enabled
   
}
