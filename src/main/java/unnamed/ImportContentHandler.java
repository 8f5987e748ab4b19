/*
 * Turns each record element of an XML log into one report record and, when a record writer is
 * supplied, also stores a compact row for each added record. handleElement fills the job's shared
 * report writer from the element's attributes and filters the record. It flushes the report
 * buffers when the writer asks for it, adds the data to the report engine, then writes the row.
 * Every element, record or not, advances the progress counters afterwards.
 */
package unnamed;

import java.sql.SQLException;
import java.util.Objects;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;

/**
 * This class is based on the BaseContentHandler class. It parses the records of the XML file and, when a record writer is given,
 * stores each added record through it.
 */

public class ImportContentHandler extends BaseContentHandler {

    private static final String CLASSNAME = "contentHandlerImportData";
    private RecordWriter writer = null;
    /**
     * Taken from the import settings when a writer is given, otherwise -1; it is copied into each
     * stored row.
     */
    private long importId;

    public ImportContentHandler(QueryMaster qm, ReportJob processJob, RecordWriter writer) {
        // The file name comes from the job's import settings, so processJob must not be null here.
        super(processJob.getJobRequest().getImportSettings().getFileName(), qm, processJob);
        this.writer = writer;
        if (this.writer != null) {
            this.importId = super.job.getJobRequest().getImportSettings().getImportId();
        } else {
            this.importId = -1;
        }
        if (logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(CLASSNAME, "constructor", "MORGAN: Created new instance for ("
                    + processJob.getJobRequest().getImportSettings().getFileName() + "). (" + qm + "), (" + processJob + "), (" + this.writer + ")");
        }
    }

    @Override
    public void handleElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        boolean addedData = false;

        // Only elements whose name equals the configured record verification value are records.
        // Any other element is counted as total, skipped and unknown.
        if (qName.equals(super.request.fileLocator.parseConfig.recordVerification)) {
            super.job.reportEngine.totalRecords++;
            // The report writer is shared across elements, so its record, counters and flags are
            // cleared before a new record is filled.
            super.job.reportWriter.clearRecord();
            super.job.reportWriter.clearCounters();
            super.job.reportWriter.clearFlags();
            // The URL is the URL attribute followed directly by the alternate URL attribute, and a
            // missing one adds nothing. For example, attributes "a.com" and "/x" give "a.com/x".
            super.job.reportWriter.parseUrl(Objects.toString(attributes.getValue(super.request.fileLocator.parseConfig.getUrlKeyword()), "")
                    + Objects.toString(attributes.getValue(super.request.fileLocator.parseConfig.getUrlAlt1Keyword()), ""), "IGNORE", "IGNORE", true);
            if (!super.job.reportWriter.isUrlValid()) {
                super.job.reportEngine.invalidUrls++;
                if (logging.getInstance().pmedReady()) {
                    logging.getInstance().pmed(CLASSNAME, "parse", "INVALID url(" + super.job.reportWriter.getUrl() + ")");
                }
                // Here the raw attribute values are joined without Objects.toString, so a missing
                // attribute appears as the text "null" in the entry.
                ReportContext.config.addEntry("INVALID url", attributes.getValue(super.request.fileLocator.parseConfig.getUrlKeyword())
                        + attributes.getValue(super.request.fileLocator.parseConfig.getUrlAlt1Keyword()));
            } else {
                super.job.reportWriter.setIpAddress(attributes.getValue(super.request.fileLocator.parseConfig.getIpKeyword()));
                super.job.reportWriter.setUsername(attributes.getValue(super.request.fileLocator.parseConfig.getLoginKeyword()));
                String dateTime = attributes.getValue(super.request.fileLocator.parseConfig.getDateKeyword());
                super.job.reportWriter.setTimestamp(super.request.fileLocator.getDateTimeLong(dateTime));
                super.job.reportWriter.setResultCode(attributes.getValue(super.request.fileLocator.parseConfig.getRcKeyword()));
                super.job.reportWriter.setResultCodeNotation(super.request.fileLocator.getResultCodeNotation(super.job.reportWriter.getResultCode()));
                super.job.reportWriter.setBlocked(super.job.reportWriter.isDenied());
                super.job.reportWriter.setHits(1);
                super.job.reportWriter.setBytes(DateFormatter2.parseDouble(0.0,
                        attributes.getValue(super.request.fileLocator.parseConfig.getBytesKeyword())));
                super.job.reportWriter.setKilobytes(DateFormatter2.bytesToKilobytes(super.job.reportWriter.getBytes()));
                super.job.reportWriter.setCategoryIndex(listhackInterface.getInstance().getCategoryIndexByName(super.job.reportWriter.getUrl()));
                super.job.reportWriter.setCategoryName(listhackInterface.getInstance().getCategoryName(super.job.reportWriter.getCategoryIndex()));
                super.job.reportWriter.setRecordId(super.request.fileLocator.getRecordId());
                super.job.reportWriter.setParsed(true);
                // Records rejected by useRecord are counted as both skipped and excluded, and are
                // never added or stored.
                if (!super.request.fileLocator.useRecord()) {
                    super.job.reportEngine.skippedRecords++;
                    super.job.reportEngine.excludedRecords++;
                } else {
                    boolean flushed = false;
                    // When a flush is due, the high-level and then the low-level disk buffer are
                    // updated. A failed update is only logged and processing goes on. job.reset
                    // runs before the current record is flagged and added, so that record is added
                    // after the reset.
                    if (super.job.reportWriter.isFlushRequired()) {
                        flushed = true;
                        if (logging.getInstance().pmedReady()) {
                            logging.getInstance().pmed(CLASSNAME, "parse", "FLUSHING:to high level buffer.");
                        }
                        if (!super.request.updateDiskBufferHigh()) {
                            if (logging.getInstance().perrReady()) {
                                logging.getInstance().perr(CLASSNAME, "parse", "ERROR:FLUSHED:to high level buffer.");
                            }
                        } else {
                            if (logging.getInstance().pmedReady()) {
                                logging.getInstance().pmed(CLASSNAME, "parse", "FLUSHED:to high level buffer.");
                            }
                        }

                        if (logging.getInstance().pmedReady()) {
                            logging.getInstance().pmed(CLASSNAME, "parse", "FLUSHING:to low level buffer.");
                        }
                        if (!super.request.updateDiskBufferLow()) {
                            if (logging.getInstance().perrReady()) {
                                logging.getInstance().perr(CLASSNAME, "parse", "ERROR:FLUSHED:to low level buffer.");
                            }
                        } else {
                            if (logging.getInstance().pmedReady()) {
                                logging.getInstance().pmed(CLASSNAME, "parse", "FLUSHED:to low level buffer.");
                            }
                        }
                        super.job.reset();
                    }
                    super.applyRecordFlags();
                    // a record of no hit-only kind is a visit, a denied one also a denied visit
                    // (as the line parsers count it, LogfileParser.parseRecord)
                    if (super.job.reportWriter.isPlainRecord()) {
                        super.job.reportWriter.setVisits(1);
                        super.job.reportWriter.setDeniedVisits(super.job.reportWriter.isDenied() ? 1 : 0);
                    }
                    // A secure record also counts one secure hit on top of the single hit set
                    // earlier.
                    if (super.job.reportWriter.isSecure()) {
                        super.job.reportWriter.setSecureHits(1);
                    }
                    addedData = super.job.reportEngine.addData();
                    // A failed add is logged and counted as skipped, and nothing is then written
                    // through the record writer.
                    if (!addedData) {
                        if (logging.getInstance().perrReady()) {
                            logging.getInstance().perr(CLASSNAME, "parse", "ERROR:addData failed!");
                        }
                        super.job.reportEngine.skippedRecords++;
                    } else {
                        super.request.isSupported();

                        if (this.writer != null) {
                            StatterLogRecord lr = new StatterLogRecord();

                            String user = super.job.reportWriter.getUsername();
                            // The row's user is the username unless that is null, empty or "-", in
                            // which case the IP address is used. The group lookup below works on
                            // that value.
                            if (user != null && !user.equals("") && !user.equals("-")) {
                                lr.setUser(super.job.reportWriter.getUsername());
                            } else {
                                lr.setUser(super.job.reportWriter.getIpAddress());
                            }
                            lr.setDuration(this.importId);
                            lr.setBytes(ListMatcher.getGroupIdOfUser(lr.getUser()));
                            lr.setCachedBytes(new Double(super.job.reportWriter.getBytes()).longValue());
                            lr.setHits(super.job.reportWriter.getCategoryIndex());
                            lr.setDenied(listhackInterface.getInstance().getCategoryId(lr.getHits()));
                            lr.setPath(UrlUtil.getHostName(super.job.reportWriter.getFullUrl()));
                            lr.setSecure(super.job.reportWriter.isSecure());
                            lr.setTimestamp(super.job.reportWriter.getTimestamp());
                            lr.setCached(super.job.reportWriter.isCached());
                            // Rows whose group id (held in the bytes slot set above) equals
                            // ListMatcher's VIP id are not stored.
                            if (lr.getBytes() != ListMatcher.getVipId()) {
                                try {
                                    this.writer.addRecord(lr);
                                } catch (SQLException e) {
                                    if (logging.getInstance().perrReady()) {
                                        logging.getInstance().perr(CLASSNAME, "parse", "ERROR:(" + e + ")");
                                    }
                                    if (logging.getInstance().perrReady()) {
                                        logging.getInstance().perrStackTrace(CLASSNAME, "parse", e);
                                    }
                                    // Wrapping the SQLException as a SAXException makes it leave
                                    // handleElement, which ends the SAX parse of the file.
                                    throw new SAXException(e);
                                }
                            }
                        }
                    }

                    // The flush time is stamped with this record's timestamp only after the record
                    // has been added, and only when a flush happened for it.
                    if (flushed) {
                        super.job.reportWriter.setFlushTime(super.job.reportWriter.getTimestamp());
                    }

                }
            }
        } else {
            super.job.reportEngine.totalRecords++;
            super.job.reportEngine.skippedRecords++;
            super.job.reportEngine.unknownElements++;
        }

        // Runs for every element, record or not. estimatedTime counts the elements handled, and
        // the percentage is computed from it against processedBytes. The result is pushed to the
        // job data and the output writer before logProgress runs.
        super.job.estimatedTime++;
        super.job.setPercentCompleted((int) DateFormatter2.percent((double) super.job.estimatedTime, (double) super.job.processedBytes));
        super.request.getOutputWriter().getJobData().updateProgress(super.job.getPercentCompleted());
        super.request.getOutputWriter().setProgress(super.job.getPercentCompleted());
        super.logProgress(super.job.estimatedTime, "parse");
    }
}
