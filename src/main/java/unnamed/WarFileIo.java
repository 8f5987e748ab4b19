package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads and writes the fields of a WAR file's blocks: the block length (int), the link to the
 * next block (long) and the data bytes.
 */
public final class WarFileIo
{
    private WarFileIo()
    {
    }

    /**
     * Both fields are written big-endian, 4 bytes for an int and 8 for a long, so a block's fields
     * must be read back in the same order.
     */
    public static void writeInt(RandomAccessFile file, int value) throws IOException
    {
        file.writeInt(value);
    }

    public static void writeLong(RandomAccessFile file, long value) throws IOException
    {
        file.writeLong(value);
    }

    public static void writeBytes(RandomAccessFile file, byte[] b, int off, int len) throws IOException
    {
        file.write(b, off, len);
    }

    public static int readBlockLength(RandomAccessFile file) throws IOException
    {
        return file.readInt();
    }

    public static long readNextOffset(RandomAccessFile file) throws IOException
    {
        return file.readLong();
    }

    public static void readBytes(RandomAccessFile file, byte[] b, int off, int len) throws IOException
    {
        // Blocks until len bytes arrive; a file that ends first throws EOFException instead of
        // returning fewer bytes.
        file.readFully(b, off, len);
    }
}
