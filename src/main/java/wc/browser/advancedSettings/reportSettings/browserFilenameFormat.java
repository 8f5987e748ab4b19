/*
 * Shows and saves the report filename format choice. The first context construction fills the
 * static messages table shared by all instances; each construction creates its own widgets.
 * initialize stores the submitted pulldown value as the "filenameFormatIndex" preference.
 * getContent rebuilds the pulldown from that preference and assembles the page: three hidden
 * fields, a section with the pulldown, and a submit button. pulldownHtml is only valid after
 * buildPulldown, which getContent calls first.
 */
package wc.browser.advancedSettings.reportSettings;

import unnamed.BrowserPage;
import unnamed.CategoryConstants;
import unnamed.ReportPreferences;
import unnamed.DateFormatter2;
import unnamed.PropertyTable;
import unnamed.SubmitButton;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwSection;

/**
 * Report settings page for selecting the report filename format.
 */
public class browserFilenameFormat extends BrowserPage {
    /** Widgets this page keeps under its own names. */
    private wfwHidden hiddenField = null;
    private SubmitButton submitButton = null;

    private static final String LOG_TAG = "browserFilenameFormat";

	/**
	 * Slots in messages for the page title, the section title and the pulldown label; ITEM_COUNT
	 * is 3.
	 */
	private static final int TITLE_INDEX = 0;
	private static final int TYPE_INDEX = 1;
	private static final int SELECT_INDEX = 2;

	private static final int ITEM_COUNT = (SELECT_INDEX+1);

	/**
	 * Rebuilt on every getContent call by buildPulldown.
	 */
	private String pulldownHtml = null;

	/**
	 * Static and filled only while null, so later instances reuse the first instance's texts; the
	 * no-arg constructor leaves it untouched.
	 */
	public static PropertyTable messages = null;
	
	public browserFilenameFormat(){
	}

	public browserFilenameFormat(WebApplication context) {
		super.context = context;

		if(messages==null) {

			messages = new PropertyTable();
			applyPosition(messages,ITEM_COUNT,TITLE_INDEX);
			initMessages();
		}

		initComponents();
	}

	private void initMessages() {

		messages.setPropertiesPath("webServerBrowserScreens");
		messages.setPropertiesPath(endPosition);
		
		// Each slot gets a default text and a property key; fillFromProperties runs only after all
		// three are set.
		messages.setDefault(TITLE_INDEX,
							"Advanced Settings - Report Settings - Filename Format");
        messages.setKey(TITLE_INDEX,
                        "advancedsettings.reportsettings.fileformat.title");
		messages.setDefault(TYPE_INDEX,
							"Filename Format");
        messages.setKey(TYPE_INDEX,
                        "advancedsettings.reportsettings.fileformat.type.title");
		messages.setDefault(SELECT_INDEX,
							"Select:");	
		messages.setKey(SELECT_INDEX,
                        "advancedsettings.reportsettings.fileformat.type.select.label");
		
		messages.fillFromProperties();
	}

	private void initComponents() {

        super.page = new wfwPage();
        super.body = new wfwBody();
        // form, section and pulldown are not declared here, so they are inherited fields.
        form = new wfwForm();
        section = new wfwSection();    
		submitButton = new SubmitButton();

        hiddenField = new wfwHidden();
        pulldown = new wfwPulldown();
    }

    @Override
    public void initialize() {
        String mn = "putData";
		

        // The raw submitted value is stored unchecked; buildPulldown parses it back into an index.
        ReportPreferences.getInstance().putPreference(
                           "filenameFormatIndex",
						    super.context.cgiParser.
						       getParameter(super.context.cgiParser.filenameFormatParam()));
    }

	private void buildPulldown() {

		String mn = "getData";

		pulldown.set(super.context.cgiParser.filenameFormatParam(),
					 "form1");
		// Option values are generated from the position i and labels are the format names, so the
		// stored preference is a position in this array.
		String[] typeNames = CategoryConstants.getReportFilenameFormats();
		for(int i = 0; i < typeNames.length; i++) {

			pulldown.add(DateFormatter2.intToString("0", i),
						 typeNames[i]);
		}

		// With no stored preference the index-0 string is used; the index is mapped to its format
		// name, which is passed as the default selection.
		pulldown.defaultSelectionSet(CategoryConstants.getReportFilenameFormat(DateFormatter2.parseInt(0, ReportPreferences.getInstance().getPreference("filenameFormatIndex",DateFormatter2.intToString("0", 0)))));


		pulldownHtml = pulldown.build(super.context.getState());
	}

	@Override
	public String getContent() {

		String mn = "build";

		// Must come before the section is built, since that reads pulldownHtml.
		buildPulldown();;

		super.page.set(super.context.getProductName(),super.context.getProductType());
		super.page.builtBySet(getClass(),LOG_TAG,mn);

		super.body.set(messages.getValue(TITLE_INDEX),"title1",
					   WebMenuBuilder.toLinkPath(WebMenuBuilder.downloadHourAmPmKey),
					   wfwBody.bgImage,
					   super.context.menuBuilder.getMenuHtml(super.context.threadData.session().user().accountTypeGet()));

        addMasterScript();

		form.set("Form1",wfwForm.actionNone,"POST",wfwForm.actionNone,"NONE");

		// The same hidden widget is reset and built for each of the three rows; each build is
		// added to the form before the next set, so all three values survive.
		hiddenField.set(super.context.cgiParser.matchesAnyFlag(super.context.cgiParser.ROW_L1),
						WebMenuBuilder.downloadHourAmPmKey);
		form.add(hiddenField.build());

		hiddenField.set(super.context.cgiParser.matchesAnyFlag(super.context.cgiParser.ROW_L2),
						WebMenuBuilder.emailSubjectServerNameKey);
		form.add(hiddenField.build());

		hiddenField.set(super.context.cgiParser.matchesAnyFlag(super.context.cgiParser.ROW_L3),
						WebMenuBuilder.adminEmailToKey);
		form.add(hiddenField.build());

		section.set(messages.getValue(TYPE_INDEX));
		section.add(messages.getValue(SELECT_INDEX),pulldownHtml);

		form.add(section.build());

		// The button is configured to submit via the GET handler that onclickSubmitGet returns.
		submitButton.configure(true,submitButton.onclickSubmitGet());
		form.add(submitButton.build(super.context.getState()));

		super.body.add(form.build());

		super.page.add(super.body.build(super.context));

		return super.page.build();
	}

	//Only available to admin users while the restricted license feature is off
	@Override
	public boolean isEnabled() {
		// Same rule as the class comment: admin users only, and only while the restricted license
		// feature is off.
		if(super.context.threadData.session().user().isAdmin() &&
		   !(super.context.config.licenseFeatures.isRestricted())) {
			return true;
		} else {
			return false;
		}
	}

}
