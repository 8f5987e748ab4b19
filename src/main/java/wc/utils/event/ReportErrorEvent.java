package wc.utils.event;

import java.io.File;

import unnamed.ParseCallback;
import unnamed.ProgressEvent;

/**
 * WCEvent that is fired off when reporting encounters a processing error.
 */
public class ReportErrorEvent implements WCEvent {

    private ParseCallback.ParseStatus outcome;
    private ProgressEvent data;
    private File file;
    private String reportName;
    private String reportEmailBody;

    /**
     * @return the outcome
     */
    public ParseCallback.ParseStatus getOutcome() {
        return outcome;
    }

    /**
     * @param outcome the outcome to set
     */
    public void setOutcome(ParseCallback.ParseStatus outcome) {
        this.outcome = outcome;
    }

    /**
     * @return the data
     */
    public ProgressEvent getData() {
        return data;
    }

    /**
     * @param data the data to set
     */
    public void setData(ProgressEvent data) {
        this.data = data;
    }

    /**
     * @return the file
     */
    public File getFile() {
        return file;
    }

    /**
     * @param file the file to set
     */
    public void setFile(File file) {
        this.file = file;
    }

    /**
     * @return the reportName
     */
    public String getReportName() {
        return reportName;
    }

    /**
     * @param reportName the reportName to set
     */
    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    /**
     * @return the reportEmailBody
     */
    public String getReportEmailBody() {
        return reportEmailBody;
    }

    /**
     * @param reportEmailBody the reportEmailBody to set
     */
    public void setReportEmailBody(String reportEmailBody) {
        this.reportEmailBody = reportEmailBody;
    }
}
