package unnamed;

import java.security.InvalidParameterException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A static route made of an address, a gateway and a netmask.
 */
public final class StaticRoute
{
    //--------------------------------------------------------------------------
    //                      Private Member Variables
    //--------------------------------------------------------------------------

    /** The address of the route. */
    private String address;

    /** The gateway for the route. */
    private String gateway;

    /** The netmask for the route. */
    private String netmask;

    //--------------------------------------------------------------------------
    //                          Constructors
    //--------------------------------------------------------------------------

    /**
     * Constructs a new StaticRoute object. NOTE: this default constructor
     * leaves the internal values null, and thus must be set up with an
     * address, gateway, and netmask to be valid.
     */
    public StaticRoute() {}

    /**
     * Constructs a new StaticRoute object.
     *
     * @param   address
     * @param   gateway
     * @param   netmask
     *
     * @throws InvalidParameterException if any parameter is null or empty
     */
    public StaticRoute(String address, String gateway, String netmask)
        throws InvalidParameterException
    {
        // Validation runs in this order, so with several bad fields the address error is reported
        // first.
        setAddress(address);
        setGateway(gateway);
        setNetmask(netmask);
    }

    //--------------------------------------------------------------------------
    //                           Get Methods
    //--------------------------------------------------------------------------

    /**
     * Returns the address of the route.
     *
     * @return the static route address
     */
    public String getAddress()
    {
        return address;
    }

    //--------------------------------------------------------------------------
    //                           Set Methods
    //--------------------------------------------------------------------------

    /**
     * Sets the address for the static route.
     *
     * @param   address - the <String> of the static route address (required)
     *
     * @throws InvalidParameterException if address is null or empty
     */
    public void setAddress(String address) throws InvalidParameterException
    {
        // check to make sure this is not null
        if((address == null) ||
           (address.equals("") == true))
        {
            // Also thrown for an empty string, though the message mentions only null.
            throw new InvalidParameterException("ERROR: Address(" +
                address + ") cannot be null.");
        }

        // Only null and "" are rejected; whitespace and malformed addresses are stored as given.
        this.address = address;
    }

    /**
     * Returns the gateway for the route.
     *
     * @return the staic route gateway
     */
    public String getGateway()
    {
        return gateway;
    }

    /**
     * Sets the gateway for the static route.
     *
     * @param   gateway - the <String> of the static route gateway
     *
     * @throws InvalidParameterException if gateway is null or empty
     */
    public void setGateway(String gateway) throws InvalidParameterException
    {
        // check to make sure this is not null
        if((gateway == null) ||
           (gateway.equals("") == true))
        {
            // Also thrown for an empty string.
            throw new InvalidParameterException("ERROR: Gateway(" +
                gateway + ") cannot be null.");
        }

        this.gateway = gateway;
    }

    /**
     * Returns the netmask for the route.
     *
     * @return the netmnask
     */
    public String getNetmask()
    {
        return netmask;
    }

    /**
     * Sets the netmask of the route.
     *
     * @param   netmask - the <String> of the netmask
     *
     * @throws InvalidParameterException if netmask is null or empty
     */
    public void setNetmask(String netmask) throws InvalidParameterException
    {
        // check to make sure this is not null
        if((netmask == null) ||
           (netmask.equals("") == true))
        {
            // Also thrown for an empty string.
            throw new InvalidParameterException("ERROR: Netmask(" +
                netmask + ") cannot be null.");
        }

        this.netmask = netmask;
    }

    /** network.xml's set elements, as NetworkXmlReader calls them (name + "Set"). */
    public void addressSet(String value)
    {
        setAddress(value);
    }

    public void gatewaySet(String value)
    {
        setGateway(value);
    }

    public void netmaskSet(String value)
    {
        setNetmask(value);
    }

    //--------------------------------------------------------------------------
    //                           Public Methods
    //--------------------------------------------------------------------------

    /**
     * Returns this class represented as a string.
     *
     * @return this object as a <String>
     */
    @Override
    public String toString()
    {
        final StringBuilder buffer = new StringBuilder();

        // assemble the string
        buffer.append("[Static Route: ")
            .append("address=\"").append(address).append("\",")
            .append(" gateway=\"").append(gateway).append("\",")
            .append(" netmask=\"").append(netmask).append("\"")
            .append("]");

        // Fields left unset by the default constructor print as null.
        return buffer.toString();
    }

    /**
     * Returns this class represented as XML.
     *
     * @return this object as a <String>
     */
    public String toXml(String paddingString)
    {
        final StringBuilder buffer = new StringBuilder();

        // The class attribute is a fixed text, the name NetworkXmlReader loads the route by.
        buffer.append(paddingString).append("<class staticRoute=")
            .append("\"").append("unnamed.StaticRoute").append("\"")
            .append(">\n");
        // Values are written as they are with no XML escaping, so a quote in a field would break
        // the attribute.
        buffer.append(paddingString).append("\t")
            .append("<set address=")
            .append("\"").append(address)
            .append("\"/>\n");
        buffer.append(paddingString).append("\t")
            .append("<set gateway=")
            .append("\"").append(gateway)
            .append("\"/>\n");
        buffer.append(paddingString).append("\t")
            .append("<set netmask=")
            .append("\"").append(netmask)
            .append("\"/>\n");
        buffer.append(paddingString).append("</class>\n");

        return buffer.toString();
    }

    /**
     * Returns this class represented as JSON.
     *
     * @return this object as a <JSONObject>
     */
    public JSONObject toJson() throws JSONException
    {
        // Unset fields are passed to put as null.
        final JSONObject json = new JSONObject();

        json.put("address", address);
        json.put("gateway", gateway);
        json.put("netmask", netmask);

        return json;
    }
}
