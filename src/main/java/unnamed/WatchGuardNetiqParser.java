package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

/**
 * Parser for WatchGuard Firebox logs in NetIQ format. Its parsing rules come from
 * LogsMasterWithConfiguration; this class only registers its log name.
 */
public class WatchGuardNetiqParser extends LogsMasterWithConfiguration
{
	
	public static String logSourceName = "logsWatchGuardFireboxNetiqFormat";
	
		/**
		 * Creates the WatchGuard Firebox NetIQ format parser.
		 * 
		 * @param masterConfig Reference to the main configuration object.
		 */
		public WatchGuardNetiqParser(cfsCfgMaster masterConfig) 
	{
			super(masterConfig);
			String methodName = "constructor";
	
			if(logging.getInstance().pdebugReady())
				logging.getInstance().pdebug(logSourceName, methodName, "BEGIN...");
	
			// This must match logSourceName so that the logging and the configuration lookup use
			// the same name.
			this.setCurrentLogfileName("logsWatchGuardFireboxNetiqFormat");
	
			if (logging.getInstance().pdebugReady())
				logging.getInstance().pdebug(logSourceName, methodName, "END.");
	}		
}
