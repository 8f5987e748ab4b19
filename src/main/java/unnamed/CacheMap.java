package unnamed;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;

/**
 * Simple cache of URL to category id lookups.
 */
public class CacheMap
{
   private static final String CACHE_MAP_NAME
                                  = "cacheMap";
   // Value returned for URLs in the "Other" set.
   public int otherValue = -1;

   // URLs with a known category id.
   public HashMap<String,Integer> knownEntries;

   // URLs that resulted in no category match.
   public HashSet<String> otherEntries;

   // Internal storage limit.
   public int limit;

   // Timer that periodically clears the "Other" entries.
   private Timer cleanupTimer;

   // How often to free the Cache (ie: this is the periodic for the timer).
   private long cleanupPeriod;

   /**
    * Construct our Cache.
    *
    * @param initialSize - not used.
    * @param maxSize     - initial capacity of the internal collections.
    * @param limit       - internal storage limit.
    */
   public CacheMap(final int initialSize, final int maxSize, final int limit)
   {
      // maxSize is only the initial capacity of the collections, not a size limit.
      knownEntries = new HashMap<String,Integer>(maxSize);
      otherEntries = new HashSet<String>(maxSize);
      this.limit = limit;
      // Ten minutes, for example 600000 ms if millisPerMinute is 60000.
      cleanupPeriod = 10 * DateUtil.millisPerMinute;
      // Daemon timer, so it does not keep the JVM running; each instance starts its own timer
      // thread, which is never cancelled here.
      cleanupTimer = new Timer(true);
      cleanupTimer.scheduleAtFixedRate(new CacheCleaner(), cleanupPeriod, cleanupPeriod);
   }

   /**
    * Return the current size of the cache.
    *
    * @return  Current number of entries.
    */
   public synchronized int size()
   {
      // Total entries: known entries plus "Other" entries.
      return (knownEntries.size()) + (otherEntries.size());
   }

   /**
    * Return the internals as a string (useful for debugging)
    *
    * @return  String equiv. of Cache.
    */
   public synchronized String toString()
   {
      StringBuffer buf = new StringBuffer();
      buf.append("Known (").append(knownEntries.size()).append("),");
      buf.append("Other (").append(otherEntries.size()).append("),");
      buf.append("Total (").append(size()).append(")");
      buf.append("<br><br>");
      buf.append("Known List:").append("<br>");
      int idx = 1;
      Iterator<Map.Entry<String, Integer>> iter = knownEntries.entrySet().iterator();
      while (iter.hasNext())
      {
         Map.Entry<String, Integer> entry = iter.next();
         buf.append(idx).append(") ").append(entry.getKey())
         .append(" (").append(listhackInterface.getInstance().getCategoryKey(entry.getValue())).append(")").append("<br>");
         // Lists at most 10 entries, in the order the hash map iterates them.
         if (idx++ >= 10)
         {
            break;
         }
      }
      buf.append("<br>");
      buf.append("Other List:").append("<br>");
      idx = 1;
      Iterator<String> oiter = otherEntries.iterator();
      while (oiter.hasNext())
      {
         buf.append(idx).append(") ").append(oiter.next()).append("<br>");
         if (idx++ >= 10)
         {
            break;
         }
      }
      return buf.toString();
   }

   /**
    * Search our cache.
    *
    * @param url - string to match against cache.
    *
    * @return Integer value associated with URL (may be -1 for other).
    */
   public synchronized Integer lookup(final String url)
   {
      // Returns null when the URL is not cached, and otherValue when it is in the "Other" set.
      Integer retObj = null;
      retObj = knownEntries.get(url);
      if (null == retObj)
      {
         if (otherEntries.contains(url))
         {
            retObj = otherValue;
         }
      }

      return retObj;
   }

   /**
    * Add a URL and CategoryId tothe cache.
    *
    * @param url        - string to match against cache.
    * @param categoryId - number to associate with the url string in the cache.
    */
   public synchronized void register(final String url, final int categoryId)
   {
      // A full cache takes no more entries; the timer frees the room the "Other" entries hold.
      if (size() >= limit)
      {
         return;
      }
      // The id -1 marks a URL with no category match; it goes into "Other", which the timer
      // clears.
      if (-1 == categoryId)
      {
         otherEntries.add(url);
      }
      else
      {
         knownEntries.put(url, categoryId);
      }
   }

   /**
    * Clear all entries from the cache.
    */
   public synchronized void clear()
   {
      knownEntries.clear();
      otherEntries.clear();
   }

   /**
    * Private periodic task class that will clear out our cache.
    */
   private class CacheCleaner extends TimerTask
   {
      private static final String CLEANER_NAME
                                  = "cacheMapCleaner";
      // Clear the "Other" entries.
      public void run()
      /****************************/
      {
         if (logging.getInstance().pdebugReady())
         {
            logging.getInstance().pdebug(CLEANER_NAME,
                                         "run",
                                         "Cleaner waking up.");
         }
         // Clear the "Other" list on schedule so it doesn't grow without bound.
         synchronized (CacheMap.this)
         {
            otherEntries.clear();
         }
      }
      /****************************/
   }
}
