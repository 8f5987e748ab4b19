package unnamed;

import wc.utils.array.array;
import wc.utils.logging.logging;

/**
 * CommMessenger contains the methods and data structures to send and handle
 * messages from the client.  This is the interface to the array's message object class.
 * Each instance of CommMessenger handles messages and responses of one message sequence and
 * then expires.  When sent with a timeout, this unit will block until all responses are
 * received or until the timeout occurs.
 * 
 */
public class CommMessenger implements CommResponseSink
{
	private static final String tag = "commMessenger";
	private final Object lock = new Object();
	public int sentCount;
	private int responseCount;
	private boolean done;
	
    /**
     * sendWithTimeout sends a message with a timeout.
     *
     * @param cm CommMessage
     * @param timeout long
     */
    public void sendWithTimeout(CommMessage cm, long timeout)
	{
		// Passes itself as the listener so addEntry counts the responses that end the wait.
		sendAndWait(cm,timeout,this);
	}

    /**
     * Send a message.
     *
     * @param cm CommMessage
     */
    public void send(CommMessage cm)
	{
		// A timeout of -1 skips the wait, so this returns once the requests are handed off, with
		// no listener.
		sendAndWait(cm,-1,null);
	}
	/**
	 * Send a message. Use the CR listener.
	 */
	public void sendWithListener(CommMessage cm, CommResponseSink CRS)
	{
		sendAndWait(cm,-1,CRS);
	}
    /**
     * This actually performs sending messages to the array.
     *
     * @param cm CommMessage
     * @param listener CommResponseSink
     * @return int
     */
    public int sendRequests(CommMessage cm, CommResponseSink listener) {
        // This local shadows the field; sendAndWait stores the returned count in the field.
        int sentCount = 0;
		for (String key : cm.getKeys())
		{
			// Only keys the messenger accepted are counted, so the wait expects one response per
			// accepted key.
			if (array.getInstance().messenger.sendRequest(cm,key,listener))
			{
				if (logging.getInstance().pminReady())
					logging.getInstance().pmin(CommMessenger.tag,"sendRequests", "INFO: Sent message request to "+key);
                sentCount++;
			}
		}
        return sentCount;
	}
    /**
     * Main method to send messages to the array.  With a non-negative timeout this will
     * block until all responses are received or until the timeout occurs.
     *
     * @param cm CommMessage
     * @param timeout long
     * @param listener CommResponseSink
     */
    private void sendAndWait(CommMessage cm, long timeout, CommResponseSink listener) 
	{
		String methodName = "sendMessage";
        
        // Stored before any waiting so that addEntry compares against the count of requests that
        // actually went out.
        this.sentCount = sendRequests(cm, listener);
        if (this.sentCount > 0) 
		{
            // A timeout of 0 makes Object.wait block until notified, with no time limit.
            if (timeout >= 0) {
				try {
					synchronized (lock) {
						long deadline = System.currentTimeMillis() + timeout;
						long remaining = timeout;
						while (responseCount < sentCount && (timeout == 0 || remaining > 0)) {
							lock.wait(timeout == 0 ? 0 : remaining);
							remaining = deadline - System.currentTimeMillis();
						}
						// Fewer responses than requests after waking means the wait ran out, so
						// the message is told its responses are still pending.
						if (responseCount < sentCount) {
							cm.timeoutPending();
						}
					}
				} catch (InterruptedException ie) {
					if (logging.getInstance().perrReady())
						logging.getInstance().perr(CommMessenger.tag,methodName, "INFO: Someone interrupted the waiting thread!" + ie);
				}
            }
		} 
		else 
		{
            if (logging.getInstance().pminReady())
                logging.getInstance().pmin(CommMessenger.tag,methodName, "ERROR: Could not send messages to " + cm.getKeys());
        }
		if (logging.getInstance().pminReady())
			logging.getInstance().pmin(CommMessenger.tag,methodName, "INFO: Exiting sending message.");
	}
    /**
     * Called by the communication stack to notify a pending response.
     *
     * @param key String
     * @param cm CommMessage
     * @param httpReq HttpRequestHeader
     * @param httpResp HttpResponseHeader
     * @param rString String
     */
    @Override
    public void addEntry(String key, CommMessage cm, HttpRequestHeader httpReq, HttpResponseHeader httpResp, String rString) {
		synchronized(lock)
		{
			// Each call counts as one response, whichever key it is for.
			responseCount++;
			// The waiting sender is woken only once every sent request has answered.
			if (responseCount >= sentCount)
			{
				done = true;
				lock.notify();
			}
		}
	}
	public final boolean isDone() {
		return done;
	}
}
