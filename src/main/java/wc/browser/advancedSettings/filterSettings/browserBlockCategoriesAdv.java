/*
 * Serves the advanced variant of the category blocking frame, whose visible pane loads
 * display/adv.html under the block-categories menu path. getContent applies the same guards in the
 * same order: a queued gai job, memory pressure, required setup, then the changed, enabled or
 * suspended list states. Only when none of them holds is buildFrame reached. Access requires an
 * admin with either of two advanced licenses.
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

public class browserBlockCategoriesAdv extends BrowserPage
{

    /**
     * Identifier passed to builtBySet for this page.
     */
    private static final String logTag = "browserBlockCategoriesAdv";

    public browserBlockCategoriesAdv()
    {
        super();
    }

    public browserBlockCategoriesAdv( WebApplication context )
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

        // A queued gai job takes priority over the memory, setup and list checks below.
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
            // Inside the list-data branch only the first state that holds, in this order,
            // redirects. The frame is built otherwise, the same as when no list data exists.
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
     * Shares the hidden pane "hidden/index.html?" with the basic page but points the visible pane
     * at "display/adv.html". Both are built from uri, which must end with a slash, and passed
     * through toLinkPath.
     */
    public String buildFrame(String uri){
        page.set( context.getProductName(), context.getProductType() );
        page.builtBySet( this.getClass(), logTag, "buildFrame" );

        Object[] args ={ "", WebMenuBuilder.toLinkPath(uri + "display/adv.html"), WebMenuBuilder.toLinkPath(uri + "hidden/index.html?"),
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
     * An admin user plus either advanced blocking or advanced filtering licensed is enough;
     * category blocking alone does not enable this page.
     */
    @Override
    public boolean isEnabled()
    {
        // only available to super users
        if (context.threadData.getSession().getUser().isAdmin() &&
            (context.rc.licenseFeatures.isAdvancedBlockingLicensed() ||
              context.rc.licenseFeatures.isAdvancedFilteringLicensed()))
            return true;
        else
            return false;
    }
	
}
