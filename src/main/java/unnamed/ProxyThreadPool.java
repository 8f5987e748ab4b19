package unnamed;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import wc.utils.logging.logging;

/**
 *
 * Manages access and growth of the proxy threadpool.
 * By deafult, it creates a threadpool that can scale up to 400 threads w/ a
 * min of half. 
 * 
 *
 */
public class ProxyThreadPool {
    
    private static final String LOG_TAG = "proxyThreadPool";
    
    private static final int DEFAULT_POOL_SIZE = 400;
    
    private ThreadPoolExecutor pool;
    
    /**
     * Values outside 1..2999 fall back to 400. Core size is half the max, e.g. 400 gives 200 core
     * threads.
     */
    public final ThreadPoolExecutor setPoolSize(int maxPoolSize) {
        
        int poolSize = DEFAULT_POOL_SIZE;
        
        if(maxPoolSize > 0
                && maxPoolSize < 3000) {
            poolSize = maxPoolSize;
        }
        
        if (pool == null) {
            // The SynchronousQueue holds no tasks, so once all max threads are busy each new task
            // goes straight to the rejection handler.
            pool = new ThreadPoolExecutor(
                    (int) (poolSize * 0.5), poolSize, 120, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(), 
                    new PoolGrowthRejectionHandler());
            
            if (logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy("-", LOG_TAG, "setPoolSize",
                        "Threadpool created w/ max size(" + pool.getMaximumPoolSize() + ")!");
            }
        } else {
            // On an existing pool the core and max are changed in place; already running threads
            // are not stopped by this. A growing max goes first, so the core never exceeds it.
            if (poolSize > pool.getMaximumPoolSize()) pool.setMaximumPoolSize(poolSize);
            pool.setCorePoolSize((int)(poolSize * 0.5));
            pool.setMaximumPoolSize(poolSize);
            
            if (logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy("-", LOG_TAG, "setPoolSize",
                        "Threadpool adjusted to new max size(" + pool.getMaximumPoolSize() + ")!");
            }
        }
        
        return pool;
    }
    
    public final ThreadPoolExecutor getPool() {
        return pool;
    }

    /**
     * The name the proxy's callers use for getPool.
     */
    public final ThreadPoolExecutor getExecutor() {
        return getPool();
    }
}
