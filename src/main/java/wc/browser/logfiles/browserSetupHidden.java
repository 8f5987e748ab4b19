package wc.browser.logfiles;

import unnamed.BrowserPage;
import unnamed.OkMessageLabel;
import unnamed.ProxyType;
import unnamed.Job;
import unnamed.LogfileSearchJob;
import unnamed.ReportStrings;
import unnamed.WarningMessageLabel;
import unnamed.JobLabels;
import unnamed.WebApplication;

import wc.utils.jobqueue.jobQueue;
import wc.utils.wfw.wfwPage;

/**
 * Page for updating the hidden frame used by the Logfile setup and configuration processor.
 *
 */
public class browserSetupHidden extends BrowserPage
{

	//
	//	instance data

	/** The descriptive text for the status. */
	private String statusText;

	/** the file currently being checked */
	private String currentFile;

	/** the Number of valid files that have been checked. */
	private int validCount;

	/** the Number of invalid files that have been checked. */
	private int invalidCount;

	/** the total Number of files that have been checked. */
	private int checkedCount;

	/** the total Number of files remaining to be checked. */
	private int remainingCount;


	/** The progress of the validation in percent. */
	private int progressPercent;

	/** Flag indicating if the the entire process has been completed. */
	private boolean completed;


	//
	//	class data

	/** class name */
	private final static String pageName = "browserSetupHidden";


	//
	//	constructors

	/**
	 * Default constructor.
	 */
	public browserSetupHidden()
	{
		// A value of -1 marks a count as not yet known; getContent skips the valid and invalid
		// updates while they stay -1.
		this.statusText		= "";
		this.currentFile	= "";
		this.validCount		= -1;
		this.invalidCount	= -1;
		this.checkedCount	= -1;
		this.remainingCount	= -1;
		this.progressPercent= -1;
		this.completed		= false;
	}

	/**
	 * Constructor that accepts the WebApplication object.
	 *
	 * @param applicationBrowserSetupAccess  The WebApplication object.
	 */
	public browserSetupHidden( WebApplication applicationBrowserSetupAccess )
	{
		// Runs the default constructor first so every status field starts at its unset value.
		this();
		super.context = applicationBrowserSetupAccess;
		initialize3();
	}

	/**
	 * Method to initialize the members.
	 */
	private void initialize3()
	{
		page	=	new wfwPage();
		timeField	=	new WarningMessageLabel();
		dateField	=	new OkMessageLabel();
	}

	/**
	 * Method for updating the status instance data members.
	 */
	private void updateStatus()
	{
		LogfileSearchJob	runObj;

		// The session's run data must be a LogfileSearchJob, or the cast throws
		// ClassCastException.
		runObj = (LogfileSearchJob)context.threadData.getSession().getRunData();

		Job	j = jobQueue.getInstance().getCurrentRunningData();
			
		// the validation job of this session is the one currently running
		if ( j != null && j == runObj)
		{
			//
			//	Still going
			//
			statusText = "Searching for valid logfiles.";

			progressPercent	= runObj.getProgressPercent();

			this.currentFile = runObj.getCurrentFile();

			this.validCount = runObj.getValidCount();
			this.invalidCount = runObj.getInvalidCount();

			this.checkedCount = runObj.getCompletedCount();
			this.remainingCount = runObj.getTotalCount();
		}
		else
		{
			// Another logfiles job is still queued, so a waiting message with zeroed progress is
			// shown instead of claiming completion.
			if ( jobQueue.getInstance().isJobEnqueued( JobLabels.logfilesLabel() ) )
			{
				timeField.configure( "There are jobs running in the queue." );
				statusText = timeField.buildLabelHtml();

				this.currentFile = "";

				progressPercent	= 0;
				// The chained assignment sets all three to 0, so the valid count is written out as
				// 0 rather than skipped.
				validCount = checkedCount = remainingCount = 0;
			}
			else
			{
				//
				//	Done
				//
				dateField.configure( "Validation process complete. Click 'Next' Button to continue." );

				statusText = dateField.buildLabelHtml();
				progressPercent = 100;

				// SQL and XML proxy filter groups are reported as database sources rather than
				// files.
				if ( ProxyType.isSqlType( runObj.getFilterGroup() ) || ProxyType.isXmlProxy( runObj.getFilterGroup() ) )
				{
					this.currentFile = "Database files have been checked.";
				}
				else
				{
					this.currentFile = "All files have been checked.";
				}

				this.validCount = runObj.getValidCount();
				this.invalidCount = runObj.getInvalidCount();
				this.checkedCount = runObj.getCompletedCount();
				this.remainingCount = runObj.getTotalCount();

				// Makes getContent emit script that marks Form1 completed and enables Next;
				// reloader stops polling once that value is "true".
				completed = true;
			}
		}
	}


	/**
	 * Method to get the content.
	 *
	 * @return  String  The content.
	 */
	@Override
	public String getContent()
	{
		StringBuffer buffer;

		buffer = new StringBuffer();

		//
		//	Grab current status.
		//
		updateStatus();

		//
		//	Reset the cache-control headers to prevent caching.
		//
		context.responseHeaders.setHtml( context.getServerVersion(), true, false );

		//
		// set the content
		//
		page.set( context.getProductName(), context.getProductType() );
		page.builtBySet( getClass(), pageName, "build");
		buffer.append( page.buildHiddenFrameHeader() );
		buffer.append( "\n" );


		//
		//	Send the JavaScript data.
		//
		buffer.append( "<SCRIPT LANGUAGE=\"JavaScript1.2\">" );
		buffer.append( "\n" );

		//
		//	If the entire process is completed, enable the "Next" button.
		//
		if ( completed )
		{
			// The guard keeps the script from failing while the display frame has not yet loaded
			// Form1.
			buffer.append( "if ( parent.display.document.Form1 && parent.display.document.Form1.completed )\n");
			buffer.append( "{\n\t" );
				buffer.append( "parent.display.document.Form1.completed.value=\"" );
					buffer.append( "true" );
					buffer.append( "\";\n\t");


				// Buttons are found by their value "Next", so every element with that value is
				// enabled.
				buffer.append( "for( var i=0;i<parent.display.document.Form1.elements.length;i++)\n\t{\n\t\tif(parent.display.document.Form1.elements[i].value == \"Next\" )\n\t\t{\n\t\t\tparent.display.document.Form1.elements[i].disabled=false;\n\t\t}\n\t}" );
				buffer.append( "\n}\n\n" );
		}

		//
		//	Update the progess meter bar.
		//
		buffer.append( "el = parent.display.document.getElementById( \"ID_METER\" );\n" );
		buffer.append( "if ( el )\n{\n\t" );
			buffer.append( "el.innerHTML=\"" );
			buffer.append( ReportStrings.buildProgressGraph( progressPercent,"" ) );
			buffer.append( "\n}\n\n" );

		//
		//	Update the current file text.
		//
		buffer.append( "el = parent.display.document.getElementById( \"ID_CURRENT_FILE\" );\n" );
		buffer.append( "if ( el )\n{\n\t" );
			buffer.append( "el.innerHTML=\"" );
			// Backslashes are doubled so paths survive inside the JavaScript string literal, e.g.
			// C:\logs is written as C:\\logs and shown as C:\logs.
			buffer.append( currentFile.replace( "\\", "\\\\" ));
			buffer.append( "\";\n}\n\n" );


		//
		//	Update the valid Number of files.
		//
		if ( validCount != -1 )
		{
			buffer.append( "el = parent.display.document.getElementById( \"ID_VALID\" );\n" );
			buffer.append( "if ( el )\n{\n\t" );
				buffer.append( "el.innerHTML=\"" );
				buffer.append( validCount );
				buffer.append( "\";\n}\n\n" );
		}

		//
		//	Update the invalid Number of files
		//
		if ( invalidCount != -1 )
		{
			buffer.append( "el = parent.display.document.getElementById( \"ID_INVALID\" );\n" );
			buffer.append( "if ( el )\n{\n\t" );
				buffer.append( "el.innerHTML=\"" );
				buffer.append( invalidCount );
				buffer.append( "\";\n}\n\n" );
		}


		//
		//	Update the status text.
		//
		buffer.append( "var el = parent.display.document.getElementById( \"ID_STATUS\" );\n" );
		buffer.append( "if ( el )\n{\n\t" );
			buffer.append( "el.innerHTML=\"" );
			buffer.append( statusText );
			buffer.append( "\";\n}\n\n" );


		//
		//	Reload until the process has been completed.
		//
		buffer.append( "\n" );
		// Reloads this hidden frame every 500 ms until Form1.completed is "true"; if Form1 or the
		// field is missing it keeps reloading, so polling continues while the display frame loads.
		buffer.append( "function reloader()\n{\n" );
			buffer.append( "\tif ( parent.display.document.Form1 && parent.display.document.Form1.completed )\n" );
			buffer.append( "\t{\n" );

				buffer.append( "\t\tif ( parent.display.document.Form1.completed.value != \"true\" )\n" );
				buffer.append( "\t\t{\n" );
					// Passing true asks the browser to refetch rather than use its cache, together
					// with the no-cache headers.
					buffer.append( "\t\t\tsetTimeout( \"location.reload(true)\", " );
					buffer.append( "500" );
					buffer.append( " );\n" );
				buffer.append( "\t\t}\n" );

			buffer.append( "\t}\n" );
			buffer.append( "\telse\t\n" );
			buffer.append( "{\n\t\t" );
					buffer.append( "setTimeout( \"location.reload(true)\", " );
					buffer.append( "500" );
					buffer.append( " );\n\t" );
			buffer.append( "}\n" );
		buffer.append( "}\n" );

		//
		//	End the javascript
		//
		buffer.append( "</SCRIPT>" );
		buffer.append( "\n" );


		//
		// Build a body to display if java-script
		// is not working.
		//
		buffer.append( "<BODY BGCOLOR=white onLoad=\"reloader();\">" );
			buffer.append( "<CENTER><BR><BR><BR><BR><BR><BR>" );
				buffer.append( "This is a hidden \"data\" frame." );
			buffer.append( "</CENTER>" );
		buffer.append( "</BODY>" );


		buffer.append( "\n" );

		buffer.append( "</HTML>" );
		buffer.append( "\n" );

		return( buffer.toString() );
	}


	/**
	 * Method to return if the feature is enabled.
	 *
	 * @return  boolean  Flag indicating if the feature is enabled.
	 */
	@Override
	public boolean isEnabled()
	{
		boolean bReturn = false;

		// Only admin users on an unrestricted licence may use this page.
		if ( context.threadData.getSession().getUser().isAdmin() )
		{
			if ( !context.config.licenseFeatures.isRestricted() )
			{
				bReturn = true;
			}
		}

		return( bReturn );
	}
}
