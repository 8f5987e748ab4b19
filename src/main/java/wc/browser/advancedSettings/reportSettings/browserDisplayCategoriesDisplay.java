/*
 * Renders and processes the screen that defines display-category policies and assigns groups and
 * IDs to them. The screen shows a policy pulldown, a name field with a delete button, a group/ID
 * selector, and one On/Off radio per auditable category. The constructor sizes the per-category
 * arrays and sets up the static labels table shared by all instances. When a form is posted,
 * initialize() handles a search, a delete, or an add/modify: it writes to PolicyRegistry and
 * queues GroupsReloadJob work. It leaves isSubmitting, searchMode, policyError and jobId set for
 * getContent(), which then picks the search, results or default page.
 */
package wc.browser.advancedSettings.reportSettings;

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

import wc.browser.administration.jobqueue.browserJobQueueAdd;
import wc.browser.administration.jobqueue.browserJobQueueError;
import wc.browser.common.browserSearchMultipleGroupsAndIds;
import wc.utils.array.array;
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

/**********************************************************************************
 Displays the Report Settings Display Categories screen.  This screen is used to
 define display category policies and to assign them to groups and IDs.
**********************************************************************************/
public class browserDisplayCategoriesDisplay extends BrowserPage 
{      
/**********************************************************************************
 MEMBERS
**********************************************************************************/

  // Used for logging
  private static final String logTag = "browserDisplayCategoriesDisplay";

  // Labels
  private static final int titleIndex = 0;
  /**
   * With titleIndex at 0, the indexes 0 to 12 each name a row of the shared labels table.
   * labelCount is 13, one past the last index, and is the row count handed to applyPosition and
   * applyOffset.
   */
  private static final int selectPolicyIndex = 1;
  private static final int availablePoliciesIndex = 2;
  private static final int selectedPolicyIndex = 3;
  private static final int noteIndex = 4;
  private static final int resultsTitleIndex = 5;
  private static final int resultsSectionIndex = 6;
  private static final int statusIndex = 7;
  private static final int policyNameIndex = 8;
  private static final int keyIndex = 9;
  private static final int settingsTitleIndex = 10;
  private static final int categoriesIndex = 11;
  private static final int displayIndex = 12;
  private static final int labelCount = 13;

  /**
   * Filled by buildPolicyForm() and read by buildDefaultPage(), so it stays null until the policy
   * form has been built.
   */
  private StringBuffer pageHtml = null;
  /**
   * Both arrays are resized by the constructor to categoryCount. Slots follow the sorted category
   * order in buildPolicyForm(), not the category index. A slot whose radio is null belongs to a
   * non-auditable category and is skipped when rows are added.
   */
  private String[] categoryNames = new String[0];
  private String[] categoryRadios = new String[0];

  /**
   * Stays -1 until the constructor reads the size of the category set.
   */
  private int categoryCount = -1;
  private String extraItems[] = new String[0];

  // Components
  private wfwGai groupIdSelector = null;

  /**
   * Holds the PolicyException caught from PolicyValidator. Its isSuccess() decides whether
   * initialize() changes the registry, which message handlePolicyResult() builds, and which branch
   * buildResultsPage() takes.
   */
  private PolicyException policyError = null;
  /**
   * statusMessage is set by handlePolicyResult() on success. policyNameText holds the label HTML
   * of the submitted policy UID, built in the add/modify path.
   */
  private String statusMessage   = "";
  private String policyNameText  = "";

  /**
   * isSubmitting is set by every initialize() call. getContent() checks searchMode first, so a
   * search request still gets the search page. policyDeleted is set only after a delete has been
   * queued.
   */
  private boolean isSubmitting   = false;
  private boolean policyDeleted  = false;
  private boolean searchMode     = false;
  /**
   * Takes the value returned by enqueue for the main job of a delete or add/modify.
   * buildResultsPage() treats -1 as a queue failure; the default 0 never triggers that branch.
   */
  private int jobId = 0;  // -1 -> error

/**********************************************************************************
 translation labels
**********************************************************************************/
  public static PropertyTable labels = null;
  /**
   * Fills the static labels table once, for the first instance. Each index gets a default text and
   * a properties key, and fillFromProperties() runs last so every key and default is already in
   * place when values are looked up.
   */
  private void initLabels() 
  {
    labels.setPropertiesPath("webServerBrowserScreens");
    // Rows are addressed by index, so they must be allocated before any setDefault or setKey call.
    labels.allocateRows(endPosition);
    labels.setDefault(titleIndex, 
                      "Advanced Settings - Report Settings - Display Categories"
                      );
    labels.setKey(titleIndex,
                  "advancedsettings.reportsettings.catdisplay.title"
                  );

    labels.setDefault(selectPolicyIndex, "Select Policy");
    // Rows 1 to 4 use the filter-settings block-categories keys, so these labels share their
    // translated text with that screen's policy section.
    labels.setKey(selectPolicyIndex,
                  "advancedsettings.filtersettings.filter.blockcategories" +
                  ".policy.title"
                  );

    labels.setDefault(availablePoliciesIndex, "Available Policies:");
    labels.setKey(availablePoliciesIndex,
                  "advancedsettings.filtersettings.filter.blockcategories" +
                  ".policy.select.label"
                  );

    labels.setDefault(selectedPolicyIndex, "Selected Policy:");
    labels.setKey(selectedPolicyIndex, 
                  "advancedsettings.filtersettings.filter.blockcategories" +
                  ".policy.name.label"
                  );

    labels.setDefault(noteIndex,
                      "<B>Note:</B> " +
                      "Assigning Groups and/or IDs to " +
                      "the selected policy is optional."
                      );
    labels.setKey(noteIndex,
                  "advancedsettings.filtersettings.filter.blockcategories" +
                  ".policy.note.data"
                  );

    labels.setDefault(resultsTitleIndex,
                      "Advanced Settings - Report Settings - Display Categories Results"
                      );
    labels.setKey(resultsTitleIndex,
                  "advancedsettings.reportsettings.catdisplay.submit.title"
                  );

    labels.setDefault(resultsSectionIndex, "Display Categories Results");
    labels.setKey(resultsSectionIndex, 
                  "advancedsettings.reportsettings.catdisplay.submit.section" +
                  ".title"
                  );

    labels.setDefault(statusIndex, "Status:");
    labels.setKey(statusIndex,
                  "advancedsettings.reportsettings.catdisplay.submit.status"
                  );

    labels.setDefault(policyNameIndex, "Policy Name:");
    labels.setKey(policyNameIndex,
                  "advancedsettings.reportsettings.catdisplay.submit.policyname"
                  );

    labels.setDefault(keyIndex, "Key:");
    labels.setKey(keyIndex,
                  "advancedsettings.reportsettings.catdisplay.key.label"
                  );

    labels.setDefault(settingsTitleIndex, 
                      "Select Categories To Be Displayed"
                      );
    labels.setKey(settingsTitleIndex,
                  "advancedsettings.reportsettings.catdisplay.settings.title"
                  );

    labels.setDefault(categoriesIndex, "Categories (Classification)");
    labels.setKey(categoriesIndex,
                  "advancedsettings.reportsettings.catdisplay.categories.label"
                  );

  labels.setDefault(displayIndex, "Select \"On\" To Display");
  labels.setKey(displayIndex,
                "advancedsettings.reportsettings.catdisplay.display.label");

    // Marks rows in pairs from position up to startPosition. For example, if position is 13 and
    // startPosition is 17, pos takes 13 and 15, which marks rows 13 through 16. With an odd gap,
    // the last pass also marks startPosition itself.
    for( int pos = position; pos < startPosition; pos += 2 )  
      {
        labels.setLoopMarkers( pos );
        labels.setLoopMarkers( pos + 1 );
      }

    labels.fillFromProperties();
  }

/**********************************************************************************
 Default constructor:  Does nothing.
**********************************************************************************/
  public browserDisplayCategoriesDisplay() { }

/**********************************************************************************
 Constructor:
 Create the components and set the labels for the screen.
 The shared labels are loaded once; later instances only apply the offset.
**********************************************************************************/
  public browserDisplayCategoriesDisplay( WebApplication inApplicationContext )
  {
    super.context = inApplicationContext;
    // Read before the labels are set up and before the arrays are sized, because applyPosition,
    // applyOffset and both arrays depend on it. buildPolicyForm() writes one slot per category in
    // the set, so the set's size must still equal this count when the form is built.
    categoryCount = listhackInterface.getInstance().getCategorySet().size();

    // labels is static and shared by every instance. Only the first instance creates it, positions
    // it and loads its text; each later instance just applies the offset for the same label and
    // category counts.
    if( labels == null ) 
      {
        labels = new PropertyTable();
        applyPosition( labels, labelCount, categoryCount );
        initLabels();
      }
    else
      {
        applyOffset( labels, labelCount, categoryCount );
      }
      
    // The component objects made here are reused and reconfigured many times per page. For
    // example, radio is rebuilt once per category, and selector is used for the policy name, the
    // note and the status label.
    createComponents();

    categoryNames = new String[ categoryCount ];
    categoryRadios = new String[ categoryCount ];    
  }

/**********************************************************************************
 create the display page components needed to build this section.
**********************************************************************************/
  private void createComponents()
  {
    super.page         = new wfwPage();
    super.body         = new wfwBody();
    super.form         = new wfwForm();
    section            = new wfwSection();
    super.elementBase  = new SubmitButton();
    super.button       = new wfwButton();
    super.calendarRenderer = new LabelComponent();
    super.hidden       = new wfwHidden();
    pulldown           = new wfwPulldown();
    radio              = new wfwRadio();
    super.selector     = new DataLabel();
    super.textEntry    = new wfwTextEntry();
    groupIdSelector    = new wfwGai();
    fieldGroup         = new CloseButton();
    super.view         = new ErrorPopup();
    super.problemSolution = new wfwProblemSolution();
  }

/**********************************************************************************
 Parse the incoming CGI data.  This ends up storing a policy into the Policy
 Registry or it deletes it.  Changes to the assigned groups and IDs are applied
 through jobs in the jobQueue.
**********************************************************************************/
  @Override
  public void initialize() throws Exception
  {
    // Each log call is guarded by its ready check, so message strings are only built when that
    // logging level is active.
    if( logging.getInstance().pminReady() )
      {
        logging.getInstance().pmin( logTag, "putData", "BEGIN..." );
      }

    // Set before branching so getContent() leaves the default page for every posted request.
    isSubmitting = true;

    // Anything other than a Search parameter exactly equal to "Search" is handled as a policy
    // submission.
    if( !super.context.cgiParser.getParameter("Search" ).equals("Search") )
      {
        searchMode = false;

        try
          {
            // The result is kept as the caught PolicyException. Its isSuccess() then gates every
            // registry and job change below.
            PolicyValidator.validate( super.context, "DISPLAY_CATEGORIES" );
          }
        catch( PolicyException theException )
          {
            policyError = theException;

            if( logging.getInstance().perrReady() )
              {
                logging.getInstance().perr( logTag, "putData", "RETURNED ("+
                                            theException.getCode() + ")"
                                            );
              }
          }

        if( policyError.isSuccess() )
          {
            // A delete happens when the Delete parameter equals "delete" in any case, or when the
            // request carries a confirmation "yes".
            if( super.context.cgiParser.getParameter( "Delete" ).equalsIgnoreCase(
                "delete"
                ) || super.context.cgiParser.isConfirmYes()
              )
              {
                if( logging.getInstance().pminReady() )
                  {
                    logging.getInstance().pmin( logTag, "putData",
                                                "Deleting a policy"
                                                );
                  }

                // The policy being deleted is found by the UID in the request. The Default startup
                // policy receives its assignments so those groups and IDs fall back to Default.
                policyData oldPolicyData = PolicyRegistry.getInstance().getPolicy(
                  "DISPLAY_CATEGORIES",
                  super.context.cgiParser.getPolicyUid()
                  );
                policyData defaultPolicyData = PolicyRegistry.getInstance()
                  .getStartupPolicy( "Default", "DISPLAY_CATEGORIES" );
                // The merge only happens when both policies exist. The old policy's groups and
                // users are added into the Default policy's own sets in place, which the save
                // below then persists.
                if( oldPolicyData != null )
                  {
                    if( defaultPolicyData != null )
                      {
                        defaultPolicyData.groupsGet().addAll(
                          oldPolicyData.groupsGet()
                        );
                        defaultPolicyData.usersGet().addAll(
                          oldPolicyData.usersGet()
                        );

                        // Remove overlaps with group ids and user ids
                        HashSet twoDeep = defaultPolicyData.groupsGet();
                        Iterator iter = defaultPolicyData.usersGet().iterator();
                        while( iter.hasNext() )
                          {
                            String next = (String) iter.next();
                            long groupId = ListMatcher.getGroupIdOfUser(
                              next
                            );
                             
                            // The group id is boxed to a Long because the group sets hold Long
                            // values, and HashSet.contains compares by equals.
                            if( twoDeep.contains( new Long( groupId ) ) )
                              {
                                iter.remove();
                              }
                          }
                      }
                  }

                // Removal uses the UID from the request. save() then writes both the removal and
                // the merged Default policy.
                PolicyRegistry.getInstance().removePolicy( 
                  "DISPLAY_CATEGORIES", 
                  super.context.cgiParser.getPolicyUid()
                  );

                PolicyRegistry.getInstance().save();

                // Make a job to reflect the changes
                GroupUpdateOperation processIt = new GroupUpdateOperation();
                // The job moves the listed groups and IDs to the "Default" display-categories UID.
                // It carries no groups or IDs when the request UID matched no policy.
                processIt.addField( "displayCategoriesUid", "Default" );
                // The groups and IDs of the old policy are only added when the UID from the
                // request resolved to a policy.
                if( oldPolicyData != null )
                  {
                    processIt.getGroupUids().addAll( oldPolicyData.groupsGet() );
                    processIt.getIdNames().addAll( oldPolicyData.usersGet() );
                  }
                GroupsReloadJob task = new GroupsReloadJob(
                  processIt
                );
                task.setDescription("Deleting Display Categories policy");
                // enqueue's result goes into jobId, so a queue failure (-1) is reported by
                // buildResultsPage().
                jobId = jobQueue.getInstance().enqueue(task,true);                
                policyDeleted  = true;
              }
            else
              {
                if( logging.getInstance().pminReady() )
                  {
                    logging.getInstance().pmin( logTag, "putData",
                                                "Adding/Modifying policy"
                                                );
                  }

                // The submitted policy is built from scratch each time, so no category setting of
                // the old policy carries over unless the form posts it again.
                policyDataDisplayCategories policyData = new policyDataDisplayCategories();

                String policyName = super.context.cgiParser.getPolicyNameValue();
                // "EMPTY" means no new name was typed, so the policy keeps the UID from the
                // request. Otherwise the typed name is sanitized into a file-safe UID.
                if( !policyName.equals( "EMPTY" ) )
                  {
                    String newUid = StringUtil.sanitizeFileName(
                      super.context.cgiParser.getPolicyNameValue()
                      );
                    // A 55-character UID is kept whole, while a 56-character UID is cut to its
                    // first 54 characters.
                    if( newUid.length() > 55 )
                      {
                        newUid = newUid.substring( 0, 54 );
                      }

                    policyData.uidSet( newUid );
                  }
                else 
                  {
                    policyData.uidSet(
                      super.context.cgiParser.getPolicyUid()
                      );
                  }

                // Set the label with the new policy name
                super.selector.configure( policyData.uidGet() );
                policyNameText = super.selector.buildLabelHtml();

                // Add groups and ids to new policy
                Object[] groupIds = super.context.cgiParser
                  .getSelectedGroupsAndIds();
                policyData.groupsGet().addAll(
                  (HashSet) groupIds[0]
                  );

                // An ID whose group is also selected is not stored on its own. For example,
                // selecting group 5 and ID "bob" from group 5 stores only group 5.
                Iterator it = ((HashSet) groupIds[1]).iterator();
                while( it.hasNext() )
                  {
                    String next = (String) it.next();
                    long groupId = ListMatcher.getGroupIdOfUser(
                      next
                      );
                    if( !policyData.groupsGet().contains(
                           new Long( groupId )
                         )
                      )
                      {
                        policyData.userAdd( next );
                      }
                  }

                // Each category's radio is posted as "categoryIndex" plus its index, with "1" for
                // Off and "0" for On, matching buildPolicyForm(). Only a value of "1" changes the
                // new policy; any other value leaves that category's display setting as the new
                // policy has it.
                Iterator categories = listhackInterface.getInstance()
                  .getCategorySet().iterator();
                while( categories.hasNext() )
                  {
                    Category next = (Category) categories.next();
                    int index = listhackInterface.getInstance().
                      getIndex( next );
                    if( super.context.cgiParser.getParameter("categoryIndex"+
                         index).equals("1")
                      )
                      {
                        policyData.setCategoryDisplayOff( index );
                      }
                  }

                // Reset list: every group (Long) and ID (String) of the old policy. Entries still
                // left after removing the new assignments below are moved back to Default.
                ArrayList array = new ArrayList();

                String oldPolicyUid = super.context.cgiParser.getPolicyUid();
                policyData oldPolicyData = PolicyRegistry
                    .getInstance().getPolicy( "DISPLAY_CATEGORIES",
                                              oldPolicyUid );

                String newPolicyUid = policyData.uidGet();
                if( oldPolicyData != null )
                  {
                    Iterator grpIt = oldPolicyData.groupsGet().iterator();
                    while( grpIt.hasNext() )
                      {
                        array.add( grpIt.next() );
                      }

                    Iterator usrIt = oldPolicyData.usersGet().iterator();
                    while( usrIt.hasNext() )
                      {
                        array.add( usrIt.next() );
                      }

                    String previousPolicyUid = oldPolicyData.uidGet();
                  }
                // Create a job to make the appropriate changes
                GroupUpdateOperation processIt = new GroupUpdateOperation();
                processIt.addField( "displayCategoriesUid", policyData.uidGet() );
                ArrayList removes = new ArrayList();

                // A newly selected group takes itself and its member names out of the reset list
                // and goes into the main job. ArrayList.remove(Object) drops only the first match.
                Iterator groupIt = ((HashSet) groupIds[0]).iterator();
                while( groupIt.hasNext() )
                  {
                    Long nextGroup = (Long) groupIt.next();

                    // Remove members of this group from the reset list
                    for( Object member : ListMatcher.getGroupNames(
                           nextGroup.longValue()
                           )
                       )
                      {
                        array.remove( member );
                      }

                    array.remove( nextGroup );
                    processIt.addGroupUid( nextGroup );
                  }

                // A selected ID is taken out of the reset list and added to the main job.
                Iterator userIt = ((HashSet) groupIds[1]).iterator();
                while( userIt.hasNext() )
                  {
                    String idName = (String) userIt.next();
                    array.remove( idName );
                    processIt.addIdName( idName );
                  }

                GroupsReloadJob task = new GroupsReloadJob(
                  processIt
                  );
                task.setDescription("Modifying Display Categories policies");
                // The main job is queued before any reset job. Only its id reaches jobId and
                // decides the results page.
                jobId = jobQueue.getInstance().enqueue(task, true);

                // Leftover groups and IDs are assigned to Default both in the registry and in a
                // second job. Each ID is assigned together with its group id as a string.
                if( array.size() > 0 )
                  {
                    GroupUpdateOperation processMe = new GroupUpdateOperation();
                    processMe.addField( "displayCategoriesUid", "Default" );
                    Iterator pit = array.iterator();

                    while( pit.hasNext() )
                      {
                        Object obj = pit.next();
                        if( obj instanceof Long )
                          {
                            processMe.addGroupUid( (Long) obj );
                            PolicyRegistry.getInstance().assignGroup( 
                              "DISPLAY_CATEGORIES",
                              "Default",
                              obj + "",
                              ListMatcher.getGroupNames(
                                ((Long) obj).longValue()
                              ),
                              "");
                          }
                        else if( obj instanceof String )
                          {
                            processMe.addIdName( (String) obj );
                            PolicyRegistry.getInstance()
                              .assignUser( "DISPLAY_CATEGORIES",
                                           "Default",
                                           (String) obj ,
                                           (ListMatcher.getGroupIdOfUser(
                                             (String) obj
                                           ))+"");
                          }
                      }

                    GroupsReloadJob processMeTask = new GroupsReloadJob(processMe);
                    processMeTask.setDescription( "Resetting old Groups and Ids to default." );
                    jobQueue.getInstance().enqueue(processMeTask,true);
                  }

                // Remove old policy from the Registry and save changes
                PolicyRegistry.getInstance().removePolicy( 
                  "DISPLAY_CATEGORIES", 
                  super.context.cgiParser.getPolicyUid()
                  );
                PolicyRegistry.getInstance().removeGroups(
                  "DISPLAY_CATEGORIES", 
                  policyData.groupsGet()
                  );
                PolicyRegistry.getInstance().removeUsers(
                  "DISPLAY_CATEGORIES", 
                  policyData.usersGet()
                  );

                PolicyRegistry.getInstance().addPolicy(
                  "DISPLAY_CATEGORIES",
                  policyData
                  );
                PolicyRegistry.getInstance().save();
                if( logging.getInstance().pminReady() )
                  {
                    logging.getInstance().pmin( logTag, "putData",
                                                "OK: Success"
                                                );
                  }
              }
          }
        else
          {
            if( logging.getInstance().pminReady() )
              {
                logging.getInstance().pmin( logTag, "putData",
                                            "ERROR: Problem with policy submission"
                                            );
              }
          }
      }
    else
      {
        if( logging.getInstance().pminReady() )
          {
            logging.getInstance().pmin( logTag, "putData",
                                        "Search for Groups and IDs" );
          }
        searchMode = true;
      }

    if( logging.getInstance().pminReady() )
      {
        logging.getInstance().pmin( logTag, "putData", "END..." );
      }
  }

/**********************************************************************************
 build the page status messages
**********************************************************************************/
  private void handlePolicyResult()
  {
    // On failure, the problem-solution component gets the exception's message key and parameters.
    // On success, a fixed status label is built instead.
    String statusMessages = "";

    if( !policyError.isSuccess() )
      {
        super.problemSolution.setPropertyFilePath( policyError.getMessageKey() );
        super.problemSolution.setArguments( policyError.getParams() );
      }
    else
      {
        super.selector.configure("Policy modified successfully");
        statusMessage = super.selector.buildLabelHtml();
      }
  }


  /**
   * Builds the Policy form below the Policy combobox.
   */
  private void buildPolicyForm() 
  {
    pageHtml = new StringBuffer();
    // The state resolves to context.getState() in every case and is passed to each radio build.
    int state = super.context.getState() != 0 ? super.context.getState() : 0;

    // Radio defaults come from the Default startup policy, not from the policy selected in the
    // pulldown.
    policyDataDisplayCategories oldPolicy =  (policyDataDisplayCategories)
      PolicyRegistry.getInstance().getStartupPolicy("Default","DISPLAY_CATEGORIES");
    int categoryIndex = 0;
    Set categories = listhackInterface.getInstance().getCategorySet();

    // The TreeSet sorts the categories by their natural ordering, so rows appear in that order.
    // categoryIndex counts positions in that order, while category is the index used in the
    // parameter name. For example, the first row may carry categoryIndex12.
    TreeSet ts = new TreeSet();
    ts.addAll( categories );

    Iterator categoryIt = ts.iterator();
    while( categoryIt.hasNext() ) 
      {
        Category cat = (Category) categoryIt.next();
        int category  = listhackInterface.getInstance().getIndex( cat );

        // The name is followed by the first letter of its classification name, matching the "(X)"
        // letters of the key built later. For example, a classification named "Bxx" appends " B".
        categoryNames[ categoryIndex ] = ""+cat.getName()+" "+CategoryConstants
          .getClassificationName(cat.getClassification()).charAt(0);

        // Fill Radio buttons for each category
        radio.set(
          "categoryIndex"+
          DateFormatter2.intToString("ERROR",category) 
          );
        radio.onChangeSet(
          "updateBlockAllowClass( this );"
          );

        // Off is always posted as "1" and On as "0". The option matching the current setting
        // carries the extra "allow" or "block" argument and is selected by default.
        if( oldPolicy.isCategoryDisplayOn(category) ) 
          {
            radio.add( "1","Off" );
            radio.add( "allow", "0","On" );
            radio.defaultSelectionSet( "On" );
          }
        else 
          {
            radio.add( "block", "1", "Off" );
            radio.add(  "0", "On");
            radio.defaultSelectionSet( "Off" );
          }

        // Only auditable categories get a radio. The others still take a slot and keep their name,
        // but their null radio keeps them off the page.
        if( cat.isAuditable2() )
          {
            categoryRadios[ categoryIndex++ ] = radio.build( state );
          }
        else
          {
            categoryRadios[ categoryIndex++ ] = null;
          }
      }

    // Create Select Policy Section 
    section.set(
      labels.getValue(selectPolicyIndex)
      );
    
    // SelectBox allowing policy to be chosen
    String loadPageScript = "/"+
      super.context.sessionCache.PATH_ONE+
      "/"+
      super.context.sessionCache.PATH_TWO+
      "/"+
      super.context.sessionCache.PATH_THREE+
      "/hidden/index.html";

    pulldown.set( 
      super.context.cgiParser.getPolicySelection(),
      "form1",
	    "loadPolicy(\\'"+
      super.context.sessionCache.toLinkPath(
        loadPageScript
	      )+
      "\\', this.value );"+
      "return false;"
      );

    // "Create new policy" is listed first and is the default selection. Each registered policy
    // follows, using its UID as both value and text.
    pulldown.add( 
      "Create new policy", 
      "Create new policy" 
      );

    // Fill pulldown from the registered policies
    Iterator it = PolicyRegistry.getInstance().getPolicies(
      "DISPLAY_CATEGORIES"
      );
    while( it.hasNext() ) 
      {
        policyDataDisplayCategories policy = (policyDataDisplayCategories) it.next();
        pulldown.add( 
          policy.uidGet(), 
          policy.uidGet()
          );
      }
    pulldown.defaultSelectionSet( "Create new policy" );

    // Add pulldown to section
    section.add(
      labels.getValue(availablePoliciesIndex),
      pulldown.build( super.context.getState() )
      );

    // Create Delete Button
    DeleteButton deleteBtn = new DeleteButton();
    // The delete button's own popup handler is used here. buildDefaultPage() also binds a
    // confirmation widget to document.Form1.Delete.
    deleteBtn.configure( (deleteBtn.onclickPopupGet()) );

    // Create Selected Policy Name
    super.textEntry.set(
      super.context.cgiParser.getNewPolicyNameField(),
      "40",
      "form1",
      "Enter new policy name here"
      );
    
    // Add Selected Policy Name and Delete Button to Section
    section.add(
      labels.getValue(selectedPolicyIndex), 
      super.textEntry.build()+deleteBtn.build(
        super.context.getState()
        )
      );
    
    // Print Section html
    pageHtml.append(section.build());

    // Assign Groups/IDs to Policy
    section.set("Assign Groups and IDs");
    StringBuffer checkboxes = new StringBuffer();

    // Shows the currently selected groups and IDs. Its "Search" button posts Search, which makes
    // initialize() set searchMode.
    checkboxes.append(
      groupIdSelector.buildGaiSelectedBody(
        "Groups",
	      "IDs",
        super.context.cgiParser.getSelectedGroupsText(),
        super.context.cgiParser.getSelectedIdsText(),
        "Search"
        )
      );

    super.selector.configure( labels.getValue(noteIndex) );
    section.add(
	    "TOP","10","",
	    "TOP","90",
	    super.selector.buildLabelHtml()
	    );

    section.add(
	    "TOP","10","",
      "TOP","90",
	    checkboxes.toString()
      );

    pageHtml.append(section.build());

    
    // Create Display Categories Segment
    StringBuffer sb = new StringBuffer();
    //  for each memory setting append a classification
    for( int i = 0; i < CategoryConstants.getMemorySettingCount(); i++ ) 
      {
        String strClass = CategoryConstants.getClassificationName(i);
        if( strClass != null && strClass.length() > 1 ) 
          {
            sb.append("(");
            sb.append( strClass.charAt(0) );
            sb.append(")");
            sb.append(
              strClass.substring(1,strClass.length())
              ).append(" ");
          }
      }

    // The title reads: settings label, three spacing characters, "Key:", one spacing character,
    // then the key string.
    section.set(
      labels.getValue(settingsTitleIndex) + section.spaceCharGet()
      +section.spaceCharGet()+
      section.spaceCharGet() +
      labels.getValue(keyIndex) + section.spaceCharGet()+sb
      );

    super.calendarRenderer.configure( labels.getValue(displayIndex), "form1",
                                wfwComponent.BOLD,
                                wfwComponent.NO_ITALICS,
                                wfwComponent.NO_UNDERLINE
                                );

    section.add(
      "TOP", "40", labels.getValue(categoriesIndex),
      "TOP", "60", super.calendarRenderer.buildLabelHtml()
      );

    // Loops over every slot up to categoryCount and adds a row only when both a name and a radio
    // exist.
    for( int i = 0; i < categoryCount; i++ ) 
      {
        if( categoryNames[i] != null && categoryRadios[i] != null )
          {
            section.add(
              "MIDDLE","40",categoryNames[i],
              "MIDDLE","60", categoryRadios[i]
              );
          }
      }

    // Build All On and All Off Buttons
    section.addSpacer();

    // All Off is listed before All On. They pass 1 and 0, the same values the radios post for Off
    // and On.
    section.add( 
      "MIDDLE","40",
      "",
      "MIDDLE","60",
      buildAllOffButton()+buildAllOnButton()
      );

    // Build pageHtml
    pageHtml.append(section.build());

    // Create Submit Button
    super.elementBase.configure(
      true,
      super.elementBase.onclickPopupGet(),
      "resetBlockAllowClasses('radio','categoryIndex');"
      );

    pageHtml.append(
      super.elementBase.build( super.context.getState() )
      );

    // Add two linebreaks
    pageHtml.append( super.form.breakGet() );
    pageHtml.append( super.form.breakGet() );
  }

/**********************************************************************************
 All On Button to the filter categories section
**********************************************************************************/
  private String buildAllOnButton() 
  {
    // super.button is shared by both builders. Each builder sets it fully and returns the built
    // HTML at once, so calling one after the other does not mix their settings.
    super.button.set(
      "ALLON",
      "All On",
      "form1",
      "Button"
      );

    super.button.onclickSet( 
      "changeMultipleElements(0,'radio','categoryIndex');"
      );

    return( super.button.build(super.context.getState()) );
  }

/**********************************************************************************
 All Off Button to the filter categories section
**********************************************************************************/
  private String buildAllOffButton() 
  {
    super.button.set(
      "ALLOFF",
      "All Off",
      "form1",
      "Button"
      );

    super.button.onclickSet( 
      "changeMultipleElements(1,'radio','categoryIndex');"
      );

    return( super.button.build(super.context.getState()) );
  }

/**********************************************************************************
 return the body of the page to be built.
**********************************************************************************/
  @Override
  public String getContent() 
  {
    // searchMode wins over isSubmitting. The initial "build" value is replaced in every branch.
    String content = "build";

    if( searchMode ) 
      {
        browserSearchMultipleGroupsAndIds searchPage = new
          browserSearchMultipleGroupsAndIds( super.context );

        content = searchPage.buildSearch(
          super.context.sessionCache.PATH_THREE
          );
      }
    else if( isSubmitting ) 
      {
        content = buildResultsPage();
      }
    else 
      {
        content = buildDefaultPage();
      }

    return( content );
  }

/**********************************************************************************
 Build the default page with the policy form.
**********************************************************************************/
  public String buildDefaultPage()
  {
    // Must run first, because it fills pageHtml, which is added to the form further down.
    this.buildPolicyForm();

    super.page.set( 
      super.context.getProductName(),
      super.context.getProductType()
      );

    super.page.builtBySet( this.getClass(), 
                           "browserDisplayCategoriesDisplay",
                           "buildDefault"
                           );
    // These scripts and the stylesheet support the ConfirmWidgetControl created for the Delete
    // button below.
    super.page.add( "<script type=\"text/javascript\" src=\"/include/ajax/zxml.js\"></script>\n" );
    super.page.add( "<link rel=\"stylesheet\" type=\"text/css\" href=\"/include/ajax/confirmstyles.css\"/>\n" );
    super.page.add( "<script type=\"text/javascript\" src=\"/include/ajax/confirm.js\"></script>\n" );

    super.body.set(
      labels.getValue(titleIndex),
      "title1",
      super.context.sessionCache.toLinkPath(
        super.context.sessionCache.PATH_ONE
        ),
      super.body.bgImage,
      super.context.sessionCache.buildMenu(
	      super.context.threadData.getSession().getAccount()
	      .accountTypeGet()
	      )
      );

    addMasterScript();

    super.form.set(
      "Form1",
      super.form.actionNone,
      "POST",
      super.form.actionNone,
      "NONE"
      );

    // Three hidden fields post the session's PATH_ONE, PATH_TWO and PATH_THREE back under the
    // ROW_L1 to ROW_L3 parameter keys.
    super.hidden.set(
      super.context.cgiParser.getParameterKey(
	      super.context.cgiParser.ROW_L1
	      ),
      super.context.sessionCache.PATH_ONE
      );

    super.form.add( super.hidden.build() );

    super.hidden.set(
      super.context.cgiParser.getParameterKey(
        super.context.cgiParser.ROW_L2
        ),
      super.context.sessionCache.PATH_TWO
      );
    super.form.add( super.hidden.build() );

    super.hidden.set(
      super.context.cgiParser.getParameterKey(
        super.context.cgiParser.ROW_L3
        ),
      super.context.sessionCache.PATH_THREE
      );
    super.form.add( super.hidden.build() );
   
    super.form.add( pageHtml.toString() );

    /*
     * Create a block of script that will pop up a confirmation bubble
     * for the Delete button.
     */
    StringBuffer js = new StringBuffer();

    js.append( "\n<script language=\"javascript\">\n" );

    // The widget finds the button through document.Form1.Delete, which relies on the form being
    // named "Form1" and on the delete button being named Delete.
    js.append( "var __a__ = new ConfirmWidgetControl( " +
	       "document.Form1.Delete );\n" );

    js.append( "__a__.setStaticMessage( \"Deleting a Display Category " +
	       "Policy could affect all users under this Policy.<br><br>" +
	       "Are you sure you want to remove this Policy?\" );\n" );

    js.append( "\n" );

    js.append( "</script>\n" );
    
    super.form.add( js );

    super.body.add( super.form.build() );
    super.page.add( super.body.build(  super.context ) );

    return( super.page.build() );
  }
  
/**********************************************************************************
 Build the results page after a policy submission
**********************************************************************************/
  public String buildResultsPage()
  {
    // Runs first so the problem-solution component is configured before the failure branch builds
    // it.
    handlePolicyResult();

    String content = null;

    if( policyError.isSuccess() )
      {
        // A jobId of -1 from enqueue shows the job-queue error page instead of the success page.
        if( jobId==-1 )
          {
            browserJobQueueError error = 
              new browserJobQueueError(
                super.context
                );
            content = error.getContent();
          }
        else 
          {
            String reloadPage = "/" + super.context.sessionCache.PATH_ONE +
              "/" + super.context.sessionCache.PATH_TWO + "/" +
              super.context.sessionCache.PATH_THREE + "/" +
              "index.html";
            reloadPage = super.context
              .sessionCache.toLinkPath(reloadPage);
            // After the job is queued, this script reloads the opener's parent with this screen's
            // index page and closes the window after 3000 ms. It reaches the page through
            // setErrorMessage.
            String scriptPage = "window.opener.parent.location.replace('" +
              reloadPage + "');setTimeout( 'javascript:" +
              "window.parent.close()', 3000 );";

            browserJobQueueAdd fd = new browserJobQueueAdd(
              super.context
              );
            fd.setErrorMessage(scriptPage);
            content = fd.getContent();
          }
      }
    else 
      {    
        // On validation failure, a view with the results title holds the problem/solution text and
        // a close button, instead of a body with the menu.
        super.page.set( 
          super.context.getProductName(),
          super.context.getProductType()
          );

        super.page.builtBySet( this.getClass(), 
                               "browserDisplayCategoriesDisplay",
                               "buildResults"
                               );
        super.view.set(
          labels.getValue(resultsTitleIndex),
          "title1",
          "",
          super.view.bgImage,
          ""
	  );
        
        addMasterScriptToPage();

        super.form.set(
          "Form1",
          super.form.actionNone,
          "POST",
          super.form.actionNone,
          "NONE"
          );

        super.form.add( super.problemSolution.build() );

        fieldGroup.set();
        super.form.add( fieldGroup.build() );

        super.view.add( super.form.build() );
        super.page.add( super.view.build() ); 
        content = super.page.build(); 
      }

    return( content );
  }

/**********************************************************************************
 Enabled for admin accounts while the license feature is enabled
**********************************************************************************/
  @Override
  public boolean isEnabled() 
  {
    // Returns true only when the session account is an admin and the license feature is enabled.
    boolean retVal = false;

    // Enabled only for an admin account while the license feature is on.
    if( super.context.threadData.getSession().getAccount().isAdmin() )
      {
        if( super.context.config.licenseFeatures.isLicenseFeatureEnabled() )
          {
            retVal = true;
          }
      }

    return( retVal );
  }
  
/**********************************************************************************
 visible only when secondaries are present
**********************************************************************************/
  @Override
  public boolean isVisible()
  {
    // Visibility depends only on whether the array singleton reports secondaries.
    return( array.getInstance().hasSecondaries() );
  }
}
