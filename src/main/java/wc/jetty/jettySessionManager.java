package wc.jetty;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

/**
 * Keeps the data of each Jetty session (by the container's session id) for the jal classes, and
 * the values kept for a user between sessions, on disk under the jetty folder.
 */
public final class jettySessionManager
{
    private static final String CURRENT_CLASS_NAME = "jettySessionManager";

    private static jettySessionManager instance = null;

    private final Map<String, jettySessionData> sessions = new HashMap<String, jettySessionData>();

    private jettySessionManager()
    {
    }

    public static synchronized jettySessionManager getInstance()
    {
        if (instance == null)
        {
            instance = new jettySessionManager();
        }
        return instance;
    }

    public synchronized jettySessionData getSession(String sessionId)
    {
        // A null id gives null without a lookup.
        return (sessionId == null) ? null : sessions.get(sessionId);
    }

    public synchronized void addSession(String sessionId)
    {
        // Adding an id that is already known keeps the existing session and its data.
        if (!sessions.containsKey(sessionId))
        {
            sessions.put(sessionId, new jettySessionData(sessionId));
        }
    }

    /**
     * The values of an authenticated session are kept for its user before the session goes.
     */
    public void removeSession(String sessionId)
    {
        jettySessionData data;
        // Only the map change is under the lock; the file is written after it, so other sessions
        // aren't held up by disk writes.
        synchronized (this)
        {
            data = sessions.remove(sessionId);
        }
        if (data != null && data.isAuthenticated())
        {
            save(data);
        }
    }

    /**
     * The values kept on disk for this user, or null when there are none.
     */
    @SuppressWarnings("unchecked")
    public jettySessionData getUserSession(String username)
    {
        File file = userFile(username);
        if (!file.isFile())
        {
            return null;
        }
        // This data has no session id; it carries only the user and the saved values, for merge
        // into a live session.
        jettySessionData data = new jettySessionData(null);
        data.authUserSet(username);
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)))
        {
            // A file that can't be read, or doesn't hold the expected map, gives null (logged)
            // instead of a session.
            for (Map.Entry<String, Serializable> entry : ((HashMap<String, Serializable>) in.readObject()).entrySet())
            {
                data.putObject(entry.getKey(), entry.getValue());
            }
        }
        catch (Exception e)
        {
            if (logging.getInstance().perrReady())
            {
                logging.getInstance().perr(CURRENT_CLASS_NAME, "getUserSession", "unable to read " + file + ": " + e);
            }
            return null;
        }
        return data;
    }

    /**
     * Writes the values of this session for its user; false when the session is unknown, has no
     * user or the file can't be written.
     */
    public boolean toDisk(String sessionId)
    {
        jettySessionData data = getSession(sessionId);
        // Nothing is written for an unknown session or one with no user.
        return (data != null) && data.isAuthenticated() && save(data);
    }

    /**
     * Keeps the values of every authenticated session and forgets all sessions.
     */
    public void shutdown()
    {
        List<jettySessionData> all;
        synchronized (this)
        {
            // The sessions are copied and cleared under the lock, then saved without it.
            all = new ArrayList<jettySessionData>(sessions.values());
            sessions.clear();
        }
        for (jettySessionData data : all)
        {
            if (data.isAuthenticated())
            {
                save(data);
            }
        }
    }

    private boolean save(jettySessionData data)
    {
        File file = userFile(data.authUserGet());
        // The sessions folder is created on the first write.
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file)))
        {
            // Only the strings, numbers and booleans are written, and the user's file is replaced
            // each time.
            out.writeObject(data.savedObjects());
            return true;
        }
        catch (Exception e)
        {
            if (logging.getInstance().perrReady())
            {
                // Failures are logged under "toDisk" also when the save comes from removeSession
                // or shutdown.
                logging.getInstance().perr(CURRENT_CLASS_NAME, "toDisk", "unable to write " + file + ": " + e);
            }
            return false;
        }
    }

    private static File userFile(String username)
    {
        String name;
        try
        {
            // The user name is URL-encoded into one file name, so "a/b" gives the single file
            // "a%2Fb.ser" rather than a subfolder.
            name = URLEncoder.encode(username, "UTF-8");
        }
        catch (java.io.UnsupportedEncodingException e)
        {
            name = username;
        }
        return new File(utilProductPaths.createJettyPath("sessions" + utilProductPaths.getFileSeparator() + name + ".ser"));
    }
}
