/*
 * Serves as the common SAX handler for the report, import and time-frame readers. Every start tag
 * is passed to the subclass's handleElement, while document start and end are only logged with the
 * file name. The public fields hold the job being built, the request and the file name. Subclasses
 * fill the job's report writer for one record, then call applyRecordFlags and logProgress, which
 * read and change that same writer and job.
 */
package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;

/**
 * Base class for the various SAX Handler classes.
 */

public abstract class BaseContentHandler extends DefaultHandler {

    private static final String CLASSNAME = "contentHandlerMaster";
    /**
     * Can be null when a subclass passes none, as the time-frame handler does. applyRecordFlags
     * and logProgress dereference it, so such a subclass overrides both.
     */
    public ReportJob job;
    public QueryMaster request;
    public String fileName;

    public BaseContentHandler(String fileName, QueryMaster qm, ReportJob processJob) {
        this.fileName = fileName;
        this.request = qm;
        this.job = processJob;
    }

    /**
     * Receive notification of the beginning of the document.
     */
    @Override
    public void startDocument() {
        if (logging.getInstance().pmedReady()) {
            logging.getInstance().pmed(CLASSNAME, "startDocument", "Starting to read xml file(" + fileName + ")");
        }
    }

    /**
     * Receive notification of the end of the document.
     */
    @Override
    public void endDocument() {
        if (logging.getInstance().pmedReady()) {
            logging.getInstance().pmed(CLASSNAME, "endDocument", "Completed reading xml file(" + fileName + ")");
        }
    }

    /**
     * Receive notification of the beginning of an element.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Every element is handed over, whatever its name; deciding which elements are records is
        // left to the subclass.
        handleElement(uri, localName, qName, attributes);
    }

    public void applyRecordFlags() {
        // The URL's own category is looked up apart from the writer's category index, so the two
        // flag groups below can come from different categories for one record.
        int urlId = listhackInterface.getInstance().getCategoryIndexForUrl(this.job.reportWriter.getUrl());

        if (this.job.reportWriter.getCategoryIndex() == listhackInterface.getInstance().getBannerAdsIndex()) {
            this.job.reportWriter.setBannerAd();
        } else if (this.job.reportWriter.getCategoryIndex() == listhackInterface.getInstance().getPushIndex()) {
            this.job.reportWriter.setPush();
        }

        // Runs independently of the banner/push check above, so one record can get, say, both the
        // banner-ad and the multimedia flag. The default flag is set only when neither multimedia
        // nor download matched.
        if (urlId == (listhackInterface.getInstance().getMultimediaIndex())) {
            this.job.reportWriter.setMultimedia();
        } else if (urlId == (listhackInterface.getInstance().getDownloadsIndex())) {
            this.job.reportWriter.setDownload();
        } else if (this.job.reportWriter.needsDefaultFlag()) {
            this.job.reportWriter.setDefaultFlag();
        }
    }

    /**
     * Does work only while pmin logging is on and the job is paused. It resumes the job, logs the
     * requestor, the totals and the progress (with i as the number of records parsed), then resets
     * the request state and logs memory use.
     */
    public void logProgress(long i, String methodName) {
        if (logging.getInstance().pminReady()) {
            if (this.job.isPaused()) {
                this.job.resume();
                this.job.reportWriter.logCallResult(true, methodName, "noinputline");
                logging.getInstance().pmin(CLASSNAME, methodName, "->Requestor(" + this.job.getJobRequest().getRequestor() + ")");
                logging.getInstance().pmin(CLASSNAME, methodName, "->IDs(" + this.job.processedCount + "),Visits:("
                        + this.job.reportEngine.getTotals().getVisits() + ")," + "Bytes:("
                        + (long) this.job.reportEngine.getTotals().getBytes() + ")");
                logging.getInstance().pmin(CLASSNAME, methodName, "->Time to Create Report(" + this.job.elapsedTime
                        + "),Percent Completed(" + this.job.getPercentCompleted() + "),Current Xml Records Read(" + this.job.estimatedTime + "),Total Xml Records To Read(" + this.job.processedBytes + ")");
                logging.getInstance().pmin(CLASSNAME, methodName, "->Total XML data records parsed(" + i + ")");
                this.request.resetState();
                SystemUtils.logMemory();
            }
        }
    }

    public abstract void handleElement(String uri, String localName, String qName, Attributes attributes) throws SAXException;
}
