package unnamed;

import java.util.AbstractList;
import java.util.HashMap;

/**
 * A RevolvingList is a dynamic size list that implements a limited buffer size
 * with a capped initial size and a users defined revolving buffer where older
 * elements of the list are rotated out as they get stale as newer items are
 * added to the list.
 * <p>
 * <b>A revolving list is designed for use-cases where a list does not need to retain
 * a lifetime of entries but the most recent entries.</b>
 *
 */

public class RevolvingList<T> extends AbstractList<T> {

    private static final String tag = "statterRevolvingList";

    /**
     * revolver capacity
     */
    private T[] buffer;

    /**
     * initial capacity of the ring
     */
    private int capacity;

    /**
     * spare capacity of the ring that is used on top of the capacity before
     * rotation occurs
     */
    private int spare;

    /**
     * logical length of ring
     */
    private int count;

    /**
     * the offset of the logical ring from the first index of the buffer underneath
     * (this increases as items in the ring are rotated and prevents the need
     * to move items up a position so long as the length of the ring is less than the
     * length of the buffer)
     */
    private int offset;

    /**
     * the index of elements in the ring
     */
    private HashMap<T, Integer> index = new HashMap<T,Integer>();

    /**
     * Listeners registered here receive the TrimmedEvent produced by compact.
     */
    private StatterEventBus<RevolverListener> listeners = new StatterEventBus<RevolverListener>();


    /**
     * Creates a new instance of RevolvingList
     * @param capacity
     * @param spare
     */
    public RevolvingList(int capacity, int spare) {
        // The backing array holds capacity + spare slots. For example, capacity 100 with spare 20
        // gives 120 slots before add forces a compact.
        this.buffer = (T[])new Object[capacity + spare];
        this.spare = spare;
        this.capacity = capacity;
    }

    /**
     * Replaces the item at a logical index and returns the previous item
     * @param logicalIndex
     * @param item
     * @return
     */
    private T replaceAt(int logicalIndex, T item, boolean removeOld){
        // Positions wrap modulo the buffer length, so logical index 0 sits at the current offset.
        int bufferIndex = this.physicalIndex(logicalIndex);

        // track the old item and replace in the buffer
        T oldItem = this.buffer[bufferIndex];
        this.buffer[bufferIndex] = item;

        // remove the old item and update the index for the new item
        if (removeOld && oldItem != item) {
            this.index.remove(oldItem);
        }
        if (item != null) {
            this.index.put(item, this.logicalIndex(bufferIndex));
        }

        return oldItem;
    }

    /**
     * Removes the first item in the list
     * @return
     */
    public boolean dropFirst() {
        boolean retval = false;
        if (this.count > 0) {
            T oldItem = this.get(0);
            this.index.remove(oldItem);
            // Advancing the offset drops the front item without shifting any other element.
            this.offset = this.offset + 1;
            this.count = this.count - 1;
            this.rebuildIndex();
            retval = true;
        }
        return retval;
    }

    /**
     * removes the last element in the list
     * @return
     */
    public boolean dropLast(){
        boolean retval = false;
        if (this.count > 0) {
            T oldItem = this.get(this.size() - 1);
            this.index.remove(oldItem);
            this.count = this.count - 1;
            retval = true;
        }
        return retval;
    }

    /**
     * sets an element to the front of the buffer
     * (this means it will stay freshest within the cycle)
     * @param item
     */
    public void moveElementToFront(T item) {
        // find the index of the item and then proxy the call to a standard index move
        this.moveIndexToFront(this.indexOf(item));
    }

    /**
     * move an index to the front of the ring
     * @param index
     */
    public void moveIndexToFront(int index){
        T item = this.get(index);
        // move everything up to the index piece by piece
        for (int i=index; i > 0; i--) {
            // Shifts each item one slot toward the back, starting from the target index, until
            // slot 0 is free for the moved item.
            this.replaceAt(i, this.get(i-1), false);
        }

        this.replaceAt(0, item, false);
    }

    /**
     * sets an element to the back of the ring
     * (this means it will age faster in the cycle)
     * @param item
     */
    public void moveElementToBack(T item) {
        // find the index of the item and then proxy the call to a standard index move
        this.moveIndexToBack(this.indexOf(item));
    }

    /**
     * moves an item in the ring to the back
     * @param index
     */
    public void moveIndexToBack(int index) {
        T item = this.get(index);

        // move everything back at the top over piece by piece
        for (int i=index; i < this.size()-1; i++) {
            // Shifts later items forward by one slot, then writes the moved item into the last
            // slot. Relative order is kept.
            this.replaceAt(i, this.get(i+1), false);
        }

        this.replaceAt(this.size()-1, item, false); // push to all the way to the back
    }

    /**
     * returns the next slot in the ring
     * @return returns an index based on the logical buffer size to the next slot to be written to in the buffer
     */
    private int nextSlot(){
        return this.physicalIndex(this.count);
    }

    /**
     * Compacts the buffer
     */
    public void compact(){
        // drop items so that the list is back below its capacity
        int drop  = this.count + 1 - this.capacity;
        if (drop > 0) {

            Object[] removed = new Object[drop];
            for (int i=0; i<drop; i++) {
                removed[i] = this.get(i+this.count);
            }

            // drop the items
            this.offset = this.offset + drop;
            // Logical positions change after the offset moves, so every stored index must be
            // recomputed.
            this.count = this.count - drop;

            // rebuild the indexes
            this.rebuildIndex();

            // fire removed event
            this.fireRemoved(removed);
        }
    }

    /**
     * Rebuilds an index
     */
    private void rebuildIndex() {
        // Maps each element to its current logical index, the value indexOf returns.
        this.index.clear();
        for (int i=0; i < this.size(); i++) {
            this.index.put(this.get(i), i);
        }
    }


    /**
     * Returns the internal buffer index from a logical internal index
     * @param logicalIndex
     * @return
     */
    private int physicalIndex(int logicalIndex) {
        // For example, with a buffer length of 120 and an offset of 115, logical index 10 maps to
        // physical slot 5.
        return (logicalIndex + this.offset) % this.buffer.length;
    }

    /**
     * Returns the logical index from a buffer index
     * @param physicalIndex
     * @return
     */
    private int logicalIndex(int physicalIndex) {
        return (physicalIndex - (this.offset % this.buffer.length) + this.buffer.length) % this.buffer.length;
    }

    /**
     * Fires a removed event
     * @param o
     */
    public void fireRemoved(Object[] o) {
        TrimmedEvent evt = new TrimmedEvent(this, o);
        this.listeners.fireEvent(evt);
    }


    /**
     * returns the size of the list
     * @return
     */
    @Override
    public int size() {
        return this.count;
    }

    /**
     * @param logicalIndex
     * @return
     */
    @Override
    public T get(int logicalIndex) {
        int bufferIndex = this.physicalIndex(logicalIndex);
        return this.buffer[bufferIndex];
    }

    /**
     * Sets an item to the specified index in the list
     * @param logicalIndex
     * @param t
     * @return
     */
    @Override
    public T set(int logicalIndex, T t) {
        return this.replaceAt(logicalIndex, t, true);
    }

    /**
     * @param t
     * @return
     */
    @Override
    public boolean add(T t) {
        // buffer is full
        if (this.count == this.buffer.length) {
            this.compact();
        }

        // get the target slot
        int logicalIndex = this.nextSlot();

        // add the item to the buffer
        this.buffer[logicalIndex] = t;
        this.count = this.count + 1;

        // update the index
        this.index.put(t, this.logicalIndex(logicalIndex));

        return true;
    }

    /**
     * @param element
     * @return
     */
    @Override
    public int indexOf(Object element) {
        // The lookup goes through the hash index instead of scanning, so elements must have
        // consistent equals and hashCode. Null elements are not found.
        Integer result = this.index.get(element);
        return (result != null) ? result.intValue() : -1;
    }

    /**
     * Not supported
     *
     * @param index
     * @return
     */
    @Override
    @Deprecated
    public T remove(int index) {
        return null;
    }

    /**
     * Returns the initial capacity of the list
     * @return
     */
    public final int getCapacity(){return this.capacity;}

    /**
     * Returns the spare capacity of the list
     * @return
     */
    public final int getSpare(){return this.spare;}

    /**
     * returns the listeners
     * @return
     */
    public final StatterEventBus<RevolverListener> getListeners(){return this.listeners;}

}
