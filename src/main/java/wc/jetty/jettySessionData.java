package wc.jetty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The data the PHP layer keeps for one Jetty session: the authenticated user, the objects the
 * jal classes store, the open wizards, the last error code and the pages visited.
 */
public class jettySessionData
{
    /**
     * Only the last 10 pages are kept; adding an eleventh drops the oldest.
     */
    private static final int MAX_PAGE_HISTORY = 10;

    private final String sessionID;
    /**
     * null means not authenticated, and isAuthenticated tests only for null.
     */
    private String authUser = null;
    private String lastErrorCode = null;
    private final Map<String, Object> objects = new HashMap<String, Object>();
    private final List<String> pageHistory = new ArrayList<String>();

    public jettySessionData(String sessionID)
    {
        this.sessionID = sessionID;
    }

    public String sessionIDGet()
    {
        return sessionID;
    }

    public String authUserGet()
    {
        return authUser;
    }

    public void authUserSet(String user)
    {
        authUser = user;
    }

    public boolean isAuthenticated()
    {
        return authUser != null;
    }

    public synchronized Object getObject(String name)
    {
        return objects.get(name);
    }

    public synchronized void putObject(String name, Object value)
    {
        objects.put(name, value);
    }

    public synchronized Object removeObject(String name)
    {
        return objects.remove(name);
    }

    /**
     * Opening a wizard that is already open replaces its values with an empty map.
     */
    public void addWizard(String wizard)
    {
        putObject(wizard, new HashMap<String, Object>());
    }

    public void removeWizard(String wizard)
    {
        removeObject(wizard);
    }

    /**
     * A value set while the wizard is not open opens it (the reports pages keep their values in a
     * wizard named by the session id, which nothing opens).
     */
    @SuppressWarnings("unchecked")
    public synchronized void setWizardValue(String wizard, String key, Object value)
    {
        // Whatever is stored under the wizard's name must be a map; any other object put there
        // with putObject makes this cast throw ClassCastException.
        Map<String, Object> values = (Map<String, Object>) objects.get(wizard);
        if (values == null)
        {
            values = new HashMap<String, Object>();
            objects.put(wizard, values);
        }
        values.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public synchronized Object getWizardValue(String wizard, String key, boolean remove)
    {
        // A wizard that is not open gives null for every key, and with remove true nothing is
        // removed.
        Map<String, Object> values = (Map<String, Object>) objects.get(wizard);
        if (values == null)
        {
            return null;
        }
        return remove ? values.remove(key) : values.get(key);
    }

    public String lastErrorCodeGet()
    {
        return lastErrorCode;
    }

    public void lastErrorCodeSet(String code)
    {
        lastErrorCode = code;
    }

    public synchronized void pageHistoryAdd(String page)
    {
        pageHistory.add(page);
        if (pageHistory.size() > MAX_PAGE_HISTORY)
        {
            pageHistory.remove(0);
        }
    }

    /**
     * Copies the objects of another session (the ones kept for the user) into this one; objects
     * already set here win.
     */
    public synchronized void merge(jettySessionData other)
    {
        // A null session leaves this one unchanged.
        if (other == null)
        {
            return;
        }
        // Only the other session's saveable values are copied, so its wizards and other objects
        // are not carried over.
        for (Map.Entry<String, Serializable> entry : other.savedObjects().entrySet())
        {
            if (!objects.containsKey(entry.getKey()))
            {
                objects.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * The objects that can be kept on disk between sessions: strings, numbers and booleans.
     */
    synchronized HashMap<String, Serializable> savedObjects()
    {
        HashMap<String, Serializable> saved = new HashMap<String, Serializable>();
        for (Map.Entry<String, Object> entry : objects.entrySet())
        {
            Object value = entry.getValue();
            // Wizard maps and other objects are left out, so they don't outlive the session; a
            // null value is left out too, since instanceof is false for null.
            if (value instanceof String || value instanceof Number || value instanceof Boolean)
            {
                saved.put(entry.getKey(), (Serializable) value);
            }
        }
        return saved;
    }

    @Override
    public synchronized String toString()
    {
        return "jettySessionData(" + sessionID + ", user=" + authUser + ", objects=" + objects.keySet()
                + ", lastError=" + lastErrorCode + ", pages=" + pageHistory + ")";
    }
}
