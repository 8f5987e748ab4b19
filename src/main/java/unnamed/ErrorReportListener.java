/*
 * Reports failed parses: for any failure except STOPPED_EARLY, onFinished queues a
 * ReportErrorEvent on the shared event thread carrying the outcome, the progress data, and the
 * report file, name and email body given at construction.
 */
package unnamed;

import java.io.File;

import wc.utils.event.ReportErrorEvent;
import wc.utils.event.WCEventThread;

public class ErrorReportListener implements ParseCallback {
	
	private File reportFile;
	private String reportName;
	private String reportEmailBody;

	public ErrorReportListener(File reportFile, String reportName, String reportEmailBody) {
		this.reportFile = reportFile;
		this.reportName = reportName;
		this.reportEmailBody = reportEmailBody;
	}

	/**
	 * Per-record progress is ignored, so only the final outcome can trigger a report.
	 */
	@Override
	public void onRecord(ProgressEvent progress) { }
  
	@Override
	public void onFinished(boolean success, ParseCallback.ParseStatus outcome, ProgressEvent progress) {
		if(!success && !outcome.equals(ParseCallback.ParseStatus.STOPPED_EARLY)) {
			// queue an error report event for the event thread to handle
			ReportErrorEvent event = new ReportErrorEvent();
			event.setOutcome(outcome);
			event.setData(progress);
			event.setReportName(reportName);
			event.setReportEmailBody(reportEmailBody);
			event.setFile(reportFile);
			if(!WCEventThread.getInstance().queueEvent(event)) {
			}
		}
	}
}
