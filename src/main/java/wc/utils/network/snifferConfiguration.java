/*
 * Holds network sniffer settings, mostly as text with defaults, and renders them as XML set lines
 * or as a JSON object. Most setters store the given string as is; the two UDP port setters parse
 * text into ints, and the filter setters substitute defaults. The is... methods then read the
 * stored text as flags or modes. The pcap filter constant is kept XML-escaped, so every path that
 * assigns it unescapes it, and toXml escapes it again on output.
 */
package wc.utils.network;

import org.json.JSONObject;

import unnamed.DateFormatter2;
import unnamed.XmlUtil;

import wc.utils.logging.loggingEvent;

//==============================================================================
//
// This class is a container of network sniffer setup data.
//
//==============================================================================
public final class snifferConfiguration
{
   private static final String CURRENT_CLASS_NAME             = "snifferConfiguration";
   private static final String CLIENT_COMMUNICATION_TIMEOUT_DEFAULT = "200";
   private static final String COLLECT_STATS_DEFAULT                = "Stop";
   private static final String ENABLED_DEFAULT                      = "true";
   private static final String FILTER_DEFAULT                       = "1";
   private static final int    LOCAL_UDP_PORT_LOGS_DEFAULT          = 7891;
   private static final String MAX_BLOCKED_DEFAULT                  = "5000";
   private static final String NETWORK_INTERFACE_DEFAULT            = "eth0";
   /**
    * Kept in XML-escaped form with {0} and {1} placeholders; the field initializer,
    * pcapFilterDefaultGet and the reset branches unescape it, and nothing in this class fills the
    * placeholders.
    */
   private static final String PCAP_FILTER_DEFAULT                  = "(tcp or udp) and ( (ip[2:2] - ((ip[0]&amp;0x0f)&lt;&lt;2) - (tcp[12]&gt;&gt;2)) &gt;= 1 ) and not ( host 127.0.0.1 or host {0} ) and not ( dst net {1} mask 255.255.255.0 ) and not ( udp port 53 or udp port 67 or udp port 68 or tcp port 80 or udp port 123 or udp port 137 or udp port 138 or udp port 139 or udp port 389 or udp port 1900 or udp port 3544 or udp port 3702 or udp port 5353 or udp port 5355 or tcp port 7980 or tcp port 7996 or tcp port 8080 )";
   /**
    * Chosen only by the two-argument pcapFilterSet when the mode name is exactly "webload"; it is
    * escaped the same way as the default.
    */
   private static final String PCAP_FILTER_WEBLOAD                  = "(tcp or udp) and ( (ip[2:2] - ((ip[0]&amp;0x0f)&lt;&lt;2) - (tcp[12]&gt;&gt;2)) &gt;= 1 ) and ( dst port 8080 or dst port 21) and not ( udp port 5355 )";
   private static final String PROCESSING_DEFAULT    = "true";
   private static final String PROSIM_DEFAULT        = "false";
   private static final int    REMOTE_UDP_PORT_LOGS_DEFAULT = 7980;
   private static final String USE_CLIENT_CACHE_DEFAULT = "true";
   
   private        boolean analyzing                = false;
   private        String  clientCommunicationTimeout = CLIENT_COMMUNICATION_TIMEOUT_DEFAULT;
   private        String  collectStats       = COLLECT_STATS_DEFAULT;
   private        String  enabled            = ENABLED_DEFAULT;
   private        String  filter             = FILTER_DEFAULT;
   /**
    * Stored as int, so localUdpPortLogsSet parses its text argument instead of assigning it.
    */
   private        int     localUdpPortLogs   = LOCAL_UDP_PORT_LOGS_DEFAULT;
   private        String  maxBlocked         = MAX_BLOCKED_DEFAULT;
   private        String  networkInterface   = NETWORK_INTERFACE_DEFAULT;
   /**
    * Held unescaped, so a new instance already equals what pcapFilterDefaultGet returns.
    */
   private        String  pcapFilter         = XmlUtil.unescape(PCAP_FILTER_DEFAULT);
   private        String  protocol;
   private        String  processing             = PROCESSING_DEFAULT;
   private        String  prosim                 = PROSIM_DEFAULT;
   private        int     remoteUdpPortLogs  = REMOTE_UDP_PORT_LOGS_DEFAULT;
   private        String  useClientCache     = USE_CLIENT_CACHE_DEFAULT;
   
   
   //---------------------------------------------------------------------------
   // Converts bean data into xml.
   //---------------------------------------------------------------------------
   public String toXml()
   {
      // Each setting becomes one tab-indented <set name="value"/> line. Only networkInterface and
      // pcapFilter are escaped, the default filter holding &, < and > characters; the other values
      // are written as stored. collectStats and analyzing are not written.
      StringBuffer xml = new StringBuffer();
      xml.append("\t\t").append("<set clientCommunicationTimeout=\"").append(clientCommunicationTimeout).append("\"/>").append("\n");
      xml.append("\t\t").append("<set enabled=\"").append(enabled).append("\"/>").append("\n");
      xml.append("\t\t").append("<set filter=\"").append(filter).append("\"/>").append("\n");
      xml.append("\t\t").append("<set localUdpPortLogs=\"").append(localUdpPortLogs).append("\"/>").append("\n");
      xml.append("\t\t").append("<set maxBlocked=\"").append(maxBlocked).append("\"/>").append("\n");
      xml.append("\t\t").append("<set networkInterface=\"").append(XmlUtil.escape(networkInterface)).append("\"/>").append("\n");
      xml.append("\t\t").append("<set pcapFilter=\"").append(XmlUtil.escape(pcapFilter)).append("\"/>").append("\n");
      xml.append("\t\t").append("<set processing=\"").append(processing).append("\"/>").append("\n");
      xml.append("\t\t").append("<set prosim=\"").append(prosim).append("\"/>").append("\n");
      xml.append("\t\t").append("<set remoteUdpPortLogs=\"").append(remoteUdpPortLogs).append("\"/>").append("\n");
      xml.append("\t\t").append("<set useClientCache=\"").append(useClientCache).append("\"/>").append("\n");
      return(xml.toString());
   }
   
   //---------------------------------------------------------------------------
   // Converts bean data into JSON format.
   //---------------------------------------------------------------------------
   public String toJSON()
   {
      JSONObject json = new JSONObject();
      
      try
         {
            // Values go in as their stored strings, except the two port numbers, which are ints;
            // filter and analyzing are not included.
            json.put("clientCommunicationTimeout", clientCommunicationTimeout);
            json.put("enabled", enabled);
            json.put("processing", processing);
            json.put("prosim", prosim);
            json.put("collectStats", collectStats);
            json.put("localUdpPortLogs", localUdpPortLogs);
            json.put("maxBlocked", maxBlocked);
            json.put("networkInterface", networkInterface);
            json.put("pcapFilter", pcapFilter);
            json.put("remoteUdpPortLogs", remoteUdpPortLogs);
            json.put("useClientCache", useClientCache);
         }
      catch (Exception exception)
         {
            // Just return what's been filled in so far
         }
      
      // If any put throws, the catch keeps the keys added before it, so the result can be partial
      // instead of an exception reaching the caller.
      return(json.toString());
   }

   @Override
   public String toString()
   {
      // Reports only two settings; with the defaults the result is "maxBlocked(200)" style text:
      // maxBlocked(5000),clientCommunicationTimeout(200). ending in a period.
      StringBuffer string = new StringBuffer();
      string.append("maxBlocked(").append(maxBlocked).append(")").append(",");
      string.append("clientCommunicationTimeout(").append(clientCommunicationTimeout).append(")").append(".");
      return(string.toString());
   }
   
   //---------------------------------------------------------------------------
   // Get methods.
   //---------------------------------------------------------------------------
   
   public boolean analyzingGet()
   {
      // analyzing lives only in memory: neither toXml nor toJSON writes it.
      return(analyzing);
   }
   
   public String clientCommunicationTimeoutGet()
   {
      return(clientCommunicationTimeout);
   }
   
   public int clientCommunicationTimeoutIntGet()
   {
      // Parses the stored text with -1 passed as the fallback argument, whereas maxBlockedIntGet
      // passes its default.
      return(DateFormatter2.parseInt(-1, clientCommunicationTimeout));
   }
   
   public String collectStatsGet()
   {
      return(collectStats);
   }
   
   public String enabledGet()
   {
      return(enabled);
   }
   
   public String filterGet()
   {
      return(filter);
   }

   public String filterDefaultGet()
   {
      return(FILTER_DEFAULT);
   }
   
   public String pcapFilterGet()
   {
      return(pcapFilter);
   }

   public String pcapFilterDefaultGet()
   {
      // Unescapes the constant afresh on each call, so the result does not depend on any later
      // pcapFilterSet.
      return(XmlUtil.unescape(PCAP_FILTER_DEFAULT));
   }
   
   public int localUdpPortLogsGet()
   {
      return(localUdpPortLogs);
   }
   
   public String maxBlockedGet()
   {
      return(maxBlocked);
   }
   
   public int maxBlockedIntGet()
   {
      // The fallback passed here, 5000, matches MAX_BLOCKED_DEFAULT.
      return(DateFormatter2.parseInt(5000, maxBlocked));
   }
   
   public String networkInterfaceGet()
   {
      return(networkInterface);
   }
   
   public String processingGet()
   {
      return(processing);
   }
   
   public String prosimGet()
   {
      return(prosim);
   }
   
   public int remoteUdpPortLogsGet()
   {
      return(remoteUdpPortLogs);
   }
   
   public String useClientCacheGet()
   {
      return(useClientCache);
   }
   
   //---------------------------------------------------------------------------
   // Set methods.
   //---------------------------------------------------------------------------

   public void analyzingSet(boolean analyzing)
   {
      this.analyzing = analyzing;
   }
   
   public void clientCommunicationTimeoutSet(String clientCommunicationTimeout)
   {
      this.clientCommunicationTimeout = clientCommunicationTimeout;
   }

   public void collectStatsSet(String collectStats)
   {
      this.collectStats = collectStats;
   }

   public void enabledSet(String enabled)
   {
      this.enabled = enabled;
   }

   public void filterSet(String filter)
   {
      // Null restores "1"; any other string is kept verbatim, including "0", which
      // isFilterDisabled checks for.
      this.filter = (filter == null ? FILTER_DEFAULT : filter);
   }

   public void localUdpPortLogsSet(String localUdpPortLogs)
   {
      // The port arrives as text and is parsed here with 7891 passed as the fallback, so the field
      // stays an int.
      this.localUdpPortLogs = DateFormatter2.parseInt(LOCAL_UDP_PORT_LOGS_DEFAULT, localUdpPortLogs);
   }

   public void maxBlockedSet(String maxBlocked)
   {
      this.maxBlocked = maxBlocked;
   }

   public void networkInterfaceSet(String networkInterface)
   {
      this.networkInterface = networkInterface;
   }

   /**
    * pcapFilter must be non-null, since indexOf is called on it directly; the reset branch logs a
    * system event before restoring the default.
    */
   public void pcapFilterSet(String pcapFilter)
   {
      // A filter that does not mention udp port 5355 is replaced by the default.
      if (pcapFilter.indexOf("udp port 5355") > 0)
         {
            // A kept filter is unescaped once, so escaped input such as the pcapFilter value from
            // toXml output becomes a plain pcap expression.
            this.pcapFilter = XmlUtil.unescape(pcapFilter);
         }
      else
         {
            loggingEvent.system("protocol monitor will no longer display udp traffic on port 5355. pcap filter reset.");
            this.pcapFilter = XmlUtil.unescape(PCAP_FILTER_DEFAULT);
         }
   }
   public void pcapFilterSet(String pcapFilter, String filterSetting)
   {
      // An explicit filterSetting takes priority; only when it is null is pcapFilter read as a
      // mode name rather than as an expression.
      if (filterSetting == null)
         {
            // Mode names match case-sensitively; a null name resets to the default, and a non-null
            // name other than "normal" or "webload" leaves the current filter unchanged.
            if (pcapFilter == null)
               {
                  this.pcapFilter = XmlUtil.unescape(PCAP_FILTER_DEFAULT);
               }
            else if (pcapFilter.equals("normal"))
               {
                  this.pcapFilter = XmlUtil.unescape(PCAP_FILTER_DEFAULT);
               }
            else if (pcapFilter.equals("webload"))
               {
                  this.pcapFilter = XmlUtil.unescape(PCAP_FILTER_WEBLOAD);
               }
         }
      // A filter that does not mention udp port 5355 is replaced by the default.
      else if (filterSetting.indexOf("udp port 5355") > 0)
         {
            // Same check and unescaping as the one-argument setter, applied to filterSetting.
            this.pcapFilter = XmlUtil.unescape(filterSetting);
         }
      else
         {
            loggingEvent.system("protocol monitor will no longer display udp traffic on port 5355. pcap filter reset.");
            this.pcapFilter = XmlUtil.unescape(PCAP_FILTER_DEFAULT);
         }
   }
   
   public void processingSet(String processing)
   {
      this.processing = processing;
   }

   public void prosimSet(String prosim)
   {
      this.prosim = prosim;
   }
   
   public void remoteUdpPortLogsSet(String remoteUdpPortLogs)
   {
      // Parsed like localUdpPortLogsSet, with 7980 passed as the fallback.
      this.remoteUdpPortLogs = DateFormatter2.parseInt(REMOTE_UDP_PORT_LOGS_DEFAULT, remoteUdpPortLogs);
   }

   public void useClientCacheSet(String useClientCache)
   {
      this.useClientCache = useClientCache;
   }

   public boolean isCollectStats()
   {
      // Compares against the exact phrase ignoring case. With the default "Stop",
      // isCollectStatsStopped is true and the other two false; any value outside the three phrases
      // makes all three false.
      return(collectStats.equalsIgnoreCase("Reset and Collect"));
   }
   
   public boolean isCollectStatsPaused()
   {
      return(collectStats.equalsIgnoreCase("Pause"));
   }
   
   public boolean isCollectStatsStopped()
   {
      return(collectStats.equalsIgnoreCase("Stop"));
   }

   public boolean isEnabled()
   {
      // Any value other than "true" in some letter case, such as "yes" or "1", counts as false;
      // because setters store null as given, a null field throws here.
      return(enabled.equalsIgnoreCase("true"));
   }

   public boolean isProcessingEnabled()
   {
      return(processing.equalsIgnoreCase("true"));
   }

   public boolean isProtocolSimulatorEnabled()
   {
      return(prosim.equalsIgnoreCase("true"));
   }
   
   public boolean isFilterDisabled()
   {
      // Unlike the other checks this is exact and case-sensitive, so only the string "0" disables
      // filtering; the default "1" does not.
      return(filter.equals("0"));
   }

   public boolean isUseClientCacheEnabled()
   {
      return(useClientCache.equalsIgnoreCase("true"));
   }

}
