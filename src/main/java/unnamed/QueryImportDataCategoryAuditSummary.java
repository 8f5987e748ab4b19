/*
 * Counts filter-matching audit records toward the category summary and passes each of them to the
 * inherited audit handling.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

public class QueryImportDataCategoryAuditSummary
  extends QueryImportDataCategoryAuditMaster
{
  public static final String queryName = "queryImportDataCategoryAuditSummary";
  
  public QueryImportDataCategoryAuditSummary(cfsCfgMaster config)
  {
    this.config = this.cfgMaster = config;
  }
  
  @Override
  public boolean getSampleReports()
  {
    boolean result = false;
    // Acceptance depends only on the filter match, not on output inclusion or the URL check.
    if (matchesFilter(auditContext.record)) {
      result = true;
    }
    return result;
  }
  
  @Override
  public boolean isSupported()
  {
    // Always returns true; the count and the audit line (AuditQueryBase) are side effects.
    boolean result = true;
    if (getSampleReports())
    {
      // The summary count is added before the inherited handling runs.
      auditContext.output.addSummaryRecord();
      super.isSupported();
    }
    
    return result;
  }
}
