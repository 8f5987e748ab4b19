package wc.browser.help.systemInformation;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import unnamed.BlockTermsXmlReader;
import unnamed.XmlCommandBuilder;
import unnamed.PropertyTable;
import unnamed.JobLabels;
import unnamed.BrowserPage;
import unnamed.SubmitButton;
import unnamed.SystemUtils;
import unnamed.CloseButton;
import unnamed.DataLabel;
import unnamed.ErrorMessageLabel;
import unnamed.OkMessageLabel;
import unnamed.WarningMessageLabel;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextArea;

/**
 * Browser page that runs an XML script and shows its result.
 */
public class browserXml extends BrowserPage
{
    /**
     * Class name for logging and error handling.
     */
    private static final String CLASS_NAME = "browserXml";

    /**
     * Title key identifier
     */
    private static final int TITLE_ID = 0;

    /**
     * Number of screen entries defined for this page.
     */
    private static final int SCREEN_COUNT = TITLE_ID + 1;

    /**
     * The first half of the form is stored here.
     */
    private StringBuffer resultsSection = null;

    /**
     * The second half of the form is stored here.
     */
    private StringBuffer scriptSection = null;

    /**
     * Guide for identifying and referencing data screen elements.
     */
    public static PropertyTable screens = null;


    /**
     * No args constructor
     */
    public browserXml(
        )
    {
    }

    /**
     * Initialization constructor
     * @param application the application context interface
     */
    public browserXml(
        WebApplication application
        )
    {
        super.context = application;

        // screens is static, so the title entry is defined once and shared by every later
        // instance.
        if ( screens == null )
        {
            screens = new PropertyTable();
            applyPosition ( screens, SCREEN_COUNT, TITLE_ID );
            defineScreens();
        }

        initComponents();
    }

    private void defineScreens ()
    {
        screens.setPropertiesPath ( "webServerBrowserScreens" );
        screens.setPropertiesPath ( endPosition );
        // SCREEN_COUNT is 1: only the title id is defined.
        screens.setDefault ( TITLE_ID, "Help - System Information - Xml" );
        screens.setKey ( TITLE_ID, "help.serverinfo.xml.title" );
        screens.fillFromProperties();
    }

    /**
     * Create page content objects
     */
    private void initComponents()
    {
        super.page = new wfwPage();
        super.body = new wfwBody();
        super.form = new wfwForm();
        section = new wfwSection();
        hidden = new wfwHidden();
        selector = new DataLabel();
        dateField = new OkMessageLabel();
        timeField = new WarningMessageLabel();
        counter = new ErrorMessageLabel();
        fieldGroup = new CloseButton();
        textArea = new wfwTextArea();
        elementBase = new SubmitButton();
    }

    /**
     * Build the XML script entry section.
     */
    private void buildScriptForm()
    {
        this.section.set ( "XML script" );
        this.textArea.set ( "shellscript", "form1", 20, 260 );
        String shellScript = super.context.cgiParser.getParameter ( "shellscript" );
        // Any case of "EMPTY" counts as no script, and the box is then filled with a generated
        // default script.
        if ( !shellScript.equalsIgnoreCase ( "EMPTY" ) )
        {
            this.textArea.add ( shellScript );
        }
        else
        {
            // No script submitted: show the default job queue location script.
            String location = "";
            List commandArgs = new ArrayList();
            commandArgs.clear ();
            // The import data label and the integer 0 are the two arguments given to
            // setLocationType.
            commandArgs.add ( JobLabels.importDataLabel() );
            commandArgs.add ( Integer.valueOf ( 0 ) );
            try
            {
                // The class is loaded by name at run time. Any failure, a missing class included,
                // is caught below and its text is placed in the box instead of a script.
                location = XmlCommandBuilder.buildXmlCommand (
                    Class.forName ( "unnamed.JobQueueLocation" ),
                    "setLocationType",
                    commandArgs
                );
            }
            catch ( Throwable throwable )
            {
                location = throwable.toString();
            }
            this.textArea.add ( location );
        }

        this.section.add //place the result in the form
            (
             "TOP",
             "1",
             this.section.spaceCharGet(),
             "TOP",
             "99",
             this.textArea.build ()
             );

        // getContent calls this after initialize, so this.section can be reused here once
        // resultsSection has been built.
        this.scriptSection = this.section.build();
    }

    /**
     * Run the submitted XML script and build the results section.
     */
    @Override
    public void initialize ()
    {
        if ( logging.getInstance().pdebugReady() )
        {
            logging.getInstance().pdebug
            (
                CLASS_NAME,
                "putData",
                "Class(" + this.getClass().getName() + "), method(" + SystemUtils.getCurrentMethod () + ")"
            );
        }

        this.section.set ( "Results" );
        this.textArea.set ( "shellresult", "form1", 20, 260 );

        try
        {
            // Any failure from here on, including an absent script, is caught below and shown as
            // result text.
            String script = super.context.cgiParser.getParameter ( "shellscript" );
            // Browsers send textarea line breaks as CRLF. They are reduced to LF before parsing.
            StringReader reader = new StringReader ( script.replace ( "\r\n", "\n" ) );
            BlockTermsXmlReader xmlReader = new BlockTermsXmlReader ( reader );
            // Config and thread data are given to the reader before parse, so the script runs
            // against this request's context.
            xmlReader.setConfig ( super.context.config );
            xmlReader.setThreadData ( super.context.threadData );
            xmlReader.parse ();
            this.textArea.add ( xmlReader.getResult () );
        }
        catch ( Throwable ex )
        {
            // Catching Throwable keeps any script failure on the page as text rather than ending
            // the request.
            this.textArea.add ( "ERRORL " + ex );
        }

        this.section.add //place the result in the form
            (
             "TOP",
             "1",
             this.section.spaceCharGet(),
             "TOP",
             "99",
             this.textArea.build ( 1 )
             );

        this.resultsSection = this.section.build();
    }


    /**
     * Interface method required by frameWork to generate the XHtml page.
     *
     * @return  The XHtml code as a string.
     */
    @Override
    public String getContent ()
    {
       String responseData = null;

        buildScriptForm();

        super.page.set (
            super.context.getProductName (),
            super.context.getProductType ()
            );

        super.page.builtBySet ( this.getClass (), CLASS_NAME, "build" );

        super.body.set (
            "Help - System Information - Xml",
            "title1",
            WebMenuBuilder.toLinkPath ( WebMenuBuilder.linkPathKey ),
            wfwBody.bgImage,
            super.context.eventDispatcher.getMenuHtml ( super.context.threadData.getSession().getUser().accountTypeGet () )
            );

        this.addMasterScript ();

        this.form.set
            (
                "Form1", this.form.actionNone, "POST",
                this.form.actionNone,
                "NONE"
            );

        // Results come first, then the script box, which is always built.
        if ( this.resultsSection != null )
        {
            this.form.add ( this.resultsSection.toString () );
        }
        this.form.add ( this.scriptSection.toString() );

        this.elementBase.configureSubmit ( false, "" );

        super.form.add ( this.elementBase.build () );

        this.body.add ( this.form.build() );
        this.page.add ( this.body.build ( super.context ) );

        responseData = this.page.build ();

        return responseData;
    }


    /**
     * Specify the security level where this browser page will be enabled.
     * @return - Returns true if this page is executable.
     */
    @Override
    public boolean isEnabled ()
    {
        // Only admin users can open this page.
        return
            super.context.threadData.getSession().getUser().isAdmin() ? true:false;
    }

    /**
     * Called when the page is reset.
     */
    @Override
    public void reset ()
    {
        super.context.setImmediate ();
    }
}
