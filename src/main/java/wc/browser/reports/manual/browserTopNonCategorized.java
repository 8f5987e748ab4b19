/*
 * Renders the settings form for the manual top non-categorized report. getContent opens the page
 * from its menu entry and adds the standard settings sections in a fixed order. It then passes two
 * category names as hidden values, finishes the page and returns the built HTML.
 */
package wc.browser.reports.manual;

import java.util.HashSet;

import unnamed.WebApplication;

import wc.browser.reports.browserReportsMaster;
import wc.utils.list.listhackInterface;

public class browserTopNonCategorized
    extends browserReportsMaster {

  private static final String reportName = "browserTopNonCategorized";

  public browserTopNonCategorized() {
    super();
  }

  public browserTopNonCategorized(WebApplication context) {
    super(context);
  }

  @Override
  public String getContent() {
    final String methodName = "build";

    initReportPage(super.context.menuBuilder.topNonCategorized);

    showNewReport();

    beginSettingsSection();

    buildDeliveryDefault();
    buildReportTypeSection();
    buildIdTypeSection();
    buildLogfileSection();
    addLanguageSectionToForm();
    buildFrequencySection();

    // The hidden set holds the name of the category at the index returned by getOtherIndex and the
    // name of category index 8.
    HashSet h = new HashSet();
    h.add(
        listhackInterface.getInstance().getCategoryName(listhackInterface.getInstance().
        getOtherIndex()));
    h.add(
        listhackInterface.getInstance().getCategoryName(8));
    addHiddenValues(h);
    finishPage();

    return super.page.build();
    }
}
