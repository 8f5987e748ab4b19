package unnamed;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Web Real Time Monitor Buffer Handler. This buffer keeps the latest
 * records in a ring buffer and formats them into an output buffer on request.
 * 
 */
public class RtmWebBufferHandler extends Handler
{
	/** Name of this handler. */
	private static final String HANDLER_NAME = "loggingRtmWebHandler";

	/** Synchronization monitor for locking data structures */
	private Object lock = new Object();

	/** Buffer for formatting outputs. */
	private StringBuffer buffer;

	/** Cursor for the log buffer. */
	private int nextIndex;
	/** Maximum number of records to keep in the buffer. */
	private int capacity;
	/** Array of LogRecord data. */
	private LogRecord[] records;

	/**
	 * Constructor which initializes internal data structures.
	 * 
	 * @param capacity Size of records to hold in the buffer.
	 */
	public RtmWebBufferHandler(int capacity)
	{
		this.capacity = capacity;
		reset();
	}


	/**
	 * Configure the handler with an empty buffer, space for LogRecords, and
	 * a starting point for records.
	 */
	private void reset()
	{
		// reset the buffer, record queue, and queue pointer
		this.buffer = new StringBuffer();
		this.records = new LogRecord[capacity];
		this.nextIndex = 0;
	}


	/**
	 * Save the LogRecord in an internal buffer. If buffer is full then
	 * overwrite internal records to keep a progression of events.
	 * 
	 * @param record	LogRecord to evaluation for RTM DISPLAY events.
	 */
	@Override
	public void publish(LogRecord record)
	{
		if (isLoggable(record)) {
			synchronized (lock) {
				// With capacity 3, nextIndex goes 0,1,2,3 then back to 1, so writes cycle through
				// slots 0,1,2. Capacity must be positive.
				int insert = nextIndex % capacity;

				records[insert] = record;

				if (nextIndex < capacity) {
					nextIndex++;
				}
				else {
					// Keeping nextIndex one past the slot just written lets formatRecords start
					// from the newest record.
					nextIndex = 1;
				}
			}
		}

		return;
	}


	/**
	 * Flush cache from handler.
	 */
	@Override
	public synchronized void flush()
	{
		// never cached
		return;
	}


	/**
	 * Close the handler.
	 */
	@Override
	public void close() throws SecurityException
	{
		// setLevel is overridden to do nothing, so this has no effect.
		setLevel(Level.OFF);
		return;
	}


	/**
	 * Format Log records.
	 * Append all of the logging events in the buffer to the output buffer,
	 * newest first.
	 */
	public synchronized void formatRecords()
	{
		synchronized (lock) {
			// Walks backward with wraparound over every slot, producing newest-first output.
			int recordToOutput = nextIndex;

			// loop through each entry in the buffer
			for (int x=0; x < capacity; x++) {
				recordToOutput--;
				if (recordToOutput < 0)
					recordToOutput = capacity - 1;

				if (records[recordToOutput] != null) {
					buffer.append(getFormatter().format(records[recordToOutput]));
				}
			}
		}

		return;
	}


	/**
	 * Get the output records from internal buffer. Make it Javascript compatible
	 * by doubling backslashes and converting all single quotes to \'.
	 * 
	 * @return Collection of records.
	 */
	public StringBuffer takeOutput()
	{
		// Backslashes are doubled before quotes are escaped, otherwise the backslashes added for
		// quotes would be doubled too.
		String bufferString = buffer.toString().replace("\\", "\\\\");
		buffer = new StringBuffer();
		String escaped = bufferString.replace("'", "\\'");
		return new StringBuffer(escaped);
	}


	/**
	 * Level of the handler.
	 */
	@Override
	public void setLevel(Level newLevel)
	{
		// Level changes are ignored.
		return;
	}

	
	/**
	 * Determine if there is any data in the buffer.
	 */
	public boolean hasOutput()
	{
		if (buffer.length() == 0) return false;
		else return true;
	}
}
