package unnamed;

/**
 * A <code>FilterCommClient</code> is a special case of the <code>FilterCommMaster</code> class.
 * FilterCommClient is the configuration's connection to the filter plugin: the events of
 * FilterCommunication, under the names the server start and the settings screens call them by.
 */
public class FilterCommClient extends FilterCommunication
{
    /**
     * This field hides the parent's field but is never read; the inherited methods still log with
     * the parent's tag.
     */
    private static final String logTag = "cfsFilterComm";

    /** Sets up the connection to the filter plugin (the first call only). */
    public void connect(String targetHost, int syncPort)
    {
        setup2(targetHost, syncPort);
    }

    /** Asks the filter for its status; the reply is the last response. */
    public boolean requestStatus()
    {
        return sendEvent(FILTER_STATUS);
    }

    public boolean isEnabled()
    {
        return requestStatus();
    }

    public boolean disable()
    {
        return sendEvent(FILTER_STOP);
    }

    public String getLastCommand()
    {
        return getCurrentEvent();
    }

    public int activeCountGet()
    {
        return getActiveCount();
    }

    /** Tells the filter the address of the interface when given one, else to reload that table. */
    public boolean record(String what)
    {
        return what.startsWith("http") ? sendEventWithArgument(SET_INTERFACE_URL, what)
                                       : sendEventWithArgument(RELOAD, what);
    }

    /* The filter reloads the named table. */
    public boolean recordChange(String table)
    {
        return sendEventWithArgument(RELOAD, table);
    }

    public boolean writeTable(String table)
    {
        return sendEventWithArgument(RELOAD, table);
    }

    public boolean invalidate(String table)
    {
        return sendEventWithArgument(RELOAD, table);
    }

    public boolean audit(String table)
    {
        return sendEventWithArgument(RELOAD, table);
    }

    public boolean log(String table)
    {
        return sendEventWithArgument(RELOAD, table);
    }

    public boolean sendCommand(String table)
    {
        return sendEventWithArgument(RELOAD, table);
    }

    public boolean auditCategories()
    {
        return sendEventWithArgument(RELOAD, "list");
    }

    /* The filter reloads its configuration. */
    public boolean reload()
    {
        return sendEvent(RELOAD_CFG);
    }

    public boolean refresh()
    {
        return sendEvent(RELOAD_CFG);
    }

    public boolean notifyConfigChanged()
    {
        return sendEvent(RELOAD_CFG);
    }

    public boolean writeSettings()
    {
        return sendEvent(RELOAD_CFG);
    }

    /** The filter reloads the IDs and groups. */
    public boolean flush()
    {
        return sendEvent(RELOAD_GAI);
    }

    public boolean searchTermsChanged()
    {
        return sendEvent(RELOAD_SEARCH_TERMS);
    }

    public boolean startAudit()
    {
        return sendEvent(PROFILING_ON);
    }

    public boolean stopAudit()
    {
        return sendEvent(PROFILING_OFF);
    }

}   // end class FilterCommClient
