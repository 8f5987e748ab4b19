package unnamed;

import java.io.InputStream;
import java.util.HashSet;

/**
 * XmlObjectReader subclass for deserialization of a set of blocked
 * serial numbers. The finishObject method is overridden to
 * store the read Set.
 *
 */

public final class BlockedSerialsReader
                   extends XmlObjectReader
{
   private static final String BLOCKED_SERIALS_READER_NAME
                                  = "blockedSerialsReader";
   /**
    * The Set of read serial numbers.
    *
    */
   private HashSet<String> blockedSerials;

   /**
    * Constructs an empty Set of blocked serial numbers for use during
    * the deserialization process.
    *
    */
   public BlockedSerialsReader(InputStream inStream)
   {
      super(inStream);
      this.blockedSerials = new HashSet<String>();
   }

   /**
    * Constructs an empty Set of blocked serial numbers for use during
    * the deserialization process.
    *
    */
   public BlockedSerialsReader(String xmlFileName)
   {
      super(xmlFileName);
      this.blockedSerials = new HashSet<String>();
   }

   /**
    * Override finishObject to store the read HashSet of blocked
    * serial numbers. Objects of any other type are ignored.
    *
    * @param obj      object read.
    *
    */
   @Override
   public void finishObject(Object obj)
   {
      // The raw cast means the element types are not checked; whatever the set holds is treated as
      // strings. A later HashSet replaces an earlier one.
      if (obj instanceof HashSet)
      {
         this.blockedSerials = (HashSet)obj;
      }
   }

   /**
    * Returns the Set of blocked serial numbers read.
    *
    * @return   Set of blocked serial numbers.
    *
    */
   public HashSet<String> getBlockedSerials()
   {
      return this.blockedSerials;
   }

    /**
     * The name the list plugins use to read the document (parseData).
     */
    public boolean parse()
    {
        return parseData();
    }
}
