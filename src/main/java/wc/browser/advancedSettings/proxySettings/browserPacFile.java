/*
 * Edits the proxy list and the direct (bypass) domain list that ProxySettingsManager turns into an
 * XML settings file and a PAC file. loadData reads the current proxies and bypass URLs into two
 * text areas, with placeholder text when a list is empty, and getContent wraps them in a POST form
 * that also shows the PAC URL. initialize splits the posted text areas into lines, clears and
 * refills the settings object, and writes the XML file. It then writes the PAC file to two
 * locations, loads it into the cache and, under a reverse proxy license, restarts the network. Any
 * failure is logged and ends the save early.
 */
package wc.browser.advancedSettings.proxySettings;

import java.util.ArrayList;

import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DataLabel;
import unnamed.FileUtils;
import unnamed.NetworkManager;
import unnamed.PropertyTable;
import unnamed.ProxySettingsManager;
import unnamed.SubmitButton;
import unnamed.SystemUtils;
import unnamed.StringUtil;
import unnamed.WebMenuBuilder;

import wc.utils.logging.logging;
import wc.utils.proxySettings.proxySettingsData;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextArea;

public class browserPacFile extends BrowserPage {

	private static final String pageName = "browserPacFile";
	
	// Row identifiers
	private static final int titleRow = 0;
	private static final int proxiesRow = 1;
	private static final int proxiesDataRow = 2;
	/**
	 * proxiesHelpRow and noDomainsRow hold the placeholder texts. The code below reads them as
	 * strings.getDefault(3) and getDefault(6), so these indexes and those literals must change
	 * together.
	 */
	private static final int proxiesHelpRow = 3;
	private static final int bypassRow = 4;
	private static final int bypassDataRow = 5;
	private static final int noDomainsRow = 6;
	// Position Vector
	private static final int rowCount = 7;

	/**
	 * Rendered text-area HTML for the two lists, set by loadData and read by getContent.
	 */
	private String proxiesHtml = null;
	private String bypassHtml = null;
	public static PropertyTable strings = null;

	public browserPacFile() {
	}

	public browserPacFile(WebApplication context) {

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

		strings.setDefault(titleRow, "Advanced Settings - Proxy Settings - Pac File Configuration");
		strings.setKey(titleRow, "advancedsettings.proxysettings.proxys.title");

		strings.setDefault(proxiesRow, "List of Available Proxies");
		strings.setKey(proxiesRow, "advancedsettings.proxysettings.proxys.section.title");

		strings.setDefault(proxiesDataRow, "Proxy List:");
		strings.setKey(proxiesDataRow, "advancedsettings.proxysettings.proxys.urls.label");

		strings.setDefault(3, "Please enter your list of proxies here. An example is \"proxyserver.company.com:8080\".");
		strings.setKey(3, "advancedsettings.proxysettings.proxys.urls.label");

		strings.setDefault(bypassRow, "Direct");
		strings.setKey(bypassRow, "advancedsettings.proxysettings.bypassurls.section.title");

		strings.setDefault(bypassDataRow, "Domains:");
		strings.setKey(bypassDataRow, "advancedsettings.proxysettings.bypassurls.urls.label");

		strings.setDefault(noDomainsRow, "No domains have been entered. Enter new domains here.");
		strings.setKey(noDomainsRow, "advancedsettings.proxysettings.bypassurls.nourls.data");

		strings.fillFromProperties();
	}

	private void createComponents() {
		page = new wfwPage();
		body = new wfwBody();
		form = new wfwForm();
		section = new wfwSection();
		textArea = new wfwTextArea();
		elementBase = new SubmitButton();
		hidden = new wfwHidden();
		pulldown = new wfwPulldown();
		selector = new DataLabel();
	}

	/**
	 * Saves proxy setup data
	 * 
	 * @throws Exception
	 */
	@Override
	public void initialize() throws Exception {

		try {
			// Each text area is split on "\r\n", giving one entry per line.
			ArrayList<String> proxys = StringUtil.getTokenArrayList(context.cgiParser.getParameter("proxies"), "\r\n");
			// Lines equal to "EMPTY", or matching the placeholder default ignoring case, are
			// dropped before adding. An untouched placeholder therefore saves as an empty list.
			ArrayList<String> urls = StringUtil.getTokenArrayList(context.cgiParser.getParameter("urls"), "\r\n");

			if (logging.getInstance().pdebugReady())
				logging.getInstance().pdebug(pageName, "putData", "proxys(" + proxys + ")");

			if (logging.getInstance().pdebugReady())
				logging.getInstance().pdebug(pageName, "putData", "URLs(" + urls + ")");

			// Configure proxy data object

			ProxySettingsManager proxyManager = ProxySettingsManager.getInstance();

			// assume only one proxy data object
			proxySettingsData proxyData = null;
			for (Object object : ProxySettingsManager.getInstance().getSettingsMap().values()) {
				// Every settings object in the map is cleared, but proxyData ends up holding the
				// last one iterated, and only that one is refilled with the posted entries.
				proxyData = (proxySettingsData) object;
				// start with a clean slate and then add what is in currently
				// from the UI
				proxyData.proxysReset();
				proxyData.bypassUrlsReset();
			}
			
			// in case there is no setting, just create a blank one
			if (proxyData == null)
				proxyData = new proxySettingsData();

			// Add proxys and urls loaded

			for (String url : proxys)
				if (!url.equals("EMPTY") && !url.equalsIgnoreCase(strings.getDefault(3)))
					proxyData.proxyAdd(url);

			// add each bypass url
			for (String string : urls)
				if (!string.equals("EMPTY") && !string.equalsIgnoreCase(strings.getDefault(6)))
					proxyData.bypassUrlAdd(string);

			// Save and update

			proxyManager.addSettings(proxyData);

			// save the proxy settings xml and then the pac file
			FileUtils fileUtils = new FileUtils();
			// The XML is written first. If that write fails, the method returns before any PAC
			// file or the cache is touched.
			if (!(fileUtils.putFile(ProxySettingsManager.getXmlPath(), proxyManager.toXmlString(), true))) {
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(pageName, "putData", "ERROR:Unable to save proxy settings configuration");
				return;
			}

			// the PAC file the screen links is the one the interface (Jetty) serves
			if (!(fileUtils.putFile(ProxySettingsManager.getPacPath(), proxyManager.toPacString(), true))
					|| !fileUtils.putFile(ProxySettingsManager.getJettyPacPath(), proxyManager.toPacString(), true)) {
				// Reached when either PAC write fails, with the XML already saved. Because ||
				// short-circuits, a failed first write skips the Jetty copy.
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(pageName, "putData", "ERROR:Unable to save PAC configuration");
				return;
			}
			
			// pac file was created correctly so now load it into the pacfile cache

			proxyManager.loadPacIntoCache();

			// Runs only after both PAC files are written and loaded into the cache.
			if (context.config.licenseFeatures.hasReverseProxy()) {
				NetworkManager.getInstance().restartNetwork();
			}

		} catch (Exception exception) {
			// Exceptions in the save are caught and logged here and not rethrown, even though
			// initialize declares throws Exception.
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(pageName, "putData", "ERROR:" + exception.toString());
		}
	}

	private void loadData() {

		// These stay null if the lookup below throws, which sends both text areas to the
		// placeholder branch.
		ArrayList<String> proxies = null;
		ArrayList<String> urls = null;

		try {

			proxies = ProxySettingsManager.getInstance().getProxies();
			urls = ProxySettingsManager.getInstance().getBypassUrls();

			if (logging.getInstance().pdebugReady())
				logging.getInstance().pdebug(pageName, "getData", "proxy settings(" + ProxySettingsManager.getInstance().toString() + ")");

		} catch (Exception exception) {
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(pageName, "getData", "ERROR:" + exception.toString());
		}

		// POPULATE the proxy list box
		textArea.set("proxies", "form1", 8, 60);

		// The placeholder uses the default text rather than the localized value, which is the same
		// string initialize compares against when filtering.
		if (proxies == null || proxies.isEmpty())
			textArea.add(strings.getDefault(3));
		else
			for (String proxy : proxies)
				textArea.add(proxy);

		// One textArea widget serves both lists, so its HTML must be captured before it is set for
		// the URLs.
		proxiesHtml = textArea.build(context.getState());

		// POPULATE the bypass Url list box
		textArea.set("urls", "form1", 8, 60);
		if (urls == null || urls.isEmpty())
			textArea.add(strings.getDefault(6));
		else
			for (String url : urls)
				textArea.add(url);

		bypassHtml = textArea.build(context.getState());

	}

	@Override
	public String getContent() {

		final String methodName = "build";

		loadData();

		page.set(context.getProductName(), context.getProductType());
		page.builtBySet(this.getClass(), pageName, methodName);
		body.set(
				strings.getValue(titleRow), 
				"title1", 
				WebMenuBuilder.toLinkPath(WebMenuBuilder.urlSegmentOne), 
				body.bgImage, 
				context.sessionCache.getMenuHtml(context.threadData.getSession().getUser().accountTypeGet()));
		// Call master body script
		addMasterScript();

		form.set(
				"Form1", 
				form.actionNone, 
				"POST", 
				form.actionNone, 
				"NONE");
		// Hidden fields carry the menu segments under the ROW_L1 to ROW_L3 parameter keys.
		hidden.set(context.cgiParser.getParameterKey(context.cgiParser.ROW_L1), WebMenuBuilder.urlSegmentOne);
		form.add(hidden.build());
		hidden.set(context.cgiParser.getParameterKey(context.cgiParser.ROW_L2), WebMenuBuilder.urlSegmentTwo);
		form.add(hidden.build());
		hidden.set(context.cgiParser.getParameterKey(context.cgiParser.ROW_L3), WebMenuBuilder.urlSegmentThree);
		form.add(hidden.build());

		section.set(strings.getValue(proxiesRow));

		// Selector now to add link location information for the PAC file itself
		selector.configure((context.config.isSslEnabled() ? "https://" : "http://") + SystemUtils.getLocalHostName() + ":" + context.config.getBrowserCommunicationPort() + "/pac/proxy.pac");
		section.add("TOP", "Pac URL:", "TOP", selector.buildLabelHtml());

		// Add the proxy list
		section.add("TOP", strings.getValue(proxiesDataRow), "TOP", proxiesHtml);

		// Add rows to the body
		form.add(section.build());

		// The same section widget is reused for the direct-domains block after the first section's
		// HTML has been added to the form.
		section.set(strings.getValue(bypassRow));

		section.add("TOP", strings.getValue(bypassDataRow), "TOP", bypassHtml);
		// Add rows to the body
		form.add(section.build());

		elementBase.configure(true, "");
		// A single submit button follows both sections.
		form.add(elementBase.build(context.getState()));

		// Configure the root container
		body.add(form.build());
		// Build the content in the hierarchy
		page.add(body.build(context));
		// Return the HTML
		return page.build();

	}

	@Override
	public boolean isEnabled() {

		boolean enable = false;

		// As on the other proxy screens, non-admins are disabled whatever the license, and admins
		// need a forward or reverse proxy license.
		if (context.threadData.getSession().getUser().isAdmin()) {
			if (context.config.licenseFeatures.hasForwardProxy() || context.config.licenseFeatures.hasReverseProxy()) {
				enable = true;
			}
		}

		return (enable);
	}
}
