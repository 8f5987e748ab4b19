package wc.browser.advancedSettings.reportSettings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import unnamed.BrowserCgiData;
import unnamed.ListMatcher;
import unnamed.GroupUpdateOperation;
import unnamed.GroupsReloadJob;
import unnamed.PropertyTable;
import unnamed.PolicyException;
import unnamed.PolicyRegistry;
import unnamed.PolicyValidator;
import unnamed.BrowserPage;
import unnamed.SubmitButton;
import unnamed.LabelComponent;
import unnamed.StringUtil;
import unnamed.ErrorPopup;
import unnamed.CloseButton;
import unnamed.DeleteButton;
import unnamed.DataLabel;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.browser.administration.jobqueue.browserJobQueueAdd;
import wc.browser.administration.jobqueue.browserJobQueueError;
import wc.utils.array.array;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.policy.policyData;
import wc.utils.policy.policyDataMaxIds;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwButton;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwGai;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwProblemSolution;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

/**
 * Builds the Maximum IDs web page. 
 * <p>
 * The Maximum IDs page allows the ID's displayed on policy reports to be modified. 
 * <p>
 * Maximum IDs is a specialized policy, in that it has a title (uid), groups (Groups), IDs (Ids), 
 * and only one value (max).
 **/
public class browserMaximumIDsDisplay extends BrowserPage 
   { 
   
   /**
    * The name of this class.
    */      
   private static final String 		 className = "browserMaximumIDsDisplay";
   
   /**
    * The index to the string that is the title of this policy.
    */
   private static final int MSG_TITLE_INDEX				   = 0;
   /**
    * The index to the string that is the title of the Select Policy section.
    */
   private static final int MSG_POLICY_TITLE_INDEX       = MSG_TITLE_INDEX + 1;
   /**
    * The index to the string, used in a label, showing the available policies.
    */
   private static final int MSG_AVAILABLE_POLICIES_INDEX	= MSG_POLICY_TITLE_INDEX + 1;
   /**
    * The index to the string used as a label, for the selected policy.
    */
   private static final int MSG_SELECTED_POLICY_INDEX		   = MSG_AVAILABLE_POLICIES_INDEX + 1;
   /**
    * The index to the string used to explain Policy Details.
    */
   private static final int MSG_NOTE_INDEX                = MSG_SELECTED_POLICY_INDEX + 1;
   /**
    * The index to the string that is the title of the Maximum IDs section.
    */
   private static final int MSG_SECTION_TITLE_INDEX       = MSG_NOTE_INDEX + 1;
   /**
    * The index to the string that is the label of the IDs section.
    */
   private static final int MSG_IDS_LABEL_INDEX           = MSG_SECTION_TITLE_INDEX + 1;
   /**
    * The index to the string that is the title of the results section displaying the status of the update.
    */
   private static final int MSG_RESULTS_TITLE_INDEX       = MSG_IDS_LABEL_INDEX + 1;
   /**
    * The index to the string that is the title of the Maximum IDs Results section.
    */
   private static final int MSG_RESULTS_SECTION_INDEX     = MSG_RESULTS_TITLE_INDEX + 1;
   /**
    * The index to the string that is the label of the status of this operation.
    */
   private static final int MSG_STATUS_INDEX              = MSG_RESULTS_SECTION_INDEX + 1;
   /**
    * The index to the string that is the label of the Policy Name.
    */
   private static final int MSG_POLICY_NAME_INDEX         = MSG_STATUS_INDEX + 1;
   
   /**
    * The total number of message strings.
    */
   private static final int MSG_COUNT                     = MSG_POLICY_NAME_INDEX + 1;
   //--------------------------------------------------------------------------
   /**
    * The StringBuffer to assign output information to forward on to the client machine.
    */      
   private StringBuffer output = null;
   
   /**
    * The wfwGai widget that has been built from the results.
    */
   private wfwGai gaiWidget = null;
   
   /**
    * Whether or not everything went right when adding/modifying a policy data.
    */
   private PolicyException policyException = null;
   
   private String pendingText = null;

   /**
    * The label built when the policy was modified successfully.
    */
   private String successMessage = null;
   
   /**
    * The label built from the name of the policy.
    */
   private String resultText = null;
   
   /**
    * Have you pressed the Save button?
    */
   private boolean processing = false;
      
   /**
    * Have you pressed the Delete button?
    */
   private boolean deleted = false;
   /**
    * Have you pressed the Search button?
    */
   private boolean searching = false;
   
   /**
    * The id of the Job that is processing this operation.  Used with the Job Queue.
    * A -1 indicates an error.
    */
   private int	jobId = 0;   
   
   /**
    * A array of objects that contain the Title information
    * for the message string.
    */
   public static PropertyTable messages = null;
   //--------------------------------------------------------------------------
   /**
    * Constructor. 
    */
   public browserMaximumIDsDisplay() 
      {
      super();
      }
   //--------------------------------------------------------------------------
   /**
    * Constructor.
    * @param context The BrowserContext to be used with this BrowserPage.
    */   
   public browserMaximumIDsDisplay( WebApplication context ) 
      {
      super();
      
      super.context = context;
   
      // The message table is static and is filled only on the first construction, so every later
      // instance shares the same strings.
      if( messages == null )
         {
         messages = new PropertyTable();
         // Positions run from MSG_TITLE_INDEX up to MSG_COUNT, so any new index has to sit before
         // MSG_COUNT, and MSG_COUNT has to stay last.
         applyPosition( messages, MSG_COUNT, MSG_TITLE_INDEX );
   
         loadMessages();
         }
      
      gaiWidget = new wfwGai();
            
      initWidgets();
      }
   //--------------------------------------------------------------------------------------
   /**
    * Load all the text strings that are going to be used on this page.
    */
   private void loadMessages()
      {
      messages.setBundleName( "webServerBrowserScreens" );
      messages.setPropertiesPath( endPosition );
		
		messages.setDefault( MSG_TITLE_INDEX, "Advanced Settings - Report Settings - Maximum IDs" );
		messages.setKey( MSG_TITLE_INDEX, "advancedsettings.reportsettings.maxid.title" );			
			
		messages.setDefault( MSG_POLICY_TITLE_INDEX, "Select Policy" );
		messages.setKey( MSG_POLICY_TITLE_INDEX, "advancedsettings.filtersettings.filter.blockcategories.policy.title" );			
			
		messages.setDefault( MSG_AVAILABLE_POLICIES_INDEX, "Available Policies:" );
		messages.setKey( MSG_AVAILABLE_POLICIES_INDEX, "advancedsettings.filtersettings.filter.blockcategories.policy.select.label" );			
			
		messages.setDefault( MSG_SELECTED_POLICY_INDEX, "Selected Policy:" );
		messages.setKey( MSG_SELECTED_POLICY_INDEX, "advancedsettings.filtersettings.filter.blockcategories.policy.name.label" );			
			
		messages.setDefault( MSG_NOTE_INDEX, "<B>Note:</B> Assigning Groups and/or IDs to the selected policy is optional." );
		messages.setKey( MSG_NOTE_INDEX, "advancedsettings.filtersettings.filter.blockcategories.policy.note.data" );			
            
      messages.setDefault( MSG_SECTION_TITLE_INDEX, "Set Maximum IDs Displayed Per Table" );
		messages.setKey( MSG_SECTION_TITLE_INDEX, "advancedsettings.reportsettings.maxid.section.title" );			
			
		messages.setDefault( MSG_IDS_LABEL_INDEX, "IDs:" );
		messages.setKey( MSG_IDS_LABEL_INDEX, "advancedsettings.reportsettings.maxid.value.label" );			
		
		messages.setDefault( MSG_RESULTS_TITLE_INDEX, "Advanced Settings - Report Settings - Maximum IDs Results" );
		messages.setKey( MSG_RESULTS_TITLE_INDEX, "advancedsettings.reportsettings.maxid.submit.title" );			
			
		messages.setDefault( MSG_RESULTS_SECTION_INDEX, "Maximum IDs Results" );
		messages.setKey( MSG_RESULTS_SECTION_INDEX, "advancedsettings.reportsettings.maxid.submit.section.title" );			
			
		messages.setDefault( MSG_STATUS_INDEX, "Status:" );
		messages.setKey( MSG_STATUS_INDEX, "advancedsettings.reportsettings.maxid.submit.status" );			
		
		messages.setDefault( MSG_POLICY_NAME_INDEX, "Policy Name:" );
		messages.setKey( MSG_POLICY_NAME_INDEX, "advancedsettings.reportsettings.maxid.submit.policyname" );			
			
		// This runs after every key and default is set, so a key that is missing from the
		// properties keeps its default text.
		messages.fillFromProperties();			      
      }
   //--------------------------------------------------------------------------------------
   /**
    * Initialize all the webwidget objects to their base states.
    */
   private void initWidgets()
      {
      page = new wfwPage();
      body = new wfwBody();
      form = new wfwForm();
      section = new wfwSection();
      elementBase = new SubmitButton();
      button = new wfwButton();
      calendarRenderer = new LabelComponent();
      hidden = new wfwHidden();
      pulldown = new wfwPulldown();
      selector = new DataLabel();
      super.textEntry = new wfwTextEntry();
      gaiWidget = new wfwGai();
      fieldGroup = new CloseButton();
      view = new ErrorPopup();
      problemSolution = new wfwProblemSolution();
      }
   //--------------------------------------------------------------------------------------
   /**
    *  Initialize the Object. 
    */      
   @Override
   public void initialize() throws Exception
      {
      if( logging.getInstance().pminReady() == true ) logging.getInstance().pmin( className, "putData", "BEGIN..." );      
        
      // This is set on every request, so any request that is not a search ends up on the results
      // page and never on the default form.
      processing = true;  //  Force build of the results.
   
      if( super.context.cgiParser.getParameter( "Search" ).equals( "Search" ) == false )
         {
         searching = false;
         
         //---------------------------------------------------------------------
         //  Normal processing of the page.
         try
            {
            PolicyValidator.validate( super.context, "MAX_IDS" );
            }
         catch( PolicyException pe )
            {
            policyException = pe;
   
            if( logging.getInstance().perrReady() == true ) logging.getInstance().perr( className, "putData", "RETURNED (" + pe.getCode () + ")" );
            }
   
         // If validate throws, policyException holds the failure. If it returns, policyException
         // is left as it was before, so this check needs it already set.
         if( policyException.isSuccess() == true ) 
            {
            // A typed Delete value or a confirmed yes both take the delete path.
            if( (super.context.cgiParser.getParameter( "Delete" ).equalsIgnoreCase( "delete" ) == true) // Delete Policy Button
                  || (super.context.cgiParser.isConfirmYes() == true ) )  // Did we press 'yes'?
               {
               if( logging.getInstance().pminReady() ) logging.getInstance().pmin( className, "putData", "Deleting a policy" );
               
               policyData policy = PolicyRegistry.getInstance().getPolicy( "MAX_IDS", context.cgiParser.getSelectedPolicyName() );
               
               policyData defaultPolicy = PolicyRegistry.getInstance().getStartupPolicy( "Default", "MAX_IDS" );
               
               if( (policy != null) && (defaultPolicy != null) )
                  {
                  // Groups of the removed policy are folded into the startup Default policy before
                  // removal, so they keep a Maximum IDs setting.
                  defaultPolicy.groupsGet().addAll( policy.groupsGet() );
                  }
               
               PolicyRegistry.getInstance().removePolicy( "MAX_IDS", context.cgiParser.getSelectedPolicyName() );
               
               PolicyRegistry.getInstance().save();
               
               //---------------------------------------------------------------------
               //  Place the job into the Job Queue.
               GroupUpdateOperation gro = new GroupUpdateOperation();
               gro.addField( "maxIdsUid", "Default" );
   
               // As with the guard above, these lines read policy only when it is present.
               if( policy != null )
                  {
                  gro.getGroupUids().addAll( policy.groupsGet() );
                  gro.getIdNames().addAll( policy.usersGet() );
                  }
               
               GroupsReloadJob t = new GroupsReloadJob( gro );
               t.setDescription( "Deleting Maximum IDs policy" );
               
               // The second argument is true here and in the other enqueue calls. A result of -1
               // marks a failed enqueue and leads to the job queue error page.
               jobId = jobQueue.getInstance().enqueue( t, true );
               
               deleted = true;
               }
            else 
               {
               if( logging.getInstance().pminReady() ) logging.getInstance().pmin( className, "putData", "Adding/Modifying policy" );
               
               policyDataMaxIds policy = new policyDataMaxIds();
               
               // "EMPTY" means no new name was typed, so the selected policy keeps its name.
               if( super.context.cgiParser.getPolicyNameValue().equals( "EMPTY" ) == false )
                  {
                  String sanitized = StringUtil.sanitizeFileName( context.cgiParser.getPolicyNameValue() );
                  
                  // Names longer than 55 characters are cut to the first 54, e.g. a 60-character
                  // name is saved as 54 characters.
                  if( sanitized.length() > 55 )
                     {
                     sanitized = sanitized.substring( 0, 54 );
                     }
                  
                  policy.uidSet( sanitized );
                  }
               else
                  {
                  policy.uidSet( context.cgiParser.getSelectedPolicyName() );
                  }
               
               selector.configure( policy.uidGet() );
               
               resultText = selector.buildLabelHtml();
               
               //---------------------------------------------------------------------
               //  Add all the selected Groups to this policy.
               Object[] groupsUids = context.cgiParser.getSelectedGroupsAndIds();
               // Index 0 of the returned array holds the selected group uids as a HashSet of Long.
               policy.groupsGet().addAll( ( HashSet )groupsUids[ 0 ] );

               //---------------------------------------------------------------------
               //  Add maximum ids to this policy.
               policy.setMaximumIds( super.context.cgiParser.getMaximumIdsValue() );

               //---------------------------------------------------------------------
               //  Collect the Groups of the old policy.
               policyData oldPolicy = PolicyRegistry.getInstance().getPolicy( "MAX_IDS", context.cgiParser.getSelectedPolicyName() ); 
               
               ArrayList oldGroups = new ArrayList();
               
               String policyKey = policy.uidGet();
               
               if( oldPolicy != null )
                  {
                  for( Object group : oldPolicy.groupsGet() )
                     {
                     oldGroups.add( group );
                     }
                     
                  // When the policy already exists, policyKey takes the stored uid, so a rename
                  // still refers to the old entry.
                  policyKey = oldPolicy.uidGet();
                  }               
               
               //---------------------------------------------------------------------
               //  Place the job into the Job Queue.
               GroupUpdateOperation gro = new GroupUpdateOperation();
               gro.addField( "maxIdsUid", policy.uidGet() );
   
               //---------------------------------------------------------------------
               //  Add all the new Groups and drop them from the old ones.
               ArrayList newGroupsAll = new ArrayList();

               // Each selected group is removed from the old groups both by its names and by its
               // uid, because the old set may hold either form. What is left afterwards is the
               // groups that were dropped.
               for( Object groupUid : ( HashSet )groupsUids[ 0 ] )
                  {
                  for( Object groupName : ListMatcher.getGroupNames( ( Long )groupUid ) )
                     {
                     oldGroups.remove( groupName );
                     }
                  
                  oldGroups.remove( groupUid );

                  gro.addGroupUid( ( Long )groupUid );
                  }  
               
               GroupsReloadJob t = new GroupsReloadJob( gro );
               t.setDescription( "Modifying Maximum IDs policies" );
               
               jobId = jobQueue.getInstance().enqueue( t, true );
               
               
               //---------------------------------------------------------------------
               //  Reset the Groups left over from the old policy to the Default policy.
               if( oldGroups.size() > 0 )
                  {
                  GroupUpdateOperation goro = new GroupUpdateOperation();
                  goro.addField( "maxIdsUid", "Default" );
                  
                  for( Object groupnameOrUid : oldGroups )
                     {
                     if( groupnameOrUid instanceof Long )
                        {
                        goro.addGroupUid( ( Long )groupnameOrUid );
                        PolicyRegistry.getInstance().assignGroup( "MAX_IDS", 
                                                                             "Default", 
                                                                             groupnameOrUid + "",
                                                                             ListMatcher.getGroupNames( ( Long )groupnameOrUid ),
                                                                             "" );
                                                                             
                           }
                        }
                  
                  //---------------------------------------------------------------------
                  //  Place the job into the Job Queue.
                  GroupsReloadJob job = new GroupsReloadJob( goro );
                  job.setDescription( "Resetting old Groups and Ids to default." );
                  
                  jobQueue.getInstance().enqueue( job, true );               
                  }
                  
               // The old entry is removed and the new members are removed from other MAX_IDS
               // policies before the add, so each group belongs to one policy only.
               PolicyRegistry.getInstance().removePolicy( "MAX_IDS", context.cgiParser.getSelectedPolicyName() );
               PolicyRegistry.getInstance().removeGroups( "MAX_IDS", policy.groupsGet() );
               PolicyRegistry.getInstance().removeUsers( "MAX_IDS", policy.usersGet() );
               
               PolicyRegistry.getInstance().addPolicy( "MAX_IDS", policy );
               
               // Registry changes stay in memory until save is called.
               PolicyRegistry.getInstance().save();
               
               if( logging.getInstance().pminReady() == true ) logging.getInstance().pmin( className, "putData", "OK: Success" );
               }
            }
         else
            {
            if( logging.getInstance().pminReady() == true ) logging.getInstance().pmin( className, "putData", "ERROR: Problem with policy submission" );
            }
         }      
      else
         {
         if( logging.getInstance().pminReady() == true ) logging.getInstance().pmin( className, "putData", "Search for Groups and IDs" );
         
         searching = true;
         }
         
      
      if( logging.getInstance().pminReady() == true ) logging.getInstance().pmin( className, "putData", "END..." );      
      }
   
   
   //--------------------------------------------------------------------------------------
   /**
    * A function used to build the Results text output.
    */ 
   private void handleResult()
      {
      String txt = "";
      
      // This needs policyException to be set, which happens only on the non-search path through
      // initialize.
      if( policyException.isSuccess() == false )
         {
         problemSolution.setPropertyFilePath( policyException.getMessageKey() );
         
         problemSolution.setArguments( policyException.getParams() );
         }
      else
         {
         selector.configure( "Policy modified successfully" );
                  
         successMessage = selector.buildLabelHtml();
         }
      }   
   //--------------------------------------------------------------------------------------
   /**
    * A function used to build the policy section in a string buffer.
    */  
   private void buildPolicyForm()
      {
      int state = 0;
      
      // A zero state from the context is ignored, and the local state stays at 0.
      if( super.context.getState() != 0 ) state = super.context.getState();
      
      output = new StringBuffer();
      
      section.set( messages.getValue( MSG_POLICY_TITLE_INDEX ) );
      
      String path = "/" + WebMenuBuilder.menuLevel1 + "/" + WebMenuBuilder.menuLevel2
                        + "/" + WebMenuBuilder.menuLevel3 + "/hidden/index.html";
                        
      path = WebMenuBuilder.toLinkPath(path);
                        
      //  Send off a Ajax call.
      pulldown.set( context.cgiParser.getPolicyListName(), "form1", "loadPolicy(\\'" + path + "\\', this.value );return false;" );
      pulldown.add( "Create new policy", "Create new policy" );

      Iterator policies = PolicyRegistry.getInstance().getPolicies( "MAX_IDS" );

      while ( policies.hasNext() == true )
      {
         policyDataMaxIds policy = ( policyDataMaxIds ) policies.next(); 

         pulldown.add( policy.uidGet(), policy.uidGet() );
      }

      // "Create new policy" is both the first entry and the default, so a form that has not been
      // touched creates a policy rather than editing one.
      pulldown.defaultSelectionSet( "Create new policy" );
      
      section.add( messages.getValue( MSG_AVAILABLE_POLICIES_INDEX ), pulldown.build( context.getState() ) ); 
      
      DeleteButton button = new DeleteButton();
      button.configure( button.onclickPopupGet() );
      
      // The name field holds up to 40 characters, but longer names are cut on save, at the limit
      // checked in initialize.
      textEntry.set( context.cgiParser.getNewPolicyFieldName(), "40", "form1", "Enter new policy name here" );
      
      section.add( messages.getValue( MSG_SELECTED_POLICY_INDEX ), 
                      textEntry.build() + button.build( context.getState() ) ); 
                      
      //  Add the section to the output. 
      output.append( section.build() );
      
      //----------------------------------------------------------------------------
      //  Build the first column for the Groups of this policy type.
      section.set( "Assign Groups" );

      StringBuffer buff = new StringBuffer();
      buff.append( gaiWidget.buildGaiSelectedBody( "Groups", "REMOVE", context.cgiParser.getGaiSelectedName(), 
                                                      context.cgiParser.getGaiSelectedValue(), "Search" ) );
      
      section.add( "TOP", "10", "", "TOP", "90",
                     buff.toString() ); 
              
      //  Add the 'Note' to the bottom of the policy section. 
      selector.configure( "<B>Note:</B> Assigning Groups to the selected policy is optional." );
      
      section.add( "TOP", "10", "", "TOP", "90", selector.buildLabelHtml() );
      
      //  Add the section to the output. 
      output.append( section.build() );
      
      section.set( messages.getValue( MSG_SECTION_TITLE_INDEX ) );
      
      // The IDs field is 8 wide with a default of "25".
      textEntry.set( context.cgiParser.getMaximumIdsFieldName(), "8", "form1", "25" ); 
      
      section.add( messages.getValue( MSG_IDS_LABEL_INDEX ),
                      textEntry.build( state ) ); 
      
      //  Add the section to the output. 
      output.append( section.build() );
      
      //  Add the buttons to the bottom of the form.
      elementBase.configure( true, elementBase.onclickPopupGet() );
      
      output.append( elementBase.build( context.getState() ) );
                           
      //  Add some more spaces at the bottom of the page.
      output.append( form.breakGet() );   
      output.append( form.breakGet() );
      } 
   //--------------------------------------------------------------------------------------
   /**
    * Get the content of this page. 
    */
   @Override
   public String getContent()
      { 
      // The "build" value is always replaced by one of the branches below.
      String theReturn = "build";
      
      // Search is checked before processing, because initialize sets processing even on a search.
      if( searching == true )
         {
         wc.browser.common.browserSearchMultipleGroups browser = 
               new wc.browser.common.browserSearchMultipleGroups( super.context );
         
         theReturn = browser.buildSearchPage( WebMenuBuilder.menuLevel3 );
         }
      else if( processing == true )
         {
         theReturn = buildResultsPage();
         }
      else
         {
         theReturn = buildDefaultPage();
         }
      
      return( theReturn );
      } 
   //----------------------------------------------------------------------------
   /**
    * Build the Default page for this page. 
    */
   public String buildDefaultPage()
      {
      buildPolicyForm();
      
      page.set( context.getProductName(), context.getProductType() );
      page.builtBySet( getClass(), className, "buildDefault" );
      
      page.add( "<script type=\"text/javascript\" src=\"/include/ajax/zxml.js\"></script>\n" );
      page.add( "<link rel=\"stylesheet\" type=\"text/css\" href=\"/include/ajax/confirmstyles.css\"/>\n" );
      page.add( "<script type=\"text/javascript\" src=\"/include/ajax/confirm.js\"></script>\n" );
    
      body.set( messages.getValue( MSG_TITLE_INDEX ), "title1", 
            WebMenuBuilder.toLinkPath( context.sessionCache.menuLevel1 ),
                   wfwBody.bgImage, WebMenuBuilder.toLinkPath( context.threadData.getSession().getUser().accountTypeGet() ) );
                    
      addMasterScript();
      
      form.set( "Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE" );
      
      //  ---------------------------------------------------------------------------------
      //  Add common hidden fields needed for normal navigation.
      hidden.set( context.cgiParser.getParameterKey( BrowserCgiData.ROW_L1 ), context.sessionCache.menuLevel1 );
      
      form.add( hidden.build() );
      
      hidden.set( context.cgiParser.getParameterKey( BrowserCgiData.ROW_L2 ), context.sessionCache.menuLevel2 );
      
      form.add( hidden.build() );
      
      hidden.set( context.cgiParser.getParameterKey( BrowserCgiData.ROW_L3 ), context.sessionCache.menuLevel3 );
      
      form.add( hidden.build() );
      //  ---------------------------------------------------------------------------------
      
      
      form.add( output.toString() );
      
      
      StringBuffer script = new StringBuffer();
      
      script.append( "\n<script language=\"javascript\">\n" );
      // This binds the confirm widget to the Delete button of Form1, so the form name set above
      // has to stay "Form1".
      script.append( "var __a__ = new ConfirmWidgetControl( document.Form1.Delete );\n" );
      script.append( "__a__.setStaticMessage( \"Deleting a Maximum IDs Policy could affect all users under this Policy.<br><br>Are you sure you want to remove this Policy?\" );\n" );
      script.append( "\n" );
      script.append( "</script>\n" );
      
      form.add( script );
      
      body.add( form.build() );
      
      page.add( body.build( context ) );
        
      return( page.build() );
      }
   //----------------------------------------------------------------------------
   /**
    * Build the results page for this operation.
    */
   public String buildResultsPage()
      {
      String theReturn = "buildResults";
      
      handleResult();
      
      if( policyException.isSuccess() == true )
         {  
         // A job id of -1 means the enqueue failed, so the job queue error page is shown.
         if( jobId == -1 )
            {
            theReturn = new browserJobQueueError( context ).getContent();
            }  
         else
            {
            String path = "/" + WebMenuBuilder.menuLevel1 + "/" + WebMenuBuilder.menuLevel2
                              + "/" + WebMenuBuilder.menuLevel3 + "/index.html";
                                              
            path = WebMenuBuilder.toLinkPath(path);          
                                          
            browserJobQueueAdd bjq = new browserJobQueueAdd( context );
            // On success the opener is reloaded to the section index, and the popup closes itself
            // after 3000 ms.
            bjq.configure( "window.opener.parent.location.replace('" + path + "');" 
                              + "setTimeout( 'javascript:window.parent.close()', 3000 );" );
            theReturn = bjq.getContent();
            }
         }
      else
         {
         page.set( context.getProductName(), context.getProductType() );
         page.builtBySet( getClass(), className, "buildResults" );
         
         view.set( messages.getValue( MSG_RESULTS_TITLE_INDEX ), "title1", "", wfwBody.bgImage, "" );
                    
         addMasterScriptToPage();
         
         form.set( "Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE" );
         
         form.add( problemSolution.build() );
         
         //  Add a bit of space to the bottom of the page.
         fieldGroup.set();
         form.add( fieldGroup.build() );
         
         view.add( form.build() );
      
         page.add( view.build() );
        
         theReturn = page.build();
         }
      
      return theReturn;
      }  
   //----------------------------------------------------------------------------
   /**
    * Is this BrowserPage enabled?
    * @return Is this BrowserPage enabled?
    */   
   @Override
   public boolean isEnabled()
      {
      return( (context.threadData.getSession().getUser().isAdmin() == true) && (context.config.licenseFeatures.isRestricted() == false) );
      }
   /**
    * Is this BrowserPage visible?
    * 
    * @return Is this BrowserPage visible?
    */
   @Override
   public boolean isVisible()
      {
      // The page is shown only when the array instance reports that secondaries exist.
      return array.getInstance().hasSecondaries();
      }
   }
