/*
 * Describes one section of a report by its title, plus a parameter string and a list of group-by
 * options, and can write itself as an XML object element for a report's script.
 */
package wc.reporter.reports;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.XmlCommandBuilder;

public class section
{
  private static final String CURRENT_CLASS_NAME = "section";
  private String title;
  private String parameter;
  private List<String> groupByOptions;

  public section()
  {
    this.title = "";
    this.parameter = "";
    this.groupByOptions = new ArrayList<String>();
  }

  public section(String titleIn)
  {
    this.title = titleIn;
    this.parameter = "";
    this.groupByOptions = new ArrayList<String>();
  }

  public String titleGet()
  {
    return this.title;
  }

  public String paramterGet()
  {
    return this.parameter;
  }

  /**
   * Unmodifiable view; groupByOptionsAdd is the only way to add options.
   */
  public List<String> groupByOptionsGet()
  {
    return Collections.unmodifiableList(this.groupByOptions);
  }

  public void titleSet(String titleIn)
  {
    this.title = titleIn;
  }

  public void parameterSet(String parameterIn)
  {
    this.parameter = parameterIn;
  }

  public void groupByOptionsAdd(String groupByOptionIn)
  {
    this.groupByOptions.add(groupByOptionIn);
  }

  public String toXmlScript(String indent)
  {
    StringBuffer result = new StringBuffer();

    result.append(indent).append("<object class=\"").append(getClass().getName()).append("\">\n");
    List<Object> params = new ArrayList<Object>();
    params.add(this.title);
    // Only the title is passed to buildXmlParams, so the parameter and group-by options never
    // appear in the output; the one-argument constructor takes that same single title.
    result.append(XmlCommandBuilder.buildXmlParams(params, indent));
    result.append("</object>");

    return result.toString();
  }

}
