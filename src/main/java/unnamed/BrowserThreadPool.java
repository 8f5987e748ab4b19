package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BrowserThreadPool extends ThreadPoolExecutor
{
    private static final String logTag = "browserThreadPoolExecutor";
    
    public final List<Runnable> activeRequests = Collections.synchronizedList(new ArrayList<Runnable>());
    
    public BrowserThreadPool(int maxThreads)
    {
        // Core and maximum sizes are equal and the queue is unbounded, so at most maxThreads tasks
        // run and the rest wait. DiscardPolicy drops only tasks offered after shutdown.
        super(maxThreads,
            maxThreads,
            1L,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue(),
            new ThreadPoolExecutor.DiscardPolicy());
    }
    
    /**
     * Every task must be a WebApplication. submit wraps tasks in a FutureTask, which fails this
     * cast, so tasks have to go through execute.
     */
    @Override
    public void beforeExecute(Thread t, Runnable r)
    {
        ((WebApplication)r).setThreadMode(t.getName());
        activeRequests.add(r);
    }
    
    @Override
    public void afterExecute(Runnable r, Throwable t)
    {
        activeRequests.remove(r);
    }

    /**
     * Copies the list once under its lock, so the returned iterator needs no locking and does not
     * see later adds or removes.
     */
    public final Iterator snapshotIterator()
    {
        return Arrays.asList(activeRequests.toArray()).iterator();
    }
}
