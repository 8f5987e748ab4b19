/*
 * Renders an HTML page listing each access account that AccountManager's iterator returns, with
 * one section per account. The WebApplication constructor stores the context, fills the static
 * shared messages table on the first construction only, and creates new page parts for this
 * instance. getContent first calls addAccountRows, which reuses one section and one label object
 * across all accounts and appends each built section to reportBuffer. It then wraps that text in
 * the page body with a title and the session's menu. Account text passes through htmlText before
 * being placed in labels, and isEnabled limits the page to admin sessions.
 */
package wc.browser.administration.accessAccounts;

import java.util.Iterator;
import java.util.Map;

import unnamed.AccountManager;
import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.LabelComponent;
import unnamed.PropertyTable;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.browser.accounts.browserAllowedGaiData;
import wc.browser.accounts.browserChartDetailsData;
import wc.browser.accounts.browserLoginLimitsData;
import wc.browser.accounts.browserReportDetailsData;
import wc.browser.accounts.browserUserAccountData;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

/*
 * Report listing all access accounts
 */
public class browserAccountsReport
extends BrowserPage
{
  private final static String CLASS_NAME = "browserAccountsReport";
  /**
   * These indexes name the rows of the messages table. LABEL_COUNT is the row count, one more than
   * the highest index, 8.
   */
  private static final int TITLE_INDEX =           0;
  private static final int USERNAME_INDEX =        1;
  private static final int ACCOUNT_TYPE_INDEX=     2;
  private static final int FULL_NAME_INDEX = 3;
  private static final int EMAIL_INDEX = 4;
  private static final int HOME_DIR_INDEX = 5;
  private static final int REPORT_DETAILS_INDEX = 6;
  private static final int ALLOWED_GAI_INDEX = 7;
  private static final int LOGIN_LIMITS_INDEX = 8;
  private static final int LABEL_COUNT = 9;

  /**
   * This buffer is recreated on each addAccountRows call, so calling getContent again does not
   * duplicate the rows.
   */
  private StringBuffer reportBuffer = null;

  /**
   * The table is static, so every instance shares the labels loaded by the first constructor that
   * finds it null.
   */
  public static PropertyTable messages = null;

  /**
   * This constructor leaves context and the page parts unset. getContent and isEnabled both read
   * context, so rendering needs the WebApplication constructor.
   */
  public browserAccountsReport()
  {
    return;
  }

  public browserAccountsReport(WebApplication application)
  {
    // pass to BrowserPage
    super.context = application;
    if (messages == null)
    {
      messages = new PropertyTable();
      // The table is created and positioned with LABEL_COUNT and TITLE_INDEX before initMessages
      // fills its rows.
      this.applyPosition(messages, LABEL_COUNT, TITLE_INDEX);
      this.initMessages();
    }
    this.initPage();
    return;
  }

  private void initMessages()
  {
    // tell this object which properties file to read
    messages.setPropertiesPath("webServerBrowserScreens");
    // load key and default text for this page into this object
    messages.allocateRows(this.endPosition);
    messages.setDefault(TITLE_INDEX,"Administration - Access Accounts - Accounts Report");
    messages.setKey(TITLE_INDEX,"administration.accessaccounts.accountsreport.title");
    messages.setDefault(USERNAME_INDEX,"Username:");
    messages.setKey(USERNAME_INDEX,"administration.accessaccounts.accountsreport.info.username");
    messages.setDefault(ACCOUNT_TYPE_INDEX,"Account Type:");
    messages.setKey(ACCOUNT_TYPE_INDEX,"administration.accessaccounts.accountsreport.info.accounttype");
    messages.setDefault(FULL_NAME_INDEX,"Full Name:");
    messages.setKey(FULL_NAME_INDEX,"administration.accessaccounts.accountsreport.info.fullname");
    messages.setDefault(EMAIL_INDEX,"Email Address:");
    messages.setKey(EMAIL_INDEX,"administration.accessaccounts.accountsreport.info.email");
    messages.setDefault(HOME_DIR_INDEX,"Home Directory:");
    messages.setKey(HOME_DIR_INDEX,"administration.accessaccounts.accountsreport.info.homedir");
    messages.setDefault(REPORT_DETAILS_INDEX,"Report Details:");
    messages.setKey(REPORT_DETAILS_INDEX,"administration.accessaccounts.accountsreport.info.reportdetails");
    messages.setDefault(ALLOWED_GAI_INDEX,"Allowed Groups and IDs:");
    messages.setKey(ALLOWED_GAI_INDEX,"administration.accessaccounts.accountsreport.info.allowedgai");
    messages.setDefault(LOGIN_LIMITS_INDEX,"Login Limits:");
    messages.setKey(LOGIN_LIMITS_INDEX,"administration.accessaccounts.accountsreport.info.loginlimits");
    // Every row gets both a default text and a key before the properties file is read.
    messages.fillFromProperties();
    return;
  }

  private void initPage()
  {
    // create a blank page
    this.page         = new wfwPage();
    // create a blank body
    this.body         = new wfwBody();
    // create a blank Calendar Label
    this.calendarRenderer = new LabelComponent();
    // create a blank Drop Down Label
    this.selector     = new DataLabel();
    // create a blank section
    this.section      = new wfwSection();
    return;
  }

  /**
   * Escapes HTML special characters in account text before it goes into the page. For example, <b>
   * becomes &lt;b&gt;. Null passes through unchanged.
   */
  private static String htmlText(String value)
  {
    // Null is returned as null. When such a value is concatenated, as with the username, the
    // heading reads "Access Account  - null".
    if (value == null)
    {
      return(null);
    }
    final StringBuilder out = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++)
    {
      final char c = value.charAt(i);
      switch (c)
      {
        case '&': out.append("&amp;"); break;
        case '<': out.append("&lt;"); break;
        case '>': out.append("&gt;"); break;
        case '"': out.append("&quot;"); break;
        // The apostrophe uses the numeric reference &#39; here.
        case '\'': out.append("&#39;"); break;
        default: out.append(c); break;
      }
    }
    return(out.toString());
  }

/**
 * Builds one report section per access account.
 */
  private void addAccountRows()
  {
    final String CURRENT_METHOD_NAME = "getData";
    this.reportBuffer = new StringBuffer();

    // get an iterator for this list - should be a sorted map
    final Iterator it = AccountManager.getInstance().accountEntries();
    // walk the list/table
    while (it.hasNext())
    {
      // get the entry
      final Map.Entry entry = (Map.Entry)it.next();
      // Only the map values are used. Each one must be a browserUserAccountData, or the cast
      // fails.
      final browserUserAccountData value = (browserUserAccountData)entry.getValue();
      // The same section and selector objects are reused for every account, and each account's
      // section text is appended to reportBuffer at the bottom of the loop.
      this.section.set("Access Account  - " + htmlText(value.usernameGet()));
      if (value.isAdmin())
      {
        // These literal labels are used here, not the translated strings from
        // browserUserAccountData.
        this.selector.configure("Administrator");
      }
      else
      {
        this.selector.configure("Operator");
      }
      section.add(messages.getValue(ACCOUNT_TYPE_INDEX),selector.buildLabelHtml());

      this.selector.configure(htmlText(value.fullnameGet()));
      section.add(messages.getValue(FULL_NAME_INDEX),selector.buildLabelHtml());

      this.selector.configure(htmlText(value.emailAddressGet()));
      section.add(messages.getValue(EMAIL_INDEX),selector.buildLabelHtml());

      this.selector.configure(htmlText(value.homeDirGet()));
      section.add(messages.getValue(HOME_DIR_INDEX),selector.buildLabelHtml());

      // get data
      final browserReportDetailsData rdd = value.reportDetailsGet();
      if (rdd != null)
      {
        this.selector.configure(rdd.toHtml());
      }
      else
      {
        this.selector.configure("No report details data available");
      }
      // The report and chart rows use the four-argument add, passing "TOP" alongside both the
      // label and the value.
      this.section.add(
      "TOP",
      messages.getValue(REPORT_DETAILS_INDEX),
      "TOP",
      this.selector.buildLabelHtml()
      );

      final browserChartDetailsData cdd = value.chartDetailsGet();
      if (cdd != null)
      {
        this.selector.configure(cdd.toHtml());
      }
      else
      {
        this.selector.configure("No Dashboard Chart data available");
      }
      // This row's label is the literal "Dashboard Charts", not an entry from messages.
      this.section.add(
      "TOP",
      "Dashboard Charts",
      "TOP",
      this.selector.buildLabelHtml()
      );

      // groups and ids
      final browserAllowedGaiData gai = value.allowedGaiGet();
      if (gai != null)
      {
        final StringBuffer buf = new StringBuffer();
        // Entries are escaped and joined with commas and no spaces, so groups A and B show as
        // "A,B". An empty set gives an empty label, not the "No Groups" text.
        final Iterator git = gai.iterator();
        while(git.hasNext())
        {
          final String gaiEntry = String.valueOf(git.next());
          buf.append(htmlText(gaiEntry));
          if (git.hasNext())
          {
            buf.append(",");
          }
        }
        this.selector.configure(buf.toString());
      }
      else
      {
        this.selector.configure("No Groups and IDs Allowed");
      }
      section.add(messages.getValue(ALLOWED_GAI_INDEX),selector.buildLabelHtml());

      // login limits
      final browserLoginLimitsData ld = value.loginLimitsGet();
      if (ld != null)
      {
        final StringBuffer ll = new StringBuffer();
        // The two limits are joined by a comma, for example 5 and 2 show as "5,2".
        ll.append(ld.maxLoginsGet());
        ll.append(",");
        ll.append(ld.maxLoginsPerMachineGet());
        this.selector.configure(ll.toString());
      }
      else
      {
        this.selector.configure("No Login Limits Information");
      }
      section.add(messages.getValue(LOGIN_LIMITS_INDEX),selector.buildLabelHtml());

      // add a spacer
      this.section.addSpacer();

      // build this object section
      this.reportBuffer.append(this.section.build());
    }
    return;
  }

/**
 * Overridden BrowserPage.getContent method.  Called when the page
 * is to be displayed.  Builds and returns the html for the page.
 */
@Override
  public String getContent()
  {
    final String CURRENT_METHOD_NAME = "build";
    // The rows are built first, so reportBuffer is complete before the body adds it.
    this.addAccountRows();
    // setup the page - html, title, etc
    this.page.set(context.getProductName(),context.getProductType());
    this.page.builtBySet(this.getClass(),CLASS_NAME,CURRENT_METHOD_NAME);
    // set the background image to use, the title, size of title, ...
    this.body.set(
    messages.getValue(TITLE_INDEX),
    "title1",
    WebMenuBuilder.toLinkPath(WebMenuBuilder.accountsReportLink),
    wfwBody.bgImage,
    context.sessionCache.getMenuHtml(context.threadData.sessionGet().userAccountGet().accountTypeGet())
    );
    this.addMasterScript();
    // add the report html
    this.body.add(this.reportBuffer.toString());
    // add the body to the page
    this.page.add(this.body.build(context));
    // return the html
    return(this.page.build());
  }

/**
 * Allows access to the page only for admin accounts.
 */
@Override
  public boolean isEnabled()
  {
    boolean ok;
    // Only an account type equal to PRIV_ADMIN is allowed; every other value returns false.
    if (context.threadData.sessionGet().userAccountGet().isAdmin())
    {
      ok = true;
    }
    else
    {
      ok = false;
    }
    return(ok);
  }
}
