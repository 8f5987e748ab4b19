package wc.browser.advancedSettings.reportSettings;

import unnamed.BrowserCgiData;
import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.ReportPreferences;
import unnamed.SubmitButton;
import unnamed.WebMenuBuilder;

import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwCheckbox;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

/**
 * Report settings page with four checkboxes backed by ReportPreferences. initialize() stores the
 * submitted values and getContent() shows the stored ones.
 */
public class browserAdvancedOptions extends BrowserPage
{
  // ----------------------------- constants ----------------------------------

  /**
   * Packaged (private) name of this class.
   */
  private static final String TAG = "browserAdvancedOptions";

  /** Preference key for whether the login name and IP address are shown in
   * audit report details.
   */
  private static final String ADD_EXTRA_ID_KEY = "addExtraIdToAuditDetails";

  /** Preference key for whether to check for new logfiles for reports.
   */
  private static final String CHECK_LOGFILES_KEY = "check.logfiles.reports";

  /** Preference key for whether reports should be compressed for email.
   */
  private static final String COMPRESS_REPORTS_KEY = "compress.reports";

  /** Preference key for the "Include All Group's Users" audit report option.
   */
  private static final String FORCE_NO_DATA_KEY =
    "forceNoDataAuditReports";

  // ------------------------- private/protected fields -----------------------

  /**
   * Holds the buffer for the audit details checkbox.
   */
  private StringBuffer auditDetailsHtml = null;

  /** Holds the buffer for the logfiles checkbox.
   */
  private StringBuffer logfilesHtml = null;

  /** Holds the buffer for the compress reports checkbox.
   */
  private StringBuffer compressHtml = null;

  /** Holds the buffer for the no data checkbox.
   */
  private StringBuffer noDataHtml = null;

  // --------------------------------- public methods ------------------------

  /**
   * Default constructor.
   */
  public browserAdvancedOptions() { }

  /**
   * Constructor which requires a browser thread object.
   *
   * @param browserThread The BrowserThread which contains all of the class
   *        objects used to build the page.
   */
  public browserAdvancedOptions (WebApplication browserThread)
  {
    super.context = browserThread;
    this.initFields();
  }

  /**
   * Instantiates all of the fields.
   */
  private void initFields()
  {
    super.page      = new wfwPage();
    super.body      = new wfwBody();
    super.form      = new wfwForm();

    section         = new wfwSection();

    elementBase     = new SubmitButton();
    hidden          = new wfwHidden();
    checkbox        = new wfwCheckbox();
  }

  /**
   * Saves the submitted checkbox values into the report preferences.
   */
  @Override
  public void initialize()
  {
    // Save the audit details checkbox.
    boolean value = new Boolean
                    (super.context.cgiParser.getParameter(ADD_EXTRA_ID_KEY));

    // new Boolean(String) is true only for "true", ignoring case. An unchecked box is not
    // submitted at all, so its null parameter stores false.
    ReportPreferences.getInstance().setPreference(ADD_EXTRA_ID_KEY, value);

    // Check if the logfiles should be checked.
    value = new Boolean(super.context.cgiParser.getParameter
                        (CHECK_LOGFILES_KEY));

    // Unchecking this box also stores false, even though it reads as checked when no preference
    // has been saved yet.
    ReportPreferences.getInstance().setPreference(CHECK_LOGFILES_KEY, value);

    // Check if the reports should be compressed.
    value = new Boolean(super.context.cgiParser.getParameter
                        (COMPRESS_REPORTS_KEY));

    ReportPreferences.getInstance().setPreference(COMPRESS_REPORTS_KEY, value);

    // Check if the no data checkbox has been set.
    value = new Boolean(super.context.cgiParser.getParameter
                        (FORCE_NO_DATA_KEY));

    ReportPreferences.getInstance().setPreference(FORCE_NO_DATA_KEY, value);
  }

  /**
   * Helper method to load the checkboxes with the correct current checked
   * values.
   */
  private void loadCheckboxes()
  {
    // Fill in the audit details checkbox.
    this.auditDetailsHtml = new StringBuffer();
    // The second argument is the default when nothing is stored. Only the logfiles check defaults
    // to true.
    boolean value = (new Boolean
                     (ReportPreferences.getInstance().getPreference
                      (ADD_EXTRA_ID_KEY, "false"))).booleanValue();

    // Build the HTML for the checkbox.
    this.checkbox.set(ADD_EXTRA_ID_KEY, "form1");
    // The box submits "true" when checked, which is the only value initialize() reads back as
    // true.
    this.checkbox.add("true", this.checkbox.spaceCharGet());
    if (value)
      this.checkbox.setCheckedBox();
    // The shared checkbox object is reused for each preference, so its HTML is captured into its
    // own buffer right after each build.
    this.auditDetailsHtml.append(this.checkbox.build(super.context.getState()));

    // Include the check for new logfiles.
    this.logfilesHtml = new StringBuffer();
    value = (new Boolean
                     (ReportPreferences.getInstance().getPreference
                      (CHECK_LOGFILES_KEY, "true"))).booleanValue();

    // Build the HTML for the checkbox.
    this.checkbox.set(CHECK_LOGFILES_KEY, "form1");
    this.checkbox.add("true", this.checkbox.spaceCharGet());
    if (value)
      this.checkbox.setCheckedBox();
    this.logfilesHtml.append(this.checkbox.build(super.context.getState()));

    // Include the check for compressed reports, when sending them via email.
    this.compressHtml = new StringBuffer();
    value = (new Boolean
                     (ReportPreferences.getInstance().getPreference
                      (COMPRESS_REPORTS_KEY, "false"))).booleanValue();

    // Build the HTML for the checkbox.
    this.checkbox.set(COMPRESS_REPORTS_KEY, "form1");
    this.checkbox.add("true", this.checkbox.spaceCharGet());
    if (value)
      this.checkbox.setCheckedBox();
    this.compressHtml.append(this.checkbox.build(super.context.getState()));

    // Include the ability to force NO DATA for reports.
    this.noDataHtml = new StringBuffer();
    value = (new Boolean
                     (ReportPreferences.getInstance().getPreference
                      (FORCE_NO_DATA_KEY, "false"))).booleanValue();

    // Build the HTML for the checkbox.
    this.checkbox.set(FORCE_NO_DATA_KEY, "form1");
    this.checkbox.add("true", this.checkbox.spaceCharGet());
    if (value)
      this.checkbox.setCheckedBox();
    this.noDataHtml.append(this.checkbox.build(super.context.getState()));
  }

  /**
   * Builds the page and populates the HTML to display.
   *
   * @return The HTML for this browser screen.
   */
  @Override
  public String getContent()
  {
    String name = "build";

    // Load the checkbox checked/unchecked values.
    this.loadCheckboxes();

    // Set the title and add the articles to display.
    super.page.set(super.context.getProductName(), super.context.getProductType());
    super.page.builtBySet(this.getClass(), TAG, name);
    super.body.set ("Advanced Settings - Report Settings - Advanced Options",
                    "title1", WebMenuBuilder.toLinkPath
                    (WebMenuBuilder.advancedSettings),
                    wfwBody.bgImage, WebApplication.sessionCache
                    .getMenuHtml(super.context.threadData.getSession()
                                 .getAccount().accountTypeGet ()));

    // Add the master javascript file.
    this.addMasterScript();

    // Build the form with the level1, level2, and level3 menu values.
    super.form.set ("Form1", wfwForm.actionNone, "POST",
                    wfwForm.actionNone, "NONE");


    // These hidden level 1 to 3 values name this page's menu position and go back with the form.
    this.hidden.set(super.context.cgiParser.getParameterKey(BrowserCgiData.ROW_L1),
                      WebApplication.sessionCache.advancedSettings);
    super.form.add(this.hidden.build());
    this.hidden.set(super.context.cgiParser.getParameterKey(BrowserCgiData.ROW_L2),
                      WebApplication.sessionCache.reportSettings);
    super.form.add(this.hidden.build());
    this.hidden.set(super.context.cgiParser.getParameterKey(BrowserCgiData.ROW_L3),
                      WebApplication.sessionCache.advancedOptions);
    super.form.add(this.hidden.build());


    // Add the general advanced options.
    this.section.set("Select General Advanced Options");

    // Rows appear in the order they are added, under the general section.
    this.section.add("TOP", "40", "Check For New Logfiles:",
                     "TOP", "60", this.logfilesHtml.toString());

    this.section.add("TOP", "40", "Compress Reports For Email:",
                     "TOP", "60", this.compressHtml.toString());

    super.form.add(this.section.build());

    this.section.set("Select Audit Report Advanced Options");

    this.section.add("TOP", "40", "Display Login Name and IP Address:",
                     "TOP", "60", this.auditDetailsHtml.toString());

    this.section.add("TOP", "40", "Include All Group's Users:",
                     "TOP", "60", this.noDataHtml.toString());

    super.form.add(this.section.build());

    // The submit button posts Form1, which leads to initialize() saving the checkboxes.
    this.elementBase.configure(true, this.elementBase.onclickSubmitGet());
    super.form.add(this.elementBase.build(super.context.getState()));

    super.body.add(super.form.build());

    // Build the body and add the main script for the page.
    super.page.add(super.body.build(super.context));
    return super.page.build();
  }

  /**
   * Enables the page only for admins when the license restriction is off.
   *
   * @return true only if the current user is an admin and the license
   *         restriction is not set.
   */
  @Override
  public boolean isEnabled()
  {
    // The page is shown only to admins, and only when the license is not restricted.
    return (super.context.threadData.getSession().getAccount().isAdmin() &&
            !WebApplication.config.licenseFeatures.isRestricted());
  }
}
