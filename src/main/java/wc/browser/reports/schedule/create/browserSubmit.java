package wc.browser.reports.schedule.create;

import unnamed.BrowserPage;
import unnamed.BrowserRequestValidator;
import unnamed.DataLabel;
import unnamed.DateFormatter2;
import unnamed.ErrorPopup;
import unnamed.CloseButton;
import unnamed.PropertyTable;
import unnamed.BrowserReportsException;
import unnamed.ReportOptions;
import unnamed.ScheduleUtils;
import unnamed.SystemUtils;
import unnamed.WebApplication;

import wc.browser.accounts.browserReportDetailsData;
import wc.browser.accounts.browserUserAccountData;
import wc.utils.logging.logging;
import wc.utils.utilReportTypes;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwProblemSolution;
import wc.utils.wfw.wfwSection;

/**
 * <p>Title: browserSubmit </p>
 * <p>Description: This code executes the "Submit" operation of the "Report - Schedule - Create"
 * form. The request data is parsed into a browserReportDetailsData object, which is added to the
 * scheduler, and a result message is returned.
 */

public class browserSubmit extends BrowserPage
{
    // Log name
    private static final String logTag = "browserSubmit";

    /**
     * Shared by all instances and filled once, by the first instance created with a context.
     */
    public static PropertyTable
        messages = null;
    private static final int
        titleIndex = 0;
    private static final int
        subtitleIndex = 1;
    private static final int
        okIndex = 2;
    private static final int
        errorIndex = 3;
    /**
     * One slot each for title, subtitle, ok and error, held at indexes 0 to 3.
     */
    private static final int
        messageCount = 4;

    // Content objects
    public String
        resultMessage = null;


    /**
     * Constructor. Creates this page/content object.
     */
    public browserSubmit()
    {
    }

    /**
     * Constructor. Initializes a instance of this class
     * @param context WebApplication
     */
    public browserSubmit(WebApplication context)
    {
        // Set the context
        this.context = context;
        // Lazy static setup; an instance made with the no-argument constructor never fills the
        // table.
        if(messages == null)
        {
            messages = new PropertyTable();
            // Sizes the table for messageCount entries, starting at the title slot.
            this.initMessageTable(messages,messageCount, this.titleIndex);
            this.initMessages();
        }
        // Create and initialize content objects
        this.initComponents();
    }

    private void initMessages()
    {
        messages.setPropertiesPath("webServerBrowserScreens");
        messages.allocateRows(endPosition);

        // Each built-in default is paired with a property key; fillFromProperties then loads the
        // values from webServerBrowserScreens.
        messages.setDefault(this.titleIndex, "Reports - Schedule - Create - Results");
        messages.setKey(this.titleIndex,"reports.schedule.create.results.title");

        // Subtitle and title share the same key, so they always show the same text.
        messages.setDefault(this.subtitleIndex, "Reports - Schedule - Create - Results");
        messages.setKey(this.subtitleIndex,"reports.schedule.create.results.title");

        messages.setDefault(this.okIndex, "Your scheduled report has been created successfully.");
        messages.setKey(this.okIndex,"reports.schedule.create.results.ok.label");

        messages.setDefault(this.errorIndex, "An error ocurred attempting to create your scheduled report.");
        messages.setKey(this.errorIndex,"reports.schedule.create.results.error.label");

        messages.fillFromProperties();
    }


    /**
     * Creates fresh page objects for each instance; buildResult and buildError write into these.
     */
    private void initComponents()
    {
        // wfw page objects
        this.page = new wfwPage();
        this.form = new wfwForm();
        this.section = new wfwSection();
        this.fieldGroup = new CloseButton();

        // Components of this page/content
        this.view = new ErrorPopup();
        this.selector = new DataLabel();

    }

    /**
     * Builds the content of this page and returns it as HTML.
     * The report is scheduled only when validation reports no error.
     */
    @Override
    public String getContent()
    {
        // Stays empty if the validator returns without throwing, because every outcome is reported
        // through the exception.
        String pageString = "";

        try
        {
            // Both success and failure come back as a RequestValidationException; isNone() marks
            // success.
            BrowserRequestValidator.validateRequest(this.context);
        }
        catch(BrowserReportsException rve)
        {
            // If the error code isn't NO error, the request is invalid for some reason.
            if(!rve.isNone())
            {
                // Error path: the problem/solution text comes from the exception's property path
                // and arguments.
                wfwProblemSolution ps = new wfwProblemSolution();
                ps.setPropertyFilePath(rve.getKey());
                ps.setArguments(rve.getParams());
                pageString = this.buildError(ps.build());
            }
            else
            {
                // Add the parsed request to the scheduler
                scheduleReport(BrowserRequestValidator.parseRequest(this.context));
                // The result page shows the resultMessage that scheduleReport set.
                pageString = this.buildResult();
            }
        }

        return pageString;
    }

    /**
     * This helper method wraps the scheduler call to add a new schedule to the scheduler.
     * @param reportRequest A browserReport request object.
     */
    private void scheduleReport(browserReportDetailsData reportRequest)
    {
        String
            userName = null;
        String
            alias = null;
        String
            otherDelivery = null;

        long
            schWaitTmAccum = 0;  // Total amount of wait time so far for scheduler
        // The configured seconds are turned into milliseconds; the 1000L keeps the multiplication
        // in long arithmetic.
        long
            schWaitTmMax = this.context.config.getSchedulerWaitSeconds() * 1000L;   // Maximum wait time in milliseconds
        long
            schWaitTmIncrement = 250;  // Wait increment in milliseconds

        // Serializes the idle check, the scheduling lock and the shared schedule fields with the
        // modify submit, which sets the same ScheduleUtils fields.
        synchronized(ScheduleUtils.class)
        {
        // Wait while the scheduler is busy, up to the configured maximum.
        while((this.context.sessionManager.isSchedulerActive() == true)&&(schWaitTmAccum <= schWaitTmMax))
        {
            // Polls in 250 ms steps. With a 5 s limit, the loop can sleep until the total reaches
            // 5250 ms, which exceeds 5000 and ends in the error path.
            SystemUtils.sleepAndLog(schWaitTmIncrement);
            schWaitTmAccum += schWaitTmIncrement;
        }
        // Any total past the limit is reported as an error, and nothing is scheduled.
        if(schWaitTmAccum > schWaitTmMax)
        {
            // Waited too long for the scheduler to become available, so return an error.
            if(logging.getInstance().pminReady() == true)
            {
                logging.getInstance().pmin(logTag, "scheduleReport",
                                                    "Scheduler STILL Active after "+
                                                    schWaitTmAccum+
                                                    "ms  wait. Not able to add scheduled report.");
            }
            this.resultMessage = this.messages.getValue(this.errorIndex);
        }
        else
        {
            // Lock scheduling
            this.context.sessionManager.beginScheduling();
            try
            {

            browserUserAccountData userAcctData = this.context.threadData.getUserSession().getAccount();

            alias = this.context.cgiParser.getParameter("alias");

            // Handle the alias value for passing to downstream querying.
            if((alias.equals("EMPTY")== true) || (alias.equals("Enter name for this scheduled report")== true))
            {
                alias = "";
            }
            ScheduleUtils.setAlias(alias);

            otherDelivery = this.context.cgiParser.getParameter("otherdelivery");

            // Handle the otherDelivery value for passing to downstream querying.
            if((otherDelivery.equals("EMPTY")== true) || (otherDelivery.equals("Enter email address(es) here")== true))
            {
                otherDelivery = "";
            }
            ScheduleUtils.setOtherDelivery(otherDelivery);
            // The report type is looked up as an index from the form's report (L4, as the modify
            // submit reads it) and passed through stored as text.
            ScheduleUtils.setTypeOfReportIndex(DateFormatter2.intToString("0",utilReportTypes.toIndex(this.context.cgiParser.getL4Value())));
            ScheduleUtils.setServerAlias(this.context.config.getServerAliasName());
            userName = userAcctData.usernameGet();
            // The schedule is owned by the logged-in account's user name.
            ScheduleUtils.setIdentity(userName);
            ScheduleUtils.setFrequency(reportRequest.frequencyGet());
            ScheduleUtils.setHour(reportRequest.hourGet());
            ScheduleUtils.setWeeklyDayOfWeek(reportRequest.dayOfWeekGet());
            ScheduleUtils.setMonthlyDayOfMonth(reportRequest.dayOfMonthGet());
            ScheduleUtils.setTimeframeFilter(reportRequest.timeframeFilterNameGet());
            ScheduleUtils.setThresholding(reportRequest.thresholdingGet());
            ScheduleUtils.setLogfileConfiguration(reportRequest.logfileConfigurationGet());
            ScheduleUtils.setUrlDetails(DateFormatter2.intToString("1",reportRequest.urlDetailsGet()));
            ScheduleUtils.setReportDelivery(DateFormatter2.intToString("0",ReportOptions.fromLabel(reportRequest.scheduleReportDeliveryGet())));
            ScheduleUtils.setInteractive(reportRequest.isReportInteractive());
            ScheduleUtils.setIdTypeIndex(reportRequest.idTypeGet()+"");
            // The anonymous-ID choice is stored as the string "1" or "0".
            if(reportRequest.isAnonymousIds() == true)
            {
                ScheduleUtils.setIdPresentation("1");
            }
            else
            {
                ScheduleUtils.setIdPresentation("0");
            }
            ScheduleUtils.setIds(reportRequest.idsGet());
            ScheduleUtils.setGroups(reportRequest.groupsGet());
            ScheduleUtils.setHitsOrVisitsTypeIndex(reportRequest.hitsGet());
            ScheduleUtils.setCategories(reportRequest.categoriesGet());
            ScheduleUtils.setUrls(reportRequest.urlsGet());

            // Add the current reportRequest to the scheduler component
            if(ScheduleUtils.addSchedule(this.context.config.getSchedulerDirectory())== false)
            {
                this.resultMessage = this.messages.getValue(this.errorIndex);
            }
            else
            {
                this.resultMessage = this.messages.getValue(this.okIndex);
            }
            }
            finally
            {
        // Unlock scheduling
        this.context.sessionManager.endScheduling();
            }

        if(logging.getInstance().pminReady() == true)
        {
            logging.getInstance().pmin(logTag, "scheduleReport",
                                                "Report Added to Scheduler Succesfully.");
        }
        }
        }
    }
    
    /**
     * This method builds (puts together the HTML response for) this page's result.
     */
    public String buildResult()
    {

        // The result page reuses the components created in initComponents and is shown as a popup.
        this.page.set(this.context.getProductName(),this.context.getProductType());
        this.page.builtBySet(getClass(),logTag,"buildResult");

        // Put the form onto the popup view window
        this.view.initPage(this.messages.getValue(this.titleIndex),"title1",wfwBody.bgImage);

        // This page uses a master page's javascript functions
        this.addMasterScriptToPage();

        this.section.set(this.messages.getValue(this.subtitleIndex));
        this.selector.configure(this.resultMessage);

        // A 1/99 column split: a spacer, then the result label.
        this.section.add("TOP","1",this.section.spaceCharGet(),"TOP","99",this.selector.buildLabelHtml());
        this.view.add(this.section.build());

        this.fieldGroup.set();
        this.view.add(this.fieldGroup.build());

        this.page.add(this.view.build());

        return this.page.build();
    }

    /**
     * This method builds (puts together the HTML response for) this page result in case of error.
     * @param message Message.
     */
    public String buildError(String message)
    {
        // The error page wraps the problem text in a form with no action, so it cannot be
        // submitted.
        this.page.set(this.context.getProductName(),this.context.getProductType());
        this.page.builtBySet(getClass(),logTag,"buildError");

        // Put the form onto the popup view window
        this.view.set(this.messages.getValue(this.titleIndex),"title1","",wfwBody.bgImage,"");

        // This page uses a master page's javascript functions
        this.addMasterScriptToPage();

        this.form.set("Form1",this.form.actionNone,"POST",this.form.actionNone,"NONE");
        this.form.add(message);

        this.fieldGroup.set();
        this.form.add(this.fieldGroup.build());

        this.view.add(this.form.build());

        this.page.add(this.view.build());

        return this.page.build();
    }

    /**
     * This method indicates whether this page can be accessible at runtime. Basically, this method
     * should check licensing, NOT authentication
     */
    @Override
    public boolean isEnabled()
    {
        // Gated on licensing alone: the page is enabled only when license features are not
        // restricted.
        return(!this.context.config.licenseFeatures.isRestricted());
    }
}
