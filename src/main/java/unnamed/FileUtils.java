/*
 * Handles the program's file work: reading and writing plain, gzip, ZIP and random-access files
 * through a ConfigFile holder, whole-file reads, writes and appends, verified copies, renames,
 * directory scans and cleanup, text edits and Jetty configuration. Open methods store their stream
 * on the ConfigFile for the matching read, write and close methods, so each open comes before its
 * reads or writes and is paired with its close. Failures are generally caught, logged and reported
 * as false, null, -1, an empty result or the string ERROR, often with a message in the static
 * lastError. The fileNames field carries directory scan results to the date-index methods.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;

public class FileUtils
{
    /**
     * Source tag passed with the logging calls in this class, so messages from every method here
     * are grouped under one name.
     */
    private static String logSource = "utilFiles";

    /**
     * Result of the latest directory scan. getFilesInDirectory stores sorted entry names here and
     * getFilesInJarDirectory stores the resource paths it found; getFirstDayIndex and
     * getLastDayIndex read it right after running their own scan. It stays null until a scan fills
     * it, and a getFilesInDirectory call whose listing is null leaves the previous contents in
     * place.
     */
    public String[] fileNames;
    public Date lastModified = new Date(0L);
    public int lastIndex = -1;
    /**
     * Set by openReader to record whether the last file it opened went through a decompressing
     * branch; it reflects only the most recent call on this instance, while ConfigFile.setGzipped
     * records the same answer per file.
     */
    public boolean isCompressed = false;

    public static final String EMPTY = "";
    public static final char fileSeparatorChar = StringUtil.carriageReturnChars[0];
    public static final String fileSeparator = StringUtil.carriageReturnString;
    /**
     * Chunk size shared by the buffered readers, the gzip streams, readGzip, readBytes, writeBytes
     * and getBinaryFile; readBytes always asks for this many bytes, so its caller's array must be
     * at least this long.
     */
    public static final int bufferSize = 4096;

    /**
     * 100 times bufferSize, that is 409,600 characters: the slice length putFile hands to
     * writeNoNewLine on each call.
     */
    private static final int chunkSize = 100 * bufferSize;

    /**
     * Name of the update history file under the product log path, created and appended to by
     * appendUpdateHistory.
     */
    public static final String updateFileName = "update.html";

    /**
     * Static, so one value is shared by all instances, all static methods and all threads. Each
     * failed check overwrites it, and some calls that go on to succeed write it too (fileExists
     * stores a not-found message for a file the caller is about to create), so read it right after
     * the call whose failure it should explain.
     */
    private static String lastError = "";
    private String path = "";
    private String tempName = "";
    private String baseDirectory = "";

    /**
     * Uses the current directory and a fixed temporary name; in the shown code these values are
     * read only through their getters.
     */
    public FileUtils ()
    {
        baseDirectory = ".";
        tempName = "temp1234";
    }

    /**
     * Stores both values and logs them through pmin; no file is touched or checked here.
     */
    public FileUtils(String baseDirectory, String tempName)
    {
        String methodName = "constructor2";

        this.baseDirectory = baseDirectory;
        this.tempName = tempName;

        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(logSource, methodName, "uncompressDir(" + getBaseDirectory() + ")");
        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(logSource, methodName, "utilFiles:uncompressFile(" + getTempName() + ")");
    }

    /**
     * Writes the text as is, with no newline, to the writer that openStreamWriter or
     * openStreamWriterWithEncoding stored on the ConfigFile, then flushes so the characters reach
     * the file stream before returning. An IOException is only logged, so the caller gets no sign
     * of failure.
     */
    public void writeString(String aBuff, ConfigFile configFile)
    {
        String methodName = "write";

                    try
                    {
                        configFile.getWriter().write(aBuff);
                        configFile.getWriter().flush();
                    }
                    catch (IOException ex)
                    {
                        if (logging.getInstance().perrReady())
                            logging.getInstance().perr(logSource, methodName, "ERROR:" + ex.toString());
                    }
    }

    /**
     * Encodes the text with the platform default charset through getBytes and writes those bytes
     * with no newline; the stream is neither flushed nor closed here, and an IOException is only
     * logged.
     */
    public void writeString(String aBuffer, FileOutputStream fileOutput)
    {
        byte[] buff;

        String methodName = "write";

        try
        {
            buff = new byte[aBuffer.length()];
            fileOutput.write(aBuffer.getBytes());
        }
        catch (IOException ex)
        {
            if (logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(logSource, methodName, ex);
        }
    }

    /**
     * Delegates to writeLine, so a line feed is appended after the buffer's text.
     */
    public void writeStringBuffer (StringBuffer aBuffer, FileOutputStream fileOutput)
    {
        writeLine(aBuffer.toString(), fileOutput);
    }

    /**
     * Appends a single line feed, not the platform line separator, then writes the result encoded
     * in the platform default charset; for example a=1 is written as the bytes of a=1 followed by
     * byte 10.
     */
    public void writeLine(String aBuffer, FileOutputStream fileOutput)
    {
        byte[] buff;
        byte[] seperator = null;

        String methodName = "writeLine";

        try
        {
            aBuffer += "\n";
            buff = new byte[aBuffer.length()];

            fileOutput.write(aBuffer.getBytes());
        }
        catch (IOException ex)
        {
            if (logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(logSource, methodName, ex);
        }
    }

    /**
     * Same as the FileOutputStream overload: platform default charset bytes, no newline, errors
     * only logged.
     */
    public void writeString(String aBuffer, DataOutputStream fileOutput)
    {
        byte[] buff;
        String methodName = "write";

        try
        {
                buff = new byte[aBuffer.length()];
                fileOutput.write(aBuffer.getBytes());
        }
        catch (IOException ex)
        {
            if (logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(logSource, methodName, ex);
        }
    }

    /**
     * Same as the FileOutputStream writeLine: one line feed appended, platform default charset,
     * errors only logged.
     */
    public void writeLine(String aBuffer, DataOutputStream fileOutput)
    {
        byte[] buff;
        byte[] seperator = null;

        String methodName = "writeLine";

        try
        {
                aBuffer += "\n";
                buff = new byte[aBuffer.length()];

                fileOutput.write(aBuffer.getBytes());
        }
        catch (IOException ex)
        {
            if (logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(logSource, methodName, ex);
        }
    }

    /**
     * Appends a line feed and passes the text to the writer, whose own charset does the encoding,
     * then flushes so each line reaches the stream before returning.
     */
    public void writeLineToWriter(String aBuffer, OutputStreamWriter writer)
    {
        String methodName = "writeLine";

        try
        {
            aBuffer += "\n";
            writer.write(aBuffer);
            writer.flush();
        }
        catch (IOException ex)
        {
            if (logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(logSource, methodName, ex);
        }
    }

    /**
     * Returns true only for a path that exists, is a regular file and is readable. A missing path
     * returns false without logging, leaving the message fileExists stored in lastError. Otherwise
     * both the regular-file and the readability checks run, so when both fail lastError ends with
     * the readability message, the later of the two.
     */
    public boolean checkFileForInput (String file)
    {
        String methodName = "checkFileForInput";

        boolean bFlag = true;

        if (! fileExists(file))
        {
            bFlag = false;
        }
        else
        {
            // verify we have a regular file to use
            if (! fileIsRegular(file))
            {
                setLastError ("ERROR:" + file + " is not a regular file.");
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(logSource, methodName, getLastError());

                bFlag = false;
            }
            else
            {
                // do nothing here for valid condition
                if (logging.getInstance().pmedReady())
                    logging.getInstance().pmed(logSource, methodName, "OK:" + file + " is a regular file.");
            }
    
            // now check to see if the file is readable
            if (! fileIsReadable(file))
            {
                setLastError ("ERROR:" + file + " is not readable.");
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(logSource, methodName, getLastError());
    
                bFlag = false;
            }
            else
            {
                // do nothing here for valid condition
              if (logging.getInstance().pmedReady())
                    logging.getInstance().pmed(logSource, methodName, "OK:" + file + " is readable.");
            }
        }

        return bFlag;
    }

    /**
     * Checks only that the path already exists; writability is not tested. openFileForOutput
     * relies on this, so its non-override open succeeds only for files that are already present.
     */
    public boolean checkFileForOutput (String config)
    {
        String methodName = "checkFileForOutput";

        boolean bFlag = false;

        if (! fileExists(config))
        {
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(logSource, methodName, "ERROR:" + config + " does not exist.");
        }
        else
        {
            bFlag = true;
        }

        return bFlag;
    }

    /**
     * Opens the file and wraps it in a GZIPInputStream with a 4096-byte buffer, storing it on the
     * ConfigFile for readGzip and closeGzipInput. The GZIPInputStream constructor reads the gzip
     * header, so a file that is not gzip data fails here; the catch then closes the raw stream and
     * false is returned without logging or setting lastError.
     */
    public static boolean openGzipInput (ConfigFile configFile)
    {
        FileInputStream tempInput = null;

        boolean bFlag = false;

        try
        {
            tempInput = new FileInputStream (configFile.getFilePath());
            if (tempInput != null)
            {
                configFile.setGzipInput(new GZIPInputStream(tempInput, bufferSize));

                bFlag = true;
            }
        }
        catch (Exception ex)
        {
            try
            {
                if (tempInput != null)
                {
                    tempInput.close();
                    tempInput = null;
                }
            }
            catch (Exception exi)
            {
            }
        }

        return bFlag;
    }

    /**
     * Creates or truncates the file and wraps it in a GZIPOutputStream stored on the ConfigFile
     * for writeGzip; the gzip header is written when that stream is constructed. Any exception,
     * such as a missing parent directory, is swallowed without logging, so false is the only sign
     * of failure. Pair with closeGzipOutput, which completes the compressed data.
     */
    public static boolean openGzipOutput (ConfigFile configFile)
    {
        String methodName = "openGzipOutput";

        FileOutputStream tempOutput = null;

        boolean bFlag = false;

        try
        {
            tempOutput = new FileOutputStream (configFile.getFilePath());
            if (tempOutput == null)
            {
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(logSource, methodName, "ERROR:unable to open (" + configFile.getFilePath() + ") as a FileOutputStream");
            }
            else
            {
                configFile.setGzipOutput(new GZIPOutputStream(tempOutput));
    
                if (configFile.getGzipOutput() == null)
                {
                    if (logging.getInstance().perrReady())
                        logging.getInstance().perr(logSource, methodName, "ERROR:unable to open (" + configFile.getFilePath() + ") as a GZIPOutputStream");

                    tempOutput.close();
                }
                else
                {
                    bFlag = true;
                }
            }
        }
        catch (Exception ex)
        {
        }

        return bFlag;
    }

    /**
     * Opens the file read-only (mode r) for the RandomAccessFile readers such as readLine3,
     * readUntil and skipBytes, after first confirming the path is readable; a missing or
     * unreadable path is logged and returns false without an open attempt. Close it with
     * closeRandomAccessFile.
     */
    public boolean openRandomAccessFile (ConfigFile configFile)
    {
        String methodName = "openRandomAccessFile";

        String file = "";

        boolean bFlag = false;

        if (fileIsReadable(configFile.getFilePath()))
        {
            try
            {
                file = configFile.getFilePath();
                configFile.setRandomAccessFile (new RandomAccessFile(file, "r"));

                if (configFile.isRandomAccessFileNull() == false)
                {
                    bFlag = true;
                }
            }
            catch (FileNotFoundException exNotFound)
            {
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(logSource, methodName, "ERROR: Unable to find Random Access File (" + configFile.getFilePath() + ")");
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(logSource, methodName, exNotFound.toString());
            }
        }
        else
        {
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(logSource, methodName, "ERROR: File (" + configFile.getFilePath() + ") either Does Not Exist or is not Readable.");
        }

        return bFlag;
    }

    /**
     * Returns false when no file is held or close throws. The stored file reference is not cleared
     * here, so the ConfigFile keeps reporting a non-null random access file after it is closed.
     */
    public boolean closeRandomAccessFile (ConfigFile configFile)
    {
        String methodName = "closeRandomAccessFile";

        boolean bFlag = false;

        if (configFile.isRandomAccessFileNull() == false)
        {
            try
            {
                configFile.getRandomAccessFile().close();

                bFlag = true;
            }
            catch (IOException exIO)
            {
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(logSource, methodName, "ERROR: Unable to close Random Access File (" + configFile.getFilePath() + ")");
            }
        }

        return bFlag;
    }

    /**
     * Text-reader entry point used by getFile, getFileTail, getLineCount and modifyFile; it passes
     * false as openReader's first argument.
     */
    public boolean openBufferedReader (ConfigFile configFile)
    {
        return openReader (false, configFile);
    }

    /**
     * Picks a reader by inspecting the file. A file the helper reports as not compressed gets a
     * FileReader in the platform default charset wrapped in a 4096-character BufferedFileReader;
     * compressed files go through one of the two decoding branches below. On success the
     * BufferedFileReader is stored on the ConfigFile for readLine2, skipBytes and
     * closeBufferedReader. On failure false is returned with the reason in lastError. The
     * spaceForMods argument does not change which branch runs.
     */
    public boolean openReader(boolean spaceForMods, ConfigFile configFile)
    {
        FileInputStream gzipStream;
        InputStreamReader bufReader;
        ZipInputStream zipStream;
        boolean bFlag = false;

        // fileExists and fileIsReadable each store their own message in lastError; the branches
        // below then replace it with a message that names the path.
        if ((! fileExists (configFile.getFilePath())) || (! fileIsReadable(configFile.getFilePath())))
        {
            if (! fileExists (configFile.getFilePath()))
            {
                setLastError ("ERROR:File does not exist(" + configFile.getFilePath() + ")");
            }
            else if (! fileIsReadable(configFile.getFilePath()))
            {
                setLastError ("ERROR:File is not readable(" + configFile.getFilePath() + ")");
            }
            else
            {
                setLastError ("ERROR:File either does not exist or is not readable(" + configFile.getFilePath() + ")");
            }
        }
        else
        {
            try
            {
                // Plain branch: no decompression, so the file's bytes are decoded straight to
                // characters in the platform default charset, and the modified date is recorded on
                // success.
                if (! CompressedFileHelper.isCompressed(configFile.getFilePath()))
                {
                    isCompressed = false;
                    configFile.setGzipped(false);

                    configFile.setReader( new FileReader (configFile.getFilePath()));

                    if (configFile.isReaderNull())
                    {
                        setLastError ("ERROR:cannot open file as FileReader(" + configFile.getFilePath() + ")");
                        if (logging.getInstance().perrReady())
                            logging.getInstance().perr(logSource, "openBufferedReader", getLastError());
                    }
                    else
                    {
                        configFile.setBufferedReader( new BufferedFileReader (configFile.getReader(), bufferSize));

                        if (configFile.isBufferedReaderNull())
                        {
                            configFile.getReader().close();

                            setLastError ("ERROR:cannot open file as utilBufferedReader(" + configFile.getReader() + ")");
                            if (logging.getInstance().perrReady())
                                logging.getInstance().perr(logSource, "openBufferedReader", getLastError());
                        }
                        else
                        {
                            configFile.setModifiedDate(new Date (fileLastModified (configFile.getFilePath())));
                            bFlag = true;

                            if (logging.getInstance().pmedReady())
                                logging.getInstance().pmed(logSource, "openBufferedReader", "uncompressed file(" + configFile.getReader() + ")");
                        }
                    }
                }
                else
                {
                    isCompressed = true;
                    configFile.setGzipped(true);

                    // When CompressedFileHelper.isZipFile reports true, the raw bytes pass through
                    // GzipInflaterStream before character decoding in the platform default
                    // charset; this branch also calls refreshSize, which the plain branch does
                    // not.
                    if (CompressedFileHelper.isZipFile(configFile.getFilePath()))
                    {
                        gzipStream = new FileInputStream (configFile.getFilePath());
                        bufReader = new InputStreamReader (new GzipInflaterStream (gzipStream, bufferSize));

                        configFile.setBufferedReader( new BufferedFileReader (bufReader, bufferSize));

                        if (configFile.isBufferedReaderNull())
                        {
                            bufReader.close();

                            setLastError ("ERROR:cannot open file as utilGzipInputStream/BufferedReader(" + configFile.getFilePath() + ")");
                            if (logging.getInstance().perrReady())
                                logging.getInstance().perr(logSource, "openBufferedReader", getLastError());
                        }
                        else
                        {
                            configFile.refreshSize();
                            configFile.setModifiedDate(new Date(fileLastModified (configFile.getFilePath())));
                            bFlag = true;

                            if (logging.getInstance().pmedReady())
                                logging.getInstance().pmed(logSource, "openBufferedReader", "compressed file(" + configFile.getFilePath() + ")");
                        }
                    }
                    else
                    {
                        // Any other compressed file is read as a ZIP archive: getNextEntry
                        // positions the stream at the first entry, and since ZipInputStream
                        // signals end of data at the end of the current entry, only that first
                        // entry's text is read. An archive with no entries fails with the message
                        // below. This branch records neither the modified date nor the size.
                        isCompressed = true;
                        configFile.setGzipped(true);

                        gzipStream = new FileInputStream (configFile.getFilePath());
                        zipStream = new ZipInputStream(gzipStream);

                        ZipEntry zipEntry = zipStream.getNextEntry();
                        if (zipEntry != null)
                        {
                            bufReader = new InputStreamReader (zipStream);
                            configFile.setBufferedReader( new BufferedFileReader (bufReader, bufferSize));

                            bFlag = true;
                        }
                        else
                        {
                            setLastError ("ERROR:cannot open file as ZipInputStream/BufferedReader(" + configFile.getFilePath() + ")");
                            if (logging.getInstance().perrReady())
                                logging.getInstance().perr(logSource, "openBufferedReader", getLastError());
                        }
                    }
                }
            }
            catch (FileNotFoundException exNotFound)
            {
                // Reaches here when the file vanishes between the checks above and the open;
                // IOException below also covers errors reading gzip or ZIP headers. Both store the
                // message in lastError for callers such as getFile to log.
                setLastError ("ERROR:" + exNotFound.toString());
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(logSource, "openBufferedReader", getLastError());
            }
            catch (IOException exIO)
            {
                setLastError ("ERROR:" + exIO.toString());
                if (logging.getInstance().perrReady())
                    logging.getInstance().perrStackTrace(logSource, "openBufferedReader", exIO);
            }
        }

        return bFlag;
    }

    /**
     * Closes the reader and clears it from the ConfigFile, so a second call finds no reader and
     * returns false; an IOException from close is logged and returns false with the reader still
     * stored.
     */
    public boolean closeBufferedReader (ConfigFile configFile)
    {
        String methodName = "closeBufferedReader";

        boolean bFlag = false;

        try
        {
            if (configFile.getBufferedReader() != null)
            {
                configFile.getBufferedReader().close();
                configFile.setBufferedReader((BufferedFileReader) null);

                bFlag = true;
            }
        }
        catch (IOException ex)
        {
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(logSource, methodName, "ERROR:" + ex.toString());
        }

        return bFlag;
    }

    /**
     * Reads the next line from the ConfigFile's buffered reader, returning null at end of data.
     * Any exception, not only IOException, is logged and also becomes null, so loops such as
     * getFile's simply stop and cannot tell an error from the end of the file.
     */
    public String readLine2(ConfigFile configFile)
    {
        String methodName = "readLine";

        String text = null;

        try
        {
            text = configFile.getBufferedReader().readLine();
        }
        catch (Exception ex)
        {
            if (logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(logSource, methodName, ex);
        }

        return text;
    }

    /**
     * Looks up the encoding from the propLocales property default.encoding, passing ISO8859_1 as
     * the fallback, and opens the writer with it. putFile instead defaults to the UTF-8 name, so
     * the same text can be encoded differently by the two paths.
     */
    public boolean openStreamWriter(ConfigFile configFile, boolean overwrite)
    {
        return openStreamWriterWithEncoding (configFile,
                                            overwrite,
                                            utilProperties.getPropValue("propLocales", "default.encoding", "ISO8859_1"));
    }

    /**
     * Opens a FileOutputStream, which truncates any existing file, and an OutputStreamWriter in
     * the named charset, both stored on the ConfigFile for writeLine, writeNoNewLine and
     * closeStreamWriter. With overwrite false on an existing path nothing is opened and false is
     * returned without a new lastError message; with overwrite false on an absent path the file is
     * created as usual.
     */
    public boolean openStreamWriterWithEncoding (ConfigFile configFile,
                                                boolean overwrite,
                                                String encoding)
    {

        String methodName = "openStreamWriter";

        boolean bFlag = false;

        // The operators are non-short-circuit, so fileExists runs on every call and stores its
        // not-found message in lastError for a new file even when the open then succeeds. The test
        // reduces to overwrite being true or the file being absent.
        if ((overwrite) | ((! overwrite) & (! fileExists (configFile.getFilePath()))))
        {
            try
            {
                configFile.setFileOutput(new FileOutputStream (configFile.getFilePath()));

                // check to be sure we have an allocated object
                if (configFile.isFileOutputNull())
                {
                    setLastError ("ERROR:cannot open file(" + configFile.getFilePath() + ")");
                    if (logging.getInstance().perrReady())
                        logging.getInstance().perr(logSource, methodName, getLastError());

                }
                else
                {
                    // now we can create the appropriate object
                    Charset charEncoding = Charset.forName(encoding);
                    // Charset.forName runs just before this line; an unknown name raises
                    // UnsupportedCharsetException, caught below, but by then the FileOutputStream
                    // has already been created and the file truncated.
                    configFile.setWriter(new OutputStreamWriter (configFile.getFileOutput(), charEncoding));

                    // check to be sure we have the object allocated and ready for use
                    if (configFile.isWriterNull())
                     {
                        setLastError ("ERROR:cannot open file(" + configFile.getFilePath() + ") as OutputStreamWriter()");
                        if (logging.getInstance().perrReady())
                            logging.getInstance().perr(logSource, methodName, getLastError());
                    }
                    else
                    {
                        bFlag = true;

                        if (logging.getInstance().pmedReady())
                            logging.getInstance().pmed(logSource, methodName, "OK: Opened (" + configFile.getFilePath() + ")");
                    }
                }
            }
            catch (UnsupportedCharsetException ex)
            {
                setLastError ("ERROR:encoding(" + encoding + ")" + ex.toString());
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(logSource, methodName, getLastError());
            }
            catch (IOException ex)
            {
                setLastError ("ERROR:" + ex.toString());
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(logSource, methodName, getLastError());
            }
        }

        return bFlag;
    }

    /**
     * Closes the writer, which flushes its buffered characters, then the file stream; true only
     * when both were held and closed without an IOException. The stored references are not cleared
     * by this method.
     */
    public static boolean closeStreamWriter(ConfigFile configFile)
    {
        String methodName = "closeStreamWriter";

        boolean bFlag = false;

        try
        {
            if (configFile.isWriterNull() == false)
            {
                configFile.getWriter().close();

                if (configFile.isFileOutputNull() == false)
                {
                    configFile.getFileOutput().close();

                    bFlag = true;

                    if (logging.getInstance().pmedReady())
                        logging.getInstance().pmed(logSource, methodName, "OK: Closed (" + configFile.getFilePath() + ")");
                }
            }
        }
        catch (IOException ex)
        {
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(logSource, methodName, ex.toString());
        }

        return bFlag;
    }

    /**
     * Writes the buffer's text with no newline, through writeString.
     */
    public void writeBuffer(StringBuffer aBuffer, ConfigFile configFile)
    {
        writeString (aBuffer.toString(), configFile);
    }

    /**
     * Writes the text as is and flushes. putFile calls it once per 409,600-character slice, so
     * each slice is flushed on its own; errors are only logged.
     */
    public void writeNoNewLine(String aBuff, ConfigFile configFile)
    {
        String methodName = "writeNoNewLine";

        try
        {
            configFile.getWriter().write(aBuff);
            configFile.getWriter().flush();
        }
        catch (IOException ex)
        {
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(logSource, methodName, "ERROR:" + ex.toString());
        }
    }

    /**
     * Writes the buffer's text followed by a line feed, through writeLine.
     */
    public void writeBufferLine(StringBuffer aBuffer, ConfigFile configFile)
    {
        writeLine (aBuffer.toString(), configFile);
    }

    /**
     * Writes the text, then a single line feed character in a separate call, then flushes; the
     * newline is the same on every platform. If the first write throws, the newline is skipped as
     * well and the error is only logged.
     */
    public void writeLine(String aBuff, ConfigFile configFile)
    {
        String methodName = "writeLine";

        try
        {
            configFile.getWriter().write(aBuff);
            configFile.getWriter().write("\n");
            configFile.getWriter().flush();
        }
        catch (IOException ex)
        {
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(logSource, methodName, "ERROR:" + ex.toString());
        }
    }

    /**
     * Uses RandomAccessFile.readLine, which turns each byte into one char without charset
     * decoding, so multi-byte text comes back as one char per byte. Null means end of file or an
     * IOException that was logged.
     */
    public String readLine3 (RandomAccessFile randomFile)
    {
        String methodName = "readLine";

        String text = null;

        try
        {
            text = randomFile.readLine();
        }
        catch (IOException exIO)
        {
            if (logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(logSource, methodName, exIO);
        }

        return text;
    }

    /**
     * Reads up to 4096 decompressed bytes from the stream opened by openGzipInput and decodes just
     * that chunk with the platform default charset. Returns null at end of data (read gives -1),
     * when a read yields zero bytes, or after any exception, with lastError set in the exception
     * cases. A caller reading a whole file repeats the call until null and joins the pieces.
     */
    public String readGzip(ConfigFile configFile)
    {
        String methodName = "readGzip";

        byte tempBuf[] = new byte [bufferSize];
        int readBytes = -1;
        String text = null;

        try
        {
            readBytes = configFile.getGzipInput().read(tempBuf, 0, bufferSize);
            if (readBytes > 0)
            {
                text = new String(tempBuf, 0, readBytes);
            }
        }
            catch (ZipException exZip)
            {
                setLastError ("ERROR:" + exZip.toString());
                if (logging.getInstance().perrReady())
                    logging.getInstance().perrStackTrace(logSource, methodName, exZip);

                text = null;
            }
            catch (EOFException exEof)
            {
                setLastError ("ERROR:" + exEof.toString());
                if (logging.getInstance().perrReady())
                    logging.getInstance().perrStackTrace(logSource, methodName, exEof);

                text = null;
            }
            catch (Exception ex)
            {
                setLastError ("ERROR:" + ex.toString());
                if (logging.getInstance().perrReady())
                    logging.getInstance().perrStackTrace(logSource, methodName, ex);

                text = null;
            }

        return text;
    }

    /**
     * Encodes the text with the platform default charset and writes it to the GZIPOutputStream
     * from openGzipOutput, with no newline and no flush; the compressed file is complete only
     * after closeGzipOutput. Any exception is logged twice and returns false.
     */
    public boolean writeGzip(ConfigFile configFile, String text)
    {
        String methodName = "writeGzip";

        byte[] buf = new byte [0];
        int readBytes = -1;

        boolean bFlag = true;

        try
        {
            buf = new byte [text.length()];
            buf = text.getBytes();

            configFile.getGzipOutput().write(buf, 0, buf.length);
        }
        catch (Exception ex)
        {
            if (logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(logSource, methodName, ex);

            if (logging.getInstance().perrReady())
                logging.getInstance().perr(logSource, methodName, ex.toString());

            bFlag = false;
        }

        return bFlag;
    }

    /**
     * Returns an open FileOutputStream, or null on failure. With override true the file is created
     * or truncated; with override false it is opened only if it already exists, as checked by
     * checkFileForOutput, and is then truncated as well since no append flag is passed. The caller
     * owns the stream and closes it, for example with closeOutputFile.
     */
    public FileOutputStream openFileForOutput (String fileNamePath, boolean override)
    {
        String methodName = "openFileForOutput";

        FileOutputStream fileOutput = null;
        java.io.File aFile = new File(fileNamePath);

        // open as force
        if (override)
        {
            try
            {
                fileOutput = new FileOutputStream (aFile);
                if (fileOutput == null)
                {
                    setLastError ("ERROR:cannot open file(" + fileNamePath + ")");
                    if (logging.getInstance().perrReady())
                        logging.getInstance().perr(logSource, methodName, getLastError());
                }
            }
            catch (IOException ex)
            {
                setLastError ("ERROR:" + ex.toString());
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(logSource, methodName, getLastError());
            }
        }
        else
        {
            if (checkFileForOutput(fileNamePath))
            {
                try
                {
                    fileOutput = new FileOutputStream (aFile);
                    if (fileOutput == null)
                    {
                        setLastError ("ERROR:cannot open file(" + fileNamePath + ")");
                        if (logging.getInstance().perrReady())
                            logging.getInstance().perr(logSource, methodName, getLastError());
                    }
                }
                catch (IOException ex)
                {
                    if (logging.getInstance().perrReady())
                        logging.getInstance().perrStackTrace(logSource, methodName, ex);
                }
            }
        }

        aFile = null;

        return fileOutput;
    }

    /**
     * Wraps the stream in a writer using the charset name LocaleSetup.getUtf8Name returns; null on
     * failure.
     */
    public OutputStreamWriter openOutputStreamWriter(FileOutputStream aFile)
    {
        return createOutputStreamWriter (aFile, LocaleSetup.getUtf8Name());
    }

    /**
     * Returns null when the charset is unsupported or construction fails, with lastError set.
     * Closing the returned writer also closes the FileOutputStream passed in.
     */
    public OutputStreamWriter createOutputStreamWriter(FileOutputStream aFile,
                                                       String encoding)
    {

        String methodName = "openFileForOutputStreamWriter";

        OutputStreamWriter outputFile = null;

        try
        {
            Charset defaultEncoding = Charset.forName(encoding);
            outputFile = new OutputStreamWriter(aFile, defaultEncoding);
        }
        catch (UnsupportedCharsetException ex)
        {
            setLastError ("ERROR:encoding(" + encoding + ")" + ex.toString());
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(logSource, methodName, getLastError());
        }
        catch (Exception ex)
        {
            setLastError ("ERROR:" + ex.toString());
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(logSource, methodName, getLastError());
        }

        return outputFile;
    }

    /**
     * Returns false when no gzip input is held or close throws; the exception text is logged only
     * through pmin, and the stored stream is not cleared.
     */
    public static boolean closeGzipInput (ConfigFile configFile)
    {
        String methodName = "closeGzipInput";

        boolean bFlag = true;

        try
        {
            if (configFile.isGzipInputNull() == false)
            {
                configFile.getGzipInput().close();
            }
            else
            {
                bFlag = false;
            }
        }
        catch (IOException ioe)
        {
            if (logging.getInstance().pminReady())
                logging.getInstance().pmin(logSource, methodName, ioe.toString());

            bFlag = false;
        }

        return bFlag;
    }

    /**
     * Closing a GZIPOutputStream writes the remaining compressed data and the gzip trailer before
     * closing the file, so without this call the file is left incomplete. Returns false when no
     * stream is held or close throws.
     */
    public static boolean closeGzipOutput (ConfigFile configFile)
    {
        String methodName = "closeGzipOutput";

        boolean bFlag = true;

        try
        {
            if (configFile.isGzipOutputNull() == false)
            {
                configFile.getGzipOutput().close();
            }
            else
            {
                bFlag = false;
            }
        }
        catch (IOException ioe)
        {
            if (logging.getInstance().pminReady())
                logging.getInstance().pmin(logSource, methodName, ioe.toString());

            bFlag = false;
        }

        return bFlag;
    }

    /**
     * Returns false for a null stream or a failed close, so openFileForOutput's result can be
     * passed straight in, null included.
     */
    public static boolean closeOutputFile (FileOutputStream aFile)
    {
        String methodName = "closeOutputFile";

        boolean bFlag = true;

        try
        {
            if (aFile != null)
            {
                aFile.close();
            }
            else
            {
                bFlag = false;
            }
        }
        catch (IOException ioe)
        {
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(logSource, methodName, ioe.toString());

            bFlag = false;
        }

        return bFlag;
    }

    /**
     * Closing the writer flushes its buffered characters and closes the underlying stream; false
     * for null or a failed close. Its log entries use the closeOutputFile method name.
     */
    public static boolean closeOutputWriter (OutputStreamWriter aFile)
    {
        String methodName = "closeOutputFile";

        boolean bFlag = true;

        try
        {
            if (aFile != null)
            {
                aFile.close();
            }
            else
            {
                bFlag = false;
            }
        }
        catch (IOException ioe)
        {
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(logSource, methodName, ioe.toString());

            bFlag = false;
        }

        return bFlag;
    }

    /**
     * Returns the names, not paths, of the regular files directly inside the directory, sorted in
     * String order, which is case-sensitive, so uppercase names come before lowercase.
     * Subdirectories are left out. A path that cannot be listed yields an empty Vector after
     * logging; the result is never null.
     */
    public static Vector<String> listFiles2 (String directoryName)
        {
            String methodName = "getFiles";

            Vector<String> files = new Vector<String>();

            try
            {
                File aFile = null;
                File directory  = new File(directoryName);
                // File.listFiles returns null instead of throwing when the path is not a directory
                // or an I/O error occurs, hence the null test below.
                File[] list = directory.listFiles();

                if (list == null)
                    {
                        if (logging.getInstance().perrReady())
                            logging.getInstance().perr(logSource, methodName, "ERROR:unable to list files in directory(" + directoryName + ")");
                    }
                else
                    {
                        for (int i=0; i<list.length; i++)
                            {
                                if (list[i].isFile())
                                    files.addElement(list[i].getName());
                            }

                        Collections.sort(files);
                    }
            }
            catch (AccessControlException ae)
            {
                if (logging.getInstance().perrReady())
                    logging.getInstance().perrStackTrace(logSource, methodName, ae);
            }
            catch (Exception ex)
            {
                if (logging.getInstance().perrReady())
                    logging.getInstance().perrStackTrace(logSource, methodName, ex);
            }

            return files;
        }

    /**
     * Like listFiles2, but each entry is the canonical path, with . and .. and symbolic links
     * resolved, so the sort is by full path. getCanonicalPath can throw IOException; the general
     * catch logs it and the entries gathered so far are returned unsorted.
     */
    public static Vector<String> getFullPathFiles (String directoryName)
        {
            String methodName = "getFullPathFiles";

            Vector<String> files = new Vector<String>();

            try
            {
                File directory  = new File(directoryName);
                File[] list = directory.listFiles();

                if (list == null)
                {
                    if (logging.getInstance().perrReady())
                        logging.getInstance().perr(logSource, methodName, "ERROR:unable to list files in directory(" + directoryName + ")");
                }
                else
                {
                    for (int i=0; i<list.length; i++)
                    {
                        if (list[i].isFile())
                            files.addElement(list[i].getCanonicalPath());
                    }

                    Collections.sort(files);
                }
            }
            catch (AccessControlException ae)
            {
                if (logging.getInstance().perrReady())
                    logging.getInstance().perrStackTrace(logSource, methodName, ae);
            }
            catch (Exception ex)
            {
                if (logging.getInstance().perrReady())
                    logging.getInstance().perrStackTrace(logSource, methodName, ex);
            }

            return files;
        }

    /**
     * Returns the sorted names of the immediate subdirectories; regular files are left out. An
     * empty Vector comes back when the path cannot be listed.
     */
    public static Vector getDirs (String directoryName)
        {
            String methodName = "getDirs";

            Vector<String> dirs = new Vector<String>();

            try
            {
                File aFile = null;
                File directory  = new File(directoryName);
                File[] list = directory.listFiles();

                if (list == null)
                    {
                        if (logging.getInstance().perrReady())
                            logging.getInstance().perr(logSource, methodName, "ERROR:unable to list files in directory(" + directoryName + ")");
                    }
                else
                    {
                        for (int i=0; i<list.length; i++)
                            {
                                if (list[i].isDirectory())
                                    dirs.addElement(list[i].getName());
                            }

                        Collections.sort(dirs);
                    }
            }
            catch (AccessControlException ae)
            {
                if (logging.getInstance().perrReady())
                    logging.getInstance().perrStackTrace(logSource, methodName, ae);
            }
            catch (Exception ex)
            {
                if (logging.getInstance().perrReady())
                    logging.getInstance().perrStackTrace(logSource, methodName, ex);
            }

            return dirs;
        }

    /**
     * Fills the fileNames field with every entry name in the directory, files and subdirectories
     * alike, sorted ascending. Returns false only when the listing is null; an exception is logged
     * but still returns true, and fileNames may then not have been updated.
     */
    public boolean getFilesInDirectory(String directoryName)
        {
            String methodName = "getFilesInDirectory";

            File entryFile = null;
            String[] listFiles = null;
            File aFile = null;

            boolean bFlag = true;

            try
                {
                    aFile = new File(directoryName);
                    listFiles = aFile.list();
                    if (listFiles == null)
                        {
                            if (logging.getInstance().perrReady())
                                logging.getInstance().perr(logSource, methodName, directoryName + " contains empty dir.list()");

                            bFlag = false;
                        }
                    else
                        {
                            fileNames = new String [listFiles.length];

                            for (int i=0; i<listFiles.length; i++)
                                {
                                    entryFile = new File(aFile, listFiles[i]);
                                    fileNames[i] = entryFile.getName();
                                    entryFile = null;
                                }

                            if (fileNames.length > 0)
                            {
                                // Sorts by copying into an ArrayList, sorting in natural String
                                // order and copying back into a new array of the same length.
                                ArrayList tempArray = new ArrayList();

                                // copy it all to the array and sort it
                                for (int i=0; i < fileNames.length; i++)
                                {
                                    tempArray.add (fileNames[i]);
                                }
                                Collections.sort (tempArray);

                                // copy the sorted array back in to the filename one
                                fileNames = new String [tempArray.size()];

                                for (int i=0; i < tempArray.size(); i++)
                                {
                                    fileNames[i] = (String) tempArray.get(i);
                                }

                                tempArray = null;
                            }
                        }
                }
            catch (AccessControlException ae)
                {
                    if (logging.getInstance().perrReady())
                        logging.getInstance().perrStackTrace(logSource, methodName, ae);
                }
            catch (Exception ex)
                {
                    if (logging.getInstance().perrReady())
                        logging.getInstance().perrStackTrace(logSource, methodName, ex);
                }

            listFiles = null;
            aFile = null;

            return bFlag;
        }

    /**
     * Probes classpath resources named jarDirectory, the jar separator, prefix,
     * DateFormatter2.intToString for the index, and suffix, keeping each path that resolves in
     * fileNames in index order. Lookups go through utilProperties.class, so a path without a
     * leading slash resolves relative to that class's package. fileNames is reset to empty first,
     * and true is returned only when at least one resource was found.
     */
    public boolean getFilesInJarDirectory(String jarDirectory,
                                          String prefix,
                                          int startIndex,
                                          int stopIndex,
                                          String suffix)
        {
            String methodName = "getFilesInJarDirectory";
            String fileNamePath = "";
            InputStream inputStream = null;
            String[] listFiles = null;

            Vector<String> files = new Vector<String>();

            boolean bFlag = false;

            fileNames = new String [0];

            // stopIndex is exclusive: startIndex 1 with stopIndex 4 probes indexes 1, 2 and 3, and
            // an empty or reversed range probes nothing and returns false.
            for (int i = startIndex; i < stopIndex; i++)
            {
                    // create the next filenamepath to check, pad with 0's
                    fileNamePath =
                        jarDirectory +
                        utilProductPaths.getJarFileSeparator() +
                        prefix +
                        DateFormatter2.intToString("0",i) + suffix;

                    // get the inputstream for the next file and check to see if it exists
                    inputStream = utilProperties.class.getResourceAsStream(fileNamePath);
                    if (inputStream != null)
                {
                    files.addElement(fileNamePath);
                }
                else
                {
                    try
                    {
                        inputStream.close();
                        inputStream = null;
                    }
                    catch (Exception ex)
                    {}

                    inputStream = null;
                }
            }

            // now that we have vector of files, change it to a string array
            fileNames = new String [files.size()];
            for (int i = 0; i < files.size(); i++)
            {
                fileNames[i] = files.elementAt(i);
            }

            // check to see if we actually found any files
            if (fileNames.length > 0)
            {
                bFlag = true;
            }

            listFiles = null;

            return bFlag;
        }

    /**
     * Converts the buffer to a String and writes it with the UTF-8 default through putFile.
     */
    public boolean putFileBuffer (String fileNamePath,
                                  StringBuffer fileContents,
                                  boolean overwrite)
        {
            return putFile (fileNamePath, fileContents.toString(), overwrite);
        }

    /**
     * Writes the contents in the charset named by LocaleSetup.getUtf8Name.
     */
    public boolean putFile (String fileNamePath,
                            String fileContents,
                            boolean overwrite)
        {
            return (putFile (LocaleSetup.getUtf8Name(),
                             fileNamePath,
                             fileContents,
                             overwrite));
        }

    /**
     * Same as putFile with an explicit encoding; an empty encoding falls back to the
     * default.encoding property.
     */
    public boolean putFileBuffer (String encoding,String fileNamePath,
                                  StringBuffer fileContents,
                                  boolean overwrite)
        {
            return putFile (encoding, fileNamePath, fileContents.toString(), overwrite);
        }

    /**
     * Creates any missing parent directories, opens a writer in the given charset, writes the
     * contents in 409,600-character slices and closes the writer. With overwrite false and the
     * file present, nothing is written and true is still returned. Write errors inside
     * writeNoNewLine are only logged, so true also follows a failed write; false means only that
     * the directories could not be made or the file could not be opened.
     */
    public boolean putFile (String encoding, String fileNamePath,
                            String fileContents,
                            boolean overwrite)
        {
            String methodName = "putFile";

            int index = 0;
            boolean bFlag = true;

            String tempEncoding = encoding;

            // duplicate check for category files
            if ((fileNamePath.contains("\\cats\\") || fileNamePath.contains("\\custCats\\"))
                    && CategoryFileCleanup.hasDuplicates(new StringBuffer(fileContents)))
            {
                // The duplicate check only reports; the contents are written unchanged. The path
                // test looks for cats or custCats between backslashes, so it matches only paths
                // built with backslash separators.
                loggingEvent.system("Error : Duplicates present in category file ("
                        + fileNamePath + ")");
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(logSource, methodName, "Duplicates in ("+fileNamePath+")! Will be removed on next start up." );
            }

            // check to see if the user has supplied an encoding
            // if not, use the default encoding as a fallback
            if (tempEncoding.equals (EMPTY))
            {
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(logSource, methodName, "ERROR:No encoding provided. Using default encoding.");

                tempEncoding = utilProperties.getPropValue("propLocales",
                                                           "default.encoding",
                                                           "ISO8859_1");
            }

            ConfigFile configFile = new ConfigFile(fileNamePath);

            // Same overwrite rule as openStreamWriterWithEncoding, tested here before any
            // directories are made. getDirectoryPath gives null for a bare file name, and
            // makeDirectories treats null as success, so such a name goes straight to opening.
            if ((overwrite) | ((! overwrite) & (! fileExists (configFile.getFilePath()))))
            {
                // verify that we can actually write to this location
                if (makeDirectories(getDirectoryPath(configFile.getFilePath())) == false)
                {
                    if (logging.getInstance().perrReady())
                        logging.getInstance().perr(logSource, methodName, getLastError());
                    if (logging.getInstance().perrReady())
                        logging.getInstance().perr(logSource, methodName, "ERROR:Cannot make all the directories necessary to create the file(" + configFile.getFilePath());

                    bFlag = false;
                }
                else if (openStreamWriterWithEncoding (configFile, overwrite, tempEncoding))
                {
                  try
                    {
                        // write in chunks; the last partial chunk is written by the handler below
                        while (index < fileContents.length())
                        {
                            // Example: 1,000,000 characters write slices 0 to 409,600 and 409,600
                            // to 819,200; the third substring(819,200, 1,228,800) runs past the
                            // end and throws, and the handler writes 819,200 to 1,000,000. An
                            // exact multiple such as 819,200 ends the loop with no exception, and
                            // empty contents write nothing but still leave a created, empty file.
                            writeNoNewLine (fileContents.substring(index, index + chunkSize), configFile);
                            index += chunkSize;
                        }
                    }
                  catch (StringIndexOutOfBoundsException ex)
                    {
                        writeNoNewLine(fileContents.substring(index, fileContents.length()), configFile);
                    }
                  catch (Exception ex)
                    {
                            if (logging.getInstance().perrReady())
                                logging.getInstance().perrStackTrace(logSource, methodName, ex);
                    }

                    // Runs after both the normal path and the handled exceptions of the write
                    // loop, so the writer is always closed once it was opened.
                    closeStreamWriter (configFile);
                }
                else
                {
                    if (logging.getInstance().perrReady())
                        logging.getInstance().perr(logSource, methodName, getLastError());
                    if (logging.getInstance().perrReady())
                        logging.getInstance().perr(logSource, methodName, "ERROR:Cannot open the file to write(" + configFile.getFilePath());

                    bFlag = false;
                }
            }

            return bFlag;
        }

    /**
     * Reads the whole file with every line ended by CR LF.
     */
    public String getFile (String fileNamePath)
    {
        return getFile(fileNamePath, true);
    }

    /**
     * Get file.
     * @param fileNamePath path of file to read
     * @param newlines if true then new lines are included
     *
     */
    public String getFile (String fileNamePath, boolean newlines)
    {
        // When newlines is true every line read is followed by CR LF, whatever ending the file
        // used, including the last line; with newlines false the lines are joined with nothing
        // between them. Example: a file holding a, LF, b gives a CR LF b CR LF.
        StringBuffer text = new StringBuffer();
        String line = "EMPTY";

        ConfigFile configFile = new ConfigFile(fileNamePath);

        if (openBufferedReader (configFile))
        {
            while (true)
            {
                line = readLine2(configFile);
                if (line == null)
                {
                    break;
                }
                else
                {
                    text.append(line);
                    
                    if (newlines) {
                        text.append("\r\n");
                    }
                }
            }

            closeBufferedReader (configFile);
        }
        else
        {
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(logSource, "getFile", getLastError());
        }

        // An unopenable file and an empty one both come back as the literal ERROR, which
        // replaceInFile, modifyValues and createJettyConfig test for.
        if (text.toString().equals(EMPTY)) text.append("ERROR");

        return text.toString();
    }

    /**
     * Returns roughly the last maxBytes of a text file: it opens the file with openBufferedReader,
     * skips the size minus maxBytes characters, reads the remaining lines and drops one trailing
     * newline. A file larger than maxBytes gets an HTML header naming the byte count in front of
     * the text; a smaller one returns the text bare. The literal ERROR is returned when the file
     * cannot be opened or the tail is empty.
     */
    public static StringBuffer getFileTail (String fileName,
                                            long maxBytes,
                                            boolean isPlainText)
    {
        String methodName = "getFileTail";


        FileUtils util = new FileUtils();

        long totalPageSize = -1;

        StringBuffer fileBuff = new StringBuffer();
        StringBuffer returnBuff = new StringBuffer().append("ERROR");
        String line = null;

        ConfigFile configFile = new ConfigFile(fileName);

        if (! util.openBufferedReader (configFile))
        {
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(logSource, methodName, "ERROR:Unable to open logfile for reading (" + fileName + ")");
        }
        else
        {
            // find total size of page to decide if page is large or small
            totalPageSize = configFile.getSize();

            // skip ahead to get last X amount of bytes
            util.skipBytes (configFile, configFile.getSize() - maxBytes);

            // Example: size 10,000 and maxBytes 4,000 skip 6,000 characters, so reading resumes
            // mid-line and the first line returned may be partial. The skip counts characters
            // while the size is whatever getSize returns, so for multi-byte text the tail can be
            // shorter than maxBytes bytes. A size at or below maxBytes gives a zero or negative
            // count, which skipBytes treats as nothing to skip.
            line = util.readLine2(configFile);
            while (line != null)
            {
                fileBuff.append(line);
                if (isPlainText)    // must append carriage-return to plain text files
                {
                    fileBuff.append("\n");
                }

                line = util.readLine2(configFile);
            }

            // we have the portion of log to return, time to format it
            if (! fileBuff.toString().equals(EMPTY))
            {
                // Lines from readLine2 carry no newline, so the only trailing newline possible is
                // the one added after the last line when isPlainText is true, and that is what
                // lastChar trims.
                int lastChar = fileBuff.toString().length();

                // skip the last character if it is a newline
                if (fileBuff.toString().charAt(lastChar-1) == '\n')
                {
                    lastChar = fileBuff.toString().length()-1;
                }

                // check to see if total bytes is larger than the requested maximum
                if (totalPageSize > maxBytes)
                {
                    // Clearing first removes the ERROR placeholder the buffer was initialised
                    // with.
                    returnBuff.delete(0, returnBuff.length());
            
                    returnBuff.append ("<HTML><BODY BGCOLOR=white><PRE><FONT SIZE=-1><B>Event Log</B>"); // return the tail of truncated file
                    returnBuff.append("\n");
                    returnBuff.append("Tail of last ");
                    // The byte count is formatted for the default locale by StringUtil.
                    returnBuff.append(StringUtil.createNumberStringWithCommasPerHundredths(maxBytes, Locale.getDefault()));
                    returnBuff.append(" bytes...");
                    returnBuff.append("\n");
                    returnBuff.append(fileBuff.toString().substring(0, lastChar));
                }
                else
                {
                    // as much as possible of file will be displayed in one page
                    returnBuff = new StringBuffer();
                    returnBuff.append(fileBuff.toString().substring(0, lastChar));
                }
            }

            util.closeBufferedReader (configFile);
        }

        configFile = null;

        return returnBuff;
    }

    /**
     * Static shortcut for getFile with CR LF line endings, wrapped in a new StringBuffer; the
     * ERROR convention of getFile carries through.
     */
    public static StringBuffer getFileContents (String fileNamePath)
    {
        FileUtils util = new FileUtils();

        StringBuffer text = new StringBuffer();

        text.append(util.getFile(fileNamePath));

        return text;
    }

    /**
     * Reads the whole file into one byte array sized from getFileSize, cast to int, and fills it
     * from 4096-byte reads. The array length is the size measured before reading. An open failure
     * returns an empty array with lastError set.
     */
    public byte[] getBinaryFile (String fileNamePath)
        {
            String methodName = "getBinaryFile";

            byte[] returnBuff = new byte [0];
            byte[] readBuff = null;

            FileInputStream bufInputReader = null;
            int bytesRead = -1;
            int totalBytes = 0;
            int index = 0;

            try
            {
                bufInputReader = new FileInputStream(fileNamePath);

                if (bufInputReader == null)
                {
                    setLastError ("ERROR:Unable to open file(" + fileNamePath + ")");
                    if (logging.getInstance().perrReady())
                        logging.getInstance().perr(logSource, methodName, getLastError());
                }
                else
                {
                    // get total size of the file
                    totalBytes = (int) getFileSize (fileNamePath);
                    // create buffer large enough to hold the file
                    returnBuff = new byte [totalBytes];

                    // create buffer for each byte-read
                    readBuff = new byte [bufferSize];
                    // fill up return buffer byte for byte, with buffer-size increments
                    bytesRead = bufInputReader.read (readBuff, 0, bufferSize);
                    while (bytesRead > 0)
                    {

                        for (int i = 0; i < bytesRead; i++)
                        {
                            returnBuff [index++] = readBuff [i];
                        }

                        bytesRead = bufInputReader.read (readBuff, 0, bufferSize);
                    }

                    bufInputReader.close();
                }
            }
            catch (Exception ex)
            {
                setLastError ("ERROR:" + ex.toString());
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(logSource, methodName, getLastError());
            }

            return returnBuff;
        }

    /**
     * Counts the lines readLine2 returns, so a compressed file counts its decompressed lines. Zero
     * means either an empty file or one that could not be opened, the latter logged with
     * lastError.
     */
    public int getLineCount (String fileNamePath)
        {
            String methodName = "getLineCount";

            String line = EMPTY;
            int counter = 0;

            ConfigFile configFile = new ConfigFile(fileNamePath);

            if (! openBufferedReader (configFile))
            {
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(logSource, methodName, getLastError());
            }
            else
            {
                line = readLine2(configFile);
                while (line != null)
                {
                    counter++;
                    line = readLine2(configFile);
                }

                closeBufferedReader (configFile);
            }

            return counter;
        }

    /**
     *  Reads lines from the stream until a line equal to the bookmark is found.
     *
     *  @param configFile stream to read from
     *  @param readFrom bookmark line to read up to (inclusive)
     *  @param readTo separator appended after each line read
     *
     *  @return the lines read, each followed by the separator, or null if the end of the stream was reached first
     */
   public String readUntil(ConfigFile configFile, String readFrom, String readTo)
            {
                // Example: lines a, b, END, c with readFrom END and readTo a line feed return a, b
                // and END each followed by a line feed, leaving c unread. With no END line every
                // line is consumed and null is returned, so the text read is not handed back.
                StringBuffer text = new StringBuffer();
                // Starts as a non-null placeholder so the loop's first test passes.
                String readLine = "EMPTY";
                boolean found = false;

            String retVal = null;

                while (((! found) & (readLine != null)))
                    {
                       readLine = readLine2(configFile);
                   
                       if(readLine != null) {
                           text.append(readLine).append(readTo);
                  
                           if (readLine.equals(readFrom))
                           found = true;
                    }
                }

            if (readLine != null)
                retVal = text.toString();

                return retVal;
            }

    /**
     *  Reads lines from the file until a line equal to the bookmark is found.
     *
     *  @param randomFile file to read from
     *  @param readFrom bookmark line to read up to (inclusive)
     *  @param readTo separator appended after each line read
     *
     *  @return the lines read, each followed by the separator, or null if the end of the file was reached first
     */
   public String readUntil(RandomAccessFile randomFile, String readFrom, String readTo)
            {
                // Same logic over a RandomAccessFile through readLine3, so each byte becomes one
                // char; the file pointer ends just after the bookmark line, or at end of file when
                // it was not found.
                StringBuffer text = new StringBuffer();
                String readLine = "EMPTY";
                boolean found = false;

            String retVal = null;

                while (((! found) & (readLine != null)))
                    {
                       readLine = readLine3(randomFile);
                   
                       if(readLine != null) {
                           text.append(readLine).append(readTo);
                  
                           if (readLine.equals(readFrom))
                           found = true;
                    }
                }

            if (readLine != null)
                retVal = text.toString();

                return retVal;
            }

    /**
     *  Moves the file pointer to the given position.
     *
     *  @param randomFile AccessFile that refers to file
     *  @param skipCount position to seek to
     *
     *  @return false when seeking failed with an IOException, otherwise true
     */
    public boolean skipBytes(RandomAccessFile randomFile, long skipCount)
    {
        // The count is an absolute offset from the start of the file, not relative to the current
        // pointer: a count of 6,000 puts the pointer at byte 6,000 whatever was read before. Zero
        // or less only logs and returns true, leaving the pointer where it was; RandomAccessFile
        // allows seeking past the end without changing the file length.
        String methodName = "skipBytes";

        boolean bFlag = true;
        long total = skipCount;

        try
        {
            if (total < 1)
            {
                // nothing to skip
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr (logSource, methodName, "ERROR:total bytes skipped is negative(" + total + ")");
            }
            else
            {
                // tell me how many bytes to skip
                if (logging.getInstance().pmedReady())
                    logging.getInstance().pmed (logSource, methodName, "total bytes to be skipped(" + total + ")");

                randomFile.seek(total);

                // tell me how many bytes were skipped
                if (logging.getInstance().pmedReady())
                    logging.getInstance().pmed (logSource, methodName, "total bytes skipped(" + total + ")");
            }
        }
        catch (IOException exIO)
        {
            setLastError ("ERROR:" + exIO.toString());
            if (logging.getInstance().perrReady())
                logging.getInstance().perr (logSource, methodName, getLastError());

            bFlag = false;
        }

        return bFlag;
    }

    /**
     * Skips characters forward from the reader's current position, calling skip until the count is
     * used up or a call skips nothing, which happens at end of data. Example: a request for 10,000
     * might skip 8,192 and then 1,808, leaving total at 0. Zero or less skips nothing and returns
     * true; false only on an IOException. The final log line reports the requested count, not the
     * number actually skipped.
     */
    public boolean skipBytes (ConfigFile configFile, long skipCount)
        {
            String methodName = "skipBytes";

            boolean bFlag = true;

            long actualSkipCount = -1;
            long total = skipCount;

            try
                {
                    total = skipCount;

                    if (logging.getInstance().pminReady())
                        logging.getInstance().pmin(logSource, methodName, "BEGIN:skip:total bytes to skip(" + skipCount + ")");

                    // Both operands of & are evaluated; actualSkipCount starts at -1 so the first
                    // pass runs whenever total is positive.
                    while ((total > 0) & (actualSkipCount != 0))
                        {
                            actualSkipCount = configFile.getBufferedReader().skip(total);

                            if (logging.getInstance().pminReady())
                                logging.getInstance().pmin(logSource, methodName, "loop:skip:actualSkipCount(" + actualSkipCount + ")");

                            total -= actualSkipCount;

                            if (logging.getInstance().pminReady())
                                logging.getInstance().pmin(logSource, methodName, "loop:skip:total(" + total + ")");
                        }

                    if ((total > 0) & (actualSkipCount != 0))
                        {
                            actualSkipCount = configFile.getBufferedReader().skip(total);

                            if (logging.getInstance().pminReady())
                                logging.getInstance().pmin(logSource, methodName, "remainder:skip:actualSkipCount(" + actualSkipCount + ")");

                            total -= actualSkipCount;

                            if (logging.getInstance().pminReady())
                                logging.getInstance().pmin(logSource, methodName, "remainder:skip:total(" + total + ")");
                        }

                    if (logging.getInstance().pminReady())
                        logging.getInstance().pmin(logSource, methodName, "END:skip:total bytes skipped(" + skipCount + ")");
                }
            catch (IOException exIO)
            {
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(logSource, methodName, exIO.toString());

                bFlag = false;
            }

            return bFlag;
        }

    /**
     * Returns the current length, or 0 with lastError set when length fails, so 0 covers both an
     * empty file and a failure.
     */
    public long fileSize(RandomAccessFile raFile)
    {
        String methodName = "fileSize";

        long fileSize = 0;

        try
        {
            fileSize = raFile.length();
        }
        catch (Exception ex)
        {
            setLastError ("ERROR:" + ex.toString());
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(logSource, methodName, getLastError());
        }

        return fileSize;
    }

    /**
     * Returns -1 for a path that does not exist and File.length otherwise; a SecurityException is
     * logged and also gives -1. verifyFiles compares these values first, so two absent paths pass
     * the size test.
     */
    public static long getFileSize(String fileName)
    {
        long retVal = -1;
        File aFile = new File(fileName);

        try
            {
                if (aFile.exists() == true)
                {
                    retVal = aFile.length();
                }
            }
        catch (SecurityException se)
            {
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(logSource, "getFileSize", se.toString());
            }

        return retVal;
    }

    /**
     * Besides answering, stores a not-found message in lastError whenever the path is absent,
     * including for callers that expect absence before creating the file; a present path leaves
     * lastError untouched.
     */
    public static boolean fileExists (String fileName)
    {
        boolean retValue = false;
        File aFile = new File(fileName);

        try
            {
                retValue = aFile.exists();

                // if we find that the file does not exist, we'll set the error message
                if (! retValue)
                {
                    setLastError ("File (" + fileName + ") Does Not Exist");
                }
            }
        catch (SecurityException exSecurity)
            {
                setLastError ("ERROR:" + exSecurity.toString());
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(logSource, "fileExists", getLastError());
            }

        return retValue;
    }

    /**
     * retValue starts true and only a completed isDirectory call replaces it, so after a
     * SecurityException the result is true, with the exception text in lastError.
     */
    public boolean fileIsDirectory (String fileName)
        {
            boolean retValue = true;
            File aFile = new File(fileName);

            try
                {
                    retValue = aFile.isDirectory();

                    // alert if we find out that the file is not a directory
                    if (! retValue)
                    {
                        setLastError ("File is not a directory.");
                    }
                }
            catch (SecurityException exSecurity)
                {
                    setLastError ("ERROR:" + exSecurity.toString());
                    if (logging.getInstance().perrReady())
                        logging.getInstance().perr(logSource, "fileIsDirectory", getLastError());
                }

            return retValue;
        }

    /**
     * Same shape as fileIsDirectory: a path that does not exist is not a regular file, giving
     * false with a generic lastError message, while a SecurityException leaves the initial true.
     */
    public boolean fileIsRegular (String fileName)
        {
            boolean retValue = true;
            File aFile = new File(fileName);

            try
                {
                    retValue = aFile.isFile();

                    // alert if we find out that the file is not a valid regular file
                    if (! retValue)
                    {
                        setLastError ("File is not a regular file.");
                    }
                }
            catch (SecurityException exSecurity)
                {
                    setLastError ("ERROR:" + exSecurity.toString());
                    if (logging.getInstance().perrReady())
                        logging.getInstance().perr(logSource, "fileIsRegular", getLastError());
                }

            return retValue;
        }

    /**
     * Starts false, so a SecurityException reports the file as unreadable; File.canRead is also
     * false for a path that does not exist.
     */
    public static boolean fileIsReadable (String fileName)
        {
            boolean retValue = false;
            File aFile = new File(fileName);

            try
                {
                    retValue = aFile.canRead();

                    // if we find that the file is not readable, we'll set the error message
                    if (! retValue)
                    {
                        setLastError ("File Is Not Readable");
                    }
                }
            catch (SecurityException exSecurity)
                {
                    setLastError ("ERROR:" + exSecurity.toString());
                    if (logging.getInstance().perrReady())
                        logging.getInstance().perr(logSource, "fileIsReadable", getLastError());
                }

            return retValue;
        }

      /**
       Gets the latest Timestamp for a file
          @return long
       */
    public long fileLastModified(String fileName)
    {
        // Returns File.lastModified in milliseconds since the epoch, or 0 when the file does not
        // exist or access is denied; openReader wraps this value in the ConfigFile's modified
        // Date.
        long retValue = 0L;
        File aFile = new File(fileName);

        try
            {
                if (aFile.exists() == true)
                {
                    retValue = aFile.lastModified();
                }
            }
        catch (SecurityException se)
            {
                setLastError ("ERROR:" + se.toString());
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(logSource, "fileLastModified", getLastError());
            }

        return retValue;
    }

    /**
     * Reports File.canWrite, which is false for a path that does not exist; a false result stores
     * a generic message in lastError.
     */
    public boolean fileIsWriteable (String fileName)
        {
            boolean retValue = false;
            File aFile = new File(fileName);

            try
                {
                    retValue = aFile.canWrite();

                    // if we find that the file is not writable, we'll set the error message
                    if (! retValue)
                    {
                        setLastError ("File Is Not Writeable");
                    }
                }
            catch (SecurityException exSecurity)
                {
                    setLastError ("ERROR:" + exSecurity.toString());
                    if (logging.getInstance().perrReady())
                        logging.getInstance().perr(logSource, "fileIsWriteable", getLastError());
                }

            return retValue;
        }

    /**
     * Like checkFileForInput without the regular-file test, but the lastError text comes from the
     * propsErrors bundle, with the English text as fallback. values is passed as the substitution
     * arguments for placeholders such as {0}, so the path appears in the message only if the
     * caller put it there.
     */
    public boolean checkFile (String fileName, Object[] values)
    {
        boolean bFlag = true;

        if (! fileExists (fileName))
        {
            bFlag = false;
            setLastError (utilProperties.getPropValue("propsErrors",
                                                      "error.generic.fileNotFound",
                                                      "The file \"{0}\" was not found.",
                                                      values));
        }
        else
            {
                if (! fileIsReadable (fileName))
                {
                    bFlag = false;
                    setLastError (utilProperties.getPropValue("propsErrors",
                                                              "error.generic.fileNotReadable",
                                                              "The file \"{0}\" is not readable.",
                                                              values));
                }
            }

        return bFlag;
    }

    /**
     * Copies bytes in 1,024-byte reads into a destination that is created or truncated, then
     * checks the copy with verifyFiles by size and checksum; true only when that check passes. Any
     * exception is logged and returns false, and the finally block closes whichever streams were
     * opened. Log entries use the name copyLargeFiles.
     */
    private static boolean copyFile2(String source, String dest)
    {
        boolean bFlag = false;

        FileInputStream from = null;
        FileOutputStream to = null;

        try
        {
            from = new FileInputStream(source);
            to = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int bytesRead;

            while (true)
            {
                bytesRead = from.read(buffer);

                if (bytesRead < 0)
                    break; // we are EOF

                to.write(buffer, 0, bytesRead); // write
            }

            // Verification runs while both streams are still open; FileOutputStream keeps no
            // buffer of its own, so every byte written has already been handed to the operating
            // system.
            if (verifyFiles(source, dest) == false)
            {
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(logSource, "copyLargeFiles", "ERROR:copy failed.");
            }
            else
            {
                bFlag = true;
            }
        }
        catch (Exception ex)
        {
            if (logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(logSource, "copyLargeFiles", ex);
        }
        finally
        {
            // this section closes all streams even if exception is thrown
            if (from != null)
            {
                try
                {
                    from.close();
                }
                catch (IOException ex)
                {
                }
            }

            if (to != null)
            {
                try
                {
                    to.close();
                }
                catch (IOException ex)
                {
                }
            }
        }

        return bFlag;
    }

    /**
     * Public entry to copyFile2; renameFile and modifyFile depend on its verified result.
     */
    public static boolean copyFile(String source, String dest)
    {
        return copyFile2 (source, dest);
    }

    /**
     * Compares sizes first, so different sizes fail without reading either file; equal sizes then
     * compare ChecksumUtil.fileChecksum values. Matching checksums are taken as matching files;
     * the bytes themselves are not compared.
     */
    public static boolean verifyFiles(String fileone, String filetwo)
    {
        String methodName = "verifyFiles";

        long checkSumOne = 0L;
        long checkSumTwo = 0L;

        boolean bFlag = true;

        // first check the file sizes, if they aren't the same, then they by definition can't be the same
        if (getFileSize(fileone) != getFileSize(filetwo))
        {
            bFlag = false;

            if (logging.getInstance().perrReady())
                logging.getInstance().perr(logSource, methodName, "ERROR:files sizes are not equal.");
        }
        else
        {
            // when sizes are equal, check the content against a checksum
            checkSumOne = ChecksumUtil.fileChecksum (fileone);
            checkSumTwo = ChecksumUtil.fileChecksum (filetwo);

            // now compare the 2 checksums
            if (checkSumOne != checkSumTwo)
            {
                bFlag = false;
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(logSource, methodName, "ERROR:checksums are not equal.");
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(logSource, methodName, fileone + "-size(" + getFileSize (fileone) + "),checksum(" + checkSumOne + ")");
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(logSource, methodName, filetwo + "-size(" + getFileSize (filetwo) + "),checksum(" + checkSumTwo + ")");
            }
        }

        return bFlag;
    }

    /**
     * Reads at most 4096 bytes into buffer from offset 0 regardless of buffer.length, so the
     * buffer must hold at least bufferSize bytes or the read throws and -1 is returned. Returns -1
     * at end of stream and also after a logged exception.
     */
    public int readBytes(BufferedInputStream bufInputStream, byte[] buffer)
    {
        String methodName = "readBytes";

        int bytesRead = -1;

        try
        {
            bytesRead = bufInputStream.read(buffer, 0, bufferSize);
        }
        catch (Exception ex)
        {
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(logSource, methodName, ex.toString());
        }

        return bytesRead;
    }

    /**
     * When length is at least bufferSize the whole array is written, buff.length bytes, not
     * length; below that exactly length bytes go out, one write call each. Example: length 10
     * gives ten single-byte writes, while length 4096 with a 4096-byte array writes the array in
     * one call.
     */
    public void writeBytes(DataOutputStream fileOutput, byte[] buff, int length)
    {
        String methodName = "writeBytes";

        try
        {
            // if maxlength == buffersize, might as well write the buffer as is
            if (length >= bufferSize)
            {
                fileOutput.write(buff);
            }
            else
            {
                // only write the number of bytes actually in the buffer
                byte[] tempBuff = new byte [1];
                for (int i = 0; i < length; i++)
                {
                    tempBuff[0] = buff[i];
                    fileOutput.write(tempBuff);
                }

                tempBuff = null;
            }
        }
        catch (Exception ex)
        {
            if (logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(logSource, methodName, ex);
        }

    }

    /**
     * Rewrites a line-oriented text file through a second file: reads fileNamePathOld, writes the
     * edited lines to fileNamePathNew in the default.encoding charset, then copies the new file
     * back over the old path with copyFile. type FIRST puts newValues at the top; type KEYWORD
     * drops lines equal to newValues and inserts it after each line starting with header, both
     * compared case-insensitively; any other type copies the lines unchanged. Each line written
     * ends with a line feed, and the new file is left in place afterwards.
     */
    public boolean modifyFile (String fileNamePathOld,
                                String newValues,
                                String fileNamePathNew,
                                String type,
                                String header)
    {
        String methodName = "modify";

        String line = null;
        boolean bFlag = true;

        ConfigFile previousFile = new ConfigFile(fileNamePathOld);
        if (! openBufferedReader (previousFile))
        {
            bFlag = false;
        }
        else
        {
            ConfigFile newFile = new ConfigFile(fileNamePathNew);
            if (! openStreamWriter (newFile, true))
            {
                bFlag = false;

                closeBufferedReader (previousFile);
            }
            else
            {
                line = "";

                line = readLine2(previousFile);

                // are we putting the entry at the beginning of the file?
                if (type.equals("FIRST"))
                {
                    // Example: old first line alpha with newValues alpha=1 writes only alpha,
                    // since newValues starts with it; with newValues beta both are written, beta
                    // first. An empty old file gets just newValues.
                    if (line != null)           // there is an old entry to compare
                    {
                        if (! newValues.startsWith(line))  // new entry doesn't match old entry
                        {
                            writeLine(newValues, newFile);
                        }
                        writeLine(line, newFile);
                    }
                    else
                    {
                        writeLine(newValues, newFile);
                    }

                    // no matter what -- remember to read next line
                    line = readLine2(previousFile);
                }

                // time to actually read the rest of the file
                while (line != null)
                {
                    // Example with header [main] and newValues mode=on over lines [main], mode=on,
                    // x=1: [main] is copied and mode=on inserted after it, the old mode=on is
                    // dropped, and x=1 is copied, giving [main], mode=on, x=1.
                    if (! type.equals("KEYWORD"))   // copy over everything
                    {
                        writeLine(line, newFile);
                    }
                    else
                    {
                        if ( ! line.toLowerCase().equals(newValues.toLowerCase()))     // write out any line that doesn't match current changes
                        {
                            writeLine(line, newFile);
                        }
                    }

                    // there might be changes to be made
                    if (type.equals("KEYWORD"))
                    {
                        if (line.toLowerCase().startsWith(header.toLowerCase()) )
                        {
                            writeLine(newValues, newFile);
                        }
                    }

                    line = readLine2(previousFile);
                }

                closeBufferedReader (previousFile);
                closeStreamWriter (newFile);
            }
        }

        // The copy back over the old path runs only when both files were opened.
        if (bFlag && ! copyFile (fileNamePathNew, fileNamePathOld))
        {
            bFlag = false;
        }

        return bFlag;
    }

    /**
     * Replaces only the first occurrence of searchText, rebuilding the text around it and saving
     * with putFile in UTF-8. Because getFile rebuilt the text, every line of the saved file ends
     * with CR LF. Returns false when the text is not found or the file could not be read or saved.
     * Example: lines a=0 and b=1, replacing b=1 with b=2, save lines a=0 and b=2.
     */
    public static boolean replaceInFile (String searchText, String replaceText, String fileNamePath)
    {
        StringBuffer fileText = new StringBuffer();
        StringBuffer newFile = new StringBuffer();

        boolean bFlag = true;

        int index = -1;
        int end = -1;

        FileUtils util = new FileUtils();

        fileText.append(util.getFile(fileNamePath));

        if (fileText.toString().equals("ERROR"))
        {
            bFlag = false;
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(logSource, "modyfile", "ERROR:Unable to Get the file(" + fileNamePath + ")");
        }

        index = fileText.toString().indexOf (searchText);
        if (index < 0)
        {
            bFlag = false;
        }
        else
        {
            end = index + searchText.length();

            newFile.append (fileText.toString().substring (0, index));
            newFile.append (replaceText);
            newFile.append (fileText.toString().substring (end, fileText.toString().length()));

            if (util.putFile (fileNamePath, newFile.toString(), true) == false)
            {
                bFlag = false;
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(logSource, "modyfile", "ERROR:Unable to Save the file(" + fileNamePath + ")");
            }
        }

        return bFlag;
    }

    /**
     * For each pair oldValues[i] and newValues[i], finds the first occurrence of the old text,
     * keeps it, replaces the rest of that line with the new text and ends the line with CR LF;
     * pairs not found are skipped. newValues is indexed in step, so it needs at least as many
     * entries as oldValues. Each replacement works on the previous result, and the file is saved
     * once at the end. Returns false when the file is unreadable, none of the old texts occur, or
     * saving fails.
     */
    public static boolean modifyValues (ArrayList<String> oldValues, ArrayList<String> newValues, String target)
        {
            StringBuffer fileText = new StringBuffer();
            StringBuffer newFile = new StringBuffer();

            boolean bFlag = true;

            int index = -1;
            int end = -1;

            String getText = "";
            String setText = "";

            FileUtils util = new FileUtils();

            fileText.append(util.getFile(target));

            if (fileText.toString().equals("ERROR"))
            {
                bFlag = false;
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(logSource, "modifyValues", "ERROR:Unable to Get the file(" + target + ")");
            }
            else
            {
                // find out if any of the keywords are in the file
                boolean bNewValue = false;

                for (String oldValue : oldValues)
                {
                    if (fileText.toString().indexOf (oldValue) > -1)
                    {
                        bNewValue = true;
                    }
                }

                // when we don't have any matching keywords, we can't do anything with the file
                if (bNewValue == false)
                {
                    bFlag = false;

                    if (logging.getInstance().perrReady())
                        logging.getInstance().perr(logSource, "modifyValues", "ERROR:no changes required to the file. no keywords are matching.");
                }
                else    // modify all the keywords now
                {
                    for (int i = 0; i < oldValues.size(); i++)
                    {
                        getText = oldValues.get(i);
                        setText = newValues.get(i);

                        index = fileText.toString().indexOf (getText);
                        if (index < 0)
                        {
                            if (logging.getInstance().pdebugReady())
                                logging.getInstance().pdebug(logSource, "modifyValues", "ERROR:keyword(" + getText + ") is not found");
                        }
                        else
                        {
                            newFile.delete(0, newFile.length());

                            end = index + getText.length();

                            newFile.append (fileText.toString().substring (0, end));
                            newFile.append (setText);

                            // have to find the newline ending the line and get past it
                            int tempInt = end;
                            // Example: text port=80 CR LF name=x CR LF with old port= and new
                            // 8080: index 0, end 5, newFile starts port=8080; the scan moves from
                            // index 6 through the CR at 7 to the LF at 8, then CR LF and the text
                            // from index 9 are appended, giving port=8080 CR LF name=x CR LF. With
                            // no LF ahead the scan stops at the last character.
                            while (fileText.toString().charAt(++tempInt) != '\n')
                            {
                                if (tempInt >= (fileText.toString().length()-1))
                                {
                                    break;
                                }
                            }

                            newFile.append ("\r\n");
                            newFile.append (fileText.toString().substring (++tempInt, fileText.toString().length()));

                            fileText.delete(0, fileText.length());
                            fileText.append(newFile.toString());
                        }
                    }

                    // newFile holds the text after the latest replacement, which fileText mirrors,
                    // so it is the full edited file.
                    if (util.putFile (target, newFile.toString(), true) == false)
                    {
                        bFlag = false;
                        if (logging.getInstance().perrReady())
                            logging.getInstance().perr(logSource, "modifyValues", "ERROR:Unable to Save the file(" + target + ")");
                    }
                }
            }

            return bFlag;
        }

    /**
     * Returns true when the file is gone afterwards, including when it never existed. An existing
     * file that File.canWrite reports as not writable is left alone and returns false, as does a
     * failed delete. File.delete also removes an empty directory.
     */
    public static boolean deleteFile(String fileNamePath)
    {
        boolean bFlag = false;

        if (logging.getInstance().pdebugReady())
            logging.getInstance().pdebug(logSource, "deleteFile", "Attempting to del file (" + fileNamePath + ")");
        try
        {
            File aFile = new File(fileNamePath);

            if (! aFile.exists())
            {
                bFlag = true;
            }
            else
            {
                if (! aFile.canWrite())
                {
                    if (logging.getInstance().perrReady())
                        logging.getInstance().perr(logSource, "deleteFile", "ERROR:the file(" + fileNamePath + ") has invalid permissions.");
                }
                else
                {
                    if (! aFile.delete())
                    {
                        if (logging.getInstance().perrReady())
                            logging.getInstance().perr(logSource, "deleteFile", "ERROR:the file(" + fileNamePath + ") cannot be deleted for UKNOWN reasons?????????????????????????????.");
                    }
                    else
                    {
                        bFlag = true;
                    }

                    aFile = null;
                }
            }
        }
        catch (Exception ex)
        {
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(logSource, "deleteFile", "ERROR:Message:Unable to remove the file(" + fileNamePath + ")");

            if (logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(logSource, "deleteFile", ex);
        }

        return bFlag;
    }

    /**
      Renames file from [fn1] to [fn2]
        @return boolean [success]
      */
   public static boolean renameFile (String fromFileString, String toFileString)
        {
            String methodName = "renameFile";

            int tries = 0;
            FileUtils fileUtil = new FileUtils();

            File fromFile = new File(fromFileString);
            File toFile = new File(toFileString);

            // When a plain rename fails and the source can be opened for reading, the fallback
            // deletes the target, copies the source over it, and then deletes the source. Each
            // step is tried up to 100 times and the next step starts only after the previous one
            // succeeded.
            boolean rename = fromFile.renameTo(toFile);
            // The fallback runs only when renameTo fails and the source can be opened for reading;
            // otherwise the failed rename returns false at once. The result is that of the last
            // step attempted, so false can mean the target was already deleted, or that the copy
            // succeeded but the source could not be removed.
            if ((rename == false) && canOpenForRead(fromFile))
            {
                rename = false;
                tries = 0;
                // file already exists, so try to delete the existing one
                while ((tries < 100) & (rename == false))
                {
                    if (logging.getInstance().pminReady())
                        logging.getInstance().pmin(logSource, methodName, "Delete[" + tries + "] (" + toFileString + ")");

                    // deleteFile returns true straight away for a target that does not exist, so
                    // in that case this loop ends after one pass.
                    rename = deleteFile(toFileString);

                    tries++;
                }

                // did it delete successfully?  then copy the file instead
                if (rename == true)
                {
                    rename = false;
                    tries = 0;
                    // copy the file over to the target
                    while ((tries < 100) & (rename == false))
                    {
                        if (logging.getInstance().pminReady())
                            logging.getInstance().pmin(logSource, methodName, "Copy[" + tries + "] (" + fromFileString + ")->(" + toFileString + ")");

                        // copyFile verifies size and checksum, so a retry happens only when a copy
                        // did not match or threw.
                        rename = copyFile(fromFileString, toFileString);

                        tries++;
                    }

                    // did it rename/copy file successfully?  then delete the extra one
                    if (rename == true)
                    {
                        rename = false;
                        tries = 0;

                        // delete the "file left over" from rename/copy operation
                        while ((tries < 100) & (rename == false))
                        {
                            rename = fileUtil.deleteFile(fromFileString);

                            if (logging.getInstance().pminReady())
                                logging.getInstance().pmin(logSource, methodName, "Delete[" + tries + "] (" + fromFileString + ")->" + rename);
                            tries++;
                        }
                    }
                }
            }

            return rename;
        }

    /**
     * Opens and immediately closes a FileInputStream; any IOException, including
     * FileNotFoundException, yields false.
     */
    private static boolean canOpenForRead(File aFile)
        {
            try
            {
                new FileInputStream(aFile).close();
                return true;
            }
            catch (IOException ex)
            {
                return false;
            }
        }

    /**
     * Returns true when the path is null, already exists, or mkdirs creates it along with every
     * missing parent. An existing path counts as success even when it is a regular file. An
     * exception sets lastError and returns false. putFile passes getDirectoryPath's result, which
     * is null for a bare file name.
     */
    public static boolean makeDirectories (String directoryNamePath)
        {
            String methodName = "mkdir";

            java.io.File aFile;

                boolean bFlag = false;

            try
            {
                    // if the directory name path is not there then there is no need to make it.
                    if (directoryNamePath == null)
                    {
                        bFlag = true;
                    }
                    else
                    {

                        aFile = new File(directoryNamePath);

                        // check to see if the directory exists before making it.
                        if (! aFile.exists())
                        {
                            if (aFile.mkdirs())
                            {
                                bFlag = true;
                            }
                        }
                        else
                        {
                            bFlag = true;
                        }
                        aFile = null;
                    }

                }
            catch (Exception ex)
                {
                    setLastError ("ERROR:" + ex.toString());
                    if (logging.getInstance().perrReady())
                        logging.getInstance().perr(logSource, methodName, "ERROR:Unable to create the file(" + directoryNamePath + ")");

                    if (logging.getInstance().perrReady())
                        logging.getInstance().perrStackTrace(logSource, methodName, ex);
                }

                aFile = null;

            return bFlag;
        }

    /**
     * Copies a file from the wc/shared/db folder of config.jar into the directory only when it is
     * not already there.
     */
    public static void copyDbFile(String directoryNamePath, String filename) {
        String directoryNamePathJar;
            directoryNamePathJar = "wc/shared/db";
        boolean overwrite = false;
        getFileFromJar(directoryNamePathJar, directoryNamePath, filename, overwrite);
    } 
    
    /**
     * Same copy as copyDbFile, but an existing file is always replaced.
     */
    public static void copyDbFileForce(String directoryNamePath, String filename) {
        String directoryNamePathJar;
            directoryNamePathJar = "wc/shared/db";
        boolean overwrite = true;
        getFileFromJar(directoryNamePathJar, directoryNamePath, filename, overwrite);
    } 
  
    /**
     * Extracts one entry from config.jar under the product root into directoryNamePath plus
     * filename, creating the directory when needed; without overwrite an existing file is kept.
     * The entry name joins directoryNamePathJar and filename with the jar separator, the output
     * path uses the file separator. Any exception is logged, not rethrown, and the finally block
     * closes the output file and the entry stream.
     */
    public static void getFileFromJar(String directoryNamePathJar, String directoryNamePath, String filename, boolean overwrite) 
  {
        String outputFileNamePath = directoryNamePath + utilProductPaths.getFileSeparator() + filename;

      if (overwrite || (!overwrite && !fileExists (outputFileNamePath)))
        {
                String jarFileNamePath =  directoryNamePathJar + utilProductPaths.getJarFileSeparator() + filename;

            if (logging.getInstance().pminReady())
                logging.getInstance().pmin(logSource, "getFileFromJar", "does not exist(" + outputFileNamePath + ")");

            if (logging.getInstance().pminReady())
                logging.getInstance().pmin(logSource, "getFileFromJar", "get it from jar(" + jarFileNamePath + ")");

                JarFile jar = null;
                ZipEntry zipEntry = null;
                InputStream inputStream = null;
                FileOutputStream fileOutput = null;
                byte[] buff = null;

                try
                {
                    if (makeDirectories (directoryNamePath))
                {
                            jar = new JarFile(utilProductPaths.createRootPath("config.jar"));

                        zipEntry = jar.getEntry(jarFileNamePath);
                        inputStream = jar.getInputStream(zipEntry);
                        fileOutput = new FileOutputStream(outputFileNamePath);

                        // read the file from jar and copy it to disk
                        buff = new byte[1024];
                        int len;

                        // read returns -1 at end of data, so the loop copies until then; a read of
                        // zero bytes writes nothing and carries on.
                        while ((len = inputStream.read(buff)) >= 0)
                        {
                            fileOutput.write(buff, 0, len);
                        }

                        buff = null;

                        inputStream.close();
                        fileOutput.close();
                        }
                        else
                        {
                            if (logging.getInstance().perrReady())
                                logging.getInstance().perr(logSource, "getFileFromJar", "ERROR: Unable to create the directory for \"" + filename + "\".");
                        }
                    }
                    catch (Exception ex)
                    {
                        if (logging.getInstance().perrReady())
                            logging.getInstance().perr(logSource, "getFileFromJar", "ERROR(" + ex +  "),jarFile(" + jarFileNamePath + ")");

                        if (logging.getInstance().perrReady())
                            logging.getInstance().perrStackTrace(logSource, "getFileFromJar", ex);
                }
                finally
                {
                    if (fileOutput != null)
                    {
                        try {fileOutput.close();} catch (Exception ex) {}
                        fileOutput = null;
                    }

                    if (inputStream != null)
                    {
                        try {inputStream.close();} catch (Exception ex) {}
                        inputStream = null;
                    }

                    if (zipEntry != null)
                    {
                        zipEntry = null;
                    }

                    if (jar != null)
                    {
                        jar = null;
                    }
                }

                buff = null;
                    zipEntry = null;
                inputStream = null;
                fileOutput = null;
            }
    }

    /**
     * Prefers the user's copy at the my-files path db plus separator plus filename; when that does
     * not exist it returns otherPath joined with filename, without checking that this one exists.
     */
    public static String resolveFilePath (String filename, String otherPath)
        {
            String myFilesPath = utilProductPaths.createMyFilesPath("db" + utilProductPaths.getFileSeparator() + filename);

            String returnString = otherPath + utilProductPaths.getFileSeparator() + filename;

            // prefer the copy in the user's db directory when it exists
            if (fileExists(myFilesPath) == true)
            {
                returnString = myFilesPath;
            }

            return returnString;
        }

    /**
     * Returns the last name element through File.getName, or an empty string for null; for example
     * a/b/c.txt gives c.txt.
     */
    public static String getFilename(String fileNamePath)
        {
            java.io.File aFile;
            String returnString = "";

            try
            {
                if (fileNamePath != null)
                    {
                        aFile = new File(fileNamePath);
                        returnString = aFile.getName();
                    }
                }
            catch (Exception ex)
                {
                    setLastError ("ERROR:" + ex.toString());
                    if (logging.getInstance().perrReady())
                        logging.getInstance().perr(logSource, "getFilename", "ERROR:Unable to create the file(" + fileNamePath + ")");

                    if (logging.getInstance().perrReady())
                        logging.getInstance().perrStackTrace(logSource, "getFilename", ex);
                }

            aFile = null;

            return returnString;
        }

    /**
     * Returns File.getParent, which is null when the path has no parent part: a/b.txt gives a,
     * while b.txt gives null. getTildePath and putFile both allow for the null.
     */
    public static String getDirectoryPath(String fileNamePath)
        {
            String methodName = "getDirectoryPath";

            java.io.File aFile = null;
            String returnString = "";

            try
            {
                    aFile = new File(fileNamePath);

                    returnString = aFile.getParent();
                }
            catch (Exception ex)
                {
                    setLastError ("ERROR:" + ex.toString());
                    if (logging.getInstance().perrReady())
                        logging.getInstance().perr(logSource, methodName, "ERROR:Unable to create the file(" + fileNamePath + ")");

                    if (logging.getInstance().perrReady())
                        logging.getInstance().perrStackTrace(logSource, methodName, ex);
                }

            aFile = null;

            return returnString;
        }

    /**
     * Builds the sibling name with a tilde prefix: a/b.txt becomes a, the product separator, then
     * ~b.txt. For a bare name b.txt the null parent is skipped but the separator is still added,
     * giving the separator followed by ~b.txt. The buffer is sized from file.length(), so file
     * must not be null.
     */
    public static String getTildePath(String file)
        {
            StringBuffer tmpFile = new StringBuffer (file.length() + 2);

            if (file != null)
            {
                   String directoryPath = getDirectoryPath (file);
                   if (directoryPath != null)
                   {
                    tmpFile.append(directoryPath);
                   }
                tmpFile.append(utilProductPaths.getFileSeparator());
                tmpFile.append("~");
                tmpFile.append(getFilename(file));
            }

            return tmpFile.toString();
        }

   /**
    * Appends data to the file rather than replacing it: writeAppend with an empty header only
    * creates the file when it is absent, then appends, adding a line feed when data does not end
    * with one.
    */
   public static boolean writeFile(String fileNamePath, String data)
        {
            return writeAppend("", fileNamePath, new StringBuffer(data));
        }

   /**
    * StringBuffer form of writeFile, with the same append behaviour.
    */
   public static boolean writeFile(String fileNamePath, StringBuffer data)
        {
            return writeAppend("", fileNamePath, data);
        }

   /**
    * String form of writeAppend.
    */
   public static boolean writeAppend(String fileString,
                                     String fileNamePath,
                                     String aBuffer)
        {
            return writeAppend(fileString, fileNamePath, new StringBuffer(aBuffer));
        }

    /**
     * Works in two phases. First, when the file is absent, a null fileString creates an empty file
     * after making parent directories, while a non-null fileString, even an empty one, becomes the
     * initial contents through putFile. Second, if the first phase threw nothing and appendText is
     * not empty, the text goes to the end through a RandomAccessFile, with a line feed added when
     * it does not end with one. A creation that reports failure is only logged and the append
     * still runs; false comes only from exceptions.
     */
    public static boolean writeAppend(String fileString,
                                      String fileNamePath,
                                      StringBuffer appendText)
    {
        FileUtils fileUtil = new FileUtils();
        RandomAccessFile raFile = null;
        boolean bFlag = true;

        try
        {
            if (! fileExists(fileNamePath))
            {
                // no file passed in, can't create the file from fileString
                if (fileString == null)
                {
                    File createFile = new File (fileNamePath);
                    // make sure we can write to the directory and create file
                    if (makeDirectories (createFile.getParent()) == true)
                    {
                        if (! createFile.createNewFile())
                        {
                            if (logging.getInstance().perrReady())
                                logging.getInstance().perr(logSource, "writeAppend", "ERROR: Unable to create \"" + fileNamePath + "\".");
                        }
                    }
                    else
                    {
                        if (logging.getInstance().perrReady())
                            logging.getInstance().perr(logSource, "writeAppend", "ERROR: Unable to create the directory for \"" + fileNamePath + "\".");
                    }

                    createFile = null;
                }
                // create file from the fileString contents
                else
                {
                    if (fileUtil.putFile (fileNamePath, fileString, true) == false)
                    {
                        if (logging.getInstance().perrReady())
                            logging.getInstance().perr(logSource, "writeAppend", "ERROR: Unable to create file \"" + fileNamePath + "\" with header.");
                    }
                }
            }
        }
        catch (Exception ex)
        {
            setLastError ("ERROR:writeAppend:Exception:" + ex.toString());
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(logSource, "writeAppend", getLastError());

            if (logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(logSource, "writeAppend", ex);

            bFlag = false;
        }

        // when there is no error, write out the buffer
        try
        {
            if (bFlag && (appendText.length() > 0))
            {
                raFile = new RandomAccessFile(fileNamePath, "rw");
                // Seeking to the current length puts the pointer at end of file, so the existing
                // content is kept and the text is added after it.
                raFile.seek(raFile.length());
                if (appendText.toString().endsWith("\n"))
                {
                    // RandomAccessFile.writeBytes keeps only the low eight bits of each char, so
                    // characters above 255 are not stored as they appear in the text; putFile,
                    // used for the initial contents, encodes in UTF-8 instead.
                    raFile.writeBytes(appendText.toString());
                }
                else
                {
                    raFile.writeBytes(appendText.toString() + "\n");
                }

                raFile.close();
                raFile = null;
            }
        }
        catch (IOException ex)
        {
            setLastError ("ERROR:writeAppend:IOException:" + ex.toString());
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(logSource, "writeAppend", getLastError());

            if (logging.getInstance().perrReady())
                logging.getInstance().perr(logSource, "writeAppend", "ERROR:writeAppend:IOException:" + ex.toString());
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(logSource, "writeAppend", "ERROR:writeAppend:IOException:Is the file " + fileNamePath + " writable?");

            if (logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(logSource, "writeAppend", ex);

            bFlag = false;
        }
        catch (java.lang.SecurityException ex)
        {
            setLastError ("ERROR:writeAppend:SecurityException:" + ex.toString());
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(logSource, "writeAppend", getLastError());

            if (logging.getInstance().perrReady())
                logging.getInstance().perr(logSource, "writeAppend", "ERROR:writeAppend:SecurityException:" + ex.toString());
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(logSource, "writeAppend", "ERROR:writeAppend:IOException:Is the file " + fileNamePath + " writable?");

            if (logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(logSource, "writeAppend", ex);

            bFlag = false;
        }
        catch (java.lang.IllegalArgumentException ex)
        {
            setLastError ("ERROR:writeAppend:IllegalArgumentException:" + ex.toString());
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(logSource, "writeAppend", getLastError());

            if (logging.getInstance().perrReady())
                logging.getInstance().perr(logSource, "writeAppend", "ERROR:writeAppend:IllegalArgumentException:" + ex.toString());
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(logSource, "writeAppend", "ERROR:writeAppend:IOException:Is the file " + fileNamePath + " writable?");

            if (logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(logSource, "writeAppend", ex);

            bFlag = false;
        }
        catch (Exception ex)
        {
            setLastError ("ERROR:writeAppend:Exception:" + ex.toString());
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(logSource, "writeAppend", getLastError());

            if (logging.getInstance().perrReady())
                logging.getInstance().perr(logSource, "writeAppend", "ERROR:writeAppend:Exception:" + ex.toString());
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(logSource, "writeAppend", "ERROR:writeAppend:Exception:Is the file " + fileNamePath + " writable?");

            if (logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(logSource, "writeAppend", ex);

            bFlag = false;
        }

        return bFlag;
    }

   /**
    * Appends the text as a new, complete gzip member after whatever the file already holds: the
    * FileOutputStream opens in append mode and a fresh GZIPOutputStream writes its own header,
    * data and trailer. Two calls therefore leave two consecutive members. The text is encoded with
    * the platform default charset and no newline is added; an empty appendText writes nothing. The
    * append runs even when the creation step failed.
    */
   public static boolean writeAppendGzip(String fileNamePath, StringBuffer appendText)
        {
            FileOutputStream fOut = null;
            GZIPOutputStream gOut = null;

            boolean bFlag = true;

            try
            {
                File createFile = new File (fileNamePath);

                if (! createFile.exists())
                {
                    if (makeDirectories (createFile.getParent()) == true)
                    {
                        if (! createFile.createNewFile())
                        {
                            if (logging.getInstance().perrReady())
                                logging.getInstance().perr(logSource, "writeAppendGzip", "ERROR: Unable to create \"" + fileNamePath + "\".");
                        }
                    }
                    else
                    {
                        if (logging.getInstance().perrReady())
                            logging.getInstance().perr(logSource, "writeAppendGzip", "ERROR: Unable to create the directory for \"" + fileNamePath + "\".");
                    }
                }

                createFile = null;
        }
            catch (Exception ex)
            {
                setLastError ("ERROR:writeAppend:Exception:" + ex.toString());
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(logSource, "writeAppendGzip", getLastError());

                if (logging.getInstance().perrReady())
                    logging.getInstance().perrStackTrace(logSource, "writeAppendGzip", ex);

                bFlag = false;
            }

            // write out the buffer
            try
            {
                if (appendText.length() > 0)
                {
                    fOut = new FileOutputStream(new File(fileNamePath), true);
                    if (fOut == null)
                    {
                        // unable to create an output stream for this file
                        if (logging.getInstance().perrReady())
                            logging.getInstance().perr(logSource, "writeAppendGzip", "ERROR:unable to create FileOutputStream:file(" + fileNamePath + ")");

                        bFlag = false;
                    }
                    else
                    {
                        gOut = new GZIPOutputStream (fOut, bufferSize);
                        if (gOut == null)
                        {
                            // unable to create an output stream for this file
                            if (logging.getInstance().perrReady())
                                logging.getInstance().perr(logSource, "writeAppendGzip", "ERROR:unable to create GZIPOutputStream:file(" + fileNamePath + ")");

                            bFlag = false;
                        }
                        else
                        {
                            byte[] bytes = appendText.toString().getBytes();
                            gOut.write (bytes, 0, bytes.length);
                            gOut.flush();
                            // finish writes the gzip trailer; close then closes the gzip stream
                            // and with it fOut, so the following fOut.close has nothing left to
                            // do.
                            gOut.finish();
                            gOut.close();
                            fOut.close();
                        }
                    }
                }
            }
            catch (IOException ex)
            {
                setLastError ("ERROR:writeAppend:IOException:" + ex.toString());
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(logSource, "writeAppendGzip", getLastError());

                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(logSource, "writeAppendGzip", "ERROR:writeAppend:IOException:" + ex.toString());
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(logSource, "writeAppendGzip", "ERROR:writeAppend:IOException:Is the file " + fileNamePath + " writable?");

                if (logging.getInstance().perrReady())
                    logging.getInstance().perrStackTrace(logSource, "writeAppendGzip", ex);

                bFlag = false;
        }
        catch (java.lang.SecurityException ex)
        {
                setLastError ("ERROR:writeAppend:SecurityException:" + ex.toString());
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(logSource, "writeAppendGzip", getLastError());

                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(logSource, "writeAppendGzip", "ERROR:writeAppend:SecurityException:" + ex.toString());
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(logSource, "writeAppendGzip", "ERROR:writeAppend:IOException:Is the file " + fileNamePath + " writable?");

                if (logging.getInstance().perrReady())
                    logging.getInstance().perrStackTrace(logSource, "writeAppendGzip", ex);

                bFlag = false;
            }
            catch (java.lang.IllegalArgumentException ex)
            {
                setLastError ("ERROR:writeAppend:IllegalArgumentException:" + ex.toString());
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(logSource, "writeAppendGzip", getLastError());

                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(logSource, "writeAppendGzip", "ERROR:writeAppend:IllegalArgumentException:" + ex.toString());
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(logSource, "writeAppendGzip", "ERROR:writeAppend:IOException:Is the file " + fileNamePath + " writable?");

                if (logging.getInstance().perrReady())
                    logging.getInstance().perrStackTrace(logSource, "writeAppendGzip", ex);

                bFlag = false;
            }
            catch (Exception ex)
            {
                setLastError ("ERROR:writeAppend:Exception:" + ex.toString());
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(logSource, "writeAppendGzip", getLastError());

                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(logSource, "writeAppendGzip", "ERROR:writeAppend:Exception:" + ex.toString());
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(logSource, "writeAppendGzip", "ERROR:writeAppend:Exception:Is the file " + fileNamePath + " writable?");

                if (logging.getInstance().perrReady())
                    logging.getInstance().perrStackTrace(logSource, "writeAppendGzip", ex);

                bFlag = false;
        }

            return bFlag;
        }

/**
  Takes in a directory and a filename prefix followed by a yyyyMMdd date.
  For use with Daily Summary files.
  The result counts the days from the newest dated file name up to today.

  @return int [lastIndex], never larger than defaultIndex
  @param defaultIndex Default value.
  @param dirNamePath Directory Path.
  @param dateFormat File name prefix.
  @param charLength Character Length.
*/
   public int getFirstDayIndex (int defaultIndex, String dirNamePath, String dateFormat, int charLength)
    {
        // The first loop only checks that some entry starts with the prefix; the second accepts
        // only names exactly charLength long, reading four year digits, then two month and two day
        // digits right after the prefix. The newest valid date wins, and the result is the whole
        // days elapsed since that date's midnight, minus one, capped at defaultIndex.
        int returnIndex = defaultIndex;
        boolean isExt = false;

        if (! getFilesInDirectory(dirNamePath))
        {
            returnIndex = defaultIndex;
        }
        else
        {
        // search for the right kind of filename to look at
            for (int i = 0; i < this.fileNames.length; i++)

            {
                if (this.fileNames[i].startsWith(dateFormat))
                {
                    isExt = true;
                    i = this.fileNames.length; // stop searching
                }
            }

            if (! isExt)    // no matching files, so return default
            {
                returnIndex = defaultIndex;
            }
            else    // at least one file to be checked out, get today-most file
            {
                String curFile = "";                // name of the file
                String year = "";
                String month = "";
                String day = "";
                long time = 0;
                long lastMatchFile = 0;

                for(int i = 0; i < fileNames.length; i++)
                {
                    curFile = fileNames[i];

                    /* find latest time from date part of name (not last modified time) */
                    if (curFile.startsWith(dateFormat) & curFile.length () == charLength)
                    {
                        year = curFile.substring(dateFormat.length(), dateFormat.length() + 4);
                        month = curFile.substring(dateFormat.length() + 4, dateFormat.length() + 6);
                        day = curFile.substring(dateFormat.length() + 6, dateFormat.length() + 8);

                        // All three parts must parse as numbers; the month number then picks
                        // DateUtil.monthShortNames at index month minus one, so the text passed to
                        // parseColonTimestamp is day, short month name, year, 00:00:00 and the AM
                        // label, joined by colons.
                        if (DateFormatter2.parseInt(-1, year) != -1 & DateFormatter2.parseInt(-1, month) != -1 & DateFormatter2.parseInt(-1, day) != -1) {
                            int monthInt = DateFormatter2.parseInt(1,month);
                            //Correct month name format before parsing.
                            String monthName = DateUtil.monthShortNames[monthInt-1];
                            String finalDate = day + ":" + monthName + ":" + year
                                                  + ":"+"00:00:00"+":" + DateUtil.amLabel;
                            time = DateUtil.parseColonTimestamp(finalDate);

                            if (time > lastMatchFile)
                            {
                                lastMatchFile = time;
                            }
                        }
                    }
                }

                if (lastMatchFile > 0)
                {
                    // Example: newest date three days back with now twelve hours into today: 3.5
                    // days elapsed truncates to 3, minus one gives 2. A file dated today gives 0
                    // minus one, that is -1, since only the upper bound is capped. If no name
                    // parses, lastMatchFile stays 0 and defaultIndex is returned.
                    returnIndex = (int) ((DateUtil.nowMillis() - lastMatchFile) / DateUtil.millisPerDay) - 1;
                }

                if (returnIndex > defaultIndex)
                {
                    returnIndex = defaultIndex;
                }
            }
        }

                return returnIndex;
    }

/**
  Takes in a directory and a filename prefix followed by a year and week number.
  For use with Weekly Summary files.
  The result counts the weeks from the newest dated file name up to today.

  @return int [lastIndex], never larger than defaultIndex
  @param defaultIndex Default value.
  @param dirNamePath Directory Path.
  @param dateFormat File name prefix.
  @param charLength Character Length.
*/
   public int getLastDayIndex (int defaultIndex, String dirNamePath, String dateFormat, int charLength)
    {
        // Same shape as getFirstDayIndex, but after the prefix it reads four year digits, skips
        // one character and reads two week digits; DateUtil.startOfWeekOfYear turns them into a
        // time and the elapsed time is divided by millisPerWeek.
        int returnIndex = defaultIndex;
        boolean isExt = false;

        if (! getFilesInDirectory(dirNamePath))
        {
            returnIndex = defaultIndex;
        }
        else
        {
            // search for the right kind of filename to look at
            for (int i = 0; i < fileNames.length; i++)
            {
                if (fileNames[i].startsWith(dateFormat))
                {
                    isExt = true;
                    i = fileNames.length; // stop searching
                }
            }

            if (! isExt)    // no matching files, so return default
            {
                returnIndex = defaultIndex;
            }
            else    // at least one file to be checked out, get today-most file
            {
                String curFile = "";                // name of the file
                int year = 0;
                int week = 0;
                long time = 0;
                long lastMatchFile = 0;

                for(int i = 0; i < fileNames.length; i++)
                {
                    curFile = fileNames[i];

                    // find latest time from date part of name (not last modified time)
                    if (curFile.startsWith(dateFormat) & curFile.length () == charLength)
                    {
                        String yrStr = curFile.substring(dateFormat.length(), dateFormat.length() + 4);
                        year = DateFormatter2.parseInt(-1, yrStr);

                        String weekStr = curFile.substring(dateFormat.length() + 5, dateFormat.length() + 7);
                        week = DateFormatter2.parseInt(-1, weekStr);

                        if (year != -1 & week != -1)
                        {

                            time = DateUtil.startOfWeekOfYear(year, week);
                            if (time > lastMatchFile)
                            {
                                lastMatchFile = time;
                            }
                        }
                    }
                }

                if (lastMatchFile > 0)
                {
                    // Example: a newest week that began 2.4 weeks ago truncates to 2, minus one
                    // gives 1; a week that began less than a week ago gives -1.
                    returnIndex = (int) ((DateUtil.nowMillis() - lastMatchFile) / DateUtil.millisPerWeek) - 1;
                }

                if (returnIndex > defaultIndex)
                {
                    returnIndex = defaultIndex;
                }
            }
        }

            return returnIndex;
    }

   /**
    * Deletes the path and everything under it; failed deletions are ignored, so part of the tree
    * can remain.
    */
   public static void deleteTree(String fileName)
    {
        deleteRecursive(new File(fileName), 0);
    }

   /**
    * Depth first: children are deleted before their parent, which File.delete needs since it
    * removes only empty directories. For a plain file listFiles returns null, so only the file
    * itself is deleted.
    */
   public static void deleteRecursive(File f, int level)
    {
        StringBuffer tabs = new StringBuffer();
        for(int j = 0; j < level; j++) {
            tabs.append(" ");
        }

        File[] directories = f.listFiles();
        if (directories != null) {
            for (int i = 0; i < directories.length; i++) {
                deleteRecursive(directories[i], level + 1);
            }
        }

        f.delete();
    }

    /**
     * Deletes the entries directly inside an existing directory that the filter accepts, or all of
     * them when filter is null; subdirectories are not descended into, so File.delete removes only
     * empty ones. The boolean result of each delete is not examined.
     */
    public static void deleteContents(String dirName, FileFilter filter) {
        File dirFile = new File(dirName);

        // verify that the directoryName is a directory and exists
        if ((dirFile.exists() == false) || (dirFile.isDirectory() == false)) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance()
                        .perr(logSource, "deleteContents",
                                "ERROR: Cannot delete contents of (" + dirName
                                        + ") because it either does not exist"
                                        + " or is not a directory.");
            }
        } else {
            // listFiles returns null only when listing fails; an empty directory gives an empty
            // array, so the loop runs zero times and nothing is logged.
            File[] list = dirFile.listFiles(filter);

            if (list == null) {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(logSource, "deleteContents",
                            "Directory (" + dirName + ") is already empty.");
                }
            } else {
                for (int i = 0; i < list.length; i++) {
                    try {
                        list[i].delete();

                        if (logging.getInstance().pminReady()) {
                            logging.getInstance().pmin(logSource,
                                    "deleteContents", "Deleted file("
                                            + list[i].getAbsolutePath() + ").");
                        }
                    } catch (Exception ex) {
                        if (logging.getInstance().perrReady()) {
                            logging.getInstance().perr(logSource,
                                    "deleteContents",
                                    "ERROR: Unable to delete ("
                                            + list[i].getAbsolutePath() + "). "
                                            + ex.toString() + ")");
                        }
                    }
                }
            }
        }
    }

    /**
     * Searches the whole tree below dirName for entries whose name equals name exactly; any file
     * name matches, not only XML files.
     */
    public static ArrayList findXml(String dirName, String name) {
        if (logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(logSource, "findXml",
                    "dirName -> (" + dirName + ") name -> (" + name + ")");
        }
        return findXmlRecursive(new File(dirName), name);
    }

    /**
     * Returns absolute paths, children before their parent, of every entry named exactly name,
     * files and directories alike; with name null it returns every regular file in the tree. The
     * raw ArrayList holds Strings.
     */
    public static ArrayList findXmlRecursive(File f, String name) {
        String methodName = "findXmlRecursive";
        ArrayList array = new ArrayList();
        File[] directories = f.listFiles();
        if (directories != null) {
            for (int i = 0; i < directories.length; i++) {
                array.addAll(findXmlRecursive(directories[i], name));
            }
        }
        if (name != null) {
            if (f.getName().equals(name)) {
                array.add(f.getAbsolutePath());
            }
        } else if (f.isFile()) {
            array.add(f.getAbsolutePath());
        }
        return array;
    }

    /**
     * Walks the tree below dirName, deleting files whose names start with a tilde and end in .war,
     * the shape getTildePath produces for a .war file, and logs per directory how many were
     * removed out of how many matched. An exception ends the walk at that point and is logged.
     */
    public static void deleteWarTemp(String dirName) {
        String methodName = "deleteWarTemp";
        File dirFile = null;
        File[] list = null;
        int removedCount = 0, totalCount = 0;

        try {
            if (dirName != null) {
                dirFile = new File(dirName);
                if (dirFile != null) {
                    list = dirFile.listFiles();
                    if (list != null) {
                        for (int i = 0; i < list.length; i++) {
                            if ((list[i].getName().startsWith("~") == true)
                                    && (list[i].getName().endsWith(".war") == true)) {
                                if (list[i].delete() == true) {
                                    removedCount++;
                                }

                                totalCount++;
                            } else if (list[i].isDirectory()) {
                                deleteWarTemp(list[i].getCanonicalPath());
                            }
                        }

                        if (logging.getInstance().pminReady()) {
                            logging.getInstance()
                                    .pmin(logSource, methodName, "number of temporary war files"
                                            + " for \"" + dirName + "\" removed (" + removedCount + ") of (" + totalCount
                                            + ") total.");
                        }
                    }
                }
            }
        } catch (Exception ex) {
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(logSource, methodName,
                        "ERROR:" + ex.toString() + ")");
        }
    }

    /**
     * Appends one row to the update history file under the log path, first creating it with an
     * HTML header and column titles when absent. The row is the current ISO date-time, then
     * scheduleType, updateType and Success or Failed, padded by padAligned to widths 9, 7 and 7 to
     * line up with the header's dashes, then updateFile, all joined by colons; writeFile appends
     * it and adds the line feed.
     */
    public static void appendUpdateHistory(String scheduleType, String updateType, String updateFile, boolean success) {
        FileUtils fUtil = new FileUtils();
        String filename = utilProductPaths.createLogPath(updateFileName);
        StringBuffer output = new StringBuffer();

        // make sure we have an update file to work with
        if (! fileExists(filename))
        {
            fUtil.putFile (filename, "<BODY BGCOLOR=white><PRE><FONT SIZE=-1 COLOR=darkblue>Update History" +
                                     "\n" +
                                     "\n" +
                                     "Date Downloaded    :Scheduled:       :       :" +
                                     "\n" +
                                     "yyyy-mm-dd hh-mm-ss:or Manual:Type   :Result :Update File" +
                                     "\n" +
                                     "-------------------:---------:-------:-------:----------------------------------------------" +
                                     "\n",
                                     true);
        }

        String scheduleTypeFormatted = StringUtil.padAligned (scheduleType, " ", 9, "__LEFT");
        String updateTypeFormatted = StringUtil.padAligned (updateType, " ", 7, "__LEFT");
        String successFormatted = "";
        if (success)
        {
            successFormatted = StringUtil.padAligned ("Success", " ", 7, "__LEFT");
        }
        else
            {
            successFormatted = StringUtil.padAligned ("Failed", " ", 7, "__LEFT");
        }

        output.append (DateUtil.nowIsoDateTime());
        output.append (":");
        output.append (scheduleTypeFormatted);
        output.append (":");
        output.append (updateTypeFormatted);
        output.append (":");
        output.append (successFormatted);
        output.append (":");
        output.append (updateFile);

        writeFile(filename, output.toString());
    }

    /**
     * Builds two Jetty configuration files from templates under the jetty root folder. It waits
     * for the four templates to appear, reads them, then writes contexts/interface.xml from the
     * interface template formatted with the server directory, port and requiredImages, and
     * etc/jetty.xml from the jetty template formatted first with the server directory and the
     * chosen http or https snippet, then with those three values. Returns false when a template is
     * absent or unreadable or a write fails.
     */
    public static boolean createJettyConfig (int defaultMediaType, int port, String requiredImages)
        {
            boolean created = true;

            // Backslashes become forward slashes, so the directory inserted into the templates
            // always uses forward slashes.
            String serverDir = utilProductPaths.installedDirectoryGet().replace("\\", "/");

            // template files to work with
            String httpFilename = utilProductPaths.createRootPath("jetty") + utilProductPaths.getFileSeparator() + "cfgTemplates" + utilProductPaths.getFileSeparator() + "http.xml";
            String httpsFilename = utilProductPaths.createRootPath("jetty") + utilProductPaths.getFileSeparator() + "cfgTemplates" + utilProductPaths.getFileSeparator() + "https.xml";
            String interfaceTemplateFilename = utilProductPaths.createRootPath("jetty") + utilProductPaths.getFileSeparator() + "cfgTemplates" + utilProductPaths.getFileSeparator() + "interfaceTemplate.xml";
            String interfaceFilename = utilProductPaths.createRootPath("jetty") + utilProductPaths.getFileSeparator() + "contexts" + utilProductPaths.getFileSeparator() + "interface.xml";
            String jettyTemplateFilename = utilProductPaths.createRootPath("jetty") + utilProductPaths.getFileSeparator() + "cfgTemplates" + utilProductPaths.getFileSeparator() + "jettyTemplate.xml";
            String jettyFilename = utilProductPaths.createRootPath("jetty") + utilProductPaths.getFileSeparator() + "etc" + utilProductPaths.getFileSeparator() + "jetty.xml";

            String[] parameters1 = {serverDir, "STUB"};

            // make sure the template files exist, should go ahead based on first success
            boolean waited = false;
            // Up to five checks; each failing check logs a system error and calls
            // sleepAndLog(5000L), and setting i to 5 ends the loop on the first success. waited
            // stays false only when all five checks fail, which includes a sleep after the last
            // one.
            for (int i = 0; i < 5; i++)
            {
                // if the files don't exist, wait a bit in case they just haven't been writen yet
                if ((fileExists(httpFilename) == false) ||
                    (fileExists(httpsFilename) == false) ||
                    (fileExists(interfaceTemplateFilename) == false) ||
                    (fileExists(jettyTemplateFilename) == false))
                {
                    loggingEvent.systemError("waiting for jetty template files");
                    SystemUtils.sleepAndLog(5000L);
                }
                else
                {
                    waited = true;
                    i = 5;
                }
            }

            // return false when template config files are not found
            if (waited == false)
            {
                created = false;

                loggingEvent.systemError("unable to create jetty configuration");
                if (fileExists (httpFilename) == false)
                {
                    loggingEvent.systemError("unable to find jetty http template");
                }
                if (fileExists (httpsFilename) == false)
                {
                    loggingEvent.systemError("unable to find jetty https template");
                }
                if (fileExists (interfaceTemplateFilename) == false)
                {
                    loggingEvent.systemError("unable to find jetty interface template");
                }
                if (fileExists (jettyTemplateFilename) == false)
                {
                    loggingEvent.systemError("unable to find jetty template");
                }
            }
            else
            {
                // read in the template files -- http will always be here, https might get replaced
                StringBuffer httpFile = getFileContents(httpFilename);
                StringBuffer httpsFile = getFileContents(httpsFilename);
                StringBuffer interfaceTemplateFile = getFileContents(interfaceTemplateFilename);
                StringBuffer jettyTemplateFile = getFileContents(jettyTemplateFilename);

                // could all of the template config files be read?
                // on false, write to log
                if ((httpFile != null) && httpFile.toString().equals("ERROR"))
                {
                    // unable to read in the file
                    created = false;
                    loggingEvent.systemError("unable to retrieve jetty http template contents");
                }
                else if ((httpsFile != null) && httpsFile.toString().equals("ERROR"))
                    {
                    // unable to read in the file
                    created = false;
                    loggingEvent.systemError("unable to retrieve jetty https template contents");
                }
                else if ((interfaceTemplateFile != null) && interfaceTemplateFile.toString().equals("ERROR"))
                {
                    // unable to read in the file
                    created = false;
                    loggingEvent.systemError("unable to retrieve jetty interface template contents");
                }
                else if ((jettyTemplateFile != null) && jettyTemplateFile.toString().equals("ERROR"))
                    {
                    // unable to read in the file
                    created = false;
                    loggingEvent.systemError("unable to retrieve jetty template contents");
                }
                else
                {
                    // have what we need to create the config files

                    // media type 1 selects https, otherwise we'll use the default http config
                    if (defaultMediaType == 1)
                    {
                        // defaultMediaType 1 inserts the https template as parameter one, any
                        // other value the http one. The jetty template then passes through format
                        // twice, so placeholders inside the inserted snippet are filled by the
                        // second pass with params2.
                        parameters1[1] = httpsFile.toString();
                    }
                    else
                    {
                        parameters1[1] = httpFile.toString();
                    }

                    String[] params2 = {serverDir, ("" + port), requiredImages};

                    // create the files
                    FileUtils fUtil = new FileUtils();
                    // The interface file is written first, and its failure does not stop the jetty
                    // file from being written; either failure sets created to false.
                    if (fUtil.putFile (interfaceFilename,
                                       utilProperties.format (interfaceTemplateFile.toString(), params2),
                                       true) == false)
                    {
                        created = false;
                        loggingEvent.systemError("unable to create jetty interface configuration");
                    }

                    if (fUtil.putFile (jettyFilename, utilProperties.format (utilProperties.format (jettyTemplateFile.toString(), parameters1), params2), true) == false)
                    {
                        created = false;
                        loggingEvent.systemError("unable to create jetty configuration");
                    }
                    else
                    {
                        loggingEvent.system("created jetty configuration");
                }
            }
        }

            return created;
        }

    /** replaces non printable characters with their hexadecimal equivalent */
    public static final String formatFilename(String filename) {
        // Printable ASCII from space (32) to tilde (126) and tab are kept; every other char
        // becomes its hex code with no padding or separator, so é (0xE9) becomes e9 and a line
        // feed (10) becomes a. A surrogate pair becomes two hex groups, one per UTF-16 unit.
        StringBuffer buff = new StringBuffer();
        int len = filename.length();
        for (int i = 0; i < len; i++) {

            char utf16 = filename.charAt(i);

            if (((utf16 >= 32) && (utf16 <= 126))
                    || (utf16 == (char) 9)) {
                buff.append(filename.charAt(i));
            } else {
                String hexValue = Integer.toHexString(utf16);
                buff.append(hexValue);
            }
        }

        if (logging.getInstance().pmedReady())
            logging.getInstance().pmed(logSource, "formatFilename",
                    "Old symbol name [" + filename + "], new symbol name [" + buff.toString() + "]");

        return (buff.toString());
    }

      /**
       Gets the current static <code>lastError</code> String.
       maintained by all the File methods so that all classes can have access to the error messages
      @return String - lastError
       */
   public static String getLastError()
        {
            return lastError;
        }

      /**
       Sets the current static <code>lastError</code> String.
      @param newLastError String
       */
    public static void setLastError (String newLastError)
        {
            lastError = newLastError;
        }

    public String getBaseDirectory() {
        return baseDirectory;
    }

    public String getTempName() {
        return tempName;
    }

    // Other names under which callers know the file helpers above.

    public String readLine(RandomAccessFile randomFile)
        {
            // Alias of readLine3: one char per byte from a RandomAccessFile, null at end of file
            // or on error.
            return readLine3(randomFile);
        }

    public String readLogLine(RandomAccessFile randomFile)
        {
            return readLine3(randomFile);
        }

    public String readLine(ConfigFile configFile)
        {
            // Alias of readLine2; null at end of data or on any error.
            return readLine2(configFile);
        }

    public String readNextLine(ConfigFile configFile)
        {
            return readLine2(configFile);
        }

    public String readRecord(RandomAccessFile randomFile, String readFrom, String readTo)
        {
            // Alias of readUntil: readFrom is the bookmark line and readTo the separator appended
            // after each line.
            return readUntil(randomFile, readFrom, readTo);
        }

    public String readRecord(ConfigFile configFile, String readFrom, String readTo)
        {
            return readUntil(configFile, readFrom, readTo);
        }

    public String readNextLine(RandomAccessFile randomFile, String readFrom, String readTo)
        {
            // Reads a whole record up to the bookmark line, not a single line.
            return readUntil(randomFile, readFrom, readTo);
        }

    public boolean openFile(ConfigFile configFile)
        {
            return openBufferedReader(configFile);
        }

    public boolean openFile(boolean spaceForMods, ConfigFile configFile)
        {
            // openFile and openLogfile both forward to openReader, so they detect compression the
            // same way.
            return openReader(spaceForMods, configFile);
        }

    public boolean openLogfile(boolean spaceForMods, ConfigFile configFile)
        {
            return openReader(spaceForMods, configFile);
        }

    public boolean closeFile(ConfigFile configFile)
        {
            return closeBufferedReader(configFile);
        }

    public boolean close(ConfigFile configFile)
        {
            // close and closeFile release only the buffered reader; RandomAccessFile, writer and
            // gzip handles need their own close methods.
            return closeBufferedReader(configFile);
        }

    public static String toFullPath(String relativePath)
        {
            // Resolves the relative path against the product root through
            // utilProductPaths.createRootPath.
            return utilProductPaths.createRootPath(relativePath);
        }

    public static Vector<String> listFileNames(String directoryName)
        {
            // Returns sorted canonical full paths from getFullPathFiles, not bare names.
            return getFullPathFiles(directoryName);
        }

    public static String getFileName(String fileNamePath)
        {
            return getFilename(fileNamePath);
        }

    public static boolean writeText(String fileNamePath, String data)
        {
            // Appends like writeFile; existing content is kept.
            return writeFile(fileNamePath, data);
        }

    public static void deleteDirectoryContents(String dirName, FileFilter filter)
        {
            // Forwards to deleteContents: only top-level entries the filter accepts are deleted.
            deleteContents(dirName, filter);
        }

    public boolean open(ConfigFile configFile)
        {
            return openBufferedReader(configFile);
        }

    public boolean open(boolean spaceForMods, ConfigFile configFile)
        {
            return openReader(spaceForMods, configFile);
        }

    public String readFile(String fileNamePath, boolean newlines)
        {
            // Same as getFile: the literal ERROR for an unreadable or empty file.
            return getFile(fileNamePath, newlines);
        }

    public boolean isDirectory(String fileName)
        {
            return fileIsDirectory(fileName);
        }

    public boolean exists(String fileName)
        {
            // Goes through fileExists, so an absent path also overwrites lastError.
            return fileExists(fileName);
        }

    /** whether the path names its folder from the root (a drive or a leading separator) */
    public boolean isFullPath(String fileName)
        {
            return new File(fileName).isAbsolute();
        }

    /** moves a just opened file's reader to the given position */
    public boolean seek(ConfigFile configFile, long position)
        {
            // skipBytes counts characters from wherever the reader currently is, which is the file
            // start only before any read.
            return skipBytes(configFile, position);
        }
}
