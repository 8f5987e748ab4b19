/*
 * Turns each record element of an XML log into report data for one report job. It keeps only
 * records inside the requested time frame and reporting hours that come from requested users or
 * groups. handleElement fills the job's shared report writer from the element's attributes and
 * applies the validity, time, usage and requestor filters in turn. A record that passes is flagged
 * and added to the report engine. Each element, record or not, then advances the progress shown
 * through the job queue and the output writer.
 */
package unnamed;

import java.util.Objects;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import wc.utils.jobqueue.jobQueue;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;

/**
 * This class is based on the BaseContentHandler class. It parses each record of the XML file and adds the records inside the report's
 * time frame to the report data.
 */

public class ReportContentHandler extends BaseContentHandler {

    private static final String CLASSNAME = "contentHandlerReport";

    public ReportContentHandler(String fileName, QueryMaster qm, ReportJob processJob) {
        super(fileName, qm, processJob);
        if (logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(CLASSNAME, "constructor", "MORGAN: Created new instance for (" + fileName + "). (" + qm + "), ("
                    + processJob + ")");
        }
    }

    @Override
    public void handleElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        boolean okToContinue = false;

        // Only elements named by the record verification value are records; others are counted as
        // total, skipped and unknown.
        if (qName.equals(super.request.fileLocator.parseConfig.recordVerification)) {
            super.job.reportEngine.totalRecords++;
            super.job.reportWriter.clearRecord();
            super.job.reportWriter.clearCounters();
            super.job.reportWriter.clearFlags();
            // The URL is the URL attribute followed directly by the alternate URL attribute, with
            // a missing one contributing nothing, as in the import handler.
            super.job.reportWriter.parseUrl(Objects.toString(attributes.getValue(super.request.fileLocator.parseConfig.getUrlKeyword()), "")
                    + Objects.toString(attributes.getValue(super.request.fileLocator.parseConfig.getUrlAlt1Keyword()), ""), "IGNORE", "IGNORE", true);
            super.job.reportWriter.setIpAddress(attributes.getValue(super.request.fileLocator.parseConfig.getIpKeyword()));
            super.job.reportWriter.setUsername(attributes.getValue(super.request.fileLocator.parseConfig.getLoginKeyword()));

            // A username that fileLocator does not accept as a valid field is cleared rather than
            // kept.
            if (!super.request.fileLocator.isValidField(super.job.reportWriter.getUsername())) {
                super.job.reportWriter.clearUsername();
            }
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
            // Unlike the import handler, an invalid URL is not logged or recorded in
            // ReportContext. It only counts as skipped and excluded, the same as a record failing
            // isRecordValid.
            if (!super.job.reportWriter.isUrlValid() || !super.request.fileLocator.isRecordValid()) {
                super.job.reportEngine.skippedRecords++;
                super.job.reportEngine.excludedRecords++;
            } else {
                int validCheckOfReportDateTime = QueryMaster.checkDateTime(super.job.reportWriter.getTimestamp(),
                        super.job.getJobRequest().getStartTime(), super.job.getJobRequest().getEndTime());
                // A positive result means the record lies outside the requested time frame
                if (validCheckOfReportDateTime > 0) {
                    // A record outside the frame only sets a label in request.fileName: 1000 gives
                    // "greater" and 3000 "reporting hour", and other positive values leave it
                    // unchanged. None of these cases is counted as skipped.
                    if (validCheckOfReportDateTime == 1000) {
                        super.request.fileName = "greater";
                    } else if (validCheckOfReportDateTime == 1000) {
                        super.request.fileName = "outside";
                    } else if (validCheckOfReportDateTime == 3000) {
                        super.request.fileName = "reporting hour";
                    }
                } else {
                    // Inside the frame, the record must pass useRecord and then the report-hours
                    // check. A useRecord failure counts as skipped plus excluded, and a
                    // report-hours failure as skipped plus outside-hours.
                    super.request.fileName = "inside";
                    if (!super.request.fileLocator.useRecord()) {
                        super.job.reportEngine.skippedRecords++;
                        super.job.reportEngine.excludedRecords++;
                    } else if (!super.job.getJobRequest().getReportHours().isSet(super.job.reportWriter.getTimestamp())) {
                        super.job.reportEngine.skippedRecords++;
                        super.job.reportEngine.outsideHoursRecords++;
                    } else {
                        // pendingItems holds requestor keys already found not to be requested, so
                        // later records from them are skipped without calling ListMatcher again.
                        // Keys already in the user map are accepted directly.
                        if (super.job.pendingItems.contains(super.job.reportWriter.getRequestorKey())) {
                            super.job.reportEngine.skippedRecords++;
                        } else if (super.job.reportEngine.getUserMap().containsKey(super.job.reportWriter.getRequestorKey())
                                || ListMatcher.isRequestedBy(super.job.reportWriter.getRequestorKey(), super.job.getJobRequest().getRequestedGroups(),
                                super.job.getJobRequest().getRequestedUsers())) {
                            okToContinue = true;
                        } else {
                            if (!super.job.pendingItems.contains(super.job.reportWriter.getRequestorKey())) {
                                super.job.pendingItems.add(super.job.reportWriter.getRequestorKey());
                            }
                            super.job.reportEngine.skippedRecords++;
                        }

                        if (okToContinue) {
                            super.applyRecordFlags();
                            // a record of no hit-only kind is a visit, a denied one also a denied
                            // visit (as the import's ImportContentHandler counts it)
                            if (super.job.reportWriter.isPlainRecord()) {
                                super.job.reportWriter.setVisits(1);
                                super.job.reportWriter.setDeniedVisits(super.job.reportWriter.isDenied() ? 1 : 0);
                            }
                            if (super.job.reportWriter.isSecure()) {
                                super.job.reportWriter.setSecureHits(1);
                            }
                            // Here the flush time is set and a new period started before the add,
                            // so the current record goes into the new period. The import handler
                            // instead resets the job first and stamps the flush time after adding.
                            if (super.job.reportWriter.isFlushRequired()) {
                                super.job.reportWriter.setFlushTime(super.job.reportWriter.getTimestamp());
                                super.job.reportEngine.startNewPeriod();
                            }

                            boolean addedData = super.job.reportEngine.addData();
                            // A failed add is logged and counted as skipped, and the record is
                            // dropped.
                            if (!addedData) {
                                if (logging.getInstance().perrReady()) {
                                    logging.getInstance().perr(CLASSNAME, "parse", "ERROR:addData failed!");
                                }
                                super.job.reportEngine.skippedRecords++;
                            } else {
                                super.request.isSupported();
                            }
                        }
                    }
                }
            }
        } else {
            super.job.reportEngine.totalRecords++;
            super.job.reportEngine.skippedRecords++;
            super.job.reportEngine.unknownElements++;
        }

        super.job.estimatedTime++;
        // Progress is estimatedTime, the count of elements handled, against processedBytes. It
        // goes to the job queue's current running entry, not to the request's own job data.
        super.job.setPercentCompleted((int) DateFormatter2.percent((double) super.job.estimatedTime, (double) super.job.processedBytes));
        jobQueue.getInstance().getCurrentRunningData().updateProgress(super.job.getPercentCompleted());
        super.request.getOutputWriter().setProgress(super.job.getPercentCompleted());
        super.logProgress(super.job.estimatedTime, "parse");
    }
}
