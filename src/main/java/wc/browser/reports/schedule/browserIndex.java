/*
 * Builds the schedule section's index page, a list of links to create, modify, delete and
 * immediately run scheduled reports, unless a system condition requires sending the user
 * elsewhere. The label table tabs is static and is filled once, with default strings and property
 * keys, by the first constructor that receives a context; later instances reuse it. getContent
 * checks the blocking conditions in a fixed order. Only when none applies does it call buildLinks
 * to fill body4 and wrap it in the page body with the account-specific menu. Viewing is allowed
 * whenever the license does not lock reports.
 */
package wc.browser.reports.schedule;

import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.DataSourceRegistry;
import unnamed.OutOfMemoryNotifier;
import unnamed.PropertyTable;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.browser.common.browserErrorRedirect;
import wc.utils.list.listhackInterface;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwLinkNewWindow;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

public class browserIndex
  extends BrowserPage
{
  private static final String logTag = "browserIndex";

  /**
   * These are row indexes into tabs, 0 through 7. TAB_COUNT (8) is the number of rows rather than
   * a row itself.
   */
  private static final int TAB_TITLE                          =  0;
  private static final int TAB_LINKS                          =  1;
  private static final int TAB_CREATE                         =  2;
  private static final int TAB_CREATE_DATA                    =  3;
  private static final int TAB_MODIFY                         =  4;
  private static final int TAB_MODIFY_DATA                    =  5;
  private static final int TAB_DELETE                         =  6;
  private static final int TAB_DELETE_DATA                    =  7;
  private static final int TAB_COUNT                          =  8;

  /**
   * These hold the HTML of each link and its description, kept from the most recent buildLinks
   * call.
   */
  private String createUrl                                                = null;
  private String createDescription                                        = null;
  private String modifyUrl                                                = null;
  private String modifyDescription                                        = null;
  private String deleteUrl                                                = null;
  private String deleteDescription                                        = null;
  private String runNowUrl                                                = null;
  private String runNowDescription                                        = null;

  /**
   * buildLinks produces this schedule links section and getContent adds it to the page body, so
   * buildLinks must run first.
   */
  private StringBuffer body4                                              = null;

  /**
   * Shared by all instances, and null until the first context constructor fills it.
   */
  public static PropertyTable tabs                                        = null;

  public browserIndex()
  {
  }

  public browserIndex(WebApplication context)
  {
    super.context = context;

    // One-time lazy setup: applyPosition runs before initTabs, which sizes the table from the
    // inherited endPosition.
    if ( tabs == null )
    {
      tabs = new PropertyTable();

      applyPosition( tabs, TAB_COUNT, TAB_TITLE );

      initTabs();
    }

    // Widgets are created per instance, unlike tabs.
    initWidgets();
  }

  /** Assigns default fallback values. Assigns property keys/ids.
   */
  private void initTabs()
  {
    // Each row pairs a fallback string with a key under webServerBrowserScreens.
    // fillFromProperties runs last, once every key is assigned.
    tabs.setPropertiesPath( "webServerBrowserScreens" );
    tabs.allocateRows( endPosition );
    tabs.setDefault( TAB_TITLE, "Reports - Schedule" );
    tabs.setKey( TAB_TITLE, "reports.schedule.title" );

    tabs.setDefault( TAB_LINKS, "Schedule Links" );
    tabs.setKey( TAB_LINKS, "reports.schedule.links.title" );

    tabs.setDefault( TAB_CREATE, "Create" );
    tabs.setKey( TAB_CREATE, "reports.schedule.links.create.label" );

    tabs.setDefault( TAB_CREATE_DATA, "Schedule a new report." );
    tabs.setKey( TAB_CREATE_DATA, "reports.schedule.links.create.data" );

    tabs.setDefault( TAB_DELETE, "Delete" );
    tabs.setKey( TAB_DELETE, "reports.schedule.links.delete.label" );

    tabs.setDefault( TAB_DELETE_DATA, "Delete one or more scheduled reports." );
    tabs.setKey( TAB_DELETE_DATA, "reports.schedule.links.delete.data" );

    tabs.setDefault( TAB_MODIFY, "Modify" );
    tabs.setKey( TAB_MODIFY, "reports.schedule.links.modify.label" );

    tabs.setDefault( TAB_MODIFY_DATA, "Change one or more scheduled reports." );
    tabs.setKey( TAB_MODIFY_DATA, "reports.schedule.links.modify.data" );

    tabs.fillFromProperties();
  }

  /** All widgets should initialized in this function and no where else.
   */
  private void initWidgets()
  {
    super.page = new wfwPage();
    super.body = new wfwBody();
    link = new wfwLink();
    linkNewWindow = new wfwLinkNewWindow();
    section = new wfwSection();
    super.selector = new DataLabel();
  }

  /** Build the schedule links section.
   *  Content is stored in the "body4" variable.
   */
  private void buildLinks()
  {
    body4 = new StringBuffer();

    // The same link and selector widgets are reconfigured for each row, so every build result is
    // saved into a field before the next set call.
    section.set( tabs.getValue( TAB_LINKS ) );

    // For example, the create link targets "/" + REPORTS_PATH + "/" + SCHEDULE_PATH + "/" +
    // CREATE_PATH + "/index.html", passed through toLinkPath.
    link.set
      ( tabs.getValue( TAB_CREATE ),
        WebMenuBuilder.toLinkPath
        ( "/" + context.sessionCache.REPORTS_PATH + "/" +
          context.sessionCache.SCHEDULE_PATH + "/" +
          context.sessionCache.CREATE_PATH + "/" + "index.html" ) );
    createUrl = link.build();

    super.selector.configure( tabs.getValue( TAB_CREATE_DATA ) );
    createDescription = super.selector.buildLabelHtml();

    section.add
      ( "TOP", createUrl,
        "TOP", createDescription );

    link.set
      ( tabs.getValue( TAB_MODIFY ),
        WebMenuBuilder.toLinkPath
        ( "/" + context.sessionCache.REPORTS_PATH + "/" +
          context.sessionCache.SCHEDULE_PATH + "/" +
          context.sessionCache.MODIFY_PATH + "/index.html" ) );
    modifyUrl = link.build();

    super.selector.configure( tabs.getValue( TAB_MODIFY_DATA ) );
    modifyDescription = super.selector.buildLabelHtml();

    section.add
      ( "TOP", modifyUrl,
        "TOP",  modifyDescription );

    // The Delete and Run Now links use literal path segments instead of session paths.
    link.set
      ( tabs.getValue( TAB_DELETE ),
        WebMenuBuilder.toLinkPath
        ( "/" + context.sessionCache.REPORTS_PATH + "/" +
          context.sessionCache.SCHEDULE_PATH + "/delete/index.html" ) );
    deleteUrl = link.build();

    super.selector.configure( tabs.getValue( TAB_DELETE_DATA ) );
    deleteDescription = super.selector.buildLabelHtml();

    section.add
      ( "TOP", deleteUrl,
        "TOP", deleteDescription );

    // The Run Now label and description are fixed English text, not rows of tabs, so property
    // files cannot change them.
    link.set
      ( "Run Now",
        WebMenuBuilder.toLinkPath
        ( "/" + context.sessionCache.REPORTS_PATH + "/" +
          context.sessionCache.SCHEDULE_PATH + "/runnow/index.html" ) );
    runNowUrl = link.build();

    super.selector.configure( "Generate a scheduled report now." );
    runNowDescription = super.selector.buildLabelHtml();

    section.add
      ( "TOP", runNowUrl,
        "TOP", runNowDescription );

    // A spacer closes the four rows before the section is rendered into body4.
    section.addSpacer();

   body4.append( section.build() );
  }

  /**
   *  Build and return the the body content of this page to pass
   *  on to the servlet.
   *
   *  <BR/>  Returns: Body content is sent.
   *
   *  @return  Html fragement of the entire page with data.
   */
  @Override
  public String getContent()
  {
    StringBuffer  html;

    html = new StringBuffer();

    // The checks are ordered by priority, and the first that holds replaces the page with a
    // redirect. Each one builds its own browserErrorRedirect for the current context.
    if ( OutOfMemoryNotifier.isBusy() )
    {
      final browserErrorRedirect rcPage = new browserErrorRedirect( super.context );

      rcPage.redirectToMemoryPage();

      html.append( rcPage.getContent() );
    }
    else if ( DataSourceRegistry.getInstance().getDefaultConfig().isInvalid() )
    {
      final browserErrorRedirect rcPage = new browserErrorRedirect( super.context );

      rcPage.redirectToSystemStatus();

      html.append( rcPage.getContent() );
    }
    else if ( listhackInterface.getInstance().hasListData() &&
              ( listhackInterface.getInstance().isListChanged() ||
                listhackInterface.getInstance().isListEnabled() ||
                listhackInterface.getInstance().isListSuspended() ) )
    {
      // The enclosing test guarantees one of these three holds. A changed list takes precedence
      // over enabled, and enabled over suspended; for example, a list both changed and suspended
      // goes to system status.
      if ( listhackInterface.getInstance().isListChanged() )
      {
        final browserErrorRedirect rcPage = new browserErrorRedirect( super.context );

        rcPage.redirectToSystemStatus();

        html.append( rcPage.getContent() );
      }
      else if ( listhackInterface.getInstance().isListEnabled() )
      {
        final browserErrorRedirect rcPage = new browserErrorRedirect( super.context );

        rcPage.redirectToDownloadSettings();

        html.append( rcPage.getContent() );
      }
      else if ( listhackInterface.getInstance().isListSuspended() )
      {
        final browserErrorRedirect rcPage = new browserErrorRedirect( super.context );

        rcPage.redirectToUrlList();

        html.append( rcPage.getContent() );
      }
    }

    else if ( ! super.context.getConfig().isTelnetPortOpen() )
    {
      // This branch is reached only when the memory, data source and list checks all pass.
      final browserErrorRedirect rcPage = new browserErrorRedirect( super.context );

      rcPage.redirectToLicense();

      html.append( rcPage.getContent() );
    }
    else
    {
      // This must precede body.add below, which reads the body4 it fills.
      buildLinks();

      super.page.set
        ( super.context.getProductName(), super.context.getProductType() );
      super.page.builtBySet
        ( getClass(), logTag, "build" );

      // The title comes from tabs, and the menu HTML varies with the user's account type.
      super.body.set
        ( tabs.getValue( TAB_TITLE ),
          "title1",
          WebMenuBuilder.toLinkPath
          ( context.sessionCache.SCHEDULE_PATH ),
          wfwBody.bgImage,
          context.sessionCache.getMenuHtml
          ( super.context.threadData.getSession().getUser().accountTypeGet() ) );

      addMasterScript();

      super.body.add( body4.toString() );

      super.page.add( super.body.build( super.context ) );

      html.append( super.page.build() );
    }

    return html.toString();
  }

  /**
   *  Return whether this browser page is permitted to be viewed or not.
   *
   *  <BR/>  Effects: No changes are made.
   *
   *  @return  Whether this page may be viewed.
   */
  @Override
  public boolean isEnabled()
  {
    // Unlike the realtime pages, no admin check applies here; only the reports lock matters.
    return ! context.config.licenseFeatures.isReportsLocked();
  }
}
