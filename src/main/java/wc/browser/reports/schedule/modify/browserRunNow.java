package wc.browser.reports.schedule.modify;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import unnamed.ScheduleUtils;
import unnamed.SchedulerThread;
import unnamed.PropertyTable;
import unnamed.TimeframesRegistry;
import unnamed.DateFormatter2;
import unnamed.BrowserPage;
import unnamed.StringUtil;
import unnamed.SystemUtils;
import unnamed.DataLabel;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.browser.administration.jobqueue.browserJobQueueAdd;
import wc.utils.logging.logging;
import wc.utils.timeframes.timeframesData;
import wc.utils.utilProperties;
import wc.utils.utilReportTypes;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwLinkNewWindow;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

/**
 * Implement the request processing component represented by the Run Now landing page.
 *
 */
public class browserRunNow extends BrowserPage
{
    /**
     * the name of this class for logging
     */
    private static final String LOG_TAG = "browserRunNow";

    /**
     * the indices to be used for this page's strings
     */
    private static final int TITLE_INDEX = 0;
    /**
     * The indices run on from TITLE_INDEX one after another, and STRING_COUNT is one past the
     * last. To add a string, chain one more index and base STRING_COUNT on it.
     */
    private static final int LIST_INDEX = TITLE_INDEX + 1;
    private static final int NO_REPORTS_INDEX = LIST_INDEX + 1;

    /**
     * the number of strings used on this page
     */
    private static final int STRING_COUNT = NO_REPORTS_INDEX + 1;

    /**
     * set when the requested scheduled report was handed to the scheduler to run now
     */
    private boolean runImmediately = false;

    /**
     * list of the link parameters of the scheduled reports the user may run
     */
    private ArrayList scheduledNames = null;

    /**
     * list of the display names of the scheduled reports the user may run
     */
    private ArrayList reportLinks = null;

    /**
     * the scheduled report names joined to their schedule indices by a separator, sorted by name
     */
    private Set<String> sortedEntries = new TreeSet<>();

    /**
     * the table of localized strings that will be used to construct the page contents
     */
    public static PropertyTable strings = null;

    /**
     * Constructor for internal instantiation
     */
    public browserRunNow()
    {
        // intentionally devoid of code
    }


    /**
     * Constructor called to instantiate the class for this page. This instantiates the various arrays for page's
     * contents.
     *
     * @param webapp the web application being processed, which holds general properties
     */
    public browserRunNow(WebApplication webapp)
    {
        super.context = webapp;
        // The string table is static and shared by every instance. Only the first page constructed
        // sizes and fills it; later pages reuse it as it stands.
        if (strings == null)
        {
            strings = new PropertyTable();
            applyPosition(strings, STRING_COUNT, TITLE_INDEX);
            this.initStrings();
        }
        this.initParts();
    }


    /**
     * Initialize the array containing the various parts of this page. The order and indices must match.
     */
    private void initStrings()
    {
        strings.setPropertiesPath("webServerBrowserScreens");
        strings.setPropertiesPath(endPosition);

        String defaultProperty = "Reports - Schedule - Run Now";
        String propertyKey = "reports.schedule.runnow.title";
        // Each default and its key go at the same index. fillFromProperties runs at the end, after
        // every index has both.
        strings.setDefault(TITLE_INDEX, defaultProperty);
        strings.setKey(TITLE_INDEX, propertyKey);

        defaultProperty = "Scheduled Reports";
        propertyKey = "reports.schedule.runnow.list.title";
        strings.setDefault(LIST_INDEX, defaultProperty);
        strings.setKey(LIST_INDEX, propertyKey);

        defaultProperty = "There are no scheduled reports to run.";
        propertyKey = "reports.schedule.runnow.noreports.label";
        strings.setDefault(NO_REPORTS_INDEX, defaultProperty);
        strings.setKey(NO_REPORTS_INDEX, propertyKey);

        strings.fillFromProperties();
    }


    /**
     * Create various classes for this class
     */
    private void initParts()
    {
        super.page = new wfwPage();
        super.body = new wfwBody();
        selector = new DataLabel();
        section = new wfwSection();
        // This page links through a new-window link, so a report run opens apart from the list.
        this.linkNewWindow = new wfwLinkNewWindow();
    }


    @Override
    public void initialize()
    {
        // intentionally devoid of code
    }


    /**
     * Hand the requested schedule to the scheduler to run now, or build the list of the scheduled reports the user
     * may run when no valid schedule was requested.
     */
    private void loadScheduledReports()
    {
        // Placeholder {1} is not in the format, so the total count put in labelParts[1] does not
        // appear in the built label.
        String labelFormat = "# {0}, {2}{3} @ {4}, {5}, {6}";
        Object[] labelParts = new Object[7];
        timeframesData frequencyData = null;

        // The whole query is read as the schedule index and defaults to -1 when absent or not a
        // number. The list links built below carry just the index, so following one returns here
        // and runs that schedule.
        int requestedSchedule = DateFormatter2.parseInt(-1, super.context.threadData.getRequest()
                                                        .getQuery());
        if (logging.getInstance().pdebugReady())
        {
            logging.getInstance().pdebug("browserRunNow", "getData",
                "Requested scheduled index (" + requestedSchedule + "), count (" + ScheduleUtils.getScheduleCount() +
                ")");
        }

        long now = 0;
        // The configured wait is in seconds. The loop polls every 250 ms while the scheduler is
        // active. With a 5 second wait it sleeps at most 21 times and stops at now = 5250; with 0
        // it sleeps once and gives up.
        long waitLimit = context.config.isWaitForScheduler() * 1000L; // turn seconds into milliseconds
        while (context.sessionManager.isSchedulerActive() && (now <= waitLimit))
        {
            SystemUtils.sleepAndLog(250L); // allow 1/4 of a second
            now += 250;
        }

        // On timeout nothing runs and the lists stay null, so getContent shows the no-reports
        // label.
        if (now > waitLimit)
        {
            if (logging.getInstance().pminReady())
            {
                logging.getInstance().pmin("browserRunNow", "getData",
                    "Scheduler STILL Active after " + now + "ms  wait. Not able to add scheduled report.");
            }
        }
        else
        {
            // hold the scheduler while the schedule list is used
            this.context.sessionManager.holdScheduler();
            try
            {

            // A report runs only when the parsed index is not -1, is below the schedule count, and
            // the user is an admin or the schedule's owner. Any other request falls through to the
            // list.
            if ((requestedSchedule != -1) && (requestedSchedule < ScheduleUtils.getScheduleCount())
                    && (super.context.threadData.getSession().getUser().isAdmin()
                        || super.context.threadData.getSession().getUser().usernameGet()
                        .equals(ScheduleUtils.getIdentityAt(requestedSchedule))))
            {
                SchedulerThread.instance.runNow(Integer.valueOf(requestedSchedule), Boolean.valueOf(true));
                // This flag makes getContent return the job queue page instead of the list.
                this.runImmediately = true;
            }
            else
            {
                // The lists are created only in this branch, so they are still null after a run.
                this.scheduledNames = new ArrayList();
                this.reportLinks = new ArrayList();

                Vector schedules = ScheduleUtils.getScheduleList(this.context.config.getSchedulerDirectory());
                // An empty schedule list is signalled by its first element equalling
                // emptyListMessage, not by its size.
                if (!((String) schedules.elementAt(0)).equals(ScheduleUtils.emptyListMessage))
                {
                    labelParts[1] = DateFormatter2.intToString("ERROR", schedules.size());
                    for (int count = 0; count < schedules.size(); ++count)
                    {
                        frequencyData =
                            TimeframesRegistry.getInstance().getDataByName(ScheduleUtils.getFrequencyAt(count));

                        // The running number counts only the entries this user may see, not the
                        // schedule index. If only schedules 0 and 2 qualify, they are numbered 1
                        // and 2.
                        labelParts[0] = DateFormatter2.intToString("ERROR", this.scheduledNames.size() + 1);
                        labelParts[2] = frequencyData.nameGet();
                        // labelParts is reused across rows, so the day suffix is cleared each
                        // time. Otherwise a weekly " on ..." would carry into a following daily
                        // label.
                        labelParts[3] = "";
                        if (frequencyData.isWeekly())
                        {
                            labelParts[3] = " on " + ScheduleUtils.getWeeklyDayAt(count);
                        }
                        else if (frequencyData.isMonthly())
                        {
                            labelParts[3] = " on day " + ScheduleUtils.getMonthlyDayAt(count);
                        }
                        labelParts[4] = ScheduleUtils.getHourAt(count);
                        labelParts[5] =
                            utilReportTypes.getReportTypeInEnglish(DateFormatter2.parseInt(0,
                                ScheduleUtils.getTypeOfReportIndexAt(count)));
                        labelParts[6] = ScheduleUtils.getIdentityAt(count);

                        // The entry is kept only for an admin or for the user whose name equals
                        // the schedule identity.
                        if (super.context.threadData.getSession().getUser().isAdmin()
                                || super.context.threadData.getSession().getUser().usernameGet()
                                .equals((String) labelParts[6]))
                        {
                            // build the link for this report
                            String link = WebMenuBuilder.toLinkPath(labelParts[5] + "="
                                + DateFormatter2.intToString("ERROR", count));
                            // Only the size of scheduledNames is read later, to choose between the
                            // list and the no-reports label.
                            this.scheduledNames.add(link);

                            String niceName = ScheduleUtils.getIdValueAt(count);
                            if ((niceName == null) || niceName.equals(""))
                            {
                                // no stored name, build a label from the schedule details
                                niceName = utilProperties.format(labelFormat, labelParts);
                            }
                            this.reportLinks.add(niceName);
                            // Unlike the modify list, the entry carries only the schedule index.
                            // It becomes the whole query of the run link, which is what the query
                            // parse above expects.
                            this.sortedEntries.add(niceName + StringUtil.STX_STRING + count);
                        }
                    }
                }
            }

            }
            finally
            {
                // let the scheduler run again
                this.context.sessionManager.releaseScheduler();
            }
        }
    }


    /**
     * Create the document defined by this page.
     *
     * @return the document, or part of a document, to service this request
     */
    @Override
    public String getContent()
    {
        String html = null;

        this.loadScheduledReports();

        if (this.runImmediately)
        {
            // After a run, the response is the job queue page built with the same context.
            browserJobQueueAdd jobQueueAdd = new browserJobQueueAdd(super.context);
            html = jobQueueAdd.getContent();
        }
        else
        {
            super.page.set(super.context.getProductName(), super.context.getProductType());
            super.page.builtBySet(this.getClass(), "browserRunNow", "build");

            super.body.set(strings.getValue(TITLE_INDEX), "" + "title1",
                           WebMenuBuilder.toLinkPath("" + context.sessionCache.sapDnsDomainNameKey +
                                                     context.sessionCache.interactiveReportHostnameKey),
                           wfwBody.bgImage,
                           context.sessionCache.getMenuHtml(super.context.threadData.getSession().getUser().accountTypeGet()));
            super.addMasterScript();

            section.set(strings.getValue(LIST_INDEX));
            // the list is not built when the scheduler stayed busy
            if ((this.scheduledNames != null) && (this.scheduledNames.size() > 0))
            {
                for (String label : this.sortedEntries)
                {
                    // A display name containing the separator would split into more parts and push
                    // the index out of labelParts[1].
                    String[] labelParts = label.split(StringUtil.STX_STRING);
                    this.linkNewWindow.set(labelParts[0],
                                           WebMenuBuilder.toLinkPath("/" + context.sessionCache.sapDnsDomainNameKey +
                                                                     "/"
                                                                     + context.sessionCache.interactiveReportHostnameKey +
                                                                     "/" + "runnow" + "/" +
                                                                     "index.html" + "?" +
                                                                     labelParts[1]));
                    section.add("TOP", "2", "", "TOP", "98", this.linkNewWindow.build());
                }
                super.body.add(section.build());
            }
            else
            {
                selector.configure(strings.getValue(NO_REPORTS_INDEX));
                section.add("TOP", "2", "", "TOP", "98", selector.buildLabelHtml());
                super.body.add(section.build());
            }

            super.page.add(super.body.build(super.context));

            html = super.page.build();
        }

        return html;
    }


    /**
     * Returns if the feature on this page is enabled or not.
     *
     * @return true if enabled
     */
    @Override
    public boolean isEnabled()
    {
        // The page is enabled unless the license disables scheduling.
        return !this.context.config.licenseFeatures.isSchedulingDisabled();
    }
}
