package wc.browser.administration.firewall;

import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DataLabel;
import unnamed.NetworkManager;
import unnamed.PropertyTable;
import unnamed.WebMenuBuilder;

import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

/**
 * Top firewall administration page: an enable/disable link, plus create, modify and delete links
 * when rules are available.
 */
public class browserIndex extends BrowserPage {
	
	//Debugging strings. 
	private static final String TAG = "browserIndex";

	//Message value postions.
	private static final int MSG_TITLE = 0;
	/**
	 * These positions index webFilterDataIndex and must stay below MESSAGE_COUNT, which sizes the
	 * table.
	 */
	private static final int MSG_LISTING_TITLE = 1;
	private static final int MSG_FIREWALL_LABEL = 2;
	private static final int MSG_FIREWALL_TEXT = 3;
	private static final int MSG_RULES = 4;
	private static final int MSG_CREATE_LINK = 5;
	private static final int MSG_CREATE_DATA = 6;
	private static final int MSG_MODIFY_LINK = 7;
	private static final int MSG_MODIFY_DATA = 8;
	private static final int MSG_DELETE_LINK = 9;
	private static final int MSG_DELETE_DATA = 10;
	private static final int MESSAGE_COUNT = 11;
	
	//Output buffer for the page.
	private StringBuffer output = null;
	
	//Debugging/message strings.
	public static PropertyTable webFilterDataIndex = null;
	
	//Default constructor.
	public browserIndex() {
		super();
	}
	
	//Initializing constructor.
	public browserIndex(WebApplication bt) {

		//Set the configuration object to different thread.
		super.context = bt;

		//Initialize the format strings.
		if (webFilterDataIndex == null) {
			// The string table is static and filled once by the first instance built with a
			// thread; later instances reuse it, so changed defaults or keys take effect only when
			// the table is loaded.
			webFilterDataIndex = new PropertyTable();
			
			//Sets the starting position and length of this "section".
			applyPosition(webFilterDataIndex, MESSAGE_COUNT, 0);
			
			//Set the string array values.
			initStrings();
		}
		
		//Initialize utility objects.
		initWidgets();
	}
	
	//initStrings - Sets all string related information.
	private void initStrings() {
		webFilterDataIndex.setPropertiesPath("webServerBrowserScreens");
		// endPosition is set by applyPosition just before, so this call must stay after it.
		webFilterDataIndex.allocateRows(endPosition);
		
		webFilterDataIndex.setDefault(MSG_TITLE, "Administration - Firewall");
		webFilterDataIndex.setKey(MSG_TITLE, "administration.firewall.title");
		
		webFilterDataIndex.setDefault(MSG_LISTING_TITLE, "Setup");
		webFilterDataIndex.setKey(MSG_LISTING_TITLE, "administration.firewall.listing.title");
		
		webFilterDataIndex.setDefault(MSG_FIREWALL_LABEL, "Enable/Disable Firewall");
		webFilterDataIndex.setKey(MSG_FIREWALL_LABEL, "administration.firewall.firewall.label");
		
		// Defaults starting with "ERROR:" make a missing properties entry visible on the page
		// rather than showing blank text.
		webFilterDataIndex.setDefault(MSG_FIREWALL_TEXT, "ERROR: administration.firewall.firewall.text");
		webFilterDataIndex.setKey(MSG_FIREWALL_TEXT, "administration.firewall.firewall.text");
		
		webFilterDataIndex.setDefault(MSG_RULES, "Rules");
		webFilterDataIndex.setKey(MSG_RULES, "administration.firewall.rules.title");
		
		webFilterDataIndex.setDefault(MSG_CREATE_LINK, "Create");
		webFilterDataIndex.setKey(MSG_CREATE_LINK, "administration.firewall.rules.create.link");
		
		webFilterDataIndex.setDefault(MSG_CREATE_DATA, "ERROR: administration.firewall.rules.create.data");
		webFilterDataIndex.setKey(MSG_CREATE_DATA, "administration.firewall.rules.create.data");
		
		webFilterDataIndex.setDefault(MSG_MODIFY_LINK, "Modify");
		webFilterDataIndex.setKey(MSG_MODIFY_LINK, "administration.firewall.rules.modify.link");
		
		webFilterDataIndex.setDefault(MSG_MODIFY_DATA, "ERROR: administration.firewall.rules.modify.data");
		webFilterDataIndex.setKey(MSG_MODIFY_DATA, "administration.firewall.rules.modify.data");
		
		webFilterDataIndex.setDefault(MSG_DELETE_LINK, "Delete");
		webFilterDataIndex.setKey(MSG_DELETE_LINK, "administration.firewall.rules.delete.link");
		
		webFilterDataIndex.setDefault(MSG_DELETE_DATA, "ERROR: administration.firewall.rules.delete.data");
		webFilterDataIndex.setKey(MSG_DELETE_DATA, "administration.firewall.rules.delete.data");
		
		//Initialize the strings.
		webFilterDataIndex.fillFromProperties();
		
	}
	
	//initWidgets - Initializes various utility objects.
	private void initWidgets() {
		page = new wfwPage();
		body = new wfwBody();
		link = new wfwLink();
		section = new wfwSection();
		selector = new DataLabel();
	}
	
	/**
	 * Empty and not called in this class.
	 */
	public void reset() {
	}
	
	//buildRuleLinks - Builds a listing of links based on current rules.
	private void buildRuleLinks() {

		//Method related debugging string.
		final String dMETHOD_BUILD_RULES = "getData";
	
		// A new buffer on each build, so output from a previous request is never appended twice.
		output = new StringBuffer();
	
		//Add Header to Firewall DataLabel section
		section.set(webFilterDataIndex.getValue(MSG_LISTING_TITLE));
	
		//Add Enable/Disable to Firewall DataLabel section
		link.set(webFilterDataIndex.getValue(MSG_FIREWALL_LABEL),
			WebMenuBuilder.toLinkPath("/" + context.eventDispatcher.ADMIN_PATH + "/" + context.eventDispatcher.FIREWALL_PATH + "/" + "index.html"));
	
		// The selector and link widgets are reused for every row; each must be reconfigured before
		// its build call.
		selector.configure(webFilterDataIndex.getValue(MSG_FIREWALL_TEXT));
		section.add(link.build(), selector.buildLabelHtml());
		section.addSpacer();
				
		// The setup section is appended before the rule check, so it appears even when the rule
		// links are hidden.
		output.append(section.build());
			
		//Check if all the rules should be displayed
		if ((!context.config.licenseFeatures.hasRuleFeature()) 
			|| (NetworkManager.getInstance().getNetworkSystem().isBridged())) {
			// Without the rule licence feature, or when the network is bridged, the page shows
			// only the setup section.
			return;
		} else {	
			
			//Add all rules to the page.
			section.set(webFilterDataIndex.getValue(MSG_RULES));
	
			//CREATE
			link.set(webFilterDataIndex.getValue(MSG_CREATE_LINK),
			WebMenuBuilder.toLinkPath("/" 
				+ context.eventDispatcher.ADMIN_PATH + "/" 
				+ context.eventDispatcher.FIREWALL_PATH + "/" 
				+ context.eventDispatcher.CREATE_PATH + "/"
				+ "index.html"));
		
			selector.configure(webFilterDataIndex.getValue(MSG_CREATE_DATA));
			section.add(link.build(), selector.buildLabelHtml());
	
			//MODIFY
			link.set(webFilterDataIndex.getValue(MSG_MODIFY_LINK),
			WebMenuBuilder.toLinkPath("/" 
				+ context.eventDispatcher.ADMIN_PATH + "/" 
				+ context.eventDispatcher.FIREWALL_PATH + "/" 
				+ context.eventDispatcher.MODIFY_PATH + "/"
				+ "index.html"));

			selector.configure(webFilterDataIndex.getValue(MSG_MODIFY_DATA));
			section.add(link.build(), selector.buildLabelHtml());
			
			//DELETE
			link.set(webFilterDataIndex.getValue(MSG_DELETE_LINK),
			WebMenuBuilder.toLinkPath("/" 
				+ context.eventDispatcher.ADMIN_PATH + "/" 
				+ context.eventDispatcher.FIREWALL_PATH + "/" 
				+ context.eventDispatcher.DELETE_PATH + "/"
				+ "index.html"));

			selector.configure(webFilterDataIndex.getValue(MSG_DELETE_DATA));
			section.add(link.build(), selector.buildLabelHtml());
			
			output.append(section.build());
		}
	
		return;
	}
	
	//getContent - get all the page data from resources to build the page.
	@Override
	public String getContent() {
		
		//Method related debugging string.
		final String dMETHOD_GET_DATA = "build";
	
		//Go build the rule links
		buildRuleLinks();
		
		//Build the page.
		page.set(context.getProductName(), context.getProductType());
		// The label "build" appears in the page as the building method name.
		page.builtBySet(this.getClass(), TAG, dMETHOD_GET_DATA);
		
		//Add the page header and page spacer.
		body.set(webFilterDataIndex.getValue(MSG_TITLE), 
				 "title1",
				WebMenuBuilder.toLinkPath(context.eventDispatcher.ADMIN_PATH),
				body.bgImage,
				context.eventDispatcher.getMenuHtml(context.threadData.getSession().getUser().accountTypeGet()));
			
		// Must run after body.set so the script is added to the configured body.
		addMasterScript();
		
		//Add the variable content to the body.
		body.add(output.toString());
				
		//Add the body to the page.
		page.add(body.build(context));
	
		return page.build();
	}
	
	@Override
	public boolean isEnabled() {

		// The page is available only to admin users when the licence grants the admin feature.
		if (context.threadData.getSession().getUser().isAdmin() && context.config.licenseFeatures.hasAdminFeature()) {
			return true;
		}
		return false;
	}		
}
