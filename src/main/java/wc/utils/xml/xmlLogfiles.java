package wc.utils.xml;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

import unnamed.CategoryConstants;
import unnamed.DateFormatter2;
import unnamed.FileUtils;
import unnamed.Job;
import unnamed.LogConfigRegistry;
import unnamed.LogValueSource;
import unnamed.LogfileData;
import unnamed.LogfileParser;
import unnamed.ProxyType;
import unnamed.ResponseParser;
import unnamed.StringUtil;
import unnamed.XmlUtil;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

/**
 * One logfile configuration: the logs of one type (typeOfProxy) found in one folder (path) whose
 * names start with a prefix, with the record (LogfileData) of each log file, kept in the
 * configuration's logfiles.xml under the xml web directory. The logfile manager (cfsXmlManager)
 * holds one for each configuration; xmlLogfilesDb reads the logs from a database and
 * xmlLogfilesXml from the WAR files of imported data.
 */
public class xmlLogfiles implements Comparable<xmlLogfiles>
{
    private final static String CURRENT_CLASS_NAME = "xmlLogfiles";

    public static final String XML_FILE_NAME = "logfiles.xml";

    protected cfsCfgMaster cfg = null;
    protected String typeOfProxy = null;
    protected String path = "";
    protected String prefix = "";
    protected String alias = null;
    protected String uid = null;
    protected String windowsDomainName = "";
    /**
     * An index into CategoryConstants.dateFormats; one out of range makes logfileDateFormatGet
     * give "".
     */
    protected int logfileDateFormatIndex = 0;
    /** the logfiles.xml of this configuration; null until setXmlFile ("" for one made by the full constructor) */
    protected String XML_FILE = null;
    /** the parser of this configuration's logs */
    protected LogfileParser lf = null;
    /** the database the logs are read from, for a database configuration */
    protected LogValueSource dbEngine = null;
    protected boolean xmlEngine = false;
    /** the records of the log files, by full name; every use holds the lock */
    protected Map<String, LogfileData> logfiles = new HashMap<String, LogfileData>();
    /**
     * One permit, used as a lock. A semaphore is not reentrant, so code holding it must not call a
     * method that takes it again (getSortedUtilLogfileDataIterator, removeLogfile and others), or
     * the thread blocks on itself.
     */
    protected Semaphore lock = new Semaphore(1);
    /**
     * Long.MAX_VALUE and 0 mean no recorded time; updateTimes resets to these before each pass.
     */
    protected long firstStartTime = Long.MAX_VALUE;
    protected long lastStopTime = 0;
    private boolean array = false;

    public xmlLogfiles()
    {
    }

    /**
     * dateFormatIndex must not be null, as it is unboxed below.
     */
    public xmlLogfiles(cfsCfgMaster cfg, String typeOfProxy, String path, String prefix, Integer dateFormatIndex)
    {
        this.cfg = cfg;
        this.typeOfProxy = typeOfProxy;
        this.path = path;
        this.prefix = (prefix == null) ? "" : prefix;
        this.logfileDateFormatIndex = dateFormatIndex.intValue();
        // no file until the configuration has its uid (setXmlFile); the XML and database subclasses search only with one set
        this.XML_FILE = "";
        // The parser is made only after the fields it reads (cfg, type, date format index) are
        // set.
        setLogfileParser();
    }

    /** readies a configuration read from the logfile manager's file: parser, XML file, records */
    public void init(cfsCfgMaster cfg)
    {
        this.cfg = cfg;
        // Order matters: the records read below each take the parser and this configuration's uid,
        // so both must be set first.
        setLogfileParser();
        setXmlFile();
        // With no uid, XML_FILE stays as it was (null for one made by the empty constructor), and
        // no records are read.
        if (XML_FILE != null && FileUtils.fileExists(XML_FILE))
        {
            parseXmlLogfilesFile(XML_FILE);
        }
    }

    /** the parser for this configuration's type: a built-in type, or a logfile format of the format registry */
    public void setLogfileParser()
    {
        // When there is no type, or the type is unknown, lf keeps its previous value and the
        // problem is only logged; a registry format sets it to null.
        if (typeOfProxy == null)
        {
            if (logging.getInstance().perrReady())
            {
                logging.getInstance().perr(CURRENT_CLASS_NAME, "setLogfileParser", "ERROR:typeOfProxy is UNKNOWN!");
            }
        }
        else if (ProxyType.createParser(cfg, typeOfProxy, logfileDateFormatIndex) != null)
        {
            lf = ProxyType.createParser(cfg, typeOfProxy, logfileDateFormatIndex);
        }
        else if (LogConfigRegistry.getInstance().getConfig(typeOfProxy) != null)
        {
            // no legacy parser: the logfile job and the importer read the format's logs with the
            // registry's own parser (LogfileTextParser)
            lf = null;
        }
        else if (logging.getInstance().perrReady())
        {
            logging.getInstance().perr(CURRENT_CLASS_NAME, "setLogfileParser", "ERROR:UNKNOWN Proxy(" + typeOfProxy + ")");
        }
    }

    /** the logfiles.xml of this configuration, in its folder under the xml web directory */
    public void setXmlFile()
    {
        // Without a uid the file name is left unchanged. The path also holds the current list's
        // name, so each list keeps its own file.
        if (uid != null)
        {
            XML_FILE = utilProductPaths.createXmlCfgPath(uid, listhackInterface.getInstance().getListName(), XML_FILE_NAME);
            // The folder is created here so putConfiguredData can write into it.
            FileUtils.makeDirectories(new File(XML_FILE).getParent());
        }
    }

    public String getXmlFile()
    {
        return XML_FILE;
    }

    // ------------------------------------------------------------------------------------------
    // the records

    /** reads the records from a logfiles.xml (the scripts LogfileData.toXmlScript writes) */
    public void parseXmlLogfilesFile(String fileName)
    {
        ResponseParser reader = new ResponseParser(fileName);
        // An unreadable file leaves the records as they were.
        if (!reader.parse())
        {
            if (logging.getInstance().perrReady())
            {
                logging.getInstance().perr(CURRENT_CLASS_NAME, "parseXmlLogfilesFile", "ERROR:Unable to read (" + fileName + ")");
            }
            return;
        }
        lock.acquireUninterruptibly();
        try
        {
            // Only LogfileData objects are taken. A record with the same full name replaces the
            // one held, and records missing from the file stay.
            for (Object obj : reader.getObjects())
            {
                if (obj instanceof LogfileData)
                {
                    LogfileData record = (LogfileData) obj;
                    // Each record takes this configuration's uid and parser, in place of whatever
                    // the file held.
                    record.setConfiguration(uid);
                    record.filter = lf;
                    logfiles.put(record.getFullName(), record);
                }
            }
        }
        finally
        {
            lock.release();
        }
        // Called after the lock is released, because updateTimes takes it again through
        // getSortedUtilLogfileDataIterator.
        updateTimes();
    }

    /** writes the records to this configuration's logfiles.xml */
    public boolean putConfiguredData()
    {
        // Nothing is written until the configuration has a file (set once it has a uid); false
        // tells the caller nothing was saved.
        if (XML_FILE == null || XML_FILE.equals(""))
        {
            return false;
        }
        StringBuffer xml = new StringBuffer();
        xml.append(XmlUtil.getXmlHeader());
        // Records are written in sorted order, so unchanged data gives the same file.
        for (LogfileData record : getSortedUtilLogfileDataIterator())
        {
            xml.append("\t<command>\n").append(record.toXmlScript("\t\t")).append("\t</command>\n");
        }
        xml.append(XmlUtil.getXmlFooter()).append("\n");
        return new FileUtils().putFile(XML_FILE, xml.toString(), true);
    }

    /**
     * Looks for this configuration's log files in its folder: new files get a record, changed
     * ones are marked updated, and records of files that are gone are dropped unless their data
     * was imported or backed up.
     */
    public void updateLogfilesInformation(Job runningJob)
    {
        List<String> names = FileUtils.listFiles2(path);
        // A separator is added only when the path doesn't already end with one (as
        // StringUtil.endsWithSlash decides), so both forms give the same full names.
        String folder = StringUtil.endsWithSlash(path) ? path : path + utilProductPaths.getFileSeparator();
        List<String> found = new ArrayList<String>();
        for (String name : names)
        {
            // Names without the prefix (compared case-insensitively) are skipped and also count as
            // not found below.
            if (!isValidPrefix(name))
            {
                continue;
            }
            String fullName = folder + name;
            // found holds bare names; they are matched below against getName3, not the full name.
            found.add(name);
            // The lock is held only around each map access, so the file-size checks run without
            // it.
            lock.acquireUninterruptibly();
            LogfileData record = logfiles.get(fullName);
            lock.release();
            // A new file gets a record marked new. A known file whose size changed is marked
            // updated so it is read again. An unchanged file is marked old unless invalid or
            // tampered, which keep their status.
            if (record == null)
            {
                record = new LogfileData(fullName, prefix, lf, null, false);
                record.setConfiguration(uid);
                record.setStatusNew();
                lock.acquireUninterruptibly();
                logfiles.put(fullName, record);
                lock.release();
            }
            else if (record.getBytes() != FileUtils.getFileSize(fullName))
            {
                record.setStatusUpdated();
            }
            else if (!record.isInvalid() && !record.isTampered())
            {
                record.setStatusOld();
            }
        }
        // Iterates over a copy, so removeLogfile can change the map during the loop.
        for (LogfileData record : getSortedUtilLogfileDataIterator())
        {
            // A file gone from the folder keeps its record when backed up. With imported data the
            // record stays, marked removed; otherwise it is dropped.
            if (!found.contains(record.getName3()) && !record.isBackedUp())
            {
                if (record.hasImportData())
                {
                    record.setStatusRemoved();
                }
                else
                {
                    removeLogfile(record);
                }
            }
        }
        // Times are recomputed and logfiles.xml rewritten after every scan, even when nothing
        // changed.
        updateTimes();
        putConfiguredData();
    }

    /** the first and last recorded times over the records */
    protected void updateTimes()
    {
        firstStartTime = Long.MAX_VALUE;
        lastStopTime = 0;
        for (LogfileData record : getSortedUtilLogfileDataIterator())
        {
            // A first time of 0 means not recorded and is skipped; with no recorded times
            // firstStartTime stays Long.MAX_VALUE and lastStopTime 0.
            if (record.getFirstRecordedTime() != 0 && record.getFirstRecordedTime() < firstStartTime)
            {
                firstStartTime = record.getFirstRecordedTime();
            }
            if (record.getLastRecordedTime() > lastStopTime)
            {
                lastStopTime = record.getLastRecordedTime();
            }
        }
    }

    /** with no prefix every file name is valid, else the names that start with it */
    public boolean isValidPrefix(String fileName)
    {
        // Case-insensitive: the prefix "Access" accepts "ACCESS1.log" and "access1.log".
        return prefix == null || prefix.equals("") || fileName.toLowerCase().startsWith(prefix.toLowerCase());
    }

    public boolean removeLogfile(LogfileData record)
    {
        lock.acquireUninterruptibly();
        try
        {
            // Matched by full name; true only when a record was there.
            return logfiles.remove(record.getFullName()) != null;
        }
        finally
        {
            lock.release();
        }
    }

    /** the records in the order LogfileData sorts them */
    public List<LogfileData> getSortedUtilLogfileDataIterator()
    {
        lock.acquireUninterruptibly();
        // The copy is taken under the lock and sorted after release, so callers iterate a snapshot
        // while records are added or removed.
        List<LogfileData> records = new ArrayList<LogfileData>(logfiles.values());
        lock.release();
        Collections.sort(records);
        return records;
    }

    public List<LogfileData> getSortedInvalidLogsIterator()
    {
        List<LogfileData> records = new ArrayList<LogfileData>();
        for (LogfileData record : getSortedUtilLogfileDataIterator())
        {
            if (record.isInvalid() || record.isTampered())
            {
                records.add(record);
            }
        }
        return records;
    }

    public List<LogfileData> getSortedOldFormatLogsIterator()
    {
        List<LogfileData> records = new ArrayList<LogfileData>();
        for (LogfileData record : getSortedUtilLogfileDataIterator())
        {
            if (record.isOldFormat())
            {
                records.add(record);
            }
        }
        return records;
    }

    /** the records whose times have to be read: new and updated files */
    public List<LogfileData> getLogsToReadIterator()
    {
        List<LogfileData> records = new ArrayList<LogfileData>();
        for (LogfileData record : getSortedUtilLogfileDataIterator())
        {
            if (record.isNew() || record.isUpdated())
            {
                records.add(record);
            }
        }
        return records;
    }

    public List<LogfileData> getLogsToReadIterator(Job parent)
    {
        // Rescans the folder first, which also rewrites logfiles.xml.
        updateLogfilesInformation(parent);
        return getLogsToReadIterator();
    }

    /** the valid records whose data is not imported yet */
    public List<LogfileData> getLogsToImport()
    {
        List<LogfileData> records = new ArrayList<LogfileData>();
        for (LogfileData record : getSortedUtilLogfileDataIterator())
        {
            if (!record.isInvalid() && !record.isTampered() && !record.isRemoved() && !record.hasImportData())
            {
                records.add(record);
            }
        }
        return records;
    }

    /** the records to import whose last recorded time falls in the import window before maxDateOfImport */
    public List<LogfileData> getLogsToImport(long maxDateOfImport, long importWindow)
    {
        List<LogfileData> records = new ArrayList<LogfileData>();
        for (LogfileData record : getLogsToImport())
        {
            // A window of 0 or less takes every record. Otherwise the last recorded time must be
            // at least maxDateOfImport - importWindow: with 1000 and 300, records ending at 700 or
            // later are kept.
            if (importWindow <= 0 || record.getLastRecordedTime() >= maxDateOfImport - importWindow)
            {
                records.add(record);
            }
        }
        return records;
    }

    /** the records whose recorded times meet the timeframe; only the valid ones when asked */
    public List<LogfileData> getLogsForTimeframe(long startTime, long endTime, boolean validOnly)
    {
        List<LogfileData> records = new ArrayList<LogfileData>();
        for (LogfileData record : getSortedUtilLogfileDataIterator())
        {
            if (validOnly && (record.isInvalid() || record.isTampered()))
            {
                continue;
            }
            // Overlap with inclusive ends: a record from 100 to 200 meets the timeframe 200 to
            // 300. A record with no times (0 and 0) meets only timeframes starting at 0 or
            // earlier.
            if (record.getFirstRecordedTime() <= endTime && record.getLastRecordedTime() >= startTime)
            {
                records.add(record);
            }
        }
        return records;
    }

    /** the records whose imported data meets the timeframe */
    public List<LogfileData> getXmlForTimeframe(long startTime, long endTime)
    {
        List<LogfileData> records = new ArrayList<LogfileData>();
        for (LogfileData record : getSortedUtilLogfileDataIterator())
        {
            if (record.hasImportData() && record.getFirstImportedTime() <= endTime && record.getLastImportedTime() >= startTime)
            {
                records.add(record);
            }
        }
        return records;
    }

    /** the records whose imported data ends before startTime */
    public List<LogfileData> getWarFilesToPurge(long startTime)
    {
        List<LogfileData> records = new ArrayList<LogfileData>();
        for (LogfileData record : getSortedUtilLogfileDataIterator())
        {
            // Strictly before: data ending exactly at startTime is kept.
            if (record.hasImportData() && record.getLastImportedTime() < startTime)
            {
                records.add(record);
            }
        }
        return records;
    }

    public boolean containsUtilLogfileData(LogfileData record)
    {
        lock.acquireUninterruptibly();
        try
        {
            return logfiles.containsKey(record.getFullName());
        }
        finally
        {
            lock.release();
        }
    }

    /** the record of a file, by its name or by the name of its backup */
    public LogfileData getUtilLogfileData(String fileName)
    {
        for (LogfileData record : getSortedUtilLogfileDataIterator())
        {
            // Linear search of a sorted copy; the first record in sort order whose full or backup
            // name matches wins.
            if (record.getFullName().equals(fileName) || record.getBackupName().equals(fileName))
            {
                return record;
            }
        }
        return null;
    }

    public boolean setImportedTimes(LogfileData logRec, long dateImported, long startImportTime, long stopImportTime, long timeImported)
    {
        // The record held here is updated, found by logRec's full name; logRec itself changes only
        // if it is that same record.
        LogfileData record = getUtilLogfileData(logRec.getFullName());
        if (record == null)
        {
            return false;
        }
        // The born-on date comes from logRec, and dateImported is passed last.
        record.setImportTimes(logRec.getListBornOnDate(), startImportTime, stopImportTime, dateImported);
        return true;
    }

    public void setRecordedTimes(LogfileData logRec, long firstTime, long lastTime)
    {
        LogfileData record = getUtilLogfileData(logRec.getFullName());
        if (record != null)
        {
            record.setRecordedTimes(firstTime, lastTime);
            // Totals are recomputed only when the record was found.
            updateTimes();
        }
    }

    /** drops the records of files that the database no longer lists, unless their data was imported */
    public void syncData(Job job, List<String> names)
    {
        for (LogfileData record : getSortedUtilLogfileDataIterator())
        {
            // names are bare names compared with getName3. Records with imported data stay; unlike
            // updateLogfilesInformation, a backed-up record with no import data is dropped.
            if (!names.contains(record.getName3()) && !record.hasImportData())
            {
                removeLogfile(record);
            }
        }
        updateTimes();
        putConfiguredData();
    }

    public boolean anyLogs()
    {
        lock.acquireUninterruptibly();
        boolean any = !logfiles.isEmpty();
        lock.release();
        return any;
    }

    public boolean anyValidLogs()
    {
        for (LogfileData record : getSortedUtilLogfileDataIterator())
        {
            if (!record.isInvalid() && !record.isTampered())
            {
                return true;
            }
        }
        return false;
    }

    public boolean anyInvalidLogs()
    {
        return !getSortedInvalidLogsIterator().isEmpty();
    }

    /** whether any log file is still there to read */
    public boolean anyFiles()
    {
        for (LogfileData record : getSortedUtilLogfileDataIterator())
        {
            if (!record.isRemoved() && !record.isBackedUp())
            {
                return true;
            }
        }
        return false;
    }

    public boolean anyImportData()
    {
        for (LogfileData record : getSortedUtilLogfileDataIterator())
        {
            if (record.hasImportData())
            {
                return true;
            }
        }
        return false;
    }

    public boolean isAnyCompressed()
    {
        return false;
    }

    public boolean isDb()
    {
        return false;
    }

    public boolean isXml()
    {
        return false;
    }

    public boolean xmlEngineGet()
    {
        return xmlEngine;
    }

    public LogValueSource dbEngineGet()
    {
        return dbEngine;
    }

    public LogfileParser getParser()
    {
        return lf;
    }

    // ------------------------------------------------------------------------------------------
    // the settings (the setters taking text are the ones the logfile manager's file calls)

    public String typeOfProxyGet()
    {
        return typeOfProxy;
    }

    public void typeOfProxySet(String data)
    {
        typeOfProxy = data;
    }

    public String pathGet()
    {
        return path;
    }

    public void pathSet(String data)
    {
        path = data;
    }

    public String prefixGet()
    {
        return prefix;
    }

    public void prefixSet(String data)
    {
        // null is stored as "", which isValidPrefix treats as matching every file.
        prefix = (data == null) ? "" : data;
    }

    public String aliasGet()
    {
        return alias;
    }

    public void aliasSet(String data)
    {
        alias = data;
    }

    public String uidGet()
    {
        return uid;
    }

    /** the configuration's uid, which its records (found before it had one) take too */
    public void uidSet(String data)
    {
        // Records get the uid under the lock. The file name is not recomputed here; setXmlFile has
        // to be called for that.
        uid = data;
        lock.acquireUninterruptibly();
        for (LogfileData record : logfiles.values())
        {
            record.setConfiguration(data);
        }
        lock.release();
    }

    public String windowsDomainNameGet()
    {
        return windowsDomainName;
    }

    public void windowsDomainNameSet(String data)
    {
        windowsDomainName = data;
    }

    public int logfileDateFormatIndexGet()
    {
        return logfileDateFormatIndex;
    }

    public void logfileDateFormatIndexSet(int data)
    {
        logfileDateFormatIndex = data;
    }

    public void logfileDateFormatIndexSet(String data)
    {
        logfileDateFormatIndex = DateFormatter2.parseInt(0, data);
    }

    /** the name of the configured date format */
    public String logfileDateFormatGet()
    {
        String[] formats = CategoryConstants.dateFormats;
        return (logfileDateFormatIndex >= 0 && logfileDateFormatIndex < formats.length) ? formats[logfileDateFormatIndex] : "";
    }

    public boolean isArray()
    {
        return array;
    }

    public void isArraySet(boolean data)
    {
        array = data;
    }

    public void isArraySet(String data)
    {
        // Only "true", in any case, gives true; null or any other text gives false.
        array = Boolean.valueOf(data).booleanValue();
    }

    public long firstStartTimeGet()
    {
        return firstStartTime;
    }

    public long lastStopTimeGet()
    {
        return lastStopTime;
    }

    public String pathPrefixHashGet()
    {
        // The '|' keeps "ab"+"c" apart from "a"+"bc". Distinct folders can still give the same
        // hash, and a negative hash shows as eight hex digits.
        return Integer.toHexString((path + "|" + prefix).hashCode());
    }

    // ------------------------------------------------------------------------------------------

    public String toXml()
    {
        StringBuffer xml = new StringBuffer();
        // Each set names a text setter the logfile manager's file calls when read back; isArray
        // and logfileDateFormatIndex return as text through their String overloads.
        xml.append("\t<new class=\"").append(this.getClass().getName()).append("\">\n");
        xml.append("\t\t<set typeOfProxy=\"").append(StringUtil.escapeAmpersand(typeOfProxy)).append("\" />\n");
        xml.append("\t\t<set path=\"").append(StringUtil.escapeAmpersand(path)).append("\" />\n");
        xml.append("\t\t<set prefix=\"").append(StringUtil.escapeAmpersand(prefix)).append("\" />\n");
        xml.append("\t\t<set alias=\"").append(StringUtil.escapeAmpersand(alias)).append("\" />\n");
        xml.append("\t\t<set uid=\"").append(StringUtil.escapeAmpersand(uid)).append("\" />\n");
        xml.append("\t\t<set windowsDomainName=\"").append(windowsDomainName).append("\" />\n");
        xml.append("\t\t<set logfileDateFormatIndex=\"").append(logfileDateFormatIndex).append("\" />\n");
        xml.append("\t\t<set isArray=\"").append(array).append("\" />\n");
        xml.append("\t</new>\n");
        return xml.toString();
    }

    public StringBuffer toProfiler()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("alias(").append(alias).append("),uid(").append(uid).append("),type(").append(typeOfProxy);
        buffer.append("),path(").append(path).append("),prefix(").append(prefix).append("),logfiles(");
        lock.acquireUninterruptibly();
        buffer.append(logfiles.size());
        lock.release();
        buffer.append(")\n");
        return buffer;
    }

    /** the same logs: same type, folder, prefix and date format */
    @Override
    public boolean equals(Object other)
    {
        // Equality goes by key alone, so configurations with different aliases or uids but the
        // same logs are equal.
        if (!(other instanceof xmlLogfiles))
        {
            return false;
        }
        return compareTo((xmlLogfiles) other) == 0;
    }

    @Override
    public int hashCode()
    {
        return key().hashCode();
    }

    public int compareTo(xmlLogfiles other)
    {
        return key().compareTo(other.key());
    }

    private String key()
    {
        // equals, hashCode and compareTo all use this key, so they agree. Null fields appear as
        // "null", path and prefix compare case-sensitively, and sorting is by type first.
        return typeOfProxy + "|" + path + "|" + prefix + "|" + logfileDateFormatIndex;
    }
}
