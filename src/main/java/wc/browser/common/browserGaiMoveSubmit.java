/*
 * Handles the move form's POST: initialize reads the Groups, Ids and destination group parameters,
 * checks them, and either records a problem index or enqueues a GroupsReloadJob that carries a
 * GaiMoveOperation. When IDs rather than groups are moved, it also assigns the destination group's
 * policies and saves the policy registry. buildResultPage must run after initialize, because it
 * reads the problem, jobId and args that initialize sets; it then shows either the job-queue
 * confirmation, the job-queue error page, or a problem/solution page keyed by userError[problem].
 * screenSet is a static label table filled once, as on the form page.
 */
package wc.browser.common;

import java.util.ArrayList;
import java.util.List;

import unnamed.BrowserGaiMaster;
import unnamed.BrowserCgiData;
import unnamed.DataLabel;
import unnamed.DateFormatter2;
import unnamed.ErrorMessageLabel;
import unnamed.ErrorPopup;
import unnamed.GaiMoveOperation;
import unnamed.StaticRegistry;
import unnamed.GroupsReloadJob;
import unnamed.LabelComponent;
import unnamed.ListMatcher;
import unnamed.CloseButton;
import unnamed.PolicyKey;
import unnamed.PolicyRegistry;
import unnamed.PropertyTable;
import unnamed.OkMessageLabel;
import unnamed.StringUtil;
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

public class browserGaiMoveSubmit  extends BrowserGaiMaster
   {
   private static final String module = "browserGaiMoveSubmit";
   public static String webServerBrowserScreens_properties ="webServerBrowserScreens";

   // screenSet element values

   private static final int titleScreen = 0;
   /**
    * Slot indices into screenSet; maxScreen (6) is the slot count given to applyPosition.
    */
   private static final int sectionScreen = 1;
   private static final int statusScreen = 2;
   private static final int successScreen = 3;
   private static final int problemScreen = 4;
   private static final int solutionScreen = 5;
   private static final int maxScreen = 6;

   // userError[] array element values

   // Do not re-arrange order of members
   //
   private static final int handle_selection_GroupTree_none      = 0;
   /**
    * Each constant indexes the userError key at the same position, e.g. noGroup = 2 selects the
    * nodestinationgroup key, so the two lists must stay aligned.
    */
   private static final int handle_selection_GroupTree_disabled  = 1;
   private static final int handle_selection_GroupTree_noGroup   = 2;
   private static final int handle_selection_GroupTree_noSelect  = 3;
   private static final int handle_selection_GroupTree_subGroup  = 4;
   private static final int handle_selection_GroupTree_contain   = 5;
   private static final int handle_selection_GroupTree_move      = 6;
   private static final int handle_selection_GroupTree_apply     = 7;

   /**
    * Keys handed to problemSolution as its property file path when problem is not 0.
    */
   private static final String [] userError = new String[]{
      "advancedsettings.gai.edit.move.submit.{0}.successful",
      "advancedsettings.gai.edit.move.submit.{0}.enterprise.selected",
      "advancedsettings.gai.edit.move.submit.{0}.nodestinationgroup",
      "advancedsettings.gai.edit.move.submit.{0}.noselection",
      "advancedsettings.gai.edit.move.submit.{0}.subgrouperror",
      "advancedsettings.gai.edit.move.submit.{0}.containserror",
      "advancedsettings.gai.edit.move.submit.{0}.move",
      "advancedsettings.gai.edit.move.submit.{0}.apply"
      };

   /**
    * Filled by prepare only on the success path, with the OK label HTML.
    */
   private String              userErr           = null;      // Status label html
   private String              userAllow         = "";
   /**
    * Reset to 0 at the start of validation; any early return in initialize leaves a nonzero index
    * here.
    */
   private int                 problem           = 0;         // userError index
   /**
    * Set from enqueue; stays 0 when validation fails before the job is queued.
    */
   private int                 jobId             = 0;         // Queued job id, -1 on failure
   private String              groupName         = "";
   private String              destinationGroup  = "";
   /**
    * Null unless the subgroup check set two group names; prepare then fills in a one-element
    * default.
    */
   private Object[]            args              = null;

   public static PropertyTable screenSet = null;


   public browserGaiMoveSubmit()
      {
      super();
      }

   public browserGaiMoveSubmit( WebApplication context )
   {
     super();
         this.context = context;
         if ( screenSet == null )
         {
           screenSet = new PropertyTable();
           applyPosition( screenSet, maxScreen, 0 );
           initScreens();
         }

         initComponents();
      }

   private void initScreens()
   {
         screenSet.setPropertiesPath( "webServerBrowserScreens" );
         screenSet.endPosition( endPosition );

         screenSet.setDefault( titleScreen, "Advanced Settings - Groups and IDs - Edit - Move - Result" );
         screenSet.setKey( titleScreen, "advancedsettings.gai.edit.move.submit.title" );

         screenSet.setDefault( sectionScreen, "Group(s) and ID(s) Move Result" );
         screenSet.setKey( sectionScreen, "advancedsettings.gai.edit.move.submit.section.title" );

         screenSet.setDefault( statusScreen, "Status:" );
         screenSet.setKey( statusScreen, "advancedsettings.gai.edit.move.submit.status" );

         screenSet.setDefault( successScreen, "Group(s) or ID(s) moved successfully" );
         screenSet.setKey( successScreen, "advancedsettings.gai.edit.move.submit.status.successful" );

         screenSet.setDefault( problemScreen, "Problem:" );
         screenSet.setKey( problemScreen, "advancedsettings.gai.edit.move.submit.problem" );

         screenSet.setDefault( solutionScreen, "Solution:" );
         screenSet.setKey( solutionScreen, "advancedsettings.gai.edit.move.submit.solution" );

         screenSet.fillFromProperties();
   }

   private void initComponents()
      {
         page           = new wfwPage();
         view           = new ErrorPopup();
         form           = new wfwForm();
         selector       = new DataLabel();
         section        = new wfwSection();
         problemSolution = new wfwProblemSolution();
         dateField         = new OkMessageLabel();
         counter         = new ErrorMessageLabel();
         fieldGroup     = new CloseButton();
         calendarRenderer = new LabelComponent();
      }

   /**
    * On a problem, points problemSolution at the matching userError key and supplies its
    * arguments; otherwise renders the configured success text into userErr.
    */
   private void prepare()
      {
        String id = "";
        Object[] arr = null;
        int len = 10;
        int conversion = 0;

        if ( problem != handle_selection_GroupTree_none )
        {
           problemSolution.setPropertyFilePath( userError[ problem ] );

            // Default argument names the groups that cannot be moved
            if ( args == null )
             {
                args = new Object[]{ ListMatcher.getEnterpriseName()+", "+ListMatcher.getVipName()+" or " +
                                      ListMatcher.getUngroupedName() };
             }
            // Either the two names from the subgroup check or the single default string naming the
            // three unmovable groups.
            problemSolution.setArguments( args );
         }
         else
         {
            // Success path: only reached when problem is 0.
            dateField.configure( screenSet.getValue( successScreen ));
            userErr =  dateField.buildLabelHtml();
         }

      }

   @Override
   public void initialize()
      {
         // Raw value, used only for the "EMPTY" test; groupsToMove tokenises the same parameter
         // again on CRLF.
         String groups = context.cgiParser.getParameter( "Groups" );

         // Retrieve scoped Ids data and replace escaped backslash characters
         //

         String ids = context.cgiParser.getParameter( "Ids" ).replace( "\\\\", "\\" );

         // Missing or unparseable destination gives -1, which the next check rejects.
         long dgid = DateFormatter2.parseLong( -1, context.cgiParser.getDestinationGroupId() );

         // Build list of selected groups
         //
         List groupsToMove = StringUtil.getTokenArrayList( context.cgiParser.getParameter(
                                  "Groups" ), "\r\n");

      // Build list of selected ids, decoding special characters
      //
      ArrayList idsToMove = StringUtil.getTokenArrayList( StringUtil.replaceCgiSpecialCharacters( ids ), "\r\n" );

      // Must come before the checks below, since each one returns after setting its own index.
      problem = handle_selection_GroupTree_none;      // Clear before validation

         // No destination: stop with nothing queued.
         if ( dgid == -1 )
         {
            if ( logging.getInstance().perrReady() )
            {
               logging.getInstance().perr( module, "putData",
                                           "WARNING: No destination group selected" );
            }

            problem = handle_selection_GroupTree_noGroup;
            return;
         }

      // Assign applicable values to GaiMoveOperation

         GaiMoveOperation move = new GaiMoveOperation( dgid );

         BrowserCgiData cgi = context.cgiParser;
         // True for the groups branch, false for the IDs branch; only the IDs branch triggers the
         // policy update after queuing.
         boolean subGroup = true;
         // "EMPTY" is the sentinel for no selection. When any IDs are sent, the Groups parameter
         // is not checked at all.
         if ( !ids.equals( "EMPTY" ))
         {
            subGroup = false;
            if ( idsToMove != null )
            {
               // Every ID token is added as is; no per-ID validation happens here.
               move.getIdNames().addAll( idsToMove );
            }
            if ( logging.getInstance().pminReady() )
                {
               logging.getInstance().pmin( module, "putData",
                                           "IDS TO MOVE (" + move.getIdNames().toString() + ")" );
                }
         }
         else
         {
            cgi = context.cgiParser;
            // Reaching here means both lists are "EMPTY".
            if ( groups.equals( "EMPTY" ))
            {
               if ( logging.getInstance().perrReady() )
               {
                  logging.getInstance().perr( module, "putData",
                                              "WARNING: NO groups or IDs selected to move to " + dgid );
               }

               problem = handle_selection_GroupTree_noSelect;
               return;
            }

            // Enterprise, VIP and ungrouped groups cannot be moved
            //
            if ( (groupsToMove.contains( ListMatcher.getEnterpriseIdText()))||
                  (groupsToMove.contains(ListMatcher.getVipIdText()))||
                  (groupsToMove.contains(ListMatcher.getUngroupedIdText()) ))
            {
               // Any selection that includes the enterprise, VIP or ungrouped group is rejected as
               // a whole.
               if ( logging.getInstance().perrReady() )
               {
                  logging.getInstance().perr( module, "putData",
                                              "WARNING: INVALID  groups selected"
                                              + " \"" + ListMatcher.getEnterpriseName()+","
                                              + ListMatcher.getVipName()+"," +ListMatcher.getUngroupedName() + "\"" );
               }

               // prepare will show the default argument listing those three group names.
               problem = handle_selection_GroupTree_disabled;
               return;
            }

               if ( groupsToMove != null )
               {
               for (  String s : (List<String>)groupsToMove )
                   {
                     // Unparseable tokens become -1, which can only match dgid if dgid were -1,
                     // and that case has already returned.
                     long selectedGroupId = DateFormatter2.parseLong( -1, s );
                 // A group cannot be moved into itself.
                 if (dgid == selectedGroupId)
                 {
                   if ( logging.getInstance().perrReady() )
                   {
                       logging.getInstance().perr( module, "putData",
                       "WARNING: Destination Group cannot be part of Groups selection");
                     }
                 problem = handle_selection_GroupTree_contain;
                 // Returning here drops any group uids already added to move; nothing is enqueued.
                 return;
                  }
                 // With the enterprise group as destination, every selected group is accepted
                 // without the isMemberOf check.
                 if (dgid == ListMatcher.getEnterpriseId())
                 {
                    move.addGroupUid( new Long( selectedGroupId ));
                 }
                     else if (!ListMatcher.isMemberOf( selectedGroupId, dgid ))
                     {
                    // Added only when isMemberOf(selected, destination) is false; otherwise the
                    // whole request fails with the subgroup error.
                    move.addGroupUid( new Long( selectedGroupId ));
                 }
                     else
                 {
                    if ( logging.getInstance().perrReady() )
                    {
                       logging.getInstance().perr( module, "putData",
                                                "WARNING: Invalid selection ("
                                                + dgid + ") subgroup of (" + selectedGroupId + ")" );
                    }
                      // Destination name first, selected group name second, as the subgroup
                      // message arguments.
                      args = new Object[2];
                      args[0] = ListMatcher.getGroupName(dgid);
                      args[1] = ListMatcher.getGroupName(selectedGroupId);
                      problem = handle_selection_GroupTree_subGroup;
                      return;
                 }
               }
            }
         }

         // The job carries the move, so the move happens when the queued job runs, not during this
         // request.
         GroupsReloadJob task = new GroupsReloadJob( move );
         task.setDescription( "Moving Group(s) and/or ID(s)" );

         // Audit task
         //
         if ( context.config.isFilterPluginInstalled2() )
         {
            // The audit handler is attached only when the filter plugin is installed.
            task.setCacheManager( context.config.auditHandler );
         }

       if ( context.config.licenseFeatures.allowsBlockProtocolInit() )
          task.initBlockProtocols();

         // The id is stored for buildResultPage, which treats -1 as a queue error.
         jobId = jobQueue.getInstance().enqueue( task, true );

         if ( logging.getInstance().pminReady() )
            {
            logging.getInstance().pmin( module, "putData", "OK: Submitted job to queue" );
            }

         // Runs right after enqueue, whatever jobId came back.
         if ( !subGroup )
         {
            // Without a policy node for the destination, no policy is assigned and nothing is
            // saved.
            PolicyKey policyGroupKey = StaticRegistry.getInstance().getTable().findNodeById( dgid );
            if ( policyGroupKey != null)
            {
               if ( logging.getInstance().pdebugReady() )
               {
                  logging.getInstance().pdebug( module, "putData",
                                                "Updating policy information for destination group ("
                                                + policyGroupKey.getName() + ":" + policyGroupKey.getUid() + ")" );
               }

              // BLOCK_PROTOCOL is licence-gated on its own; the content licence covers both
              // BLOCK_CONTENT and BLOCK; the last three assignments always run, and one save at
              // the end stores them all.
              if ( context.config.licenseFeatures.allowsProtocolBlocking() )
               PolicyRegistry.getInstance().assignGroup( "BLOCK_PROTOCOL", policyGroupKey.getProtocolUid(),
                                                      "" + dgid, ListMatcher.getGroupNames(dgid), "");
              if ( context.config.licenseFeatures.allowsContentBlocking() )
               {
                   PolicyRegistry.getInstance().assignGroup( "BLOCK_CONTENT", policyGroupKey.getContentUid(),
                                             "" + dgid, ListMatcher.getGroupNames(dgid), "" );
               PolicyRegistry.getInstance().assignGroup( "BLOCK", policyGroupKey.getFilterUid(),
                                                      "" + dgid, ListMatcher.getGroupNames(dgid), "" );
               }
               PolicyRegistry.getInstance().assignGroup( "DISPLAY_CATEGORIES", policyGroupKey.getDisplayCategoriesUid(),
                                                      "" + dgid, ListMatcher.getGroupNames(dgid), "" );
               PolicyRegistry.getInstance().assignGroup( "THRESHOLD", policyGroupKey.getThresholdUid(),
                                                      "" + dgid, ListMatcher.getGroupNames(dgid), "" );
               PolicyRegistry.getInstance().assignGroup( "MAX_IDS", policyGroupKey.getMaxIdsUid(),
                                                      "" + dgid, ListMatcher.getGroupNames(dgid), "" );
               PolicyRegistry.getInstance().save();
            }
         }
      }
   /**
    * Builds the response after initialize; refreshUrl is reloaded in the opener window on success.
    */
   public String buildResultPage( String refreshUrl )
      {
         String result = null;

         // Fills problemSolution or userErr from the state that initialize left.
         prepare();

         if ( problem == handle_selection_GroupTree_none )
         {
            // The job could not be queued.
            if ( jobId == -1 )
            {
               result = new browserJobQueueError( context ).buildPage();
            }
            else // job placed in queue
            {
               browserJobQueueAdd add = new browserJobQueueAdd( context );
               // Reloads the opener with refreshUrl, then closes this window after 3000 ms.
               add.setErrorMessage( "window.opener.parent.location.replace('" + refreshUrl + "');" +
                    "setTimeout( 'javascript:window.parent.close()', 3000 );" );

               result = add.buildPage();
            }
         }

         else        // Error Encountered
         {
            // Problem page: the problem/solution text plus a close button inside the usual page,
            // view and form.
            page.set( context.getProductName(), context.getProductType() );

            page.builtBySet( getClass(), module, "build" );

            // Unlike the form page, the menu link path here is fixed to "misc".
            view.set( screenSet.getValue( titleScreen ), "title1",
                                     WebMenuBuilder.toLinkPath( "misc" ),
                                       wfwBody.bgImage, "" );

            addMasterScriptToPage( );

            form.set( "Form1", form.actionNone, "POST", form.actionNone, "NONE" );

        form.add( problemSolution.build() );

        // Called with no arguments, so the button uses its own defaults.
        fieldGroup.set(  );
        form.add( fieldGroup.build() );

            view.add( form.build() );
            page.add( view.build() );

            result = page.build();
         }

         return result;
      }


   @Override
   public boolean isEnabled()
      {
      // Same admin-only rule as the form page.
      return context.threadData.getContext().getCurrentUser().isAdmin();
   }
}
