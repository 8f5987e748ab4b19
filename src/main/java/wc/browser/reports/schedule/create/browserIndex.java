package wc.browser.reports.schedule.create;

import unnamed.WebApplication;

/**
 * Reports - Schedule - Create: the list of report types, each opening the form that schedules
 * it at /reports/schedule/create/&lt;type&gt;/index.html.
 */
public class browserIndex
  extends wc.browser.reports.manual.browserIndex
{
  public browserIndex()
  {
  }

  public browserIndex(WebApplication context)
  {
    super( context, "Reports - Schedule - Create", "/reports/schedule/create/" );
  }
}
