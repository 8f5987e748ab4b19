/*
 * Shows the groups-and-IDs policy report for the logged-in account. While a groups-and-IDs job is
 * enqueued, getContent returns a waiting popup; otherwise it defers to the inherited page builder.
 * resetReport builds one table whose title quotes the user name and whose body comes from
 * buildReportHeader. That body holds the account's group tree, an HTML comment with timing and JVM
 * memory figures, and reading notes.
 */
package wc.browser.reports.policy;

import unnamed.BrowserReportBuilder;
import unnamed.ListMatcher;
import unnamed.ReportStrings;
import unnamed.RequestTimer;
import unnamed.StaticRegistry;
import unnamed.JobLabels;
import unnamed.WebApplication;

import wc.browser.common.browserGaiInQueue;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;

public class browserGroupsAndIDs
    extends BrowserReportBuilder {

  private static final String logTag = "browserGroupsAndIDs";
  /**
   * Markup for one bullet in the notes list; buildReportHeader writes the same text inline.
   */
  public final static String itemPrefix = "<LI CLASS=liid><B>&#183;</B> ";

  public browserGroupsAndIDs() {
    super();
  }

  public browserGroupsAndIDs(WebApplication context) {
    super.context = context;
  }

/**
 * Builds the groups and IDs table for the current user.
 *
 */
  @Override
  public void resetReport() {
    //create report
    super.report = new StringBuffer();
    super.report.append(ReportStrings.buildGroupsAndIDsTable("", "rbPolicyGai",
        ReportStrings.infoLabel,
        "Groups and IDs for \"" + super.context.threadData.getSession().getAccount().usernameGet() + "\"",
        buildReportHeader(), ""));

  }

  /*
   * Shows the waiting popup while a groups and IDs job is queued.
   *
   */
  @Override
  public String getContent() {
    // Checked on every request, so the report is not built while a groups-and-IDs job is pending.
    if (jobQueue.getInstance().isJobEnqueued(JobLabels.gaiLabel())) {
      return (new browserGaiInQueue(super.context)).buildPopup();
    }
    else {
      return super.getContent();
    }
  }

  public StringBuffer buildReportHeader() {
    StringBuffer sb = new StringBuffer();

    //create groups and ids tree
    RequestTimer timer = new RequestTimer();

    String html = "<PRE><FONT class=DataLabel>";
    sb.append(html);

    // treeTimer covers only the tree and is printed in the HTML comment; timer covers the whole
    // method and goes to the log.
    RequestTimer treeTimer = new RequestTimer();

    // Passes the account's admin flag, its allowed groups and IDs, and the group id looked up for
    // the key Enterprise.
    html = ListMatcher.buildGroupTree(super.context.threadData.getSession().getAccount().isAdmin(),
                                    super.context.threadData.getSession().getAccount().allowedGaiGet(),
                                    ListMatcher.getGroupIdByKey(
        "Enterprise"), "");
    sb.append(html);

    // The guard keeps the node list from being turned into a string when minimal logging is off.
    if (logging.getInstance().pminReady()) {
      logging.getInstance().pmin("browserGroupsAndIDs", "createReport",
                                 "SJN::" +
                                 StaticRegistry.getInstance().getTable().getAllNodes().
                                 toString());
    }
    // Timing and memory figures sit inside an HTML comment, so they appear in the page source but
    // are not displayed.
    sb.append("<!--\n");
    sb.append("Timer => <B>");
    sb.append(treeTimer.describe());
    sb.append("</B>\n");
    sb.append("-+-[ Memory Stats ]" + "---\n");

    // dropping the last six digits shows the byte counts as MB
    sb.append(" |-- Max:   (<B>" + Runtime.getRuntime().maxMemory());
    // Cutting six characters leaves whole millions of bytes; for example, 268435456 becomes 268.
    // The same cut follows each figure.
    sb.delete(sb.length() - " bytes".length(), sb.length());
    sb.append(" MB</B>)");
    sb.append(" |-- Total: (<B>" + Runtime.getRuntime().totalMemory());
    sb.delete(sb.length() - " bytes".length(), sb.length());
    sb.append(" MB</B>)");
    sb.append(" |-- Free:  (<B>" + Runtime.getRuntime().freeMemory());
    sb.delete(sb.length() - " bytes".length(), sb.length());
    sb.append(" MB</B>)");
    // Used memory is total minus free; for example, 200000000 - 50000000 = 150000000, shown as
    // 150.
    sb.append(" |-- Used:  (<B>" +
              (Runtime.getRuntime().totalMemory() -
               Runtime.getRuntime().freeMemory()));
    sb.delete(sb.length() - " bytes".length(), sb.length());
    sb.append(" MB</B>)");
    sb.append("-->\n");

    sb.append("</FONT></PRE><BR>\n");
    sb.append("<B>Notes:</B>");
    sb.append("\n");
    sb.append("<UL>");
    sb.append("\n");
    sb.append("<LI CLASS=liid><B>&#183;</B> ");
    sb.append("Groups are <B>bolded</B> and IDs are not.");
    sb.append("\n");
    sb.append("<LI CLASS=liid><B>&#183;</B> ");
    sb.append(
        "The number of IDs within a group is denoted by parentheses.");
    sb.append("\n");
    sb.append("<LI CLASS=liid><B>&#183;</B> ");
    sb.append(
        "If an ID has a full name, its login name is shown in parentheses.");
    sb.append("\n");
    sb.append("</UL>");
    sb.append("\n");

    // Logs the time for the whole header, including the tree and the notes.
    if (logging.getInstance().pminReady()) {
      logging.getInstance().pmin("browserGroupsAndIDs", "createReport",
                                 "time to create groups and ids policy report(" +
                                 timer.describe() + ")");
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

} //class browserGroupsAndIDs
