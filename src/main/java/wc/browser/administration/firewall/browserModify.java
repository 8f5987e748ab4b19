package wc.browser.administration.firewall;

import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DataLabel;
import unnamed.NatRule;
import unnamed.NetworkManager;
import unnamed.PropertyTable;
import unnamed.WebMenuBuilder;

import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

/**
 * Lists existing forwarding and NAT rules, each linked to an editor page chosen by its type bits.
 */
public class browserModify extends BrowserPage {

	private static final String TAG = "browserModify";

	//Message value postions.
	private static final int MSG_TITLE = 0;
	/**
	 * Positions into pageStrings; MESSAGE_COUNT must equal the number of entries.
	 */
	private static final int MSG_FORWARD_LABEL = 1;
	private static final int MSG_NAT_LABEL = 2;
	private static final int MSG_FORWARD_EMPTY = 3;
	private static final int MSG_TRANSLATE_EMPTY = 4;
	private static final int MESSAGE_COUNT = 5;
	
	//Output buffer for the page.
	private StringBuffer output = null;
	
	//Debugging/message strings.
	public static PropertyTable pageStrings = null;
	
	//Default constructor.
	public browserModify() {
		super();
	}

	//Initializing constructor.
	public browserModify(WebApplication bt) {

		//Set the configuration object to different thread.
		super.context = bt;

		//Initialize the format strings.
		if (pageStrings == null) {
			// Static table filled once on first construction with a thread and shared by later
			// instances.
			pageStrings = new PropertyTable();
			
			//Sets the starting position and length of this "section".
			applyPosition(pageStrings, MESSAGE_COUNT, 0);
			
			//Set the string array values.
			initStrings();
		}
		
		//Initialize utility objects.
		initWidgets();
	}
	
	//initStrings - Sets all string related information.
	private void initStrings() {
		pageStrings.setPropertiesPath("webServerBrowserScreens");
		pageStrings.allocateRows(endPosition);
		
		pageStrings.setDefault(MSG_TITLE, "Administration - Firewall - Modify");
		pageStrings.setKey(MSG_TITLE, "administration.network.rules.modify.title");
		
		pageStrings.setDefault(MSG_FORWARD_LABEL, "Forwarding Rules");
		pageStrings.setKey(MSG_FORWARD_LABEL, "administration.firewall.create.forward.label");
		
		pageStrings.setDefault(MSG_NAT_LABEL, "Network Address Translation(NAT) Rules");
		pageStrings.setKey(MSG_NAT_LABEL, "administration.firewall.create.translate.label");
		
		pageStrings.setDefault(MSG_FORWARD_EMPTY, "No Forwarding Rules currently configured.");
		pageStrings.setKey(MSG_FORWARD_EMPTY, "administration.firewall.forward.empty");
		
		pageStrings.setDefault(MSG_TRANSLATE_EMPTY, "No NAT Rules currently configured.");
		pageStrings.setKey(MSG_TRANSLATE_EMPTY, "administration.firewall.translate.empty");
		
		//Initialize the strings.
		pageStrings.fillFromProperties();
		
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
	
		output = new StringBuffer();
	
		//Add all forward rules to page.
			//Set the title.
		section.set(pageStrings.getValue(MSG_FORWARD_LABEL));
		// Stays 0 when no forwarding rule gets a link, so the empty message is shown instead.
		int found = 0;
		
			//Find and display rules.
		for (int i = 0; i < NetworkManager.getInstance().getNetworkSystem().virtualGet().size(); i++) {
			
				//Extract the rule.
			NatRule rule = NetworkManager.getInstance().getNetworkSystem().virtualGet().get(i);
		
				//Check the type of the rule (forwarding).
			if ((rule.getType() & 8) == 8) {
			
					//Set found indicator
				found = 1;
			
					//Make a relative link to rule by index.
				StringBuffer relativePath = new StringBuffer("/"
					+ context.eventDispatcher.ADMIN_PATH + "/" + context.eventDispatcher.FIREWALL_PATH + "/");
		
				// Bits 16, 32 and 64 choose the editor, checked in that order; a rule with none of
				// them is skipped and does not count toward found.
				if ((rule.getType() & 16) == 16) {
			
					relativePath.append(context.eventDispatcher.FORWARD_MODIFY_SINGLE_PATH);
				} else if ((rule.getType() & 32) == 32) {
					
					relativePath.append(context.eventDispatcher.FORWARD_MODIFY_NEW_PORT_PATH);
				} else if ((rule.getType() & 64) == 64) {
			
					relativePath.append(context.eventDispatcher.FORWARD_MODIFY_RANGE_PATH);
				} else {
				
						//Ignore non-understood types.
					continue;
				}
			
					//Complete the link.
				relativePath.append("/" + "index.html" + "?" + i);
		
					//Display the link.
				link.set(rule.toDescription(), WebMenuBuilder.toLinkPath(relativePath.toString()));
				// The list index becomes the query string, so links point to the wrong rule if the
				// list order changes before the link is followed.
				section.add("TOP", "2", "", "TOP", "98", link.build());
			}
		}
		
		// The empty message replaces the list when no rule was shown.
		if (found == 0) {
			
			selector.configure(pageStrings.getValue(MSG_FORWARD_EMPTY));
			section.add("TOP", "2", "", "TOP", "98", selector.buildLabelHtml());
		}
	
		section.addSpacer();
		output.append(section.build());
	
		// Reset before the NAT pass so forwarding rules do not suppress its empty message.
		found = 0;
		
		section.set(pageStrings.getValue(MSG_NAT_LABEL));
	
			//Find and display rules.
		for (int j = 0; j < NetworkManager.getInstance().getNetworkSystem().virtualGet().size(); j++) {
			
				//Extract the rule.
			NatRule rule = NetworkManager.getInstance().getNetworkSystem().virtualGet().get(j);
		
				//Check the type of the rule (translation).
			if ((rule.getType() & 4) == 4) {
	
					//Set found indicator
				found = 1;
			
					//Make a relative link to rule by index.
				StringBuffer relativePath = new StringBuffer("/"
					+ context.eventDispatcher.ADMIN_PATH + "/" + context.eventDispatcher.FIREWALL_PATH + "/");

				// Same bit order as the forwarding pass but leading to the NAT editors.
				if ((rule.getType() & 16) == 16) {
				
					relativePath.append(context.eventDispatcher.NAT_MODIFY_SINGLE_PATH);
				} else if ((rule.getType() & 32) == 32) {
					
					relativePath.append(context.eventDispatcher.NAT_MODIFY_NEW_PORT_PATH);
				} else if ((rule.getType() & 64) == 64) {
			
					relativePath.append(context.eventDispatcher.NAT_MODIFY_RANGE_PATH);
				} else {
					continue;
				}
				
					//Complete the link.
				relativePath.append("/" + "index.html" + "?" + j);
			
					//Display the link.
				link.set(rule.toDescription(), WebMenuBuilder.toLinkPath(relativePath.toString()));
				// Again the link carries the list position j, an index into the same list as the
				// forwarding pass.
				section.add("TOP", "2", "", "TOP", "98", link.build());
			}
		}
	
		if (found == 0) {
			
			selector.configure(pageStrings.getValue(MSG_TRANSLATE_EMPTY));
			section.add("TOP", "2", "", "TOP", "98", selector.buildLabelHtml());
		}
	
		section.addSpacer();
		output.append(section.build());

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
		// Labels the page as built by "build".
		page.builtBySet(this.getClass(), TAG, dMETHOD_GET_DATA);
		
		//Add the page header and page spacer.
		body.set(pageStrings.getValue(MSG_TITLE),
				 "title1",
				WebMenuBuilder.toLinkPath(context.eventDispatcher.ADMIN_PATH),
				body.bgImage,
				context.eventDispatcher.getMenuHtml(context.threadData.getSession().getUser().accountTypeGet()));
		
		addMasterScript();
		
		//Add the variable content to the body.
		body.add(output.toString());
		
		//Add the body to the page.
		page.add(body.build(context));
	
		return page.build();
	}

	@Override
	public boolean isEnabled() {

		// Admin users with the licensed admin feature only.
		if (context.threadData.getSession().getUser().isAdmin() && context.config.licenseFeatures.hasAdminFeature()) {
			return true;
		}
		return false;
	}		
}
