/*
 * Builds the Data Manager landing page for the logfiles area. getContent() checks a fixed sequence
 * of redirect conditions and returns the first matching redirect page. When none applies it calls
 * buildDefaultPage(), which runs buildManageMenu() to fill menuBuffer with a section of four links
 * when the Data Manager is licensed. It then wraps that buffer in the page and body components.
 * isEnabled() admits admin users only.
 */
package wc.browser.logfiles.dataManager;

import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.DataSourceRegistry;
import unnamed.OutOfMemoryNotifier;
import unnamed.PropertyTable;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.browser.common.browserErrorRedirect;
import wc.utils.list.listhackInterface;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwLinkNewWindow;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

public class browserIndex extends BrowserPage
{
	private static final String TAG= "browserIndex";
    /**
     * Shared by every instance of this class; the first constructor call that receives a context
     * creates it, and later calls reuse it.
     */
    public static PropertyTable templateCache= null;
	/**
	 * Holds the HTML built by buildManageMenu(); it is null until that method runs, so
	 * buildDefaultPage() calls it before reading the buffer.
	 */
	private StringBuffer menuBuffer = null;

    /**
     * Leaves context and the page components unassigned, while getContent() and the builders read
     * both.
     */
    public browserIndex() { }

    public browserIndex( WebApplication context )
    {
        super.context= context;
        // The null check makes the creation happen once per class load, not once per page
        // instance.
        if ( templateCache == null )
        {			
            // do this only once
            templateCache= new PropertyTable();
        }

        // The builders only call set, add and build on these components, so they have to exist
        // before any builder runs.
        initComponents();
    }

    private void resetContext()
    {
        // Requires templateCache to be non-null, which holds only after the context constructor
        // has run at least once.
        templateCache.fillFromProperties();
    }

    private void initComponents()
    {
        super.page= new wfwPage();
        body= new wfwBody();
        link= new wfwLink();
        linkNewWindow= new wfwLinkNewWindow();
        section= new wfwSection();
        selector= new DataLabel();
    }

    private void buildManageMenu()
    {
        // A fresh buffer on each call keeps repeated page builds from appending the menu twice.
        menuBuffer= new StringBuffer();
		/**
		 * -------- Manage Data Logs
		 */
		if ( super.context.config.licenseFeatures.isDataManagerLicensed() )
		{		
			// Entries are added only when isDataManagerLicensed() returns true. Otherwise
			// menuBuffer stays empty and the page body gets an empty string.
			section.set("Manage Databases");
						
			// link and selector are reused for all four entries, so each is set again just before
			// its build() call. The path is joined from session keys: with keys a, b and c it
			// becomes "/a/b/c/index.html" before being passed to toLinkPath().
			link.set("Enable", WebMenuBuilder.toLinkPath ( "/" + super.context.sessionCache.logfilesKey + "/" + super.context.sessionCache.dataManagerKey + "/" + super.context.sessionCache.enableKey + "/" + "index.html" ) );
			
			selector.configure("Enable or disable database.");
			section.add(link.build(), selector.buildLabelHtml() );

			// Unlike the other entries, the third path segment here is the literal "settings"
			// rather than a session key.
			link.set("Settings", WebMenuBuilder.toLinkPath ( "/" + super.context.sessionCache.logfilesKey + "/" + super.context.sessionCache.dataManagerKey + "/" + "settings" + "/" + "index.html" ) );
			
			selector.configure("View or modify database settings.");
			section.add( link.build(), selector.buildLabelHtml() );

			link.set("Import Data", WebMenuBuilder.toLinkPath ( "/" + super.context.sessionCache.logfilesKey + "/" + super.context.sessionCache.dataManagerKey + "/" + super.context.sessionCache.importKey + "/" + "index.html" ) );
			
			selector.configure("Import logfiles into database.");
			section.add(link.build(), selector.buildLabelHtml() );

			// This path has five segments, with exportPageKey added after exportKey.
			link.set("Export Data", WebMenuBuilder.toLinkPath ( "/" + super.context.sessionCache.logfilesKey + "/" + super.context.sessionCache.dataManagerKey + "/" + super.context.sessionCache.exportKey + "/" + super.context.sessionCache.exportPageKey + "/" + "index.html" ) );

			selector.configure("Create data for exporting to other applications.");
			section.add(link.build(), selector.buildLabelHtml() );

			section.addSpacer();
			// The section is appended once, after all four rows and the spacer have been added.
			menuBuffer.append( section.build() );			
		}
    }

    // ------------ PAGE BUILDERS ------------- //
    @Override
    public String getContent() 
    {
    	String pageHtml = null;

    	// ------------ REDIRECTS ---------------- //
    	
    	// check for memory redirect
    	if (OutOfMemoryNotifier.isBusy())
    	{
   			// Memory pressure is checked first, so a busy memory state wins even when the data
   			// source also reports an error.
   			browserErrorRedirect redirect = new browserErrorRedirect(super.context );
   	   		redirect.redirectToMemoryPage();

   	        return( redirect.getContent() );
    	}    	
    	
    	// check for error redirect
    	if ( DataSourceRegistry.getInstance().getDefaultConfig().hasError())
    	{
   			browserErrorRedirect redirect = new browserErrorRedirect(super.context );
   	   		redirect.redirectToSystemStatus();

   	        return( redirect.getContent() );
    	}    	

    	// check for url data redirect
    	if ( listhackInterface.getInstance().hasListData() )
    	{
    		// check for data redirect
    		if ( listhackInterface.getInstance().isListChanged() )
    		{
    			// Inside the list-data branch the checks run in order: a changed list goes to
    			// system status, an enabled list to download settings, a suspended list to the URL
    			// list, and otherwise control falls through to building the page.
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
    			// so do nothing here
    		}
    	}


    	// ------------ BUILD PAGE
		pageHtml = buildDefaultPage();

        return ( pageHtml );
    }

    private String buildDefaultPage()
    {
		// load manage menu
		buildManageMenu();
	
		// build page
        super.page.set(super.context.getProductName(), super.context.getProductType() );
        super.page.builtBySet( this.getClass(), TAG, "buildDefault" );

        // The menu HTML depends on the session user's account type, so the session must have a
        // user here.
        body.set("Logfiles - Data Manager", "title1", "", body.bgImage, super.context.sessionCache.getMenuHtml( super.context.threadData.getSession().getUser().accountTypeGet() ) );
     	addMasterScript();

        // When the Data Manager is not licensed this adds an empty string, leaving the body
        // without menu entries.
        body.add( menuBuffer.toString() );

        super.page.add( body.build(super.context) );

        return( super.page.build() );
    }
    
    @Override
    public boolean isEnabled() 
    {
    	boolean allow= false;
    	
    	// Only admin users get true; every other user gets false.
    	if ( super.context.threadData.getSession().getUser().isAdmin() )
    	{
    		allow= true;
    	}
    	else
    	{
    		allow= false;
    	}
    	
    	return(allow);
    }    
}
