package unnamed;

import java.util.Calendar;

import wc.cf.server.cfsCfgMaster;
import wc.cf.server.cfsJobRequestData;
import wc.utils.array.array;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.timeframes.filter.TimeframeFilter;
import wc.utils.timeframes.timeframesData;
import wc.utils.utilProperties;
import wc.utils.utilReportTypes;

/**
 * Runs forever on its own thread. Once an hour it reloads every schedule, queues those that are
 * due this hour, and may queue the weekly Otherwise report.
 */
public class SchedulerThread implements Runnable {
    
    private static String logSource = "cfsSchedulerThread";
    
    //  Config File.
    public cfsCfgMaster config = null;
    
    private ReportRequestThread jobRequest = null;
    
    public static final String NEWLINE = "\r\n";
    public static final int MINUTE_SECONDS = 60;
    
    public String statusMessage = "";
    
    private static long rangeStartMillis = 0;
    private static long rangeStopMillis = 0;
    private static String startTimeText = "";
    private static String stopTimeText = "";
    private static String startDateText = "";
    private static String stopDateText = "";
    
    // TODO: why are these static?
    private static String scheduledStartDate = "";
    private static String scheduledStopDate = "";
    private static String scheduledStartTime = "";
    private static String scheduledStopTime = "";
    
    private int lastJobId = -1;
    
    public static SchedulerThread instance = null;
    
    private int lastCheckedHour = -1;

    public SchedulerThread(cfsCfgMaster config) {
        this.config = config;
    }

    // execute scheduler
    @Override
    public void run() {

        final String methodName = "run";
        // Keeps the third "-" token of the thread's existing name, so the renamed thread keeps the
        // same number.
        String id = StringUtils.getTokenIndex(Thread.currentThread().getName(), "-", 2);
        Thread.currentThread().setName("scheduler-" + id);
        
        // Exceptions are caught inside the loop, so a failure in one hourly pass never ends the
        // thread. It is logged, and the thread waits for the next hour.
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
            
            Calendar cal = Calendar.getInstance();

            nowMillis = DateTimeUtils.nowMillis();
            long nextHourMillis = nowMillis + DateTimeUtils.millisPerHour;

            // clear() drops the current minutes, seconds and milliseconds so that only the fields
            // set below count.
            cal.clear();
            // The month is passed as monthIndex - 1 because Calendar months are zero-based.
            cal.set(
                    DateTimeUtils.yearOf(nextHourMillis),
                    DateTimeUtils.monthIndex(nextHourMillis) - 1,
                    DateTimeUtils.dayOfMonth(nextHourMillis),
                    DateTimeUtils.hourOfDay(nextHourMillis),
                    0,
                    0);
            // Target is five seconds past the top of the next hour. At 14:37:20 the next hour is
            // 15:00:00, so the sleep is 22m40s plus 5000 ms. The margin makes the wake-up land
            // inside the new hour rather than just before it.
            sleepTime = cal.getTime().getTime() - nowMillis + 5000;

            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(
                        logSource,
                        methodName,
                        "" + DateTimeUtils.nowMillis() + ":" + DateTimeUtils.formatDefaultLocaleDateTime(DateTimeUtils.nowMillis())
                                + ":" + "sleep(" + sleepTime + " ms)," + "current+sleep(" + (nowMillis + sleepTime) + " ms)," + "current+sleep("
                                + DateTimeUtils.formatDefaultLocaleDateTime(nowMillis + sleepTime) + ")");
            }
            
            SystemUtils.sleepAndLog (sleepTime);
            
            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(
                        logSource,
                        methodName,
                        "" + DateTimeUtils.nowMillis() + ":" + DateTimeUtils.formatDefaultLocaleDateTime(DateTimeUtils.nowMillis()) + ":"
                                + "Waking Up->" + DateTimeUtils.formatLongWithAmPm(DateTimeUtils.nowMillis()));
            }
        } catch (Exception e) {
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(logSource, methodName, "Schedule was interrupted!");
            }
        }
    }
    
    public void checkSchedules () {
        
        final String methodName = "check";
        
        if (logging.getInstance().pmedReady()) {
            logging.getInstance().pmed(logSource, methodName, "currentHour(" + DateTimeUtils.nowHourOfDay() + ")");
        }
        
        // Guards against running a schedule twice in one hour. A sleep that ends early, or an
        // exception followed by an immediate retry, can bring the thread back within the same
        // hour.
        if (lastCheckedHour == DateTimeUtils.nowHourOfDay() ) {
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(logSource, methodName, "This hour is the same as the previous hour, we have alread done our check, lets just let it sleep again");
            }
            lastCheckedHour = DateTimeUtils.nowHourOfDay();
            return;
        }
        
        boolean checkNotCategorized = true;
        // Loop through each of the schedules.
        ScheduleManager.setCurrentVersion(cfsCfgMaster.licenseFeatures.loadMemorySettings(), "");
        ScheduleManager.loadAllSchedules(config.getSchedulerDirectory(), instance);
        boolean topNonCatReportRanToday = false;
        for (int idx = 0; idx < ScheduleManager.getScheduleCount(); idx++) {
            ScheduleManager.selectScheduleAt(idx);

            // Lets figure out if the schedule should run this hour!
            topNonCatReportRanToday = topNonCatReportRanToday || ((ScheduleManager.getTypeOfReportIndexAsInt2() == utilReportTypes.getTopNonCatWebSitesIndex())
                    && ScheduleManager.getOtherDeliveryValue().contains(config.getOtherwiseEmailAddress()));

            String freq = ScheduleManager.getFrequencyValue();
            String hourText = ScheduleManager.getHourValue();
            String compareHourStr = StringUtils.getTokenIndex(hourText, " ", 1);
            String amPmStr = StringUtils.getTokenIndex(hourText, " ", 2);
            String monthlyStr = "N/A";
            timeframesData tsData = TimeframesRegistry.getInstance().getDataByName(freq);
            if (tsData.scheduleDayOfWeekGet()) {
                monthlyStr = ScheduleManager.getWeeklyDayOfWeek();
            } else if (tsData.scheduleDayOfMonthGet()) {
                monthlyStr = ScheduleManager.getMonthlyDayOfMonth();
            }
            // The hour is converted to 24-hour form so it can be compared with nowHourOfDay().
            int compareHour = parseHour(compareHourStr, amPmStr);

            // Lets determine if this report is ready
            boolean reportReady = true;
            if (tsData.isSingleDay()) {
                // A TESTING_ONLY property with the value "ignore" bypasses the hour check for
                // single-day schedules only. Weekly and monthly schedules still check both day and
                // hour.
                if (utilProperties.getPropValue("TESTING_ONLY", "scheduler.check", "ERROR").equals("ignore")) {
                    reportReady = true;
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(logSource, methodName, "IGNORING \"" + freq + "\" Hour Check for TESTING.");
                    }
                } else if (DateTimeUtils.nowHourOfDay() != compareHour) {
                    reportReady = false;
                    if (logging.getInstance().pmedReady()) {
                        logging.getInstance().pmed(logSource, methodName, freq + ":Hour NOT= CurrentHour");
                    }
                }
            } else if (tsData.isWeekly()) {
                if (!DateTimeUtils.nowWeekdayName().equals(monthlyStr)) {
                    reportReady = false;
                    if (logging.getInstance().pmedReady()) {
                        logging.getInstance().pmed(logSource, methodName,
                            freq + ":DayOfWeek(" + monthlyStr + ") != CurrentDayOfWeek(" + DateTimeUtils.nowWeekdayName() + ")");
                    }
                } else if (DateTimeUtils.nowHourOfDay() != compareHour) {
                    reportReady = false;
                    if (logging.getInstance().pmedReady()) {
                        logging.getInstance().pmed(logSource, methodName,
                                freq + ":Hour(" + compareHour + ") != CurrentHour(" + DateTimeUtils.nowHourOfDay() + ")");
                    }
                }
            } else if (tsData.isMonthly()) {
                // A day-of-month that does not parse becomes 0, which never matches today, so that
                // schedule never runs.
                if (DateTimeUtils.nowDayOfMonth() != MathUtil.parseInt(0, monthlyStr)) {
                    reportReady = false;
                    if (logging.getInstance().pmedReady()) {
                        logging.getInstance().pmed(logSource, methodName, freq + ":DayOfMonth(" + monthlyStr + ") != CurrentHour(" + DateTimeUtils.nowDayOfMonth() + ")");
                    }
                } else if (DateTimeUtils.nowHourOfDay() != compareHour) {
                    reportReady = false;
                    if (logging.getInstance().pmedReady()) {
                        logging.getInstance().pmed(logSource, methodName, freq + ":Hour(" + compareHour + ") != CurrentHour(" + DateTimeUtils.nowHourOfDay() + ")");
                    }
                }
            } else {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(logSource, methodName, "ERROR:Unknown Frequency(" + freq + ")");
                }
            }

            if (!reportReady) {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance()
                            .pmin(logSource, methodName,
                                    "NOT READY:" + ScheduleManager.getScheduleId(idx) + ":" + "scheduled(" + freq + "," + monthlyStr + "@" + compareHour
                                            + ")," + "current(" + DateTimeUtils.nowDayOfMonth() + "," + DateTimeUtils.nowWeekdayName() + ","
                                            + DateTimeUtils.nowHourOfDay() + ")");
                }
            } else {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance()
                            .pmin(logSource, methodName,
                                    "READY:" + ScheduleManager.getScheduleId(idx) + ":" + "scheduled(" + freq + "," + monthlyStr + "@" + compareHour
                                            + ")," + "current(" + DateTimeUtils.nowDayOfMonth() + "," + DateTimeUtils.nowWeekdayName() + ","
                                            + DateTimeUtils.nowHourOfDay() + ")");
                }
                // Queued with requestNow false. Scheduled runs are not marked as immediate
                // requests.
                runNow(Integer.valueOf(idx), false);

            }
        }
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
            } else if (DateTimeUtils.nowWeekdayName().equals(config.getOtherwiseDay()) && DateTimeUtils.nowHourOfDay() == config.getOtherwiseHour()) {
                /**
                 * Create job request data. Used for organizing and feeding data to the job request
                 */
                cfsJobRequestData jrd = new cfsJobRequestData(JobLabels.reportLabel(), 2,
                        ReportRequestThread.typeReport());
                jrd.scheduledReportSet();
                jrd.jettyInterfaceSet();
                jrd.timeframeFilterSet(TimeframeFilterRegistry.getInstance().getDefaultFilter(TimeframeFilter.FilterType.REPORT));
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
                jrd.selectedGroupsAdd("" + GaiDirectInterface.getEnterpriseId());
                jrd.howToReceiveReportSet(ReportOptions.typeEmailUsers);
                jrd.otherEmailAddressSet(config.getOtherwiseEmailAddress());
                jrd.frequencySet("Last Week");

                // The report is queued only if the source it will read from has data for the
                // report's start-to-stop range: imported XML when importing, raw logs otherwise.
                // Without that data an empty report would be sent.
                if (config.isImportingData() && cfsCfgMaster.xmgr.getXmlForTimeframe(jrd.startDateTimeGet(), jrd.stopDateTimeGet()).isEmpty()) {
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(
                                logSource,
                                methodName,
                                "No import data for Otherwise report (" + DateTimeUtils.formatLongWithAmPm(jrd.startDateTimeGet()) + "-"
                                        + DateTimeUtils.formatLongWithAmPm(jrd.stopDateTimeGet()) + ")");
                    }
                } else if (!config.isImportingData() && cfsCfgMaster.xmgr.getLogsForTimeframe(jrd.startDateTimeGet(), jrd.stopDateTimeGet()).isEmpty()) {
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(
                                logSource,
                                methodName,
                                "No raw log data for Otherwise report (" + DateTimeUtils.formatLongWithAmPm(jrd.startDateTimeGet()) + "-"
                                        + DateTimeUtils.formatLongWithAmPm(jrd.stopDateTimeGet()) + ")");
                    }
                } else {
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(
                                logSource,
                                methodName,
                                "" + jrd.frequencyGet() + ":" + "Otherwise program IS ready(" + DateTimeUtils.nowHourOfDay() + "->" + jrd.isThresholdingForThisReportEnabled() + ","
                                        + jrd.identityGet() + "," + jrd.serverAliasNameGet() + "," + jrd.typeOfReportIndexGet() + "," + jrd.idTypeGet() + ","
                                        + jrd.anonymousIdsGet() + "," + jrd.urlDetailsGet() + "," + ")");
                    }
                    jrd.reportTypeNameSet(utilReportTypes.getReportTypeInEnglish(jrd.typeOfReportIndexGet()));
                    // lastJobId keeps only the id of the most recently queued job. Each enqueue
                    // overwrites it.
                    lastJobId = jobQueue.getInstance().enqueue(jrd, false);
                }
            } else {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(logSource, methodName, "Otherwise program not ready. (" + config.getOtherwiseDay() + ", " + config.getOtherwiseHour() + ")");
                }
            }
        }
        // Recorded only after the whole pass has finished. If an exception is thrown partway
        // through, the same hour can be checked again on the next pass.
        lastCheckedHour = DateTimeUtils.nowHourOfDay();
    }

    /**
     * Runs the schedule at the given index by sending a report request to the job queue.
     *
     * @return the request that was queued, or null if none was queued
     */
    public cfsJobRequestData runNow(Integer schIndex, Boolean requestNow) {
        
        cfsJobRequestData jrd = null;
        
        ScheduleManager.selectScheduleAt(schIndex.intValue());
        String scheduleFrequency = ScheduleManager.getFrequencyValue();

        // These static fields keep their previous values when this schedule has no start or stop
        // time, and all instances share them.
        if (!ScheduleManager.getStartTimeValue().equals("") && !ScheduleManager.getStopTimeValue().equals("")) {
            scheduledStartDate = StringUtils.getTokenIndex(ScheduleManager.getStartTimeValue(), " ", 1);
            scheduledStartTime = StringUtils.getTokenIndex(ScheduleManager.getStartTimeValue(), " ", 2);
            scheduledStopDate = StringUtils.getTokenIndex(ScheduleManager.getStopTimeValue(), " ", 1);
            scheduledStopTime = StringUtils.getTokenIndex(ScheduleManager.getStopTimeValue(), " ", 2);
        }
        startDateText = "";
        stopDateText = "";

        // Index 0 is the start and index 1 is the stop of the period, both in milliseconds.
        long[] range = DateTimeUtils.timeframePeriodFor(scheduleFrequency);
        rangeStartMillis = range[0];
        rangeStopMillis = range[1];

        String testStartTime = utilProperties.getPropValue("TESTING_ONLY", "scheduler." + StringUtils.concatenateTokens(scheduleFrequency, " ").toLowerCase() + ".time.start", "ERROR");
        String testStopTime  = utilProperties.getPropValue("TESTING_ONLY", "scheduler." + StringUtils.concatenateTokens(scheduleFrequency, " ").toLowerCase() + ".time.stop" , "ERROR");
        // Both TESTING_ONLY properties have to be present. The property key is built from the
        // lower-cased frequency tokens. The values are parsed as an Apache log date, which is why
        // "[" is added in front. The frequency then becomes "customtimeframe", so the explicit
        // range is carried on the request.
        if (!testStartTime.equals("ERROR") && !testStopTime.equals("ERROR")) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(logSource, "runNow", "Using TESTING start time(" + testStartTime + ")");
            }
            startTimeText = "[" + testStartTime;
            rangeStartMillis = DateTimeUtils.parseApacheLogDate(startTimeText);

            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(logSource, "runNow", "Using TESTING stop time(" + testStopTime + ")");
            }
            stopTimeText = "[" + testStopTime;
            rangeStopMillis = DateTimeUtils.parseApacheLogDate(stopTimeText);
            scheduleFrequency = "customtimeframe";

        }

        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(logSource, "runNow", "OK: Lets send this request to the job queue.");
        }

        // An empty range, where start equals stop, is rejected along with an inverted one.
        if (rangeStartMillis >= rangeStopMillis) {
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(logSource, "runNow", "ERROR: Start Time cannot be greater than Stop Time.");
            }
        } else {
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(logSource, "runNow", "Ready to send request to the job queue.");
            }

            // send request to the job queue.
            if (ReportOptions.isWaitType(MathUtil.parseInt(0, ScheduleManager.getReportDeliveryValue()))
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

                String jettyInterfaceValue = ScheduleManager.getJettyInterfaceValue();
                // A missing value, the text "null", or "true" in any case all enable the Jetty
                // interface. Any other text leaves it off.
                if (jettyInterfaceValue == null || jettyInterfaceValue.equalsIgnoreCase("null") || new Boolean(jettyInterfaceValue).booleanValue()) {
                    jrd.jettyInterfaceSet();
                }

                jrd.timeframeFilterSet(TimeframeFilterRegistry.getInstance()
                        .findReportingFilter(ScheduleManager.getTimeframeFilterValue()));
                jrd.thresholdingForThisReportSet(ScheduleManager.getThresholdingValue());
                jrd.logfileConfigurationSet(ScheduleManager.getLogfileConfigurationValue());
                jrd.urlDetailsSet(ScheduleManager.getUrlDetailsValue());
                jrd.identitySet(ScheduleManager.getIdentityValue());
                jrd.serverAliasNameSet(config.getServerAliasName());
                jrd.typeOfReportIndexSet(MathUtil.parseInt(0, ScheduleManager.getTypeOfReportIndexValue()));
                jrd.interactiveReportSet(ScheduleManager.isInteractive2() && config.isImportingData());
                jrd.idTypeSet(ScheduleManager.getIdTypeIndexAsInt());

                // Interactive reports never use anonymous ids. Otherwise ids are anonymous unless
                // the presentation value is "0".
                if (ScheduleManager.getIdPresentationValue().equals("0") || ScheduleManager.isInteractive2() ) {
                    jrd.anonymousIdsSet(false);
                } else {
                    jrd.anonymousIdsSet(true);
                }
                
                jrd.visitsForThisReportSet(ScheduleManager.getHitsOrVisitsTypeIndex());
                jrd.selectedGroupsSet(ScheduleManager.getGroups());
                String idList[] = ScheduleManager.getIds();
                for (String idPath : idList ) {
                    jrd.selectedIdsAdd(cfsCfgMaster.resolvePath(idPath));
                }
                jrd.selectedCategoriesSet(ScheduleManager.getCategories());
                jrd.setSelectedUrls(ScheduleManager.getUrls());
                jrd.howToReceiveReportSet(MathUtil.parseInt(0, ScheduleManager.getReportDeliveryValue()));
                jrd.deliveryFormatSet(ScheduleManager.getOutputFormat());
                jrd.reportTemplateSet(ScheduleManager.getReportTemplate());
                jrd.classificationPolicyNameSet(ScheduleManager.getClassificationPolicy());
                jrd.identityEmailAddressSet(null);
                jrd.identitySaveDirectorySet(config.getSaveReportDirectory());

                String otherDelivery = ScheduleManager.getOtherDeliveryValue();
                // The extra delivery target means different things by delivery type: email
                // addresses for email-users delivery, or a save directory for save-groups
                // delivery. For any other type it is ignored.
                if (otherDelivery != null && !otherDelivery.equals("")) {
                    if (ReportOptions.isEmailUsersType(MathUtil.parseInt(0, ScheduleManager.getReportDeliveryValue()))) {
                        jrd.otherEmailAddressSet(otherDelivery);
                    } else if (ReportOptions.isSaveGroupsType(MathUtil.parseInt(0, ScheduleManager.getReportDeliveryValue()))) {
                        jrd.identitySaveDirectorySet(otherDelivery);
                    }
                }

                jrd.frequencySet(scheduleFrequency);

                // Only custom timeframes carry explicit times. Other frequencies leave the start
                // and stop on the request unset here.
                if (scheduleFrequency.equals("customtimeframe")) {
                    jrd.startDateTimeSet(rangeStartMillis);
                    jrd.stopDateTimeSet(rangeStopMillis);
                }
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(
                            logSource,
                            "runNow",
                            "" + ScheduleManager.getScheduleId(schIndex.intValue()) + ":" + scheduleFrequency + ":" + "schedule IS ready("
                                    + DateTimeUtils.nowHourOfDay() + "->" + jrd.isThresholdingForThisReportEnabled() + "," + jrd.identityGet() + "," + jrd.serverAliasNameGet() + ","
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

                lastJobId = jobQueue.getInstance().enqueue(jrd, requestNow);
            }
        }
        return jrd;
    }

    /**
     * Converts 12-hour time to 0-23. For example 12 AM becomes 0, 12 PM stays 12, and 3 PM becomes
     * 15. Any label other than amLabel counts as PM, and an unparsable hour becomes 0 before that
     * adjustment.
     */
    private int parseHour(String compareHourStr, String amPmStr) {
        int compareHour = 0;

        compareHour = MathUtil.parseInt(0, compareHourStr);
        if (amPmStr.equals(DateTimeUtils.amLabel)) {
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
