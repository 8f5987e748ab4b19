package wc.browser.logfiles.dataManager.importData;

import java.util.List;

import unnamed.PropertyTable;
import unnamed.HelpPageLoader;
import unnamed.DateUtil;
import unnamed.CategoryConstants;
import unnamed.DateFormatter2;
import unnamed.BrowserPage;
import unnamed.SubmitButton;
import unnamed.LabelComponent;
import unnamed.BrowseButton;
import unnamed.DataLabel;
import unnamed.OkMessageLabel;
import unnamed.WarningMessageLabel;
import unnamed.WebApplication;

import wc.utils.array.array;
import wc.utils.logging.logging;
import wc.utils.utilProperties;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

/**<pre>
 * Browser landing page for Scheduling Log File Import
 *</pre>
 */
public class browserImportSchedule extends BrowserPage 
{
	// constants
	private static final String className	 		 = "browserImportSchedule"; 

	//member attributes
	private String  disabledMessage	= null;
	private String  schedulerHtml	= null; 
	private String  dataNoteHtml	= null;
	private StringBuffer  hourSelectHtml	= null; 
	private String  importHtml	    = null; //html for importing data logfiles

	// shared instance
	public static PropertyTable sharedInstance = null;
	
	//-------------------------------------------------------------------------
	// c-tor
	//-------------------------------------------------------------------------
	/**
	 *<pre>
	 * Default constructor.
	 *</pre>
	 */
	public browserImportSchedule()
	{
	}

	/**
	 *<pre>
	 * Preferred Constructor which should be used in most cases.
	 *</pre>
	 * @param contextNew the parent context for to access global resources
	 */
	public browserImportSchedule (WebApplication contextNew)
    {
		context = contextNew;

        initComponents();
    }
	//----------------------------------------------------------------------------------
	/**
	 * Components need to be initialized prior to being used so we do that here.
	 */
	private void initComponents()
	{
		page = new wfwPage();
		body = new wfwBody();
		form =	new wfwForm(); 
		section = new wfwSection();
		calendarRenderer = new LabelComponent();
		selector = new DataLabel();
		dateField = new OkMessageLabel();
		timeField = new WarningMessageLabel();
		radio = new wfwRadio();
		elementBase = new SubmitButton();
		hidden = new wfwHidden();
		pulldown = new wfwPulldown();
		link = new wfwLink();
		linkBuilder = new BrowseButton();
		textEntry = new wfwTextEntry();
	}

	//----------------------------------------------------------------------------------
	/**
	 *<pre>
	 * Stores the submitted schedule settings in the configuration.
	 *</pre>
	 * 
	 */
	@Override
	public void initialize()
	{
		//Variables
		String hourBuf 		  = null;
		// Stays null when importing is disabled; it is only read on the enabled branch.
		String amPmBuf	      = null;
		// Starts at -1, which is also the fallback MathUtil.parseInt returns here when the hour
		// text does not parse.
		int	   hourInt	   	  = -1 ; 

		try
		{
			//importing is turned off
			if (context.cgiParser.getScheduleSetting().toLowerCase().equals(CategoryConstants.getDisableLabel().toLowerCase())) 
			{
				// "-1" is the stored marker for no scheduled import; buildScheduleForm and the
				// submit page both test for it.
				context.config.setImportDataTime("-1");
				context.config.setImportAll(false);
			}
			else //enabled (daily)
			{
				// The form sends a 12-hour clock hour plus an AM/PM choice; below they become a
				// single 0-23 hour for the config.
				hourBuf  = context.cgiParser.getHourValue();
				amPmBuf = context.cgiParser.getAmPmSelection();
							
				// now we have code to parse the 12 hour time							
				hourInt = DateFormatter2.parseInt(-1, hourBuf);					
				// 12 is the special case in both halves: 12 AM is hour 0 and 12 PM is hour 12, so
				// neither can use the plain "+12" rule.
				if (hourInt == 12)
				{
					if (amPmBuf.equals(DateUtil.amLabel)) //12 am, its past midnight
						context.config.setImportDataTime("0");	
					else //12 pm
						context.config.setImportDataTime("12");	
				}
				else //1->11 am/pm
				{
					// For 1-11 AM the submitted text is stored as it is; for 1-11 PM twelve is
					// added, e.g. 3 PM gives 15.
					if (amPmBuf.equals(DateUtil.amLabel)) //1 - 11 am
						context.config.setImportDataTime(hourBuf);	
					else //1 - 11 pm
						context.config.setImportDataTime(DateFormatter2.intToString("-1",12 + hourInt));
				}
				
				//import old data if we said all or not
				if (context.cgiParser.getRangeValue().toLowerCase().equals("last24hours")) 
					context.config.setImportAll(false);
				else					
					context.config.setImportAll(true);
			}

			//store XML
			if (!context.sessionManager.save())
				if (logging.getInstance().perrReady()) 
					logging.getInstance().perr(className,"putData","ERROR: Could not store XML status information");
		}
		//unhandled condition, log the failure
		catch(Exception e)
		{
			// All failures, including a null parameter from the parser, end up here, so a bad
			// submit is logged and never thrown to the page.
			if (logging.getInstance().perrReady()) logging.getInstance().perr(className,"putData","ERROR:XML status was not set or reset properly");
			if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(className,"putData",e);
		}	

	}
	//----------------------------------------------------------------------------------
	/**
	 *<pre>
	 * Build a form.
	 *</pre>
	 * 
	 */
	private void buildScheduleForm()
	{
        // Results land in member fields (disabledMessage or schedulerHtml, dataNoteHtml,
        // hourSelectHtml, importHtml) that buildDefault reads afterwards.
        String[] labels = null;
        int      i      = 0;
        byte[]   buffer = null;

		// if importing is disabled, only load the help page explaining it
		if (!context.config.isImportingData())
		{
	        // When importing is off only disabledMessage is filled; the other fields stay null and
	        // buildDefault does not touch them on that branch.
	        buffer = HelpPageLoader.getInstance().getPageBytes("/help/logfiles/datamanager/importdata/disabled.html");
	        if (buffer != null) this.disabledMessage = new String(buffer);
			return; //done
		}

		//user can enable Import Data manager or disable it
		radio.set(context.cgiParser.getRadioName());
		// The radio labels must include the enable and disable labels, since the default selection
		// below picks one of them by label.
		labels = CategoryConstants.getThresholdingOptions();
		for (i = 0; i < labels.length; ++i) 		
			radio.add(labels[i], labels[i]);
		//based on setting we turn the button on or off	
        if ((context.config.getImportDataTime() > -1) && context.config.isImportingData()) 
            radio.defaultSelectionSet(CategoryConstants.getEnableLabel());	
		else										
            radio.defaultSelectionSet (CategoryConstants.getDisableLabel());						
						
		//construct html for radio button
		if (!context.config.isImportingData())
			schedulerHtml = radio.build(2);
		else
			schedulerHtml = radio.build();					
						
		// construct html for the status note
		if (!context.config.isImportingData())
		{
			// With the early return above, this branch and the build(2) variants below cannot run;
			// they only matter if that return is removed.
			timeField.configure ("The Data Manager is currently disabled. Reporting will be up to 80% slower reading from raw log data.");
			dataNoteHtml = timeField.buildLabelHtml();
		}
		else
		{
			// A stored hour of -1 means scheduling is off even though the feature itself is
			// available.
			if (context.config.getImportDataTime() > -1)
			{
				dateField.configure ("Log data will be imported daily.");
				dataNoteHtml = dateField.buildLabelHtml();
			}
			else
			{
				timeField.configure ("Log data will not be automatically imported.");
				dataNoteHtml = timeField.buildLabelHtml();
			}
		}					

		// Recreated on every build, so repeated calls do not append a second table.
		hourSelectHtml = new StringBuffer(); 											
		// construct hour section of page
		pulldown.set("Hour:", "form1");
		labels = DateUtil.hourLabels;
		for (i = 0; i < labels.length; ++i) 		
			pulldown.add(labels[i], labels[i]);

		// set 12 hour based pulldown
		if ((context.config.getImportDataTime() < 1) || (context.config.getImportDataTime() > 12))
		{
			// Reverses the 24-hour store for display: -1 shows 12, 0 shows |0-12| = 12, 15 shows
			// |15-12| = 3; 1-12 are shown unchanged.
			if (context.config.getImportDataTime() < 0) 
				pulldown.defaultSelectionSet ("12");
			else
				pulldown.defaultSelectionSet (DateFormatter2.intToString("12",Math.abs(context.config.getImportDataTime() - 12)));
		}
		else
			pulldown.defaultSelectionSet (DateFormatter2.intToString("12",context.config.getImportDataTime()));

		// append to table
		hourSelectHtml.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=30%>");
		hourSelectHtml.append("<TR>");
		hourSelectHtml.append("<TD ALIGN=LEFT>");

		if (!context.config.isImportingData())
			hourSelectHtml.append(pulldown.build(2));
		else
			hourSelectHtml.append(pulldown.build());

		hourSelectHtml.append("</TD>");

		//build am,pm dropdown box
		pulldown.set(context.cgiParser.getAmPm(),"form1");
		// AM covers stored hours 0-11 and also -1, so a disabled schedule displays as 12 AM; 12-23
		// show PM.
		labels = DateUtil.amPmLabels;
		
		for (i = 0; i < labels.length; ++i) 		
			pulldown.add(labels[i], labels[i]);
		//select am or pm based on setting
		if ((context.config.getImportDataTime() >= 0) && (context.config.getImportDataTime() <= 11))
            pulldown.defaultSelectionSet (DateUtil.amLabel);											
		else
		{
			if (context.config.getImportDataTime() < 0)
			    pulldown.defaultSelectionSet (DateUtil.amLabel);										
			else
			    pulldown.defaultSelectionSet (DateUtil.pmLabel);											
		}

		//finish html
		hourSelectHtml.append("<TD ALIGN=LEFT>");
		
		if (!context.config.isImportingData())
		    hourSelectHtml.append(pulldown.build(2));
		else
		    hourSelectHtml.append(pulldown.build());

		hourSelectHtml.append("</TD>");
		hourSelectHtml.append("</TR>");
		hourSelectHtml.append("</TABLE>");

		//build range field
		StringBuffer exampleHtml = new StringBuffer();

		//get yesterday
		List bounds = DateUtil.previousDayBounds();
		// Index 0 is the start and index 1 the end of the previous day; the start may be replaced
		// below.
		long[] stamps = { (Long) bounds.get(0), (Long) bounds.get(1) };

		//show previous day range, unless we're importing all
		if (context.config.isImportDataAll())
		{
			// For "All", the example range starts either from the activation date interval or from
			// a fixed early timestamp, depending on d3DeleteMode.
			if (context.config.d3DeleteMode > -1)
				stamps[0] = DateUtil.subtractIntervalFromNow(context.config.activationDate);
			else
				stamps[0] = DateUtil.parseColonTimestamp("01:Jan:1980:12:00:00:" + DateUtil.amLabel);
		}

		// {2} becomes the div id "eg"; {0} and {1} are the start and end of the example range.
		exampleHtml.append(utilProperties.format("<div id=\"{2}\" class=\"body1\" style=\"font-size:9px;display:block;\"> e.g. {0} -to- {1}</div>\n",	new Object[] {	DateUtil.formatDefaultLocaleDateTime(stamps[0]), DateUtil.formatDefaultLocaleDateTime(stamps[1]), "eg"}));									
		pulldown.set(context.cgiParser.getRangeSelection(),"form1");
		// Key "last24hours" must match the text initialize compares the submitted range against;
		// any other value is saved as import-all.
		pulldown.add("last24hours", "Last 24 hours");
		pulldown.add("all",       "All");
		
		//select range based on setting
		if (context.config.isImportDataAll())
            pulldown.defaultSelectionSet ("All");
		else
            pulldown.defaultSelectionSet ("Last 24 hours");
		importHtml = pulldown.build () + exampleHtml.toString();

	}
	//----------------------------------------------------------------------------------
	
	/**
	 * Get the generated page contents
	 * @return String containing the HTML contents for the page
	 */
	@Override
    public String getContent ()
	{
		String myHtml = null;

		// A submitted request is answered by the result page; this page builds the form only on a
		// plain load.
		if (this.context.threadData.getRequest().isPost()) 
		{
			final browserImportScheduleSubmit submitRenderer = new browserImportScheduleSubmit(this.context);
			myHtml = submitRenderer.getContent();
		}
		else
			myHtml = buildDefault();

		return myHtml;
	}
	//----------------------------------------------------------------------------------
	/**
	 *<pre>
	 * This is the default page built displaying all the information the client needs to enter
	 * to set up raw data importing.
	 *</pre>
	 * @return string containing the built html page.
	 */
	public String buildDefault()
	{
		
		// build form first, needed for enabling/disabling state
		buildScheduleForm();
		
		// set up page 
		page.set(context.getProductName(), context.getProductType());
		// buildScheduleForm must run first, because the disabled check and every section below
		// read the HTML fields it sets.
		page.builtBySet (this.getClass(), className, "buildDefault");

		//set up body
		body.set("Logfiles - Data Manager - Import Data - Import - Schedule", "title1", "", body.bgImage, context.sessionCache.getMenuHtml(context.threadData.getSession().getUser().accountTypeGet()));
		addMasterScript();
		
		//set up form information
		form.set ("Form1", form.actionNone ,"POST", form.actionNone, "NONE");
		// The three hidden row fields carry the current menu row selection across the POST.
		hidden.set(context.cgiParser.matchesAnyFlag(context.cgiParser.ROW_L1), context.sessionCache.ROW_L1_FIELD);
		form.add(hidden.build()); 
		hidden.set(context.cgiParser.matchesAnyFlag(context.cgiParser.ROW_L2), context.sessionCache.ROW_L2_FIELD);
		form.add(hidden.build());    
		hidden.set(context.cgiParser.matchesAnyFlag(context.cgiParser.ROW_L3), context.sessionCache.ROW_L3_FIELD);
		form.add(hidden.build());  
	
		// build schedule (or disabled) section
		section.set ("Schedule Import Data");

		// see if disabled, if so, just display info
		if (!context.config.isImportingData())
		{
			selector.configure(disabledMessage);
			section.add("TOP", "1", section.spaceCharGet(), "TOP", "99", selector.buildLabelHtml());	
			form.add(section.build());
		}
		//otherwise import data is available
		else
		{
			// add schedule radio button
			section.add ("Scheduler:", schedulerHtml);
			section.add (section.spaceCharGet(), dataNoteHtml);
			section.add ("Hour:", hourSelectHtml.toString());
			section.add ("TOP", "Import Logfiles:", "TOP", importHtml );
			this.form.add(section.build());	
		}
		
		//add line breaks
		form.add(form.breakGet());
		form.add(form.breakGet());
		form.add(form.breakGet());
		form.add(form.breakGet());

		if (context.config.isImportingData())
		{
			// The submit button only exists when importing is available; its click opens the popup
			// and then reloads this page after 1000 ms.
			elementBase.configure (true, elementBase.onclickPopupGet() + " setTimeout ( 'document.location.reload ( true )', 1000 );", elementBase.onclickCheckdataGet());
			form.add(elementBase.build(context.getState()));
		}
		form.add(form.breakGet());
		body.add(form.build());
		page.add (body.build(context));
		
		return page.build ();

	}
	//----------------------------------------------------------------------------------
	/**
	 *<pre>
	 * Determine if the page can be accessed yet from the browser
	 * @return true or false depending on restrictions
	 *</pre>
	 */
	@Override
	public boolean isEnabled()
	{
		// Access requires an admin user and a license that is not restricted; both conditions must
		// hold.
		if (this.context.threadData.getSession().getUser().isAdmin() && !this.context.config.licenseFeatures.isRestricted())
			return true;
		return false;
	}
	//----------------------------------------------------------------------------------
	/**
	 *<pre>
	 * Controls whether the page displays in the menu or not
	 * @return true if the page is shown in the menu
	 *</pre>
	 */
	@Override
	public boolean isVisible()
	{
		// Standalone licenses never list this page, whatever the secondaries are.
		if (this.context.config.licenseFeatures.isStandalone()) return false;
		
		//return false if no secondaries
		if (!array.getInstance().hasSecondaries())
			return false;
		else
			return true;
	}

	//----------------------------------------------------------------------------------
}
