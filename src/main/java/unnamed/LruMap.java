package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;

/**
 * Key/value cache whose entries expire a fixed time after they were stored or last touched; a
 * daemon timer flushes expired entries periodically. Values must be Comparable so put can tell
 * whether a new value equals the cached one. Excluded keys are neither returned nor stored until
 * the exclusion is cleared.
 */
public class LruMap<K,V extends Comparable<V>> {

    /*****************************************************************************************
     * The log tag for this class.
     ****************************************************************************************/
    private static final String logName = "utilCache";


    /*****************************************************************************************
     * The default entry expiry period (one minute).
     ****************************************************************************************/
    private static final long defaultExpiry = 60000L;


    /*****************************************************************************************
     * The separator between the fields of a dumped entry.
     ****************************************************************************************/
    public static final String separator = "_";


    /*****************************************************************************************
     * The map of keys to cache entries.
     ****************************************************************************************/
    private final Map<K,CacheEntry<V>> entries;


    /*****************************************************************************************
     * The time in milliseconds after which an entry is considered expired.
     ****************************************************************************************/
    private long expiry;


    /*****************************************************************************************
     * The time in milliseconds before the cleaner wakes up to cleanup
     * the cache.
     ****************************************************************************************/
    private long cleanupPeriod;


    /*****************************************************************************************
     * The next time that the cleaner will be going off.
     ****************************************************************************************/
    private long nextCleanup;


    /*****************************************************************************************
     * Timer that runs the cleaner.
     ****************************************************************************************/
    private Timer cleanerTimer;


    /*****************************************************************************************
     * A simple flag indicating whether to update the timestamp on entries as
     * they are read.
     ****************************************************************************************/
    public boolean touchOnRead;


    /*****************************************************************************************
     * A flag as to whether the cache will allow an object mapped to an existing
     * key to be overwritten if it has not yet expired. This exists as a safety
     * feature for producing an error condition if the cache is not used
     * properly (i.e. used as an N, 1 -> N map). If overwrites are permitted then
     * both entries will obviously point at the same instance of the cached
     * object and the object and both entries should be given equivalent
     * lifecycle policies.
     ****************************************************************************************/
    public boolean overwriteAllowed;


    /*****************************************************************************************
     * Lock guarding the entries and the excluded keys.
     ****************************************************************************************/
    private PermitLock mutex = new PermitLock(10);

    private boolean running;


    /*****************************************************************************************
     * Keys that are permanently excluded from the cache.
     ****************************************************************************************/
    private Set<K> excluded;


    /*****************************************************************************************
     * Produce a cache with the default expiry period.
     ****************************************************************************************/
    public LruMap() {
        this(defaultExpiry);
    }


    /*****************************************************************************************
     * Produce a cache with a specified expiry period.
     *
     * @param expiryMillis  The time in milliseconds to store an entry for.
     ****************************************************************************************/
    public LruMap( final Long expiryMillis ) {

        entries           = new HashMap<K,CacheEntry<V>>();
        excluded          = new HashSet<K>();
        touchOnRead       = false;
        overwriteAllowed  = false;
        // expiry starts at 0 so that setExpiry below sees a change for any nonzero argument, and
        // starts the cleaner when the argument is positive. A null argument throws on unboxing.
        expiry            = 0;
        // The cleaner period is DateUtil.millisPerDay until setCleanupPeriod changes it.
        cleanupPeriod     = DateUtil.millisPerDay;
        cleanerTimer      = null;
        // Sets the expiry and starts the cleaner
        setExpiry(expiryMillis);
    }


    /*****************************************************************************************
     * Get the value for a key.
     *
     * @param key  The key to get a value for.
     * @return The value associated or null if not found or expired or the key is excluded.
     ****************************************************************************************/
    public V get( final K key ) {

        CacheEntry<V>       entry;
        V                   returnValue = null;

		// Try to get the resource
        mutex.acquireUninterruptibly(1);	
        
    	try {
    		// Excluded keys read as absent even when an entry for them still exists.
    		entry = ( ! excluded.contains(key) ? entries.get(key) : null );
    	} catch (Throwable ex) {
    		logging.getInstance().catStackTrace(logName, "get", ex);
    		loggingEvent.systemError("ERROR: Unable to get username cache for ("+key+").");
    		loggingEvent.systemError("FATAL ERROR: get method:" + mutex.describe( 50 ) );
    		entry = null;
    	}
    	
    	// Release the resource if owned
    	mutex.release(1);

        // The expiry check runs before getValue, so touchOnRead refreshes only live entries and
        // cannot revive an expired one. An expired entry is removed on the way out and null is
        // returned.
        if ( ( entry != null ) ) {
            if ( entry.isExpired( expiry ) ) {
                mutex.acquireUninterruptibly();
                entries.remove( key );
                mutex.release();
            } else {
                returnValue = entry.getValue();
            }
        }

        return returnValue;
    }


    /*****************************************************************************************
     * Put a value associated with a key. A different value for a key that has not
     * expired is refused (unless overwrites are allowed) and the key is excluded.
     *
     * @param key    The key to store a value for.
     * @param value  The value to associate with the key.
     ****************************************************************************************/
    public void put( final K key, final V value ) {

        CacheEntry<V> entry;

        mutex.acquireUninterruptibly();
        // Storing under an excluded key is ignored, and any leftover entry for it is removed.
        if ( excluded.contains( key ) ) {
            entries.remove( key );
            mutex.release();
        } else {

            entry = entries.get(key);

            mutex.release();

            if ( entry != null ) {
                // If we're trying to add a value that is different then the value in the
                // cache then bail
                if ( ( overwriteAllowed ) || ( entry.isExpired( expiry ) ) || ( entry.getValue().compareTo( value ) == 0 ) ) {
                    entry.setValue( value );
                } else {
                    // A conflicting value drops the cached entry and excludes the key. Later get
                    // and put calls for that key do nothing until clearExcluded or setExcluded
                    // lifts the exclusion.
                    loggingEvent.systemError( "USERNAME_CACHE: Cannot add("+key+"->"+value+") because a different valid value already exists of("+entry.getValue()+").");
                    mutex.acquireUninterruptibly();
                    entries.remove( key );
                    excluded.add( key );
                    mutex.release();
                }
            } else {
                // New key, add it in.
                entry = new CacheEntry<V>( value );
                mutex.acquireUninterruptibly();
                entries.put( key, entry );
                mutex.release();
            }
        }
    }


    /*****************************************************************************************
     * Return a textual representation of the cached objects in the map. Each line
     * holds the key, the value, the expired flag and the expiry time.
     *
     * @return The string representation.
     ****************************************************************************************/
    public Set<String> dump() {

        StringBuffer buf;
        Set<String>  result  = new TreeSet<String>();
        boolean      oldVal;

        // touchOnRead is switched off while dumping so getValue does not refresh every timestamp;
        // the old value is restored before the lock is released.
        mutex.acquireUninterruptibly();
        oldVal      = touchOnRead;
        touchOnRead = false;

        for ( Map.Entry<K,CacheEntry<V>> entry : entries.entrySet() ) {
            buf = new StringBuffer();
            // Each line reads key_value_expired_expiresAt. An entry stored at 1,000,000 ms with
            // expiry 60,000 shows 1,060,000 ms formatted in the default locale. The TreeSet sorts
            // the lines and merges identical ones.
            buf.append( entry.getKey() ).append( "_" ).
                append( entry.getValue().getValue() ).append( "_" ).
                append( entry.getValue().isExpired( expiry ) ).append( "_" ).
                append( DateUtil.formatDefaultLocaleDateTime( entry.getValue().getTimestamp() + expiry ) );
            result.add( buf.toString() );
        }

        touchOnRead = oldVal;
        mutex.release();
        return result;
    }


    /*****************************************************************************************
     * Get a comma separated list of the currently excluded keys.
     *
     * @return The excluded keys.
     ****************************************************************************************/
    public String excludedKeys() {

        StringBuffer buf = new StringBuffer();

        mutex.acquireUninterruptibly();
        for ( Object key : excluded )
            buf.append( key.toString() ).append( "," );
        mutex.release();

        // Drops the trailing comma; with no excluded keys the result is "".
        int len = buf.length();
        if ( len > 0 ) buf.deleteCharAt( len - 1 );
        return buf.toString();
    }


    /*****************************************************************************************
     * Remove {@code all} of the items in the cache.
     ****************************************************************************************/
    public void clear() {
        // A threshold of 0 removes every entry regardless of age.
        flush( (long)0 );
    }


    /*****************************************************************************************
     * Flushes all of the expired items out of the cache (if the expiry is 0
     * then it wipes out all items as if they have expired).
     *
     * @param expiry  The expiry threshhold in milliseconds from now.
     ****************************************************************************************/
    public void flush( final Long expiry ) {

        mutex.acquireUninterruptibly();

        // The parameter expiry shadows the field, so entries are tested against the given
        // threshold, not the cache's own expiry.
        if ( expiry == 0 ) {
            if ( logging.getInstance().pminReady() ) logging.getInstance().pmin( logName, "flush", "Removing all (" + entries.size() + ") entries." );
            entries.clear();
        } else {

            // Keys are collected first and removed afterwards, because removing from the HashMap
            // while iterating its entrySet throws ConcurrentModificationException.
            List<K> remove = new ArrayList<K>( entries.size() );

            // Find all of the expired entries
            for ( Map.Entry<K,CacheEntry<V>> entry : entries.entrySet() ) {
                if ( entry.getValue().isExpired( expiry ) ) remove.add( entry.getKey() );
            }

            if ( logging.getInstance().pminReady() ) logging.getInstance().pmin( logName, "flush", "Removing ("+remove.size()+") entries." );

            // Now remove them as a separate step
            for ( K key : remove )
                entries.remove( key );
        }

        mutex.release();
    }


    /*****************************************************************************************
     * Set the entry expiry time.
     *
     * @param expiry  The expiry length in milliseconds (if 0 or less then entries never expire).
     ****************************************************************************************/
    public void setExpiry( final Long expiry ) {

        // Compares the field with the unboxed argument: an unchanged value does nothing, and a
        // null argument throws.
        if ( this.expiry != expiry ) {
            mutex.acquireUninterruptibly();

            this.expiry = expiry;

            // Zero or negative means entries never expire, since isExpired ignores thresholds <=
            // 0; the cleaner timer is therefore cancelled.
            if ( this.expiry <= 0 ) {

                // No expiry so stop the cleaner
                if ( cleanerTimer != null ) {
                    cleanerTimer.cancel();
                    cleanerTimer = null;
                }
            } else {
                // Start the cleaner if it is not running yet.
                if ( cleanerTimer == null ) {
                    this.nextCleanup  = System.currentTimeMillis() + cleanupPeriod;
                    // A daemon timer does not keep the JVM alive. The first run comes one full
                    // period after the start, then one every period.
                    cleanerTimer      = new Timer( true );
                    cleanerTimer.scheduleAtFixedRate( new CacheCleaner(), cleanupPeriod, cleanupPeriod );
                }
            }
            mutex.release();
        }
    }


    /*****************************************************************************************
     * Set the cleanup period for the cleaner timer (only periods above one minute are taken).
     *
     * @param period  The time in milliseconds between cleanups.
     ****************************************************************************************/
    public void setCleanupPeriod( final Long period ) {

        // Periods of 60000 ms or less are ignored silently, as is a repeat of the current period.
        if ( ( cleanupPeriod != period ) && ( period > 60000L ) ) {
            mutex.acquireUninterruptibly();
            cleanupPeriod = period;
            // A running cleaner is replaced so the new period takes effect, and nextCleanup is
            // reset to its first run. When no cleaner runs, the period is only stored for the next
            // start.
            if ( cleanerTimer != null ) {
                cleanerTimer.cancel();
                nextCleanup  = System.currentTimeMillis() + cleanupPeriod;
                cleanerTimer = new Timer( true );
                cleanerTimer.scheduleAtFixedRate( new CacheCleaner(), cleanupPeriod, cleanupPeriod );
            }
            mutex.release();
        }
    }


    /*****************************************************************************************
     * Exclude a key from operation. This exclusion is {@code permanent}, use
     * clearExcluded to remove.
     *
     * @param key  The key to exclude from cache operations.
     ****************************************************************************************/
    public void exclude( final K key ) {
        mutex.acquireUninterruptibly();
        excluded.add( key );
        mutex.release();
    }


    /*****************************************************************************************
     * Replace the set of permanently excluded keys.
     *
     * @param keys  The keys to exclude.
     ****************************************************************************************/
    public void setExcluded( final Collection<K> keys ) {
        mutex.acquireUninterruptibly();
        excluded.clear();
        excluded.addAll( keys );
        mutex.release();
    }


    /*****************************************************************************************
     * Clear the set of permanently excluded keys.
     ****************************************************************************************/
    public void clearExcluded() {
        mutex.acquireUninterruptibly();
        excluded.clear();
        mutex.release();
    }


    /*****************************************************************************************
     * Set the touch on read flag.
     *
     * @param value  The value to set the flag to.
     ****************************************************************************************/
    public final void setTouchOnRead( final Boolean value ) {
        touchOnRead = value;
    }


    /*****************************************************************************************
     * Set whether overwriting allowed.
     *
     * @param value  The value to set the flag to (true = allowed).
     ****************************************************************************************/
    public final void setOverwriteAllowed( final Boolean value ) {
        overwriteAllowed = value;
    }


    /*****************************************************************************************
     * Get the mutex used by this cache.
     *
     * @return The mutex protecting this cache.
     ****************************************************************************************/
    public final PermitLock getMutex() {
    	return mutex;
    }
    
    /*****************************************************************************************
     * Get the touch on read flag.
     *
     * @return The value of the flag.
     ****************************************************************************************/
    public final Boolean getTouchOnRead() {
        return touchOnRead;
    }


    /*****************************************************************************************
     * Get the overwrite allowed flag.
     *
     * @return The value of the flag.
     ****************************************************************************************/
    public final Boolean getOverwriteAllowed() {
        return overwriteAllowed;
    }


    /*****************************************************************************************
     * Get the entry expiry length.
     *
     * @return The length in milliseconds.
     ****************************************************************************************/
    public final Long getExpiry() {
        return expiry;
    }


    /*****************************************************************************************
     * Get the cleanup period.
     *
     * @return The period between cleanups in milliseconds.
     ****************************************************************************************/
    public final Long getCleanupPeriod() {
        return cleanupPeriod;
    }


    /*****************************************************************************************
     * Get the time of the next cleanup session.
     *
     * @return The time of the next cleanup as a unix (millisecond) timestamp, or 0 if no cleaner runs.
     ****************************************************************************************/
    public final Long getNextCleanup() {
        // Reports 0 when no cleaner timer runs, i.e. while expiry is 0 or less.
        return ( cleanerTimer != null ? nextCleanup : 0L );
    }


    /*****************************************************************************************
     * Get the number of entries in the map.
     *
     * @return The size of the map.
     ****************************************************************************************/
    public final int size() {
        // Includes expired entries that neither get nor the cleaner has removed yet; read without
        // taking the mutex.
        return entries.size();
    }


    /*****************************************************************************************
     * Update the subsequent timestamp for the cleanup value.
     *
     * @param map    The map to update.
     * @param value  The value to set to.
     * @return The value.
     ****************************************************************************************/
    public static long setNextCleanup( final LruMap map, final long value ) {
        // Used by the cleaner to record when its next run is due.
        return ( map.nextCleanup = value );
    }


    /*****************************************************************************************
     * Get the cleanup period for a map.
     *
     * @param map  The map to get the period for.
     * @return The cleanup period for map.
     ****************************************************************************************/
    public static long cleanupPeriodOf( final LruMap map ) {
        return map.cleanupPeriod;
    }


    /*****************************************************************************************
     * Get the expiry time for a map.
     *
     * @param map  The map to get the expiry time for
     * @return The expiry time for map.
     ****************************************************************************************/
    public static long expiryOf( final LruMap map ) {
        return map.expiry;
    }


    /*****************************************************************************************
     * Basic utilities for an entry in the cache.
     ****************************************************************************************/
    private class CacheEntry<T> {

        /*************************************************************************************
         * The log tag for this class.
         ************************************************************************************/
        private static final String logName = "utilCacheEntry";


        /*************************************************************************************
         * The timestamp of when this entry was added or last retrieved.
         ************************************************************************************/
        private long timestamp = 0;


        /*************************************************************************************
         * The wrapped object.
         ************************************************************************************/
        private T value;


        /*************************************************************************************
         * Create an entry.
         *
         * @param value  The object to wrap.
         ************************************************************************************/
        public CacheEntry( final T value ) {
            this.value  = value;
            timestamp   = System.currentTimeMillis();
        }


        /*************************************************************************************
         * Determine if the current entry is expired.
         *
         * @param threshhold  The interval in milliseconds that is permitted for
         * the persistence of the cache entry (0 or less never expires).
         ************************************************************************************/
        public boolean isExpired( final Long threshhold ) {

            boolean bExpired = false;

            // Strictly greater: with threshold 60000, an entry stored at time 0 is still valid at
            // 60000 and expired at 60001.
            if ( ( threshhold > 0 ) && ( System.currentTimeMillis() - timestamp > threshhold ) ) {
                if ( logging.getInstance().pdebugReady() ) logging.getInstance().pdebug( logName, "isExpired", "Cached object (" + value + ") has expired!" );
                bExpired = true;
            }

            return bExpired;
        }


        /*************************************************************************************
         * Get the stored value.
         *
         * @return The wrapped object.
         ************************************************************************************/
        public T getValue() {
            // With touchOnRead set, every read through here refreshes the timestamp and postpones
            // expiry, including reads made by put.
            if ( touchOnRead ) timestamp = System.currentTimeMillis();
            return value;
        }


        /*************************************************************************************
         * Set the stored value (updates timestamp).
         *
         * @param value  The object to store.
         ************************************************************************************/
        public void setValue( final T value ) {
            timestamp = System.currentTimeMillis();
            this.value     = value;
        }


        /*************************************************************************************
         * Get the timestamp for this entry.
         *
         * @return The last time this entry was modified (as a unix millisecond timestamp).
         ************************************************************************************/
        public final Long getTimestamp() {
            return timestamp;
        }

    }


    /*****************************************************************************************
     * Nested class for managing the cache expiry.
     ****************************************************************************************/
    private class CacheCleaner extends TimerTask {

    	/*************************************************************************************
         * The log tag for this class.
         ************************************************************************************/
        private static final String logName = "utilCacheCleaner";


    	/*************************************************************************************
    	 * Called for wakeup of cleaner.
    	 ***********************************************************************************/
        @Override
		public void run() {
			// nextCleanup is advanced first, one period from now, so getNextCleanup reports the
			// following run while this flush is in progress.
			LruMap.setNextCleanup( LruMap.this, System.currentTimeMillis() + LruMap.cleanupPeriodOf(LruMap.this) );
			if ( logging.getInstance().pdebugReady() ) logging.getInstance().pdebug( logName, "run", "Cleaner waking up." );
			// Flushes with the map's current expiry; if expiry has dropped to 0 or less the timer
			// is already cancelled, so this does not run.
			flush( LruMap.expiryOf(LruMap.this) );
        }
    }


    // Names under which the proxy screens and settings use the cache of IP user names.

    public Set<String> getEntries() {
        return dump();
    }

    public String getIgnoredAddresses() {
        return excludedKeys();
    }

    public void setIgnoredIps( final Collection<K> keys ) {
        setExcluded( keys );
    }

    public final Long getTimeout() {
        return getExpiry();
    }

    public void setTimeout( final long expiry ) {
        setExpiry( Long.valueOf( expiry ) );
    }

    public final Long getCleanInterval() {
        return getCleanupPeriod();
    }

    public void setTimerInterval( final long period ) {
        setCleanupPeriod( Long.valueOf( period ) );
    }

    public final Long getNextCleanTime() {
        return getNextCleanup();
    }

    public final Boolean isIdleTimeoutOnly() {
        return getTouchOnRead();
    }

    public final void setIdleTimeoutOnly( final boolean value ) {
        setTouchOnRead( Boolean.valueOf( value ) );
    }
}
