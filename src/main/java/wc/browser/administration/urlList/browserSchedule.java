/*
 * Shows and applies the schedule for automatic URL list downloads. The constructor loads the
 * screen texts into a shared static table once, then creates this instance's widgets. initialize
 * copies the posted automatic-update, hour, AM/PM and email-confirmation values into the global
 * config and asks the session manager to apply the download settings. getContent first turns the
 * current config into pulldown HTML, then wraps it in a section inside a form, body and page.
 * isEnabled allows only admin accounts, and isVisible depends on secondaries being present.
 */
package wc.browser.administration.urlList;

import unnamed.BrowserCgiData;
import unnamed.PropertyTable;
import unnamed.DateUtil;
import unnamed.CategoryConstants;
import unnamed.BrowserPage;
import unnamed.SubmitButton;
import unnamed.OkMessageLabel;
import unnamed.WarningMessageLabel;
import unnamed.ErrorMessageLabel;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.array.array;
import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwButton;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

/**
 * This is the schedule screen for the URL List Download configuration.
 */
public class browserSchedule extends BrowserPage
{
	/** Widgets this page keeps under its own names. */
	private WebApplication app = null;
	private SubmitButton submitButton = null;
	private final static String className = "browserSchedule";
	/**
	 * Positions of each text within screenText; itemCount is the table size passed to
	 * applyPosition, so adding a text means adding an index below it and raising the count.
	 */
	private final static int titleIndex = 0;
	private final static int sectionIndex = 1;
	private final static int autoUpdateIndex = 2;
	private final static int dayOfWeekIndex = 3;
	private final static int hourIndex = 4;
	private final static int confirmationIndex = 5;
	private final static int itemCount = 6;		// Number of screen texts
	/**
	 * HTML fragments that buildPulldowns fills and getContent reads in the same call, so
	 * getContent must build the pulldowns before adding section rows.
	 */
	private String autoUpdateHtml = null;
	private StringBuffer timeHtml = null;
	private String emailConfirmHtml = null;
	/**
	 * Static, so every instance shares one table; the first constructor that runs with an
	 * application fills it, and later instances reuse it without reading the properties again.
	 */
	public static PropertyTable screenText = null;

	/**
	 * Default constructor.
	 */
	public browserSchedule()
	{
	}

	/**
	 * The table setup runs only while screenText is null, but widgets are created for every
	 * instance, so each page gets its own widget objects.
	 */
	public browserSchedule( WebApplication w)
	{
		app = w;
		if( screenText == null)
		{
			screenText = new PropertyTable();
			applyPosition( screenText, itemCount, titleIndex);
			initTexts();
		}
		initWidgets();
	}

	private void initTexts()
	{
		screenText.setPropertiesPath( "webServerBrowserScreens");

		screenText.setPropertiesPath( endPosition);
		// Each text gets a default and a property key, and fillFromProperties at the end loads the
		// values, so every index must be set up before that call.
		screenText.setDefault( titleIndex,
			"Administration - URL List - Download - Schedule");
		screenText.setKey( titleIndex,
			"administration.urllist.download.schedule.title");

		screenText.setDefault( sectionIndex, "Automatic Settings");
		screenText.setKey( sectionIndex,
			"administration.urllist.download.auto.section.title");

		screenText.setDefault( autoUpdateIndex, "Automatic Update:");
		screenText.setKey( autoUpdateIndex,
			"administration.urllist.download.auto.auto.label");

		screenText.setDefault( dayOfWeekIndex, "Day of Week:");
		screenText.setKey( dayOfWeekIndex,
			"administration.urllist.download.auto.day.label");

		screenText.setDefault( hourIndex, "Hour:");
		screenText.setKey( hourIndex,
			"administration.urllist.download.auto.hour.label");

		screenText.setDefault( confirmationIndex, "Confirmation Email:");
		screenText.setKey( confirmationIndex,
			"administration.urllist.download.auto.confirm.label");

		screenText.fillFromProperties();
	}

	/**
	 * Assigns the inherited page, body and form fields plus the widgets; getContent reuses these
	 * same objects on each build.
	 */
	private void initWidgets()
	{
		super.page = new wfwPage();
		super.body = new wfwBody();
		this.form = new wfwForm();

		this.section = new wfwSection();
		this.textEntry = new wfwTextEntry();
		this.button = new wfwButton();
		this.submitButton = new SubmitButton();
		this.hidden = new wfwHidden();
		this.pulldown = new wfwPulldown();
		this.dateField = new OkMessageLabel();
		this.timeField = new WarningMessageLabel();
		this.counter = new ErrorMessageLabel();
	}

	@Override
	public void initialize()
		throws Exception
	{
		try
		{
			// All four config values are written before applyDownloadSettings runs, so the apply
			// step sees the full new schedule.
			WebApplication.config.dlAutomaticUpdateSet(
				app.cgiData.getParameter(app.cgiData.getAutoUpdateName()));
			WebApplication.config.dlHourSet( app.cgiData.getParameter(app.cgiData.getHourName()));
			WebApplication.config.dlHourAmPmSet( app.cgiData.getParameter(app.cgiData.getAmPmName()));
			WebApplication.config.dlEmailConfirmationSet( app.cgiData.getEmailConfirmation());

			// A false result is only logged; the page does not treat it as an exception.
			if( !WebApplication.sessionManager.applyDownloadSettings())
			{
				if( logging.getInstance().perrReady() == true)
				{
					logging.getInstance().perr( className, "putData",
						"ERROR:Administration/URL List/Download was not applied properly.");
				}
			}
		}
		catch( Exception e)
		{
			// Any exception from the setters or the apply step is logged with its stack trace and
			// then rethrown to the caller.
			if( logging.getInstance().perrReady() == true)
			{
				logging.getInstance().perr( className, "putData",
					"ERROR:Administration/URL List/Download was not applied properly.");
			}
			if( logging.getInstance().perrReady() == true)
			{
				logging.getInstance().perrStackTrace( className, "putData", e);
			}
			throw( e);
		}
	}

	/**
	 * One wfwPulldown is reused for four controls. Each set is followed by its adds and a build,
	 * and that HTML is captured before the next set, so the order of set, add and build must stay
	 * as it is.
	 */
	private void buildPulldowns()
	{
		this.pulldown.set( app.cgiData.getAutoUpdateName(), "form1");
		String automaticUpdate[] = CategoryConstants.getYesNoOptions();

		for( int i=0; i < automaticUpdate.length; i++)
		{
			this.pulldown.add( automaticUpdate[i],
				automaticUpdate[i]);
		}
		// First option when automatic update is on, second otherwise
		if( WebApplication.config.isDlAutomaticUpdate())
		{
			pulldown.defaultSelectionSet( automaticUpdate[0]);
		}
		else
		{
			pulldown.defaultSelectionSet( automaticUpdate[1]);
		}
		this.autoUpdateHtml = pulldown.build();
		// timeHtml holds a one-row table with the hour pulldown and the AM/PM pulldown in adjacent
		// cells.
		this.timeHtml = new StringBuffer();

		this.pulldown.set( app.cgiData.getHourName(), "form1");
		String hours[] = DateUtil.hourLabels;

		for( int i=0; i < hours.length; i++)
		{
			this.pulldown.add( hours[i], hours[i]);
		}
		// Each option uses the same string as value and label, so the configured hour selects the
		// matching entry from DateUtil.hourLabels.
		pulldown.defaultSelectionSet( WebApplication.config.getDlHour());
			this.timeHtml.append(
				"<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=30%>");
			this.timeHtml.append( "<TR>");
				this.timeHtml.append( "<TD ALIGN=LEFT>");
					this.timeHtml.append( pulldown.build());
				this.timeHtml.append( "</TD>");

		this.pulldown.set( app.cgiData.getAmPmName(), "form1");
		String amPm[] = DateUtil.amPmLabels;
		for( int i=0; i < amPm.length; i++)
		{
			this.pulldown.add( amPm[i], amPm[i]);
		}
		pulldown.defaultSelectionSet( WebApplication.config.getDlHourAmPm());
				this.timeHtml.append( "<TD ALIGN=LEFT>");
					this.timeHtml.append( pulldown.build());
				this.timeHtml.append( "</TD>");
			this.timeHtml.append( "</TR>");
		this.timeHtml.append( "</TABLE>");

		this.pulldown.set( app.cgiData.getEmailConfirmationName(), "form1");
		// The values 0, 1 and 2 stand for the email setting. The default is chosen by label: 2
		// gives "Yes - Always", 1 gives "Yes - When Errors", and anything else, including 0 or an
		// out-of-range number, gives "Never".
		this.pulldown.add( "0", "Never");
		this.pulldown.add( "1", "Yes - When Errors");
		this.pulldown.add( "2", "Yes - Always");

		if( WebApplication.config.isDlEmailConfirmation() == 2)
		{
			pulldown.defaultSelectionSet( "Yes - Always");
		}
		else if( WebApplication.config.isDlEmailConfirmation() == 1)
		{
			pulldown.defaultSelectionSet( "Yes - When Errors");
		}
		else
		{
			pulldown.defaultSelectionSet( "Never");
		}
		this.emailConfirmHtml = pulldown.build();
	}

	/**
	 * This builds the page HTML string and returns it.
	 */
	@Override
	public String getContent()
	{
		// The local className has the same value as the static field. The className and method are
		// passed to builtBySet.
		String        className = "browserSchedule";
		String        method    = "build";

		// Must run before the section rows below, because it fills autoUpdateHtml, timeHtml and
		// emailConfirmHtml.
		buildPulldowns();

		super.page.set( app.getPageTitle(), app.getPageHead());
		super.page.builtBySet( this.getClass(), className, method);

		// The body gets the localized title, the administration section colour, and menu HTML
		// chosen by the session account's type.
		super.body.set( this.screenText.getValue( this.titleIndex), 
			"title1",
			WebMenuBuilder.getSectionColor( WebMenuBuilder.MENU_ADMINISTRATION),
			wfwBody.bgImage,
			WebApplication.sessionCache.getMenuHtml( app.threadData.getSession().getAccount().accountTypeGet()));

		super.addMasterScript();

		super.form.set( "Form1", form.actionNone, "POST", form.actionNone, "NONE");

		// Four hidden fields put the menu path Administration, URL List, Download, Schedule into
		// the posted form.
		this.hidden.set( app.cgiData.getParameterKey( BrowserCgiData.ROW_L1), WebMenuBuilder.MENU_ADMINISTRATION);
		super.form.add( this.hidden.build());
		this.hidden.set( app.cgiData.getParameterKey( BrowserCgiData.ROW_L2), WebMenuBuilder.MENU_URL_LIST);
		super.form.add( this.hidden.build());
		this.hidden.set( app.cgiData.getParameterKey( BrowserCgiData.ROW_L3), WebMenuBuilder.MENU_DOWNLOAD);
		super.form.add( this.hidden.build());
		this.hidden.set( app.cgiData.getParameterKey( BrowserCgiData.ROW_L4), WebMenuBuilder.MENU_SCHEDULE);
		super.form.add( this.hidden.build());

		// The section has three rows: automatic update, hour (the two-pulldown table) and
		// confirmation email.
		this.section.set( this.screenText.getValue( this.sectionIndex));
			this.section.add( this.screenText.getValue( this.autoUpdateIndex),
				this.autoUpdateHtml);
			this.section.add( this.screenText.getValue( this.hourIndex),
				this.timeHtml.toString());
			this.section.add( this.screenText.getValue( this.confirmationIndex),
				this.emailConfirmHtml);
		super.form.add( this.section.build());

		// The submit button is enabled and uses the onclick handler from onclickSubmitGet.
		submitButton.configure( true, submitButton.onclickSubmitGet());
		// A serial number equal to "111" marks the request as queued before the submit button is built.
		if( app.getConfig().getSerialNumber().equals( "111"))
		{
			app.setQueued();
		}
		super.form.add( this.submitButton.build( app.getState()));

		// Two line breaks follow the submit button inside the form.
		super.form.add( this.form.breakGet());
		super.form.add( this.form.breakGet());

		super.body.add( super.form.build());

		super.page.add( super.body.build( app));

		return( super.page.build());
	}

	/**
	 * Checks if the account type is admin. Returns true if it is.
	 */
	@Override
	public boolean isEnabled()
	{
		// Only admin accounts can use this page.
		return( app.threadData.getSession().getAccount().isAdmin());
	}

	/**
	 * This returns true if secondaries are present, false otherwise.
	 */
	@Override
	public boolean isVisible()
	{
		// Visibility depends on whether the array reports secondaries, not on the account.
		return( array.getInstance().hasSecondaries());
	}

}
