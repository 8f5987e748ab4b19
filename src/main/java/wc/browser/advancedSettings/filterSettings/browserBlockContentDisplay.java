/*
 * Serves the Block Web Content screen. It renders a form to pick, name, delete and fill a
 * BLOCK_CONTENT policy, and applies a posted form to the shared PolicyRegistry. initialize handles
 * a submission and records its outcome in instance fields: searchMode, putDataStarted,
 * lastException and enqueuedJobId. getContent reads those fields to choose the group search form,
 * the results page or the blank policy form. Every registry change is saved, and each change to
 * group or ID assignment is also queued on jobQueue as a GroupsReloadJob tagged with a contentUid.
 * Screen labels come from one static PropertyTable shared by all instances.
 */
package wc.browser.advancedSettings.filterSettings;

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

import wc.browser.administration.jobqueue.browserJobQueueAdd;
import wc.browser.administration.jobqueue.browserJobQueueError;
import wc.browser.common.browserSearchMultipleGroupsAndIds;
import wc.utils.array.array;
import wc.utils.jobqueue.jobQueue;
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
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwProblemSolution;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextArea;
import wc.utils.wfw.wfwTextEntry;

public class browserBlockContentDisplay extends BrowserPage {
	static private final String TAG = "browserBlockContentDisplay";
	
	/**
	 * Filled by buildPolicyForm and read by buildDefault, so buildPolicyForm has to run before the
	 * form is assembled.
	 */
	private StringBuffer pageBuffer = null;
	/**
	 * Holds the id returned by the last enqueue in initialize; buildResults shows the job queue
	 * error page when it is -1. The orphan job enqueued later does not update it.
	 */
	private int enqueuedJobId 			= 0;
	private wfwGai groupSearchWidget									= null;
	/**
	 * Set only in the catch block around PolicyValidator.validate; initialize, handleSubmitResult
	 * and buildResults all branch on its isSuccess result.
	 */
	private PolicyException lastException 	= null;
	private String resultMessage 							= "";
	private String savedPolicyName 						= "";
	
	/**
	 * Set true as soon as initialize starts, so getContent builds the results page instead of the
	 * blank form.
	 */
	private boolean putDataStarted		= false;
	private boolean policyDeleted 			= false;
	/**
	 * True when the posted Search parameter equals "Search"; getContent then returns the group and
	 * ID search form and ignores every other field.
	 */
	private boolean searchMode 					= false;
	
	/**
	 * Created and filled once, by the first instance built with a context; later instances reuse
	 * the same rows.
	 */
	public static PropertyTable sharedText		= null;
	
	/**
	 * Row numbers into sharedText; TEXT_COUNT is one past the highest index, so a new last label
	 * needs its own index and TEXT_COUNT moved to follow it.
	 */
	private static final int TITLE_INDEX = 0;
	private static final int SELECT_POLICY_INDEX = 1;
	private static final int AVAILABLE_POLICIES_INDEX = 2;
	private static final int SELECTED_POLICY_INDEX = 3;
	private static final int NOTE_INDEX = 4;
	private static final int PREDEFINED_SECTION_INDEX = 5;
	private static final int CUSTOM_SECTION_INDEX = 6;
	private static final int SUBMIT_TITLE_INDEX = 7;
	private static final int SUBMIT_SECTION_INDEX = 8;
	private static final int STATUS_INDEX = 9;
	private static final int POLICY_NAME_INDEX = 10;
	private static final int TEXT_COUNT = POLICY_NAME_INDEX + 1;
	
	/**
	 * Leaves context, sharedText and every widget unset; only the context constructor prepares
	 * them.
	 */
	public browserBlockContentDisplay() {
		super();
	}

	public browserBlockContentDisplay( WebApplication context ) {
		super();

		super.context = context;

		// applyPosition is given TEXT_COUNT before initTexts allocates endPosition rows, so this
		// order has to be kept.
		if ( sharedText == null ) {
			sharedText = new PropertyTable();
			applyPosition(
					sharedText, TEXT_COUNT, 0 );
			initTexts();
		}
		initWidgets();
	} // browserBlockContentDisplay()
	
	/**
	 * Gives each row an English default and a property key under webServerBrowserScreens;
	 * fillFromProperties runs only after every row has both.
	 */
	private void initTexts() {
		sharedText.setPropertiesPath( "webServerBrowserScreens" );
		sharedText.allocateRows( endPosition );

		sharedText.setDefault(
			TITLE_INDEX,
			"Advanced Settings - Filter Settings - Block Web Content" );
		sharedText.setKey( TITLE_INDEX,
			"advancedsettings.filtersettings.blockcontent.title" );

		sharedText.setDefault( SELECT_POLICY_INDEX, "Select Policy" );
		sharedText.setKey(
			SELECT_POLICY_INDEX,
			"advancedsettings.filtersettings.filter.blockcategories.policy.title" );

		sharedText.setDefault( AVAILABLE_POLICIES_INDEX, "Available Policies:" );
		sharedText.setKey(
			AVAILABLE_POLICIES_INDEX,
			"advancedsettings.filtersettings.filter.blockcategories.policy.select.label" );

		sharedText.setDefault( SELECTED_POLICY_INDEX, "Selected Policy:" );
		sharedText.setKey(
			SELECTED_POLICY_INDEX,
			"advancedsettings.filtersettings.filter.blockcategories.policy.name.label" );

		sharedText.setDefault( NOTE_INDEX,
			"<B>Note:</B> Assigning Groups and/or IDs to the selected policy is optional." );
		sharedText.setKey( NOTE_INDEX,
			"advancedsettings.filtersettings.filter.blockcategories.policy.note.data" );

		sharedText.setDefault(
			PREDEFINED_SECTION_INDEX, "Predefined Content Types" );
		sharedText.setKey( PREDEFINED_SECTION_INDEX,
			"advancedsettings.filtersettings.blockcontent.pre.section.title" );

		sharedText.setDefault(
			CUSTOM_SECTION_INDEX, "Custom Content (Add Manually)" );
		sharedText.setKey( CUSTOM_SECTION_INDEX,
			"advancedsettings.filtersettings.blockcontent.list.title" );

		sharedText.setDefault( SUBMIT_TITLE_INDEX,
			"Advanced Settings - Filter Settings - Block Web Categories Results");
		sharedText.setKey( SUBMIT_TITLE_INDEX,
			"advancedsettings.filtersettings.filter.blockcategories.submit.title" );

		sharedText.setDefault( SUBMIT_SECTION_INDEX,
			"Block Web Categories Results" );
		sharedText.setKey( SUBMIT_SECTION_INDEX,
			"advancedsettings.filtersettings.filter.blockcategories.submit.section.title" );

		sharedText.setDefault( STATUS_INDEX, "Status:" );
		sharedText.setKey( STATUS_INDEX,
			"advancedsettings.filtersettings.filter.blockcategories.submit.status" );

		sharedText.setDefault( POLICY_NAME_INDEX, "Policy Name:" );
		sharedText.setKey( POLICY_NAME_INDEX,
			"advancedsettings.filtersettings.filter.blockcategories.submit.policyname" );

		sharedText.fillFromProperties();
	} // initTexts()

	/**
	 * Builds one widget of each kind per instance; the build methods reuse the same section,
	 * hidden, pulldown and checkbox objects, calling set again before each use.
	 */
	private void initWidgets() {
		super.page			= new wfwPage();
		super.body			= new wfwBody();
		super.form			= new wfwForm();
		section					= new wfwSection();
		super.elementBase	= new SubmitButton();
		button						= new wfwButton();
		super.calendarRenderer			= new LabelComponent();
		super.hidden		= new wfwHidden();
		pulldown					= new wfwPulldown();
		super.selector		= new DataLabel();
		super.textEntry		= new wfwTextEntry();
		super.textArea		= new wfwTextArea();
		checkbox					= new wfwCheckbox();
		groupSearchWidget			= new wfwGai();
		fieldGroup					= new CloseButton();
		super.view				= new ErrorPopup();
		super.problemSolution = new wfwProblemSolution();
	} // initWidgets()
	
	/**
	 * Handles a posted form along one of three paths: group search, policy delete, or policy add
	 * or modify. Work is done only when validation succeeds.
	 */
	@Override
	public void initialize() throws Exception {
		String MY_NAME = TAG;
		logging logger = logging.getInstance();
		if ( logger.pminReady() )
			logger.pmin( MY_NAME, "putData", "BEGIN..." );
		logger = null;

		this.putDataStarted	= true;

		if ( !super.context.cgiParser.getParameter( "Search" ).equals( "Search" ) ) {
			this.searchMode		= false;
			try {
				// A failure surfaces as a PolicyException, which is kept for buildResults to
				// report rather than thrown on.
				PolicyValidator.validate(
						super.context, "BLOCK_CONTENT" );
			} catch ( PolicyException e ) {
				this.lastException = e;
				
				logger = logging.getInstance();
				if ( logger.perrReady() )
					logger.perr( MY_NAME, "putData",
						"RETURNED ("  + e.getCode() +
						")" );
				logger = null;
			}
			if ( this.lastException.isSuccess() ) {
				// Deletion is requested either by a Delete value of "delete" in any case or by a
				// yes answer from the confirmation dialog.
				if ( ( super.context.cgiParser.getParameter( "Delete" ).equalsIgnoreCase( "delete" ) )
					|| ( super.context.cgiParser.isConfirmYes() ) ) {
					logger = logging.getInstance();
					if ( logger.pminReady() )
						logger.pmin( MY_NAME, "putData", "Deleting a policy" );
					logger = null;

					// The policy to delete is looked up by the uid chosen in the pulldown; it may
					// be absent, so null is checked below.
					policyData possibleOldPolicy =
						PolicyRegistry.getInstance()
							.getPolicy(
								"BLOCK_CONTENT",
								super.context.cgiParser.policySelectValue() );
					policyData startupPolicy =
						PolicyRegistry.getInstance()
						.getStartupPolicy(
								"Default",
								"BLOCK_CONTENT" );

					// assign old policy groups to default policy
					if ( ( possibleOldPolicy != null )
							&& ( startupPolicy != null ) ) {
						// Both are HashSet additions, so groups and users already in Default are
						// kept once.
						startupPolicy.groupsGet()
							.addAll(
								possibleOldPolicy.groupsGet() );
						startupPolicy.usersGet()
							.addAll(
								possibleOldPolicy.usersGet() );

						// remove some of the default groups and users that may
						// have just been added
						HashSet actualGroups = startupPolicy.groupsGet();
						// A user is dropped when its group is now in Default's groups. For
						// example, if Default now holds group 7 and user "u" resolves to group 7,
						// "u" is removed. Iterator.remove keeps the loop valid while it shrinks
						// the set.
						Iterator startupUser =
							startupPolicy.usersGet()
								.iterator();
						String userName		= "";
						while ( startupUser.hasNext() ) {
							userName = (String)startupUser.next();
							if ( actualGroups.contains(
									new Long( ListMatcher.getGroupIdOfUser( userName ) ) ) )
								startupUser.remove();
						} // while
					}

					// The policy is removed only after its members were copied to Default, and
					// save then persists both changes together.
					PolicyRegistry.getInstance()
						.removePolicy(
							"BLOCK_CONTENT",
							super.context.cgiParser.policySelectValue() );
					PolicyRegistry.getInstance().save();

					// The queued job carries the deleted policy's groups and users under
					// contentUid Default, matching the registry change made above.
					GroupUpdateOperation removeGroup = new GroupUpdateOperation();
					removeGroup.setProperty( "contentUid", "Default" );

					// possibleOldPolicy is only read here when it was found in the registry.
					if ( possibleOldPolicy != null ) {
						removeGroup.getGroups().addAll( possibleOldPolicy.groupsGet() );
						removeGroup.getUsers().addAll( possibleOldPolicy.usersGet() );
					}

					GroupsReloadJob remove = new GroupsReloadJob( removeGroup );
					remove.setDescription( "Deleting Block Web Content policy" );
					// A cache manager is attached only when the filter plugin is installed; the
					// same rule is applied to every job this class queues.
					if ( super.context.config.isFilterPluginInstalled2() )
						remove.setCacheManager( super.context.config.auditHandler );

					// buildResults treats a returned id of -1 as a queue failure.
					this.enqueuedJobId =
						jobQueue.getInstance().enqueue( remove, true );

					this.policyDeleted = true;
				} else {
					logger = logging.getInstance();
					if ( logger.pminReady() )
						logger.pmin( MY_NAME, "putData", "Adding/Modifying policy" );
					logger = null;

					policyDataBlockContent policy = new policyDataBlockContent();

					// When the name field reads "EMPTY", the new policy keeps the uid selected in
					// the pulldown. Otherwise the typed name is passed through sanitizeFileName
					// and shortened if it exceeds 55 characters.
					if ( super.context.cgiParser.policyNameFieldValue().equals( "EMPTY" ) )
						policy.uidSet( super.context.cgiParser.policySelectValue() );
					else {
						String uid = StringUtil.sanitizeFileName(
							super.context.cgiParser.policyNameFieldValue() );
						if ( uid.length() > 55 )
							uid = uid.substring( 0, 54 );
						policy.uidSet( uid );
					}

					// Get saved policy name for display if needed
					super.selector.configure( policy.uidGet() );
					this.savedPolicyName = super.selector.buildLabelHtml();

					// add groups and ids to policy
					Object[] result =
						super.context.cgiParser.getSelectedGroupsAndIds();
					policy.groupsGet().addAll( (HashSet) result[ 0 ] );

					Iterator selectedId = ((HashSet) result[ 1 ]).iterator();
					String id = "";
					// An ID is left out when its group is already selected. For example, with
					// group 12 selected, an ID belonging to group 12 is skipped, because the group
					// covers it.
					while ( selectedId.hasNext() ) {
						id = (String) selectedId.next();
						if ( ! policy.groupsGet().contains( 
								new Long( ListMatcher.getGroupIdOfUser( id ) ) ) )
							policy.userAdd( id );
					} // while

					// add custom content to policy
					String customEntries = super.context.cgiParser.contentFieldValue();
					String item = "";
					if ( ! customEntries.equals( "EMPTY" ) ) {
						ArrayList customs =
							StringUtil.getTokenArrayList(
									customEntries, ",\r\n" );
						if ( customs != null ) {
							Iterator itr = customs.iterator();
							while ( itr.hasNext() ) {
								item = ( (String)itr.next() );
								item = item.trim();
								if ( !item.equals( "EMPTY" ) ) {
									if ( item.endsWith( "/*" ) )
										policy.setBlockedContent(
											item.substring( 0, item.length() - 1 ) );
									else if ( item.indexOf( "/" ) > 0 )
										policy.setBlockedContent( item );
									else if ( ! item.startsWith( "." ) )
										policy.setBlockedContent( "." + item );
									else
										policy.setBlockedContent( item );
								}
							}
						}
					}
					// get the exceptions list
					String exceptions = super.context.cgiParser.getParameter( "exceptions" );
					// Exception entries use the same separators; the HashSet removes duplicates
					// before they are added.
					if ( exceptions != BrowserCgiData.EMPTY ) {
						Iterator itr = StringUtil.getTokenHashSet(
								exceptions, ",\r\n" ).iterator();
						while ( itr.hasNext() )
							policy.exceptionsAdd( (String)itr.next() );
					}

					// Collect the groups and ids of the previous version of
					// this policy; those not selected again below are orphaned
					ArrayList orphanedGroupsAndUsers = new ArrayList();

					// The previous version is found under the pulldown's uid, which can differ
					// from the new uid when the policy was given a new name.
					policyData oldpolicy =
						PolicyRegistry.getInstance()
							.getPolicy(
								"BLOCK_CONTENT",
								super.context.cgiParser.policySelectValue() );

					policy.uidGet();
					if ( oldpolicy != null ) {
						Iterator firstArg =
							oldpolicy.groupsGet().iterator();
						while ( firstArg.hasNext() ) {
							orphanedGroupsAndUsers.add( firstArg.next() );
						}

						firstArg = oldpolicy.usersGet().iterator();
						while ( firstArg.hasNext() ) {
							orphanedGroupsAndUsers.add( firstArg.next() );
						}
						oldpolicy.uidGet();
					}

					// Job assigning the selected groups and ids to this policy
					GroupUpdateOperation addGroup = new GroupUpdateOperation();
					addGroup.setProperty( "contentUid", policy.uidGet() );

					new ArrayList();
					Long groupId;

					// Each reselected group takes itself out of the orphan list, along with every
					// entry getGroupNames returns for it. ArrayList.remove drops only the first
					// match of each value. For example, old groups {3,5} with ID "a", resubmitted
					// as group 3 and ID "a", leave only 5 orphaned.
					Iterator groupIndex = ((HashSet) result[ 0 ]).iterator();
					while ( groupIndex.hasNext() ) {
						groupId = (Long) groupIndex.next();
						
						Iterator items =
							ListMatcher.getGroupNames(
									groupId.longValue() ).iterator();
						while ( items.hasNext() ) {
							orphanedGroupsAndUsers.remove( items.next() );
						} // while

						orphanedGroupsAndUsers.remove( groupId );

						addGroup.addGroup( groupId );
					} // while

					Iterator AllIds = ( (HashSet) result[ 1 ] ).iterator();
					String pageId = "";

					while ( AllIds.hasNext() ) {
						pageId = (String) AllIds.next();
						orphanedGroupsAndUsers.remove( pageId );
						addGroup.addUser( pageId );
					}

					// This job is enqueued before the orphan job, and only its id is kept for the
					// results page.
					GroupsReloadJob create = new GroupsReloadJob( addGroup );
					create.setDescription( "Modifying Block Web Content policies" );
					if ( super.context.config.isFilterPluginInstalled2() )
						create.setCacheManager( super.context.config.auditHandler );

					this.enqueuedJobId =
						jobQueue.getInstance().enqueue( create, true );

					// Move orphaned groups and ids back to the default policy
					if ( orphanedGroupsAndUsers.size() > 0 ) {
						GroupUpdateOperation addOrphesGroup = new GroupUpdateOperation();
						addOrphesGroup.setProperty( "contentUid", "Default" );
						Iterator orphesIndex =
							orphanedGroupsAndUsers.iterator();

						Object orph;
						Long group;
						String user = "";

						while ( orphesIndex.hasNext() ) {
							orph = orphesIndex.next();
							if ( orph instanceof Long ) {
								group = (Long) orph;
								addOrphesGroup.addGroup( group );

								PolicyRegistry.getInstance()
										.assignGroup(
											"BLOCK_CONTENT", "Default",
											group + "",
											ListMatcher.getGroupNames(
												group.longValue() ), "" );
							} else if ( orph instanceof String ) {
								user = (String) orph;

								addOrphesGroup.addUser( user );

								PolicyRegistry.getInstance()
									.assignUser( "BLOCK_CONTENT", "Default",
															 user,
															 ListMatcher.getGroupIdOfUser( user ) + "" );
							}
						} // while

						GroupsReloadJob adds = new GroupsReloadJob( addOrphesGroup );
						adds.setDescription( "Resetting old Groups and Ids to default." );
						if ( super.context.config.isFilterPluginInstalled2() )
							adds.setCacheManager( super.context.config.auditHandler );

						jobQueue.getInstance().enqueue( adds, true );
					}

					// The old entry is removed before the new one is added. A policy saved under
					// the same uid therefore replaces it, and a renamed one leaves nothing under
					// the old uid.
					PolicyRegistry.getInstance()
						.removePolicy(
							"BLOCK_CONTENT",
							super.context.cgiParser.policySelectValue() );
					// removeGroups and removeUsers are given the new policy's members before it is
					// added, so the policy being added is not itself affected.
					PolicyRegistry.getInstance()
						.removeGroups(
							"BLOCK_CONTENT", policy.groupsGet() );
					PolicyRegistry.getInstance()
						.removeUsers(
							"BLOCK_CONTENT", policy.usersGet() );
					PolicyRegistry.getInstance().addPolicy(
							"BLOCK_CONTENT", policy );
					PolicyRegistry.getInstance().save();

					logger = logging.getInstance();
					if ( logger.pminReady() )
						logger.pmin( MY_NAME, "putData", "OK: Success" );
					logger = null;
				}
			} else {
				logger = logging.getInstance();
				if ( logger.pminReady() )
					logger.pmin( MY_NAME, "putData", "ERROR: Problem with policy submission" );
				logger = null;
			}
		} else {
			logger = logging.getInstance();
			if ( logger.pminReady() )
				logger.pmin( MY_NAME, "putData", "Search for Groups and IDs" );
			logger = null;

			this.searchMode		= true;
		}

		logger = logging.getInstance();
		if ( logger.pminReady() )
			logger.pmin( MY_NAME, "putData", "END..." );
		logger = null;
	} // initialize()

	/**
	 * A failure fills the problem/solution widget from the exception's message key and parameters.
	 * A success only prepares a label in resultMessage.
	 */
	private void handleSubmitResult() {
		String fileName = "";
		if ( ! this.lastException.isSuccess() ) {
			super.problemSolution.setPropertyFilePath(
				this.lastException.getMessageKey() );
			super.problemSolution.setArguments(
				this.lastException.getParams() );
		} else {
			super.selector.configure( "Policy modified successfully" );
			this.resultMessage = super.selector.buildLabelHtml();
		}
	} // handleSubmitResult()

	private void buildPolicyForm() {
		// The list holder is loaded first because groupIterator, removeMatchingContent and
		// getDefaultName below read from it.
		super.context.config.listHolder.load();

		//Form
		//Add new panel
		//Select panel
		//Asign Groups and IDs
		//Submit
		this.pageBuffer = new StringBuffer();

//--------------------------------------------------------------------------------
//Panel for Choosing policies
//--------------------------------------------------------------------------------
		this.section.set(
			browserBlockContentDisplay.sharedText.getValue( SELECT_POLICY_INDEX ) );

		// Zero whenever getState returns zero, and otherwise the state itself.
		int state = super.context.getState() != 0 ? super.context.getState() : 0;

		// The pulldown script loads hidden/index.html under the same three row levels as the
		// current screen.
		String path = "/"
			+ super.context.sessionCache.rowL1
			+ "/"
			+ super.context.sessionCache.rowL2
			+ "/"
			+ super.context.sessionCache.rowL3
			+ "/hidden/index.html";
		path = super.context.sessionCache.toLinkPath(
				path );

		this.pulldown.set(
			super.context.cgiParser.policySelectName(),
			"form1",
			"loadPolicy(\\'" + path + "\\', this.value );return false;" );

		// "Create new policy" is listed first and preselected. Each registry policy follows, using
		// its uid as both label and value.
		this.pulldown.add("Create new policy", "Create new policy");

		Iterator policies = PolicyRegistry.getInstance().getPolicies( "BLOCK_CONTENT" );
		while ( policies.hasNext() ) {
			// The cast requires every BLOCK_CONTENT policy in the registry to be a
			// policyDataBlockContent; any other type throws ClassCastException.
			policyDataBlockContent data = (policyDataBlockContent)policies.next();
			this.pulldown.add( data.uidGet(), data.uidGet() );
		}
		this.pulldown.defaultSelectionSet( "Create new policy" );

		this.section.add(
			browserBlockContentDisplay.sharedText.getValue( AVAILABLE_POLICIES_INDEX ),
			this.pulldown.build(super.context.getState()));

		// The confirm script added in buildDefault is bound to this form's Delete element.
		DeleteButton deleteButton = new DeleteButton();
		deleteButton.configure( deleteButton.onclickPopupGet() );

		super.textEntry.set(
			super.context.cgiParser.policyNameFieldName(),
			"40",
			"form1",
			"Enter new policy name here" );
		this.section.add(
			browserBlockContentDisplay.sharedText.getValue( SELECTED_POLICY_INDEX ),
			super.textEntry.build()
			+ deleteButton.build(super.context.getState()) );

		this.pageBuffer.append( this.section.build() );

//--------------------------------------------------------------------------------
//Assign Groups and IDs
//--------------------------------------------------------------------------------
		this.section.set( "Assign Groups and IDs" );
		StringBuffer buffer = new StringBuffer();

		// The "Search" name passed here is the parameter initialize checks to enter search mode.
		buffer.append(
			this.groupSearchWidget.buildGaiSelectedBody(
				"Groups", "IDs",
				super.context.cgiParser.groupsFieldName(),
				super.context.cgiParser.idsFieldName(), "Search" ) );
		this.section.add( "TOP", "10", "", "TOP", "90", buffer.toString() );

		super.selector.configure(
			browserBlockContentDisplay.sharedText.getValue( NOTE_INDEX ) );
		this.section.add(
			"TOP", "10", "", "TOP", "90", super.selector.buildLabelHtml() );

		this.pageBuffer.append( this.section.build() );

//--------------------------------------------------------------------------------
//Predefined Content Types
//--------------------------------------------------------------------------------
		this.section.set(
			browserBlockContentDisplay.sharedText.getValue( PREDEFINED_SECTION_INDEX ) );

		StringBuffer contentList = new StringBuffer();

		// Both content sections are filled from the startup Default policy, which must exist; the
		// cast assumes its type.
		policyDataBlockContent startupPolicy = (policyDataBlockContent)PolicyRegistry.getInstance()
			.getStartupPolicy( "Default", "BLOCK_CONTENT" );

		// A copy of the key set is used, so removals made while matching groups do not touch the
		// policy's own fields.
		HashSet displayedItems = new HashSet(
				startupPolicy.fieldsGet().keySet() );

		utilBlockedContentGroupInfo group;

		Iterator groupsIds			=
			super.context.config.listHolder.groupIterator();
		String displayLine	= "";

		while ( groupsIds.hasNext() ) {
			group			= (utilBlockedContentGroupInfo)groupsIds.next();
			displayLine	= group.getContentListForCheckbox();

			// The checkbox is reset for each group and given the same field name as the custom
			// text area below.
			this.checkbox.set( super.context.cgiParser.contentFieldName(), "form1" );

			this.checkbox.add( displayLine, "(" + displayLine + ")" );

			// A true result pre-checks the group's box. Whatever is left in displayedItems
			// afterwards fills the custom text area.
			if ( super.context.config.listHolder.removeMatchingContent(
					displayedItems, group ) )
				this.checkbox.setCheckedBox();

			this.section.add(
				group.nameGet() + ":", this.checkbox.build() );
		}
		this.pageBuffer.append( this.section.build() );

//--------------------------------------------------------------------------------
//Custom Content Entries
//--------------------------------------------------------------------------------
		this.section.set( browserBlockContentDisplay.sharedText.getValue( CUSTOM_SECTION_INDEX ) );

		this.textArea.set(
			super.context.cgiParser.contentFieldName(), "form1", 8, 25 );

		Iterator contentIndex	= displayedItems.iterator();
		String item						= "";
		while ( contentIndex.hasNext() ) {
			// convert a directory into a display format which is the same as
			// the input  format.
			item	= (String)contentIndex.next();
			if ( item.endsWith( "/" ) )
				item += "*";
			this.textArea.add( item );
		} // while

		this.section.add(
			"TOP",
			super.context.config.listHolder.getDefaultName() + ":",
			"TOP",
			this.textArea.build() );

		this.pageBuffer.append( this.section.build() );
		
//--------------------------------------------------------------------------------
//Submit buttons
//--------------------------------------------------------------------------------
		super.elementBase.configure( true, super.elementBase.onclickPopupGet() );
		this.pageBuffer.append(
			super.elementBase.build(super.context.getState()));

		this.pageBuffer.append( super.form.breakGet() );
		this.pageBuffer.append( super.form.breakGet() );
	} // buildPolicyForm()

	/**
	 * Search mode wins over the other two cases. Otherwise the results page is built when
	 * initialize ran, and the blank form when it did not.
	 */
	@Override
	public String getContent() {
		String content = "build";

		if ( this.searchMode ) {
			browserSearchMultipleGroupsAndIds searchForm =
				new browserSearchMultipleGroupsAndIds( super.context );

			content =
				searchForm.buildSearch(
						super.context.sessionCache.rowL3 );
		} else {
			if ( this.putDataStarted )
				content = buildResults();
			else
				content = buildDefault();
		}

		return content;
	} // getContent()

	/**
	 * buildPolicyForm runs first because the form embeds pageBuffer, which only that call fills.
	 */
	public String buildDefault() {
		buildPolicyForm();

		super.page.set(
			super.context.getProductName(), super.context.getProductType() );
		super.page.builtBySet( getClass(), "browserBlockContentDisplay", "buildDefault" );

		super.page.add("<script type=\"text/javascript\" src=\"/include/ajax/zxml.js\"></script>\n");
		super.page.add("<link rel=\"stylesheet\" type=\"text/css\" href=\"/include/ajax/confirmstyles.css\"/>\n");
		super.page.add("<script type=\"text/javascript\" src=\"/include/ajax/confirm.js\"></script>\n");

		super.body.set(
			browserBlockContentDisplay.sharedText.getValue( TITLE_INDEX ),
			"title1", "",
			wfwBody.bgImage,
			super.context.sessionCache.toLinkPath(
					super.context.threadData.getSession().getAccount().accountTypeGet() ) );

		// The ajax confirm scripts added to the page above serve the Delete dialog appended at the
		// end of this form.
		addMasterScript();

		super.form.set(
			"Form1",
			wfwForm.actionNone,
			"POST",
			wfwForm.actionNone,
			"NONE" );

		// rowL1
		super.hidden.set(
			super.context.cgiParser.getParameterKey( BrowserCgiData.ROW_L1 ),
			super.context.sessionCache.rowL1 );
		super.form.add( super.hidden.build() );

		super.hidden.set(
			super.context.cgiParser.getParameterKey( BrowserCgiData.ROW_L2 ),
			super.context.sessionCache.rowL2 );
		super.form.add( super.hidden.build() );

		super.hidden.set(
			super.context.cgiParser.getParameterKey( BrowserCgiData.ROW_L3 ),
			super.context.sessionCache.rowL3 );
		super.form.add( super.hidden.build() );

		// The three hidden row fields precede the policy sections, so a post carries the current
		// screen's row path.
		super.form.add( this.pageBuffer.toString() );

		// Script to pop the confirm dialog
		StringBuffer sBuf = new StringBuffer();
		sBuf.append("\n<script language=\"javascript\">\n");
		// The widget wraps the Delete button; a confirmed delete then arrives in initialize
		// through isConfirmYes.
		sBuf.append("var __a__ = new ConfirmWidgetControl( document.Form1.Delete );\n");
		sBuf.append("__a__.setStaticMessage( \"Deleting a Block Web Content Policy could affect all users under this Policy.<br><br>Are you sure you want to remove this Policy?\" );\n");
		sBuf.append("\n");
		sBuf.append("</script>\n");
		super.form.add(sBuf);
		
		super.body.add( super.form.build() );

		super.page.add( super.body.build( super.context ) );

		return super.page.build();
	}

	/**
	 * A successful validation leads to a job page, or to the queue error page when enqueue
	 * returned -1. A failed validation leads to a page built from the problem/solution widget.
	 */
	public String buildResults() {
		String buffer = "";
		handleSubmitResult();

		if ( this.lastException.isSuccess() ) {
			if ( this.enqueuedJobId == -1  )
				buffer = new browserJobQueueError( super.context ).getContent();
			else {
				// For example, rows "a", "b", "c" give "/a/b/c/index.html" before toLinkPath
				// converts it.
				String href =
					"/"
						+ super.context.sessionCache.rowL1
						+ "/"
						+ super.context.sessionCache.rowL2
						+ "/"
						+ super.context.sessionCache.rowL3
						+ "/index.html";
				href = super.context.sessionCache.toLinkPath( href );

				browserJobQueueAdd add = new browserJobQueueAdd( super.context );

				// The script reloads the opener's parent at the screen's index page and closes the
				// window after 3000 milliseconds.
				add.setScript( "window.opener.parent.location.replace('" +
					href + "');" +
					"setTimeout( 'javascript:window.parent.close()', 3000 );" );

				buffer = add.getContent();
			}
		}
		else {
			super.page.set(
					super.context.getProductName(), super.context.getProductType() );
			super.page.builtBySet( getClass(), "browserBlockContentDisplay", "buildResults" );
			
			super.view.set(
				browserBlockContentDisplay.sharedText.getValue( SUBMIT_TITLE_INDEX ),
				"title1",
				"",
				wfwBody.bgImage,
				"" );
			// Unlike buildDefault, this page has no policy sections, only the problem/solution
			// output and the field group.
			addMasterScriptToPage();

			super.form.set("Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE" );

			super.form.add( super.problemSolution.build() );

//--------------------------------------------------------------------------------
//Panel for results
//--------------------------------------------------------------------------------
			this.fieldGroup.set();

			super.form.add( this.fieldGroup.build() );
			super.view.add( super.form.build() );
			super.page.add( super.view.build() );
			buffer = super.page.build();
		}
		return( buffer );
	} // buildResults()

	@Override
	public boolean isEnabled() {
		boolean enabled = false;

		// Enabled only for an admin account whose license enables the filter feature; every other
		// case returns false.
		if ( super.context.threadData.getSession().getAccount().isAdmin() ) {
			if ( super.context.config.licenseFeatures.isFilterFeatureEnabled() )
				enabled = true;
		}
		return enabled;
	} // isEnabled()
	
	@Override
	public boolean isVisible() {
		// Visible only when the array instance reports secondaries.
		array arrayInfo = array.getInstance();
		if ( arrayInfo.hasSecondaries() )
			return true;
		else
			return false;
	} // isVisible()

} // browserBlockContentDisplay
