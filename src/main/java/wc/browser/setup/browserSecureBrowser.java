package wc.browser.setup;

import unnamed.BrowseButton;
import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DataLabel;
import unnamed.LabelComponent;
import unnamed.OkMessageLabel;
import unnamed.WarningMessageLabel;
import unnamed.PropertyTable;
import unnamed.SubmitButton;
import unnamed.CategoryConstants;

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
 * Setup page that switches the browser interface between "http" and "https"
 * communication.
 */
public class browserSecureBrowser
extends BrowserPage
{
    /** Identification tag for logging. */
    private static final String LOG_TAG = "browserSecureBrowser";

    /** Index position of the title screen property. */
    private static final int TITLE_INDEX = 0;

    /** Index position of the section title screen property. */
    private static final int SECTION_TITLE_INDEX = 1;

    /** Index position of the section toggle screen property. */
    private static final int SECTION_TOGGLE_INDEX = 2;

    /** Index position of the note on screen property. */
    private static final int NOTE_ON_INDEX = 3;

    /** Index position of the note off screen property. */
    private static final int NOTE_OFF_INDEX = 4;

    /** Number of neccessary screens for the library. */
    private static final int SCREEN_COUNT = 5;

    /** Contains the processed radio data. */
    private String radioHtml = null;

    /** Contains the processed status note. */
    private String statusHtml = null;

    /** Contains the information pertaining to screens. */
    public static PropertyTable screens = null;

    /**
     * Default constructor.
     */
    public browserSecureBrowser()
    {
    }

    /**
     * Constructor that initializes the class properly.
     *
     * @param c  Contains the BrowserThread based information.
     */
    public browserSecureBrowser(
      WebApplication c)
    {
        super.context = c;

        // screens is static, so the text table is loaded by the first instance created with a
        // context and shared by all later ones.
        if (screens == null)
        {
            screens = new PropertyTable();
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

        screens.setDefault(TITLE_INDEX, "Setup - Secure Browser");
        screens.setKey(TITLE_INDEX, "setup.secure.title");
        screens.setDefault(SECTION_TITLE_INDEX,
                           "Secure Browser Interface Communication");
        screens.setKey(SECTION_TITLE_INDEX, "setup.secure.section.title");
        screens.setDefault(SECTION_TOGGLE_INDEX, "Secure Browser:");
        screens.setKey(SECTION_TOGGLE_INDEX, "setup.secure.section.toggle.label");
        // NOTE_ON and NOTE_OFF are the status notes that buildForm shows under the toggle, chosen
        // by the stored setting.
        screens.setDefault(NOTE_ON_INDEX,
                           "All communication to the browser interface will be secure using the \"https\" protocol. Please restart this product's service to reconnect at \"https://" +
                           "127.0.0.1:7999/" +
                           "\".");
        screens.setKey(NOTE_ON_INDEX, "setup.secure.section.note.on.label");
        screens.setDefault(NOTE_OFF_INDEX,
                           "All communication to the browser interface will use the \"http\" protocol. Please restart this product's service to reconnect at \"http://" +
                           "127.0.0.1:7999/" +
                           "\" if you change your selection.");
        screens.setKey(NOTE_OFF_INDEX, "setup.secure.section.note.off.label");

        // Load the information into memory
        screens.fillFromProperties();
    }

    /**
     * Prepares the page's components.
     */
    private void initComponents()
    {
        super.page = new wfwPage();
        super.body = new wfwBody();
        super.form = new wfwForm();
        section = new wfwSection();
        super.calendarRenderer = new LabelComponent();
        super.selector = new DataLabel();
        super.dateField = new OkMessageLabel();
        super.timeField = new WarningMessageLabel();
        radio = new wfwRadio();
        elementBase = new SubmitButton();
        hidden = new wfwHidden();
        pulldown = new wfwPulldown();
        link = new wfwLink();
        linkBuilder = new BrowseButton();
        textEntry = new wfwTextEntry();
    }
    
    /**
     * <code>initialize</code> is where the browserSecureBrowser's controls get changed and
     * verifies that if it was changed that the data was written properly.
     *
     */
    @Override
    public void initialize()
        {
        
        // Only a submitted Enable while the setting is off, or Disable while it is on, changes
        // anything. Any other value, including one that matches the current state, skips both the
        // change and the commit. Every exception is caught and only logged.
        try {
            
            // Verify whether the option has changed
            if (((super.context.cgiParser.secureBrowserValue().equals(CategoryConstants.getEnableLabel()) == true) &&
                (!super.context.config.isSecureBrowser())) ||
                ((super.context.cgiParser.secureBrowserValue().equals(CategoryConstants.getDisableLabel()) == true) &&
                (super.context.config.isSecureBrowser())))
                {
                
                // The setting is stored as "1" or "0", not as the label that was submitted.
                if (super.context.cgiParser.secureBrowserValue().equals(CategoryConstants.getEnableLabel()) == true)
                    {
                    super.context.config.secureBrowserSet("1");
                    }
                else
                    {
                    super.context.config.secureBrowserSet("0");
                    }

                // Determine if the transaction failed.
                if (super.context.configWriter.commit() == false)
                    {
                    // Log the error to disk.
                    if (logging.getInstance().perrReady() == true)
                        {
                        // A failed commit is only logged, and the page goes on to render normally.
                        logging.getInstance().perr("browserSecureBrowser", "putData",
                          "ERROR: Could not store Secure Browser information");
                        }
                    }
                }
        }
        catch( Exception e )
        {
            if (logging.getInstance().perrReady() == true)
            {
                logging.getInstance().perr("browserSecureBrowser", "putData",
                  "ERROR:Secure Browser was not set or reset properly");
            }
            if (logging.getInstance().perrReady() == true)
            {
                // The stack trace follows the summary message, and both are logged only when
                // perrReady is true.
                logging.getInstance().perrStackTrace( LOG_TAG, "putData", e );
            }
        }
    }
    
    /**
     * <code>buildForm</code> prepares the page's form data for viewing within the
     * browser's environment.
     */
    private void buildForm()
    {
        // Add the radio data for the secure browser option.
        radio.set(super.context.cgiParser.secureBrowserField());
        // Each option's value is the same as its label. initialize compares the submitted value
        // with the enable and disable labels, so an option matching neither never changes the
        // setting.
        String[] options = CategoryConstants.getThresholdingOptions();

        for (int index = 0; index < options.length; index++)
        {
            radio.add(options[index], options[index]);
        }

        // The note follows the stored setting, not the submitted value. The secure state uses
        // dateField, an OkMessageLabel, and the plain state uses timeField, a WarningMessageLabel.
        if (super.context.config.isSecureBrowser())
        {
            radio.defaultSelectionSet(CategoryConstants.getEnableLabel());
            dateField.textSet(screens.getValue(NOTE_ON_INDEX));
            statusHtml = dateField.build();
        }
        else
        {
            radio.defaultSelectionSet(CategoryConstants.getDisableLabel());
            timeField.textSet(screens.getValue(NOTE_OFF_INDEX));
            statusHtml = timeField.build();
        }

        radioHtml = radio.build();
    }

    /**
     * <code>getContent</code> provides the processed HTML for the page.
     *
     * @return String contains the processed HTML for the page.
     */
    @Override
    public String getContent()
    {
        // buildForm must run first, because it sets radioHtml and statusHtml, which are used
        // below.
        buildForm();
        super.page.set(super.context.pageTitleGet(), super.context.pageStyleGet());
        super.page.builtBySet(getClass(), "browserSecureBrowser", "build");

        //-- add body
        super.body.set(
          screens.getValue(TITLE_INDEX),
          "title1",
          "",
          wfwBody.bgImage,
          super.context.sessionCache.buildMenu(super.context.page.sessionGet().userGet().
          accountTypeGet()));
        addMasterScript();

        //-- build form
        super.form.set("Form1", super.form.actionNone, "POST", super.form.actionNone, "NONE");
        hidden.set(
          super.context.cgiParser.getParameterKey(super.context.cgiParser.
          ROW_L1), super.context.sessionCache.SECURE_BROWSER_ROW_L1);
        super.form.add(hidden.build());
        super.form.add(hidden.build());

        //-- add form components
        section.set(screens.getValue(SECTION_TITLE_INDEX));
        section.add(screens.getValue(SECTION_TOGGLE_INDEX), radioHtml);
        // The status note is added under the toggle with a blank label.
        section.add(section.spaceCharGet(), statusHtml);
        super.form.add(section.build());

        elementBase.configure(true, elementBase.onclickCheckdataGet());
        super.form.add(elementBase.build(super.context.inputStateGet()));

        super.form.add(super.form.breakGet());

        //-- add form to page
        super.body.add(super.form.build());
        super.page.add(super.body.build(super.context));

        return (super.page.build());
    }

    /**
     * <code>isEnabled</code> makes the screens available if the user is an
     * Administrator.
     *
     * @return boolean flags whether the user is allowed to access the page or
     *   not.
     */
    @Override
    public boolean isEnabled()
    {
        boolean view = false;

        // Any admin can open this page, and no permission check is made. Every other user is
        // refused.
        if (super.context.page.sessionGet().userGet().isAdmin())
        {
            view = true;
        }

        return (view);
    }
}
