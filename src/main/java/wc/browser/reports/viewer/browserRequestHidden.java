package wc.browser.reports.viewer;

import java.util.Hashtable;

import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.OkMessageLabel;
import unnamed.ErrorMessageLabel;
import unnamed.ReportStrings;
import unnamed.StringUtil;
import unnamed.WarningMessageLabel;
import unnamed.DateFormatter2;
import unnamed.WebApplication;

import wc.cf.server.cfsJobRequestData;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.wfw.wfwPage;

/**
 * browserRequestHidden service for Report Viewer
 * <hr>
 * wc.browser.reports.viewer.<b>browserRequestHidden</b>
 * <ul>
 * <li>The essential investigation being performed is an interrogation
 * of the job queue to determine if the job is still active, still queued,
 * or completed.</li>
 * <li>The response update, if any, modifies the message in the
 * display frame.</li>
 * </ul>
 * <hr>
 * 
 */
public class browserRequestHidden 
	extends
		BrowserPage
{
	private static final String className		= "browserRequestHidden";
	
	private long reportId						= -1;
	private	StringBuffer scriptCommands			= null;
	private boolean stillRunning				= false;
	private Hashtable<String, String> queryParams			= null;


	/**
	 * Default public constructor.
	 */
	public browserRequestHidden( ) {
		super();
	} // browserRequestHidden()


	/**
	 * Public constructor with the web application context.
	 * @param context Web application context object.
	 */
	public browserRequestHidden(	WebApplication context ) {
		super();
		super.context	= context;
		
		initHelpers();
		
		queryParams		= new Hashtable<String, String>();
	} // browserRequestHidden(WebApplication)


	/**
	 * Instantiate helper classes.
	 */
	private void initHelpers() {
	
		page			= new wfwPage();
		
		selector	= new DataLabel();

		dateField	= new OkMessageLabel();
		
		timeField	= new WarningMessageLabel();
		
		counter = new ErrorMessageLabel();
	} // initHelpers()


	/**
	 * Parses the query string for arguments.
	 */
	public void parseQuery() {
		
		// The table is reused across calls, so it is cleared first to drop values from a previous
		// query.
		queryParams.clear();

		// The query is read from the request's job key rather than from the CGI parser, after
		// special characters are replaced.
		final String queryString		=
			StringUtil.replaceCgiSpecialCharacters(
				context.threadData.getCurrentRequest().getQuery() );

		if( queryString != null ) {

			if( logging.getInstance().pdebugReady() ) {
				logging.getInstance().
					pdebug( className, "parseArgs", "Query("+queryString+")" );
			} // if

			final String[] argSplit1	= queryString.split( "&" );
			
			for( int i=0; i < argSplit1.length; i++ ) {

				// Need to additionally split each argument along equal sign
				if( argSplit1[i] != null ) {

					// The limit of 2 keeps any later '=' inside the value, so "a=b=c" gives key
					// "a" and value "b=c".
					final String[] argSplit2	= argSplit1[i].split("=", 2);

					if( ((argSplit2.length == 2) && (argSplit2[0] != null) && (argSplit2[1] != null)) ) {
						// Arguments have been split based on '=' separation
						String arg			= queryParams.get( argSplit2[0] );
						
						if( arg == null ) {
							queryParams.put( argSplit2[0], argSplit2[1] );
						} else {
							// A repeated key keeps every value, joined by commas, so "jhc=1&jhc=2"
							// gives "1,2" and the later number parse then falls back.
							queryParams.put( argSplit2[0], arg+","+argSplit2[1] );
						}
					} // if
				} // if
			} // for
		} // if
	} // parseQuery()


	/**
	 * Processes the query string arguments. Currently, the following arguments
	 * are supported:
	 * <ul>
	 * <li>jhc:	Job hash code</li>
	 * <li>cancel:	Flag for cancel request</li>
	 * </ul>
	 */
	private void processRequest() {

		parseQuery();

		this.scriptCommands	= new StringBuffer();

		// Check for cancel request
		if( queryParams.get( "cancel" ) == null ) {

			// The position is -1 when the job is neither queued nor running, 0 when it is running,
			// and above 0 for its place in the queue; a missing or unparseable "jhc" is looked up
			// as -1.
			final int jobpos	=
				jobQueue.getInstance().
					isReportEnqueued( 
						DateFormatter2.parseInt( 
							-1, queryParams.get("jhc") ) );
				
			if( jobpos == -1 ) {
				// Job is not queued and is not currently running. Process has completed.
				stillRunning	= false;
				final cfsJobRequestData job		= 
					(cfsJobRequestData)context.threadData.getSessionStore().get(
						queryParams.get("jhc") );

				// An empty report file name counts as a failed job, and so does a missing session
				// entry.
				if( (job != null) && (job.reportFilenameGet().equals("") == false) ) {

					// A reportId other than -1 is what makes getContent emit the redirect to the
					// finished report.
					reportId		= job.reportIdGet();
					
					// Now retrieve the report
					selector.configure( "Report created. Now retrieving." );
					
					// Each branch builds a quoted JavaScript string literal followed by ';'
					// because the text is appended directly after "obj.innerHTML = "; label HTML
					// containing a single quote would break that literal.
					scriptCommands.append( "'" ).append( selector.buildLabelHtml() ).append( "'" ).append( ";" );
				} else {

					counter.configure( 
						"ERROR: There was a problem submitting your report."  );
					
					scriptCommands.append( "'" ).append( counter.buildLabelHtml() ).append( "'" ).append( ";" );
				} // if

				// Jobs (requests) are removed when completed
	            context.threadData.getSessionStore().
	  	              	remove(queryParams.get("jhc"));

			} else if( jobpos > 0 ) {

				stillRunning	= true;
				// Job is still queued but is not currently running. Process has not started.
				selector.configure("Other jobs are running. Your report is currently number "+jobpos+" in the job queue.");
				
				scriptCommands.append( "'" ).append( selector.buildLabelHtml() ).append( "'" ).append( ";" );
			
			} else {
				stillRunning	= true;
				// Job is currently running.
				scriptCommands.append( ReportStrings.getStylesheet((context.sessionManager.scheduler.getStatusMessage()),
																	"") );
			} // if

		} else {
			
			final cfsJobRequestData job		=
				(cfsJobRequestData)context.threadData.getSessionStore().get( queryParams.get("jhc") );

			// A cancelled request clears the message so the emitted assignment stays complete.
			scriptCommands.append( "''" ).append( ";" );
			
			if( job != null ) {

				// As in the display page, only a running job (position 0) is cancelled before it
				// is removed from the queue.
				if( jobQueue.getInstance().
							isReportEnqueued( job.hashCode() ) == 0 ) {
					job.cancelRequest();
				} // if
				
				int[] jobIds	= { job.getJobId() };

				try {

					jobQueue.getInstance().
						removeJobs( jobIds );
	
					context.threadData.getSessionStore().
	  	                remove(queryParams.get("jhc"));
	
				} catch( InterruptedException ie ) {

					if( logging.getInstance().perrReady() ) {
						logging.getInstance().
							perr(	className, "getData", 
								"ERROR: Unable to cancel jobs ("+jobIds.toString()+")" );
					} // if

					if( logging.getInstance().perrReady() ) {
						logging.getInstance().perrStackTrace( className, "getData", ie );
					} // if
				} // try
			} // if
		} // if
	} // processRequest()


	/**
	 * Overrides the parent's getContent() method and includes content
	 * specific to this page.
	 * @return String
	 */
	@Override
	public String getContent() {

		this.processRequest();

		// Initialize return object
		StringBuffer buffer		= new StringBuffer();

		try {

			// Set content headers 
			context.responseHeaders.
				
				setHtml(
					context.getServerVersion(), true,
					false );

			// HTML Header
			page.set( 
				context.getProductName(), context.getProductType() );

			page.builtBySet( 
				getClass(), this.className, "build" );

			// "Data" sub-frame header
			buffer.
				append( page.buildHiddenFrameHeader() ).
					append( "\n" );

			// Initialize display and call Javascript update method
			buffer.
				append( "<SCRIPT LANGUAGE=\"JavaScript1.2\">" ).
					append( "\n" );

			buffer.
				append( "function sleep()" ).
					append( "\n" );

			buffer.
				append( "{" ).
					append( "\n" );

			// Each poll waits 750 ms and then reloads this hidden frame, which reruns
			// processRequest for a fresh queue position.
			buffer.
				append( "\tsetTimeout ( \"update()\", 750 );" ).
					append( "\n" );

			buffer.
				append( "}" ).
					append( "\n" );

			buffer.
				append( "function update()" ).
					append( "\n" );

			buffer.
				append( "{" ).
					append( "\n" );

			buffer.
				append( "\tlocation.reload(true);" ).
					append( "\n" );

			buffer.
				append( "}" ).
					append( "\n" );

			buffer.
				append( "function setReportInformation()" ).
					append( "\n" );

			buffer.
				append( "{" ).
					append( "\n" );

			buffer.
				append( "\tvar obj = " );

			buffer.
				append( "parent.display.document.getElementById ( \"" );
			
			buffer.
				append( "REPORTBODY" );
			
			buffer.
				append( "\" );" );
			
			buffer.
				append( "\n" );
			
			buffer.
				append( "\tif ( obj )" );
			
			buffer.
				append( "\n" );
			
			buffer.
				append( "\t{" );
			
			buffer.
				append( "\n" );
			
			buffer.
				append( "\t\tobj.innerHTML = ");
			
			buffer.
				append( this.scriptCommands );
			
			// Only while the job is queued or running is the next poll scheduled; otherwise
			// polling stops after this update.
			if( this.stillRunning == true ) {

				buffer.
					append( "\n" );
				
				buffer.
					append( "\t\tsleep();" );

			} else {
				
				// Only on success are the email field and Submit button disabled, the unload
				// prompt turned off, and the parent sent to the report after 2000 ms.
				if( reportId != -1 ) {
	
					buffer.
						append( "\n" );
					
					buffer.
						append( "\t\tparent.display.document.Form1.email.disabled=true;" );
					
					buffer.
						append( "\n" );
					
					buffer.
						append( "\t\tparent.display.document.Form1.Submit.disabled=true;" );
	
					buffer.
						append( "\n" );
					
					buffer.
						append( "\t\tparent.setBeforeUnload(false);" );
					
					buffer.
						append( "\n" );
					
					buffer.
						append( "\t\tsetTimeout( \"parent.location.replace('/reports/viewer/request?rid=" );					
						buffer.
							append( this.reportId );
					
					buffer.
						append( "')\", 2000);" );
				} // if
			} // if
			
			buffer.
				append( "\n" );
			
			// If the display frame has no REPORTBODY element yet, the script polls again instead
			// of stopping.
			buffer.
				append( "\t}" +
						"else" +
						"\n" + 
						"\t{" + 
						"\n" +
						"\t\tsleep();" +
						"\n" +
						"\t}" + 
						"\n" + "}" + "\n" );

			// DONE is set to 'true' on a normal page and to '&nbsp;' on the error page, so the two
			// can be told apart.
			buffer.
				append( "var DONE='true';" + "\n" +
						"</SCRIPT>" + 
						"\n" +
						"<BODY BGCOLOR=white" );

				buffer.
					append( " onLoad=\"setReportInformation();" );

			buffer.
				append( "\">" );

			// Frame content
			buffer.
				append( "<CENTER><BR><BR><BR><BR><BR><BR>" ).
					append( "This is a hidden \"data\" frame." ).
						append( "</CENTER>" );
		
			buffer.
				append( "</BODY>" ).
					append( "\n" );
		
			buffer.
				append( "</HTML>" ).
					append( "\n" );
		
		} catch( Exception e ) {
			
			// On any failure the partly built output is dropped and a bare frame without the
			// polling script is returned, so polling stops.
			if( logging.getInstance().perrReady() ) {
				logging.getInstance().perrStackTrace( className, "build", e );
			} // if

			// Initialize return object
			buffer		= new StringBuffer();

			// HTML Header
			page.set( 
				context.getProductName(), context.getProductType() );

			page.builtBySet( 
				getClass(), this.className, "build" );

			// "Data" sub-frame header
			buffer.
				append( page.buildHiddenFrameHeader() ).
					append( "\n" );
		
			buffer.
				append( "<SCRIPT LANGUAGE=\"JavaScript1.2\" TYPE='text/javascript'>" ).
					append( "\n" );

			buffer.
				append( "var DONE='&nbsp;';" ).
					append( "\n" );
			
			buffer.
				append( "</SCRIPT>" ).
					append( "\n" );
		
			buffer.
				append( "<BODY BGCOLOR=white>" );

			// Frame content
			buffer.
				append( "<CENTER><BR><BR><BR><BR><BR><BR>" ).
					append( "This is a hidden \"data\" frame." ).
						append( "</CENTER>" );

			buffer.
				append( "</BODY>" ).
					append( "\n" );

			buffer.
				append( "</HTML>" ).
					append( "\n" );
		} // try
		
		return buffer.toString();
	} // getContent()


	/**
	 * Checks that the application is authorized for use. Some web 
	 * pages will not be enabled if the trial license period has expired.
	 * @return boolean
	 */
	@Override
	public boolean isEnabled( ) {
		return( context.config.licenseFeatures.isTrialExpired() == false );
	} // isEnabled()

} // browserRequestHidden
