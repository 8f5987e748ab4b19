/*
 * Builds the hidden-frame page of the advanced import-data viewer. It reads the logfile, view and
 * time choices from the request query and renders one section per logfile with a table of its
 * imported files. That HTML is then handed to the visible frame. buildTables fills contentBuffer
 * and jobIdle, which getContent then uses, so it must run first. For an array logfile with
 * secondaries, the request is forwarded to the array members and their replies are appended
 * instead of a local section. On a switch request the raw HTML is returned. Otherwise a script
 * page copies the HTML into the LOGBODY DIV of parent.display and reloads itself while the logfile
 * search job is still queued.
 */
package wc.browser.logfiles.dataManager.importData;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.ArrayDataRequest;
import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.DateUtil;
import unnamed.DivUpdateBody;
import unnamed.ErrorMessageLabel;
import unnamed.HttpMessage;
import unnamed.JobLabels;
import unnamed.LogfileData;
import unnamed.OkMessageLabel;
import unnamed.RequestEncoder;
import unnamed.StringUtil;
import unnamed.WarningMessageLabel;
import unnamed.WebApplication;

import wc.utils.array.array;
import wc.utils.array.arrayData;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.utilProperties;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;
import wc.utils.xml.xmlLogfiles;

public class browserImportViewerHidden extends BrowserPage
{
	private static final String className = "browserImportViewerHidden";
		
	/**
	 * Holds the HTML built by buildTables, which getContent either returns directly or inserts
	 * into the script.
	 */
	private StringBuffer contentBuffer = null;

	/**
	 * True when no job with the logfiles label is queued; it decides both the Searching notice and
	 * whether the frame reloads.
	 */
	private boolean jobIdle = false;

	/**
	 * Filled once in initComponents from the webServerHtml properties and reused for every
	 * logfile's table header, rows and closing.
	 */
	private String tableStart, tableStop, tableRow7, tableHeader;
	
	/**
	 * The parsed query: logfileUid, viewMode and timeRange. source is set to logfileUid only when
	 * a request is forwarded to array members.
	 */
	private String source, logfileUid, viewMode, timeRange;

	public browserImportViewerHidden()
	{
	}

	public browserImportViewerHidden(WebApplication ctx)
	{
		super.context = ctx;
		initComponents ();
	}

	private void initComponents ()
	{
		super.page = new wfwPage();
		super.header = new DivUpdateBody();
		super.form = new wfwForm ();
		super.section = new wfwSection ();
		super.hidden = new wfwHidden ();
		super.selector = new DataLabel ();
		super.dateField = new OkMessageLabel ();
		super.timeField = new WarningMessageLabel ();
		super.counter = new ErrorMessageLabel (); 

		tableStart = utilProperties.getPropValue("webServerHtml",
			"xml.function.tablestart",
			"ERROR:xml.function.tablestart");
		tableStop = utilProperties.getPropValue("webServerHtml",
			"xml.function.tablestop",
			"ERROR:xml.function.tablestop");
		tableRow7 = utilProperties.getPropValue("webServerHtml",
			"xml.function.tablerow",
			"ERROR:xml.function.tablerow");
		tableHeader = utilProperties.getPropValue("webServerHtml",
			"xml.function.tableheader",
			"ERROR:xml.function.tableheader");
	}

	private void buildTables ()
	{
		// Defaults apply when a parameter is absent: every logfile, every row and the 1-W time
		// range.
		logfileUid = "all";
		viewMode = "all";
		timeRange = "1-W";
		String s = StringUtil.replaceCgiSpecialCharacters( 
			super.context.threadData.getRequest().getQuery() );

		if( s != null )
		{
			String[] query = s.split( "&" );
			String[] params = null;
			if( logging.getInstance().pdebugReady() )
				logging.getInstance().pdebug( className, "getData", 
					"Query(" + s + ")" );
			for( int x=0; x < query.length; x++ )
			{
				if( query[x] != null )
				{
					// The limit of 2 keeps any '=' inside the value. A parameter without '=' gives
					// a one-element array and is skipped.
					params = query[x].split( "=", 2 );
					if( params.length < 2 )
						continue;
					if( logging.getInstance().pdebugReady() )
						logging.getInstance().pdebug( className, "getData", 
							"Param 0 (" + params[0] + "), params 1(" 
							+ params[1] + ")");
					// Keys match case-insensitively, and a later duplicate overwrites an earlier
					// one. A logfile value is kept only when the configuration knows that uid, so
					// an unknown uid leaves all. The view and time values are taken as given.
					if( (params[0] != null) && params[0].equalsIgnoreCase( 
						super.context.cgiParser.getLogfileParamName() ) )
					{
						if( params[1] != null )
						{
							xmlLogfiles xmllog = super.context.config.
								xmgr.getXmlLogfiles( params[1] );
							if( xmllog != null )
								logfileUid = params[1];
						}
					}
					else if( (params[0] != null) && params[0].equalsIgnoreCase(
						"view")
						)
					{
						viewMode = params[1];
					}
					else if( (params[0] != null) && params[0].equalsIgnoreCase(
						"time")
						)
					{
						timeRange = params[1];
					}
				}
			}
		}
		contentBuffer = new StringBuffer();
		// Sampled once per request; the same value decides the notice for every logfile and the
		// reload in getContent.
		jobIdle = jobQueue.getInstance().isJobEnqueued( 
			JobLabels.logfilesLabel() ) == false;
		if( super.context.config.xmgr.isEmpty() )
		{
			// With no logfiles configured, this label is the whole content.
			counter.configure("You currently have no logfiles configured.");
			contentBuffer.append( counter.buildLabelHtml() );
		}
		else
		{
			Object[] headerParams = {"Log Name","Imported Start Time",
				"Imported Stop Time","Date Imported","",""};
			xmlLogfiles logfileData = null;
			arrayData parent = null;
			Iterator importIterator = null;
			LogfileData listItm = null;
			arrayData adata = array.getInstance().localGet();
			String fileName = null, 
				firstImported = null, lastImported = null, dateImported = null,
				sourceQuery = null;
			boolean thereAreFiles = false,
				someFilesPresent = false,
				someFilesRemoved = false;
			Iterator itr = super.context.config.xmgr.getXmlLogfiles().iterator();
			while( itr.hasNext() )
			{
				logfileData = (xmlLogfiles) itr.next();

				//If we want to view a specific logfile but it isn't the 
				//current logfile, skip it.
				if( !(logfileUid.equalsIgnoreCase( "all" ) || 
					logfileUid.equalsIgnoreCase( logfileData.uidGet() )) )
					continue;

				// An array logfile is forwarded only when the array has secondaries; otherwise it
				// falls through to the local section like any other logfile.
				if( logfileData.isArray() && array.getInstance().
					hasSecondaries() == true ) 
				{
					//pass viewer request along to secondaries
					source = logfileUid;
					// The members receive the same filter, e.g. source=all&view=removed&time=3-D
					// when no single logfile was chosen.
					sourceQuery = "source=" + source + "&view=" + viewMode +
						"&time=" + timeRange;
					parent = array.getInstance().arrayDataGet( 
						logfileData.pathGet() );
					// An array path with no matching member is logged and skipped, so no section
					// appears for it.
					if( parent == null )
					{
						if( logging.getInstance().perrReady() )
							logging.getInstance().perr( className, "getData",
								"ERROR: Unknown array member ("
								+ logfileData.pathGet() + ")" );
						continue;
					}
					ArrayDataRequest request  = 
						new ArrayDataRequest( parent, 
							RequestEncoder.importViewerRequest( sourceQuery ) );
					// run completes before getResponses is read; the map pairs each member with
					// its list of messages.
					request.run();
					Map responseMap = request.getResponses();
					Iterator responseItr = responseMap.entrySet().iterator();
					arrayData curr = null;
					List responseList = null;
					HttpMessage encodedHtml = null;
					while( responseItr.hasNext() )
					{
						Map.Entry e = (Map.Entry) responseItr.next();
						curr = (arrayData) e.getKey();
						// Members whose isOk is false add nothing. From each other member only the
						// first message is used, and its content is appended unchanged.
						if( !curr.isOk() ) continue;
						responseList = (List) e.getValue();
						encodedHtml = (HttpMessage) responseList.get( 0 );
						contentBuffer.append( 
							new String( encodedHtml.getContentString() ) );
					}
				}
				else
				{
					// With more than one array member, the title names the local member and its
					// role, as alias - name (primary).
					if( array.getInstance().sizeGet() > 1 )
						section.set ( logfileData.aliasGet() + " - " + 
							adata.uniqueNameGet() +
							" (" + (adata.isPrimary()?"primary":"secondary") + 
							")" );
					else
						section.set ( logfileData.aliasGet() );


					StringBuffer tmpBuffer = new StringBuffer();
					StringBuffer buf = new StringBuffer();
					buf.append ( "<TABLE " +
									"BORDER=0 " +
									"CELLPADDING=0 " +
									"CELLSPACING=0 " +
									"WIDTH=100%>" );
					buf.append ( "<TR><TD ALIGN=RIGHT VALIGN=TOP CLASS=" + 
						"body1" + "><B>" );
					buf.append ( "Type of Logfile: " );
					buf.append ( "</B></TD><TD " +
									"WIDTH=2% " +
									"CLASS=" + "body1" + ">" +
									"&nbsp;" +
								  "</TD><TD " +
								  "VALIGN=TOP WIDTH=78% CLASS=" +
								  "body1" + ">" );
					buf.append ( logfileData.typeOfProxyGet() );
					buf.append ( "</TD></TR>" );

					buf.append ( "<TR><TD ALIGN=RIGHT VALIGN=TOP CLASS=" +
									"body1" + "><B>" );
					buf.append ( "Path:" );
					buf.append ( "</B></TD><TD " +
									"WIDTH=2% " +
									"CLASS=" + "body1" + ">" +
									"&nbsp;" +
								  "</TD><TD " +
								  "VALIGN=TOP WIDTH=78% CLASS=" +
								  "body1" + ">" );
					// Each backslash is doubled because getContent escapes only double quotes when
					// placing this HTML in a JavaScript string. The JavaScript string then reads
					// C:\\logs back as C:\logs.
					buf.append ( logfileData.pathGet().replace("\\","\\\\") );
					buf.append ( "</TD></TR>" );

					buf.append ( "</TABLE>" );
					buf.append ( "<BR>" );

					// The type and path table is the section's first row; the file table or a
					// message follows as the second row.
					section.add ( "TOP", "1", section.spaceCharGet(),
						"TOP", "99", buf.toString() );
					
					// There are three outcomes, in this order: no logs at all, logs that were
					// never imported, or a table of import rows.
					if( logfileData.anyLogs() != true )
					{
						counter.configure("No Files Found");
						tmpBuffer.append( counter.buildLabelHtml() );
					}
					else 
					{
						if( logfileData.anyImportData() == false )
						{
							counter.configure(
								"Logfiles have not been imported.");
							tmpBuffer.append( counter.buildLabelHtml() );
						}
						else 
						{
							// These flags are reset for each logfile. thereAreFiles is set for a row
							// shown and someFilesPresent for a row the view leaves out; nothing sets
							// someFilesRemoved.
							thereAreFiles = false;
							someFilesPresent = false;
							someFilesRemoved = false;
							//Create buffer...
							StringBuffer logBuf = new StringBuffer ();
							logBuf.append ( tableStart);
							logBuf.append ( utilProperties.format( tableHeader, 
								headerParams ) );

							// Rows come from getList applied to the sorted import data with the
							// import field, the < operator and timeRange, so the time pulldown
							// narrows the rows here.
							importIterator = super.context.config.xmgr.getList( 
								logfileData.getSortedUtilLogfileDataIterator(), 
								"import", "<", timeRange ).iterator();
							while ( importIterator.hasNext() ) 
							{
								listItm = (LogfileData) importIterator.next ();
								// "removed" keeps the rows whose raw logfile is gone, "present" the others
								if( !viewMode.equalsIgnoreCase( "all" ) &&
									listItm.isRemoved() != viewMode.equalsIgnoreCase( "removed" ) )
								{
									// Example: with view present and a removed file, isRemoved
									// true differs from false, so the row is skipped. Any view
									// other than all or removed filters like present.
									someFilesPresent = true;
									continue;
								}
								firstImported = DateUtil.
									formatDefaultLocaleDateTime( 
									listItm.getFirstImportedTime() );
								lastImported = DateUtil.
									formatDefaultLocaleDateTime( 
									listItm.getLastImportedTime() );
								dateImported = DateUtil.
									formatDefaultLocaleDateTime(
										listItm.getDateImported() );

								// Truncate file names longer than 30 characters
								fileName = null;
								// A 45-character name becomes its first 30 characters plus ..., 33
								// in all; names of 30 or fewer pass unchanged.
								if( listItm.getName3().length() > 30 )
									fileName = listItm.getName3().
										substring( 0, 30 ) + "...";
								else
									fileName = listItm.getName3();
								
								
								// Six values match the six header columns, of which the last two
								// are empty.
								String[] params = { fileName, firstImported, 
									lastImported, dateImported, "", "" };
								logBuf.append ( utilProperties.format ( 
									tableRow7, params) );
								thereAreFiles = true;
							}
							logBuf.append ( tableStop );
							// The table is shown only when at least one row passed the filter.
							// Otherwise a message follows. With someFilesRemoved false, the
							// generic text appears when no row was skipped. When the view skipped
							// rows, view removed gets the dateField text, and any other view gets
							// the timeField warning.
							if( thereAreFiles )
							{
								tmpBuffer.append( logBuf );
							}
							else
							{
								dateField.configure("No Import Data to " +
									"display for time period specified." );
								String tempString = dateField.buildLabelHtml();

								if( someFilesRemoved && !someFilesPresent )
								{
									dateField.configure( "No Import Data to " +
										"display for time period specified.");
									tempString = dateField.buildLabelHtml();
								}
								else if( someFilesRemoved && someFilesPresent )
								{
									if ( viewMode.equalsIgnoreCase( "removed" ) )
									{
										dateField.configure("No Import Data "
											+ "exists w/o raw logfile "
											+ "present for chosen time period"
											+ ".");
										tempString = dateField.buildLabelHtml();
									}
									else
									{
										timeField.configure("No Import Data " +
											"exists with the raw logfile " +
											"still present for chosen time " +
											"period.");
										tempString = 
											timeField.buildLabelHtml();
									}
								}
								else if( !someFilesRemoved && someFilesPresent )
								{
									if ( viewMode.equalsIgnoreCase( "removed" ) )
									{
										dateField.configure("No Import Data "
											+ "exists w/o raw logfile "
											+ "present.");
										tempString = dateField.buildLabelHtml();
									}
									else
									{
										timeField.configure("No Import Data " +
											"exists with the raw logfile " +
											"still present.");
										tempString = 
											timeField.buildLabelHtml();
									}

								}

								tmpBuffer.append( tempString );

							}
						}
					}
					//need to ask for more data...
					if( jobIdle != true )
					{
						timeField.configure("Searching for more Import Data");
						tmpBuffer.append( timeField.buildLabelHtml() );
					}
					section.add("TOP", "1", section.spaceCharGet(), "TOP",
						"99", tmpBuffer.toString() );
					// Each logfile's section is appended in the order the configuration lists the
					// logfiles.
					contentBuffer.append( section.build() );
				}
			}
		}

	}

	@Override
	public String getContent()
	{
		buildTables();
		StringBuffer buffer = new StringBuffer();
		
		// A switch request gets only the content with newlines removed, without frame markup or
		// script; any other request gets the hidden-frame page.
		if( super.context.threadData.getRequest().hasSwitchRequest() )
			buffer.append( contentBuffer.toString().replace( "\n", "" ) );
		else
		{
			try
			{
				super.context.responseHeaders.setHtml(
					super.context.getServerVersion(), true,
					false );

				super.page.set ( super.context.getProductName(), 
					super.context.getProductType() );
				super.page.builtBySet ( getClass(), className,
					"build" );
					
				buffer.append( super.page.buildHiddenFrameHeader() );

				buffer.append( "\n" );

				//create custom header for page
				buffer.append( "<SCRIPT LANGUAGE=\"JavaScript1.2\">" );
				buffer.append( "\n" );
				// sleep schedules update, which reloads this frame with the same URL, so each
				// reload reruns buildTables with the same query.
				buffer.append( "function sleep( t)\n" +
					"{\n" +
					"\tsetTimeout ( \"update()\", t );\n" +
					"}\n" +
					"function update()\n" +
					"{\n" +
					"\tlocation.reload(true);\n" +
					"}\n" );

				// This function runs on load. It copies the content into LOGBODY of the display
				// frame and then reloads after 2000 ms while the job is queued. If LOGBODY does
				// not exist yet, it retries after 500 ms.
				buffer.append( "function setLogfileStartAndStopXmlTimes()\n" +
					"{\n" +
					"\tvar obj = " );
				buffer.append( "parent.display.document.getElementById ( \"" );
				buffer.append( "LOGBODY" );
				buffer.append( "\" );" );

				// The content is inserted between double quotes, its own double quotes escaped.
				buffer.append( "\n\tif ( obj )\n" +
					"\t{\n" +
						"\t\tobj.innerHTML = " + 
							"\"" + contentBuffer.toString().replace( "\n", "" ).replace( "\"", "\\\"" ) +
							"\";" );
				// Newlines were removed above because a JavaScript string literal cannot span
				// lines. The 2000 ms reload sits inside the if, so it is scheduled only after
				// LOGBODY was found and filled.
				if( jobIdle != true )
					buffer.append( "\n\t\tsleep( 2000 );" );
				buffer.append( "\n" + 
					"\t}else\n" +
					"\t{\n" + 
						"\t\tsleep( 500 );\n" +
					"\t}\n" +
					"}\n" );
				// The marker is 'true' on success and '&nbsp;' on the error page.
				buffer.append( "var DONE='true';\n" );
				buffer.append( "</SCRIPT>" );
				buffer.append( "\n" );
				buffer.append( "<BODY BGCOLOR=white" );
				buffer.append( " onLoad=\"setLogfileStartAndStopXmlTimes();" );
				buffer.append( "\">" );
				buffer.append( "<CENTER><BR><BR><BR><BR><BR><BR>" );
				buffer.append( "This is a hidden \"data\" frame." );
				buffer.append( "</CENTER>" );
				buffer.append( "</BODY>\n" );
				buffer.append( "</HTML>\n" );
				
			}
			catch ( Exception ex )
			{
				// On any exception the log gets the stack trace and the partial buffer is
				// discarded. The minimal page that replaces it has no onLoad script, so the
				// display frame keeps its previous content.
				if( logging.getInstance().perrReady() )
					logging.getInstance().perrStackTrace( className, "build", ex );
					
				buffer = new StringBuffer();

				super.page.set ( super.context.getProductName(), 
					super.context.getProductType() );
				super.page.builtBySet ( getClass(), className,
					"build" );
					
				buffer.append( super.page.buildHiddenFrameHeader() );
				buffer.append( "\n" );
				buffer.append( 
					"<SCRIPT LANGUAGE=\"JavaScript1.2\" TYPE='text/javascript'>\n" );
				buffer.append( "var DONE='&nbsp;';\n" );
				buffer.append( "</SCRIPT>\n" );
				buffer.append( "<BODY BGCOLOR=white>" );
				buffer.append( "<CENTER><BR><BR><BR><BR><BR><BR>" );
				buffer.append( "This is a hidden \"data\" frame." );
				buffer.append( "</CENTER>" );
				buffer.append( "</BODY>\n" );
				buffer.append( "</HTML>\n" );

			}
		}
				
		return buffer.toString();
	}

	@Override
	public boolean isEnabled()
	{
		// Same rule as the visible page: admin users only, and only while the license feature is
		// not disabled.
		if( !super.context.threadData.getSession().getUser().isAdmin() ) 
			return false;

		if( super.context.config.licenseFeatures.isFeatureDisabled() )
			return false;

		return true;
	}
}
