/*
 * Collects chart values for each key, keeping keys in first-seen order, each key's values in a
 * SeriesData, and running bounds over the keys' totals. addValue stores a value and updates
 * maxValue and minValue. normalize divides every stored value by a factor and feeds the results
 * back through addValue, which rebuilds the totals and the bounds. sortKeys reorders the key list
 * by total, and the axis labels are held alongside for the renderer.
 */
package unnamed;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class ChartSeries
   {
   private static final String logName = "chartsDataGroup";

   // Values in the graph.
   private final HashMap<String, SeriesData> entries;
   /**
    * Display order of the keys; entries holds the data for the same keys.
    */
   private final ArrayList<String> keys;

   // Max and min values for bounds.
   private Long maxValue = 0L;
   /**
    * -1 marks that no value has been added yet, and the first addValue replaces it. maxValue
    * starts at 0, so when every total is negative it stays 0.
    */
   private Long minValue = -1L;

   // Graph legend.
   private String xLabel;
   private String yLabel;

   public ChartSeries(final int size)
      {
      entries = new HashMap<String, SeriesData>();
      keys = new ArrayList<String>(size);

      xLabel = null;
      yLabel = null;
      }

   /**
    * A new key stores the value; a known key appends it, and the bound check then uses that key's
    * new running total. Example: adding 5 and then 3 under "a" gives totals 5 and 8, so maxValue
    * becomes 8 and minValue stays 5.
    */
   public void addValue(final String key, final Number value, final String label, final String tooltip)
      {
      // Working value.
      long theValue = value.longValue();

      // Add value to current list.
      if (!keys.contains(key))
         {
         keys.add(key);
         entries.put(key, new SeriesData(key, value, label, tooltip));
         }
      else
         {
         final SeriesData entry = entries.get(key);
         entry.addValue(value, label, tooltip);
         theValue = entry.getTotal();
         }

      // Calculate bounds.
      maxValue = Math.max(maxValue, theValue);
      if (minValue == -1)
         {
         minValue = theValue;
         }
      else
         {
         minValue = Math.min(minValue, theValue);
         }
      }

   /**
    * Divides each value by factor and rounds to three decimals with "#0.000" under an English
    * locale, so the decimal dot parses back; 1234 with factor 1000 gives 1.234. Totals and bounds
    * are rebuilt from longValue, which truncates, so 1.234 counts as 1. Labels and tooltips are
    * re-keyed by the new Double, and two values that normalize to the same number share one label.
    * A factor of 0 gives an infinite quotient whose formatted text does not parse as a double.
    */
   public void normalize(final int factor)
      {
      // Format numbers to three (3) decimal places.
      final DecimalFormat df = (DecimalFormat)DecimalFormat.getInstance(new Locale("en"));
      df.applyPattern("#0.000");

      // Restart max and min so they can be calculated again.
      this.maxValue = 0L;
      this.minValue = -1L;

      // Need to set internal values again, so copy first the values.
      final Iterator<Map.Entry<String, SeriesData>> itr = entries.entrySet().iterator();
      while (itr.hasNext())
         {
         // Extract entry and clear internal values, we are going to repopulate.
         final Map.Entry<String, SeriesData> mapEntry = itr.next();
         final String key = mapEntry.getKey();
         final SeriesData entry = mapEntry.getValue();

         final ArrayList<Double> newValues = new ArrayList<Double>();
         final HashMap<Double, String> labels = new HashMap<Double, String>();
         final HashMap<Double, String> tooltips = new HashMap<Double, String>();

         final Iterator<Number> nums = entry.getValues().iterator();
         while (nums.hasNext())
            {
            final Number value = nums.next();
            final Double normVal = Double.parseDouble(df.format(value.doubleValue()/(double)factor));
            newValues.add(normVal);
            labels.put(normVal, entry.getLabel(value));
            tooltips.put(normVal, entry.getTooltip(value));
            }

         // Clear values internally.
         entry.clearValues();

         // Copy to new version.
         final Iterator<Double> doubles = newValues.iterator();
         while (doubles.hasNext())
            {
            final Double dbl = doubles.next();
            // The key is already in keys, so addValue takes its append branch and keeps the key's
            // position.
            addValue(key, dbl, labels.get(dbl), tooltips.get(dbl));
            }
         }
      }

   @Override
   public String toString()
      {
      return(entries.toString());
      }

   /**
    * Reorders keys by total, largest first; keys of equal totals follow in key order (none is lost).
    */
   public void sortKeys()
      {
      // The TreeMap keys are SeriesData, ordered by descending total and then by name, so
      // sorted.values() gives the key strings in that order.
      final TreeMap<SeriesData, String> sorted = new TreeMap<SeriesData, String>(Comparator.<SeriesData>naturalOrder().thenComparing(SeriesData::getName));
      final Iterator<Map.Entry<String, SeriesData>> itr = entries.entrySet().iterator();
      while (itr.hasNext())
         {
         final Map.Entry<String, SeriesData> entry = itr.next();
         sorted.put(entry.getValue(), entry.getKey());
         }

      keys.clear();
      keys.addAll(sorted.values());
      }

   public final void setXLabel(final String xLabel)
      {
      this.xLabel = xLabel;
      }

   public final void setYLabel(final String yLabel)
      {
      this.yLabel = yLabel;
      }

   public final String getXLabel()
      {
      return(xLabel);
      }

   public final String getYLabel()
      {
      return(yLabel);
      }

   public final SeriesData getPoint(final String key)
      {
      return(entries.get(key));
      }

   /**
    * Returns the live list, the same one sortKeys rewrites.
    */
   public final ArrayList<String> getKeys()
      {
      return(keys);
      }

   public final Long getMaxValue()
      {
      return(maxValue);
      }

   public final Long getMinValue()
      {
      return(minValue);
      }
   }
