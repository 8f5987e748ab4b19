/*
 * Base type for a request sent to one or more array members that collects an outcome for each
 * member. Subclasses build the HTTP request and describe themselves. For each key, the base
 * records either a response in results or a message in errors. timeoutPending fills in timeout
 * errors for expected keys that are still unanswered and marks the message finished, and from then
 * on setResult changes nothing. Equality and hashing rest on the description alone.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CommMessage
{
	static final private String logTag = "commMessage";
	public boolean cancelled = false;
	public HashSet<String> expectedKeys = new HashSet<String>();
	private boolean finished = false;
	private HashMap<String, String>errors = new HashMap<String, String>();
	private HashMap<String, HttpResponseHeader> results = new HashMap<String, HttpResponseHeader>();
	private String primaryId = null;
	private String secondaryId = null;
	private boolean forceSync = false;

	/**
	 * One permit, held by setResult and timeoutPending so that recording a result and timing out
	 * the rest do not interleave on the maps and the finished flag.
	 */
	private PermitSemaphore semaphore = new PermitSemaphore(1);

	public void addKeys(Collection<String> keys)
	{
		this.expectedKeys.addAll(keys);
	}

	public void addKey(String key)
	{
		this.expectedKeys.add(key);
	}

	public void cancel()
	{
		this.cancelled = true;
	}

	public void markFinished()
	{
		this.finished = true;
	}

	public boolean isFinished()
	{
		return this.finished;
	}

	public boolean isCancelled()
	{
		return this.cancelled;
	}

	public boolean hasNoErrors()
	{
		return errors.isEmpty();
	}

	public OutputStream openOutputStream()
	throws IOException
	{
		// The default sink is a new in-memory buffer that starts at 2048 bytes and grows as
		// needed. Subclasses override it to keep the body or write it to a file.
		return new ByteArrayOutputStream(2048);
	}

	public void setResult(String key, HttpResponseHeader result, String errorMsg)
	{
		this.semaphore.acquireUninterruptibly();

		if (!this.finished)
		{
			// An error message wins over a response. With neither, the key is still recorded as an
			// error, so a report without data still counts as answered.
			if (errorMsg != null)
			{
				errors.put(key, errorMsg);
			}
			else if (result != null)
			{
				results.put(key, result);
			}
			else
			{
				errors.put(key, "ERROR: Do not have enough information about communication result.");
			}
		}

		this.semaphore.release();
	}

	public abstract HttpRequestHeader createRequest();

	public HttpRequestHeader buildRequest()
	{
		HttpRequestHeader request = createRequest();

		if (this.forceSync)
		{
			request.onFinished();
		}

		return request;
	}

	public final void timeoutPending()
	{
		this.semaphore.acquireUninterruptibly();

		for (String key : this.expectedKeys)
		{
			// Only unanswered keys get the timeout error: with expected keys {a, b} and a result
			// for a, only b is marked as timed out.
			if (!this.errors.containsKey(key) && !this.results.containsKey(key))
			{
				this.errors.put(key, "ERROR: Message has timed out!");
			}
		}

		this.finished = true;

		this.semaphore.release();
	}

	/**
	 * Equality depends only on the description, so two messages with null descriptions are never
	 * equal. When an ArrayCommand matches another ArrayCommand, it takes this message's command.
	 */
	@Override
	public boolean equals(Object obj)
	{
		boolean equal = false;

		if (obj instanceof CommMessage)
		{
			CommMessage msg = (CommMessage) obj;
			String otherDescription = msg.getDescription();
			String myDescription = this.getDescription();

			if (myDescription != null && otherDescription != null)
			{
				equal = myDescription.equals(otherDescription);
			}

			if (equal)
			{
				if (obj instanceof ArrayCommand && this instanceof ArrayCommand)
				{
					((ArrayCommand) obj).setCommand(((ArrayCommand) this).getCommand());
				}
			}
		}

		return equal;
	}

	@Override
	public int hashCode()
	{
		String description = this.getDescription();
		int hash = 3;
		// Matches equals: equal descriptions give equal hashes, and a null description gives 31 *
		// 3 + 0 = 93.
		hash = 31 * hash + (null == description ? 0 : description.hashCode());

		return hash;
	}

	public JSONObject toJson()
	throws JSONException
	{
		JSONObject out = new JSONObject();

		out.put("description", this.getDescription());

		return out;
	}

	public void setIdentifiers(String primaryId, String secondaryId)
	{
		this.primaryId = primaryId;
		this.secondaryId = secondaryId;
	}

	public String getPrimaryId()
	{
		return this.primaryId;
	}

	public String getSecondaryId()
	{
		return this.secondaryId;
	}

	public boolean hasIdentifiers()
	{
		// Both identifiers must be set; one alone does not count.
		return this.primaryId != null && this.secondaryId != null;
	}

	public String getDescription()
	{
		return null;
	}

	public Collection<String> getKeys()
	{
		return this.expectedKeys;
	}

	public final HttpResponseHeader getResult(String key)
	{
		return this.results.get(key);
	}

	public final String getError(String key)
	{
		return this.errors.get(key);
	}

	public void setForceSync(boolean sync)
	{
		this.forceSync = sync;
	}

	/**
	 * The name the comm thread uses for hasIdentifiers.
	 */
	public boolean hasIds()
	{
		return hasIdentifiers();
	}
}
