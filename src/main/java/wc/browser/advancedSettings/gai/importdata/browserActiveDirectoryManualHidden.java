package wc.browser.advancedSettings.gai.importdata;

import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DivUpdateBody;
import unnamed.WarningMessageLabel;

import wc.utils.ad.adManager;
import wc.utils.ad.jobQueueDataAd;
import wc.utils.jobqueue.jobQueue;
import wc.utils.wfw.wfwPage;

/**
 * Screen that comes up when user is processing the import of Active Directory
 * users and groups
 */
public class browserActiveDirectoryManualHidden 
    extends		BrowserPage 
{

	/**
	 * construct the web page description
	 */
	public		browserActiveDirectoryManualHidden() {}
	/**
	 * construct the web page description using specified context
	 * 
	 * @param context description of page with parsed cgi data
	 */
	public		browserActiveDirectoryManualHidden( WebApplication context )
	{ super.context = context; initComponents(); }
	
	/**
	 * build the data web page
	 * 
	 * @return HTML for the data page
	 */
	@Override
	public String	getContent()
	{
		final String	methodName = "buildDefault";
		
        // The status must be loaded first, because message and succeeded are written into the
        // script below.
        loadImportStatus();
		
		final StringBuffer	buffer = new StringBuffer();
		
		page = new wfwPage();
		page.set( context.getProductName(), context.getProductType() );
		page.builtBySet( getClass(), PAGE_NAME, methodName );
		
		buffer.append( page.buildHiddenFrameHeader() ).append( "\n" );
		buffer.append( "<SCRIPT LANGUAGE=\"JavaScript1.2\">" ).append( "\n" );

		buffer.append( "function sleep()" ).append( "\n" );
		buffer.append( "{" ).append( "\n" );
		// The script reloads this frame every 500 ms, and each reload asks the server for the
		// current job state again.
		buffer.append( "\tsetTimeout ( \"update()\", 500 );");
		buffer.append( "}" ).append( "\n" );

		buffer.append( "function update()" ).append( "\n" );
		buffer.append( "{" ).append( "\n" );
		buffer.append( "\tlocation.reload(true);" ).append( "\n" );		
		buffer.append( "}" ).append( "\n" );

		buffer.append( "function setResults()" ).append( "\n" );
		buffer.append( "{" ).append( "\n" );

		buffer.append( "\tvar obj = " ).append( "parent.display.document.getElementById ( \"DOWNLOAD_TEST\" );" ).append( "\n" );
		buffer.append( "\tif ( obj )" ).append( "\n" );
		buffer.append( "\t{" ).append( "\n" );		
		// The message is inserted inside single quotes in the script. A message holding a single
		// quote or a line break would end the string early.
		buffer.append( "\t\tobj.innerHTML = '" ).append( message ).append( "';" ).append( "\n" );
		buffer.append( "\t}" ).append( "\n" );
		// While the job runs (succeeded is true), the frame always reschedules itself. When the
		// job is finished or failed, it reschedules only if the display element is missing, so
		// polling stops once a final message is shown.
		if ( succeeded )
		{
			buffer.append( "\tsleep();" ).append( "\n" );
		}
		else
		{
			buffer.append( "\telse" ).append( "\n" );
			buffer.append( "\t{" ).append( "\n" );
			buffer.append( "\t\tsleep();" ).append( "\n" );
			buffer.append( "\t}" ).append( "\n" );					
		}
		buffer.append( "}" ).append( "\n" );
		
		buffer.append( "var DONE='true';" ).append( "\n" );
		buffer.append( "</SCRIPT>" ).append( "\n" );
		buffer.append( "<BODY BGCOLOR=white" );
		buffer.append( " onLoad=\"setResults();" );
		buffer.append( "\">" );
		buffer.append( "<CENTER><BR><BR><BR><BR><BR><BR>");
		buffer.append( "This is a hidden \"data\" frame."); 
		buffer.append( "</CENTER>" );
		buffer.append( "</BODY>" ).append( "\n" );
		buffer.append( "</HTML>" ).append( "\n" );
		
		return( buffer.toString() );	
	}

	
	/**
	 * is this command allowed for the authenticated user
	 * 
	 * @return true if the user is an admin
	 */
	@Override
	public boolean	isEnabled()
	{ return( context.threadData.getSession().getUser().isAdmin() ); }

	/**
	 * initialize the web components for this page
	 */
	private void	initComponents()
	{
		header = new DivUpdateBody();
	}	
	
	/**
	 * extract the status of the import process, starting the import job if none is running
	 */
	private void	loadImportStatus()
	{
		final String		methodName = "getData";

		// With no Active Directory configurations, no job is queued and a fixed notice is shown
		// instead.
		if ( adManager.getInstance().configsGet().size() > 0 )
		{
			message = "Importing Users from Active Directory Configurations. Please Wait ...";
			succeeded = true;

			final Object				object = context.threadData.getSession().getAttribute( "adimport" );
			
			// No job in the session means this hidden page starts one itself. So loading the
			// frameset alone starts an import.
			if ( object == null )
			{
				final jobQueueDataAd	job = new jobQueueDataAd( context.threadData.getSession().getUser().usernameGet() );
				
				jobQueue.getInstance().enqueue( job, true );
				
				context.threadData.getSession().setAttribute( "adimport", job );		
			}
			else if ( object instanceof jobQueueDataAd )
			{
				final jobQueueDataAd	job = ( jobQueueDataAd ) object;

				if ( job.canceledGet() )
				{
					// The attribute is removed once the job is canceled or done, so the next visit
					// can start a fresh import.
					context.threadData.getSession().removeAttribute( "adimport" );

					message = "Import Job Was Canceled";
					succeeded = false;
				}
				else if ( job.doneGet() )
				{
					context.threadData.getSession().removeAttribute( "adimport" );
					
					message = "Users have been imported.  <A HREF=\"/reports/policy/groupsandids/index.html\">Click here</A> to verify your Groups and IDs.";
					// succeeded is false here even on success. The flag only means "keep polling",
					// and a completed job ends polling.
					succeeded = false;
				}
			}
		}
		else
		{
			timeField = new WarningMessageLabel();
			timeField.configure( "No users have been imported. You do not have any Active Directory configurations set up." );
			message = timeField.buildLabelHtml();
			succeeded = false;
		}
	}

	/** screen name for logging and debugging */
	private static final String		PAGE_NAME = "browserActiveDirectoryManualHidden";

	/** saved text from import job */
	private String				    message = null;
	/** import job is still running */
	private boolean				    succeeded = true;
	/** job is done, succeeded or failed */
	private boolean				    finished = false;
}
