package unnamed;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import wc.proxy.proxyThreads;
import wc.utils.logging.logging;

/**
 * Custom Selector Thread to hold browser connections open! This waits on the channel to see if an event is being sent from the browser. When that event is notified, it is handed off to the worker pool after the channel is cancelled and deregistered.
 */
public class ProxyKeepAliveThread implements Runnable {
  private static final String LOG_NAME = "proxyServerKeepAliveThread";
  private Selector selector;
  private ThreadPoolExecutor workers;

  private PermitLock registrationLock;
  private Set<SocketChannel> pendingChannels;
  private Map<SocketChannel, ProxyConnection> handlersByChannel;
  private long timeoutMillis = 2000;

  /**
   * Creates the thread state and opens its selector.
   */
  public ProxyKeepAliveThread() {
    registrationLock = new PermitLock();
    pendingChannels = new HashSet<SocketChannel>();
    handlersByChannel = new HashMap<SocketChannel, ProxyConnection>();
    workers = proxyThreads.getInstance().threadPoolGet().getExecutor();

    try {
      selector = Selector.open();
    } catch (Throwable t) {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perr(LOG_NAME, "constructor", "ERROR: Could not OPEN selector(" + t + ")");
      }
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perrStackTrace(LOG_NAME, "constructor", t);
      }
    }
  }

  @Override
  public void run() {
    try {
      int sel = -1;
      if (logging.getInstance().pproxyReady()) {
        logging.getInstance().pproxy("-", LOG_NAME, "run", "Keepalive worker thread ready for registrations...");
      }
      while (true) {
        // A zero result from the last select means nothing was ready; a blocking wait is used only
        // when no keys exist, otherwise a 500 ms wait lets expiry checks keep running.
        if (sel == 0) {
          // Unfortunately, we must keep waking up over and over.
          if (selector.keys().size() == 0) {
            sel = selector.select();
          } else {
            sel = selector.select(500);
          }
        } else {
          sel = selector.selectNow();
        }
        // The lock guards handlersByChannel and pendingChannels against register, detachHandler
        // and cancelKey running on other threads.
        registrationLock.acquireUninterruptibly();
        // Iterating a copy lets keys be cancelled inside the loop without disturbing the
        // selector's own key set.
        Set<SelectionKey> keys = new HashSet<SelectionKey>();
        keys.addAll(selector.keys());
        for (SelectionKey key : keys) {
          try {
            if (key.isValid()) {
              if (key.readyOps() != 0) {
                // Already interested in doing some work, handle it!
                if (logging.getInstance().pproxyReady()) {
                  logging.getInstance().pproxy("-", LOG_NAME, "run", "Ready to handle connection!");
                }
                // Submit this back to the thread pool and allow the Runnable to re-register.
                ProxyConnection conn = handlersByChannel.remove(((SocketChannel) key.channel()));
                if (conn == null) {
                  key.cancel();
                  continue;
                }
                conn.setReadyOps(key.readyOps());
                if (logging.getInstance().pproxyReady()) {
                  logging.getInstance().pproxy("-", LOG_NAME, "run", "Ready to handle (" + conn.getConnectionId() + ") with interest (" + key.readyOps() + "): " + key.channel());
                }
                // The key is cleared and cancelled before the connection goes to the pool, so this
                // selector never reports the channel again while a worker owns it; the worker must
                // call register to come back.
                key.interestOps(0);
                key.cancel();
                workers.execute(conn);
              } else {
                ProxyConnection conn = handlersByChannel.get(key.channel());
                if (conn != null) {
                  // Not interested in doing some work, check if it has timed out! If not, leave it alone!
                  if (conn.isExpired(timeoutMillis)) {
                    if (logging.getInstance().pproxyReady()) {
                      logging.getInstance().pproxy("-", LOG_NAME, "run", "TIMEOUT: (" + conn.getConnectionId() + ") with interest (" + key.interestOps() + "): " + key.channel());
                    }
                    handlersByChannel.remove(key.channel());
                    conn.setBrowserSide(false);
                    key.cancel();
                  }
                } else {
                  if (logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy("-", LOG_NAME, "run", "ERROR: Key with no handler!!!!!! (" + key.channel().toString() + ")");
                  }
                }
              }
            }
          } catch (Throwable ignored) {
            logging.getInstance().catStackTrace(LOG_NAME, "run", ignored);
            if (logging.getInstance().pproxyReady()) {
              logging.getInstance().pproxy("-", LOG_NAME, "run", "ERROR: While processing key to (" + key.channel().toString() + ")");
            }
            // Detach the handler and close it, or close the bare channel.
            ProxyConnection conn = handlersByChannel.remove(((SocketChannel) key.channel()));
            if (conn != null) {
              conn.closeChannel();
            } else {
              // Should not happen.
              closeConnection(((SocketChannel) key.channel()));
            }
          }
        }
        // Handle new registrations now!
        for (SocketChannel pending : pendingChannels) {
          // We are still interested in the key!
          ProxyConnection conn = handlersByChannel.get(pending);
          if (conn != null) {
            try {
              if (logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy("-", LOG_NAME, "run", "Registering id(" + conn.getConnectionId() + ") with interest (" + conn.getInterestOps() + ")");
              }
              // Registration happens on this thread because a channel registering with a selector
              // blocks while another thread sits in select.
              pending.register(selector, conn.getInterestOps());
            } catch (Throwable t) {
              if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(LOG_NAME, "run", "ERROR: Unable to Register (" + conn.getInterestOps() + ")" + pending.socket().getRemoteSocketAddress() + ". (" + t + ")");
              }
              // remove it.
              conn = handlersByChannel.remove(pending);
              if (conn != null) {
                conn.setBrowserSide(false);
              } else {
                closeConnection(pending);
              }
            }
          }
        }
        // Pending channels are cleared under the lock so a register call arriving now lands in the
        // next pass.
        pendingChannels.clear();
        registrationLock.release();
      }
    } catch (Throwable t) {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perr(LOG_NAME, "run", "ERROR: Throwable -> " + t);
      }
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perrStackTrace(LOG_NAME, "run", t);
      }
      logging.getInstance().catStackTrace(LOG_NAME, "run:2:", t);
    } finally {
      try {
        if (selector != null) {
          selector.close();
        }
      } catch (Throwable ignored) {
      }
    }
  }

  public void register(ProxyConnection conn, SocketChannel client, int interest) {
    registrationLock.acquireUninterruptibly();

    // Store the interest since this may cause a wake-up.
    conn.setInterestOps(conn.getInterestOps() | interest);
    pendingChannels.add(client);
    handlersByChannel.put(client, conn);
    registrationLock.release();
    if (selector != null) {
      if (logging.getInstance().pproxyReady()) {
        logging.getInstance().pproxy("-", LOG_NAME, "safeRegister", conn.getConnectionId() + ":Wake up Selector!!!!");
      }
      // Wakeup breaks a blocking select so the new channel is registered without waiting for the
      // timeout.
      selector.wakeup();
    }
  }

  /**
   * Remove the specified ProxyConnection from this thread.
   */
  public ProxyConnection detachHandler(SocketChannel client) {
    registrationLock.acquireUninterruptibly();

    ProxyConnection retval = handlersByChannel.remove(client);
    registrationLock.release();
    return retval;
  }

  /**
   * Cancel the specific runnable from this thread.
   */
  public void cancelKey(ProxyConnection conn, boolean sync) {
    SocketChannel client = conn.getChannel().getChannel();
    if (client != null) {
      // Callers already holding registrationLock pass sync=false to avoid acquiring it twice.
      if (sync) {
        registrationLock.acquireUninterruptibly();
      }
      handlersByChannel.remove(client);
      if (sync) {
        registrationLock.release();
      }
      try {
        SelectionKey clientKey = client.keyFor(selector);
        if (clientKey != null) {
          clientKey.cancel();
        }
      } catch (Throwable t) {
        logging.getInstance().caterror(LOG_NAME, "removeHandler", "ERROR: Could not cancel key for Runnable(" + conn.getConnectionId() + ")");
        logging.getInstance().catStackTrace(LOG_NAME, "removeHandler:1:", t);
      }
    }
  }

  /**
   * Used to close the channel when everything is done with it.
   * 
   * @param channel the channel to close
   */
  public void closeConnection(SocketChannel channel) {
    try {
      if (channel != null && channel.isConnected()) {
        if (logging.getInstance().pproxyReady()) {
          logging.getInstance().pproxy("-", LOG_NAME, "closeConnection", "CLOSING: Client Connection to (" + channel.socket().getRemoteSocketAddress().toString() + ")");
        }
        channel.close();
      }
    } catch (IOException t) {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perr(LOG_NAME, "closeConnection", "ERROR: While closing " + channel.socket().getRemoteSocketAddress().toString() + ".(" + t + ")");
      }
    }
  }

  /**
   * Sets the maximum amount of time to keep a proxy connection open to the browser. Values that are not positive are ignored.
   */
  public final void setTimeout(Long timeout) {
    // Zero or negative timeouts leave the current value, 2000 ms by default; a null argument
    // throws on unboxing.
    if (timeout > 0) {
      this.timeoutMillis = timeout;
    }
  }

  /**
   * @return the timeout
   */
  public final long getTimeout() {
    return timeoutMillis;
  }
}
