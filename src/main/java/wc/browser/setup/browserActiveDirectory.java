/*
 * A multi-step web wizard that creates, edits or deletes Active Directory configurations. On each
 * request, initialize reads the posted currentPage and the pressed button's label. It applies the
 * submitted fields to an adConfigurationData held in the HTTP session under "adconf", then moves
 * currentPage to the next step. getContent then calls renderPage, which dispatches on currentPage
 * to one show method; that method fills bodyBuffer and scriptBuffer and sets the footer flags.
 * renderPage also writes currentPage back as a hidden field, so the next post tells initialize
 * which page was just submitted. Saving and deleting go through adManager, after which the session
 * object is removed.
 */
package wc.browser.setup;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import unnamed.ActiveDirectoryLookup;
import unnamed.BrowserCgiData;
import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.BackButton;
import unnamed.CloseButton;
import unnamed.DataLabel;
import unnamed.DeleteButton;
import unnamed.DivUpdateBody;
import unnamed.ErrorMessageLabel;
import unnamed.ErrorPopup;
import unnamed.FinishButton;
import unnamed.DateFormatter2;
import unnamed.NextButton;
import unnamed.NoButton;
import unnamed.PasswordField;
import unnamed.PropertyTable;
import unnamed.SubmitButton;
import unnamed.OkMessageLabel;
import unnamed.StringUtil;
import unnamed.CategoryConstants;
import unnamed.WarningMessageLabel;
import unnamed.YesButton;
import unnamed.BrowseButton;

import wc.cf.server.cfsCfgMaster;
import wc.utils.ad.adConfigurationData;
import wc.utils.ad.adManager;
import wc.utils.array.array;
import wc.utils.logging.logging;
import wc.utils.utilProperties;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwButton;
import wc.utils.wfw.wfwCheckbox;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwListbox;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

public class browserActiveDirectory extends BrowserPage
{
	/**
	 * Used both as the logging class tag and as the builtBy name that getContent stamps on the
	 * page.
	 */
	private static final String className = "browserActiveDirectory";
	/**
	 * Serves as both label and value of the first pulldown entry. initialize compares the posted
	 * "selection" with it to start a blank configuration. The generated script compares with it to
	 * disable Delete, so both checks stay in step through this one constant.
	 */
	private static final String NEW_CONFIG_OPTION = "Create new Active Directory configuration";
	private static final String AGREEMENT_TEXT = "Check this box if you understand the above statements.";
	/**
	 * Placeholder shown in an empty alias field. initialize refuses to save under it and reuses
	 * the same text as the error message.
	 */
	private static final String DEFAULT_ALIAS = "Please enter name for configuration.";

	private static final int sizeLimit = 55;

	/**
	 * Session attribute holding the configuration being edited across requests. It is set on the
	 * select step and removed once a save or delete completes.
	 */
	private static final String SESSION_KEY_ADCONF = "adconf";

	/**
	 * Page states, posted back in the hidden currentPage field. The negative values are the error
	 * and delete pages that sit outside the forward sequence. renderPage maps any other number to
	 * STATE_SELECT.
	 */
	private static final int STATE_DELETE_CONFIRM = -3;
	private static final int STATE_DELETED = -2;
	private static final int STATE_ERROR = -1;
	private static final int STATE_SELECT = 0;
	private static final int STATE_SETTINGS = 1;
	private static final int STATE_TEST_RESULTS = 2;
	private static final int STATE_NAMING_CONTEXT = 3;
	private static final int STATE_GROUPING = 4;
	private static final int STATE_GROUP_SELECT = 5;
	private static final int STATE_ALIAS = 6;
	private static final int STATE_SAVED = 7;

	/**
	 * Row indexes into screenStrings. SCREEN_COUNT (34) is one past the last index and is passed
	 * to applyPosition when the table is first built.
	 */
	private static final int SCREEN_TITLE = 0;
	private static final int SCREEN_SELECT_PROMPT = 1;
	private static final int SELECT_CONFIG_LABEL = 2;
	private static final int DIRECTORY_SETUP_SECTION = 3;
	private static final int SERVER_URL_LABEL = 4;
	private static final int AUTH_TYPE_LABEL = 5;
	private static final int AUTH_DIGEST_VALUE = 6;
	private static final int LOGIN_DN_LABEL = 7;
	private static final int PASSWORD_LABEL = 8;
	private static final int TEST_LABEL = 9;
	private static final int PORT_LABEL = 10;
	private static final int TEST_RESULTS_SECTION = 11;
	private static final int CONNECTION_STATUS_LABEL = 12;
	private static final int CONNECTED_MESSAGE = 13;
	private static final int NOT_CONNECTED_MESSAGE = 14;
	private static final int AUTH_STATUS_LABEL = 15;
	private static final int AUTHENTICATED_MESSAGE = 16;
	private static final int NOT_AUTHENTICATED_MESSAGE = 17;
	private static final int USERS_FOUND_LABEL = 18;
	private static final int VENDOR_LABEL = 19;
	private static final int VENDOR_MAD = 20;
	private static final int VENDOR_NDS = 21;
	private static final int VENDOR_UNKNOWN = 22;
	private static final int NAMING_CONTEXT_TITLE = 23;
	private static final int NAMING_CONTEXT_LABEL = 24;
	private static final int GROUPING_TITLE = 25;
	private static final int GROUP_TYPE_LABEL = 26;
	private static final int GROUP_OU = 27;
	private static final int GROUP_DEPARTMENT = 28;
	private static final int GROUP_PERMISSION = 29;
	private static final int SELECT_GROUPS_TITLE = 30;
	private static final int USER_GROUPS_LABEL = 31;
	private static final int UNGROUPED_SPACER = 32;
	private static final int UNGROUPED_TEXT = 33;
	private static final int SCREEN_COUNT = 34;

	/**
	 * Per-request output. The show method chosen by renderPage fills bodyBuffer and scriptBuffer,
	 * and getContent places them in the page.
	 */
	private StringBuffer scriptBuffer = null;
	private StringBuffer hiddenFieldsBuffer = null;
	private StringBuffer bodyBuffer = null;
	/**
	 * Footer switches set by every show method. showFooterLinks adds Back, showNavButtons adds
	 * Next, showFooterAction adds Finish and showPopupButton adds Close.
	 */
	private boolean showNavButtons = true;
	/**
	 * Set by showTestResults when the connection or the login failed, and cleared at the start of
	 * each renderPage. While true, getContent builds Next with STATE_TEST_RESULTS instead of the
	 * context state.
	 */
	private boolean testFailed = false;
	private boolean showFooterLinks = false;
	private boolean showFooterAction = false;
	private boolean showPopupButton = false;
	private int currentPage = STATE_SELECT;
	private String buttonLabel = "";
	private String onloadScript = null;
	private String errorMessage = null;
	/**
	 * Shared by all instances. It is filled only by the first instance built with a
	 * WebApplication, while the field is still null.
	 */
	public static PropertyTable screenStrings = null;

	public browserActiveDirectory()
	{
		super();
	}

	/**
	 * Builds the widgets and an empty hidden-field buffer for one request. It also sets up the
	 * shared string table on first use.
	 */
	public browserActiveDirectory(WebApplication context)
	{
		super.context = context;
		// Only the first construction builds the table; later instances reuse it as it is.
		if ( screenStrings == null )
		{
			screenStrings = new PropertyTable();
			applyPosition( screenStrings, SCREEN_COUNT, SCREEN_TITLE );
			// Runs after applyPosition, because initScreenText sizes the table from
			// super.endPosition.
			initScreenText();
		}
		initComponents();
		hiddenFieldsBuffer = new StringBuffer();
	}

	/**
	 * Gives every row in screenStrings a built-in English default and a property key.
	 * fillFromProperties runs last, only after each row has both, and loads values from the
	 * "webServerBrowserScreens" properties.
	 */
	private void initScreenText()
	{
		screenStrings.setPropertiesPath( "webServerBrowserScreens" );
		screenStrings.allocateRows( super.endPosition );

		screenStrings.setDefault( SCREEN_TITLE, "Setup - Active Directory" );
		screenStrings.setKey( SCREEN_TITLE, "setup.ad.title" );
		screenStrings.setDefault( SCREEN_SELECT_PROMPT, "Create or Modify Active Directory Configuration" );
		screenStrings.setKey( SCREEN_SELECT_PROMPT, "advancedsettings.gai.import.ad.selection.label" );
		screenStrings.setDefault( SELECT_CONFIG_LABEL, "Select Configuration:" );
		screenStrings.setKey( SELECT_CONFIG_LABEL, "logfiles.setup.selection.label" );
		screenStrings.setDefault( DIRECTORY_SETUP_SECTION, "Directory Setup" );
		screenStrings.setKey( DIRECTORY_SETUP_SECTION, "advancedsettings.gai.import.ldap.ldapsetup.section" );
		screenStrings.setDefault( SERVER_URL_LABEL, "Directory Server:" );
		screenStrings.setKey( SERVER_URL_LABEL, "advancedsettings.gai.import.ldap.ldapsetup.ldapserverurl.label" );
		screenStrings.setDefault( AUTH_TYPE_LABEL, "Authentication Type:" );
		screenStrings.setKey( AUTH_TYPE_LABEL, "advancedsettings.gai.import.ldap.ldapsetup.authenticationtype.label" );
		screenStrings.setDefault( AUTH_DIGEST_VALUE, "DIGEST-MD5" );
		screenStrings.setKey( AUTH_DIGEST_VALUE, "advancedsettings.gai.import.ldap.ldapsetup.authenticationtype.data" );
		screenStrings.setDefault( LOGIN_DN_LABEL, "Login Distinguished Name:" );
		screenStrings.setKey( LOGIN_DN_LABEL, "advancedsettings.gai.import.ldap.ldapsetup.logindistinguishedname.label" );
		screenStrings.setDefault( PASSWORD_LABEL, "Password:" );
		screenStrings.setKey( PASSWORD_LABEL, "advancedsettings.gai.import.ldap.ldapsetup.password.label" );
		screenStrings.setDefault( TEST_LABEL, "Test These Settings:" );
		screenStrings.setKey( TEST_LABEL, "advancedsettings.gai.import.ldap.ldapsetup.test.label" );
		screenStrings.setDefault( PORT_LABEL, "Port:" );
		screenStrings.setKey( PORT_LABEL, "advancedsettings.gai.import.ldap.ldapsetup.ldapserverport.label" );
		screenStrings.setDefault( TEST_RESULTS_SECTION, "LDAP Test Results" );
		screenStrings.setKey( TEST_RESULTS_SECTION, "advancedsettings.gai.import.ldap.test.section" );
		screenStrings.setDefault( CONNECTION_STATUS_LABEL, "Connection Status:" );
		screenStrings.setKey( CONNECTION_STATUS_LABEL, "advancedsettings.gai.import.ldap.test.connectionstatus.label" );
		screenStrings.setDefault( CONNECTED_MESSAGE, "Connected to Server: \"{0}\" on Port: \"{1}\"" );
		screenStrings.setKey( CONNECTED_MESSAGE, "advancedsettings.gai.import.ldap.test.connectionstatus.connected.data" );
		screenStrings.setDefault( NOT_CONNECTED_MESSAGE, "Unable to Connect to Server: \"{0}\" on Port: \"{1}\"" );
		screenStrings.setKey( NOT_CONNECTED_MESSAGE, "advancedsettings.gai.import.ldap.test.connectionstatus.notconnected.data" );
		screenStrings.setDefault( AUTH_STATUS_LABEL, "Authentication Status:" );
		screenStrings.setKey( AUTH_STATUS_LABEL, "advancedsettings.gai.import.ldap.test.authenticationstatus.label" );
		screenStrings.setDefault( AUTHENTICATED_MESSAGE, "Authenticated with Login: \"{0}\"" );
		screenStrings.setKey( AUTHENTICATED_MESSAGE, "advancedsettings.gai.import.ldap.test.authenticationstatus.authenticated.data" );
		screenStrings.setDefault( NOT_AUTHENTICATED_MESSAGE, "Unable to Authenticate with Login: \"{0}\"" );
		screenStrings.setKey( NOT_AUTHENTICATED_MESSAGE, "advancedsettings.gai.import.ldap.test.authenticationstatus.notauthenticated.data" );
		screenStrings.setDefault( USERS_FOUND_LABEL, "Users Found:" );
		screenStrings.setKey( USERS_FOUND_LABEL, "advancedsettings.gai.import.ldap.test.entrystatus.label" );
		screenStrings.setDefault( VENDOR_LABEL, "LDAP Server Vendor:" );
		screenStrings.setKey( VENDOR_LABEL, "advancedsettings.gai.import.ldap.test.vendor.label" );
		screenStrings.setDefault( VENDOR_MAD, "Microsoft Active Directory" );
		screenStrings.setKey( VENDOR_MAD, "advancedsettings.gai.import.ldap.test.vendor.mad.data" );
		screenStrings.setDefault( VENDOR_NDS, "Netscape Directory Server" );
		screenStrings.setKey( VENDOR_NDS, "advancedsettings.gai.import.ldap.test.vendor.nds.data" );
		screenStrings.setDefault( VENDOR_UNKNOWN, "Unknown" );
		screenStrings.setKey( VENDOR_UNKNOWN, "advancedsettings.gai.import.ldap.test.vendor.unk.data" );
		screenStrings.setDefault( NAMING_CONTEXT_TITLE, "Select Naming Context:" );
		screenStrings.setKey( NAMING_CONTEXT_TITLE, "advancedsettings.gai.import.ldap.wizard.namingcontexts.title" );
		screenStrings.setDefault( NAMING_CONTEXT_LABEL, "Valid Naming Contexts" );
		screenStrings.setKey( NAMING_CONTEXT_LABEL, "advancedsettings.gai.import.ldap.wizard.namingcontexts.label" );
		screenStrings.setDefault( GROUPING_TITLE, "Type of Grouping" );
		screenStrings.setKey( GROUPING_TITLE, "advancedsettings.gai.import.ldap.wizard.screen2.groupby.title" );
		screenStrings.setDefault( GROUP_TYPE_LABEL, "Group Type:" );
		screenStrings.setKey( GROUP_TYPE_LABEL, "advancedsettings.gai.import.ldap.ldapadvanced.groupby.label" );
		screenStrings.setDefault( GROUP_OU, "OU" );
		screenStrings.setKey( GROUP_OU, "advancedsettings.gai.import.ldap.ldapadvanced.groupby.ou.label" );
		screenStrings.setDefault( GROUP_DEPARTMENT, "Department" );
		screenStrings.setKey( GROUP_DEPARTMENT, "advancedsettings.gai.import.ldap.ldapadvanced.groupby.department.label" );
		screenStrings.setDefault( GROUP_PERMISSION, "Permission Group" );
		screenStrings.setKey( GROUP_PERMISSION, "advancedsettings.gai.import.ldap.ldapadvanced.groupby.permgroup.label" );
		screenStrings.setDefault( SELECT_GROUPS_TITLE, "Select Groups" );
		screenStrings.setKey( SELECT_GROUPS_TITLE, "advancedsettings.gai.import.ldap.wizard.screen3.uesgroups.title" );
		screenStrings.setDefault( USER_GROUPS_LABEL, "User Groups:" );
		screenStrings.setKey( USER_GROUPS_LABEL, "advancedsettings.gai.import.ldap.ldapadvanced.usegroups.label" );
		// An HTML non-breaking space, used as the empty label cell beside the checkboxes on the
		// group selection screen.
		screenStrings.setDefault( UNGROUPED_SPACER, "&nbsp;" );
		screenStrings.setKey( UNGROUPED_SPACER, "advancedsettings.gai.import.ldap.wizard.screen3.ungrouped.label" );
		screenStrings.setDefault( UNGROUPED_TEXT, "Place all IDs from unhighlighted groups into \"Ungrouped IDs\"" );
		screenStrings.setKey( UNGROUPED_TEXT, "advancedsettings.gai.import.ldap.wizard.screen3.ungrouped.data" );
		screenStrings.fillFromProperties();
	}

	/**
	 * Puts one widget into each inherited slot. The slot names do not match the widget types,
	 * which matters when reading the show methods. helper is Next, wrapper is Back, tagBuilder is
	 * Finish and fieldGroup is Close. dateField shows success messages, counter shows errors,
	 * timeField shows warnings, selector shows plain data and solutionBlock is the password field.
	 */
	private void initComponents()
	{
		super.page = new wfwPage();
		super.view = new ErrorPopup();
		super.header = new DivUpdateBody();
		super.form = new wfwForm();
		super.section = new wfwSection();
		super.pulldown = new wfwPulldown();
		super.hidden = new wfwHidden();
		super.elementBase = new SubmitButton();
		super.helper = new NextButton();
		super.wrapper = new BackButton();
		super.tagBuilder = new FinishButton();
		super.button = new wfwButton();
		super.selector = new DataLabel();
		super.dateField = new OkMessageLabel();
		super.timeField = new WarningMessageLabel();
		super.counter = new ErrorMessageLabel();
		super.linkBuilder = new BrowseButton();
		super.textEntry = new wfwTextEntry();
		super.radio = new wfwRadio();
		super.checkbox = new wfwCheckbox();
		super.fieldGroup = new CloseButton();
		super.solutionBlock = new PasswordField();
		super.listbox = new wfwListbox();

		// Next, Back and Finish reset the form target to '_self' before posting, so the next step
		// loads in the current window.
		super.helper.configure( "javascript:document.forms[0].target='_self';" );
		super.wrapper.configure( "javascript:document.forms[0].target='_self';" );
		super.tagBuilder.configure( "javascript:document.forms[0].target='_self';" );
		super.fieldGroup.set();
	}

	@Override
	public void initialize() throws Exception
	{
		// The first argument is the fallback, so a missing or non-numeric currentPage restarts the
		// wizard at the select step.
		currentPage = DateFormatter2.parseInt( STATE_SELECT, super.context.cgiParser.getParameter( "currentPage" ) );
		// The button widget supplies the parameter name; its value is the label of the button that
		// was pressed, such as "back" or "yes".
		buttonLabel = super.context.cgiParser.getParameter( super.button.buttonPressedLabelGet() );

		// currentPage now names the page the user just submitted. Each branch applies that page's
		// input and picks the page to render next.
		if ( currentPage == STATE_SELECT )
		{
			adConfigurationData adconf;
			String value = super.context.cgiParser.getParameter( "selection" );
			// A fresh object is used for a new configuration; an existing one is taken from the
			// live adManager map by alias.
			if ( value.equals( NEW_CONFIG_OPTION ) )
			{
				adconf = new adConfigurationData();
			}
			else
			{
				adconf = adManager.getInstance().configsGet().get( value );
				// An alias no longer in the map is treated like a new configuration rather than
				// failing.
				if ( adconf == null )
				{
					adconf = new adConfigurationData();
				}
			}

			// The object is stored even when Delete was pressed, so the confirm page can show its
			// alias and the Yes branch knows what to remove.
			super.context.threadData.getSession().setAttribute( SESSION_KEY_ADCONF, adconf );

			if ( super.context.cgiParser.getParameter( "Delete" ).equalsIgnoreCase( "delete" ) )
			{
				currentPage = STATE_DELETE_CONFIRM;
			}
			else
			{
				currentPage = STATE_SETTINGS;
			}

		}
		else if ( currentPage == STATE_SETTINGS )
		{
			// Going back keeps the session object, so the select screen preselects the same alias.
			if ( buttonLabel.equalsIgnoreCase( "back" ) )
			{
				currentPage = STATE_SELECT;
			}
			else
			{
				adConfigurationData adconf = (adConfigurationData) super.context.threadData.getSession().getAttribute( SESSION_KEY_ADCONF );

				// A missing session object sends the user back to the select step instead of
				// running the settings update.
				if ( adconf != null )
				{
					String server = super.context.cgiParser.getLdapServerUrlValue();
					String port = super.context.cgiParser.getPortValue();
					String login = super.context.cgiParser.getLoginName();
					String password = super.context.cgiParser.getPasswordValue();

					// A field equal to EMPTY_FIELD leaves the stored value unchanged. The password
					// box is always rendered with EMPTY_FIELD, so leaving it blank while editing
					// keeps the saved password.
					if ( !server.equals( BrowserCgiData.EMPTY_FIELD ) )
					{
						adconf.serverNameSet( server );
					}
					if ( !login.equals( BrowserCgiData.EMPTY_FIELD ) )
					{
						adconf.loginSet( login );
					}
					if ( !password.equals( BrowserCgiData.EMPTY_FIELD ) )
					{
						adconf.passwordSet( password );
					}
					if ( !port.equals( BrowserCgiData.EMPTY_FIELD ) )
					{
						// A port that doesn't parse falls back to 389. For example, "abc" is
						// stored as 389 while "636" is kept. A literal "-1" also matches the
						// fallback and becomes 389.
						if ( DateFormatter2.parseInt( -1, port ) == -1 )
						{
							port = "389";
						}
						adconf.portSet( port );
					}
					// The settings page always moves on to the test results page, whatever the
					// values were.
					currentPage = STATE_TEST_RESULTS;
				}
				else
				{
					currentPage = STATE_SELECT;
				}
			}
		}
		else if ( currentPage == STATE_TEST_RESULTS )
		{
			if ( buttonLabel.equalsIgnoreCase( "back" ) )
			{
				currentPage = STATE_SETTINGS;
			}
			else
			{
				// Any button other than back moves forward, even when the test failed.
				currentPage = STATE_NAMING_CONTEXT;
			}
		}
		else if ( currentPage == STATE_NAMING_CONTEXT )
		{
			if ( buttonLabel.equalsIgnoreCase( "back" ) )
			{
				// Back from the naming context page returns to the settings form, not to the test
				// results.
				currentPage = STATE_SETTINGS;
			}
			else
			{
				adConfigurationData adconf = (adConfigurationData) super.context.threadData.getSession().getAttribute( SESSION_KEY_ADCONF );
				// Reads the chosen context from the pulldown field that showNamingContexts
				// renders.
				adconf.namingContextSet( super.context.cgiParser.getParameter( super.context.cgiParser.getNamingContextField() ) );
				currentPage = STATE_GROUPING;
			}
		}
		else if ( currentPage == STATE_GROUPING )
		{
			if ( buttonLabel.equalsIgnoreCase( "back" ) )
			{
				currentPage = STATE_NAMING_CONTEXT;
			}
			else
			{
				adConfigurationData adconf = (adConfigurationData) super.context.threadData.getSession().getAttribute( SESSION_KEY_ADCONF );
				// An unparsable choice defaults to 1 (OU). Choice 0 means no grouping and skips
				// the group selection page entirely.
				adconf.groupingSet( DateFormatter2.parseInt( 1, super.context.cgiParser.getGroupingValue() ) );
				if ( adconf.groupingGet() == 0 )
				{
					currentPage = STATE_ALIAS;
				}
				else
				{
					currentPage = STATE_GROUP_SELECT;
				}
			}
		}
		else if ( currentPage == STATE_GROUP_SELECT )
		{
			if ( buttonLabel.equalsIgnoreCase( "back" ) )
			{
				currentPage = STATE_GROUPING;
			}
			else
			{
				adConfigurationData adconf = (adConfigurationData) super.context.threadData.getSession().getAttribute( SESSION_KEY_ADCONF );
				// The selected groups are rebuilt from scratch on every post, so groups the user
				// deselected disappear.
				adconf.useGroupsClear();
				// The listbox value is split on newlines, one group path per token.
				// StringTokenizer drops empty tokens, and tokens equal to EMPTY_FIELD are skipped
				// too.
				StringTokenizer token = new StringTokenizer( super.context.cgiParser.getUseGroupsValue(), "\n" );
				String selected;
				while ( token.hasMoreTokens() )
				{
					selected = token.nextToken();
					if ( !selected.equals( BrowserCgiData.EMPTY_FIELD ) )
					{
						adconf.useGroupsAdd( selected );
					}
				}
				String value = "";
				value = super.context.cgiParser.getUngroupedValue();
				// Each flag is true whenever its posted value differs from EMPTY_FIELD.
				adconf.useUngroupedSet( !value.equals( BrowserCgiData.EMPTY_FIELD ) );
				value = super.context.cgiParser.getParameter( "usepolicynameresolution" );
				adconf.usePolicyNameResolutionSet( !value.equals( BrowserCgiData.EMPTY_FIELD ) );
				currentPage = STATE_ALIAS;
			}
		}
		else if ( currentPage == STATE_ALIAS )
		{
			// Back mirrors the forward route: with grouping 0 the group selection page was
			// skipped, so it is skipped again here.
			if ( buttonLabel.equalsIgnoreCase( "back" ) )
			{
				adConfigurationData adconf = (adConfigurationData) super.context.threadData.getSession().getAttribute( SESSION_KEY_ADCONF );
				if ( adconf.groupingGet() == 0 )
				{
					currentPage = STATE_GROUPING;
				}
				else
				{
					currentPage = STATE_GROUP_SELECT;
				}
			}
			else
			{
				adConfigurationData adconf = (adConfigurationData) super.context.threadData.getSession().getAttribute( SESSION_KEY_ADCONF );
				if ( super.context.cgiParser.getParameter( "alias" ).equals( DEFAULT_ALIAS ) )
				{
					errorMessage = DEFAULT_ALIAS;
					currentPage = STATE_ERROR;
				}
				else if ( adManager.getInstance().configsGet().containsKey( super.context.cgiParser.getParameter( "alias" ) )
						&& adManager.getInstance().configsGet().get( super.context.cgiParser.getParameter( "alias" ) ) != adconf )
				{
					errorMessage = "Alias Already Exists";
					currentPage = STATE_ERROR;
				}
				else
				{
					// The entry under the old alias is removed first, so a rename leaves no stale
					// copy. A new configuration has a null alias here and skips this step.
					if ( adconf.aliasGet() != null )
					{
						adManager.getInstance().configsGet().remove( adconf.aliasGet() );
					}

					adconf.aliasSet( super.context.cgiParser.getParameter( "alias" ) );
					adManager.getInstance().addConfig( adconf );
					// putConfiguration follows addConfig so the persisted set includes the new or
					// renamed entry.
					adManager.getInstance().putConfiguration();
					// Clearing the session makes the next visit to the select step start from a
					// fresh object.
					super.context.threadData.getSession().removeAttribute( SESSION_KEY_ADCONF );
					currentPage = STATE_SAVED;
				}
			}
		}
		else if ( currentPage == STATE_ERROR )
		{
			// Any post from the error page returns to the alias form, keeping the session object
			// so the user can try another name.
			currentPage = STATE_ALIAS;
		}
		else if ( currentPage == STATE_DELETE_CONFIRM )
		{
			// Only Yes deletes. Any other button leaves currentPage at STATE_DELETE_CONFIRM, so
			// the confirmation page is shown again.
			if ( buttonLabel.equalsIgnoreCase( "yes" ) )
			{
				adConfigurationData adconf = (adConfigurationData) super.context.threadData.getSession().getAttribute( SESSION_KEY_ADCONF );
				adManager.getInstance().configsGet().remove( adconf.aliasGet() );
				adManager.getInstance().putConfiguration();
				super.context.threadData.getSession().removeAttribute( SESSION_KEY_ADCONF );
				currentPage = STATE_DELETED;
			}
		}
	}

	/**
	 * Resets testFailed, then lets exactly one show method build the body for currentPage. Finally
	 * it records currentPage in the hidden fields, so the next post names this page to initialize.
	 */
	private void renderPage()
	{
		testFailed = false;

		switch ( currentPage )
		{
			case STATE_DELETE_CONFIRM:
				showDeleteConfirm();
				break;
			case STATE_DELETED:
				showDeleteDone();
				break;
			case STATE_ERROR:
				showError();
				break;
			case STATE_SELECT:
				showSelectScreen();
				break;
			case STATE_SETTINGS:
				showDirectoryForm();
				break;
			case STATE_TEST_RESULTS:
				showTestResults();
				break;
			case STATE_NAMING_CONTEXT:
				showNamingContexts();
				break;
			case STATE_GROUPING:
				showGroupingChoice();
				break;
			case STATE_GROUP_SELECT:
				showGroupSelection();
				break;
			case STATE_ALIAS:
				showAliasForm();
				break;
			case STATE_SAVED:
				showSaved();
				break;
			default:
				showSelectScreen();
				// An unknown state shows the select screen and is corrected, so that the hidden
				// field posts a valid value.
				currentPage = STATE_SELECT;
				break;
		}
		super.hidden.set( "currentPage", "" + currentPage );
		hiddenFieldsBuffer.append( super.hidden.build() );
	}

	/**
	 * Builds the configuration pulldown with a Delete button. The entry preselected is the session
	 * object's alias, or the new-configuration option when the object is new or missing.
	 */
	private void showSelectScreen()
	{
		bodyBuffer = new StringBuffer();
		adConfigurationData adconf = (adConfigurationData) super.context.threadData.getSession().getAttribute( SESSION_KEY_ADCONF );
		if ( adconf == null )
		{
			adconf = new adConfigurationData();
		}
		showNavButtons = true;
		showFooterLinks = false;
		showFooterAction = false;
		showPopupButton = false;
		int line = 2;

		DeleteButton delete = new DeleteButton();
		// The Delete button uses its own popup onclick handler.
		delete.configure( delete.onclickPopupGet() );

		// Client script, run on each pulldown change, that disables Delete while the
		// new-configuration option is selected, since there is nothing to delete.
		scriptBuffer = new StringBuffer();
		scriptBuffer.append( "\n<SCRIPT LANGUAGE=\"JavaScript1.2\">\n" );
		scriptBuffer.append( "function updateDeleteButton()\n{\n" );
		scriptBuffer.append( "\tif ( document.forms[0].selection.value == \"" );
		scriptBuffer.append( NEW_CONFIG_OPTION );
		scriptBuffer.append( "\")\n" );
		scriptBuffer.append( "\t\tdocument.forms[0].Delete.disabled=true;\n" );
		scriptBuffer.append( "\telse\n" );
		scriptBuffer.append( "\t\tdocument.forms[0].Delete.disabled=false;\n\n" );
		scriptBuffer.append( "\treturn false;\n}" );
		scriptBuffer.append( "\n</SCRIPT>" );

		super.pulldown.set( "selection", "form1", "updateDeleteButton();" );
		super.pulldown.add( NEW_CONFIG_OPTION, NEW_CONFIG_OPTION );
		// Adds one entry per stored configuration, using the alias as both value and label, after
		// the fixed new-configuration entry.
		for ( Iterator entries = adManager.getInstance().configsGet().values().iterator(); entries.hasNext(); )
		{
			adConfigurationData entry = (adConfigurationData) entries.next();
			super.pulldown.add( entry.aliasGet(), entry.aliasGet() );
		}
		super.pulldown.defaultSelectionSet( adconf.aliasGet() == null ? NEW_CONFIG_OPTION : adconf.aliasGet() );
		super.section.set( screenStrings.getValue( SCREEN_SELECT_PROMPT ) );
		super.section.add( screenStrings.getValue( SELECT_CONFIG_LABEL ), super.pulldown.build( super.context.getState() ) );
		super.section.add( "Option:", delete.build( line ) );
		bodyBuffer.append( super.section.build() );

	}

	/**
	 * Shows the warning text and an agreement checkbox. The generated script scans the
	 * Button_Pressed elements for the one valued "Yes" and enables it only while the checkbox is
	 * ticked. getContent adds the No and Yes buttons for this state.
	 */
	private void showDeleteConfirm()
	{
		bodyBuffer = new StringBuffer();
		adConfigurationData adconf = (adConfigurationData) super.context.threadData.getSession().getAttribute( SESSION_KEY_ADCONF );
		showNavButtons = false;
		showFooterLinks = false;
		showFooterAction = false;
		showPopupButton = false;

		scriptBuffer = new StringBuffer();
		scriptBuffer.append( "\n<SCRIPT LANGUAGE=\"JavaScript1.2\">\n" );
		scriptBuffer.append( "function updateYesButton()\n{\n" );
		scriptBuffer.append( "\tfor( var i=0;i<document.forms[0].Button_Pressed.length;i++)\n\t{\n\t\t" );
		scriptBuffer.append( "if(document.forms[0].Button_Pressed[i].value == \"Yes\" )\n\t\t{\n" );
		scriptBuffer.append( "\t\t\tif ( document.forms[0].agreement.checked )\n" );
		scriptBuffer.append( "\t\t\t\tdocument.forms[0].Button_Pressed[i].disabled=false;\n" );
		scriptBuffer.append( "\t\t\telse\n" );
		scriptBuffer.append( "\t\t\t\tdocument.forms[0].Button_Pressed[i].disabled=true;\n\t\t}\n\t}\n}" );
		scriptBuffer.append( "\n</SCRIPT>" );

		super.cellBuilder = new YesButton();
		super.cellBuilder.configure( "" );

		super.rowBuilder = new NoButton();
		// No just closes the popup window, so nothing is posted and nothing is deleted.
		super.rowBuilder.configure( "javascript:window.close();" );

		super.section.set( "Delete confirmation" );
		super.timeField.configure( "You are about to delete \"" + adconf.aliasGet() + "\". Are you sure you want to delete this Active Directory configuration?" );
		super.section.add( "TOP", "1", super.section.spaceCharGet(), "TOP", "99", super.timeField.buildLabelHtml() );
		super.checkbox.set( "agreement", "form1" );
		super.checkbox.add( AGREEMENT_TEXT, AGREEMENT_TEXT );
		super.checkbox.onclickSet( " onclick=\"updateYesButton();\"" );
		super.section.add( "TOP", "1", super.section.spaceCharGet(), "TOP", "99", super.checkbox.build() );
		bodyBuffer.append( super.section.build() );
	}

	/**
	 * Shown in the popup after removal. The onload script reloads the opener window at the setup
	 * index, so its list no longer offers the deleted alias.
	 */
	private void showDeleteDone()
	{
		bodyBuffer = new StringBuffer();
		showNavButtons = false;
		showFooterLinks = false;
		showFooterAction = false;
		showPopupButton = true;
		onloadScript = "window.opener.location.replace('/setup/activedirectory/index.html');";

		super.section.set( "Delete confirmation" );
		super.selector.configure( "You have successfully deleted the Active Directory configuration that you selected." );
		super.section.add( "TOP", "1", super.section.spaceCharGet(), "TOP", "99", super.selector.buildLabelHtml() );
		bodyBuffer.append( super.section.build() );
	}

	/**
	 * Prefills the server and login DN from the session object. The password is always shown
	 * blank, and the port travels as a hidden field, so it can't be edited here; initialize still
	 * checks it on submit.
	 */
	private void showDirectoryForm()
	{
		bodyBuffer = new StringBuffer();
		adConfigurationData adconf = (adConfigurationData) super.context.threadData.getSession().getAttribute( SESSION_KEY_ADCONF );
		showNavButtons = true;
		showFooterLinks = true;
		showFooterAction = false;
		showPopupButton = false;

		super.section.set( screenStrings.getValue( DIRECTORY_SETUP_SECTION ) );
		super.textEntry.set( super.context.cgiParser.getServerNameField(), "30", "form1", adconf.serverNameGet() );
		super.section.add( screenStrings.getValue( SERVER_URL_LABEL ), super.textEntry.build() );
		super.section.add( super.hidden.build() );
		super.textEntry.set( super.context.cgiParser.getLoginField(), "50", "form1", adconf.loginGet() );
		super.section.add( screenStrings.getValue( LOGIN_DN_LABEL ), super.textEntry.build() );
		super.solutionBlock.set( super.context.cgiParser.getPassword(), "12", "form1", BrowserCgiData.EMPTY_FIELD );
		super.section.add( screenStrings.getValue( PASSWORD_LABEL ), super.solutionBlock.build( 9 ) );
		super.hidden.set( super.context.cgiParser.getPortField(), "" + adconf.portGet() );
		super.section.add( super.hidden.build() );
		bodyBuffer.append( super.section.build() );
	}

	/**
	 * Runs a live connection test and shows one status line for the connection and one for the
	 * login. Success lines use the OK label and failure lines use the error label.
	 */
	private void showTestResults()
	{
		bodyBuffer = new StringBuffer();
		adConfigurationData adconf = (adConfigurationData) super.context.threadData.getSession().getAttribute( SESSION_KEY_ADCONF );
		String connection = "not connected";
		String login = "not authenticated";
		showNavButtons = true;
		showFooterLinks = true;
		showFooterAction = false;
		showPopupButton = false;

		// bit 0x01: server reachable, bit 0x02: login accepted
		int bitmask = ActiveDirectoryLookup.testConnection( adconf );
		if ( ( bitmask & 0x01 ) == 0x01 )
		{
			connection = "connected";
		}
		else
		{
			connection = "not connected";
		}
		if ( ( bitmask & 0x02 ) == 0x02 )
		{
			login = "authenticated";
		}
		else
		{
			login = "not authenticated";
		}
		// Anything short of both bits marks the test as failed. For example, a result of 1 means
		// the server was reached but the login was refused, giving "connected", "not
		// authenticated" and testFailed true.
		if ( bitmask != 0x03 )
		{
			testFailed = true;
		}

		super.section.set( screenStrings.getValue( TEST_RESULTS_SECTION ) );

		if ( connection == null || connection.equals( "not connected" ) )
		{
			// Server and port fill the {0} and {1} placeholders of the message text.
			Object[] fillers = new Object[]{ adconf.serverNameGet(), "" + adconf.portGet() };
			super.counter.configure( utilProperties.format( screenStrings.getValue( NOT_CONNECTED_MESSAGE ), fillers ) );
			super.section.add( "TOP", screenStrings.getValue( CONNECTION_STATUS_LABEL ), "TOP", super.counter.buildLabelHtml() );
		}
		else if ( connection.equals( "connected" ) )
		{
			Object[] fillers = new Object[]{ adconf.serverNameGet(), "" + adconf.portGet() };
			super.dateField.configure( utilProperties.format( screenStrings.getValue( CONNECTED_MESSAGE ), fillers ) );
			super.section.add( "TOP", screenStrings.getValue( CONNECTION_STATUS_LABEL ), "TOP", super.dateField.buildLabelHtml() );
		}
		if ( login == null || login.equals( "not authenticated" ) )
		{
			Object[] fillers = new Object[]{ adconf.loginGet() };
			super.counter.configure( utilProperties.format( screenStrings.getValue( NOT_AUTHENTICATED_MESSAGE ), fillers ) );
			super.section.add( "TOP", screenStrings.getValue( AUTH_STATUS_LABEL ), "TOP", super.counter.buildLabelHtml() );
		}
		else if ( login.equals( "authenticated" ) )
		{
			Object[] fillers = new Object[]{ adconf.loginGet() };
			super.dateField.configure( utilProperties.format( screenStrings.getValue( AUTHENTICATED_MESSAGE ), fillers ) );
			super.section.add( "TOP", screenStrings.getValue( AUTH_STATUS_LABEL ), "TOP", super.dateField.buildLabelHtml() );
		}
		bodyBuffer.append( super.section.build() );
	}

	/**
	 * Offers only naming contexts that hold at least one user. When overrideCountGet is true,
	 * counting is skipped and every context is offered. For example, contexts A and B with counts
	 * 0 and 5 yield a pulldown holding only B.
	 */
	private void showNamingContexts()
	{
		bodyBuffer = new StringBuffer();
		adConfigurationData adconf = (adConfigurationData) super.context.threadData.getSession().getAttribute( SESSION_KEY_ADCONF );
		showNavButtons = true;
		showFooterLinks = true;
		showFooterAction = false;
		showPopupButton = false;

		super.section.set( screenStrings.getValue( NAMING_CONTEXT_TITLE ) );

		super.pulldown.set( super.context.cgiParser.getNamingContextField(), "form1" );
		List contexts = ActiveDirectoryLookup.getNamingContexts( adconf );
		boolean found = false;
		boolean clusterMode = adManager.getInstance().overrideCountGet();
		if ( contexts.size() > 0 )
		{
			for ( Iterator entries = contexts.iterator(); entries.hasNext(); )
			{
				String value = (String) entries.next();
				// Starts at 1 so that, when counting is skipped, every context passes the users >=
				// 1 check.
				int users = 1;
				if ( !clusterMode )
				{
					users = ActiveDirectoryLookup.countUsersInNamingContext( adconf, value );
				}
				if ( logging.getInstance().pdebugReady() )
				{
					logging.getInstance().pdebug( className, "getDataNamingContext", value + " user count -> (" + users + ")" );
				}
				if ( users >= 1 )
				{
					found = true;
					super.pulldown.add( value, value );
				}
			}
			// Preselects the stored context so returning to this page keeps the previous choice.
			super.pulldown.defaultSelectionSet( adconf.namingContextGet() );
			super.section.add( "TOP", screenStrings.getValue( NAMING_CONTEXT_LABEL ), "TOP", super.pulldown.build() );
		}
		else 
		{
			super.counter.configure( "Unable to retrieve Naming Contexts from Directory Server." );
			super.section.add( "TOP", screenStrings.getValue( NAMING_CONTEXT_LABEL ), "TOP", super.counter.buildLabelHtml() );
		}
		// Also runs after the retrieval failure message, so an empty lookup shows both messages.
		// When every context counts zero, this message appears under an empty pulldown.
		if ( found == false )
		{
			super.counter.configure( "No Valid Naming Contexts were found." );
			super.section.add( "TOP", screenStrings.getValue( NAMING_CONTEXT_LABEL ), "TOP", super.counter.buildLabelHtml() );
		}
		bodyBuffer.append( super.section.build() );
	}

	/**
	 * The radio values 1, 2, 3 and 0 are the numbers initialize parses into groupingSet. 0 skips
	 * group selection, and 3 is the value that can unlock the policy-name option on the next page.
	 */
	private void showGroupingChoice()
	{
		bodyBuffer = new StringBuffer();
		adConfigurationData adconf = (adConfigurationData) super.context.threadData.getSession().getAttribute( SESSION_KEY_ADCONF );
		showNavButtons = true;
		showFooterLinks = true;
		showFooterAction = false;
		showPopupButton = false;

		super.section.set( screenStrings.getValue( GROUPING_TITLE ) );
		super.radio.set( super.context.cgiParser.getGroupingField() );
		super.radio.add( "1", screenStrings.getValue( GROUP_OU ) );
		super.radio.add( "2", screenStrings.getValue( GROUP_DEPARTMENT ) );
		super.radio.add( "3", screenStrings.getValue( GROUP_PERMISSION ) );
		super.radio.add( "0", "No Grouping" );
		super.radio.defaultSelectionSet( "" + adconf.groupingGet() );
		super.section.add( screenStrings.getValue( GROUP_TYPE_LABEL ), super.radio.build() );
		bodyBuffer.append( super.section.build() );
	}

	/**
	 * Lists the available groups as an indented multi-select tree and preselects the stored
	 * groups. It then adds the ungrouped-IDs checkbox and, when licensed and grouping is 3, the
	 * policy-name checkbox.
	 */
	private void showGroupSelection()
	{
		bodyBuffer = new StringBuffer();
		adConfigurationData adconf = (adConfigurationData) super.context.threadData.getSession().getAttribute( SESSION_KEY_ADCONF );
		showNavButtons = true;
		showFooterLinks = true;
		showFooterAction = false;
		showPopupButton = false;

		super.section.set( screenStrings.getValue( SELECT_GROUPS_TITLE ) );
		String grouping = adconf.groupingStringGet();
		super.listbox.set( super.context.cgiParser.getUseGroupsField(), 10, false );

		List groups = null;
		StringTokenizer token = null;
		String singlePath = "";
		String actualValue = "";
		String finalPath = "";
		String finalDisplayValue = "";
		StringBuffer groupUseValue = null;
		StringBuffer groupDisplayValue = null;
		Map used = null;
		Set displays = null;

		// "ou" and "department" pick their own lookups; any other grouping string uses group
		// paths.
		if ( grouping.toLowerCase().equals( "ou" ) )
		{
			groups = ActiveDirectoryLookup.getOuList( adconf );
		}
		else if ( grouping.toLowerCase().equals( "department" ) )
		{
			groups = ActiveDirectoryLookup.getDepartmentList( adconf );
		}
		else
		{
			groups = ActiveDirectoryLookup.getGroupPaths( adconf );
		}

		if ( groups != null && groups.size() > 0 )
		{
			Collections.sort( groups );
			displays = new HashSet();
			used = new TreeMap();
			// Each backslash-separated path adds one entry for every prefix not seen before. The
			// entry's value is the prefix joined with backslashes, and its label is two
			// non-breaking spaces per level followed by the last segment. For example, Sales\East
			// and Sales\West yield Sales, then Sales\East labelled "&nbsp;&nbsp;East", then
			// Sales\West.
			for ( int index = 0; index < groups.size(); index++ )
			{
				singlePath = ( (String) groups.get( index ) ).toString();
				token = new StringTokenizer( singlePath, "\\" );
				actualValue = "";
				groupUseValue = new StringBuffer();
				groupDisplayValue = new StringBuffer();
				while ( token.hasMoreTokens() )
				{
					finalDisplayValue = token.nextToken();
					if ( groupUseValue.length() > 0 )
					{
						groupUseValue.append( "\\" );
						groupDisplayValue.append( "&nbsp;&nbsp;" );
					}
					else
					{
						//take top level key
						actualValue = finalDisplayValue;
					}
					groupUseValue.append( finalDisplayValue );
					finalPath = groupDisplayValue.toString() + finalDisplayValue;
				
					if ( !displays.contains( groupUseValue.toString() ) )
					{
						displays.add( groupUseValue.toString() );
						// The TreeMap key starts with the top-level segment and STX, so a whole
						// subtree stays together in key order. A parent sorts before its children
						// because it is a prefix of their keys.
						used.put( actualValue + StringUtil.STX_STRING + groupUseValue.toString(), groupUseValue.toString() + StringUtil.STX_STRING + finalPath );
					}

				}
			}
			displays.clear();

			for ( Iterator mapped = used.values().iterator(); mapped.hasNext(); )
			{
				String value = mapped.next().toString();
				// Splits the stored string back into listbox value and label.
				String[] set = value.split( StringUtil.STX_STRING );
				super.listbox.add( set[ 0 ], set[ 1 ] );
			}

			super.listbox.multipleSet();
			for ( Iterator entries = adconf.useGroupsIterator(); entries.hasNext(); )
			{
				String entry = (String) entries.next();
				super.listbox.defaultSelectionAdd( entry );
			}

			super.section.add( "TOP", screenStrings.getValue( USER_GROUPS_LABEL ), "TOP", super.listbox.build() );
		}
		else
		{
			// With no groups found, the grouping name is placed in the message and no listbox is
			// rendered.
			super.counter.configure( "No " + grouping + "(s) were found.  All IDs will be in \"Ungrouped IDs\"" );
			super.section.add( "TOP", screenStrings.getValue( USER_GROUPS_LABEL ), "TOP", super.counter.buildLabelHtml() );
		}
		super.section.addSpacer();
		
		super.checkbox.set( super.context.cgiParser.getUngroupedField(), "form1" );			
		super.checkbox.add( CategoryConstants.getEnableLabel(), screenStrings.getValue( UNGROUPED_TEXT ) );
		if ( adconf.useUngroupedGet() )
		{
			super.checkbox.setCheckedBox();
		}
		super.section.add( "TOP", screenStrings.getValue( UNGROUPED_SPACER ), "TOP", super.checkbox.build() );

		// The policy-name checkbox exists only for a licensed product with grouping 3. Otherwise
		// it isn't posted, and initialize sets the flag from whatever the parameter then holds.
		if ( cfsCfgMaster.features.isActiveDirectoryLicensed() && adconf.groupingGet() == 3 )
		{
			super.checkbox.set( "usepolicynameresolution", "form1" );			
			super.checkbox.add( CategoryConstants.getEnableLabel(), "Resolve for policy names" );			
			if ( adconf.usePolicyNameResolutionGet() )
			{
				super.checkbox.setCheckedBox();
			}
			super.section.add( "TOP", screenStrings.getValue( UNGROUPED_SPACER ), "TOP", super.checkbox.build() );
		}
		
		bodyBuffer.append( super.section.build() );
	}

	/**
	 * Shows the alias field with Back and Finish, prefilled with the current alias or the
	 * placeholder. The script clears the placeholder on click (wipeEntry) and restores it when the
	 * field is changed to empty (stuffDefault).
	 */
	private void showAliasForm()
	{
		bodyBuffer = new StringBuffer();
		adConfigurationData adconf = (adConfigurationData) super.context.threadData.getSession().getAttribute( SESSION_KEY_ADCONF );
		showNavButtons = false;
		showFooterLinks = true;
		showFooterAction = true;
		showPopupButton = false;

		scriptBuffer = new StringBuffer();
		scriptBuffer.append( "\n<SCRIPT LANGUAGE=\"JavaScript1.2\">\n" );
		scriptBuffer.append("function stuffDefault( s )\n{\n\tif ( s == \"" );
		scriptBuffer.append( "\")\n\t\tdocument.forms[0].alias.value=\"" );
		scriptBuffer.append( DEFAULT_ALIAS );
		scriptBuffer.append( "\";\n}" );
		scriptBuffer.append( "\n\n" );
		scriptBuffer.append("function wipeEntry( s )\n{\n\tif ( s == \"");
		scriptBuffer.append( DEFAULT_ALIAS );
		scriptBuffer.append( "\")\n\t\tdocument.forms[0].alias.value=\"\";\n}");
		scriptBuffer.append( "\n</SCRIPT>" );

		super.section.set( "Name This Active Directory Configuration" );
		super.textEntry.set( "alias", "40", "form1", adconf.aliasGet() == null ? DEFAULT_ALIAS : adconf.aliasGet() );
		super.textEntry.onclickSet( " onclick=\"wipeEntry ( this.value );\" onchange=\"stuffDefault( this.value );\"" );
		super.section.add( "Name:", super.textEntry.build() );
		bodyBuffer.append( super.section.build() );
	}

	/**
	 * Shows errorMessage, set in initialize when the alias is rejected, with only a Back button.
	 * Posting from here returns to the alias form.
	 */
	private void showError()
	{
		bodyBuffer = new StringBuffer();
		showNavButtons = false;
		showFooterLinks = true;
		showFooterAction = false;
		showPopupButton = false;

		super.section.set( "ERROR" );
		super.counter.configure( errorMessage );
		super.section.add( "TOP", "Message:", "TOP", super.counter.buildLabelHtml() );
		bodyBuffer.append( super.section.build() );
	}

	/**
	 * Shown after a successful save. It offers a Close button and a link back to the setup index.
	 */
	private void showSaved()
	{
		bodyBuffer = new StringBuffer();
		showNavButtons = false;
		showFooterLinks = false;
		showFooterAction = false;
		showPopupButton = true;

		super.section.set( "Configuration Completed" );
		super.selector.configure( "Active Directory configuration saved successfully. <a class=\"bodylink1\" href=\"/setup/activedirectory/index.html\">Click here</a> to add another Active Directory configuration." );
		super.section.add( "TOP", "Message:", "TOP", super.selector.buildLabelHtml() );
		bodyBuffer.append( super.section.build() );
	}

	/**
	 * renderPage must run first, because the buffers and footer flags it sets decide what goes
	 * into the form. The buttons are added in a fixed order: Back, Next, Finish and Close, then No
	 * and Yes on the delete confirmation page.
	 */
	@Override
	public String getContent()
	{
		final String tag = "build";
		renderPage();

		super.page.set( super.context.getProductName(), super.context.getProductType() );
		super.page.builtBySet( getClass(), className, tag );
		super.view.set( screenStrings.getValue( SCREEN_TITLE ), "title1", wfwBody.bgImage, "" );

		addMasterScriptToPage();
		// Only the delete-done page sets an onload script; on other pages it stays null.
		if ( onloadScript != null )
		{
			addOnLoadScript( onloadScript );
		}
		if ( scriptBuffer != null )
		{
			super.view.add( scriptBuffer );
		}
		super.form.set( "Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE" );
		if ( hiddenFieldsBuffer.length() > 0 )
		{
			super.form.add( hiddenFieldsBuffer );
		}
		super.form.add( bodyBuffer );
		if ( showFooterLinks )
		{
			super.form.add( super.wrapper.build() );
		}
		if ( showNavButtons )
		{
			if ( testFailed )
			{
				super.form.add( super.helper.build( STATE_TEST_RESULTS ) );
			}
			else
			{
				super.form.add( super.helper.build( super.context.getState() ) );
			}
		}
		if ( showFooterAction )
		{
			super.form.add( super.tagBuilder.build( super.context.getState() ) );
		}
		if ( showPopupButton )
		{
			super.form.add( super.fieldGroup.build( super.context.getState() ) );
		}
		if ( currentPage == STATE_DELETE_CONFIRM )
		{
			super.form.add( super.rowBuilder.build( super.context.getState() ) );
			super.form.add( super.cellBuilder.build( 2 ) );

		}
		super.view.add( super.form.build() );
		super.page.add( super.view.build() );
		return super.page.build();
	}

	/**
	 * Lowercases the value and keeps only ASCII digits 0–9 and letters a–z. For example, "My
	 * AD-01" becomes "myad01". A null value throws NullPointerException at toLowerCase.
	 */
	public String sanitize( String value )
	{
		int index = 0;
		char theChar;
		StringBuffer sb = new StringBuffer();
		value = value.toLowerCase();

		for ( index = 0; index < value.length(); index++ )
		{
			theChar = value.charAt( index );
			if ( ( theChar > 0x2F && theChar < 0x3A ) || ( theChar > 0x60 && theChar < 0x7B ) )
			{
				sb.append( theChar );
			}
		}

		return sb.toString();
	}

	/**
	 * The page is enabled only for admin users of the current session.
	 */
	@Override
	public boolean isEnabled()
	{
		return super.context.threadData.getSession().getUser().isAdmin();
	}

	@Override
	public boolean isVisible()
	{
		return array.getInstance().hasSecondaries(); 
	}

}
