/*
 * Lists the most recent product news as a table of links for administrators. getContent calls
 * buildNewsList, which takes the sorted news set of type 1 from newsConfig, writes at most the
 * configured number of rows and stores the wrapped section HTML in newsHtml, which getContent then
 * puts into a POST form. Each row is styled by whether the current user has read the item and by
 * its priority, and its subject opens the detail page in a new window with the item id as the
 * query string.
 */
package wc.browser.administration.productNews;

import java.util.Iterator;
import java.util.TreeSet;

import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DataLabel;
import unnamed.DateUtil;
import unnamed.LabelComponent;
import unnamed.WebMenuBuilder;

import wc.utils.news.newsConfig;
import wc.utils.news.newsHeader;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwLinkNewWindow;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

/**
 *  Displays a list of the latest product news
 *
 */
public class browserViewer extends BrowserPage
{
  private static final String PAGE_NAME = "browserViewer";

  /**
   * Written by buildNewsList and read by getContent, so getContent must call buildNewsList first.
   */
  private String newsHtml = null;

  /**
   *  Constructor
   */
  public browserViewer()
  {
    super();
  }

  /**
   * Constructor
   *
   * @param context The threads context
   */
  public browserViewer(WebApplication context)
  {
    super.context = context;
    initComponents();
  }

  /**
   * Creates the component classes
   */
  private void initComponents()
  {
    this.page = new wfwPage();
    this.body = new wfwBody();
    this.form = new wfwForm();

    this.selector = new DataLabel();
    this.section = new wfwSection();
    this.calendarRenderer = new LabelComponent();

    this.linkNewWindow = new wfwLinkNewWindow();
  }

  /**
   * Build the content table
   */
  private void buildNewsList()
  {
    TreeSet set = null;
    StringBuffer buffer = new StringBuffer();
    StringBuffer numberHtml = null;
    StringBuffer dateHtml = null;
    StringBuffer messageHtml = null;
    int i = 0;
    newsHeader news = null;
    int numberOfForms = 0;
    int rowNumber = 1;
    String linkCss = null;
    String linkMessage = null;

    numberOfForms = newsConfig.getInstance().numberOfNewsGet();

    section.set(newsConfig.getInstance().numberOfNewsGet() + " Last News Items");

    linkMessage = "/" + WebMenuBuilder.pathRoot + "/" + WebMenuBuilder.moduleDir + "/" + "viewerdetail" + "/index.html?";
    linkMessage = WebMenuBuilder.toLinkPath(linkMessage);

    set = newsConfig.getInstance().sortedNewsGet(1);

    if (!set.isEmpty())
    {
      buffer.append("<div class=\"newsviewer\">");

      buffer.append("<table style=\"border-collapse:collapse;\">");

      // hasNext is tested before i++ < numberOfForms, so with a limit of 5 and 12 items exactly
      // five rows are written, with 3 items only three, and with a limit of 0 the table is written
      // with no rows.
      for (Iterator iterator = set.iterator(); iterator.hasNext() && (i++ < numberOfForms);)
      {
        news = (newsHeader) iterator.next();

        numberHtml = new StringBuffer();
        dateHtml = new StringBuffer();
        messageHtml = new StringBuffer();

        String subject = news.bodyGet().subjectGet();
        String priority = null;

        linkCss = "read";

        // Read state is looked up per username with type 1, the same type browserViewerDetail
        // records when an item is opened.
        if (newsConfig.getInstance().isNewsUnread(news,1,context.threadData.getSession().getUserInfo().usernameGet()) == true)
        {
          linkCss = "unread";
        }

        priority = "noncritical";
        if (news.bodyGet().isCritical())
        {
          priority = "critical";
        }

        // The id is appended straight after "?", e.g. "…/viewerdetail/index.html?42", and
        // browserViewerDetail parses the whole query string as that id.
        linkNewWindow.set(subject, linkMessage + news.newsIdGet());

        // The row classes combine three parts, e.g. class="body1 unread critical" for an unread
        // critical item.
        buffer.append("<tr class=\"body1 ");
        buffer.append(linkCss);
        buffer.append(" ");
        buffer.append(priority);
        buffer.append("\">");

        numberHtml.append("<td width=\"5%\">");
        // rowNumber counts shown rows from 1, separately from the loop limit counter i.
        numberHtml.append(rowNumber++);
        numberHtml.append(".");
        numberHtml.append("</td>");

        buffer.append(numberHtml.toString());

        dateHtml.append("<td width=\"40%\">");
        dateHtml.append(DateUtil.formatDefaultLocaleDateTime(news.bodyGet().dateTimeGet()));
        dateHtml.append("</td>");

        buffer.append(dateHtml.toString());

        messageHtml.append("<td width=\"55%\">");
        messageHtml.append(linkNewWindow.build());
        messageHtml.append("</td>");

        buffer.append(messageHtml.toString());

        buffer.append("</tr>");
      }

      buffer.append("</table>");
      buffer.append("</div>");
    }
    else
    {
      // With no news the message label replaces the table but is still wrapped in the same
      // section.
      selector.configure("There are no current news items to display.");
      buffer.append(selector.buildLabelHtml());
    }

    section.add("TOP", "2", "", "TOP", "98", buffer.toString());
    newsHtml = section.build().toString();
  }

  /**
   * Method to return the content html to the interface
   *
   * @return     The html to display
   */
  @Override
  public String getContent()
  {
    buildNewsList();
    String methodName = "build";

    page.set(context.getProductName(),context.getProductType());
    page.builtBySet(getClass(),PAGE_NAME,methodName);

    body.set("Administration - Product News - Viewer","title1","",wfwBody.bgImage,WebApplication.sessionCache.getBackgroundFor(context.threadData.getSession().getUserInfo().accountTypeGet()));
    addMasterScript();

    form.set("Form1",wfwForm.actionNone,"POST",wfwForm.actionNone,"NONE");

    form.add(newsHtml);
    form.add(form.breakGet());

    body.add(form.build());
    page.add(body.build(context));

    return(page.build());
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
