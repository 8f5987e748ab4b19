/*
 * Produces a full HTML document with two groups-and-IDs tables: a tree of groups and a flat
 * listing of every policy node. getContent always calls resetReport and wraps the result, without
 * the job-queue check that the basic report makes. buildTree asks for the tree with the admin flag
 * set, an allowed set holding only group 0, and root id 0. buildListing walks every node in the
 * static registry and shows in red each node not found under the enterprise group.
 */
package wc.browser.reports.policy;

import java.util.Iterator;

import unnamed.BrowserReportBuilder;
import unnamed.ListMatcher;
import unnamed.PolicyKey;
import unnamed.ReportStrings;
import unnamed.RequestTimer;
import unnamed.StaticRegistry;
import unnamed.WebApplication;

import wc.browser.accounts.browserAllowedGaiData;

public class browserGroupsAndIDsAdvanced
    extends BrowserReportBuilder {

  private static final String logTag = "browserGroupsAndIDsAdvanced";
  public final static String itemPrefix = "<LI CLASS=liid><B>&#183;</B> ";

  public browserGroupsAndIDsAdvanced() {
    super();
  }

  public browserGroupsAndIDsAdvanced(WebApplication context) {
    super.context = context;
  }

/**
 * Builds the groups and IDs tree and listing tables.
 *
 */
  @Override
  public void resetReport() {
    //create report
    super.report = new StringBuffer();
    super.report.append(ReportStrings.buildGroupsAndIDsTable("", "rbPolicyGai",
        ReportStrings.infoLabel, "Groups and IDs Tree",
        buildTree(), ""));
    super.report.append(ReportStrings.buildGroupsAndIDsTable("", "rbPolicyGai",
        ReportStrings.infoLabel, "Groups and IDs Listing",
        buildListing(), ""));

  }

  /*
   * Wraps the report in a complete HTML document.
   *
   */
  @Override
  public String getContent() {
    final String param = "build";
    StringBuffer sb = new StringBuffer();
    // resetReport runs on each call, so each document reflects the registry as it is at that
    // moment.
    resetReport();
    sb.append( ReportStrings.createHtmlDocument( false, "System", "System", " - GAI", super.report.toString() ) );
    return sb.toString();
  }

  public StringBuffer buildTree() {
    StringBuffer sb = new StringBuffer();

    //create groups and ids tree
    RequestTimer timer = new RequestTimer();

    String html = "<PRE><FONT class=DataLabel>";
    sb.append(html);

    browserAllowedGaiData agd = new browserAllowedGaiData();
    // The allowed set holds only group 0, matching the 0L root passed below.
    agd.addGroup("0");

    html = ListMatcher.buildGroupTreeHtml(true, agd, 0L, "");
    sb.append(html);

    return sb;
  }

  public StringBuffer buildListing() {
    StringBuffer sb = new StringBuffer();

    RequestTimer timer = new RequestTimer();

    sb.append("<PRE><FONT class=DataLabel>");

    // Nodes are listed in the order in which the registry's node collection iterates.
    Iterator i = StaticRegistry.getInstance().getTable().getAllNodes().iterator();
    PolicyKey key = null;
    PolicyKey key2 = null;
    boolean founddup;
    Iterator i2;
    boolean group_exists;
    while (i.hasNext()) {
      founddup = false;

      key = (PolicyKey) i.next();
      StaticRegistry.getInstance().getTable().isUnderAncestor(key,
          0L);
      group_exists = StaticRegistry.getInstance().getTable().isUnderAncestor(key,
          ListMatcher.getEnterpriseId());

      key.isLocked();

      // For each node the whole node list is scanned again, so n nodes cost up to n*n comparisons;
      // the scan stops at the first duplicate. With a positive uid, a match on either uid or name
      // counts, and otherwise only the name is compared.
      for (i2 = StaticRegistry.getInstance().getTable().getAllNodes().iterator(); i2.hasNext() && !founddup; ) {
        key2 = (PolicyKey) i2.next();
        // The identity comparison skips the node itself, but not a distinct object that holds
        // equal data.
        if (key != key2) {
          // check against all other fields
          if (key.getUid() > 0) {
            if (key.getUid() == key2.getUid() || key.getName().equals(key2.getName())) {
              founddup = true;
            }
          }
          else {
            if (key.getName().equals(key2.getName())) {
              founddup = true;
            }
          }
        }
      }

      // keys outside the enterprise group are shown in red
      if (!group_exists) {
        sb.append("<font color=\"red\">");
        sb.append(key.toString());
        sb.append("</font>");
      }
      else {
        sb.append(key.toString());
      }

      // One node per line inside the PRE block.
      sb.append("\n");
    }

    return sb;
  }

//***********************************************
// Check Methods
//***********************************************

  /**
   * Always enabled.
   *
   */
  @Override
  public boolean isEnabled() {
    return true;
  }

} //class browserGroupsAndIDsAdvanced
