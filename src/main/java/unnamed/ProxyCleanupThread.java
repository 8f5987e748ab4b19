package unnamed;

import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;

/**
 * Runs forever, waking every interval to call startSelectors on the worker.
 */
public class ProxyCleanupThread extends Thread {
    private static final String threadName = "proxyCleanupThread";
    
    private static final int MINUTE_LENGTH = 60;
    
    private long intervalMillis = -1;
    private ProxyWorker proxySelector;
    
    @Override
    public void run()
    {
        // name the thread properly.
        final String key = StringUtil.getTokenIndex(Thread.currentThread().getName(), "-", 2);
        Thread.currentThread().setName("proxyCleanup-" + key);
    
        // delay the start of the loop until all the necessary parameters are set.
        while( proxySelector == null || intervalMillis == -1 )
        {
            try
            {
                // wait until both the selector and the interval have been set.
                if( logging.getInstance().pminReady() ) logging.getInstance().pmin(threadName, "run", "Cleanup thread has not been initialized properly. Sleep for a minute.");
                Thread.sleep(MINUTE_LENGTH * 1000);
            }
            catch(InterruptedException ie )
            {
                // check properties again
                if( logging.getInstance().pminReady() ) logging.getInstance().pmin(threadName, "run", "WARNING: Initialize sleep interrupted.");
            }
        }
                
        // Catching Throwable keeps the loop alive after any failure, and an interrupt from a
        // setter just starts a fresh sleep with the new interval.
        while( true )
        {
            try
            {
                if( logging.getInstance().pproxyReady() ) logging.getInstance().pproxy("-", threadName, "run", "Sleeping (" + intervalMillis + ") milliseconds.");
                Thread.sleep(intervalMillis);
                performCleanup();
            }
            catch(Throwable ie )
            {
                // check properties again
                if( logging.getInstance().pminReady() ) logging.getInstance().pmin(threadName, "run", "WARNING: Sleep interrupted. (" + ie.toString() + ")");
                if( logging.getInstance().perrReady() ) logging.getInstance().perrStackTrace(threadName, "run", ie);
            }
        }
    }
    
    private void performCleanup()
    {
        String operation = "check";
        
        // the selector must be set before a cleanup can run
        if( proxySelector == null )
        {
            if( logging.getInstance().perrReady() ) logging.getInstance().perr(threadName, operation, "Unable to perform cleanup, because proxySelector not set.");
            loggingEvent.systemError("Unable to perform cleanup, because proxySelector not set.");
        }
        else
        {
            if( logging.getInstance().pmedReady() ) logging.getInstance().pmed(threadName, operation, "Performing cleanup for the now.");
 
            proxySelector.startSelectors();
        }
    }
    
    public final void setProxySelector(ProxyWorker proxySelector)
    {
        this.proxySelector = proxySelector;
        // make sure that we set the timeout after the interval is already set.
        if( intervalMillis != -1 )
        {
            if( logging.getInstance().pproxyReady() ) logging.getInstance().pproxy("-", threadName, "proxySelectorSet", "Setting proxySelector timeout to (" + ((intervalMillis>MINUTE_LENGTH*1000)?intervalMillis-MINUTE_LENGTH*1000:intervalMillis) + ") milliseconds.");
            // The selector timeout is one minute shorter than the interval when the interval
            // exceeds a minute, e.g. 5 minutes gives 240000 ms.
            this.proxySelector.setTimeout((intervalMillis>MINUTE_LENGTH*1000)?intervalMillis-MINUTE_LENGTH*1000:intervalMillis);
        }
        
        // wake the thread so it picks up the new setting.
        interrupt();
    }
    
    public final void proxyCleanupIntervalSet(int value)
    {
        // interval should be at least one minute
        if( value < 1 )
                value = 1;
        // interval is set in minutes, but internally we need it in milli-seconds
        this.intervalMillis = value * MINUTE_LENGTH * 1000;
        if( logging.getInstance().pproxyReady() ) logging.getInstance().pproxy("-", threadName, "proxyCleanupIntervalSet", "Cleanup thread interval set to (" + value + ") minutes which is (" + intervalMillis + ") milliseconds.");
        
        // we need to update the selector timeout setting as well
        if( proxySelector != null )
        {
            if( logging.getInstance().pproxyReady() ) logging.getInstance().pproxy("-", threadName, "proxyCleanupIntervalSet", "Setting proxySelector timeout to (" + (((value>1?value-1:value)*MINUTE_LENGTH*1000)) + ") milliseconds.");
            // Same rule in minutes: 5 gives 4 minutes, while 1 stays 1 minute.
            this.proxySelector.setTimeout((value>1?value-1:value)*MINUTE_LENGTH*1000);
        }
        
        // wake the thread so it picks up the new setting.
        interrupt();
    }
}
