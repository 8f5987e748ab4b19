/*
 * Serves the admin screen for "BLOCK" web-category policies: a form to pick or name a policy,
 * assign groups and IDs, set each category to Block or Allow with a clock (time-frame) field, and
 * list explicit URLs. initialize() handles a post. After validation it either deletes the selected
 * policy and moves its groups and IDs to "Default", or builds a new policyDataBlock from the
 * request, replaces the registered entry and queues GroupsReloadJob jobs to reassign groups and
 * IDs. getContent() then returns one of three things: the group/ID search page, the result of
 * initialize(), or the form from buildDefault(). Labels live in a static PropertyTable that is
 * shared by every instance and is filled by the first instance built with a context.
 */
package wc.browser.advancedSettings.filterSettings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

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
import wc.utils.policy.policyDataBlock;
import wc.utils.utilProperties;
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
import wc.utils.wfw.wfwTextArea;
import wc.utils.wfw.wfwTextEntry;

public class browserBlockCategoriesDisplayAdv extends BrowserPage
{
    private static final     String  className         = "browserBlockCategoriesDisplayAdv";
    /**
     * Filled by utilProperties.format with the seven-entry args array built in buildPolicyForm.
     * {0} is the hidden field's id and name, {1} its first value, {2} the image id, {3} the image
     * name, {4} the CSS visibility, {5} the form object and {6} the radio group name. Clicking the
     * clock image passes the hidden field and the radio group to g_gizmo.showGizmo.
     */
    private static final     String  gizmoTemplate     = "<input type=\"hidden\" id=\"{0}\" name=\"{0}\" value=\"{1}\"><img id=\"{2}\" name=\"{3}\" src=\"/images/clock.gif\" style=\"visibility:{4}\" onclick=\"g_gizmo.showGizmo( this, {5}.{0}, {5}.{6} );\">";
    /**
     * slotZero through slotFifteen index entries in labels; slotSixteen is handed with
     * categoryCount to applyPosition or applyOffset.
     */
    private static final     int     slotZero          = 0;
    private static final     int     slotOne           = 1;
    private static final     int     slotTwo           = 2;
    private static final     int     slotThree         = 3;
    private static final     int     slotFour          = 4;
    private static final     int     slotFive          = 5;
    private static final     int     slotSix           = 6;
    private static final     int     slotSeven         = 7;
    private static final     int     slotEight         = 8;
    private static final     int     slotNine          = 9;
    private static final     int     slotTen           = 10;
    private static final     int     slotEleven        = 11;
    private static final     int     slotTwelve        = 12;
    private static final     int     slotThirteen      = 13;
    private static final     int     slotFourteen      = 14;
    private static final     int     slotFifteen       = 15;
    private static final     int     slotSixteen       = 16;
    /**
     * Created fresh by buildPolicyForm and read by buildDefault, so it stays null until
     * buildPolicyForm has run.
     */
    private                  StringBuffer                  htmlBuffer           = null;
    /**
     * Parallel to categoryControls and sized to categoryCount by the context constructor.
     * buildPolicyForm fills both from index 0 in sorted order for the shown categories only, so
     * the tail past the shown count stays null.
     */
    private                  String[]                      categoryLabels       = new String[ 0 ];
    /**
     * Holds the built Block/Allow radio HTML per shown category, or null for a category that is
     * not auditable; a null entry drops that row from the form.
     */
    private                  String[]                      categoryControls     = new String[ 0 ];
    private                  String                        pendingText          = null;
    private                  int                           jobId                = 0;
    /**
     * Stays -1 with the no-argument constructor; the context constructor replaces it with the size
     * of the category set.
     */
    private                  int                           categoryCount        = -1;
    private                  String[]                      categoryNames        = new String[ 0 ];
    private                  wfwGai                        groupIdSearch        = null;
    /**
     * Assigned only in the catch of PolicyValidator.validate; initialize, applyPolicyResult and
     * buildResults all branch on its isSuccess().
     */
    private                  PolicyException               policyError          = null;
    /**
     * Set by applyPolicyResult to the label HTML of the success message.
     */
    private                  String                        resultMessage        = "";
    /**
     * Label HTML wrapping the uid of the policy being added or modified.
     */
    private                  String                        policyUid            = "";
    /**
     * Set by initialize for every post, so getContent picks buildResults over buildDefault unless
     * searching is also set.
     */
    private                  boolean                       submitted            = false;
    /**
     * Set once the delete path has queued its reload job.
     */
    private                  boolean                       deleted              = false;
    /**
     * True when the post came from the Search button; getContent checks it before submitted.
     */
    private                  boolean                       searching            = false;

    /**
     * Shared across all instances; only the first context constructor that finds it null creates
     * and fills it.
     */
    public  static PropertyTable labels = null;

    /**
     * Sets up nothing: no context, widgets or sized arrays, and categoryCount stays -1.
     */
    public browserBlockCategoriesDisplayAdv()
    {
    }

    public browserBlockCategoriesDisplayAdv( WebApplication context )
    {
        super.context = context;

        // Read once per page, so the two category arrays match the category set as it stood when
        // the page was built.
        categoryCount = listhackInterface.getInstance().getCategorySet().size();

        // The first instance creates and fills the shared table; later instances reuse it and only
        // call applyOffset with the same slot and count.
        if( labels == null )
        {
            labels = new PropertyTable();
            this.applyPosition( labels, slotSixteen, categoryCount );
            this.initLabels();
        }
        else
        {
            this.applyOffset( labels, slotSixteen, categoryCount );
        }

        // The widgets are per-instance superclass fields; every build method in this class reuses
        // these same objects.
        this.createWidgets();

        // Sized to the full category count even though buildPolicyForm skips some categories,
        // which leaves the unused tail null.
        this.categoryLabels   = new String[ categoryCount ];
        this.categoryControls = new String[ categoryCount ];
    }

    /**
     * Gives each slot a default text and a property key, then marks loop slots, and calls
     * fillFromProperties only after every slot is set.
     */
    private void initLabels()
    {
        labels.setPropertiesPath( "webServerBrowserScreens" );
        labels.setPropertiesPath( endPosition );

        labels.setDefault( slotZero, "Advanced Settings - Filter Settings - Block Web Categories" );
        labels.setKey( slotZero, "advancedsettings.filtersettings.filter.blockcategories.title" );

        labels.setDefault( slotOne, "Select Policy" );
        labels.setKey( slotOne, "advancedsettings.filtersettings.filter.blockcategories.policy.title" );

        labels.setDefault( slotTwo, "Available Policies:" );
        labels.setKey( slotTwo, "advancedsettings.filtersettings.filter.blockcategories.policy.select.label" );

        labels.setDefault( slotThree, "Selected Policy:" );
        labels.setKey( slotThree, "advancedsettings.filtersettings.filter.blockcategories.policy.name.label" );

        labels.setDefault( slotFour, "<B>Note:</B> Assigning Groups and/or IDs to the selected policy is optional." );
        labels.setKey( slotFour, "advancedsettings.filtersettings.filter.blockcategories.policy.note.data" );

        labels.setDefault( slotFive, "Key:" );
        labels.setKey( slotFive, "advancedsettings.filtersettings.filter.blockcategories.key.label" );

        labels.setDefault( slotSix, "Block Or Category Access" );
        labels.setKey( slotSix, "advancedsettings.filtersettings.filter.blockcategories.section.title" );

        labels.setDefault( slotSeven, "Categories (Classification)" );
        labels.setKey( slotSeven, "advancedsettings.filtersettings.filter.blockcategories.category.label" );

        labels.setDefault( slotEight, "Select \"Block\" To Filter" );
        labels.setKey( slotEight, "advancedsettings.filtersettings.filter.blockcategories.block.label" );

        labels.setDefault( slotNine, "Block All" );
        labels.setKey( slotNine, "advancedsettings.filtersettings.filter.blockcategories.blockall.label" );

        labels.setDefault( slotTen, "Allow All" );
        labels.setKey( slotTen, "advancedsettings.filtersettings.filter.blockcategories.allowall.label" );

        labels.setDefault( slotEleven, "Advanced Settings - Filter Settings - Block Web Categories Results" );
        labels.setKey( slotEleven, "advancedsettings.filtersettings.filter.blockcategories.submit.title" );

        labels.setDefault( slotTwelve, "Block Web Categories Results" );
        labels.setKey( slotTwelve, "advancedsettings.filtersettings.filter.blockcategories.submit.section.title" );

        labels.setDefault( slotThirteen, "Status:" );
        labels.setKey( slotThirteen, "advancedsettings.filtersettings.filter.blockcategories.submit.status" );

        labels.setDefault( slotFourteen, "Policy Name:" );
        labels.setKey( slotFourteen, "advancedsettings.filtersettings.filter.blockcategories.submit.policyname" );

        // Unlike the other slots, slotFifteen's key is the configured default policy name rather
        // than a fixed key. buildPolicyForm shows this label when neither filter configuration
        // check passes.
        String defaultName = context.config.getDefaultPolicyName();
        labels.setDefault( slotFifteen, "Default" );
        labels.setKey( slotFifteen, defaultName );

        // Marks the slots from position up to startPosition in pairs (i and i+1). With position 16
        // and startPosition 20 it marks 16, 17, 18 and 19.
        for( int i = position; i < startPosition; i += 2 )
        {
            labels.setLoopMarkers(i);
            labels.setLoopMarkers(i+1);
        }

        labels.fillFromProperties();
    }

    /**
     * Creates one instance of each widget; buildPolicyForm, buildDefault and buildResults all
     * render through these objects. groupIdSearch is held on this class rather than the
     * superclass.
     */
    private void createWidgets()
    {
        super.page              = new  wfwPage();
        super.body              = new  wfwBody();
        super.form              = new  wfwForm();
        super.section           = new  wfwSection();
        super.elementBase         = new  SubmitButton();
        super.button            = new  wfwButton();
        super.calendarRenderer  = new LabelComponent();
        super.hidden            = new  wfwHidden();
        super.pulldown          = new  wfwPulldown();
        super.radio             = new  wfwRadio();
        super.selector          = new  DataLabel();
        super.textEntry         = new  wfwTextEntry();
        this.groupIdSearch      = new  wfwGai();
        super.fieldGroup        = new  CloseButton();
        super.view              = new  ErrorPopup();
        super.problemSolution   = new  wfwProblemSolution();
        super.textArea          = new  wfwTextArea();

    }

    /**
     * Runs the post before getContent and logs under the name "putData". A Search post only sets
     * searching. Any other post validates; on success it then deletes or adds/modifies the policy,
     * saves the registry and queues reload jobs whose first id lands in jobId.
     */
    @Override
    public void initialize() throws Exception
    {
        if( logging.getInstance().pminReady() )
            logging.getInstance().pmin( className, "putData", "BEGIN..." );

        // Set before any branch, so a failed validation still leads getContent to the results
        // page.
        this.submitted = true;

        // The Search button comes from the group/ID picker built in buildPolicyForm. Any other
        // submit is treated as a policy change.
        if( super.context.cgiParser.getParameter("Search").equals("Search") == false )
        {
            this.searching = false;

            try
            {
                // A validation failure is caught and kept rather than thrown, so buildResults can
                // render its message key and parameters.
                PolicyValidator.validate( context, "BLOCK" );
            }
            catch( PolicyException error )
            {
                policyError = error;

                if( logging.getInstance().perrReady() )
                    logging.getInstance().perr( className, "putData", "RETURNED (" + error.getCode() + ")" );
            }
           // Policy changes run only when validation reported success; otherwise the code only
           // logs, and buildResults shows the problem/solution page.
           if( policyError.isSuccess() )
            {
                // The delete path is taken for a Delete parameter matching "delete" in any case,
                // or for a yes from the ConfirmWidgetControl that buildDefault binds to the Delete
                // button.
                if( (super.context.cgiParser.getParameter("Delete").equalsIgnoreCase("delete")) ||
                    (super.context.cgiParser.isConfirmYes()) )
                {
                    if( logging.getInstance().pminReady() )
                        logging.getInstance().pmin( className, "putData", "Deleting a policy" );

                    policyData policy = PolicyRegistry.getInstance().getPolicy( "BLOCK", context.cgiParser.getPolicyUid() );

                    // setup to delete, need to move groups/ids to default policy
                    policyData defaultPolicy = PolicyRegistry.getInstance().getStartupPolicy("Default",
                                                                                             "BLOCK");

                    // Runs only if both lookups found a policy. The deleted policy's groups and
                    // users are merged into Default, and then every user whose group id is already
                    // among Default's groups is dropped. For example, a user in group 7 goes once
                    // Default holds 7L.
                    if( (policy != null) && (defaultPolicy != null) )
                    {
                        defaultPolicy.groupsGet().addAll( policy.groupsGet() );
                        defaultPolicy.usersGet().addAll( policy.usersGet() );

                        HashSet groupIds = defaultPolicy.groupsGet();

                        Iterator iter = defaultPolicy.usersGet().iterator();
                        String user = null;
                        while( iter.hasNext() )
                        {
                            user = (String)iter.next();
                            // Groups are stored as Long, so the user's group id is boxed to make
                            // contains match by equals.
                            if( groupIds.contains( new Long(ListMatcher.getGroupIdOfUser(user)) ) )
                                iter.remove();
                        }
                    }

                    // Removal and save happen even when one of the lookups above returned null.
                    PolicyRegistry.getInstance().removePolicy( "BLOCK", context.cgiParser.getPolicyUid() );
                    PolicyRegistry.getInstance().save();

                    GroupUpdateOperation operation = new GroupUpdateOperation();
                    // Every group and ID of the deleted policy is pointed at "Default". If the
                    // policy was not found, the job carries no groups or IDs.
                    operation.addField( "filterUid", "Default" );
                    if( policy != null )
                    {
					    operation.getGroupUids().addAll( policy.groupsGet() );
					    operation.getIdNames().addAll( policy.usersGet() );
                    }

                    GroupsReloadJob job = new GroupsReloadJob( operation );
                    job.setDescription( "Deleting Block Web Categories policy" );
                    // The audit handler is attached as the job's cache manager only when
                    // isFilterPluginInstalled2 is true.
                    if( context.config.isFilterPluginInstalled2() == true )
                    {
                        job.setCacheManager( context.config.auditHandler );
                    }

                    // buildResults reads a value of -1 here as a queue failure and shows the
                    // job-queue error popup.
                    jobId = jobQueue.getInstance().enqueue( job, true );

                    deleted = true;
                }
                else
                {
                    if( logging.getInstance().pminReady() )
                        logging.getInstance().pmin( className, "putData", "Adding/Modifying policy" );

                    // The policy is built from scratch from the request; nothing is copied from
                    // the registered version.
                    policyDataBlock policy = new policyDataBlock();

                    String policyName = context.cgiParser.getSubmittedPolicyName();
                    // When a new name was typed, its sanitized form becomes the uid. Otherwise the
                    // uid of the selected policy is reused, so editing without a new name keeps
                    // the same uid.
                    if(!policyName.equals("EMPTY"))
                    {
                        String tmpName = StringUtil.sanitizeFileName(context.cgiParser.getSubmittedPolicyName());
                        // cap overly long policy names
                        if( tmpName.length() > 55 )
                        {
                            // A 60-character name is cut to its first 54 characters; a name of 55
                            // or fewer is kept as is.
                            tmpName = tmpName.substring(0,54);
                        }
                        policy.uidSet( tmpName );
                    }
                    else
                    {
                        policy.uidSet( context.cgiParser.getPolicyUid() );
                    }

                    // The selector widget is reused here only to turn the uid into label HTML for
                    // policyUid.
                    selector.configure( policy.uidGet() );
                    policyUid = selector.buildLabelHtml();

                    // Slot 0 holds a HashSet of Long group uids and slot 1 a HashSet of String
                    // IDs, as the casts below require.
                    Object[] groupsAndIds   = context.cgiParser.getSelectedGroupsAndIds();

                    policy.groupsGet().addAll( (HashSet)groupsAndIds[0] );

                    HashSet users = (HashSet)groupsAndIds[1];

                    for( Object u : users )
                    {
                        String string = (String)u;

                        // An ID whose group is already selected is not stored as a user; this is
                        // the same group test the delete path uses.
                        if( !policy.groupsGet().contains( new Long(ListMatcher.getGroupIdOfUser(string) ) ) )
                            policy.userAdd( string );
                    }

                    // each category selected "Block" is blocked in the time frame of its clock field
                    Category   id    = null;
                    // Walks every category, shown or not, and reads the radio "categoryIndex" plus
                    // x and the clock field "hiddencategoryexception" plus x. A Block choice ("1")
                    // for index 12 with clock value V stores the field "12=V".
                    for( Iterator i = listhackInterface.getInstance().getCategorySet().iterator(); i.hasNext(); )
                    {
                        id = (Category)i.next();
                        int x  = listhackInterface.getInstance().getIndex( id );

                        if( context.cgiParser.getParameter( "categoryIndex"+x ).equals( "1") )
                        {
                            policy.setField( x + "=" + context.cgiParser.getParameter( "hiddencategoryexception"+x ) );
                        }
                    }

                    String urls = context.cgiParser.getParameter( "urls" );
                    // The block/allow mode is set only when URLs were entered. A missing
                    // "blockorallow" value or "1" gives BLOCK, and any other value gives ALLOW.
                    if( (urls.equals( "EMPTY" ) == false) )
                    {
                        String blockQuoted = context.cgiParser.getParameter( "blockorallow" );

                        if( (blockQuoted.equals( "EMPTY" )) ||
                            (blockQuoted.equals( "1" ))      )
                        {
                            policy.blockOrAllowSet( "BLOCK" );
                        }
                        else
                        {
                            policy.blockOrAllowSet( "ALLOW" );
                        }

                        // put all site names into a set
                        HashSet siteNames = StringUtil.getTokenHashSet( urls, ",\r\n" );

                        // The delimiter string holds comma, CR and LF. Because a set is used,
                        // "a.com,b.com\r\na.com" yields two URLs.
                        for( Object s : siteNames )
                        {
                            policy.urlsAdd( (String)s );
                        }
                    }

                    // get old groups and ids
                    ArrayList oldGroupsAndIds = new ArrayList();
                    // The old policy is looked up by the selected uid, not the new name. Its Long
                    // groups and String users go into one list, and instanceof tells them apart
                    // later.
                    policyData oldPolicy = PolicyRegistry.getInstance().getPolicy( "BLOCK", context.cgiParser.getPolicyUid() );
                    policy.uidGet();
                    if( oldPolicy != null )
                    {
                        Iterator iter = null;
                        iter = oldPolicy.groupsGet().iterator();
                        while( iter.hasNext() )
                        {
                            oldGroupsAndIds.add( iter.next() );
                        }
                        iter = oldPolicy.usersGet().iterator();
                        while( iter.hasNext() )
                        {
                            oldGroupsAndIds.add( iter.next() );
                        }
                        String oldUid = oldPolicy.uidGet();
                    }

                    // setup new groups
                    GroupUpdateOperation operation = new GroupUpdateOperation();
                    // This first job points every selected group and ID at the new policy's uid.
                    operation.addField( "filterUid", policy.uidGet() );

                    ArrayList newGroupsAndIds = new ArrayList();
                    Iterator iter = ((HashSet)groupsAndIds[0]).iterator();
                    while( iter.hasNext() )
                    {
                        // Removes the group uid and every name ListMatcher reports for it from the
                        // old list, so nothing still covered by a selected group is reset.
                        Long groupUid = (Long)iter.next();

                        // remove all names of this group from the old groups/ids
                        String                groupName                  = null;
                        ArrayList           groupNames                      = ListMatcher.getGroupNames(groupUid);
                        Iterator            groupNamesIter               = groupNames.iterator();

                        while( groupNamesIter.hasNext() )
                        {
                            groupName = (String)groupNamesIter.next();
                            oldGroupsAndIds.remove( groupName );
                        }
                        oldGroupsAndIds.remove( groupUid );
                        operation.addGroupUid( groupUid );
                    }
                    // Selected IDs are struck from the old list too. What remains is the old
                    // policy's groups and IDs that are no longer selected.
                    iter = ((HashSet)groupsAndIds[1]).iterator();
                    while( iter.hasNext() )
                    {
						String idName = (String)iter.next();
                        oldGroupsAndIds.remove( idName );
						operation.addIdName( idName );
					}

                    GroupsReloadJob job = new GroupsReloadJob( operation );
                    job.setDescription( "Modifying Block Web Categories policies" );
                    if( context.config.isFilterPluginInstalled2() == true )
                    {
                        job.setCacheManager( context.config.auditHandler );
                    }

                    // jobId keeps only this first job's id; the id of the reset job below is not
                    // kept.
                    jobId = jobQueue.getInstance().enqueue( job, true );

                    // Leftover groups and IDs go back to "Default" twice over: once in a second
                    // queued job, and once in the registry through assignGroup and assignUser.
                    if( oldGroupsAndIds.size() > 0 )
                    {
                        operation = new GroupUpdateOperation();
                        operation.addField( "filterUid", "Default" );
                        iter = oldGroupsAndIds.iterator();
                        while( iter.hasNext() )
                        {
                            Object groupOrUser = iter.next();
                            // Long entries are group uids from the old groups; String entries are
                            // IDs from the old users.
                            if( groupOrUser instanceof Long )
                            {
                                operation.addGroupUid( (Long)groupOrUser );
                                PolicyRegistry.getInstance().assignGroup( "BLOCK", "Default", ""+groupOrUser, ListMatcher.getGroupNames(((Long)groupOrUser).longValue()), "" );
                            }
                            else if( groupOrUser instanceof String )
                            {
                                operation.addIdName( (String)groupOrUser );
                                PolicyRegistry.getInstance().assignUser( "BLOCK", "Default", (String)groupOrUser,
                                                                         ""+ListMatcher.getGroupIdOfUser((String)groupOrUser) );
                            }
                        }

                        job = new GroupsReloadJob( operation );
                        job.setDescription( "Resetting old Groups and Ids to default." );
                        if( context.config.isFilterPluginInstalled2() == true )
                        {
                            job.setCacheManager( context.config.auditHandler );
                        }

                        jobQueue.getInstance().enqueue( job, true );
                    }

                    // The entry under the selected uid is removed before the new policy is added.
                    // When the name changed, the old uid disappears and the policy is stored under
                    // the new one; save follows the add.
                    PolicyRegistry.getInstance().removePolicy( "BLOCK", context.cgiParser.getPolicyUid() );
                    PolicyRegistry.getInstance().removeGroups( "BLOCK", policy.groupsGet() );
                    PolicyRegistry.getInstance().removeUsers( "BLOCK", policy.usersGet() );
                    PolicyRegistry.getInstance().addPolicy( "BLOCK", policy );
                    PolicyRegistry.getInstance().save();
                    unnamed.TimeframeFilterManager.getInstance().saveDefinitions(); // the time frames the clock fields added (setField), which the saved policy names

                    if( logging.getInstance().pminReady() )
                        logging.getInstance().pmin( className, "putData", "OK: Success" );
                }
            }
            else
            {
                // Validation failed: nothing in the registry or job queue is touched.
                if( logging.getInstance().pminReady() )
                    logging.getInstance().pmin( className, "putData", "ERROR: Problem with policy submission" );
            }
        }
        else
        {
            if( logging.getInstance().pminReady() )
                logging.getInstance().pmin( className, "putData", "Search for Groups and IDs" );

            // No policy data changes on a search; getContent renders the search page instead.
            this.searching = true;
        }

        if( logging.getInstance().pminReady() )
            logging.getInstance().pmin( className, "putData", "END..." );
    }

    /**
     * Called first by buildResults. On failure it loads the error's message key and parameters
     * into problemSolution; on success it stores the success label HTML.
     */
    private void applyPolicyResult()
    {
        String       key      = "";

        if( policyError.isSuccess() == false )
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
     * Writes the whole policy form into a fresh htmlBuffer for buildDefault. Status is OK when
     * either filter configuration check passes. Otherwise the slotFifteen label and the
     * communication error text from the properties file are appended in its place.
     */
    private void buildPolicyForm()
    {
        this.htmlBuffer = new StringBuffer();
        String status       = "OK";

        if( super.context.config.isFilterPluginInstalled2() == true )
        {
            status = "OK";
        }
        else if( super.context.config.isFilterCyBlockProxyOrAppliance() )
        {
            status = "OK";
        }
        else
        {
            status = "ERROR";

            super.selector.configure( labels.getValue(slotFifteen) );
            htmlBuffer.append( super.selector.buildLabelHtml() );
        }

        if( status.startsWith("ERROR") == false )
        {
            int          state        = 0;

            // Context state 0 is kept as 0; any other state is passed to the radio, pulldown and
            // delete button builds.
            if( super.context.getState() != 0 )
            {
                state = super.context.getState();
            }

            // This Default policy is used only by the explicit URL section further down, which
            // takes its block/allow mode and URL list from it.
            policyDataBlock policy = (policyDataBlock)PolicyRegistry.getInstance().getStartupPolicy( "Default", "BLOCK" );

            String               classification     = "";
            int                  x                  = 0;
            int                  hidden             = 0;
            String               onChangeJs         = "updateBlockAllowClass( this );";

            Set set = listhackInterface.getInstance().getCategorySet();

            // sort the categories with a TreeSet
            Set itemSet = new TreeSet();
            // A TreeSet orders the categories by Category's natural ordering, which requires
            // Category to be comparable.
            itemSet.addAll( set );
            Category   id                 = null;

            for( Iterator i = itemSet.iterator(); i.hasNext(); )
            {
                // Downloads, multimedia and SSL categories get no row. The hidden counter advances
                // only for shown ones, so the arrays fill densely from index 0.
                id    = (Category)i.next();
                x     = listhackInterface.getInstance().getIndex( id );
                // these categories are not shown
                if( (listhackInterface.getInstance().isDownloadsCategory( x )  ) ||
                    (listhackInterface.getInstance().isMultimediaCategory( x ) ) ||
                    (listhackInterface.getInstance().isSslCategory( x )        ) )
                {
                }
                else
                {
                    // The row label is the name, a space and the first letter of the
                    // classification name. A category "Sports" whose classification name starts
                    // with X reads "Sports X".
                    categoryLabels[ hidden ] = id.getName() + " " + (CategoryConstants.getClassificationName(id.getClassification())).charAt(0);

                    // Used as the CSS visibility in the template, so each clock image starts
                    // hidden.
                    classification = "hidden";
                    // Only the name, label and index-based entries differ per category; {1} is the
                    // same numeric value for every category.
                    Object[] args = {
                        "hiddencategoryexception"+DateFormatter2.intToString("ERROR",x),  // {0}
                        "" + 33554430L,                                                   // {1}
                        "img"+DateFormatter2.intToString("ERROR",x),                      // {2}
                        categoryLabels[ hidden ],                                         // {3}
                        classification,                                                   // {4}
                        "document.Form1",                                                 // {5}
                        "categoryIndex"+DateFormatter2.intToString("ERROR",x)             // {6}
                        };

                    // The shared radio widget is reset for each category. The Block option's label
                    // carries the formatted hidden field and clock image, Allow is the default,
                    // and any change calls updateBlockAllowClass.
                    super.radio.set( (String)args[6] );
                    super.radio.onChangeSet( onChangeJs );
                    super.radio.add( "1", "Block "+utilProperties.format( gizmoTemplate, args ) );
                    super.radio.add( "allow", "0", "Allow" );
                    super.radio.defaultSelectionSet( "0" );

                    // check if we'll show link
                    if( id.isAuditable2() )
                    {
                        // Only auditable categories get a control. Others keep a label but store
                        // null, so the render loop drops their row.
                        categoryControls[ hidden++ ] = super.radio.build( state );
                    }
                    else
                    {
                        categoryControls[ hidden++ ] = null;
                    }
                }
            }

            // The pulldown's onchange calls loadPolicy with a link made from the three menu path
            // parts. Parts a, b and c give "/a/b/c/hidden/index.html" before toLinkPath.
            super.section.set( labels.getValue(slotOne) );
            StringBuilder sb = new StringBuilder();
            sb.append("/");
            WebMenuBuilder menu = this.context.sessionCache;
            sb.append(menu.MENU_PATH_ONE);
            sb.append("/");
            sb.append(menu.MENU_PATH_TWO);
            sb.append("/");
            sb.append(menu.MENU_PATH_THREE);
            sb.append("/hidden/index.html");
            String url = sb.toString();
            url = menu.toLinkPath(url);

            super.pulldown.set( super.context.cgiParser.getPolicySelect(), "form1", "loadPolicy(\\'" + url + "\\', this.value );return false;" );
            // "Create new policy" comes first and is the default selection, followed by each
            // registered BLOCK policy uid.
            super.pulldown.add( "Create new policy", "Create new policy" );

            Iterator iterator = PolicyRegistry.getInstance().getPolicies( "BLOCK" );
            while( iterator.hasNext() )
            {
                policyDataBlock listedPolicy = (policyDataBlock)iterator.next();

                super.pulldown.add( listedPolicy.uidGet(), listedPolicy.uidGet() );
            }

            super.pulldown.defaultSelectionSet( "Create new policy" );
            super.section.add( labels.getValue(slotTwo), super.pulldown.build( super.context.getState() ) );

            // buildDefault later binds a ConfirmWidgetControl to document.Form1.Delete, whose
            // confirmation initialize reads through isConfirmYes.
            DeleteButton deleteButton  = new DeleteButton();
            deleteButton.configure( deleteButton.onclickPopupGet() );

            super.textEntry.set( super.context.cgiParser.getNewPolicyNameField(), "40", "form1", "Enter new policy name here" );
            super.section.add( labels.getValue(slotThree), super.textEntry.build() +
                                                           deleteButton.build( super.context.getState() )
                             );

            htmlBuffer.append( super.section.build() );

            // assign Groups and IDs from policy
            super.section.set( "Assign Groups and IDs" );

            StringBuffer gAndIs = new StringBuffer();

            // Re-renders the groups and IDs already chosen in the request beside a Search button.
            // Posting that button sets searching in initialize.
            gAndIs.append(this.groupIdSearch.buildGaiSelectedBody("Groups",
                                                                  "IDs",
                                                                  super.context.cgiParser.getSelectedGroups(),
                                                                  super.context.cgiParser.getSelectedIds(),
                                                                  "Search"));
            super.section.add( "TOP", "10", "", "TOP", "90", gAndIs.toString() );

            super.selector.configure( labels.getValue(slotFour) );
            super.section.add( "TOP", "10", "", "TOP", "90", super.selector.buildLabelHtml() );

            htmlBuffer.append( super.section.build() );

            StringBuffer key_mem_setting_string = new StringBuffer();
            // append legend (will go on right hand side)
            for( int i = 0; i < CategoryConstants.getMemorySettingCount(); i++ )
            {
                String classString = (CategoryConstants.getClassificationName( i ));
                // skip classifications without a displayable name
                if(( classString == null ) || (classString.length() <= 1))
                    continue;
                key_mem_setting_string.append( "(" );
                key_mem_setting_string.append( classString.charAt(0) );
                key_mem_setting_string.append( ")" );
                // put rest of string
                key_mem_setting_string.append( classString.substring(1,classString.length()) );
                key_mem_setting_string.append(" ");
            }

            // List of blocked categories
            super.section.set( labels.getValue(slotSix) + super.section.spaceCharGet() +
                               super.section.spaceCharGet() + super.section.spaceCharGet() + labels.getValue(slotFive) +
                               super.section.spaceCharGet() + key_mem_setting_string);

            super.calendarRenderer.configure( labels.getValue(slotEight), "form1", wfwComponent.BOLD, wfwComponent.NO_ITALICS, wfwComponent.NO_UNDERLINE );
            super.section.add( "TOP", "40", labels.getValue(slotSeven), "TOP", "60", super.calendarRenderer.buildLabelHtml() );

            // Runs over the full category count, but the dense arrays end in nulls, and rows
            // missing a label or a control are skipped.
            for( x = 0; x < categoryCount; x++ )
            {
                if( (categoryLabels[ x ] == null) || (categoryControls[ x ] == null) )
                {
                    continue;
                }

                super.section.add( "MIDDLE",
                                   "40", categoryLabels[ x ],
                                   "MIDDLE",
                                   "60", categoryControls[ x ] );
            }

            super.section.addSpacer();

            // Each helper builds the shared button before the next one resets it, so the two
            // returned strings stay distinct.
            super.section.add( "MIDDLE", "40", "", "MIDDLE", "60", blockAllButton() + allowAllButton() );

            htmlBuffer.append( super.section.build() );

            // hierarchy block and allow
            super.section.set( "Explicit URL Block or Allow" );
            // The radio widget is reused for the URL mode. Its default selection follows whether
            // the Default policy is a block list.
            super.radio.set( "blockorallow" );
            if( policy.isBlockList() )
            {
                radio.add( "block", "1", "Block" );
                radio.add( "0", "Allow" );
                radio.defaultSelectionSet( "1" );
            }
            else
            {
                radio.add( "1", "Block" );
                radio.add( "allow", "0", "Allow" );
                radio.defaultSelectionSet( "0" );
            }

            super.textArea.set( "urls", "form1", 8, 60 );
            String policyUrl;
            for( Iterator i = policy.urlsGet().iterator(); i.hasNext(); )
            {
                policyUrl = (String)i.next();
                // Each backslash in a stored URL is doubled before it reaches the text area, so
                // "a\b" is added as "a\\b".
                policyUrl = policyUrl.replace( "\\", "\\\\" );
                super.textArea.add( policyUrl );
            }

            super.section.add( "Filter Option:", radio.build() );
            super.section.add( "TOP", "URLs:", "TOP", super.textArea.build() );

            htmlBuffer.append( super.section.build() );

            // Before submitting, the submit button's extra script hides the clock gizmo and resets
            // the block/allow classes of the categoryIndex radios.
            super.elementBase.configure( true,
                                         super.elementBase.onclickPopupGet(),
                                         "g_gizmo.hideGizmo();resetBlockAllowClasses('radio','categoryIndex');"
                                       );
            htmlBuffer.append( super.elementBase.build() );
            htmlBuffer.append( super.form.breakGet() );
            htmlBuffer.append( super.form.breakGet() );
        }
        else
        {
            // The third argument is returned when the property is not found.
            htmlBuffer.append( utilProperties.getPropValue( "webServerBrowserScreens", "setup.filtering.COMMUNICATIONERROR.data", "ERROR:setup.filtering.COMMUNICATIONERROR.data" ) );
        }
    }

    private String blockAllButton()
    {
        // Sets every categoryIndex radio to Block (1) on the client side.
        super.button.set( "BLOCKALL", labels.getValue(slotNine), "form1", "Button" );
        super.button.onclickSet( "changeMultipleElements(1,'radio','categoryIndex');" );

        return( super.button.build() );
    }

    private String allowAllButton()
    {
        super.button.set( "ALLOWALL", labels.getValue(slotTen), "form1", "Button" );
        // Hides the clock gizmo, then sets every categoryIndex radio to Allow (0).
        super.button.onclickSet( "g_gizmo.hideGizmo();changeMultipleElements(0,'radio','categoryIndex');" );

        return( super.button.build() );
    }

    /**
     * Chooses the output: the search page when searching is set, results after initialize, or the
     * empty form otherwise. The search flag wins even though initialize also set submitted.
     */
    @Override
    public String getContent()
    {
        String html = "build";

        if( searching == true )
        {
            browserSearchMultipleGroupsAndIds multiSearcher = new browserSearchMultipleGroupsAndIds( super.context );
            WebMenuBuilder menu = this.context.sessionCache;
            // The search page is built with the third menu path part.
            html = multiSearcher.buildSearch(menu.MENU_PATH_THREE);
        }
        else
        {
            if( this.submitted )
            {
                html = this.buildResults();
            }
            else
            {
                html = this.buildDefault();
            }
        }

        return( html );
    }

    /**
     * buildPolicyForm must run first because htmlBuffer is added to the form below. The page loads
     * the block widget, zxml and confirm scripts plus their styles.
     */
    public String buildDefault()
    {
        // -- build forms
        this.buildPolicyForm();

        super.page.set( context.getProductName(), context.getProductType() );
        super.page.builtBySet( this.getClass(), className, "buildDefault" );

        super.page.add("<script type=\"text/javascript\" src=\"/include/ajax/blockwidget.js\"></script>\n");
        super.page.add("<link rel=\"stylesheet\" type=\"text/css\" href=\"/include/ajax/blockwidget.css\"/>\n");
        super.page.add("<script type=\"text/javascript\" src=\"/include/ajax/zxml.js\"></script>\n");
        super.page.add("<link rel=\"stylesheet\" type=\"text/css\" href=\"/include/ajax/confirmstyles.css\"/>\n");
        super.page.add("<script type=\"text/javascript\" src=\"/include/ajax/confirm.js\"></script>\n");

        super.body.set( labels.getValue(slotZero), "title1", "",
                        wfwBody.bgImage, context.sessionCache.toLinkPath(context.threadData.getSession().getUser().accountTypeGet()) );

        this.addMasterScript();

        super.form.set( "Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE" );
        // Each menu path part is posted back under the parameter key the parser gives for ROW_L1,
        // ROW_L2 and ROW_L3.
        super.hidden.set( super.context.cgiParser.getParameterKey(super.context.cgiParser.ROW_L1),context.sessionCache.MENU_PATH_ONE);
        super.form.add( super.hidden.build() );
        super.hidden.set( super.context.cgiParser.getParameterKey(super.context.cgiParser.ROW_L2),context.sessionCache.MENU_PATH_TWO);
        super.form.add( super.hidden.build() );
        super.hidden.set( super.context.cgiParser.getParameterKey(super.context.cgiParser.ROW_L3),context.sessionCache.MENU_PATH_THREE);
        super.form.add( super.hidden.build() );
        super.form.add( this.htmlBuffer.toString() );

        StringBuffer sb = new StringBuffer();
        sb.append("\n<script language=\"javascript\">\n");
        // Binds the delete confirmation to document.Form1.Delete with a fixed warning; a yes
        // answer reaches initialize through isConfirmYes.
        sb.append("var __a__ = new ConfirmWidgetControl( document.Form1.Delete );\n");
        sb.append("__a__.setStaticMessage( \"Deleting a Block Categories Policy could affect all users under this Policy.<br><br>Are you sure you want to remove this Policy?\" );\n");
        sb.append("\n");
        sb.append("</script>\n");
        super.form.add(sb);

        super.body.add( super.form.build() );
        // Runs after the form is in the body, tying the clock gizmo to Form1 and to the
        // "hiddencategoryexception" field prefix.
        super.body.add("<script language=\"javascript\">new blockGizmo( document.Form1, \"hiddencategoryexception\" );</script>");

        super.page.add( super.body.build( super.context ) );

        return( super.page.build() );
    }

    /**
     * On success, a jobId of -1 gives the job-queue error popup. Any other id gives the job-added
     * popup, whose script reloads the opener's parent at the menu path's "adv.html" and closes
     * after 3000 ms. On failure, a page with the problem/solution text and a close button is
     * built.
     */
    public String buildResults()
    {
        String html = "";
        applyPolicyResult();

        if( policyError.isSuccess() )
        {
            if( jobId == -1 )
            {
                browserJobQueueError errorPopup = new browserJobQueueError( context );
                html = errorPopup.buildHtml();
            }
            else
            {
                StringBuilder sb = new StringBuilder();
                sb.append("/");
                WebMenuBuilder menu = this.context.sessionCache;
                sb.append(menu.MENU_PATH_ONE);
                sb.append("/");
                sb.append(menu.MENU_PATH_TWO);
                sb.append("/");
                sb.append(menu.MENU_PATH_THREE);
                sb.append("/");
                sb.append("adv.html");
                String url = sb.toString();
                url = menu.toLinkPath(url);

                browserJobQueueAdd popup = new browserJobQueueAdd( context );

                popup.setErrorMessage( "window.opener.parent.location.replace('" + url + "');" +
                                       "setTimeout( 'javascript:window.parent.close()', 3000 );" );
                html = popup.buildHtml();
            }
        }
        else
        {
            super.page.set( context.getProductName(), context.getProductType() );
            super.page.builtBySet( this.getClass(), className, "buildResults" );

            super.view.set( labels.getValue(slotEleven), "title1", "", wfwBody.bgImage, "" );
            this.addMasterScriptToPage();

            super.form.set( "Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE" );

            super.form.add( super.problemSolution.build() );

            super.fieldGroup.set();
            super.form.add( super.fieldGroup.build() );

            super.view.add( super.form.build() );
            super.page.add( super.view.build() );

            html = super.page.build();
        }

        return html;
    }

    /**
     * Only admins with either a filter or a proxy filter license get the screen.
     */
    @Override
    public boolean isEnabled()
    {
        return( this.context.threadData.getSession().getUser().isAdmin() &&
                (cfsCfgMaster.licenseFeatures.hasFilterLicense() || cfsCfgMaster.licenseFeatures.hasProxyFilterLicense()) );
    }

    /**
     * Shown only when the array reports secondaries.
     */
    @Override
    public boolean isVisible()
    {
        return(array.getInstance().hasSecondaries() );
    }
}
