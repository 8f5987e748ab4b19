package unnamed;

import java.util.EventListener;
import java.util.EventObject;

/**
 * A listener of a revolving list's events (StatterEventBus): the bus hands each event to
 * handleEvent, which a listener implements as onEvent.
 */
public interface RevolverListener extends EventListener
{
    void onEvent(EventObject event);

    /**
     * Overriding this keeps events passed to it from reaching onEvent.
     */
    default void handleEvent(EventObject event)
    {
        onEvent(event);
    }
}
