/*
 * Renders an administrator report page whose body is the text form of the listhackInterface
 * singleton, shown preformatted. getContent calls buildReport to refresh content, then places it
 * in a single Report section inside the body and page. Unlike the index and manual pages, it runs
 * no memory or lock check and gives the body an empty link path. The static messageTable holds
 * only the title row and is filled on the first construction with a WebApplication.
 */
package wc.browser.administration.urlList;

import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DataLabel;
import unnamed.LabelComponent;
import unnamed.PropertyTable;

import wc.utils.list.listhackInterface;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

public class browserListsReport extends BrowserPage {

  private final static String PAGE_NAME = "browserListsReport";

  private final static int TITLE_KEY = 0;
  private final static int ENTRY_COUNT = 1;

  private StringBuffer content = null;

  //---- Static members

  public static PropertyTable messageTable = null;

  public browserListsReport() {
  }

  public browserListsReport(WebApplication thread) {

    super.context = thread;

    // The table is static: only the first instance built with a WebApplication registers the
    // title, and later instances reuse it.
    if (messageTable == null) {
      messageTable = new PropertyTable();
      applyPosition(messageTable, ENTRY_COUNT, TITLE_KEY);
      registerMessages();
    }
    createComponents();
  }

  //-----------------------------------------------------------------------------
  private void registerMessages() {

    messageTable.setPropertiesPath("webServerBrowserScreens");

    messageTable.allocateRows(endPosition);
    messageTable.setDefault(TITLE_KEY, "Administration - URL List - Lists Report");
    messageTable.setKey(TITLE_KEY, "administration.urllist.listsreport.title");

    //---- Set as default properties if none are specified

    messageTable.fillFromProperties();
  }

  private void createComponents() {
    super.page = new wfwPage();
    super.body = new wfwBody();
    calendarRenderer = new LabelComponent();
    selector = new DataLabel();
    section = new wfwSection();
  }

  //-----------------------------------------------------------------------------

  private void buildReport() {
    // Rebuilt on every call, so the report shows the singleton's state at the time of the request,
    // and PRE keeps the spacing and line breaks produced by toString.
    content = new StringBuffer();
    content.append("<PRE>");
    content.append(listhackInterface.getInstance().toString());
    content.append("</PRE>");
  }

  //-----------------------------------------------------------------------------

  @Override
  public String getContent() {
    String buildMethod = "build";

    // buildReport must run first, because content is null until it does.
    buildReport();
    super.page.set(super.context.getProductName(), super.context.getProductType());
    super.page.builtBySet(this.getClass(), PAGE_NAME, buildMethod);
    super.body.set(messageTable.getValue(TITLE_KEY), "title1", "",
                   super.body.bgImage,
                   super.context.menuBuilder.accountStyle(super.context.threadData.getSession().getUser().accountTypeGet()));
    //-----------------------------------------------------
    addMasterScript();
    //---- Main menu items
    section.set("Report");
    section.add("TOP", "1", section.spaceCharGet(), "TOP", "99", content.toString());
    super.body.add(section.build());
    super.page.add(super.body.build(super.context));

    return super.page.build();
  }

  @Override
  public boolean isEnabled() {
    boolean result;

    // Returns true only for a session user whose isAdmin is true.
    if (super.context.threadData.getSession().getUser().isAdmin()) {
      result = true;
    }
    else {
      result = false;
    }

    return result;
  }

}
