/*
 * Produces the All User Summary report: per-user visit counts split into acceptable, not
 * acceptable and neutral classifications, followed by a totals row. supportMessage records the
 * group and selection and loads the group and per-id data. It then calls fillBuffers, which writes
 * the header pieces into groupBuffer and, when the group has data, fills allUserBuffer through
 * buildSerialInfo and fills appendixBuffer. buildSerialInfo relies on hasAllUserSummary to fill
 * the parallel vectors it hands on, and hasAllUserSummary gets each count from countVisits. The
 * final text is joined from the buffers in a fixed order, and the footer is added whether or not
 * there is data.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.utilProperties;

/**
 * Implementation of the All User Summary Report.
 **/
public class AllUserSummaryReport extends ReportBuilder {

  /**
   * Resource bundle name. It is also the source tag in every log call here and the bundle passed
   * to the summary and appendix builders.
   */
  private static String bundleName = "rbAllUserSummary";
  /**
   * Upper bound on per-user rows in the summary. Ids past this position in the sorted order get no
   * row, but the totals row comes from the group data, so their visits still count there.
   */
  private static int maxRows = 10000;
  
  /**
   * Class constructor.
   **/
  public AllUserSummaryReport (ReportContext context, cfsCfgMaster config) {
    this.reportContext = context;
    this.config = config;
    // Each instance gets fresh summary tables; idsWithVisits starts at zero and is recounted by
    // hasAllUserSummary.
    summaryA = new ObjectHashMap();
    summaryB = new ObjectHashMap();
    idsWithVisits = 0;
    reportContext.errorCount = 25;
    buildReport();
    // hasSampleData is static on ReportBuilder, so clearing it after buildReport affects every
    // report instance, not just this one.
    ReportBuilder.hasSampleData = false;
  }
  
  /**
   * Builds the complete report text for the passed group.
   * 
   * @param    passedGroupName      The group identifier.
   * @param    passedIdSelectionId  The selected id.
   * @param    categoryName         The category name.
   * @param    currentData          The policies to load.
   **/
  @Override
  public String supportMessage (String passedGroupName, String passedIdSelectionId, 
      String categoryName, PolicyKey currentData) { 
    String requestedMessage = "";
    StringBuffer message = new StringBuffer();
    // These fields are read later by the builders, for example groupName in the log lines of
    // fillBuffers and hasAllUserSummary, so they must be set before anything is loaded or filled.
    this.groupId = passedGroupName;
    this.groupName = ListMatcher.getDisplayNameInGroup(groupId);
    this.idSelectionId = passedIdSelectionId;
    this.categoryId = categoryName;
		resetErrorIndex(); 
    
    // Load the group data for the requested selection.
    currentGroupData = getGroupDataObject(groupId, idSelectionId);
    // allIdData holds one GroupData per id; hasAllUserSummary copies its values into sortedIdData
    // for sorting.
    allIdData = getIdDataObjects(groupId, idSelectionId);
    loadPolicies(currentData);
		    
    // Without data only the header and the no-data notice are written.
    if (!fillBuffers()) {
      // The end time is taken after fillBuffers, so the elapsed time shown in the header covers
      // loading and filling. The header is then inserted at the front of groupBuffer, ahead of
      // what fillBuffers already wrote there.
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
			// With data the order is header, table of contents, highlights, the all-user section
			// and the appendix.
			message.append(buildTableOfContents());
			message.append(buildHighlights());
			dataBuffer.append(buildClassifications());
			message.append(allUserBuffer.toString());
			message.append(appendixBuffer.toString());
    }
    // The footer is appended in both branches; fillBuffers writes it even when the group has no
    // data.
    message.append(footerBuffer.toString());
    return message.toString();
  } // end supportMessage()
  

  /**
   * Fills the report buffers; answers false if the group has no data.
   **/
  @Override
  public boolean fillBuffers() {
    String methodName = "getBuffersOfInformation";
    boolean flag = true;
    
  	setFootnote();
    resetBuffers();
    resetSummaryTables();
    if (logging.getInstance().pminReady()) {
      logging.getInstance().pmin(bundleName, methodName, 
        "current:Group,ID(" + groupName + "," + idSelectionId + ")...");
    }

    // Append the header sections.
    groupBuffer.append(buildReportHeading(reportContext.getJobRequest().getReportTitle()));
    groupBuffer.append(buildCustomerText());
    groupBuffer.append(buildEvalInfo(config.dirtyFlag));
    groupBuffer.append(headerText);
    groupBuffer.append(getErrorSection());
        
    // Only a group with data gets the summary and appendix sections.
    if (checkNoData()) {
      flag = false;
      if (logging.getInstance().pminReady()) {
        logging.getInstance().pmin(bundleName, methodName, 
          "no data for the group(" + groupName + ")");
      }
    } else {
      reportWriter.setStep(13);
      allUserBuffer.append(buildSerialInfo());
      appendixBuffer.append(buildAppendix());
    }
    // The footer and addUngroupedIds run in both the data and no-data cases.
    footerBuffer.append(ReportStrings.createFooter());
    addUngroupedIds();
    return flag;
  } // end fillBuffers()
  
  
  /**
   * Build the table of contents for this report.
   **/
  @Override
  public String buildTableOfContents() {
    StringBuffer results = new StringBuffer();
    
    // Timing, status and progress are updated even when the table of contents is hidden; each call
    // raises the percent by 3.
    reportWriter.updateTiming(reportContext);
    reportWriter.formatStatus(17);	
    reportWriter.setPercent(reportWriter.getPercent() + 3);

    if (reportContext.getJobRequest().getDisplayOptions().isSectionDisplayed("toc")) {
	    String header = 
		    utilProperties.getPropValue("rbTableOfContents", 
		      "header", "ERROR:rbTableOfContents:header");

	    String label = 
		    utilProperties.getPropValue("rbTableOfContents", 
		      "label", "ERROR:rbTableOfContents:label");
	    String data = 
		    utilProperties.getPropValue("rbTableOfContents", 
		      "data", "ERROR:rbTableOfContents:data");
	    String footer = 
		    utilProperties.getPropValue("rbTableOfContents", 
		      "footer", "ERROR:rbTableOfContents:footer");
	      
	    // Slots 0 and 1 hold the heading texts, slot 2 the label prompt, and slots 3 and 4 get the
	    // same entry text for each data row. Later formats reuse the slots set earlier.
	    Object replaceableParms[] = new Object[5];
      resetState();
	    replaceableParms[0] = utilProperties.getPropValue("propsReportLabels", 
	      "toc.header", "ERROR");
	    replaceableParms[1] = utilProperties.getPropValue("propsReportLabels", 
	      "toc.label", "ERROR");
	    results.append(utilProperties.format(header, replaceableParms));
	    replaceableParms[2] = "Please Select";
	    results.append(utilProperties.format(label, replaceableParms));
	    // Two fixed entries are listed: the evaluation text, then the report version label.
	    replaceableParms[3] = evaluationText;
	    replaceableParms[4] = evaluationText;
	    results.append(utilProperties.format(data, replaceableParms));
	    replaceableParms[3] = reportVersionLabel;
	    replaceableParms[4] = reportVersionLabel;
	    results.append(utilProperties.format(data, replaceableParms));
	    results.append(footer);
    }
    return results.toString();
  } // end buildTableOfContents()
  
  
  /**
   * Builds the All User Summary section.
   */
  public String buildSerialInfo() {
    StringBuffer results = new StringBuffer();

    // All User Summary
    if (reportContext.getJobRequest().getDisplayOptions().isSectionDisplayed("allUserSum") && hasAllUserSummary()) {
      // counts, notAcceptableCounts, neutralCounts and visitTotals run parallel to elementNames:
      // index i of each belongs to the same row, with the totals row last.
      results.append(ReportStrings.buildAllUserSummary(
        // Bundle
        bundleName, 
        // Heading Label
        ReportStrings.totalVisitsLabel, 
        // Column 1 Label
        utilProperties.getPropValue("propsGlobalStrings", "global.allUserVisitsByClassification","ERROR"),
        // Column2 
        utilProperties.getPropValue("propsGlobalStrings", "global.visitsByClassification","ERROR"),
        "NOT_USED",
        "NOT_USED",
        // Classifications
        config.getClassifications(),
        // Names
        elementNames,
        // ACCEPTABLE
        counts,
        // NOT ACCEPTABLE 
        notAcceptableCounts,
        // NEUTRAL
        neutralCounts,
        // TOTALs
        visitTotals,
        // Links
        true,
        // Icon
        "",
        // Active Links
        interactiveLinks));
    }
    return results.toString();
  } // buildSerialInfo()
  
  
  /**
   * Set the data for an all user summary, if any available.
   **/
  public boolean hasAllUserSummary() {
    String methodName = "getAllUserSummary";
    boolean flag = false;
    selectedGroup = currentGroupData;

    // If the group has no total visits there is no summary: the method logs and returns false,
    // leaving the vectors as they are.
    if (selectedGroup.hasTotalVisits()) {
      if (logging.getInstance().pminReady()) {
        logging.getInstance().pmin(bundleName, methodName, 
          "YES \"All User Summary\" for the Group(" + groupName + ")");
      }
      resetState();
    	notAcceptableCounts = new Vector<Integer>();
      neutralCounts = new Vector<Integer>();
      visitTotals = new Vector<Integer>();
   	
    	int elementNo = 0;	
    	int rowIndex;
    	
    	// Get the source table for information to sort.
    	summaryData = allIdData;
    	// Both arrays are sized to the number of ids, and each position i pairs an id's GroupData
    	// with its total visits.
    	sortedIdData = new GroupData[summaryData.size()];
    	rowVisits = new int[summaryData.size()];
    	Enumeration idEnum = summaryData.keys();
    	Enumeration elementEnum = summaryData.elements();
    	while (idEnum.hasMoreElements() & elementEnum.hasMoreElements()) {
    		idEnum.nextElement();
    		currentIdData = (GroupData)elementEnum.nextElement();
    		sortedIdData[elementNo] = currentIdData;
    		rowVisits[elementNo] = currentIdData.getTotalVisits();
    		elementNo++;
      }	
    	  	
    	// The row loop below reads sortedIdData in the order sortIdData(1) leaves it.
    	sortIdData(1);
    	idsWithVisits = 0; // Assume it is "0" and test later.

    	int totalVisits = 0;
    	GroupData unresolvedIP = null;

    	// The loop stops at the smaller of the id count and maxRows. Ids with zero visits still
    	// use up a position but add no row; for example, visits of 5, 0 and 2 give two rows and
    	// idsWithVisits 2.
    	for (rowIndex = 0; rowIndex < rowVisits.length && rowIndex < maxRows; 
    	rowIndex++) {
        GroupData groupUser = sortedIdData[rowIndex];
        if (groupUser.getTotalVisits() > 0) {
          elementNames.addElement(
            buildDisplayFullName(groupUser.getLabel(), 
            buildDisplayId(groupUser.getLabel(), groupUser.getIdCounter())));
          addUserLink(
            groupUser.getLabel(), 
            buildDisplayId(groupUser.getLabel(), groupUser.getIdCounter()));
          counts.addElement(
            new Integer(countVisits(CategoryConstants.getAcceptableSetName(), groupUser)));
          notAcceptableCounts.addElement(
            new Integer(countVisits(CategoryConstants.getNotAcceptableSetName(), groupUser)));
          neutralCounts.addElement(
            new Integer(countVisits(CategoryConstants.getNeutralSetName(), groupUser)));
          visitTotals.addElement(new Integer(groupUser.getTotalVisits()));
          idsWithVisits++;
        }
    	}
    	
      // The totals row is built from currentGroupData rather than summed from the rows. Because it
      // is always added, the size check below is true whenever this branch runs.
      elementNames.addElement(ReportStrings.totalsLabel);
      addInteractiveLink(ReportStrings.totalsLabel);
      counts.addElement(new Integer(countVisits(
          CategoryConstants.getAcceptableSetName(), currentGroupData)));
      notAcceptableCounts.addElement(new Integer(countVisits(
          CategoryConstants.getNotAcceptableSetName(), currentGroupData)));
      neutralCounts.addElement(new Integer(countVisits(
          CategoryConstants.getNeutralSetName(), currentGroupData)));
      visitTotals.addElement(new Integer(currentGroupData.getTotalVisits()));
    	if (elementNames.size() > 0){
    	  flag = true;
    	}
    } else {
      if (logging.getInstance().pminReady()) {
        logging.getInstance().pmin(bundleName, methodName, 
          "NO \"Activity Top Ids\" for the Group(" + groupName + ")");
      }
    }
    return flag;
  } // end hasAllUserSummary()
  
  
  /**
   * Sums the visits of the categories that belong to the classification.
   **/
  private int countVisits(String classification, GroupData groupUser){
    // Sums visits over the categories whose classification index matches the named set. For
    // example, categories with 4 and 6 acceptable visits plus one neutral category with 2 give 10
    // for the acceptable set.
    int theClassification=CategoryConstants.getClassificationIndex(classification);
    int visits=0;
    
    for (Map.Entry nextEntry : groupUser.categoryEntries()) {
      int catID = (Integer)nextEntry.getKey();
      ActivityCounts cc = (ActivityCounts)nextEntry.getValue();                
      if(theClassification==this.getCategoryClassification(catID)){ 
        visits += cc.getVisits();
      }                   
    }
    return visits;
  }
  
  
  /**
   * Answers the notes for the appendix.
   **/
  @Override
  public String buildAppendixNotes() {
    Object replaceableParms[];
    StringBuffer results = new StringBuffer();

    // Four values fill the bundle's appendix text: the report version label, note 2, note 4
    // formatted with the product version, and a fixed string in slot 3.
    replaceableParms = new Object[4];
    replaceableParms[0] = reportVersionLabel;
    replaceableParms[1] = utilProperties.getPropValue("propsReportLabels", 
        "appendix.note.2", "ERROR");
    replaceableParms[2] = utilProperties.getPropValue("propsReportLabels", 
        "appendix.note.4", "ERROR", config.getProductVersion());
    replaceableParms[3] = "http://www.reports.example/cgi-bin/page?redirect=1006";
    results.append(utilProperties.getPropValue(bundleName, 
      "appendix", "ERROR", replaceableParms));
    return results.toString();
  } // end buildAppendixNotes() 
  
  
  /** 
   * Answers the bundle name for this Report.
   **/
  @Override
  public String getReportTag() {
    return bundleName;
  }
}
