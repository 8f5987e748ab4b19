package unnamed;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

/**
 *  The RevolvingDictionary is a limited length dictionary
 *  implementation backed by a RevolvingList that operates
 *  as a key value map. Entries that have not been used will
 *  eventually become stale and be evicted to make way for
 *  new items.
 */
public class RevolvingDictionary<K, V> extends HashMap<K, V> {

    private static final String tag = "statterRevolvingDictionary";

    /**
     * This ring tracks key recency. Its trim events remove the matching keys from the map, so the
     * map only holds keys that are still in the ring.
     */
    private RevolvingList<K> ring;

    /**
     * Creates a new instance of RevolvingDictionary
     * @param initialSize
     * @param bufferSize
     */
    public RevolvingDictionary(int initialSize, int bufferSize) {
        this.initRing(initialSize, bufferSize);

    }

    /**
     * Sets up the internal RevolvingList
     * @param initialSize
     * @param bufferSize
     */
    private void initRing(int initialSize, int bufferSize) {
        this.ring = new RevolvingList<K>(initialSize, bufferSize);
        // Only the TrimmedEvent fired by compact reaches removeEvicted. Other ring operations do
        // not notify this map.
        this.ring.getListeners().addListener(new TrimmedListener(this));
    }

    /**
     * Removes items from the dictionary when they have been trimmed from the
     * internal ring
     */
    private void removeEvicted(Object[] items) throws ClassCastException {
        for (Object key : items) {
            super.remove(key);
        }
    }

    /**
     * Trims items from the dictionary
     */
    public void evictStale(){this.ring.compact();}

    /**
     * Puts an item in the dictionary
     */
    @Override
    public V put(K key, V value) {
        // A key already in the ring is moved to the back, so a repeated put refreshes it instead
        // of adding a duplicate ring slot.
        int keyIndex = ring.indexOf(key);

        if (keyIndex > -1) {
            // existing key, freshen the ring entry
            this.ring.moveIndexToBack(keyIndex);
        }else {
            // new entry
            this.ring.add(key); // push to all the way to the back
        }

        return super.put(key, value);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> t) {
        for (Map.Entry<? extends K, ? extends V> entry : t.entrySet()) {
            // Each entry goes through put so that it is registered in the ring as well as the map.
            this.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Clears the dictionary
     */
    @Override
    public void clear() {
        // start fresh
        this.initRing(this.ring.getCapacity(), this.ring.getSpare());
        // A new ring with the same capacity and spare replaces the old one. The old ring's
        // listener is dropped together with it.
        super.clear();
    }

    /**
     * Not supported
     */
    @Override
    public V remove(Object key) {
        // Removal does nothing and always returns null. Entries leave only through ring trimming
        // or clear.
        return null;
    }


    private class TrimmedListener<T>  implements RevolverListener {

        private static final String tag = "statterRevolverTrimmedListener";

        private RevolvingDictionary dictionary;

        public TrimmedListener(RevolvingDictionary dictionary) {
            this.dictionary = dictionary;
        }

        @Override
        public void onEvent(EventObject event) {
            if (event instanceof TrimmedEvent) {
                TrimmedEvent adaptedEvent = (TrimmedEvent)event;
                this.dictionary.removeEvicted(adaptedEvent.getObjects());
            }
        }
    }
}
