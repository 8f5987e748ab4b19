/*
 * Callback that receives each message outcome with its source, request, response and error.
 */
package unnamed;

public interface CommResponseSink
{
	public void addEntry(String source, CommMessage request, HttpRequestHeader result, HttpResponseHeader response, String errorMessage);
}
