/*
 * Renders the Help - Documentation page as one section of link and description pairs for the
 * product manual, release notes, contacts and license. Labels, descriptions and the contacts
 * address come from the static screenConfig table. The first instance constructed with a context
 * builds that table and fills it from the webServerBrowserScreens properties, and later instances
 * share it. getContent calls loadLinks, which builds the section into contentBuffer, then places
 * that buffer in the page body together with the title and help link.
 */
package wc.browser.help.documentation;

import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.PropertyTable;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

/**
 * Browser code for the Help - Documentation screen.
 * 
 */
public class browserIndex extends BrowserPage {
	private static final String pageName = "browserIndex";

	/**
	 * Indexes into screenConfig; ITEM_COUNT bounds the range passed to applyPosition and has no
	 * entry of its own.
	 */
	private static final int ITEM_TITLE = 0;
	private static final int ITEM_LINKS_TITLE = 1;
	private static final int ITEM_MANUAL_LABEL = 2;
	private static final int ITEM_MANUAL_DATA = 3;
	private static final int ITEM_RELEASE_NOTES_LABEL = 4;
	private static final int ITEM_RELEASE_NOTES_DATA = 5;
	private static final int ITEM_CONTACTS_LABEL = 6;
	private static final int ITEM_CONTACTS_DATA = 7;
	private static final int ITEM_CONTACTS_URL = 8;
	private static final int ITEM_LICENSE_LABEL = 9;
	private static final int ITEM_LICENSE_DATA = 10;
	private static final int ITEM_LICENSE_URL = 11;
	private static final int ITEM_COUNT = 12; // should always be last

	private String manualLinkHtml = null;
	private String manualLabelHtml = null;
	private String releaseNotesLinkHtml = null;
	private String releaseNotesLabelHtml = null;
	private String contactsLinkHtml = null;
	private String contactsLabelHtml = null;
	private String licenseLinkHtml = null;
	private String licenseLabelHtml = null;
	/**
	 * Recreated by each loadLinks call, so content from an earlier call is not carried into the
	 * next page.
	 */
	private StringBuffer contentBuffer = null;

	/**
	 * Screen labels, filled from the properties on first use
	 */
	public static PropertyTable screenConfig = null;

	public browserIndex() {
	}

	public browserIndex(WebApplication context) {
		super.context = context;

		// Only the first construction with a context fills the table, so the release-notes default
		// and key take the product name from that first context.
		if (screenConfig == null) {
			int lastDefine = ITEM_COUNT;
			int firstDefine = 0;
			screenConfig = new PropertyTable();
			applyPosition(screenConfig, lastDefine, firstDefine);

			initLabels();
		}

		initComponents();
	}

	private void initLabels() {
		screenConfig.setPropertiesPath("webServerBrowserScreens");
		screenConfig.setPropertiesPath(endPosition);

		screenConfig.setDefault(ITEM_TITLE, "Help - Documentation");
		screenConfig.setKey(ITEM_TITLE, "help.documentation.title");

		screenConfig.setDefault(ITEM_LINKS_TITLE, "Documentation Links");
		screenConfig.setKey(ITEM_LINKS_TITLE, "help.documentation.links.title");

		screenConfig.setDefault(ITEM_MANUAL_LABEL, "Product Manual");
		screenConfig.setKey(ITEM_MANUAL_LABEL, "help.documentation.links.productmanual.label");

		// Defaults for the data items start with ERROR: followed by the key, so where no property
		// value replaces a default, the screen shows ERROR: and the key to look for.
		screenConfig.setDefault(ITEM_MANUAL_DATA,"ERROR: help.documentation.links.productmanual.data");
		screenConfig.setKey(ITEM_MANUAL_DATA, "help.documentation.links.productmanual.data");

		screenConfig.setDefault(ITEM_RELEASE_NOTES_LABEL, "Release Notes");
		screenConfig.setKey(ITEM_RELEASE_NOTES_LABEL,"help.documentation.links.releasenotes.label");

		screenConfig.setDefault(ITEM_RELEASE_NOTES_DATA,"ERROR: help.documentation.links.releasenotes.data."+ super.context.config.licenseFeatures.getProductName());
		screenConfig.setKey(ITEM_RELEASE_NOTES_DATA,"help.documentation.links.releasenotes.data."+ super.context.config.licenseFeatures.getProductName());

		screenConfig.setDefault(ITEM_CONTACTS_LABEL, "Contacts");
		screenConfig.setKey(ITEM_CONTACTS_LABEL, "help.documentation.links.contacts.label");

		screenConfig.setDefault(ITEM_CONTACTS_DATA,"ERROR: help.documentation.links.contacts.data");
		screenConfig.setKey(ITEM_CONTACTS_DATA, "help.documentation.links.contacts.data");

		screenConfig.setDefault(ITEM_CONTACTS_URL,"http://www.vendor.example/cgi-bin/page?redirect=304");
		screenConfig.setKey(ITEM_CONTACTS_URL, "help.documentation.links.contacts.url");

		screenConfig.setDefault(ITEM_LICENSE_LABEL, "EUL License");
		screenConfig.setKey(ITEM_LICENSE_LABEL, "help.documentation.links.license.label");

		screenConfig.setDefault(ITEM_LICENSE_DATA,"ERROR: help.documentation.links.license.data");
		screenConfig.setKey(ITEM_LICENSE_DATA, "help.documentation.links.license.data");

		screenConfig.setDefault(ITEM_LICENSE_URL,"/help/help/eulagreement.html");
		screenConfig.setKey(ITEM_LICENSE_URL, "help.documentation.links.license.url");

		// Must run after all defaults and keys are set, since it reads the values for those keys.
		screenConfig.fillFromProperties();
	}

	private void initComponents() {
		super.page = new wfwPage();
		super.body = new wfwBody();
		link = new wfwLink();
		section = new wfwSection();
		super.selector = new DataLabel();
	}

	private void loadLinks() {
		String methodName = "getData";

		// Rows appear in the order section.add is called: manual for administrators, then release
		// notes, contacts, license and a spacer.
		contentBuffer = new StringBuffer();
		section.set(screenConfig.getValue(ITEM_LINKS_TITLE));

		// the product manual link is shown to administrators only
		if (super.context.threadData.getSession().getUserRights().isAdmin()) {
			// link and selector are reused for each row, so each set or configure is followed by
			// its build before the next row changes them.
			link.targetSet("_blank");
			link.set(screenConfig.getValue(ITEM_MANUAL_LABEL),
					"/help/documentation/manual/index.html");
			manualLinkHtml = link.build();
			super.selector.configure(screenConfig.getValue(ITEM_MANUAL_DATA));
			manualLabelHtml = super.selector.buildLabelHtml();

			section.add(manualLinkHtml, manualLabelHtml);
		}

		// The release-notes address comes from the license features, while its description is
		// keyed by product name.
		link.targetSet("_blank");
		link.set(screenConfig.getValue(ITEM_RELEASE_NOTES_LABEL), super.context.config.licenseFeatures.getReleaseNotesUrl());
		releaseNotesLinkHtml = link.build();
		super.selector.configure(screenConfig
				.getValue(ITEM_RELEASE_NOTES_DATA));
		releaseNotesLabelHtml = super.selector.buildLabelHtml();

		section.add(releaseNotesLinkHtml, releaseNotesLabelHtml);

		link.targetSet("_blank");
		link.set(screenConfig.getValue(ITEM_CONTACTS_LABEL),
				screenConfig.getValue(ITEM_CONTACTS_URL));
		contactsLinkHtml = link.build();
		super.selector.configure(screenConfig.getValue(ITEM_CONTACTS_DATA));
		contactsLabelHtml = super.selector.buildLabelHtml();

		link.targetSet("_blank");
		link.set(screenConfig.getValue(ITEM_LICENSE_LABEL),
				"http://www.vendor.example/cgi-bin/page?redirect=1008");
		licenseLinkHtml = link.build();
		super.selector.configure(screenConfig.getValue(ITEM_LICENSE_DATA));
		licenseLabelHtml = super.selector.buildLabelHtml();

		// The contacts and license rows are added only after both are built, which keeps them
		// after release notes in the section.
		section.add(contactsLinkHtml, contactsLabelHtml);
		section.add(licenseLinkHtml, licenseLabelHtml);
		section.addSpacer();

		contentBuffer.append(section.build());
	}

	/**
	 * Builds this page to display to the user
	 * 
	 * @return the entire web page
	 */
	@Override
	public String getContent() {
		String methodName = "build";

		// loadLinks must run before the body is filled, since body.add reads contentBuffer, which
		// is null until loadLinks creates it.
		loadLinks();
		super.page.set(super.context.getProductName(), super.context.getProductType());
		super.page.builtBySet(getClass(), pageName, methodName);
		// The last argument is a link path chosen by the account type of the session user.
		super.body.set(screenConfig.getValue(ITEM_TITLE), "title1",
				WebMenuBuilder.toLinkPath(WebMenuBuilder.LEFT_PANEL),
				wfwBody.bgImage,
				super.context.sessionCache.toLinkPath(super.context.threadData.getSession().getUserRights().accountTypeGet()));

		addMasterScript();

		super.body.add(contentBuffer.toString());

		super.page.add(super.body.build(super.context));
		return super.page.build();
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
}
