/*
 * Renders a fixed notice saying that this administration screen has moved, with a link to the
 * import data page. The constructor that takes a context creates the page widgets. getContent
 * fills the notice into a section, wraps it in the page body with the session account's menu, and
 * returns the finished HTML. Access is limited by isEnabled.
 */
package wc.browser.administration.xml;

import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.WebApplication;

import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

public class browserIndex extends BrowserPage
{
    private static final String className = "browserIndex";
    private StringBuffer pageContent = null;
    
    /**
     * Sets no context and creates no widgets. getContent needs both, so only the WebApplication
     * constructor gives a usable page.
     */
    public browserIndex()
    {
    }
    
    public browserIndex(WebApplication context)
    {
        super.context = context;
        initWidgets();
    }
    
    private void initWidgets()
    {        
        page = new wfwPage();
        body = new wfwBody();
        link = new wfwLink();
        section = new wfwSection();
        selector = new DataLabel();
        return;
    }
    
    
    private void fillMovedPage()
    {
        String METHOD = "getData";
        // A fresh buffer on each call, so repeated getContent calls don't stack copies of the
        // notice.
        pageContent = new StringBuffer();
        link.set("click here", "/logfiles/datamanager/importdata/index.html");
        section.set("This Page Has Moved!");
        StringBuffer moved = new StringBuffer();
        moved.append("The page <b>Administration - XML</b> has been revised. ");
        moved.append("The new location is <b>Logfiles - Data Manager - Import Data</b>. ");
        moved.append("To go there now, ").append(link.build()).append(".");
        moved.append("<br><br>");
        moved.append("Note: Your existing data is intact and fully functional. ");
        moved.append("Although the terminology has changed, the feature itself has not been altered. ");
        
        selector.configure(moved.toString());
        // Places the notice in one top-aligned row: a spacer cell at 1% width, then the label HTML
        // at 99%.
        section.add("TOP", "1%", section.spaceCharGet(), "TOP", "99%", selector.buildLabelHtml());
        pageContent.append(section.build());
    }


    @Override
    public String getContent()
    {
        String METHOD = "build";
        
        // Must run before body.add below, because pageContent stays null until this call fills it.
        fillMovedPage();
        
        page.set(context.getProductName(), context.getProductType());
        page.builtBySet(this.getClass(), className, METHOD);
        
        body.set("Administration - XML",
                 "title1",
                 "",
                 body.bgImage,
                 WebApplication.sessionCache.getMenuHtml(context.threadData.getSession().
                                                         getAccount().accountTypeGet()));
        addMasterScript();
        body.add(pageContent.toString());
        page.add(body.build(context));
        
        return page.build();
    }

    
    @Override
    public boolean isEnabled()
    {
        // Shown only to admins and only while the license feature flag is on.
        if(context.threadData.getSession().getAccount().isAdmin() &&
           WebApplication.config.licenseFeatures.isFeatureEnabled())
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
