/*
 * Narrows the user audit summary report to a single category. loadUrls seeds the URL summary from
 * the config counts and has the config holder load URLs for the selection and categoryIndex;
 * createSummaryDataXml then reports whether any URLs resulted. collectTopWebSites turns the URL
 * summary into parallel name, category key and visit arrays, sorts them, and keeps rows of the
 * selected category from the first 1000 for getTopWebSitesSection. categoryIndex is derived from
 * categoryId through resetErrorIndex, and getGroupDataObject merges that category from every id.
 */
package unnamed;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;

public class CategoryAuditSummaryReport extends UserAuditSummaryReport {
  
  private static String bundleName = "rbCategoryAuditSummary";

  public CategoryAuditSummaryReport (ReportContext context, cfsCfgMaster config) {
    super(context, config);
  }
  
  /**
   * Passes the keys of allIdData to buildUrlTable and always returns true.
   */
  @Override
  public boolean createTopWebSiteTable()                                        
  {
    String methodName="createTopWebSiteTable";
    boolean didCollect = true;
     
    Vector<String> unorganizedUrls=new Vector<String>();
    Enumeration idKeys = allIdData.keys();
    while(idKeys.hasMoreElements()){
      unorganizedUrls.addElement((String)idKeys.nextElement());
    }    
    buildUrlTable(unorganizedUrls);
    return didCollect;
  }
  
  /**
   * Returns the text before the first backslash, or empty when there is none or it is the first
   * character; for example, a\b\c gives a.
   */
  public static String getFirstPathSegment(String theString){
    String result="";
    int index=theString.indexOf("\\");
    if(index>0) result=theString.substring(0,index);
    return result;
  }
  
  /**
   * Returns the text after the first backslash, otherwise the whole string. For example, a\b\c
   * gives b\c, and a string with a leading backslash comes back unchanged.
   */
  public static String getPathRemainder(String theString){
    String result=theString;
    int index=theString.indexOf("\\");
    if(index>0){ 
      result=theString.substring(index+1,theString.length());
    }
    return result;
  }


  /**
   * Build the user audit path for the name, placed under the category
   * when a category is given.
   **/
  public static String createUserAuditPath(String category, String name){
    // category must not be null, since equals is called on it; an empty category puts the name
    // directly under the audit path.
    String thePath="";
    if(!category.equals("")){
      thePath=utilProductPaths.createReportsUserAuditPath(category+utilProductPaths.getFileSeparator()+name);
    }
    else{
      thePath=utilProductPaths.createReportsUserAuditPath(name);
    }
    return thePath;
  }
  
  @Override
  public String getTopWebSitesSection(){
    String results = "";
    StringBuffer resultBuff = new StringBuffer();
    // collectTopWebSites fills elementNames, labels and counts, which the table builder then
    // receives; the user audit summary bundle supplies the table text.
    if (reportContext.getJobRequest().getDisplayOptions().isSectionDisplayed("topWebSites")) {
      if ( collectTopWebSites() ) {
        resultBuff.append( ReportStrings.buildTopWebSitesTable(
            "",
            "rbUserAuditSummary",
            // Totals label
            ReportStrings.totalVisitsLabel,
            getAuditSummaryTitle(), 
            utilProperties.getPropValue("propsGlobalStrings", "global.visits","ERROR"),
            utilProperties.getPropValue("propsGlobalStrings", "global.categoryName","ERROR"),
            utilProperties.getPropValue("propsGlobalStrings", "global.webSitesDomains","ERROR"),
            elementNames, labels, counts, false, "") );
      }
    }
    return resultBuff.toString();
  }
    

  @Override
  public boolean collectTopWebSites(){
    String methodName = "getTopWebSitesInformation";
    boolean didCollect = true;

    // Variables for data fields.
    int summaryElement = 0;
    int minimumbaseline = 0;
    int maximumbaseline = 0;
    resetState();
     
    // Initialize the data tables.
    rowNames = new String[reportContext.reportData.urlSummary.size()];
    rowCodes = new String[reportContext.reportData.urlSummary.size()];
    rowVisits = new int[reportContext.reportData.urlSummary.size()];
    
    // Loop through the summary table.
    Enumeration summaryKeys = reportContext.reportData.urlSummary.keys();
    Enumeration summaryValues = reportContext.reportData.urlSummary.elements();
    Vector summaryData = new Vector();
    while (summaryKeys.hasMoreElements() && summaryValues.hasMoreElements()) {
      rowNames[summaryElement] =(String)summaryKeys.nextElement();
      summaryData = (Vector)summaryValues.nextElement();
      rowCodes[summaryElement] =  
        listhackInterface.getInstance().getCategoryKey(((Integer)summaryData.elementAt(0)).intValue());      
      rowVisits[summaryElement] = ((Integer)summaryData.elementAt(1)).intValue();
      summaryElement++;
    }
    // rowSize is capped at 1000: 1500 URLs give 1000, and 12 give 12. Only the first rowSize
    // sorted rows are checked, and of those only rows in the selected category are kept, so fewer
    // rows may appear.
    maximumbaseline = 1000;
    int rowSize = ((summaryElement < maximumbaseline) ? summaryElement : maximumbaseline);
    if(rowSize>0){
      sortTopWebSiteData();
      for (int index = 0;( index < rowSize) && (index < rowNames.length); index++) {
        int idx=listhackInterface.getInstance().getIndexByCategoryKey(rowCodes[index]);  
        if(idx==categoryIndex){
          // With dirtyFlag set and no licence, a row whose category is not read-only shows the
          // evaluation statement formatted with its category key. Every other case shows a link
          // row.
          if(config.dirtyFlag){
            if(reportContext.getJobRequest().getProductInfo().isLicensed()){
              addLinkRow(rowNames[index]);
            }
            else{
              if(!listhackInterface.getInstance().isCategoryReadOnly(idx)){
                Object [] evalParms=new Object[1];
                evalParms[0]=rowCodes[index];
                addLabel(
                    utilProperties.format(
                        ReportStrings.evaluationUrlStatement,
                        evalParms));
              }
              else {
              addLinkRow(
                rowNames[index]);
              }
            }
          }
          else{
            addLinkRow(
              rowNames[index]);
          }              
          // Each kept row gets its category key and visit count, whichever display branch ran.
          addValue(rowCodes[index]);
          addNumber(rowVisits[index]);
        }
      }
    }
    return didCollect;
  } // end collectTopWebSites()
  
  @Override
  public String getAuditSummaryTitle(){
    // The title is the category audit label, the for-category label and the quoted category name,
    // joined by non-breaking spaces.
    StringBuffer buff = new StringBuffer();
    buff.append(utilProperties.getPropValue("propsReportLabels",  "categoryAuditSummary", "Category Audit Summary"));
    buff.append("&nbsp;");
    buff.append(utilProperties.getPropValue("propsReportLabels",  "forCategory", "For Category"));
    buff.append("&nbsp;");
    buff.append("\"");
    buff.append(getCategoryNameByIndex(categoryId));
    buff.append("\"");
    return buff.toString();
  }
  
  
  /**
   * Rebuilds the three arrays in SortEntry's natural order, keeping each row's name, code and
   * visits together.
   */
  @Override
  public void sortTopWebSiteData(){
    RequestTimer timer = new RequestTimer();
    Vector<SortEntry> sorted = new Vector<SortEntry>(rowVisits.length);

    // initialize sortable vector
    for(int i=0;i<rowVisits.length;i++){
      sorted.addElement(new SortEntry(rowVisits[i],rowNames[i],rowCodes[i],1));
    }
    
    // sort vector
    Collections.sort(sorted);

    // Create output arrays and populate them
    rowNames = new String [rowVisits.length];
    // rowCodes is sized from the new rowVisits, which has the same length as before.
    rowVisits = new int [rowVisits.length];
    rowCodes = new String [rowVisits.length];
    SortEntry sorte;
    for(int i=0;i<rowVisits.length;i++){
      sorte = sorted.get(i);
      rowNames[i] = sorte.name;
      rowVisits[i] = sorte.rank;
      rowCodes[i] = sorte.label;
    }
    
    if(logging.getInstance().pminReady())
      logging.getInstance().pmin(
        bundleName,
        "sortTopWebSiteData",
        "Sorted " + rowVisits.length + " number of elements in " + timer.describe());
  }

  /**
   * Marks the first section and clears the URL summary table.
   **/
  @Override
  public void resetSectionBuffers() {
   // The URL summary is replaced with an empty map, which the next loadUrls fills again.
   String methodName = "resetBuffer";
    firstSection = true;
   reportContext.reportData.urlSummary = new ObjectHashMap();
  } // end resetSectionBuffers() 
  
  @Override
  public boolean deleteTempFile(String filename){
    if (logging.getInstance().pminReady()) {
      logging.getInstance().pmin(bundleName, "deleteTempFile", 
        "DO NOT DELETE YET(" + FileUtils.getFilename(filename) + ")");
    }
    return true;
  }
  
  @Override
  public boolean isCategoryActive(int error_index){
    boolean b=false;
    if(error_index==categoryIndex){
      b = true;
    }
    return b;
  }
  
  @Override
  public boolean createSummaryDataXml(){
    // Loads the URLs and returns false when the URL summary is empty afterwards.
    String methodName = "createSummaryDataXml";
    boolean didCreate = true;
    
    loadUrls();
    
    if(logging.getInstance().pminReady()) {
      logging.getInstance().pmin(bundleName, methodName, 
          "number of unique Web sites(" + 
       reportContext.reportData.urlSummary.size() + ")");
         
    }
    if( reportContext.reportData.urlSummary.size() <= 0 )
      didCreate = false;
    
    return didCreate;
  }
  
  @Override
  public void loadUrls(){
    String methodName = "_getUrls";
    // The summary map is rebuilt from config.getUrlCounts() before loadCategoryUrls runs for the
    // selection and categoryIndex, so categoryIndex must be set first.
    reportContext.reportData.urlSummary = new ObjectHashMap(config.getUrlCounts());
    config.configHolder.loadCategoryUrls(idSelectionId,categoryIndex);
  } // end loadUrls()
  
  @Override
  public void resetErrorIndex(){
    // categoryIndex comes from categoryId, so categoryId must be set before this runs.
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
   * Same merge as the detail report: null when the selection has no ids, otherwise each id's data
   * for categoryIndex is folded into one enabled GroupData named after the group.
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
  
}
