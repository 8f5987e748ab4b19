/*
 * Tracks one download's byte count, expected size, elapsed time and outcome flags. The thread
 * doing the transfer writes to it, and the caller polls the getters. Timing starts on the first
 * startTiming or addBytes call, and the elapsed value is fixed only when stopTiming runs.
 */
package unnamed;

public final class DownloadProgress {
    private static final String LOG_TAG = "proxiedConnectionProgressData";
    private int bytesRead = 0;
    private int totalSize = 0;
    private RequestTimer timer;
    private boolean running;
    private long elapsedTime = 0;
    private boolean failed;
    private boolean completed;
    private boolean cancelled = false;

    /**
     * Ignored while already running. Calling it again after stopTiming replaces the timer, so a
     * new interval starts from zero.
     */
    public void startTiming() {
        if (!this.running) {
            this.running = true;
            this.timer = new RequestTimer();
        }
    }

    /**
     * Without a prior start this does nothing and elapsedTime stays 0.
     */
    public void stopTiming() {
        if (this.running) {
            this.running = false;
            this.elapsedTime = this.timer.elapsed();
        }
    }

    /**
     * Adding bytes starts timing lazily, so the first call marks the start of the interval.
     */
    public void addBytes(int numBytes) {
        if (!this.running) {
            startTiming();
        }
        this.bytesRead += numBytes;
    }

    public int getBytesRead() {
        return this.bytesRead;
    }

    public int getTotalSize() {
        return this.totalSize;
    }

    public RequestTimer getTimer() {
        return this.timer;
    }

    /**
     * Stays 0 until stopTiming ends a running interval; it is not updated while timing runs.
     */
    public long getElapsedTime() {
        return this.elapsedTime;
    }

    public boolean isRunning() {
        return this.running;
    }

    public boolean isCompleted() {
        return this.completed;
    }

    public boolean isFailed() {
        return this.failed;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public void markFailed() {
        this.failed = true;
    }

    public void markCompleted() {
        this.completed = true;
    }

    public void markCancelled() {
        this.cancelled = true;
    }
}
