/*
 * Serves the administration page that edits one access account. initialize validates the submitted
 * form, applies the changes to the account held by AccountManager and saves all accounts;
 * getContent then picks one of three pages. With no recorded result it shows either the edit form
 * for the account named in the request query or, without a query, a list of accounts whose links
 * carry each username as that query; after a submission it shows a results page. The error field
 * set by initialize is what separates the two modes, and buildFormFields, buildAccountListing and
 * loadResultData fill the HTML and result fields before a page is assembled. When the current
 * configuration is restricted, the form offers only the name and authentication, and the other
 * account properties keep their stored values.
 */
package wc.browser.administration.accessAccounts;

import java.util.Iterator;
import java.util.Map;

import unnamed.AccessAccountsException;
import unnamed.AccountManager;
import unnamed.BrowseButton;
import unnamed.BrowserCgiData;
import unnamed.BrowserPage;
import unnamed.CipherUtil;
import unnamed.DataLabel;
import unnamed.DateFormatter2;
import unnamed.ErrorMessageLabel;
import unnamed.ErrorPopup;
import unnamed.LabelComponent;
import unnamed.ListMatcher;
import unnamed.PasswordField;
import unnamed.PolicyKey;
import unnamed.PropertyTable;
import unnamed.SubmitButton;
import unnamed.CloseButton;
import unnamed.StringUtil;
import unnamed.OkMessageLabel;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.browser.accounts.browserAllowedGaiData;
import wc.browser.accounts.browserUserAccountData;
import wc.utils.ad.adManager;
import wc.utils.array.array;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwCheckbox;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwListbox;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwProblemSolution;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

public class browserModify extends BrowserPage
{
	private static final String PAGE_KEY = "browserModify";

	private static final int ENTRY_COUNT = 7;
	private static final int TITLE_INDEX = 0;
	private static final int PROPERTIES_TITLE_INDEX = 1;
	private static final int SECTION_TITLE_INDEX = 2;
	private static final int ACCOUNT_TYPE_INDEX = 3;
	private static final int ACCOUNT_NAME_INDEX = 4;
	private static final int ACTIVE_DIRECTORY_INDEX = 5;
	private static final int PASSWORD_INDEX = 6;

	private static final int FULL_NAME_INDEX = 7;
	private static final int EMAIL_INDEX = 8;
	private static final int HOME_DIR_INDEX = 9;
	private static final int GROUPS_INDEX = 10;

	private static final int RESULTS_TITLE_INDEX = 11;
	private static final int RESULT_SECTION_INDEX = 12;
	private static final int STATUS_INDEX = 13;
	private static final int MODIFIED_MESSAGE_INDEX = 14;
	private static final int ACCOUNT_NAME_LABEL_INDEX = 15;

	private static final int LISTING_TITLE_INDEX = 16;
	private static final int LISTING_SECTION_INDEX = 17;

	private String usernameHtml = null;
	private String passwordHtml = null;
	private String accountTypeHtml = null;
	private String fullNameHtml = null;
	private String emailHtml = null;
	private String homeDirHtml = null;
	private String groupsHtml = null;
	private String resultStatus = null;
	private String resultAccountName = null;
	/**
	 * Holds the JavaScript emitted at the top of the edit page. It is rebuilt on each
	 * buildFormFields call, so it always matches the account being edited.
	 */
	private StringBuffer scriptBuffer = null;


	/**
	 * Stays null until initialize runs validate; afterwards it holds the result, with code 0
	 * meaning success. getContent relies on this null to choose between the form pages and the
	 * results page.
	 */
	private AccessAccountsException error = null;
	private String listingHtml = null;
	private String authenticationHtml = null;


	/**
	 * Static, so every instance shares one table. The first constructor call that finds it null
	 * fills it, and later instances reuse it unchanged.
	 */
	public static PropertyTable stringTable = null;

	public browserModify()
	{
	}

	public browserModify( WebApplication parentWindow )
	{
		super.context = parentWindow;

		// Only the first instance builds and loads the string table. Later instances skip this
		// block and still get fresh widgets from initComponents.
		if( stringTable == null )
		{
			stringTable = new PropertyTable();
			applyPosition( stringTable, LISTING_SECTION_INDEX, TITLE_INDEX);
			loadStrings();
		}
		initComponents();
	}

	private void loadStrings()
	{
		stringTable.setPropertiesPath("webServerBrowserScreens");
		stringTable.setPropertiesPath(endPosition);

		// Each entry gets an English default value and a property key under the same index. The
		// index constants above are the only link between these entries and the labels used on the
		// pages.
		stringTable.setValue(TITLE_INDEX,"Administration - Access Accounts - Modify");
		stringTable.setKey(TITLE_INDEX,"administration.accessaccounts.modify.title");

		stringTable.setValue(PROPERTIES_TITLE_INDEX,"Administration - Access Accounts - Modify - Properties");
		stringTable.setKey(PROPERTIES_TITLE_INDEX,"administration.accessaccounts.modify.properties.title");

		stringTable.setValue(SECTION_TITLE_INDEX,"Modify Properties");
		stringTable.setKey(SECTION_TITLE_INDEX,"administration.accessaccounts.modify.section.title");

		stringTable.setValue(ACCOUNT_TYPE_INDEX,"Account Type:");
		stringTable.setKey(ACCOUNT_TYPE_INDEX,"administration.accessaccounts.create.accounttype");

		stringTable.setValue(ACCOUNT_NAME_INDEX,"Account Name:");
		stringTable.setKey(ACCOUNT_NAME_INDEX,"administration.accessaccounts.create.accountname");

		stringTable.setValue(ACTIVE_DIRECTORY_INDEX,"Active Directory:");
		stringTable.setKey(ACTIVE_DIRECTORY_INDEX,"administration.accessaccounts.create.activedirectory");

		stringTable.setValue(PASSWORD_INDEX,"Password:");
		stringTable.setKey(PASSWORD_INDEX,"administration.accessaccounts.create.password");

		stringTable.setValue(FULL_NAME_INDEX,"Full Name:");
		stringTable.setKey(FULL_NAME_INDEX,"administration.accessaccounts.create.fullname");

		stringTable.setValue(EMAIL_INDEX,"Email Address:");
		stringTable.setKey(EMAIL_INDEX,"administration.accessaccounts.create.email");

		stringTable.setValue(HOME_DIR_INDEX,"Home Directory:");
		stringTable.setKey(HOME_DIR_INDEX,"administration.accessaccounts.create.homedir");

		stringTable.setValue(GROUPS_INDEX,"<IMG SRC=\"/images/gaigroup.gif\"> Groups:");
		stringTable.setKey(GROUPS_INDEX,"administration.accessaccounts.create.groups");

		stringTable.setValue(RESULTS_TITLE_INDEX,"Administration - Access Accounts - Modify Results");
		stringTable.setKey(RESULTS_TITLE_INDEX,"administration.accessaccounts.modify.submit.title");

		stringTable.setValue(RESULT_SECTION_INDEX,"Access Account Modify Result");
		stringTable.setKey(RESULT_SECTION_INDEX,"administration.accessaccounts.modify.submit.section");

		stringTable.setValue(STATUS_INDEX, "Status:");
		stringTable.setKey(STATUS_INDEX,"administration.accessaccounts.create.submit.status.label");

		stringTable.setValue(MODIFIED_MESSAGE_INDEX,"Account modified successfully");
		stringTable.setKey(MODIFIED_MESSAGE_INDEX,"administration.accessaccounts.modify.submit.status.data");

		stringTable.setValue(ACCOUNT_NAME_LABEL_INDEX,"Account Name:");
		stringTable.setKey(ACCOUNT_NAME_LABEL_INDEX,"administration.accessaccounts.edit.name.account");

		stringTable.setValue(LISTING_TITLE_INDEX,"Select Account");
		stringTable.setKey(LISTING_TITLE_INDEX,"administration.accessaccounts.modify.listing.section.title");

		// Runs only after every key has been set, so each entry can be looked up by its key.
		stringTable.fillFromProperties();
	}

	/**
	 * Creates fresh widget objects on the inherited fields. The page builders reuse these same
	 * objects, calling set on a widget before reusing it for another field or section.
	 */
	private void initComponents()
	{
		super.page = new wfwPage();
		super.body = new wfwBody();
		super.form = new wfwForm();
		super.selector = new DataLabel();
		super.dateField = new OkMessageLabel();
		super.counter = new ErrorMessageLabel();
		super.section = new wfwSection();
		listbox = new wfwListbox();
		super.labelComponent = new LabelComponent();
		super.textEntry = new wfwTextEntry();
		super.passwordField = new PasswordField();
		super.elementBase = new SubmitButton();
		super.hidden = new wfwHidden();
		radio = new wfwRadio();
		super.problemSolution = new wfwProblemSolution();
		fieldGroup = new CloseButton();
		super.view = new ErrorPopup();
		super.linkBuilder = new BrowseButton();
		super.pulldown = new wfwPulldown();
		super.link = new wfwLink();
		checkbox = new wfwCheckbox();
	}

	// Always throws; the exception's code carries the result, 0 meaning no error.
	public void validate()
		throws AccessAccountsException
	{
		if( super.context.cgiData.getLoginValue().equals("EMPTY") )
		{
			throw new AccessAccountsException(1,new Object[0]);
		}

		// In restricted mode the result is code 0 before the groups check, since that form sends
		// no groups. Otherwise a missing group list is refused with code 3 unless the account type
		// parses to 0. For example, type "1" with groups "EMPTY" gives code 3, while type "0" with
		// no groups reaches the final throw with code 0.
		if( super.context.config.current.isRestricted() )
		{
			throw new AccessAccountsException(0, new Object[0] );
		}

		else if( super.context.cgiData.getGroups().equals("EMPTY")
			&& DateFormatter2.parseInt(1,super.context.cgiData.getAccountTypeValue()) != 0 )
		{
			throw new AccessAccountsException(3, new Object[0] );
		}

		throw new AccessAccountsException(0, new Object[0]);
	}

	@Override
	public void initialize()
	{
		String methodName = "putData";
		String loginName = "";
		String accountType = "";
		String groupList = "";
		String adAuthentication = "";
		String accountPassword = "";
		String fullName = "";
		String emailAddress = "";
		String homeDir = "";

		try
		{
			// validate ends by throwing on every path, so the catch always runs and error is never
			// null when the check below reads it.
			validate();
		}

		catch( AccessAccountsException e )
		{
			error = e;
		}

		// All changes below happen only on code 0. A missing login (code 1) or missing groups
		// (code 3) leaves the account untouched and is reported by buildResultsPage.
		if( error.getCode() == 0 )
		{
			loginName = super.context.cgiData.getLoginValue();
			accountType = super.context.cgiData.getAccountTypeValue();
			groupList = super.context.cgiData.getGroups();
			adAuthentication = super.context.cgiData.getParameter("adauthentication");
			accountPassword = super.context.cgiData.getPasswordValue();

			fullName = super.context.cgiData.getFullNameValue();
			// The form data marks absent optional values as "EMPTY". These three fields are stored
			// as empty strings instead, so that a cleared field is saved as blank.
			if( fullName.equals("EMPTY") )
			{
				fullName = "";
			}

			emailAddress = super.context.cgiData.getEmail();
			if( emailAddress.equals("EMPTY") )
			{
				emailAddress = "";
			}

			homeDir = super.context.cgiData.getHomeDir();
			if( homeDir.equals("EMPTY") )
			{
				homeDir = "";
			}

			// Loads the live account object for the submitted login. Every setter below changes
			// that object, and nothing is written out until saveAccounts runs at the end.
			browserUserAccountData accountData = AccountManager.getInstance().getAccount(loginName);
			accountData.authenticationTypeSet(adAuthentication);

			// The authentication type is stored first and then read back. Any type other than "NO
			// AD" clears the stored password. Under "NO AD", a password of "EMPTY" keeps the
			// existing one, and any other value is encrypted and replaces it.
			if( !accountData.authenticationTypeGet().equals("NO AD") )
			{
				accountData.passwordSet((byte[])null);
			}

			else if( !accountPassword.equals("EMPTY") )
			{
				accountData.passwordSet(CipherUtil.getInstance().encrypt(accountPassword.getBytes()));
			}

			// The restricted form shows only the name and authentication: the type, full name,
			// e-mail, home folder and groups it does not send keep their values.
			boolean restricted = super.context.config.current.isRestricted();

			// The account type changes only when the edited login differs from the signed-in
			// user's own username. The signed-in user therefore cannot change their own account
			// type through this form.
			if( !restricted && !loginName.equals(super.context.session.getUser().getAccount().usernameGet()) )
			{
				accountData.accountTypeSet(DateFormatter2.parseInt(1,accountType));
			}

			if( !restricted )
			{
				accountData.fullnameSet(fullName);
				accountData.emailAddressSet(emailAddress);
				accountData.homeDirSet(homeDir);
			}

			// Builds the complete allowed-group set from scratch. For an admin account, or when no
			// groups were chosen, the set is just the ungrouped id.
			browserAllowedGaiData allowedGroups = new browserAllowedGaiData();

			if( !accountData.isAdmin() )
			{
				if( !groupList.equals("EMPTY") )
				{
					// The list box submits its selections as one string separated by CRLF. Each
					// token is a group id that is added itself, followed by the uid of every
					// member ListMatcher reports for it. For example, "12\r\n34" adds "12", then
					// the uids of 12's members, then "34" and the uids of its members.
					Iterator allowedGroupsIterator = StringUtil.getTokenArrayList(
						groupList,"\r\n").iterator();

					while( allowedGroupsIterator.hasNext() )
					{
						String directoryName = (String) allowedGroupsIterator.next();
						allowedGroups.addGroup(directoryName);

						// The token is parsed as a long with DateFormatter2.parseLong(-1L, ...)
						// before the members are looked up.
						Iterator allowedGroupIterator = ListMatcher.getMembers(
							DateFormatter2.parseLong(
							-1L,directoryName)).iterator();

						while( allowedGroupIterator.hasNext() )
						{
							PolicyKey policyKey = (PolicyKey) allowedGroupIterator.next();
							allowedGroups.addGroup("" + policyKey.getUid());
						}
					}
				}

				else
				{
					allowedGroups.addGroup("" + ListMatcher.getUngroupedId());
				}
			}

			else
			{
				allowedGroups.addGroup("" + ListMatcher.getUngroupedId());
			}

			// In restricted mode the set built above is thrown away, and the account keeps its
			// previous groups.
			if( !restricted )
			{
				accountData.allowedGaiSet(allowedGroups);
			}

			// Saves every account managed by AccountManager, not only the one changed here.
			AccountManager.getInstance().saveAccounts();
		}
	}

	private void loadResultData()
	{
		String methodName = "getData";

		String resultText = "";

		// On failure the problem/solution widget takes its text from the property path of the
		// error. On success the status message and the submitted login are passed through the
		// selector label, and its text value is read back for display.
		if( error.getCode() != 0 )
		{
			super.problemSolution.setPropertyFilePath(error.getPropertyPath());
		}

		else
		{
			super.selector.setText(stringTable.getValue(MODIFIED_MESSAGE_INDEX));
			resultStatus = super.selector.getTextValue();
			super.selector.setText(super.context.cgiData.getLoginValue());
			resultAccountName = super.selector.getTextValue();
		}
	}

	private void buildAccountListing()
	{
		String methodName = "getListingData";

		super.section.set(stringTable.getValue(LISTING_TITLE_INDEX));

		// The address ends in "index.html?", so appending a username gives a link whose query is
		// that username. getContent passes such a query to buildAccountPage.
		String resultAddress = WebMenuBuilder.buildUrl("/"
			+ WebApplication.menu.sectionName + "/" + WebApplication.menu.pageName
			+ "/" + "modify" + "" + "/index.html?");

		Iterator accountsIterator = AccountManager.getInstance().getAccountIterator();

		while( accountsIterator.hasNext() )
		{
			browserUserAccountData accountData =
				(browserUserAccountData) ((Map.Entry)accountsIterator.next()).getValue();

			// The "report_viewer" account is never listed, so it cannot be opened from this
			// listing.
			if( !accountData.usernameGet().equals("report_viewer") )
			{
				StringBuffer nameTypeStringBuilder = new StringBuffer();
				nameTypeStringBuilder.append(accountData.usernameGet());

				// The full name is appended in parentheses only when it is set and differs from
				// the username. For example, "ops1" with the full name "Ops One" shows as
				// "ops1(Ops One)".
				if( accountData.fullnameGet() != null
					&& !accountData.fullnameGet().equals(accountData.usernameGet()) )
				{
					nameTypeStringBuilder.append("(");
					nameTypeStringBuilder.append(accountData.fullnameGet());
					nameTypeStringBuilder.append(")");
				}

				super.link.set(nameTypeStringBuilder.toString(), resultAddress + accountData.usernameGet());
				// Adds one row per account to the listing section, which is built into listingHtml
				// once the loop ends.
				super.section.add("TOP", "2", "", "TOP", "98", super.link.build());
			}
		}

		listingHtml = super.section.build().toString();
	}

	private void buildFormFields(browserUserAccountData accountData)
	{
		String methodName = "getData";

		// Emits updateGroups, resetForm and, for any account other than "admin", togglePassword.
		// The element names come from cgiData, so the script tracks the form field names.
		scriptBuffer = new StringBuffer();
		scriptBuffer.append("\n<SCRIPT LANGUAGE=\"JavaScript\" TYPE='text/javascript'>");
		scriptBuffer.append("\nfunction updateGroups()");
		scriptBuffer.append("\n{");
		// When the first account-type option is selected, updateGroups unselects every group,
		// selects only the first option and disables the list. This mirrors initialize, which
		// gives that type the ungrouped id only.
		scriptBuffer.append("\n\tvar Obj=document.Form1.");
		scriptBuffer.append(super.context.cgiData.groupsFieldName());
		scriptBuffer.append(";");
		scriptBuffer.append("\n\tvar undefined;");
		scriptBuffer.append("\n\tif( Obj != undefined )");
		scriptBuffer.append("\n\t{");
		scriptBuffer.append("\n\t\tif( !document.Form1.");
		scriptBuffer.append(super.context.cgiData.accountTypeFieldName());
		scriptBuffer.append(".options[0].selected )");
		scriptBuffer.append("\n\t\t{");
		scriptBuffer.append("\n\t\t\tObj.disabled = false;");
		scriptBuffer.append("\n\t\t}");
		scriptBuffer.append("\n\t\telse");
		scriptBuffer.append("\n\t\t{");
		scriptBuffer.append("\n\t\t\tfor ( var i = 0; i < Obj.options.length; i++ )");
		scriptBuffer.append("\n\t\t\t{");
		scriptBuffer.append("\n\t\t\t\tObj.options[i].selected = false;");
		scriptBuffer.append("\n\t\t\t}");
		scriptBuffer.append("\n\t\t\tObj.options[0].selected = true;");
		scriptBuffer.append("\n\t\t\tObj.disabled=true;");
		scriptBuffer.append("\n\t\t}");
		scriptBuffer.append("\n\t}");
		scriptBuffer.append("\n}");

		scriptBuffer.append("\nfunction resetForm( )");
		scriptBuffer.append("\n{");
		scriptBuffer.append("\n\tdocument.Form1.reset();");
		scriptBuffer.append("\n\tupdateGroups();");
		// togglePassword exists only for accounts other than "admin", so resetForm may call it
		// only in that case.
		if( !accountData.usernameGet().equals("admin") )
		{
			scriptBuffer.append("\n\ttogglePassword(\'no\');");
		}
		scriptBuffer.append("\n}\n");

		if( !accountData.usernameGet().equals("admin") )
		{
			scriptBuffer.append("function togglePassword(pointer)\n");
			scriptBuffer.append("{\n");
			scriptBuffer.append("\tvar obj1 = document.Form1.adauthentication;\n");
			scriptBuffer.append("\tvar obj2 = document.Form1." + super.context.cgiData.passwordFieldName() + ";\n");
			scriptBuffer.append("\tif ( obj1 && obj2 )\n");
			scriptBuffer.append("\t{\n");
			scriptBuffer.append("\t\tobj2.style.display = 'none';\n");
			// The password box is shown only while "NO AD" is chosen, and is cleared each time it
			// is shown. With the 'yes' argument it also takes focus, as when the user changes the
			// pulldown.
			scriptBuffer.append("\t\tif ( obj1.value == 'NO AD' )\n");
			scriptBuffer.append("\t\t{\n");
			scriptBuffer.append("\t\t\tobj2.value = '';\n");
			scriptBuffer.append("\t\t\tobj2.style.display = 'block';\n");
			scriptBuffer.append("\t\t\tif ( pointer == 'yes' )\n");
			scriptBuffer.append("\t\t\t{\n");
			scriptBuffer.append("\t\t\t\tobj2.focus();\n");
			scriptBuffer.append("\t\t\t}\n");
			scriptBuffer.append("\t\t}\n");
			scriptBuffer.append("\t}\n");
			scriptBuffer.append("}\n");
		}

		scriptBuffer.append("\n</SCRIPT>\n");

		// The account name field is always built with mode 1, whatever the page's field mode.
		super.textEntry.set(super.context.cgiData.loginFieldName(),"40","form1",accountData.usernameGet());
		usernameHtml = super.textEntry.build(1);

		super.pulldown.set("adauthentication","form1");
	
		// The Active Directory choice is offered only when adManager lists at least one entry, and
		// never for "admin". "admin" therefore can only choose "NO AD".
		if( !accountData.usernameGet().equals("admin")
			&& adManager.getInstance().list().size() > 0 )
		{
			super.pulldown.add("AD", "Use Active Directory");
		}

		super.pulldown.add("NO AD", "Create Password");

		if( !accountData.usernameGet().equals("admin") )
		{
			super.pulldown.onclickSet("togglePassword('yes');");
		}

		// Preselects the stored authentication type so that the form opens on the account's
		// current setting.
		super.pulldown.defaultSelectionSet(accountData.authenticationTypeGet());

		authenticationHtml = super.pulldown.build(super.context.getFieldMode());

		// The password field is always rendered blank
		super.passwordField.set(super.context.cgiData.passwordFieldName(), "14", "form1", "EMPTY");
		passwordHtml = super.passwordField.build(super.context.getFieldMode());

		// The same pulldown object is set up again for the account type. It lists the admin type
		// first and the operator type second, which is why updateGroups checks options[0].
		super.pulldown.set(super.context.cgiData.accountTypeFieldName(), "form1");
		super.pulldown.add(DateFormatter2.intToString("0",0),
			browserUserAccountData.AdminTypeStringGet());
		super.pulldown.add(DateFormatter2.intToString("1",1),
			browserUserAccountData.OperatorTypeStringGet());
		// The stored account type selects its entry, and changing the type reruns updateGroups to
		// enable or clear the group list.
		super.pulldown.defaultSelectionSet(accountData.accountTypeStringGet());
		super.pulldown.onclickSet("updateGroups();");
		accountTypeHtml = super.pulldown.build(super.context.getFieldMode());

		super.textEntry.set(super.context.cgiData.fullNameFieldName(),"40","form1",
			accountData.fullnameGet());
		fullNameHtml = super.textEntry.build(super.context.getFieldMode());

		super.textEntry.set(super.context.cgiData.emailFieldName(),"40","form1",
			accountData.emailAddressGet());
		emailHtml = super.textEntry.build(super.context.getFieldMode());

		super.linkBuilder.configureBrowse();
		super.textEntry.set(super.context.cgiData.homeDirFieldName(),"40","form1",
			accountData.homeDirGet());
		// The home directory field is followed by a browse button, and both share one HTML
		// fragment.
		homeDirHtml = super.textEntry.build(super.context.getFieldMode()) + super.linkBuilder.build(super.context.getFieldMode());

		// A list box seven rows high that allows multiple selections.
		listbox.set(super.context.cgiData.groupsFieldName(),7,false);
		listbox.multipleSet();

		// The choices come from the signed-in user's rights and allowed groups, not from the
		// edited account. The edited account's own groups are then preselected from its stored
		// Long ids.
		ListMatcher.buildRootListbox(listbox, 
			super.context.session.getUser().getAccount().isAdmin(), 
			super.context.session.getUser().getAccount().allowedGaiGet());

		Iterator groupsIterator = accountData.allowedGaiGet().iterator();

		while( groupsIterator.hasNext() )
		{
			Long groupId = (Long) groupsIterator.next();
			listbox.defaultSelectionAdd(groupId.toString());
		}

		// An admin account's group list is always built with mode 2 rather than the page's field
		// mode.
		if( accountData.isAdmin() )
		{
			groupsHtml = listbox.build(2);
		}

		else
		{
			groupsHtml = listbox.build(super.context.getFieldMode());
		}
	}

	@Override
	public String getContent()
	{
		String content = "";

		// A set query opens the edit form for that account name; without one, the account listing
		// is shown.
		if( error == null )
		{
			if( super.context.session.getRequest().getQuery() != null )
			{
				content = buildAccountPage(super.context.session.getRequest().getQuery());
			}

			else
			{
				content = buildListingPage();
			}
		}

		else
		{
			content = buildResultsPage();
		}

		return content;
	}

	public String buildAccountPage(String accountName)
	{
		String methodName = "buildDefault";

		String defaultPage = "";
		browserUserAccountData accountData = null;

		accountData =
			AccountManager.getInstance().getAccount(accountName);

		// An unknown account name falls back to the listing page rather than an empty form.
		if( accountData != null )
		{
			buildFormFields(accountData);
	
			super.page.set(super.context.getPageTitle(), super.context.getPageMeta());
			super.page.builtBySet(getClass(), PAGE_KEY, methodName);	
			super.page.add(scriptBuffer.toString());
	
			super.body.set(stringTable.getValue(PROPERTIES_TITLE_INDEX),
				"title1", WebApplication.menu.buildUrl( WebMenuBuilder.sectionName ),
				super.body.bgImage,WebApplication.menu.getAccountStyle(
				super.context.session.getUser().getAccount().accountTypeGet()));
	
			addMasterScript();
	
			super.form.set("Form1",super.form.actionNone,"POST",
				super.form.actionNone,"NONE");
	
			super.hidden.set(super.context.cgiData.getParameterName(
				BrowserCgiData.sectionKey), WebApplication.menu.sectionName);
	
			super.form.add(super.hidden.build());
			super.hidden.set(super.context.cgiData.getParameterName(
				BrowserCgiData.pageKey), WebApplication.menu.pageName);
	
			super.form.add(super.hidden.build());
			super.hidden.set(super.context.cgiData.getParameterName(
				BrowserCgiData.actionKey), WebApplication.menu.actionName);
	
			super.form.add(super.hidden.build());
	
			super.section.set(stringTable.getValue(SECTION_TITLE_INDEX));
			super.section.add(stringTable.getValue(ACCOUNT_NAME_INDEX),
				usernameHtml);
	
			StringBuffer buffer = new StringBuffer();
			buffer.append("<table border=0 cellpadding=0 cellspacing=0>");
			buffer.append("<tr>");
			buffer.append("<td>");
			buffer.append(authenticationHtml);
			buffer.append("</td>");
			buffer.append("<td>");
			buffer.append(passwordHtml);
			buffer.append("</td>");
			buffer.append("</tr>");
			buffer.append("</table>");
			// The authentication pulldown and the password box sit side by side in a one-row
			// table.
			super.section.add("Authentication",
				buffer.toString());
			// The restricted form omits these rows. This matches initialize, which leaves the
			// matching properties unchanged in restricted mode.
			if( !super.context.config.current.isRestricted() )
			{
				super.section.add(stringTable.getValue(ACCOUNT_TYPE_INDEX),
					accountTypeHtml);
				super.section.add(stringTable.getValue(FULL_NAME_INDEX),
					fullNameHtml);
				super.section.add(stringTable.getValue(EMAIL_INDEX),
					emailHtml);
				super.section.add(stringTable.getValue(HOME_DIR_INDEX),
					homeDirHtml);
				super.section.add(super.section.breakGet(),"");
				super.section.add("TOP", stringTable.getValue(GROUPS_INDEX),
					"TOP", groupsHtml);
			}
	
			super.form.add(super.section.build());
			// The form's reset control runs resetForm and returns false, so the browser's own
			// reset is skipped after the script has run reset() itself.
			super.elementBase.configure(true, super.elementBase.onclickPopupGet(), 
				"resetForm();return false;");
			super.form.add(super.elementBase.build(super.context.getFieldMode()));
			super.form.add(super.form.breakGet());
			super.form.add(super.form.breakGet());
			super.body.add(super.form.build());
			super.page.add(super.body.build(super.context));
	
			// This runs after the body markup so the password box already exists, and it hides the
			// box unless "NO AD" is selected.
			if( !accountData.usernameGet().equals("admin") )
			{
				super.page.add("<script language=\"JavaScript\" type='text/javascript'>");
				super.page.add("togglePassword('no');");
				super.page.add("</script>");
			}

			defaultPage = super.page.build();
		}

		else
		{
			defaultPage = buildListingPage();
		}

		return defaultPage;
	}

	public String buildListingPage()
	{
		String methodName = "buildListing";

		// Must run first, because it fills listingHtml, which is added to the form below.
		buildAccountListing();

		super.page.set(super.context.getPageTitle(), super.context.getPageMeta());
		super.page.builtBySet(getClass(), PAGE_KEY, methodName);

		super.body.set(stringTable.getValue(TITLE_INDEX),
			"title1", WebApplication.menu.buildUrl( WebMenuBuilder.sectionName ),
			super.body.bgImage, WebApplication.menu.getAccountStyle(
			super.context.session.getUser().getAccount().accountTypeGet()));

		addMasterScript();

		super.form.set("Form1",super.form.actionNone,"POST",
			super.form.actionNone,"NONE");

		super.hidden.set(super.context.cgiData.getParameterName(
			BrowserCgiData.sectionKey), WebApplication.menu.sectionName);

		super.form.add(super.hidden.build());

		super.hidden.set(super.context.cgiData.getParameterName(
			BrowserCgiData.pageKey), WebApplication.menu.pageName);

		super.form.add(super.hidden.build());

		super.hidden.set(super.context.cgiData.getParameterName(
			BrowserCgiData.actionKey), WebApplication.menu.actionName);

		super.form.add(super.hidden.build());
		super.form.add(listingHtml);
		super.form.add(super.form.breakGet());

		super.body.add(super.form.build());
		super.page.add(super.body.build(super.context));

		return super.page.build();
	}

	public String buildResultsPage()
	{
		String methodName = "buildResults";

		// Fills resultStatus and resultAccountName on success, or the problem/solution text on
		// failure, before the page reads them.
		loadResultData();

		super.page.set(super.context.getPageTitle(),super.context.getPageMeta());
		super.page.builtBySet(getClass(), PAGE_KEY, methodName);

		super.view.set(stringTable.getValue(RESULTS_TITLE_INDEX),"title1",
			"",super.view.bgImage,"");

		addMasterScriptToPage();

		super.form.set("Form1",super.form.actionNone,"POST",
			super.form.actionNone,"NONE");

		if( error.getCode() == 0 )
		{
			String resultAddress = WebMenuBuilder.buildUrl("/"
				+ WebApplication.menu.sectionName + "/"
				+ WebApplication.menu.pageName + "/"
				+ "modify" + "" + "/index.html");

			// On success the opener's parent window is sent back to the modify listing, and this
			// window closes itself after 3000 ms.
			addOnLoadScript("window.opener.parent.location.replace('"
				+ resultAddress + "');setTimeout( 'javascript:window.parent.close()', 3000 );" );

			super.section.set(stringTable.getValue(RESULT_SECTION_INDEX));
			super.section.add(stringTable.getValue(STATUS_INDEX), resultStatus);
			super.section.add(stringTable.getValue(ACCOUNT_NAME_LABEL_INDEX),
				resultAccountName);

			super.form.add(super.section.build());
		}

		else
		{
			super.form.add(super.problemSolution.build());
		}

		// Every results page ends with a close button, whether it reports success or failure.
		fieldGroup.set();
		super.form.add(fieldGroup.build());
		super.view.add(super.form.build());
		super.page.add(super.view.build());

		return super.page.build();
	}

	@Override
	public boolean isEnabled()
	{
		boolean enabled = false;

		// Only a signed-in user whose account is an admin gets an enabled page.
		if( super.context.session.getUser().getAccount().isAdmin() )
		{
			enabled = true;
		}

		return enabled;
	}

	@Override
	public boolean isVisible()
	{
		// Visibility depends only on array.getInstance().hasSecondaries(), not on the signed-in
		// user.
		boolean enabled = array.getInstance().hasSecondaries();

		return enabled;
	}
}
