package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import wc.cf.server.cfsCfgMaster;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.network.networkSystem;
import wc.utils.utilProductPaths;

/**
 * The public interface of the cfsCfg network management functionality.
 */
public final class NetworkManager
{
    //////////////////////////////////////////////////////////////////////////
    ////////////////////////    private static data   ////////////////////////
    //////////////////////////////////////////////////////////////////////////

    /** log name */
    private static final String logName= "networkManager";

    /** path to "network.xml" */
    private static final String dbPath = utilProductPaths.createDbPath("network.xml");

    /** single instance */
    private static NetworkManager instance = null;

    //////////////////////////////////////////////////////////////////////////
    /////////////////////////   private data   ///////////////////////////////
    //////////////////////////////////////////////////////////////////////////

    /** single instance of the network system */
    private networkSystem system;

    /** the configuration master */
    private cfsCfgMaster configMaster;

    //////////////////////////////////////////////////////////////////////////
    ////////////////////////    construction   ////////////////////////////////
    //////////////////////////////////////////////////////////////////////////

    /**
        static constructor
        @return instance
    */
    public static NetworkManager getInstance()
    {
        // The check and assignment are not synchronized, so concurrent first calls may each build
        // an instance.
        if (instance == null)
        {
            // The instance is assigned before its configuration is loaded, so a reentrant call
            // during loading gets the unloaded object.
            instance = new NetworkManager();
            File ftest = new File(dbPath);
            if (ftest.exists())
            {
                // read previous configuration
                if (logging.getInstance().pdebugReady())
                {
                    logging.getInstance().pdebug(logName,
                        "getInstance","Loading Previous Configuration");
                }
                // If the file parses to no network system, system becomes null.
                instance.loadConfiguration();
            }
            else
            {
                // read the baseline configuration and save it
                if (logging.getInstance().pdebugReady())
                {
                    logging.getInstance().pdebug(logName,
                        "getInstance","Reading Configuration");

                }
                // First run: baseline values are read and written out straight away, so later
                // starts take the load path.
                instance.initializeDefaults();
                // If the save fails, the next start runs first-time setup again.
                instance.saveConfiguration();
            }
        }
        return instance;
    }


    /**
        constructor
    */
    private NetworkManager()
    {
        // the running configuration, until setConfigMaster hands another
        configMaster = ProxyServer.config;
        system = new networkSystem();
    }

    //////////////////////////////////////////////////////////////////////////
    ///////////////////////////  public methods  /////////////////////////////
    //////////////////////////////////////////////////////////////////////////

    /**
        initialize network configuration
    */
    public void initializeDefaults()
    {
        if( system == null){ system = new networkSystem(); }
        system.readBaseline();
        system.firstTimeNetworkSetupReset();
        return;
    }

    /**
        load XML configuration from default path
    */
    public void loadConfiguration()
    {
        NetworkXmlReader reader = new NetworkXmlReader(dbPath);
        reader.parseData();
        // Replaces the whole system, dropping any in-memory changes.
        system = reader.getNetworkSystem();
    }

    /**
     * Restarts the network.
     *
     * @return <true> if the network restart was successful,
     *         <false> otherwise
     */
    public boolean restartNetwork()
    {
        boolean returnValue = true;

        try
        {
            // write out the master configuration file
            system.lanGet().writeFile(system.lanFileGet());
            // LAN config is always written, even when bridged; WAN only when present.
            if( system.isWan() == true)
                    system.wanGet().writeFile(system.wanFileGet());

            // write out the devices used: LAN/WAN/Bridge
            if(system.isBridged() == true)
            {
                // delete the LAN/WAN static routes if previously bridged
                FileUtils.deleteFile(system.lanStaticRouteFileGet());
                // Removing the LAN and WAN route files stops stale routes from coming back while
                // bridged.
                FileUtils.deleteFile(system.wanStaticRouteFileGet());

                // write the bridge config/static routes
                system.bridgeGet().writeFile(system.bridgeFileGet());
                // Written after the bridge config so that both describe the same state.
                system.bridgeGet().writeStaticRouteFile(
                    system.bridgeStaticRouteFileGet());

                // pass this address to the configuration master
                configMaster.localListMsgLong(system.bridgeGet().ipaddrGet());
            }
            else
            {
                // write the lan/wan config/static routes
                system.lanGet().writeStaticRouteFile(
                    system.lanStaticRouteFileGet());
                // The WAN route file is written even when isWan is false.
                system.wanGet().writeStaticRouteFile(
                    system.wanStaticRouteFileGet());

                // delete the bridge config/static routes
                FileUtils.deleteFile(system.bridgeFileGet());
                // Bridge files are removed so that a later restart does not bring the bridge back.
                FileUtils.deleteFile(system.bridgeStaticRouteFileGet());

                // pass this address to the configuration master
                if( system.isWan() == true)
                    configMaster.localListMsgLong(system.wanGet().ipaddrGet());
            }

            // write the dns configuration file
            system.dnsGet().writeFile(system.dnsFileGet());

            // write the network configuration file
            system.netGet().writeFile(system.networkFileGet());

            // write the dhcpd configuration file
            system.dhcpGet().writeFile(system.dhcpFileGet(),
                system.lanGet(), system.dnsGet());

            // write the hosts file with the hostname
            system.hostsGet().writeFile(system.hostsFileGet(),system.netGet(),
                  system.isBridged() ? system.bridgeGet() : system.lanGet());

            // stop DHCP
            if( (system.dhcpGet().serverGet() == true) &&
                (system.isBridged() == false) )
            {
                // DHCP is stopped before the restart and started again after it, and only runs
                // when serving and not bridged.
                system.netexecGet().executeDHCPStop();
            }

            // reset virtual names
            system.resetVirutalDevices();

            // restart network
            system.netexecGet().executeNetworkRestart();

            // retreive WAN information
            if( system.isWan() == true)
                    system.netexecGet().retrieveCurrentNetworkInformation(
	                    system.wanGet());

            // re-add iptables rules
            this.applyIptablesRules();

            // start DHCP
            if( (system.dhcpGet().serverGet() == true) &&
                (system.isBridged() == false) )
            {
                // Started after the iptables refresh, so it comes up with rules in place.
                system.netexecGet().executeDHCPStart();
            }

            // check for telnet port
            if( configMaster.telnetPort())
            {
                // restart sniffer
                system.netexecGet().executeSnifferRestart();

                // restart remote logger monitor if necessary
                if (!configMaster.adminListenPort())
                {
                    if (logging.getInstance().pdebugReady())
                    {
                        logging.getInstance().pdebug(logName,
                            "restartNetwork","remote logger monitor"+
                            " is not enabled");
                    }
                    loggingEvent.system("remote logger monitor is not enabled");
                }
                else
                {
                    // restart remote logger monitor
                    system.netexecGet().executeRemoteLoggerMonitorRestart();
                }
            }

            // network was restarted
            loggingEvent.system("network has been restarted");
        }
        catch(NetworkConfigurationException e)
        {
            if(logging.getInstance().perrReady() == true)
            {
                logging.getInstance().perrStackTrace(logName,
                    "restartNetwork", e);
            }

            // error has happened
            loggingEvent.systemError("network could not be restarted");

            // Any failing step skips every later step, so the system may be left half
            // reconfigured.
            returnValue = false;
        }

        return returnValue;
    }

    /**
        applies iptables rules
        @throws NetworkConfigurationException
    */
    private void applyIptablesRules()
            throws NetworkConfigurationException
    {
        // All devices are passed whatever the bridged state.
        system.netexecGet().executeIptablesRefresh(system.iptablesGet(),
              system.lanGet(), system.wanGet(),
              system.bridgeGet(), system.netGet(),
                        system.virtualGet());
    }

    /**
        refresh the IP tables for the system.
        @return true if successfully refreshed
    */
    public boolean refreshIptables()
    {
        final String methodName = "refreshIptables";
        // Exceptions are logged and turned into false; none reach the caller.
        boolean ret = true;

        try
        {
            applyIptablesRules();
        }
        catch( NetworkConfigurationException ex)
        {
            if( logging.getInstance().perrReady() )
            {
                logging.getInstance().perrStackTrace(logName, methodName, ex);
            }

            loggingEvent.systemError("ip tables could not be refreshed. "+ex);

            // The reason is only in the logs.
            ret = false;
        }

        return ret;
    }

    /**
     * Retreives all the IPs possible on the local device subnet.
     *
     * @return list of possible IPs on the subnet
     */
    public List<String> getIpsNearby()
    {
        // Returned empty if a device or its address is missing.
        List<String> ipList = new ArrayList<String>();

        try
        {
            // determine subnet for ip addresses to retrieve.
            // The bridged interface has precedence
            String[] ipitems = (system.isBridged() == true) ?
                system.bridgeGet().ipaddrGet().split("\\.") :
                system.lanGet().ipaddrGet().split("\\.");
            // A missing octet would throw ArrayIndexOutOfBoundsException, which is not caught
            // below.
            String[] maskitems = (system.isBridged() == true) ?
                system.bridgeGet().subnetGet().split("\\.") :
                system.lanGet().subnetGet().split("\\.");

            // get ip address
            long address = 0;
            for(int i = 0; i < 4; i++)
            {
                // Masking with 0xff keeps a negative or over-255 value inside one octet.
                address += (DateFormatter2.parseInt(0, ipitems[i]) & 0xffL) <<
                    (8 * (3 - i));
            }

            // get the mask
            long mask = 0;
            for(int i = 0; i < 4; i++)
            {
                mask += (DateFormatter2.parseInt(0, maskitems[i]) & 0xffL) <<
                    (8 * (3 - i));
            }

            // get the hosts in the subnet
            final long FULL_MASK = ((long)255) | (((long)255) << 8) |
                (((long)255) << 16) | (255L << 24);
            final long hosts = (~mask) & FULL_MASK;

            // get the network
            final long network = mask & address;

            // the range runs from the network address to the broadcast address
            final long START_ADDRESS = network;
            // OR with the address sets all host bits, giving the broadcast address, e.g.
            // 192.168.1.255.
            final long END_ADDRESS = (hosts | address);

            // add all possible ip addresses to the list
            for( long host = START_ADDRESS; host <= END_ADDRESS; host++)
            {
                // Values are held in a long, so shifting does not sign-extend.
                long octet1 = (host & (0xffL << 24)) >> 24;
                long octet2 = (host & (0xffL << 16)) >> 16;
                long octet3 = (host & (0xffL << 8)) >> 8;
                long octet4 = (host & 0xffL);

                // Skips only addresses ending in .0; the broadcast address and the device's own
                // address are kept. A /8 mask gives about 16 million entries.
                if( (octet4 != 0))
                {
                    String ipEntry = "" + octet1 + "." + octet2 + "." +
                        octet3 + "." + octet4;

                    ipList.add(ipEntry);
                }
            }
        }
        catch( NullPointerException ex)
        {
            // Only a NullPointerException is caught; the list is still returned.
            if(logging.getInstance().perrReady() == true)
            {
                logging.getInstance().perrStackTrace(logName,
                    "getAllIpsNear",ex);
            }
        }
        return ipList;
    }

    /**
        reloads xml configuration file
    */
    public void reloadBlockProtocols()
    {
        try
        {
            // Any failure is logged and the job is not enqueued.
            ProtocolManager.getInstance().load();

            BlockProtocolJob blockProtocolAckJob =
                new BlockProtocolJob(JobLabels.systemLabel(),
                utilProductPaths.createDbPath("blockprotocols.cfg"));
            // The meaning of the true flag depends on jobQueue.
            jobQueue.getInstance().enqueue(blockProtocolAckJob, true);
        }
        catch (Exception e)
        {
            if (logging.getInstance().perrReady())
            {
                logging.getInstance().perrStackTrace(logName,
                    "reloadProtocols",e);
            }
        }
    }

    /**
     * Saves the network configuration to file. This will overwrite any
     * configuration that is already saved.
     *
     * @return true if sucessful
     */
    public boolean saveConfiguration()
    {
        boolean returnValue = true;

        // try and copy the current network configuration to the file system
        try
        {
            File f = new File(dbPath);
            // Truncates first; a failure part way through leaves a partial file that the next
            // getInstance would load.
            FileOutputStream fos = new FileOutputStream(f);
            PrintWriter pw = new PrintWriter(fos,true);

            // print out header
            pw.println("<TOP>");

            // print out top of binary stream
            pw.println("<new class=\"wc.utils.network.networkSystem\" >");

            // The XML must match what NetworkXmlReader expects: the networkSystem is wrapped in a
            // new element under TOP.
            pw.println(system.toXml());

            // print out end tag
            pw.println("</new>");

            // print out footer
            pw.println("</TOP>");

            // close file output
            pw.close();

            // network has been changed
            loggingEvent.system("network settings have been changed");
        }
        catch (IOException e)
        {
            if (logging.getInstance().perrReady())
            {
                logging.getInstance().perrStackTrace(logName,
                    "putConfiguration",e);
            }

            // network could not be saved
            loggingEvent.systemError("network settings could not be saved to disk");

            // The writer is not closed on this path.
            returnValue = false;
        }

        return returnValue;
    }

    /**
        return network system, read only
        @return networkSystem
    */
    public networkSystem getNetworkSystem()
    {
        // The live object is returned, so callers can change it.
        return system;
    }

    /**
     * Sets the instance of the configuration master reading the network
     * configuration.
     *
     * @param   <cfsCfgmaster> cfsConfigurator - the cfg master
     */
    public void setConfigMaster(cfsCfgMaster cfsConfigurator)
    {
        this.configMaster = cfsConfigurator;
    }

    /**
     * Returns the reference to the config master.
     *
     * @return the reference to the <cfsCfgMaster>
     */
    public cfsCfgMaster getConfig()
    {
        return getConfigMaster();
    }

    public cfsCfgMaster getConfigMaster()
    {
        return configMaster;
    }
}
