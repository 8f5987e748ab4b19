/*
 * Serves the hidden data frame of the manual import page. loadData reads the time and
 * configuration choice from the query and builds one section per selected logfile configuration.
 * Array configurations on a node with secondaries are fetched from their array member, and the
 * "XXXX" marker in the reply is replaced with the configuration uid. Local configurations get a
 * type and path table plus one row per log whose last recorded time falls in the chosen period,
 * with an import checkbox only for logs in the set returned by getMissingImportLognames.
 * getContent returns that body on one line for a switch request. Otherwise it wraps the body in a
 * page whose onLoad script copies it into the display frame's LOGBODY and reloads every 500 ms
 * while the logfile search job is still queued.
 */
package wc.browser.logfiles.dataManager.importData;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.ArrayDataRequest;
import unnamed.RequestEncoder;
import unnamed.HttpMessage;
import unnamed.JobLabels;
import unnamed.DateUtil;
import unnamed.LogfileData;
import unnamed.BrowserPage;
import unnamed.StringUtil;
import unnamed.DivUpdateBody;
import unnamed.DataLabel;
import unnamed.ErrorMessageLabel;
import unnamed.OkMessageLabel;
import unnamed.WarningMessageLabel;
import unnamed.WebApplication;
import unnamed.XmlUtil;

import wc.utils.array.array;
import wc.utils.array.arrayData;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.utilProperties;
import wc.utils.wfw.wfwCheckbox;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;
import wc.utils.xml.xmlLogfiles;

public class browserImportManualHidden extends BrowserPage
{
	/**
	 * Used as the log source name and passed to page.builtBySet.
	 */
	private static final String 	logName		= "browserImportManualHidden";
	
	/**
	 * Built by loadData and read by getContent, so loadData must run first.
	 */
	private StringBuffer 			bodyHtml	= null;
	/**
	 * True when no job with the logfiles label is queued. This turns off the "Searching for more
	 * logs" label and the 500 ms reload.
	 */
	private boolean 				importComplete = false;
	private String 					tableStart;
	private String 					tableStop;
	private String 					tableRowFormat;
	private String 					tableHeader;
	private String 					source;
	/**
	 * These fields are reset to their defaults at the start of each loadData and then overridden
	 * by any matching query parameters.
	 */
	private String 					logfileUid;
	private String 					viewName;
	private String 					time;
	
	public browserImportManualHidden()
	{
		super();
	}
	
	/**
	 * <p>Constructor used to instantiate a content request object.</p>
	 * @param con (WebApplication)
	 */
	public browserImportManualHidden( WebApplication con )
	{
		super();
		this.context = con;
		initComponents();
	}
	
	/**
	 * <p>Initializes the gui components.</p>
	 */
	private void initComponents()
	{
		this.page 		= new wfwPage();
		this.header		= new DivUpdateBody();
		this.form 		= new wfwForm();
		this.section 	= new wfwSection();
		this.hidden 	= new wfwHidden();
		this.selector 	= new DataLabel();
		this.dateField 	= new OkMessageLabel();
		this.timeField	= new WarningMessageLabel();
		this.counter 	= new ErrorMessageLabel();
		this.checkbox 	= new wfwCheckbox();
		// Row, header and table wrapper templates are read from the webServerHtml properties. A
		// missing key puts its "ERROR:..." fallback text into the page instead of failing.
		this.tableStart = utilProperties.getPropValue( "webServerHtml", "xml.function.tablestart", "ERROR:xml.function.tablestart" );
		this.tableStop	= utilProperties.getPropValue( "webServerHtml", "xml.function.tablestop", "ERROR:xml.function.tablestop" );
		this.tableRowFormat	= utilProperties.getPropValue( "webServerHtml", "xml.function.tablerow", "ERROR:xml.function.tablerow" );
		this.tableHeader= utilProperties.getPropValue( "webServerHtml", "xml.function.tableheader", "ERROR:xml.function.tableheader" );
	}
	
	/**
	 * <p>Method to create the content to the hidden frame.</p>
	 */
	@SuppressWarnings("unchecked")
	private void loadData()
	{
		Object[] 		columnHeaders		= null;

		this.logfileUid = "all";
		this.viewName	= "all";
		this.time		= browserImportManualDisplay.defaultTime( this.context.getConfig() );

		// CGI special characters are replaced before splitting. If the result is null, parsing is
		// skipped and the defaults set above remain.
		String query = StringUtil.replaceCgiSpecialCharacters( this.context.threadData.getRequest().getQuery() );

		if( query != null     )
		{
			String params[] = query.split("&");

			if (logging.getInstance().pdebugReady())
				logging.getInstance().
				pdebug(logName, "getData", "Query("+query+")");
			
			for( int i = 0; i < params.length; i++ )
			{
				if( params[i] == null )
				{
					continue;
				}

				// A limit of 2 keeps any later "=" in the value: "time=3-M" gives ["time","3-M"],
				// and "a=b=c" gives ["a","b=c"].
				String pair[] = params[i].split( "=", 2 );
				
				// Skip parameters that carry no value
				if( pair.length < 2 )
				{
					continue;
				}
				
				if (logging.getInstance().pdebugReady())
					logging.getInstance().
					pdebug(logName, "getData", "Param 0 ("+pair[0]+"), params 1("+pair[1]+")");

				// The configuration is taken only if xmgr knows that uid. An unknown uid leaves
				// logfileUid as "all", so every configuration is listed.
				if( (pair[0] != null) && (pair[0].equalsIgnoreCase(
					this.context.cgiParser.getLogfileConfigKey())))
				{ 
					if(pair[1] != null && this.context.cfg.
						xmgr.getXmlLogfiles(pair[1]) != null )
					{
						this.logfileUid = pair[1];
					}
				}
				else if( ( pair[0] != null ) && ( pair[0].equalsIgnoreCase( "view" ) ) )
				{
					this.viewName = pair[1];
				}
				else if( ( pair[0] != null ) && ( pair[0].equalsIgnoreCase( "time" ) ) )
				{
					// The period code is taken as sent and later given to
					// DateUtil.subtractIntervalFromNow.
					this.time = pair[1];
				}
			}
		}	       		
		
		this.bodyHtml = new StringBuffer();
				
		// Read once before the sections are built, so each section's "Searching" label and
		// getContent's polling use the same answer.
		this.importComplete = !jobQueue.getInstance().isJobEnqueued( JobLabels.logfilesLabel() );	       
				
		// With no configurations, the body is this single message and no table.
		if( this.context.cfg.xmgr.isEmpty() == true )
		{
			this.counter.configure( "You currently have no logfiles configured." );
			this.bodyHtml.append( this.counter.buildLabelHtml() );
		}
		else
		{		
			// The five headers line up with the five rowSet cells that tableRowFormat lays out per
			// row.
			columnHeaders = new Object[ 5 ];
			
			columnHeaders[ 0 ] = "Log Name"; 		
			columnHeaders[ 1 ] = "Raw Data Start Time"; 	
			columnHeaders[ 2 ] = "Raw Data Stop Time"; 	
			columnHeaders[ 3 ] = "Import"; 
			columnHeaders[ 4 ] = "Status";
			
			Iterator 				iter			= null;
			List 					logsToImport	= null;
			LogfileData		 	ld				= null;
			StringBuffer 			sb				= null;
			String[]				rowSet			= null;
			String 					data			= null;
			String 					lrStart			= null;
			String 					lrStop			= null;
			String 					temp			= null;
			long 					startTime		= 0;
			// This node's own array data, used only for section titles when the array has more
			// than one node.
			arrayData arrayData 	= array.getInstance().localGet();
			
			for( xmlLogfiles xml : this.context.cfg.xmgr.getXmlLogfiles() )
			{
				if( xml == null )
				{
					continue;
				}
				
				// Selects every configuration when logfileUid is "all", otherwise only the one
				// whose uid matches case-insensitively.
				if( this.logfileUid.equalsIgnoreCase( "all" ) ||
					this.logfileUid.equalsIgnoreCase( xml.uidGet() ) )			
				{
					// Array configurations are fetched from their member only when this node has
					// secondaries; otherwise they are rendered locally like any other
					// configuration.
					if( ( xml.isArray() ) && 
						( array.getInstance().hasSecondaries() ) )
					{
						String sourceQuery = "source=" + this.source + "&time=" + this.time;
						
						// The member is looked up by the configuration's path. An unknown path is
						// logged and that configuration is left out of the page.
						arrayData memberData = array.getInstance().arrayDataGet( xml.pathGet() );
						
						if( memberData == null )
						{
							if (logging.getInstance().perrReady())
								logging.getInstance().
								perr(logName, "getData", "ERROR: Unknown array member (" + xml.pathGet() + ")" );
							continue;
						}
						
						ArrayDataRequest adr = new ArrayDataRequest( memberData, RequestEncoder.importManualHiddenRequest( sourceQuery ) );
						
						adr.run();
												
						// Responses from members whose data is not OK are skipped. From each other
						// member only the first message is used.
						for( Map.Entry<arrayData, List<HttpMessage>> hM : adr.getResponses().entrySet() )
						{
							if( hM.getKey().isOk() == false )
							{
								continue;
							}
							
							// Switch replies name their checkboxes "XXXX_<configuration>_<name>".
							// Replacing "XXXX" with the uid makes them
							// "<uid>_<configuration>_<name>".
							this.bodyHtml.append( new String( hM.getValue().get( 0 ).getContentString().replace( "XXXX", xml.uidGet() ) ) );
						}
					}
					else
					{		
						if( array.getInstance().sizeGet() > 1 )
						{
							// With several array nodes, the title names the node and its role, for
							// example "<alias> - <unique name> (secondary)".
							this.section.set( xml.aliasGet() + " - " + arrayData.uniqueNameGet() + " (" + ( (arrayData.isPrimary())?"primary":"secondary" ) + ")" );
						}
						else
						{
							this.section.set( xml.aliasGet() );
						}
						
						data = "&nbsp;";
	
						sb = new StringBuffer();
						
						temp = "TOP";
						
						sb.append( "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%>" );
						sb.append( "<TR><TD ALIGN=RIGHT VALIGN=TOP CLASS=body1><B>" );
						sb.append( "Type of Logfile: " );
						sb.append( "</B></TD><TD WIDTH=2% CLASS=body1>&nbsp;</TD><TD VALIGN=TOP WIDTH=78% CLASS=body1>" );
						sb.append( xml.typeOfProxyGet() );
						sb.append( "</TD></TR>" );
						sb.append( "<TR><TD ALIGN=RIGHT VALIGN=TOP CLASS=body1><B>" );
						sb.append( "Path:" );
						sb.append( "</B></TD><TD WIDTH=2% CLASS=body1>&nbsp;</TD><TD VALIGN=TOP WIDTH=78% CLASS=body1>" );
						// Backslashes are doubled after XML escaping so they survive the
						// single-quoted JavaScript string in getContent. "C:\logs" is written as
						// "C:\\logs" and shown as "C:\logs".
						sb.append( XmlUtil.escape( xml.pathGet() ).replace("\\", "\\\\" ) );
						sb.append( "</TD></TR>" );
												
						sb.append( "</TABLE>" );
						sb.append( "<BR>" );		
						
						this.section.add( temp, "1", this.section.spaceCharGet(), "TOP", "99", sb.toString() );
						
						logsToImport = xml.getLogsToImport();
						
						// Full names of the logs to import. After getMissingImportLognames has
						// been given this set, it decides which rows get a checkbox.
						Set<String> importingLognames = new HashSet<String>();
						
						for( LogfileData record : (List<LogfileData>) logsToImport )
						{
							importingLognames.add( record.getFullName() );
						}
						
						if( importingLognames.isEmpty() == false )
						{
							jobQueue.getInstance().getMissingImportLognames(importingLognames);
						}
						
						iter = logsToImport.iterator();
						
						sb = new StringBuffer();
						
						// The checks run in order: no files at all, then no valid logs, then
						// nothing left to import. Only if all three pass is the table built.
						if( xml.anyFiles() == false )
						{
							this.counter.configure( "No Files Found" );
							sb.append( this.counter.buildLabelHtml() );
						}
						else if( xml.anyValidLogs() == false )
						{		
							this.counter.configure( "No Valid Logfiles Found" );
							sb.append( this.counter.buildLabelHtml() );
						}
						else if( iter.hasNext() == false )
						{
							this.dateField.configure( "All Logfiles Imported" );
							sb.append( this.dateField.buildLabelHtml() );
						}
						else
						{						
							boolean firstTocMatch	= false;
							int rowCount			= 0;
							int numberFound			= 0;
							
							rowSet = new String[ 5 ];
							
							temp = "";
							
							// The cutoff is now minus the chosen period. A log is listed when its
							// last recorded time is at or after it, so with "1-W" a log last
							// written two weeks ago is left out.
							startTime = DateUtil.subtractIntervalFromNow( this.time );
							
							while( iter.hasNext() )
							{
								ld = (LogfileData) iter.next();
								
								if( startTime <= ld.getLastRecordedTime() )
								{
									firstTocMatch = true;
			
									lrStart = DateUtil.formatDefaultLocaleDateTime( ld.getImportingStartTime() );
			
									lrStop 	= DateUtil.formatDefaultLocaleDateTime( ld.getLastRecordedTime() );
										
										checkbox.set( this.context.cgiParser.getCheckboxName(), "form1" );

										// For a switch request, checkbox names get the "XXXX_"
										// prefix that the node fetching this body replaces with
										// the configuration uid.
										if(this.context.threadData.getRequest().hasSwitchRequest())
										{
											checkbox.add( "XXXX_"+ld.getConfiguration() + "_" + ld.getFullName().replace("\\","\\\\"), "" );
										}
										else
										{
											checkbox.add(ld.getConfiguration()+"_"+ ld.getFullName().replace("\\","\\\\"), "" );
										}
									
									/*
										 * Truncate the log name if it is too long.
										 */
									if( ld.getName().length() > 30 )
									{
										temp = ld.getName().substring( 0, 31 ) + "...";
									}
									else
									{
										temp = ld.getName();			
									}	
									
									// The checkbox is built for every listed log, but its HTML is
									// kept only when the log is in importingLognames.
									data = this.checkbox.build( this.context.getState() );
														
									// A log without a pending import shows no checkbox. Note that
									// "&nbsp" here has no trailing semicolon.
									if( !importingLognames.contains( ld.getFullName() ) )
									{
										data = "&nbsp";
									}
									
									rowSet[ 0 ] = XmlUtil.escape( temp );
									rowSet[ 1 ] = lrStart;
									rowSet[ 2 ] = lrStop;
									rowSet[ 3 ] = data;
									rowSet[ 4 ] = ld.getStatus();
									
									// rowSet is reused across rows, which works because format
									// consumes it before the next row overwrites it.
									sb.append( utilProperties.format( this.tableRowFormat, rowSet ) );
								} 
							}
							
							// False when no log fell inside the period, so the table frame and
							// header are left out entirely.
							if( firstTocMatch == false )
							{ 
								this.dateField.configure( "No Data to display for time period specified." );
								sb.append( this.dateField.buildLabelHtml() );
							}
							else
							{
								// The start tag goes in at offset 0 and the header right after it
								// at tableStart.length(), giving start, header, rows and then
								// stop.
								sb.insert( 0, this.tableStart );
								sb.insert( this.tableStart.length(), utilProperties.format( this.tableHeader, columnHeaders ) );
								sb.append( this.tableStop );
							}	
						}				
			
						/*
						 * Show that the search for logs is still running
						 */
						
						if( this.importComplete == false )
						{
							// Shown in every local section while the search job is still queued.
							this.timeField.configure( "Searching for more logs" );
							sb.append( this.timeField.buildLabelHtml() );
						}
						
						this.section.add( "TOP", "1", this.section.spaceCharGet(), "TOP", "99", sb.toString() );
						
						this.bodyHtml.append( this.section.build() );
					}
				}
			}
		}
	}

	/**
	 * <p>Method to create the content to the hidden frame.</p>
	 * @return - The HTML content.
	 */
	@Override
	public String getContent()
	{
		String				methodName		= "build";		
		StringBuffer		rc				= new StringBuffer();
		
		loadData();
		
		// A switch request gets only the body, with newlines removed, and no page, headers or
		// script.
		if( this.context.threadData.getRequest().hasSwitchRequest() )
		{
			rc.append( this.bodyHtml.toString().replace("\n","") );
		}
		else
		{	
			try
			{				
				this.context.responseHeaders.setHtml( this.context.getServerVersion(), true, false );
			
				this.page.set( this.context.getProductName(), this.context.getProductType() );
				this.page.builtBySet( getClass(), logName, methodName );
		        rc.append( this.page.buildHiddenFrameHeader() );
				rc.append( "\n" );
				rc.append( "<SCRIPT LANGUAGE=\"JavaScript1.2\">" );			
				rc.append( "\n" );
				// sleep schedules update after t milliseconds, and update forces a full reload of
				// this hidden frame from the server.
				rc.append( "function sleep( t )" + "\n"	);
				rc.append( "{" + "\n" );
				rc.append( "\tsetTimeout ( \"update()\", t );" + "\n" );
				rc.append( "}" + "\n" );
				rc.append( "function update()" + "\n" );
				rc.append( "{" + "\n" );
				rc.append( "\tlocation.reload(true);" + "\n" );
				rc.append( "}" + "\n" );
				rc.append( "function setLogfileStartAndStopXmlTimes()" + "\n" );		
				rc.append( "{" + "\n" );  
				rc.append( "\tvar obj = " );
				rc.append( "parent.display.document.getElementById ( \"" );
				rc.append( "LOGBODY" );	
				rc.append( "\" );" );
				// If LOGBODY does not exist yet, for example while the display frame is still
				// loading, the frame retries in 500 ms. Once the element is found, further reloads
				// happen only while importComplete is false.
				rc.append( "\n" + "\tif ( obj )" + "\n" );
				rc.append("\t{" + "\n" );
				rc.append( "\t\tobj.innerHTML = '" );
				// Newlines are removed because the body must fit on one line of a single-quoted
				// JavaScript string. Single quotes are escaped so that they do not end the string.
				rc.append( this.bodyHtml.toString().replace( "\n", "" ).replace( "'", "\\x27" ) );	
				rc.append( "';" );
				if( this.importComplete == false )
				{
					rc.append( "\n" + "\t\tsleep( 500 );" );
				}
				rc.append( "\n" + "\t}" + "\n" );
				rc.append( "\telse" + "\n" );
				rc.append( "\t{" + "\n" );
				rc.append( "\t\tsleep( 500 );" + "\n" );
				rc.append( "\t}" + "\n" );				
				rc.append( "}" + "\n" );      
				rc.append( "var DONE='true';" + "\n" );      
				rc.append( "</SCRIPT>" );
				rc.append( "\n" );
				rc.append( "<BODY BGCOLOR=white" );
				rc.append( " onLoad=\"setLogfileStartAndStopXmlTimes();" );
				rc.append( "\">" );	
				rc.append( "<CENTER><BR><BR><BR><BR><BR><BR>" );
				rc.append( "This is a hidden \"data\" frame." );
				rc.append( "</CENTER>" );	
				rc.append( "</BODY>" + "\n" );
				rc.append( "</HTML>" + "\n" );
			}
			catch( Exception e )
			{
				// On any exception the error is logged and rc is rebuilt as a bare hidden page
				// with no update script. The display frame is not changed and polling stops.
				if (logging.getInstance().perrReady())
					logging.getInstance().perrStackTrace( logName, methodName, e );
					
				rc = new StringBuffer();
				
				this.page.set( this.context.getProductName(), this.context.getProductType() );
				this.page.builtBySet( getClass(), logName, methodName );
		        rc.append( this.page.buildHiddenFrameHeader() );
				rc.append( "\n" );
				rc.append( "<SCRIPT LANGUAGE=\"JavaScript1.2\" TYPE='text/javascript'>" + "\n" );
				rc.append( "var DONE='&nbsp;';" + "\n" );
				rc.append( "</SCRIPT>" + "\n" );			
				rc.append( "<BODY BGCOLOR=white>" );	
				rc.append( "<CENTER><BR><BR><BR><BR><BR><BR>" );
				rc.append( "This is a hidden \"data\" frame." );
				rc.append( "</CENTER>" );	
				rc.append( "</BODY>" + "\n" );
				rc.append( "</HTML>" + "\n" );
			}
		}
		
		return( rc.toString() );
	}

	/**
	 * <p>Method used to determine if this content component is enabled.</p>
	 * @return boolean - True if it is, false if it is not.
	 */
	@Override
	public boolean isEnabled()
	{
		boolean rc = false;
		
		// Uses the same admin and manual-import license rule as the display frame.
		if( ( this.context.threadData.getSession().getUserAccount().isAdmin() ) &&
		    ( this.context.cfg.licenseFeatures.isManualImportLicensed() == true ) )
		{
			rc = true;
		}
		
		return( rc );
	}

	/**
	 * <p>Method used to reset the initialize state of the content component.</p>
	 */
	@Override
	public void reset()
	{
		// Returns early only when this node is not primary and the array is not licensed; every
		// other case calls setImmediate.
		if( ( array.getInstance().isPrimary() == false ) &&
			( this.context.cfg.licenseFeatures.isArrayLicensed() == false ) )
		{
			return;
		}
				
		this.context.setImmediate();
	}
}
