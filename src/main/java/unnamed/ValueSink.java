package unnamed;

/**
  Receives string and int values.
*/
public interface ValueSink {
   /**
    * Receives one value at a time, either as a string or as an int.
    */
   public void acceptString(String str);
   public void acceptInt(int val);
}
