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
public class browserImportViewerAdv extends BrowserPage
{

	// string constants
	private static final String className = "browserImportViewerAdv"; // the name

	//----------------------------------------------------------------------------------
	/**
	 *<pre>
	 * Default constructor.
	 *</pre>
	 */
	public browserImportViewerAdv()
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
	public browserImportViewerAdv(WebApplication contextNew)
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

		// With importing off, the no-import page is shown instead of the frames.
		if (this.context.config.isImportingData())
			myHtml = buildDefault();
		else
			myHtml = new browserNoImportData(this.context).getContent();

		return myHtml;
	}

	//----------------------------------------------------------------------------------
	/**
	 *<pre>
	 *  Builds the advanced import data viewer page with its display and hidden frames.
	 *</pre>
	 * @return String containing the page
	 */
	public String buildDefault()
	{
		page.set (context.getProductName(), context.getProductType());

		//construct page
		page.builtBySet (this.getClass(), className, "buildDefault");
		// Same five-slot layout as the basic viewer, but pointing at the adv.html display and
		// hidden pages.
		Object resources [] = {"",WebMenuBuilder.toLinkPath("logfiles/datamanager/importdata/viewer/display/adv.html"),
		        							    WebMenuBuilder.toLinkPath("logfiles/datamanager/importdata/viewer/hidden/adv.html?source=all"),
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
