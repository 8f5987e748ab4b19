package unnamed;

/**
 * Exception class for network configuration.
 */
public final class NetworkConfigurationException extends Exception
{
    //////////////////////////////////////////////////////////////////////////
    /////////////////////////// private static data //////////////////////////
    //////////////////////////////////////////////////////////////////////////

    /** name of exception */
    private static final String exceptionName = "networkConfigurationException";

    //////////////////////////////////////////////////////////////////////////
    ////////////////////////      constructors   /////////////////////////////
    //////////////////////////////////////////////////////////////////////////

    /**
     * constructor
     */
    public NetworkConfigurationException() { }

    /**
     * constructor
     * @param message exception message
     */
    public NetworkConfigurationException(String message)
    {
        // No constructor accepts a cause, so wrapped exceptions lose their stack trace.
        super(message);
    }

}
