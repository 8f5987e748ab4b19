/*
 * Holds the job-queue notification settings as one shared instance, which is built when the class
 * loads. If the config file exists, the constructor hands itself to an XML reader to load it;
 * otherwise it writes the default values out. The String setters parse text and pass it to the int
 * setters, which replace any out-of-range value with its default. toXml writes out only those
 * fields that have a matching String setter, and the result is logged through toProfiler.
 */
package wc.utils.jobqueue;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.FileUtils;
import unnamed.DynamicSingletonXmlReader;
import unnamed.DateFormatter2;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

public class jobQueueCfg
{
	private static final String CURRENT_CLASS_NAME = "jobQueueCfg";

	/**
	 * Instance field initializers run before the constructor body, so the path is already set when
	 * the constructor checks whether the file exists.
	 */
	private final String FILENAME = utilProductPaths.createDbPath("jobqueue.cfg");
	private final int DEFAULT_NOTIFICATION_TYPE = 0;
	private final int DEFAULT_NOTIFICATION_DELAY = 5;
	private final int DEFAULT_APPLICABLE_JOBS  = 2;
	public static final Map<Integer,String> TYPES = new LinkedHashMap<Integer,String>() ;
	public static final Map<Integer,String> JOBTYPES = new LinkedHashMap<Integer,String>() ;
	private int notificationType = DEFAULT_NOTIFICATION_TYPE;
	private int notificationDelay = DEFAULT_NOTIFICATION_DELAY;
	private int applicableJobTypes = DEFAULT_APPLICABLE_JOBS;

	static
	{
		jobQueueCfg.TYPES.put(0, "Off");
		jobQueueCfg.TYPES.put(1, "Email only");
		jobQueueCfg.TYPES.put(2, "Cancel job and email");

		jobQueueCfg.JOBTYPES.put(0, "All");
		jobQueueCfg.JOBTYPES.put(1, "Manual Only");
		jobQueueCfg.JOBTYPES.put(2, "Scheduled Only");
	}


	/**
	 * This must stay below the static block. Static initializers run in source order, so the maps
	 * are filled before the constructor runs. If they were still empty, every containsKey check
	 * would fail and reset both type settings to their defaults.
	 */
	private static final jobQueueCfg instance = new jobQueueCfg();

	public static final jobQueueCfg getInstance()
	{
		return jobQueueCfg.instance;
	}

	private jobQueueCfg()
	{
		// Read paremeters from the .CFG file, If it doesn't exist create it.
		if (FileUtils.fileExists(this.FILENAME))
			new DynamicSingletonXmlReader(this.FILENAME, this).parseData();
		else
			write();

		// Logs the final settings once, after they have been loaded or defaulted.
		toProfiler();
	}

	public final boolean isApplicableJob(boolean ourManualJobFlag)
	{
		boolean ourReturnCode = false;

		// The job is notified when the setting is 0 (All), when it is 1 and the job is manual, or
		// when it is 2 and the job is scheduled. For example, setting 2 with a manual job makes
		// this test true, so the method returns false.
		if ((this.applicableJobTypes != 0) && !(this.applicableJobTypes == 1 && ourManualJobFlag) && !(this.applicableJobTypes == 2 && !ourManualJobFlag))
		{
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(CURRENT_CLASS_NAME, "isApplicableJob", "(" + (ourManualJobFlag ? "Manual" : "Scheduled") + ") job is NOT to be notified.");
		}
		else
		{
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(CURRENT_CLASS_NAME, "isApplicableJob", "(" + (ourManualJobFlag ? "Manual" : "Scheduled") + ") job is to be notified.");
			ourReturnCode = true;
		}


		return ourReturnCode;
	}

	public void write()
	{
		try
		{
			// Save to disk
			BufferedWriter out = new BufferedWriter(new FileWriter(FILENAME));
			out.write(toXml());
			out.close();
		}
		catch (IOException ex)
		{
			// Errors are logged and not rethrown, so the constructor still finishes if the file
			// cannot be written.
			if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME, "write", "ERROR: Unable to write jobQueue config file \"" + this.FILENAME + "\". (" + ex + ")");
			if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "write", ex);
		}
	}

	@Override
	public String toString()
	{
		StringBuffer ourBuffer = new StringBuffer();

		ourBuffer.append("\n---------------- " + this.getClass().getName() + " ------------\n");
		ourBuffer.append("Notification Type: ").append(TYPES.get(this.notificationType)).append("\n");
		ourBuffer.append("Notification Delay: ").append(this.notificationDelay).append(" hours\n");
		ourBuffer.append("Applicable Job Types: ").append(JOBTYPES.get(this.applicableJobTypes)).append("\n");

		return ourBuffer.toString();
	}

	public String toXml()
	{
		StringBuffer ourBuffer = new StringBuffer();
		ourBuffer.append("<instance class=\"").append(this.getClass().getName()).append( "\">\n" );
		// getDeclaredFields also returns the constants, the maps and the instance itself. These
		// are dropped because no method named after them with "Set" exists, and the lookup throws.
		for (Field ourField : this.getClass().getDeclaredFields())
		{
			String methodName = ourField.getName() + "Set";

			try
			{
				@SuppressWarnings("unused")
				Method ourSetMethod = this.getClass().getDeclaredMethod(methodName, Class.forName("java.lang.String"));
				// For example, notificationType with value 1 is written as a set element whose
				// notificationType attribute is "1".
				ourBuffer.append("\t<set ").append(ourField.getName()).append("=\"").append(ourField.get(this)).append("\"/>\n");
			}
			catch (Exception ex)
			{
				// Any part of the loop will generate an exception on failure so just swallow it.
			}
		}

		ourBuffer.append("</instance>\n");
		return ourBuffer.toString();
	}

	public final void toProfiler()
	{
		if (logging.getInstance().pminReady()) logging.getInstance().pmin(CURRENT_CLASS_NAME, "toProfiler", this.toString());
	}

	// Config Setter methods
	public final void notificationTypeSet(String aString)
	{
		this.notificationTypeSet(DateFormatter2.parseInt(this.notificationType, aString));
	}

	public final void notificationDelaySet(String aString)
	{
		this.notificationDelaySet(DateFormatter2.parseInt(this.notificationDelay, aString));
	}

	public final void applicableJobTypesSet(String aString)
	{
		this.applicableJobTypesSet(DateFormatter2.parseInt(this.applicableJobTypes, aString));
	}

	/**
	 * Setter.
	 *
	 * @param aType	Index into {@link #TYPES} dictating notification type
	 */
	public final void notificationTypeSet(int aType)
	{
		// Any key missing from TYPES falls back to 0, so the field always holds a key of TYPES and
		// toString never shows a null label.
		this.notificationType = TYPES.containsKey(aType) ? aType: DEFAULT_NOTIFICATION_TYPE;
	}

	/**
	 * Setter.
	 *
	 * @param aDelay	Delay (in hours)
	 */
	public final void notificationDelaySet(int aDelay)
	{
		// Only 1 to 24 hours are kept. For example, 0 or 25 becomes 5, while 24 stays 24.
		this.notificationDelay = aDelay > 0 && aDelay < 25 ? aDelay : DEFAULT_NOTIFICATION_DELAY;
	}

	/**
	 * Setter.
	 *
	 * @param aType		Index into {@link #JOBTYPES}
	 */
	public final void applicableJobTypesSet(int aType)
	{
		// Keeps the value within the keys of JOBTYPES, which isApplicableJob relies on.
		this.applicableJobTypes = JOBTYPES.containsKey(aType) ? aType : DEFAULT_APPLICABLE_JOBS ;
	}

	public final int notificationTypeGet() { return this.notificationType; }

	public final int applicableJobTypesGet() { return this.applicableJobTypes; };

	/**
	 * Check whether {@link #notificationType} is "Cancel job and email".
	 *
	 * @return	true if the job is to be cancelled and an email sent,
	 * 		otherwise false
	 */
	public final boolean isCancelAndEmailNotificationOn()
	{
		// The value 2 is the "Cancel job and email" key in TYPES.
		return this.notificationType == 2;
	}

	/**
	 * Check whether {@link #notificationType} is "Email only".
	 *
	 * @return	true if only an email is to be sent,
	 * 		otherwise false
	 */
	public final boolean isEmailNotificationOn()
	{
		// The value 1 is the "Email only" key in TYPES.
		return this.notificationType == 1;
	}

	/**
	 * Get notification delay in hours.
	 *
	 * @return	Notification delay in hours
	 */
	public final int notificationDelayGet()
	{
		return this.notificationDelay;
	}

	/**
	 * Get delay in millisecond.
	 *
	 * @return	Delay in millisecond
	 */
	public final long getDelay()
	{
		// Casting to long before multiplying keeps the arithmetic in long. For example, 5 hours
		// becomes 5 * 3,600,000 = 18,000,000 ms.
		return ((long)this.notificationDelay) * 60L * 60L * 1000L;
	}
}
