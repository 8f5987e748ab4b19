/*
 * Keeps a table of report-type display names and the position of each report type in that table,
 * all held as mutable static state that every caller shares. A setup method must run before the
 * positions and names can be relied on. setupCRP, also reached through setupCyblock, builds a
 * 21-entry table with fixed positions. setupCRPSmartFilterPlus builds a 20-entry table with no
 * noncategorized-sites entry and moves the later positions up by one. Names are read from the
 * propsReportTypes properties with English fallbacks. The index fields then drive the getters, the
 * single-type predicates and the family predicates built on them, while toIndex and toString
 * convert between names and positions in the current table.
 */
package wc.utils;

import java.util.Map;
import java.util.TreeMap;

import unnamed.StringUtil;

import wc.utils.logging.logging;

/**
 * Every member is static, so one table and one set of positions is in force for the whole program
 * at any time, and running a setup method changes what every later call returns.
 */
public class utilReportTypes {
    /**
     * Tag passed to the logger so that messages from this class name their source.
     */
    private static final String CURRENT_CLASS_NAME = "utilReportTypes";
    /**
     * Positions of each report type in reportTypeArray. setupCRPSmartFilterPlus reassigns them, so
     * callers should read them through the fields or getters after setup instead of relying on the
     * literal values shown here.
     */
    public static int RT_ACCEPTABLE_INDEX = 0;
    public static int RT_ALL_USER_SUMMARY_INDEX = 1;
    public static int RT_CATEGORY_AUDIT_DETAIL_INDEX = 2;
    public static int RT_CATEGORY_AUDIT_SUMMARY_INDEX = 3;
    public static int RT_CUSTOM_INDEX = 4;
    public static int RT_DENIED_INDEX = 5;
    public static int RT_LEGAL_INDEX = 6;
    public static int RT_NETWORK_INFO_INDEX = 7;
    public static int RT_NEUTRAL_INDEX = 8;
    public static int RT_SITE_ANALYSIS_INDEX = 9;
    public static int RT_SITE_ANALYSIS_BANDWIDTH_INDEX = 10;
    public static int RT_SITE_AUDIT_DETAIL_INDEX = 11;
    public static int RT_TOP_NONCAT_SITES_INDEX = 12;
    public static int RT_TOP_WEB_SITES_INDEX = 13;
    public static int RT_UNACCEPTABLE_INDEX = 14;
    public static int RT_USER_AUDIT_DETAIL_INDEX = 15;
    public static int RT_USER_AUDIT_SUMMARY_INDEX = 16;
    public static int RT_TOP_USERS_INDEX = 17;
    public static int RT_TOP_BANDWIDTH_SITES_INDEX = 18;
    public static int RT_DENIED_DETAIL_INDEX = 19;
    public static int RT_LEGAL_DETAIL_INDEX = 20;
    /**
     * Display names in force before any setup runs. The setup methods overwrite them with property
     * values whose fallbacks differ for some entries; for example, this one becomes "Acceptable
     * Visits" when report.acceptable is not configured.
     */
    public static String RT_ACCEPTABLE = "Acceptable";
    public static String RT_ALL_USER_SUMMARY = "All User Summary";
    public static String RT_CATEGORY_AUDIT_DETAIL = "Category Audit Detail";
    public static String RT_CATEGORY_AUDIT_SUMMARY = "Category Audit Summary";
    public static String RT_CUSTOM = "Custom Categories";
    public static String RT_DENIED = "Denied Activity";
    public static String RT_LEGAL = "Legal Liability";
    public static String RT_NETWORK_INFO = "Network Information";
    public static String RT_NEUTRAL = "Neutral";
    public static String RT_SITE_ANALYSIS = "Site Analysis";
    public static String RT_SITE_ANALYSIS_BANDWIDTH = "Site Analysis Bandwidth";
    public static String RT_SITE_AUDIT_DETAIL = "Site Audit Detail";
    public static String RT_TOP_NONCAT_SITES = "Top Noncategorized Sites";
    public static String RT_TOP_WEB_SITES = "Top Web Sites";
    public static String RT_UNACCEPTABLE = "Unacceptable";
    public static String RT_USER_AUDIT_DETAIL = "User Audit Detail";
    public static String RT_USER_AUDIT_SUMMARY = "User Audit Summary";
    public static String RT_TOP_USERS = "Top Users";
    public static String RT_TOP_BANDWIDTH_SITES = "Top Bandwidth Sites";
    public static String RT_DENIED_DETAIL = "Denied Detail";
    public static String RT_LEGAL_DETAIL = "Legal Liability Detail";
    /**
     * Initial table, ordered to match the initial index fields. Each setup method replaces the
     * whole array rather than editing it, so a reference taken earlier keeps pointing at the old
     * table.
     */
    public static String[] reportTypeArray = {RT_ACCEPTABLE, RT_ALL_USER_SUMMARY, RT_CATEGORY_AUDIT_DETAIL,
            RT_CATEGORY_AUDIT_SUMMARY, RT_CUSTOM, RT_DENIED, RT_LEGAL, RT_NETWORK_INFO, RT_NEUTRAL, RT_SITE_ANALYSIS,
            RT_SITE_ANALYSIS_BANDWIDTH, RT_SITE_AUDIT_DETAIL, RT_TOP_NONCAT_SITES, RT_TOP_WEB_SITES, RT_UNACCEPTABLE,
            RT_USER_AUDIT_DETAIL, RT_USER_AUDIT_SUMMARY, RT_TOP_USERS, RT_TOP_BANDWIDTH_SITES, RT_DENIED_DETAIL,
            RT_LEGAL_DETAIL};

    /**
     * Builds the standard 21-entry table. It reloads the names from propsReportTypes, puts the
     * trailing index fields back to their standard values, fills each slot at a literal position,
     * and then publishes the new array.
     */
    public static void setupCRP() {
        String methodName = "setupCRP";

        // The log message is written only when pminReady reports true.
        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(CURRENT_CLASS_NAME, methodName, "Building Standard Report Type Table");


        // Each name is looked up by its property key in the propsReportTypes set, with the English
        // text as the last argument to serve as the fallback.
        RT_ACCEPTABLE = utilProperties.getPropValue("propsReportTypes", "report.acceptable", "Acceptable Visits");
        RT_ALL_USER_SUMMARY = utilProperties.getPropValue("propsReportTypes", "report.allUserSummary", "All User Summary");
        RT_CATEGORY_AUDIT_DETAIL = utilProperties.getPropValue("propsReportTypes", "report.categoryAudit.detail", "Category Audit Detail");
        RT_CATEGORY_AUDIT_SUMMARY = utilProperties.getPropValue("propsReportTypes", "report.categoryAudit.summary", "Category Audit Summary");
        RT_CUSTOM = utilProperties.getPropValue("propsReportTypes", "report.customCategories", "Custom Categories");
        RT_DENIED = utilProperties.getPropValue("propsReportTypes", "report.denied", "Denied Visits");
        RT_LEGAL = utilProperties.getPropValue("propsReportTypes", "report.legalLiability", "Legal Liability");
        RT_NETWORK_INFO = utilProperties.getPropValue("propsReportTypes", "report.networkInformation", "Network Information");
        RT_NEUTRAL = utilProperties.getPropValue("propsReportTypes", "report.neutral", "Neutral Visits");
        RT_SITE_ANALYSIS = utilProperties.getPropValue("propsReportTypes", "report.siteAnalysis", "Site Analysis");
        RT_SITE_ANALYSIS_BANDWIDTH = utilProperties.getPropValue("propsReportTypes", "report.siteAnalysisBandwidth", "Site Analysis Bandwidth");
        RT_TOP_NONCAT_SITES = utilProperties.getPropValue("propsReportTypes", "report.topNonCatSites", "Top Noncategorized Sites");
        RT_TOP_WEB_SITES = utilProperties.getPropValue("propsReportTypes", "report.topWebSites", "Top Web Sites");
        RT_UNACCEPTABLE = utilProperties.getPropValue("propsReportTypes", "report.unacceptable", "Unacceptable Visits");
        RT_USER_AUDIT_DETAIL = utilProperties.getPropValue("propsReportTypes", "report.userAudit.detail", "User Audit Detail");
        RT_USER_AUDIT_SUMMARY = utilProperties.getPropValue("propsReportTypes", "report.userAudit.summary", "User Audit Summary");
        RT_TOP_USERS = utilProperties.getPropValue("propsReportTypes", "report.topUsers", "Top Users");
        RT_TOP_USERS = utilProperties.getPropValue("propsReportTypes", "report.topUsers", "Top Users");
        RT_TOP_BANDWIDTH_SITES = utilProperties.getPropValue("propsReportTypes", "report.topbandwidthsites", "Top Bandwidth Sites");
        RT_DENIED_DETAIL = utilProperties.getPropValue("propsReportTypes", "report.denieddetail", "Denied Detail");
        RT_LEGAL_DETAIL = utilProperties.getPropValue("propsReportTypes", "report.legalliabilitydetail", "Legal Liability Detail");

        // Restore the standard numbering in case another table layout renumbered the index fields
        RT_TOP_NONCAT_SITES_INDEX = 12;
        // Together with the line above, this resets positions 12 through 20, the only ones
        // setupCRPSmartFilterPlus shifts. Positions 0 to 11 get the same values in both layouts,
        // so they need no reset.
        RT_TOP_WEB_SITES_INDEX = 13;
        RT_UNACCEPTABLE_INDEX = 14;
        RT_USER_AUDIT_DETAIL_INDEX = 15;
        RT_USER_AUDIT_SUMMARY_INDEX = 16;
        RT_TOP_USERS_INDEX = 17;
        RT_TOP_BANDWIDTH_SITES_INDEX = 18;
        RT_DENIED_DETAIL_INDEX = 19;
        RT_LEGAL_DETAIL_INDEX = 20;

        // The standard table always uses the fixed positions 0..20
        String[] tmpReportTypeArray = new String[21];

        tmpReportTypeArray[0] = RT_ACCEPTABLE;
        tmpReportTypeArray[1] = RT_ALL_USER_SUMMARY;
        tmpReportTypeArray[2] = RT_CATEGORY_AUDIT_DETAIL;
        tmpReportTypeArray[3] = RT_CATEGORY_AUDIT_SUMMARY;
        tmpReportTypeArray[4] = RT_CUSTOM;
        tmpReportTypeArray[5] = RT_DENIED;
        tmpReportTypeArray[6] = RT_LEGAL;
        tmpReportTypeArray[7] = RT_NETWORK_INFO;
        tmpReportTypeArray[8] = RT_NEUTRAL;
        tmpReportTypeArray[9] = RT_SITE_ANALYSIS;
        tmpReportTypeArray[10] = RT_SITE_ANALYSIS_BANDWIDTH;
        // RT_SITE_AUDIT_DETAIL is not reread in this method. Slot 11 therefore takes the field's
        // current value: the initial "Site Audit Detail", or whatever setupCRPSmartFilterPlus last
        // loaded from report.siteAuditDetail.
        tmpReportTypeArray[11] = RT_SITE_AUDIT_DETAIL;
        tmpReportTypeArray[12] = RT_TOP_NONCAT_SITES;
        tmpReportTypeArray[13] = RT_TOP_WEB_SITES;
        tmpReportTypeArray[14] = RT_UNACCEPTABLE;
        tmpReportTypeArray[15] = RT_USER_AUDIT_DETAIL;
        tmpReportTypeArray[16] = RT_USER_AUDIT_SUMMARY;
        tmpReportTypeArray[17] = RT_TOP_USERS;
        tmpReportTypeArray[18] = RT_TOP_BANDWIDTH_SITES;
        tmpReportTypeArray[19] = RT_DENIED_DETAIL;
        tmpReportTypeArray[20] = RT_LEGAL_DETAIL;

        // The array is swapped in only after every slot is filled, so a reader that loads the
        // reference sees either the old table or the complete new one, never a partly built one.
        reportTypeArray = tmpReportTypeArray;
        // Writes the finished table out under the label "reportTypes" as a diagnostic record of
        // what setup produced.
        StringUtil.dumpArray("reportTypes", reportTypeArray);
    }

    /**
     * Builds the 20-entry table that has no noncategorized-sites report. Positions are assigned
     * first, then names, and then each name is placed through its own index field, so the table
     * cannot drift from the positions.
     */
    public static void setupCRPSmartFilterPlus() {
        String methodName = "setupCRPSmartFilterPlus";

        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(CURRENT_CLASS_NAME, methodName, "Building SmartFilter Plus Wavecrest Positive Report Type Table");

        // This table has no noncategorized sites report, so the later entries move up by one
        RT_ACCEPTABLE_INDEX = 0;
        RT_ALL_USER_SUMMARY_INDEX = 1;
        RT_CATEGORY_AUDIT_DETAIL_INDEX = 2;
        RT_CATEGORY_AUDIT_SUMMARY_INDEX = 3;
        RT_CUSTOM_INDEX = 4;
        RT_DENIED_INDEX = 5;
        RT_LEGAL_INDEX = 6;
        RT_NETWORK_INFO_INDEX = 7;
        RT_NEUTRAL_INDEX = 8;
        RT_SITE_ANALYSIS_INDEX = 9;
        RT_SITE_ANALYSIS_BANDWIDTH_INDEX = 10;
        RT_SITE_AUDIT_DETAIL_INDEX = 11;
        RT_TOP_WEB_SITES_INDEX = 12;
        RT_UNACCEPTABLE_INDEX = 13;
        RT_USER_AUDIT_DETAIL_INDEX = 14;
        RT_USER_AUDIT_SUMMARY_INDEX = 15;
        RT_TOP_USERS_INDEX = 16;
        RT_TOP_BANDWIDTH_SITES_INDEX = 17;
        RT_DENIED_DETAIL_INDEX = 18;
        RT_LEGAL_DETAIL_INDEX = 19;
        // -1 marks the noncategorized-sites report as absent. Because the predicates test for
        // equality, isTopNonCatWebSitesReport(-1) is true in this layout, and
        // getTopNonCatWebSitesReportName returns "" because of its guard against negative
        // positions.
        RT_TOP_NONCAT_SITES_INDEX = -1;

        RT_ACCEPTABLE = utilProperties.getPropValue("propsReportTypes", "report.acceptable", "Acceptable Visits");
        RT_ALL_USER_SUMMARY = utilProperties.getPropValue("propsReportTypes", "report.allUserSummary", "All User Summary");
        RT_CATEGORY_AUDIT_DETAIL = utilProperties.getPropValue("propsReportTypes", "report.categoryAudit.detail", "Category Audit Detail");
        RT_CATEGORY_AUDIT_SUMMARY = utilProperties.getPropValue("propsReportTypes", "report.categoryAudit.summary", "Category Audit Summary");
        RT_CUSTOM = utilProperties.getPropValue("propsReportTypes", "report.customCategories", "Custom Categories");
        RT_DENIED = utilProperties.getPropValue("propsReportTypes", "report.denied", "Denied Visits");
        RT_LEGAL = utilProperties.getPropValue("propsReportTypes", "report.legalLiability", "Legal Liability");
        RT_NETWORK_INFO = utilProperties.getPropValue("propsReportTypes", "report.networkInformation", "Network Information");
        RT_NEUTRAL = utilProperties.getPropValue("propsReportTypes", "report.neutral", "Neutral Visits");
        RT_SITE_ANALYSIS = utilProperties.getPropValue("propsReportTypes", "report.siteAnalysis", "Site Analysis");
        RT_SITE_ANALYSIS_BANDWIDTH = utilProperties.getPropValue("propsReportTypes", "report.siteAnalysisBandwidth", "Site Analysis Bandwidth");
        RT_SITE_AUDIT_DETAIL = utilProperties.getPropValue("propsReportTypes", "report.siteAuditDetail", "Site Audit Detail");
        RT_TOP_WEB_SITES = utilProperties.getPropValue("propsReportTypes", "report.topWebSites", "Top Web Sites");
        RT_UNACCEPTABLE = utilProperties.getPropValue("propsReportTypes", "report.unacceptable", "Unacceptable Visits");
        RT_USER_AUDIT_DETAIL = utilProperties.getPropValue("propsReportTypes", "report.userAudit.detail", "User Audit Detail");
        RT_USER_AUDIT_SUMMARY = utilProperties.getPropValue("propsReportTypes", "report.userAudit.summary", "User Audit Summary");
        RT_TOP_USERS = utilProperties.getPropValue("propsReportTypes", "report.topUsers", "Top Users");
        RT_TOP_BANDWIDTH_SITES = utilProperties.getPropValue("propsReportTypes", "report.topbandwidthsites", "Top Bandwidth Sites");
        RT_DENIED_DETAIL = utilProperties.getPropValue("propsReportTypes", "report.denieddetail", "Denied Detail");
        RT_LEGAL_DETAIL = utilProperties.getPropValue("propsReportTypes", "report.legalliabilitydetail", "Legal Liability Detail");
        // The empty name goes into no slot. It only replaces any earlier name so the field matches
        // the absent report.
        RT_TOP_NONCAT_SITES = "";

        // Twenty slots, 0 to 19, one for each non-negative index assigned above.
        String[] tmpReportTypeArray = new String[20];

        // Placing names through the index fields ties the table to the positions. For example, Top
        // Web Sites lands in slot 12 here, not 13, and Legal Liability Detail lands in 19.
        tmpReportTypeArray[RT_ACCEPTABLE_INDEX] = RT_ACCEPTABLE;
        tmpReportTypeArray[RT_ALL_USER_SUMMARY_INDEX] = RT_ALL_USER_SUMMARY;
        tmpReportTypeArray[RT_CATEGORY_AUDIT_DETAIL_INDEX] = RT_CATEGORY_AUDIT_DETAIL;
        tmpReportTypeArray[RT_CATEGORY_AUDIT_SUMMARY_INDEX] = RT_CATEGORY_AUDIT_SUMMARY;
        tmpReportTypeArray[RT_CUSTOM_INDEX] = RT_CUSTOM;
        tmpReportTypeArray[RT_DENIED_INDEX] = RT_DENIED;
        tmpReportTypeArray[RT_LEGAL_INDEX] = RT_LEGAL;
        tmpReportTypeArray[RT_NETWORK_INFO_INDEX] = RT_NETWORK_INFO;
        tmpReportTypeArray[RT_NEUTRAL_INDEX] = RT_NEUTRAL;
        tmpReportTypeArray[RT_SITE_ANALYSIS_INDEX] = RT_SITE_ANALYSIS;
        tmpReportTypeArray[RT_SITE_ANALYSIS_BANDWIDTH_INDEX] = RT_SITE_ANALYSIS_BANDWIDTH;
        tmpReportTypeArray[RT_SITE_AUDIT_DETAIL_INDEX] = RT_SITE_AUDIT_DETAIL;
        tmpReportTypeArray[RT_TOP_WEB_SITES_INDEX] = RT_TOP_WEB_SITES;
        tmpReportTypeArray[RT_UNACCEPTABLE_INDEX] = RT_UNACCEPTABLE;
        tmpReportTypeArray[RT_USER_AUDIT_DETAIL_INDEX] = RT_USER_AUDIT_DETAIL;
        tmpReportTypeArray[RT_USER_AUDIT_SUMMARY_INDEX] = RT_USER_AUDIT_SUMMARY;
        tmpReportTypeArray[RT_TOP_USERS_INDEX] = RT_TOP_USERS;
        tmpReportTypeArray[RT_TOP_BANDWIDTH_SITES_INDEX] = RT_TOP_BANDWIDTH_SITES;
        tmpReportTypeArray[RT_DENIED_DETAIL_INDEX] = RT_DENIED_DETAIL;
        tmpReportTypeArray[RT_LEGAL_DETAIL_INDEX] = RT_LEGAL_DETAIL;

        reportTypeArray = tmpReportTypeArray;
        StringUtil.dumpArray("reportTypes", reportTypeArray);
    }

    /**
     * Uses the same standard 21-entry table as setupCRP, with nothing added or changed.
     */
    public static void setupCyblock() {
        String methodName = "setupCyblock";

        setupCRP();
    }

    /**
     * Resolves a name to its position in the current table. It first tries the configured display
     * names, then the English names for each position, and falls back to 0. Both comparisons are
     * exact and case-sensitive.
     */
    public static int toIndex(String nameIn) {
        int result = -1;

        // A null name skips both searches and ends at the fallback of 0.
        if (null != nameIn) {
            for (int i = 0; i < reportTypeArray.length; i++) {
                if (reportTypeArray[i].equals(nameIn)) {
                    result = i;
                    break;
                }

            }

        }

        // Fall back to matching the English report names
        if ((result < 0) && (null != nameIn)) {
            for (int i = 0; i < reportTypeArray.length; i++) {
                if (getReportTypeInEnglish(i).equals(nameIn)) {
                    result = i;
                    break;
                }

            }
        }

        // An unresolved name becomes 0, the Acceptable slot in both layouts, so a caller cannot
        // tell a miss from a real match on that report.
        if (result < 0) result = 0;

        return result;
    }

    /**
     * Returns the name stored at a position in the current table, or "ERROR" when the position is
     * outside it. For example, toString(20) gives "ERROR" after setupCRPSmartFilterPlus, because
     * that table has only 20 slots.
     */
    public static String toString(int indexIn) {
        String value = "ERROR";

        if ((indexIn >= 0) & (indexIn < reportTypeArray.length)) {
            value = reportTypeArray[indexIn];
        }

        return value;
    }

    /**
     * Maps a position to the report's name by testing each single-type predicate in turn, so the
     * result follows the current index fields, not the table contents. Property lookups here use
     * the overload with two extra leading arguments, "NOT_USED" and "CRH", before the set, key and
     * fallback. The last three branches return fixed English text without any lookup.
     */
    public static String getReportTypeInEnglish(int index) {
        String methodName = "getReportTypeInEnglish";
        String result = "";
        if (isAcceptableReport(index))
            result = utilProperties.getPropValue("NOT_USED", "CRH", "propsReportTypes", "report.acceptable", "Acceptable Visits");
        else if (isAllUserSummaryReport(index))
            result = utilProperties.getPropValue("NOT_USED", "CRH", "propsReportTypes", "report.allUserSummary", "All User Summary");
        else if (isCategoryAuditDetailReport(index))
            result = utilProperties.getPropValue("NOT_USED", "CRH", "propsReportTypes", "report.categoryAudit.detail", "Category Audit Detail");
        else if (isCategoryAuditSummaryReport(index))
            result = utilProperties.getPropValue("NOT_USED", "CRH", "propsReportTypes", "report.categoryAudit.summary", "Category Audit Summary");
        else if (isCustomCategoriesReport(index))
            result = utilProperties.getPropValue("NOT_USED", "CRH", "propsReportTypes", "report.customCategories", "Custom Categories");
        else if (isDeniedReport(index))
            result = utilProperties.getPropValue("NOT_USED", "CRH", "propsReportTypes", "report.denied", "Denied Visits");
        else if (isLegalLiabilityReport(index))
            result = utilProperties.getPropValue("NOT_USED", "CRH", "propsReportTypes", "report.legalLiability", "Legal Liability");
        else if (isNetworkInformationReport(index))
            result = utilProperties.getPropValue("NOT_USED", "CRH", "propsReportTypes", "report.networkInformation", "Network Information");
        else if (isNeutralReport(index))
            result = utilProperties.getPropValue("NOT_USED", "CRH", "propsReportTypes", "report.neutral", "Neutral Visits");
        else if (isSiteAnalysisReport(index))
            result = utilProperties.getPropValue("NOT_USED", "CRH", "propsReportTypes", "report.siteAnalysis", "Site Analysis");
        else if (isSiteAnalysisBandwidthReport(index))
            result = utilProperties.getPropValue("NOT_USED", "CRH", "propsReportTypes", "report.siteAnalysisBandwidth", "Site Analysis Bandwidth");
        else if (isSiteAuditDetailReport(index))
            result = utilProperties.getPropValue("NOT_USED", "CRH", "propsReportTypes", "report.siteAuditDetail", "Site Audit Detail");
        else if (isTopNonCatWebSitesReport(index))
            result = utilProperties.getPropValue("NOT_USED", "CRH", "propsReportTypes", "report.topNonCatSites", "Top Noncategorized Sites");
        else if (isTopWebSitesReport(index))
            result = utilProperties.getPropValue("NOT_USED", "CRH", "propsReportTypes", "report.topWebSites", "Top Web Sites");
        else if (isUnacceptableReport(index))
            result = utilProperties.getPropValue("NOT_USED", "CRH", "propsReportTypes", "report.unacceptable", "Unacceptable Visits");
        else if (isUserAuditDetailReport(index))
            result = utilProperties.getPropValue("NOT_USED", "CRH", "propsReportTypes", "report.userAudit.detail", "User Audit Detail");
        else if (isUserAuditSummaryReport(index))
            result = utilProperties.getPropValue("NOT_USED", "CRH", "propsReportTypes", "report.userAudit.summary", "User Audit Summary");
        else if (isTopUsersReport(index))
            result = utilProperties.getPropValue("NOT_USED", "CRH", "propsReportTypes", "report.topUsers", "Top Users");
        else if (isTopBandwidthSitesReport(index))
            result = "Top Bandwidth Sites";
        else if (isDeniedDetailReport(index))
            result = "Denied Detail";
        else if (isLegalLiabilityDetailReport(index))
            result = "Legal Liability Detail";

        // A position that matches no index field, such as 25, leaves the result as "". In the
        // 20-entry layout, -1 matches the noncategorized-sites branch and returns that report's
        // name.
        return result;
    }

    /**
     * Builds a map from each display name to its position, as resolved by toIndex. The TreeMap
     * orders keys by natural String order, so iterating the map is alphabetical, not by position.
     * Names that occur more than once collapse into one key.
     */
    public static Map<String, Integer> toList() {
        TreeMap aMap = new TreeMap();

        for (String aReportType : reportTypeArray) {
            aMap.put(aReportType, toIndex(aReportType));
        }

        return aMap;
    }

    /**
     * Each index getter returns the current value of its field, so the result depends on which
     * setup method ran last.
     */
    public static int getAcceptableIndex() {
        return RT_ACCEPTABLE_INDEX;
    }

    public static int getAllUserSummaryIndex() {
        return RT_ALL_USER_SUMMARY_INDEX;
    }

    public static int getCategoryAuditDetailIndex() {
        return RT_CATEGORY_AUDIT_DETAIL_INDEX;
    }

    public static int getCategoryAuditSummaryIndex() {
        return RT_CATEGORY_AUDIT_SUMMARY_INDEX;
    }

    public static int getCustomCategoriesIndex() {
        return RT_CUSTOM_INDEX;
    }

    public static int getDeniedIndex() {
        return RT_DENIED_INDEX;
    }

    public static int getLegalLiabilityIndex() {
        return RT_LEGAL_INDEX;
    }

    public static int getNetworkInformationIndex() {
        return RT_NETWORK_INFO_INDEX;
    }

    public static int getNeutralIndex() {
        return RT_NEUTRAL_INDEX;
    }

    public static int getSiteAnalysisIndex() {
        return RT_SITE_ANALYSIS_INDEX;
    }

    public static int getSiteAnalysisBandwidthIndex() {
        return RT_SITE_ANALYSIS_BANDWIDTH_INDEX;
    }

    public static int getSiteAuditDetailIndex() {
        return RT_SITE_AUDIT_DETAIL_INDEX;
    }

    /**
     * Returns -1 after setupCRPSmartFilterPlus, because that layout has no noncategorized-sites
     * report, and 12 after setupCRP.
     */
    public static int getTopNonCatWebSitesIndex() {
        return RT_TOP_NONCAT_SITES_INDEX;
    }

    public static int getTopWebSitesIndex() {
        return RT_TOP_WEB_SITES_INDEX;
    }

    public static int getUnacceptableIndex() {
        return RT_UNACCEPTABLE_INDEX;
    }

    public static int getUserAuditDetailIndex() {
        return RT_USER_AUDIT_DETAIL_INDEX;
    }

    public static int getUserAuditSummaryIndex() {
        return RT_USER_AUDIT_SUMMARY_INDEX;
    }

    public static int getTopUsersIndex() {
        return RT_TOP_USERS_INDEX;
    }

    public static int getTopBandwidthSitesIndex() {
        return RT_TOP_BANDWIDTH_SITES_INDEX;
    }

    public static int getDeniedDetailIndex() {
        return RT_DENIED_DETAIL_INDEX;
    }

    public static int getLegalLiabilityDetailIndex() {
        return RT_LEGAL_DETAIL_INDEX;
    }

    /**
     * Each name getter reads the current table at its report's position and returns "" when that
     * position is negative. For this report the position is 0 in both layouts, so it always reads
     * slot 0.
     */
    public static String getAcceptableReportName() {
        return RT_ACCEPTABLE_INDEX >= 0 ? reportTypeArray[RT_ACCEPTABLE_INDEX] : "";
    }

    public static String getAllUserSummaryReportName() {
        return RT_ALL_USER_SUMMARY_INDEX >= 0 ? reportTypeArray[RT_ALL_USER_SUMMARY_INDEX] : "";
    }

    public static String getCategoryAuditDetailReportName() {
        return RT_CATEGORY_AUDIT_DETAIL_INDEX >= 0 ? reportTypeArray[RT_CATEGORY_AUDIT_DETAIL_INDEX] : "";
    }

    public static String getCategoryAuditSummaryReportName() {
        return RT_CATEGORY_AUDIT_SUMMARY_INDEX >= 0 ? reportTypeArray[RT_CATEGORY_AUDIT_SUMMARY_INDEX] : "";
    }

    public static String getCustomCategoriesReportName() {
        return RT_CUSTOM_INDEX >= 0 ? reportTypeArray[RT_CUSTOM_INDEX] : "";
    }

    public static String getDeniedReportName() {
        return RT_DENIED_INDEX >= 0 ? reportTypeArray[RT_DENIED_INDEX] : "";
    }

    public static String getLegalLiabilityReportName() {
        return RT_LEGAL_INDEX >= 0 ? reportTypeArray[RT_LEGAL_INDEX] : "";
    }

    public static String getNetworkInformationReportName() {
        return RT_NETWORK_INFO_INDEX >= 0 ? reportTypeArray[RT_NETWORK_INFO_INDEX] : "";
    }

    public static String getNeutralReportName() {
        return RT_NEUTRAL_INDEX >= 0 ? reportTypeArray[RT_NEUTRAL_INDEX] : "";
    }

    public static String getSiteAnalysisReportName() {
        return RT_SITE_ANALYSIS_INDEX >= 0 ? reportTypeArray[RT_SITE_ANALYSIS_INDEX] : "";
    }

    public static String getSiteAnalysisBandwidthReportName() {
        return RT_SITE_ANALYSIS_BANDWIDTH_INDEX >= 0 ? reportTypeArray[RT_SITE_ANALYSIS_BANDWIDTH_INDEX] : "";
    }

    public static String getSiteAuditDetailReportName() {
        return RT_SITE_AUDIT_DETAIL_INDEX >= 0 ? reportTypeArray[RT_SITE_AUDIT_DETAIL_INDEX] : "";
    }

    /**
     * The negative-position guard matters here. After setupCRPSmartFilterPlus the position is -1,
     * so this returns "" instead of indexing the array.
     */
    public static String getTopNonCatWebSitesReportName() {
        return RT_TOP_NONCAT_SITES_INDEX >= 0 ? reportTypeArray[RT_TOP_NONCAT_SITES_INDEX] : "";
    }

    public static String getTopWebSitesReportName() {
        return RT_TOP_WEB_SITES_INDEX >= 0 ? reportTypeArray[RT_TOP_WEB_SITES_INDEX] : "";
    }

    public static String getUnacceptableReportName() {
        return RT_UNACCEPTABLE_INDEX >= 0 ? reportTypeArray[RT_UNACCEPTABLE_INDEX] : "";
    }

    public static String getUserAuditDetailReportName() {
        return RT_USER_AUDIT_DETAIL_INDEX >= 0 ? reportTypeArray[RT_USER_AUDIT_DETAIL_INDEX] : "";
    }

    public static String getUserAuditSummaryReportName() {
        return RT_USER_AUDIT_SUMMARY_INDEX >= 0 ? reportTypeArray[RT_USER_AUDIT_SUMMARY_INDEX] : "";
    }

    public static String getTopUsersReportName() {
        return RT_TOP_USERS_INDEX >= 0 ? reportTypeArray[RT_TOP_USERS_INDEX] : "";
    }

    public static String getTopBandwidthSitesName() {
        return RT_TOP_BANDWIDTH_SITES_INDEX >= 0 ? reportTypeArray[RT_TOP_BANDWIDTH_SITES_INDEX] : "";
    }

    public static String getDeniedDetailName() {
        return RT_DENIED_DETAIL_INDEX >= 0 ? reportTypeArray[RT_DENIED_DETAIL_INDEX] : "";
    }

    public static String getLegalLiabilityDetailName() {
        return RT_LEGAL_DETAIL_INDEX >= 0 ? reportTypeArray[RT_LEGAL_DETAIL_INDEX] : "";
    }

    /**
     * The size of the current table: 21 after setupCRP or setupCyblock, 20 after
     * setupCRPSmartFilterPlus.
     */
    public static int getNumberOfReports() {
        return reportTypeArray.length;
    }

    /**
     * Returns the same value as getNumberOfReports.
     */
    public static int getSize() {
        return reportTypeArray.length;
    }

    /**
     * Each single-type predicate compares its argument with the current index field, so the same
     * number can name a different report after the layout changes; in the standard table 12 is
     * noncategorized sites, and in the SmartFilter Plus table it is Top Web Sites.
     */
    public static boolean isAcceptableReport(int reportTypeIn) {
        return reportTypeIn == RT_ACCEPTABLE_INDEX;
    }

    public static boolean isAllUserSummaryReport(int reportTypeIn) {
        return reportTypeIn == RT_ALL_USER_SUMMARY_INDEX;
    }

    public static boolean isCategoryAuditDetailReport(int reportTypeIn) {
        return reportTypeIn == RT_CATEGORY_AUDIT_DETAIL_INDEX;
    }

    public static boolean isCategoryAuditSummaryReport(int reportTypeIn) {
        return reportTypeIn == RT_CATEGORY_AUDIT_SUMMARY_INDEX;
    }

    public static boolean isCustomCategoriesReport(int reportTypeIn) {
        return reportTypeIn == RT_CUSTOM_INDEX;
    }

    public static boolean isDeniedReport(int reportTypeIn) {
        return reportTypeIn == RT_DENIED_INDEX;
    }

    public static boolean isLegalLiabilityReport(int reportTypeIn) {
        return reportTypeIn == RT_LEGAL_INDEX;
    }

    public static boolean isNetworkInformationReport(int reportTypeIn) {
        return reportTypeIn == RT_NETWORK_INFO_INDEX;
    }

    public static boolean isNeutralReport(int reportTypeIn) {
        return reportTypeIn == RT_NEUTRAL_INDEX;
    }

    public static boolean isSiteAnalysisReport(int reportTypeIn) {
        return reportTypeIn == RT_SITE_ANALYSIS_INDEX;
    }

    public static boolean isSiteAnalysisBandwidthReport(int reportTypeIn) {
        return reportTypeIn == RT_SITE_ANALYSIS_BANDWIDTH_INDEX;
    }

    public static boolean isSiteAuditDetailReport(int reportTypeIn) {
        return reportTypeIn == RT_SITE_AUDIT_DETAIL_INDEX;
    }

    /**
     * After setupCRPSmartFilterPlus this is true for -1, since that is the value the absent
     * report's index holds.
     */
    public static boolean isTopNonCatWebSitesReport(int reportTypeIn) {
        return reportTypeIn == RT_TOP_NONCAT_SITES_INDEX;
    }

    public static boolean isTopWebSitesReport(int reportTypeIn) {
        return reportTypeIn == RT_TOP_WEB_SITES_INDEX;
    }

    public static boolean isUnacceptableReport(int reportTypeIn) {
        return reportTypeIn == RT_UNACCEPTABLE_INDEX;
    }

    public static boolean isUserAuditDetailReport(int reportTypeIn) {
        return reportTypeIn == RT_USER_AUDIT_DETAIL_INDEX;
    }

    public static boolean isUserAuditSummaryReport(int reportTypeIn) {
        return reportTypeIn == RT_USER_AUDIT_SUMMARY_INDEX;
    }

    public static boolean isTopUsersReport(int reportTypeIn) {
        return reportTypeIn == RT_TOP_USERS_INDEX;
    }

    public static boolean isTopBandwidthSitesReport(int reportTypeIn) {
        return reportTypeIn == RT_TOP_BANDWIDTH_SITES_INDEX;
    }

    public static boolean isDeniedDetailReport(int reportTypeIn) {
        return reportTypeIn == RT_DENIED_DETAIL_INDEX;
    }

    public static boolean isLegalLiabilityDetailReport(int reportTypeIn) {
        return reportTypeIn == RT_LEGAL_DETAIL_INDEX;
    }

    /**
     * True for the category audit detail and summary positions.
     */
    public static boolean isCategoryAuditReport(int reportTypeIn) {
        return (isCategoryAuditDetailReport(reportTypeIn)) || (isCategoryAuditSummaryReport(reportTypeIn));
    }

    public static boolean isUserAuditReport(int reportTypeIn) {
        return (isUserAuditDetailReport(reportTypeIn)) || (isUserAuditSummaryReport(reportTypeIn));
    }

    /**
     * The detail family has five members: the category, user and site audit detail reports plus
     * the denied and legal liability detail reports.
     */
    public static boolean isAuditDetailReport(int reportTypeIn) {
        return (isCategoryAuditDetailReport(reportTypeIn)) || (isUserAuditDetailReport(reportTypeIn)) || (isDeniedDetailReport(reportTypeIn)) || (isLegalLiabilityDetailReport(reportTypeIn)) || (isSiteAuditDetailReport(reportTypeIn));
    }

    public static boolean isAuditSummaryReport(int reportTypeIn) {
        return (isCategoryAuditSummaryReport(reportTypeIn)) || (isUserAuditSummaryReport(reportTypeIn));
    }

    /**
     * Covers the same two positions as isUserAuditReport.
     */
    public static boolean isEnterpriseGroupDisallowed(int reportTypeIn) {
        return (isUserAuditDetailReport(reportTypeIn)) || (isUserAuditSummaryReport(reportTypeIn));
    }

    /**
     * Combines the five detail reports with the two audit summary reports.
     */
    public static boolean isAuditReport(int reportTypeIn) {
        return (isAuditDetailReport(reportTypeIn)) || (isAuditSummaryReport(reportTypeIn));
    }

    /**
     * True when the argument equals any of the 21 index fields. After setupCRPSmartFilterPlus this
     * includes -1, because the absent noncategorized-sites index is -1; use isValidTypeOfReport to
     * check the range.
     */
    public static boolean isReport(int reportTypeIn) {
        return isAcceptableReport(reportTypeIn) || isAllUserSummaryReport(reportTypeIn) || isCategoryAuditDetailReport(reportTypeIn) || isCategoryAuditSummaryReport(reportTypeIn) || isCustomCategoriesReport(reportTypeIn) || isDeniedReport(reportTypeIn) || isLegalLiabilityReport(reportTypeIn) || isNetworkInformationReport(reportTypeIn) || isNeutralReport(reportTypeIn) || isSiteAnalysisReport(reportTypeIn) || isSiteAnalysisBandwidthReport(reportTypeIn) || isTopNonCatWebSitesReport(reportTypeIn) || isTopWebSitesReport(reportTypeIn) || isUnacceptableReport(reportTypeIn) || isUserAuditDetailReport(reportTypeIn) || isUserAuditSummaryReport(reportTypeIn) || isTopUsersReport(reportTypeIn) || isTopBandwidthSitesReport(reportTypeIn) || isDeniedDetailReport(reportTypeIn) || isLegalLiabilityDetailReport(reportTypeIn) || isSiteAuditDetailReport(reportTypeIn);
    }

    /**
     * Ten report types qualify; the audit detail and summary reports for categories, bandwidth,
     * denied activity and the top-sites lists do not.
     */
    public static boolean isThresholdingTypeOfReport(int reportTypeIn) {
        return isAcceptableReport(reportTypeIn) || isCustomCategoriesReport(reportTypeIn) || isLegalLiabilityReport(reportTypeIn) || isNetworkInformationReport(reportTypeIn) || isNeutralReport(reportTypeIn) || isSiteAnalysisReport(reportTypeIn) || isUnacceptableReport(reportTypeIn) || isUserAuditDetailReport(reportTypeIn) || isUserAuditSummaryReport(reportTypeIn) || isTopUsersReport(reportTypeIn);
    }

    /**
     * Every report type except Top Web Sites, Top Noncategorized Sites and Top Bandwidth Sites.
     */
    public static boolean isGroupsAndIdsTypeOfReport(int reportTypeIn) {
        return isAcceptableReport(reportTypeIn) || isAllUserSummaryReport(reportTypeIn) || isCategoryAuditDetailReport(reportTypeIn) || isCategoryAuditSummaryReport(reportTypeIn) || isCustomCategoriesReport(reportTypeIn) || isDeniedReport(reportTypeIn) || isLegalLiabilityReport(reportTypeIn) || isNetworkInformationReport(reportTypeIn) || isNeutralReport(reportTypeIn) || isSiteAnalysisReport(reportTypeIn) || isSiteAnalysisBandwidthReport(reportTypeIn) || isUnacceptableReport(reportTypeIn) || isUserAuditDetailReport(reportTypeIn) || isUserAuditSummaryReport(reportTypeIn) || isTopUsersReport(reportTypeIn) || isDeniedDetailReport(reportTypeIn) || isLegalLiabilityDetailReport(reportTypeIn) || isSiteAuditDetailReport(reportTypeIn);
    }

    /**
     * The two category audit reports plus Site Audit Detail.
     */
    public static boolean isCategorySelectionTypeOfReport(int reportTypeIn) {
        return (isCategoryAuditReport(reportTypeIn)) || (isSiteAuditDetailReport(reportTypeIn));
    }

    /**
     * The same set as isGroupsAndIdsTypeOfReport plus Top Bandwidth Sites, which leaves out only
     * the two top-sites lists.
     */
    public static boolean isIdTypeTypeOfReport(int reportTypeIn) {
        return isAcceptableReport(reportTypeIn) || isAllUserSummaryReport(reportTypeIn) || isCategoryAuditDetailReport(reportTypeIn) || isCategoryAuditSummaryReport(reportTypeIn) || isCustomCategoriesReport(reportTypeIn) || isDeniedReport(reportTypeIn) || isLegalLiabilityReport(reportTypeIn) || isNetworkInformationReport(reportTypeIn) || isNeutralReport(reportTypeIn) || isSiteAnalysisReport(reportTypeIn) || isSiteAnalysisBandwidthReport(reportTypeIn) || isUnacceptableReport(reportTypeIn) || isUserAuditDetailReport(reportTypeIn) || isUserAuditSummaryReport(reportTypeIn) || isTopUsersReport(reportTypeIn) || isTopBandwidthSitesReport(reportTypeIn) || isDeniedDetailReport(reportTypeIn) || isLegalLiabilityDetailReport(reportTypeIn) || isSiteAuditDetailReport(reportTypeIn);
    }

    /**
     * Gives the same answer as isAuditDetailReport for every position.
     */
    public static boolean isHitsOrVisitsTypeOfReport(int reportTypeIn) {
        return (isAuditDetailReport(reportTypeIn));
    }

    /**
     * Four types: the two top-sites lists and the user and category audit summaries.
     */
    public static boolean isFullReportMonitorTypeOfReport(int reportTypeIn) {
        return isTopWebSitesReport(reportTypeIn) || isTopNonCatWebSitesReport(reportTypeIn) || isUserAuditSummaryReport(reportTypeIn) || isCategoryAuditSummaryReport(reportTypeIn);
    }

    /**
     * A pure range check against the current table size, so -1 is rejected even where isReport
     * accepts it, and 20 is valid only in the 21-entry layout.
     */
    public static boolean isValidTypeOfReport(int reportTypeIn) {
        return (reportTypeIn >= 0) && (reportTypeIn < getNumberOfReports());
    }

    /**
     * Defined by exclusion: true unless the position is one of the eight listed types. For
     * example, 99 gives true in the standard layout, while -1 gives false after
     * setupCRPSmartFilterPlus because it matches the absent noncategorized-sites index.
     */
    public static boolean isInteractiveableReport(int reportTypeIn) {
        return !isCategoryAuditDetailReport(reportTypeIn) && !isUserAuditDetailReport(reportTypeIn) && !isCategoryAuditSummaryReport(reportTypeIn) && !isUserAuditSummaryReport(reportTypeIn) && !isTopNonCatWebSitesReport(reportTypeIn) && !isTopWebSitesReport(reportTypeIn) && !isSiteAnalysisBandwidthReport(reportTypeIn) && !isNetworkInformationReport(reportTypeIn);
    }

    /**
     * The name goes through toIndex, so an unknown or null name becomes 0, the Acceptable report,
     * which is not excluded, so the result is true.
     */
    public static boolean isInteractiveableReport(String reportTypeStringIn) {
        return isInteractiveableReport(toIndex(reportTypeStringIn));
    }
}
