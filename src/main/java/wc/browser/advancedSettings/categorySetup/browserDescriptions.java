package wc.browser.advancedSettings.categorySetup;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import unnamed.BrowserReportBuilder;
import unnamed.ReportStrings;
import unnamed.Category;
import unnamed.WebApplication;

import wc.utils.list.listhackInterface;

/**
 * Builds the category description report, listing only categories that pass isAuditable2, in
 * TreeSet order.
 */
public class browserDescriptions
    extends BrowserReportBuilder
    {
    private static final String logTag = "browserDescriptions";

    // current view data
    private Vector names = null;
    private Vector descriptions = null;

    public browserDescriptions()
        {
        // null constructor for construction by name
        } // constructor

  /**
   * Provide a constructor that takes the current session context.
   *
   * @param webApplication The current session context.
   */
  public browserDescriptions( final WebApplication webApplication )
    {
    context = webApplication;
    reportTitle = "Report";
    }

  /**
   * This method fills the name array with category names and sets
   * the description array with category descriptions.
   */
  @Override
  public void resetReport()
    {
    final String methodName = "getData";

    // The advanced view is chosen by the request path alone; a path ending in "adv.html" prefixes
    // each description with the category uid.
    final String requestUrl = context.threadData.getRequest().getPath();
    final boolean isAdvanced = requestUrl.endsWith( "adv.html" );

    names = new Vector();
    descriptions = new Vector();

    final Set categorySet = listhackInterface.getInstance().getCategorySet();
    // Copying into a TreeSet orders the categories by their natural ordering, so UserIdentity must
    // be Comparable or the addAll throws.
    final Set custom = new TreeSet();

    custom.addAll( categorySet );

    final Iterator i = custom.iterator();

    while ( i.hasNext() )
      {
      final Category c = ( Category ) i.next();

      if( c.isAuditable2() )
        {
        // Names and descriptions are added in pairs, so both vectors keep the same length and
        // index i in one matches index i in the other.
        names.addElement( c.getName() );

        if (!isAdvanced)
          {
          descriptions.addElement( c.getDescription() );
          }
        else
          {
          // Example: uid 12 with description "News" yields "(12) News".
          descriptions.addElement( "(" + c.getUid() + ") " + c.getDescription() );
          }
        }
      }

    // The report is rebuilt from scratch on every reset, so earlier output is discarded.
    report = new StringBuffer();

    report.append
        ( ReportStrings.buildCategoryClassificationTable
              (
              "",
              "rbPolicyCatClass",
              ReportStrings.infoLabel,
              "Category Descriptions",
              "Name",
              "Description",
              names,
              descriptions,
              ""
              )
        );
    } // resetReport

  /**
   * This report is always available.
   *
   * @return The value true.
   */
  @Override
  public boolean isEnabled()
    {
    return( true );
    } // isEnabled

    } // class browserDescriptions
