package wc.browser.logfiles.dataManager.importData;

import unnamed.BrowserPage;
import unnamed.ErrorPopup;
import unnamed.CloseButton;
import unnamed.DataLabel;
import unnamed.WebApplication;

import wc.utils.array.array;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

//--------------------------------------------------------------------------
/**
 * <pre>
 * Browser landing page for Scheduling Log File Import Submit
 * </pre>
 */
public class browserImportScheduleSubmit extends BrowserPage
{
	//constants
	private static final String className = "browserImportScheduleSubmit"; 

	//member attributes
	private String resultText = null;

	//--------------------------------------------------------------------------
	//c-tor
	//--------------------------------------------------------------------------
	/**
	 * Default constructor.
	 */
	public browserImportScheduleSubmit()
	{
	}

	/**
	 * Constructor.  Stores the context and initializes all components
	 * @param contextNew
	 */
	public browserImportScheduleSubmit(WebApplication contextNew)
    {
        context = contextNew;
        initComponents();
    }
	//----------------------------------------------------------------------------------
	/**
	 * Components need to be initialized prior to being used so we do that here.
	 */
	private void initComponents()
	{
		page = new wfwPage();
		form =	new wfwForm();
		selector = new DataLabel();
		section = new wfwSection();
		fieldGroup = new CloseButton();
		view = new ErrorPopup();
	}

	//----------------------------------------------------------------------------------
	/**
	 *<pre>
	 * Builds the schedule result message.
	 *</pre>
	 */
	private void prepareResultText()
	{
		// -1 is the marker initialize stores when scheduling is disabled; any other stored hour
		// means a daily import.
		if (context.config.getImportDataTime() == -1)
			selector.configure ("No automatic import of log data will occur. You can still import log data manually.");
		else
			selector.configure ("Your log data will be automatically imported on a daily basis.");

		// Must run before getContent builds the section, since the section embeds resultText.
		this.resultText = selector.buildLabelHtml();
	}

	//----------------------------------------------------------------------------------
	/**
	 * Get the generated page contents
	 * @return String containing the HTML contents for the page
	 */
	@Override
    public String getContent ()
	{
		final String myFunctionName = "build";
		
		// The text is derived from the config as it stands now, so it reflects whatever was saved
		// before this page is rendered.
		prepareResultText();
		
		//set up page and body specifics
		page.set (context.getProductName(), context.getProductType());
		page.builtBySet (this.getClass(), className, myFunctionName);
		view.set("Logfiles - Data Manager - Import Data - Schedule Results ", "title1", "", wfwBody.bgImage, "");
		super.addMasterScriptToPage();
		
		form.set ("Form1", form.actionNone,
				"POST",
				form.actionNone,
				"NONE");
		
		//set up field info
		section.set("Import Data Schedule Result");	
		section.add ("TOP", "1%", section.spaceCharGet(), "TOP", "99%", this.resultText);
		this.form.add(section.build());	
		
		fieldGroup.set();
		this.form.add(fieldGroup.build());
		this.form.add(form.breakGet());
			
		view.add(this.form.build());
		page.add (view.build ());
		
		return page.build();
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
		// The same admin and license gate as the schedule page, so the result cannot be reached
		// where the form cannot.
		if (this.context.threadData.getSession().getUser().isAdmin() && !this.context.config.licenseFeatures.isRestricted())
			return true;
		return false;
	}

	//----------------------------------------------------------------------------------
	/**
	 *<pre>
	 * Controls whether the page displays in the menu or not
	 * @return true if the page is shown in the menu
	 *</pre>
	 */
	@Override
	public boolean isVisible()
	{
		//return false if no secondaries
		if (!array.getInstance().hasSecondaries())
			return false;
		else
			return true;
	}


	//----------------------------------------------------------------------------------
}
