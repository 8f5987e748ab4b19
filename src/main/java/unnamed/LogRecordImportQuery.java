/*
 * Turns each parsed log record that the parent accepts into a statistics record and writes it
 * through an optional RecordWriter. When the request's base date-time changes, the importer's disk
 * buffers are flushed and the report queue is reset before the record is written. The importer
 * supplies both the buffers and the report state, and the writer and record id are set from
 * outside before records arrive.
 */
package unnamed;

import java.sql.SQLException;

import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;

public class LogRecordImportQuery extends RecordProcessor {

    private static final String LOG_TAG = "LogRecordHackImportStatter";
    /**
     * Null until setRecordWriter is called, and set back to null after a failed write, which turns
     * off output for every later record.
     */
    private RecordWriter recordWriter;
    /**
     * Copied into each output record's duration; it stays -1 until setRecordId is called.
     */
    private long recordId;
    private LogfileImporter buffer;
    private ReportJob queue;

    /**
     * The report state is read from the importer once here and then reused for every record.
     */
    public LogRecordImportQuery(QueryRecord aCI, long startDate, long dailyLogMaxAge, LogfileImporter aBuffer, boolean overwriteLogs, AbstractLogParser.ParserState overwrite) {
        super(aCI, startDate, dailyLogMaxAge, overwriteLogs, overwrite);
        this.recordId = -1;
        this.buffer = aBuffer;
        this.recordWriter = null;
        this.queue = aBuffer.getReportState();
    }

    public final void setRecordWriter(RecordWriter aRecordWriter) {
        this.recordWriter = aRecordWriter;
    }

    /**
     * The argument is unboxed, so a null id throws NullPointerException.
     */
    public final void setRecordId(Long anId) {
        this.recordId = anId.longValue();
    }

    @Override
    public int updateQueryData(ParsedLogRecord aRecord) {
        String tag = "updateQueryData";
        int iReturn = 1;
        // The parent's result gates everything: a value of 0 or less is returned unchanged, with
        // no flush and no write.
        iReturn = super.updateQueryData(aRecord);
        if (iReturn > 0) {
            boolean baseTimeChanged = false;
            // The high buffer is flushed first, then the low buffer, then the queue is reset; the
            // base time itself moves only after the record has been handled below.
            if (super.request.isBaseDateTimeChanged()) {
                if (logging.getInstance().pmedReady()) {
                    logging.getInstance().pmed(LOG_TAG, tag, "FLUSHING:to high level buffer.");
                }
                // A false result is only logged, and the low buffer is still flushed afterwards.
                if (!this.buffer.updateDiskBufferHigh()) {
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(LOG_TAG, tag, "ERROR:FLUSHED:to high level buffer.");
                    }
                } else {
                    if (logging.getInstance().pmedReady()) {
                        logging.getInstance().pmed(LOG_TAG, tag, "FLUSHED:to high level buffer.");
                    }
                }

                if (logging.getInstance().pmedReady()) {
                    logging.getInstance().pmed(LOG_TAG, tag, "FLUSHING:to low level buffer.");
                }
                if (!this.buffer.updateDiskBufferLow()) {
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(LOG_TAG, tag, "ERROR:FLUSHED:to low level buffer.");
                    }
                } else {
                    if (logging.getInstance().pmedReady()) {
                        logging.getInstance().pmed(LOG_TAG, tag, "FLUSHED:to low level buffer.");
                    }
                }
                this.queue.reset();
                baseTimeChanged = true;
            }

            // The shared proxy port is set to -1 for the duration of the work and restored in the
            // finally block, even when an exception escapes.
            long savePort = ProxyServer.config.httpProxyPort();
            // Proxy port is cleared while the record is processed and restored afterwards
            ProxyServer.config.setHttpProxyPort(-1L);
            try {
                // When the report engine has no data, the method returns 0 and writes nothing.
                if (queue.reportEngine.isDataAvailable()) {
                    this.buffer.isSupported();

                    if (recordWriter != null) {
                        StatterLogRecord outRecord = new StatterLogRecord();
                        String userName = super.request.getLoginName();
                        // A null or "-" login name falls back to the client IP address as the
                        // user.
                        if (userName != null && !userName.equals("-")) {
                            outRecord.setUser(userName);
                        } else {
                            outRecord.setUser(super.request.getIpAddress());
                        }
                        outRecord.setDuration(Long.valueOf(this.recordId));
                        // The bytes slot receives the user's group id from ListMatcher, and that
                        // is the value compared with the VIP id before writing.
                        outRecord.setBytes(Long.valueOf(ListMatcher.getGroupIdOfUser(outRecord.getUser())));
                        outRecord.setCachedBytes(new Double(super.request.getBytes()).longValue());
                        outRecord.setHits(super.request.getCategoryIndex());

                        // The denied slot receives the category id looked up from the category
                        // index that was just stored in hits.
                        outRecord.setDenied(listhackInterface.getInstance().getCategoryId(outRecord.getHits()));
                        String path = super.request.getDomainName();
                        path = StringUtil.getHostName(path);
                        outRecord.setPath(path);
                        outRecord.setSecure(super.request.isPlainRecord());
                        outRecord.setTimestamp(super.request.getDateTime());
                        outRecord.setCached(super.request.isBlocked());
                        // Records whose group id equals the VIP id are skipped, and all others are
                        // written.
                        if (outRecord.getBytes().longValue() != ListMatcher.getVipId()) {
                            try {
                                this.recordWriter.write(outRecord);
                            } catch (SQLException sqle) {
                                if (logging.getInstance().perrReady()) {
                                    logging.getInstance().perrStackTrace(LOG_TAG, tag, sqle);
                                }
                                // Drop the writer after an error
                                this.recordWriter = null;
                            }
                        }
                    }

                    // This runs only after a flush in this same call, so the new base time becomes
                    // the date-time of the record that triggered the flush.
                    if (baseTimeChanged) {
                        super.request.setBaseTime(super.request.getDateTime());
                    }
                    iReturn = 1;
                } else {
                    iReturn = 0;
                }
            } finally {
                ProxyServer.config.setHttpProxyPort(savePort);
            }
        }
        return iReturn;
    }
}
