/*
 * Produces the framed page for the advanced product update index, enabled only for admin users. It
 * matches the standard index page except that its frames load the adv.html display and hidden
 * pages. getContent derives the module base path. buildPage then binds the page to the current
 * request and response, fills the header and returns the built HTML.
 */
package wc.browser.administration.productUpdate;

import unnamed.BrowserPage;
import unnamed.DivUpdateBody;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwPage;

/**
 * Frame page for the advanced product update index.
 *
 */
public class browserIndexAdv extends BrowserPage
{
    private static final String TAG = "browserIndexAdv";
    
    public browserIndexAdv()
    {
        
    }
    /**
     * Sets the context and creates the page and header that buildPage depends on. The no-argument
     * constructor leaves them unset.
     */
    public browserIndexAdv(WebApplication c)
    {
        this.context = c;
        initComponents();
        
    }
    private void initComponents()
    {
        this.page = new wfwPage();
        this.header = new DivUpdateBody();
        return;
    }
    @Override
    public boolean isEnabled()
    {
        return context.server.getSession().getUser().isAdmin() ? true : false;
    }
    @Override
    public String getContent()
    {
        // The base path ends in "/" because buildPage appends "display/adv.html" and
        // "hidden/adv.html?" directly to it.
        return( buildPage(WebMenuBuilder.administrationDir +"/" +WebMenuBuilder.MODULE_PATH +"/") );
    }
    // menuPath is the base path under which the display and hidden frames live
    public String buildPage( String menuPath )
    {
        page.set(context.getRequest(), context.getResponse());
        page.builtBySet( getClass(), TAG, "buildFrame" );
        

        final Object frameArgs[] = {

            "",

            WebMenuBuilder.toLinkPath( menuPath +"display/adv.html" ),

            WebMenuBuilder.toLinkPath( menuPath +"hidden/adv.html?" ),

            "gaiselected_load()"

            ,

            ""
        };



        header.setPageInfo( "Groups and IDs Search", "title1", wfwBody.bgImage,frameArgs  );
        header.helpSectionSet( WebMenuBuilder.HELP_SECTION );

        addMasterScriptToHeader();
        page.add( header.build() );

        return( page.build() );
    }

}
