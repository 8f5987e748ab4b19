package wc.browser.advancedSettings.filterSettings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import unnamed.BrowserCgiData;
import unnamed.ListMatcher;
import unnamed.GroupUpdateOperation;
import unnamed.GroupsReloadJob;
import unnamed.PropertyTable;
import unnamed.Category;
import unnamed.PolicyException;
import unnamed.PolicyRegistry;
import unnamed.PolicyValidator;
import unnamed.DateFormatter2;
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
import wc.browser.common.browserSearchMultipleGroupsAndIds;
import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;
import wc.utils.jobqueue.jobQueue;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.policy.policyData;
import wc.utils.policy.policyDataBlockContent;
import wc.utils.utilBlockedContentGroupInfo;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwButton;
import wc.utils.wfw.wfwCheckbox;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwGai;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwListbox;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwProblemSolution;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextArea;
import wc.utils.wfw.wfwTextEntry;

/**
 * Blocking Web Content configuration screen
 */
public class browserBlockContentDisplayAdv extends BrowserPage
{	
	/** Logging tag */
	private static final String logTag = "browserBlockContentDisplayAdv";

	/**
	 * Page text item aliases to identify location in the PropertyTable
	 */
	private final static int ITEM_TITLE = 0;
	private final static int ITEM_SELECT_POLICY = 1;
	private final static int ITEM_AVAILABLE_POLICIES = 2;
	private final static int ITEM_SELECTED_POLICY = 3;
	private final static int ITEM_POLICY_NOTE = 4;
	private final static int ITEM_PREDEFINED_SECTION = 5;
	private final static int ITEM_CUSTOM_SECTION = 6;
	private final static int ITEM_RESULTS_TITLE = 7;
	private final static int ITEM_RESULTS_SECTION = 8;
	private final static int ITEM_STATUS_LABEL = 9;
	private final static int ITEM_POLICY_NAME_LABEL = 10;
	private final static int ITEM_COUNT = 11;
	
	/** HTML built for the policy editor */
	private StringBuffer contentBuffer = null;
	
	/** Holds the job ID of the task enqueued for this submit */
	private int enqueuedJobId = 0;
	
	/** Builds the group and ID selection section */
	private wfwGai gai = null;
	
	/** Holds exception returned by policy validator */
	private PolicyException policyException = null;
	
	/** Holds result of policy creation */
	private String resultMessage = "";
	
	/** Name of policy */
	private String selectedPolicyName = "";
	
	/** Flags if the put method has started , i.e. will we print out a policy editor or results */
	private boolean putStarted = false;
	
	/** If true, policy has been deleted */
	private boolean deleted = false;
	
	/** True if search pending */
	private boolean searchPending = false;
	
	/** Page text for this screen */
	public static PropertyTable pageText = null;

	public browserBlockContentDisplayAdv()
	{
	}

	/**
	 * Creates the screen for the given context
	 * @param context The WebApplication context reference
	 */
	public browserBlockContentDisplayAdv( WebApplication context )
	{
		super.context = context;
		
		// pageText is static and shared by every instance, so only the first constructed screen
		// loads the text; later screens reuse the filled table.
		if ( pageText == null )
		{
			pageText = new PropertyTable();
			applyPosition( pageText , ITEM_COUNT , 0 );
			initText();
		}

		initComponents();
	}

	/**
	 * Initializes the text data
	 */
	private void initText()
	{
		pageText.setPropertiesPath( "webServerBrowserScreens" );
		pageText.setPropertiesPath( endPosition );
		
		pageText.setDefault( ITEM_TITLE , "Advanced Settings - Filter Settings - Block Web Content" );
		pageText.setKey( ITEM_TITLE , "advancedsettings.filtersettings.blockcontent.title" );

		pageText.setDefault( ITEM_SELECT_POLICY , "Select Policy" );
		pageText.setKey( ITEM_SELECT_POLICY , "advancedsettings.filtersettings.filter.blockcategories.policy.title" );
		
		pageText.setDefault( ITEM_AVAILABLE_POLICIES , "Available Policies:" );
		pageText.setKey( ITEM_AVAILABLE_POLICIES , "advancedsettings.filtersettings.filter.blockcategories.policy.select.label" );
		
		pageText.setDefault( ITEM_SELECTED_POLICY , "Selected Policy:" );
		pageText.setKey( ITEM_SELECTED_POLICY , "advancedsettings.filtersettings.filter.blockcategories.policy.name.label" );
		
		pageText.setDefault( ITEM_POLICY_NOTE , "<B>Note:</B> Assigning Groups and/or IDs to the selected policy is optional." );
		pageText.setKey( ITEM_POLICY_NOTE , "advancedsettings.filtersettings.filter.blockcategories.policy.note.data" );

		pageText.setDefault( ITEM_PREDEFINED_SECTION , "Predefined Content Types" );
		pageText.setKey( ITEM_PREDEFINED_SECTION , "advancedsettings.filtersettings.blockcontent.pre.section.title" );
		
		pageText.setDefault( ITEM_CUSTOM_SECTION , "Custom Content (Add Manually)" );
		pageText.setKey( ITEM_CUSTOM_SECTION , "advancedsettings.filtersettings.blockcontent.list.title" );

		pageText.setDefault( ITEM_RESULTS_TITLE , "Advanced Settings - Filter Settings - Block Web Categories Results" );
		pageText.setKey( ITEM_RESULTS_TITLE , "advancedsettings.filtersettings.filter.blockcategories.submit.title" );
		
		pageText.setDefault( ITEM_RESULTS_SECTION , "Block Web Categories Results" );
		pageText.setKey( ITEM_RESULTS_SECTION , "advancedsettings.filtersettings.filter.blockcategories.submit.section.title" );

		pageText.setDefault( ITEM_STATUS_LABEL , "Status:" );
		pageText.setKey( ITEM_STATUS_LABEL , "advancedsettings.filtersettings.filter.blockcategories.submit.status" );
		
		pageText.setDefault( ITEM_POLICY_NAME_LABEL , "Policy Name:" );
		pageText.setKey( ITEM_POLICY_NAME_LABEL , "advancedsettings.filtersettings.filter.blockcategories.submit.policyname" );
		
		pageText.fillFromProperties();
	}
	
	/**
	 * Instantiate persistant UI objects
	 */
	private void initComponents()
	{
		super.page       = new wfwPage();
		super.body       = new wfwBody();
		super.form       = new wfwForm();
		section = new wfwSection();
		super.elementBase = new SubmitButton();
		button = new wfwButton();
		super.calendarRenderer    = new LabelComponent();
		super.hidden     = new wfwHidden();
		pulldown         = new wfwPulldown();
		super.selector     = new DataLabel();
		super.textEntry = new wfwTextEntry();
		super.textArea = new wfwTextArea();
		checkbox         = new wfwCheckbox();
		gai = new wfwGai();
		fieldGroup = new CloseButton();
		super.view       = new ErrorPopup();
		super.problemSolution   = new wfwProblemSolution();
		listbox          = new wfwListbox();
	}

	/**
	 * Processes the submitted form: starts a group search, deletes a policy
	 * or adds/modifies a policy
	 * 
	 * @throws Exception
	 */
	@Override
	public void initialize() throws Exception
	{
		
		if ( logging.getInstance().pminReady() )
			logging.getInstance().pmin( logTag , "putData" , "BEGIN..." );
		
		putStarted = true;
		
		String searchParam = super.context.cgiParser.getParameter( "Search" );

		// If we are performing a group search, don't do anything else
		if ( !searchParam.equals( "Search" ) )
		{
			
			searchPending = false;
		
			// Use the PolicyValidator to determine that the submission has been properly formatted
			try
			{
				PolicyValidator.validate( super.context , "BLOCK_CONTENT" );
			}
			catch ( PolicyException pe )
			{
				policyException = pe;
				
				if ( logging.getInstance().perrReady() )
					logging.getInstance().perr( logTag , "putData" , "RETURNED (" + pe.getCode() + ")" );
			}
			
			// Criteria are valid
			if ( policyException.isSuccess() )
			{
				// Deletion runs either when the Delete button value is "delete" in any case, or
				// when the confirm popup answered yes.
				if ( super.context.cgiParser.getParameter( "Delete" ).equalsIgnoreCase( "delete" ) ||
					 super.context.cgiParser.isConfirmYes() )
				{
					if ( logging.getInstance().pminReady() )
						logging.getInstance().pmin( logTag , "putData" , "Deleting a policy" );
					
					policyData delPolicy = PolicyRegistry.getInstance().getPolicy( "BLOCK_CONTENT" , super.context.cgiParser.getSelectedPolicy() );
					
					policyData defPolicy = PolicyRegistry.getInstance().getStartupPolicy( "Default" , "BLOCK_CONTENT" );
	
					if ( delPolicy != null && defPolicy != null )
					{
						// The deleted policy's groups and users are merged into the startup
						// Default policy, so its members keep a policy once it is removed.
						defPolicy.groupsGet().addAll( delPolicy.groupsGet() );
						defPolicy.usersGet().addAll( delPolicy.usersGet() );
						
						HashSet group = defPolicy.groupsGet();
						
						// After the merge, users whose group is already in Default are dropped, so
						// no user is listed individually when their group covers them.
						for ( Iterator uItr = defPolicy.usersGet().iterator() ; uItr.hasNext() ; )
						{
							String user = ( String ) uItr.next();
							
							if ( group.contains( new Long( ListMatcher.getGroupIdOfUser( user ) ) ) )
							{
								uItr.remove();
							}
						}
					}
					
					// The policy is removed and the registry saved before the reassignment job is
					// queued, so the job runs against the saved state without this policy.
					PolicyRegistry.getInstance().removePolicy( "BLOCK_CONTENT" , super.context.cgiParser.getSelectedPolicy() );
	
					PolicyRegistry.getInstance().save();
					
					// Queue up a job to reassign all groups and ids affected by this policy to now use the default policy
					GroupUpdateOperation job = new GroupUpdateOperation();
	
					// The job points every former member of the deleted policy at the policy uid
					// "Default".
					job.addField( "contentUid" , "Default" );
	
					
					if ( delPolicy != null )
					{
						job.groupsGet().addAll( delPolicy.groupsGet() );
	
						job.usersGet().addAll( delPolicy.usersGet() );
					}
					
					GroupsReloadJob task = new GroupsReloadJob( job );
					task.descriptionSet( "Deleting Block Web Content policy" );
					
					if ( super.context.config.isFilterPluginInstalled2() )
						task.setCacheManager( super.context.config.auditHandler );
					
					// enqueue returns -1 when the task was not queued; buildResults checks for
					// that value and shows the job queue error page.
					enqueuedJobId = jobQueue.getInstance().enqueue( task , true );
					
					deleted = true;
				}
				else
				{
					if ( logging.getInstance().pminReady() )
						logging.getInstance().pmin( logTag , "putData" , "Adding/Modifying policy" );
	
					policyDataBlockContent policy = new policyDataBlockContent();
	
	
					// Retrieve UID, if policy has no name, assign it a name anyway
					if ( !super.context.cgiParser.getPolicyNameValue().equals( "EMPTY" ) )
					{
						String uid = StringUtil.sanitizeFileName( super.context.cgiParser.getPolicyNameValue() );
						
						// Sanitized names longer than 55 characters are cut to their first 54. For
						// example, a 60-character name is stored as 54 characters.
						if ( uid.length() > 55 )
						{
							uid = uid.substring( 0 , 54 );
						}
						
						policy.uidSet( uid );
					}
					else
					{
						policy.uidSet( super.context.cgiParser.getSelectedPolicy() );
					}
	
					// Update the selected policy name label
					super.selector.configure( policy.uidGet() );
					
					selectedPolicyName = super.selector.buildLabelHtml();

					// Add User Groups and Individuals to Policy
					Object[] selected = super.context.cgiParser.getSelectedGroupsAndIds();
	
					policy.groupsGet().addAll( ( HashSet ) selected[ 0 ] );
	
					// Selected users whose group is also selected are not added individually,
					// because the group entry already covers them.
					for ( Iterator itr = ( ( HashSet ) selected[ 1 ] ).iterator() ; itr.hasNext() ; )
					{
						String userName = ( String ) itr.next();
						
						if ( !policy.groupsGet().contains( new Long( ListMatcher.getGroupIdOfUser( userName ) ) ) )
						{
							policy.userAdd( userName );
						}
					}
	
					// Blocked Content
					String categories = super.context.cgiParser.getBlockedContent();
	
					if ( !categories.equals( "EMPTY" ) )
					{
						// Entries may be separated by commas or line breaks, so pasted lists and
						// the textarea both work.
						ArrayList categoriesList = StringUtil.getTokenArrayList( categories , ",\r\n" );
						
						if ( categoriesList != null )
						{
							for ( Iterator itr = categoriesList.iterator() ; itr.hasNext() ; )
							{
								String item = ( ( String ) itr.next() ).trim();
								
								if ( !item.equals( "EMPTY" ) )
								{
									// Any entry containing "anonymous" turns on the anonymizer
									// flag instead of being stored as blocked content.
									if ( item.contains( "anonymous" ) )
									{
										// Just put something besides null so we will know this is checked
										policy.anonymizerExceptionsAdd( "true" );
									}
									// Content item is a folder
									else if ( item.endsWith( "/*" ) )
									{
										// Chomp the asterisk, a slash should still remain
										policy.setBlockedContent( item.substring( 0 , item.length() - 1 ) );
									}
									// Content item is a file. Content item must be a file if it contains a slash
									else if ( item.indexOf( "/" ) > 0 )
									{
										policy.setBlockedContent( item );
									}
									// There must have been an extension specified if there was no slash or asterisk included
									else if ( !item.startsWith( "." ) )
									{
										policy.setBlockedContent( "." + item );
									}
									else
									{
										policy.setBlockedContent( item );
									}
								}
							} // end loop
						}
					}
	
					// Check for Filename-specific Block Exceptions
					String exceptions = super.context.cgiParser.getParameter( "exceptions" );
	
					if ( !exceptions.equals( "EMPTY" ) )
					{
						Iterator itr = StringUtil.getTokenHashSet( exceptions , ",\r\n" ).iterator();
	
						while ( itr.hasNext() )
						{
							policy.exceptionsAdd( ( String ) itr.next() );
						}
					}
	
					// Check for Category Block Exceptions
					String selection = super.context.cgiParser.getParameter( "categories" );
	
					if ( !selection.equals( "EMPTY" ) )
					{
						// Category exceptions arrive one per line from the multi-select listbox,
						// each holding the category index used as the option value.
						HashSet selectionsSet = StringUtil.getTokenHashSet( selection , "\n" );
	
						for ( Iterator itr = selectionsSet.iterator() ; itr.hasNext() ; )
						{
							// A token that cannot be parsed becomes -1 instead of throwing an
							// exception.
							policy.categoryExceptionsAdd( Integer.valueOf( DateFormatter2.parseInt( -1 , ( String ) itr.next() ) ) );
						}
					}
	
					// Build list of the groups and users previously assigned to this policy. Those that are
					// not selected again are given the Default policy when the selected policy is committed to disk
					ArrayList unassignedGroupsAndUsers = new ArrayList();
	
					// This is the stored copy of the selected policy, not the Default policy. It
					// is null when a new policy is being created.
					policyData defPolicy = PolicyRegistry.getInstance().getPolicy( "BLOCK_CONTENT" , super.context.cgiParser.getSelectedPolicy() );
	
					policy.uidGet();
	
					// This instance of the policy will not be null if the user is editing
					// a previously existing policy.
					if ( defPolicy != null )
					{
						Iterator groupsItr = defPolicy.groupsGet().iterator();
	
						while ( groupsItr.hasNext() )
						{
							unassignedGroupsAndUsers.add( groupsItr.next() );
						}
	
						java.util.Set members = defPolicy.usersGet();
	
						for ( Iterator itr = members.iterator() ; itr.hasNext() ; )
						{
							unassignedGroupsAndUsers.add( itr.next() );
						}
	
						defPolicy.uidGet();
					}
	
					// Construct queue job
					GroupUpdateOperation job = new GroupUpdateOperation();
	
					job.addField( "contentUid" , policy.uidGet() );
	
					for ( Iterator itr = ( ( HashSet ) selected[ 0 ] ).iterator() ; itr.hasNext() ; )
					{
						Long gid = ( Long ) itr.next();
	
						// A selected group is removed from the candidate list both by its id and
						// by each of its names, since either form may have been recorded.
						ArrayList names = ListMatcher.getGroupNames( gid.longValue() );
	
						for ( Iterator nitr = names.iterator() ; nitr.hasNext() ; )
						{
							unassignedGroupsAndUsers.remove( nitr.next() );
						}
	
						unassignedGroupsAndUsers.remove( gid );
	
						job.groupAdd( gid );
					}
	
					// Add users to queue job
					for ( Iterator itr = ( ( HashSet ) selected[ 1 ] ).iterator() ; itr.hasNext() ; )
					{
						String username = ( String ) itr.next();
	
						unassignedGroupsAndUsers.remove( username );
	
						job.userAdd( username );
					}
	
					GroupsReloadJob task = new GroupsReloadJob( job );
					task.descriptionSet( "Modifying Block Web Content policies" );
					
					if ( super.context.config.isFilterPluginInstalled2() )
						task.setCacheManager( super.context.config.auditHandler );
					
					// The job for the new assignment is queued first. Its id is the one
					// buildResults checks, while the id of the reset job below is ignored.
					enqueuedJobId = jobQueue.getInstance().enqueue( task , true );
	
					// Reset the groups and users that are no longer assigned to this policy
					if ( unassignedGroupsAndUsers.size() > 0 )
					{
						// Construct queue job
						job = new GroupUpdateOperation();
	
						job.addField( "contentUid" , "Default" );
	
						for ( Iterator itr = unassignedGroupsAndUsers.iterator() ; itr.hasNext() ; )
						{
							Object obj = itr.next();
	
							// The candidate list mixes Long group ids and String user names, so
							// the element type decides which kind of assignment is made.
							if ( obj instanceof Long )
							{
								job.groupAdd( ( Long ) obj );
	
								PolicyRegistry.getInstance().assignGroup( "BLOCK_CONTENT" , "Default" , "" + obj , ListMatcher.getGroupNames( ( ( Long ) obj ).longValue() ) , "" );
							}
							else if ( obj instanceof String )
							{
								String userName = ( String ) obj;
	
								job.userAdd( userName );
	
								PolicyRegistry.getInstance().assignUser( "BLOCK_CONTENT" , "Default" , userName , "" + ListMatcher.getGroupIdOfUser( userName ) );
							}
						}
	
						task = new GroupsReloadJob( job );
						task.descriptionSet( "Resetting old Groups and Ids to default." );
						
						if ( super.context.config.isFilterPluginInstalled2() )
							task.setCacheManager( super.context.config.auditHandler );
						
						jobQueue.getInstance().enqueue( task , true );
					}
					
					// Remove the old instance of the policy from the registry and write the new one to disk
					PolicyRegistry.getInstance().removePolicy( "BLOCK_CONTENT" , super.context.cgiParser.getSelectedPolicy() );
					
					// The new policy's members are cleared from the registry before the policy is
					// added, so the policy being added keeps its own members.
					PolicyRegistry.getInstance().removeGroups( "BLOCK_CONTENT" , policy.groupsGet() );
	
					PolicyRegistry.getInstance().removeUsers( "BLOCK_CONTENT" , policy.usersGet() );
	
					PolicyRegistry.getInstance().addPolicy( "BLOCK_CONTENT" , policy );
	
					// The save comes last, so the file on disk reflects the removal, the member
					// clearing and the addition together.
					PolicyRegistry.getInstance().save();
	
					if ( logging.getInstance().pminReady() )
						logging.getInstance().pmin( logTag , "putData" , "OK: Success" );
				}
			}
			else
			{
				if ( logging.getInstance().pminReady() )
					logging.getInstance().pmin( logTag , "putData" , "ERROR: Problem with policy submission" );
			}
		}
		else
		{
			if ( logging.getInstance().pminReady() )
				logging.getInstance().pmin( logTag , "putData" , "Search for Groups and IDs" );
			
			searchPending = true;
		}
		
		if ( logging.getInstance().pminReady() )
			logging.getInstance().pmin( logTag , "putData" , "END..." );
	}

	/**
	 * Updates class variables based on the data returned by the form submission
	 */
	private void handleSubmitResult()
	{
		// Display the policy editor
		if ( !policyException.isSuccess() )
		{
			// On a validation failure, the message key and parameters from the exception drive the
			// problem/solution panel.
			super.problemSolution.setPropertyFilePath( policyException.getMessageKey() );
			super.problemSolution.setArguments( policyException.getParams() );
		}
		else
		{
			// Update the selected policy name label
			super.selector.configure( "Policy modified successfully" );

			resultMessage = super.selector.buildLabelHtml();
		}
	}

	/**
	 * Builds the section that allows the user to create 
	 * new persolicies or duplicate/delete existing policys
	 */
	private void buildPolicyEditor()
	{
		String entry;

		// The content lists are reloaded on every render, so the group checkboxes reflect the
		// current lists.
		cfsCfgMaster.listHolder.load();

		contentBuffer = new StringBuffer();

		// Build the required section labels
		section.set( pageText.getText( ITEM_SELECT_POLICY ) );

		// Falls back to state 0 when the context reports no state.
		int state = ( super.context.getState() != 0 ) ? super.context.getState() : 0;

		// Policy list
		String hiddenPath = WebMenuBuilder.toLinkPath( "/" + 
			super.context.sessionCache.menuTop + "/" + 
			super.context.sessionCache.menuSub + "/" + 
			super.context.sessionCache.menuPage + "/" + "hidden/index.html" );

		// Changing the pulldown loads the chosen policy through the hidden page path instead of
		// submitting the form.
		pulldown.set( super.context.cgiParser.getPolicyListKey() , "form1" , "loadPolicy(\\'" + hiddenPath + "\\', this.value );return false;" );

		// Construct dropdown to hold the policy names
		pulldown.add( "Create new policy" , "Create new policy" );

		for ( Iterator itr = PolicyRegistry.getInstance().getPolicies( "BLOCK_CONTENT" ) ; itr.hasNext() ; )
		{
			policyDataBlockContent policy = ( policyDataBlockContent ) itr.next();

			pulldown.add( policy.uidGet() , policy.uidGet() );
		}

		// "Create new policy" is listed first and selected by default, so a plain submit creates a
		// new policy unless another one is picked.
		pulldown.defaultSelectionSet( "Create new policy" );

		// Policy selection section
		section.add( pageText.getText( ITEM_AVAILABLE_POLICIES ) , pulldown.build( state ) );

		DeleteButton delete = new DeleteButton();
		delete.configure( delete.onclickPopupGet() );
		
		super.textEntry.set( super.context.cgiParser.getPolicyNameKey() , "40" , "form1" , "Enter new policy name here" );

		section.add( pageText.getText( ITEM_SELECTED_POLICY ) , super.textEntry.build() + delete.build( state ) );

		contentBuffer.append( section.build() );

		// Selected policy
		section.set( "Assign Groups and IDs" );

		// Configure a new gai
		StringBuffer buf = new StringBuffer();
		
		buf.append( gai.buildGaiSelectedBody( "Groups" , "IDs" , super.context.cgiParser.getGroupSelection() , super.context.cgiParser.getIdSelection() , "Search" ) );
		
		section.add( "TOP" , "10" , "", "TOP" , "90" , buf.toString() );

		super.selector.configure( pageText.getText( ITEM_POLICY_NOTE ) );

		section.add( "TOP" , "10" , "", "TOP" , "90" , super.selector.buildLabelHtml() );

		contentBuffer.append( section.build() );

		// Predefined content types
		section.set( pageText.getText( ITEM_PREDEFINED_SECTION ) );

		policyDataBlockContent startupPolicy = ( policyDataBlockContent ) PolicyRegistry.getInstance().getStartupPolicy( "Default" , "BLOCK_CONTENT" );

		// The field keys are copied into a new set, which is used both for the checkbox states and
		// for the custom content list.
		HashSet startupCatSet = new HashSet( startupPolicy.fieldsGet().keySet() );

		// Check for presence of Anonymizer Plugin
		if ( ( cfsCfgMaster.licenseFeatures.isAnonymizerInstalled() ) || ( cfsCfgMaster.licenseFeatures.isAnonymizerLicensed() ) )
		{
			checkbox.set( super.context.cgiParser.getBlockedContentKey() , "form1" );
			
			checkbox.add( "anonymous" , "(Anonymizers)" );

			// Only the Default startup policy decides the initial check states; the pulldown
			// selection is applied by loadPolicy on the client.
			if ( startupPolicy.isAnonymousProxyBlocked( "something" ) )
			{
				checkbox.setCheckedBox();
			}

			section.add( "Anonymous/Public Proxy:" , checkbox.build() );
		}

		for ( Iterator itr = cfsCfgMaster.listHolder.groupIterator() ; itr.hasNext() ; )
		{
			utilBlockedContentGroupInfo group = ( utilBlockedContentGroupInfo ) itr.next();

			String descriptor = group.getContentListForCheckbox();

			checkbox.set( super.context.cgiParser.getBlockedContentKey() , "form1" );
			checkbox.add( descriptor , "(" + descriptor + ")" );
			
			if ( cfsCfgMaster.listHolder.removeMatchingContent( startupCatSet , group ) )
			{
				checkbox.setCheckedBox();
			}
			
			section.add( group.nameGet() + ":" ,  checkbox.build() );
		}

		contentBuffer.append( section.build() );


		section.set( pageText.getText( ITEM_CUSTOM_SECTION ) );
		
		super.textArea.set( super.context.cgiParser.getBlockedContentKey() , "form1" , 8 , 25 );
		
		// Loop through all blocked content
		for ( Iterator contentItr = startupCatSet.iterator() ; contentItr.hasNext() ; )
		{
			String item = ( String ) contentItr.next();

			if ( item.endsWith( "/" ) )
			{
				item += "*";
			}
			
			super.textArea.add( item );
		}
		
		section.add( "TOP" , cfsCfgMaster.listHolder.getDefaultName() + ":" , "TOP" , super.textArea.build() );
		
		contentBuffer.append( section.build() );

		// Check for presence of Anonymizer Plugin
		if ( ( cfsCfgMaster.licenseFeatures.isAnonymizerInstalled() ) || ( cfsCfgMaster.licenseFeatures.isAnonymizerLicensed() ) )
		{
			// Custom filenames ( Make exceptions )
			section.set( "Allow Exact Filenames" );

			super.textArea.set( "exceptions" , "form1" , 8 , 60 );

			for ( Iterator itr = startupPolicy.exceptionsGet().iterator() ; itr.hasNext() ; )
			{
				entry = ( String ) itr.next();

				// Backslashes in filenames need to be double-backslashed for string to be processed correctly
				super.textArea.add( entry.replace( "\\" , "\\\\" ) );
			}

			section.add( "TOP" , "Filenames:" , "TOP" , super.textArea.build() );

			contentBuffer.append( section.build() );
		}

		// Category block exceptions
		section.set( "Exempt Categories" );

		listbox.set( "categories" , 5 , false );
		listbox.multipleSet();

		// Get the set of categories
		Set categories = listhackInterface.getInstance().getCategorySet();

		// Sort the set of categories
		Set sortedCategories = new TreeSet();

		// The TreeSet sorts the categories by their natural order, so the elements of the category
		// set must be mutually comparable.
		sortedCategories.addAll( categories );

		Category userid;

		for ( Iterator itr = sortedCategories.iterator() ; itr.hasNext() ; )
		{
			userid = ( Category ) itr.next();

			int index = listhackInterface.getInstance().getIndex( userid );

			// The option value is the category index, which is what putData parses back into
			// category exceptions.
			listbox.add( "" + index , userid.getName() );
		}

		for ( Iterator itr = startupPolicy.categoryExceptionsGet().iterator() ; itr.hasNext() ; )
		{
			Integer item = ( Integer ) itr.next();
			listbox.defaultSelectionAdd( "" + item );
		}

		section.add( "TOP" , "Categories:" , "TOP" , listbox.build( 0 ) );

		contentBuffer.append( section.build() );

		super.elementBase.configure( true , super.elementBase.onclickPopupGet() );

		contentBuffer.append( super.elementBase.build( state ) );

		// force separator between sections
		contentBuffer.append( super.form.breakGet() );
		// Two breaks are appended to force a separator below the submit button.
		contentBuffer.append( super.form.breakGet() );
	}

	/**
	 * Builds the HTML for this screen
	 * @return The HTML of the search, results or policy editor page
	 */
	@Override
	public String getContent()
	{
		String methodName = "build";
		
		
		String result;
		
		// searchPending is checked before putStarted, because putData also sets putStarted on a
		// search request.
		if ( searchPending )
		{
			// We're coming back from having done a group search
			browserSearchMultipleGroupsAndIds searchWin = new browserSearchMultipleGroupsAndIds( super.context );
	
			result = searchWin.buildSearch( super.context.sessionCache.menuPage );
		}
		else if ( putStarted )
		{
			// This is true whenever content is requested after the put method has been
			// called. Therefore, it must be true to build a result screen. The only 
			// situation in which a result would not be built is if the user decides to
			// search for a group and/or ID. There is a screen returned, but it is not 
			// an error, warning, or info result.
			result = buildResults();
		}
		else
		{
			result = buildDefault();
		}
	
		return result;
	}
	
	/**
	 * Builds the policy editor page
	 */
	public String buildDefault()
	{
		buildPolicyEditor();

		/////  Big page
		super.page.set( super.context.getProductName(), super.context.getProductType() );
		super.page.builtBySet( getClass(), "browserBlockContentDisplayAdv", "buildDefault" );

		super.page.add("<script type=\"text/javascript\" src=\"/include/ajax/zxml.js\"></script>\n");
		super.page.add("<link rel=\"stylesheet\" type=\"text/css\" href=\"/include/ajax/confirmstyles.css\"/>\n");
		super.page.add("<script type=\"text/javascript\" src=\"/include/ajax/confirm.js\"></script>\n");

		super.body.set( pageText.getText( ITEM_TITLE ), "title1", "", wfwBody.bgImage, 
				super.context.sessionCache.buildMenu( super.context.threadData.sessionGet().userGet().accountTypeGet() ) );

		addMasterScript();

		super.form.set("Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE");
		
		super.hidden.set( super.context.cgiParser.getParameterKey( BrowserCgiData.menuTopField ) , super.context.sessionCache.menuTop );
		
		super.form.add( super.hidden.build() );
		
		super.hidden.set( super.context.cgiParser.getParameterKey( BrowserCgiData.menuSubField ) , super.context.sessionCache.menuSub );
		
		super.form.add( super.hidden.build() );
		
		super.hidden.set( super.context.cgiParser.getParameterKey( BrowserCgiData.menuPageField ) , super.context.sessionCache.menuPage );
		
		super.form.add( super.hidden.build() );

		// Add the content buffer
		super.form.add( contentBuffer.toString() );

		// construct confirm widget
		StringBuffer javascript = new StringBuffer();
		
		javascript.append( "\n" );
		javascript.append( "<script language=\"javascript\">\n" );
		// The confirm widget is bound to the form's Delete button; a confirmed delete arrives as
		// isConfirmYes in putData.
		javascript.append( "var __a__ = new ConfirmWidgetControl( document.Form1.Delete );\n" );
		javascript.append( "__a__.setStaticMessage( \"Deleting a Block Web Content Policy could affect all users under this Policy.<br><br>Are you sure you want to remove this Policy?\" );\n" );
		javascript.append( "\n" );
		javascript.append( "</script>\n" );
		
		super.form.add( javascript );

		super.body.add( super.form.build());
		super.page.add( super.body.build( super.context ));
		
		return super.page.build();
	}

	/**
	 * Builds results page after processing is complete
	 */
	public String buildResults()
	{
		// Based on the results of the submission, build the HTML result message
		handleSubmitResult();
		
		if ( policyException.isSuccess() )
		{
			// -1 is what enqueue returns when the job could not be queued.
			if ( enqueuedJobId == -1 )
			{
				browserJobQueueError error = new browserJobQueueError( super.context );

				return error.getContent();
			}

			// Redirect to list
			String path = WebMenuBuilder.toLinkPath( "/" + 
				super.context.sessionCache.menuTop + "/" + 
				super.context.sessionCache.menuSub + "/" + 
				super.context.sessionCache.menuPage + "/index.html" );

			browserJobQueueAdd	page = new browserJobQueueAdd( super.context );

			// The script reloads the opener on the menu page and closes this window after 3000 ms.
			page.setErrorMessage( "window.opener.parent.location.replace('" + path + "');" + 
				"setTimeout( 'javascript:window.parent.close()', 3000 );" );

			return ( page.getContent() );
		}
		else
		{
			super.page.set( super.context.getProductName() , super.context.getProductType() );
			super.page.builtBySet( getClass() , "browserBlockContentDisplayAdv" , "buildResults" );
	
			super.view.set( pageText.getText( ITEM_RESULTS_TITLE ) , "title1" , "" , wfwBody.bgImage , "" );
	
			addMasterScriptToPage();
		
			super.form.set( "Form1" , wfwForm.actionNone , "POST" , wfwForm.actionNone , "NONE" );
			
			super.form.add( super.problemSolution.build() );
	
			fieldGroup.set();
			super.form.add( fieldGroup.build() );
	
			super.view.add( super.form.build() );
			
			super.page.add( super.view.build() );
		
			return super.page.build();
		}
	}

	/**
	 * Checks whether the current user is an administrator and the feature is licensed
	 * 
	 * @return True if the screen is allowed to be accessed; otherwise, false
	 */
	@Override
	public boolean isEnabled()
	{
		// Access requires both an admin user and the job queue license, since every change here is
		// applied through queued jobs.
		if ( ( super.context.threadData.sessionGet().userGet().isAdmin() ) && ( cfsCfgMaster.licenseFeatures.isJobQueueInstalled2() ) )
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	@Override
	public boolean isVisible()
	{
		// The page is shown only when the array reports secondaries.
		return array.getInstance().hasSecondaries();
	}
}
