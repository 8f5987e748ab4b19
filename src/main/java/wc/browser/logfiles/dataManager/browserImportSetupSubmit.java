package wc.browser.logfiles.dataManager;

import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DataLabel;
import unnamed.ErrorMessageLabel;
import unnamed.ErrorPopup;
import unnamed.HelpPageLoader;
import unnamed.CloseButton;

import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

/**
 * Page presented to the user which displays the result of the import data options.
 */

public class browserImportSetupSubmit extends BrowserPage {


    //*****************
    //* Data Members  *
    //*****************

    // Static Data

    private static final String CLASS_NAME = "browserImportSetupSubmit";
    /**
     * Fallback text shown when the options results help page cannot be loaded.
     */
    private static final String NOT_FOUND_MESSAGE =
            "The information for this screen was unable to be found. " +
            "Please contact technical support at support@vendor.example.";

    private String optionsResults = null;                       //Directions to be displayed
    /**
     * setMessage must be called before getContent, because loadOptionsResults makes the choice
     * while the page is built.
     */
    private String message = null;                              //Message displayed in place of the help file


    //****************************
    //****      Structors     ****
    //****************************


    public browserImportSetupSubmit() {

        super();
    }


    /**
     * Constructor.
     * 
     * @param thisContext Handle to the transaction thread.
     */

    public browserImportSetupSubmit( WebApplication thisContext ) {

        super.context = thisContext;
        initComponents();
    }    


    /**
     * Creates the page components.
     */
    
    private void initComponents() {

        super.page = new wfwPage();
        super.form = new wfwForm();
        super.selector = new DataLabel();
        super.counter = new ErrorMessageLabel();
        super.section = new wfwSection();
        super.fieldGroup = new CloseButton();
        super.view = new ErrorPopup();

    }  



    //******************************************
    //****        Method Override Implementations    ****
    //******************************************


    /**
     * Loads the options results file from the help directories, or uses the message if one was set.
     * If the file is unable to be found, it will notify the user with a message.
     */
    private void loadOptionsResults() {

        // A set message replaces the help page and is shown with the error label.
        if( this.message != null ) {
            super.counter.configure( this.message );
            this.optionsResults = super.counter.buildLabelHtml();
        }
        else {
            byte[] temp = HelpPageLoader.getInstance().getPageBytes( "/help/logfiles/datamanager/importdata/optionsresults.html" );
            String directions = NOT_FOUND_MESSAGE;
            // Page bytes are decoded with the platform default charset.
            if( temp != null )
                directions = new String( temp );
            super.selector.configure( directions );
            this.optionsResults = super.selector.buildLabelHtml();
        }
    }


    /**
     *  Build the content for the page.
     */
    @Override
    public String getContent() {

        String methodName = "build";
        // Runs before the section is built so optionsResults is set when it is added.
        this.loadOptionsResults();
        super.page.set( super.context.getProductName(), super.context.getProductType() );    
        super.page.builtBySet( getClass(), CLASS_NAME, methodName );
        super.view.set(
                "Logfiles - Data Manager - Import Data - Options Results ",
                "title1",
                "",
                wfwBody.bgImage,
                "" );
        addMasterScriptToPage();

        //Set form
        super.form.set(
                "Form1",
                wfwForm.actionNone,
                "POST",
                wfwForm.actionNone,
                "NONE" );

        //Set section
        super.section.set( "Import Data Options Result" );
        super.section.add( "TOP",
                "1%",
                super.section.spaceCharGet(),
                "TOP",
                "99%",
                this.optionsResults);
        super.form.add( super.section.build() );


        //Set the close button.
        super.fieldGroup.set();
        super.form.add( super.fieldGroup.build() );

        //Add a line break
        super.form.add( super.form.breakGet() );

        //Add form to view and view to page.
        super.view.add( super.form.build() );
        super.page.add( super.view.build() );   

        return super.page.build();
    }


    /**
     * Method to determine whether we can show a page within a given context.
     */

    @Override
    public boolean isEnabled() {

        // Enabled only for administrators, and only when the feature check is on.

        boolean enabled = false;
        if( super.context.threadData.getSession().getUser().isAdmin()) {
            // Administrators also need the licensed feature turned on. Non-administrators never
            // see the page.
            if( WebApplication.config.licenseFeatures.isFeatureEnabled()) {
                    enabled = true;
            }
        }

        return enabled;
    }

    /**
     * Sets a message that is displayed in place of the help file.
     * @param arg_message   Message to display.
     */
    public final void setMessage( String arg_message ) {
        this.message = arg_message;
    }

}
