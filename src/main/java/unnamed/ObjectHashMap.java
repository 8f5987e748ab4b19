/*
 * Wraps a Hashtable behind untyped put, get, remove and iteration calls, optionally sizing it
 * ahead so it grows less often; reset swaps in a new empty table built with the same sizing the
 * sized constructor used.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ObjectHashMap
{
  private static final String logName="utilHashTable"; // logging type

  private Hashtable table=null;

  // speed up resize by setting capacity & load
  private static final float LOAD_FACTOR=new Float(0.75); // default is 0.75

  private int initialCapacity=-1;

  // make room bigger to avoid resize
  private int extraCapacity=-1;

  public ObjectHashMap()
  {
    initialCapacity=-1;
    extraCapacity=-1;

    table=new Hashtable(); 
  }

  public ObjectHashMap(Hashtable ht)
  {
    // Hashtable.clone copies the key/value mapping but shares the key and value objects; the
    // capacity fields stay -1 here, so a later reset builds a default table.
    table=(Hashtable)(ht.clone());
  }

  public ObjectHashMap(int initialCapacity)
  {
    this.initialCapacity=initialCapacity;
    // Adds half again: initialCapacity 100 gives 150 slots, which at load factor 0.75 hold about
    // 112 entries before a rehash.
    this.extraCapacity=(int)(this.initialCapacity*0.5);

    table=new Hashtable(this.initialCapacity+extraCapacity, LOAD_FACTOR);
  }

  public void reset()
  {
    if (initialCapacity==-1)
      {
        table=new Hashtable(); 
      }
    else
      {
        table=new Hashtable(initialCapacity+extraCapacity, LOAD_FACTOR);
      }
  }

  /**
   * Returns the previous value for the key or null; Hashtable throws NullPointerException on a
   * null key or value.
   */
  public Object put(Object key, Object value)
  {
    return(table.put(key, value));
  }

  public void putAll(ObjectHashMap ht)
  {
    table.putAll(ht.getTable());
  }

  public Object get(Object key)
  {
    return(table.get(key));
  }

  public Object nullValue() { return(null); }

  public void remove(Object key)
  {
    table.remove(key);
  }

  public boolean containsKey(Object key)
  {
    boolean result=false;

    if (table.containsKey(key))
      {
        result=true;
      }

    return(result);
  }

  public boolean isEmpty()
  {
    boolean result=false;

    if (table.isEmpty())
      {
        result=true;
      }

    return(result);
  }

  public int size()
  {
    return(table.size());
  }


  public Iterator keyIterator()
  {
    return(table.keySet().iterator());
  }

  public Iterator valueIterator()
  {
    return(table.values().iterator());
  }

  public Iterator entryIterator()
  {
    return(table.entrySet().iterator());
  }

  public Enumeration keys()
  {
    return(table.keys());
  }

  public Enumeration elements()
  {
    return(table.elements());
  }

  @Override
  public Object clone()
  {
    // The copy has its own table, but keys and values are shared with this map.
    return(new ObjectHashMap(getTable()));
  }

  @Override
  public String toString()
  {
    // Gives one "key=value" line per entry, in the table's iteration order.
    StringBuffer sb=new StringBuffer();
    Iterator keys=entryIterator();

    while (keys.hasNext())
      {
        Map.Entry entry=(Map.Entry)keys.next();
        sb.append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
      }

    return(sb.toString());
  }

  /**
   * Returns the live table, so changes made through it show in this map.
   */
  public Hashtable getTable() { return(table); }

  public java.util.Set entrySet() { return(table.entrySet()); }

  /** The live parameter table (as getTable), as the memory screen adds the restart flag. */
  public Hashtable getParameterMap() { return(table); }

}
