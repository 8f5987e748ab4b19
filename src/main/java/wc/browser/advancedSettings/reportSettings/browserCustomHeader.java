package wc.browser.advancedSettings.reportSettings;

import unnamed.BrowseButton;
import unnamed.BrowserCgiData;
import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DataLabel;
import unnamed.PropertyTable;
import unnamed.SubmitButton;
import unnamed.WebMenuBuilder;

import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

/**
 * Report settings page for the custom header text file. It has a filename entry with a browse
 * button, and the value is applied through the session manager on submit.
 */
public class browserCustomHeader extends BrowserPage
{
  // ----------------------------- constants ----------------------------------
  /**
   * Packaged (private) name of this class.
   */
  private static final String TAG = "browserCustomHeader";

  /**
   * Position in constant and property arrays of the title label.
   */
  private static final int TITLE_LABEL_INDEX = 0;

  /**
   * Position in constant and property arrays of the description label.
   */
  private static final int DEFAULT_LABEL_INDEX = 1;

  /**
   * Position in constant and property arrays of the custom header section
   * label.
   */
  private static final int CUSTOM_LABEL_INDEX = 2;

  /** Position in constant and property arrays of the filename label.
   */
  private static final int FILENAME_LABEL_INDEX = 3;

  /** Total number of labels on the screen.
   */
  private static final int LABEL_COUNT = 4;

  /**
   * HTML for the text entry and the browse button.
   */
  private String headerHtml = null;

  // ------------------ protected/private fields --------------------------

  /**
   * Localized text containing labels.
   */
  public static PropertyTable labels = null;

  // --------------------------------- public methods ------------------------

  /**
   * Default constructor.
   */
  public browserCustomHeader() { }

  /**
   * Constructor which requires a browser thread object.
   *
   * @param browserThread The BrowserThread which contains all of the class
   *        objects used to build the page.
   */
  public browserCustomHeader (WebApplication browserThread)
  {
    super.context = browserThread;
    // The labels are static and shared by every instance. They are built and filled only on the
    // first construction.
    if(browserCustomHeader.labels == null)
    {
      labels = new PropertyTable();
      // applyPosition runs before initLabels with LABEL_COUNT slots. The index constants 0 to 3
      // must stay below LABEL_COUNT.
      super.applyPosition (labels, LABEL_COUNT, 0);
      this.initLabels();
    }
    this.initFields();
  }

  /**
   * Initialize all the internationalization labels for the screen.
   */
  private void initLabels()
  {
    browserCustomHeader.labels.setPropertiesPath ("webServerBrowserScreens");
    browserCustomHeader.labels.setPropertiesPath (endPosition);

    browserCustomHeader.labels.setDefault (TITLE_LABEL_INDEX,
             "Advanced Settings - Report Settings - Custom Header");
    browserCustomHeader.labels.setKey
    (TITLE_LABEL_INDEX, "advancedsettings.reportsettings.customheader.title");

    browserCustomHeader.labels.setDefault
    (DEFAULT_LABEL_INDEX, "Default");
    browserCustomHeader.labels.setKey (DEFAULT_LABEL_INDEX,
             "advancedsettings.reportsettings.customheader.info");

    browserCustomHeader.labels.setDefault (CUSTOM_LABEL_INDEX,
             "Custom Header");
    browserCustomHeader.labels.setKey(CUSTOM_LABEL_INDEX,
             "advancedsettings.reportsettings.customheader.settings.title");

    browserCustomHeader.labels.setDefault (FILENAME_LABEL_INDEX,
             "Filename");
    browserCustomHeader.labels.setKey(FILENAME_LABEL_INDEX,
             "advancedsettings.reportsettings.customheader.settings.file.label");

    // This fill runs last, after every default and key has been set.
    browserCustomHeader.labels.fillFromProperties();
  }

  /**
   * Instantiates all of the fields.
   */
  private void initFields()
  {
    super.page = new wfwPage();
    super.body = new wfwBody();
    super.form = new wfwForm();
    this.selector = new DataLabel();
    this.section = new wfwSection();
    this.textEntry = new wfwTextEntry();
    this.elementBase = new SubmitButton();
    this.hidden = new wfwHidden();
    linkBuilder = new BrowseButton();
  }

  /**
   * Applies the submitted custom text file setting.
   */
  @Override
  public void initialize()
  {
    // Declare local variables.
    final String name = "putData";

    // The submitted file name is set on the config first, then applyChanges commits it.
    super.context.config.clientAddress(super.context.cgiParser.getCustomTextFileParam());

    try
    { // Check that the custom text was applied.
      // A failed apply is only logged. The page still builds and shows whatever getCustomTextFile
      // returns.
      if (!super.context.sessionManager.applyChanges())
      { // Not applied.  Log error.
        if (logging.getInstance().perrReady())
          logging.getInstance().perr(TAG, name,
            "ERROR:Custom Text was not applied properly.");
      }
    }
    catch (Exception e)
    {
      if (logging.getInstance().perrReady())
        logging.getInstance().perr(TAG, name,
          "ERROR:Custom Text was not applied properly.");

      if (logging.getInstance().perrReady())
        logging.getInstance().perrStackTrace(TAG, name, e);
    }
  }

  /**
   * Load the data for the page.
   */
  private void loadData()
  {
    // Build the html buttons.
    this.linkBuilder.configureBrowse ();

    // Load the entry field
    this.textEntry.set (super.context.cgiParser.getCustomTextFileKey(), "40",
                         "form1", super.context.config.getCustomTextFile());

    // Load the overall header html.
    this.headerHtml = this.textEntry.build(super.context.getState())
                      + this.linkBuilder.build(super.context.getState());
  }

  /**
   * Builds the page and populates the HTML to display.
   *
   * @return The HTML for this browser screen.
   */
  @Override
  public String getContent()
  {
    // Declare local variables.
    final String name = "build";

    // Load the data for the page.
    this.loadData();

    // Set the title and add the articles to display.
    super.page.set(super.context.getProductName(), super.context.getProductType());
    super.page.builtBySet(this.getClass(), TAG, name);
    super.body.set(browserCustomHeader.labels.getValue (TITLE_LABEL_INDEX),
                   "title1", WebMenuBuilder.toLinkPath
                   (WebMenuBuilder.advancedSettings),
                   wfwBody.bgImage, WebApplication.sessionCache
                   .getMenuHtml(super.context.threadData.getSession()
                                .getAccount().accountTypeGet ()));

    // Add the master javascript file.
    this.addMasterScript();

    // Build the form with the level1, level2, and level3 menu values.
    super.form.set ("Form1", wfwForm.actionNone, "POST", wfwForm.actionNone,
                    "NONE");

    // Include all hidden parameters.
    this.hidden.set(super.context.cgiParser.getParameterKey(BrowserCgiData.ROW_L1), WebApplication.sessionCache.advancedSettings);
    super.form.add(this.hidden.build());
    this.hidden.set(super.context.cgiParser.getParameterKey(BrowserCgiData.ROW_L2), WebApplication.sessionCache.reportSettings);
    super.form.add(this.hidden.build());
    this.hidden.set(super.context.cgiParser.getParameterKey(BrowserCgiData.ROW_L3), WebApplication.sessionCache.customHeader);
    super.form.add(this.hidden.build());

    /* Build the new line after the page header. */
    super.form.add(super.form.breakGet());
    super.body.add(super.body.breakGet());

    // Place the configuration elements into the body.
    this.selector.configure(browserCustomHeader.labels
                            .getValue(DEFAULT_LABEL_INDEX));
    // The default label is added to the body, outside the form, so it is not submitted.
    super.body.add(this.selector.buildLabelHtml());

    this.section.set(browserCustomHeader.labels.getValue(CUSTOM_LABEL_INDEX));
    this.section.add(browserCustomHeader.labels.getValue(FILENAME_LABEL_INDEX),
                     this.headerHtml);
    super.form.add(this.section.build());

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
