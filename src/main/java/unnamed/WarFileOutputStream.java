/*
 * Writes one archive entry as a new segment appended at the end of the file. The constructor
 * stores the old end-of-file offset at the headerPosition argument and appends a zero length slot
 * there, and writes then append data and count it. close writes a trailer of a zero int, a byte
 * count and a zero next-offset long, and fills in the length slot. It then stores the position of
 * that next-offset long at the position kept in the headerPosition field, which holds
 * orphanHeadPosition, and later calls to close do nothing.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public final class WarFileOutputStream extends OutputStream
{
    private static final String logTag = "warFileOutputStream";

    public final long headerPosition;
    public final RandomAccessFile file;
    public boolean open;
    public final long dataStart;
    private int bytesWritten;
    private int pendingCount;

    public WarFileOutputStream(RandomAccessFile file, long headerPosition, long orphanHeadPosition) throws IOException
    {
        this.headerPosition = orphanHeadPosition;
        this.file = file;
        open = true;
        long baseOfs = this.file.length();
        this.file.seek(headerPosition);
        WarFileIo.writeLong(this.file, baseOfs);
            this.file.seek(baseOfs);
        WarFileIo.writeInt(this.file, 0);
        dataStart = baseOfs;
            bytesWritten = 0;
            pendingCount = 0;
    }

    public void close() throws IOException
    {
        if (!open)
            return;
        WarFileIo.writeInt(file, 0);
        // When a deflater fed this stream, the trailer stores the uncompressed total from
        // addPending, otherwise the raw byte count; for example, 10000 bytes deflated to 3000
        // store 10000 here and 3000 in the length slot.
        WarFileIo.writeInt(file, pendingCount == 0 ? bytesWritten : pendingCount);
        long _headerPosition = file.getFilePointer();
        WarFileIo.writeLong(file, 0);
        // Write the length of the segment at its start
        file.seek(dataStart);
        WarFileIo.writeInt(file, bytesWritten);
        // Write the link reference at the header position
        file.seek(headerPosition);
        WarFileIo.writeLong(file, _headerPosition);
        open = false;
    }

    public void write(byte[] b, int off, int len) throws IOException
    {
        WarFileIo.writeBytes(file, b, off, len);
        bytesWritten += len;
    }

    public void write(int b) throws IOException
    {
        write(new byte[]{(byte)(b&0xFF)}, 0, 1);
    }

    public void addPending(int pendingAdd)
    {
        pendingCount += pendingAdd;
    }
}
