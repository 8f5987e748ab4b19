/*
 * Progress callback that adds each event's growth in the "bytesRead" attribute to the task's
 * estimatedTime, recomputes the task percent from that and processedBytes, and pushes it to the
 * job and sink.
 */
package unnamed;

public class DeltaProgressListener implements ParseCallback {

	private ReportJob task = null;
	private ReportWriter sink = null;
	private Job job = null;
	private long lastBytesRead = 0;
	
	public DeltaProgressListener(ReportWriter sink, Job job, ReportJob task) {
		this.sink = sink;
		this.job = job;
		this.task = task;
	}
	
	public void onRecord(ProgressEvent event) {
		// With lastBytesRead at 300 and an event reporting 500, estimatedTime grows by 200; the
		// attribute must be a Long or the cast throws.
		this.task.estimatedTime += (Long)event.getAttributes().get("bytesRead") - lastBytesRead;
		lastBytesRead = (Long)event.getAttributes().get("bytesRead");
		this.task.setPercentCompleted( (int)DateFormatter2.percent(this.task.estimatedTime, this.task.processedBytes) );
		job.setPercentComplete(this.task.getPercentCompleted());
		sink.setPercent(this.task.getPercentCompleted());
	}

	public void onFinished(boolean success, ParseCallback.ParseStatus status, ProgressEvent event) {
		sink.updateTiming(task);
	}
}
