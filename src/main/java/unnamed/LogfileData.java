/*
 * Holds the bookkeeping for one log file on disk: its location and prefix, checksum id, sizes,
 * recorded and imported time ranges, and a status index into STATUS_NAMES. Callers build a record
 * from a path or copy an older one, refresh its size and checksum, then ask it which time window
 * still needs importing. Records sort by first recorded time, then name, then full path. The
 * database log id is looked up or inserted lazily by getUid and cached in logId. beginImport marks
 * the record in use; commit clears the mark and writes the fields as name=value lines to info.txt
 * inside the record's war file, using the xmlLogfiles given to setXmlLogfiles.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import wc.utils.database.dbCall;
import wc.utils.database.dbRecord;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.war.warFileHandler;
import wc.utils.xml.xmlLogfiles;

public class LogfileData implements Comparable<LogfileData> {

	private static final String COMPONENT = "utilLogfileData";
	private static final String WAR_EXTENSION = ".war";
	/**
	 * Indexed by the STATUS_* constants below, so their values 0 to 6 must stay in step with this
	 * array's order; getStatus reads it directly.
	 */
	private static final String STATUS_NAMES[] = { "New", "Updated",
			"Old", "Removed", "Invalid", "Tampered", "Backed up" };

	private static final int STATUS_NEW = 0;
	private static final int STATUS_UPDATED = 1;
	private static final int STATUS_OLD = 2;
	private static final int STATUS_REMOVED = 3;
	private static final int STATUS_INVALID = 4;
	private static final int STATUS_TAMPERED = 5;
	private static final int STATUS_BACKED_UP = 6;
	/**
	 * Marks logId and importState as not yet computed; importState otherwise holds FLAG_OFF or
	 * FLAG_ON.
	 */
	private static final int UNSET = -1;
	private static final int FLAG_OFF = 0;
	private static final int FLAG_ON = 1;

	private String name;
	private String path;
	private long logId;
	private long id;
	private long uncompressedBytes;
	private long bytes;
	private long dataRecords;
	private long listBornOnDate;
	private long firstRecordedTime;
	/**
	 * Boxed copy of firstRecordedTime used by compareTo; setFirstRecordedTime keeps both in step,
	 * so the time should be assigned through that setter.
	 */
	private Long firstRecordedKey;
	private long lastRecordedTime;
	private long firstImportedTime;
	private long lastImportedTime;
	private long dateImported;
	private int statusIndex;
	private boolean inUse;
	private boolean oldFormat;
	private String prefix;
	private String configuration;
	/**
	 * Created fresh by each constructor; describe prints it and setParseData replaces it.
	 */
	private LogParseData parseData = null;
	public LogfileParser filter = null;
	public LogValueSource importer = null;
	public boolean importing = false; // xml engine flag
	/**
	 * Cached result of checkImported: UNSET until first checked, then FLAG_ON when the file on
	 * disk is compressed, FLAG_OFF otherwise.
	 */
	private int importState;
	/**
	 * Passed by commit to storeLogfileDataInWarFile; null makes that method write this record's
	 * own path and prefix instead of the configured ones.
	 */
	private xmlLogfiles configuredLogfiles = null;

	/**
	 * Splits fullname into file name and directory; the size is stored as -1 and all counters and
	 * times as 0, and with id 0 the status becomes STATUS_NEW.
	 */
	public LogfileData(String fullname, String prefix, LogfileParser filter,
			LogValueSource importer, boolean importing) {

		this(FileUtils.getFilename(fullname), FileUtils
				.getDirectoryPath(fullname), prefix, 0, -1, 0, 0,
				0, 0, 0, 0, 0, 0, 0, filter, importer, importing);
	}

	/**
	 * Like the constructor above, but reads the current file size from disk and sets no importer,
	 * with the importing flag off.
	 */
	public LogfileData(String fullname, String prefix, LogfileParser filter){
		this(FileUtils.getFilename(fullname), FileUtils
				.getDirectoryPath(fullname), prefix, 0, FileUtils.getFileSize(fullname), 0, 0,
				0, 0, 0, 0, 0, 0, 0, filter, null, false);
	}
	
    /**
     * Copies the stored fields, filter and importer of another record; the in-use mark, parse
     * data, import state and database log id start fresh, and the configuration and configured
     * xmlLogfiles are not carried over.
     */
    public LogfileData(LogfileData oldLogRecord) {

		this(oldLogRecord.getName3(), oldLogRecord.getPath(),
				oldLogRecord.getPrefix(), oldLogRecord.getId(), oldLogRecord
						.getBytes(), oldLogRecord.getUncompressedBytes(),
				oldLogRecord.getDataRecords(), oldLogRecord.getStatusIndex(), oldLogRecord
						.getListBornOnDate(), oldLogRecord
						.getFirstRecordedTime(), oldLogRecord
						.getLastRecordedTime(), oldLogRecord
						.getFirstImportedTime(), oldLogRecord
						.getLastImportedTime(), oldLogRecord
						.getDateImported(), oldLogRecord.getFilter(),
				oldLogRecord.getImporter(), oldLogRecord.isXmlEngine());
	}

	/**
	 * Leaves names and times unset, to be filled in later through the setters.
	 */
	public LogfileData() {
		parseData = new LogParseData();
		statusIndex = STATUS_NEW;
		inUse = false;
		importState = -1;
		logId = -1;
	}

	/**
	 * Assigns every field and normalises the status: an id of -1 forces STATUS_INVALID, otherwise
	 * an index outside 0 to 6 falls back to STATUS_NEW; for example id 42 with statusIndex 9
	 * yields New.
	 */
	public LogfileData(String name, String path, String prefix, long id,
			long bytes, long uncompressedBytes, long dataRecords, int statusIndex,
			long listBornOnDate, long firstRecordedTime, long lastRecordedTime,
			long firstImportedTime, long lastImportedTime, long dateImported,
			LogfileParser filter, LogValueSource importer, boolean importing) {

		String METHOD = "constructor";

		this.name = name;
		this.path = path;
		this.prefix = prefix;
		this.id = id;
		this.logId = -1;
		this.bytes = bytes;
		this.uncompressedBytes = uncompressedBytes;
		this.dataRecords = dataRecords;
		this.listBornOnDate = listBornOnDate;
		// Goes through the setter so that firstRecordedKey, which compareTo sorts on, is created
		// alongside the time.
		this.setFirstRecordedTime(firstRecordedTime);
		this.lastRecordedTime = lastRecordedTime;
		this.firstImportedTime = firstImportedTime;
		this.lastImportedTime = lastImportedTime;
		this.dateImported = dateImported;

		// Status
		if (getId() == -1) {
			this.statusIndex = STATUS_INVALID;
		} else {
			if (statusIndex < 0 || statusIndex > STATUS_BACKED_UP) {
				this.statusIndex = STATUS_NEW;
			} else {
				this.statusIndex = statusIndex;
			}
		}
		this.parseData = new LogParseData();
		this.filter = filter;
		this.importer = importer;
		this.importing = importing;
		// Runs after the times are assigned, since it derives oldFormat from them.
		checkOldFormat();

		this.inUse = false;
		this.importState = UNSET;
		this.logId = -1;
	}

	/**
	 * Zeroes recorded and imported times alike, while clearImportTimes keeps the recorded range.
	 */
	public void resetTimes(){
		String METHOD = "resetTimes";
		this.firstRecordedTime = 0;
		this.lastRecordedTime = 0;
		this.listBornOnDate = 0;
		this.firstImportedTime = 0;
		this.lastImportedTime = 0;
		this.dateImported = 0;
	}

	public void clearImportTimes() {
		this.listBornOnDate = 0;
		this.firstImportedTime = 0;
		this.lastImportedTime = 0;
		this.dateImported = 0;
	}

	/**
	 * Sets all four import timestamps together, with liboDate becoming listBornOnDate; oldFormat
	 * is only recomputed by checkOldFormat.
	 */
	public void setImportTimes(long liboDate, long firstImportedTime,
			long lastImportedTime, long dateImported) {

		this.setListBornOnDate(liboDate);
		this.setFirstImportedTime(firstImportedTime);
		this.setLastImportedTime(lastImportedTime);
		this.setDateImported(dateImported);
	}

	public void setRecordedTimes(long start, long end) {
		setFirstRecordedTime(start);
		setLastRecordedTime(end);
	}

	/**
	 * Orders by first recorded time, then by file name, then by full path, so two records tie only
	 * when both start time and full path are equal.
	 */
	@Override
	public int compareTo(LogfileData other) {
		int val = firstRecordedKey.compareTo(other.firstRecordedKey);
		if (val == 0) {
			val = name.compareTo(other.getName3());
			if (val == 0) {
				val = getFullName().compareTo(other.getFullName());
			}
		}
		return val;
	}

	/**
	 * Stores the file's checksum as the id; a result of -1 marks the record invalid, while any
	 * other id leaves the status unchanged.
	 */
	public void updateChecksum() {

		String METHOD = "updateChecksum";

		this.setId(ChecksumUtil.fileChecksum(getFullName()));
		if (getId() == -1)
			statusIndex = STATUS_INVALID;
	}

	/**
	 * Rereads the size from disk. A size of -1 makes the record invalid and resets the cached
	 * import state.
	 */
	public void refreshFileSize() {
		String ufn = this.getFullName();
		bytes = FileUtils.getFileSize(ufn);
		if ( bytes == -1 ){
			statusIndex = STATUS_INVALID;
			uncompressedBytes = bytes;
			importState = UNSET;
		}
		else if ( checkImported(true) ) {
			uncompressedBytes = new CompressedFileHelper()
					.uncompressedSize(ufn);
		} else {
			uncompressedBytes = bytes;
		}
	}

	/**
	 * Joins path and name, adding the separator only when the path lacks a trailing one; with / as
	 * separator, path /logs or /logs/ and name a.log both give /logs/a.log.
	 */
	public String getFullName() {
		StringBuffer fname = new StringBuffer();
		fname.append(this.getPath());
		if (!this.getPath().endsWith(utilProductPaths.getFileSeparator()))
			fname.append(utilProductPaths.getFileSeparator());

		fname.append(this.getName3());
		return fname.toString();
	}

	/**
	 * Old format means both import bounds are set but there is no list born-on date; for example
	 * first 1000, last 5000 and listBornOnDate 0 give true.
	 */
	public void checkOldFormat() {
		String METHOD = "checkOldFormat";

		if ((this.firstImportedTime > 0 && this.lastImportedTime > 0)
				&& this.listBornOnDate <= 0) {
			this.oldFormat = true;
		} else {
			this.oldFormat = false;
		}
	}

	/**
	 * Appends the current second stamp to the bare file name, without the path.
	 */
	public String getBackupName() {
		String METHOD = "getBackupName";
		StringBuffer oName = new StringBuffer();
		oName.append(name);
		oName.append(".");
		oName.append(DateUtil.nowSecondStamp());

		return oName.toString();
	}

	/**
	 * True when the timestamp falls within the inclusive range of imported times; with no imports
	 * both bounds are 0, so only a timestamp of 0 would match.
	 */
	public boolean hasImportDataFor(CalendarDate cd) {
		String METHOD = "hasImportDataFor";

		long date = cd.getTimestamp();
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(COMPONENT,
					METHOD,
					"Checking for import data on (" + cd.toString()
							+ ") for log (" + getFullName() + ")");
		}
		return (getFirstImportedTime() <= date && getLastImportedTime() >= date);
	}

	public boolean hasImportData() {
		String METHOD = "hasImportData";
		return (getFirstImportedTime() > 0 && getLastImportedTime() > 0);
	}

	/**
	 * With no import times yet, the next import starts at the first recorded time. After an import
	 * it resumes one second (1000 ms) past the last imported time, but only if the log records
	 * beyond it; for example last imported 10000 and last recorded 20000 give 11000. Otherwise 0
	 * is returned.
	 */
	public long getImportingStartTime() {
		String METHOD = "getImportingStartTime";
		long start = 0;

		// Any import time above 0 means an import has run; the start then depends on whether
		// recording went past the last imported time.
		if (getFirstImportedTime() > 0 || getLastImportedTime() > 0) {
			if (getLastImportedTime() > 0
					&& getLastRecordedTime() > getLastImportedTime()) {
				start = getLastImportedTime() + 1000;
			}
		} else {
			start = getFirstRecordedTime();
		}

		return start;
	}

	/**
	 * Uses the same cases as getImportingStartTime, returning either the last recorded time or 0.
	 */
	public long getImportingStopTime() {
		String METHOD = "getImportingStopTime";

		long stop = 0;

		if (getFirstImportedTime() > 0 || getLastImportedTime() > 0) {
			if (getLastImportedTime() > 0
					&& getLastRecordedTime() > getLastImportedTime()) {
				stop = getLastRecordedTime();
			}
		} else {
			stop = getLastRecordedTime();
		}

		// Check if this is the current hour
		long pDay = DateUtil.nowMillis();
		long pHour = DateUtil.truncateToHour(pDay);
		long sHour = DateUtil.truncateToHour(stop);

		// Only a stop time in the same clock hour as now is adjusted; earlier stops, including 0,
		// are returned as they are.
		if (pHour == sHour) {
			stop = DateUtil.secondBeforeHour(stop);
		}

		return stop;
	}

	/**
	 * Reporting spans the full recorded range regardless of what has been imported.
	 */
	public long getReportingStartTime() {
		String METHOD = "getReportingStartTime";
		long stop = 0;

		stop = getFirstRecordedTime();

		return stop;
	}

	public long getReportingStopTime() {
		String METHOD = "getReportingStopTime";
		long stop = 0;

		stop = getLastRecordedTime();

		return stop;
	}

	/**
	 * Size measure for the log: the uncompressed byte count for plain files, but the data record
	 * count when an importer is attached or the importing flag is set.
	 */
	public long getEffectiveBytes() {
		long bytes = uncompressedBytes;

		if (hasImporter()) {
			bytes = dataRecords;
		} else if (isImporting()) {
			bytes = dataRecords;
		}

		return bytes;
	}

	/**
	 * With no filter every log passes; otherwise the filter decides, given this whole record.
	 */
	public boolean passesFilter() {
		boolean pass = true;
		if (filter != null) {
			pass = filter.isLogfileAccepted(this);
		}
		return pass;
	}

	@Override
	public String toString() {
		return (describe(true));
	}

	/**
	 * Builds a multi-line, tab-indented dump of the stored fields, each time shown both raw and
	 * formatted; the parse data section is added only on request.
	 */
	public String describe(boolean includeParseData) {
		String METHOD = "toString";

		StringBuffer buf = new StringBuffer()
				.append("\n").append("\t");
		buf.append("---- Fullname(").append(getFullName()).append(") ----");
		buf.append("\n");
		buf.append("\t").append("Prefix(").append(this.getPrefix()).append(")");
		buf.append(",").append("ID(").append(this.getId()).append(")");
		buf.append(",").append("Actual Bytes(").append(this.getBytes()).append(")");
		buf.append(",").append("Uncompressed Bytes(").append(this.getUncompressedBytes()).append(")");
        buf.append(",").append("Data Records(").append(this.getDataRecords()).append(")");
		buf.append(",").append("Status(").append(this.getStatus()).append(")");
		buf.append(",").append("list(").append(this.getListBornOnDate())
		.append("=").append(DateUtil.formatLongWithAmPm(this.getListBornOnDate())).append(")");
		buf.append(",").append("In Use(").append(this.isInUse()).append(")");

		buf.append("\n").append("\t");
		buf.append("First Recorded(").append(this.getFirstRecordedTime())
				.append("=").append(DateUtil.formatLongWithAmPm(this.getFirstRecordedTime())).append(")").append(",")
				.append("Last Recorded(").append(this.getLastRecordedTime())
				.append("=").append(DateUtil.formatLongWithAmPm(this.getLastRecordedTime())).append(")");

		buf.append("\n").append("\t");
		buf.append("First Imported(").append(this.getFirstImportedTime())
				.append("=").append(DateUtil.formatLongWithAmPm(this.getFirstImportedTime())).append("),").append(
						",").append("Last Imported(").append(
						this.getLastImportedTime()).append("=").append(DateUtil.formatLongWithAmPm(this.getLastImportedTime())).append(
						")");
		buf.append("\n").append("\t");
		buf.append("Date Imported(").append(this.getDateImported())
				.append("=").append(DateUtil.formatLongWithAmPm(this.getDateImported()))
				.append(")");

		buf.append("\n");

		if (includeParseData) {
			buf.append("\t").append("Parse Data:");
			buf.append("\n").append("\t").append(
					parseData.describe());
		}
		return buf.toString();
	}

	/**
	 * Writes the record as name=value lines, after a timestamp comment, into info.txt within the
	 * war file at getXmlConfigPath. When proxiedLog is given, its alias, path, prefix, proxy type
	 * and date format are written in place of this record's path and prefix. Write errors are
	 * logged and yield false; the writer and handler are still closed after a failed write.
	 */
	public boolean storeLogfileDataInWarFile(xmlLogfiles proxiedLog) {
		if (logging.getInstance().pdebugReady()) {
			logging.getInstance().pdebug(COMPONENT,
					"storeLogfileDataInWarFile", "SJN - Writing Logfile Data");
		}

		boolean success = true;
		try {
			String info = getXmlConfigPath();

			warFileHandler handler = new warFileHandler(info);
			OutputStream entry = handler.openOutputStream(
					"/info.txt", false);
			// Autoflush is on, so each println is pushed to the entry as it is written.
			PrintWriter writer = new PrintWriter(entry, true);

			try {
				writer.println("# " + DateUtil.nowIsoDateTime());
				writer.println("name=" + name);

				// These come from xmlLogfiles class
				if (proxiedLog != null) {
					writer.println("alias=" + proxiedLog.aliasGet());
					writer.println("path=" + proxiedLog.pathGet());
					writer.println("prefix=" + proxiedLog.prefixGet());
					writer.println("type=" + proxiedLog.typeOfProxyGet());
					writer.println("logfileDateFormat="
							+ proxiedLog.logfileDateFormatGet());
				}
				else {
					writer.println("path=" + path);
					writer.println("prefix=" + prefix);
				}
				 
				writer.println("id=" + id);
				writer.println("ubytes=" + uncompressedBytes);
				writer.println("bytes=" + bytes);
				writer.println("listBornOnDate=" + listBornOnDate);
				writer.println("firstRecordedTime=" + firstRecordedTime);
				writer.println("lastRecordedTime=" + lastRecordedTime);
				writer.println("firstImportedTime=" + firstImportedTime);
				writer.println("lastImportedTime=" + lastImportedTime);
				writer.println("dateImported=" + dateImported);
				writer.println("statusIndex=" + statusIndex);
				writer.println("oldFormat=" + oldFormat);
			} catch (Exception e) {
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perrStackTrace(
							COMPONENT,
							"storeLogfileDataInWarFile", e);
				}
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perr(
							COMPONENT,
							"storeLogfileDataInWarFile",
							"Unable to store logfile data to embedded info.txt file!");
				}
				success = false;
			}
			writer.close();
			handler.close();
		} catch (IOException e) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(COMPONENT,
						"storeLogfileDataInWarFile",
						"Unable to store logfile data to embedded info.txt file!");
			}
			success = false;
		}
		return success;
	}

	public boolean isImported() {
		return checkImported(false);
	}

	/**
	 * Tests compression of the file on disk once and caches the answer in importState; force
	 * reruns the test. isImported uses the cached value, so a change on disk is seen only after a
	 * forced check such as refreshFileSize.
	 */
	public boolean checkImported(boolean force) {
		if (importState == UNSET || force) {
			if (CompressedFileHelper.isCompressed(getFullName()))
				importState = FLAG_ON;
			else
				importState = FLAG_OFF;
		}

		return (importState == FLAG_ON);
	}

	/**
	 * Returns the database log id, cached in logId after the first success. It hashes the full
	 * path plus configuration, queries rows by that hash, and takes the LOGID of the row whose
	 * PATHANDNAME and CONFIGURATION both match, since different files can share a hash. On an SQL
	 * error it logs and returns -1 without caching, so the next call tries again.
	 */
	public long getUid() {
		String METHOD = "getUid";
		long val = logId;

		if (logId == -1) {
			ArrayList<Long> param = new ArrayList<Long>(1);
			QueryExecutor executor = null;
			try {
				String fname = getFullName();
				// Get the hash for the query
				Long hcode = hashKey(fname + getConfiguration());
				// Add it to the list
				param.add(hcode);

				// Get executor
				executor = DataSourceRegistry.getInstance().getDefaultConfig()
						.getQueryExecutor();
				// Query
				dbCall stmt = new dbCall("queryLogsFromHashcodes.sql");
				stmt.add(param);
				ArrayList<dbRecord> vals = executor.queryRecords(stmt);
				if (vals != null) {
					for (dbRecord rec : vals) {
						// Check the name
						String entry = rec.getValue("PATHANDNAME", "");
						if (fname.equals(entry)) {
							// Check Config
							entry = rec.getValue("CONFIGURATION", "");
							if (getConfiguration().equals(entry)) {
								// These files match in name and configuration
								// so use the ids
								val = rec.getValue("LOGID", -1L).longValue();
								logId = val;
								break;
							}
						}
					}
				}

				// Reached with no matching row: the name, configuration and hash are inserted, and
				// the generated key becomes the id unless it is -1.
				if (val == UNSET) {
					// Get Insert Statement
					stmt = new dbCall("insertLogs.sql");
					// Add file name, configuration and hash
					stmt.add(fname);
					stmt.add(getConfiguration());
					stmt.add(hcode);
					// Insert the record
					val = executor.insertRecord(stmt).uniqueIdGet();
					if (val != -1) {
						logId = val;
					}
				}
			} catch (SQLException e) {
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perr(COMPONENT, METHOD,
							"ERROR: Unable to query log uid. for ("
									+ getFullName() + ")" + e);
				}
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perrStackTrace(COMPONENT,
							METHOD, e);
				}
			} finally {
				// The connection is released on every path, including after an SQL error.
				if (executor != null) {
					executor.releaseConnection();
				}
			}
		}

		return val;
	}

	/**
	 * Emits an object element for this class followed by one setter call per field, each built by
	 * XmlCommandBuilder from the single-value list p, which is cleared between calls.
	 */
	public String toXmlScript(String indents) {
		StringBuffer xml = new StringBuffer();

		// Construct the object
		xml.append(indents).append("<object class=\"").append(getClass().getName()).append("\" />").append(
				"\n");

		List<Object> p = new ArrayList<Object>();

		// Name
		p.add(getName3());
		xml
				.append(XmlCommandBuilder.buildXmlMethod("setName",
						true, null, p, indents));
		p.clear();

		// Path
		p.add(getPath());
		xml
				.append(XmlCommandBuilder.buildXmlMethod("setPath",
						true, null, p, indents));
		p.clear();

		// Prefix
		p.add(getPrefix());
		xml.append(XmlCommandBuilder.buildXmlMethod(
				"setPrefix", true, null, p, indents));
		p.clear();

		// Id
		p.add(getId());
		xml
				.append(XmlCommandBuilder.buildXmlMethod("setId",
						true, null, p, indents));
		p.clear();

		// Actual Bytes
		p.add(getBytes());
		xml.append(XmlCommandBuilder.buildXmlMethod(
				"setBytes", true, null, p, indents));
		p.clear();

		// Uncompressed Size
		p.add(getUncompressedBytes());
		xml.append(XmlCommandBuilder.buildXmlMethod(
				"setUncompressedBytes", true, null, p, indents));
		p.clear();
		
		// Data Records
		p.add(getDataRecords());
		xml.append(XmlCommandBuilder.buildXmlMethod(
				"setDataRecords", true, null, p, indents));
		p.clear();

		// Status index
		p.add(getStatusIndex());
		xml.append(XmlCommandBuilder.buildXmlMethod(
				"setStatusIndex", true, null, p, indents));
		p.clear();

		// listBornOn
		p.add(getListBornOnDate());
		xml.append(XmlCommandBuilder.buildXmlMethod(
				"setListBornOnDate", true, null, p, indents));
		p.clear();

		// Recorded start
		p.add(getFirstRecordedTime());
		xml.append(XmlCommandBuilder.buildXmlMethod(
				"setFirstRecordedTime", true, null, p, indents));
		p.clear();

		// Recorded end
		p.add(getLastRecordedTime());
		xml.append(XmlCommandBuilder.buildXmlMethod(
				"setLastRecordedTime", true, null, p, indents));
		p.clear();

		// Imported start
		p.add(getFirstImportedTime());
		xml.append(XmlCommandBuilder.buildXmlMethod(
				"setFirstImportedTime", true, null, p, indents));
		p.clear();

		// Imported end
		p.add(getLastImportedTime());
		xml.append(XmlCommandBuilder.buildXmlMethod(
				"setLastImportedTime", true, null, p, indents));
		p.clear();

		// Is xml engine
		p.add(isXmlEngine());
		xml.append(XmlCommandBuilder.buildXmlMethod(
				"setXmlEngine", true, null, p, indents));

		return xml.toString();
	}

	/**
	 * Polynomial hash with base 71 over the characters, each weighted by its 1-based position,
	 * with silent long overflow; inputs under 10 characters get a fixed prefix first. For a string
	 * starting with 'a' (97) and 'b' (98), the running value is 97, then 71*97 + 98*2 = 7083.
	 */
	private final static Long hashKey(String val) {
		long h = 0L;
		if (val.length() < 10) {
			val = "asujdkslew" + val;
		}
		for (int i = 0; i < val.length(); i++) {
			h = 71 * h + val.charAt(i) * (i + 1);
		}
		return h;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public void setConfiguration(String configuration) {
		this.configuration = configuration;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setBytes(long bytes) {
		this.bytes = bytes;
	}

	public void setUncompressedBytes(long uc) {
		this.uncompressedBytes = uc;
	}

	public void setDataRecords(long uc) {
		this.dataRecords = uc;
	}

	public void setListBornOnDate(long listBornOnDate) {
		this.listBornOnDate = listBornOnDate;
	}

	private void setFirstRecordedTime(long firstRecordedTime) {
		this.firstRecordedTime = firstRecordedTime;
		this.firstRecordedKey = new Long(firstRecordedTime);
	}

	private void setLastRecordedTime(long lastRecordedTime) {
		this.lastRecordedTime = lastRecordedTime;
	}

	private void setFirstImportedTime(long firstImportedTime) {
		this.firstImportedTime = firstImportedTime;
	}

	private void setLastImportedTime(long lastImportedTime) {
		this.lastImportedTime = lastImportedTime;
	}

	private void setDateImported(long dateImported) {
		this.dateImported = dateImported;
	}

	public void setXmlEngine(boolean xmlEngine) {
		this.importing = xmlEngine;
	}

	public void setParseData(LogParseData lpd) {
		this.parseData = lpd;
	}

	public void setStatusNew() {
		this.statusIndex = STATUS_NEW;
	}

	public void setStatusUpdated() {
		this.statusIndex = STATUS_UPDATED;
	}

	public void setStatusOld() {
		this.statusIndex = STATUS_OLD;
	}

	public void setStatusRemoved() {
		this.statusIndex = STATUS_REMOVED;
	}

	public void setStatusTampered() {
		this.statusIndex = STATUS_TAMPERED;
	}

	public void setStatusBackedUp() {
		this.statusIndex = STATUS_BACKED_UP;
	}

	public void setStatusInvalid() {
		this.statusIndex = STATUS_INVALID;
	}

	/**
	 * Accepts any value, but getStatus needs it within 0 to 6.
	 */
	public void setStatusIndex(int si) {
		this.statusIndex = si;
	}

	public void markInUse() {
		this.inUse = true;
	}

	public void clearInUse() {
		this.inUse = false;
	}

	/**
	 * Bare file name without the directory; getName and getLogName return the same field.
	 */
	public String getName3() {
		return name;
	}

	public String getName() {
		return name;
	}

	public String getLogName() {
		return name;
	}

	/** The full path: the name the import queue keeps for each log. */
	public String nameGet() {
		return getFullName();
	}

	public String getPath() {
		return path;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getConfiguration() {
		return configuration;
	}

	public long getId() {
		return id;
	}

	public long getBytes() {
		return bytes;
	}

	public long getUncompressedBytes() {
		return uncompressedBytes;
	}

	public long getDataRecords() {
		return dataRecords;
	}

	public long getListBornOnDate() {
		return listBornOnDate;
	}

	public long getFirstRecordedTime() {
		return firstRecordedTime;
	}

	public long getLastRecordedTime() {
		return lastRecordedTime;
	}

	public long getFirstImportedTime() {
		return firstImportedTime;
	}

	public long getLastImportedTime() {
		return lastImportedTime;
	}

	/**
	 * Falls back to lastImportedTime when no import date is stored (0 or below); for example
	 * dateImported 0 and lastImportedTime 5000 give 5000. storeLogfileDataInWarFile writes the raw
	 * field instead.
	 */
	public long getDateImported() {
		return (dateImported <= 0) ? lastImportedTime : dateImported;
	}

	public String getStatus() {
		return STATUS_NAMES[statusIndex];
	}

	public int getStatusIndex() {
		return statusIndex;
	}

	public LogParseData getParseData() {
		return parseData;
	}

	/**
	 * For example, name access.log gives access.log.war.
	 */
	public String getWarFileName() {
		return name + WAR_EXTENSION;
	}

	/**
	 * Combines this record's configuration, the current list name and the war file name;
	 * storeLogfileDataInWarFile writes there.
	 */
	public String getXmlConfigPath() {
		return utilProductPaths.createXmlCfgPath(getConfiguration(),
				listhackInterface.getInstance().getListName(),
				getWarFileName());
	}

	public LogfileParser getFilter() {
		return filter;
	}

	public LogValueSource getImporter() {
		return importer;
	}

	/**
	 * Same flag as isImporting; it is set by setXmlEngine and the constructors.
	 */
	public boolean isXmlEngine() {
		return importing;
	}

	public boolean isNew() {
		return (statusIndex == STATUS_NEW);
	}

	public boolean isUpdated() {
		return (statusIndex == STATUS_UPDATED);
	}

	public boolean isOld() {
		return (statusIndex == STATUS_OLD);
	}

	public boolean isRemoved() {
		return (statusIndex == STATUS_REMOVED);
	}

	public boolean isTampered() {
		return (statusIndex == STATUS_TAMPERED);
	}

	public boolean isBackedUp() {
		return (statusIndex == STATUS_BACKED_UP);
	}

	public boolean isInvalid() {
		return (statusIndex == STATUS_INVALID);
	}

	public boolean isOldFormat() {
		return oldFormat;
	}

	public boolean isInUse() {
		return inUse;
	}

	public boolean hasImporter() {
		return (importer != null);
	}

	public boolean isImporting() {
		return importing;
	}

	// The names under which the log importer asks for the members above.

	public String getLogfileName() {
		return getFullName();
	}

	public String getDisplayName() {
		return getFullName();
	}

	/**
	 * Triggers getUid's database lookup or insert when no id is cached yet.
	 */
	public long getReportId() {
		return getUid();
	}

	public long getImportStart() {
		return getImportingStartTime();
	}

	public long getImportStop() {
		return getImportingStopTime();
	}

	public long getImportStartTime() {
		return getImportingStartTime();
	}

	public long getImportStopTime() {
		return getImportingStopTime();
	}

	public long getSize() {
		return getEffectiveBytes();
	}

	/**
	 * isMsde and isSql report the importer and the importing flag under other names.
	 */
	public boolean isMsde() {
		return hasImporter();
	}

	public boolean isSql() {
		return isImporting();
	}

	public LogValueSource getDataSource() {
		return importer;
	}

	public String getCfgName() {
		return getWarFileName();
	}

	/**
	 * Leaves the recorded range in place; only the list and import times are zeroed.
	 */
	public void clearImportedTimes() {
		clearImportTimes();
	}

	/** The logfile configuration whose entry commit writes with this record. */
	public void setXmlLogfiles(xmlLogfiles logfiles) {
		this.configuredLogfiles = logfiles;
	}

	/**
	 * Pair with commit, which clears the mark set here.
	 */
	public void beginImport() {
		markInUse();
	}

	/** Ends an import: releases the in-use mark and stores the record in its war file. */
	public boolean commit() {
		// The in-use mark is cleared even when the write that follows fails.
		clearInUse();
		return storeLogfileDataInWarFile(configuredLogfiles);
	}
}
