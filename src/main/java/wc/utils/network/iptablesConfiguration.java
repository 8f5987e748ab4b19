/*
 * Generates a /bin/sh script of iptables commands from a set of boolean switches, a chain name,
 * interface configurations and a list of NAT rules, and also renders the settings as XML set
 * elements or JSON. Callers set the fields through the typed or string setters, then call
 * writeFile, which streams the script top to bottom: flushes and default policies, the Protocols
 * chain hook, masquerading, proxy bypass and port 80 redirection, IP forwarding, per-rule DNAT,
 * input allowances and a bridge default route. Each value taken from configuration objects passes
 * through shellQuote before it is placed into a command template.
 */
package wc.utils.network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.List;

import org.json.JSONObject;

import unnamed.NatRule;
import unnamed.NetworkConfigurationException;
import unnamed.ProxySettingsManager;

import wc.utils.logging.logging;
import wc.utils.utilProperties;

/**
 * This is the IP Tables Configuration File
 */
public final class iptablesConfiguration
{
   /** Fields */
   private static final String CURRENT_CLASS_NAME = "iptablesConfiguration";

   /**
    * Writing 1 or 0 into this proc entry switches kernel IPv4 forwarding on or off; writeFile
    * emits exactly one of the two lines.
    */
   public static final String IP_FORWARD_ON = "echo 1 > /proc/sys/net/ipv4/ip_forward";
   public static final String IP_FORWARD_OFF = "echo 0 > /proc/sys/net/ipv4/ip_forward";
   /**
    * In the DNAT templates {0} is the destination address matched, {1} the address traffic is
    * rewritten to, and the last placeholder ({2} here, {4} in the port forms) takes the interface
    * selector that precedes eth1.
    */
   public static final String TCP_DNAT = "/sbin/iptables --table nat --append PREROUTING --protocol tcp {2} eth1 --destination {0} --jump DNAT --to-destination {1}";
   /**
    * Single-port form: {2} is the original destination port and {3} the new port, appended to the
    * target as address:port.
    */
   public static final String TCP_DNAT_PORT_SINGLE = "/sbin/iptables --table nat --append PREROUTING --protocol tcp {4} eth1 --destination {0} --destination-port {2} --jump DNAT --to-destination {1}:{3}";
   /**
    * Range form: {2} and {3} are the two ends of the matched port range, and the target names only
    * an address, so DNAT keeps each packet's destination port.
    */
   public static final String TCP_DNAT_PORT_RANGE = "/sbin/iptables --table nat --append PREROUTING --protocol tcp {4} eth1 --destination {0} --destination-port {2}:{3} --jump DNAT --to-destination {1}";
   public static final String UDP_DNAT = "/sbin/iptables --table nat --append PREROUTING --protocol udp {2} eth1 --destination {0} --jump DNAT --to-destination {1}";
   public static final String UDP_DNAT_PORT_SINGLE = "/sbin/iptables --table nat --append PREROUTING --protocol udp {4} eth1 --destination {0} --destination-port {2} --jump DNAT --to-destination {1}:{3}";
   public static final String UDP_DNAT_PORT_RANGE = "/sbin/iptables --table nat --append PREROUTING --protocol udp {4} eth1 --destination {0} --destination-port {2}:{3}  --jump DNAT --to-destination {1}";
   /**
    * Rewrites the source address of packets leaving through eth1 to that interface's own address.
    */
   public static final String MASQ = "/sbin/iptables --table nat --append POSTROUTING --out-interface eth1 --jump MASQUERADE";
   /**
    * Both bypass templates ACCEPT in nat PREROUTING, which ends nat processing for the packet;
    * TCP_BYPASS matches on destination {0}, TCP_BYPASS_REDIRECT on source {0}, with {1} the port
    * and {2} the interface selector.
    */
   public static final String TCP_BYPASS = "/sbin/iptables --table nat --append PREROUTING --protocol tcp {2} eth0 --dst {0} --destination-port {1} --jump ACCEPT";
   public static final String TCP_BYPASS_REDIRECT = "/sbin/iptables --table nat --append PREROUTING --protocol tcp {2} eth0 --src {0} --destination-port {1} --jump ACCEPT";
   /**
    * Traffic arriving on eth0 for port {1} whose destination is not {0} is redirected to local
    * port {2}; writeFile supplies the device address, 80 and 8080.
    */
   public static final String TCP_REDIRECT = "/sbin/iptables --table nat --append PREROUTING --protocol tcp {3} eth0 ! --destination {0} --destination-port {1} --jump REDIRECT --to-ports {2}";
   public static final String ALLOW_TCP_PORT_TRAFFIC = "/sbin/iptables --append INPUT --protocol tcp --in-interface eth1 --dport {2} --jump ACCEPT";
   public static final String ALLOW_UDP_PORT_TRAFFIC = "/sbin/iptables --append INPUT --protocol udp --in-interface eth1 --dport {2} --jump ACCEPT";
   public static final String ALLOW_TCP_PORT_RANGE = "/sbin/iptables --append INPUT --protocol tcp --in-interface eth1 --dport {2}:{3} --jump ACCEPT";
   public static final String ALLOW_UDP_PORT_RANGE = "/sbin/iptables --append INPUT --protocol udp --in-interface eth1 --dport {2}:{3} --jump ACCEPT";
   public static final String ALLOW_TCP_ALL = "/sbin/iptables --append INPUT --protocol tcp --in-interface eth1 --jump ACCEPT";
   public static final String ALLOW_UDP_ALL = "/sbin/iptables --append INPUT --protocol tcp --in-interface eth1 --jump ACCEPT";
   /**
    * ALLOW_INPUT_FROM_LAN and ALLOW_INPUT_CONN_EST take only the interface selector as {0}.
    */
   public static final String ALLOW_INPUT_FROM_LAN = "/sbin/iptables --append INPUT --protocol ALL {0} eth0 --jump ACCEPT";
   public static final String ALLOW_INPUT_FROM_DMZ = "/sbin/iptables --append INPUT --protocol ALL --in-interface eth2 --jump ACCEPT";
   public static final String ALLOW_INPUT_FROM_LO = "/sbin/iptables --append INPUT --protocol ALL --in-interface lo --jump ACCEPT";
   public static final String ALLOW_INPUT_CONN_EST = "/sbin/iptables --append INPUT --protocol ALL {0} eth1 -m state --state ESTABLISHED,RELATED --jump ACCEPT";
   public static final String ALLOW_WC_BACK_DOOR = "/sbin/iptables --append INPUT --protocol ALL --in-interface eth1 -s 203.0.113.160/27 --jump ACCEPT";
   public static final String GATEWAY_FOR_BRIDGE = "route add default gw {0}";

   /**
    * Interface selectors substituted into templates; the bridge form uses the physdev match so the
    * rule sees the physical port beneath the bridge rather than the bridge device itself.
    */
   public static final String NON_BRIDGE_INPUT = "-i";
   public static final String BRIDGE_INPUT = "-m physdev --physdev-in";

   /** respective field contents */
   private boolean nat;
   private boolean filter;
   private boolean forward;
   private boolean blockIM;
   private boolean secureInput;
   private boolean wcLogin;
   private boolean enabled;

   /**
    * chain that jumps into the Protocols chain
    */
   private String chain;

   /** Constructor */
   public iptablesConfiguration()
   {
      // Defaults give a NAT-ing, forwarding, filtering setup with an ACCEPT input policy, hooked
      // from FORWARD; chainSet falls back to the same FORWARD value when given null.
      nat = true;
      forward = true;
      blockIM = false;
      filter = true;
      secureInput = false;
      wcLogin = false;
      enabled = true;
      chain = "FORWARD";
   }

   /**
    * To XML
    * @return the settings as XML set elements
    */
   public String toXml ()
   {
      // One set element per field, tab-indented and newline-terminated, in a fixed order; values
      // are appended as they are, so the default chain yields <set chain="FORWARD"/>.
      StringBuffer returnValue = new StringBuffer();
      returnValue.append("\t\t").append("<set nat=\"").append(nat).append("\"/>\n");
      returnValue.append("\t\t").append("<set forward=\"").append(forward).append("\"/>\n");
      returnValue.append("\t\t").append("<set blockIM=\"").append(blockIM).append("\"/>\n");
      returnValue.append("\t\t").append("<set filter=\"").append(filter).append("\"/>\n");
      returnValue.append("\t\t").append("<set secureInput=\"").append(secureInput).append("\"/>\n");
      returnValue.append("\t\t").append("<set wcLogin=\"").append(wcLogin).append("\"/>\n");
      returnValue.append("\t\t").append("<set enabled=\"").append(enabled).append("\"/>\n");
      returnValue.append("\t\t").append("<set chain=\"").append(chain).append("\"/>").append("\n");
      return returnValue.toString();
   }

   /**
    * Write the iptables shell script
    * @param filename path of the script to write
    * @param lanDevice
    * @param wanDevice
    * @param brDevice bridge device, or null when not bridged
    * @param networkDevice
    * @param natRules
    * @throws NetworkConfigurationException
    */
   public void writeFile (String filename,
                          ethernetDeviceConfiguration lanDevice,
                          ethernetDeviceConfiguration wanDevice,
                          ethernetDeviceConfiguration brDevice,
                          networkConfiguration networkDevice,
                          List<NatRule> natRules)
      throws NetworkConfigurationException
   {
      // The target file is created or truncated; try-with-resources closes both streams even when
      // a rule throws, and the autoflush writer pushes out each println.
      File file = new File(filename);
      try (FileOutputStream fileOutputStream = new FileOutputStream(file);
           PrintWriter fileWriter = new PrintWriter(fileOutputStream, true))
      {
         Object[] arguments;
         String physdev;
         // physdev fills each template's interface-selector slot; for TCP_DNAT the text "{2} eth1"
         // becomes "-i eth1" unbridged or "-m physdev --physdev-in eth1" bridged.
         if (brDevice != null)
         {
            physdev = BRIDGE_INPUT;
         }
         else
         {
            /** Getting input from physical eth0 */
            physdev = NON_BRIDGE_INPUT;
         }
         /** Write Heading */
         fileWriter.println("#! /bin/sh");
         fileWriter.println("################################################################################");
         fileWriter.println("# Auto Generated IP Tables Script since 23 nov 2010                            #");
         fileWriter.println("################################################################################");

         // Flushing every filter chain and the nat table first lets the script be rerun from an
         // empty state, and it empties Protocols and drops the jump to it so the later
         // delete-chain is allowed; without set -e a failed delete on a first run does not stop
         // the script.
         fileWriter.println("/sbin/iptables --flush");
         fileWriter.println("/sbin/iptables --table nat --flush");
         // A DROP input policy only leaves access open through the ACCEPT rules appended near the
         // end when secureInput is set.
         if (secureInput)
         {
            fileWriter.println("/sbin/iptables --policy INPUT DROP");
         }
         else
         {
            fileWriter.println("/sbin/iptables --policy INPUT ACCEPT");
         }
         fileWriter.println("/sbin/iptables --policy OUTPUT ACCEPT");
         fileWriter.println("/sbin/iptables --policy FORWARD ACCEPT");
         fileWriter.println("/sbin/iptables --delete-chain Protocols");
         fileWriter.println("/sbin/iptables --new-chain Protocols");
         // The configured chain, single-quoted, gets a jump into the fresh Protocols chain so
         // packets traversing it also pass through Protocols.
         fileWriter.println("/sbin/iptables --append " + shellQuote(chain) + " --jump Protocols");

         /**
          * Mask the outgoing traffic
          */
         if (nat && brDevice == null)
         {
            // Masquerading is written only for the routed setup; with a bridge device it is left
            // out even when nat is true.
            fileWriter.println(MASQ);
         }
         if (filter)
         {
            // Bypass ACCEPT rules are appended before the port 80 redirect, because nat PREROUTING
            // stops at the first matching ACCEPT, so bypassed hosts never reach the redirect that
            // follows the two loops.
            String devIp;
            if (brDevice != null)
            {
               devIp = brDevice.ipaddrGet();
            }
            else
            {
               devIp = lanDevice.ipaddrGet();
            }

            /** Create Rules for Bypass URLs */
            for (String url : ProxySettingsManager.getInstance().getBypassUrls())
            {
                // An entry equal to the device's own address gets no bypass rule, since local
                // traffic is already excluded by the redirect's "! --destination" match.
                if (!url.equals(devIp))
                {
                    InetAddress add = null;
                    try
                    {
                        // getByName resolves names and parses literal addresses; a failure raises
                        // UnknownHostException, an IOException, so add stays null.
                        add = InetAddress.getByName(url);
                    }
                    catch (IOException ioEX)    {
                        if (logging.getInstance().perrReady())
                            logging.getInstance().perr(CURRENT_CLASS_NAME, "writeFile", "ERROR: Unable to get host for (" + url + ")." + ioEX);
                    }
                    // A URL that cannot be resolved is skipped, as is one resolving to loopback.
                    if (add == null)
                    {
                        if (logging.getInstance().pdebugReady())
                            logging.getInstance().pdebug(CURRENT_CLASS_NAME, "writeFile", "Skip bypass rule for URL \"" + url + "\" because unable to get host.");
                    }
                    else if (add.isLoopbackAddress())
                    {
                        if (logging.getInstance().pdebugReady())
                            logging.getInstance().pdebug(CURRENT_CLASS_NAME, "writeFile", "Skip bypass rule for local URL \"" + url + "\" because loopback address.");
                    }
                    else
                    {
                        if (logging.getInstance().pdebugReady())
                            logging.getInstance().pdebug(CURRENT_CLASS_NAME, "writeFile", "Adding bypass rule for URL \"" + url + "\".");
                        // The rule carries the original string rather than the resolved address,
                        // with port 80 fixed.
                        fileWriter.println(utilProperties.format(TCP_BYPASS, new Object[]{shellQuote(url), "80", physdev}));
                    }
                }
                else
                {
                    if (logging.getInstance().pdebugReady())
                        logging.getInstance().pdebug(CURRENT_CLASS_NAME, "writeFile", "Skip bypass rule for local URL \"" + url + "\" because local ip address.");
                }
            }

            /** Create Rules for Bypass Addresses */
            for (String ip : ProxySettingsManager.getInstance().getBypassIps())
            {
                if (!ip.equals(devIp))
                {
                    InetAddress add = null;
                    try
                    {
                        add = InetAddress.getByName(ip);
                    }
                    catch (IOException ioEX)    {
                        if (logging.getInstance().perrReady())
                            logging.getInstance().perr(CURRENT_CLASS_NAME, "writeFile", "ERROR: Unable to get host for (" + ip + ")." + ioEX);
                    }
                    // Unlike the URL loop, an address that fails to resolve still gets a rule;
                    // only a confirmed loopback result is skipped.
                    if (add != null && add.isLoopbackAddress())
                    {
                        if (logging.getInstance().pdebugReady())
                            logging.getInstance().pdebug(CURRENT_CLASS_NAME, "writeFile", "Skip bypass redirect rule for local URL \"" + ip + "\" because loopback address.");
                    }
                    else
                    {
                        if (logging.getInstance().pdebugReady())
                            logging.getInstance().pdebug(CURRENT_CLASS_NAME, "writeFile", "Adding bypass redirect rule for URL \"" + ip + "\".");
                        // Matches on source, so requests from this address bypass the redirect
                        // whatever their destination.
                        fileWriter.println(utilProperties.format(TCP_BYPASS_REDIRECT, new Object[]{shellQuote(ip), "80", physdev}));
                    }
                }
                else
                {
                    if (logging.getInstance().pdebugReady())
                        logging.getInstance().pdebug(CURRENT_CLASS_NAME, "writeFile", "Skip bypass redirect rule for local ip \"" + ip + "\" because local ip address.");
                }
            }

            /** TCP Redirection */
            fileWriter.println(utilProperties.format(TCP_REDIRECT, new Object[]{shellQuote(devIp), "80" , "8080", physdev}));
         }
         // The forwarding switch is written on every run, so turning forward off actively disables
         // forwarding rather than leaving the previous kernel setting.
         if (forward)
         {
            fileWriter.println(IP_FORWARD_ON);
         }
         else
         {
            fileWriter.println(IP_FORWARD_OFF);
         }

         /**
          * NAT rules
          */
         for (NatRule nat : natRules)
         {
            // Each rule block opens with a shell comment; carriage returns and newlines in the
            // description become spaces so the text cannot spill onto a command line, and a null
            // description prints as "null".
            fileWriter.println("# Rules For: " + String.valueOf(nat.toDescription()).replaceAll("[\\r\\n]", " "));
            if (logging.getInstance().pdebugReady())
            {
               logging.getInstance().pdebug(CURRENT_CLASS_NAME, "writeFile", "Writing Rule for (" + nat.toDescription() + ")");
            }
            // A rule without its own device matches on the WAN device's address.
            String destIp;
            if (nat.getDevice() == null)
            {
               destIp = shellQuote(wanDevice.ipaddrGet());
            }
            else
            {
               destIp = shellQuote(nat.getDevice().ipaddrGet());
            }
            // Inside this loop the name nat is the rule, shadowing the boolean field.
            String natIp = shellQuote(nat.getIpAddress());
            String orgPort = shellQuote(nat.getOrgPort());
            String newPort = shellQuote(nat.getNewPort());
            /** TCP */
            if (nat.getType() == NatRule.TCP_PORT_FORWARD || nat.getType() == NatRule.TCP_UDP_PORT_FORWARD || nat.getType() == NatRule.TCP_ONE_TO_ONE || nat.getType() == NatRule.TCP_UDP_ONE_TO_ONE)
            {
               // Plain port-forward and one-to-one types rewrite every TCP or UDP packet to natIp;
               // TCP_UDP types satisfy both conditions and emit one line per protocol.
               fileWriter.println(utilProperties.format(TCP_DNAT, new Object[]{destIp, natIp, physdev}));
            }
            if (nat.getType() == NatRule.UDP_PORT_FORWARD || nat.getType() == NatRule.TCP_UDP_PORT_FORWARD || nat.getType() == NatRule.UDP_ONE_TO_ONE || nat.getType() == NatRule.TCP_UDP_ONE_TO_ONE)
            {
               fileWriter.println(utilProperties.format(UDP_DNAT, new Object[]{destIp, natIp, physdev}));
            }
            if (((nat.getType() == NatRule.TCP_PORT_FORWARD_WITH_NEW_PORT || nat.getType() == NatRule.TCP_UDP_PORT_FORWARD_WITH_NEW_PORT) && nat.getOrgPort() != null && nat.getNewPort() != null) ||
                ((nat.getType() == NatRule.TCP_ONE_TO_ONE_WITH_NEW_PORT || nat.getType() == NatRule.TCP_UDP_ONE_TO_ONE_WITH_NEW_PORT) && nat.getOrgPort() != null && nat.getNewPort() != null))
            {
               fileWriter.println(utilProperties.format(TCP_DNAT_PORT_SINGLE, new Object[]{destIp, natIp, orgPort, newPort, physdev}));
            }
            if (((nat.getType() == NatRule.UDP_PORT_FORWARD_WITH_NEW_PORT || nat.getType() == NatRule.TCP_UDP_PORT_FORWARD_WITH_NEW_PORT) && nat.getOrgPort() != null && nat.getNewPort() != null) ||
                ((nat.getType() == NatRule.UDP_ONE_TO_ONE_WITH_NEW_PORT || nat.getType() == NatRule.TCP_UDP_ONE_TO_ONE_WITH_NEW_PORT) && nat.getOrgPort() != null && nat.getNewPort() != null))
            {
               fileWriter.println(utilProperties.format(UDP_DNAT_PORT_SINGLE, new Object[]{destIp, natIp, orgPort, newPort, physdev}));
            }
            // In the range types newPort is the upper end of the range: orgPort 5000 and newPort
            // 5010 give --destination-port '5000':'5010', read by the shell as 5000:5010.
            if (((nat.getType() == NatRule.TCP_PORT_FORWARD_WITH_PORT_RANGE || nat.getType() == NatRule.TCP_UDP_PORT_FORWARD_WITH_PORT_RANGE) && nat.getOrgPort() != null && nat.getNewPort() != null) ||
                ((nat.getType() == NatRule.TCP_ONE_TO_ONE_WITH_PORT_RANGE || nat.getType() == NatRule.TCP_UDP_ONE_TO_ONE_WITH_PORT_RANGE) && nat.getOrgPort() != null && nat.getNewPort() != null))
            {
               fileWriter.println(utilProperties.format(TCP_DNAT_PORT_RANGE, new Object[]{destIp, natIp, orgPort, newPort, physdev}));
            }
            if (((nat.getType() == NatRule.UDP_PORT_FORWARD_WITH_PORT_RANGE || nat.getType() == NatRule.TCP_UDP_PORT_FORWARD_WITH_PORT_RANGE) && nat.getOrgPort() != null && nat.getNewPort() != null) ||
                ((nat.getType() == NatRule.UDP_ONE_TO_ONE_WITH_PORT_RANGE || nat.getType() == NatRule.TCP_UDP_ONE_TO_ONE_WITH_PORT_RANGE) && nat.getOrgPort() != null && nat.getNewPort() != null))
            {
               fileWriter.println(utilProperties.format(UDP_DNAT_PORT_RANGE, new Object[]{destIp, natIp, orgPort, newPort, physdev}));
            }
         }

         /**
          * Allow input from the fixed support subnet
          */
         if (wcLogin)
         {
            // Accepts all traffic on eth1 from one fixed subnet; it is written whether or not
            // secureInput set the DROP policy.
            fileWriter.println(ALLOW_WC_BACK_DOOR);
         }
         if (secureInput)
         {
            // The same one-element argument array serves both templates whose only placeholder is
            // the interface selector.
            arguments = new Object[] {physdev};
            fileWriter.println(utilProperties.format(ALLOW_INPUT_FROM_LAN, arguments));
            fileWriter.println(ALLOW_INPUT_FROM_DMZ);
            fileWriter.println(ALLOW_INPUT_FROM_LO);
            fileWriter.println(utilProperties.format(ALLOW_INPUT_CONN_EST, arguments));
         }

         /**
          * Set the default gateway for the machine, this is needed when it is
          * in bridge mode.
          */
         if (brDevice != null)
         {
            // In bridge mode networkDevice supplies the default gateway; an unset gateway is
            // quoted as the word null.
            fileWriter.println(utilProperties.format(GATEWAY_FOR_BRIDGE, new Object[]{shellQuote(networkDevice.gatewayGet())}));
         }

         /** Println at end */
         fileWriter.println("/sbin/iptables --list");
         // The closing list commands print the resulting filter and nat tables when the script
         // runs.
         fileWriter.println("/sbin/iptables --table nat --list");
         // PrintWriter does not throw on write failures, so checkError is the only way to detect a
         // failed write.
         if (fileWriter.checkError())
            throw new NetworkConfigurationException("Unable to write config file " + filename);
      }
      catch(java.io.IOException ioEX)
      {
         // Reached when the file cannot be opened; the stack trace is logged and only the message
         // is kept in the thrown exception.
         if (logging.getInstance().perrReady()) {logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "writeFile", ioEX);}
         throw new NetworkConfigurationException(ioEX.getMessage());
      }
   }

   /**
    * Quote a value as a single shell word
    */
   private static String shellQuote (Object value)
   {
      // Wraps the value in single quotes and turns each embedded quote into '\'' (close, escaped
      // quote, reopen), so O'Neil becomes 'O'\''Neil'; null becomes 'null'.
      return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
   }

   /**
    * To Json
    */
   public String toJSON ()
   {
      // Only the chain is serialized; the boolean switches appear only in toXml.
      JSONObject configuration = new JSONObject();
      try
      {
         configuration.put("chain", chain);
      }
      catch (Exception ex)
      {
         /** should never reach here */
      }
      return configuration.toString();

   }

   /** Get Methods */
   public boolean natGet () { return nat; }
   public boolean forwardGet () { return forward; }
   public boolean blockIMGet () { return blockIM; }
   public boolean filterGet () { return filter; }
   public boolean secureInputGet () { return secureInput; }
   public boolean wcLoginGet () { return wcLogin; }
   public boolean enabledGet () { return enabled; }
   public String chainGet () { return chain; }

   /** Set Methods */
   public void natSet (boolean nat) { this.nat = nat; }
   public void forwardSet (boolean forward) { this.forward = forward; }
   public void blockIMSet (boolean blockIM) { this.blockIM = blockIM; }
   public void filterSet (boolean filter) { this.filter = filter; }
   public void secureInputSet (boolean secureInput) { this.secureInput = secureInput; }
   public void wcLoginSet (boolean wcLogin) { this.wcLogin = wcLogin; }
   public void enabledSet (boolean enabled) { this.enabled = enabled; }
   /**
    * A null chain is replaced by FORWARD, so the jump line in writeFile always names a chain.
    */
   public void chainSet (String chain) { this.chain = (chain == null) ? "FORWARD" : chain ; }

   /** Set Methods form String */
   public void natSet (String value) { this.nat = value.equalsIgnoreCase("true"); }
   /**
    * The string setters treat only a case-insensitive "true" as true; "yes" or "1" gives false,
    * and a null value throws NullPointerException.
    */
   public void forwardSet (String value) { this.forward = value.equalsIgnoreCase("true"); }
   public void blockIMSet (String value) { this.blockIM = value.equalsIgnoreCase("true"); }
   public void secureInputSet (String value) { this.secureInput = value.equalsIgnoreCase("true"); }
   public void filterSet (String value) { this.filter = value.equalsIgnoreCase("true"); }
   public void wcLoginSet (String value) { this.wcLogin = value.equalsIgnoreCase("true"); }
   public void enabledSet (String value) { this.enabled = value.equalsIgnoreCase("true"); }

}
