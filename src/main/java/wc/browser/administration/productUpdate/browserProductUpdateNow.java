/*
 * Serves the admin page that starts a product update and then tracks its progress in the browser.
 * On the starting request, getContent calls buildScreen, which reads the download locations from
 * the request, queues a ProductUpdateJob and picks a result page from the enqueue result. The
 * progress page links a display frame and a hidden data frame. The data frame reports the running
 * job's state to the display frame's script, which polls until the update finishes. Screen strings
 * and the last status text are static, so every instance and request shares them.
 */
package wc.browser.administration.productUpdate;

import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DivUpdateBody;
import unnamed.ErrorPopup;
import unnamed.CloseButton;
import unnamed.Job;
import unnamed.LiveUpdateBody;
import unnamed.LiveUpdateDiv;
import unnamed.DateFormatter2;
import unnamed.ProductUpdateJob;
import unnamed.PropertyTable;
import unnamed.ReportStrings;
import unnamed.RotCipher;
import unnamed.WebMenuBuilder;

import wc.browser.administration.jobqueue.browserJobQueueAdd;
import wc.browser.administration.jobqueue.browserJobQueueError;
import wc.cf.server.cfsCfgMaster;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

//--------------------------------------------------------------------------------------------------
// browserProductUpdateNow
//--------------------------------------------------------------------------------------------------
/**
 * Web browser page controller for "productUpdate_Now".
 */
public class browserProductUpdateNow extends BrowserPage
{
//--Constants-----------------------------------------------------------------------------------------
	private static final String pageName = "browserProductUpdateNow";

//--String Table Constants----------------------------------------------------------------------------
	static private final int titleIndex					= 0;
	/**
	 * The indexes count up from titleIndex, so the six strings take rows 0 to 5 and stringCount
	 * comes out as 6.
	 */
	static private final int sectionIndex				= titleIndex + 1;
	static private final int downloadMeterIndex			= sectionIndex + 1;
	static private final int defaultValueIndex			= downloadMeterIndex + 1;
	static private final int textualProgressIndex		= defaultValueIndex + 1;
	static private final int textDataIndex				= textualProgressIndex + 1;
	static private final int stringCount 				= textDataIndex + 1;
	
//--Data----------------------------------------------------------------------------------------------
	private static String httpFileLocation = null;
	/**
	 * These three values are static, so each call to enqueueUpdateJob overwrites what any earlier
	 * request stored in them.
	 */
	private static String ftpFileLocation = null;
	private static String fileSize = null;
	/**
	 * Holds the local path shown under the progress graph. It stays static so the value survives
	 * between data-frame requests, and it keeps the last path once the download reaches 100.
	 */
	private static String lastStatusText = null;
	
	/**
	 * A value of -1 is kept when no job gets queued, which makes buildScreen show the queue error
	 * page.
	 */
	private int jobId = -1;
	private Job session = null;


//--String Properties---------------------------------------------------------------------------------
	public static PropertyTable screenStrings = null;
	

//--Methods-------------------------------------------------------------------------------------------
	public browserProductUpdateNow()
	{
	}

	/**
	 * Creates a new <code>browserProductUpdateNow</code> object.
	 * @param context the web browser context.
	 */
	public browserProductUpdateNow(WebApplication context)
	{
		super.context = context;
		// Only the first instance builds the shared string table and sets lastStatusText to an
		// empty string; later instances reuse both.
		if (screenStrings == null)
		{
			if (lastStatusText == null)
				lastStatusText = "";
			screenStrings = new PropertyTable();
			// applyPosition must run before initScreenStrings, because that method sizes the table
			// from endPosition when it calls allocateRows.
			applyPosition(screenStrings, stringCount, titleIndex);
			initScreenStrings();
		}
		// Each instance gets fresh page builders, and they must exist before any build method
		// runs.
		initElements();
	}

	//----------------------------------------------------------------------------------------------
	private void initScreenStrings()
	{
		// Each row gets a built-in default text and a property key, and fillFromProperties runs
		// last so that values found in the properties path can replace those defaults.
		screenStrings.setPropertiesPath("webServerBrowserScreens");
		screenStrings.allocateRows(endPosition);

		screenStrings.setDefault(titleIndex, "Administration - Product Update Now");
		screenStrings.setKey(titleIndex, "administration.productupdate.update.title");

		screenStrings.setDefault(sectionIndex, "Updating the product");
		screenStrings.setKey(sectionIndex, "administration.productupdate.update.section.label");

		screenStrings.setDefault(downloadMeterIndex, "Download Progress:");
		screenStrings.setKey(downloadMeterIndex, "administration.productupdate.update.meter.label");

		screenStrings.setDefault(defaultValueIndex, "Default");
		screenStrings.setKey(defaultValueIndex, "administration.productupdate.update.meter.data");

		screenStrings.setDefault(textualProgressIndex, "Textual Progress:");
		screenStrings.setKey(textualProgressIndex, "administration.productupdate.update.text.label");

		screenStrings.setDefault(textDataIndex, "Default");
		screenStrings.setKey(textDataIndex, "administration.productupdate.update.text.data");

		screenStrings.fillFromProperties();
	}

	//----------------------------------------------------------------------------------------------
	/**
	 * Configure the object members. This must be done before building the HTML.
	 */
	private void initElements()
	{
		// These builder objects are shared by every build method on this instance, so a page
		// should be built only once per instance.
		super.page						= new wfwPage();
		super.body						= new wfwBody();
		super.form						= new wfwForm();
		section							= new wfwSection();
		fieldGroup						= new CloseButton();
		super.view						= new ErrorPopup();
		super.header					= new DivUpdateBody();
		super.panel						= new LiveUpdateBody();
		prefix							= new LiveUpdateDiv();
		hidden							= new wfwHidden();
	}
	
	private void enqueueUpdateJob()
	{
		// "EMPTY" in a location parameter marks that protocol as not offered for this update.
		httpFileLocation = super.context.cgiParser.getParameter( "HTTP_FILE_LOCATION" );
		ftpFileLocation = super.context.cgiParser.getParameter( "FTP_FILE_LOCATION" );
		fileSize = super.context.cgiParser.getParameter( "FILE_SIZE" );						

		// When neither location is given, only an error is logged, no job is queued, and jobId
		// keeps its -1.
		if ((httpFileLocation.equals( "EMPTY" )) && (ftpFileLocation.equals( "EMPTY" )))
		{
			if (logging.getInstance().perrReady())	
			{
				logging.getInstance().perr(
												"browserProductUpdateNow",
												"getData",
												"ERROR:there is no http or ftp file to download."
												);
			}
		}
		else
		{
			String sourceLocation = httpFileLocation.equals( "EMPTY" ) ? ftpFileLocation : httpFileLocation;
			int lastIdx = sourceLocation.lastIndexOf( '/' );
			String localPath = utilProductPaths.createPath(
					cfsCfgMaster.categoryFile,
														(lastIdx >= 0)
														? sourceLocation.substring( lastIdx + 1 )
														: sourceLocation
														);
			
			// The proxy settings are always put into the HTTP data, and this marker tells whether
			// the proxy is turned on.
			String proxyAccess = super.context.config.isProxyEnabled() ? "PROXY" : "N/A";
			
			String[] httpData = new String[] {
					"Manual",
					httpFileLocation,
					proxyAccess,
					this.context.config.getHttpProxyHost(),
					this.context.config.getHttpProxyPort() + "",
					this.context.config.getHttpProxyAuthType(),
					this.context.config.getHttpProxyUsername(),
					this.context.config.getHttpProxyPassword(),
					localPath,
					"product",
					fileSize,
					this.context.config.getDlPrimaryProtocol()
			};
			
			// The FTP login and password are stored encoded, so they pass through
			// RotCipher.rot13Alt. The bound port goes through valueOrDefault with "21" as its
			// fallback argument.
			String[] ftpData = new String[] {
					"Manual",
					super.context.config.getFtpServer(),
					super.context.config.getFtpBoundAddress(),
					DateFormatter2.valueOrDefault("21", super.context.config.getFtpBoundPort()),
					RotCipher.rot13Alt(super.context.config.getFtpLogin()),
					RotCipher.rot13Alt(super.context.config.getFtpPassword()),
					"PASSIVE",
					ftpFileLocation,
					localPath,
					"product",
					fileSize,
					this.context.config.getDlPrimaryProtocol()
			};
			// The job gets both the HTTP and the FTP data along with the primary download protocol
			// from the config.
			ProductUpdateJob puj = new ProductUpdateJob(
					httpData, ftpData, cfsCfgMaster.categoryFile, cfsCfgMaster.licenseFeatures
			);
			// The enqueue result becomes jobId, and buildScreen decides which page to show from
			// it.
			this.jobId = jobQueue.getInstance().enqueue(puj, true);
		}
	}
	
	/**
	 * Chooses the page to build from the request: the update start, the display frame or the hidden data frame.
	 * @return The HTML built for the page.
	 */
	@Override
	public String getContent()
	{
		// A pending update request takes precedence over the two frame paths. Any other request
		// gets an empty string.
		String content = "";
		if (this.context.threadData.getRequest().isUpdatePending())
			content = buildScreen();
		else if (this.context.threadData.getRequest().getPath().
				equals("/administration/productupdate/updatedisplay/index.html"))
			content = buildLiveUpdateDisplay();
		else if (this.context.threadData.getRequest().getPath().
				  equals("/administration/productupdate/updatedata/index.html"))
			content = buildLiveUpdateData();
		return content;
	}

	//----------------------------------------------------------------------------------------------
	/**
	 * Updating the product according to sent data.
	 * @return a status message to the client indicating success or failure.
	 */
	public String buildScreen ()
	{
		// enqueueUpdateJob must run first, since it sets jobId. A result of 1 shows the progress
		// page, 0 shows the queue-add page and -1 shows the queue error page. Any other value
		// returns an empty string.
		String content = "";
		enqueueUpdateJob();
		if (jobId == 1)
			content = buildProgressPage();
		else if (jobId == 0)
			content = buildQueueAddPage();
		else if (jobId == -1)
			content = buildQueueErrorPage();
		return content;
	}

	/**
	 * Builds the queue blocking page
	 * @return The HTML built for the page
	 */
	public String buildQueueAddPage()
	{
		// The result page comes from browserJobQueueAdd, built with the same context.
		final String queueAddName = "buildQueueAdd";
		return (new browserJobQueueAdd(this.context)).getContent();
	}

	/**
	 * Builds the queue error page
	 * @return The HTML built for the page
	 */
	public String buildQueueErrorPage()
	{
		return (new browserJobQueueError(this.context)).getContent();
	}

	/**
	 * Builds the progress page
	 * @return The HTML for the page
	 */
	public String buildProgressPage()
	{
		super.page.set(super.context.getProductName(), super.context.getProductType());

		
		super.page.builtBySet( getClass(), pageName, "buildProgress" );

		// Slots 1 and 2 hold the display-frame and data-frame paths that getContent sends to
		// buildLiveUpdateDisplay and buildLiveUpdateData. The other slots are left empty.
		Object[] menuForwards = new Object[] {
				"",	// include none
				WebMenuBuilder.toLinkPath("administration/productupdate/updatedisplay/index.html"),
				WebMenuBuilder.toLinkPath("administration/productupdate/updatedata/index.html"),
				"",	// include none
				"",	// include none
		};

		// The header is set up with the page info, label and help section before it is built and
		// added to the page.
		super.header.setPageInfo("Product Update", "title1", super.body.bgImage, menuForwards);
		super.panel.setLabel("Download");
		super.header.helpSectionSet( WebMenuBuilder.helpSectionKey );
		super.page.add( super.header.build() );

		return super.page.build();

		
	}

	//----------------------------------------------------------------------------------------------
	/**
	 * Builds the Html for the main frame.
	 * @return The HTML built for the page.
	 */
	public String buildLiveUpdateDisplay()
	{
		super.page.set(super.context.getProductName(), super.context.getProductType());

		super.page.builtBySet( getClass(), pageName, "buildLiveUpdateDisplay" );

		// Template for the main frame page
		super.view.initPage(
			screenStrings.getValue(titleIndex), "title1", super.body.bgImage );

		addMasterScriptToPage();

		// This form posts nowhere, because the page only shows progress.
		super.form.set("Form1", super.form.actionNone, "POST", super.form.actionNone, "NONE");
		super.form.add(super.form.breakGet());
		section.set(screenStrings.getValue(sectionIndex));

		// Build the fields for the table
		prefix.configure("ID_DOWNLOADTYPE");
		section.add("Download Type:", prefix.toHtml());

		prefix.configure("ID_FILENAME");
		section.add("Filename:", prefix.toHtml());

		prefix.configure("ID_METER");
		section.add(screenStrings.getValue(downloadMeterIndex), prefix.toHtml());

		prefix.configure("ID_TEXT");
		section.add(screenStrings.getValue(textualProgressIndex), prefix.toHtml());

		super.form.add(section.build());

		fieldGroup.set();
		super.form.add(fieldGroup.build());
		super.view.add(super.form.build());
		
		// The script polls the hidden data frame. updateContinue loads /include/test.html with a
		// rising counter so that every request has a new URL, checks again 3000 ms later and sets
		// shutdown.
		StringBuffer addScript = new StringBuffer();
		
		addScript.append( "<SCRIPT LANGUAGE=\"JavaScript1.2\">\n" );
		addScript.append( "\n" );
		addScript.append( "var shutdown\t\t= false;\n" );
		addScript.append( "var counter\t\t\t= 0;\n" );
		addScript.append( "var pa\t\t\t\t= \"\";\n" );
		addScript.append( "\n" );
		addScript.append( "function check ()\n" );
		addScript.append( "{\n" );
		addScript.append( "\ttry\n" );
		addScript.append( "\t{\n" );
		// When the hidden frame has no Form1 and is showing the test page, polling continues.
		addScript.append( "\t\tif ( !parent.hidden.document.Form1 && parent.hidden.location.href.indexOf( \"include/test\" ) > 0 )\n" );
		addScript.append( "\t\t{\n" );
		addScript.append( "\t\t\tupdateContinue();\n" );
		addScript.append( "\t\t}\n" );
		addScript.append( "\t\telse\n" );
		addScript.append( "\t\t{\n" );
		addScript.append( "\t\t\tvar \tupdating\t= false;\n" );
		// If the hidden frame's URL has not changed since the last check, the update counts as
		// still running. A changed URL leads to updateComplete.
		addScript.append( "\t\t\tif (pa == parent.hidden.location.href)\n" );
		addScript.append( "\t\t\t\tupdating = true;\n" );
		addScript.append( "\t\t\tpa\t\t= parent.hidden.location.href;\n" );
		addScript.append( "\t\t\t\n" );
		addScript.append( "\t\t\tif ( updating )\n" );
		addScript.append( "\t\t\t\tupdateContinue();\n" );
		addScript.append( "\t\t\telse\n" );
		addScript.append( "\t\t\t\tupdateComplete();\n" );
		addScript.append( "\t\t}\n" );
		addScript.append( "\t}\n" );
		// If the hidden frame cannot be reached, the script keeps polling.
		addScript.append( "\tcatch ( error )\n" );
		addScript.append( "\t{\n" );
		addScript.append( "\t\tupdateContinue();\n" );
		addScript.append( "\t}\n" );
		addScript.append( "}\n" );
		addScript.append( "function updateContinue ()\n" );
		addScript.append( "{\n" );
		addScript.append( "\tdocument.getElementById ( \"ID_TEXT\" ).innerHTML = \"Updating product now...\";\n" );
		addScript.append( "\tparent.hidden.location.replace ( \"/include/test.html?\" + counter++ );\n" );
		addScript.append( "\tsetTimeout ( \"check();\", 3000 );\n" );
		addScript.append( "\tshutdown = true;\n" );
		addScript.append( "}\n" );
		addScript.append( "function updateComplete ()\n" );
		addScript.append( "{\n" );
		// Before any polling has started, updateComplete starts it, but only if the progress text
		// holds no "ERROR". An error text stops the cycle.
		addScript.append( "\tif ( !shutdown )\n" );
		addScript.append( "\t{\n" );
		addScript.append( "\t\tif ( document.getElementById ( \"ID_TEXT\" ).innerHTML.indexOf(  \"ERROR\" ) == -1 )\n" );
		addScript.append( "\t\t{\n" );
		addScript.append( "\t\t\tdocument.getElementById ( \"ID_TEXT\" ).innerHTML = \"Updating product now...\";\n" );
		addScript.append( "\t\t\tparent.hidden.location.replace ( \"/include/test.html?\" + counter++ );\n" );
		addScript.append( "\t\t\tsetTimeout ( \"check();\", 3000 );\n" );
		addScript.append( "\t\t}\n" );
		addScript.append( "\t}\n" );
		addScript.append( "\telse\n" );
		addScript.append( "\t{\n" );
		// Once polling has run, completion reloads the opener's parent page and closes this window
		// after 3000 ms.
		addScript.append( "\t\tdocument.getElementById ( \"ID_TEXT\" ).innerHTML = \"Product update complete.\";\n" );
		addScript.append( "\t\tparent.window.opener.parent.location.reload ( true );\n" );
		addScript.append( "\t\tsetTimeout ( 'parent.window.close();', 3000 );\n" );
		addScript.append( "\t}\n" );
		addScript.append( "}\n" );
		// Reloads the hidden frame if it is already present, so that the data is fetched fresh.
		addScript.append( "\nif ( parent.hidden.text )" );
		addScript.append( "\n\tparent.hidden.location.reload(true);" );
		addScript.append( "\n</SCRIPT>\n" );

		super.view.add( addScript.toString() );

		super.page.add( super.view.build() );
		return super.page.build();
	}
	
	/**
	 * Builds the hidden data frame that reports the progress of the running update job.
	 * @return The HTML built for the frame.
	 */
	public String buildLiveUpdateData()
	{
		StringBuffer output = new StringBuffer();
		super.context.responseHeaders.setHtml(super.context.getServerVersion(), true, false);

		try
		{
			ProductUpdateJob puj = (ProductUpdateJob) jobQueue.getInstance().getCurrentRunningData();
			
			// The status path is refreshed only while the download count is not 100, so the last
			// path stays on screen after completion.
			if (puj != null && puj.getDownloadedCount() != 100)
				lastStatusText = puj.getLocalPath();

			super.page.set(super.context.getProductName(), super.context.getProductType());
			super.page.builtBySet( getClass(), pageName, "buildLiveUpdateData" );

			output.append(super.page.buildHiddenFrameHeader());
			super.form.set("Form1", super.form.actionNone, "POST", super.form.actionNone, "NONE");
			super.form.add(super.form.breakGet());

			// With no running job, the frame sends no data and calls check() straight away.
			if (puj != null)
			{
				output.append("\n");
				output.append("<SCRIPT LANGUAGE=\"JavaScript1.2\">");
				output.append("\n");

				output.append("var completed=\"");
				// completed is set to "true" only when the job reports a download error.
				if (!puj.hasDownloadError())
					output.append("false");
				else
					output.append("true");
				output.append("\";");
				output.append("\n");
				output.append("var downloadtype='");
				output.append("Product Update");
				output.append("';");
				output.append("\n");
				output.append("var filename='");
				output.append(puj.getProductUrl());
				output.append("';");
				output.append("\n");
				output.append("var meter=\"");
				output.append(
					ReportStrings.buildProgressGraph(
						puj.getDownloadedCount(),
						lastStatusText));
				output.append("var text=\"");
				output.append(puj.getResultMessage());
				output.append("\";");
				output.append("\n");
				output.append("\nif (parent.display.showContentDownload )");
				output.append("\n\tparent.display.showContentDownload ( downloadtype, filename, meter, text );");
				output.append("</SCRIPT>");
				output.append("\n");
				// A successful download triggers the display frame's check(). An error leaves the
				// frame static, so the page stops reloading. Otherwise the frame reloads itself
				// every 1000 ms to pick up new progress.
				if (puj.isDownloadOk())
				{
					output.append("<BODY BGCOLOR=white onload=parent.display.check();>");
				}
				else if (puj.hasDownloadError())
				{
					output.append("<BODY BGCOLOR=white>");
				}
				else
				{
					output.append("<BODY BGCOLOR=white onload=setTimeout('location.reload(true)',1000);>");
				}
			}
			else
			{
				output.append("<BODY BGCOLOR=white onload=parent.display.check();>");
			} 
			output.append("<CENTER><BR><BR><BR><BR><BR><BR>");
			output.append("This is a hidden \"data\" frame.");
			output.append("</CENTER>");
			output.append(super.form.build());
			output.append("</BODY>");
			output.append("\n");
			output.append("</HTML>");
			output.append("\n");
		}
		catch (Exception e)
		{
			// Any exception is logged. The partial output is thrown away and replaced by a frame
			// with &nbsp; placeholders and a body with no onload, so this frame does not trigger
			// another check or reload.
			if (logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace("browserProductUpdateNow", "buildLiveUpdateData", e);
			output = new StringBuffer();
			super.page.set(super.context.getProductName(), super.context.getProductType());
			super.page.builtBySet( getClass(), pageName, "buildLiveUpdateData" );
			output.append(super.page.buildHiddenFrameHeader());
			output.append("\n");
			output.append("<SCRIPT LANGUAGE=\"JavaScript1.2\">\n");
			output.append("var completed=\"");
			output.append("false\";\n");
			output.append("var downloadtype=\"");
			output.append("&nbsp;\";\n");
			output.append("var filename=\"");
			output.append("&nbsp;\";\n");
			output.append("var meter=\"");
			output.append("&nbsp;\";\n");
			output.append("var text=\"");
			output.append("&nbsp;\";\n");
			output.append("</SCRIPT>\n");
			output.append("<BODY BGCOLOR=white>");
			output.append("<CENTER><BR><BR><BR><BR><BR><BR>");
			output.append("This is a hidden \"data\" frame.");
			output.append("</CENTER>");
			output.append("</BODY>\n");
			output.append("</HTML>\n");
		}

		return output.toString();
	}

	@Override
	public boolean isEnabled()
	{
		// Only admin users can use this page.
		return super.context.threadData.getSession().getUser().isAdmin();
	}
} //class browserProductUpdateNow
