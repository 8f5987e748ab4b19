/*
 * Serves an admin page for editing abuse-threshold policies, each holding a 24-hour visit
 * threshold per category plus its assigned groups and IDs. The constructor counts the categories,
 * builds or re-offsets the label table shared by all instances, and creates the page widgets. When
 * a form is posted, initialize runs first and does one of three things: it switches to group and
 * ID search, deletes the selected policy, or saves a new or changed one in the THRESHOLD pool of
 * the policy registry and queues group reload jobs. It records the outcome in instance fields.
 * getContent then reads those fields to choose the search screen, the results page, or the form
 * built by buildDefault.
 */
package wc.browser.advancedSettings.reportSettings;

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
import unnamed.CategoryConstants;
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
import wc.utils.array.array;
import wc.utils.jobqueue.jobQueue;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.policy.policyData;
import wc.utils.policy.policyDataThreshold;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwButton;
import wc.utils.wfw.wfwComponent;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwGai;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwProblemSolution;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

/**
* Set the abuse thresholds screen.
*/
public class browserAbuseThresholdsDisplay extends BrowserPage
{

	// Constant must match the file name.
	private static final String CLASS_NAME = "browserAbuseThresholdsDisplay";

	// Property Table offsets
	private static final int LABEL_TITLE = 0;
	/**
	 * Each label offset is the previous one plus one, so rows run from 0 to 12 in the order
	 * buildLabels fills them; inserting a label means shifting every later constant.
	 */
	private static final int LABEL_SELECT_POLICY = LABEL_TITLE + 1;
	private static final int LABEL_AVAILABLE_POLICIES = LABEL_SELECT_POLICY + 1;
	private static final int LABEL_SELECTED_POLICY = LABEL_AVAILABLE_POLICIES + 1;
	private static final int LABEL_NOTE = LABEL_SELECTED_POLICY + 1;

	private static final int LABEL_RESULTS_TITLE = LABEL_NOTE + 1;
	private static final int LABEL_RESULTS_SECTION = LABEL_RESULTS_TITLE + 1;
	private static final int LABEL_STATUS = LABEL_RESULTS_SECTION +  1;
	private static final int LABEL_POLICY_NAME = LABEL_STATUS + 1;
	private static final int LABEL_KEY = LABEL_POLICY_NAME + 1;
	private static final int LABEL_SET_THRESHOLDS = LABEL_KEY + 1;
	private static final int LABEL_CATEGORIES = LABEL_SET_THRESHOLDS + 1;
	private static final int LABEL_VISITS = LABEL_CATEGORIES + 1;
	/**
	 * LABEL_COUNT is 13, one past the last label row, and the constructor passes it with the
	 * category count to applyPosition or applyOffset.
	 */
	private static final int LABEL_COUNT = LABEL_VISITS + 1;

	// Various local components...
	private StringBuffer pageBuffer = null;
	/**
	 * Display rows filled by buildPolicyForm in sorted category order; the constructor replaces
	 * these empty placeholders with arrays of categoryCount slots.
	 */
	private String[] categoryLabels = new String[0];
	private String[] categoryInputs = new String[0];
	/**
	 * Stays -1 until the context constructor reads the size of the category set.
	 */
	private int categoryCount = -1;
	private String[] categoryValues = new String[0];
	private wfwGai groupIdSelector = null;
	/**
	 * Holds the exception caught from policy validation in initialize; handleSubmitResult and
	 * buildResults read its success flag, message key and parameters.
	 */
	private PolicyException policyError = null;
	private String resultMessage = "";
	private String statusText = "";

	// Variables to alter flow of screen.
	private boolean isSubmitted = false;
	private boolean isDeleted   = false;
	/**
	 * Set only when the Search button posted; getContent checks it before isSubmitted.
	 */
	private boolean isSearching = false;
	/**
	 * Id returned by the job queue for the first reload job queued in initialize; buildResults
	 * shows the queue error page when it is -1.
	 */
	private int jobId = 0;

	// For quick reference - an offset map.
	public static PropertyTable labels = null;

	/**
	 * Leaves context, widgets and category arrays at their defaults, so the page-building methods
	 * need the context constructor.
	 */
	public browserAbuseThresholdsDisplay()
	{
	}

	/**
	* Sets up the labels and components of the screen.
	*
	* @param context the web application
	*/
	public browserAbuseThresholdsDisplay( WebApplication context )
	{
		super.context = context;
		// The category count fixes the size of the label and input arrays, and buildPolicyForm
		// writes one slot per category, so the set must not gain entries after construction.
		categoryCount = listhackInterface.getInstance().getCategorySet().size();

		// The label table is static, so only the first instance loads it from properties; later
		// instances only adjust it with applyOffset for the current category count.
		if ( labels == null )
		{
			labels = new PropertyTable();
			applyPosition( labels, LABEL_COUNT, categoryCount );
			buildLabels();
		}
		else
			applyOffset( labels, LABEL_COUNT, categoryCount );

		// Widgets are created before the arrays are sized; neither step depends on the other.
		createComponents();
		categoryLabels = new String[ categoryCount ];
		categoryInputs = new String[ categoryCount ];
	}

	/**
	* Load the screen labels.
	*/
	private void buildLabels()
	{
		// endPosition, position and startPosition are inherited bounds, and allocateRows must run
		// before any row is set.
		labels.setPropertiesPath( "webServerBrowserScreens" );
		labels.allocateRows( endPosition );

		// Title
		/* 0	Advanced Settings - Report Settings - Abuse Thresholds */
		labels.setDefault( LABEL_TITLE, "Advanced Settings - Report Settings - Abuse Thresholds" );
		labels.setKey( LABEL_TITLE, "advancedsettings.reportsettings.abusethresholds.title" );

		// Select Policy
		/* 1	Select Policy */
		labels.setDefault( LABEL_SELECT_POLICY, "Select Policy" );
		labels.setKey( LABEL_SELECT_POLICY, "advancedsettings.filtersettings.filter.blockcategories.policy.title" );

		/* 2	Available Policies: */
		labels.setDefault( LABEL_AVAILABLE_POLICIES, "Available Policies:" );
		labels.setKey( LABEL_AVAILABLE_POLICIES, "advancedsettings.filtersettings.filter.blockcategories.policy.select.label" );

		/* 3	Selected Policy: */
		labels.setDefault( LABEL_SELECTED_POLICY, "Selected Policy:" );
		labels.setKey( LABEL_SELECTED_POLICY, "advancedsettings.filtersettings.filter.blockcategories.policy.name.label" );

		/* 4	<B>Note:</B> Assigning Groups and/or IDs to the selected policy is optional. */
		labels.setDefault( LABEL_NOTE, "<B>Note:</B> Assigning Groups and/or IDs to the selected policy is optional." );
		labels.setKey( LABEL_NOTE, "advancedsettings.filtersettings.filter.blockcategories.policy.note.data" );

		// Results
		/* 5	Advanced Settings - Report Settings - Abuse Thresholds Results */
		labels.setDefault( LABEL_RESULTS_TITLE, "Advanced Settings - Report Settings - Abuse Thresholds Results" );
		labels.setKey( LABEL_RESULTS_TITLE, "advancedsettings.reportsettings.abusethresholds.submit.title" );

		/* 6	Abuse Thresholds Results */
		labels.setDefault( LABEL_RESULTS_SECTION, "Abuse Thresholds Results" );
		labels.setKey( LABEL_RESULTS_SECTION, "advancedsettings.reportsettings.abusethresholds.submit.section.title" );

		/* 7	Status: */
		labels.setDefault( LABEL_STATUS, "Status:" );
		labels.setKey( LABEL_STATUS, "advancedsettings.reportsettings.abusethresholds.submit.status" );

		/* 8	Policy Name: */
		labels.setDefault( LABEL_POLICY_NAME, "Policy Name:" );
		labels.setKey( LABEL_POLICY_NAME, "advancedsettings.reportsettings.abusethresholds.submit.policyname" );

		/* 9	Key: */
		labels.setDefault( LABEL_KEY, "Key:" );
		labels.setKey( LABEL_KEY, "advancedsettings.reportsettings.abusethresholds.key.label" );

		/* 10	Set Abuse Thresholds */
		labels.setDefault( LABEL_SET_THRESHOLDS, "Set Abuse Thresholds" );
		labels.setKey( LABEL_SET_THRESHOLDS, "advancedsettings.reportsettings.abusethresholds.thresholds.title" );

		/* 11	Categories (Classification) */
		labels.setDefault( LABEL_CATEGORIES, "Categories (Classification)" );
		labels.setKey( LABEL_CATEGORIES, "advancedsettings.reportsettings.abusethresholds.categories.label" );

		/* 12	Enter 24 Hour Visit Threshold */
		labels.setDefault( LABEL_VISITS, "Enter 24 Hour Visit Threshold" );
		labels.setKey( LABEL_VISITS, "advancedsettings.reportsettings.abusethresholds.visits.label" );

		// Walks rows two at a time from the inherited position up to startPosition, marking both
		// rows of each pair as loop markers.
		for ( int i=position; i < startPosition; i+=2 )
		{
			labels.setLoopMarkers( i );
			labels.setLoopMarkers( i + 1 );
		}

		// Runs last, after every key, default and marker is in place.
		labels.fillFromProperties();
	}

	/**
	* Create the page components.
	*/
	private void createComponents()
	{
		// Each instance gets fresh widgets. elementBase becomes the submit button, and fieldGroup
		// becomes the close button used on the error page.
		super.page = new wfwPage();
		super.body = new wfwBody();
		super.form = new wfwForm();
		section = new wfwSection();
		super.elementBase = new SubmitButton();
		super.button = new wfwButton();
		super.calendarRenderer = new LabelComponent();
		super.hidden = new wfwHidden();
		pulldown = new wfwPulldown();
		super.selector = new DataLabel();
		super.textEntry = new wfwTextEntry();
		groupIdSelector = new wfwGai();
		fieldGroup = new CloseButton();
		super.view = new ErrorPopup();
		super.problemSolution = new wfwProblemSolution();
	}

	/**
	* Processes the submitted form.
	*
	* @throws Exception
	*/
	@Override
	public void initialize()
		throws Exception
	{
		if ( logging.getInstance().pminReady() )
			logging.getInstance().pmin( CLASS_NAME, "putData", "BEGIN..." );

		// Every post marks the screen submitted, so getContent shows results unless the Search
		// branch below sets isSearching, which takes priority.
		isSubmitted = true;

		// The group and ID selector's Search button posts Search=Search; any other post is treated
		// as a policy save or delete.
		if ( !super.context.cgiParser.getParameter("Search").equals("Search") )
		{
			isSearching = false;

			try
			{
				// A validation failure arrives as a PolicyException. It is kept rather than
				// rethrown so that the results page can show its message.
				PolicyValidator.validate( super.context, "THRESHOLD" );
			}
			catch( PolicyException ee )
			{
				policyError = ee;

				if ( logging.getInstance().perrReady() )
					logging.getInstance().perr( CLASS_NAME, "putData", "RETURNED (" + ee.getCode() + ")" );
			}

			if ( policyError.isSuccess() )
			{
				// Deletion is chosen by a Delete value in any letter case, or by a yes from the
				// confirmation dialog.
				if ( super.context.cgiParser.getParameter("Delete").equalsIgnoreCase("delete")
					|| super.context.cgiParser.isConfirmYes() )
				{
					if ( logging.getInstance().pminReady() )
						logging.getInstance().pmin( CLASS_NAME, "putData", "Deleting a policy" );

					//Get the old policy
					policyData oldPolicy = PolicyRegistry.getInstance().getPolicy( "THRESHOLD",
						super.context.cgiParser.getPolicySelectValue() );
					// The Default startup policy takes over the deleted policy's groups and IDs.
					policyData defaultPolicy = PolicyRegistry.getInstance().getStartupPolicy( "Default",
						"THRESHOLD" );

					//Let's modify the default policy
					if ( oldPolicy != null && defaultPolicy != null )
					{
						defaultPolicy.groupsGet().addAll( oldPolicy.groupsGet() );
						defaultPolicy.usersGet().addAll( oldPolicy.usersGet() );

						// Users whose group is now in Default are then dropped, because the group
						// covers them. For example, if Default gains group 7 and user x belongs to
						// group 7, x is removed from the user set.
						HashSet groups = defaultPolicy.groupsGet();
						Iterator usersItr = defaultPolicy.usersGet().iterator();

						while ( usersItr.hasNext() )
						{
							if ( groups.contains( new Long( ListMatcher.getGroupIdOfUser(
								(String)usersItr.next() ) ) ) )
							{
								usersItr.remove();
							}
						}
					}

					// Removal and save happen even when the old policy was not found; the reload
					// job then carries only the Default uid field and no groups or IDs.
					PolicyRegistry.getInstance().removePolicy( "THRESHOLD",
						super.context.cgiParser.getPolicySelectValue() );
					PolicyRegistry.getInstance().save();
					GroupUpdateOperation fgp = new GroupUpdateOperation();

					fgp.addField( "thresholdUid", "Default" );
					if ( oldPolicy != null )
					{
						// The reload job reapplies Default to every group and ID of the deleted
						// policy.
						fgp.getGroupUids().addAll( oldPolicy.groupsGet() );           //Add the deleted policy's data here
						fgp.getIdNames().addAll( oldPolicy.usersGet() );
					}
					GroupsReloadJob jobTask = new GroupsReloadJob( fgp );
					jobTask.setDescription( "Deleting Abuse Threshold policy" );
					// The id from enqueue is kept for buildResults.
					jobId = jobQueue.getInstance().enqueue( jobTask, true );
					isDeleted = true;
				}
				else
				{
					if ( logging.getInstance().pminReady() )
						logging.getInstance().pmin( CLASS_NAME, "putData", "Adding/Modifying policy" );

					policyDataThreshold policy = new policyDataThreshold();

					// UID
					if ( !super.context.cgiParser.getPolicyNameValue().equals( "EMPTY" ) )
					{
						String uid = StringUtil.sanitizeFileName( super.context.cgiParser.getPolicyNameValue() );

						// Sanitized names longer than 55 characters are cut to 54. A 60-character
						// name becomes 54 characters, while a name of exactly 55 stays 55.
						if ( uid.length() > 55 )
							uid = uid.substring( 0, 54 );

						policy.uidSet( uid );
					}
					else
						policy.uidSet( super.context.cgiParser.getPolicySelectValue() );

					super.selector.configure( policy.uidGet() );
					statusText = super.selector.buildLabelHtml();

					// Group and IDs
					Object[] groupsandids = super.context.cgiParser.getSelectedGroupsAndIds();

					// Index 0 holds the selected group ids as Long values, and index 1 holds the
					// selected ID names as strings, as the casts here require.
					policy.groupsGet().addAll( (HashSet)groupsandids[0] );

					// IDs whose group is already selected are left out of the policy, because the
					// group covers them.
					for ( String name : (HashSet<String>)groupsandids[1] )
					{
						if ( !policy.groupsGet().contains(
							new Long( ListMatcher.getGroupIdOfUser( name ) ) ) )
						{
							policy.userAdd( name );
						}
					}

					// Each category's threshold is read from the categoryIndex<n> field that
					// buildPolicyForm named with the same registry index.
					Iterator itr = listhackInterface.getInstance().getCategorySet().iterator();

					while ( itr.hasNext() )
					{
						int i = listhackInterface.getInstance().getIndex( (Category)itr.next() );

						policy.setVisitThreshold( i,
							super.context.cgiParser.getParameter( "categoryIndex" + i ) );
					}

					//Now searching the old policy in the THRESHOLD pool
					ArrayList oldGroupAndIds = new ArrayList(); //Keeps track of old groups and old IDs
					// The previously selected policy's groups and IDs are collected so that any no
					// longer assigned can be returned to Default.
					policyData oldPolicy = PolicyRegistry.getInstance().getPolicy( "THRESHOLD",
							super.context.cgiParser.getPolicySelectValue() );

					if ( oldPolicy != null )
					{
						for ( Object obj : oldPolicy.groupsGet() )
							oldGroupAndIds.add( obj );

						for ( Object obj : oldPolicy.usersGet() )
							oldGroupAndIds.add( obj );
					}

					GroupUpdateOperation fgp = new GroupUpdateOperation();
					// This first job applies the new policy uid to every selected group and ID,
					// including IDs that were left out of the policy above.
					fgp.addField( "thresholdUid", policy.uidGet() );

					// A selected group, and each name getGroupNames returns for it, is taken off
					// the old list so it is not reset. Example: the old policy had group 5 and IDs
					// a and b, a is in group 5, and the new selection is group 5 and ID c; only b
					// remains to be reset.
					for ( Object obj : (HashSet)groupsandids[0] )
					{
						//remove the group's members here
						for ( Object son : ListMatcher.getGroupNames( ( (Long)obj ).longValue() ) )
							oldGroupAndIds.remove( son );

						oldGroupAndIds.remove( obj );
						fgp.addGroup( (Long)obj );
					}

					for ( Object obj : (HashSet)groupsandids[1] )
					{
						oldGroupAndIds.remove( obj );
						fgp.addId( (String)obj );
					}

					GroupsReloadJob jobTask = new GroupsReloadJob( fgp );
					jobTask.setDescription( "Modifying Abuse Threshold policies" );
					// Only this job's id is kept; the reset job below is queued without recording
					// its id.
					jobId = jobQueue.getInstance().enqueue( jobTask, true );

					//Let's reset the groups and IDs from the old policy to default
					if ( oldGroupAndIds.size() > 0 )
					{
						// Leftover old entries go back to Default both in a second reload job and
						// in the registry. Long entries are treated as groups and String entries
						// as IDs.
						fgp = new GroupUpdateOperation();
						fgp.addField( "thresholdUid", "Default" );

						for ( Object obj : oldGroupAndIds )
						{
							if ( obj instanceof Long )
							{
								fgp.addGroup( (Long)obj );
								PolicyRegistry.getInstance().assignGroup( "THRESHOLD",
									"Default", "" + obj,
									ListMatcher.getGroupNames( ( (Long)obj ).longValue() ), "" );
							}
							else if ( obj instanceof String )
							{
								fgp.addId( (String)obj );
								PolicyRegistry.getInstance().assignUser( "THRESHOLD",
									"Default", (String)obj,
									"" + ListMatcher.getGroupIdOfUser( (String)obj ) );
							}
						}

						jobTask = new GroupsReloadJob( fgp );
						jobTask.setDescription( "Resetting old Groups and Ids to default." );
						jobQueue.getInstance().enqueue( jobTask, true );
					}

					// The selected policy is removed before the new one is added, so a rename
					// replaces it instead of leaving both in the pool.
					PolicyRegistry.getInstance().removePolicy( "THRESHOLD",
						super.context.cgiParser.getPolicySelectValue() );
					PolicyRegistry.getInstance().removeGroups( "THRESHOLD", policy.groupsGet() );
					PolicyRegistry.getInstance().removeUsers( "THRESHOLD", policy.usersGet() );
					PolicyRegistry.getInstance().addPolicy( "THRESHOLD", policy );
					PolicyRegistry.getInstance().save();

					if ( logging.getInstance().pminReady() )
						logging.getInstance().pmin( CLASS_NAME, "putData", "OK: Success" );
				}
			}
			else
			{
				if ( logging.getInstance().pminReady() )
					logging.getInstance().pmin( CLASS_NAME, "putData", "ERROR: Problem with policy submission" );
			}
		}
		else
		{
			if ( logging.getInstance().pminReady() )
				logging.getInstance().pmin( CLASS_NAME, "putData", "Search for Groups and IDs" );

			isSearching = true;
		}

		if ( logging.getInstance().pminReady() )
			logging.getInstance().pmin( CLASS_NAME, "putData", "END..." );
	}

	/**
	* Prepares the messages for the submit result.
	*/
	private void handleSubmitResult()
	{
		String msg = "";

		// On failure, the problem panel gets the exception's message key and parameters; on
		// success, a confirmation label is built instead.
		if ( !policyError.isSuccess() )
		{
			super.problemSolution.setPropertyFilePath( policyError.getMessageKey() );
			super.problemSolution.setArguments( policyError.getParams() );
		}
		else
		{
			super.selector.configure( "Policy modified successfully" );
			resultMessage = super.selector.buildLabelHtml();
		}
	}

	/**
	* Constructs the HTML Form.
	*/
	private void buildPolicyForm()
	{
		String title = "";
		// pageBuffer is rebuilt on each call, and buildDefault reads it after this method returns.
		pageBuffer = new StringBuffer();
		int state = 0;

		if ( super.context.getState() != state )
			state = super.context.getState();

		// The default policy's thresholds prefill the inputs
		policyDataThreshold defaultPolicy = (policyDataThreshold)PolicyRegistry.getInstance().getStartupPolicy(
			"Default", "THRESHOLD" );
		// setCtr walks the label and input arrays in sorted order, independent of each category's
		// registry index.
		int setCtr = 0;
		Set sortedCategories = listhackInterface.getInstance().getCategorySet();
		// Copying into a TreeSet lists categories in their natural order, which Category must
		// provide; otherwise addAll throws ClassCastException.
		Set tree = new TreeSet();
		tree.addAll( sortedCategories );
		Iterator itr = tree.iterator();

		while ( itr.hasNext() )
		{
			Category userIdentity = (Category)itr.next();
			int i = listhackInterface.getInstance().getIndex( userIdentity );
			// A label is the category name, a space, and the first letter of its classification
			// name, matching the key letters built further down.
			categoryLabels[ setCtr ] = userIdentity.getName() + " " + CategoryConstants.getClassificationName(
				userIdentity.getClassification() ).charAt( 0 );
			// The input is named with the registry index, the name initialize reads back. It is
			// prefilled with the Default policy's threshold for that index.
			super.textEntry.set( "categoryIndex" + i, "6", "form1", "" + defaultPolicy.getVisitThreshold( i ) );

			// Non-auditable categories get a null input, so the render loop below skips their row
			// while setCtr still advances.
			if ( userIdentity.isAuditable2() )
				categoryInputs[ setCtr++ ] = super.textEntry.build();
			else
				categoryInputs[ setCtr++ ] = null;
		}

		section.set( labels.getValue( LABEL_SELECT_POLICY ) );

		// Policy pulldown menu
		String action = "/" + WebMenuBuilder.FIRST_PATH_PART + "/"
			+ WebMenuBuilder.SECOND_PATH_PART + "/"
			+ WebMenuBuilder.THIRD_PATH_PART + "/hidden/index.html";

		String polpath = WebMenuBuilder.toLinkPath( action );

		// The handler passes the hidden path and the chosen value to loadPolicy, and the \\'
		// sequences emit backslash-escaped quotes into the generated markup.
		String js = "loadPolicy(\\'" +  polpath + "\\', this.value );return false;";

		pulldown.set( super.context.cgiParser.getPolicySelect(), "form1", js );
		// Create new policy is listed first and selected by default, ahead of the uid of each
		// policy in the THRESHOLD pool.
		pulldown.add( "Create new policy", "Create new policy" );

		for ( Iterator policyItr = PolicyRegistry.getInstance().getPolicies( "THRESHOLD" );
			policyItr.hasNext(); )
		{
			policyDataThreshold dat = (policyDataThreshold)policyItr.next();
			pulldown.add( dat.uidGet(), dat.uidGet() );
		}

		pulldown.defaultSelectionSet( "Create new policy" );

		section.add( labels.getValue( LABEL_AVAILABLE_POLICIES ), pulldown.build( super.context.getState() ) );

		// buildDefault's script wraps document.Form1.Delete in a confirmation, and initialize
		// treats a Delete value or a confirmation yes as a delete request.
		DeleteButton confirmBox = new DeleteButton();
		confirmBox.configure( confirmBox.onclickPopupGet() );

		super.textEntry.set( super.context.cgiParser.getNewPolicyNameField(), "40", "form1",
			"Enter new policy name here" );

		section.add( labels.getValue( LABEL_SELECTED_POLICY ),
						super.textEntry.build() + confirmBox.build( super.context.getState() ) );

		pageBuffer.append( section.build() );

		section.set( "Assign Groups and IDs" );

		// Group and IDs selector
		StringBuffer gbuff = new StringBuffer();

		// The selector's Search button posts the value that puts initialize into search mode.
		gbuff.append( groupIdSelector.buildGaiSelectedBody( "Groups", "IDs", super.context.cgiParser.getSelectedGroups(),
			super.context.cgiParser.getSelectedIds(), "Search" ) );

		section.add( "TOP", "10", "", "TOP", "90", gbuff.toString() );

		super.selector.configure( labels.getValue( LABEL_NOTE ) );

		section.add( "TOP", "10", "", "TOP", "90", super.selector.buildLabelHtml() );

		pageBuffer.append( section.build() );

		// Set Category Thresholds
		StringBuffer cbuff = new StringBuffer();

		// Builds the key legend. Each classification name longer than one character is written
		// with its first letter in brackets, so a name such as Neutral shows as (N)eutral.
		for ( int i = 0; i < CategoryConstants.getMemorySettingCount(); i++ )
		{
			String sname = CategoryConstants.getClassificationName( i );

			if ( sname != null && sname.length() > 1 )
			{
				cbuff.append( "(" );
				cbuff.append( sname.charAt(0) );
				cbuff.append( ")" );
				cbuff.append( sname.substring( 1, sname.length() ) );
				cbuff.append( " " );
			}
		}

		// Three space characters separate the section title from the key label and legend.
		title = labels.getValue( LABEL_SET_THRESHOLDS )
			+ section.spaceCharGet() + section.spaceCharGet() + section.spaceCharGet()
			+ labels.getValue( LABEL_KEY ) + section.spaceCharGet()
			+ cbuff;

		section.set( title );

		super.calendarRenderer.configure( labels.getValue( LABEL_VISITS ),
											"form1", wfwComponent.BOLD, wfwComponent.NO_ITALICS,
											wfwComponent.NO_UNDERLINE );

		section.add( "TOP", "40", labels.getValue( LABEL_CATEGORIES ), "TOP", "60", super.calendarRenderer.buildLabelHtml() );

		// Slots left null, such as those for non-auditable categories, are skipped.
		for ( int i = 0; i < categoryCount; i++ )
		{
			if ( categoryLabels[ i ] != null && categoryInputs[ i ] != null )
				section.add( "MIDDLE", "40", categoryLabels[ i ],
								"MIDDLE", "60", categoryInputs[ i ] );
		}

		pageBuffer.append( section.build() );
		// The submit button is enabled and configured with its own onclick popup.
		super.elementBase.configure( true, super.elementBase.onclickPopupGet() );
		pageBuffer.append( super.elementBase.build( super.context.getState() ) );

		pageBuffer.append( super.form.breakGet() );
		pageBuffer.append( super.form.breakGet() );
	}

	/**
	* Returns the page. If we're in search mode the search screen
	* is returned instead of the default view.
	*
	* @return String
	*/
	@Override
	public String getContent()
	{
		// Search mode wins over submission, since initialize sets isSubmitted on every post; the
		// plain form is shown only when initialize did not run.
		String data = "build";

		if ( isSearching )
			data = ( new browserSearchMultipleGroupsAndIds( super.context ) ).buildSearch( WebMenuBuilder.THIRD_PATH_PART );
		else if ( isSubmitted )
			data = buildResults();
		else
			data = buildDefault();

		return data;
	}

	/**
	* Builds the default view for the screen.
	*
	* @return String
	*/
	public String buildDefault()
	{
		// Must run first, because it fills pageBuffer, which is added to the form below.
		buildPolicyForm();

		super.page.set( super.context.getProductName(), super.context.getProductType() );
		super.page.builtBySet( getClass(), CLASS_NAME, "buildDefault" );

		// These includes load the scripts and styles for the confirmation widget created at the
		// end of the form.
		super.page.add( "<script type=\"text/javascript\" src=\"/include/ajax/zxml.js\"></script>\n" );
		super.page.add( "<link rel=\"stylesheet\" type=\"text/css\" href=\"/include/ajax/confirmstyles.css\"/>\n" );
		super.page.add( "<script type=\"text/javascript\" src=\"/include/ajax/confirm.js\"></script>\n" );

		super.body.set( labels.getValue( LABEL_TITLE ), "title1", WebMenuBuilder.toLinkPath( WebMenuBuilder.FIRST_PATH_PART ),
						super.body.bgImage, WebApplication.sessionCache.getMenuHtml(
							super.context.threadData.getSession().getAccount().accountTypeGet() ) );
		addMasterScript();

		super.form.set( "Form1", super.form.actionNone, "POST", super.form.actionNone, "NONE" );

		// The three menu path parts are echoed in hidden fields so that they are posted back with
		// the form.
		super.hidden.set( super.context.cgiParser.matchesAnyFlag( BrowserCgiData.ROW_L1 ), WebMenuBuilder.FIRST_PATH_PART );
		super.form.add( super.hidden.build() );

		super.hidden.set( super.context.cgiParser.matchesAnyFlag( BrowserCgiData.ROW_L2 ), WebMenuBuilder.SECOND_PATH_PART );
		super.form.add( super.hidden.build() );

		super.hidden.set( super.context.cgiParser.matchesAnyFlag( BrowserCgiData.ROW_L3 ), WebMenuBuilder.THIRD_PATH_PART );
		super.form.add( super.hidden.build() );

		super.form.add( pageBuffer.toString() );

		StringBuffer cbuf = new StringBuffer();

		cbuf.append( "\n" );
		cbuf.append( "<script language=\"javascript\">\n" );
		// Binds the confirmation widget to the form's Delete element, which relies on the form
		// name Form1 set above.
		cbuf.append( "var __a__ = new ConfirmWidgetControl( document.Form1.Delete );\n" );
		cbuf.append( "__a__.setStaticMessage( " + '\"' + "Deleting an Abuse Threshold Policy could affect all users under this"
			+ " Policy.<br><br>Are you sure you want to remove this Policy?" + '\"' + " );\n" );
		cbuf.append( "\n" );
		cbuf.append( "</script>\n" );

		super.form.add( cbuf );

		super.body.add( super.form.build() );
		super.page.add( super.body.build( super.context ) );

		return super.page.build();
	}

	/**
	* Builds the results page.
	*
	* @return String
	*/
	public String buildResults()
	{
		String data = "build";

		// Report any errors after attempting to commit changes to policy database.
		handleSubmitResult();

		// A successful post shows the job queue page; a failed one shows the problem panel with a
		// close button.
		if ( policyError.isSuccess() )
		{
			// A jobId of -1 from the queue selects its error page; for a modify, only the first
			// job's id is checked.
			if ( jobId == -1 )
			{
				data = ( new browserJobQueueError( super.context ) ).buildHtml();
			}
			else
			{
				StringBuilder action = new StringBuilder();

				action.append( "/" ).append( WebMenuBuilder.FIRST_PATH_PART )
					  .append( "/" ).append( WebMenuBuilder.SECOND_PATH_PART )
					  .append( "/" ).append( WebMenuBuilder.THIRD_PATH_PART )
					  .append( "/index.html" );

				String polpath = WebMenuBuilder.toLinkPath( action.toString() );
				browserJobQueueAdd add = new browserJobQueueAdd( super.context );
				// The job page sends the opener's parent back to this screen's index page and
				// closes the window after 3000 ms.
				add.setErrorMessage( "window.opener.parent.location.replace('"
										+ polpath + "');setTimeout( 'javascript:window.parent.close()', 3000 );"
									);

				data = add.buildHtml();
			}
		}
		else
		{
			super.page.set( super.context.getProductName(), super.context.getProductType() );
			super.page.builtBySet( getClass(), CLASS_NAME, "buildResults" );

			// Failures render in the error popup view, titled with the results label.
			super.view.set( labels.getValue( LABEL_RESULTS_TITLE ), "title1", "",  super.body.bgImage, "" );
			addMasterScriptToPage();

			super.form.set( "Form1", super.form.actionNone, "POST", super.form.actionNone, "NONE" );
			super.form.add( super.problemSolution.build() );

			fieldGroup.set();
			super.form.add( fieldGroup.build() );

			super.view.add( super.form.build() );
			super.page.add( super.view.build() );

			data = super.page.build();
		}

		return data;
	}

	/**
	* Is the screen enabled.
	*
	* @return boolean
	*/
	@Override
	public boolean isEnabled()
	{
		boolean isEnabled = false;

		// The screen is enabled only for an admin account, and only while the license feature
		// check returns true.
		if ( super.context.threadData.getSession().getAccount().isAdmin()
				&& WebApplication.config.licenseFeatures.isFeatureEnabled() )
		{
			isEnabled = true;
		}

		return isEnabled;
	}

	/**
	* Are we to display this page?
	*
	* @return boolean
	*/
	@Override
	public boolean isVisible()
	{
		// Visibility depends only on whether secondaries exist, not on the account checked in
		// isEnabled.
		boolean visible = array.getInstance().hasSecondaries();

		return visible;
	}
}
