package unnamed;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;

public class DbConnectionPool {

    private static final String POOL_NAME = "dbConnectionPool";
    /* The JDBC vendor url used to make a connection */
    private String url;
    /* Url opened once more whenever the pool is reset or closed */
    private String fallbackUrl;
    /* Has the pool been marked in error */
    private boolean errorState = false;
    /* The message of the last failed url check */
    private static String errorMessage = "";
    /* The number of connections above which a connection is closed on release */
    private int poolSize = 5;
    /* The connections of the pool and their state */
    private HashMap<Connection, PooledConnection> connections;
    /* The timer used to close/cleanup unused/dead connections */
    private Timer cleanerTimer;
    /* The lock used to allow sequential access to grab connections */
    private PermitLock lock = new PermitLock(1);

    public DbConnectionPool(int poolSize) {
        // A zero or negative size keeps the default of 5. The map starts with twice that capacity.
        if ( poolSize > 0 ) {
            this.poolSize = poolSize;
        }
        connections = new HashMap<Connection, PooledConnection>( this.poolSize * 2 );
        url = "";
        fallbackUrl = null;
        long intervalInMilliseconds = 10 * 60 * 1000; // 10 minute intervals

        // A daemon timer does not keep the JVM alive. The first cleanup runs one interval after
        // construction, then every ten minutes.
        cleanerTimer = new Timer(true);
        cleanerTimer.scheduleAtFixedRate( new ConnectionCleaner(), intervalInMilliseconds, intervalInMilliseconds );
    }

    /**
     * Reset the pool connections based upon the passed connect url, if it differs
     * from the current one.  Will close all existing connections and open
     * connections to the new url when 'borrow' or 'getConnection' is called.
     * 
     * @param jdbcConnectUrl - the dbms connect string
     */
    public void reconfigure(String jdbcConnectUrl, String fallbackUrl) {
        // Passing the current url again does nothing: connections stay open and the error state is
        // not checked again.
        if ( !this.url.equals( jdbcConnectUrl ) ) {
            lock.acquireUninterruptibly();
            // need to close the current connections so they connected with the new url
            for( Connection conn : connections.keySet() ) {
                try {
                    conn.close();
                } catch (Exception ex) {/*ignore*/}
            }
            connections.clear();

            // The previous fallback url is opened once before the new urls are stored. The
            // returned connection is not kept, and any failure is ignored.
            if ( this.fallbackUrl != null ) {
                try {
                    DriverManager.getConnection( this.fallbackUrl );
                } catch (Exception e2) {/*ignore*/}
            }

            url = jdbcConnectUrl;
            this.fallbackUrl = fallbackUrl;
            // errorState follows checkUrl: true means the new url could not be opened or could not
            // return metadata.
            errorState = checkUrl( url );
            if ( errorState ) {
                loggingEvent.systemError("Opened (" + url + ") -> (" + errorState + ")");
            } else {
                loggingEvent.system("Opened (" + url + ") -> (" + errorState + ")");
            }
            lock.release();
        }
    }

    /**
     * Borrows a free pooled connection or opens a new one.
     * 
     * @return the connection object
     * @throws java.sql.SQLException
     */
    public Connection getConnection() throws SQLException {
        return borrowConnection(false);
    }

    /**
     * When throwAway is true a new connection is always opened instead of
     * reusing a free one.
     */
    public Connection borrowConnection(boolean throwAway) throws SQLException {
        Connection conn = null;
        // With throwAway the pooled connections are never scanned, and a fresh connection is
        // always opened and registered.
        if ( !throwAway ) {
            lock.acquireUninterruptibly();
            for( Map.Entry<Connection, PooledConnection> pair : connections.entrySet() ) {
                PooledConnection value = pair.getValue();
                if ( !value.isInUse() ) {
                    conn = pair.getKey();
                    value.markInUse();
                    break;
                }
            }
            lock.release();
        }
        // The connection is opened outside the lock. Only the map insert is guarded, so concurrent
        // opens are not serialised.
        if ( conn == null ) {
            conn = DriverManager.getConnection( url );
            lock.acquireUninterruptibly();
            // key off 'top-end-ness' or number of connect opened (poolSize + 1 one over the 'max')
            connections.put( conn, new PooledConnection( true, connections.size() + 1 > this.poolSize ) );
            lock.release();
        }

        return conn;
    }

    /**
     * Closes all pooled connections and stops the connection cleaner.
     */
    public void close2() {
        // After this the pool keeps no timer. Later borrows still open and register connections,
        // but nothing cleans them up.
        lock.acquireUninterruptibly();
        for( Map.Entry<Connection, PooledConnection> pair : connections.entrySet() ) {
            try {
                // close each connection
                pair.getKey().close();
            } catch (SQLException ex) {/*ignore*/}
        }
        connections.clear();
        errorState = false;

        // The fallback url is opened once and the returned connection is not kept. Any failure is
        // ignored.
        if ( fallbackUrl != null ) {
            try {
                DriverManager.getConnection( fallbackUrl );
            } catch (Exception e2) {/*ignore*/}
        }

        lock.release();
        cleanerTimer.cancel();
        cleanerTimer = null;
    }

    /**
     * Checks the viability of the cached connection url.
     * 
     * @return True if no url is set or the check failed; otherwise false.
     */
    public final boolean validateUrl()
    {
        // An empty url counts as an error without trying to connect.
        boolean errorOccurred = true;
        if (!url.equals(""))
            errorOccurred = checkUrl(url);
        
        return errorOccurred;
    }

    /**
     * Checks the passed url connect string is valid.
     *
     * @param jdbcConnectUrl
     *                         The url connect string used to talk to the jdbc
     *                         database engine.
     * @return On success false is returned.  Otherwise true is returned.
     */
    public static final boolean checkUrl(String jdbcConnectUrl) {
        Connection conn = null;
        boolean errorOccurred = true;
        // errorMessage is static, so it is shared by every pool instance and is reset by every
        // check, from any pool.
        errorMessage = "";
        try {
            conn = DriverManager.getConnection( jdbcConnectUrl );
            // instead of optimistically assuming a new connection is good,
            // force it to fail if its not good either by the connection open or a getting the meta data
            conn.getMetaData();
            errorOccurred = false;
        } catch (SQLException sex) {
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(POOL_NAME, "isErrorCheck", "ERROR: \"" + jdbcConnectUrl + "\". (" + sex + ")");
            if (logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(POOL_NAME, "isErrorCheck", sex);

            setErrorMessage(DbHelper.getSqlState(sex), sex.getMessage());
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(POOL_NAME, "isErrorCheck", errorMessage);
        } catch (Exception ex) {
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(POOL_NAME, "isErrorCheck", "ERROR: \"" + jdbcConnectUrl + "\". (" + ex + ")");
            if (logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(POOL_NAME, "isErrorCheck", ex);
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {
                }
            }
        }
        return errorOccurred;
    }

    /**
     * Sets the error message that describes the given SQL state.
     *
     * @param sqlState The SQL error code ie: 08S01.
     * @param errorMessage The vendor message to add onto the error message.
     */
    private static void setErrorMessage(String sqlState, String errorMessage) {
        // A null SQL state leaves errorMessage unchanged, which is empty after checkUrl's reset.
        if ( sqlState != null ) {
            String msg;
            if ( sqlState.equals("XSLAO") ) {
                msg = "The database is corrupted and the only recourse is to " +
                      "recover from backup.";
            }
            else if ( sqlState.equals("08S01") ) {
                msg = "Could not establish a connection to the database. " +
                      "Please verify the MySQL or SQLServer service is running.";
            } else {
                msg = "The database is in error state (" + sqlState +"). Error: " + errorMessage;
            }
            DbConnectionPool.errorMessage = msg;
        }
    }

    /**
     * The old connection is always closed and removed, and the replacement always bypasses the
     * free list.
     */
    public Connection renewConnection(Connection conn) throws SQLException {
        recycleConnection( conn, true );
        return borrowConnection(true);
    }

    public void releaseConnection(Connection conn) {
        recycleConnection( conn, false );
    }
    /**
     * Releases the given connection back to the pool, or closes and removes it.
     * Calls to release a connection should be wrapped as follows:
     *
     * try {} finally {releaseConnection(conn);}
     *
     * @param conn - reference to a connection object to release
     * @param forceClose - when true the connection is closed and removed
     */
    public void recycleConnection(Connection conn, boolean forceClose) {
        // A caller-released connection that is already closed, or whose state cannot be read, is
        // discarded instead of being pooled.
        if ( !forceClose ) {
            try {
                forceClose = conn.isClosed();
            } catch (SQLException ex) {
                forceClose = true;
            }
        }
        // The closed check runs before the lock is taken, so a slow driver call does not hold up
        // other borrowers.
        lock.acquireUninterruptibly();
        PooledConnection pooledConn = connections.get( conn );
        if ( pooledConn == null ) {
            pooledConn = new PooledConnection( false, true );
        }
        // An unknown connection gets a placeholder whose keep-open flag is true, so a connection
        // not in the map is always closed rather than added to the pool.
        if ( forceClose  || pooledConn.isKeepOpen() ) {
            // we don't want this one used again anyway
            connections.remove( conn );
            if (logging.getInstance().pdebugReady())
                logging.getInstance().pdebug(POOL_NAME, "releaseConnection",
                                                      "Removing connection. forcedClose(" + forceClose + ")");
        } else {
            // lastUsed is not updated on release, so it records the time of the last borrow.
            pooledConn.markFree();
        }
        lock.release();
        // The close happens after the lock is released, so a slow close never blocks other threads
        // borrowing or releasing.
        if ( forceClose || pooledConn.isKeepOpen() ) {
            try {
                conn.close();
            } catch (Exception ce) {
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(POOL_NAME, "releaseConnection", "ERROR:(" + ce + ")");
                if (logging.getInstance().perrReady())
                    logging.getInstance().perrStackTrace(POOL_NAME, "releaseConnection", ce);
            }
        }
    }

    /**
     * Returns a flag which signifies whether the last url check of the pool
     * failed.
     *
     * @return True if a problem with a connections is set; otherwise false.
     */
    public boolean hasError() {
        return errorState;
    }

    /**
     * Returns the message describing the error of the last failed url check.
     *
     * @return A String message containing the description of the last error.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Periodic task that removes hung, broken or closed connections from the owning pool, working
     * under the pool's lock.
     */
    private class ConnectionCleaner extends TimerTask {

        private static final String CLEANER_NAME = "connectionCleaner";
        private final void closeQuietly(Connection conn) {
            try {
                conn.close();
            } catch (Exception e) {
                if (logging.getInstance().perrReady())
                    logging.getInstance().perrStackTrace( CLEANER_NAME, "run:closing connection:", e);
            }
        }
        @Override
        public void run() {
            String METHOD_NAME = "run";
            if (logging.getInstance().pminReady())
                logging.getInstance().pmin( CLEANER_NAME, METHOD_NAME, "Connection cleaner waking up...");
            try {
                // The cleaner waits at most one minute for the pool lock. If the wait times out,
                // this pass skips the scan.
                if ( getSemaphore( DbConnectionPool.this).tryAcquire(1, TimeUnit.MINUTES) ) {
                    // Entries are removed through the iterator, because removing them from the map
                    // while iterating would throw ConcurrentModificationException.
                    for( Iterator<Map.Entry<Connection, PooledConnection>> it = getConnections( DbConnectionPool.this ). entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry<Connection, PooledConnection> pair = it.next();
                        PooledConnection cachedConn = pair.getValue();

                        boolean isClosed = true;
                        try {
                            if ( !(isClosed = pair.getKey().isClosed()) ) {
                                // if in use for too long remove it, assume its hung for some reason
                                if ( cachedConn.isInUse() && System.currentTimeMillis() - cachedConn.getLastUsed() > DateUtil.millisPerDay ) {
                                    if (logging.getInstance().perrReady())
                                        logging.getInstance().perr( CLEANER_NAME, METHOD_NAME, "Reclaiming connection last requested: "+ DateUtil.formatLongWithAmPm( cachedConn.getLastUsed() ));
                                    closeQuietly( pair.getKey() );
                                    it.remove();
                                } else if ( !cachedConn.isInUse() ) {
                                    try {
                                        // An idle connection is probed through its metadata, and
                                        // it is dropped if the probe throws.
                                        pair.getKey().getMetaData();
                                        // the above is to verify it still is usable
                                    } catch (SQLException e) {
                                        if (logging.getInstance().perrReady())
                                            logging.getInstance().perr( CLEANER_NAME, METHOD_NAME, "Reclaiming connection cause of exception: " + e);
                                        closeQuietly( pair.getKey() );
                                        it.remove();
                                    }
                                }
                            }
                        } catch (SQLException ex) {
                            // If isClosed itself throws, the connection is treated as closed and
                            // removed below.
                            isClosed = true;
                        }
                        if ( isClosed ) {
                            if (logging.getInstance().perrReady())
                                logging.getInstance().perr( CLEANER_NAME, METHOD_NAME, "Reclaiming connection that is now closed.");
                            closeQuietly( pair.getKey() );
                            it.remove();
                        }
                    }
                    getSemaphore( DbConnectionPool.this ).release();
                }
            } catch (InterruptedException ie) {
                if (logging.getInstance().pminReady()) logging.getInstance().pmin( CLEANER_NAME, METHOD_NAME, "Cleaner was interrupted!!!");
            } catch (Exception e) {
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr( CLEANER_NAME, METHOD_NAME, "ERROR: During cleanup of connections. " + e);
                if (logging.getInstance().perrReady())
                    logging.getInstance().perrStackTrace( CLEANER_NAME, METHOD_NAME, e);
            }
            if (logging.getInstance().pminReady())
                logging.getInstance().pmin( CLEANER_NAME, METHOD_NAME, "Connection cleaner sleeping...");
        }
    }

    /**
     * Per-connection state: whether it is borrowed, when it was last borrowed, and whether it is
     * closed on release (keepOpen).
     */
    private class PooledConnection {

        private boolean inUse;
        private boolean keepOpen;
        private long lastUsed;

        public PooledConnection(boolean inUse, boolean keepOpen) {
            this.keepOpen = keepOpen;
            // A free entry has its lastUsed set here, while an in-use entry has it set by
            // markInUse.
            if ( inUse ) {
                markInUse();
            } else {
                markFree();
                lastUsed = System.currentTimeMillis();
            }
        }

        public final boolean isInUse() {
            return inUse;
        }

        public final void markInUse() {
            inUse = true;
            lastUsed = System.currentTimeMillis();
        }

        public final void markFree() {
            inUse = false;
        }

        public final long getLastUsed() {
            return lastUsed;
        }

        public final boolean isKeepOpen() {
            return keepOpen;
        }
    }

    /**
     * Returns the lock that guards the connection map of the given pool.
     */
    public static PermitLock getSemaphore(DbConnectionPool pool) {
        return pool.lock;
    }

    /**
     * Returns the connection map of the given pool.
     */
    public static HashMap getConnections(DbConnectionPool pool) {
        return pool.connections;
    }

    /**
     * Opens a connection to the configured url and hands it back, so a bad configuration shows at
     * once.
     */
    public void start() throws SQLException {
        releaseConnection(getConnection());
    }
}
