/*
 * Serves the manual export-data page of the data manager. A GET shows either a help message, when
 * data import is off, or the export settings form. A POST either runs a group and ID search or
 * validates the submitted settings and queues an export job. initialize reads the Search parameter
 * into searchMode, which getContent then uses to split POST handling. The form is built through
 * builders inherited from browserReportsMaster, and loadTimeframeHtml adds output location,
 * filename and format fields prefilled from the session's report details. A valid submission is
 * parsed into report details, turned into a job request by createJobRequest and handed to the job
 * queue.
 */
package wc.browser.logfiles.dataManager.exportData;

import unnamed.BrowserExportValidator;
import unnamed.DateFormatter2;
import unnamed.BrowserReportsException;
import unnamed.HelpPageLoader;
import unnamed.JobLabels;
import unnamed.ReportRequestThread;
import unnamed.WebApplication;

import wc.browser.accounts.browserReportDetailsData;
import wc.browser.accounts.browserUserAccountData;
import wc.browser.administration.jobqueue.browserJobQueueAdd;
import wc.browser.common.browserSearchMultipleGroupsAndIds;
import wc.browser.reports.browserReportsMaster;
import wc.cf.server.cfsJobRequestData;
import wc.utils.jobqueue.jobQueue;
import wc.utils.utilProductPaths;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwProblemSolution;

public class browserManualDisplay extends browserReportsMaster
{

	/**
	 * Name passed to each builtBySet call, together with the class and an action name, to tag the
	 * pages this class builds.
	 */
	private static final String pageName = "browserManualDisplay";
	/**
	 * True when the posted Search parameter equals "Search". It is set by initialize and read only
	 * by getContent, so initialize must run first or every POST is treated as an export
	 * submission.
	 */
	private  boolean searchMode = false;
	
	/** Default Constructor
	 * 
	 */
	public browserManualDisplay(){}
	
	/** Constructor that takes a context and passes it the superclass's constructor
	 * 
	 * @param context
	 */
    public browserManualDisplay( WebApplication context )
    {
    	super( context );
    }
	
    @Override
    public void initialize()
    {
    	String search = context.cgiParser.valueGet("Search");
    	// Only an exact, case-sensitive match of "Search" turns on search mode; any other value
    	// means an export submission.
    	if(search.equals("Search"))
    		searchMode = true;
    	else
    		searchMode = false;
    }
    
    /**
	 * Build and return the content portion of html page.
	 *
	 * @return HTML page in String format
     * @throws Exception 
	 */
    @Override
    public String getContent() throws Exception
    {
    	String retPage = "";
    	if(context.threadData.requestGet().isPost())
    	{
    		// Search mode hands the raw request query to the shared group and ID search page and
    		// returns its markup unchanged.
    		if(searchMode)
    			retPage = new browserSearchMultipleGroupsAndIds(context).buildSearch(
    				context.threadData.requestGet().getQuery());
    		else
    			try
    			{
    				// The validator reports the outcomes handled here by throwing
    				// BrowserReportsException, and retPage is set only inside the catch below.
    				BrowserExportValidator.validate(context);
    			}
    			catch(BrowserReportsException e)
    			{
    				// isNone marks a submission without problems: the export settings are parsed
    				// from the request, queued as a job, and the job queue confirmation page is
    				// returned.
    				if(e.isNone())
    				{
    					browserReportDetailsData data = BrowserExportValidator.parseExport(context);
    					cfsJobRequestData request = createJobRequest(data);
    					jobQueue.getInstance().enqueue(request, true);
    					retPage = new browserJobQueueAdd(context).getContent();
    				}
    				else
    				{
    					// Any other outcome turns the exception's key and parameters into a
    					// problem-and-solution message, which buildError wraps in an error page.
    					wfwProblemSolution solution = new wfwProblemSolution();
    					solution.setPropertyFilePath(e.getKey());
    					solution.setArguments(e.getParams());
    					retPage = buildError(solution.build());
    				}
    			}
    			
    	}
    	else
    	{
    		// On a GET the settings form is offered only while data import is on; otherwise the
    		// disabled help text is shown.
    		if(! context.config.isImportingData())
    		{
    			retPage = loadMessages();
    		}
    		else
    			retPage = createWidgets();
    	}
    	return retPage;
    }
    
    public String loadMessages ()
    {
    	String action = "buildDataManagerDisabled";

		// Initialize WFW document constructors.
		page.set(context.getProductName(),
				context.getProductType());
		page.builtBySet(getClass(), pageName, action);

		// The last argument is the navigation menu built for the current user's account type.
		body.set("Logfiles - Data Manager - Export Data", "title1",
				"", body.bgImage, context.sessionCache
						.buildMenu(context.threadData
								.sessionGet().userAccountGet()
								.accountTypeGet()));
		
		addMasterScript();
		
		String width = "99";
		String vertAlign = "TOP";

		section.set("Export Data");
		
		byte[] fileBytes = null;
		fileBytes = HelpPageLoader.getInstance()
			.getPageBytes("/help/logfiles/datamanager/importdata/disabled.html");
		// If the help file can't be loaded, no Export Data section is added and the page holds
		// only the title, menu and line breaks.
		if ( fileBytes != null )
		{
			selector.configure(new String( fileBytes ) );

			
			section.add(vertAlign, "1", section.spaceCharGet(), vertAlign,
					width, selector.buildLabelHtml());

			body.add(section.build());
		}

		body.add(body.breakGet());
		body.add(body.breakGet());
		body.add(body.breakGet());
		body.add(body.breakGet());

		page.add(body.build(context));

		return page.build();
    }
    
    public String createWidgets()
    {
    	String title = "Logfiles - Data Manager - Export Data - Manual";
    	String action = "buildDefault";
    	// The inherited builders run in this fixed sequence, with loadTimeframeHtml adding this
    	// class's output options after showNewReport and before the settings section begins.
    	setTitle(title);
    	showNewReport();
    	loadTimeframeHtml();
    	beginSettingsSection();    
    	buildLogfileSection();
    	buildHitsSection();	
    	addLanguageSectionToForm();
    	buildFrequencySection();
    	buildGaiSection();      
    	buildGaiSelected();    
    	addGaiSectionToForm();    
    	buildCategorySection();   
    	buildCategoryScriptDefault();
    	buildCategoryDefault(); 
    	addCategorySectionToForm();
    	finishPage();
 	
    	return page.build();
    }
    
    public void loadTimeframeHtml()
    {
    	String fullPath = utilProductPaths.createMyFilesPath("export");
		String fileName = "exportData";
		String fileFormat = "XML";
		browserReportDetailsData details = context.threadData.sessionGet().reportDetailsGet();
	    // Each export setting keeps its default unless the session's report details hold a
	    // non-null value for it.
	    if(details != null)
	    {
	    	if(details.exportStorageLocationGet() != null)
	    		fullPath = details.exportStorageLocationGet();
	    	if(details.exportFilenameGet() != null)
	    		fileName = details.exportFilenameGet();
	    	if(details.exportFormatGet() != null)
	    		fileFormat = details.exportFormatGet();
	    }
    	//add onClick function
    	StringBuffer script = new StringBuffer();
    	// The generated updateBrowseButton function finds the index of the dirtype radio whose
    	// value is "unc". If one exists, it disables every Submit button valued "Browse" while
    	// that option is checked.
    	script.append("\n<SCRIPT LANGUAGE=\"JavaScript1.2\">\n");
    	script.append("function updateBrowseButton()\n");
    	script.append("{\n");
    	script.append("\tvar unci=-1;\n");    	
    	script.append("\tif( document.forms[0].dirtype && document.forms[0].dirtype.length )\n");
    	script.append("\t{\n" +
    			"\t\tfor ( var i=0;i<document.forms[0].dirtype.length;i++)\n" +
    			"\t\t{\n" +
    			"\t\t\tif(document.forms[0].dirtype[i].value == \"unc\" )\n" +
    			"\t\t\t{\n" +
    			"\t\t\t\tunci = i;");
    	script.append("\n\t\t\t}\n");  
    	script.append("\t\t}\n"); 
    	script.append("\t}\n\n");
    	
    	script.append("\tif( unci != -1 )\n");
    	script.append("\t{\n");
    	script.append("\t\tfor( var i=0;i<document.forms[0].Submit.length;i++)\n");
    	script.append("\t\t{\n" +
    			"\t\t\t");
    	script.append("if(document.forms[0].Submit[i].value == \"Browse\" )\n" +
    			"\t\t\t{\n" +
    			"\t\t\t\tdocument.forms[0].Submit[i].disabled=document.forms[0].dirtype[unci].checked;\n" +
    			"\t\t\t}\n" +
    			"\t\t}\n" +
    			"\t}\n}");
    	script.append("\n</SCRIPT>");

    	page.add(script);
    	
    	//Create the widgets and add this section to the section tag
    	section.set("Select Output Options");
    	radio.set("dirtype", "form1");
    	radio.add("local_or_map", "Local or Mapped Drive");
    	radio.add("unc", "UNC path");
    	// Changing the radio selection reruns the script, so the Browse button follows the chosen
    	// path type.
    	radio.onChangeSet("updateBrowseButton();");
    	radio.defaultSelectionSet("Local or Mapped Drive");
    	int addition = 0;
    	// A path starting with two backslashes is treated as UNC: for example a stored path of
    	// \\server\exports selects "UNC path" and passes 2 instead of 0 to the browse link
    	// builder.
    	if(fullPath.startsWith("\\\\"))
    	{
    		radio.defaultSelectionSet("UNC path");
    		addition = 2;
    	}
    	section.add("&nbsp;", radio.build());

    	//and the storage location with the browse button
    	linkBuilder.configureBrowse();
    	textEntry.set(context.cgiParser.storageLocationField(), "40", "form1", fullPath);   	
    	section.add("Storage Location:"  , textEntry.build() + linkBuilder.build(addition));
    	//add the filename text field
    	textEntry.set(context.cgiParser.filenameField(), "40", "form1", fileName);  
    	section.add("Filename:" , textEntry.build());
    	//add the format pulldown
    	pulldown.set(context.cgiParser.formatField());
    	pulldown.add("XML", "XML");
    	pulldown.add("CSV", "CSV");
    	// A stored format other than XML or CSV sets no default, leaving the pulldown's own
    	// initial choice.
    	if(fileFormat.equals("XML") || fileFormat.equals("CSV"))
    		pulldown.defaultSelectionSet(fileFormat);
    	section.add("Format:" , pulldown.build());
    	
    	//add the actual html for the section to the form     	
    	form.add(section.build());
    }
    
    /**
	 * Build and return an error section of html page.
	 *
	 * @param tag Additional error description
	 * @return HTML page in String format
	 */
	public String buildError( String tag )
	{
		String action = "buildError";

		page.set( context.getProductName(),
				context.getProductType() );
		page.builtBySet( getClass(),
				pageName,
				action );

		// The title comes from the first entry of the shared messages table; the tag argument is
		// added to the form as already-built markup.
		view.set( browserReportsMaster.messages.getValue( 0 ),
				"title1",
				"",
				wfwBody.bgImage,
				"" );

		addMasterScriptToPage();
		
		form.set( "Form1", form.actionNone, "POST", form.actionNone, "NONE" ) ;

		form.add(tag);
		fieldGroup.set();
		form.add( fieldGroup.build() );
		view.add( form.build() );
		page.add( view.build() );

		return page.build();
	}
	
	/**
	 * Copies the parsed export details and the current user's identity into a job request for the
	 * export job type.
	 */
	private cfsJobRequestData createJobRequest(browserReportDetailsData details)
	{
		browserUserAccountData user = context.threadData.sessionGet()
		.userAccountGet();
		String label = JobLabels.exportDataLabel();
		cfsJobRequestData request = new cfsJobRequestData(label, 
				2, 
				ReportRequestThread.typeExport());
		
		request.ownerSet(user.usernameGet() );
		// The request's timestamp comes from the timestamp field posted with the form, not from
		// the server clock.
		request.dateTimeStampSet( DateFormatter2.parseLong( 0L,
				context.cgiParser.dateTimeStampGet() ) );
		request.statusTextSet( JobLabels.exportingDataLabel() );
		
		request.exportDataSet();
		request.exportDataSet();
		request.selectedGroupsSet(details.groupsGet());
		request.selectedIdsSet(details.idsGet());
		request.urlDetailsSet(details.urlDetailsGet());
		
		request.serverAliasNameSet(context.config.getServerAliasName());
		request.identitySet(user.usernameGet());
		request.identityEmailAddressSet( user.emailAddressGet() );
		request.otherEmailAddressSet(details.otherEmailGet());
		request.identitySaveDirectorySet(details.otherDirGet());
		
		request.logfileConfigurationSet(details.logfileConfigurationGet());
		request.frequencySet(details.frequencyGet());
		request.startDateTimeSet(details.startTimeGet());
		// The stop time is moved back by 1000 before queuing, so a stop value of 86400000 is sent
		// as 86399000.
		request.stopDateTimeSet(details.stopTimeGet() - 1000L);
		request.idTypeSet(2);
		request.visitsForThisReportSet(details.hitsGet());
		request.selectedCategoriesSet(details.categoriesGet());
		
		// Storage location, filename and format are taken as parsed from the request, without the
		// defaults that loadTimeframeHtml shows in the form.
		request.exportDataStorageLocationSet( details.exportStorageLocationGet() );
		request.exportFilenameSet( details.exportFilenameGet());
		request.exportDataFormatSet( details.exportFormatGet());
		
		return request;
		
	}
	
	@Override
	public boolean isEnabled()
    {
        // A restricted license disables the page for every user; otherwise it is always enabled.
        if (context.config.licenseFeatures.isRestricted() )
        	return false;

        return true;
    }
}
