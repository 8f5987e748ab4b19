package wc.browser.administration.jobqueue;

import java.util.List;
import java.util.Map;

import unnamed.ArrayDataRequest;
import unnamed.BrowserPage;
import unnamed.HttpMessage;
import unnamed.Job;
import unnamed.JobLabels;
import unnamed.RequestEncoder;
import unnamed.WebApplication;
import unnamed.XmlUtil;

import wc.utils.array.array;
import wc.utils.array.arrayData;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.wfw.wfwPage;

/**
 * Hidden data frame of the job queue viewer. It lists the jobs of this server (and, on a primary,
 * those its secondaries send back for the same page) in the display frame's viewerbody div, with a
 * check box named for the selected jobs ("server id_job id") on each job that can still be removed,
 * and reloads itself until the display frame pauses it (stopReload/resumeReload). A request from an
 * array member gets the list alone; "currently idle" in it tells that no job runs here.
 */
public class browserJobQueueViewerHidden extends BrowserPage
{
	private static final String className = "browserJobQueueViewerHidden";

	public browserJobQueueViewerHidden()
	{
	}

	public browserJobQueueViewerHidden( WebApplication context )
	{
		super.context = context;
		super.page = new wfwPage();
	}

	/** The table of this server's jobs, in the columns of the job queue screen. */
	private String buildJobs() throws InterruptedException
	{
		arrayData local = array.getInstance().localGet();
		List<Job> jobs = jobQueue.getInstance().getAllJobs();
		StringBuffer data = new StringBuffer();
		// The server's name heads its list only when the array has more than one member, which
		// keeps the lists of several servers apart.
		if( array.getInstance().sizeGet() > 1 )
			data.append( "<B>" + XmlUtil.escape( local.uniqueNameGet() ) + "</B><BR>" );
		if( jobQueue.getInstance().getCurrentRunningData() == null )
			data.append( "The job queue is currently idle.<BR>" );
		data.append( "<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0 WIDTH=100% CLASS=body1>" );
		data.append( "<TR><TH></TH><TH ALIGN=LEFT>#</TH><TH ALIGN=LEFT>Priority</TH><TH ALIGN=LEFT>Type</TH>" +
			"<TH ALIGN=LEFT>Description</TH><TH ALIGN=LEFT>Progress</TH><TH ALIGN=LEFT>Owner</TH></TR>" );
		String[] priorities = { "High", "Medium", "Low" };
		for( int j = 0; j < jobs.size(); j++ )
		{
			Job job = jobs.get( j );
			data.append( "<TR><TD>" );
			// Only jobs that are still queued and not canceled can be selected for removal.
			if( !job.isCanceled() && job.isQueued() )
				data.append( "<INPUT TYPE=checkbox NAME=" + super.context.cgiParser.checkboxNameGet() +
					" VALUE=" + local.uniqueNameGet() + "_" + job.getId() + ">" );
			// The priority indexes priorities directly, so it must be 0, 1 or 2. The # column
			// counts from 1.
			data.append( "</TD><TD>" + (j + 1) + "</TD><TD>" + priorities[ job.getPriority() ] +
				"</TD><TD>" + XmlUtil.escape( job.getType() ) +
				"</TD><TD>" + XmlUtil.escape( job.getDescriptionWithDependencies() ) +
				"</TD><TD>" + (job.isStarted() ? job.getPercentComplete() + "%" : "Queued") +
				"</TD><TD>" + XmlUtil.escape( job.getOwner() != null ? job.getOwner() : JobLabels.systemLabel() ) +
				"</TD></TR>" );
		}
		data.append( "</TABLE><BR>" );
		return data.toString();
	}

	@Override
	public String getContent()
	{
		StringBuffer jobs = new StringBuffer();
		// A member request gets the bare list, which the primary appends to its own.
		boolean memberRequest = super.context.threadData.getRequest().hasSwitchRequest();
		try
		{
			jobs.append( buildJobs() );
			if( !memberRequest && array.getInstance().hasSecondaries() )
			{
				ArrayDataRequest request = new ArrayDataRequest( array.getInstance().arraysGet(),
					RequestEncoder.jobQueueRequest() );
				request.run();
				for( Object o : request.getResponses().entrySet() )
				{
					Map.Entry e = (Map.Entry) o;
					// Only members whose state is ok are shown, and only the first message of each
					// answer is used.
					if( ((arrayData) e.getKey()).isOk() )
						jobs.append( ((HttpMessage) ((List) e.getValue()).get( 0 )).getContentString() );
				}
			}
		}
		catch( InterruptedException e )
		{
			// After an interruption, whatever was built so far is still shown.
			if( logging.getInstance().perrReady() )
				logging.getInstance().perrStackTrace( className, "build", e );
		}
		if( memberRequest )
			return jobs.toString();
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled again. This lets the list sit in a JavaScript string: a"b\c becomes
		// a\"b\\c. Newlines are dropped.
		String list = jobs.toString().replace( "\\", "\\\\" ).replace( "\"", "\\\"" ).replace( "\n", "" );

		StringBuffer buffer = new StringBuffer();
		super.context.responseHeaders.setHtml( super.context.getServerVersion(), true, false );
		super.page.set( super.context.getProductName(), super.context.getProductType() );
		super.page.builtBySet( getClass(), className, "build" );
		buffer.append( super.page.buildHiddenFrameHeader() );
		buffer.append( "\n<SCRIPT LANGUAGE=\"JavaScript1.2\">\n" );
		buffer.append( "var reloadTimer = null;\n" );
		buffer.append( "function stopReload()\n{\n\tif( reloadTimer ) clearTimeout( reloadTimer );\n\treloadTimer = null;\n}\n" );
		// While not paused, the frame reloads every 5000 ms.
		buffer.append( "function resumeReload()\n{\n\tstopReload();\n\treloadTimer = setTimeout( \"location.reload( true );\", 5000 );\n}\n" );
		buffer.append( "function setViewerData()\n{\n\tvar obj = parent.display.document.getElementById( \"viewerbody\" );\n" );
		buffer.append( "\tif( obj )\n\t{\n\t\tobj.innerHTML = \"" + list + "\";\n" );
		// A paused display (state Restart) keeps the list as it is until it resumes the reload.
		buffer.append( "\t\tif( parent.display.state != \"Restart\" ) resumeReload();\n" );
		// If the display frame has no viewerbody yet, the script tries again every 500 ms.
		buffer.append( "\t}\n\telse\n\t{\n\t\tsetTimeout( \"setViewerData();\", 500 );\n\t}\n}\n" );
		buffer.append( "var DONE='true';\n" );
		buffer.append( "</SCRIPT>\n" );
		buffer.append( "<BODY BGCOLOR=white onLoad=\"setViewerData();\">" );
		buffer.append( "<CENTER><BR><BR><BR><BR><BR><BR>This is a hidden \"data\" frame.</CENTER>" );
		buffer.append( "</BODY>\n</HTML>\n" );
		return buffer.toString();
	}

	@Override
	public boolean isEnabled()
	{
		return (true);
	}

	@Override
	public boolean isCacheable()
	{
		// The list changes as the queue runs, so it is built again on every request.
		return (false);
	}
}
