package unnamed;

/**
 * A message digest that takes its input a byte or a run of bytes at a time (DigestBase, Md4Digest).
 */
public interface Digest
   {
   String getName();

   int getDigestSize();

   int getBlockSize();

   void update(byte in);

   /**
    * Takes len bytes from in, starting at index idx.
    */
   void update(byte[] in, int idx, int len);

   byte[] digest();

   void reset();

   Object clone();

   boolean isFixedOutput();
   }
