/*
 * Renders a preview of which imported log data a scheduled deletion would remove for a chosen age
 * limit. buildDefault first runs buildLogfileTable, which reads the logfile, view and time
 * parameters from the query, then walks the configured logfiles and appends one HTML section per
 * logfile to the shared output buffer before the page wraps it. Logfiles held on array members are
 * not rendered locally; their member is asked for its own preview and the returned HTML is
 * appended as is. The timePeriod field, the section and the message labels are reused across
 * logfiles, so each section is set again before it is built.
 */
package wc.browser.logfiles.dataManager.importData;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.ArrayDataRequest;
import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.DateUtil;
import unnamed.ErrorMessageLabel;
import unnamed.HttpMessage;
import unnamed.JobLabels;
import unnamed.LabelComponent;
import unnamed.OkMessageLabel;
import unnamed.DateFormatter2;
import unnamed.RequestEncoder;
import unnamed.StringUtil;
import unnamed.LogfileData;
import unnamed.WarningMessageLabel;
import unnamed.WebApplication;

import wc.utils.array.array;
import wc.utils.array.arrayData;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.utilProperties;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwSection;
import wc.utils.xml.xmlLogfiles;

/**
 * Preview the effects of deletion based on a time period.
 */
public class browserImportDeleteSchedulePreview extends BrowserPage
{    
    private static final String className = "browserImportDeleteSchedulePreview";

	private String source;
    
    private String tableStart;
    
    private String tableStop;
    
    private String tableRow;
    
    private String tableHeader;
    
    /**
     * Filled by buildLogfileTable and added to the body by buildDefault; it stays null until the
     * table has been built.
     */
    private StringBuffer output = null;

    /**
     * Age limit in count-unit form, where the unit letter is H, D, W, M or Y; the time query
     * parameter or setTimePeriod replaces it, and it is both printed in the page and passed to the
     * interval arithmetic.
     */
    private String timePeriod = "5-H";

	public browserImportDeleteSchedulePreview()
	{
		super();
	}
	
    public browserImportDeleteSchedulePreview(final WebApplication context) 
    {
    	super.context = context;
    	this.initializeComponents();
    }
    	    
    private void initializeComponents()
    {
    	this.page       = new wfwPage();
    	this.body       = new wfwBody();
    	this.form       = new wfwForm();
    	this.section    = new wfwSection();
    	this.calendarRenderer   = new LabelComponent();
    	this.selector   = new DataLabel();
    	this.dateField		   = new OkMessageLabel();		
		this.timeField		   = new WarningMessageLabel();
		this.counter       = new ErrorMessageLabel();
    	this.hidden     = new wfwHidden();
    	this.pulldown   = new wfwPulldown();
    	this.link       = new wfwLink();
    	
        // Table templates are looked up once per page in the webServerHtml property set and later
        // filled by utilProperties.format for the header and for each row.
        this.tableStart = utilProperties.getPropValue( "webServerHtml", "xml.function.tablestart", "ERROR:xml.function.tablestart");    	
        this.tableStop = utilProperties.getPropValue( "webServerHtml", "xml.function.tablestop", "ERROR:xml.function.tablestop");
        this.tableRow = utilProperties.getPropValue( "webServerHtml", "xml.function.tablerow", "ERROR:xml.function.tablerow");
        this.tableHeader = utilProperties.getPropValue( "webServerHtml", "xml.function.tableheader", "ERROR:xml.function.tableheader"); 
    }
       
    
    /**
     * Build the preview of import data for the selected logfile and time period. 
     * 
     */
    private void buildLogfileTable()
    {
    	final String methodName = "getData";
    	
    	// The value "all" means no filter, and it stays so when the query names no logfile or one
    	// the configuration does not know.
    	String logName      = "all";
    	String logView      = "all";
    	
    	int listIndex = 0;
    	   	
    	// CGI special characters are replaced in the whole query before it is split on & and =; a
    	// null query leaves every default in place.
    	final String query = StringUtil.replaceCgiSpecialCharacters(super.context.threadData.getRequest().getQuery());	
		if (query != null)
		{
			final String[] paramsList = query.split("&");
    		
			if(logging.getInstance().pdebugReady()) logging.getInstance().pdebug( className, methodName, "Query(" + query + ")");

	    	String[] params = null;
	    	   	
			for (int i = 0; i < paramsList.length; i++)
			{
			    // if we have a parameter split it into name value pairs
			    if( paramsList[i] != null )
			    { 			    	
			    	// The limit of 2 keeps any later = inside the value, and a parameter with no =
			    	// at all is skipped.
			    	params = paramsList[i].split( "=", 2 );
			    	if( params.length < 2 )
			    		continue;
			    			   	
			    	if(logging.getInstance().pdebugReady()) logging.getInstance().pdebug( className, methodName, "Param 0 (" + params[0] + "), params 1(" + params[1] + ")");
			    	
			    	if( (params[0] != null) && params[0].equalsIgnoreCase(super.context.cgiParser.logfileParamName()))
			    	{
			    		if( (params[1] != null ))
			    		{	    		    
			    			// A logfile name is accepted only if the configuration resolves it, so
			    			// an unknown name falls back to showing every logfile.
			    			if( super.context.config.xmgr.getXmlLogfiles( params[1] ) != null )
			    			{
			    				logName = params[1];
			    			}
			    		}
			    	}
			    	else if( ( params[0] != null ) && params[0].equalsIgnoreCase( "view" ) )
			    	{
			    		logView = params[1];
			    	}
			    	else if( ( params[0] != null ) && params[0].equalsIgnoreCase( "time" ) )
			    	{
			    		// The time value is taken as given here; only its unit is HTML-escaped
			    		// later when it is printed.
			    		this.timePeriod = params[1];
			    	}
			            
			    }
			}
		}
    
    	// Now we have all the parameters.    	
    	
		this.output = new StringBuffer();

		
		// Queried once per page, so the same searching notice is added under every logfile
		// section.
		boolean runjobIsEnqueued = jobQueue.getInstance().isJobEnqueued( JobLabels.logfilesLabel() ); 
		
		// With no logfiles configured the output holds only this message and no sections.
		if( super.context.config.xmgr.isEmpty() )
		{
			this.counter.configure( "You currently have no logfiles configured." );
        	this.output.append( this.counter.buildLabelHtml());
		}
		else
		{
						
			Object tableHeadings[] = { "Log Name", "Imported Start Time", "Imported Stop Time", "Date Imported", "Delete" };
			
			// Data of the local array member, used only to name it in section titles.
			arrayData arrayData = array.getInstance().localGet();
			
			// Loop through to create a table of all of the logs. 	
			for (final Iterator<xmlLogfiles> iter = super.context.config.xmgr.getXmlLogfiles().iterator();
             iter.hasNext();)
			{
                final xmlLogfiles xmlFile = iter.next();
				
				// If not the the displayed log continue to next.
				if( ! logName.equalsIgnoreCase("all") )
				{
					// uidGet is compared case-insensitively with the requested logfile name.
					if( ! logName.equalsIgnoreCase( xmlFile.uidGet() ) )
					{
						continue;
					}
				}
				
				// For array logfiles with secondaries present, the member holding the path builds
				// its own preview with the same source and time, and the continue below skips the
				// local section entirely.
				if( xmlFile.isArray() && array.getInstance().hasSecondaries() )
				{
					arrayData ad = array.getInstance().arrayDataGet( xmlFile.pathGet() );
					if( ad != null )
					{
						// Create and execute the data request.
						final ArrayDataRequest drr = new ArrayDataRequest( ad, RequestEncoder.importViewerRequest( "source=" + this.source + "&time=" + this.timePeriod ) );
						drr.run();    

						// Get the responses from the data request.
						Map.Entry<arrayData, List<HttpMessage>> entry;
						for( Iterator<Map.Entry<arrayData, List<HttpMessage>>> iterResp = drr.getResponses().entrySet().iterator(); iterResp.hasNext(); )
						{
							entry = iterResp.next();
							// Only responses whose member reports OK are used, and only the first
							// message of each response list is appended.
							if( entry.getKey().isOk() )
							{							
								this.output.append( new String( ((HttpMessage) ((List) entry.getValue()).get(0)).getContentString()));	
							}
						}
					}
					else
					{
						// A path without a matching array member is logged and adds nothing to the
						// output.
						if( logging.getInstance().perrReady() ) logging.getInstance().perr( className, methodName, "ERROR: Unknown array member (" + xmlFile.pathGet() + ")");
					}		
					continue;
				}			
				else
				{
					// With more than one system, name the local system in the section title.
					if( array.getInstance().sizeGet() > 1 )
					{
						// For example alias "proxy1" on member "nodeA" that is primary gives the
						// title "proxy1 - nodeA (primary)".
						this.section.set( xmlFile.aliasGet() + " - " + arrayData.uniqueNameGet() + " (" + ( arrayData.isPrimary() ? "primary" : "secondary" ) + ")" );
					}
					else
					{
						this.section.set( xmlFile.aliasGet() );
					}
				}
				
				final StringBuffer holder = new StringBuffer();
				final StringBuffer info   = new StringBuffer();
				
				
				{
					info.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%>");				
					info.append("<TR><TD ALIGN=RIGHT VALIGN=TOP CLASS=body1><B>");
					info.append("Type of Logfile: ");
					info.append("</B></TD><TD WIDTH=2% CLASS=body1>&nbsp;</TD><TD VALIGN=TOP WIDTH=78% CLASS=body1>");
					info.append( xmlFile.typeOfProxyGet() );
					info.append("</TD></TR>");
					info.append("<TR><TD ALIGN=RIGHT VALIGN=TOP CLASS=body1><B>");
					info.append("Path:");
					info.append("</B></TD><TD WIDTH=2% CLASS=body1>&nbsp;</TD><TD VALIGN=TOP WIDTH=78% CLASS=body1>");
					// Each backslash in the path is doubled, so C:\logs is written as C:\\logs.
					info.append( xmlFile.pathGet().replace("\\", "\\\\" ) );
					info.append("</TD></TR>");
					info.append("<TR><TD ALIGN=RIGHT VALIGN=TOP CLASS=body1><B>");
					info.append("Delete:");
					info.append("</B></TD><TD WIDTH=2% CLASS=body1>&nbsp;</TD><TD VALIGN=TOP WIDTH=78% CLASS=body1>");
					
					StringBuffer deleteInfo = new StringBuffer();
					deleteInfo.append("Data imported more than ");
					   
					final String timeStr = this.timePeriod;
					// Token 1 of the value split on - is the count and token 2 the unit letter;
					// for the default "5-H" this yields "Data imported more than 5 Hours ago".
					final int    maxTime = DateFormatter2.parseInt( 0, StringUtil.getTokenIndex( timeStr, "-", 1) );
					String       unit    = StringUtil.getTokenIndex( timeStr, "-", 2);

					// Convert to more friendly units of time.
					     if( unit.equals( "H" ) ){ unit = "Hour";}
					else if( unit.equals( "D" ) ){ unit = "Day";}
					else if( unit.equals( "W" ) ){ unit = "Week";}
					else if( unit.equals( "M" ) ){ unit = "Month";}
					else if( unit.equals( "Y" ) ){ unit = "Year";}

					// The unit comes from the request; escape it before it goes into the page.
					unit = unit.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" ).replace( "\"", "&quot;" );

					// The unit gets a plural s only for counts above 1, so 1 gives "1 Day" and 0
					// gives "0 Day".
					String timeInterval = "";
					if(maxTime > 1)
					{
						timeInterval = "s";
					}
					
					deleteInfo.append( maxTime ).append(" ").append( unit ).append(  timeInterval );
					
					deleteInfo.append(" ago");
					
					info.append(deleteInfo);					
					info.append("</TD></TR>");
					info.append("</TABLE>");
					info.append("<BR>");
					
					// The logfile details go into the section above the table or message that is
					// added next.
					this.section.add("TOP", "1", this.section.spaceCharGet(), "TOP", "99", info.toString() );
					
					// Checks run in order: no logfiles on disk, then nothing imported yet, and
					// only then the age table.
					if(xmlFile.anyLogs() == false )
					{
						this.counter.configure("No Files Found");
						holder.append( this.counter.buildLabelHtml());
					}
					else if (xmlFile.anyImportData() != true)
					{
						this.counter.configure("Logfiles have not been imported.");
						holder.append( this.counter.buildLabelHtml());
					}
					else
					{	
						boolean displayed = false;
						boolean noImportData    = false;
						boolean rawDataPresent  = false;
						
						StringBuffer importData = new StringBuffer();
						
			    	    importData.append( this.tableStart );
			    	    importData.append( utilProperties.format( this.tableHeader, tableHeadings ));
			    	    
		        	    // Rows appear in the order of the sorted logfile data list.
		        	    for (Iterator<LogfileData> iterLfd = xmlFile.getSortedUtilLogfileDataIterator().iterator(); iterLfd.hasNext();)
		        	    {
		        	    	final LogfileData lfd = iterLfd.next();
		        	    	
		        	    	String startTime = null;
		        	    	String stopTime  = null;
		        	    	
		        	    	// Entries without a recorded first or last import time are skipped and
		        	    	// count neither as shown nor as too recent.
		        	    	if( lfd.getFirstImportedTime() == 0l ) continue;
		        	    	startTime = DateUtil.formatDefaultLocaleDateTime( lfd.getFirstImportedTime() );
		        	    	if( lfd.getLastImportedTime() == 0l ) continue;	  
			            
		        	    	// Only data imported before now minus the interval is listed for
		        	    	// deletion; anything newer just sets noImportData.
		        	    	if (lfd.getDateImported() < DateUtil.subtractIntervalFromNow( this.timePeriod ))
		        	    	{
			            		stopTime = DateUtil.formatDefaultLocaleDateTime( lfd.getLastImportedTime() );
			            		String displayName = null;
			            		if( lfd.getName().length() > 30 )
								{
			            			// Names over 30 characters keep their first 31 and get "...",
			            			// so a 40-character name shows as 34 characters.
			            			displayName = ( lfd.getName().substring( 0, 31 ) + "..." );
								}
			            		else
								{
			            			displayName = lfd.getName();
								}
			            		String values[] = { displayName, startTime, stopTime, DateUtil.formatDefaultLocaleDateTime( lfd.getDateImported() ), "Yes", "" };
			            		importData.append( utilProperties.format( this.tableRow, values ));
			            		// One listed row is enough for the table to be shown; otherwise a
			            		// message takes its place.
			            		displayed = true;
			            	}
		        	    	else
		        	    	{
		        	    		noImportData = true;
		        	    	}
		        	    }
		        	    
		        	    // The table is closed even when no row was added, but in that case it is
		        	    // discarded below.
		        	    importData.append( this.tableStop );

		        	    if(displayed)
		        	    {
		        	    	holder.append( importData );
		        	    }
		        	    else
		        	    {
		        	    	String text; String field;
		        	    	text = "No Import Data to display for time period specified.";
		        	    	// The generic message is prepared first so field always holds a label;
		        	    	// the flag checks below can only replace it.
		        	    	this.dateField.configure(text);
		        	    	field = this.dateField.buildLabelHtml();
		        	    	
		        	    	if(noImportData && !rawDataPresent)
		        	    	{
		        	    		text = "No Import Data to display for time period specified.";
		        	    		this.dateField.configure(text);
		        	    		field = this.dateField.buildLabelHtml();
		        	    	}
		        	    	else if(noImportData && rawDataPresent)
		        	    	{
		        	    		if(logView.equalsIgnoreCase("removed"))
		        	    		{
		        	    			text = "No Import Data exists w/o raw logfile present for chosen time period.";
		    	    				this.dateField.configure(text);
		    	    				field = this.dateField.buildLabelHtml();
		        	    		}
		        	    		else 
		        	    		{
		        	    			text = "No Import Data exists with the raw logfile still present for chosen time period.";
		    	    				this.timeField.configure(text);
		    	    				field = this.timeField.buildLabelHtml();
		        	    		}
		        	    	}
		        	    	else if(!noImportData && rawDataPresent)
		        	    	{
		        	    		if(logView.equalsIgnoreCase("removed"))
		        	    		{
		        	    			text = "No Import Data exists w/o raw logfile present.";
		    	    				this.dateField.configure(text);
		    	    				field = this.dateField.buildLabelHtml();
		        	    		}
		        	    		else 
		        	    		{
		        	    			text = "No Import Data exists with the raw logfile still present.";
		    	    				this.timeField.configure(text);
		    	    				field = this.timeField.buildLabelHtml();
		        	    		}
		        	    	}
		        	    	
		    	    		holder.append(field);
		        	    }
					}
				}

				// While the logfile job is still queued, more import data may follow.
				if( runjobIsEnqueued == true )
				{
					// Added after the table or message of each logfile while the logfile job is
					// queued.
					this.timeField.configure("Searching for more Import Data");
					holder.append( this.timeField.buildLabelHtml());
				}
	        	    
				this.section.add("TOP", "1", this.section.spaceCharGet(), "TOP", "99", holder.toString() );
				
				// Each logfile's section is built and appended at once, so output grows in
				// configuration order.
				this.output.append( this.section.build());
			} // foreach loop for logfiles.
		} // else for no logfiles.
    }
    
    @Override
    public String getContent()
    {
        // Every call rebuilds the whole page through buildDefault.
        return this.buildDefault();
    }
    
    public String buildDefault()
    {
        final String   methodName = "buildDefault";
        
        // Must run first: it fills output, which the body takes in further down.
        this.buildLogfileTable();
        
		this.page.set( super.context.getProductName(), super.context.getProductType() );
        this.page.builtBySet( this.getClass(), "browserImportDeleteSchedulePreview", methodName );

        // The menu is chosen by the account type of the session user.
        this.body.set("Logfiles - Data Manager - Import Data - Delete - " +
        		                 "Schedule - Preview", 
                                 "title1",
                                 "",
                                 body.bgImage,
                                 super.context.menuBuilder.getMenuHtml(super.context.threadData.getSession().getUser()
                                                                                       .accountTypeGet()));
        this.addMasterScript();
        
        this.section.set("Schedule Data Removal Preview");
   
        this.body.add(this.output);        
        this.page.add(this.body.build(super.context));
        return this.page.build();
    }

    /**
	 * @param timePeriod the timePeriod to set
	 */
	public void setTimePeriod(String timePeriod) {
		// Any time parameter in the query overrides this value when the table is built.
		this.timePeriod = timePeriod;
	}
    
    @Override
    public boolean isEnabled()
    {
        // Enabled only for admin users, and only when the license does not restrict admin
        // features.
        if( super.context.threadData.getSession().getUser().isAdmin() == true &&
            super.context.config.licenseFeatures.isAdminRestricted() == false)
        {       
            return true;
        }
        else
        {
            return false;
        }
    }
    
    @Override
    public boolean isVisible()
    {
        // Visible only when array features are not license-restricted and secondaries exist.
        return(      super.context.config.licenseFeatures.isArrayRestricted() == false && 
                array.getInstance().hasSecondaries() == true); 
    }
}
