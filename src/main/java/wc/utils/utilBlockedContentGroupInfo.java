/*
 * Holds one group of blocked content entries: a property keyword or an override for its display
 * name, a category index and a sorted set of content strings. The display name is resolved lazily
 * and cached, and compareTo orders groups by that name. The content set feeds a debug dump, an XML
 * form and a comma-joined list for checkbox use.
 */
package wc.utils;

import java.util.Iterator;
import java.util.TreeSet;

import unnamed.DateFormatter2;

public final class utilBlockedContentGroupInfo
  implements Comparable
{
  private static final String CURRENT_CLASS_NAME = "utilBlockedContentGroupInfo";
  private String propKeyword;
  private String overrideName;
  private int catIndex;
  /**
   * Raw TreeSet filled only through contentAdd, so it holds Strings kept in natural sort order
   * with no duplicates.
   */
  private TreeSet content;
  private String name;

  public utilBlockedContentGroupInfo()
  {
    this.content = new TreeSet();
  }

  /**
   * Resolved once and cached in name: a non-empty overrideName wins, otherwise propKeyword is
   * looked up in the webServerBrowserScreens properties, falling back to "ERROR:" plus the
   * keyword. Setting overrideName or propKeyword after the first call does not change the cached
   * name.
   */
  public String nameGet()
  {
    if (this.name == null)
    {
      if ((this.overrideName == null) || (this.overrideName.length() == 0))
      {
        utilProperties prop = new utilProperties("webServerBrowserScreens");
        this.name = prop.getString(this.propKeyword, "ERROR:" + this.propKeyword);
        prop.close();
      }
      else
      {
        this.name = this.overrideName;
      }
    }
    return this.name;
  }

  /**
   * A group with no content entries counts as default.
   */
  public boolean isDefault()
  {
    return this.content.isEmpty();
  }

  public String toString()
  {
    StringBuffer result = new StringBuffer();
    result.append("\n--------------------------------------------------------------------\n");
    result.append("propKeyword=\"").append(this.propKeyword).append("\"\n");
    result.append("overrideName=\"").append(this.overrideName).append("\"\n");
    result.append("catIndex=\"").append(this.catIndex).append("\"\n");

    Iterator iterator = this.content.iterator();
    while (iterator.hasNext()) result.append("content=\"").append(iterator.next()).append("\"\n");
    result.append("--------------------------------------------------------------------");

    return result.toString();
  }

  public String toXml()
  {
    StringBuffer result = new StringBuffer();
    result.append("\t<new class=\"").append(getClass().getName()).append("\">\n");
    result.append("\t\t<set propKeyword=\"").append(this.propKeyword).append("\" />\n");
    result.append("\t\t<set overrideName=\"").append(this.overrideName).append("\" />\n");
    result.append("\t\t<set catIndex=\"").append(this.catIndex).append("\" />\n");

    Iterator iterator = this.content.iterator();
    while (iterator.hasNext()) result.append("\t\t<add content=\"").append(iterator.next()).append("\" />\n");
    result.append("\t</new>");
    return result.toString();
  }

  public String getContentListForCheckbox()
  {
    StringBuffer result = new StringBuffer();
    for (Iterator i = this.content.iterator(); i.hasNext(); )
    {
      result.append((String)i.next());
      if (result.charAt(result.length() - 1) == '/') result.append("*");
      result.append(",");
    }
    // drop the trailing separator
    if (result.length() > 0) result.deleteCharAt(result.length() - 1);
    return result.toString();
  }

  /**
   * Orders by resolved display name, which can trigger the property lookup on either object; any
   * object of another type compares as -1.
   */
  public int compareTo(Object obj)
  {
    int result = -1;
    if ((obj instanceof utilBlockedContentGroupInfo))
    {
      utilBlockedContentGroupInfo compareRule = (utilBlockedContentGroupInfo)obj;
      result = nameGet().compareTo(compareRule.nameGet());
    }
    return result;
  }

  public String propKeywordGet()
  {
    return this.propKeyword;
  }

  public String overrideNameGet()
  {
    return this.overrideName;
  }

  public int catIndexGet()
  {
    return this.catIndex;
  }

  public Iterator contentIteratorGet()
  {
    return this.content.iterator();
  }

  public void propKeywordSet(String propKeywordIn)
  {
    this.propKeyword = propKeywordIn;
  }

  public void overrideNameSet(String overrideNameIn)
  {
    this.overrideName = overrideNameIn;
  }

  public void catIndexSet(String catIndexIn)
  {
    this.catIndex = DateFormatter2.parseInt(900, catIndexIn);
  }

  /**
   * A null entry would make the TreeSet throw NullPointerException under natural ordering.
   */
  public void contentAdd(String contentIn)
  {
    this.content.add(contentIn);
  }
}
