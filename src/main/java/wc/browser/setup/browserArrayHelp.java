/*
 * Renders array help by loading an HTML page whose path is built from the licensed major and minor
 * version, then shows it inside a titled section of a pop-up style view. If the loader returns no
 * bytes, the section shows the text ERROR.
 */
package wc.browser.setup;

import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DataLabel;
import unnamed.ErrorPopup;
import unnamed.HelpPageLoader;
import unnamed.WebMenuBuilder;

import wc.cf.server.cfsCfgMaster;
import wc.utils.utilProperties;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwButton;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

public class browserArrayHelp extends BrowserPage
{
	private static final String           logTag="browserArrayHelp";
	/**
	 * utilProperties.format fills {0} with the value of getMajorVersion() + getMinorVersion().
	 */
	private static final String           helpPathTemplate="/help/setup/array{0}.html";

	private String                          helpContent;

	public browserArrayHelp()
	{
		super();
	}

	public browserArrayHelp( WebApplication d )
	{
		super();
		context=d;
		initComponents();
	}
 
	private void initComponents()
	{
		page=new wfwPage();
		view=new ErrorPopup();
		section=new wfwSection();
		button=new wfwButton();
		hidden=new wfwHidden();
		button=new wfwButton();
		selector=new DataLabel();
	}

	@Override
	public void initialize() throws Exception
	{
		String action="putData";
	}
 
	private void loadHelpContent()
	{
		byte[] pageBytes;

		// A null result from the loader becomes the text ERROR. Otherwise the bytes are decoded
		// with the platform default charset.
		pageBytes=HelpPageLoader.getInstance().getPageBytes( WebMenuBuilder.toLinkPath( utilProperties.format( helpPathTemplate, new Object[] { context.config.licenseFeatures.getMajorVersion() + context.config.licenseFeatures.getMinorVersion() } ) ) );
		if( pageBytes == null )
		{
			helpContent="ERROR";
		}
		else
		{
			helpContent=new String( pageBytes );
		}
	}

	@Override
	public String getContent()
	{
		return( buildPage() );
	}

	public String buildPage()
	{
		// The help text is loaded again on every build, so a changed help page shows on the next
		// request.
		loadHelpContent();

		page.set( context.getProductName(), context.getProductType() );
		page.builtBySet( this.getClass(), "browserArrayHelp", "buildDefault" );
		view.set( "Setup - Array Help", "title1", wfwBody.bgImage, "" );
		addMasterScriptToPage();
		section.set( "Helpful Array Information" );
		selector.configure( helpContent );
		section.add( "TOP", "1", section.spaceCharGet(), "TOP", "99", selector.buildLabelHtml() );

		view.add( section.build() );
		page.add( view.build( context ) );

		return( page.build() );
	}

	@Override
	public boolean isEnabled()
	{
		// Unlike the array page, access here ignores LDAP and the cfs service state.
		return( context.threadData.getUser().getAccount().isAdmin() && cfsCfgMaster.licenseFeatures.isLicenseRestricted() == false );
	}

	@Override
	public boolean isCacheable()
	{
		return( false );
	}
}
