/*
 * Serves the Data Manager settings page, which shows the current database and, when importing is
 * on, a storage location and an error-notification choice. initialize() handles submitted values:
 * it validates the data path and probes it for write access. If the location changed, it queues a
 * move of the xml files, then stores the notify flag and saves the configuration, leaving any
 * problem in errorMessage. getContent() sends POST requests to the submit page with that message
 * and runs redirect checks for other requests. Otherwise it calls buildDefaultPage(), which first
 * runs buildFormFields() to fill the HTML fields it lays out.
 */
package wc.browser.logfiles.dataManager;

import java.io.File;

import unnamed.BrowseButton;
import unnamed.BrowserPage;
import unnamed.CategoryConstants;
import unnamed.DataLabel;
import unnamed.OkMessageLabel;
import unnamed.WarningMessageLabel;
import unnamed.DataSourceRegistry;
import unnamed.DriveMapper;
import unnamed.HelpPageLoader;
import unnamed.LabelComponent;
import unnamed.OutOfMemoryNotifier;
import unnamed.PropertyTable;
import unnamed.SubmitButton;
import unnamed.UrlListLoadJob;
import unnamed.WebApplication;

import wc.browser.common.browserErrorRedirect;
import wc.utils.array.array;
import wc.utils.jobqueue.jobQueue;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwButton;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;
import wc.utils.xml.jobQueueDataXmlMove;

public class browserSettings extends BrowserPage
{
	private static final String TAG= "browserSettings";
    public static PropertyTable templateCache= null;

    /**
     * Set only by initialize(); getContent() passes it to the submit page, so it appears only if
     * initialize() ran on this instance before getContent().
     */
    private String errorMessage= null;
    /**
     * Warning label used for the job queue note.
     */
    private LabelComponent timeField2= null;

    /**
     * These five fields hold HTML fragments filled by buildFormFields() and read by
     * buildDefaultPage(); noteHtml stays null unless a matching job is queued.
     */
    private String locationHtml= null;
    private String notifyHtml= null;
    private String currentDatabaseHtml= null;
    private String modifyButtonHtml= null;
    private String noteHtml= null;

    public browserSettings() { }

    public browserSettings( WebApplication context )
    {
        super.context= context;
        /** initialize all the page components */
        initComponents();
    }

    private void initComponents()
    {
        super.page= new wfwPage();
        super.body= new wfwBody();
        super.form= new wfwForm();
        section= new wfwSection();
        calendarRenderer= new LabelComponent();
        selector= new DataLabel();
        dateField= new OkMessageLabel();
        timeField2= new WarningMessageLabel();
        radio= new wfwRadio();
        elementBase= new SubmitButton();
        hidden= new wfwHidden();
        pulldown= new wfwPulldown();
        link= new wfwLink();
        linkBuilder = new BrowseButton();
        textEntry= new wfwTextEntry();
        button= new wfwButton();
    }

    @Override
    public void initialize()
    {
        // An empty location means validation failed, and the saving steps below are then skipped.
        String location= "";

        try
        {
            /** 1.  resolve drive issues */
            /** 2.  make sure path exists */
            /** 3.  make sure path is read/write */
            File dir= new File( super.context.cgiParser.getDataPath() );
            // Exactly one branch of this chain runs: missing path, local path in array mode, an
            // existing file, or a directory. Only the last two set location.
            if ( !dir.exists() )
            {
                // The two messages differ only in their advice: with local paths allowed it
                // suggests creating the directory, otherwise it asks for a UNC path.
                if ( super.context.config.licenseFeatures.isLocalPathAllowed() )
                {
                    errorMessage= "ERROR: Path \"" + super.context.cgiParser.getDataPath() + "\" does not exist. Please choose another location or create the directory(s) needed for this path to be valid.";
                }
                else
                {
                    errorMessage= "ERROR: Path \"" + super.context.cgiParser.getDataPath() + "\" does not exist. Please enter a valid UNC path to a shared network drive, or create the directory(s) needed for this path to be valid.";
                }

                if (logging.getInstance().perrReady())
                {
                    logging.getInstance().perr(TAG, "putData", errorMessage );
                }
            }
            /** check for local drive use in array mode */
            else if ( super.context.config.licenseFeatures.isArrayEnabled() && !array.getInstance().isSolitary() && DriveMapper.isLocalPath( super.context.cgiParser.getDataPath() ) )
            {
                // Reached only when the path exists, arrays are licensed, this node is not
                // solitary and the path is local.
                errorMessage= "ERROR: Local path ("+ super.context.cgiParser.getDataPath() + ") not allowed when in array mode. Please enter a UNC path to a valid shared network drive instead.";

                if (logging.getInstance().perrReady())
                {
                    logging.getInstance().perr(TAG, "putData", errorMessage );
                }
            }
            else if ( dir.isFile() )
            {
                // For an existing file, location takes that file's path as given.
                location= dir.getPath();

                if (logging.getInstance().pminReady())
                {
                    logging.getInstance().pmin(TAG, "putData", "Passed in file ("+ dir.getName() + "), parent directory ("+location+")" );
                }
            }
            else
            {
                location= super.context.cgiParser.getDataPath();

                if (logging.getInstance().pminReady())
                {
                    logging.getInstance().pmin(TAG, "putData", "Passed in directory ("+ location + ")" );
                }
            }

            /** save if directory check passes */
            if ( !location.equals("") )
            {
                /** test for read/write ability */
                // If the directory is not writable, createTempFile throws and the catch reports
                // missing write privileges. The probe has a unique name and is removed at once.
                File testFile= File.createTempFile("temp", null, new File(location));
                testFile.delete();

                /** otherwise, store XML data information */
                if ( !super.context.config.getImportStorageLocation().equalsIgnoreCase(location) )
                {
                    // Reached only when the new location differs from the stored one ignoring
                    // case; a change in letter case alone keeps the stored value and queues
                    // nothing.
                    String previousDir=  super.context.config.getImportStorageLocation();
                	
                    // check for move in child directory of XML
                    super.context.config.importStorageLocationSet( location );
                
                    // set up for move of all xml files
                    // using the job queue
                    File startDir= new File(previousDir, "xml");
                    // startDir is the xml child of the previous location. The loop walks targetDir
                    // and each parent up to the root, and marks the move unsafe if any of them
                    // equals startDir. Example: previous "D:\data" gives startDir "D:\data\xml". A
                    // target "D:\data\xml\new" reaches it after one step and is refused, while
                    // "E:\store" reaches null without a match, so its move is queued.
                    File targetDir= new File(location);
                    boolean safeMove= true;
                    File testDir= targetDir;
                    do {
                        // File.equals compares abstract path names without resolving them, so the
                        // same directory written with "." or ".." segments does not match.
                        if (testDir.equals(startDir)) {
                        	safeMove= false;
                        	break;
                        }
                        testDir= testDir.getParentFile();
                    } while ( testDir != null );
                    
                    if ( safeMove ) {
						// The job carries the current user's name and the config that already
						// holds the new location; it is queued, not run here.
						jobQueueDataXmlMove job= new jobQueueDataXmlMove(super.context.threadData.getSession().getUser().usernameGet(), super.context.config, startDir, targetDir, true);
						
						jobQueue.getInstance().enqueue(job, true);
                    } else {
                    	// must put back old value
                    	super.context.config.importStorageLocationSet( previousDir );
                    }
                }

                /** 5. save notify selection (the error report) */
                if ( super.context.cgiParser.getEnableChoice().toLowerCase().equals( CategoryConstants.getDisableLabel().toLowerCase() ) )
                {
                    /** no */
                    super.context.config.notifyOfErrorsSet(false);
                }
                else
                {
                    /** yes */
                    super.context.config.notifyOfErrorsSet(true);

                }

                /** 6. save settings to disk */
                if ( !super.context.sessionManager.save() )
                {
                    // By this point the notify flag is false only when the submitted choice equals
                    // the disable label ignoring case, and true for any other value, including an
                    // empty one. A failed save is logged here.
                    if (logging.getInstance().perrReady())
                    {
                        logging.getInstance().perr(TAG, "putData", "ERROR: Could not store Import Data status information" );
                    }
                    // Set although the path checks passed, so getContent() still hands a message
                    // to the submit page.
                    errorMessage= "WARNING: Could not store new information on disk.";
                }
            } // end if
        }
        catch ( Throwable ex )
        {
            // Any Throwable from the steps above ends up here, including a failed temp-file probe
            // and a failure while setting up the move.
            if (logging.getInstance().perrReady())
            {
                logging.getInstance().perr(TAG, "putData", "ERROR:Import Data status was not set or reset properly" );
            }
            if (logging.getInstance().perrReady())
            {
                logging.getInstance().perrStackTrace(TAG, "putData", ex );
            }

            // Every failure caught here is reported as missing write privileges, replacing any
            // earlier message; location is still empty if the exception came before it was set.
            errorMessage= "ERROR: No write priviliges to path \"" + location + "\".";
        }
    }


    private void buildFormFields()
    {
        // Pre-fills the location text field with the stored storage location.
        String currValue= super.context.config.getImportStorageLocation();
        String defaultDataSourceLabel= "";
        String[] databases= new String[0];

        /** * Environment, storage */

        textEntry.set( super.context.cgiParser.getLocationInput(), "40", "form1", currValue );
        // With arrays licensed and secondaries present only a text field is offered; otherwise a
        // browse button follows it.
        if ( super.context.config.licenseFeatures.isArrayEnabled() && array.getInstance().hasSecondaries() )
        {
            // use text entry only
            locationHtml= textEntry.build( super.context.getState() );
        }
        else
        {
            // use text entry plus browse button
            linkBuilder.configureBrowse();
            locationHtml= textEntry.build( super.context.getState() ) + linkBuilder.build( super.context.getState() );
        }

        // -------------------------------------

        // use radio component
        // use specific labels from CategoryConstants
        /** * Warning enable */
        radio.set( super.context.cgiParser.getDataManagerRadioValue() );

        // One radio entry is added per thresholding option, each option serving as both value and
        // label.
        String[] options= CategoryConstants.getThresholdingOptions();

        for ( int idx= 0; idx < options.length; ++idx )
        {
            radio.add( options[idx], options[idx] );
        }

        // The preselected option follows the stored error-report flag, matching how initialize()
        // maps the submitted choice back to that flag.
        if ( super.context.config.getImportDataErrorReport() )
        {
            /** yes */
            radio.defaultSelectionSet( CategoryConstants.getEnableLabel() );
        }
        else
        {
            /** no */
            radio.defaultSelectionSet( CategoryConstants.getDisableLabel() );
        }

        notifyHtml= radio.build( super.context.getState() );

        // -------------------------------------
      
        // use label (selector)
        /** * Default Database */
        defaultDataSourceLabel= DataSourceRegistry.getInstance().getDefaultConfig().getDatabaseName();
        
        // Shows the default data source's database name as plain label text.
        selector.configure( defaultDataSourceLabel );
        
        currentDatabaseHtml= selector.buildLabelHtml();

        button.set("wizard", "Modify", "buttonM", "Button");
        // The Modify button opens the database page in a new window.
        button.onclickSet( "newWindow('"+"/logfiles/datamanager/database/index.html"+"',-1,444);");
        modifyButtonHtml= button.build( super.context.getState() );
        
        	
    	// Show the job queue message if matching jobs are in the queue
    	if ( jobQueue.getInstance().isJobEnqueued( UrlListLoadJob.getDefaultJobName() ) )
    	{
    		// This note is built only while a job with UrlListLoadJob's default name is queued.
    		timeField2.configure("Buttons disabled, because jobs are in the queue."+" Click <a onclick=\"javascript:popUpWithScroll('"+"/administration/jobqueue/jobqueue/index.html"+"',100100100115)\">"+"here"+"</a> for Job Queue.");
    		
   			noteHtml= timeField2.buildLabelHtml();
    	}
    }

    // ------------ PAGE BUILDERS ------------- //
    @Override
    public String getContent()
    {
        String pageHtml= null;

        // ------------ REDIRECTS ---------------- //

    	// check for submit
    	if ( super.context.threadData.getRequest().isPost() )
    	{
    		// POST is checked before the memory, data source, list and license checks, so a submit
    		// reaches browserImportSetupSubmit even when those conditions hold.
    		browserImportSetupSubmit page= new browserImportSetupSubmit( super.context );
    		
    		// setMessage() is called only when initialize() recorded a problem.
    		if ( errorMessage != null )
    		{
    			page.setMessage( errorMessage );
    		}
    		
    		pageHtml= page.getContent();
    		
        	return( pageHtml );
    	}    

    	// check for memory redirect
    	if (OutOfMemoryNotifier.isBusy())
    	{
   			// Memory pressure, then a data source error, then the list state are checked in that
   			// order; the first match returns its redirect page.
   			browserErrorRedirect redirect = new browserErrorRedirect(super.context );
   	   		redirect.redirectToMemoryPage();

   	        return( redirect.getContent() );
    	}

    	// check for error redirect
    	if ( DataSourceRegistry.getInstance().getDefaultConfig().hasError())
    	{
   			browserErrorRedirect redirect= new browserErrorRedirect( super.context );
   	   		redirect.redirectToSystemStatus();

   	        return( redirect.getContent() );
    	}

    	// check for url data redirect
    	if ( listhackInterface.getInstance().hasListData() )
    	{
    		// check for data redirect
    		if ( listhackInterface.getInstance().isListChanged() )
    		{
    			browserErrorRedirect redirect = new browserErrorRedirect(super.context);

    			redirect.redirectToSystemStatus();

    			return (redirect.getContent());			
    		}

    		// check for enabled redirect
    		// check for suspended redirect
    		if ( listhackInterface.getInstance().isListEnabled() )
    		{
    			// Enabled is tested before suspended, so a list reporting both goes to download
    			// settings.
    			browserErrorRedirect redirect = new browserErrorRedirect(super.context);

    			redirect.redirectToDownloadSettings();

    			return (redirect.getContent());			
    		}
    		else if ( listhackInterface.getInstance().isListSuspended() )
    		{
    			browserErrorRedirect redirect= new browserErrorRedirect(super.context);
    			redirect.redirectToUrlList();

    			return(redirect.getContent() );
    		}
    		else
    		{
    			// We need to build the page
    			return( buildDefaultPage() );
    		}
    	}

    	// check for license redirect
  		if ( super.context.getConfig().isLicenseValid() == false )
		{
			// Reached only when there is no list data; when list data exists but needs no
			// redirect, the page is built above without this license check.
			browserErrorRedirect redirect = new browserErrorRedirect(super.context);

			redirect.redirectToLicense();
			
			return( redirect.getContent() );
		}

        // ------------ BUILD PAGE
        pageHtml= buildDefaultPage();
        
        return ( pageHtml );
    }

	public String buildDataManagerDisabledPage()
	{
		// buffer stays null when the help page is not returned, and then the section is left out
		// and only the line breaks are added.
		byte[] buffer= null;
		
        super.page.set(super.context.getProductName(), super.context.getProductType() );
        super.page.builtBySet( this.getClass(), TAG, "buildDataManagerDisabled" );

        super.body.set("Logfiles - Data Manager - Settings", "title1", "", super.body.bgImage, super.context.sessionCache.getMenuHtml( super.context.threadData.getSession().getUser().accountTypeGet() ) );
     	addMasterScript();

     	section.set("Import Data");
     	
     	buffer= HelpPageLoader.getInstance().getPageBytes( "/help/logfiles/datamanager/importdata/disabled.html" );     	
     	
     	if ( buffer != null )
		{
	        // new String(byte[]) decodes the help page with the platform default charset.
	        selector.configure( new String(buffer) );

	        section.add( "TOP", "1", section.spaceCharGet(), "TOP", "99", selector.buildLabelHtml() );
	        
	        //add section to body
	        super.body.add( section.build() );
		}

    	// add a few space breaks
        super.body.add( super.body.breakGet() );
        super.body.add( super.body.breakGet() );
        super.body.add( super.body.breakGet() );
        super.body.add( super.body.breakGet() );
     	
		// add body to page
		super.page.add( super.body.build(super.context) );

		return( super.page.build() );
		
	}

    public String buildDefaultPage()
    {
       	// Must run first, because the section rows below read the HTML fields it fills.
       	buildFormFields();

        super.page.set(super.context.getProductName(), super.context.getProductType() );
        super.page.builtBySet( this.getClass(), TAG, "buildDefault" );

        super.body.set("Logfiles - Data Manager - Settings", "title1", "", super.body.bgImage, super.context.sessionCache.getMenuHtml( super.context.threadData.getSession().getUser().accountTypeGet() ) );
        addMasterScript();

        super.form.set("Form1", super.form.actionNone, "POST", super.form.actionNone, "NONE");
        
        // The three hidden fields post the logfiles, data manager and "all" session keys back with
        // the form.
        hidden.set(super.context.cgiParser.getParameterKey(super.context.cgiParser.ROW_L1), super.context.sessionCache.logfilesKey);
        super.form.add( hidden.build() );

        hidden.set(super.context.cgiParser.getParameterKey(super.context.cgiParser.ROW_L2), super.context.sessionCache.dataManagerKey);
        super.form.add( hidden.build() );

        hidden.set(super.context.cgiParser.getParameterKey(super.context.cgiParser.ROW_L3), super.context.sessionCache.allKey);
        super.form.add( hidden.build() );

        section.set("High Level Database");

        section.add( "Current Database:", currentDatabaseHtml );
        section.add( "Modify Database:", modifyButtonHtml );

        // The NOTE row appears only when buildFormFields() found a matching queued job.
        if ( noteHtml != null )
        {
            section.add( "NOTE:", noteHtml );
        }

        super.form.add( section.build() );


        // ---------------------------------------------

        
        /*
		** IF we are enabled, then show the storage section
		*/
        if ( super.context.config.isImportingData() )
        {
        	
	        // These rows appear only while importing is enabled; otherwise the form holds just the
	        // High Level section and the submit button.
	        section.set("Low Level Database");
	
	        section.add( "Wavecrest Database Location:", locationHtml );
	        section.add( "Notify Admin of Errors:", notifyHtml );
	        
	        super.form.add( section.build() );
        }
        
        // ---------------------------------------------

        elementBase.configure(true,
                               elementBase.onclickPopupGet() + " setTimeout ( 'document.location.reload ( true )', 1000 );",
                               elementBase.onclickCheckdataGet() );

        // The button's onclick runs the popup script and then reloads the page 1000 ms later
        // through setTimeout.
        super.form.add( elementBase.build( super.context.getState() ) );
        super.form.add( super.form.breakGet() );

        super.body.add( super.form.build() );

        super.page.add( super.body.build(super.context) );

        return( super.page.build() );
    }

    @Override
    public boolean isEnabled()
    {
        // True only for an admin user whose license is not restricted.
        if ( super.context.threadData.getSession().getUser().isAdmin() && !super.context.config.licenseFeatures.isRestricted() )
        {
            return( true );
        }
        else
        {
            return( false );
        }
    }


    @Override
    public boolean isVisible()
    {
        // Visible only when arrays are licensed and this node has secondaries.
        return super.context.config.licenseFeatures.isArrayEnabled() && array.getInstance().hasSecondaries();
    }


    @Override
    public void reset()
    {
    	// Immediate mode is set only when no job queue is running and local paths are allowed;
    	// otherwise reset does nothing.
    	if ( jobQueue.getInstance().isRunning() == false && super.context.config.licenseFeatures.isLocalPathAllowed() )
    	{    		
    		super.context.setImmediate();
    	}

    	return;
    }

}
