package wc.utils.network;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import unnamed.NetworkConfigurationException;

/**
 * Provides ability to read and write DNS configuration and auxiliary data.<br>
*/
public final class dnsConfiguration {

    /**
     * Class name for logging.<br>
     */
	private static final String CURRENT_CLASS_NAME = "dnsConfiguration";


    // private

    /**
     * Constant for name server key indicator.<br>
     * <p>Value is <code>nameserver</code>.<br>
     */
    private static final String NAMESERVER_KEY = "nameserver";


    /**
     * Constant for domain key indicator.<br>
     * <p>Value is <code>domain</code>.<br>
     */
    private static final String DOMAIN_KEY = "domain";


    /**
     * Indicates primary DNS server IP address.<br>
     */
    private String primary;


    /**
     * Indicates secondary DNS server IP address.<br>
     */
    private String secondary;


    /**
     * Indicates tertiary DNS server IP address.<br>
     */
    private String tertiary;


    /**
     * Indicates host system domain.<br>
     */
    private String domain;


    /**
     * Constructor.
     */
    public dnsConfiguration() {
        // Every field starts as null, which means "not set" to parseFile, writeFile and toXml.
        primary = secondary = tertiary = domain = null;
    }


    /**
     * Parses and reads DNS configuration from a valid config file from the given a {@link String} path.<br>
     * @param filePath file path of config file to read
     * @return a new {@link dnsConfiguration} object containing parsed data
     * @throws NetworkConfigurationException if exception occurs reading config file
     */
	public static dnsConfiguration parseFile(String filePath) throws NetworkConfigurationException {
        dnsConfiguration dns = new dnsConfiguration();

        try {
            File configFile = new File(filePath);
            FileInputStream fileInputStream = new FileInputStream(configFile);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            BufferedReader in = new BufferedReader(inputStreamReader);

            String line;
            while ((line = in.readLine()) != null) {
                // Comment lines are skipped. Only lines that start with the keyword are read, so
                // lines with leading whitespace are ignored.
                if (!line.startsWith("#")) {
                    // This is a prefix test, so a line such as "nameserverX" also matches and
                    // yields "X" after trimming.
                    if (line.startsWith(NAMESERVER_KEY)) {
                        // Name servers fill the primary, secondary and tertiary slots in file
                        // order. A fourth and any later name server is dropped.
                        if (dns.primaryGet() == null)
                            dns.primarySet(line.substring(NAMESERVER_KEY.length()).trim());
                        else if (dns.secondaryGet() == null)
                            dns.secondarySet(line.substring(NAMESERVER_KEY.length()).trim());
                        else if (dns.tertiaryGet() == null)
                            dns.tertiarySet(line.substring(NAMESERVER_KEY.length()).trim());
                    } else if (line.startsWith(DOMAIN_KEY)) {
                        // If the domain appears more than once, the last occurrence wins.
                        dns.domainSet(line.substring(DOMAIN_KEY.length()).trim());
                    }
                }
            }
            in.close();
        } catch (IOException ioe) {
            throw new NetworkConfigurationException(ioe.getMessage());
        }

        return dns;
    }


    /**
     * Writes valid config file given a {@link String} path.<br>
     * @param filePath file path of config file to write to
     * @throws NetworkConfigurationException if exception occurs writing config file
     */
	public void writeFile(String filePath) throws NetworkConfigurationException {
        try {
            File file = new File(filePath);
            FileOutputStream stream = new FileOutputStream(file);
            PrintWriter out = new PrintWriter(stream,true);

            // The domain is written first, then the name servers in priority order, so parsing the
            // file again refills the same slots. Null fields are left out.
            if (domain != null)
                out.println(DOMAIN_KEY + " " + domain);
            if (primary != null)
                out.println(NAMESERVER_KEY + " " + primary);
            if (secondary != null)
                out.println(NAMESERVER_KEY + " " + secondary);
            if (tertiary != null)
                out.println(NAMESERVER_KEY + " " + tertiary);

            out.close();
            if (out.checkError())
                throw new NetworkConfigurationException("Unable to write config file " + filePath);
        } catch (IOException ioe) {
            throw new NetworkConfigurationException(ioe.getMessage());
        }
    }


    /**
     * Returns this object in xml format.<br>
     * @return xml string
     */
	public String toXml() {
        StringBuffer result = new StringBuffer();

        // Fields that are null are left out, so a new object with nothing set produces an empty
        // string.
        if (domain != null)
            result.append("\t\t").append("<set domain=\"").append(domain).append("\"/>").append("\n");
        if (primary != null)
            result.append("\t\t").append("<set primary=\"").append(primary).append("\"/>").append("\n");
        if (secondary != null)
            result.append("\t\t").append("<set secondary=\"").append(secondary).append("\"/>").append("\n");
        if (tertiary != null)
            result.append("\t\t").append("<set tertiary=\"").append(tertiary).append("\"/>").append("\n");

        return result.toString();
    }


    /**
     * Returns primary DNS server IP address or null if not set.<br>
     * @return primary DNS server IP address or null of not set
     */
	public String primaryGet() {
        return primary;
    }


    /**
     * Returns secondary DNS server IP address or null if not set.<br>
     * @return secondary DNS server IP address or null if not set
     */
	public String secondaryGet() {
        return secondary;
    }


    /**
     * Returns tertiary DNS server IP address or null if not set.<br>
     * @return tertiary DNS server IP address or null if not set
     */
	public String tertiaryGet() {
        return tertiary;
    }


    /**
     * Returns domain name of host or null if not set.<br>
     * @return domain name of host or null if not set
     */
	public String domainGet() {
        return domain;
    }


     /**
     * Sets primary DNS server IP address.<br>
     * @param ip primary DNS server IP address
     */
	public void primarySet(String ip) {
        primary = ip;
    }


     /**
     * Sets secondary DNS server IP address.<br>
     * @param ip secondary DNS server IP address
     */
	public void secondarySet(String ip) {
        secondary = ip;
    }


    /**
     * Sets tertiary DNS server IP address.<br>
     * @param ip tertiary DNS server IP address
     */
	public void tertiarySet(String ip) {
        tertiary = ip;
    }


    /**
     * Sets domain name of host system.<br>
     * @param name of domain name
     */
	public void domainSet(String name) {
        domain = name;
    }
    
}
