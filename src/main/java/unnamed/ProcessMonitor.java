package unnamed;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Samples this process's CPU load and the whole system's CPU load every sample interval, keeping
 * the last maxSamples of each. SessionRegistry keeps one monitor per log id.
 */
public class ProcessMonitor
{
    /**
     * 60 samples at 5000 ms keep the last five minutes of each kind.
     */
    public static final int DEFAULT_MAX_SAMPLES = 60;
    public static final long DEFAULT_SAMPLE_INTERVAL_MS = 5000L;

    /** One sample of this process's CPU use (0.0 to 1.0). */
    public static class ProcessSample
    {
        private final Date timestamp;
        private final double cpuPercent;

        public ProcessSample(Date timestamp, double cpuPercent)
        {
            this.timestamp = timestamp;
            this.cpuPercent = cpuPercent;
        }

        public Date getTimestamp()     { return timestamp; }
        public double getCpuPercent()  { return cpuPercent; }
    }

    /** One sample of the whole system's CPU use (0.0 to 1.0). */
    public static class SystemSample
    {
        private final Date timestamp;
        private final double cpuCombined;

        public SystemSample(Date timestamp, double cpuCombined)
        {
            this.timestamp = timestamp;
            this.cpuCombined = cpuCombined;
        }

        public Date getTimestamp()     { return timestamp; }
        public double getCpuCombined() { return cpuCombined; }
    }

    private final long logId;
    private final int maxSamples;
    private final long sampleIntervalMs;
    private final LinkedList<ProcessSample> processSamples = new LinkedList<ProcessSample>();
    private final LinkedList<SystemSample> systemSamples = new LinkedList<SystemSample>();
    private final Timer timer;

    public ProcessMonitor()
    {
        // -1 marks a monitor with no log id, which names its timer thread "processMonitor-1".
        this(-1L);
    }

    public ProcessMonitor(long logId)
    {
        this.logId = logId;
        this.maxSamples = DEFAULT_MAX_SAMPLES;
        this.sampleIntervalMs = DEFAULT_SAMPLE_INTERVAL_MS;
        // A daemon thread, so a running monitor does not keep the JVM alive.
        this.timer = new Timer("processMonitor" + logId, true);
        // With a delay of 0 the first sample runs at once on the timer thread. At fixed rate, late
        // runs are caught up.
        this.timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run()
            {
                sample();
            }
        }, 0L, sampleIntervalMs);
    }

    /** Takes one sample of each kind, dropping the oldest beyond maxSamples. */
    public synchronized void sample()
    {
        Date now = new Date();
        double processLoad = 0.0;
        double systemLoad = 0.0;
        java.lang.management.OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
        // Only the com.sun extension reports CPU load; on any other bean both samples stay 0.0.
        if (os instanceof com.sun.management.OperatingSystemMXBean)
        {
            com.sun.management.OperatingSystemMXBean sunOs = (com.sun.management.OperatingSystemMXBean) os;
            // The bean returns a negative value when the load is unavailable, so it is clamped to
            // 0.0.
            processLoad = Math.max(0.0, sunOs.getProcessCpuLoad());
            systemLoad = Math.max(0.0, sunOs.getCpuLoad());
        }
        processSamples.add(new ProcessSample(now, processLoad));
        systemSamples.add(new SystemSample(now, systemLoad));
        // A loop rather than an if, so the size bound holds even if maxSamples were lowered.
        while (processSamples.size() > maxSamples)
            processSamples.removeFirst();
        while (systemSamples.size() > maxSamples)
            systemSamples.removeFirst();
    }

    public long getLogId()                { return logId; }
    public int getMaxSamples()            { return maxSamples; }
    public long getSampleIntervalMs()     { return sampleIntervalMs; }

    public synchronized List<ProcessSample> getProcessSamples()
    {
        // Copied under the lock so callers can iterate without racing the timer.
        return new ArrayList<ProcessSample>(processSamples);
    }

    public synchronized List<SystemSample> getSystemSamples()
    {
        return new ArrayList<SystemSample>(systemSamples);
    }

    /** The JVM's memory: used, total and maximum bytes. */
    public static class MemoryInfo
    {
        private final long usedMemory;
        private final long totalMemory;
        private final long maxMemory;

        public MemoryInfo(long usedMemory, long totalMemory, long maxMemory)
        {
            this.usedMemory = usedMemory;
            this.totalMemory = totalMemory;
            this.maxMemory = maxMemory;
        }

        public long getUsedMemory()   { return usedMemory; }
        public long getTotalMemory()  { return totalMemory; }
        public long getMaxMemory()    { return maxMemory; }
    }

    public MemoryInfo getMemoryInfo()
    {
        Runtime rt = Runtime.getRuntime();
        // Used is the reserved heap minus its free part, not a share of max. A total of 256 MB
        // with 56 MB free gives 200 MB used.
        return new MemoryInfo(rt.totalMemory() - rt.freeMemory(), rt.totalMemory(), rt.maxMemory());
    }
}
