/*
 * Narrows the user audit detail report to a single category. categoryIndex is looked up from
 * categoryId, and the group data is rebuilt by merging that category out of each id's data.
 * Sections are separated by navy rules and may carry a display-name line, and the classification
 * and top-category sections are empty. The table of contents lists the reported group labels,
 * sorted so that anonymous ids follow numeric order. The temp-file delete hook only logs, so files
 * are kept.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.utilProperties;

/**
 * Overrides of UserAuditDetailReport hooks; the report key and id label name a category instead of
 * a user.
 */
public class CategoryAuditDetailReport extends UserAuditDetailReport {

  private static String bundleName = "rbCategoryAuditDetail";

  public CategoryAuditDetailReport (ReportContext context, cfsCfgMaster config) {
    super(context, config);
  }
  
  /**
   * Setting firstSection means the next onSection writes no leading rule; sectionBuffer is
   * replaced with an empty one.
   */
  @Override
  public void resetSectionBuffers(){
    firstSection = true;
    sectionBuffer = new StringBuffer();
  }
   
  /**
   * Every section except the first after a reset starts with a horizontal rule. The display name
   * is written only when ListMatcher returns something other than the key itself.
   */
  @Override
  public void onSection(String key){
    if(firstSection){
      firstSection = !firstSection;
    }
    else{
      sectionBuffer.append("<HR COLOR=navy SIZE=1px>");
    }
    String displayName = ListMatcher.getEntryDisplay(key); 
    if(!displayName.equals(key)){
      sectionBuffer.append(displayName);
      sectionBuffer.append("<BR>");
    }
  }
  
  /**
   * Keeps the file in place: it only logs the file name and reports success.
   */
  @Override
  public boolean deleteTempFile(String filename){
    if (logging.getInstance().pminReady()) {
      logging.getInstance().pmin(bundleName, "deleteTempFile", 
        "DO NOT DELETE YET(" + FileUtils.getFilename(filename) + ")");
    }
    return true;
  }
  
  @Override
  public String getIdLabel() {
    return utilProperties.getPropValue("propsReportLabels",  "forCategory", "For Category");
  }
  
  /**
   * The report key is the category name looked up for categoryId.
   */
  @Override
  public String getReportKey() {
    return getCategoryNameByIndex(categoryId);
  }
  
  /**
   * Only the index equal to categoryIndex counts as active.
   */
  @Override
  public boolean isCategoryActive(int error_index){
    boolean b=false;
    if(error_index==categoryIndex){
      b = true;
    }
    return b;
  }
  
  /**
   * Both reset and set derive categoryIndex from categoryId through the list interface, so
   * categoryId must be set before either is called.
   */
  @Override
  public void resetErrorIndex(){
   setErrorIndex(listhackInterface.getInstance().getIndexByCategoryName(categoryId));               
  }
  
  @Override
  public void setErrorIndex(int index){
    categoryIndex  = listhackInterface.getInstance().getIndexByCategoryName(categoryId); 
  }
  
  @Override
  public String buildClassifications(){
    return "";
  }
  
  @Override
  public String buildTopCategories(){
    return "";
  }
  
  /**
   * Returns null when the selection has no ids. Otherwise it starts an enabled GroupData named
   * after the group and folds each id's data into it with mergeCategory for categoryIndex, so
   * categoryIndex must already be set.
   */
  @Override
  public GroupData getGroupDataObject(String passedGroupName, String passedIdSelectionId){
    
    GroupData groupDataObject = null;
    ObjectHashMap idTable = getIdDataObjects(passedGroupName, passedIdSelectionId);
    
           
    if(idTable.size() >= 1){
      groupDataObject = new GroupData();
      groupDataObject.setEnabled(true);
      
      groupDataObject.setGroup(passedGroupName);
      groupDataObject.setLabel(passedGroupName);
      groupDataObject.setId(passedGroupName);
      Enumeration idKeys = idTable.keys();
      Enumeration idData = idTable.elements();
      String aDataName = "";
      GroupData aDataObject = null;
      
      while(idKeys.hasMoreElements() && idData.hasMoreElements()){
        aDataName = (String)idKeys.nextElement();
        aDataObject = (GroupData)idData.nextElement();
        groupDataObject = aDataObject.mergeCategory(categoryIndex,groupDataObject, aDataObject);
      }
    } 
    
    if(groupDataObject!=null){
      if (logging.getInstance().pminReady()) {
        logging.getInstance().pmin(bundleName, "getGroupDataObject", 
            passedGroupName + "," + passedIdSelectionId + ":found:" + groupDataObject.toString());
      }
    }
    else{
      if (logging.getInstance().pminReady()) {
        logging.getInstance().pmin(bundleName, "getGroupDataObject", 
            passedGroupName + "," + passedIdSelectionId + ":no group object found.");
      }
    }
    

    
    return groupDataObject;
  }
  
  /** 
   * Answers the bundle name for this Report.
   **/
  @Override
  public String getReportTag() {
    return bundleName;
  }
  
  
  /**
   * Build the table of contents for this report, with the listed entries
   * sorted by their display name.
   **/
  @Override
  public String buildTableOfContents() {
    StringBuffer results = new StringBuffer();
    
    // Timing and progress are updated even when the table of contents is hidden.
    reportWriter.updateTiming(reportContext);
    reportWriter.formatStatus(17);	
    reportWriter.setPercent(reportWriter.getPercent() + 3);
    if (reportContext.getJobRequest().getDisplayOptions().isSectionDisplayed("toc")) {
      String header = utilProperties.getPropValue("rbTableOfContents", "header", "ERROR:rbTableOfContents:header");
      String label = utilProperties.getPropValue("rbTableOfContents", "label", "ERROR:rbTableOfContents:label");
      String data = utilProperties.getPropValue("rbTableOfContents", "data", "ERROR:rbTableOfContents:data");
      String footer = utilProperties.getPropValue("rbTableOfContents", "footer", "ERROR:rbTableOfContents:footer");
        
      Object replaceableParms[] = new Object[5];
      resetState();
      replaceableParms[0] = utilProperties.getPropValue("propsReportLabels", "toc.header", "ERROR");
      replaceableParms[1] = utilProperties.getPropValue("propsReportLabels", "toc.label", "ERROR");
      results.append(utilProperties.format(header, replaceableParms));
      replaceableParms[2] = "Please Select";
      results.append(utilProperties.format(label, replaceableParms));
      // Only groups whose label is in reportedLabels are listed. idIdx numbers the listed ones
      // from 1 in map iteration order, before sorting.
      ArrayList<String> sortedCategoryNames = new ArrayList<String>();
      int idIdx = 1;
      for(GroupData group : reportContext.reportData.getGroupMap().values()){
        if (config.configHolder.reportedLabels.contains(group.getLabel())){
          sortedCategoryNames.add(buildDisplayFullName(group.getLabel(), buildDisplayId(group.getLabel(), idIdx++)));
        }                      
      }
      // When both names start with "Anonymous ID-", they are compared by the integer
      // DateFormatter2.parseInt gives for the text after the first dash, so suffixes 2 and 10 sort
      // as numbers rather than as text. Any other pair uses plain String order.
      Collections.sort(sortedCategoryNames, new Comparator<String>() {
        @Override
        public int compare(String s1, String s2) {
          int retVal = 0;
          if(s1.startsWith("Anonymous ID-") && s2.startsWith("Anonymous ID-")) {
            int s1Index = DateFormatter2.parseInt(0, s1.substring(s1.indexOf("-")+1));
            int s2Index = DateFormatter2.parseInt(0, s2.substring(s2.indexOf("-")+1));
            if (s1Index < s2Index){
              retVal = -1;
            } else if(s1Index > s2Index){
              retVal = 1;
            } else {
              retVal = 0; 
            } 
          } else {
            retVal = s1.compareTo(s2);
          }
          return retVal;
        }
      });
      
      // Each sorted name fills both slots 3 and 4 of one data row, and the report version row is
      // added last.
      for(String catName : sortedCategoryNames) {
        replaceableParms[3] = catName;
        replaceableParms[4] = catName;
        results.append(utilProperties.format(data, replaceableParms));
      }
      
      replaceableParms[3] = reportVersionLabel;
      replaceableParms[4] = reportVersionLabel;
      results.append(utilProperties.format(data, replaceableParms));
      results.append(footer);
    }
    return results.toString();
  }
  
}
