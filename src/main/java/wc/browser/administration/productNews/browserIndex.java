package wc.browser.administration.productNews;

import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DataLabel;
import unnamed.PropertyTable;
import unnamed.WebMenuBuilder;

import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

/**
 *  Display the setup home page of product news
 *
 */
public class browserIndex extends BrowserPage
{
  /**
   * Passed to builtBySet in getContent together with the class and a method name.
   */
  private static final String PAGE_NAME = "browserIndex";
  private StringBuffer content = null;

  public static PropertyTable sharedContext = null;

  /**
   *  Constructor
   */
  public browserIndex()
  {
    super();
  }

  /**
   * Constructor
   *
   * @param context The threads context
   */
  public browserIndex(WebApplication context)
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
    this.body = new wfwBody();
    this.link = new wfwLink();
    this.section = new wfwSection();
    this.selector = new DataLabel();
  }

  /**
   * Build the various component html
   */
  private void buildContent()
  {
    // Rebuilt on every call, so calling getContent again does not append the links a second time.
    content = new StringBuffer();

    section.set("Product News Links");

    // The same link and label objects serve both rows, so each row is built and added before they
    // are set for the next row.
    link.set("Setup", WebMenuBuilder.toLinkPath("/" + WebMenuBuilder.pathRoot +
                                                "/" + WebMenuBuilder.moduleDir + "/" +
                                                WebMenuBuilder.setupDir + "/" + "index.html"));
    selector.configure("For receiving information such as critical updates, news, etc.");
    section.add(link.build(),selector.buildLabelHtml());

    link.set("Viewer", WebMenuBuilder.toLinkPath("/" + WebMenuBuilder.pathRoot +
                                                 "/" + WebMenuBuilder.moduleDir + "/" +
                                                 WebMenuBuilder.viewerDir + "/" +
                                                 "index.html"));
    selector.configure("Display product notifications.");
    section.add(link.build(),selector.buildLabelHtml());

    section.addSpacer();

    content.append(section.build());
  }

  /**
   * Method to return the content html to the interface
   *
   * @return     The html to display
   */
  @Override
  public String getContent()
  {
    // Must run first, because content is added to the body further down.
    buildContent();

    super.page.set(context.getProductName(),context.getProductType());
    super.page.builtBySet(getClass(),PAGE_NAME,"build");

    body.set("Administration - Product News","title1","",wfwBody.bgImage,WebApplication.sessionCache.getBackgroundFor(context.threadData.getSession().getUserInfo().accountTypeGet()));
    addMasterScript();
    body.add(content.toString());
    super.page.add(body.build(context));

    return(super.page.build());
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
    // Only admin sessions can open this page.
    return context.threadData.getSession().getUserInfo().isAdmin();
  }
}
