/*
 * Lets an administrator schedule daily logfile deletion, mapping a 12-hour form onto the stored
 * 24-hour schedule hour and back. The framework is expected to call initialize before getContent,
 * because initialize sets previewMode, which getContent uses to choose what to render. When the
 * Preview button was not pressed, initialize writes the enabled flag, hour and label into the
 * shared configuration, logs a system event and saves the session settings. getContent then
 * renders a preview page, hands a POST to a submit page, or builds the settings form from the
 * stored configuration. Access needs an administrator and a licensed feature, and visibility also
 * needs secondaries.
 */
package wc.browser.logfiles;

import unnamed.BrowserCgiData;
import unnamed.DateUtil;
import unnamed.CategoryConstants;
import unnamed.DateFormatter2;
import unnamed.BrowserPage;
import unnamed.SubmitButton;
import unnamed.LabelComponent;
import unnamed.StringUtil;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.array.array;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwButton;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;

/**
 * Browser page for scheduling the deletion of logfiles.
 */
public class browserDeleteSchedule extends BrowserPage
{

    /**
     * Class name for logging and error handling.
     */
    private static final String CLASS_NAME = "browserDeleteSchedule";

    /**
     * Name of the scheduler radio group.
     */
    private static final String SCHEDULER_KEY = "Scheduler";

    /**
     * Name of the preview button.
     */
    private static final String PREVIEW_KEY = "Preview";

    /**
     * The built scheduler radio buttons.
     */
    private String schedulerSelect = null;

    /**
     * The build section of the of the hour selection form objects.
     */
    private StringBuffer hourSection = null;

    /**
     * The build section of the retention selection form objects.
     */
    private String retentionSelect = null;

    /**
     * Flag that determines if a preview is being processed.
     */
    private boolean previewMode = false;

    /**
     * No args constructor
     */
    public browserDeleteSchedule( )
    {
    }

    /**
     * Initialization constructor
     * @param application the application context interface
     */
    public browserDeleteSchedule(
        WebApplication application
        )
    {
        // The context must be stored before anything else, since every later step reads
        // configuration, CGI parameters and session data through it.
        super.context = application;
        this.initComponents ();
    }

    /**
     * Create page content objects
     */
    private void initComponents()
    {
        // Creates the widgets that initialize, buildSchedulePulldowns and buildDefaultPage reuse;
        // the no-args constructor skips this, so those methods depend on the WebApplication
        // constructor having run.
        super.page = new wfwPage();
        super.body = new wfwBody();
        this.form = new wfwForm();
        this.section = new wfwSection();
        this.calendarRenderer = new LabelComponent();
        this.radio = new wfwRadio();
        this.elementBase = new SubmitButton();
        this.hidden = new wfwHidden();
        this.pulldown = new wfwPulldown();
        this.button = new wfwButton();
    }

    /**
     * Read the submitted schedule settings and store them in the configuration.
     */
    @Override
    public void initialize ()
    {
        try
        {
            BrowserCgiData cgiParser = super.context.cgiParser;
            // A pressed Preview button submits its own name as its value, so equality with
            // PREVIEW_KEY selects preview mode and leaves the stored configuration untouched.
            if ( cgiParser.getParameter ( PREVIEW_KEY ).equals ( PREVIEW_KEY ) )
            {
                this.previewMode = true;
            }
            else
            {
                this.previewMode = false;
                // Choosing the disable option turns scheduling off and stores hour -1 with the NOT
                // SET label; buildSchedulePulldowns later shows that -1 hour as 12 AM.
                if ( cgiParser.getParameter ( SCHEDULER_KEY ).equalsIgnoreCase ( CategoryConstants.getDisableLabel() ) )
                {
                    super.context.config.setScheduleEnabled ( "false" );
                    super.context.config.setScheduleHour ( "-1" );
                    super.context.config.setScheduleLabel ( "NOT SET" );
                }
                else
                {
                    super.context.config.setScheduleEnabled ( "true" );

                    String hour = cgiParser.getHourValue();
                    String amPmValue = cgiParser.getAmPmValue();

                    // A non-numeric hour parses to the fallback -1.
                    int hourInt = DateFormatter2.parseInt ( -1, hour );

                    // Converts the 12-hour choice to a 24-hour value: 12 AM stores 0, 12 PM stores
                    // 12, any other AM hour is stored as submitted, and a PM hour gains 12, so 3
                    // PM becomes 15.
                    if ( hourInt == 12 ) //then it is either noon or midnight
                    {
                        if ( amPmValue.equals ( DateUtil.amLabel ) )
                        {
                            super.context.config.setScheduleHour ( "0" );
                        }
                        else
                        {
                            super.context.config.setScheduleHour ( "12" );
                        }
                    }
                    else
                    {
                        if ( amPmValue.equals ( DateUtil.amLabel ) )
                        {
                            super.context.config.setScheduleHour ( hour );
                        }
                        else
                        {
                            hourInt += 12;
                            super.context.config.setScheduleHour ( DateFormatter2.intToString ( "-1", hourInt ) );
                        }
                    }

                    super.context.config.setScheduleLabel ( cgiParser.getDeleteScheduleLabel() );

                    StringBuffer logMessageBuf = new StringBuffer();
                    logMessageBuf.append("deletion of logfiles is scheduled for every day at ");
                    logMessageBuf.append(super.context.config.getLogfilesDeleteScheduleTime() );
                    logMessageBuf.append(" hrs").append(" and will remove data older than ");

                    // For a constraint such as 2-W the interval is 2 and the unit W becomes Week,
                    // so the message ends in "2 Weeks"; an unparseable interval becomes 0 and an
                    // unknown unit letter is logged unchanged.
                    int staleInterval = DateFormatter2.parseInt ( 0, StringUtil.getTokenIndex ( super.context.config.getLogfilesDeleteScheduleConstraint(), "-", 1 ) );
                    String staleTimeUnit = StringUtil.getTokenIndex ( super.context.config.getLogfilesDeleteScheduleConstraint(), "-", 2 );
                    String timeUnitStr = staleTimeUnit;
                    if(staleTimeUnit.equals("H"))
                        timeUnitStr = "Hour";
                    else if(staleTimeUnit.equals("D"))
                        timeUnitStr = "Day";
                    else if(staleTimeUnit.equals("W"))
                        timeUnitStr = "Week";
                    else if(staleTimeUnit.equals("M"))
                        timeUnitStr = "Month";
                    else if(staleTimeUnit.equals("Y"))
                        timeUnitStr = "Year";

                    String pluralSuffix = "";
                    // Only intervals above one take the plural suffix, so 1-M reads "1 Month"
                    // while 24-H reads "24 Hours".
                    if(staleInterval >1)
                        pluralSuffix = "s";

                    logMessageBuf.append(staleInterval).append(" ").append(timeUnitStr).append(pluralSuffix);

                    loggingEvent.system(logMessageBuf.toString());

                }

                // The save runs after both the enable and the disable branch, so either change is
                // persisted; a failed save is only logged and the page carries on.
                if ( !super.context.sessionManager.save() )
                {
                    if ( logging.getInstance().perrReady () )
                    {
                        logging.getInstance().perr
                            (
                                CLASS_NAME, "putData",
                                "ERROR: Could not store logfile scheduled delete settings"
                                );
                    }
                }

            }
        }
        catch ( Exception ex )
        {
            // Any exception thrown while reading parameters or updating the configuration is
            // logged with a message and a stack trace and then swallowed, leaving previewMode as
            // it was last set.
            if ( logging.getInstance().perrReady () )
            {
                logging.getInstance().perr
                    (
                        CLASS_NAME, "putData",
                        "ERROR:logfile scheduled delete settings were not set or reset properly"
                        );
            }
            if ( logging.getInstance().perrReady () )
            {
                logging.getInstance().perrStackTrace
                    (
                        CLASS_NAME, "putData",
                        ex
                        );
            }
        }
    }

    /**
     * Build the scheduler, hour and retention selection elements.
     */
    private void buildSchedulePulldowns()
    {
        // The scheduler radio group lists every thresholding option and preselects enable or
        // disable from the stored flag.
        this.radio.set ( SCHEDULER_KEY );

        String[] pulldownData = CategoryConstants.getThresholdingOptions();

        for ( int index = 0; index < pulldownData.length; index++ )
        {
            this.radio.add ( pulldownData[index], pulldownData[index] );
        }

        if ( super.context.config.isScheduleEnabled () )
        {
            this.radio.defaultSelectionSet ( CategoryConstants.getEnableLabel() );
        }
        else
        {
            this.radio.defaultSelectionSet ( CategoryConstants.getDisableLabel() );
        }

        this.schedulerSelect = this.radio.build();

        this.hourSection = new StringBuffer();

        this.pulldown.set ( "Hour:", "form1" );

        pulldownData = DateUtil.hourLabels;

        for ( int index = 0; index < pulldownData.length; index++ )
        {
            this.pulldown.add ( pulldownData[index], pulldownData[index] );
        }

        // Maps the stored 24-hour value back to the 12-hour pulldown: 1 to 12 show as they are, a
        // negative value shows 12, and 0 or 13 and above show the distance from 12, so 0 gives 12
        // and 15 gives 3.
        if (
               super.context.config.getLogfilesDeleteScheduleTime() >= 1
            && super.context.config.getLogfilesDeleteScheduleTime() <= 12
        )
        {
            this.pulldown.defaultSelectionSet ( DateFormatter2.intToString( "12", super.context.config.getLogfilesDeleteScheduleTime() ) );
        }
        else
        {
            if ( super.context.config.getLogfilesDeleteScheduleTime() < 0 )
            {
                this.pulldown.defaultSelectionSet ( "12" );
            }
            else
            {
                this.pulldown.defaultSelectionSet ( DateFormatter2.intToString ( "12", Math.abs ( super.context.config.getLogfilesDeleteScheduleTime() - 12 ) ) );
            }
        }

        this.hourSection.append ( "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=30%>" );
        this.hourSection.append ( "<TR>" );
        this.hourSection.append ( "<TD ALIGN=LEFT>" );
        this.hourSection.append ( this.pulldown.build() );
        this.hourSection.append ( "</TD>" );

        // The same pulldown object is set up again for the AM/PM choice only after the hour markup
        // has been built and appended.
        this.pulldown.set ( super.context.cgiParser.getAmPm (), "form1" );

        pulldownData = DateUtil.amPmLabels;

        for ( int index = 0; index < pulldownData.length; index++ )
        {
            this.pulldown.add ( pulldownData[index], pulldownData[index] );
        }

        // Stored 0 to 11 and negative values select AM, 12 and above select PM, so 12 reads as 12
        // PM and 0 as 12 AM, matching the conversion in initialize.
        if (
            super.context.config.getLogfilesDeleteScheduleTime() >= 0
            &&
            super.context.config.getLogfilesDeleteScheduleTime() <= 11
        )
        {
            this.pulldown.defaultSelectionSet ( DateUtil.amLabel );
        }
        else
        {
            if ( super.context.config.getLogfilesDeleteScheduleTime() < 0 )
            {
                this.pulldown.defaultSelectionSet ( DateUtil.amLabel );
            }
            else
            {
                this.pulldown.defaultSelectionSet ( DateUtil.pmLabel );
            }
        }

        this.hourSection.append ( "<TD ALIGN=LEFT>" );
        this.hourSection.append ( this.pulldown.build() );
        this.hourSection.append ( "</TD>" );
        this.hourSection.append ( "</TR>" );
        this.hourSection.append ( "</TABLE>" );


        // Retention values use the number-dash-unit form that initialize splits for its log
        // message, and the stored constraint picks the default entry.
        this.pulldown.set ( super.context.cgiParser.getRetentionName (), "form1" );
        this.pulldown.add ( "24-H", "24 Hours" );
        this.pulldown.add ( "3-D", "3 Days" );
        this.pulldown.add ( "1-W", "1 Week" );
        this.pulldown.add ( "2-W", "2 Weeks" );
        this.pulldown.add ( "1-M", "1 Month" );
        this.pulldown.add ( "2-M", "2 Months" );
        this.pulldown.add ( "3-M", "3 Months" );
        this.pulldown.add ( "6-M", "6 Months" );
        this.pulldown.add ( "1-Y", "1 Year" );
        this.pulldown.defaultSelectionSet ( super.context.config.getLogfilesDeleteScheduleConstraint() );

        // retentionSelect holds the retention markup that buildDefaultPage places in its section.
        this.retentionSelect = this.pulldown.build();
        this.section.add ( "Delete Files Older Than: ", this.pulldown.build() );
    }

    /**
     * Interface method required by frameWork to generate the XHtml page.
     *
     * @return  The XHtml code as a string.
     */
    @Override
    public String getContent ()
    {
        String responseData;
        // Preview renders a separate page for the submitted retention value, a POST hands off to
        // the submit page, and a plain request builds the settings form.
        if ( this.previewMode )
        {
            browserDeleteSchedulePreview preview = new browserDeleteSchedulePreview ( super.context );
            preview.setTime ( super.context.cgiParser.getParameter ( super.context.cgiParser.getRetentionName() ) );
            responseData = preview.getContent ();
        }
        else
        {
            if ( super.context.threadData.getRequest().isPost() )
            {
                browserDeleteScheduleSubmit submitPage = new browserDeleteScheduleSubmit ( super.context );
                responseData = submitPage.getContent ();
            }
            else
            {
                responseData = this.buildDefaultPage();
            }
        }
        return responseData;
    }

    /**
     * Build the logfile  deletion scheduler config page.
     * @return The page HTML in text with tags format.
     */
    public String buildDefaultPage ()
    {
        String methodName = "buildDefault";

        // The selector markup must exist before the section rows are added, since those rows take
        // the stored strings.
        buildSchedulePulldowns();

        super.page.set
            (
                super.context.getProductName (),
                super.context.getProductType ()
            );

        super.page.builtBySet ( this.getClass (), CLASS_NAME, methodName );

        super.body.set ( "Logfiles - Delete - Schedule", "title1", "", body.bgImage, super.context.eventDispatcher.getMenuHtml ( super.context.threadData.getSession().getUser().accountTypeGet () )
        );

        this.addMasterScript ();

        this.form.set
        (
            "Form1", this.form.actionNone, "POST",
            this.form.actionNone,
            "NONE"
        );

        // Three hidden fields carry the request's ROW_L1 to ROW_L3 flag values under the menu
        // builder's hidden keys, so they are posted back with the form.
        this.hidden.set
            (
                super.context.cgiParser.matchesAnyFlag ( BrowserCgiData.ROW_L1 ),
                WebMenuBuilder.hiddenKeyOne
            );

        this.form.add ( this.hidden.build() );

        this.hidden.set
            (
                super.context.cgiParser.matchesAnyFlag ( BrowserCgiData.ROW_L2 ),
                WebMenuBuilder.hiddenKeyTwo
            );

        this.form.add ( this.hidden.build() );

        this.hidden.set
            (
                super.context.cgiParser.matchesAnyFlag ( BrowserCgiData.ROW_L3 ),
                WebMenuBuilder.hiddenKeyThree
            );

        this.form.add ( this.hidden.build() );

        this.section.set ( "Schedule Logfile Removal" );

        this.section.add ( SCHEDULER_KEY, this.schedulerSelect );
        this.section.add ( "Hour:", this.hourSection.toString() );
        this.section.add ( "Delete data older than: ", this.retentionSelect );

        // The Preview button posts its own name as value, which initialize compares against
        // PREVIEW_KEY, and opens through the popup handler.
        this.button.set ( PREVIEW_KEY, PREVIEW_KEY, "buttonM", "Submit" );
        this.button.onclickSet ( this.button.onclickPopupGet () );
        this.section.add ( "Preview These Settings:", this.button.build ( super.context.getState() ) );

        this.form.add ( this.section.build() );

        this.form.add ( this.form.breakGet() );
        this.form.add ( this.form.breakGet() );
        this.form.add ( this.form.breakGet() );
        this.form.add ( this.form.breakGet() );

        // The submit button's click handler also reloads this page after 1000 milliseconds, so the
        // form is rebuilt from the stored settings; the third argument supplies the data-check
        // handler.
        this.elementBase.configure (
            true,
            this.elementBase.onclickPopupGet() +
            " setTimeout ( 'document.location.reload ( true )', 1000 );",
            this.elementBase.onclickCheckdataGet()
        );

        this.form.add ( this.elementBase.build ( super.context.getState() ) );

        this.form.add ( this.form.breakGet() );

        this.body.add ( this.form.build() );
        this.page.add ( this.body.build ( super.context ) );

        return this.page.build();
    }

    /**
     * Specify the security level where this browser page will be enabled.
     * @return - Returns true if this page is executable.
     */
    @Override
    public boolean isEnabled ()
    {
        // Enabled only for an administrator whose license includes scheduled deletion; each failed
        // check returns false at once.
        if ( super.context.threadData.getSession().getUser().isAdmin() )
        {

        }
        else
        {
            return false;
        }

        if ( super.context.config.licenseFeatures.isDeleteScheduleLicensed() )
        {
            //fall through to true
        }
        else
        {
            return false;
        }

        return true;
    }

    /**
     * Determines whether the page is visible.
     * @return boolean - True if visible on the page, false otherwise.
     */
    @Override
    public boolean isVisible ()
    {
        // Visible only when the feature is licensed and the array reports secondaries, so an
        // administrator may have the page enabled without it being shown.
        if ( super.context.config.licenseFeatures.isDeleteScheduleLicensed() && array.getInstance().hasSecondaries() )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

}
