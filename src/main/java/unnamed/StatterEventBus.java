package unnamed;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;

/**
* Generic implementation of an event notification service, allowing listeners of a provided
* listener-type to be added and removed, and allowing events to be fired off to all listeners.
*
*/
public class StatterEventBus<T extends RevolverListener> {

    //// Class Elements ////

    private static final String eventName = "statterEvent";

    //// Instance Elements ////

    /** List of event listeners of the type parameter provided. */
    private ArrayList<T> listeners;

    /**
    * Constructs a new empty event bus.
    */
    public StatterEventBus() {
        listeners = new ArrayList<T>();
    }

    /**
    * Adds a listener to the notification list.  If already present, it will be duplicated.
    * @param listener Listener implementation to notify.
    */
    public void addListener(T listener) {
        // Listeners are called in the order they were added, and one added twice is notified
        // twice.
        listeners.add(listener);
    }

    /**
    * Removes a listener from the list associated to an event.
    * @param listener Listener implementation to remove.
    */
    public boolean removeListener(T listener) {
        // Removes only the first matching entry, so a listener added twice is still notified once.
        return listeners.remove(listener);
    }

    /**
    * Fires an event, notifying all added listeners of the event.
    * @param e Event object to send out.
    */
    public void fireEvent(EventObject e) {
        // An exception from a listener stops the loop, so later listeners are not notified, and
        // adding or removing listeners during firing breaks the iteration.
        Iterator<T> it = listeners.iterator();
        while (it.hasNext()) {
            RevolverListener l = it.next();
            l.handleEvent(e);
        }
    }

}
