/*
 * Writes one audit line for each record accepted by parseWithLegacyParser. The line joins the
 * record's user name, bytes, time, hit type with URL, action, client address, category index and,
 * optionally, an alternate name, separated by STX. The line is filed under the user name, or under
 * the category name for category audit reports. The index getters give the line's field positions.
 */
package unnamed;

import wc.utils.utilReportTypes;

public class UserAuditMasterQuery extends RecordSink {

  public final static String userAuditMasterQueryName = "queryLogsUserAuditMaster";

  public UserAuditMasterQuery() {
      super();
  }

  /**
   * Master UserAudit query processor
   *
   *@return boolean - always true
   */
  @Override
  public boolean isSupported() {
      boolean wasWritten = true;
      // In this class getSampleReports returns false, so nothing is written unless a subclass
      // overrides parseWithLegacyParser or getSampleReports.
      if (parseWithLegacyParser()) {
        reportState.messageBuffer = new StringBuffer();
        reportState.messageBuffer.append(reportState.reportWriter.getUserName());
        reportState.messageBuffer.append(StringUtil.STX_STRING);
        reportState.messageBuffer.append(DateFormatter2.percentFromStrings("0", reportState.reportWriter.getByteCount()));
        reportState.messageBuffer.append(StringUtil.STX_STRING);
        reportState.messageBuffer.append(reportState.reportWriter.getTime());
        reportState.messageBuffer.append(StringUtil.STX_STRING);
        // No separator follows the hit type, so it starts the fourth field, just before the URL.
        reportState.messageBuffer.append(describeHitType());
        reportState.messageBuffer.append(reportState.reportWriter.getUrl());
        reportState.messageBuffer.append(StringUtil.STX_STRING);
        reportState.messageBuffer.append(reportState.reportWriter.getAction());
        reportState.messageBuffer.append(StringUtil.STX_STRING);
        reportState.messageBuffer.append(reportState.reportWriter.getClientAddress());
        reportState.messageBuffer.append(StringUtil.STX_STRING);
        reportState.messageBuffer.append(reportState.reportWriter.getCategoryIndex());
        reportState.messageBuffer.append(StringUtil.STX_STRING);
        // uniqueSites is the same set as selectedLabels and reportedLabels, so the user is
        // recorded in all three.
        uniqueSites.add(reportState.reportWriter.getUserName());
        // The alternate name is added as the eighth field only when it differs from the user name.
        // Combined names use the primary name.
        if (cfgMaster.isAlternateNamesEnabled()) {
          if (reportState.getJobRequest().getNameOptions().isPrimaryName()) {
            if (!reportState.reportWriter.getUserName().equals(reportState.reportWriter.getPrimaryName())) {
              reportState.messageBuffer.append(reportState.reportWriter.getPrimaryName());
            }
          } else if (reportState.getJobRequest().getNameOptions().isSecondaryName()) {
            if (!reportState.reportWriter.getUserName().equals(reportState.reportWriter.getSecondaryName())) {
              reportState.messageBuffer.append(reportState.reportWriter.getSecondaryName());
            }
          } else if (reportState.getJobRequest().getNameOptions().isCombinedNames()) {
            if (!reportState.reportWriter.getUserName().equals(reportState.reportWriter.getPrimaryName())) {
              reportState.messageBuffer.append(reportState.reportWriter.getPrimaryName());
            }
          }
        }
        // writeUserAuditData3 receives the user name, or the category name for category audit
        // report types.
        if (!utilReportTypes.isCategoryAuditReport(reportState.getJobRequest().getReportType())) {
          writeUserAuditData3(reportState.reportWriter.getUserName());
        } else {
          writeUserAuditData3(reportState.reportWriter.getCategoryName());
        }
        // lastStepTime grows by one for each written record.
        reportState.lastStepTime = reportState.lastStepTime + 1;
      }
      // Returns true whether or not a line was written.
      return wasWritten;
  }

  /**
   * Writes the record when the query's audit hook (getSampleReports) accepts it.
   */
  public boolean parseWithLegacyParser() {
      return getSampleReports();
  }

  /** Whether the current record is written to the audit data; the audit queries decide. */
  public boolean getSampleReports() {
      return false;
  }

  // The fields of the audit lines this query writes (1-based): ID, bytes, time, URL, action,
  // client address, category index and the alternate name.
  public int getUserIndex()        { return 1; }
  public int getBytesIndex()       { return 2; }
  public int getTimeIndex()        { return 3; }
  public int getUrlIndex()         { return 4; }
  /**
   * Field 7 holds the bare category index, not a label/category pair.
   */
  public int getCategoryKeyIndex() { return 7; }
  public int getLoginIndex()       { return 1; }
  public int getExtraIdIndex()     { return 8; }

}
