package wc.browser.setup;

import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.ErrorPopup;
import unnamed.CloseButton;
import unnamed.PropertyTable;
import unnamed.WebApplication;

import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

/**
* Display the results of a Download Settings Test.<BR>
* 
*/
public class browserDownloadSettingsTestDisplay extends BrowserPage
{
	/* The name of the java class used for logging error messages.
	 *
	 */
	private static final String className = "browserDownloadSettingsTestDisplay";
	
	/* The offsets to the elements/text in the screen list.
	 *
	 */
	private static final int TITLE_ID		= 0;
	/**
	 * Only the title row is filled; SECTION_ID is passed to applyPosition as the last position,
	 * which sizes the table through endPosition.
	 */
	private static final int SECTION_ID		= 1;
	
	/* The HTML of the results section.
	 *
	 */
	private StringBuffer output = null;
	
	
	/* The screen text.
	 * 
	 * These values will be requested from the properties file, if they
	 *  are available. Otherwise the default is used.
	 *
	 */
	public static PropertyTable screenList = null;


	
	
	/**
	* Constructor used to eliminate need to initialize anything.
	* Allows construction of type.
	*/
	public browserDownloadSettingsTestDisplay()
	{
	}



	/**
	* Constructor<BR>
	*/
	public browserDownloadSettingsTestDisplay(WebApplication context)
	{
		super.context = context;
		// screenList is static and shared by all instances, so it is built once on first
		// construction and reused; the null check is not synchronized.
		if (screenList == null)
		{
			screenList = new PropertyTable();
			
			// Must run before initScreens, which allocates endPosition rows.
			applyPosition(screenList, SECTION_ID, TITLE_ID);
		
			initScreens();
		}
	
		initComponents();
		
	}



	/* Initializes the arrays that hold default values
	 *  and property key values.
	 *
	 */
	private void initScreens()
	{
		screenList.setPropertiesPath("webServerBrowserScreens");
		screenList.allocateRows(endPosition);
		screenList.setDefault(TITLE_ID, "Setup - Download Settings - Results");
		screenList.setKey(TITLE_ID, "setup.downloadsettings.results.title");
		// Property values override the defaults set above when present.
		screenList.fillFromProperties();
	}
	


	/* Initialize any additional objects.
	 *
	 */
	private void initComponents()
	{
		super.page = new wfwPage(); // inherited from BrowserPage
		super.view = new ErrorPopup();
		section = new wfwSection();
		selector = new DataLabel();
		fieldGroup = new CloseButton();
		form = new wfwForm();
		
	}
	

	/**
	 * Builds the placeholder the hidden frame fills; the div id DOWNLOAD_TEST must match the id
	 * setResults looks up in parent.display.
	 */
	private void buildResults()
	{
		String methodName = "getData";
		
		output = new StringBuffer();
		
		
		section.set("Results");
		// results is assigned but not read here.
		String results = "Unknown";
		
		
		selector.configure("<div id=\"DOWNLOAD_TEST\">Testing current Download Settings. Please wait...</div>");
		
		// Two columns: a 1% spacer and a 99% label cell, both top aligned.
		section.add(
			"TOP",
			"1",
			section.spaceCharGet(),
			"TOP",
			"99",
			selector.buildLabelHtml());
			
		output.append(section.build());
		
	
	}


	@Override
	public String getContent()
	{
		String methodName = "build";
		
		// Must run first, since the form below reads output.
		buildResults();
		
	
		/* Build the page.
		 *
		 */
		page.set(super.context.getProductName(),super.context.getProductType());
		page.builtBySet(this.getClass(), className, methodName);
		
		
		/* Build the screen.
		 *
		 */
		super.view.set(screenList.getValue(TITLE_ID),"title1","",wfwBody.bgImage,"");
		addMasterScriptToPage();
		
		

		// actionNone means the form is not submitted anywhere; it only wraps the results section.
		form.set("Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE");
		form.add(this.output.toString());
		
		
		this.fieldGroup.set();
		form.add(fieldGroup.build());
		super.view.add(form.build());
		page.add(super.view.build());
		
		
		/* Return the result of building the page from all the pieces
		 *  that have been added.
		 *
		 */
		return (page.build());
		
	}
	
	


	/**
	* Determine if this applet is supported based on product.<BR>
	*/
	@Override
	public boolean isEnabled()
	{
		return ( super.context.threadData.getSession().getUser().isAdmin() );
	}



}
