/*
 * Renders the administrator setup index page: a titled list of help links (license, browsers,
 * proxy, email and others), each paired with a short description, shown or hidden according to
 * license features, filter configuration and server role. Label and description texts live in one
 * static PropertyTable, filled with defaults and property keys the first time a context-taking
 * constructor runs and then shared by every instance. getContent drives the work: buildBody calls
 * populateLinks to rebuild the key-ordered link map and turns each remaining entry into a row of
 * the links section, and getContent wraps that HTML in the titled body and page.
 */
package wc.browser.setup;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import unnamed.PropertyTable;
import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwLinkNewWindow;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

/**
 * Widgets and the link map are instance state reused across calls, so each getContent call
 * rebuilds linkSections and body5 from scratch rather than adding to earlier output.
 */
public class browserIndex extends BrowserPage {

    private static final String logTag = "browserIndex";

    /**
     * Row positions in the resources table, each one more than the previous: the title is 0, the
     * links title 1, then each section has a label and, right after it, a description, e.g.
     * LICENSE_LABEL_INDEX is 2 and LICENSE_DATA_INDEX is 3.
     */
    private static final int TITLE_INDEX = 0;
    private static final int LINKS_TITLE_INDEX = TITLE_INDEX + 1;
    private static final int LICENSE_LABEL_INDEX = LINKS_TITLE_INDEX + 1;
    private static final int LICENSE_DATA_INDEX = LICENSE_LABEL_INDEX + 1;
    private static final int FILTERING_LABEL_INDEX = LICENSE_DATA_INDEX + 1;
    private static final int FILTERING_DATA_INDEX = FILTERING_LABEL_INDEX + 1;
    private static final int BROWSERS_LABEL_INDEX = FILTERING_DATA_INDEX + 1;
    private static final int BROWSERS_DATA_INDEX = BROWSERS_LABEL_INDEX + 1;
    private static final int PROXY_LABEL_INDEX = BROWSERS_DATA_INDEX + 1;
    private static final int PROXY_DATA_INDEX = PROXY_LABEL_INDEX + 1;
    private static final int EMAIL_LABEL_INDEX = PROXY_DATA_INDEX + 1;
    private static final int EMAIL_DATA_INDEX = EMAIL_LABEL_INDEX + 1;
    private static final int MEMORY_LABEL_INDEX = EMAIL_DATA_INDEX + 1;
    private static final int MEMORY_DATA_INDEX = MEMORY_LABEL_INDEX + 1;
    private static final int ACTIVE_DIRECTORY_LABEL_INDEX = MEMORY_DATA_INDEX + 1;
    private static final int ACTIVE_DIRECTORY_DATA_INDEX = ACTIVE_DIRECTORY_LABEL_INDEX + 1;
    private static final int LOGGER_LABEL_INDEX = ACTIVE_DIRECTORY_DATA_INDEX + 1;
    private static final int LOGGER_DATA_INDEX = LOGGER_LABEL_INDEX + 1;
    private static final int NETWORK_LABEL_INDEX = LOGGER_DATA_INDEX + 1;
    private static final int NETWORK_DATA_INDEX = NETWORK_LABEL_INDEX + 1;
    private static final int DOWNLOAD_LABEL_INDEX = NETWORK_DATA_INDEX + 1;
    private static final int DOWNLOAD_DATA_INDEX = DOWNLOAD_LABEL_INDEX + 1;
    /**
     * The last row, DOWNLOAD_DATA_INDEX, is 21, so the table holds 22 rows; a new row must be
     * chained in before this line so the count grows with it.
     */
    private static final int RESOURCE_COUNT = DOWNLOAD_DATA_INDEX +1;
    /**
     * Maps each section key to a two-element array holding link HTML and description HTML;
     * populateLinks replaces it on every build and buildBody lists its entries in ascending key
     * order.
     */
    private TreeMap<Integer, String[]> linkSections = null;
    /**
     * Because these are TreeMap keys, their values and not the order of the puts fix the display
     * order: network (1), browsers, proxy, license, download, Active Directory, email, memory,
     * filtering, logger, array (11).
     */
    private Integer networkKey = new Integer(1);
    private Integer browsersKey = new Integer(2);
    private Integer proxyKey = new Integer(3);
    private Integer licenseKey = new Integer(4);
    private Integer downloadKey = new Integer(5);
    private Integer activeDirectoryKey = new Integer(6);
    private Integer emailKey = new Integer(7);
    private Integer memoryKey = new Integer(8);
    private Integer filteringKey = new Integer(9);
    private Integer loggerKey = new Integer(10);
    private Integer arrayKey = new Integer(11);

    /**
     * HTML of the finished links section, built by buildBody and appended to the page body in
     * getContent; it is null until buildBody has run.
     */
    private StringBuffer body5 = null;

    /**
     * Static, so one table is shared by every instance; it stays null until the first
     * context-taking constructor fills it.
     */
    public static PropertyTable resources = null;

    /**
     * Leaves context and the page widgets unset; getContent and isEnabled both read them, so pages
     * that render go through the context constructor.
     */
    public browserIndex() {
    }

    /**
     * Stores the application context first, because loadResources reads context.config to pick the
     * filtering description.
     */
    public browserIndex(WebApplication context1) {
        context = context1;
        // PROPERTIES
        if (resources == null) {
            // Only the first construction fills the table; later instances reuse it, so the
            // filtering description reflects the configuration seen at that first construction.
            resources = new PropertyTable();
            // Runs before loadResources, whose row allocation uses the inherited endPosition.
            super.applyPosition(resources, RESOURCE_COUNT, TITLE_INDEX);
            loadResources();
        }

        // Runs on every construction, even when the shared table already exists, because the
        // widgets belong to the instance.
        createSections();
    }

    /**
     * Registers a default text and a property key for every row, then fills the table from the
     * properties path set at the start; the fill comes last so that every key is already
     * registered.
     */
    private void loadResources() {
        resources.setPropertiesPath("webServerBrowserScreens");
        resources.allocateRows(endPosition);
        resources.setDefault(TITLE_INDEX, "Setup");
        resources.setKey(TITLE_INDEX, "setup.title");
        resources.setDefault(LINKS_TITLE_INDEX, "Setup Links");
        resources.setKey(LINKS_TITLE_INDEX, "setup.links.title");
        resources.setDefault(LICENSE_LABEL_INDEX, "License");
        resources.setKey(LICENSE_LABEL_INDEX, "setup.links.license.label");
        resources.setDefault(LICENSE_DATA_INDEX, "Activate your product and enter information related to your license.");
        resources.setKey(LICENSE_DATA_INDEX, "setup.links.license.data");
        resources.setDefault(BROWSERS_LABEL_INDEX, "Browsers");
        resources.setKey(BROWSERS_LABEL_INDEX, "setup.links.browsers.label");
        resources.setDefault(BROWSERS_DATA_INDEX, "Get instructions to configure browsers.");
        resources.setKey(BROWSERS_DATA_INDEX, "setup.links.browsers.data");
        resources.setDefault(FILTERING_LABEL_INDEX, "Filtering");
        resources.setKey(FILTERING_LABEL_INDEX, "setup.links.filtering.label");
        resources.setDefault(FILTERING_DATA_INDEX, "Get instructions to configure proxy for user identification.");
        resources.setKey(FILTERING_DATA_INDEX, "setup.links.filtering.data");
        // Overrides the filtering description once the general default is set: an installed plugin
        // picks MS Proxy or ISA text, and a plugin that matches none of the three checks keeps the
        // general text.
        if (context.config.isFilterPluginInstalled2()) {
            if (context.config.isFilterPluginForMicrosoftProxyServer2()) {
                resources.setDefault(FILTERING_DATA_INDEX, "Get instructions to configure MS Proxy for user identification.");
                resources.setKey(FILTERING_DATA_INDEX, "setup.links.filtering.data.MSP");
            } else if (context.config.isFilterPluginForMicrosoftIsaServer2()) {
                resources.setDefault(FILTERING_DATA_INDEX, "Get instructions to configure ISA Server for user identification.");
                resources.setKey(FILTERING_DATA_INDEX, "setup.links.filtering.data.ISA");
            } else if (context.config.isFilterPluginForMicrosoftIsaServer20042()) {
                resources.setDefault(FILTERING_DATA_INDEX, "Get instructions to configure ISA Server for user identification.");
                resources.setKey(FILTERING_DATA_INDEX, "setup.links.filtering.data.ISA");
            }
        } else if (context.config.isFilterProxyOrAppliance()) {
            resources.setDefault(FILTERING_DATA_INDEX, "Get instructions to configure browsers for filtering.");
            resources.setKey(FILTERING_DATA_INDEX, "setup.links.filtering.data.SAorAP");
        }
        resources.setDefault(PROXY_LABEL_INDEX, "Proxy");
        resources.setKey(PROXY_LABEL_INDEX, "setup.links.proxy.label");
        resources.setDefault(PROXY_DATA_INDEX, "Configure the proxy.");
        resources.setKey(PROXY_DATA_INDEX, "setup.links.proxy.data");
        resources.setDefault(EMAIL_LABEL_INDEX, "Email");
        resources.setKey(EMAIL_LABEL_INDEX, "setup.links.email.label");
        resources.setDefault(EMAIL_DATA_INDEX, "Configure or verify administrator email settings.");
        resources.setKey(EMAIL_DATA_INDEX, "setup.links.email.data");
        resources.setDefault(MEMORY_LABEL_INDEX, "Memory");
        resources.setKey(MEMORY_LABEL_INDEX, "setup.links.memory.label");
        resources.setDefault(MEMORY_DATA_INDEX, "Configure virtual memory settings for optimum operation.");
        resources.setKey(MEMORY_DATA_INDEX, "setup.links.memory.data");
        resources.setDefault(ACTIVE_DIRECTORY_LABEL_INDEX, "Active Directory");
        resources.setKey(ACTIVE_DIRECTORY_LABEL_INDEX, "setup.links.activedirectory.label");
        resources.setDefault(ACTIVE_DIRECTORY_DATA_INDEX, "Configure and schedule this product to import user data from Active Directory servers.");
        resources.setKey(ACTIVE_DIRECTORY_DATA_INDEX, "setup.links.activedirectory.data");
        resources.setDefault(LOGGER_LABEL_INDEX, "Logger");
        resources.setKey(LOGGER_LABEL_INDEX, "setup.links.logger.label");
        resources.setDefault(LOGGER_DATA_INDEX, "Configure local and remote logging options.");
        resources.setKey(LOGGER_DATA_INDEX, "setup.links.logger.data");
        resources.setDefault(NETWORK_LABEL_INDEX, "Network");
        resources.setKey(NETWORK_LABEL_INDEX, "setup.links.network.label");
        resources.setDefault(NETWORK_DATA_INDEX, "Configure network settings.");
        resources.setKey(NETWORK_DATA_INDEX, "setup.links.network.data");
        resources.setDefault(DOWNLOAD_LABEL_INDEX, "Download Settings");
        resources.setKey(DOWNLOAD_LABEL_INDEX, "setup.links.downloadsettings.label");
        resources.setDefault(DOWNLOAD_DATA_INDEX, "Configure method to download the URL list, product updates, and product news.");
        resources.setKey(DOWNLOAD_DATA_INDEX, "setup.links.downloadsettings.data");
        // static resources fill
        resources.fillFromProperties();
    }

    /**
     * Gives this instance fresh builders for the page, body, plain links, new-window links, the
     * section list and description labels; populateLinks and getContent reuse these same objects
     * for every entry.
     */
    private void createSections() {
        // instantiate the page attributes
        page = new wfwPage();
        body = new wfwBody();
        link = new wfwLink();
        linkNewWindow = new wfwLinkNewWindow();
        section = new wfwSection();
        selector = new DataLabel();
    }

    /**
     * Output goes to body5 rather than a return value, so getContent must call this before it
     * reads body5.
     */
    private void buildBody() {
        // Runs first because the loop below iterates the map this call rebuilds.
        this.populateLinks();
        body5 = new StringBuffer();
        section.set(resources.getValue(LINKS_TITLE_INDEX));
        // Raw iterator over the TreeMap, so entries arrive in ascending key order and each value
        // needs a cast back to String[].
        Iterator iterator = linkSections.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry sectionData = (Map.Entry) iterator.next();
            String[] sectionVal = (String[]) sectionData.getValue();
            // Element 0 is the link HTML and element 1 the description HTML, added as one row with
            // a spacer after it.
            section.add("TOP", sectionVal[0], "TOP", sectionVal[1]);
            section.addSpacer();
        }
        // Only the assembled section HTML is kept; the body and page wrappers are added later in
        // getContent.
        body5.append(section.build());
    }

    /**
     * Each section follows the same sequence: set a link widget, build it into element 0,
     * configure the shared label, build it into element 1, then put the pair under its key;
     * sections that fail their condition are removed instead.
     */
    private void populateLinks() {
        /*
         This method populates the linkSections var with the default links.
         */
        String[] addresses = new String[]{"link", "info"};
        // Every key is first seeded with one shared placeholder pair; each key is later either
        // replaced or removed, so no placeholder reaches the page, and a new key must follow the
        // same rule or "link" and "info" would be shown.
        linkSections = new TreeMap<Integer, String[]>();
        linkSections.put(browsersKey, addresses);
        linkSections.put(proxyKey, addresses);
        linkSections.put(emailKey, addresses);
        linkSections.put(activeDirectoryKey, addresses);
        linkSections.put(memoryKey, addresses);
        linkSections.put(licenseKey, addresses);
        linkSections.put(filteringKey, addresses);
        linkSections.put(loggerKey, addresses);
        linkSections.put(networkKey, addresses);
        linkSections.put(downloadKey, addresses);
        linkSections.put(arrayKey, addresses);
        // If neither browser nor proxy is licensed, remove this section; else build.
        if (!context.config.licenseFeatures.isBrowserLicensed() && !context.config.licenseFeatures.isProxyLicensed()) {
            /*
             Remove the link for the browser configuration
             */
            linkSections.remove(browsersKey);
        } else {
            // A fresh array is needed because the previous one is already stored in the map under
            // another key.
            addresses = new String[2];
            // The browsers help page opens in a new window, and its path is a fixed string rather
            // than one built from helpDirectory.
            linkNewWindow.set(resources.getValue(BROWSERS_LABEL_INDEX),
                    WebMenuBuilder.toLinkPath("/help/setup/browsers.html"));
            // Built right after set, because link and linkNewWindow are reused for the next
            // section and a later set changes what they produce.
            addresses[0] = linkNewWindow.build();
            // The same single selector produces every description, so its HTML is captured
            // immediately after configure.
            selector.configure(resources.getValue(BROWSERS_DATA_INDEX));
            addresses[1] = selector.buildLabelHtml();
            linkSections.put(browsersKey, addresses);
        }
        // If neither browser nor proxy is licensed, remove this section; else build.
        if (!context.config.licenseFeatures.isBrowserLicensed() && !context.config.licenseFeatures.isProxyLicensed()) {
            /*
             Remove the link for the proxy configuration
             */
            linkSections.remove(proxyKey);
        } else {
            addresses = new String[2];
            link.set(resources.getValue(PROXY_LABEL_INDEX),
                    WebMenuBuilder.toLinkPath(
                    "/" + WebMenuBuilder.helpDirectory
                    + "/" + "proxy"
                    + "/" + "index.html"));
            addresses[0] = link.build();
            selector.configure(resources.getValue(PROXY_DATA_INDEX));
            addresses[1] = selector.buildLabelHtml();
            linkSections.put(proxyKey, addresses);
        }
        /*
         Mail Server Settings
         */
        addresses = new String[2];
        link.set(resources.getValue(EMAIL_LABEL_INDEX),
                WebMenuBuilder.toLinkPath(
                "/" + WebMenuBuilder.helpDirectory
                + "/" + WebMenuBuilder.emailSection
                + "/" + "index.html"));
        addresses[0] = link.build();
        selector.configure(resources.getValue(EMAIL_DATA_INDEX));
        addresses[1] = selector.buildLabelHtml();
        linkSections.put(emailKey, addresses);
        // If not a primary server, remove this link
        if (!array.getInstance().isPrimary()) {
            linkSections.remove(activeDirectoryKey);
        } else {
            addresses = new String[2];
            linkNewWindow.set(resources.getValue(ACTIVE_DIRECTORY_LABEL_INDEX),
                    WebMenuBuilder.toLinkPath(
                    "/" + WebMenuBuilder.helpDirectory
                    + "/" + "Active Directory"
                    + "/" + "index.html"));
            addresses[0] = linkNewWindow.build();
            selector.configure(resources.getValue(ACTIVE_DIRECTORY_DATA_INDEX));
            addresses[1] = selector.buildLabelHtml();
            linkSections.put(activeDirectoryKey, addresses);
        }
        /*
         Memory
         */
        addresses = new String[2];
        // Appliance licenses hide the memory settings; for them the fresh array built above is
        // unused.
        if (context.config.licenseFeatures.isAppliance()) {
            linkSections.remove(memoryKey);
        } else {
            link.set(resources.getValue(MEMORY_LABEL_INDEX),
                    WebMenuBuilder.toLinkPath(
                    "/" + WebMenuBuilder.helpDirectory
                    + "/" + WebMenuBuilder.memorySection
                    + "/" + "index.html"));
            addresses[0] = link.build();
            selector.configure(resources.getValue(MEMORY_DATA_INDEX));
            addresses[1] = selector.buildLabelHtml();
            linkSections.put(memoryKey, addresses);
        }
        /*
         License
         */
        addresses = new String[2];
        link.set(resources.getValue(LICENSE_LABEL_INDEX),
                WebMenuBuilder.toLinkPath(
                "/" + WebMenuBuilder.helpDirectory
                + "/" + WebMenuBuilder.licenseSection
                + "/" + "index.html"));
        addresses[0] = link.build();
        selector.configure(resources.getValue(LICENSE_DATA_INDEX));
        addresses[1] = selector.buildLabelHtml();
        linkSections.put(licenseKey, addresses);
        // Remove filtering when the license disables it and no filter plugin is installed,
        // or for proxy, direct, array-only or appliance filtering.
        if (context.config.licenseFeatures.isFilteringDisabled() && !context.config.isFilterPluginInstalled2()) {
            linkSections.remove(filteringKey);
        } else if (!context.config.licenseFeatures.isProxyFiltering() && !context.config.licenseFeatures.isDirectFiltering() && !context.config.licenseFeatures.isArrayOnly() && !context.config.licenseFeatures.isAppliance()) {
            addresses = new String[2];
            link.set(resources.getValue(FILTERING_LABEL_INDEX),
                    WebMenuBuilder.toLinkPath(
                    "/" + WebMenuBuilder.helpDirectory
                    + "/" + WebMenuBuilder.filteringSection
                    + "/" + "index.html"));
            addresses[0] = link.build();
            selector.configure(resources.getValue(FILTERING_DATA_INDEX));
            addresses[1] = selector.buildLabelHtml();
            linkSections.put(filteringKey, addresses);
        } else {
            linkSections.remove(filteringKey);
        }
        // remove logger config option
        linkSections.remove(loggerKey);
        // Network Settings
        addresses = new String[2];
        // Network settings appear only under a proxy license.
        if (!context.config.licenseFeatures.isProxyLicensed()) {
            linkSections.remove(networkKey);
        } else {
            link.set(resources.getValue(NETWORK_LABEL_INDEX),
                    WebMenuBuilder.toLinkPath(
                    "/" + WebMenuBuilder.helpDirectory
                    + "/" + WebMenuBuilder.networkSection
                    + "/" + "index.html"));
            addresses[0] = link.build();
            selector.configure(resources.getValue(NETWORK_DATA_INDEX));
            addresses[1] = selector.buildLabelHtml();
            linkSections.put(networkKey, addresses);
        }
        // Download Settings
        addresses = new String[2];
        link.set(resources.getValue(DOWNLOAD_LABEL_INDEX),
                WebMenuBuilder.toLinkPath(
                "/" + WebMenuBuilder.helpDirectory
                + "/" + WebMenuBuilder.downloadSection
                + "/" + "index.html"));
        addresses[0] = link.build();
        selector.configure(resources.getValue(DOWNLOAD_DATA_INDEX));
        addresses[1] = selector.buildLabelHtml();
        linkSections.put(downloadKey, addresses);
        // Array Management
        addresses = new String[2];
        // Array management is hidden under a proxy license, and also when proxy filtering runs
        // with an array enabled; every other case shows it.
        if (context.config.licenseFeatures.isProxyLicensed()
                || (context.config.licenseFeatures.isProxyFiltering()
                && context.config.cfsService.isArrayEnabled())) {

            linkSections.remove(arrayKey);
        } else {
            // Label and description here are literal strings rather than resource rows, so
            // property files do not change them.
            link.set("Array",
                    WebMenuBuilder.toLinkPath(
                    "/" + WebMenuBuilder.helpDirectory
                    + "/" + "array"
                    + "/" + "index.html"));
            addresses[0] = link.build();
            selector.configure("Manage servers in array.");
            addresses[1] = selector.buildLabelHtml();
            linkSections.put(arrayKey, addresses);
        }
    }

    /**
     * Builds the body first so body5 is ready before the body wrapper is filled, then returns the
     * whole page HTML.
     */
    @Override
    public String getContent() {
        // BODY
        buildBody();
        // HEADER
        page.set(context.getProductName(), context.getProductType());
        // Records this class and the "build" step as the page's builder.
        page.builtBySet(this.getClass(), "browserIndex", "build");
        // The menu HTML is chosen by the current user's account type, so the user from the thread
        // data must be present.
        body.set(resources.getValue(TITLE_INDEX), "title1", WebMenuBuilder.toLinkPath(WebMenuBuilder.helpDirectory), wfwBody.bgImage,
                WebApplication.sessionCache.getMenuHtml(context.threadData.getUser().getUserInfo().accountTypeGet()));
        // Called after body.set and before the section HTML is added.
        addMasterScript();
        body.add(body5.toString());
        page.add(body.build(context));
        // send output
        return page.build();
    }

    /**
     * Only administrators get this page; the check reads the user from the current thread data,
     * which needs context to be set.
     */
    @Override
    public boolean isEnabled() {
        return context.threadData.getUser().getUserInfo().isAdmin();
    }
}
