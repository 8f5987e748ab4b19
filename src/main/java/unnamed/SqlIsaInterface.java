/*
 * Reads ISA web-proxy logs from one SQL Server database with a single WebProxyLog table, and
 * slices it into calendar-day chunks. Listing chunks finds the earliest log time and walks day by
 * day up to yesterday. For each day that has rows it stores a LogChunk in the shared entries map
 * under its day stamp, and returns those stamps as chunk names. Exporting a chunk turns the stamp
 * back into a time window through inherited parsers and streams that window's rows to a file. Both
 * paths open and close their own connection to the configured database.
 */
package unnamed;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import wc.utils.logging.logging;

public class SqlIsaInterface extends IsaDatabase {
	private final static String logModule = "dbIsaSqlInterface";
	/**
	 * The one database that every query in this class connects to.
	 */
	private String databaseName = null;

	public SqlIsaInterface(String host, String port, String db, String username, String password) {
		super(host, port, username, password);
		databaseName = db;
	}

	@Override
	public List<String> getChunkNames(Job job) {
		return (getDailyDbChunksAsFilenames(job));
	}

	/**
	 * Connects to the server, returns list of by-day chunks found in ISA database.
	 * 
	 * @param job
	 */
	private List<String> getDailyDbChunksAsFilenames(Job job) {
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		LogChunk dbInfo = null;
		List<String> lints = new ArrayList<String>();

		try {
			con = connect(databaseName);

			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logModule, "getDailyDbChunksAsFilenames", "server: " + super.host + ", " + "port: " + port + ", " + "database: " + databaseName + ", " + "username: " + user
						+ ", " + "password: ****");

			// If this lookup fails, a null string is passed to the inherited parser.
			long start = getStartTime(con);

			String s = DateUtil.formatSlashDate(start);

			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(logModule, "getDailyDbChunksAsFilenames", "start time of database is: " + s);

			// Truncating to midnight makes every day block run from 00:00 to the next 00:00.
			start = DateUtil.truncateToDay(start);

			// Only logged. The loop below stops at yesterday, not at this time.
			long lastTime = getStopTime(con);

			s = DateUtil.formatSlashDate(lastTime);

			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(logModule, "getDailyDbChunksAsFilenames", "last time of database is: " + s);

			// only complete days, up to yesterday
			Calendar calendar = Calendar.getInstance();
			calendar.add(java.util.Calendar.DATE, -1);
			// Midnight at the start of yesterday, so today's day, which may still be growing, is
			// never scanned.
			long yesterday = DateUtil.truncateToDay(calendar.getTimeInMillis());
			long dayOfLog = start;
			long startOfDays = start;
			String dayStart = null;
			String dayEnd = null;
			Calendar nextDayCalendar = Calendar.getInstance();
			// max number of days to scan (about 10 years)
			int maxDays = 3650;
			int dayCount = 0;

			while (yesterday >= dayOfLog) {
				// sanity check to make sure we don't scan forever
				if (dayCount++ > maxDays) {
					if (logging.getInstance().perrReady())
						logging.getInstance().perr(logModule, "getDailyDbChunksAsFilenames", "ERROR: Went back 10 years and still looking for more data");
					break;
				}

				dayStart = DateUtil.formatDayStamp(dayOfLog);

				// set next day
				nextDayCalendar.setTimeInMillis(dayOfLog);
				// Moves to the next day by calendar date instead of adding a fixed 24 hours.
				nextDayCalendar.add(java.util.Calendar.DATE, 1);
				dayEnd = DateUtil.formatDayStamp(nextDayCalendar.getTimeInMillis());

				// Get the earliest log entry for the day block
				stmt = con.prepareStatement("select top 1 logTime from dbo.WebProxyLog where logTime >= ? AND logTime < ? order by logTime ASC");
				stmt.setTimestamp(1, new Timestamp(dayOfLog));
				stmt.setTimestamp(2, new Timestamp(nextDayCalendar.getTimeInMillis()));

				rs = stmt.executeQuery();

				// Days with no rows get no entry and no chunk name, so the returned list can have
				// gaps.
				if (rs.next()) {
					String startTime = rs.getString("logTime");
					// Get the last record for the day block
					stmt = con.prepareStatement("select top 1 logTime from dbo.WebProxyLog where logTime >= ? AND logTime < ? order by logTime DESC");
					stmt.setTimestamp(1, new Timestamp(dayOfLog));
					stmt.setTimestamp(2, new Timestamp(nextDayCalendar.getTimeInMillis()));

					rs = stmt.executeQuery();

					// The earliest query already found a row in the same range, so this next() is
					// expected to succeed.
					rs.next();
					String stopTime = rs.getString("logTime");

					// count the records of the day block
					stmt = con.prepareStatement("SELECT count(*) from dbo.WebProxyLog WHERE logTime >= ? AND logTime < ?;");
					stmt.setTimestamp(1, new Timestamp(dayOfLog));
					stmt.setTimestamp(2, new Timestamp(nextDayCalendar.getTimeInMillis()));

					rs = stmt.executeQuery();

					rs.next();
					int numRecords = rs.getInt(1);

					if (logging.getInstance().pdebugReady())
						logging.getInstance().pdebug(logModule, "getDailyDbChunksAsFilenames", dayStart + " - " + dayEnd + " : start-" + startTime + ", stop-" + stopTime + ", numRecords-"
								+ Integer.toString(numRecords));

					dbInfo = new LogChunk(dayStart, startTime, stopTime, numRecords);
					// Keyed by the day stamp, which is also the chunk name handed back to callers.
					entries.put(dayStart, dbInfo);

					lints.add(dayStart);
				} else {
					if (logging.getInstance().pmedReady())
						logging.getInstance().pmed(logModule, "getDailyDbChunksAsFilenames", "no entries for day: " + dayStart);
				}
				// Continues from the next day's midnight computed above.
				dayOfLog = nextDayCalendar.getTimeInMillis();
			}

		} catch (Exception e) {
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(logModule, "getDailyDbChunksAsFilenames", e.toString());
			if (logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(logModule, "getDailyDbChunksAsFilenames", e);
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception ec) {
				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ec) {
				}
			}
			if (con != null)
				try {
					con.close();
				} catch (Exception ec) {
				}
		}
		return (lints);
	}

	/**
	 * Queries the server, gets the records of the named chunk and writes them to the given file.
	 * 
	 * @param db
	 * @param filename
	 */
	@Override
	public boolean isDatabaseReady(String db, String filename) {
		RequestTimer rt = new RequestTimer();
		boolean ret = false;
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		// Both window bounds come from the chunk name, i.e. the day stamp made by
		// getDailyDbChunksAsFilenames.
		long startTime = parseTimestamp(db);
		long stopTime = parseDuration(db);

		try {
			con = connect(databaseName);

			// Same half-open window as the day scan, but rows with protocol '-' are left out of
			// the export.
			String query = "SELECT ClientIP, ClientUserName, logTime, bytessent, protocol, uri, resultcode " + "FROM dbo.WebProxyLog " + "WHERE protocol <> '-' AND ( logTime >= ? AND "
					+ "logTime < ? );";

			stmt = con.prepareStatement(query);

			stmt.setTimestamp(1, new Timestamp(startTime));
			stmt.setTimestamp(2, new Timestamp(stopTime));

			rs = stmt.executeQuery();

			ret = writeResultSetToFile(filename, db, rs);
		} catch (Exception e) {
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(logModule, "convertIsaLogToText", e.toString());
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception ec) {
				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ec) {
				}
			}
			if (con != null)
				try {
					con.close();
				} catch (Exception ec) {
				}
		}
		long tmp = rt.elapsed();
		// Same minute/second/millisecond split as elsewhere: 61250 ms gives 1 min, 1 sec, 250
		// msec.
		int secs = (int) (tmp / 1000L);
		int min = secs / 60;
		secs = secs % 60;
		int msec = (int) (tmp % 1000);

		if (logging.getInstance().pminReady())
			logging.getInstance().pmin(logModule, "convertIsaLogToText", "Converting " + db + " total time: " + min + " min, " + secs + " sec, " + msec + "msec.");

		return (ret);
	}

	/**
	 * Queries the database, gets the earliest time stamp in the table.
	 * 
	 * @param con
	 */
	public long getStartTime(Connection con) {
		String firstTime = null;
		try {
			Statement stmt = null;
			ResultSet rs = null;

			stmt = con.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
			// TOP 1 with ascending order gives the earliest logTime. This connection's exception
			// handling covers only this lookup.
			rs = stmt.executeQuery("SELECT TOP 1 logTime FROM dbo.WebProxyLog ORDER BY logTime ASC;");
			rs.first();
			firstTime = rs.getString("logTime");

		} catch (Exception e) {

			if (logging.getInstance().perrReady())
				logging.getInstance().perr(logModule, "getStartTime", e.toString());
		}
		return (parseDateTimeMillis(firstTime));
	}

	/**
	 * Queries the database, gets the latest time stamp in the table.
	 * 
	 * @param con
	 */
	public long getStopTime(Connection con) {
		String lastTime = null;
		try {
			if (logging.getInstance().pdebugReady())
				logging.getInstance().pdebug(logModule, "getStopTime", "getting stop time from database");

			Statement stmt = null;
			ResultSet rs = null;

			stmt = con.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
			// Descending order gives the latest logTime. On failure, lastTime stays null and is
			// passed on as is.
			rs = stmt.executeQuery("SELECT TOP 1 logTime FROM dbo.WebProxyLog ORDER BY logTime DESC;");
			rs.first();
			lastTime = rs.getString("logTime");

		} catch (Exception e) {
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(logModule, "getStopTime", e.toString());
		}
		return (parseDateTimeMillis(lastTime));

	}

}
