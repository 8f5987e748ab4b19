/*
 * Serves the category blocking page as a frame shell whose display and hidden panes load from the
 * block-categories menu path. getContent runs a series of guards: a queued job under the gai
 * label, memory pressure, required setup and the list states. Each guard that holds returns
 * another page's content; otherwise the request falls through to buildFrame. isEnabled limits
 * access to admins who have category blocking licensed.
 */
package wc.browser.advancedSettings.filterSettings;

import unnamed.DataSourceRegistry;
import unnamed.JobLabels;
import unnamed.OutOfMemoryNotifier;
import unnamed.BrowserPage;
import unnamed.DivUpdateBody;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.browser.common.browserErrorRedirect;
import wc.browser.common.browserGaiInQueue;
import wc.utils.jobqueue.jobQueue;
import wc.utils.list.listhackInterface;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwPage;

/**
 * Class for blocking categories.
 *
 */

public class browserBlockCategories extends BrowserPage
{

    /**
     * Identifier passed to builtBySet for this page.
     */
    private static final String logTag = "browserBlockCategories";

    public browserBlockCategories()
    {
        super();
    }

    public browserBlockCategories( WebApplication context )
    {
        this.context = context;

        initComponents();
    }

    /**
     * page and header must exist before buildFrame runs, and only the context constructor creates
     * them.
     */
    private void initComponents()
    {
	    page = new wfwPage();
        header = new DivUpdateBody();
    }


    @Override
    public String getContent()
    {
    	String html = null;

        // A queued gai job takes priority over every other check and shows the queue page instead.
        if ( jobQueue.getInstance().isJobEnqueued( JobLabels.gaiLabel() ) )
        {
            html = new browserGaiInQueue( context ).getContent();
        }
        else if ( OutOfMemoryNotifier.isBusy() )
        {
            browserErrorRedirect redirectBrowser = new browserErrorRedirect( context );
            redirectBrowser.redirectToMemoryPage();
            html = redirectBrowser.getContent();
        }
        else if ( DataSourceRegistry.getInstance().getDefaultConfig().requiresSetup() )
        {
            browserErrorRedirect redirectBrowser = new browserErrorRedirect( context );
            redirectBrowser.redirectToSystemStatus();
            html = redirectBrowser.getContent();
        }
        else if ( listhackInterface.getInstance().hasListData() )
        {
            // When list data exists, the changed, enabled and suspended states each redirect,
            // tested in that order. The frame is built only if none of them holds, just as when
            // there is no list data.
            if ( listhackInterface.getInstance().isListChanged() )
            {
                browserErrorRedirect redirectBrowser = new browserErrorRedirect( context );
                redirectBrowser.redirectToSystemStatus();
                html = redirectBrowser.getContent();
            }
            else if ( listhackInterface.getInstance().isListEnabled() )
            {
                browserErrorRedirect redirectBrowser = new browserErrorRedirect( context );
                redirectBrowser.redirectToDownloadSettings();
                html = redirectBrowser.getContent();
            }
            else if ( listhackInterface.getInstance().isListSuspended() )
            {
                browserErrorRedirect redirectBrowser = new browserErrorRedirect( context );
                redirectBrowser.redirectToUrlList();
                html = redirectBrowser.getContent();
            }
            else
            {
                html = buildFrame(WebMenuBuilder.menuAdvancedSettings + "/" + WebMenuBuilder.menuFilterSettings + "/" + WebMenuBuilder.menuBlockCategories + "/");
            }
        }
        else
        {
            html = buildFrame(WebMenuBuilder.menuAdvancedSettings + "/" + WebMenuBuilder.menuFilterSettings + "/" + WebMenuBuilder.menuBlockCategories + "/");
        }
        
        return html;
    }

    /**
     * uri is the menu path with a trailing slash. "display/index.html" is appended for the visible
     * pane and "hidden/index.html?" for the hidden one, and both pass through toLinkPath. The args
     * array goes to setPageInfo in this order, with gaiselected_load() as its fourth entry.
     */
    public String buildFrame(String uri){
        page.set( context.getProductName(), context.getProductType() );
        page.builtBySet( this.getClass(), logTag, "buildFrame" );

        Object[] args ={ "", WebMenuBuilder.toLinkPath(uri + "display/index.html"), WebMenuBuilder.toLinkPath(uri + "hidden/index.html?"),
             "gaiselected_load()", "" };
        header.setPageInfo( "Groups and IDs Search", "title1", wfwBody.bgImage, args );
        header.helpSectionSet( WebMenuBuilder.menuAdvancedSettings );
        // Called before header.build(), so the header is built after the master script has been
        // added.
        addMasterScriptToHeader();

        page.add( header.build() );
	    
	    
        return page.build();
    }

    /**
     * Both conditions are needed: an admin user and a license for category blocking.
     */
    @Override
    public boolean isEnabled()
    {
        // only available to super users
        if (context.threadData.getSession().getUser().isAdmin() &&
            context.rc.licenseFeatures.isCategoryBlockingLicensed() )
            return true;
        else
            return false;
    }

}
