/*
 * Renders a help page that reports whether packet filtering is active, judged by running "iptables
 * -L" and searching its standard output for the text "WAVEKILLER". getContent drives the work: it
 * calls buildStatus, which runs the check and writes the finished status section into
 * outputBuffer, then it sets up the page and body, appends that buffered section and returns the
 * page HTML. The page and label components are created by initPages, which only the application
 * constructor calls. isEnabled limits the page to admin users on a system with a packet-filter
 * license.
 */
package wc.browser.help.systemInformation;

import unnamed.CommandExecutor;
import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.ErrorMessageLabel;
import unnamed.OkMessageLabel;
import unnamed.WebApplication;

import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwLinkNewWindow;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

public class browserProtocolStatus extends BrowserPage
{
    private static final String CLASS_NAME       = "browserProtocolStatus";
    /**
     * Recreated at the start of each buildStatus call, so calling getContent again does not repeat
     * earlier output.
     */
    private StringBuffer        outputBuffer     = null;

    //Constructor(s)  ________________________________________________________________________
    public browserProtocolStatus()
    {
    }

    public browserProtocolStatus( WebApplication application )
    {
        super.context = application;
        initPages();
    }

    //Initializers  ________________________________________________________________________
    private void initPages()
    {
        super.page        = new wfwPage();
        super.body        = new wfwBody();
        super.section     = new wfwSection();
        super.selector    = new DataLabel();
        // dateField holds an OK-styled label and counter holds an error-styled label; buildStatus
        // uses them for the good and bad status rows.
        super.dateField       = new OkMessageLabel();
        super.counter     = new ErrorMessageLabel();
        super.linkNewWindow    = new wfwLinkNewWindow();
    }

    //Local Methods  ________________________________________________________________________
    private void buildStatus()
    {
        boolean functional = false;
        outputBuffer  = new StringBuffer();

        // Check the iptables rules for the WAVEKILLER entries.
        CommandExecutor executor  = new CommandExecutor();
        executor.executeLogged("iptables -L");
        // Only whether the marker text appears in the captured stdout decides the result; the
        // command's exit status is not consulted here, and empty output leaves functional false.
        if (executor.getStdout().indexOf("WAVEKILLER") > 0)
        {
            functional = true;
        }

        // Both rows below depend on the same flag, so they show OK together or show errors
        // together.
        super.section.set("Protocol Status");
        if (functional)
        {
            super.dateField.configure("System is OK.");
            super.section.add("System Functional:", super.dateField.buildLabelHtml());
        } else
        {
            super.counter.configure("System is currently not able to filter.");
            super.section.add("System Functional:", super.counter.buildLabelHtml());
        }

        if ( functional )
        {
            super.dateField.configure("System is OK.");
            super.section.add("Blocking Functional:", super.dateField.buildLabelHtml());
        } else
        {
            super.counter.configure("System is currently not working properly.");
            super.section.add("Blocking Functional:", super.counter.buildLabelHtml());
        }
        // The section HTML is added only after both rows are in place; getContent reads
        // outputBuffer right after this method returns.
        outputBuffer.append(super.section.build());
    }

    @Override
    public String getContent()
    {
        // Checks the log level before writing, so nothing is logged when that level is off.
        if (logging.getInstance().pminReady())
        {
            logging.getInstance().pmin(CLASS_NAME, "build", "BEGIN...");
        }

        buildStatus();

        super.page.set(super.context.getProductName(), super.context.getProductType());
        super.page.builtBySet(this.getClass(), CLASS_NAME, "build");
        // The menu HTML depends on the session user's account type, so this call needs a live
        // session with a user attached.
        super.body.set("Help - System Information - Protocol Status", "title1", super.context.sessionCache.toLinkPath(super.context.sessionCache.systemCheckLinkPath), wfwBody.bgImage, super.context.sessionCache.getMenuHtml(super.context.threadData.getSession().getUser().accountTypeGet()));
        addMasterScript();

        // The status section goes into the body after the title and master script have been set.
        super.body.add(outputBuffer.toString());
        super.page.add(super.body.build(super.context));
        if (logging.getInstance().pminReady())
        {
            logging.getInstance().pmin(CLASS_NAME, "build", "END.");
        }
        return super.page.build();
    }

    @Override
    public boolean isEnabled()
    {
        // Both conditions must hold; either a non-admin user or a missing packet-filter license
        // hides the page.
        if (super.context.threadData.getSession().getUser().isAdmin() && super.context.config.licenseFeatures.isPacketFilterLicensed())
        {
            return true;
        }
        return false;
    }
}
