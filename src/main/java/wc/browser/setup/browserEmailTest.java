/*
 * Runs an email test with the values posted on the email setup screen and renders the outcome as a
 * popup page. browserEmailAdv.getContent constructs it and calls runTest and then getContent, in
 * that order. runTest hands the posted fields to context.config, and getContent, through
 * loadResult, reads the status left in config.autoUpdateMode to choose the message style. Labels
 * are held in a static table built once by the first constructor given a context.
 */
package wc.browser.setup;

import unnamed.WebApplication;
import unnamed.BrowserPage;
import unnamed.ErrorMessageLabel;
import unnamed.OkMessageLabel;
import unnamed.CloseButton;
import unnamed.ErrorPopup;
import unnamed.PropertyTable;
import unnamed.WarningMessageLabel;

import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

//
// Test sends an email with the entered settings;
// backend is used to do the test and result
//
// This screen is shown in a child window
//
public class browserEmailTest extends BrowserPage {
	private static final String logTag = "browserEmailTest";
	private static final int titleIndex = 0;
	private static final int sectionIndex = titleIndex + 1;
	private static final int statusIndex = sectionIndex + 1;
	/**
	 * Three rows from titleIndex, so labelCount is 3.
	 */
	private static final int labelCount = statusIndex + 1;
	//
	// Screen fields
	//
	private String resultText = null;

	//
	// static labels and values.
	//
	public static PropertyTable labels = null;

	public browserEmailTest() {
	}

	public browserEmailTest(WebApplication values) {
		context = values;
		if (labels == null) {
			labels = new PropertyTable();
			applyPosition(labels, labelCount, titleIndex);
			initLabels();
		}
		createComponents();
	}
		/**
		 * Installs a set of labels that could be used by this screen.
		 */
		private void initLabels() {
	
			labels.setPropertiesPath("webServerBrowserScreens");
			labels.allocateRows(endPosition);
	
			labels.setDefault(titleIndex, "Setup - Email Test");
			labels.setKey(titleIndex, "setup.email.test.title");
	
			labels.setDefault(sectionIndex, "Email Test Results");
			labels.setKey(sectionIndex, "setup.email.test.section");
	
			labels.setDefault(statusIndex, "Status:");
			labels.setKey(statusIndex, "setup.email.test.status.label");
		
			labels.fillFromProperties();
	
		}


	private void createComponents() {
		//
		// Create components we need on the page.
		//		
		page = new wfwPage();
		form = new wfwForm();
		section = new wfwSection();
		dateField = new OkMessageLabel();
		timeField = new WarningMessageLabel();
		counter = new ErrorMessageLabel();
		fieldGroup = new CloseButton();
		view = new ErrorPopup();
	}

	public void runTest() {
		boolean chkServerPort = false;
		// Only the exact text "true" in the "serveralias" parameter turns chkServerPort on; any
		// other value, a different casing included, leaves it false.
		if (context.cgiParser.getParameter("serveralias").equals("true")) {
			chkServerPort = true;
		}

		// Three cases: an auth mode of "EMPTY" tests without authentication; a mode with the
		// password still "EMPTY" (the untouched prefilled box) tests with the password stored in
		// config; otherwise the typed password is sent as entered.
		if (context.cgiParser.getEmailAuthMode().equals("EMPTY") == true) {
			context.config.setEmailTest(
				context.cgiParser.getAdminAddress(),
				context.cgiParser.getParameter("emailserver"),
				context.cgiParser.getServerPort(),
				chkServerPort);
		} else if (context.cgiParser.getEmailAuthPassword().equals("EMPTY") == true) {
			// no password was entered, so the stored password is used
			context.config.setEmailTestWithAuth(
				context.cgiParser.getAdminAddress(),
				context.cgiParser.getParameter("emailserver"),
				context.cgiParser.getServerPort(),
				chkServerPort,
				context.cgiParser.getEmailAuthMode(),
				context.config.getEmailPassword());

		} else {
			context.config.setEmailTestWithAuth(
				context.cgiParser.getAdminAddress(),
				context.cgiParser.getParameter("emailserver"),
				context.cgiParser.getServerPort(),
				chkServerPort,
				context.cgiParser.getEmailAuthMode(),
				context.cgiParser.getEmailAuthPassword());
		}
		
		// Log an error when the test status is not 1
		if (context.config.autoUpdateMode != 1) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(
					logTag,
					"testData",
					"ERROR:Email Test failed.");
			}
			if (logging.getInstance().perrReady()) {

				logging.getInstance().perr(
					logTag,
					"testData",
					context.config.downloadEmailConfirmValue);
			}
		}
	}

	/*
	 * Picks the result text for the status of the last test.
	 */
	private void loadResult() {
		String methodName = "getData";
		// Statuses 1, 2 and 3 render the same result text with the ok, warning and error label
		// styles; any other status leaves resultText unchanged, which is null on a new instance.
		if (context.config.autoUpdateMode == 1) {
			dateField.configure(context.config.getEmailTestResult());
			resultText = dateField.getTextValue();
		}
		else if (context.config.autoUpdateMode == 2) {
			timeField.configure(context.config.getEmailTestResult());
			resultText = timeField.getTextValue();
		}
		else if (context.config.autoUpdateMode == 3) {
			counter.configure(context.config.getEmailTestResult());
			resultText = counter.getTextValue();
		}
	}
	
	@Override
	public String getContent() {
		String methodName = "build";
		// Must run before the section is built so that resultText is set when it is added.
		loadResult();

		page.set(context.getL1Value(), context.getL2Value());
		page.builtBySet(getClass(), logTag, methodName);

		view.set(
			labels.getValue(titleIndex),
			"title1",
			"",
			wfwBody.bgImage,
			"");
		// The close link runs window.parent.close() in the browser, with "Close Window" as its
		// hover text.
		view.xLink = "javascript:window.parent.close();";
		view.xAltHelp = "Close Window";
		addMasterScriptToPage();

		form.set(
			"Form1",
			form.actionNone,
			"POST",
			form.actionNone,
			"NONE");

		section.set(labels.getValue(sectionIndex));
		section.add(labels.getValue(statusIndex), resultText);
		form.add(section.build());

		fieldGroup.set();
		form.add(fieldGroup.build());

		view.add(form.build());
		page.add(view.build());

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
}
