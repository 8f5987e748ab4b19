/*
 * Keeps one communication thread per array member, keyed by the member's unique name, and routes
 * messages to them. addThread creates and starts a thread only for an unknown name and registers
 * the shared CommLogger on it, so each thread added this way reports into one log. addMessage
 * queues a message on the named thread. When the thread is missing or dead, it logs the problem
 * and reports it straight to the caller's sink with no request or response. removeThread and
 * stopAll shut threads down and drop them from the map, while stopThread only wakes one. The later
 * methods are alternate names that delegate to these.
 */
package unnamed;

import java.util.Collection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wc.utils.array.arrayData;
import wc.utils.logging.logging;

public class CommManager
{
	static final private String	logTag	= "commManager";
	/**
	 * The unique name is the only lookup key that every other method uses.
	 */
	private final HashMap<String, CommThread>	threads	= new HashMap<String, CommThread>();
	private final CommLogger logger = new CommLogger();

	public CommManager()
	{
	}

	public void addThread(arrayData data)
	{
		this.addThread(data, true);
	}

	public void addThread(arrayData data, boolean sleepOnStart)
	{
		// A second add for the same name is ignored, so an existing thread keeps its original
		// sleepOnStart setting.
		if (!threads.containsKey(data.uniqueNameGet()))
		{
			CommThread thread = new CommThread(data);
			thread.setSleepOnStart(sleepOnStart);
			thread.start();
			this.threads.put(data.uniqueNameGet(), thread);
			// register the shared logger as a callback on this thread
			thread.registerGlobalCallback("logger", logger);
		}
	}

	public void stopThread(String uniqueName)
	{
		CommThread thread = threads.get(uniqueName);

		if (thread != null)
		{
			// Wakes the thread only; it is neither shut down nor removed from the map.
			thread.wakeUp();
		}
	}

	public void stopAll()
	{
		for (CommThread thread : this.threads.values())
		{
			thread.shutdown();
		}

		// After the map is cleared, addMessage calls for these names take the no-thread error
		// path.
		threads.clear();
	}

	public void removeThread(arrayData data)
	{
		CommThread thread = threads.remove(data.uniqueNameGet());

		if (thread != null)
		{
			thread.shutdown();
		}
	}

	public boolean addMessage(CommMessage request, String uniqueName)
	{
		return this.addMessage(request, uniqueName, null);
	}

	public boolean addMessage(CommMessage request, String uniqueName, CommResponseSink callback)
	{
		final String methodName = "addMessage";
		CommThread thread = threads.get(uniqueName);
		// Stays false on both error paths and whenever the thread's own addMessage returns false,
		// so the return value alone does not tell a missing thread from a refused queue.
		boolean queued = false;

		if (thread != null)
		{
			if (!thread.isAlive())
			{
				if (logging.getInstance().perrReady()) logging.getInstance().perr(logTag, methodName, "ERROR: (" + uniqueName + ") Thread is dead!");

				// tell the callback that we have no thread to perform the task
				if (callback != null) callback.addEntry(uniqueName, request, null, null, "ERROR: Communication thread is dead. Restart service.");
			}
			else
			{
				queued = thread.addMessage(request, callback);
			}
		}
		else
		{
			if (logging.getInstance().perrReady()) logging.getInstance().perr(logTag, methodName, "ERROR: No commThread for array member (" + uniqueName + ")." + threads.keySet());

			// tell the callback that we have no thread to perform the task
			if (callback != null) callback.addEntry(uniqueName, request, null, null, "ERROR: No communication thread.");
		}

		return queued;
	}

	public void removeMessage(CommMessage request, String uniqueName)
	{
		final String methodName = "removeMessage";
		CommThread thread = threads.get(uniqueName);

		if (thread != null)
		{
			thread.removeMessage(request);
		}
		else
		{
			if (logging.getInstance().perrReady()) logging.getInstance().perr(logTag, methodName, "ERROR: No commThread for array member (" + uniqueName + ")");
		}
	}

	public String getUnsentMessages()
	{
		JSONArray output = new JSONArray();

		for (String key : this.getThreadNames())
		{
			JSONObject arrayData = new JSONObject();

			try
			{
				CommThread comm = threads.get(key);
				arrayData.put("member", key);
				// If a put fails, the object is still appended and may hold only the member name.
				arrayData.put("data", comm.dumpPendingMessages());
			}
			catch (JSONException e)
			{
				if (logging.getInstance().perrReady()) logging.getInstance().perr(logTag, "getUnsentMessages", "ERROR: Could not get messages for comm Thread (" + key + ") reason(" + e + ")");
			}

			output.put(arrayData);
		}

		return output.toString();
	}

	public final CommLogger getLogger()
	{
		return this.logger;
	}

	public final Collection<String> getThreadNames()
	{
		// Returns the map's live key set, so it reflects later adds and removes.
		return threads.keySet();
	}

	/**
	 * The name the messenger uses for addMessage with a callback.
	 */
	public boolean sendRequest(CommMessage request, String uniqueName, CommResponseSink callback)
	{
		return addMessage(request, uniqueName, callback);
	}

	// The names the array screens (jal), the array utilities, the file transfer job and the
	// service stop call.

	/** an array member joins: its communication thread starts */
	public void memberAdd(arrayData data, boolean sleepOnStart)
	{
		addThread(data, sleepOnStart);
	}

	public void memberAdded(arrayData data, boolean sleepOnStart)
	{
		addThread(data, sleepOnStart);
	}

	/** an array member leaves: its communication thread stops */
	public void memberRemove(arrayData data)
	{
		removeThread(data);
	}

	public void memberRemoved(arrayData data)
	{
		removeThread(data);
	}

	/** a member was restarted: its thread is woken to send what is pending */
	public void memberRestarted(String uniqueName)
	{
		stopThread(uniqueName);
	}

	public void shutdown()
	{
		stopAll();
	}

	public boolean sendMessage(CommMessage request, String uniqueName, CommResponseSink callback)
	{
		return addMessage(request, uniqueName, callback);
	}

	public void cancelMessage(CommMessage request, String uniqueName)
	{
		removeMessage(request, uniqueName);
	}

	public final CommLogger loggerGet()
	{
		return getLogger();
	}

	public String pendingMessagesGet()
	{
		return getUnsentMessages();
	}
}
