/*
 * Handles the submit step of editing one group's or one ID's properties. It validates the posted
 * form, turns every field that differs from its "previous..." counterpart into a
 * GroupUpdateOperation, and queues it as a GroupsReloadJob. It then updates PolicyRegistry
 * assignments to match and renders either a job-queue page or a problem/solution page. initialize
 * must run before buildPage, because buildPage reads the validationResult and jobId that
 * initialize sets. A form value of "EMPTY" means the field was left blank, and the static
 * resourceBundle is shared by all instances.
 */
package wc.browser.common;

import java.util.ArrayList;
import java.util.HashSet;

import unnamed.BrowserGaiMaster;
import unnamed.BrowserCgiData;
import unnamed.ListMatcher;
import unnamed.GaiFields;
import unnamed.GroupUpdateOperation;
import unnamed.GroupsReloadJob;
import unnamed.PropertyTable;
import unnamed.PolicyRegistry;
import unnamed.DateFormatter2;
import unnamed.LabelComponent;
import unnamed.StringUtil;
import unnamed.ErrorPopup;
import unnamed.CloseButton;
import unnamed.DataLabel;
import unnamed.OkMessageLabel;
import unnamed.ErrorMessageLabel;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.browser.administration.jobqueue.browserJobQueueAdd;
import wc.browser.administration.jobqueue.browserJobQueueError;
import wc.cf.server.cfsCfgMaster;
import wc.utils.ad.adManager;
import wc.utils.gai.gaiFieldData;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwProblemSolution;
import wc.utils.wfw.wfwSection;

/**
 * Screen object created per request with a WebApplication context; the no-argument constructor
 * leaves context and every widget field unset.
 */
public class browserGaiPropertiesSubmit extends BrowserGaiMaster {
    
    
    // Private properties
    private String                          resultMessage = null;
    private String                          statusText = "";
    
    private static final String className = "browserGaiPropertiesSubmit";
    public static String webServerScreens = "webServerBrowserScreens";
    
    // Localized messages
    private static final int           titleIndex = 0;
    private static final int           sectionTitleIndex = 1;
    private static final int           statusIndex = 2;
    private static final int           statusSuccessIndex = 3;
    private static final int           problemIndex = 4;
    private static final int           solutionIndex = 5;
    private static final int           itemCount = 6;
    
    // Message Specific Arguments
    private static final int           messageSuccessful = 0;
    private static final int           messageEnterpriseSelected = 1;
    private static final int           messageEnterpriseEntered = 2;
    private static final int           messageNothingSelected = 3;
    private static final int           messageNothingEntered = 4;
    private static final int           messageIdNotUnique = 5;
    private static final int           messageError = 6;
    private static final int           messageErrorApply = 7;
    
    /**
     * The order must match the codes above, because prepareResult indexes this array directly with
     * validationResult; for example, code 5 selects the idnotunique key.
     */
    private static final String[]      messageKeys = {
    "advancedsettings.gai.edit.properties.submit.{0}.successful",
    "advancedsettings.gai.edit.properties.submit.{0}.enterprise.selected",
    "advancedsettings.gai.edit.properties.submit.{0}.enterprise.entered",
    "advancedsettings.gai.edit.properties.submit.{0}.nothingselected",
    "advancedsettings.gai.edit.properties.submit.{0}.nothingentered",
    "advancedsettings.gai.edit.properties.submit.{0}.idnotunique",
    "advancedsettings.gai.edit.properties.submit.{0}.error",
    "advancedsettings.gai.edit.properties.submit.{0}.errorapply" };
    
    /**
     * Set by initialize and read by prepareResult and buildPage; a non-zero value means no update
     * was queued.
     */
    private int validationResult = 0;
    /**
     * Arguments for the problem text. prepareResult fills in defaults only while this is still
     * null.
     */
    private Object[] messageArguments = null;
    
    /**
     * Value returned by jobQueue.enqueue. buildPage shows the job-queue error page when it is -1,
     * and it stays 0 when validation failed.
     */
    private int jobId = 0;
    private String groupLabel = "";
    private String idLabel = "";
    
    /**
     * Shared by every instance and created lazily by the first constructor that finds it null, so
     * the keys and defaults are loaded once.
     */
    public static PropertyTable resourceBundle = null;
    
    public browserGaiPropertiesSubmit() {
    }
    
    /**
     * Sets context before anything else, because validateRename, initialize and buildPage all read
     * request data through it.
     */
    public browserGaiPropertiesSubmit( WebApplication newContext ) {
        context = newContext;
        
        if( resourceBundle == null ) {
            resourceBundle = new PropertyTable();
            // Runs before initResources, which allocates its rows using the inherited endPosition.
            applyPosition( resourceBundle, itemCount, titleIndex );
            initResources();
        }
        
        initComponents();
    }
    
    /**
     * Gives each row an English default and a property key under the "webServerBrowserScreens"
     * path. fillFromProperties is called last, once every row has both a key and a default.
     */
    private void initResources() {
        resourceBundle.setPropertiesPath( "webServerBrowserScreens" );
        resourceBundle.allocateRows( endPosition );
        resourceBundle.setDefault( titleIndex,
        "Advanced Settings - Groups and IDs - Properties - Modify - Result" );
        resourceBundle.setKey( titleIndex,
        "advancedsettings.gai.edit.properties.submit.title" );
        
        resourceBundle.setDefault( sectionTitleIndex,
        "Group(s) and ID(s) Properties Result" );
        resourceBundle.setKey( sectionTitleIndex,
        "advancedsettings.gai.edit.properties.submit.section.title" );
        
        resourceBundle.setDefault( statusIndex, "Status:" );
        resourceBundle.setKey( statusIndex,
        "advancedsettings.gai.edit.properties.submit.status" );
        
        resourceBundle.setDefault( statusSuccessIndex, "Group(s) or ID(s) properties successfully" );
        resourceBundle.setKey( statusSuccessIndex,
        "advancedsettings.gai.edit.properties.submit.status.successful" );
        
        resourceBundle.setDefault( problemIndex, "Problem:" );
        resourceBundle.setKey( problemIndex,
        "advancedsettings.gai.edit.properties.submit.problem" );
        
        resourceBundle.setDefault( solutionIndex, "Solution:" );
        resourceBundle.setKey( solutionIndex,
        "advancedsettings.gai.edit.properties.submit.solution" );
        
        resourceBundle.fillFromProperties();
    }
    
    /**
     * Creates fresh inherited widget fields for each instance; buildPage assembles them in a fixed
     * order: problemSolution or section, then fieldGroup, into form, into view, into page.
     */
    private void initComponents() {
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
     * Prepares what buildPage shows. On failure it points problemSolution at
     * messageKeys[validationResult] with arguments; on success it turns the success status text
     * into resultMessage HTML.
     */
    private void prepareResult() {
        String newLabel = "";
        
        Object[] arguments = null;
        int maxCount = 10;
        int count = 0;
        
        
        if( validationResult != 0 ) {
            problemSolution.setPropertyFilePath( messageKeys[ validationResult ] );
            // The not-unique message receives the entered name. Every other code receives the
            // three reserved names as one string, such as "Enterprise, VIP or Ungrouped", using
            // whatever ListMatcher returns for each.
            if( messageArguments == null ) {
                if( validationResult == messageIdNotUnique ) {
                    messageArguments =
                    new Object[] { context.cgiParser.getName() };
                } else {
                    messageArguments =
                    new Object[] {
                        ListMatcher.getEnterpriseName() + ", " +
                            ListMatcher.getVipName() + " or " + ListMatcher.getUngroupedName() };
                }
            }
            problemSolution.setArguments( messageArguments );
        } else {
            dateField.configure( resourceBundle.getValue( statusSuccessIndex ) );
            
            resultMessage = dateField.buildLabelHtml();
        }
    }
    
    /**
     * Validates first and makes changes only when validateRename returns 0; otherwise nothing is
     * queued, no policy is touched, and jobId stays 0.
     */
    @Override
    public void initialize() {
        validationResult = validateRename();
        if( validationResult == 0 ) {
            String Groups = context.cgiParser.getParameter( "Groups" );
            String previousIds = context.cgiParser.getParameter( "Ids" );
            String Ids = StringUtil.replaceCgiSpecialCharacters( previousIds.replace( "\\\\", "\\" ) );
            String SelectedGroup = context.cgiParser.getParameter( "SelectedGroup" );
            String Property = context.cgiParser.getName();
            
            String fullName = context.cgiParser.getFullNameValue();
            
            String emailAddress = context.cgiParser.getEmailAddressValue();
            String saveDirectory = context.cgiParser.getSaveDirectory();
            
            String previousName = context.cgiParser.getParameter( "previousName" );
            String previousFullName = context.cgiParser.getParameter( "previousFullname" );
            
            String previousEmail = context.cgiParser.getParameter( "previousEmail" );
            String previousSaveDirectory = context.cgiParser.getParameter( "previousSaveDirectory" );
            
            // The form posts "EMPTY" for Groups when an ID is being edited, so anything else means
            // a group.
            boolean isGroup = !( Groups.equals( "EMPTY" ) );
            
            // These flags remember which policy fields changed, so that the PolicyRegistry updates
            // after enqueueing touch only those policies.
            boolean filterChanged = false;
            boolean contentChanged = false;
            boolean protocolChanged = false;
            boolean displayCategoriesChanged = false;
            boolean thresholdChanged = false;
            boolean maxIdsChanged = false;
            
            GroupUpdateOperation updateOperation = new GroupUpdateOperation();
            
            // If the currently selected item is a group
            if( isGroup ) {
                updateOperation.addGroupUid(
                new Long( DateFormatter2.parseLong( -1L, Groups ) ) );
                // A name change is recorded only when adManager allows it. For groups it is also
                // skipped when previousName is "EMPTY" or the name is unchanged.
                if( adManager.getInstance().onlyAddNewGet() ) {
                    if( !previousName.equals( "EMPTY" ) &&
                    !previousName.equals( Property ) ) {
                        updateOperation.addField( "name", Property );
                    }
                }
                
                // When GaiFields has no definition for a field, "-" is used as its default.
                String defaultEmail = "-";
                gaiFieldData field = GaiFields.getInstance().getField( "emailAddress" );
                if( field != null ) {
                    defaultEmail = field.fieldDefaultGet();
                }
                
                String defaultSaveDir = "-";
                field = GaiFields.getInstance().getField( "saveDirectory" );
                if( field != null ) {
                    defaultSaveDir = field.fieldDefaultGet();
                }
                
                // A blank email is replaced by the default before the comparison, so clearing the
                // field produces an update only if the default differs. For example, with a
                // previous value of "-", a default of "-" and a submitted "EMPTY", nothing is
                // added.
                if( emailAddress.equals( "EMPTY" ) ) {
                    emailAddress = defaultEmail;
                }
                
                if( !emailAddress.equals( previousEmail ) ) {
                    updateOperation.addField( "emailAddress", emailAddress );
                }
                
                if( saveDirectory.equals( "EMPTY" ) ) {
                    saveDirectory = defaultSaveDir;
                }
                if( !saveDirectory.equals( previousSaveDirectory ) ) {
                    updateOperation.addField( "saveDirectory", saveDirectory );
                }
                
                // The maximum-IDs setting applies only to groups; its flag drives the MAX_IDS
                // assignment below.
                if( !context.cgiParser.getMaxIdsUid().equals(
                context.cgiParser.getParameter( "previousMaxIdsUid" ) ) ) {
                    maxIdsChanged = true;
                    updateOperation.addField( "maxIdsUid",
                    context.cgiParser.getMaxIdsUid() );
                }
            } else {
                // For an ID the operation targets the decoded name from the Ids parameter.
                updateOperation.addIdName( Ids );
                if( adManager.getInstance().onlyAddNewGet() ) {
                    if( !previousName.equals( Property ) ) {
                        updateOperation.addField( "name", Property );
                    }
                    
                    // A blank full name is stored as "-", and the field is sent only if that
                    // differs from the previous full name.
                    if( fullName.equals( "EMPTY" ) ) {
                        fullName = "-";
                    }
                    if( !fullName.equals( previousFullName ) ) {
                        updateOperation.addField( "fullname", fullName );
                    }
                } else {
                    // When renaming is not allowed, both names are set to the current ID. This
                    // keeps the job description on that ID and makes the rename check below false,
                    // so no policy is moved.
                    Property = Ids;
                    previousName = Ids;
                }
            }
            
            // Filter and content fields are compared only when blocking is licensed, and protocol
            // only when protocol blocking is licensed; display categories and threshold are always
            // compared.
            if( cfsCfgMaster.licenseFeatures.isBlockingEnabled() ) {
                if( !context.cgiParser.getFilterUid().equals(
                context.cgiParser.getParameter( "previousFilterUid" ) ) ) {
                    filterChanged = true;
                    updateOperation.addField( "filterUid",
                    context.cgiParser.getFilterUid() );
                }
                
                if( !context.cgiParser.getContentUid().equals(
                context.cgiParser.getParameter( "previousContentUid" ) ) ) {
                    contentChanged = true;
                    updateOperation.addField( "contentUid",
                    context.cgiParser.getContentUid() );
                }
            }
            
            if( cfsCfgMaster.licenseFeatures.isProtocolBlockingEnabled() ) {
                if( !context.cgiParser.getProtocolUid().equals(
                context.cgiParser.getParameter( "previousProtocolUid" ) ) ) {
                    protocolChanged = true;
                    updateOperation.addField( "protocolUid",
                    context.cgiParser.getProtocolUid() );
                }
            }
            
            if( !context.cgiParser.getDisplayCategoriesUid().equals(
            context.cgiParser.getParameter( "previousDisplayCategoriesUid" ) ) ) {
                displayCategoriesChanged = true;
                updateOperation.addField( "displayCategoriesUid",
                context.cgiParser.getDisplayCategoriesUid() );
            }
            
            if( !context.cgiParser.getThresholdUid().equals(
            context.cgiParser.getParameter( "previousThresholdUid" ) ) ) {
                thresholdChanged = true;
                updateOperation.addField( "thresholdUid",
                context.cgiParser.getThresholdUid() );
            }

            // The job description uses previousName, so a rename is reported under the old name.
            GroupsReloadJob jobToSubmit = new GroupsReloadJob( updateOperation );
            if( isGroup ) {
                jobToSubmit.setDescription( "Modifying properties of Group (" + previousName + ")" );
            } else {
                jobToSubmit.setDescription( "Modifying properties of ID (" + previousName + ")" );
            }
            
            if( context.config.isFilterPluginInstalled2() ) {
                jobToSubmit.setCacheManager( context.config.auditHandler );
            }
            
            if( cfsCfgMaster.licenseFeatures.isBlockProtocolsEnabled() ) {
                jobToSubmit.initBlockProtocols();
            }
            
            // jobId is kept for buildPage, where -1 selects the queue error page instead of the
            // queue tracker.
            jobId = jobQueue.getInstance().enqueue( jobToSubmit, true );
            if( logging.getInstance().pminReady() ) {
                logging.getInstance().pmin( className, "putData", "OK: Added rename group or id operation to Queue" );
            }
            
            // Policy assignments are changed here directly, not through the queued job, and are
            // written once by save at the end.
            PolicyRegistry policies = PolicyRegistry.getInstance();
            
            if ( isGroup ) {
                // For groups, each changed policy is reassigned using the new uid, the group's
                // names and the previous uid from the form.
                ArrayList targetNames = ListMatcher.getGroupNames( DateFormatter2.parseLong( -1L, Groups ) );
                
                if( cfsCfgMaster.licenseFeatures.isBlockingEnabled() && filterChanged ) {
                    policies.assignGroup( "BLOCK", context.cgiParser.getFilterUid(), Groups, targetNames, context.cgiParser.getParameter( "previousFilterUid" ) );
                }
                
                if( cfsCfgMaster.licenseFeatures.isBlockingEnabled() && contentChanged ) {
                    policies.assignGroup( "BLOCK_CONTENT", context.cgiParser.getContentUid(), Groups, targetNames, context.cgiParser.getParameter( "previousContentUid" ) );
                }
                
                if( cfsCfgMaster.licenseFeatures.isProtocolBlockingEnabled() && protocolChanged ) {
                    policies.assignGroup( "BLOCK_PROTOCOL", context.cgiParser.getProtocolUid(), Groups, targetNames, context.cgiParser.getParameter( "previousProtocolUid" ) );
                }
                
                if( displayCategoriesChanged ) {
                    policies.assignGroup( "DISPLAY_CATEGORIES", context.cgiParser.getDisplayCategoriesUid(), Groups, targetNames, context.cgiParser.getParameter( "previousDisplayCategoriesUid" ) );
                }
                
                if( thresholdChanged ) {
                    policies.assignGroup( "THRESHOLD", context.cgiParser.getThresholdUid(), Groups, targetNames, context.cgiParser.getParameter( "previousThresholdUid" ) );
                }
                
                if( maxIdsChanged ) {
                    policies.assignGroup( "MAX_IDS", context.cgiParser.getMaxIdsUid(), Groups, targetNames, context.cgiParser.getParameter( "previousMaxIdsUid" ) );
                }
            } else {
                // When an ID is renamed, the old name is removed from each policy. Policies that
                // did not change are reassigned to the new name with their previous uid, and
                // changed ones are assigned below with the new uid, so each policy ends up with
                // exactly one entry. For example, renaming alice to bob with only the filter
                // changed: BLOCK removes alice and later assigns bob the new filter, while
                // THRESHOLD removes alice and assigns bob the previous threshold.
                if( !Property.equals( previousName ) ) {
                    // A one-element set holding the old name, reused for every removeUsers call.
                    HashSet removeList = new HashSet( 1 );
                    removeList.add( previousName );
                    
                    if( cfsCfgMaster.licenseFeatures.isBlockingEnabled() ) {
                        policies.removeUsers( "BLOCK", removeList );
                        if( !filterChanged ) {
                            policies.assignUser( "BLOCK", context.cgiParser.getParameter( "previousFilterUid" ), Property, SelectedGroup );
                        }
                        
                        policies.removeUsers( "BLOCK_CONTENT", removeList );
                        if( !contentChanged ) {
                            policies.assignUser( "BLOCK_CONTENT", context.cgiParser.getParameter( "previousContentUid" ), Property, SelectedGroup );
                        }
                    }
                    
                    if( cfsCfgMaster.licenseFeatures.isProtocolBlockingEnabled() ) {
                        policies.removeUsers( "BLOCK_PROTOCOL", removeList );
                        if( !protocolChanged ) {
                            policies.assignUser( "BLOCK_PROTOCOL", context.cgiParser.getParameter( "previousProtocolUid" ), Property, SelectedGroup );
                        }
                    }
                    
                    policies.removeUsers( "DISPLAY_CATEGORIES", removeList );
                    if( !displayCategoriesChanged ) {
                        policies.assignUser( "DISPLAY_CATEGORIES", context.cgiParser.getParameter( "previousDisplayCategoriesUid" ), Property, SelectedGroup );
                    }
                    
                    policies.removeUsers( "THRESHOLD", removeList );
                    if( !thresholdChanged ) {
                        policies.assignUser( "THRESHOLD", context.cgiParser.getParameter( "previousThresholdUid" ), Property, SelectedGroup );
                    }
                }
                
                // These assignments run whether or not the ID was renamed, and apply each changed
                // policy's new uid to the current name in the selected group.
                if( cfsCfgMaster.licenseFeatures.isBlockingEnabled() && filterChanged ) {
                    policies.assignUser( "BLOCK", context.cgiParser.getFilterUid(), Property, SelectedGroup );
                }
                
                if( cfsCfgMaster.licenseFeatures.isBlockingEnabled() && contentChanged ) {
                    policies.assignUser( "BLOCK_CONTENT", context.cgiParser.getContentUid(), Property, SelectedGroup );
                }
                
                if( cfsCfgMaster.licenseFeatures.isProtocolBlockingEnabled() && protocolChanged ) {
                    policies.assignUser( "BLOCK_PROTOCOL", context.cgiParser.getProtocolUid(), Property, SelectedGroup );
                }
                
                if( displayCategoriesChanged ) {
                    policies.assignUser( "DISPLAY_CATEGORIES", context.cgiParser.getDisplayCategoriesUid(), Property, SelectedGroup );
                }
                
                if( thresholdChanged ) {
                    policies.assignUser( "THRESHOLD", context.cgiParser.getThresholdUid(), Property, SelectedGroup );
                }
            }
            // Called once, after every removal and assignment for this request.
            policies.save();
            
            // Stores the edited group, or for an ID its selected group, under the menu's group
            // session key.
            if( isGroup ) {
                context.threadData.getSession().putValue( WebMenuBuilder.groupSessionKey, Groups );
            } else {
                context.threadData.getSession().putValue( WebMenuBuilder.groupSessionKey, SelectedGroup );
            }
        }
    }
    
    /**
     * Returns 0 or a message code. Later checks overwrite earlier ones, so the last failing check
     * wins. For example, with nothing selected, a name of "EMPTY" and renaming allowed, the result
     * is messageNothingEntered (4), not messageNothingSelected (3).
     */
    public int validateRename() {
        int result = 0;
        
        String Groups = context.cgiParser.getParameter( "Groups" );
        String previousIds = context.cgiParser.getParameter( "Ids" );
        String Ids = StringUtil.replaceCgiSpecialCharacters( previousIds.replace( "\\\\", "\\" ) );
        String SelectedGroup = context.cgiParser.getParameter( "SelectedGroup" );
        // Doubles each backslash in the entered name, so "a\b" becomes "a\\b" before it is
        // compared and logged.
        String newName = context.cgiParser.getName().replace( "\\", "\\\\" );
        String fullName = context.cgiParser.getFullNameValue();
        
        if( adManager.getInstance().onlyAddNewGet() ) {
            // Runs only for a group whose name actually changes. It rejects a new name ending with
            // any of the three reserved names, and any rename of the three reserved groups
            // themselves.
            if( !Groups.equals( "EMPTY" ) &&
            !ListMatcher.getDisplayNameInGroup( Groups ).equals( newName ) ) {
                if( newName.endsWith( ListMatcher.getEnterpriseName() ) || newName.endsWith( ListMatcher.getVipName() ) ||
                newName.endsWith( ListMatcher.getUngroupedName() ) ) {
                    if( logging.getInstance().perrReady() ) {
                        logging.getInstance().perr( "browserGaiPropertiesSubmit", "validator", "WARNING: Unable to rename(" + newName + "). Cannot be " +
                        "\"" + ListMatcher.getEnterpriseName() + "\", \"" +
                        ListMatcher.getVipName() + "\" or \"" + ListMatcher.getUngroupedName() + "\"." );
                    }
                    result = messageEnterpriseEntered;
                }
                
                if( Groups.equals( ListMatcher.getEnterpriseIdText() ) || Groups.equals( ListMatcher.getVipIdText() ) ||
                Groups.equals( ListMatcher.getUngroupedIdText() ) ) {
                    if( logging.getInstance().perrReady() ) {
                        logging.getInstance().perr( "browserGaiPropertiesSubmit", "validator", "WARNING: Unable to rename(" + newName + "). Cannot be " +
                        "\"" + ListMatcher.getEnterpriseName() + "\", \"" +
                        ListMatcher.getVipName() + "\" or \"" + ListMatcher.getUngroupedName() + "\"." );
                    }
                    result = messageEnterpriseEntered;
                }
            }
        }
        
        // For an ID, the new name is first passed through cfsCfgMaster.resolvePath. It is accepted
        // if it equals the current ID ignoring case, or is not yet an entry. Otherwise it is
        // accepted only when the current ID is a wildcard that matches the new name; any other
        // case returns messageIdNotUnique.
        if( !Ids.equals( "EMPTY" ) ) {
            if( logging.getInstance().pminReady() ) {
                logging.getInstance().pmin( className, "validator",  "Raw ID(" + newName + ")" );
            }
            newName = cfsCfgMaster.resolvePath( newName );
            // If the ID is at first a star and the new /properties/name is the complete id name
            if( Ids.equalsIgnoreCase( newName ) || !ListMatcher.hasEntry( newName ) ) {
                if( logging.getInstance().pminReady() ) {
                    logging.getInstance().pmin( className, "validator",  "Properties ID (" + Ids + ") to (" + newName + ") with fullname (" + fullName + ")" );
                }
            } else if( ListMatcher.isWildcard( Ids ) && ListMatcher.matchesEntry( Ids, newName ) ) {
                if( logging.getInstance().pminReady() ) {
                    logging.getInstance().pmin( className, "validator",
                    "Allow rename of wildcard ID (" + Ids + ") to (" + newName + ") with fullname (" + fullName + ")" );
                }
            } else {
                if( logging.getInstance().perrReady() ) {
                    logging.getInstance().perr( "browserGaiPropertiesSubmit", "validator", "WARNING: Unable to rename to (" + newName + "). It already exists!" );
                }
                if( logging.getInstance().perrReady() ) {
                    logging.getInstance().perr( "browserGaiPropertiesSubmit", "validator", "WARNING: ids=(" + Ids + ")." );
                }
                result = messageIdNotUnique;
            }
        } else if( !Groups.equals( "EMPTY" ) ) {
            if( logging.getInstance().pminReady() ) {
                logging.getInstance().pmin( className, "validator",  "Properties Groups (" + Groups + ") to (" + newName + ") with fullname (" + fullName + ")" );
            }
        } else {
            if( logging.getInstance().perrReady() ) {
                logging.getInstance().perr( "browserGaiPropertiesSubmit", "validator", "WARNING: No Group or ID  selected to be renamed" );
            }
            result = messageNothingSelected;
        }
        // This check runs last, so an empty name overrides any earlier result whenever renaming is
        // allowed.
        if( adManager.getInstance().onlyAddNewGet() ) {
            if( newName.equals( "EMPTY" ) ) {
                if( logging.getInstance().perrReady() ) {
                    logging.getInstance().perr( "browserGaiPropertiesSubmit", "validator", "WARNING: Nothing entered. No ID Name" );
                }
                result = messageNothingEntered;
            }
        }
        
        return result;
    }
    
    /**
     * Calls prepareResult first. On success it returns a job-queue page: the error page if
     * enqueueing returned -1, otherwise a tracker whose script reloads the opener's parent with
     * input and closes the window after 3000 ms. On failure it builds a full page with the
     * problem/solution block and the close button.
     */
    public String buildPage( String input ) {
        String buildResult = "";
        
        prepareResult();
        
        if( validationResult ==  0  ) {
            if( jobId == -1 ) {
                browserJobQueueError openError = new browserJobQueueError( context );
                
                buildResult = openError.buildHtml();
            } else {
                browserJobQueueAdd queueTracker =  new browserJobQueueAdd( context );
                // input is placed inside a single-quoted JavaScript string, so it must not contain
                // an unescaped quote.
                queueTracker.setErrorMessage( "window.opener.parent.location.replace('" + input +
                "');setTimeout( 'javascript:window.parent.close()', 3000 );" );
                
                buildResult = queueTracker.buildHtml();
            }
        } else {
            // Set standard page
            page.set( context.getProductName(), context.getProductType() );
            page.builtBySet( getClass(), className, "build" );
            
            // Set standard View
            view.set( resourceBundle.getValue( titleIndex ),
            "title1", WebMenuBuilder.toLinkPath( "misc" ), wfwBody.bgImage, "" );
            
            addMasterScriptToPage();
            
            form.set( "Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE" );
            if( validationResult ==  0  ) {
                addOnLoadScript( "window.opener.parent.location.replace('" + input +
                "');setTimeout( 'javascript:window.parent.close()', 3000 );" );
                section.set( resourceBundle.getValue( sectionTitleIndex ) );
                section.add( resourceBundle.getValue( statusIndex ), resultMessage );
                form.add( section.build() );
            } else {
                // When data was enter in the wrong format
                form.add( problemSolution.build() );
            }
            // Set Standard Input
            
            fieldGroup.set();
            
            // The close button is added after the message block, so it appears below it.
            form.add( fieldGroup.build() );
            
            view.add( form.build() );
            page.add( view.build() );
            buildResult = page.build();
            
        }
        
        
        return buildResult;
    }
    
    /**
     * Only a signed-in administrator may use this screen.
     */
    @Override
    public boolean isEnabled() {
        boolean result = false;
        
        if( context.threadData.getSession().getCurrentUser().isAdmin() ) {
            result = true;
        }
        return result;
    }
    
}
