package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;
import wc.utils.utilReportTypes;
import wc.utils.war.warFileHandler;

/**
 * LogfileImporter - imports raw logfiles into the high and low level xml archives of the war file.
 */
public class LogfileImporter extends RecordSink
{
  private static final String MODULE_NAME = "queryLogsImporter";

  // shared
  private HashMap<String,ImportHourlyBuffer> highBuffers       = null; //buffer directing activity records parsed
  private HashMap<String, LogImportDiskBuffer> highDiskFiles     = null; //record flushed to disk
  private HashSet<String> highFileNames       = null;
  private int         highMemoryLimit        = -1;
  private int         highDiskWrites         = -1;   //the number of writes to disk
  private long        highDiskBytes          = -1;   //the number of bytes written to disk
  private long        lastHighFlushBytes     = -1;   //the number of bytes written by the last flush
  private long        highMemoryBytes        = -1;   //the number of bytes in memory

  private HashMap<String, ImportHourlyBuffer> lowBuffers   = null;    //buffer directing activity records parsed
  private HashMap<String, LogImportDiskBuffer> lowDiskFiles       = null;    //record flushed to disk
  private HashSet<String>   lowFileNames          = null;
  private int        lowMemoryLimit          = -1;
  private int        lowDiskWrites           = -1;
  private long       lowDiskBytes            = -1;
  private long       lastLowFlushBytes       = -1;   //the number of bytes written by the last flush
  private long       lowMemoryBytes          = -1;   // the number of bytes in memory
  private String extraInfo = "";
  private static final int DEFAULT_FLAG = 1;
  private warFileHandler warFile = null;

  private static final String BLUE_FONT_START = "<FONT COLOR=blue>";
  private static final String BLUE_FONT_END = "</FONT>";
  private static final String ORANGE_FONT_START = "<FONT COLOR=#FF6600>";
  private static final String ORANGE_FONT_END = "</FONT>";

  private RecordWriter recordWriter = null;

  // the log being imported, the status writer with its message arguments, and the log's own parser
  private LogfileData logfileData = null;
  private ReportWriter reporter = null;
  private LogfileParser parser = null;
  private int filterModeValue = -99;

  public LogfileImporter(cfsCfgMaster cfgMaster)
  {
    this.cfgMaster = cfgMaster;
    // the xml tags the import writes are read from the properties once, as the import data delete does
    XmlTagsDb.initialize();
    // errorDataRecordsFileName() is used as the initial capacity of every map and set here, and by
    // getBufferCapacity.
    this.highBuffers       = new HashMap<String,ImportHourlyBuffer>(this.cfgMaster.errorDataRecordsFileName());
    this.highDiskFiles     = new HashMap<String, LogImportDiskBuffer>(this.cfgMaster.errorDataRecordsFileName());
    this.highFileNames     = new HashSet<String>(this.cfgMaster.errorDataRecordsFileName());
    this.highDiskWrites    = 0;
    this.highDiskBytes     = 0;
    this.lastHighFlushBytes = 0;
    this.highMemoryBytes   = 0;

    this.lowBuffers       = new HashMap<String,ImportHourlyBuffer>(this.cfgMaster.errorDataRecordsFileName());
    this.lowDiskFiles     = new HashMap<String, LogImportDiskBuffer>(this.cfgMaster.errorDataRecordsFileName());
    this.lowFileNames     = new HashSet<String>(this.cfgMaster.errorDataRecordsFileName());
    this.lowDiskWrites    = 0;
    this.lowDiskBytes     = 0;
    this.lastLowFlushBytes = 0;
    this.lowMemoryBytes   = 0;

    // low level memory limit comes from the configuration in MB, the high level gets a tenth of it
    this.lowMemoryLimit = this.cfgMaster.dataSourceType() * 1024 * 1024;
    this.highMemoryLimit = this.lowMemoryLimit / 10;
  } //LogfileImporter

  @Override
  public void setOutputWriter(ReportWriter writer)
  {
    super.setOutputWriter(writer);
    this.reporter = writer;
  }

  @Override
  public boolean rawLogsToXml2()
  {
    String valueDebugTTL = "";
    long   counter       = 0;
    boolean isProblemFound = false;
    boolean readStatus = true;

    try
    {
      //reset the disk write statistics of the high and low levels
      highDiskWrites = 0;
      highDiskBytes  = 0;

      lowDiskWrites  = 0;
      lowDiskBytes   = 0;
      //this process works in an initialized web directory.
      this.clearXmlWebDirectory(); //clean it up if it has any testing files in it...

      //the timer that keeps the total time
      RequestTimer importTimer = new RequestTimer();

      this.queryContext.startTimeMillis = DateUtil.nowMillis();
      super.reportArgs[0]   = utilReportTypes.getReportTypeInEnglish(this.queryContext.getRequest().getReportType());

      this.reporter.formatStatus(10, super.reportArgs);
      this.reporter.setStep(2);

      this.logfileData = this.queryContext.getRequest().getLogfileData();

      if (this.logfileData == null)
      {
        isProblemFound = true;
        if(logging.getInstance().perrReady())
        {
          logging.getInstance().perr(this.MODULE_NAME,"rawLogsToXml","ERROR:utilLogfileData object is NULL.");
        }
      }
      // start and stop are both 0 when there is nothing new to import; a log of one record (or of
      // one second) has start = stop, the time of its records
      else if(this.logfileData.getImportStop() == 0)
      {
        isProblemFound = true;
        if(logging.getInstance().perrReady())
        {
          logging.getInstance().perr(this.MODULE_NAME,"rawLogsToXml","ERROR:utilLogfileData object has the import start=stop.");
        }
      }
      else
      {
        //in this case, the format needs to be looked up
        this.logfileConfig = LogConfigRegistry.getInstance().getConfig(
            cfsCfgMaster.xmgr.getTypeOfProxyByUid(this.logfileData));
        if( this.logfileConfig == null && this.logfileData.getFilter() == null)
        {
          isProblemFound = true;
          if(logging.getInstance().perrReady())
          {
            logging.getInstance().perr(this.MODULE_NAME,"rawLogsToXml","ERROR:utilLogfileData object has no LogfileConfiguration object (" +
            cfsCfgMaster.xmgr.getTypeOfProxyByUid(this.logfileData) + ").");
          }
        }
        else if(this.logfileConfig != null && logging.getInstance().pminReady())
        {
          logging.getInstance().pmin( this.MODULE_NAME,"rawLogsToXml","LogfileConfiguration: " + this.logfileConfig.configNameGet() );
        } //if
      }

      //there was a problem in the header processing
      if( isProblemFound )
      {
        if(logging.getInstance().pminReady())
        {
          logging.getInstance().pmin( this.MODULE_NAME , "rawLogsToXml", "ERROR:logs not found") ;
        } //if

        //there are no raw log files, so indicate that
        this.queryContext.status = "NO LOGFILES";
      }
      else
      {
        this.reporter.setStep(3) ;

        //set up the query statistics for logs
        this.queryContext.totalBytes  = this.logfileData.getSize() ;

        this.reporter.setStep(5) ;

        if(logging.getInstance().pminReady())
        {
          logging.getInstance().pmin(this.MODULE_NAME, "rawLogsToXml", "Total Raw Bytes For Import-> " + this.queryContext.totalBytes) ;
        } //if

        if( this.queryContext.totalBytes <= 0 )
        {
          this.queryContext.status = "NO DATA";
          if(logging.getInstance().pminReady())
          {
            logging.getInstance().pmin(this.MODULE_NAME,"rawLogsToXml", "ERROR:" + this.queryContext.status) ;
          } //if
          isProblemFound = true ;
        }
        else
        {
          if(logging.getInstance().pminReady())
          {
            logging.getInstance().pmin(MODULE_NAME, "rawLogsToXml",               //method
                "Total Bytes(" + this.queryContext.totalBytes + ")," +
                "Update Percentage(" + this.queryContext.updatePercentage + ")");
          }
        } //end if

        //compute the percent update based on total bytes
        setProfilerLimits(this.queryContext.totalBytes);

        //profiler support structure
        RequestTimer stepTimer = new RequestTimer();

        stepTimer.restart();

        if( ! isProblemFound )
        {
          String currentLogFile = logfileData.getLogfileName();
          if(logging.getInstance().pminReady())
          {
            logging.getInstance().pmin(this.MODULE_NAME, "rawLogsToXml","currentLogFile(" + currentLogFile + ")");
          } //if

          String warFilePath = utilProductPaths.createXmlCfgPath(logfileData.getConfiguration(),
              listhackInterface.getInstance().getListName(), logfileData.getCfgName());

          if (logging.getInstance().pdebugReady())
          {
            logging.getInstance().pdebug(this.MODULE_NAME, "rawLogsToXml",
                "War file name (" + warFilePath + ")");
          }

          //the temporary name of the war file
          String warFileNameTemp = FileUtils.getTildePath(warFilePath);

          //delete the temporary file with the same name if it already exists
          if(!FileUtils.deleteFile(warFileNameTemp))
          {
            //a failed delete is only reported, the import goes on
            if(logging.getInstance().perrReady())
            {
              logging.getInstance().perr(this.MODULE_NAME,"rawLogsToXml", "ERROR:delete previous temp war file failed") ;
            } //if
          } //if

          // The existing archive is moved to the temp name so the import appends to earlier data.
          // The permanent name is freed so openUserAuditFile can rename the temp back onto it.
          if( cfsCfgMaster.configFileEditor.exists(warFilePath) )
          {
            //copy it to a temp name
            if( !FileUtils.copyFile(warFilePath, warFileNameTemp) )
            {
              if(logging.getInstance().perrReady())
              {
                logging.getInstance().perr(this.MODULE_NAME,"rawLogsToXml", "ERROR:unable to copy(" + warFilePath + ") to(" + warFileNameTemp + ")") ;
              } //if
              readStatus = false;
            } //if
            else
            {
              //delete the old one to allow it to be rewritten
              if(!FileUtils.deleteFile(warFilePath))
              {
                if(logging.getInstance().perrReady())
                {
                  logging.getInstance().perr(this.MODULE_NAME,"rawLogsToXml", "ERROR:copied to temp but unable to delete(" + warFilePath + ")") ;
                } //if
              } //if
            } //if
          } //if

          // All archive writes during the parse go to this temp handler. It must be closed before
          // the rename below.
          this.warFile = new warFileHandler(warFileNameTemp);

          readStatus = readStatus && ((this.logfileConfig != null) ? this.parseWithNewParser() : this.parseSingleLogfile());

          this.warFile.close();

          // The temp file is renamed back only after a full, uncancelled read. On failure or
          // cancel the web directory is cleared and the imported times are reset instead.
          if(readStatus && !this.reporter.isCancelled())
          {
            //rename the temp to the permanent
            if( ! openUserAuditFile(warFilePath) )
            {
              if(logging.getInstance().perrReady())
              {
                logging.getInstance().perr(this.MODULE_NAME,"rawLogsToXml", "ERROR:renaming temp war file, exit gracefully");
              } //if

              this.clearXmlWebDirectory();

              readStatus = false;
              this.logfileData.clearImportedTimes();
              this.logfileData.commit();
            } //if
            else if(logging.getInstance().pmedReady())
            {
              logging.getInstance().pmed(this.MODULE_NAME, "rawLogsToXml", "OK. war temp file renamed.");
            } //if

            //the Data Manager Record to indicate the times imported
            if(readStatus && !cfsCfgMaster.xmgr.setImportedTimes(this.logfileData,
               listhackInterface.getInstance().getBornOnDate(),
               this.logfileData.getImportStart(),
               this.logfileData.getImportStop(),
               DateUtil.nowMillis()))
            {
              if(logging.getInstance().perrReady())
              {
                logging.getInstance().perr(this.MODULE_NAME,"rawLogsToXml", "ERROR:the import data manager was unable " +
                "to set the imported times for(" + this.logfileData.getLogfileName() + ")");
              } //if
            } //if
            else if(readStatus)
            {
              this.reporter.getJobData().setValue("logfile", this.logfileData.getLogfileName()); //value

              this.reporter.getJobData().setValue("importStartTime", "" + this.logfileData.getImportStartTime()); //tag,value
              this.reporter.getJobData().setValue("importStopTime", "" + this.logfileData.getImportStopTime()); //tag,value

              this.reporter.getJobData().setValue("dateImported", "" + this.logfileData.getDateImported()); //tag,value

              //put the update in memory
              cfsCfgMaster.xmgr.putConfiguredData();

              this.logfileData.setXmlLogfiles(cfsCfgMaster.xmgr.getXmlLogfiles(logfileData.getConfiguration()));

              this.logfileData.commit();

              if(logging.getInstance().pmedReady())
              {
                logging.getInstance().pmed(this.MODULE_NAME, "rawLogsToXml", "the import data manager set the imported times for(" + this.logfileData.getLogfileName() + ")");
              } //if

              if(logging.getInstance().pminReady())
              {
                logging.getInstance().pmin(this.MODULE_NAME, "rawLogsToXml",               //method
                     "log(" + this.logfileData.getLogfileName() + "),imported in " + stepTimer.describe());
              } //if

              loggingEvent.system("log(" + this.logfileData.getLogfileName() + "),imported in " + stepTimer.describe());

              this.queryContext.stats.complete();

              this.reporter.updateTiming(this.queryContext);

            } //if
          } //if
          else
          {
            if(!readStatus)
            {
              if(logging.getInstance().perrReady())
              {
                logging.getInstance().perr(this.MODULE_NAME,"rawLogsToXml","ERROR:problems:lets exiting gracefully for(" +
                this.logfileData.getLogfileName() + ")");
              } //if
            } //if
            else
            {
              if(logging.getInstance().pminReady())
              {
                logging.getInstance().pmin(this.MODULE_NAME,"rawLogsToXml","Cancelling:lets exiting gracefully for(" +
                this.logfileData.getLogfileName() + ")");
              } //if
            } //if

            //there is no need for the web dir if we didn't flush anything out
            this.clearXmlWebDirectory();

            // The records are not read.
            this.logfileData.clearImportedTimes();

            this.logfileData.commit();

            if(this.reporter.isCancelled())
            {
              if(logging.getInstance().pminReady())
              {
                logging.getInstance().pmin(this.MODULE_NAME,"rawLogsToXml", "CANCELLED import of log (" + this.logfileData.getLogfileName() + ")"); //message
              } //if

              loggingEvent.system("cancelled log(" + this.logfileData.getLogfileName() + ")");
            } //if

          } //end if

        } //end if

        this.profilerUpdate(0, "rawLogsToXml", valueDebugTTL, readStatus);

        if(logging.getInstance().pminReady())
        {
          logging.getInstance().pmin(this.MODULE_NAME, "rawLogsToXml",               //method
               "->Total Time Importing Data:ms(" + importTimer.describe() + ")," +
               "clock(" + this.queryContext.importClock + ")," +
               "bytes(" + this.queryContext.totalBytes + ")");
        } //if

      } //end if
    } //end try
    catch (Exception ex)
    {
      // Any exception marks the import as failed. An error mail is sent only when error mail is
      // enabled in the configuration.
      readStatus = false;
      loggingEvent.systemError("log(" + this.logfileData.getLogfileName() + ") failed to be imported");

      //if there is a Exception, report it to the error logs
      if(logging.getInstance().perrReady())
      {
        logging.getInstance().perrStackTrace(this.MODULE_NAME,"rawLogsToXml",ex);
      } //if

      StringBuffer errorMsg = new StringBuffer();
      StringBuffer errorSubject = new StringBuffer();

      // The server name prefixes the subject only when it is enabled and differs from the default
      // "product title + version" name.
      if(this.cfgMaster.useServerNameInEmail() &&
        !this.cfgMaster.getServerName().equals(cfsCfgMaster.licenseFeatures.getProductTitle() + " " +
          cfsCfgMaster.licenseFeatures.getVersion()))
      {
        errorSubject.append(this.cfgMaster.getServerName());
        errorSubject.append(": ");
      } //if
      errorSubject.append(cfsCfgMaster.licenseFeatures.getProductName());
      errorSubject.append(" : Import Data Error");
      errorMsg.append("\n");
      errorMsg.append("The Import Data Process failed for logfile: "); 
      errorMsg.append(this.logfileData.getDisplayName());
      errorMsg.append(".");
      errorMsg.append("\n");
      errorMsg.append("Reason: "); 
      errorMsg.append(ex.toString());
      errorMsg.append(". (Exact reason unknown.)");
      errorMsg.append("\n");
      errorMsg.append("Solution: ");
      errorMsg.append("Verify your Import Data and Logfile Storage devices are running properly.");
      errorMsg.append("\n");

      if(logging.getInstance().pminReady())
      {
        logging.getInstance().pmin(this.MODULE_NAME,"rawLogsToXml",errorMsg.toString());
      } //if

      if(this.cfgMaster.isErrorEmailEnabled())
      {
        int timeout = 25;
        // 25 seconds is the fallback when the configured SMTP timeout does not parse.
        timeout = DateFormatter2.parseInt(timeout, this.cfgMaster.getSmtpTimeout());
        Defaults defaults = new Defaults(timeout);

        if(!defaults.sendMail( this.cfgMaster.getSmtpHost(),
                          this.cfgMaster.getEmailFrom(),
                          this.cfgMaster.getEmailTo(),
                          errorSubject.toString(),
                          "",
                          errorMsg.toString(),
                          (this.cfgMaster.getSmtpUser().equals("NOT_SET") ? null : this.cfgMaster.getSmtpUser()),
                          (this.cfgMaster.getSmtpPassword().equals("NOT_SET") ? null : this.cfgMaster.getSmtpPassword())))
        {
          if(logging.getInstance().perrReady())
          {
            logging.getInstance().perr(this.MODULE_NAME,"rawLogsToXml","ERROR:email to customer failed. errorMsg(" + errorMsg.toString() + ")");
          } //if
        } //if
      } //if
    } //end try
    return readStatus;
  } //rawLogsToXml

  @Override
  public boolean parseWithNewParser()
  {
    int flag = 0;
    String logName = this.logfileData.getLogfileName();
    long startTime = this.logfileData.getImportStart();
    long stopTime = this.logfileData.getImportStop();

    long bytesRead = -1;

    Object[] msgArgs = new Object[1];
    boolean success = true;

    try
    {
      if (logging.getInstance().pminReady())
      {
        logging.getInstance().pmin(this.MODULE_NAME, "parseSingleLogfileConfiguration",
             "Log(" + logName + ")," +
             "Start(" + DateUtil.formatLongWithAmPm(startTime) + ")," +
             "Stop(" + DateUtil.formatLongWithAmPm(stopTime) + ")");
      }

      this.logfileData.beginImport();
      msgArgs[0] = FileUtils.getFilename(logName);
      FileSource fs = 
          new FileSource(new File(logName), CompressedFileHelper.isCompressed(logName));
      LogfileTextParser parser =
          LogReaderFactory.createLineReader(this.logfileConfig, fs);

      LogRecordImportQuery importQuery = 
          new LogRecordImportQuery(this.queryContext.record, startTime, stopTime, this,
              (this.logfileConfig.headerStartsWithGet() != null), parser.getState()); 
  
      parser.addListener(importQuery);
      parser.addObserver(new ProgressListener(reporter, reporter.getJobData(), queryContext));
      
      if (cfgMaster.isImportingDashboard())
      {
        recordWriter = new RecordWriter(1000, cfgMaster.isImportingDashboardUseBulk(),
          cfgMaster.isImportingDashboardUseLinking());

        importQuery.setRecordId(this.logfileData.getReportId());
   
        recordWriter.setWarFile(warFile);
        importQuery.setRecordWriter(recordWriter);
      }
      
      this.reporter.formatStatus(9, msgArgs);
        
      try
      {
        // A LogParseException is rethrown unchanged into the outer catch, which treats it like any
        // other failure.
        parser.parse(); //starts the IO
      }
      catch(LogParseException lpe)
      {
        throw lpe;
      }
      
      // The writer holds up to 1000 records, so the tail left after parsing must be flushed and
      // committed here, or it is lost.
      if (cfgMaster.isImportingDashboard())
      {
        //one last write to disk to dispose of the rest of the records
        recordWriter.flush();
        recordWriter.commit();
      }
      

      // This pushes every high- and low-level buffer still in memory into the war file. Its result
      // decides the method's result.
      boolean sampleSuccess = loadSampleLogs();
      success &= sampleSuccess;
      // clear the parse buffers
      this.queryContext.clearBuffers();
      this.resetState();
    } catch(Throwable all)
    {
      //roll back the summary totals of this report
      all.printStackTrace(System.out);
      DbHelper.deleteSummaryTotalsFromLogs(logfileData.getReportId());
      return false;
    }
    finally
    {
      // The record writer is released and dropped on every path. A SQLException during release is
      // ignored, so it cannot hide the result.
      if (cfgMaster.isImportingDashboard())
      {
        try
        {
         
          if(recordWriter!=null)
          {
            recordWriter.release(); 
          }
          
        } catch (SQLException se) {
          //do nothing for now.
        }

        recordWriter = null;
      }


      // logfileData is committed whether the parse succeeded or not.
      this.logfileData.commit();
    }
    return success;
  }

  /**
   * This reads the logfile record by record, filters each record, fills the low-level buffers and
   * writes the archives at every new timeframe. It returns true only when the parse ended normally
   * and the final flush succeeded.
   */
  @Override
  public boolean parseSingleLogfile()
  {
    String inputRecord             = "";     //the record of the log
    int flag = -1;
    long     recordCount           = 0;      //the number of records read from the logfile
    boolean readStatus             = true;
    boolean writeStatus            = true;
    Object[]     msgArgs                            = new Object[1];   //the arguments to the report type

    String logName = this.logfileData.getLogfileName();
    long   startTime = this.logfileData.getImportStart();
    long   stopTime  = this.logfileData.getImportStop();

    StringBuffer sOut = new StringBuffer();
    StringBuffer sErr = new StringBuffer();

    // statusSuccess tells how the parse ended, updateDone is the result returned
    boolean statusSuccess;
    boolean updateDone;
    long reportId = -1;

    try
    {
      if (logging.getInstance().pminReady())
      {
        logging.getInstance().pmin(this.MODULE_NAME, "parseSingle",
            "Log(" + logName + ")," +
            "Start(" + DateUtil.formatLongWithAmPm(startTime) + ")," +
            "Stop(" + DateUtil.formatLongWithAmPm(stopTime) + ")");
      }

      String tableName = cfsCfgMaster.xmgr.getTypeOfProxyByUid(this.logfileData);

      this.logfileData.beginImport();

      if (this.cfgMaster.isImportingDashboard())
      {
        recordWriter = new RecordWriter(1000, cfgMaster.isImportingDashboardUseBulk(),
          cfgMaster.isImportingDashboardUseLinking());
        reportId = this.logfileData.getReportId();
        recordWriter.setWarFile(warFile);
      }

      this.parser = this.logfileData.getFilter();
      this.parser.setCurrentLogfile(logfileData);
      // a log read back from its configuration at the start gets its parse settings here, as the search gives a new one
      this.logfileData.passesFilter();

      msgArgs[0] = FileUtils.getFilename(logName);

      boolean queryCancelled = false; //flag for signaling cancelled query
      boolean importingHeader = this.parser.hasHeader();

      // Database sources are first dumped to a temporary text file, "msde.txt" in the temp
      // directory under a tilde path. That file is parsed like a logfile and deleted at the end.
      if (this.logfileData.isMsde())
      {
        // the msde data is read from a temporary text file
        logName = FileUtils.getTildePath(this.cfgMaster.getTempDirectory() + (utilProductPaths.getFileSeparator() +
            "msde.txt"));

        if(!((IsaDatabase)this.logfileData.getDataSource()).
            isDatabaseReady(this.logfileData.getDisplayName(), logName))
        {
          if(logging.getInstance().perrReady())
          {
            logging.getInstance().perr(this.MODULE_NAME, "parseSingle",
              "ERROR:unable to retrieve data from msde database(" + this.logfileData.getDisplayName() + ")");
          } //if
        }
        else if(logging.getInstance().pdebugReady())
        {
          logging.getInstance().pdebug(this.MODULE_NAME, "parseSingle",
            "OK:retrieved data from msde database(" + this.logfileData.getDisplayName() + ")");
        }
      } //if

      ConfigFile logFile = new ConfigFile(logName);
      // open the log file for reading
      if (!this.queryContext.fileManager.open(logFile))
      {
        readStatus = false;
        queryCancelled = true;
        if(logging.getInstance().perrReady())
        {
          logging.getInstance().perr(this.MODULE_NAME, "parseSingle",
              "ERROR:Unable to open logfile for reading (" + logName + ")");
        }
      }
      else
      {
        if(logging.getInstance().pminReady())
        {
          logging.getInstance().pmin(this.MODULE_NAME, "parseSingle",
              logName + " is size:" + this.logfileData.getSize());
        } //if
        this.queryContext.totalFileBytes += this.logfileData.getSize();

        //now have the size of the reading file, so display the description
        this.reporter.formatStatus(9, msgArgs);
      }

      this.parser.prepareParse();

      // an XML log (Firebox XML) is read element by element by its content handler, not by line
      if (this.logfileData.isXmlEngine() && readStatus)
      {
        this.importXmlLogfile(logName);
        inputRecord = null;
      }

      // now parse all records in log
      while (
          (!this.logfileData.isXmlEngine()) &&
          (queryCancelled == false) &&
          (this.reporter.isRunning()) &&
          (readStatus))
      {
        // A failed write to the low buffers stops the read at the next record.
        if (writeStatus == false)
        {
          break;
        }

        inputRecord = this.parser.readLine(logFile);

        // A null record means end of input. A record starting with "ERROR" is a read error
        // reported by the parser. Both stop the loop, and the status chain below tells them apart.
        if (inputRecord == null)
        {
          break;
        }
        else if (inputRecord.startsWith("ERROR"))
        {
          break;
        }

        recordCount++;

        //adjust the count to not exceed the message bytes
        if (this.logfileData.isMsde() || this.logfileData.isSql()) //msde or sql
        {
          this.queryContext.bytesRead += 1; ///db rows
        }
        else
        {
          this.queryContext.bytesRead += inputRecord.length(); // file size in bytes
        }

        // this is essentially the progress indicator
        this.queryContext.setPercent(
            (int)DateFormatter2.percent(
                (double)this.queryContext.bytesRead,
                (double)this.queryContext.totalBytes));

        this.reporter.getJobData().setPercent(this.queryContext.getPercent());
        // The full progress refresh runs only every dotLimit records, to keep the per-record cost
        // low.
        if ((recordCount % QueryMaster.dotLimit) == 0)
        {
          this.reporter.updateTiming(this.queryContext);
          this.reporter.getJobData().setPercent(this.queryContext.getPercent());
          this.reporter.setPercent(this.queryContext.getPercent());
          this.reporter.formatStatus(1, new Object[0]) ;
        } //end if

        // The progress is updated before the parse, so a crash shows how far it got
        if (this.queryContext.totalBytes <= 0)
        {
          this.queryContext.percentRemainder = 0;
        }
        else
        {
          // IEEEremainder rounds the quotient to the nearest integer, with ties going to the even
          // one, so the result can be negative. For example, bytesRead 250 of totalBytes 1000 with
          // updatePercentage 10 gives 25.0 % 10, which is 5.0, but 35.0 gives -5.0.
          this.queryContext.percentRemainder = Math.IEEEremainder(
              ((double)this.queryContext.bytesRead/
                  (double) this.queryContext.totalBytes) * 100.0,
              this.queryContext.updatePercentage);
        }

        this.profilerUpdate(recordCount, "parseSingle", inputRecord,   //method
            readStatus);

        this.queryContext.stats.recordsRead++;

        // Only the very first record is taken as the header, and only when the parser reports one.
        if(importingHeader)
        {
          importingHeader = false;
          queryContext.stats.recordsNotUsed++;
          queryContext.stats.headerRecords++;
          if(logging.getInstance().pmedReady())
          {
            logging.getInstance().pmed(this.MODULE_NAME, "parseSingle", "HEADER record not used.");
          } //if
          continue;
        } //if

        //check each record before it is parsed

        if( ! this.parser.verifyRecord(inputRecord) )
        {
          this.queryContext.stats.errorRecords++;
          this.queryContext.stats.recordsNotUsed++;
          this.queryContext.stats.invalidRecords++;

          if(logging.getInstance().pmedReady())
          {
            logging.getInstance().pmed(this.MODULE_NAME, "parseSingle", tableName + ":ERROR:verifyRecord");
          } //if
          continue;
        } //if

        if(!this.parser.verifyRecordLogfileSpecific(inputRecord))
        {
          this.queryContext.stats.errorRecords++;
          this.queryContext.stats.recordsNotUsed++;
          this.queryContext.stats.invalidRecords++;

          if(logging.getInstance().pmedReady())
          {
            logging.getInstance().pmed(this.MODULE_NAME, "parseSingle", tableName + ":ERROR:verifyRecordLogfileSpecific");
          } //if

          if(logging.getInstance().pmedReady())
          {
            logging.getInstance().pmed(this.MODULE_NAME, "parseSingle", "record(" + inputRecord + ")");
          } //if
          continue;
        }

        if(!this.parser.parseRecord(inputRecord))
        {
          if(logging.getInstance().pmedReady())
          {
            logging.getInstance().pmed(this.MODULE_NAME, "parseSingle", tableName + ":ERROR:parseRecord");
          } //if
          continue;
        } //if

        //******************************************************************************
        //check if the log record is within the selected time frame, and save the start
        //******************************************************************************
        flag = QueryMaster.checkDateTime(this.queryContext.record.getTime(),
            startTime, stopTime);

        // A positive flag means the record is outside the time frame and is skipped. 1000 also
        // ends the whole read, so later records are not examined.
        if( flag > 0 )
        {
          if( flag == 1000 )
          {
            queryCancelled=true;
          } //if
          continue;
        } //if
        super.timeframePosition = "inside";

        //***********************************************************************
        //check if a filter mode or domain should exclude the record from import
        //***********************************************************************
        if( ! this.parser.useRecord() )
        {
          queryContext.stats.recordsNotUsed++;
          continue;
        } //if

        boolean traversalRestartNeeded = false;

        // At the first record of a new timeframe, the previous hour is flushed, high level before
        // low level. The buffers are cleared before the new record is added, so records of two
        // hours never share a buffer.
        if( this.queryContext.record.isNewTimeframe() )
        {
          if(logging.getInstance().pmedReady())
          {
            logging.getInstance().pmed(this.MODULE_NAME, "parseSingle", "FLUSHING:to high level buffer.");
          } //if

          // A failed high-level flush is only logged. Only the low-level result can stop the
          // parse, through writeStatus.
          if(!this.updateDiskBufferHigh())
          {
            if(logging.getInstance().perrReady())
            {
              logging.getInstance().perr(this.MODULE_NAME, "parseSingle", "ERROR:FLUSHED:to high level buffer." );
            } //if
          } //if
          else if(logging.getInstance().pmedReady())
          {
            logging.getInstance().pmed(this.MODULE_NAME, "parseSingle", "FLUSHED:to high level buffer.");
          } //if

          if(logging.getInstance().pmedReady())
          {
            logging.getInstance().pmed(this.MODULE_NAME, "parseSingle", "FLUSHING:to low level buffer.");
          } //if

          writeStatus = this.updateDiskBufferLow();

          if(!writeStatus)
          {
            if(logging.getInstance().perrReady())
            {
              logging.getInstance().perr(this.MODULE_NAME, "parseSingle", "ERROR:FLUSHED:to low level buffer." );
            } //if
          } //if
          else if(logging.getInstance().pmedReady())
          {
            logging.getInstance().pmed(this.MODULE_NAME, "parseSingle", "FLUSHED:to low level buffer.");
          } //if

          //clear all hash tables the process the time frame or domain specific filtering
          this.queryContext.clearBuffers();
          traversalRestartNeeded = true;
        } //if

        if( !this.queryContext.stats.acceptRecord() )
        {
          queryContext.stats.recordsNotUsed++;
        }
        else
        {
          // isSupported places the record in the low buffers and may flush them to disk. A false
          // result ends the read at the next loop pass.
          writeStatus = this.isSupported();

          if (cfgMaster.isImportingDashboard())
          {

            StatterLogRecord lr = new StatterLogRecord();
            String user = this.queryContext.record.getUser();

            // A user of "-" or null counts as no user, so the host is stored in its place.
            if(user != null && !user.equals("-"))
            {
              lr.setUser(user);
            }
            else
            {
              lr.setUser(this.queryContext.record.getHost());
            }

            // Report id, group id and category id are kept in the duration, bytes and denied
            // fields of StatterLogRecord. Readers of these records must map them back the same way.
            lr.setDuration(Long.valueOf(reportId));
            lr.setBytes(Long.valueOf(ListMatcher.getGroupIdOfUser(lr.getUser())));
            lr.setCachedBytes(Long.valueOf(new Double(this.queryContext.record.getByteCount()).longValue()));
            lr.setHits(Integer.valueOf(this.queryContext.record.getCategory()));

            lr.setDenied(Integer.valueOf(listhackInterface.getInstance().getCategoryId(lr.getHits())));
            //keep only the host of the url
            lr.setPath(StringUtil.getHostName(this.queryContext.record.getUrl()));
            lr.setSecure(Boolean.valueOf(this.queryContext.record.isSecure()));
            lr.setTimestamp(Long.valueOf(this.queryContext.record.getTime()));
            lr.setCached(Boolean.valueOf(this.queryContext.record.isCached()));

            //records of the vip group are not saved
            if( lr.getBytes().longValue() != ListMatcher.getVipId() )
            {
              recordWriter.write(lr);
            }
          }
        } //end if

        // The new timeframe starts at the time of the record that opened it, set after that record
        // has been buffered.
        if (traversalRestartNeeded)
        {
          this.queryContext.record.setTimeframeStart(this.queryContext.record.getTime());
        } //if
      } //while

      if (cfgMaster.isImportingDashboard())
      {
        //one last write to disk to dispose of the rest of the records
        recordWriter.flush();
        recordWriter.commit();
      }

      String tStatus;
      String tSolution;

      // The order of these checks sets the reported reason. A stop by the reporter is a success
      // but drops the dashboard totals. Read and write failures come before end-of-input.
      if( ! this.reporter.isRunning() )
      {
        statusSuccess = true;
        tStatus = "Cancelled";
        tSolution = "";

        // discard the dashboard records of this report
        if( cfgMaster.isImportingDashboard() )
        {
          DbHelper.deleteSummaryTotalsFromLogs(reportId);
        }

        if(logging.getInstance().pminReady())
        {
          logging.getInstance().pmin(this.MODULE_NAME,"parseSingle",
              "STOPPED PARSING logfile(" + this.logfileData.getDisplayName() + ")," +
              "reason(" + tStatus + ")") ;
        } //if
      }
      else if( readStatus == false ) //read status
      {
        statusSuccess = false;
        tStatus = "Exception:read errors";
        tSolution = "Verify your Logfile Storage device is running properly.";
        
        if( cfgMaster.isImportingDashboard() )
        {
          DbHelper.deleteSummaryTotalsFromLogs(reportId);
        }

        if(logging.getInstance().pminReady())
        {
          logging.getInstance().pmin(this.MODULE_NAME,"parseSingle",
              "STOPPED PARSING logfile(" + this.logfileData.getDisplayName() + ")," +
              "reason(" + tStatus + ")") ;
        } //if
      }
      else if( writeStatus == false ) //WRITE STATUS
      {
        statusSuccess = false;
        tStatus = "Exception:read errors";
        System.out.println("write status");
        tSolution = "Verify your Import data storage device is running properly.";
        if( cfgMaster.isImportingDashboard() )
        {
          DbHelper.deleteSummaryTotalsFromLogs(reportId);
        }
        
        if(logging.getInstance().pminReady())
        {
          logging.getInstance().pmin(this.MODULE_NAME,"parseSingle",
              "STOPPED PARSING logfile(" + this.logfileData.getDisplayName() + ")," +
              "reason(" + tStatus + ")") ;
        } //if
      }
      else if(inputRecord == null)
      {
        statusSuccess = true;
        tStatus = "inputLine==NULL";

        tSolution = "";

        if(logging.getInstance().pminReady())
        {
          logging.getInstance().pmin(this.MODULE_NAME,"parseSingle",
              "STOPPED PARSING logfile(" + this.logfileData.getDisplayName() + ")," +
              "reason(" + tStatus + ")") ;
        } //if
      }
      else if( inputRecord.startsWith("ERROR")) //ERROR
      {
        statusSuccess = false;
        tStatus = "Exception:" + inputRecord;
        if( cfgMaster.isImportingDashboard() )
        {
          DbHelper.deleteSummaryTotalsFromLogs(reportId);
        }
 
        tSolution = "Verify your logfile storage device is running properly.";
        if(logging.getInstance().pminReady())
        {
          logging.getInstance().pmin(this.MODULE_NAME,"parseSingle",
              "STOPPED PARSING logfile(" + this.logfileData.getDisplayName() + ")," +
              "reason(" + tStatus + ")") ;
        } //if
      }
      else if( queryCancelled == true )
      {
        statusSuccess = true;
        tStatus = "stopQuery";

        tSolution = "";

        if(logging.getInstance().pminReady())
        {
          logging.getInstance().pmin(this.MODULE_NAME,"parseSingle",
              "STOPPED PARSING logfile(" + this.logfileData.getDisplayName() + ")," +
              "reason(" + tStatus + ")") ;
        } //if
      }
      else
      {
        statusSuccess = false;
        tStatus = "UNKNOWN";
        System.out.println("In the unknown condition");
        tSolution = "Please contact Examplesoft support at support@examplesoft.example.";
        if( cfgMaster.isImportingDashboard() )
        {
          DbHelper.deleteSummaryTotalsFromLogs(reportId);
        }
 
        if(logging.getInstance().pminReady())
        {
          logging.getInstance().pmin(this.MODULE_NAME,"parseSingle",
              "STOPPED PARSING logfile(" + this.logfileData.getDisplayName() + ")," +
              "reason(" + tStatus + ")") ;
        } //if
      }

      // On failure the buffers are not flushed to disk, so the archive gets nothing from this
      // parse. Only the error message is built.
      if( statusSuccess == false )
      {
        updateDone = false;
        loggingEvent.systemError("The log(" + this.logfileData.getLogfileName() + ") failed to be imported. " +
            "Reason: " + tStatus + ". Solution: " + tSolution + ".");

        sErr.append(cfsCfgMaster.licenseFeatures.getProductName());
        sErr.append(" : Import Data Error");
        sOut.append("\n");
        sOut.append("The Import Data Process failed for logfile: "); 
        sOut.append(this.logfileData.getDisplayName());
        sOut.append(".");
        sOut.append("\n");
        sOut.append("Reason: "); 
        sOut.append(tStatus);
        sOut.append(".");
        sOut.append("\n");
        sOut.append("Solution: ");
        sOut.append(tSolution);
        sOut.append("\n");
      } //if
      else
      {
        if(logging.getInstance().pminReady())
        {
          logging.getInstance().pmin(this.MODULE_NAME, "parseSingle", "Number of records parsed(" + recordCount + ")");
        } //if

        //flush everything remaining to disk
        updateDone = this.loadSampleLogs();

        if( ! updateDone )
        {
          if(logging.getInstance().perrReady())
          {
            logging.getInstance().perr(this.MODULE_NAME, "parseSingle",
                "ERROR:import failed for logfile(" + this.logfileData.getDisplayName() + "). Reason(" + tStatus + ")");
          } //if
        } //if

        // writeStatus is known to be true here, since a false value takes the failure branch
        // above.
        if( ! writeStatus )
        {
          sErr.append(cfsCfgMaster.licenseFeatures.getProductName());
          sErr.append(" : Import Data Error");
          sOut.append("\n");
          sOut.append("The Import Data Process failed for logfile: "); 
          sOut.append(this.logfileData.getDisplayName());
          sOut.append(".");
          sOut.append("\n");
          sOut.append("Reason: "); 
          sOut.append("Exception: write errors");
          sOut.append(".");
          sOut.append("\n");
          sOut.append("Solution: ");
          sOut.append("Verify your Import Data Storage device is running properly.");
          sOut.append("\n");
        } //if
      } //end if

      // The parse buffers are cleared and the logfile closed only on the normal path. An exception
      // skips both.
      this.queryContext.clearBuffers();

      //close the logfile
      this.queryContext.fileManager.close(logFile);

      //if this was a MSDE logfile, then delete the temporary input file
      if(this.logfileData.isMsde())
      {
        if(!FileUtils.deleteFile(logName))
        {
          if(logging.getInstance().perrReady())
          {
            logging.getInstance().perr(this.MODULE_NAME, "parseSingle",
               "ERROR:unable to delete the temp file from msde database(" + logName + ")");
          } //if
        } //if
      } //if

      this.resetState();
    } //end try
    catch (Exception ex)
    {
      // Any exception removes this report's dashboard totals, even when dashboard import is off.
      DbHelper.deleteSummaryTotalsFromLogs(this.logfileData.getReportId());

      updateDone = false;

      if(this.cfgMaster.useServerNameInEmail() &&
        !this.cfgMaster.getServerName().equals(cfsCfgMaster.licenseFeatures.getProductTitle() + " " +
          cfsCfgMaster.licenseFeatures.getVersion()))
      {
        sErr.append(this.cfgMaster.getServerName());
        sErr.append(": ");
      } //if

      sErr.append(cfsCfgMaster.licenseFeatures.getProductName());
      sErr.append(" : Import Data Error");
      sOut.append("\n");
      sOut.append("The Import Data Process failed for logfile: "); 
      sOut.append(this.logfileData.getDisplayName());
      sOut.append(".");
      sOut.append("\n");
      sOut.append("Reason: "); 
      sOut.append(ex.toString());
      sOut.append(". (Exact reason unknown.)");
      sOut.append("\n");
      sOut.append("Solution: ");
      sOut.append("Please contact Examplesoft support at support@examplesoft.example.");
      sOut.append("\n");

      //if there is a Exception, report it to the error logs
      if(logging.getInstance().pminReady())
      {
        logging.getInstance().pmin(this.MODULE_NAME, "parseSingle", "Log(" + logName + ")," +
         "Start(" + DateUtil.formatLongWithAmPm(startTime) + ")," +
         "Stop(" + DateUtil.formatLongWithAmPm(stopTime) + ")");
      }

      if(logging.getInstance().perrReady())
      {
        logging.getInstance().perrStackTrace(this.MODULE_NAME, "parseSingle", ex);
      } //if
    }
    finally
    {
      if (cfgMaster.isImportingDashboard())
      {
        try
        {
          if(recordWriter!=null)
          {
            recordWriter.release();
          }
        } catch (SQLException se) {
          //do nothing for now.
        }
        recordWriter = null;
      }
    } //end try

    // Mail is sent only when an error message was built, whether from a failed status or from an
    // exception.
    if( ! sOut.toString().equals("") )
    {
      if(logging.getInstance().psapReady())
      {
        logging.getInstance().psap(this.MODULE_NAME,"parseSingle",sOut.toString());
      } //if

      if(this.cfgMaster.isErrorEmailEnabled())
      {
        int timeout = 25;
        timeout = DateFormatter2.parseInt(timeout, this.cfgMaster.getSmtpTimeout());
        Defaults defaults = new Defaults(timeout);

        if(!defaults.sendMail( this.cfgMaster.getSmtpHost(),
                            this.cfgMaster.getEmailFrom(),
                            this.cfgMaster.getEmailTo(),
                            sErr.toString(),
                            "",
                            sOut.toString(),
                            (this.cfgMaster.getSmtpUser().equals("NOT_SET") ? null : this.cfgMaster.getSmtpUser()),
                            (this.cfgMaster.getSmtpPassword().equals("NOT_SET") ? null : this.cfgMaster.getSmtpPassword())))
        {
          if(logging.getInstance().perrReady())
          {
            logging.getInstance().perr(this.MODULE_NAME,"parseSingle","ERROR:email to customer failed. errorMsg(" + sOut.toString() + ")");
          } //if
        } //if
      } //if
    } //if

    return updateDone;
  } //parseSingleLogfile

  /** Reads the records of an XML log into the buffers and the record writer (ImportContentHandler). */
  private void importXmlLogfile(String logName) throws Exception
  {
    this.fileLocator = this.parser;
    XMLReader reader = XMLReaderFactory.createXMLReader();
    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    reader.setContentHandler(new ImportContentHandler(this, this.queryContext, this.recordWriter));
    reader.setErrorHandler(new XmlErrorHandler());
    try (FileInputStream in = new FileInputStream(logName))
    {
      reader.parse(new InputSource(in));
    }
  }


  @Override
  public boolean isSupported()
  {
    boolean ret = true;

    // -99 is the value kept when the record is neither multimedia, download nor any-category. A
    // null SSL state leaves the value unencoded.
    this.filterModeValue = -99;

    if( this.queryContext.record.isMultimedia() )
    {
      // The multimedia index is recorded only when the record's own category differs from it;
      // otherwise -99 stays.
      if( this.queryContext.record.getCategory() != listhackInterface.getInstance().getMultimediaIndex() )
      {
        this.filterModeValue = listhackInterface.getInstance().getMultimediaIndex();
      }
    }
    else if( this.queryContext.record.isDownload() )
    {
      if( this.queryContext.record.getCategory() != listhackInterface.getInstance().getDownloadsIndex() )
      {
        this.filterModeValue = listhackInterface.getInstance().getDownloadsIndex();
      }
    }
    else if( this.queryContext.record.isAnyCategory() )
    {
      this.filterModeValue = -1;
    }

    // Encode whether secure or not
    Boolean secure = this.queryContext.record.getSslState();

    if( secure != null )
    {
      if( secure.booleanValue () )
      {
        // need to re-value this so that not plainly confused with filterModes
        this.filterModeValue = -10001 - filterModeValue;
      }
      else
      {
        // need to re-value this so that not plainly confused with filterModes
        this.filterModeValue = -1001 - filterModeValue;
      }
    }

    //get the result notation (D-, F-, U-) the low-level record puts before the URL
    this.extraInfo = this.queryContext.record.getResultCodeNotation();

    //clear up an empty extra info string
    if(this.extraInfo.equals("  "))
    {
      this.extraInfo = "";
    }

    //******************************************************************************
    //the low level records
    //******************************************************************************

    this.queryContext.recordXml = new StringBuffer();
    this.queryContext.recordXml.append(XmlTagsDb.buildCategoryLowHeader(this.queryContext.record.getCategory(),
      this.filterModeValue, this.queryContext.record.getTime(),
      this.extraInfo, this.queryContext.record.getUrl(),
      this.queryContext.record.getBytes(),
      this.queryContext.record.getStatusCode())
    );
    this.queryContext.recordXml.append(XmlTagsDb.getCategoryLowFooter());
    this.queryContext.recordXml.append("\n");

    // We use the host and user to determine the low buffer

    boolean flag = updateLowBuffer(this.queryContext.record.getHost(),
                                   this.queryContext.record.getUser(),
                                   this.queryContext.recordXml);
    if( ! flag )
    {
      ret = false;
    }

    return ret;
  } //isSupported

  /**
   * This appends one record's low-level xml to the buffer for its host/user pair. When low memory
   * passes its limit, every low buffer is written out. It returns false only when that write
   * fails.
   */
  public boolean updateLowBuffer(String host, String user, StringBuffer buffer)
  {
    ImportHourlyBuffer importBuffer = null;
    boolean error = true;
    String key = host + "/" + user;
    String ipAddress = this.queryContext.record.getVisualName();
    String fullUserName;

    importBuffer = lowBuffers.get(key) ;

    if (importBuffer == null)
    {
      // "UNKNOWN" as the visual name falls back to the host as the archive file name.
      if (ipAddress.equals( "UNKNOWN" ) )
      {
        ipAddress = host;

        if(logging.getInstance().pdebugReady())
        {
          logging.getInstance().pdebug(this.MODULE_NAME, "updateHourlyBufferLow",
                    "POSSIBLE ERROR:visual name empty:using ip(" + ipAddress + ")," +
                    "exists in hourlyBufferLow(" + lowBuffers.containsKey(ipAddress) + ")");
        } //if
      } //if


      importBuffer = new ImportHourlyBuffer();

      // The buffer keeps the host as footer text and the user as row prefix. updateDiskBufferLow
      // reads them back as the domain tag name and label.
      importBuffer.setFooterText(host);
      importBuffer.setRowPrefix(user);

      fullUserName = ipAddress;

      // Buffers of different host/user pairs with the same visual name share one archive file
      // path.
      importBuffer.setHeaderText(utilProductPaths.createXmlLowArchivePath(fullUserName + ".xml"));
      lowBuffers.put( key, importBuffer ) ;
    } //if

    importBuffer.appendBuffer(buffer);

    lowMemoryBytes += buffer.length();

    if(exceedsLimit( lowMemoryLimit, lowMemoryBytes ) )
    {
      error = updateDiskBufferLow() ;
    } //if

    return error;
  } //updateLowBuffer

  /**
   * This turns the current stats groups into one high-level xml block, stored under the single key
   * "high". Only categories with hits or visits are written.
   */
  private void buildHighBuffer()
  {
    GroupData  statRecord       = null;
    Integer     category         = null;
    ImportHourlyBuffer importBuffer = null;

    //adding to the current domain
    importBuffer = this.highBuffers.get("high") ;

    if (importBuffer == null)
    {
      importBuffer = new ImportHourlyBuffer();

      importBuffer.setHeaderText(utilProductPaths.createXmlHighArchivePath());
      this.highBuffers.put( "high", importBuffer ) ;
    } //if

    // resolve the data of the stats groups into a buffer of xml
    Iterator categoryKind = this.queryContext.stats.getStatsGroups().values().iterator();

    ActivityCounts countRecord = null;

    while (categoryKind.hasNext())
    {
      statRecord = (GroupData)categoryKind.next();

      // When the label is "UNKNOWN" or repeats the kind, the domain tag gets an empty label, so it
      // is not shown twice.
      if(statRecord.getLabel().equals("UNKNOWN") ||
         statRecord.getKind().equals(statRecord.getLabel()))
      {
        //put a domain tag
        importBuffer.appendText(XmlTagsDb.formatEidHeader(statRecord.getKind(), ""));
      }
      else
      {
        //put a domain tag
        importBuffer.appendText(XmlTagsDb.formatEidHeader(statRecord.getKind(), statRecord.getLabel()));
      } //if

      // we now dump out the details for this kind
      for (Map.Entry entry : statRecord.categoryEntries())
      {
        category = (Integer)entry.getKey();
        countRecord = (ActivityCounts) entry.getValue();
        if((countRecord.hasHits()) || (countRecord.hasVisits()))
        {
          importBuffer.appendText(XmlTagsDb.buildCategoryHighHeader(category.intValue(),
                         countRecord.getHits(),
                         countRecord.getVisits(),
                         countRecord.getBytes(),
                         countRecord.getDuration() ));
          importBuffer.appendText(XmlTagsDb.getCategoryHighFooter());
        } //if
      } //next
      
      for (Map.Entry entry : statRecord.supplementalEntries())
      {
        category = (Integer)entry.getKey();
        countRecord = (ActivityCounts) entry.getValue();
        if((countRecord.hasHits()) || (countRecord.hasVisits()))
        {
          importBuffer.appendText(XmlTagsDb.buildCategoryHighHeader(category.intValue(),
                         countRecord.getHits(),
                         countRecord.getVisits(),
                         countRecord.getBytes(),
                         countRecord.getDuration() ));
          importBuffer.appendText(XmlTagsDb.getCategoryHighFooter());
        } //if
      } //next

      //close up the domain tag
      importBuffer.appendText(XmlTagsDb.getEidFooter());
    } //endfor

    // The whole buffer length is added, not just the part appended here, so earlier unflushed text
    // is counted again.
    this.highMemoryBytes += importBuffer.getBufferLength();

    importBuffer = null;
  } //buildHighBuffer
 

  /**
   * This moves every low buffer into its disk file element, adding a timeframe header once per
   * file in this pass. It writes the files to the war file only when low memory is over the limit.
   */
  @Override
  public boolean updateDiskBufferLow()
  {
    boolean error = true;
    Iterator tempIterator = null;
    HashSet seenFileSetLowTemp = new HashSet(this.cfgMaster.errorDataRecordsFileName());
    ImportHourlyBuffer importBuffer = null;
    LogImportDiskBuffer importDiskBuffer = null;

    int i = 0;
    boolean accessFileExists;
    boolean timeframeSeen;
    tempIterator = this.lowBuffers.values().iterator();

    while (tempIterator.hasNext())
    {
      importBuffer = (ImportHourlyBuffer) tempIterator.next();

      accessFileExists = true;
      timeframeSeen = false;

      // lowFileNames lasts the whole import, so whether a file already exists in the war file is
      // asked only at its first flush. Only a file that is both new and unknown gets the xml
      // header.
      if (!this.lowFileNames.contains(importBuffer.getHeaderText()))
      {
        //this is checked only the first time a file is met
        //if the file does not exist, then put the xml header in place
        if (!warFile.fileExists(importBuffer.getHeaderText()))
        {
          // put a flag out
          accessFileExists = false;
        } //if
        else
        {
          //the logfile exists and may have data in an archive
          accessFileExists = true;
        } //end if
        this.lowFileNames.add(importBuffer.getHeaderText());
      } //if

      // seenFileSetLowTemp lasts for one pass only. The first buffer for a file opens the hour,
      // and the others with the same path are added inside it.
      if (!seenFileSetLowTemp.contains(importBuffer.getHeaderText()))
      {
        timeframeSeen = true;
        seenFileSetLowTemp.add(importBuffer.getHeaderText());
      } //if

      importDiskBuffer = this.lowDiskFiles.get(importBuffer.getHeaderText());

      if (importDiskBuffer == null)
      {
        //create a new disk file element
        importDiskBuffer = new LogImportDiskBuffer();

        //set the correct path information for the xml file
        importDiskBuffer.setPath(importBuffer.getHeaderText());
        importDiskBuffer.setName(importBuffer.getFooterText());
        importDiskBuffer.setHeader(importBuffer.getRowPrefix());

        this.lowDiskFiles.put(importDiskBuffer.getPath(), importDiskBuffer);

        //a new file needs the xml header in place
        if (accessFileExists == false)
        {
          importDiskBuffer.appendText(this.buildLowHeader());
        } //if
      } //end if

      if (importBuffer.getBufferLength() > 0)
      {
        if (timeframeSeen == true)
        {
          //put a 1hr dump (<HOUR> tag) - this holds all the details for this hour for all lowBuffers.
          importDiskBuffer.appendText(XmlTagsDb.buildTimeframeHeader(
                  DateUtil.yearOf(
                      this.queryContext.record.getLocalTime()),
                      DateUtil.monthIndex(
                      this.queryContext.record.getLocalTime()),
                      DateUtil.dayOfMonth(
                      this.queryContext.record.getLocalTime()),
                      DateUtil.hourOfDay(
                      this.queryContext.record.getLocalTime()),
                      this.logfileData.getLogfileName()));
        } //if

        // A user of "-" or equal to the host gives an empty label in the domain tag.
        if (importBuffer.getRowPrefix().equals("-") || importBuffer.getFooterText().equals(importBuffer.getRowPrefix()))
        {
          //put a domain tag
          importDiskBuffer.appendText(XmlTagsDb.formatEidHeader(importBuffer.getFooterText(),
                                                                ""));
        }
        else
        {
          //put a domain tag
          importDiskBuffer.appendText(XmlTagsDb.formatEidHeader(importBuffer.getFooterText(),
                                                                importBuffer.getRowPrefix()));
        } //if

        importDiskBuffer.appendText(importBuffer.getBuffer().toString());

        //close all the domain tag
        importDiskBuffer.appendText(XmlTagsDb.getEidFooter());
      } //if

      importBuffer = null;
      importDiskBuffer = null;
    } //while

    //close the timeframe of every file touched in this pass
    tempIterator = seenFileSetLowTemp.iterator();

    while (tempIterator.hasNext())
    {
      importDiskBuffer = this.lowDiskFiles.get((String) tempIterator.next());
      importDiskBuffer.appendText(XmlTagsDb.getTimeframeFooter());
    } //while

    // The memory buffers are dropped here even when the disk write below is skipped. Their text
    // lives on in lowDiskFiles.
    this.lowBuffers.clear();

    if( this.exceedsLimit( lowMemoryLimit, lowMemoryBytes) )
    {
      error = this.parseWithLegacyParser();
    } //if

    tempIterator = null;
    seenFileSetLowTemp = null;

    return error;
  } //updateDiskBufferLow

  /**
   * This writes every low-level disk element to the war file and then empties them. Counters are
   * updated only for writes that returned a non-negative byte count.
   */
  public boolean parseWithLegacyParser()
  {
    boolean error = true;
    Iterator tempIterator= null;
    LogImportDiskBuffer importDiskBuffer = null;
    RequestTimer timerUpdate = new RequestTimer();

    int counter = 1;
    tempIterator = this.lowDiskFiles.values().iterator();

    while (tempIterator.hasNext())
    {
      importDiskBuffer = (LogImportDiskBuffer) tempIterator.next();

      //update all of the log{x}.xml detail data for this log from a collection of activity records
      this.lastLowFlushBytes = importDiskBuffer.writeToFile(this.warFile);

      //as soon as any error occurs, this should be shown to stop further activity
      if (this.lastLowFlushBytes < 0)
      {
        error = false;
        break;
      } //if

      this.lowDiskWrites++;
      this.lowDiskBytes += this.lastLowFlushBytes;

      // A progress line is logged every 1000 files. The closing line is skipped when the total is
      // a multiple of 1000.
      if( ( counter %  1000) == 0)
      {
        if(logging.getInstance().pminReady())
        {
          logging.getInstance().pmin(this.MODULE_NAME, "flushToDiskLow", ORANGE_FONT_START +
                    "LOW(" + counter + ")" + ORANGE_FONT_END);
        } //if
      } //if

      counter++;
    } //end while
    importDiskBuffer = null;

    if( (counter % 1000) != 0)
    {
      if(logging.getInstance().pminReady())
      {
        logging.getInstance().pmin(this.MODULE_NAME, "flushToDiskLow",
                  ORANGE_FONT_START + "...(Low->ids(" + (counter-1) + ")," +
                  "time(" + timerUpdate.describe() + ")" + ORANGE_FONT_END) ;
      } //if
    } //if
    timerUpdate = null;

    this.lowMemoryBytes = 0;
    this.lowDiskFiles.clear() ;

    tempIterator = null;
    importDiskBuffer = null;

    return error;
  } //parseWithLegacyParser

  /**
   * This builds the high buffer from the current stats and wraps it in its own timeframe header
   * and footer. It then always writes all high-level files, with no memory-limit check.
   */
  @Override
  public boolean updateDiskBufferHigh()
  {
    int i = 1;

    buildHighBuffer();

    Iterator tempIterator;
    HashSet seenFileSetHighTemp = new HashSet(this.cfgMaster.errorDataRecordsFileName());
    ImportHourlyBuffer importBuffer = null;
    LogImportDiskBuffer importDiskBuffer = null;

    boolean accessFileExists;
    boolean timeframeSeen;
    tempIterator = this.highBuffers.values().iterator();

    while (tempIterator.hasNext())
    {
      importBuffer = (ImportHourlyBuffer) tempIterator.next();
      accessFileExists = true;
      timeframeSeen = false;

      // As at the low level, only the first meeting with a file checks the war file, and only a
      // new file gets the xml header.
      if (!this.highFileNames.contains(importBuffer.getHeaderText()))
      {
        //this is checked only the first time a file is met
        //if the file does not exist, then put the xml header in place
        if (!warFile.fileExists(importBuffer.getHeaderText()))
        {
          // put a flag out
          accessFileExists = false;
        } //if
        else
        {
          //the logfile exists and may have data in an archive
          accessFileExists = true;
        } //if
        this.highFileNames.add(importBuffer.getHeaderText());
      } //if

      if (!seenFileSetHighTemp.contains(importBuffer.getHeaderText()))
      {
        timeframeSeen = true;
        seenFileSetHighTemp.add(importBuffer.getHeaderText());
      } //if

      importDiskBuffer = this.highDiskFiles.get(importBuffer.getHeaderText());

      if (importDiskBuffer == null)
      {
        //create a new disk file element
        importDiskBuffer = new LogImportDiskBuffer();

        //set the correct path information for the xml file
        importDiskBuffer.setPath(importBuffer.getHeaderText());

        this.highDiskFiles.put(importDiskBuffer.getPath(), importDiskBuffer);

        //a new file needs the xml header in place
        if (accessFileExists == false)
        {
          importDiskBuffer.appendBuffer(this.buildHighHeader());
        } //if
      } //end if

      if (importBuffer.getBufferLength() > 0)
      {
        if (timeframeSeen == true)
        {
          //put a 1hr dump (<HOUR> tag) - this holds all the details for this hour.
          importDiskBuffer.appendText(XmlTagsDb.buildTimeframeHeader(
                  DateUtil.yearOf(
                      this.queryContext.record.getLocalTime()),
                      DateUtil.monthIndex(
                      this.queryContext.record.getLocalTime()),
                      DateUtil.dayOfMonth(
                      this.queryContext.record.getLocalTime()),
                      DateUtil.hourOfDay(
                      this.queryContext.record.getLocalTime()),
                      this.logfileData.getLogfileName()));
        } //if

        importDiskBuffer.appendText(importBuffer.getBuffer().toString());

        if (timeframeSeen == true)
        {
          importDiskBuffer.appendText(XmlTagsDb.getTimeframeFooter());
        } //if
      } //if

      importBuffer = null;
      importDiskBuffer = null;
    } //while

    this.highBuffers.clear();

    //now write it all to disk
    return this.parseXmlLogfile();
  } //updateDiskBufferHigh

  /**
   * This writes every high-level disk element and then empties them. It returns false when a
   * write fails.
   */
  public boolean parseXmlLogfile()
  {
    boolean error = true;
    Iterator tempIterator = this.highDiskFiles.values().iterator();
    LogImportDiskBuffer importDiskBuffer = null;
    RequestTimer timerUpdate = new RequestTimer();

    while (tempIterator.hasNext())
    {
      importDiskBuffer = (LogImportDiskBuffer) tempIterator.next();

      this.lastHighFlushBytes =   importDiskBuffer.writeToFile(this.warFile);

      //as soon as any error occurs, this should be shown to stop further activity
      if (this.lastHighFlushBytes < 0)
      {
        error = false;
        break;
      } //if

      this.highDiskWrites++;
      this.highDiskBytes += this.lastHighFlushBytes;
    } //end while

    if(logging.getInstance().pminReady())
    {
      logging.getInstance().pmin(this.MODULE_NAME, "flushToDiskHigh",
         BLUE_FONT_START + "(High->ids(" + this.queryContext.stats.getStatsGroups().size() + ")," +
                  "time(" + timerUpdate.describe() +  ")" + BLUE_FONT_END);
    } //if

    this.highMemoryBytes = 0;
    this.highDiskFiles.clear();

    importDiskBuffer = null;
    tempIterator = null;
    timerUpdate = null;

    return error;
  } //parseXmlLogfile

  /**
   * This flushes all that is left, high level first and then low level. Setting both limits to 1
   * makes the low-level write go to disk whenever more than one byte is buffered. The limits are
   * not restored afterwards.
   */
  public boolean loadSampleLogs()
  {
    int i = 0;
    boolean updateDone = true;

    // flush the high level
    if(logging.getInstance().pmedReady())
    {
      logging.getInstance().pmed(this.MODULE_NAME, "finalFLushToDisk", "FLUSHING:high level to disk.");
    } //if

    //put everything remaining to disk
    this.lowMemoryLimit = 1;
    this.highMemoryLimit = 1;

    if(!this.updateDiskBufferHigh())
    {
      if(logging.getInstance().perrReady())
      {
        logging.getInstance().perr(this.MODULE_NAME, "finalFLushToDisk", "ERROR:FLUSHED:high level to disk." );
      } //if
      updateDone = false;
    } //if
    else if(logging.getInstance().pmedReady())
    {
      logging.getInstance().pmed(this.MODULE_NAME, "finalFLushToDisk", "FLUSHED:high level to disk.");
    } //if

    // flush the low level
    if(logging.getInstance().pmedReady())
    {
      logging.getInstance().pmed(this.MODULE_NAME, "finalFLushToDisk", "FINAL FLUSHING:low level to disk.");
    } //if

    if(!this.updateDiskBufferLow())
    {
      if(logging.getInstance().perrReady())
      {
        logging.getInstance().perr(this.MODULE_NAME, "finalFLushToDisk", "ERROR:FINAL FLUSHED:low level to disk." );
      } //if
      updateDone = false;
    } //if
    else if(logging.getInstance().pmedReady())
    {
      logging.getInstance().pmed(this.MODULE_NAME, "finalFLushToDisk", "FINAL FLUSHED:low level to disk.");
    } //if

    return updateDone;
  } //loadSampleLogs

  /**
   * The parameter is the permanent path. The temp file is found again through its tilde form,
   * which must match the name used when the import began.
   */
  public boolean openUserAuditFile(String warFile)
  {
    boolean ok = true;

    //move the temp war file back to its permanent name
    if(!FileUtils.renameFile(FileUtils.getTildePath(warFile), warFile))
    {
      if(logging.getInstance().perrReady())
      {
        logging.getInstance().perr(this.MODULE_NAME, "renameTempFile",
              "ERROR:unable to rename temp war file(" + FileUtils.getTildePath(warFile) + ")");
      } //if
      ok = false;
    } //if
    return ok;
  } //openUserAuditFile

  public StringBuffer buildHighHeader()
  {
    StringBuffer s = new StringBuffer();

    s.append(XmlTagsDb.getWebHeader());
    s.append(XmlTagsDb.getHighLevelHeader());

    return(s);
  } //buildHighHeader

  public String buildLowHeader()
  {
    StringBuffer s = new StringBuffer();

    s.append(XmlTagsDb.getWebHeader());

    XmlTagsDb x = cfsCfgMaster.licenseHandler;

    s.append(XmlTagsDb.getLowLevelHeader());

    String headerText = s.toString();
    s = null;
    x = null;

    // The low header is the web header followed by the low-level header.
    return(headerText);
  } //buildLowHeader

  public void clearXmlWebDirectory()
  {
    String xmlPath = utilProductPaths.getXmlWebDirectory();
    //clear out the xml directory
    FileUtils.deleteWarTemp(xmlPath);
  } //clearXmlWebDirectory

  @Override
  public void profilerDump(long ids, String methodName, String sleepText, boolean reSetStoredFields)
  {
    // This logs only when ids is a positive multiple of profilerUpdateLimit, so calls in between
    // cost only this check.
    if ((ids > 0) && ((ids % QueryMaster.profilerUpdateLimit) == 0))
    {
      if(logging.getInstance().pminReady())
      {
        logging.getInstance().pmin(this.MODULE_NAME, methodName, "(" + ids + ")");
      } //if

      this.queryContext.record.dumpState(reSetStoredFields, methodName, sleepText);

      if(logging.getInstance().pminReady())
      {
        logging.getInstance().pmin(this.MODULE_NAME, methodName, "");
      } //if

      if(logging.getInstance().pminReady())
      {
        logging.getInstance().pmin(this.MODULE_NAME,  methodName, "->Requestor(" + this.queryContext.getRequest().getRequestor() + ")");
      } //if

      //log file information
      if(logging.getInstance().pminReady())
      {
        logging.getInstance().pmin(this.MODULE_NAME, methodName, "->Current Logfile(" + this.logfileData.getDisplayName() + ")") ;
      } //if

      if(logging.getInstance().pminReady())
      {
        logging.getInstance().pmin(this.MODULE_NAME, methodName, "->IDs(" + this.queryContext.ids + ")") ;
      } //if

      this.reporter.updateTiming(this.queryContext); //increase the report progress

      if(logging.getInstance().pminReady())
      {
        logging.getInstance().pmin(this.MODULE_NAME, methodName,
           "->Time to Import(" + this.queryContext.importClock + ")," +
                        "Percent Completed(" + this.queryContext.getPercent() + ")," +
                        "Current Bytes Read(" + this.queryContext.bytesRead + ")," +
                        "Bytes To Read(" + this.queryContext.totalBytes + ")");
      } //if

      if(logging.getInstance().pminReady())
      {
        logging.getInstance().pmin(this.MODULE_NAME, methodName, "->Records/Not Used(" + this.queryContext.stats.recordsRead + "/" + this.queryContext.stats.recordsNotUsed + ")");
      } //if

      //snapshot all relevant data
      this.resetState();

      SystemUtils.logMemory();
    } //if
  } //profilerDump

  /**
   * Despite the name, this only logs memory and disk counters; it resets nothing. Percent values
   * are taken against the current limits, which are 1 after a final flush.
   */
  @Override
  public void resetState()
  {
    if(logging.getInstance().pminReady())
    {
       logging.getInstance().pmin(this.MODULE_NAME, "profilerDumpXmlInfo",
                    "->High-Level:" +
                    "In Memory Bytes(" + this.highMemoryBytes + " " + (int) DateFormatter2.percent(this.highMemoryBytes, this.highMemoryLimit) + "%" + ")," +
                    "On Disk Bytes(" + this.highDiskBytes + ")," +
                    "Disk Writes(" + this.highDiskWrites + "),"+
                    "average write buffer(" + this.averageBytesPerWrite(this.highDiskBytes, this.highDiskWrites) + ")");
    } //if

    if(logging.getInstance().pminReady())
    {
       logging.getInstance().pmin(this.MODULE_NAME, "profilerDumpXmlInfo",
                     "->Low-Level:" +
                     "In Memory Bytes(" + this.lowMemoryBytes + " " + ((int) DateFormatter2.percent(this.lowMemoryBytes, this.lowMemoryLimit)) + "%" + ")," +
                     "On Disk Bytes(" + this.lowDiskBytes + ")," +
                     "Disk Writes(" + this.lowDiskWrites + ")," +
                     "average write buffer(" + this.averageBytesPerWrite(this.lowDiskBytes, this.lowDiskWrites) + ")");
    } //if

    if(logging.getInstance().pminReady())
    {
       logging.getInstance().pmin(this.MODULE_NAME, "profilerDumpXmlInfo",
              "average bytes written to disk per write(" +
              this.averageBytesPerWrite((this.highDiskBytes + this.lowDiskBytes),  (this.highDiskWrites + this.lowDiskWrites)) + ")");
    } //if
  } //resetState

  /**
   * This uses integer division, so the fraction is dropped. For example, 2500 bytes over 3 writes
   * gives 833. Zero bytes or zero writes gives "0" rather than dividing by zero.
   */
  private String averageBytesPerWrite(long diskBytes, long writes)
  {
    String average = "0";
    if ((diskBytes != 0) && (writes != 0))
    {
      average = StringUtil.createNumberStringWithCommasPerHundredths(
          (diskBytes / writes), Locale.getDefault());
    } //if
    return average;
  } //averageBytesPerWrite

  public warFileHandler getTempWarFile()
  {
    return this.warFile;
  }

  public int getBufferCapacity()
  {
    return this.cfgMaster.errorDataRecordsFileName();
  }

  /**
   * These let other writers add their output to the same disk statistics used by the logging in
   * resetState.
   */
  public void recordLowWrite(long written)
  {
    this.lowDiskBytes += written;
    this.lowDiskWrites++;
  }

  public void recordHighWrite(long written)
  {
    this.highDiskBytes += written;
    this.highDiskWrites++;
  }

  /**
   * Returns true only when pCompare is strictly above pLI, so a buffer that sits exactly at its
   * limit is kept in memory. With a limit of 1, as loadSampleLogs sets it, any buffer holding two
   * or more bytes goes out.
   */
  private static boolean exceedsLimit( int pLI, long pCompare )
  {
    if( pCompare > pLI )
    {
      return( true );
    }
    else
    {
      return( false );
    }//else
  }//exceedsLimit

}
