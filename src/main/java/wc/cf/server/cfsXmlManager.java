/*
 * Keeps the set of logfile configurations in memory, saves it to logfilesManager.xml in the
 * product database path, and answers queries across every configuration. The constructor loads the
 * file through readXml and then prunes stale web directories. The persistent paths (add, addOnly,
 * modify, delete) change the synchronized sorted set `listing` and then call write, which rewrites
 * the whole file and, when secondaries exist and the array feature is licensed, queues the file
 * for them. A separate map `templisting` holds ad-hoc configurations keyed by a caller's uid;
 * write never saves it. Most query methods walk `listing` and join the results of each entry, and
 * a null uid or the "all" sentinel selects every entry.
 */
package wc.cf.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import unnamed.DateFormatter2;
import unnamed.DateUtil;
import unnamed.DriveMapper;
import unnamed.FileUtils;
import unnamed.Job;
import unnamed.JobLabels;
import unnamed.LogfileData;
import unnamed.ArrayLogfileConfiguration;
import unnamed.ProxyType;
import unnamed.PurgeDbJob;
import unnamed.RequestTimer;
import unnamed.XmlLogfileReader;
import unnamed.XmlUtil;

import wc.utils.array.array;
import wc.utils.array.arrayData;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;
import wc.utils.xml.xmlLogfiles;
import wc.utils.xml.xmlLogfilesDb;
import wc.utils.xml.xmlLogfilesXml;

public class cfsXmlManager
{
	/**
	 * Tag passed to every logging call in this class.
	 */
	private static final String CURRENT_CLASS_NAME = "cfsXmlManager";

	/**
	 * Sentinel uid that selects every configuration. getAliasByUid matches it ignoring case, while
	 * the timeframe queries match it exactly.
	 */
	public static final String ALL_CONFIGURED_LOGFILES = "all";

	/**
	 * Base name for generated uids. findEmptyUid appends "(n)" to it until it finds a name with no
	 * directory.
	 */
	private String BASE_DIR = "config";

	private cfsCfgMaster cfg = null;

	private String storageFile = null;

	/**
	 * Persistent configurations, kept in a TreeSet ordered by the entries' own ordering. Because
	 * of that ordering, an entry must be removed before fields that change its order are edited,
	 * and then added again, as modify does.
	 */
	private Set<xmlLogfiles> listing = null;

	/**
	 * Temporary configurations keyed by caller uid. They never get a generated uid or alias, and
	 * write never saves them.
	 */
	private Map<String, xmlLogfiles> templisting = null;

	/**
	 * The collections must exist before readXml, which clears and refills `listing`.
	 * deleteUnusedDirs runs last so that it sees the loaded uids.
	 */
	public cfsXmlManager(cfsCfgMaster newCfg) {
		storageFile = wc.utils.utilProductPaths.createDbPath("logfilesManager.xml");
		cfg = newCfg;
		listing = Collections.synchronizedSet(new TreeSet<xmlLogfiles>());
		templisting = Collections.synchronizedMap(new HashMap<String, xmlLogfiles>());
		readXml();

		deleteUnusedDirs();
	}

	/**
	 * Picks the entry class from the proxy type: any of the six database proxy types gets an
	 * xmlLogfilesDb carrying credentials and database details, an XML proxy gets an xmlLogfilesXml
	 * with an empty prefix, and any other type gets a plain xmlLogfiles. Reusing a uid replaces
	 * the earlier temporary entry.
	 */
	public void addTemp(String uid, String typeOfProxy, String path, String userid, String password, String dbType, String dbId, int dateFormat) {
		xmlLogfiles clf = null;
		if (ProxyType.isFirstDbProxy(typeOfProxy) || ProxyType.isSecondDbProxy(typeOfProxy) || ProxyType.isThirdDbProxy(typeOfProxy) || ProxyType.isFourthDbProxy(typeOfProxy) || ProxyType.isFifthDbProxy(typeOfProxy) || ProxyType.isSixthDbProxy(typeOfProxy)) {
			clf = new xmlLogfilesDb(cfg, typeOfProxy, path, userid, password, dbType, dbId, dateFormat);
		} else if (ProxyType.isXmlProxy(typeOfProxy)) {
			clf = new xmlLogfilesXml(cfg, typeOfProxy, path, "", dateFormat);
		} else {
			clf = new xmlLogfiles(cfg, typeOfProxy, path, "", dateFormat);
		}
		templisting.put(uid, clf);
	}

	public xmlLogfiles getTemp(String uid) {
		return templisting.get(uid);
	}

	public void deleteTemp(String uid) {
		templisting.remove(uid);
	}

	/**
	 * A null argument is ignored. A missing uid or alias is filled in before setXmlFile and
	 * putConfiguredData run, so both see final identifiers. No duplicate check is made here,
	 * unlike the String-based add.
	 */
	public void add(xmlLogfiles clf) {
		if (clf != null) {
			if (clf.uidGet() == null) {
				clf.uidSet(findEmptyUid());
			}
			if (clf.aliasGet() == null) {
				clf.aliasSet(validateAlias(clf.typeOfProxyGet()));
			}
			clf.setXmlFile();
			clf.putConfiguredData();
			listing.add(clf);
			write();
		}
	}

	/**
	 * Clears every persistent configuration first, so after write the file holds only this one.
	 * Unlike add(xmlLogfiles), it does not call putConfiguredData.
	 */
	public void addOnly(String typeOfProxy, String path, String prefix, int dateFormat) {
		listing.clear();
		xmlLogfiles clf = new xmlLogfiles(cfg, typeOfProxy, path, prefix, dateFormat);
		if (clf.uidGet() == null) {
			clf.uidSet(findEmptyUid());
		}
		if (clf.aliasGet() == null) {
			clf.aliasSet(validateAlias(typeOfProxy));
		}
		clf.setXmlFile();
		listing.add(clf);
		write();
	}

	/**
	 * Returns "NO ALIAS" for a null or unknown uid and "All" for the sentinel, which is matched in
	 * any case.
	 */
	public String getAliasByUid(String uid) {
		String alias = "NO ALIAS";

		if (uid == null) {
			// Do nothing
		} else if (uid.equalsIgnoreCase(ALL_CONFIGURED_LOGFILES)) {
			alias = "All";
		} else {
			xmlLogfiles clf = getXmlLogfiles(uid);
			if (clf != null) {
				alias = clf.aliasGet();
			}
		}
		return alias;
	}

	/**
	 * When the record names a configuration uid, only the persistent entry with that uid is
	 * changed. Otherwise the first temporary entry that contains the record is changed. The file
	 * is not rewritten, and the result tells whether any entry was updated.
	 */
	public boolean setTypeOfProxyByUid(LogfileData logRec, String typeOfProxy) {
		boolean ret = false;
		xmlLogfiles clf;

		if (logRec.getConfiguration() != null) {
			clf = getXmlLogfiles(logRec.getConfiguration());
			if (clf != null) {
				clf.typeOfProxySet(typeOfProxy);
				ret = true;
			}
		} else {
			for (Iterator itr = templisting.values().iterator(); itr.hasNext();) {
				clf = (xmlLogfiles) itr.next();
				if (clf.containsUtilLogfileData(logRec)) {
					clf.typeOfProxySet(typeOfProxy);
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Uses the same lookup as setTypeOfProxyByUid and falls back to "UNKNOWN" when no entry
	 * matches.
	 */
	public String getTypeOfProxyByUid(LogfileData logRec) {
		String typeOfProxy = "UNKNOWN";
		xmlLogfiles clf;
		if (logRec.getConfiguration() == null) {
			for (Iterator itr = templisting.values().iterator(); itr.hasNext();) {
				clf = (xmlLogfiles) itr.next();
				if (clf.containsUtilLogfileData(logRec)) {
					typeOfProxy = clf.typeOfProxyGet();
					break;
				}
			}
		} else {
			clf = getXmlLogfiles(logRec.getConfiguration());
			if (clf != null) {
				typeOfProxy = clf.typeOfProxyGet();
			}
		}
		return typeOfProxy;
	}

	/**
	 * Returns null and logs an error when an entry with the same proxy type, path and date format
	 * exists. Otherwise it builds, registers and saves the new entry and returns it.
	 */
	public xmlLogfiles add(String typeOfProxy, String path, String prefix, int dateFormat) {
		String methodName = "add";

		xmlLogfiles clf = null;
		// "NONE" is passed as the uid to skip, so every entry is compared unless one is literally
		// named "NONE".
		xmlLogfiles dupClf = duplicateGet(typeOfProxy, path, dateFormat, "NONE");

		if (dupClf == null) {
			clf = new xmlLogfiles(cfg, typeOfProxy, path, prefix, dateFormat);
			if (clf.uidGet() == null) {
				clf.uidSet(findEmptyUid());
			}
			if (clf.aliasGet() == null) {
				clf.aliasSet(validateAlias(typeOfProxy));
			}
			clf.setXmlFile();
			// Removes any listed entry that already has this uid before insertion, which also
			// enqueues a purge of its imported data and deletes its web directory.
			delete(clf.uidGet());
			listing.add(clf);
			write();
			deleteUnusedDirs();
		} else {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(CURRENT_CLASS_NAME, methodName, "ERROR: Cannot add configuration (" + typeOfProxy + "," + path + "," + dateFormat + "), because it already exists as (" + dupClf.aliasGet() + ")");
			}
		}
		return clf;
	}

	/**
	 * The duplicate check skips the entry's own uid, so saving unchanged values does not count as
	 * a clash. An unknown uid is silently ignored.
	 */
	public void modify(String uid, String typeOfProxy, String path, String prefix, int dateFormat) {
		String methodName = "modify";

		xmlLogfiles dupClf = duplicateGet(typeOfProxy, path, dateFormat, uid);

		if (dupClf == null) {
			xmlLogfiles clf = getXmlLogfiles(uid);
			if (clf != null) {
				listing.remove(clf);
				// Only aliases that start with the old proxy type, such as generated ones like
				// "type(1)", are regenerated for the new type. Custom aliases are kept. The entry
				// is already out of `listing`, so its old alias does not count as taken.
				if (clf.aliasGet().startsWith(clf.typeOfProxyGet())) {
					clf.aliasSet(validateAlias(typeOfProxy));
				}
				clf.typeOfProxySet(typeOfProxy);
				clf.pathSet(path);
				clf.prefixSet(prefix);
				clf.logfileDateFormatIndexSet(dateFormat);
				clf.setXmlFile();
				listing.add(clf);
				write();
				deleteUnusedDirs();
			}
		} else {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(CURRENT_CLASS_NAME, methodName, "ERROR: Cannot add configuration (" + typeOfProxy + "," + path + "," + dateFormat + "), because it already exists as (" + dupClf.aliasGet() + ")");
			}
		}
	}

	/**
	 * One trailing file separator is stripped from the requested path only, so "/logs/proxy/" is
	 * compared as "/logs/proxy" against stored paths as they are. A dateFormat of -1 matches any
	 * format. The entry whose uid equals the uid argument is skipped.
	 */
	public boolean duplicateCheck(String typeOfProxy, String path, int dateFormat, String uid) {
		boolean ret = false;

		if (path.endsWith(utilProductPaths.getFileSeparator())) {
			path = path.substring(0, path.length() - 1);
		}
		xmlLogfiles clf;
		for (Iterator itr = listing.iterator(); itr.hasNext();) {
			clf = (xmlLogfiles) itr.next();

			if (clf.uidGet().equals(uid)) {
				continue;
			}
			if (clf.typeOfProxyGet().equals(typeOfProxy) && clf.pathGet().equals(path) && (dateFormat == -1 || clf.logfileDateFormatIndexGet() == dateFormat)) {
				ret = true;
				break;
			}
		}
		return (ret);
	}

	/**
	 * Uses the same matching rules as duplicateCheck, but returns the first clashing entry, or
	 * null, so callers can name it in messages.
	 */
	public xmlLogfiles duplicateGet(String typeOfProxy, String path, int dateFormat, String uid) {
		xmlLogfiles ret = null;
		if (path.endsWith(utilProductPaths.getFileSeparator())) {
			path = path.substring(0, path.length() - 1);
		}
		xmlLogfiles clf;
		for (Iterator itr = listing.iterator(); itr.hasNext();) {
			clf = (xmlLogfiles) itr.next();
			if (clf.uidGet().equals(uid)) {
				continue;
			}
			if (clf.typeOfProxyGet().equals(typeOfProxy) && clf.pathGet().equals(path) && (dateFormat == -1 || clf.logfileDateFormatIndexGet() == dateFormat)) {
				ret = clf;
				break;
			}
		}
		return (ret);
	}

	/**
	 * Joins the results of each entry in `listing` order without sorting. It passes true as the
	 * third argument, whereas getFilenamesForTimeframe passes false.
	 */
	public List<LogfileData> getLogsForTimeframe(long startTime, long endTime) {
		List<LogfileData> ret = new ArrayList<LogfileData>();

		xmlLogfiles clf;
		for (Iterator itr = listing.iterator(); itr.hasNext();) {
			clf = (xmlLogfiles) itr.next();
			List<LogfileData> logs = clf.getLogsForTimeframe(startTime, endTime, true);
			for (Iterator fitr = logs.iterator(); fitr.hasNext();) {
				LogfileData logRec = (LogfileData) fitr.next();
				ret.add(logRec);
			}
		}
		return ret;
	}

	/**
	 * A null uid or exactly "all" returns every configuration's records. An unknown uid returns an
	 * empty list.
	 */
	public List<LogfileData> getLogsForTimeframe(String uid, long startTime, long endTime) {
		List<LogfileData> ret = new ArrayList<LogfileData>();

		if ((uid == null) || (uid.equals(ALL_CONFIGURED_LOGFILES))) {
			ret.addAll(getLogsForTimeframe(startTime, endTime));
		} else {
			xmlLogfiles clf = getXmlLogfiles(uid);
			if (clf != null) {
				List<LogfileData> logs = clf.getLogsForTimeframe(startTime, endTime, true);
				for (Iterator itr = logs.iterator(); itr.hasNext();) {
					LogfileData logRec = (LogfileData) itr.next();
					ret.add(logRec);
				}
			}
		}
		return ret;
	}

	/**
	 * Same joining as getLogsForTimeframe, but calls each entry's getXmlForTimeframe and returns a
	 * Vector.
	 */
	public Vector<LogfileData> getXmlForTimeframe(long startTime, long endTime) {
		Vector<LogfileData> ret = new Vector<LogfileData>();

		xmlLogfiles clf;
		for (Iterator itr = listing.iterator(); itr.hasNext();) {
			clf = (xmlLogfiles) itr.next();
			List<LogfileData> logs = clf.getXmlForTimeframe(startTime, endTime);
			for (Iterator fitr = logs.iterator(); fitr.hasNext();) {
				LogfileData logRec = (LogfileData) fitr.next();
				ret.add(logRec);
			}
		}
		return ret;
	}

	/**
	 * Same uid handling as the list variant: null or "all" means every entry, and an unknown uid
	 * gives an empty Vector.
	 */
	public Vector<LogfileData> getXmlForTimeframe(String uid, long startTime, long endTime) {
		Vector<LogfileData> ret = new Vector<LogfileData>();

		if ((uid == null) || (uid.equals(ALL_CONFIGURED_LOGFILES))) {
			ret.addAll(getXmlForTimeframe(startTime, endTime));
		} else {
			xmlLogfiles clf = getXmlLogfiles(uid);
			if (clf != null) {
				List<LogfileData> logs = clf.getXmlForTimeframe(startTime, endTime);
				for (Iterator itr = logs.iterator(); itr.hasNext();) {
					LogfileData logRec = (LogfileData) itr.next();
					ret.add(logRec);
				}
			}
		}
		return ret;
	}

	/**
	 * Collects full file names into a TreeSet, so a name reported by several configurations
	 * appears once and the result comes out in name order.
	 */
	public Set<String> getFilenamesForTimeframe(long startTime, long endTime) {
		String methodName = "getFilenamesForTimeframe";

		Set<String> ret = new TreeSet<String>();

		xmlLogfiles clf;
		for (Iterator itr = listing.iterator(); itr.hasNext();) {
			clf = (xmlLogfiles) itr.next();
			List<LogfileData> logs = clf.getLogsForTimeframe(startTime, endTime, false);
			for (Iterator fitr = logs.iterator(); fitr.hasNext();) {
				LogfileData logRec = (LogfileData) fitr.next();
				ret.add(logRec.getFullName());
			}
		}
		return ret;
	}

	/**
	 * Same uid rules as the other timeframe queries, with an empty set for an unknown uid.
	 */
	public Set<String> getFilenamesForTimeframe(String uid, long startTime, long endTime) {
		String methodName = "getFilenamesForTimeframe";

		Set<String> ret = new TreeSet<String>();

		if ((uid == null) || (uid.equals(ALL_CONFIGURED_LOGFILES))) {
			ret.addAll(getFilenamesForTimeframe(startTime, endTime));
		} else {
			xmlLogfiles clf = getXmlLogfiles(uid);
			if (clf != null) {
				List<LogfileData> logs = clf.getLogsForTimeframe(startTime, endTime, false);
				for (Iterator itr = logs.iterator(); itr.hasNext();) {
					LogfileData logRec = (LogfileData) itr.next();
					ret.add(logRec.getFullName());
				}
			}
		}
		return ret;
	}

	/**
	 * Unlike the other collectors, this one sorts the merged list by LogfileData's natural order,
	 * so records from different configurations are interleaved.
	 */
	public List<LogfileData> getLogsToImport(long maxDateOfImport, long importWindow) {
		List<LogfileData> ret = new ArrayList<LogfileData>();

		xmlLogfiles clf;
		for (Iterator itr = listing.iterator(); itr.hasNext();) {
			clf = (xmlLogfiles) itr.next();
			List<LogfileData> logs = clf.getLogsToImport(maxDateOfImport, importWindow);
			for (Iterator fitr = logs.iterator(); fitr.hasNext();) {
				LogfileData logRec = (LogfileData) fitr.next();
				ret.add(logRec);
			}
		}
		Collections.sort(ret);
		return ret;
	}

	/**
	 * Joins the sequence of each entry in `listing` order. There is no re-sort across
	 * configurations.
	 */
	public Vector<LogfileData> getSortedOldFormatLogsVector() {
		Vector<LogfileData> ret = new Vector<LogfileData>();

		xmlLogfiles clf;
		for (Iterator itr = listing.iterator(); itr.hasNext();) {
			clf = (xmlLogfiles) itr.next();
			for (LogfileData logRec : clf.getSortedOldFormatLogsIterator()) {
				ret.add(logRec);
			}
		}
		return ret;
	}

	/**
	 * Joins per configuration without a global re-sort, like getSortedOldFormatLogsVector.
	 */
	public Vector<LogfileData> getSortedUtilLogfileDataVector() {
		Vector<LogfileData> ret = new Vector<LogfileData>();

		xmlLogfiles clf;
		for (Iterator itr = listing.iterator(); itr.hasNext();) {
			clf = (xmlLogfiles) itr.next();
			for (LogfileData logRec : clf.getSortedUtilLogfileDataIterator()) {
				ret.add(logRec);
			}
		}
		return ret;
	}

	/**
	 * Joins per configuration without a global re-sort.
	 */
	public Vector<LogfileData> getSortedInvalidLogsVector() {
		Vector<LogfileData> ret = new Vector<LogfileData>();

		xmlLogfiles clf;
		for (Iterator itr = listing.iterator(); itr.hasNext();) {
			clf = (xmlLogfiles) itr.next();
			for (LogfileData logRec : clf.getSortedInvalidLogsIterator()) {
				ret.add(logRec);
			}
		}
		return ret;
	}

	public Vector<LogfileData> getLogsToReadVector() {
		return getLogsToReadVector(null);
	}

	/**
	 * When the job names a temporary uid whose entry still exists, that entry's records come
	 * first. The records of every persistent entry are then appended, so a null parent yields only
	 * persistent records.
	 */
	public Vector<LogfileData> getLogsToReadVector(Job parent) {
		String methodName = "getLogsToReadVector";

		Vector<LogfileData> ret = new Vector<LogfileData>();

		if (parent != null) {
			if ((parent.getTempUid() != null) && (getTemp(parent.getTempUid()) != null)) {
				if (logging.getInstance().pdebugReady()) {
					logging.getInstance().pdebug(CURRENT_CLASS_NAME, methodName, "Getting listing from temp!");
				}
				for (LogfileData logRec : getTemp(parent.getTempUid()).getLogsToReadIterator()) {
					ret.add(logRec);
				}
			}
		}

		xmlLogfiles clf;
		for (Iterator itr = listing.iterator(); itr.hasNext();) {
			clf = (xmlLogfiles) itr.next();
			if (logging.getInstance().pdebugReady()) {
				logging.getInstance().pdebug(CURRENT_CLASS_NAME, methodName, "Getting listing from all!");
			}
			for (LogfileData logRec : clf.getLogsToReadIterator()) {
				ret.add(logRec);
			}
		}
		return ret;
	}

	/**
	 * Returns only the temporary entry's records and passes the job through to its iterator. It is
	 * empty when there is no parent, no temporary uid or no live entry.
	 */
	public Vector<LogfileData> getTempLogsToReadVector(Job parent) {
		String methodName = "getTempLogsToReadVector";

		Vector<LogfileData> ret = new Vector<LogfileData>();

		if (parent != null) {
			if ((parent.getTempUid() != null) && (getTemp(parent.getTempUid()) != null)) {
				if (logging.getInstance().pdebugReady()) {
					logging.getInstance().pdebug(CURRENT_CLASS_NAME, methodName, "Getting listing from temp!");
				}
				for (LogfileData logRec : getTemp(parent.getTempUid()).getLogsToReadIterator(parent)) {
					ret.add(logRec);
				}
			}
		}
		return ret;
	}

	/**
	 * Rereads the file before writing it back, so unsaved in-memory changes to `listing` are
	 * replaced by what is on disk.
	 */
	public void changeList() {
		readXml();
		write();
	}

	/**
	 * Uses a non-short-circuit OR, so anyValidLogs is still called on every entry after a true. An
	 * empty listing gives false.
	 */
	public boolean anyValidLogs() {
		boolean ret = false;

		xmlLogfiles clf;
		for (Iterator itr = listing.iterator(); itr.hasNext();) {
			clf = (xmlLogfiles) itr.next();
			ret |= clf.anyValidLogs();
		}

		return ret;
	}

	/**
	 * Same OR over every entry as anyValidLogs, and false when empty.
	 */
	public boolean anyLogs() {
		boolean ret = false;

		xmlLogfiles clf;
		for (Iterator itr = listing.iterator(); itr.hasNext();) {
			clf = (xmlLogfiles) itr.next();
			ret |= clf.anyLogs();
		}

		return ret;
	}

	/**
	 * Same OR over every entry, and false when empty.
	 */
	public boolean anyFiles() {
		boolean ret = false;

		xmlLogfiles clf;
		for (Iterator itr = listing.iterator(); itr.hasNext();) {
			clf = (xmlLogfiles) itr.next();
			ret |= clf.anyFiles();
		}

		return ret;
	}

	/**
	 * Same OR over every entry, and false when empty.
	 */
	public boolean anyImportData() {
		boolean ret = false;

		xmlLogfiles clf;
		for (Iterator itr = listing.iterator(); itr.hasNext();) {
			clf = (xmlLogfiles) itr.next();
			ret |= clf.anyImportData();
		}

		return ret;
	}

	/**
	 * Decided only by configuration type: true as soon as any entry is a database or XML
	 * configuration. The record contents are not inspected.
	 */
	public boolean anyNonAsciiLogfileData() {
		boolean ret = false;

		xmlLogfiles clf;
		for (Iterator itr = listing.iterator(); itr.hasNext();) {
			clf = (xmlLogfiles) itr.next();
			ret |= clf.isDb() || clf.isXml();
		}

		return ret;
	}

	public void updateLogfilesInformation() {
		updateLogfilesInformation(null);
	}

	/**
	 * Synchronized on the manager, so two refreshes do not run at once. The job may be null.
	 */
	public synchronized void updateLogfilesInformation(Job parent) {
		xmlLogfiles clf;
		for (Iterator itr = listing.iterator(); itr.hasNext();) {
			clf = (xmlLogfiles) itr.next();
			clf.updateLogfilesInformation(parent);
		}
	}

	/**
	 * Returns false only for a null record. When both import bounds are zero the stored times are
	 * left alone, though checkOldFormat still runs. Example, with a prior import of 100..200 and a
	 * new range 150..300: the stored range becomes 100..300. With recorded times 80..250 and a new
	 * import 50..180, the extend branch fails because 100 > 50. The range overlaps the recorded
	 * span but starts before 80, so the record is marked tampered. A new import of 120..180 only
	 * overlaps and changes nothing.
	 */
	public boolean setImportedTimes(LogfileData logRec, long dateImported, long startImportTime, long stopImportTime, long timeImported) {
		boolean ret = false;

		if (logRec != null) {
			long firstRecordedTime = logRec.getFirstRecordedTime();
			long lastRecordedTime = logRec.getLastRecordedTime();
			long firstImportedTime = logRec.getFirstImportedTime();
			long lastImportedTime = logRec.getLastImportedTime();
			if ((startImportTime != 0) || (stopImportTime != 0)) {
				// Stored times with last before first are treated as inconsistent, and no branch
				// updates or flags the record.
				if (lastImportedTime < firstImportedTime) {
					// Inconsistent import times; nothing is updated
				} else if ((firstImportedTime <= 0) && (lastImportedTime <= 0)) {
					logRec.setImportTimes(dateImported, startImportTime, stopImportTime, timeImported);
				} else if ((firstImportedTime <= startImportTime) && (stopImportTime > lastImportedTime)) {
					logRec.setImportTimes(dateImported, firstImportedTime, stopImportTime, timeImported);
				} else if ((startImportTime <= lastRecordedTime) && (stopImportTime >= firstRecordedTime)) {
					if (startImportTime < firstRecordedTime) {
						logRec.setStatusTampered();
					}
				} else {
					logRec.setStatusTampered();
				}
			}
			logRec.checkOldFormat();
			ret = true;
		}

		return ret;
	}

	/**
	 * Returns the match from the first entry in `listing` order that knows the backup file name,
	 * or null if none does.
	 */
	public LogfileData getUtilLogfileData(String backupFileName) {
		LogfileData logRec = null;
		xmlLogfiles clf;
		for (Iterator itr = listing.iterator(); itr.hasNext();) {
			clf = (xmlLogfiles) itr.next();
			logRec = clf.getUtilLogfileData(backupFileName);
			if (logRec != null) {
				break;
			}
		}
		return logRec;
	}

	/**
	 * An unknown or null uid falls back to searching every configuration.
	 */
	public LogfileData getUtilLogfileData(String uid, String backupFileName) {
		LogfileData logRec = null;

		xmlLogfiles clf = getXmlLogfiles(uid);
		if (clf != null) {
			logRec = clf.getUtilLogfileData(backupFileName);
		} else {
			logRec = getUtilLogfileData(backupFileName);
		}
		return logRec;
	}

	/**
	 * A secondary node reports success without saving anything. On a primary node, every entry is
	 * saved with a non-short-circuit OR, and an empty listing gives false.
	 */
	public synchronized boolean putConfiguredData() {
		String methodName = "putConfiguredData";

		boolean ret = false;

		if (array.getInstance().isSecondary()) {
			ret = true;
		} else {
			RequestTimer timer = new RequestTimer();
			xmlLogfiles clf;
			for (Iterator itr = listing.iterator(); itr.hasNext();) {
				clf = (xmlLogfiles) itr.next();
				ret |= clf.putConfiguredData();
				if (logging.getInstance().pminReady()) {
					logging.getInstance().pmin(CURRENT_CLASS_NAME, methodName, "Just saved to disk (" + clf.pathGet() + "," + clf.prefixGet() + "," + clf.pathPrefixHashGet() + ")");
				}
			}
			if (logging.getInstance().pminReady()) {
				logging.getInstance().pmin(CURRENT_CLASS_NAME, methodName, "Just saved to disk (" + listing.size() + ") paths and prefix in " + timer.describe());
			}
		}
		return ret;
	}

	/**
	 * Calls setXmlFile on every entry and logs the elapsed time.
	 */
	public synchronized void setXmlFile() {
		String methodName = "setXmlFile";

		int s = 0;
		RequestTimer timer = new RequestTimer();
		xmlLogfiles clf;
		for (Iterator itr = listing.iterator(); itr.hasNext();) {
			clf = (xmlLogfiles) itr.next();
			clf.setXmlFile();
			if (logging.getInstance().pminReady()) {
				logging.getInstance().pmin(CURRENT_CLASS_NAME, methodName, "Just updated XML files (" + clf.pathGet() + "," + clf.prefixGet() + "," + clf.pathPrefixHashGet() + ")");
			}
		}
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(CURRENT_CLASS_NAME, methodName, "Just update XML files (" + listing.size() + ") paths and prefix in " + timer.describe());
		}
	}

	/**
	 * After every entry reloads its configured data, job-queue threads are interrupted with false
	 * as the argument.
	 */
	public void reloadLogfiles() {
		xmlLogfiles clf;
		for (Iterator itr = listing.iterator(); itr.hasNext();) {
			clf = (xmlLogfiles) itr.next();
			clf.putConfiguredData();
			loggingEvent.system("Reloaded the logfiles.xml file for \"" + clf.pathGet() + "\"");
		}
		jobQueue.getInstance().interruptThreads(false);
	}

	/**
	 * An unknown secondary name does nothing. For a known one, a system event is logged for each
	 * configuration before the job-queue threads are interrupted.
	 */
	public void reloadLogfiles(String secondaryName) {
		arrayData arrayData = array.getInstance().arrayDataGet(secondaryName);
		if (arrayData != null) {
			Set<String> uniqueNames = new HashSet<String>(1);
			uniqueNames.add(arrayData.uniqueNameGet());
			xmlLogfiles clf;
			for (Iterator itr = listing.iterator(); itr.hasNext();) {
				clf = (xmlLogfiles) itr.next();
				loggingEvent.system("Sent logfiles.xml file for \"" + clf.pathGet() + "\"" + " to " + "\"" + arrayData.uniqueNameGet() + "\"");
			}
			jobQueue.getInstance().interruptThreads(false);
		}
	}

	/**
	 * Linear scan with exact, case-sensitive uid matching. It relies on every listed entry having
	 * a non-null uid, which the add paths ensure, and returns null for a null or unknown uid.
	 */
	public xmlLogfiles getXmlLogfiles(String uid) {
		xmlLogfiles ret = null;
		if (uid != null) {
			xmlLogfiles clf;
			for (Iterator itr = listing.iterator(); itr.hasNext();) {
				clf = (xmlLogfiles) itr.next();
				if (clf.uidGet().equals(uid)) {
					ret = clf;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Exact path match on the first entry found. Unlike duplicateGet, it does not strip a trailing
	 * separator.
	 */
	public xmlLogfiles getXmlLogfilesForSecondary(String path) {
		xmlLogfiles ret = null;
		if (path != null) {
			xmlLogfiles clf;
			for (Iterator itr = listing.iterator(); itr.hasNext();) {
				clf = (xmlLogfiles) itr.next();
				if (clf.pathGet().equals(path)) {
					ret = clf;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Returns the live synchronized set rather than a copy. Changes made through it are not saved
	 * until write is called.
	 */
	public Set<xmlLogfiles> getXmlLogfiles() {
		return (listing);
	}

	/**
	 * Delegates to the owning configuration when the record names a known one. Otherwise the times
	 * are set directly on the record.
	 */
	public void setRecordedTimes(LogfileData logRec, long firstTime, long lastTime) {
		if (logRec != null) {
			xmlLogfiles clf = getXmlLogfiles(logRec.getConfiguration());
			if (clf != null) {
				clf.setRecordedTimes(logRec, firstTime, lastTime);
			} else {
				logRec.setRecordedTimes(firstTime, lastTime);
			}
		}
	}

	/**
	 * For a matching uid, the purge job is built while the entry is still listed, so it can gather
	 * its data. The entry is then removed through the iterator, which keeps the ongoing iteration
	 * valid, and its web directory is deleted before the file is rewritten. The loop stops at the
	 * first match, and an unknown uid does nothing.
	 */
	public void delete(String uid) {
		String methodName = "delete";

		if (uid != null) {
			xmlLogfiles clf;
			for (Iterator itr = listing.iterator(); itr.hasNext();) {
				clf = (xmlLogfiles) itr.next();
				if (clf.uidGet().equals(uid)) {
					// The purge only covers data between these two fixed bounds, which are parsed
					// from the colon-separated timestamp format.
					long startTime = DateUtil.parseColonTimestamp("01:Jan:1980:12:00:00:" + DateUtil.amLabel);
					long endTime = DateUtil.parseColonTimestamp("31:Dec:2037:11:59:59:" + DateUtil.pmLabel);
					PurgeDbJob purgeDb = new PurgeDbJob(JobLabels.removeImportLabel(), 1, clf.getXmlForTimeframe(startTime, endTime));
					jobQueue.getInstance().enqueue(purgeDb, true);
					itr.remove();
					String dirname = utilProductPaths.getXmlWebDirectory() + utilProductPaths.getFileSeparator() + clf.uidGet();
					if (logging.getInstance().pdebugReady()) {
						logging.getInstance().pdebug(CURRENT_CLASS_NAME, methodName, "Deleting recursively (" + dirname + ")");
					}
					FileUtils.deleteTree(dirname);
					write();
					deleteUnusedDirs();
					break;
				}
			}
		}
	}

	/**
	 * The reader parses the storage file. Each loaded entry is bound to the shared configuration
	 * through init before it is added to `listing`.
	 */
	public void readXml() {
		XmlLogfileReader reader = new XmlLogfileReader(storageFile);
		reader.read();
		listing.clear();

		xmlLogfiles clf;
		for (Iterator itr = reader.getLogfiles().iterator(); itr.hasNext();) {
			clf = (xmlLogfiles) itr.next();
			clf.init(cfg);
		}
		aliasesSet();
		listing.addAll(reader.getLogfiles());
	}

	/**
	 * Overwrites the entire file with a header, one toXml block per persistent entry and a footer,
	 * encoded as UTF-8. Exceptions are logged, not rethrown. Because the secondary propagation
	 * sits inside the try, a failed write is not sent to secondaries.
	 */
	public void write() {
		String methodName = "write";

		RequestTimer timer = new RequestTimer();
		try {
			File fileToWrite = new File(storageFile);
			FileOutputStream oStream = new FileOutputStream(fileToWrite);
			OutputStreamWriter writer = new OutputStreamWriter(oStream, "utf-8");

			PrintWriter output = new PrintWriter(writer, true);
			output.println(XmlUtil.getXmlHeader());
			xmlLogfiles clf;
			for (Iterator itr = listing.iterator(); itr.hasNext();) {
				clf = (xmlLogfiles) itr.next();
				output.println(clf.toXml());
			}
			output.println(XmlUtil.getXmlFooter());
			output.close(); /* This may throw an IOException */
			// Closes the underlying stream directly after the PrintWriter chain is closed.
			oStream.close();

			// Propagates only when secondaries exist and the license enables the array feature.
			if (array.getInstance().hasSecondaries() && cfsCfgMaster.licenseFeatures.isArrayEnabled()) {
				new ArrayLogfileConfiguration().queueLogfileConfigFile(array.getInstance().arraysCommGet());
			}
		} catch (Exception e) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(CURRENT_CLASS_NAME, methodName, "Unable to Write to file(" + storageFile + ")");
			}
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, methodName, e);
			}
		}
		if (logging.getInstance().pdebugReady()) {
			logging.getInstance().pdebug(CURRENT_CLASS_NAME, methodName, "Wrote (" + storageFile + ") in (" + timer.describe() + ")");
		}
	}

	/**
	 * Walks `listing` in order. The first entry holding an alias keeps it. An entry whose alias is
	 * null or already seen is renamed from its alias, or from its proxy type when the alias is
	 * null, with the first free "(n)" suffix. Example: two entries aliased "squid" become "squid"
	 * and "squid(1)".
	 */
	public void aliasesSet() {
		HashSet<String> aliases = new HashSet<String>();
		xmlLogfiles clf;
		for (Iterator itr = listing.iterator(); itr.hasNext();) {
			clf = (xmlLogfiles) itr.next();
			if ((clf.aliasGet() == null) || aliases.contains(clf.aliasGet())) {
				int i = 1;
				String alias = clf.aliasGet();
				if (alias == null) {
					alias = clf.typeOfProxyGet();
				}
				String orgAlias = alias;
				while (aliases.contains(alias)) {
					alias = orgAlias + "(" + (i++) + ")";
				}
				clf.aliasSet(alias);
			} else {
				aliases.add(clf.aliasGet());
			}
		}
	}

	/**
	 * Builds a sorted set of every current alias, which validateAlias uses for its uniqueness
	 * test.
	 */
	public Set<String> aliasesGet() {
		TreeSet<String> aliases = new TreeSet<String>();
		for (Iterator itr = listing.iterator(); itr.hasNext();) {
			xmlLogfiles clf = (xmlLogfiles) itr.next();
			aliases.add(clf.aliasGet());
		}
		return aliases;
	}

	/**
	 * Tries "config", then "config(1)", "config(2)" and so on. It returns the first name with no
	 * directory under the XML web directory, so uniqueness is judged by the file system, not by
	 * `listing`.
	 */
	private String findEmptyUid() {
		String methodName = "findEmptyUid";

		int counter = 0;
		String retDir = null;
		do {
			if (counter != 0) {
				retDir = BASE_DIR + "(" + counter + ")";
			} else {
				retDir = BASE_DIR;
			}
			String dir = utilProductPaths.getXmlWebDirectory() + utilProductPaths.getFileSeparator() + retDir;
			if (logging.getInstance().pdebugReady()) {
				logging.getInstance().pdebug(CURRENT_CLASS_NAME, methodName, "Checking if (" + dir + ") exists");
			}

			if (!FileUtils.fileExists(dir)) {
				break;
			}
		} while (counter++ >= 0);
		return retDir;
	}

	/**
	 * Returns the alias unchanged if it is free. Otherwise it returns the first free "alias(n)".
	 * Example: with "squid" and "squid(1)" taken, "squid" yields "squid(2)".
	 */
	public String validateAlias(String alias) {
		String methodName = "validateAlias";

		Set<String> aliases = aliasesGet();
		int counter = 0;
		String retAlias = null;
		do {
			if (counter != 0) {
				retAlias = alias + "(" + counter + ")";
			} else {
				retAlias = alias;
			}

			if (logging.getInstance().pdebugReady()) {
				logging.getInstance().pdebug(CURRENT_CLASS_NAME, methodName, "Checking if (" + retAlias + ") exists");
			}

			if (!aliases.contains(retAlias)) {
				break;
			}
		} while (counter++ >= 0);

		return retAlias;
	}

	/**
	 * Only subdirectories of the XML web directory whose names start with "~" and are not a
	 * current uid are deleted. Other unknown directories are left alone. A missing directory makes
	 * listFiles return null, so nothing happens, and any exception is only logged.
	 */
	private void deleteUnusedDirs() {
		String methodName = "deleteUnusedDirs";

		HashSet<String> uids = new HashSet<String>();
		xmlLogfiles clf;
		for (Iterator itr = listing.iterator(); itr.hasNext();) {
			clf = (xmlLogfiles) itr.next();
			uids.add(clf.uidGet());
		}

		try {
			String webReportDir = utilProductPaths.getXmlWebDirectory();
			File subdirs[] = new File(webReportDir).listFiles();
			if (subdirs != null) {
				for (int i = 0; i < subdirs.length; ++i) {
					File fileDir = subdirs[i];
					if (fileDir.isDirectory()) {
						if (uids.contains(fileDir.getName())) {
							if (logging.getInstance().pminReady()) {
								logging.getInstance().pmin(CURRENT_CLASS_NAME, methodName, "Directory (" + fileDir.getAbsolutePath() + ") already exists and in use.");
							}
						} else if (fileDir.getName().startsWith("~")) {
							if (logging.getInstance().pdebugReady()) {
								logging.getInstance().pdebug(CURRENT_CLASS_NAME, methodName, "Deleting (" + fileDir.getAbsolutePath() + ")");
							}
							FileUtils.deleteTree(fileDir.getAbsolutePath());
						}
					}
				}
			}
		} catch (Exception e) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(CURRENT_CLASS_NAME, methodName, "ERROR:(" + e + ")");
			}
		}
	}

	/**
	 * Ignores start times whose year is 1970 or earlier, which filters out zero and epoch values.
	 * It returns Long.MAX_VALUE when no entry qualifies.
	 */
	public long getFirstStartTime() {
		long firstStartTime = Long.MAX_VALUE;
		xmlLogfiles clf;
		for (Iterator itr = listing.iterator(); itr.hasNext();) {
			clf = (xmlLogfiles) itr.next();
			if ((DateUtil.yearOf(clf.firstStartTimeGet()) > 1970) && (clf.firstStartTimeGet() < firstStartTime)) {
				firstStartTime = clf.firstStartTimeGet();
			}
		}
		return firstStartTime;
	}

	/**
	 * Any year outside 1996..2025 is replaced by the current year minus two.
	 */
	public long getFirstStartYear() {
		long firstYear = DateUtil.yearOf(getFirstStartTime());
		if (firstYear <= 1995 || firstYear > 2025) {
			firstYear = DateUtil.yearOf(DateUtil.nowMillis()) - 2;
		}
		return firstYear;
	}

	/**
	 * Largest last stop time across entries, or 0 when the listing is empty.
	 */
	public long getLastStopTime() {
		long lastStopTime = 0;
		xmlLogfiles clf;
		for (Iterator itr = listing.iterator(); itr.hasNext();) {
			clf = (xmlLogfiles) itr.next();
			if (clf.lastStopTimeGet() > lastStopTime) {
				lastStopTime = clf.lastStopTimeGet();
			}
		}
		return lastStopTime;
	}

	/**
	 * A year outside 1995..2025 becomes the current year plus one. The result is then raised to at
	 * least the current year, so a last stop in an earlier year reports the current year.
	 */
	public long getLastStopYear() {
		long currentYear = DateFormatter2.parseLong(0, DateUtil.nowYear());
		long lastStopYear = DateUtil.yearOf(getLastStopTime());
		if (lastStopYear < 1995 || lastStopYear > 2025) {
			lastStopYear = currentYear + 1;
		}
		if (lastStopYear < currentYear) {
			lastStopYear = currentYear;
		}

		return lastStopYear;
	}

	/**
	 * Writes a header with the configuration count, followed by each entry's own profiler text.
	 */
	public StringBuffer toProfiler() {
		StringBuffer ret = new StringBuffer();
		ret.append("logfile configurations(");
		ret.append(numberOfConfigurationsGet());
		ret.append(")");
		ret.append("\n");
		xmlLogfiles clf;
		for (Iterator itr = listing.iterator(); itr.hasNext();) {
			clf = (xmlLogfiles) itr.next();
			ret.append(clf.toProfiler());
		}

		return (ret);
	}

	/**
	 * Joins each configuration's purge candidates for the given start time, in `listing` order.
	 */
	public Vector<LogfileData> getImportDataToPurge(long startTime) {
		Vector<LogfileData> ret = new Vector<LogfileData>();

		xmlLogfiles clf;
		for (Iterator itr = listing.iterator(); itr.hasNext();) {
			clf = (xmlLogfiles) itr.next();
			for (LogfileData warFile : clf.getWarFilesToPurge(startTime)) {
				ret.add(warFile);
			}
		}
		return ret;
	}

	/**
	 * Returns null when no configuration has exactly this path. Otherwise it builds a path from
	 * that entry's uid, the report category type and the log type.
	 */
	public String createLocalPath(String path, String logType) {
		String psPath = null;
		xmlLogfiles clf = getXmlLogfilesForSecondary(path);
		if (clf != null) {
			psPath = utilProductPaths.createXmlCfgPath(clf.uidGet(), cfg.getTypeOfCategoriesForReport(), logType);
		}
		return psPath;
	}

	/**
	 * Stops at the first configuration whose path DriveMapper reports as local. An empty listing
	 * gives false.
	 */
	public boolean isAnyPathLocal() {
		String methodName = "isAnyPathLocal";

		boolean ret = false;

		xmlLogfiles clf;
		for (Iterator itr = listing.iterator(); itr.hasNext();) {
			clf = (xmlLogfiles) itr.next();
			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(CURRENT_CLASS_NAME, methodName, "Determine if logfile location is valid for " + clf.aliasGet() + "(" + clf.uidGet() + ")");
			}
			if (DriveMapper.isLocalPath(clf.pathGet())) {
				ret = true;
				break;
			}
		}

		return ret;
	}

	/**
	 * A type of "import" judges records by imported times. Any other type judges them by recorded
	 * times. A direction of ">" keeps records whose last time is at or before the cutoff, and any
	 * other direction keeps those at or after it. A constraint of "all" keeps every record that
	 * has the needed times. Example: ">" with "30-D" becomes "1-M", so records last seen before
	 * one month ago are returned.
	 */
	public List<LogfileData> getList(List<LogfileData> logs, String type, String direction, String constraint) {
		String methodName = "getList";

		boolean deleteImp = type.equals("import");
		boolean plus = direction.equals(">");
		List<LogfileData> ret = new ArrayList<LogfileData>();

		// Map day based constraints to month based ones
		if (constraint.equals("30-D")) {
			constraint = "1-M";
		} else if (constraint.equals("60-D")) {
			constraint = "2-M";
		} else if (constraint.equals("90-D")) {
			constraint = "3-M";
		}
		long dTime = DateUtil.subtractIntervalFromNow(constraint);
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(CURRENT_CLASS_NAME, methodName, "The Delete Constraint: (" + constraint + ")");
		}

		for (Iterator itr = logs.iterator(); itr.hasNext();) {
			LogfileData logRec = (LogfileData) itr.next();
			// Records missing the relevant times, where a zero value stands for unset, are never
			// returned, even for "all". Import mode also requires a non-zero import date.
			if ((!deleteImp && (logRec.getFirstRecordedTime() == 0 || logRec.getLastRecordedTime() == 0)) || (deleteImp && (logRec.getFirstImportedTime() == 0 || logRec.getLastImportedTime() == 0 || logRec.getDateImported() == 0))) {
				continue;
			}
			if (!deleteImp) {
				if (constraint.equals("all")) {
					ret.add(logRec);
				} else if (plus && dTime >= logRec.getLastRecordedTime()) {
					ret.add(logRec);
				} else if (!plus && dTime <= logRec.getLastRecordedTime()) {
					ret.add(logRec);
				}
			} else if (deleteImp) {
				if (constraint.equals("all")) {
					ret.add(logRec);
				} else if (plus && dTime >= logRec.getLastImportedTime()) {
					ret.add(logRec);
				} else if (!plus && dTime <= logRec.getLastImportedTime()) {
					ret.add(logRec);
				}
			}
		}
		return ret;
	}

	/**
	 * Returns an xml script element that refers to this manager
	 * through cfsCfgMaster.
	 *
	 * @param indentPrefix the indent prefix to be used to align the xml string
	 * @return the xml script element
	 */
	public String toXmlScript(String indentPrefix) {
		return indentPrefix + "<object class=\"wc.cf.server.cfsCfgMaster\" staticfield=\"xmgr\" />";
	}

	/**
	 * Indicates whether this instance is empty.
	 *
	 * @return an indication of whether this instance is empty.
	 */
	public final boolean isEmpty() {
		return (listing.isEmpty());
	}

	/**
	 * Gets number of logfile configurations configured.
	 *
	 * @return a number of logfile configurations configured
	 */
	public final int numberOfConfigurationsGet() {
		return (listing.size());
	}

	public final String storageFileGet() {
		return (storageFile);
	}

}
