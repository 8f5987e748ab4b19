/*
 * Produces the policy report for one policy type, showing which users and groups each policy is
 * assigned to. resetReport parses the request query into a type and an optional policy key and
 * writes the HTML into report. While a groups-and-IDs job is queued, getContent shows a waiting
 * popup instead; otherwise it defers to the inherited report building.
 */
package wc.browser.reports.policy;

import java.util.Iterator;

import unnamed.BrowserReportBuilder;
import unnamed.PolicyRegistry;
import unnamed.ReportStrings;
import unnamed.StringUtil;
import unnamed.JobLabels;
import unnamed.WebApplication;

import wc.browser.common.browserGaiInQueue;
import wc.utils.jobqueue.jobQueue;
import wc.utils.policy.policyData;

/**
 * Displays the policies of one type and their user/group associations.
 * The query string holds the policy type, optionally followed by '='
 * and the key of a single policy to show.
 */
public class browserType extends BrowserReportBuilder
{
  private static final String className = "browserType";
  public static final String ITEM_HTML_PREFIX = "<LI CLASS=liid><B>&#183;</B> ";
  
  
  public browserType()
  {
  }
  
  public browserType(WebApplication application)
  {
    context = application;
  }
  
  /**
   * Create the html to display policy to account association.
   */
  @Override
  public void resetReport()
  {
    // The query is split at the first "=" only. "BLOCK" gives one part, "BLOCK=abc" gives type
    // BLOCK and key abc, and "BLOCK=a=b" keeps "a=b" as the key. The type is upper-cased before
    // lookup, while the key is used as given.
    String[] parts = StringUtil.replaceCgiSpecialCharacters(context.threadData.getRequest().getQuery()).split("=", 2);
    Iterator iter;
    report = new StringBuffer();
    Object[] args = { "HIDDEN", "#333333" };
    
    if (parts.length == 1)
    {
       
      policyData d;
      // More than one policy of the type means some exist beyond the default, so the header
      // explains what is omitted and each non-default policy is listed.
      if (PolicyRegistry.getInstance().countPolicies (parts[0].toUpperCase()) > 1)
      {
        report.append(ReportStrings.createViewerHeader("",  "rbPolicyGai", ReportStrings.infoLabel, "Default Policy", "All users and groups are initially assigned to the \"Default\" policy. Those users and groups will not be displayed here. This report displays users and groups assigned to customer-related policies and policies other than \"Default\".", ""));
        
        for (iter = PolicyRegistry.getInstance().getPolicies(parts[0].toUpperCase()); iter.hasNext();)
        {
          d = (policyData) iter.next();
          // The startup Default policy for the same type uid is compared by reference and left out
          // of the listing.
          if (d != PolicyRegistry.getInstance().getStartupPolicy ("Default", d.typeUidGet()))
            report.append(d.toHtml(context.threadData.getSessionInfo().getUserInfo().isAdmin(), context.threadData.getSessionInfo().getUserInfo().allowedGaiGet()));
        }
      }
      else
        report.append(ReportStrings.createViewerHeader("",  "rbPolicyGai", ReportStrings.infoLabel, "Default Policy", "All users are currently using the default policy.", ""));
    }
    else
    {
      policyData d = PolicyRegistry.getInstance().getPolicy(parts[0].toUpperCase(), parts[1]);
      // An unknown key leaves the report empty.
      if (d != null)
      {
        report.append(d.toHtml(context.threadData.getSessionInfo().getUserInfo().isAdmin(), context.threadData.getSessionInfo().getUserInfo().allowedGaiGet()));
      }
    }
    
  }
  
  @Override
  public String getContent()
  {
    String build = null;
    if (jobQueue.getInstance().isJobEnqueued(JobLabels.gaiLabel()))
    {
      browserGaiInQueue d = new browserGaiInQueue (context);
      build = d.buildPopup();
    }
    else
      build = super.getContent();
    
    return build;
  }
  
  @Override
  public boolean isEnabled ()
  {
    return true;
  }
}
