package unnamed;

import java.util.Iterator;
import java.util.Map;

import wc.utils.logging.logging;

/**
 * Used to remove entries from the packetMap that are older than
 * 5 minutes.
 *
 */
public final class PacketMapCleanupThread extends Thread {

	private static final String THREAD_NAME = "packetMapCleanupThread";
	
	/**
	 * The lifetime of the objects in the list
	 */
	public static final long EXPIRY_MILLIS = 1000 * 60 * 5; //5 minutes
	
	/**
	 * Used to end the thread smoothly
	 */
	private boolean stopped;
	
	public PacketMapCleanupThread () {
		// does nothing
	} //end const
	
	
	@Override
	public void run () {
		String shortName = StringUtil.getTokenIndex(Thread.currentThread().getName(), "-", 2);
		Thread.currentThread().setName("AP:MCT-"+shortName);

		//loop until the stop flag is set
		while (stopped != true) {
			//sleep for the expiry period
			SystemUtils.sleep(EXPIRY_MILLIS);
			//get the iterator and traverse map
			PacketMap map = PacketMap.getInstance();
			Iterator iter = map.entryIterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry)iter.next();
				PacketData data = (PacketData)entry.getValue();
				//expire if the difference is still bigger
				if (data.getTimestamp() + EXPIRY_MILLIS < System.currentTimeMillis()) {
					if (logging.getInstance().pmedReady()) {
						logging.getInstance().pmed (THREAD_NAME, "run", "Removing Mapping: " + entry.getKey() +
								" -> " + data.getAddress());
					}
					iter.remove();
				} //end if
			} //end while
		} //end while -- not stopped flag
	} //end run
	
	/**
	 * Stops the thread
	 *
	 */
	public void requestStop () { 
		// The flag is checked only after each sleep, so the thread can take up to five minutes to
		// stop.
		this.stopped = true;
	}
} //end class
