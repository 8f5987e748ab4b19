/*
 * Keeps every scheduled-report config file in memory as a set of parallel static Vectors, one
 * element per file, plus a "current schedule" of single static fields that the schedule screens
 * read and change. loadAllSchedules resets everything, lists the files starting with "sched" in
 * one directory, orders them by the number in their names and passes each to loadSchedule, which
 * parses KEY=value lines and appends one value to every vector when the file is valid.
 * selectScheduleAt copies one entry into the current fields and storeScheduleAt copies them back.
 * buildScheduleContent turns the current fields into file text that addSchedule writes under a new
 * numbered name and saveCurrentSchedule writes under the current name. reset or loadAllSchedules
 * must run before any indexed call, because the vectors start as null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import wc.utils.logging.logging;
import wc.utils.timeframes.timeframesData;
import wc.utils.utilProductPaths;
import wc.utils.utilReportTypes;

/**
 * Every member is static, so all callers share one store of loaded schedules and one current
 * selection, and each method reads and writes those same fields.
 */
public class ScheduleUtils {
	// Logging
	private static String logSource = "cfsSchedulerData";

	// No scheduled reports message
	public static String emptyListMessage = "No Scheduled Reports";

	// Constants
	private static String keyValueSeparator = "=";

	// File naming
	private static String filePrefix = "sched";
	/**
	 * With filePrefix this gives names such as sched3.cfg; loadAllSchedules parses the number
	 * between prefix and extension to order files, and newScheduleFileName parses it to pick the
	 * next free number.
	 */
	private static String fileExtension = ".cfg";

	/**
	 * Internal form of TYPE_OF_ID_PRESENTATION: the file holds true or false, while the vectors
	 * and the current field hold these two strings; loadSchedule turns "true" into trueValue and
	 * any other value into falseValue, and buildScheduleContent writes false only for falseValue.
	 */
	static private String falseValue = "0";
	static private String trueValue = "1";

	// Valid keys
	private static String keyVersion = "VERSION";
	/**
	 * Keys are compared with equals against the first "="-separated token of each line in
	 * loadSchedule, and buildScheduleContent writes the same strings, so changing a key's spelling
	 * changes both reading and writing at once.
	 */
	private static String keyWhen = "WHEN";
	private static String keyWeeklyDayOfWeek = "WEEKLY_DAY_OF_WEEK";
	private static String keyMonthlyDayOfMonth = "MONTHLY_DAY_OF_MONTH";
	private static String keyHour = "HOUR";
	private static String keyTimeframeFilter = "TIMEFRAME_FILTER";
	private static String keyJettyInterface = "JETTY_INTERFACE";
	private static String keyIdentity = "IDENTITY";
	private static String keyServerAliasName = "SERVER_ALIAS_NAME";
	private static String keyReportDelivery = "REPORT_DELIVERY";
	private static String keyTypeOfReport = "TYPE_OF_REPORT";
	private static String keyStartTime = "START_TIME";
	private static String keyStopTime = "STOP_TIME";
	private static String keyIsInteractive = "IS_INTERACTIVE";
	private static String keyTypeOfId = "TYPE_OF_ID";
	private static String keyTypeOfIdPresentation = "TYPE_OF_ID_PRESENTATION";
	private static String keyId = "ID";
	private static String keyCategory = "CATEGORY";
	private static String keyUrl = "URL";
	private static String keyGroups = "GROUPS";
	private static String keyHitsOrVisits = "HITS_OR_VISITS";
	private static String keyThresholding = "THRESHOLDING";
	private static String keyLogfileConfiguration = "LOGFILE_CONFIGURATION";
	private static String keyUrlDetails = "URL_DETAILS";
	private static String keyAlias = "ALIAS";
	private static String keyOtherDelivery = "OTHER_DELIVERY";

	private static String keyOutputFormat = "OUTPUT_FORMAT";
	private static String keyReportTemplate = "REPORT_TEMPLATE";
	/**
	 * This key holds a space, not an underscore; the written line and the matched keyword use the
	 * same literal, so it round-trips unchanged.
	 */
	private static String keyClassificationPolicy = "CLASSIFICATION POLICY";

	/**
	 * Used to split and join the multi-value keys ID, GROUPS, CATEGORY and URL; for example ID=a|b
	 * is read as the list [a, b] and written back as a|b.
	 */
	public static String delimiter = "|"; // Delimiter between id lists

	// Vectors
	private static Vector fileNames = null;
	/**
	 * Element i of every one of these vectors belongs to the schedule whose path is element i of
	 * fileNames, so each add, remove or setElementAt must touch all of them to keep the indexes
	 * aligned. They stay null until reset runs.
	 */
	private static Vector versions = null;
	private static Vector frequencies = null;
	private static Vector weeklyDays = null;
	private static Vector monthlyDays = null;
	private static Vector hours = null;
	private static Vector timeframeFilters = null;
	private static Vector jettyInterfaces = null;
	private static Vector identities = null;
	private static Vector serverAliases = null;
	private static Vector reportDeliveryIndexes = null;
	private static Vector typeOfReportIndexes = null;
	private static Vector startTimes = null;
	private static Vector stopTimes = null;
	private static Vector idTypeIndexes = null;
	private static Vector interactiveFlags = null;
	private static Vector idPresentations = null;
	/**
	 * identityIdLists and identityGroupLists hold ArrayList objects, categorySets and urlSets hold
	 * Set objects; the indexed getters cast to those types.
	 */
	private static Vector identityIdLists = null;
	private static Vector categorySets = null;
	private static Vector urlSets = null;
	private static Vector identityGroupLists = null;
	private static Vector hitsOrVisitsIndexes = null;
	private static Vector thresholdings = null;
	private static Vector logfileConfigurations = null;
	private static Vector urlDetailsList = null;
	private static Vector idValues = null;
	private static Vector categoryNames = null;
	private static Vector otherDeliveries = null;

	// CURRENT SCHEDULE SELECTED DATA ELEMENTS

	private static String fileName = "";
	/**
	 * The current schedule: selectScheduleAt fills these from one vector index, the setters change
	 * them, and storeScheduleAt and buildScheduleContent read them back; reset restores the
	 * starting values shown.
	 */
	private static String version = "";
	private static String frequency = "";
	private static String weeklyDayOfWeek = "";
	private static String monthlyDayOfMonth = "";
	private static String hour = "";
	private static String timeframeFilter = "";
	/**
	 * Starts as "true", the same default loadSchedule uses when a file has no JETTY_INTERFACE
	 * line.
	 */
	private static String jettyInterface = "true";
	private static String identity = "";
	private static String serverAlias = "";
	private static String reportDelivery = "";
	private static String typeOfReportIndex = "";
	private static String startTime = "";
	private static String stopTime = "";
	private static String idTypeIndex = "";
	private static String isInteractive = "";
	private static String idPresentation = "";
	/**
	 * After selectScheduleAt these are the very list and set objects held in the vectors, so
	 * changing their contents changes the stored entry even before storeScheduleAt runs.
	 */
	private static List<String> ids = null;
	private static List<String> groups = null;
	private static Set<String> categories = null;
	private static Set<String> urls = null;
	private static String hitsOrVisitsTypeIndex = "";
	private static String thresholding = "";
	private static String logfileConfiguration = "";
	private static String urlDetails = "";
	private static String alias = "";
	private static String otherDelivery = "";

	// For utilities
	private static FileUtils scheduleFiles = new FileUtils();

	/**
	 * Empty until setCurrentVersion runs; buildScheduleContent writes it as VERSION, and
	 * addTypeOfReportIndex compares it with each file's VERSION while loading.
	 */
	private static String currentVersion = "";
	private static String currentBuild = "";

	/**
	 * Per-schedule REPORT_TEMPLATE and CLASSIFICATION POLICY values, kept aligned with the vectors
	 * above.
	 */
	private static Vector reportTemplates = null;
	private static Vector classificationPolicies = null;

	private static String outputFormat = "";
	private static String reportTemplate = "";
	private static String classificationPolicy = "";

	/**
	 * addTypeOfReportIndex and buildScheduleContent read currentVersion, so files loaded or
	 * written before this call see the empty string.
	 */
	public static void setCurrentVersion(String version, String build) {
		currentVersion = version;
		currentBuild = build;
	}

	/**
	 * Gives all 30 vectors new empty instances, which drops every loaded schedule, and sets the
	 * current fields back to their defaults.
	 */
	public static void reset() {
		fileNames = new Vector();
		versions = new Vector();
		frequencies = new Vector();
		weeklyDays = new Vector();
		monthlyDays = new Vector();
		hours = new Vector();
		timeframeFilters = new Vector();
		jettyInterfaces = new Vector();
		identities = new Vector();
		serverAliases = new Vector();
		reportDeliveryIndexes = new Vector();
		typeOfReportIndexes = new Vector();
		startTimes = new Vector();
		stopTimes = new Vector();
		idTypeIndexes = new Vector();
		interactiveFlags = new Vector();
		idPresentations = new Vector();
		identityIdLists = new Vector();
		categorySets = new Vector();
		urlSets = new Vector();
		identityGroupLists = new Vector();
		hitsOrVisitsIndexes = new Vector();
		thresholdings = new Vector();
		logfileConfigurations = new Vector();
		urlDetailsList = new Vector();
		idValues = new Vector();
		categoryNames = new Vector();
		otherDeliveries = new Vector();
		reportTemplates = new Vector();
		classificationPolicies = new Vector();

		setFileName("");
		setVersion("");
		setFrequency("");
		setWeeklyDayOfWeek("");
		setMonthlyDayOfMonth("");
		setHour("");
		setTimeframeFilter("");
		setJettyInterface("true");
		setIdentity("");
		setServerAlias("");
		setReportDelivery("");
		setTypeOfReportIndex("");
		setStartTimeValue("");
		setStopTimeValue("");
		setIdTypeIndex("");
		setIsInteractive("");
		setIdPresentation("");
		// Fresh ArrayList and HashSet objects, so a later storeScheduleAt stores objects of the
		// kinds that getIdentityIdsAt, getIdentityGroupsAt, getCategorySet and getUrlSet cast to.
		setIds(new ArrayList());
		setGroups(new ArrayList());
		setCategories(new HashSet<String>());
		setUrls(new HashSet<String>());
		setHitsOrVisitsTypeIndex("");
		setThresholding("");
		// "all" and "1" match loadSchedule's defaults for missing LOGFILE_CONFIGURATION and
		// URL_DETAILS lines, so a new schedule and a file without those lines hold the same
		// values.
		setLogfileConfiguration("all");
		setUrlDetails("1");
		setAlias("");
		setOtherDelivery("");
		setOutputFormat("");
		setReportTemplate("");
	}

	/**
	 * Parses one schedule file and, when it is valid, appends exactly one element to every vector.
	 * Blank lines and lines starting with # are skipped, unknown keys are logged and skipped, and
	 * a key that appears twice keeps its last value. A file that cannot be opened, or whose HOUR
	 * check fails, adds nothing, so the indexes of later files stay contiguous.
	 */
	public static void loadSchedule(String schedFileName, SchedulerThread thread) {
		// These locals hold the values used when a key is missing: empty strings, except
		// JETTY_INTERFACE "true", LOGFILE_CONFIGURATION "all" and URL_DETAILS "1". The day values
		// are collected in weeklyDayOfWeek2 and monthlyDayOfMonth2.
		String when = "";
		String hour = "";
		String weeklyDayOfWeek = "";
		String tf = "";
		String jsi = "true";
		String monthlyDayOfMonth = "";
		String version = "";
		String weeklyDayOfWeek2 = "";
		String monthlyDayOfMonth2 = "";
		String identity = "";
		String serverAliasName = "";
		String reportDeliveryIndex = "";
		String typeOfReportIndex = "";
		String startTime = "";
		String stopTime = "";
		String isInteractive = "";
		String idTypeIndex = "";
		String idPresentationCheck = "";
		String ids0 = "";
		String category0 = "";
		String url0 = "";
		String groups0 = "";
		String hitsOrVisits0 = "";
		String thresholding0 = "";
		String logfileConfig0 = "all";
		String urlDetails0 = "1";
		String alias0 = "";
		String otherDelivery0 = "";
		String outputFormat0 = "";
		String reportTemplate0 = "";
		String classificationPolicy0 = "";

		String temp = "";
		String hours = "";
		String minutes = "";
		String ampmDsgn = "";
		String keyword;
		String keyValue;
		String line;
		boolean okay = false;
		boolean inFileOkay = false;

		// Open the schedule file
		ConfigFile cfgFile = new ConfigFile(schedFileName);
		// Nothing is read unless the reader opens; otherwise okay stays false and the vectors are
		// left as they were.
		if (scheduleFiles.openBufferedReader(cfgFile)) {
			inFileOkay = true;
		} else {
			// An empty path and a path ending in the bare prefix "sched" fail without a log entry;
			// any other path that cannot be opened is logged as an error.
			if (cfgFile.getFilePath().equals("")) {
			} else {
				if (!cfgFile.getFilePath().endsWith(filePrefix)) {
					if (logging.getInstance().perrReady())
						logging.getInstance().perr(logSource, "getSchedule", "ERROR:Could not open " + filePrefix + " file(" + cfgFile.getFilePath() + ")");
				}
			}
		}

		if (inFileOkay) {
			okay = true;
			// readLine2 returning null ends the loop at end of file; okay turning false ends it
			// early, and the rest of the file is then ignored.
			line = scheduleFiles.readLine2(cfgFile);
			while (line != null && okay) {
				if (line.equals("")) {
				} else {
					if (!line.startsWith("#")) {
						keyword = StringUtil.getToken(line, keyValueSeparator, 1);
						keyValue = StringUtil.getToken(line, keyValueSeparator, 2);
						if (keyword.equals(getKeyWhen())) {
							// Frequency names pass through TimeframesRegistry.mapLegacyName, so
							// the stored frequency is the name that describeSchedule later looks
							// up with getDataByName.
							when = TimeframesRegistry.getInstance().mapLegacyName(keyValue);
						} else if (keyword.equals(getKeyHour())) {
							// HOUR is checked the moment it is read, against the WHEN value seen
							// so far, so WHEN must come earlier in the file, as
							// buildScheduleContent writes it; a file with no HOUR line never
							// reaches the check and is added with an empty hour.
							hour = keyValue;

							// When & Hour are part of the determination of valid
							// scheduled reports
							hours = StringUtil.getToken(hour, " ", 1);
							// The value is split on a space: "8 X" gives hours "8" and designation
							// "X", and check12HourTime then requires 8 to lie in 1..12 and X to
							// equal DateUtil.amLabel or pmLabel.
							ampmDsgn = StringUtil.getToken(hour, " ", 2);

							// Check hours information
							if ((when.equals("") | hour.equals(""))) {
								// Invalid scheduled report.
								if (logging.getInstance().pminReady()) {
									logging.getInstance().pmin(logSource, "getSchedule", schedFileName + ":THIS FILE IS NOT A VALID AUTO REPORT CONFIGURATION.");
								}
								// Setting okay to false both stops the read loop and keeps the
								// file out of the vectors.
								okay = false;
							} else if (!check12HourTime(hours, ampmDsgn)) {
								if (logging.getInstance().perrReady())
									logging.getInstance().perr(logSource, "getSchedule", schedFileName + ":ERROR Contains invalid value for keyword \"" + getKeyHour() + "\"");
								okay = false;
							}
						} else if (keyword.equals(getKeyVersion())) {
							version = keyValue;
						} else if (keyword.equals(getKeyWeeklyDayOfWeek())) {
							weeklyDayOfWeek2 = keyValue;
						} else if (keyword.equals(getKeyMonthlyDayOfMonth())) {
							monthlyDayOfMonth2 = keyValue;
						} else if (keyword.equals(getKeyIdentity())) {
							identity = keyValue;
						} else if (keyword.equals(getKeyTimeframeFilter())) {
							// The file names a reporting filter; what is stored is that filter's
							// getUid() turned into a string, so later displays show the uid rather
							// than the name.
							tf = TimeframeFilterManager.getInstance().findReportingFilter(keyValue).getUid() + "";
						} else if (keyword.equals(getKeyJettyInterface())) {
							jsi = keyValue;
						} else if (keyword.equals(getKeyTypeOfReport())) {
							typeOfReportIndex = keyValue;
						} else if (keyword.equals(getKeyReportDelivery())) {
							reportDeliveryIndex = keyValue;
						} else if (keyword.equals(getKeyServerAliasName())) {
							serverAliasName = keyValue;
						} else if (keyword.equals(getKeyStartTime())) {
							startTime = keyValue;
						} else if (keyword.equals(getKeyStopTime())) {
							stopTime = keyValue;
						} else if (keyword.equals(getKeyIsInteractive())) {
							isInteractive = keyValue;
						} else if (keyword.equals(getKeyTypeOfId())) {
							idTypeIndex = keyValue;
						} else if (keyword.equals(getKeyTypeOfIdPresentation())) {
							// Only the exact text "true" gives trueValue; "TRUE", "1" or any other
							// value gives falseValue.
							idPresentationCheck = falseValue;
							if (keyValue != null) {
								if (keyValue.equals("true")) {
									idPresentationCheck = trueValue;
								}
							}
						} else if (keyword.equals(getKeyId())) {
							ids0 = keyValue;
						} else if (keyword.equals(getKeyCategory())) {
							category0 = keyValue;
						} else if (keyword.equals(getKeyUrl())) {
							url0 = keyValue;
						} else if (keyword.equals(getKeyGroups())) {
							groups0 = keyValue;
						} else if (keyword.equals(getKeyHitsOrVisits())) {
							hitsOrVisits0 = keyValue;
						} else if (keyword.equals(getKeyThresholding())) {
							thresholding0 = keyValue;
						} else if (keyword.equals(getKeyLogfileConfiguration())) {
							logfileConfig0 = keyValue;
						} else if (keyword.equals(getKeyUrlDetails())) {
							urlDetails0 = keyValue;
						} else if (keyword.equals(getKeyAlias())) {
							alias0 = keyValue;
						} else if (keyword.equals(getKeyOtherDelivery())) {
							otherDelivery0 = keyValue;
						} else if (keyword.equals(getKeyOutputFormat())) {
							outputFormat0 = keyValue;
						} else if (keyword.equals(getKeyReportTemplate())) {
							reportTemplate0 = keyValue;
						} else if (keyword.equals(getKeyClassificationPolicy())) {
							classificationPolicy0 = keyValue;
						} else {
							// An unknown keyword does not invalidate the file; the line is logged
							// and parsing continues.
							if (logging.getInstance().perrReady())
								logging.getInstance().perr(logSource, "getSchedule", "ERROR:Invalid keyword(" + keyword + ")");
						}
					}
				}// end else
				line = scheduleFiles.readLine2(cfgFile);
			}// end while
			// A failed close is only logged; the values already read are still added when okay is
			// true.
			if (!scheduleFiles.closeBufferedReader(cfgFile)) {
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(logSource, "getSchedule", "ERROR:Could not close " + filePrefix + " file(" + cfgFile.getFilePath() + ")");
			}
		} // end if

		// Order matters here: addVersion must run before addTypeOfReportIndex, because that method
		// reads the last element of versions to decide whether to shift the report type index.
		if (okay) {
			// Fill the vectors.
			addFileName(schedFileName);
			addVersion(version);
			addFrequency(when);
			addWeeklyDay(weeklyDayOfWeek2);
			addMonthlyDay(monthlyDayOfMonth2);
			addProcessingHour(hour);
			addTimeframeFilter(tf);
			addJettyInterface(jsi);
			addIdentity(identity);
			addServerAlias(serverAliasName);
			addReportDeliveryIndex(reportDeliveryIndex);
			addTypeOfReportIndex(typeOfReportIndex);
			addStartTime(startTime);
			addStopTime(stopTime);
			addIdTypeIndex(idTypeIndex);
			addHitsOrVisitsIndex(hitsOrVisits0);
			addThresholding(thresholding0);
			addLogfileConfiguration(logfileConfig0);
			addUrlDetails(urlDetails0);
			// ALIAS is stored in idValues, OTHER_DELIVERY in categoryNames and OUTPUT_FORMAT in
			// otherDeliveries; selectScheduleAt, storeScheduleAt and describeScheduleDetail use
			// the same pairing, so all of them must change together.
			addIdValue(alias0);
			addCategoryName(otherDelivery0);
			addOtherDelivery(outputFormat0);
			addReportTemplate(reportTemplate0);
			addClassificationPolicy(classificationPolicy0);

			// A file without TYPE_OF_ID_PRESENTATION is treated as falseValue.
			if (idPresentationCheck.equals("")) {
				idPresentationCheck = falseValue;
			}
			addIdPresentation(idPresentationCheck);

			// A file without IS_INTERACTIVE takes CategoryConstants.getReadOnlyMode() as its
			// value.
			if (isInteractive.equals("")) {
				isInteractive = CategoryConstants.getReadOnlyMode();
			}
			addInteractive(isInteractive);

			// ID and GROUPS become ArrayLists and CATEGORY and URL become Sets, each split on
			// delimiter, so "a|b" yields the two entries a and b.
			addIdentityIds(StringUtil.getTokenArrayList(ids0, delimiter));
			addIdentityGroups(StringUtil.getTokenArrayList(groups0, delimiter));
			addCategorySet(StringUtil.getTokenHashSet(category0, delimiter));
			addUrlSet(StringUtil.getTokenHashSet(url0, delimiter));

		}// end if okay
		cfgFile = null;

	}// end loadSchedule

	
	/**
	 * Turns a schedule's id and group lists into group uids and plain ids. Each id equal to
	 * CategoryConstants.getAllIdsLabel() is replaced by the group at the same position in groups1,
	 * looked up through ListMatcher.getGroupIdByKey; every other id is kept unchanged. The result
	 * is a two-element array holding the groups list and then the ids list.
	 */
	public static Object[] convertToIdentities(List groups1, List ids1, String typeOfReport, SchedulerThread thread) {
		WebMenuBuilder wmb = WebMenuBuilder.getInstance();

		Object[] scheduleIdentities = new Object[2];

		ArrayList identityGroups = new ArrayList();
		ArrayList identityIds = new ArrayList();
		String group = "";
		String id = "";
		long groupId;

		for (int i = 0; i < ids1.size(); i++) {
			id = (String) ids1.get(i);
			if (logging.getInstance().pdebugReady())
				logging.getInstance().pdebug(logSource, "convertToIdentities", "Current ID (" + id + ")");

			if (id.equals(CategoryConstants.getAllIdsLabel())) {
				// Manually add the group found at this entry
				if (logging.getInstance().pdebugReady())
					logging.getInstance().pdebug(logSource, "convertToIdentities", "OK: RC ALL IDS FOUND FOR ENTRY (" + i + ")");

				// Example: ids1 [ALL, u1] with groups1 [G0, G1], where ALL is the all-ids label
				// and G0 has uid 7, gives groups ["7"] and ids [u1]; G1 is never read because
				// position 1 holds a plain id. An all-ids entry with no group at its position is
				// logged and dropped.
				if (i < groups1.size()) {
					group = (String) groups1.get(i);
					groupId = ListMatcher.getGroupIdByKey(group);
					if (logging.getInstance().pdebugReady())
						logging.getInstance().pdebug(logSource, "convertToIdentities", "OK: Current Group (" + group + ") with UID (" + groupId + ")");
					// Add group
					if (groupId > 0) {
						// The uid is stored as a string; a uid of 0 or less counts as not found
						// and the entry is dropped.
						identityGroups.add("" + groupId);
					} else {
						if (logging.getInstance().perrReady())
							logging.getInstance().perr(logSource, "convertToIdentities", "ERROR: No group UID found for ( " + group + "), disregard entry");
					}
				} else {
					if (logging.getInstance().perrReady())
						logging.getInstance().perr(logSource, "convertToIdentities", "ERROR: No group found matching entry for (" + id + "), disregard entry");

				}
			} else {
				if (logging.getInstance().pdebugReady())
					logging.getInstance().pdebug(logSource, "convertToIdentities", "Unique ID entry for (" + id + ")");
				identityIds.add(id);
			}
		}

		// If no group or id was found, add a default group.
		if (identityGroups.isEmpty() && identityIds.isEmpty()) {
			// When both lists end up empty, one default group is added:
			// ListMatcher.getUngroupedIdText() for the four ungrouped report types of
			// WebMenuBuilder, otherwise getEnterpriseIdText(), so the result never has both lists
			// empty.
			if (typeOfReport.equals(wmb.ungroupedReportType) || typeOfReport.equals(wmb.ungroupedDetailReportType)
					|| typeOfReport.equals(wmb.ungroupedSummaryReportType) || typeOfReport.equals(wmb.ungroupedListReportType)) {
				identityGroups.add(ListMatcher.getUngroupedIdText());
			} else {
				identityGroups.add(ListMatcher.getEnterpriseIdText());
			}
		}

		scheduleIdentities[0] = identityGroups;
		scheduleIdentities[1] = identityIds;

		if (logging.getInstance().pdebugReady())
			logging.getInstance().pdebug(logSource, "convertToIdentities", "RETURNING: Groups (" + identityGroups + ")");
		if (logging.getInstance().pdebugReady())
			logging.getInstance().pdebug(logSource, "convertToIdentities", "RETURNING: Ids (" + identityIds + ")");
		return scheduleIdentities;
	}

	/**
	 * frequencies has one element per loaded schedule, like every vector; reset or
	 * loadAllSchedules must have run, since it starts null.
	 */
	public static int getScheduleCount() {
		return frequencies.size();
	}

	/**
	 * Each detail line already ends in a newline and another is appended here, so schedules are
	 * separated by blank lines.
	 */
	public static String describeAllSchedules() {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < frequencies.size(); i++) {
			buffer.append(describeScheduleDetail(i).toString());
			buffer.append("\n");
		}
		return buffer.toString();
	}

	/**
	 * Copies entry idx into the current fields. An idx outside 0..count-1 makes the first Vector
	 * lookup throw ArrayIndexOutOfBoundsException before any field changes.
	 */
	public static void selectScheduleAt(int idx) {
		final String methodName = "getScheduleAt";

		setFileName(getFileNameAt(idx));
		setVersion(getVersionAt(idx));
		setFrequency(getFrequencyAt(idx));
		setWeeklyDayOfWeek(getWeeklyDayAt(idx));
		setMonthlyDayOfMonth(getMonthlyDayAt(idx));
		setHour(getHourAt(idx));
		setTimeframeFilter(getTimeframeFilterAt(idx));
		setJettyInterface(getJettyInterfaceAt(idx));
		setIdentity(getIdentityAt(idx));
		setServerAlias(getServerAliasAt(idx));
		setReportDelivery(getReportDeliveryIndexAt(idx));
		setTypeOfReportIndex(getTypeOfReportIndexAt(idx));
		// getStartTime and getStopTime turn a null element into "", so these current fields never
		// receive null from here.
		setStartTimeValue(getStartTime(idx));
		setStopTimeValue(getStopTime(idx));
		setIdTypeIndex(getIdTypeIndexAt(idx));
		setIsInteractive(getInteractiveAt(idx));
		setIdPresentation(getIdPresentationAt(idx));

		// Lists and sets are not copied: the current ids, groups, categories and urls become the
		// stored objects themselves.
		setIds(getIdentityIdsAt(idx));
		setGroups(getIdentityGroupsAt(idx));
		setCategories(getCategorySet(idx));

		setUrls(getUrlSet(idx));
		setHitsOrVisitsTypeIndex(getHitsOrVisitsIndexAt(idx));
		setThresholding(getThresholdingAt(idx));
		setLogfileConfiguration(getLogfileConfigurationAt(idx));
		setUrlDetails(getUrlDetailsAt(idx));
		setAlias(getIdValueAt(idx));
		setOtherDelivery(getCategoryNameAt(idx));
		setOutputFormat(getOtherDeliveryAt(idx));
		setReportTemplate(getReportTemplateAt(idx));
		setClassificationPolicy(getClassificationPolicyAt(idx));

	}

	/**
	 * Overwrites entry idx in memory only; the file is written separately by saveCurrentSchedule.
	 * setElementAt does not grow a Vector, so idx must already exist.
	 */
	public static void storeScheduleAt(int idx) {
		final String methodName = "putScheduleAt";

		// We do not need to set the filename.

		versions.setElementAt(getVersion(), idx);
		frequencies.setElementAt(getFrequencyValue(), idx);
		weeklyDays.setElementAt(getWeeklyDayOfWeek(), idx);
		monthlyDays.setElementAt(getMonthlyDayOfMonth(), idx);
		hours.setElementAt(getHourValue(), idx);
		timeframeFilters.setElementAt(getTimeframeFilterValue(), idx);
		jettyInterfaces.setElementAt(getJettyInterfaceValue(), idx);
		identities.setElementAt(getIdentityValue(), idx);
		serverAliases.setElementAt(getServerAliasValue(), idx);
		reportDeliveryIndexes.setElementAt(getReportDeliveryValue(), idx);
		typeOfReportIndexes.setElementAt(getTypeOfReportIndexValue(), idx);
		startTimes.setElementAt(getStartTimeValue(), idx);
		stopTimes.setElementAt(getStopTimeValue(), idx);
		idTypeIndexes.setElementAt(getIdTypeIndexValue(), idx);
		interactiveFlags.setElementAt(getIsInteractiveValue(), idx);
		idPresentations.setElementAt(getIdPresentationValue(), idx);
		// getIdentityIdsAt and getIdentityGroupsAt cast these elements to ArrayList, so the
		// current ids and groups must be ArrayList objects when they are stored.
		identityIdLists.setElementAt(getIds(), idx);
		identityGroupLists.setElementAt(getGroups(), idx);
		categorySets.setElementAt(getCategories(), idx);
		urlSets.setElementAt(getUrls(), idx);
		hitsOrVisitsIndexes.setElementAt(getHitsOrVisitsTypeIndex(), idx);
		thresholdings.setElementAt(getThresholdingValue(), idx);
		logfileConfigurations.setElementAt(getLogfileConfigurationValue(), idx);
		urlDetailsList.setElementAt(getUrlDetailsValue(), idx);
		idValues.setElementAt(getAlias(), idx);
		categoryNames.setElementAt(getOtherDeliveryValue(), idx);
		otherDeliveries.setElementAt(getOutputFormat(), idx);
		reportTemplates.setElementAt(getReportTemplate(), idx);
		classificationPolicies.setElementAt(getClassificationPolicy(), idx);
	}

	
	/**
	 * This removes every schedule whose report template matches
	 * 'idxValueToMatch'. Used for delete report template function.
	 * 
	 * @param idxValueToMatch
	 *            template index
	 * @return the number of schedules removed
	 */
	public static int removeSchedulesByIdentity(int idxValueToMatch) {
		ArrayList removeList = new ArrayList();
		int idxValue = 0;
		
		// getScheduleList reloads every file through loadAllSchedules, which calls reset, so
		// unsaved in-memory edits and the current selection are dropped, and the indexes scanned
		// below match the freshly loaded vectors.
		Vector schedList = ScheduleUtils.getScheduleList(ProxyServer.config.getScheduleDirectory());
		
		// With no schedules the list's only element is emptyListMessage, the scan is skipped and 0
		// is returned.
		if (!((String) schedList.elementAt(0)).equals(emptyListMessage)) {
			for (int i = 0; i < schedList.size(); i++) {
				// Template values are read with -1 passed to DateFormatter2.parseInt as the
				// fallback, the same value getReportTemplateIndex treats as no template.
				idxValue = DateFormatter2.parseInt(-1, getReportTemplateAt(i));
				if (idxValue == idxValueToMatch) {
					removeList.add(i); 
				}
			}
		}
		
		// Remove from the highest index down so the remaining indexes stay valid
		for (int i = removeList.size() - 1; i >= 0; i--) {
			// Example: matches at 0 and 2 are removed as 2 and then 0; removing 0 first would move
			// the old entry 2 down to index 1.
			removeScheduleAt((Integer) removeList.get(i));
		}
		
		// The count is of matches found, including any whose removeScheduleAt returned false.
		return removeList.size();
	}

	
	/**
	 * Removes entry idx from every vector and then deletes its file. Returns false for an
	 * out-of-range idx, when FileUtils.deleteFile reports failure, or on any other exception; when
	 * only the delete fails, the in-memory entry is already gone.
	 */
	public static boolean removeScheduleAt(int idx) {
		final String methodName = "removeScheduleAt";
		boolean okay = true;
		boolean closed = false;
		String dFile = "";

		try {
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(logSource, methodName, "Vector size(" + fileNames.size() + ")");
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(logSource, methodName, "removing index(" + idx + ")");
			// An out-of-range idx throws here, on the first vector, so no vector has changed when
			// the catch below logs it.
			versions.removeElementAt(idx);
			frequencies.removeElementAt(idx);
			weeklyDays.removeElementAt(idx);
			monthlyDays.removeElementAt(idx);
			hours.removeElementAt(idx);
			timeframeFilters.removeElementAt(idx);
			jettyInterfaces.removeElementAt(idx);
			identities.removeElementAt(idx);
			serverAliases.removeElementAt(idx);
			reportDeliveryIndexes.removeElementAt(idx);
			typeOfReportIndexes.removeElementAt(idx);
			startTimes.removeElementAt(idx);
			stopTimes.removeElementAt(idx);
			idTypeIndexes.removeElementAt(idx);
			interactiveFlags.removeElementAt(idx);
			idPresentations.removeElementAt(idx);
			identityIdLists.removeElementAt(idx);
			identityGroupLists.removeElementAt(idx);
			categorySets.removeElementAt(idx);
			urlSets.removeElementAt(idx);
			hitsOrVisitsIndexes.removeElementAt(idx);
			thresholdings.removeElementAt(idx);
			logfileConfigurations.removeElementAt(idx);
			urlDetailsList.removeElementAt(idx);
			idValues.removeElementAt(idx);
			categoryNames.removeElementAt(idx);
			otherDeliveries.removeElementAt(idx);
			reportTemplates.removeElementAt(idx);
			classificationPolicies.removeElementAt(idx);

			// Save current file name
			dFile = getFileNameAt(idx);
			// Remove current file name from its vector
			fileNames.removeElementAt(idx);

			// remove the file
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(logSource, methodName, "removing file(" + dFile + ")");
			// dFile was read before its fileNames element was removed, because afterwards the same
			// idx names the next schedule's file.
			closed = FileUtils.deleteFile(dFile);
			if (!closed) {
				okay = false;
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(logSource, methodName, "ERROR:unable to delete the " + filePrefix + " file(" + dFile + ")");
			}
		} catch (java.lang.ArrayIndexOutOfBoundsException aiobe) {
			okay = false;
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(logSource, methodName, "ERROR:attempted to remove index(" + idx + ")" + " and there is a max of (" + fileNames.size() + ")");
		} catch (Exception error) {
			okay = false;
		}

		return okay;
	}

	/**
	 * One-line summary of entry idx, with the 1-based position at the end. Example: entry 0 of 3
	 * with weekly frequency F, day D, hour H and filter T gives "F D @ H T->Scheduled Report # 1
	 * of 3".
	 */
	public static StringBuffer describeSchedule(int idx) {
		timeframesData tData = TimeframesRegistry.getInstance().getDataByName(getFrequencyAt(idx));

		StringBuffer buffer = new StringBuffer();
		buffer.append(getFrequencyAt(idx));
		buffer.append(" ");

		// The registry's data for the frequency decides which day, if any, is shown: the weekly
		// day, the monthly day, or neither for other frequencies.
		if (tData.isWeekly()) {
			buffer.append(getWeeklyDayAt(idx));
			buffer.append(" ");
		} else if (tData.isMonthly()) {
			buffer.append(getMonthlyDayAt(idx));
			buffer.append(" ");
		}
		buffer.append("@");
		buffer.append(" ");
		buffer.append(getHourAt(idx));
		buffer.append(" ");
		buffer.append(getTimeframeFilterAt(idx));
		buffer.append("->");
		buffer.append("Scheduled Report # ");
		buffer.append(idx + 1);
		buffer.append(" of ");
		buffer.append(getScheduleCount());
		return buffer;
	}

	/**
	 * Space-separated dump of one entry: version, frequency, optional day, hour, filter,
	 * interactive flag, id type, then ids, categories and groups joined with delimiter,
	 * hits-or-visits, thresholding, logfile configuration, URL details, the ALIAS and
	 * OTHER_DELIVERY values, and finally the file path and a newline.
	 */
	public static StringBuffer describeScheduleDetail(int idx) {
		timeframesData tData = TimeframesRegistry.getInstance().getDataByName(getFrequencyAt(idx));

		StringBuffer buffer = new StringBuffer();
		buffer.append(getVersionAt(idx));
		buffer.append(" ");
		buffer.append(getFrequencyAt(idx));
		buffer.append(" ");
		if (tData.isWeekly()) {
			buffer.append(getWeeklyDayAt(idx));
			buffer.append(" ");
		} else if (tData.isMonthly()) {
			buffer.append(getMonthlyDayAt(idx));
			buffer.append(" ");
		}
		buffer.append("@");
		buffer.append(" ");
		buffer.append(getHourAt(idx));
		buffer.append(" ");
		buffer.append(getTimeframeFilterAt(idx));
		buffer.append(" ");
		buffer.append(getInteractiveAt(idx));

		buffer.append(" ");
		buffer.append(getIdTypeIndexAt(idx));
		buffer.append(" ");
		buffer.append(StringUtil.joinList(getIdentityIdsAt(idx), delimiter));

		buffer.append(" ");
		buffer.append(StringUtil.joinSet(getCategorySet(idx), delimiter));

		buffer.append(" ");
		buffer.append(StringUtil.joinList(getIdentityGroupsAt(idx), delimiter));

		buffer.append(" ");
		buffer.append(getHitsOrVisitsIndexAt(idx));
		buffer.append(" ");
		buffer.append(getThresholdingAt(idx));
		buffer.append(" ");
		buffer.append(getLogfileConfigurationAt(idx));
		buffer.append(" ");
		buffer.append(getUrlDetailsAt(idx));
		buffer.append(" ");
		buffer.append(getIdValueAt(idx));
		buffer.append(" ");
		buffer.append(getCategoryNameAt(idx));

		buffer.append(" ");
		buffer.append(getFileNameAt(idx));
		buffer.append("\n");
		return buffer;
	}

	/**
	 * Rebuilds the whole store from one directory: reset clears it, each non-directory entry whose
	 * name starts with filePrefix is kept as a full path, the files are ordered by the number in
	 * their names, and each is passed to loadSchedule.
	 */
	public static void loadAllSchedules(String path, SchedulerThread thread) {
		final String methodName = "getAllSchedules";

		String fn = "";
		Vector inboundSchedFileNames = new Vector();
		reset();

		// Process directory.
		if (scheduleFiles.getFilesInDirectory(path)) {
			// we have a list of files in the directory, lets see if they are
			// sched?.cfg files.
			for (int i = 0; i < scheduleFiles.fileNames.length; i++) {
				if (!scheduleFiles.fileIsDirectory(scheduleFiles.fileNames[i])) {
					fn = FileUtils.getFilename(scheduleFiles.fileNames[i]);
					if (fn.startsWith(filePrefix)) {
						inboundSchedFileNames.addElement(path + utilProductPaths.getFileSeparator() + fn);
					}
				}
			}
		}
		// Extract into arrays, prepare for sorting
		int[] sortIds = new int[inboundSchedFileNames.size()];
		String[] sortValues = new String[inboundSchedFileNames.size()];
		String fileName = "";
		fn = "";
		String tempValue = "";

		for (int i = 0; i < inboundSchedFileNames.size(); i++) {
			fn = (String) inboundSchedFileNames.elementAt(i);
			fileName = FileUtils.getFilename(fn);
			// The number is the text between prefix and ".cfg": sched12.cfg gives "12" and then
			// 12, with 0 passed to DateFormatter2.parseInt as the fallback.
			tempValue = fileName.substring(filePrefix.length(), fileName.indexOf(fileExtension));
			// Extract ID
			sortIds[i] = DateFormatter2.parseInt(0, tempValue);
			sortValues[i] = fn;
		}
		// Times only the sort, for the pmed log line below.
		RequestTimer timer = new RequestTimer();

		// Sort the schedule files by their id
		ArrayList entryList = new ArrayList();
		for (int i = 0; i < sortIds.length; i++) {
			// Each entry pairs a file's number with its path; Collections.sort then orders the
			// entries by SortEntry's own comparison.
			entryList.add(new SortEntry(sortIds[i], sortValues[i], 1));
		}
		Collections.sort(entryList);
		int[] reportIdsToSort = new int[entryList.size()];
		String[] tempSortedValues = new String[entryList.size()];

		int j = 0;
		// The sorted entries are copied in reverse: the first sorted entry goes to the last slot.
		// Example: sorted p1, p2, p3 are loaded as p3, p2, p1, so vector index 0 is the last entry
		// in SortEntry's order.
		for (int i = entryList.size() - 1; i > -1; i--) {
			SortEntry entry = (SortEntry) entryList.get(j++);
			tempSortedValues[i] = (String) entry.value;
		}

		if (logging.getInstance().pmedReady())
			logging.getInstance().pmed(logSource, methodName, "Sorted " + entryList.size() + " number of scheduled configurations in " + timer.describe());

		// Files rejected by loadSchedule add nothing, so vector indexes count only the valid
		// schedules.
		for (int i = 0; i < tempSortedValues.length; i++) {
			loadSchedule(tempSortedValues[i], thread);
		}
		dumpSchedules();
		if (logging.getInstance().pminReady())
			logging.getInstance().pmin(logSource, methodName, "number of scheduled reports(" + getScheduleCount() + ")");
	}

	/**
	 * Reloads from path, which resets the store, and returns one describeSchedule line per
	 * schedule, so position i in the result is vector index i.
	 */
	public static Vector getScheduleList(String path) {
		Vector schedules = new Vector();
		// Process directory creating schedule entries
		// along the way.
		loadAllSchedules(path, SchedulerThread.instance);

		if (logging.getInstance().pminReady())
			logging.getInstance().pmin(logSource, "getScheduleList", "freq size(" + frequencies.size() + ")");

		// With no schedules the result holds the single emptyListMessage element instead, and
		// callers must check for it before treating element 0 as a schedule.
		if (frequencies.size() == 0) {
			schedules.addElement(emptyListMessage);
		}

		StringBuffer buffer;
		for (int i = 0; i < frequencies.size(); i++) {
			buffer = new StringBuffer();
			buffer.append(describeSchedule(i));
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(logSource, "getScheduleList", i + "->[" + buffer.toString() + "]");
			schedules.addElement(buffer.toString());
		}
		return schedules;
	}

	
	/**
	 * Writes the current schedule to a new schedule file.
	 * 
	 * @param filePath
	 *            directory of the schedule config files.
	 * @return true if the file was written
	 */
	public static boolean addSchedule(String filePath) {
		final String methodName = "addSchedule";
		boolean okay = false;
		// Get the next filename
		setFileName(newScheduleFileName(filePath));
		if (logging.getInstance().pminReady())
			logging.getInstance().pmin(logSource, methodName, "New " + filePrefix + " filename(" + getFileName() + ")");
		// The new name is made the current fileName before the content is built, so the file's
		// header comment names the new file. The vectors are not touched; the schedule joins them
		// on the next loadAllSchedules.
		if (scheduleFiles.putFile(getFileName(), buildScheduleContent().toString(), true)) {
		
			okay = true;
		}
		if (logging.getInstance().pminReady())
			logging.getInstance().pmin(logSource, methodName, "returnValue(" + okay + ")");
		return okay;
	}

	/**
	 * Builds the text that loadSchedule reads back: # starts a comment line and each value is
	 * written as KEY=value. Some keys are written only for certain report types, and
	 * loadSchedule's defaults apply when they are absent.
	 */
	private static StringBuffer buildScheduleContent() {
		StringBuffer buffer = new StringBuffer();
		// Commented with pound sign first
		buffer.append("# ------------------------------------------------------------------------");
		buffer.append("\n");
		buffer.append("# This file is for scheduled reporting.");
		buffer.append("\n");
		buffer.append("# filename:");
		buffer.append(getFileName());
		buffer.append("\n");
		buffer.append("# ------------------------------------------------------------------------");
		buffer.append("\n");
		buffer.append("\n");
		// VERSION comes from currentVersion, not from the selected schedule's own version, so each
		// save stamps the version set through setCurrentVersion.
		buffer.append(getKeyVersion());
		buffer.append("=");
		buffer.append(currentVersion);
		buffer.append("\n");
		buffer.append("\n");
		buffer.append(getKeyJettyInterface());
		buffer.append("=");
		buffer.append(getJettyInterfaceValue());
		buffer.append("\n");
		buffer.append("\n");
		buffer.append(getKeyAlias());
		buffer.append("=");
		buffer.append(getAlias());
		buffer.append("\n");
		buffer.append("\n");
		buffer.append(getKeyWhen());
		buffer.append("=");
		buffer.append(getFrequencyValue());
		buffer.append("\n");
		buffer.append("\n");
		buffer.append("# ");
		// Writes the DateUtil weekday names as one comment line, comma-separated without a
		// trailing comma; weekdayNames needs at least one entry, since the last one is indexed
		// directly.
		for (int i = 0; i < DateUtil.weekdayNames.length - 1; i++) {
			buffer.append(DateUtil.weekdayNames[i]);
			buffer.append(", ");
		}
		buffer.append(DateUtil.weekdayNames[DateUtil.weekdayNames.length - 1]);
		buffer.append("\n");
		buffer.append(getKeyWeeklyDayOfWeek());
		buffer.append("=");
		buffer.append(getWeeklyDayOfWeek());
		buffer.append("\n");
		buffer.append("\n");
		buffer.append("# Syntax: ");
		buffer.append(getKeyMonthlyDayOfMonth());
		buffer.append("=DD");
		buffer.append("\n");
		buffer.append(getKeyMonthlyDayOfMonth());
		buffer.append("=");
		buffer.append(getMonthlyDayOfMonth());
		buffer.append("\n");
		buffer.append("\n");
		buffer.append("# Syntax: ");
		buffer.append(getKeyHour());
		buffer.append("=HH {");
		buffer.append(DateUtil.amLabel);
		buffer.append(" or ");
		buffer.append(DateUtil.pmLabel);
		buffer.append("} ex. ");
		buffer.append(getKeyHour());
		buffer.append("=12 ");
		buffer.append(DateUtil.amLabel);
		buffer.append("\n");
		buffer.append(getKeyHour());
		buffer.append("=");
		buffer.append(getHourValue());
		buffer.append("\n");
		buffer.append("\n");
		buffer.append("# Syntax:");
		buffer.append(getKeyStartTime());
		buffer.append("=HH {");
		buffer.append(" {");
		buffer.append(DateUtil.amLabel);
		buffer.append(" or ");
		buffer.append(DateUtil.pmLabel);
		buffer.append("} ex. ");
		buffer.append(getKeyStartTime());
		buffer.append("=");
		buffer.append("8");
		buffer.append(" ");
		buffer.append(DateUtil.amLabel);
		buffer.append("\n");
		buffer.append(getKeyStartTime());
		buffer.append("=");
		buffer.append(getStartTimeValue());
		buffer.append("\n");
		buffer.append("# Syntax:");
		buffer.append(getKeyStopTime());
		buffer.append("=HH {");
		buffer.append(" {");
		buffer.append(DateUtil.amLabel);
		buffer.append(" or ");
		buffer.append(DateUtil.pmLabel);
		buffer.append("} ex. ");
		buffer.append(getKeyStopTime());
		buffer.append("=");
		buffer.append("5");
		buffer.append(" ");
		buffer.append(DateUtil.pmLabel);
		buffer.append("\n");
		buffer.append(getKeyStopTime());
		buffer.append("=");
		buffer.append(getStopTimeValue());
		buffer.append("\n");
		buffer.append("\n");
		buffer.append("# Timeframe Filter Name");
		buffer.append("\n");
		buffer.append(getKeyTimeframeFilter());
		buffer.append("=");
		buffer.append(getTimeframeFilterValue());
		buffer.append("\n");
		buffer.append("\n");

		buffer.append("# Your Name");
		buffer.append("\n");
		buffer.append(getKeyIdentity());
		buffer.append("=");
		buffer.append(getIdentityValue());
		buffer.append("\n");
		buffer.append("\n");
		buffer.append("# A friendly name of the server");
		buffer.append("\n");
		buffer.append(getKeyServerAliasName());
		buffer.append("=");
		buffer.append(getServerAliasValue());

		buffer.append("\n");
		buffer.append("\n");
		buffer.append("# The type of report");
		buffer.append("\n");
		buffer.append("# OPTIONS: ");
		buffer.append("\n");
		// Lists each report type index with its English name as a comment; TYPE_OF_REPORT itself
		// holds the numeric index.
		for (int i = 0; i < utilReportTypes.reportTypeArray.length; i++) {
			buffer.append("# ");
			buffer.append(i);
			buffer.append("=");
			buffer.append(utilReportTypes.getReportTypeInEnglish(i));
			buffer.append("\n");
		}
		buffer.append(getKeyTypeOfReport());
		buffer.append("=");
		buffer.append(getTypeOfReportIndexValue());

		buffer.append("\n");
		buffer.append("\n");
		buffer.append("# The check for interactive report. Options:");
		buffer.append("\n");
		buffer.append("# ");
		buffer.append(" true - Report will include links for interaction");
		buffer.append("\n");
		buffer.append("# ");
		buffer.append(" false - Report will not include any links");
		buffer.append("\n");
		buffer.append(getKeyIsInteractive());
		buffer.append("=");
		buffer.append(getIsInteractiveValue());

		buffer.append("\n");
		buffer.append("\n");
		buffer.append("# ID TYPE...");
		buffer.append("\n");

		// Lists each CategoryConstants.idTypes entry with its index; addIdTypeIndex accepts the
		// first two names as well as numbers when the file is read.
		for (int i = 0; i < CategoryConstants.idTypes.length; i++) {
			buffer.append("# OPTION: ");
			buffer.append(i);
			buffer.append("=");
			buffer.append(CategoryConstants.idTypes[i]);
			buffer.append("\n");
		}

		buffer.append(getKeyTypeOfId());
		buffer.append("=");
		buffer.append(getIdTypeIndexValue());
		buffer.append("\n");
		buffer.append("\n");
		buffer.append("# How to present the IDs in the report. Options:");
		buffer.append("\n");
		buffer.append("# false - normal login names or ip addresses");
		buffer.append("\n");
		buffer.append("# true - use anonymous ids");
		buffer.append("\n");
		buffer.append(getKeyTypeOfIdPresentation());
		buffer.append("=");
		// Only falseValue is written as false; any other stored value is written as true, which
		// loadSchedule reads back as trueValue.
		if (getIdPresentationValue().equals(falseValue)) {
			buffer.append("false");
		} else {
			buffer.append("true");
		}
		buffer.append("\n");
		buffer.append("\n");
		buffer.append("# ");
		buffer.append(CategoryConstants.allIdsLabel);
		buffer.append(" or an actual login name or ip address separated by the delimiter character \"");
		buffer.append(delimiter);
		buffer.append("\"");
		buffer.append("\n");
		buffer.append(getKeyId());
		buffer.append("=");
		buffer.append(StringUtil.joinList(getIds(), delimiter));
		buffer.append("\n");
		buffer.append("\n");

		// CATEGORY is written only for category-selection and top non-category web site report
		// types, judged by the numeric report type from getTypeOfReportIndexAsInt2.
		if (utilReportTypes.isCategorySelectionTypeOfReport(getTypeOfReportIndexAsInt2())
				|| utilReportTypes.isTopNonCatWebSitesReport(getTypeOfReportIndexAsInt2())) {
			buffer.append("# ");
			buffer.append("Actual Category Names, such as Pornography, Drugs, etc.");
			buffer.append("\n");
			buffer.append("# ");
			buffer.append("All category names must be separated by the delimiter character \"");
			buffer.append(delimiter);
			buffer.append("\"");
			buffer.append("\n");
			buffer.append(getKeyCategory());
			buffer.append("=");
			buffer.append(StringUtil.joinSet(getCategories(), delimiter));
			buffer.append("\n");
		}

		// URL is written only for site audit detail reports.
		if (utilReportTypes.isSiteAuditDetailReport(getTypeOfReportIndexAsInt2())) {
			buffer.append("# ");
			buffer.append("Actual URLs, such as www.sample.example, etc.");
			buffer.append("\n");
			buffer.append("# ");
			buffer.append("All URLs must be separated by the delimiter character \"");
			buffer.append(delimiter);
			buffer.append("\"");
			buffer.append("\n");
			buffer.append(getKeyUrl());
			buffer.append("=");
			buffer.append(StringUtil.joinSet(getUrls(), delimiter));
			buffer.append("\n");
		}

		buffer.append("\n");
		buffer.append("# ex. Enterprise");
		buffer.append(delimiter);
		buffer.append("Engineering");
		buffer.append(delimiter);
		buffer.append("Accounting");
		buffer.append(delimiter);
		buffer.append("etc.");
		buffer.append("\n");
		buffer.append(getKeyGroups());
		buffer.append("=");
		buffer.append(StringUtil.joinList(getGroups(), delimiter));
		buffer.append("\n");
		buffer.append("\n");

		// Hits or Visits
		if (utilReportTypes.isAuditDetailReport(getTypeOfReportIndexAsInt2())) {
			// Written only for audit detail reports; without this line loadSchedule passes an
			// empty value to addHitsOrVisitsIndex, which stores 0.
			buffer.append("# NOTE: For Audit Reports ONLY!");
			buffer.append("\n");
			buffer.append("# Choices are:");
			buffer.append("\n");

			for (int i = 0; i < CategoryConstants.getVisitTypes().length; i++) {
				buffer.append("# ");
				buffer.append(i);
				buffer.append("=");
				buffer.append(CategoryConstants.getVisitType(i));
				buffer.append("\n");
			}
			buffer.append(getKeyHitsOrVisits());
			buffer.append("=");
			buffer.append(getHitsOrVisitsTypeIndex());
			buffer.append("\n");
			buffer.append("\n");
		}

		// Enable/disable thresholding is applicable to these report types.
		if (utilReportTypes.isThresholdingTypeOfReport(getTypeOfReportIndexAsInt2())) {
			// Written only for thresholding report types; without it, addThresholding stores
			// CategoryConstants.getDisableLabel().
			buffer.append("# Thresholding");
			buffer.append("\n");
			buffer.append("# Choices are:");
			buffer.append("\n");
			buffer.append("# ");
			buffer.append(CategoryConstants.getEnableLabel());
			buffer.append("\n");
			buffer.append("# ");
			buffer.append(CategoryConstants.getDisableLabel());
			buffer.append("\n");
			buffer.append(getKeyThresholding());
			buffer.append("=");
			buffer.append(getThresholdingValue());
			buffer.append("\n");
			buffer.append("\n");
		}

		// Log File Configuration
		buffer.append(getKeyLogfileConfiguration());
		buffer.append("=");
		buffer.append(getLogfileConfigurationValue());
		buffer.append("\n");
		buffer.append("\n");

		// URL details
		buffer.append(getKeyUrlDetails());
		buffer.append("=");
		buffer.append(getUrlDetailsValue());
		buffer.append("\n");
		buffer.append("\n");

		// The two OPTION lines show each delivery label with its numeric value;
		// addReportDeliveryIndex accepts either the label or the number when the file is read.
		buffer.append("# Report Delivery Type");
		buffer.append("\n");
		buffer.append("# OPTION: ");
		buffer.append(ReportOptions.getWaitLabel());
		buffer.append("=");
		buffer.append(ReportOptions.typeWait);
		buffer.append("\n");

		buffer.append("# OPTION: ");
		buffer.append(ReportOptions.getEmailOtherLabel());
		buffer.append("=");
		buffer.append(ReportOptions.typeEmailOther);
		buffer.append("\n");
		buffer.append(getKeyReportDelivery());
		buffer.append("=");
		buffer.append(getReportDeliveryValue());

		buffer.append("\n");
		// OTHER_DELIVERY and OUTPUT_FORMAT are written from otherDelivery and outputFormat, the
		// fields that selectScheduleAt fills from categoryNames and otherDeliveries.
		buffer.append(getKeyOtherDelivery());
		buffer.append("=");
		buffer.append(getOtherDeliveryValue());

		buffer.append("\n");
		buffer.append(getKeyOutputFormat());
		buffer.append("=");
		buffer.append(getOutputFormat());

		if (getReportTemplateIndex() != -1) { // only written when a report template is selected
			buffer.append("\n");
			buffer.append(getKeyReportTemplate());
			buffer.append("=");
			buffer.append(getReportTemplate());
		}
		buffer.append("\n");
		buffer.append(getKeyClassificationPolicy());
		buffer.append("=");
		buffer.append(getClassificationPolicy());

		buffer.append("\n");
		buffer.append("\n");

		return buffer;
	}

	
	/**
	 * Writes the current schedule to its file.
	 * 
	 * @return true if the write was successful.
	 * */
	public static boolean saveCurrentSchedule() {
		// Writes to the current fileName, which selectScheduleAt or addSchedule must have set; the
		// vectors are not changed.
		boolean okay = true;
		boolean appendFlag = true;

		if (!scheduleFiles.putFile(getFileName(), buildScheduleContent().toString(), appendFlag)) {
			okay = false;
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(logSource, "modifySchedule", "ERROR:Unable to modify the " + filePrefix + " file(" + getFileName() + ")");
		}
		return okay;
	}

	/**
	 * Returns the path for a new schedule file: one above the highest number among names starting
	 * with filePrefix. Example: sched0.cfg and sched3.cfg give path/sched4.cfg; an empty directory
	 * leaves max at -1 and gives sched0.cfg. A gap such as 1 or 2 is never reused.
	 */
	public static String newScheduleFileName(String path) {
		int curId = -1;
		String fn = "";
		int max = -1;
		String nextFilePath = "";
		if (scheduleFiles.getFilesInDirectory(path)) {
			for (int i = 0; i < scheduleFiles.fileNames.length; i++) {
				if (scheduleFiles.fileNames[i].startsWith(filePrefix)) {
					fn = scheduleFiles.fileNames[i].substring(filePrefix.length(), scheduleFiles.fileNames[i].indexOf(fileExtension));
					try {
						// -1 is passed as the fallback, which never raises max above its starting
						// value; an exception is logged and that name skipped.
						curId = DateFormatter2.parseInt(-1, fn);
						if (max < curId)
							max = curId;
					} catch (Exception e) {
						if (logging.getInstance().perrReady())
							logging.getInstance().perrStackTrace(logSource, "findNewScheduleFilename", e);
					}
				}
			}
		}
		// ++max runs before concatenation, so the number written is the highest found plus one.
		nextFilePath = path + utilProductPaths.getFileSeparator() + filePrefix + (++max) + fileExtension;
		return nextFilePath;
	}

	
	/**
	 * For debug. Logs all loaded schedule listings at the pmed logging level.
	 */
	public static void dumpSchedules() {
		// The whole dump needs pmin enabled, and each line also needs pmed.
		if (logging.getInstance().pminReady()) {
			if (fileNames.size() > 0) {
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(logSource, "dump", "fileName(" + fileNames + ")");
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(logSource, "dump", "jettyInterface(" + jettyInterfaces + ")");
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(logSource, "dump", "version(" + versions + ")");
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(logSource, "dump", "freq(" + frequencies + ")");
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(logSource, "dump", "weeklyDayOfWeek(" + weeklyDays + ")");
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(logSource, "dump", "monthlyDayOfMonth(" + monthlyDays + ")");
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(logSource, "dump", "hour(" + hours + ")");
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(logSource, "dump", "timeframeFilter(" + timeframeFilters + ")");
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(logSource, "dump", "identity(" + identities + ")");
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(logSource, "dump", "serverAliasName(" + serverAliases + ")");
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(logSource, "dump", "reportDeliveryIndex(" + reportDeliveryIndexes + ")");
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(logSource, "dump", "typeOfReportIndex(" + typeOfReportIndexes + ")");

				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(logSource, "dump", "startTime(" + startTimes + ")");
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(logSource, "dump", "stopTime(" + stopTimes + ")");
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(logSource, "dump", "isInteractive(" + interactiveFlags + ")");

				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(logSource, "dump", "idTypeIndex(" + idTypeIndexes + ")");
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(logSource, "dump", "idPresentation(" + idPresentations + ")");

				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(logSource, "dump", "hitsOrVisitsTypeIndex(" + hitsOrVisitsIndexes + ")");
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(logSource, "dump", "thresholding(" + thresholdings + ")");
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(logSource, "dump", "logfileConfiguration(" + logfileConfigurations + ")");
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(logSource, "dump", "urlDetails(" + urlDetailsList + ")");
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(logSource, "dump", "alias(" + idValues + ")");
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(logSource, "dump", "otherDelivery(" + categoryNames + ")");

				// The vectors are joined with the same idx loop, which relies on each vector
				// having as many elements as fileNames.
				int idx = -1;
				String tempId = null;
				String tempCategory = null;
				StringBuffer sbuffer = new StringBuffer();
				// Each loop appends every element but the last followed by ", ", then appends the
				// last using idx as the loop left it, size - 1. Example: id lists [a] and [b, c]
				// log "a, b|c".
				for (idx = 0; idx < identityIdLists.size() - 1; idx++) {
					sbuffer.append(StringUtil.joinList((List) identityIdLists.elementAt(idx), delimiter));
					sbuffer.append(", ");
				}
				sbuffer.append(StringUtil.joinList((List) identityIdLists.elementAt(idx), delimiter));
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(logSource, "dump", "identity ids[" + sbuffer.toString() + "]");

				sbuffer.delete(0, sbuffer.length());
				for (idx = 0; idx < identityGroupLists.size() - 1; idx++) {
					sbuffer.append(StringUtil.joinList((List) identityGroupLists.elementAt(idx), delimiter));
					sbuffer.append(", ");
				}
				sbuffer.append(StringUtil.joinList((List) identityGroupLists.elementAt(idx), delimiter));
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(logSource, "dump", "identity groups[" + sbuffer.toString() + "]");

				sbuffer.delete(0, sbuffer.length());
				for (idx = 0; idx < categorySets.size() - 1; idx++) {
					sbuffer.append(StringUtil.joinSet((Set) categorySets.elementAt(idx), delimiter));
					sbuffer.append(", ");
				}
				sbuffer.append(StringUtil.joinSet((Set) categorySets.elementAt(idx), delimiter));
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(logSource, "dump", "categories[" + sbuffer.toString() + "]");

				sbuffer.delete(0, sbuffer.length());
				for (idx = 0; idx < urlSets.size() - 1; idx++) {
					sbuffer.append(StringUtil.joinSet((Set) urlSets.elementAt(idx), delimiter));
					sbuffer.append(", ");
				}
				sbuffer.append(StringUtil.joinSet((Set) urlSets.elementAt(idx), delimiter));
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(logSource, "dump", "urls[" + sbuffer.toString() + "]");

			} else {
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(logSource, "dump", "NO SCHEDULED REPORTS");
			}
		}
	}

	
	/**
	 * For debug. Logs the current schedule selection.
	 */
	public static void dumpCurrentSchedule() {
		// Logs the current fields, not the vectors.
		if (logging.getInstance().pmedReady()) {
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logSource, "dumpCurrent", "current schedule->");
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logSource, "dumpCurrent", "\tfileName(" + fileName + ")");
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logSource, "dumpCurrent", "\tjettyInterface(" + jettyInterface + ")");
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logSource, "dumpCurrent", "\tversion(" + version + ")");
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logSource, "dumpCurrent", "\tfreq(" + frequency + ")");
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logSource, "dumpCurrent", "\tweeklyDayOfWeek(" + weeklyDayOfWeek + ")");
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logSource, "dumpCurrent", "\tmonthlyDayOfMonth(" + monthlyDayOfMonth + ")");
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logSource, "dumpCurrent", "\thour(" + hour + ")");
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logSource, "dumpCurrent", "\ttimeframeFilter(" + timeframeFilter + ")");
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logSource, "dumpCurrent", "\tidentity(" + identity + ")");
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logSource, "dumpCurrent", "\tserverAliasName(" + serverAlias + ")");
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logSource, "dumpCurrent", "\treportDeliveryIndexCurrent(" + reportDelivery + ")");
			// The report type is logged by its English name, with 0 passed as the fallback when
			// the index is parsed.
			if (logging.getInstance().pmedReady())
				logging.getInstance()
						.pmed(logSource, "dumpCurrent", "\ttypeOfReportIndex(" + utilReportTypes.getReportTypeInEnglish(DateFormatter2.parseInt(0, getTypeOfReportIndexValue())) + ")");
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logSource, "dumpCurrent", "\tstartTime(" + startTime + ")");
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logSource, "dumpCurrent", "\tstopTime(" + stopTime + ")");
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logSource, "dumpCurrent", "\tisInteractive(" + isInteractive + ")");
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logSource, "dumpCurrent", "\tidTypeIndex(" + idTypeIndex + ")");
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logSource, "dumpCurrent", "\tidPresentation(" + idPresentation + ")");
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logSource, "dumpCurrent", "\tid(" + StringUtil.joinList(ids, delimiter) + ")");
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logSource, "dumpCurrent", "\tcategory(" + StringUtil.joinSet(categories, delimiter) + ")");
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logSource, "dumpCurrent", "\turls(" + StringUtil.joinSet(urls, delimiter) + ")");
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logSource, "dumpCurrent", "\tgroups(" + StringUtil.joinList(groups, delimiter) + ")");
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logSource, "dumpCurrent", "\thitsOrVisitsTypeIndex(" + hitsOrVisitsTypeIndex + ")");
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logSource, "dumpCurrent", "\tthresholding(" + thresholding + ")");
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logSource, "dumpCurrent", "\tlogfileConfiguration(" + logfileConfiguration + ")");
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logSource, "dumpCurrent", "\turlDetails(" + urlDetails + ")");
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logSource, "dumpCurrent", "\talias(" + alias + ")");
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(logSource, "dumpCurrent", "\totherDelivery(" + otherDelivery + ")");
		}
	}

	
	/**
	 * Accepts an hour from 1 to 12 together with a designation equal to DateUtil.amLabel or
	 * pmLabel; both must hold. Example: "12" with amLabel passes, while "0" or "13" fails on the
	 * hour. A null argument returns false without logging.
	 */
	public static boolean check12HourTime(String hours, String ampmDsgn) {
		boolean okay = false;
		boolean hoursOkay = false;
		boolean ampmDsgnOkay = false;

		if (hours != null & ampmDsgn != null) {
			try {
				// 0 is passed as the fallback, a value outside 1..12, so a returned fallback fails
				// the range check.
				int ihours = DateFormatter2.parseInt(0, hours);

				if (ihours >= 1 & ihours <= 12) {
					hoursOkay = true;
				} else {
					if (logging.getInstance().perrReady())
						logging.getInstance().perr(logSource, "check12HourTime", "ERROR: hour (" + hours + ") is not a valid number. Use 12,1-11 only.");
				}

				// The comparison is exact and case-sensitive; each failing part is logged on its
				// own.
				if (ampmDsgn.equals(DateUtil.amLabel)) {
					ampmDsgnOkay = true;
				} else if (ampmDsgn.equals(DateUtil.pmLabel)) {
					ampmDsgnOkay = true;
				} else {
					if (logging.getInstance().perrReady())
						logging.getInstance().perr(logSource, "check12HourTime", "ERROR: ampmDesignation (" + ampmDsgn + ") is not valid. Try either \"" + DateUtil.amLabel
								+ "\" or \"" + DateUtil.pmLabel + "\"");
				}

				if (hoursOkay & ampmDsgnOkay) {
					okay = true;
				}
			} catch (NumberFormatException nfe) {
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(logSource, "check12HourTime", "ERROR: hour (" + hours + ") is not a valid number. Use 12,1-11 only.");
			}
		}
		return okay;
	}

	
// ************************************ SCHEDULE SPECIFIC METHODS *****************************************


	

	public static void addReportDeliveryIndex(String reportDeliveryIndex) {
		// Normalises REPORT_DELIVERY: the wait or email-other label becomes its numeric type, a
		// numeric string is kept as written, and anything else falls back to the wait type.
		if (reportDeliveryIndex.equals(ReportOptions.getWaitLabel())) {
			reportDeliveryIndexes.addElement(DateFormatter2.intToString("0", ReportOptions.typeWait));
		} else if (reportDeliveryIndex.equals(ReportOptions.getEmailOtherLabel())) {
			reportDeliveryIndexes.addElement(DateFormatter2.intToString("0", ReportOptions.typeEmailOther));
		} else {
			// -1 is passed as the fallback and treated as not a number.
			if (DateFormatter2.parseInt(-1, reportDeliveryIndex) == -1) {
				reportDeliveryIndexes.addElement(DateFormatter2.intToString("0", ReportOptions.typeWait));
			} else {
				reportDeliveryIndexes.addElement(reportDeliveryIndex);
			}
		}
	}

	/**
	 * Reads the version of the schedule being added from the last element of versions, so
	 * addVersion must already have run for the same file.
	 */
	public static void addTypeOfReportIndex(String typeOfReportIndex) {
		if (ProductVersion.isVersionGreater("7.8.8", getVersionAt(versions.size() - 1)) && ProductVersion.isVersionLess("7.8.9", currentVersion)
				&& !getVersionAt(versions.size() - 1).equalsIgnoreCase("x.x.x")) {
			// Report type indexes from 11 on are shifted by one for files written by older versions.
			int rt = DateFormatter2.parseInt(0, typeOfReportIndex);
			// Applied only when ProductVersion.isVersionGreater("7.8.8", file version) and
			// isVersionLess("7.8.9", currentVersion) both hold and the file version is not "x.x.x"
			// in any letter case. Example: 11 becomes 12 and 14 becomes 15, while 10 stays 10.
			if (rt >= 11) {
				int newValue = rt + 1;
				typeOfReportIndexes.addElement(newValue + "");
				if (logging.getInstance().pdebugReady())
					logging.getInstance().pdebug(logSource, "typeOfReportIndexAdd", "typeOfReportIndex adjusted to newer version:new(" + newValue + ") because of version being("
							+ getVersionAt(versions.size() - 1) + "");
			} else {
				typeOfReportIndexes.addElement(typeOfReportIndex);
			}
		} else {
			typeOfReportIndexes.addElement(typeOfReportIndex);
		}
	}

	/**
	 * The first two CategoryConstants.idTypes names map to 0 and 1, a number of 0 or more is kept,
	 * and anything else becomes 0.
	 */
	public static void addIdTypeIndex(String idTypeIndex2) {
		if (idTypeIndex2.equals(CategoryConstants.idTypes[0])) {
			idTypeIndexes.addElement(DateFormatter2.intToString("0", 0));
		} else if (idTypeIndex2.equals(CategoryConstants.idTypes[1])) {
			idTypeIndexes.addElement(DateFormatter2.intToString("1", 1));
		} else {
			if (DateFormatter2.parseInt(-1, idTypeIndex2) > -1) {
				idTypeIndexes.addElement(idTypeIndex2);
			} else {
				idTypeIndexes.addElement(DateFormatter2.intToString("0", 0));

			}
		}
	}

	public static void addIdentityIds(ArrayList identityIds) {
		identityIdLists.add(identityIds);
	}

	public static void addIdentityGroups(ArrayList identityGroups) {
		identityGroupLists.add(identityGroups);
	}

	/**
	 * Null or empty gives 0; a number of 0 or more is kept; anything else gives 0.
	 */
	public static void addHitsOrVisitsIndex(String hitsOrVisitsIndex) {
		if (hitsOrVisitsIndex == null) {
			hitsOrVisitsIndexes.addElement(DateFormatter2.intToString("0", 0));
		} else if (hitsOrVisitsIndex.equals("")) {
			hitsOrVisitsIndexes.addElement(DateFormatter2.intToString("0", 0));
		} else {
			if (DateFormatter2.parseInt(-1, hitsOrVisitsIndex) > -1) {
				hitsOrVisitsIndexes.addElement(hitsOrVisitsIndex);
			} else {
				hitsOrVisitsIndexes.addElement(DateFormatter2.intToString("0", 0));
			}
		}
	}

	/**
	 * Null or empty gives the disable label; any other text is kept without checking it against
	 * the enable or disable labels.
	 */
	public static void addThresholding(String thresholding) {
		if (thresholding == null) {
			thresholdings.addElement(CategoryConstants.getDisableLabel());
		} else if (thresholding.equals("")) {
			thresholdings.addElement(CategoryConstants.getDisableLabel());
		} else {
			thresholdings.addElement(thresholding);
		}
	}

	/**
	 * Null becomes "all", the same default used by reset and loadSchedule.
	 */
	public static void addLogfileConfiguration(String value) {
		if (value != null) {
			logfileConfigurations.addElement(value);
		} else {
			logfileConfigurations.add("all");
		}
	}

	/**
	 * Null becomes "1", the same default used by reset and loadSchedule.
	 */
	public static void addUrlDetails(String value) {
		if (value != null) {
			urlDetailsList.addElement(value);
		} else {
			urlDetailsList.add("1");
		}
	}

	/**
	 * Holds the ALIAS value in loadSchedule's pairing; null becomes empty.
	 */
	public static void addIdValue(String value) {
		if (value != null) {
			idValues.addElement(value);
		} else {
			idValues.add("");
		}
	}

	/**
	 * Holds the OTHER_DELIVERY value in loadSchedule's pairing; null becomes empty.
	 */
	public static void addCategoryName(String value) {
		if (value != null) {
			categoryNames.addElement(value);
		} else {
			categoryNames.add("");
		}
	}

	/**
	 * A null element comes back as "", so selectScheduleAt never sets a null start time.
	 */
	public static String getStartTime(int index) {
		String startTime = (String) startTimes.elementAt(index);
		if (startTime == null) {
			startTime = "";
		}
		return startTime;
	}

	public static String getStopTime(int index) {
		String stopTime = (String) stopTimes.elementAt(index);
		if (stopTime == null) {
			stopTime = "";
		}
		return stopTime;
	}

	/**
	 * The set object is stored as given, not copied, as are the lists in the two add methods
	 * above.
	 */
	public static void addCategorySet(Set<String> ids1) {
		categorySets.addElement(ids1);
	}

	public static void addUrlSet(Set<String> ids1) {
		urlSets.addElement(ids1);
	}

	
	/**
	 * Maintains Vector of all individual scheduled report filenames.
	 */

	public static void addFileName(String f) {
		// The path kept here is the one removeScheduleAt deletes and saveCurrentSchedule writes
		// after selectScheduleAt.
		fileNames.addElement(f);
	}

	/**
	 * frequencies is the vector that getScheduleCount and getScheduleList measure.
	 */
	public static void addFrequency(String f) {
		frequencies.addElement(f);
	}

	public static void addProcessingHour(String f) {
		hours.addElement(f);
	}

	public static void addTimeframeFilter(String f) {
		timeframeFilters.addElement(f);
	}

	public static void addJettyInterface(String f) {
		jettyInterfaces.addElement(f);
	}

	public static void addIdentity(String f) {
		identities.addElement(f);
	}

	public static void addInteractive(String f) {
		interactiveFlags.addElement(f);
	}

	public static void addIdPresentation(String f) {
		idPresentations.addElement(f);
	}

	public static void addMonthlyDay(String f) {
		monthlyDays.addElement(f);
	}

	public static void addServerAlias(String f) {
		serverAliases.addElement(f);
	}

	public static void addStartTime(String f) {
		startTimes.addElement(f);
	}

	public static void addStopTime(String ft) {
		stopTimes.addElement(ft);
	}

	public static void addVersion(String f) {
		versions.addElement(f);
	}

	public static void addWeeklyDay(String f) {
		weeklyDays.addElement(f);
	}

	public static void addOtherDelivery(String f) {
		otherDeliveries.addElement(f);
	}

	/**
	 * removeSchedulesByIdentity matches on these values after parsing them as numbers.
	 */
	public static void addReportTemplate(String f) {
		reportTemplates.addElement(f);
	}

	public static void addClassificationPolicy(String f) {
		classificationPolicies.addElement(f);
	}

	public static String getKeyCategory() {
		return keyCategory;
	}

	public static String getKeyUrl() {
		return keyUrl;
	}

	public static String getKeyGroups() {
		return keyGroups;
	}

	public static String getKeyWhen() {
		return keyWhen;
	}

	public static String getKeyHitsOrVisits() {
		return keyHitsOrVisits;
	}

	public static String getKeyIdentity() {
		return keyIdentity;
	}

	public static String getKeyTimeframeFilter() {
		return keyTimeframeFilter;
	}

	public static String getKeyJettyInterface() {
		return keyJettyInterface;
	}

	public static String getKeyId() {
		return keyId;
	}

	public static String getKeyMonthlyDayOfMonth() {
		return keyMonthlyDayOfMonth;
	}

	public static String getKeyReportDelivery() {
		return keyReportDelivery;
	}

	public static String getKeyServerAliasName() {
		return keyServerAliasName;
	}

	public static String getKeyStartTime() {
		return keyStartTime;
	}

	public static String getKeyStopTime() {
		return keyStopTime;
	}

	public static String getKeyThresholding() {
		return keyThresholding;
	}

	public static String getKeyLogfileConfiguration() {
		return keyLogfileConfiguration;
	}

	public static String getKeyUrlDetails() {
		return keyUrlDetails;
	}

	public static String getKeyAlias() {
		return keyAlias;
	}

	public static String getKeyOtherDelivery() {
		return keyOtherDelivery;
	}

	public static String getKeyHour() {
		return keyHour;
	}

	public static String getKeyTypeOfId() {
		return keyTypeOfId;
	}

	public static String getKeyIsInteractive() {
		return keyIsInteractive;
	}

	public static String getKeyTypeOfIdPresentation() {
		return keyTypeOfIdPresentation;
	}

	public static String getKeyTypeOfReport() {
		return keyTypeOfReport;
	}

	public static String getKeyVersion() {
		return keyVersion;
	}

	public static String getKeyWeeklyDayOfWeek() {
		return keyWeeklyDayOfWeek;
	}

	public static String getKeyOutputFormat() {
		return keyOutputFormat;
	}

	public static String getKeyReportTemplate() {
		return keyReportTemplate;
	}

	public static String getKeyClassificationPolicy() {
		return keyClassificationPolicy;
	}

	/**
	 * Returns the stored set itself, so changes to it change the loaded entry.
	 */
	public static Set<String> getCategorySet(int index) {
		return (Set) categorySets.elementAt(index);
	}

	public static Set<String> getUrlSet(int index) {
		return (Set) urlSets.elementAt(index);
	}

	public static String getFileNameAt(int index) {
		return (String) fileNames.elementAt(index);
	}

	/**
	 * Returns the name that FileUtils.getFilename extracts from the stored path, the same call
	 * loadAllSchedules uses when testing the prefix.
	 */
	public static String getScheduleId(int index) {

		String filePath = getFileNameAt(index);
		return FileUtils.getFilename(filePath);
	}

	public static String getFrequencyAt(int index) {
		return (String) frequencies.elementAt(index);
	}

	/**
	 * The element is cast to ArrayList; a List of another class stored by storeScheduleAt makes
	 * this cast throw.
	 */
	public static ArrayList getIdentityGroupsAt(int index) {
		return (ArrayList) identityGroupLists.elementAt(index);
	}

	public static String getHitsOrVisitsIndexAt(int index) {
		return (String) hitsOrVisitsIndexes.elementAt(index);
	}

	public static String getHourAt(int index) {
		return (String) hours.elementAt(index);
	}

	public static String getTimeframeFilterAt(int index) {
		return (String) timeframeFilters.elementAt(index);
	}

	public static String getJettyInterfaceAt(int index) {
		return (String) jettyInterfaces.elementAt(index);
	}

	public static String getIdentityAt(int index) {
		return (String) identities.elementAt(index);
	}

	public static ArrayList getIdentityIdsAt(int index) {
		return (ArrayList) identityIdLists.elementAt(index);
	}

	public static String getInteractiveAt(int index) {
		return (String) interactiveFlags.elementAt(index);
	}

	/**
	 * True only for the exact, case-sensitive text "true"; isInteractive2 ignores case when
	 * checking the current field.
	 */
	public static boolean isInteractiveAt(int index) {
		return (((String) interactiveFlags.elementAt(index)).equals("true"));
	}

	public static String getIdPresentationAt(int index) {
		return (String) idPresentations.elementAt(index);
	}

	public static String getIdTypeIndexAt(int index) {
		return (String) idTypeIndexes.elementAt(index);
	}

	public static String getMonthlyDayAt(int index) {
		return (String) monthlyDays.elementAt(index);
	}

	public static String getReportDeliveryIndexAt(int index) {
		return (String) reportDeliveryIndexes.elementAt(index);
	}

	public static String getServerAliasAt(int index) {
		return (String) serverAliases.elementAt(index);
	}

	public static String getThresholdingAt(int index) {
		return (String) thresholdings.elementAt(index);
	}

	public static String getLogfileConfigurationAt(int index) {
		return (String) logfileConfigurations.elementAt(index);
	}

	public static String getUrlDetailsAt(int index) {
		return (String) urlDetailsList.elementAt(index);
	}

	public static String getIdValueAt(int index) {
		return (String) idValues.elementAt(index);
	}

	public static String getCategoryNameAt(int index) {
		return (String) categoryNames.elementAt(index);
	}

	public static String getTypeOfReportIndexAt(int index) {
		return (String) typeOfReportIndexes.elementAt(index);
	}

	public static String getVersionAt(int index) {
		return (String) versions.elementAt(index);
	}

	public static String getWeeklyDayAt(int index) {
		return (String) weeklyDays.elementAt(index);
	}

	public static String getOtherDeliveryAt(int index) {
		return (String) otherDeliveries.elementAt(index);
	}

	public static String getReportTemplateAt(int index) {
		return (String) reportTemplates.elementAt(index);
	}

	public static String getClassificationPolicyAt(int index) {
		return (String) classificationPolicies.elementAt(index);
	}

	public static Set<String> getCategories() {
		return categories;
	}

	public static Set<String> getUrls() {
		return urls;
	}

	public static String getFileName() {
		return fileName;
	}

	public static String getFrequencyValue() {
		return frequency;
	}

	public static List<String> getGroups() {
		return groups;
	}

	public static String getHitsOrVisitsTypeIndex() {
		return hitsOrVisitsTypeIndex;
	}

	public static String getHourValue() {
		return hour;
	}

	public static String getTimeframeFilterValue() {
		return timeframeFilter;
	}

	public static String getJettyInterfaceValue() {
		return jettyInterface;
	}

	public static String getIdentityValue() {
		return identity;
	}

	public static String getIsInteractiveValue() {
		return isInteractive;
	}

	public static String getIdPresentationValue() {
		return idPresentation;
	}

	public static String getIdTypeIndexValue() {
		return idTypeIndex;
	}

	/**
	 * 0 is passed as the fallback when the id type is parsed.
	 */
	public static int getIdTypeIndexAsInt() {
		return DateFormatter2.parseInt(0, idTypeIndex);
	}

	public static List<String> getIds() {
		return ids;
	}

	public static String getMonthlyDayOfMonth() {
		return monthlyDayOfMonth;
	}

	public static String getReportDeliveryValue() {
		return reportDelivery;
	}

	public static String getServerAliasValue() {
		return serverAlias;
	}

	public static String getStartTimeValue() {
		return startTime;
	}

	public static String getStopTimeValue() {
		return stopTime;
	}

	public static String getThresholdingValue() {
		return thresholding;
	}

	public static String getLogfileConfigurationValue() {
		return logfileConfiguration;
	}

	public static String getUrlDetailsValue() {
		return urlDetails;
	}

	public static String getAlias() {
		return alias;
	}

	public static String getOtherDeliveryValue() {
		return otherDelivery;
	}

	public static String getTypeOfReportIndexValue() {
		return typeOfReportIndex;
	}

	/**
	 * 0 is passed as the fallback; buildScheduleContent uses this number to decide which optional
	 * keys to write.
	 */
	public static int getTypeOfReportIndexAsInt2() {
		return DateFormatter2.parseInt(0, getTypeOfReportIndexValue());
	}

	public static String getVersion() {
		return version;
	}

	public static String getWeeklyDayOfWeek() {
		return weeklyDayOfWeek;
	}

	public static String getOutputFormat() {
		return outputFormat;
	}

	public static String getReportTemplate() {
		return reportTemplate;
	}

	/**
	 * -1 is passed as the fallback; buildScheduleContent writes REPORT_TEMPLATE only when this is
	 * not -1.
	 */
	public static int getReportTemplateIndex() {
		return DateFormatter2.parseInt(-1, reportTemplate);
	}

	public static String getClassificationPolicy() {
		return classificationPolicy;
	}

	/**
	 * The set is kept by reference; storeScheduleAt later places this same object into
	 * categorySets.
	 */
	public static void setCategories(Set<String> ids1) {
		categories = ids1;
	}

	public static void setUrls(Set<String> value) {
		urls = value;
	}

	/**
	 * Builds a new HashSet, so duplicates collapse, [a, a, b] giving {a, b}, and later changes to
	 * the list do not reach urls.
	 */
	public static void setUrlsFromList(ArrayList<String> value) {
		urls = new HashSet<String>();
		for (String u:value) {
			urls.add(u);
		}
	}

	public static void setFileName(String f) {
		fileName = f;
	}

	public static void setFrequency(String f) {
		frequency = f;
	}

	public static void setTimeframeFilter(String tf) {
		timeframeFilter = tf;
	}

	public static void setJettyInterface(String ji) {
		jettyInterface = ji;
	}

	/**
	 * Kept by reference; when stored with storeScheduleAt it must be an ArrayList, because
	 * getIdentityGroupsAt casts to that class.
	 */
	public static void setGroups(List<String> value) {
		groups = value;

	}

	public static void setHitsOrVisitsTypeIndex(String value) {
		hitsOrVisitsTypeIndex = value;
	}

	public static void setHour(String u) {
		hour = u;
	}

	/**
	 * Kept by reference; when stored with storeScheduleAt it must be an ArrayList, because
	 * getIdentityIdsAt casts to that class.
	 */
	public static void setIds(List<String> value) {
		ids = value;
	}

	public static void setIdentity(String value) {
		identity = value;
	}

	public static void setIsInteractive(String value) {
		isInteractive = value;
	}

	/**
	 * Maps the boolean to "true" or "false", the text isInteractiveAt and isInteractive2 compare
	 * against.
	 */
	public static void setInteractive(boolean value) {
		isInteractive = value ? "true" : "false";
	}

	/**
	 * Expects falseValue or trueValue; buildScheduleContent writes false only for falseValue.
	 */
	public static void setIdPresentation(String value) {
		idPresentation = value;
	}

	public static void setIdTypeIndex(String value) {
		idTypeIndex = value;
	}

	public static void setMonthlyDayOfMonth(String u) {
		monthlyDayOfMonth = u;
	}

	public static void setReportDelivery(String rd) {
		reportDelivery = rd;
	}

	public static void setServerAlias(String n) {
		serverAlias = n;
	}

	public static void setStartTimeValue(String st) {
		startTime = st;
	}

	public static void setStopTimeValue(String ft) {
		stopTime = ft;
	}

	public static void setThresholding(String u) {
		thresholding = u;
	}

	public static void setLogfileConfiguration(String value) {
		logfileConfiguration = value;
	}

	public static void setUrlDetails(String value) {
		urlDetails = value;
	}

	public static void setAlias(String value) {
		alias = value;
	}

	public static void setOtherDelivery(String value) {
		otherDelivery = value;
	}

	public static void setTypeOfReportIndex(String tr) {
		typeOfReportIndex = tr;
	}

	public static void setVersion(String v) {
		version = v;
	}

	public static void setWeeklyDayOfWeek(String u) {
		weeklyDayOfWeek = u;
	}

	public static void setOutputFormat(String o) {
		outputFormat = o;
	}

	public static void setReportTemplate(String r) {
		reportTemplate = r;
	}

	public static void setClassificationPolicy(String c) {
		classificationPolicy = c;
	}

	public static boolean isInteractive2() {
		return isInteractive.equalsIgnoreCase("true");
	}
	


	// The schedule screens' names of the setters and getters above.
	public static void setScheduledName(String value)       { setAlias(value); }
	public static void setReportIndex(String value)         { setTypeOfReportIndex(value); }
	public static void setServerName(String value)          { setServerAlias(value); }
	public static void setUserId(String value)              { setIdentity(value); }
	public static void setDayOfWeek(String value)           { setWeeklyDayOfWeek(value); }
	public static void setDayOfMonth(String value)          { setMonthlyDayOfMonth(value); }
	public static void setTimeFrameFilter(String value)     { setTimeframeFilter(value); }
	public static void setLogfileConfig(String value)       { setLogfileConfiguration(value); }
	public static void setIdType(String value)              { setIdTypeIndex(value); }
	/**
	 * Writes straight into idPresentation, so the value should be falseValue or trueValue rather
	 * than true or false.
	 */
	public static void setAnonymousIds(String value)        { setIdPresentation(value); }
	public static void setIdentityGroups(List<String> value) { setGroups(value); }
	public static void setHitsOrVisits(String value)        { setHitsOrVisitsTypeIndex(value); }
	public static void setURLs(Set<String> value)           { setUrls(value); }
	public static void setScheduledFileName(String value)   { setFileName(value); }
	/**
	 * Returns the full stored path, while getScheduleId returns only the name part.
	 */
	public static String getScheduledFileNameAt(int index)  { return getFileNameAt(index); }
	public static String getTemplateAt(int index)           { return getReportTemplateAt(index); }

	/** Stores the current schedule in its file, where the scheduler reads it. */
	public static boolean addToScheduler() {
		// The in-memory vectors do not change; the saved file is picked up on the next
		// loadAllSchedules.
		return saveCurrentSchedule();
	}
}
