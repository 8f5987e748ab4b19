/*
 * Serves the advanced variant of the Groups and IDs Search frame page. The redirect decisions are
 * the same as in browserDisplayCategories: a queued gaiLabel job, the out-of-memory busy flag, a
 * config reload, then the list state. The difference is in buildFrame, which points the display
 * frame at display/adv.html instead of display/index.html. The hidden frame and the script call
 * are unchanged.
 */
package wc.browser.advancedSettings.reportSettings;

import unnamed.JobLabels;
import unnamed.BrowserPage;
import unnamed.DatabaseManager;
import unnamed.OutOfMemoryNotifier;
import unnamed.DivUpdateBody;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.browser.common.browserErrorRedirect;
import wc.browser.common.browserGaiInQueue;
import wc.utils.jobqueue.jobQueue;
import wc.utils.list.listhackInterface;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwPage;

public class browserDisplayCategoriesAdv extends BrowserPage
{
    private static final String logTag = "browserDisplayCategoriesAdv";

    public browserDisplayCategoriesAdv()
    {
    }

    public browserDisplayCategoriesAdv( WebApplication context )
    {
        super.context = context;
        initComponents();
    }

    private void initComponents()
    {
        page = new wfwPage();
        header = new DivUpdateBody();
    }

    /**
     * The first matching condition decides the result. For example, if no job is queued, memory is
     * not busy and configs are not reloading, but the list has data and has changed, the user goes
     * to system status before the enabled or suspended checks run.
     */
    @Override
    public String getContent()
    {
        String content = "";
        if( jobQueue.getInstance().isJobEnqueued( JobLabels.gaiLabel() ) )
        {
            browserGaiInQueue myPage = new browserGaiInQueue( context );
            content = myPage.getContent();
        }
        else if( OutOfMemoryNotifier.isBusy() )
        {
            browserErrorRedirect redirect = new browserErrorRedirect( context );
            redirect.redirectToMemoryPage();
            content = redirect.getContent();
        }
        else if( DatabaseManager.getInstance().getDefaultConfig().reloadConfigs() )
        {
            browserErrorRedirect redirect = new browserErrorRedirect( context );
            redirect.redirectToSystemStatus();
            content = redirect.getContent();
        }
        else
        {
            // Without list data the list flags are never consulted and the frame is built
            // directly.
            if( listhackInterface.getInstance().hasListData() )
            {
                if( listhackInterface.getInstance().isListChanged() )
                {
                    browserErrorRedirect redirect = new browserErrorRedirect( context );
                    redirect.redirectToSystemStatus();
                    content = redirect.getContent();
                }
                else
                {
                    if( listhackInterface.getInstance().isListEnabled() )
                    {
                        browserErrorRedirect redirect = new browserErrorRedirect( context );
                        redirect.redirectToDownloadSettings();
                        content = redirect.getContent();
                    }
                    else if( listhackInterface.getInstance().isListSuspended() )
                    {
                        browserErrorRedirect redirect = new browserErrorRedirect( context );
                        redirect.redirectToUrlList();
                        content = redirect.getContent();
                    }
                    else
                    {
                        // This path, made from the three session cache keys, must keep its
                        // trailing "/" because buildFrame appends page names to it without a
                        // separator.
                        content = buildFrame( context.sessionCache.helpSectionKey + "/" + context.sessionCache.serverPathKey + "/" + context.sessionCache.hostPathKey + "/" );
                    }
                }
            }
            else
            {
                content = buildFrame( context.sessionCache.helpSectionKey + "/" + context.sessionCache.serverPathKey + "/" + context.sessionCache.hostPathKey + "/" );
            }
        }
        return content;
    }

    /**
     * Any caller must pass a prefix ending in "/"; for example, "a/b/c/" gives display URL
     * "a/b/c/display/adv.html" before WebMenuBuilder.buildUrl processes it.
     */
    public String buildFrame( String href )
    {
        page.set( this.context.getProductName(), this.context.getProductType() );
        page.builtBySet( this.getClass(), logTag, "buildFrame" );
        // Slot order is what setPageInfo receives: empty, display URL, hidden URL with trailing
        // "?", the "gaiselected_load()" call, and empty.
        Object[] tags = new Object[5];
        tags[0] = "";
        tags[1] = WebMenuBuilder.buildUrl( href + "display/adv.html" );
        tags[2] = WebMenuBuilder.buildUrl( href + "hidden/index.html?" );
        tags[3] = "gaiselected_load()";
        tags[4] = "";
        this.header.setPageInfo( "Groups and IDs Search", "title1", wfwBody.bgImage, tags );
        this.header.helpSectionSet( context.sessionCache.helpSectionKey );
        // The script is attached to the header before header.build(), so it goes into the page
        // output.
        addMasterScriptToHeader();
        this.page.add( this.header.build() );
        return this.page.build();
    }

    @Override
    public boolean isEnabled()
    {
        // Same access rule as the other report settings pages: admin user and license check
        // returning true.
        if( context.threadData.getSession().getUser().isAdmin()
                && context.config.licenseFeatures.isLicensed() )
        {
            return true;
        }
        return false;
    }
}
