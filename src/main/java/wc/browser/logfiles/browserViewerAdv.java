/*
 * Renders an administration page that lists, for each logfile configuration, a table of its
 * logfiles with ID, name, first and last recorded times, byte count and status. The constructor
 * stores the application context, fills the class-wide label table on first use and creates fresh
 * page components. getContent first calls buildLogfileTable, which reads an optional logfile key
 * from the query string to pick one configuration or all of them and writes the result into
 * tableOutput; getContent then wraps that in a form, view and page. isEnabled limits the page to
 * administrators on an unrestricted license.
 */
package wc.browser.logfiles;

import java.util.Iterator;

import unnamed.BrowserCgiData;
import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.OkMessageLabel;
import unnamed.DateUtil;
import unnamed.ErrorMessageLabel;
import unnamed.ErrorPopup;
import unnamed.CloseButton;
import unnamed.LogfileData;
import unnamed.PropertyTable;
import unnamed.StringUtil;
import unnamed.WarningMessageLabel;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.logging.logging;
import wc.utils.utilProperties;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;
import wc.utils.xml.xmlLogfiles;

/**
 * Page for displaying logfile information.
 *
 *
 */
public class browserViewerAdv extends BrowserPage
{
	//
	//	class data

	/** class name */
	private final static String pageName = "browserViewerAdv";

	/**
	 * Row indexes into labelTable; keyCount is one past the last key (keyLogId is 11), so the
	 * table holds twelve labels, 0 to 11.
	 */
	private final static int keyTitle = 0 ;
	private final static int keyPathLabel = 1 ;
	private final static int keyLogName = 2 ;
	private final static int keyStartTime = 3 ;
	private final static int keyStopTime = 4 ;
	private final static int keyStatus   = 5 ;
	private final static int keyStatusNew      = 6 ;
	private final static int keyStatusUpdated  = 7 ;
	private final static int keyStatusOld      = 8 ;
	private final static int keyStatusRemoved  = 9 ;
	private final static int keyStatusInvalid  = 10 ;
	private final static int keyLogId          = 11 ;
	private final static int keyCount          = 12 ;

	//
	//	instance data
	 private StringBuffer tableOutput = null ;

	 /**
	  * Either "all" or a uid from the query for which the config manager returned a logfile
	  * configuration; reset by every buildLogfileTable call.
	  */
	 private String selectedUid ;

	/** For accessing the properties application message resource bundle. */
	public static PropertyTable labelTable =  null ;


	//
	//	constructors
	/**
	 * Default constructor.
	 */
	public browserViewerAdv()
	{
		// empty
	}

	/**
	 * Constructor that accepts the WebApplication object.
	 *
	 * @param applicationBrandingAccess  The WebApplication object.
	 */
	public browserViewerAdv( WebApplication applicationBrandingAccess )
	{

		// buildLogfileTable, getContent and isEnabled all read request, config and session data
		// through this context.
		super.context = applicationBrandingAccess;

		// labelTable is static, so labels are set up once, by the first instance made with this
		// constructor, and then shared by all instances.
		if (labelTable == null) {
			labelTable =  new PropertyTable();
			// Runs before initLabels, which sizes the table with allocateRows(endPosition).
			applyPosition(labelTable,keyCount,keyTitle);

		     initLabels();
		}

		initComponents();
	}

	/**
	 * Method for initializing the labels for this page.
	 */
	private void initLabels()
	{

            // Each label gets default text plus a property key under this properties path.
            labelTable.setPropertiesPath("webServerBrowserScreens");
            labelTable.allocateRows(endPosition);

            labelTable.setDefault(keyTitle,
			"Administration - Logfile Viewer");
            labelTable.setKey(keyTitle,
			"administration.logfiles.logfileviewer.title");

	    labelTable.setDefault(keyPathLabel, "Path: ");
	    labelTable.setKey(keyPathLabel,
		     	"administration.logfiles.logfileviewer.path.label");

	    labelTable.setDefault(keyLogName, "Log Name");
	    labelTable.setKey(keyLogName,
		     	"administration.logfiles.logfileviewer.name.label");

	    labelTable.setDefault(keyStartTime, "Start Time");
	    labelTable.setKey(keyStartTime,
		     	"administration.logfiles.logfileviewer.starttime.label");

	    labelTable.setDefault(keyStopTime, "Stop Time");
	    labelTable.setKey(keyStopTime,
		     	"administration.logfiles.logfileviewer.stoptime.label");

		labelTable.setDefault( keyStatus, "Status");
	    labelTable.setKey( keyStatus,
		     	"administration.logfiles.logfileviewer.status.label");

	    labelTable.setDefault(keyStatusNew , "New");
	    labelTable.setKey(keyStatusNew ,
		     	"administration.logfiles.logfileviewer.status.new.label");

	    labelTable.setDefault(keyStatusUpdated, "Updated");
	    labelTable.setKey(keyStatusUpdated ,
		     	"administration.logfiles.logfileviewer.status.updated.label");

	    labelTable.setDefault(keyStatusOld , "Old");
	    labelTable.setKey(keyStatusOld  ,
		     	"administration.logfiles.logfileviewer.status.old.label");

	    labelTable.setDefault(keyStatusRemoved, "Removed");
	    labelTable.setKey(keyStatusRemoved ,
		     	"administration.logfiles.logfileviewer.status.removed.label");

	    labelTable.setDefault(keyStatusInvalid, "Invalid");
	    labelTable.setKey(keyStatusInvalid ,
		     	"administration.logfiles.logfileviewer.status.invalid.label");

	    labelTable.setDefault(keyLogId, "Log ID");
	    labelTable.setKey(keyLogId ,
		     	"administration.logfiles.logfileviewer.id.label");

	    // Must stay last, since it reads values for the keys registered above.
	    labelTable.fillFromProperties();
	}

	/**
	 * Method to initialize the members.
	 */
	private void initComponents()
	{
		// Each instance gets its own components, because set and add calls accumulate state in
		// them while the page is built.
		page = new wfwPage();
		view = new ErrorPopup();

		section = new wfwSection();

		this.hidden = new wfwHidden();
        selector = new DataLabel();
		dateField	=	new OkMessageLabel();
		timeField	=	new WarningMessageLabel();
		counter		=	new ErrorMessageLabel();
		form = new wfwForm();


		fieldGroup = new CloseButton();
	}

	/**
	 * Method to build the logfile table of the selected configuration.
	 *
	 */
	private void buildLogfileTable()
	{
		Iterator	rows;
		String timeStart;
		String timeStop;
		String rowStart;
		String rowStop;
		String rowL;
		String rowH;
		Object[] args;
		StringBuffer buffer;
		StringBuffer header;
		LogfileData data;
		String alias;

		// These four HTML fragments come from the webServerHtml properties: rowStart and rowStop
		// wrap each configuration's table, and rowH and rowL are formatted with positional
		// arguments for the header and each data row.
		rowStart = utilProperties.getPropValue( "webServerHtml", "logfilevieweradv.tablestart", "ERROR:logfilevieweradv.tablestart" );
		rowStop  = utilProperties.getPropValue( "webServerHtml", "logfilevieweradv.tablestop" , "ERROR:logfilevieweradv.tablestop" );
		rowL     = utilProperties.getPropValue( "webServerHtml", "logfilevieweradv.tablerow" , "ERROR:logfilevieweradv.tablerow" );
		rowH     = utilProperties.getPropValue( "webServerHtml", "logfilevieweradv.tableheader" , "ERROR:logfilevieweradv.tableheader"  );

          selectedUid = "all";
	     if ( context.threadData.getRequest().getQuery() != null )
	     {
	      		String[] qaList;
				String[] pairList;

				String query;
		  		query =  context.threadData.getRequest().getQuery();

                  // The query is decoded before it is split on "&" and "=".
                  query = StringUtil.replaceCgiSpecialCharacters( query );

                  qaList = query.split( "&" );
                  if ( logging.getInstance().pdebugReady() )
                  {
                      logging.getInstance().pdebug( pageName, "getData", "Query(" +query +")"  );
                  }

				for ( int i=0; i < qaList.length; ++i )
				{
					if ( qaList[i] != null )
					{
					  	// The limit of 2 keeps any later "=" in the value, so "log=a=b" gives
					  	// "log" and "a=b", and "log=" gives an empty value; a part with no "="
					  	// yields one element and is skipped.
					  	pairList = qaList[i].split( "=", 2 ); /* allow empty data this unlike others */
					  	if ( pairList.length < 2 )
					  		continue;

                          if ( logging.getInstance().pdebugReady() )
                          {
                              logging.getInstance().pdebug( pageName, "getData", "Param 0 ("+pairList[0]+"), params 1("+pairList[1]+")" );
                          }

					  	// The name is matched against the logfile key without regard to case, and
					  	// a value is kept only if a configuration with that uid exists; otherwise
					  	// selectedUid stays "all". With repeated keys, the last valid one wins.
					  	if ( pairList[0] != null && pairList[0].equalsIgnoreCase( context.cgiParser.getLogfileKey() ) )
					  	{
							// configuration name
							if ( pairList[1] != null && context.config.xmgr.getXmlLogfiles( pairList[1] ) != null  )
							{
								selectedUid =pairList[1];
							}
					  	}
					}
				 }

			 }

		  tableOutput = new StringBuffer( );

          // With no configurations, the counter label gets the message, the selector label's HTML
          // is appended, and no table is built.
          if ( context.config.xmgr.isEmpty() )
			{
			  	counter.configure( "No logfile configuration found!" );
				tableOutput.append( selector.buildLabelHtml() );
		 	}
			else
			{

			  Object[]  pr;

			  // Seven header cells, in the same order as the row arguments built for each logfile;
			  // "Bytes" is literal text, not a looked-up label.
			  pr  = new Object[]
			  {
				labelTable.getValue( keyLogId) , labelTable.getValue( keyLogName),   labelTable.getValue( keyStartTime), labelTable.getValue( keyStopTime),
				"Bytes", labelTable.getValue( keyStatus), ""
			  };

			  for ( xmlLogfiles ent : context.config.xmgr.getXmlLogfiles())
				{
					// Uids are compared without regard to case, so "all" lets every configuration
					// through.
					if  ( selectedUid.equalsIgnoreCase("all") || selectedUid.equalsIgnoreCase(ent.uidGet()) )
					{
						// The section object is reused for each configuration; it is titled with
						// the alias, given a header row and a table row, then built and appended
						// to tableOutput.
						section.set( ent.aliasGet() );

					 	buffer = new StringBuffer( );
						  rows = ent.getSortedUtilLogfileDataIterator().iterator() ;

					header = new StringBuffer( );

					/* add table to surround text */
		  				header.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%>");
		  				// A small two-row table above the logfile list, showing the proxy type and
		  				// the path label.
		  				header.append("<TR><TD ALIGN=RIGHT VALIGN=TOP CLASS=body1><B>");
	          				header.append("Type of Logfile: ");
						header.append("</B></TD><TD WIDTH=2% CLASS=body1>&nbsp;</TD><TD VALIGN=TOP WIDTH=78% CLASS=body1>");
               				header.append( ent.typeOfProxyGet() );
						header.append( "</TD></TR>" );
		  				header.append("<TR><TD ALIGN=RIGHT VALIGN=TOP CLASS=body1><B>");
                        		header.append( labelTable.getValue( keyPathLabel ) );
						header.append("</B></TD><TD WIDTH=2% CLASS=body1>&nbsp;</TD><TD VALIGN=TOP WIDTH=78% CLASS=body1>");
					header.append( "</TD></TR>" );
					header.append( "</TABLE>" );

					header.append( "<BR>" );

			  		section.add( "TOP", "1", section.spaceCharGet(), "TOP", "99", header.toString() );



			   	  // A configuration with no logfiles gets a "No Files Found" label instead of a
			   	  // table, so rowStart and rowStop are not emitted.
			   	  if ( !rows.hasNext() )
						{
						  timeField.configure("No Files Found");
						  buffer.append( timeField.buildLabelHtml() );
						}
						else
						{

					  buffer.append( rowStart );
                      		  buffer.append(  utilProperties.format( rowH, pr ));

					            while ( rows.hasNext() )
						  	{
						    	   data = (LogfileData)rows.next();

							  StringBuilder sbFirst = null;
							  StringBuilder sbLast = null;
							  	// Invalid or tampered files show "error" in both time columns; a
							  	// recorded time of 0 shows "***"; any other time is formatted in
							  	// the default locale.
							  	if ( !data.isInvalid() && !data.isTampered() )
							  	{
							  		if ( data.getFirstRecordedTime() == 0 )
									{
                                        				timeStart =  "***";
                                    				}
							 		else
									{
								     		timeStart = DateUtil.formatDefaultLocaleDateTime( data.getFirstRecordedTime() );
							       		}

							  	if ( data.getLastRecordedTime() == 0 )
									{
											timeStop =  "***";
									}
							     	else
									{
									timeStop = DateUtil.formatDefaultLocaleDateTime( data.getLastRecordedTime() );
							  		}
							  	}
							  	else
							  	{
								  	timeStart = "error";
								  	timeStop = "error";
							   	}


						// Names longer than 30 characters keep their first 31 characters plus
						// "...", so a 40-character name becomes 34 characters; a name of exactly
						// 30 is shown whole.
						if ( data.getName3().length() > 30 )
								{
								alias = data.getName3().substring(0,31) + "...";
							  	}
						else
								{
								alias = data.getName3();
								}




								// The ID cell joins configuration and uid, for example "cfgA / 7";
								// the byte count becomes a string through concatenation.
								args = new String[]
                        				{
											data.getConfiguration() + " / " +  data.getUid(), alias, timeStart.toString(), timeStop.toString(),
										   data.getUncompressedBytes()+"", data.getStatus(), ""
								};

		  						buffer.append( utilProperties.format( rowL, args) );
							}

							// Closes the table opened with rowStart before the rows.
							buffer.append( rowStop );

				}

		  				// Adds the logfile table as the section's second row, after the header
		  				// row.
		  				section.add( "TOP", "1", section.spaceCharGet(), "TOP", "99", buffer.toString() );
				  tableOutput.append( section.build() );
			}
		  }

          }

	}

	/**
	 * Method to get the content.
	 *
	 * @return  String  The content.
	 */
	@Override
	public String getContent()
	{
		String methodName = "build";

		// Must run before form.add(tableOutput) below, since that buffer is created and filled
		// here.
		buildLogfileTable();

		// set up page and utils

		page.set( context.getProductName(),  context.getProductType() );
		page.builtBySet( getClass(), pageName, methodName );


		// Sets the view title, a link to the logfile viewer page and the menu HTML for the session
		// user's account type.
		view.set( labelTable.getValue(keyTitle),
				  "title1",
				  WebMenuBuilder.toLinkPath( WebMenuBuilder.logfileViewerPage  ),
				  wfwBody.bgImage,
				  context.sessionCache.getMenuHtml( context.threadData.getSession().getUser().accountTypeGet() ) );
		addMasterScriptToPage();
		form.set( "Form1", wfwForm.actionNone, "POST", wfwForm.actionNone , "NONE" );

		// Two hidden fields record the menu position, logfiles menu then logfile viewer; hidden is
		// reused, so it is built right after each set to capture that value.
		hidden.set( context.cgiParser.getParameterKey(BrowserCgiData.ROW_L1),
				   WebMenuBuilder.logfilesMenuPage );
		form.add(  hidden.build() );

		hidden.set( context.cgiParser.getParameterKey(BrowserCgiData.ROW_L2),
				   WebMenuBuilder.logfileViewerPage );
		form.add( hidden.build() );

		form.add(  tableOutput  );

		// The form is built only after all its parts are added; the close button follows it and
		// the view is then wrapped by the page.
		view.add( form.build() );

		fieldGroup.set();
		view.add( fieldGroup.build() + "<BR>" );
		page.add( view.build() );
		return( page.build() );
	}


	/**
	 * Method to return if the feature is enabled.
	 *
	 * @return  boolean  Flag indicating if the feature is enabled.
	 */
	@Override
	public boolean isEnabled()
	{
		boolean bReturn = false;

		// True only when the session user is an administrator and the license features are not
		// restricted.
		if ( context.threadData.getSession().getUser().isAdmin() && !context.config.licenseFeatures.isRestricted() )
		{
			bReturn = true;
		}

		return( bReturn );
	}
}
