package unnamed;

import wc.utils.network.ethernetDeviceConfiguration;

/**
 * Container class for a NAT rule in the system. 
 */
public final class NatRule
{
    //////////////////////////////////////////////////////////////////////////
    ////////////////////////////  private constants  /////////////////////////
    ///////////////////////////////////////////////////////////////////////

    /** Nat log name. */
    private static final String natLogName = "natConfiguration";

    /** Type NONE. */
    public static final int NONE = 0;

    /** Type TCP. */
    public static final int TCP = 1;

    /** Type UDP. */
    public static final int UDP = 2;

    /** Type PORT_FORWARD. */
    public static final int PORT_FORWARD = 4;

    /** Type ONE_TO_ONE. */
    public static final int ONE_TO_ONE = 8;

    /** Port type flag - true if orgPort is available. */
    public static final int ORIGINAL_PORT_FLAG = 16;

    /** Port type flag - true if newPort is available. */
    public static final int NEW_PORT_FLAG = 32;

    /** Port type flag - true is newPort is port range. */
    public static final int PORT_RANGE_FLAG = 64;

    // extract different types

    /** Type TCP_PORT_FORWARD. */
    public static final int TCP_PORT_FORWARD =
        TCP | PORT_FORWARD | ORIGINAL_PORT_FLAG;

    /** Type TCP_PORT_FORWARD_WITH_NEW_PORT. */
    public static final int TCP_PORT_FORWARD_WITH_NEW_PORT =
        TCP | PORT_FORWARD | NEW_PORT_FLAG;

    /** Type TCP_PORT_FORWARD_WITH_PORT_RANGE. */
    public static final int TCP_PORT_FORWARD_WITH_PORT_RANGE =
        TCP | PORT_FORWARD | PORT_RANGE_FLAG;

    /** Type UDP_PORT_FORWARD. */
    public static final int UDP_PORT_FORWARD =
        UDP | PORT_FORWARD | ORIGINAL_PORT_FLAG;

    /** Type UDP_PORT_FORWARD_WITH_NEW_PORT. */
    public static final int UDP_PORT_FORWARD_WITH_NEW_PORT =
        UDP | PORT_FORWARD | NEW_PORT_FLAG;

    /** Type UDP_PORT_FORWARD_WITH_PORT_RANGE. */
    public static final int UDP_PORT_FORWARD_WITH_PORT_RANGE =
        UDP | PORT_FORWARD | PORT_RANGE_FLAG;

    /** Type TCP_UDP_PORT_FORWARD. */
    public static final int TCP_UDP_PORT_FORWARD =
        TCP | UDP | PORT_FORWARD | ORIGINAL_PORT_FLAG;

    /** Type TCP_UDP_PORT_FORWARD_WITH_NEW_PORT. */
    public static final int TCP_UDP_PORT_FORWARD_WITH_NEW_PORT =
        TCP | UDP | PORT_FORWARD | NEW_PORT_FLAG;

    /** Type TCP_UDP_PORT_FORWARD_WITH_PORT_RANGE. */
    public static final int TCP_UDP_PORT_FORWARD_WITH_PORT_RANGE =
        TCP | UDP | PORT_FORWARD | PORT_RANGE_FLAG;

    /** Type TCP_ONE_TO_ONE. */
    public static final int TCP_ONE_TO_ONE = TCP | ONE_TO_ONE | ORIGINAL_PORT_FLAG;

    /** Type TCP_ONE_TO_ONE_WITH_NEW_PORT. */
    public static final int TCP_ONE_TO_ONE_WITH_NEW_PORT =
        TCP | ONE_TO_ONE | NEW_PORT_FLAG;

    /** Type TCP_ONE_TO_ONE_WITH_PORT_RANGE. */
    public static final int TCP_ONE_TO_ONE_WITH_PORT_RANGE =
        TCP | ONE_TO_ONE | PORT_RANGE_FLAG;

    /** Type UDP_ONE_TO_ONE. */
    public static final int UDP_ONE_TO_ONE = UDP | ONE_TO_ONE | ORIGINAL_PORT_FLAG;

    /** Type UDP_ONE_TO_ONE_WITH_NEW_PORT. */
    public static final int UDP_ONE_TO_ONE_WITH_NEW_PORT =
        UDP | ONE_TO_ONE | NEW_PORT_FLAG;

    /** Type UDP_ONE_TO_ONE_WITH_PORT_RANGE. */
    public static final int UDP_ONE_TO_ONE_WITH_PORT_RANGE =
        UDP | ONE_TO_ONE | PORT_RANGE_FLAG;

    /** Type TCP_UDP_ONE_TO_ONE. */
    public static final int TCP_UDP_ONE_TO_ONE =
        TCP | UDP | ONE_TO_ONE | ORIGINAL_PORT_FLAG;

    /** Type TCP_UDP_ONE_TO_ONE_WITH_NEW_PORT. */
    public static final int TCP_UDP_ONE_TO_ONE_WITH_NEW_PORT =
        TCP | UDP | ONE_TO_ONE | NEW_PORT_FLAG;

    /** Type TCP_UDP_ONE_TO_ONE_WITH_PORT_RANGE. */
    public static final int TCP_UDP_ONE_TO_ONE_WITH_PORT_RANGE =
        TCP | UDP | ONE_TO_ONE | PORT_RANGE_FLAG;

    //////////////////////////////////////////////////////////////////////////
    ////////////////////////////  private variables  /////////////////////////
    ///////////////////////////////////////////////////////////////////////

    /** Reference to the ethernet device. */
    private ethernetDeviceConfiguration device;

    /** The external address. */
    private String extIpAddress;

    /** Internal address. */
    private String ipAddress;

    /** Original port to listen for. */
    private String orgPort;

    /** New port to direct to. */
    private String newPort;

    /** Type of NAT rule. */
    private int type;

    //////////////////////////////////////////////////////////////////////////
    ////////////////////////////  constructor        /////////////////////////
    ///////////////////////////////////////////////////////////////////////

    /**
        creates default object
    */
    public NatRule()
    {
        // With type NONE, toDescription returns "ERROR".
        this(null,null,null,null,NONE);
    }

    /**
        creates object
    */
    public NatRule(String extIp,String ip,String org,String next,int natType)
    {
        // Values are stored as given; null and the text "null" are kept unchanged here, unlike the
        // port setters.
        extIpAddress = extIp;
        ipAddress = ip;
        orgPort = org;
        newPort = next;
        type = natType;
    }

    /**
        creates object
    */
    public NatRule(String extIp,String ip,int natType)
    {
        // Both ports are null, so toDescription prints no ports.
        this(extIp,ip,null,null,natType);
    }

    ////////////////////////////////////////////////////////////////////////
    //////////////////////              object xml rendition     ///////////
    ///////////////////////////////////////////////////////////////////////

    /** Convert the nat rule to an xml representation.
     * @return An xml string representing the nat rule.
     */
    public String toXml()
    {
        StringBuffer sb = new StringBuffer();

        // Fields are written without escaping; null fields appear as the text null.
        sb.append("\t\t").append("<set extIpAddress=\"").append(extIpAddress).append("\" />").append("\n");
        sb.append("\t\t").append("<set ipAddress=\"").append(ipAddress).append("\" />").append("\n");
        sb.append("\t\t").append("<set orgPort=\"").append(orgPort).append("\" />").append("\n");
        sb.append("\t\t").append("<set newPort=\"").append(newPort).append("\" />").append("\n");
        // The type is written as its numeric bit mask, e.g. TCP_PORT_FORWARD is 1|4|16 = 21.
        sb.append("\t\t").append("<set type=\"").append(type).append("\" />").append("\n");

        return sb.toString();
    }

    /** Convert nat rule to a display string.
     * @return A string that represents the nat rule.
     */
    public String toDescription()
    {
        StringBuffer sb = new StringBuffer();

        // Port-forward is checked before one-to-one, so a type with both bits set is shown as
        // port-forward.
        if ( type == NONE)
        {
            sb.append("ERROR");
        }
        else if ( (type & PORT_FORWARD) == PORT_FORWARD)
        {
            // With neither TCP nor UDP set, no protocol prefix is written.
            if ( (type & (TCP | UDP) ) == (TCP | UDP) )
            {
                sb.append("TCP&UDP:");
            }
            else if ( (type & TCP) == TCP)
            {
                sb.append("TCP:");
            }
            else if ( (type & UDP) == UDP)
            {
                sb.append("UDP:");
            }
            sb.append(extIpAddress);
            // The original port is shown only when the NEW_PORT or PORT_RANGE flag is set, not for
            // ORIGINAL_PORT_FLAG alone; e.g. type 21 shows "TCP:ext&rarr;ip".
            if ( (type & (NEW_PORT_FLAG | PORT_RANGE_FLAG)) > 0 && orgPort != null)
            {
                sb.append(":").append(orgPort);
            }
            // A range is shown as orgPort-newPort, e.g. "1000-2000".
            if ( (type & PORT_RANGE_FLAG) == PORT_RANGE_FLAG && newPort != null)
            {
                sb.append("-").append(newPort);
            }
            // &rarr; is an HTML entity, so this text is meant for HTML output.
            sb.append("&rarr;").append(ipAddress);
            if ( (type & NEW_PORT_FLAG) == NEW_PORT_FLAG && newPort != null)
            {
                sb.append(":").append(newPort);
            }
        }
        else if ( (type & ONE_TO_ONE) == ONE_TO_ONE)
        {
            if ( (type & (TCP | UDP) ) == (TCP | UDP) )
            {
                sb.append("TCP&UDP:");
            }
            else if ( (type & TCP) == TCP)
            {
                sb.append("TCP:");
            }
            else if ( (type & UDP) == UDP)
            {
                sb.append("UDP:");
            }
            // One-to-one output has no external address, only ports and the internal address.
            if ( (type & (NEW_PORT_FLAG | PORT_RANGE_FLAG)) > 0 && orgPort != null)
            {
                sb.append(orgPort);
            }
            if ( (type & PORT_RANGE_FLAG) == PORT_RANGE_FLAG && newPort != null)
            {
                sb.append("-").append(newPort);
            }
            sb.append("&rarr;");
            sb.append(ipAddress);
            if ( (type & NEW_PORT_FLAG) == NEW_PORT_FLAG && newPort!= null)
            {
                sb.append(":").append(newPort);
            }
        }
        // A type with neither PORT_FORWARD nor ONE_TO_ONE set, other than NONE, returns an empty
        // string.
        return sb.toString();
    }

    ////////////////////////////////////////////////////////////////////////
    //////////////////////              get methods            ///////////
    ///////////////////////////////////////////////////////////////////////

    /** Get Network configuration object reference
     * @return reference to Ethernet configuration.
     */
    public ethernetDeviceConfiguration getDevice()
    {
        return device;
    }

    /** Get external ip address.
     * @return string external ip address.
     */
    public String getExtIpAddress()
    {
        return extIpAddress;
    }

    /** Get ip address.
     * @return string ip address.
     */
    public String getIpAddress()
    {
        return ipAddress;
    }

    /** Get original port.
     * @return string The original port to map.
     */
    public String getOrgPort()
    {
        return orgPort;
    }

    /** Get new port.
     * @return string The new port to push to.
     */
    public String getNewPort()
    {
        return newPort;
    }

    /** Get type of nat rule.
     * @return integet The type of nat_rule.
     */
    public int getType()
    {
        return type;
    }

    ////////////////////////////////////////////////////////////////////////
    //////////////////////              set methods              ///////////
    ///////////////////////////////////////////////////////////////////////

    /** Set the network device reference.
     * @param newDev reference to the ekthernet device.
     */
    public void setDevice(ethernetDeviceConfiguration newDev)
    {
        device = newDev;
    }

    /** Set the external ip address.
     * @param nextIp external address, or "null" for none.
     */
    public void setExtIpAddress(String nextIp)
    {
        // The text "null" in any case maps to null; a real null argument throws
        // NullPointerException.
        extIpAddress = (nextIp.equalsIgnoreCase("null")) ? null : nextIp;
    }

    /** Set the ip address.
     * @param nextIp address of the next interface.
     */
    public void setIpAddress(String nextIp)
    {
        // Unlike the other setters, "null" text is stored as given here.
        ipAddress = nextIp;
    }

    /** Set the original port to map.
     * @param nextPort next port to map to.
     */
    public void setOrgPort(String nextPort)
    {
        // A null argument throws NullPointerException.
        orgPort = (nextPort.equalsIgnoreCase("null")) ? null : nextPort;
    }

    /** Set the new port to map to.
     * @param nextPort next port to map to.
     */
    public void setNewPort(String nextPort)
    {
        // A null argument throws NullPointerException.
        newPort = (nextPort.equalsIgnoreCase("null")) ? null : nextPort;
    }

    /** Set the type by string name.
     * @param typeName name of the type.
     */
    public void setTypeFromName(String typeName)
    {
        // NONE is passed as the first argument of MathUtil.parseInt.
        type = DateFormatter2.parseInt(NONE,typeName);
    }

    /** Set the type of NAT rule.
     * @param nextType next type of nat rule.
     */
    public void setType(int nextType)
    {
        type = nextType;
    }

    /** network.xml's set elements, as NetworkXmlReader calls them (name + "Set"). */
    public void extIpAddressSet(String value)
    {
        setExtIpAddress(value);
    }

    public void ipAddressSet(String value)
    {
        setIpAddress(value);
    }

    public void orgPortSet(String value)
    {
        setOrgPort(value);
    }

    public void newPortSet(String value)
    {
        setNewPort(value);
    }

    public void typeSet(String value)
    {
        setTypeFromName(value);
    }
}
