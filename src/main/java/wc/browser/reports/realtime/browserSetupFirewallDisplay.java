/*
 * Handles the protocol monitor setup form. initialize applies the known-protocols setting to the
 * sniffer. Unless the request is a search, it also stores the chosen groups, IDs, result limit and
 * update frequency in the account's protocol filter, saves accounts, and starts, stops, pauses or
 * resumes the session's monitor in the logging service. getContent then shows the group search
 * page, the firewall viewer in the chosen update mode, or, when initialize has not run, the setup
 * form from buildDefault and buildControls. getContent reads the flags and updateAction that
 * initialize sets, so initialize must run first on the same instance.
 */
package wc.browser.reports.realtime;

import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

import unnamed.AccountManager;
import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DataLabel;
import unnamed.ErrorPopup;
import unnamed.CloseButton;
import unnamed.ListMatcher;
import unnamed.LabelComponent;
import unnamed.DateFormatter2;
import unnamed.NetworkManager;
import unnamed.PropertyTable;
import unnamed.SubmitButton;
import unnamed.CategoryConstants;
import unnamed.WebMenuBuilder;

import wc.browser.common.browserSearchMultipleGroupsAndIds;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.logging.loggingRtmProtocolFilterData;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwButton;
import wc.utils.wfw.wfwCheckbox;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwGai;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwListbox;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwProblemSolution;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

public class browserSetupFirewallDisplay extends BrowserPage
{
  private static final String className = "browserSetupFirewallDisplay";
  // index values for each of the labels
  private static final int TITLE_INDEX            =  0;
  private static final int GAI_TAB_INDEX          =  1;
  private static final int GAI_FILTER_INDEX       =  2;
  private static final int CATEGORY_INDEX         =  3;
  private static final int CATEGORY_FILTER_INDEX  =  4;
  private static final int ALL_CATEGORIES_INDEX   =  5;
  private static final int SETUP_INDEX            =  6;
  private static final int RESET_TRACKING_INDEX   =  7;
  private static final int TRACKING_INDEX         =  8;
  private static final int MAX_RESULTS_INDEX      =  9;
  private static final int UPDATE_FREQUENCY_INDEX = 10;
  /**
   * One past the last index above; it is passed to applyPosition when the shared table is first
   * made, so a new label needs a new index below it and a larger count.
   */
  private static final int LABEL_COUNT            = 11;

  /**
   * HTML made by buildControls and wrapped in the form by buildDefault; a fresh buffer is made on
   * each build.
   */
  private StringBuffer content = null;
  private wfwGai gai = null;
  /**
   * Both flags are set by initialize and read by getContent, where searchMode is tested first.
   */
  private boolean viewerMode = false;
  private boolean searchMode = false;
  /**
   * Mode handed to the viewer: "stop", "update" or "noupdate". It stays "update" unless a
   * non-search request in initialize picks another.
   */
  private String  updateAction = "update";

  /**
   * Label texts shared by every instance, read by the index constants above.
   */
  public static PropertyTable labels = null;

  public browserSetupFirewallDisplay()
    {
    }

  public browserSetupFirewallDisplay(WebApplication context)
    {
    this.context = context;

    // Filled only while still null, so the first instance built with a context reads the
    // properties and later ones reuse the table.
    if (labels == null) {
      labels = new PropertyTable();
      applyPosition(labels, LABEL_COUNT, 0);
      initLabels();
      }

    gai = new wfwGai();
    initComponents();
    }

  private void initLabels()
    {
    labels.setPropertiesPath("webServerBrowserScreens");
    labels.setPropertiesPath(endPosition);

    labels.setDefault(TITLE_INDEX, "Reports - Protocol Monitor");
    labels.setKey(TITLE_INDEX, "reports.monitor.protocol.setup.title");

    labels.setDefault(GAI_TAB_INDEX, "Groups and Ids");
    labels.setKey(GAI_TAB_INDEX, "reports.monitor.setup.gai.label");

    labels.setDefault(GAI_FILTER_INDEX, "Filter:");
    labels.setKey(GAI_FILTER_INDEX, "reports.monitor.setup.gai.filter.label");

    labels.setDefault(CATEGORY_INDEX, "Categories");
    labels.setKey(CATEGORY_INDEX, "reports.monitor.setup.category.label");

    labels.setDefault(CATEGORY_FILTER_INDEX, "Filter:");
    labels.setKey(CATEGORY_FILTER_INDEX, "reports.monitor.setup.category.filter.label");

    labels.setDefault(ALL_CATEGORIES_INDEX, "All Categories");
    labels.setKey(ALL_CATEGORIES_INDEX, "reports.monitor.setup.category.allcats.label");

    labels.setDefault(SETUP_INDEX, "Setup");
    labels.setKey(SETUP_INDEX, "reports.monitor.setup.setup.label");

    labels.setDefault(RESET_TRACKING_INDEX, "Reset Tracking:");
    labels.setKey(RESET_TRACKING_INDEX, "reports.monitor.setup.setup.reset.label");

    labels.setDefault(TRACKING_INDEX, "Tracking:");
    labels.setKey(TRACKING_INDEX, "reports.monitor.setup.setup.tracking.label");

    labels.setDefault(MAX_RESULTS_INDEX, "Max Results:");
    labels.setKey(MAX_RESULTS_INDEX, "reports.monitor.setup.setup.maxresults.label");

    labels.setDefault(UPDATE_FREQUENCY_INDEX, "Update Frequency:");
    labels.setKey(UPDATE_FREQUENCY_INDEX, "reports.monitor.setup.setup.updatefreq.label");

    // Runs after every setKey call, so all eleven keys are in place when the properties are read.
    labels.fillFromProperties();
    }

  /**
   * Fresh widgets for this instance. buildControls and buildDefault reset them with set() before
   * adding items, so one object can serve several parts of the page.
   */
  private void initComponents()
    {
    page           = new wfwPage();
    body           = new wfwBody();
    form           = new wfwForm();
    section        = new wfwSection();
    elementBase    = new SubmitButton();
    button         = new wfwButton();
    calendarRenderer = new LabelComponent();
    radio          = new wfwRadio();
    listbox        = new wfwListbox();
    hidden         = new wfwHidden();
    pulldown       = new wfwPulldown();
    checkbox       = new wfwCheckbox();
    selector       = new DataLabel();
    textEntry      = new wfwTextEntry();
    gai            = new wfwGai();
    fieldGroup     = new CloseButton();
    view           = new ErrorPopup();
    problemSolution = new wfwProblemSolution();
    }

  /**
  * Put Data into back-end configuration objects.
  */
  @Override
  public void initialize() throws Exception
    {
    if (logging.getInstance().pminReady()) {
      logging.getInstance().pmin(className, "putData", "BEGIN...");
      }

    // Set before anything else, so getContent shows the viewer even if the sniffer update below
    // fails; a search request still takes precedence through searchMode.
    viewerMode = true;

    try {
      String protocolMonitorSetting = context.cgiParser.getParameter("protocolmonitorfilter");

      // Only the exact value "true" turns the filter on ("1"); any other value gives "0". The
      // sniffer is then restarted after the filter change.
      NetworkManager.getInstance().getNetworkSystem().snifferGet().filterSet(protocolMonitorSetting.equals("true") ? "1" : "0");
      NetworkManager.getInstance().getNetworkSystem().netexecGet().executeSnifferRestart();
      }
    catch(Exception exception) {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perr(className, "putData", "ERROR:protocol monitor settings was not applied properly.");
        }
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perrStackTrace(className, "putData", exception);
        }
      loggingEvent.systemError("ERROR:protocol monitor settings was not applied properly.");
      }

    // When the Search parameter equals "Search", the request only switches to the group search
    // page and saves nothing.
    if (!context.cgiParser.getParameter("Search").equals("Search")) {
      searchMode = false;
      String groupsAndIdsEnabled = CategoryConstants.getEnableLabel();
      // Element 0 holds the group IDs as Long values and element 1 holds the ID strings, matching
      // the casts in the loops below.
      Object[] groupsAndIds = context.cgiParser.getSelectedGroupsAndIdsArray(false);
      HashSet groups = (HashSet)groupsAndIds[0];
      HashSet ids = (HashSet)groupsAndIds[1];

      if (logging.getInstance().pdebugReady()) {
        logging.getInstance().pdebug(className, "putData", "IDS (" + ids + ")");
        }

      String filterMode = context.cgiParser.getFilterMode();
      String categoryFilterEnabled = (filterMode.equals("EMPTY") ?
                                      CategoryConstants.getEnableLabel() : CategoryConstants.getDisableLabel());
      StringTokenizer filterList = new StringTokenizer(context.cgiParser.getFilterList());
      String[] categories = new String[filterList.countTokens()];
      int index = 0;

      while (filterList.hasMoreTokens()) {
        categories[index] = filterList.nextToken();
        index++;
        }

      String trackingReset = ((context.cgiParser.getControlAction().equalsIgnoreCase("Reset") ||
                               context.cgiParser.getControlAction().equalsIgnoreCase("Stop")) ?
                               "Yes" : "No");
      // On only for Reset, Continue and Start; it later decides between "update" and "noupdate".
      String trackingState = ((context.cgiParser.getControlAction().equalsIgnoreCase("Reset") ||
                               context.cgiParser.getControlAction().equalsIgnoreCase("Continue") ||
                               context.cgiParser.getControlAction().equalsIgnoreCase("Start")) ?
                               "On" : "Off");
      String maxResults = context.cgiParser.getMaxResultsValue();
      String updateFrequency = context.cgiParser.getUpdateFrequencyValue();

      // get account protocol filter data
      loggingRtmProtocolFilterData filterData = context.threadData.getSession().getAccount().rtmProtocolFilterDataGet();
      boolean groupsOrIdsExist = false;

      // Both lists are cleared first, so the saved filter holds only this request's picks.
      filterData.groupsReset();
      filterData.idsReset();

      // Choosing the enterprise group means no narrowing: the lists stay empty and the group/ID
      // mask is switched off. Otherwise every group and every ID other than the "EMPTY"
      // placeholder is copied in.
      if (!groups.contains(new Long(ListMatcher.getEnterpriseId()))) {
        for (Iterator iterator = groups.iterator(); iterator.hasNext();) {
          Long groupId = (Long)iterator.next();

          filterData.groupsGet().add(groupId);
          groupsOrIdsExist = true;
          }

        for (Iterator iterator = ids.iterator(); iterator.hasNext();) {
          String id = (String)iterator.next();

          if (!id.equals("EMPTY")) {
            filterData.idsGet().add(id);
            groupsOrIdsExist = true;
            }
          }

        // If nothing real was picked, for example no groups and only "EMPTY" among the IDs, the
        // mask is turned off as well.
        if (!groupsOrIdsExist) {
          groupsAndIdsEnabled = CategoryConstants.getDisableLabel();
          }
        }
      else {
        groupsAndIdsEnabled = CategoryConstants.getDisableLabel();
        }

      // The mask is 1 only while groupsAndIdsEnabled still holds the enable label, that is, when
      // at least one non-enterprise group or real ID was stored.
      filterData.filterMaskSet((groupsAndIdsEnabled.equals(CategoryConstants.getEnableLabel()) ? 1 : 0));
      filterData.maxResultsSet(maxResults);
      filterData.updateFrequencySet(updateFrequency);

      // The filter is stored in the session first and then all accounts are saved.
      context.threadData.getSession().saveProtocolFilter(filterData);
      AccountManager.getInstance().saveAccounts();

      // Worked cases: Stop gives "stop"; Reset, Continue or Start give "update"; Pause or any
      // other action gives "noupdate".
      if (context.cgiParser.getControlAction().equalsIgnoreCase("Stop")) {
        updateAction = "stop";
        }
      else if (trackingState.equals("On")) {
        updateAction = "update";
        }
      else {
        updateAction = "noupdate";
        }

      // Reset and Start both drop the session's registration and add it again with the filter just
      // saved and the new max results, so monitoring begins anew. Stop only drops it, and Pause
      // and Continue act on the existing registration.
      if (context.cgiParser.getControlAction().equalsIgnoreCase("Reset")) {
        logging.getInstance().removeRtmProtocol(context.threadData.getSession().getSessionId());
        logging.getInstance().addRtmProtocol(context.threadData.getSession().getProtocolFilter(),
                                             context.threadData.getSession().getSessionId(),
                                             DateFormatter2.parseInt(50, maxResults));
        }

      if (context.cgiParser.getControlAction().equalsIgnoreCase("Stop")) {
        logging.getInstance().removeRtmProtocol(context.threadData.getSession().getSessionId());
        }

      if (context.cgiParser.getControlAction().equalsIgnoreCase("Pause")) {
        logging.getInstance().pauseRtmProtocol(context.threadData.getSession().getSessionId());
        }

      if (context.cgiParser.getControlAction().equalsIgnoreCase("Continue")) {
        logging.getInstance().resumeRtmProtocol(context.threadData.getSession().getSessionId());
        }

      if (context.cgiParser.getControlAction().equalsIgnoreCase("Start")) {
        logging.getInstance().removeRtmProtocol(context.threadData.getSession().getSessionId());
        logging.getInstance().addRtmProtocol(context.threadData.getSession().getProtocolFilter(),
                                             context.threadData.getSession().getSessionId(),
                                             DateFormatter2.parseInt(50, maxResults));
        }
      }
    else {
      searchMode = true;
      }

    if (logging.getInstance().pminReady()) {
      logging.getInstance().pmin(className, "putData", "END...");
      }
    }

  /**
   * Writes the Setup section (control action, max results, update frequency, known-protocols
   * radio), the Groups and IDs section and the submit element into content. The one pulldown and
   * section objects are reset with set() for each part, so each build() must be taken before the
   * next set().
   */
  private void buildControls()
    {
    int reportIndex = (context.getRequestIndex() != 0 ? context.getRequestIndex() : 0);

    content = new StringBuffer();

    section.set(labels.getValue(SETUP_INDEX));

    pulldown.set(context.cgiParser.getControlsValue());
    // Values and texts are the action names that initialize compares without regard to case.
    pulldown.add("Continue", "Continue");
    pulldown.add("Pause", "Pause");
    pulldown.add("Reset", "Reset");
    pulldown.add("Start", "Start");
    pulldown.add("Stop", "Stop");
    pulldown.defaultSelectionSet("Start");
    section.add("Controls:", pulldown.build());

    pulldown.set(context.cgiParser.getMaxResults());

    // The value and text arrays are read at the same index, so they must have the same length; the
    // saved filter's max results picks the default.
    for (int i = 0; i < loggingRtmProtocolFilterData.maxResultsSelection.length; i++) {
      pulldown.add((loggingRtmProtocolFilterData.maxResultsSelection[i] + ""), loggingRtmProtocolFilterData.maxResultsSelectionStrings[i]);
      }

    pulldown.defaultSelectionSet(context.threadData.getSession().getProtocolFilter().maxResultsGet() + "");
    section.add(labels.getValue(MAX_RESULTS_INDEX), pulldown.build());

    pulldown.set(context.cgiParser.getUpdateFrequency());

    for (int i = 0; i < loggingRtmProtocolFilterData.updateFrequencySelection.length; i++) {
      pulldown.add((loggingRtmProtocolFilterData.updateFrequencySelection[i] + ""), loggingRtmProtocolFilterData.updateFrequencySelectionStrings[i]);
      }

    // As with max results, the session's saved frequency picks the default entry.
    pulldown.defaultSelectionSet(context.threadData.getSession().getProtocolFilter().updateFrequencyGet() + "");
    section.add(labels.getValue(UPDATE_FREQUENCY_INDEX), pulldown.build());

    radio.set("protocolmonitorfilter");
    radio.add("true", "Enable");
    radio.add("false", "Disable");

    // The radio shows the sniffer's current filter: "1" preselects Enable and any other value
    // Disable. Its name is the parameter that initialize reads.
    if (NetworkManager.getInstance().getNetworkSystem().snifferGet().filterGet().equals("1")) {
      radio.defaultSelectionSet("Enable");
      }
    else {
      radio.defaultSelectionSet("Disable");
      }

    section.add("Display Only Known Protocols:", radio.build());

    content.append(section.build());

    section.set(labels.getValue(GAI_TAB_INDEX));

    StringBuffer gaiHtml = new StringBuffer();

    // Uses the same group and ID field names under which the hidden frame page writes its
    // textareas.
    gaiHtml.append(gai.buildGaiSelectedBody("Groups", "IDs", context.cgiParser.getGroupsName(),
                                         context.cgiParser.getIdsName(), "Search"));

    section.add("TOP", "10", "",
                "TOP", "90", gaiHtml.toString());

    content.append(section.build());

    elementBase.configure(true, elementBase.onclickPopupRealtimeFirewallGet());
    content.append(elementBase.build());

    content.append(form.breakGet());
    content.append(form.breakGet());
    }

  @Override
  public String getContent()
    {
    String content = "build";

    // Tested first, so a search request shows the group search page even though initialize also
    // set viewerMode.
    if (searchMode) {
      browserSearchMultipleGroupsAndIds type = new browserSearchMultipleGroupsAndIds(context);

      content = type.buildSearch(context.sessionCache.searchPath);
      }
    else if (viewerMode) {
      // The viewer gets the updateAction chosen in initialize.
      browserViewerFirewall viewer = new browserViewerFirewall(context);

      viewer.setMode(updateAction);
      content = viewer.getContent();
      }
    else {
      // Reached only when initialize has not run on this instance, since initialize always sets
      // viewerMode.
      content = buildDefault();
      }

    return(content);
    }

  public String buildDefault()
    {
    // buildControls must run first: it fills content, which the form wraps below.
    buildControls();
    page.set(context.getProductName(), context.getProductType());
    page.builtBySet(this.getClass(), className, "buildDefault");

    body.set(labels.getValue(TITLE_INDEX), "title1",
             WebMenuBuilder.toLinkPath(context.sessionCache.helpSectionKey),
             wfwBody.bgImage, context.sessionCache.getMenuHtml(context.threadData.getSession().getAccount().accountTypeGet()));

    addMasterScript();

    form.set("Form1", wfwForm.actionNone, "POST",
             wfwForm.actionNone, "NONE");
    form.add(content.toString());
    body.add(form.build());
    page.add(body.build(context));
    return(page.build());
    }

  @Override
  public boolean isEnabled()
    {
    // Both tests must pass: a non-admin account is refused before the licenses are checked.
    if (context.threadData.getSession().getAccount().isAdmin()) {
      if (context.config.licenseFeatures.isFirewallLicensed() ||
          context.config.licenseFeatures.isProxyLicensed()) {
        return(true);
        }
      else {
        return(false);
        }
      }
    else {
      return(false);
      }
    }
  }
