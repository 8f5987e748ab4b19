/*
 * Builds the popup that lists the reports produced for the current job request, with one link per
 * report that opens in a new window. The constructor loads a class-wide property table of title
 * texts once, then gives the instance fresh page, popup and label objects. getContent first calls
 * addReportSections, which fills the section field from the session's job worker. It then wraps
 * that section in the popup above a close button. Link targets depend on whether interactive
 * reports are enabled.
 */
package wc.browser.reports.manual;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import unnamed.BrowserPage;
import unnamed.ErrorMessageLabel;
import unnamed.ErrorPopup;
import unnamed.CloseButton;
import unnamed.FileUtils;
import unnamed.OutOfMemoryNotifier;
import unnamed.PropertyTable;
import unnamed.WarningMessageLabel;
import unnamed.WebApplication;

import wc.utils.logging.logging;
import wc.utils.utilProperties;
import wc.utils.utilReportTypes;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

public class browserWaitForReport
    extends BrowserPage {

  private static final String reportName = "browserWaitForReport";
  /**
   * {0} takes the account user name and {1} takes the file name taken from the report's location.
   */
  private static final String waitReportUrlPattern = "/reports/manual/reportloader?reports/wait/{0}/{1}";
  /**
   * {0} takes the report location as given; for example, location 42 gives
   * /reports/viewer/request?rid=42.
   */
  private static final String viewerReportUrlPattern = "/reports/viewer/request?rid={0}";
  /**
   * Row indexes into the shared property table. countIndex is the value handed to applyPosition
   * before the rows are allocated.
   */
  private static final int titleIndex = 0;
  private static final int sectionIndex = 1;
  private static final int countIndex = 2;

  /**
   * Shared by all instances and filled once, by the first constructor call that receives a
   * context.
   */
  public static PropertyTable propertyTable = null;

  public browserWaitForReport() {
  }

  public browserWaitForReport(WebApplication context) {
    super.context = context;
    //prepare property access
    if (browserWaitForReport.propertyTable == null) {
      browserWaitForReport.propertyTable = new PropertyTable();
      applyPosition(browserWaitForReport.propertyTable, browserWaitForReport.countIndex, 0);
      initMessages();
    }
    initFields();
  }

//
// private
//

  /*
   * initMessages()
   *
   * Init messages used in this class.
   *
   * messages:
   *   top text
   *   table name text
   */
  private void initMessages() {
    //access properties
    browserWaitForReport.propertyTable.setPropertiesPath("webServerBrowserScreens");
    //prepare messages
    browserWaitForReport.propertyTable.allocateRows(endPosition);
    //default values
    browserWaitForReport.propertyTable.setDefault(browserWaitForReport.titleIndex,
                                                  "Reports - Manual - Requested Reports");
    //property keys
    browserWaitForReport.propertyTable.setKey(browserWaitForReport.titleIndex,
                                              "reports.waitforreport.title");
    //dynamic table name
    browserWaitForReport.propertyTable.setDefault(browserWaitForReport.sectionIndex,
                                                  "Report Type: {0}");
    browserWaitForReport.propertyTable.setKey(browserWaitForReport.sectionIndex,
                                              "reports.waitforreport.section.title");
    //load prop
    browserWaitForReport.propertyTable.fillFromProperties();
  }

  /**
   * Replaces the inherited page, popup, form, labels, section, link and close button with new
   * objects for this instance.
   */
  private void initFields() {
    super.page = new wfwPage();
    super.view = new ErrorPopup();
    super.form = new wfwForm();

    super.dateField = new WarningMessageLabel();
    super.counter = new ErrorMessageLabel();
    super.section = new wfwSection();
    super.link = new wfwLink();

    super.fieldGroup = new CloseButton();
  }

/**
 * Builds the section listing the requested reports, one sub-section per group.
 *
 */
  public void addReportSections() {

    // A new section on each call keeps rows from an earlier call off this page. The title fills
    // {0} of the section text with the English name of the requested report type.
    section = new wfwSection();
    Object[] msgargs = {
        utilReportTypes.getReportTypeInEnglish(super.context.sessionManager.jobRequestData.
                                               typeOfReportIndexGet())};
    section.set(utilProperties.format(browserWaitForReport.propertyTable.getValue(
        browserWaitForReport.sectionIndex), msgargs));

    // Each entry maps a group name to a TreeMap from report ID to file location, so IDs within a
    // group come out in key order.
    Iterator it = super.context.sessionManager.jobWorker.groupIterator();

    // When true, links point at the report viewer; when false, they point at the wait loader.
    boolean fNewReports = super.context.sessionManager.jobWorker.extensionSetting.interactiveReportGet();

    // With no groups, one message row replaces the links. It is a memory text when
    // OutOfMemoryNotifier is busy, and a general error text otherwise.
    if (!it.hasNext()) {
      if (OutOfMemoryNotifier.isBusy()) {
        // An empty notifier message falls back to the built-in memory text.
        if (OutOfMemoryNotifier.getMessage().equals("")) {
          counter.configure(
              "This product is unable to load the Example Systems URL List and/or perform some core functions due to insufficient virtual memory allocation. "
              + "Please increase the product's memory setting to continue.");
        }
        else {
          counter.configure(OutOfMemoryNotifier.getMessage());
        }
        section.add("TOP", "1", section.spaceCharGet(), "TOP", "99",
                    counter.buildLabelHtml());
      }
      else {
        counter.configure(
            "A critical error occurred during your request. Please try again and if the error persists, "
            +
            "please contact the Example Systems Support Team at " +
            "<a href=\"mailto:help@examplesystems.example\">help@examplesystems.example</a>" + ".");
        section.add("TOP", "1", section.spaceCharGet(), "TOP", "99",
                    counter.buildLabelHtml());
      }
    }
    else {
      while (it.hasNext()) {
        Map.Entry me1 = (Map.Entry) it.next();
        String group = (String) me1.getKey();
        TreeMap hm2 = (TreeMap) me1.getValue();

        wfwSection groupSection = new wfwSection();
        groupSection.set(group);

        for (Iterator it2 = hm2.entrySet().iterator(); it2.hasNext(); ) {
          Map.Entry me2 = (Map.Entry) it2.next();
          String key = (String) me2.getKey();
          String loc = (String) me2.getValue();

          if (logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug("browserWaitForReport", "getData",
                "GROUP: (" + group + ") -> " +
                "ID: (" + key + ") -> File: (" + loc + ")");
          }

          if (!fNewReports) {
            Object[] msgargs2 = {
                super.context.threadData.getSession().getAccount().usernameGet(), FileUtils.getFilename(loc)};
            super.link.set(key,
                           utilProperties.format(
                browserWaitForReport.waitReportUrlPattern, msgargs2));
          }
          else {
            Object[] msgargs2 = {loc};
            super.link.set(key,
                           utilProperties.format(
                browserWaitForReport.viewerReportUrlPattern, msgargs2));
          }
          // The single link object is reused for every row, so its label, URL and target are all
          // set again before each build.
          super.link.targetSet("_blank");

          groupSection.add("TOP", "1", groupSection.spaceCharGet(), "TOP", "99",
                           super.link.build());
        }
        //end group
        section.add("TOP", "1", section.spaceCharGet(), "TOP", "99",
                    groupSection.build().toString());
      }
    }

  }

  /**
   * Build content of page.
   */
  @Override
  public String getContent() {

    // prepare report

    String content = "";

    // This must run before the popup is assembled, because section.build below reads the section
    // it fills.
    addReportSections();

    super.page.set(super.context.pageTitleGet(), super.context.pageStyleGet());
    super.page.builtBySet(getClass(),
        browserWaitForReport.reportName, "build");

    // prepare data
    super.view.set(
        browserWaitForReport.propertyTable.getValue(browserWaitForReport.titleIndex),
        "title1", "", wfwBody.bgImage, "");

    addMasterScriptToPage();

    // The popup's close control closes the parent window.
    super.view.xLink = "javascript:window.parent.close();";
    super.view.xAltHelp = "Close Window";

    //build popup
    super.view.add(section.build());

    // The close button is built after the report list, so it sits below the list in the popup.
    super.fieldGroup.set();

    super.view.add(super.fieldGroup.build());
    super.view.add(super.view.breakGet());

    super.page.add(view.build());

    return super.page.build();
  }

  /**
   * Performing here a check for Real Time features.
   *
   */
  @Override
  public boolean isEnabled() {
      // Returns false, hiding the page, when the license has the real-time feature.
      return !super.context.config.licenseFeatures.isRealTime();
  }

} //class browserWaitForReport
