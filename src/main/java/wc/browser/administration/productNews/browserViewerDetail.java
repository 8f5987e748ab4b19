/*
 * Shows one news item in a popup opened from the viewer list. loadNews parses the raw query string
 * as the item id, looks it up and records a view of type 1 for the current user; if no item is
 * found it logs the query and builds an item with a null subject whose message reports the
 * failure. getContent renders either that message alone or the priority, subject and body, and
 * adds an onload script that reloads the opener's parent window with the viewer page.
 * getLinkedMessage turns plain-text web addresses into links that open in a new window.
 */
package wc.browser.administration.productNews;

import java.util.StringTokenizer;

import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.ErrorMessageLabel;
import unnamed.ErrorPopup;
import unnamed.CloseButton;
import unnamed.DataLabel;
import unnamed.DateFormatter2;
import unnamed.WarningMessageLabel;
import unnamed.OkMessageLabel;
import unnamed.WebMenuBuilder;

import wc.utils.logging.logging;
import wc.utils.news.newsConfig;
import wc.utils.news.newsData;
import wc.utils.news.newsHeader;
import wc.utils.utilProperties;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

/**
 *  Displays the news message in detail.  This page is presented when a link is clicked.
 *
 */
public class browserViewerDetail extends BrowserPage
{
  private static final String PAGE_NAME = "browserViewerDetail";
  /**
   * {0} appears twice, so a token T becomes an anchor whose href and visible text are both T.
   */
  private static final String LINK_FORMAT = "<a href=\"{0}\" class=\"bodylink1\" " + "target=\"_blank\">{0}</a>";
  /**
   * Set by loadNews and never null afterwards because a failure item is built instead; getContent
   * and getLinkedMessage rely on loadNews having run first.
   */
  private newsHeader news = null;

  /**
   *  Constructor
   */
  public browserViewerDetail()
  {
    super();
  }

  /**
   * Constructor
   *
   * @param context The threads context
   */
  public browserViewerDetail(WebApplication context)
  {
    super.context = context;

    initComponents();
  }

  /**
   * Creates the component classes
   */
  private void initComponents()
  {
    super.page = new wfwPage();
    this.form = new wfwForm();
    this.selector = new DataLabel();
    this.dateField = new OkMessageLabel();
    this.timeField = new WarningMessageLabel();
    this.counter = new ErrorMessageLabel();
    this.section = new wfwSection();
    this.fieldGroup = new CloseButton();
    this.view = new ErrorPopup();
  }

  /**
   * Loads the requested news item, or a placeholder message if it cannot be found
   */
  private void loadNews()
  {
    int newsId = DateFormatter2.parseInt(0, context.threadData.getRequest().getQuery());

    news = newsConfig.getInstance().getNews(newsId);

    if (news != null)
    {
      // The view is stored with the current time and type 1, the type the viewer list checks for
      // unread items.
      newsConfig.getInstance().addNewsViewedData(news.newsIdGet(), context.threadData.getSession().getUserInfo().usernameGet(), System.currentTimeMillis(), 1);
    }
    else
    {
      if (logging.getInstance().perrReady())
      {
        // Logs only when the error log is ready; the failure item below is built either way.
        logging.getInstance().perr("browserViewerDetail", "getData", "Unable to Load News (" + context.threadData.getRequest().getQuery() + ")");
      }

      news = new newsHeader();
      news.bodySet(new newsData());
      // A null subject is the marker getContent uses to show only the message and skip priority
      // and subject.
      news.bodyGet().subjectSet(null);
      news.bodyGet().msgSet("Unable to retrieve product news message id(" + newsId + ").  Please contact technical support if this continues.");
    }
  }

  /**
   * Method to return the content html to the interface
   *
   * @return     The html to display
   */
  @Override
  public String getContent()
  {
    String methodName = "build";

    loadNews();

    page.set(context.getProductName(), context.getProductType());
    page.builtBySet(getClass(), PAGE_NAME, methodName);

    // Unlike the list pages, the popup passes an empty background instead of the account-type
    // background.
    view.set("Administration - Product News - Viewer", "title1", "", wfwBody.bgImage, "");
    addMasterScriptToPage();

    form.set("Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE");

    String hostName = WebMenuBuilder.pathRoot + "/" + WebMenuBuilder.moduleDir + "/viewer" + "/" + "index.html";

    String hostUrl = WebMenuBuilder.toLinkPath("/" + hostName);

    // Runs on load and replaces the location of the opener's parent with the viewer index built
    // above.
    addOnLoadScript(
        "window.opener.parent.location.replace('" +
        hostUrl + "');");

    section.set("News Item");

    // Null subject means the lookup failed, so only the failure message is shown.
    if (news.bodyGet().subjectGet() == null)
    {
      timeField.configure(news.bodyGet().msgGet());
      section.add("TOP", "Product News:", "TOP", timeField.buildLabelHtml());
    }
    else
    {
      // Non-critical items use the OK-style label and critical items the error-style label for the
      // priority text.
      if (!news.bodyGet().isCritical())
      {
        dateField.configure("Non-critical");
        section.add("TOP", "Priority:", "TOP", dateField.buildLabelHtml());
      }
      else
      {
        counter.configure("Critical");
        section.add("TOP", "Priority:", "TOP", counter.buildLabelHtml());
      }

      selector.configure(news.bodyGet().subjectGet());
      section.add("TOP", "Subject:", "TOP", selector.buildLabelHtml());

      selector.configure(getLinkedMessage());
      section.add("TOP", "Message:", "TOP", selector.buildLabelHtml());
    }

    form.add(section.build());

    fieldGroup.set();
    form.add(fieldGroup.build());

    view.add(form.build());
    page.add(view.build());

    return (page.build());
  }

  /**
   * Returns the html formated message
   *
   * @return  The html message
   */
  public String getLinkedMessage()
  {
    StringBuffer strNewMessage = new StringBuffer();
    StringTokenizer tokens = null;
    String token = null;
    String message = news.bodyGet().msgGet();

    // HTML messages are appended unchanged, without link conversion.
    if (news.isHtmlMsg() == true)
    {
      strNewMessage.append(message);
    }
    else
    {
      tokens = new StringTokenizer(message);

      while (tokens.hasMoreTokens())
      {
        token = tokens.nextToken();

        if (token.startsWith("http://"))
        {
          strNewMessage.append(utilProperties.format(LINK_FORMAT, new Object[]{token}));
        }
        else
        {
          strNewMessage.append(token);
        }

        strNewMessage.append(" ");
      }
    }

    // In both branches &lt; and &gt; are turned back into < and > before returning.
    return (strNewMessage.toString().replace("&lt;", "<").replace("&gt;", ">"));
  }

  /**
   * Defines a unique mechanism to determine whether or not this browser page is valid for the specified
   * session.
   *
   * @return  True if the page is enabled for the session, false otherwise
   */
  @Override
  public boolean isEnabled()
  {
    return context.threadData.getSession().getUserInfo().isAdmin();
  }
}
