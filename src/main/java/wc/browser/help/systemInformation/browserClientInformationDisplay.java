/*
 * Renders the visible client-information screen: a titled view with menus and a DIV whose id is
 * ACTIVEIPS, which starts out showing "Searching..." and is filled later by the script of the
 * hidden data frame built by browserClientInformationHidden. The title text comes from a static
 * PropertyTable that the first instance built with a context fills from the
 * webServerBrowserScreens properties, and later instances share it. The page is offered only to
 * admin users on an appliance license.
 */
package wc.browser.help.systemInformation;

import unnamed.DataLabel;
import unnamed.BrowserPage;
import unnamed.ErrorPopup;
import unnamed.CloseButton;
import unnamed.PropertyTable;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

public class browserClientInformationDisplay extends BrowserPage
{
	private static final String CLASS_NAME =
		"browserClientInformationDisplay";

	private static final int TITLE = 0;
	private static final int END_POSITION = 1;

	private String activeIpsHtml = null;

	public static PropertyTable screenTemplate = null;

	public browserClientInformationDisplay ()
	{
		// Do not use this constructor.
	}

	public browserClientInformationDisplay
		(	WebApplication context
		)
	{
		super.context = context;

		// screenTemplate is static, so the properties lookup runs only for the first instance
		// built with a context; each later one reuses the same table.
		if ( screenTemplate == null )
		{
			screenTemplate = new PropertyTable ();

			applyPosition ( screenTemplate, END_POSITION, TITLE );

			initScreen ();
		}

		initComponents ();
	}

	private void initScreen
		(
		)
	{
		String defaultValue = null;
		String key = null;

		screenTemplate.setPropertiesPath
		(	"webServerBrowserScreens"
		);

		screenTemplate.allocateRows ( endPosition );

		defaultValue =
			"Help - System Information - Client Information";

		key =
			"help.systemtinformation.clientinformation.title";

		screenTemplate.setDefault ( TITLE, defaultValue );
		screenTemplate.setKey ( TITLE, key );

		screenTemplate.fillFromProperties
		(
		);
	}

	private void initComponents
		(
		)
	{
		super.page = new wfwPage ();
		super.view = new ErrorPopup ();

		section = new wfwSection ();

		selector = new DataLabel ();
		fieldGroup = new CloseButton ();
	}

	private void loadActiveIps
		(
		)
	{
		String ip = null;

		ip = "Searching...";

		selector.configure
		(	ip
		);

		// ip is reused here: from now on it holds the label's HTML rather than its plain text.
		ip = selector.buildLabelHtml ();

		// Placeholder that the hidden frame fills in with the active clients.
		activeIpsHtml =
			"<DIV ID=\"ACTIVEIPS\">" +
			ip +
			"</DIV>";
	}

	@Override
	public String getContent
		(
		)
	{
		String message = "build";

		loadActiveIps ();

		super.page.set
		(	super.context.getProductName (),
			super.context.getProductType ()
		);

		super.page.builtBySet ( this.getClass (),
					CLASS_NAME,
					message
		);

		super.view.set
		(	screenTemplate.getValue ( TITLE ),
			"title1",
			super.context.eventDispatcher.getMenuHtml ( WebMenuBuilder.CLIENT_INFORMATION_MENU ),
			wfwBody.bgImage,
			super.context.eventDispatcher.getMenuHtml ( super.context.threadData.getSession().getUser().accountTypeGet() )
		);

		addMasterScriptToPage ();

		// The ACTIVEIPS id must match the id that the hidden frame's script looks up in
		// parent.display, or the placeholder is never replaced.
		super.view.add ( activeIpsHtml );

		fieldGroup.set ();

		super.view.add
		(	fieldGroup.build() +
			"<BR>"
		);

		super.page.add ( super.view.build () );

		return super.page.build ();
	}

	@Override
	public boolean isEnabled ()
	{
		// Both conditions are needed: a non-admin user or a non-appliance license hides the page.
		if	(	super.context.threadData.getSession().getUser().isAdmin () &&
				super.context.config.licenseFeatures.isAppliance ()
			)
		{
			return true;
		}

		return false;
	}
}
