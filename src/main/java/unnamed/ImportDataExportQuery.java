/*
 * Builds an import-data export file in two passes. The constructor creates an ExportFileWriter
 * from the job request's output directory, name and format. isDataAvailable first runs a log file
 * import, then parses /high.xml from each war file in the job's timeframe with a SAX reader whose
 * content handler is bound to this query. getLowLevelData2 then gathers the low-level xml file
 * names of the groups found (and, when IP lookup is on, of each group's login names) and parses
 * every one of them from each war file. isSupported turns the current record in
 * AuditContext.reportWriter into an ExportRecord, while progress is shared through the
 * AuditContext counters and sapPassword, and cancelled or empty runs get one explanatory row.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import org.xml.sax.helpers.XMLReaderFactory;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;
import wc.utils.utilReportTypes;
import wc.utils.war.warFileHandler;

/**
 * This query is used to retrieve both high-level import
 * data records and low-level import data records and to
 * write them to an export file.
 */

public class ImportDataExportQuery extends QueryBase {

  /**
   * The name of this query.
   */

  public static final String QUERY_NAME="queryImportDataExport";

  /**
   * The writer of the export file.
   */

  private ExportFileWriter writer;

  /**
   * Creates the query and the writer of its export file.
   *
   * @param h_profilerPathValue The profile object.
   * @param l_AuditContext The input parameters for this query.
   */

  public ImportDataExportQuery (cfsCfgMaster h_profilerPathValue,
				ReportJob l_AuditContext) {

    // The writer is built here, and its constructor makes the output directory and opens the line
    // writer, so the output path is prepared as soon as the query exists; a format of "CSV"
    // selects CSV and any other value selects XML.
    profilerPathValue=h_profilerPathValue;
    cfgMaster=h_profilerPathValue;
    AuditContext=l_AuditContext;
    writer=new ExportFileWriter(AuditContext.getJobRequest().getOutputDirectory(),AuditContext.getJobRequest().getOutputName(),AuditContext.getJobRequest().getExportFormat());

  } // constructor-one

  /**
   * Imports the log files and then parses the high-level xml file
   * of every war file in the selected timeframe.
   *
   * @return True if no errors were encountered or false if they were.
   *
   */

  @Override
  public boolean isDataAvailable () {
    // Only labels this method's log entries.
    final String methodName = "getHighLevelData";
    boolean results=true;
    Vector filesInScope=null;
    String filePath="";
    String tempIp="";
    try {
      sapPassword.updateTiming(AuditContext);
      scopeAll[0] = utilReportTypes.getReportTypeInEnglish(AuditContext.getJobRequest().getReportType());
      sapPassword.formatStatus(10,scopeAll);
      sapPassword.setStep(11);
      // The import runs to completion before the war files for the timeframe are listed at the
      // next step, so the list is taken after the import has run; the job data set as parent ties
      // the import to this job.
      LogfileSearchJob l_importer = new LogfileSearchJob(profilerPathValue,null,true);
      l_importer.setParentJob (sapPassword.getJobData());
      l_importer.performJob();
      filesInScope = cfsCfgMaster.xmgr.getXmlForTimeframe(AuditContext.getJobRequest().getStartTime(),AuditContext.getJobRequest().getStopTime());
      // processedBytes holds the total war file size and is the denominator of the progress
      // figure, while estimatedTime adds each parsed file's size as the numerator; with files of
      // 300 and 700 bytes, progress after the first is taken from 300 against 1000.
      AuditContext.processedBytes = getTotalBytes(filesInScope);
      setProfilerLimits(AuditContext.processedBytes);
      // The reader, content handler and error handler are fields set up once here, before any war
      // file is parsed; the two features stop the reader from fetching external entities.
      xmlReader=XMLReaderFactory.createXMLReader();
      // External entities are never resolved.
      xmlReader.setFeature("http://xml.org/sax/features/external-general-entities",false);
      xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
      contentHandler=new ImportDataContentHandler(this);
      xmlReader.setContentHandler (contentHandler);
      errorHandler = new ImportDataErrorHandler ();
      xmlReader.setErrorHandler (errorHandler);
      if (logging.getInstance().pminReady()) logging.getInstance().pmin(QUERY_NAME,methodName,"number of war files("+filesInScope.size()+")");
      // The loop stops early as soon as sapPassword.isOk() turns false, so a cancelled job parses
      // no further war files.
      for (int loop=0; loop<filesInScope.size()&&sapPassword.isOk(); loop++) {
	currentWarFile = (LogfileData)filesInScope.elementAt (loop);
	// Sample mode reads war files from the sample reports directory; otherwise the path comes from
	// the file's configuration and the report's category type.
	if (AuditContext.getJobRequest().getOptions().isSampleMode()) filePath = utilProductPaths.createDbPath("samplereports")+utilProductPaths.getFileSeparator()+"xml"+utilProductPaths.getFileSeparator()+currentWarFile.getWarFileName();
	else filePath = utilProductPaths.createXmlCfgPath(currentWarFile.getConfiguration(),profilerPathValue.getTypeOfCategoriesForReport(),currentWarFile.getWarFileName());
	// A missing war file is only logged and adds nothing to progress.
	if (!FileUtils.fileExists(filePath)) {
	  if (logging.getInstance().pminReady()) logging.getInstance().pmin(QUERY_NAME,methodName,"WARNING:war file does not exist("+filePath+")");
	  continue;
	} // if
	try {
	  warFileHandler war = new warFileHandler(filePath);
	  if (logging.getInstance().pminReady()) logging.getInstance().pmin(QUERY_NAME,methodName,"war file("+(loop+1)+") of ("+filesInScope.size()+") opened("+currentWarFile.getWarFileName()+")");
	  // ALL_CATEGORIES keeps the high-level parse from being limited to one category.
	  parseSingle(war,"/high.xml",ALL_CATEGORIES);
	  war.close();
	  if (logging.getInstance().pminReady()) logging.getInstance().pmin(QUERY_NAME,methodName,"war file("+(loop+1)+") of ("+filesInScope.size()+") closed("+currentWarFile.getWarFileName()+")");
	}
	catch (IOException i_ex) {
	  if (logging.getInstance().perrReady()) logging.getInstance().perr(QUERY_NAME,methodName,"ERROR:bad warFilename("+filePath+")");
	  continue;
	}
	catch (Exception h_ex) {
	  if (logging.getInstance().perrReady()) logging.getInstance().perr(QUERY_NAME,methodName,"ERROR:bad warFilename("+filePath+")");
	  continue;
	}
        AuditContext.estimatedTime=AuditContext.estimatedTime + getWarFileBytes(filePath);
        AuditContext.setPercentCompleted((int)DateFormatter2.percent(AuditContext.estimatedTime,AuditContext.processedBytes));
	sapPassword.getJobData().setPercent(AuditContext.getPercentCompleted());
	sapPassword.setPercent(AuditContext.getPercentCompleted());
      } // for
      // On failure the result is false and a cancelled row is written and flushed; otherwise
      // progress is forced to 100, which covers any skipped files.
      if (sapPassword.isFailed()) {
	results=false;
	writeCancelledRecord();
      } else {
	if (logging.getInstance().pminReady()) logging.getInstance().pmin(QUERY_NAME,methodName,"number of ids found("+AuditContext.reportEngine.getGroups().size()+")");
	sapPassword.setPercent(100);
	sapPassword.updateTiming(AuditContext);
	// Only an unchanged "OK" status is downgraded: with status "OK" and processedCount 0 it
	// becomes "NO DATA", while any other status is kept.
	if (AuditContext.status.equals("OK")&&AuditContext.processedCount<=0) AuditContext.status = "NO DATA";
      } // if
    }
    catch (Exception ex) {
      // Any exception outside the per-file handling is recorded and logged, and the method returns
      // false.
      ErrorRecorder.recordExceptionDetails(QUERY_NAME,methodName,ex);
      if (logging.getInstance().perrReady()) logging.getInstance().perr(QUERY_NAME,methodName,"ERROR:warFilename("+filePath+")");
      if (logging.getInstance().perrReady()) logging.getInstance().perr(QUERY_NAME,methodName,"ERROR:"+ex.toString());
      if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(QUERY_NAME,methodName,ex);
      results=false;
    }
    return results;
  } // isDataAvailable

  /**
   * Collects the low-level xml files of the selected groups (and,
   * if enabled, of their login names) and parses them from every
   * war file in the selected timeframe, writing the export file.
   *
   * @param l_higherApplicationName The current visual name.
   * @param l_higherApplicationType The category index or -1 for all categories.
   * @return Always returns <i>null</i>.
   */

  @Override
  public Vector getLowLevelData2 (String l_higherApplicationName,int l_higherApplicationType) {

    String xmlTypePath="";
    // Nothing assigns results past this line, so the method returns null both after success and
    // after an exception.
    Vector results=null;
    String currentApplication="";
    if (logging.getInstance().pminReady()) logging.getInstance().pmin(QUERY_NAME,"getLowLevelData","param:currentVisualName("+l_higherApplicationName+"),catIndex("+l_higherApplicationType+")");

    try {
      Vector l_allLowXmlFiles = new Vector ();
      Object higherDataObject = null;
      // A group is skipped only when a category is given (not -1), filtering by category is on and
      // the group has no visits in it; with category 5 and the filter on, a group without visits
      // in 5 adds no files, while with -1 every group adds its files.
      for (GroupData dataObject : AuditContext.reportEngine.getGroups().values()) {
	if (sapPassword.isFailed ()) break;
	else if (l_higherApplicationType != -1 && AuditContext.getJobRequest().isFilterByCategory() && !dataObject.hasCategoryVisits(l_higherApplicationType)) continue;
	else {
	  Vector allLowXmlFilesForDataObjectName = getXmlLowFiles2(dataObject.getLabel ());
	  if (logging.getInstance().pmedReady()) logging.getInstance().pmed(QUERY_NAME,"getLowLevelData","current dataObject.name("+dataObject.getLabel()+"),xml files("+allLowXmlFilesForDataObjectName.size()+")");
	  for (int nextIndex = 0; nextIndex < allLowXmlFilesForDataObjectName.size(); nextIndex++) {
	    // The contains check keeps the list free of duplicates in order of first appearance, so a
	    // file shared by several groups is parsed once per war file.
	    if (!l_allLowXmlFiles.contains ((String)allLowXmlFilesForDataObjectName.elementAt(nextIndex))) l_allLowXmlFiles.addElement ((String)allLowXmlFilesForDataObjectName.elementAt(nextIndex));
	  } // for
	} // if
      } // for
      if (logging.getInstance().pminReady()) logging.getInstance().pmin(QUERY_NAME,"getLowLevelData","number of low-level xml data files found("+l_allLowXmlFiles.size()+")");
      // Right here we need to incorperate the name to IP lookup stuff
      // for the export class.
      if (AuditContext.getJobRequest().getSettings().isIpLookupEnabled()) {
	for (GroupData dataObject : AuditContext.reportEngine.getGroups().values()) {
	  if (sapPassword.isFailed ()) break;
	  if (logging.getInstance().pmedReady()) logging.getInstance().pmed(QUERY_NAME,"getLowLevelData","current dataObject.name("+dataObject.getLabel()+")");
	  if (l_higherApplicationType != -1 && AuditContext.getJobRequest().isFilterByCategory() && !dataObject.hasCategoryVisits(l_higherApplicationType)) continue;
	  else {
	    AuditContext.reportEngine.loginNames = AuditContext.reportEngine.getLoginNamesFor (dataObject.getLabel());
	    if (AuditContext.reportEngine.loginNames != null && !AuditContext.reportEngine.loginNames.isEmpty()) {
	      if (logging.getInstance().pmedReady()) logging.getInstance().pmed(QUERY_NAME,"getLowLevelData","lookup low-level data for ip based on login names("+AuditContext.reportEngine.loginNames.toString()+")");
	      Vector allIpLowXmlFiles = new Vector ();
	      for (int count=0;count<AuditContext.reportEngine.loginNames.size();count++) {
		currentApplication = (String)AuditContext.reportEngine.loginNames.elementAt(count);
		if (currentApplication==null||currentApplication.equals("")) continue;
		Vector allLowXmlFilesForDataObjectName = getXmlLowFiles2 (currentApplication);
		for (int nextIndex1 = 0; nextIndex1 < allLowXmlFilesForDataObjectName.size(); nextIndex1++) {
		  if (!l_allLowXmlFiles.contains ((String)allLowXmlFilesForDataObjectName.elementAt(nextIndex1))) l_allLowXmlFiles.addElement ((String)allLowXmlFilesForDataObjectName.elementAt(nextIndex1));
		} // for
	      } // for
	    } // if
	  } // if
	} // for
	if (logging.getInstance().pminReady()) logging.getInstance().pmin(QUERY_NAME,"getLowLevelData","number of low-level xml data files found("+l_allLowXmlFiles.size()+")");
      } // if
      // The war file list is fetched again, and progress now counts parse units rather than bytes:
      // 4 war files and 25 low-level files give 100 units, and each parse below adds 1 to
      // estimatedTime.
      Vector filesInScope=cfsCfgMaster.xmgr.getXmlForTimeframe(AuditContext.getJobRequest().getStartTime(),AuditContext.getJobRequest().getStopTime());
      AuditContext.estimatedTime=0;
      AuditContext.processedBytes=(long)filesInScope.size()*l_allLowXmlFiles.size();
      AuditContext.setPercentCompleted((int)DateFormatter2.percent(AuditContext.estimatedTime,AuditContext.processedBytes));
      sapPassword.getJobData().setPercent(AuditContext.getPercentCompleted());
      sapPassword.setPercent(AuditContext.getPercentCompleted());
      if (logging.getInstance().pminReady()) logging.getInstance().pmin(QUERY_NAME,"getLowLevelData","number of war files("+filesInScope.size()+"),low-level xml files("+l_allLowXmlFiles.size()+")");
      for (int loop1=0; loop1<filesInScope.size()&&sapPassword.isOk(); loop1++) {
	currentWarFile = (LogfileData)filesInScope.elementAt (loop1);
	if (AuditContext.getJobRequest().getOptions().isSampleMode()) xmlTypePath = utilProductPaths.createDbPath("samplereports")+utilProductPaths.getFileSeparator()+"xml"+utilProductPaths.getFileSeparator()+currentWarFile.getWarFileName();
	else xmlTypePath = utilProductPaths.createXmlCfgPath (currentWarFile.getConfiguration(), profilerPathValue.getTypeOfCategoriesForReport(), currentWarFile.getWarFileName());
	FileUtils l_locks = cfsCfgMaster.configFileEditor;
	// As in the high-level pass, sample mode reads the war file from the sample reports directory.
	if (!FileUtils.fileExists (xmlTypePath)) {
	  if (logging.getInstance().pminReady()) logging.getInstance().pmin(QUERY_NAME,"getLowLevelData","ERROR:war file does not exist("+currentWarFile.getWarFileName()+")");
	  continue;
	} // if
	try {
	  warFileHandler war = new warFileHandler(xmlTypePath);
	  if (logging.getInstance().pminReady()) logging.getInstance().pmin(QUERY_NAME,"getLowLevelData","xml files("+l_allLowXmlFiles.size()+") war file("+(loop1+1)+") of ("+filesInScope.size()+") opened("+currentWarFile.getWarFileName()+")");
	  String tempFileName=null;
	  // The inner loop also ends once reportEngine.hasData for the current filter turns false,
	  // which leaves that war file's remaining xml files unparsed and uncounted.
	  for (int loop2=0; sapPassword.isOk()&&AuditContext.reportEngine.hasData(AuditContext.getJobRequest().isFilterByCategory(),null,-1)&&loop2<l_allLowXmlFiles.size(); loop2++) {
	    tempFileName = (String)l_allLowXmlFiles.elementAt(loop2);
	    if (logging.getInstance().pmedReady()) logging.getInstance().pmed(QUERY_NAME,"getLowLevelData","parsing:file("+war.getFilename()+"->"+tempFileName+"),totalUrls("+AuditContext.lastStepTime+")");
	    // The requested category (or -1) is passed on, unlike the ALL_CATEGORIES of the high-level
	    // pass.
	    parseSingle(war,tempFileName,l_higherApplicationType);
            AuditContext.estimatedTime++;
            AuditContext.setPercentCompleted((int)DateFormatter2.percent(AuditContext.estimatedTime,AuditContext.processedBytes));
	    sapPassword.getJobData().setPercent(AuditContext.getPercentCompleted());
	    sapPassword.setPercent(AuditContext.getPercentCompleted());
	  } // for
	  war.close();
	  if (logging.getInstance().pminReady()) logging.getInstance().pmin(QUERY_NAME,"getLowLevelData","xml files("+l_allLowXmlFiles.size()+") war file("+(loop1+1)+") of ("+filesInScope.size()+") closed("+currentWarFile.getWarFileName()+")");
	}
	catch (IOException i_ex) {
	  if (logging.getInstance().perrReady()) logging.getInstance().perr(QUERY_NAME,"getLowLevelData","ERROR:bad warFilename("+xmlTypePath+")");
	}
	catch (Exception h_ex) {
	  if (logging.getInstance().perrReady()) logging.getInstance().perr(QUERY_NAME,"getLowLevelData","ERROR:bad warFilename("+xmlTypePath+")");
	}
      } // for
      if (logging.getInstance().pminReady()) logging.getInstance().pmin(QUERY_NAME,"getLowLevelData","export pathname("+writer.getFilePath()+")");
      // The writer is flushed and stopped even for a cancelled job; writeCancelledRecord then
      // writes its row and requests the flush and stop again.
      writer.finishWriting();
      if (sapPassword.isFailed()) {
	writeCancelledRecord();
      } // if
    }
    catch (Exception ex) {
      if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(QUERY_NAME,"getLowLevelData",ex);
      results = null;
    }
    // This runs after success and after an exception alike; when the job failed the export file is
    // deleted.
    writer.closeFile(sapPassword.isFailed());
    return results;
  } // getLowLevelData

  /**
   * Writes the current low-level record to the export file if it
   * is included in this export.
   *
   * @return Always returns true.
   */

  @Override
  public boolean isSupported () {
    boolean results = true;
    // A row is written only for records that getSampleReports accepts, and true is returned either
    // way.
    if (getSampleReports()) {
      ExportRecord writerData = new ExportRecord (writer.getRowTemplate());
      writerData.setBytes(AuditContext.reportWriter.getTimestamp());
      writerData.setLogin(AuditContext.reportWriter.getLogin());
      writerData.setIpAddress(AuditContext.reportWriter.getIpAddress());
      writerData.setCategoryName(AuditContext.reportWriter.getCategoryName());
      // The category's id is mapped by setClassification to Acceptable, Unacceptable or Neutral,
      // and to UNKNOWN for any other id.
      writerData.setClassification(listhackInterface.getInstance().getCategoryId(AuditContext.reportWriter.getCategoryIndex()));
      // The same inclusion test picks "Visit" when true and "Hit" when false.
      writerData.setVisitOrHit(isIncluded(AuditContext.reportWriter));
      writerData.setDateTime(writer.formatTimestamp(AuditContext.reportWriter.getTimestamp()));
      // Domain and URL are XML-escaped for both formats, and a CSV row then quotes any value
      // holding a comma, quote or line break.
      writerData.setDomain(XmlUtil.escape(AuditContext.reportWriter.getDomain()));
      writerData.setUrl(XmlUtil.escape(AuditContext.reportWriter.getUrl()));
      // When dirtyFlag is set and the category is not read-only, domain and URL are both replaced
      // by the evaluation statement formatted with the category key.
      if (profilerPathValue.dirtyFlag&&!listhackInterface.getInstance().isCategoryReadOnly(AuditContext.reportWriter.getCategoryIndex())) {
	Object[] parameters = new Object[1];
	parameters[0]=listhackInterface.getInstance().getCategoryKey(AuditContext.reportWriter.getCategoryIndex());
	writerData.setDomain(XmlUtil.escape(utilProperties.format(ReportStrings.evaluationUrlStatement,parameters)));
	writerData.setUrl(XmlUtil.escape(utilProperties.format(ReportStrings.evaluationUrlStatement,parameters)));
      } // if
      writerData.setBytes(AuditContext.reportWriter.getBytes());
      writerData.setResultCode(AuditContext.reportWriter.getResultCode());
      writer.writeRecord(writerData);
    } // if
    return results;
  } // isSupported

  /**
   * Determines whether the current low-level record belongs to
   * this export.
   *
   * @return True if the record is included or false if otherwise.
   */

  public boolean getSampleReports () {
    // An included record needs reportEngine data for its category; a record that is not included
    // passes under the same test only when filtering by category is off, so with the filter on it
    // is always rejected.
    boolean results=false;
    if (isIncluded(AuditContext.reportWriter)) {
      if (AuditContext.reportEngine.hasData(AuditContext.reportWriter.getCategoryIndex())) results = true;
    } else if (!AuditContext.getJobRequest().isFilterByCategory()) {
      if (AuditContext.reportEngine.hasData(AuditContext.reportWriter.getCategoryIndex())) results = true;
    } // if
    return results;
  } // getSampleReports

  /**
   * This method writes a no-data record to the export file and closes it.
   */

  @Override
  public void onQueryEnd () {
    // Writes a single row carrying a message in the login slot, with classification -1 (UNKNOWN),
    // "Hit", a timestamp of 0 and a byte count of 0, then flushes and closes the file without
    // deleting it; the empty strings stay empty because only setLogin swaps in "-".
    if (logging.getInstance().pdebugReady()) logging.getInstance().pdebug(QUERY_NAME,"noData","This export contains no data.");
    ExportRecord writerData = new ExportRecord (writer.getRowTemplate());
    writerData.setLogin("No data was found for this export. Please make sure that Import Data exists for the timeframe you selected. Also check the export parameters and consider expanding them to capture the export data you are expecting.");
    writerData.setIpAddress("");
    writerData.setCategoryName("");
    writerData.setClassification(-1);
    writerData.setVisitOrHit(false);
    writerData.setDateTime(writer.formatTimestamp(0));
    writerData.setDomain("");
    writerData.setUrl("");
    writerData.setBytes(0);
    writerData.setResultCode("");
    writer.writeRecord(writerData);
    writer.finishWriting();
    writer.closeFile(false);
  } // onQueryEnd

  /**
   * This method writes a cancelled record to the exported file.
   */

  public void writeCancelledRecord () {
    // Builds the same shape of row as onQueryEnd but leaves the file open, so closing it is up to
    // the caller.
    if (logging.getInstance().pdebugReady()) logging.getInstance().pdebug(QUERY_NAME,"cancelled","This export was cancelled.");
    ExportRecord writerData = new ExportRecord (writer.getRowTemplate());
    writerData.setLogin("This export was cancelled.");
    writerData.setIpAddress("");
    writerData.setCategoryName("");
    writerData.setClassification(-1);
    writerData.setVisitOrHit(false);
    writerData.setDateTime(writer.formatTimestamp(0));
    writerData.setDomain("");
    writerData.setUrl("");
    writerData.setBytes(0);
    writerData.setResultCode("");
    writer.writeRecord(writerData);
    writer.finishWriting();
  } // writeCancelledRecord

  /**
   * Returns the location of the export file.
   *
   * @return The fully-qualified path to the location of the export file.
   */

  @Override
  public String getQueryName () {
    // The export file's path is returned in place of QUERY_NAME.
    return writer.getFilePath();
  } // getQueryName

} // ImportDataExportQuery
