/*
 * Serves the administration screen that creates an access account, rendering either the create
 * form or a results page from one class. initialize calls validateInput, which always ends by
 * throwing an AccessAccountsException whose code is 0 on success, and keeps it in validationError;
 * on code 0 it builds a browserUserAccountData from the CGI fields and adds it through
 * AccountManager. getContent picks the page by whether validationError is set. The form path fills
 * the ...Html fields in prepareCreateForm and the results path fills them in prepareResults,
 * before the builders assemble page, body and form. Screen text lives in a static PropertyTable
 * loaded by the first constructed instance.
 */
package wc.browser.administration.accessAccounts;

import unnamed.AccessAccountsException;
import unnamed.AccountManager;
import unnamed.BrowseButton;
import unnamed.BrowserCgiData;
import unnamed.BrowserPage;
import unnamed.CipherUtil;
import unnamed.DataLabel;
import unnamed.DateFormatter2;
import unnamed.OkMessageLabel;
import unnamed.ErrorMessageLabel;
import unnamed.ErrorPopup;
import unnamed.CloseButton;
import unnamed.LabelComponent;
import unnamed.ListMatcher;
import unnamed.OsInfo;
import unnamed.PasswordField;
import unnamed.PolicyKey;
import unnamed.PropertyTable;
import unnamed.StringUtil;
import unnamed.SubmitButton;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.browser.accounts.browserAllowedGaiData;
import wc.browser.accounts.browserChartDetailsData;
import wc.browser.accounts.browserLoginLimitsData;
import wc.browser.accounts.browserReportDetailsData;
import wc.browser.accounts.browserUserAccountData;
import wc.utils.ad.adManager;
import wc.utils.array.array;
import wc.utils.news.newsConfig;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwCheckbox;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwListbox;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwProblemSolution;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

public class browserCreate extends BrowserPage
{
	/**
	 * Passed to page.builtBySet together with the method label, naming this class as the builder
	 * of the page.
	 */
	private static final String CLASS_NAME = "browserCreate";

	/**
	 * Visible row count passed to listbox.set for the groups selector.
	 */
	private static final int GROUPS_LISTBOX_ROWS = 7;

	// Textual data elements.
	private static final int TITLE = 0;
	private static final int SECTION_TITLE = 1;
	private static final int ACCOUNT_TYPE_LABEL = 2;
	private static final int ACCOUNT_NAME_LABEL = 3;
	private static final int PASSWORD_LABEL = 4;
	private static final int FULL_NAME_LABEL = 5;
	private static final int EMAIL_LABEL = 6;
	private static final int HOME_DIR_LABEL = 7;
	private static final int GROUPS_LABEL = 8;
	private static final int RESULTS_TITLE = 9;
	private static final int RESULTS_SECTION = 10;
	private static final int STATUS_LABEL = 11;
	private static final int STATUS_DATA = 12;
	private static final int RESULT_ACCOUNT_NAME_LABEL = 13;
	/**
	 * Number of text entries; each index from 0 to 13 above names one slot, so a new label needs
	 * the next index and this count raised, since the count is handed to applyPosition when the
	 * table is created.
	 */
	private static final int PROPERTY_COUNT = 14;

	// Modifiable data elements
	private String passwordHtml		= null;
	/**
	 * Each ...Html field holds markup built by prepareCreateForm or prepareResults and used by
	 * buildCreateForm or buildResultsPage; passwordHtml holds the account-name text field, not a
	 * password.
	 */
	private String passwordInputHtml		= null;
	private String accountTypeHtml		= null;
	private String fullNameHtml		= null;
	private String emailHtml		= null;
	private String homeDirHtml		= null;
	private String groupsHtml		= null;
	private String statusHtml		= null;
	private String accountNameHtml		= null;

	private StringBuffer scriptBuffer	= null;			// Scripts defined for the screen

	// Validation error.
	private AccessAccountsException validationError = null;
	/**
	 * Markup of the authentication pulldown (AD / NO AD), placed beside passwordInputHtml in one
	 * table row by buildCreateForm.
	 */
	private String authenticationHtml		= null;

	// Page property table.
	public static PropertyTable screenText	= null;

	/*----------------------------------------------------------------------*/
	/*----------------------------------------------------------------------*/
	/*----------------------------------------------------------------------*/
	/*----------------------------------------------------------------------*/
	// Initialization functions
	/*----------------------------------------------------------------------*/
	/*----------------------------------------------------------------------*/
	/*----------------------------------------------------------------------*/
	/*----------------------------------------------------------------------*/

	public browserCreate()
	{}

	/**
	 * Binds the application context, loads the shared screen text only if no earlier instance did,
	 * then creates the components that the build methods reuse; screenText is static, so all
	 * instances read the same table.
	 */
	public browserCreate( WebApplication wsc )
	{
		super.context = wsc;

		// Only initialize the property file once.
		if ( screenText == null )
		{
			// Initialize the property table, then fill it using the
			// qualified keys.
			screenText = new PropertyTable( );
			applyPosition( screenText, PROPERTY_COUNT, 0 );
			// Runs once per class, so a later change to the property file is not seen by new
			// instances.
			initScreenText( );
		}

		createComponents( );
	}

	/*----------------------------------------------------------------------*/
	// Initialize property tables.

	private void initScreenText( )
	{
		screenText.setPropertiesPath( "webServerBrowserScreens" );
		// The second call sets the path again, using the inherited endPosition.
		screenText.setPropertiesPath( endPosition );

		// Titles
		screenText.setDefault( TITLE, "Administration - Access Accounts - Create" );
		screenText.setKey( TITLE, "administration.accessaccounts.create.title" );
		screenText.setDefault( SECTION_TITLE, "Create Access Account" );
		screenText.setKey( SECTION_TITLE, "administration.accessaccounts.create.section.title" );

		// Labels
		screenText.setDefault( ACCOUNT_TYPE_LABEL, "Account Type:" );
		screenText.setKey( ACCOUNT_TYPE_LABEL, "administration.accessaccounts.create.accounttype" );
		screenText.setDefault( ACCOUNT_NAME_LABEL, "Account Name:" );
		screenText.setKey( ACCOUNT_NAME_LABEL, "administration.accessaccounts.create.accountname" );
		screenText.setDefault( PASSWORD_LABEL, "Password:" );
		screenText.setKey( PASSWORD_LABEL, "administration.accessaccounts.create.password" );
		screenText.setDefault( FULL_NAME_LABEL, "Full Name:" );
		screenText.setKey( FULL_NAME_LABEL, "administration.accessaccounts.create.fullname" );
		screenText.setDefault( EMAIL_LABEL, "Email Address:" );
		screenText.setKey( EMAIL_LABEL, "administration.accessaccounts.create.email" );
		screenText.setDefault( HOME_DIR_LABEL, "Home Directory:" );
		screenText.setKey( HOME_DIR_LABEL, "administration.accessaccounts.create.homedir" );

		// This default is raw HTML with an image tag, not plain text.
		screenText.setDefault( GROUPS_LABEL, "<IMG SRC=\"/images/gaigroup.gif\"> Groups:" );

		screenText.setKey( GROUPS_LABEL, "administration.accessaccounts.create.groups" );
		screenText.setDefault( RESULTS_TITLE, "Administration - Access Accounts - Create Results" );
		screenText.setKey( RESULTS_TITLE, "administration.accessaccounts.create.submit.title" );
		screenText.setDefault( RESULTS_SECTION, "Access Account Create Result" );
		screenText.setKey( RESULTS_SECTION, "administration.accessaccounts.create.submit.section" );
		screenText.setDefault( STATUS_LABEL, "Status:" );
		screenText.setKey( STATUS_LABEL, "administration.accessaccounts.create.submit.status.label" );
		screenText.setDefault( STATUS_DATA, "Account created successfully" );
		screenText.setKey( STATUS_DATA, "administration.accessaccounts.create.submit.status.data" );
		screenText.setDefault( RESULT_ACCOUNT_NAME_LABEL, "Account Name:" );
		// The result label reuses the edit screen's key, not a create-specific one.
		screenText.setKey( RESULT_ACCOUNT_NAME_LABEL, "administration.accessaccounts.edit.name.account" );

		// Now replace the defaults with the values from the property file.
		screenText.fillFromProperties( );
	}

	/*----------------------------------------------------------------------*/

	private void createComponents( )
	{
		// The exact component definitions (and hence the access methods) are
		// based on the data to be rendered to the html page.
		super.page				= new wfwPage( );
		super.body				= new wfwBody( );
		super.form				= new wfwForm( );
		super.selector		= new DataLabel( );
		super.dateField	= new OkMessageLabel( );
		super.counter	= new ErrorMessageLabel( );
		// section, listbox, radio, fieldGroup, pulldown and checkbox are not declared in this
		// class, so they are inherited fields like the super.* ones.
		section				= new wfwSection( );
		listbox				= new wfwListbox( );
		super.calendarRenderer	= new LabelComponent( );
		super.textEntry		= new wfwTextEntry( );
		super.solutionBlock	= new PasswordField( );
		super.elementBase		= new SubmitButton( );
		super.hidden			= new wfwHidden( );
		radio					= new wfwRadio( );
		super.problemSolution	= new wfwProblemSolution( );
		fieldGroup				= new CloseButton( );
		super.view				= new ErrorPopup( );
		super.linkBuilder		= new BrowseButton( );
		pulldown					= new wfwPulldown( );
		checkbox					= new wfwCheckbox( );
	}

	/*----------------------------------------------------------------------*/
	/*----------------------------------------------------------------------*/
	/*----------------------------------------------------------------------*/
	/*----------------------------------------------------------------------*/
	// Validation and data processing
	/*----------------------------------------------------------------------*/
	/*----------------------------------------------------------------------*/
	/*----------------------------------------------------------------------*/
	/*----------------------------------------------------------------------*/

	public void validateInput( ) throws AccessAccountsException
	{
		// accountTypeFieldValue is scratch here: it holds the account name, then the password,
		// then the groups value.
		String			accountNameFieldValue, accountTypeFieldValue;

		accountNameFieldValue = super.context.cgiParser.getAccountNameValue( );
		accountTypeFieldValue = accountNameFieldValue;

		// The account name cannot be empty.
		if ( accountTypeFieldValue.equals( "EMPTY" ) )
		{
			// Code 1; an empty field shows up as the literal "EMPTY", which every field check in
			// this class compares against.
			throw new AccessAccountsException( 1, new Object[0] );
		}

		// Account names must be unique.
		if ( AccountManager.getInstance( ).getAccount( super.context.cgiParser.getAccountNameValue( ) ) != null )
		{
			throw new AccessAccountsException( 5, new Object[0] );
		}

		// Account names may not contain spaces.
		if ( super.context.cgiParser.getAccountNameValue( ).indexOf( " " ) > -1 ) {

						// Code 6 carries the offending character, a single space, as its message
						// argument so the error text can quote it.
						throw new AccessAccountsException( 6,
																				 new Object[] { " " });
		}

		// parseBoolean gives true only for the text "true" in any letter case, so for the values
		// this form's pulldown submits ("AD" or "NO AD") it is false.
		final boolean autoSetValue = Boolean.parseBoolean(super.context.cgiParser.getParameter("adauthentication"));
		final String valueSet = super.context.cgiParser.getParameter("adauthentication");
		// Only NO AD accounts need a password; for AD accounts the password field is ignored here
		// and in initialize.
		if ( valueSet.equals("NO AD") )
		{
			accountTypeFieldValue = super.context.cgiParser.getPasswordValue();
			boolean emptyPass = accountTypeFieldValue.equals( "EMPTY" );
			if ( emptyPass && autoSetValue == false )
				{
				// Code 2: NO AD was chosen but the password field came back empty.
				throw new AccessAccountsException( 2, new Object[0] );
			}
		}

		// User groups must be selected if the account is not an administrator.
		accountTypeFieldValue = super.context.cgiParser.getGroupsValue( );

		// Code 3 applies only when no group is selected and the account type does not convert to
		// 0; type 0, the first account-type option on the form, is exempt, so for example an
		// operator account with no group fails here.
		if ( accountTypeFieldValue.equals( "EMPTY" ) &&
				DateFormatter2.stringToInt( 1, super.context.cgiParser.getAccountTypeValue( ) ) != 0 )
		{
			throw new AccessAccountsException( 3, new Object[0] );
		}

		// Validation passed; the no-error code is also delivered as an exception.
		throw new AccessAccountsException( 0, new Object[0] );
	}

	/*----------------------------------------------------------------------*/

	@Override
	public void initialize( )
	{
		final String			methodName	= "putData";
		String					passwordFieldValue;
		String					accountNameFieldValue, accountTypeFieldValue, groupsFieldValue;
		String					fullnameFieldValue;
		String					emailFieldValue;
		String					authenticationType;
		String					homeDirFieldValue;
		browserUserAccountData		securityData;
		browserAllowedGaiData			groupData;

		// Validate the submitted form data first.
		try
		{
			// validateInput never returns normally, so once this try completes validationError is
			// always set, either to a failure code or to 0.
			validateInput( );
		}
		catch ( final AccessAccountsException error )
		{
			validationError = error;
		}

		// Any code other than 0 skips creation and leaves the error for buildResultsPage to
		// report.
		if ( validationError.getCode( ) == 0 )
		{

			// Stored as submitted; "NO AD" marks an account with its own password, any other value
			// an Active Directory account.
			authenticationType = super.context.cgiParser.getParameter("adauthentication");

			accountNameFieldValue	= super.context.cgiParser.getAccountNameValue( );
			accountTypeFieldValue	= super.context.cgiParser.getAccountTypeValue( );
			groupsFieldValue			= super.context.cgiParser.getGroupsValue( );
			passwordFieldValue		= super.context.cgiParser.getPasswordValue( );

			fullnameFieldValue =
				super.context.cgiParser.getFullNameValue( );
			// Optional fields store "" in the account record instead of the "EMPTY" marker; email
			// and home directory below follow the same rule.
			if ( fullnameFieldValue.equals(
					  "EMPTY" ) )
			{
				fullnameFieldValue = "";
			}

			emailFieldValue =
				super.context.cgiParser.getEmailValue( );
			if ( emailFieldValue.equals(
					  "EMPTY" ) )
			{
				emailFieldValue = "";
			}

			homeDirFieldValue =
				super.context.cgiParser.getHomeDirValue( );
			if ( homeDirFieldValue.equals(
					  "EMPTY" ) )
			{
				homeDirFieldValue = "";
			}

			// Now initialize each of the account data fields.
			securityData = new browserUserAccountData( );


			securityData.authenticationTypeSet( authenticationType );
			securityData.usernameSet( accountNameFieldValue );

			// Non-NO AD accounts store a null password; NO AD accounts store the CipherUtil
			// encryption of the submitted text's bytes in the platform default charset.
			if (!securityData.authenticationTypeGet().equals("NO AD")) {
				securityData.passwordSet(( byte [] )null );	
			} else {

				byte[] passwordEncrypted =
				CipherUtil.getInstance( ).encrypt( passwordFieldValue.getBytes( ) );
				securityData.passwordSet( passwordEncrypted );

			}

		// Converted by the same stringToInt call validateInput used, so the type checked there is
		// the type stored.
		securityData.accountTypeSet( DateFormatter2.stringToInt( 1, accountTypeFieldValue ) );
		securityData.fullnameSet( fullnameFieldValue );
		securityData.emailAddressSet( emailFieldValue );
		securityData.homeDirSet( homeDirFieldValue );
		groupData = new browserAllowedGaiData( );
		// Administrators get only the enterprise ID entry whatever groups were submitted; the form
		// also disables the groups list for the first account type.
		if ( securityData.isAdmin() )
		{
			groupData.addGroup(
					ListMatcher.getEnterpriseIdText() );
		}
		else
		{

			if( !groupsFieldValue.equals( "EMPTY" ) )
			{
				// Add each selected group together with its members.
				for ( final String group : StringUtil.getTokenArrayList(
																							 groupsFieldValue, "\r\n" ) )
				{
					// The multi-select value arrives as tokens split on CRLF; each token is added
					// as is, then parsed to a long for getMembers, and each member UID is added as
					// its own entry, so "12\r\n34" yields 12, the members of 12, 34, then the
					// members of 34.
					groupData.addGroup( group );
					final long		groupId = DateFormatter2.stringToLong( -1L, group );

					for ( final PolicyKey member : ListMatcher.getMembers( groupId ) )
					{
						groupData.addGroup(
							"" + member.getUid( ) );
					}
				}
			}
			else
			{
				// With no group selected the account falls back to the enterprise ID entry, as
				// administrators do.
				groupData.addGroup(
					ListMatcher.getEnterpriseIdText( ) );
			}
		}

			securityData.allowedGaiSet( groupData );

			securityData.reportDetailsSet( new browserReportDetailsData( ) );

			securityData.chartDetailsSet( new browserChartDetailsData( ) );

			// Login limits start at (-1, -1); report and chart details start as fresh default
			// objects.
			securityData.loginLimitsSet( new browserLoginLimitsData( -1, -1 ) );

			// Registers the account; validateInput checked name uniqueness against the same
			// manager just before.
			AccountManager.getInstance( ).addAccount( securityData );

			// Set all existing news as having been read.
			newsConfig.getInstance( ).setAllNewsToRead(
			securityData.usernameGet( ) );

			// Persists the read flags set above for the new user.
			newsConfig.getInstance( ).toDisk( 3 ) ;
		}
	}

	/*----------------------------------------------------------------------*/

	private void prepareResults( )
	{
		final String			methodName		= "getData";
		final String			text		= "";

		// Do any preprocessing of data required by the page.
		if ( validationError.getCode( ) != 0 )
		{
			// On failure the problem/solution block is driven by the exception's message key and
			// parameters; code 6, for instance, passes the space character as its one argument.
			super.problemSolution.setPropertyFilePath( validationError.getMessageKey( ) );
			super.problemSolution.setArguments(
				validationError.getParams( ) );
		}
		else
		{
			// selector is one shared label renderer: each value is configured and built before the
			// next configure call, and statusHtml and accountNameHtml both come from it in this
			// order.
			super.selector.configure( screenText.getValue( STATUS_DATA ) );
			statusHtml = super.selector.buildLabelHtml( );

			// Echoes the submitted name, which validation already required to be non-empty and
			// free of spaces.
			super.selector.configure( super.context.cgiParser.getAccountNameValue( ) );

			accountNameHtml = super.selector.buildLabelHtml( );
		}
	}

	/*----------------------------------------------------------------------*/

	private void prepareCreateForm( )
	{
		final String			methodName		= "getData";
		String work;

		// Rebuilt on every form render and added to the page before the body, defining
		// updateGroups, resetForm and togglePassword for the handlers wired further down.
		scriptBuffer = new StringBuffer( );

		scriptBuffer.append( "\n<SCRIPT LANGUAGE=\"JavaScript\" TYPE='text/javascript'>" );

		// Build script elements.

		scriptBuffer.append( "\nfunction updateGroups( )" );
		scriptBuffer.append( "\n{" );
		// Field names are spliced in from cgiParser so the script targets the same fields the
		// server reads; document.Form1 matches the form name set in buildCreateForm.
		scriptBuffer.append( "\n\tvar Obj=document.Form1." );
		scriptBuffer.append( super.context.cgiParser.getGroupsFieldName( ) );
		scriptBuffer.append( ";" );
		scriptBuffer.append( "\n\tvar undefined;" );

		scriptBuffer.append( "\n\tif( Obj != undefined )" );
		scriptBuffer.append( "\n\t{" );
		scriptBuffer.append( "\n\t\tif( !document.Form1." );
		// When the first account-type option is selected, every group option is cleared, only the
		// first is selected and the list is disabled; any other type enables it again.
		scriptBuffer.append( super.context.cgiParser.getAccountTypeFieldName( ) );
		scriptBuffer.append( ".options[0].selected )" );
		scriptBuffer.append( "\n\t\t{" );
		scriptBuffer.append( "\n\t\t\tObj.disabled = false;" );
		scriptBuffer.append( "\n\t\t}" );
		scriptBuffer.append( "\n\t\telse" );
		scriptBuffer.append( "\n\t\t{" );
		scriptBuffer.append( "\n\t\t\tfor ( var i = 0; i < Obj.options.length; i++ )" );
		scriptBuffer.append( "\n\t\t\t{" );
		scriptBuffer.append( "\n\t\t\t\tObj.options[i].selected = false;" );
		scriptBuffer.append( "\n\t\t\t}" );
		scriptBuffer.append( "\n\t\t\tObj.options[0].selected = true;" );
		scriptBuffer.append( "\n\t\t\tObj.disabled=true;" );
		scriptBuffer.append( "\n\t\t}" );
		scriptBuffer.append( "\n\t}" );
		scriptBuffer.append( "\n}" );

		scriptBuffer.append( "\nfunction resetForm( )" );
		scriptBuffer.append( "\n{" );

		scriptBuffer.append( "\n\tdocument.Form1.reset();" );
		scriptBuffer.append( "\n\tupdateGroups();" );
		scriptBuffer.append( "\n\ttogglePassword('no');" );

		scriptBuffer.append( "\n}\n" );

		// Shows the password field only when a password is to be created.
		scriptBuffer.append( "function togglePassword(pointer)\n" );
		scriptBuffer.append( "{\n" );
		// adauthentication is the pulldown's fixed name, the same parameter validateInput and
		// initialize read.
		scriptBuffer.append( "\tvar obj1 = document.Form1.adauthentication;\n" );
		scriptBuffer.append( "\tvar obj2 = document.Form1." + super.context.cgiParser.getPassword( ) + ";\n" );
		scriptBuffer.append( "\tif ( obj1 && obj2 )\n" );
		scriptBuffer.append( "\t{\n" );

		// Hide the password field.
		scriptBuffer.append( "\t\tobj2.style.display = 'none';\n" );

		// When 'NO AD' is selected, clear and show the password field.

		scriptBuffer.append( "\t\tif ( obj1.value == 'NO AD' )\n" );

		scriptBuffer.append( "\t\t{\n" );

		// Choosing NO AD clears any earlier entry and shows the field; focus moves there only for
		// the 'yes' call from the pulldown's onclick, not the 'no' call at page load or reset.
		scriptBuffer.append( "\t\t\tobj2.value = '';\n" );
		scriptBuffer.append( "\t\t\tobj2.style.display = 'block';\n" );
		scriptBuffer.append( "\t\t\tif ( pointer == 'yes' )\n" );
		scriptBuffer.append( "\t\t\t{\n" );
		scriptBuffer.append( "\t\t\t\tobj2.focus();\n" );
		scriptBuffer.append( "\t\t\t}\n" );
		scriptBuffer.append( "\t\t}\n" );
		scriptBuffer.append( "\t}\n" );
		scriptBuffer.append( "}\n" );

		scriptBuffer.append( "\n</SCRIPT>\n" );



		// This width-40 text entry becomes passwordHtml, which buildCreateForm shows under the
		// account name label.
		super.textEntry.set(
		super.context.cgiParser.getAccountNameFieldName( ), "40", "form1", "" );

		passwordHtml = super.textEntry.build( super.context.getState( ) );
		// pulldown is one shared component, set for authentication here and set again below for
		// account type, so each use is built into its html before the next set.
		pulldown.set( "adauthentication", "form1" );

		// The AD option appears only when adManager lists at least one entry; otherwise NO AD is
		// the only choice and togglePassword shows the password field.
		if (adManager.getInstance().list().size() > 0 ) {
			pulldown.add( "AD", "Use Active Directory" );
		}

		pulldown.add( "NO AD", "Create Password" );
		pulldown.onclickSet( "togglePassword('yes');" );
		// The default is given as the option's label text, the one used for the AD entry.
		pulldown.defaultSelectionSet("Use Active Directory");
		authenticationHtml = pulldown.build( super.context.getState( ) );
		// Password input of width 14; it is hidden by the togglePassword('no') call added after
		// the form unless NO AD is selected.
		super.solutionBlock.set( super.context.cgiParser.getPassword( ), "14", "form1", "" );

		passwordInputHtml = super.solutionBlock.build( super.context.getState( ) );


		pulldown.set(super.context.cgiParser.getAccountTypeFieldName(), "form1" );

		// The first option is the administrator type; updateGroups and validateInput both exempt
		// this first, 0-valued type from needing groups.
		pulldown.add( DateFormatter2.intToString( "0", 0 ),
						 browserUserAccountData.AdminTypeStringGet() );

		pulldown.add( DateFormatter2.intToString( "1", 1 ),
						 browserUserAccountData.OperatorTypeStringGet() );

		pulldown.defaultSelectionSet(
			browserUserAccountData.AdminTypeStringGet() );

		pulldown.onclickSet( "updateGroups();" );
		accountTypeHtml = pulldown.build( super.context.getState( ) );

		super.textEntry.set(
			super.context.cgiParser.getFullNameFieldName( ), "40", "form1", "" );

		fullNameHtml = super.textEntry.build( super.context.getState( ) );

		super.textEntry.set(
			super.context.cgiParser.getEmailFieldName( ), "40", "form1", "" );

		emailHtml = super.textEntry.build( super.context.getState( ) );

		// The suggested home directory follows the server's operating system, not the browser's.
		if ( OsInfo.isWindows( ) )
		{
			work = "C:\\TEMP";
		}
		else
		{
			work = "/home/tmp";
		}

		super.linkBuilder.configureBrowse( );

		super.textEntry.set(
			super.context.cgiParser.getHomeDirFieldName( ), "40", "form1", work );

		// The browse button markup follows the text entry directly, so both sit in one field cell.
		homeDirHtml =
			super.textEntry.build( super.context.getState( ) ) +
			super.linkBuilder.build( super.context.getState( ) );

		listbox.set(
			super.context.cgiParser.getGroupsFieldName( ),
			GROUPS_LISTBOX_ROWS, false );

		// Passes the logged-in user's admin flag and allowed groups to buildRootListbox, which
		// fills the group options.
		ListMatcher.buildRootListbox( listbox,
			super.context.threadData.getSession().getCurrentUser(
																						).isAdmin( ),
			super.context.threadData.getSession().getCurrentUser(
																						).allowedGaiGet( ) );

		// The enterprise ID is preselected, and multipleSet lets several groups be submitted,
		// which initialize then splits on CRLF.
		listbox.defaultSelectionAdd( ListMatcher.getEnterpriseIdText( ) );
		listbox.multipleSet( );
		groupsHtml	= listbox.build( 2 );
	}

	/*----------------------------------------------------------------------*/

	@Override
	public String getContent( )
	{
		String html;

		// validationError is set only by initialize, so a page whose initialize ran shows the
		// results and one that did not shows the empty form.
		if ( validationError != null )
		{
			html = buildResultsPage( );
		}
		else
		{
			html = buildCreateForm( );
		}
		return html;
	}

	/*----------------------------------------------------------------------*/

	public String buildCreateForm( )
	{
		final String			methodName		= "buildDefault";

		// Do any preprocessing of data required by the page.
		prepareCreateForm( );

		super.page.set( super.context.getProductName( ),
			super.context.getProductType( ) );

		super.page.builtBySet( getClass( ), CLASS_NAME,
			methodName );

		// The script goes onto the page before the body so its functions exist before the form's
		// inline call runs.
		super.page.add( scriptBuffer.toString( ) );

		super.body.set( screenText.getValue( TITLE ), "title1",
			WebMenuBuilder.getMenuHtml( WebMenuBuilder.HIDDEN_KEY_ONE ),
			wfwBody.bgImage,
			super.context.sessionCache.getAccountMenuHtml( super.context.threadData.getSession().getCurrentUser(
																						).accountTypeGet( ) ) );

		addMasterScript( );
		// Form1 is the name the generated scripts and the results page's window.opener.Form1 refer
		// to.
		super.form.set( "Form1",
			wfwForm.actionNone,
			"POST",
			wfwForm.actionNone,
			"NONE" );

		// Three hidden fields carry HIDDEN_KEY_ONE to HIDDEN_KEY_THREE under the parameter keys
		// for ROW_L1 to ROW_L3.
		super.hidden.set(
			super.context.cgiParser.getParameterKey( BrowserCgiData.ROW_L1 ),
			WebMenuBuilder.HIDDEN_KEY_ONE );

		super.form.add( super.hidden.build( ) );
		super.hidden.set(
			super.context.cgiParser.getParameterKey( BrowserCgiData.ROW_L2 ),
			WebMenuBuilder.HIDDEN_KEY_TWO );

		super.form.add( super.hidden.build( ) );
		super.hidden.set(
			super.context.cgiParser.getParameterKey( BrowserCgiData.ROW_L3 ),
			WebMenuBuilder.HIDDEN_KEY_THREE );

		super.form.add( super.hidden.build( ) );

		section.set( screenText.getValue( SECTION_TITLE ) );
    section.add( screenText.getValue( ACCOUNT_NAME_LABEL ), passwordHtml );
		final StringBuffer authenticationTable = new StringBuffer();

		authenticationTable.append("<table border=0 cellpadding=0 cellspacing=0>");
		authenticationTable.append("<tr>");
		authenticationTable.append("<td>");
		authenticationTable.append(authenticationHtml);
		authenticationTable.append("</td>");
		authenticationTable.append("<td>");
		authenticationTable.append(passwordInputHtml);
		authenticationTable.append("</td>");
		authenticationTable.append("</tr>");
		authenticationTable.append("</table>");
		// The Authentication label is fixed text, not read from screenText.
		section.add("Authentication", authenticationTable.toString());

		section.add( screenText.getValue( ACCOUNT_TYPE_LABEL ), accountTypeHtml );
		section.add( screenText.getValue( FULL_NAME_LABEL ), fullNameHtml );

		section.add( screenText.getValue( EMAIL_LABEL ), emailHtml );
		section.add( screenText.getValue( HOME_DIR_LABEL ), homeDirHtml );
		// An empty row separates the profile fields from the groups list, which is top-aligned
		// because the listbox spans seven rows.
		section.add( section.breakGet( ), "" );

		section.add( "TOP", screenText.getValue( GROUPS_LABEL ), "TOP",
			groupsHtml );
		super.form.add( section.build( ) );

		// The third argument's script calls resetForm() and returns false, so the element's
		// default action is cancelled.
		super.elementBase.configure( true,
			super.elementBase.onclickPopupGet( ),
			"resetForm();return false;" );

		super.form.add(
			super.elementBase.build( super.context.getState( ) ) );

		super.form.add( super.form.breakGet( ) );
		super.form.add( super.form.breakGet( ) );

		// Runs inline after the fields exist, hiding the password input unless NO AD is already
		// selected; without it the field would show on first load.
		super.form.add( "<script language=\"JavaScript\" type='text/javascript'>" );

		super.form.add( "togglePassword('no');" );
		super.form.add( "</script>" );

		super.body.add( super.form.build( ) );
		super.page.add( super.body.build( super.context ) );

		return ( super.page.build( ) );
	}

	/*----------------------------------------------------------------------*/

	public String buildResultsPage( )
	{
		final String			methodName		= "buildResults";

		// Do any preprocessing of data required by the page.
		prepareResults( );

		super.page.set( super.context.getProductName( ),
			super.context.getProductType( ) );

		super.page.builtBySet( getClass( ), CLASS_NAME,
			methodName );

		super.view.set( screenText.getValue( RESULTS_TITLE ), "title1", "",
			wfwBody.bgImage, "" );

		addMasterScriptToPage( );
		super.form.set( "Form1",
			wfwForm.actionNone,
			"POST",
			wfwForm.actionNone,
			"NONE" );

		// On success the page resets the opener's Form1 and closes the window after 3000 ms;
		// failures show the problem/solution block and leave closing to the close button added
		// below.
		if ( validationError.getCode( ) == 0 )
		{
			addOnLoadScript( "window.opener.Form1.reset();setTimeout( 'javascript:window.parent.close()', 3000 );" );
			section.set( screenText.getValue( RESULTS_SECTION ) );
			section.add( screenText.getValue( STATUS_LABEL ), statusHtml );
			section.add( screenText.getValue( RESULT_ACCOUNT_NAME_LABEL ), accountNameHtml );

			super.form.add( section.build( ) );
		}
		else
		{
			super.form.add( super.problemSolution.build( ) );
		}

		fieldGroup.set( );
		super.form.add( fieldGroup.build( ) );
		super.view.add( super.form.build( ) );
		super.page.add( super.view.build( ) );
		return ( super.page.build( ) );
	}

	/*----------------------------------------------------------------------*/
	/*----------------------------------------------------------------------*/
	/*----------------------------------------------------------------------*/
	/*----------------------------------------------------------------------*/
	@Override
	public boolean isEnabled( )
	{
		// The page is enabled only for administrators, and only while hasFeature() returns true.
		if ( super.context.threadData.getSession().getCurrentUser(
																				  ).isAdmin( ) == true &&
				WebApplication.config.licenseFeatures.hasFeature() == true )
		{
			return ( true );
		}
		else
		{
			return ( false );
		}
	}

	/**
	 * Visible only when hasSecondaries() on the array instance reports true; isEnabled decides
	 * access separately.
	 */
	@Override
	public boolean isVisible( )
	{
		if ( array.getInstance().hasSecondaries() )
		{
			return( true );
		}
		else
		{
			return( false );
		}
	}
}
