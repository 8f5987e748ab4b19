/*
 * Produces the hidden data frame of the live web viewer: each load fetches the user's pending web
 * monitor text, and a script copies it into a LIVE_URLS div like the one browserViewerProxyDisplay
 * renders in the sibling display frame. getContent calls loadWebData first, which turns the
 * request query into the autoUpdate and stopped flags and the message, and then emits the script.
 * In update mode the frame reloads itself on a timer so the display keeps refreshing.
 * Administrators may view it when either the proxy or the monitor license feature is on.
 */
package wc.browser.reports.realtime;

import unnamed.BrowserPage;
import unnamed.DivUpdateBody;
import unnamed.StringUtil;
import unnamed.WebApplication;

import wc.utils.logging.logging;
import wc.utils.wfw.wfwPage;

public class browserViewerProxyHidden
  extends BrowserPage
{
  private static final String logTag = "browserViewerProxyHidden";
  private String message = null;
  private boolean autoUpdate = true;
  private boolean stopped = false;

  public browserViewerProxyHidden()
  {
  }

  public browserViewerProxyHidden(WebApplication context)
  {
    super.context = context;

    initialize13();
  }

  /** All widgets should initialized in this function and no where else.
   */
  private void initialize13()
  {
    header = new DivUpdateBody();
  }

  private void loadWebData()
  {
    final String  methodLabel = "getData";

    String  mode;

    // browserViewerProxy ends its hidden-frame URL with "?" plus its viewMode, which is update by
    // default. That is the kind of query compared below.
    mode = StringUtil.replaceCgiSpecialCharacters
      ( super.context.threadData.getRequest().getQuery() );

    autoUpdate = mode.equalsIgnoreCase( "update" );
    // In stop mode no data is pulled and the display is told the monitor has stopped. autoUpdate
    // is then false, so no reload is scheduled and the frame stays idle until loaded again.
    stopped = mode.equalsIgnoreCase( "stop" );

    if ( ! stopped )
    {
      message = logging.getInstance().pushRtmWeb
        ( super.context.threadData.getSession().getUserId() ).toString();

      // The waiting text matches browserViewerProxyDisplay's initial placeholder, so an empty
      // result leaves the display looking unchanged.
      if ( message.length() == 0 )
        message = "Gathering Web Data, Please Wait ...";
    }
    else
    {
      message = "Web Monitor has been Stopped.";
    }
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
    final String  methodLabel = "buildDefault";

    StringBuffer  html;

    loadWebData();

    html = new StringBuffer();

    super.page = new wfwPage();
    super.page.set
      ( super.context.getProductName(), super.context.getProductType() );
    super.page.builtBySet
      ( getClass(), logTag, methodLabel );

    html.append( super.page.buildHiddenFrameHeader() );
    html.append( "\n" );

    html.append( "<SCRIPT LANGUAGE=\"JavaScript1.2\">" );
    html.append( "\n" );

    html.append( "function sleep()\n" );
    html.append( "{\n" );
    html.append( "\tsetTimeout ( \"update()\", " );
    // Unlike the protocol frame, this frame reads its refresh delay from the session's filter
    // data, in milliseconds as setTimeout expects.
    html.append( super.context.threadData.getSession().
      getFilterData().updateFrequencyGet() );
    html.append( " );\n" );
    html.append( "}\n" );

    html.append( "function shortsleep()\n" );
    html.append( "{\n" );
    html.append( "\tsetTimeout ( \"update()\", 250 );" );
    html.append( "}\n" );

    html.append( "function update()\n" );
    html.append( "{\n" );
      html.append( "\tlocation.reload(true);\n" );
    html.append( "}\n" );

    html.append( "function setUrls()\n" );
    html.append( "{\n" );
    html.append( "\tvar obj = " ).append
      ( "parent.display.document.getElementById ( \"LIVE_URLS\" );\n" );

    html.append( "\tif ( obj )\n" );
    html.append( "\t{\n" );
    // The message becomes the element's HTML as it stands, replacing whatever the previous load
    // wrote.
    html.append( "\t\tobj.innerHTML = '" ).append( message ).append( "';\n" );
    html.append( "\t}\n" );

    html.append( "\telse\n" );
    html.append( "\t{\n" );
    html.append( "\t\tshortsleep();\n" );
    html.append( "\t}\n" );

    // schedule the next reload only while auto-updating
    if ( autoUpdate )
    {
      html.append( "\tsleep();\n" );
    }

    html.append( "}\n" );

    html.append( "var DONE='true';\n" );

    html.append( "</SCRIPT>" );
    html.append( "\n" );

    html.append( "<BODY BGCOLOR=white" );
    html.append( " onLoad=\"setUrls();" );
    html.append( "\">" );

    html.append( "<CENTER><BR><BR><BR><BR><BR><BR>" );
    html.append( "This is a hidden \"data\" frame." );
    html.append( "</CENTER>" );

    html.append( "</BODY>\n" );
    html.append( "</HTML>\n" );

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
    boolean  enabled = false;

    if ( super.context.threadData.getSession().getUser().isAdmin() )
      enabled = context.config.licenseFeatures.isProxyEnabled() ||
        context.config.licenseFeatures.isMonitorEnabled();

    return enabled;
  }


}
