/*
 * Carries out a request to delete groups or IDs and renders the popup showing the outcome.
 * initialize() reads the SelectedGroup and Ids request parameters into a DeleteOperation. It
 * refuses the three reserved groups by setting errorState and returning; otherwise it queues a
 * GroupsReloadJob, removes the targets from six policy categories and saves the policy registry.
 * buildPage() must then be called on the same instance, since it reads errorState and jobId: on
 * success it hands off to the job-queue pages, and on error it shows problem and solution text.
 * The label table screenText is static and filled by the first instance constructed.
 */
package wc.browser.common;

import unnamed.BrowserGaiMaster;
import unnamed.ListMatcher;
import unnamed.DeleteOperation;
import unnamed.GroupsReloadJob;
import unnamed.PropertyTable;
import unnamed.PolicyRegistry;
import unnamed.DateFormatter2;
import unnamed.LabelComponent;
import unnamed.StringUtil;
import unnamed.ErrorPopup;
import unnamed.CloseButton;
import unnamed.DataLabel;
import unnamed.ErrorMessageLabel;
import unnamed.OkMessageLabel;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.browser.administration.jobqueue.browserJobQueueAdd;
import wc.browser.administration.jobqueue.browserJobQueueError;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwProblemSolution;
import wc.utils.wfw.wfwSection;

public class browserGaiDeleteSubmit extends BrowserGaiMaster
{
/////////////////////////////////////////////////////////////////////////////
//
//   CONSTANTS
//
/////////////////////////////////////////////////////////////////////////////

   private static final String screenName = "browserGaiDeleteSubmit";
   
   public static String screenGroup = "webServerBrowserScreens";

   /**
    * Row positions in screenText, each one past the previous, so titleIndex through solutionIndex
    * are rows 0 to 5.
    */
   private static final int titleIndex                                 = 0;
   private static final int sectionIndex                               = titleIndex + 1;
   private static final int statusIndex                                = sectionIndex + 1;
   private static final int statusSuccessIndex                         = statusIndex + 1;
   private static final int problemIndex                               = statusSuccessIndex + 1;
   private static final int solutionIndex                              = problemIndex + 1;
   
   /**
    * Sits one past the last text row (6) and is passed to applyPosition in the constructor as the
    * screen text length; no text is stored at this row.
    */
   private static final int unusedIndex                                = solutionIndex + 1;
   
   /**
    * Values for errorState that also serve as positions in messageKeys; successIndex (0) means no
    * error, and prepareMessages reads messageKeys only for the other values.
    */
   private static final int successIndex                               = 0;
   private static final int errorIndex                                 = successIndex + 1;
   private static final int enterpriseIndex                            = errorIndex + 1;
   private static final int applyErrorIndex                            = enterpriseIndex + 1;
   
   /**
    * Problem and solution property paths, picked by errorState; for example a rejected reserved
    * group sets errorState to errorIndex (1), which selects the enterprise.selected entry.
    */
   private static final String[] messageKeys =
   {
      
      "advancedsettings.gai.edit.delete.submit.{0}.successful",
      "advancedsettings.gai.edit.delete.submit.{0}.enterprise.selected",
      "advancedsettings.gai.edit.delete.submit.{0}.error",
      "advancedsettings.gai.edit.delete.submit.{0}.errorapply"
      
   };
      
/////////////////////////////////////////////////////////////////////////////
//
//   DATA MEMBERS
//
/////////////////////////////////////////////////////////////////////////////

   private String result = null;
   private String message = "";
   
   /**
    * Outcome of initialize(); reset to successIndex at the start of each call and set to
    * errorIndex only when a reserved group is selected.
    */
   private int errorState = successIndex;
   /**
    * Id returned by the job queue; it stays 0 when initialize() returns early, and buildPage shows
    * the job-queue error page when it is -1.
    */
   private int jobId = 0;
   private String selectedIds = "";
   
   private String statusText = "";
   
   // Context Sensitive description for the problem and solution text
   
   private Object[] messageArgs = null;
   
   /**
    * Static, so all instances share one table, built and filled only by the first constructor that
    * finds it null.
    */
   public static PropertyTable screenText = null;
   
/////////////////////////////////////////////////////////////////////////////
//
//   MEMBER FUNCTIONS
//
/////////////////////////////////////////////////////////////////////////////

//----- Startup Routines -----//
   
   public browserGaiDeleteSubmit()
   {
         
   }
   
   public browserGaiDeleteSubmit(WebApplication nContext)
   {
      
      this();
      
      context = nContext;

      // Only execute this section once
      if(screenText == null)
      {
         
         screenText = new PropertyTable();
         
         // Add the screen text length
         applyPosition(screenText, unusedIndex, 0);

         setupText();

      }
      
      // Runs for every instance, unlike the text setup, so each instance gets page components of
      // its own.
      initComponents();
            
   }

   /**
    * Pairs each row with fallback text and a property key under webServerBrowserScreens;
    * fillFromProperties is called only after all six keys are set.
    */
   private void setupText()
   {
      
      screenText.setPropertiesPath("webServerBrowserScreens");
      screenText.allocateRows(endPosition);
      
      //-----  Label Text -----//
      
      screenText.setDefault(titleIndex, "Advanced Settings - Groups and IDs - Edit - Delete - Result");
      screenText.setKey(titleIndex, "advancedsettings.gai.edit.delete.submit.title");

      screenText.setDefault(sectionIndex, "Group(s) and ID(s) Delete Result");
      screenText.setKey(sectionIndex, "advancedsettings.gai.edit.delete.submit.section.title");

      screenText.setDefault(statusIndex, "Status:");
      screenText.setKey(statusIndex, "advancedsettings.gai.edit.delete.submit.status");

      screenText.setDefault(statusSuccessIndex, "Group(s) or ID(s) deleted successfully");
      screenText.setKey(statusSuccessIndex, "advancedsettings.gai.edit.delete.submit.status.successful");
      
      screenText.setDefault(problemIndex, "Problem:");
      screenText.setKey(problemIndex, "advancedsettings.gai.edit.delete.submit.problem");

      screenText.setDefault(solutionIndex, "Solution:");
      screenText.setKey(solutionIndex, "advancedsettings.gai.edit.delete.submit.solution");
      
      screenText.fillFromProperties();
      
   }

   /**
    * Assigns the inherited component fields with concrete types; prepareMessages renders the
    * success label through dateField and the error text through problemSolution, and buildPage
    * adds fieldGroup as the close button.
    */
   private void initComponents()
   {
      
      page = new wfwPage();
      
      view = new ErrorPopup();
      
      form = new wfwForm();
      
      selector = new DataLabel();
      
      section = new wfwSection();
      
      problemSolution = new wfwProblemSolution();

      dateField = new OkMessageLabel();

      counter = new ErrorMessageLabel();
      
      fieldGroup = new CloseButton();
      
      calendarRenderer = new LabelComponent();
      
   } 
   
   /**
    * Prepares the text that buildPage needs: on error it points problemSolution at the message
    * path for errorState and supplies its argument, and on success it renders the success status
    * into result.
    */
   private void prepareMessages()
   {
      
      String temp = "";
      Object ref = null;
      
      int fieldLength = 10;
      int fieldType = 0;
      
      if(errorState != successIndex)
      {
         
         // errorState indexes messageKeys directly, so it must stay within 0 to 3; in the code
         // shown, only errorIndex reaches this line.
         problemSolution.setPropertyFilePath(messageKeys[errorState]);
         
         // Built lazily and kept in the field, so later calls on the same instance reuse the same
         // argument.
         if(messageArgs == null)
         {
            
            // We are using the same message for several warnings
            
            messageArgs = new Object[1];
            // A single argument that names the three reserved groups in enterprise, VIP, ungrouped
            // order, joined as "first, second or third".
            messageArgs[0] = ListMatcher.getEnterpriseName() +
               ", " + ListMatcher.getVipName() + 
               " or " + ListMatcher.getUngroupedName();
            
         }
         
         problemSolution.setArguments(messageArgs);
         
      }
      
      else
      {
         
         // Just return a success message
         
         dateField.configure(screenText.getValue(statusSuccessIndex));
         result = dateField.buildLabelHtml();
         
      }
      
   }

//----- Public Routines -----//
   
   @Override
   public void initialize()
   {   
      
      // Read before the branch below but used only when Ids is the literal EMPTY, in which case it
      // names the one group to delete.
      long refId = DateFormatter2.parseLong(-1L, context.cgiParser.getParameter("SelectedGroup"));
      
      // The literal "\\\\" matches two backslash characters, so each doubled backslash in the
      // parameter becomes a single one before CGI special characters are replaced.
      String ids = 
         StringUtil.replaceCgiSpecialCharacters(context.cgiParser.getParameter("Ids").replace("\\\\", "\\"));
      
      // Collects the targets; the branches below fill either the ID list or a single group, never
      // both.
      DeleteOperation delOps = new DeleteOperation();
      
      // Reset first so that an instance reused for a second request does not carry over an earlier
      // error.
      errorState = successIndex;
      
      // Check specifc group lists or Group id to use
      
      if(!ids.equals("EMPTY"))
      {
         
         // Any Ids value other than EMPTY takes precedence and SelectedGroup is ignored; each
         // token split on the \r\n delimiter becomes one ID, so "u1\r\nu2" yields u1 and u2.
         for(String value : StringUtil.getTokenArrayList(ids, "\r\n"))
            delOps.addId(value);
         
         if(logging.getInstance().pminReady())
         {
            
            logging.getInstance().pmin(screenName, 
               "putData",
               "IDs to be deleted (" + delOps.getIds().toString() + ")");
            
         }
         
      }
      
      else
      {

         // Enterprise, VIP and Ungrouped cannot be deleted
         
         if(  (refId == ListMatcher.getEnterpriseId()) ||
            (refId == ListMatcher.getVipId()) ||
            (refId == ListMatcher.getUngroupedId()))
         {
            
            if(logging.getInstance().perrReady())
            {
            
               logging.getInstance().perr(screenName,
                  "putData",
                  "WARNING:unable to delete(" + 
                     ListMatcher.getGroupName(refId) +
                     "). Cannot delete " + 
                     "\"" + ListMatcher.getEnterpriseName() + "\", " + 
                     "\"" + ListMatcher.getVipName() + "\" or " + 
                     "\"" + ListMatcher.getUngroupedName() + "\".");
               
            }
            
            // Set error condition
            
            errorState = errorIndex;
            
            // Returning here skips the queue and the policy changes, so jobId keeps its previous
            // value and buildPage takes the error branch.
            return;
            
         }
         
         
         // At most one group is deleted per request, and it is added only after passing the
         // reserved-group check above.
         delOps.addGroup(new Long(refId));
         
         if(logging.getInstance().pminReady())
         {
            
            logging.getInstance().pmin(screenName, 
               "putData",
               "Groups to be deleted (" + delOps.getGroupIds().toString() + ")");
            
         }
         
      }

      GroupsReloadJob tempJob = new GroupsReloadJob(delOps);

      
      tempJob.setDescription("Deleting Group(s) and/or ID(s)");

      // Optional job settings follow configuration: the audit handler becomes the cache manager
      // only when the filter plugin check passes, and block protocols are initialized only when
      // that license feature is on.
      if (context.config.isFilterPluginInstalled2())
      {
         tempJob.setCacheManager(context.config.auditHandler);
      }
      
      if (context.config.licenseFeatures.isBlockProtocolsEnabled())
      {
         tempJob.initBlockProtocols();
         
      }
      
      // The returned id is kept in jobId for buildPage.
      jobId = jobQueue.getInstance().enqueue(tempJob, true);

      if(logging.getInstance().pminReady())
      {
         
         logging.getInstance().pmin(screenName,
            "putData",
            "OK: Added deleted group or id operation to Queue");
         
      }
      
      if(logging.getInstance().pdebugReady())
      {
         
         logging.getInstance().pdebug(screenName, 
            "putData",
            "Removing Groups(" + delOps.getGroupIds() + ") " +
               "from policies");
         
      }

      // Groups are removed from the six policy categories within this request; the guard skips
      // these calls when only IDs were collected.
      if(!delOps.getGroupIds().isEmpty())
      {
      
         PolicyRegistry.getInstance().removeGroups("BLOCK", 
            delOps.getGroupIds());
         
         PolicyRegistry.getInstance().removeGroups("DISPLAY_CATEGORIES", 
            delOps.getGroupIds());
         
         PolicyRegistry.getInstance().removeGroups("MAX_IDS", 
            delOps.getGroupIds());
         
         PolicyRegistry.getInstance().removeGroups("THRESHOLD", 
            delOps.getGroupIds());
         
         PolicyRegistry.getInstance().removeGroups("BLOCK_CONTENT", 
            delOps.getGroupIds());
         
         PolicyRegistry.getInstance().removeGroups("BLOCK_PROTOCOL", 
            delOps.getGroupIds());
         
      }
      
      if(logging.getInstance().pdebugReady())
      {
         
         logging.getInstance().pdebug(screenName, 
            "putData",
            "Removing IDs(" + delOps.getIds() + ") " +
               "from policies");
         
      }
      
      // Clears the IDs from the same six categories; in the group path this list is empty and the
      // block is skipped.
      if(!delOps.getIds().isEmpty())
      {
      
         PolicyRegistry.getInstance().removeUsers("BLOCK", 
            delOps.getIds());
         
         PolicyRegistry.getInstance().removeUsers("DISPLAY_CATEGORIES", 
            delOps.getIds());
         
         PolicyRegistry.getInstance().removeUsers("MAX_IDS", 
            delOps.getIds());
         
         PolicyRegistry.getInstance().removeUsers("THRESHOLD", 
            delOps.getIds());
         
         PolicyRegistry.getInstance().removeUsers("BLOCK_CONTENT",
            delOps.getIds());
         
         PolicyRegistry.getInstance().removeUsers("BLOCK_PROTOCOL",
            delOps.getIds());
      
      }
      
      // A single save after both removal passes; it runs even when neither list had entries.
      PolicyRegistry.getInstance().save();
      
   }//end put data   

   /**
    * 
    * @param refLocation - location the opener window is sent to
    * @return the page HTML
    */
   public String buildPage(final String refLocation)
   {
      
      final String methodName = "build";
      
      // Called first so that problemSolution already has its path and argument when the error
      // branch adds it to the form.
      prepareMessages();
      
      // The job is in the queue
      
      if(errorState == successIndex)
      {
         
         if(jobId == -1)
         {
            
            browserJobQueueError error = new browserJobQueueError(context);
            return(error.buildPage());
            
         }
         
         
         // For a queued job, the job-queue add page is shown with a script that points the
         // opener's parent window at refLocation and closes this popup after 3000 ms.
         browserJobQueueAdd temp = new browserJobQueueAdd(context);
         
         temp.setErrorMessage("window.opener.parent.location.replace('" + refLocation + 
               "');setTimeout( 'javascript:window.parent.close()', 3000 );");
         
         return(temp.buildPage());
         
      }
      
      //----- Setup Return Objects ------//
      
      page.set(context.getProductName(), 
               context.getProductType());
      
      page.builtBySet(this.getClass(),
                      screenName,
                      methodName);
      
      //----- Let's Build an empty window -----//
      
      view.set(screenText.getValue(titleIndex),
               "title1",
               WebMenuBuilder.toLinkPath("misc"),
               wfwBody.bgImage,
               "");
      
      //---- Add the master script ------//
      
      addMasterScriptToPage();
         
      // Build the form.
      
      form.set("Form1", // formName 
               form.actionNone, // theMethod
               "POST", // theAction
               form.actionNone, // targetName 
               "NONE");  // targetType

      if(errorState == successIndex)
      {
         
         addOnLoadScript(
            "window.opener.parent.location.replace('" + refLocation + 
               "');setTimeout( 'javascript:window.parent.close()', 3000 );");

         
         section.set(screenText.getValue(sectionIndex));
         section.add(screenText.getValue(statusIndex), result);
         form.add(section.build());
      }
      
      else
         form.add(problemSolution.build());
      
      fieldGroup.set();
      form.add(fieldGroup.build());
      
      // Add the form to the return objects
      
      view.add(form.build());
      
      // And set up the body
      
      page.add(view.build());
      
      return(page.build());
      
   }//end get page
   
   /** Figure out if this screen should be shown **/
   @Override
   public boolean isEnabled()
   {
      
      boolean isAdmin;
      
      // Only administrators see this screen; the result is the current session user's isAdmin
      // flag.
      if(context.threadData.getSession().getCurrentUser().isAdmin())
         isAdmin = true;
      else
         isAdmin = false;
      
      return(isAdmin);
      
   }//end is enabled
   
}
