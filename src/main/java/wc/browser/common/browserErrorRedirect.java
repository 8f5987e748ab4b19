/*
 * Builds an HTML error page that says a problem occurred, links to a page where it can be resolved
 * and embeds a script that sends the browser straight to that page. The target starts as the
 * system status page and can be changed by the public redirectTo methods. They must be called
 * before getContent, which builds the message and the script from whatever target is set at that
 * moment. Only the WebApplication constructor creates the page, body and label objects that
 * getContent uses.
 */
package wc.browser.common;

import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.ErrorMessageLabel;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

/*  =========================================================================
 Class:      browserErrorRedirect

 Purpose:    This class displays an error message and redirects the browser
 to the page where the problem can be resolved.
 * ========================================================================= */
public class browserErrorRedirect extends BrowserPage {

    private static final String TAG = "browserErrorRedirect";
    private String message = null;
    /**
     * Holds the generated redirect script; buildErrorMessage fills it in.
     */
    private String script2 = "";
    private String redirectUrl = "";

    public browserErrorRedirect() {
        // Sets the default target but creates no page sections or context.
        useDefaultRedirect();
    }

    public browserErrorRedirect(WebApplication _ctx) {
        super.context = _ctx;

        useDefaultRedirect();

        initSections();

    }

    private void initSections() {
        super.page = new wfwPage();
        super.body = new wfwBody();
        section = new wfwSection();
        selector = new DataLabel();
        counter = new ErrorMessageLabel();
        link = new wfwLink();

    }

    /*  =========================================================================
     Function:   buildErrorMessage

     Purpose:    Builds the error message with a link to the redirect page and
     the script that redirects the browser there.
     * ========================================================================= */
    private void buildErrorMessage() {

        // The link goes through WebMenuBuilder.toLinkPath, while the script on the later line uses
        // the raw URL.
        link.set("click here", WebMenuBuilder.toLinkPath(getRedirectUrl()));
        counter.configure("There is a problem in the product and you were not automatically directed to the right page for resolution. Please " + link.build() + " to go there now.");

        message = counter.buildLabelHtml();


        // location.replace loads the target without adding a history entry, so Back skips this
        // error page.
        this.setScript("<script language=\"javascript\">window.location.replace('" + getRedirectUrl() + "');</script>");


    }

    /*  =========================================================================
     Function:   build

     Purpose:    This method should build the main part of the body.  This includes the section's
     title, and content.

     Parameter:  None
     Return:     String - The HTML page
     Throws:     None
     * ========================================================================= */
    @Override
    public String getContent() {
        final String methodName = "build";

        // The message is rebuilt on each call, so it reflects the most recent redirect target.
        buildErrorMessage();

        super.page.set(super.context.getProductName(), super.context.getProductType());
        super.page.builtBySet(this.getClass(), "browserErrorRedirect", methodName);

        // The account label is looked up from the account type of the session's user.
        super.body.set("ERROR", "title1", "", wfwBody.bgImage, context.sessionCache.getAccountLabel(this.context.threadData.getSession().getUser().accountTypeGet()));

        this.addMasterScript();

        super.body.add(super.body.breakGet());

        super.body.add(message);
        // The script is added after the message, so the link is still shown if the script does not
        // run.
        super.body.add(this.getScript());


        super.page.add(super.body.build(super.context));

        return super.page.build();

    }

    @Override
    public boolean isEnabled() {
        // Always enabled, so this page can be shown whatever state caused the error.
        return true;
    }

    private final void setScript(String script) {
        this.script2 = script;
    }

    private final void setRedirectUrl(String url) {

        this.redirectUrl = url;

    }

    private final String getScript() {

        return this.script2;
    }

    private final String getRedirectUrl() {

        return this.redirectUrl;
    }

    private final void redirectTo(String url) {

        this.setRedirectUrl(url);
    }

    /**
     * Points to the same page as redirectToSystemStatus.
     */
    private final void useDefaultRedirect() {

        redirectTo("/help/systeminformation/systemstatus/index.html");
    }

    public final void redirectToMemoryPage() {

        redirectTo("/setup/memory/index.html");
    }

    public final void redirectToSystemStatus() {

        redirectTo("/help/systeminformation/systemstatus/index.html");
    }

    public final void redirectToDownloadSettings() {

        redirectTo("/setup/downloadsettings/index.html");
    }

    public final void redirectToUrlList() {

        redirectTo("/administration/urllist/download/manual/index.html");
    }

    public final void redirectToLicense() {

        redirectTo("/setup/license/index.html");
    }
}
