/*
 * Collects the communication outcomes reported to it, grouped by source name, and renders the
 * whole log as JSON. addEntry appends a timestamped LogEntry to the source's list and creates that
 * list on first use. toJson turns each list into an array of per-entry objects keyed by source.
 * Both methods are synchronized on the logger, so entries from several threads are appended one at
 * a time and rendering sees a map that is not changing.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wc.utils.logging.logging;

public class CommLogger
implements CommResponseSink
{
	static final private String logTag = "commLogger";
	/**
	 * Keyed by source. Each list keeps entries in arrival order, and nothing here removes them.
	 */
	private Map<String, List<LogEntry>> entries	= new HashMap<String, List<LogEntry>>();

	public CommLogger()
	{
	}

	@Override
	public synchronized void addEntry(String source, CommMessage request, HttpRequestHeader result, HttpResponseHeader response,
	                     String errorMessage)
	{
		List<LogEntry> sourceEntries = entries.get(source);

		if (sourceEntries == null)
		{
			sourceEntries = new ArrayList<LogEntry>();
			entries.put(source, sourceEntries);
		}

		sourceEntries.add(new LogEntry(request, result, response, errorMessage));
	}

	/**
	 * Synchronized with addEntry, so the map cannot change while it is rendered. A JSONException stops
	 * the loop and returns whatever was built so far.
	 */
	public synchronized String toJson()
	{
		JSONObject out = new JSONObject();

		try
		{
			for (Map.Entry<String, List<LogEntry>> sourceEntries : entries.entrySet())
			{
				JSONArray currentSource = new JSONArray();

				for (LogEntry entry : sourceEntries.getValue())
				{
					currentSource.put(entry.toJson());
				}

				out.put(sourceEntries.getKey(), currentSource);
			}
		}
		catch (JSONException e)
		{
			if (logging.getInstance().perrReady()) logging.getInstance().perr(logTag, "toJSON", "ERROR:(" + e + ")");
		}

		return out.toString();
	}

	public class LogEntry
	{
		static final private String logTag = "commLoggerEntry";
		private CommMessage message = null;
		private HttpRequestHeader result = null;
		private HttpResponseHeader response = null;
		private String errorMessage = null;
		private long timestamp = -1;

		public LogEntry(CommMessage request, HttpRequestHeader result, HttpResponseHeader response, String errorMessage)
		{
			// The timestamp is taken when the entry is built, which happens inside addEntry.
			this.timestamp = System.currentTimeMillis();
			this.message = request;
			this.result = result;
			this.response = response;
			this.errorMessage = errorMessage;
		}

		public JSONObject toJson()
		{
			JSONObject out = new JSONObject();

			try
			{
				// The request is labelled by the message description when there is one, otherwise
				// by the request URL. With neither, no request field is written.
				if (this.message != null && this.message.getDescription() != null)
				{
					out.put("request", this.message.getDescription());
				}
				else if (this.result != null)
				{
					out.put("request", this.result.getUrl());
				}

				if (this.response != null)
				{
					out.put("response", this.response.getStatusCode());
				}

				// With org.json, putting a null value removes the key, so entries without an error
				// carry no errorMsg field.
				out.put("errorMsg", this.errorMessage);
				out.put("timestamp", DateUtil.formatShortDateTime(this.timestamp));
			}
			catch (JSONException e)
			{
				if (logging.getInstance().perrReady()) logging.getInstance().perr(logTag, "toJSON", "ERROR:(" + e + ")");
			}

			return out;
		}

		public HttpRequestHeader getResult()
		{
			return result;
		}

		public HttpResponseHeader getResponse()
		{
			return response;
		}

		public String getErrorMessage()
		{
			return errorMessage;
		}

		public long getTimestamp()
		{
			return timestamp;
		}
	}

	/** the logged exchanges, as the array screen shows them */
	public String dataGet()
	{
		return toJson();
	}
}
