/*
 * Base for block-based message digests. It buffers input into blockSize chunks and calls the
 * subclass's processBlock for each full block. digest appends the subclass padding, takes finish's
 * output and resets. init is called from this constructor, before any subclass field initializers
 * have run.
 */
package unnamed;

public abstract class DigestBase
   implements Digest
   {
   public String name;
   public int digestSize;
   public int blockSize;

   public long byteCount;
   public byte[] buffer;

   public DigestBase(final String name, final int digestSize, final int blockSize)
      {
      this.name = name;
      this.digestSize = digestSize;
      this.blockSize = blockSize;

      this.buffer = new byte[blockSize];

      init();
      }

   @Override
   public String getName()
      {
      return(name);
      }

   @Override
   public int getDigestSize()
      {
      return(digestSize);
      }

   @Override
   public int getBlockSize()
      {
      return(blockSize);
      }

   @Override
   public void update(final byte in)
      {
      // Example: with blockSize 64, the 64th byte (byteCount 63) lands in slot 63 and triggers
      // processBlock.
      final int slot = (int)(byteCount % blockSize);

      ++byteCount;

      buffer[slot] = in;

      if (slot == (blockSize - 1)) processBlock(buffer, 0);
      }

   /**
    * Fills the partly used buffer first, then processes whole blocks directly from in, then
    * buffers the tail. With blockSize 64, 10 bytes buffered and len 150: 54 bytes complete the
    * buffer, one 64-byte block is read from in, and the last 32 bytes are buffered.
    */
   @Override
   public void update(final byte[] in, final int idx, final int len)
      {
      int slot = (int)(byteCount % blockSize);

      byteCount += len;

      int src = idx;
      int end = idx + len;

      final int bytesInSlot = blockSize - slot;
      if (len >= bytesInSlot)
         {
         System.arraycopy(in, src, buffer, slot, bytesInSlot);
         processBlock(buffer, 0);
         slot = 0;

         src += bytesInSlot;
         // True while at least one full block remains between src and end.
         while ((src + blockSize - 1) < end)
            {
            processBlock(in, src);
            src += blockSize;
            }
         }

      if (src < end) System.arraycopy(in, src, buffer, slot, end - src);
      }

   @Override
   public byte[] digest()
      {
      // Padding is computed before update, so it sees byteCount with the message bytes only.
      final byte[] pad = padding();
      update(pad, 0, pad.length);

      final byte[] digest = finish();
      reset();

      return(digest);
      }

   @Override
   public void reset()
      {
      // Clears the count and the buffer, then init restores the subclass's starting state.
      byteCount = 0;

      int i = 0;
      while (i < blockSize) buffer[i++] = 0;

      init();
      }

   public abstract void init();
   @Override
   public abstract Object clone();
   public abstract byte[] padding();
   public abstract void processBlock(final byte[] in, final int idx);
   public abstract byte[] finish();
   @Override
   public abstract boolean isFixedOutput();

   }
