package unnamed;

import java.util.logging.LogRecord;

import wc.utils.utilProductPaths;

/**
 * Handler for the proxy logging data. The log file name is built from the
 * day of the record.
 * 
 */
public final class ProxyFileHandler extends FileRotationHandler
{
	/** Name of this handler. */
	private static final String HANDLER_NAME = "proxyHandler";

	/**
	 * Constructor
	 * 
	 * @param basePath	Directory for the log file.
	 */
	public ProxyFileHandler(String basePath)
	{
		super(basePath);
	}


	/**
	 * Build the log file name for the day of the record.
	 * 
	 * @param record	Record to write
	 * @return Full path of the log file
	 */
	@Override
	public String computeFileName(LogRecord record)
	{
		// One file per day of the record's own timestamp, not the current time, so late records go
		// to their own day's file.
		String timeString = DateUtil.formatDayStamp(record.getMillis());

		// build the entire module name
		return basePath + utilProductPaths.getFileSeparator() + "proxy" + timeString + ".txt";
	}
}
