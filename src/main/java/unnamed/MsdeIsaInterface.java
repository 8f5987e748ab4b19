/*
 * Reads ISA web-proxy logs from an MSDE/SQL Server instance where each log is its own database.
 * Listing chunks opens a server-level connection and returns the names of the log databases that
 * are finished. Exporting a chunk then takes one such name, reads its WebProxyLog table, records
 * the chunk's time span and row count in the shared entries map, and hands the rows to the
 * inherited file writer. Each call opens and closes its own connection.
 */
package unnamed;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import wc.utils.logging.logging;

public class MsdeIsaInterface extends IsaDatabase {
	private final static String logModule = "dbIsaMsdeInterface";

	public MsdeIsaInterface(String host, String port, String username, String password) {
		super(host, port, username, password);
	}

	public MsdeIsaInterface() {
		super();
		// Only this constructor creates the entries map here.
		entries = new HashMap<String, LogChunk>();
	}

	@Override
	public List<String> getChunkNames(Job job) throws SQLException {
		return (getIsaLogDatabaseNames(job));
	}

	/**
	 * Connects to the server, returns list of ISA log database names.
	 */
	private List<String> getIsaLogDatabaseNames(Job job) throws SQLException {
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		List<String> lints = new ArrayList<String>();

		try {
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logModule, "getIsaLogDatabaseNames", "server: " + host + ", " + "port: " + port + ", " + "username: " + user + ", " + "password: ****");

			// SQL Server authentication, the user and password passed apart from the connect string
			String connectString = "jdbc:sqlserver://" + host + ":" + port;
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(logModule, "getIsaLogDatabaseNames", "Connect string to database(" + connectString + ")");
			con = DriverManager.getConnection(connectString, user, password);
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(logModule, "getIsaLogDatabaseNames", "Connected to database(" + connectString + ")");

			// A scrollable cursor is requested, although this loop only moves forward with next().
			stmt = con.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
			// The sysdatabases table contains one row for each database on an
			// instance of SQL Server.
			rs = stmt.executeQuery(("SELECT NAME FROM dbo.sysdatabases;"));

			Date today = new Date();

			// Log database names carry a yyyyMMdd day stamp, which is matched here as a substring.
			ThreadSafeDateFormat df = new ThreadSafeDateFormat("yyyyMMdd", Locale.ENGLISH);
			String todaysDB = df.format(today);

			// some setup for getting tomorrow's DB prefix
			Calendar c = Calendar.getInstance();
			c.setTime(today);
			int day = c.get(java.util.Calendar.DAY_OF_MONTH);
			// Calendar is lenient by default, so day 31 plus one rolls over to the 1st of the next
			// month instead of failing.
			c.set(java.util.Calendar.DAY_OF_MONTH, (day + 1));
			String tomorrowsDB = df.format(c.getTime());

			while (rs.next()) {
				String db = rs.getString("name");

				// Skip today's and tomorrow's databases, they may still be written to.
				if (db.contains(todaysDB))
					continue;

				if (db.contains(tomorrowsDB))
					continue;

				// Only ISA web proxy log databases.
				if (db.contains("ISALOG") && db.contains("WEB")) {
					lints.add(db.substring(0, db.length()));
				}
			}
		} catch (SQLException se) {
			// SQL errors reach the caller. Any other exception is only logged, and the names
			// collected so far are still returned.
			throw se;
		} catch (Exception e) {
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(logModule, "getIsaLogDatabaseNames", e.toString());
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
	 * Queries the server, gets the table from the named database and writes its records to the given file.
	 * 
	 * @param db
	 * @param filename
	 */
	@Override
	public boolean isDatabaseReady(String db, String filename) {
		RequestTimer rt = new RequestTimer();
		boolean ret = false;
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		LogChunk dbEntry = null;

		try {
			con = connect(db);

			// Rows whose protocol is '-' are left out, both from the row count and from the
			// export.
			String query = "SELECT ClientIP, ClientUserName, logTime, bytessent, protocol, uri, resultcode " + "FROM dbo.WebProxyLog " + "WHERE protocol <> '-';";

			// The cursor must be scrollable because first(), last() and getRow() below jump around
			// in the result.
			stmt = con.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
			rs = stmt.executeQuery(query);

			if (rs.next()) {
				rs.first();
				String startTime = rs.getString("logTime");
				rs.last();
				String stopTime = rs.getString("logTime");
				// On the last row, getRow() equals the number of rows. With 1200 rows it returns
				// 1200.
				int numRecords = rs.getRow();

				dbEntry = new LogChunk(db, startTime, stopTime, numRecords);
			} else
				// no records to get
				dbEntry = new LogChunk(db, "N/A", "N/A", 0);

			// Keyed by the database name, so exporting the same database again replaces its entry.
			entries.put(db, dbEntry);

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
		// Splits the elapsed milliseconds. For 125437 ms: secs 125, min 2, secs 5, msec 437.
		int secs = (int) (tmp / 1000L);
		int min = secs / 60;
		secs = secs % 60;
		int msec = (int) (tmp % 1000);

		if (logging.getInstance().pdebugReady())
			logging.getInstance().pdebug(logModule, "convertIsaLogToText", "Converting " + db + " total time: " + min + " min, " + secs + " sec, " + msec + "msec.");

		return (ret);
	}
}
