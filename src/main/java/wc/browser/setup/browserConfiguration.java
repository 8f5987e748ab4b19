/*
 * Renders and applies the network setup page. On a GET, buildScript reads the current hostname,
 * WAN, LAN or bridge, and DNS settings from NetworkManager's network system. It turns them into
 * HTML fragments stored in fields, and buildDefaultPage assembles these into Form1 along with a
 * script that toggles the WAN fields. On a POST, initialize copies the submitted CGI values into
 * the configuration objects, saves them, restarts the network and stores a status label in
 * resultMessage, which buildResultsPage then shows. getContent chooses between the two pages by
 * request method, and isEnabled limits the page to admins whose license enables network
 * configuration.
 */
package wc.browser.setup;

import unnamed.BrowserCgiData;
import unnamed.PropertyTable;
import unnamed.NetworkManager;
import unnamed.ProxySettingsManager;
import unnamed.BrowserPage;
import unnamed.SubmitButton;
import unnamed.LabelComponent;
import unnamed.ErrorPopup;
import unnamed.CloseButton;
import unnamed.DataLabel;
import unnamed.ErrorMessageLabel;
import unnamed.OkMessageLabel;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.network.dnsConfiguration;
import wc.utils.network.ethernetDeviceConfiguration;
import wc.utils.network.networkConfiguration;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

/**
 * Widget objects are inherited fields that are reused for many elements, so each one must be built
 * into a string before it is set up again.
 */
public class browserConfiguration extends BrowserPage
{
// Constants:
   private static final String className  = "browserConfiguration";

   private static final String notAvailableText = "N/A";

   /**
    * Row indexes into screenLabels: defineScreenLabels gives rows 0 to 15 a default text and a
    * key, and the builders read them back by the same index; row 16 is only passed to
    * applyPosition.
    */
   private static final int    SCREEN_INDEX_0 =  0;
   private static final int    SCREEN_INDEX_1 =  1;
   private static final int    SCREEN_INDEX_2 =  2;
   private static final int    SCREEN_INDEX_3 =  3;
   private static final int    SCREEN_INDEX_4 =  4;
   private static final int    SCREEN_INDEX_5 =  5;
   private static final int    SCREEN_INDEX_6 =  6;
   private static final int    SCREEN_INDEX_7 =  7;
   private static final int    SCREEN_INDEX_8 =  8;
   private static final int    SCREEN_INDEX_9 =  9;
   private static final int   SCREEN_INDEX_10 = 10;
   private static final int   SCREEN_INDEX_11 = 11;
   private static final int   SCREEN_INDEX_12 = 12;
   private static final int   SCREEN_INDEX_13 = 13;
   private static final int   SCREEN_INDEX_14 = 14;
   private static final int   SCREEN_INDEX_15 = 15;
   private static final int   SCREEN_INDEX_16 = 16;

// Member Declaration:
   private StringBuffer  htmlBuffer       = null;

   private String hostnameHtml    = null;
   /**
    * Scratch fragments filled by buildScript; ipAddressHtml and subnetMaskHtml first hold the WAN
    * entries and are then overwritten with the LAN or bridge entries once the WAN section has been
    * built.
    */
   private String bootProtocolHtml   = null;
   private String ipAddressHtml   = null;
   private String subnetMaskHtml  = null;

// Members:
   private StringBuffer scriptBuffer  = null;
   /**
    * Section fragments produced by buildScript and consumed by buildDefaultPage; they stay null
    * until buildScript has run.
    */
   private String       networkFormHtml = null;
   private String       wanFormHtml = null;
   private String       lanFormHtml = null;
   private String       dnsFormHtml = null;
   /**
    * Status label HTML, set only by initialize in both the success and failure cases;
    * buildResultsPage shows whatever is here.
    */
   private String       resultMessage = null;
   /**
    * Static, so the label table is shared by all instances: the first constructor that finds it
    * null creates and loads it, and later instances reuse the loaded rows.
    */
   public static PropertyTable screenLabels = null;
// -------------------------------------------------------------------------------------------- //
// --- Constructors: 
// -------------------------------------------------------------------------------------------- //
   public browserConfiguration ()
      {
      }

   /** Build the page from the given thread context.
    */
   public browserConfiguration (WebApplication ctx)
      {
      // The context must be stored first, since every later CGI, session and product lookup goes
      // through super.context.
      super.context = ctx;
      // Only the first construction loads labels; the no-argument constructor skips this entirely
      // and leaves context and widgets unset.
      if( screenLabels == null )
         {
         screenLabels = new PropertyTable ();
         applyPosition( screenLabels, SCREEN_INDEX_16, 0 );
         defineScreenLabels ();
         }
         
      // Each instance gets its own fresh widget objects, even though the labels are shared.
      initPages ();
      }

   /**
    * Loads the named property set, then allocates rows before any index is written, then gives
    * each row a fallback text and a lookup key, and finally calls loadLabels once all rows are
    * defined.
    */
   private void defineScreenLabels()
      {
      // Perform initialization of screeen labels for widgets 
      screenLabels.fillFromProperties( "webServerBrowserScreens" );
      screenLabels.allocateRows ( endPosition );
      // Each line pairs one SCREEN_INDEX with its default text and property key; getValue later
      // reads the row by that same index.
      screenLabels.setDefault ( SCREEN_INDEX_0,  "Setup - Network" );                                  screenLabels.setKey ( SCREEN_INDEX_0,  "setup.network.title" );
      screenLabels.setDefault ( SCREEN_INDEX_1,  "Network Configuration" );                            screenLabels.setKey ( SCREEN_INDEX_1,  "setup.network.network.configuration.title" );
      screenLabels.setDefault ( SCREEN_INDEX_2,  "WAN Configuration" );                                screenLabels.setKey ( SCREEN_INDEX_2,  "setup.network.wan.configuration.title" );
      screenLabels.setDefault ( SCREEN_INDEX_3,  "LAN Configuration" );                                screenLabels.setKey ( SCREEN_INDEX_3,  "setup.network.lan.configuration.title" );
      screenLabels.setDefault ( SCREEN_INDEX_4,  "Bridge Configuration" );                             screenLabels.setKey ( SCREEN_INDEX_4,  "setup.network.bridge.configuration.title" );
      screenLabels.setDefault ( SCREEN_INDEX_5,  "Device:" );                                          screenLabels.setKey ( SCREEN_INDEX_5,  "setup.network.device.label" );
      screenLabels.setDefault ( SCREEN_INDEX_6,  "Boot Protocol:" );                                   screenLabels.setKey ( SCREEN_INDEX_6,  "setup.network.bootprot.label" );
      screenLabels.setDefault ( SCREEN_INDEX_7,  "IP Address" );                                       screenLabels.setKey ( SCREEN_INDEX_7,  "setup.network.ipaddress.label" );
      screenLabels.setDefault ( SCREEN_INDEX_8,  "Subnet Mask:" );                                     screenLabels.setKey ( SCREEN_INDEX_8,  "setup.network.subnet.label" );
      screenLabels.setDefault ( SCREEN_INDEX_9,  "Hostname:" );                                        screenLabels.setKey ( SCREEN_INDEX_9,  "setup.network.hostname.label" );
      screenLabels.setDefault ( SCREEN_INDEX_10, "Gateway:" );                                         screenLabels.setKey ( SCREEN_INDEX_10, "setup.network.gateway.label" );
      screenLabels.setDefault ( SCREEN_INDEX_11, "DNS Configuration" );                                screenLabels.setKey ( SCREEN_INDEX_11, "setup.network.dns.configuration.title" );
      screenLabels.setDefault ( SCREEN_INDEX_12, "DNS Domain:" );                                      screenLabels.setKey ( SCREEN_INDEX_12, "setup.network.dnsdomain.label" );
      screenLabels.setDefault ( SCREEN_INDEX_13, "DNS 1:" );                                           screenLabels.setKey ( SCREEN_INDEX_13, "setup.network.dns1.label" );
      screenLabels.setDefault ( SCREEN_INDEX_14, "DNS 2:" );                                           screenLabels.setKey ( SCREEN_INDEX_14, "setup.network.dns2.label" );
      screenLabels.setDefault ( SCREEN_INDEX_15, "DNS 3:" );                                           screenLabels.setKey ( SCREEN_INDEX_15, "setup.network.dns3.label" );
      
      // Called last, after every row from 0 to 15 has both a default and a key.
      screenLabels.loadLabels ();
      }
   
// -------------------------------------------------------------------------------------------- //
   private void initPages()
      {
      // Replaces every widget the page builders use; section, pulldown and fieldGroup are assigned
      // without the super prefix but are likewise not declared in this class.
      super.page            = new wfwPage();
      super.body            = new wfwBody();
      super.calendarRenderer         = new LabelComponent();
      super.selector            = new DataLabel();
      section          = new wfwSection();
      pulldown         = new wfwPulldown();
      super.textEntry         = new wfwTextEntry();
      super.hidden          = new wfwHidden();
      super.form            = new wfwForm();
      super.elementBase = new SubmitButton();
      super.view          = new ErrorPopup();
      fieldGroup           = new CloseButton();
      super.counter = new ErrorMessageLabel ();
      super.dateField = new OkMessageLabel ();
      }
// -------------------------------------------------------------------------------------------- //
   private void buildScript()
      {
      String dataKey = "getData";

      // A new buffer on every call, so repeated renders do not append the script twice.
      scriptBuffer = new StringBuffer();
      scriptBuffer.append( "\n<SCRIPT LANGUAGE=\"JavaScript\" TYPE='text/javascript'>");

      // The generated function enables the WAN IP, subnet, gateway, domain and three DNS fields
      // unless option index 1 of the boot protocol pulldown is selected, in which case it disables
      // all seven.
      scriptBuffer.append( "\nfunction disableWanSettings( )");
      scriptBuffer.append( "\n{" );

      // The element name comes from cgiParser.bootProtoKey, the same key the pulldown is built
      // with, so the script and the form stay in step.
      scriptBuffer.append( "\n\tvar Obj=document.Form1." );         scriptBuffer.append( super.context.cgiParser.bootProtoKey() );               scriptBuffer.append( ";");
      // Declaring an uninitialised local named undefined makes the following check test whether
      // Form1 has a boot protocol element at all. On the bridged page no WAN section is added, so
      // Obj is undefined and the function changes nothing.
      scriptBuffer.append( "\n\tvar undefined;" );
      scriptBuffer.append( "\n\tif( Obj != undefined )" );
      scriptBuffer.append( "\n\t{" );
      // Option index 1 is "dhcp" because the pulldown adds "static" first and "dhcp" second;
      // reordering those adds would invert this test.
      scriptBuffer.append( "\n\t\tif( !document.Form1." );         scriptBuffer.append( super.context.cgiParser.bootProtoKey() );               scriptBuffer.append( ".options[1].selected )" );      
      scriptBuffer.append( "\n\t\t{" );
      scriptBuffer.append( "\n\t\t\tdocument.Form1." );           scriptBuffer.append( super.context.cgiParser.wanIpKey() );               scriptBuffer.append( ".disabled = false;");
      scriptBuffer.append( "\n\t\t\tdocument.Form1." );           scriptBuffer.append( super.context.cgiParser.wanSubnetKey() );               scriptBuffer.append( ".disabled = false;");
      scriptBuffer.append( "\n\t\t\tdocument.Form1." );           scriptBuffer.append( super.context.cgiParser.gatewayKey() );           scriptBuffer.append( ".disabled = false;");
      scriptBuffer.append( "\n\t\t\tdocument.Form1." );           scriptBuffer.append( super.context.cgiParser.dnsDomainKey() );              scriptBuffer.append( ".disabled = false;");
      scriptBuffer.append( "\n\t\t\tdocument.Form1." );           scriptBuffer.append( super.context.cgiParser.dns1Key() );                scriptBuffer.append( ".disabled = false;");
      scriptBuffer.append( "\n\t\t\tdocument.Form1." );           scriptBuffer.append( super.context.cgiParser.dns2Key() );               scriptBuffer.append( ".disabled = false;");
      scriptBuffer.append( "\n\t\t\tdocument.Form1." );           scriptBuffer.append( super.context.cgiParser.dns3Key() );               scriptBuffer.append( ".disabled = false;");
      scriptBuffer.append( "\n\t\t}" );
      scriptBuffer.append( "\n\t\telse" );
      scriptBuffer.append( "\n\t\t{" );
      scriptBuffer.append( "\n\t\t\tdocument.Form1." );           scriptBuffer.append( super.context.cgiParser.wanIpKey() );               scriptBuffer.append( ".disabled = true;");
      scriptBuffer.append( "\n\t\t\tdocument.Form1." );           scriptBuffer.append( super.context.cgiParser.wanSubnetKey() );               scriptBuffer.append( ".disabled = true;");
      scriptBuffer.append( "\n\t\t\tdocument.Form1." );           scriptBuffer.append( super.context.cgiParser.gatewayKey() );           scriptBuffer.append( ".disabled = true;");
      scriptBuffer.append( "\n\t\t\tdocument.Form1." );           scriptBuffer.append( super.context.cgiParser.dnsDomainKey() );              scriptBuffer.append( ".disabled = true;");
      scriptBuffer.append( "\n\t\t\tdocument.Form1." );           scriptBuffer.append( super.context.cgiParser.dns1Key() );                scriptBuffer.append( ".disabled = true;");
      scriptBuffer.append( "\n\t\t\tdocument.Form1." );           scriptBuffer.append( super.context.cgiParser.dns2Key() );               scriptBuffer.append( ".disabled = true;");
      scriptBuffer.append( "\n\t\t\tdocument.Form1." );           scriptBuffer.append( super.context.cgiParser.dns3Key() );               scriptBuffer.append( ".disabled = true;");
      scriptBuffer.append( "\n\t\t}" );
      scriptBuffer.append( "\n\t}" );
      scriptBuffer.append( "\n}" );
      
      scriptBuffer.append( "\nfunction resetForm( )" );
      scriptBuffer.append( "\n{" );
      scriptBuffer.append( "\n\tdocument.Form1.reset();");
      scriptBuffer.append( "\n\tdisableSettings();");
      scriptBuffer.append( "\n}");
           
      scriptBuffer.append( "\n</SCRIPT>\n");
      
      // Values come from the NetworkManager singleton at render time, so each GET shows the
      // configuration as currently stored.
      networkConfiguration netConfig = NetworkManager.getInstance().getNetworkSystem().netGet();
      
      // Each section is started with set and captured with build().toString() before the shared
      // section widget is set up for the next one.
      section.set ( screenLabels.getValue ( SCREEN_INDEX_1 ) );
              
      // Set up the network form section
      super.textEntry.set( super.context.cgiParser.hostnameKey(), "20", "form1", netConfig.hostnameGet() );
      // The hostname entry is built without a flag, so it is not tied to the boot protocol.
      section.add ( screenLabels.getValue ( SCREEN_INDEX_9 ), super.textEntry.build() );
      
      networkFormHtml = section.build().toString ();
      
      // Get the wan port and set the information accordingly
      ethernetDeviceConfiguration wanConfig = NetworkManager.getInstance().getNetworkSystem().wanGet();
      dnsConfiguration            dnsConfig = NetworkManager.getInstance().getNetworkSystem().dnsGet();
      
      // Setup the wan boot protocol
      pulldown.set( super.context.cgiParser.bootProtoKey(), "form1" );                                            
      pulldown.add( "static", "Define Network Information" );                                           
      pulldown.add( "dhcp",   "Obtain Network Information Dynamically" );   
      // The stored boot protocol preselects the matching option, "static" or "dhcp".
      pulldown.defaultSelectionSet( wanConfig.bootprotoGet() );
                  
      // Clicking the pulldown reruns disableWanSettings so the enabled state follows the current
      // choice.
      pulldown.onclickSet( "disableWanSettings();" );                                                        
      bootProtocolHtml = pulldown.build();
      
      // With dhcp the static settings are rendered disabled
      int buildFlag = 0;
      // The null check guards an unset protocol. For example, "dhcp" gives flag 2 for the IP,
      // subnet, gateway and DNS entries, while "static" or null leaves flag 0.
      if( (wanConfig.bootprotoGet() != null) && (wanConfig.bootprotoGet().equals( "dhcp" ) == true) ) buildFlag = 2;
      
      // Setup the wan ip address
      super.textEntry.set( super.context.cgiParser.wanIpKey(), "20", "form1", wanConfig.ipaddrGet() );
      // The WAN IP and subnet use the same flag as the fields the script toggles, so the first
      // render matches what the script would show.
      ipAddressHtml = super.textEntry.build( buildFlag );                                                           
      
      // Setup the wan subnet mask
      super.textEntry.set( super.context.cgiParser.wanSubnetKey(), "20", "form1", wanConfig.subnetGet() );
      subnetMaskHtml = super.textEntry.build( buildFlag );                                                              
      
      // Setup the wan gateway
      section.set ( screenLabels.getValue ( SCREEN_INDEX_2 ) );
              
      // The WAN section combines the boot protocol pulldown, IP and subnet fragments built above
      // with a gateway entry built inline.
      section.add ( screenLabels.getValue ( SCREEN_INDEX_6 ), bootProtocolHtml );
      section.add ( screenLabels.getValue ( SCREEN_INDEX_7 ), ipAddressHtml    );
      section.add ( screenLabels.getValue ( SCREEN_INDEX_8 ), subnetMaskHtml   );
      // The gateway value comes from the shared network configuration, not from wanConfig.
      super.textEntry.set( super.context.cgiParser.gatewayKey(), "20", "form1", netConfig.gatewayGet() );     
      section.add ( screenLabels.getValue ( SCREEN_INDEX_10 ), super.textEntry.build( buildFlag ) );
      
      wanFormHtml = section.build().toString ();
      
      // Setup the dns form section
      section.set ( screenLabels.getValue ( SCREEN_INDEX_11 ) );        
      
      // The DNS entries also take buildFlag, so with "dhcp" stored they render in the same state
      // as the WAN fields the script toggles.
      super.textEntry.set( super.context.cgiParser.dnsDomainKey(), "20", "form1", dnsConfig.domainGet() );
      section.add ( screenLabels.getValue ( SCREEN_INDEX_12 ), super.textEntry.build( buildFlag ) );
   
      super.textEntry.set( super.context.cgiParser.dns1Key(), "20", "form1", dnsConfig.primaryGet() );
      section.add ( screenLabels.getValue ( SCREEN_INDEX_13 ), super.textEntry.build( buildFlag ) );
                  
      super.textEntry.set( super.context.cgiParser.dns2Key(), "20", "form1", dnsConfig.secondaryGet() );
      section.add ( screenLabels.getValue ( SCREEN_INDEX_14 ), super.textEntry.build( buildFlag ) );
              
      super.textEntry.set( super.context.cgiParser.dns3Key(), "20", "form1", dnsConfig.tertiaryGet() );
      section.add ( screenLabels.getValue ( SCREEN_INDEX_15 ), super.textEntry.build( buildFlag ) );
      
      dnsFormHtml = section.build().toString();
      
      // Setup the lan form section
      if( NetworkManager.getInstance().getNetworkSystem().isBridged() == true )
         {
         // The bridge device's IP and subnet are shown under the LAN keys, so a POST from this
         // page returns them as lanIp and lanSubnet values.
         ethernetDeviceConfiguration bridgeConfig = NetworkManager.getInstance().getNetworkSystem().bridgeGet();
         
         super.textEntry.set( super.context.cgiParser.lanIpKey(), "20", "form1", bridgeConfig.ipaddrGet() );
         // LAN and bridge entries are built without the flag, so they stay editable whatever the
         // boot protocol.
         ipAddressHtml = super.textEntry.build( );                                                           
         
         super.textEntry.set( super.context.cgiParser.lanSubnetKey(), "20", "form1", bridgeConfig.subnetGet() );
         subnetMaskHtml = super.textEntry.build( );                                                              
         
         section.set ( screenLabels.getValue ( SCREEN_INDEX_4 ) );
                 
         section.add ( screenLabels.getValue ( SCREEN_INDEX_7 ), ipAddressHtml    );
         section.add ( screenLabels.getValue ( SCREEN_INDEX_8 ), subnetMaskHtml   );
         // The bridged page adds no WAN section, so the gateway entry is placed in the bridge
         // section instead, using the same gatewayKey and buildFlag.
         super.textEntry.set( super.context.cgiParser.gatewayKey(), "20", "form1", netConfig.gatewayGet() );     
         section.add ( screenLabels.getValue ( SCREEN_INDEX_10 ), super.textEntry.build( buildFlag ) );         
         
         lanFormHtml = section.build().toString ();
         }
      else
         {
         // In the non-bridged case the LAN section has only IP and subnet; the gateway appears in
         // the WAN section.
         ethernetDeviceConfiguration lanConfig = NetworkManager.getInstance().getNetworkSystem().lanGet();
         
         super.textEntry.set( super.context.cgiParser.lanIpKey(), "20", "form1", lanConfig.ipaddrGet() );
         ipAddressHtml = super.textEntry.build( );                                                           
         
         super.textEntry.set( super.context.cgiParser.lanSubnetKey(), "20", "form1", lanConfig.subnetGet() );
         subnetMaskHtml = super.textEntry.build( );                                                              
         
         section.set ( screenLabels.getValue ( SCREEN_INDEX_3 ) );
         
         section.add ( screenLabels.getValue ( SCREEN_INDEX_7 ), ipAddressHtml    );
         section.add ( screenLabels.getValue ( SCREEN_INDEX_8 ), subnetMaskHtml   );
                 
         lanFormHtml = section.build().toString ();
         }
      }
   
// -------------------------------------------------------------------------------------------- //
   @Override
   public void initialize()
      {
      // Branches the same way buildDefaultPage does, so each branch reads only the fields that
      // page showed.
      if( NetworkManager.getInstance().getNetworkSystem().isBridged() == true )
         {
         networkConfiguration    netConfig = NetworkManager.getInstance().getNetworkSystem().netGet();
         ethernetDeviceConfiguration bridgeConfig = NetworkManager.getInstance().getNetworkSystem().bridgeGet();
         dnsConfiguration         dnsConfig = NetworkManager.getInstance().getNetworkSystem().dnsGet();
         
         // Old and new hostname and IP stay null unless that field was submitted non-empty; they
         // are handed to ProxySettingsManager below.
         String oldHostname = null;
         String newHostname = null;
         
         String oldIp = null;
         String newIp = null;
         
         // The old hostname is captured before the set, and the new one is read back from
         // netConfig rather than taken from the request.
         if( super.context.cgiParser.hostnameValue().equals( super.context.cgiParser.EMPTY ) != true ) {oldHostname = netConfig.hostnameGet(); netConfig.hostnameSet( super.context.cgiParser.hostnameValue() ); newHostname = netConfig.hostnameGet();}
         // A non-empty DNS value is written here and written again below; an empty one is skipped
         // here but cleared to null below.
         if( super.context.cgiParser.dns1Value().equals( super.context.cgiParser.EMPTY ) != true )   dnsConfig.primarySet( super.context.cgiParser.dns1Value() );
         if( super.context.cgiParser.dns2Value().equals( super.context.cgiParser.EMPTY ) != true ) dnsConfig.secondarySet( super.context.cgiParser.dns2Value() );
         if( super.context.cgiParser.dns3Value().equals( super.context.cgiParser.EMPTY ) != true )  dnsConfig.tertiarySet( super.context.cgiParser.dns3Value() );
         // The submitted LAN IP goes to the bridge device, because the bridge section used the LAN
         // key.
         if( super.context.cgiParser.lanIpValue().equals( super.context.cgiParser.EMPTY ) != true ) {oldIp = bridgeConfig.ipaddrGet(); bridgeConfig.ipaddrSet( super.context.cgiParser.lanIpValue() ); newIp = bridgeConfig.ipaddrGet();}
         if( super.context.cgiParser.lanSubnetValue().equals( super.context.cgiParser.EMPTY ) != true ) bridgeConfig.subnetSet( super.context.cgiParser.lanSubnetValue() );
         
         // The gateway is the network configuration's, bridged or not (the WAN section edits it).
         if( super.context.cgiParser.gatewayValue().equals( super.context.cgiParser.EMPTY ) != true ) netConfig.gatewaySet( super.context.cgiParser.gatewayValue() );
         
         // In the bridged branch an empty domain clears the stored value; for example, an empty
         // DNS 2 field sets secondary to null here, whereas the non-bridged branch would leave it
         // unchanged.
         if( super.context.cgiParser.dnsDomainValue().equals( super.context.cgiParser.EMPTY ) == true ) dnsConfig.domainSet( null ); else dnsConfig.domainSet( super.context.cgiParser.dnsDomainValue() );
         
         if( super.context.cgiParser.dns1Value().equals( super.context.cgiParser.EMPTY ) == true ) dnsConfig.primarySet( null ); else dnsConfig.primarySet( super.context.cgiParser.dns1Value() );
         if( super.context.cgiParser.dns2Value().equals( super.context.cgiParser.EMPTY ) == true ) dnsConfig.secondarySet( null ); else dnsConfig.secondarySet( super.context.cgiParser.dns2Value() );
         if( super.context.cgiParser.dns3Value().equals( super.context.cgiParser.EMPTY ) == true ) dnsConfig.tertiarySet( null ); else dnsConfig.tertiarySet( super.context.cgiParser.dns3Value() );
         
         // Notify the proxy settings manager of a network change
         ProxySettingsManager.getInstance().onNetworkChange( oldHostname,newHostname,oldIp,newIp );
         
         // Notify the proxy settings manager of a network change
         ProxySettingsManager.getInstance().onNetworkChange( oldHostname,newHostname,oldIp,newIp );
         }
      else
         {
         // Every field here is written only when non-empty, so an empty field keeps its stored
         // value; this branch does not notify ProxySettingsManager.
         networkConfiguration     netConfig = NetworkManager.getInstance().getNetworkSystem().netGet();
         ethernetDeviceConfiguration wanConfig = NetworkManager.getInstance().getNetworkSystem().wanGet();
         ethernetDeviceConfiguration lanConfig = NetworkManager.getInstance().getNetworkSystem().lanGet();
         dnsConfiguration         dnsConfig = NetworkManager.getInstance().getNetworkSystem().dnsGet();
   
         if( super.context.cgiParser.hostnameValue().equals( super.context.cgiParser.EMPTY ) != true ) netConfig.hostnameSet( super.context.cgiParser.hostnameValue() );
         
         // The stored protocol is the submitted option value, "static" or "dhcp".
         if( super.context.cgiParser.bootProtoValue().equals( super.context.cgiParser.EMPTY ) != true ) wanConfig.bootprotoSet( super.context.cgiParser.bootProtoValue() );
         // Per HTML form rules, disabled controls are not submitted, so when the script has
         // disabled the WAN fields the browser does not send them.
         if( super.context.cgiParser.wanIpValue().equals( super.context.cgiParser.EMPTY ) != true )  wanConfig.ipaddrSet( super.context.cgiParser.wanIpValue() );
         if( super.context.cgiParser.wanSubnetValue().equals( super.context.cgiParser.EMPTY ) != true )  wanConfig.subnetSet( super.context.cgiParser.wanSubnetValue() );
         if( super.context.cgiParser.gatewayValue().equals( super.context.cgiParser.EMPTY ) != true ) netConfig.gatewaySet( super.context.cgiParser.gatewayValue() );
         
         if( super.context.cgiParser.dnsDomainValue().equals( super.context.cgiParser.EMPTY ) != true ) dnsConfig.domainSet( super.context.cgiParser.dnsDomainValue() );
         if( super.context.cgiParser.dns1Value().equals( super.context.cgiParser.EMPTY ) != true )   dnsConfig.primarySet( super.context.cgiParser.dns1Value() );
         if( super.context.cgiParser.dns2Value().equals( super.context.cgiParser.EMPTY ) != true ) dnsConfig.secondarySet( super.context.cgiParser.dns2Value() );
         if( super.context.cgiParser.dns3Value().equals( super.context.cgiParser.EMPTY ) != true )  dnsConfig.tertiarySet( super.context.cgiParser.dns3Value() );
         
         // LAN IP and subnet are applied to the LAN device and are not tied to the boot protocol.
         if( super.context.cgiParser.lanIpValue().equals( super.context.cgiParser.EMPTY ) != true ) lanConfig.ipaddrSet( super.context.cgiParser.lanIpValue() );
         if( super.context.cgiParser.lanSubnetValue().equals( super.context.cgiParser.EMPTY ) != true ) lanConfig.subnetSet( super.context.cgiParser.lanSubnetValue() );
         }
      
      // Saving happens after either branch and before the restart, so it takes place even if the
      // restart fails.
      NetworkManager.getInstance().saveConfiguration();
      
      // Either outcome leaves resultMessage set: an error label with a log entry, or a success
      // label.
      if( NetworkManager.getInstance().restartNetwork() != true )
         {
         // The log call is skipped when the error logger reports it is not ready.
         if( logging.getInstance().perrReady() == true )
            logging.getInstance().perr( className, "putData", "Unable to restart the network system" );

         // The error label widget is the inherited counter field; its HTML becomes the status
         // shown on the results page.
         super.counter.configure( "Error restarting the network" );
         resultMessage = super.counter.buildLabelHtml();
         }
      else
         {
         // The success label widget is the inherited dateField field.
         super.dateField.configure( "Network Restarted Successfully" );
         resultMessage = super.dateField.buildLabelHtml();
         }
      }

// -------------------------------------------------------------------------------------------- //
   @Override
   public String getContent()
      {
      String content;
      
      // A POST shows the results page, which depends on initialize having filled resultMessage;
      // any other method shows the editable form.
      if( super.context.threadData.requestGet().isPost() == true )
         content = buildResultsPage();               
      else
         content = buildDefaultPage();               

      return( content );
      }
      
   public String buildDefaultPage()
      {
      String methodName = "buildDefault";
      // Rebuilds the fragments on each render so the form reflects the current configuration.
      buildScript();
      
      super.page.set( super.context.getProductName(), super.context.getProductType() );                             
      super.page.builtBySet( getClass(), className, methodName );
      // The toggle script goes into the page before the body, so its functions exist when the
      // form's onclick handlers run.
      super.page.add( scriptBuffer.toString() );
                     
      super.body.set( screenLabels.getValue( SCREEN_INDEX_0 ), 
                  "title1",
                  "",
                  wfwBody.bgImage,
                  WebApplication.sessionCache.buildMenu( super.context.threadData.sessionGet().userGet().accountTypeGet() ) );
      addMasterScript();
      // The form must be named "Form1" because the generated script addresses document.Form1.
      super.form.set( "Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE" );

      // The hidden ROW_L1 and ROW_L2 fields carry the setup and setup-network menu positions with
      // the POST, so the submission reaches this page again.
      super.hidden.set( super.context.cgiParser.getParameterKey( BrowserCgiData.ROW_L1 ), WebMenuBuilder.MENU_SETUP );           super.form.add( super.hidden.build() );
      super.hidden.set( super.context.cgiParser.getParameterKey( BrowserCgiData.ROW_L2 ), WebMenuBuilder.MENU_SETUP_NETWORK );           super.form.add( super.hidden.build() );
      
      super.form.add( networkFormHtml );
      // The bridged page shows network, bridge (with gateway) and DNS sections; otherwise it shows
      // network, LAN, WAN and DNS. This set of fields is what initialize expects.
      if( NetworkManager.getInstance().getNetworkSystem().isBridged() == true )
         {
         super.form.add( lanFormHtml );
         super.form.add( dnsFormHtml );
         }
      else
         {
         super.form.add( lanFormHtml );
         super.form.add( wanFormHtml );
         super.form.add( dnsFormHtml );
         }

      // Add the apply button
      super.elementBase.configure( true, super.elementBase.onclickPopupNetworkChangedGet() );
      super.form.add( super.elementBase.build( super.context.getState() ) );
      // Two breaks add spacing below the button.
      super.form.add( super.form.breakGet() );
      super.form.add( super.form.breakGet() );
      
      super.body.add( super.form.build() );
      super.page.add( super.body.build( super.context ) );

      return( super.page.build() );
      }

   public String buildResultsPage()
      {
      String methodName = "buildResults";
      
      super.page.set( super.context.getProductName(), super.context.getProductType() );                                                 
      super.page.builtBySet( getClass(), className, methodName );
                              
      // The results page uses the popup view instead of the body, with an empty last argument
      // where the default page passes the menu.
      super.view.set( screenLabels.getValue( SCREEN_INDEX_0 ), "title1", "", wfwBody.bgImage, "" );
      addMasterScriptToPage();
      super.form.set( "Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE" );
      section.set ( "Results" );              
      // Shows the label that initialize stored; it is null if initialize has not run for this
      // instance.
      section.add ( "Status:", resultMessage );
      super.form.add(  section.build() );
      // Adds a close button beneath the results section.
      fieldGroup.set();
      super.form.add( fieldGroup.build() );
      super.view.add( super.form.build() );
      
      super.page.add( super.view.build() );
   
      return( super.page.build() );
      }
// -------------------------------------------------------------------------------------------- //
   @Override
   public boolean isEnabled()
      {
      // Both conditions must hold: the session user is an admin and the license enables network
      // configuration; either one false returns false.
      if( (super.context.threadData.sessionGet().userGet().isAdmin() == true) && (cfsCfgMaster.licenseFeatures.networkConfigEnabled() == true) )
         return( true );
      else
         return( false );
      }
// -------------------------------------------------------------------------------------------- //
   }
