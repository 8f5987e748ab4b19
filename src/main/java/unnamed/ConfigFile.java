/*
 * Holds a file's path, derived name, size, label and gzip flag, with slots for the reader, writer,
 * gzip and random-access streams a caller opens on it. Nothing here opens or closes streams:
 * callers store them through the setters and test the matching is...Null helper before use. Both
 * constructors normalise the path, derive the name from it and read the size once, so later
 * changes to the file are seen only after refreshSize.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ConfigFile {

    private static String logCategory = "utilFileInfo";

    private FileReader reader = null;
    private BufferedFileReader bufferedReader = null;
    private GZIPInputStream gzipInput = null;
    private RandomAccessFile randomAccessFile = null;
    private FileOutputStream fileOutput = null;
    private OutputStreamWriter writer = null;
    private GZIPOutputStream gzipOutput = null;

    private String filePath = null;
    private String fileName = null;

    private Date modifiedDate = null;

    /**
     * Stays -1 until refreshSize stores what FileUtils.getFileSize reports; setSize overwrites it
     * directly.
     */
    private long size = -1;

    private boolean gzipped = false;

    /**
     * Free-form tag; the one-argument constructor sets it to "temp".
     */
    private String label = null;

    public ConfigFile(String path) {
        setFilePath(path);
        // Runs after setFilePath so it works on the normalised path: "/etc/app/site.conf.gz" gives
        // fileName "site.conf.gz".
        setFileName(filePath);
        refreshSize();
        // The gzip flag starts false; callers set it when they wrap the file in gzip streams.
        setGzipped(false);
        setLabel("temp");
    }

    public ConfigFile(String path, String label) {
        setFilePath(path);
        setFileName(filePath);
        refreshSize();
        setGzipped(false);
        setLabel(label);
    }

    @Override
    public String toString() {
        // Reports only whether the three input slots are set, then the path, with no separators
        // between slots: with nothing stored and path "/x" the result is
        // "toString:fileReader:NULLfileBufferedReader:NULLfileGzipInput:NULL:filename(/x),".
        StringBuffer buff = new StringBuffer();
        buff.append("toString");
        buff.append(":");

        buff.append("fileReader:");
        if (reader != null) {
            buff.append("not null");
        } else {
            buff.append("NULL");
        }

        buff.append("fileBufferedReader:");
        if (bufferedReader != null) {
            buff.append("not null");
        } else {
            buff.append("NULL");
        }

        buff.append("fileGzipInput:");
        if (gzipInput != null) {
            buff.append("not null");
        } else {
            buff.append("NULL");
        }

        buff.append(":");
        buff.append("filename(");
        buff.append(getFilePath());
        buff.append("),");

        return buff.toString();
    }

    public FileReader getReader() {
        return reader;
    }

    public void setReader(FileReader filereader) {
        reader = filereader;
    }

    /**
     * True when no FileReader is stored; the other is...Null methods test their own field the same
     * way.
     */
    public boolean isReaderNull() {
        boolean rtnval = false;
        if (reader == null) {
            rtnval = true;
        }
        return rtnval;
    }

    public BufferedFileReader getBufferedReader() {
        return bufferedReader;
    }

    public void setBufferedReader(BufferedFileReader buffReader) {
        bufferedReader = buffReader;
    }

    public boolean isBufferedReaderNull() {
        boolean rtnval = false;
        if (bufferedReader == null) {
            rtnval = true;
        }
        return rtnval;
    }

    public FileOutputStream getFileOutput() {
        return fileOutput;
    }

    public void setFileOutput(FileOutputStream fOutputStream) {
        fileOutput = fOutputStream;
    }

    public boolean isFileOutputNull() {
        boolean rtnval = false;
        if (fileOutput == null) {
            rtnval = true;
        }
        return rtnval;
    }

    public OutputStreamWriter getWriter() {
        return writer;
    }

    public void setWriter(OutputStreamWriter osWriter) {
        writer = osWriter;
    }

    public boolean isWriterNull() {
        boolean rtnval = false;
        if (writer == null) {
            rtnval = true;
        }
        return rtnval;
    }

    public GZIPInputStream getGzipInput() {
        return gzipInput;
    }

    public void setGzipInput(GZIPInputStream gzipInput) {
        this.gzipInput = gzipInput;
    }

    public boolean isGzipInputNull() {
        boolean rtnval = false;
        if (gzipInput == null) {
            rtnval = true;
        }
        return rtnval;
    }

    public GZIPOutputStream getGzipOutput() {
        return gzipOutput;
    }

    public void setGzipOutput(GZIPOutputStream gzipOutput) {
        this.gzipOutput = gzipOutput;
    }

    public boolean isGzipOutputNull() {
        boolean rtnval = false;
        if (gzipOutput == null) {
            rtnval = true;
        }
        return rtnval;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        // A null path is stored as "", so getFilePath returns a non-null string after
        // construction.
        this.filePath = "";
        if (filePath != null) {
            this.filePath = filePath;
        }
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fname) {
        fileName = "";
        if (fname != null) {
            // File.getName keeps only the last path component; an empty path yields an empty name.
            fileName = (new File(fname)).getName();
        }
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Date mdate) {
        // A null argument is stored as the epoch Date(0); before any call the field stays null.
        modifiedDate = new Date(0);
        if (mdate != null) {
            modifiedDate = mdate;
        }
    }

    public long getSize() {
        return size;
    }

    public void refreshSize() {
        // Re-reads the size for the current path; the class itself calls this only from its
        // constructors.
        setSize(FileUtils.getFileSize(getFilePath()));
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isGzipped() {
        return gzipped;
    }

    public void setGzipped(boolean gzipped) {
        this.gzipped = gzipped;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRandomAccessFile(RandomAccessFile rafile) {
        randomAccessFile = rafile;
    }

    public RandomAccessFile getRandomAccessFile() {
        return randomAccessFile;
    }

    public long getFileLength() {
        // Returns -1 when no RandomAccessFile is stored or its length cannot be read; any
        // exception from length() is swallowed.
        long len = -1;

        try {
            if (getRandomAccessFile() != null) {
                len = getRandomAccessFile().length();
            }
        } catch (Exception e) {
        }

        return len;
    }

    public boolean isRandomAccessFileNull() {
        boolean rtnval = false;
        if (randomAccessFile == null) {
            rtnval = true;
        }
        return rtnval;
    }
}
