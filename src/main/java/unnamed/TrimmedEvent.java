package unnamed;

import java.util.EventObject;

/**
 * Specialized type of event used within the revolving list to communicate that a block
 * of items has been trimmed from the list.
 */
public class TrimmedEvent extends EventObject {

    private static final String tag = "statterTrimmedEvent";

    /**
     * items removed during the trim operation
     */
    private Object[] objects;

    /**
     * Creates a new instance of TrimmedEvent
     */
    public TrimmedEvent(Object source, Object[] objects) {
        super(source);
        this.objects = objects;
    }

    /**
     * Returns the objects that were trimmed from the event
     * @return
     */
    public final Object[] getObjects(){return this.objects;}

}
