/*
 * Contract for turning a stored event into email fields: call setEvent first, then the getters
 * read that event.
 */
package wc.utils.event;

/**
 * An 'emailable' event.
 */
public interface WCEmailEventGeneratorInterface<T extends WCEvent> {

    public void setEvent(T event);

    public String getDisplayName();

    public String getSubject();

    public String getBody();

    public String getToAddress();

    public String getFromAddress();

    public String getAttachment();
}
