/*
 * Renders the proxy-settings landing page: a section of three links, each with a one-line
 * description, pointing to the authentication manager, login name caching and PAC file screens
 * under the current menu path. The constructor fills the shared static string table once and
 * creates fresh widgets. getContent calls buildLinks, which fills output, and then wraps that HTML
 * in a page and body carrying the title and the user's menu. isEnabled limits the page to admins
 * whose license has forward or reverse proxy, and two static helpers build the PAC and XML file
 * paths.
 */
package wc.browser.advancedSettings.proxySettings;

import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DataLabel;
import unnamed.PropertyTable;
import unnamed.WebMenuBuilder;

import wc.utils.utilProductPaths;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

public class browserIndex extends BrowserPage {

	/**
	 * Passed to builtBySet together with the class and method name to identify which page produced
	 * the HTML.
	 */
	private static final String pageName = "browserIndex";

	// Row identifiers
	private static final int titleRow = 0;
	private static final int linksRow = 1;
	private static final int proxiesRow = 2;
	private static final int proxiesDataRow = 3;
	private static final int bypassUrlsRow = 4;
	private static final int bypassUrlsDataRow = 5;
	private static final int bypassAuthRow = 6;
	private static final int bypassAuthDataRow = 7;
	// Position Vector
	private static final int rowCount = 8;

	private String pacFileLink = null;
	private String pacFileDescription = null;
	private String bypassLink = null;
	private String bypassDescription = null;
	/**
	 * Scratch values reused by every link block in buildLinks that has no dedicated field; each
	 * block overwrites them before adding its row.
	 */
	private String link2 = null;
	private String description = null;

	/**
	 * Rebuilt from scratch on each buildLinks call and read by getContent afterwards, so it stays
	 * null until buildLinks has run.
	 */
	private StringBuffer output = null;
	
	/**
	 * Static, so one table is shared by every instance: the first constructor that gets a context
	 * fills it, and later instances reuse it.
	 */
	public static PropertyTable strings = null;

	/**
	 * Sets no context and creates no widgets, so none of the page's widgets exist after this
	 * constructor.
	 */
	public browserIndex() {
	}

	public browserIndex(WebApplication context) {

		this.context = context;

		if (strings == null) {
			strings = new PropertyTable();
			applyPosition(strings, rowCount, titleRow);
			initStrings();
		}

		createComponents();
	}

	private void initStrings() {

		strings.setPropertiesPath("webServerBrowserScreens");
		strings.setPropertiesPath(endPosition);

		strings.setDefault(titleRow, "Advanced Settings - Proxy Settings");
		strings.setKey(titleRow, "advancedsettings.proxysettings.title");

		strings.setDefault(linksRow, "Proxy Settings Links");
		strings.setKey(linksRow, "advancedsettings.proxysettings.links.title");

		strings.setDefault(proxiesRow, "Proxies");
		strings.setKey(proxiesRow, "advancedsettings.proxysettings.links.proxys.label");

		strings.setDefault(proxiesDataRow, "Define a list of proxy servers to use, including this product.");
		strings.setKey(proxiesDataRow, "advancedsettings.proxysettings.links.proxys.data");

		strings.setDefault(bypassUrlsRow, "Bypass URLs");
		strings.setKey(bypassUrlsRow, "advancedsettings.proxysettings.links.editurls.label");

		strings.setDefault(bypassUrlsDataRow, "Enter URLs to be bypassed by all proxy servers.");
		strings.setKey(bypassUrlsDataRow, "advancedsettings.proxysettings.links.editurls.data");

		strings.setDefault(bypassAuthRow, "Bypass Authentication");
		strings.setKey(bypassAuthRow, "advancedsettings.proxysettings.links.bypassauthentication.label");

		strings.setDefault(bypassAuthDataRow, "Enter domains for the proxy to bypass.");
		strings.setKey(bypassAuthDataRow, "advancedsettings.proxysettings.links.bypassauthentication.data");

		// Called last, once every row has both its default text and its properties key.
		strings.fillFromProperties();
	}

	private void createComponents() {
		page = new wfwPage();
		body = new wfwBody();
		link = new wfwLink();
		section = new wfwSection();
		selector = new DataLabel();
	}

	private void buildLinks() {

		// A new buffer per call keeps repeated getContent calls from appending the links twice.
		output = new StringBuffer();

		section.set(strings.getValue(linksRow));

		if (true) {
			// The target is "/" + urlSegmentOne + "/" + urlSegmentTwo +
			// "/authenticationmanager/index.html", passed through toLinkPath. The same link and
			// selector widgets are reconfigured for each entry, so each result must be built and
			// stored before the next set call.
			link.set("Authentication Manager", WebMenuBuilder.toLinkPath("/" + WebMenuBuilder.urlSegmentOne + "/" + WebMenuBuilder.urlSegmentTwo + "/" + "authenticationmanager" + "/" + "index.html"));
			link2 = link.build();
			selector.configure("Manage URL/Domain and User-Agent entries that are bypassing authentication.");
			description = selector.buildLabelHtml();
			section.add(link2, description);
		}

		if (true) {
			link.set("Login Name Caching", WebMenuBuilder.toLinkPath("/" + WebMenuBuilder.urlSegmentOne + "/" + WebMenuBuilder.urlSegmentTwo + "/" + "loginnamecaching" + "/" + "index.html"));
			link2 = link.build();
			selector.configure("Manage login name caching for URLs/Domains and User-Agents bypassing authentication.");
			description = selector.buildLabelHtml();
			section.add(link2, description);
		}

		if (true) {
			link.set("Pac File Configuration", WebMenuBuilder.toLinkPath("/" + WebMenuBuilder.urlSegmentOne + "/" + WebMenuBuilder.urlSegmentTwo + "/" + "pacfile" + "/" + "index.html"));
			// The PAC link and its description are kept in their own fields rather than in the
			// shared scratch values.
			pacFileLink = link.build();
			selector.configure("Enter automatic configuration settings.");
			pacFileDescription = selector.buildLabelHtml();
			section.add(pacFileLink, pacFileDescription);
		}

		// The spacer follows the three rows, and only then is the section built into output.
		section.addSpacer();

		output.append(section.build());
	}

	@Override
	public String getContent() {

		final String methodName = "build";

		// Must run first, because output is read further down in this method.
		buildLinks();

		page.set(context.getProductName(), context.getProductType());
		page.builtBySet(this.getClass(), pageName, methodName);
		// The body receives the localized title, the title style, a home link built from the first
		// menu segment, the background image and the menu HTML for the current user's account
		// type.
		body.set(
				strings.getValue(titleRow), 
				"title1", 
				WebMenuBuilder.toLinkPath(WebMenuBuilder.urlSegmentOne), 
				body.bgImage, 
				context.sessionCache.getMenuHtml(context.threadData.getSession().getUser().accountTypeGet()));
		// Call master body script
		addMasterScript();
		// Add data
		body.add(output.toString());
		// Build the content in the hierarchy
		page.add(body.build(context));
		// Return the HTML
		return page.build();
	}

	/**
	 * Yields the path createProductPath("pac") returns, then the separator, then "proxy.pac";
	 * getProxyXmlPath differs only in ending with "proxy.xml".
	 */
	public static String getPacFilePath() {
		StringBuffer filepath = new StringBuffer();
		filepath.append(utilProductPaths.createProductPath("pac"));
		filepath.append(utilProductPaths.getFileSeparator());
		filepath.append("proxy");
		filepath.append(".pac");
		return filepath.toString();
	}
	
	public static String getProxyXmlPath() {
		StringBuffer filepath = new StringBuffer();
		filepath.append(utilProductPaths.createProductPath("pac"));
		filepath.append(utilProductPaths.getFileSeparator());
		filepath.append("proxy");
		filepath.append(".xml");
		return filepath.toString();
	}
	
	@Override
	public boolean isEnabled() {
		
		boolean enable = false;

		// The admin check comes first, so a non-admin gets false whatever the license allows.
		if (context.threadData.getSession().getUser().isAdmin()) {
			if (context.config.licenseFeatures.hasForwardProxy() || context.config.licenseFeatures.hasReverseProxy()) {
				enable = true;
			}
		} 
		
		return (enable);
	}
	
}
