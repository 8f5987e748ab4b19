/*
 * Serves an admin web page for web-category block policies: it shows a form, and on submit it
 * creates, changes or deletes a policy. `initialize` runs first and handles the submit. It
 * validates the form, then either removes the selected policy (moving its groups and IDs to
 * "Default") or builds a `policyDataBlock` from the groups, IDs, blocked categories and URL list.
 * It saves the result in `PolicyRegistry` and enqueues `GroupsReloadJob` work. `getContent` then
 * returns a group/ID search page, a results page, or the form itself. Message texts live in a
 * static `PropertyTable` that the first instance built with a context fills and later instances
 * reuse.
 */
package wc.browser.advancedSettings.filterSettings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import unnamed.BrowserCgiData;
import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.DeleteButton;
import unnamed.ErrorPopup;
import unnamed.CloseButton;
import unnamed.GroupUpdateOperation;
import unnamed.GroupsReloadJob;
import unnamed.ListMatcher;
import unnamed.PropertyTable;
import unnamed.Category;
import unnamed.PolicyException;
import unnamed.PolicyRegistry;
import unnamed.PolicyValidator;
import unnamed.CategoryConstants;
import unnamed.DateFormatter2;
import unnamed.SubmitButton;
import unnamed.LabelComponent;
import unnamed.StringUtil;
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

/**
 * Widgets such as `page`, `form`, `section`, `radio` and `selector` are inherited fields.
 * `createComponents` assigns them once, and each build method reconfigures them before use, so one
 * widget is reused for many rows.
 */
public class browserBlockCategoriesDisplay extends BrowserPage {

    private static final String LOG_NAME = "browserBlockCategoriesDisplay";
    /**
     * Template for the clock control beside each "Block" option. {0} is the hidden field id and
     * name, {1} its value, {2} and {3} the image id and name, {4} the image visibility, {5} the
     * form reference and {6} the radio group name. Clicking the image calls `g_gizmo.showGizmo`
     * with the hidden field and the radio group.
     */
    private static final String HIDDEN_FIELD_FORMAT =
            "<input type=\"hidden\" id=\"{0}\" name=\"{0}\" value=\"{1}\"><img id=\"{2}\" name=\"{3}\" src=\"/images/clock.gif\" style=\"visibility:{4}\" onclick=\"g_gizmo.showGizmo( this, {5}.{0}, {5}.{6} );\">";
    
    /**
     * Row indexes into `messageTable`. `MESSAGE_COUNT` is the number of fixed rows and is passed
     * with the category count to `applyPosition`/`applyOffset`.
     */
    private static final int TITLE_INDEX           =  0;
    private static final int POLICY_TITLE_INDEX    =  1;
    private static final int AVAILABLE_POLICIES_INDEX =  2;
    private static final int SELECTED_POLICY_INDEX =  3;
    private static final int NOTE_INDEX            =  4;
    private static final int KEY_INDEX             =  5;
    private static final int SECTION_TITLE_INDEX   =  6;
    private static final int CATEGORY_LABEL_INDEX  =  7;
    private static final int BLOCK_LABEL_INDEX     =  8;
    private static final int BLOCK_ALL_INDEX       =  9;
    private static final int ALLOW_ALL_INDEX       = 10;
    private static final int SUBMIT_TITLE_INDEX    = 11;
    private static final int SUBMIT_SECTION_INDEX  = 12;
    private static final int STATUS_INDEX          = 13;
    private static final int POLICY_NAME_INDEX     = 14;
    private static final int DEFAULT_INDEX         = 15;
    private static final int MESSAGE_COUNT         = 16;

    /**
     * Rebuilt by each `buildPolicyForm` call and read by `buildDefault` when it fills the form, so
     * `buildPolicyForm` must run first.
     */
    private StringBuffer htmlBuffer=null;

    /**
     * Parallel arrays indexed by display order, not by category index. A slot left null (skipped,
     * unauditable or unused category) is not rendered.
     */
    private String[] categoryLabels = new String[0];
    private String[] categoryHtml = new String[0];
    private String pendingText = null;

    /**
     * Set from `jobQueue.enqueue`. `buildResults` treats -1 as a failed enqueue and shows the job
     * queue error page.
     */
    private int jobId=0;
    /**
     * Stays -1 for the no-argument constructor, which also leaves both category arrays empty.
     */
    private int categoryCount=-1;

    private String selectedNames[] = new String[0];
    private wfwGai gaiSelector;
    /**
     * Holds the exception thrown by `PolicyValidator.validate`. `initialize`, `handleResult` and
     * `buildResults` call `isSuccess` on it to choose between the success and error paths.
     */
    private PolicyException policyError=null;
    private String resultMessage="";
    private String savedPolicyName="";
    /**
     * Set by `initialize`, so the form is built only when `getContent` runs without a prior
     * `initialize`.
     */
    private boolean submitted=false;
    private boolean deleted=false;
    /**
     * True when the request came from the "Search" button; `getContent` then returns the group/ID
     * search page instead of results.
     */
    private boolean searchMode = false;

    /**
     * Static and shared by all instances; only the first constructor call with a context fills it.
     */
    public static PropertyTable messageTable=null;

    public browserBlockCategoriesDisplay()
    {
    }

    public browserBlockCategoriesDisplay(WebApplication context)
    {
        // The context must be set before `initMessages`, which reads `context.config` for the key
        // of the "Default" row.
        super.context=context;

        categoryCount = listhackInterface.getInstance().getCategorySet().size();

        // First use: `applyPosition` runs before `initMessages`, which sizes the table by
        // `endPosition` and loops from `position` to `startPosition`. Later instances call
        // `applyOffset` instead and keep the loaded texts.
        if( messageTable == null )
        {
            messageTable = new PropertyTable();
            applyPosition( messageTable, MESSAGE_COUNT, categoryCount );
            initMessages();
        }
        else
        {
            applyOffset( messageTable, MESSAGE_COUNT, categoryCount );
        }
        
        // The category arrays get one slot per category in the set, an upper bound on the rows
        // `buildPolicyForm` fills.
        createComponents();
        categoryLabels = new String[categoryCount];
        categoryHtml = new String[categoryCount];

    }

    private void initMessages(){
        int i=0;

        messageTable.setPropertyFile("webServerBrowserScreens");
        // Allocates rows up to `endPosition`, covering the fixed rows and the loop rows.
        messageTable.allocateRows(endPosition);

        // Each row pairs a default text with a key in the webServerBrowserScreens property file,
        // which `fillFromProperties` loads at the end.
        messageTable.setDefault( TITLE_INDEX, "Advanced Settings - Filter Settings - Block Web Categories");
        messageTable.setKey(     TITLE_INDEX, "advancedsettings.filtersettings.filter.blockcategories.title");
        messageTable.setDefault( POLICY_TITLE_INDEX, "Select Policy");
        messageTable.setKey(     POLICY_TITLE_INDEX, "advancedsettings.filtersettings.filter.blockcategories.policy.title");
        messageTable.setDefault( AVAILABLE_POLICIES_INDEX, "Available Policies:");
        messageTable.setKey(     AVAILABLE_POLICIES_INDEX, "advancedsettings.filtersettings.filter.blockcategories.policy.select.label");
        messageTable.setDefault( SELECTED_POLICY_INDEX, "Selected Policy:");
        messageTable.setKey(     SELECTED_POLICY_INDEX, "advancedsettings.filtersettings.filter.blockcategories.policy.name.label");
        messageTable.setDefault( NOTE_INDEX, "<B>Note:</B> Assigning Groups and/or IDs to the selected policy is optional.");
        messageTable.setKey(     NOTE_INDEX, "advancedsettings.filtersettings.filter.blockcategories.policy.note.data");
        messageTable.setDefault( KEY_INDEX, "Key:");
        messageTable.setKey(     KEY_INDEX, "advancedsettings.filtersettings.filter.blockcategories.key.label");
        messageTable.setDefault( SECTION_TITLE_INDEX, "Block Or Category Access");
        messageTable.setKey(     SECTION_TITLE_INDEX, "advancedsettings.filtersettings.filter.blockcategories.section.title");
        messageTable.setDefault( CATEGORY_LABEL_INDEX, "Categories (Classification)");
        messageTable.setKey(     CATEGORY_LABEL_INDEX, "advancedsettings.filtersettings.filter.blockcategories.category.label");
        messageTable.setDefault( BLOCK_LABEL_INDEX, "Select \"Block\" To Filter");
        messageTable.setKey(     BLOCK_LABEL_INDEX, "advancedsettings.filtersettings.filter.blockcategories.block.label");
        messageTable.setDefault( BLOCK_ALL_INDEX, "Block All");
        messageTable.setKey(     BLOCK_ALL_INDEX, "advancedsettings.filtersettings.filter.blockcategories.blockall.label");
        messageTable.setDefault( ALLOW_ALL_INDEX, "Allow All");
        messageTable.setKey(     ALLOW_ALL_INDEX, "advancedsettings.filtersettings.filter.blockcategories.allowall.label");
        messageTable.setDefault( SUBMIT_TITLE_INDEX, "Advanced Settings - Filter Settings - Block Web Categories Results");
        messageTable.setKey(     SUBMIT_TITLE_INDEX, "advancedsettings.filtersettings.filter.blockcategories.submit.title");
        messageTable.setDefault( SUBMIT_SECTION_INDEX, "Block Web Categories Results");
        messageTable.setKey(     SUBMIT_SECTION_INDEX, "advancedsettings.filtersettings.filter.blockcategories.submit.section.title");
        messageTable.setDefault( STATUS_INDEX, "Status:");
        messageTable.setKey(     STATUS_INDEX, "advancedsettings.filtersettings.filter.blockcategories.submit.status");
        messageTable.setDefault( POLICY_NAME_INDEX, "Policy Name:");
        messageTable.setKey(     POLICY_NAME_INDEX, "advancedsettings.filtersettings.filter.blockcategories.submit.policyname");
        messageTable.setDefault( DEFAULT_INDEX, "Default");
        // Unlike the other rows, this key comes from configuration instead of a fixed string.
        messageTable.setKey(     DEFAULT_INDEX, context.config.getDefaultLabel());

        // Loop rows come in pairs, so the step is 2 and both `i` and `i+1` are marked.
        for (i = position; i < startPosition; i+=2){
            messageTable.setLoopMarkers(i);
            messageTable.setLoopMarkers(i+1);
        }

        messageTable.fillFromProperties();
    }

    /**
     * Creates one of each widget for the whole page; the `buildPolicyForm` loop reuses `radio`,
     * and `button` serves both "Block All" and "Allow All".
     */
    private void createComponents(){
        page = new wfwPage(); 
        body = new wfwBody(); 
        form = new wfwForm(); 
        section = new wfwSection();
        elementBase = new SubmitButton(); 
        button = new wfwButton(); 
        calendarRenderer = new LabelComponent(); 
        hidden = new wfwHidden(); 
        pulldown = new wfwPulldown(); 
        radio = new wfwRadio();
        selector = new DataLabel(); 
        textEntry = new wfwTextEntry(); 
        gaiSelector = new wfwGai(); 
        fieldGroup = new CloseButton(); 
        view = new ErrorPopup(); 
        problemSolution = new wfwProblemSolution(); 
        textArea = new wfwTextArea();
    }

    @Override
    public void initialize() throws Exception
    {
        // The ready check avoids building log text when minimal logging is off.
        if( logging.getInstance().pminReady() )
            logging.getInstance().pmin(LOG_NAME, "putData", "BEGIN..." );

        // Set before any branch, so after `initialize` `getContent` always shows search or
        // results, never the form.
        submitted=true;

        // Any value other than "Search" is treated as a policy submission.
        if (!context.cgiParser.getParameter("Search").equals( "Search" ))
        {
            searchMode = false;
            try
            {
                // Validates the submitted BLOCK form; a failure is kept in `policyError` for the
                // result page instead of being rethrown.
                PolicyValidator.validate( context, "BLOCK" );
            }
            catch(PolicyException e)
            {
                policyError=e;

                if( logging.getInstance().perrReady() )
                    logging.getInstance().perr(LOG_NAME, "putData", "RETURNED (" + e.getCode() + ")" );
            }

            // Only a successful validation changes policies; otherwise nothing is saved or queued.
            if(policyError.isSuccess())
            {
                //First we check the delete flag
                if( context.cgiParser.getParameter("Delete").equalsIgnoreCase("delete") ||
                        context.cgiParser.isConfirmYes() )
                {
                    // Deletion path, taken on the "delete" button value or a confirmed yes.
                    if( logging.getInstance().pminReady() )
                        logging.getInstance().pmin(LOG_NAME, "putData", "Deleting a policy" );

                    // Either lookup can return null; the merge below runs only when both policies
                    // exist.
                    policyData oldPolicy = PolicyRegistry.getInstance().getPolicy( "BLOCK", context.cgiParser.getPolicySelectValue() );
                    policyData defaultPolicy = PolicyRegistry.getInstance().getStartupPolicy( "Default", "BLOCK" );

                    if( oldPolicy != null && defaultPolicy != null )
                    {
                        // The deleted policy's groups and users move into the "Default" policy
                        // before it is removed.
                        defaultPolicy.groupsGet().addAll( oldPolicy.groupsGet() );
                        defaultPolicy.usersGet().addAll( oldPolicy.usersGet() );

                        HashSet defaultGroupNames = defaultPolicy.groupsGet();

                        // Drops users whose group is already in "Default". For example, user "u1"
                        // in group 7 is removed when group 7 is a "Default" group, since the group
                        // covers that user.
                        Iterator i=defaultPolicy.usersGet().iterator();
                        while( i.hasNext() )
                        {
                            String u = (String)i.next();
                            Long nlong = new Long(ListMatcher.getGroupIdOfUser(u));
                            if( defaultGroupNames.contains(nlong) )
                            {
                                i.remove();
                            }
                        }
                    }

                    // Removal and save run even when no old policy was found.
                    PolicyRegistry.getInstance().removePolicy("BLOCK", context.cgiParser.getPolicySelectValue() );
                    PolicyRegistry.getInstance().save();

                    // Asks the reload job to set each former member's filter to "Default". Without
                    // an old policy the operation carries only the field and no groups or IDs.
                    GroupUpdateOperation updateOp = new GroupUpdateOperation();
                    updateOp.addField( "filterUid", "Default" );
                    if( oldPolicy != null )
                    {
                        updateOp.getGroupUids().addAll( oldPolicy.groupsGet() );
                        updateOp.getIdNames().addAll( oldPolicy.usersGet() );
                    }

                    GroupsReloadJob job = new GroupsReloadJob(updateOp);
                    job.setDescription("Deleting Block Web Categories policy");
                    // The cache manager is attached only when `isFilterPluginInstalled2` is true;
                    // the same rule applies to every job this page enqueues.
                    if( context.config.isFilterPluginInstalled2() ) job.setCacheManager( context.config.auditHandler );
                    // The job id decides the results page: -1 shows the job queue error.
                    jobId = jobQueue.getInstance().enqueue(job, true);

                    deleted=true;

                }
                else
                {
                    if( logging.getInstance().pminReady() )
                        logging.getInstance().pmin(LOG_NAME, "putData", "Adding/Modifying policy" );

                    // Add/modify path: the new block is filled from the form and later replaces
                    // the selected policy.
                    policyDataBlock block = new policyDataBlock();

                    // "EMPTY" in the name field means no new name was typed, so the block keeps
                    // the selected policy's name. A typed name is sanitized, and one longer than
                    // 55 characters is cut to its first 54.
                    String policyName = context.cgiParser.getRawPolicyName();
                    if (!policyName.equals( "EMPTY" ))
                    {
                        policyName = StringUtil.sanitizeFileName( context.cgiParser.getRawPolicyName() );
                        if( policyName.length() > 55 )
                            policyName = policyName.substring( 0, 54 );
                        block.uidSet( policyName );
                    }
                    else
                    {
                        block.uidSet(context.cgiParser.getPolicySelectValue());
                    }

                    selector.configure( block.uidGet() );
                    savedPolicyName=selector.buildLabelHtml();

                    // Index 0 holds a `HashSet` of group ids (`Long`), index 1 a `HashSet` of ID
                    // names (`String`); the casts below rely on these types.
                    Object[] groupsAndIds = context.cgiParser.getSelectedGroupsAndIds();
                    block.groupsGet().addAll( (HashSet) groupsAndIds[0] );
                    Iterator i = ( (HashSet) groupsAndIds[1] ).iterator();

                    // An ID whose group is also selected is skipped. For example, selecting group
                    // 7 and user "u1" of group 7 stores only the group.
                    while( i.hasNext() )
                    {
                        String curUser = (String)i.next();
                        if( block.groupsGet().contains(new Long( ListMatcher.getGroupIdOfUser( curUser ) ) ))
                            continue;
                        else
                            block.userAdd( curUser );
                    }

                    //categories
                    i = listhackInterface.getInstance().getCategorySet().iterator();
                    Category uid;
                    int categoryIndex;
                    String categoryKey;
                    String categoryValue;
                    // The radio for category N is named "categoryIndexN". Only the value "1"
                    // (Block) adds a field, "N=" plus that category's hidden time-frame value;
                    // allowed categories add nothing.
                    while(i.hasNext())
                    {
                        uid = (Category)i.next();
                        categoryIndex=listhackInterface.getInstance().getIndex( uid );
                        categoryKey="categoryIndex" + categoryIndex;
                        categoryValue=context.cgiParser.getParameter(categoryKey);
                        if (categoryValue.equals( "1" ))
                        {
                            // blocked in the time frame of its clock field (all day unless changed)
                            block.setField( categoryIndex + "=" + context.cgiParser.getParameter( "hiddencategoryexception" + categoryIndex ) );
                        }
                    }

                    //Advanced Set
                    String csvString = context.cgiParser.getParameter("urls");
                    // The URL list is optional. A missing or "1" `blockorallow` value means BLOCK;
                    // any other value means ALLOW.
                    if (!csvString.equals( "EMPTY" ))
                    {
                        //add parameter here to get if user selected allow or block
                        String action = context.cgiParser.getParameter("blockorallow");
                        if (action.equals( "EMPTY" ) || action.equals( "1" ))
                            block.blockOrAllowSet("BLOCK");
                        else
                            block.blockOrAllowSet("ALLOW");
                        
                        // Commas, CR and LF all separate URLs. The set drops duplicates, and the
                        // order in which `block.urlsAdd` receives them is not kept.
                        HashSet urls = StringUtil.getTokenHashSet(csvString, ",\r\n");
                        i = urls.iterator();
                        String url;
                        while( i.hasNext() )
                        {
                            url = (String)i.next();
                            block.urlsAdd(url);
                        }
                    }


                    // `tmp` gathers the old policy's group ids (`Long`) and user names (`String`).
                    // Whatever is still there after removing the new selection is moved back to
                    // "Default" below.
                    ArrayList tmp = new ArrayList();
                    Object otmp = null;
                    policyData oldPolicy = PolicyRegistry.getInstance().getPolicy("BLOCK", context.cgiParser.getPolicySelectValue());
                        
                    String name = block.uidGet();
                    if( oldPolicy != null )
                    {
                        i = oldPolicy.groupsGet().iterator();
                        while( i.hasNext() )
                            tmp.add( i.next() );

                        i = oldPolicy.usersGet().iterator();
                        while( i.hasNext() )
                            tmp.add( i.next() );

                        name = oldPolicy.uidGet();
                    }

                    // Points every selected group and ID at the new policy's name.
                    GroupUpdateOperation updateOp = new GroupUpdateOperation();
                    updateOp.addField( "filterUid", block.uidGet() );

                    ArrayList keepUsers = new ArrayList();
                    HashSet groupSet = ( (HashSet)groupsAndIds[0] );
                    i = groupSet.iterator();
                    while( i.hasNext() )
                    {
                        otmp = i.next();
                        // Removes from `tmp` the group id and any entry equal to one of that
                        // group's names, so reselected groups are not reset to "Default".
                        java.util.List<String> groupName = ListMatcher.getGroupNames(((Long)otmp).longValue());
                        for (String aGroupName : groupName)
                        {
                            tmp.remove(aGroupName);
                        }
                        tmp.remove(otmp);


                        updateOp.addGroupUid( (Long) otmp );
                    }


                    // Reselected IDs are likewise taken out of `tmp` and added to the update.
                    i = ( (HashSet)groupsAndIds[1] ).iterator();
                    while( i.hasNext() )
                    {
                        otmp = i.next();
                        tmp.remove(otmp);
                        updateOp.addIdName( (String)otmp );
                    }

                    // Only this job's id is stored; the reset job below is enqueued without
                    // changing `jobId`.
                    GroupsReloadJob job = new GroupsReloadJob(updateOp);
                    job.setDescription("Modifying Block Web Categories policies");
                    if( context.config.isFilterPluginInstalled2() ) job.setCacheManager( context.config.auditHandler );
                    jobId = jobQueue.getInstance().enqueue(job, true);

                    // groups and ids no longer in this policy go back to the default policy
                    if (tmp.size() > 0)
                    {
                        // Leftover entries go back to "Default": a `Long` as a group (with its
                        // names), a `String` as a user (with its group id). Each is registered in
                        // the registry and added to one reload job.
                        updateOp = new GroupUpdateOperation();
                        updateOp.addField("filterUid","Default");

                        Iterator reset = tmp.iterator();
                        while( reset.hasNext() )
                        {
                            otmp = reset.next();

                            if( otmp instanceof Long )
                            {
                                updateOp.addGroupUid( (Long)otmp );
                                PolicyRegistry.getInstance().assignGroup("BLOCK", "Default", otmp + "", ListMatcher.getGroupNames( ( (Long) otmp).longValue() ), "");
                            }
                            else if( otmp instanceof String )
                            {
                                updateOp.addIdName( (String)otmp );
                                PolicyRegistry.getInstance().assignUser("BLOCK", "Default", (String)otmp, ListMatcher.getGroupIdOfUser( (String)otmp ) + "");
                            }
                        }

                        job = new GroupsReloadJob( updateOp );
                        job.setDescription("Resetting old Groups and Ids to default.");
                        if( context.config.isFilterPluginInstalled2() ) job.setCacheManager( context.config.auditHandler );
                        jobQueue.getInstance().enqueue( job, true );
                    }

                    // The selected policy is removed before the new block is added, so saving
                    // under a new name replaces it instead of keeping both. The new block's groups
                    // and users are removed for BLOCK first, then the block is added.
                    PolicyRegistry.getInstance().removePolicy("BLOCK", context.cgiParser.getPolicySelectValue() );
                    PolicyRegistry.getInstance().removeGroups("BLOCK", block.groupsGet() );
                    PolicyRegistry.getInstance().removeUsers("BLOCK", block.usersGet() );
                    PolicyRegistry.getInstance().addPolicy( "BLOCK", block );

                    PolicyRegistry.getInstance().save();
                    unnamed.TimeframeFilterManager.getInstance().saveDefinitions(); // the time frames the clock fields added (setField), which the saved policy names

                    if( logging.getInstance().pminReady() )
                        logging.getInstance().pmin(LOG_NAME, "putData", "OK: Success" );
                }
            }
            else
            {
                // Validation failed; `handleResult` later turns `policyError` into the error page.
                if( logging.getInstance().pminReady() )
                    logging.getInstance().pmin(LOG_NAME, "putData", "ERROR: Problem with policy submission" );
            }
        }
        else
        {
            if( logging.getInstance().pminReady() )
                logging.getInstance().pmin(LOG_NAME, "putData", "Search for Groups and IDs" );

            // No policy change is made for a search; only the flag for `getContent` is set.
            searchMode = true;
        }

        if( logging.getInstance().pminReady() )
            logging.getInstance().pmin(LOG_NAME, "putData", "END..." );
    }

    /**
     * Prepares the result content for `buildResults`. On error the problem/solution widget gets
     * the exception's message key and parameters; on success a status label is built.
     */
    private void handleResult(){
        String message="";

        if(!policyError.isSuccess())
        {

            //configure on error
            problemSolution.setPropertyFilePath(policyError.getMessageKey());
            problemSolution.setArguments(policyError.getParams());
        }else
        {
            //configure on success
            selector.configure("Policy modified successfully");
            resultMessage=selector.buildLabelHtml();
        }
    }

    @Override
    public String getContent()
    {
        // The placeholder is overwritten in every branch.
        String s = "build";
        
        // The search page is built for path segment three, the same segment this page's URLs use.
        if( searchMode == true ) {
            browserSearchMultipleGroupsAndIds search = new browserSearchMultipleGroupsAndIds(context);
            s = search.buildSearch( WebMenuBuilder.PATH_SEGMENT_THREE );
        } else {
            if (submitted)
            {
                s = buildResults();
            }
            else
            {
                s = buildDefault();
            }
        }

        return s;
    } //getContent

    /**
     * Fills `htmlBuffer` with the policy form. The form needs `isFilterPluginInstalled2` or
     * `isFilterProxyOrAppliance`; otherwise the buffer gets the "Default" label followed by a
     * communication error text.
     */
    private void buildPolicyForm()
    {
        String hiddenValue = null;

        htmlBuffer = new StringBuffer();
        String status = null;
        if (context.config.isFilterPluginInstalled2()){
            status="OK";
        } else if (context.config.isFilterProxyOrAppliance()){
            status="OK";
        } else {
            status="ERROR";
            selector.configure(messageTable.getValue(DEFAULT_INDEX));
            htmlBuffer.append(selector.buildLabelHtml());
        }

        if ( !status.startsWith("ERROR"))
        {

            // Yields `context.getState()` in both cases.
            int state = context.getState() != 0 ? context.getState() : 0;

            policyDataBlock defaultPolicy = (policyDataBlock)PolicyRegistry.getInstance().getStartupPolicy(
                                                                "Default", "BLOCK" );
            int updateCount = 0;

            Iterator i = null;

            int categoryIndex = 0;
            // make radio for each category
            Set categorySet = listhackInterface.getInstance().getCategorySet();
            // Copying into a `TreeSet` lists categories in their natural sort order, so `Category`
            // must be comparable.
            TreeSet t = new TreeSet();
            t.addAll( categorySet );

            i = t.iterator();

            Category uid = null;
            while( i.hasNext() )
            {
                uid = (Category)i.next();
                categoryIndex=listhackInterface.getInstance().getIndex(uid);

                // Download, multimedia and SSL categories get no row and use no array slot.
                if( listhackInterface.getInstance().isDownloads(categoryIndex)
                    || listhackInterface.getInstance().isMultimedia(categoryIndex)
                    || listhackInterface.getInstance().isSsl(categoryIndex) )
                    continue;

                // Row label is the category name plus the first letter of its classification name.
                // For example, name "Sports" with classification "Xyz" gives "Sports X", matching
                // the "(X)yz" key in the section title.
                categoryLabels[updateCount] =
                    uid.getName() + " "
                    + (CategoryConstants.getClassificationName(
                        uid.getClassification())).charAt(0);

                // Starting value of every category's hidden time-frame field.
                hiddenValue = "33554430";
                // Element names use `DateFormatter2.intToString` of the category index, while
                // `initialize` reads them with plain int concatenation, so the two forms must
                // yield the same text. The clock image starts hidden.
                Object[] formatArgs = new Object[] {  "hiddencategoryexception"
                                                            + DateFormatter2.intToString("ERROR", categoryIndex),
                                                      hiddenValue,
                                                      "img" + DateFormatter2.intToString("ERROR", categoryIndex),
                                                      categoryLabels[updateCount],
                                                      "hidden",
                                                      "document.Form1",
                                                      "categoryIndex" + DateFormatter2.intToString("ERROR", categoryIndex)
                                                   };
                // Radio group name is `formatArgs[6]`, e.g. "categoryIndex12", the field
                // `initialize` reads.
                radio.set( (String) formatArgs[6] );
                radio.onChangeSet("updateBlockAllowClass( this );");
                // The "Block" option label embeds the hidden time-frame field and its clock image,
                // so each blocked category submits its time frame alongside the radio value.
                radio.add("1",
                          "Block " + utilProperties.format( HIDDEN_FIELD_FORMAT, formatArgs ) );
                radio.add("allow", "0", "Allow"); //category index with this radio has 0 value
                // Every category starts on Allow.
                radio.defaultSelectionSet("0");
                // For a category that is not auditable the label slot is filled but the html stays
                // null, so the rendering loop skips it; `updateCount` advances either way.
                if( uid.isAuditable2() )
                    categoryHtml[updateCount++] = radio.build( state );
                else
                    categoryHtml[updateCount++] = null;
            }

            // Calling `set` starts a new section on the reused widget; each section is appended to
            // `htmlBuffer` after it is built.
            section.set( messageTable.getValue(POLICY_TITLE_INDEX) );
            String policyUrl = WebMenuBuilder.buildUrl(
                               "/" + WebMenuBuilder.PATH_SEGMENT_ONE + "/" +
                               WebMenuBuilder.PATH_SEGMENT_TWO + "/" + WebMenuBuilder.PATH_SEGMENT_THREE +
                               "/hidden/index.html");
            // Changing the pulldown calls `loadPolicy` with the hidden URL. The Java "\\'" puts \'
            // in the output, escaping the quote inside the generated script.
            pulldown.set( context.cgiParser.getPolicySelect(),
                            "form1", "loadPolicy(\\'" + policyUrl +
                               "\\', this.value );return false;");
            // "Create new policy" comes first and stays the default selection, followed by every
            // BLOCK policy by name.
            pulldown.add("Create new policy", "Create new policy");

            //Add all other policies
            Iterator dict = PolicyRegistry.getInstance().getPolicies("BLOCK");
            while(dict.hasNext())
            {
                policyDataBlock block = (policyDataBlock) dict.next();
                pulldown.add(block.uidGet(), block.uidGet());
            }

            pulldown.defaultSelectionSet("Create new policy");
            section.add( messageTable.getValue(AVAILABLE_POLICIES_INDEX), pulldown.build( context.getState() ) );

            // `buildDefault` binds a confirmation widget to `document.Form1.Delete` for this
            // button.
            DeleteButton deleteButton = new DeleteButton();
            deleteButton.configure( deleteButton.onclickPopupGet() );
            
            textEntry.set( context.cgiParser.getNewPolicyNameField(), "40", "form1", "Enter new policy name here" );            
            section.add( messageTable.getValue(SELECTED_POLICY_INDEX), textEntry.build() + deleteButton.build( context.getState() ) );
            

            htmlBuffer.append( section.build() );

            section.set( "Assign Groups and IDs" );
            StringBuffer tmpBuffer = new StringBuffer();
            
            // The selector's "Search" button submits the Search parameter that puts `initialize`
            // into search mode.
            tmpBuffer.append( gaiSelector.buildGaiSelectedBody( 
                                "Groups", "IDs", 
                                context.cgiParser.getSelectedGroups(),
                                context.cgiParser.getSelectedIds(),
                                "Search") );                                
            
            section.add("TOP", "10", "", "TOP", "90", tmpBuffer.toString() );

            selector.configure( messageTable.getValue(NOTE_INDEX) );
            section.add("TOP", "10", "", "TOP", "90", selector.buildLabelHtml() );

            htmlBuffer.append(section.build());

            String className;
            StringBuffer classes = new StringBuffer();
            // Builds the key text. Each classification name longer than one character becomes its
            // first letter in parentheses plus the rest, e.g. "Abc" gives "(A)bc ".
            for( int c = 0; c < CategoryConstants.getMemorySettingCount(); c++ )
            {
                className = CategoryConstants.getClassificationName(c);
                if(className!=null && className.length()>1)
                {
                    classes.append("(");
                    classes.append(className.charAt(0));
                    classes.append(")");
                    classes.append(className.substring(1,className.length()));
                    classes.append(" ");
                }
            }

            // Title is the section title, three spaces, "Key:", one space, then the classification
            // key.
            section.set(  messageTable.getValue(SECTION_TITLE_INDEX)
                        + section.spaceCharGet()
                        + section.spaceCharGet()
                        + section.spaceCharGet()
                        + messageTable.getValue(KEY_INDEX)
                        + section.spaceCharGet() + classes );

            calendarRenderer.configure(
               messageTable.getValue(BLOCK_LABEL_INDEX),
               "form1", wfwComponent.BOLD, wfwComponent.NO_ITALICS,
               wfwComponent.NO_UNDERLINE );
            section.add( "TOP", "40", messageTable.getValue(CATEGORY_LABEL_INDEX),
                         "TOP", "60",
                         calendarRenderer.buildLabelHtml() );

            // Loops over every slot, not just the filled ones; slots past the last filled row are
            // null and are skipped.
            for(updateCount = 0; updateCount < categoryCount; updateCount++)
            {
                if( categoryLabels[updateCount] != null &&
                    categoryHtml[updateCount] != null )
                {
                    section.add( "MIDDLE", "40", categoryLabels[updateCount],
                                 "MIDDLE", "60",
                                 categoryHtml[updateCount]);
                }
            }

            section.addSpacer();
            section.add( "MIDDLE", "40", "", "MIDDLE", "60",
                blockAllButton() + allowAllButton() );

            htmlBuffer.append( section.build() );

            // The submit button's extra script hides the clock gizmo and resets the Block/Allow
            // styling of all category radios.
            elementBase.configure( true,
                                   elementBase.onclickPopupGet(),
                                   "g_gizmo.hideGizmo();resetBlockAllowClasses('radio','categoryIndex');" );
            htmlBuffer.append( elementBase.build( context.getState() ) );

            htmlBuffer.append( form.breakGet() );
            htmlBuffer.append( form.breakGet() );
        } else {
            // Shown when neither filtering mode is installed; the third argument is the text used
            // when the key is missing.
            htmlBuffer.append( utilProperties.getPropValue(
            "webServerBrowserScreens", "setup.filtering.COMMUNICATIONERROR.data",
            "ERROR:setup.filtering.COMMUNICATIONERROR.data" ) );
        }
    }

    /**
     * The shared button widget is reconfigured per call; the script sets every "categoryIndex"
     * radio to 1 (Block).
     */
    private String blockAllButton()
    {
        button.set( "BLOCKALL", messageTable.getValue(BLOCK_ALL_INDEX), "form1", "Button" );
        button.onclickSet( "changeMultipleElements(" + 1 + ",'radio','categoryIndex');" );
        return button.build();
    }

    /**
     * Sets every category radio to 0 (Allow) and first hides any open clock gizmo.
     */
    private String allowAllButton()
    {
        button.set( "ALLOWALL", messageTable.getValue(ALLOW_ALL_INDEX), "form1", "Button" );
        button.onclickSet("g_gizmo.hideGizmo();changeMultipleElements(" + 0 + ",'radio','categoryIndex');" );
        return button.build();
    }

    /**
     * `buildPolicyForm` must run first because its buffer is added to the form below.
     */
    public String buildDefault()
    {
        buildPolicyForm();
        page.set(context.getProductName(), context.getProductType());
        page.builtBySet( getClass(), LOG_NAME, "buildDefault" );

        //add script and css for blockwidget
        page.add("<script type=\"text/javascript\" src=\"/include/ajax/blockwidget.js\"></script>\n" );
        page.add("<link rel=\"stylesheet\" type=\"text/css\" href=\"/include/ajax/blockwidget.css\"/>\n");

        //add script and css for confirm widget
        page.add("<script type=\"text/javascript\" src=\"/include/ajax/zxml.js\"></script>\n" );
        page.add( "<link rel=\"stylesheet\" type=\"text/css\" href=\"/include/ajax/confirmstyles.css\"/>\n" );
        page.add( "<script type=\"text/javascript\" src=\"/include/ajax/confirm.js\"></script>\n" );

        // The menu html depends on the logged-in account's type.
        body.set( messageTable.getValue(TITLE_INDEX), "title1", "", wfwBody.bgImage, context.sessionCache.getMenuHtml(context.threadData.getSession().getAccount().accountTypeGet()) );

        addMasterScript();

        form.set( "Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE" );

        // Three hidden fields carry the menu path segments with the form post.
        hidden.set( context.cgiParser.matchesAnyFlag(BrowserCgiData.ROW_L1), WebMenuBuilder.PATH_SEGMENT_ONE );
        form.add(hidden.build());
        hidden.set( context.cgiParser.matchesAnyFlag(BrowserCgiData.ROW_L2), WebMenuBuilder.PATH_SEGMENT_TWO );
        form.add(hidden.build());
        hidden.set( context.cgiParser.matchesAnyFlag(BrowserCgiData.ROW_L3), WebMenuBuilder.PATH_SEGMENT_THREE );
        form.add(hidden.build());

        //add the form now
        form.add( htmlBuffer.toString() );

        // This local `StringBuffer` shadows the inherited `fieldGroup` widget.
        StringBuffer fieldGroup = new StringBuffer();

        String scriptStart = "\n<script language=\"javascript\">\n";
        // Attaches a confirmation dialog with a fixed warning to the Delete button.
        String confirmation = "var __a__ = new ConfirmWidgetControl( document.Form1.Delete );\n" +
                              "__a__.setStaticMessage( \"Deleting a Block Category Policy could affect all users under this Policy."
                              + "<br><br>"
                              + "Are you sure you want to remove this Policy?\" );\n";

        String scriptEnd = "\n</script>\n";

        fieldGroup.append( scriptStart ).append( confirmation ).append( scriptEnd );
        
        form.add( fieldGroup );
        
        body.add( form.build() );
        // Binds the clock gizmo to the "hiddencategoryexception" fields after the form is in the
        // body.
        body.add( "<script language=\"javascript\">new blockGizmo( document.Form1, \"hiddencategoryexception\" );</script>");

        page.add( body.build( context ) );

        return page.build();
    }

    /**
     * `handleResult` runs first to prepare the error content. Success is handed to the job queue
     * pages; an error is shown on this page's own result layout.
     */
    public String buildResults()
    {
        String s = "";
        handleResult();

        if( policyError.isSuccess() )
        {
            // -1 from `enqueue` means the job was not queued.
            if( jobId == -1 )
            {
                browserJobQueueError jobQueueError = new browserJobQueueError(context);
                s = jobQueueError.getContent();

                return s;

            }
            else
            {
                String href = WebMenuBuilder.buildUrl("/" + WebMenuBuilder.PATH_SEGMENT_ONE
                                                      + "/" + WebMenuBuilder.PATH_SEGMENT_TWO
                                                      + "/" + WebMenuBuilder.PATH_SEGMENT_THREE
                                                      + "/index.html");


                browserJobQueueAdd jobQueueAdd= new browserJobQueueAdd(context);
                // The script given to the job page reloads the opener at this page's index and
                // closes the window after 3000 ms.
                jobQueueAdd.setErrorMessage("window.opener.parent.location.replace('" + href +
                                          "');" + "setTimeout( 'javascript:window.parent.close()', 3000 );");

                s=jobQueueAdd.getContent();

                return s;
            }
        }

        //builds the body
        page.set( context.getProductName(), context.getProductType() );
        page.builtBySet( getClass(), LOG_NAME, "buildResults" );

        // An `ErrorPopup` (`view`) stands in as the page body for the error result.
        view.set( messageTable.getValue(SUBMIT_TITLE_INDEX), "title1", "", wfwBody.bgImage, "" );

        addMasterScriptToPage();

        form.set( "Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE" );

        form.add( problemSolution.build() ); //add error message

        // The inherited `CloseButton` widget, not the local buffer from `buildDefault`.
        fieldGroup.set();
        form.add( fieldGroup.build() );

        view.add( form.build() );

        page.add( view.build() );

        s = page.build();

        return s;
    }

    @Override
    public boolean isEnabled()
    {
        // Enabled only for admin accounts when the licensed feature is on.
        if (( context.threadData.getSession().getAccount().isAdmin() )) {
            if( cfsCfgMaster.licenseFeatures.isFeatureEnabled() ) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean isVisible()
    {
        // Visible only when the array instance reports secondaries.
        return array.getInstance().hasSecondaries();
    }


}
