/*
 * Renders the manual URL list download page or, on a POST, hands the request to browserDownloadNow
 * and returns that page's output instead. For other requests buildDefault calls
 * buildDownloadSource to prepare a status label and a direct download link. It then builds a POST
 * form holding hidden menu-level parameters, a status section with a submit button, and a Direct
 * Download section. Texts come from a static PropertyTable filled on the first construction with a
 * WebApplication. The page is enabled only for admin users, visible only when the array singleton
 * reports secondaries, and never cacheable.
 */
package wc.browser.administration.urlList;

import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.ErrorMessageLabel;
import unnamed.PropertyTable;
import unnamed.OkMessageLabel;
import unnamed.SubmitButton;
import unnamed.WarningMessageLabel;
import unnamed.WebMenuBuilder;

import wc.utils.array.array;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwButton;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

public class browserManual extends BrowserPage {


  //---- Static members

  private final static String PAGE_NAME = "browserManual";

  /**
   * Row indexes into messageTable; ENTRY_COUNT is one past the last index (5 rows, indexes 0 to
   * 4).
   */
  private final static int TITLE_KEY = 0;
  private final static int SECTION_TITLE_KEY = 1;
  private final static int STATUS_LABEL_KEY = 2;
  private final static int BUTTON_LABEL_KEY = 3;
  private final static int BUTTON_DATA_KEY = 4;
  private final static int ENTRY_COUNT = 5;

  /**
   * Set by buildDownloadSource from the resolution state; it keeps its previous value, null at
   * first, when the state is not 1, 2 or 3.
   */
  private String listContent = null;
  private boolean flag = false;
  /**
   * HTML of the external link built in buildDownloadSource and shown in the Direct Download
   * section.
   */
  private String directDownloadUrl = null;

  public static PropertyTable messageTable = null;

  public browserManual() {
  }

  public browserManual(WebApplication thread) {

    super.context = thread;

    // The table is static, so only the first instance constructed with a WebApplication fills it,
    // and later instances reuse it.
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
    messageTable.setDefault(TITLE_KEY, "Administration - URL List - Download - Manual");
    messageTable.setKey(TITLE_KEY, "administration.urllist.download.manual.title");
    messageTable.setDefault(SECTION_TITLE_KEY, "Download Latest URL List");
    messageTable.setKey(SECTION_TITLE_KEY, "administration.urllist.download.manual.section.title");
    messageTable.setDefault(STATUS_LABEL_KEY, "Status:");
    messageTable.setKey(STATUS_LABEL_KEY, "administration.urllist.download.manual.status.label");
    messageTable.setDefault(BUTTON_LABEL_KEY, "Update URL List:");
    messageTable.setKey(BUTTON_LABEL_KEY,
                        "administration.urllist.download.manual.button.label");
    messageTable.setDefault(BUTTON_DATA_KEY, "Download Now");
    messageTable.setKey(BUTTON_DATA_KEY, "administration.urllist.download.manual.button.data");

    //---- Set as default properties if none are specified

    messageTable.fillFromProperties();
  }

  /**
   * dateField, timeField and counter hold the ok, warning and error message labels, and
   * buildDownloadSource picks one of them by resolution state.
   */
  private void createComponents() {
    super.page = new wfwPage();
    super.body = new wfwBody();
    super.form = new wfwForm();
    section = new wfwSection();
    textEntry = new wfwTextEntry();
    button = new wfwButton();
    elementBase = new SubmitButton();
    hidden = new wfwHidden();
    pulldown = new wfwPulldown();
    dateField = new OkMessageLabel();
    timeField = new WarningMessageLabel();
    counter = new ErrorMessageLabel();
    link = new wfwLink();
  }

  /**
   * Does nothing; all setup happens in the constructor and in buildDownloadSource.
   */
  @Override
  public void initialize()
      throws Exception {
  }

  private void buildDownloadSource() {

    link.set("Vendor Downloads", "http://downloads.vendor.example/");
    // The _blank target opens the link in a new browser window or tab.
    link.targetSet("_blank");
    directDownloadUrl = link.build();

    // Each resolution state renders the configured message with its own label style
    int resolution = super.context.config.checkCategoryResolution();
    // For example, resolution 2 renders adminEmail through the warning label; any value other than
    // 1, 2 or 3 leaves listContent unchanged.
    if (resolution == 1) {
      dateField.configure(context.config.adminEmail);
      listContent = dateField.buildLabelHtml();
    }
    else if (resolution == 2) {
      timeField.configure(context.config.adminEmail);
      listContent = timeField.buildLabelHtml();
    }
    else if (resolution == 3) {
      counter.configure(context.config.adminEmail);
      listContent = counter.buildLabelHtml();
    }
  }

  //-----------------------------------------------------------------------------

  @Override
  public String getContent() {
    final String buildMethod = "build";

    String content;
    // Any POST, such as a submit of the form built in buildDefault, is rendered by
    // browserDownloadNow; every other request gets the form.
    if (context.threadData.getRequest().isPost()) {
      browserDownloadNow page = new browserDownloadNow(super.context);
      content = page.getContent();
    }
    else {
      content = buildDefault();
    }
    return content;
  }

  public String buildDefault() {
    final String buildMethod = "buildDefault";
    // buildDownloadSource must run before the sections below, which read listContent and
    // directDownloadUrl.
    buildDownloadSource();
    super.page.set(super.context.getProductName(), super.context.getProductType());
    super.page.builtBySet(this.getClass(), PAGE_NAME, buildMethod);
    super.body.set(messageTable.getValue(TITLE_KEY), "title1",
                   WebMenuBuilder.toLinkPath(WebMenuBuilder.
                                             urlListRoot),
                   super.body.bgImage,
                   super.context.menuBuilder.accountStyle(super.context.threadData.getSession().getUser().accountTypeGet()));
    //-----------------------------------------------------
    addMasterScript();
    //---- Main menu items
    super.form.set("Form1", super.form.actionNone, "POST", super.form.actionNone, "NONE");

    //---- Primary and secondary menu labels
    hidden.set(context.cgiParser.getParameterKey(context.cgiParser.ROW_L1),
               WebMenuBuilder.urlListRoot);
    // The single hidden component is reset and built once per level, so each build captures one
    // parameter; ROW_L1 to ROW_L4 carry urlListRoot, urlListGroup, downloadGroup and manualPage
    // with the POST.
    super.form.add(hidden.build());
    hidden.set(context.cgiParser.getParameterKey(context.cgiParser.ROW_L2),
               WebMenuBuilder.urlListGroup);
    super.form.add(hidden.build());
    hidden.set(context.cgiParser.getParameterKey(context.cgiParser.ROW_L3),
               WebMenuBuilder.downloadGroup);
    super.form.add(hidden.build());
    hidden.set(context.cgiParser.getParameterKey(context.cgiParser.ROW_L4), WebMenuBuilder.manualPage);
    super.form.add(hidden.build());

    //---- Download status section
    section.set(messageTable.getValue(SECTION_TITLE_KEY));
    // The status cell shows listContent as last set by buildDownloadSource.
    section.add("TOP", messageTable.getValue(STATUS_LABEL_KEY), "TOP", listContent);
    if (context.getConfig().getSerialNumber().equals("111")) {
      context.setQueued();
    }
    // The button submits under the parser's submit parameter name, and its onclick is replaced
    // with the script returned by onclickPopupGet.
    button.set(context.cgiParser.getSubmit(), messageTable.getValue(BUTTON_DATA_KEY), "buttonL", "Submit");
    button.onclickSet(button.onclickPopupGet());
    section.add(messageTable.getValue(BUTTON_LABEL_KEY), button.build(context.getState()));

    super.form.add(section.build());

    //---- Direct download section

    section.set("Direct Download");
    section.add("Product Override", directDownloadUrl);
    super.form.add(section.build());

    super.body.add(super.form.build());
    super.page.add(super.body.build(super.context));
    return super.page.build();
  }

  @Override
  public boolean isEnabled() {
    // True only for a session user whose isAdmin is true.
    return super.context.threadData.getSession().getUser().isAdmin();
  }

  @Override
  public boolean isVisible() {
    boolean result;

    // Shown only when the array singleton reports secondaries.
    if (array.getInstance().hasSecondaries()) {
      result = true;
    }
    else {
      result = false;
    }

    return result;
  }

  @Override
  public boolean isCacheable() {
    // Returns false so the page is marked not cacheable, which matters because the same page
    // answers a GET with the form and a POST with the browserDownloadNow output.
    return false;
  }

}
