package wc.browser.logfiles.dataManager.exportData;

import unnamed.BrowserPage;
import unnamed.DivUpdateBody;
import unnamed.DataSourceRegistry;
import unnamed.OutOfMemoryNotifier;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.browser.common.browserErrorRedirect;
import wc.utils.list.listhackInterface;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwJavascript;
import wc.utils.wfw.wfwPage;

/**
 * Entry page for the manual export; it first sends the user to a status, list or license page when
 * one of those conditions applies.
 */
public class browserManual extends BrowserPage
{
	private static final String pageName = "browserManual";
	private int retryCount;
	private boolean enabled = true;

	/**
	 * Default constructor.
	 */
	public browserManual()
	{
		super();
	}

	/**
	 * Build object with query/post/instance data to be used by getContent() and
	 * other methods.
	 *
	 * @param context Stores CGI data and methods used to construct the result html
	 *            page
	 */
	public browserManual( WebApplication context )
	{
		this.context = context;
		initPage();
	}

	/**
	 * Initialize variables used by all other methods. These variables MUST be
	 * initialized before getContent() is called.
	 */
	private void initPage()
	{
		// Initialize WFW document constructors.
		page = new wfwPage();
		header = new DivUpdateBody();
		script = new wfwJavascript();
	}

	/**
	 * Build and return the content portion of html page.
	 *
	 * @return HTML page in String format
	 */
	@Override
	public String getContent()
	{
		// The memory check comes first, so a memory warning takes priority over every other
		// redirect.
		if ( OutOfMemoryNotifier.isBusy() )
		{
			browserErrorRedirect errorPage = new browserErrorRedirect(
					context );
			errorPage.redirectToMemoryPage();
			return errorPage.getContent();
		}

		// While the data source is active, the user always goes to system status, whatever the
		// list or license state.
		if ( DataSourceRegistry.getInstance().stateGet().isActive() )
		{
			browserErrorRedirect errorPage = new browserErrorRedirect(
					context );
			errorPage.redirectToSystemStatus();
			return errorPage.getContent();
		}
		else if ( listhackInterface.getInstance()
				.hasListData() )
		{
			if ( listhackInterface.getInstance()
				.isListChanged() )
			{
				browserErrorRedirect errorPage = new browserErrorRedirect(
						context );
				errorPage.redirectToSystemStatus();
				return errorPage.getContent();
			}

			if ( listhackInterface.getInstance()
					.isListEnabled() )
			{
				browserErrorRedirect errorPage = new browserErrorRedirect(
						context );
				errorPage.redirectToDownloadSettings();
				return errorPage.getContent();
			}

			if ( listhackInterface.getInstance()
					.isListSuspended() )
			{
				browserErrorRedirect errorPage = new browserErrorRedirect(
						context );
				errorPage.redirectToUrlList();
				return errorPage.getContent();
			}
		}
		else if ( !context.getConfig()
				.isLicensed() )
		{
			browserErrorRedirect errorPage = new browserErrorRedirect(
					context );
			errorPage.redirectToLicense();
			return errorPage.getContent();
		}

		return buildDefaultPage();
	}

	// ============================================================================================
	// private members
	// ============================================================================================

	/**
	 * Build and return the content portion of html page.
	 *
	 * @return HTML page in String format
	 */
	private String buildDefaultPage()
	{
		// Header body array: the display frame path, the hidden data frame path and the onload
		// script for the selected groups. Its order is positional, so the entries must stay in
		// this order.
		Object[] body = { "",
				WebMenuBuilder
						.toLinkPath(
								"logfiles/datamanager/exportdata/manual/display/index.html" ),
				WebMenuBuilder
						.toLinkPath(
								"logfiles/datamanager/exportdata/manual/hidden/index.html" ),
				"gaiselected_load()", // javascript
				""
		};

		String action = "buildDefault";

		// Initialize WFW document constructors.
		page.set( context.getProductName(),
				context.getProductType() );
		page.builtBySet( getClass(),
				pageName,
				action );

		header.setPageInfo( "Groups and IDs Search",
				"title1",
				wfwBody.bgImage,
				body );

		addMasterScriptToHeader();

		page.add( header.build() );

		return page.build();
	}

	@Override
	public boolean isEnabled()
	{
		// Access is refused whenever the license is restricted and the request path is not the
		// hidden reports page; an unrestricted license always grants access.
		if ( context.config.licenseFeatures
				.isRestricted()
				&& ( !context.config.licenseFeatures
						.isRestricted() || !context.threadData
								.requestGet()
								.getUriPath()
								.equals( "/reports/hidden/index.html" ) ) )
		{
			return false;
		}

		return true;
	}
}
