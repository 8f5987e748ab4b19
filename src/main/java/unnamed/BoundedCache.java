package unnamed;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A map that holds at most maxEntries entries, kept in least recently used order. When a put
 * finds it full, or when evictStale is called, the staleCount least recently used entries go.
 */
public class BoundedCache<K, V>
{
    private final int maxEntries;
    private final int staleCount;
    private final LinkedHashMap<K, V> entries;

    public BoundedCache(int maxEntries, int staleCount)
    {
        this.maxEntries = maxEntries;
        this.staleCount = staleCount;
        // The true flag keeps access order, so both get and put move a key to the end, and
        // iteration starts at the least recently used entry.
        this.entries = new LinkedHashMap<K, V>(16, 0.75f, true);
    }

    public synchronized V get(K key)
    {
        return entries.get(key);
    }

    public synchronized void put(K key, V value)
    {
        // Only a new key can evict, and only when the map is full. With maxEntries 100 and
        // staleCount 10, the 101st key first drops 10 entries, so 91 remain after the put. With
        // staleCount 0 nothing is dropped and the map grows past maxEntries.
        if (!entries.containsKey(key) && entries.size() >= maxEntries)
            evictStale();
        entries.put(key, value);
    }

    public synchronized boolean containsKey(K key)
    {
        return entries.containsKey(key);
    }

    public synchronized int size()
    {
        return entries.size();
    }

    public synchronized void clear()
    {
        entries.clear();
    }

    /** Removes the staleCount least recently used entries. */
    public synchronized void evictStale()
    {
        Iterator<K> it = entries.keySet().iterator();
        for (int i = 0; i < staleCount && it.hasNext(); i++)
        {
            it.next();
            it.remove();
        }
    }
}
