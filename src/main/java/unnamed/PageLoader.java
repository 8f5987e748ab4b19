/*
 * Routes each request path of the browser administration screens to a page class and wraps the
 * page's bytes in an HTTP response. The static initializer fills pathTable with exact
 * path-to-Class entries. buildPageBytesResponse, reached through loadPage, refuses URLs containing
 * "..", sends protected paths to a login page when nobody is signed in, and tries BrowserCache and
 * QuickReferenceLoader before calling buildPageBytes. buildPageBytes builds the page through
 * instantiatePage, initializes it on POSTs, forwards POSTs to array secondaries through
 * postToArrays, and renews the session timeout. buildResponse then picks a header builder by path
 * ending, and every builder stamps the static etag.
 */
package unnamed;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import wc.browser.administration.accessAccounts.browserAccountsReport;
import wc.browser.administration.accessAccounts.browserCreate;
import wc.browser.administration.accessAccounts.browserCurrentSessions;
import wc.browser.administration.accessAccounts.browserModify;
import wc.browser.administration.firewall.browserForwardAll;
import wc.browser.administration.firewall.browserForwardRange;
import wc.browser.administration.firewall.browserForwardSingle;
import wc.browser.administration.firewall.browserNatAll;
import wc.browser.administration.firewall.browserNatRange;
import wc.browser.administration.firewall.browserNatSingle;
import wc.browser.administration.firewall.browserRestore;
import wc.browser.administration.jobqueue.browserInformation;
import wc.browser.administration.jobqueue.browserJobQueueAdd;
import wc.browser.administration.jobqueue.browserJobQueueCfg;
import wc.browser.administration.jobqueue.browserJobQueueError;
import wc.browser.administration.jobqueue.browserJobQueueViewer;
import wc.browser.administration.jobqueue.browserJobQueueViewerDisplay;
import wc.browser.administration.jobqueue.browserJobQueueViewerHidden;
import wc.browser.administration.productNews.browserViewerDetail;
import wc.browser.administration.productUpdate.browserIndexAdv;
import wc.browser.administration.productUpdate.browserIndexDisplay;
import wc.browser.administration.productUpdate.browserIndexDisplayAdv;
import wc.browser.administration.productUpdate.browserIndexHidden;
import wc.browser.administration.productUpdate.browserIndexHiddenAdv;
import wc.browser.administration.productUpdate.browserProductUpdateNow;
import wc.browser.administration.shutdown.browserShutdown;
import wc.browser.administration.urlList.browserDownloadNow;
import wc.browser.administration.urlList.browserListsReport;
import wc.browser.administration.urlList.browserSchedule;
import wc.browser.administration.urlList.browserStandardList;
import wc.browser.administration.urlList.browserSupplementalList;
import wc.browser.advancedSettings.categorySetup.browserCheckUrl;
import wc.browser.advancedSettings.categorySetup.browserClassification;
import wc.browser.advancedSettings.categorySetup.browserDescriptions;
import wc.browser.advancedSettings.categorySetup.browserEditUrls;
import wc.browser.advancedSettings.categorySetup.browserEditUrlsDisplay;
import wc.browser.advancedSettings.categorySetup.browserEditUrlsHidden;
import wc.browser.advancedSettings.categorySetup.browserExcludeUrls;
import wc.browser.advancedSettings.categorySetup.browserExcludeUrlsDisplay;
import wc.browser.advancedSettings.categorySetup.browserExcludeUrlsHidden;
import wc.browser.advancedSettings.categorySetup.browserNameCustom;
import wc.browser.advancedSettings.categorySetup.browserNameCustomAdv;
import wc.browser.advancedSettings.filterSettings.browserBlockCategories;
import wc.browser.advancedSettings.filterSettings.browserBlockCategoriesAdv;
import wc.browser.advancedSettings.filterSettings.browserBlockCategoriesDisplay;
import wc.browser.advancedSettings.filterSettings.browserBlockCategoriesDisplayAdv;
import wc.browser.advancedSettings.filterSettings.browserBlockCategoriesHidden;
import wc.browser.advancedSettings.filterSettings.browserBlockContent;
import wc.browser.advancedSettings.filterSettings.browserBlockContentAdv;
import wc.browser.advancedSettings.filterSettings.browserBlockContentDisplay;
import wc.browser.advancedSettings.filterSettings.browserBlockContentDisplayAdv;
import wc.browser.advancedSettings.filterSettings.browserBlockContentHidden;
import wc.browser.advancedSettings.filterSettings.browserBlockExtensions;
import wc.browser.advancedSettings.filterSettings.browserBlockInstantMessaging;
import wc.browser.advancedSettings.filterSettings.browserBlockProtocols;
import wc.browser.advancedSettings.filterSettings.browserBlockProtocolsDisplay;
import wc.browser.advancedSettings.filterSettings.browserBlockProtocolsHidden;
import wc.browser.advancedSettings.filterSettings.browserBlockingMessage;
import wc.browser.advancedSettings.filterSettings.browserEditProtocols;
import wc.browser.advancedSettings.filterSettings.browserEditProtocolsDisplay;
import wc.browser.advancedSettings.filterSettings.browserEditProtocolsDisplayOld;
import wc.browser.advancedSettings.filterSettings.browserEditProtocolsHidden;
import wc.browser.advancedSettings.filterSettings.browserEditProtocolsHiddenOld;
import wc.browser.advancedSettings.filterSettings.browserEditProtocolsOld;
import wc.browser.advancedSettings.filterSettings.browserSafeSearch;
import wc.browser.advancedSettings.filterSettings.browserWebFilter;
import wc.browser.advancedSettings.gai.edit.browserAdd;
import wc.browser.advancedSettings.gai.edit.browserDelete;
import wc.browser.advancedSettings.gai.edit.browserFind;
import wc.browser.advancedSettings.gai.edit.browserMove;
import wc.browser.advancedSettings.gai.edit.browserProperties;
import wc.browser.advancedSettings.gai.importdata.browserActiveDirectoryManual;
import wc.browser.advancedSettings.gai.importdata.browserActiveDirectoryManualActivate;
import wc.browser.advancedSettings.gai.importdata.browserActiveDirectoryManualDisplay;
import wc.browser.advancedSettings.gai.importdata.browserActiveDirectoryManualHidden;
import wc.browser.advancedSettings.gai.importdata.browserActiveDirectorySchedule;
import wc.browser.advancedSettings.gai.importdata.browserTextFile;
import wc.browser.advancedSettings.languageSettings.browserLanguage;
import wc.browser.advancedSettings.proxySettings.browserAuthenticationManager;
import wc.browser.advancedSettings.proxySettings.browserAuthenticationManagerData;
import wc.browser.advancedSettings.proxySettings.browserLoginNameCaching;
import wc.browser.advancedSettings.proxySettings.browserPacFile;
import wc.browser.advancedSettings.reportSettings.browserAbuseThresholds;
import wc.browser.advancedSettings.reportSettings.browserAbuseThresholdsDisplay;
import wc.browser.advancedSettings.reportSettings.browserAbuseThresholdsHidden;
import wc.browser.advancedSettings.reportSettings.browserAdvancedOptions;
import wc.browser.advancedSettings.reportSettings.browserCustomHeader;
import wc.browser.advancedSettings.reportSettings.browserDashboard;
import wc.browser.advancedSettings.reportSettings.browserDisplayCategories;
import wc.browser.advancedSettings.reportSettings.browserDisplayCategoriesAdv;
import wc.browser.advancedSettings.reportSettings.browserDisplayCategoriesDisplay;
import wc.browser.advancedSettings.reportSettings.browserDisplayCategoriesDisplayAdv;
import wc.browser.advancedSettings.reportSettings.browserDisplayCategoriesHidden;
import wc.browser.advancedSettings.reportSettings.browserFilenameFormat;
import wc.browser.advancedSettings.reportSettings.browserInteractiveReports;
import wc.browser.advancedSettings.reportSettings.browserMaximumIDs;
import wc.browser.advancedSettings.reportSettings.browserMaximumIDsDisplay;
import wc.browser.advancedSettings.reportSettings.browserMaximumIDsHidden;
import wc.browser.advancedSettings.reportSettings.browserReportStyle;
import wc.browser.advancedSettings.reportSettings.browserVisitFilter;
import wc.browser.browserArrayError;
import wc.browser.browserNotFound;
import wc.browser.common.browserAjaxParser;
import wc.browser.common.browserArrayAjax;
import wc.browser.common.browserArrayCommunication;
import wc.browser.common.browserArrayScript;
import wc.browser.common.browserChartPrinter;
import wc.browser.common.browserCommon;
import wc.browser.common.browserGaiAjax;
import wc.browser.help.profiling.browserProfilerLoader;
import wc.browser.help.profiling.browserProfilerSend;
import wc.browser.help.systemInformation.browserChart;
import wc.browser.help.systemInformation.browserClientInformation;
import wc.browser.help.systemInformation.browserClientInformationDisplay;
import wc.browser.help.systemInformation.browserClientInformationHidden;
import wc.browser.help.systemInformation.browserControlListCache;
import wc.browser.help.systemInformation.browserFilterStatus;
import wc.browser.help.systemInformation.browserGzipCache;
import wc.browser.help.systemInformation.browserJson;
import wc.browser.help.systemInformation.browserLoggingInfo;
import wc.browser.help.systemInformation.browserProtocolBlockReport;
import wc.browser.help.systemInformation.browserProtocolStatus;
import wc.browser.help.systemInformation.browserProxyCache;
import wc.browser.help.systemInformation.browserProxyInformation;
import wc.browser.help.systemInformation.browserProxyTest;
import wc.browser.help.systemInformation.browserQuery;
import wc.browser.help.systemInformation.browserServerInformation;
import wc.browser.help.systemInformation.browserShell;
import wc.browser.help.systemInformation.browserSql;
import wc.browser.help.systemInformation.browserSqlStats;
import wc.browser.help.systemInformation.browserWarListing;
import wc.browser.help.systemInformation.browserXml;
import wc.browser.logfiles.browserDeleteSchedule;
import wc.browser.logfiles.browserDeleteSchedulePreview;
import wc.browser.logfiles.browserIndex;
import wc.browser.logfiles.browserRevalidate;
import wc.browser.logfiles.browserRevalidateDisplay;
import wc.browser.logfiles.browserRevalidateHidden;
import wc.browser.logfiles.browserSetup;
import wc.browser.logfiles.browserSetupDisplay;
import wc.browser.logfiles.browserSetupHidden;
import wc.browser.logfiles.browserViewer;
import wc.browser.logfiles.browserViewerAdv;
import wc.browser.logfiles.browserViewerDisplay;
import wc.browser.logfiles.browserViewerHidden;
import wc.browser.logfiles.dataManager.browserDatabase;
import wc.browser.logfiles.dataManager.browserSettings;
import wc.browser.logfiles.dataManager.exportData.browserManual;
import wc.browser.logfiles.dataManager.exportData.browserManualDisplay;
import wc.browser.logfiles.dataManager.exportData.browserManualHidden;
import wc.browser.logfiles.dataManager.importData.browserImportDelete;
import wc.browser.logfiles.dataManager.importData.browserImportDeleteDisplay;
import wc.browser.logfiles.dataManager.importData.browserImportDeleteHidden;
import wc.browser.logfiles.dataManager.importData.browserImportDeleteSchedule;
import wc.browser.logfiles.dataManager.importData.browserImportDeleteSchedulePreview;
import wc.browser.logfiles.dataManager.importData.browserImportManual;
import wc.browser.logfiles.dataManager.importData.browserImportManualDisplay;
import wc.browser.logfiles.dataManager.importData.browserImportManualHidden;
import wc.browser.logfiles.dataManager.importData.browserImportSchedule;
import wc.browser.logfiles.dataManager.importData.browserImportViewer;
import wc.browser.logfiles.dataManager.importData.browserImportViewerAdv;
import wc.browser.logfiles.dataManager.importData.browserImportViewerDisplay;
import wc.browser.logfiles.dataManager.importData.browserImportViewerDisplayAdv;
import wc.browser.logfiles.dataManager.importData.browserImportViewerHidden;
import wc.browser.logfiles.dataManager.importData.browserImportViewerHiddenAdv;
import wc.browser.login.browserLogin;
import wc.browser.login.browserNoRemote;
import wc.browser.login.browserResults;
import wc.browser.logout.browserLogout;
import wc.browser.reports.browserDisplay;
import wc.browser.reports.browserRequest;
import wc.browser.reports.dashboard.browserChartLoader;
import wc.browser.reports.dashboard.browserTopCategories;
import wc.browser.reports.dashboard.browserTopClassifications;
import wc.browser.reports.dashboard.browserTopDomains;
import wc.browser.reports.dashboard.browserTopGroups;
import wc.browser.reports.dashboard.browserTrendCategories;
import wc.browser.reports.dashboard.browserTrendClassifications;
import wc.browser.reports.dashboard.browserTrendGroups;
import wc.browser.reports.dashboard.browserTrendUsers;
import wc.browser.reports.manual.browserAcceptableVisits;
import wc.browser.reports.manual.browserAllUserSummary;
import wc.browser.reports.manual.browserCategoryAuditDetail;
import wc.browser.reports.manual.browserCategoryAuditSummary;
import wc.browser.reports.manual.browserCustomCategories;
import wc.browser.reports.manual.browserDeniedVisits;
import wc.browser.reports.manual.browserLegalLiability;
import wc.browser.reports.manual.browserNetworkInformation;
import wc.browser.reports.manual.browserNeutralVisits;
import wc.browser.reports.manual.browserReportLoader;
import wc.browser.reports.manual.browserSiteAnalysis;
import wc.browser.reports.manual.browserSiteAnalysisBandwidth;
import wc.browser.reports.manual.browserSiteAuditDetail;
import wc.browser.reports.manual.browserSubmit;
import wc.browser.reports.manual.browserTestRequest;
import wc.browser.reports.manual.browserTopBandwidthSites;
import wc.browser.reports.manual.browserTopNonCategorized;
import wc.browser.reports.manual.browserTopUsers;
import wc.browser.reports.manual.browserTopWebSites;
import wc.browser.reports.manual.browserUnacceptableVisits;
import wc.browser.reports.manual.browserUserAuditDetail;
import wc.browser.reports.manual.browserUserAuditSummary;
import wc.browser.reports.manual.browserWaitForReport;
import wc.browser.reports.policy.browserCategoryClassification;
import wc.browser.reports.policy.browserGroupsAndIDs;
import wc.browser.reports.policy.browserGroupsAndIDsAdvanced;
import wc.browser.reports.policy.browserType;
import wc.browser.reports.realtime.browserSetupFirewall;
import wc.browser.reports.realtime.browserSetupFirewallDisplay;
import wc.browser.reports.realtime.browserSetupFirewallHidden;
import wc.browser.reports.realtime.browserSetupProxy;
import wc.browser.reports.realtime.browserSetupProxyDisplay;
import wc.browser.reports.realtime.browserSetupProxyHidden;
import wc.browser.reports.realtime.browserViewerFirewall;
import wc.browser.reports.realtime.browserViewerFirewallDisplay;
import wc.browser.reports.realtime.browserViewerFirewallHidden;
import wc.browser.reports.realtime.browserViewerProxy;
import wc.browser.reports.realtime.browserViewerProxyDisplay;
import wc.browser.reports.realtime.browserViewerProxyHidden;
import wc.browser.reports.schedule.modify.browserRunNow;
import wc.browser.reports.viewer.browserRequestDisplay;
import wc.browser.reports.viewer.browserRequestHidden;
import wc.browser.setup.browserActiveDirectory;
import wc.browser.setup.browserArray;
import wc.browser.setup.browserArrayHelp;
import wc.browser.setup.browserBridging;
import wc.browser.setup.browserConfiguration;
import wc.browser.setup.browserDhcp;
import wc.browser.setup.browserDownloadSettings;
import wc.browser.setup.browserDownloadSettingsAdv;
import wc.browser.setup.browserDownloadSettingsTest;
import wc.browser.setup.browserDownloadSettingsTestDisplay;
import wc.browser.setup.browserDownloadSettingsTestHidden;
import wc.browser.setup.browserEmail;
import wc.browser.setup.browserEmailAdv;
import wc.browser.setup.browserFiltering;
import wc.browser.setup.browserLicense;
import wc.browser.setup.browserMemory;
import wc.browser.setup.browserMemoryResults;
import wc.browser.setup.browserProxy;
import wc.browser.setup.browserProxyAdv;
import wc.browser.setup.browserSecureBrowser;
import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;
import wc.utils.array.arrayData;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.wfw.wfwHttpHeaders;

/** loads browser pages and builds the responses for them.
 */
public final class PageLoader
{
   /** module name */
   private final static String sourceName = "browserPageLoader";
   /** page mappings */
   private static HashMap pathTable;
   /** etag for images */
   private static String etag = null;

   /**
    * Runs once, when the class is first used, so the table is complete before any request reaches
    * loadPage. Each entry stores the Class of a throwaway instance made with the page's
    * no-argument constructor. That means every mapped page class needs a no-argument constructor
    * for this table as well as the constructor taking the application that instantiatePage looks
    * up. A constructor that throws here makes class initialization fail with
    * ExceptionInInitializerError, and later uses of PageLoader then get NoClassDefFoundError. The
    * table is written only in this block, and class initialization makes those writes visible to
    * every request thread that reads it later.
    */
   static
   {
      // Started before the first put so that the pmed line at the end of the block measures the
      // whole table build, including the construction of one instance of every page class.
      RequestTimer timer = new RequestTimer();

      //maintain a hashmap reflecting page paths to objects
      pathTable = new HashMap();
      //login
      pathTable.put ( "/"                      , (new browserLogin()       ).getClass());
      // browserResults answers this key and also the systemstatus and samplereports keys in the
      // help section, so a change to that class shows up on all three screens. Lookups are exact
      // HashMap matches, so "/login/results" without "index.html" is a different key and falls
      // through to browserNotFound in buildPageBytes.
      pathTable.put ( "/login/results/index.html", (new browserResults()     ).getClass());

      //logfiles
      pathTable.put ( "/logfiles/index.html"                                , (new browserIndex()).getClass());
      // The logfiles entries show a pattern used throughout the table: a main index.html, separate
      // display and hidden paths under it, and sometimes an adv.html variant. Each has its own key
      // and usually its own class, so a new sub-screen must be registered here explicitly. No
      // prefix or directory matching happens anywhere in the lookup.
      pathTable.put ( "/logfiles/setup/index.html"                          , (new browserSetup()).getClass());
      pathTable.put ( "/logfiles/setup/display/index.html"                  , (new browserSetupDisplay()).getClass());
      pathTable.put ( "/logfiles/setup/hidden/index.html"                   , (new browserSetupHidden()).getClass());
      pathTable.put ( "/logfiles/viewer/index.html"                         , (new browserViewer()).getClass());
      pathTable.put ( "/logfiles/viewer/display/index.html"                 , (new browserViewerDisplay()).getClass());
      pathTable.put ( "/logfiles/viewer/hidden/index.html"                  , (new browserViewerHidden()).getClass());
      pathTable.put ( "/logfiles/viewer/adv.html"                           , (new browserViewerAdv()).getClass());
      pathTable.put ( "/logfiles/delete/schedule/index.html"                , (new browserDeleteSchedule()).getClass());
      pathTable.put ( "/logfiles/delete/schedule/preview/index.html"        , (new browserDeleteSchedulePreview()).getClass());
      pathTable.put ( "/logfiles/revalidate/index.html"                     , (new browserRevalidate()).getClass());
      pathTable.put ( "/logfiles/revalidate/display/index.html"             , (new browserRevalidateDisplay()).getClass());
      pathTable.put ( "/logfiles/revalidate/hidden/index.html"              , (new browserRevalidateHidden()).getClass());
      
      //  - logfiles (datamanager)
      pathTable.put ( "/logfiles/datamanager/index.html"                      , (new wc.browser.logfiles.dataManager.browserIndex()).getClass());
      // Several packages each declare classes with the same simple names, such as browserIndex,
      // browserSetup and browserManual. The unqualified browserIndex and browserSetup two entries
      // above resolve to the wc.browser.logfiles imports, while this entry and the datamanager
      // index above name the dataManager classes in full. The fully qualified name alone decides
      // which class a path reaches.
      pathTable.put ( "/logfiles/datamanager/setup/index.html"                , (new wc.browser.logfiles.dataManager.browserSetup()).getClass());
      pathTable.put ( "/logfiles/datamanager/database/index.html"             , (new browserDatabase()).getClass());
      pathTable.put ( "/logfiles/datamanager/settings/index.html"             , (new browserSettings()).getClass());
      // importData.browserIndex is also written in full because the import list brings in only the
      // logfiles browserIndex. An added import of another browserIndex would make the unqualified
      // uses ambiguous and stop compilation rather than silently redirecting these keys.
      pathTable.put ( "/logfiles/datamanager/importdata/index.html"           , (new wc.browser.logfiles.dataManager.importData.browserIndex()).getClass());
      pathTable.put ( "/logfiles/datamanager/importdata/manual/index.html"    , (new browserImportManual()).getClass());
      pathTable.put ( "/logfiles/datamanager/importdata/manual/display/index.html" , (new browserImportManualDisplay()).getClass());
      pathTable.put ( "/logfiles/datamanager/importdata/manual/hidden/index.html"  , (new browserImportManualHidden()).getClass());
      pathTable.put ( "/logfiles/datamanager/importdata/delete/index.html"    , (new browserImportDelete()).getClass());
      pathTable.put ( "/logfiles/datamanager/importdata/delete/display/index.html"  , (new browserImportDeleteDisplay()).getClass());
      pathTable.put ( "/logfiles/datamanager/importdata/delete/hidden/index.html"   , (new browserImportDeleteHidden()) .getClass());
      pathTable.put ( "/logfiles/datamanager/importdata/delete/schedule/index.html" , (new browserImportDeleteSchedule()).getClass());
      pathTable.put ( "/logfiles/datamanager/importdata/delete/schedule/preview/index.html"  ,(new browserImportDeleteSchedulePreview()).getClass());
      pathTable.put ( "/logfiles/datamanager/importdata/schedule/index.html"  , (new browserImportSchedule()).getClass());
      pathTable.put ( "/logfiles/datamanager/importdata/viewer/index.html"    , (new browserImportViewer()).getClass());
      pathTable.put ( "/logfiles/datamanager/importdata/viewer/display/index.html"   , (new browserImportViewerDisplay()).getClass());
      pathTable.put ( "/logfiles/datamanager/importdata/viewer/hidden/index.html"    , (new browserImportViewerHidden()).getClass());
      pathTable.put ( "/logfiles/datamanager/importdata/viewer/adv.html"             , (new browserImportViewerAdv()).getClass());
      pathTable.put ( "/logfiles/datamanager/importdata/viewer/display/adv.html"     , (new browserImportViewerDisplayAdv()).getClass());
      pathTable.put ( "/logfiles/datamanager/importdata/viewer/hidden/adv.html"      , (new browserImportViewerHiddenAdv()).getClass());
      // The unqualified browserManual here is the exportData class from the imports. The URL
      // list's manual download page uses a different class with the same simple name, written in
      // full further down.
      pathTable.put ( "/logfiles/datamanager/exportdata/manual/index.html"    , (new browserManual()).getClass());
      pathTable.put ( "/logfiles/datamanager/exportdata/manual/display/index.html"   , (new browserManualDisplay()).getClass());
      pathTable.put ( "/logfiles/datamanager/exportdata/manual/hidden/index.html"    , (new browserManualHidden()).getClass());

      //setup
      pathTable.put ( "/setup/index.html"      , (new wc.browser.setup.browserIndex()).getClass());
      // Setup entries. The adv.html keys for proxy, email and downloadsettings are distinct exact
      // strings, so each advanced screen is reached only by requesting that exact path and has its
      // own class.
      pathTable.put ( "/setup/proxy/index.html"         , (new browserProxy()).getClass());
      pathTable.put ( "/setup/proxy/adv.html"           , (new browserProxyAdv()).getClass());
      pathTable.put ( "/setup/email/index.html"         , (new browserEmail()).getClass());
      pathTable.put ( "/setup/email/adv.html"           , (new browserEmailAdv()).getClass());
      pathTable.put ( "/setup/license/index.html"       , (new browserLicense()).getClass());
      // The help path under setup maps to the same browserLicense class as the license path, so
      // both keys render whatever browserLicense produces for the current request.
      pathTable.put ( "/setup/help/index.html"          , (new browserLicense()).getClass());
      pathTable.put ( "/setup/memory/index.html"        , (new browserMemory()).getClass());
      // This class has no import and comes from the logfiles package although its key sits under
      // setup. The fully qualified name is what ties the two together.
      pathTable.put ( "/setup/logger/index.html"        , (new wc.browser.logfiles.browserLoggerRemote()).getClass()); // the menu's Setup - Logger screen
      // The results page and its display and hidden paths all map to browserMemoryResults, so one
      // class answers three keys, and any difference between the three must come from the request
      // itself.
      pathTable.put ( "/setup/memory/results/index.html"          , (new browserMemoryResults()).getClass());
      pathTable.put ( "/setup/memory/results/display/index.html"  , (new browserMemoryResults()).getClass());
      pathTable.put ( "/setup/memory/results/hidden/index.html"   , (new browserMemoryResults()).getClass());
      pathTable.put ( "/setup/filtering/index.html"     , (new browserFiltering()).getClass());
      pathTable.put ( "/setup/securebrowser/index.html" , (new browserSecureBrowser()).getClass());
      pathTable.put ( "/setup/network/index.html"       , (new browserConfiguration()).getClass());
      pathTable.put ( "/setup/dhcpserver/index.html"    , (new browserDhcp()).getClass());
      pathTable.put ( "/setup/bridging/index.html"      , (new browserBridging()).getClass());
      pathTable.put ( "/setup/activedirectory/index.html",(new browserActiveDirectory()).getClass());
      pathTable.put ( "/setup/array/index.html"         , (new browserArray()).getClass());
      pathTable.put ( "/setup/array/help/index.html"    , (new browserArrayHelp()).getClass());
      // browserArrayError is also the class that buildPageBytes substitutes for the requested page
      // on a POST when the array reports an error. This key lets the same screen be opened
      // directly.
      pathTable.put ( "/setup/array/status/index.html"  , (new browserArrayError()).getClass());
      pathTable.put ( "/setup/downloadsettings/index.html"        , (new browserDownloadSettings()).getClass());
      pathTable.put ( "/setup/downloadsettings/adv.html"          , (new browserDownloadSettingsAdv()).getClass());
      // Like the other display and hidden pairs, the test page's two sub-paths each get their own
      // class rather than sharing the test page's class.
      pathTable.put ( "/setup/downloadsettings/test/index.html"   , (new browserDownloadSettingsTest()).getClass());
      pathTable.put ( "/setup/downloadsettings/test/display/index.html" , (new browserDownloadSettingsTestDisplay()).getClass());
      pathTable.put ( "/setup/downloadsettings/test/hidden/index.html"  , (new browserDownloadSettingsTestHidden()).getClass());

      //logout
      pathTable.put ( "/logout/index.html"     , (new browserLogout())     .getClass());


      //notfound
      pathTable.put ( "/notfound/index.html"   , (new browserNotFound())   .getClass());

      //error
      pathTable.put ( "/error/index.html"      , (new BrowserErrorScreen())    .getClass());

      //advanced settings
      pathTable.put ( "/advancedsettings/groupsandids/index.html",(new wc.browser.advancedSettings.gai.browserIndex()).getClass());
      // The groups-and-IDs import pages use importdata's browserIndex and browserSetup written in
      // full. The activedirectory index key maps to importdata.browserIndex, not to a class named
      // after activedirectory.
      pathTable.put ( "/advancedsettings/groupsandids/import/activedirectory/index.html",(new wc.browser.advancedSettings.gai.importdata.browserIndex()).getClass());
      pathTable.put ( "/advancedsettings/groupsandids/import/setup/index.html",(new wc.browser.advancedSettings.gai.importdata.browserSetup()).getClass());
      pathTable.put ( "/advancedsettings/groupsandids/import/activedirectory/manualactivate/index.html",(new browserActiveDirectoryManualActivate()).getClass());
      pathTable.put ( "/advancedsettings/groupsandids/import/activedirectory/manual/index.html",(new browserActiveDirectoryManual()).getClass());
      pathTable.put ( "/advancedsettings/groupsandids/import/activedirectory/manual/display/index.html",(new browserActiveDirectoryManualDisplay()).getClass());
      pathTable.put ( "/advancedsettings/groupsandids/import/activedirectory/manual/hidden/index.html",(new browserActiveDirectoryManualHidden()).getClass());
      pathTable.put ( "/advancedsettings/groupsandids/import/activedirectory/schedule/index.html",(new browserActiveDirectorySchedule()).getClass());
      pathTable.put ( "/advancedsettings/groupsandids/import/textfile/index.html",(new browserTextFile()).getClass());
      pathTable.put ( "/advancedsettings/languagesettings/language/index.html",(new browserLanguage()).getClass());
      // The category setup, filter settings, report settings and proxy settings sections each have
      // an index key that names its package's browserIndex in full.
      pathTable.put ( "/advancedsettings/categorysetup/index.html",(new wc.browser.advancedSettings.categorySetup.browserIndex()).getClass());
      pathTable.put ( "/advancedsettings/categorysetup/namecustom/index.html",(new browserNameCustom()).getClass());
      pathTable.put ( "/advancedsettings/categorysetup/namecustom/adv.html",(new browserNameCustomAdv()).getClass());
      pathTable.put ( "/advancedsettings/categorysetup/classification/index.html",(new browserClassification()).getClass());
      pathTable.put ( "/advancedsettings/categorysetup/editurls/index.html",(new browserEditUrls()).getClass());
      pathTable.put ( "/advancedsettings/categorysetup/editurls/display/index.html",(new browserEditUrlsDisplay()).getClass());
      pathTable.put ( "/advancedsettings/categorysetup/editurls/hidden/index.html",(new browserEditUrlsHidden()).getClass());
      pathTable.put ( "/advancedsettings/categorysetup/checkurl/index.html",(new browserCheckUrl()).getClass());
      pathTable.put ( "/advancedsettings/categorysetup/excludeurls/index.html",(new browserExcludeUrls()).getClass());
      pathTable.put ( "/advancedsettings/categorysetup/excludeurls/display/index.html",(new browserExcludeUrlsDisplay()).getClass());
      pathTable.put ( "/advancedsettings/categorysetup/excludeurls/hidden/index.html",(new browserExcludeUrlsHidden()).getClass());
      pathTable.put ( "/advancedsettings/categorysetup/descriptions/index.html",(new browserDescriptions()).getClass());
      // The descriptions adv.html key reuses browserDescriptions rather than a separate advanced
      // class, unlike the namecustom pair just above.
      pathTable.put ( "/advancedsettings/categorysetup/descriptions/adv.html",(new browserDescriptions()).getClass());
      pathTable.put ( "/advancedsettings/filtersettings/index.html",(new wc.browser.advancedSettings.filterSettings.browserIndex()).getClass());
      // Web categories have index, display, hidden, adv and display/adv keys, each on its own
      // class. Only the keys listed here exist, so other combinations of these segments get
      // browserNotFound.
      pathTable.put ( "/advancedsettings/filtersettings/blockwebcategories/index.html",(new browserBlockCategories()).getClass());
      pathTable.put ( "/advancedsettings/filtersettings/blockwebcategories/display/index.html",(new browserBlockCategoriesDisplay()).getClass());
      pathTable.put ( "/advancedsettings/filtersettings/blockwebcategories/hidden/index.html",(new browserBlockCategoriesHidden()).getClass());
      pathTable.put ( "/advancedsettings/filtersettings/blockwebcategories/adv.html",(new browserBlockCategoriesAdv()).getClass());
      pathTable.put ( "/advancedsettings/filtersettings/blockwebcategories/display/adv.html",(new browserBlockCategoriesDisplayAdv()).getClass());
      pathTable.put ( "/advancedsettings/filtersettings/blockextensions/index.html",(new browserBlockExtensions()).getClass());
      pathTable.put ( "/advancedsettings/filtersettings/blockwebcontent/index.html",(new browserBlockContent()).getClass());
      pathTable.put ( "/advancedsettings/filtersettings/blockwebcontent/display/index.html",(new browserBlockContentDisplay()).getClass());
      pathTable.put ( "/advancedsettings/filtersettings/blockwebcontent/hidden/index.html",(new browserBlockContentHidden()).getClass());
      pathTable.put ( "/advancedsettings/filtersettings/blockwebcontent/adv.html",(new browserBlockContentAdv()).getClass());
      pathTable.put ( "/advancedsettings/filtersettings/blockwebcontent/display/adv.html",(new browserBlockContentDisplayAdv()).getClass());
      pathTable.put ( "/advancedsettings/filtersettings/blockingmessage/index.html",(new browserBlockingMessage()).getClass());
      pathTable.put ( "/advancedsettings/filtersettings/blockinstantmessage/index.html",(new browserBlockInstantMessaging()).getClass());
      pathTable.put ( "/advancedsettings/filtersettings/webfilter/index.html",(new browserWebFilter()).getClass());
      pathTable.put ( "/advancedsettings/filtersettings/safesearch/index.html",(new browserSafeSearch()).getClass());
      pathTable.put ( "/advancedsettings/filtersettings/blockprotocols/index.html",(new browserBlockProtocols()).getClass());
      pathTable.put ( "/advancedsettings/filtersettings/blockprotocols/hidden/index.html",(new browserBlockProtocolsHidden()).getClass());
      pathTable.put ( "/advancedsettings/filtersettings/blockprotocols/display/index.html",(new browserBlockProtocolsDisplay()).getClass());
      pathTable.put ( "/advancedsettings/filtersettings/editprotocols/index.html",(new browserEditProtocols()).getClass());
      pathTable.put ( "/advancedsettings/filtersettings/editprotocols/hidden/index.html",(new browserEditProtocolsHidden()).getClass());
      pathTable.put ( "/advancedsettings/filtersettings/editprotocols/display/index.html",(new browserEditProtocolsDisplay()).getClass());
      // The old.html keys sit beside the index.html keys for editprotocols and map to their own
      // classes ending in Old, so both variants are reachable at the same time.
      pathTable.put ( "/advancedsettings/filtersettings/editprotocols/old.html",(new browserEditProtocolsOld()).getClass());
      pathTable.put ( "/advancedsettings/filtersettings/editprotocols/hidden/old.html",(new browserEditProtocolsHiddenOld()).getClass());
      pathTable.put ( "/advancedsettings/filtersettings/editprotocols/display/old.html",(new browserEditProtocolsDisplayOld()).getClass());
      // The unqualified browserDelete is the gai.edit class from the imports. The access account
      // and firewall delete pages below name their own browserDelete classes in full.
      pathTable.put ( "/advancedsettings/groupsandids/edit/add/index.html",(new browserAdd()).getClass());
      pathTable.put ( "/advancedsettings/groupsandids/edit/delete/index.html",(new browserDelete()).getClass());
      pathTable.put ( "/advancedsettings/groupsandids/edit/move/index.html",(new browserMove()).getClass());
      pathTable.put ( "/advancedsettings/groupsandids/edit/properties/index.html",(new browserProperties()).getClass());
      pathTable.put ( "/advancedsettings/groupsandids/edit/find/index.html",(new browserFind()).getClass());
      // The reportSettings browserDashboard imported for the dashboard key below is a different
      // class from the reports.dashboard browserDashboard that the reports section names in full.
      pathTable.put ( "/advancedsettings/reportsettings/index.html",(new wc.browser.advancedSettings.reportSettings.browserIndex()).getClass());
      pathTable.put ( "/advancedsettings/reportsettings/advancedoptions/index.html",(new browserAdvancedOptions()).getClass());
      pathTable.put ( "/advancedsettings/reportsettings/dashboard/index.html",(new browserDashboard()).getClass());
      pathTable.put ( "/advancedsettings/reportsettings/customheader/index.html",(new browserCustomHeader()).getClass());
      pathTable.put ( "/advancedsettings/reportsettings/reportstyle/index.html",(new browserReportStyle()).getClass());
      pathTable.put ( "/advancedsettings/reportsettings/filenameformat/index.html",(new browserFilenameFormat()).getClass());
      pathTable.put ( "/advancedsettings/reportsettings/displaycategories/index.html",(new browserDisplayCategories()).getClass());
      pathTable.put ( "/advancedsettings/reportsettings/displaycategories/display/index.html",(new browserDisplayCategoriesDisplay()).getClass());
      pathTable.put ( "/advancedsettings/reportsettings/displaycategories/hidden/index.html",(new browserDisplayCategoriesHidden()).getClass());
      pathTable.put ( "/advancedsettings/reportsettings/displaycategories/adv.html",(new browserDisplayCategoriesAdv()).getClass());
      pathTable.put ( "/advancedsettings/reportsettings/displaycategories/display/adv.html",(new browserDisplayCategoriesDisplayAdv()).getClass());
      pathTable.put ( "/advancedsettings/reportsettings/maximumids/index.html",(new browserMaximumIDs()).getClass());
      pathTable.put ( "/advancedsettings/reportsettings/maximumids/display/index.html",(new browserMaximumIDsDisplay()).getClass());
      pathTable.put ( "/advancedsettings/reportsettings/maximumids/hidden/index.html",(new browserMaximumIDsHidden()).getClass());
      pathTable.put ( "/advancedsettings/reportsettings/abusethresholds/index.html",(new browserAbuseThresholds()).getClass());
      pathTable.put ( "/advancedsettings/reportsettings/abusethresholds/display/index.html",(new browserAbuseThresholdsDisplay()).getClass());
      pathTable.put ( "/advancedsettings/reportsettings/abusethresholds/hidden/index.html",(new browserAbuseThresholdsHidden()).getClass());
      pathTable.put ( "/advancedsettings/reportsettings/visitfilter/index.html",(new browserVisitFilter()).getClass());
      pathTable.put ( "/advancedsettings/reportsettings/interactivereports/index.html",(new browserInteractiveReports()).getClass());
      pathTable.put ( "/advancedsettings/proxysettings/index.html",(new wc.browser.advancedSettings.proxySettings.browserIndex()).getClass());
      pathTable.put ( "/advancedsettings/proxysettings/pacfile/index.html",(new browserPacFile()).getClass());
      pathTable.put ( "/advancedsettings/proxysettings/loginnamecaching/index.html",(new browserLoginNameCaching()).getClass());
      pathTable.put ( "/advancedsettings/proxysettings/authenticationmanager/index.html",(new browserAuthenticationManager()).getClass());
      // data.html under authenticationmanager is a separate key and class from its index.html, in
      // keeping with the table's one-class-per-key style.
      pathTable.put ( "/advancedsettings/proxysettings/authenticationmanager/data.html",(new browserAuthenticationManagerData()).getClass());

      //administration
      pathTable.put ( "/administration/accessaccounts/index.html",(new wc.browser.administration.accessAccounts.browserIndex()).getClass());
      // The unqualified browserCreate and browserModify are the accessAccounts classes from the
      // imports. The firewall create and modify pages further down use same-named classes written
      // with their firewall package.
      pathTable.put ( "/administration/accessaccounts/create/index.html",(new browserCreate()).getClass());
      pathTable.put ( "/administration/accessaccounts/modify/index.html",(new browserModify()).getClass());
      pathTable.put ( "/administration/accessaccounts/delete/index.html",(new wc.browser.administration.accessAccounts.browserDelete()).getClass());
      pathTable.put ( "/administration/accessaccounts/accounts/index.html",(new browserAccountsReport()).getClass());
      pathTable.put ( "/administration/accessaccounts/currentsessions/index.html",(new browserCurrentSessions()).getClass());
      // The job queue viewer is keyed under jobqueue/jobqueue, with display and hidden paths below
      // it. The information page is keyed directly under jobqueue.
      pathTable.put ( "/administration/jobqueue/jobqueue/index.html",(new browserJobQueueViewer()).getClass());
      pathTable.put ( "/administration/jobqueue/information/index.html",(new browserInformation()).getClass());
      pathTable.put ( "/administration/jobqueue/jobqueue/display/index.html",(new browserJobQueueViewerDisplay()).getClass());
      pathTable.put ( "/administration/jobqueue/jobqueue/hidden/index.html",(new browserJobQueueViewerHidden()).getClass());
      pathTable.put ( "/administration/jobqueue/cfg/index.html",(new browserJobQueueCfg()).getClass());
      pathTable.put ( "/administration/jobqueue/jobqueueaddition/index.html",(new browserJobQueueAdd()).getClass());
      pathTable.put ( "/administration/jobqueue/jobqueueerror/index.html",(new browserJobQueueError()).getClass());
      pathTable.put ( "/administration/urllist/index.html",(new wc.browser.administration.urlList.browserIndex()).getClass());
      // This is the urlList browserManual, named in full so that it does not resolve to the
      // exportData browserManual imported above.
      pathTable.put ( "/administration/urllist/download/manual/index.html",(new wc.browser.administration.urlList.browserManual()).getClass());
      pathTable.put ( "/administration/urllist/download/schedule/index.html",(new browserSchedule()).getClass());
      // updatedisplay and updatedata both map to browserDownloadNow. The product update and manual
      // report progress entries use the same pairing with one class behind two keys.
      pathTable.put ( "/administration/urllist/download/updatedisplay/index.html",(new browserDownloadNow()).getClass());
      pathTable.put ( "/administration/urllist/download/updatedata/index.html",(new browserDownloadNow()).getClass());
      pathTable.put ( "/administration/urllist/standardlist/index.html",(new browserStandardList()).getClass());
      pathTable.put ( "/administration/urllist/supplementallist/index.html",(new browserSupplementalList()).getClass());
      pathTable.put ( "/administration/urllist/listsreport/index.html",(new browserListsReport()).getClass());
      pathTable.put ( "/administration/restartorshutdown/index.html",(new browserShutdown()).getClass());
      pathTable.put ( "/administration/firewall/index.html",(new wc.browser.administration.firewall.browserIndex()).getClass());
      pathTable.put ( "/administration/firewall/create/index.html",(new wc.browser.administration.firewall.browserCreate()).getClass());
      pathTable.put ( "/administration/firewall/modify/index.html",(new wc.browser.administration.firewall.browserModify()).getClass());
      pathTable.put ( "/administration/firewall/delete/index.html",(new wc.browser.administration.firewall.browserDelete()).getClass());
      pathTable.put ( "/administration/firewall/natsingle/index.html",(new browserNatSingle()).getClass());
      pathTable.put ( "/administration/firewall/natrange/index.html",(new browserNatRange()).getClass());
      pathTable.put ( "/administration/firewall/natall/index.html",(new browserNatAll()).getClass());
      pathTable.put ( "/administration/firewall/forwardsingle/index.html",(new browserForwardSingle()).getClass());
      pathTable.put ( "/administration/firewall/forwardrange/index.html",(new browserForwardRange()).getClass());
      pathTable.put ( "/administration/firewall/forwardall/index.html",(new browserForwardAll()).getClass());
      pathTable.put ( "/administration/firewall/restore/index.html",(new browserRestore()).getClass());
      // productUpdate's browserIndex is written in full. The display, hidden and adv variants
      // below use unqualified names that resolve only to productUpdate imports.
      pathTable.put ( "/administration/productupdate/index.html",(new wc.browser.administration.productUpdate.browserIndex()).getClass());
      pathTable.put ( "/administration/productupdate/display/index.html",(new browserIndexDisplay()).getClass());
      pathTable.put ( "/administration/productupdate/hidden/index.html",(new browserIndexHidden()).getClass());
      pathTable.put ( "/administration/productupdate/updatedisplay/index.html",(new browserProductUpdateNow()).getClass());
      pathTable.put ( "/administration/productupdate/updatedata/index.html",(new browserProductUpdateNow()).getClass());
      pathTable.put ( "/administration/productupdate/adv.html",(new browserIndexAdv()).getClass());
      pathTable.put ( "/administration/productupdate/display/adv.html",(new browserIndexDisplayAdv()).getClass());
      pathTable.put ( "/administration/productupdate/hidden/adv.html",(new browserIndexHiddenAdv()).getClass());
      pathTable.put ( "/administration/productnews/index.html",(new wc.browser.administration.productNews.browserIndex()).getClass());
      pathTable.put ( "/administration/productnews/setup/index.html",(new wc.browser.administration.productNews.browserSetup()).getClass());
      pathTable.put ( "/administration/productnews/viewer/index.html",(new wc.browser.administration.productNews.browserViewer()).getClass());
      pathTable.put ( "/administration/productnews/viewerdetail/index.html",(new browserViewerDetail()).getClass());
      // The client, xml and restore administration pages have no imports and are named in full.
      pathTable.put ( "/administration/client/index.html",(new wc.browser.administration.client.browserIndex()).getClass());
      pathTable.put ( "/administration/xml/index.html",(new wc.browser.administration.xml.browserIndex()).getClass());
      pathTable.put ( "/administration/restore/index.html",(new wc.browser.administration.restore.browserIndex()).getClass());
      pathTable.put ( "/administration/restore/results/index.html",(new wc.browser.administration.restore.browserResults()).getClass());
      // The restore results page and its display and hidden paths share one class, like the memory
      // results entries in setup.
      pathTable.put ( "/administration/restore/results/display/index.html",(new wc.browser.administration.restore.browserResults()).getClass());
      pathTable.put ( "/administration/restore/results/hidden/index.html",(new wc.browser.administration.restore.browserResults()).getClass());
      pathTable.put ( "/administration/restore/confirmation/index.html",(new wc.browser.administration.restore.browserConfirmation()).getClass());

      //reports
      pathTable.put ( "/reports/manual/index.html",(new wc.browser.reports.manual.browserIndex()).getClass());
      // Keys without a file suffix, such as this one, match exactly as written. buildResponse
      // finds none of its suffixes or the /ajax prefix in them, so they are sent as HTML.
      pathTable.put ( "/reports/manual/request",(new browserRequest()).getClass());
      pathTable.put ( "/reports/manual/display",(new browserDisplay()).getClass());
      // browserRequest answers this key, the manual request key, and the request keys under
      // schedule create and modify, four keys in all. browserDisplay likewise answers three
      // display keys.
      pathTable.put ( "/reports/hidden/index.html",(new browserRequest()).getClass());
      pathTable.put ( "/reports/manual/acceptablevisits/index.html",(new browserAcceptableVisits()).getClass());
      pathTable.put ( "/reports/manual/allusersummary/index.html",(new browserAllUserSummary()).getClass());
      pathTable.put ( "/reports/manual/categoryauditdetail/index.html",(new browserCategoryAuditDetail()).getClass());
      pathTable.put ( "/reports/manual/categoryauditsummary/index.html",(new browserCategoryAuditSummary()).getClass());
      pathTable.put ( "/reports/manual/customcategories/index.html",(new browserCustomCategories()).getClass());
      pathTable.put ( "/reports/manual/deniedvisits/index.html",(new browserDeniedVisits()).getClass());
      pathTable.put ( "/reports/manual/legalliability/index.html",(new browserLegalLiability()).getClass());
      pathTable.put ( "/reports/manual/networkinformation/index.html",(new browserNetworkInformation()).getClass());
      pathTable.put ( "/reports/manual/neutralvisits/index.html",(new browserNeutralVisits()).getClass());
      pathTable.put ( "/reports/manual/siteanalysis/index.html",(new browserSiteAnalysis()).getClass());
      pathTable.put ( "/reports/manual/siteanalysisbandwidth/index.html",(new browserSiteAnalysisBandwidth()).getClass());
      pathTable.put ( "/reports/manual/siteauditdetail/index.html",(new browserSiteAuditDetail()).getClass());
      pathTable.put ( "/reports/manual/topnoncategorizedsites/index.html",(new browserTopNonCategorized()).getClass());
      pathTable.put ( "/reports/manual/topusers/index.html",(new browserTopUsers()).getClass());
      pathTable.put ( "/reports/manual/topbandwidthsites/index.html",(new browserTopBandwidthSites()).getClass());
      pathTable.put ( "/reports/manual/topwebsites/index.html",(new browserTopWebSites()).getClass());
      pathTable.put ( "/reports/manual/unacceptablevisits/index.html",(new browserUnacceptableVisits()).getClass());
      pathTable.put ( "/reports/manual/userauditdetail/index.html",(new browserUserAuditDetail()).getClass());
      pathTable.put ( "/reports/manual/userauditsummary/index.html",(new browserUserAuditSummary()).getClass());
      pathTable.put ( "/reports/manual/testrequest/index.html",(new browserTestRequest()).getClass());
      // Both progress keys map to browserSubmit, the same one-class-for-display-and-data pairing
      // used by the download and product update entries.
      pathTable.put ( "/reports/manual/progress/updatedisplay/index.html",(new browserSubmit()).getClass());
      pathTable.put ( "/reports/manual/progress/updatedata/index.html",(new browserSubmit()).getClass());
      pathTable.put ( "/reports/manual/waitforreport/index.html",(new browserWaitForReport()).getClass());
      // reportloader is another suffix-less exact key and so gets an HTML response from
      // buildResponse.
      pathTable.put ( "/reports/manual/reportloader",(new browserReportLoader()).getClass());
      // The schedule create and modify sections repeat the manual report list with classes from
      // their own packages, all written in full. Their display and request keys reuse the manual
      // report browserDisplay and browserRequest.
      pathTable.put ( "/reports/schedule/create/index.html",(new wc.browser.reports.schedule.create.browserIndex()).getClass());
      pathTable.put ( "/reports/schedule/create/display",(new browserDisplay()).getClass());
      pathTable.put ( "/reports/schedule/create/request",(new browserRequest()).getClass());
      pathTable.put ( "/reports/schedule/create/acceptablevisits/index.html",(new wc.browser.reports.schedule.create.browserAcceptableVisits()).getClass());
      pathTable.put ( "/reports/schedule/create/allusersummary/index.html",(new wc.browser.reports.schedule.create.browserAllUserSummary()).getClass());
      pathTable.put ( "/reports/schedule/create/categoryauditdetail/index.html",(new wc.browser.reports.schedule.create.browserCategoryAuditDetail()).getClass());
      pathTable.put ( "/reports/schedule/create/categoryauditsummary/index.html",(new wc.browser.reports.schedule.create.browserCategoryAuditSummary()).getClass());
      pathTable.put ( "/reports/schedule/create/customcategories/index.html",(new wc.browser.reports.schedule.create.browserCustomCategories()).getClass());
      pathTable.put ( "/reports/schedule/create/deniedvisits/index.html",(new wc.browser.reports.schedule.create.browserDeniedVisits()).getClass());
      pathTable.put ( "/reports/schedule/create/legalliability/index.html",(new wc.browser.reports.schedule.create.browserLegalLiability()).getClass());
      pathTable.put ( "/reports/schedule/create/networkinformation/index.html",(new wc.browser.reports.schedule.create.browserNetworkInformation()).getClass());
      pathTable.put ( "/reports/schedule/create/neutralvisits/index.html",(new wc.browser.reports.schedule.create.browserNeutralVisits()).getClass());
      pathTable.put ( "/reports/schedule/create/siteanalysis/index.html",(new wc.browser.reports.schedule.create.browserSiteAnalysis()).getClass());
      pathTable.put ( "/reports/schedule/create/siteanalysisbandwidth/index.html",(new wc.browser.reports.schedule.create.browserSiteAnalysisBandwidth()).getClass());
      pathTable.put ( "/reports/schedule/create/siteauditdetail/index.html",(new wc.browser.reports.schedule.create.browserSiteAuditDetail()).getClass());
      pathTable.put ( "/reports/schedule/create/topnoncategorizedsites/index.html",(new wc.browser.reports.schedule.create.browserTopNonCategorized()).getClass());
      pathTable.put ( "/reports/schedule/create/topusers/index.html",(new wc.browser.reports.schedule.create.browserTopUsers()).getClass());
      pathTable.put ( "/reports/schedule/create/topbandwidthsites/index.html",(new wc.browser.reports.schedule.create.browserTopBandwidthSites()).getClass());
      pathTable.put ( "/reports/schedule/create/topwebsites/index.html",(new wc.browser.reports.schedule.create.browserTopWebSites()).getClass());
      pathTable.put ( "/reports/schedule/create/unacceptablevisits/index.html",(new wc.browser.reports.schedule.create.browserUnacceptableVisits()).getClass());
      pathTable.put ( "/reports/schedule/create/userauditdetail/index.html",(new wc.browser.reports.schedule.create.browserUserAuditDetail()).getClass());
      pathTable.put ( "/reports/schedule/create/userauditsummary/index.html",(new wc.browser.reports.schedule.create.browserUserAuditSummary()).getClass());
      // The schedule index, modify and delete pages come from three different packages, each named
      // in full.
      pathTable.put ( "/reports/schedule/index.html",(new wc.browser.reports.schedule.browserIndex()).getClass());
      pathTable.put ( "/reports/schedule/modify/index.html",(new wc.browser.reports.schedule.modify.browserModify()).getClass());
      pathTable.put ( "/reports/schedule/delete/index.html",(new wc.browser.reports.schedule.delete.browserDelete()).getClass());
      pathTable.put ( "/reports/schedule/modify/display",(new browserDisplay()).getClass());
      pathTable.put ( "/reports/schedule/modify/request",(new browserRequest()).getClass());
      pathTable.put ( "/reports/schedule/modify/acceptablevisits/index.html",(new wc.browser.reports.schedule.modify.browserAcceptableVisits()).getClass());
      pathTable.put ( "/reports/schedule/modify/allusersummary/index.html",(new wc.browser.reports.schedule.modify.browserAllUserSummary()).getClass());
      pathTable.put ( "/reports/schedule/modify/categoryauditdetail/index.html",(new wc.browser.reports.schedule.modify.browserCategoryAuditDetail()).getClass());
      pathTable.put ( "/reports/schedule/modify/categoryauditsummary/index.html",(new wc.browser.reports.schedule.modify.browserCategoryAuditSummary()).getClass());
      pathTable.put ( "/reports/schedule/modify/customcategories/index.html",(new wc.browser.reports.schedule.modify.browserCustomCategories()).getClass());
      pathTable.put ( "/reports/schedule/modify/deniedvisits/index.html",(new wc.browser.reports.schedule.modify.browserDeniedVisits()).getClass());
      pathTable.put ( "/reports/schedule/modify/legalliability/index.html",(new wc.browser.reports.schedule.modify.browserLegalLiability()).getClass());
      pathTable.put ( "/reports/schedule/modify/networkinformation/index.html",(new wc.browser.reports.schedule.modify.browserNetworkInformation()).getClass());
      pathTable.put ( "/reports/schedule/modify/neutralvisits/index.html",(new wc.browser.reports.schedule.modify.browserNeutralVisits()).getClass());
      pathTable.put ( "/reports/schedule/modify/siteanalysis/index.html",(new wc.browser.reports.schedule.modify.browserSiteAnalysis()).getClass());
      pathTable.put ( "/reports/schedule/modify/siteanalysisbandwidth/index.html",(new wc.browser.reports.schedule.modify.browserSiteAnalysisBandwidth()).getClass());
      pathTable.put ( "/reports/schedule/modify/siteauditdetail/index.html",(new wc.browser.reports.schedule.modify.browserSiteAuditDetail()).getClass());
      pathTable.put ( "/reports/schedule/modify/topnoncategorizedsites/index.html",(new wc.browser.reports.schedule.modify.browserTopNonCategorized()).getClass());
      pathTable.put ( "/reports/schedule/modify/topusers/index.html",(new wc.browser.reports.schedule.modify.browserTopUsers()).getClass());
      pathTable.put ( "/reports/schedule/modify/topbandwidthsites/index.html",(new wc.browser.reports.schedule.modify.browserTopBandwidthSites()).getClass());
      pathTable.put ( "/reports/schedule/modify/topwebsites/index.html",(new wc.browser.reports.schedule.modify.browserTopWebSites()).getClass());
      pathTable.put ( "/reports/schedule/modify/unacceptablevisits/index.html",(new wc.browser.reports.schedule.modify.browserUnacceptableVisits()).getClass());
      pathTable.put ( "/reports/schedule/modify/userauditdetail/index.html",(new wc.browser.reports.schedule.modify.browserUserAuditDetail()).getClass());
      pathTable.put ( "/reports/schedule/modify/userauditsummary/index.html",(new wc.browser.reports.schedule.modify.browserUserAuditSummary()).getClass());
      // browserRunNow is the only class imported from schedule.modify. The other modify pages are
      // named in full.
      pathTable.put ( "/reports/schedule/runnow/index.html",(new browserRunNow()).getClass());
      pathTable.put ( "/reports/policy/index.html",(new wc.browser.reports.policy.browserIndex()).getClass());
      // The policy type key has no suffix and is matched exactly, like the manual request and
      // display keys.
      pathTable.put ( "/reports/policy/type",(new browserType()).getClass());
      pathTable.put ( "/reports/policy/groupsandids/index.html",(new browserGroupsAndIDs()).getClass());
      pathTable.put ( "/reports/policy/groupsandids/adv.html",(new browserGroupsAndIDsAdvanced()).getClass());
      pathTable.put ( "/reports/policy/classification/index.html",(new browserCategoryClassification()).getClass());
      // Web monitor keys map to the realtime Proxy classes, and the protocol monitor keys below
      // map to the realtime Firewall classes. The URL segment and the class name therefore differ.
      pathTable.put ( "/reports/webmonitor/setup/index.html",(new browserSetupProxy()).getClass());
      pathTable.put ( "/reports/webmonitor/setup/display/index.html",(new browserSetupProxyDisplay()).getClass());
      pathTable.put ( "/reports/webmonitor/setup/hidden/index.html",(new browserSetupProxyHidden()).getClass());
      pathTable.put ( "/reports/webmonitor/viewer/index.html",(new browserViewerProxy()).getClass());
      pathTable.put ( "/reports/webmonitor/viewer/display/index.html",(new browserViewerProxyDisplay()).getClass());
      pathTable.put ( "/reports/webmonitor/viewer/hidden/index.html",(new browserViewerProxyHidden()).getClass());
      pathTable.put ( "/reports/protocolmonitor/setup/index.html",(new browserSetupFirewall()).getClass());
      pathTable.put ( "/reports/protocolmonitor/setup/display/index.html",(new browserSetupFirewallDisplay()).getClass());
      pathTable.put ( "/reports/protocolmonitor/setup/hidden/index.html",(new browserSetupFirewallHidden()).getClass());
      pathTable.put ( "/reports/protocolmonitor/viewer/index.html",(new browserViewerFirewall()).getClass());
      pathTable.put ( "/reports/protocolmonitor/viewer/display/index.html",(new browserViewerFirewallDisplay()).getClass());
      pathTable.put ( "/reports/protocolmonitor/viewer/hidden/index.html",(new browserViewerFirewallHidden()).getClass());
      // This is the viewer package's own browserRequest, named in full. Its key is public because
      // requiresAuthentication treats every path starting with "/reports/viewer/request" as
      // public, which covers the display and hidden keys too.
      pathTable.put ( "/reports/viewer/request",(new wc.browser.reports.viewer.browserRequest()).getClass());
      pathTable.put ( "/reports/viewer/request/display/index.html",(new browserRequestDisplay()).getClass());
      pathTable.put ( "/reports/viewer/request/hidden/index.html",(new browserRequestHidden()).getClass());
      pathTable.put ( "/reports/dashboard/index.html",(new wc.browser.reports.dashboard.browserIndex()).getClass());
      // The dashboard.html key uses reports.dashboard's browserDashboard. The unqualified
      // browserDashboard used in the advanced settings section is the reportSettings class.
      pathTable.put ( "/reports/dashboard/dashboard.html",(new wc.browser.reports.dashboard.browserDashboard()).getClass());
      // Top users names the dashboard class in full, because the unqualified browserTopUsers
      // resolves to the manual report imported above.
      pathTable.put ( "/reports/dashboard/top/users/index.html",(new wc.browser.reports.dashboard.browserTopUsers()).getClass());
      pathTable.put ( "/reports/dashboard/top/sites/index.html",(new browserTopDomains()).getClass());
      pathTable.put ( "/reports/dashboard/top/groups/index.html",(new browserTopGroups()).getClass());
      pathTable.put ( "/reports/dashboard/top/categories/index.html",(new browserTopCategories()).getClass());
      pathTable.put ( "/reports/dashboard/top/classifications/index.html",(new browserTopClassifications()).getClass());
      pathTable.put ( "/reports/dashboard/trend/users/index.html",(new browserTrendUsers()).getClass());
      pathTable.put ( "/reports/dashboard/trend/groups/index.html",(new browserTrendGroups()).getClass());
      pathTable.put ( "/reports/dashboard/trend/categories/index.html",(new browserTrendCategories()).getClass());
      pathTable.put ( "/reports/dashboard/trend/classifications/index.html",(new browserTrendClassifications()).getClass());
      // The chart key sits at the root, outside the help prefix. It is not among the public
      // prefixes in requiresAuthentication, unlike "/help/systeminformation/chart".
      pathTable.put ( "/chart/index.html",(new browserChartLoader()).getClass());

      //help
      pathTable.put ( "/help/systeminformation/checkurl/index.html",(new browserCheckUrl()).getClass());
      pathTable.put ( "/help/about/index.html",(new wc.browser.help.about.browserIndex()).getClass());
      pathTable.put ( "/help/documentation/index.html",(new wc.browser.help.documentation.browserIndex()).getClass());
      pathTable.put ( "/help/onlineresources/index.html",(new wc.browser.help.onlineresources.browserIndex()).getClass());
      pathTable.put ( "/help/documentation/manual/index.html",(new wc.browser.help.documentation.browserManual()).getClass());
      pathTable.put ( "/help/profiling/index.html",(new wc.browser.help.profiling.browserIndex()).getClass());
      pathTable.put ( "/help/profiling/adv.html",(new wc.browser.help.profiling.browserIndexAdv()).getClass());
      pathTable.put ( "/help/profilingsend/index.html",(new browserProfilerSend()).getClass());
      // Four log keys map to browserProfilerLoader. buildResponse sends the .err key as text and
      // the three .html keys as HTML, because it chooses by path ending.
      pathTable.put ( "/log/sprofile.html",(new browserProfilerLoader()).getClass());
      pathTable.put ( "/log/sprofile.err",(new browserProfilerLoader()).getClass());
      pathTable.put ( "/log/update.html",(new browserProfilerLoader()).getClass());
      pathTable.put ( "/log/eventlog.html",(new browserProfilerLoader()).getClass());
      pathTable.put ( "/help/systeminformation/index.html",(new wc.browser.help.systemInformation.browserIndex()).getClass());
      // Both keys reuse the login package's browserResults, the class also registered for
      // "/login/results/index.html".
      pathTable.put ( "/help/systeminformation/systemstatus/index.html",(new browserResults()).getClass());
      pathTable.put ( "/help/systeminformation/samplereports/index.html",(new browserResults()).getClass());
      pathTable.put ( "/help/systeminformation/clientinformation/index.html",(new browserClientInformation()).getClass());
      pathTable.put ( "/help/systeminformation/clientinformation/display/index.html",(new browserClientInformationDisplay()).getClass());
      pathTable.put ( "/help/systeminformation/clientinformation/hidden/index.html",(new browserClientInformationHidden()).getClass());
      pathTable.put ( "/help/systeminformation/serverinformation/index.html",(new browserServerInformation()).getClass());
      pathTable.put ( "/help/systeminformation/filterstatus/index.html",(new browserFilterStatus()).getClass());
      pathTable.put ( "/help/systeminformation/protocolstatus/index.html",(new browserProtocolStatus()).getClass());
      pathTable.put ( "/help/systeminformation/protocolblockreport/index.html",(new browserProtocolBlockReport()).getClass());
      // requiresAuthentication makes every path starting with "/help/systeminformation/proxy"
      // public, which covers proxyinformation, proxycache and proxytest.
      pathTable.put ( "/help/systeminformation/proxyinformation/index.html",(new browserProxyInformation()).getClass());
      pathTable.put ( "/help/systeminformation/proxycache/index.html",(new browserProxyCache()).getClass());
      pathTable.put ( "/help/systeminformation/controllistcache/index.html",(new browserControlListCache()).getClass());
      pathTable.put ( "/help/systeminformation/gzipcache/index.html",(new browserGzipCache()).getClass());
      pathTable.put ( "/help/systeminformation/logginginfo/index.html",(new browserLoggingInfo()).getClass());
      pathTable.put ( "/help/systeminformation/proxytest/index.html",(new browserProxyTest()).getClass());
      // help.systemInformation's browserArray is named in full, because the unqualified
      // browserArray used under setup is the setup package class.
      pathTable.put ( "/help/systeminformation/array/index.html",(new wc.browser.help.systemInformation.browserArray()).getClass());
      pathTable.put ( "/help/systeminformation/shell/index.html",(new browserShell()).getClass());
      pathTable.put ( "/help/systeminformation/sql/index.html",(new browserSql()).getClass());
      pathTable.put ( "/help/systeminformation/sqlstats/index.html",(new browserSqlStats()).getClass());
      pathTable.put ( "/help/systeminformation/xml/index.html",(new browserXml()).getClass());
      pathTable.put ( "/help/systeminformation/query/index.html",(new browserQuery()).getClass());
      pathTable.put ( "/help/systeminformation/chart/index.html",(new browserChart()).getClass());
      pathTable.put ( "/help/systeminformation/json/index.html",(new browserJson()).getClass());
      pathTable.put ( "/help/systeminformation/war/index.html",(new browserWarListing()).getClass());
      // The upgrade options key maps to the login package's browserNoRemote instead of a help
      // class.
      pathTable.put ( "/help/upgradeoptions/index.html",(new browserNoRemote()).getClass());

      //ajax
      pathTable.put ( "/ajax/gai.html",(new browserGaiAjax()).getClass());
      pathTable.put ( "/ajax/parser.html",(new browserAjaxParser()).getClass());
      pathTable.put ( "/ajax/array.html",(new browserArrayAjax()).getClass());
      pathTable.put ( "/ajax/array/communication.html",(new browserArrayCommunication()).getClass());
      // buildResponse tests the "xml" ending before the "/ajax" prefix, so this key gets
      // buildXmlResponse rather than buildAjaxResponse.
      pathTable.put ( "/ajax/array/script.xml",(new browserArrayScript()).getClass());
      // The chart print key is one of the public prefixes in requiresAuthentication, so it can be
      // fetched without a signed-in user.
      pathTable.put ( "/ajax/charts/print.html",(new browserChartPrinter()).getClass());


      // Checking pmedReady first keeps the describe call and string concatenation from running
      // when that level is off. The same guard comes before every logging call in this class.
      if ( logging.getInstance().pmedReady() )
         logging.getInstance().pmed( sourceName, "static", "Time to Load Path Table: (" + timer.describe() + ")" );
   }

   /** responds to a page request; the request thread calls it by this name.
    * @param remoteArray the application handling the request
    * @return the response for the requested path
    */
   public static HttpMessage loadPage ( WebApplication remoteArray )
   {
      // Delegates directly, so the two entry points always give the same result for the same
      // request.
      return buildPageBytesResponse( remoteArray );
   }

   /** responds to a page request.
    * @param remoteArray the application handling the request
    * @return the response for the requested path
    */
   public static HttpMessage buildPageBytesResponse ( WebApplication remoteArray )
   {
      // Measures the whole request, including cache lookups and page building, for the pmed line
      // logged just before returning.
      RequestTimer     timer     = new RequestTimer();
      // pageBytes starts as null and is set by exactly one branch below. buildResponse reads its
      // length, so every branch must leave it non-null.
      byte[]           pageBytes = null;
      HttpMessage      response  = null;

      //set the ETag
      if( etag == null )
      {
         // etag is static, so the first request that finds it null sets the value, and every
         // response header built afterwards by the builders below uses that same value.
         etag = remoteArray.createEtag();
      }

      if ( logging.getInstance().pmedReady() )
         logging.getInstance().pmed( sourceName, "loadPage", "Path(" + remoteArray.threadData.getRequest().getUriPath() + ")," +
                                                                  "post(" + remoteArray.threadData.getRequest().isPost() + ")" );

      // The path is read before the ".." check, but that check looks at the full URL, not this
      // path.
      String path = remoteArray.threadData.getRequest().getUriPath();
      
      //check for possible intrusion
      if ( remoteArray.threadData.getRequest().getUrl().indexOf ( ".." ) != -1 )
      {
         // Any URL containing "..", anywhere and for any path, takes this branch. It gets the
         // not-found page, and the remote host is logged at perr.
         if ( logging.getInstance().perrReady() )
            logging.getInstance().perr (  sourceName, "loadPage", "ERROR: POSSIBLE INTRUSION DETECTED FROM IP (" + remoteArray.threadData.getConnection().getRemoteHost() + ")" );
         if ( logging.getInstance().perrReady() )
            logging.getInstance().perr (  sourceName, "loadPage", "URL (" + remoteArray.threadData.getRequest().getUrl() + ")" );

         try
         {
            if ( logging.getInstance().perrReady() )
               logging.getInstance().perr( sourceName, "loadPage", "ERROR:the page request contains \"..\"->(" + remoteArray.threadData.getRequest().getUrl() + ")" );
            // The not-found page's text is turned into bytes with the platform default charset, as
            // getBytes() is everywhere in this class.
            pageBytes = new browserNotFound( remoteArray ).getContent().getBytes();
         }
         //handle our own exceptions.
         catch ( Exception e )
         {
            //send to browser.
            if ( logging.getInstance().perrReady() )
               logging.getInstance().perr( sourceName, "loadPage", "TODO: AFTER CATCHING THIS ERROR, SEND TO BROWSER!!!" );
            if ( logging.getInstance().perrReady() )
               logging.getInstance().perr( sourceName, "loadPage", e.toString() );
            if ( logging.getInstance().perrReady() )
               logging.getInstance().perrStackTrace( sourceName, "loadPage", e );
            // If building the not-found page throws, the error screen is sent instead. An
            // exception from BrowserErrorScreen itself is not caught here and leaves the method.
            pageBytes = new BrowserErrorScreen( remoteArray, sourceName, "loadPage", e ).getContent().getBytes();
         }
      }
      //if the path needs a signed-in user and nobody is logged in - redirect to login page
      else if ( requiresAuthentication( path ) &&
                ( remoteArray.threadData.getSession() == null ||
                  remoteArray.threadData.getSession().getUser() == null ) )
      {
         // Reached when the path is not in the public list of requiresAuthentication and either
         // there is no session or the session has no user, for example a first request to
         // "/setup/index.html" with no session.
         if ( logging.getInstance().pmedReady() )
            logging.getInstance().pmed( sourceName, "loadPage", "User MUST be authenticated to view this path" );

         try
         {
            // Only paths in pathTable get a login page. An unknown protected path gets
            // browserNotFound, so a mistyped address shows not-found whether or not anyone is
            // signed in.
            if ( pathTable.containsKey ( path ) )
            {
               if ( remoteArray.threadData.isSessionExpired() )
               {
                  // An expired session gets the timeout version of the login page. Any other
                  // unauthenticated request gets the no-password version from the else branch
                  // below.
                  pageBytes = new browserLogin( remoteArray ).buildTimeoutPage().getBytes();
               }
               else
               {
                  pageBytes = new browserLogin( remoteArray ).buildNoPasswordPage().getBytes();
               }
            }
            else
            {
               if ( logging.getInstance().perrReady() )
                  logging.getInstance().perr( sourceName, "loadPage", "ERROR:page not found(" + path + ")" );
               // Like the intrusion branch, this logs the path at perr and returns the not-found
               // page's bytes.
               pageBytes = new browserNotFound( remoteArray ).getContent().getBytes();
            }
         }
         //handle our own exceptions.
         catch ( Exception e )
         {
            //send to browser.
            if ( logging.getInstance().perrReady() )
               logging.getInstance().perr( sourceName, "loadPage", "TODO: AFTER CATCHING THIS ERROR, SEND TO BROWSER!!!" );
            if ( logging.getInstance().perrReady() )
               logging.getInstance().perr( sourceName, "loadPage", e.toString() );
            if ( logging.getInstance().perrReady() )
               logging.getInstance().perrStackTrace( sourceName, "loadPage", e );
            pageBytes = new BrowserErrorScreen( remoteArray, sourceName, "loadPage", e ).getContent().getBytes();
         }
      }
      else
      {
         // The BrowserCache is consulted first, then QuickReferenceLoader, and only then is a page
         // built. A cache hit skips buildPageBytes, so it neither renews the session deletion mark
         // nor clears the session's cached page.
         byte[] temp = BrowserCache.getInstance().getContent( path );

         if ( temp != null )
         {
            pageBytes = temp;
         }
         else
         {
            //check the quick reference cache for a fully cached page
            pageBytes = QuickReferenceLoader.getInstance().retrieveObject( path );
            // Both caches missed. The directory browser is handled only when the request is a
            // POST, the action parameter is "Browse" and a signed-in user exists. This check
            // applies to any path, not just a particular key.
            if ( pageBytes == null )
            {
               //the page is not available in cache.
               if ( remoteArray.threadData.getRequest().isPost() && remoteArray.parameters.getAction().equals ( "Browse" ) &&
                    remoteArray.threadData.getSession() != null &&
                    remoteArray.threadData.getSession().getUser() != null )
               {
                  // rootPath picks the directory the popup browser should show, according to
                  // BrowseType. Up moves to the parent of root, SelectRoot takes root as given,
                  // SelectDirectory appends the chosen filelist entry to root, and anything else
                  // uses the parameters' root path.
                  String rootPath = "";
                  if ( remoteArray.parameters.getValue ( "BrowseType" ).equals ( "Up" ) )
                  {
                     // File.getParent drops the last name. A root of "/var/log/" gives "/var", and
                     // a root with no parent, such as "/", gives null. The null check below then
                     // skips adding the separator and null is passed to popupBrowser.
                     File tempFile = new File ( remoteArray.parameters.getValue ( "root" ) );
                     rootPath = tempFile.getParent();
                  }
                  else if ( remoteArray.parameters.getValue ( "BrowseType" ).equals ( "SelectRoot" ) )
                  {
                     rootPath = remoteArray.parameters.getValue ( "root" );
                  }
                  else if ( remoteArray.parameters.getValue ( "BrowseType" ).equals ( "SelectDirectory" ) )
                  {
                     // Plain concatenation: root "/var/" with filelist "log" gives "/var/log",
                     // which the step below turns into "/var/log/". root is expected to end in a
                     // separator already, as the step below guarantees for the value it hands to
                     // the popup browser.
                     rootPath = remoteArray.parameters.getValue ( "root" ) + remoteArray.parameters.getValue ( "filelist" );
                  }
                  else //passed in a rootPath
                  {
                     rootPath = remoteArray.parameters.getRootPath();
                  }
                  // Every non-null rootPath ends with the platform separator before it reaches the
                  // popup browser. For example "/var" becomes "/var/" on a system whose separator
                  // is "/".
                  if ( rootPath != null )
                  {
                     if ( !rootPath.endsWith ( utilProductPaths.getFileSeparator() ) )
                     {
                        rootPath += utilProductPaths.getFileSeparator();
                     }
                  }

                  // popupBrowser is reached through the WebApplication class, not this request, so
                  // set and build work on one object shared by every request that takes this
                  // branch.
                  WebApplication.popupBrowser.set( rootPath );
                  StringBuffer buffer = new StringBuffer( WebApplication.popupBrowser.build() );
                  // The built page goes through a StringBuffer and back to a String before
                  // getBytes, so the bytes use the platform default charset.
                  pageBytes = buffer.toString().getBytes();
               }
               else if ( path.equals ( "/shutdown.wcch" ) )
               {
                  // The shutdown path has no entry in pathTable, so buildPageBytes handles it
                  // through its not-found branch unless the common-prefix branch applies.
                  pageBytes = buildPageBytes( path, remoteArray );
                  //path cache must be voided for the shutdown page to display correctly
                  if ( remoteArray.threadData.getSession() != null )
                  {
                     remoteArray.threadData.getSession().clearCachedPage ( path );
                  }
               }
               else
               {
                  // Normal case: the page is built from pathTable, then the session's cached copy
                  // of this path is cleared so a later request does not reuse the older copy.
                  pageBytes = buildPageBytes( path, remoteArray );
                  
                  //clear the page from the session cache.
                  if ( remoteArray.threadData.getSession() != null )
                  {
                     remoteArray.threadData.getSession().clearCachedPage ( path );
                  }
               }
            }
         }
      }
      
      // Every branch ends here, so the path's ending decides the content type and status even for
      // the not-found, login and error pages.
      response = buildResponse( path, pageBytes, remoteArray );

      if ( logging.getInstance().pmedReady() )
         logging.getInstance().pmed( sourceName, "loadPage", "Page Loaded in (" + timer.describe() + ")" );

      return response;
   }

   /** builds the page bytes based on the path.
    * @param path the requested path
    * @param remoteArray the application handling the request
    * @return the page content
    */
   public static byte[] buildPageBytes ( String path, WebApplication remoteArray )
   {
      // Returns the page's bytes and never null in the code shown. Every failure inside the try
      // becomes an error screen, and the session deletion mark is renewed after the try whether or
      // not the build succeeded.
      BrowserPage page;
      RequestTimer timer     = new RequestTimer();
      byte[] pageBytes = null; 
           
      try
      {
         //common stylesheet handler
         if ( path.startsWith ( WebMenuBuilder.toLinkPath ( "/common/" ) ) )
         {
            // Paths starting with the link form of "/common/" are answered by browserCommon
            // without a pathTable lookup, instantiation, initialize or reset.
            pageBytes = new browserCommon( remoteArray ).getContent().getBytes();
         }
         else
         {
            //dynamic page and page error handler
            page = null;

            // The cast is needed because pathTable is a raw HashMap. A path absent from the table
            // returns null, which leads to browserNotFound below.
            Class pageClass = (Class) pathTable.get ( path );

            if ( pageClass == null )
            {
               //page not found
               if ( logging.getInstance().perrReady() )
                  logging.getInstance().perr( sourceName, "pageLookup", "ERROR:path(" + path + ") not found in pathTable." );
            }
            else
            {
               // instantiatePage returns null instead of throwing when construction fails. The
               // combined check below treats that the same as an unknown path.
               page = instantiatePage( pageClass, remoteArray );
            }

            // Unknown paths and pages that could not be built both become browserNotFound, so the
            // user sees not-found rather than an error screen for a constructor failure.
            if ( pageClass == null || page == null )
            {
               //class was not found.
               if ( logging.getInstance().perrReady() )
                  logging.getInstance().perr( sourceName, "pageLookup", "ERROR:class or page is NULL. Unable to build page." );
               
               page = new browserNotFound( remoteArray );
            }
            else if ( !page.isEnabled() )
            {
               //protect against attempts to those to whom page access has been denied
               if ( logging.getInstance().perrReady() )
                  logging.getInstance().perr( sourceName, "pageLookup", "ERROR:unauthorized access to the page(" + path + ")" );
               // A page whose isEnabled returns false gets the not-found page rather than an
               // access message, and the attempt is logged at perr with the path.
               page = new browserNotFound( remoteArray );
            }
            else
            {
               //no problems in building dynamic page.
               if ( remoteArray.threadData.getRequest().isPost() )
               {
                  // Only POSTs reach initialize or the array. A GET builds the page and goes
                  // straight to reset and content without initialize.
                  boolean pageProceed = true;
                  if ( logging.getInstance().pdebugReady() )
                     logging.getInstance().pdebug( sourceName, "pageLookup", "Page class(" + page.getClass().toString() +
                                                                  " : (remoteArray/isArrayRequested/isArrayStatusRequired) -> (" +
                                                                  remoteArray.threadData.getSession().isRemoteArray() + "/" +
                                                                  page.isVisible() + "/" + page.isCacheable() + ")" );

                  //with servers in the array, show the array error page if the array is in error
                  if ( array.getInstance().hasSecondaries() && page.isVisible() && page.isCacheable() )
                  {
                     // The array error page replaces the page only when there are secondaries, the
                     // page is visible and cacheable, and the array reports an error for the
                     // licensed setting. In that case initialize and postToArrays are both
                     // skipped.
                     if ( array.getInstance().isArrayError ( cfsCfgMaster.licenseFeatures.getArrayErrorSetting() ) )
                     {
                        pageProceed = false;
                        page = new browserArrayError( remoteArray );
                     }
                  }

                  //page has passed tests, ALLOW processing to continue.
                  if ( pageProceed )
                  {
                     // initialize runs on the local server before postToArrays, so the secondaries
                     // receive the request only after the local page has processed it.
                     page.initialize();

                     if ( array.getInstance().hasSecondaries() )
                     {
                        // postToArrays waits for the secondaries' replies before the local page's
                        // content is produced. Failures there are only logged and do not change
                        // this page's bytes.
                        postToArrays( page, remoteArray );
                     }
                  }
               }
            }

            //this method within the browser objects is used to reset variables to their
            //initialized state in order to reuse objects
            page.reset();
            // reset runs on every page object here, including not-found and array-error
            // substitutes, before the content is read. Binary content takes precedence, and text
            // content is used only when getBinaryContent returns null.
            pageBytes = page.getBinaryContent();
            
            if ( pageBytes == null )
            {
               // Text pages are turned into bytes with the platform default charset.
               pageBytes = page.getContent().getBytes();
            }
         }
      }
      //handle our own exceptions.
      catch ( Exception e )
      {
         //send to browser.
         if ( logging.getInstance().perrReady() )
            logging.getInstance().perr( sourceName, "pageLookup", "TODO: AFTER CATCHING THIS ERROR, SEND TO BROWSER!!!" );
         if ( logging.getInstance().perrReady() )
            logging.getInstance().perr( sourceName, "pageLookup", e.toString() );
         if ( logging.getInstance().perrReady() )
            logging.getInstance().perrStackTrace( sourceName, "pageLookup", e );
         // Any exception from lookup, initialize, array posting or content building is turned into
         // the error screen, logged with its stack trace at perr.
         pageBytes = new BrowserErrorScreen( remoteArray, sourceName, "pageLookup", e ).getContent().getBytes();
      }

      //renew the session timeout; a timeout of 0 marks the session with -2
      if ( !path.equals ( "/" ) && remoteArray.threadData.getSession() != null && !remoteArray.threadData.getSession().isRemoteArray() )
      {
         // The deletion mark is renewed for every path except "/" and only for local sessions.
         // Sessions marked as remote-array sessions keep their existing mark.
         int timeoutMinutes = WebApplication.config.getSessionsTimeout();

         if ( timeoutMinutes == 0 )
         {
            remoteArray.threadData.getSession().setDeletionMark ( (long) - 2 );
         }
         else
         {
            // The cast to long happens before multiplying. A timeout of 30 minutes gives now plus
            // 1,800,000 ms, and 40,000 minutes gives 2,400,000,000 ms, which would overflow int
            // arithmetic.
            remoteArray.threadData.getSession().setDeletionMark ( System.currentTimeMillis() + ( (long) timeoutMinutes * 60 * 1000 ) );
         }
      }

      if ( logging.getInstance().pmedReady() )
         logging.getInstance().pmed( sourceName, "pageLookup", "Page Looked Up in (" + timer.describe() + ")" );

      return pageBytes;
   }
   
   /** builds the actual response
    * 
    * @param path the requested path
    * @param pageBytes the page content
    * @param remoteArray the application handling the request
    * @return the response
    */
   public static HttpMessage buildResponse ( String path, byte[] pageBytes, WebApplication remoteArray )
   {
      // Works out whether the client already holds the current version, then chooses a builder
      // from the path. cached matters only to the gif, css, js and swf builders. The other
      // builders ignore it or do not take it.
      boolean cached = false;
      HttpMessage response = null;
      
      //determine if the client had sent an eTag
      String eTag = remoteArray.threadData.getRequest().getHeader ( "If-None-Match" );
      // No If-None-Match header means the full body is always sent.
      if ( eTag == null )
      {
         cached = false;
      }
      else
      {
         //the client did send an eTag
         //do not return the binary content of the image because the client has an
         //version of the image which he considers current
         cached = eTag.equals ( remoteArray.getEtag() );
      }

      // Order matters because the tests overlap. "/ajax/array/script.xml" ends with "xml" and is
      // sent as XML, never as ajax. The endings are tested without a dot, so any path whose last
      // letters are "xml" matches.
      if ( path.endsWith ( "xml" ) )
      {
         response = buildXmlResponse( pageBytes );
      }
      else if ( path.startsWith ( "/ajax" ) )
      {
         // Any other path starting with "/ajax" goes to the ajax builder, whatever its ending, for
         // example "/ajax/gai.html".
         response = buildAjaxResponse( pageBytes );
      }
      //handle images
      else if ( path.endsWith ( "gif" ) )
      {
         // Only the "gif" ending is treated as an image. Other image endings fall through to the
         // later tests and, failing those, to HTML.
         response = buildImageResponse( pageBytes, cached );
      }
      else if ( path.endsWith ( "css" ) )
      {
         response = buildStylesheetResponse( pageBytes, cached );
      }
      else if ( path.endsWith ( "js" ) )
      {
         response = buildScriptResponse( pageBytes, cached );
      }
      else if ( path.endsWith ( "pac" ) )
      {
         response = buildPacResponse( pageBytes, cached );
      }
      else if ( path.endsWith ( "swf" ) )
      {
         response = buildFlashResponse( pageBytes, cached );
      }
      else if ( path.endsWith ( "txt" ) || path.endsWith ( "err" ) )
      {
         // Both "txt" and "err" endings get the text builder, which is how "/log/sprofile.err" is
         // sent as text.
         response = buildTextResponse( pageBytes );
      }
      else
      {
         // Everything else, including suffix-less keys such as "/reports/manual/request" and
         // ".html" pages, is sent as HTML.
         response = buildHtmlResponse( pageBytes );
      }

      return response;
   }

   /** builds an image response
    * @param content the image bytes
    * @param cached whether the client already has the current version
    * @return the response
    */
   public static HttpMessage buildImageResponse ( byte[] content, boolean cached )
   {
      wfwHttpHeaders headers = new wfwHttpHeaders();
      HttpMessage response = null;
      
      if ( cached )
      {
         // A 304 response carries headers only. The bytes passed in are not attached, because the
         // client's copy is current.
         headers.setImage ( 304, etag, 0 );

         response = headers.buildSapHttpHeader();
      }
      else
      {
         headers.setImage ( 200, etag, 0 );

         response = headers.buildSapHttpHeader();
         // A null content array would throw here on content.length, so callers must pass real
         // bytes on the 200 path.
         response.setContent( content, content.length );
      }
      
      return response;
   }
   
   /** builds a stylesheet response
    * @param content the stylesheet bytes
    * @param cached whether the client already has the current version
    * @return the response
    */
   public static HttpMessage buildStylesheetResponse ( byte[] content, boolean cached )
   {
      wfwHttpHeaders headers = new wfwHttpHeaders();
      HttpMessage response = null;
      
      if ( cached )
      {
         // Same 304/200 split as the image builder, using the stylesheet headers.
         headers.setStylesheet ( 304, etag, 0 );
         response = headers.buildSapHttpHeader();
      }
      else
      {
         headers.setStylesheet ( 200, etag, 0 );
         response = headers.buildSapHttpHeader();
         response.setContent( content, content.length );
      }
      
      return response;
   }
   
   /** builds a script response
    * @param content the script bytes
    * @param cached whether the client already has the current version
    * @return the response
    */
   public static HttpMessage buildScriptResponse ( byte[] content, boolean cached )
   {
      wfwHttpHeaders headers = new wfwHttpHeaders();
      HttpMessage response = null;
      
      if ( cached )
      {
         // Same 304/200 split, using the script headers.
         headers.setJavascript ( 304, etag, 0 );
         response = headers.buildSapHttpHeader();
      }
      else
      {
         headers.setJavascript ( 200, etag, 0 );
         response = headers.buildSapHttpHeader();
         response.setContent( content, content.length );
      }
      
      return response;
   }
   
   /** builds a proxy.pac response
    * @param content the pac file bytes
    * @param cached not used; pac files are always sent
    * @return the response
    */
   public static HttpMessage buildPacResponse ( byte[] content, boolean cached )
   {
      wfwHttpHeaders headers = new wfwHttpHeaders();
      HttpMessage response = null;
      
      // Always a 200 with the full body, so the pac file is sent even when the client's tag
      // matches.
      headers.setPac ( 200, etag, 0 );
      response = headers.buildSapHttpHeader();
      response.setContent( content, content.length );
      
      return response;
   }
   
   /** builds a flash object response
    * @param content the flash bytes
    * @param cached whether the client already has the current version
    * @return the response
    */
   public static HttpMessage buildFlashResponse ( byte[] content, boolean cached )
   {
      wfwHttpHeaders headers = new wfwHttpHeaders();
      HttpMessage response = null;
      
      if ( cached )
      {
         headers.setFlash ( 304, etag, 0L );

         response = headers.buildSapHttpHeader();
      }
      else
      {
         headers.setFlash ( 200, etag, 0L );

         response = headers.buildSapHttpHeader();
         // On a 200 the Content-Type is set explicitly after the header builder has run. The 304
         // branch does not set it.
         response.setHeader ( "Content-Type", "application/x-shockwave-flash" );
         response.setContent ( content, content.length );
      }
      
      return response;
   }

   /** builds a text response
    * @param content the text bytes
    * @return the response
    */
   public static HttpMessage buildTextResponse ( byte[] content )
   {
      wfwHttpHeaders headers = new wfwHttpHeaders();
      HttpMessage response = null;
      
      // new String(content) decodes with the platform default charset. indexOf > 0 means the
      // marker counts only when it appears after the first character, which switches the status to
      // 404 with HTML headers.
      if ( new String( content ).indexOf( "404 Page Not Found" ) > 0 )
      {
         //protect against IE treating error pages as valid pages
         headers.setHtml ( 404, etag, true, false );
      }
      else
      {
         // Otherwise a 200 with text headers. Either way the body is attached below.
         headers.setText ( 200, etag, true, false );
      }

      response = headers.buildSapHttpHeader();
      response.setContent( content, content.length );
      
      return response;
   }
   
   /** builds an xml response
    * @param content the xml bytes
    * @return the response
    */
   public static HttpMessage buildXmlResponse ( byte[] content )
   {
      wfwHttpHeaders headers = new wfwHttpHeaders();
      HttpMessage response = null;
      
      if ( new String( content ).indexOf( "404 Page Not Found" ) > 0 )
      {
         // An XML body containing the not-found marker after its first character is sent as an
         // HTML 404, not as XML.
         headers.setHtml ( 404, etag, true, false );
      }
      else
      {
         headers.setXml ( 200, etag, true, false );
      }
      
      response = headers.buildSapHttpHeader();
      response.setContent( content, content.length );
      
      return response;
   }
   
   /** builds an html response
    * @param content the html bytes
    * @return the response
    */
   public static HttpMessage buildHtmlResponse ( byte[] content )
   {
      wfwHttpHeaders headers = new wfwHttpHeaders();
      HttpMessage response = null;
      
      // HTML pages get status 404 when the not-found marker appears past the first character, so
      // the browserNotFound page is served with that status while the HTML body is still sent.
      if ( new String( content ).indexOf( "404 Page Not Found" ) > 0 )
      {
         headers.setHtml ( 404, etag, true, false );
      }
      else
      {
         headers.setHtml ( 200, etag, true, false );
      }
      
      response = headers.buildSapHttpHeader();
      response.setContent( content, content.length );
      // Content-Type is set after the header builder so that HTML responses carry the UTF-8
      // charset label.
      response.setHeader ( "Content-Type", "text/html; charset=UTF-8" );
      
      return response;
   }
   
   /** builds an ajax response
    * @param content the response bytes
    * @return the response
    */
   public static HttpMessage buildAjaxResponse ( byte[] content )
   {
      wfwHttpHeaders headers = new wfwHttpHeaders();
      HttpMessage response = null;
      
      // Ajax handlers signal failure with a leading "ERROR:". Unlike the marker test in the other
      // builders, startsWith matches only at position 0.
      if ( new String( content ).startsWith( "ERROR:" ) )
      {
         headers.setText ( 404, etag, true, false );

         //the error text is only sent when minimal logging is enabled
         response = headers.buildSapHttpHeader();
         // The 404 status is always sent, but the error body is attached only when pmin logging is
         // ready. Otherwise the client gets a 404 with no content.
         if( logging.getInstance().pminReady() )
         {
            response.setContent( content, content.length );
         }
      }
      else
      {
         headers.setText ( 200, etag, true, false );
         response = headers.buildSapHttpHeader();
         response.setContent( content, content.length );
      }
      
      return response;
   }

   /** creates an instance of the specified page class
    * 
    * @param pageClass the page class to instantiate
    * @param remoteArray the application handling the request
    * @return the page, or null if it could not be created
    */
   public static BrowserPage instantiatePage ( Class pageClass, WebApplication remoteArray )
   {
      RequestTimer timer = new RequestTimer();
      BrowserPage page = null;
      
      try
      {
         // The constructor is looked up with the runtime class of the application, not a declared
         // type. getDeclaredConstructor needs an exact parameter match, so the page class must
         // declare a constructor taking exactly that class.
         Class[] parameterTypes = new Class[1];
         parameterTypes[0] = remoteArray.getClass();
         // getDeclaredConstructor also finds non-public constructors. newInstance on one this
         // class cannot access throws, and that lands in the catch and yields null.
         Constructor reflector = pageClass.getDeclaredConstructor ( parameterTypes );

         Object[] params = new Object[1];
         params[0] = remoteArray;

         // The cast fails with ClassCastException for a class that is not a BrowserPage. That is
         // caught below like any other construction failure.
         page = (BrowserPage) reflector.newInstance ( params );

         if ( logging.getInstance().pmedReady() )
            logging.getInstance().pmed( sourceName, "pageFactory", "Instantiated Class: (" + pageClass.getName() + ")" );
      }
      catch ( Exception e )
      {
         if ( logging.getInstance().perrReady() )
            logging.getInstance().perr( sourceName, "pageFactory", "FAILURE: Unable to instantiate class: (" + pageClass.getName() + ")" );
         
         if ( logging.getInstance().perrReady() )
            logging.getInstance().perrStackTrace( sourceName, "pageFactory", e );

         // Null tells buildPageBytes to show browserNotFound. The failure is visible only through
         // the perr log and stack trace.
         page = null;
      }
      if ( logging.getInstance().pmedReady() )
         logging.getInstance().pmed( sourceName, "pageFactory", "Page Reflected in (" + timer.describe() + ")" );

      return page;
   }

   //determine if the page requested requires authentication
   public static boolean requiresAuthentication ( String path )
   {
      //FIXME: inputs cannot be null
      boolean authenticationRequired = false;
      // The non-short-circuit | evaluates every test each time. A null path throws
      // NullPointerException at the first equals. startsWith makes whole subtrees public, for
      // example "/notfound/index.html" and anything under "/images/". Only "/" is matched exactly.
      authenticationRequired = authenticationRequired |
                               path.equals ( "/" ) |
                               path.startsWith ( "/logout/index.html" ) |
                               path.startsWith ( "/favicon.ico" ) |
                               path.startsWith ( "/images/" ) |
                               path.startsWith ( "/include/" ) |
                               path.startsWith ( "/shutdown.wcch" ) |
                               path.startsWith ( "/help/misc/browserwillnotwork.html" ) |
                               path.startsWith ( "/help/misc/remoteaccessunavailable.html" ) |
                               path.startsWith ( "/pac/proxy.pac" ) |
                               path.startsWith ( "/reports/viewer/request" ) |
                               path.startsWith ( "/notfound/" ) |
                               path.startsWith ( "/help/systeminformation/proxy" ) |
                               path.startsWith ( "/help/systeminformation/query" ) |
                               path.startsWith ( "/help/systeminformation/chart" ) |
                               path.startsWith ( "/help/systeminformation/json" ) |
                               path.startsWith ( "/ajax/charts/print" );
      //the listed paths are public; every other path requires authentication
      return !authenticationRequired;
   }

   //lists all paths in the page table
   private static StringBuffer describePathTable()
   {
      // Builds a listing of every pathTable key, one per line with a leading tab, followed by a
      // total line. Keys come out in HashMap iteration order, which has no relation to the order
      // of the puts.
      StringBuffer buffer = new StringBuffer( "\n" );
      Map.Entry    entry  = null;
      int          count  = 1;
      
      // Only the keys are written, so the listing shows which paths exist but not which class
      // answers each.
      for( Iterator i = pathTable.entrySet().iterator(); i.hasNext(); )
      {
         entry = (Map.Entry) i.next();

         buffer.append( "\t" );
         buffer.append( entry.getKey() );
         buffer.append( "\n" );

         count++;
      }
      
      buffer.append( "\t" );
      buffer.append( "total pages:" );
      buffer.append( count );
      buffer.append( "\n" );

      return buffer;
   }

   /*** array ***/

   /** post a page to all servers in the array
    * @param page the page being posted
    * @param remoteArray the application handling the request
    */
   public static void postToArrays ( BrowserPage page, WebApplication remoteArray )
   {
      //the page requested is Visible by the client at the frontside controller
      //therefore it must be requested by the backside controllers in the array
      if ( page.isVisible() )
      {
         // The request's content text is set to RequestEncoder.identityParameter() before the
         // request is wrapped, so the secondaries receive that text as the body, not what the
         // client posted.
         remoteArray.threadData.getRequest().setContentText( RequestEncoder.identityParameter() );

         // One request object targets every array entry that arraysGet returns, carrying a copy of
         // this request wrapped in ArrayHttpRequest.
         ArrayDataRequest arrayRequest = new ArrayDataRequest( array.getInstance().arraysGet(),
                                                               new ArrayHttpRequest( remoteArray.threadData.getRequest() ) );
                                                               
         // run is called directly, so it executes on this request thread and the replies are
         // available as soon as it returns.
         arrayRequest.run();
         
         Map.Entry entry = null;
         
         // The responses map is keyed by the array entry and holds a list of replies for each.
         // Only the isOk result and, on failure, the first reply's content are used, and both go
         // only to the pdebug log.
         for( Iterator i = arrayRequest.getResponses().entrySet().iterator(); i.hasNext(); )
         {
             entry = (Map.Entry) i.next();

             // A failed secondary does not stop the loop or change the local page. Every entry is
             // visited and logged, whatever earlier entries returned.
             if ( ( (arrayData) entry.getKey() ).isOk() )
             {
                if ( logging.getInstance().pdebugReady() )
                   logging.getInstance().pdebug( sourceName, "postToArray", "OK: SUCCESFUL post to (" + ( (arrayData) entry.getKey() ).uniqueNameGet() + ") to path (" +
                                                                remoteArray.threadData.getRequest().getUriPath() + ")." );
             }
             else
             {
                if ( logging.getInstance().pdebugReady() )
                   logging.getInstance().pdebug( sourceName, "postToArray", "ERROR: FAILED post to (" + ( (arrayData) entry.getKey() ).uniqueNameGet() + ") to path (" +
                                                                remoteArray.threadData.getRequest().getUriPath() + ")." );

                // For a failed entry the first HttpMessage in its list is logged, so the log shows
                // the error page the secondary sent back.
                if ( logging.getInstance().pdebugReady() )
                   logging.getInstance().pdebug( sourceName, "postToArray", "ERROR PAGE (" + new String ( ((HttpMessage)((List)entry.getValue()).get(0)).getContentString() ) + ")" );
                
             }
         }
      }
      else
      {
         if ( logging.getInstance().pmedReady() )
            logging.getInstance().pmed( sourceName, "postToArray", "posting to servers in array is NOT requested for this page." );
      }
   }
}
