package unnamed;

import java.io.InputStream;

import wc.utils.network.networkSystem;

/**
 * reader for network manager xml document
 */
public final class NetworkXmlReader extends XmlObjectReader
{
    //////////////////////////////////////////////////////////////////////////
    /////////////////////////// private static data //////////////////////////
    //////////////////////////////////////////////////////////////////////////

    /** log for this class */
    private static final String logName = "networkXmlReader";

     //////////////////////////////////////////////////////////////////////////
    /////////////////////////  private instance data //////////////////////////
    //////////////////////////////////////////////////////////////////////////

    /** reference to the network system emplaced in the document */
    private networkSystem parsedSystem;

    //////////////////////////////////////////////////////////////////////////
    ////////////////////////      constructors   /////////////////////////////
    //////////////////////////////////////////////////////////////////////////

    /**
     * constructor
     *
     * @param stream is XML document stream
     */
    public NetworkXmlReader(InputStream stream)
    {
        super(stream);
    }

    /**
     * constructor
     *
     * @param path is XML document path
     */
    public NetworkXmlReader(String path)
    {
        // Parsing starts only when parseData is called.
        super(path);
    }

    //////////////////////////////////////////////////////////////////////////
    ////////////////        utility methods        ///////////////////////////
    //////////////////////////////////////////////////////////////////////////

    /**
     * utility method: finish object
     */
    @Override
    public void finishObject(Object obj)
    {
        if (obj instanceof networkSystem)
        {
            // If several networkSystem objects are found, the last one wins; if none are found,
            // the result stays null.
            parsedSystem = (networkSystem) obj;
        }
    }

    ////////////////////////////////////////////////////////////////////////
    ////////////////        public access methods      /////////////////////
    ////////////////////////////////////////////////////////////////////////

    /**
     * return network system object extracted from document
     * @return networkSystem
     */
    public networkSystem getNetworkSystem()
    {
        return parsedSystem;
    }
}
