package wc.browser.logfiles.dataManager.importData;

import unnamed.BrowserPage;
import unnamed.DivUpdateBody;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwPage;

/**<pre>
 * Viewer link browser landing page
 *</pre>
 */
public class browserImportViewer extends BrowserPage
{

	// string constants
	private static final String className = "browserImportViewer"; // the name

	//----------------------------------------------------------------------------------
	/**
	 *<pre>
	 * Default constructor.
	 *</pre>
	 */
	public browserImportViewer()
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
	public browserImportViewer(WebApplication contextNew)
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
	public void initComponents()
	{
		page = new wfwPage();
		header = new DivUpdateBody();
	}
	
	/**
	 * Fetch the HTML content for this page.
	 */
	@Override
    public String getContent ()
	{
		String myHtml = null;

		// With importing off, the viewer is replaced by the no-import page and no frames are
		// built.
		if (this.context.config.isImportingData())
			myHtml = buildDefault();
		else
			myHtml = new browserNoImportData(this.context).getContent();

		return myHtml;
	}

	//----------------------------------------------------------------------------------
	/**
	 *<pre>
	 *  Builds the import data viewer page with its display and hidden frames.
	 *</pre>
	 * @return String containing the page
	 */
	public String buildDefault()
	{
		page.set (context.getProductName(), context.getProductType());

		//construct page
		page.builtBySet (this.getClass(), className, "buildDefault");
		// Five slots for setPageInfo: the second is the display frame and the third the hidden
		// frame, which starts with source=all; the empty slots are unused here.
		Object resources [] = {"",WebMenuBuilder.toLinkPath("logfiles/datamanager/importdata/viewer/display/index.html"),
							   						WebMenuBuilder.toLinkPath("logfiles/datamanager/importdata/viewer/hidden/index.html?source=all"),
							   						"",""
							   						};
		header.setPageInfo("Import Data Viewer", "title1",  wfwBody.bgImage, resources);


		page.add (header.build());
		return page.build ();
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
		// Admin users on a license that is not restricted only.
		if (this.context.threadData.getSession().getUser().isAdmin() && !this.context.config.licenseFeatures.isRestricted())
			return true;
		return false;
	}

	//----------------------------------------------------------------------------------
}
