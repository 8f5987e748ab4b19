/*
 * Starts a background client search when none is queued and returns a frame page whose header
 * links to display and hidden sub-pages. The job goes into the shared job queue and is also stored
 * in the session under "clientfinder". Access needs both an admin user and the licensed
 * client-information feature.
 */
package wc.browser.help.systemInformation;

import unnamed.ApClientFinderJob;
import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DivUpdateBody;
import unnamed.JobLabels;
import unnamed.WebMenuBuilder;

import wc.utils.jobqueue.jobQueue;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwPage;

public class browserClientInformation extends BrowserPage {

    private static final String logTag = "browserClientInformation";

    public browserClientInformation() {
        super();
    }

    public browserClientInformation(WebApplication context) {
        super.context = context;
        this.initComponents();
    }

    private void initComponents() {
        super.page = new wfwPage();
        this.header = new DivUpdateBody();
    }

    @Override
    public String getContent() {
        // Checking by the job's label stops repeated requests from queuing a second search; only
        // the request that enqueues the job stores it in its session.
        if (!jobQueue.getInstance().isJobEnqueued(JobLabels.clientSearchLabel())) {
            ApClientFinderJob jobInstance = new ApClientFinderJob();
            jobQueue.getInstance().enqueue(jobInstance, true);
            context.threadData.getSession().setAttribute("clientfinder", jobInstance);
        }
        String linkPath = "help/systeminformation/clientinformation/";
        return buildFrame(linkPath);
    }

    public String buildFrame(String linkPath) {
        page.set(this.context.getPageTitle(), this.context.getPageStyle());
        this.page.builtBySet(getClass(), logTag, "buildFrame");
        // Only positions 1 and 2 carry links, to the display and hidden sub-pages; the other
        // positions stay empty.
        Object[] menuItems = {
                "",
                WebMenuBuilder.toLinkPath(linkPath + "display/index.html"),
                WebMenuBuilder.toLinkPath(linkPath + "hidden/index.html"),
                "",
                ""};
        header.setPageInfo("Client Information","title1",wfwBody.bgImage,menuItems);
        header.helpSectionSet(WebMenuBuilder.clientInfoLinkPath);
        page.add(header.build());
        return page.build();
    }

    @Override
    public boolean isEnabled() {
        if(context.threadData.getSession().getUser().isAdmin()) {
            if (context.config.licenseFeatures.isClientInformationEnabled()){
                return true;
            }
        }
        return false;
    }
}
