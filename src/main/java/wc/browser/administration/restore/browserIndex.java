package wc.browser.administration.restore;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import unnamed.DataRestoreJob;
import unnamed.FileUtils;
import unnamed.DateUtil;
import unnamed.DateFormatter2;
import unnamed.BrowserPage;
import unnamed.SubmitButton;
import unnamed.ZipArchive;
import unnamed.CloseButton;
import unnamed.DataLabel;
import unnamed.WarningMessageLabel;
import unnamed.WebApplication;

import wc.utils.jobqueue.jobQueue;
import wc.utils.utilProductPaths;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwButton;
import wc.utils.wfw.wfwCheckbox;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwSection;

/**
 * Web Caretaker browser for Item: Administration - Restore.
 */
public class browserIndex
		extends BrowserPage
{
	//===========================================================================
	//	Private Constants
	//===========================================================================

	//---------------------------------------------------------------------------
	//	Class Constants
	//---------------------------------------------------------------------------
	
	/**
	 * Log Tag.
	 */
	private static final	String		logTag	= "browserIndex";
	
	
	//===========================================================================
	//	Private Members
	//===========================================================================

	//---------------------------------------------------------------------------
	//	Instance Private Members
	//---------------------------------------------------------------------------

	/**
	 * Lister of the restore directory.
	 */
	private FileUtils				backupLister	= null;
	
	/**
	 * Flag indicating the job has started.
	 */
	private boolean				jobStarted		= false;
	
	/**
	 * Backup file names keyed by backup time.
	 */
	private TreeMap<String, String>	backupsByTime	= null;

	/**
	 * Html Buffer of days.
	 */
	private	StringBuffer					content			= new StringBuffer ();
	
	/**
	* Stateful Script Buffer.
	*/
	private StringBuffer					scriptBuffer	= null;

	
	//===========================================================================
	//	Public Methods
	//===========================================================================

	//---------------------------------------------------------------------------
	//	Constructors & Initializers
	//---------------------------------------------------------------------------
	
	/**
	 * Constructor.
	 */
	public browserIndex()
	{
	}
	
	/**
	 * Constructor.
	 */
	public browserIndex (
		WebApplication context )
	{
		//	Initialize Master Objects.
		super.context = context;
		
		// No listing is done in the constructor. The backup directory is read only when
		// buildDefault runs.
		initComponents ();
	}

	/**
	 *	Builds the UI components.
	 */
	private void initComponents()
	{
		//	Initialize Master Objects.
		page				= new wfwPage ();
		body				= new wfwBody ();
		form				= new wfwForm ();
		section				= new wfwSection ();
		selector			= new DataLabel ();
		timeField			= new WarningMessageLabel ();
		fieldGroup			= new CloseButton ();
		pulldown			= new wfwPulldown ();
		button				= new wfwButton ();
		checkbox			= new wfwCheckbox ();
		elementBase			= new SubmitButton ();
		hidden				= new wfwHidden ();
	}

	/**
	 * Load the backups
	 */
	private void loadBackups()
	{
		// This name is not used in this method.
		String				methodName	= "getData";
		StringBuffer		dateBuffer;
		
		//	List the restore directory.
		backupLister = new FileUtils();
		// The directory listed is the database directory plus the separator plus "restore". The
		// same path is rebuilt below for each archive.
		backupLister.getFilesInDirectory(	utilProductPaths.getDbDirectory() +
											utilProductPaths.getFileSeparator() +
											"restore" );

		//	Create days list object.
		backupsByTime = new TreeMap<String, String>();

		//	Enumerate directories.
		for ( int i = 0; i < backupLister.fileNames.length; i++ )
		{
			//	Filter out non-zip files.
			if ( !backupLister.fileNames[i].endsWith ( ".zip" ) )
			{
				// Only names ending in ".zip" can become backups, and the check is case-sensitive.
				continue;
			}

			//	Read ascii time from the archive's info text file.
			dateBuffer = ZipArchive.readAsciiFile (	utilProductPaths.getDbDirectory() +
													utilProductPaths.getFileSeparator() +
													"restore" +
													utilProductPaths.getFileSeparator() +
													backupLister.fileNames[i],
													utilProductPaths.getDbDirectory() +
													utilProductPaths.getFileSeparator() +
													"restore" +
													utilProductPaths.getFileSeparator() +
													"info.txt" );

			//	Trim directories out of filename.
			File file = new File ( backupLister.fileNames[i] );

			//	Get scan time.
			long scanTime = DateFormatter2.parseLong(0, dateBuffer.toString() );

			//	Skip archives without a valid backup time.
			if ( scanTime > 0)
			{
				//	Add to list of selectable times.
				backupsByTime.put ( dateBuffer.toString (), file.getName() );
			}
		}

		// The script and the pulldown are built only when at least one archive has a time greater
		// than zero. Otherwise scriptBuffer stays null and buildDefault leaves the script out.
		if ( backupsByTime.size() > 0 )
		{
			//	Build an HTML Pulldown value in the buffer using the dirs we got.
			scriptBuffer = new StringBuffer ();
			scriptBuffer.append ( "<SCRIPT LANGUAGE=\"JavaScript1.2\">\n" );
			scriptBuffer.append ( "function updateSubmitButton()\n" );
			scriptBuffer.append ( "{\n" );
			// This check relies on the placeholder option's value being exactly "PLEASE SELECT",
			// which matches the first pulldown entry added below. Choosing it disables the Submit
			// and Reset buttons.
			scriptBuffer.append ( "\tif ( document.Form1.backupfile.options[document.Form1.backupfile.selectedIndex].value == \"PLEASE SELECT\" )\n" );
			scriptBuffer.append ( "\t\t{\n" );
			scriptBuffer.append ( "\t\tdocument.Form1.Submit.disabled=true;\n" );
			scriptBuffer.append ( "\t\tdocument.Form1.Reset.disabled=true;\n" );
			scriptBuffer.append ( "\t\t}\n" );
			scriptBuffer.append ( "\telse\n" );
			scriptBuffer.append ( "\t\t{\n" );
			scriptBuffer.append ( "\t\tdocument.Form1.Submit.disabled=false;\n" );
			scriptBuffer.append ( "\t\tdocument.Form1.Reset.disabled=false;\n" );
			scriptBuffer.append ( "\t\t}\n" );
			scriptBuffer.append ( "\treturn false;\n" );
			scriptBuffer.append ( "}\n" );
			scriptBuffer.append ( "</SCRIPT>" );

			// At most one undo entry is kept for the end of the list.
			String lastUndoBackupLabel = null;
			String lastUndoBackupPath = null;

			//	Pulldown name is set to backupfile and onchange activates the updateSubmitButton Function.
			pulldown.set ( "backupfile", "form1", "updateSubmitButton();" );

			// The placeholder option's value must match the string tested in updateSubmitButton.
			pulldown.add ( "PLEASE SELECT", "Please Select" );
			pulldown.defaultSelectionSet ( "Please Select" );

			//	Append backups labels and paths.
			Iterator iterator = backupsByTime.descendingMap().subMap ( "99999999999999", "0" ).entrySet().iterator();
			while (iterator.hasNext())
			{
				Map.Entry entry = (Map.Entry) iterator.next ();
				String key = (String) entry.getKey ();
				String value = (String) entry.getValue ();

				// Files whose names start with "undo." are taken out of the normal list. Each one
				// replaces the previous, so the entry kept is the last one reached in this
				// descending order.
				if ( !value.startsWith ( "undo." ) )
				{
					// The option value is the archive's file name, and the label is the time
					// reformatted for the locale.
					pulldown.add ( value, DateUtil.formatLocaleDate ( DateFormatter2.parseLong(0,  key ) ) );
				}
				else
				{
					lastUndoBackupLabel = DateUtil.formatLocaleDate ( DateFormatter2.parseLong(0, key ) );
					lastUndoBackupPath = value;
				}
			}

			//	Add the most recent restore option at the bottom of the list.
			if ( lastUndoBackupLabel != null && lastUndoBackupPath != null )
			{
				// The undo option goes after all the dated backups.
				pulldown.add ( lastUndoBackupPath, "Undo back to " + lastUndoBackupLabel );
			}

			//	Add the pulldown control to the page.
			content.append ( pulldown.build () );
		}

		//	Don't allow restore w/out backups.
		else
		{
			// With no usable archives, only this label is shown, and buildDefault adds no submit
			// controls.
			timeField.configure ( "There is currently no data backed up to restore.");
			content.append (timeField.buildLabelHtml());
		}
	}
	
	/**
	 * Build the HTML Output.
	 * @return the page HTML
	 */
	@Override
	public String getContent()
	{
		String		methodName = "build";

		// The choice of output depends on initialize having run first for this request.
		boolean		useResults	= jobStarted;

		String		output		= null;

		//	Build the pull down and file listing.
		if ( useResults )
		{
			output = buildResults ();
		}
		else
		{
			output = buildDefault ();
		}

		return output;
	}

	/*
	 * Returns the html content.
	 */
	public String buildResults()
	{
		String		methodName	= "buildResults";
		String		output		= null;

		// Results are drawn by a new browserResults page that shares this request's context.
		browserResults	job =	new browserResults ( context );
		output = job.getContent();

		return output;
	}

	/*
	 * Returns the html content.
	 */
	public String buildDefault()
	{
		String								methodName	= "buildDefault";

		//	Prepare the file listing data.
		loadBackups();

		//-------------------------------------------------------------------
		//	Set The Component Index Values.
		//-------------------------------------------------------------------
		page.set (	context.getProductName(),
					context.getProductType() );
		page.builtBySet (	getClass(),
							logTag,
							methodName );
		// These scripts and the stylesheet provide the ConfirmWidgetControl used on the Submit
		// button below.
		page.add("<script type=\"text/javascript\" src=\"/include/ajax/json.js\"></script>\n");
		page.add("<script type=\"text/javascript\" src=\"/include/ajax/zxml.js\"></script>\n");
		page.add("<link rel=\"stylesheet\" type=\"text/css\" href=\"/include/ajax/confirmstyles.css\"/>\n");
		page.add("<script type=\"text/javascript\" src=\"/include/ajax/confirm.js\"></script>\n");

		if ( scriptBuffer != null)
		{
			// The updateSubmitButton script is added only when backups were found.
			page.add(scriptBuffer.toString());
		}

		body.set (	"Administration - Restore",
					"title1", "",
					wfwBody.bgImage,
					context.sessionCache.lookupByAccountType ( context.threadData.getSession().getAccount ().accountTypeGet () ) );

		//	Add the standard "master" debugger menu.
		this.addMasterScript();

		// A submit posts to the results page, not back to this page.
		form.set ( "Form1", wfwForm.actionNone, "POST",
				"/administration/restore/results/index.html", "NONE" );

		//	Add section header.
		section.set ( "Day Selection" );

		//---------------------------------------------------------------------------
		//	Build the section labelling for page element.
		//---------------------------------------------------------------------------
		section.add ( "Choose Day To Restore: ", content.toString() );

		//	Add the page's section to form.
		form.add (section.build());

		//	Check for elements and build continue and reset buttons.
		if ( backupsByTime.size() > 0 )
		{
			//	Set restart flag.
			hidden.set ( "restart", "true" );
			// The hidden restart field set to "true" makes initialize queue the job and makes the
			// results page poll for the service restart.
			form.add ( hidden.build() );

			// The reset click handler also calls updateSubmitButton, so the buttons become
			// disabled again once the placeholder is reselected.
			elementBase.configure (	true, elementBase.onclickPopupGet(),
					"'document.Form1.reset();" + "updateSubmitButton();'" );
			form.add ( elementBase.build ( 2 ) );

			//	Add element buffer to form.		
			StringBuffer	b = new StringBuffer ();
			b.append ( "\n<script language=\"javascript\">\n" );
			// The confirmation popup is attached to document.Form1.Submit, so the submit button
			// must keep that name.
			b.append ( "var a = new ConfirmWidgetControl( document.Form1.Submit );\n" );
			b.append ( "a.setStaticMessage( \"A restore will result in an automatic service <u>restart</u>." +
					"<br><br>Would you like to continue?\" );\n" );
			b.append ( "</script>\n" );
			

			b.append ( "\n" );

			form.add ( b );
		}

		//	Add form content to body.
		body.add ( form.build() );

		//	Add body tag with page content to page.
		page.add (	body.build() );

		//-------------------------------------------------------------------
		//	Build The Finished Page.
		//-------------------------------------------------------------------
		return page.build();
	}

	/**
	 * Initialize the table.
	 * @exception java.lang.Exception
	 */
	@Override
	public void initialize() throws Exception
	{
		String		methodName = "putData";

		//	Fetch form values from the CGI Parser Post Hashtable.
		context.cgiParser.parameters.keys();
		
		// A restore starts only on a submitted form. Plain page views only list the backups.
		boolean wantsRestore = context.cgiParser.isSubmitted();
		
		// When "restart" is true, the job is queued and runs later. Otherwise it runs right away
		// in this request thread, before the page is built.
		boolean restart = context.cgiParser.getBoolean ( "restart" );
		
		//	Start the restore if requested.
		if ( wantsRestore )
		{
			//	Queue the restore.
			if ( restart )
			{
				DataRestoreJob job =	new DataRestoreJob (
						context.config,
						context.cgiParser.parameters.getAll() );

				// Every request parameter, including the selected backupfile, is passed to the
				// job.
				jobQueue.getInstance().enqueue(job, true);
			}

			//	Run the Job.
			else
			{
				DataRestoreJob job =	new DataRestoreJob
						( context.config, context.cgiParser.parameters.getAll() );
				// Any exception from the job goes up through initialize, and jobStarted is then
				// left unchanged.
				job.performJob();
			}
			
			//	Set job flag.
			jobStarted = true;
		}

		//	Otherwise, leave job flag unset.
		else
		{
			//	Set job flag.
			jobStarted = false;
		}

	}

	/**
	 * Override to perform a function or not.
	 * @return whether the current account is an administrator
	 */
	@Override
	public boolean isEnabled()
	{
		// Both listing and submitting are limited to administrator accounts.
		return context.threadData.getSession().getAccount().isAdmin ();
	}

}
