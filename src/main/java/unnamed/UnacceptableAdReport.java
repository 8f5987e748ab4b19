/*
 * Builds the report text for one group and entry selection. The constructor stores the context and
 * configuration and runs buildReport. supportMessage then records the selection in inherited
 * fields and loads the policies. fillBuffers fills the shared section buffers, and the buffers are
 * joined in a fixed order. With no data, only the header, group and no-data text are joined;
 * otherwise the contents, highlights, data and ranked sections follow, and both paths end with the
 * footer.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

public class UnacceptableAdReport extends ReportBuilder{

  private static String            bundleName           = "rbUnacceptable";

  /**
   * errorCount and the summary maps are set before buildReport runs. hasSampleData is forced to
   * false afterwards, which overrides anything buildReport left in it.
   */
  public UnacceptableAdReport(ReportContext rc, cfsCfgMaster prefs) {
    String methodName = "constructor";
    reportContext = rc;
    config = prefs;

    summaryA   = new ObjectHashMap();
    summaryB   = new ObjectHashMap();
    idsWithVisits  = 0;

    reportContext.errorCount      = 25;
    buildReport();
    hasSampleData = false;
  }

  // This method builds the caller's report and returns the report text to the caller.
  @Override
  public String supportMessage(String gId, String idId, String category, PolicyKey pk) {
    String methodName = "";
    StringBuffer fcsSum = new StringBuffer();

    // These inherited selection fields must be set before the lookups and fillBuffers run.
    // ReportBuilder code elsewhere, such as the audit detail table, reads groupId and
    // idSelectionId from them.
    groupId = gId;
    groupName  = ListMatcher.getDisplayNameInGroup(groupId);
    idSelectionId = idId;
    categoryId = category;
    resetErrorIndex();

    // get the counts for this group/entry selection
    currentGroupData = getGroupIdData(groupId, idSelectionId);
    allIdData = getAllIdData(groupId, idSelectionId);

    loadPolicies(pk);
    boolean reportHasData       = fillBuffers();

    if(reportHasData == false){
      // The end time and elapsed clock are stamped before buildHeaderSection runs, so the header
      // sees this run's timing.
      reportContext.endTime     = DateUtil.nowMillis();
      reportContext.elapsedTime = DateUtil.formatElapsedClock(reportContext.startTime, reportContext.endTime);

      // insert(0, ...) puts the header at the front of groupBuffer itself, so the buffer keeps
      // that header after this call.
      groupBuffer.insert(0, buildHeaderSection());
      fcsSum.append(groupBuffer.toString());

      fcsSum.append(noDataBuffer.toString());
    }
    else {

      reportContext.endTime     = DateUtil.nowMillis();
      reportContext.elapsedTime = DateUtil.formatElapsedClock(reportContext.startTime, reportContext.endTime);

      groupBuffer.insert(0, buildHeaderSection());
      fcsSum.append(groupBuffer.toString());
      fcsSum.append(buildTableOfContents());

      fcsSum.append(buildHighlights());

      // buildClassifications returns an empty string in this class, so dataBuffer gains nothing
      // here.
      dataBuffer.append(buildClassifications());
      fcsSum.append(dataBuffer.toString());

      fcsSum.append(topCategoriesBuffer.toString());
      fcsSum.append(topUsersBuffer.toString());
      fcsSum.append(unacceptableBuffer.toString());
      fcsSum.append(hourlyBuffer.toString());
      fcsSum.append(appendixBuffer.toString());
    }

    fcsSum.append(footerBuffer.toString());

    return fcsSum.toString();
  }

  @Override
  public String buildClassifications(){
    return "";
  }

  @Override
  public String getReportTag(){
    return bundleName;
  }

}
