package wc.utils.network;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import unnamed.HostsFileWriter;
import unnamed.NatRule;
import unnamed.NetworkConfigurationException;
import unnamed.DateFormatter2;
import unnamed.DataLabel;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.wfw.wfwSection;

/**
 * Network configuration files and device settings of the system
 **/
public final class networkSystem
{
	/** Error log class name **/
	private static final String CURRENT_CLASS_NAME = "networkSystem";
	/** LAN Interface Configuration file **/
	public static final String LAN_FILE = "/etc/sysconfig/network-scripts/ifcfg-eth0";
	/** WAN Interface Configuration file **/
	public static final String WAN_FILE = "/etc/sysconfig/network-scripts/ifcfg-eth1";
	/** Bridge Interface Configuration file **/
	public static final String BRIDGE_FILE = "/etc/sysconfig/network-scripts/ifcfg-br0";
	/** LAN Interface Static Routes file **/
	public static final String LAN_STATIC_ROUTE_FILE = "/etc/sysconfig/network-scripts/route-eth0";
	/** WAN Interface Static Routes file **/
	public static final String WAN_STATIC_ROUTE_FILE = "/etc/sysconfig/network-scripts/route-eth1";
	/** Bridge Interface Static Routes file **/
	public static final String BRIDGE_STATIC_ROUTE_FILE = "/etc/sysconfig/network-scripts/route-br0";
	/** Virtual Interface Configuration file base **/
	public static final String NAT_FILE_BASE = "/etc/sysconfig/network-scripts/ifcfg-";
	/** Network Settings file **/
	public static final String NETWORK_FILE = "/etc/sysconfig/network";
	/** DHCP Configuration file **/
	public static final String DHCP_FILE = "/etc/dhcpd.conf";
	/** Device List Information file **/
	public static final String HWCONF_FILE = "/etc/sysconfig/hwconf";
	/** DNS Configuration file **/
	public static final String DNS_FILE = "/etc/resolv.conf";
	/** Hosts files **/
	public static final String HOSTS_FILE = "/etc/hosts";

	private String lanFile = LAN_FILE;
	private String wanFile = WAN_FILE;
	private String bridgeFile = BRIDGE_FILE;
	private String lanStaticRouteFile = LAN_STATIC_ROUTE_FILE;
	private String wanStaticRouteFile = WAN_STATIC_ROUTE_FILE;
	private String bridgeStaticRouteFile = BRIDGE_STATIC_ROUTE_FILE;
	private String natFileBase = NAT_FILE_BASE;
	private String networkFile = NETWORK_FILE;
	private String dhcpFile = DHCP_FILE;
	private String hwconfFile = HWCONF_FILE;
	private String dnsFile = DNS_FILE;
	private String hostsFile = HOSTS_FILE;
	private networkConfiguration net = null;
	private ethernetDeviceConfiguration wan = null;
	private ethernetDeviceConfiguration lan = null;
	private ethernetDeviceConfiguration bridge = null;
	private dnsConfiguration dns = null;
	private snifferConfiguration sniffer = null;
	private HostsFileWriter hosts = null;
	private dhcpConfiguration dhcp = null;
	private iptablesConfiguration iptables = null;
	private networkExecuter netexec = null;

 	private List<NatRule> virtual = null;
	private List<ethernetDeviceConfiguration> devices;

	private boolean firstTimeNetworkSetup;

	/** Class Constructor **/
	public networkSystem() 
	{
	   // Both lists are synchronized, but iterating them, as toXml, resetVirutalDevices and
	   // getDeviceFromIp do, still needs an outside lock to be safe under concurrent changes.
	   devices = java.util.Collections.synchronizedList(new ArrayList<ethernetDeviceConfiguration>());
           virtual = java.util.Collections.synchronizedList(new ArrayList<NatRule>());
           sniffer = new snifferConfiguration();
           hosts = new HostsFileWriter();
	   firstTimeNetworkSetup = false;
	}

	/** Read the base line information in preparation of any configurability **/
	public void readBaseline()
	{
		// Each file is read on its own: one that is missing or cannot be read leaves net, lan and
		// dns at their defaults (toXml needs them) and wan or bridge absent, and the others are
		// still read.
		try { net = networkConfiguration.parseFile(networkFile); }
		catch (NetworkConfigurationException e) { net = new networkConfiguration(); }
		try { wan = ethernetDeviceConfiguration.parseFile(wanFile,wanStaticRouteFile); }
		catch (NetworkConfigurationException e) { wan = null; }
		try { lan = ethernetDeviceConfiguration.parseFile(lanFile,lanStaticRouteFile); }
		catch (NetworkConfigurationException e) { lan = null; }
		if ( lan == null ) { lan = new ethernetDeviceConfiguration(); }
		try { bridge = ethernetDeviceConfiguration.parseFile(bridgeFile,bridgeStaticRouteFile); }
		catch (NetworkConfigurationException e) { bridge = null; }
		try { dns = dnsConfiguration.parseFile(dnsFile); }
		catch (NetworkConfigurationException e) { dns = new dnsConfiguration(); }
		dhcp = new dhcpConfiguration();
		iptables = new iptablesConfiguration();
		netexec = new networkExecuter();
	}

	/**
	 * Configuration object as XML
	 *
	 * @return	String
	 **/
	public String toXml()
	{
		StringBuffer       buffer  = new StringBuffer();

 		// Field values are copied into the attributes without XML escaping, so a quote in a file
 		// name produces broken output.
 		buffer.append("\t").append("<set firstTimeNetworkSetup=\""+firstTimeNetworkSetup+"\" />").append("\n");

		buffer.append("\t").append("<set lanFile=\""+lanFile+"\" />").append("\n");
		buffer.append("\t").append("<set lanStaticRouteFile=\""+lanStaticRouteFile+"\" />").append("\n");
		buffer.append("\t").append("<set wanFile=\""+wanFile+"\" />").append("\n");
		buffer.append("\t").append("<set wanStaticRouteFile=\""+wanStaticRouteFile+"\" />").append("\n");
		buffer.append("\t").append("<set bridgeFile=\""+bridgeFile+"\" />").append("\n");
		buffer.append("\t").append("<set bridgeStaticRouteFile=\""+bridgeStaticRouteFile+"\" />").append("\n");
		buffer.append("\t").append("<set natFileBase=\""+natFileBase+"\" />").append("\n");
		buffer.append("\t").append("<set networkFile=\""+networkFile+"\" />").append("\n");
		buffer.append("\t").append("<set dhcpFile=\""+dhcpFile+"\" />").append("\n");
		buffer.append("\t").append("<set hwconfFile=\""+hwconfFile+"\" />").append("\n");
		buffer.append("\t").append("<set dnsFile=\""+dnsFile+"\" />").append("\n");
		buffer.append("\t").append("<set hostsFile=\""+hostsFile+"\" />").append("\n");
		buffer.append("\t").append("<class net=\"wc.utils.network.networkConfiguration\">\n");
		// net, lan, dhcp, iptables, netexec, dns and sniffer are written without null checks, so
		// readBaseline or the setters must have filled them. Only bridge and wan are optional.
		buffer.append(net.toXml());
		buffer.append("\t").append("</class>").append("\n");
		if ( bridge != null )
		{
			buffer.append("\t").append("<class bridge=\"wc.utils.network.ethernetDeviceConfiguration\">").append("\n");
			buffer.append(bridge.toXml());
			buffer.append("\t").append("</class>").append("\n");
		}
		buffer.append("\t").append("<class lan=\"wc.utils.network.ethernetDeviceConfiguration\">").append("\n");
		buffer.append(lan.toXml());
		buffer.append("\t").append("</class>").append("\n");
		if ( isWan() )
		{
			buffer.append("\t").append("<class wan=\"wc.utils.network.ethernetDeviceConfiguration\">").append("\n");
			buffer.append(wan.toXml());
			buffer.append("\t").append("</class>").append("\n");
		}
		buffer.append("\t").append("<class dhcp=\"wc.utils.network.dhcpConfiguration\">").append("\n");
		buffer.append(dhcp.toXml());
		buffer.append("\t").append("</class>").append("\n");
		buffer.append("\t").append("<class iptables=\"wc.utils.network.iptablesConfiguration\">").append("\n");
		buffer.append(iptables.toXml());
		buffer.append("\t").append("</class>").append("\n");
		buffer.append("\t").append("<class netexec=\"wc.utils.network.networkExecuter\">").append("\n");
		buffer.append(netexec.toXml());
		buffer.append("\t").append("</class>").append("\n");
		buffer.append("\t").append("<class dns=\"wc.utils.network.dnsConfiguration\">").append("\n");
		buffer.append(dns.toXml());
		buffer.append("\t").append("</class>").append("\n");
		buffer.append("\t").append("<class sniffer=\"wc.utils.network.snifferConfiguration\">").append("\n");
		buffer.append(sniffer.toXml());
		buffer.append("\t").append("</class>").append("\n");

                Iterator<NatRule> i = virtual.iterator();
                while ( i.hasNext() )
                {
                        NatRule natRule = i.next();
			if(logging.getInstance().pdebugReady()) { logging.getInstance().pdebug(CURRENT_CLASS_NAME,"toXml","Adding XML data for (" + natRule.toDescription() + ")");}
			buffer.append("\t").append("<class virtual=\"unnamed.NatRule\">").append("\n");
			buffer.append(natRule.toXml());
			buffer.append("\t").append("</class>").append("\n");
                }

		return(buffer.toString());
	}	

        public String getDeviceDescription(String device)
        {
                String desc = null;

                try
                                {
                                /* Open hardware probe info const file */
                                File fstream = new File(hwconfFile);

                                FileInputStream is = null;
                                InputStreamReader in = null;
                                BufferedReader input = null;

                                //convert our input stream to a BufferedReader
                                is = new FileInputStream(fstream);
                                in = new InputStreamReader(is);
                                input = new BufferedReader(in);

                                /* work variables */
                                String line = null;

                                //process the '/etc/sysconfig/hwconf' files
                                while((line=input.readLine()) !=null )
                                {
                                        if( line.equals("device: " + device))
                                        {
                                                // Scans only the matching device's own block, which
                                                // ends at a line of "-", so a description from a
                                                // later device is never taken.
                                                while ( (line=input.readLine()) != null )
                                                {
                                                        if ( line.startsWith("desc: ") )
                                                        {
                                                                // The value after "desc: " is assumed to be wrapped
                                                                // in one character on each side, usually quotes:
                                                                // index 7 skips "desc: " plus the opening character
                                                                // and the end drops the last character. For desc:
                                                                // "Intel NIC" the result is Intel NIC; a line
                                                                // shorter than eight characters throws
                                                                // StringIndexOutOfBoundsException, which is not
                                                                // caught here.
                                                                desc = line.substring(7,(line.length()-1));
                                                                break;
                                                        }
                                                        if ( line.equals("-") )
                                                                break;
                                                }
                                                /* Keep searching later sections until a description is found */
                                                if ( desc != null || line == null )
                                                        break;
                                        }
                                }
                                // Not reached when readLine throws, so the reader stays open on an
                                // I/O error.
                                input.close();
                }
                catch(IOException e)
                {                        
                        if(logging.getInstance().perrReady()) { logging.getInstance().perr(CURRENT_CLASS_NAME,"getDeviceDescription","ERROR: " + e);}
                        if(logging.getInstance().perrReady()) { logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,"getDeviceDescription",e);}
                }                                        
                return(desc);  
        }

	public String deviceListing()
	{
		StringBuffer sb = new StringBuffer();

		try
                {
                      /* Open hardware probe info const file */
                     File fstream = new File(hwconfFile);

                     FileInputStream is = null;
                     InputStreamReader in = null;
                     BufferedReader input = null;

                     //convert our input stream to a BufferedReader
                     is = new FileInputStream(fstream);
                     in = new InputStreamReader(is);
                     input = new BufferedReader(in);

                     /* work variables */
		     String line = null;

		     /* section object is perfect for this */
		     wfwSection section = new wfwSection();
		     DataLabel label = new DataLabel();
		     section.set("");
			int line_count = 0;

                     /* process the '/etc/sysconfig/hwconf' files */
                     while((line=input.readLine()) !=null )
                     {
				line_count++;
				// The first line is skipped as a separator so an opening "-" does not emit an
				// empty section. Each later "-" closes the current device section and starts a new
				// one.
				if ( line.equals("-") == true && line_count > 1 )
				{
					sb.append(section.build());
					section.set("");
				}
				else
				{
					// Splits at the first colon only, so values that contain colons stay whole.
					int i = line.indexOf(":");
					if ( i > -1 )
					{
						label.configure(line.substring(i+1).trim());
						section.add("TOP",line.substring(0,i).trim(),"TOP",label.buildLabelHtml());
					}
				}
                     }
		     input.close();
                } 
                catch(IOException e) 
                {
                        /* Catch file I/O exceptions */
                        if(logging.getInstance().perrReady()) { logging.getInstance().perr(CURRENT_CLASS_NAME,"deviceListing","ERROR: " + e);}
                        if(logging.getInstance().perrReady()) { logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,"deviceListing",e);}
                }

		// The last section is emitted only if a trailing "-" follows it. Any lines after the final
		// separator are dropped.
		return(sb.toString());
	}

         public void resetVirutalDevices()
         {
		         File fd = null;

                         /* Remove all existing virtual device configurations */
			 if ( isBridged() )
			 {
				 fd = new File(bridgeFileGet());
			 }
			 else
			 {
				 fd = new File(wanFileGet());
			 }

                         // The sibling listing comes from the parent directory of the bridge or
                         // WAN config file. listFiles returns null if that directory cannot be
                         // read, and the loop would then throw.
                         File[] files = fd.getParentFile().listFiles();
                         // The other mode's aliases go too: turning bridging on or off moves
                         // them between the WAN port and the bridge.
                         String other = new File(isBridged() ? wanFileGet() : bridgeFileGet()).getName() + ":";
                         for(int i=0;i<files.length;i++)
                         {
                                 // Deletes every alias file whose name starts with the base
                                 // device's file name, such as ifcfg-eth1:0, but keeps the base
                                 // file ifcfg-eth1 itself.
                                 if ( (files[i].getName().startsWith(fd.getName())
                                 && files[i].getName().equals(fd.getName()) == false)
                                 || files[i].getName().startsWith(other) )
                                 {
                                         files[i].delete();
                                 }
                         }

			/* Re-generate devices */
                         devices.clear();
                         Iterator<NatRule> i = virtual.iterator();
                         while ( i.hasNext() )
                         {
				 NatRule nat = i.next();
                                 // getDeviceFromIp reuses a device that already has the rule's
                                 // external IP, or appends a new alias. Rules that share an IP
                                 // therefore share one alias device.
                                 nat.setDevice(getDeviceFromIp(nat.getExtIpAddress()));
                         }

                         /* Write data to files */
                         Iterator<ethernetDeviceConfiguration> d = devices.iterator();
                         while ( d.hasNext() )
                         {
                                 ethernetDeviceConfiguration device = d.next();
                                 try { device.writeFile(natFileBaseGet() + device.deviceGet()); } 
				 catch(NetworkConfigurationException e) 
				 {
				         if(logging.getInstance().perrReady()) { logging.getInstance().perr(CURRENT_CLASS_NAME,"resetVirutalDevices","Unable to Write Virtual Device Configuration");}
				 }
                         }
         }


         public ethernetDeviceConfiguration getDeviceFromIp(String ip)
         {
                 ethernetDeviceConfiguration device = null;

                 /* No IP, Bail out */
                 if ( ip != null )
                 {
                         /* Search Devices for ip address */
                         if(ip.equals(lan.ipaddrGet())) { device = lan; }
                         else if ( ip.equals(wan.ipaddrGet()) )
                         {
                                 device = wan;
                         }
                         else
                         {
                                 Iterator<ethernetDeviceConfiguration> i = devices.iterator();
                                 while ( i.hasNext() )
                                 {
                                         ethernetDeviceConfiguration d = i.next();
                                         if ( d.ipaddrGet().equals(ip) )
                                         {
                                                 device = d;
                                                 break;
                                         }
                                 }
                         }

                         /* If we couldn't find the device,
				create the new device */
                         if ( device == null )
                         {
                                 // The new alias name is the bridge file name when bridged, else
                                 // the WAN file name, with natFileBase
                                 // removed, plus ":" and the current list size. With the default
                                 // paths this gives eth1:0, then eth1:1, and so on. This relies on
                                 // that file starting with natFileBase; if either setter breaks
                                 // that, the substring is wrong or throws.
                                 String lDevice = (isBridged() ? bridgeFile : wanFile).substring(natFileBase.length()) + ":" + devices.size();;
                                 ethernetDeviceConfiguration tempD = new ethernetDeviceConfiguration();
                                 tempD.ipaddrSet(ip);
                                 tempD.deviceSet(lDevice);
                                 devices.add(tempD);
                                 device = tempD;
                         }
                 }
                 return(device);
         }


	/** Setup a Bridge Network **/
	public void setupBridgeNetwork(String ipaddr, String netmask)
	{
		// A fresh bridge object keeps the existing bridge device name, or uses br0. It takes the
		// address, is static and starts on boot.
		ethernetDeviceConfiguration lBridge = new ethernetDeviceConfiguration();
		if ( bridge != null )
		{
			lBridge.deviceSet(bridge.deviceGet());
		}
		else
		{
			lBridge.deviceSet("br0");
		}
		lBridge.bootprotoSet("static");
		lBridge.broadcastSet(null);
		lBridge.ipaddrSet(ipaddr);
		lBridge.subnetSet(netmask);
		lBridge.networkSet(null);
		lBridge.onbootSet("yes");
		lBridge.typeSet("Bridge");
		lBridge.dynamicSet(ethernetDeviceConfiguration.NULL_DYNAMIC);
		lBridge.hwaddrSet(null);
		lBridge.gatewaySet(null);
		lBridge.bridgeSet(null);
		lBridge.ipv6initSet(null);

		ethernetDeviceConfiguration lLan = new ethernetDeviceConfiguration();
		// LAN and WAN become address-less ports enslaved to the bridge. They keep their device
		// names and hardware addresses, so lan and wan must already be set.
		lLan.deviceSet(lan.deviceGet());
		lLan.bootprotoSet(null);
		lLan.broadcastSet(null);
		lLan.ipaddrSet(null);
		lLan.subnetSet(null);
		lLan.networkSet(null);
		lLan.onbootSet("yes");
		lLan.typeSet("Ethernet");
		lLan.dynamicSet(ethernetDeviceConfiguration.NULL_DYNAMIC);
		lLan.hwaddrSet(lan.hwaddrGet());
		lLan.gatewaySet(null);
		lLan.bridgeSet(lBridge.deviceGet());
		lLan.ipv6initSet("no");

		ethernetDeviceConfiguration lWan = new ethernetDeviceConfiguration();
		lWan.deviceSet(wan.deviceGet());
		lWan.bootprotoSet(null);
		lWan.broadcastSet(null);
		lWan.ipaddrSet(null);
		lWan.subnetSet(null);
		lWan.networkSet(null);
		lWan.onbootSet("yes");
		lWan.typeSet("Ethernet");
		lWan.dynamicSet(ethernetDeviceConfiguration.NULL_DYNAMIC);
		lWan.hwaddrSet(wan.hwaddrGet());
		lWan.gatewaySet(null);
		lWan.bridgeSet(lBridge.deviceGet());
		lWan.ipv6initSet("no");

		// The fields are swapped only after all three objects are built, so a failure partway
		// through leaves the old configuration in place.
		lan = lLan;
		wan = lWan;
		bridge = lBridge;
	}

	/** Setup a Standard Network **/
	public void setupStandardNetwork(String laip, String lasn, String waip, String wasn)
	{
		ethernetDeviceConfiguration lLan = new ethernetDeviceConfiguration();
		lLan.deviceSet(lan.deviceGet());
		lLan.bootprotoSet("static");
		lLan.ipaddrSet(laip);
		lLan.subnetSet(lasn);
		// The network address comes from the given IP and mask, and is an empty string if either
		// is malformed.
		lLan.networkSet(getNetwork(laip,lasn));
		lLan.onbootSet("yes");
		lLan.typeSet("Ethernet");
		lLan.dynamicSet(ethernetDeviceConfiguration.NULL_DYNAMIC);
		lLan.hwaddrSet(lan.hwaddrGet());
		lLan.gatewaySet(null);
		lLan.bridgeSet(null);
		lLan.ipv6initSet(null);

		ethernetDeviceConfiguration lWan = new ethernetDeviceConfiguration();
		lWan.deviceSet(wan.deviceGet());
		lWan.bootprotoSet("static");
		lWan.ipaddrSet(waip);
		lWan.subnetSet(wasn);
		lWan.networkSet(waip == null ? null : getNetwork(waip,wasn));
		lWan.onbootSet("yes");
		lWan.typeSet("Ethernet");
		lWan.dynamicSet(ethernetDeviceConfiguration.NULL_DYNAMIC);
		lWan.hwaddrSet(wan.hwaddrGet());
		lWan.gatewaySet(null);
		lWan.bridgeSet(null);
		lWan.ipv6initSet(null);

		lan = lLan;
		wan = lWan;
		// Clearing bridge is what makes isBridged return false, and that in turn makes
		// resetVirutalDevices use the WAN file.
		bridge = null;
	}

	/** Return the Network IP from the supplied IP and Subnet **/
	public String getNetwork(String ip, String sn)
	{
 		StringBuffer sb = new StringBuffer();
		StringTokenizer st_ip = new StringTokenizer(ip,".");
		StringTokenizer st_sn = new StringTokenizer(sn,".");

		// Input that is not exactly four dot-separated tokens on both sides gives an empty string,
		// not an exception.
		if ( st_ip.countTokens() == 4 && st_sn.countTokens() == 4 )
		{
			while ( st_ip.hasMoreTokens() && st_sn.hasMoreTokens() )
			{
				String rip = st_ip.nextToken();
				String rsn = st_sn.nextToken();

				sb.append(DateFormatter2.parseInt(0,rip)&DateFormatter2.parseInt(255,rsn));

				if ( st_ip.hasMoreTokens() && st_sn.hasMoreTokens() )
				{
					sb.append(".");
				}
			}
		}

		return(sb.toString());
	}

	/** Return the Broadcast IP from the supplied IP and Subnet **/
	public String getBroadcast(String ip, String sn)
	{
 		StringBuffer sb = new StringBuffer();
		StringTokenizer st_ip = new StringTokenizer(ip,".");
		StringTokenizer st_sn = new StringTokenizer(sn,".");

		if ( st_ip.countTokens() == 4 && st_sn.countTokens() == 4 )
		{
			while ( st_ip.hasMoreTokens() && st_sn.hasMoreTokens() )
			{
				String rip = st_ip.nextToken();
				String rsn = st_sn.nextToken();

				int lip = DateFormatter2.parseInt(0,rip);
				int lsn = DateFormatter2.parseInt(255,rsn);

				sb.append((lip | ~lsn) & 255);

				if ( st_ip.hasMoreTokens() && st_sn.hasMoreTokens() )
				{
					sb.append(".");
				}
			}
		}

		return(sb.toString());
	}

	/** A file name that is not absolute stands under the server's db folder (the runtime root's net folder) **/
	private static String dbFile(String name)
	{
		return((name == null || new File(name).isAbsolute()) ? name : utilProductPaths.createDbPath(name));
	}

	/** Get LAN Configuration File Name **/
	public String lanFileGet()
	{
		return(dbFile(lanFile));
	}

	/** Get WAN Configuration File Name **/
	public String wanFileGet()
	{
		return(dbFile(wanFile));
	}

	/** Get Bridge Configuration File Name **/
	public String bridgeFileGet()
	{
		return(dbFile(bridgeFile));
	}

	/** Get LAN Static Routes File Name **/
	public String lanStaticRouteFileGet()
	{
		return(dbFile(lanStaticRouteFile));
	}

	/** Get WAN Static Routes File Name **/
	public String wanStaticRouteFileGet()
	{
		return(dbFile(wanStaticRouteFile));
	}

	/** Get Bridge Static Routes File Name **/
	public String bridgeStaticRouteFileGet()
	{
		return(dbFile(bridgeStaticRouteFile));
	}

	/** Get Network Configuration File Name **/
	public String networkFileGet()
	{
		return(dbFile(networkFile));
	}

	/** Get DHCP Configuration File Name **/
	public String dhcpFileGet()
	{
		return(dbFile(dhcpFile));
	}

	/** Get Hardware Configuration File Name **/
	public String hwconfFileGet()
	{
		return(hwconfFile);
	}

	/** Get DNS Configuration File Name **/
	public String dnsFileGet()
	{
		return(dbFile(dnsFile));
	}

	/** Get Hosts Configuration File Name **/
	public String hostsFileGet()
	{
		return(dbFile(hostsFile));
	}

	/** Get Virtual Interface Configuration File Base Name **/
	public String natFileBaseGet()
	{
		return(dbFile(natFileBase));
	}

	/** Get Networking Configuration Object **/
	public networkConfiguration netGet()
	{
		return(net);
	}

	/** Get WAN Network Configuration Object **/
	public ethernetDeviceConfiguration wanGet()
	{
		return(wan);
	}

	/** Get Bridge Network Configuration Object **/
	public ethernetDeviceConfiguration bridgeGet()
	{
		return(bridge);
	}

	/** Get LAN Network Configuration Object **/
	public ethernetDeviceConfiguration lanGet()
	{
		return(lan);
	}

	/** Get DNS Configuration Object **/
	public dnsConfiguration dnsGet()
	{
		return(dns);
	}

	/** Get Sniffer Configuration Object **/
	public snifferConfiguration snifferGet()
	{
		return(sniffer);
	}

	/** Get Hosts Configuration Object **/
	public HostsFileWriter hostsGet()
	{
		return(hosts);
	}

	/** Get DHCPD Configuration Object **/
	public dhcpConfiguration dhcpGet()
	{
		return(dhcp);
	}

	/** Get Iptables Configuration Object **/
	public iptablesConfiguration iptablesGet()
	{
		return(iptables);
	}

	/** Get Virtual Interface NAT Objects **/
	public List<NatRule> virtualGet()
	{
		return(virtual);
	}

	/** Get Network Executer Object **/
	public networkExecuter netexecGet()
	{
		return(netexec);
	}

 	/** Get First Time Network Setup Value **/
	public boolean firstTimeNetworkSetupGet()
	{
		return(firstTimeNetworkSetup);
	}

 	/** Is This a Bridged Network Setup ? **/
	public boolean isBridged()
	{
		if ( bridge != null ) { return(true); }
		return(false);
	}

 	/** Is This a WAN Network Setup ? **/
	public boolean isWan()
	{
		if ( wan != null ) { return(true); }
		return(false);
	}

 	/** Have we done the first time network setup ? **/
	public boolean isFirstTimeNetworkSetup()
	{
		return(firstTimeNetworkSetup);
	}

	/** Set LAN Configuration File Name **/
	public void lanFileSet(String value)
	{
		lanFile = value;
	}

	/** Set WAN Configuration File Name **/
	public void wanFileSet(String value)
	{
		wanFile = value;
	}

	/** Set Bridge Configuration File Name **/
	public void bridgeFileSet(String value)
	{
		bridgeFile = value;
	}

	/** Set LAN Static Routes File Name **/
	public void lanStaticRouteFileSet(String value)
	{
		lanStaticRouteFile = value;
	}

	/** Set WAN Static Routes File Name **/
	public void wanStaticRouteFileSet(String value)
	{
		wanStaticRouteFile = value;
	}

	/** Set Bridge Static Routes File Name **/
	public void bridgeStaticRouteFileSet(String value)
	{
		bridgeStaticRouteFile = value;
	}

	/** Set Network Configuration File Name **/ 
	public void networkFileSet(String value) 
	{ 
		networkFile = value; 
	} 

	/** Set Hardware Configuration File Name **/ 
	public void hwconfFileSet(String value) 
	{ 
		hwconfFile = value; 
	} 

	/** Set DHCP Configuration File Name **/
	public void dhcpFileSet(String value)
	{
		dhcpFile = value;
	}

	/** Set DNS Configuration File Name **/
	public void dnsFileSet(String value)
	{
		dnsFile = value;
	}

	/** Set Hosts Configuration File Name **/
	public void hostsFileSet(String value)
	{
		hostsFile = value;
	}

	/** Set Virtual Interface Configuration File Base Name **/
	public void natFileBaseSet(String value)
	{
		natFileBase = value;
	}

	/** Set Networking Configuration Object **/
	public void netSet(networkConfiguration value)
	{
		net = value;
	}

	/** Set WAN Network Configuration Object **/
	public void wanSet(ethernetDeviceConfiguration value)
	{
		wan = value;
	}

	/** Set Bridge Network Configuration Object **/
	public void bridgeSet(ethernetDeviceConfiguration value)
	{
		bridge = value;
	}

	/** Set LAN Network Configuration Object **/
	public void lanSet(ethernetDeviceConfiguration value)
	{
		lan = value;
	}

	/** Set DNS Configuration Object **/
	public void dnsSet(dnsConfiguration value)
	{
		dns = value;
	}

	/** Set Sniffer Configuration Object **/
	public void snifferSet(snifferConfiguration value)
	{
		sniffer = value;
	}

	/** Set Hosts Configuration Object **/
	public void hostsSet(HostsFileWriter value)
	{
		hosts = value;
	}

	/** Set DHCPD Configuration Object **/
	public void dhcpSet(dhcpConfiguration value)
	{
		dhcp = value;
	}

	/** Set Iptables Configuration Object **/
	public void iptablesSet(iptablesConfiguration value)
	{
		iptables = value;
	}

	/** Add a Virtual Interface NAT Object **/
	public void virtualSet(NatRule value)
	{
		// Appends to the list rather than replacing it, so calling this twice with the same rule
		// adds it twice.
		virtual.add(value);
	}

	/** Set Network Executer Object **/
	public void netexecSet(networkExecuter value)
	{
		netexec = value;
	}

 	/** Set First Time Network Setup Value **/
	public void firstTimeNetworkSetupSet(String value)
	{
		// Any value other than "true", ignoring case, gives false. A null value throws
		// NullPointerException.
		if ( value.equalsIgnoreCase("true") )
		{
			firstTimeNetworkSetup = true;
		}
		else
		{
			firstTimeNetworkSetup = false;
		}
	}

 	/** Reset First Time Network Setup Value **/
	public void firstTimeNetworkSetupReset()
	{
		// Despite the name, this sets the flag to true.
		firstTimeNetworkSetup = true;
	}
}
