package unnamed;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import wc.utils.logging.logging;

/**
 * Logger to push proxy log data through a buffered handler to the proxy
 * log file.
 * 
 */
public class ProxyLogger
{
	/** Name of this logger. */
	private static final String LOGGER_NAME = "proxyLogger";

	/** Container for the Logger Object. */
	private static Logger logger = null;
	/** Handle to buffered logging receiver. */
	private static AsyncLogHandler handler = null;


	/**
	 * Start pushing proxy log data to a file.
	 *
	 * @param basePath Starting directory for log files
	 */
	public static synchronized void startLogging(String basePath)
	{
		try {
			// Repeated starts do nothing until stopLogging clears the logger.
			if (logger == null) {
				// create the logger and its buffered file handler
				logger = Logger.getLogger("wc.proxy");
				logger.setLevel(Level.INFO);
				Handler fileHandler = new ProxyFileHandler(basePath);
				fileHandler.setFormatter(new ProxyLogFormatter(true));
				fileHandler.setErrorManager(new LoggingErrorManager());
				handler = new AsyncLogHandler();
				handler.addHandler(fileHandler);
				logger.addHandler(handler);
				
				// logger state
				logger.setLevel(Level.INFO);
				// Keeps proxy records out of the parent handlers.
				logger.setUseParentHandlers(false);
	
				if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(LOGGER_NAME, "setup", "Proxy local logging is turned ON.");
				}
			}
		}
		catch (Exception e) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perrStackTrace(LOGGER_NAME, "setup", e);
			}
		}

		return;
	}


	/**
	 * Disable proxy logging. Set the level to off, flush, close and
	 * remove the handlers from the log object.
	 */
	public static synchronized void stopLogging()
	{
		if (logger != null) {
			// logger state
			logger.setLevel(Level.OFF);

			// remove existing handlers
			Handler[] handlerObjects = logger.getHandlers();
			// Flush before close so buffered records in the async handler reach the file.
			for (Handler h: handlerObjects) {
				h.flush();
				h.close();
				logger.removeHandler(h);
			}

			// The static handler field is not cleared; getHandler still returns the closed
			// handler.
			logger = null;
		}

		return;
	}


	/**
	 * get the log
	 * 
	 * @return Logger object
	 */
	public static Logger getLogger()
	{
		return logger;
	}
	
	
	/**
	 * Get the buffered handler.
	 * 
	 * @return AsyncLogHandler
	 */
	public static AsyncLogHandler getHandler()
	{
		return handler;
	}
}
