/*
 * Serves an administrator page that edits how URL lists are downloaded: the connection choice
 * (direct or HTTP proxy), the proxy host, port, domain and credentials, the HTTP URL, and the FTP
 * server, login, directory and bind settings. On a GET, getContent calls buildDefault, which has
 * buildFormFields render each control into its own HTML string field from the current config and
 * list plugin, then assembles those strings into sections of one form. A POST is handed to
 * browserDownloadSettingsTest. initialize copies submitted parameters back into context.config and
 * the plugin, resets the lists and applies the session; the label table is static and shared by
 * all instances.
 */
package wc.browser.setup;

import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.OkMessageLabel;
import unnamed.DateFormatter2;
import unnamed.ErrorMessageLabel;
import unnamed.ErrorPopup;
import unnamed.CloseButton;
import unnamed.PasswordField;
import unnamed.PropertyTable;
import unnamed.SubmitButton;
import unnamed.WarningMessageLabel;
import unnamed.WebApplication;

import wc.utils.array.array;
import wc.utils.list.listhackInterface;
import wc.utils.list.pluginCfgData;
import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwButton;
import wc.utils.wfw.wfwCheckbox;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

/***
 * This screen will allow you to configure the URL lists
 * 
 ***/
public class browserDownloadSettingsAdv
	extends BrowserPage
{
	//-------------------------------------------------------------------
	// priv const
	//
	private static final String className = "browserDownloadSettingsAdv";
	/**
	 * Result-page link whose inline onClick replaces the location of the window that opened this
	 * one with the manual download page and then closes this window; it is read only by
	 * initResultFields.
	 */
	private static final String manualDownloadLinkHtml =
							"<div class=\"bodylink1\" "+
								"onMouseOver=\"this.style.cursor='hand';\" "+
								"onClick="+
								"\"window.opener.document.location.replace( "+
								"'/administration/urllist/download/manual/index.html' );"+
								"javascript:window.parent.close();\">"+
								"Click here to manually download URL list"+
							"</div>";

	/**
	 * Row indexes into the shared labels table: rows 0 to 24 each get one default text and
	 * translation key in initLabels, while labelIndex25 is only passed, with labelIndex0, to
	 * applyPosition in the constructor.
	 */
	private static final int labelIndex0 = 0;
	private static final int labelIndex1 = 1;
	private static final int labelIndex2 = 2;
	private static final int labelIndex3 = 3;
	private static final int labelIndex4 = 4;
	private static final int labelIndex5 = 5;
	private static final int labelIndex6 = 6;
	private static final int labelIndex7 = 7;
	private static final int labelIndex8 = 8;
	private static final int labelIndex9 = 9;
	private static final int labelIndex10 = 10;
	private static final int labelIndex11 = 11;
	private static final int labelIndex12 = 12;
	private static final int labelIndex13 = 13;
	private static final int labelIndex14 = 14;
	private static final int labelIndex15 = 15;
	private static final int labelIndex16 = 16;
	private static final int labelIndex17 = 17;
	private static final int labelIndex18 = 18;
	private static final int labelIndex19 = 19;
	private static final int labelIndex20 = 20;
	private static final int labelIndex21 = 21;
	private static final int labelIndex22 = 22;
	private static final int labelIndex23 = 23;
	private static final int labelIndex24 = 24;
	private static final int labelIndex25 = 25;

	//-------------------------------------------------------------------
	// priv member
	//
	private boolean remoteSettingsEnabled = true;
	/**
	 * Build state for the proxy controls: 0 when the HTTP proxy is in use, 2 for a direct
	 * connection. Both initialize and buildFormFields set it, and buildFormFields passes it to the
	 * proxy fields' and array checkbox's build calls instead of context.getState().
	 */
	private int proxyChoice = 0;
	/**
	 * Each of these Html fields holds one rendered control, captured right after its shared
	 * component is configured, because the next set call on that component overwrites the
	 * configuration; buildDefault later places the strings into sections. arrayCommunicationHtml
	 * stays null unless the array checkbox was built.
	 */
	private String proxyChoiceHtml = null;
	private String arrayCommunicationHtml = null;
	private String remoteUrlHtml = null;
	private String proxyHostHtml = null;
	private String proxyPortHtml = null;
	private String proxyDomainHtml = null;
	private String proxyUsernameHtml = null;
	private String proxyPasswordHtml = null;
	private String ftpServerHtml = null;
	private String ftpLoginHtml = null;
	private String ftpPasswordHtml = null;
	private String ftpDirectoryHtml = null;
	private String ftpNicHtml = null;
	private String ftpPortHtml = null;
	/**
	 * statusHtml and quickLinkHtml are filled only by initResultFields.
	 */
	private String statusHtml = null;
	private String quickLinkHtml = null;
	/**
	 * Holds the updateOptions script text; buildFormFields recreates it on each call, and
	 * buildDefault adds it to the page only when it is non-null.
	 */
	private StringBuffer updateOptionsScript = null;

	//-------------------------------------------------------------------
	// public member
	//
	public static PropertyTable labels = null;

	//-------------------------------------------------------------------
	// public methods
	//

	//..............................................................
	/***
	 * Constructor
	 ***/
	public browserDownloadSettingsAdv()
	{
		// Leaves context, labels and the form components unset; only the constructor taking a
		// context fills them.
		super();
	}


	//..............................................................
	/***
	 * Constructor
	 *
	 * @param context is the WebApplication context
	 *
	 ***/
	public browserDownloadSettingsAdv(
			WebApplication context )
	{
		super();

		// Stored first, since every later method reads config, the parameter parser, the session
		// and the state through it.
		this.context = context;

		// labels is static, so the table is created and filled only by the first instance
		// constructed with a context; later instances reuse the same translated text.
		if( labels == null )
		{
			labels = new PropertyTable();
			// Called before initLabels, which sizes the table with allocateRows( endPosition ).
			super.applyPosition( labels, labelIndex25, labelIndex0 );
			this.initLabels();
		}

		// Runs on every construction, so each instance gets its own page, form and field
		// components even though the labels are shared.
		this.createComponents();
	}


	//..............................................................
	/***
	 * Initialize the label descriptions in the object and retrieve the i18n translation
	 ***/
	private void initLabels()
	{
		// Each row gets an English default and a key; both must be set before fillFromProperties,
		// called last, works from these keys and the properties path.
		labels.setPropertiesPath( "webServerBrowserScreens" );

		labels.allocateRows( endPosition );
		labels.setDefault( labelIndex0, "Setup - Download Settings" );
		labels.setKey( labelIndex0, "setup.downloadsettings.title" );

		labels.setDefault( labelIndex1, "HTTP" );
		labels.setKey( labelIndex1, "setup.downloadsettings.http.section.title" );
		labels.setDefault( labelIndex2, "HTTP URL:" );
		labels.setKey( labelIndex2, "setup.downloadsettings.http.url.label" );

		// Rows 5 and 6 are both the displayed text and the submitted value of the two connection
		// choices; initialize compares the submitted value to row 6, so changing that translation
		// changes what counts as choosing the proxy.
		labels.setDefault( labelIndex3, "Select Internet Connection to Wavecrest Download Servers" );
		labels.setKey( labelIndex3, "setup.downloadsettings.proxy.section.title" );
		labels.setDefault( labelIndex4, "Choice:" );
		labels.setKey( labelIndex4, "setup.downloadsettings.proxy.choice.label" );
		labels.setDefault( labelIndex5, "Direct connection" );
		labels.setKey( labelIndex5, "setup.downloadsettings.proxy.direct.label" );
		labels.setDefault( labelIndex6, "Use an HTTP proxy" );
		labels.setKey( labelIndex6, "setup.downloadsettings.proxy.proxy.http.label" );
		labels.setDefault( labelIndex7, "HTTP Proxy Settings" );
		labels.setKey( labelIndex7, "setup.downloadsettings.proxy.http.section.title" );
		labels.setDefault( labelIndex8, "Proxy Host:" );
		labels.setKey( labelIndex8, "setup.downloadsettings.proxy.host.label" );
		labels.setDefault( labelIndex9, "Proxy Port:" );
		labels.setKey( labelIndex9, "setup.downloadsettings.proxy.port.label" );
		labels.setDefault( labelIndex10, "Domain:" );
		labels.setKey( labelIndex10, "setup.downloadsettings.proxy.domain.label" );
		labels.setDefault( labelIndex11, "Username:" );
		labels.setKey( labelIndex11, "setup.downloadsettings.proxy.username.label" );
		labels.setDefault( labelIndex12, "Password:" );
		labels.setKey( labelIndex12, "setup.downloadsettings.proxy.password.label" );

		// Rows 13 to 19 label the FTP fields, which buildDefault shows only when
		// remoteSettingsEnabled is true.
		labels.setDefault( labelIndex13, "FTP (used if HTTP fails)" );
		labels.setKey( labelIndex13, "setup.downloadsettings.ftp.section.title" );
		labels.setDefault( labelIndex14, "FTP Server:" );
		labels.setKey( labelIndex14, "setup.downloadsettings.ftp.server.label" );
		labels.setDefault( labelIndex15, "FTP Login (encrypted):" );
		labels.setKey( labelIndex15, "setup.downloadsettings.ftp.login.label" );
		labels.setDefault( labelIndex16, "FTP Password (encrypted):" );
		labels.setKey( labelIndex16, "setup.downloadsettings.ftp.pass.label" );
		labels.setDefault( labelIndex17, "FTP Directory:" );
		labels.setKey( labelIndex17, "setup.downloadsettings.ftp.dir.label" );
		labels.setDefault( labelIndex18, "Bound To NIC Card:" );
		labels.setKey( labelIndex18, "setup.downloadsettings.ftp.nic.label" );
		labels.setDefault( labelIndex19, "Bound To Port:" );
		labels.setKey( labelIndex19, "setup.downloadsettings.ftp.port.label" );

		// Rows 20 to 24 are result-page texts; row 23 is the success status that initResultFields
		// renders.
		labels.setDefault( labelIndex20, "Setup - Download Settings - Results" );
		labels.setKey( labelIndex20, "setup.downloadsettings.submit.setup.title" );
		labels.setDefault( labelIndex21, "Download Settings Result" );
		labels.setKey( labelIndex21, "setup.downloadsettings.submit.section.title" );
		labels.setDefault( labelIndex22, "Status:" );
		labels.setKey( labelIndex22, "setup.downloadsettings.submit.status.label" );
		labels.setDefault( labelIndex23, "Download Settings modified successfully" );
		labels.setKey( labelIndex23, "setup.downloadsettings.submit.status.data" );
		labels.setDefault( labelIndex24, "Quick Link:" );
		labels.setKey( labelIndex24, "setup.downloadsettings.submit.quicklink.label" );		

		labels.fillFromProperties();
	}

	//..............................................................
	/***
	 * Create the webForm components.
	 ***/
	private void createComponents()
	{
		// Each slot inherited from BrowserPage gets one reusable component, and several hold a
		// type unlike the slot name (solutionBlock is a PasswordField, selector a DataLabel,
		// elementBase a SubmitButton); the builders below use them by slot name.
		super.page = new wfwPage();
		super.body = new wfwBody();
		super.view = new ErrorPopup();
		super.form = new wfwForm();
		super.section = new wfwSection();
		super.textEntry = new wfwTextEntry();
		super.solutionBlock = new PasswordField();
		super.button = new wfwButton();
		super.radio = new wfwRadio();
		super.checkbox = new wfwCheckbox();
		super.elementBase = new SubmitButton();
		super.hidden = new wfwHidden();
		super.pulldown = new wfwPulldown();
		super.dateField = new OkMessageLabel();
		super.timeField = new WarningMessageLabel();
		super.counter = new ErrorMessageLabel();
		super.selector = new DataLabel();
		super.fieldGroup = new CloseButton();
	}

	//..............................................................
	/***
	 * Make any calls to the backend if needed
	 ***/
	@Override
	public void initialize()
		throws Exception
	{

		// Set only when the submitted URL and FTP values both move from a standard list to an asia
		// list or the reverse; after a successful apply it selects which follow-up log line is
		// written.
		boolean useList = false;
		// The switch check and the later remoteUrlSet and remoteFtpSet calls act on this one
		// plugin object, so the comparison must read the stored values before they are overwritten
		// below.
		pluginCfgData plugin = listhackInterface.getInstance().getPlugin( "Standard Wavecrest URL List" );

		try
		{

			if( remoteSettingsEnabled
				&& ( !plugin.remoteUrlGet().equals( context.cgiParser.remoteUrlValue() )
					|| !plugin.remoteFtpGet().equals( context.cgiParser.remoteFtpValue() ) ) )
			{
				if( plugin.remoteUrlGet().indexOf( "standard" ) > 0
					&& plugin.remoteFtpGet().indexOf( "standard" ) > 0
					&& context.cgiParser.remoteUrlValue().indexOf( "asia" ) > 0
					&& context.cgiParser.remoteFtpValue().indexOf( "asia" ) > 0 )
				{
					// switch to asian list.
					useList = true;
					if( logging.getInstance().pminReady() )
					{
						logging.getInstance().pmin( className, "putData",
							"switching list from standard to asia.)" );
					}
				}
				else if( plugin.remoteUrlGet().indexOf( "asia" ) > 0
					&& plugin.remoteFtpGet().indexOf( "asia" ) > 0
					&& context.cgiParser.remoteUrlValue().indexOf( "standard" ) > 0
					&& context.cgiParser.remoteFtpValue().indexOf( "standard" ) > 0 )
				{
					// switch to standard list
					useList = true;
					if( logging.getInstance().pminReady() )
					{
						logging.getInstance().pmin( className, "putData",
							"switching list from asia to standard.)" );
					}
				}
			}

			/***
			* Get the download type; HTTP when none was given
			***/
			String browserType = context.cgiParser.downloadTypeValue();
			// A missing download type, read as the marker "EMPTY", stores HTTP; any other value is
			// stored as given.
			if( !browserType.equals( "EMPTY" ) )
				context.config.downloadTypeSet( context.cgiParser.downloadTypeValue() );
			else
				context.config.downloadTypeSet( "HTTP" );
	
			/***
			* Get whether or not we're using an HTTP proxy
			***/
			String proxyChoiceValue = context.cgiParser.getParameter( context.cgiParser.proxyChoiceKey() );
			// The submitted value is the label text of the chosen radio or hidden input: matching
			// row 6 turns the proxy on with proxyChoice 0, any other value turns it off with 2. A
			// missing parameter leaves the stored setting and proxyChoice as they were.
			if( !proxyChoiceValue.equals( "EMPTY" ) )
			{
				if( context.cgiParser.getParameter( context.cgiParser.proxyChoiceKey() ).equals( labels.getValue( labelIndex6 ) ) )
				{
					context.config.useHttpProxySet( "true" );
					proxyChoice = 0;
				}
				else
				{
					context.config.useHttpProxySet( "false" );
					proxyChoice = 2;
				}
			}
	
			/***
			* get url setting
			***/
			if( remoteSettingsEnabled )
			{
				// Overwrites the stored URL with the submitted one, after the switch check above
				// has read the old value.
				plugin.remoteUrlSet( context.cgiParser.remoteUrlValue() );
			}
	
	
			/***
			* Get the HTTP Proxy host
			***/
			String proxyHostValue = context.cgiParser.getParameter( "proxyhost" );
			// Host, domain and username are cleared to "" when missing, unlike the password
			// further down.
			if( !proxyHostValue.equals( "EMPTY" ) )
			{
				// proxy host selected
				context.config.httpProxyHostSet( context.cgiParser.getParameter( "proxyhost" ) );
			}
			else
			{
				// proxy host not selected
				context.config.httpProxyHostSet( "" );
			}
	
			/***
			* Get the HTTP Proxy Port
			***/
			context.config.httpProxyPortSet(
					DateFormatter2.parseInt(
					8080, context.cgiParser.getParameter( "proxyport" ) ) );
	
			/***
			* Get the HTTP Proxy Domain
			***/
			String domainValue = context.cgiParser.getParameter( "domain" );
			if( !domainValue.equals( "EMPTY" ) )
			{
				// domain
				context.config.httpProxyDomainSet( context.cgiParser.getParameter( "domain" ) );
			}
			else
			{
				context.config.httpProxyDomainSet( "" );
			}
			/***
			* Get the HTTP Proxy Username
			***/
			String usernameValue = context.cgiParser.getParameter( "username" );
			if( !usernameValue.equals( "EMPTY" ) )
			{
				// username selected
				context.config.httpProxyUsernameSet( context.cgiParser.getParameter( "username" ) );
			}
			else
			{
				context.config.httpProxyUsernameSet( "" );
			}
	
			/***
			* Get the HTTP Proxy Password; kept unchanged when none was entered
			***/
			String passwordValue = context.cgiParser.getParameter( "ppassword" );
			// The password field is rendered with "EMPTY" as its value, so submitting without
			// typing a new password sends that marker and the stored password is left unchanged.
			if( !passwordValue.equals( "EMPTY" ) )
			{
				// password entered
				context.config.httpProxyPasswordSet( context.cgiParser.getParameter( "ppassword" ) );
			}
			/***
			* get ftp server
			***/
			if( remoteSettingsEnabled )
			{
				// FTP server, login, password, directory, download hour and bind settings are
				// copied without the "EMPTY" checks the proxy fields use; the FTP directory goes
				// to the plugin rather than context.config.
				context.config.ftpServerSet(
					context.cgiParser.getParameter( context.cgiParser.ftpServerKey() ) );
				/***
				* get ftp user
				***/
				context.config.ftpLoginSet(
					context.cgiParser.getParameter( context.cgiParser.ftpLoginKey() ) );
				/***
				* get ftp password
				***/
				context.config.ftpPasswordSet(
					context.cgiParser.getParameter( context.cgiParser.ftpPasswordKey() ) );
				/***
				* get dir setting
				***/
				plugin.remoteFtpSet(
					context.cgiParser.getParameter( context.cgiParser.remoteFtpKey() ) );
				/***
				* get download hour setting
				***/
				context.config.dlHourAmPmSet(
					context.cgiParser.getParameter( context.cgiParser.downloadHourKey() ) );
				/***
				* get bind to ip setting.
				***/
				context.config.ftpBindIpSet(
					context.cgiParser.getParameter( context.cgiParser.bindIpKey() ) );
				/***
				* get bind to port setting.
				***/
				context.config.ftpBindPortSet(
					context.cgiParser.getParameter( context.cgiParser.bindPortKey() ) );
			}

			// Lists are reset after every value above is written and before the session is
			// applied.
			listhackInterface.getInstance().resetLists();

			listhackInterface.getInstance().resetLists();

			/***
			* Decide whether the proxy settings are used for the array communications.
			***/
			if( !context.config.licenseFeatures.supportsMultipleAgentsPerHost()
				&& array.getInstance().hasSecondaries() )
			{
				// This block runs only under the same licence and secondaries test that makes
				// buildFormFields render the checkbox; otherwise the stored array setting is
				// untouched.
				if( logging.getInstance().pminReady() )
				{
					logging.getInstance().pmin( className, "putData",
						"applytoarrays ("+ context.cgiParser.getParameter( "applytoarrays" )+")" );
				}

				// Proxy use for array traffic needs all three: proxy on, a non-empty host and the
				// applytoarrays box submitted. Example: proxy on with host "" stores false even
				// when the box was ticked.
				if( context.config.isUseHttpProxy()
					&& context.config.getHttpProxyHost().equals("")==false
					&& !context.cgiParser.getParameter( "applytoarrays" ).equals( "EMPTY" ) )
				{
					if( logging.getInstance().pminReady() )
					{
						logging.getInstance().pmin( className, "putData",
							"use the proxy settings for array communication." );
					}
					context.config.useHttpProxyForArraysSet( "true" );
				}
				else
				{
					if( logging.getInstance().pminReady() )
					{
						logging.getInstance().pmin( className, "putData",
							"NOT using the proxy settings for array communication." );
					}
					context.config.useHttpProxyForArraysSet( "false" );
				}
			}

			// Everything above only stages values in config and the plugin; apply decides success.
			// A false result is logged without throwing, so the caller sees no failure, and the
			// list switch messages are logged only after a successful apply.
			if( !context.sessionManager.apply() )
			{
				if( logging.getInstance().perrReady() )
				{
					logging.getInstance().perr( className, "putData",
						"ERROR:Administration/URL List/Download was not applied properly." );
				}
			}
			else if( remoteSettingsEnabled && useList )
			{
				// After a list switch, isLoaded true is logged as the expected outcome and false
				// as an error.
				if( listhackInterface.getInstance().isLoaded() )
				{
					if( logging.getInstance().pminReady() )
					{
						logging.getInstance().pmin( className, "putData",
							"the list was shutdown to switch to a new list." );
					}
				}
				else
				{
					if( logging.getInstance().perrReady() )
					{
						logging.getInstance().perr( className, "putData",
							"ERROR:list where not shutdown to switch to a new list." );
					}
				}
			}
		}
		catch( Exception e )
		{
			// Any exception from parameter reads, config writes or apply is logged with its stack
			// trace and rethrown unchanged; nothing here undoes values written before the failure.
			if( logging.getInstance().perrReady() )
			{
				logging.getInstance().perr( className, "putData",
					"ERROR:Administration/URL List/Download was not applied properly." );
			}
			if( logging.getInstance().perrReady() )
			{
				logging.getInstance().perrStackTrace( className, "putData", e );
			}
			throw e;
		}
	}


	//..............................................................
	/***
	 * Initialize the result pages for download;
	 *
	 ***/
	private void initResultFields()
	{
		// selector is configured and rendered twice in turn; each buildLabelHtml result must be
		// captured before the next configure replaces its text.
		super.selector.configure( labels.getValue( labelIndex23 ) );
		statusHtml = super.selector.buildLabelHtml();

		super.selector.configure( manualDownloadLinkHtml );
		quickLinkHtml = super.selector.buildLabelHtml();

	}


	//..............................................................
	/***
	 * Build the individual form fields
	 ***/
	private void buildFormFields()
	{

		// Same plugin that initialize updates; it supplies the current URL and FTP directory shown
		// in the form.
		pluginCfgData plugin = listhackInterface.getInstance().getPlugin( "Standard Wavecrest URL List" );

		// Rebuilt on each call so the script uses the current proxy choice parameter name.
		buildUpdateScript();

		/***
		* HTTP Proxy Choice; hidden if UI supports multiservice
		***/
		if( context.config.licenseFeatures.supportsMultiService() )
		{
			// In multi-service mode no radio is shown: the hidden input always submits the row 6
			// text, which initialize reads as proxy on, and the label shows row 6 or row 5 by
			// isUseHttpProxy after this set.
			context.config.useHttpProxySet( "true" );
			super.hidden.set( context.cgiParser.proxyChoiceKey(), labels.getValue( labelIndex6 ) );
			if( context.config.isUseHttpProxy() )
			{
				super.selector.configure( labels.getValue( labelIndex6 ) );
			}
			else
			{
				super.selector.configure( labels.getValue( labelIndex5 ) );
			}
			// hidden is built here, before buildDefault reconfigures it for the row value, so this
			// string keeps the proxy choice input.
			proxyChoiceHtml = super.selector.buildLabelHtml() + super.hidden.build();
		}
		else
		{
			super.radio.set( context.cgiParser.proxyChoiceKey() );
			super.radio.onChangeSet( "updateOptions();" );
			// The proxy option is added second, making it index 1 of the radio group that the
			// updateOptions script tests.
			super.radio.add( labels.getValue( labelIndex5 ), labels.getValue( labelIndex5 ) );
			super.radio.add( labels.getValue( labelIndex6 ), labels.getValue( labelIndex6 ) );
			if( context.config.isUseHttpProxy() )
			{
				super.radio.defaultSelectionSet( labels.getValue( labelIndex6 ) );
				// The stored setting, not the request, picks the default radio and proxyChoice
				// here.
				proxyChoice = 0;
			}
			else
			{
				super.radio.defaultSelectionSet( labels.getValue( labelIndex5 ) );
				proxyChoice = 2;
			}
			// The radio is built with context state, while the proxy fields below use proxyChoice.
			proxyChoiceHtml = super.radio.build( context.getState() );
		}

		/***
		* Array communication choice, shown when there are secondaries.
		***/
		if( !context.config.licenseFeatures.supportsMultipleAgentsPerHost()
				 && array.getInstance().hasSecondaries() )
		{
			// Shown only when the licence lacks multiple agents per host and the array has
			// secondaries, the same test initialize applies before reading applytoarrays.
			super.checkbox.set( "applytoarrays", "form1" );
			super.checkbox.add( "true", "Use HTTP proxy for Array Communications" );
			if( context.config.isUseHttpProxyForArrays() )
			{
				super.checkbox.setCheckedBox();
			}
			arrayCommunicationHtml = super.checkbox.build( proxyChoice );
		}


		/***
		* HTTP Proxy Settings section
		***/
		super.textEntry.set(
				"proxyhost",
				"40",
				"form1",
				context.config.getHttpProxyHost() );
		// Each textEntry set is followed at once by build, since the next set reconfigures the
		// same shared component.
		proxyHostHtml = super.textEntry.build( proxyChoice );

		super.textEntry.set(
				"proxyport",
				"40",
				"form1",
				""+context.config.getHttpProxyPort() );
		// The int port becomes field text by concatenation with "".
		proxyPortHtml = super.textEntry.build( proxyChoice );

		super.textEntry.set(
				"domain",
				"40",
				"form1",
				context.config.getHttpProxyDomain() );
		proxyDomainHtml = super.textEntry.build( proxyChoice );

		super.textEntry.set(
				"username",
				"40",
				"form1",
				context.config.getHttpProxyUsername() );
		proxyUsernameHtml = super.textEntry.build( proxyChoice );

		// The field holds the "EMPTY" marker rather than the stored password, so an untouched
		// field round-trips to no change.
		super.solutionBlock.set(
				"ppassword",
				"40",
				"form1",
				"EMPTY" );
		proxyPasswordHtml = super.solutionBlock.build( proxyChoice );

		/***
		* URL Section
		***/
		if( remoteSettingsEnabled )
		{
			super.textEntry.set(
					context.cgiParser.remoteUrlKey(),
					"40",
					"form1",
					plugin.remoteUrlGet() );
			// The URL and FTP fields are built with context.getState() rather than proxyChoice.
			remoteUrlHtml = super.textEntry.build( context.getState() );
		}

		/***
		* FTP Section
		***/
		if( remoteSettingsEnabled )
		{
			super.textEntry.set(
					context.cgiParser.ftpServerKey(),
					"40",
					"form1",
					context.config.getFtpServer() );
			ftpServerHtml = super.textEntry.build( context.getState() );

			super.textEntry.set(
					context.cgiParser.ftpLoginKey(),
					"40",
					"form1",
					context.config.getFtpLogin() );
			ftpLoginHtml = super.textEntry.build( context.getState() );

			super.textEntry.set(
					context.cgiParser.ftpPasswordKey(),
					"40",
					"form1",
					context.config.getFtpPassword() );
			ftpPasswordHtml = super.textEntry.build( context.getState() );

			super.textEntry.set(
				context.cgiParser.remoteFtpKey(),
				"40",
				"form1",
				plugin.remoteFtpGet() );
			ftpDirectoryHtml = super.textEntry.build( context.getState() );

			super.textEntry.set(
				context.cgiParser.bindIpKey(),
				"40",
				"form1",
				context.config.getFtpBindIp() );
			ftpNicHtml = super.textEntry.build( context.getState() );

			// The stored bind port and "7996" are handed to DateFormatter2.valueOrDefault to give
			// the field value.
			super.textEntry.set(
				context.cgiParser.bindPortKey(),
				"40",
				"form1",
				DateFormatter2.valueOrDefault( "7996",
							context.config.getFtpBindPort() ) );
			ftpPortHtml = super.textEntry.build( context.getState() );
		}
	}

	//..............................................................
	/***
	* add the java script to deal with enabling and disabling the
	proxy forms.
	***/
	private void buildUpdateScript()
	{
		// Emits a JavaScript updateOptions function, hooked to the radio's onChange: when the
		// second radio is checked it enables the proxy host, port, domain, username and password
		// inputs and the applytoarrays box, otherwise disables them, and it returns false.
		updateOptionsScript = new StringBuffer();

		updateOptionsScript.append( "\n<SCRIPT LANGUAGE=\"JavaScript1.2\">\n" );
		updateOptionsScript.append( "function updateOptions()" );
		updateOptionsScript.append( "\n{" );
		updateOptionsScript.append( "\n\tif ( " );
		// Index [1] depends on the proxy option being the second radio added in buildFormFields.
		updateOptionsScript.append( "document.forms[0]." ).append( context.cgiParser.proxyChoiceKey() ).append( "[1].checked" );
		updateOptionsScript.append( ")" );
		updateOptionsScript.append( "\n\t{" );
		updateOptionsScript.append( "\n\t\tdocument.forms[0]." ).append( "proxyhost" ).append( ".disabled=false;" );
		// applytoarrays exists only when the checkbox section was built, so the script checks for
		// the element before touching it.
		updateOptionsScript.append( "\n\t\tif ( document.forms[0]." ).append( "applytoarrays" ).append( " ) document.forms[0]." ).append( "applytoarrays" ).append( ".disabled=false;" );
		updateOptionsScript.append( "\n\t\tdocument.forms[0]." ).append( "proxyport" ).append( ".disabled=false;" );
		updateOptionsScript.append( "\n\t\tdocument.forms[0]." ).append( "domain" ).append( ".disabled=false;" );
		updateOptionsScript.append( "\n\t\tdocument.forms[0]." ).append( "username" ).append( ".disabled=false;" );
		updateOptionsScript.append( "\n\t\tdocument.forms[0]." ).append( "ppassword" ).append( ".disabled=false;" );
		updateOptionsScript.append( "\n\t}" );
		updateOptionsScript.append( "\n\telse" );
		updateOptionsScript.append( "\n\t{" );
		updateOptionsScript.append( "\n\t\tdocument.forms[0]." ).append( "proxyhost" ).append( ".disabled=true;" );
		updateOptionsScript.append( "\n\t\tif ( document.forms[0]." ).append( "applytoarrays" ).append( " ) document.forms[0]." ).append( "applytoarrays" ).append( ".disabled=true;" );
		updateOptionsScript.append( "\n\t\tdocument.forms[0]." ).append( "proxyport" ).append( ".disabled=true;" );
		updateOptionsScript.append( "\n\t\tdocument.forms[0]." ).append( "domain" ).append( ".disabled=true;" );
		updateOptionsScript.append( "\n\t\tdocument.forms[0]." ).append( "username" ).append( ".disabled=true;" );
		updateOptionsScript.append( "\n\t\tdocument.forms[0]." ).append( "ppassword" ).append( ".disabled=true;" );
		updateOptionsScript.append( "\n\t}" );
		updateOptionsScript.append( "\n" );
		updateOptionsScript.append( "\n\treturn false;" );
		updateOptionsScript.append( "\n}" );
		updateOptionsScript.append( "\n</SCRIPT>" );

	}


	//..............................................................
	/***
	 * Generate the HTML for this panel.
	 ***/
	@Override
	public String getContent()
	{
		String result = null;

		// A POST is the submitted form, and its page comes from browserDownloadSettingsTest built
		// with the same context; this class renders only the GET form.
		if( context.threadData.getRequest().isPost() )
		{
			browserDownloadSettingsTest test =
				new browserDownloadSettingsTest( context );
			result = test.getContent();
		}
		else
		{
			result = this.buildDefault();
		}

		return result;
	}


	//..............................................................
	/***
	 * Generate the HTML for the advanced download settings form
	 ***/
	public String buildDefault()
	{
		// Must run first: it fills every Html field and the update script that the steps below
		// place.
		this.buildFormFields();

		super.page.set( context.getProductName(),
						context.getProductType() );
		super.page.builtBySet( this.getClass(), className, "buildDefault" );

		// The script is added to the page before the body is built.
		if( updateOptionsScript != null )
		{
			super.page.add( updateOptionsScript );
		}

		// load the body
		super.body.set(
			labels.getValue( labelIndex0 )
			+ " - Advanced", "title1", "", super.body.bgImage,
			context.sessionCache.styleFor(
				context.threadData.getSession().getUser().accountTypeGet() ) );

		super.addMasterScript();

		/***
		* load the form field elements
		***/
		super.form.set( "Form1", super.form.actionNone, "POST", super.form.actionNone, "NONE" );

		super.hidden.set( context.cgiParser.paramName( context.cgiParser.ROW_L1 ),
			context.sessionCache.rowValue );
		super.form.add( super.hidden.build() );

		/***
		* Proxy choice section
		***/
		super.section.set( labels.getValue( labelIndex3 ) );
		super.section.add( labels.getValue( labelIndex4 ), proxyChoiceHtml );
		super.form.add( super.section.build() );

		// The array section appears only when buildFormFields built the checkbox, leaving
		// arrayCommunicationHtml non-null.
		if( arrayCommunicationHtml != null )
		{
			super.section.set( "Array Communication Selection" );
			super.section.add( "", arrayCommunicationHtml );
			super.form.add( super.section.build() );
		}

		/***
		* Proxy settings section
		***/
		super.section.set( labels.getValue( labelIndex7 ) );
		super.section.add( labels.getValue( labelIndex8 ), proxyHostHtml );
		super.section.add( labels.getValue( labelIndex9 ), proxyPortHtml );
		super.section.add( labels.getValue( labelIndex10 ), proxyDomainHtml );
		super.section.add( labels.getValue( labelIndex11 ), proxyUsernameHtml );
		super.section.add( labels.getValue( labelIndex12 ), proxyPasswordHtml );
		// The HTTP URL row sits inside the proxy settings section and, like the FTP section,
		// appears only with remoteSettingsEnabled.
		if( remoteSettingsEnabled )
		{
			super.section.add( labels.getValue( labelIndex2 ), remoteUrlHtml );
		}
		super.form.add( super.section.build() );

		/***
		* FTP Section
		***/
		if( remoteSettingsEnabled )
		{
			super.section.set( labels.getValue( labelIndex13 ) );
			super.section.add( labels.getValue( labelIndex14 ), ftpServerHtml );
			super.section.add( labels.getValue( labelIndex15 ), ftpLoginHtml );
			super.section.add( labels.getValue( labelIndex16 ), ftpPasswordHtml );
			super.section.add( labels.getValue( labelIndex17 ), ftpDirectoryHtml );
			super.section.add( labels.getValue( labelIndex18 ), ftpNicHtml );
			super.section.add( labels.getValue( labelIndex19 ), ftpPortHtml );
			super.form.add( super.section.build() );
		}

		/***
		* Submit button
		***/
		super.elementBase.configure(
					true,
					super.elementBase.onclickPopupGet() );
		// The submit button follows all sections, then two breaks end the form.
		super.form.add( super.elementBase.build( context.getState() ) );
		super.form.add( super.form.breakGet() );

		/***
		* add the form
		***/
		super.form.add( super.form.breakGet() );
		// The body wraps the finished form and the page wraps the body; page.build returns the
		// whole HTML.
		super.body.add( super.form.build() );

		// load the page
		super.page.add( super.body.build( context ) );

		return( super.page.build() );
	}

	//..............................................................
	/***
	 * Return true if the user is an administrator
	 ***/
	@Override
	public boolean isEnabled()
	{
		// Admin check on the session user, read fresh on every call.
		return( context.threadData.getSession().getUser().isAdmin() );
	}

	//..............................................................
	/***
	 * Return true if the array has secondaries
	 ***/
	@Override
	public boolean isVisible()
	{
		// Visibility depends only on the array having secondaries, not on the user.
		return array.getInstance().hasSecondaries();
	}

}
