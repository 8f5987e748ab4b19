/*
 * Builds the HTML of the reports: the page header and footer, section wrappers, several kinds of
 * data table, progress meters and a plain-text list of ungrouped IDs. All state is static and
 * shared. loadGlobalStrings fills the public label fields from the propsGlobalStrings bundle.
 * loadReportProps and each build*Table method read row templates into the private template fields,
 * and the table builders then fill those templates per row with Object[] arguments through
 * utilProperties.format. Label-dependent code such as isSkippedId and the table builders expects
 * loadGlobalStrings to have run first. A builder that reads its own templates clears propsLoaded,
 * so the next buildPercentageTableWithNames call reads its templates again rather than reusing the
 * other builder's.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;

/**
 * Every member is static, so templates and labels written by one call are seen by every later call
 * in the same class loader.
 */
public class ReportStrings {

  /**
   * Channel name passed to every timing, debug and error log call in this class.
   */
  public static final String loggerName = "utilHtml";
  public static final boolean debug = false;
  public static final int modeNone = 0;
  public static final int modeOne = 1;
  public static final int modeTwo = 2;
  /**
   * Line separator that createErrorTable, createWarningTable and createDataTable put between their
   * HTML tags.
   */
  public static String newline = "\n";
  public static final boolean yes = true;
  public static final boolean no = false;
  public static final boolean on = true;
  public static final boolean off = false;
  public static final boolean enabled = true;
  public static final boolean disabled = false;
  /**
   * Prefix that isOtherCategory matches against row keys; setOtherCategoryName replaces it, and
   * the change applies to every table built afterwards.
   */
  public static String otherCategoryName = "Other";
  public static final String indentHtml = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
  public static final String lineBreakHtml = "<BR>";

  // report headers
  private static String introHtml = "";
  private static String outroHtml = "";
  /**
   * Shared template for the table header; loadReportProps and every build* method overwrite it, so
   * its content depends on which builder ran last.
   */
  private static String headerHtml = "";
  /**
   * Second header template, written by loadReportProps and buildRegularTable and appended
   * unformatted by buildPercentageTableWithNames.
   */
  private static String headerSecondHtml = "";
  private static String labelHtml = "";
  private static String labelSecondHtml = "";
  private static String subLabelHtml = "";
  private static String subDataHtml = "";
  /**
   * Per-row template; buildGroupsAndIDsTable stores its "dataheader" template here instead of a
   * row template.
   */
  private static String dataRowHtml = "";
  private static String dataFooterHtml = "";
  /**
   * Template for the aggregate rows (keys starting with allOtherIdsLabel or
   * allOtherCategoriesLabel) in buildPercentageTableWithNames.
   */
  private static String otherIdsRowHtml = "";
  private static String totalsRowHtml = "";
  /**
   * Closing template appended after the last row by every table builder.
   */
  private static String footerHtml = "";
  private static String closingHtml = "";
  private static String trailerHtml = "";
  /**
   * Template used only when a builder is given a non-empty statement; it is formatted with that
   * statement in slot 1.
   */
  private static String footnoteHtml = "";
  /**
   * Guard for loadReportProps: while true the stored templates are reused, and builders that load
   * their own templates set it back to false.
   */
  private static boolean propsLoaded = false;
  /**
   * Localized labels stay null until loadGlobalStrings runs; a missing property key leaves the
   * "ERROR_" fallback text in the label instead of null.
   */
  public static String reportLabel = null;
  public static String hourLabel = null;
  public static String hourlyVisitsLabel = null;
  public static String percentOfTotalBytesReadLabel = null;
  public static String percentOfTotalVisitsLabel = null;
  public static String hourlyBytesReadLabel = null;
  public static String kilobytesLabel = null;
  public static String kilobytesReadLabel = null;
  public static String idNameLabel = null;
  public static String downloadTimeLabel = null;
  public static String ddhhmmssLabel = null;
  public static String percentSignLabel = null;
  public static String visitsLabel = null;
  public static String hitsLabel = null;
  public static String totalLabel = null;
  /**
   * buildAllUserSummary compares each row key with this label to pick the totals template instead
   * of the data row template.
   */
  public static String totalsLabel = null;
  /**
   * Besides its own text, this field marks whether the labels are loaded: loadGlobalStrings reads
   * the bundle only while it is null, and resetProps sets it back to null.
   */
  public static String keyLabel = null;
  public static String categoryTypeLabel = null;
  public static String visitsByCategoryLabel = null;
  public static String visitsByClassificationLabel = null;
  public static String categoryClassificationActivityLabel = null;
  public static String supplementalActivityLabel = null;
  public static String topUsersActivityLabel = null;
  public static String totalVisitsLabel = null;
  public static String appendixLabel = null;
  public static String rankLabel = null;
  public static String mostPopularWebSiteVisitsLabel = null;
  public static String mostPopularNonCategorizedHitsLabel = null;
  public static String webSitesDomainsLabel = null;
  public static String categoryNameLabel = null;
  public static String allUserVisitsByClassificationLabel = null;
  public static String nonAbuseLabel = null;
  public static String vsLabel = null;
  public static String abuseLabel = null;
  public static String noIncidentsOfAbuseLabel = null;
  public static String statusOfAllVisitsLabel = null;
  public static String webPagesLabel = null;
  public static String categoryClassificationLabel = null;
  public static String classificationNameLabel = null;
  public static String totalHitsLabel = null;
  public static String totalBytesReadLabel = null;
  public static String successfulLabel = null;
  public static String deniedLabel = null;
  public static String failedLabel = null;
  public static String unknownLabel = null;
  public static String evaluationIdHeaderLabel = null;
  public static String anonymousIdHeaderLabel = null;
  public static String daysLabel = null;
  public static String lessThanOneDayLabel = null;
  public static String noDataForGroupLabel = null;
  public static String noDataForTimePeriodLabel = null;
  public static String noDataSolutionHeaderLabel = null;
  public static String noDataSolutionLogsLabel = null;
  public static String noDataSolutionXmlLabel = null;
  public static String noDataSolutionLoginNamesLabel = null;
  public static String warningInformationLabel = null;
  public static String errorInformationLabel = null;
  /**
   * Prefix for the aggregate "all other IDs" rows; such rows get no rank number and are left out
   * of the maximum used to scale the bars.
   */
  public static String allOtherIdsLabel = null;
  public static String allOtherCategoriesLabel = null;
  public static String auditForIdLabel = null;
  public static String theFollowingFilesLabel = null;
  public static String filenameLabel = null;
  public static String messageLabel = null;
  public static String logfileOkLabel = null;
  public static String logfileCompressionGzipLabel = null;
  public static String logfileCompressionUnknownLabel = null;
  public static String logfileTamperedLabel = null;
  public static String logfileNotReadableLabel = null;
  public static String logfileNotLabel = null;
  public static String descriptionLabel = null;
  public static String informationLabel = null;
  public static String dateTimeLabel = null;
  public static String webPageAddressLabel = null;
  /**
   * Its fallback contains a {0} placeholder, so whatever uses it formats it with an argument
   * before display.
   */
  public static String evaluationUrlStatement = null;
  public static String bytesReadByCategoryLabel = null;
  public static String supplementalBytesReadLabel = null;
  public static String topUsersBytesReadLabel = null;
  public static String categoryClassificationBytesReadLabel = null;
  public static String bytesReadByClassificationLabel = null;
  /**
   * This and defaultCompanyName come from the propNotTranslated bundle rather than the localized
   * global strings.
   */
  public static String defaultIdentityName = null;
  public static String defaultCompanyName = null;
  /**
   * buildPercentageTableWithNames compares the table label with this value to decide whether row
   * labels come from strings2.
   */
  public static String infoLabel = null;
  public static String tip1 = null;
  public static String tip2 = null;
  public static String tip3 = null;
  public static String tip4 = null;
  public static String tip5 = null;
  public static String tip6 = null;
  /** The note under the top users tables. */
  public static String tableNoteLabel = null;

  // row label modes used by loadRowArguments
  public static final int modeZero = 0;
  /**
   * Label modes chosen by loadRowArguments; each selects the three column titles placed in slots 0
   * to 2 of the label row arguments.
   */
  public static final int modeOneAlt = 1;
  public static final int modeTwoAlt = 2;
  public static final int modeThree = 3;
  public static final int modeFour = 4;
  public static final int modeFive = 5;
  public static final int modeSix = 6;
  public static final int modeSeven = 7;

  /**
   * Start as empty arrays; loadGlobalStrings replaces scratchArgs0 to scratchArgs5 with eight-slot
   * arrays of empty strings and leaves scratchArgs6 and scratchArgs7 empty.
   */
  public static Object[] scratchArgs0 = new Object[0];
  public static Object[] scratchArgs1 = new Object[0];
  public static Object[] scratchArgs2 = new Object[0];
  public static Object[] scratchArgs3 = new Object[0];
  public static Object[] scratchArgs4 = new Object[0];
  public static Object[] scratchArgs5 = new Object[0];
  public static Object[] scratchArgs6 = new Object[0];
  public static Object[] scratchArgs7 = new Object[0];

  public static final boolean excluded = false;
  public static final boolean included = true;
  public static final boolean inactive = false;
  public static final boolean active = true;
  public static final boolean hidden = false;
  public static final boolean visible = true;

  public static final int maxValue = 99999;

  /**
   * Shared formatter whose formatSpanCompact turns a millisecond count into the download-time text
   * shown in the tables.
   */
  public static DateUtil sizeFormatter = new DateUtil();

  /**
   * Clearing keyLabel is what makes the following loadGlobalStrings call read the bundle again;
   * the other labels keep their old values until it overwrites them.
   */
  public static void resetProps() {
    keyLabel = null;
    loadGlobalStrings();
  }

  /**
   * The timer starts before the loaded check, so the timing line is logged on every call, even
   * when nothing is read.
   */
  public static void loadGlobalStrings() {
    RequestTimer eTimer = new RequestTimer();

    // Only keyLabel is tested, so the labels are read once per class loader until resetProps
    // clears it.
    if (keyLabel == null) {
      if (logging.getInstance().pminReady()) {
    	  logging.getInstance().pmin(loggerName, "setup", "Loading \"Global Strings\"");
      }

      // Each getString takes a key and a fallback; a missing key puts text such as "ERROR_hour"
      // into the report where the label would appear.
      utilProperties gp = new utilProperties("propsGlobalStrings");
        reportLabel = gp.getString("global.report", "ERROR_report");
        hourLabel = gp.getString("global.hour", "ERROR_hour");
        hourlyVisitsLabel = gp.getString("global.hourlyVisits", "ERROR_hourlyVisits");
        percentOfTotalBytesReadLabel = gp.getString("global.percentOfTotalBytesRead",
                "ERROR_percentOfTotalBytesRead");
        percentOfTotalVisitsLabel = gp.getString("global.percentOfTotalVisits", "ERROR_percentOfTotalVisits");
        hourlyBytesReadLabel = gp.getString("global.hourlyBytesRead", "ERROR_hourlyBytesRead");
        kilobytesLabel = gp.getString("global.kilobytes", "ERROR_kilobytes");
        kilobytesReadLabel = gp.getString("global.kilobytesRead", "ERROR_kilobytesRead");
        idNameLabel = gp.getString("global.idName", "ERROR_idName");
        downloadTimeLabel = gp.getString("global.downloadTime", "ERROR_downloadTime");
        ddhhmmssLabel = gp.getString("global.DDHHMMSS", "ERROR_DDHHMMSS");
        percentSignLabel = gp.getString("global.percentSign", "ERROR_percentSign");
        visitsLabel = gp.getString("global.visits", "ERROR_visits");
        hitsLabel = gp.getString("global.hits", "ERROR_hits");
        totalLabel = gp.getString("global.total", "ERROR_total");
        totalsLabel = gp.getString("global.totals", "ERROR_totals");
        // keyLabel gets its value here, part way through the list, and from then on it counts as
        // the loaded marker.
        keyLabel = gp.getString("global.key", "ERROR_key");
        categoryTypeLabel = gp.getString("global.categoryType", "ERROR_categoryType");
        visitsByCategoryLabel = gp.getString("global.visitsByCategory", "ERROR_visitsByCategory");
        visitsByClassificationLabel = gp.getString("global.visitsByClassification",
                                                         "ERROR_visitsByClassification");
        categoryClassificationActivityLabel = gp.getString("global.categoryClassificationActivity",
                                                     "ERROR_categoryClassificationActivity");
        supplementalActivityLabel = gp.getString("global.supplementalActivity",
                                                       "ERROR_supplementalActivity");
        topUsersActivityLabel = gp.getString("global.topUsersOrWorkstationsActivity",
                "ERROR_topUsersOrWorkstationsActivity");
        totalVisitsLabel = gp.getString("global.totalVisits", "ERROR_totalVisits");
        appendixLabel = gp.getString("global.appendix", "ERROR_appendix");
        rankLabel = gp.getString("global.rank", "ERROR_rank");
        mostPopularWebSiteVisitsLabel = gp.getString("global.mostPopularWebSiteVisits",
                "ERROR_mostPopularWebSiteVisits");
        mostPopularNonCategorizedHitsLabel = gp.getString("global.mostPopularNonCategorizedWebSiteHits",
                                                                "ERROR_mostPopularNonCategorizedWebSiteHits");
        webSitesDomainsLabel = gp.getString("global.webSitesDomains", "ERROR_webSitesDomains");
        categoryNameLabel = gp.getString("global.categoryName", "ERROR_categoryName");
        allUserVisitsByClassificationLabel = gp.getString("global.allUserVisitsByClassification",
                                                           "ERROR_allUserVisitsByClassification");
        nonAbuseLabel = gp.getString("global.nonAbuse", "ERROR_nonAbuse");
        vsLabel = gp.getString("global.vs", "ERROR_vs");
        abuseLabel = gp.getString("global.abuse", "ERROR_abuse");
        noIncidentsOfAbuseLabel = gp.getString("global.noIncidentsOfAbuse",
                "ERROR_noIncidentsOfAbuse");
        statusOfAllVisitsLabel = gp.getString("global.statusOfAllVisits", "ERROR_statusOfAllVisits");
        webPagesLabel = gp.getString("global.webPages", "ERROR_webPages");
        categoryClassificationLabel = gp.getString("global.categoryClassification",
                "ERROR_categoryClassification");
        classificationNameLabel = gp.getString("global.classificationName", "ERROR_classificationName");
        totalHitsLabel = gp.getString("global.totalHits", "ERROR_totalHits");
        totalBytesReadLabel = gp.getString("global.totalBytesRead", "ERROR_totalBytesRead");
        successfulLabel = gp.getString("global.successful", "ERROR_successful");
        deniedLabel = gp.getString("global.denied", "ERROR_denied");
        failedLabel = gp.getString("global.failed", "ERROR_failed");
        unknownLabel = gp.getString("global.unknown", "ERROR_unknown");
        evaluationIdHeaderLabel = gp.getString("global.evaluationIdHeader", "ERROR_evaluationIdHeader");
        anonymousIdHeaderLabel = gp.getString("global.anonymousIdHeader", "ERROR_anonymousIdHeader");
        daysLabel = gp.getString("global.days", "ERROR_days");
        lessThanOneDayLabel = gp.getString("global.lessThanOneDay", "ERROR_lessThanOneDay");
        noDataForGroupLabel = gp.getString("global.noDataForGroup", "ERROR_noDataForGroup");
        noDataForTimePeriodLabel = gp
                .getString("global.noDataForTimePeriod", "ERROR_noDataForTimePeriod");
        noDataSolutionHeaderLabel = gp
                .getString("global.noDataSolutionHeader", "ERROR_noDataSolutionHeader");
        noDataSolutionLogsLabel = gp.getString("global.noDataSolutionTimePeriod.logs", "ERROR_noDataSolutionTimePeriod.logs");
        noDataSolutionXmlLabel = gp.getString("global.noDataSolutionTimePeriod.xml", "ERROR_noDataSolutionTimePeriod.xml");
        noDataSolutionLoginNamesLabel = gp.getString("global.noDataSolutionLoginNames", "ERROR_noDataSolutionLoginNames");
        warningInformationLabel = gp.getString("global.warningInformation", "ERROR_warningInformation");
        errorInformationLabel = gp.getString("global.errorInformation", "ERROR_errorInformation");
        allOtherIdsLabel = gp.getString("global.allOtherIDs", "ERROR_allOtherIDs");
        allOtherCategoriesLabel = gp.getString("global.allOtherCategories", "ERROR_allOtherCategories");
        auditForIdLabel = gp.getString("global.auditForID", "ERROR_auditForID");
        theFollowingFilesLabel = gp.getString("global.theFollowingFiles", "ERROR_theFollowingFiles");
        filenameLabel = gp.getString("global.filename", "ERROR_filename");
        messageLabel = gp.getString("global.message", "ERROR_message");
        logfileOkLabel = gp.getString("global.logfileOk", "ERROR_logfileOk");
        logfileCompressionGzipLabel = gp.getString("global.logfileCompressionGzip", "ERROR_logfileCompressionGzip");
        logfileCompressionUnknownLabel = gp.getString("global.logfileCompressionUnknown", "ERROR_logfileCompressionUnknown");
        logfileTamperedLabel = gp.getString("global.logfileTampered", "ERROR_logfileTampered");
        logfileNotReadableLabel = gp.getString("global.logfileNotReadable", "ERROR_logfileNotReadable");
        logfileNotLabel = gp.getString("global.logfileNot", "ERROR_logfileNot");
        descriptionLabel = gp.getString("global.description", "ERROR_description");
        informationLabel = gp.getString("global.information", "ERROR_information");
        dateTimeLabel = gp.getString("global.dateTime", "ERROR_dateTime");
        webPageAddressLabel = gp.getString("global.webPageAddress", "ERROR_webPageAddress");
        // Unlike the other labels, the fallback here is readable text with a {0} placeholder, so a
        // missing key still gives usable output once formatted.
        evaluationUrlStatement = gp.getString("global.evaluationUrlStatement", "Sorry, \"{0}\" URLs are not displayed during the evaluation period.");
        bytesReadByCategoryLabel = gp.getString("global.bytesReadByCategory", "ERROR_bytesReadByCategory");
        supplementalBytesReadLabel = gp.getString("global.supplementalBytesRead", "ERROR_supplementalBytesRead");
        topUsersBytesReadLabel = gp.getString("global.topUsersOrWorkstationsBytesRead", "ERROR_topUsersOrWorkstationsBytesRead");
        categoryClassificationBytesReadLabel = gp.getString("global.categoryClassificationBytesRead", "ERROR_categoryClassificationBytesRead");
        bytesReadByClassificationLabel = gp.getString("global.bytesReadByClassification", "ERROR_bytesReadByClassification");
        infoLabel = gp.getString("global.info", "ERROR_info");
        tip1 = gp.getString("global.tip1", "ERROR_tip1");
        tip2 = gp.getString("global.tip2", "ERROR_tip2");
        tip3 = gp.getString("global.tip3", "ERROR_tip3");
        tip4 = gp.getString("global.tip4", "ERROR_tip4");
        tip5 = gp.getString("global.tip5", "ERROR_tip5");
        tip6 = gp.getString("global.tip6", "ERROR_tip6");
        tableNoteLabel = gp.getString("global.tableNote", "ERROR_tableNote");

        // The bundle is closed before the two identity defaults are read, because getPropValue
        // opens propNotTranslated by name on its own.
        gp.close();

        // The third argument is the fallback returned when the key is absent.
        defaultIdentityName = utilProperties
                .getPropValue("propNotTranslated", "global.defaultIdentityName", "ERROR_defaultIdentityName");
        defaultCompanyName = utilProperties
                .getPropValue("propNotTranslated", "global.defaultCompanyName", "ERROR_defaultCompanyName");

      // Each array gets eight slots holding empty strings, so any slot 0 to 7 that is formatted
      // gives empty text.
      scratchArgs0 = new Object[8];
      scratchArgs0[0] = "";
      scratchArgs0[1] = "";
      scratchArgs0[2] = "";
      scratchArgs0[3] = "";
      scratchArgs0[4] = "";
      scratchArgs0[5] = "";
      scratchArgs0[6] = "";
      scratchArgs0[7] = "";
      scratchArgs1 = new Object[8];
      scratchArgs1[0] = "";
      scratchArgs1[1] = "";
      scratchArgs1[2] = "";
      scratchArgs1[3] = "";
      scratchArgs1[4] = "";
      scratchArgs1[5] = "";
      scratchArgs1[6] = "";
      scratchArgs1[7] = "";
      scratchArgs2 = new Object[8];
      scratchArgs2[0] = "";
      scratchArgs2[1] = "";
      scratchArgs2[2] = "";
      scratchArgs2[3] = "";
      scratchArgs2[4] = "";
      scratchArgs2[5] = "";
      scratchArgs2[6] = "";
      scratchArgs2[7] = "";
      scratchArgs3 = new Object[8];
      scratchArgs3[0] = "";
      scratchArgs3[1] = "";
      scratchArgs3[2] = "";
      scratchArgs3[3] = "";
      scratchArgs3[4] = "";
      scratchArgs3[5] = "";
      scratchArgs3[6] = "";
      scratchArgs3[7] = "";
      scratchArgs4 = new Object[8];
      scratchArgs4[0] = "";
      scratchArgs4[1] = "";
      scratchArgs4[2] = "";
      scratchArgs4[3] = "";
      scratchArgs4[4] = "";
      scratchArgs4[5] = "";
      scratchArgs4[6] = "";
      scratchArgs4[7] = "";
      scratchArgs5 = new Object[8];
      scratchArgs5[0] = "";
      scratchArgs5[1] = "";
      scratchArgs5[2] = "";
      scratchArgs5[3] = "";
      scratchArgs5[4] = "";
      scratchArgs5[5] = "";
      scratchArgs5[6] = "";
      scratchArgs5[7] = "";
      
    }

    // Logged on every call, even when the labels were already loaded and nothing was read.
    if (logging.getInstance().pmedReady()) {
    	logging.getInstance().pmed(loggerName, "setup", "timer(" + eTimer.describe() + ")");
    }
  }

  /**
   * Later isOtherCategory and isSkippedId calls match against the new prefix; a null name makes
   * startsWith throw inside isOtherCategory, which logs it and returns false.
   */
  public static void setOtherCategoryName(String name) {
    otherCategoryName = name;
  }

  /**
   * Reads the six row templates and the footer from propsName at most once while propsLoaded is
   * true; later calls with a different propsName or flags keep the first set.
   */
  public static void loadReportProps(boolean ownStrings, boolean weeklySummary, String propsName) {
    RequestTimer eTimer = new RequestTimer();
    // A prior call to any builder that clears propsLoaded makes this read the bundle again,
    // replacing that builder's templates.
    if (!isPropsLoaded()) {
      utilProperties p = new utilProperties(propsName);

      // ownStrings selects the plain keys; otherwise the ".noWebPolicy" variants are read and the
      // header keys also depend on weeklySummary.
      if (ownStrings) {
        headerHtml = p.getString("header1", "ERROR_header1:" + propsName);
        headerSecondHtml = p.getString("header2", "ERROR_header2:" + propsName);
        labelHtml = p.getString("label1", "ERROR_label1:" + propsName);
        dataRowHtml = p.getString("data1", "ERROR_data1:" + propsName);
        otherIdsRowHtml = p.getString("otherIds", "ERROR_otherIds:" + propsName);
        totalsRowHtml = p.getString("totals", "ERROR_totals:" + propsName);
      } else {
        if (!weeklySummary) {
          // The inner getString runs first and becomes the outer fallback: the longer key is
          // tried, then "header1.noWebPolicy", then the error text.
          headerHtml = p.getString("header1.noWebPolicy.cyfinReporter", p.getString("header1.noWebPolicy", "ERROR_header1.noWebPolicy.cyfinReporter:" + propsName));
          headerSecondHtml = p.getString("header2.noWebPolicy.cyfinReporter", p.getString("header2.noWebPolicy", "ERROR_header2.noWebPolicy.cyfinReporter:" + propsName));
        } else {
          // For weekly summaries only the ".noWebPolicy" header keys are tried, without the longer
          // variant.
          headerHtml = p.getString("header1.noWebPolicy", "ERROR_header1.noWebPolicy:" + propsName);
          headerSecondHtml = p.getString("header2.noWebPolicy", "ERROR_header1.noWebPolicy:" + propsName);
        }
        // These four keys are the same in both weeklySummary cases; only the headers differ.
        labelHtml = p.getString("label1.noWebPolicy", "ERROR_label1.noWebPolicy:" + propsName);
        dataRowHtml = p.getString("data1.noWebPolicy", "ERROR_data1.noWebPolicy:" + propsName);

        otherIdsRowHtml = p.getString("otherIds.noWebPolicy", "ERROR_otherIds.noWebPolicy:" + propsName);

        totalsRowHtml = p.getString("totals.noWebPolicy", "ERROR_totals.noWebPolicy:" + propsName);
        
      }

      // The footer key has no variants and is read whichever branch ran.
      footerHtml = p.getString("footer", "ERROR_footer:" + propsName);
      // The flag is set before close, so a later call reuses these templates even if closing the
      // bundle fails.
      setPropsLoaded(true);
      p.close();
    }

    if (logging.getInstance().pmedReady()) {
    	logging.getInstance().pmed(loggerName, "getProps", "timer(" + eTimer.describe() + ")");
    }
  }

  /**
   * Get copyright string
   * 
   * @return the copyright text
   */
  public static String getCopyright() {
    final String methodName = "dumpCopyright";
    return CopyrightText.getLinkCopyright();
  }

  public static StringBuffer createHtmlDocument(boolean ownStrings, String langCode, String title,
                                                String label, String body) {

    RequestTimer eTimer = new RequestTimer();
    // An empty propsName makes createHeaderWithStyle use the "rb" bundle, and the null
    // groupsConfig selects the fixed neutral graph colour.
    String propsName = "";
    StringBuffer doc = new StringBuffer("");

    doc.append(createHeader(ownStrings, propsName, langCode, title, label, null));

    // These two values fill the placeholders of the "majorHeaderHelp" and "majorFooterHelp"
    // templates in "rb".
    Object[] args = new Object[] {"HIDDEN", "RED"};
    StringBuffer sbBody = new StringBuffer(body);

    // An empty body makes wrapMajorSectionHelp return an empty string, so the page then has only
    // the header and footer.
    doc.append(wrapMajorSectionHelp(sbBody, "rb", args));

    doc.append(createFooter());

    if (logging.getInstance().pmedReady()) {
    	logging.getInstance().pmed(loggerName, "createHtmlDocument", "timer(" + eTimer.describe() + ")");
    }

    return doc;
  }

  /**
   * Delegates with an empty style name, so slot 0 of the header template receives "".
   */
  public static String createHeader(boolean ownStrings, String propsName, String langCode, String title,

  String label, ClassificationConfiguration groupsConfig) {
    return createHeaderWithStyle(ownStrings, propsName, langCode, title, label, "", groupsConfig);
  }

  /**
   * Create the html heading and style for the report.
   * 
   * @param styleName
   * @return The header of the report.
   */
  public static String createHeaderWithStyle(boolean ownStrings, String propsName, String langCode, String title,
                                             String label, String styleName, ClassificationConfiguration groupsConfig){


    RequestTimer eTimer = new RequestTimer();

    // Slot order matters: the template refers to these values by position 0 to 7.
    Object[] args = new Object[8];

    // build the doctype and html element copyright text
    StringBuffer header = new StringBuffer(CopyrightText.getHtmlCopyright());

    // Only an empty name maps to "rb"; a null name is passed on unchanged to utilProperties.
    String resourcePropsName;
    if (propsName != null && propsName.equals("")) {
      resourcePropsName = "rb";
    } else {
      resourcePropsName = propsName;
    }
    utilProperties p = new utilProperties(resourcePropsName);

    // build the variable argument list values
    args[0] = styleName;
    // Slot 1 is the two-letter language, slot 2 the fixed encoding, slot 3 the language code
    // joined to the label by a space.
    args[1] = LocaleSetup.getLanguage2();
    args[2] = "UTF-8";
    args[3] = langCode + " " + label;

    // argument 4 stylesheet text
    StringBuffer ss = getStylesheet("report.css", ReportPreferences.getInstance().getPreference("style", "default"));
    // A non-default classification setup adds one CSS rule per graph class (acceptable,
    // unacceptable, neutral) coloured from the configuration; otherwise only graphNeutral is set,
    // to a fixed colour.
    if (groupsConfig != null && !groupsConfig.isDefault()) {

      groupsConfig.getClassifications();
      // Each colour is found by the classification's index in the configured list, so the
      // configuration must contain entries at those indexes.
      int classIndex = ClassificationList.ACCEPTABLE.classificationIndexGet();
      String colorValue = groupsConfig.getClassifications().findByIndex(classIndex).colorGet();
      // The style block is appended after the stylesheet text, so these rules follow the
      // stylesheet's own rules for the same classes.
      ss.append("<style media=\"screen,print\" type=\"text/css\">");
      ss.append("\n").append(".graphAcceptable {background-color:").append(colorValue).append(
              ";}\n");
      groupsConfig.getClassifications();
      classIndex = ClassificationList.UNACCEPTABLE.classificationIndexGet();
      colorValue = groupsConfig.getClassifications().findByIndex(classIndex).colorGet();
      ss.append(".graphUnacceptable {background-color:").append(colorValue).append(";}\n");
      groupsConfig.getClassifications();
      classIndex = ClassificationList.NEUTRAL.classificationIndexGet();
      colorValue = groupsConfig.getClassifications().findByIndex(classIndex).colorGet();
      ss.append(".graphNeutral {background-color:").append(colorValue).append(";}\n");
      ss.append("</style>");

    } else {
      ss.append("<style media=\"screen,print\" type=\"text/css\">");
      ss.append(".graphNeutral {background-color:").append("#3A5FCD").append(";}\n");
      ss.append("</style>");
    }

    args[4] = ss;
    // The script text is read from include/report/javascript with the same file-then-resource
    // lookup, and is empty if neither is found.
    args[5] = getIncludeFile("report.js", "javascript");
    args[6] = title;
    // Slot 6 is the title and slot 7 the raw label, while slot 3 already holds the label prefixed
    // with the language code.
    args[7] = label;

    header.append(p.getStringAndFormat("report.html.header", "ERROR", args));
    p.close();

    if (logging.getInstance().pmedReady()) {
    	logging.getInstance().pmed(loggerName, "createHeader", "timer(" + eTimer.describe() + ")");
    }
    return header.toString();
  }

  /**
   * Same flow as createHeaderWithStyle but with the "report.viewer.html.header" template and a
   * different slot layout: no style name and no graph colour rules.
   */
  public static String createViewerHeader(String propsName, String langCode, String title,

  String dateLabel, String label, String viewer) {

    RequestTimer eTimer = new RequestTimer();

    String resourcePropsName;

    Object[] args = new Object[8];

    // build the doctype and html element copyright text
    StringBuffer header = new StringBuffer(CopyrightText.getHtmlCopyright());

    // As in createHeaderWithStyle, only an empty name maps to "rb".
    if (propsName != null && propsName.equals("")) {
      resourcePropsName = "rb";
    } else {
      resourcePropsName = propsName;
    }

    utilProperties p = new utilProperties(resourcePropsName);

    // Here the language is slot 0, so the viewer template's placeholders are shifted by one from
    // the report header's.
    args[0] = LocaleSetup.getLanguage2();
    args[1] = "UTF-8";
    args[2] = langCode + " " + dateLabel;
    // The stylesheet is slot 3; slots 4 and 5 carry the label and viewer name, slots 6 and 7 the
    // title and date label.
    args[3] = getStylesheet("report.css", ReportPreferences.getInstance()
        .getPreference("style", "default")); // stylesheet
    args[4] = label;
    args[5] = viewer;
    args[6] = title;
    args[7] = dateLabel;

    header.append(p.getStringAndFormat("report.viewer.html.header", "ERROR", args));
    p.close();

    if (logging.getInstance().pmedReady()) {
    	logging.getInstance().pmed(loggerName, "createHeader", "timer(" + eTimer.describe() + ")");
    }
    return header.toString();
  }

  /**
   * A single lookup in "rb"; the fallback text appears when the key is missing.
   */
  public static String getQuickGuide() {
    final String resourceProp = "rb";
    StringBuffer ss = new StringBuffer();
    ss.append(utilProperties.getPropValue(resourceProp, "report.html.quickGuide",

    "report.html.quickGuideERROR"));

    return ss.toString();
  }

  /**
   * getStylesheet
   * 
   * @return the style sheet text, falling back to the default style
   */
  public static StringBuffer getStylesheet(String fileName, String localeStyle) {

    // Builds a path in the product include directory and a matching jar resource path, reads
    // whichever gives content, and retries with the "default" style directory if nothing usable is
    // found.
    StringBuffer ss = new StringBuffer();

    StringBuffer path1 = new StringBuffer();

    // File path shape: include dir, report, styles, style name, file name, joined with the
    // platform separator.
    path1.append(utilProductPaths.createProductPath("include"));
    path1.append(utilProductPaths.getFileSeparator());
    path1.append("report");
    path1.append(utilProductPaths.getFileSeparator());
    path1.append("styles");
    path1.append(utilProductPaths.getFileSeparator());
    path1.append(localeStyle);
    path1.append(utilProductPaths.getFileSeparator());
    path1.append(fileName);

    // The resource path uses the jar separator and starts with it, so it is rooted at the top of
    // the jar.
    StringBuffer path2 = new StringBuffer();
    path2.append(utilProductPaths.getJarFileSeparator());
    path2.append("include");
    path2.append(utilProductPaths.getJarFileSeparator());
    path2.append("report");
    path2.append(utilProductPaths.getJarFileSeparator());
    path2.append("styles");
    path2.append(utilProductPaths.getJarFileSeparator());
    path2.append(localeStyle);
    path2.append(utilProductPaths.getJarFileSeparator());
    path2.append(fileName);

    // readFileOrResource tries the file first and the resource second.
    String styleSheet = readFileOrResource(path1.toString(), path2.toString()).toString();

    // Empty text or text starting with "ERROR" counts as not found; a real stylesheet that starts
    // with "ERROR" would also trigger the fallback.
    if (styleSheet.equals("") || styleSheet.startsWith("ERROR")) {
      // style sheet not found, load default
      if (logging.getInstance().pdebugReady()) {
    	  logging.getInstance().pdebug(loggerName, "getIncludeFileStylesheet",
                          "ERROR:did not find(" + path1 + ") or (" + path2 + ")");
      }

      // rebuild path to point to default stylesheet
      path1.delete(0, path1.length());
      // The buffers are cleared and rebuilt with "default" in place of the style name; for the
      // "default" style this reads the same paths a second time.
      path1.append(utilProductPaths.createProductPath("include"));
      path1.append(utilProductPaths.getFileSeparator());
      path1.append("report");
      path1.append(utilProductPaths.getFileSeparator());
      path1.append("styles");
      path1.append(utilProductPaths.getFileSeparator());
      path1.append("default");
      path1.append(utilProductPaths.getFileSeparator());
      path1.append(fileName);

      // The jar path is rebuilt the same way, so the default lookup also tries the file before the
      // resource.
      path2.delete(0, path2.length());
      path2.append(utilProductPaths.getJarFileSeparator());
      path2.append("include");
      path2.append(utilProductPaths.getJarFileSeparator());
      path2.append("report");
      path2.append(utilProductPaths.getJarFileSeparator());
      path2.append("styles");
      path2.append(utilProductPaths.getJarFileSeparator());
      path2.append("default");
      path2.append(utilProductPaths.getJarFileSeparator());
      path2.append(fileName);

      // The second result is used as it is; if the default is also missing, the returned buffer
      // holds empty or error text.
      styleSheet = readFileOrResource(path1.toString(), path2.toString()).toString();

    }

    // A new buffer is returned, so callers may append to it without changing anything cached.
    ss.append(styleSheet);
    return ss;
  }

  /**
   * Same file-then-resource lookup as getStylesheet, under include/report/<dirName>, with no
   * fallback directory.
   */
  private static StringBuffer getIncludeFile(String fileName, String dirName) {

    // For "report.js" in "javascript" the file path ends include/report/javascript/report.js.
    StringBuffer path1 = new StringBuffer();
    path1.append(utilProductPaths.createProductPath("include"));
    path1.append(utilProductPaths.getFileSeparator());
    path1.append("report");
    path1.append(utilProductPaths.getFileSeparator());
    path1.append(dirName);
    path1.append(utilProductPaths.getFileSeparator());
    path1.append(fileName);

    StringBuffer path2 = new StringBuffer();
    path2.append(utilProductPaths.getJarFileSeparator());
    path2.append("include");
    path2.append(utilProductPaths.getJarFileSeparator());
    path2.append("report");
    path2.append(utilProductPaths.getJarFileSeparator());
    path2.append(dirName);
    path2.append(utilProductPaths.getJarFileSeparator());
    path2.append(fileName);

    // The result is empty when neither source has the file.
    return readFileOrResource(path1.toString(), path2.toString());

  }

  /**
   * getFileOrResource
   * 
   * @return the file contents, or the bundled resource when the file is missing
   */
  private static StringBuffer readFileOrResource(String fileName, String resourceString) {
    // The file wins when it exists, is readable and yields text not starting with "ERROR";
    // otherwise the content comes from BrowserCache under resourceString.
    StringBuffer fileContents = new StringBuffer();
    final FileUtils fileUtil = new FileUtils();

    // Both checks run before reading, so a missing or unreadable file just leaves the buffer
    // empty.
    if (FileUtils.fileExists(fileName) && FileUtils.fileIsReadable(fileName)) {
      fileContents.append(fileUtil.getFile(fileName, true));
    }

    // An "ERROR" prefix from the file read is treated like an empty read and triggers the resource
    // lookup.
    if (fileContents.toString().equals("") || fileContents.toString().startsWith("ERROR")) {
      // A null from the cache means no resource; the buffer then keeps whatever the file step
      // left.
      byte[] tm = BrowserCache.getInstance().getContent(resourceString);
      if (tm != null) {
        fileContents.delete(0, fileContents.length());
        // new String(byte[]) decodes with the platform default charset.
        fileContents.append(new String(tm));
      }
    }

    return fileContents;
  }

  /**
   * Wraps caller-supplied HTML in the info box layout under a red error heading; the content is
   * inserted as given.
   */
  public static String createErrorTable(String s) {

    RequestTimer eTimer = new RequestTimer();
    StringBuffer x = new StringBuffer("");

    // The newline field separates each tag, so the output layout follows that field's value.
    x.append(newline);
    x.append("<div class=\"wrapperInfo\">");
    x.append(newline);
    x.append("<div class=\"TitleHeaderStandAlone\">");
    x.append(newline);
    x.append("<font color=\"#CD2626\">");
    // Before loadGlobalStrings has run this label is null and StringBuffer.append writes "null" as
    // the heading.
    x.append(errorInformationLabel);
    x.append("</font>");
    x.append(newline);
    x.append("</div>");
    x.append(newline);
    x.append("<div class=\"content\">");
    x.append(newline);
    // The content goes between the two content div tags without escaping, so callers pass ready
    // HTML.
    x.append(s);
    x.append(newline);
    x.append("</div>");
    x.append(newline);
    x.append("</div>");
    x.append(newline);
    x.append(newline);
    if (logging.getInstance().pmedReady()) {
    	logging.getInstance().pmed(loggerName, "createErrorTable", "timer(" + eTimer.describe() + ")");
    }

    return x.toString();
  }

  /**
   * Same layout as createErrorTable, with a yellow heading from warningInformationLabel.
   */
  public static String createWarningTable(String s) {

    RequestTimer eTimer = new RequestTimer();
    StringBuffer x = new StringBuffer("");

    x.append(newline);
    x.append("<div class=\"wrapperInfo\">");
    x.append(newline);
    x.append("<div class=\"TitleHeaderStandAlone\">");
    x.append(newline);
    // Only the heading colour and label differ from createErrorTable.
    x.append("<font color=\"yellow\">");
    x.append(warningInformationLabel);
    x.append("</font>");
    x.append(newline);
    x.append("</div>");
    x.append(newline);
    x.append("<div class=\"content\">");
    x.append(newline);
    x.append(s);
    x.append(newline);
    x.append("</div>");
    x.append(newline);
    x.append("</div>");
    x.append(newline);
    x.append(newline);
    if (logging.getInstance().pmedReady()) {
    	logging.getInstance().pmed(loggerName, "createWarningTable", "timer(" + eTimer.describe() + ")");
    }

    return x.toString();
  }

  /**
   * Same info box layout as createErrorTable, but the heading is the caller's label with no colour
   * markup.
   */
  public static String createDataTable(String label, String s) {

    RequestTimer eTimer = new RequestTimer();
    StringBuffer x = new StringBuffer("");

    x.append(newline);
    x.append("<div class=\"wrapperInfo\">");
    x.append(newline);
    x.append("<div class=\"TitleHeaderStandAlone\">");
    x.append(newline);
    // The label is inserted as given, so it may carry its own HTML.
    x.append(label);
    x.append(newline);
    x.append("</div>");
    x.append(newline);
    x.append("<div class=\"content\">");
    x.append(newline);
    x.append(s);
    x.append(newline);
    x.append("</div>");
    x.append(newline);
    x.append("</div>");
    x.append(newline);
    x.append(newline);
    if (logging.getInstance().pmedReady()) {
    	logging.getInstance().pmed(loggerName, "createDataTable", "timer(" + eTimer.describe() + ")");
    }

    return x.toString();
  }

  public static String createFooter() {

    RequestTimer eTimer = new RequestTimer();
    StringBuffer x = new StringBuffer("");
    // Both templates come from "rb" and fall back to "ERROR" when missing.
    x
        .append(utilProperties.getPropValue("rb", "copyrightTable", "ERROR",
                                            new Object[] {getCopyright()}));
    // The footer closes the page opened by the "report.html.header" template.
    x.append(utilProperties.getPropValue("rb", "report.html.footer", "ERROR"));

    if (logging.getInstance().pmedReady()) {
    	logging.getInstance().pmed(loggerName, "createFooter", "timer(" + eTimer.describe() + ")");
    }

    return x.toString();
  }

  /**
   * buildPercentageTable - returns an HTML table that displays a general report table
   *
   * @param useIntegers - input set true if using integers for the count values. False for Doubles.
   * @return StringBuffer - return an HTML table that displays a general report
   */
  public static String buildPercentageTable(boolean ownStrings, boolean weeklySummary, String propsName,
                                            String label, String idLabel, boolean useIntegers, boolean userflag2,
                                            boolean zeroValues, boolean provide1, boolean showRank,
                                            String title, int labelMode, Vector strings, Vector values, Vector intMinValues,
                                            Vector intMaxValues, Vector doubleValues, Vector doubleMinValues,
                                            Vector doubleMaxValues, int providedIntegaer, Vector secondsVector, Vector strings2,
                                            Vector totalValuesVector,
                                            boolean useTotalsLine, int maxDisplayLimit, String nonWebStatus,
                                            String styleSheet) {

    // Passes null display names and no total phrase, so rows show their raw keys and header slot 3
    // repeats the title.
    return buildPercentageTableWithNames(ownStrings, weeklySummary, propsName, label, idLabel, useIntegers,

    userflag2, zeroValues, provide1, showRank, title, labelMode, strings, values, intMinValues,

    intMaxValues, doubleValues, doubleMinValues, doubleMaxValues, providedIntegaer, secondsVector,

    strings2, totalValuesVector,

    useTotalsLine, maxDisplayLimit, nonWebStatus, styleSheet, null, null);

  }

  public static String buildPercentageTableWithNames(boolean ownStrings, boolean weeklySummary,
                                                     String propsName, String label, String idLabel,
                                                     boolean useIntegers, boolean userflag2, boolean zeroValues,
                                                     boolean provide1, boolean showRank, String title,
                                                     int labelMode, Vector strings, Vector values,
                                                     Vector intMinValues, Vector intMaxValues, Vector doubleValues,
                                                     Vector doubleMinValues, Vector doubleMaxValues,
                                                     int providedIntegaer, Vector secondsVector, Vector strings2,
                                                     Vector totalValuesVector, boolean useTotalsLine,
                                                     int maxDisplayLimit, String nonWebStatus, String styleSheet,
                                                     Vector<String> displayNames, String totalPhraseOverride) {

    // Finds the largest displayed count, writes the header and column labels, then one row per key
    // until maxDisplayLimit, optionally a totals row and the footer; any exception replaces all
    // output with a red error message.
    RequestTimer eTimer = new RequestTimer();
    StringBuffer table = new StringBuffer("");

    // -1 marks "no total": when totalValuesVector is empty, formatPercent(5, -1) gets percentOf 0
    // because the denominator is not positive, so the column shows "0%".
    int totalIntVal = -1;
    double totalDoubleVal = -1.0;
    int count = 0;
    int percentVal2 = 0;
    String value1S = "";
    String value2S = "";
    int value1I = -1;
    int value2I = -1;
    int value3I = -1;
    double value1D = -1.0;
    double value2D = -1.0;
    double value3D = -1.0;
    String otherDescript = "";
    int maxIntVal = -1;
    double maxDoubleVal = -1.0;
    int sumSecondI = 0;

    Object[] objectList = new Object[] {};

    try {

      // find the maximum count of the displayed rows
      for (int i = 0; i < maxDisplayLimit && i < values.size(); i++) {
        // The bound uses values.size() in both modes, so values must cover the displayed rows even
        // when the counts come from doubleValues.
        if (useIntegers) {
          int countValue = ((Integer) values.elementAt(i)).intValue();
          // Aggregate and "Other" rows are left out of the maximum, so a large "all other" row
          // does not shrink the bars of ordinary rows.
          if (maxIntVal < countValue && !isSkippedId((String) strings.elementAt(i))) {
            maxIntVal = countValue;
          }
        } else {
          // In double mode the maximum comes from doubleValues; its first elements must be Doubles
          // or the ClassCastException handler replaces the table.
          double countValue = ((Double) doubleValues.elementAt(i)).doubleValue();
          if (maxDoubleVal < countValue && !isSkippedId((String) strings.elementAt(i))) {
            maxDoubleVal = countValue;
          }
        }
      }

      // get the total count
      if (!totalValuesVector.isEmpty()) {
        // Element 0 of totalValuesVector is the totals row label and element 1 the total count, as
        // the summary row below also reads them.
        if (useIntegers) {
          totalIntVal = ((Integer) totalValuesVector.elementAt(1)).intValue();
        } else {
          totalDoubleVal = ((Double) totalValuesVector.elementAt(1)).doubleValue();
        }
      }

      // Header slots: 0 non-abuse label, 1 title, 2 the label in parentheses, 3 the title or the
      // override phrase.
      Object[] args = new Object[] {nonAbuseLabel, title, "", title};

      // Reads the templates only when propsLoaded is false, so the ownStrings, weeklySummary and
      // propsName of the first call after a reset decide which templates every later call uses.
      loadReportProps(ownStrings, weeklySummary, propsName);

      // add category parentheses if not empty string or is not info category
      if (!label.equals("Info")) {
        // The literal "Info" leaves slot 2 empty; a blank label gives a single space; "Sports"
        // would give " (Sports)". This test differs from the later infoLabel test.
        if (!label.trim().equals("")) {
          args[2] = " (" + label + ")";
        } else {
          args[2] = " ";
        }
      }

      // display override value when called
      if (totalPhraseOverride != null) {
        // When given, the override phrase replaces the title repeated in slot 3.
        args[3] = totalPhraseOverride;
      }

      // build the report header text
      table.append(utilProperties.format(headerHtml, args));
      table.append(headerSecondHtml);

      // This array is not filled or passed anywhere below; the row arguments are built in
      // labelArguments.
      Object[] rowArguments = new Object[25];
      // Slots 0 to 2 hold the column titles chosen by labelMode; slots 3 to 5 get the axis marks
      // set next.
      Object[] labelArguments = loadRowArguments(ownStrings, labelMode, label, useIntegers, provide1);

      if (useIntegers) {
        // Axis marks are zero, half and the full maximum: with maxIntVal 251 they are "0", "125"
        // (integer division) and "251".
        if (maxIntVal > 0) {
          labelArguments[3] = "0";
          // With no positive maximum the three marks are non-breaking spaces, so an all-zero table
          // shows an empty axis.
          labelArguments[4] = NumberFormatHelper.fmt(maxIntVal / 2, Locale.getDefault());
          labelArguments[5] = NumberFormatHelper.fmt(maxIntVal, Locale.getDefault());
        } else {
          labelArguments[3] = "&nbsp;";
          labelArguments[4] = "&nbsp;";
          labelArguments[5] = "&nbsp;";
        }
      } else if (maxDoubleVal > 0.0) {
        labelArguments[3] = "0";
        labelArguments[4] = NumberFormatHelper.fmt(NumberFormatHelper.roundValue(maxDoubleVal / 2.0), Locale.getDefault());
        labelArguments[5] = NumberFormatHelper.fmt(NumberFormatHelper.roundValue(maxDoubleVal), Locale.getDefault());
      } else {
        labelArguments[3] = "&nbsp;";
        labelArguments[4] = "&nbsp;";
        labelArguments[5] = "&nbsp;";
      }

      // Label row: column titles in slots 0 to 2 and axis marks in 3 to 5.
      table.append(utilProperties.format(labelHtml, labelArguments));

      // now add the key-values set
      int i;
      // i is declared outside the loop because its final value, the number of rows visited, sets
      // the totals row colour.
      for (i = 0; i < maxDisplayLimit && i < strings.size(); i++) {
        // A fresh 25-slot array per row, so one row's values never appear in the next; unset slots
        // stay null.
        labelArguments = new Object[25];

        // Rows of the info table take their label and ID label from strings2 at the same index, so
        // strings2 must be as long as the displayed rows.
        if (!label.equals(infoLabel)) {
          labelArguments[0] = label;
          labelArguments[16] = idLabel;
        } else {
          labelArguments[0] = (String) strings2.elementAt(i);
          labelArguments[16] = (String) strings2.elementAt(i);
        }

        String keyValue = (String) strings.elementAt(i);

        // Rank text is i + 1 with a dot, such as "3." for the third row; aggregate rows get a
        // blank rank but still use up a number.
        if (showRank && !keyValue.startsWith(allOtherIdsLabel) && !keyValue.startsWith(allOtherCategoriesLabel)) {
          labelArguments[1] = DateFormatter2.intToString("ERROR", i + 1) + ".";
        } else {
          labelArguments[1] = "&nbsp;";
        }

        // displayNames replaces the shown text only for indexes it covers; the raw key is still
        // used for the skip, "Other" and aggregate tests.
        if (displayNames != null && i < displayNames.size()) {
          labelArguments[2] = escapeHtml(displayNames.elementAt(i));
        } else {
          labelArguments[2] = escapeHtml(keyValue);
        }

        // set the correct alternating color for the current row
        labelArguments[9] = "DataOn";
        if (i % 2 == 0) {
          labelArguments[9] = "DataOff";
        }

        int percentVal1;
        if (useIntegers) {
          // Slots: 4 total count, 8 second count, 5 percent of the grand total. The intMinValues
          // element is cast but not stored, so it must exist and be an Integer.
          value1I = ((Integer) values.elementAt(i)).intValue();
          ((Integer) intMinValues.elementAt(i)).intValue();
          value3I = ((Integer) intMaxValues.elementAt(i)).intValue();
          sumSecondI += value3I;
          labelArguments[8] = new Integer(value3I);
          if (provide1) {
            // Duration = count × providedIntegaer × 1000, computed in long after the first cast:
            // 120 visits with 30 gives 3,600,000 before formatSpanCompact formats it.
            labelArguments[3] = sizeFormatter.formatSpanCompact((long) value1I * providedIntegaer * 1000L);
          } else {
            labelArguments[3] = "&nbsp;";
          }
          labelArguments[4] = NumberFormatHelper.fmt(value1I, Locale.getDefault());
          // With ownStrings the bar is split: the first part is count minus second count, the
          // second the second count, both as percent of the maximum. 80 and 20 with maximum 100
          // give 60 and 20.
          if (ownStrings) {
            // Both parts use the same maximum, so a split bar can be at most as long as the
            // longest ordinary row.
            percentVal1 = percentOf(value1I - value3I, maxIntVal);
            percentVal2 = percentOf(value3I, maxIntVal);
            labelArguments[5] = formatPercent(value3I, totalIntVal);
            labelArguments[10] = formatNumber(percentVal1, value1I - value3I);
            labelArguments[11] = formatNumber(percentVal2, value3I);
          } else {
            // Without ownStrings a single bar for the full count is shown and the second part is
            // "0".
            percentVal1 = percentOf(value1I, maxIntVal);
            labelArguments[5] = formatPercent(value1I, totalIntVal);
            labelArguments[10] = formatNumber(percentVal1, value1I);
            labelArguments[11] = "0";
          }
        } else {
          // Double mode: the min element is cast but not stored, the max element is the second
          // value, and no duration is shown.
          value1D = ((Double) doubleValues.elementAt(i)).doubleValue();
          ((Double) doubleMinValues.elementAt(i)).doubleValue();
          double secondValue = ((Double) doubleMaxValues.elementAt(i)).doubleValue();
          value3D = secondValue;
          // Slot 3 is always blank for doubles, whatever provide1 says.
          labelArguments[3] = "&nbsp;";
          labelArguments[4] = NumberFormatHelper.fmt(value1D, Locale.getDefault());
          // Same split as the integer branch, but slot 11 is "0" here rather than the formatted
          // second value.
          if (ownStrings) {
            percentVal1 = percentOfDouble(value1D - secondValue, maxDoubleVal);
            percentVal2 = percentOfDouble(secondValue, maxDoubleVal);
            labelArguments[5] = formatPercentDouble(secondValue, totalDoubleVal);
            // The difference is taken in float and truncated to int, so 12.7 minus 2.2 shows as
            // 10.
            labelArguments[10] = formatNumber(percentVal1, (int) ((float) value1D - (float) secondValue));
            labelArguments[11] = "0";
          } else {
            percentVal1 = percentOfDouble(value1D, maxDoubleVal);
            labelArguments[5] = formatPercentDouble(value1D, totalDoubleVal);
            labelArguments[10] = formatNumber(percentVal1, (int) (float) value1D);
            labelArguments[11] = "0";
          }
        }

        // scale the bar widths to 0-70
        int widthValue = 70 * percentVal1 / 100;
        // Bars are scaled to at most 70: percentages 60 and 20 become widths 42 and 14.
        // percentVal2 keeps its last value when a branch does not set it.
        percentVal2 = 70 * percentVal2 / 100;

        // Slot 13 passes the caller's style sheet text to the row template.
        labelArguments[13] = styleSheet;

        // Non-short-circuit operators: a row is shown when zeroValues is true, or when its main
        // count (integer or double, by mode) is above zero.
        if (keyValue != null & (zeroValues | !zeroValues & (useIntegers & value1I > 0 | !useIntegers & value1D > 0.0))) {
          // Three row kinds: ordinary rows use dataRowHtml with bars, "Other" rows use dataRowHtml
          // without bars, aggregate rows use otherIdsRowHtml.
          if (!isSkippedId(keyValue)) {
            if (ownStrings) {
              labelArguments[14] = new Integer(widthValue);
              labelArguments[15] = new Integer(percentVal2);
            } else {
              labelArguments[14] = new Integer(widthValue);
              labelArguments[15] = new Integer(0);
            }
            table.append(utilProperties.format(dataRowHtml, labelArguments));
          } else if (isOtherCategory(keyValue)) {
            // show row for 'Other' without bars
            labelArguments[10] = "&nbsp;";
            // Counts and bar widths are blanked or zeroed, so the "Other" row shows its label and
            // totals but no bar.
            labelArguments[11] = "&nbsp;";
            labelArguments[14] = new Integer(0);
            labelArguments[15] = new Integer(0);
            table.append(utilProperties.format(dataRowHtml, labelArguments));
          } else {
            // An aggregate row with a positive second count keeps its percent and blanks slot 6;
            // otherwise the percent is blanked and slot 6 gets noIncidentsOfAbuseLabel.
            if (useIntegers ? value3I > 0 : value3D > 0.0) {
              labelArguments[6] = "&nbsp;";
            } else {
              labelArguments[5] = "&nbsp;";
              labelArguments[6] = noIncidentsOfAbuseLabel;
            }
            table.append(utilProperties.format(otherIdsRowHtml, labelArguments));
          }
        } // end if none zero values

      } // end for .. rows

      // summary row
      if (useTotalsLine && !totalValuesVector.isEmpty()) {

        // labelArguments still holds the last row's array (or the label array when no row ran), so
        // slots not set here, such as 10, 11 and 13 to 16, carry that row's values into the totals
        // template.
        labelArguments[0] = label;

        // Element 0 of the totals vector is the text shown as the totals row label.
        labelArguments[1] = (String) totalValuesVector.elementAt(0);

        // Integer totals: slot 2 duration when provide1, slot 3 the formatted total, slot 6 the
        // sum of the rows' second counts.
        if (useIntegers) {
          int totalValue = ((Integer) totalValuesVector.elementAt(1)).intValue();
          labelArguments[2] = "&nbsp;";
          if (provide1) {
            // Same formula as the per-row duration, applied to the grand total.
            labelArguments[2] = sizeFormatter.formatSpanCompact((long) totalValue * providedIntegaer * 1000L);
          }
          labelArguments[3] = NumberFormatHelper.fmt(totalValue, Locale.getDefault());
          // sumSecondI only covers the displayed rows, those before maxDisplayLimit.
          labelArguments[6] = new Integer(sumSecondI);

        } else {
          // Double totals overwrite value1D, which the size text below reads.
          value1D = ((Double) totalValuesVector.elementAt(1)).doubleValue();
          labelArguments[2] = "&nbsp;";
          labelArguments[3] = NumberFormatHelper.fmt(value1D, Locale.getDefault());
          labelArguments[6] = "&nbsp;";

        }

        // convert bytes read to mb if large enough
        if (value1D <= 0.0) {
          // In integer mode value1D still holds the last row's double value or its initial -1.0,
          // so -1.0 gives "0" and "kb".
          labelArguments[4] = "0";
          labelArguments[5] = "kb";
        } else if (value1D < 1024.0) {
          labelArguments[4] = NumberFormatHelper.fmt(value1D, Locale.getDefault());
          labelArguments[5] = "kb";
        } else {
          // Values of 1024 or more are divided by 1024 and labelled "mb": 2048 shows 2 mb, 1000
          // stays 1000 kb.
          labelArguments[4] = NumberFormatHelper.fmt(value1D / 1024.0, Locale.getDefault());
          labelArguments[5] = "mb";
        }
        
        // set the correct alternating color for the current row
        labelArguments[9] = "DataOn";
        // i now equals the number of rows visited, so the totals row continues the alternation:
        // after 3 rows it is "DataOn".
        if (i % 2 == 0) {
          labelArguments[9] = "DataOff";
        }

        // The totals row uses totalsRowHtml read by loadReportProps.
        table.append(utilProperties.format(totalsRowHtml, labelArguments));
      } // end if useTotalsLine

      // Appended only when no exception occurred; on failure the handlers replace everything with
      // the error text.
      table.append(footerHtml);

    } catch (ClassCastException cce) {
      // ClassCastException is caught before the general handler because it is a subclass of
      // Exception; either way the whole table becomes one red error line.
      table.replace(0, table.length(), "<FONT COLOR=red>ERROR:Class Casting Exception->" + cce.toString() + "</FONT>");
      if (logging.getInstance().perrReady()) {
    	  logging.getInstance().perrStackTrace(loggerName, "buildPercentageTable:2", cce);
      }
    } catch (Exception e) {
      // Any other failure, such as an index past the end of a vector, also replaces the table.
      table.replace(0, table.length(), "<FONT COLOR=red>ERROR:General Exception->" + e.toString() + "</FONT>");
      if (logging.getInstance().perrReady()) {
    	  logging.getInstance().perrStackTrace(loggerName, "buildPercentageTable:2", e);
      }
    }

    if (logging.getInstance().pmedReady()) {
    	logging.getInstance().pmed(loggerName, "buildPercentageTable:2", "timer(" + eTimer.describe() + ")");
    }

    return table.toString();

  } // end buildPercentageTable()

  /**
   * The templates are read into the shared static fields, replacing whatever loadReportProps
   * stored there. propsLoaded is cleared, so loadReportProps reads its templates again.
   */
  public static String buildTopWebSitesTable(String title, String propsName, String label,

  String label2, String label3, String label4, String label5,

  Vector strings, Vector percentages, Vector values,

  boolean flagIsUnused, String statement) {

    // Reads its own templates from propsName on each call; rows come from three parallel vectors
    // of equal length, and the footnote is added only for a non-empty statement.
    RequestTimer eTimer = new RequestTimer();
    StringBuffer x = new StringBuffer("");

    // Slots 0 to 4 hold the labels used by the header and label templates; slots 5 to 7 are filled
    // per row.
    Object[] args = new Object[] {label, label2, label3, label4, label5, "", "", ""};

    // Makes sure rankLabel and the other labels exist before they are put into the label row.
    loadGlobalStrings();

    setPropsLoaded(false);
    utilProperties tp = new utilProperties(propsName);
    // The header is formatted once with the caller's labels and stored already filled, so later
    // formatting of headerHtml sees no placeholders from this call.
    headerHtml = tp.getStringAndFormat("header", "ERRORheader", args);
    // Slot 0 is rankLabel only for the label row, then restored so data rows see the caller's
    // first label.
    args[0] = rankLabel;
    labelHtml = tp.getStringAndFormat("label1", "ERRORlabel", args);
    // From here slots 0 to 2 keep the caller's labels for every data row, while 3 and 4 are
    // overwritten by rank and count.
    args[0] = label;

    // Unlike the header and label row, these three templates are kept raw and formatted later per
    // row.
    dataRowHtml = tp.getString("data", "ERRORdata");
    footnoteHtml = tp.getString("footnote", "ERRORfootnote");
    footerHtml = tp.getString("footer", "ERRORfooter");

    // close the properties
    tp.close();

    // The title is placed between the formatted header and the label row without escaping.
    x.append(headerHtml);
    x.append(title);
    x.append(labelHtml);

    String key = "";
    String safe = "";
    String value = "";

    // values and percentages are indexed by the strings position, so they must be at least as long
    // as strings.
    for (int i = 0; i < strings.size(); i++) {

      safe = (String) (strings.elementAt(i));
      // Counts must be Integers; the text form is passed to the number formatter.
      String count = ((Integer) (values.elementAt(i))).toString();
      value = (String) (percentages.elementAt(i));

      // Row slots: 3 rank, 4 formatted count, 5 percentage text as given, 6 escaped site name, 7
      // row style.
      args[3] = DateFormatter2.intToString("ERROR", i + 1);
      args[4] = NumberFormatHelper.fmt(count, Locale.getDefault());
      args[5] = value;
      // Site names are escaped, so a name containing "<" or "&" shows as text.
      args[6] = escapeHtml(safe);
      args[7] = "DataOn";

      if ((i % 2) == 0) {
        args[7] = "DataOff";
      }

      x.append(utilProperties.format(dataRowHtml, args));

    }

    // The statement replaces slot 1, and the other slots still hold the last row's values when the
    // footnote is formatted.
    if (statement.equals("") == false) {

      // The footnote sees the statement in slot 1 only; slot 0 is still the caller's first label.
      args[1] = statement;
      x.append(utilProperties.format(footnoteHtml, args));

    }

    // The footer is appended unformatted.
    x.append(footerHtml);

    if (logging.getInstance().pmedReady()) {
    	logging.getInstance().pmed(loggerName, "buildTopWebSitesTable", "timer(" + eTimer.describe() + ")");
    }

    return x.toString();

  }

  // build a table using Top Sites definitions with bandwidth in kb replacing
  // visits
  public static String buildTopBandwidthSitesTable(String title, String propsName, String label,

  String label2, String label3, String label4, String label5,

  Vector strings, Vector percentages, Vector values,

  boolean flags, String statement) {

    // Same flow as buildTopWebSitesTable, but each value is a Double that is rounded before it is
    // formatted.
    RequestTimer eTimer = new RequestTimer();
    StringBuffer x = new StringBuffer("");

    Object[] args = new Object[] {label, label2, label3, label4, label5, "", "", ""};

    // Loads the labels before rankLabel is read for the label row.
    loadGlobalStrings();

    setPropsLoaded(false);
    utilProperties tp = new utilProperties(propsName);
    // Formatted once with the caller's labels and stored already filled.
    headerHtml = tp.getStringAndFormat("header", "ERRORheader", args);
    args[0] = rankLabel;
    labelHtml = tp.getStringAndFormat("label1", "ERRORlabel", args);
    args[0] = label;

    dataRowHtml = tp.getString("data", "ERRORdata");
    footnoteHtml = tp.getString("footnote", "ERRORfootnote");
    footerHtml = tp.getString("footer", "ERRORfooter");

    // close the properties
    tp.close();

    x.append(headerHtml);
    x.append(title);
    x.append(labelHtml);

    String safe = "";
    double value2 = 0.0;
    String value = "";

    for (int i = 0; i < strings.size(); i++) {

      safe = (String) (strings.elementAt(i));
      // The values must be Doubles here, unlike the Integers of buildTopWebSitesTable.
      value2 = ((Double) (values.elementAt(i))).doubleValue();
      value = (String) (percentages.elementAt(i));

      args[3] = DateFormatter2.intToString("ERROR", i + 1);
      // Rounded first, so a value of 12.6 is formatted as the rounded value rather than with a
      // fraction.
      args[4] = NumberFormatHelper.fmt(
              NumberFormatHelper.roundValue(value2), Locale.getDefault());
      args[5] = value;
      args[6] = escapeHtml(safe);
      args[7] = "DataOn";

      if ((i % 2) == 0) {
        args[7] = "DataOff";
      }

      x.append(utilProperties.format(dataRowHtml, args));

    }

    if (statement.equals("") == false) {

      args[1] = statement;
      x.append(utilProperties.format(footnoteHtml, args));

    }

    x.append(footerHtml);

    if (logging.getInstance().pmedReady()) {
    	logging.getInstance().pmed(loggerName, "buildTopBandwidthSitesTable", "timer(" + eTimer.describe() + ")");
    }

    return x.toString();

  }

  public static String buildCategoryClassificationTable(String title, String propsName, String label,

  String label2, String label3, String label4,

  Vector strings, Vector values,

  String statement) {

    // Builds a two-column table: header, title, two label rows, then one row per string and value
    // pair, with no footnote.
    RequestTimer eTimer = new RequestTimer();
    StringBuffer x = new StringBuffer("");

    // Four labels in slots 0 to 3; slots 4 to 6 take each row's name, value and style.
    Object[] args = new Object[] {label, label2, label3, label4, "", "", ""};

    loadGlobalStrings();

    setPropsLoaded(false);
    utilProperties tp = new utilProperties(propsName);    
    // Header and both label rows are formatted once with the same four labels.
    headerHtml = tp.getStringAndFormat("header", "ERRORheader", args);    
    labelHtml = tp.getStringAndFormat("label1", "ERRORlabel", args);
    // labelSecondHtml is only written and appended by this method.
    labelSecondHtml = tp.getStringAndFormat("label2", "ERRORlabel", args);
    
    // The row template is kept raw for per-row formatting.
    dataRowHtml = tp.getString("data", "ERRORdata");
    footerHtml = tp.getString("footer", "ERRORfooter");

    // close the properties
    tp.close();

    x.append(headerHtml);
    x.append(title);
    x.append(labelHtml);
    x.append(labelSecondHtml);

    String safe = "";
    String value = "";

    // values must be at least as long as strings, and both must hold Strings.
    for (int i = 0; i < strings.size(); i++) {

      safe = (String) (strings.elementAt(i));
      value = (String) (values.elementAt(i));

      // Name and value go in as given; unlike the top-site tables, the name is not passed through
      // escapeHtml.
      args[4] = safe;
      args[5] = value;

      // Even indexes use "DataOff", as in the other tables.
      args[6] = "DataOn";

      if ((i % 2) == 0) {
        args[6] = "DataOff";
      }

      x.append(utilProperties.format(dataRowHtml, args));

    }

    x.append(footerHtml);

    if (logging.getInstance().pmedReady()) {
    	logging.getInstance().pmed(loggerName, "buildCategoryClassificationTable", "timer(" + eTimer.describe() + ")");
    }

    return x.toString();

  }

  /**
   * Build the groups and IDs table around the given rows.
   * 
   * @param title
   * @param propsName
   * @param header
   * @param labels
   * @param items
   * @param statement
   * @return The groups and IDs table.
   */
  public static String buildGroupsAndIDsTable(String title, String propsName, String header, String labels,
                                              StringBuffer items, String statement) {

    // Wraps caller-built rows (items) between templates from propsName; no per-row formatting
    // happens here.
    RequestTimer eTimer = new RequestTimer();
    StringBuffer x = new StringBuffer("");

    // Slot 0 header, 1 labels, 2 statement; every template read here is formatted with this same
    // array.
    Object[] args = new Object[] {header, labels, statement};

    loadGlobalStrings();

    setPropsLoaded(false);
    utilProperties tp = new utilProperties(propsName);
    // Header and label row are formatted once with the three arguments.
    headerHtml = tp.getStringAndFormat("header", "ERRORheader", args);
    labelHtml = tp.getStringAndFormat("label1", "ERRORlabel", args);

    // The "dataheader" template is stored in the shared row template field and formatted below.
    dataRowHtml = tp.getString("dataheader", "ERRORdataheader");

    dataFooterHtml = tp.getString("datafooter", "ERRORdatafooter");
    footnoteHtml = tp.getString("footnote", "ERRORfootnote");
    footerHtml = tp.getString("footer", "ERRORfooter");

    // close the properties
    tp.close();

    x.append(headerHtml);
    x.append(title);
    x.append(labelHtml); 
    // The data header is formatted with the original arguments before any change to slot 1.
    x.append(utilProperties.format(dataRowHtml, args));

    // items is appended verbatim, so it must already be complete HTML rows.
    x.append(items);
    // The data footer closes the rows opened by the data header.
    x.append(utilProperties.format(dataFooterHtml, args));

    // For a non-empty statement, slot 1 is replaced by it before the footnote is formatted.
    if (statement.equals("") == false) {
      args[1] = statement;
      x.append(utilProperties.format(footnoteHtml, args));

    }

    x.append(footerHtml);

    if (logging.getInstance().pmedReady()) {
    	logging.getInstance().pmed(loggerName, "buildGroupsAndIDsTable", "timer(" + eTimer.describe() + ")");
    }

    return x.toString();

  }

  public static String buildAllUserSummary(String propsName, String label, String label2, String label3,

  String label4, String label5, int value,

  Vector strings, Vector dataSet, Vector values, Vector safeStrings,

  Vector times, boolean flag, String statement, Vector<String> displayNameList) {

    // Walks five parallel vectors together and writes one ranked row per key, switching to the
    // totals template for the row whose key equals totalsLabel.
    RequestTimer eTimer = new RequestTimer();
    StringBuffer x = new StringBuffer("");

    // Eight slots: the header uses the five caller labels, then the slots are reassigned for
    // column titles and row values.
    Object[] args = new Object[] {label, label2, label3, label4, label5, "", "", ""};

    loadGlobalStrings();

    setPropsLoaded(false);
    utilProperties tp = new utilProperties(propsName);

    // Formatted with the caller's labels before slots 1 to 6 are replaced by column titles.
    headerHtml = tp.getStringAndFormat("header", "ERRORheader", args);

    // The label row uses ID name, download time, the three localized classification names and the
    // total label in slots 1 to 6.
    args[1] = idNameLabel;
    args[2] = downloadTimeLabel;
    // Classification names come from CategoryConstants, localized, in the order acceptable, not
    // acceptable, neutral.
    args[3] = CategoryConstants.getLocalizedClassificationName(CategoryConstants.getAcceptableSetName());
    args[4] = CategoryConstants.getLocalizedClassificationName(CategoryConstants.getNotAcceptableSetName());
    args[5] = CategoryConstants.getLocalizedClassificationName(CategoryConstants.getNeutralSetName());
    args[6] = totalLabel;

    // Slot 0 still holds the caller's first label when the label row is formatted.
    labelHtml = tp.getStringAndFormat("label1", "ERRORlabel", args);
    dataRowHtml = tp.getString("data", "ERRORdata");
    totalsRowHtml = tp.getString("totals", "ERROR_totals:" + propsName);
    footnoteHtml = tp.getString("footnote", "ERRORfootnote");
    footerHtml = tp.getString("footer", "ERRORfooter");

    x.append(headerHtml);

    x.append(labelHtml);

    Enumeration eKeys;
    // A non-empty displayNameList replaces strings as the keys; the totals test below then
    // compares the display names.
    if (displayNameList != null && !displayNameList.isEmpty()) {
      eKeys = displayNameList.elements();
    } else {
      eKeys = strings.elements();
    }

    // These vectors are read in step with the keys, and each of their elements must be an Integer.
    Enumeration eDataSet = dataSet.elements();
    Enumeration eValues = values.elements();
    Enumeration eSafeStrings = safeStrings.elements();
    Enumeration eTimes = times.elements();

    String key = "";
    String value2 = "";
    String value3 = "";
    String value4 = "";
    String dventCount = "";
    int i = 0;

    // The loop stops at the shortest of the five sequences, so extra elements in longer vectors
    // are ignored.
    while (eKeys.hasMoreElements() && eDataSet.hasMoreElements() && eValues.hasMoreElements()
        && eSafeStrings.hasMoreElements() && eTimes.hasMoreElements()) {
      key = (String) eKeys.nextElement();
      value2 = ((Integer) eDataSet.nextElement()).toString();
      value3 = ((Integer) eValues.nextElement()).toString();
      value4 = ((Integer) eSafeStrings.nextElement()).toString();
      dventCount = ((Integer) eTimes.nextElement()).toString();

      args[1] = key;
      // Duration = last count × value × 1000, with parseLong returning 0 for text it cannot parse;
      // 40 with value 30 gives 1,200,000.
      args[2] = sizeFormatter.formatSpanCompact(DateFormatter2.parseLong(0L, dventCount) * value * 1000L);
      // Slots 3 to 6 are the four counts formatted for the default locale.
      args[3] = NumberFormatHelper.fmt(value2, Locale.getDefault());
      args[4] = NumberFormatHelper.fmt(value3, Locale.getDefault());
      args[5] = NumberFormatHelper.fmt(value4, Locale.getDefault());
      args[6] = NumberFormatHelper.fmt(dventCount, Locale.getDefault());

      // Ordinary rows get an escaped key, a rank and a style; the totals row keeps the key
      // unescaped and uses "NOT_USED" in those two slots.
      if (key.equals(totalsLabel) == false) {
        args[1] = escapeHtml(key);
        // Rank comes from i + 1, and i also counts the totals row, so a row after the totals row
        // is numbered one higher.
        args[0] = DateFormatter2.intToString("ERROR", i + 1) + ".";
        args[7] = "DataOn";

        if ((i % 2) == 0) {
          args[7] = "DataOff";
        }

        x.append(utilProperties.format(dataRowHtml, args));

      } else {

        // The totals template is expected not to show slots 0 and 7.
        args[0] = "NOT_USED";
        args[7] = "NOT_USED";
        x.append(utilProperties.format(totalsRowHtml, args));
      }

      // i advances for every row, the totals row included, so it also drives the colour
      // alternation.
      i = i + 1;

    }

    // The footnote gets the statement in slot 1 and the last row's values in the other slots.
    if (statement.equals("") == false) {

      args[1] = statement;
      x.append(utilProperties.format(footnoteHtml, args));

    }

    // close the properties
    tp.close();

    // The bundle has already been closed here; the footer text was read before the loop.
    x.append(footerHtml);

    if (logging.getInstance().pmedReady()) {
    	logging.getInstance().pmed(loggerName, "buildAllUserSummary", "timer(" + eTimer.describe() + ")");
    }

    return x.toString();

  }

  /**
   * buildRegularTable - returns an HTML table that displays a general report table
   *
   * @param propsName <code>String</code> with the property strings
   * @return String - return an HTML table that displays a general report
   */
  public static String buildRegularTable(String propsName, String title, String label, String idLabel,
                                         Vector strings, Vector values, Vector problemVector, boolean flagIsUnused,
                                         String nontranslationStatement) {

    // Builds a simple two-column table from propsName without loading the global labels first.
    RequestTimer eTimer = new RequestTimer();
    StringBuffer x = new StringBuffer("");

    // Slots 0 to 2 title, label, ID label; 3 and 4 take each row's values; 5 holds the statement
    // for the header and label templates; 6 the row style.
    Object[] args = new Object[] {title, label, idLabel, "", "", nontranslationStatement, ""};

    // Clearing the flag makes the next buildPercentageTableWithNames call read its own templates
    // again.
    setPropsLoaded(false);
    utilProperties tp = new utilProperties(propsName);

    // Both header templates and the label row are formatted before the loop, while slot 5 still
    // holds the statement.
    headerHtml = tp.getStringAndFormat("header1", "ERRORheader", args);
    headerSecondHtml = tp.getStringAndFormat("header2", "ERRORheader", args);

    labelHtml = tp.getStringAndFormat("label", "ERRORlabel", args);
    dataRowHtml = tp.getString("data", "ERRORdata");
    footnoteHtml = tp.getString("footnote", "ERRORfootnote");
    footerHtml = tp.getString("footer", "ERRORfooter");

    // close the properties
    tp.close();

    x.append(headerHtml);
    x.append(headerSecondHtml);

    x.append(labelHtml);

    String safe = "";
    String value = "";

    // values must be at least as long as strings, and both must hold Strings.
    for (int i = 0; i < strings.size(); i++) {

      safe = (String) (strings.elementAt(i));
      value = (String) (values.elementAt(i));

      // Name and value are inserted as given; each row then sets slot 5 to "JUNK".
      args[3] = safe;
      args[4] = value;
      args[5] = "JUNK";

      // Even indexes use "DataOff".
      args[6] = "DataOn";

      if ((i % 2) == 0) {
        args[6] = "DataOff";
      }

      x.append(utilProperties.format(dataRowHtml, args));

    }

    // The footnote is added only for a non-empty statement and uses the arguments as the loop left
    // them.
    if (nontranslationStatement.equals("") == false) {
      x.append(utilProperties.format(footnoteHtml, args));
    }

    x.append(footerHtml);

    if (logging.getInstance().pmedReady()) {
    	logging.getInstance().pmed(loggerName, "buildRegularTable:1", "timer(" + eTimer.describe() + ")");
    }

    return x.toString();

  }

  /**
   * wrap given StringBuffer value with major section props
   * 
   * @param title
   *            The content to wrap
   * @param label
   *            The name of the properties holding the header and footer
   * @return The accumulated HTML code
   */
  public static String wrapMajorSection(StringBuffer title, String label, Object[] variableValues) {

    // Empty content gives an empty string, so no section header or footer appears around nothing.
    StringBuffer x1 = new StringBuffer("");

    // The content's text form is compared with "", so a buffer holding only whitespace still gets
    // wrapped.
    if (title.toString().equals("") == false) {

      // label names the bundle here; header and footer are both formatted with the same
      // variableValues.
      String majHeader = utilProperties
          .getPropValue(label, "majorHeader", "ERROR_majorHeader", variableValues);
      String majFooter = utilProperties
          .getPropValue(label, "majorFooter", "ERROR_majorFooter", variableValues);

      StringBuffer x = new StringBuffer("");
      x.append(majHeader);
      x.append(title.toString());
      x1 = new StringBuffer("");
      x1.append(x.toString());
      x1.append(majFooter);

    }

    return x1.toString();

  }

  public static String wrapMajorSectionHelp(StringBuffer title, String label, Object[] variableValues) {

    // Same as wrapMajorSection but reads the "majorHeaderHelp" and "majorFooterHelp" keys.
    StringBuffer x1 = new StringBuffer("");

    // Empty content returns "" without reading the bundle.
    if (title.toString().equals("") == false) {

      StringBuffer x = new StringBuffer("");

      // Both templates come from the bundle named by label, formatted with the same
      // variableValues.
      String majHeader = utilProperties.getPropValue(label, "majorHeaderHelp",
                                                           "ERROR_majorHeaderHelp", variableValues);
      String majFooter = utilProperties.getPropValue(label, "majorFooterHelp",
                                                           "ERROR_majorFooterHelp", variableValues);

      x = new StringBuffer("");
      x.append(majHeader);
      x.append(title.toString());
      x1 = new StringBuffer("");
      x1.append(x.toString());
      x1.append(majFooter);

    }

    return x1.toString();

  }

  /**
   * @return the propsLoaded
   */
  public static boolean isPropsLoaded() {

    // Read by loadReportProps to decide whether its templates must be read again.
    return propsLoaded;

  }

  /**
   * @param value
   *            the propsLoaded value to set
   */
  public static void setPropsLoaded(boolean value) {

    // The builders that load their own templates pass false so loadReportProps rereads on its next
    // call.
    propsLoaded = value;

  }

  /**
   * loadArguments set up generic html column label arguments for table displays
   * 
   * @param flagA -
   *            own strings flag
   * @param modeValue -
   *            label mode
   * @param labelText -
   *            first label text
   * @param useIntegers -
   *            counts are integers
   * @param provide1 -
   *            show duration flag
   * @return the label arguments
   */
  public static Object[] loadRowArguments( boolean flagA, int modeValue, String labelText, boolean useIntegers,
                                          boolean provide1) {

    // Returns a new 25-slot array with column titles in slots 0 to 2 chosen by modeValue; flagA
    // has no effect on the result.
    RequestTimer eTimer = new RequestTimer();

    // report header arguments
    Object[] args = new Object[25];

    // Every slot starts as "", so any placeholder a mode does not set is empty in the output.
    for (int i = 0; i < args.length; i++) {
      args[i] = "";
    }

    // An unknown mode matches no branch and leaves all three titles empty.
    if (modeValue == modeZero) {
      args[0] = classificationNameLabel;
      args[1] = downloadTimeLabel;
      args[2] = visitsLabel;

      // Byte counts (doubles) drop the download-time title and show "kilobytes read" in the count
      // column.
      if (!useIntegers) {
        args[1] = "&nbsp;";
        args[2] = kilobytesReadLabel;
      }

    } else if (modeValue == modeOneAlt) {
      // Mode one ignores useIntegers and always shows total visits.
      args[0] = categoryNameLabel;
      args[1] = downloadTimeLabel;
      args[2] = totalVisitsLabel;
    } else if (modeValue == modeTwoAlt) {
      args[0] = categoryNameLabel;
      args[1] = downloadTimeLabel;
      args[2] = hitsLabel;

      if (!useIntegers) {
        args[2] = kilobytesReadLabel;
      }

    } else if (modeValue == modeThree) {
      // Mode three leaves the first column title blank.
      args[0] = "&nbsp;";
      args[1] = downloadTimeLabel;
      args[2] = visitsLabel;

    } else if (modeValue == modeFour) {
      // Mode four ignores the integer flag; mode five below uses the same titles but switches to
      // kilobytes for doubles.
      args[0] = hourLabel;
      args[1] = downloadTimeLabel;
      args[2] = visitsLabel;

    } else if (modeValue == modeFive) {
      // Hour rows: with doubles the time column is blanked and the count column shows kilobytes
      // read.
      args[0] = hourLabel;
      args[1] = downloadTimeLabel;
      args[2] = visitsLabel;

      if (!useIntegers) {
        args[1] = "&nbsp;";
        args[2] = kilobytesReadLabel;
      }

    } else if (modeValue == modeSix) {
      // ID rows: integers with provide1 show visits; integers without it show hits and no time
      // title; doubles show kilobytes read.
      args[0] = idNameLabel;
      args[1] = downloadTimeLabel;
      args[2] = visitsLabel;

      // Example: useIntegers true and provide1 false give idNameLabel, "&nbsp;", hitsLabel.
      if (useIntegers) {
        if (!provide1) {
          args[1] = "&nbsp;";
          args[2] = hitsLabel;
        }
      } else {
        args[1] = "&nbsp;";
        args[2] = kilobytesReadLabel;
      }

    } else if (modeValue == modeSeven) {
      // Same titles as mode zero but with the category name in the first column.
      args[0] = categoryNameLabel;
      args[1] = downloadTimeLabel;
      args[2] = visitsLabel;

      if (!useIntegers) {
        args[1] = "&nbsp;";
        args[2] = kilobytesReadLabel;
      }

    }

    if (logging.getInstance().pmedReady()) {
    	logging.getInstance().pmed(loggerName, "loadArguments", "timer(" + eTimer.describe() + ")");
    }

    // The caller fills slots 3 and up and reuses the array for the label row.
    return args;

  }

  /**
   * @param currentID
   * @return true for the 'all other' rows and the 'Other' category
   */
  public static boolean isSkippedId(String currentID) {

    // A match is by prefix, so the label followed by any suffix, such as a count, still counts as
    // skipped.
    boolean skipThisOne = false;

    // allOtherIdsLabel and allOtherCategoriesLabel must be loaded first; startsWith throws
    // NullPointerException when given null.
    if (currentID.startsWith(allOtherIdsLabel)) {
      skipThisOne = true;

    } else if (currentID.startsWith(allOtherCategoriesLabel)) {
      skipThisOne = true;

    } else if (isOtherCategory(currentID)) {
      skipThisOne = true;

    }

    return skipThisOne;

  } // end isSkippedID

  /**
   * @param currentID
   * @return true when the id starts with the 'Other' category name
   */
  public static boolean isOtherCategory(String currentID) {

    // Prefix test against otherCategoryName; any exception is logged and the id counts as not
    // "Other".
    boolean isOthers = false;

    // A null id or a null category name makes startsWith throw, which ends up in the catch below.
    try {
      if (currentID.startsWith(otherCategoryName)) {
        isOthers = true;
      }
    } catch (Exception e) {
      // Logged at error level, but the method still returns false rather than passing the
      // exception on.
      if (logging.getInstance().perrReady()) {
    	  logging.getInstance().perr(loggerName, "isOtherCategory", "ERROR:" + e.toString());
      }
    }

    return isOthers;

  } // end isOtherCategory

  /**
   * Returns a two-column HTML table whose left part is a meter filled to providedInteger percent,
   * followed by the percent and an optional statement.
   */
  public static String buildProgressGraph(int providedInteger, String statement) {

    String mID = "buildGraph";
    StringBuffer x = new StringBuffer("");

    // The outer table is 80% wide, split 60% meter and 40% text.
    x.append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0 WIDTH=80%>");
    x.append("<TR>");

    x.append("<TD WIDTH=60%>");

    x.append("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0 WIDTH=100%>");
    x.append("<TR>");

    // Left cell width is the percentage itself: 35 gives a 35% filled cell.
    x.append("<TD CLASS=ProgressMeterLeft WIDTH=");

    // The percentage goes through DateFormatter2.intToString before it is used as a width.
    x.append(DateFormatter2.intToString("100", providedInteger));
    x.append("%");
    x.append(">");
    x.append("&nbsp;");
    x.append("</TD>");

    // At exactly 100 the right cell is omitted; otherwise it takes the rest, so 35 gives 65%.
    if (providedInteger != 100) {
      x.append("<TD CLASS=ProgressMeterRight WIDTH=");
      x.append(DateFormatter2.intToString("100", 100 - providedInteger));
      x.append("%");
      x.append(">");
      x.append("&nbsp;");
      x.append("</TD>");
    }

    x.append("</TR>");

    x.append("</TABLE>");

    x.append("</TD>");

    // Text cell: the percentage, then "@" and the statement when one is given.
    x.append("<TD CLASS=body1 WIDTH=40%>");
    x.append("&nbsp;");
    x.append(DateFormatter2.intToString("100", providedInteger));
    x.append("%");

    // An empty statement leaves only the percentage in the text cell.
    if (statement.equals("") == false) {
      x.append("&nbsp;");
      x.append("@");
      x.append("&nbsp;");
      x.append(statement);
    }

    x.append("</TD>");
    x.append("</TR>");

    x.append("</TABLE>");

    // The markup ends with a double quote, semicolon and newline, so it closes a double-quoted
    // script string.
    x.append("\";");
    x.append("\n");

    return x.toString();

  }

  // progress is a percentage 0 to 100, scaled to a bar of at most 90% width
  public static String buildProgressMeterScript(int providedInteger, String statement) {

    // The meter fills at most 90% of its container; the left width is the scaled percentage and
    // the right width is 90 minus it.
    final int progressMax = 90;
    // Example: 50 gives 50 / 1.142857 = 43.75, rounded to 44, so the left width is 44% and the
    // right 46%.
    int scale = Math.round(providedInteger / 1.142857F);
    Object[] args = new Object[4];

    StringBuffer x = new StringBuffer();

    // The markup is wrapped in single quotes and ends with ";\n", so the result is a single-quoted
    // script string.
    x.append("'");
    x.append("<div id=\"progressmeter\" style=\"width:80%;\">");
    x.append("<div class=\"floatcontainer\">");
    x.append("<div class=\"left\" style=\"width:{0}%;\">&nbsp;</div>");
    x.append("<div class=\"right\" style=\"width:{1}%;\">&nbsp;</div>");
    x.append("<div class=\"label\">{2}%{3}</div>");
    x.append("</div>");
    x.append("</div>");
    x.append("'");
    x.append(";");
    x.append("\n");

    // {0} and {1} are the two widths; they always add up to progressMax.
    args[0] = DateFormatter2.intToString("100", scale);
    // Inputs above 100 can make the right width negative; the label still shows the raw value.
    args[1] = DateFormatter2.intToString("100", progressMax - scale);
    // percent value integer
    args[2] = providedInteger;

    // optional time estimation statement
    args[3] = "";
    // Only a non-empty statement adds "&nbsp;@&nbsp;" and the text; otherwise {3} is empty.
    if (statement.equals("") == false) {
      StringBuffer y = new StringBuffer("");
      y.append("&nbsp;");
      y.append("@");
      y.append("&nbsp;");
      y.append(statement);
      args[3] = y;
    }

    // Placeholders {0} to {3} in the markup are replaced with the four arguments.
    return utilProperties.format(x.toString(), args);

  }

  /**
   * Produces plain text, not HTML: two "#" comment lines with the title and the set size, a blank
   * line, then one ID per line.
   */
  public static String buildUngroupedIdList(String title, Set unmapIDs) {

    StringBuffer x = new StringBuffer();
    Iterator x2 = unmapIDs.iterator();

    // Each header line starts with "#", so a reader of the list can tell them apart from the IDs.
    x.append("#");
    x.append(title);
    x.append("\n");
    x.append("#");
    x.append("Total New Ungrouped IDs:");
    // The count is the set size: a set of 3 gives "Total New Ungrouped IDs:3".
    x.append(DateFormatter2.intToString("ERROR", unmapIDs.size()));
    x.append("\n");
    x.append("\n");

    // IDs follow the set's iteration order, which is unordered for a HashSet.
    while (x2.hasNext()) {
      x.append(x2.next().toString());
      x.append("\n");
    }

    return x.toString();

  }

  /**
   * percentOf returns zero, or the percentage capped at 99 when above 100
   * 
   * @param numerator
   *            The number to find a percentage of.
   * @param denom
   *            The total to base the percentage on.
   * @return The given percentage.
   */
  public static int percentOf(int numerator, int denom) {

    // Zero or negative numerator or denominator gives 0; otherwise the truncated percentage.
    int intPercent = 0;
    // Both values must be positive, so formatPercent with no total (-1) gets 0 here.
    if ((numerator > 0) && (denom > 0)) {

      float num = numerator;
      // Float division then truncation: 37 of 120 is 30.83, giving 30.
      intPercent = (int) (num / denom * 100.0);

      // Exactly 100 stays 100; anything above is reported as 99, so 250 of 200 (125) gives 99.
      if (intPercent > 100) {
        intPercent = 99;
      }

    }

    return intPercent;

  }

  /**
   * percentOfDouble returns zero, or the rounded percentage capped at 99 when above 100
   * 
   * @param numerator
   *            The number to find a percentage of.
   * @param denom
   *            The total to base the percentage on.
   * @return The given percentage.
   */
  public static int percentOfDouble(double numerator, double denom) {

    // Same rule as percentOf but rounded with DateFormatter2.round rather than truncated.
    int intPercent = 0;

    // The non-short-circuit & evaluates both tests; the result is the same as with &&.
    if ((numerator > 0) & (denom > 0)) {
      // Example: 2.5 of 10.0 is 25.0, which rounds to 25.
      intPercent = DateFormatter2.round((numerator / denom) * 100);

      // As in percentOf, 100 is kept and anything above becomes 99.
      if (intPercent > 100) {
        intPercent = 99;
      }

    }

    return intPercent;

  }

  /**
   * formatPercent convert a percent number into a String
   * 
   * @param numerator
   * @param vCount
   * @return the percentage text, "&lt;1%" for values below one percent
   */
  public static String formatPercent(int numerator, int vCount) {

    // The exact percentage is computed separately so that values under one percent can be shown as
    // "&lt;1".
    double valueD = (double) numerator / vCount * 100.0;
    // A zero or negative total makes percentOf return 0, and valueD is then infinite, NaN or
    // negative, so the text is "0%".
    int percent = percentOf(numerator, vCount);

    StringBuffer x = new StringBuffer();

    // Example: 1 of 400 is 0.25, giving "&lt;1%"; 40 of 400 gives "10%".
    if ((valueD > 0) && (valueD < 1)) {
      x.append("&lt;");
      x.append("1");
    } else {
      x.append(DateFormatter2.intToString("", percent));
    }

    x.append("%");

    return x.toString();

  }

  /**
   * formatPercentDouble convert a percent number into a String
   * 
   * @param numerator
   * @param vCount
   * @return the percentage text, "&lt;1%" for values below one percent
   */
  public static String formatPercentDouble(double numerator, double vCount) {

    // Same logic as formatPercent for doubles; 0.0 over 0.0 is NaN, which fails both tests and
    // gives "0%".
    double percentD = (numerator / vCount) * 100;
    int percent = percentOfDouble(numerator, vCount);

    StringBuffer x = new StringBuffer();
    // Example: 0.5 of 200.0 is 0.25 percent, shown as "&lt;1%".
    if ((percentD > 0) && (percentD < 1)) {
      x.append("&lt;");
      x.append("1");
    } else {
      x.append(DateFormatter2.intToString("", percent));
    }

    x.append("%");

    return x.toString();

  }

  /**
   * Format a number with the default locale.
   * 
   * @param providedInteger
   * @param number
   * @return the formatted number
   */
  public static String formatNumber(int providedInteger, int number) {

    // The result is the number formatted for the default locale; providedInteger and txt do not
    // change it.
    String txt = "&nbsp;";

    // buildPercentageTableWithNames relies on this to format the counts shown beside the bars.
    return NumberFormatHelper.fmt(number, Locale.getDefault());

  }

  /**
   * Escapes the five characters with special meaning in HTML so names show as text.
   */
  private static String escapeHtml(String text) {
    // null passes through unchanged; callers that append it get "null".
    if (text == null) {
      return null;
    }
    // Sized to the input length as a starting capacity; the buffer grows when entities make the
    // output longer.
    StringBuffer out = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // Example: a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;; every other character is copied as
      // is.
      switch (c) {
        case '&': out.append("&amp;"); break;
        case '<': out.append("&lt;"); break;
        case '>': out.append("&gt;"); break;
        case '"': out.append("&quot;"); break;
        case '\'': out.append("&#39;"); break;
        default: out.append(c);
      }
    }
    return out.toString();
  }

} // end class ReportStrings
