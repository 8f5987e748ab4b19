package unnamed;

import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/**
 * FileHandle
 *
 * This class is used as a holder of file handles when data is being actively
 * and repeatedly written to a file.  The handle is paired with a
 * boolean flag used to indicate whether the current file has been updated
 * or not.
 *
 *
 */

public final class FileHandle {
  /**
   * Pairs an open file with its lock so both can be released together.
   */
  private static final String typeName =
      "writerFileData";


  // RandomAccessFile used to write to output
  private RandomAccessFile file;

  // FileLock set on file handle
  private FileLock lock;

  // Flag set when file data written
  private boolean dirty;

  /**
   * FileHandle constructor
   */
  public FileHandle(RandomAccessFile file, FileLock lock) {
    this.file = file;
    this.lock = lock;
    // Initially, the file is clean
    this.dirty = false;
  }

  // Program access to private data members
  public RandomAccessFile getFile(){
    return file;
  }

  public FileLock getLock(){
    return lock;
  }

  public boolean isDirty(){
    return dirty;
  }

  public void setFile(RandomAccessFile file){
    this.file = file;
  }

  public void setLock(FileLock lock){
    this.lock = lock;
  }

  /**
   * The flag is set after each record is written; nothing here clears it.
   */
  public void setDirty(boolean dirty){
    this.dirty = dirty;
  }

}
