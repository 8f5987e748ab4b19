/*
 * Admin page that marks invalid log files for revalidation and queues a search job over them.
 * initialize takes the invalid logs of the selected logfile configuration, or of the global list
 * when that configuration is not found, and flags each one as updated. It then enqueues a
 * LogfileSearchJob unless a job with the logfiles label is already queued. getContent returns the
 * job queue add page for a POST and otherwise a frame whose display and hidden parts load from
 * paths under logfiles/revalidate/.
 */
package wc.browser.logfiles;

import java.util.Vector;

import unnamed.LogfileSearchJob;
import unnamed.JobLabels;
import unnamed.LogfileData;
import unnamed.BrowserPage;
import unnamed.DivUpdateBody;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.browser.administration.jobqueue.browserJobQueueAdd;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwPage;
import wc.utils.xml.xmlLogfiles;

public class browserRevalidate extends BrowserPage
{
    /**
     * Source name passed to the logging call in initialize.
     */
    private static final String logSource = "browserRevalidate";

    public browserRevalidate()
    {
    }
    /**
     * Stores the context and creates the page and header widgets that buildFrame uses.
     */
    public browserRevalidate(WebApplication context)
    {
        this.context = context;
        initComponents();
    }
    private void initComponents()
    {
        page = new wfwPage();

        header = new DivUpdateBody();
    }
    @Override
    public void initialize()
    {
        String selectedLogs = "";
        xmlLogfiles fileList = null;
        Vector invalidVector = new Vector();
        LogfileSearchJob job = null;

        selectedLogs = this.context.cgiParser.getSelectedLogfileConfig();
        if (logging.getInstance().pminReady())
        {
            logging.getInstance().pmin(logSource,"putData","Selected logfile configuration ("+selectedLogs+")");
        }
        // A null result means the selection matched no configuration, and the global sorted
        // invalid list is used instead.
        fileList = this.context.config.xmlManager.getXmlLogfiles(selectedLogs);
        if (fileList == null)
        {
            invalidVector = this.context.config.xmlManager.getSortedInvalidLogsVector();
        }
        else
        {
            invalidVector = new Vector();
            // Copied into a Vector so both branches give the loop below the same type.
            for(LogfileData tLog : fileList.getSortedInvalidLogsIterator())
            {
                invalidVector.add(tLog);
            }
        }
        // Every chosen log is flagged, even when no new job is queued below.
        for (int tVar = 0; tVar < invalidVector.size(); tVar++)
        {
            ((LogfileData)invalidVector.get(tVar)).setStatusUpdated();
        }

        // Prevents a second logfile job while one is already waiting.
        if (jobQueue.getInstance().isJobEnqueued(JobLabels.logfilesLabel()) == false)
        {
            job = new LogfileSearchJob(this.context.config,
                                  invalidVector,
                                  false);
            jobQueue.getInstance().enqueue(job,
                                               true);
        }
    }
    @Override
    public String getContent()
    {
        String content = "";

        if (this.context.threadData.getRequest().isPost())
        {
            // A POST returns the job queue add page for the same context.
            content = new browserJobQueueAdd(this.context).getContent();
        }
        else
        {
            content = buildFrame("logfiles/revalidate/");
        }
        return content;
    }
    public String buildFrame(String pathPart)
    {
        Object url[] = null;

        page.set(this.context.getProductName(), this.context.getProductType());
        page.builtBySet(getClass(),
                        "browserRevalidate",
                        "buildFrame");
        // Five frame entries; the second and third point at display/index.html and
        // hidden/index.html under pathPart, for example logfiles/revalidate/display/index.html.
        url = new Object[]{"",
                           WebMenuBuilder.toLinkPath(pathPart+
                                                     "display/index.html"),
                           WebMenuBuilder.toLinkPath(pathPart+
                                                     "hidden/index.html"),
                           "",
                           ""};
        this.header.setPageInfo("Logfile Revalidate",
                                 "title1",
                                 wfwBody.bgImage,
                                 url);
        this.header.helpSectionSet(this.context.sessionCache.helpSectionKey);
        page.add(this.header.build());
        return page.build();
    }
    @Override
    public boolean isEnabled()
    {
        boolean enabled = false;

        // Enabled only for admin users while the license check reports true.
        if (this.context.threadData.getSession().getUser().isAdmin() &&
            (this.context.config.licenseFeatures.isLicensed() == true))
        {
            enabled = true;
        }
        return enabled;
    }
}
