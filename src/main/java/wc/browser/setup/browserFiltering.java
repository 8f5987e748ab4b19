/*
 * Serves the filtering setup screen: getContent calls buildFilterForm, which fills output and,
 * when the filter feature is on, scriptBuffer, and then wraps both in the page and the menu body.
 * With the feature on, the form offers an ID type pulldown and a block-anonymous checkbox, and a
 * generated script ties the checkbox's enabled state to the pulldown. With the feature off, a
 * message looked up by the config's filter ID key is shown instead. initialize stores the posted
 * choices in context.config, applies the session and writes audit data when auditing is enabled.
 */
package wc.browser.setup;

import unnamed.WebApplication;
import unnamed.BrowserPage;
import unnamed.LabelComponent;
import unnamed.SubmitButton;
import unnamed.DateFormatter2;
import unnamed.PropertyTable;
import unnamed.DataLabel;
import unnamed.CategoryConstants;
import unnamed.WebMenuBuilder;

import wc.utils.array.array;
import wc.utils.logging.logging;
import wc.utils.utilProperties;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwCheckbox;
import wc.utils.wfw.wfwComponent;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;

/**
 * Setup screen for filtering. When the filter feature is enabled it shows the
 * choices for the type of ID and for anonymous users, otherwise a message.
 */

public class browserFiltering extends BrowserPage {

	/**
	 * Property group used to look up the message shown when the filter feature is off.
	 */
	public static String propertyGroup = "webServerBrowserScreens";

	private static final String logTag = "browserFiltering";
	private static final int titleIndex = 0;
	private static final int filteringLabelIndex = titleIndex + 1;
	private static final int idChoiceIndex = filteringLabelIndex + 1;
	private static final int idTypeIndex = idChoiceIndex + 1;
	private static final int noteIndex = idTypeIndex + 1;
	private static final int anonymousTitleIndex = noteIndex + 1;
	/**
	 * Seven rows from titleIndex, so countIndex is 7, the row count passed to applyPosition.
	 */
	private static final int countIndex = anonymousTitleIndex + 1;

	//
	// static labels and values.
	//
	public static PropertyTable labels = null;

	/**
	 * Set only on the feature-off path of buildFilterForm.
	 */
	public String filterIdMessage = null;
	public String filterIdKey = null;

	/**
	 * Both are rebuilt on a feature-on call to buildFilterForm; scriptBuffer stays null until such
	 * a call, which getContent checks before adding it to the page.
	 */
	public StringBuffer output = null;
	public StringBuffer scriptBuffer = null;

	public browserFiltering() {
	}

	public browserFiltering(WebApplication values) {
		context = values;
		if (labels == null) {
			labels = new PropertyTable();
			applyPosition(labels, countIndex, titleIndex);
			createLabels();
		}
		createComponents();
	}
				
	
		/**
		 * Installs a set of labels that could be used by this screen.
		 */
		
		private void createLabels() {
	
			labels.setPropertiesPath("webServerBrowserScreens");
			labels.allocateRows(endPosition);
	
			labels.setDefault(titleIndex, "Setup - Filtering");
			labels.setKey(titleIndex, "setup.filtering.title");
	
			labels.setDefault(filteringLabelIndex, "Filtering");
			labels.setKey(filteringLabelIndex, "setup.filtering.label");
	
			labels.setDefault(idChoiceIndex, "Filter/ID Choices:");
			labels.setKey(idChoiceIndex, "setup.filtering.idchoice.label");
	
			labels.setDefault(idTypeIndex, "Select Type of ID for Filtering");
			labels.setKey(idTypeIndex, "setup.filtering.idtype.title");
	
			labels.setDefault(
				noteIndex,
				"Simply configuring CyBlock to use login names will not "
					+ "guarantee that login names will be available in each request. "
					+ "To find out more information, click the Quick Reference link (?) "
					+ "in the top right corner.");
			labels.setKey(noteIndex, "setup.filtering.blockanonymous.note");
	
			labels.setDefault(
				anonymousTitleIndex,
				"Select Method for Handling Anonymous IDs");
			labels.setKey(
				anonymousTitleIndex,
				"setup.filtering.blockanonymous.title");
	
			labels.fillFromProperties();
	
		}

	private void createComponents() {
		//
		// Create components we need on the page.
		//		
		page = new wfwPage();
		body = new wfwBody();
		selector = new DataLabel();
		calendarRenderer = new LabelComponent();
		pulldown = new wfwPulldown();
		checkbox = new wfwCheckbox();
		section = new wfwSection();
		elementBase = new SubmitButton();
		form = new wfwForm();
		hidden = new wfwHidden();
		radio = new wfwRadio();
	}

	//
	// Builds the form with the filtering options when the filter feature is
	// enabled, otherwise a message.
	//
	private void buildFilterForm() {

		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(logTag, "getData", "START...");
		}

		output = new StringBuffer();

		if (context.config.filterFeatureEnabled.isActive()) {
			scriptBuffer = new StringBuffer();

			// updateBlockAnonymous enables the checkbox named by getChoice when the pulldown's
			// first option is selected and otherwise unchecks and disables it; the undefined check
			// skips this when the form has no such field, and resetForm restores the form defaults
			// and reruns the rule so the checkbox matches the reset pulldown.
			scriptBuffer.append("\n<SCRIPT LANGUAGE=\"JavaScript\" TYPE='text/javascript'>");

			scriptBuffer.append("\nfunction updateBlockAnonymous( )");
			scriptBuffer.append("\n{");
			scriptBuffer.append("\n\tvar Obj=document.Form1.");
			scriptBuffer.append(context.cgiParser.getChoice());
			scriptBuffer.append(";");
			scriptBuffer.append("\n\tvar undefined;");
			scriptBuffer.append("\n\tif( Obj != undefined )");
			scriptBuffer.append("\n\t{");
			scriptBuffer.append("\n\t\tif( document.Form1.");
			scriptBuffer.append(context.cgiParser.getFilterHandlingParam());
			scriptBuffer.append(".options[0].selected )");
			scriptBuffer.append("\n\t\t{");
			scriptBuffer.append("\n\t\t\tObj.disabled = false;");
			scriptBuffer.append("\n\t\t}");
			scriptBuffer.append("\n\t\telse");
			scriptBuffer.append("\n\t\t{");
			scriptBuffer.append("\n\t\t\tObj.checked = false;");
			scriptBuffer.append("\n\t\t\tObj.disabled=true;");
			scriptBuffer.append("\n\t\t}");
			scriptBuffer.append("\n\t}");
			scriptBuffer.append("\n}");
			scriptBuffer.append("\nfunction resetForm( )");
			scriptBuffer.append("\n{");
			scriptBuffer.append("\n\tdocument.Form1.reset();");
			scriptBuffer.append("\n\tupdateBlockAnonymous();");
			scriptBuffer.append("\n}");
			scriptBuffer.append("\n</SCRIPT>\n");

			form.set(
				"Form1",
				form.actionNone,
				"POST",
				form.actionNone,
				"NONE");

			hidden.set(
				context.cgiParser.getParameterKey(context.cgiParser.ROW_L1),
				WebMenuBuilder.setupRow);
			form.add(hidden.build());
			hidden.set(
				context.cgiParser.getParameterKey(context.cgiParser.ROW_L2),
				WebMenuBuilder.filteringRow);
			form.add(hidden.build());

			section.set(labels.getValue(idTypeIndex));

			pulldown.set(context.cgiParser.getFilterHandlingParam());
			// Each option's value is built from its index i by DateFormatter2.intToString, while
			// the shown text is idTypes[i], so a post returns the index rather than the text.
			for (int i = 0; i < CategoryConstants.idTypes.length; i++) {
				pulldown.add(
					DateFormatter2.intToString("0", i),
					CategoryConstants.idTypes[i]);
			}
			// Example: a stored mode of 0 preselects idTypes[0], while -1 or any mode equal to or
			// above idTypes.length falls back to idTypes[1].
			int currentFilterMode = context.config.getFilterOverrideAuthentication();
			if (currentFilterMode != -1
				&& currentFilterMode < CategoryConstants.idTypes.length) {
				pulldown.defaultSelectionSet(
					CategoryConstants.idTypes[currentFilterMode]);
			} else {
				pulldown.defaultSelectionSet(CategoryConstants.idTypes[1]);
			}
			pulldown.onclickSet("updateBlockAnonymous();");

			section.add(
				labels.getValue(idChoiceIndex),
				pulldown.build(context.getState()));
			form.add(section.build());
			section.set(labels.getValue(anonymousTitleIndex));
			selector.setText(labels.getValue(noteIndex));
			checkbox.set(context.cgiParser.getChoice(), "form1");
			checkbox.add(
				"1",
				"Block anonymous users");
			if (context.config.getFilterBlockAnonymousUsers()) {
				checkbox.setCheckedBox();
			}

			// State 1 is used for the checkbox build whenever the stored mode is not 0, -1
			// included; only for mode 0, the first option that the script keeps enabled, does the
			// page's own state apply.
			int checkboxState =
				(currentFilterMode != 0) ? 1 : context.getState();

			// This local buffer shadows the scriptBuffer field, so the field keeps the script for
			// getContent while this one gathers the checkbox, two breaks and the note text into
			// one section row.
			StringBuffer scriptBuffer = new StringBuffer();
			scriptBuffer.append(checkbox.build(checkboxState));
			scriptBuffer.append(section.breakGet());
			scriptBuffer.append(section.breakGet());
			scriptBuffer.append(selector.getHtml());
			section.add(
				"TOP",
				"1",
				section.spaceCharGet(),
				"TOP",
				"99",
				scriptBuffer.toString());

			form.add(section.build());
			// The reset button calls resetForm and returns false so the browser's own reset is
			// cancelled and the checkbox rule is reapplied.
			elementBase.configureWithReset(true, elementBase.onclickSubmitGet(), "resetForm();return false;");
			form.add(elementBase.build(context.getState()));
			form.add(form.breakGet());
			form.add(form.breakGet());
			output.append(form.build());
		} else {
			// When the key has no property value, the message falls back to "ERROR:" followed by
			// the key.
			filterIdKey = context.config.getFilterIdKey();
			filterIdMessage =
				utilProperties.getPropValue(
					propertyGroup,
					filterIdKey,
					"ERROR:" + filterIdKey);

			calendarRenderer.setHeader(labels.getValue(filteringLabelIndex),
				"header1",
				wfwComponent.BOLD,
				wfwComponent.NO_ITALICS,
				wfwComponent.NO_UNDERLINE);
			output.append(calendarRenderer.getHtml());
			output.append(body.breakGet());
			output.append(body.breakGet());
			selector.setText(filterIdMessage);
			output.append(selector.getHtml());
			output.append(body.breakGet());
			output.append(body.breakGet());
		}
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(logTag, "getData", "END.");
		}
	}

	//
	// Stores the choices made on the filtering screen in the configuration
	//	and applies them.
	//
	@Override
	public void initialize() {
		// The posted override value, the index from the pulldown, is converted to an int by
		// DateFormatter2.parseInt and stored.
		context.config.filterOverrideAuthenticationSet(
			DateFormatter2.parseInt(
				1,
				context.cgiParser.getFilterOverrideValue()));

		String value = context.cgiParser.getBlockAnonymousValue();
		// Any value other than "EMPTY" blocks anonymous users; a checked box posts its value "1".
		if (value.equals("EMPTY") == false) {
			context.config.filterBlockAnonymousUsersSet(
				true);
		} else {
			context.config.filterBlockAnonymousUsersSet(false);
		}

		// apply's result is not checked here; when auditing is on, both the settings and the
		// monitored_ids table are written.
		context.sessionManager.apply();

		// save settings to file if update journaling is enabled
		if (context.config.isAuditEnabled()) {
			context.config.auditHandler.writeSettings();
			context.config.auditHandler.writeTable("monitored_ids");
		}
	}

	@Override
	public String getContent() {
		String methodName = "build";
		String title = labels.getValue(titleIndex);

		// Must run before the page is assembled because it fills output and scriptBuffer.
		buildFilterForm();

		page.set(context.getL1Value(), context.getL2Value());
		page.builtBySet(getClass(), logTag, methodName);
		// The script is added only after a feature-on build; otherwise scriptBuffer is still null.
		if (scriptBuffer != null) {
			page.add(scriptBuffer.toString());
		}

		body.set(
			title,
			"title1",
			WebMenuBuilder.getMenuHeading(WebMenuBuilder.setupRow),
			body.bgImage,
			context.menuBuilder.getMenuHtml(
				context.threadData.getSession().getUser().accountTypeGet()));
		addMasterScript();

		//	Display the webpage.
		body.add(output.toString());
		page.add(body.build(context));
		return page.build();
	}

	@Override
	public boolean isEnabled() {
		boolean result = false;		
		if (context.threadData.getSession().getUser().isAdmin()) {
			// Enabled only for administrators, and only while the filter feature is active.
			if(context.config.filterFeatureEnabled.isActive()) {
				result = true;
			}
		}
		return result;
	}
	
	@Override
	public boolean isVisible() {
		boolean result = false;
		// The count can only be 1 or 0, so the screen is visible exactly when the array reports
		// secondaries.
		int numberOfSecondaries = array.getInstance().hasSecondaries()?1:0;
		if (numberOfSecondaries > 0) {
			result = true;	
		}
		return result;	}
	}
