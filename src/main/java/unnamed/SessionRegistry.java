/*
 * Keeps one ProcessMonitor per log id in a static map and creates it on first request, with both
 * methods synchronized on the class. The default monitor is stored under -1, so getSession(-1)
 * returns it if getDefaultSession ran first.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class SessionRegistry {

	private static Map <Long, ProcessMonitor> sessions = new HashMap <Long, ProcessMonitor> ();
	private static final long DEFAULT_ID = -1;
	
	
	public static synchronized ProcessMonitor getSession (final long sLogId) {
		ProcessMonitor pm = sessions.get (sLogId);
		if (null == pm) {
			pm = new ProcessMonitor (sLogId);
			sessions.put (sLogId, pm);
		}
		return pm;
	}



	/**
	* accesses a default instance of ProcessMonitor, created on first use.
	*/
	public static synchronized ProcessMonitor getDefaultSession () {
		ProcessMonitor pm = sessions.get (DEFAULT_ID);
		if (null == pm) {
			pm = new ProcessMonitor ();
			sessions.put (DEFAULT_ID, pm);
		}
		return pm;
	}
	
}
