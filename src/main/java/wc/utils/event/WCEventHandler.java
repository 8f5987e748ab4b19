package wc.utils.event;

/**
 * An event handler (simple listener work).
 */
public interface WCEventHandler<T extends WCEvent> {

    public void handleEvent(T event);

    /**
     * Returns the event class that handleEvent is declared with.
     */
    public Class<? extends WCEvent> getEventClass();

    /**
     * Returns the event class of the generated events that
     * this class is interested in.
     */
    public Class<? extends WCEvent> getInterestedEventClass();
}
