package unnamed;

import wc.utils.logging.logging;

/**
 * OutOfMemoryNotifier reports out of memory errors using notifications.
 */
public final class OutOfMemoryNotifier
{
/*----------------------------------------------------------------------------
	Class definitions
----------------------------------------------------------------------------*/
	/**
	 * The identifier used in the log.
	 */
	private static final String LOG_NAME = "utilMemoryStatus";

	/**
	 * The single instance of this class.
	 */
	private static OutOfMemoryNotifier instance = null;

	/**
	 * Idle flag; cleared by <CODE>reset()</CODE>.
	 */
	private static boolean flag = true;

	/**
	 * Message passed via the <CODE>reportOutOfMemory()</CODE> static method.
	 */
	private static String message = "";

	/**
	 * Flag indicating whether the notification has been sent  or not.
	 */
	private static boolean sent = false;

	/**
	 * Convenience static method for reporting a memory problem and a message.
	 * The notification is only sent once.
	 * @param applicationTag String
	 * @param message String
	 * @param emailServerDnsName String
	 * @param emailServerPort String
	 * @param mailToList String
	 * @param mailFromSender String
	 * @param mailSubject String or "NOT_SET"
	 * @param emailSendDelay String or "NOT_SET"
	 */
	public static void reportOutOfMemory( String applicationTag, String message,
			String emailServerDnsName, String emailServerPort,
			String mailToList, String mailFromSender, String mailSubject,
			String emailSendDelay )
	{
		// reset sets the flag to false, which makes isBusy() report true from here on; nothing
		// shown sets it back.
		reset();
		setMessage(message);
		if (logging.getInstance().perrReady())
		{
			// The message is logged on every call, even when the notification was already sent.
			logging.getInstance().perr(LOG_NAME, "outOfMemory", getMessage());
		}
		// sent is only set after a successful send, so a failed send is retried on the next call.
		if (!(isSent()))
		{
			// The server port is passed as a string to the Defaults constructor.
			Defaults alertInstance = new Defaults( emailServerPort );
			boolean result = alertInstance.sendNotification( emailServerDnsName,
					mailToList, mailFromSender, applicationTag, "", getMessage(),
					mailSubject.equals("NOT_SET") ? null : mailSubject,
					emailSendDelay.equals("NOT_SET") ? null : emailSendDelay );
			if ( ! result )
			{
				if (logging.getInstance().perrReady())
				{
					logging.getInstance().perr(LOG_NAME, "outOfMemory", "ERROR sending notifications");
				}
			}
			else
			{
				if (logging.getInstance().pminReady())
				{
					logging.getInstance().pmin(LOG_NAME, "outOfMemory", "OK sent notifications");
				}
				// Marking after success makes later reports only log, so at most one notification
				// goes out per run.
				markSent();
			}
		}
	} /* reportOutOfMemory */

	/**
	 * Returns <CODE>true</CODE> if the notifier is not busy and
	 * <CODE>FALSE</CODE> when it is working on a notification and not available
	 * to fire off another notification.
	 * @return boolean
	 */
	private static boolean isFlagSet()
	{
		// true means idle and false means busy, the reverse of what isBusy returns.
		return flag;
	}

/*----------------------------------------------------------------------------
	Accessors and Mutators
----------------------------------------------------------------------------*/
	/**
	 * Returns the last message to be received for reporting.
	 * @return String
	 */
	public static String getMessage()
	{
		return message;
	}

	/**
	 * Returns <CODE>true</CODE> if this OutOfMemory event has been sent.
	 * @return boolean
	 */
	public static boolean isSent()
	{
		return sent;
	}

/*----------------------------------------------------------------------------
	Technical methods
----------------------------------------------------------------------------*/
	/**
	 * Resets the current out of memory condition.
	 */
	public static void reset()
	{
		setFlag(false);
	}

	/**
	 * Sets the flag for being in a notification state.
	 * @param flagStatus boolean
	 */
	private static void setFlag(boolean flagStatus)
	{
		OutOfMemoryNotifier.flag = flagStatus;
	}

	/** 
	 * Sets the message to be reported.
	 * @param s String
	 */
	public static void setMessage(String s)
	{
		message = s;
	}

	/**
	 * marks the out of memory condition as being sent
	 */
	public static void markSent()
	{
		sent = true;
	}

	/**
	 * Returns <CODE>TRUE</CODE> if the notifier is working on a notification
	 * and <CODE>FALSE</CODE> when it is not busy.
	 * @return boolean
	 */
	public static boolean isBusy()
	{
		return (!(isFlagSet()));
	}

	/**
	 * Returns true if the notifier is idle and not working on a notification.
	 * @return boolean
	 */
	public static boolean isIdle()
	{
		return ((isFlagSet()));
	}
}
