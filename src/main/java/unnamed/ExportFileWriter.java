package unnamed;

import java.util.Date;
import java.util.Locale;

import wc.utils.utilProductPaths;

/**
 * This class writes the result of an export to an external file in either XML or CSV format.
 */

public class ExportFileWriter {

  /**
   * A label that can be useful when determining the origin of a log file entry.
   */

  public static final String WRITER_NAME="queryImportDataExportWriter";

  /**
   * The date pattern used for timestamps in export files.
   */

  private final String DATE_PATTERN = "MM/dd/yyyy HH:mm:ss";

  /**
   * The writer responsible for writing the contents of this export.
   */

  private WriterThread output;

  /**
   * A date formatter object specially crafted for export files.
   */

  private ThreadSafeDateFormat dateFormat = null;

  /**
   * This header will be written to every XML file.
   */

  private final String xmlHeaderTemplate="<web>\n<d><l>login name</l><ip>ip address</ip><cat>category name</cat><cl>category classification</cl><vh>visit ot hit</vh><dt>date time</dt><d>domain name</d><u>url</u><b>bytes</b><rc>result code</rc></d>";

  /**
   * This row reflects how each <i>Details</i> line will be formatted in the export file.
   */

  private final String xmlRowTemplate = "<d><l><![CDATA[{0}]]></l><ip><![CDATA[{1}]]></ip><cat><![CDATA[{2}]]></cat><cl><![CDATA[{3}]]></cl><vh><![CDATA[{4}]]></vh><dt><![CDATA[{5}]]></dt><d><![CDATA[{6}]]></d><u><![CDATA[{7}]]></u><b>{8}</b><rc>{9}</rc></d>";

  /**
   * All XML files will have this footer text at the end of them.
   */

  private final String xmlFooter="</web>";

  /**
   * This header will be written to every CSV file.
   */

  private final String csvHeader="login name,ip,category,classification,visit_or_hit,datetime,website,url,bytes,resultcode";

  /**
   * This row reflects how each <i>Details</i> line will be formatted in a CSV export file. A record
   * made with it quotes each value that holds a comma, a quote or a line break.
   */

  static final String csvRowTemplate = "{0},{1},{2},{3},{4},{5},{6},{7},{8},{9}";

  /**
   * A CSV file has no footer.
   */

  private final String EMPTY_FOOTER="";

  /**
   * The base directory that determines where to place this export file.
   */

  private String baseDirectory=null;

  /**
   * The base file that determines the filename of this export file.
   */

  private String baseFileName=null;

  /**
   * The format for this export file. There are two formats currently: &lt;web&gt; and CSV.
   */

  private String exportFormat=null;

  /**
   * Data gathered about one row of data.
   */

  private final Object[] rowValues = new Object[10];

  /**
   * The text that reflects the header for any given export file.
   */

  private String headerText=null;

  /**
   * The text that defines what a given row of data will look like.
   */

  private String rowTemplate=null;

  /**
   * The text that reflects the footer for any given export file.
   */

  private String footerText=null;

  /**
   * The category classification index.
   */

  private int categoryId=-1;

  /**
   * The extension of the export file. It is either .xml or .csv.
   */

  private String fileExtension=null;

  /**
   * The filepath where the export file will reside.
   */

  private String filePath=null;

  /**
   * The result text.
   */

  private String result = null;

  /**
   * The only constructor listed.
   *
   * @param h_baseDirectory The base directory which this export file will go to.
   * @param h_baseFileName The base filename of this export file.
   * @param h_exportFormat The format in which this export file will be written.
   */

  public ExportFileWriter (String h_baseDirectory,String h_baseFileName,String h_exportFormat) {
    baseDirectory=h_baseDirectory;
    baseFileName=h_baseFileName;
    exportFormat=h_exportFormat;
    initialize();
  } // ExportFileWriter

  /**
   * Performs one-time setup tasks for the class.
   */

  public void initialize () {
    // The locale is fixed to English so that timestamps in the export do not depend on the
    // server's locale.
    dateFormat = new ThreadSafeDateFormat(DATE_PATTERN,Locale.ENGLISH);
    // The XML templates are the default, so any format other than exactly "CSV" is written as XML.
    headerText = xmlHeaderTemplate;
    rowTemplate = xmlRowTemplate;
    footerText = xmlFooter;
    fileExtension = ".xml";
    // The format check is case-sensitive, and a null format throws here.
    if (exportFormat.equals("CSV")) {
      headerText = csvHeader;
      rowTemplate = csvRowTemplate;
      footerText = EMPTY_FOOTER;
      fileExtension = ".csv";
    } // if
    // Example: directory "out", name "audit" and format "CSV" give "out" + separator +
    // "audit.csv".
    filePath=baseDirectory+utilProductPaths.getFileSeparator()+baseFileName+fileExtension;
    FileUtils.makeDirectories(FileUtils.getDirectoryPath(filePath));
    // The header and footer are given to the line writer, which writes them around the rows.
    output=new LineFileWriter(filePath,true,headerText,footerText);
    // The writer is created stopped.
    output.setRunning(false);
  } // initialize

  /**
   * Formats a date in this class' date pattern.
   *
   * @param h_date The date to format which is expected to be in milliseconds.
   * @return The same date formatted in this class' preferred manner.
   */

  public String formatTimestamp (long h_date) {
    return dateFormat.format(new Date(h_date));
  } // formatTimestamp

  /**
   * A simple accessor method that allows the caller of this object to retrieve the absolute file path for this export.
   *
   * @return The absolute file path for this export file.
   */

  public String getFilePath () {
    return filePath;
  } // getFilePath

  /**
   * A simple accessor method that allows the caller of this object to retrieve the row template for this object. This is needed by any caller that may be able to write out a set of data.
   *
   * @return The simple string that defines what a row of data will look like.
   */

  public String getRowTemplate () {
    return rowTemplate;
  } // getRowTemplate

  /**
   * Writes a single record to the writer.
   *
   * @param h_data Data that should be of the appropriate types and that reflect a binding to the template.
   */

  public void writeRecord (ExportRecord h_data) {
    output.write(h_data);
  } // writeRecord

  /**
   * Stops the writer and flushes it at the same time.
   */

  public void finishWriting () {
    output.requestFlush();
    // The flush is requested before the stop, so queued rows are written before the writer ends.
    output.requestStop();
  } // finishWriting

  /**
   * Closes this file, exiting the writer if it is still running.
   *
   * @param l_deleteFile If true, the file is deleted.
   */

  public void closeFile (boolean l_deleteFile) {
    // exit is called only while the writer still runs, so closing after finishWriting does not
    // stop it twice.
    if (output.isRunning()) output.exit();
    // Deletion happens after the writer is stopped.
    if (l_deleteFile) FileUtils.deleteFile(filePath);
  } // closeFile

} // ExportFileWriter
