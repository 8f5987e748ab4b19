/*
 * Static bridge for array messaging between nodes. It covers path lookup for transferred files,
 * access to the messenger's log and unsent messages, message conversion and execution handed to
 * arrayJettyUtilities, and a gate that only lets configured members send.
 */
package wc.jetty.jal;

import java.util.List;

import wc.utils.array.array;
import wc.utils.array.arrayJettyUtilities;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

public class jalArrayCommunicator {
    private static final String CURRENT_CLASS_NAME = jalArrayCommunicator.class.getSimpleName();
    
	public final static String localfileGet(String path) {
        return  utilProductPaths.getArrayFileTransferPathLocal(path);
    }

    public final static String arrayLoggerDataGet() {
        return array.getInstance().messenger.getLogger().toJson();
    }

    public final static List<Object> arrayConvert(String pendingMessage) {
        return arrayJettyUtilities.arrayConvert(pendingMessage);
    }
    
    public final static String arrayExecute(String serializedJettyMessage) {
        return arrayJettyUtilities.arrayExecute(serializedJettyMessage);
    }

    /**
     * Allows a message only if the text between the first "_" and the first ";" names a configured
     * member; for example, "x_node1;rest" yields the sender node1. If either marker is missing or
     * ";" comes first, the answer is false.
     */
    public final static boolean isCommunicationAllowed(String message) {
        final String MESSAGE_ORIGIN_MARKER = "_";
        final String MESSAGE_SEPERATOR = ";";
        boolean isAllowed = false;
        
        int origin_marker_start = message.indexOf(MESSAGE_ORIGIN_MARKER.charAt(0));
        int origin_marker_end = message.indexOf(MESSAGE_SEPERATOR.charAt(0));
        
        if (origin_marker_start != -1 && origin_marker_end != -1 && 
        	origin_marker_start < origin_marker_end) 
        {
        	String sender = message.substring(origin_marker_start + 1, origin_marker_end);
        	if (logging.getInstance().pminReady()) {
        		logging.getInstance().pmin(CURRENT_CLASS_NAME, 
        			"isCommunicationAllowed", "The sender is (" + sender + ").");
        	}
        	isAllowed = (array.getInstance().arrayDataGet(sender)) != null;
        }
        
        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(CURRENT_CLASS_NAME, 
            	"isCommunicationAllowed", "Array communication from " +
            	"(" + message + ") allowed?" + isAllowed);
        }
        return isAllowed;
    }
    
    public final static String arrayPendingMessagesGet() {
        return array.getInstance().messenger.getUnsentMessages();
    }

}
