/*
 * Static helpers for sleeping, for logging JVM memory and system properties, and for finding the
 * local host's names and IPv4 addresses. Most methods catch their exceptions, log them when the
 * matching log level is ready, and return null, an empty string or a partial list instead of
 * throwing. The network lookups either walk the NetworkInterface enumeration, skipping any
 * interface named lo, or ask InetAddress for the local host. memoryStats feeds memoryReport, and
 * logMemory and logSystemProperties write that report to the log.
 */
package unnamed;

import java.io.PrintStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import wc.utils.logging.logging;

/**
 * Class SystemUtils is a general purpose utility class for miscellaneous
 * methods.
 */
public class SystemUtils {

    /**
     * Private Constants.
     */
    private static final String LOG_SOURCE = "utilSystem";

    /**
     * Private Members.
     */
    private static Runtime runtime = Runtime.getRuntime();
    private static Object lock = new Object();
    private static PrintStream printStream = null;

    /**
     * Methods.
     */
    public static void sleep(final long msDuration) {
        // Interrupts are not logged on this path.
        SystemUtils.sleep(msDuration,
                          true);
    }

    public static void sleepAndLog(final long msDuration) {
        // Waits the same way, but an interrupt is logged with its stack trace.
        SystemUtils.sleep(msDuration,
                          false);
    }

    /**
     * Zero or negative durations return at once without calling Thread.sleep. An interrupt ends
     * the wait early and is caught, so the caller returns normally. quietOnInterrupt only decides
     * whether the error log receives the stack trace.
     */
    public static void sleep(final long msDuration,
                             final boolean quietOnInterrupt) {
        try {
            if (msDuration > 0) {
                Thread.sleep(msDuration);
            }
        } catch (final InterruptedException ie) {
            if (!quietOnInterrupt && logging.getInstance()
                                            .perrReady()) {
                logging.getInstance()
                       .perrStackTrace(SystemUtils.LOG_SOURCE,
                                       "threadSleep",
                                       ie);
            }
        }
    }

    /**
     * The report is built and written only when the min log level is ready.
     */
    public static void logMemory() {
        if (logging.getInstance()
                   .pminReady()) {
            memoryStats();

            logging.getInstance()
                   .pmin(SystemUtils.LOG_SOURCE,
                         "dumpRuntime",
                         memoryReport());
        }
    }

    /**
     * Formats the three values from memoryStats as Used, Free and Total, each in MB.
     */
    public static String memoryReport() {
        final StringBuffer buffy = new StringBuffer();

        final long[] stats = memoryStats();

        buffy.append("virtual memory:")
             .append("Used(")
             .append(stats[0])
             .append(" MB")
             .append("),")
             .append("Free(")
             .append(stats[1])
             .append(" MB")
             .append("),")
             .append("Total(")
             .append(stats[2])
             .append(" MB")
             .append(")");

        return buffy.toString();
    }

    /**
     * Returns used, free and total in whole MB at indexes 0, 1 and 2. Used is heap in use
     * (totalMemory minus freeMemory). Total is maxMemory, the most the heap may grow to. Free is
     * their difference, so it includes room not yet allocated. Example: totalMemory 256 MB,
     * freeMemory 100 MB and maxMemory 1024 MB give used 156, free 868 and total 1024.
     */
    public static long[] memoryStats() {
        final long[] stats = new long[((3))];

        // used, free and total memory in MB
        stats[((0))] = ((((runtime.totalMemory())
                          - (runtime.freeMemory()))
                         / 1024)
                        / 1024);
        // Index 2 is filled before index 1 because free is derived from it. Each division
        // truncates, so 1.9 MB shows as 1.
        stats[((2))] = ((((runtime.maxMemory())
                          / 1024)
                         / 1024));
        stats[((1))] = ((stats[((2))])
                        - (stats[((0))]));

        return stats;
    }

    /**
     * Runs only at the med log level. It logs every system property as name(value), then the two
     * IP-stack preference properties by name, which appear as (null) when unset, and finally the
     * memory report.
     */
    public static void logSystemProperties() {
        if (logging.getInstance()
                   .pmedReady()) {
            final Properties props = System.getProperties();

            for (final Enumeration enumy = props.propertyNames(); enumy.hasMoreElements(); ) {
                final String name = ((String) enumy.nextElement());
                final String prop = props.getProperty(name);

                if (logging.getInstance()
                           .pmedReady()) {
                    logging.getInstance()
                           .pmed(SystemUtils.LOG_SOURCE,
                                 "dumpSystemProperties",
                                 new StringBuffer("system properties:")
                                           .append(name)
                                           .append("(")
                                           .append(prop)
                                           .append(")")
                                           .toString());
                }
            }

            for (final String property : new String[]{"java.net.preferIPv4Stack", "java.net.preferIPv6Addresses"}) {
                final String prop = props.getProperty(property);

                if (logging.getInstance()
                           .pmedReady()) {
                    logging.getInstance()
                           .pmed(SystemUtils.LOG_SOURCE,
                                 "dumpSystemProperties",
                                 new StringBuffer("extra properties:")
                                           .append(property)
                                           .append("(")
                                           .append(prop)
                                           .append(")")
                                           .toString());
                }
            }

            SystemUtils.logMemory();
        }
    }

    /**
     * Both System.gc and runFinalization are requests that the JVM is free to ignore.
     */
    public static void collectGarbage() {
        System.gc();
        System.runFinalization();
    }

    /**
     * Goes through each interface not named lo and takes the host name of its first IPv4 address;
     * InetAddress.getHostName may do a reverse lookup. The break leaves only the address loop, so
     * a later interface overwrites an earlier one, and the result comes from the last such
     * interface in enumeration order. Returns null when no interface has an IPv4 address or the
     * enumeration fails.
     */
    public static final String getHostname() {
        String hostname = null;
        InetAddress inetAddress = null;

        try {
            final Enumeration enumInterfaces = NetworkInterface.getNetworkInterfaces();

            while (enumInterfaces.hasMoreElements()) {
                final NetworkInterface ni = ((NetworkInterface) enumInterfaces.nextElement());

                // The case-insensitive test excludes only an interface named exactly lo.
                if (!((ni.getName())).equalsIgnoreCase("lo")) {
                    final Enumeration enumAdds = ni.getInetAddresses();

                    while (enumAdds.hasMoreElements()) {
                        inetAddress = ((InetAddress) enumAdds.nextElement());

                        if ((inetAddress instanceof Inet4Address)) {
                            hostname = inetAddress.getHostName();

                            break;
                        }
                    }
                }
            }
        } catch (final SocketException se) {
            if (logging.getInstance()
                       .perrReady()) {
                logging.getInstance()
                       .perr(SystemUtils.LOG_SOURCE,
                             "getHostname",
                             "FATAL ERROR: Unable to Enumerate NICs/IPs");
            }

            if (logging.getInstance()
                       .perrReady()) {
                logging.getInstance()
                       .perrStackTrace(SystemUtils.LOG_SOURCE,
                                       "getHostname",
                                       se);
            }
        }

        return hostname;
    }

    /**
     * Asks InetAddress.getLocalHost for its name. Any exception is logged and null is returned.
     */
    public static final String getLocalHostName() {
        String name = null;

        try {
            name = InetAddress.getLocalHost()
                              .getHostName();
        } catch (final Exception ex) {
            if (logging.getInstance()
                       .perrReady()) {
                logging.getInstance()
                       .perr(SystemUtils.LOG_SOURCE,
                             "getLocalHostName",
                             "ERROR:("
                             + ex
                             + ")");
            }

            if (logging.getInstance()
                       .perrReady()) {
                logging.getInstance()
                       .perrStackTrace(SystemUtils.LOG_SOURCE,
                                       "getLocalHostName",
                                       ex);
            }
        }

        return name;
    }

    /**
     * Does the same lookup as getLocalHostName but returns the textual IP address, or null on any
     * exception.
     */
    public static final String getLocalHostAddress() {
        String ip = null;

        try {
            ip = InetAddress.getLocalHost()
                            .getHostAddress();
        } catch (final Exception ex) {
            if (logging.getInstance()
                       .perrReady()) {
                logging.getInstance()
                       .perr(SystemUtils.LOG_SOURCE,
                             "getLocalHostName",
                             "ERROR:("
                             + ex
                             + ")");
            }

            if (logging.getInstance()
                       .perrReady()) {
                logging.getInstance()
                       .perrStackTrace(SystemUtils.LOG_SOURCE,
                                       "getLocalHostName",
                                       ex);
            }
        }

        return ip;
    }

    public static final String resolveIpAddress(final String name) {
        String ip = null;

        try {
            ip = InetAddress.getByName(name)
                            .getHostAddress();
        } // unresolvable names are not logged
        catch (final UnknownHostException ex) {
        } catch (final Exception ex) {
            if (logging.getInstance()
                       .perrReady()) {
                logging.getInstance()
                       .perrStackTrace(SystemUtils.LOG_SOURCE,
                                       "getIpAddress",
                                       ex);
            }
        }

        return ip;
    }

    /**
     * Collects every IPv4 address of every interface not named lo, in enumeration order. On a
     * SocketException, the addresses gathered so far are returned.
     */
    public static List<String> getAllLocalAddresses() {
        final List<String> addresses = new ArrayList<>();

        try {
            final Enumeration enumInterfaces = NetworkInterface.getNetworkInterfaces();

            while (enumInterfaces.hasMoreElements()) {
                final NetworkInterface ni = ((NetworkInterface) enumInterfaces.nextElement());

                if (!((ni.getName())).equalsIgnoreCase("lo")) {
                    final Enumeration enumAdds = ni.getInetAddresses();

                    while (enumAdds.hasMoreElements()) {
                        final InetAddress inetAddress = ((InetAddress) enumAdds.nextElement());

                        if ((inetAddress instanceof Inet4Address)) {
                            addresses.add(inetAddress.getHostAddress());
                        }
                    }
                }
            }
        } catch (final SocketException se) {
            if (logging.getInstance()
                       .perrReady()) {
                logging.getInstance()
                       .perr(SystemUtils.LOG_SOURCE,
                             "getAllLocalAddresses",
                             "FATAL ERROR: Unable to Enumerate NICs/IPs");
            }

            if (logging.getInstance()
                       .perrReady()) {
                logging.getInstance()
                       .perrStackTrace(SystemUtils.LOG_SOURCE,
                                       "getAllLocalAddresses",
                                       se);
            }
        }

        return addresses;
    }

    /**
     * Walks the interfaces the same way as getHostname but keeps the textual address, so the last
     * interface with an IPv4 address wins. null means none was found or the enumeration failed.
     */
    public static String getLocalAddress() {
        String address = null;
        InetAddress inetAddress = null;

        try {
            final Enumeration enumInterfaces = NetworkInterface.getNetworkInterfaces();

            while (enumInterfaces.hasMoreElements()) {
                final NetworkInterface ni = ((NetworkInterface) enumInterfaces.nextElement());

                if (!((ni.getName())).equalsIgnoreCase("lo")) {
                    final Enumeration enumAdds = ni.getInetAddresses();

                    while (enumAdds.hasMoreElements()) {
                        inetAddress = ((InetAddress) enumAdds.nextElement());

                        if ((inetAddress instanceof Inet4Address)) {
                            address = inetAddress.getHostAddress();

                            break;
                        }
                    }
                }
            }
        } catch (final SocketException se) {
            if (logging.getInstance()
                       .perrReady()) {
                logging.getInstance()
                       .perr(SystemUtils.LOG_SOURCE,
                             "getLocalAddress",
                             "FATAL ERROR: Unable to Enumerate NICs/IPs");
            }

            if (logging.getInstance()
                       .perrReady()) {
                logging.getInstance()
                       .perrStackTrace(SystemUtils.LOG_SOURCE,
                                       "getLocalAddress",
                                       se);
            }
        }

        return address;
    }

    /**
     * A fresh Exception's stack trace has this method at index 0, so index 1 names the caller. For
     * example, a call from save() returns save. If the JVM omits frames and the index fails, the
     * error is caught and logged, and an empty string is returned.
     */
    public static String getCurrentMethod() {
        String methodName = "";

        try {
            final Exception ex = new Exception();
            final StackTraceElement[] ste = ex.getStackTrace();
            methodName = ste[1].getMethodName();
        } catch (final Throwable t) {
            if (logging.getInstance()
                       .perrReady()) {
                logging.getInstance()
                       .perr(SystemUtils.LOG_SOURCE,
                             "getCurrentMethod",
                             "ERROR:("
                             + t
                             + ")");
            }

            if (logging.getInstance()
                       .perrReady()) {
                logging.getInstance()
                       .perrStackTrace(SystemUtils.LOG_SOURCE,
                                       "getCurrentMethod",
                                       t);
            }
        }

        return methodName;
    }
}
