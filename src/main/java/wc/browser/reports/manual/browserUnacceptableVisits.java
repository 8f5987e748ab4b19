/*
 * Renders the settings form for the manual unacceptable visits report. After the same settings and
 * groups-and-IDs sections as the top users report, it scans every known category and passes the
 * names of those classified as not acceptable as hidden values.
 */
package wc.browser.reports.manual;

import java.util.HashSet;
import java.util.Iterator;

import unnamed.CategoryConstants;
import unnamed.Category;
import unnamed.WebApplication;

import wc.browser.reports.browserReportsMaster;
import wc.utils.list.listhackInterface;

public class browserUnacceptableVisits
    extends browserReportsMaster {

  private static final String reportName = "browserUnacceptableVisits";

  public browserUnacceptableVisits() {
    super();
  }

  public browserUnacceptableVisits(WebApplication context) {
    super(context);
  }

  @Override
  public String getContent() {
    final String methodName = "build";

    initReportPage(super.context.menuBuilder.unacceptableVisits);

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
    buildGaiSection();
    buildGaiSelected();
    addGaiSectionToForm();

    // Each category whose classification equals the not-acceptable index adds its name to the set,
    // and the set goes to addHiddenValues. If no category has that classification, the set is
    // empty.
    HashSet h = new HashSet();
    Category identity = null;

    for (Iterator i = listhackInterface.getInstance().getCategorySet().iterator(); i.hasNext(); ) {
      identity = (Category) i.next();
      if (identity.getClassification() == CategoryConstants.notAcceptableIndex) {
        h.add(identity.getName());
      }
    }
    addHiddenValues(h);

    finishPage();

    return super.page.build();
    }
}
