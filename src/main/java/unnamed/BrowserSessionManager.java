package unnamed;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.utilBase64;
import wc.utils.utilProductPaths;

/**
 * Handle login sessions for the user interface.
 * 
 */
public final class BrowserSessionManager {
	private static final String logComponent = "browserSessionManager";

	/**
	 * Singleton instance.
	 */
	private static BrowserSessionManager instance = null;
    /**
     * The counter keeps each ID distinct even when the same IP gets the same random token; it is
     * not synchronized.
     */
    private static int sessionCounter = 2004; //sessions are ever increasing
	private static final SecureRandom sessionRandom = new SecureRandom();

	/**
	 * Get instance singleton object.
	 */
	public static BrowserSessionManager getInstance() {
		// Lazy creation without locking; concurrent first calls can each build an instance and
		// start a cleanup thread.
		if (instance == null)
			instance = new BrowserSessionManager();
		return instance;
	}

        /**
	 * Synchronized map to hold user sessions.
	 */
	private final Map<String, BrowserSession> sessions;

	/**
	 * Reference to the account manager.
	 */
	private final AccountManager accountManager;

	/**
	 * Session cleanup thread.
	 */
	private final SessionCleaner cleanupThread;

	/**
	 * Constructor is private so single instance is used. Creates the session
	 * map, gets the account manager and starts the cleanup thread.
	 */
	private BrowserSessionManager() {
		// Only single calls are synchronized; iterating the map still needs a lock on the map.
		sessions = Collections.synchronizedMap(new HashMap<String, BrowserSession>());

		accountManager = AccountManager.getInstance();
		cleanupThread = new SessionCleaner();
		cleanupThread.start();
	}

	/**
	 * Return all sessions.
	 */
	public Iterator sessionIterator() {
		// The entries are copied under the map's lock, so a concurrent change cannot break an
		// iteration.
		return new ArrayList<Map.Entry<String, BrowserSession>>(sessions.entrySet()).iterator();
	}

	/**
	 * Return number of current sessions.
	 */
	public int sessionCount() {
		return sessions.size();
	}

	/**
	 * Create a session ID currently with IP address.
	 */
	public String createSession(String ipAddress) {
		String origString = ipAddress + "|" + sessionCounter++ + "|" + randomToken();
		String newId = utilBase64.encode(origString);
		BrowserSession newSession = new BrowserSession(newId);
		newSession.setIpAddress(ipAddress);
		sessions.put(newId, newSession);
		if (logging.getInstance().pmedReady()) {
			logging.getInstance().pmed(logComponent, "getNewSession",
					"Created SessionID=(" + newId + ")");
		}
		return newId;
	}

	private static String randomToken() {
		byte[] bytes = new byte[16];
		sessionRandom.nextBytes(bytes);
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking with 0xff stops negative bytes from giving sign-extended output; each byte
			// becomes exactly two hex digits.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * Remove sessions - including deleting any associated files..
	 */
	public boolean killSession(String sessionId) {
		if (logging.getInstance().pmedReady()) {
			logging.getInstance().pmed(logComponent, "killSession", "Removing Session ID: (" + sessionId + ")");
		}
		BrowserSession bs = sessions.remove(sessionId);
		// Chart files and web logging are cleared even when no session existed for the ID.
		boolean result = (bs != null);
		
		{
			String chartPath = utilProductPaths.createChartPrintPath(sessionId);
			FileUtils.deleteTree(chartPath);
		}
		logging.getInstance().removeRtmWeb(sessionId);

		if ((WebApplication.config != null)
				&& (cfsCfgMaster.licenseFeatures.isRtmProtocolEnabled())
				&& (bs != null)) 
			{
			logging.getInstance().removeRtmProtocol(bs.getSessionId());
		}
		
		// Temporary configurations are deleted only when the removed session had a user with a
		// name.
		if ((bs != null)
				&& (bs.getCurrentUser() != null)
					&& (bs.getCurrentUser().usernameGet() != null)
						&& (WebApplication.config != null))
		{
			WebApplication.config.xmgr.deleteTemp(bs.getCurrentUser()
					.usernameGet());

			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(logComponent, "killSession", 
						"Removed temporary logfiles configurations for (" + 
						bs.getCurrentUser().usernameGet() + ")");
			}
		}

		return result;
	}

	/**
	 * Retrieve the session for a given session ID.
	 */
	public BrowserSession getSession(String sessionId) {
		BrowserSession session = null;
		if (sessionId != null) {
			session = sessions.get(sessionId);
		}
		return session;
	}

        /**
	 * Return an embedded text status dump as a string.
	 *
	 */
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("\n");
		sb.append(" Session Manager Start "
				+ "////////////////////////////////////////////////////////" + "\n");
		sb.append("Sessions: " + sessions.size() + "\n");
		sb.append("Current Session Information: \\/\n");
		Iterator i = sessionIterator();
		while (i.hasNext()) {
			Map.Entry pair = (Map.Entry) i.next();
			sb.append(pair.getValue());
		}
		sb.append("\n");
		sb.append("Account Manager Reference: " + accountManager + "\n");
		sb.append(" Session Manager End "
				+ "//////////////////////////////////////////////////////////");
		return sb.toString();
	}

	/**
	 * Go through sessions and remove all sessions associated with the given
	 * user name, then remove the user's account.
	 */
	public void removeUserSessions(String userName) 
	{
		//	collect the user's sessions first, killing them removes map entries
		List<String> userSessionIds = new ArrayList<String>();
		// IDs are gathered first because killSession removes map entries, which would break this
		// iteration.
		Iterator i = sessionIterator();
		while (i.hasNext()) {
			Map.Entry pair = (Map.Entry) i.next();
			BrowserSession bs = (BrowserSession) pair.getValue();
			// A user whose name is null is skipped here.
			if ((bs.getCurrentUser() != null) && (bs.getCurrentUser().usernameGet() != null)
					&& (bs.getCurrentUser().usernameGet().equals(userName))) {
				userSessionIds.add(bs.getSessionId());
			}
		}
		//	remove all sessions
		for (String userSessionId : userSessionIds) {
			killSession(userSessionId);
		}

		// remove the user entry
		AccountManager.getInstance().removeAccount(userName);
	}
}
