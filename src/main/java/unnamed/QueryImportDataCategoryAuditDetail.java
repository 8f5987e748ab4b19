/*
 * Selects audit records for the category audit detail report and writes one STX-delimited line for
 * each accepted record. getSampleReports decides acceptance from the filter, from the output's
 * record inclusion and from the URL check. isSupported calls it and, for an accepted record,
 * builds the line in the shared auditContext, adds the category to auditRecordList, files the line
 * under the category index and updates the counts. Both methods read auditContext.record, so it
 * must be set first.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

public class QueryImportDataCategoryAuditDetail
  extends QueryImportDataCategoryAuditMaster
{
  public static final String queryName = "queryImportDataCategoryAuditDetail";
  
  public QueryImportDataCategoryAuditDetail(cfsCfgMaster config)
  {
    // Both inherited configuration fields point to the same object; isSupported reads the config
    // field.
    this.config = this.cfgMaster = config;
  }
  
  @Override
  public boolean getSampleReports()
  {
    boolean result = false;
    // A record that matches the filter only has to be included in the output. A record that does
    // not match is still taken when no filter is active, so with the filter off every included
    // record passes.
    if (matchesFilter(auditContext.record)) {
      if (auditContext.output.isRecordIncluded(auditContext.record.getRecordId())) {
        result = true;
      }
    } else {
      if (!auditContext.getRequest().isFilterActive()) {
        if (auditContext.output.isRecordIncluded(auditContext.record.getRecordId())) {
          result = true;
        }
      }
    }
    if (result)
    {
      // An included record can still be dropped by the URL check, which runs last.
      result = auditContext.isUrlAccepted(auditContext.record.getUrl());
    }
    return result;
  }
  
  @Override
  public boolean isSupported()
  {
    boolean result = true;
    // Returns true for every record; acceptance only decides whether a line is written and
    // counted.
    if (getSampleReports())
    {
      // The audit line the audit report reads (QueryMaster's field indices, as AuditQueryBase
      // writes it): time, address, user, the folder label joined to the category, result, URL.
      auditContext.outputLine = new StringBuffer();
      auditContext.outputLine.append(auditContext.record.getTimestamp());
      auditContext.outputLine.append(StringUtil.STX_STRING);
      auditContext.outputLine.append(auditContext.record.getClientAddress());
      auditContext.outputLine.append(StringUtil.STX_STRING);
      auditContext.outputLine.append(auditContext.record.getUsername());
      auditContext.outputLine.append(StringUtil.STX_STRING);
      String folderURL = getFolderUrl();
      // No delimiter separates the folder label from the category index that follows it.
      auditContext.outputLine.append(folderURL);
      auditContext.outputLine.append(auditContext.record.getCategoryIndex());
      auditContext.outputLine.append(StringUtil.STX_STRING);
      auditContext.outputLine.append(auditContext.record.getResultCode());
      auditContext.outputLine.append(StringUtil.STX_STRING);
      auditContext.outputLine.append(auditContext.record.getUrl());
      auditContext.outputLine.append(StringUtil.STX_STRING);
      
      auditRecordList.add(auditContext.record.getCategory());
      // append the alternative category when it differs from the record's own
      if (this.config.isCategoryDetailEnabled()) {
        if (auditContext.getRequest().getCategoryMode().isGroupMode())
        {
          if (!auditContext.record.getCategory().equals(auditContext.record.getGroupCategory())) {
            auditContext.outputLine.append(auditContext.record.getGroupCategory());
          }
        }
        else if (auditContext.getRequest().getCategoryMode().isRootMode())
        {
          if (!auditContext.record.getCategory().equals(auditContext.record.getRootCategory())) {
            auditContext.outputLine.append(auditContext.record.getRootCategory());
          }
        }
        else if (auditContext.getRequest().getCategoryMode().isCombinedMode())
        {
          if (!auditContext.record.getCategory().equals(auditContext.record.getGroupCategory())) {
            auditContext.outputLine.append(auditContext.record.getGroupCategory());
          }
        }
      }
      auditContext.addRecord(auditContext.record.getCategoryIndex(), auditContext.outputLine.toString());
      
      auditContext.outputCount += 1L;
      auditContext.output.getStatistics().addRecords(1);
      // A record whose folder label starts with "(Hit" counts toward the total records but not the
      // non-hit records.
      if (!folderURL.startsWith("(Hit")) {
        auditContext.output.getStatistics().addNonHitRecords(1);
      }
    }
    return result;
  }
}
