/*
 * Renders the administration page that lists the URL list sub-pages as links, each paired with a
 * descriptive label. getContent first checks whether memory is busy or the default database config
 * is locked and, if either holds, returns an error redirect page instead. Otherwise buildLinks
 * fills content using the link, section and selector components created in the constructor, and
 * getContent wraps that text in the body and page. Texts come from a static PropertyTable shared
 * by every instance, which is filled with default texts and property keys only on the first
 * construction with a WebApplication.
 */
package wc.browser.administration.urlList;

import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DataLabel;
import unnamed.DatabaseManager;
import unnamed.OutOfMemoryNotifier;
import unnamed.PropertyTable;
import unnamed.WebMenuBuilder;

import wc.browser.common.browserErrorRedirect;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

public class browserIndex extends BrowserPage {

  private final static String PAGE_NAME = "browserIndex";

  /**
   * Row indexes into messageTable; each row holds a default text and a property key, and
   * ENTRY_COUNT is one past the last index (11 rows, indexes 0 to 10).
   */
  private final static int TITLE_KEY = 0;
  private final static int LOCATION_KEY = 1;
  private final static int STANDARD_LABEL_KEY = 2;
  private final static int STANDARD_DATA_KEY = 3;
  private final static int SUPPLEMENTAL_LABEL_KEY = 4;
  private final static int SUPPLEMENTAL_DATA_KEY = 5;
  private final static int DOWNLOAD_KEY = 6;
  private final static int MANUAL_LABEL_KEY = 7;
  private final static int MANUAL_DATA_KEY = 8;
  private final static int SCHEDULE_LABEL_KEY = 9;
  private final static int SCHEDULE_DATA_KEY = 10;
  private final static int ENTRY_COUNT = 11;

  /**
   * These hold the most recently built link and label HTML; buildLinks overwrites them on each
   * call and uses them only within that call.
   */
  private String standardListUrl = null;
  private String standardListData = null;
  private String supplementalListUrl = null;
  private String supplementalListData = null;
  private String manualUrl = null;
  private String manualData = null;
  private String scheduleUrl = null;
  private String scheduleData = null;

  /**
   * Holds the page body HTML built by buildLinks; it stays null until getContent takes its build
   * branch.
   */
  private StringBuffer content = null;

  //---- Static members

  public static PropertyTable messageTable = null;

  /**
   * Sets nothing: context and the page components are left unset, so only the WebApplication
   * constructor prepares an instance for getContent.
   */
  public browserIndex() {
  }

  public browserIndex(WebApplication thread) {

    super.context = thread;

    // The table is static, so only the first instance constructed with a WebApplication fills it,
    // and every later instance reuses those texts.
    if (messageTable == null) {
      messageTable = new PropertyTable();
      applyPosition(messageTable, ENTRY_COUNT, TITLE_KEY);
      registerMessages();
    }
    createComponents();
  }

  //-----------------------------------------------------------------------------
  private void registerMessages() {

    // Property lookups for this table use the webServerBrowserScreens path, the same path the
    // lists report and manual pages use.
    messageTable.setPropertiesPath("webServerBrowserScreens");

    // endPosition is an inherited field; registerMessages runs only from the constructor, right
    // after applyPosition has been called on the same table.
    messageTable.allocateRows(endPosition);
    messageTable.setDefault(TITLE_KEY, "Administration - URL List");
    messageTable.setKey(TITLE_KEY, "administration.urllist.title");
    messageTable.setDefault(LOCATION_KEY, "Location");
    messageTable.setKey(LOCATION_KEY, "administration.urllist.links.location.title");
    messageTable.setDefault(STANDARD_LABEL_KEY, "Standard List");
    messageTable.setKey(STANDARD_LABEL_KEY, "administration.urllist.links.location.standard.label");
    // Each data row defaults to an ERROR text that names its own property key, so a missing
    // property shows on the page which key has to be defined.
    messageTable.setDefault(STANDARD_DATA_KEY, "ERROR: administration.urllist.links.location.standard.data");
    messageTable.setKey(STANDARD_DATA_KEY, "administration.urllist.links.location.standard.data");
    messageTable.setDefault(SUPPLEMENTAL_LABEL_KEY, "Supplemental List");
    messageTable.setKey(SUPPLEMENTAL_LABEL_KEY,
                        "administration.urllist.links.location.supplemental.label");
    messageTable.setDefault(SUPPLEMENTAL_DATA_KEY,
                            "ERROR: administration.urllist.links.location.supplemental.data");
    messageTable.setKey(SUPPLEMENTAL_DATA_KEY,
                        "administration.urllist.links.location.supplemental.data");
    messageTable.setDefault(DOWNLOAD_KEY, "Download");
    messageTable.setKey(DOWNLOAD_KEY, "administration.urllist.links.download.title");
    messageTable.setDefault(MANUAL_LABEL_KEY, "Manual");
    messageTable.setKey(MANUAL_LABEL_KEY,
                        "administration.urllist.links.download.manual.label");
    messageTable.setDefault(MANUAL_DATA_KEY, "ERROR: administration.urllist.links.download.manual.data");
    messageTable.setKey(MANUAL_DATA_KEY,
                        "administration.urllist.links.download.manual.data");
    messageTable.setDefault(SCHEDULE_LABEL_KEY, "Schedule");
    messageTable.setKey(SCHEDULE_LABEL_KEY,
                        "administration.urllist.links.download.schedule.label");
    messageTable.setDefault(SCHEDULE_DATA_KEY, "ERROR: administration.urllist.links.download.schedule.data");
    messageTable.setKey(SCHEDULE_DATA_KEY,
                        "administration.urllist.links.download.schedule.data");

    //---- Set as default properties if none are specified

    messageTable.fillFromProperties();
  }

  /**
   * One link, section and selector object is created per instance and reused for every entry, so
   * each must be set or configured again before each build.
   */
  private void createComponents() {
    super.page = new wfwPage();
    super.body = new wfwBody();
    link = new wfwLink();
    section = new wfwSection();
    super.selector = new DataLabel();
  }

  //-----------------------------------------------------------------------------

  private void buildLinks() {
    final String dataMethod = "getData";

    // A new buffer on each call keeps repeated getContent calls from appending the sections a
    // second time.
    content = new StringBuffer();

    // The standard list section is added only when isLicensed returns true; the download section
    // below is always added.
    if (context.config.licenseFeatures.isLicensed()) {
      //---- Standard list section

      section.set(messageTable.getValue(LOCATION_KEY));
      // The target is assembled from WebMenuBuilder parts; with parts r, g and s, the string
      // passed to toLinkPath is /r/g/s/index.html.
      link.set(messageTable.getValue(STANDARD_LABEL_KEY),
               WebMenuBuilder.toLinkPath(
               "/" + WebMenuBuilder.urlListRoot + "/" + WebMenuBuilder.urlListGroup + "/" +
               WebMenuBuilder.standardListPage + "/" + "index.html"));
      // link.build is read here, before link.set is called again for the manual entry, because the
      // same link object is reused for every entry.
      standardListUrl = link.build();
      super.selector.configure(messageTable.getValue(STANDARD_DATA_KEY));
      standardListData = super.selector.buildLabelHtml();
      section.add(standardListUrl, standardListData);
      section.addSpacer();
      content.append(section.build());
    }

    //---- Download section

    section.set(messageTable.getValue(DOWNLOAD_KEY));

    //---- Manual link

    link.set(messageTable.getValue(MANUAL_LABEL_KEY),
             WebMenuBuilder.toLinkPath(
             "/" + WebMenuBuilder.urlListRoot + "/" + WebMenuBuilder.urlListGroup + "/" +
             WebMenuBuilder.downloadGroup + "/" +
             WebMenuBuilder.manualPage + "/" + "index.html"));
    // The manual path adds downloadGroup as an extra level, giving
    // /root/group/downloadGroup/manualPage/index.html before toLinkPath.
    manualUrl = link.build();
    super.selector.configure(messageTable.getValue(MANUAL_DATA_KEY));
    manualData = super.selector.buildLabelHtml();
    // The manual and schedule entries go into one Download section, which is built only once,
    // after both have been added.
    section.add(manualUrl, manualData);

    //---- Schedule link

    link.set(messageTable.getValue(SCHEDULE_LABEL_KEY),
             WebMenuBuilder.toLinkPath(
             '/' + WebMenuBuilder.urlListRoot + '/' + WebMenuBuilder.urlListGroup + '/' +
             WebMenuBuilder.downloadGroup + '/' +
             WebMenuBuilder.schedulePage + '/' + "index.html"));
    scheduleUrl = link.build();
    super.selector.configure(messageTable.getValue(SCHEDULE_DATA_KEY));
    scheduleData = super.selector.buildLabelHtml();
    section.add(scheduleUrl, scheduleData);
    section.addSpacer();
    // This section is always appended, so content holds one section when isLicensed is false and
    // two when it is true.
    content.append(section.build());
  }

  //-----------------------------------------------------------------------------

  @Override
  public String getContent() {
    final String buildMethod = "build";
    StringBuffer formBuffer = new StringBuffer();

    // The memory check comes first, so when memory is busy and the config is also locked, the
    // memory page is the one returned.
    if (OutOfMemoryNotifier.isBusy()) {
      browserErrorRedirect errorPage = new browserErrorRedirect(super.context);
      errorPage.redirectToMemoryPage();
      formBuffer.append(errorPage.getContent());
    }
    else if (DatabaseManager.getInstance().getDefaultConfig().isLocked()) {
      browserErrorRedirect errorPage = new browserErrorRedirect(super.context);
      errorPage.redirectToSystemStatus();
      formBuffer.append(errorPage.getContent());
    }
    else {
      // buildLinks must run before content is read in body.add below, since content is null until
      // it has run.
      buildLinks();
      super.page.set(super.context.getProductName(), super.context.getProductType());
      super.page.builtBySet(this.getClass(), browserIndex.PAGE_NAME, buildMethod);
      super.body.set(messageTable.getValue(TITLE_KEY), "title1",
                     WebMenuBuilder.toLinkPath(
                         WebMenuBuilder.urlListRoot),
                     super.body.bgImage,
                     super.context.menuBuilder.accountStyle(super.context.threadData.getSession().getUser().accountTypeGet()));
      //-----------------------------------------------------
      addMasterScript();
      //---- Main menu items
      super.body.add(content.toString());
      super.page.add(super.body.build(super.context));
      formBuffer.append(super.page.build());
    }

    return formBuffer.toString();
  }

  @Override
  public boolean isEnabled() {
    boolean result;

    // Only a session user whose isAdmin returns true enables this page.
    if (super.context.threadData.getSession().getUser().isAdmin()) {
      result = true;
    }
    else {
      result = false;
    }

    return result;
  }

}
