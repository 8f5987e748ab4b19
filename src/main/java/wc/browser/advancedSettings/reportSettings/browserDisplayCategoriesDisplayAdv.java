/*
 * Renders and processes an admin page that edits display-category policies, each holding
 * per-category on/off display flags plus the groups and IDs it applies to. A request first goes
 * through initialize. It either flags a group/ID search, or it validates a submitted delete or
 * add/modify, applies it to the policy registry, saves, and enqueues group reload jobs. getContent
 * then picks the search pane, the results page or the blank form. The builders share the widgets
 * created in the constructor and the static label table, resetting each widget with set before
 * building it.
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
import unnamed.DateFormatter2;
import unnamed.BrowserPage;
import unnamed.SubmitButton;
import unnamed.CloseButton;
import unnamed.StringUtil;
import unnamed.ErrorPopup;
import unnamed.DeleteButton;
import unnamed.DataLabel;
import unnamed.LabelComponent;
import unnamed.WebMenuBuilder;
import unnamed.WebApplication;

import wc.browser.administration.jobqueue.browserJobQueueAdd;
import wc.browser.administration.jobqueue.browserJobQueueError;
import wc.browser.common.browserSearchMultipleGroupsAndIds;
import wc.utils.jobqueue.jobQueue;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.policy.policyData;
import wc.utils.policy.policyDataDisplayCategories;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwButton;
import wc.utils.wfw.wfwComponent;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwGai;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwProblemSolution;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

/**
 * State is per instance: initialize fills submitted, searchMode, policyException and jobId, and
 * getContent reads them. initialize must therefore run on the same instance before getContent for
 * the results or search views to appear.
 */
public class browserDisplayCategoriesDisplayAdv extends BrowserPage {

    //## CONSTANTS ###############################################################

    private final static String className = "browserDisplayCategoriesDisplayAdv";

    /**
     * Row indexes into labelTable for the fixed labels; each row gets a default text and a
     * property key in buildLabels, and LABEL_COUNT is one past the last of them.
     */
    private final static int TITLE_LABEL                 = 0;
    private final static int POLICY_TITLE_LABEL          = 1;
    private final static int AVAILABLE_POLICIES_LABEL    = 2;
    private final static int SELECTED_POLICY_LABEL       = 3;
    private final static int POLICY_NOTE_LABEL           = 4;

    private final static int RESULTS_TITLE_LABEL         = 5;
    private final static int RESULTS_SECTION_LABEL       = 6;
    private final static int STATUS_LABEL                = 7;

    private final static int POLICY_NAME_LABEL           = 8;
    private final static int KEY_LABEL                   = 9;
    private final static int SETTINGS_TITLE_LABEL        = 10;
    private final static int CATEGORIES_LABEL            = 11;
    private final static int DISPLAY_LABEL               = 12;

    private final static int LABEL_COUNT                 = 13;

    //## ASSETS ##################################################################

    private StringBuffer  output = null;
    /**
     * Parallel to categoryControls and indexed by display position, not by category index; slot k
     * holds the row title of the k-th category in sorted order.
     */
    private String[] categoryLabels = new String[ 0 ];
    /**
     * Radio HTML for the same slot as categoryLabels; both arrays are sized to categoryCount in
     * the constructor and filled by buildPolicyForm.
     */
    private String[] categoryControls = new String[ 0 ];
    /**
     * Stays -1 until the constructor reads the size of the category set.
     */
    private int categoryCount = -1;
    private String[] pendingNames = new String[ 0 ];

    private wfwGai gaiSelector = null;

    /**
     * Receives the exception thrown by PolicyValidator.validate; the processing in initialize and
     * the page choice in buildResults both branch on its isSuccess.
     */
    private PolicyException policyException = null;
    /**
     * Label HTML of the success text, filled by handlePutResult.
     */
    private String policyResult = "";
    /**
     * Label HTML of the uid the submitted policy will be stored under.
     */
    private String policyMessage = "";
    /**
     * initialize sets this on every call, so after it runs getContent shows results (or the search
     * pane) instead of the blank form.
     */
    private boolean submitted = false;
    private boolean policyDeleted = false;
    /**
     * True when the Search button value arrived; no policy change is made in that case and
     * getContent shows the search pane.
     */
    private boolean searchMode = false;
    /**
     * Id returned by enqueue for the delete job or the new-policy reload job; buildResults treats
     * -1 as a failed enqueue. The id of the job that resets leftovers to Default is not kept.
     */
    private int jobId = 0;

    /**
     * Static, so shared by every instance: rows are built and filled from properties only by the
     * first construction, and later constructions adjust it with applyOffset.
     */
    public static PropertyTable labelTable = null;


    //## METHODS #################################################################

    public browserDisplayCategoriesDisplayAdv() {
    }

    /**
     * Must run before any builder, because it creates every widget and sizes the category arrays
     * from the category set as it is at that moment.
     */
    public browserDisplayCategoriesDisplayAdv( WebApplication context ) {

        super.context = context;

        this.categoryCount = listhackInterface.getInstance().getCategorySet().size();

        // The first instance lays out rows for the 13 fixed labels plus one per category with
        // applyPosition; later instances pass the same counts to applyOffset.
        if ( this.labelTable == null ) {
            this.labelTable = new PropertyTable();
            this.applyPosition( this.labelTable, this.LABEL_COUNT, this.categoryCount );

            this.buildLabels();

        } else {
            this.applyOffset( this.labelTable, this.LABEL_COUNT, this.categoryCount );
        }

        this.createWidgets();

        this.categoryLabels = new String[ this.categoryCount ];
        this.categoryControls = new String[ this.categoryCount ];

    }   

    /**
     * Allocates rows up to endPosition, sets a default text and a property key for each fixed
     * label, marks the category rows as loop rows, then fills the table from the properties path
     * set first.
     */
    private void buildLabels() {

        int i = 0;

        this.labelTable.setPropertiesPath( "webServerBrowserScreens" );

        // endPosition is set by the applyPosition call that precedes buildLabels in the
        // constructor, so this method must not run before it.
        this.labelTable.allocateRows( this.endPosition );

        this.labelTable.setDefault( this.TITLE_LABEL,                 "Advanced Settings - Report Settings - Display Categories" );
        this.labelTable.setKey( this.TITLE_LABEL,                 "advancedsettings.reportsettings.catdisplay.title" );

        this.labelTable.setDefault( this.POLICY_TITLE_LABEL,          "Select Policy" );
        this.labelTable.setKey( this.POLICY_TITLE_LABEL,          "advancedsettings.filtersettings.filter.blockcategories.policy.title" );

        this.labelTable.setDefault( this.AVAILABLE_POLICIES_LABEL,    "Available Policies:" );
        this.labelTable.setKey( this.AVAILABLE_POLICIES_LABEL,    "advancedsettings.filtersettings.filter.blockcategories.policy.select.label" );

        this.labelTable.setDefault( this.SELECTED_POLICY_LABEL,       "Selected Policy:" );
        this.labelTable.setKey( this.SELECTED_POLICY_LABEL,       "advancedsettings.filtersettings.filter.blockcategories.policy.name.label" );

        this.labelTable.setDefault( this.POLICY_NOTE_LABEL,           "<B>Note:</B> Assigning Groups and/or IDs to the selected policy is optional." );
        this.labelTable.setKey( this.POLICY_NOTE_LABEL,           "advancedsettings.filtersettings.filter.blockcategories.policy.note.data" );

        this.labelTable.setDefault( this.RESULTS_TITLE_LABEL,  "Advanced Settings - Report Settings - Display Categories Results" );
        this.labelTable.setKey( this.RESULTS_TITLE_LABEL,  "advancedsettings.reportsettings.catdisplay.submit.title" );

        this.labelTable.setDefault( this.RESULTS_SECTION_LABEL,       "Display Categories Results" );
        this.labelTable.setKey( this.RESULTS_SECTION_LABEL,       "advancedsettings.reportsettings.catdisplay.submit.section.title" );

        this.labelTable.setDefault( this.STATUS_LABEL,                "Status:" );
        this.labelTable.setKey( this.STATUS_LABEL,                "advancedsettings.reportsettings.catdisplay.submit.status" );

        this.labelTable.setDefault( this.POLICY_NAME_LABEL,           "Policy Name:" );
        this.labelTable.setKey( this.POLICY_NAME_LABEL,           "advancedsettings.reportsettings.catdisplay.submit.policyname" );

        this.labelTable.setDefault( this.KEY_LABEL,                   "Key:" );
        this.labelTable.setKey( this.KEY_LABEL,                   "advancedsettings.reportsettings.catdisplay.key.label" );

        this.labelTable.setDefault( this.SETTINGS_TITLE_LABEL,        "Select Categories To Be Displayed" );
        this.labelTable.setKey( this.SETTINGS_TITLE_LABEL,        "advancedsettings.reportsettings.catdisplay.settings.title" );

        this.labelTable.setDefault( this.CATEGORIES_LABEL,            "Categories (Classification)" );
        this.labelTable.setKey( this.CATEGORIES_LABEL,            "advancedsettings.reportsettings.catdisplay.categories.label" );

        this.labelTable.setDefault( this.DISPLAY_LABEL,               "Select \"On\" To Display" );
        this.labelTable.setKey( this.DISPLAY_LABEL,               "advancedsettings.reportsettings.catdisplay.display.label" );

        // Marks two rows per pass; with position 13 and startPosition 17 it marks rows 13 to 16,
        // while with startPosition 16 the last pass also marks row 16.
        for ( i = this.position; i < this.startPosition; i+= 2 ) {
            this.labelTable.setLoopMarkers( i );
            this.labelTable.setLoopMarkers( i + 1 );
        }

        this.labelTable.fillFromProperties();

    }   

    /**
     * Gives every widget field a fresh instance, several of them declared in the superclass. By
     * use below, elementBase is the submit button, calendarRenderer renders the column heading,
     * selector produces label HTML, fieldGroup and view serve the failure page, and
     * problemSolution carries its message.
     */
    private void createWidgets() {
        super.page = new wfwPage();
        super.body = new wfwBody();
        super.form = new wfwForm();
        this.section = new wfwSection();
        super.elementBase = new SubmitButton();
        super.button = new wfwButton();
        super.calendarRenderer = new LabelComponent();
        super.hidden = new wfwHidden();
        this.pulldown = new wfwPulldown();
        this.radio = new wfwRadio();
        super.selector = new DataLabel();
        super.textEntry = new wfwTextEntry();
        this.gaiSelector = new wfwGai();
        this.fieldGroup = new CloseButton();
        super.view = new ErrorPopup();
        super.problemSolution = new wfwProblemSolution();

    }

    /**
     * Reads the submitted request and applies it to the registry. Validation failure leaves the
     * registry untouched, and the outcome is kept in fields for getContent.
     */
    @Override
    public void initialize() throws Exception {
        if ( logging.getInstance().pminReady() ) logging.getInstance().pmin( className, "putData", "BEGIN..." );

        String ptr = "";
        String policyTmp = "";
        this.submitted = true;

        //## Was the Search button pressed? ###########################
        ptr = super.context.cgiParser.getParameter( "Search" );
        // Any value other than exactly "Search" is treated as a policy submit.
        if ( !ptr.equals( "Search" ) ) {
            this.searchMode = false;
            // ## PRE-VALIDATION #####################################
            try {
                // Problems are reported by throwing PolicyException; the caught exception keeps
                // the message key and params that handlePutResult later passes to problemSolution.
                PolicyValidator.validate( super.context, "DISPLAY_CATEGORIES" );
            } catch ( PolicyException e ) {
                this.policyException = e;

                if ( logging.getInstance().perrReady() ) {
                    logging.getInstance().perr( className, "putData", "RETURNED (" + e.getCode() + ")" );
                }
            }

            // ## PROCESSING ################################
            if ( this.policyException.isSuccess() ) {
                // ## Delete ########################################
                if ( super.context.cgiParser.getParameter( "Delete" ).equalsIgnoreCase( "delete" ) ||
                     super.context.cgiParser.isConfirmYes() ) {
                    // Delete is taken when the Delete parameter equals "delete" ignoring case, or
                    // when the confirm dialog answered yes; everything else is an add or modify.
                    if ( logging.getInstance().pminReady() ) logging.getInstance().pmin( className, "putData", "Deleting a policy" );

                    // get old groups and ids first
                    policyData policyDataOld = PolicyRegistry.getInstance().getPolicy( "DISPLAY_CATEGORIES", super.context.cgiParser.getSelectedPolicy() );
                    // The Default startup policy is where the deleted policy's groups and users
                    // go.
                    policyData policyDefaultData = PolicyRegistry.getInstance().getStartupPolicy( "Default", "DISPLAY_CATEGORIES" );
                    //if old groups and ids exist, move them to default
                    if ( policyDataOld != null && policyDefaultData != null ) {

                        // Merges the old groups and users into the Default data; the loop below
                        // then drops users already covered by one of its groups.
                        policyDefaultData.groupsGet().addAll( policyDataOld.groupsGet() );
                        policyDefaultData.usersGet().addAll( policyDataOld.usersGet() );
                        // iterate ids and remove duplicates
                        HashSet nameMap = policyDefaultData.groupsGet();
                        for ( Iterator userIt = policyDefaultData.usersGet().iterator(); userIt.hasNext(); ) {
                            // Group ids are held as Long objects, so the lookup key is wrapped in
                            // a Long to match by equals; a user whose group id is 7 is removed
                            // when Long 7 is in the set.
                            if ( nameMap.contains( new Long( ListMatcher.getGroupIdOfUser( (String)userIt.next() ) ) ) ) {
                                userIt.remove();
                            }
                        }
                    }

                    // ## Wipe out the old policy instance
                    PolicyRegistry.getInstance().removePolicy( "DISPLAY_CATEGORIES", super.context.cgiParser.getSelectedPolicy() );
                    // ## SAVE #########################################
                    PolicyRegistry.getInstance().save();
                    // ## Schedule a job to move the old groups and ids back to the default policy ############
                    GroupUpdateOperation op = new GroupUpdateOperation();
                    // The job sends the deleted policy's former groups and IDs back to "Default".
                    // When getPolicy returned null, the job carries no groups or IDs.
                    op.addField( "displayCategoriesUid", "Default" );
                    // With no old policy the job carries only the "Default" uid field and no
                    // groups or IDs.
                    if ( policyDataOld != null ) {
                        op.getGroupUids().addAll( policyDataOld.groupsGet() );
                        op.getIdNames().addAll( policyDataOld.usersGet() );
                    }

                    GroupsReloadJob job = new GroupsReloadJob( op );
                    job.setDescription( "Deleting Display Categories policy" );
                    // The returned id goes into jobId, where buildResults reads -1 as a failed
                    // enqueue.
                    this.jobId = jobQueue.getInstance().enqueue( job, true );

                    // ## Flip policy deleted flag. #####
                    this.policyDeleted = true;

                } else {
                    // ## Add ##########################################
                    // ## New policy data instance #################################
                    if ( logging.getInstance().pminReady() ) logging.getInstance().pmin( className, "putData", "Adding/Modifying policy" );
                    // A fresh policy object, so any category not switched off below keeps the
                    // display setting the class starts with.
                    policyDataDisplayCategories policyData = new policyDataDisplayCategories();

                    // ## Set the unique id field ##################################
                    policyTmp = super.context.cgiParser.getPolicyNameValue();
                    // "EMPTY" from the new-name field means no new name was given, and the uid of
                    // the policy selected in the pulldown is reused so a modify keeps its name.
                    if ( !policyTmp.equals( "EMPTY" ) ) {
                        policyTmp = StringUtil.sanitizeFileName( super.context.cgiParser.getPolicyNameValue() );
                        // A sanitized name of 56 or more characters is cut to its first 54, so a
                        // 60-character name becomes 54 characters while a 55-character name is
                        // kept whole.
                        if ( policyTmp.length() > 55 ) {
                            policyTmp = policyTmp.substring( 0, 54 );
                        }
                        policyData.uidSet( policyTmp );
                    } else {
                        policyData.uidSet( super.context.cgiParser.getSelectedPolicy() );
                    }

                    // Builds label HTML for the uid and keeps it in policyMessage.
                    this.selector.configure( policyData.uidGet() );
                    this.policyMessage = this.selector.buildLabelHtml();

                    // ## Get the Ids and groups from the submit ###################
                    Object[] usersAndGroups = super.context.cgiParser.getSelectedGroupsAndIds();

                    // ## Add the Groups and Ids to the policy data
                    policyData.groupsGet().addAll( (HashSet)usersAndGroups[ 0 ] );
                    // add users only if they're not already in a group
                    for ( Iterator it = ( (HashSet)usersAndGroups[ 1 ] ).iterator(); it.hasNext(); ) {
                        // A user is stored only when their group is not among the selected groups;
                        // selecting group 7 together with a member of group 7 stores just the
                        // group.
                        String uname = (String)it.next();
                        if ( !policyData.groupsGet().contains( new Long( ListMatcher.getGroupIdOfUser( uname ) ) ) ) {
                            policyData.userAdd( uname );
                        }
                    }

                    // ## Loop through available categories and get the settings ###
                    int index = 0;
                    // Walks every known category by its registry index, which is also the number
                    // in the radio names written by buildPolicyForm.
                    for ( Iterator it = listhackInterface.getInstance().getCategorySet().iterator(); it.hasNext(); ) {
                        Category category = ( Category )it.next();
                        index = listhackInterface.getInstance().getIndex( category );

                        // Only "1", the Off radio value, switches a category off; "0" or a missing
                        // parameter leaves the constructed setting.
                        if ( super.context.cgiParser.getParameter( "categoryIndex" + index ).equals( "1" ) ) {
                            policyData.setCategoryDisplayOff( index );
                        }
                    }

                    //## old groups & ids: get the groups and users of the old policy.
                    ArrayList oldPolicyGroupsAndUsers = new ArrayList();
                    // Looked up by the pulldown selection before the registry changes; a brand new
                    // policy yields null and nothing to revert. The list built here mixes Long
                    // group ids and String user names.
                    policyData oldPolicyData = PolicyRegistry.getInstance().getPolicy( "DISPLAY_CATEGORIES", super.context.cgiParser.getSelectedPolicy() );
                    policyData.uidGet();
                    if ( oldPolicyData != null ) {
                        for ( Iterator it = oldPolicyData.groupsGet().iterator(); it.hasNext(); ) {
                            oldPolicyGroupsAndUsers.add( it.next() );
                        }
                        for ( Iterator it = oldPolicyData.usersGet().iterator(); it.hasNext(); ) {
                            oldPolicyGroupsAndUsers.add( it.next() );
                        }
                        oldPolicyData.uidGet();
                    }
                    GroupUpdateOperation op = new GroupUpdateOperation();
                    op.addField( "displayCategoriesUid", policyData.uidGet() );
                    // remove old groups and ids that will be present in the new policy from list of ids to revert to default
                    ArrayList newInserts = new ArrayList();

                    Long groupId = null;
                    // Each newly selected group stays in this policy, so its id and its member
                    // names are taken out of the revert list; ArrayList.remove(Object) drops one
                    // equal occurrence per call.
                    for ( Iterator it = ( (HashSet)usersAndGroups[ 0 ] ).iterator(); it.hasNext(); ) {
                        groupId = (Long)it.next();
                        // drop the group's names from the list to revert
                        String[] newInsert = ListMatcher.getGroupNames( groupId.longValue() ).toArray( new String[0] );
                        for ( int i = 0; i < newInsert.length; i++ ) {
                            oldPolicyGroupsAndUsers.remove( newInsert[i] );
                        }
                        oldPolicyGroupsAndUsers.remove( groupId );
                        // add the group to the update operation
                        op.addGroupUid( groupId );
                    }
                    // add the names to the idName of the group update op and remove them from the reassigned list.
                    for ( Iterator it = ( (HashSet)usersAndGroups[ 1 ] ).iterator(); it.hasNext(); ) {
                        // Selected users also stay, so they leave the revert list and join the
                        // update operation.
                        String idName = (String)it.next();
                        oldPolicyGroupsAndUsers.remove( idName );
                        op.addIdName( idName );
                    }

                    //run re-load for new policy
                    GroupsReloadJob reloadNewPolicyJob = new GroupsReloadJob( op );
                    reloadNewPolicyJob.setDescription( "Modifying Display Categories policies" );
                    // This job's id replaces jobId, so the results page reflects the enqueue of
                    // the new-policy job.
                    this.jobId = jobQueue.getInstance().enqueue( reloadNewPolicyJob, true );

                    //reset the remaining old groups and ids to the default policy
                    if ( oldPolicyGroupsAndUsers.size() > 0 ) {
                        GroupUpdateOperation opDefault = new GroupUpdateOperation();
                        opDefault.addField( "displayCategoriesUid", "Default" );
                        for ( Iterator removeOldPoliciesIt = oldPolicyGroupsAndUsers.iterator(); removeOldPoliciesIt.hasNext(); ) {
                            Object temp = removeOldPoliciesIt.next();
                            // Entries are handled by runtime type: Long values as group ids,
                            // String values as user names, each both queued and assigned to
                            // Default in the registry at once.
                            if ( temp instanceof Long ) {
                                opDefault.addGroupUid( (Long)temp );
                                // assign the group to the default policy
                                PolicyRegistry.getInstance().assignGroup( "DISPLAY_CATEGORIES", "Default", "" + temp, ListMatcher.getGroupNames( ( (Long)temp ).longValue() ), "" );

                            } else if ( temp instanceof String ) {
                                opDefault.addIdName( (String)temp );
                                //add ids into the policyManager
                                PolicyRegistry.getInstance().assignUser( "DISPLAY_CATEGORIES", "Default" , (String)temp, "" + ListMatcher.getGroupIdOfUser( (String)temp ) );
                            }
                        }

                        GroupsReloadJob reloadDefaultPolicy = new GroupsReloadJob( opDefault );
                        reloadDefaultPolicy.setDescription( "Resetting old Groups and Ids to default." );
                        // The id of this job is not stored, so a failed enqueue here does not
                        // change the results page.
                        jobQueue.getInstance().enqueue( reloadDefaultPolicy, true );
                    }

                    // ## SAVE #########################################
                    // wipe out old policy instance
                    PolicyRegistry.getInstance().removePolicy( "DISPLAY_CATEGORIES", super.context.cgiParser.getSelectedPolicy() );
                    // remove new policy instances if any
                    PolicyRegistry.getInstance().removeGroups( "DISPLAY_CATEGORIES", policyData.groupsGet() );
                    // The new policy's own groups and users are removed from the registry before
                    // addPolicy below adds them back with it.
                    PolicyRegistry.getInstance().removeUsers( "DISPLAY_CATEGORIES", policyData.usersGet() );
                    //add new policy instance
                    PolicyRegistry.getInstance().addPolicy( "DISPLAY_CATEGORIES", policyData );
                    // Saves once after all registry changes of the add path.
                    PolicyRegistry.getInstance().save();

                    if ( logging.getInstance().pminReady() ) logging.getInstance().pmin( className, "putData", "OK: Success" );
                }

            } else {
                //Handle Exeption case
                if ( logging.getInstance().pminReady() ) logging.getInstance().pmin( className, "putData", "ERROR: Problem with policy submission" );
            }
        } else {
            // Search only switches the view; nothing in the registry changes.
            if ( logging.getInstance().pminReady() ) logging.getInstance().pmin( className, "putData", "Search for Groups and IDs" );
            this.searchMode = true;
        }

        if ( logging.getInstance().pminReady() ) logging.getInstance().pmin( className, "putData", "END..." );
    }

    /**
     * On failure passes the exception's message key and params to problemSolution; on success
     * builds label HTML for the fixed success text into policyResult.
     */
    private void handlePutResult() {
        String result = "";

        if ( !policyException.isSuccess() ) {
            super.problemSolution.setPropertyFilePath( this.policyException.getMessageKey() );
            super.problemSolution.setArguments( this.policyException.getParams() );
        } else {
            result = "Policy modified successfully";

            this.selector.configure( result );
            this.policyResult = this.selector.buildLabelHtml();

        }
    }

    /**
     * Builds the form body into output: the policy select row, the group/ID assignment section,
     * one radio row per category, the All On/All Off buttons and the submit button.
     */
    private void buildPolicyForm() {

        this.output = new StringBuffer();
        int renderMode = 0;
        int i = 0;

        // ## Set the label rendering mode ####
        renderMode = ( super.context.getState() != 0 ? super.context.getState() : 0 );

        // Radio defaults come from the Default startup policy, whatever policy is chosen in the
        // pulldown.
        policyDataDisplayCategories policyData = (policyDataDisplayCategories)PolicyRegistry.getInstance().getStartupPolicy( "Default", "DISPLAY_CATEGORIES" );

        //## These wfw components are used every time through the loop
        int counter = 0;
        Set categorySet = listhackInterface.getInstance().getCategorySet();
        // The TreeSet orders categories by their natural ordering, so rows appear sorted while
        // radio names still use each category's registry index.
        Set sortedCategorySet = new TreeSet();
        sortedCategorySet.addAll( categorySet );
        for ( Iterator it = sortedCategorySet.iterator(); it.hasNext(); ) {
            Category category = ( Category )it.next();

            i = listhackInterface.getInstance().getIndex( category );

            // ## Generate short title (Category Name, Classification) #################
            this.categoryLabels[ counter ] = category.getName() + " " + CategoryConstants.getClassificationName( category.getClassification() ).charAt( 0 );

            // ## Generate the radios ##################################################
            this.radio.set( "categoryIndex" + DateFormatter2.intToString( "ERROR", i ) );

            // Value "1" means Off and "0" means On, as initialize reads them; the extra first
            // argument goes on the option that matches the current setting, which is also made the
            // default selection.
            if ( policyData.isCategoryDisplayOn( i ) ) {
                this.radio.add( "1", "Off" );
                this.radio.add( "allow", "0", "On" );
                this.radio.defaultSelectionSet( "On" );
            } else {
                this.radio.add( "block", "1", "Off" );
                this.radio.add( "0", "On" );
                this.radio.defaultSelectionSet( "Off" );
            }

            // counter advances once per category, so slot k holds the k-th sorted category.
            this.categoryControls[ counter++ ] = this.radio.build( renderMode );

        }

        //## Build the form sections ###########################################

        //## -- section: Select Policy / Policy Action ------------------------
        //## Assemble javascript path for pulldowns ########
        String javascriptPath = "";
        // Builds "/" + advancedSettingsDir + "/" + the second and third menu keys +
        // "/hidden/index.html" and converts it to a link path for the pulldown's loadPolicy call.
        String advancedSettingsPath = "/" + WebMenuBuilder.advancedSettingsDir + "/";
        String reportSettingsPath = advancedSettingsPath + WebMenuBuilder.emailSubjectServerNameKey + "/";
        String hiddenPagePath = reportSettingsPath + WebMenuBuilder.hostnameKey + "/hidden/index.html";
        //convert to a link path
        javascriptPath = WebMenuBuilder.toLinkPath( hiddenPagePath );

        this.section.set( this.labelTable.getValue( this.POLICY_TITLE_LABEL ) );
        // The doubled backslash in the Java literal writes \' into the handler text around the
        // path.
        this.pulldown.set( super.context.cgiParser.getPolicyPulldownName(), "form1", "loadPolicy(\\'" + javascriptPath + "\\', this.value );return false;" );
        // "Create new policy" is the first option and the default selection; registry policies
        // follow in the registry's iteration order.
        this.pulldown.add( "Create new policy", "Create new policy" );

        String policyUid = "";

        //Add all policies to pulldown
        for ( Iterator policyIt = PolicyRegistry.getInstance().getPolicies( "DISPLAY_CATEGORIES" ); policyIt.hasNext(); ) {
            policyData = (policyDataDisplayCategories)policyIt.next();
            policyUid = policyData.uidGet();
            this.pulldown.add( policyUid, policyUid );
        }

        this.pulldown.defaultSelectionSet( "Create new policy" );
        this.section.add( this.labelTable.getValue( this.AVAILABLE_POLICIES_LABEL ), this.pulldown.build( super.context.getState() ) );
        DeleteButton deleteButton = new DeleteButton();
        // The delete button is configured with its own popup onclick, which the confirm widget
        // added in buildDefault attaches to.
        deleteButton.configure( deleteButton.onclickPopupGet() );

        super.textEntry.set( super.context.cgiParser.getNewPolicyNameField(), "40", "form1", "Enter new policy name here" );
        // The new-name text field and the delete button share one row.
        this.section.add( this.labelTable.getValue( this.SELECTED_POLICY_LABEL ), super.textEntry.build() + deleteButton.build( super.context.getState() ) );

        this.output.append( this.section.build() );

        //## -- section: Assign Groups and IDs ------------------------
        this.section.set( "Assign Groups and IDs" );

        StringBuffer selectionList = new StringBuffer();
        //## prepare the gai selection widget
        selectionList.append( this.gaiSelector.buildGaiSelectedBody( "Groups", "IDs", super.context.cgiParser.getSelectedGroups(), super.context.cgiParser.getSelectedIds(), "Search" ) );
        this.selector.configure( this.labelTable.getValue( this.POLICY_NOTE_LABEL ) );
        this.section.add( "TOP", "10", "", "TOP", "90", this.selector.buildLabelHtml() );
        this.section.add( "TOP", "10", "", "TOP", "90", selectionList.toString() );

        this.output.append( this.section.build() );

        //## -- section: Select Categories To Be Displayed ------------------------

        //## Build the classification legend ###############################
        StringBuffer classificationLegend = new StringBuffer();
        String classificationName = "";
        // Each classification name longer than one character adds "(" + first letter + ")" + the
        // rest and a space, so a name "Standard" adds "(S)tandard "; null, empty and one-letter
        // names add nothing.
        for ( int j = 0; j < CategoryConstants.getMemorySettingCount(); j++ ) {
            classificationName = CategoryConstants.getClassificationName( j );
            if ( classificationName != null && classificationName.length() > 1 ) {
                classificationLegend.append( "(" );
                classificationLegend.append( classificationName.charAt( 0 ) );
                classificationLegend.append( ")" );
                classificationLegend.append( classificationName.substring( 1, classificationName.length() ) );
                classificationLegend.append( " " );
            }
        }

        // Three space characters separate the section title from the key label and legend.
        this.section.set( this.labelTable.getValue( this.SETTINGS_TITLE_LABEL ) + this.section.spaceCharGet() + this.section.spaceCharGet() + this.section.spaceCharGet() + this.labelTable.getValue( this.KEY_LABEL ) + this.section.spaceCharGet() + classificationLegend );

        //## Set the column headings
        this.calendarRenderer.configure( this.labelTable.getValue( this.DISPLAY_LABEL ) , "form1", wfwComponent.BOLD, wfwComponent.NO_ITALICS, wfwComponent.NO_UNDERLINE );
        this.section.add( "TOP", "40", this.labelTable.getValue( this.CATEGORIES_LABEL ), "TOP", "60", this.calendarRenderer.buildLabelHtml() );

        for ( i = 0; i < this.categoryCount; i++ ) {
            // Slots left null are skipped, so a category array larger than the number of rows
            // built adds no empty rows.
            if ( this.categoryLabels[ i ] != null && this.categoryControls[ i ] != null ) {
                this.section.add( "MIDDLE", "40", this.categoryLabels[ i ], "MIDDLE", "60", this.categoryControls[ i ] );
            }
        }

        this.section.addSpacer();
        // The All On and All Off scripts pass 0 and 1, the same values the radios use for On and
        // Off.
        this.section.add( "MIDDLE", "40", "", "MIDDLE", "60", this.buildAllOnButton() + this.buildAllOffButton() );

        this.output.append( this.section.build() );

        //## Submit button ########################################

        this.elementBase.configure( true, this.elementBase.onclickPopupGet() );
        // Two form breaks follow the submit button.
        this.output.append( this.elementBase.build() );
        this.output.append( this.form.breakGet() );
        this.output.append( this.form.breakGet() );
    }

    /**
     * Reuses the shared button widget; the HTML is returned at once, so buildAllOffButton can
     * reset the same widget right after.
     */
    private String buildAllOnButton() {
        this.button.set( "ALLON", "All On", "form1", "Button" );
        this.button.onclickSet( "changeMultipleElements(0,'radio','categoryIndex');" );
        return this.button.build();
    }

    private String buildAllOffButton() {
        this.button.set( "ALLOFF", "All Off", "form1", "Button" );
        this.button.onclickSet( "changeMultipleElements(1,'radio','categoryIndex');" );
        return this.button.build();
    }

    /**
     * Chooses the view from the state initialize left behind; without initialize neither flag is
     * set and the blank form is built.
     */
    @Override
    public String getContent() {

        String result = "build";

        if ( this.searchMode ) {

            // The search pane gets the third-level menu key.
            browserSearchMultipleGroupsAndIds searchPane = new browserSearchMultipleGroupsAndIds( super.context );
            result = searchPane.buildSearch( WebMenuBuilder.hostnameKey );

        } else {
            if ( this.submitted ) {
                result = this.buildResults();

            } else {
                // ## BUILD THE FORM ###########################################
                result = this.buildDefault();

            }
        }

        return result;

    }

    /**
     * Wraps the form from buildPolicyForm in the page: title bar and menu, scripts, three hidden
     * navigation fields, the form body and the delete confirmation script.
     */
    public String buildDefault() {
        String result = "";

        this.buildPolicyForm();

        //## Set the page attributes
        super.page.set( super.context.getProductName(), super.context.getProductType() );
        super.page.builtBySet( this.getClass(), "browserDisplayCategoriesDisplayAdv", "buildDefault" );

        //Add support for Ajax pop-ups
        super.page.add( "<script type=\"text/javascript\" src=\"/include/ajax/zxml.js\"></script>\n" );
        // The Ajax script and stylesheet support the confirm dialog set up at the end of the form.
        super.page.add( "<link rel=\"stylesheet\" type=\"text/css\" href=\"/include/ajax/confirmstyles.css\"/>\n" );
        super.page.add( "<script type=\"text/javascript\" src=\"/include/ajax/confirm.js\"></script>\n" );

        //## Insert the title bar.
        super.body.set( "Advanced Settings - Report Settings - Display Categories - Advanced", "title1", WebMenuBuilder.toLinkPath( WebMenuBuilder.downloadHourAmPmKey ), wfwBody.bgImage, super.context.sessionCache.buildMenu( super.context.threadData.getSession().getUser().accountTypeGet() ) );

        //## Add the javascript special functions
        this.addMasterScript();

        //## Insert the form.
        super.form.set( "Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE" );
        //## Set the hidden menu navigation variables
        super.hidden.set( super.context.cgiParser.matchesAnyFlag( BrowserCgiData.ROW_L1 ), WebMenuBuilder.downloadHourAmPmKey );
        // Each hidden field pairs a row flag from the request (levels L1 to L3) with the matching
        // menu key.
        super.form.add( super.hidden.build() );
        super.hidden.set( super.context.cgiParser.matchesAnyFlag( BrowserCgiData.ROW_L2 ), WebMenuBuilder.emailSubjectServerNameKey );
        super.form.add( super.hidden.build() );
        super.hidden.set( super.context.cgiParser.matchesAnyFlag( BrowserCgiData.ROW_L3 ), WebMenuBuilder.hostnameKey );
        super.form.add( super.hidden.build() );

        //## Set the form body.
        super.form.add( this.output.toString() );

        //### INITILIZE CONFIRM DIALOG COMPONENTS
        StringBuffer confirmParams = new StringBuffer();
        confirmParams.append( "\n<script language=\"javascript\">\n" );
        // Binds the confirmation to document.Form1.Delete, so the form name "Form1" set above and
        // the delete button name must stay in step with this script.
        confirmParams.append( "var __a__ = new ConfirmWidgetControl( document.Form1.Delete );\n" );
        confirmParams.append( "__a__.setStaticMessage( \"Deleting a Display Category Policy could affect all users under this Policy.<br><br>Are you sure you want to remove this Policy?\" );\n" );

        confirmParams.append( "\n" );
        confirmParams.append( "</script>\n" );
        super.form.add( confirmParams );

        //## Add the form to the body
        super.body.add( super.form.build() );
        //## Add the body to the page.
        super.page.add( super.body.build( this.context ) );

        //## Return the page result.
        result = super.page.build();


        return result;

    }

    /**
     * Calls handlePutResult first, so the failure page has its message ready. On success it
     * reports either a failed enqueue or the job-added page; on failure it shows the problem and
     * solution text.
     */
    public String buildResults() {
        String result = "";

        this.handlePutResult();

        if ( this.policyException.isSuccess() ) {
            // -1 is what initialize stored when enqueue failed.
            if ( this.jobId == -1 ) {
                //## There was an error on the job queue insert, throw the tryagain
                browserJobQueueError jobQueueError = new browserJobQueueError( super.context );
                result = jobQueueError.getContent();
            } else {
                //## Close page, refresh Display Categories main page
                String refreshLabel = "/";
                refreshLabel += WebMenuBuilder.advancedSettingsDir + "/";
                refreshLabel += WebMenuBuilder.emailSubjectServerNameKey + "/";
                // Builds "/" + advancedSettingsDir + "/" + the second and third menu keys +
                // "/adv.html", the page the opener reloads.
                refreshLabel += WebMenuBuilder.hostnameKey + "/adv.html";

                refreshLabel = WebMenuBuilder.toLinkPath( refreshLabel );

                browserJobQueueAdd jobQueueError = new browserJobQueueAdd( super.context );
                // The script replaces the opener's parent location with that link and closes this
                // window 3000 ms later.
                jobQueueError.setErrorMessage( "window.opener.parent.location.replace('" + refreshLabel + "');setTimeout( 'javascript:window.parent.close()', 3000 );" );
                result = jobQueueError.getContent();
            }
        } else {

            //## Set the page attributes
            super.page.set( super.context.getProductName(), super.context.getProductType() );
            // The failure page is built on the view widget rather than the body widget used by
            // buildDefault.
            super.page.builtBySet( this.getClass(), "browserDisplayCategoriesDisplayAdv", "buildResults" );

            //## Insert the title bar.
            super.view.set( this.labelTable.getValue( this.RESULTS_TITLE_LABEL ), "title1", "", wfwBody.bgImage, "" );

            //## Add the javascript special functions
            this.addMasterScriptToPage();

            //## Insert the form.
            super.form.set( "Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE" );

            //## Build the message display area.
            super.form.add( super.problemSolution.build() );

            //## Set the field group widget contents and add it to the form.
            this.fieldGroup.set();
            // The field group is reset with set before it is built into the form.
            super.form.add( this.fieldGroup.build() );

            //## Add the form to the body
            super.view.add( super.form.build() );
            //## Add the body to the page.
            super.page.add( super.view.build() );
            //## Return the page result.
            result = super.page.build();
        }

        return result;

    }

    /**
     * Enabled only for administrators while the license feature flag is not set.
     */
    @Override
    public boolean isEnabled() {

        // Needs a session user who is an admin and license features that are not locked.
        return ( super.context.threadData.getSession().getUser().isAdmin() &&
                 !super.context.config.licenseFeatures.isLocked() );

    }

}
