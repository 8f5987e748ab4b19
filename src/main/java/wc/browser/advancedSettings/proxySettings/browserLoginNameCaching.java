/*
 * Shows and saves the proxy's login-name cache settings. getContent calls loadData, which reads
 * the cache switch, refresh timeout and cleanup timer from proxyConfiguration and the excluded IP
 * list from ProxyClientConnection.ipUserCache. These are rendered as a radio pair, two text
 * entries and a text area inside a POST form with hidden menu fields and a submit button.
 * initialize reads the same field names back, converts seconds and hours to milliseconds, stores
 * them in proxyConfiguration and writes it with toDisk. The page is visible only when the array
 * has secondaries, enabled only for licensed admins, and never cacheable.
 */
package wc.browser.advancedSettings.proxySettings;

import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DataLabel;
import unnamed.DateFormatter2;
import unnamed.PropertyTable;
import unnamed.SubmitButton;
import unnamed.ProxyClientConnection;
import unnamed.CategoryConstants;
import unnamed.WebMenuBuilder;

import wc.proxy.proxyConfiguration;
import wc.utils.array.array;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextArea;
import wc.utils.wfw.wfwTextEntry;

public class browserLoginNameCaching extends BrowserPage {

	private static final String pageName = "browserLoginNameCaching";
	
	/**
	 * Placeholder shown in an empty IP text area; initialize treats it like an empty field, so the
	 * placeholder is never saved as an address.
	 */
	private static final String NO_IPS_MESSAGE = "No IPs have been added.";
	
	// Row identifiers
	private static final int titleRow = 0;
	// Position Vector
	private static final int rowCount = 1;

	private StringBuffer output = null;

	public static PropertyTable strings = null;

	public browserLoginNameCaching() {
	}

	public browserLoginNameCaching(WebApplication context) {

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

		strings.setDefault(titleRow, "Advanced Settings - Proxy Settings - Login Name Caching");
		strings.setKey(titleRow, "advancedsettings.proxysettings.bypassauthentication.title");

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
		radio = new wfwRadio();
		textEntry = new wfwTextEntry();
		selector = new DataLabel();
	}

	/**
	 * saves proxy caching parameters
	 * 
	 * @throws Exception
	 */

	@Override
	public void initialize() throws Exception {

		// Radio value "1" enables the cache; any other posted value, including "0", disables it.
		if (context.cgiParser.getParameter("usernamecache").equals("1"))

			proxyConfiguration.getInstance().setParameter("username_cache", "enabled");
		else
			proxyConfiguration.getInstance().setParameter("username_cache", "disabled");

		// The form sends seconds, with 90 as the default, and the configuration stores
		// milliseconds: "30" becomes 30000.
		long cacheTimeout = DateFormatter2.parseLong(90, context.cgiParser.getParameter("usernamecachetimeout")) * 1000;
		proxyConfiguration.getInstance().setParameter("username_cache_timeout", (cacheTimeout) + "");

		// Hours, with 24 as the default. A value of 0 or below writes nothing and keeps the stored
		// timer; 2 is stored as 7200000.
		long timer = DateFormatter2.parseLong(24, context.cgiParser.getParameter("usernamecachetimer"));

		if (timer > 0)
			proxyConfiguration.getInstance().setParameter("username_cache_timer", (timer * 3600000) + "");

		String ipString = context.cgiParser.getParameter("usernamecacheignore").trim();
		
		if (ipString.equals("EMPTY") || ipString.equals("") || ipString.equals(NO_IPS_MESSAGE))
			proxyConfiguration.getInstance().setParameter("username_cache_ignore", "");
		else
			proxyConfiguration.getInstance().setParameter("username_cache_ignore", ipString.replaceAll("\r\n", ","));

		// Written only after every parameter is set, so all values in the form are saved to disk
		// in one step.
		proxyConfiguration.getInstance().toDisk();
		
		return;

	}

	private void loadData() {

		section.set("Login Name Caching");

		// create enable/disable radio cache fields

		radio.set("usernamecache");
		radio.add("1", CategoryConstants.getEnableLabel());
		radio.add("0", CategoryConstants.getDisableLabel());
		// The default selection is matched by label, not by value. A missing username_cache
		// parameter counts as "enabled".
		radio.defaultSelectionSet(proxyConfiguration.getInstance().getParameter("username_cache", "enabled").equalsIgnoreCase("enabled") ? CategoryConstants.getEnableLabel() : CategoryConstants.getDisableLabel());

		section.add("Caching:", radio.build(context.getState()));
		
		long timeoutMillis =  DateFormatter2.parseLong(90 * 1000, proxyConfiguration.getInstance().getParameter("username_cache_timeout")); // get timeout from config in millis (with default of 90s)
		String timeoutSeconds = "" + (timeoutMillis / 1000); // create string time in seconds


		textEntry.set("usernamecachetimeout", "6", "form1", timeoutSeconds);
		
		// The field name matches the parameter initialize reads, so the value shown here
		// round-trips as seconds.
		section.add("Refresh:", textEntry.build(context.getState()) + "<font class=body1> seconds</font>");

		// create # hours text entry field

		long timerMillis =  DateFormatter2.parseLong(60 * 60 * 1000, (proxyConfiguration.getInstance().getParameter("username_cache_timer"))); // get timer from config in millis (with default of 1 hour)
		// Integer division truncates: 5400000 ms is shown as "1" hour and would be saved back as
		// 3600000.
		String timerHours = "" + (timerMillis / (60 * 60 * 1000)); // create string time in hours
		
		textEntry.set("usernamecachetimer", "6", "form1", timerHours);
		section.add("Cleanup:", textEntry.build(context.getState()) + "<font class=body1> hours</font>");

		// build textarea

		textArea.set("usernamecacheignore", "form1", 8, 60);
		// The list comes from the live IP user cache, not from the username_cache_ignore
		// parameter. Its commas become line breaks, the reverse of what initialize does.
		String ipList = ProxyClientConnection.ipUserCache.excludedKeys();
		
		if (ipList.length() == 0)
			textArea.add(NO_IPS_MESSAGE);
		else
			textArea.add(ipList.replace(",", "\r\n"));

		section.add("TOP", "Do Not Cache IPs:", "TOP", textArea.build(context.getState()));

		// Replaced on each load, so getContent always shows the current values.
		output = section.build();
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

		// The form posts to no explicit action. The hidden fields that follow carry the menu
		// segments under the ROW_L1 to ROW_L3 parameter keys.
		form.set(
				"Form1", 
				form.actionNone, 
				"POST", 
				form.actionNone, 
				"NONE");
		hidden.set(context.cgiParser.getParameterKey(context.cgiParser.ROW_L1), WebMenuBuilder.urlSegmentOne);
		form.add(hidden.build());
		hidden.set(context.cgiParser.getParameterKey(context.cgiParser.ROW_L2), WebMenuBuilder.urlSegmentTwo);
		form.add(hidden.build());
		hidden.set(context.cgiParser.getParameterKey(context.cgiParser.ROW_L3), WebMenuBuilder.urlSegmentFour);
		form.add(hidden.build());
		form.add(output);
		elementBase.configure(true, "");
		// The submit button is added after the settings section, so it renders below the fields.
		form.add(elementBase.build(context.getState()));
		// Add data

		body.add(form.build());
		// Build the content in the hierarchy
		page.add(body.build(context));
		// Return the HTML
		return page.build();
	}

	@Override
	public boolean isEnabled() {

		boolean enable = false;

		if (context.threadData.getSession().getUser().isAdmin()) {
			if (context.config.licenseFeatures.hasForwardProxy() || context.config.licenseFeatures.hasReverseProxy()) {
				enable = true;
			}
		}

		return (enable);
	}

	@Override
	public boolean isVisible() {

		// Visible only when array reports secondaries; otherwise the page stays hidden even for
		// admins.
		if (array.getInstance().hasSecondaries())
			return true;
		else
			return false;
	}

	@Override
	public boolean isCacheable() {
		// Content reflects live configuration and cache state, so the page is reported as not
		// cacheable.
		return false;
	}
}
