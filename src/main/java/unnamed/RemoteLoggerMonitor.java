/*
 * Runs a background loop that waits one monitor interval, then checks whether the configured
 * remote logger answers with its own address, and emails an alert when it does not. run alternates
 * waitUntilReady and checkRemoteLogger, and stops when the thread's interrupt flag is set.
 * errorCount is the state they share: checkRemoteLogger counts consecutive failed checks in it,
 * and notifyDown reads it to number each alert. Only the first maxErrors failures in a row send an
 * email, and a healthy reply resets the count.
 */
package unnamed;

import org.json.JSONObject;

import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProperties;

public class RemoteLoggerMonitor implements Runnable {
    public static final String threadName = "apRemoteLoggerMonitorThread";
    public static final int maxErrors = 5;
    private int errorCount = -1;

    /**
     * Starts the consecutive-failure count at zero, so the first failed check raises it to 1.
     */
    public RemoteLoggerMonitor () {
        errorCount = 0;
    }

    /**
     * This method gets called by the thread's start method
     */
    @Override
    public void run ()
    {
        String mn = "run";

        loggingEvent.system ("remote logger monitor has started");

        // get the threads id
        String threadId = StringUtil.getTokenIndex (Thread.currentThread ().getName (), "-", 2);
        // Keeps the token at index 2 of the current thread name split on "-", and puts
        // remoteLoggerMonitor before it so log lines name this thread.
        Thread.currentThread ().setName ("remoteLoggerMonitor" + "-" + threadId);

        if (logging.getInstance ().pdebugReady ()) {
            logging.getInstance ().pdebug (threadName, mn, "remote logger monitor has started");
        }

        // try catch anything
        try {
            // forever
            for (;;) {
                // wait
                waitUntilReady ();

                // exit if we are being interrupted
                if (Thread.currentThread ().isInterrupted ()) {
                    // waitUntilReady sets the interrupt flag again when its sleep is interrupted,
                    // so an interrupt during the wait ends the loop before another check runs.
                    break;
                }

                // do work
                checkRemoteLogger ();
            }
        } catch (Exception e) {
            if (logging.getInstance ().perrReady ()) {
                logging.getInstance ().perrStackTrace (threadName, mn, e);
            }
        }

        if (logging.getInstance ().pdebugReady ()) {
            logging.getInstance ().pdebug (threadName, mn, "remote logger monitor has stopped!!!");
        }

        loggingEvent.system ("remote logger monitor has stopped");
    }

    /**
     * This method blocks the current thread until it should wake up
     */
    private void waitUntilReady ()
    {
        try
        {
            // wait for wake up signal
            long now = DateUtil.nowMillis ();
            long sleepUntil = now + DateUtil.minutesToMillis (ProxyServer.config.getMonitorInterval ());
            // sleepUntil is now plus the interval, so sleepFor is just the interval in
            // milliseconds, counted from this moment and not aligned to any clock boundary.
            long sleepFor = (sleepUntil - now);

            // debug
            if (logging.getInstance ().pdebugReady ())
            {
                long tmpToDisplay = now + sleepFor;
                String display = DateUtil.formatDefaultLocaleDateTime (tmpToDisplay);
                logging.getInstance ().pdebug (threadName, "waitUntilReady", "Sleep Until->" + display);
            }

            // we are always synchronized to the minutes
            try
            {
                // An interval of zero or less skips the sleep, so the next check runs at once.
                if (sleepFor > 0)
                {
                    // An InterruptedException is caught below and the interrupt flag is restored,
                    // which run reads to stop.
                    Thread.sleep (sleepFor);
                }
            }
            catch (InterruptedException e)
            {
                // thread was interrupted
                Thread.currentThread ().interrupt ();
            }

            // debug
            if (logging.getInstance ().pdebugReady ())
            {
                logging.getInstance ().pdebug (
                    threadName, "waitUntilReady", "Waking Up->" + DateUtil.formatLongWithAmPm (DateUtil.nowMillis ()));
            }
        }
        catch (Exception e)
        {
            if (logging.getInstance ().perrReady ())
            {
                logging.getInstance ().perr (threadName, "waitUntilReady", "ERROR:sleep was interrupted!");
            }
        }
    }

    /**
     * This is where all out work is done
     */
    private void checkRemoteLogger ()
    {
        String mn = "work";

        try
        {
            // When remote logging is disabled, nothing is queried and errorCount is left as it is,
            // so an earlier failure streak goes on counting if logging is enabled again.
            if (!NetworkManager.getInstance ().getConfig ().isRemoteLoggerEnabled ())
            {
                if (logging.getInstance ().pmedReady ())
                {
                    logging.getInstance ().pmed (threadName, mn, "there is currently no remote logger to monitor");
                }
            }
            else
            {
                RemoteLoggerFinderJob finder = new RemoteLoggerFinderJob ();
                // The reply counts as healthy only when its ipaddress field is present and equals
                // the configured remote logger address.
                JSONObject remoteLoggerStatus =
                    finder.queryRemoteLogger (NetworkManager.getInstance ().getConfig ().getRemoteLoggerAddress (), 5000);

                // count consecutive failures
                if (remoteLoggerStatus.isNull ("ipaddress") ||
                    !remoteLoggerStatus.getString ("ipaddress").equals (NetworkManager.getInstance ().getConfig ().getRemoteLoggerAddress ()))
                {
                    errorCount++;

                    // notify about a maximum of 5 failures
                    if (errorCount <= maxErrors) {
                        // With maxErrors of 5, failures 1 to 5 each log and email. The sixth and
                        // later failures still raise errorCount but send nothing, until a healthy
                        // reply resets the count.
                        if (logging.getInstance ().perrReady ()) {
                            logging.getInstance ().perr (
                                threadName,
                                mn,
                                NetworkManager.getInstance ().getConfig ().getRemoteLoggerAddress () + ":" + "status(error):" +
                                    "number of consecutive errors(" + errorCount + ")");
                        }
                        notifyDown ();
                    }

                } else {
                    // Resetting here means a later outage gets a fresh series of up to maxErrors
                    // alerts.
                    errorCount = 0;
                    if (logging.getInstance ().pmedReady ()) {
                        logging.getInstance ().pmed (
                            threadName,
                            mn,
                            NetworkManager.getInstance ().getConfig ().getRemoteLoggerAddress () + ":status(ok)");
                    }
                }
            }
        } catch (Exception e) {
            // An exception from the query or from sending the alert is logged, and the loop keeps
            // running. A query that throws leaves errorCount unchanged, so it does not count as a
            // failure.
            if (logging.getInstance ().perrReady ()) {
                logging.getInstance ().perrStackTrace (threadName, "run", e);
            }
        }
    }

    private void notifyDown () {
        String subject = "Remote Logger is down";

        // build our message
        String message = 
            "The Remote Logger \"" + NetworkManager.getInstance ().getConfig ().getRemoteLoggerAddress () +
            "\" is down. This signifies there is no log data being archived for reporting " +
            "purposes at the moment.\n\n" +
            "Please check the status of this system and the Cyfin Reporter service.\n\n" +
            "Note: This is notification {0} of a maximum consecutive {1}. " + 
            "After {1} notifications you will no longer receive followups " +
            "even if the Remote Logger is still down.";
        // Fills the {0} and {1} placeholders with the current streak and the limit, for example
        // "notification 2 of a maximum consecutive 5".
        Object[] args = { errorCount, maxErrors };
        message = utilProperties.format (message, args);

        // The mailer gets the current network config before each send, so changes to it made after
        // startup are used.
        EmailHelper _e = EmailHelper.getInstance ();

        // send the email
        _e.setConfig (NetworkManager.getInstance ().getConfig ());
        _e.sendEmail (subject, message);
    }
}
