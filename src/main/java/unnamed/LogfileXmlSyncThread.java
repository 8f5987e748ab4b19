/*
 * Runs an endless hourly loop that does daily log maintenance when the current hour equals the
 * configured sync hour. run alternates runDailyCheck and sleepUntilNextHour, and still sleeps
 * after a caught exception, so a failure is retried once per hour. lastHour is the only state kept
 * between passes and blocks a second pass within one hour. A secondary array member skips the
 * daily work.
 */
package unnamed;

import java.util.Calendar;

import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;

public class LogfileXmlSyncThread implements Runnable {

    /* ------------------------------------------------------1./2./3./4...10/
     |								   									|
     |					MEMBER BOOLEAN/STRING VARIABLES						|
     |																		|
     \---------------------------------------------------------------------*/
	
	private static String threadName = "cfsAutoLogfileXmlSyncThread";
	
    /* ------------------------------------------------------1./2./3./4...10/
     |								   									|
     |						MEMBER OBJECT VARIABLES							|
     |																		|
     \---------------------------------------------------------------------*/
	
	private cfsCfgMaster config = null;
	
    /* ------------------------------------------------------1./2./3./4...10/
     |								   									|
     |						MEMBER INTEGER VARIABLES						|
     |																		|
     \---------------------------------------------------------------------*/
	
	public static final int runIntervalMinutes
		= 60;
	
	/**
	 * Hour seen by the previous check; it starts at -1 so the first check is never taken for a
	 * repeat.
	 */
	private int lastHour
			= -1;
	
    /* ------------------------------------------------------1./2./3./4...10/
     |														    			|
     |						CONSTRUCTORS / DESTRUCTORS						|
     |																		|
     \---------------------------------------------------------------------*/
	
	public LogfileXmlSyncThread (
			cfsCfgMaster c){
		
		final String label = "cfsAutoLogfileXmlSyncThread";
		
		config = c;

		if (logging.getInstance().pdebugReady()){
			logging.getInstance().pdebug(
					threadName,
					label,
					"Thread will run at ("+this.config.getImportDataTime()+")");
		}
	}
	
    /* ------------------------------------------------------1./2./3./4...10/
     |								   									|
     |							THREAD FUNCTIONS							|
     |																		|
     \---------------------------------------------------------------------*/

	@Override
	public void run(){
		
		// Keeps the token at index 2 of the current thread name split on '-' and renames the
		// thread with it.
		String threadIndex = StringUtil.getTokenIndex(
				Thread. currentThread(). getName(),
				"-",
				2);
		Thread.currentThread().setName("LogfileXmlSync-"+threadIndex);
		
		// No exit condition exists, so this loop runs for as long as the thread does.
		while (true){
			
			try {
				
				/*
				 * Check to see if we need to look at performing a daily
				 * synchronization and re-organizing logfile directories.
				 */
				runDailyCheck();
				
				/*
				 * Sleep until the next hour. We don't need to check more
				 * often.
				 */
				sleepUntilNextHour();
				
			} catch (Exception err){
				// After logging, the thread still sleeps to the next hour instead of retrying at
				// once, so a failure that repeats cannot spin the loop.
				if (logging.getInstance().perrReady()){
					logging.getInstance().perrStackTrace(
							threadName,
							"run",
							err);
				}
				sleepUntilNextHour();
			}
		}
	}

	/**
	 * This checks to see whether the time is right to do an automated
	 * logfile synchronization and logfile directory reorganization.
	 */
	private void runDailyCheck (
			){
		
		final String label = "check";
		
		//obtain the current hour
		int currentHour = 
			DateUtil.nowHourOfDay();
		
		
		int syncHour = config.getAutoLogfileSyncTime();
		
		
		if (logging.getInstance().pmedReady()){
			
			logging.getInstance().pmed(
					threadName,
					label,
					"currentHour("+currentHour+")");
		}
		
		// A second check inside the same hour does nothing: after a pass at hour 14, an early
		// wake-up still in hour 14 gives lastHour 14 equal to currentHour 14, so the work is
		// skipped.
		if (lastHour==currentHour){
			
			if (logging.getInstance().pminReady()){
				logging.getInstance().pmin(
						threadName,
						label,
						"This hour is the same as the previous hour, " +
						"we have alread done our check, lets just let it sleep again");
			}
			
		} else {
			
			// Only an exact match triggers work; since the loop wakes a few seconds past each
			// hour, that happens once a day.
			if (currentHour == syncHour) {

				// A secondary skips every step, yet lastHour is still updated below.
				if ((cfsCfgMaster.licenseFeatures.isArrayEnabled()) &&
						(array.getInstance().isSecondary())){
					
					if (logging.getInstance().pminReady()){
						logging.getInstance().pmin(
								threadName,
								label,
								"Logfile synchronization should not run on " +
								"a secondary Cyfin reporter box.");
					}

				} else {

					if (logging.getInstance().pdebugReady()){
						logging.getInstance().pdebug(
								threadName,
								label,
								"Running daily cleanup and synchronization");
					}
					
					//perform a check to see if the logs are all in their
					//proper directories
					config.organizeLogDirectories();
	
					//reload the download state for the update
					HostInfo.refreshState();
				
					//reinitialize log-on statistics
					ConnectionCounter.getInstance().resetValues();
				
					//schedule a log sync
					if (!cfsCfgMaster.licenseFeatures.isLogSyncDisabled()){
						
						// Only this part depends on the log-sync license flag; the cleanup steps
						// above still run when sync is disabled.
						LogfileSearchJob lfsj 
							= new LogfileSearchJob(
									config,
									null,
									false);
						
						jobQueue.getInstance().enqueue(
								lfsj,
								false);
						
						ReportRequestArchiver.getInstance(
								).getReportRequest(config.getLogfileInfo());
					}
						
				}
				

			}
		}
		
		/*
		 * This should prevent two runs at the same hour.
		 */
		lastHour = currentHour;
	}
	
	/**
	 * Sleeps until a few seconds after the next hour begins.
	 */
	private void sleepUntilNextHour (
			){
	
		final String label = "waitUntilNextHour";
		
		try{
			
			Calendar c = Calendar.getInstance();
			long currentTime = DateUtil.nowMillis();
			long nextHour = currentTime +DateUtil.millisPerHour;
			// clear() zeroes milliseconds, which the six-field set leaves untouched, so the target
			// is exactly on the hour; Calendar months count from zero, hence the minus one.
			c.clear();
			
			c.set(DateUtil.yearOf(nextHour), 
				  DateUtil.monthIndex(nextHour) -1,  
				  DateUtil.dayOfMonth(nextHour), 
				  DateUtil.hourOfDay(nextHour), 
				  0, 
				  0);
			
			// Example: at 14:47:30.250 the target is 15:00:00.000, giving 749750 + 5000 = 754750
			// ms, so the thread wakes at 15:00:05, safely inside the new hour.
			long sleep = c.getTime().getTime()
					-currentTime 
					+5000L;

			if (logging.getInstance().pmedReady()){
				
				logging.getInstance().pmed(
						threadName,
						label,
						DateUtil.nowMillis()
							+":"
							+DateUtil.formatDefaultLocaleDateTime(
									DateUtil.nowMillis()
									)
							+":"
							+"sleep("
							+sleep
							+" ms),"
							+"current+sleep("
							+(currentTime+sleep)
							+" ms),"
							+"current+sleep("
							+DateUtil.formatDefaultLocaleDateTime(
									(currentTime+sleep)
									)
							+")"
				);
			}
			
			SystemUtils.sleepAndLog(sleep);
			
			if (logging.getInstance().pmedReady()){
				
				logging.getInstance().pmed(
						threadName,
						label,
						DateUtil.nowMillis()
							+":"
							+DateUtil.formatDefaultLocaleDateTime(
									DateUtil.nowMillis()
									)
						+":"
						+"Waking Up->"
						+DateUtil.formatLongWithAmPm(
								DateUtil.nowMillis()));
			}
			
		} catch (Exception err) {
			// Any error here is only logged and the method returns early, so run goes straight
			// back to runDailyCheck, where lastHour blocks a repeat within the hour.
			if (logging.getInstance().perrReady()){
				logging.getInstance().perr(
						threadName,
						label,
						"ERROR:sleep was interrupted!");
			}
		}
	}

}
