package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Map;

import wc.utils.logging.logging;

public final class LineFileWriter extends QueuedLogWriter {
  private static final String typeName = "writerFile";

  // String with header text added when the file is created
  private String header;
  // String with footer text added after each record of file
  private String footer;

  // Flag set to force file truncation when first opened
  private boolean truncate;

  // Map of currently open file handles
  private Map<String, FileHandle> openFiles;

  /**
   * LineFileWriter constructor
   * @param name String name to use for execution log
   * @param header String with text to add at top of file
   * @param footer String with text to add after each record
   */
  public LineFileWriter(String name, String header, String footer) {
    super(name);

    this.header = header;
    this.footer = footer;
    this.truncate = false;

    this.openFiles = new HashMap<String, FileHandle>();
  }

  /**
   * LineFileWriter constructor with truncation option
   * @param name String with name to use for execution log
   * @param truncate boolean flag set to delete file before extending it
   * @param header String with text to add as file header
   * @param footer String with text to add after each record
   */
  public LineFileWriter(String name, boolean truncate, String header, String footer) {
    super(name);

    this.header = header;
    this.footer = footer;
    this.truncate = truncate;

    this.openFiles = new HashMap<String, FileHandle>();
  }

  /**
   * writeRecord
   *
   * Use File object to write a record
   * @param data WriterData with the content to write
   * @param filename String path of file to write
   */
  @Override
  public void writeRecord(WriterData data, String filename) {
    // Wrap file write operation in try/catch to trap I/O exceptions
    FileHandle fh = openFiles.get(filename);
    // Tells the writer to write over the old footer (true) or to write a header for a new file
    // (false).
    boolean overwrite = true;

    try {
      // If the file has never been opened by this writer, open
      // it with random access and lock it
      if (fh == null) {
        File f = new File(filename);

        if (this.truncate) {
          // With truncate set, the old file is removed once and the header is rewritten.
          f.delete();
          overwrite = false;
        } else {
          overwrite = f.exists();
        }

        RandomAccessFile file = new RandomAccessFile(f, "rw");

        // Blocks until an exclusive lock is granted; the lock is held until exit.
        FileLock lock = file.getChannel().lock();
        fh = new FileHandle(file, lock);

        openFiles.put(filename, fh);
      }

      // overwrite is only worked out on the first open; on later records it stays true, so the
      // header is written once.
      if (!overwrite) {
        // Add file header string to new files
        fh.getFile().writeBytes(this.header + "\n");
      } else {
        // Check to detect presence of footer
        if (fh.getFile().length() > footer.length()) {
          // Seek back to overwrite footer
          fh.getFile().seek(fh.getFile().length() - footer.length());
        } else {
          // Seek to end of file if too short to contain footer at write location
          fh.getFile().seek(fh.getFile().length());
        }
      }

      // Write the string
      if (data.getContent().endsWith("\n")) {
        fh.getFile().writeBytes(data.getContent());
      } else {
        fh.getFile().writeBytes(data.getContent() + "\n");
      }

      // Write footer
      fh.getFile().writeBytes(footer);

      // Flag handle as containing written data
      fh.setDirty(true);

    } catch (FileNotFoundException e) {
      // Cannot open named file
      if (e.toString().indexOf("another process") == -1) {
        if (logging.getInstance().perrReady()) {
          logging.getInstance().perr(LineFileWriter.typeName, "writeLine", "ERROR:" + e.toString());
        }
      } else {
        if (logging.getInstance().perrReady()) {
          logging.getInstance().perr(LineFileWriter.typeName, "writeLine", "ERROR:the file is being using by another application");
        }
      }
    } catch (IOException e) {
      // Error attempting to write to named file
      if (e.toString().indexOf("another process") == -1) {
        if (logging.getInstance().perrReady()) {
          logging.getInstance().perr(LineFileWriter.typeName, "writeLine", "ERROR:" + e.toString());
        }
      } else {
        if (logging.getInstance().perrReady()) {
          logging.getInstance().perr(LineFileWriter.typeName, "writeLine", "ERROR:the file is being using by another application");
        }
      }
    }
  }

  /**
   * exit
   *
   * Release any file locks, close any file handles
   */
  @Override
  public void exit() {
    // Close and release all remaining open files
    for (FileHandle handle : openFiles.values()) {
      try {
        // The lock is released before the file is closed; an error on one handle does not stop the
        // others from closing.
        handle.getLock().release();
        handle.getFile().close();
      } catch (IOException e) {
        if (logging.getInstance().perrReady()) {
          logging.getInstance().perrStackTrace(LineFileWriter.typeName, "exit", e);
        }
      }
    }
  }

}
