package wc.utils.event;

/**
 * A generic event.
 */
public interface WCEvent {
}
