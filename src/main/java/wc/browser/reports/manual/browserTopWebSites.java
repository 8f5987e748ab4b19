/*
 * Renders the settings form for the manual top web sites report with delivery, report type, ID
 * type, log file, language and frequency sections, and returns the page HTML with no hidden values
 * or groups-and-IDs block.
 */
package wc.browser.reports.manual;

import unnamed.WebApplication;

import wc.browser.reports.browserReportsMaster;

public class browserTopWebSites
    extends browserReportsMaster {

  private static final String reportName = "browserTopWebSites";

  public browserTopWebSites() {
    super();
  }

  public browserTopWebSites(WebApplication context) {
    super(context);
  }

  @Override
  public String getContent() {
    final String methodName = "build";

    initReportPage(super.context.menuBuilder.topWebSites);

    showNewReport();

    beginSettingsSection();

    buildDeliveryDefault();
    buildReportTypeSection();
    buildIdTypeSection();
    buildLogfileSection();
    addLanguageSectionToForm();
    buildFrequencySection();
    finishPage();

    return super.page.build();
    }
}
