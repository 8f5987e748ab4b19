/*
 * Renders the settings form for the manual user audit detail report, with settings, threshold, log
 * file, hits, URL, language, frequency and groups-and-IDs sections in a fixed order.
 */
package wc.browser.reports.manual;

import unnamed.WebApplication;

import wc.browser.reports.browserReportsMaster;

public class browserUserAuditDetail
    extends browserReportsMaster {

  private static final String reportName = "browserUserAuditDetail";

  public browserUserAuditDetail() {
    super();
  }

  public browserUserAuditDetail(WebApplication context) {
    super(context);
  }

  @Override
  public String getContent() {
    final String methodName = "build";

    initReportPage(super.context.menuBuilder.userAuditDetail);

    showNewReport();

    beginSettingsSection();

    buildDeliveryDefault();
    buildReportTypeSection();
    buildIdTypeSection();
    buildThresholdSection();
    buildLogfileSection();
    // Among the manual reports here, only this detail report adds the hits and URL sections.
    buildHitsSection();
    buildUrlSection();
    addLanguageSectionToForm();
    buildFrequencySection();
    buildGaiSection();
    buildGaiSelected();
    addGaiSectionToForm();
    finishPage();

    return super.page.build();
    }
}
