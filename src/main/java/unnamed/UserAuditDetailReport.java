/*
 * Builds the per-login audit detail table that UserAuditReport places in its report. The visit
 * records from getUrls are sorted and split on STX at the indexes the configuration holds. Rows
 * are dropped by the category display policy and the requested group and entry. Each run of equal
 * login fields becomes a section: one label row, then striped numbered rows formatted from
 * rbUserAudit templates. After the table, the temporary file is removed unless data is being
 * imported, and the appendix is rebuilt. URL cells become links only while the URL count stays
 * within a lazily loaded limit.
 */
package unnamed;

import java.util.Collections;
import java.util.Locale;
import java.util.Vector;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.utilProperties;

public class UserAuditDetailReport extends UserAuditReport{

  private static String              bundleName  = "rbUserAuditDetail";

  public UserAuditDetailReport(ReportContext rc, cfsCfgMaster config) {
    reportContext = rc;
    this.config   = config;

    summaryA   = new ObjectHashMap();
    summaryB   = new ObjectHashMap();
    idsWithVisits = 0;
    reportContext.errorCount = 25;
    buildReport();
    hasSampleData = false;
    // -1 marks the hyperlink limit as not yet loaded, so withinUrlLimit reads the preference on
    // first use.
    urlLimit      = -1;
  }

  @Override
  public StringBuffer createDetailedReport(){

    Object[] labelHeaderEntryArgs = null;
    Object[] labelDetailEntryArgs = null;
    Object[] dataEntryArgs        = null;

    String   header               = null;
    String   labelEntry           = null;
    String   dataEntry            = null;
    String   dataFooter           = null;

    String   previous             = "";
    String   entry                = "";
    String   categoryEntry        = "";

    String   portEntry            = "";
    String   urlKey               = null;
    String   duration             = "";
    String   user                 = "";
    String   urlEntry             = "";
    String   resultEntry          = "";
    int      classificationIndex  = -1;
    int      idOfTheCategory      = -1;
    String   categoryMsg          = "";
    String   dateTimeEntry        = "";
    String   userTerminalId       = "";
    String   userTerminalTag      = ".nobytes";

    // A one-slot argument array for the evaluation statement; slot 0 is overwritten with the
    // category key of each row that uses it.
    Object[]       stringBufferEntryArgs = {""};
    StringBuffer   buffer                = new StringBuffer();

    int      counter              = 0;
    int      displayCounter       = 0;
    String   footer               = "";

    Vector   urls                 = null;
    RequestTimer timer                = null;

    if(!config.isImportingData()){
      stringBufferEntryArgs[0] = "";
    }

    urls = this.getUrls();

    // The timer starts right before the sort, so the logged time covers only Collections.sort.
    timer = new RequestTimer();

    // Sorting puts equal record strings next to each other. A new section starts each time the
    // login field differs from the previous kept row's, so one login's rows share a section only
    // when the sort places them together.
    Collections.sort(urls);

    if(logging.getInstance().pminReady())
      logging.getInstance().pmin(bundleName, "createDetailedReport", "URL Sort Time(" + timer.describe() + ") on \"" + urls.size() + "\" urls.");

      // This runs whatever the logging level, so urlCount always holds the record count, even when
      // the audit section is hidden.
      urlCount = urls.size();

    // Three outcomes: a hidden audit section returns an empty buffer, an empty list returns the
    // not-found error table, and anything else builds the full table.
    if(!reportContext.getJobRequest().getSections().isSectionDisplayed("audit")){
      if(logging.getInstance().pminReady())
        logging.getInstance().pmin(bundleName, "createDetailedReport", "Do not show audit section.");
      // table is not displayed
    }
    else if(urls.size() <= 0){
      footnote = utilProperties.getPropValue("propsReportLabels", "webPageVisitsNotFound", "No Web Page Visits Found for This Time Period.");
      buffer.append(ReportStrings.createErrorTable(footnote));
    }
    else{
      if(logging.getInstance().pmedReady())
        logging.getInstance().pmed(bundleName, "createDetailedReport", "we have URLS(" + urls.size() + ")");

      buffer.append(createReportHeader("propsReportLabels"));

      maxRows    = 25;

      // numberWidth is the character length of urlCount as formatted for the default locale.
      // dateWidth is the length of the current styled date-time plus 3.
      numberWidth   = StringUtil.createNumberStringWithCommasPerHundredths(urlCount, Locale.getDefault()).length();
      dateWidth     = ReportBuilder.timeUtils.nowDateTimeStyled().length() + 3;
      itemCount     = listhackInterface.getInstance().getMaxLength();

      // The ".bytes" templates are picked once for the whole table. The same test fills slot 9 of
      // every row below, so both checks must stay identical.
      if(config.getUserAuditPageSizeDisplay() && ReportBuilder.currentGroupData.getBytesRead() > 0) {
        userTerminalTag  = ".bytes";
      }

      utilProperties propertiesLoader = new utilProperties("rbUserAudit");

      propertiesLoader.getString("header", "ERRORheader");
      String labelEntryEntry         = propertiesLoader.getString("label" + userTerminalTag, "ERRORlabel" + userTerminalTag);
      String dataEntryEntry          = propertiesLoader.getString("data" + userTerminalTag, "ERRORdata" + userTerminalTag);
      String dataFooterEntry         = propertiesLoader.getString("dataFooter", "ERRORdata");

      propertiesLoader.close();

      String    loginPrev            = "";
      String    domainPrev           = "";
      String    groupIdEntry                  = "";
      int       counter2             = 0;
      int       displayCounter2      = 0;

      // One argument array is reused for every row. A slot that a row does not assign keeps the
      // previous row's value, so any new branch must set every slot it relies on.
      labelDetailEntryArgs = new Object[10];
      // The limit is checked once against the total record count, not per row. It is false
      // whenever data is not being imported, so every URL is then plain text.
      boolean  withinLimit = withinUrlLimit(urls.size());      

      for (int i = 0; i < urls.size(); ++i){
        urlEntry         = (String) urls.elementAt(i);

        // Each record is one string of fields separated by STX. The login, user, category key,
        // time, URL, bytes and extra ID are taken from it by the configured field indexes.
        groupIdEntry          = StringUtil.getTokenIndex(urlEntry, StringUtil.STX_STRING, config.configHolder.getLoginIndex());
        user             = StringUtil.getTokenIndex(urlEntry, StringUtil.STX_STRING, config.configHolder.getUserIndex());
        // A missing user or one made of two spaces is shown as an empty cell.
        if (user == null)
          user = "";
        else if ( user.equals("  ") )
          user = "";

        String domainEntry      = "";
        urlKey           = StringUtil.getTokenIndex(urlEntry, StringUtil.STX_STRING, config.configHolder.getCategoryKeyIndex());
        // A category key that contains "/" holds both a domain and the category, each picked out
        // by its configured slash-token index. Without a slash the whole key is the category and
        // the domain stays empty.
        if (urlKey.indexOf("/") > -1) {
          domainEntry      = StringUtil.getTokenIndex(urlKey, "/", config.configHolder.getDomainIndex());
          urlKey           = StringUtil.getTokenIndex(urlKey, "/", config.configHolder.getCategoryIndex());
        }
        // 0 is passed as the fallback argument, as the limit parse below passes 50000.
        idOfTheCategory       = DateFormatter2.parseInt(0, urlKey);            
        categoryEntry    = listhackInterface.getInstance().getCategoryKey(idOfTheCategory);
        // duration first holds the raw time field used for the date-time cell. It is then reused
        // for the bytes field, so only the formatted byte size reaches slot 9.
        duration         = StringUtil.getTokenIndex(urlEntry, StringUtil.STX_STRING, config.configHolder.getTimeIndex()); // parse out a portion
        dateTimeEntry     = ReportBuilder.timeUtils.formatDefaultLocaleDateTime(DateFormatter2.parseLong(0L, duration));
        portEntry        = StringUtil.getTokenIndex(urlEntry, StringUtil.STX_STRING, config.configHolder.getUrlIndex());
        duration         = StringUtil.getTokenIndex(urlEntry, StringUtil.STX_STRING, config.configHolder.getBytesIndex()); // parse out a portion
        duration         = StringUtil.formatBytes(duration);
        // The classification index of the category picks the acceptable, unacceptable or neutral
        // style in slot 8.
        classificationIndex        = classificationConfig.getClassification(Integer.valueOf(idOfTheCategory)).classificationIndexGet();

        if(config.isExtraIdEnabled()) {
          // When the extra ID is disabled, userTerminalId stays empty and slot 2 shows a
          // non-breaking space.
          userTerminalId = StringUtil.getTokenIndex(urlEntry, StringUtil.STX_STRING, config.configHolder.getExtraIdIndex()); // parse out a portion
        }

        // Rows whose category is not displayed, or whose login is not in the requested group and
        // entry, are skipped and do not touch any counter.
        if(ReportBuilder.displayCategoriesPolicy.isCategoryDisplayOn(idOfTheCategory) == false){
          ;
        }
        else if(ListMatcher.isRequested(groupIdEntry, ReportBuilder.groupId, ReportBuilder.idSelectionId) == false){
          ;
        }
        else{

          // A new login resets the per-section row counter and raises displayCounter. The previous
          // section's footer is written only when a later section begins, so the first section
          // opens without one.
          if(!groupIdEntry.equals(loginPrev)) {
            counter = 0;

            displayCounter++;

            if(!loginPrev.equals(""))
              buffer.append(dataFooterEntry);

            loginPrev = groupIdEntry;

            // The label row shows the login's display form with its section number. The second
            // column says "Extra ID" when that field is enabled, and is blank otherwise.
            labelHeaderEntryArgs = new Object[] {buildDisplayId(ListMatcher.getEntryDisplay(groupIdEntry),displayCounter), "&nbsp;"};
            if(config.isExtraIdEnabled()) {
              labelHeaderEntryArgs[1] = "Extra ID";
            }

            buffer.append(utilProperties.format(labelEntryEntry, labelHeaderEntryArgs));
          }

          counter2++;

          // Parity is taken before the increment, so the first row of each section is "DataOff",
          // the second "DataOn", and so on alternately.
          if ( counter%2 == 0 ){
            labelDetailEntryArgs[0] = "DataOff";
          }
          else{
            labelDetailEntryArgs[0] = "DataOn";
          }

          counter++;

          // The row number comes from counter after its increment, so numbering starts at 1 in
          // each section.
          labelDetailEntryArgs[1] = StringUtil.createNumberStringWithCommasPerHundredths(DateFormatter2.intToString("E", counter), Locale.getDefault());

          labelDetailEntryArgs[2] = "&nbsp;";
          if(config.isExtraIdEnabled()) {
            if ((userTerminalId != null) && (groupIdEntry != null)) {
              // The extra ID is shown only when both it and the login are present and neither is
              // "-".
              if ((!(userTerminalId.equals("-"))) && (!(groupIdEntry.equals("-")))) {
                labelDetailEntryArgs[2] = buildDisplayId(userTerminalId,displayCounter);
              }
              else {
                labelDetailEntryArgs[2] = "&nbsp;";
              }
            }
            else {
              labelDetailEntryArgs[2] = "&nbsp;";
            }
          }

          labelDetailEntryArgs[3] = dateTimeEntry;
          labelDetailEntryArgs[4] = categoryEntry;
          labelDetailEntryArgs[5] = user;

          labelDetailEntryArgs[7] = domainEntry;
          // Slot 6 becomes the evaluation statement only when the dirty flag is set, the source is
          // not sample data and the category is not read-only. Otherwise it is a link or text by
          // line format: multiple-line output gets word breaks, while single-line and text-only
          // output get the plain form.
          boolean iv = config.dirtyFlag;
          if(iv == true) {               // dirty bit is set
            if(reportContext.getJobRequest().getDataSource().isSampleData() == true) {
              if(reportContext.getJobRequest().getLineFormat().isSingleLine() == true) {
                labelDetailEntryArgs[6]  = formatUrlLink(withinLimit, portEntry);
              }
              else if(reportContext.getJobRequest().getLineFormat().isMultipleLine() == true) {
                labelDetailEntryArgs[6]  = formatUrlLinkEscaped(withinLimit, portEntry);
              }
              else if(reportContext.getJobRequest().getLineFormat().isTextOnly() == true) {
                labelDetailEntryArgs[6]  = formatUrlLink(withinLimit, portEntry);
              }
            }
            else {
              if(listhackInterface.getInstance().isCategoryReadOnly(idOfTheCategory) == false) {    // we are allowing changes
                stringBufferEntryArgs[0] = listhackInterface.getInstance().getCategoryKey(idOfTheCategory);
                labelDetailEntryArgs[6]  = utilProperties.format(ReportStrings.evaluationUrlStatement, stringBufferEntryArgs);
              }
              else{
                if(reportContext.getJobRequest().getLineFormat().isSingleLine() == true) {
                  labelDetailEntryArgs[6]  = formatUrlLink(withinLimit, portEntry);
                }
                else if(reportContext.getJobRequest().getLineFormat().isMultipleLine() == true) {
                  labelDetailEntryArgs[6]  = formatUrlLinkEscaped(withinLimit, portEntry);
                }
                else if(reportContext.getJobRequest().getLineFormat().isTextOnly() == true) {
                  labelDetailEntryArgs[6]  = formatUrlLink(withinLimit, portEntry);
                }
              }
            }
          }
          else{                       // dirty bit is not set
            if(reportContext.getJobRequest().getLineFormat().isSingleLine() == true) {
              labelDetailEntryArgs[6]  = formatUrlLink(withinLimit, portEntry);
            }
            else if(reportContext.getJobRequest().getLineFormat().isMultipleLine() == true) {
              labelDetailEntryArgs[6]  = formatUrlLinkEscaped(withinLimit, portEntry);
            }
            else if(reportContext.getJobRequest().getLineFormat().isTextOnly() == true) {
              labelDetailEntryArgs[6]  = formatUrlLink(withinLimit, portEntry);;
            }
          }

          if(config.getUserAuditPageSizeDisplay() && ReportBuilder.currentGroupData.getBytesRead() > 0){
            labelDetailEntryArgs[9] = duration;
          }

          if(CategoryConstants.isAcceptableIndex(classificationIndex))
            labelDetailEntryArgs[8] = "adAcceptable";
          else if(CategoryConstants.isNotAcceptableIndex(classificationIndex))
            labelDetailEntryArgs[8] = "adUnacceptable";
          else
            labelDetailEntryArgs[8] = "adNeutral";

          buffer.append(utilProperties.format(dataEntryEntry, labelDetailEntryArgs));
        } 
      } 

      labelEntry = null;

      // An empty name makes deleteTempFile look up the file registered under the current entry
      // selection.
      if(!config.isImportingData()){
        deleteTempFile("");
      }

      buffer.append(createReportFooter());

      // The appendix buffer is cleared before rebuilding so only this run's appendix remains.
      // UserAuditReport appends it after the detail section, so the rebuilt text is the one shown.
      appendixBuffer.delete(0, appendixBuffer.length());
      appendixBuffer.append(buildAppendix());

    }
    return buffer;
  }

  @Override
  public void buildSerialInfo(){
    // Called first by collectLowLevelData. It marks the state as reset and gives the collection a
    // fresh, empty reportBuffer.
    String methodName = "resetBuffer";
    resetFlag = true;
    reportBuffer  = new StringBuffer();
  }

  /**
   * The limit comes from the maxUrlsWithHyperlinks preference, defaulting to 50000, and is read
   * only while urlLimit is negative. With a limit of 50000, 50000 URLs stay links and 50001 become
   * plain text.
   */
  private boolean withinUrlLimit(int urlCount){
    boolean withinLimit = false;

    if(config.isImportingData()){
      if (urlLimit < 0) {
        ReportPreferences configSettings = ReportPreferences.getInstance();
        urlLimit  = DateFormatter2.parseInt(50000, configSettings.getPreference("maxUrlsWithHyperlinks", "50000"));
      }
      withinLimit = (urlCount <= urlLimit);
    }
    return withinLimit;
  }

  private String formatUrlLink(boolean withinLimit, String url) {
    // Truncation applies to every line format except multiple-line. The href always carries the
    // full escaped URL, while the visible text may be shortened.
    String truncatedUrl = truncateUrl(!reportContext.getJobRequest().getLineFormat().isMultipleLine(), url);
    String formattedLink;
    if (withinLimit) {
      formattedLink = "<a href=\"" +
                      escapeHtml(url) +
                      "\" target=\"_blank\">" +
                      escapeHtml(truncatedUrl) +
                      "</a>";
    }
    else {
      formattedLink = escapeHtml(truncatedUrl);
    }
    return formattedLink;
  }

  private String formatUrlLinkEscaped(boolean withinLimit, String url) {
    // Same link shape as formatUrlLink, but word breaks are added to the escaped visible text,
    // including when no link is made.
    String truncatedUrl = truncateUrl(!reportContext.getJobRequest().getLineFormat().isMultipleLine(), url);
    String formattedLink;
    if (withinLimit) {
      formattedLink = "<a href=\"" +
                      escapeHtml(url) +
                      "\" target=\"_blank\">" +
                      StringUtil.addWordBreaks(escapeHtml(truncatedUrl)) +
                      "</a>";
    }
    else {
      formattedLink = StringUtil.addWordBreaks(escapeHtml(truncatedUrl)).toString();
    }
    return formattedLink;
  }

  private static String truncateUrl(boolean report, String url) {
    String truncatedUrl = url;
    // Only URLs longer than 150 characters are cut to their first 150 plus "...snip". A
    // 200-character URL becomes 157 characters, and one of exactly 150 is unchanged.
    if (report && truncatedUrl.length() > 150) {
       truncatedUrl = url.substring(0, 150) + "...snip";
    }
    return truncatedUrl;
  }

  // Escapes text for use in HTML content or in a quoted attribute value.
  private static String escapeHtml(String text) {
    if (text == null) {
      return text;
    }
    // Ampersands are replaced first; doing so later would turn the entities produced by the other
    // replacements into "&amp;quot;" and similar.
    return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
  }

  @Override
  public String getReportTag(){
    return bundleName;
  }

}
