/*
 * Renders the settings form for the manual top users report, adding delivery, report type, ID
 * type, anonymous, threshold, log file, language and frequency sections before the groups-and-IDs
 * block.
 */
package wc.browser.reports.manual;

import unnamed.WebApplication;

import wc.browser.reports.browserReportsMaster;

public class browserTopUsers
    extends browserReportsMaster {

  private static final String reportName = "browserTopUsers";

  public browserTopUsers() {
    super();
  }

  public browserTopUsers(WebApplication context) {
    super(context);
  }

  @Override
  public String getContent() {
    final String methodName = "build";

    initReportPage(super.context.menuBuilder.topUsers);

    showNewReport();

    beginSettingsSection();

    buildDeliveryDefault();
    buildReportTypeSection();
    buildIdTypeSection();
    buildAnonymousSection();
    buildThresholdSection();
    buildLogfileSection();
    addLanguageSectionToForm();
    buildFrequencySection();
    // Every report in this package that offers groups and IDs makes these three calls in this
    // order: build the section, apply the selection, then add it to the form.
    buildGaiSection();
    buildGaiSelected();
    addGaiSectionToForm();
    finishPage();

    return super.page.build();
    }
}
