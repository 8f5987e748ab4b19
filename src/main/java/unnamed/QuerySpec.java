/*
 * Describes one chart query: a SQL file name fixed at construction, an optional key and color, and
 * ordered parameters taken from add tags.
 */
package unnamed;

import java.util.ArrayList;

public class QuerySpec
   {
   private static final String logName = "chartsQuery";

   /**
    * Mixed Long, Integer and String values in the order parseChart added them; getParameters
    * returns this live list.
    */
   private final ArrayList<Object> parameters;
   private final String sqlFile;
   private String key;
   private String color;

   public QuerySpec(final String sqlFile)
      {
      this.sqlFile = sqlFile;
      parameters = new ArrayList<Object>();
      key = null;
      color = null;
      }

   public final void addParameter(final Object obj)
      {
      parameters.add(obj);
      }

   public final void setKey(final String key)
      {
      this.key = key;
      }

   public final void setColor(final String color)
      {
      this.color = color;
      }

   public final ArrayList<Object> getParameters()
      {
      return(parameters);
      }

   public final String getSqlFile()
      {
      return(sqlFile);
      }

   public final String getKey()
      {
      return(key);
      }

   public final String getColor()
      {
      return(color);
      }
   }
