package wc.browser.advancedSettings.reportSettings;

import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DataLabel;
import unnamed.LabelComponent;
import unnamed.DateFormatter2;
import unnamed.OkMessageLabel;
import unnamed.PropertyTable;
import unnamed.SubmitButton;
import unnamed.CategoryConstants;
import unnamed.WarningMessageLabel;
import unnamed.WebMenuBuilder;

import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

/**
 * Serves the visit filter page: a status toggle with a numeric value and a note that tells how
 * reports are affected.
 */
public class browserVisitFilter
extends BrowserPage
{
	private static final String className="browserVisitFilter";


	/** <i>TITLE_INDEX</i> is the PropertyTable index of the visit filter
		title*/
	private static final int TITLE_INDEX=0;

	/** <i>TOGGLE_TITLE_INDEX</i> is the PropertyTable index of the toggle
		title*/
	private static final int TOGGLE_TITLE_INDEX=1;

	/** <i>TOGGLE_LABEL_INDEX</i> is the PropertyTable index of the toggle
		radio button label*/
	private static final int TOGGLE_LABEL_INDEX=2;

	/** <i>NOTE_ON_INDEX</i> is the PropertyTable index of the filter active
		note*/
	private static final int NOTE_ON_INDEX=3;

	/** <i>NOTE_OFF_INDEX</i> is the PropertyTable index of the off note*/
	private static final int NOTE_OFF_INDEX=4;

	/** <i>FIELD_COUNT</i> is the count of all string table elements*/
	private static final int FIELD_COUNT=5;


	/** <i>statusSelect</i> is the HTML of the status radio buttons*/
	private String statusSelect=null;

	/** <i>valueInput</i> is the HTML of the value entry field*/
	private String valueInput=null;

	/** <i>valueDisplay</i> is the HTML of the status note*/
	private String valueDisplay=null;


	/** <i>textBundle</i> holds the localized strings used by this page*/
	public static PropertyTable textBundle=null;


	public browserVisitFilter(){;}

	/**
	 * This is the constructor for objects of this class
	 *
	 * @param context				the browser thread serving the request
	 */
	public browserVisitFilter(WebApplication context)
	{
		super.context=context;

		// The text bundle is static and filled once for all instances; the first constructor call
		// loads it.
		if (textBundle==null)
		{
			textBundle=new PropertyTable();
			applyPosition(textBundle, FIELD_COUNT, 0);
			initText();
		}

		initWidgets();
	}

	/**
	 * This method initializes the textBundle object of localized strings for
	 * this page server.
	 */
	private void initText()
	{
		textBundle.setPropertiesPath("webServerBrowserScreens");
		textBundle.allocateRows(endPosition);

		textBundle.setDefault(TITLE_INDEX,
			"Advanced Settings - Report Settings - Visit Filter");
		textBundle.setKey(TITLE_INDEX,
			"advancedsettings.reportsettings.visitfilter.title");

		textBundle.setDefault(TOGGLE_TITLE_INDEX,
			"Enable Or Disable the Visit Filter");
		textBundle.setKey(TOGGLE_TITLE_INDEX,
			"advancedsettings.reportsettings.visitfilter.status.toggle.title");

		textBundle.setDefault(TOGGLE_LABEL_INDEX,
			"Visit Filter:");
		textBundle.setKey(TOGGLE_LABEL_INDEX,
			"advancedsettings.reportsettings.visitfilter.status.toggle.label");

		textBundle.setDefault(NOTE_ON_INDEX,
			"Reports will display a truer indication of intentional visits.");
		textBundle.setKey(NOTE_ON_INDEX,
			"advancedsettings.reportsettings.visitfilter.status.note.on.label");

		textBundle.setDefault(NOTE_OFF_INDEX,
			"Reports may include some erroneous visit counts.");
		textBundle.setKey(NOTE_OFF_INDEX,
			"advancedsettings.reportsettings.visitfilter.status.note.off.label");

		textBundle.fillFromProperties();
	}

	/**
	 * This method creates all of the web widget objects required for an
	 * instance of this page server.
	 */
	private void initWidgets()
	{
		super.page = new wfwPage();
		super.body = new wfwBody();
		super.form = new wfwForm();
		section = new wfwSection();
		elementBase = new SubmitButton();
		hidden = new wfwHidden();
		radio=new wfwRadio();
		textEntry=new wfwTextEntry();
		// The inherited fields are reused for label widgets; dateField holds the note shown when
		// the filter is on and timeField the warning shown when it is off.
		super.calendarRenderer=new LabelComponent();
		super.selector=new DataLabel();
		dateField=new OkMessageLabel();
		timeField=new WarningMessageLabel();
	}


	/**
	 * The submitted visit filter status and value are applied to the
	 * configuration, unless neither of them has changed.
	 */
	@Override
	public void initialize()
	{
		try
		{
			String action=super.context.cgiParser.getParameter(super.context.cgiParser.visitFilterField());
			// The value is read with the same parse as the one that is stored, so the comparison
			// below matches what would be saved.
			long value=DateFormatter2.parseLong(3L, super.context.cgiParser.getParameter("value"));

			// Nothing is written when the submitted status already matches the configuration and
			// the value is equal; any change in either one applies both.
			if (!(((action.equals(CategoryConstants.getEnableLabel()) &&
				 (super.context.config.isVisitFilterEnabled())) ||
				 (action.equals(CategoryConstants.getDisableLabel()) &&
				 (!super.context.config.isVisitFilterEnabled()))) &&
				 (value==super.context.config.getVisitFilter())))
			{
				if (action.equals(CategoryConstants.getEnableLabel()))
				{
					super.context.config.setVisitFilterValue(DateFormatter2.parseLong(
						3L, super.context.cgiParser.getParameter(
						"value")));
					super.context.config.setVisitFilterStatus("on");
				}
				else
				{
					// Disabling stores -1 as the value together with the off status.
					super.context.config.setVisitFilterValue(-1L);
					super.context.config.setVisitFilterStatus("off");
				}

				// A failed apply is only logged; the page goes on and shows the current
				// configuration.
				if (!super.context.sessionManager.wasApplied() &&
					logging.getInstance().perrReady())
					logging.getInstance().perr("browserVisitFilter",
						"putData", "ERROR:Visit Filter was not applied properly.");
			}
			else
			{
				if (logging.getInstance().pminReady())
					logging.getInstance().pmin("browserVisitFilter", "putData",
						"nothing has changed. nothing to apply.");
			}
		}
		catch (Exception e)
		{
			if (logging.getInstance().perrReady())
				logging.getInstance().perr("browserVisitFilter",
					"putData", "ERROR:Visit Filter was not applied properly.");

			if (logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace("browserVisitFilter",
					"putData", e);

		}
	}

	/**
	 * Builds the status radio buttons, the value entry field and the status
	 * note.
	 */
	private void populateFields()
	{
		radio.set(super.context.cgiParser.visitFilterField());
		String[] options=CategoryConstants.getThresholdingOptions();
		for (int counter=0; counter<options.length; counter++)
			radio.add(options[counter], options[counter]);
		if (super.context.config.isVisitFilterEnabled())
			radio.defaultSelectionSet(CategoryConstants.getEnableLabel());
		else
			radio.defaultSelectionSet(CategoryConstants.getDisableLabel());
		statusSelect=radio.build();

		// The entry field shows the configured value, formatted with the same "3" argument that
		// the parse uses.
		textEntry.set("value", "40", "form1", DateFormatter2.longToString("3", super.context.config.getVisitFilter()));
		valueInput=textEntry.build();

		// The note follows the stored status, not the submitted one, so it shows what is in effect
		// after initialize ran.
		if (super.context.config.isVisitFilterEnabled())
		{
			dateField.configure(textBundle.getValue(NOTE_ON_INDEX));
			valueDisplay=dateField.buildLabelHtml();
		}
		else
		{
			timeField.configure(textBundle.getValue(NOTE_OFF_INDEX));
			valueDisplay=timeField.buildLabelHtml();
		}
	}

	/**
	 * Builds the visit filter page.
	 *
	 * @return							returns this page as HTML
	 */
	@Override
	public String getContent()
	{
		String function="build";
		
		populateFields();

		super.page.set(super.context.getProductName(),
			super.context.getProductType());
		super.page.builtBySet(getClass(), className, function);
		
		super.body.set(textBundle.getValue(TITLE_INDEX), "title1",
			WebMenuBuilder.toLinkPath(WebMenuBuilder.MENU_ADVANCED_SETTINGS),
			super.body.bgImage,
			super.context.sessionCache.getMenuHtml(super.context.threadData
			.getSession().getAccount().accountTypeGet()));

		addMasterScript();

		super.form.set("Form1", super.form.actionNone, "POST",
			super.form.actionNone, "NONE");
		hidden.set(super.context.cgiParser.getParameterKey(super.context.cgiParser.ROW_L1),
			WebMenuBuilder.MENU_ADVANCED_SETTINGS);
		super.form.add(hidden.build());
		hidden.set(super.context.cgiParser.getParameterKey(super.context.cgiParser.ROW_L2),
			WebMenuBuilder.MENU_REPORT_SETTINGS);
		super.form.add(hidden.build());
		hidden.set(super.context.cgiParser.getParameterKey(super.context.cgiParser.ROW_L3),
			WebMenuBuilder.MENU_VISIT_FILTER);
		super.form.add(hidden.build());

		section.set(textBundle.getValue(TOGGLE_TITLE_INDEX));
		section.add(textBundle.getValue(TOGGLE_LABEL_INDEX), statusSelect);
		section.add("Value:", valueInput);
		section.add(section.spaceCharGet(), valueDisplay);

		super.form.add(section.build());

		elementBase.configure(true, elementBase.onclickSubmitGet());
		super.form.add(elementBase.build(super.context.getState()));

		super.body.add(super.form.build());
		super.page.add(super.body.build(super.context));

		return(super.page.build());
	}


	/**
	 * For this advanced feature to be enabled, the user must be logged on as
	 * an administrator and the advanced license option must not be set.
	 *
	 * @return							returns true if the feature is enabled,
	 *									false otherwise
	 */
	@Override
	public boolean isEnabled()
	{
		return ((super.context.threadData.getSession().getAccount().isAdmin()) &&
			   (super.context.config.licenseFeatures.isAdvancedLicensed()));
	}
}//class
