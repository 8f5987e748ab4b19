/*
 * Queues manually selected logfiles for import. initialize runs ImportValidator, which reports
 * through a thrown exception; only when that exception reports no problem are the selected logs,
 * one per line as name or name_member, handled. Logs of array logfiles are grouped by path and
 * sent to the owning member as one script command per path, while local logs are resolved to
 * logfile data, sorted and added to the import job queue one by one. getContent then shows the job
 * queue result for a POST, the import frame when importing is on, or the no-import page.
 */
package wc.browser.logfiles.dataManager.importData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import unnamed.ArrayDataRequest;
import unnamed.BrowserPage;
import unnamed.DivUpdateBody;
import unnamed.HttpMessage;
import unnamed.BrowserReportsException;
import unnamed.ImportValidator;
import unnamed.LogImportJob;
import unnamed.XmlCommandBuilder;
import unnamed.RequestEncoder;
import unnamed.LogfileData;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.browser.administration.jobqueue.browserJobQueueAdd;
import wc.utils.array.array;
import wc.utils.array.arrayData;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwPage;
import wc.utils.xml.xmlLogfiles;

public class browserImportManual extends BrowserPage
{
    private static final String className = "browserImportManual";

	/**
	 * Holds whatever exception validation raised; it stays null when validate returns normally.
	 */
	private BrowserReportsException importException = null;
	
	public browserImportManual()
	{
		super();
	}
	
    /**
     * 
     * @param context
     */
    public browserImportManual( final WebApplication context )
    {
    	super.context = context;
    	this.initializeComponents();
    }

    private void initializeComponents()
	{
		this.page = new wfwPage();
		this.header = new DivUpdateBody();
	}
    
    @Override
    public void initialize()
    {
        final String         methodName = "putData";
    	
    	try
    	{
    		// A normal return from validate queues nothing; all queuing happens inside the catch
    		// block.
    		ImportValidator.validate( super.context );
    	}
    	
    	catch(BrowserReportsException ie )
    	{
    		// Save the exception.
    		this.importException = ie;
    				    		
    		// If validation reported no problem, queue the selected logs for import. 
            if( ie.isNone() == true )
            {
            	final String selected = super.context.cgiParser.selectedLogs();
    			
    			if(logging.getInstance().pminReady()) logging.getInstance().pmin( this.className, methodName, "Selected logs for import are (" + selected + ")");
    			        			
    			StringTokenizer st = new StringTokenizer( selected, "\n" );
    			
    			// countTokens is read before any token is consumed, so three non-empty lines log
    			// "3"; empty lines are not counted because StringTokenizer skips consecutive
    			// delimiters.
    			if( st.hasMoreTokens() ) loggingEvent.importData( "number of logs selected for import \"" + st.countTokens() + "\"" );
    			
				// Store all of the selected logs into a list.
				final List<LogfileData> importLogs = new ArrayList<LogfileData>();
    			    			
    			// Prepare to Handle import requeusts for array and normal environments. 
				final Map<String,List<String>> arrayImportLogs = new HashMap<String,List<String>>(); 
				LogfileData                uld = null;
				String                     log = null;
				xmlLogfiles                 xml = null;
				
				String[] vals;
								
    			while(st.hasMoreTokens())
    			{
    				log  = st.nextToken();
    				// Splits at the first underscore only: "web_2" gives name "web" and member
    				// "2", "web_a_b" gives "web" and "a_b", and a line without an underscore has
    				// no member.
    				vals = log.split("_", 2 );

    				String name   = vals[0];
    				String member = null;
    				
    				if( vals.length > 1 )
    				{
    					member = vals[1];
    				}
    				
    				// Without a member the log is looked up by name alone.
    				if( member == null )
    				{
    					// normal non array environment. 
    					uld = super.context.config.xmgr.getUtilLogfileData( name );
    				}
    				else
    				{        					
    					xml = super.context.config.xmgr.getXmlLogfiles( name );
    					// Array logfiles are collected per path instead of being looked up; the
    					// continue skips the local queue, so two ids for the same path end up in
    					// one list and one request.
    					if( xml != null && xml.isArray())
    					{
    						
    						if(logging.getInstance().pdebugReady()) logging.getInstance().pdebug( this.className, methodName, "IMPORT OF (" + member + ") is for (" + xml.pathGet() + ")");
    						
    						List<String> ids = arrayImportLogs.get( xml.pathGet() );
    						if( ids == null )
    						{
    							ids = new ArrayList<String>();
    							arrayImportLogs.put( xml.pathGet(), ids );
    						}
							ids.add( member );
							continue;
    					}
    					else
    					{
    						// Non-array logfiles with a member are looked up by name and member
    						// together.
    						uld = super.context.config.xmgr.getUtilLogfileData( name, member );
    					}
    				}
					
					// uld is reassigned on every pass that reaches here, so a failed lookup leaves
					// null and is only logged.
					if( uld != null )
					{        					
						// Add the logfile to the import request queue. 
						importLogs.add( uld );        						
					}
					else
					{
						if(logging.getInstance().perrReady()) logging.getInstance().perr( this.className, methodName, "ERROR: Could not obtain uld for (" + member + ")");
					}        				        				
    			}
    			
    			// Now do array based secondaries.
				// Each array member gets one request listing all of its selected ids.
				Map.Entry  e = null;
				List<Object> args = null;
				String     msg  = null; 
				for( Iterator<Map.Entry<String,List<String>>> iter = arrayImportLogs.entrySet().iterator(); iter.hasNext();)
				{
					e = (Map.Entry) iter.next();
										
					// The command arguments are the id list followed by the path, in that order.
					args = new ArrayList<Object>();
					
					args.add( e.getValue() );
					args.add( e.getKey() );
					
					msg = 
						XmlCommandBuilder.buildStaticXmlCommand("wc.utils.array.arrayUtilities",
						                                   "generateImportdata", 
						                                   args );
					
					if(logging.getInstance().pdebugReady()) logging.getInstance().pdebug( this.className, methodName, "XML Command msg(" + msg + ")");	
					
					// The request goes to the array member found by the path, and run sends it
					// before any response is read.
					final ArrayDataRequest drr = 
						new ArrayDataRequest( array.getInstance().arrayDataGet( (String)e.getKey() ), 
						                      RequestEncoder.scriptRequest( msg ) );
					
					drr.run();
					
					// Responses are read only to log them at debug level; they do not affect the
					// local queue.
					if(logging.getInstance().pdebugReady())
					{
						for( Iterator<Map.Entry<arrayData,List<HttpMessage>>> iterResp = drr.getResponses().entrySet().iterator(); iterResp.hasNext(); )
						{
							e = (Map.Entry)iterResp.next();
							
							logging.getInstance().pdebug( this.className, methodName, "Response: (" + new String( ((HttpMessage) ((List) e.getValue()).get(0)).getContentString()) + ")"); 
						}
					}
				}				
																
				// Sort the import requests so that they are added to the queue in ascending order. 
    			Collections.sort(importLogs);    			
    			        			
				// Add each log to the import job queue.
    			int status;
        		
    			// Local logs are enqueued after the array requests, in the order Collections.sort
    			// gave; the returned status is only logged.
    			for(final Iterator iter = importLogs.iterator(); iter.hasNext();)
    			{
    				final LogfileData importLog = (LogfileData) iter.next();
    				
    				status = LogImportJob.enqueueImportJob2( true,
					                                 importLog,
					                                 super.context.threadData.getSession().getUser()
					                                                             .usernameGet(),
					                                 super.context.threadData.getSession().getUser()
					                                                             .fullnameGet() );
    				
    				if(logging.getInstance().pminReady()) logging.getInstance().pmin( this.className, methodName, "Status for adding to queue (" + status + ")");
    			}
            } //end of if none    		
    	}               	
    }
    
    @Override
    public String getContent()
    {
    	String msg = null;
    	
        // A POST hands the whole response to browserJobQueueAdd, so no frame is built in that
        // case.
        if( super.context.threadData.getRequest().isPost())
        {
            msg = (new browserJobQueueAdd(super.context)).getContent();
        }
        else if( super.context.config.isImportingData())
        {        	        	
        	msg = this.buildDefault();
        }
        else
        {
        	msg = (new browserNoImportData( super.context ) ).getContent();
        }
        
        return(msg);
    }
    
    public String buildDefault()
    {
        final String path = "logfiles/datamanager/importdata/manual/";

		return this.buildFrame(path);
    }
        
    public String buildFrame(final String path)
    {     
        this.page.set(super.context.getProductName(), super.context.getProductType());
        this.page.builtBySet( this.getClass(), "browserImportManual", "buildFrame");
    	        		
		// The second and third entries are link paths to the display page and to the hidden page,
		// the latter with source=all; the other entries are empty.
		Object[] pageSettings = {"", WebMenuBuilder.toLinkPath(path + "display/index.html"),
								WebMenuBuilder.toLinkPath(path + "hidden/index.html?source=all"),
								"","",		
                        };		
		
		
		this.header.setPageInfo("Logfile Viewer", "title1", wfwBody.bgImage, pageSettings);
		this.header.helpSectionSet(WebMenuBuilder.importManualHelp);
		
		
        this.page.add(this.header.build());
                        
        return( this.page.build() );
    }
    
    @Override
    public boolean isEnabled()
    {
        // Admin users only, and only when the license does not restrict admin features.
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
}
