/*
 * Callback sink that logs the result values of asynchronous replies when minimum-level logging is
 * on.
 */
package unnamed;

import wc.utils.logging.logging;

/**
 * Logs the results of Async requests.
 */
public class AsyncOutputLogger implements CommResponseSink
{

    // logtag for logging/debugging
    private static final String asyncLogTag = "calAsyncOutput" ;

    /**
     * Only ArrayCommand messages are logged, with getResultValues for the entry key; headers and
     * response text are ignored, and synchronized serializes calls on one instance.
     */
    @Override
    public synchronized void addEntry(String key,
            CommMessage message,
            HttpRequestHeader requestHeader,
            HttpResponseHeader responseHeader,
            String responseAsString)
    {
        if (message instanceof ArrayCommand) {

            if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(asyncLogTag,
                    "communicationComplete", 
                    "Async Response[" + key + "]: " + 
                    ((ArrayCommand)message).getResultValues(key));
            }
        }
    }
}
