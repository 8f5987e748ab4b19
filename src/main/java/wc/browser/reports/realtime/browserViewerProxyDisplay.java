package wc.browser.reports.realtime;

import unnamed.BrowserReportBuilder;
import unnamed.WarningMessageLabel;
import unnamed.WebApplication;

/**
 * Visible half of the proxy viewer. Its LIVE_URLS div is overwritten by the hidden frame's setUrls
 * script.
 */
public class browserViewerProxyDisplay
  extends BrowserReportBuilder
{
  private static final String logTag = "browserViewerProxyDisplay";

  public static final String ITEM_PREFIX
    = "<LI CLASS=liid><B>&#183;</B> ";

  public browserViewerProxyDisplay()
  {
  }

  public browserViewerProxyDisplay(WebApplication context)
  {
    super.context = context;

    initialize12();

    super.reportTitle = "Web Monitor";
  }

  /** All widgets should initialized in this function and no where else.
   */
  private void initialize12()
  {
    timeField = new WarningMessageLabel();
  }

  /** Reset report data.
   */
  @Override
  public void resetReport()
  {
    report = new StringBuffer();
    // The id must stay LIVE_URLS, because the hidden frames look it up by that name. The text
    // matches the hidden frame's placeholder for when no data has arrived.
    report.append("<div id=\"LIVE_URLS\">").append("Gathering Web Data, Please Wait ...").append("</div>");
  }

  /** Build the content.
   */
  @Override
  public String getContent()
  {
    return super.getContent();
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

    // Same rule as the other viewer frames: admin, plus a proxy or monitor license.
    if ( context.threadData.getSession().getUser().isAdmin() )
      enabled = context.config.licenseFeatures.isProxyEnabled() ||
        context.config.licenseFeatures.isMonitorEnabled();

    return enabled;
  }
}
