/*
 * Describes a kind of section that reports may include: name, description, parameter names,
 * group-by options, output values and the set of report ids it may be used with.
 * isSectionAvailable reads the id set, which can be filled one int at a time or from a
 * comma-separated string. The XML script and the JSON each carry only a subset of these fields.
 */
package wc.reporter.reports;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.XmlCommandBuilder;

public class sectionDefinition
{
  private static final String CURRENT_CLASS_NAME = "sectionDefinition";
  private String name;
  private String description;
  private List<String> parameters;
  private List<String> groupByOptions;
  private List<String> outputValues;
  /**
   * A set, so adding the same id twice keeps one copy; when empty it places no restriction on
   * reports.
   */
  private Set<Integer> reportIds;

  public sectionDefinition()
  {
    this.name = "";
    this.description = "";
    this.parameters = new ArrayList<String>();
    this.groupByOptions = new ArrayList<String>();
    this.outputValues = new ArrayList<String>();
    this.reportIds = new HashSet<Integer>();
  }

  public String nameGet()
  {
    return this.name;
  }

  public String descriptionGet()
  {
    return this.description;
  }

  public List<String> paramtersGet()
  {
    return Collections.unmodifiableList(this.parameters);
  }

  public List<String> groupByOptionsGet()
  {
    return Collections.unmodifiableList(this.groupByOptions);
  }

  public List<String> outputValuesGet()
  {
    return Collections.unmodifiableList(this.outputValues);
  }

  public Set<Integer> reportIdsGet()
  {
    return Collections.unmodifiableSet(this.reportIds);
  }

  public void nameSet(String nameIn)
  {
    this.name = nameIn;
  }

  public void descriptionSet(String descriptionIn)
  {
    this.description = descriptionIn;
  }

  public void parametersAdd(String parametersIn)
  {
    this.parameters.add(parametersIn);
  }

  public void groupByOptionsAdd(String groupByOptionsIn)
  {
    this.groupByOptions.add(groupByOptionsIn);
  }

  public void outputValuesAdd(String outputValuesIn)
  {
    this.outputValues.add(outputValuesIn);
  }

  public void reportIdsAdd(int reportIdsIn)
  {
    this.reportIds.add(reportIdsIn);
  }

  /**
   * Splits on commas and parses each piece as-is without trimming, so "3,5,x" adds 3 and 5, while
   * "3, 5" adds only 3 because " 5" fails to parse. Bad pieces are dropped silently; an empty
   * string adds nothing.
   */
  public void reportIdsAdd(String reportIdsIn)
  {
    String[] splitValues = reportIdsIn.split(",");
    for (String value : splitValues)
    {
      try
      {
        this.reportIds.add(Integer.parseInt(value));
      }
      catch (Exception e)
      {
        // ignore errors
      }
    }
  }

  /**
   * An empty id set makes the section available to every report; otherwise the id must be listed,
   * so ids {2,4} allow report 4 but not report 3.
   */
  public boolean isSectionAvailable(int reportId)
  {
    return (this.reportIds.isEmpty()) || (this.reportIds.contains(reportId));
  }

  public String toXmlScript(String indent)
  {
    StringBuffer result = new StringBuffer();

    result.append(indent).append("<command>\n");
    result.append("<object class=\"").append(getClass().getName()).append("\" />\n");
    List<Object> params = new ArrayList<Object>();
    params.add(this.name);
    result.append(XmlCommandBuilder.buildXmlMethod("nameSet", true, null, params, indent));
    params.clear();
    params.add(this.description);
    result.append(XmlCommandBuilder.buildXmlMethod("descriptionSet", true, null, params, indent));

    // HashSet iteration has no fixed order, so the reportIdsAdd calls may come out in any order.
    // Parameters, group-by options and output values are not written here.
    for (int reportId : this.reportIds)
    {
      params.clear();
      params.add(reportId);
      result.append(XmlCommandBuilder.buildXmlMethod("reportIdsAdd", true, null, params, indent));
    }
    result.append("</command>");

    return result.toString();
  }

  /**
   * Only name and description are included.
   */
  public JSONObject toJSON() throws JSONException
  {
    JSONObject result = new JSONObject();
    result.put("name", this.name);
    result.put("description", this.description);
    return result;
  }
}
