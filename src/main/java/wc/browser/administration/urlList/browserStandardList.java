/*
 * Shows and applies where the standard URL list is loaded from. The constructor loads the screen
 * texts into a shared static table once and creates the widgets. initialize writes the posted
 * filename into the standard list plugin, resets the lists and applies the list. When the filter
 * plugin is installed, it also rebuilds the ISA list and marks "list" changed if that rebuild
 * returns true. getContent calls loadFormValues for the status label, filename entry with browse
 * button and categorization label, then builds the page. Access needs an admin account and a
 * standard list that the licence does not disable.
 */
package wc.browser.administration.urlList;

import unnamed.BrowserCgiData;
import unnamed.PropertyTable;
import unnamed.BrowserPage;
import unnamed.SubmitButton;
import unnamed.BrowseButton;
import unnamed.DataLabel;
import unnamed.OkMessageLabel;
import unnamed.WarningMessageLabel;
import unnamed.ErrorMessageLabel;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;
import unnamed.ExtendedInterface;

import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;
import wc.utils.list.listhackInterface;
import wc.utils.list.pluginCfgData;
import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

/**
 * This is the standard list screen for the administration/URL list panel.
 */
public class browserStandardList extends BrowserPage
{
	/** Widgets this page keeps under its own names. */
	private WebApplication app = null;
	private SubmitButton submitButton = null;
	private BrowseButton browseButton = null;
	private final static String className = "browserStandardList";
	private final static int titleIndex = 0;
	private final static int sectionIndex = 1;
	private final static int statusIndex = 2;
	private final static int filenameIndex = 3;
	private final static int categoryIndex = 4;
	private final static int itemCount = 5;		// Number of screen texts
	/**
	 * HTML fragments that loadFormValues fills and getContent places into the section rows.
	 */
	private String statusText = null;
	private String locationHtml = null;
	private String categoryHtml = null;
	/**
	 * Shared by all instances; only the first constructor that runs fills it from the properties.
	 */
	public static PropertyTable screenText = null;

	/**
	 * Default constructor.
	 */
	public browserStandardList()
	{
	}

	public browserStandardList( WebApplication w)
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
		screenText.setDefault( titleIndex,
			"Administration - URL List - Standard List");
		screenText.setKey( titleIndex,
			"administration.urllist.standard.title");

		screenText.setDefault( sectionIndex, "Standard URL List Location");
		screenText.setKey( sectionIndex,
			"administration.urllist.standard.section.title");

		screenText.setDefault( statusIndex, "Status:");
		screenText.setKey( statusIndex,
			"administration.urllist.standard.status.label");

		screenText.setDefault( filenameIndex, "Filename");
		screenText.setKey( filenameIndex,
			"administration.urllist.standard.location.label");

		screenText.setDefault( categoryIndex, "Type of Categorization");
		screenText.setKey( categoryIndex,
			"administration.urllist.supplemental.categories.section.title");

		screenText.fillFromProperties();
	}

	private void initWidgets()
	{
		super.page = new wfwPage();
		super.body = new wfwBody();
		this.form = new wfwForm();

		this.section = new wfwSection();
		// The three message labels are alternative status renderings, and loadFormValues picks one
		// by category resolution; selector shows the categorization type.
		this.selector = new DataLabel();
		this.dateField = new OkMessageLabel();
		this.timeField = new WarningMessageLabel();
		this.counter = new ErrorMessageLabel();
		this.textEntry = new wfwTextEntry();
		this.submitButton = new SubmitButton();
		this.hidden = new wfwHidden();
		this.browseButton = new BrowseButton();
	}

	@Override
	public void initialize()
	{
		// Runs before resetLists and applyStandardList so both see the new filename; these two
		// calls are outside the try, so an exception from them is not logged by the catch below.
		listhackInterface.getInstance().getPlugin(
			"Standard Wavecrest URL List").listFilenameSet(
			app.cgiData.getListFilename());
		listhackInterface.getInstance().resetLists();

		try
		{
			// A false result is only logged, and processing goes on to the plugin step.
			if( !WebApplication.sessionManager.applyStandardList())
			{
				if( logging.getInstance().perrReady() == true)
				{
					logging.getInstance().perr( className, "putData",
						"ERROR:Standard List was not applied properly.");
				}
			}
			// Only with the filter plugin installed: the serial number decides the blocked flag
			// passed to buildIsaList, and a true result marks "list" as changed in the update
			// tracker.
			if( WebApplication.config.isFilterPluginInstalled2())
			{
				boolean isBlocked = ExtendedInterface.getInstance().isSerialBlocked(
					WebApplication.config.getSerialNumber());
				if( listhackInterface.getInstance().buildIsaList( isBlocked))
				{
					WebApplication.config.updateTracker.markChanged(
						"list");
				}
			}
		}
		catch( Exception e)
		{
			// The exception is logged and not rethrown, so the caller carries on as if initialize
			// had finished.
			if( logging.getInstance().perrReady() == true)
			{
				logging.getInstance().perr( className, "putData",
					"ERROR:Standard List was not applied properly.");
			}
			if( logging.getInstance().perrReady() == true)
			{
				logging.getInstance().perrStackTrace( className, "putData", e);
			}
		}
	}

	/**
	 * Loads the page html text with the current form element settings.
	 */
	private void loadFormValues()
	{
		listhackInterface   lIf = listhackInterface.getInstance();
		pluginCfgData       plugData;

		// The plugin is looked up by the same name that initialize uses, so the text entry shows
		// the filename just stored there.
		plugData = lIf.getPlugin( "Standard Wavecrest URL List");

		// The status label depends on the category resolution level
		switch( WebApplication.config.checkCategoryResolution())
		{
			case 1:

				this.dateField.configure( cfsCfgMaster.adminEmail);
				this.statusText = this.dateField.buildLabelHtml();
				break;

			case 2:

				this.timeField.configure( cfsCfgMaster.adminEmail);
				this.statusText = this.timeField.buildLabelHtml();
				break;

			case 3:

				this.counter.configure( cfsCfgMaster.adminEmail);
				this.statusText = this.counter.buildLabelHtml();
				break;
		}

		this.browseButton.configureBrowse();
		this.textEntry.set( app.cgiData.getListFilenameName(),
			"40", "form1", plugData.listFilenameGet());
		// The location cell is the 40-wide filename entry followed directly by the browse button,
		// both built with the current application state.
		this.locationHtml = this.textEntry.build( app.getState()) +
			this.browseButton.build( app.getState());

		this.selector.configure( WebApplication.config.getTypeOfCategoriesForReport());
		this.categoryHtml = this.selector.buildLabelHtml();
	}

	/**
	 * This builds the page HTML string and returns it.
	 */
	@Override
	public String getContent()
	{
		String        className = "browserStandardList";
		String        method    = "build";

		// Must run before the section rows, because it fills statusText, locationHtml and
		// categoryHtml.
		loadFormValues();

		super.page.set( app.getPageTitle(), app.getPageHead());
		super.page.builtBySet( this.getClass(), className, method);

		super.body.set( this.screenText.getValue( this.titleIndex), 
			"title1",
			WebMenuBuilder.getSectionColor( WebMenuBuilder.MENU_ADMINISTRATION),
			wfwBody.bgImage,
			WebApplication.sessionCache.getMenuHtml( app.threadData.getSession().getAccount().accountTypeGet()));

		super.addMasterScript();

		super.form.set( "Form1", form.actionNone, "POST", form.actionNone, "NONE");

		// Three hidden fields put the menu path Administration, URL List, Standard List into the
		// posted form.
		this.hidden.set( app.cgiData.getParameterKey( BrowserCgiData.ROW_L1), WebMenuBuilder.MENU_ADMINISTRATION);
		super.form.add( this.hidden.build());
		this.hidden.set( app.cgiData.getParameterKey( BrowserCgiData.ROW_L2), WebMenuBuilder.MENU_URL_LIST);
		super.form.add( this.hidden.build());
		this.hidden.set( app.cgiData.getParameterKey( BrowserCgiData.ROW_L3), WebMenuBuilder.MENU_STANDARD_LIST);
		super.form.add( this.hidden.build());

		this.section.set( this.screenText.getValue( this.sectionIndex));
			this.section.add( this.screenText.getValue( this.statusIndex),
				this.statusText);
			this.section.add( this.screenText.getValue( this.filenameIndex),
				this.locationHtml);
			this.section.add( this.screenText.getValue( this.categoryIndex),
				this.categoryHtml);
		super.form.add( this.section.build());

		this.submitButton.configure( true, submitButton.onclickSubmitGet());
		super.form.add( this.submitButton.build( app.getState()));

		super.body.add( super.form.build());

		super.page.add( super.body.build( app));

		return( super.page.build());
	}

	/**
	 * Returns true if the account type is admin and the standard list isn't disabled.
	 */
	@Override
	public boolean isEnabled()
	{
		// Both conditions must hold; a non-admin account or a licence that disables the standard
		// list returns false.
		if( app.threadData.getSession().getAccount().isAdmin())
		{
			if( !cfsCfgMaster.licenseInfo.isStandardListDisabled())
			{
				return( true);
			}
		}
		return( false);
	}

	/**
	 * This returns true if secondaries are present, false otherwise.
	 */
	@Override
	public boolean isVisible()
	{
		// Visibility depends on secondaries being present, the same way as the schedule page.
		return( array.getInstance().hasSecondaries());
	}

}
