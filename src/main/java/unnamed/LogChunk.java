/*
 * Plain holder for one chunk of log data: its name, its first and last log time as strings, and
 * how many records it holds.
 */
package unnamed;

public final class LogChunk {
	private String	name		= null;
	private String	startTime	= null;
	private String	stopTime	= null;
	/**
	 * Stays -1 until set, which tells an unset count apart from an empty chunk (0).
	 */
	private int		numRecords	= -1;

	public LogChunk() {
	}

	public LogChunk(String name, String start, String stop, int records) {
		setName(name);
		setStartTime(start);
		setStopTime(stop);
		setNumRecords(records);
	}

	@Override
	public String toString() {
		// For example, ("d", "a", "b", 5) gives "d : start-a, stop-b, numRecords-5".
		return name + " : start-" + startTime + ", stop-" + stopTime + ", numRecords-" + numRecords;
	}

	public final void setStartTime(String start) {
		startTime = start;
	}

	public final void setStopTime(String stop) {
		stopTime = stop;
	}

	public final void setName(String n) {
		name = n;
	}

	public final void setNumRecords(int x) {
		numRecords = x;
	}

	public final String getStartTime() {
		return startTime;
	}

	public final String getStopTime() {
		return stopTime;
	}

	public final String getName() {
		return name;
	}

	public final int getNumRecords() {
		return numRecords;
	}
}
