package wc.utils.network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import unnamed.NetworkConfigurationException;

/**
 * Provides ability to read and write DHCP configuration and auxiliary data.<br>
*/
public final class dhcpConfiguration {

    /**
     * Class name for logging.<br>
     */
	private static final String CURRENT_CLASS_NAME = "dhcpConfiguration";


    // private

    /**
     * Indicates if this device is running as a dhcp server.<br>
     */
    private boolean server;


    /**
     * Constructor.<br>
     */
    public dhcpConfiguration() {
        server = false;
    }


    /**
     * Returns this object in xml format.<br>
     * @return xml string
     */
	public String toXml() {
        StringBuffer result = new StringBuffer();

        // Only the server flag is written out; the file contents come from writeFile.
        result.append("\t\t").append("<set server=\"").append(server).append("\"/>").append("\n");

        return result.toString();
    }


    /**
     * Writes valid config file given a {@link String} path.<br>
     * @param filePath file path of config file to write to
     * @param ethernetDevice Ethernet device to retrieve ip addresses
     * @param dns DNS object containing ip address of DNS servers
     * @throws NetworkConfigurationException if exception occurs writing config file
     */
	public void writeFile(String filePath, ethernetDeviceConfiguration ethernetDevice, dnsConfiguration dns) throws NetworkConfigurationException {
        // If the device has no IP address, nothing is written and any existing file is left
        // unchanged.
        if (ethernetDevice.ipaddrGet() != null) {
            try {
                File file = new File(filePath);
                FileOutputStream stream = new FileOutputStream(file);
                PrintWriter out = new PrintWriter(stream,true);
                
                out.println("ddns-update-style ad-hoc;");
                // The device's own address is announced as the default router.
                out.println("option routers " + ethernetDevice.ipaddrGet() + ";");
                
                // The name-server line is written only if at least one server is set. Servers that
                // are null are skipped, and a comma is placed only between servers that are
                // present, for example "a, c" when only the primary and tertiary are set.
                if (dns.primaryGet() != null || dns.secondaryGet() != null || dns.tertiaryGet() != null) {
                    out.print("option domain-name-servers ");
                    boolean nameServer = false;
                    if (dns.primaryGet() != null) {
                        out.print(dns.primaryGet());
                        nameServer = true;
                    }
                    if (dns.secondaryGet() != null) {
                        if (nameServer)
                            out.print(", ");
                        out.print(dns.secondaryGet());
                        nameServer = true;
                    }
                    if (dns.tertiaryGet() != null) {
                        if (nameServer)
                            out.print(", ");
                        out.print(dns.tertiaryGet());
                    }
                    out.println(";");
                }

                // The subnet block is written only when the address has exactly four dotted parts.
                // Otherwise the file holds only the header lines.
                String classB = classBNetworkGet(ethernetDevice.ipaddrGet());
                if (classB != null) {
                    out.println("subnet " + classB + ".0.0 " + "netmask " + "255.255.0.0 {");

                    // The device's own address is left out of the ranges.
                    String[] own = ethernetDevice.ipaddrGet().split("\\.");
                    for (int i=0;i<255;i++) {
                        if (own[2].equals(String.valueOf(i))) {
                            int host = Integer.parseInt(own[3]);
                            if (host > 1)
                                out.println("	range " + classB + "." + i + ".1 " + classB + "." + i + "." + (host - 1) + ";");
                            if (host < 254)
                                out.println("	range " + classB + "." + i + "." + (host + 1) + " " + classB + "." + i + ".254;");
                        } else
                            out.println("	range " + classB + "." + i + ".1 " + classB + "." + i + ".254;");
                    }

                    out.println("}");
                }

                out.close();
                if (out.checkError())
                    throw new NetworkConfigurationException("Unable to write config file " + filePath);
            } catch (IOException ioe) {
                throw new NetworkConfigurationException(ioe.getMessage());
            }
        }
    }


    /**
     * Converts given ip address to class B base network ip.<br>
     * ex: 192.168.1.1 returns 192.168<br>
     * @param ip ip address to parse
     * @return string base network ip
     */
    public String classBNetworkGet(String ip) {
        String[] token = ip.split("\\.");
        System.out.println(token[0]);
        return (token.length == 4) ? token[0] + "." + token[1] : null;
    }


    /**
     * Indicates if this device is running as a dhcp server.<br>
     * @return true if device is running as dhcp server
     */
	public boolean serverGet() {
        return server;
    }


    /**
     * Sets if this device is running as a dhcp server.<br>
     * @param flag false by default, indicate if this device is running as a dhcp server
     */
	public void serverSet(boolean flag) {
        server = flag;
    }     


    /**
     * Sets if this device is running as a dhcp server given a string value.<br>
     * @param value string value for dhcp enable server
     */
	public void serverSet(String value) {
        // Any text other than "true", ignoring case, turns the server off. A null value throws
        // NullPointerException.
        server = value.equalsIgnoreCase("true");
    }
}
