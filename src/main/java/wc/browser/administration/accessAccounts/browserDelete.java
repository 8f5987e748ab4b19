/*
 * Builds the admin page that lists access accounts as a radio group so one can be picked for
 * deletion, and ends the login sessions of the account named in the submitted request. The
 * constructor fills the shared message table once and creates the page components. getContent
 * calls listAccounts to fill listingHtml, then wraps that listing in a form with hidden menu-path
 * fields and a submit button. initialize handles the posted choice, and isEnabled and isVisible
 * decide when the page is offered.
 */
package wc.browser.administration.accessAccounts;

import java.util.Iterator;
import java.util.Map;

import unnamed.BrowserSessionManager;
import unnamed.AccountManager;
import unnamed.BrowserCgiData;
import unnamed.PropertyTable;
import unnamed.BrowserPage;
import unnamed.SubmitButton;
import unnamed.LabelComponent;
import unnamed.ErrorPopup;
import unnamed.BrowseButton;
import unnamed.CloseButton;
import unnamed.DataLabel;
import unnamed.ErrorMessageLabel;
import unnamed.OkMessageLabel;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;
import unnamed.XmlUtil;

import wc.browser.accounts.browserUserAccountData;
import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;
import wc.utils.wfw.wfwBody;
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

  public class browserDelete
  extends BrowserPage
  {
  private static final String pageName = "browserDelete";
  private static final int listLimit = 7;
  private static final int titleIndex = 0;
  private static final int sectionIndex = 1;
  private static final int emptyIndex = 2;
  private static final int messageCount = 3;
  private String listingHtml = null;
  /**
   * Shared by every instance; only the first constructor call that is given a context fills it,
   * and later instances reuse the same table.
   */
  public static PropertyTable messages = null;
  
  public browserDelete()
    {
    }
  
  public browserDelete(WebApplication context)
    {
    super.context = context;
    // The no-argument constructor skips this block, leaving both the message table and the
    // components unset.
    if (messages == null)
        {
        messages = new PropertyTable();
        // The 3 equals messageCount: the title, section and empty-list entries.
        applyPosition(messages, 3, 0);
        initMessages();
        }
    createComponents();
    }
  
  private void initMessages()
    {
    messages.setPropertiesPath("webServerBrowserScreens");
    messages.allocateRows(endPosition);
    /* Delete accounts page header title. */
    messages.setDefault(titleIndex, "Administration - Access Accounts - Delete");
    messages.setKey(titleIndex, "administration.accessaccounts.delete.title");
    /* Page section header title. */
    messages.setDefault(sectionIndex, "Delete Access Accounts");
    messages.setKey(sectionIndex, "administration.accessaccounts.delete.listing.section.title");
    /* Table listing message shown when there is no data to display. */
    messages.setDefault(emptyIndex, "No Deletable Access Accounts Found.");
    messages.setKey(emptyIndex, "administration.accessaccounts.delete.listing.noaccounts");
    // Runs last, after all three keys and defaults are in place.
    messages.fillFromProperties();
    }

  /**
   * Creates the components that getContent and listAccounts reuse on each build.
   */
  private void createComponents()
    {
    super.page = new wfwPage();
    super.body = new wfwBody();
    super.form = new wfwForm();
    selector = new DataLabel();
    dateField = new OkMessageLabel();
    counter = new ErrorMessageLabel();
    section = new wfwSection();
    listbox = new wfwListbox();
    calendarRenderer = new LabelComponent();
    textEntry = new wfwTextEntry();
    elementBase = new SubmitButton();
    hidden = new wfwHidden();
    radio = new wfwRadio();
    problemSolution = new wfwProblemSolution();
    fieldGroup = new CloseButton();
    super.view = new ErrorPopup();
    linkBuilder = new BrowseButton();
    pulldown = new wfwPulldown();
    link = new wfwLink();
    }
  
  @Override
  public void initialize()
    {
    // The radio group built in listAccounts is named accounts and its values are usernames, so
    // this reads the username chosen on the page.
    String username = super.context.cgiParser.getParameter("accounts");
    if (!username.equals("admin"))  // do not remove admin
        {
        // Every session of the chosen user is dropped through the session manager singleton.
        BrowserSessionManager.getInstance().removeUserSessions(username);
        }
    }
  
  /*********************************************************************
   * listAccounts() -
   *
   * Purpose: Constructs the HTML for the accounts listing section.
   */
  private void listAccounts()
    {
    String m = "getListingData";
    Iterator searchList;
    Map.Entry searchEntry;
    boolean atLeastOne = false;
    String radioDefault = null;
    browserUserAccountData userData;
    StringBuffer fullname;
    section.set("Delete Accounts");
    radio.set("accounts");
    // Each entry's value is a browserUserAccountData, so the cast below depends on what the
    // account manager stores.
    searchList = AccountManager.getInstance().accountEntries();
    while (searchList.hasNext())
      {
      searchEntry = (Map.Entry)searchList.next();
      userData = (browserUserAccountData)searchEntry.getValue();
/* The signed-in account and the report viewer are never offered for deletion. */
      if (userData.usernameGet().equals(super.context.threadData.getSession().getAccount().usernameGet()))
        {
        continue;
        }
      if (userData.usernameGet().equals("report_viewer"))
        {
        continue;
        }
      // Set only for accounts that pass both skips, so the empty-list message appears when every
      // entry is filtered out.
      atLeastOne = true;
      fullname = new StringBuffer();
      fullname.append(userData.usernameGet());
      // Label example: username ops with full name Operations gives ops(Operations); a null full
      // name, or one equal to the username, leaves just ops.
      if ((userData.fullnameGet() != null)  &&  !userData.fullnameGet().equals(userData.usernameGet()))
        {
        fullname.append("(");
        fullname.append(userData.fullnameGet());
        fullname.append(")");
        }
      // The radio writes its labels as given, so the stored names are escaped here.
      radio.add(userData.usernameGet(), XmlUtil.escape(fullname.toString()));
      // The first account kept in iteration order becomes the preselected choice; if none is kept
      // it stays null.
      if (radioDefault == null)
          {
          radioDefault = userData.usernameGet();
          }
      }
    radio.breakBetweenSet();
    radio.defaultSelectionSet(radioDefault);
    // With no account kept, the empty-list message from the table is shown in the radio group's
    // place.
    if (atLeastOne != false)
      {
      section.add("TOP", "2", "", "TOP", "98", radio.build(super.context.getState()) + radio.breakGet());
      }
    else
      {
      selector.configure(messages.getValue(emptyIndex));
      section.add("TOP", "2", "", "TOP", "98", selector.buildLabelHtml());
      }
/* Finish HTML section building. */
    listingHtml = section.build().toString();
    }
  
  /*********************************************************************
   * getContent() -
   *
   * Purpose: Builds the HTML of the delete accounts page.
   */
  @Override
  public String getContent()
    {
    String m = "build";
    // Must run first so that listingHtml holds this request's listing before it is added to the
    // form below.
    listAccounts();
    super.page.set(super.context.getProductName(), super.context.getProductType());
    super.page.builtBySet(this.getClass(), "browserDelete", m);
    super.body.set(messages.getValue(titleIndex), "title1", WebMenuBuilder.makeUrl(WebMenuBuilder.PATH_L1), wfwBody.bgImage, WebApplication.sessionCache.toLinkPath(super.context.threadData.getSession().getAccount().accountTypeGet()));
    addMasterScript();
    super.form.set("Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE");
/* Hidden fields carrying the page path. */
    hidden.set(super.context.cgiParser.getParameterKey(BrowserCgiData.ROW_L1), WebMenuBuilder.PATH_L1);
    // The single hidden component is reset and built once for each menu-path level (L1, L2, L3),
    // and each build is added before the next set overwrites it.
    super.form.add(hidden.build());
    hidden.set(super.context.cgiParser.getParameterKey(BrowserCgiData.ROW_L2), WebMenuBuilder.PATH_L2);
    super.form.add(hidden.build());
    hidden.set(super.context.cgiParser.getParameterKey(BrowserCgiData.ROW_L3), WebMenuBuilder.PATH_L3);
    super.form.add(hidden.build());
    super.form.add(listingHtml);

    // The submit button gets the form's submit handler and a reset script that ends in return
    // false, which cancels the browser's default action for that click.
    elementBase.configure(true, elementBase.onclickSubmitGet(), "resetForm();return false;");
    super.form.add(elementBase.build(super.context.getState()));
    // Two breaks leave space under the button before the form is closed into the body.
    super.form.add(super.form.breakGet());
    super.form.add(super.form.breakGet());
    super.body.add(super.form.build());
/* Finish HTML page building. */
    super.page.add(super.body.build(super.context));

    return(super.page.build());
    }

  @Override
  public boolean isEnabled()
    {
    boolean flag = false;
    // Enabled only for an admin account, and only while the license features are not restricted.
    if (super.context.threadData.getSession().getAccount().isAdmin())
      {
      if (!cfsCfgMaster.licenseFeatures.isRestricted())
        {
        flag = true;
        }
      }
    return(flag);
    }
    
  @Override
  public boolean isVisible()
    {
    boolean flag = false;
    // Visible only when the array reports secondaries.
    if (array.getInstance().hasSecondaries() != false)
      {
      flag = true;
      }
    return(flag);
    }
  }
