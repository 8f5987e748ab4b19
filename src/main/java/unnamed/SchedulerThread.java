/*
 * Runs an endless hourly loop that, once per clock hour, reloads every saved report schedule,
 * decides which are due, and queues a report job for each due one through runNow. A schedule is
 * due when its hour matches the current hour. For weekly timeframes the weekday must also match,
 * and for monthly ones the day of the month. After the schedules, checkSchedules may queue one
 * built-in weekly "Otherwise" report, of the type given by getTopNonCatWebSitesIndex, on the
 * configured day and hour. runNow and checkSchedules both read whichever schedule ScheduleUtils
 * currently has selected, so each selects by index before reading. runNow keeps the computed time
 * range in static fields, which every instance shares.
 */
package unnamed;

import java.util.Calendar;
import java.util.List;

import wc.cf.server.cfsCfgMaster;
import wc.cf.server.cfsJobRequestData;
import wc.utils.array.array;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.timeframes.filter.TimeframeFilter;
import wc.utils.timeframes.timeframesData;
import wc.utils.utilProperties;
import wc.utils.utilReportTypes;

public class SchedulerThread implements Runnable {
    
    private static String logSource = "cfsSchedulerThread";
    
    //  Config File.
    public cfsCfgMaster config = null;
    
    private ReportRequestThread jobRequest = null;
    
    public static final String NEWLINE = "\r\n";
    public static final int MINUTE_SECONDS = 60;
    
    public String statusMessage = "";
    
    /**
     * Static, so shared by all instances and overwritten on each runNow call; filled from
     * timeframePeriodFor, or from the testing properties when both are set.
     */
    private static long rangeStartMillis = 0;
    private static long rangeStopMillis = 0;
    /**
     * Set only on the testing path of runNow, where each holds "[" plus the configured time text
     * before it is parsed.
     */
    private static String startTimeText = "";
    private static String stopTimeText = "";
    private static String startDateText = "";
    private static String stopDateText = "";
    
    // TODO: why are these static?
    private static String scheduledStartDate = "";
    private static String scheduledStopDate = "";
    private static String scheduledStartTime = "";
    private static String scheduledStopTime = "";
    
    /**
     * Holds the id that jobQueue.enqueue returned for the most recently queued request, from
     * either runNow or the Otherwise report.
     */
    private int lastJobId = -1;
    
    /**
     * Static reference handed to ScheduleUtils.loadAllSchedules on every check.
     */
    public static SchedulerThread instance = null;
    
    /**
     * Starts at -1, which no hour of the day (0 to 23) can equal, so the first call to
     * checkSchedules always runs.
     */
    private int lastCheckedHour = -1;

    public SchedulerThread(cfsCfgMaster config) {
        this.config = config;
    }

    // execute scheduler
    @Override
    public void run() {

        final String methodName = "run";
        // Takes token 2 of the current thread name split on "-" and renames the thread
        // "scheduler-" plus that token.
        String id = StringUtil.getTokenIndex(Thread.currentThread().getName(), "-", 2);
        Thread.currentThread().setName("scheduler-" + id);
        
        // Never exits. An exception from a check is logged and the thread still sleeps to the next
        // hour, so one failing pass does not stop scheduling.
        while (true) {
            try {
                
                checkSchedules();
                
                waitUntilNextHour();
            } catch (Exception e) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perrStackTrace(logSource, methodName, e);
                }
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(logSource, methodName, "caught exception. allow thread to keep running.");
                }
                
                waitUntilNextHour();
            }
        }
    }

    /**
    Sleep until five seconds past the start of the next hour.
    */
    public void waitUntilNextHour() {
        
        final String methodName = "waitUntilNextHour";
        
        try {
            
            long sleepTime;
            long nowMillis;
            
            // Uses the default time zone, the same zone the hour-of-day comparisons in
            // checkSchedules are made against.
            Calendar cal = Calendar.getInstance();

            nowMillis = DateUtil.nowMillis();
            // Adding one hour and then zeroing minutes and seconds gives the start of the next
            // hour, whatever the current minute.
            long nextHourMillis = nowMillis + DateUtil.millisPerHour;

            // clear() also zeroes the milliseconds field, so the target is exactly HH:00:00.000.
            cal.clear();
            // Calendar months count from zero, hence the minus one on the month index.
            cal.set(
                    DateUtil.yearOf(nextHourMillis),
                    DateUtil.monthIndex(nextHourMillis) - 1,
                    DateUtil.dayOfMonth(nextHourMillis),
                    DateUtil.hourOfDay(nextHourMillis),
                    0,
                    0);
            // Example: at 10:37:20.000 the target is 11:00:00.000, so the sleep is 1,360,000 ms
            // plus 5000, or 1,365,000 ms, waking at 11:00:05.
            sleepTime = cal.getTime().getTime() - nowMillis + 5000;

            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(
                        logSource,
                        methodName,
                        "" + DateUtil.nowMillis() + ":" + DateUtil.formatDefaultLocaleDateTime(DateUtil.nowMillis())
                                + ":" + "sleep(" + sleepTime + " ms)," + "current+sleep(" + (nowMillis + sleepTime) + " ms)," + "current+sleep("
                                + DateUtil.formatDefaultLocaleDateTime(nowMillis + sleepTime) + ")");
            }
            
            SystemUtils.sleepAndLog (sleepTime);
            
            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(
                        logSource,
                        methodName,
                        "" + DateUtil.nowMillis() + ":" + DateUtil.formatDefaultLocaleDateTime(DateUtil.nowMillis()) + ":"
                                + "Waking Up->" + DateUtil.formatLongWithAmPm(DateUtil.nowMillis()));
            }
        } catch (Exception e) {
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(logSource, methodName, "Schedule was interrupted!");
            }
        }
    }
    
    /**
     * One pass of the scheduler: handles every loaded schedule in index order, then the Otherwise
     * report, then records the hour so the pass is not repeated within it.
     */
    public void checkSchedules () {
        
        final String methodName = "check";
        
        if (logging.getInstance().pmedReady()) {
            logging.getInstance().pmed(logSource, methodName, "currentHour(" + DateUtil.nowHourOfDay() + ")");
        }
        
        // Stops a second pass in the same hour, for example after an early wake-up from an
        // interrupted sleep, which would otherwise queue the same reports twice.
        if (lastCheckedHour == DateUtil.nowHourOfDay() ) {
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(logSource, methodName, "This hour is the same as the previous hour, we have alread done our check, lets just let it sleep again");
            }
            lastCheckedHour = DateUtil.nowHourOfDay();
            return;
        }
        
        boolean checkNotCategorized = true;
        // Loop through each of the schedules.
        ScheduleUtils.setCurrentVersion(cfsCfgMaster.licenseFeatures.loadMemorySettings(), "");
        ScheduleUtils.loadAllSchedules(config.getSchedulerDirectory(), instance);
        boolean topNonCatReportRanToday = false;
        for (int idx = 0; idx < ScheduleUtils.getScheduleCount(); idx++) {
            // All the ScheduleUtils getters below read the schedule selected here.
            ScheduleUtils.selectScheduleAt(idx);

            // Lets figure out if the schedule should run this hour!
            topNonCatReportRanToday = topNonCatReportRanToday || ((ScheduleUtils.getTypeOfReportIndexAsInt2() == utilReportTypes.getTopNonCatWebSitesIndex())
                    && ScheduleUtils.getOtherDeliveryValue().contains(config.getOtherwiseEmailAddress()));

            String freq = ScheduleUtils.getFrequencyValue();
            String hourText = ScheduleUtils.getHourValue();
            // The hour value holds an hour token and an AM/PM token, taken as tokens 1 and 2 of
            // the text split on spaces.
            String compareHourStr = StringUtil.getTokenIndex(hourText, " ", 1);
            String amPmStr = StringUtil.getTokenIndex(hourText, " ", 2);
            String monthlyStr = "N/A";
            // The timeframe entry for this frequency name decides whether a weekday, a day of the
            // month or neither applies. monthlyStr stays "N/A" when neither applies.
            timeframesData tsData = TimeframesRegistry.getInstance().getDataByName(freq);
            if (tsData.scheduleDayOfWeekGet()) {
                monthlyStr = ScheduleUtils.getWeeklyDayOfWeek();
            } else if (tsData.scheduleDayOfMonthGet()) {
                monthlyStr = ScheduleUtils.getMonthlyDayOfMonth();
            }
            // Example: an hour value of "3 PM" gives 15, and "12 AM" gives 0, which can then be
            // compared with the 24-hour clock.
            int compareHour = parseHour(compareHourStr, amPmStr);

            // Lets determine if this report is ready
            boolean reportReady = true;
            // Single-day timeframes only need the hour to match.
            if (tsData.isSingleDay()) {
                // A TESTING_ONLY property of "ignore" skips the hour check, so single-day
                // schedules run on every pass; weekly and monthly ones are unaffected.
                if (utilProperties.getPropValue("TESTING_ONLY", "scheduler.check", "ERROR").equals("ignore")) {
                    reportReady = true;
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(logSource, methodName, "IGNORING \"" + freq + "\" Hour Check for TESTING.");
                    }
                } else if (DateUtil.nowHourOfDay() != compareHour) {
                    reportReady = false;
                    if (logging.getInstance().pmedReady()) {
                        logging.getInstance().pmed(logSource, methodName, freq + ":Hour NOT= CurrentHour");
                    }
                }
            } else if (tsData.isWeekly()) {
                if (!DateUtil.nowWeekdayName().equals(monthlyStr)) {
                    reportReady = false;
                    if (logging.getInstance().pmedReady()) {
                        logging.getInstance().pmed(logSource, methodName,
                            freq + ":DayOfWeek(" + monthlyStr + ") != CurrentDayOfWeek(" + DateUtil.nowWeekdayName() + ")");
                    }
                } else if (DateUtil.nowHourOfDay() != compareHour) {
                    reportReady = false;
                    if (logging.getInstance().pmedReady()) {
                        logging.getInstance().pmed(logSource, methodName,
                                freq + ":Hour(" + compareHour + ") != CurrentHour(" + DateUtil.nowHourOfDay() + ")");
                    }
                }
            } else if (tsData.isMonthly()) {
                if (DateUtil.nowDayOfMonth() != DateFormatter2.parseInt(0, monthlyStr)) {
                    reportReady = false;
                    if (logging.getInstance().pmedReady()) {
                        logging.getInstance().pmed(logSource, methodName, freq + ":DayOfMonth(" + monthlyStr + ") != CurrentHour(" + DateUtil.nowDayOfMonth() + ")");
                    }
                } else if (DateUtil.nowHourOfDay() != compareHour) {
                    reportReady = false;
                    if (logging.getInstance().pmedReady()) {
                        logging.getInstance().pmed(logSource, methodName, freq + ":Hour(" + compareHour + ") != CurrentHour(" + DateUtil.nowHourOfDay() + ")");
                    }
                }
            } else {
                reportReady = false;
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(logSource, methodName, "ERROR:Unknown Frequency(" + freq + ")");
                }
            }

            if (!reportReady) {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance()
                            .pmin(logSource, methodName,
                                    "NOT READY:" + ScheduleUtils.getScheduleId(idx) + ":" + "scheduled(" + freq + "," + monthlyStr + "@" + compareHour
                                            + ")," + "current(" + DateUtil.nowDayOfMonth() + "," + DateUtil.nowWeekdayName() + ","
                                            + DateUtil.nowHourOfDay() + ")");
                }
            } else {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance()
                            .pmin(logSource, methodName,
                                    "READY:" + ScheduleUtils.getScheduleId(idx) + ":" + "scheduled(" + freq + "," + monthlyStr + "@" + compareHour
                                            + ")," + "current(" + DateUtil.nowDayOfMonth() + "," + DateUtil.nowWeekdayName() + ","
                                            + DateUtil.nowHourOfDay() + ")");
                }
                // Queues with requestNow false. runNow selects the same index again itself.
                runNow(Integer.valueOf(idx), false);

            }
        }
        // The conditions are tested in order, and the first one that holds ends the Otherwise
        // handling: program disabled, a schedule already covers it, this node is a secondary, or
        // the list check returns 3.
        if (!config.isOtherwiseEnabled()) {
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(logSource, methodName, "Otherwise program disabled.");
            }
        } else if (topNonCatReportRanToday) {
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(logSource, methodName, "Top Not Categorized report already being sent to sites@reports.example");
            }
        } else if (array.getInstance().isSecondary()) {
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(logSource, methodName, "Secondaries do not send Otherwise report");
            }
        } else {
            int ret = config.checkCategoryResolution();
            // Check if lists are up to date
            if (ret == 3) {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(logSource, methodName, "List error, do not run Otherwise report. (" + cfsCfgMaster.adminEmail + ")");
                }
            } else if (DateUtil.nowWeekdayName().equals(config.getOtherwiseDay()) && DateUtil.nowHourOfDay() == config.getOtherwiseHour()) {
                /**
                 * Create job request data. Used for organizing and feeding data to the job request
                 */
                cfsJobRequestData jrd = new cfsJobRequestData(JobLabels.reportLabel(), 2,
                        ReportRequestThread.typeReport());
                jrd.scheduledReportSet();
                jrd.jettyInterfaceSet();
                jrd.timeframeFilterSet(TimeframeFilterManager.getInstance().getDefaultFilter(TimeframeFilter.FilterType.REPORT));
                jrd.thresholdingForThisReportSet(CategoryConstants.getDisableLabel());
                jrd.logfileConfigurationSet("all");
                jrd.urlDetailsSet(1);
                jrd.identitySet("System");
                jrd.serverAliasNameSet(config.getServerAliasName());
                jrd.typeOfReportIndexSet(utilReportTypes.getTopNonCatWebSitesIndex());
                jrd.interactiveReportSet(false);
                jrd.idTypeSet(1);
                jrd.anonymousIdsSet(false);
                jrd.visitsForThisReportSet("true");
                jrd.selectedCategoriesSet("");
                jrd.selectedGroupsAdd("" + ListMatcher.getEnterpriseId());
                jrd.howToReceiveReportSet(ReportOptions.typeEmailUsers);
                jrd.otherEmailAddressSet(config.getOtherwiseEmailAddress());
                jrd.frequencySet("Last Week");

                // Nothing is queued when the request's start-to-stop window has no data. Imported
                // XML is checked when the server imports data, and raw logs otherwise.
                if (config.isImportingData() && cfsCfgMaster.xmgr.getXmlForTimeframe(jrd.startDateTimeGet(), jrd.stopDateTimeGet()).isEmpty()) {
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(
                                logSource,
                                methodName,
                                "No import data for Otherwise report (" + DateUtil.formatLongWithAmPm(jrd.startDateTimeGet()) + "-"
                                        + DateUtil.formatLongWithAmPm(jrd.stopDateTimeGet()) + ")");
                    }
                } else if (!config.isImportingData() && cfsCfgMaster.xmgr.getLogsForTimeframe(jrd.startDateTimeGet(), jrd.stopDateTimeGet()).isEmpty()) {
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(
                                logSource,
                                methodName,
                                "No raw log data for Otherwise report (" + DateUtil.formatLongWithAmPm(jrd.startDateTimeGet()) + "-"
                                        + DateUtil.formatLongWithAmPm(jrd.stopDateTimeGet()) + ")");
                    }
                } else {
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(
                                logSource,
                                methodName,
                                "" + jrd.frequencyGet() + ":" + "Otherwise program IS ready(" + DateUtil.nowHourOfDay() + "->" + jrd.isThresholdingForThisReportEnabled() + ","
                                        + jrd.identityGet() + "," + jrd.serverAliasNameGet() + "," + jrd.typeOfReportIndexGet() + "," + jrd.idTypeGet() + ","
                                        + jrd.anonymousIdsGet() + "," + jrd.urlDetailsGet() + "," + ")");
                    }
                    jrd.reportTypeNameSet(utilReportTypes.getReportTypeInEnglish(jrd.typeOfReportIndexGet()));
                    // Queued with requestNow false, the same as the scheduled reports in this
                    // pass.
                    lastJobId = jobQueue.getInstance().enqueue(jrd, false);
                }
            } else {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(logSource, methodName, "Otherwise program not ready. (" + config.getOtherwiseDay() + ", " + config.getOtherwiseHour() + ")");
                }
            }
        }
        // Recorded only when the pass finishes. If an exception ends the pass early, the hour is
        // not recorded.
        lastCheckedHour = DateUtil.nowHourOfDay();
    }

    /**
     * Runs the schedule at the given index by sending a report request to the job queue.
     *
     * @return the request that was queued, or null if none was queued
     */
    public cfsJobRequestData runNow(Integer schIndex, Boolean requestNow) {
        
        cfsJobRequestData jrd = null;
        
        ScheduleUtils.selectScheduleAt(schIndex.intValue());
        String scheduleFrequency = ScheduleUtils.getFrequencyValue();

        // The date and time tokens are split out only when both start and stop values are
        // non-empty. Otherwise the previous values stay.
        if (!ScheduleUtils.getStartTimeValue().equals("") && !ScheduleUtils.getStopTimeValue().equals("")) {
            scheduledStartDate = StringUtil.getTokenIndex(ScheduleUtils.getStartTimeValue(), " ", 1);
            scheduledStartTime = StringUtil.getTokenIndex(ScheduleUtils.getStartTimeValue(), " ", 2);
            scheduledStopDate = StringUtil.getTokenIndex(ScheduleUtils.getStopTimeValue(), " ", 1);
            scheduledStopTime = StringUtil.getTokenIndex(ScheduleUtils.getStopTimeValue(), " ", 2);
        }
        startDateText = "";
        stopDateText = "";

        // Element 0 is the range start and element 1 the range stop, in epoch milliseconds, for
        // the schedule's frequency.
        long[] range = DateUtil.timeframePeriodFor(scheduleFrequency);
        rangeStartMillis = range[0];
        rangeStopMillis = range[1];

        // The property key is "scheduler." plus the frequency name passed through
        // concatenateTokens and lowercased, with ".time.start" or ".time.stop" added. Both keys
        // must be present for the override to apply.
        String testStartTime = utilProperties.getPropValue("TESTING_ONLY", "scheduler." + StringUtil.concatenateTokens(scheduleFrequency, " ").toLowerCase() + ".time.start", "ERROR");
        String testStopTime  = utilProperties.getPropValue("TESTING_ONLY", "scheduler." + StringUtil.concatenateTokens(scheduleFrequency, " ").toLowerCase() + ".time.stop" , "ERROR");
        if (!testStartTime.equals("ERROR") && !testStopTime.equals("ERROR")) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(logSource, "runNow", "Using TESTING start time(" + testStartTime + ")");
            }
            // The "[" is added in front of the text before parseApacheLogDate reads it as an
            // Apache log timestamp.
            startTimeText = "[" + testStartTime;
            rangeStartMillis = DateUtil.parseApacheLogDate(startTimeText);

            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(logSource, "runNow", "Using TESTING stop time(" + testStopTime + ")");
            }
            stopTimeText = "[" + testStopTime;
            rangeStopMillis = DateUtil.parseApacheLogDate(stopTimeText);
            // Switching to "customtimeframe" makes the request carry these explicit start and stop
            // times further down.
            scheduleFrequency = "customtimeframe";

        }

        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(logSource, "runNow", "OK: Lets send this request to the job queue.");
        }

        // A start equal to the stop counts as an error too, so zero-length ranges are never
        // queued.
        if (rangeStartMillis >= rangeStopMillis) {
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(logSource, "runNow", "ERROR: Start Time cannot be greater than Stop Time.");
            }
        } else {
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(logSource, "runNow", "Ready to send request to the job queue.");
            }

            // send request to the job queue.
            if (ReportOptions.isWaitType(DateFormatter2.parseInt(0, ScheduleUtils.getReportDeliveryValue()))
                    && config.getEmailAddressAdministratorTo().equals(Defaults.NO_ADMIN_EMAIL) | config.getEmailServer().equals(Defaults.NO_EMAIL_SERVER)) {
                if (config.getEmailAddressAdministratorTo().equals(Defaults.NO_ADMIN_EMAIL)) {
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(logSource, "runNow", "ERROR:Unable to run Scheduled Reports:No Email Server is configured!");
                    }
                } else if (config.getEmailServer().equals(Defaults.NO_EMAIL_SERVER)) {
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(logSource, "runNow", "ERROR:Unable to run Scheduled Reports:No Email Server is configured!");
                    }
                }

            } else {
                /**
                 * Create job request data. Used for organizing and feeding data to the job request
                 */
                jrd = new cfsJobRequestData(JobLabels.reportLabel(), 2, ReportRequestThread.typeReport());
                jrd.scheduledReportSet();

                String jettyInterfaceValue = ScheduleUtils.getJettyInterfaceValue();
                // new Boolean(String) is true only for "true", ignoring case. So the Jetty
                // interface is set for "true", for null and for the text "null", but not for
                // "false" or "".
                if (jettyInterfaceValue == null || jettyInterfaceValue.equalsIgnoreCase("null") || new Boolean(jettyInterfaceValue).booleanValue()) {
                    jrd.jettyInterfaceSet();
                }

                jrd.timeframeFilterSet(TimeframeFilterManager.getInstance()
                        .findReportingFilter(ScheduleUtils.getTimeframeFilterValue()));
                jrd.thresholdingForThisReportSet(ScheduleUtils.getThresholdingValue());
                jrd.logfileConfigurationSet(ScheduleUtils.getLogfileConfigurationValue());
                jrd.urlDetailsSet(ScheduleUtils.getUrlDetailsValue());
                jrd.identitySet(ScheduleUtils.getIdentityValue());
                jrd.serverAliasNameSet(config.getServerAliasName());
                jrd.typeOfReportIndexSet(DateFormatter2.parseInt(0, ScheduleUtils.getTypeOfReportIndexValue()));
                // An interactive report is requested only when the schedule asks for one and the
                // server is importing data.
                jrd.interactiveReportSet(ScheduleUtils.isInteractive2() && config.isImportingData());
                jrd.idTypeSet(ScheduleUtils.getIdTypeIndexAsInt());

                // IDs stay non-anonymous when the presentation value is "0" or the schedule is
                // interactive. Every other case anonymizes them.
                if (ScheduleUtils.getIdPresentationValue().equals("0") || ScheduleUtils.isInteractive2() ) {
                    jrd.anonymousIdsSet(false);
                } else {
                    jrd.anonymousIdsSet(true);
                }
                
                jrd.visitsForThisReportSet(ScheduleUtils.getHitsOrVisitsTypeIndex());
                jrd.selectedGroupsSet(ScheduleUtils.getGroups());
                List<String> idList = ScheduleUtils.getIds();
                // Each saved ID path is turned into its resolved form before it is added.
                for (String idPath : idList ) {
                    jrd.selectedIdsAdd(cfsCfgMaster.resolvePath(idPath));
                }
                jrd.selectedCategoriesSet(ScheduleUtils.getCategories());
                jrd.setSelectedUrls(ScheduleUtils.getUrls());
                jrd.howToReceiveReportSet(DateFormatter2.parseInt(0, ScheduleUtils.getReportDeliveryValue()));
                jrd.deliveryFormatSet(ScheduleUtils.getOutputFormat());
                jrd.reportTemplateSet(ScheduleUtils.getReportTemplate());
                jrd.classificationPolicyNameSet(ScheduleUtils.getClassificationPolicy());
                jrd.identityEmailAddressSet(null);
                // The configured save directory is the default. A save-groups delivery with an
                // other-delivery value replaces it below, so this order must stay.
                jrd.identitySaveDirectorySet(config.getSaveReportDirectory());

                String otherDelivery = ScheduleUtils.getOtherDeliveryValue();
                if (otherDelivery != null && !otherDelivery.equals("")) {
                    if (ReportOptions.isEmailUsersType(DateFormatter2.parseInt(0, ScheduleUtils.getReportDeliveryValue()))) {
                        jrd.otherEmailAddressSet(otherDelivery);
                    } else if (ReportOptions.isSaveGroupsType(DateFormatter2.parseInt(0, ScheduleUtils.getReportDeliveryValue()))) {
                        jrd.identitySaveDirectorySet(otherDelivery);
                    }
                }

                jrd.frequencySet(scheduleFrequency);

                // Only the custom timeframe carries explicit times; the request is given no start
                // or stop for other frequencies.
                if (scheduleFrequency.equals("customtimeframe")) {
                    jrd.startDateTimeSet(rangeStartMillis);
                    jrd.stopDateTimeSet(rangeStopMillis);
                }
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(
                            logSource,
                            "runNow",
                            "" + ScheduleUtils.getScheduleId(schIndex.intValue()) + ":" + scheduleFrequency + ":" + "schedule IS ready("
                                    + DateUtil.nowHourOfDay() + "->" + jrd.isThresholdingForThisReportEnabled() + "," + jrd.identityGet() + "," + jrd.serverAliasNameGet() + ","
                                    + jrd.typeOfReportIndexGet() + "," + jrd.idTypeGet() + "," + jrd.anonymousIdsGet() + "," + jrd.urlDetailsGet() + "," + ")");
                }
                if (config == null) {
                    if (logging.getInstance().pmedReady()) {
                        logging.getInstance().pmed(logSource, "runNow", "this.cfg IS NULL");
                    }
                }

                if (jobRequest == null) {
                    if (logging.getInstance().pmedReady()) {
                        logging.getInstance().pmed(logSource, "runNow", "this.jr IS NULL");
                    }
                }
                
                jrd.reportTypeNameSet(utilReportTypes.getReportTypeInEnglish(jrd.typeOfReportIndexGet()));

                // requestNow is passed through to enqueue; checkSchedules always passes false.
                lastJobId = jobQueue.getInstance().enqueue(jrd, requestNow);
            }
        }
        return jrd;
    }

    /**
     * Converts a 12-hour clock value to 24-hour: 12 AM gives 0, 1 to 11 AM are unchanged, 12 PM
     * stays 12, and 1 to 11 PM add 12 (5 PM gives 17). Any marker other than the AM label,
     * including an empty one, is treated as PM.
     */
    private int parseHour(String compareHourStr, String amPmStr) {
        int compareHour = 0;

        compareHour = DateFormatter2.parseInt(0, compareHourStr);
        if (amPmStr.equals(DateUtil.amLabel)) {
            if (compareHour == 12) {
                compareHour = 0;
            }
        } else {
            if (compareHour != 12) {
                compareHour += 12;
            }
        }
        return compareHour;
    }
}
