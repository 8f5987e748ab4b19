package unnamed;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The pool that runs the browser interface's work items: up to the given number of threads,
 * idle ones ending after a minute, further work queued.
 */
public class BrowserThreadPool extends ThreadPoolExecutor {

    public BrowserThreadPool(int maxThreads) {
        super(maxThreads, maxThreads, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        allowCoreThreadTimeOut(true);
    }
}
