/*
 * Routes requests for the groups-and-IDs selector popup. POST requests are matched by path prefix
 * and produce one of three things: a groups listbox page, a hidden data-frame page whose script
 * carries the IDs listbox and entry properties, or a page from the add, delete, move or properties
 * builders. Non-POST requests flagged COMMON either store the posted selection in the GAI manager
 * or its report details and answer with a please-wait page whose script redirects or reloads, or
 * run a submit object for the GAIMANAGER flag. The build methods reuse the component fields
 * created by initComponents, so the constructor that takes a context must be used before
 * getContent. jsString and htmlAttribute escape values written into the generated JavaScript and
 * HTML attributes.
 */
package wc.browser.common;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.BrowserCgiData;
import unnamed.GaiRecord;
import unnamed.ListMatcher;
import unnamed.GaiFields;
import unnamed.PolicyKey;
import unnamed.StaticRegistry;
import unnamed.DateFormatter2;
import unnamed.BrowserPage;
import unnamed.GeneralButton;
import unnamed.SubmitButton;
import unnamed.LiveUpdateDiv;
import unnamed.LabelComponent;
import unnamed.StringUtil;
import unnamed.RequestTimer;
import unnamed.ErrorPopup;
import unnamed.PageLoader;
import unnamed.DataLabel;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.browser.accounts.browserReportDetailsData;
import wc.utils.ad.adManager;
import wc.utils.gai.gaiFieldData;
import wc.utils.logging.logging;
import wc.utils.utilProperties;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwComponent;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwJavascript;
import wc.utils.wfw.wfwListbox;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

/**
 * Builds the groups and IDs selector pages and dispatches the
 * GAI add, delete, move and properties pages.
 **/ 

public class browserCommon extends BrowserPage
{
  // Identity
  static private final String componentName = "browserCommon";
  static private final boolean debugEnabled = true;

  // Data
  static private final boolean cacheEnabled = false;
  /**
   * Visible row count for the groups listbox and the starting size of the IDs listbox;
   * buildIdListPage subtracts 8 for the move action, so the IDs list shows 15 - 8 = 7 rows there.
   */
  static private final int maxListRows=15;

  // Please wait modes
  static private final int MODE_GROUPS_RELOAD=0;
  /**
   * Each mode is an index into both waitMessages and redirectScripts. Mode 0 pairs the groups
   * reload message with the opener's reloadGai call, mode 1 pairs the application server message
   * with postToFrame, and mode 2 pairs the updating message with replacing the opener's location.
   * A new mode needs an entry at the same index in both arrays, or buildPleaseWaitPage throws
   * ArrayIndexOutOfBoundsException.
   */
  static private final int MODE_APP_SERVER_RELOAD=1;
  static private final int MODE_SELECTION_UPDATE=2;

  // Lookup Tables
  static private final String waitMessages[] =  {"GROUPS:Reloading. Please wait...","Reloading from the application server. Please wait...","Updating selection. Please wait..."};
  /**
   * utilProperties.format replaces {0} with the redirect target. The first and third scripts act
   * on parent.window.opener and then close the parent window, so they assume the page runs inside
   * a popup opened by another window.
   */
  static private final String redirectScripts[] = {"parent.window.opener.reloadGai('{0}');window.parent.close();",
                                                   "postToFrame('{0}','_parent');",
                                                   "parent.window.opener.document.location.replace('{0}');window.parent.close();",
                                                  };

/**
 *
 * Constructor
 **/
  public browserCommon()
  {
    // Do Nothing
  }

  /**
   * Stores the context in the base page and creates the shared components. The no-argument
   * constructor sets neither, so getContent and the build methods rely on this constructor having
   * been used.
   */
  public browserCommon( WebApplication context )
  {
    super.context = context;
    initComponents();
  }

  /**
   * Creates one instance of each page component. The build methods configure and reuse these same
   * instances instead of making their own, so they must exist before any build method runs.
   */
  private void initComponents()
  {
    page = new wfwPage();
    body = new wfwBody();
    view = new ErrorPopup();
    form = new wfwForm();
    selector = new DataLabel();
    section = new wfwSection();
    elementBase = new SubmitButton();
    buttonBuilder = new GeneralButton();
    calendarRenderer = new LabelComponent();
    prefix = new LiveUpdateDiv();
    script = new wfwJavascript();
    hidden = new wfwHidden();
    textEntry = new wfwTextEntry();
  }
/**
 *
 * getContent
 **/
  @Override
  public String getContent()
  {
    // Method tag passed to the logger; it differs from the Java method name.
    final String myName = "build";
    // Stays empty when no branch below matches, so an unrecognised POST path, or a non-POST
    // request without the COMMON flag, returns an empty string.
    String html = "";
    // Prefix matching below runs against this path; the branch order matters wherever one prefix
    // begins another.
    String request = super.context.threadData.getRequest().getPath();

    // Handle Post
    if ( super.context.threadData.getRequest().isPost() )
    {
      // Manage Filter Selections
      if ( request.startsWith(WebMenuBuilder.toLinkPath("/Common/Multiple/GAI/Search")) )
      {
        browserSearchMultipleGroupsAndIds search = new browserSearchMultipleGroupsAndIds(context);
        // Path segment 5 is handed to the search builder unchanged.
        html = search.buildSearch( super.context.threadData.getRequest().getPathSegment(5) );
      }
      else if (request.startsWith( WebMenuBuilder.toLinkPath("/Common/Multiple/GAI/Groups/") ))
      {
        // Multiple selection with button state 0 keeps the action "gai" in the groups listbox's
        // onChange call.
        html = buildGroupsPage(  true, MODE_GROUPS_RELOAD, 0, super.context.threadData.getRequest().getPathSegment(5) );
      }
      else if (request.startsWith( WebMenuBuilder.toLinkPath("/Common/Multiple/GAI/IDs/") ))
      {
        // Segment 5 becomes the selected group and segment 6 the action that buildIdListPage
        // compares against the move, properties and add segments.
        html = buildIdListPage( true, MODE_GROUPS_RELOAD, 0, super.context.threadData.getRequest().getPathSegment(5), super.context.threadData.getRequest().getPathSegment(6) );
      }
      else if (request.startsWith( WebMenuBuilder.toLinkPath("/Common/Multiple/G/Groups/") ))
      {
        // Button state 2 switches the listbox action to "g" and is also passed to the Deselect All
        // and Save Selected IDs buttons.
        html = buildGroupsPage( true, MODE_GROUPS_RELOAD, 2, super.context.threadData.getRequest().getPathSegment(5) );
      }
      else if (request.startsWith( WebMenuBuilder.toLinkPath("/Common/Multiple/G/IDs/") ))
      {
        html = buildIdListPage( true, MODE_GROUPS_RELOAD, 2, super.context.threadData.getRequest().getPathSegment(5), super.context.threadData.getRequest().getPathSegment(6) );
      }
      else if (request.startsWith( WebMenuBuilder.toLinkPath("/Common/Single/G/Groups") ))
      {
        // Same G groups page as above, but in single-selection mode, so no selector buttons are
        // drawn.
        html = buildGroupsPage( false, MODE_GROUPS_RELOAD, 2, super.context.threadData.getRequest().getPathSegment(5) );
      }
      else if (request.startsWith( WebMenuBuilder.toLinkPath("/Common/Single/G/IDs/") ))
      {
        html = buildIdListPage( false, MODE_GROUPS_RELOAD, 2, super.context.threadData.getRequest().getPathSegment(5), super.context.threadData.getRequest().getPathSegment(6) );
      }
      // Handle the Single Select case plus Add, Delete, Move, Properties
      else if ( request.startsWith( WebMenuBuilder.toLinkPath("/Common/Single/GAI/Groups/") + WebMenuBuilder.ADD_SEGMENT ) )
      {
        // These four Add, Delete, Move and Properties prefixes must be tested before the bare
        // /Common/Single/GAI/Groups/ prefix further down, because that shorter prefix also matches
        // them and would take those requests first.
        browserGaiAdd gaiAdd = new browserGaiAdd( context );
        html = gaiAdd.buildPage( false, MODE_GROUPS_RELOAD, 2, super.context.threadData.getRequest().getPathSegment(5) );
      }
      else if ( request.startsWith( WebMenuBuilder.toLinkPath("/Common/Single/GAI/Groups/") + WebMenuBuilder.DELETE_SEGMENT ) )
      {
        browserGaiDelete gaiDelete = new browserGaiDelete( context );
        html = gaiDelete.buildPage( false, MODE_GROUPS_RELOAD, 0, super.context.threadData.getRequest().getPathSegment(5) );
      }
      else if ( request.startsWith( WebMenuBuilder.toLinkPath("/Common/Single/GAI/Groups/") + WebMenuBuilder.MOVE_SEGMENT ) )
      {
        browserGaiMove gaiMove = new browserGaiMove( context );
        // Unlike the other three builders, move uses buildPageDetailed, which takes an extra
        // leading true flag before the usual arguments.
        html = gaiMove.buildPageDetailed( false, true, MODE_GROUPS_RELOAD, 0, super.context.threadData.getRequest().getPathSegment(5) );
      }
      else if ( request.startsWith( WebMenuBuilder.toLinkPath("/Common/Single/GAI/Groups/") + WebMenuBuilder.PROPERTIES_SEGMENT ) )
      {
        browserGaiProperties gaiProperties = new browserGaiProperties( context );
        html = gaiProperties.buildPage( false, MODE_GROUPS_RELOAD, 0, super.context.threadData.getRequest().getPathSegment(5) );
      }
      // Finish the Single Select Case
      else if ( request.startsWith( WebMenuBuilder.toLinkPath("/Common/Single/GAI/Groups/") ) )
      {
        // Reached only when the single Groups prefix matched and none of the four action segments
        // follow it.
        html = buildGroupsPage( false, MODE_GROUPS_RELOAD, 0, super.context.threadData.getRequest().getPathSegment(5) );
      }
      else if ( request.startsWith( WebMenuBuilder.toLinkPath("/Common/Single/GAI/IDs/") ) )
      {
        html = buildIdListPage( false, MODE_GROUPS_RELOAD, 0, super.context.threadData.getRequest().getPathSegment(5), super.context.threadData.getRequest().getPathSegment(6) );
      }
    }
    else
    {
      // Handle the COMMON requests
      if ( super.context.cgiParser.isFlagValue(1,"COMMON") )
      {
        // Handle update of the selector
        String command = super.context.cgiParser.getL3Value();
        // The level 2 flag picks between saving a selector choice (GAISELECTOR) and running a GAI
        // manager submit (GAIMANAGER); command is the level 3 value.
        if( super.context.cgiParser.isFlagValue(2,"GAISELECTOR") )
        {
          // For this command, Groups takes precedence, and Ids is stored only when Groups is the
          // literal "EMPTY". Mode 2 then replaces the opener's location with the selector index
          // page and closes the popup.
          if ( command.equals(WebMenuBuilder.GAI_SELECTOR_SEGMENT) )
          {
            // Save selections
            if ( !super.context.cgiParser.getParameter("Groups") .equals("EMPTY") )
              super.context.threadData.getGaiManager().set( command, super.context.cgiParser.getParameter("Groups") );
            else
              super.context.threadData.getGaiManager().set( command, super.context.cgiParser.getParameter("Ids") );

   	    html = buildPleaseWaitPage( MODE_SELECTION_UPDATE, WebMenuBuilder.toLinkPath("/" + WebMenuBuilder.COMMON_SEGMENT + "/" + WebMenuBuilder.SELECTOR_SEGMENT + "/" + WebMenuBuilder.GAI_SELECTOR_SEGMENT + "/" + "index.html") );
	  }
	  else if ( command.equals(WebMenuBuilder.GROUPS_SEGMENT) )
	  {
            // Save selections
            super.context.threadData.getGaiManager().set( command, super.context.cgiParser.getParameter("Groups") );

   	    // The GROUPS and MULTIPLE commands store the Groups parameter without checking for
   	    // "EMPTY", unlike the other selector commands.
   	    html = buildPleaseWaitPage( MODE_SELECTION_UPDATE, WebMenuBuilder.toLinkPath("/" + WebMenuBuilder.COMMON_SEGMENT + "/" + WebMenuBuilder.GAI_MANAGER_SEGMENT + "/" + WebMenuBuilder.GROUPS_SEGMENT + "/" + "index.html") );
	  }
	  else if ( command.equals(WebMenuBuilder.MULTIPLE_SEGMENT) )
	  {
            // Save selections
            super.context.threadData.getGaiManager().set( command, super.context.cgiParser.getParameter("Groups") );

   	    html = buildPleaseWaitPage( MODE_SELECTION_UPDATE, WebMenuBuilder.toLinkPath("/" + WebMenuBuilder.COMMON_SEGMENT + "/" + WebMenuBuilder.GAI_MANAGER_SEGMENT + "/" + WebMenuBuilder.MULTIPLE_SEGMENT + "/" + "index.html") );
	  }
	  else if ( command.equals(WebMenuBuilder.IDS_SEGMENT) )
	  {
            // Save selections
            if ( !super.context.cgiParser.getParameter("Groups") .equals("EMPTY") )
              super.context.threadData.getGaiManager().set( command, super.context.cgiParser.getParameter("Groups") );
            else
              super.context.threadData.getGaiManager().set( command, super.context.cgiParser.getParameter("Ids") );

   	    // IDS and SEARCH use the same Groups-or-Ids rule as the GAI selector command, and differ
   	    // only in the index page that the opener is sent to.
   	    html = buildPleaseWaitPage( MODE_SELECTION_UPDATE, WebMenuBuilder.toLinkPath("/" + WebMenuBuilder.COMMON_SEGMENT + "/" + WebMenuBuilder.GAI_MANAGER_SEGMENT + "/" + WebMenuBuilder.IDS_SEGMENT + "/" + "index.html") );
	  }
	  else if ( command.equals(WebMenuBuilder.SEARCH_SEGMENT) )
	  {
	    // Save selections
            if ( !super.context.cgiParser.getParameter("Groups") .equals("EMPTY") )
              super.context.threadData.getGaiManager().set( command, super.context.cgiParser.getParameter("Groups") );
            else
              super.context.threadData.getGaiManager().set( command, super.context.cgiParser.getParameter("Ids") );

   	    html = buildPleaseWaitPage( MODE_SELECTION_UPDATE, WebMenuBuilder.toLinkPath("/" + WebMenuBuilder.COMMON_SEGMENT + "/" + WebMenuBuilder.GAI_MANAGER_SEGMENT + "/" + WebMenuBuilder.SEARCH_SEGMENT + "/" + "index.html") );
	  }
          // Handle any other selector command
          else
          {
            // Any other command edits the report details object held by the GAI manager in place,
            // rather than calling set on the manager.
            browserReportDetailsData details = super.context.threadData.getGaiManager().getReportDetails();

	    // Selection Editor
	    if( super.context.cgiParser.getAction().equals("Deselect All") )
	    {
	      // Deselect All clears both IDs and groups. Mode 1 then posts back to the multiple search
	      // page for the same level 3 value, which re-renders with an empty selection.
	      details.idsReset();
	      details.groupsReset();
   	      // The target is passed through jsString because it lands inside single quotes in the
   	      // postToFrame script. The other modes insert their targets without escaping.
   	      html = buildPleaseWaitPage( MODE_APP_SERVER_RELOAD, jsString( WebMenuBuilder.toLinkPath("/Common/Multiple/GAI/Search/" + super.context.cgiParser.getL3Value()) ) );
	    }
            else
            {
	      // Save the selected groups
	      if ( !super.context.cgiParser.getParameter("Groups").equals("EMPTY") )
	      {
	        // Groups arrive as a single value with names separated by CRLF. For example, "A\r\nB"
	        // becomes the two-entry list [A, B], which replaces the previous group list.
	        details.groupsSet( StringUtil.toList( super.context.cgiParser.getParameter("Groups"), "\r\n" ) );
	      }
	      else
	      {
	        details.groupsReset();
              }

              // If a group is selected, remove its IDs from the list
              ArrayList selectedIds = ListMatcher.getGroupNames( DateFormatter2.parseLong(-1L,super.context.cgiParser.getParameter("SelectedGroup")) );
  	      // SelectedGroup is parsed as a long, with -1 as the fallback when it is not numeric. The
  	      // IDs of that group are removed and the posted IDs are added back afterwards. Unticking
  	      // an ID inside the displayed group therefore drops it, while IDs chosen from other
  	      // groups stay. The log line is built only when the pmed level is ready.
  	      if ( logging.getInstance().pmedReady() )
  	        logging.getInstance().pmed(componentName,myName,"Selected Group is (" + super.context.cgiParser.getParameter("SelectedGroup") + ")<BR>IDs " + selectedIds );
              // getGroupNames may yield null, for example when no group matched, and then nothing
              // is removed.
              if ( selectedIds != null )
              {
                details.idsRemove( selectedIds );
              }

	      // Now add any new ids
	      if ( !super.context.cgiParser.getParameter("Ids").equals("EMPTY") )
	      {
	        // Ids are decoded before splitting on CRLF, unlike Groups. idsAdd appends to whatever
	        // survived the removal above.
	        details.idsAdd( StringUtil.toList( StringUtil.decode( super.context.cgiParser.getParameter("Ids")),"\r\n" ) );
              }

	      // When the action equals the submit label, mode 0 makes the opener call reloadGai with
	      // the hidden reports page and closes the popup. Any other action returns to the multiple
	      // search page in mode 1.
	      if ( super.context.cgiParser.getAction().equals( super.context.cgiParser.getSubmit() ) )
	      {
   	        html = buildPleaseWaitPage( MODE_GROUPS_RELOAD, "/reports/hidden/index.html" );
	      }
	      else 
	      {
   	        html = buildPleaseWaitPage( MODE_APP_SERVER_RELOAD, jsString( WebMenuBuilder.toLinkPath("/Common/Multiple/GAI/Search/" + super.context.cgiParser.getL3Value()) ) );
              }
            }
	  }
        }
        // Handle the GAI manager cases
        else if ( super.context.cgiParser.isFlagValue(2,"GAIMANAGER") )
        {
	  // Submit the add, delete, move or properties change
	  if ( command.equals(WebMenuBuilder.ADD_SEGMENT) )
	  {
            // Every GAIMANAGER submit runs the same sequence: construct it with the context,
            // initialize it, let PageLoader.postToArrays fill it from the request, and then build
            // the result page. That page links back to the matching advanced settings edit page.
            browserGaiAddSubmit gaiAddSubmit = new browserGaiAddSubmit( context );
            gaiAddSubmit.initialize();
            PageLoader.postToArrays( gaiAddSubmit, super.context );
            html = gaiAddSubmit.buildResultPage( WebMenuBuilder.toLinkPath("/advancedsettings/groupsandids/edit/" + WebMenuBuilder.ADD_SEGMENT + "/" + "index.html") );
	  }
	  else if ( command.equals(WebMenuBuilder.DELETE_SEGMENT) )
	  {
            browserGaiDeleteSubmit gaiDeleteSubmit = new browserGaiDeleteSubmit( context );
            gaiDeleteSubmit.initialize();
            PageLoader.postToArrays( gaiDeleteSubmit, super.context );
  	    html = gaiDeleteSubmit.buildPage( WebMenuBuilder.toLinkPath("/advancedsettings/groupsandids/edit/" + WebMenuBuilder.DELETE_SEGMENT + "/" + "index.html") );
	  }
	  else if ( command.equals(WebMenuBuilder.MOVE_SEGMENT) )
	  {
            browserGaiMoveSubmit gaiMoveSubmit = new browserGaiMoveSubmit( context );
            gaiMoveSubmit.initialize();
            PageLoader.postToArrays( gaiMoveSubmit, super.context );
	    // Add and move call buildResultPage, while delete and properties call buildPage; both
	    // receive the edit page path.
	    html = gaiMoveSubmit.buildResultPage( WebMenuBuilder.toLinkPath("/advancedsettings/groupsandids/edit/" + WebMenuBuilder.MOVE_SEGMENT + "/" + "index.html") );
	  }
	  else if ( command.equals(WebMenuBuilder.PROPERTIES_SEGMENT) )
	  {
            browserGaiPropertiesSubmit gaiPropertiesSubmit = new browserGaiPropertiesSubmit( context );
            gaiPropertiesSubmit.initialize();
            PageLoader.postToArrays( gaiPropertiesSubmit, super.context );
 	    html = gaiPropertiesSubmit.buildPage( WebMenuBuilder.toLinkPath("/advancedsettings/groupsandids/edit/" + WebMenuBuilder.PROPERTIES_SEGMENT + "/" + "index.html") );
          }
        }
      }
    }

    // Returns either the page built by the matched branch or the empty string set at the start.
    return ( html );
  }

/**
 * buildGroups ( boolean multiple )
 * Builds the popup to select groups and IDs.
 *
 **/
  public String buildGroupsPage( boolean multiple, int updateState, int buttonState, String parameter )
  {
    //
    //  Build the name of group listbox
    //
    String mode = "single";
    // mode and action become the first two arguments of the client-side getIds call. For example,
    // multiple = true with buttonState 2 produces getIds('multiple','g',this).
    String action = "gai";
    if ( multiple )
      mode = "multiple";
    if ( buttonState == 2 )
      action = "g";

    wfwListbox gaiGroups = new wfwListbox();
    gaiGroups.set( "Groups", maxListRows, "onChange=\"getIds('" + mode + "','" + action + "',this)\"", false );
    if ( multiple )
      gaiGroups.multipleSet();
    // Fills the root group entries, given whether the user is an admin and the user's allowed GAI
    // list.
    ListMatcher.buildRootListbox( gaiGroups, super.context.threadData.getGaiManager().getUser().isAdmin(), super.context.threadData.getGaiManager().getUser().allowedGaiGet() );
    ArrayList fieldIds = new ArrayList();
    // Multiple mode preselects every group saved in the report details; single mode preselects
    // only the GAI manager entry for this parameter.
    if ( multiple )
      fieldIds.addAll( super.context.threadData.getGaiManager().getReportDetails().groupsGet() );
    else
      fieldIds.add( super.context.threadData.getGaiManager().getEntry(parameter) );
    gaiGroups.defaultSelectionsSet( fieldIds );
    // Turned off here because this listbox is written straight into the page. buildIdListPage
    // turns it on because its listbox output is embedded in a JavaScript string literal.
    gaiGroups.specialJavascriptFormatSet( false );

    // Page
    page.set( super.context.getProductName(), super.context.getProductType() );
    page.builtBySet( getClass(), "browserCommon", "buildGroups" );

    // Popup
    view.set( "Groups and IDs Search", "title1", WebMenuBuilder.toLinkPath("misc"), body.bgImage, "" );
    // The close link closes the popup's parent window instead of navigating.
    view.xLink = "javascript:window.parent.close();";
    view.xAltHelp = "Close Window";

    // Javascript
    script.set( "master" );
    // The master script is added to the popup before the form is built.
    view.javascriptAdd( script.build() );

    // Set the form
    form.set( "Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE" );

    // Encode hiddens
    hidden.set( super.context.cgiParser.getParameterKey(BrowserCgiData.ROW_L1), "COMMON" );
    // These hidden fields carry COMMON, GAISELECTOR and the parameter. getContent reads them
    // through isFlagValue(1, ...), isFlagValue(2, ...) and getL3Value.
    form.add( hidden.build() );
    // A single hidden component is reset for each field, so each build must be added to the form
    // before the next set call overwrites it.
    hidden.set( super.context.cgiParser.getParameterKey(BrowserCgiData.ROW_L2), "GAISELECTOR" );
    form.add( hidden.build() );
    hidden.set( super.context.cgiParser.getParameterKey(BrowserCgiData.ROW_L3), parameter );
    form.add( hidden.build() );
    hidden.set( "Search", "Search" );
    form.add( hidden.build() );

    /*************************************************************************************
    * Selector table
    *************************************************************************************/
    StringBuffer events = new StringBuffer();
    // Two-column layout: groups with their icon on the left, and the selected group's IDs on the
    // right.
    events.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");

    // Title Row
    events.append( "<TR>" );
      events.append( "<TD ALIGN=CENTER>" );
        // Groups label
        calendarRenderer.configure( "Groups", "body1", wfwComponent.BOLD, wfwComponent.NO_ITALICS, wfwComponent.NO_UNDERLINE );
        // calendarRenderer is reconfigured for each label, so configure must come before
        // spaceCharGet and buildLabelHtml in each cell.
        events.append( "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>" );
        // Icon and Label
          events.append( "<TR>" );
            events.append( "<TD ALIGN=RIGHT>" );
              events.append( "<IMG SRC=\"/images/gaigroup.gif\">" );
            events.append( "</TD>" );
            events.append( "<TD ALIGN=RIGHT>" );
              events.append( calendarRenderer.spaceCharGet() );
              events.append( calendarRenderer.buildLabelHtml() );
            events.append( "</TD>" );
          events.append( "</TR>" );
        events.append( "</TABLE>" );
      events.append( "</TD>" );
      events.append( "<TD ALIGN=CENTER>" );
        // IDs label
        calendarRenderer.configure( "Selected Group's IDs", "body1", wfwComponent.BOLD, wfwComponent.NO_ITALICS, wfwComponent.NO_UNDERLINE );
        events.append( "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>" );
        // Icon and Label
          events.append( "<TR>" );
            events.append( "<TD ALIGN=RIGHT>" );
              events.append( "<IMG SRC=\"/images/gaiid.gif\">" );
            events.append( "</TD>" );
            events.append( "<TD ALIGN=RIGHT>" );
              events.append( calendarRenderer.spaceCharGet() );
              events.append( calendarRenderer.buildLabelHtml() );
            events.append( "</TD>" );
          events.append( "</TR>" );
        events.append( "</TABLE>" );
      events.append( "</TD>" );
    events.append( "</TR>" );

    // Listboxes
    events.append( "<TR>" );
      events.append( "<TD ALIGN=CENTER>" );
        // updateState is passed on to the listbox build; getContent always supplies
        // MODE_GROUPS_RELOAD here.
        events.append( gaiGroups.build( updateState ) );
      events.append( "</TD>" );
      events.append( "<TD ALIGN=CENTER>" );
        // The right column holds only a container named ID_IDS_LIST; no IDs listbox is built on
        // this page.
        prefix.configure( "ID_IDS_LIST", "listbox" );
        events.append( prefix.toHtml() );
      events.append( "</TD>" );
    events.append( "</TR>" );

    // Buttons
    events.append( "<TR>" );
      events.append( "<TD ALIGN=CENTER>" );
        // Single mode fills the button row with spacers. Multiple mode adds Deselect All and Save
        // Selected IDs, both calling saveSelectedIdsSubmit and drawn with buttonState.
        if ( !multiple )
          events.append( gaiGroups.spaceCharGet() );
	else
	{
	  buttonBuilder.configure( false, "saveSelectedIdsSubmit();" );
	  buttonBuilder.valueSet( "Deselect All" );
	  buttonBuilder.styleSet( "buttonL" );
          events.append( buttonBuilder.build(buttonState) );
	}
      events.append( "</TD>" );
      events.append( "<TD ALIGN=CENTER>" );
        if ( !multiple )
          events.append( calendarRenderer.spaceCharGet() );
	else
	{
	  // The same button builder is reconfigured for the second button, so its value and style are
	  // set again rather than inherited from the first.
	  buttonBuilder.configure( false, "saveSelectedIdsSubmit();" );
	  buttonBuilder.valueSet( "Save Selected IDs" );
	  buttonBuilder.styleSet( "buttonL" );
          events.append( buttonBuilder.build(buttonState) );
	}

      events.append( "</TD>" );
    events.append( "</TR>" );

    // Tables end
    events.append( "</TABLE>" );

    section.set( "Select Groups and IDs" );
    // The selector table becomes the body of the section, followed by two spacers, before the
    // section is added to the form.
    section.add( "TOP", "1", "", "TOP", "99", events.toString() );
    section.addSpacer();
    section.addSpacer();
    form.add( section.build() );

    // Submittal
    elementBase.configure( false, "finalSubmit();" );
    // The submit button's click runs finalSubmit.
    form.add( elementBase.build() );

    // Spacing at the bottom
    form.add( form.breakGet() );
    form.add( form.breakGet() );

    // Insert form into View
    view.add( form.build() );

    // Insert View into Page
    page.add( view.build() );
	
    // Nesting runs form into view and view into page, and only the page's HTML is returned.
    return ( page.build() );
  }

/**
 * buildIdList
 **/
  public String buildIdListPage( boolean multiple, int updateState, int buttonState, String parameter, String action )
  {
    final String myName = "buildIdList";
    // Started at entry and described in the debug log at the end, so the logged time covers both
    // the normal and the error output.
    RequestTimer timer = new RequestTimer();

    String selectedGroupWebPath = parameter;
    int listRows = maxListRows;

    // Build the output
    StringBuffer html = new StringBuffer();

    //Variables
    long thisGroup = -1L;		// Group Id
    // name is true when path segment 7 is non-empty, and then parameter is treated as a group
    // path. Otherwise parameter is parsed as a numeric id with a -1 fallback: "42" gives thisGroup
    // 42, and "abc" gives -1.
    boolean name = super.context.threadData.getRequest().getPathSegment(7).equals("") ? false:true;		// true=path and false=id
    if ( !name )
      thisGroup = DateFormatter2.parseLong(-1L,selectedGroupWebPath);

    // Setup HTTP headers
    super.context.responseHeaders.setHtml( context.getServerVersion(), true, false );

    // Any exception during building replaces the whole output with a fallback page. That page
    // still defines idList as "ERROR" and groupSelected.
    try
    {
      // Set the page defaults
      page.set( super.context.getProductName(), super.context.getProductType() );
      page.builtBySet( getClass(), "browserCommon", "buildIdList" );

      // The response is a hidden data frame: a header, one script block and a placeholder body.
      html.append( page.buildHiddenFrameHeader() );
      html.append( "\n" );

      html.append( "<SCRIPT LANGUAGE=\"JavaScript1.2\">" );
      html.append( "\n" );
 
      // If we are looking at ids then send back the correct entry object
      if ( !name )
      {      
        // idList is a single-quoted JavaScript string holding a hidden SelectedGroup input
        // followed by the IDs listbox HTML. The group value is escaped for the HTML attribute
        // first and for the JavaScript literal second, because the JavaScript literal is the outer
        // context.
        html.append( "var idList='" );
        html.append( "<INPUT TYPE=hidden NAME=\"SelectedGroup\" VALUE=\"" );
        html.append( jsString( htmlAttribute( selectedGroupWebPath ) ) );
        html.append( "\">' +" );

        html.append( "'" );

        // The IDs listbox
        wfwListbox ids = new wfwListbox();
	// Move shortens the list by 8 rows; with 15 rows that gives 7. Only the properties action adds
	// the getIdInfo call to the click handler.
	int listSize = listRows;
	if ( action.equals(WebMenuBuilder.MOVE_SEGMENT) )
	  listSize = listRows-8;
	if ( action.equalsIgnoreCase(WebMenuBuilder.PROPERTIES_SEGMENT) )
	  ids.set( "Ids", listSize, "onClick=clearGroups();getIdInfo(\"single\",\"g\",this);", false );
	else
          ids.set( "Ids", listSize, "onClick=clearGroups();", false );
        if ( multiple )
          ids.multipleSet();
        // Fills the IDs belonging to thisGroup, filtered by admin status and the user's allowed
        // GAI list.
        ListMatcher.fillEntryListbox( ids, super.context.threadData.getGaiManager().getUser().isAdmin(), super.context.threadData.getGaiManager().getUser().allowedGaiGet(), thisGroup );
        ArrayList fieldIds = new ArrayList();
        ArrayList groupIds = new ArrayList();
        // Multiple mode preselects every ID saved in the report details; single mode preselects
        // only the GAI manager entry for the action segment.
        if ( multiple )
          groupIds.addAll( super.context.threadData.getGaiManager().getReportDetails().idsGet() );
        else
        {
          groupIds = new ArrayList();
          groupIds.add( super.context.threadData.getGaiManager().getEntry(action) );
        }
        Iterator iter = groupIds.iterator();
        while ( iter.hasNext() )
        {
          String webId = (String)iter.next();
          webId = webId.replace( "\\","%5C" );
          webId = webId.replace( "'","%27" );
          fieldIds.add( webId );
        }
	// The add action overrides the caller's updateState with 2 for this listbox build.
	if ( action.equalsIgnoreCase("add") )
	  updateState = 2;
        ids.defaultSelectionsSet( fieldIds );
        ids.specialJavascriptFormatSet( true );
        // The listbox HTML continues the idList literal opened above, and the "';" written next
        // closes it.
        html.append( ids.build( updateState ) );
        html.append( "';" );
        html.append( "\n" );

        html.append( "var groupSelected=\"" );
        // groupSelected is written only for numeric ids, escaped for a double-quoted JavaScript
        // string.
        html.append( jsString( selectedGroupWebPath ) );
        html.append( "\";" );
        html.append( "\n" );
      }

      // Handling of Properties of GA Ids
      if ( action.equalsIgnoreCase("properties") || action.equalsIgnoreCase("add") )
      {
        // Get the entry
        PolicyKey entry = null;
        // Looks the entry up by id when a number was given, otherwise by name with doubled
        // backslashes collapsed to single ones. If no entry is found, sourceRow stays null and
        // each field below uses its default.
        if ( !name )
          entry = StaticRegistry.getInstance().getTable().findNodeById( thisGroup );
	else
	  entry = StaticRegistry.getInstance().getTable().findNodeByName(selectedGroupWebPath.replace("\\\\","\\") );
	GaiRecord sourceRow = null;
        if ( entry != null )
          sourceRow = entry.toProperties();

        // The generated updateGaiProperties writes into the display frame's Form1 only if that
        // form exists. Otherwise it reloads this data frame after 200 ms, repeating until the
        // display frame is ready.
        html.append( "function updateGaiProperties ()\n" );
        html.append( "{\n\tif ( parent.display.document.Form1 )\n" );

        html.append( "\t{" );

	// Do groups or ids
	if ( action.equalsIgnoreCase("properties") )
	{
          // The name field and previousName receive the same value. For numeric ids this is the
          // full path with backslashes doubled for the JavaScript string; for names it is the
          // jsString-escaped path.
          html.append( "\n\t\tparent.display.document.Form1." );
          html.append( super.context.cgiParser.getNameFieldName() );
          html.append( ".value=\"" );
          if ( !name )
            html.append( ListMatcher.getFullPath( thisGroup ).replace("\\","\\\\") );
	  else
	    html.append( jsString( selectedGroupWebPath ) );
          html.append( "\";" );

          html.append( "\n\t\tparent.display.document.Form1.previousName.value=\"" );
          if ( !name )
            html.append( ListMatcher.getFullPath( thisGroup ).replace("\\","\\\\") );
	  else
	    html.append( jsString( selectedGroupWebPath ) );
          html.append( "\";" );

	  // The full name is written only when the ad manager's onlyAddNew setting is on. Name paths
	  // get the stored fullname and an enabled field; numeric ids get a fixed message and a
	  // disabled field.
	  if ( adManager.getInstance().onlyAddNewGet() )
	  {
	    String fullname = (sourceRow!=null) ? sourceRow.get("fullname"):"";

            html.append( "\n\t\tparent.display.document.Form1." );
            html.append( super.context.cgiParser.getFullNameFieldName() );
            html.append( ".value=\"" );
	    if ( name )
	    {
              html.append(fullname);
              html.append("\";");
              html.append( "\n\t\tparent.display.document.Form1." );
              html.append( super.context.cgiParser.getFullNameFieldName() );
              html.append( ".disabled=false;" );
	    }
	    else
	    {
	      html.append("No Full Name allowed for Groups\";");
              html.append( "\n\t\tparent.display.document.Form1." );
              html.append( super.context.cgiParser.getFullNameFieldName() );
              html.append( ".disabled=true;" );
	    }

            html.append( "\n\t\tparent.display.document.Form1.previousFullname.value=\"" );
	    if ( name )
              html.append( fullname );
	    else
	      html.append( "-" );
            html.append( "\";" );

          }
	}

	// Only enable email if protocol not enabled
        if( !WebApplication.config.licenseFeatures.isProtocolEnabled() )
        {
	  // Without the protocol feature, email and save directory are filled. When no registry entry
	  // was found, each uses the GAI field's default, or "-" if that field is not defined.
	  gaiFieldData emailField = GaiFields.getInstance().getField("emailAddress");
	  String tryDefault = (emailField!=null) ? emailField.fieldDefaultGet():"-";
	  // For add, the email and save directory assignments are wrapped in a check on the first Type
	  // radio button; the matching closing brace is written near the end of this block.
	  if ( action.equalsIgnoreCase("add") )
	  {
            html.append( "\n\t\tif ( parent.display.document.Form1.Type[0].checked )" );
            html.append( "\n\t\t{" );
	  }

          String email = (sourceRow!=null) ? sourceRow.get("emailAddress"):tryDefault;
          html.append( "\n\t\tparent.display.document.Form1." );
          html.append( super.context.cgiParser.getEmailFieldName() );
          html.append( ".value=\"" );
	  if ( !name )
	  {
	    // replaceAll works on regular expressions, so the pattern matches one backslash and the
	    // replacement writes two. For example, a\b becomes a\\b inside the JavaScript string.
	    if ( email != null )
              html.append( email.replaceAll( "\\\\","\\\\\\\\" ) );
            html.append( "\";" );
            html.append( "\n\t\tparent.display.document.Form1." );
            html.append( super.context.cgiParser.getEmailFieldName() );
            html.append( ".disabled=false;" );
	  }
	  else
	  {
            // For name paths the email field is cleared to a message and disabled.
            html.append( "No email address allowed for IDs\";" );
            html.append( "\n\t\tparent.display.document.Form1." );
            html.append( super.context.cgiParser.getEmailFieldName() );
            html.append( ".disabled=true;" );
	  }

	  // The previous* hidden fields are written only for properties; name paths record the field
	  // default instead of a stored value.
	  if ( action.equalsIgnoreCase("properties") )
	  {
            html.append( "\n\t\tparent.display.document.Form1.previousEmail.value=\"" );
	    if ( !name )
	    {
	      if ( email != null )
                html.append( email.replaceAll( "\\\\","\\\\\\\\" ) );
	    }
	    else
	      html.append( tryDefault );
            html.append( "\";" );
	  }

	  gaiFieldData saveDirectoryField = GaiFields.getInstance().getField("saveDirectory");
	  tryDefault = (saveDirectoryField!=null) ? saveDirectoryField.fieldDefaultGet():"-";

          String saveDirectory = (sourceRow!=null) ? sourceRow.get("saveDirectory"):tryDefault;
          html.append( "\n\t\tparent.display.document.Form1." );
          html.append( super.context.cgiParser.getSaveDirectoryFieldName() );
          html.append( ".value=\"" );
	  if ( !name )
	  {
	    if ( saveDirectory != null )
	    {
              // The doubled value is stored back into saveDirectory, so previousSaveDirectory
              // below receives the same escaped form as the visible field.
              saveDirectory = saveDirectory.replaceAll("\\\\","\\\\\\\\" );
   	      html.append( saveDirectory );
	    }
            html.append("\";" );
            html.append( "\n\t\tparent.display.document.Form1." );
            html.append( super.context.cgiParser.getSaveDirectoryFieldName() );
            html.append( ".disabled=false;" );
            html.append( "\n\t\tparent.display.document.Form1." );
            // Numeric ids also enable the first Submit button, and name paths disable it, in step
            // with the save directory field.
            html.append( "Submit"+"[0].disabled=false;" );
	  }
	  else
	  {
            html.append( "No save directory allowed for IDs\";" );
            html.append( "\n\t\tparent.display.document.Form1." );
            html.append( super.context.cgiParser.getSaveDirectoryFieldName() );
            html.append( ".disabled=true;" );
            html.append( "\n\t\tparent.display.document.Form1." );
            html.append( "Submit"+"[0].disabled=true;" );
	  }

	  if ( action.equalsIgnoreCase("properties") )
	  {
            html.append( "\n\t\tparent.display.document.Form1.previousSaveDirectory.value=\"" );
	    if ( !name )
	      html.append( saveDirectory );
	    else
	      html.append( tryDefault );
            html.append( "\";" );
	  }

	  if ( action.equalsIgnoreCase("add") )
	  {
            html.append( "\n\t\t}\n" );
	  }
        }

        // With the filter feature, the filter and content selects are set through the display
        // frame's setDefault, and the protocol select as well when that feature is enabled. Each
        // uses "Default" when no registry entry was found.
        if( WebApplication.config.licenseFeatures.isFilterEnabled() )
	{
          // Fill the filter
          String filterUid = "Default";
          if ( sourceRow != null )
             filterUid = sourceRow.get("filterUid");
          html.append( "\n\t\tparent.display.setDefault(parent.display.document.Form1." );
          html.append( super.context.cgiParser.getFilterFieldName() );
          html.append( ",\"" );
          html.append( filterUid );
          html.append( "\");\n" );
	  if ( action.equalsIgnoreCase("properties") )
	  {
            html.append( "\n\t\tparent.display.document.Form1.previousFilterUid.value=\"" );
            html.append( filterUid );
            html.append( "\";" );
	  }

          // Fill the content
          String contentUid = "Default";
          if ( sourceRow != null )
             contentUid = sourceRow.get("contentUid");
          html.append( "\n\t\tparent.display.setDefault(parent.display.document.Form1." );
          html.append( super.context.cgiParser.getContentFieldName() );
          html.append( ",\"" );
          html.append( contentUid );
          html.append( "\");\n" );
	  if ( action.equalsIgnoreCase("properties") )
	  {
            html.append( "\n\t\tparent.display.document.Form1.previousContentUid.value=\"" );
            html.append( contentUid );
            html.append( "\";" );
	  }

	  // Only fill protocol if enabled
          if( WebApplication.config.licenseFeatures.isProtocolEnabled() )
          {
            // Fill the protocol
            String protocolUid = "Default";
            if ( sourceRow != null )
               protocolUid = sourceRow.get("protocolUid");
            html.append( "\n\t\tparent.display.setDefault(parent.display.document.Form1." );
            html.append( super.context.cgiParser.getProtocolFieldName() );
            html.append( ",\"" );
            html.append( protocolUid );
            html.append( "\");\n" );
	    if ( action.equalsIgnoreCase("properties") )
	    {
              html.append( "\n\t\tparent.display.document.Form1.previousProtocolUid.value=\"" );
              html.append( protocolUid );
              html.append( "\";" );
	    }
	  }
        }

	// Only fill if protocol not enabled
        if( !WebApplication.config.licenseFeatures.isProtocolEnabled() )
	{
          // Fill the threshold
          String thresholdUid = "Default";
          // Threshold, display categories and max IDs are filled only without the protocol
          // feature, the same condition as the email block above.
          if ( sourceRow != null )
             thresholdUid = sourceRow.get("thresholdUid");
          html.append( "\n\t\tparent.display.setDefault(parent.display.document.Form1." );
          html.append( super.context.cgiParser.getThresholdFieldName() );
          html.append( ",\"" );
          html.append( thresholdUid );
          html.append( "\");" );
	  if ( action.equalsIgnoreCase("properties") )
	  {
            html.append( "\n\t\tparent.display.document.Form1.previousThresholdUid.value=\"" );
            html.append( thresholdUid );
            html.append( "\";" );
	  }

          // Fill displayCategories
          String displayCategoriesUid = "Default";
          if ( sourceRow != null )
             displayCategoriesUid = sourceRow.get("displayCategoriesUid");
          html.append( "\n\t\tparent.display.setDefault(parent.display.document.Form1." );
          html.append( super.context.cgiParser.getDisplayCategoriesFieldName() );
          html.append( ",\"" );
          html.append( displayCategoriesUid );
          html.append( "\");" );
	  if ( action.equalsIgnoreCase("properties") )
	  {
            html.append( "\n\t\tparent.display.document.Form1.previousDisplayCategoriesUid.value=\"" );
            html.append( displayCategoriesUid );
            html.append( "\";" );
	  }

          // Fill the maxIds
          String maxIdsUid = "Default";
          if ( sourceRow != null )
             maxIdsUid = sourceRow.get("maxIdsUid");
          html.append( "\n\t\tparent.display.setDefault(parent.display.document.Form1." );
          html.append( super.context.cgiParser.getMaxIdsFieldName() );
          html.append( ",\"" );
          html.append( maxIdsUid );
          html.append( "\");" );
	  if ( action.equalsIgnoreCase("properties") )
	  {
            html.append( "\n\t\tparent.display.document.Form1.previousMaxIdsUid.value=\"" );
            html.append( maxIdsUid );
            html.append( "\";" );
	  }

	  // For properties, the max IDs select is disabled for name paths and enabled for numeric ids.
	  if ( action.equalsIgnoreCase("properties") )
	  {
            html.append( "\n\t\tparent.display.document.Form1." );
            html.append( super.context.cgiParser.getMaxIdsFieldName() );
            if ( name )
              html.append( ".disabled = true;" );
            else
              html.append( ".disabled = false;" );
	  }
	}

	// Only numeric ids defined idList, so only they call showContentGaiSearch with it.
	if ( !name )
        {
          // Show the correct view
          html.append( "\n\t\tparent.display.showContentGaiSearch( idList );" );
        }
        // Closes the Form1 check and the function, with the delayed reload as the else branch.
        html.append( "\n\t}\n\telse\n\t{\n\t\tsetTimeout( \"location.reload(true)\", 200 );\n\t}\n}\n" );
        html.append( "</SCRIPT>" );
        html.append( "\n" );

        // onLoad runs updateGaiProperties as soon as this hidden frame has loaded.
        html.append( "<BODY BGCOLOR=white onLoad=\"updateGaiProperties();\">" );
      }
      else
      {
        // Add the function and call to set the drop down
        html.append("function updateGai()\n");
        // For other actions, updateGai only shows idList. Name paths get a body without onLoad
        // because idList was never defined for them.
        html.append("{\n\tif ( parent.display.document.Form1 )\n");
        html.append("\t{\n\t\tparent.display.showContentGaiSearch(idList);\n");
        html.append("\t}\n}\n");
        html.append( "</SCRIPT>" );
        html.append( "\n" );

        if ( !name )
          html.append( "<BODY BGCOLOR=white onLoad=\"updateGai();\">" );
        else
        {
          html.append( "<BODY BGCOLOR=white>" );
        }
      }

      // Placeholder text for the hidden frame, shared with the error page below.
      html.append( "<CENTER><BR><BR><BR><BR><BR><BR>" );
      html.append( "This is a hidden \"data\" frame." );
      html.append( "</CENTER>" );
      html.append( "</BODY>" );
      html.append( "\n" );
      html.append( "</HTML>" );
      html.append( "\n" );
    }
    catch (Exception exception)
    {
      // The stack trace is logged only when the error level is ready.
      if ( logging.getInstance().perrReady() )
        logging.getInstance().perrStackTrace( componentName,myName, exception );

      // Clear the buffer and replace it with an error page
      html = new StringBuffer();
      // Discards any partial output. The replacement starts at <HTML> without the hidden frame
      // header and sets groupSelected to a non-breaking space.
      html.append( "<HTML>\n" );

      html.append( "<SCRIPT LANGUAGE=\"JavaScript1.2\" TYPE='text/javascript'>\n" );
      html.append( "var idList=\"" );
      html.append( "ERROR\";\n" );
      html.append( "var groupSelected=\"" );
      html.append( "&nbsp;\";\n" );
      html.append( "</SCRIPT>\n" );

      html.append( "<BODY BGCOLOR=white>" );
      html.append( "<CENTER><BR><BR><BR><BR><BR><BR>" );
      html.append( "This is a hidden \"data\" frame." );
      html.append( "</CENTER>" );
      html.append( "</BODY>\n" );
      html.append( "</HTML>\n" );
    }

    // Logged after both the normal and the error path, using the timer started at entry.
    if ( logging.getInstance().pdebugReady() )
     logging.getInstance().pdebug(componentName,myName,"RC: Time to buildIds (" + timer.describe() + ")");

    return ( html.toString() );
  }

/**
 * buildPleaseWait(int state)
 *
 * State selects the wait message and the redirect script.
 *
 * @return html
 **/
  public String buildPleaseWaitPage( int state, String redirectTo )
  {
    final String myName = "buildPleaseWait";

    // The redirect target is logged only when the minimum level is ready.
    if ( logging.getInstance().pminReady() )
      logging.getInstance().pmin( componentName, myName, "Please wait screen for (" + redirectTo + ")" );

    // Set the page defaults
    page.set( context.getProductName(), context.getProductType() );
    page.builtBySet( getClass(), "browserCommon", "buildPleaseWait" );

    // Popup
    view.set( "Groups and IDs Reloading", "title1", body.bgImage, "" );

    // Reset the popup and set the redirect script
    addMasterScriptToView();
    // The target fills {0} in the script chosen by state; for example, state 1 with path P
    // produces postToFrame('P','_parent');.
    Object value[] = {redirectTo};
    view.javascriptAdd( "<SCRIPT TYPE=\"text/javascript\">" + utilProperties.format(redirectScripts[state],value) + "</SCRIPT>" ) ;

    // waitMessages uses the same index as redirectScripts, so state must be between 0 and 2.
    selector.configure( waitMessages[state] );
    section.set( "Notification" );
    section.add( "TOP", "1", "", "TOP", "99", selector.buildLabelHtml() );
    page.add( view.build() );

    return ( page.build() );
  }
  private static String jsString( String value )
  {
    StringBuffer out = new StringBuffer();
    for ( int i = 0; i < value.length(); i++ )
    {
      char c = value.charAt(i);
      if ( c == '\\' )
        out.append( "\\\\" );
      else if ( c < 0x20 || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c == 0x2028 || c == 0x2029 )
        out.append( String.format( "\\u%04X", (int)c ) );
      else
        out.append( c );
    }
    return ( out.toString() );
  }

  private static String htmlAttribute( String value )
  {
    // & is replaced first so that the ampersands in the entities added by the later replacements
    // are not escaped again; for example, a<"b becomes a&lt;&quot;b.
    return ( value.replace( "&","&amp;" ).replace( "<","&lt;" ).replace( ">","&gt;" ).replace( "\"","&quot;" ).replace( "'","&#39;" ) );
  }

  /**
   * The page reports itself as enabled unconditionally.
   */
  @Override
  public boolean isEnabled() {return(true);}
}
