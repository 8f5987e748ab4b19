/*
 * Runs one NIO selector loop that watches socket channels for readiness and passes each ready
 * channel's handler to the shared proxy thread pool. Other threads ask for a channel to be watched
 * by calling register. Under registrationLock, register merges interest ops into the handler,
 * queues the channel and binds the handler, then wakes the selector. run registers the queue
 * between selects. For each ready key it unbinds the handler, cancels the key and executes the
 * handler, so a channel is dispatched at most once until it is registered again. startSelectors
 * sweeps closed and idle channels under the same lock, and update keeps cached settings in step
 * with the proxy configuration.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import wc.proxy.proxyConfiguration;
import wc.proxy.proxyThreads;
import wc.utils.logging.logging;

/**
 * Implements Runnable so one thread runs the select loop, and Observer so configuration changes
 * published by proxyConfiguration reach the cached settings through update; the other ProxyWorker
 * methods are called from other threads and coordinate with run only through registrationLock and
 * selector.wakeup.
 */
public class DedicatedWorker implements Runnable, ProxyWorker, Observer {

   /**
    * Source tag passed to the logging calls in this class, while the following argument names the
    * method that logged.
    */
   private static final String LOG_SOURCE = "proxyServerWorkerThread";

   /**
    * Idle limit handed to isExpired by startSelectors and toString; it starts at the ProxyDefaults
    * value and is replaced only by setTimeout, and the cleanup log reports it in milliseconds.
    */
   private long idleTimeout = ProxyDefaults.IDLE_TIMEOUT;
   /**
    * Largest pendingChannels size seen at the start of a registration pass in run; toString prints
    * it after lastRegisterCount, e.g. passes of 3, 7 and 2 channels leave 2/7.
    */
   @SuppressWarnings("unused")
   private int peakRegisters = 0;
   @SuppressWarnings("unused")
   private int lastRegisterCount = 0;
   /**
    * Stamped at the top of register before the lock is taken, so it marks when a request arrived
    * rather than when it was queued.
    */
   @SuppressWarnings("unused")
   private long lastRegisterAddTime = 0;
   /**
    * These timestamps come from System.nanoTime in run and mean something only as differences
    * between pairs, e.g. lastRegisterTimeLockStop minus lastRegisterTimeLockStart is how long the
    * loop waited for registrationLock; toString prints the raw values.
    */
   @SuppressWarnings("unused")
   private long lastRegisterTimeStart = 0;
   @SuppressWarnings("unused")
   private long lastRegisterTimeLockStart = 0;
   @SuppressWarnings("unused")
   private long lastRegisterTimeLockStop = 0;
   @SuppressWarnings("unused")
   private long lastRegisterTimeStop = 0;
   @SuppressWarnings("unused")
   private long lastSelectTimeStart = 0;
   @SuppressWarnings("unused")
   private long lastSelectTimeStop = 0;
   @SuppressWarnings("unused")
   private long lastProcessTimeStart = 0;
   @SuppressWarnings("unused")
   private long lastProcessTimeValidStart = 0;
   @SuppressWarnings("unused")
   private long lastProcessTimeValidStop = 0;
   @SuppressWarnings("unused")
   private long lastProcessTimeReadyStart = 0;
   @SuppressWarnings("unused")
   private long lastProcessTimeReadyHandle = 0;
   @SuppressWarnings("unused")
   private long lastProcessTimeReadyOps = 0;
   @SuppressWarnings("unused")
   private long lastProcessTimeReadyExecute = 0;
   @SuppressWarnings("unused")
   private long lastProcessTimeReadyStop = 0;
   @SuppressWarnings("unused")
   private long lastProcessTimeStop = 0;
   @SuppressWarnings("unused")
   private long lastSelectNowTimeStart = 0;
   @SuppressWarnings("unused")
   private long lastSelectNowTimeStop = 0;

   /**
    * Value read from max_simultaneous_registers by update and exposed through
    * getMaxSequentialRegisters; it holds 10 until update first runs.
    */
   private int maxSequentialRegisters = 10;
   /**
    * Refreshed by update from logging_enabled and exposed through isLoggingEnabled.
    */
   private boolean loggingEnabled = true;
   private boolean blockingEnabled = true;
   /**
    * Decides whether run keeps looping when the selector has no keys: while true the loop does not
    * end on its own, and once false run exits as soon as the key set is empty and takes this
    * worker out of the proxy thread registry.
    */
   @SuppressWarnings("unused")
   private boolean useMultipleSelectors = false;
   /**
    * Opened in the constructor; it stays null if Selector.open fails, which register and
    * getKeyCount check before using it.
    */
   private Selector selector;

   /**
    * Guards pendingChannels and handlers, a plain HashSet and HashMap shared by the selector
    * thread and by callers of register, bindSession, lookupSession, setSessionFlag, toString and
    * startSelectors; each of these acquires it uninterruptibly and releases it after touching
    * them, setSessionFlag only when asked to lock.
    */
   private PermitSemaphore registrationLock;
   /**
    * Channels queued by register for the next registration pass in run; being a set, two register
    * calls for one channel before that pass yield one registration using the handler's merged
    * interest ops. run clears it after each pass.
    */
   private Set<SocketChannel> pendingChannels;
   /**
    * Maps a channel to the handler to run when it becomes ready; lookupSession removes the entry
    * when the key fires, so the map holds channels waiting for registration or readiness, plus any
    * bound without registering.
    */
   private Map<SocketChannel, ConnectionHandler> handlers;
   @SuppressWarnings("unused")
   private int pendingCount;

   /** A reference to the wrapper for the worker queue */
   private ThreadPoolExecutor executor;

   /**
    * Create a the new simple proxy overflow worker
    */
   public DedicatedWorker() {

      // Allocate lock
      registrationLock = new PermitSemaphore();

      // Allocate register change local data structures
      pendingChannels = new HashSet<SocketChannel>();

      // Allocate handler store
      handlers = new HashMap<SocketChannel, ConnectionHandler>();

      // Multiple selectors
      this.useMultipleSelectors=true;

      // Initialize data
      this.update(null, null);
      // update(null, null) on the line above loads all three settings before this subscription, so
      // the fields hold configured values even if no change is ever published.
      proxyConfiguration.getInstance().addObserver(this);

      // Get executor
      executor = proxyThreads.getInstance().threadPoolGet().getExecutor();

      // Initialize the selector
      try {

         // Open selector
         selector = Selector.open();

      } catch (Throwable t) {

         // Log error
         if (logging.getInstance().perrReady()) {
            // Failure is only logged; the constructor still returns, leaving selector null.
            logging.getInstance().perr(LOG_SOURCE, "constructor", "ERROR: Could not OPEN selector(" + t + ")");
         }

         // Print stack?
         if (logging.getInstance().perrReady()) {
            logging.getInstance().perrStackTrace(LOG_SOURCE, "constructor", t);
         }

      }

   }

   /**
    * This is where the proxy overflow worker runs
    */
   @Override
   public void run() {

      // The try covers the whole loop, so any Throwable escaping it ends the thread; the finally
      // block then closes the selector and the code after it decides whether the exit counts as an
      // error.
      try {

         // Declare local data
         Iterator<SelectionKey> selectedKeysIter;
         Set<SelectionKey> selectedKeys;
         // Starting at -1 makes the first pass use selectNow, so channels queued before the thread
         // started get registered without waiting. A result of 0 switches the next pass to the
         // blocking select(), which waits for readiness or for a wakeup from register or
         // startSelectors; a positive result keeps the next pass on selectNow. E.g. -1 then
         // selectNow gives 0, then select() blocks and returns 2, then selectNow again.
         int selectedReturn = -1;
         SelectionKey key;
         ConnectionHandler handler;

         // Say we are ready
         if (logging.getInstance().pproxyReady()) {
            // Logged once, before the first select.
            logging.getInstance().pproxy("-", LOG_SOURCE, "run", "Overflow worker thread ready for registrations...");
         }

         // Keep running while multiple selectors are on or keys remain
         while (useMultipleSelectors==true || selector.keys().size() != 0) {

            // Select
            {

               // Perform select
               if (selectedReturn == 0) {

                  // Start profiling
                  this.lastSelectTimeStart = System.nanoTime();

                  // Perform select
                  selectedReturn = selector.select();

                  // Stop profiling
                  this.lastSelectTimeStop = System.nanoTime();

               } else {

                  // Start profiling
                  this.lastSelectNowTimeStart = System.nanoTime();

                  // Perform select
                  selectedReturn = selector.selectNow();

                  // Stop profiling
                  this.lastSelectNowTimeStop = System.nanoTime();

               }

            }
            {

               // Start register profiling
               this.lastRegisterTimeStart = System.nanoTime();

               // Lock
               this.lastRegisterTimeLockStart = System.nanoTime();
               // Registration is done on this thread between selects because
               // SocketChannel.register can block while another thread is inside a select on the
               // same selector. Doing it after the select also means keys cancelled in the
               // previous pass have been deregistered, since registering a channel whose cancelled
               // key is still pending throws CancelledKeyException.
               registrationLock.acquireUninterruptibly();

               // Stop register lock profiling
               this.lastRegisterTimeLockStop = System.nanoTime();

               // Set last size
               this.lastRegisterCount = pendingChannels.size();

               // Check max size
               if (peakRegisters < lastRegisterCount) {
                  // Peak only ever grows; it is not reset anywhere in this class.
                  peakRegisters = lastRegisterCount;
               }

               // Register all pending channels
               for (SocketChannel currentChannel : pendingChannels) {

                  // Get handler
                  handler = handlers.get(currentChannel);

                  // Lets make sure something isnt wrong
                  if (handler != null) {

                     // Register it
                     try {

                        // Say it
                        if (logging.getInstance().pproxyReady()) {
                           // If the channel still has a valid key with this selector, register
                           // replaces that key's interest set with the handler's; otherwise a new
                           // key is created, as happens after the key was cancelled on dispatch.
                           logging.getInstance().pproxy(
                                 "-",
                                 LOG_SOURCE,
                                 "run",
                                 "Registering id(" + handler.getConnectionId() + ") with interest ("
                                       + handler.getInterestOps() + ")");
                        }

                        // Register it
                        currentChannel.register(selector, handler.getInterestOps());

                     } catch (Throwable t) {

                        // Report error
                        if (logging.getInstance().perrReady()) {
                           // A failed registration drops the channel's binding and ends its setup
                           // here: a still-bound handler gets setBrowserSide(false), otherwise the
                           // channel is closed through unregister. The channel is not retried on a
                           // later pass because the queue is cleared below.
                           logging.getInstance().perr(LOG_SOURCE, "run",
                                 "ERROR: Unable to Register (" + handler.getInterestOps() + ")"
                                       + currentChannel.socket().getRemoteSocketAddress() + ". (" + t + ")");
                        }

                        // Remove ref
                        ConnectionHandler currentHandler = handlers.remove(currentChannel);
                        if (currentHandler != null) {
                           // Yes
                           currentHandler.setBrowserSide(false);
                        } else {
                           // No
                           unregister(currentChannel);
                        }

                     }

                  }

               }

               // Clear entries
               pendingChannels.clear();

               // Allow registration
               registrationLock.release();

               // Done
               this.lastRegisterTimeStop = System.nanoTime();

            }
            {

               // Start processing profiling
               this.lastProcessTimeStart = System.nanoTime();

               // The list of ready keys
               selectedKeys = selector.selectedKeys();
               // The selector does not empty the selected-key set by itself, so it is cleared
               // after this loop; without that the same keys would be dispatched again on the next
               // pass.
               selectedKeysIter = selectedKeys.iterator();

               // Do each one at one time
               while (selectedKeysIter.hasNext()) {

                  // The current key
                  key = selectedKeysIter.next();

                  // Wrap in exception handler
                  try {

                     // Start valid profiling
                     this.lastProcessTimeValidStart = System.nanoTime();

                     // Check for validity
                     if (key.isValid() == false) {

                        // Invalid key
                        if (logging.getInstance().pproxyReady()) {
                           // A key is invalid once cancelled by startSelectors or setSessionFlag,
                           // or once its channel closed; its handler is unbound through
                           // lookupSession, the channel is closed through the handler, and nothing
                           // is dispatched.
                           logging.getInstance().pproxy(
                                 "-",
                                 LOG_SOURCE,
                                 "run",
                                 "WARNING: Invalid key to ("
                                       + ((SocketChannel) key.channel()).socket().getRemoteSocketAddress().toString() + ")");
                        }

                        // Kill channel
                        handler = lookupSession((SocketChannel) key.channel());
                        if (handler != null) {
                           handler.closeChannel();
                        }

                        // Eat up the key
                        continue;

                     } else {

                        // End valid profiling
                        this.lastProcessTimeValidStop = System.nanoTime();

                     }

                     // Start ready key profiling
                     this.lastProcessTimeReadyStart = System.nanoTime();

                     // Lets look for our handler
                     {

                        // Log ready
                        if (logging.getInstance().pproxyReady()) {
                           // lookupSession both fetches and unbinds the handler, so once
                           // dispatched the channel has no mapping until register or bindSession
                           // adds one again.
                           logging.getInstance().pproxy("-", LOG_SOURCE, "run", "Ready to handle connection!");
                        }

                        // Get handler reference
                        handler = lookupSession((SocketChannel) key.channel());

                        // Stop handle profiling
                        this.lastProcessTimeReadyHandle = System.nanoTime();

                        // Set the readyOps so we know what operation the
                        // handler will perform
                        handler.setReadyOps(key.readyOps());

                        // Stop ready ops profiling
                        this.lastProcessTimeReadyOps = System.nanoTime();

                        // Say what we are going to do
                        if (logging.getInstance().pproxyReady()) {
                           // After this log the key's interest set is zeroed and the key cancelled
                           // before the handler is queued, so the selector cannot report the
                           // channel again while a pool thread is working on it; the handler has
                           // to come back through register to be selected again.
                           logging.getInstance().pproxy(
                                 "-",
                                 LOG_SOURCE,
                                 "run",
                                 "Ready to handle (" + handler.getConnectionId() + ") with interest (" + key.readyOps() + ")");
                        }

                     }

                     // Remove interest ops
                     key.interestOps(0);

                     // Cancel any further selections
                     key.cancel();

                     // Stop ready check profiling
                     this.lastProcessTimeReadyExecute = System.nanoTime();

                     // Pass key off to thread pool to deal with
                     executor.execute(handler);

                     // Stop profiling
                     this.lastProcessTimeReadyStop = System.nanoTime();

                  } catch (Throwable t) {

                     // Log exception
                     logging.getInstance().catStackTrace(LOG_SOURCE, "run", t);

                     // Report error
                     if (logging.getInstance().pproxyReady()) {
                        // A failure while dispatching one key closes only that key's channel, and
                        // the loop moves on to the next key.
                        logging.getInstance().pproxy("-", LOG_SOURCE, "run",
                              "ERROR: While processing key to (" + key.channel().toString() + ")");
                     }

                     // Kill connection
                     handler = lookupSession((SocketChannel) key.channel());
                     // lookupSession returns null here when the handler was already unbound
                     // earlier in this iteration, and then nothing is closed.
                     if (handler != null) {
                        handler.closeChannel();
                     }

                  }

               }

               // Remove processed keys
               selectedKeys.clear();

               // Stop processing profiling
               this.lastProcessTimeStop = System.nanoTime();

            }

         }

      } catch (Throwable t) {

         // Error
         if (logging.getInstance().perrReady()) {
            // Failures of select or selectNow themselves also land here and end the thread.
            logging.getInstance().perr(LOG_SOURCE, "run", "ERROR: Throwable -> " + t);
         }

         // Stack trace
         if (logging.getInstance().perrReady()) {
            logging.getInstance().perrStackTrace(LOG_SOURCE, "run", t);
         }

         // Log
         logging.getInstance().catStackTrace(LOG_SOURCE, "run:2:", t);

      } finally {

         // Closing the selector deregisters all of its keys; any error while closing is ignored.
         try {

            // Close the selector
            if (selector != null) {
               selector.close();
            }
         } catch (Throwable t) {

         }

      }

      // Check if thats all we are dealing with
      if(useMultipleSelectors==true){
         // With useMultipleSelectors still true the loop can only have ended through an exception,
         // so the exit is logged as an error and the worker is not removed from the registry.
         logging.getInstance().caterror(LOG_SOURCE, "run", "ERROR: Major error occured causing proxy worker thread to die.");
      } else {
         // With the flag off the exit is treated as normal, and the worker removes itself from the
         // registry before stopping.
         proxyThreads.getInstance().proxyThreadGet().removeWorker(this);
         logging.getInstance().caterror(LOG_SOURCE, "run",
               "OK: Worker thread is empty and multiple selectors is turned off. kill thread.");
      }

      // Remove yourself from observer list
      proxyConfiguration.getInstance().deleteObserver(this);

   }

   /**
    * Entry point for other threads to ask the select loop to watch a channel: under
    * registrationLock it merges ops into the handler, queues the channel and binds the handler,
    * then wakes the selector so a blocked select() returns and the next pass registers the
    * channel.
    */
   @Override
   public void register(ConnectionHandler handler, SocketChannel channel, int interestOps) {

      // Set the time for mini stats
      this.lastRegisterAddTime = System.nanoTime();

      // Lock
      registrationLock.acquireUninterruptibly();

      // Check for overlap
      {

         // Set the interest ops for the connection handler
         int cio = handler.getChannelInterestOps();
         // When the handler reports nonzero channel interest ops, the requested ops are parked
         // with setPendingOps and the channel's ops are merged into the handler instead; only when
         // that value is 0 are the requested ops merged directly. Both branches OR bits in and
         // never clear one, e.g. a handler holding OP_READ (1) registered for OP_WRITE (4) ends
         // with 5.
         if (cio != 0) {
            handler.getChannel().setPendingOps(interestOps);
            handler.setInterestOps(handler.getInterestOps() | cio);

         } else {
            handler.setInterestOps(handler.getInterestOps() | interestOps);
         }

      }

      // Register it
      pendingChannels.add(channel);

      // Bind it
      handlers.put(channel, handler);

      // Unlock
      registrationLock.release();

      // Check availability
      if (selector != null) {

         // Say
         if (logging.getInstance().pproxyReady()) {
            logging.getInstance().pproxy("-", LOG_SOURCE, "safeRegister",
                  handler.getConnectionId() + ":Wake up Selector!!!!");
         }

         // Wake up
         selector.wakeup();

      }

   }

   /**
    * Binds a handler to a channel without queueing a registration; a later put for the same
    * channel replaces the earlier handler.
    */
   @Override
   public void bindSession(SocketChannel channel, ConnectionHandler handler) {

      // Do in lock
      registrationLock.acquireUninterruptibly();
      handlers.put(channel, handler);
      registrationLock.release();

   }

   /**
    * Fetches and removes the binding in one locked step, so of two threads looking up the same
    * channel only one gets the handler; the other gets null, as does a channel never bound.
    */
   @Override
   public ConnectionHandler lookupSession(SocketChannel channel) {

      // Do in lock
      registrationLock.acquireUninterruptibly();
      ConnectionHandler ret = handlers.remove(channel);
      registrationLock.release();

      // return
      return ret;

   }

   /**
    * Detaches a handler's channel from this worker by dropping its binding and cancelling its key
    * with this selector, so it is neither dispatched nor reported again; the channel itself stays
    * open. With useLocks false the map is changed without taking registrationLock, and a null
    * socket channel makes the call do nothing.
    */
   @Override
   public void setSessionFlag(ConnectionHandler handler, boolean useLocks) {

      // Get SocketChannel
      SocketChannel propChannel = handler.getChannel().getSocketChannel();

      // Make sure its good
      if (propChannel != null) {

         // Do in lock
         if (useLocks == true) {
            registrationLock.acquireUninterruptibly();
         }
         handlers.remove(propChannel);
         if (useLocks == true) {
            registrationLock.release();
         }

         // Remove selection key
         try {

            // keyFor returns null when the channel is not registered with this selector;
            // cancelling an already cancelled key has no further effect.
            SelectionKey pkey = propChannel.keyFor(selector);
            if (pkey != null) {
               pkey.cancel();
            }

         } catch (Throwable t) {

            // Log
            logging.getInstance().caterror(LOG_SOURCE, "removeHandler",
                  "ERROR: Could not cancel key for Runnable(" + handler.getConnectionId() + ")");
            logging.getInstance().catStackTrace(LOG_SOURCE, "removeHandler:1:", t);

         }

      }

   }

   /**
    * Closes the channel only when it is connected; a null channel, or an open but unconnected one,
    * is left as it is. An IOException from close is logged, not thrown.
    */
   @Override
   public void unregister(SocketChannel channel) {

      // Catch whatever might throw during close
      try {

         // Verify
         if (channel != null) {
            if (channel.isConnected() == true) {

               // Log it
               if (logging.getInstance().pproxyReady()) {
                  logging.getInstance().pproxy("-", LOG_SOURCE, "closeConnection",
                        "CLOSING: Client Connection to (" + channel.socket().getRemoteSocketAddress().toString() + ")");
               }

               // Close it
               channel.close();

            }
         }

      } catch (IOException e) {

         // Log error
         if (logging.getInstance().perrReady()) {
            logging.getInstance().perr(LOG_SOURCE, "closeConnection",
                  "ERROR: While closing " + channel.socket().getRemoteSocketAddress().toString() + ".(" + e + ")");
         }

      }

   }

   /**
    * Builds an HTML table of executor counts and the profiling fields, followed by plain-text
    * dumps of every handler binding and every selector key. registrationLock is held throughout so
    * the handlers map cannot change mid-iteration; any Throwable is logged and appended to the
    * text rather than thrown, so the lock is still released.
    */
   @Override
   public String toString() {

      // Declare local data
      StringBuffer ret;

      // Initialize data
      ret = new StringBuffer();

      // Lock
      registrationLock.acquireUninterruptibly();
      {

         // Wrap in error handler
         try {
            {

               // Create table for fields
               ret.append("<TABLE>");
               // ThreadPoolExecutor reports these counts as approximations, so the pair is a
               // snapshot: 120/118 means about two tasks were queued or running.
               ret.append("<TR>")
                     .append("<TD CLASS=\"body1\"><B>")
                     .append("Number of Tasks (scheduled/completed):")
                     .append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">")
                     .append(executor.getTaskCount()).append("/").append(executor.getCompletedTaskCount()).append("</TD>")
                     .append("</TR>");
               ret.append("<TR>")
                     .append("<TD CLASS=\"body1\"><B>")
                     .append("Last Number/Max Number of Registers:")
                     .append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">")
                     .append(lastRegisterCount).append("/").append(peakRegisters).append("</TD>").append("</TR>");
               ret.append("<TR>").append("<TD CLASS=\"body1\"><B>").append("Last Added To Register Time:")
                     .append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">")
                     .append(lastRegisterAddTime).append("</TD>").append("</TR>");
               ret.append("<TR>").append("<TD CLASS=\"body1\"><B>").append("Selector Number of Keys/ Selector Open:")
                     .append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">")
                     .append(selector.keys().size()).append("/").append(selector.isOpen()).append("</TD>").append("</TR>");
               ret.append("<TR>").append("<TD CLASS=\"body1\"><B>").append("Number of Handlers :")
                     .append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">")
                     .append(handlers.size()).append("</TD>").append("</TR>");
               ret.append("<TR>").append("<TD CLASS=\"body1\"><B>").append("lastRegisterTimeStart:")
                     .append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">")
                     .append(lastRegisterTimeStart).append("</TD>").append("</TR>");
               ret.append("<TR>").append("<TD CLASS=\"body1\"><B>").append("lastRegisterTimeLockStart:")
                     .append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">")
                     .append(lastRegisterTimeLockStart).append("</TD>").append("</TR>");
               ret.append("<TR>").append("<TD CLASS=\"body1\"><B>").append("lastRegisterTimeLockStop:")
                     .append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">")
                     .append(lastRegisterTimeLockStop).append("</TD>").append("</TR>");
               ret.append("<TR>").append("<TD CLASS=\"body1\"><B>").append("lastRegisterTimeStop:")
                     .append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">")
                     .append(lastRegisterTimeStop).append("</TD>").append("</TR>");
               ret.append("<TR>").append("<TD CLASS=\"body1\"><B>").append("lastSelectTimeStart:")
                     .append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">")
                     .append(lastSelectTimeStart).append("</TD>").append("</TR>");
               ret.append("<TR>").append("<TD CLASS=\"body1\"><B>").append("lastSelectTimeStop:")
                     .append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">")
                     .append(lastSelectTimeStop).append("</TD>").append("</TR>");
               ret.append("<TR>").append("<TD CLASS=\"body1\"><B>").append("lastProcessTimeStart:")
                     .append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">")
                     .append(lastProcessTimeStart).append("</TD>").append("</TR>");
               ret.append("<TR>").append("<TD CLASS=\"body1\"><B>").append("lastProcessTimeValidStart:")
                     .append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">")
                     .append(lastProcessTimeValidStart).append("</TD>").append("</TR>");
               ret.append("<TR>").append("<TD CLASS=\"body1\"><B>").append("lastProcessTimeValidStop:")
                     .append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">")
                     .append(lastProcessTimeValidStop).append("</TD>").append("</TR>");
               ret.append("<TR>").append("<TD CLASS=\"body1\"><B>").append("lastProcessTimeReadyStart:")
                     .append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">")
                     .append(lastProcessTimeReadyStart).append("</TD>").append("</TR>");
               ret.append("<TR>").append("<TD CLASS=\"body1\"><B>").append("lastProcessTimeReadyHandle:")
                     .append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">")
                     .append(lastProcessTimeReadyHandle).append("</TD>").append("</TR>");
               ret.append("<TR>").append("<TD CLASS=\"body1\"><B>").append("lastProcessTimeReadyOps:")
                     .append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">")
                     .append(lastProcessTimeReadyOps).append("</TD>").append("</TR>");
               ret.append("<TR>").append("<TD CLASS=\"body1\"><B>").append("lastProcessTimeReadyExecute:")
                     .append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">")
                     .append(lastProcessTimeReadyExecute).append("</TD>").append("</TR>");
               ret.append("<TR>").append("<TD CLASS=\"body1\"><B>").append("lastProcessTimeReadyStop:")
                     .append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">")
                     .append(lastProcessTimeReadyStop).append("</TD>").append("</TR>");
               ret.append("<TR>").append("<TD CLASS=\"body1\"><B>").append("lastProcessTimeStop:")
                     .append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">")
                     .append(lastProcessTimeStop).append("</TD>").append("</TR>");
               ret.append("<TR>").append("<TD CLASS=\"body1\"><B>").append("lastSelectNowTimeStart:")
                     .append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">")
                     .append(lastSelectNowTimeStart).append("</TD>").append("</TR>");
               ret.append("<TR>").append("<TD CLASS=\"body1\"><B>").append("lastSelectNowTimeStop:")
                     .append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">")
                     .append(lastSelectNowTimeStop).append("</TD>").append("</TR>");
               ret.append("</TABLE>")
                     .append("<BR>");
            }

            // Print handlers
            {
               ret.append("\n-------------------------------------\n");
               ret.append("Handler -> (Registered/Valid/Open/Bound/Closed/Connected/isExpired)\n");
               // Each row shows local and remote address, then the flags in header order; the
               // status text after the colon is printed only for an expired handler, and "-"
               // otherwise.
               for (Map.Entry entry : handlers.entrySet()) {

                  // Extract the objects
                  SocketChannel key = (SocketChannel) entry.getKey();
                  ConnectionHandler value = (ConnectionHandler) entry.getValue();
                  Socket channelSocket = key.socket();
                  SelectionKey channelKey = key.keyFor(selector);

                  // Do it
                  ret.append("(");
                  ret.append(((channelSocket != null) && (channelSocket.getLocalSocketAddress() != null)) ? channelSocket
                        .getLocalSocketAddress().toString() : "NOT_CONNECTED");
                  ret.append(" - ");
                  ret.append(((channelSocket != null) && (channelSocket.getRemoteSocketAddress() != null)) ? channelSocket
                        .getRemoteSocketAddress().toString() : "NOT_CONNECTED");
                  ret.append("):(");
                  ret.append(key.isRegistered());
                  ret.append("/");
                  ret.append((channelKey != null) ? channelKey.isValid() : "NA");
                  ret.append("/");
                  ret.append(key.isOpen());
                  ret.append("/");
                  // A channel without a socket prints false for bound, closed and connected.
                  ret.append((channelSocket != null) ? channelSocket.isBound() : false);
                  ret.append("/");
                  ret.append((channelSocket != null) ? channelSocket.isClosed() : false);
                  ret.append("/");
                  ret.append((channelSocket != null) ? channelSocket.isConnected() : false);
                  ret.append("/");
                  ret.append((value != null) ? value.isExpired(idleTimeout) : "NOT_EXPIRED");
                  ret.append(")");
                  ret.append(":");
                  ret.append((value != null && value.isExpired(idleTimeout)) ? value.getExtra().statusText : "-");
                  ret.append("\n");

               }
               ret.append("-------------------------------------\n");
            }

            // Print keys
            {
               ret.append("Key -> (Valid/Open/Bound/Closed/Connected/interestOps/isExpired)\n");
               // The selector's key set is not thread-safe and run changes it, so it is copied
               // before iterating; the flags printed may already be stale when read.
               Set<SelectionKey> safeList = new HashSet<SelectionKey>();
               safeList.addAll(selector.keys());

               // Print keys
               for (SelectionKey sk : safeList) {

                  // Get a handler if possible
                  ConnectionHandler handler = handlers.get(sk.channel());

                  // Do it
                  Socket channelSocket = ((SocketChannel) sk.channel()).socket();
                  ret.append("(");
                  ret.append(((channelSocket != null) && (channelSocket.getLocalSocketAddress() != null)) ? channelSocket
                        .getLocalSocketAddress().toString() : "NOT_CONNECTED");
                  ret.append(" - ");
                  ret.append(((channelSocket != null) && (channelSocket.getRemoteSocketAddress() != null)) ? channelSocket
                        .getRemoteSocketAddress().toString() : "NOT_CONNECTED");
                  ret.append("):(");
                  ret.append(sk.isValid());
                  ret.append("/");
                  ret.append(sk.channel().isOpen());
                  ret.append("/");
                  ret.append((channelSocket != null) ? channelSocket.isBound() : false);
                  ret.append("/");
                  ret.append((channelSocket != null) ? channelSocket.isClosed() : false);
                  ret.append("/");
                  ret.append((channelSocket != null) ? channelSocket.isConnected() : false);
                  ret.append("/");
                  ret.append(sk.interestOps());
                  ret.append("/");
                  // A key with no bound handler prints NOT_EXPIRED.
                  ret.append((handler != null) ? handler.isExpired(idleTimeout) : "NOT_EXPIRED");
                  ret.append(")\n");
               }
               ret.append("-------------------------------------\n");
            }

         } catch (Throwable t) {

            // Log error
            logging.getInstance().caterror(LOG_SOURCE, "getHandlerString", "ERROR: Unable to print properly (" + t.toString() + ")");
            logging.getInstance().catStackTrace(LOG_SOURCE, "getHandlerString", t);

            // Report error in string
            ret.append("\n").append("........ERROR (").append(t.toString()).append("............\n");

         }

      }
      registrationLock.release();

      // Give it back
      return ret.toString();

   }

   /*
    * (non-Javadoc)
    * @see unnamed.ProxyWorker#startSelectors()
    */
   @Override
   public void startSelectors() {

      // Declare local data
      int count = 0;
      // Sweeps stale channels under registrationLock in two passes: first over handlers, marking
      // closed channels and expired handlers, then over the selector's keys, cancelling valid keys
      // whose handler has expired. Removals are collected in removed and applied after both loops,
      // since removing from handlers while iterating its entry set would throw
      // ConcurrentModificationException; count tallies cancelled keys only.
      SelectionKey pkey;
      Set<SocketChannel> removed = new HashSet<SocketChannel>();

      // Do it
      if (logging.getInstance().pproxyReady()) {
         logging.getInstance().pproxy(
               "-",
               LOG_SOURCE,
               "cleanup",
               "Cleaning up everything that is idle longer than "
                     + ("(" + this.idleTimeout + ")" + " milliseconds."));
      }

      // Lock up shop
      registrationLock.acquireUninterruptibly();

      // Wrap in error handler
      try {

         // Clean up
         for (Map.Entry entry : handlers.entrySet()) {

            // Extract the objects
            SocketChannel key = (SocketChannel) entry.getKey();
            ConnectionHandler value = (ConnectionHandler) entry.getValue();

            // Do it
            if (key.isOpen() == false) {
               if (logging.getInstance().pproxyReady()) {
                  logging.getInstance().pproxy("-", LOG_SOURCE, "cleanup",
                        "REMOVING:" + value.getConnectionId() + ": because of closing." + key.toString());
               }
               // Closing a channel already cancels its keys, so for a closed channel only the
               // binding is dropped.
               removed.add(key);

            } else {
               if (value.isExpired(idleTimeout)) {
                  removed.add(key);
                  if (key.isRegistered() == true) {
                     if (logging.getInstance().pproxyReady()) {
                        logging.getInstance().pproxy("-", LOG_SOURCE, "cleanup",
                              "REMOVED:" + value.getConnectionId() + ": because of expiration. WITH key!" + key.toString());
                     }
                     // An expired handler on a registered channel has its key cancelled here, and
                     // in the second pass that key is invalid and skipped, so it is counted once.
                     // E.g. two expired registered channels plus one closed channel give removed 3
                     // and count 2.
                     pkey = key.keyFor(selector);
                     if (pkey != null) {
                        pkey.cancel();
                        count++;
                     }
                  } else {
                     if (logging.getInstance().pproxyReady()) {
                        logging.getInstance().pproxy("-", LOG_SOURCE, "cleanup",
                              "REMOVED:" + value.getConnectionId() + ": because of expiration. WITH NO key!" + key.toString());
                     }
                  }
               }
            }

         }

         // Get a safe list of keys
         Set<SelectionKey> safeList = new HashSet<SelectionKey>();
         safeList.addAll(selector.keys());

         // Hunt expired key closures
         for (SelectionKey sk : safeList) {

            // Keys cancelled in the first pass, or belonging to closed channels, fail this test
            // and are skipped.
            if (sk.isValid() == true) {

               // If keys are valid, verify that there should be connections
               // open
               ConnectionHandler handler = handlers.get(sk.channel());
               if (handler != null) {
                  // A valid key whose handler has expired by now is cancelled and its channel
                  // added to removed; adding a channel already in the set has no effect.
                  if (handler.isExpired(idleTimeout) == true) {
                     removed.add((SocketChannel) sk.channel());
                     sk.cancel();
                     count++;
                  }
               } else {
                  // A valid key with no bound handler is only logged; it stays registered and is
                  // not counted.
                  if (sk.isValid() == true) {
                     // Log
                     if (logging.getInstance().pproxyReady()) {
                        logging.getInstance().pproxy("-", LOG_SOURCE, "cleanup",
                              "ERROR: Key with no handler!!!!!! (" + sk.channel().toString() + ")");
                     }
                  }
               }

            }

         }

         // Cleanup cache
         {

            // Log
            if (logging.getInstance().pproxyReady()) {
               logging.getInstance().pproxy("-", LOG_SOURCE, "cleanup",
                     "Removing (" + removed.size() + ") channels and " + ("(" + count + ")" + " keys!"));
            }

            // Change
            for (SocketChannel cur : removed) {

               // Get handler
               ConnectionHandler handler = handlers.remove(cur);
               // As in run's registration failure path, a still-bound handler gets
               // setBrowserSide(false) and its channel is not closed here; only a channel with no
               // handler is closed through unregister.
               if (handler != null) {
                  // Yes
                  handler.setBrowserSide(false);
               } else {
                  // No
                  unregister(cur);
               }

            }

         }

         // Wake up
         if (logging.getInstance().pproxyReady()) {
            logging.getInstance().pproxy("-", LOG_SOURCE, "cleanup", "Removed (" + count + ") keys, WAKE UP SELECTOR");
         }
         // The wakeup makes a blocked select() return, so the cancelled keys are deregistered on
         // the next selection rather than whenever some channel next becomes ready.
         selector.wakeup();

      } catch (Throwable t) {

         // Log
         logging.getInstance().caterror(LOG_SOURCE, "cleanup", "ERROR: Could cleanup Selector");
         // Errors are logged and swallowed, and the release below still runs; removals already
         // applied stay applied.
         logging.getInstance().catStackTrace(LOG_SOURCE, "cleanup", t);

      }

      // Unlock
      registrationLock.release();

   }

   /*
    * (non-Javadoc)
    * @see java.util.Observer#update(java.util.Observable,
    * java.lang.Object)
    */
   @Override
   public void update(Observable observable, Object val) {

      // Delcare local data
      String name = "updateNotification";
      // A null val, as the constructor passes, reloads all three settings; a String val reloads
      // only the setting whose keyword it names, and a keyword matching none of them changes
      // nothing.
      String field = null;
      boolean all = false;

      // Check
      if (val == null) {
         all = true;
      } else if (val instanceof String) {

         // Set the field
         field = (String) val;

         // Log
         if (logging.getInstance().pmedReady()) {
            logging.getInstance().pmed(LOG_SOURCE, name, "Updating configuration keyword: " + field);
         }

      }

      // Set the maxRegisters
      if (all == true || field.equals("max_simultaneous_registers")) {

         // Set
         this.maxSequentialRegisters = DateFormatter2.parseInt(10,
               proxyConfiguration.getInstance().getParameter("max_simultaneous_registers"));

         // Message
         if (logging.getInstance().pproxyReady()) {
            logging.getInstance().pproxy("-", LOG_SOURCE, name,
                  "Setting maximum sequential registers to: " + this.maxSequentialRegisters);
         }

      }

      // Set the loggingEnabled flag
      if (all == true || field.equals("logging_enabled")) {

         // Get field
         String logField = proxyConfiguration.getInstance().getParameter("logging_enabled");

         // Set it
         if (logField != null && logField.equalsIgnoreCase("false")) {
            // Only a case-insensitive "false" turns the flag off; a missing parameter or any other
            // text, e.g. "no" or "0", leaves it on.
            this.loggingEnabled = false;
         } else {
            this.loggingEnabled = true;
         }

         // Set it
         if (logging.getInstance().pproxyReady()) {
            logging.getInstance().pproxy("-", LOG_SOURCE, name, "Enable logging? " + this.loggingEnabled);
         }

      }

      // Set the blockingEnabled flag
      if (all == true || field.equals("blocking_enabled")) {

         // Get field
         String logField = proxyConfiguration.getInstance().getParameter("blocking_enabled");

         // Set it
         if (logField != null && logField.equalsIgnoreCase("false")) {
            // Parsed like logging_enabled: "False" disables blocking, while a missing value
            // enables it.
            this.blockingEnabled = false;
         } else {
            this.blockingEnabled = true;
         }

         // Set it
         if (logging.getInstance().pproxyReady()) {
            logging.getInstance().pproxy("-", LOG_SOURCE, name, "Enable blocking? " + this.blockingEnabled);
         }

      }

   }

   /**
    * Counts keys registered with the selector, including cancelled keys not yet removed by a
    * select; returns 0 when the selector failed to open.
    */
   @Override
   public final int getKeyCount() {

      // Declare local data
      int ret = 0;

      // Check selector
      if (this.selector != null) {
         ret = selector.keys().size();
      }

      // give it back
      return ret;

   }

   @Override
   public final boolean isLoggingEnabled() {
      return loggingEnabled;
   }

   @Override
   public final boolean isBlockingEnabled() {
      return blockingEnabled;
   }

   @Override
   public final int getMaxSequentialRegisters() {
      return maxSequentialRegisters;
   }

   @Override
   public final void setTimeout(long timeout) {
      // The new limit applies from the next startSelectors sweep or toString call.
      this.idleTimeout = timeout;
   }

   @Override
   public final void setNextSelector(ProxyWorker worker) {

   }

   @Override
   public final void setBufferSize(int bufferSize) {

   }

   @Override
   public final void selectorLimitSet(int selectorCount) {

   }

   @Override
   public final void useMultipleSelectorsSet(boolean multipleSelectors) {
      // run reads this flag at each loop test, so a thread blocked in select() notices a change
      // only after it wakes, for example through the wakeup in register or startSelectors.
      this.useMultipleSelectors = multipleSelectors;
   }


   @Override
   public final int getSelectorCount() {
      return getKeyCount();
   }

   @Override
   public final int getActiveCount() {
      return getMaxSequentialRegisters();
   }

   @Override
   public final boolean isClosed() {
      return isLoggingEnabled();
   }

   @Override
   public final boolean isRunning() {
      return isBlockingEnabled();
   }

}
