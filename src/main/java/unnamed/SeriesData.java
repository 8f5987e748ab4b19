/*
 * Holds every value recorded for one chart key, with a running long total and an optional label
 * and tooltip for each value. Ordering compares totals in descending order, which
 * ChartSeries.sortKeys relies on.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class SeriesData
   implements Comparable<SeriesData>
   {
   private static final String logName = "chartsPoint";

   private String name;
   private ArrayList<Number> values = new ArrayList<Number>();
   /**
    * Keyed by the value itself, so equal values share one label; the last non-empty label wins.
    * Long 5 and Double 5.0 are different keys.
    */
   private HashMap<Number, String> labels = new HashMap<Number, String>();
   private HashMap<Number, String> tooltips = new HashMap<Number, String>();
   /**
    * Sum of each value's longValue, so doubles are truncated one by one: 1.6 plus 1.6 gives a
    * total of 2.
    */
   private Long total = 0L;

   public SeriesData(final String name, final Number value, final String label, final String tooltip)
      {
      this.name = name;
      this.values.add(value);
      this.total = value.longValue();
      // Null or empty labels and tooltips are not stored, and getLabel then returns null.
      if ((label != null) && (!label.equals("")))
         {
         this.labels.put(value, label);
         }
      if ((tooltip != null) && (!tooltip.equals("")))
         {
         this.tooltips.put(value, tooltip);
         }
      }

   @Override
   public String toString()
      {
      return("[" + name + "," + values.toString() + "]");
      }

   /**
    * For totals 10 and 3, the first compareTo gives 3.compareTo(10), which is negative, so 10
    * sorts first. Equal totals give 0, so a sorted map needs its own tie-break.
    */
   @Override
   public int compareTo(final SeriesData other)
      {
      // Reverse sort when comparing, largest objects need to be at the beginning.
      return(other.getTotal().compareTo(total));
      }

   public final String getName()
      {
      return(name);
      }

   public final ArrayList<Number> getValues()
      {
      return(values);
      }

   public final void clearValues()
      {
      values.clear();
      labels.clear();
      total = 0L;
      }

   public final String getLabel(final Number number)
      {
      return(labels.get(number));
      }

   public final String getTooltip(final Number number)
      {
      return(tooltips.get(number));
      }

   public final void addValue(final Number number, final String label, final String tooltip)
      {
      values.add(number);
      total += number.longValue();
      if ((label != null) && (!label.equals("")))
         {
         this.labels.put(number, label);
         }
      if ((tooltip != null) && (!tooltip.equals("")))
         {
         this.tooltips.put(number, tooltip);
         }
      }

   public final Long getTotal()
      {
      return(total);
      }
   }
