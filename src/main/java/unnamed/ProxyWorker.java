package unnamed;

import java.nio.channels.SocketChannel;

/**
 *  Interface for Selector worker threads
 * 
 */
public interface ProxyWorker {

    /**
     *  register a session info 
     * 
     *  @param i
     *  @param ch
     *  @param op
     */
    public abstract void register(ConnectionHandler i, SocketChannel ch, int op);

    /**
     *  lookup a session info
     * 
     *  @param ch
     * 
     *  @return the session info
     */
    public abstract ConnectionHandler lookupSession(SocketChannel ch);

    /**
     *  set request wait; wait until session info ready
     *  	or
     *  set session wait; wait until request completion
     * 
     *  @param i
     *  @param b
     */
    public abstract void setSessionFlag(ConnectionHandler i, boolean b);

    /**
     *  bind session info with selector thread
     * 
     *  @param ch
     *  @param i
     */
    public abstract void bindSession(SocketChannel ch, ConnectionHandler i);

    /**
     *  unregister when request completed
     * 
     *  @param ch
     */
    public abstract void unregister(SocketChannel ch);

    /**
     *  set the select method timeout
     * 
     *  @param l
     */
    public abstract void setTimeout(long l);

    /**
     *  use multiple free selectors set
     * 
     *  @param b
     */
    public abstract void useMultipleSelectorsSet(boolean b);

    /**
     *  free selectors limit per worker
     * 
     *  @param i
     */
    public abstract void selectorLimitSet(int i);

    /**
     *  selector buffer size
     */
    public abstract void setBufferSize(int i);

    /**
     *  for debug
     */
    @Override
    public abstract String toString();

    /**
     *  start the thread
     */
    public abstract void startSelectors();

    /**
     *  next selector to get session
     * 
     *  @param worker
     */
    public abstract void setNextSelector(ProxyWorker worker);

    /**
     * Number of selectors held by this worker.
     */
    public abstract int getSelectorCount();

    /**
     * Number of sessions or selectors now active.
     */
    public abstract int getActiveCount();

    public abstract boolean isRunning();

    public abstract boolean isClosed();


    /*
     * The same values under the names other callers use: the key count is the selector count,
     * logging enabled is isClosed, blocking (the profile check) is isRunning, the sequential
     * register limit (retries) is getActiveCount, and the proxy port is set through setBufferSize.
     */
    default int getKeyCount() {
        return getSelectorCount();
    }

    default boolean isLoggingEnabled() {
        return isClosed();
    }

    default boolean isBlockingEnabled() {
        return isRunning();
    }

    default boolean isProfileCheckEnabled() {
        return isBlockingEnabled();
    }

    default int getMaxSequentialRegisters() {
        return getActiveCount();
    }

    default int getRetryLimit() {
        return getMaxSequentialRegisters();
    }

    default int getRegisterLimit() {
        return getMaxSequentialRegisters();
    }

    default void proxyPortSet(int port) {
        setBufferSize(port);
    }

    /**
     * Takes a child worker out of this worker's list (the same as setNextSelector).
     */
    default void removeWorker(ProxyWorker worker) {
        setNextSelector(worker);
    }

}
