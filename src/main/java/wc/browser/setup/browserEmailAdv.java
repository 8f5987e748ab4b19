/*
 * Serves the email setup screen for administrators: initialize reads a posted form, getContent
 * renders the reply, and isEnabled and isVisible gate access. A Test press only sets testMode,
 * which getContent then uses to hand the same request to browserEmailTest. Any other post copies
 * the fields into context.config, encrypts a newly entered password, applies the session and may
 * write audit settings. buildDefault renders the form from current config values through
 * fillFields, reusing the component objects made in the constructor. Labels live in a static
 * PropertyTable built once by the first constructor that receives an application context, and
 * later instances share it.
 */
package wc.browser.setup;

import unnamed.WebApplication;
import unnamed.BrowserPage;
import unnamed.CipherUtil;
import unnamed.SubmitButton;
import unnamed.NtlmCodec;
import unnamed.PropertyTable;
import unnamed.PasswordField;
import unnamed.WebMenuBuilder;

import wc.utils.array.array;
import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwButton;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

public class browserEmailAdv extends BrowserPage {
	private static final String logTag = "browserEmailAdv";
	private static final int saveModeValue = 0;
	private static final int testModeValue = 1;
	private static final int titleIndex = 0;
	/**
	 * Label rows are numbered one after another from titleIndex (0 through 7), so labelCount ends
	 * up as 8, the row count passed to applyPosition.
	 */
	private static final int settingsTitleIndex = titleIndex + 1;

	private static final int adminAddressIndex = settingsTitleIndex + 1;
	private static final int serverNameIndex = adminAddressIndex + 1;
	private static final int serverPortIndex = serverNameIndex + 1;
	private static final int testLabelIndex = serverPortIndex + 1;
	private static final int usernameIndex = testLabelIndex + 1;
	private static final int passwordIndex = usernameIndex + 1;

	private static final int labelCount = passwordIndex + 1;

	//
	// global variables for components, strings and numbers
	//
	private String adminAddress = null;
	private String serverName = null;
	private String serverPort = null;

	private String username = null;
	private String password = null;

	/**
	 * Set to 1 after a Test press in initialize and to 0 after a save; getContent reads it to
	 * choose between the test result page and the form, so on a post initialize has to run before
	 * getContent.
	 */
	private int testMode = 0;

	//
	// static labels and values.
	//
	public static PropertyTable labels = null;

	public browserEmailAdv() {
	}

	/**
	 * The static label table is filled only while it is still null, so the first instance with a
	 * context loads the properties and every later one reuses them; components are created per
	 * instance, and the no-argument constructor sets neither context nor components.
	 */
	public browserEmailAdv(WebApplication values) {
		context = values;
		if (labels == null) {
			labels = new PropertyTable();
			applyPosition(labels, labelCount, titleIndex);
			initLabels();
		}
		createComponents();
	}

	//
	// Installs the labels used by this screen.
	//
	private void initLabels() {

		labels.setPropertiesPath("webServerBrowserScreens");
		labels.allocateRows(endPosition);

		labels.setDefault(titleIndex, "Setup - Email");
		labels.setKey(titleIndex, "setup.email.title");

		labels.setDefault(settingsTitleIndex, "Email Settings");
		labels.setKey(settingsTitleIndex, "setup.email.settings.title");

		labels.setDefault(adminAddressIndex, "Administrator's Address:");
		labels.setKey(adminAddressIndex, "setup.email.settings.admin.label");

		labels.setDefault(serverNameIndex, "Email Server Name:");
		labels.setKey(serverNameIndex, "setup.email.settings.server.label");

		labels.setDefault(serverPortIndex, "Email Server Port:");
		labels.setKey(serverPortIndex, "setup.email.settings.port.label");

		labels.setDefault(testLabelIndex, "Test These Settings:");
		labels.setKey(testLabelIndex, "setup.email.settings.test.label");

		labels.setDefault(usernameIndex, "Email Username:");
		labels.setKey(usernameIndex, "setup.email.settings.username.label");

		labels.setDefault(passwordIndex, "Email Password:");
		labels.setKey(passwordIndex, "setup.email.settings.password.label");

		// Runs last, once every row has both a default text and a property key registered.
		labels.fillFromProperties();

	}

	private void createComponents() {
		//
		// Create components we need on the page.
		//
		page = new wfwPage();
		body = new wfwBody();
		form = new wfwForm();
		section = new wfwSection();
		textEntry = new wfwTextEntry();
		solutionBlock = new PasswordField();
		elementBase = new SubmitButton();
		hidden = new wfwHidden();
		button = new wfwButton();
	}

	/**
	 * Called by the controller to analyze the response from the data on the
	 * screen.
	 */
	@Override
	public void initialize() throws Exception {
		String methodName = "putData";

		// Test for Test Button press
		String sFieldValues = context.cgiParser.getParameter(button.testLabelGet());
		// buildDefault gives the Test button the same text as its name and value, so pressing it
		// posts that label under its own name and this comparison matches; a Save submission falls
		// through to the else branch.
		if (sFieldValues.equals(button.testLabelGet()) == true) {
			testMode = 1;
		}

		// Test for Save Button press
		else {
			testMode = 0;
			context.config.emailAddressAdministratorToSet(context.cgiParser.getAdminAddress());
			context.config.emailServerSet(context.cgiParser.getParameter("emailserver"));
			context.config.emailServerNameSet(context.cgiParser.getParameter("serveralias"));
			context.config.emailServerPortSet(context.cgiParser.getServerPort());

			// An auth mode of "EMPTY" resets both the prefix and the auth user to "NOT_SET", the
			// same marker fillFields turns into a blank username box.
			if (context.cgiParser.getEmailAuthMode().equals("EMPTY") == true) {
				context.config.setEmailServerPrefix("NOT_SET");
				context.config.setEmailAuthUser("NOT_SET");
			} else {
				context.config.setEmailServerPrefix(context.cgiParser.getEmailAuthMode());
				// The password box is prefilled with "EMPTY", so an untouched box posts that text
				// and the stored value is kept; a typed password is encrypted from its
				// default-charset bytes and stored as "0x" followed by the hex string.
				if (context.cgiParser.getEmailAuthPassword().equals("EMPTY") == false) {
					context.config.setEmailAuthUser("0x" + NtlmCodec.toHexString(CipherUtil.getInstance().encrypt(
							context.cgiParser.getEmailAuthPassword().getBytes())));
				}
			}

			// Audit settings are written whether or not apply succeeded, since a false result is
			// only logged; an exception from either call is logged with its stack trace and
			// rethrown to the controller.
			try {
				if (!context.sessionManager.apply()
						&& logging.getInstance().perrReady()) {
					logging.getInstance()
						.perr(
							logTag,
							methodName,
							"ERROR:Email Settings was not applied properly.");
				}
				// save settings to file if auditing is needed.
				if (context.config.isAuditEnabled()) {
					context.config.auditHandler.writeSettings();
				}
			}

			catch (Exception ex) {
				if (logging.getInstance().perrReady()) {
					logging.getInstance()
						.perr(
							logTag,
							methodName,
							"ERROR: Email Settings was not applied properly.");
				}
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perrStackTrace(logTag, methodName, ex);
				}
				throw ex;
			}
		}
	}

	private void fillFields() {
		textEntry.set(
			context.cgiParser.getAdminAddressParam(),
			"40",
			"form1",
			context.config.getEmailAddressAdministratorTo());
		// The one textEntry object is reused for all four text fields, so each set must be
		// followed by its build before the next set overwrites it.
		adminAddress = textEntry.build(context.getState());

		textEntry.set(
			"emailserver",
			"40",
			"form1",
			context.config.getEmailServer());
		serverName = textEntry.build(context.getState());

		textEntry.set(
			context.cgiParser.getServerPortParam(),
			"40",
			"form1",
			context.config.getEmailServerPort());
		serverPort = textEntry.build(context.getState());

		//get the email username
		textEntry.set(
			context.cgiParser.getUsernameParam(),
			"40",
			"form1",
			(context.config.getEmailUsername().equals("NOT_SET") ? "" : context.config.getEmailUsername()));

		username = textEntry.build(context.getState());

		//get email password
		solutionBlock.set(
			context.cgiParser.getPasswordParam(),
			"40",
			"form1",
			"EMPTY");

		// The password box never shows the stored password; it always starts as "EMPTY", which
		// initialize and browserEmailTest.runTest both read as keep the stored password.
		password = solutionBlock.build(context.getState());
	}

	/**
	 * Called by the controller to build the screen using the data in the
	 * component from the screen.
	 */
	@Override
	public String getContent() {
		String buffer;
		// A fresh browserEmailTest runs the test from the current request parameters, and its page
		// replaces this form in the response.
		if (testMode == 1) {
			browserEmailTest et = new browserEmailTest(context);
			et.runTest();
			buffer = et.getContent();
		} else {
			buffer = buildDefault();
		}
		return buffer;
	}

	public String buildDefault() {

		// Must run first because it builds the HTML strings for the fields placed into the section
		// below.
		fillFields();

		page.set(context.getL1Value(), context.getL2Value());
		page.builtBySet(getClass(), logTag, "buildDefault");

		body.set(
			labels.getValue(titleIndex),
			"title1",
			"",
			body.bgImage,
			context.menuBuilder.getMenuHtml(
				context.threadData.getSession().getUser().accountTypeGet()));

		addMasterScript();

		form.set(
			"Form1",
			form.actionNone,
			"POST",
			form.actionNone,
			"NONE");
		// These two hidden fields post the setup row and the email row of the menu along with the
		// form.
		hidden.set(
			context.cgiParser.getParameterKey(context.cgiParser.ROW_L1),
			WebMenuBuilder.setupRow);
		form.add(hidden.build());
		hidden.set(
			context.cgiParser.getParameterKey(context.cgiParser.ROW_L2),
			WebMenuBuilder.emailRow);
		form.add(hidden.build());

		section.set(labels.getValue(settingsTitleIndex));

		section.add(labels.getValue(adminAddressIndex), adminAddress);

		section.add(labels.getValue(serverNameIndex), serverName);

		section.add(labels.getValue(serverPortIndex), serverPort);

		section.add(labels.getValue(usernameIndex), username);

		section.add(labels.getValue(passwordIndex), password);

		// Name and value are both testLabelGet(), the exact value initialize compares against; the
		// onclick opens the popup the test page shows in.
		button.set(
			button.testLabelGet(),
			button.testLabelGet(),
			"buttonM",
			"Submit");
		button.onclickSet(button.onclickPopupGet());
		section.add(labels.getValue(testLabelIndex), button.build(context.getState()));
		form.add(section.build());
		elementBase.configure(true, elementBase.onclickSubmitGet());
		form.add(elementBase.build(context.getState()));
		body.add(form.build());
		page.add(body.build(context));
		return page.build();
	}

	@Override
	public boolean isEnabled() {
		boolean result = false;
		// Enabled only when the session user is an administrator.
		if (context.threadData.getSession().getUser().isAdmin()) {
			result = true;
		}
		return result;
	}

	@Override
	public boolean isVisible() {
		boolean result = false;
		// The count can only be 1 or 0, so the screen is visible exactly when the array reports
		// secondaries.
		int numberOfSecondaries = array.getInstance().hasSecondaries() ? 1 : 0;
		if (numberOfSecondaries > 0) {
			result = true;
		}
		return result;
	}
}
