/*
 * Handles a task that a ThreadPoolExecutor refused by growing the pool's core and maximum sizes by
 * 100 each, then submitting the task again.
 */
package unnamed;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public class PoolGrowthRejectionHandler implements RejectedExecutionHandler {
    private static final String REJECTION_HANDLER_NAME = "proxyRejectionHandler";

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        int oldCoreSize = executor.getCorePoolSize();
        int oldMaxSize = executor.getMaximumPoolSize();

        // The maximum is raised before the core size, so the core never exceeds the maximum at any
        // step. A pool that is shut down silently drops the task, and a task refused again comes
        // back here and grows the pool once more.
        executor.setMaximumPoolSize(oldMaxSize + 100);
        executor.setCorePoolSize(oldCoreSize + 100);

        System.out.println("\n\n\n\n\n\nCore size went from (" + oldCoreSize + "->" + executor.getCorePoolSize() + "), Max went from (" + oldMaxSize + "->" + executor.getMaximumPoolSize() + "");

        // the rejected task is run on the grown pool
        if (!executor.isShutdown()) {
            executor.execute(r);
        }
    }
}
