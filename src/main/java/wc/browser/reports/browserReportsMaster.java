/*
 * Builds the HTML for report request pages: a full report form and a smaller popup form, each made
 * of titled sections for settings, timeframe, categories, groups and IDs, and run time. The caller
 * drives it in steps. The constructor loads the shared labels and creates the widgets.
 * setReportContext, through showSimpleMessage or showTitledMessage, sets the mode, subject and
 * details that form the title. buildReportPage or buildPopupPage then writes the header and hidden
 * routing fields, matching begin, build and add-to-form groups fill each section, and finishPage
 * or buildPopupFooter closes the form. Every section reuses the one inherited section, pulldown,
 * hidden and form widget, so each group is added to the form before the next section title is set.
 */
package wc.browser.reports;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import unnamed.BrowseButton;
import unnamed.BrowserPage;
import unnamed.CategoryConstants;
import unnamed.DataLabel;
import unnamed.DateFormatter2;
import unnamed.DateUtil;
import unnamed.ErrorPopup;
import unnamed.CloseButton;
import unnamed.PropertyTable;
import unnamed.ReportOptions;
import unnamed.SubmitButton;
import unnamed.StringUtil;
import unnamed.TimeframesRegistry;
import unnamed.Category;
import unnamed.WebApplication;

import wc.browser.accounts.browserReportDetailsData;
import wc.utils.array.array;
import wc.utils.list.listhackInterface;
import wc.utils.timeframes.timeframesData;
import wc.utils.utilProperties;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwCheckbox;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwGai;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwListbox;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextArea;
import wc.utils.wfw.wfwTextEntry;
import wc.utils.xml.xmlLogfiles;

/**
 * Extends BrowserPage and fills its inherited widget fields in createWidgets. The inherited
 * context supplies the CGI field names, the user session with its saved report details, and the
 * product name and type that every build method reads.
 */
public class browserReportsMaster extends BrowserPage
{

	//
	// Constants

	private final static String CLASS_NAME = "browserReportsMaster";

	/**
	 * Placeholder text that buildAliasField puts in the alias field when it is given a null or
	 * empty alias.
	 */
	public static final String ALIAS_PROMPT = "Enter name for this scheduled report";
	/**
	 * Placeholder text that buildDeliverySettings puts in the other-delivery field when the stored
	 * address is null, empty or a fixed sample value.
	 */
	public static final String EMAIL_PROMPT = "Enter email address(es) here";

	//
	// Instance fields

	private String mode = "";
	/**
	 * Subject and details are joined with the mode into the title by setReportContext, and they
	 * are posted back in the hidden ROW_L3 and ROW_L4 fields.
	 */
	private String subject = "";
	private String details = "";
	/**
	 * Sits one below FREQUENCY_CUSTOM, so isFrequencySet (frequency > -2) is false for it. With
	 * this value the timeframe pulldown gets the custom option and custom date markup, but no
	 * SchedFile field is written.
	 */
	private static final int FREQUENCY_NONE = -2;
	/**
	 * At -1 this value counts as set, so pages built with it write a SchedFile hidden field in
	 * titled mode. buildPopup uses it.
	 */
	public static final int FREQUENCY_CUSTOM = -1;
	/**
	 * Property file name that loadTimeframeHtml reads the timeframe markup from.
	 */
	private static final String WEB_SERVER_HTML = "webServerHtml";
	/**
	 * Static, so it is shared by every instance. loadTimeframeHtml fills it once, the first time
	 * it runs.
	 */
	private static StringBuffer timeframeHtml = null;

	

	//
	// Basic report definition strings
	
	
	public static final int KEY_DEFAULT = 0;
	
	// Queue section labels
	private static final int KEY_QUEUE_TITLE = KEY_DEFAULT + 1;
	/**
	 * Each key is the previous one plus one, so the keys form a dense range of row indexes into
	 * messages. KEY_DEFAULT is 0, KEY_QUEUE_TITLE 1, KEY_QUEUE_QUESTION 2, KEY_QUEUE_INFO 3 and
	 * KEY_ENTERPRISE_ONLY_INFO 4.
	 */
	private static final int KEY_QUEUE_QUESTION = KEY_QUEUE_TITLE + 1;
	private static final int KEY_QUEUE_INFO = KEY_QUEUE_QUESTION + 1;
	private static final int KEY_ENTERPRISE_ONLY_INFO = KEY_QUEUE_INFO + 1;
	
	// Settings section labels
	private static final int KEY_SETTINGS_TITLE = KEY_ENTERPRISE_ONLY_INFO + 1;
	/**
	 * The settings keys take rows 5 (KEY_SETTINGS_TITLE) through 20 (KEY_LANGUAGE_DATA). Each
	 * label key is directly followed by its data key.
	 */
	private static final int KEY_DELIVERY_LABEL = KEY_SETTINGS_TITLE + 1;
	private static final int KEY_DELIVERY_DATA = KEY_DELIVERY_LABEL + 1;
	private static final int KEY_DELIVERY_SCHEDULE_DATA = KEY_DELIVERY_DATA + 1;
	private static final int KEY_REPORT_TYPE_LABEL = KEY_DELIVERY_SCHEDULE_DATA + 1;
	private static final int KEY_REPORT_TYPE_DATA = KEY_REPORT_TYPE_LABEL + 1;
	private static final int KEY_ID_TYPE_LABEL = KEY_REPORT_TYPE_DATA + 1;
	private static final int KEY_ID_TYPE_DATA = KEY_ID_TYPE_LABEL + 1;
	private static final int KEY_ANONYMOUS_LABEL = KEY_ID_TYPE_DATA + 1;
	private static final int KEY_ANONYMOUS_DATA = KEY_ANONYMOUS_LABEL + 1;
	private static final int KEY_THRESHOLDING_LABEL = KEY_ANONYMOUS_DATA + 1;
	private static final int KEY_THRESHOLDING_DATA = KEY_THRESHOLDING_LABEL + 1;
	private static final int KEY_HITS_LABEL = KEY_THRESHOLDING_DATA + 1;
	private static final int KEY_HITS_DATA = KEY_HITS_LABEL + 1;
	private static final int KEY_LANGUAGE_LABEL = KEY_HITS_DATA + 1;
	private static final int KEY_LANGUAGE_DATA = KEY_LANGUAGE_LABEL + 1;
	
	// Timeframe section labels
	private static final int KEY_TIMEFRAME_TITLE = KEY_LANGUAGE_DATA + 1;
	/**
	 * The timeframe keys take rows 21 (KEY_TIMEFRAME_TITLE) through 29 (KEY_AMPM_STOP_DATA).
	 */
	private static final int KEY_START_LABEL = KEY_TIMEFRAME_TITLE + 1;
	private static final int KEY_STOP_LABEL = KEY_START_LABEL + 1;
	private static final int KEY_START_DATA = KEY_STOP_LABEL + 1;
	private static final int KEY_STOP_DATA = KEY_START_DATA + 1;
	private static final int KEY_HOUR_START_DATA = KEY_STOP_DATA + 1;
	private static final int KEY_HOUR_STOP_DATA = KEY_HOUR_START_DATA + 1;
	private static final int KEY_AMPM_START_DATA = KEY_HOUR_STOP_DATA + 1;
	private static final int KEY_AMPM_STOP_DATA = KEY_AMPM_START_DATA + 1;
	
	// Category section labels
	private static final int KEY_CATEGORIES_TITLE = KEY_AMPM_STOP_DATA + 1;
	/**
	 * This key is row 31 and is public, unlike most keys here, so its value is visible outside the
	 * class.
	 */
	public static final int KEY_CATEGORIES_LABEL = KEY_CATEGORIES_TITLE + 1;
	
	// Group And Ids (GAI) section labels
	private static final int KEY_GAI_TITLE = KEY_CATEGORIES_LABEL + 1;
	/**
	 * The group and ID keys take rows 32 through 35, and the run keys after them take rows 36
	 * through 39.
	 */
	private static final int KEY_GROUPS_LABEL = KEY_GAI_TITLE + 1;
	private static final int KEY_IDS_LABEL = KEY_GROUPS_LABEL + 1;
	private static final int KEY_SELECTOR_LABEL = KEY_IDS_LABEL + 1;
	
	// Report run section labels
	private static final int KEY_RUN_TITLE = KEY_SELECTOR_LABEL + 1;
	private static final int KEY_RUN_START_LABEL = KEY_RUN_TITLE + 1;
	private static final int KEY_RUN_START_DATA = KEY_RUN_START_LABEL + 1;
	private static final int KEY_RUN_AMPM_START_DATA = KEY_RUN_START_DATA + 1;
	
	// Report frequency (scheduled reports)
	private static final int KEY_FREQUENCY_TITLE = KEY_RUN_AMPM_START_DATA + 1;
	/**
	 * The frequency keys take rows 40 through 48. The text of KEY_DAILY_LABEL also serves as the
	 * default timeframe selection in buildTimeframeOptions when the session has no saved
	 * timeframe.
	 */
	private static final int KEY_DAILY_LABEL = KEY_FREQUENCY_TITLE + 1;
	private static final int KEY_DAILY_DATA = KEY_DAILY_LABEL + 1;
	private static final int KEY_WEEKLY_LABEL = KEY_DAILY_DATA + 1;
	private static final int KEY_WEEKLY_DATA = KEY_WEEKLY_LABEL + 1;
	private static final int KEY_LASTWEEK_LABEL = KEY_WEEKLY_DATA + 1;
	private static final int KEY_LASTWEEK_DATA = KEY_LASTWEEK_LABEL + 1;
	private static final int KEY_MONTHLY_LABEL = KEY_LASTWEEK_DATA + 1;
	private static final int KEY_MONTHLY_DATA = KEY_MONTHLY_LABEL + 1;
	
	/**
	 * Equals 49, one past KEY_MONTHLY_DATA (48), and is passed to applyPosition as the row count.
	 * A new key must be chained into the sequence before this line and registered in loadMessages,
	 * or its row is never filled.
	 */
	private static final int KEY_COUNT = KEY_MONTHLY_DATA + 1;
	
	

	//
	// Title shown in the page title bar.

	private String title = null;

	//
	// Collaborators

	private wfwGai gaiBuilder = null;
	/**
	 * Captured once in the constructor from the user session. buildDeliverySection,
	 * buildFrequencySection and buildRunDefault read the report details through the session again
	 * instead of through this field.
	 */
	private browserReportDetailsData reportDetails = null;
	/**
	 * Created lazily and appended to by buildTimeframeOptions and buildCustomTimeframe;
	 * buildTimeframeSection emits it. It is appended to across calls on the same instance and not
	 * cleared in this class.
	 */
	private StringBuffer customTimeframeHtml = null;
	
	
	/**
	 * A static label table shared by all instances, created by the first constructor that receives
	 * a WebApplication. Each row is indexed by a KEY_ constant and holds a default text and a
	 * properties key.
	 */
	public static PropertyTable messages = null;
	
	
	
	
	
	//======================================================================
	// browserReportsMaster
	
	//----------------------------------------------------------------------
	
	public browserReportsMaster()
	{
		// This constructor sets no context, no reportDetails and no widgets, and does not load
		// messages. The build methods depend on state that only the WebApplication constructor
		// sets up.
		super();
	}
	
	
	//----------------------------------------------------------------------
	
	public browserReportsMaster( WebApplication webApplication )
	{
		// The context is assigned first because the session lookup on the next line, and every
		// build method, read it.
		super.context = webApplication;
		reportDetails = super.context.threadData.getUserSession().getReportDetails();

		// Only the first construction loads the labels; later instances reuse the static table as
		// it stands.
		if( messages == null )
		{
			messages = new PropertyTable();
			// loadMessages sizes the table from the inherited endPosition, so it runs after
			// applyPosition has received KEY_COUNT and KEY_DEFAULT.
			applyPosition( messages, KEY_COUNT, KEY_DEFAULT );
			loadMessages();
		}
		
		// Widgets are created for every instance, even when the label table was already loaded.
		createWidgets();
	}
	
	
	//----------------------------------------------------------------------
	
	private void loadMessages()
	{
		// The properties file that fillFromProperties reads the localized text from, using the
		// keys registered below.
		messages.setPropertiesPath( "webServerBrowserScreens" );
		// Allocates one row per key from the inherited endPosition, so every KEY_ index up to
		// KEY_MONTHLY_DATA has a row before setDefault and setKey write to it.
		messages.allocateRows( super.endPosition );
		// Each key is registered as a pair: setDefault gives fallback text and setKey names the
		// property to look up. setReportContext later overwrites the KEY_DEFAULT default with the
		// page title.
		messages.setDefault( KEY_DEFAULT, "Default" );
		messages.setKey( KEY_DEFAULT, "Default" );
		
		
		messages.setDefault( KEY_QUEUE_TITLE, "A Job is Currently Running" );
		messages.setKey( KEY_QUEUE_TITLE, "reports.master.addqueue.title" );
		messages.setDefault( KEY_QUEUE_QUESTION, "A job is currently running. Do you want to place your report request in the queue?" );
		messages.setKey( KEY_QUEUE_QUESTION, "reports.master.addqueue.question.data" );
		messages.setDefault( KEY_QUEUE_INFO, "If you do, then select a report delivery option and click Submit." );
		messages.setKey( KEY_QUEUE_INFO, "reports.master.addqueue.info.data" );
		messages.setDefault( KEY_ENTERPRISE_ONLY_INFO, "This version of Cyfin only allows users to schedule reports on \"Enterprise\"" );
		messages.setKey( KEY_ENTERPRISE_ONLY_INFO, "reports.master.basicenterpriseonly.info.data" );

		messages.setDefault( KEY_SETTINGS_TITLE, "Settings" );
		messages.setKey( KEY_SETTINGS_TITLE, "reports.master.settings.title" );
		messages.setDefault( KEY_DELIVERY_LABEL, "Report Delivery:" );
		messages.setKey( KEY_DELIVERY_LABEL, "reports.master.settings.delivery.label" );
		messages.setDefault( KEY_DELIVERY_DATA, "Default" );
		messages.setKey( KEY_DELIVERY_DATA, "reports.master.settings.delivery.data" );
		messages.setDefault( KEY_DELIVERY_SCHEDULE_DATA, "Default" );
		messages.setKey( KEY_DELIVERY_SCHEDULE_DATA, "reports.master.settings.delivery.schedule.data" );
		
		messages.setDefault( KEY_REPORT_TYPE_LABEL, "Report Type:" );
		messages.setKey( KEY_REPORT_TYPE_LABEL, "reports.master.settings.reporttype.label" );
		messages.setDefault( KEY_REPORT_TYPE_DATA, "This report currently does not support interactive feature." );
		messages.setKey( KEY_REPORT_TYPE_DATA, "reports.master.settings.reporttype.data" );

		messages.setDefault( KEY_ID_TYPE_LABEL, "ID Type:" );
		messages.setKey( KEY_ID_TYPE_LABEL, "reports.master.settings.idtype.label" );
		messages.setDefault( KEY_ID_TYPE_DATA, "Default" );
		messages.setKey( KEY_ID_TYPE_DATA, "reports.master.settings.idtype.data" );
		
		messages.setDefault( KEY_ANONYMOUS_LABEL, "ID Presentation:" );
		messages.setKey( KEY_ANONYMOUS_LABEL, "reports.master.settings.anonymous.label" );
		messages.setDefault( KEY_ANONYMOUS_DATA, "Default" );
		messages.setKey( KEY_ANONYMOUS_DATA, "reports.master.settings.anonymous.data" );

		messages.setDefault( KEY_THRESHOLDING_LABEL, "Abuse Thresholding:" );
		messages.setKey( KEY_THRESHOLDING_LABEL, "reports.master.settings.thresholding.label" );
		messages.setDefault( KEY_THRESHOLDING_DATA, "Default" );
		messages.setKey( KEY_THRESHOLDING_DATA, "reports.master.settings.thresholding.data" );
		
		messages.setDefault( KEY_LANGUAGE_LABEL, "Language:" );
		messages.setKey( KEY_LANGUAGE_LABEL, "reports.master.settings.language.label" );
		messages.setDefault( KEY_LANGUAGE_DATA, "Default" );
		messages.setKey( KEY_LANGUAGE_DATA, "reports.master.settings.language.data" );
		
		messages.setDefault( KEY_HITS_LABEL, "Hits-Visits:" );
		messages.setKey( KEY_HITS_LABEL, "reports.master.settings.hits.label" );
		messages.setDefault( KEY_HITS_DATA, "Default" );
		messages.setKey( KEY_HITS_DATA, "reports.master.settings.hits.data" );
		
		messages.setDefault( KEY_TIMEFRAME_TITLE, "Timeframe" );
		messages.setKey( KEY_TIMEFRAME_TITLE, "reports.master.timeframe.title" );
		messages.setDefault( KEY_START_LABEL, "Start Date/Time:" );
		messages.setKey( KEY_START_LABEL, "reports.master.timeframe.start.label" );
		messages.setDefault( KEY_STOP_LABEL, "Stop Date/Time:" );
		messages.setKey( KEY_STOP_LABEL, "reports.master.timeframe.stop.label" );
		messages.setDefault( KEY_START_DATA, "Default" );
		messages.setKey( KEY_START_DATA, "reports.master.timeframe.start.data" );
		messages.setDefault( KEY_STOP_DATA, "Default" );
		messages.setKey( KEY_STOP_DATA, "reports.master.timeframe.stop.data" );
		messages.setDefault( KEY_HOUR_START_DATA, "Default" );
		messages.setKey( KEY_HOUR_START_DATA, "reports.master.timeframe.hourstart.data" );
		messages.setDefault( KEY_HOUR_STOP_DATA, "Default" );
		messages.setKey( KEY_HOUR_STOP_DATA, "reports.master.timeframe.hourstop.data" );
		messages.setDefault( KEY_AMPM_START_DATA, "Default" );
		messages.setKey( KEY_AMPM_START_DATA, "reports.master.timeframe.ampmstart.data" );
		messages.setDefault( KEY_AMPM_STOP_DATA, "Default" );
		messages.setKey( KEY_AMPM_STOP_DATA, "reports.master.timeframe.ampmstop.data" );
		
		messages.setDefault( KEY_CATEGORIES_TITLE, "Category Selection" );
		messages.setKey( KEY_CATEGORIES_TITLE, "reports.master.categories.title" );
		messages.setDefault( KEY_CATEGORIES_LABEL, "Categories:" );
		messages.setKey( KEY_CATEGORIES_LABEL, "reports.master.categories.selection.label" );
		
		messages.setDefault( KEY_GAI_TITLE, "Groups and IDs" );
		messages.setKey( KEY_GAI_TITLE, "reports.master.gai.title" );
		messages.setDefault( KEY_GROUPS_LABEL, "Selected Groups" );
		messages.setKey( KEY_GROUPS_LABEL, "reports.master.gai.groups.label" );
		messages.setDefault( KEY_IDS_LABEL, "Selected IDs" );
		messages.setKey( KEY_IDS_LABEL, "reports.master.gai.ids.label" );
		messages.setDefault( KEY_SELECTOR_LABEL, "Selector" );
		messages.setKey( KEY_SELECTOR_LABEL, "reports.master.gai.selector.label" );
		
		messages.setDefault( KEY_RUN_TITLE, "When To Run" );
		messages.setKey( KEY_RUN_TITLE, "reports.master.run.title" );
		messages.setDefault( KEY_RUN_START_LABEL, "Start Report at:" );
		messages.setKey( KEY_RUN_START_LABEL, "reports.master.run.start.label" );
		messages.setDefault( KEY_RUN_START_DATA, "Default" );
		messages.setKey( KEY_RUN_START_DATA, "reports.master.run.start.data" );
		messages.setDefault( KEY_RUN_AMPM_START_DATA, "Default" );
		messages.setKey( KEY_RUN_AMPM_START_DATA, "reports.master.run.ampmstart.data" );
		
		messages.setDefault( KEY_FREQUENCY_TITLE, "Frequency" );
		messages.setKey( KEY_FREQUENCY_TITLE, "reports.master.run.frequency.title" );
		messages.setDefault( KEY_DAILY_LABEL, "Daily" );
		messages.setKey( KEY_DAILY_LABEL, "reports.master.run.frequency.daily.label" );
		messages.setDefault( KEY_DAILY_DATA, "Default" );
		messages.setKey( KEY_DAILY_DATA, "reports.master.run.frequency.daily.data" );
		messages.setDefault( KEY_WEEKLY_LABEL, "Weekly" );
		messages.setKey( KEY_WEEKLY_LABEL, "reports.master.run.frequency.weekly.label" );
		messages.setDefault( KEY_WEEKLY_DATA, "Default" );
		messages.setKey( KEY_WEEKLY_DATA, "reports.master.run.frequency.weekly.data" );
		messages.setDefault( KEY_LASTWEEK_LABEL, "Weekly" );
		messages.setKey( KEY_LASTWEEK_LABEL, "reports.master.run.frequency.lastweek.label" );
		messages.setDefault( KEY_LASTWEEK_DATA, "Default" );
		messages.setKey( KEY_LASTWEEK_DATA, "reports.master.run.frequency.lastweek.data" );
		messages.setDefault( KEY_MONTHLY_LABEL, "Monthly" );
		messages.setKey( KEY_MONTHLY_LABEL, "reports.master.run.frequency.monthly.label" );
		messages.setDefault( KEY_MONTHLY_DATA, "Default" );
		messages.setKey( KEY_MONTHLY_DATA, "reports.master.run.frequency.monthly.data" );	

		// Runs only after every key has been registered, so the lookup covers all rows from
		// KEY_DEFAULT to KEY_MONTHLY_DATA.
		messages.fillFromProperties();
		
		// The static timeframe markup is loaded here, so it is loaded as part of the first label
		// load.
		loadTimeframeHtml();
	}

	
	//----------------------------------------------------------------------
	
	private void createWidgets()
	{
		// Each inherited widget field gets a fresh instance for this page. view receives an
		// ErrorPopup, used by the popup path. elementBase receives a SubmitButton, used by
		// finishPage and buildPopupFooter. linkBuilder and fieldGroup receive browse and close
		// buttons.
		super.page = new wfwPage();
		super.body = new wfwBody();
		super.view = new ErrorPopup();
		gaiBuilder = new wfwGai();
		super.form = new wfwForm();
		super.section = new wfwSection();
		super.selector = new DataLabel();
		super.textEntry = new wfwTextEntry();
		super.textArea = new wfwTextArea();
		super.elementBase = new SubmitButton();
		super.hidden = new wfwHidden();
		super.pulldown = new wfwPulldown();
		super.checkbox = new wfwCheckbox();
		super.listbox = new wfwListbox();
		super.radio = new wfwRadio();
		super.linkBuilder = new BrowseButton();
		super.fieldGroup = new CloseButton();
	}
	

	//----------------------------------------------------------------------
	
	private void loadTimeframeHtml()
	{
		// The null check keeps the properties read to a single time; later calls from any instance
		// change nothing.
		if( timeframeHtml == null )
		{
			timeframeHtml = new StringBuffer();
			timeframeHtml.append( utilProperties.getPropValue( WEB_SERVER_HTML, "reports.timeframe", "ERROR:reports.timeframe" ) );
		}
	}
	
	
	//----------------------------------------------------------------------
	
	public void showSimpleMessage( String messageTitleDetails )
	{
		// Simple mode passes an empty subject, so setReportContext leaves the subject segment out
		// of the title.
		setReportContext( WebApplication.sessionCache.REPORT_MODE_SIMPLE, "", messageTitleDetails );
	}

	/** The manual report pages start their page under this name: a simple (manual) report title. */
	public void initReportPage( String messageTitleDetails )
	{
		showSimpleMessage( messageTitleDetails );
	}

	//----------------------------------------------------------------------

	public void showTitledMessage( String messageTitleMode, String messageTitleDetails )
	{
		// Titled mode passes a subject, which appears as its own segment in the title and is
		// posted in ROW_L3.
		setReportContext( WebApplication.sessionCache.REPORT_MODE_TITLED, messageTitleMode, messageTitleDetails );
	}

	//----------------------------------------------------------------------
	
	public void setReportContext( String messageMode, String messageTitleMode, String messageTitleDetails )
	{
		// The three fields are stored first because the title below is assembled through their
		// getters. A null subject throws at the equals check, so callers pass an empty string
		// instead.
		setMode( messageMode );
		
		setSubject( messageTitleMode );
		
		setDetails( messageTitleDetails );
		
		StringBuffer builder = new StringBuffer();
		
		builder.append( WebApplication.sessionCache.REPORT_TITLE_PREFIX );
		builder.append( " - " );
		builder.append( getMode() );
		
		// The subject segment is skipped when it is empty. With prefix P, mode M, subject S and
		// details D the title is "P - M - S - D"; with an empty subject it is "P - M - D".
		if( getSubject().equals( "" ) == false )
		{
			builder.append( " - " );
			builder.append( getSubject() );
		}
		
		builder.append( " - " );
		builder.append( getDetails() );

		// buildReportPage reads this field for the body title.
		title = builder.toString();
		
		// The title also becomes the KEY_DEFAULT default text. Because messages is static, the
		// most recently set title is what every instance sees in that row.
		messages.setDefault( KEY_DEFAULT, builder.toString() );
	}
	

	//----------------------------------------------------------------------
	
	public void showNewReport()
	{
		// Default frequency to 'none'
		buildReportPage( FREQUENCY_NONE );
	}

	//----------------------------------------------------------------------
	
	public void buildReportPage( int frequency )
	{
		// Starts the page header and records this class with the "buildHeader" label before the
		// scripts are added to the page.
		super.page.set( super.context.getProductName(), super.context.getProductType() );
		super.page.builtBySet( getClass(), CLASS_NAME, "buildHeader" );
		// addScripts defines incrementTimestamp, updateOptions, resetForm and toggleOtherEmail.
		// finishPage, addToggleScript and the pulldowns built later call these functions by name.
		addScripts();
		super.page.add("<script type=\"text/javascript\" src=\"/include/formElementBlanker.js\"></script>\n");
		
		// The body link path is built from the title prefix joined to the current mode, and the
		// account type name comes from the session's account.
		super.body.set( title, "title1", WebApplication.sessionCache.toLinkPath( WebApplication.sessionCache.REPORT_TITLE_PREFIX + getMode() ), wfwBody.bgImage, WebApplication.sessionCache.accountTypeName( super.context.threadData.getUserSession().getAccount().accountTypeGet() ) );
		this.addCalendarScript();
		
		// The form is named Form1 because the generated scripts and calendar links address fields
		// as document.Form1 and Form1.field; renaming it breaks those scripts.
		super.form.set( "Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE" );
		// ROW_L1 and ROW_L2 always carry the title prefix and the mode. What follows in ROW_L3 and
		// ROW_L4 depends on the mode.
		super.hidden.set( super.context.cgiParser.getParameterKey( super.context.cgiParser.ROW_L1 ), WebApplication.sessionCache.REPORT_TITLE_PREFIX );
		super.form.add( super.hidden.build() );
		super.hidden.set( super.context.cgiParser.getParameterKey( super.context.cgiParser.ROW_L2 ), getMode() );
		super.form.add( super.hidden.build() );

		// Simple mode posts the details in ROW_L3 and adds a timestamp field set to the current
		// milliseconds. The incrementTimestamp script in the submit handler increments that field.
		if( getMode().equals( WebApplication.sessionCache.REPORT_MODE_SIMPLE ) )
		{
			super.hidden.set( super.context.cgiParser.getParameterKey( super.context.cgiParser.ROW_L3 ), getDetails() );
			super.form.add( super.hidden.build() );
			
			super.hidden.set( super.context.cgiParser.timestampFieldName(), System.currentTimeMillis() + "" );
			super.form.add( super.hidden.build() );
		}
		else
		{
			// Titled and other modes post the subject in ROW_L3 and the details in ROW_L4, with no
			// timestamp field.
			super.hidden.set( super.context.cgiParser.getParameterKey( super.context.cgiParser.ROW_L3 ), getSubject() );
			super.form.add( super.hidden.build() );
			
			super.hidden.set( super.context.cgiParser.getParameterKey( super.context.cgiParser.ROW_L4 ), getDetails() );
			super.form.add( super.hidden.build() );
			
			
			// A SchedFile field is written only when frequency is greater than -2, that is for
			// FREQUENCY_CUSTOM (-1) or any value of 0 or more. The FREQUENCY_NONE value from
			// showNewReport writes none.
			if( isFrequencySet( frequency ) )
			{
				super.hidden.set( "SchedFile", DateFormatter2.intToString( "-1", frequency ) );
				super.form.add( super.hidden.build() );
			}
		}
	}

	//----------------------------------------------------------------------
	
	public void addScripts()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append( "\n<script language=\"javascript\">\n" );
		buffer.append( "function incrementTimestamp()\n" );
		buffer.append( "{\n" );
		
		// The guard lets pages without a timestamp field, such as titled-mode pages, call
		// incrementTimestamp without a script error.
		buffer.append( "\tif ( document.Form1." + super.context.cgiParser.timestampFieldName() + " )\n" );
		buffer.append( "\t\t document.Form1." + super.context.cgiParser.timestampFieldName() + ".value++;\n" );
		
		buffer.append( "}\n" );
		buffer.append( "\n" );
		buffer.append( "function updateOptions()\n" );
		buffer.append( "{\n" );

		// First set up our variables for each available timeframe
		for( Object object : TimeframesRegistry.getInstance().getReader().entries() )
		{
			Map.Entry entry = ( Map.Entry ) object;
			timeframesData data = ( timeframesData ) entry.getValue();
			String variable = StringUtil.concatenateTokens( data.nameGet(), " " ).toLowerCase();
		
			buffer.append( "\tvar " + variable + " = document.getElementById('" + data.nameGet() + "');\n" );
		}
		
		buffer.append( "\tvar customtimeframe = document.getElementById('customtimeframe');\n" );
		buffer.append( "\tvar dow = document.getElementById('dow');\n" );
		buffer.append( "\tvar dom = document.getElementById('dom');\n" );
		// reportTimeframe is looked up by element name, using the frequency title's current text
		// as that name.
		buffer.append( "\tvar reportTimeframe = document.getElementsByName('" + messages.getValue( KEY_FREQUENCY_TITLE ) + "');\n" );
		buffer.append( "\n" );
		// The generated condition requires every timeframe hint element, and at least one
		// reportTimeframe element, to exist. If any is missing, updateOptions leaves the display
		// unchanged.
		buffer.append( "\tif (\n" );
		
		for( Object object : TimeframesRegistry.getInstance().getReader().entries() )
		{
			Map.Entry entry = ( Map.Entry ) object;
			timeframesData data = ( timeframesData ) entry.getValue();
			String variable = StringUtil.concatenateTokens( data.nameGet(), " " ).toLowerCase();
			
			buffer.append( "\t\t" + variable + " != null &&\n" );
		}
		
		buffer.append( "\t\treportTimeframe[0] != null )\n" );
		buffer.append( "\t{\n" );
		
		// First hides every hint div, then the custom timeframe, day-of-week and day-of-month
		// blocks, so only the selected option's elements are shown afterwards.
		for( Object object : TimeframesRegistry.getInstance().getReader().entries() )
		{
			Map.Entry entry = ( Map.Entry ) object;
			timeframesData data = ( timeframesData ) entry.getValue();
			String variable = StringUtil.concatenateTokens( data.nameGet(), " " ).toLowerCase();
			
			buffer.append( "\t\t" + variable + ".style.display = 'none';\n" );
		}

		buffer.append( "\t\tif ( customtimeframe != null ) { customtimeframe.style.display = 'none'; }\n" );
		buffer.append( "\t\tif ( dow != null ) { dow.style.display = 'none'; }\n" );
		buffer.append( "\t\tif ( dom != null ) { dom.style.display = 'none'; }\n" );
		buffer.append( "\n" );
		
		// Now we want to get all of our time and day options
		for( Object object : TimeframesRegistry.getInstance().getReader().entries() )
		{
			Map.Entry entry = ( Map.Entry ) object;
			timeframesData data = ( timeframesData ) entry.getValue();
			String variable = StringUtil.concatenateTokens( data.nameGet(), " " ).toLowerCase();
			
			// The else makes day-of-week take precedence: a timeframe flagged for both shows only
			// the dow block. A timeframe flagged for neither shows just its hint.
			if( data.scheduleDayOfWeekGet() )
			{
				buffer.append( "\t\tif ( dow != null && reportTimeframe[0].value == '" + data.nameGet() + "' ) { dow.style.display = 'block'; }\n" );
			}
			else if( data.scheduleDayOfMonthGet() )
			{
				buffer.append( "\t\tif ( dom != null && reportTimeframe[0].value == '" + data.nameGet() + "' ) { dom.style.display = 'block'; }\n" );
			}
		}
		buffer.append( "\n" );
		// Shows the element whose id equals the selected value. For a registered timeframe that is
		// its hint div; for the "customtimeframe" option it is the custom start and stop block
		// built in buildCustomTimeframe.
		buffer.append( "\t\tdocument.getElementById(reportTimeframe[0].value).style.display = 'block';\n" );
		buffer.append( "\t}\n" );
		buffer.append( "}\n" );

		// Add a customary external form reset method
		buffer.append( "\nfunction resetForm()\n{\n\tdocument.Form1.reset();\n\ttoggleOtherEmail()\n}\n" );

		
		// Add the toggleOtherEmail method
		buffer.append( "\nfunction toggleOtherEmail( enableFocus )\n{\n\tvar obj1 = document.Form1.reportdelivery;\n\tvar obj2 = document.Form1.otherdelivery;\n\tif( obj1 && obj2 )\n\t{\n\t\tobj2.style.display = 'none';" );
		buffer.append( "\n\t\tif( obj1.value == '" );
		buffer.append( ReportOptions.getEmailUsersLabel() );
		buffer.append( "' )\n\t\t{\n\t\t\tobj2.style.display = 'block';\n\t\t\tif( enableFocus )\n\t\t\t{\n\t\t\t\tobj2.focus();\n\t\t\t}\n\t\t}\n\t}\n}\n" );
		
		buffer.append( "</script>\n" );
		// The whole script block is added to the page before the body, so the functions exist when
		// the body's controls and inline scripts call them.
		super.page.add( buffer.toString() );
	}
	
	//----------------------------------------------------------------------
	
	public void addToggleScript()
	{
		// Running toggleOtherEmail inline once sets the initial visibility of the email field from
		// the preselected delivery option. It passes no argument, so focus is not moved.
		super.form.add( "<script language=\"JavaScript\" type='text/javascript'>toggleOtherEmail();</script>" );
	}
	
	//----------------------------------------------------------------------
	
	public void beginQueueSection()
	{
		// Starts the queue section, which buildQueueMessages fills and addQueueSectionToForm adds
		// to the form.
		super.section.set( messages.getValue( KEY_QUEUE_TITLE ) );
	}
	
	//----------------------------------------------------------------------
	
	public void buildQueueMessages()
	{
		super.selector.configure( messages.getValue( KEY_QUEUE_QUESTION ) );
		// Adds the queue question, then a spacer, then the info text as full-width label rows in
		// the current section.
		super.section.add( "TOP", "1", super.section.spaceCharGet(), "TOP", "99", super.selector.buildLabelHtml() );
		super.section.addSpacer();
		super.selector.configure( messages.getValue( KEY_QUEUE_INFO ) );
		super.section.add( "TOP", "1", super.section.spaceCharGet(), "TOP", "99", super.selector.buildLabelHtml() );
	}
	
	//----------------------------------------------------------------------

	public void addQueueSectionToForm()
	{
		super.form.add( super.section.build() );
	}

	
	//----------------------------------------------------------------------

	public void beginSettingsSection()
	{
		super.section.set( messages.getValue( KEY_SETTINGS_TITLE ) );
	}
	
	//----------------------------------------------------------------------
	
	public void buildDeliverySection()
	{
		String delivery;
		
		// Uses the saved scheduled delivery when there is one, otherwise the wait label, which
		// buildDeliverySettings then preselects.
		if( super.context.threadData.getUserSession().getReportDetails().scheduleReportDeliveryGet() != null )
		{
			delivery = super.context.threadData.getUserSession().getReportDetails().scheduleReportDeliveryGet();
		}
		else
		{
			delivery = ReportOptions.getWaitLabel();
		}
		
		String otherEmail = super.context.threadData.getUserSession().getReportDetails().otherEmailGet();
		
		// The stored value "EMPTY" and null both become an empty string. buildDeliverySettings
		// then shows EMAIL_PROMPT for it: a saved "EMPTY" displays the prompt rather than an
		// address.
		if( otherEmail != null )
		{
			if( otherEmail.equals( "EMPTY" ) )
			{
				otherEmail = "";
			}
		}
		else otherEmail = "";
		
		buildDeliverySettings( delivery, otherEmail );
	}
	

	//----------------------------------------------------------------------
	
	public void buildDeliverySettings( String delivery, String otherEmail )
	{
		String methodName = "buildReportSettingsDeliverySchedule";
		
		// Offers exactly three fixed delivery choices. Clicking calls toggleOtherEmail(1), so
		// choosing the email option shows and focuses the other-delivery field.
		super.pulldown.set( super.context.cgiParser.deliveryFieldName() );
		super.pulldown.add( ReportOptions.getWaitLabel(), ReportOptions.getWaitLabel() );
		super.pulldown.add( ReportOptions.getEmailUsersLabel(), ReportOptions.getEmailUsersLabel() );
		super.pulldown.add( ReportOptions.getEmailOtherLabel(), ReportOptions.getEmailOtherLabel() );
		super.pulldown.onclickSet( "toggleOtherEmail(1);" );
		super.pulldown.defaultSelectionSet( delivery );
		
		super.section.add( messages.getValue( KEY_DELIVERY_LABEL ), super.pulldown.build() );

		if( otherEmail == null || otherEmail.equals( "" ) || otherEmail.equals( "first.last@company.com" ) )
		{
			otherEmail = EMAIL_PROMPT;
		}

		// The field name otherdelivery matches document.Form1.otherdelivery in the generated
		// toggleOtherEmail, which hides or shows this field.
		super.textEntry.set( "otherdelivery", "50", "form1", otherEmail );
		super.section.add( "", super.textEntry.build() );
	}

	
	//----------------------------------------------------------------------
	
	public void buildAliasSection()
	{
		String methodName = "buildReportSettingsAliasSchedule";
		
		// The alias is always empty here, so the field always starts with ALIAS_PROMPT.
		String alias = "";
		buildAliasField( alias );
	}

	//----------------------------------------------------------------------
	
	public void buildAliasField( String alias )
	{
		if( ( alias == null ) || alias.equals( "" ) )
		{
			alias = ALIAS_PROMPT;
		}

		super.textEntry.set( "alias", "50", "form1", alias );
		super.section.add( "Report Name:", super.textEntry.build() );
	}
	
	//----------------------------------------------------------------------
	
	public void buildDeliveryDefault()
	{
		// With no saved delivery, the log tag option is preselected.
		if( reportDetails.reportDeliveryGet() == null )
		{
			buildDeliveryList( ReportOptions.getLogTag() );
		}
		else buildDeliveryList( reportDetails.reportDeliveryGet() );
	}
	
	//----------------------------------------------------------------------
	
	public void buildDeliveryList( String defaultSelection )
	{
		super.pulldown.set( super.context.cgiParser.deliveryFieldName() );
	
		// Every label from ReportOptions becomes one option, used as both value and text, so the
		// saved delivery must equal a label exactly to be preselected.
		Vector labels = ReportOptions.getAllLabels();
		
		for( int i=0;i<labels.size();i++ )
		{
			super.pulldown.add( ( String ) labels.elementAt( i ), ( String ) labels.elementAt( i ) );
		}
		
		super.pulldown.defaultSelectionSet( defaultSelection );
		
		super.section.add( messages.getValue( KEY_DELIVERY_LABEL ), super.pulldown.build() );
	}
	
	//----------------------------------------------------------------------
	
	public void buildReportTypeSection()
	{
		// Passes the stored report type unchanged. buildReportTypeList calls equalsIgnoreCase on
		// it when data is being imported, so it must not be null in that case.
		buildReportTypeList( reportDetails.reportTypeGet() );
	}
	
	//----------------------------------------------------------------------
	
	public void buildReportTypeList( String defaultSelection )
	{
		super.pulldown.set( super.context.cgiParser.reportTypeFieldName() );
		
		// Each access mode is added as both value and text, in list order.
		for( int i=0;i<CategoryConstants.accessModes.size();i++ )
		{
			super.pulldown.add( CategoryConstants.accessModes.get( i ), CategoryConstants.accessModes.get( i ) );
		}
		
		int autoSelect = 0;
		
		// When data is imported, a stored "false" or "true" (any case) maps to the read-only or
		// interactive mode, and any other value is preselected as is. Otherwise read-only is
		// forced and build receives 2 instead of 0.
		if( WebApplication.config.isImportingData() )
		{
			if( defaultSelection.equalsIgnoreCase( "false" ) )
			{
				// Use default.
				super.pulldown.defaultSelectionSet( CategoryConstants.getReadOnlyMode() );
			}
			else if( defaultSelection.equalsIgnoreCase( "true" ) )
			{
				super.pulldown.defaultSelectionSet( CategoryConstants.getInteractiveMode() );
			}
			else super.pulldown.defaultSelectionSet( defaultSelection );
		}
		else
		{
			super.pulldown.defaultSelectionSet( CategoryConstants.getReadOnlyMode() );
			autoSelect = 2;
		}
		
		// Passes whether the newly chosen value is the interactive mode to disableAnonymous.
		super.pulldown.onclickSet( "disableAnonymous(this.value=='" + CategoryConstants.getInteractiveMode() + "');" );
		
		super.section.add( messages.getValue( KEY_REPORT_TYPE_LABEL ), super.pulldown.build( autoSelect ) );
	}

	
	//----------------------------------------------------------------------
	
	public void buildInteractiveNote()
	{
		// Shows the explanatory text under the same Report Type label, in place of the pulldown.
		super.selector.configure( messages.getValue( KEY_REPORT_TYPE_DATA ) );
		super.section.add( messages.getValue( KEY_REPORT_TYPE_LABEL ), super.selector.buildLabelHtml() );
	}
	
	//----------------------------------------------------------------------
	
	public void buildIdTypeSection()
	{
		// Only a stored index below idTypes.length is used; any larger value falls back to the
		// first ID type.
		if( reportDetails.idTypeGet() < CategoryConstants.idTypes.length )
		{
			buildIdTypeList( CategoryConstants.idTypes[ reportDetails.idTypeGet() ] );
		}
		else
		{
			// Out of range: fall back to the first ID type.
			buildIdTypeList( CategoryConstants.idTypes[ 0 ] );
		}
	}

	//----------------------------------------------------------------------
	
	public void buildIdTypeList( String defaultSelection )
	{
		super.pulldown.set( super.context.cgiParser.idTypeFieldName() );
		
		for( int i=0;i<CategoryConstants.idTypes.length;i++ )
		{
			// Option values are the index strings from DateFormatter2.intToString and option texts
			// are the ID type names, while the default passed in is a type name.
			super.pulldown.add(DateFormatter2.intToString("0",i), CategoryConstants.idTypes[ i ] );
		}
		
		super.pulldown.defaultSelectionSet( defaultSelection );
		
		super.section.add( messages.getValue( KEY_ID_TYPE_LABEL ), super.pulldown.build() );
	}
	
	//----------------------------------------------------------------------
	
	public void buildAnonymousSection()
	{
		// Turns the anonymous flag into "1" or "0" and passes whether the report is interactive,
		// which buildAnonymousCheckbox uses to gate the checkbox.
		if( reportDetails.isAnonymousIds() )
		{
			buildAnonymousCheckbox( "1", reportDetails.isReportInteractive() );
		}
		else
		{
			buildAnonymousCheckbox( "0", reportDetails.isReportInteractive() );
		}
	}
	
	//----------------------------------------------------------------------
	
	public void buildAnonymousDefault( String anonymousFlag )
	{
		buildAnonymousCheckbox( anonymousFlag, false );
	}
	
	//----------------------------------------------------------------------
	
	public void buildAnonymousCheckbox( String defaultSelection, boolean isInteractive )
	{
		// autoSelection becomes 2 only when the report is interactive and data is being imported;
		// otherwise build receives 0.
		int autoSelection  = 0;
	
		if( isInteractive )
		{
			if( WebApplication.config.isImportingData() )
			{
				autoSelection = 2;
			}
		}
		
		super.checkbox.set( super.context.cgiParser.anonymousFieldName(), "form1" );
		// The single checkbox option has value "1", the same flag value that defaultSelection is
		// compared with below.
		super.checkbox.add( "1", CategoryConstants.getAnonymousIdsLabel() );
		
		// The box starts checked only for flag "1" on a non-interactive report. A flag of "1" on
		// an interactive report leaves it unchecked.
		if( defaultSelection.equals( "1" ) )
		{
			if( isInteractive == false )
			{
				super.checkbox.setCheckedBox();
			}
		}
		
		super.section.add( messages.getValue( KEY_ANONYMOUS_LABEL ), super.checkbox.build( autoSelection ) );
	}
	
	
	//----------------------------------------------------------------------
	
	public void buildThresholdSection()
	{
		if( reportDetails.isThresholdingEnabled() )
		{
			buildThresholdList( CategoryConstants.getEnableLabel() );
		}
		else buildThresholdList( CategoryConstants.getDisableLabel() );
	}
	
	//----------------------------------------------------------------------
	
	public void buildThresholdList( String defaultSelection )
	{
		super.radio.set( super.context.cgiParser.thresholdFieldName() );
		
		String[] options = CategoryConstants.getThresholdingOptions();
		
		// The radio buttons are added in reverse array order: options[1] first, then options[0].
		super.radio.add( options[ 1 ], options[ 1 ] );
		super.radio.add( options[ 0 ], options[ 0 ] );
		
		// The default is the enable or disable label chosen by buildThresholdSection, so it
		// matches an option only if those labels equal the thresholding option texts.
		super.radio.defaultSelectionSet( defaultSelection );
		
		super.section.add( messages.getValue( KEY_THRESHOLDING_LABEL ), super.radio.build() );
	}
	
	//----------------------------------------------------------------------
	
	public void buildLogfileSection()
	{
		// With no saved configuration, the "all" option is preselected.
		if( reportDetails.logfileConfigurationGet() == null )
		{
			buildLogfileList( "all" );
		}
		else buildLogfileList( reportDetails.logfileConfigurationGet() );
	}
	
	//----------------------------------------------------------------------
	
	public void buildLogfileList( String defaultSelection )
	{
		// count covers only the configured logfiles, not the "All" entry. With zero or one logfile
		// the pulldown is configured but never added, so no Data Configuration row appears.
		int count = 0;
		
		super.pulldown.set( super.context.cgiParser.logfileFieldName(), "form1" );
		super.pulldown.add( "all", "All" );
				
		for( xmlLogfiles log : WebApplication.config.xmgr.getXmlLogfiles() )
		{
			super.pulldown.add( log.uidGet(), log.aliasGet() );
			
			count++;
		}
		
		super.pulldown.defaultSelectionSet( defaultSelection );
		
		if( count > 1 )
		{
			super.section.add( "Data Configuration:", super.pulldown.build() );
		}
	}

	//----------------------------------------------------------------------
	
	public void buildHitsSection()
	{
		if( reportDetails.isHits() )
		{
			// Hits select visit type 1 and visits select visit type 0. The label returned is the
			// default for the pulldown.
			buildHitsList( CategoryConstants.getVisitType( 1 ) );
		}
		else
		{
			buildHitsList( CategoryConstants.getVisitType( 0 ) );
		}
	}

	//----------------------------------------------------------------------
	
	public void buildHitsList( String defaultSelection )
	{
		super.pulldown.set( super.context.cgiParser.hitsFieldName() );
		
		String[] options = CategoryConstants.getVisitTypes();
		int index = 0;
		
		for( String option : options )
		{
			// Option values are the positions "0", "1" and so on, and the texts are the visit type
			// labels; index increases after each use.
			super.pulldown.add(DateFormatter2.intToString("0",index++),option);
		}
		
		super.pulldown.defaultSelectionSet( defaultSelection );
		
		super.section.add( messages.getValue( KEY_HITS_LABEL ), super.pulldown.build() );
	}

	//----------------------------------------------------------------------
	
	public void buildUrlSection()
	{
		// The stored number is turned into a string so it can match the option values "1" and "2"
		// in buildUrlList.
		buildUrlList(DateFormatter2.intToString("0",reportDetails.urlDetailsGet()));
	}
	
	//----------------------------------------------------------------------
	
	public void buildUrlList( String defaultSelection )
	{
		super.pulldown.set( super.context.cgiParser.urlDetailsFieldName() );
		super.pulldown.add( "1", "Single line URL" );
		super.pulldown.add( "2", "Full URLs (wrapped when necessary)" );
		
		super.pulldown.defaultSelectionSet( defaultSelection );
		
		super.section.add( "URL Details:", super.pulldown.build() );
	}
	
	
	
	//----------------------------------------------------------------------
	
	public void buildLanguageSection()
	{
		// Preselects the configured language; each locale name is both option value and text.
		buildLanguageList( WebApplication.config.languageSetting() );
	}

	//----------------------------------------------------------------------
	
	public void buildLanguageList( String defaultSelection )
	{
		super.pulldown.set( super.context.cgiParser.languageFieldName() );
		
		String[] options = CategoryConstants.getLocaleNames();
		
		for( String option : options )
		{
			super.pulldown.add( option, option );
		}

		super.pulldown.defaultSelectionSet( defaultSelection );

		super.section.add( messages.getValue( KEY_LANGUAGE_LABEL ), super.pulldown.build() );
	}

	//----------------------------------------------------------------------
	
	public void addLanguageSectionToForm()
	{
		// Builds whatever the current section holds, normally the settings rows, and adds it to
		// the form.
		super.form.add( super.section.build() );
	}
	
	
	//----------------------------------------------------------------------
	
	public void buildFrequencySection()
	{
		// FREQUENCY_NONE adds the custom timeframe option and the custom start and stop block.
		buildTimeframeSection( FREQUENCY_NONE, super.context.threadData.getUserSession().getReportDetails().frequencyGet() );
	}

	//----------------------------------------------------------------------
	
	public void buildFrequencyForm( int frequency )
	{
		// Uses the caller's frequency. Any value other than FREQUENCY_NONE leaves out the custom
		// option and block.
		buildTimeframeSection( frequency, super.context.threadData.getUserSession().getReportDetails().frequencyGet() );
	}
	
	//----------------------------------------------------------------------
	
	public void buildTimeframeSection( int frequency, String defaultTimeframe )
	{
		// This method starts, fills and adds its own section to the form. The timeframe pulldown
		// and hints are appended to customTimeframeHtml before the custom block, so the pulldown
		// comes first in the markup.
		super.section.set( messages.getValue( KEY_TIMEFRAME_TITLE ) );
		buildTimeframeOptions( frequency, defaultTimeframe );
	
		if( isFrequencyNone( frequency ) )
		{
			buildCustomTimeframe();
		}

		// The buffer cannot be null here because buildTimeframeOptions always runs first and
		// creates it.
		super.section.add( super.section.spaceCharGet(), this.customTimeframeHtml.toString() );
		super.form.add( super.section.build() );
	}

	//----------------------------------------------------------------------
	
	public void buildCustomTimeframe()
	{
		long start;
		
		// A saved start time above zero is used. Otherwise the start is one day before now: at
		// 10:00 today it becomes 10:00 yesterday.
		if( reportDetails.startTimeGet() > 0L )
		{
			start = reportDetails.startTimeGet();
		}
		else
		{
			start = DateUtil.nowMillis() - ( DateUtil.millisPerDay );
		}
		
		// Token 1 of the 12-hour label is taken as the hour and token 2 as the am/pm part. These
		// must equal entries of hourLabels and amPmLabels to be preselected.
		String defaultStartTimeframe = DateUtil.formatHour12Label( start );
		String defaultStartHour = StringUtil.getTokenIndex( defaultStartTimeframe, " ", 1 );
		String defaultStartAmPm = StringUtil.getTokenIndex( defaultStartTimeframe, " ", 2 );
		
		super.textEntry.set( super.context.cgiParser.customStartDateFieldName(), "12", "form1", DateUtil.formatMediumDate( start ) );
		super.pulldown.set( super.context.cgiParser.customStartHourFieldName() );
		
		for( int i=0;i<DateUtil.hourLabels.length;i++ )
		{
			super.pulldown.add( DateUtil.hourLabels[ i ], DateUtil.hourLabels[ i ] );
		}
		
		super.pulldown.defaultSelectionSet( defaultStartHour );
		// The hour pulldown is built to a string before the shared pulldown is set up again for
		// the am/pm choice.
		String startHour = super.pulldown.build();
		
		super.pulldown.set( super.context.cgiParser.customStartAmPmFieldName() );
	
		for( int i=0;i<DateUtil.amPmLabels.length;i++ )
		{
			super.pulldown.add( DateUtil.amPmLabels[ i ], DateUtil.amPmLabels[ i ] );
		}
		
		super.pulldown.defaultSelectionSet( defaultStartAmPm );
		
		String startAmPm = super.pulldown.build();
		
		if( this.customTimeframeHtml == null )
		{
			this.customTimeframeHtml = new StringBuffer();
		}

		// The block starts hidden, and its id matches the "customtimeframe" option value, so
		// updateOptions shows it only when that option is selected.
		this.customTimeframeHtml.append( "<div id=\"customtimeframe\" class=\"body1\" style=\"display:none;\">" );
		this.customTimeframeHtml.append( "<table border=0 cellpadding=0 cellspacing=0><tr>" );
		this.customTimeframeHtml.append( "<td>" );
		this.customTimeframeHtml.append( super.textEntry.build( 1 ) );
		this.customTimeframeHtml.append( "</td>" );
		this.customTimeframeHtml.append( "<td>" );
		// The calendar link targets the start date field in Form1 by name, with the year range
		// taken from the configuration's first start year and last stop year.
		this.customTimeframeHtml.append( "<a href=\"javascript:void(0);\" onclick=\"g_Calendar.showMe(event,'Form1." + super.context.cgiParser.customStartDateFieldName() + "',"+ WebApplication.config.xmgr.getFirstStartYear() +"," + WebApplication.config.xmgr.getLastStopYear() + "); return false;\"><IMG SRC=\"/images/calendar.gif\" NAME=\"imgCalendar\" BORDER=\"0\" ALT=\"Open/Close Calendar\"></A>" );
		this.customTimeframeHtml.append( "</td>" );
		this.customTimeframeHtml.append( "<td>" );
		this.customTimeframeHtml.append( startHour );
		this.customTimeframeHtml.append( "</td>" );
		this.customTimeframeHtml.append( "<td>" );
		this.customTimeframeHtml.append( startAmPm );
		this.customTimeframeHtml.append( "</td>" );
		this.customTimeframeHtml.append( "<td class=\"body1\">" );
		this.customTimeframeHtml.append( "<span style=\"font-size:9px;\">" );
		this.customTimeframeHtml.append( "&nbsp;(start)" );
		this.customTimeframeHtml.append( "</span>" );
		this.customTimeframeHtml.append( "</td>" );
		this.customTimeframeHtml.append( "</tr></table>" );
		
		long stop;
		// A saved stop time above zero is used; otherwise the stop is now. With no saved times the
		// default range is therefore the last 24 hours.
		if( reportDetails.stopTimeGet() > 0L )
		{
			stop = reportDetails.stopTimeGet();
		}
		else
		{
			stop = DateUtil.nowMillis();
		}
		
		String defaultStopTimeframe = DateUtil.formatHour12Label( stop );
		String defaultStopHour = StringUtil.getTokenIndex( defaultStopTimeframe, " ", 1 );
		String defaultStopAmPm = StringUtil.getTokenIndex( defaultStopTimeframe, " ", 2 );
		
		// The stop date is formatted with formatMediumDateAlt, while the start date above uses
		// formatMediumDate.
		super.textEntry.set( super.context.cgiParser.customStopDateFieldName(), "12", "form1", DateUtil.formatMediumDateAlt( stop ) );
		
		super.pulldown.set( super.context.cgiParser.customStopHourFieldName() );
		
		for( int i=0;i<DateUtil.hourLabels.length;i++ )
		{
			super.pulldown.add( DateUtil.hourLabels[ i ], DateUtil.hourLabels[ i ] );
		}
		
		super.pulldown.defaultSelectionSet( defaultStopHour );
		
		String stopHour = super.pulldown.build();
		
		super.pulldown.set( super.context.cgiParser.customStopAmPmFieldName() );
		
		for( int i=0;i<DateUtil.amPmLabels.length;i++ )
		{
			super.pulldown.add( DateUtil.amPmLabels[ i ], DateUtil.amPmLabels[ i ] );
		}
		
		super.pulldown.defaultSelectionSet( defaultStopAmPm );
		
		String stopAmPm = super.pulldown.build();
		
		// The stop row repeats the start row's layout: date field, calendar link, hour, am/pm and
		// a "(stop)" note.
		this.customTimeframeHtml.append( "<table border=0 cellpadding=0 cellspacing=0><tr>" );
		this.customTimeframeHtml.append( "<td>" );
		this.customTimeframeHtml.append( super.textEntry.build( 1 ) );
		this.customTimeframeHtml.append( "</td>" );
		this.customTimeframeHtml.append( "<td>" );
		this.customTimeframeHtml.append( "<a href=\"javascript:void(0);\" onclick=\"g_Calendar.showMe(event,'Form1." + super.context.cgiParser.customStopDateFieldName() + "',"+ WebApplication.config.xmgr.getFirstStartYear() + "," + WebApplication.config.xmgr.getLastStopYear() + "); return false;\"><IMG SRC=\"/images/calendar.gif\" NAME=\"imgCalendar\" BORDER=\"0\" ALT=\"Open/Close Calendar\"></A>" );
		this.customTimeframeHtml.append( "</td>" );
		this.customTimeframeHtml.append( "<td>" );
		this.customTimeframeHtml.append( stopHour );
		this.customTimeframeHtml.append( "</td>" );
		this.customTimeframeHtml.append( "<td>" );
		this.customTimeframeHtml.append( stopAmPm );
		this.customTimeframeHtml.append( "</td>" );
		this.customTimeframeHtml.append( "<td class=\"body1\">" );
		this.customTimeframeHtml.append( "<span style=\"font-size:9px;\">" );
		this.customTimeframeHtml.append( "&nbsp;(stop)" );
		this.customTimeframeHtml.append( "</span>" );
		this.customTimeframeHtml.append( "</td>" );
		this.customTimeframeHtml.append( "</tr></table>" );
		
		this.customTimeframeHtml.append( "</div>" );
	}
	
	//----------------------------------------------------------------------

	private void buildCustomFrequencyOptions()
	{
		buildTimeframeOptions( FREQUENCY_CUSTOM, super.context.threadData.getUserSession().getReportDetails().frequencyGet() );
	}
	
	//----------------------------------------------------------------------
	
	private void buildTimeframeOptions( int frequency, String defaultTimeframe )
	{
		// Collects one hidden hint div per timeframe. These are appended after the pulldown once
		// the loop ends.
		StringBuffer buffer = new StringBuffer();
		super.pulldown.set( super.context.cgiParser.timeframeFieldName() );
		// Selecting a timeframe runs updateOptions, which shows that timeframe's hint div and any
		// day-of-week or day-of-month block.
		super.pulldown.onclickSet( "updateOptions();" );

		Set availableTimeframes = TimeframesRegistry.getInstance().getReader().entries();
		
		for( Object object : availableTimeframes )
		{
			Map.Entry entry = ( Map.Entry ) object;
			timeframesData timeframe = ( timeframesData ) entry.getValue();
			
			// The example range is computed from the current time for each timeframe, so the hint
			// text shows dates as of page creation.
			long[] timeframePeriod = DateUtil.timeframePeriodFor( timeframe.nameGet() );

			Object[] msgvals = { null, null, null };
			

			msgvals[ 0 ] = DateUtil.formatDefaultLocaleDateTime( timeframePeriod[ 0 ] );
			msgvals[ 1 ] = DateUtil.formatDefaultLocaleDateTime( timeframePeriod[ 1 ] );
			msgvals[ 2 ] = timeframe.nameGet();
			
			// {2} is the timeframe name used as the div id, and {0} and {1} are the formatted
			// start and stop times. For a timeframe named T the div has id T and reads "e.g. start
			// -to- stop", which updateOptions finds by that id.
			buffer.append( utilProperties.format("<div id=\"{2}\" class=\"body1\" style=\"font-size:9px;display:none;\"> e.g. {0} -to- {1}</div>\n",msgvals) );
			super.pulldown.add( timeframe.nameGet(), timeframe.nameGet() );
		}	

		if( isFrequencyNone( frequency ) )
		{
			// The option value "customtimeframe" equals the id of the block from
			// buildCustomTimeframe, which is how updateOptions shows it.
			super.pulldown.add("customtimeframe", "Select Custom Timeframe" );
		}
		
		if( defaultTimeframe == null )
		{
			// With no saved timeframe, the text of the daily label is preselected. It matches only
			// if a registered timeframe has that exact name.
			super.pulldown.defaultSelectionSet( messages.getValue( KEY_DAILY_LABEL ) );
		}
		else super.pulldown.defaultSelectionSet( defaultTimeframe );
		
		if( this.customTimeframeHtml == null ) { this.customTimeframeHtml = new StringBuffer(); }
		customTimeframeHtml.append( super.pulldown.build() );
		customTimeframeHtml.append( buffer.toString() );
	}
	

	//----------------------------------------------------------------------
	
	public void buildCategorySection()
	{
		super.section.set( messages.getValue( KEY_CATEGORIES_TITLE ) );
	}

	//----------------------------------------------------------------------
	
	public void buildCategoryDefault()
	{
		buildCategoryList( reportDetails.categoriesGet() );
	}

	//----------------------------------------------------------------------
	// Build a list of categories to select from. The default selections are
	// in the 'categories' set.
	//----------------------------------------------------------------------
	
	public void buildCategoryList( Set<String> categories )
	{
		// The saved categories are copied into a list for defaultSelectionsSet. A null set throws
		// here.
		List defaultCategoriesList = new ArrayList();
		
		for( Iterator catIter = categories.iterator(); catIter.hasNext(); )
		{
			defaultCategoriesList.add( ( String ) catIter.next() );
		}
		
		// A five-row listbox that allows several selections.
		super.listbox.set( super.context.cgiParser.categoriesFieldName(), 5, false );
		super.listbox.multipleSet();
		
		Set catsSet = listhackInterface.getInstance().getCategorySet();
		// Only categories that pass the visibility check are listed
		Set sortedCatsSet = new TreeSet();
		// The TreeSet orders the categories by their natural ordering before they are listed.
		sortedCatsSet.addAll(catsSet);
		for( Iterator cats = sortedCatsSet.iterator(); cats.hasNext(); )
		{
			Category uid = (Category)cats.next();
			if(uid.isAuditable2()){
				super.listbox.add(uid.getName(), uid.getName());
			}
		}
		
		super.listbox.defaultSelectionsSet( defaultCategoriesList );
		
		String aligner;
		// An empty default set builds with 2 and a non-empty one with 0. buildCategoryScripts
		// makes the same empty-or-not check to decide whether the All Categories box starts
		// checked.
		if( categories.size() <= 0 )
		{
			aligner = super.listbox.build( 2 );
		}
		else aligner = super.listbox.build( 0 );
		
		super.section.add( "TOP", messages.getValue( KEY_CATEGORIES_LABEL ), "TOP", aligner );
	}
	

	
	//----------------------------------------------------------------------
	
	public void buildCategoryScriptDefault()
	{
		buildCategoryScripts( reportDetails.categoriesGet() );
	}
	
	//----------------------------------------------------------------------
	
	public void buildCategoryScripts( Set<String> categories )
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append( "<script language=\"JavaScript1.2\">\n" );
		buffer.append( "function updateCats()\n" );
		buffer.append( "{\n" );
		// The generated updateCats looks at the all-categories checkbox in the first form on the
		// page. If it is checked, it disables every element named as the categories field; if not,
		// it enables them.
		buffer.append( "\tvar obj=document.forms[0]." ).append( super.context.cgiParser.allCategoriesFieldName() ).append( ";\n" );
		buffer.append( "\tif ( ( obj != undefined ) )\n" );
		buffer.append( "\t{\n" );
		buffer.append( "\t\tif ( obj.checked )\n" );
		buffer.append( "\t\t{\n" );
		buffer.append( "\t\t\tfor ( var i=0;i<document.forms[0].elements.length;i++ )\n" );
		buffer.append( "\t\t\t{\n");		
		buffer.append( "\t\t\t\tif ( document.forms[0].elements[i].name == \"" ).append( super.context.cgiParser.categoriesFieldName() ).append( "\" )\n" );
		buffer.append( "\t\t\t\t{\n" );
		buffer.append( "\t\t\t\t\tdocument.forms[0].elements[i].disabled=true;\n" );
		buffer.append( "\t\t\t\t}\n" );
		buffer.append( "\t\t\t}\n" );
		buffer.append( "\t\t}\n" );
		buffer.append( "\t\telse\n" );
		buffer.append( "\t\t{\n" );
		buffer.append( "\t\t\tfor ( var i=0;i<document.forms[0].elements.length;i++ )\n" );
		buffer.append( "\t\t\t{\n" );
		buffer.append( "\t\t\t\tif ( document.forms[0].elements[i].name == \"" ).append( super.context.cgiParser.categoriesFieldName() ).append( "\" )\n" );
		buffer.append( "\t\t\t\t{\n" );
		buffer.append( "\t\t\t\t\tdocument.forms[0].elements[i].disabled=false;\n" );
		buffer.append( "\t\t\t\t}\n" );
		buffer.append( "\t\t\t}\n" );
		buffer.append( "\t\t}\n" );
		buffer.append( "\t}\n" );
		buffer.append( "}\n" );
		buffer.append( "</script>\n" );
		
		// The script is added to the page itself, not to the section, so it is defined wherever
		// the section is placed.
		super.page.add( buffer );
		
		super.checkbox.set( super.context.cgiParser.allCategoriesFieldName(), "form1" );
		
		// With no saved categories the box starts checked with the enable label as its value;
		// otherwise it starts unchecked with the disable label.
		if( categories.size() <= 0 )
		{
			super.checkbox.add( CategoryConstants.getEnableLabel(), "All Categories" );
			super.checkbox.setCheckedBox();
		}
		else super.checkbox.add( CategoryConstants.getDisableLabel(), "All Categories" );

		// Clicking the box runs updateCats, which enables or disables the category listbox to
		// match.
		super.checkbox.onclickSet( " onclick=\"updateCats();\"" );
		super.section.add( "TOP", "", "TOP", super.checkbox.build() );
	}
	
	//----------------------------------------------------------------------
	
	public void addCategorySectionToForm()
	{
		super.form.add( super.section.build() );
	}
	
	//----------------------------------------------------------------------
	// Adds each given category to the form as a hidden field.
	//----------------------------------------------------------------------
	
	public void addHiddenValues( HashSet defaultCategories )
	{
		// A null set adds nothing. Each value gets its own hidden field with the same categories
		// field name, so the form posts the name once per category.
		if( defaultCategories != null )
		{
			Iterator iter = defaultCategories.iterator();
			while( iter.hasNext() )
			{
				String value = ( String ) iter.next();
				super.hidden.set( super.context.cgiParser.categoriesFieldName(), value );
				super.form.add( super.hidden.build() );
			}
		}
	}
	
	//----------------------------------------------------------------------
	
	public void buildGaiSection()
	{
		super.section.set( messages.getValue( KEY_GAI_TITLE ) );
	}
	
	//----------------------------------------------------------------------
	
	public void buildGaiSelected()
	{
		StringBuffer buffer = new StringBuffer();

		// gaiBuilder builds the selectable group and ID body from the two labels, the groups and
		// IDs field names, and a "Search" caption. It is placed as a 10/90 top-aligned row.
		buffer.append( gaiBuilder.buildGaiSelectedBody( messages.getValue( KEY_GROUPS_LABEL ), messages.getValue( KEY_IDS_LABEL ), super.context.cgiParser.groupsFieldName(), super.context.cgiParser.idsFieldName(), "Search" ) );
		super.section.add( "TOP", "10", "", "TOP", "90", buffer.toString() );
	}


	//----------------------------------------------------------------------
	
	public void buildGaiStatic()
	{
		StringBuffer buffer = new StringBuffer();
		
		// The static variant first shows the enterprise-only message and a spacer, then the
		// non-selectable group and ID body.
		super.selector.configure( messages.getValue( KEY_ENTERPRISE_ONLY_INFO ) );
		super.section.add( "TOP", "1", super.section.spaceCharGet(), "TOP", "99", super.selector.buildLabelHtml() );
		super.section.addSpacer();
		
		buffer.append( gaiBuilder.buildStaticGaiBody( messages.getValue( KEY_GROUPS_LABEL ), messages.getValue( KEY_IDS_LABEL ), super.context.cgiParser.groupsFieldName(), super.context.cgiParser.idsFieldName(), "Search" ) );
		super.section.add( "TOP", "10", "", "TOP", "90", buffer.toString() );
	}
	
	//----------------------------------------------------------------------
	
	public void addGaiSectionToForm()
	{
		super.form.add( super.section.build() );
	}

	//----------------------------------------------------------------------
	
	public void buildRunSection()
	{
		super.section.set( messages.getValue( KEY_RUN_TITLE ) );
	}
	
	//----------------------------------------------------------------------
	
	public void buildRunDefault()
	{
		String defaultHour = super.context.threadData.getUserSession().getReportDetails().hourGet();
		String defaultDayOfWeek = super.context.threadData.getUserSession().getReportDetails().dayOfWeekGet();
		String defaultDayOfMonth = super.context.threadData.getUserSession().getReportDetails().dayOfMonthGet();
		
		// If any of hour, day of week or day of month is missing, all three fall back together:
		// the first hour label, the first am/pm label and no preselected days.
		if( ( defaultHour == null ) || ( defaultDayOfWeek == null ) || ( defaultDayOfMonth == null ) )
		{
			buildRunTimes( DateUtil.hourLabels[ 0 ], DateUtil.amPmLabels[ 0 ], "", "" );
		}
		else
		{
			// The saved hour is split like the 12-hour labels in buildCustomTimeframe: token 1 is
			// the hour and token 2 the am/pm part.
			String hour = StringUtil.getTokenIndex( defaultHour, " ", 1 );
			String amPm = StringUtil.getTokenIndex( defaultHour, " ", 2 );
			buildRunTimes( hour, amPm, defaultDayOfWeek, defaultDayOfMonth );
		}

	}
	
	//----------------------------------------------------------------------
	
	public void buildRunTimes( String hour, String amPm, String dayOfWeek, String dayOfMonth )
	{
		String weeklyPadding = "";
		String monthlyPadding = "";

		StringBuffer buffer = new StringBuffer();
		super.pulldown.set( super.context.cgiParser.hourFieldName() );
		
		for( int i=0;i<DateUtil.hourLabels.length;i++ )
		{
			super.pulldown.add( DateUtil.hourLabels[ i ], DateUtil.hourLabels[ i ] );
		}
		
		super.pulldown.defaultSelectionSet( hour );
		String hours = super.pulldown.build();
		
		super.pulldown.set( super.context.cgiParser.amPmFieldName() );
		
		for( int i=0;i<DateUtil.amPmLabels.length;i++ )
		{
			super.pulldown.add( DateUtil.amPmLabels[ i ], DateUtil.amPmLabels[ i ] );
		}
		
		super.pulldown.defaultSelectionSet( amPm );
		String meridian = super.pulldown.build();
		
		// The hour and am/pm pulldowns are wrapped in a div with id time, which updateOptions does
		// not hide.
		buffer.append( "<div id=\"time\" class=\"body1\">" );
		buffer.append( "<table border=0 cellpadding=0 cellspacing=0><tr><td>" );
		buffer.append( hours );
		buffer.append( "</td>" );
		buffer.append( "<td>" );
		buffer.append( meridian );
		buffer.append( "</td>" );
		buffer.append( "<td class=\"body1\">" );
		buffer.append( "<span style=\"font-size:9px;\">" );
		buffer.append( "&nbsp;(hour of the day)" );
		buffer.append( "</span>" );
		buffer.append( "</td></tr></table>" );
		buffer.append( "</div>" );
		// The div ids dow and dom match the ids updateOptions hides and shows, so the day pickers
		// appear only for timeframes flagged for a day of week or month.
		buffer.append( "<div id=\"dow\" class=\"body1\">" );
		buffer.append( "<table border=0 cellpadding=0 cellspacing=0><tr><td>" );
		
		super.pulldown.set( super.context.cgiParser.dayOfWeekFieldName() );

		for( int i=0;i<DateUtil.weekdayNames.length;i++ )
		{
			super.pulldown.add( DateUtil.weekdayNames[ i ], DateUtil.weekdayNames[ i ] );
		}
		
		super.pulldown.defaultSelectionSet( dayOfWeek );
		String weekly = super.pulldown.build();
		
		buffer.append( weekly );
		buffer.append( "</td>" );
		buffer.append( "<td class=\"body1\" colspan=2>" );
		buffer.append( "<span style=\"font-size:9px;\">" );
		buffer.append( "&nbsp;(day of the week)" );
		buffer.append( "</span>" );
		buffer.append( "</td></tr></table>" );
		buffer.append( "</div>" );
		buffer.append( "<div id=\"dom\" class=\"body1\">" );
		buffer.append( "<table border=0 cellpadding=0 cellspacing=0><tr><td>" );
		
		super.pulldown.set( super.context.cgiParser.dayOfMonthFieldName() );
		// Offers only days 1 to 28. Each label is the day number passed through
		// StringUtil.padAligned with "0" and width 2, so a saved day of month must be in that same
		// form to be preselected.
		for( int i=0;i<28;i++ )
		{
			String day = StringUtil.padAligned(DateFormatter2.intToString("ERR",i+1),"0",2,"__RIGHT");
			super.pulldown.add( day, day );
		}
		
		super.pulldown.defaultSelectionSet( dayOfMonth );
		String monthly = super.pulldown.build();
		
		buffer.append( monthly );

		buffer.append( "</td>" );
		buffer.append( "<td class=\"body1\" colspan=2>" );
		buffer.append( "<span style=\"font-size:9px;\">" );
		buffer.append( "&nbsp;(day of the month)" );
		buffer.append( "</span>" );
		buffer.append( "</td></tr></table>" );
		buffer.append( "</div>" );
		
		super.section.add( super.section.spaceCharGet(), buffer.toString() );
	}
	
	//----------------------------------------------------------------------
	
	public void addRunSectionToForm()
	{
		super.form.add( super.section.build() );
	}
	
	//----------------------------------------------------------------------
	
	public void finishPage()
	{
		// On submit the button first increments the timestamp, then runs the popup-report handler.
		// Reset calls resetForm and returns false, which cancels the element's default action.
		super.elementBase.configure( true, "incrementTimestamp();" + super.elementBase.onclickPopupReportGet(), "resetForm();return false;" );
		super.form.add( super.elementBase.build( super.context.getState() ) );
		super.form.add( super.form.breakGet() );
		super.form.add( super.form.breakGet() );
		// The toggle script goes after the submit button, inside the form, so the delivery and
		// email fields already exist when it runs.
		addToggleScript();
		
		// The form goes into the body and the body into the page. The updateOptions call comes
		// after the body, so the timeframe pulldown and hint divs exist when it sets their initial
		// visibility.
		super.body.add( super.form.build() );
		super.page.add( super.body.build( super.context ) );
		super.page.add("<script language=\"JavaScript\" type='text/javascript'>");
		super.page.add("updateOptions();");
		super.page.add("</script>");
	}
	
	//----------------------------------------------------------------------

	public void setMode( String messageMode )
	{
		mode = messageMode;
	}
	
	//----------------------------------------------------------------------
	
	public String getMode()
	{
		return( mode );
	}
	
	//----------------------------------------------------------------------
	
	public void setSubject( String messageSubject )
	{
		subject = messageSubject;
	}
	
	//----------------------------------------------------------------------

	public String getSubject()
	{
		return( subject );
	}

	//----------------------------------------------------------------------
	
	public void setDetails( String messageDetails )
	{
		details = messageDetails;
	}
	
	//----------------------------------------------------------------------
	
	public String getDetails()
	{
		return( details );
	}
	
	//----------------------------------------------------------------------
	
	public void buildPopup()
	{
		// The popup uses FREQUENCY_CUSTOM, so in non-simple modes it writes a SchedFile field.
		buildPopupPage( FREQUENCY_CUSTOM );
	}

	//----------------------------------------------------------------------
	
	public void buildPopupPage( int frequency )
	{
		super.page.set( super.context.getProductName(), super.context.getProductType() );
		super.page.builtBySet( getClass(), CLASS_NAME, "buildPopupHeader" );

		// The popup is laid out with the view widget and a fixed title, in place of the body used
		// by buildReportPage, and with an empty script and help section.
		super.view.initPage( "Reports - Manual - Add To Job Queue", "title1", wfwBody.bgImage );
		
		super.view.javascriptSet( new StringBuffer() );
		super.view.helpSectionSet( "" );
		addMasterScriptToPage();
		
		super.form.set( "Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE" );
		super.hidden.set( super.context.cgiParser.getParameterKey( super.context.cgiParser.ROW_L1 ), WebApplication.sessionCache.REPORT_TITLE_PREFIX );
		super.form.add( super.hidden.build() );
		super.hidden.set( super.context.cgiParser.getParameterKey( super.context.cgiParser.ROW_L2 ), getMode() );
		super.form.add( super.hidden.build() );

		// Unlike buildReportPage, simple mode here adds no timestamp field, and the submit handler
		// in buildPopupFooter does not call incrementTimestamp.
		if( getMode().equals( WebApplication.sessionCache.REPORT_MODE_SIMPLE ) )
		{
			super.hidden.set( super.context.cgiParser.getParameterKey( super.context.cgiParser.ROW_L3 ), getDetails() );
			super.form.add( super.hidden.build() );
		}
		else
		{
			super.hidden.set( super.context.cgiParser.getParameterKey( super.context.cgiParser.ROW_L3 ), getSubject() );
			super.form.add( super.hidden.build() );
			
			super.hidden.set( super.context.cgiParser.getParameterKey( super.context.cgiParser.ROW_L4 ), getDetails() );
			super.form.add( super.hidden.build() );
			
			if( isFrequencySet( frequency ) )
			{
				super.hidden.set( "SchedFile", DateFormatter2.intToString( "-1", frequency ) );
				super.form.add( super.hidden.build() );
			}
		}	
	}
	
	
	//----------------------------------------------------------------------
	
	public void buildPopupFooter()
	{
		String methodName = "buildPopupFooter";
		
		// The submit handler is passed already wrapped in quotes: it runs the popup-report handler
		// and then closes the parent window.
		super.elementBase.configurePopup(true,"\"" + super.elementBase.onclickPopupReportGet() + "window.parent.close();\"" );
		super.form.add( super.elementBase.build() );
		super.form.add( super.form.breakGet() );
		super.form.add( super.form.breakGet() );
		
		super.view.add( super.form.build() );
		// The form goes into the view and the view into the page, ending the popup. Unlike
		// finishPage, no updateOptions or toggle script is added.
		super.page.add( super.view.build() );
	}
	
	//----------------------------------------------------------------------
	
	public void buildHiddenScheduleField()
	{
		// Posts the enterprise label as the groups value, in place of a visible group selector.
		super.hidden.set( super.context.cgiParser.groupsFieldName(), CategoryConstants.getEnterpriseLabel() );
		super.form.add( super.hidden.build() );
	}

	//----------------------------------------------------------------------

	@Override
	public boolean isEnabled()
	{
		// The page is enabled only when the licence feature check returns true.
		return( WebApplication.config.licenseFeatures.isFeatureEnabled() );
	}
	
	//----------------------------------------------------------------------
	
	@Override
	public void reset()
	{
		// setImmediate is called on the context only when array.getInstance().isPrimary() is true;
		// otherwise reset changes nothing.
		if( array.getInstance().isPrimary() )
		{
			super.context.setImmediate();
		}
	}
	
	
	//----------------------------------------------------------------------
	// Set local instance field to the incoming title, used for the page
	// title bar.
	//----------------------------------------------------------------------
	
	public void setTitle( String newTitle )
	{
		// Replaces the title that buildReportPage uses, but leaves the KEY_DEFAULT text set by
		// setReportContext unchanged.
		title = newTitle;
	}
	
	
	//----------------------------------------------------------------------
	
	private boolean isFrequencyNone( int frequency )	{ return( frequency == FREQUENCY_NONE ); }

	//----------------------------------------------------------------------
	
	private boolean isFrequencySet( int frequency ) { return( frequency > FREQUENCY_NONE ); }
	
	//----------------------------------------------------------------------
	
	private boolean isCustomTimeframe( int frequency ) { return( isFrequencySet( frequency ) && ( frequency == FREQUENCY_CUSTOM ) ); }

	//----------------------------------------------------------------------
	
	private boolean isScheduledFrequency( int frequency ) { return( isFrequencySet( frequency) && ( frequency >= 0 ) ); }
	
	//----------------------------------------------------------------------
	
}
