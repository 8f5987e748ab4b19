package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * WriterThread
 *
 * This abstract class defines the required components of a thread which
 * takes WriterData objects and delegates the details of formatting
 * and storing of the provided data to its subclasses.
 *
 *
 */

public abstract class WriterThread
extends Thread {

  private static final String typeName =
      "writerInterface";

  /**
   * These flags are neither volatile nor synchronized, so their visibility between threads relies
   * on the notify blocks.
   */
  public boolean running=false;

  public Thread worker=null;


  /**
   * The synchronized wrapper makes single calls thread-safe; iterating over the list still needs a
   * lock on it.
   */
  public List<WriterData> pending=Collections.synchronizedList(new ArrayList<WriterData>());

  // Flag set when exit required
  public boolean stopRequested = false;

  // Flag set to force file I/O sync operations
  public boolean flushRequested = false;

  /**
   * Constructor
   *
   */
  public WriterThread(){
  }

  /**
   * requestFlush
   *
   * Method called by entity making request for data to be committed.  Method
   * sets local status flag and notifies the thread to ensure execution of
   * flush logic.
   */
  public void requestFlush(){
    // Mark this thread as in need of flushing
    flushRequested = true;
    // Interrupt the wait() operation
    synchronized (this) {
      // Wakes only a thread waiting on this object's monitor.
      this.notify();
    }
  }

  /**
   * requestStop
   *
   * Method called by entity making request for the thread to stop.  Method
   * sets local status flag and notifies the thread.
   */
  public void requestStop(){
    stopRequested = true;
    // Interrupt wait() operation to ensure responsive shutdown
    synchronized (this) {
      // The flag is set before notify so a waiting thread sees the stop request when it wakes.
      this.notify();
    }
  }

  /**
   * write
   * @param data WriterData with the content of the record to write
   */
  public abstract void write(WriterData data);

  /**
   * exit
   *
   * This method performs the exit operations of the writer.
   */
  public abstract void exit();

/**
 * isRunning
 *
 * @return boolean true if running, false if not
 */
public boolean isRunning() {
  return running;
}

/**
 * setRunning
 *
 * @param running boolean status of this thread
 */
public void setRunning(boolean running) {
  this.running = running;
}

}
