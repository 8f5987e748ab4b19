/*
 * Map kept in access order that drops its least recently used entry whenever an insertion pushes
 * its size over capacity.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Simple LRU implementation of a Map
 */
public class LruCache<K,V> extends LinkedHashMap<K,V> {
    private final int capacity;

    public LruCache(final int capacity) {
	super(capacity*2, 0.75f, true);
	this.capacity = capacity;
    }

    @Override
    public boolean removeEldestEntry(Map.Entry<K,V> entry) {
	return this.size() > this.capacity;
    }
}
