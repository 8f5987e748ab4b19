package wc.browser.setup;

import unnamed.BrowseButton;
import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DataLabel;
import unnamed.ErrorMessageLabel;
import unnamed.DateFormatter2;
import unnamed.OkMessageLabel;
import unnamed.WarningMessageLabel;
import unnamed.PropertyTable;
import unnamed.SubmitButton;
import unnamed.CategoryConstants;

import wc.proxy.proxyBypassAuthentication;
import wc.proxy.proxyConfiguration;
import wc.proxy.proxyThreads;
import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

/**
 * Setup page for the proxy's threads, selectors, username level, login-name domain fields and
 * proxy chaining. initialize stores a posted form, and getContent renders the form again from the
 * stored values.
 */
public final class browserProxyAdv
  extends BrowserPage
{
  /** Identification tag for logging. */
  private static final String LOG_TAG = "browserProxyAdv";

  /** Index position of the title screen property. */
  private static final int TITLE_INDEX = 0;

  /** Index position of the logfiles section title. */
  private static final int LOGFILES_TITLE_INDEX = 1;

  /** Index position of the logfile directory label. */
  private static final int LOGFILE_DIR_INDEX = 2;

  /** Index position of the threads section title. */
  private static final int THREADS_TITLE_INDEX = 3;

  /** Index position of the thread limit label. */
  private static final int THREAD_LIMIT_INDEX = 4;

  /** Index position of the notes label. */
  private static final int THREAD_NOTE_INDEX = 5;

  /** Index position of the notes data label. */
  private static final int THREAD_NOTE_DATA_INDEX = 6;

  /** Index position of the authentication section title. */
  private static final int AUTHENTICATION_INDEX = 7;

  /** Index position of the authentication port label. */
  private static final int PROXY_PORT_INDEX = 8;

  /** Index position of the user names label. */
  private static final int LOGIN_NAMES_INDEX = 9;

  /** Index position of the domain name label. */
  private static final int DOMAIN_NAME_INDEX = 10;

  /** Index position of the DNS domain name label. */
  private static final int DNS_DOMAIN_INDEX = 11;

  /** Index position of the server name label. */
  private static final int SERVER_NAME_INDEX = 12;

  /** Index position of the DNS host name label. */
  private static final int DNS_HOST_INDEX = 13;

  /** Number of neccessary screens for the library. */
  private static final int SCREEN_COUNT = 14;

  /** Contains the HTML to be used for the form body. */
  private StringBuffer formHtml = null;

  /** Contains the HTML to be used to activate JavaScript. */
  private String scriptHtml = null;

  /** Contains the information pertaining to screens. */
  public static PropertyTable screens = null;

  /**
   * Default constructor.
   */
  public browserProxyAdv()
  {
  }

  /**
   * Constructor that initializes the class properly.
   *
   * @param c  Contains the BrowserThread based information.
   */
  public browserProxyAdv(
    WebApplication c)
  {
    super.context = c;

    // screens is static, so the text table is built only by the first instance created with a
    // context and is then shared by every later instance of this page.
    if (screens == null)
    {
      screens = new PropertyTable();
      // applyPosition runs before initScreenText, which allocates its rows from endPosition.
      applyPosition(screens, SCREEN_COUNT, TITLE_INDEX);
      initScreenText();
    }

    // Initialize the components
    initComponents();
  }

  /**
   * Loads the screen text into memory.
   */
  private void initScreenText()
  {
    // Prepare for the information to be loaded
    screens.setPropertiesPath("webServerBrowserScreens");
    screens.allocateRows(endPosition);

    // Each entry gets a default and a key before fillFromProperties is called below. A new entry
    // needs both its constant index below SCREEN_COUNT and its pair of calls here.
    screens.setDefault(TITLE_INDEX, "Setup - Proxy");
    screens.setKey(TITLE_INDEX, "setup.proxy.title");
    screens.setDefault(LOGFILES_TITLE_INDEX, "Logfiles");
    screens.setKey(LOGFILES_TITLE_INDEX, "setup.proxy.logfiles.title");
    screens.setDefault(LOGFILE_DIR_INDEX, "Logfile Directory:");
    screens.setKey(LOGFILE_DIR_INDEX, "setup.proxy.logfiles.dir");
    screens.setDefault(THREADS_TITLE_INDEX, "Threads");
    screens.setKey(THREADS_TITLE_INDEX, "setup.proxy.threads.title");
    screens.setDefault(THREAD_LIMIT_INDEX, "Thread Limit:");
    screens.setKey(THREAD_LIMIT_INDEX, "setup.proxy.threads.limit.label");
    screens.setDefault(THREAD_NOTE_INDEX, "Note:");
    screens.setKey(THREAD_NOTE_INDEX, "setup.proxy.threads.limit.note.label");
    // Unlike the other entries, this default is an error marker that names its own key rather than
    // readable text.
    screens.setDefault(THREAD_NOTE_DATA_INDEX, "ERROR: setup.proxy.threads.limit.note.data");
    screens.setKey(THREAD_NOTE_DATA_INDEX, "setup.proxy.threads.limit.note.data");
    screens.setDefault(AUTHENTICATION_INDEX, "Authentication");
    screens.setKey(AUTHENTICATION_INDEX, "setup.proxy.authentication.title");
    screens.setDefault(PROXY_PORT_INDEX, "Proxy Communication Port:");
    screens.setKey(PROXY_PORT_INDEX, "setup.proxy.authentication.port");
    screens.setDefault(LOGIN_NAMES_INDEX, "Login Names:");
    screens.setKey(LOGIN_NAMES_INDEX, "setup.proxy.authentication.usenames");
    screens.setDefault(DOMAIN_NAME_INDEX, "Domain Name:");
    screens.setKey(DOMAIN_NAME_INDEX, "setup.proxy.authentication.domainname");
    screens.setDefault(DNS_DOMAIN_INDEX, "DNS Domain Name:");
    screens.setKey(DNS_DOMAIN_INDEX, "setup.proxy.authentication.dnsdomainname");
    screens.setDefault(SERVER_NAME_INDEX, "Server Name:");
    screens.setKey(SERVER_NAME_INDEX, "setup.proxy.authentication.servername");
    screens.setDefault(DNS_HOST_INDEX, "DNS Host Name:");
    screens.setKey(DNS_HOST_INDEX, "setup.proxy.authentication.dnshostname");

    // Load the information into memory
    screens.fillFromProperties();
  }

  /**
   * Prepares the components for the screen.
   */
  private void initComponents()
  {
    // The components are created fresh for each instance. buildForm and getContent then reuse each
    // one by calling set and build once per field.
    super.page = new wfwPage();
    super.body = new wfwBody();
    super.form = new wfwForm();
    section = new wfwSection();
    super.selector = new DataLabel();
    super.dateField = new OkMessageLabel();
    super.timeField = new WarningMessageLabel();
    super.counter = new ErrorMessageLabel();
    super.textEntry = new wfwTextEntry();
    elementBase = new SubmitButton();
    hidden = new wfwHidden();
    linkBuilder = new BrowseButton();
    pulldown = new wfwPulldown();
    radio = new wfwRadio();
    link = new wfwLink();
    radio = new wfwRadio();
  }

  /**
   * <code>initialize</code> stores the submitted proxy settings: the thread limits, the
   * selector settings, the username level with its domain names and the proxy chaining
   * options.
   *
   */
  @Override
  public void initialize()
    throws Exception
  {
    // Obtain the thread limit 
    super.context.config.poolSizeSet(super.context.cgiParser.threadLimitValue());

    // Update the thread pool
    proxyThreads.getInstance().threadPoolGet().setPoolSize(super.context.config.poolSize());
    
    // Obtain the cleanup interval
    super.context.config.cleanupIntervalSet(super.context.cgiParser.getParameter("Cleanup Interval:"));
      
    // Update the cleanup interval time
    proxyThreads.getInstance().cleanupThreadGet().proxyCleanupIntervalSet(super.context.config.getCleanupIntervalCount());
    
    // Obtain the request for using multiple selectors
    super.context.config.sapMultipleSelectorsSet(super.context.cgiParser.getParameter("usemultipleselectors"));
    
    // Check to see what we need to do with the selector limits
    if (super.context.config.isUseMultipleSelectors())
    {
      // Obtain the limit for the number of selectors to use
      super.context.config.selectorLimitSet(super.context.cgiParser.getParameter("selectorlimit"));
    
      // Update the selector settings
      proxyThreads.getInstance().proxyThreadGet().selectorLimitSet(super.context.config.selectorLimit());
    }
    
    // Update the use multiple selectors settings
    proxyThreads.getInstance().proxyThreadGet().useMultipleSelectorsSet(super.context.config.isUseMultipleSelectors());
    
    // Obtain the new username level
    String userLevel = super.context.cgiParser.getUsernameSetting();
    
    // Verify that we are modifying the username operation level
    if (userLevel.equals("EMPTY") == false)
    {
      // Obtain the current authentication level
      String oldUserLevel = proxyConfiguration.getInstance().getParameter("username_setting");
      
      // Verify that we are changing the username level
      if ((oldUserLevel == null) || (oldUserLevel.equals(userLevel) == false))
      {
        // Verify that logging is enabled
        if (logging.getInstance().pdebugReady() == true)
        {
          // Log the change of the username level
          logging.getInstance().pdebug("browserProxyAdv", "putData", 
            "Changing username level from (" + oldUserLevel + ") to (" + userLevel + ")");
        }
        
        // Save the new username level
        proxyConfiguration.getInstance().setParameter("username_setting", userLevel);
        
        // Save the new login names display
        super.context.config.sapLoginNamesSet("" + (userLevel.equals("off") == false));
        
        // Verify that we are enabling the username operation
        if (userLevel.equalsIgnoreCase("off") == false)
        {
          // Reenable the username cache
          proxyConfiguration.getInstance().setParameter("username_cache", "enabled");
          
          // Verify that the cache is updated
          proxyBypassAuthentication.getInstance().updateStatus(userLevel.equalsIgnoreCase("strict"));
        }
        
        // Save the configuration details to disk
        proxyConfiguration.getInstance().toDisk();
        
        // Save the cache details to disk
        proxyBypassAuthentication.getInstance().toDisk();
      }
    }
    
    // Verify whether login names are enabled
    if (super.context.config.isSapLoginNames())
    {
      // Validate the change in domain of the proxy entry
      String tmpDomainName = super.context.cgiParser.domainNameValue();

      // Skip empty values
      if (tmpDomainName.equals("EMPTY") == false)
      {
        // These four fields are stored only while login names are enabled. A value of "EMPTY"
        // keeps whatever is already configured.
        super.context.config.sapDomainNameSet(tmpDomainName);
      }

      // Validate the change in DNS domain of the proxy entry
      tmpDomainName = super.context.cgiParser.dnsDomainNameValue();

      // Skip empty values
      if (tmpDomainName.equals("EMPTY") == false)
      {
        super.context.config.sapDnsDomainNameSet(tmpDomainName);
      }

      // Validate the change in server name of the proxy entry
      tmpDomainName = super.context.cgiParser.serverNameValue();

      // Skip empty values
      if (tmpDomainName.equals("EMPTY") == false)
      {
        super.context.config.sapServerNameSet(tmpDomainName);
      }

      // Validate the change in DNS of the proxy entry
      tmpDomainName = super.context.cgiParser.dnsHostNameValue();

      // Skip empty values
      if (tmpDomainName.equals("EMPTY") == false)
      {
        super.context.config.sapDnsHostNameSet(tmpDomainName);
      }
    }
    else
    {
      // Otherwise disable the login names
      super.context.config.sapLoginNamesSet("false");
    }
    
    // Save the chaining configuration
    String chaining = super.context.cgiParser.getParameter("proxychain");
    
    // Verify whether we are changing the proxy chaining options
    if (chaining.equals("EMPTY") == false)
    {
      // Verify whether we are turning chaining on
      if (super.context.cgiParser.getParameter("proxychain").equals("1"))
      {
        // Turn on chaining
        super.context.config.sapProxyChainSet("true");
      }
      else
      {
        // Turn off chaining
        super.context.config.sapProxyChainSet("false");
      }
    
      // Verify that chaining is enabled
      if (super.context.config.isSapProxyChain() == true)
      {
        // Save the host name for chaining
        chaining = super.context.cgiParser.getParameter("proxychainServer");

        // Verify for changes
        if (chaining.equals("EMPTY") == false)
        {
          // Save the chaining host
          super.context.config.sapProxyChainHostSet(super.context.cgiParser.getParameter("proxychainServer"));
        }

        // Save the port for chaining
        chaining = super.context.cgiParser.getParameter("proxychainPort");

        // Verify for changes
        if (chaining.equals("EMPTY") == false)
        {
          // Save the chaining port
          super.context.config.sapProxyChainPortSet(super.context.cgiParser.getParameter("proxychainPort"));
        }
      
        // Verify whether we are turning chain authentication on; a form without the field keeps it
        chaining = super.context.cgiParser.getParameter("proxychainAuthentication");
        // Only "1" turns chain authentication on. "EMPTY" keeps the current setting, and any other
        // value turns it off.
        if (chaining.equals("1"))
        {
          // Turn on chain authentication
          super.context.config.sapProxyChainAuthenticationSet("true");
        }
        else if (chaining.equals("EMPTY") == false)
        {
          // Turn off chain authentication
          super.context.config.sapProxyChainAuthenticationSet("false");
        }
        
        // Verify that we need to save the rest of the data
        if (super.context.config.isSapProxyChainAuthentication())
        {
          // Obtain the domain for chaining
          String domainChaining = super.context.cgiParser.getParameter("proxychainDomain");

          // Verify for changes
          if (domainChaining.equals("EMPTY") == false)
          {
            // Save the chaining domain
            super.context.config.sapProxyChainDomainSet(super.context.cgiParser.getParameter("proxychainDomain"));
          }
          
          // Obtain the username for chaining
          String userNameChaining = super.context.cgiParser.getParameter("proxychainUsername");

          // Verify for changes
          if (userNameChaining.equals("EMPTY") == false)
          {
            // Save the chaining username
            super.context.config.sapProxyChainUsernameSet(super.context.cgiParser.getParameter("proxychainUsername"));
          }
          
          // Obtain the password for chaining
          String passChaining = super.context.cgiParser.getParameter("proxychainPassword");

          // Verify for changes
          if (passChaining.equals("EMPTY") == false)
          {
            // Save the chaining password
            super.context.config.sapProxyChainPasswordSet(super.context.cgiParser.getParameter("proxychainPassword"));
          }
        }
      }
      else
      {
        // Turn off chain authentication
        super.context.config.sapProxyChainAuthenticationSet("false");
      }
    }
    
    // Verify whether the update failed
    if (super.context.configWriter.commit() == false)
    {
      // Log that the error occured
      if (logging.getInstance().perrReady() == true)
      {
        // A failed commit is only logged, and initialize still returns normally. The thread pool,
        // cleanup interval, selector settings and username level have already been applied above
        // by then, and proxyConfiguration has already been written to disk.
        logging.getInstance().perr("browserProxyAdv", "putData", "ERROR:Changes was not applied properly.");
      }
    }
  }

  /**
   * <code>buildForm</code> prepares the user and authentication information for the page's
   * display.
   */
  private void buildForm()
  {
    // Both buffers start empty on every call, so calling getContent repeatedly does not accumulate
    // HTML. sb collects the script and formHtml collects the sections.
    StringBuffer sb = new StringBuffer();
    formHtml = new StringBuffer();

    // The script tag opened here stays open while updateForm is appended, and it is closed at the
    // end of this method.
    sb.append("<SCRIPT LANGUAGE=\"JavaScript\" TYPE='text/javascript'>\n");
    section.set(screens.getValue(THREADS_TITLE_INDEX));
    textEntry.set(
      super.context.cgiParser.threadLimitField(), "6", "form1", "" + super.context.config.poolSize());
    section.add(screens.getValue(THREAD_LIMIT_INDEX), textEntry.build());
    // The field name "Cleanup Interval:" is also the parameter that initialize reads with
    // getParameter. Renaming this field without changing that read stops the interval from being
    // saved.
    textEntry.set(
      "Cleanup Interval:",
      "6",
      "form1",
      "" + super.context.config.getCleanupIntervalCount());
    section.add("Cleanup Interval:", textEntry.build());

    // "usemultipleselectors" is the parameter read in initialize. The Enable option must be added
    // before Disable, because updateForm treats index [1] as Disable.
    radio.set("usemultipleselectors");
    radio.onChangeSet("updateForm()");
    radio.add(CategoryConstants.getEnableLabel(), CategoryConstants.getEnableLabel());
    radio.add(CategoryConstants.getDisableLabel(), CategoryConstants.getDisableLabel());
    radio.defaultSelectionSet(
      super.context.config.isUseMultipleSelectors()
      ? CategoryConstants.getEnableLabel()
      : CategoryConstants.getDisableLabel());
    section.add("Multiple Selectors:", radio.build());
    
    // A text entry built with 0 is enabled, with 2 disabled
    textEntry.set("selectorlimit", "6", "form1", "" + super.context.config.selectorLimit());
    // The initial state matches what updateForm sets later. initialize reads selectorlimit only
    // while multiple selectors are enabled.
    section.add("Selector Limit:", textEntry.build(
      super.context.config.isUseMultipleSelectors() ? 0 : 2));
    
    section.addSpacer();
    // The section is appended before set reuses it for the next group.
    formHtml.append(section.build());

    section.set(screens.getValue(AUTHENTICATION_INDEX));

    // Select the username level
    pulldown.set(super.context.cgiParser.usernameSettingField());
    // "off" must stay the first option, because updateForm tests index [0] to disable the domain
    // fields. initialize compares against these same "off" and "strict" values.
    pulldown.add("off", "IP Address ");
    pulldown.add("moderate", "Moderate");
    pulldown.add("strict", "Strict");
    // The preselected level is read from proxyConfiguration, with "moderate" passed as the
    // default.
    pulldown.defaultSelectionSet(proxyConfiguration.getInstance().getParameter("username_setting", "moderate"));
    pulldown.onclickSet("updateForm()");
    section.add(screens.getValue(LOGIN_NAMES_INDEX), pulldown.build());

    // Disable the domain fields while the username level is off
    int disabled = 0;
    // This sets the same initial state that updateForm applies when the first pulldown option is
    // selected. The comparison ignores case, as initialize does.
    if (proxyConfiguration.getInstance().getParameter("username_setting", "moderate").equalsIgnoreCase("off"))
    {
      disabled = 2;
    }
    
    // updateForm is attached to the selector radio, the username pulldown and the chaining radio.
    // It reaches fields through document.Form1, which relies on the form name set in getContent.
    sb.append("function updateForm()\n");
    sb.append("{\n");
    sb.append("document.Form1.selectorlimit.disabled = document.Form1.usemultipleselectors[1].checked;\n");
    sb.append("document.Form1.").append(super.context.cgiParser.domainNameField()).append(".disabled = document.Form1.").append(
      super.context.cgiParser.usernameSettingField()).append("[0].selected;\n");
    sb.append("document.Form1.").append(super.context.cgiParser.dnsDomainNameField()).append(".disabled = document.Form1.").append(
      super.context.cgiParser.usernameSettingField()).append("[0].selected;\n");
    sb.append("document.Form1.").append(super.context.cgiParser.serverNameField()).append(".disabled = document.Form1.").append(
      super.context.cgiParser.usernameSettingField()).append("[0].selected;\n");
    sb.append("document.Form1.").append(super.context.cgiParser.dnsHostNameField()).append(".disabled = document.Form1.").append(
      super.context.cgiParser.usernameSettingField()).append("[0].selected;\n");
    // proxychain[1] is the second chaining option, "0", so the server and port fields are disabled
    // while chaining is off.
    sb.append("document.Form1.proxychainServer.disabled = document.Form1.proxychain[1].checked;\n");
    sb.append("document.Form1.proxychainPort.disabled = document.Form1.proxychain[1].checked;\n");
    sb.append("}\n");

    textEntry.set(
      super.context.cgiParser.domainNameField(), "40", "form1", super.context.config.sapDomainNameGet());
    section.add(screens.getValue(DOMAIN_NAME_INDEX), textEntry.build(disabled));
    textEntry.set(
      super.context.cgiParser.dnsDomainNameField(), "40", "form1", super.context.config.sapDnsDomainNameGet());
    section.add(screens.getValue(DNS_DOMAIN_INDEX), textEntry.build(disabled));
    textEntry.set(
      super.context.cgiParser.serverNameField(), "40", "form1", super.context.config.sapServerNameGet());
    section.add(screens.getValue(SERVER_NAME_INDEX), textEntry.build(disabled));
    textEntry.set(
      super.context.cgiParser.dnsHostNameField(), "40", "form1", super.context.config.sapDnsHostNameGet());
    section.add(screens.getValue(DNS_HOST_INDEX), textEntry.build(disabled));

    section.addSpacer();
    formHtml.append(section.build());

    section.set("Proxy Chaining");
    radio.set("proxychain");
    // Here 0 means enabled and 2 means disabled, the same codes that textEntry.build takes. The
    // value drives both the radio default and the state of the server and port fields.
    int chaining = super.context.config.isSapProxyChain() ? 0 :
        2;
    // initialize treats only the submitted value "1" as turning chaining on. These two options
    // must stay in this order for the script's proxychain[1] test.
    radio.add("1", CategoryConstants.getEnableLabel());
    radio.add("0", CategoryConstants.getDisableLabel());
    radio.defaultSelectionSet(
      chaining == 0 ? CategoryConstants.getEnableLabel() : CategoryConstants.getDisableLabel());
    radio.onChangeSet("updateForm()");
    section.add("Proxy Chain:", radio.build(super.context.inputStateGet()));
    textEntry.set(
        "proxychainServer", "40", "form1", super.context.config.sapProxyChainHostGet());
    section.add("Server:", textEntry.build(chaining));
    textEntry.set(
      "proxychainPort", "40", "form1", 
        DateFormatter2.valueOrDefault("8080", super.context.config.supportEmail()));
    section.add("Port:", textEntry.build(chaining));
    formHtml.append(section.build());

    // This closes the script opened at the start, after updateForm is complete.
    sb.append("</SCRIPT>\n");

    // getContent reads this right after calling buildForm.
    scriptHtml = sb.toString();
  }

  /**
   * <code>getContent</code> provides the processed HTML for the page. This is a standard HTML
   * page as required by all classes.
   *
   * @return String contains the processed HTML page.
   */
  @Override
  public String getContent()
  {
    // buildForm must run first, because it fills formHtml and scriptHtml, which are used below.
    buildForm();

    //-- add body
    super.body.set(
      screens.getValue(TITLE_INDEX),
      "title1",
      "",
      wfwBody.bgImage,
      super.context.sessionCache.buildMenu(super.context.page.sessionGet().userGet().accountTypeGet()));
    addMasterScript();
    super.body.add(scriptHtml);
    
    // Include the confirmation dialog scripts
    super.body.add("<script type=\"text/javascript\" src=\"/include/ajax/zxml.js\"></script>\n");
    super.body.add("<link rel=\"stylesheet\" type=\"text/css\" href=\"/include/ajax/confirmstyles.css\"/>\n");
    super.body.add("<script type=\"text/javascript\" src=\"/include/ajax/confirm.js\"></script>\n");

    //-- build form
    super.form.set("Form1", super.form.actionNone, "POST", super.form.actionNone, "NONE");
    // hidden is reused, so each set is followed by its own build before the next set.
    hidden.set(
      super.context.cgiParser.getParameterKey(super.context.cgiParser.ROW_L1), 
        super.context.sessionCache.PROXY_ADV_ROW_L1);
    super.form.add(hidden.build());
    hidden.set(
      super.context.cgiParser.getParameterKey(super.context.cgiParser.ROW_L2), 
        super.context.sessionCache.PROXY_ADV_ROW_L2);
    super.form.add(hidden.build());
    super.form.add(formHtml);
    elementBase.configure(true, elementBase.onclickCheckdataGet());
    super.form.add(elementBase.build(super.context.inputStateGet()));
    
    // Using the confirm class
    StringBuffer sb = new StringBuffer();
    
    //-- Adding the script
    sb.append("\n");
    sb.append("<script language=\"javascript\">\n");
    // This script is added after the submit button, so document.Form1.Submit refers to an element
    // that already exists when the script runs.
    sb.append("var __a__ = new ConfirmWidgetControl( document.Form1.Submit );\n");
    sb.append("__a__.setStaticMessage( \"").append(
        "If adding a proxy chain please avoid using the Array feature. Also ensure the proxy chain is not authenticating.<br><br>Would you like to continue?").append("\" );\n");
    sb.append("\n");
    sb.append("</script>\n");
 
    super.form.add(sb);
    
    super.body.add(super.form.build());
    super.page.add(super.body.build(super.context));

    return (super.page.build());
  }

  /**
   * <code>isEnabled</code> enables or disables the page based on user login characteristics
   * and account classification.
   *
   * @return boolean "true" enables the page "false" makes the page invalid.
   */
  @Override
  public boolean isEnabled()
  {
    // An admin needs adminViewAllowed or viewAllowed, while any other user needs viewAllowed.
    // viewAllowed alone is therefore enough for every user.
    boolean view = false;

    if (super.context.page.sessionGet().userGet().isAdmin())
    {
      if ((super.context.config.permissions.adminViewAllowed()) ||
          (super.context.config.permissions.viewAllowed()))
      {
        view = true;
      }
    }
    else if (super.context.config.permissions.viewAllowed())
    {
      view = true;
    }

    return (view);
  }
}
