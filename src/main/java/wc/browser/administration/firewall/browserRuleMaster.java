package wc.browser.administration.firewall;

import unnamed.BrowserPage;
import unnamed.DateFormatter2;
import unnamed.OkMessageLabel;
import unnamed.ErrorMessageLabel;
import unnamed.ErrorPopup;
import unnamed.NatRule;
import unnamed.NetworkManager;
import unnamed.PropertyTable;
import unnamed.SubmitButton;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.cf.server.cfsCfgMaster;

import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

/**
 * Base of the six firewall rule forms (forwarding and NAT; single port, port range and all
 * ports). A form opened from the modify list carries the rule's position in the rule list as its
 * query ("index.html?3"); that rule is then edited in place, otherwise a new rule is made. A
 * submitted form is stored by the page's putData (or initialize), after which the network
 * configuration is saved and the network restarted, as the delete page does.
 */
public class browserRuleMaster extends BrowserPage {

	private static final String TAG = "browserRuleMaster";

	/** Rows of the shared rule strings: the protocol choices and the form titles. */
	private static final int TITLE = 0;
	private static final int TYPE_TCP = 1;
	private static final int TYPE_UDP = 2;
	private static final int TYPE_BOTH = 3;
	private static final int LABEL_EXTERNAL = 4;
	private static final int LABEL_INTERNAL = 5;
	private static final int LABEL_PORT = 6;
	private static final int LABEL_NEW_PORT = 7;
	private static final int LABEL_PROTOCOL = 8;
	private static final int LABEL_START_PORT = 21;
	private static final int LABEL_END_PORT = 22;
	/**
	 * This is the number of rows in loadStrings (0 to 22). Rows 9 to 20 are the create and modify
	 * titles and have no constant. A new row needs this raised.
	 */
	private static final int MAX_INDEX = 23;

	/** The rule strings; the forms call them ruleStrings or screens. */
	public static PropertyTable ruleStrings = null;
	public static PropertyTable screens = null;

	/** The rule being edited, or null for a new one; the forms call it rule or LEVEL_THREE. */
	public NatRule rule = null;
	public NatRule LEVEL_THREE = null;

	private String status = null;

	public browserRuleMaster() {
		super();
	}

	public browserRuleMaster(WebApplication owner) {
		super();
		context = owner;
		// The table is static and built only by the first constructor that finds it null.
		// ruleStrings and screens then hold the same object, so a change through either is seen by
		// both.
		if (ruleStrings == null) {
			PropertyTable table = new PropertyTable();
			applyPosition(table, MAX_INDEX, TITLE);
			loadStrings(table);
			screens = table;
			ruleStrings = table;
		}
		page = new wfwPage();
		body = new wfwBody();
		view = new ErrorPopup();
		form = new wfwForm();
		section = new wfwSection();
		textEntry = new wfwTextEntry();
		pulldown = new wfwPulldown();
		elementBase = new SubmitButton();
		dateField = new OkMessageLabel();
		counter = new ErrorMessageLabel();
	}

	private void loadStrings(PropertyTable table) {
		String[][] rows = {
			{"Administration - Firewall", "administration.firewall.rule.title"},
			{"TCP", "administration.firewall.rule.type.tcp"},
			{"UDP", "administration.firewall.rule.type.udp"},
			{"TCP and UDP", "administration.firewall.rule.type.both"},
			{"External Address", "administration.firewall.rule.external.label"},
			{"Internal Address", "administration.firewall.rule.internal.label"},
			{"Port", "administration.firewall.rule.port.label"},
			{"New Port", "administration.firewall.rule.newport.label"},
			{"Protocol", "administration.firewall.rule.type.label"},
			{"Administration - Firewall - Single Port Forward", "administration.firewall.forward.single.create.title"},
			{"Administration - Firewall - All Port Forward", "administration.firewall.forward.all.create.title"},
			{"Administration - Firewall - Port Range Forward", "administration.firewall.forward.range.create.title"},
			{"Administration - Firewall - Single Port NAT", "administration.firewall.translate.single.create.title"},
			{"Administration - Firewall - All Port NAT", "administration.firewall.translate.all.create.title"},
			{"Administration - Firewall - Port Range NAT", "administration.firewall.translate.range.create.title"},
			{"Administration - Firewall - Modify Single Port Forward", "administration.firewall.forward.single.modify.title"},
			{"Administration - Firewall - Modify All Port Forward", "administration.firewall.forward.all.modify.title"},
			{"Administration - Firewall - Modify Port Range Forward", "administration.firewall.forward.range.modify.title"},
			{"Administration - Firewall - Modify Single Port NAT", "administration.firewall.translate.single.modify.title"},
			{"Administration - Firewall - Modify All Port NAT", "administration.firewall.translate.all.modify.title"},
			{"Administration - Firewall - Modify Port Range NAT", "administration.firewall.translate.range.modify.title"},
			{"Start Port", "administration.firewall.rule.startport.label"},
			{"End Port", "administration.firewall.rule.endport.label"}};
		table.setPropertiesPath("webServerBrowserScreens");
		table.setPropertiesPath(endPosition);
		// Row i gets the default and key of rows[i], so the order of rows must match the
		// constants. For example, row 21 "Start Port" is LABEL_START_PORT and row 8 "Protocol" is
		// LABEL_PROTOCOL.
		for (int i = 0; i < rows.length; i++) {
			table.setDefault(i, rows[i][0]);
			table.setKey(i, rows[i][1]);
		}
		// This is called only after every row has its default and key.
		table.fillFromProperties();
	}

	/** The rule forms are for administrators of a product with the firewall feature. */
	@Override
	public boolean isEnabled() {
		return context.threadData.getSession().getUser().isAdmin()
			&& cfsCfgMaster.licenseFeatures.isFirewallEnabled();
	}

	/**
	 * Finds the rule named by the request's query (its position in the rule list); with no query,
	 * or one outside the list, a new rule is made.
	 */
	public void readCgiData() {
		String query = context.threadData.getRequest().getQuery();
		// A missing query is read as an empty string. The result is then checked against the list,
		// so with three rules only 0, 1 and 2 pick a rule, and -1 or 3 make a new one.
		int index = DateFormatter2.parseInt(-1, (query == null) ? "" : query.trim());
		// The field is cleared first, so a request without a valid index never edits the rule an
		// earlier request left on this page object.
		rule = null;
		if ((index > -1) && (index < NetworkManager.getInstance().getNetworkSystem().virtualGet().size())) {
			// Every entry of the rule list must be a NatRule, or this cast throws
			// ClassCastException.
			rule = (NatRule) NetworkManager.getInstance().getNetworkSystem().virtualGet().get(index);
		}
		// Both names must always refer to the same rule, because the forms use either.
		LEVEL_THREE = rule;
	}

	public void loadRule() {
		readCgiData();
	}

	/** Stores the submitted rule; each form writes its own. */
	public void putData() {
		readCgiData();
	}

	@Override
	public void initialize() {
		putData();
	}

	/** The form of the page; each rule page builds its own. */
	public String buildForm() {
		return page.build();
	}

	/** The results of a submit; the pages build them here or in buildResults. */
	public String buildHeader() {
		return buildResults();
	}

	public String buildResults() {
		setHeaderTitle(ruleStrings.getValue(TITLE));
		return page.build();
	}

	@Override
	public String getContent() {
		// A POST saves and restarts first, so that status is set before the results page shows it.
		// Any other request reads the rule and shows the form.
		if (context.threadData.getRequest().isPost()) {
			saveRules();
			return buildHeader();
		}
		readCgiData();
		return buildForm();
	}

	/** Saves the rule list with the network configuration and restarts the network. */
	private void saveRules() {
		NetworkManager.getInstance().saveConfiguration();
		// A failed restart is logged and reported on the results page. The configuration has
		// already been saved by then.
		if (NetworkManager.getInstance().restartNetwork() == false) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(TAG, "saveRules", "Unable to restart the network system");
			}
			counter.configure("Error restarting the network");
			status = counter.buildLabelHtml();
		} else {
			dateField.configure("Network Restarted Successfully");
			status = dateField.buildLabelHtml();
		}
	}

	/** Starts the form page with its title. */
	public void setFormTitle(String title) {
		page.set(context.getProductName(), context.getProductType());
		page.builtBySet(getClass(), TAG, "buildForm");
		body.set(title, "title1", WebMenuBuilder.toLinkPath(WebMenuBuilder.administrationDir),
			wfwBody.bgImage, WebMenuBuilder.getMenuHtml(context.threadData.getSession().getUser().accountTypeGet()));
		addMasterScript();
		// The form must be named Form1, because the button's reset script in addBottomSpacer calls
		// document.Form1.reset().
		form.set("Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE");
	}

	public void setupFormPage(String title) {
		setFormTitle(title);
	}

	public void addTopSpacer() {
		section.set("");
	}

	public void openForm() {
		addTopSpacer();
	}

	/** Ends the form: the submit button, then the form into the body and the body into the page. */
	public void addBottomSpacer() {
		section.addSpacer();
		form.add(section.build());
		// The button's reset handler clears the form and returns false, so resetting does not
		// submit.
		elementBase.configure(true, elementBase.onclickPopupGet(), "document.Form1.reset();return false;");
		form.add(elementBase.build(context.getSessionInfo()));
		body.add(form.build());
		page.add(body.build(context));
	}

	public void closeForm() {
		addBottomSpacer();
	}

	/** Builds the results page with the status of the save. */
	public void setHeaderTitle(String title) {
		page.set(context.getProductName(), context.getProductType());
		page.builtBySet(getClass(), TAG, "buildResults");
		view.set(title, "title1", "", wfwBody.bgImage, "");
		addMasterScriptToPage();
		form.set("Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE");
		section.set("Results");
		// status is null when this page object has not saved anything, and the row is then shown
		// empty.
		section.add("Status:", (status == null) ? "" : status);
		form.add(section.build());
		view.add(form.build());
		page.add(view.build());
	}

	public void setupResultsPage(String title) {
		setHeaderTitle(title);
	}

	private void addText(String label, String name, String value) {
		textEntry.set(name, "20", "form1", value);
		section.add(label, textEntry.build(context.getSessionInfo()));
	}

	private void addType(String type) {
		pulldown.set(context.cgiParser.getRuleProtocol(), "form1");
		pulldown.add(ruleStrings.getValue(TYPE_TCP), ruleStrings.getValue(TYPE_TCP));
		pulldown.add(ruleStrings.getValue(TYPE_UDP), ruleStrings.getValue(TYPE_UDP));
		pulldown.add(ruleStrings.getValue(TYPE_BOTH), ruleStrings.getValue(TYPE_BOTH));
		// The selection is matched against the shown strings, so type must be one of the TCP, UDP
		// or both strings to be preselected.
		pulldown.defaultSelectionSet(type);
		section.add(ruleStrings.getValue(LABEL_PROTOCOL), pulldown.build(context.getSessionInfo()));
	}

	/** The external address, asked only of NAT rules. */
	private void addExternal(String name, boolean nat) {
		// Forward rules have no external address, so nothing is added for them.
		if (nat) {
			// The name argument is the value shown in the external address field.
			addText(ruleStrings.getValue(LABEL_EXTERNAL), context.cgiParser.getRuleExtIp(), name);
		}
	}

	public void addSingleFields(String name, String orgPort, String ip, String newPort, String type, boolean nat) {
		addExternal(name, nat);
		addText(ruleStrings.getValue(LABEL_PORT), context.cgiParser.getRuleLowPort(), orgPort);
		addText(ruleStrings.getValue(LABEL_INTERNAL), context.cgiParser.getRuleIntIp(), ip);
		// The new port is sent under the high-port parameter, the same name the range forms use
		// for the end port.
		addText(ruleStrings.getValue(LABEL_NEW_PORT), context.cgiParser.getRuleHighPort(), newPort);
		addType(type);
	}

	public void addEmptySingleFields(boolean nat) {
		// An empty form preselects TCP.
		addSingleFields("", "", "", "", ruleStrings.getValue(TYPE_TCP), nat);
	}

	public void addRangeFields(String name, String startPort, String endPort, String ip, String type, boolean nat) {
		addExternal(name, nat);
		addText(ruleStrings.getValue(LABEL_START_PORT), context.cgiParser.getRuleLowPort(), startPort);
		addText(ruleStrings.getValue(LABEL_END_PORT), context.cgiParser.getRuleHighPort(), endPort);
		addText(ruleStrings.getValue(LABEL_INTERNAL), context.cgiParser.getRuleIntIp(), ip);
		addType(type);
	}

	public void addEmptyRangeFields(boolean nat) {
		addRangeFields("", "", "", "", ruleStrings.getValue(TYPE_TCP), nat);
	}

	public void addAllFields(String name, String ip, String type, boolean nat) {
		addExternal(name, nat);
		addText(ruleStrings.getValue(LABEL_INTERNAL), context.cgiParser.getRuleIntIp(), ip);
		addType(type);
	}

	public void addEmptyAllFields(boolean nat) {
		addAllFields("", "", ruleStrings.getValue(TYPE_TCP), nat);
	}
}
