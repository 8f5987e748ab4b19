/*
 * Callback interface that takes one parsed log record per call.
 */
package unnamed;

public interface RecordListener {
	void onRecord(ParsedLogRecord logRecord);
}
