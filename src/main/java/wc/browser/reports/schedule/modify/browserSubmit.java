package wc.browser.reports.schedule.modify;

import unnamed.BrowserReportsException;
import unnamed.BrowserPage;
import unnamed.BrowserRequestValidator;
import unnamed.DataLabel;
import unnamed.DateFormatter2;
import unnamed.ErrorPopup;
import unnamed.PropertyTable;
import unnamed.ReportOptions;
import unnamed.ScheduleUtils;
import unnamed.SystemUtils;
import unnamed.CloseButton;
import unnamed.WebApplication;

import wc.browser.accounts.browserReportDetailsData;
import wc.browser.accounts.browserUserAccountData;
import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.utilReportTypes;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwProblemSolution;
import wc.utils.wfw.wfwSection;

/**
 * Result page for a modified schedule; it waits for the scheduler to go idle, writes the submitted
 * settings through ScheduleUtils and reports success or failure.
 */
public class browserSubmit extends BrowserPage {

    //========================================================================
    //----------------------------------------------------------------Constants
    //========================================================================
    private static final String className = "browserSubmit";
    //message offsets into messages array
    private static final int MSG_TITLE = 0;   //--------------title of page
    private static final int MSG_HEADING = 1; //--------------title of section
    private static final int MSG_SUCCESS = 2; //--------when schedule succeeds
    private static final int MSG_ERROR = 3;   //----------when schedule fails
    /**
     * Number of message slots; must stay one more than the highest message offset above.
     */
    private static final int MESSAGE_COUNT = 4;
    //========================================================================
    //---------------------------------------------------------Member Variables
    //========================================================================
    private boolean scheduled = true;
    public String result = null;
    /**
     * Shared by every instance; filled once by the first constructor that finds it null.
     */
    public static PropertyTable messages = null;
    //========================================================================
    //----------------------------------------------------------------Methods
    //========================================================================

    public browserSubmit() {
		super();
	}

	public browserSubmit(WebApplication context) {
		super.context = context;
        // Unsynchronized check, so two first requests at once may each fill the table.
        if (messages == null) {
            messages = new PropertyTable();
            applyPosition(browserSubmit.messages, MESSAGE_COUNT, MSG_TITLE);
            initMessages();
        }
        initPages();
    }

    private void initMessages() {
        //messages for generic WC pages in webServerBrowserScreens.properties
        messages.setPropertiesPath("webServerBrowserScreens");
        messages.setPropertiesPath(endPosition);
        messages.setDefault(MSG_TITLE, "Reports - Schedule - Modify - Results");
        messages.setKey(MSG_TITLE, "reports.schedule.modify.results.title");
        messages.setDefault(MSG_HEADING, "Reports - Schedule - Modify - Results");
        messages.setKey(MSG_HEADING, "reports.schedule.modify.results.title");
        messages.setDefault(MSG_SUCCESS, "Your scheduled report has been modified successfully.");
        messages.setKey(MSG_SUCCESS, "reports.schedule.modify.results.ok.label");
        messages.setDefault(MSG_ERROR,  "An error ocurred attempting to modify your scheduled report.");
        messages.setKey(MSG_ERROR, "reports.schedule.modify.results.error.label");
        messages.fillFromProperties();
    }

    private void initPages() {
        super.page = new wfwPage();
        super.form = new wfwForm();
        super.section = new wfwSection();
        super.fieldGroup = new CloseButton();
        super.view = new ErrorPopup();
        super.selector = new DataLabel();
    }

    //----------------------------------------------------------------
    
    /**
     * Get the content to be written to the web browser
     *
     * @return the content to be written to the HTTP response
     * @see #buildError
     * @see #scheduleReport
     * @see #buildResult
     */
    @Override
    public String getContent() {
        String result = "";
        try {
            //verify request params
            BrowserRequestValidator.validateRequest(context);
        } catch (BrowserReportsException except) {
            // Only a BrowserException reaches this branch; if validateRequest returns without
            // throwing, result stays empty and nothing is scheduled.
            if (!except.isNone()) {
                wfwProblemSolution psoln = new wfwProblemSolution();
                psoln.setPropertyFilePath(except.getKey());
                psoln.setArguments(except.getParams());
                result = buildError(psoln.build());
            } else{
                scheduleReport(BrowserRequestValidator.parseRequest(context));
                result = buildResult();
            }
        }
        return result;
    } //- end method getContent()

    private void scheduleReport(browserReportDetailsData reportData) {
        int waitIncrement = 250;
        long waitTime = 0;
        // Example: a setting of 5 seconds allows up to 5000 ms of waiting in 250 ms steps.
        long maxWaitTime = context.config.getSchedulerWaitSeconds() * 1000L;
        // Uses <=, so the loop can run one step past the limit, which makes waitTime exceed
        // maxWaitTime and selects the timeout branch below.
        // Serialized with the create submit, which sets the same shared ScheduleUtils fields.
        synchronized (ScheduleUtils.class) {
        while (context.sessionManager.isSchedulerActive() && waitTime <= maxWaitTime){
            SystemUtils.sleepAndLog(waitIncrement);
            waitTime += waitIncrement;
        }
        if (waitTime > maxWaitTime){
            //scheduler not responding
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(className, "scheduleReport", "Scheduler STILL Active"
            			+ " after " + waitTime + "ms  wait. Not able to add scheduled report.");
            }
            result = messages.getValue(MSG_ERROR);
        } else {
            // The lock is held while the shared ScheduleUtils fields are set and the entry is
            // added; the unlock below runs even if an exception occurs.
            this.context.sessionManager.lock();
            try {
            browserUserAccountData user = context.threadData.getAccount().getUser();
            String alias = context.cgiParser.getParameter("alias");
            // The placeholder prompt and "EMPTY" both mean no name was entered and are stored as
            // an empty string.
            if (alias.equals("EMPTY") || alias.equals("Enter name for this scheduled report")) {
                alias = "";
            }
            ScheduleUtils.setScheduledName(alias);
            String other = context.cgiParser.getParameter("otherdelivery");
            // Same placeholder handling as the alias, applied to the extra delivery addresses.
            if (other.equals("EMPTY") || other.equals("Enter email address(es) here")) {
                other = "";
            }
            ScheduleUtils.setOtherDelivery(other);
            ScheduleUtils.setReportIndex(DateFormatter2.intToString("0", utilReportTypes.toIndex(context.cgiParser.getL4Value())));
            ScheduleUtils.setServerName(context.config.getServerAliasName());
            ScheduleUtils.setUserId(user.usernameGet());
            ScheduleUtils.setFrequency(reportData.frequencyGet());
            ScheduleUtils.setHour(reportData.hourGet());
            ScheduleUtils.setDayOfWeek(reportData.dayOfWeekGet());
            ScheduleUtils.setDayOfMonth(reportData.dayOfMonthGet());
            ScheduleUtils.setTimeFrameFilter(reportData.timeframeFilterNameGet());
            ScheduleUtils.setThresholding(reportData.thresholdingGet());
            ScheduleUtils.setLogfileConfig(reportData.logfileConfigurationGet());
            ScheduleUtils.setUrlDetails(DateFormatter2.intToString("1", reportData.urlDetailsGet()));
            ScheduleUtils.setReportDelivery(DateFormatter2.intToString("0", ReportOptions.fromLabel(reportData.scheduleReportDeliveryGet())));
            ScheduleUtils.setInteractive(reportData.isReportInteractive());
            ScheduleUtils.setIdType("" + reportData.idTypeGet());
            if (reportData.isAnonymousIds()) {
                ScheduleUtils.setAnonymousIds("1");
            } else {
                ScheduleUtils.setAnonymousIds("0");
            }
            ScheduleUtils.setIds(reportData.idsGet());
            ScheduleUtils.setIdentityGroups(reportData.groupsGet());
            ScheduleUtils.setHitsOrVisits(reportData.hitsGet());
            ScheduleUtils.setCategories(reportData.categoriesGet());
            ScheduleUtils.setURLs(reportData.urlsGet());
            // A missing or non-numeric SchedFile parameter gives -1, which is passed through to
            // look up the file name.
            int index = DateFormatter2.parseInt(-1,
               context.cgiParser.getParameter("SchedFile"));
            ScheduleUtils.setScheduledFileName(ScheduleUtils.getScheduledFileNameAt(index));
            // Only an administrator or the schedule's owner may replace it, as the modify list shows.
            if (!user.isAdmin() && !user.usernameGet().equals(ScheduleUtils.getIdentityAt(index))) {
                scheduled = false;
                result = messages.getValue(MSG_ERROR);
            } else if (!ScheduleUtils.addToScheduler()){
                scheduled = false;
                result = messages.getValue(MSG_ERROR);
            } else {
                scheduled = true;
                result = messages.getValue(MSG_SUCCESS);
            }
            } finally {
                this.context.sessionManager.unlock();
            }
            // This log line is written whether or not addToScheduler succeeded.
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(className, "scheduleReport", "Report Added to Scheduler Successfully.");
            }
        }
        }
    }

    /**
     * Helper method to build the Web page
     *
     * @return the page content
     * @see #buildError
     * @see #getContent
     */
    public String buildResult() {
        page.set(context.getProductName(), context.getProductType());
        page.builtBySet(getClass(), className, "buildResult");
        view.set(messages.getValue(MSG_TITLE), "title1", wfwBody.bgImage, "");
        //JavaScript code goes here
        addMasterScriptToPage();
        String templates = "";
        // On success the opener window is sent back to the modify index page and this window
        // closes after 3000 ms.
        if (scheduled) {
            templates = "/" + context.sessionCache.reportsDir + "/" + context.sessionCache.scheduleDir + "/" + context.sessionCache.modifyDir + "/index.html";
            templates = context.sessionCache.toLinkPath(templates);
            addOnLoadScript("window.opener.parent.location.replace('" + templates + "');setTimeout( 'javascript:window.parent.close()', 3000 );");
        }
        section.set(messages.getValue(MSG_HEADING));
        selector.configure(result);
        section.add("TOP", "1", section.spaceCharGet(), "TOP", "99", selector.buildLabelHtml());
        view.add(section.build());
        fieldGroup.set();
        view.add(fieldGroup.build());
        page.add(view.build());
        return page.build();
    }


    /**
     * Helper method to build the Web page on an error condition.
     *
     * @param message the error message resource
     * @see #buildResult
     * @see #getContent
     */
    public String buildError(String message) {
        page.set(context.getProductName(), context.getProductType());
        page.builtBySet(getClass(), className, "buildError");
        view.set(messages.getValue(MSG_TITLE), "title1", "", wfwBody.bgImage, "");
        //JavaScript code goes here
        addMasterScriptToPage();
        form.set("Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE");
        //add the message to the form
        form.add(message);
        fieldGroup.set();
        form.add(fieldGroup.build());
        view.add(form.build());
        page.add(view.build());
        return page.build();
    }

    /**
     * Whether this page is enabled.
     *
     * @return boolean indicating whether component is enabled or disabled
     */
    @Override
    public boolean isEnabled() {
        // The page is enabled only when the license feature check returns true.
        return (cfsCfgMaster.licenseFeatures.isAllowed());
    }

}
