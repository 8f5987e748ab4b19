/*
 * Holds every option of one import, export or report request and answers the questions that the
 * report engines, queries and builders ask about it. Callers fill it through setters, some of
 * which parse text or numeric codes or derive values, such as the timeframe from the frequency.
 * Readers then use getters and many alias methods; several of these return the request itself so
 * it can serve as each option object. When no categories are given, the category selection is
 * derived from the report type and the classification policy, so set both of those first. URL
 * selections are turned into UrlPattern entries that isUrlSelected checks, and dumpRequest and
 * describe render the state for the log and for text.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import wc.reporter.configurables.classification;
import wc.reporter.configurables.classificationManager;
import wc.reporter.reports.report;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.timeframes.filter.TimeframeFilter;
import wc.utils.utilReportTypes;

/**
 * Nothing in the class synchronizes access. The getters return the live collections, so a caller
 * that changes getGroups(), getIds(), getSelectedCategories() or getCategoryEntries() changes this
 * request directly.
 */
public class ReportRequest {

    /**
     * Passed as the tag of every logging call made here, together with a method label such as
     * "dump" or "selectedCategoriesSet".
     */
    private static final String LOG_TAG = "cfsReporterRequest";

    /**
     * The default is HTML. setReportFormat can set null, and dumpRequest checks for null before it
     * reads the label.
     */
    private ReportFormat reportFormat = ReportFormat.HTML;
    /**
     * Read by getThresholdingSetting, ar() and useAlternateCount(); the field only decides which
     * of the two CategoryConstants labels is shown.
     */
    private boolean useAlternateThresholds = false;
    /**
     * Only enableJettyInterface sets this to true, and nothing shown sets it back to false.
     * isJettyEnabled and isJettyInterface both return it.
     */
    private boolean jettyInterface = false;
    /**
     * Written by setVisitsOnly, setVisitsOnlyFromText and setVisitsOnlyFromCode. describe shows
     * true as "Visits Only" and false as "All Hits".
     */
    private boolean visitsOnly = false;
    private boolean anonymousIds = false;
    private boolean useImportData = false;
    /**
     * describe prints this as "Interactive" or "Read-Only", and isSecureMode returns the same
     * value.
     */
    private boolean interactive = false;
    /**
     * The default is "all". getTimeframeScope and getTimeframeType return this string, not a time
     * value.
     */
    private String logfileConfiguration = "all";
    private String serverAlias = "";
    private String secondaryServer = "";
    /**
     * The default is 0. Only setRowLimit and getRowLimit touch it here.
     */
    private int rowLimit = 0;
    private String identity = "";
    /**
     * The field starts null, but the constructor replaces it with an empty list, and setGroups
     * always stores a fresh list. getGroups therefore never returns null after construction.
     */
    private List<String> groups = null;
    /**
     * The same rule holds as for groups: the constructor and setIds always leave a list that is
     * not null.
     */
    private List<String> ids = null;
    /**
     * Replaced wholesale by populateSelectedCategories and setSelectedCategoriesFromString.
     * isFilterByCategory treats a set with no non-empty name as no category filter.
     */
    private Set<String> selectedCategories = new HashSet<String>();
    /**
     * An empty set means isUrlSelected passes every URL. storeUrlPatterns and setSelectedUrls
     * replace it wholesale.
     */
    private Set<UrlPattern> selectedUrls = new HashSet<UrlPattern>();
    /**
     * Entries written by addCategoryEntry have the form "category--name--value" and are parsed
     * back by getCategoryMap. addCategory and addCategories append raw strings that must follow
     * the same form if getCategoryMap is to read them.
     */
    private List<String> categoryEntries = new ArrayList<String>();
    /**
     * Stays -1 until populateSelectedCategories copies the report type into it, and it does so
     * only when it has to derive the categories itself.
     */
    private int policyIndex = -1;
    private String identityEmailAddress = "";
    private String otherEmailAddress = "";
    private String identitySaveDirectory = "";
    private String frequency = "";
    /**
     * Like stopTime, -1 means not set. setFrequency overwrites it with the period start whenever
     * DateUtil.timeframePeriodFor returns a nonzero start.
     */
    private long startTime = -1;
    private long stopTime = -1;
    private TimeframeFilter timeframeFilter = null;
    private ReportDelivery reportDelivery = ReportDelivery.WAIT_FOR_REPORT;
    /**
     * Used as an index into utilReportTypes.reportTypeArray. Before describe is called for a
     * request that is neither an import nor an export, it must be set to a valid index. In
     * dumpRequest, a value out of range makes the array access throw, which ends the dump at that
     * point and logs the stack trace.
     */
    private int reportType = -1;
    /**
     * isGrouped, isLoginOnly, isHostOnly and the other name-mode methods all derive their answers
     * from this single value.
     */
    private IdType idType = IdType.LOGIN_NAMES;

    /**
     * Looked up by name in classificationManager when categories are derived. isGroupMode is true
     * only when it is non-empty.
     */
    private String classificationPolicy = "";

    /**
     * This field also serves as the logfile data of an import: getLogfileData returns it, and
     * getImportId reads its report id, so it must be set before getImportId is called.
     */
    private LogfileData schedule = null;
    private long createdTime = -1;
    private String exportStorageLocation = "";
    private String exportFilename = "";
    private String exportDataFormat = "";
    /**
     * null means no file was given; getFileName turns null into "".
     */
    private String dataStorage = null;
    private String reportTitle = "";
    private String outputFormat = "";
    private long lastRunTime = -1;

    private int maxSamples = -1;

    /**
     * The default is MANUAL_REPORT. dumpRequest and describe choose which lines to write from
     * isReport, isImport and isExport.
     */
    private RequestType requestType = RequestType.MANUAL_REPORT;
    private UrlStyle urlStyle = UrlStyle.SINGLE;
    /**
     * The constructor sets a new template, but setReportTemplate may store null.
     * getSectionSettings then hands out a fresh report on each call, so changes made to that
     * object are not kept.
     */
    private report reportTemplate = null;

    public ReportRequest() {
        this.groups = new ArrayList<>();
        this.ids = new ArrayList<>();
        this.reportTemplate = new report();
    }

    //when no categories are given, they are derived from the type of report
    public void populateSelectedCategories(Set<String> incomingCategories) {

        // A non-empty incoming set is stored by reference, unchanged. Only a null or empty set
        // leads to derivation from the report type.
        Set<String> categoryString = incomingCategories;

        if (categoryString == null || categoryString.isEmpty()) {
            categoryString = new HashSet<String>();
            // policyIndex is updated only on this path; a request given explicit categories keeps
            // its earlier policyIndex.
            this.policyIndex = this.getReportType();

            // The report-type tests run in this order and the first match wins. A type that
            // matches none of them leaves an empty set, and an empty set means no category filter.
            if (utilReportTypes.isAcceptableReport(getReportType())) {
                for (Category category : listhackInterface.getInstance().getCategorySet()) {
                    // The configuration is looked up by classificationPolicy for each category in
                    // turn. A category with no classification in that policy is logged and
                    // skipped, not counted. For example, with categories classified acceptable,
                    // neutral and not at all, an acceptable report selects only the first, and the
                    // third produces one error line.
                    classification current = classificationManager.getInstance().getConfigurationByName(classificationPolicy).getClassification(category.getUid());
                    if (null == current) {
                        if (logging.getInstance().
                                perrReady()) {
                            logging.getInstance().
                                    perr(LOG_TAG,
                                            "selectedCategoriesSet",
                                            "Acceptable Report - For classification policy " + classificationPolicy + ", classification is null for category " + category);
                        }
                        continue;
                    }
                    // Only categories whose classification index equals acceptableIndex are
                    // selected; categories at any other index are left out.
                    if (current.classificationIndexGet() == CategoryConstants.acceptableIndex) {
                        categoryString.add(category.getName());
                    }
                }
            } else if (utilReportTypes.isCustomCategoriesReport(getReportType())) {
                for (Category category : listhackInterface.getInstance().getCategorySet()) {
                    // Custom-categories reports take every category flagged by isCustom2, without
                    // consulting the classification policy.
                    if (category.isCustom2()) {
                        categoryString.add(category.getName());
                    }
                }
            } else if (utilReportTypes.isLegalLiabilityReport(getReportType()) || utilReportTypes.isLegalLiabilityDetailReport(getReportType())) {
                // Legal-liability reports, both summary and detail, take every category flagged by
                // isLegalLiability2, again without the policy.
                for (Category category : listhackInterface.getInstance().getCategorySet()) {                    
                    if (category.isLegalLiability2()) {
                        categoryString.add(category.getName());
                    }
                }
            } else if (utilReportTypes.isNeutralReport(getReportType())) {
                // This is the same loop as for acceptable reports, but it keeps the categories at
                // neutralIndex.
                for (Category category : listhackInterface.getInstance().getCategorySet()) {
                    classification current = classificationManager.getInstance().getConfigurationByName(classificationPolicy).getClassification(category.getUid());
                    if (null == current) {
                        if (logging.getInstance().perrReady()) {
                            logging.getInstance().
                                    perr(LOG_TAG,
                                            "selectedCategoriesSet",
                                            "Neutral Report - For classification policy " + classificationPolicy + ", classification is null for category " + category);
                        }
                        continue;
                    }
                    if (current.classificationIndexGet() == CategoryConstants.neutralIndex) {
                        categoryString.add(category.getName());
                    }
                }
            } else if (utilReportTypes.isTopNonCatWebSitesReport(getReportType())) {
                // The selection is a single name: the category found at listhackInterface's
                // "other" index.
                categoryString.add(listhackInterface.getInstance().getCategoryName(listhackInterface.getInstance().getOtherIndex()));
            } else if (utilReportTypes.isUnacceptableReport(getReportType())) {
                // This is the same loop again, keeping the categories at notAcceptableIndex.
                for (Category category : listhackInterface.getInstance().getCategorySet()) {
                    classification current = classificationManager.getInstance().getConfigurationByName(classificationPolicy).getClassification(category.getUid());
                    if (null == current) {
                        if (logging.getInstance().perrReady()) {
                            logging.getInstance().
                                    perr(LOG_TAG,
                                            "selectedCategoriesSet",
                                            "Unnacceptable Report - For classification policy " + classificationPolicy + ", classification is null for category " + category);
                        }
                        continue;
                    }
                    if (current.classificationIndexGet() == CategoryConstants.notAcceptableIndex) {
                        categoryString.add(category.getName());
                    }
                }
            }
        }

        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(LOG_TAG, "selectedCategoriesSet", "------> " + categoryString);
        }

        // The derived set or the caller's set replaces whatever selection was stored before.
        this.selectedCategories = categoryString;
    }

    public void setSelectedUrls(Set<UrlPattern> incomingUrls) {
        this.selectedUrls = incomingUrls;
    }

    public void setSelectedUrlsFromString(String sourceString) {
        // For example, "a.com,*b.com" becomes {"a.com", "*b.com"}. Parts are not trimmed, so "
        // b.com" keeps its leading space, and duplicates collapse in the set. A null source, the
        // text "null" or "" gives an empty set, which clears the URL selection so that every URL
        // passes.
        Set<String> intermediateCategories = new HashSet<String>();
        if (null != sourceString && !sourceString.equals("null") && !sourceString.equals("")) {
            String[] components = sourceString.split(",");
            for (int i = 0; i < components.length; i++) {
                intermediateCategories.add(components[i]);
            }
        }

        storeUrlPatterns(intermediateCategories);
    }

    /**
     * Entries equal to the text "null" are dropped. Each element is called with equals, so the
     * list must not hold null elements.
     */
    public void setSelectedUrlsFromList(List<String> sourceList) {
        Set<String> intermediateCategories = new HashSet<String>();
        if (sourceList != null) {
            for (String possibleUrl : sourceList) {
                if (!possibleUrl.equals("null")) {
                    intermediateCategories.add(possibleUrl);
                }
            }
        }

        storeUrlPatterns(intermediateCategories);
    }

    /**
     * The flag chooses the header and footer text and hides serverAlias and reportDelivery. Groups
     * and IDs are logged whichever way the flag is set. Each line is written only when pminReady
     * allows it.
     */
    public void dumpRequest(boolean includeGroupsAndIds) {
        // Any exception inside this block stops the dump at that point and is logged as a stack
        // trace. The closing header below is still written.
        try {
            if (includeGroupsAndIds) {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(LOG_TAG, "dump", "---------- retrieval ----------");
                }
            } else {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(LOG_TAG, "dump", "---------- CURRENT " + requestType.toString() + " REQUEST ----------");
                }
            }
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(LOG_TAG, "dump", "identity(" + getIdentity() + ")");
            }
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(LOG_TAG, "dump", "requestType(" + requestType.toString() + ")");
            }
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(LOG_TAG, "dump", "jettyInterface(" + isJettyInterface() + ")");
            }
            if (!includeGroupsAndIds) {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(LOG_TAG, "dump", "serverAliasName(" + getServerAlias() + ")");
                }
            }
            if (requestType.isReport()) {
                if (logging.getInstance().pminReady()) {
                    // The report-type name is read from reportTypeArray by reportType, so an index
                    // out of range ends the dump here.
                    logging.getInstance().pmin(LOG_TAG, "dump", "typeOfReport(" + utilReportTypes.reportTypeArray[getReportType()] + ")");
                }
                if (!includeGroupsAndIds) {
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(LOG_TAG, "dump", "reportDelivery(" + reportDelivery.toString() + ")");
                    }
                }
            }
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(LOG_TAG, "dump", "frequency(" + frequency + ")");
            }
            // Start and stop times are printed only for the "customtimeframe" frequency; other
            // frequencies get their times from setFrequency and are not shown.
            if (null != frequency && frequency.equals("customtimeframe")) {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(LOG_TAG, "dump", "startDateTime(" + DateUtil.formatLongWithAmPm(getStartTime()) + ")");
                }
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(LOG_TAG, "dump", "stopDateTime(" + DateUtil.formatLongWithAmPm(getStopTime()) + ")");
                }
            }
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(LOG_TAG, "dump", "groups" + getGroups());
            }
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(LOG_TAG, "dump", "ids" + getIds());
            }
            // Selected categories and URLs are logged only for import requests.
            if (requestType.isImport()) {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(LOG_TAG, "dump", "selectedCategories(" + getSelectedCategories().toString() + ")");
                }
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(LOG_TAG, "dump", "selectedUrls(" + getSelectedUrls().toString() + ")");
                }
            }
            if (requestType.isReport()) {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(LOG_TAG, "dump", "identityEmailAddress(" + getIdentityEmailAddress() + ")");
                }
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(LOG_TAG, "dump", "otherEmailAddress(" + getOtherEmailAddress() + ")");
                }
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(LOG_TAG, "dump", "identitySaveDirectory(" + getIdentitySaveDirectory() + ")");
                }
            }
            if (requestType.isExport()) {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(LOG_TAG, "dump", "exportDataStorageLocation(" + getExportStorageLocation() + ")");
                }
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(LOG_TAG, "dump", "exportFilename(" + getExportFilename() + ")");
                }
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(LOG_TAG, "dump", "exportDataFormat(" + getExportDataFormat() + ")");
                }
            }
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(LOG_TAG, "dump", "interactiveReport(" + interactive + ")");
            }
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(LOG_TAG, "dump", "idType(" + idType.toString() + ")");
            }
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(LOG_TAG, "dump", "anonymousIds(" + isAnonymousIds() + ")");
            }
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(LOG_TAG, "dump", "thresholdingForThisReport(" + getThresholdingSetting() + ")");
            }
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(LOG_TAG, "dump", "logfileConfiguration(" + getLogfileConfiguration() + ")");
            }
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(LOG_TAG, "dump", "visitsForThisReport(" + isVisitsOnly() + ")");
            }
            if (requestType.isReport()) {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(LOG_TAG, "dump", "URL Style: (" + urlStyle.toString() + ")");
                }
            }
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(LOG_TAG, "dump", "is xml feature on(" + useImportData + ")");
            }
            if (timeframeFilter == null) {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(LOG_TAG, "dump", "timeframeFilter(none selected)");
                }
            } else {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(LOG_TAG, "dump", "timeframeFilter(" + timeframeFilter.toString() + ")");
                }
            }
            if (null != this.reportFormat) {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(LOG_TAG, "dump", "reportFormat(" + this.reportFormat.getLabel() + ")");
                }
            }
            if (null != this.getReportTemplate()) {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(LOG_TAG, "dump", "reportTemplate(" + this.getReportTemplate().nameGet() + ")");
                }
            }
        } catch (Exception e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(LOG_TAG, "dump", e);
            }
        }

        // Writes the same header as the opening one, so each dump is bracketed by a matching pair
        // of lines.
        if (includeGroupsAndIds) {
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(LOG_TAG, "dump", "---------- retrieval ----------");
            }
        } else {
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(LOG_TAG, "dump", "---------- CURRENT " + requestType.toString() + " REQUEST ----------");
            }
        }
    }

    public void setVisitsOnlyFromText(String varValue) {
        // Traced case by case: null, "EMPTY" or "true" in any letter case gives true. "false" in
        // any case gives false. Any other text gives false when CategoryConstants.isFlagSet
        // accepts it and true otherwise.
        if (varValue != null && !varValue.equals("EMPTY") && !varValue.equalsIgnoreCase("true")) {
            if (varValue.equalsIgnoreCase("false")) {
                this.visitsOnly = false;
            } else {
                if (CategoryConstants.isFlagSet(varValue)) {
                    this.visitsOnly = false;
                } else {
                    this.visitsOnly = true;
                }
            }
        } else {
            this.visitsOnly = true;
        }
    }

    public void setGroups(List<String> incomingGroups) {
        // A fresh list is always built, so later changes to the caller's list do not reach this
        // request, and null becomes an empty list.
        this.groups = new ArrayList<String>();
        if (incomingGroups != null) {
            groups.addAll(incomingGroups);
        }
    }

    public void setIds(List<String> incomingIds) {
        // The same copy rule applies as in setGroups.
        this.ids = new ArrayList<String>();
        if (incomingIds != null) {
            ids.addAll(incomingIds);
        }
    }

    public void storeUrlPatterns(Set<String> candidates) {
        // The previous patterns are discarded first. Each candidate is reduced to a host name by
        // StringUtil.getHostName after any wildcards are stripped. The second argument records the
        // form: 0 for a wildcard at both ends, 1 for a leading one only, -1 for a trailing one
        // only, 2 for none.
        this.selectedUrls = new HashSet<UrlPattern>();
        for (String pendingEntry : candidates) {
            UrlPattern newEntry = null;

            //if leading and trailing wildcards, strip both,
            //then extract host name component
            if (pendingEntry.startsWith("*") && pendingEntry.endsWith("*")) {
                // For example, "*abc*" is stripped to "abc" before getHostName is applied and
                // stored with 0. The two-ended test must come before the one-ended tests, because
                // such an entry also passes them.
                newEntry = new UrlPattern(StringUtil.getHostName(pendingEntry.substring(1, pendingEntry.length() - 1)),
                        0);
            } //if leading wildcard, strip it,
            //then extract host name component
            else if (pendingEntry.startsWith("*")) {
                // For example, "*.abc.com" becomes getHostName(".abc.com") with 1.
                newEntry = new UrlPattern(StringUtil.getHostName(pendingEntry.substring(1)),
                        1);
            } //if trailing wildcard, strip it,
            //then extract host name component
            else if (pendingEntry.endsWith("*")) {
                // For example, "abc.*" becomes getHostName("abc.") with -1.
                newEntry = new UrlPattern(StringUtil.getHostName(pendingEntry.substring(0, pendingEntry.length() - 1)),
                        -1);
            } //otherwise retain as is
            else {
                newEntry = new UrlPattern(StringUtil.getHostName(pendingEntry),
                        2);
            }

            if (logging.getInstance().pdebugReady()) {
                logging.getInstance().pdebug(LOG_TAG, "setSelectedUrls", "Storing(" + candidates + ") as (" + newEntry.toString() + ")");
            }

            this.selectedUrls.add(newEntry);
        }
    }

    //with no selected urls every url passes
    public boolean isUrlSelected(String selectedUrl) {
        // isPass starts true, so an empty selection passes any URL.
        boolean isPass = true;

        if (!selectedUrls.isEmpty()) {
            isPass = false;

            // The candidate goes through the same StringUtil.getHostName reduction as the stored
            // patterns, so both sides are compared in the same form.
            String normalizedUrl = StringUtil.getHostName(selectedUrl);

            Iterator<UrlPattern> iterator = selectedUrls.iterator();

            while (iterator.hasNext()) {
                UrlPattern current = iterator.next();
                // The loop stops at the first matching pattern; the order of the HashSet does not
                // change the answer.
                if (current.matches(normalizedUrl)) {
                    isPass = true;
                    break;
                }
            }
        }

        return isPass;
    }

    public String describe() {
        // An import request returns an empty string, because every line below is inside the
        // non-import branch.
        StringBuffer description = new StringBuffer();

        if (!requestType.isImport()) {
            description.append("\n");
            description.append("\n");
            description.append("Requested by:       ").append(getIdentity()).append("\n");
            description.append("Request type:       ").append(requestType.toString()).append("\n");
            description.append("Server:             ").append(getServerAlias()).append("\n");
            if (!requestType.isExport()) {
                // The type name is read from reportTypeArray by reportType, so a non-export
                // request must hold a valid index here.
                description.append("Type of Report:     ").append(utilReportTypes.reportTypeArray[getReportType()]).append("\n");
                description.append("Report Delivery:    ").append(reportDelivery.toString()).append("\n");
                description.append("Report Type:        ");
                if (this.interactive) {
                    description.append("Interactive");
                } else {
                    description.append("Read-Only");
                }
                description.append("\n");
            }
            if (null != frequency && frequency.equals("customtimeframe")) {
                description.append("Starting:           ").append(DateUtil.formatLongWithAmPm(getStartTime())).append("\n");
                description.append("Ending:             ").append(DateUtil.formatLongWithAmPm(getStopTime())).append("\n");
            }
            // Groups, IDs and categories are listed the same way. Items are joined by ", ", and
            // after every fifth item a newline and a 20-space indent are written instead. For
            // example, seven groups give "a, b, c, d, e", then a new indented line "f, g", then a
            // newline. With exactly five items the indent line already ends the list, so no extra
            // newline is added.
            if (utilReportTypes.isGroupsAndIdsTypeOfReport(getReportType())) {
                if (!getGroups().isEmpty()) {
                    description.append("Selected Groups:    ");
                    int j = 0;
                    for (String current : getGroups()) {
                        // Group entries are shown through ListMatcher.getDisplayNameInGroup; IDs
                        // and categories are written as stored.
                        description.append(ListMatcher.getDisplayNameInGroup(current));
                        j++;
                        if (j % 5 == 0) {
                            description.append("\n");
                            description.append("                    ");
                        } else if (j < getGroups().size()) {
                            description.append(", ");
                        }
                    }
                    if (j != 5) {
                        description.append("\n");
                    }
                }
                if (!getIds().isEmpty()) {
                    description.append("Selected IDs:       ");
                    int j = 0;
                    for (String current : getIds()) {
                        description.append(current);
                        j++;
                        if (j % 5 == 0) {
                            description.append("\n");
                            description.append("                    ");
                        } else if (j < getIds().size()) {
                            description.append(", ");
                        }
                    }
                    if (j != 5) {
                        description.append("\n");
                    }
                }
            }
            if (utilReportTypes.isCategorySelectionTypeOfReport(getReportType())) {
                // A set that holds only the empty string counts as no selection, so no categories
                // line is written.
                if (!getSelectedCategories().isEmpty() && (!(this.getSelectedCategories().size() == 1 && this.getSelectedCategories().contains("")))) {
                    description.append("Selected Categories:");
                    int j = 0;
                    for (String current : getSelectedCategories()) {
                        description.append(current);
                        j++;
                        if (j % 5 == 0) {
                            description.append("\n");
                            description.append("                    ");
                        } else if (j < getSelectedCategories().size()) {
                            description.append(", ");
                        }
                    }
                    if (j != 5) {
                        description.append("\n");
                    }
                }
            }
            // Unlike the lists above, ", " is appended after every URL, and the two deleteCharAt
            // calls then remove the last two characters. For example, two patterns give "u1, u2,
            // ", which is trimmed to "u1, u2".
            if (!getSelectedUrls().isEmpty()) {
                description.append("Selected URLs:      ");
                int j = 0;
                for (UrlPattern url : this.selectedUrls) {
                    description.append(url.toString());
                    j++;
                    if (j % 5 == 0) {
                        description.append("\n");
                        description.append("                    ");
                    }
                    description.append(", ");
                }
                description.deleteCharAt(description.length() - 1);
                description.deleteCharAt(description.length() - 1);
                description.append("\n");
            }
            if (requestType.isExport()) {
                description.append("Export Storage:     ").append(getExportStorageLocation()).append("\n");
                description.append("Export Filename:    ").append(getExportFilename()).append("\n");
                description.append("Export Format:      ").append(getExportDataFormat()).append("\n");
            }
            if (utilReportTypes.isIdTypeTypeOfReport(getReportType())) {
                description.append("ID Type:            ").append(this.idType.toString()).append("\n");
            }
            if (this.isAnonymousIds()) {
                description.append("Id Presentation:    ").append("Anonymous IDs").append("\n");
            }
            if (!requestType.isExport()) {
                // The thresholding line appears only for non-export requests whose report type
                // supports thresholding.
                if (utilReportTypes.isThresholdingTypeOfReport(getReportType())) {
                    description.append("Abuse Thresholding: ").append(getThresholdingSetting()).append("\n");
                }
            }
            description.append("Log Configuration:  ").append(getLogfileConfiguration()).append("\n");
            if (utilReportTypes.isHitsOrVisitsTypeOfReport(getReportType())) {
                description.append("Hits-Visits:        ");
                if (isVisitsOnly()) {
                    description.append("Visits Only (does not include jpg, gif, etc.)");
                } else {
                    description.append("All Hits (includes all URLs)");
                }
                description.append("\n");
            }
            if (!requestType.isExport()) {
                if (utilReportTypes.isHitsOrVisitsTypeOfReport(getReportType())) {
                    description.append("URL Details:        ").append(urlStyle.getLabel()).append("\n");
                }
                // Shows the data source both as a word and as the raw boolean, for example "Using
                // Import Data:  true".
                description.append("Using ").append((useImportData ? "Import" : "Raw Log")).append(" Data:  ").append(useImportData).append("\n");
            }
        }

        return description.toString();
    }

    public void setAnonymousIds(boolean newVal) {
        this.anonymousIds = newVal;
    }

    public void setRequestType(RequestType requestType) {
        this.requestType = requestType;
    }

    public void setDataStorage(String dataStorage) {
        this.dataStorage = dataStorage;
    }

    public void setIdentityEmailAddress(String identityEmailAddress) {
        this.identityEmailAddress = identityEmailAddress;
    }

    public void setIdentitySaveDirectory(String identitySaveDirectory) {
        this.identitySaveDirectory = identitySaveDirectory;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public void setIdType(IdType idType) {
        this.idType = idType;
    }

    public void enableJettyInterface() {
        this.jettyInterface = true;
    }

    public void setOtherEmailAddress(String otherEmailAddress) {
        this.otherEmailAddress = otherEmailAddress;
    }

    public void setReportDelivery(ReportDelivery reportDelivery) {
        this.reportDelivery = reportDelivery;
    }

    public void setReportTitle(String reportTitle) {
        this.reportTitle = reportTitle;
    }

    public void setSelectedCategoriesFromString(String sourceString) {
        // Replaces the whole selection with the tokens that StringUtil.getTokenHashSet finds
        // between commas.
        this.selectedCategories = StringUtil.getTokenHashSet(sourceString, ",");
    }

    public void addGroup(String groupDn) {
        // Appends to the live list; duplicates are kept.
        this.groups.add(groupDn);
    }

    public void addId(String loginName) {
        this.ids.add(loginName);
    }

    public void clearGroupsAndIds() {
        this.groups.clear();
        this.ids.clear();
    }

    public void setServerAlias(String serverAlias) {
        this.serverAlias = serverAlias;
    }

    public void setSecondaryServer(String secondaryServer) {
        this.secondaryServer = secondaryServer;
    }

    public void setRowLimit(int rowLimit) {
        this.rowLimit = rowLimit;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;

        // timeframePeriodFor returns {start, stop}, and a zero element leaves the matching time
        // unchanged. Because this call may overwrite the times, call setStartTime and setStopTime
        // after setFrequency when the times are set by hand.
        long[] timeframe = DateUtil.timeframePeriodFor(this.frequency);
        if (timeframe[0] != 0) {
            this.startTime = timeframe[0];
        }
        if (timeframe[1] != 0) {
            this.stopTime = timeframe[1];
        }
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    public void setUseAlternateThresholds(boolean useAlternateThresholds) {
        this.useAlternateThresholds = useAlternateThresholds;
    }

    public void setLogfileConfiguration(String logfileConfiguration) {
        this.logfileConfiguration = logfileConfiguration;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    public void setSchedule(LogfileData schedule) {
        this.schedule = schedule;
    }

    public void setVisitsOnlyFromCode(int varValue) {
        // A nonzero code means all hits (visitsOnly false); zero means visits only.
        this.visitsOnly = CategoryConstants.isNonZero(varValue) ? false : true;
    }

    public void setVisitsOnly(boolean visitsOnly) {
        this.visitsOnly = visitsOnly;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setLastRunTime(long lastRunTime) {
        this.lastRunTime = lastRunTime;
    }

    public void setMaxSamples(int maxSamples) {
        this.maxSamples = maxSamples;
    }

    public void setUrlStyle(UrlStyle urlStyle) {
        this.urlStyle = urlStyle;
    }

    public void setExportStorageLocation(String exportStorageLocation) {
        this.exportStorageLocation = exportStorageLocation;
    }

    public void setExportFilename(String exportFilename) {
        this.exportFilename = exportFilename;
    }

    public void setExportDataFormat(String exportDataFormat) {
        this.exportDataFormat = exportDataFormat;
    }

    public void setTimeframeFilter(TimeframeFilter timeframeFilter) {
        this.timeframeFilter = timeframeFilter;
    }

    public void setUseImportData(boolean useImportData) {
        this.useImportData = useImportData;
    }

    public void setOutputFormat(String outputFormat) {
        this.outputFormat = outputFormat;
    }

    public void setReportFormat(ReportFormat reportFormat) {
        this.reportFormat = reportFormat;
    }

    public void setClassificationPolicy(String classificationPolicy) {
        this.classificationPolicy = classificationPolicy;
    }

    public void setReportTemplate(report reportTemplate) {
        this.reportTemplate = reportTemplate;
    }

    public void addCategories(Collection<String> categories) {
        this.categoryEntries.addAll(categories);
    }

    public void addCategory(String category) {
        this.categoryEntries.add(category);
    }

    public void addCategoryEntry(String category, String name, String value) {
        // For example, ("Ads", "limit", "5") is stored as "Ads--limit--5". getCategoryMap splits
        // on "--", so none of the three parts may contain "--".
        StringBuffer sb = new StringBuffer();
        String separator = "--";
        sb.append(category).append(separator);
        sb.append(name).append(separator);
        sb.append(value);

        categoryEntries.add(sb.toString());
    }

    public Map<String, Map<String, String>> getCategoryMap() {
        // Both levels are TreeMaps, so categories and names come out sorted. For example,
        // "Ads--limit--5" and "Ads--mode--on" give {Ads={limit=5, mode=on}}, and a later entry
        // with the same category and name overwrites the earlier value.
        Map<String, Map<String, String>> result = new TreeMap<String, Map<String, String>>();
        for (String entry : categoryEntries) {
            // Parts after the third are ignored. String.split drops trailing empty strings, so
            // "Ads--limit--" splits into two parts, and the read of splits[2] below then throws
            // ArrayIndexOutOfBoundsException.
            String[] splits = entry.split("--");

            Map<String, String> internal = result.get(splits[0]);
            if (null == internal) {
                internal = new TreeMap<String, String>();
                result.put(splits[0], internal);
            }
            internal.put(splits[1], splits[2]);
        }

        return result;
    }

    public boolean isAnonymousIds() {
        return anonymousIds;
    }

    public String getIdentityEmailAddress() {
        return this.identityEmailAddress;
    }

    public String getOutputFormat() {
        return this.outputFormat;
    }

    public String getIdentity() {
        return this.identity;
    }

    public String getIdentitySaveDirectory() {
        return this.identitySaveDirectory;
    }

    public IdType getIdType() {
        return this.idType;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public String getOtherEmailAddress() {
        return this.otherEmailAddress;
    }

    public ReportDelivery getReportDelivery() {
        return this.reportDelivery;
    }

    public report getReportTemplate() {
        return reportTemplate;
    }

    public String getReportTitle() {
        return this.reportTitle;
    }

    public RequestType getRequestType() {
        return this.requestType;
    }

    public boolean isJettyEnabled() {
        return jettyInterface;
    }

    public Set<String> getSelectedCategories() {
        return this.selectedCategories;
    }

    public Set<UrlPattern> getSelectedUrls() {
        return this.selectedUrls;
    }

    public List<String> getGroups() {
        return this.groups;
    }

    public List<String> getIds() {
        return this.ids;
    }

    public String getServerAlias() {
        return this.serverAlias;
    }

    public String getSecondaryServer() {
        return this.secondaryServer;
    }

    public int getRowLimit() {
        return rowLimit;
    }

    public String getFrequency() {
        return this.frequency;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public long getStopTime() {
        return this.stopTime;
    }

    public String getThresholdingSetting() {
        // Gives one of the two CategoryConstants labels: the enable label when alternate
        // thresholds are on, the disable label otherwise.
        return isUseAlternateThresholds() ? CategoryConstants.getEnableLabel() : CategoryConstants.getDisableLabel();
    }

    public String getLogfileConfiguration() {
        return this.logfileConfiguration;
    }

    public int getReportType() {
        return this.reportType;
    }

    public LogfileData getSchedule() {
        return this.schedule;
    }

    public long getCreatedTime() {
        return this.createdTime;
    }

    public long getLastRunTime() {
        return this.lastRunTime;
    }

    public int getMaxSamples() {
        return this.maxSamples;
    }

    public UrlStyle getUrlStyle() {
        return this.urlStyle;
    }

    public String getExportStorageLocation() {
        return exportStorageLocation;
    }

    public String getExportFilename() {
        return exportFilename;
    }

    public String getExportDataFormat() {
        return exportDataFormat;
    }

    public String getDataStorage() {
        return dataStorage;
    }

    public int getPolicyIndex() {
        return this.policyIndex;
    }

    public TimeframeFilter getTimeframeFilter() {
        return timeframeFilter;
    }

    public List<String> getCategoryEntries() {
        return this.categoryEntries;
    }

    public ReportFormat getReportFormat() {
        return reportFormat;
    }

    public String getClassificationPolicy() {
        return this.classificationPolicy;
    }

    public boolean isUseAlternateThresholds() {
        return useAlternateThresholds;
    }

    public boolean isUseImportData() {
        return useImportData;
    }

    public boolean isVisitsOnly() {
        return visitsOnly;
    }

    public boolean isJettyInterface() {
        return jettyInterface;
    }

    //--------------------------------------------------------------------------------------------
    // The request as the report engines, queries and builders read it. The option objects they
    // ask for (sections, data source, line format, report hours...) are parts of the request.

    private boolean countVisits = true;

    /** The report template's sections; a request without a template shows every section. */
    public report getSectionSettings() {
        // A request whose template was set to null gets a new report on every call, so settings
        // written to it are not kept between calls.
        return (reportTemplate != null) ? reportTemplate : new report();
    }

    /**
     * These four methods return the same object as getSectionSettings.
     */
    public report n()                  { return getSectionSettings(); }
    public report getReportOptions()   { return getSectionSettings(); }
    public report getSections()        { return getSectionSettings(); }
    public report getDisplayOptions()  { return getSectionSettings(); }

    /**
     * Every method in this group returns the raw reportType index.
     */
    public int ac()                    { return getReportType(); }
    public int getReportTypeIndex()    { return getReportType(); }
    public int getReportTypeKey()      { return getReportType(); }
    public int getSelectionMode()      { return getReportType(); }

    /** Whether the abuse (alternate threshold) columns are reported. */
    public boolean ar()                { return isUseAlternateThresholds(); }
    public boolean useAlternateCount() { return isUseAlternateThresholds(); }

    /**
     * The request itself serves as its settings object.
     */
    public ReportRequest getSettings()     { return this; }
    public RequestType getDataSource()     { return getRequestType(); }
    public UrlStyle getLineFormat()        { return getUrlStyle(); }
    public UrlStyle getDetailFormat()      { return getUrlStyle(); }

    public long getTimeframeStart()    { return getStartTime(); }
    public long getTimeframeEnd()      { return getStopTime(); }
    /**
     * getTimeframeScope and getTimeframeType both return the logfileConfiguration string, while
     * the start, end and date methods around them return the times in milliseconds.
     */
    public String getTimeframeScope()  { return getLogfileConfiguration(); }
    public String getTimeframeType()   { return getLogfileConfiguration(); }
    public long getStartDate()         { return getStartTime(); }
    public long getEndDate()           { return getStopTime(); }
    public long getEndTime()           { return getStopTime(); }

    public List<String> getRequestedGroups() { return getGroups(); }
    public List<String> getRequestedUsers()  { return getIds(); }
    public List<String> getRequestedNames()  { return getIds(); }
    /**
     * getIncludes returns the group list and getExcludes returns the ID list; both are live lists.
     */
    public List<String> getIncludes()        { return getGroups(); }
    public List<String> getExcludes()        { return getIds(); }
    public String getRequestor()             { return getIdentity(); }
    public String getRequestorName()         { return getIdentity(); }

    /** The report's name: its title, or the name of its type. */
    public String getReportName() {
        // A null or empty title falls back to utilReportTypes.getReportTypeInEnglish for the
        // current reportType.
        return (reportTitle != null && reportTitle.length() > 0) ? reportTitle : wc.utils.utilReportTypes.getReportTypeInEnglish(reportType);
    }

    /** Whether the request is limited to selected categories. */
    public boolean isFilterByCategory() {
        // Returns true on the first selected name that is neither null nor empty. A set such as
        // {""} therefore does not count as a filter.
        for (String category : selectedCategories)
            if (category != null && category.length() > 0)
                return true;
        return false;
    }

    public boolean isFilteredByCategory() { return isFilterByCategory(); }
    public boolean isFilterActive()       { return isFilterByCategory(); }

    /** Only the summary sections, not the URL detail. */
    public boolean isSummaryOnly()     { return !isFullDetail(); }
    /**
     * Only FULL_URLS counts as full detail, so both SINGLE and TEXT count as summary only.
     */
    public boolean isFullDetail()      { return getUrlStyle().isFullUrls(); }

    // time of day: the request's timeframe filter, every hour when it has none
    public ReportRequest getReportHours() { return this; }
    /**
     * These three methods return the request itself, whose isSet method below answers the hour
     * checks.
     */
    public ReportRequest getTimeFilter()  { return this; }
    public ReportRequest getTimeMask()    { return this; }

    public boolean isSet(long time) {
        // Without a timeframe filter every time passes; otherwise the filter decides.
        return (timeframeFilter == null) || timeframeFilter.isSet(time);
    }

    // grouping and names: the ID type of the request
    public ReportRequest getGrouping()     { return this; }
    public ReportRequest getNameMode()     { return this; }
    public ReportRequest getNameOptions()  { return this; }
    public ReportRequest getIdSelection()  { return this; }

    /**
     * Grouped is true for LOGIN_NAMES and LOGIN_IP and false only for IP_ADDRESSES.
     */
    public boolean isGrouped()         { return !getIdType().isIpAddresses(); }
    public boolean isLoginOnly()       { return getIdType().isLoginNames(); }
    public boolean isHostOnly()        { return getIdType().isIpAddresses(); }
    public boolean isPrimaryName()     { return getIdType().isLoginNames(); }
    public boolean isSecondaryName()   { return getIdType().isIpAddresses(); }
    public boolean isCombinedNames()   { return getIdType().isLoginIp(); }
    public boolean isLoginThenHost()   { return getIdType().isLoginIp(); }

    /** The logfile an import request reads (kept as the request's schedule). */
    public LogfileData getLogfileData() { return getSchedule(); }
    /**
     * IP lookup is on only for LOGIN_IP; isEnabled and isCombinedNames give the same answer.
     */
    public boolean isIpLookupEnabled() { return getIdType().isLoginIp(); }
    /** The sample data: a sample report reads the sample log (RecordSink) in place of the logs. */
    public boolean isAll()             { return getDataSource().isSample(); }

    // category detail of the audit reports: the classification policy decides the grouping
    public ReportRequest getCategoryMode() { return this; }
    /**
     * The mode follows whether a classification policy name is set: a non-empty name gives group
     * mode, an empty one gives root mode.
     */
    public boolean isGroupMode()       { return getClassificationPolicy().length() > 0; }
    public boolean isRootMode()        { return !isGroupMode(); }
    public boolean isCombinedMode()    { return false; }

    // modes of the report type (AuditQueryBase writes a master report's audit lines of its ID alone,
    // so a page of all IDs is not one; a category audit lists every ID's)
    public boolean isTopMode()         { return wc.utils.utilReportTypes.isTopUsersReport(reportType) || wc.utils.utilReportTypes.isTopWebSitesReport(reportType); }
    public boolean isDetailMode()      { return wc.utils.utilReportTypes.isUserAuditDetailReport(reportType) || wc.utils.utilReportTypes.isDeniedDetailReport(reportType) || wc.utils.utilReportTypes.isLegalLiabilityDetailReport(reportType) || wc.utils.utilReportTypes.isSiteAuditDetailReport(reportType)
                                                || wc.utils.utilReportTypes.isCategoryAuditReport(reportType); }
    /**
     * Also compares the all-IDs label with the static ReportBuilder.idSelectionId, so the answer
     * depends on state outside this request as well as on reportType.
     */
    public boolean isMaster()          { return !isTopMode() && !isDetailMode() && !CategoryConstants.getAllIdsLabel().equals(ReportBuilder.idSelectionId); }

    /** Whether per-IP login names are collected. */
    public boolean isEnabled()         { return isIpLookupEnabled(); }

    public ReportRequest getOptions()       { return this; }
    public ReportRequest getServerOptions() { return this; }
    public ReportRequest getProductInfo()   { return this; }
    public ReportRequest getImportSettings(){ return this; }

    /**
     * Sample mode and the licensed flag are opposites: only MANUAL_REPORT_SAMPLE is unlicensed.
     */
    public boolean isSampleMode()      { return getRequestType().isSample(); }
    public boolean isThrottled()       { return false; }
    public boolean isLicensed()        { return !getRequestType().isSample(); }
    public boolean isSecureMode()      { return isInteractive(); }
    public boolean isMidasEnabled()    { return getUrlStyle().isFullUrls(); }
    public boolean isFilteringEnabled(){ return timeframeFilter != null; }

    /** The file an import reads. */
    public String getFileName()        { return (dataStorage == null) ? "" : dataStorage; }
    /**
     * getSchedule() must be non-null here, because its report id is read directly.
     */
    public long getImportId()          { return getLogfileData().getReportId(); }

    public String getOutputDirectory() { return getExportStorageLocation(); }
    public String getOutputName()      { return getExportFilename(); }
    public String getExportFormat()    { return getExportDataFormat(); }

    public void setCountVisits(boolean countVisits) {
        this.countVisits = countVisits;
    }

    /**
     * Codes are ordinal plus one (SINGLE 1, FULL_URLS 2, TEXT 3), and the labels are kept in the
     * same order as the constants. Adding a constant therefore needs a label at the matching
     * position.
     */
    public enum UrlStyle {
        SINGLE,
        FULL_URLS,
        TEXT;

        private String[] labels = {"Single line URL", "Full URLs (wrapped when necessary)", "Text"};

        public final int getCode() {
            return ordinal() + 1;
        }

        public final String getLabel() {
            return labels[ordinal()];
        }

        public final boolean isSingle() {
            return equals(SINGLE);
        }

        public final boolean isFullUrls() {
            return equals(FULL_URLS);
        }

        public final boolean isText() {
            return equals(TEXT);
        }

        /** Full URLs wrap over several lines. */
        public final boolean isSingleLine() {
            return isSingle();
        }

        public final boolean isMultipleLine() {
            return isFullUrls();
        }

        public final boolean isTextOnly() {
            return isText();
        }

        /**
         * Unknown codes fall back to SINGLE; for example, 0 or 7 both give SINGLE.
         * fromCode(getCode()) always returns the original constant.
         */
        public static final UrlStyle fromCode(int code) {
            UrlStyle urlType = UrlStyle.SINGLE;
            switch (code) {
                case 1:
                    urlType = UrlStyle.SINGLE;
                    break;
                case 2:
                    urlType = UrlStyle.FULL_URLS;
                    break;
                case 3:
                    urlType = UrlStyle.TEXT;
                    break;
            }
            return urlType;
        }

    }

    /**
     * Each constant carries the lower-case file extension that getLabel returns.
     */
    public enum ReportFormat {
        HTML("html"), PDF("pdf");

        private String value;

        private ReportFormat(String s) {
            this.value = s;
        }

        public String getLabel() {
            return this.value;
        }

        /**
         * Matching is exact and case-sensitive, so "pdf" gives PDF while "PDF" or an unknown
         * extension gives null.
         */
        public static ReportFormat fromExtension(String extension) {
            for (ReportFormat entry : values()) {
                if (entry.value.equals(extension)) {
                    return entry;
                }
            }

            return null;
        }
    }

    /**
     * Numbers are ordinal plus one, from 1 to 6, and the labels array is kept parallel to the
     * constant order.
     */
    public enum ReportDelivery {
        WAIT_FOR_REPORT, EMAIL_REPORT_TO_GROUP_RECIPIENTS, ENTER_OTHER_EMAIL, SAVE_REPORT_TO_GROUP_DIRECTORIES, SELECT_OTHER_DIRECTORY, EMAIL_TO_INDIVIDUAL;

        private static String[] labels = {"Wait For Report", "Email Report(s) to Group(s) Recipient(s)", "Enter Other Email to Receive Report(s)", "Save Report(s) to Groups(s) Directory(s)", "Select Other Directory to Save Report(s)", "Email Report(s) to Individual User(s)"};

        public final String getLabel() {
            return labels[ordinal()];
        }

        public final int getNumber() {
            return ordinal() + 1;
        }

        /**
         * Returns the shared static array itself, so writing into it changes the labels of every
         * constant.
         */
        public static final String[] getLabels() {
            return labels;
        }

        public static final ReportDelivery fromCode(int code) {
            ReportDelivery type = ReportDelivery.WAIT_FOR_REPORT;
            switch (code) {
                case 1:
                    type = ReportDelivery.WAIT_FOR_REPORT;
                    break;
                case 2:
                    type = ReportDelivery.EMAIL_REPORT_TO_GROUP_RECIPIENTS;
                    break;
                case 3:
                    type = ReportDelivery.ENTER_OTHER_EMAIL;
                    break;
                case 4:
                    type = ReportDelivery.SAVE_REPORT_TO_GROUP_DIRECTORIES;
                    break;
                case 5:
                    type = ReportDelivery.SELECT_OTHER_DIRECTORY;
                    break;
                case 6:
                    type = ReportDelivery.EMAIL_TO_INDIVIDUAL;
                    break;
            }
            return type;
        }

        /**
         * The label search ignores case. A null or unknown label falls back to WAIT_FOR_REPORT,
         * because equalsIgnoreCase(null) is false.
         */
        public static final ReportDelivery fromLabel(String label) {
            ReportDelivery type = null;
            int index = 0;
            for (String candidate : labels) {
                if (candidate.equalsIgnoreCase(label)) {
                    type = values()[index];
                    break;
                } else {
                    ++index;
                }
            }
            if (type == null) {
                type = ReportDelivery.WAIT_FOR_REPORT;
            }
            return type;
        }

    }

    /**
     * Codes are powers of two. SCHEDULED_REPORT shares code 2 with MANUAL_REPORT, so fromCode(2)
     * gives MANUAL_REPORT and no code leads to SCHEDULED_REPORT.
     */
    public enum RequestType {
        IMPORT_DATA, MANUAL_REPORT, MANUAL_REPORT_SAMPLE, SCHEDULED_REPORT, EXPORT_DATA;

        private static String[] labels = {"Import Data", "Manual Report", "Manual Sample Report", "Scheduled Report", "Export Data"};

        public final String getLabel() {
            return labels[ordinal()];
        }

        public final boolean isReport() {
            return equals(MANUAL_REPORT) || equals(MANUAL_REPORT_SAMPLE) || equals(SCHEDULED_REPORT);
        }

        public final boolean isImport() {
            return equals(IMPORT_DATA);
        }

        public final boolean isExport() {
            return equals(EXPORT_DATA);
        }

        public final boolean isSample() {
            return equals(MANUAL_REPORT_SAMPLE);
        }

        public final boolean isSampleData() {
            return isSample();
        }

        /** Every URL is shown: a sample report's data is not the customer's. */
        public final boolean isUnrestricted() {
            return isSample();
        }

        public final boolean isImportData() {
            return isImport();
        }

        public final boolean isExportData() {
            return isExport();
        }

        /**
         * Case-insensitive, like ReportDelivery.fromLabel; a null or unknown label gives
         * MANUAL_REPORT.
         */
        public static final RequestType fromLabel(String label) {
            RequestType primeType = null;
            int index = 0;
            for (String candidate : labels) {
                if (candidate.equalsIgnoreCase(label)) {
                    primeType = values()[index];
                    break;
                } else {
                    ++index;
                }
            }
            if (primeType == null) {
                primeType = RequestType.MANUAL_REPORT;
            }
            return primeType;
        }

        /**
         * For example, 4 gives MANUAL_REPORT_SAMPLE and 8 gives EXPORT_DATA. Any other value,
         * including 3, falls back to MANUAL_REPORT.
         */
        public static final RequestType fromCode(int code) {
            RequestType primeType = RequestType.MANUAL_REPORT;
            switch (code) {
                case 1:
                    primeType = RequestType.IMPORT_DATA;
                    break;
                case 2:
                    primeType = RequestType.MANUAL_REPORT;
                    break;
                case 4:
                    primeType = RequestType.MANUAL_REPORT_SAMPLE;
                    break;
                case 8:
                    primeType = RequestType.EXPORT_DATA;
                    break;
            }
            return primeType;
        }

        public final int getCode() {
            // The array is indexed by ordinal, so it must keep the constant order: IMPORT_DATA 1,
            // MANUAL_REPORT 2, MANUAL_REPORT_SAMPLE 4, SCHEDULED_REPORT 2, EXPORT_DATA 8.
            int[] codes = {1, 2, 4, 2, 8};
            return codes[ordinal()];
        }

    }

    /**
     * The labels are kept parallel to the constant order. The request's name-mode methods read
     * these constants: IP_ADDRESSES marks host-only output, and LOGIN_IP marks combined names with
     * IP lookup.
     */
    public enum IdType {
        LOGIN_NAMES, IP_ADDRESSES, LOGIN_IP;

        private String[] labels = {"Login Names", "IP Addresses", "Login/IP"};

        public final String getLabel() {
            return labels[ordinal()];
        }

        public final boolean isLoginNames() {
            return equals(LOGIN_NAMES);
        }

        public final boolean isIpAddresses() {
            return equals(IP_ADDRESSES);
        }

        public final boolean isLoginIp() {
            return equals(LOGIN_IP);
        }

    }
}
