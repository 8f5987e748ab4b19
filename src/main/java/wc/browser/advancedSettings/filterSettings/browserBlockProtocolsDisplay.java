package wc.browser.advancedSettings.filterSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import unnamed.BlockProtocolJob;
import unnamed.BrowserCgiData;
import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.DeleteButton;
import unnamed.ErrorPopup;
import unnamed.CloseButton;
import unnamed.GroupUpdateOperation;
import unnamed.GroupsReloadJob;
import unnamed.LabelComponent;
import unnamed.ListMatcher;
import unnamed.PolicyException;
import unnamed.PolicyRegistry;
import unnamed.PolicyValidator;
import unnamed.ProtocolManager;
import unnamed.PropertyTable;
import unnamed.SubmitButton;
import unnamed.StringUtil;
import unnamed.WebApplication;

import wc.browser.administration.jobqueue.browserJobQueueAdd;
import wc.browser.administration.jobqueue.browserJobQueueError;
import wc.browser.common.browserSearchMultipleGroupsAndIds;
import wc.utils.ap.apProtocolData;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.policy.policyData;
import wc.utils.policy.policyDataBlockProtocol;
import wc.utils.utilProductPaths;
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

/**
 * Block Protocols policy page. initialize() handles a submit (search, delete, or add/modify) and
 * getContent() then picks the search page, the form, or the results page from the flags set there.
 */
public class browserBlockProtocolsDisplay
  extends BrowserPage {

  private static final String className = "browserBlockProtocolsDisplay";

  // private data
  private static final int titleIndex = 0;
  private static final int policyTitleIndex = 1;
  private static final int availablePoliciesIndex = 2;
  private static final int selectedPolicyIndex = 3;
  private static final int policyNoteIndex = 4;
  private static final int predefinedProtocolsIndex = 5;
  private static final int customProtocolIndex = 6;
  private static final int resultsTitleIndex = 7;
  private static final int resultsSectionIndex = 8;
  private static final int statusIndex = 9;
  private static final int policyNameIndex = 10;
  /**
   * Count of the page text slots; the indexes above must stay below it and each needs a default
   * and a key in loadPageTexts.
   */
  private static final int pageTextCount = 11;

  private StringBuffer output = null;

  private int jobId = 0;

  private wfwGai gaiSelector = null;
	private PolicyException submitError = null;

  private String resultMessage = "";

  private String policyHtml = "";

  private boolean putDataStarted = false;

  private boolean policyDeleted = false;

  private boolean searchRequested = false;

  /**
   * Shared by all instances and filled only once, by the first constructor that finds it null.
   */
  public static PropertyTable pageTexts = null;

  public browserBlockProtocolsDisplay() {
  }

  public browserBlockProtocolsDisplay(WebApplication context) {
    super.context = context;

    // Texts are loaded once per class, so later instances reuse the first loaded values.
    if (pageTexts == null) {
      pageTexts = new PropertyTable();
      applyPosition( pageTexts, pageTextCount, 0 );
      loadPageTexts();
    }

    createComponents();
  } // END public browserBlockProtocolsDisplay()

  private void loadPageTexts() {
    pageTexts.setPropertiesPath( "webServerBrowserScreens" );
    pageTexts.setPropertiesPath( this.endPosition );

    pageTexts.setDefault( this.titleIndex,
                  "Advanced Settings - Filter Settings - Block Protocols" );
    pageTexts.setKey( this.titleIndex,
      "advancedsettings.filtersettings.blockprotocol.title" );

    pageTexts.setDefault( this.policyTitleIndex, "Select Policy" );
    pageTexts.setKey( this.policyTitleIndex,
                       "advancedsettings.filtersettings.filter.blockcategories.policy.title" );

    pageTexts.setDefault( this.availablePoliciesIndex, "Available Policies:" );
    pageTexts.setKey( this.availablePoliciesIndex,
        "advancedsettings.filtersettings.filter.blockcategories.policy.select.label" );

    pageTexts.setDefault( this.selectedPolicyIndex, "Selected Policy:" );
    pageTexts.setKey( this.selectedPolicyIndex,
        "advancedsettings.filtersettings.filter.blockcategories.policy.name.label" );

    pageTexts.setDefault( this.policyNoteIndex,
      "<B>Note:</B> Assigning Groups and/or IDs to the selected policy is optional." );
    pageTexts.setKey( this.policyNoteIndex,
        "advancedsettings.filtersettings.filter.blockcategories.policy.note.data" );

    pageTexts.setDefault( predefinedProtocolsIndex, "Predefined Protocol Types" );
    pageTexts.setKey( predefinedProtocolsIndex,
                       "advancedsettings.filtersettings.blockcontent.pre.section.title" );

    pageTexts.setDefault( customProtocolIndex, "Custom Protocol (Add Manually)" );
    pageTexts.setKey( customProtocolIndex,
                       "advancedsettings.filtersettings.blockcontent.list.title" );

    pageTexts.setDefault( resultsTitleIndex,
                  "Advanced Settings - Filter Settings - Block Protocols Results" );
    pageTexts.setKey( resultsTitleIndex,
      "advancedsettings.filtersettings.blockprotocol.submit.title" );

    pageTexts.setDefault( resultsSectionIndex, "Block Web Categories Results" );
    pageTexts.setKey( resultsSectionIndex,
        "advancedsettings.filtersettings.filter.blockcategories.submit.section.title" );

    pageTexts.setDefault( statusIndex, "Status:" );
    pageTexts.setKey( statusIndex,
        "advancedsettings.filtersettings.filter.blockcategories.submit.status" );

    pageTexts.setDefault( policyNameIndex, "Policy Name:" );
    pageTexts.setKey( policyNameIndex,
        "advancedsettings.filtersettings.filter.blockcategories.submit.policyname" );
    // Runs after all defaults and keys are set, so any key missing from the properties keeps its
    // default.
    pageTexts.fillFromProperties();
  } // END private void loadPageTexts()

  /**
   * Instantiates framework objects.
   */
  private void createComponents() {

    super.page = new wfwPage();
    super.body = new wfwBody();
    super.form = new wfwForm();

    section = new wfwSection();
    super.elementBase = new SubmitButton();
    button = new wfwButton();
    super.calendarRenderer = new LabelComponent();
    super.hidden = new wfwHidden();
    pulldown = new wfwPulldown();
    super.selector = new DataLabel();
    super.textEntry = new wfwTextEntry();
    super.textArea = new wfwTextArea();
    checkbox = new wfwCheckbox();
    gaiSelector = new wfwGai();
    fieldGroup = new CloseButton();
    super.view = new ErrorPopup();
    super.problemSolution = new wfwProblemSolution();

  } // END private void createComponents()

  @Override
  public void initialize()
    throws Exception {

    if ( logging.getInstance().pminReady() )
      logging.getInstance().pmin( className, "putData", "BEGIN..." );

    // Marks that a submit was handled, which later makes getContent() build the results page in
    // place of the form.
    putDataStarted = true;

    BrowserCgiData cgiParser = context.cgiParser;

    // are we in search mode?
    if ( ! cgiParser.getParameter( "Search" ).equals( "Search" ) ) {
      searchRequested = false;
      // Validate Policy uineness
      try {
        // On success submitError stays as it was; the success check below reads it either way.
        PolicyValidator.validate( context, "BLOCK_PROTOCOL" );
      } catch ( PolicyException e ) {
        submitError = e;
        if ( logging.getInstance().perrReady() )
          logging.getInstance().perr( className, "putData", "RETURNED (" + e.getCode() + ")" );
      }

      // if everything is cool
      if ( submitError.isSuccess() ) {
        // they really want us to delete this
        if ( cgiParser.getParameter( "Delete" ).equalsIgnoreCase( "delete" ) ||
            cgiParser.isConfirmYes() ) {
          if ( logging.getInstance().pminReady() )
            logging.getInstance().pmin( className, "putData", "Deleting a policy");
          /* OK here we are, we have to merge the deleted Policy's Ids and Groups
           * with that of the Default policy, put them all in default policy on the browser side
           */
          policyData deletePolicyData = PolicyRegistry.getInstance().getPolicy( "BLOCK_PROTOCOL",
              cgiParser.getPolicySelectValue() );
          // We need to take from the on disk cfg file, the default policy data since
          // it may not contain the IDs and Groups from other policies
          policyData defaultPolicyData = PolicyRegistry.getInstance().getStartupPolicy( "Default", "BLOCK_PROTOCOL" );

          // We want to take the groups and Users all of them from the deletePolicyData and move them to
          // defaultPolicyData
          if ( deletePolicyData != null && defaultPolicyData != null ) {
            // Groups and users of the deleted policy are merged into the default policy read from
            // startup data, so assignments held by other policies are not carried along.
            defaultPolicyData.groupsGet().addAll( deletePolicyData.groupsGet());

            defaultPolicyData.usersGet().addAll( deletePolicyData.usersGet());
            // Now we remove the users, whose groups are present, since we are not interested in user/group mapping
            HashSet hashSet = defaultPolicyData.groupsGet();
            // A user whose group is already in the default policy is dropped, since the group
            // assignment already covers that user.
            for(Iterator it = defaultPolicyData.usersGet().iterator(); it.hasNext(); )
              if ( hashSet.contains( new Long( ListMatcher.getGroupIdOfUser( ( String ) it.next() ))))
                it.remove();
          }


          PolicyRegistry.getInstance().removePolicy( "BLOCK_PROTOCOL",
              cgiParser.getPolicySelectValue() );
          PolicyRegistry.getInstance().save();

          // assign all of the Groups and IDs to the default policy
          GroupUpdateOperation groupUpdateOperationDeletePolicy = new GroupUpdateOperation();
          groupUpdateOperationDeletePolicy.addField( "protocolUid", "Default" );
          // These read deletePolicyData only when the policy name was found in the registry.
          if ( deletePolicyData != null ) {
            groupUpdateOperationDeletePolicy.getGroups().addAll( deletePolicyData.groupsGet() );
            groupUpdateOperationDeletePolicy.getUsers().addAll( deletePolicyData.usersGet() );
          }

          GroupsReloadJob job = new GroupsReloadJob( groupUpdateOperationDeletePolicy );
          job.setDescription( "Deleting Block Protocols policy" );
          // The returned id is kept for the results page, where -1 shows the queue error page.
          this.jobId = jobQueue.getInstance().enqueue( job, true );
          this.policyDeleted = true;

        } else {
          // just want to add and/or modify a policy
          if ( logging.getInstance().pminReady() )
            logging.getInstance().pmin( className, "putData", "Adding/Modifying policy");

          // create data
          policyDataBlockProtocol policy = new policyDataBlockProtocol();

          // Policy name is set from entered custom name or from selected policy name
          String customName = cgiParser.getCustomName();
          if ( ! customName.equals( "EMPTY" )) {
            String uid = StringUtil.sanitizeFileName( cgiParser.getCustomName() );
            // Names longer than 55 characters are cut to the first 54; a 60-character name becomes
            // 54.
            if ( uid.length() > 55 )
              uid = uid.substring( 0, 54 );
            policy.uidSet( uid );
          } else
            policy.uidSet( cgiParser.getPolicySelectValue() );

          // The label shows the final policy name, either the sanitized custom name or the
          // selected one.
          selector.configure( policy.uidGet() );
          policyHtml = selector.buildLabelHtml();

          // Get the list of current groups and users from the UI
          Object[] returned = cgiParser.getSelectedGroupsAndIds();

          // add new selected groups and users
          policy.groupsGet().addAll((HashSet) returned[0]);

          // We can get users, which may belong to groups which already belong to
          // other policies. we must filter these out, so we do not request filter
          // an entire group for a single user, which belongs eps to another policy.
          for ( Iterator it = ( ( HashSet ) returned[1] ).iterator(); it.hasNext(); ) {
            String s = ( ( String ) it.next() );
            // A user is added only when that user's group is not selected; picking group 7 and
            // user "a" in group 7 keeps only the group.
            if ( ! policy.groupsGet().contains( new Long( ListMatcher.getGroupIdOfUser( s ) ) ) )
              policy.userAdd( s );
          }

          String protocolList = cgiParser.getProtocolList();
          if ( ! protocolList.equals( "EMPTY" ) ) {
            // Entries may be separated by commas or line breaks; each one is trimmed before being
            // set as blocked.
            ArrayList parsedProtocols = StringUtil.getTokenArrayList( protocolList , ",\r\n" );
            String protocol = "";
            if ( parsedProtocols != null ) {
              for ( Iterator it = parsedProtocols.iterator(); it.hasNext(); ) {
                protocol = ( ( String ) it.next() ).trim();
                policy.setBlockedProtocol( protocol );
              }
            }
          }

          // OK, so now we determine if there are additional users and groups
          // which must be moved to the default group, whether the policy has previously
          // been defined or not
          ArrayList oldAssignments = new ArrayList();
          // get the old groups and users from persistent storage.
          policyData oldPolicyData = PolicyRegistry.getInstance().getPolicy( "BLOCK_PROTOCOL", cgiParser.getPolicySelectValue() );
          String policyID = policy.uidGet();
          // With an existing policy its current groups and users are listed, so any no longer
          // selected can be sent back to Default.
          if ( oldPolicyData != null ) {
            // store the old groups and users so the ones no longer selected
            // can be moved to the default policy
            for ( Iterator it = oldPolicyData.groupsGet().iterator(); it.hasNext(); )
              oldAssignments.add( it.next() );
            for ( Iterator it = oldPolicyData.usersGet().iterator(); it.hasNext(); )
              oldAssignments.add( it.next() );
            policyID = oldPolicyData.uidGet();
          }

          // assign some groups and users
          GroupUpdateOperation groupUpdateOperationAssign = new GroupUpdateOperation();
          groupUpdateOperationAssign.addField( "protocolUid", policy.uidGet() );
          ArrayList idList = new ArrayList();
          // Go throgh the User Interface Selected Groups
          for ( Iterator it = ((HashSet) returned[0]).iterator(); it.hasNext(); ) {
            // we will remove groups from the oldassignments which are currently selected
            // group granularity of new assignments applied
            Long gid = ( Long ) it.next();
            // oldAssignments may hold a group as its names or as its Long id, so both forms are
            // removed for every selected group.
            for ( Iterator giIt = ListMatcher.getGroupNames( gid.longValue() ).iterator(); giIt.hasNext(); )
                  oldAssignments.remove( giIt.next() ); // remove each groupname
            oldAssignments.remove( gid); // Get rid of the Long
            groupUpdateOperationAssign.addGroup( gid );
          }

          // group granularity of new assignments applied
          for (Iterator it = ( ( HashSet ) returned[1] ).iterator(); it.hasNext(); ) {
            // we will remove users from the oldassignments which are currently selected
            String uid = (String) it.next();
            // Users still selected are kept off the reset list; the rest return to Default.
            oldAssignments.remove(uid);
            groupUpdateOperationAssign.addUser( uid );
          }

          GroupsReloadJob assignJob = new GroupsReloadJob( groupUpdateOperationAssign );
          assignJob.setDescription( "Modifying Block Protocols policies" );
          this.jobId = jobQueue.getInstance().enqueue( assignJob, true );

          // The reset job is queued only when something was unassigned, and after the assign job.
          if ( oldAssignments.size() > 0 ) {
            GroupUpdateOperation groupUpdateOperationReset = new GroupUpdateOperation();
            groupUpdateOperationReset.addField( "protocolUid", "Default" );

            // all of the left over usernames make their way to the default policy
            for ( Iterator it = oldAssignments.iterator(); it.hasNext(); ) {
              Object ob = it.next();
              if ( ob instanceof Long) {
                groupUpdateOperationReset.addGroup( ( Long ) ob );
                // Leftover Long entries are treated as group ids and String entries as user names;
                // the registry is updated to match each queued change.
                PolicyRegistry.getInstance().assignGroup( "BLOCK_PROTOCOL", "Default", ob+"", ListMatcher.getGroupNames( ( ( Long ) ob).longValue()), "");
              } else if ( ob instanceof String  ) {
                groupUpdateOperationReset.addUser(( String ) ob) ;
                PolicyRegistry.getInstance().assignUser( "BLOCK_PROTOCOL", "Default", ( String ) ob,ListMatcher.getGroupIdOfUser(( String) ob)+"");
              }
            }
            GroupsReloadJob removeJob = new GroupsReloadJob( groupUpdateOperationReset );
            removeJob.setDescription( "Resetting old Groups and Ids to default." );
            jobQueue.getInstance().enqueue( removeJob, true );
          }

          // OK now it is ok to remove the old policy either way because oldAssignments has been
          // taken care of.
          PolicyRegistry.getInstance().removePolicy( "BLOCK_PROTOCOL", cgiParser.getPolicySelectValue() );
          // it should be ok to remove the groups and users as well
          PolicyRegistry.getInstance().removeGroups( "BLOCK_PROTOCOL", policy.groupsGet() );
          // New selections are taken off any other policy before this one is added, so a group or
          // user ends up in one policy.
          PolicyRegistry.getInstance().removeUsers( "BLOCK_PROTOCOL", policy.usersGet() );

          // policy created, now we add it
          PolicyRegistry.getInstance().addPolicy( "BLOCK_PROTOCOL", policy );
          // Saves the registry only after the old policy is removed and the new one added, so the
          // stored file holds the final set.
          PolicyRegistry.getInstance().save(); // Now we can save the policy and apply groups.

          if ( logging.getInstance().pminReady() )
            logging.getInstance().pmin( className, "putData", "OK: Success");

          // Now we notify the carc of block protocols being applied
          BlockProtocolJob blockProtocolJob = new BlockProtocolJob(
              super.context.threadData.getSessionInfo().getCurrentUser().usernameGet(),
              utilProductPaths.createDbPath("blockprotocols.cfg"));

          // Queued last, after the save, so the job works from the stored protocol configuration.
          jobQueue.getInstance().enqueue( blockProtocolJob, true );

        } // END if delete requested
      } else {
        if ( logging.getInstance().pminReady() )
          logging.getInstance().pmin( className, "putData", "ERROR: Problem with policy submission");
      } // END if ( submitError.isSuccess() )
    } else {
      if ( logging.getInstance().pminReady() )
        logging.getInstance().pmin( className, "putData", "Search for Groups and IDs");

      searchRequested = true;
    } // if ( cgiParser.getParameter( "Search" ).equals( "Search" ) )

    if ( logging.getInstance().pminReady() )
      logging.getInstance().pmin( className, "putData", "END..." );
  } // END public void initialize()


  /*
   *  prepareSubmitResult
   *
   *  Prepare an internal status for results page.
   */
  private void prepareSubmitResult() {
    String message = "";

    // Reads submitError, so it runs only after initialize() handled a non-search submit.
    if ( ! this.submitError.isSuccess() ) {
      super.problemSolution.setPropertyFilePath( submitError.getMessageKey() );
      super.problemSolution.setArguments( submitError.getParams() );
    } else {
      selector.configure( "Policy modified successfully" );
      resultMessage = selector.buildLabelHtml();
    } // END if ( ! submitError )
  } // END private void prepareSubmitResult()


  /*
   * buildPolicyForm
   *
   * Builds the policy form, which is the same on the results page.
   */
  private void buildPolicyForm() {
    output = new StringBuffer();

    /* Build the Policy section */
    section.set( pageTexts.getValue( policyTitleIndex ) );

    // Both branches give the same value as getState().
    int state = ( super.context.getState() != 0 ) ?
                super.context.getState() : 0;

    // path of the hidden page that loads the selected policy
    String cgiScriptPath = "/" +
                           context.sessionCache.ADVANCED_SETTINGS_PATH + "/" +
												   context.sessionCache.FILTER_SETTINGS_PATH + "/" +
												   context.sessionCache.BLOCK_PROTOCOLS_PATH + "/hidden/index.html";
		cgiScriptPath = context.sessionCache.toLinkPath( cgiScriptPath );

		/* Policy select combo box */
		pulldown.set( super.context.cgiParser.getPolicySelect(), "form1", "loadPolicy(\\'" + cgiScriptPath + "\\', this.value );return false;" );
    pulldown.add( "Create new policy", "Create new policy" );

		Iterator policies = PolicyRegistry.getInstance().getPolicies( "BLOCK_PROTOCOL" );
		policyDataBlockProtocol policy = null;
		while ( policies.hasNext() ) {
			policy = ( policyDataBlockProtocol ) policies.next();
			pulldown.add( policy.uidGet(), policy.uidGet() );
		} // END while ( policies.hasNext() )

    // New pages start on "Create new policy" unless a policy is selected in the request.
    pulldown.defaultSelectionSet( "Create new policy" );

    // Add pulldown to section
    section.add( pageTexts.getValue( availablePoliciesIndex ), pulldown.build( state ) );

    DeleteButton deleteButton = new DeleteButton();
    deleteButton.configure( deleteButton.onclickPopupGet() );

    /* Custom policy text entry box */
    textEntry.set( super.context.cgiParser.getNewPolicyNameField(), "40", "form1", "Enter new policy name here" );
    section.add( pageTexts.getValue( selectedPolicyIndex ), textEntry.build( state ) + deleteButton.build( 2 ) );

    output.append( section.build() );

    /* Build the GAIuser section */
    section.set( "Assign Groups and IDs");

    StringBuffer gaiTarget = new StringBuffer();
    gaiTarget.append( gaiSelector.buildGaiSelectedBody(
                "Groups", "IDs", super.context.cgiParser.getGroupsValue(),
                super.context.cgiParser.getIdsValue(), "Search" ) );

    section.add( "TOP", "10", "", "TOP", "90", gaiTarget.toString() );

    selector.configure( pageTexts.getValue( policyNoteIndex ));

    section.add( "TOP", "10", "", "TOP", "90", selector.buildLabelHtml() );
    output.append( section.build() );

		policyDataBlockProtocol defaultPolicy =
			( policyDataBlockProtocol )PolicyRegistry.getInstance().getStartupPolicy( "Default", "BLOCK_PROTOCOL" );

    /* Add Predefined Protocols section */
    List protocols = new ArrayList( ProtocolManager.getInstance().getProtocols() );
    // Protocols and section names are sorted so sections and their checkboxes keep a stable order.
    Collections.sort( protocols );
    apProtocolData protocol = null;

		HashSet sections = new HashSet();
		for ( Iterator it = protocols.iterator(); it.hasNext(); ) {
			protocol = ( apProtocolData ) it.next();
			// Only filterable protocols create sections, so a section holding none of them is not
			// shown.
			if ( protocol.filterableGet() )
				sections.add( protocol.sectionGet() );
		} // END for ( Iterator it = protocols.iterator(); it.hasNext(); )

		// sort section names
		ArrayList	sortedSections = new ArrayList();
		for ( Iterator it = sections.iterator(); it.hasNext(); )
			sortedSections.add( ( String ) it.next() );
		Collections.sort( sortedSections );

		// add predefined protocols
		String sectionName = "";
		for ( Iterator it = sortedSections.iterator(); it.hasNext(); ) {
			sectionName = ( String ) it.next();
			section.set( sectionName );
			for ( Iterator it1 = protocols.iterator(); it1.hasNext(); ) {
				protocol = ( apProtocolData ) it1.next();
				if ( protocol.sectionGet().equals( sectionName ) &&
						 protocol.filterableGet() ) {
					checkbox.set( context.cgiParser.getFormName(), "form1" );
					checkbox.add( protocol.nameGet(), protocol.nameGet() );
					// Boxes are checked from the startup Default policy, not from the selected
					// policy.
					if ( defaultPolicy.fieldsGet().keySet().contains( protocol.nameGet() ))
						checkbox.setCheckedBox();
					section.add( "", checkbox.build() );
				} // END if ( protocol.filterableGet() )
			} // END for ( Iterator it1 = protocols.iterator(); it1.hasNext(); )
			output.append( section.build() );
		}  // END for ( Iterator it = sortedSections.iterator(); it.hasNext(); )


    /* Add in buttons to form */
    super.elementBase.configure( true, super.elementBase.onclickPopupGet() );
    output.append( super.elementBase.build() );
		output.append( super.form.breakGet() );
		output.append( super.form.breakGet() );
  } // END private void buildPolicyForm

  @Override
  public String getContent(){
    String buildMode = "build";

    // Search takes priority over any other mode, even after initialize() ran.
    if ( searchRequested ) {
      browserSearchMultipleGroupsAndIds gaiSearch = new browserSearchMultipleGroupsAndIds( super.context );
      return ( gaiSearch.buildSearch( context.sessionCache.BLOCK_PROTOCOLS_PATH ) );
    } else if ( this.putDataStarted )
      buildMode = "results";

    if ( buildMode.equals( "build" ) )
      return buildFormPage();
    else
      return buildResultsPage();
  } // END public String getContent()

  public String buildFormPage() {
    buildPolicyForm();

    // update page space
    super.page.set( context.getProductName(), context.getProductType() );
    super.page.builtBySet( getClass(), className, "buildDefault" );

    /* Load the scripts and styles for the confirm dialog */
    super.page.add( "<script type=\"text/javascript\" src=\"/include/ajax/zxml.js\"></script>\n" );
    super.page.add( "<link rel=\"stylesheet\" type=\"text/css\" href=\"/include/ajax/confirmstyles.css\"/>\n" );
    super.page.add( "<script type=\"text/javascript\" src=\"/include/ajax/confirm.js\"></script>\n" );

    // build interface
    super.body.set( this.pageTexts.getValue( titleIndex ), "title1", "",
      super.body.bgImage, context.sessionCache.buildMenu( context.threadData.getSessionInfo().getCurrentUser().accountTypeGet() ) );

    addMasterScript();

    super.form.set( "Form1", super.form.actionNone, "POST", super.form.actionNone, "NONE" );

    super.hidden.set( super.context.cgiParser.getParameterKey( context.cgiParser.ROW_L1 ),
      context.sessionCache.ADVANCED_SETTINGS_PATH );
    super.form.add( super.hidden.build() );

    super.hidden.set( super.context.cgiParser.getParameterKey( context.cgiParser.ROW_L2 ),
      context.sessionCache.FILTER_SETTINGS_PATH );
    super.form.add( super.hidden.build() );

    super.hidden.set( super.context.cgiParser.getParameterKey( context.cgiParser.ROW_L3 ),
      context.sessionCache.BLOCK_PROTOCOLS_PATH );
    super.form.add( super.hidden.build() );

    super.form.add( output.toString() );

		// Ties the confirm dialog to the form's Delete element; the form must stay named Form1 to
		// match document.Form1.
		StringBuffer sb = new StringBuffer();
		sb.append( "\n<script language=\"javascript\">\n" );
		sb.append( "var __a__ = new ConfirmWidgetControl( document.Form1.Delete );\n" );
		sb.append( "__a__.setStaticMessage( \"Deleting a Block Protocols Policy could affect all users under this Policy.<br><br>Are you sure you want to remove this Policy?\" );\n" );
		sb.append( "\n" );
		sb.append( "</script>\n" );
		super.form.add( sb );

    super.body.add( super.form.build() );
    super.page.add( super.body.build( super.context ) );

    return super.page.build();
  } // END public String buildFormPage()


  public String buildResultsPage(){
    String returnValue = null;

    prepareSubmitResult();

    if ( this.submitError.isSuccess() ) {
        // -1 means the job could not be queued, so the queue error page is shown.
        if ( this.jobId == -1 )
          returnValue = new browserJobQueueError( super.context ).getContent();
        else {
          String indexPage = context.sessionCache.toLinkPath( "/" + context.sessionCache.ADVANCED_SETTINGS_PATH + "/" +
                                                              context.sessionCache.FILTER_SETTINGS_PATH + "/" +
                                                              context.sessionCache.BLOCK_PROTOCOLS_PATH +"/index.html" );

          browserJobQueueAdd jobQueueAdd = new browserJobQueueAdd( super.context );

          // After the queue page, the opener reloads this page's index and the window closes three
          // seconds later.
          jobQueueAdd.setErrorMessage( "window.opener.parent.location.replace('" + indexPage + "');" +
              "setTimeout( 'javascript:window.parent.close()', 3000 );" );

          returnValue = jobQueueAdd.getContent();
        }
    } else {
      super.page.set( context.getProductName(), context.getProductType() );
      super.page.builtBySet( getClass(), className, "buildResults" );

      super.view.set( this.pageTexts.getValue( resultsTitleIndex ), "title1", "",
        super.body.bgImage, "" );

      addMasterScriptToPage();

      super.form.set( "Form1", super.form.actionNone, "POST", super.form.actionNone, "NONE" );

      super.form.add( super.problemSolution.build() );

      super.fieldGroup.set();
      super.form.add( super.fieldGroup.build() );

      super.view.add( super.form.build() );

      super.page.add( super.view.build() );
      returnValue = super.page.build();
    } // END if ( this.submitError.isSuccess() )

    return returnValue;
  } // END public String buildResultsPage()

  @Override
  public boolean isEnabled() {
		return (context.threadData.getSessionInfo().getCurrentUser().isAdmin() &&
				context.config.licenseFeatures.isFeatureEnabled() );
  } // END public boolean isEnabled()
} // END public class browserBlockProtocolsDisplay extends BrowserPage
