/*
 * Shows the text returned by DbHelper.getCacheString in a one-cell table inside an "Information"
 * section of a page titled Control List Cache. A meta refresh reloads the same screen every 5
 * seconds. getContent calls buildListTable first, then assembles page, body and section around
 * listHtml, and isEnabled returns true for every session.
 */
package wc.browser.help.systemInformation;

import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.DbHelper;
import unnamed.ErrorMessageLabel;
import unnamed.CloseButton;
import unnamed.WarningMessageLabel;
import unnamed.OkMessageLabel;
import unnamed.WebApplication;

import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

public class browserControlListCache extends BrowserPage
{
	/*
	
	<Product>/help/systeminformation/controllistcache/
	
	*/

	private static final String CLASS_NAME =
		"browserControlListCache";

	// The components of the screen controlled by this object:

	private StringBuffer listHtml = new StringBuffer
		(
		);

	public browserControlListCache ()
	{
		// Do not use this constructor.
	}

	public browserControlListCache
		(	WebApplication context
		)
	{
		super.context = context;
		initComponents ();
	}

	private void initComponents
		(
		)
	{
		page = new wfwPage ();

		body = new wfwBody ();

		form = new wfwForm ();

		section = new wfwSection ();
		hidden = new wfwHidden ();
		selector = new DataLabel ();
		dateField = new OkMessageLabel ();
		timeField = new WarningMessageLabel ();
		counter = new ErrorMessageLabel ();

		fieldGroup = new CloseButton ();
	}

	private void buildListTable
		(
		)
	{
		listHtml. append
		(	"<TABLE " +
			"BORDER=0 " +
			"CELLPADDING=0 " +
			"CELLSPACING=3 " +
			"WIDTH=100%>"
		);

		listHtml. append
		(	"<TR CLASS=\"body1\">"
		);

		listHtml. append
		(	"<TD>"
		);

		// The cache string is appended without escaping, so any markup it holds is rendered as
		// HTML.
		listHtml. append
		(	DbHelper.getCacheString ()
		);

		listHtml. append
		(	"</TD>"
		);

		listHtml. append
		(	"</TR>"
		);

		listHtml. append
		(	"</TABLE>"
		);
	}

	@Override
	public String getContent
		(
		)
	{
		String message = "build";

		buildListTable ();

		super.page.set
		(	super.context.getProductName (),
			super.context.getProductType ()
		);

		super.page.builtBySet ( this.getClass (),
					CLASS_NAME,
					message
		);

		// The third argument is left empty and menu 0 is requested, unlike the screens that pass a
		// named WebMenuBuilder menu.
		super.body.set
		(	"Help - System Information - Control List Cache",
			"title1",
			"",
			super.body.bgImage,
			super.context.eventDispatcher.getMenuHtml ( 0 )
		);

		addMasterScript ();

		// A refresh of 5 seconds pointing at this screen's own index keeps the cache view current
		// while it stays open.
		super.body.add (
			"<meta http-equiv=\"refresh\" " +
			"content=\"5; " +
			"url=/help/systeminformation/controllistcache/index.html\">"
		);

		section.set ( "Information" );

		section.add ( "TOP",
					"1",
					section.spaceCharGet (),
					"TOP",
					"99",
					listHtml.toString () );

		super.body.add ( section.build () );

		page.add ( super.body.build
					(	super.context
					)
		);

		return page.build ();
	}

	@Override
	public boolean isEnabled ()
	{
		// No permission check is made: the page is enabled for every session.
		return true;
	}
}
