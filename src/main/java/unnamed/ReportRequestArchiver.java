package unnamed;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import wc.cf.server.cfsJobRequestData;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.war.warFileHandler;

/**
 * Keeps job requests in the reportRequests.war archive as request/<reportCacheID>.xml.
 * removeExpiredRequests reads each ID as a creation time in milliseconds.
 */
public class ReportRequestArchiver
{
	private static final String componentName = "cfsReportRequestArchiver";

	private static ReportRequestArchiver instance = null;
	private static Object lock = new Object();

	private static String requestDir = "/request";

	private String dbPath    = null;
	private int    validDays = 30;

	private ReportRequestArchiver()
	{
		dbPath = utilProductPaths.createDbPath("reportRequests.war");
	}

	public static ReportRequestArchiver getInstance()
	{
		if (instance == null) {
			synchronized(lock) {
				if (instance == null) {
					instance = new ReportRequestArchiver();
				}
			}
		}
		return(instance);
	}

	/**
	 * Returns true only when the write and both closes succeed. A null request returns false
	 * without opening the archive. Failures are logged, not thrown.
	 */
	public boolean storeReportRequest(Long reportCacheID, cfsJobRequestData request)
	{
		boolean saved = false;

		if(request != null) {
			warFileHandler request_db = null;
			try {
				String filename = null;

				request_db = new warFileHandler(dbPath);

				filename = requestDir + "/" + reportCacheID + ".xml";

				if(logging.getInstance().pdebugReady()) {
					logging.getInstance().pdebug(componentName, "addReportRequest", "Storing report request as (" + filename + ")");
				}

				OutputStream os = request_db.openOutputStream(filename);
				byte[] token = request.toXml().getBytes();
				os.write(token, 0, token.length);
				os.flush();
				os.close();
				request_db.close();
				saved = true;


			} catch (Exception e) {
				if(logging.getInstance().perrReady()) {
					logging.getInstance().perr(componentName, "addReportRequest", "ERROR: Unable to store report id (" + reportCacheID + ").");
				}
				if(logging.getInstance().perrReady()) {
					logging.getInstance().perrStackTrace(componentName, "addReportRequest", e);
				}
				if (request_db != null) {
					try {
						request_db.close();
					} catch (Exception el) {}
				}
			}

		}

		return(saved);
	}

	public cfsJobRequestData getReportRequest(String reportCacheID)
	{
		return(getReportRequest(Long.valueOf(DateFormatter2.parseLong(-1L, reportCacheID))));
	}

	/**
	 * IDs of zero or less return null without opening the archive, and a null Long throws on
	 * unboxing. A missing file and a read error both give null.
	 */
	public cfsJobRequestData getReportRequest(Long reportCacheID)
	{
		cfsJobRequestData jobRequest = null;

		if(reportCacheID > 0) {
			warFileHandler request_db = null;
			try {
				String filename = null;

				request_db = new warFileHandler(dbPath);

				filename = requestDir + "/" + reportCacheID + ".xml";

				if(logging.getInstance().pdebugReady()) {
					logging.getInstance().pdebug(componentName, "getReportRequest", "Retrieving report request from (" + filename + ")");
				}

				if(request_db.fileExists(filename)) {
					ReportRequestArchiveReader reader = new ReportRequestArchiveReader(request_db.openInputStream(filename));
					reader.parseData();
					jobRequest = reader.getReportRequest();

				} else {
					if(logging.getInstance().perrReady()) {
						logging.getInstance().perr(componentName, "getReportRequest", "ERROR:(" + filename + ") does not exist.");
					}
				}
				request_db.close();

			} catch (Exception e) {
				if (request_db != null) {
					try {
						request_db.close();
					} catch (Exception el) {}
				}
			}

		}

		return(jobRequest);
	}

	public boolean isReportRequestValid(String reportCacheID)
	{
		return(isReportRequestValid(Long.valueOf(DateFormatter2.parseLong(-1L, reportCacheID))));
	}

	/**
	 * Only checks that the file exists, not how old it is.
	 */
	public boolean isReportRequestValid(Long reportCacheID)
	{
		boolean isValid = false;

		if(reportCacheID > 0) {
			warFileHandler request_db = null;
			try {
				String filename = null;

				request_db = new warFileHandler(dbPath);

				filename = requestDir + "/" + reportCacheID + ".xml";

				if(logging.getInstance().pdebugReady()) {
					logging.getInstance().pdebug(componentName, "isReportRequestValid", "Retrieving report request from (" + filename + ")");
				}

				if(request_db.fileExists(filename)) {
					isValid = true;

				} else {
					if(logging.getInstance().perrReady()) {
						logging.getInstance().perr(componentName, "isReportRequestValid", "ERROR:(" + filename + ") does not exist.");
					}
				}
				request_db.close();

			} catch (Exception e) {
				// Delete the db file if it could not be opened.
				if (request_db != null) {
					try {
						request_db.close();
					} catch (Exception el) {}
				} else {
					File dbFile = new File(dbPath);

					if(dbFile != null) {
						if(dbFile.exists()) {
							dbFile.delete();
						}
					}
				}
			}

		}

		return(isValid);
	}

	/**
	 * Rebuilds the archive. Unexpired entries are copied into ~reportRequests.war, expired ones
	 * are dropped and their report files deleted, then the original is replaced by the copy.
	 */
	public void removeExpiredRequests(int validForDays)
	{
		if(logging.getInstance().pdebugReady()) {
			logging.getInstance().pdebug(componentName, "removeExpiredRequests", "Number of days a request is valid for (" + validForDays + ")");
		}
		warFileHandler request_db = null;
		warFileHandler new_request_db = null;
		ArrayList requestEntryList = new ArrayList();
		String tempRequestDbName = utilProductPaths.createDbPath("~reportRequests.war");
		boolean keepTempDb = false;
		try {
			request_db = new warFileHandler(dbPath);
			new_request_db = new warFileHandler(tempRequestDbName);
			for(String currentEntry : request_db.listFiles(requestDir)) {
				String delimiter = ".";

				int splitIndex = currentEntry.indexOf(delimiter);

				String reportCacheIdString = null;

				// Will strip off the filetype extension at the end if there
				// is one.
				if(splitIndex > 0) {
					reportCacheIdString = currentEntry.substring(0, splitIndex);
				} else {
					reportCacheIdString = currentEntry;
				}

				long cacheEntryDate = DateFormatter2.parseLong(-1L, reportCacheIdString);
				long currentDate    = System.currentTimeMillis();

				// Get the difference in the number of days between
				// the time this cache entry was created and now.
				long totalMillis = currentDate - cacheEntryDate;

				// Integer division truncates. With validForDays 30, an entry 30.9 days old counts
				// as 30 and is kept; at 31 full days it is removed.
				int timeDifference = (int)(totalMillis / DateUtil.millisPerDay);

				if(timeDifference > validForDays) {
					if(logging.getInstance().pdebugReady()) {
						logging.getInstance().pdebug(componentName, "removeExpiredRequests", "The file (" + currentEntry + ") is (" + timeDifference + ") old and expired. ("+ DateUtil.formatDayStamp(cacheEntryDate) + ")");
					}
					// Create the reader.
					ReportRequestArchiveReader reader = new ReportRequestArchiveReader(request_db.openInputStream(requestDir + "/" + currentEntry));
					reader.parseData();
					cfsJobRequestData jobRequest = reader.getReportRequest();
					if(jobRequest != null) {
						FileUtils.deleteFile(jobRequest.reportFilenameGet());
					}
				}
				else {
					if(logging.getInstance().pdebugReady()) {
						logging.getInstance().pdebug(componentName, "removeExpiredRequests", "The file (" + currentEntry + ") is (" + timeDifference + ") old and not expired. ("+ DateUtil.formatDayStamp(cacheEntryDate) + ")");
					}
					// Copy the entry that has not expired into the new db.
					InputStream is = request_db.openInputStream(requestDir + "/" + currentEntry);
					OutputStream os = new_request_db.openOutputStream(requestDir + "/" + currentEntry);
					byte[] token = new byte[4096];
					int i = -1;
					while((i = is.read(token, 0, token.length)) != -1) {
						os.write(token, 0, i);
					}
					os.close();
					is.close();
				}
			}
			if(logging.getInstance().pdebugReady()) {
				logging.getInstance().pdebug(componentName, "removeExpiredRequests", "DB directory (" + utilProductPaths.getDbDirectory() + ")");
			}
			request_db.close();
			// From here until the copy back completes, the temp archive holds the only copy of the
			// kept entries, so it is kept if any later step fails.
			keepTempDb = true;
			// The original is closed above before it is deleted and recreated.
			FileUtils.deleteFile(dbPath);
			request_db     = new warFileHandler(dbPath);
			WarFileTest.copyWarContents("", new_request_db, request_db);
			request_db.close();
			new_request_db.close();
			keepTempDb = false;
		} catch (Exception e) {
			if(logging.getInstance().perrReady()) {
				logging.getInstance().perr(componentName, "removeExpiredRequests", "ERROR: While removing expired requests. (" + e + ")");
			}
			if(logging.getInstance().perrReady()) {
				logging.getInstance().perrStackTrace(componentName, "removeExpiredRequests", e);
			}
			if (request_db != null) {
				try {
					request_db.close();
				} catch (Exception el) {}
			}
			if (new_request_db != null) {
				try {
					new_request_db.close();
				} catch (Exception el) {}
			}
		}
		// The temp archive is removed after success, or after a failure that happened before the
		// original was deleted.
		if(!keepTempDb) {
			FileUtils.deleteFile(tempRequestDbName);
		}
	}
}
