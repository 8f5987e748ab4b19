/*
 * Renders an HTML summary of each configured logfile's imported date ranges and delivers it to the
 * browser through a hidden frame. getContent first calls buildContent, which reads the log id,
 * view and time filters from the query and checks whether a logfiles job is queued. It then
 * appends one section per logfile to the shared output buffer, and array logfiles on a node with
 * secondaries are instead fetched from their array member. getContent returns that HTML flattened
 * for a switch request, or wraps it in a script that writes it into the display frame's LOGBODY
 * element. Fields output and importIdle carry state from buildContent to getContent, so
 * buildContent must run first.
 */
package wc.browser.logfiles.dataManager.importData;

import java.util.Iterator;
import java.util.List;

import unnamed.ArrayDataRequest;
import unnamed.RequestEncoder;
import unnamed.HttpMessage;
import unnamed.DbHelper;
import unnamed.JobLabels;
import unnamed.DateUtil;
import unnamed.LogfileData;
import unnamed.BrowserPage;
import unnamed.StringUtil;
import unnamed.DivUpdateBody;
import unnamed.DataLabel;
import unnamed.ErrorMessageLabel;
import unnamed.WarningMessageLabel;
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

public class browserImportViewerHiddenAdv extends BrowserPage
{
	
	private static final String logName =  
		"browserImportViewerHiddenAdv";
	
	/**
	 * Replaced with a new buffer on each buildContent call and read by getContent; the local
	 * buffer in getContent shadows it, hence this.output there.
	 */
	private StringBuffer output = null;

	/**
	 * True only when no job with the logfiles label is queued; while false, each section gets a
	 * "Searching" label and the frame script reloads every two seconds.
	 */
	private boolean importIdle = false;

	/**
	 * The four table templates come from the webServerHtml properties; each default starts with
	 * "ERROR:" followed by the key, so a missing key shows up in the page. Header and row
	 * templates are filled through utilProperties.format with seven values each.
	 */
	private String tableStart;

	private String tableStop;

	private String tableRow;
	private String tableHeader;	
	private String source;
	private String logfileFilter;
	private String viewFilter;
	private String timeFilter;

	/*
	 * Construct an empty object.
	 */
	public browserImportViewerHiddenAdv ( ) 
	{
		// This constructor leaves context, page components and templates unset; only the
		// WebApplication constructor prepares them through initComponents.
		super ( );
	}
	
	/**
	 * Construct an object and initialize it.
	 *
	 * @param  context  the web application context
	 */
	public browserImportViewerHiddenAdv ( WebApplication context )
	{
		super.context = context;
		initComponents ( );
	}
    private void initComponents ( )
    {
        super.page = new wfwPage ( );
        super.header = new DivUpdateBody ( );
        super.form = new wfwForm ( );
        super.section = new wfwSection ( );
		super.hidden = new wfwHidden( );
		super.selector = new DataLabel( );
		dateField = new WarningMessageLabel( );
		timeField = new WarningMessageLabel( );
		counter = new ErrorMessageLabel( );			
		tableStart = utilProperties.getPropValue
			("webServerHtml",
			"logfilevieweradv.tablestart",
			"ERROR:logfilevieweradv.tablestart");
		tableStop = utilProperties.getPropValue
			("webServerHtml",
			"logfilevieweradv.tablestop",
			"ERROR:logfilevieweradv.tablestop");
		tableRow = utilProperties.getPropValue
			("webServerHtml",
			"logfilevieweradv.tablerow",
			"ERROR:logfilevieweradv.tablerow");
		tableHeader = utilProperties.getPropValue
			("webServerHtml",
			"logfilevieweradv.tableheader",
			"ERROR:logfilevieweradv.tableheader");

	}

	/**
	 * Builds the import data tables for the configured logfiles.
	 *
	*/
	private void buildContent ( )
	{
		// Uids listed here are flagged with "no dashboard" in the Status column further down.
		List<Integer> undashboardlogids = DbHelper.getMissingDashboardLogIds();
		// The filters reset to "all" on every call, so a value from an earlier request never
		// carries over.
		logfileFilter = "all";
		viewFilter = "all";
		timeFilter = "all";
		String query = StringUtil.replaceCgiSpecialCharacters
			(super.context.threadData.requestGet().getQuery());

		if ( query != null )
		{
			/*
			*  Split the query into name=value pairs
			*/
			String[] tokens = query.split ("&");
			String[] params;

		    if ( logging.getInstance().pdebugReady() ) 
				logging.getInstance().pdebug (logName, 
					"getData", "Query(" + query + ")");

			for ( int i = 0; i < tokens.length; i++ )
			{
				if ( tokens[i] != null )
				{
					/*
					*  Parse into parameter name and value
					*/
					params = tokens[i].split ("=", 2);
					/*
					*  Skip parameters without a value
					*/
					if ( params.length < 2 )
						continue;
					if ( logging.getInstance().pdebugReady() ) 
						logging.getInstance().pdebug (logName, 
							"getData", "Param 0 (" + 
							params[0] + 
							"), params 1(" + params[1] + ")");
					if ( (params[0] != null) && 
						( params[0].equalsIgnoreCase 
							(super.context.cgiParser.logIdParamName())) )
					{
						/*
						*  Ignore uid if log id doesn't exist.
						*/
						if ( params[1] != null )
						{
							// A log id is kept only when the configuration knows that logfile; an
							// unknown id leaves the filter at "all", so every logfile is shown.
							if (WebApplication.config.xmgr.getXmlLogfiles
								(params[1]) != null)
								logfileFilter = params[1];
						}

					}else if ( (params[0] != null) && 
						( params[0].equalsIgnoreCase ("view")) )
					{
						// View and time values are stored unchecked; the row loop compares them
						// case-insensitively.
						viewFilter = params[1];
					}
					else  if ( (params[0] != null) && 
						( params[0].equalsIgnoreCase ("time")) )
					{
						timeFilter = params[1];
					}
				}
			}
		}

		output = new StringBuffer ( );

	    importIdle = false;
		// The job check happens once per build, so every section in this response reflects the
		// same idle state.
		if ( !jobQueue.getInstance().isJobEnqueued (JobLabels.logfilesLabel()) )
			importIdle = true;

		if ( WebApplication.config.xmgr.isEmpty ( ) )
		{
			counter.configure ("You currently have no logfiles configured.");
			output.append ( counter.buildLabelHtml ( ) );
		}else
		{
			boolean goodImport = false;
			boolean timeOK = false;
			boolean viewOK = false;

			// The seven column titles line up, in order, with the seven values built for each row.
			Object[] tableHeaderObjects = 
				new Object[] { "Log ID", "Log Name" , "Imported Start Time", 
				"Imported Stop Time", 
				"Date Imported", "Bytes",
				"Status" };


			// The local array node supplies the unique name and the primary or secondary role used
			// in section titles.
			arrayData data = array.getInstance().localGet();

			Iterator itLog = WebApplication.config.xmgr.getXmlLogfiles
				().iterator ( );

			xmlLogfiles log = null;
			StringBuffer importtable;
			String importstart = null;
			String importstop = null;
			long stoplong = 0L;
			String displayname = null;
			String importtype;
			int has_dashboard;
			while ( itLog.hasNext ( ) )
			{

				log = (xmlLogfiles) itLog.next ( );

				// The filter is compared case-insensitively with each logfile's uid, and
				// non-matching logfiles produce no section.
				if (!logfileFilter.equalsIgnoreCase("all") && !logfileFilter.equalsIgnoreCase(log.uidGet()))
					continue;
				
				// On a node with secondaries, an array logfile is not rendered locally. The same
				// filters are sent to its array member, and for each member that answers ok, only
				// the first message of its response list is appended as HTML.
				if ( log.isArray () && array.getInstance().hasSecondaries ( ) )
				{

					arrayData member = array.getInstance().arrayDataGet (log.pathGet());
					if ( member != null )
					{
						ArrayDataRequest request = new ArrayDataRequest(member, RequestEncoder.importViewerRequest("source=" + source + "&view=" + viewFilter + "&time=" + timeFilter));
						request.run();
							
						HttpMessage temp;
						Iterator<arrayData> itr = request.getResponses().keySet().iterator();
						while (itr.hasNext())
						{
							member = itr.next();
							if ( member.isOk())
							{
								temp = (HttpMessage)((List)request.getResponses().get(member)).get(0);
								output.append (new String(temp.getContentString ( )));
							}
						}
					}else
					{
						if ( logging.getInstance().perrReady ( ) )
							logging.getInstance().perr 
								(logName, 
								"getData", "ERROR: Unknown array " +
								"member (" + log.pathGet() + ")");
					}					
					// This skips the local section for array logfiles, including when the member
					// lookup failed and only an error was logged.
					continue;
				}


				// The node name and role are added only when the array has more than one node, to
				// tell the same alias apart across nodes.
				if (array.getInstance().sizeGet() > 1)
					section.set ( log.aliasGet() + " - " + data.uniqueNameGet() + " (" + ( data.isPrimary()? "primary" : "secondary" ) + ")" );
				else
					section.set ( log.aliasGet() );
				importtable = new StringBuffer ();
				StringBuffer metainfotable = new StringBuffer();
				metainfotable.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%>");
				metainfotable.append("<TR>");
				
				metainfotable.append("<TD ALIGN=RIGHT VALIGN=TOP CLASS=body1><B>");
				metainfotable.append("Type of Logfile: ");
				metainfotable.append("</B></TD>");
				metainfotable.append("<TD WIDTH=2% CLASS=body1>");
				metainfotable.append("&nbsp;");
				metainfotable.append("</TD>");
				metainfotable.append("<TD VALIGN=TOP WIDTH=78% CLASS=body1>");
				metainfotable.append(log.typeOfProxyGet());
				metainfotable.append("</TD>");
				metainfotable.append("</TR>");
				
				metainfotable.append("<TR>");

				metainfotable.append("<TD ALIGN=RIGHT VALIGN=TOP CLASS=body1><B>");
				metainfotable.append("Path:");
				metainfotable.append("</B></TD>");
				metainfotable.append("<TD WIDTH=2% CLASS=body1>");
				metainfotable.append("&nbsp;");
				metainfotable.append("</TD>");
				metainfotable.append("<TD VALIGN=TOP WIDTH=78% CLASS=body1>");
				// Backslashes are doubled because getContent places this HTML inside a
				// double-quoted JavaScript string, where the escaping makes C:\logs display as
				// C:\logs again.
				metainfotable.append(log.pathGet().replace("\\", "\\\\"));
				metainfotable.append("</TD>");
				metainfotable.append("</TR>");
				
				metainfotable.append("</TABLE>");
				metainfotable.append("<BR>");
				section.add ( "TOP", "1", section.spaceCharGet(), "TOP", "99", metainfotable.toString() );

				// There are three outcomes: no files, files without import data, or a table of
				// import rows.
				if ( !log.anyLogs ( ) )
				{
					counter.configure ("No Files Found");
					importtable.append ( counter.buildLabelHtml ( ) );
				}else
					if ( !log.anyImportData ( ) )
					{
						counter.configure ("Logfiles have not been imported.");
						importtable.append ( counter.buildLabelHtml ( ) );
					}else
					{
						// These flags are reset for each logfile. Afterwards, timeOK means at
						// least one row was dropped by the time filter and viewOK means at least
						// one was dropped by the view filter, not that the filter passed.
						goodImport = false;
						timeOK = false;
						viewOK = false;

						StringBuffer table = new StringBuffer ( );

						table.append ( tableStart );
						table.append ( utilProperties.format 
							(tableHeader, tableHeaderObjects) );

						Iterator<LogfileData> itlogListDates = log.getSortedUtilLogfileDataIterator ( ).iterator ( );
						LogfileData importData;

				    	while ( itlogListDates.hasNext ( ) )
						{
							importData = itlogListDates.next (); 

							displayname = null;

							/*
							*  Format values for display
							*/
							//Date check		
							importstart = DateUtil.formatDefaultLocaleDateTime
							( importData.getFirstImportedTime ( ) );

							
							stoplong = importData.getLastImportedTime ( );

							// A row is dropped when its last imported time is earlier than now
							// minus the interval named by timeFilter. A row dropped here never
							// reaches the view check, so viewOK only counts rows that fall inside
							// the time window.
							if ( !timeFilter.equalsIgnoreCase("all") && 
								stoplong < DateUtil.subtractIntervalFromNow(timeFilter))
							{
								timeOK=true;
								continue;
							}

							// "removed" keeps the rows whose raw logfile is gone, "present" the others
							if ( !viewFilter.equalsIgnoreCase("all") &&
								importData.isRemoved() != viewFilter.equalsIgnoreCase("removed"))
							{
								viewOK=true;
								continue;
							}
							
							importstop = DateUtil.formatDefaultLocaleDateTime
							( importData.getLastImportedTime ( ) );

							importtype = null;

							// Names longer than 30 characters keep their first 31 characters plus
							// "...": a 40-character name becomes 34 characters, and a 31-character
							// name stays whole with "..." added.
							if ( importData.getLogName().length() > 30 )
								displayname = importData.getLogName().substring(0,31) + "...";
							else
								displayname = importData.getLogName();
							
							// dashboard check
							has_dashboard = 0;
							// The value 1 marks a missing dashboard, set when both import times
							// are nonzero and the uid, cast to int, is in the missing list; the
							// Status column then shows "no dashboard" instead of the stored
							// status.
							if ((importData.getFirstImportedTime() > 0) && (importData.getLastImportedTime() > 0) && (undashboardlogids.contains(new Integer((int)importData.getUid()))))
								has_dashboard = 1;							

							// Each zero time shows as "n/a". The first column joins configuration
							// and uid, so configuration x with uid 12 shows as "x / 12".
							String[] objects = 
								new String[] { importData.getConfiguration() + " / " + importData.getUid(),
								displayname, 
								( importData.getFirstImportedTime() == 0L ? 
								"n/a" : importstart ),
								( importData.getLastImportedTime() == 0L ? 
								"n/a" : importstop ),
								( importData.getDateImported() == 0L ?
								"n/a" : DateUtil.formatDefaultLocaleDateTime
								( importData.getDateImported() ) ), 
								( importData.getUncompressedBytes() ) + "", 
									(has_dashboard == 0 ?
									importData.getStatus()
									: "no dashboard" ) };

							table.append ( utilProperties.format 
								(tableRow, objects) );
							// This becomes true after at least one row has passed both filters.
							goodImport=true;
				    	}

						table.append ( tableStop);

						// The closed table is discarded when no row passed, and a message is shown
						// in its place.
						if ( goodImport )
							importtable.append (table);
						else
						{
							// This default time-period message stays when neither flag is set, for
							// example when the data iterator yields nothing. Example: with view
							// "removed" and every row recent and still present, only viewOK is
							// set, so the message becomes "No Import Data exists w/o raw logfile
							// present."
							dateField.configure ("No Import Data to display for time period specified.");
							importtype = dateField.buildLabelHtml ( );
							if ( !goodImport && timeOK && !viewOK )
							{
								dateField.configure ("No Import Data to display for time period specified.");
								importtype = dateField.buildLabelHtml ( );
							}else	if ( !goodImport && timeOK && viewOK )
							{
								if ( viewFilter.equalsIgnoreCase ("removed") )
								{
									dateField.configure ("No Import Data exists w/o raw logfile present for chosen time period.");
									importtype = dateField.buildLabelHtml ( );
								}else
								{
									timeField.configure ("No Import Data exists with the raw logfile still present for chosen time period.");
									importtype = timeField.buildLabelHtml ( );
								}									
							}else if ( !goodImport && !timeOK && viewOK )
							{
								if ( viewFilter.equalsIgnoreCase ("removed") )
								{
									dateField.configure ("No Import Data exists w/o raw logfile present.");
									importtype = dateField.buildLabelHtml ( );
								}else
								{
									timeField.configure ("No Import Data exists with the raw logfile still present.");
									importtype = timeField.buildLabelHtml ( );
								}
							}
							importtable.append (importtype);

						}
					}

				// The label is appended to every logfile's section while the import job is still
				// queued.
				if ( !importIdle )
				{
					timeField.configure ("Searching for more Import Data");
					importtable.append (timeField.buildLabelHtml ( ) );
				}

				section.add ( "TOP", "1", section.spaceCharGet(), "TOP", "99", importtable.toString() );

				output.append ( section.build ( ) );
			}
		}


	}


	/**
	 * Builds the hidden data frame that pushes the import data into the
	 * display frame.
	 *
	 * @return                the page html
	*/
	@Override
	public String getContent ( )
	{
		StringBuffer output = new StringBuffer ( );

		buildContent ( );

		// A switch request gets only the fragment with newlines removed, without the frame page or
		// script.
		if ( super.context.threadData.requestGet().hasSwitchRequest() )
		{
			output.append (this.output.toString().replace("\n",""));
		}else
		{
			try
			{

				super.context.responseHeaders.setHtml
				( super.context.getServerVersion(), true, false);

				super.page.set ( super.context.getProductName(), 
					super.context.getProductType() );
                
                super.page.builtBySet
                    ( this.getClass(), "browserImportViewerHiddenAdv", "build" );

				output.append ( super.page.buildHiddenFrameHeader ( ) );
				output.append ( "\n" );
				output.append ( "<SCRIPT LANGUAGE=\"JavaScript1.2\">" );
				output.append ( "\n" );
				// sleep schedules update, which reloads this frame from the server, so getContent
				// runs again with fresh data.
				output.append ( "function sleep( t)\n" );
				output.append ( "{\n" );
				output.append ( "\tsetTimeout ( \"update()\", t );\n" );
				output.append ( "}\n" );
				output.append ( "function update()\n" );
				output.append ( "{\n" );
				output.append ( "\tlocation.reload(true);\n" );
				output.append ( "}\n" );
				output.append ( "function setLogfileStartAndStopXmlTimes()\n" );
				output.append ( "{\n" );
				// The script looks up LOGBODY in the sibling display frame; if that element is not
				// there yet, it retries by reloading after 500 ms.
				output.append ( "\tvar obj = " );
				output.append ( "parent.display.document.getElementById ( \"" );
				output.append ( "LOGBODY" );
				output.append ( "\" );" );
				output.append ( "\n\tif ( obj )\n\t{" );
				output.append ( "\n\t\tobj.innerHTML = \"" );

				// Newlines are removed and double quotes escaped so the whole fragment fits in one
				// double-quoted JavaScript string.
				output.append ( (this.output.toString().replace("\n","").replace("\"", "\\\"")) );
				output.append ( "\";" );

				// Periodic refresh happens only while an import job is queued; once the job is
				// idle, the last content stays in place without reloading.
				if ( !importIdle)
				{
					output.append ( "\n\t\tsleep( 2000 );" );
				}

				output.append ( "\n\t}else\n\t{\n\t\tsleep( 500 );\n\t}\n" );
				output.append ( "}\n" );
				// The error page below sets DONE to '&nbsp;' instead of 'true', which tells the
				// two outcomes apart.
				output.append ( "var DONE='true';\n" );
				output.append ( "</SCRIPT>" );
				output.append ( "\n" );
				output.append ( "<BODY BGCOLOR=white" );
				output.append ( " onLoad=\"setLogfileStartAndStopXmlTimes();" );
				output.append ( "\">" ) ;
				output.append ( "<CENTER><BR><BR><BR><BR><BR><BR>" );
				output.append ( "This is a hidden \"data\" frame." );
				output.append ( "</CENTER>" );
				output.append ( "</BODY>\n" );
				output.append ( "</HTML>\n" );
			} catch ( Exception e )
			{
			    if ( logging.getInstance().perrReady() ) 
					logging.getInstance().perrStackTrace ( logName, 
						"build", e );

				// Partial output is thrown away, and a minimal frame is sent without the script
				// that updates the display frame.
				output = new StringBuffer ( );

				super.page.set ( super.context.getProductName(), 
					super.context.getProductType() );
                
                super.page.builtBySet
                    ( this.getClass(), "browserImportViewerHiddenAdv", "build" );

				output.append ( super.page.buildHiddenFrameHeader ( ) );
				output.append ( "\n" );
				output.append ( "<SCRIPT LANGUAGE=\"JavaScript1.2\" " +
					"TYPE='text/javascript'>\n" );
				output.append ( "var DONE='&nbsp;';\n" );
				output.append ( "</SCRIPT>\n" );
				output.append ( "<BODY BGCOLOR=white>" ) ;
				output.append ( "<CENTER><BR><BR><BR><BR><BR><BR>" );
				output.append ( "This is a hidden \"data\" frame." );
				output.append ( "</CENTER>" );
				output.append ( "</BODY>\n" );
				output.append ( "</HTML>\n" );
			}
		}
		return output.toString();
	}


	@Override
	public boolean isEnabled ( )
	{

		// The page is enabled only for admin users, and only when the license does not restrict
		// the import viewer.
		if ( super.context.threadData.sessionGet().userGet().isAdmin() && !WebApplication
			.config.licenseFeatures.importViewerRestricted() )
			return true;
		else
			return false;
	}
}
