package wc.browser.reports.schedule.modify;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import unnamed.ScheduleUtils;
import unnamed.PropertyTable;
import unnamed.TimeframesRegistry;
import unnamed.DateFormatter2;
import unnamed.BrowserPage;
import unnamed.StringUtil;
import unnamed.SystemUtils;
import unnamed.DataLabel;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.logging.logging;
import wc.utils.timeframes.timeframesData;
import wc.utils.utilProperties;
import wc.utils.utilReportTypes;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

/**
 * Implement the request processing component represented by the Modify Schedule landing page.
 *
 */
public class browserModify extends BrowserPage
{

    /**
     * the name of this class for logging
     */
    private static final String LOG_TAG = "browserModify";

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
     * list of the link parameters of the scheduled reports the user may modify
     */
    private ArrayList scheduledReports = null;

    /**
     * list of the display names of the scheduled reports the user may modify
     */
    private ArrayList reportLinks = null;

    /**
     * the scheduled report names joined to their link parameters by a separator, sorted by name
     */
    private Set<String> sortedEntries = new TreeSet<>();

    /**
     * the table of localized strings that will be used to construct the page contents
     */
    public static PropertyTable strings = null;

    /**
     * Constructor for internal instantiation
     */
    public browserModify()
    {
        // intentionally devoid of code
    }


    /**
     * Constructor called to instantiate the class for this page. This instantiates the various arrays for page's
     * contents.
     *
     * @param webapp the web application being processed, which holds general properties
     */
    public browserModify(WebApplication webapp)
    {
        super.context = webapp;
        // The string table is static and shared by every instance. Only the first page constructed
        // sizes and fills it; later pages reuse it as it stands.
        if (strings == null)
        {
            strings = new PropertyTable();
            // The table is sized with STRING_COUNT before initStrings sets any index.
            applyPosition(strings, STRING_COUNT, TITLE_INDEX);
            initStrings();
        }
        initParts();
    }


    /**
     * Initialize the array containing the various parts of this page. The order and indices must match.
     */
    private void initStrings()
    {
        strings.setPropertiesPath("webServerBrowserScreens");
        strings.setPropertiesPath(endPosition);

        String defaultProperty = "Reports - Schedule - Modify";
        String propertyKey = "reports.schedule.modify.title";
        // Each default and its key go at the same index. fillFromProperties runs at the end, after
        // every index has both.
        strings.setDefault(TITLE_INDEX, defaultProperty);
        strings.setKey(TITLE_INDEX, propertyKey);

        defaultProperty = "Scheduled Reports";
        propertyKey = "reports.schedule.modify.list.title";
        strings.setDefault(LIST_INDEX, defaultProperty);
        strings.setKey(LIST_INDEX, propertyKey);

        defaultProperty = "There are no scheduled reports to modify.";
        propertyKey = "reports.schedule.modify.noreports.label";
        strings.setDefault(NO_REPORTS_INDEX, defaultProperty);
        strings.setKey(NO_REPORTS_INDEX, propertyKey);

        strings.fillFromProperties();
    }


    /**
     * Create various classes for this class
     */
    private void initParts()
    {
        // Unlike the shared strings, the page parts are created new for each instance.
        super.page = new wfwPage();
        super.body = new wfwBody();
        selector = new DataLabel();
        section = new wfwSection();
        link = new wfwLink();
    }


    @Override
    public void initialize()
    {
        // intentionally devoid of code
    }


    /**
     * Fill the lists with the scheduled reports the user may see. Waits for the scheduler to become idle first and
     * holds it while the schedule list is read.
     */
    private void loadScheduledReports()
    {
        // Placeholder {1} is not in the format, so the total count put in labelParts[1] does not
        // appear in the built label.
        final String labelFormat = "# {0}, {2}{3} @ {4}, {5}, {6}";
        final int labelArraySize = 7;
        Object[] labelParts = new Object[labelArraySize];
        timeframesData frequencyData = null;

        scheduledReports = new ArrayList();
        reportLinks = new ArrayList();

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

        // now passes waitLimit only when the wait ran out. The lists are then left empty, so the
        // page shows the no-reports label.
        if (now > waitLimit)
        {
            if (logging.getInstance().pminReady())
            {
                logging.getInstance().pmin("browserModify", "getData",
                    "Scheduler STILL Active after " + now + "ms  wait. Not able to add scheduled report.");
            }

        }
        else
        {
            // The hold is paired with the release in finally, so an exception while reading still
            // frees the scheduler.
            context.sessionManager.holdScheduler();
            try
            {

            Vector schedules = ScheduleUtils.getScheduleList(context.config.getSchedulerDirectory());
            // An empty schedule list is signalled by its first element equalling emptyListMessage,
            // not by its size.
            if (!((String) schedules.elementAt(0)).equals(ScheduleUtils.emptyListMessage))
            {
                labelParts[1] = DateFormatter2.intToString("ERROR", schedules.size());
                for (int count = 0; count < schedules.size(); ++count)
                {
                    frequencyData =
                        TimeframesRegistry.getInstance().getDataByName(ScheduleUtils.getFrequencyAt(count));

                    // The running number counts only the entries this user may see, not the
                    // schedule index. If only schedules 0 and 2 qualify, they are numbered 1 and
                    // 2.
                    labelParts[0] = DateFormatter2.intToString("ERROR", scheduledReports.size() + 1);
                    labelParts[2] = frequencyData.nameGet();
                    // labelParts is reused across rows, so the day suffix is cleared each time.
                    // Otherwise a weekly " on ..." would carry into a following daily label.
                    labelParts[3] = "";
                    if (frequencyData.isWeekly())
                    {
                        labelParts[3] = " on " + ScheduleUtils.getWeeklyDayAt(count);
                    }
                    else
                        if (frequencyData.isMonthly())
                        {
                            labelParts[3] = " on day " + ScheduleUtils.getMonthlyDayAt(count);
                        }
                    labelParts[4] = ScheduleUtils.getHourAt(count);
                    labelParts[5] =
                        utilReportTypes.getReportTypeInEnglish(DateFormatter2.parseInt(0,
                            ScheduleUtils.getTypeOfReportIndexAt(count)));
                    labelParts[6] = ScheduleUtils.getIdentityAt(count);

                    // The entry is kept only for an admin or for the user whose name equals the
                    // schedule identity.
                    if (super.context.threadData.getSession().getUser().isAdmin()
                        || super.context.threadData.getSession().getUser().usernameGet()
                        .equals((String) labelParts[6]))
                    {
                        // The link parameter is "<report type>=<schedule index>". The modify pages
                        // read the schedule index back as the part after "=".
                        String link = WebMenuBuilder.toLinkPath(labelParts[5] + "="
                            + DateFormatter2.intToString("ERROR", count));

                        scheduledReports.add(link);

                        String niceName = ScheduleUtils.getIdValueAt(count);
                        if ((niceName == null) || niceName.equals(""))
                        {
                            // no stored name, build a label from the schedule details
                            niceName = utilProperties.format(labelFormat, labelParts);
                        }

                        reportLinks.add(niceName);
                        // Entries sort by display name because the name comes first. The schedule
                        // index in the link keeps two reports with the same name as separate
                        // entries.
                        this.sortedEntries.add(niceName + StringUtil.STX_STRING + link);
                    }
                }
            }

            }
            finally
            {
                context.sessionManager.releaseScheduler();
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
        // The list below is built from the data loaded here, so loading must come before the
        // section is filled.
        this.loadScheduledReports();

        super.page.set(super.context.getProductName(), super.context.getProductType());
        super.page.builtBySet(this.getClass(), "browserModify", "build");

        super.body.set(strings.getValue(TITLE_INDEX), "" + "title1",
                       WebMenuBuilder.toLinkPath("" + context.sessionCache.sapDnsDomainNameKey +
                                                 context.sessionCache.interactiveReportHostnameKey),
                       wfwBody.bgImage,
                       context.sessionCache.getMenuHtml(super.context.threadData.getSession().getUser().accountTypeGet()));
        super.addMasterScript();

        section.set(strings.getValue(LIST_INDEX));
        // scheduledReports only decides between the list and the no-reports label; the links
        // themselves come from sortedEntries.
        if (this.scheduledReports.size() > 0)
        {
            for (String label : this.sortedEntries)
            {
                // A display name containing the separator would split into more parts and push the
                // link parameter out of labelParts[1].
                String[] labelParts = label.split(StringUtil.STX_STRING);
                link.set(labelParts[0],
                         WebMenuBuilder.toLinkPath("/" + context.sessionCache.sapDnsDomainNameKey + "/" +
                                                   context.sessionCache.interactiveReportHostnameKey + "/" +
                                                   context.sessionCache.modifyDir + "/" +
                                                   context.sessionCache.menuParamKey + "?" + labelParts[1]));
                section.add("TOP", "2", "", "TOP", "98", link.build());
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

        return super.page.build();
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
        return !context.config.licenseFeatures.isSchedulingDisabled();
    }
}
