package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Implementation of the Acceptable Report. 
 **/
public class AcceptableReport extends ReportBuilder {


  private static String bundleName = "rbAcceptable";

  /** 
   * Class constructor. 
   **/
  public AcceptableReport (ReportContext context, cfsCfgMaster config) {
    // The context and config must be set before buildReport runs, since the superclass reads them
    // while building.
    this.reportContext = context;
    this.config = config;
    summaryA = new ObjectHashMap();
    summaryB = new ObjectHashMap();
    idsWithVisits = 0;
    // Sets the context error count to 25 before buildReport.
    reportContext.errorCount = 25;
    buildReport();
    // Cleared after buildReport; this is a static flag, so it changes the value seen by every
    // ReportBuilder instance.
    ReportBuilder.hasSampleData = false;
  }

	
  /**
   * Builds the complete report text for the passed group.
   * 
   * @param    passedGroupName      The group identifier.
   * @param    passedIdSelectionId  The selected id.
   * @param    classification       The category name.
   * @param    currentData          The policies to load.
   **/
  @Override
  public String supportMessage (String passedGroupName, String passedIdSelectionId,
      String classification, PolicyKey currentData) { 
    String requestedMessage = "";
    StringBuffer message = new StringBuffer();
    this.groupId = passedGroupName;
    this.groupName = ListMatcher.getDisplayNameInGroup(groupId);
    this.idSelectionId = passedIdSelectionId;
    this.categoryId = classification;
    resetErrorIndex(); 
    
    // Load the group data for the requested selection.
    currentGroupData = getGroupDataObject(groupId, idSelectionId);
    allIdData = getIdDataObjects(groupId, idSelectionId);
  	loadPolicies(currentData);
    
    // Without data only the header and the no-data notice are written.
    if (!fillBuffers()) {
      reportContext.endTime = DateUtil.nowMillis();
      reportContext.elapsedTime = DateUtil.formatElapsedClock(
        reportContext.startTime, reportContext.endTime);
      groupBuffer.insert(0, buildHeaderSection());
      message.append(groupBuffer.toString());
      message.append(noDataBuffer.toString());
      
    } else {
	    reportContext.endTime = DateUtil.nowMillis();
	    reportContext.elapsedTime = DateUtil.formatElapsedClock(
	      reportContext.startTime, reportContext.endTime);
	    groupBuffer.insert(0, buildHeaderSection());
	    message.append(groupBuffer.toString());
	    message.append(buildTableOfContents());
	    message.append(buildHighlights());
	    // buildClassifications answers an empty string here, so the data buffer adds nothing to
	    // the message.
	    dataBuffer.append(buildClassifications());
	    message.append(dataBuffer.toString());
	    message.append(topCategoriesBuffer.toString());
	    message.append(acceptableBuffer.toString());
	    message.append(hourlyBuffer.toString());
	    message.append(detailBuffer.toString());
	    message.append(appendixBuffer.toString());
    }
    message.append(footerBuffer.toString());
    return message.toString();
  } // end supportMessage()
 
  @Override
  public String buildClassifications(){
    // An empty string leaves the classification section out of this report.
    return "";
  }
  
  
  /** 
   * Answers the bundle name for this Report.
   **/
  @Override
  public String getReportTag() {
    return bundleName;
  }
}
