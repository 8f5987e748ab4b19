package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import wc.utils.database.dbCall;
import wc.utils.logging.logging;
import wc.utils.war.warFileHandler;

/**
 * Writes the dashboard (statter) data of an import into the default database: each record is
 * counted into the hourly summary totals of its user, domain, category, classification and group
 * (SummaryCache), which go to the database every batchSize records and on flush. Groups are
 * counted under their id of the groups table (DbHelper.syncGroups); with linking on, each user is
 * linked to its group in the summary linking table. When a war file is set, the records are also
 * kept in its /dashboard.txt, from which WarDashboardImporter loads them again.
 */
public class RecordWriter
{
    private static final String TAG = "statterRecordWriter";
    public static final String DASHBOARD_FILE = "/dashboard.txt";

    private final int batchSize;
    private final boolean useBulk;
    private final boolean useLinking;
    private warFileHandler warFile = null;
    private final StringBuffer dashboardLines = new StringBuffer();
    private final Map<Long, SummaryCache> hours = new HashMap<Long, SummaryCache>();
    private final Map<String, Long> userIds = new HashMap<String, Long>();
    private final Map<String, Long> domainIds = new HashMap<String, Long>();
    private Map<Long, Long> groupIds = null;
    private final Map<Long, Long> userGroups = new HashMap<Long, Long>();
    private QueryExecutor executor = null;
    private int pending = 0;

    public RecordWriter(int batchSize, boolean useBulk, boolean useLinking)
    {
        this.batchSize = batchSize;
        this.useBulk = useBulk;
        this.useLinking = useLinking;
    }

    public void setWarFile(warFileHandler warFile)
    {
        this.warFile = warFile;
    }

    /**
     * Counts one record (the group id is carried in its bytes, the category index in its hits, the
     * classification in its denied field, whether it was denied in its cached flag).
     */
    public void addRecord(StatterLogRecord record) throws SQLException
    {
        // Lines are kept only while a war file is set, in the order written; commit writes them
        // out.
        if (warFile != null)
        {
            dashboardLines.append(record.toString());
        }
        // Records are grouped by the hour they fall in, so records of the same hour add into one
        // SummaryCache until the next flush.
        long hour = DateUtil.truncateToHour(record.getTimestamp().longValue());
        SummaryCache cache = hours.get(hour);
        if (cache == null)
        {
            cache = new SummaryCache(new Date(hour));
            // The summary's log id is taken from the first record of its hour; later records of
            // that hour do not change it.
            cache.setLogId(record.getDuration());
            hours.put(hour, cache);
        }
        long bytes = record.getCachedBytes().longValue();
        // The denied state counts as blocked and is also passed as the last argument of every
        // entry below.
        boolean blocked = record.isCached();
        // Looked up before the entries because the user id is also the key of the linking below.
        Long userId = idOf(userIds, true, record.getUser());
        Long groupId = groupIdOf(record.getBytes());
        cache.recordEntry(SummaryCache.ReportType.User, userId, true, blocked, bytes, record.isCached());
        cache.recordEntry(SummaryCache.ReportType.Domain, idOf(domainIds, false, record.getPath()), true, blocked, bytes, record.isCached());
        cache.recordEntry(SummaryCache.ReportType.Categories, Long.valueOf(record.getHits()), true, blocked, bytes, record.isCached());
        cache.recordEntry(SummaryCache.ReportType.Classification, Long.valueOf(record.getDenied()), true, blocked, bytes, record.isCached());
        cache.recordEntry(SummaryCache.ReportType.Group, groupId, true, blocked, bytes, record.isCached());
        // Map.put returns the user's previous group, so a link is written the first time a user is
        // seen and each time its group changes; a repeat with the same group costs no lookup.
        if (useLinking && !groupId.equals(userGroups.put(userId, groupId)))
        {
            link(new SummaryLink(userId, SummaryCache.ReportType.User.getCode(), groupId, SummaryCache.ReportType.Group.getCode()));
        }
        // pending counts records since the last flush: with batchSize 500, the 500th record writes
        // the totals. A batchSize of 1 or less flushes on every record.
        if (++pending >= batchSize)
        {
            flush();
        }
    }

    public void write(StatterLogRecord record) throws SQLException
    {
        addRecord(record);
    }

    /** Writes the summary totals counted so far. */
    public void flush() throws SQLException
    {
        // The connection is kept after the flush for the next batches; release gives it back.
        QueryExecutor q = executor();
        for (SummaryCache cache : hours.values())
        {
            ArrayList<ArrayList<Object>> rows = cache.toRows();
            // Bulk mode makes one call per hour; otherwise every row is its own insert.
            if (useBulk)
            {
                q.bulkInsertCollections("bulkInsertSummaryTotals.sql", rows, QueryExecutor.DataFile.SummaryTotals);
            }
            else
            {
                for (ArrayList<Object> row : rows)
                {
                    dbCall call = new dbCall("insertSummaryTotal.sql");
                    call.addAll(row);
                    q.update(call);
                }
            }
        }
        // After a flush, a later record of an hour already written starts a new summary for that
        // hour, so one hour's totals can reach the database in several rows.
        hours.clear();
        pending = 0;
    }

    /** Keeps the records written so far in the war file's dashboard file. */
    public void commit() throws SQLException
    {
        // Does nothing when no war file is set or nothing was added since the last commit. Flush
        // does not call this; the dashboard file is written only here.
        if (warFile != null && dashboardLines.length() > 0)
        {
            try
            {
                OutputStream out = warFile.openOutputStream(DASHBOARD_FILE, true);
                out.write(dashboardLines.toString().getBytes("UTF-8"));
                out.close();
                // Cleared only after the write, so when it fails the lines stay for the next
                // commit.
                dashboardLines.setLength(0);
            }
            catch (IOException e)
            {
                // Wrapped so callers handle a single exception type for database and file
                // failures.
                throw new SQLException("Unable to write " + DASHBOARD_FILE + " of " + warFile.getFilename() + ": " + e);
            }
        }
    }

    public void release() throws SQLException
    {
        if (executor != null)
        {
            executor.releaseConnection();
            // Cleared so the next use fetches a new executor instead of the released one.
            executor = null;
        }
    }

    private QueryExecutor executor() throws SQLException
    {
        if (executor == null)
        {
            executor = DataSourceRegistry.getInstance().getDefaultConfig().getQueryExecutor();
        }
        return executor;
    }

    /** The groups table's id of a group (the groups are written to it on first use). */
    private Long groupIdOf(Long localGroupId) throws SQLException
    {
        // The groups are synced once per writer, at the first record; groups added afterwards are
        // not seen.
        if (groupIds == null)
        {
            groupIds = DbHelper.syncGroups(executor());
        }
        Long id = groupIds.get(localGroupId);
        // A group missing from the synced table is counted under its own local id.
        return id != null ? id : localGroupId;
    }

    /** Adds a user's link to its group to the summary linking table, unless it is there. */
    private void link(SummaryLink l) throws SQLException
    {
        QueryExecutor q = executor();
        // Checked against the table, not only the in-memory map, so a writer started later adds no
        // duplicate link.
        if (DbHelper.findLinkId(q, l) == null)
        {
            dbCall call = new dbCall("insertSummaryLinking.sql");
            call.add(l.getRecordId());
            call.add(l.getRecordType());
            call.add(l.getSubrecordId());
            call.add(l.getSubrecordType());
            call.add(l.computeHashcode());
            q.insertRecord(call);
        }
    }

    /** The id of a user or domain name, added to its table the first time it is seen. */
    private Long idOf(Map<String, Long> known, boolean user, String name) throws SQLException
    {
        // Each name is looked up in the database at most once per writer; its id is kept for the
        // writer's lifetime.
        Long id = known.get(name);
        if (id == null)
        {
            QueryExecutor q = executor();
            // Users are matched by name and hash; domains by name.
            id = user ? DbHelper.findUserId(q, name, DbHelper.hashString(name)) : DbHelper.findDomainId(q, name, 0);
            if (id == null)
            {
                dbCall call = new dbCall(user ? "insertUser.sql" : "insertDomain.sql");
                call.add(name);
                call.add(DbHelper.hashString(name));
                id = q.insertRecord(call).uniqueIdGet();
            }
            if (logging.getInstance().pdebugReady())
            {
                logging.getInstance().pdebug(TAG, "idOf", name + "=" + id);
            }
            // New and found ids are both cached, so later records of the name skip the database.
            known.put(name, id);
        }
        return id;
    }
}
