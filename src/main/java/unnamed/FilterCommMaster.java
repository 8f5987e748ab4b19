package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProperties;

/**
 * This class sends events to the ISA plugin filter over a socket connection. Each event is run on a
 * single worker thread; the caller waits for the response. The events sent are kept for profiling.
 */
public class FilterCommMaster
{
    /**
     * Every event sent is kept for profiling and never removed, so the list grows for as long as
     * the object lives.
     */
    private final Collection<FilterEvent> events = Collections.synchronizedList(new ArrayList<FilterEvent>());

    private static final String logTag = "cfsFilterCommMaster"; // Used by logging
    /**
     * Passed to the socket call for each message: 120000 ms is 2 minutes.
     */
    private static final int timeoutMillis = 120000; // 2 minutes

	private SocketClient connection = null;

    private String currentEvent = "INIT";

    private String lastResponse = "INIT";

    // Event indexes into commandTemplates
	public static final int HANDSHAKE = 0, TEST = 1, RELOAD = 2,
			                RELOAD_GAI = 3, RELOAD_CFG = 4, RESET_LICENSE_IDS = 5,
			                FILTER_STATUS = 6, FILTER_START = 7, FILTER_STOP = 8,
			                PROFILING_ON = 9, PROFILING_OFF = 10, CHECK = 11,
							COACH = 12,
                            SET_INTERFACE_URL = 13,
                            RELOAD_SEARCH_TERMS = 14;

    // These are the Strings that are sent as a message to the filter
	private static final String[] commandTemplates = {"Handshake\n", "Test\n", "Reload={0}\n",
                                                      "Reload=gai\n", "Reload=cfg\n", "Reset=licenseIds\n",
											          "Filter=status\n", "Filter=start\n", "Filter=stop\n",
											          "Profiling=on\n", "Profiling=off\n", "Check={0}\n",
													  "Coach={0}\n",
													  "SetInterfaceUrl={0}\n",
                                                      "Reload=SearchTerms\n"};

    // This is the list of which events require argument substitutions
	private static final boolean[] formatFlags = {false, false, true,
			                                      false, false, false,
			                                      false, false, false,
			                                      false, false, true,
												  true, true, false};

    /**
     * A single worker thread means events go to the filter one at a time, in submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private AtomicInteger activeCount = new AtomicInteger();

    /**
     * Creates the connection to the filter, unless it already exists.
     * @param targetHost the host the filter listens on
     * @param syncPort the port the filter listens on
     */
    public void setup2(String targetHost, int syncPort)
    {
        String logMethod = "setup";

    	// Only the first call has any effect; later calls with a different host or port keep the
    	// original connection.
    	if (connection == null)
    	{
    	    connection = new SocketClient(targetHost, syncPort);

            if (logging.getInstance().pminReady())
            {
                logging.getInstance().pmin(logTag, logMethod,
                    "filter comm object setup(" + targetHost + " / " + syncPort + ")");
            }
    	}
        else
        {
            if (logging.getInstance().pminReady())
            {
                logging.getInstance().pmin(logTag, logMethod, "filter comm object is already setup.");
            }
        }
    }   // end setup2()

    /**
     * Sends an event that takes no argument.
     * @return true if a response was received from the filter, false on error
     */
    public boolean sendEvent(int eventIndex)
  	{
        return sendEventWithArgument(eventIndex, "");
  	}   // end sendEvent()

    /**
     * This method will send a message (event) to the filter, with additional formatting available,
     * and waits for the response, which is kept as the last response.
     * @param eventIndex a constant value used to indicate a valid event supported by the FilterComm protocol
     * @param argument a String argument, which replaces {0} in the template string.
     * @return true if a response was received from the filter, false on error
     */
    public boolean sendEventWithArgument(final int eventIndex, final String argument)
    {
        String logMethod = "sendEvent";
        String data = "INIT";
        boolean status = false;

        // Cleared first so a failed or invalid send never leaves the previous reply in place.
        setLastResponse("INIT");

        // The non-short-circuit "&" still evaluates both bounds; an out-of-range index leaves data
        // at "INIT", and nothing is sent.
        if (eventIndex >= 0 & eventIndex < commandTemplates.length)
        {
            if (formatFlags[eventIndex] == false)
            {
                data = commandTemplates[eventIndex];
            }
            else
            {
                Object[] args = {argument};
                // For example index 11 with argument "x" gives "Check=x\n".
                data = utilProperties.format(commandTemplates[eventIndex], args);
            }

        } else
        {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(logTag, logMethod, "ERROR: Invalid Event");
            }
        }


        // "INIT" doubles as the marker for an invalid event; every template ends in "\n", so the
        // substring only drops that newline.
        if (!data.equals("INIT")) {
            loggingEvent.system("Sending request (" + data.substring(0, data.length() - 1) + ") to ISA plugin");

            if (logging.getInstance().pminReady())
            {
                logging.getInstance().pmin(logTag, logMethod, "Sending->" + data);
            }
            final FilterEvent event = new FilterEvent(data);
            events.add(event);
            final String commandValue = data;   // needed because data is not final
            final SocketClient socket = connection;
            final FilterCommMaster self = this;
            final CountDownLatch latch = new CountDownLatch(1);
            Callable task = new Callable<String>()
            {
                public String call()
                {
                    String result = "ERROR";
                    String logCallMethod = "sendEvent$call";
                    // Counted inside the worker, so getActiveCount() reports a running task, not a
                    // queued one.
                    FilterCommMaster.getActiveCounter(FilterCommMaster.this).incrementAndGet();

                    try
                    {
                        if (logging.getInstance().pminReady())
                        {
                            logging.getInstance().pmin(logTag, logCallMethod, "Now executing event:" + commandValue);
                        }

                        event.markEnded();
                        self.setCurrentEvent(commandValue);
                        // If this throws, the task fails with that exception, and the caller
                        // reports an error rather than a received reply.
                        result = socket.communicateMessageWithTimeout(commandValue, timeoutMillis);

                        if (logging.getInstance().pminReady())
                        {
                            logging.getInstance().pmin(logTag, logCallMethod, "Finished executing event:" + commandValue);
                        }

                        return result;
                    } catch (Exception e) {
                        if(logging.getInstance().perrReady()) {
                            logging.getInstance().perrStackTrace(logTag, logCallMethod, e);
                        }
                        throw new RuntimeException(e);
                    } finally {
                        FilterCommMaster.getActiveCounter(FilterCommMaster.this).decrementAndGet();
                        // Counted down in finally so the waiting caller is released even when the
                        // send fails.
                        latch.countDown();
                    }
                }
            };

            String response = "ERROR";
            try
            {
                event.markStarted();
                // Submitting a task to this executor after it has been shut down raises
                // RejectedExecutionException, which is handled below.
                Future future = executor.submit(task);

                // Wait for the task to complete
                latch.await();
                // The latch has already released, so get() returns at once; the latch alone gives
                // no timeout, and that comes from the socket call.
                response = (String) future.get();
                response = response.trim();

                setLastResponse(response);
                loggingEvent.system("Received (" + getLastResponse() + ") from ISA plugin for event " + data);
                status = true;

            } catch(RejectedExecutionException r) {
                status = false;
                response = "Unable to submit task.";
                if (logging.getInstance().perrReady())
                {
                    logging.getInstance().perrStackTrace(logTag, logMethod, r);
                }
            } catch (Exception ie) {
                status = false;
                // If the submit was rejected, response here is the fixed message; for other
                // failures it is the connection's last error text.
                response = (connection == null) ? "ERROR" : connection.lastError;
                if (logging.getInstance().perrReady())
                {
                    logging.getInstance().perrStackTrace(logTag, logMethod, ie);
                }
                if (logging.getInstance().perrReady())
                {
                    logging.getInstance().perr(logTag, logMethod, "ERROR:(" + response + ")");
                }
                loggingEvent.systemError("Error message (" + response + ") when communicating to ISA plugin");
                setLastResponse(response);
            } finally {
                // Runs on every path, so each event in the list gets a response time once the call
                // returns.
                event.markResponded(response);
            }

        } else
        {
            status = false;
        }   // end if

        return status;
    }   // end sendEventWithArgument(...)

    public boolean isReady()
    {
        return true;
    }

    public boolean isConnected()
    {
        return true;  // ? What does this mean; how can we tell this?
    }

    public boolean isInitialized()
    {
        return true;    // ? What does this mean; how can we tell this?
    }

    public boolean isAllowed(final String op)
    {
        return true;  // ? What does this mean; how can we tell this?
    }

    public boolean isRunning()
    {
        return true;  // ? What does this mean; how can we tell this?
    }

    public boolean isHealthy()
    {
        return true;  // ? What does this mean; how can we tell this?
    }

    public boolean isIdle()
    {
        return true;   // ? What does this mean; how can we tell this?
    }

    public boolean canRetry()
    {
        return true;    // ? What does this mean; how can we tell this?
    }

    public boolean canSend()
    {
        return true;    // ? What does this mean; how can we tell this?
    }

    public boolean canReceive()
    {
        return true;    // ? What does this mean; how can we tell this?
    }

    public boolean canClose()
    {
        return true;    // ? What does this mean; how can we tell this?
    }

    public boolean canFlush()
    {
        return true;    // ? What does this mean; how can we tell this?
    }

    public boolean canSuspend()
    {
        return true;    // ? What does this mean; how can we tell this?
    }

    public boolean canResume()
    {
        return true;    // ? What does this mean; how can we tell this?
    }

    public boolean canStop()
    {
        return true;    // ? What does this mean; how can we tell this?
    }

    public boolean acceptsCommand(final String command)
    {
        return true;   // ? What does this mean; how can we tell this?
    }

    public boolean acceptsParameter(final String parameter)
    {
        return true;   // ? What does this mean; how can we tell this?
    }

    public boolean acceptsArgument(final String argument)
    {
        return true;   // ? What does this mean; how can we tell this?
    }

    /**
     * This method is intended to be used for profiling. The
     * <code>currentEvent</code> value is set, but only read through
     * getCurrentEvent().
     */
    public void setCurrentEvent(final String value)
    {
        currentEvent = value;
    }

    /**
     * This method is intended to be used for profiling.
     * @return the event text that was last sent
     */
    public String getCurrentEvent()
    {
        return currentEvent;
    }

    /**
     * This method is for profiling FilterComm. The previous response message is saved for
     * future reference.
     * @param value the text of the response message
     */
    public void setLastResponse(final String value)
    {
        if (value == null)
        {
            lastResponse = "ERROR";
        }
        else
        {
            lastResponse = value.trim();
        }
    }   // end setLastResponse()

    /**
     * For profiling
     * @return the last response message
     */
    public String getLastResponse()
    {
        return lastResponse;
    }

    /**
     * For profiling: get the number of tasks currently executing on the worker thread.
     * @return the number of executing tasks
     */
    public int getActiveCount()
    {
        return activeCount.get();
    }

    /**
     * For profiling: get the events that have been sent.
     * @return a copy of the list of FilterEvent's sent so far
     * @see FilterEvent
     */
    public List<FilterEvent> getEvents()
    {
        List<FilterEvent> tempEvents = new ArrayList<FilterEvent>();
        synchronized (events) {
            for (FilterEvent event : events) {
                tempEvents.add(event);
            }
        }
        return tempEvents;
    }

    /**
     * Lets the anonymous task reach the counter of the instance that created it.
     */
    public static AtomicInteger getActiveCounter(final FilterCommMaster master)
    {
        return master.activeCount;
    }

    /**
     * Timing and response of a single event sent to the filter.
     */
    public static class FilterEvent
    {
        private long startTime, endTime, responseTime;  // system times of submission, worker pickup and response

        private String eventName, response;

        public FilterEvent(String name)
        {
            eventName = name;
        }

        /**
         * Marks the time the event was submitted.
         */
        public void markStarted()
        {
            startTime = (new Date()).getTime();
        }

        /**
         * Marks the time the worker thread started sending the event; it has not received a response yet
         */
        public void markEnded()
        {
            this.endTime = (new Date()).getTime();
        }

        /**
         * Have the thread mark that it's received a response
         */
        public void markResponded(String response)
        {
            this.response = response;
            this.responseTime = (new Date()).getTime();
        }

        /**
         * @return the time from submission until the worker thread picked up the event, or -1 if not yet
         */
        public long getDuration()
        {
            // endTime marks when the worker picked up the event, not when it finished, so this is
            // the time spent queued.
            return (this.endTime == 0L ? -1L : this.endTime - startTime);
        }   // end getDuration()

        /**
         * @return the time from submission until the response, or -1 if none yet
         */
        public long getResponseDuration()
        {
            return (this.responseTime == 0L ? -1L : this.responseTime - startTime);
        }   // end getResponseDuration()


        /**
         * @return the original start time; not a duration
         */
        public long getStartTime()
        {
            return startTime;
        }

        /**
         * @return the original end time; not a duration
         */
        public long getEndTime()
        {
            return endTime;
        }

        /**
         * @return the original time of last response; not a duration
         */
        public long getResponseTime()
        {
            return responseTime;
        }

        /**
         * @return the text of the event sent
         */
        public String getEventName()
        {
            return eventName;
        }   // end getEventName()

        /**
         * @return the response received for the event
         */
        public String getResponse()
        {
            return response;
        }   // end getResponse()

        public boolean isResponded()
        {
            return responseTime != 0L;
        }   // end isResponded()

        public boolean isPending()
        {
            return responseTime == 0L;
        }

    }   // end inner class FilterEvent
   
}   // end class
