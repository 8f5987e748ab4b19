/*
 * Serves a page that sends the browser to the product manual PDF. getContent first runs
 * configureManual, which fills the shared format arguments from the license features and builds
 * the versioned manual address. If UrlDownloader reports that this address does not exist,
 * configureManual uses the unversioned template instead. It then wraps the chosen address in a
 * script that replaces the window location. The page body shows a loading message followed by that
 * script.
 */
package wc.browser.help.documentation;

import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.ErrorMessageLabel;
import unnamed.UrlDownloader;
import unnamed.WebApplication;

import wc.utils.utilProperties;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

/**
 * Browser code for the Product Manual screen
 * Redirects to manual URL
 * 
 */
public class browserManual extends BrowserPage {
	private static final String pageName = "browserManual";

	private static final String manualUrlTemplate = "http://downloads.vendor.example/release/{0}/manuals/v{1}/{2}Manual.pdf";
	private static final String manualUrlFallbackTemplate = "http://downloads.vendor.example/release/{0}/manuals/{2}Manual.pdf";
	/**
	 * Static and overwritten by every configureManual call, so its starting values are replaced
	 * before each use and the array is shared by all instances.
	 */
	private static final Object[] manualFormatArgs = new Object[] { "cyfin", "770", "cyfinReporter" };
	/**
	 * Static, so the address chosen by the latest configureManual call is visible to every
	 * instance.
	 */
	private static String baseUrl = "";

	private String manualUrl = null;
	private String overrideUrl = "";

	public browserManual() {
		super();
		initBaseUrl();
	}

	public browserManual(WebApplication context) {
		super.context = context;
		initBaseUrl();
		initFrames();
	}

	private void initFrames() {
		super.page = new wfwPage();
		super.body = new wfwBody();
		section = new wfwSection();
		super.selector = new DataLabel();
		super.counter = new ErrorMessageLabel();
		link = new wfwLink();
	}
	
	private void configureManual() {
		// The three entries line up with the {0}, {1} and {2} placeholders; the fallback template
		// has no {1}, so the release version drops out of that address.
		manualFormatArgs[0] = super.context.config.licenseFeatures.getProductName().toLowerCase();
		manualFormatArgs[1] = super.context.config.licenseFeatures.getReleaseVersion();
		manualFormatArgs[2] = super.context.config.licenseFeatures.getProductName().toLowerCase() + super.context.config.licenseFeatures.getProductSuffix();
		
		// prefer the versioned manual, fall back to the unversioned one
		setDefaultBaseUrl(utilProperties.format(manualUrlTemplate, manualFormatArgs));
		if (!UrlDownloader.doesUrlExist(getBaseUrl())) {
			setDefaultBaseUrl(utilProperties.format(manualUrlFallbackTemplate, manualFormatArgs));
		}

		// window.location.replace swaps the current history entry for the manual, so going back
		// does not return to this loading page.
		setOverrideUrl("<script language=\"javascript\">window.location.replace('" + getBaseUrl() + "');</script>");
	}

	/**
	 * Builds this page to display to the user
	 * 
	 * @return the entire web page
	 */
	@Override
	public String getContent() {
		configureManual();
		super.page.set(super.context.getProductName(), super.context.getProductType());
		super.page.builtBySet(getClass(), pageName, "build");
		
		super.body.set("Help - Documentation - Product Manual", "title1",
				"", wfwBody.bgImage, 
				super.context.sessionCache.toLinkPath(super.context.threadData.getSession().getUserRights().accountTypeGet())
				);

		addMasterScript();
		super.body.add(super.body.breakGet());
		
		super.selector.configure("Loading product manual. Please wait.");
		super.body.add(super.selector.buildLabelHtml());

		super.body.add(getOverrideUrl());

		super.page.add(super.body.build(super.context));
		return super.page.build();
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	private final void setOverrideUrl(String m) {
		overrideUrl = m;
	}

	private final void setBaseUrl(String m) {
		baseUrl = m;
	}

	private final String getOverrideUrl() {
		return overrideUrl;
	}

	private final String getBaseUrl() {
		return baseUrl;
	}

	private final void setDefaultBaseUrl(String m) {
		setBaseUrl(m);
	}

	/**
	 * Resets the shared static base address to the download root each time an instance is created;
	 * configureManual replaces it before the page uses it.
	 */
	private final void initBaseUrl() {
		setDefaultBaseUrl("http://downloads.vendor.example/release");
	}
}
