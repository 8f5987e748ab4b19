package wc.browser.help.systemInformation;

import unnamed.PropertyTable;
import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwLinkNewWindow;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

/**
 * Help page that lists the system information links. Which entries appear depends on the account's
 * admin flag, the license features and remote mode.
 */
public class browserIndex extends BrowserPage {
        private static final String CLASS_NAME = "browserIndex";
        /**
         * Row indexes into the shared messages table. Each label index is followed by its data
         * index, and MESSAGE_COUNT sizes the table, so it must stay one past the last index (16
         * rows, 0 through 15).
         */
        private static final int TITLE_INDEX          = 0;
        private static final int LINKS_TITLE_INDEX    = 1;
        private static final int SYSTEM_STATUS_LABEL_INDEX = 2;
        private static final int SYSTEM_STATUS_DATA_INDEX = 3;
        private static final int FILTER_STATUS_LABEL_INDEX = 4;
        private static final int FILTER_STATUS_DATA_INDEX = 5;
        private static final int SERVER_INFO_LABEL_INDEX = 6;
        private static final int SERVER_INFO_DATA_INDEX = 7;
        private static final int PROXY_INFO_LABEL_INDEX = 8;
        private static final int PROXY_INFO_DATA_INDEX = 9;
        private static final int CHECK_URL_LABEL_INDEX = 10;
        private static final int CHECK_URL_DATA_INDEX = 11;
        private static final int CLIENT_INFO_LABEL_INDEX = 12;
        private static final int CLIENT_INFO_DATA_INDEX = 13;
        private static final int SAMPLE_REPORTS_LABEL_INDEX = 14;
        private static final int SAMPLE_REPORTS_DATA_INDEX = 15;
        private static final int MESSAGE_COUNT = 16;
        private String heading = null;
        private String label = null;
        private String systemStatusUrl = null;
        private String systemStatusText = null;
        private String filterStatusUrl = null;
        private String filterStatusText = null;
        private String serverInfoUrl = null;
        private String serverInfoText = null;
        private String proxyInfoUrl = null;
        private String proxyInfoText = null;
        private String checkUrlUrl = null;
        private String checkUrlText = null;
        private String sampleReportsUrl = null;
        private String sampleReportsText = null;
        private String clientInfoUrl = null;
        private String clientInfoText = null;
        private StringBuffer content = null;
        /**
         * Shared by every instance and filled only by the first instance built with a context. The
         * no-argument constructor never touches it.
         */
        public static PropertyTable messages = null;
        public browserIndex() {
        }
        public browserIndex(WebApplication context) {
                super.context = context;
                // Text is loaded once per class, and later instances reuse the loaded table.
                if (messages == null) {
                        messages = new PropertyTable();
                        // applyPosition runs before registerMessages, which sizes the table from
                        // endPosition.
                        applyPosition(messages,MESSAGE_COUNT,0);
                        registerMessages();
                }
                initComponents();
         }
        private void registerMessages() {
                // Every row gets a built-in default and a property key. fillFromProperties runs
                // last, after all sixteen keys are set.
                messages.setPropertiesPath("webServerBrowserScreens");
                messages.allocateRows(endPosition);
                messages.setDefault(TITLE_INDEX,"Help - System Information");
                messages.setKey(TITLE_INDEX,"help.systeminformation.title");
                messages.setDefault(LINKS_TITLE_INDEX,"System Information Links");
                messages.setKey(LINKS_TITLE_INDEX,"help.systeminformation.links.title");
                messages.setDefault(SYSTEM_STATUS_LABEL_INDEX,"System Status");
                messages.setKey(SYSTEM_STATUS_LABEL_INDEX,"help.systeminformation.links.systemstatus.label");
                // Data defaults are "ERROR:" plus the key, so a missing property shows on the page
                // as its own key.
                messages.setDefault(SYSTEM_STATUS_DATA_INDEX,"ERROR: help.systeminformation.links.systemstatus.data");
                messages.setKey(SYSTEM_STATUS_DATA_INDEX,"help.systeminformation.links.systemstatus.data");
                messages.setDefault(FILTER_STATUS_LABEL_INDEX,"Filter Status");
                messages.setKey(FILTER_STATUS_LABEL_INDEX,"help.systeminformation.links.filterstatus.label");
                messages.setDefault(FILTER_STATUS_DATA_INDEX,"ERROR: help.systeminformation.links.filterstatus.data");
                messages.setKey(FILTER_STATUS_DATA_INDEX,"help.systeminformation.links.filterstatus.data");
                messages.setDefault(SERVER_INFO_LABEL_INDEX,"Server Information");
                messages.setKey(SERVER_INFO_LABEL_INDEX,"help.systeminformation.links.serverinfo.label");
                messages.setDefault(SERVER_INFO_DATA_INDEX,"ERROR: help.systeminformation.links.serverinfo.data");
                messages.setKey(SERVER_INFO_DATA_INDEX,"help.systeminformation.links.serverinfo.data");
                messages.setDefault(PROXY_INFO_LABEL_INDEX,"Proxy Information");
                messages.setKey(PROXY_INFO_LABEL_INDEX,"help.systeminformation.links.proxyinfo.label");
                messages.setDefault(PROXY_INFO_DATA_INDEX,"ERROR: help.systeminformation.links.proxyinfo.data");
                messages.setKey(PROXY_INFO_DATA_INDEX,"help.systeminformation.links.proxyinfo.data");
                messages.setDefault(CHECK_URL_LABEL_INDEX,"Check URL");
                messages.setKey(CHECK_URL_LABEL_INDEX,"help.systeminformation.links.checkurl.label");
                messages.setDefault(CHECK_URL_DATA_INDEX,"ERROR: help.systeminformation.links.checkurl.data");
                messages.setKey(CHECK_URL_DATA_INDEX,"help.systeminformation.links.checkurl.data");
                messages.setDefault(CLIENT_INFO_LABEL_INDEX,"Client Information");
                messages.setKey(CLIENT_INFO_LABEL_INDEX,"help.systeminformation.links.clientinformation.label");
                messages.setDefault(CLIENT_INFO_DATA_INDEX,"ERROR: help.systeminformation.links.clientinformation.data");
                messages.setKey(CLIENT_INFO_DATA_INDEX,"help.systeminformation.links.clientinformation.data");
                messages.setDefault(SAMPLE_REPORTS_LABEL_INDEX,"Sample Reports");
                messages.setKey(SAMPLE_REPORTS_LABEL_INDEX,"help.systeminformation.links.samplereports.label");
                messages.setDefault(SAMPLE_REPORTS_DATA_INDEX,"ERROR: help.systeminformation.links.samplereports.data");
                messages.setKey(SAMPLE_REPORTS_DATA_INDEX,"help.systeminformation.links.samplereports.data");
                messages.fillFromProperties();
         }
        /**
         * One builder of each kind serves every entry on the page.
         */
        private void initComponents() {
                page         = new wfwPage();
                body         = new wfwBody();
                link         = new wfwLink();
                linkNewWindow= new wfwLinkNewWindow();
                section      = new wfwSection();
                selector     = new DataLabel();
         }
        /**
         * Rebuilds content on each call. link, linkNewWindow and selector are shared, so each
         * entry must be set and built before the next entry overwrites them.
         */
        private void buildLinks() {
                final String CURRENT_METHOD = "getData";
                //    Build Sections
                content = new StringBuffer();
                //    System Information Links
                section.set(messages.getValue(LINKS_TITLE_INDEX));
                // Link paths follow "/" + helpPath + "/" + systemInformationPath + "/" + page path
                // + "/index.html", passed through WebMenuBuilder.toLinkPath.
                link.set(messages.getValue(SYSTEM_STATUS_LABEL_INDEX),WebMenuBuilder.toLinkPath("/" + WebMenuBuilder.helpPath + "/" + WebMenuBuilder.systemInformationPath + "/" + WebMenuBuilder.systemStatusPath + "/" + "index.html"));
                systemStatusUrl = link.build();
                selector.configure(messages.getValue(SYSTEM_STATUS_DATA_INDEX));
                systemStatusText = selector.buildLabelHtml();
                section.add(systemStatusUrl,systemStatusText);
                // Filter Status needs an admin account and a filter status license. When the
                // license marks it restricted, the config must also allow it.
                if (context.threadData.getSession().getAccount().isAdmin() && (!context.config.licenseFeatures.isFilterStatusRestricted() || context.config.isFilterStatusAllowed()) && context.config.licenseFeatures.isFilterStatusLicensed()) {
                    link.set(messages.getValue(FILTER_STATUS_LABEL_INDEX),WebMenuBuilder.toLinkPath("/" + WebMenuBuilder.helpPath + "/" + WebMenuBuilder.systemInformationPath + "/" + WebMenuBuilder.filterStatusPath  + "/" + "index.html"));
                    filterStatusUrl = link.build();
                    selector.configure(messages.getValue(FILTER_STATUS_DATA_INDEX));
                    filterStatusText = selector.buildLabelHtml();
                    section.add(filterStatusUrl,filterStatusText);
                }
                // Server Information is shown to admin accounts only.
                if (context.threadData.getSession().getAccount().isAdmin()) {
                    link.set(messages.getValue(SERVER_INFO_LABEL_INDEX),WebMenuBuilder.toLinkPath("/" + WebMenuBuilder.helpPath + "/" + WebMenuBuilder.systemInformationPath + "/" + WebMenuBuilder.serverInfoPath + "/" + "index.html"));
                    serverInfoUrl = link.build();
                    selector.configure(messages.getValue(SERVER_INFO_DATA_INDEX));
                    serverInfoText = selector.buildLabelHtml();
                    section.add(serverInfoUrl,serverInfoText);
                }
                // Proxy Information needs an admin account and at least one of the four proxy
                // licenses.
                if (context.threadData.getSession().getAccount().isAdmin() && (context.config.licenseFeatures.isProxyLicensed() || context.config.licenseFeatures.isCacheProxyLicensed() ||  context.config.licenseFeatures.isGatewayProxyLicensed() || context.config.licenseFeatures.isTransparentProxyLicensed())) {
                    link.set(messages.getValue(PROXY_INFO_LABEL_INDEX),WebMenuBuilder.toLinkPath("/" + WebMenuBuilder.helpPath + "/" + WebMenuBuilder.systemInformationPath  + "/" + WebMenuBuilder.proxyInfoPath + "/" + "index.html"));
                    proxyInfoUrl = link.build();
                    selector.configure(messages.getValue(PROXY_INFO_DATA_INDEX));
                    proxyInfoText = selector.buildLabelHtml();
                    section.add(proxyInfoUrl,proxyInfoText);
                }
                // Check URL is always listed, whatever the account or license.
                link.set(messages.getValue(CHECK_URL_LABEL_INDEX),WebMenuBuilder.toLinkPath("/" + WebMenuBuilder.helpPath + "/" + WebMenuBuilder.systemInformationPath + "/" + WebMenuBuilder.checkUrlPath + "/" + "index.html"));
                checkUrlUrl = link.build();
                selector.configure(messages.getValue(CHECK_URL_DATA_INDEX));
                checkUrlText = selector.buildLabelHtml();
                section.add(checkUrlUrl,checkUrlText);
                // Opens in a new window and uses the literal segment "clientinformation" instead
                // of a WebMenuBuilder path. Its link and label are built every time but added only
                // in remote mode.
                linkNewWindow.set(messages.getValue(CLIENT_INFO_LABEL_INDEX),WebMenuBuilder.toLinkPath("/" + WebMenuBuilder.helpPath + "/" + WebMenuBuilder.systemInformationPath + "/" + "clientinformation" + "/" + "index.html"));
                clientInfoUrl = linkNewWindow.build();
                selector.configure(messages.getValue(CLIENT_INFO_DATA_INDEX));
                clientInfoText = selector.buildLabelHtml();
                if (context.config.licenseFeatures.isRemoteMode()) {
                    section.add(clientInfoUrl,clientInfoText);
                }
                // Exactly one of Client Information and Sample Reports is listed, depending on
                // remote mode. Only Sample Reports is followed by a spacer.
                if (!context.config.licenseFeatures.isRemoteMode()) {
                    link.set(messages.getValue(SAMPLE_REPORTS_LABEL_INDEX),WebMenuBuilder.toLinkPath("/" + WebMenuBuilder.helpPath + "/" + WebMenuBuilder.systemInformationPath + "/" + WebMenuBuilder.sampleReportsPath + "/" + "index.html"));
                    sampleReportsUrl = link.build();
                    selector.configure(messages.getValue(SAMPLE_REPORTS_DATA_INDEX));
                    sampleReportsText = selector.buildLabelHtml();
                    section.add(sampleReportsUrl,sampleReportsText);
                    section.addSpacer();
                }
                content.append(section.build());
        }
        @Override
        public String getContent() {
                StringBuffer buffer = new StringBuffer();
                // Must run before body.add reads content.
                buildLinks();
                page.set(context.getProductName(),context.getProductType());
                page.builtBySet(getClass(),CLASS_NAME,"build");
                // The menu HTML is chosen by the current account's type.
                body.set(messages.getValue(TITLE_INDEX),"title1",WebMenuBuilder.toLinkPath(WebMenuBuilder.helpPath),body.bgImage,context.sessionCache.getMenuHtml(context.threadData.getSession().getAccount().accountTypeGet()));
                addMasterScript();
                body.add(content.toString());
                page.add(body.build(context));
                buffer.append(page.build());
                return buffer.toString();
         }
        @Override
        public boolean isEnabled() {
                return true;
         }
}
