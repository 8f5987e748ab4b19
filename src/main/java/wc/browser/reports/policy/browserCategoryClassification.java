/*
 * Builds a policy report table that pairs each auditable category with the name of its
 * classification. resetReport reads the category set from the list interface and sorts it. It
 * fills two parallel vectors with the category names and classification names. It then renders
 * them with column headers read from the global strings properties. The page is hidden when the
 * license has the real-time feature.
 */
package wc.browser.reports.policy;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import unnamed.BrowserReportBuilder;
import unnamed.CategoryConstants;
import unnamed.ReportStrings;
import unnamed.Category;
import unnamed.WebApplication;

import wc.utils.list.listhackInterface;
import wc.utils.utilProperties;

public class browserCategoryClassification
    extends BrowserReportBuilder {

  private static final String logTag = "browserCategoryClassification";

  /**
   * The two vectors run in parallel: element i of types is the classification of the category at
   * element i of names. Both are rebuilt on each resetReport call.
   */
  private Vector names = null;
  private Vector types = null;

  public browserCategoryClassification() {
    super();
  }

  public browserCategoryClassification(WebApplication context) {
    super.context = context;
  }

/**
 * Builds the category classification table.
 *
 */
  @Override
  public void resetReport() {
    final String methodName = "getData";

    String name = null; //get name
    String classification = null; //get classification (name)
    Category category = null;

    this.names = new Vector();
    this.types = new Vector();

    Set categories = listhackInterface.getInstance().getCategorySet();

    //sort
    Set sortedCategories = new TreeSet();
    sortedCategories.addAll(categories);

    for (Iterator it = sortedCategories.iterator(); it.hasNext(); ) {
      category = (Category) it.next();

      // Categories that fail isAuditable2 are left out of both vectors, which keeps the vectors
      // the same length.
      if (category.isAuditable2()) {
        name = category.getName();
        classification = CategoryConstants.getClassificationName(category.getClassification());

        this.names.addElement(name);
        this.types.addElement(classification);
      } //endif
    } //for

    //create report
    super.report = new StringBuffer();
    super.report.append(ReportStrings.buildCategoryClassificationTable("",
        "rbPolicyCatClass", ReportStrings.infoLabel, "Category Classifications",
        utilProperties.getPropValue("propsGlobalStrings", "global.categoryName", "ERROR"),
        utilProperties.getPropValue("propsGlobalStrings",
                                    "global.categoryClassification", "ERROR"),
                                    this.names, this.types, ""));

  }

//***********************************************
// Check Methods
//***********************************************

  /**
   * Prevents showing item in Real Time mode.
   *
   */
  @Override
  public boolean isEnabled() {
    return (!super.context.config.licenseFeatures.isRealTime());
  }

} //class browserCategoryClassification
