/*
 * Renders and processes the product news setup form for administrators. initialize reads the
 * posted form: a "checkNow" value other than "EMPTY" calls checkNow and saves nothing, otherwise
 * the downloadEnable radio either turns downloads off or turns them on together with the display
 * level, item count and email level, and the config is written with toDisk(2). getContent calls
 * buildControls first, which fills the control HTML fields and formMode from the current
 * newsConfig values, and then lays those fields out in three sections of one POST form.
 */
package wc.browser.administration.productNews;

import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.CategoryConstants;
import unnamed.DataLabel;
import unnamed.DateUtil;
import unnamed.DateFormatter2;
import unnamed.SubmitButton;

import wc.utils.array.array;
import wc.utils.news.newsConfig;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwButton;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;

/**
 *  Display content for the product news setup page
 *
 */
public class browserSetup extends BrowserPage
{
  /** Widgets this page keeps under its own names. */
  private SubmitButton button1 = null;
  private static final String PAGE_NAME = "browserSetup";

  /**
   * Mode passed to build(int) of the controls; buildControls sets it to 0 when downloads are
   * enabled on a non-secondary array and to 2 otherwise, so all three pulldowns share one mode.
   */
  private int formMode = 0;

  /**
   * HTML fragments written by buildControls and placed by getContent; nextRunInfo stays null
   * unless the download-enabled branch runs, which hides the next-run row.
   */
  private String receiveNewsControl = null;
  private String displayLastControl = null;
  private String emailControl = null;
  private String recipientControl = null;
  private String productControl = null;
  private String nextRunInfo = null;

  /**
   * Null until buildControls runs; getContent adds it to the page only when set.
   */
  private StringBuffer scriptBlock = null;

  /**
   *  Constructor
   */
  public browserSetup()
  {
    super();
  }

  /**
   * Constructor
   *
   * @param context The threads context
   */
  public browserSetup(WebApplication context)
  {
    super.context = context;
    initComponents();
  }

  /**
   * Creates the component classes
   */
  private void initComponents()
  {
    super.page = new wfwPage();
    super.body = new wfwBody();
    super.form = new wfwForm();

    this.section = new wfwSection();
    this.selector = new DataLabel();
    this.radio = new wfwRadio();
    this.pulldown = new wfwPulldown();
    this.button1 = new SubmitButton();
    this.hidden = new wfwHidden();
    this.button = new wfwButton();
  }

  /**
   * Process the post data
   *
   * @exception Exception   An error occurred while processing the post data
   */
  @Override
  public void initialize() throws Exception
  {
    // The checkNow field comes from the "Check Now" button that buildControls adds next to the
    // next-run time, so pressing it posts the form but leaves the stored settings unchanged.
    if (!context.cgiParser.getParameter("checkNow").equals("EMPTY"))
    {
      newsConfig.getInstance().checkNow();
    }
    else
    {
      // Any downloadEnable value other than 1 turns downloads off and leaves the other three
      // settings as stored; the browser sends no values for them anyway when the script has
      // disabled them.
      if (DateFormatter2.parseInt(0, context.cgiParser.getParameter("downloadEnable")) != 1)
      {
        newsConfig.getInstance().downloadEnabledSet(false);
      }
      else
      {
        // Only in the enabled case are the three dependent settings copied, as raw strings, from
        // the posted pulldowns.
        newsConfig.getInstance().downloadEnabledSet(true);
        newsConfig.getInstance().productEnabledSet(context.cgiParser.getParameter("productEnable"));
        newsConfig.getInstance().numberOfNewsSet(context.cgiParser.getParameter("numberOfMessages"));
        newsConfig.getInstance().emailEnabledSet(context.cgiParser.getParameter("emailEnable"));
      }

      // Saves after either branch, but never after a Check Now request.
      newsConfig.getInstance().toDisk(2);
    }
  }

  /**
   * Build the various component html
   */
  private void buildControls()
  {
    String onChange = "";

    // The script tests downloadEnable[0], which is the "1" (Enable) radio because it is added
    // first; swapping the radio.add calls would invert which choice enables the pulldowns.
    scriptBlock = new StringBuffer();
    scriptBlock.append("\n<SCRIPT LANGUAGE=\"JavaScript1.2\">\n");
    scriptBlock.append("function updateOptions()\n{\n\tif ( document.forms[0].downloadEnable[0].checked");
    scriptBlock.append(")\n\t{\n\t\tdocument.forms[0].numberOfMessages.disabled=false;");
    scriptBlock.append("\n\t\tdocument.forms[0].emailEnable.disabled=false;");
    scriptBlock.append("\n\t\tdocument.forms[0].productEnable.disabled=false;");
    scriptBlock.append("\n\t}\n\telse\n\t{\n\t\tdocument.forms[0].numberOfMessages.disabled=true;");
    scriptBlock.append("\n\t\tdocument.forms[0].emailEnable.disabled=true;");
    scriptBlock.append("\n\t\tdocument.forms[0].productEnable.disabled=true;");
    scriptBlock.append("\n\t}\n\n\treturn false;\n}");
    scriptBlock.append("\n</SCRIPT>");

    radio.set("downloadEnable");
    radio.onChangeSet("updateOptions();");

    radio.add("1",CategoryConstants.getEnableLabel());
    radio.add("0",CategoryConstants.getDisableLabel());

    // Enabled on a non-secondary array preselects Enable, uses formMode 0 and shows the next run
    // time with a Check Now button; any other case preselects Disable and uses formMode 2 without
    // a next-run row.
    if ((newsConfig.getInstance().downloadEnabledGet() == true) &&
        (array.getInstance().isSecondary() == false))
    {
      radio.defaultSelectionSet("1");
      formMode = 0;
      button.set("checkNow", "Check Now", "buttonM", "Submit");
      selector.configure(DateUtil.formatLongWithAmPm(newsConfig.getInstance().nextRunGet())+ "&nbsp;&nbsp;" + button.build());
      nextRunInfo = selector.buildLabelHtml();
    }
    else
    {
      radio.defaultSelectionSet("0");
      formMode = 2;
    }

    // On a secondary array the radio is built with formMode (always 2 there); elsewhere the plain
    // build keeps it selectable even while downloads are off.
    if (array.getInstance().isSecondary())
    {
      receiveNewsControl = radio.build(formMode);
    }
    else
    {
      receiveNewsControl = radio.build();
    }

    // One pulldown object serves three controls; each result is captured into its field before the
    // next set call reconfigures it. The default is the stored value as text, so a stored 25
    // preselects "25 news items".
    pulldown.set("numberOfMessages", "form1", onChange);
    pulldown.add("5", "5 news items");
    pulldown.add("25", "25 news items");
    pulldown.add("50", "50 news items");
    pulldown.add("100", "100 news items");
    pulldown.add("200", "200 news items");
    pulldown.defaultSelectionSet("" + newsConfig.getInstance().numberOfNewsGet());
    displayLastControl = pulldown.build(formMode);

    pulldown.set("emailEnable", "form1", onChange);
    pulldown.add("2","All news");
    pulldown.add("1","Critical news");
    pulldown.add("0","Do not email news");
    pulldown.defaultSelectionSet("" + newsConfig.getInstance().emailEnabledGet());
    emailControl = pulldown.build(formMode);

    // Recipient is display text from the status line, not a form field, so nothing about it is
    // posted.
    selector.configure(WebApplication.config.getStatusLine());
    recipientControl = selector.buildLabelHtml();

    // Unlike email, the in-product setting offers only levels 2 and 1, with no 0 choice.
    pulldown.set("productEnable", "form1", onChange);
    pulldown.add("2","All news");
    pulldown.add("1","Critical news");
    pulldown.defaultSelectionSet("" + newsConfig.getInstance().productEnabledGet());
    productControl = pulldown.build(formMode);
  }

  /**
   * Method to return the content html to the interface
   *
   * @return     The html to display
   */
  @Override
  public String getContent()
  {
    // Must run before the sections are built, since it fills every control field they use.
    buildControls();

    super.page.set(context.getProductName(),context.getProductType());
    super.page.builtBySet(getClass(),PAGE_NAME,"buildDefault");

    if (scriptBlock != null)
    {
      page.add(scriptBlock);
    }

    super.body.set("Administration - Product News - Setup","title1","",wfwBody.bgImage,WebApplication.sessionCache.getBackgroundFor(context.threadData.getSession().getUserInfo().accountTypeGet()));
    addMasterScript();

    super.form.set("Form1",wfwForm.actionNone,"POST",wfwForm.actionNone,"NONE");

    section.set("Enable or Disable News");
    section.add("Receive News:",receiveNewsControl);
    if (nextRunInfo != null)
    {
      section.add("Next Scheduled Download:",nextRunInfo);
    }
    super.form.add(section.build());

    section.set("In-Product Notification");
    section.add("Display:",productControl);
    section.add("Display Last:",displayLastControl);
    super.form.add(section.build());

    section.set("Email Notfication");
    section.add("Email:",emailControl);
    section.add("Recipient:",recipientControl);
    super.form.add(section.build());

    button1.configure(true,button1.onclickSubmitGet());
    // A secondary array always builds the submit button with state 2; otherwise the context's
    // current state is used.
    super.form.add(button1.build((array.getInstance().isSecondary()) ? 2 : context.getState()));

    super.body.add(form.build());
    super.page.add(body.build(context));

    return(super.page.build());
  }

  /**
  * Defines a unique mechanism to determine whether or not this browser page is valid for the specified
  * session.
  *
  * @return  True if the page is enabled for the session, false otherwise
  */
  @Override
  public boolean isEnabled()
  {
    return context.threadData.getSession().getUserInfo().isAdmin();
  }
}
