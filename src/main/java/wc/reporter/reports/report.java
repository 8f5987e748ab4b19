/*
 * Holds one custom report's settings (name, author, numeric id and type, creation time) and an
 * ordered list of section objects, and turns them into JSON, into an XML command script of setter
 * calls, or into a file named after the id. Ids come from a class-wide counter that the
 * constructor bumps, so each new report gets the next number unless reportIdSet or adjustCounter
 * intervene. toDisk and removeFromDisk both derive the path from reportId, so the id must not
 * change between saving a report and deleting its file.
 */
package wc.reporter.reports;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.XmlCommandBuilder;
import unnamed.FileUtils;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

public class report
{
  private static final String CURRENT_CLASS_NAME = "report";
  private String name;
  private String author;
  private int reportId;
  private int reportType;
  private long createdTimestamp;
  private List<section> sections;
  /**
   * Shared by every report in the process; the atomic increment keeps two threads constructing
   * reports at once from taking the same id.
   */
  private static AtomicInteger counter = new AtomicInteger(0);

  public report()
  {
    this.name = "";
    this.author = "";
    this.reportType = -1;
    // With the counter at 0 the first report gets id 1 and the second gets 2.
    this.reportId = counter.addAndGet(1);
    this.createdTimestamp = 0L;
    this.sections = new ArrayList<section>();
  }

  /**
   * Sets the counter itself, so the next constructed report gets newCount + 1; for example
   * adjustCounter(40) makes the next id 41. Existing reports keep their ids.
   */
  public static void adjustCounter(int newCount)
  {
    counter.set(newCount);
  }

  public String nameGet()
  {
    return this.name;
  }

  public String authorGet()
  {
    return this.author;
  }

  public int reportIdget()
  {
    return this.reportId;
  }

  public int reportTypeget()
  {
    return this.reportType;
  }

  public long createdTimestampGet()
  {
    return this.createdTimestamp;
  }

  /**
   * Read-only view: sectionsAdd and sectionsClear stay the only way to change the list, and their
   * changes show through views already handed out.
   */
  public List<section> sectionsget()
  {
    return Collections.unmodifiableList(this.sections);
  }

  public void nameSet(String nameIn)
  {
    this.name = nameIn;
  }

  public void authorSet(String authorIn)
  {
    this.author = authorIn;
  }

  public void reportIdSet(int reportIdIn)
  {
    this.reportId = reportIdIn;
  }

  public void reportTypeSet(int reportTypeIn)
  {
    this.reportType = reportTypeIn;
  }

  public void createdTimestampSet(long createdTimestampIn)
  {
    this.createdTimestamp = createdTimestampIn;
  }

  public void sectionsClear()
  {
    this.sections.clear();
  }

  public void sectionsAdd(section sectionsIn)
  {
    this.sections.add(sectionsIn);
  }

  /**
   * Matching is case-insensitive on section titles, so a header "Summary" matches a section titled
   * "SUMMARY".
   */
  public boolean isSectionDisplayed(String sectionHeaderName)
  {
    // a report without sections displays every section
    boolean result = this.sections.isEmpty();
    if (!result)
    {
      for (section sectionInReport : this.sections)
      {
        if (sectionInReport.titleGet().equalsIgnoreCase(sectionHeaderName))
        {
          result = true;
          break;
        }
      }
    }
    return result;
  }

  public JSONObject toJSON() throws JSONException
  {
    JSONObject result = new JSONObject();

    result.put("name", this.name);
    result.put("author", this.author);
    result.put("reportId", this.reportId);
    result.put("reportType", this.reportType);
    result.put("createdTimestamp", this.createdTimestamp);

    JSONArray sectionsInJSON = new JSONArray();
    // Only titles are written, so a section's parameter and group-by options are not part of the
    // JSON.
    for (section sectionInReport : this.sections)
    {
      sectionsInJSON.put(sectionInReport.titleGet());
    }
    result.put("sections", sectionsInJSON);

    return result;
  }

  public String toXmlScript(String indent)
  {
    StringBuffer result = new StringBuffer();

    // The script holds one setter call per field, then one sectionsAdd call per section with the
    // section object as its parameter, in the same order as the list.
    result.append(indent).append("<command>\n");
    result.append("<object class=\"").append(getClass().getName()).append("\" />\n");
    List<Object> params = new ArrayList<Object>();
    params.add(this.name);
    result.append(XmlCommandBuilder.buildXmlMethod("nameSet", true, null, params, indent));
    params.clear();
    params.add(this.author);
    result.append(XmlCommandBuilder.buildXmlMethod("authorSet", true, null, params, indent));
    params.clear();
    params.add(this.reportId);
    result.append(XmlCommandBuilder.buildXmlMethod("reportIdSet", true, null, params, indent));
    params.clear();
    params.add(this.reportType);
    result.append(XmlCommandBuilder.buildXmlMethod("reportTypeSet", true, null, params, indent));
    params.clear();
    params.add(this.createdTimestamp);
    result.append(XmlCommandBuilder.buildXmlMethod("createdTimestampSet", true, null, params, indent));
    for (section sectionInReport : this.sections)
    {
      params.clear();
      params.add(sectionInReport);
      result.append(XmlCommandBuilder.buildXmlMethod("sectionsAdd", true, null, params, indent));
    }
    result.append("</command>");

    return result.toString();
  }

  public boolean removeFromDisk(String pathToDir)
  {
    String path = utilProductPaths.createPath(pathToDir, this.reportId+".xml");
    return FileUtils.deleteFile(path);
  }

  public boolean toDisk(String pathToDir)
  {
    boolean result = false;
    String exceptionMsg = "toDisk";
    // The file name is the id plus .xml; for example report 7 writes 7.xml inside pathToDir.
    String fileNameToEdit = utilProductPaths.createPath(pathToDir, this.reportId+".xml");
    try
    {
      File appDir = new File(pathToDir);
      // Creates missing directories first; without this the stream constructor fails when
      // pathToDir does not yet exist.
      appDir.mkdirs();

      File apText = new File(fileNameToEdit);
      FileOutputStream fos = new FileOutputStream(apText);
      // The XML script is wrapped in a top element, with autoflush on each println.
      PrintWriter thisWriter = new PrintWriter(fos,true);
      thisWriter.println("<top>");
      thisWriter.println(toXmlScript(""));
      thisWriter.println("</top>");
      thisWriter.close();
      fos.close();
      // PrintWriter swallows IO errors instead of throwing, so checkError is the only sign a write
      // failed; turning it into an exception sends it to the same logging and false result as
      // other failures.
      if (thisWriter.checkError()) throw new IOException("Incomplete write");
      result = true;
    }
    catch (Exception e)
    {
      // Logging happens only when the logger reports it is ready; either way the method returns
      // false.
      if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME, exceptionMsg,
          "Unable to write to custom report ("+fileNameToEdit+")");
      if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, exceptionMsg, e);
      result = false;
    }
    return result;
  }

}
