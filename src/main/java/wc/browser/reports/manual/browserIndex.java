package wc.browser.reports.manual;

import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.utilReportTypes;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwLinkNewWindow;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

/**
 * Reports - Manual: the list of report types, each opening its request form in a new window at
 * /reports/manual/&lt;type&gt;/index.html (the pages of PageLoader's map). The schedule create
 * page lists the same types under its own path.
 */
public class browserIndex
  extends BrowserPage
{
  private static final String logTag = "browserIndex";

  /** the path segment of each report type's page */
  private static final String[] TYPE_SEGMENTS = {
    "acceptablevisits", "allusersummary", "categoryauditdetail", "categoryauditsummary",
    "customcategories", "deniedvisits", "legalliability", "networkinformation", "neutralvisits",
    "siteanalysis", "siteanalysisbandwidth", "siteauditdetail", "topbandwidthsites",
    "topnoncategorizedsites", "topusers", "topwebsites", "unacceptablevisits",
    "userauditdetail", "userauditsummary" };

  private String title = "Reports - Manual";
  private String path = "/reports/manual/";

  public browserIndex()
  {
  }

  public browserIndex(WebApplication context)
  {
    super.context = context;
    super.page = new wfwPage();
    super.body = new wfwBody();
    super.linkNewWindow = new wfwLinkNewWindow();
    super.section = new wfwSection();
    super.selector = new DataLabel();
  }

  /** The schedule create page's list: its title and the path its report pages are under. */
  protected browserIndex(WebApplication context, String title, String path)
  {
    this(context);
    this.title = title;
    this.path = path;
  }

  /** The display name of each report type, in the order of TYPE_SEGMENTS. */
  private static String[] typeNames()
  {
    return new String[] {
      utilReportTypes.getAcceptableReportName(), utilReportTypes.getAllUserSummaryReportName(),
      utilReportTypes.getCategoryAuditDetailReportName(), utilReportTypes.getCategoryAuditSummaryReportName(),
      utilReportTypes.getCustomCategoriesReportName(), utilReportTypes.getDeniedReportName(),
      utilReportTypes.getLegalLiabilityReportName(), utilReportTypes.getNetworkInformationReportName(),
      utilReportTypes.getNeutralReportName(), utilReportTypes.getSiteAnalysisReportName(),
      utilReportTypes.getSiteAnalysisBandwidthReportName(), utilReportTypes.getSiteAuditDetailReportName(),
      utilReportTypes.getTopBandwidthSitesName(), utilReportTypes.getTopNonCatWebSitesReportName(),
      utilReportTypes.getTopUsersReportName(), utilReportTypes.getTopWebSitesReportName(),
      utilReportTypes.getUnacceptableReportName(), utilReportTypes.getUserAuditDetailReportName(),
      utilReportTypes.getUserAuditSummaryReportName() };
  }

  @Override
  public String getContent()
  {
    String[] names = typeNames();

    section.set( "Report Types" );
    for ( int i = 0; i < TYPE_SEGMENTS.length; i++ )
    {
      linkNewWindow.set( names[i], WebMenuBuilder.toLinkPath( path + "request?" + TYPE_SEGMENTS[i] ) );
      section.add( "TOP", "99", linkNewWindow.build(), "TOP", "1", "" );
    }
    section.addSpacer();

    super.page.set( super.context.getProductName(), super.context.getProductType() );
    super.page.builtBySet( getClass(), logTag, "build" );
    super.body.set( title, "title1", WebMenuBuilder.toLinkPath( WebMenuBuilder.reportsSegment ), wfwBody.bgImage,
                    context.sessionCache.getMenuHtml( super.context.threadData.getSession().getUser().accountTypeGet() ) );
    addMasterScript();
    super.body.add( section.build() );
    super.page.add( super.body.build( super.context ) );

    return super.page.build();
  }

  /** Enabled as the report pages it lists are (browserReportsMaster). */
  @Override
  public boolean isEnabled()
  {
    return WebApplication.config.licenseFeatures.isFeatureEnabled();
  }
}
