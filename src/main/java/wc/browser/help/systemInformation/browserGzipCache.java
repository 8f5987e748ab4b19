/*
 * Shows the text returned by GzipFileScanner.dumpCache in a one-cell table inside an "Information"
 * section of a page titled Gzip Cache, and adds a meta refresh that reloads the screen every 5
 * seconds. getContent calls buildTable first and then wraps tableHtml in section, body and page.
 * isEnabled returns true for every session.
 */
package wc.browser.help.systemInformation;

import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.ErrorMessageLabel;
import unnamed.CloseButton;
import unnamed.GzipFileScanner;
import unnamed.WarningMessageLabel;
import unnamed.OkMessageLabel;
import unnamed.WebApplication;

import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

public class browserGzipCache extends BrowserPage
{
	/*
	
	<Product>/help/systeminformation/gzipcache/
	
	*/

	private static final String CLASS_NAME =
		"browserGzipCache";

	// The components of the screen controlled by this object:

	private StringBuffer tableHtml = new StringBuffer
		(
		);

	public browserGzipCache
		(
		)
	{
		// Do not use this constructor.
	}

	public browserGzipCache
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

	private void buildTable
		(
		)
	{
		tableHtml.append
		(	"<TABLE " +
			"BORDER=0 " +
			"CELLPADDING=0 " +
			"CELLSPACING=3 " +
			"WIDTH=100%>"
		);

		tableHtml.append
		(	"<TR CLASS=\"body1\">"
		);

		tableHtml.append
		(	"<TD>"
		);

		// The dumpCache output is appended as it is, so any markup in it is rendered.
		tableHtml.append
		(	GzipFileScanner.dumpCache
			(
			)
		);

		tableHtml.append
		(	"</TD>"
		);

		tableHtml.append
		(	"</TR>"
		);

		tableHtml.append
		(	"</TABLE>"
		);
	}

	@Override
	public String getContent
		(
		)
	{
		String message = "build";

		buildTable ();

		page.set
		(	super.context.getProductName (),
			super.context.getProductType ()
		);

		page.builtBySet ( this.getClass (),
					CLASS_NAME,
					message
		);

		// Like the control list cache screen, this passes an empty third argument and menu 0
		// rather than a named menu.
		body.set
		(	"Help - System Information - Gzip Cache",
			"title1",
			"",
			body.bgImage,
			super.context.eventDispatcher.getMenuHtml ( 0 )
		);

		addMasterScript ();

		// The refresh targets this screen's own index page, so the dump is rebuilt from a new
		// request every 5 seconds.
		body.add (
			"<meta http-equiv=\"refresh\" " +
			"content=\"5; url=/help/systeminformation/gzipcache/index.html\">"
		);

		section.set
		( "Information"
		);

		section.add
		(	"TOP",
			"1",
			section.spaceCharGet
			(
			),
			"TOP",
			"99",
			tableHtml.toString
			(
			)
		);

		body.add
		( section.build
			(
			)
		);

		page.add
		( body.build
			(	super.context
			)
		);

		return page.build ();
	}

	@Override
	public boolean isEnabled ()
	{
		// No permission check is made for this page.
		return true;
	}
}
