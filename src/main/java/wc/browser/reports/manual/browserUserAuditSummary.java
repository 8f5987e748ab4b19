/*
 * Renders the settings form for the manual user audit summary report. It has settings, log file,
 * language, frequency and groups-and-IDs sections.
 */
package wc.browser.reports.manual;

import unnamed.WebApplication;

import wc.browser.reports.browserReportsMaster;

public class browserUserAuditSummary
    extends browserReportsMaster {

  private static final String reportName = "browserUserAuditSummary";

  public browserUserAuditSummary() {
    super();
  }

  public browserUserAuditSummary(WebApplication context) {
    super(context);
  }

  @Override
  public String getContent() {
    final String methodName = "build";

    initReportPage(super.context.menuBuilder.userAuditSummary);

    showNewReport();

    beginSettingsSection();

    buildDeliveryDefault();
    buildReportTypeSection();
    buildIdTypeSection();
    // Unlike the detail report, this form adds no threshold, hits or URL section.
    buildLogfileSection();
    addLanguageSectionToForm();
    buildFrequencySection();
    buildGaiSection();
    buildGaiSelected();
    addGaiSectionToForm();
    finishPage();

    return super.page.build();
    }
}
