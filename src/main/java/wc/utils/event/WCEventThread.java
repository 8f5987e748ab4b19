package wc.utils.event;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import wc.utils.logging.logging;

/**
 * Thread that processes events passed to it, sending them off to the properly
 * registered WCEventHandler's for processing.
 */
public final class WCEventThread implements Runnable {

    /**
     * Holds at most 10 pending events; once full, queueEvent returns false and the event is
     * dropped.
     */
    private BlockingQueue<WCEvent> eventQueue = new ArrayBlockingQueue<WCEvent>(10);
    /**
     * Copy-on-write lets handlers be added or removed while dispatch is iterating.
     */
    private List<WCEventHandler> eventHandlers = new CopyOnWriteArrayList<WCEventHandler>();
    private final static WCEventThread instance = new WCEventThread();

    private WCEventThread() {
        // the administrator is mailed when the proxy's rate passes the bandwidth monitor's threshold
        eventHandlers.add(new WCEmailEventHandler<BandwidthExceededEvent>(BandwidthExceededEvent.class, new BandwidthExceededEmailGenerator()));
    }
    private static final String CURRENT_CLASS_NAME = WCEventThread.class.getSimpleName();

    public static WCEventThread getInstance() {
        return instance;
    }

    @Override
    public void run() {
        while (true) {
            try {
                WCEvent event = eventQueue.take();
                triggerEvent(event);
            } catch (Exception e) {
                // Any exception is logged and the loop keeps going, so a single bad event does not
                // stop dispatch.
                logging.getInstance().eventError("System", CURRENT_CLASS_NAME, "Encountered exception: " + e.getMessage() + " in run method.");
            }
        }
    }

    /**
     * Adds the proxy event handler to the collection, regardless. Duplicates
     * are allowed.
     *
     * @param eventHandler
     */
    public void addProxyEventHandler(WCEventHandler<? extends WCEvent> eventHandler) {
        eventHandlers.add(eventHandler);
    }

    /**
     * Adds the proxy event handler only once to the listening queue, if not
     * present.
     *
     * @param eventHandler
     */
    public void addProxyEventHandlerOnce(WCEventHandler<? extends WCEvent> eventHandler) {

        // The check and the add are separate steps, so two concurrent callers can still both add
        // the same handler.
        Iterator iterator = this.eventHandlers.iterator();
        while (iterator.hasNext()) {
            WCEventHandler next = (WCEventHandler) iterator.next();
            // Handlers are compared by reference identity, not with equals.
            if (next == eventHandler) {
                return;
            }
        }
        eventHandlers.add(eventHandler);
    }

    public boolean removeProxyEventHandler(WCEventHandler<? extends WCEvent> eventHandler) {
        return eventHandlers.remove(eventHandler);
    }

    public boolean removeProxyEventHandler(Class<? extends WCEvent> removeClass) {
        boolean result = false;
        Iterator iterator = eventHandlers.iterator();
        while (iterator.hasNext()) {
            WCEventHandler next = (WCEventHandler) iterator.next();
            // Removes every handler whose getEventClass is a supertype of the class given; since
            // WCEmailEventHandler always returns WCEvent, it is removed for any class.
            if (next.getEventClass().isAssignableFrom(removeClass)) {
                // CopyOnWriteArrayList iterators do not support remove, so the handler is
                // removed from the list itself while iterating over the snapshot.
                eventHandlers.remove(next);
                result = true;
            }
        }
        return result;
    }

    public boolean queueEvent(WCEvent event) {
        boolean result = false;
        try {
            // add throws IllegalStateException when the queue is full; the exception is caught, so
            // the call returns false.
            result = this.eventQueue.add(event);
        } catch (Exception e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "queueEvent", e);
            }
        }
        return result;
    }

    private void triggerEvent(WCEvent event) {
        Class<?> eventClass = event.getClass();
        Iterator<WCEventHandler> iterator = eventHandlers.iterator();
        while (iterator.hasNext()) {
            WCEventHandler<?> eventHandler = iterator.next();
            // Matching includes subclasses, so a handler interested in WCEvent receives every
            // event.
            if (eventHandler.getInterestedEventClass().isAssignableFrom(eventClass)) {
                invokeHandleEvent(eventHandler, event);
            }
        }
    }

    private void invokeHandleEvent(WCEventHandler<? extends WCEvent> eventHandler, WCEvent event) {
        try {
            //Get and invoke handleEvent(<WCEventType>)
            Method method = eventHandler.getClass().getDeclaredMethod("handleEvent", eventHandler.getEventClass());
            if (null != method) {
                method.invoke(eventHandler, event);
            }
        } catch (Exception e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "invokeHandleEvent", e);
            }
        }
    }
}
