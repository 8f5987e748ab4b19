/*
 * Fixed-size executor that records which tasks are running so they can be listed. Before a task
 * runs, it is tagged with its worker thread's name and added to runningTasks. It is removed after
 * it finishes, whether it ended normally or by exception.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SapThreadPool extends ThreadPoolExecutor {
    private static final String logCategory = "sapThreadPoolExecutor";
    public final List<Runnable> runningTasks;

    public SapThreadPool(int parallelThreads) {
        // Core and maximum size are equal and the queue is unbounded, so extra tasks wait rather
        // than being rejected; the DiscardPolicy only applies after shutdown.
        super(parallelThreads, parallelThreads, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue(), new java.util.concurrent.ThreadPoolExecutor.DiscardPolicy());
        runningTasks = Collections.synchronizedList(new ArrayList<>());
    }

    /**
     * Every task run here must be a CompletionCallback, or the cast throws ClassCastException
     * before the task starts.
     */
    @Override
    public void beforeExecute(Thread thread, Runnable task) {
        ((CompletionCallback)task).setThreadStatus(thread.getName());
        runningTasks.add(task);
    }

    @Override
    public void afterExecute(Runnable task, Throwable t) {
        runningTasks.remove(task);
    }

    // iterates over a snapshot so the running list may change meanwhile
    public final Iterator iterateRunningTasks() {
        return Arrays.asList(runningTasks.toArray()).iterator();
    }
}
