/*
 * Keeps a local packet reader daemon running and feeds each record it emits into the PacketMap
 * singleton. The thread repeats a cycle until requestStop is called: start the daemon, wait ten
 * seconds, connect to a loopback socket, then read comma-separated lines until the stream ends or
 * a stop is requested. The daemon path is fixed once in the constructor and reused on every
 * restart. The volatile stop flag is the only state shared with other threads.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.SocketException;

import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;

/**
 * Create and listen to events from the packetreader daemon.
 */
public final class PacketReaderMonitor extends Thread {

    private static final String logSource = "packetReaderListenerThread";

    /**
     * Set only by requestStop from another thread; it is volatile, so the reader loops see the
     * change promptly. It ends both the inner read loop and the outer reconnect loop.
     */
    private volatile boolean stopRequested;
    /**
     * Stays null when no packetreader command is configured and the OS version matches neither
     * known value.
     */
    private String readerPath = null;

    public PacketReaderMonitor() {
        super();
        // A configured command always wins over the OS-version fallbacks below.
        String tempPath = SystemCommandsManager.getInstance().getCommand("packetreader");
        if (tempPath != null) {
            this.readerPath = tempPath;
        } else if (OsInfo.getOsVersion().equals("2.6.29.4")) {
            this.readerPath = "/product/Wavecrest/CyBlock/wc/cyblock/appliance/fc11/PacketReader";
        } else if (OsInfo.getOsVersion().startsWith("2.6.35.6-45")) {
            this.readerPath = "/product/Wavecrest/CyBlock/wc/cyblock/appliance/fedora14/PacketReader";
        }
    }

    /**
     * Open a local socket connection to the packetreader daemon and read new
     * entries.
     *
     * When the connection is broken start another instance of the packetreader.
     */
    @Override
    public void run() {
        // Set the name of this thread
        String uniqueId = StringUtil.getTokenIndex(Thread.currentThread().getName(), "-", 2);
        // Uses the token at index 2 of the default thread name, split on "-", so restarted
        // monitors get distinct names.
        Thread.currentThread().setName("packetreader-" + uniqueId);

        // Reconnect loop. Upon disconnect this thread restarts packetreader and
        // reconnects in 10 seconds.
        while (!this.stopRequested) {
            // Start the packetreader before each connection attempt
            startPacketReader();
            // Gives the freshly started daemon time to open its listening socket before the
            // connect attempt; every cycle pays this delay.
            SystemUtils.sleep(10 * 1000);
            Socket sd;
            try {
                sd = new Socket("127.0.0.1", 7991);
                InputStreamReader inStream = new InputStreamReader(sd.getInputStream());
                BufferedReader bin = new BufferedReader(inStream);

                // The flag is checked only between lines, so a stop waits until readLine returns
                // with data or end of stream.
                while (!this.stopRequested) {
                    String line = bin.readLine();
                    if (line != null) {
                        String[] parts = line.split(",");
                        // Lines with fewer than three fields are skipped silently; any fields
                        // after the third are ignored.
                        if (parts.length < 3) {
                            continue;
                        }
                        if (logging.getInstance().pmedReady()) {
                            logging.getInstance().pmed(PacketReaderMonitor.logSource, "run", "Found Mapping: " + parts[0] + ":" + parts[1] + " -> " + parts[2]);
                        }
                        PacketMap.getInstance().putMapping(parts[0], DateFormatter2.parseInt(-1, parts[1]), parts[2]);
                    } else {
                        if (logging.getInstance().perrReady()) {
                            logging.getInstance().perr(PacketReaderMonitor.logSource, "run", "ERROR:the PacketReader is not running. Attempt to restart in 5 minutes.");
                        }
                        SystemUtils.sleep(300000);
                        break;
                    }
                }
                sd.close();
            } catch (SocketException e) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(PacketReaderMonitor.logSource, "run", "Error Occured During Communication with Packet Reader");
                }
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perrStackTrace(PacketReaderMonitor.logSource, "run", e);
                }
            } catch (Exception e) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(PacketReaderMonitor.logSource, "run", "Error Occured During Communication with Packet Reader");
                }
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perrStackTrace(PacketReaderMonitor.logSource, "run", e);
                }
            }
        }
    }

    private void startPacketReader() {
        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(PacketReaderMonitor.logSource, "startPacketReaderProcess", "This is an Appliance, Startup the Packet Reader Process");
        }

        // Run the packetreader daemon
        CommandExecutor ce = new CommandExecutor();
        // A failed start is logged and raised as a system error event. The caller still goes on to
        // its connect attempt.
        if (!ce.executeLogged(this.readerPath)) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(PacketReaderMonitor.logSource, "startPacketReaderProcess", "ERROR: " + this.readerPath);
            }
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(PacketReaderMonitor.logSource, "startPacketReaderProcess", "ERROR result:\n" + ce.getOutput());
            }
            loggingEvent.systemError("Unable to start the PacketReader");
        } else {
            if (logging.getInstance().pdebugReady()) {
                logging.getInstance().pdebug(PacketReaderMonitor.logSource, "startPacketReaderProcess", "result:\n" + ce.getOutput());
            }
            loggingEvent.system("Restarted the PacketReader");
        }
    }

    /**
     * Does not interrupt the thread, so a pending sleep or readLine finishes before the loops see
     * the flag.
     */
    public void requestStop() {
        this.stopRequested = true;
    }
}
