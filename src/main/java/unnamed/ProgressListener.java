/*
 * Progress callback that copies the absolute "bytesRead" and "bytesTotal" attributes into the
 * task's estimatedTime and processedBytes, then recomputes the percent and pushes it to the job
 * and sink.
 */
package unnamed;

public class ProgressListener implements ParseCallback {

	private ReportJob task = null;
	private ReportWriter sink = null;
	private Job job = null;
	
	public ProgressListener(ReportWriter sink, Job job, ReportJob task) {
		this.sink = sink;
		this.job = job;
		this.task = task;
	}
	
	public void onRecord(ProgressEvent event) {
		// Both attributes must be present as Long values; a missing one throws on unboxing.
		this.task.estimatedTime = (Long)event.getAttributes().get("bytesRead");
		this.task.processedBytes = (Long)event.getAttributes().get("bytesTotal");
		this.task.setPercentCompleted( (int)DateFormatter2.percent(this.task.estimatedTime, this.task.processedBytes) );
		job.setPercentComplete(this.task.getPercentCompleted());
		sink.setPercent(this.task.getPercentCompleted());
	}

	public void onFinished(boolean success, ParseCallback.ParseStatus status, ProgressEvent event) {
		sink.updateTiming(task);
	}
}
