package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import wc.utils.logging.logging;

/**
 * This class is based on the BaseContentHandler class. It is used while reading the raw log and adds the data of requested users.
 */

public class LogContentHandler extends BaseContentHandler {

    private static final String CLASSNAME = "contentHandlerLog";

    public LogContentHandler(String fileName, QueryMaster qm, ReportJob processJob) {
        super(fileName, qm, processJob);
    }

    /**
     * This processes the record already held in reportWriter. handleElement here ignores its
     * arguments, so nulls are passed. A SAXException is only logged.
     */
    public void readRawLog() {
        try {
            handleElement(null, null, null, null);
        } catch (SAXException e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CLASSNAME, "handle", "ERROR: while reading raw log. " + e);
            }
        }
    }

    @Override
    public void handleElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // A requestor already in pendingItems is skipped silently. A known or requested requestor
        // is added. Any other requestor is remembered in pendingItems, so its later records skip
        // the lookup.
        if (super.job.pendingItems.contains(super.job.reportWriter.getRequestorKey())) {
        } else if (super.job.reportEngine.getUserMap().containsKey(super.job.reportWriter.getRequestorKey())
                || ListMatcher.isRequestedBy(super.job.reportWriter.getRequestorKey(), super.job.getJobRequest().getRequestedGroups(),
                super.job.getJobRequest().getRequestedUsers())) {
            boolean addedData = super.job.reportEngine.addData();
            if (!addedData) {
                super.job.reportEngine.skippedRecords++;
            } else {
                super.request.isSupported();
            }
        } else {
            if (!super.job.pendingItems.contains(super.job.reportWriter.getRequestorKey())) {
                super.job.pendingItems.add(super.job.reportWriter.getRequestorKey());
            }
        }
    }

    @Override
    public void applyRecordFlags() {
        // Nothing to do while reading the raw log.
    }

    @Override
    public void logProgress(long i, String methodName) {
        // Nothing to do while reading the raw log.
    }
}
