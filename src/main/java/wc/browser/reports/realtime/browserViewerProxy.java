package wc.browser.reports.realtime;

import unnamed.BrowserPage;
import unnamed.DivUpdateBody;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwPage;

/**
 * Frameset for the live proxy viewer: a visible display frame plus a hidden frame whose query
 * string carries viewMode.
 */
public class browserViewerProxy
  extends BrowserPage
{
  private static final String logTag = "browserViewerProxy";

  private String viewMode;

  public browserViewerProxy()
  {
  }

  public browserViewerProxy(WebApplication context)
  {
    super.context = context;

    initialize11();

    // Defaults to "update" so the hidden frame keeps reloading unless setViewMode changes it.
    viewMode = "update";
  }

  /** All widgets should initialized in this function and no where else.
   */
  private void initialize11()
  {
    page = new wfwPage();
    header = new DivUpdateBody();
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
    StringBuilder  html;

    html = new StringBuilder();
    html.append
      ( context.sessionCache.REPORTS_PATH ).append( "/" );
    html.append
      ( context.sessionCache.REALTIME_PATH ).append( "/" );
    html.append
      ( context.sessionCache.PROXY_PATH );

    return buildFrame( html.toString() );
  }

  public String buildFrame( final String basePath )
  {
    final String  methodLabel = "buildFrame";

    page.set
      ( super.context.getProductName(), super.context.getProductType() );
    page.builtBySet
      ( getClass(), logTag, methodLabel );

    final String displayUrl = WebMenuBuilder.toLinkPath
      ( basePath + "/" + "display/index.html" );
    // viewMode becomes the entire query string, which the hidden page compares whole against
    // "update" and "stop".
    final String hiddenUrl = WebMenuBuilder.toLinkPath
      ( basePath + "/" + "hidden/index.html?" + viewMode );

    final String docTitle = "Live Proxy Viewer";
    final String docSubTitle = "";

    final String  topFrameName      = "";

    // Passed positionally to setPageInfo, so keep this order.
    Object[] args =
    {
      topFrameName,
      displayUrl,
      hiddenUrl,
      docSubTitle,
      ""
    };

    header.setPageInfo
      ( docTitle, "title1", wfwBody.bgImage, args );
    header.helpSectionSet(context.sessionCache.HELP_SECTION);

    addMasterScriptToHeader();

    page.add( header.build() );

    return page.build();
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
    boolean  enabled = false;

    // Admins only, with either the proxy or the monitor feature licensed.
    if ( super.context.threadData.getSession().getUser().isAdmin() )
      enabled = context.config.licenseFeatures.isProxyEnabled() ||
        context.config.licenseFeatures.isMonitorEnabled();

    return enabled;
  }

  /**
   * Only affects frames built after this call, since buildFrame reads the field.
   */
  public void setViewMode( final String viewMode )
  {
    this.viewMode = viewMode;
  }
}
