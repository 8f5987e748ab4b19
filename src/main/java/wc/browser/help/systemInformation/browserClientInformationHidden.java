/*
 * Builds the hidden data frame that pairs with the client-information display. It reads the client
 * finder job kept in the session under "clientfinder" and renders its results as a numbered list
 * in a section. It then emits a script that, on load, copies that HTML into the ACTIVEIPS element
 * of parent.display. While the job is still running, or while that element cannot be found, the
 * script reloads this frame after 2000 ms, so the list keeps refreshing. Once the job reports
 * completion, its session entry is removed.
 */
package wc.browser.help.systemInformation;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import unnamed.ApClientFinderJob;
import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.DivUpdateBody;
import unnamed.ErrorMessageLabel;
import unnamed.WarningMessageLabel;
import unnamed.DateFormatter2;
import unnamed.OkMessageLabel;
import unnamed.PropertyTable;
import unnamed.WebApplication;

import wc.utils.logging.logging;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

public class browserClientInformationHidden extends BrowserPage
{
	private static final String CLASS_NAME =
		"browserClientInformationHidden";

	private static final int TITLE = 0;
	private static final int END_POSITION = 1;

	public static PropertyTable screen = null;

	private StringBuffer ipsHtml = null;
	/**
	 * Set only when a job is found but is not yet complete; it makes the script reload the frame
	 * even after the display has been updated.
	 */
	private boolean clientsSearching = false;

	public browserClientInformationHidden ()
	{
		// Do not use this constructor.
	}

	public browserClientInformationHidden
		(	WebApplication context
		)
	{
		super.context = context;

		if ( screen == null )
		{
			screen = new PropertyTable ();

			applyPosition ( screen, END_POSITION, TITLE );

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

		screen.setPropertiesPath
		(	"webServerBrowserScreens"
		);

		screen.allocateRows ( endPosition );

		defaultValue = "Administration - Logfile Viewer";
		key = "administration.logfiles.logfileviewer.title";

		screen.setDefault ( TITLE, defaultValue );
		screen.setKey ( TITLE, key );

		screen.fillFromProperties
		(
		);
	}

	private void initComponents
		(
		)
	{
		super.page = new wfwPage ();

		header = new DivUpdateBody ();

		form = new wfwForm ();

		section = new wfwSection ();
		hidden = new wfwHidden ();
		selector = new DataLabel ();
		dateField = new OkMessageLabel ();
		timeField = new WarningMessageLabel ();
		counter = new ErrorMessageLabel ();
	}

	private void loadClientData
		(
		)
	{
		String ip = null;

		section.set ( "Active Client Information" );

		ipsHtml = new StringBuffer ();

		ApClientFinderJob clientFinderJob = (ApClientFinderJob)
			super.context.threadData.getSession().getObject
			(	"clientfinder"
			);

		// Null when the session holds no job, which includes every request after a completed job
		// has been removed below.
		if ( clientFinderJob == null )
		{
			counter.configure
			(	"ERROR: Problem looking up client information."
			);

			ip = counter.buildLabelHtml ();

			section.add
			(	"TOP", "1",
				section.spaceCharGet(),
				"TOP", "99",
				ip
			);
		}else
		{
			Map clients = new TreeMap ();

			clients.putAll
			(	clientFinderJob.getResults2 ()
			);

			// An empty map is reported as no clients only after the job completes; while the job
			// is still running, an empty map takes the else branch and shows just the searching
			// note.
			if	(	clientFinderJob.isCompleted () &&
					clients.isEmpty ()
				)
			{
				// No clients found.
				timeField.configure
				(	"No computers running CyBlock Appliance Client."
				);

				ip = timeField.buildLabelHtml ();

				section.add
				(	"TOP", "1",
					section.spaceCharGet(),
					"TOP", "99",
					ip
				);
			}else
			{
				// List the clients found so far.
				int ii = 1;

				Iterator ipsIterator =
					clients.entrySet().iterator ();

				Map.Entry mapEntry = null;

				while ( ipsIterator.hasNext() )
				{
					mapEntry = (Map.Entry) ipsIterator.next ();

					// When the value equals the key, only the key is shown; otherwise the entry
					// reads "key - value".
					if ( ((String)mapEntry.getValue()).equals
							(	(String)mapEntry.getKey()
							)
						)
					{
						selector.configure
						(	(String)mapEntry.getKey()
						);
					}else
					{
						selector.configure
						(	(String)mapEntry.getKey() +
							" - " +
							(String)mapEntry.getValue()
						);
					}

					ip = selector.buildLabelHtml ();

					// ii starts at 1 and rises with each entry, so the third client listed carries
					// the number 3 followed by a parenthesis.
					section.add
					(	"TOP", "15",
						DateFormatter2.intToString ( "&nbsp;", ii++ ) + ")",
						"TOP", "85",
						ip
					);
				}

				if ( ! clientFinderJob.isCompleted () )
				{
					// This means the server has not finished searching for clients.
					if	( logging.getInstance().pmedReady ()
						)
					{
						logging.getInstance().pmed
						(	CLASS_NAME,
							"getData",
							"Searching for clients"
						);
					}

					timeField.configure
					(	"Searching for clients"
					);

					ip = timeField.buildLabelHtml ();

					section.add
					(	"TOP", "1",
						section.spaceCharGet(),
						"TOP", "99",
						ip
					);

					clientsSearching = true;
				}
			}

			// Checked again after the listing so that the finished results are shown on this
			// request before the session entry is dropped.
			if ( clientFinderJob.isCompleted () )
			{				
				if  (	logging.getInstance().pmedReady ()
					)
				{
					logging.getInstance().pmed
					(	CLASS_NAME,
						"getData",
						"Removed the stored object"
					);
				}

				super.context.threadData.getSession().removeObject
				(	"clientfinder"
				);
			}
		}

		ipsHtml.append
		(	section.build()
		);
	}

	@Override
	public String getContent
		(
		)
	{
		// Must precede the script build, because it fills ipsHtml and may set clientsSearching.
		loadClientData ();

		StringBuffer page = new StringBuffer ();

		try
		{
			super.context.responseHeaders.setHtml
			(	super.context.getServerVersion (),
				true,
				false
			);

			super.page.set
			(	super.context.getProductName (),
				super.context.getProductType ()
			);

			super.page.builtBySet ( this.getClass (),
						CLASS_NAME,
						"build"
			);

			page.append
			(	super.page.buildHiddenFrameHeader ()
			);
			page.append ( "\n" );
			// sleep schedules update after 2000 ms, and update reloads this frame from the server,
			// which runs loadClientData again.
			page.append ( "<SCRIPT LANGUAGE=\"JavaScript1.2\">" );
			page.append ( "\n" );
			page.append ( "function sleep()\n" );
			page.append ( "{\n" );
			page.append
			(	"\tsetTimeout ( \"update()\", 2000 );\n"
			);
			page.append ( "}\n" );
			page.append ( "function update()\n" );
			page.append ( "{\n" );
			page.append ( "\tlocation.reload(true);\n" );
			page.append ( "}\n" );
			// setActiveClientIps runs on body load and writes ipsHtml into the display frame's
			// ACTIVEIPS element.
			page.append ( "function setActiveClientIps()\n" );
			page.append ( "{\n" );
			page.append ( "\tvar obj = " );
			page.append
			(	"parent.display.document.getElementById ( \""
			);
			page.append ( "ACTIVEIPS" );
			page.append ( "\" );" );
			page.append ( "\n" );
			page.append ( "\tif ( obj )" );
			page.append ( "\n" );
			page.append ( "\t{" );
			page.append ( "\n" );
			page.append ( "\t\tobj.innerHTML = \"" );
			// ipsHtml goes in unescaped, between the double quotes of this JavaScript string
			// literal.
			page.append ( ipsHtml );
			page.append ( "\";" );

			// Polling continues only while the finder is still searching; a completed search
			// leaves the filled list in place.
			if ( clientsSearching )
			{
				page.append ( "\n" );
				page.append ( "\t\tsleep();" );
			}

			page.append ( "\n" );
			page.append ( "\t}else" );
			page.append ( "\n" );
			page.append ( "\t{" );
			page.append ( "\n" );
			// When the display frame has no ACTIVEIPS element, the script retries after 2 s
			// instead of dropping the data.
			page.append ( "\t\tsleep();" );
			page.append ( "\n" );
			page.append ( "\t}" );
			page.append ( "\n" );
			page.append ( "}\n" );
			// DONE is 'true' on this page and '&nbsp;' on the failure page built in the catch
			// block.
			page.append ( "var DONE='true';\n" );
			page.append ( "</SCRIPT>" );
			page.append ( "\n" );
			page.append ( "<BODY BGCOLOR=white" );
			page.append ( " onLoad=\"setActiveClientIps();" );
			page.append ( "\">" );
			page.append ( "<CENTER><BR><BR><BR><BR><BR><BR>" );
			page.append ( "This is a hidden \"data\" frame." );
			page.append ( "</CENTER>" );
			page.append ( "</BODY>\n" );
			page.append ( "</HTML>\n" );
		}catch( Exception e )
		{
			if  (	logging.getInstance().perrReady ()
				)
			{
				logging.getInstance().perrStackTrace
				(	CLASS_NAME,
					"build",
					e
				);
			}

			// Any partly built output is discarded, and a minimal frame with no setActiveClientIps
			// is emitted, so the display keeps its Searching... placeholder and no reload is
			// scheduled.
			page = new StringBuffer ();

			super.page.set
			(	super.context.getProductName (),
				super.context.getProductType ()
			);

			super.page.builtBySet ( this.getClass (),
						CLASS_NAME,
						"build"
			);

			page.append
			(	super.page.buildHiddenFrameHeader ()
			);
			page.append ( "\n" );
			page.append ( "<SCRIPT LANGUAGE=\"JavaScript1.2\" TYPE='text/javascript'>" );
			page.append ( "\n" );
			page.append ( "var DONE='&nbsp;';\n" );
			page.append ( "</SCRIPT>" );
			page.append ( "\n" );
			page.append ( "<BODY BGCOLOR=white>" );
			page.append ( "<CENTER><BR><BR><BR><BR><BR><BR>" );
			page.append ( "This is a hidden \"data\" frame." );
			page.append ( "</CENTER>" );
			page.append ( "</BODY>\n" );
			page.append ( "</HTML>\n" );
		}

		return page.toString ();
	}

	@Override
	public boolean isEnabled ()
	{
		if	(	super.context.threadData.getSession().getUser().isAdmin () &&
				super.context.config.licenseFeatures.isAppliance ()
			)
		{
			return true;
		}

		return false;
	}
}
