package unnamed;

/**
* Caches Long values, Long pairs, Long groups and Integer pairs by key string.
*/
public class StatterDataCache {

    private static final String cacheName = "statterDataCache";

    /** Cached Long pairs. */
    public BoundedCache<String, Long[]> pairs = new BoundedCache<String, Long[]>(50000, 2500);

    /** Cache a long value associated with a key string. */
    private BoundedCache<String, Long> longs = new BoundedCache<String, Long>(50000, 2500);

    /** Store counter elements */
    private BoundedCache<String, Integer[]> intPairs = new BoundedCache<String, Integer[]>(10, 5);

    /** Cached Long groups. */
    private BoundedCache<String, Long> groups = new BoundedCache<String, Long>(50000, 2500);

    /**
    * Clear ALL cached items.  A Do-Over.
    */
    public void clear() {
        // Empties all four caches, unlike the clearX methods, which only evict stale entries from
        // one cache.
        pairs.clear();
        longs.clear();
        intPairs.clear();
        groups.clear();
    }

    /* Cached Long pairs */

    /**
    * Cache a Long pair by the given key string.
    * @param key Key value to use to store the Long values.
    * @param first  Long value to store.
    * @param second  Long value to store.
    */
    public void putPair(String key, Long first, Long second) {
        // Both values are stored together in a new array, replacing any pair under this key;
        // either value may be null.
        pairs.put(key, new Long[]{first, second});
    }

    /**
    * Return the first long value of the given Long, from cached values using the given key.
    * @param key Key value used to retrieve values.
    * @return  First Long value of Long object, or null if none.
    */
    public Long getFirst(String key) {
        Long[] vals = pairs.get(key);
        // A null result can mean either no entry or a stored null first value; use hasPair to tell
        // them apart.
        return vals != null ? vals[0] : null;
    }

    /**
    * Return the second long value of the given Long, from cached values using the given key.
    * @param key Key value used to retrieve values.
    * @return  Second Long value of Long object, or null if none.
    */
    public Long getSecond(String key) {
        Long[] vals = pairs.get(key);
        // A null result can mean either no entry or a stored null second value; use hasPair to
        // tell them apart.
        return vals != null ? vals[1] : null;
    }

    /**
    * Return a value indicating whether there is an associated Long pair by the given key.
    * @param key Key value to check for set values.
    * @return  True or false, indicating whether pair is present.
    */
    public boolean hasPair(String key) {
        return pairs.containsKey(key);
    }

    /**
    * Number of Long pairs cached
    * @return Total number of long pairs cached.
    */
    public int pairCount() {
        return pairs.size();
    }

    /* Cached Long values */

    /**
    * Cache a Long with the given key string.
    * @param key   Key value to use to store the Long.
    * @param l     Long value to store.
    */
    public void putLong(String key, Long l) {
        longs.put(key, l);
    }

    /**
    * Return the Long, from cached values using the given key.
    * @param key Key value used to retrieve value.
    * @return  Long value of Long object, or null if none.
    */
    public Long getLong(String key) {
        return longs.get(key);
    }

    /**
    * Return a value indicating whether there is an associated Long by the given key.
    * @param key Key value to check for set value.
    */
    public boolean hasLong(String key) {
        return longs.containsKey(key);
    }

    /**
    * Number of Long values cached.
    * @return Total number of Long values cached.
    */
    public int longCount() {
        return longs.size();
    }

    /**
    * Remove stale values from cached Long values.
    */
    public void clearLongs() {
        // Only stale entries are removed, not all cached Long values.
        longs.evictStale();
    }

    /* Cached Integer pairs */

    /**
    * Cache an Integer pair by the given key string.
    * @param key Key value to use to store the Integer values.
    * @param first  Integer value to store.
    * @param second  Integer value to store.
    */
    public void putIntPair(String key, Integer first, Integer second) {
        // Both values are stored in a new array, replacing any pair under this key.
        intPairs.put(key, new Integer[]{first, second});
    }

    /**
    * Return the first integer value of the given Integer, from cached values using the given key.
    * @param key Key value used to retrieve values.
    * @return  First Integer value of Integer object, or null if none.
    */
    public Integer getIntFirst(String key) {
        Integer[] vals = intPairs.get(key);
        // A null result can mean either no entry or a stored null value; use hasIntPair to tell
        // them apart.
        return vals != null ? vals[0] : null;
    }

    /**
    * Return the second integer value of the given Integer, from cached values using the given key.
    * @param key Key value used to retrieve values.
    * @return  Second Integer value of Integer object, or null if none.
    */
    public Integer getIntSecond(String key) {
        Integer[] vals = intPairs.get(key);
        return vals != null ? vals[1] : null;
    }

    /**
    * Return a value indicating whether there is an associated Integer pair by the given key.
    * @param key Key value to check for set values.
    * @return  True or false, indicating whether pair is present.
    */
    public boolean hasIntPair(String key) {
        return intPairs.containsKey(key);
    }

    /**
    * Number of Integer pairs cached
    * @return Total number of integer pairs cached.
    */
    public int intPairCount() {
        return intPairs.size();
    }

    /**
    * Remove stale values from cached integer values.
    */
    public void clearIntPairs() {
        // Only stale entries are removed, not all Integer pairs.
        intPairs.evictStale();
    }

    /* Cached Long groups */

    /**
    * Cache a long with the given key string.
    * @param key Key value to use to store the Long value.
    * @param l   Long value to store.
    */
    public void putGroup(String key, Long l) {
        // Groups are stored as single Long values under the key, not as arrays.
        groups.put(key, l);
    }

    /**
    * Return the cached value of a given key
    * @param key Key to check and use
    * @return  Cached Long, or null if none.
    */
    public Long getGroup(String key) {
        return groups.get(key);
    }

    /**
    * Return true if there is a cached Long group by the given key.
    * @param key Key value to check for set values.
    * @return  True or false, indicating whether group is present
    */
    public boolean hasGroup(String key) {
        return groups.containsKey(key);
    }

    /**
    * Number of Long groups in cache.
    * @return  Total number of long groups cached.
    */
    public int groupCount() {
        return groups.size();
    }

    /**
    * Remove stale values from cached Group values.
    */
    public void clearGroups() {
        // Only stale entries are removed, not all groups.
        groups.evictStale();
    }
}
