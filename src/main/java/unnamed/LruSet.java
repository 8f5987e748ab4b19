package unnamed;

import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Set backed by an LruCache, dropping the eldest element once the capacity is exceeded.
 */
public class LruSet<E> extends AbstractSet<E>
    implements Set<E> { 


    private transient HashMap<E,Object> backingMap;

    public LruSet (final int size) {
	super();
	// Eviction comes from the LruCache: once size entries are held, adding a new element drops the
	// least recently added or re-added one.
	backingMap = new LruCache<E,Object>(size);
    }

    private static final Object PRESENT = new Object();

    /**
     * Returns an iterator over the elements in this set.  The elements
     * are returned in insertion order.
     *
     * @return an Iterator over the elements in this set
     */
    public Iterator<E> iterator() {
        // The order follows the backing map's access order, oldest first. Re-adding an element
        // moves it to the end; contains() does not, because containsKey does not count as access.
        return backingMap.keySet().iterator();
    }

    /**
     * Returns the number of elements in this set (its cardinality).
     *
     * @return the number of elements in this set (its cardinality)
     */
    public int size() {
	return backingMap.size();
    }

    /**
     * Returns <tt>true</tt> if this set contains no elements.
     *
     * @return <tt>true</tt> if this set contains no elements
     */
    public boolean isEmpty() {
	return backingMap.isEmpty();
    }

    /**
     * Returns <tt>true</tt> if this set contains the specified element.
     * More formally, returns <tt>true</tt> if and only if this set
     * contains an element <tt>e</tt> such that <tt>(o==null ? e==null :
     * o.equals(e))</tt>.
     *
     * @param o element whose presence in this set is to be tested
     * @return <tt>true</tt> if this set contains the specified element
     */
    public boolean contains(Object o) {
	return backingMap.containsKey(o);
    }

    /**
     * Adds the specified element to this set if it is not already present.
     * More formally, adds the specified element <tt>e</tt> to this set if
     * this set contains no element <tt>e2</tt> such that <tt>(e==null ?
     * e2==null : e.equals(e2))</tt>.
     * If this set already contains the element, the call leaves the set
     * unchanged and returns <tt>false</tt>.
     *
     * @param e element to be added to this set
     * @return <tt>true</tt> if this set did not already contain the specified
     * element
     */
    public boolean add(E e) {
	// Re-adding an existing element returns false but still refreshes its recency.
	return backingMap.put(e, PRESENT)==null;
    }

    /**
     * Removes the specified element from this set if it is present.
     * More formally, removes an element <tt>e</tt> such that <tt>(o==null ?
     *	e==null : o.equals(e))</tt>,
     * if the set contains such an element.  Returns <tt>true</tt> if the set
     * contained the specified element (or equivalently, if the set changed
     * as a result of the call).  (The set will not contain the specified
     * element once the call returns.)
     *
     * @param o object to be removed from this set, if present
     * @return <tt>true</tt> if the set contained the specified element
     */
    public boolean remove(Object o) {
	// Every key maps to PRESENT, so this is true exactly when the element was present.
	return backingMap.remove(o)==PRESENT;
    }

    /**
     * Removes all of the elements from this set.
     * The set will be empty after this call returns.
     */
    public void clear() {
	backingMap.clear();
    }
}
