package unnamed;

public final class PacketReaderStarter {

    private static final String logSource = "packetReaderStart";

    /**
     * Startup the thread that listens to events from the packet reader and the
     * cleanup thread that frees the packet map periodically.
     */
    public static void startPacketReaderThreads() {
        // Start the map
        PacketMap.getInstance();

        // Start the event listener
        PacketReaderMonitor packetReaderMonitor = new PacketReaderMonitor();
        // Daemon threads, so neither listener nor cleanup keeps the JVM alive at shutdown.
        packetReaderMonitor.setDaemon(true);
        packetReaderMonitor.start();

        // Start the map cleanup
        PacketMapCleanupThread pmct = new PacketMapCleanupThread();
        pmct.setDaemon(true);
        pmct.start();
    }
}
