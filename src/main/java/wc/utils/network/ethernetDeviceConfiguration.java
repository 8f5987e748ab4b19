/*
 * Reads and writes a line-based KEY=VALUE network interface file and a companion static route
 * file, keeping every setting as a string field plus a list of StaticRoute objects. parseFile
 * fills a new instance from the interface file, then hands it to parseStaticRouteFile, which
 * groups numbered ADDRESS/NETMASK/GATEWAY lines by their trailing number (via findRouteIndex) and
 * turns each group into a route through addStaticRoute. writeFile and writeStaticRouteFile write
 * the same state back out, and toXml and toJSON render it in other forms. Setting ipaddr or subnet
 * through their setters recomputes network with generateNetwork.
 */
package wc.utils.network;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DateFormatter2;
import unnamed.NetworkConfigurationException;
import unnamed.StaticRoute;
import unnamed.StringUtil;

import wc.utils.logging.logging;

/**
 * a class to represent how Ethernet devices are starting up
 */
public final class ethernetDeviceConfiguration {

    /**
     * Passed as the source name on every log call made by this class.
     */
    private static final String CURRENT_CLASS_NAME = "ethernetDeviceConfiguration";
    public static final String STATIC_BOOTPROTO = "static";
    public static final String ETHERNET_TYPE = "Ethernet";
    public static final String BRIDGE_TYPE = "Bridge";
    /**
     * A null dynamic value makes writeFile and toXml leave the DYNAMIC entry out entirely.
     */
    public static final String NULL_DYNAMIC = null;
    public static final String DHCP_DYNAMIC = "dhcp";
    /**
     * Key names as they appear before the "=" in the interface file; NETMASK, GATEWAY and ADDRESS
     * are also used as prefixes of the numbered keys in the route file.
     */
    private static final String DEVICE_KEY = "DEVICE";
    private static final String BOOTPROTO_KEY = "BOOTPROTO";
    private static final String BROADCAST_KEY = "BROADCAST";
    private static final String IPADDR_KEY = "IPADDR";
    private static final String NETMASK_KEY = "NETMASK";
    private static final String NETWORK_KEY = "NETWORK";
    private static final String ONBOOT_KEY = "ONBOOT";
    private static final String TYPE_KEY = "TYPE";
    private static final String DYNAMIC_KEY = "DYNAMIC";
    private static final String HWADDR_KEY = "HWADDR";
    private static final String GATEWAY_KEY = "GATEWAY";
    private static final String BRIDGE_KEY = "BRIDGE";
    private static final String IPV6INIT_KEY = "IPV6INIT";
    private static final String ADDRESS_KEY = "ADDRESS";

    /**
     * Starts as an empty string rather than null, so writeFile emits a DEVICE line even when no
     * device was ever set or parsed.
     */
    private String device = "";
    private String bootproto = null;
    private String broadcast = null;

    private String ipaddr = null;

    /**
     * Held under the name subnet but read from and written to the NETMASK key.
     */
    private String subnet = null;
    /**
     * Derived from ipaddr and subnet by generateNetwork whenever either setter runs, but parseFile
     * and networkSet store it as given.
     */
    private String network = null;
    private String onboot = "yes";

    private String type = ethernetDeviceConfiguration.ETHERNET_TYPE;
    private String dynamic = ethernetDeviceConfiguration.NULL_DYNAMIC;
    private String hwaddr = null;
    private String gateway = null;
    private String bridge = null;
    /**
     * Defaults to "no", but writeFile writes it only when bridge is non-null.
     */
    private String ipv6init = "no";

    /**
     * Created in the constructor and only ever cleared afterwards, never replaced, so the other
     * methods can iterate it without a null check.
     */
    private ArrayList<StaticRoute> staticRoutes = null;

    public ethernetDeviceConfiguration() {
        this.staticRoutes = new ArrayList<StaticRoute>();
    }

    /**
     * Returns null when fileName does not exist, and in that case the route file is not read at
     * all. Lines are split at the first "=", so "KEY=a=b" gives key KEY and value "a=b". Keys and
     * values are not trimmed or unquoted, unknown keys are ignored, and a key that repeats keeps
     * its last value.
     */
    public static ethernetDeviceConfiguration parseFile(String fileName, String staticRouteFile) throws NetworkConfigurationException {
        ethernetDeviceConfiguration retVal = null;
        try {
            File target = new File(fileName);
            if (target.exists() == true) {
                retVal = new ethernetDeviceConfiguration();
                BufferedReader bReader = new BufferedReader(new InputStreamReader(new FileInputStream(target)));
                String line = null;
                while ((line = bReader.readLine()) != null) {
                    // Only a "#" in the very first column marks a comment; an indented "#" line is
                    // parsed like any other.
                    if (line.startsWith("#") == false) {
                        int index = line.indexOf("=");
                        if (index > -1) {
                            String key = line.substring(0, index);
                            String value = line.substring(index + 1);
                            if (key.equals(ethernetDeviceConfiguration.DEVICE_KEY)) {
                                retVal.device = value;
                            } else if (key.equals(ethernetDeviceConfiguration.BOOTPROTO_KEY)) {
                                retVal.bootproto = value;
                            } else if (key.equals(ethernetDeviceConfiguration.BROADCAST_KEY)) {
                                retVal.broadcast = value;
                            } else if (key.equals(ethernetDeviceConfiguration.IPADDR_KEY)) {
                                retVal.ipaddr = value;
                            } else if (key.equals(ethernetDeviceConfiguration.NETMASK_KEY)) {
                                retVal.subnet = value;
                            } else if (key.equals(ethernetDeviceConfiguration.NETWORK_KEY)) {
                                retVal.network = value;
                            } else if (key.equals(ethernetDeviceConfiguration.ONBOOT_KEY)) {
                                retVal.onboot = value;
                            } else if (key.equals(ethernetDeviceConfiguration.TYPE_KEY)) {
                                retVal.type = value;
                            } else if (key.equals(ethernetDeviceConfiguration.DYNAMIC_KEY)) {
                                retVal.dynamic = value;
                            } else if (key.equals(ethernetDeviceConfiguration.HWADDR_KEY)) {
                                retVal.hwaddr = value;
                            } else if (key.equals(ethernetDeviceConfiguration.GATEWAY_KEY)) {
                                retVal.gateway = value;
                            } else if (key.equals(ethernetDeviceConfiguration.BRIDGE_KEY)) {
                                retVal.bridge = value;
                            } else if (key.equals(ethernetDeviceConfiguration.IPV6INIT_KEY)) {
                                retVal.ipv6init = value;
                            }
                        }
                    }
                }
                bReader.close();
                // Routes are attached only after the interface file has been read fully, so the
                // device name is already set when staticRouteSet logs each added route.
                parseStaticRouteFile(retVal, staticRouteFile);
            }
        } catch (IOException e) {
            // Read failures reach the caller as a NetworkConfigurationException carrying only the
            // original message.
            throw new NetworkConfigurationException(e.getMessage());
        }
        return retVal;
    }

    /**
     * Does nothing when the file is missing or target is null, and logs rather than throws read
     * errors. Consecutive lines with the same trailing number form one route. For example,
     * ADDRESS0, NETMASK0 and GATEWAY0 are collected, then reading ADDRESS1 (index 1, last 0)
     * flushes route 0 before route 1 starts. If the same number reappears after a different one,
     * it starts a second route.
     */
    public static void parseStaticRouteFile(ethernetDeviceConfiguration target, String fileName) {
        BufferedReader bReader = null;
        try {
            File targetFile = new File(fileName);
            if (targetFile.exists() == true && target != null) {
                String lastAddress = null;
                String lastGateway = null;
                String lastNetmask = null;
                // -1 means no group has been started yet, so the first keyed line never triggers a
                // flush.
                int lastIndex = -1;
                bReader = new BufferedReader(new InputStreamReader(new FileInputStream(targetFile)));
                String line = null;
                while ((line = bReader.readLine()) != null) {
                    if (line.startsWith("#") == false) {
                        int assignIndex = line.indexOf("=");
                        if (assignIndex > -1) {
                            String key = line.substring(0, assignIndex);
                            String value = line.substring(assignIndex + 1);
                            int currentIndex = findRouteIndex(key);
                            // A key without a numeric suffix makes findRouteIndex return -1, which
                            // this check treats like the start of the file, so the next line never
                            // flushes the group that key was placed in.
                            if (lastIndex != -1 && lastIndex != currentIndex) {
                                addStaticRoute(target, lastAddress, lastGateway, lastNetmask);
                                lastAddress = null;
                                lastGateway = null;
                                lastNetmask = null;
                            }
                            lastIndex = currentIndex;
                            // Prefix matching lets "ADDRESS3" and "ADDRESS12" both fill the
                            // address slot; a key matching none of the prefixes still changes
                            // lastIndex and so can split groups.
                            if (key.startsWith(ethernetDeviceConfiguration.ADDRESS_KEY)) {
                                lastAddress = value;
                            } else if (key.startsWith(ethernetDeviceConfiguration.NETMASK_KEY)) {
                                lastNetmask = value;
                            } else if (key.startsWith(ethernetDeviceConfiguration.GATEWAY_KEY)) {
                                lastGateway = value;
                            }
                        }
                    }
                }
                // Flushes the group still open at end of file; this call runs even when no route
                // line was read, in which case all three values are null.
                addStaticRoute(target, lastAddress, lastGateway, lastNetmask);
            }
        } catch (IOException e) {
            if (logging.getInstance().perrReady() == true) {
                logging.getInstance().perrStackTrace(ethernetDeviceConfiguration.CURRENT_CLASS_NAME, "currentMethod", e);
            }
        } finally {
            if (bReader != null) {
                try {
                    bReader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Walks backwards from the last character to the first non-digit and parses the digits after
     * it through DateFormatter2.parseInt with -1 as its first argument. For example, "GATEWAY12"
     * stops at 'Y' and parses "12". The loop stops before index 0, so when every character after
     * the first is a digit, as in "A12", the result stays -1.
     */
    private static int findRouteIndex(String key) {
        int retVal = -1;
        for (int i = key.length() - 1; i != 0; --i) {
            if (StringUtil.isDigitChar(key.charAt(i)) == false) {
                retVal = DateFormatter2.parseInt(-1, key.substring(i + 1));
                break;
            }
        }
        return retVal;
    }

    /**
     * Any InvalidParameterException from building or adding the route is logged and dropped, so
     * one bad group does not stop the remaining routes from being parsed. Note the argument order:
     * address, gateway, netmask.
     */
    public static void addStaticRoute(ethernetDeviceConfiguration target, String address, String gateway, String netmask) {
        try {
            target.staticRouteSet(new StaticRoute(address, gateway, netmask));
        } catch (InvalidParameterException e) {
            if (logging.getInstance().perrReady() == true) {
                logging.getInstance().perrStackTrace(ethernetDeviceConfiguration.CURRENT_CLASS_NAME, "currentMethod", e);
            }
        }
    }

    /**
     * Overwrites the file with one KEY=value line per non-null field in a fixed order. NETWORK,
     * BROADCAST and DYNAMIC appear only when set.
     */
    public void writeFile(String fileName) throws NetworkConfigurationException {
        try {
            File file = new File(fileName);
            PrintWriter pWriter = new PrintWriter(new FileOutputStream(file), true);
            if (this.device != null) {
                pWriter.println(ethernetDeviceConfiguration.DEVICE_KEY + "=" + this.device);
            }
            if (this.bootproto != null) {
                pWriter.println(ethernetDeviceConfiguration.BOOTPROTO_KEY + "=" + this.bootproto);
            }
            if (this.broadcast != null) {
                pWriter.println(ethernetDeviceConfiguration.BROADCAST_KEY + "=" + this.broadcast);
            }
            if (this.ipaddr != null) {
                pWriter.println(ethernetDeviceConfiguration.IPADDR_KEY + "=" + this.ipaddr);
            }
            if (this.subnet != null) {
                pWriter.println(ethernetDeviceConfiguration.NETMASK_KEY + "=" + this.subnet);
            }
            if (this.network != null) {
                pWriter.println(ethernetDeviceConfiguration.NETWORK_KEY + "=" + this.network);
            }
            if (this.onboot != null) {
                pWriter.println(ethernetDeviceConfiguration.ONBOOT_KEY + "=" + this.onboot);
            }
            if (this.type != null) {
                pWriter.println(ethernetDeviceConfiguration.TYPE_KEY + "=" + this.type);
            }
            if (this.dynamic != null) {
                pWriter.println(ethernetDeviceConfiguration.DYNAMIC_KEY + "=" + this.dynamic);
            }
            if (this.hwaddr != null) {
                pWriter.println(ethernetDeviceConfiguration.HWADDR_KEY + "=" + this.hwaddr);
            }
            // GATEWAY is written only when bootproto is exactly "static" (case-sensitive). A
            // configuration with BOOTPROTO=dhcp and a gateway therefore loses the gateway when
            // parsed and written again.
            if (this.gateway != null && ethernetDeviceConfiguration.STATIC_BOOTPROTO.equals(this.bootproto) == true) {
                pWriter.println(ethernetDeviceConfiguration.GATEWAY_KEY + "=" + this.gateway);
            }

            if (this.bridge != null) {
                pWriter.println(ethernetDeviceConfiguration.BRIDGE_KEY + "=" + this.bridge);
            }
            // IPV6INIT is tied to the presence of a bridge, not to its own value.
            if (this.bridge != null) {
                pWriter.println(ethernetDeviceConfiguration.IPV6INIT_KEY + "=" + this.ipv6init);
            }
            // PrintWriter reports no exceptions itself, so the writer is closed first and
            // checkError then reports any write or flush failure.
            pWriter.close();
            if (pWriter.checkError())
                throw new NetworkConfigurationException("Unable to write config file " + file);
        } catch (IOException e) {
            // Only a failure to open the output file arrives here; later write errors come through
            // checkError above.
            throw new NetworkConfigurationException(e.getMessage());
        }
    }

    /**
     * Routes are renumbered from 0 in list order with no regard to the numbers they were parsed
     * with; for example, routes read as ADDRESS3 and ADDRESS7 are written as ADDRESS0 and
     * ADDRESS1. Each route ends with a blank line, which parseStaticRouteFile skips because it has
     * no "=". Errors are logged, not thrown.
     */
    public void writeStaticRouteFile(String fileName) {
        PrintWriter pWriter = null;
        try {
            File targetFile = new File(fileName);
            if (this.staticRoutes.isEmpty() == false) {
                pWriter = new PrintWriter(new FileOutputStream(targetFile), true);
                int index = 0;
                for (Iterator<StaticRoute> rIterator = this.staticRoutes.iterator(); rIterator.hasNext();) {
                    StaticRoute current = rIterator.next();
                    pWriter.println(ethernetDeviceConfiguration.ADDRESS_KEY + index + "=" + current.getAddress());
                    pWriter.println(ethernetDeviceConfiguration.GATEWAY_KEY + index + "=" + current.getGateway());
                    pWriter.println(ethernetDeviceConfiguration.NETMASK_KEY + index + "=" + current.getNetmask());
                    pWriter.println();
                    ++index;
                }
                if (logging.getInstance().pminReady() == true) {
                    logging.getInstance().pmin(ethernetDeviceConfiguration.CURRENT_CLASS_NAME, "writeStaticRouteFile", "Wrote (" + fileName + ") with (" + this.staticRoutes.size() + ") entries.");
                }
            } else {
                // With no routes, the file is removed instead of being left empty. On the next
                // parseFile, parseStaticRouteFile then finds no file and adds nothing.
                targetFile.delete();
                if (logging.getInstance().pminReady() == true) {
                    logging.getInstance().pmin(ethernetDeviceConfiguration.CURRENT_CLASS_NAME, "writeStaticRouteFile", "Deleted (" + fileName + ") because no static route entries");
                }
            }
        } catch (IOException e) {
            if (logging.getInstance().perrReady() == true) {
                logging.getInstance().perrStackTrace(ethernetDeviceConfiguration.CURRENT_CLASS_NAME, "currentMethod", e);
            }
        } finally {
            if (pWriter != null) {
                pWriter.close();
            }
        }
    }

    /**
     * Builds an XML fragment with no enclosing element: a <set name="value"/> line indented by two
     * tabs for each non-null field, then each route's own XML indented by three tabs. Broadcast
     * and gateway are not included. Values are appended as they are.
     */
    public String toXml() {
        StringBuffer retBuff = new StringBuffer();
        if (this.device != null) {
            retBuff.append("\t\t").append("<set ").append("device").append("=\"").append(this.device).append("\"/>").append("\n");
        }
        if (this.bootproto != null) {
            retBuff.append("\t\t").append("<set ").append("bootproto").append("=\"").append(this.bootproto).append("\"/>").append("\n");
        }
        if (this.ipaddr != null) {
            retBuff.append("\t\t").append("<set ").append("ipaddr").append("=\"").append(this.ipaddr).append("\"/>").append("\n");
        }
        if (this.subnet != null) {
            retBuff.append("\t\t").append("<set ").append("subnet").append("=\"").append(this.subnet).append("\"/>").append("\n");
        }
        if (this.network != null) {
            retBuff.append("\t\t").append("<set ").append("network").append("=\"").append(this.network).append("\"/>").append("\n");
        }
        if (this.onboot != null) {
            retBuff.append("\t\t").append("<set ").append("onboot").append("=\"").append(this.onboot).append("\"/>").append("\n");
        }
        if (this.type != null) {
            retBuff.append("\t\t").append("<set ").append("type").append("=\"").append(this.type).append("\"/>").append("\n");
        }
        if (this.dynamic != null) {
            retBuff.append("\t\t").append("<set ").append("dynamic").append("=\"").append(this.dynamic).append("\"/>").append("\n");
        }
        if (this.hwaddr != null) {
            retBuff.append("\t\t").append("<set ").append("hwaddr").append("=\"").append(this.hwaddr).append("\"/>").append("\n");
        }
        if (this.bridge != null) {
            retBuff.append("\t\t").append("<set ").append("bridge").append("=\"").append(this.bridge).append("\"/>").append("\n");
        }
        if (this.ipv6init != null) {
            retBuff.append("\t\t").append("<set ").append("ipv6init").append("=\"").append(this.ipv6init).append("\"/>").append("\n");
        }

        for (Iterator<StaticRoute> rIterator = this.staticRoutes.iterator(); rIterator.hasNext();) {
            retBuff.append(rIterator.next().toXml("\t\t\t"));
        }
        return retBuff.toString();
    }

    /**
     * this method will take the value in ipaddr and subnet
     * and build the value in network
     */
    public void generateNetwork() {
        if (this.ipaddr != null && this.subnet != null) {
            StringTokenizer ipTokenizer = new StringTokenizer(this.ipaddr, ".");
            StringTokenizer subnetTokenizer = new StringTokenizer(this.subnet, ".");
            StringBuffer networkBuffer = new StringBuffer();
            // When the counts differ, only the shorter one is used; for example, a four-part
            // address with mask "255.255" gives a two-part network such as "192.168".
            int min = Math.min(ipTokenizer.countTokens(), subnetTokenizer.countTokens());
            for (int i = 0; i < min; ++i) {
                int ip = DateFormatter2.parseInt(-1, ipTokenizer.nextToken());
                int subnet = DateFormatter2.parseInt(-1, subnetTokenizer.nextToken());
                // A part that parseInt returns as -1 produces "0" in that position instead of a
                // masked value.
                if (ip != -1 && subnet != -1) {
                    networkBuffer.append(ip & subnet);
                } else {
                    networkBuffer.append("0");
                }
                if (i != min - 1) {
                    networkBuffer.append(".");
                }
            }
            this.network = networkBuffer.toString();
        } else {
            this.network = null;
        }
    }

    /**
     * The ip and device keys are always put, the gateway key is put only when a gateway is set,
     * and routes follow list order as an array of each route's toJson() output.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject retVal = new JSONObject();
        retVal.put("ip", this.ipaddrGet());
        retVal.put("device", this.deviceGet());
        if (this.gatewayGet() != null) {
            retVal.put("gateway", this.gatewayGet());
        }
        JSONArray routesArray = new JSONArray();
        for (Iterator<StaticRoute> rIT = this.staticRoutes.iterator(); rIT.hasNext();) {
            routesArray.put(rIT.next().toJson());
        }
        retVal.put("routes", routesArray);
        return retVal;
    }

    public String deviceGet() {
        return this.device;
    }

    public String bootprotoGet() {
        return this.bootproto;
    }

    public String broadcastGet() {
        return this.broadcast;
    }

    public String ipaddrGet() {
        return this.ipaddr;
    }

    public String subnetGet() {
        return this.subnet;
    }

    public String networkGet() {
        return this.network;
    }

    public String onbootGet() {
        return this.onboot;
    }

    public String typeGet() {
        return this.type;
    }

    public String dynamicGet() {
        return this.dynamic;
    }

    public String hwaddrGet() {
        return this.hwaddr;
    }

    public String gatewayGet() {
        return this.gateway;
    }

    public String bridgeGet() {
        return this.bridge;
    }

    public String ipv6initGet() {
        return this.ipv6init;
    }

    /**
     * Appends the route without checking for duplicates. It is used both by parsing (through
     * addStaticRoute) and by callers building a configuration directly.
     */
    public void staticRouteSet(StaticRoute route) {
        this.staticRoutes.add(route);
        if (logging.getInstance().pminReady() == true) {
            logging.getInstance().pmin(ethernetDeviceConfiguration.CURRENT_CLASS_NAME, "staticRouteSet", "Added to (" + this.device + ")-> (" + route + ")");
        }
    }

    public void deviceSet(String device) {
        this.device = device;
    }

    public void bootprotoSet(String bootproto) {
        this.bootproto = bootproto;
    }

    public void broadcastSet(String broadcast) {
        this.broadcast = broadcast;
    }

    /**
     * Also overwrites network with a value recomputed from the new address and the current subnet.
     * A network set earlier through networkSet is lost, so call networkSet afterwards if an
     * explicit value must be kept.
     */
    public void ipaddrSet(String ipaddr) {
        this.ipaddr = ipaddr;
        generateNetwork();
    }

    public void subnetSet(String subnet) {
        this.subnet = subnet;
        // Recomputes network in the same way as ipaddrSet; with a null subnet, network becomes
        // null.
        generateNetwork();
    }

    public void networkSet(String network) {
        this.network = network;
    }

    public void onbootSet(String onboot) {
        this.onboot = onboot;
    }

    public void typeSet(String type) {
        this.type = type;
    }

    public void dynamicSet(String dynamic) {
        this.dynamic = dynamic;
    }

    public void hwaddrSet(String hwaddr) {
        this.hwaddr = hwaddr;
    }

    /**
     * The stored gateway is written to the interface file only when bootproto is "static"; toJSON
     * includes it regardless of bootproto.
     */
    public void gatewaySet(String gateway) {
        this.gateway = gateway;
        if (logging.getInstance().pdebugReady() == true) {
            logging.getInstance().pdebug(ethernetDeviceConfiguration.CURRENT_CLASS_NAME, "gatewaySet", "Setting gateway to:(" + gateway + ")");
        }
    }

    public void bridgeSet(String bridge) {
        this.bridge = bridge;
    }

    public void ipv6initSet(String ipv6init) {
        this.ipv6init = ipv6init;
    }

    /**
     * Logs the current route list, then empties it in place. Views returned earlier by
     * staticRouteGet then show the empty list.
     */
    public void staticRouteReset() {
        if (logging.getInstance().pmedReady() == true) {
            logging.getInstance().pmed(ethernetDeviceConfiguration.CURRENT_CLASS_NAME, "staticRouteSet", "CLEARING (" + this.staticRoutes + ")");
        }

        this.staticRoutes.clear();
    }

    /**
     * The view reflects the live list, so later staticRouteSet or staticRouteReset calls show
     * through it, while callers cannot modify the list through it.
     */
    public List<StaticRoute> staticRouteGet() {
        return Collections.unmodifiableList(this.staticRoutes);
    }
}
