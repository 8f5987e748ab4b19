package wc.browser.help.about;

import unnamed.BrowserPage;
import unnamed.CopyrightText;
import unnamed.DataLabel;
import unnamed.ErrorPopup;
import unnamed.CloseButton;
import unnamed.PropertyTable;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

/**
 * Browser code for the Help - About screen.
 * 
 */
public class browserIndex extends BrowserPage {
	private static final String pageName = "browserIndex";

	/**
	 * Indexes into screenConfig; each label gets a default text and a property key in initLabels.
	 */
	private static final int ITEM_TITLE = 0;
	private static final int ITEM_SECTION_LABEL = 1;
	private static final int ITEM_DESCRIPTION_LABEL = 2;
	private static final int ITEM_DEFAULT_VALUE = 3;
	private static final int ITEM_VERSION_LABEL = 4;
	private static final int ITEM_RELEASE_DATE_LABEL = 5;
	private static final int ITEM_OWNERSHIP_LABEL = 6;
	private static final int ITEM_WEBSITE_LABEL = 7;
	private static final int ITEM_EXTRA = 8; // should always be last

	private String aboutContent = null;
	private String versionContent = null;
	private String releaseDateContent = null;
	private String ownershipContent = null;
	private String websiteContent = null;

	/**
	 * Screen labels, filled from the properties on first use
	 */
	public static PropertyTable screenConfig = null;

	public browserIndex() {
	}

	public browserIndex(WebApplication context) {
		super.context = context;

		// Only the first construction with a context builds the table, so the product-name
		// defaults and keys are fixed by that first context.
		if (screenConfig == null) {
			int lastDefine = ITEM_EXTRA;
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

		screenConfig.setDefault(ITEM_TITLE, "Help - About");
		screenConfig.setKey(ITEM_TITLE, "help.about.title");

		// The section label and description data keys end in the product name, so each product
		// reads its own property.
		screenConfig.setDefault(ITEM_SECTION_LABEL,"About "+ super.context.config.licenseFeatures.getProductName());
		screenConfig.setKey(ITEM_SECTION_LABEL,"help.about.section.label."+ super.context.config.licenseFeatures.getProductName());

		screenConfig.setDefault(ITEM_DESCRIPTION_LABEL, "Description");
		screenConfig.setKey(ITEM_DESCRIPTION_LABEL, "help.about.description.label");

		screenConfig.setDefault(ITEM_DEFAULT_VALUE, "Default");
		screenConfig.setKey(ITEM_DEFAULT_VALUE, "help.about.description.data."+ super.context.config.licenseFeatures.getProductName());

		screenConfig.setDefault(ITEM_VERSION_LABEL, "Version");
		screenConfig.setKey(ITEM_VERSION_LABEL, "help.about.version.label");

		screenConfig.setDefault(ITEM_RELEASE_DATE_LABEL, "Release Date");
		screenConfig.setKey(ITEM_RELEASE_DATE_LABEL,
				"help.about.releaseDate.label");

		screenConfig.setDefault(ITEM_OWNERSHIP_LABEL, "Ownership");
		screenConfig.setKey(ITEM_OWNERSHIP_LABEL, "help.about.ownership.label");

		screenConfig.setDefault(ITEM_WEBSITE_LABEL, "Web Site");
		screenConfig.setKey(ITEM_WEBSITE_LABEL, "help.about.website.label");

		// fillFromProperties reads values for the keys set above, so it must come after them.
		screenConfig.fillFromProperties();
	}

	private void initComponents() {
		super.page = new wfwPage();
		super.selector = new DataLabel();
		section = new wfwSection();
		fieldGroup = new CloseButton();
		super.view = new ErrorPopup();
		link = new wfwLink();
	}

	private void loadData() {
		String methodName = "getData";

		// selector is reused: each configure call replaces its text and buildLabelHtml captures
		// it, so every configure must be followed by its build before the next configure.
		super.selector.configure(screenConfig.getValue(ITEM_DEFAULT_VALUE));
		aboutContent = super.selector.buildLabelHtml();

		// Version and build numbers are joined with b; for example, 7.7 and 12 give 7.7 b12.
		super.selector.configure((super.context.config.licenseFeatures.getVersionNumber() + " b" + super.context.config.licenseFeatures.getBuildNumber())); 
		versionContent = super.selector.buildLabelHtml();

		super.selector.configure(super.context.config.licenseFeatures.getReleaseDate());
		releaseDateContent = super.selector.buildLabelHtml();

		super.selector.configure(CopyrightText.getCopyrightNotice());
		ownershipContent = super.selector.buildLabelHtml();

		// The web-site row is a link that opens in a new window through the _blank target.
		link.set("vendor.example", "http://www.vendor.example/");
		link.targetSet("_blank");

		websiteContent = link.build();
	}

	/**
	 * Builds this page to display to the user
	 * 
	 * @return the entire web page
	 */
	@Override
	public String getContent() {
		String methodName = "build";
		// loadData must run first because the section rows below read the fragments it fills.
		loadData();

		super.page.set(super.context.getProductName(), super.context.getProductType());
		super.page.builtBySet(getClass(), pageName, methodName);
		super.view.initPage(screenConfig.getValue(ITEM_TITLE), "title1",
				wfwBody.bgImage);

		super.view.helpSectionSet(WebMenuBuilder.toLinkPath(WebMenuBuilder.LEFT_PANEL));
		addMasterScriptToPage();

		section.set(screenConfig.getValue(ITEM_SECTION_LABEL));
		section.add("TOP", screenConfig.getValue(ITEM_DESCRIPTION_LABEL), "TOP",
				aboutContent);
		section.add(screenConfig.getValue(ITEM_VERSION_LABEL), versionContent);
		section.add(screenConfig.getValue(ITEM_RELEASE_DATE_LABEL),
				releaseDateContent);
		section.add(screenConfig.getValue(ITEM_OWNERSHIP_LABEL), ownershipContent);
		section.add(screenConfig.getValue(ITEM_WEBSITE_LABEL), websiteContent);
		super.view.add(section.build());

		fieldGroup.set();

		super.view.add(fieldGroup.build());

		super.page.add(super.view.build());
		return super.page.build();
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
}
