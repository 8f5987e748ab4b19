package wc.browser.common;

import java.util.Map;

import unnamed.AddGroupOperation;
import unnamed.BrowserGaiMaster;
import unnamed.WebApplication;
import unnamed.DataLabel;
import unnamed.ErrorMessageLabel;
import unnamed.ErrorPopup;
import unnamed.ListMatcher;
import unnamed.GaiFields;
import unnamed.GaiRecord;
import unnamed.GroupUpdateOperation;
import unnamed.GroupsReloadJob;
import unnamed.LabelComponent;
import unnamed.DateFormatter2;
import unnamed.OkMessageLabel;
import unnamed.PolicyRegistry;
import unnamed.PropertyTable;
import unnamed.BrowserSession;
import unnamed.PolicyKey;
import unnamed.CloseButton;
import unnamed.WebMenuBuilder;

import wc.browser.administration.jobqueue.browserJobQueueAdd;
import wc.browser.administration.jobqueue.browserJobQueueError;
import wc.utils.gai.gaiFieldData;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwProblemSolution;
import wc.utils.wfw.wfwSection;

/**
 * Add a group to the web control group tree, or add an ID to a group in the
 * web control tree.
 */
public class browserGaiAddSubmit
    extends BrowserGaiMaster
{
    //....Class attributes.......................................................
    /** Name of this class for logging and debugging */
    private static final String CLASS_NAME = "browserGaiAddSubmit";
    /** Where messages are stored */
    public static String propertiesName = "webServerBrowserScreens";
    /** Status code for successful add */
    private static final int STATUS_SUCCESS = 0;
    /** Status code for attempt to add an enterprise, VIP or ungrouped name */
    private static final int STATUS_ENTERPRISE = 1;
    /** Status code when no parent is selected */
    private static final int STATUS_NO_PARENT = 2;
    /** Status code for no new name given to add */
    private static final int STATUS_NO_NAME = 3;
    /** Status code for an error */
    private static final int STATUS_ERROR = 4;
    /** Status code for an error applying the changes */
    private static final int STATUS_APPLY_ERROR = 5;
    /** Status code when a group is added to the VIP group */
    private static final int STATUS_VIP_GROUP = 6;

    /** Problem code for a successful add */
    private static final int PROBLEM_NONE = 0;
    /** Problem code for attempt to add an enterprise, VIP or ungrouped name */
    private static final int PROBLEM_ENTERPRISE = 1;
    /** Problem code when no parent is selected */
    private static final int PROBLEM_NO_PARENT = 2;
    /** Problem code for no new name given to add */
    private static final int PROBLEM_NO_NAME = 3;
    /** Problem code for an error */
    private static final int PROBLEM_ERROR = 4;
    /** Problem code for an error applying the changes */
    private static final int PROBLEM_APPLY_ERROR = 5;
    /** Problem code for attempting to add a group to the VIP group */
    private static final int PROBLEM_VIP_GROUP = 6;
    /** Problem code for attempting to wildcard a group name */
    private static final int PROBLEM_WILDCARD_GROUP = 7;

    /** Property keys of the problem messages, indexed by problem code */
    private static final String[] PROBLEM_KEYS = {
        "advancedsettings.gai.edit.add.submit.{0}.successful",
        "advancedsettings.gai.edit.add.submit.{0}.enterprise.entered",
        "advancedsettings.gai.edit.add.submit.{0}.nothingselected",
        "advancedsettings.gai.edit.add.submit.{0}.nothingentered",
        "advancedsettings.gai.edit.add.submit.{0}.error",
        "advancedsettings.gai.edit.add.submit.{0}.errorapply",
        "advancedsettings.gai.edit.add.submit.{0}.novipgroups",
        "advancedsettings.gai.edit.add.submit.{0}.nowildgroups",
    }; //....End PROBLEM_KEYS
    //....Instance Attributes....................................................
    /** HTML of the status label */
    private String statusLabel = null;
    /** Title text */
    private String title = "";
     /** Code of any problems message to present to the user */
    private int problemCode = STATUS_SUCCESS;
    /** ID of the queued job, -1 if it could not be queued */
    private int jobId = 0;
    private String validatorName = "";
    private String validatorType = "";
    /** Parameters for the solution message */
    private Object[] solutionArguments = null;
    /** Table of labels */
    public static PropertyTable labels = null;
    //....Constructors...........................................................
    /**
     * Create a new browserGaiAddSubmit.
     */
    public browserGaiAddSubmit()
    {
    } //....End constructor browserGaiAddSubmit....

    /**
     * Create a new browserGaiAddSubmit with the given thread context.
     * 
     * @param context Thread context for this thread.
     */
    public browserGaiAddSubmit(WebApplication context)
    {
        // The label table is static and shared by every instance, so only the first instance built
        // with a context creates and fills it from properties. Later instances reuse it as it is.
        // initComponents runs for every instance, so each one gets its own page parts.
        this.context = context;
        
        //....Do we already have labels?.........................................
        if( labels == null ) {
            //....Create the label table.........................................
            labels = new PropertyTable();
            
            //....Add it to the list of labels...................................
            applyPosition( labels, 6, 0 );
            
            //....Initialize the labels..........................................
            initLabels();
        }
        
        //....Initialize components..............................................
        initComponents();
    } //....End constructor browserGaiAddSubmit( context )....
    //....Private Methods........................................................
    /**
     * Initialize labels, if not built yet.
     */
    private void initLabels()
    {
        //....Load properties from file(s).......................................
        labels.setPropertiesPath( "webServerBrowserScreens" );
        //....Allocate the rows needed...........................................
        labels.allocateRows( endPosition );

        //....Page title.........................................................
        labels.setDefault( 0, "Advanced Settings - Groups and IDs - Edit - Add - Result" );
        // Each row pairs a fallback text with its property key. buildResultPage reads row 0 as the
        // page title and prepareResult reads row 3 as the success text, so those indexes must not
        // move.
        labels.setKey( 0, "advancedsettings.gai.edit.add.submit.title" );
        //....Table title........................................................
        labels.setDefault( 1, "Group(s) and ID(s) Add Result" );
        labels.setKey( 1, "advancedsettings.gai.edit.add.submit.section.title" );
        //....Status string......................................................
        labels.setDefault( 2, "Status:" );
        labels.setKey( 2, "advancedsettings.gai.edit.add.submit.status" );
        //....Success string.....................................................
        labels.setDefault( 3, "Group(s) or ID(s) added successfully" );
        labels.setKey( 3, "advancedsettings.gai.edit.add.submit.status.successful" );
        //....Problem string.....................................................
        labels.setDefault( 4, "Problem:" );
        labels.setKey( 4, "advancedsettings.gai.edit.add.submit.problem" );
        //....Solution string....................................................
        labels.setDefault( 5, "Solution:" );
        labels.setKey( 5, "advancedsettings.gai.edit.add.submit.solution" );
        
        //....Fill in defaults from properties...................................
        labels.fillFromProperties();
    } //....End initLabels()....
    
    /**
     * Initialize the components and sub-components of this browserGaiAddSubmit.
     */
    private void initComponents()
    {
        // In buildResultPage, form holds the problem text and the fieldGroup button row, view
        // wraps the form, and page wraps the view. prepareResult uses dateField to build the
        // success label.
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
    } //....End initComponents()....
    
    /**
     * Prepare the result to present to the user.
     */
    private void prepareResult()
    {
        //....Declarations.......................................................
        String result = "";
        Object args = null;
        int code = 10;
        int pos = 0;

        //....Is there a problem to report?.....................................
        if( problemCode != STATUS_SUCCESS ) {
            // problemCode indexes PROBLEM_KEYS directly, so every code set in initialize must lie
            // in 0..7 and follow the array order. The STATUS_ and PROBLEM_ constants share the
            // values 0 to 6 so that either name picks the same key.
            problemSolution.setPropertyFilePath( PROBLEM_KEYS[ problemCode ] );
            // Without specific arguments, the message argument is the three reserved names joined
            // for display. For example, names A, B and C give "A, B or C".
            if( solutionArguments == null ) {
                solutionArguments = new Object[]{
                    ListMatcher.getEnterpriseName()
                    + ", "
                    + ListMatcher.getVipName()
                    + " or "
                    + ListMatcher.getUngroupedName()
                };
            } //....End if( solutionArguments == null )....

            problemSolution.setArguments( solutionArguments );
        } //....End if( problemCode != STATUS_SUCCESS )....

        //....We are ok, so solution is done.....................................
        else {
            //....Build the status label.........................................
            dateField.configure( labels.getValue( 3 ) );

            // statusLabel is set only on success and stays null when a problem was found.
            statusLabel = dateField.buildLabelHtml();
        } //....End else....
    } //....End prepareResult()....
    //....Public Methods.........................................................
    /**
     * Initialize the application object for this thread with any preexisting
     * data.
     */
    @Override
    public void initialize()
    {
        //....Declarations.......................................................
        String current = context.cgiParser.getDefaultRealm();
        // SelectedGroup holds the parent group's UID as text from the group tree pull-down, or
        // "PLEASE SELECT" when nothing was chosen. browserGaiAjax fills it with the looked-up
        // entry's parent UID.
        String parent = context.cgiParser.getParameter( "SelectedGroup" );
        String name = context.cgiParser.getFullname();
        String email = context.cgiParser.getEmailAddressValue();
        boolean addGroup = false;
        String directory = context.cgiParser.getSaveDirectory();
        String sessionGroup = "";
        // A group's email and save directory fall back to the GAI field defaults, and "-" is used
        // when a field is not defined. Only the group branch below applies these, in place of the
        // parser's "EMPTY" marker.
        gaiFieldData field = GaiFields.getInstance().getField( "emailAddress" );
        String defEmail;
        if( field != null ) {
            defEmail = field.fieldDefaultGet();
        }
        else {
            defEmail = "-";
        }

        field = GaiFields.getInstance().getField( "saveDirectory" );
        String defDirectory;
        if( field != null ) {
            defDirectory = field.fieldDefaultGet();
        }
        else {
            defDirectory = "-";
        }

        //....Are we trying to add a Group or ID?................................
        if( context.cgiParser.getMode().equals( "Group" ) ) {
            //....Group..........................................................
            addGroup = true;

            // A group record carries no full name. Only the ID branch stores "fullname".
            name = "-";

            if( email.equals( "EMPTY" ) ) {
                email = defEmail;
            }

            if( directory.equals( "EMPTY" ) ) {
                directory = defDirectory;
            }

            else {
                //....Make sure it's only a path, not a filename.................
                if( !context.config.configFileEditor.fileIsDirectory( directory ) ) {
                    // If the entered path names a file, only its directory part is kept.
                    directory = context.config.configFileEditor.getDirectoryPath( directory );
                }

                //....Strip off trailing separator character......................
                if( (directory != null) && directory.endsWith( utilProductPaths.getFileSeparator() ) ) {
                    // Exactly one trailing separator is removed, so "/data/save/" is stored as
                    // "/data/save". The null check covers a null result from getDirectoryPath.
                    directory = directory.substring( 0, directory.length() - 1 );
                }
            }

            if( logging.getInstance().pminReady() ) {
                logging.getInstance().pmin( CLASS_NAME, "putData", "Add Group(" + current + ") to(" + parent + ")" );
            }
        }
        else {
            //....ID.............................................................
            if( logging.getInstance().pminReady() ) {
                logging.getInstance().pmin( CLASS_NAME, "putData", "Raw ID(" + current + ")" );
            }

            //....Make any needed system name specifics valid.....................
            current = context.config.resolvePath( current );

            if( logging.getInstance().pminReady() ) {
                logging.getInstance().pmin( CLASS_NAME, "putData", "Add ID(" + current + ") to(" + parent + ")" );
            }

            //....Check if a full name is passed...............................
            if( name.equals( "EMPTY" ) ||
                name.equals( current ) ) {
                //....Since Fullname is not used for this type, clear it.........
                name = "-";
            }
        }

        //....Check the entered values...........................................
        problemCode = STATUS_SUCCESS;
        // The checks run in this order and the first match wins. An empty name is reported before
        // a missing parent, and a wildcard group name under the VIP parent is reported as a VIP
        // problem. The reserved names are checked last.
        if( current.equals( "EMPTY" ) ) {
            if( logging.getInstance().perrReady() ) {
                logging.getInstance().perr( CLASS_NAME, "putData", "ERROR:No new name given to add." );
            }
            problemCode = STATUS_NO_NAME;
        }
        //....Has a parent been selected?........................................
        else if( parent.equals( "PLEASE SELECT" ) ) {
            if( logging.getInstance().perrReady() ) {
                logging.getInstance().perr( CLASS_NAME, "putData", "ERROR:No parent select to add." );
            }
            problemCode = PROBLEM_NO_PARENT;
        }
        //....Check if attempting to add group to VIP............................
        else if( addGroup && parent.equals( ListMatcher.getVipIdText() ) ) {
            // The parent is compared as UID text against the VIP group's ID text. Only groups are
            // refused here; IDs may still be added to the VIP group.
            if( logging.getInstance().perrReady() ) {
                logging.getInstance().perr( CLASS_NAME, "putData", "ERROR:Only IDs can be added to the VIP group." );
            }
            problemCode = PROBLEM_VIP_GROUP;
        }
        //....Check if attempting to add wildcard group name......................
        else if( addGroup && ListMatcher.isWildcard( current ) ) {
            if( logging.getInstance().perrReady() ) {
                logging.getInstance().perr( CLASS_NAME, "putData", "ERROR:Only IDs can be wildcarded." );
            }
            problemCode = PROBLEM_WILDCARD_GROUP;
        }
        //....Check if attempt to add to enterprise..............................
        else if( current.equalsIgnoreCase( ListMatcher.getEnterpriseName() ) ||
            current.equalsIgnoreCase( ListMatcher.getVipName() ) ||
            current.equalsIgnoreCase( ListMatcher.getUngroupedName() ) ) {
            if( logging.getInstance().perrReady() ) {
                logging.getInstance().perr( CLASS_NAME, "putData", "WARNING:unable to add(" + current + "). Cannot be " + "\"" + ListMatcher.getEnterpriseName() + "\", " + "\"" + ListMatcher.getVipName() + "\" or " + "\"" + ListMatcher.getUngroupedName() + "\"."
                );
            }
            // This comparison ignores case, so any capitalisation of the enterprise, VIP or
            // ungrouped name is refused, for groups and IDs alike.
            problemCode = STATUS_ENTERPRISE;
        }
        //....We are ok so far....lets go for it.................................
        else {
            //....Parse parent uid from group tree pull down....................
            long parentUid = DateFormatter2.parseLong( -1, parent );
            // firstTime is set only when an ID of exactly this name already exists. In that case
            // the job updates that entry instead of adding a new one. Groups never take the update
            // path.
            boolean firstTime = false;

            //....Does the current entry already exist in the group tree?......
            if( !addGroup ) {
                // The lookup result is compared again by exact, case-sensitive name. Any other
                // returned entry still leads to an add.
                PolicyKey row = ListMatcher.findEntryByName( current );
                if( row != null ) {
                    if( logging.getInstance().pdebugReady() ) {
                        logging.getInstance().pdebug( CLASS_NAME, "putData",
                            "Found (" + row.getName() + ") for (" + current + ")" );
                    }
                    //....If it is an exact match then we have an existing ID....
                    if( row.getName().equals( current ) ) {
                        //....ID already exists..............................
                        firstTime = true;
                    }
                } //....End if( row != null )....
            } //....End if( !addGroup )....

            //....Create row data object.........................................
            GaiRecord dbRow = new GaiRecord();
            //....Set new row values.............................................
            dbRow.put( "name", current );
            // parentUid parses to -1 when the pull-down text is not a number. The group name is
            // looked up from the parsed value, while the record keeps the raw text as parentUid.
            dbRow.put( "parentName", ListMatcher.getGroupName( parentUid ) );
            dbRow.put( "parentUid", parent );
            // When a license feature is off, its policy fields are stored as "-", and the matching
            // policy assignments below are skipped as well.
            if( context.config.licenseFeatures.isProtocolEnabled() ) {
                dbRow.put( "protocolUid", context.cgiParser.getProtocolUid() );
            }
            else {
                dbRow.put( "protocolUid", "-" );
            }
            if( context.config.licenseFeatures.isContentEnabled() ) {
                dbRow.put( "filterUid", context.cgiParser.getFilterUid() );
                dbRow.put( "contentUid", context.cgiParser.getContentUid() );
            }
            else {
                dbRow.put( "filterUid", "-" );
                dbRow.put( "contentUid", "-" );
            }
            dbRow.put( "thresholdUid", context.cgiParser.getThresholdUid() );
            //....Set the display categories.....................................
            dbRow.put( "displayCategoriesUid", context.cgiParser.getDisplayCategoriesUid() );
            if( addGroup ) {
                // A new group's UID is the current group revision, as text. It is parsed back to a
                // long for the policy assignments, and the session below remembers it. An ID is
                // stored with uid "0", and the session remembers the ID name instead.
                sessionGroup = "" + ListMatcher.getRevision();
                dbRow.put( "uid", sessionGroup );
                dbRow.put( "emailAddress", email );
                dbRow.put( "saveDirectory", directory );
                dbRow.put( "maxIdsUid", context.cgiParser.getMaxIdsUid() );
            }
            else {
                dbRow.put( "fullname", name );
                dbRow.put( "uid", "0" );
                sessionGroup = parent;
            }
            String uid;
            String objName;

            GroupsReloadJob job;
            //....Create the add ID job.........................................
            if( firstTime ) {
                //....The ID exists, so we need to update it instead............
                GroupUpdateOperation updateOp = new GroupUpdateOperation();
                // The update copies every field of the record onto the existing entry named
                // current, including uid "0" and the parent fields.
                updateOp.setGroupName( current );
                //....Convert the fields for the GAI update operation........
                for( Map.Entry<String, String> property : dbRow.getValues().entrySet() ) {
                    updateOp.addField( property.getKey(), property.getValue() );
                }
                //....Create the job to be run.................................
                job = new GroupsReloadJob( updateOp );
            }
            else {
                //....Add the new group or ID....................................
                AddGroupOperation addOp = new AddGroupOperation( dbRow );
                //....Create the job to be run.................................
                job = new GroupsReloadJob( addOp );
            }

            //....Set the description of the new job.............................
            if( addGroup ) {
                job.setDescription( "Adding new Group (" + current + ")" );
            }
            else {
                job.setDescription( "Adding new ID (" + current + ")" );
            }

            //....Is filterplugin installed on this system, if so we can audit...
            if( context.config.isFilterPluginInstalled2() ) {
                job.setAuditHandler( context.config.auditHandler );
            }
            //....If group sync is enabled, start the job.........................
            if( context.config.licenseFeatures.isGroupSyncEnabled() ) {
                // startJob runs before the job is queued, and only when group sync is licensed.
                // The job is queued in every case.
                job.startJob();
            } //....End if( context.config.licenseFeatures.isGroupSyncEnabled() )....

            //....Queue the job..................................................
            jobId = jobQueue.getInstance().enqueue( job, true );
            //....Assign the new entry to its policies...........................
            uid = dbRow.get( "uid" );
            objName = dbRow.get( "name" );
            // A group is assigned to policies by its UID together with the names from
            // getGroupNames on that UID (parsed to a long, -1 if not numeric). An ID is assigned
            // by its name under the parent text.
            if( addGroup ) {
                if( logging.getInstance().pdebugReady() ) {
                    logging.getInstance().pdebug( CLASS_NAME, "putData",
                        "UID(" + uid + ")" );
                }
                // Protocol, content and filter assignments follow the same license checks as the
                // record fields. Categories and threshold are always assigned, and MAX_IDS is
                // assigned only to groups.
                if( context.config.licenseFeatures.isProtocolEnabled() ) {
                    //....Assign the group to a protocol group...................
                    PolicyRegistry.getInstance().assignGroup(
                        "BLOCK_PROTOCOL",
                        context.cgiParser.getProtocolUid(), uid,
                        ListMatcher.getGroupNames(
                        DateFormatter2.parseLong( -1, uid ) ),
                        "" );
                }

                if( context.config.licenseFeatures.isContentEnabled() ) {
                    //....Assign the group to a content block group..............
                    PolicyRegistry.getInstance().assignGroup(
                        "BLOCK_CONTENT",
                        context.cgiParser.getContentUid(), uid,
                        ListMatcher.getGroupNames(
                        DateFormatter2.parseLong( -1, uid ) ),
                        "" );

                    //....Assign the group to a filter group.....................
                    PolicyRegistry.getInstance().assignGroup(
                        "BLOCK",
                        context.cgiParser.getFilterUid(), uid,
                        ListMatcher.getGroupNames(
                        DateFormatter2.parseLong( -1, uid ) ),
                        "" );
                }

                //....Assign the group to a categories group.................
                PolicyRegistry.getInstance().assignGroup(
                    "DISPLAY_CATEGORIES",
                    context.cgiParser.getDisplayCategoriesUid(), uid,
                    ListMatcher.getGroupNames(
                    DateFormatter2.parseLong( -1, uid ) ),
                    "" );

                //....Assign the group to a threshold group..............
                PolicyRegistry.getInstance().assignGroup(
                    "THRESHOLD",
                    context.cgiParser.getThresholdUid(), uid,
                    ListMatcher.getGroupNames(
                    DateFormatter2.parseLong( -1, uid ) ),
                    "" );

                //....Assign the group to a max IDs group...............
                PolicyRegistry.getInstance().assignGroup(
                    "MAX_IDS",
                    context.cgiParser.getMaxIdsUid(), uid,
                    ListMatcher.getGroupNames(
                    DateFormatter2.parseLong( -1, uid ) ),
                    "" );
            } //....End if( addGroup )....

            else {
                //....Assign to policies only if they are enabled.........
                if( context.config.licenseFeatures.isProtocolEnabled() ) {
                    //....Assign a user to a protocol group....................
                    PolicyRegistry.getInstance().assignUser(
                        "BLOCK_PROTOCOL",
                        context.cgiParser.getProtocolUid(),
                        objName, parent );
                } //....End if( context.config.licenseFeatures.isProtocolEnabled() )....

                if( context.config.licenseFeatures.isContentEnabled() ) {
                    //....Assign a user to a content block group...............
                    PolicyRegistry.getInstance().assignUser(
                        "BLOCK_CONTENT",
                        context.cgiParser.getContentUid(),
                        objName, parent );

                    //....Assign a user to a filter group......................
                    PolicyRegistry.getInstance().assignUser(
                        "BLOCK",
                        context.cgiParser.getFilterUid(),
                        objName, parent );
                }

                //....Assign a user to a categories group...................
                PolicyRegistry.getInstance().assignUser(
                    "DISPLAY_CATEGORIES",
                    context.cgiParser.getDisplayCategoriesUid(),
                    objName, parent );

                //....Assign a user to a threshold group................
                PolicyRegistry.getInstance().assignUser(
                    "THRESHOLD",
                    context.cgiParser.getThresholdUid(),
                    objName, parent );
            } //....End not if( addGroup )....

            //....Save the policy changes........................................
            PolicyRegistry.getInstance().save();
            // Policy changes are saved once, after all assignments and whatever jobId the queue
            // returned. A jobId of -1 is only acted on in buildResultPage.
            if( logging.getInstance().pminReady() ) {
                logging.getInstance().pmin( CLASS_NAME, "putData", "OK: Successfully added group or id" );
            }

            //....Remember the added group or ID in the session..................
            if( addGroup ) {
                //....Get the session data reference.........................
                BrowserSession session = context.threadData.getSession();
                //....Update session cache with value of group field..........
                session.putAttribute(
                    WebMenuBuilder.GROUP_ID_KEY,
                    sessionGroup );
            }
            else {
                //....Get the session data reference.........................
                BrowserSession session = context.threadData.getSession();
                //....Update session cache with value of the ID...............
                session.putAttribute(
                    WebMenuBuilder.GROUP_ID_KEY,
                    current );
            }

            if( logging.getInstance().pminReady() ) {
                logging.getInstance().pmin( CLASS_NAME, "putData", "OK:Applied changes to Groups and IDs" );
            }
        } //....End else....
    } //....End initialize()....

    /**
     * Build the contents of the page.
     *
     * @param location Location to go to after adding group or id.
     *
     * @return HTML version of page suitable for transmission to a browser.
     */
    public String buildResultPage( String location )
    {
        //....Declarations.......................................................
        String retval = "";

        //....Prepare the result message.........................................
        prepareResult();

        //....Was the add accepted?..............................................
        if( problemCode == STATUS_SUCCESS ) {
            //...Could the job not be queued?...................................
            if( jobId == -1 ) {
                //....Create job error popup.....................................
                browserJobQueueError errorPopup = new browserJobQueueError( context );
                // The queue did not take the job, but the policy assignments were already saved in
                // initialize.
                retval = errorPopup.buildErrorPage();
            }
            //...The job was queued.............................................
            else {
                browserJobQueueAdd addPage = new browserJobQueueAdd( context );
                // The returned page runs this script. It reloads the opener's parent at location,
                // then closes its own parent window after 3000 ms. location is placed into a
                // single-quoted script string as it is, so it must contain no single quote or
                // backslash.
                addPage.setErrorMessage(
                    "window.opener.parent.location.replace('" +
                    location +
                    "');" +
                    "setTimeout( 'javascript:window.parent.close()', 3000 );" );
                retval = addPage.buildAddPage();
            }
        }
        else {
            //....Set the title of the window for this screen.........................
            page.set( context.getProductName(), context.getProductType() );
            // This page is built only when a check failed. prepareResult has already given
            // problemSolution its key and arguments.
            page.builtBySet( getClass(), CLASS_NAME, "build" );

            view.set(
                labels.getValue( 0 ), "title1", WebMenuBuilder.toLinkPath( "misc" ),
                wfwBody.bgImage, "" );
            addMasterScriptToPage();
            form.set( "Form1", wfwForm.actionNone,
                "POST", wfwForm.actionNone,
                "NONE" );

            form.add( problemSolution.build() );
            //....Add a group of fields to the page.............................
            fieldGroup.set();
            form.add( fieldGroup.build() );

            view.add( form.build() );

            page.add( view.build() );

            retval = page.build();
        } //....End else....

        //....Return the result to display to the user...........................
        return retval;
    } //....End buildResultPage()....

    /**
     * Tell if user is allowed to initiate this page for the given thread context.
     * This user is allowed only if they are an administrator.
     * 
     * @return Whether current user has permission to initiate this page or not.
     */
    @Override
    public boolean isEnabled()
    {
        // The initial value is always replaced, so only administrators may submit an add.
        boolean retval = true;

        //....Allow only if user is admin........................................
        retval = context.threadData.getSession().getCurrentUser().isAdmin();

        //....Return our findings................................................
        return retval;
    } //....End isEnabled()....
    //...End Methods.............................................................
} //....End class browserGaiAddSubmit....
