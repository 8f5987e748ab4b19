/*
 * Collects protocol definitions as the XmlObjectReader superclass finishes building objects;
 * ProtocolManager.load calls parseData first, then reads the filled list from getProtocols.
 */
package unnamed;

import java.util.ArrayList;

import wc.utils.ap.apProtocolData;

public final class ProtocolReader extends XmlObjectReader
{
    // logger name
    private static final String loggerName = "apProtocolReader";

    // our list
    private final ArrayList<apProtocolData> protocols = new ArrayList<apProtocolData> ();

    public ProtocolReader (String path)
    {
        super (path);
    }

    /**
     * Called when the object creation is finished
     */
    @Override
    public void finishObject (Object obj)
    {
        // Objects of any other type are ignored, so only protocol definitions reach the list.
        if (obj instanceof apProtocolData)
        {
            apProtocolData proto = (apProtocolData)obj;
            protocols.add (proto);
        }
    }

    public ArrayList<apProtocolData> getProtocols ()
    {
        return protocols;
    }
}
