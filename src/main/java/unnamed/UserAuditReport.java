/*
 * Base for the user audit reports. supportMessage sets the selection, loads policies and fills the
 * shared buffers. It calls the createDetailedReport hook, which returns a stub here and is
 * overridden by the detail report. It then joins the header, contents, highlights, data,
 * categories, hourly activity, detail and appendix, with the footer last. The class also builds
 * the report header, footer, contents and appendix notes from property templates, and deletes
 * per-ID temporary files. A collection loop calls the hooks buildSerialInfo, onSection and
 * onLowLevelFile, which do nothing in this class.
 */
package unnamed;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import wc.jetty.jal.jalCategories;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;
import wc.utils.utilReportTypes;

public class UserAuditReport extends ReportBuilder{

  private static String              bundleName  = "rbUserAuditMaster";
  /**
   * Public state shared with subclasses. urlCount stays -1 until the detail table counts its
   * records, and urlLimit -1 means the hyperlink limit has not been loaded.
   */
  public boolean                          resetFlag   = true;
  public int                              reserved    = -1;
  public StringBuffer                     reportBuffer = null;
  public String                      pendingName    = null;
  public int                              entryCount     = 0;
  public String                      tempFileName     = null;

  public String                      suffix          = ") ";
  public int                              numberWidth = 0;
  public int                              dateWidth = 0;
  public int                              maxRows = 0;
  public int                                  itemCount     = 0;

  public Object[]                         argBuffer   = {""};
  public int                                  urlCount = -1;
  public int                                  urlLimit = -1;

  /**
   * Like the unacceptable-ad report, but the detail section is built before the timing stamp, so
   * the elapsed time includes it.
   */
  @Override
    public String supportMessage(String gId, String idId, String category, PolicyKey pk) {
    String methodName = "createReport";
    StringBuffer sb   = new StringBuffer();

    if(logging.getInstance().pminReady())
      logging.getInstance().pmin(bundleName, methodName, "BEGIN...");

    groupId = gId;
    groupName  = ListMatcher.getDisplayNameInGroup(groupId);
    idSelectionId = idId;
    categoryId = category;
    resetErrorIndex();

    // get the counts for this group/entry selection
    currentGroupData = getGroupIdData(groupId, idSelectionId);
    allIdData = getAllIdData(groupId, idSelectionId);

    loadPolicies(pk);

    // at this point, let's start preparing headers and footers
    if(fillBuffers() == false){
      reportContext.endTime     = DateUtil.nowMillis();
      reportContext.elapsedTime = DateUtil.formatElapsedClock(reportContext.startTime, reportContext.endTime);

      groupBuffer.insert(0, buildHeaderSection());
      sb.append(groupBuffer.toString());

      sb.append(noDataBuffer.toString());
    }
    else {
      // The detail must be built before the appendix is appended, because the detail report
      // rebuilds appendixBuffer.
      detailBuffer.append(createDetailedReport());

      reportContext.endTime     = DateUtil.nowMillis();
      reportContext.elapsedTime = DateUtil.formatElapsedClock(reportContext.startTime, reportContext.endTime);

      groupBuffer.insert(0, buildHeaderSection());
      sb.append(groupBuffer.toString());

      // useAlternateCount picks which count is tested. A negative value replaces every section
      // after the header with the not-found table, though the detail has already been built.
      if( (reportContext.getJobRequest().useAlternateCount() == true) && (currentGroupData.getAlternateCount() < 0) ){
        footnote = utilProperties.getPropValue("propsReportLabels", "webPageVisitsNotFound", "No Web Page Visits Found for this Time Period.");
        sb.append(ReportStrings.createErrorTable(footnote));
      }
      else if( (reportContext.getJobRequest().useAlternateCount() == false) && (currentGroupData.getVisitCount() < 0)){
        footnote = utilProperties.getPropValue("propsReportLabels", "webPageVisitsNotFound", "No Web Page Visits Found for this Time Period.");
        sb.append(ReportStrings.createErrorTable(footnote));
      }
      else{
        sb.append(buildTableOfContents());
        sb.append(buildHighlights());

        // Classifications are added only when the license enables them; otherwise dataBuffer goes
        // out as fillBuffers left it.
        if(config.licenseFeatures.isClassificationsEnabled())
          dataBuffer.append(buildClassifications());

        sb.append(dataBuffer.toString());

        sb.append(topCategoriesBuffer.toString());
        sb.append(categoryInfoBuffer.toString());

        sb.append(hourlyBuffer.toString());

        sb.append(detailBuffer);
        sb.append(appendixBuffer.toString());
      }

    }
    sb.append(footerBuffer.toString());

    if(logging.getInstance().pminReady())
      logging.getInstance().pmin(bundleName, methodName, "END.");

    return sb.toString();
  }

  /**
   * Progress is updated with status 17 and 3 more percent even when the contents section is
   * hidden, in which case an empty string is returned.
   */
  @Override
  public String buildTableOfContents(){
    reportWriter.updateTiming(reportContext);
    reportWriter.formatStatus(17, new Object[0]);
    reportWriter.setPercent(reportWriter.getPercent() + 3);

    StringBuffer buffer = new StringBuffer();

    if(reportContext.getJobRequest().getSections().isSectionDisplayed("toc")) {  // TABLE OF CONTENTS
      String headerEntry          = utilProperties.getPropValue("rbTableOfContents", "header", "ERROR:rbTableOfContents:header");
      String labelEntry           = utilProperties.getPropValue("rbTableOfContents", "label", "ERROR:rbTableOfContents:label");
      String dataEntry            = utilProperties.getPropValue("rbTableOfContents", "data", "ERROR:rbTableOfContents:data");
      String footerEntry          = utilProperties.getPropValue("rbTableOfContents", "footer", "ERROR:rbTableOfContents:footer");
      String js                       = "Please Select";

      // Slots 0 and 1 hold the heading texts and slot 2 the "Please Select" prompt. Each entry
      // puts the same label in slots 3 and 4 before formatting dataEntry.
      Object[]    tocEntryArgs = new Object[5];

      resetState();

      tocEntryArgs[0]  = utilProperties.getPropValue("propsReportLabels", "toc.header", "ERROR");
      tocEntryArgs[1]  = utilProperties.getPropValue("propsReportLabels", "toc.label", "ERROR");

      buffer.append(utilProperties.format(headerEntry, tocEntryArgs));
      tocEntryArgs[2] = js;
      buffer.append(utilProperties.format(labelEntry, tocEntryArgs));

      // Category audit reports omit the four visit and byte entries, matching buildHourlyActivity,
      // which omits hourly bytes for them.
      if(!utilReportTypes.isCategoryAuditReport(reportContext.getJobRequest().getReportType())){
        tocEntryArgs[3] = ReportStrings.visitsByClassificationLabel;
        tocEntryArgs[4] = ReportStrings.visitsByClassificationLabel;
        buffer.append(utilProperties.format(dataEntry, tocEntryArgs));

        tocEntryArgs[3] = ReportStrings.visitsByCategoryLabel;
        tocEntryArgs[4] = ReportStrings.visitsByCategoryLabel;
        buffer.append(utilProperties.format(dataEntry, tocEntryArgs));

        tocEntryArgs[3] = ReportStrings.hourlyVisitsLabel;
        tocEntryArgs[4] = ReportStrings.hourlyVisitsLabel;
        buffer.append(utilProperties.format(dataEntry, tocEntryArgs));

        tocEntryArgs[3] = ReportStrings.hourlyBytesReadLabel;
        tocEntryArgs[4] = ReportStrings.hourlyBytesReadLabel;
        buffer.append( utilProperties.format(dataEntry, tocEntryArgs));
      }

      // Detail report types list the detail label and summary report types list the summary label;
      // any other type gets neither. The version entry always comes last.
      if(utilReportTypes.isCategoryAuditDetailReport(reportContext.getJobRequest().getReportType()) ||
          utilReportTypes.isUserAuditDetailReport(reportContext.getJobRequest().getReportType()) ){
        tocEntryArgs[3] = utilProperties.getPropValue("propsReportLabels", "userAuditDetail", "ERROR");
        tocEntryArgs[4] = tocEntryArgs[3];
        buffer.append(utilProperties.format(dataEntry, tocEntryArgs));
      }
      else if(utilReportTypes.isCategoryAuditSummaryReport(reportContext.getJobRequest().getReportType()) ||
          utilReportTypes.isUserAuditSummaryReport(reportContext.getJobRequest().getReportType())){
        tocEntryArgs[3] = utilProperties.getPropValue("propsReportLabels", "userAuditSummary", "ERROR");
        tocEntryArgs[4] = tocEntryArgs[3];
        buffer.append(utilProperties.format(dataEntry, tocEntryArgs));
      }

      tocEntryArgs[3] = reportVersionLabel;
      tocEntryArgs[4] = tocEntryArgs[3];
      buffer.append(utilProperties.format(dataEntry, tocEntryArgs));

      buffer.append(footerEntry);
    }

    return(buffer.toString());
  }

  /** Hourly visits, then the hourly bytes read that the contents name (not for category audits). */
  @Override
  public String buildHourlyActivity(){
    return super.buildHourlyActivity()
        + (utilReportTypes.isCategoryAuditReport(reportContext.getJobRequest().getReportType()) ? "" : buildHourlyBytes());
  }

  public String createReportHeader(String resBundle){
    String methodName = "createReportHeader";

    // Slot 3 names the line format, defaulting to "SingleLine". Multiple-line is tested before
    // text-only, so it wins if both report true.
    Object[]    headerEntryArgs   = new Object[4];
    String   labelUserAuditDetail        = utilProperties.getPropValue(resBundle, "userAuditDetail", "User Audit Details");
    headerEntryArgs[0]               = labelUserAuditDetail;
    headerEntryArgs[1]               = getIdLabel();
    headerEntryArgs[2]               = getReportKey();
    headerEntryArgs[3]               = "SingleLine";

    if(reportContext.getJobRequest().getLineFormat().isMultipleLine() == true)
      headerEntryArgs[3]  = "MultipleLine";
    else if(reportContext.getJobRequest().getLineFormat().isTextOnly() == true)
      headerEntryArgs[3]  = "TextOnly";

    return(utilProperties.getPropValue("rbUserAudit", "header", "ERROR_rbUserAudit:header", headerEntryArgs));
  }

  public StringBuffer createDetailedReport(){
    return(new StringBuffer().append("STUB"));
  }

  public String createReportFooter(){
    return(utilProperties.getPropValue("rbUserAudit", "footer", "ERROR_rbUserAudit:footer"));
  }

  @Override
  public boolean deleteTempFile(String tmpFileName){

    String methodName = "deleteTempFile";
    String fileToDelete = tmpFileName;

    if( (fileToDelete == null) || (fileToDelete.equals("")) ){
      ConfigFile configFile = (ConfigFile) reportContext.attributes.get(ReportBuilder.idSelectionId);
      if(configFile != null){
        fileToDelete = configFile.getFilePath();
      }
      else{
        fileToDelete = null;
      }
    }

    if(fileToDelete != null){

      boolean didDelete = config.configFileEditor.deleteFile(fileToDelete);

      if(didDelete == false){
        if(logging.getInstance().perrReady())
          logging.getInstance().perr(bundleName, methodName, "ERROR:Unable to remove the file(" + fileToDelete + ")");
        return false;
      }
      else{
        if(logging.getInstance().pminReady())
          logging.getInstance().pmin(bundleName, methodName, "DELETED(" + config.configFileEditor.getFilename(fileToDelete) + ")");
        return true;
      }
    }
    return false;
  }

  /**
   * Nothing is deleted while data is being imported. Otherwise each ID maps to "~" plus its
   * lowercased, token-joined form with "/" turned into "_", plus ".txt". A joined form of
   * "sales/bob" gives "~sales_bob.txt". A failed delete is logged, and the loop continues.
   */
  public void deleteAllTempFiles(HashSet idsWithDataSet){
    if(config.isImportingData()){
      if(logging.getInstance().pminReady())
        logging.getInstance().pmin(bundleName, "deleteAllTempFiles", "xml has nothing to delete.");
    }
    else{
      Iterator itr = idsWithDataSet.iterator();
      while(itr.hasNext()){
        String temp = (String) itr.next();

        String path = getUserAuditPath("~" + StringUtil.concatenateTokens(temp.toLowerCase(), " ").replace('/', '_') + ".txt");



        boolean didDelete = config.configFileEditor.deleteFile(path);
        if(didDelete == false){
          if(logging.getInstance().perrReady())
            logging.getInstance().perr(bundleName, "deleteAllTempFiles", "ERROR:Unable to remove the file(" + path + ")");
        }
        else{
          if(logging.getInstance().pminReady())
            logging.getInstance().pmin(bundleName, "deleteAllTempFiles", "DELETED(" + config.configFileEditor.getFilename(path) + ")");
        }
      }
    }
  }

  public static String getFirstPathSegment(String path){
    String wasTouched = "";
    int slashIndex = path.indexOf("\\");
    if(slashIndex > 0){
      wasTouched = path.substring(0, slashIndex);
    }
    return wasTouched;
  }

  public static String getPathRemainder(String path){
    String wasTouched = path;
    int slashIndex = path.indexOf("\\");
    if(slashIndex > 0){
      wasTouched = path.substring(slashIndex + 1, path.length());
    }
    return wasTouched;
  }

  public static String createUserAuditPath(String subdir, String file){

    String wasTouched = "";
    // A non-empty subdirectory is joined to the file with the platform separator before the user
    // audit path is built.
    if(!subdir.equals("")){
      wasTouched = utilProductPaths.createReportsUserAuditPath(subdir + utilProductPaths.getFileSeparator() + file);
    }
    else{
      wasTouched = utilProductPaths.createReportsUserAuditPath(file);
    }
    return(wasTouched);
  }

  public static String getUserAuditPath(String component){
    return utilProductPaths.createReportsUserAuditPath(component);
  }

  @Override
  public String buildAppendixNotes(){

    // Thirteen template arguments: the version label, general notes 1 to 6 (note 1 filled with the
    // license names, note 4 with the configured value), four user audit notes, the URL cap notice
    // and a help link.
    Object[] entryArgs = new Object[13];
    StringBuffer buffer = new StringBuffer();
    jalCategories cat = new jalCategories();

    entryArgs[0] = reportVersionLabel;

    entryArgs[1] = utilProperties.format(utilProperties.getPropValue("propsReportLabels",  "appendix.note.1", "ERROR"), LicenseInfo.getInstance().getNames());
    entryArgs[2] = utilProperties.getPropValue("propsReportLabels",  "appendix.note.2", "ERROR");
    entryArgs[3] = utilProperties.getPropValue("propsReportLabels",  "appendix.note.3", "ERROR");
    entryArgs[4] = utilProperties.getPropValue("propsReportLabels",  "appendix.note.4", "ERROR", config.getAppendixNoteValue()); 
    entryArgs[5] = utilProperties.getPropValue("propsReportLabels",  "appendix.note.5", "ERROR");
    entryArgs[6] = utilProperties.getPropValue("propsReportLabels",  "appendix.note.6", "ERROR");

    entryArgs[7] = utilProperties.getPropValue("propsReportLabels",  "appendix.note.userAudit.1", "ERROR");
    entryArgs[8] = utilProperties.getPropValue("propsReportLabels",  "appendix.note.userAudit.2", "ERROR");
    entryArgs[9] = utilProperties.getPropValue("propsReportLabels",  "appendix.note.userAudit.3", "ERROR");
    entryArgs[10] = utilProperties.getPropValue("propsReportLabels",  "appendix.note.userAudit.4", "ERROR");

    entryArgs[11] = buildUrlCapNotice();

    entryArgs[12] = "http://www.reports.example/cgi-bin/page?redirect=1006";

    buffer.append(utilProperties.getPropValue("rbUserAudit",  "appendix", "ERROR", entryArgs));
    return buffer.toString();
  }

  /**
   * Does nothing in this class; the detail report overrides it to reset reportBuffer before
   * collection.
   */
  public void buildSerialInfo(){
    String methodName = "resetBuffer";
  }

  public void onSection(String currentSection){
    return;
  }

  public String getIdLabel(){
    return(utilProperties.getPropValue("propsReportLabels", "forId", "For ID"));
  }

  public String getReportKey(){
    // Joins the group display name and the entry display, so group "Sales" with entry "Bob" gives
    // "Sales/Bob".
    return ReportBuilder.groupName + "/" + ListMatcher.getEntryDisplay(ReportBuilder.idSelectionId);
  }

  /**
   * buildSerialInfo runs once before the loop. Each ID then sets progress step 13, goes to
   * onSection, and passes a file name to onLowLevelFile. That name is "low" plus the ID under the
   * samplereports path for sample data, and empty otherwise. Any exception ends the loop, is
   * logged and makes the result false; the result is true otherwise, including for an empty list.
   */
  public boolean collectLowLevelData(Vector idsWithData){
    String methodName = "getXmlLowlevelDataForReport";
    String currentSection = "";
    boolean dataWasFound = true;
    try{

      buildSerialInfo(); 

      for(int i = 0; i < idsWithData.size(); i ++){
        currentSection = (String) idsWithData.elementAt(i);

        reportWriter.setStep(13);

        onSection(currentSection);

        String filename = "";
        if(reportContext.getJobRequest().getDataSource().isSampleData() == true){
          filename = utilProductPaths.createDbPath("samplereports") + utilProductPaths.getFileSeparator() + "low" + currentSection;
        }

        onLowLevelFile(filename);

      }
    }
    catch(Exception e){
      ErrorRecorder.recordExceptionDetails(bundleName, methodName, e);
      if(logging.getInstance().perrReady()) logging.getInstance().perr(bundleName, methodName, "ERROR:" + e.toString());
      if(logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(bundleName, methodName, e);
      dataWasFound = false;
    }
    return(dataWasFound);
  }

  public void onLowLevelFile(String filename){
    return;
  }
}
