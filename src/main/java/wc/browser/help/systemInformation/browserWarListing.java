package wc.browser.help.systemInformation;

import java.io.File;
import java.io.IOException;

import unnamed.PropertyTable;
import unnamed.BrowserPage;
import unnamed.SubmitButton;
import unnamed.BrowseButton;
import unnamed.CloseButton;
import unnamed.DataLabel;
import unnamed.ErrorMessageLabel;
import unnamed.OkMessageLabel;
import unnamed.WarningMessageLabel;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.war.warFileHandler;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextArea;
import wc.utils.wfw.wfwTextEntry;

/**
 * Browser page for WAR archive file listing.
 */
public class browserWarListing extends BrowserPage
{
    /**
     * Class name for logging and error handling.
     */
    private static final String CLASS_NAME = "browserWarListing";

    /**
     * Title key identifier
     */
    private static final int TITLE_ID = 0;

    /**
     * Thread pool key identifier
     */
    private static final int THREAD_POOL_ID = TITLE_ID + 1;

    /**
     * Thread pool error key identifier
     */
    private static final int THREAD_ERROR_ID = THREAD_POOL_ID + 1;

    /**
     * Number of screen entries defined for this page.
     */
    private static final int SCREEN_COUNT = THREAD_ERROR_ID + 1;

    /**
     * The first half of the form is stored here.
     */
    private StringBuffer topResults = null;

    /**
     * Contains war filename.
     */
    private StringBuffer fileForm = null;

    /**
     * Guide for identifying and referencing data screen elements.
     */
    public static PropertyTable screens = null;


    /**
     * No args constructor
     */
    public browserWarListing(
        )
    {
    }

    /**
     * Initialization constructor
     * @param application the application context interface
     */
    public browserWarListing(
        WebApplication application
        )
    {
        super.context = application;

        // screens is static, so the table is built and filled once and shared by every later
        // instance of this page.
        if ( screens == null )
        {
            screens = new PropertyTable();
            // SCREEN_COUNT is 3 here: ids 0 to 2, chained from TITLE_ID. The table is positioned
            // for them before defineScreens sets any entry.
            applyPosition ( screens, SCREEN_COUNT, TITLE_ID );
            defineScreens();
        }

        initComponents();
    }

    private void defineScreens ()
    {
        screens.setPropertiesPath ( "webServerBrowserScreens" );
        screens.setPropertiesPath ( endPosition );
        screens.setDefault ( TITLE_ID, "Help - System Information - Proxy Information" );
        screens.setKey ( TITLE_ID, "help.serverinfo.proxyinfo.title" );
        screens.setDefault ( THREAD_POOL_ID, "Thread Pool Data" );
        screens.setKey ( THREAD_POOL_ID, "help.serverinfo.proxyinfo.threadpool.title" );
        screens.setDefault ( THREAD_ERROR_ID, "Thread Pool Data Could Not Be Obtained." );
        screens.setKey ( THREAD_ERROR_ID, "help.serverinfo.proxyinfo.threadpool.errortext" );
        // Runs last, after every id has both a default text and a property key.
        screens.fillFromProperties();
    }

    /**
     * Create page content objects
     */
    private void initComponents()
    {
        // Each instance gets its own objects. this.section is reused by buildFileForm and
        // initialize, so each built result is copied out before the next set.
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
        textEntry = new wfwTextEntry();
        linkBuilder = new BrowseButton();
    }

    /**
     * Build the elements of the war file name form.
     */
    private void buildFileForm()
    {
        this.section.set ( "File" );
        this.linkBuilder.configureBrowse ();
        // A war path of "EMPTY" means none was given, so the field starts at the product XML web
        // directory.
        this.textEntry.set (
            super.context.cgiParser.getWarFileName(),
            "40", "form1",
            super.context.cgiParser.getWarPath().equals ( "EMPTY" ) ? utilProductPaths.getXmlWebDirectory () : super.context.cgiParser.getWarPath()
        );
        // The text entry and the browse button share one labelled row.
        this.section.add ( "WAR File:", this.textEntry.build() + this.linkBuilder.build ( super.context.getState() ) );
        // Taken now because this.section is set again with another title elsewhere.
        fileForm = this.section.build();
    }

    /**
     * Read the requested WAR file and build the listing results section.
     */
    @Override
    public void initialize ()
    {
        //read the server zip file
        //get the string representation, and deliver it to page renderer.

        this.section.set ( "Results" );

        StringBuffer result = new StringBuffer ();

        String warFileName = super.context.cgiParser.getWarPath();

        // "EMPTY" gets a prompt. The exists check gives "File Not Found" for a bad path without
        // constructing warFileHandler.
        if ( !warFileName.equals ( "EMPTY" ) )
        {
            File warfile = new File ( warFileName );

            if ( warfile.exists () )
            {
                try
                {
                    warFileHandler handler = new warFileHandler ( warFileName );
                    // PRE keeps the spacing and line breaks of the listing text.
                    result.append ( "<PRE style=\"font-size:10px;\">\n" );
                    result.append ( handler.dumpListing() );
                    result.append ( "</PRE>\n" );
                }
                catch ( IOException ioe )
                {
                    // The exception message is shown in place of the listing. The stack trace is
                    // logged only when error logging is ready.
                    result.append ( ioe.getMessage() );
                    if ( logging.getInstance().perrReady() )
                    {
                        logging.getInstance().perrStackTrace (
                            CLASS_NAME,
                            "putData",
                            ioe
                            );
                    }
                }
            }
            else
            {
                result.append ( "File Not Found" );
            }
        }
        else
        {
            result.append ( "Please Enter Filename" );
        }

        this.section.add //place the result in the form
            (
             "TOP",
             "1",
             this.section.spaceCharGet(),
             "TOP",
             "99",
             result.toString()
             );

        // topResults stays null until initialize runs, and getContent checks for that.
        topResults = this.section.build();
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

        // Runs on every getContent call, so fileForm is never null when it is read below.
        buildFileForm();

        super.page.set (
            super.context.getProductName (),
            super.context.getProductType ()
            );

        super.page.builtBySet ( getClass(), CLASS_NAME, "build" );

        super.body.set (
            "Help - System Information - WAR",
            "title1",
            WebMenuBuilder.toLinkPath ( WebMenuBuilder.linkPathKey ),
            wfwBody.bgImage,
            super.context.eventDispatcher.getMenuHtml ( super.context.threadData.getSession().getUser().accountTypeGet () )
            );

        super.body.useBackgroundSet ( false );

        addMasterScript ();

        super.form.set
            (
            "Form1", super.form.actionNone, "POST",
            super.form.actionNone,
            "NONE"
            );

        // Results go above the file form only when initialize has built them.
        if ( this.topResults != null )
        {
            super.form.add ( this.topResults.toString () );
        }

        super.form.add ( this.fileForm.toString() );

        // The "return false" in the reset handler stops the browser's default button action after
        // resetForm runs.
        this.elementBase.configure (
            true,
            this.elementBase.onclickSubmitGet (),
            "resetForm();return false;"
            );

        super.form.add ( this.elementBase.build ( super.context.getState () ) );

        super.body.add ( super.form.build() );
        super.page.add ( super.body.build ( super.context ) );

        responseData = super.page.build ();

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


}
