/*
 * Builds the display frame of the import data viewer: a "Loading..." placeholder, a script that
 * points the sibling hidden frame at a new URL whenever a selection changes, and pulldowns for
 * configuration and time range. populateForm queues a logfile search job if none with the logfiles
 * label is queued, then fills the three member fields. getContent calls populateForm first and
 * then assembles those fields into the form, so the fields are only valid after that call.
 */
package wc.browser.logfiles.dataManager.importData;

import unnamed.BrowserPage;
import unnamed.ErrorPopup;
import unnamed.CloseButton;
import unnamed.DataLabel;
import unnamed.LogfileSearchJob;
import unnamed.JobLabels;
import unnamed.WebApplication;

import wc.utils.jobqueue.jobQueue;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;
import wc.utils.xml.xmlLogfiles;

/**<pre>
 * Viewer link browser landing page
 *</pre>
 */
public class browserImportViewerDisplay extends BrowserPage
{

	//string constants
	private static final String className = "browserImportViewerDisplay"; // the name

	//member elements
	private StringBuffer selectionHtml = null;
	/**
	 * JavaScript that holds the current view and time selections and rebuilds the hidden frame's
	 * URL from them.
	 */
	private StringBuffer scriptHtml = null;
	/**
	 * Placeholder label shown in a DIV with ID LOGBODY.
	 */
	private String loadingHtml = null;

	//----------------------------------------------------------------------------------
	/**
	 *<pre>
	 * Default constructor.
	 *</pre>
	 */
	public browserImportViewerDisplay()
	{
		super();
	}

	//----------------------------------------------------------------------------------
	/**
	 *<pre>
	 * Preferred constructor which initializes components
	 *</pre>
	 * @param contextNew
	 */
	public browserImportViewerDisplay(WebApplication contextNew)
	{
		context = contextNew;
		initComponents();
	}
	//----------------------------------------------------------------------------------
	/**
	 *<pre>
	 * Initializes all the components needed for the page.
	 *</pre>
	 */
	private void initComponents()
	{
		page = new wfwPage();
		view = new ErrorPopup();
		form = new wfwForm();
		section = new wfwSection();
		selector = new DataLabel();
		fieldGroup = new CloseButton();
		pulldown = new wfwPulldown();
		radio = new wfwRadio();
	}

	//----------------------------------------------------------------------------------
	/**
	 *<pre>
	 * Builds the loading message, the page script and the selection pulldowns.
	 *</pre>
	 */
	private void populateForm()
	{
		LogfileSearchJob job = null;

		// start loading job already if it wasn't there
		selector.configure("Loading...");
		loadingHtml = "<DIV ID=\"LOGBODY\">" + selector.buildLabelHtml() + "</DIV>";

		// The job is enqueued only when no job with the logfiles label is already queued, so
		// reloading this page does not queue duplicate searches.
		if (!jobQueue.getInstance().isJobEnqueued(JobLabels.logfilesLabel()))
		{
            job = new LogfileSearchJob(this.context.config,null,true);
			jobQueue.getInstance().enqueue(job,true);
		}
		
		this.scriptHtml = new StringBuffer();
		// The script's starting values "all" and "1-W" match the pulldown defaults set below, so
		// the first URL the script builds agrees with what the page shows.
		this.scriptHtml.append("\n<SCRIPT LANGUAGE=\"JavaScript1.2\">\nvar radioValue = \"all\";\nvar timeValue = \"1-W\";\n");
		this.scriptHtml.append("function updateRadio( s )\n{\n\tradioValue = s;\n\tupdateHiddenUrlLocation();\n}\n\n");
		this.scriptHtml.append("function updateTime( s )\n{\n\ttimeValue = s;\n\tupdateHiddenUrlLocation();\n}\n\n");
		this.scriptHtml.append("function updateHiddenUrlLocation()\n");
		// The configuration pulldown is only added when there is more than one configuration, so
		// the script checks that the field exists before reading it and otherwise appends nothing.
		this.scriptHtml.append("{\n\tvar lc;\n\tif(document.forms[0].");
		this.scriptHtml.append(this.context.cgiParser.getConfigFieldName());
		this.scriptHtml.append(")\n\t\tlc=\"&logfileConfiguration=\" + document.forms[0].");
		this.scriptHtml.append(this.context.cgiParser.getConfigFieldName());
		this.scriptHtml.append(".value;\n\telse\n\t\tlc=\"\";\n");
		// For example, view "all", time "3-D" and configuration value U give
		// index.html?view=all&time=3-D&logfileConfiguration=U, loaded with replace.
		this.scriptHtml.append("\tparent.hidden.location.replace(\"/logfiles/datamanager/importdata/viewer/hidden/index.html?");
		this.scriptHtml.append("view=\" + radioValue + \"&time=\" + timeValue + lc);\n}");
		this.scriptHtml.append("\n</SCRIPT>");

		this.selectionHtml = new StringBuffer();
		this.section.set ("Display Selection");

		// Counts the configurations added after the "all" entry; with zero or one configuration
		// the pulldown is built but never added to the section.
		int configCount = 0;
		pulldown.set(this.context.cgiParser.getConfigFieldName(),"form1","updateHiddenUrlLocation();");
		pulldown.add("all", "All");
        for (xmlLogfiles lf : this.context.config.xmgr.getXmlLogfiles())
        {
		    pulldown.add(lf.uidGet(), lf.aliasGet());
	        ++configCount;
        }
		pulldown.defaultSelectionSet( "all" );
		if (configCount > 1)
		    this.section.add("Choose Configuration: ",pulldown.build());


		//selection pulldown.
		pulldown.set(this.context.cgiParser.getTimeFieldName(),"form1","updateTime(this.value);");
		pulldown.add("24-H" , "24 Hours");
		pulldown.add("3-D" , "3 Days");
		pulldown.add("1-W" , "1 Week");
		pulldown.add("2-W" , "2 Weeks");
		pulldown.add("1-M" , "1 Month");
		pulldown.add("2-M" , "2 Months");
		pulldown.add("3-M" , "3 Months");
		pulldown.add("6-M" , "6 Months");
		pulldown.add("1-Y" , "1 Year");
		pulldown.add("all" ,"All");

		// "1-W" must stay in step with the script's initial timeValue.
		pulldown.defaultSelectionSet( "1-W" );

		this.section.add("View last: ",pulldown.build());
		this.selectionHtml.append(this.section.build());

	}

	//----------------------------------------------------------------------------------
	/**
	 * Get the generated page contents
	 * @return String containing the HTML contents for the page
	 */
	@Override
    public String getContent ()
	{
		final String myFunctionName    = "build";

		// Must run before the fields below are read, since it creates scriptHtml, selectionHtml
		// and loadingHtml.
		populateForm();

		//set up page and body specifics
		this.page.set (this.context.getProductName(), this.context.getProductType());
		this.page.builtBySet (this.getClass(), className, myFunctionName);

		this.page.add (this.scriptHtml);

		this.view.set("Logfiles - Data Manager - Import Data - View - Viewer", "title1", "", wfwBody.bgImage, context.sessionCache.getMenuHtml(this.context.threadData.getSession().getUser().accountTypeGet()));
		this.addMasterScriptToPage();

		//put form elements together
		this.form.set ("Form1", this.form.actionNone,"POST",this.form.actionNone,"NONE");

		if (this.selectionHtml != null)
			this.form.add(this.selectionHtml);

		this.form.add(this.loadingHtml);
		this.form.add(this.form.breakGet());
		this.form.add(this.form.breakGet());
		this.form.add(this.form.breakGet());
		this.form.add(this.form.breakGet());


		this.fieldGroup.set();
		this.form.add(this.fieldGroup.build());

		this.view.add(this.form.build());
		this.page.add (this.view.build ());

		return this.page.build ();
	}
	//----------------------------------------------------------------------------------
	/**
	 *<pre>
	 * Determine if the page can be accessed yet from the browser
	 * @return true or false depending on restrictions
	 *</pre>
	 */
	@Override
	public boolean isEnabled()
	{
		// Access requires both an admin user and an unrestricted license; either one failing
		// returns false.
		if (this.context.threadData.getSession().getUser().isAdmin() && !this.context.config.licenseFeatures.isRestricted())
			return true;
		return false;
	}
	//----------------------------------------------------------------------------------
}
