/*
 * Renders the product update status page for admin users, or browserProductUpdateNow's content
 * while a product update job is queued. The WebApplication constructor fills a class-wide message
 * table once, then creates fresh widgets. The table holds a default and a property key for each of
 * four texts: title, section, status label and wait text. buildDefaultPage joins script includes,
 * a confirmation script on the form's Submit control, a status section showing the wait text and
 * four empty hidden fields into one page.
 */
package wc.browser.administration.productUpdate;

import unnamed.DataLabel;
import unnamed.OkMessageLabel;
import unnamed.JobLabels;
import unnamed.BrowserPage;
import unnamed.PropertyTable;
import unnamed.WarningMessageLabel;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.array.array;
import wc.utils.jobqueue.jobQueue;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwButton;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwLinkNewWindow;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

/**
 * Product update status page.
 *
 */
public class browserIndexDisplay extends BrowserPage
{
    private static final String TAG = "browserIndexDisplay";
    public browserIndexDisplay()
    {
        return;
    }
    /**
     * The message table is static, so only the first instance built runs initMessages; later
     * instances reuse the texts already loaded.
     */
    public browserIndexDisplay(WebApplication c)
    {
        super.context = c;

        if (messageTable == null){
            messageTable = new PropertyTable();
            // MESSAGE_COUNT is 4, matching the slots indexed 0 to 3 by TITLE_INDEX through
            // WAIT_INDEX.
            applyPosition( messageTable, MESSAGE_COUNT, TITLE_INDEX);
            initMessages();
        }

        initWidgets();
    }

    /**
     * Defines messages used by this class.
     */
    private void initMessages()
    {

        messageTable.setPropertiesPath( "webServerBrowserScreens" );
        messageTable.setPropertiesPath( endPosition );

        messageTable.setDefault( TITLE_INDEX, "Administration - Product Update" );
        messageTable.setKey( TITLE_INDEX, "administration.productupdate.title" );   

        messageTable.setDefault( SECTION_INDEX, "Product Updates" );
        messageTable.setKey( SECTION_INDEX, "administration.productupdate.section.label" ); 

        messageTable.setDefault( STATUS_INDEX, "Status:" );
        messageTable.setKey( STATUS_INDEX, "administration.productupdate.status.label" );    

        messageTable.setDefault( WAIT_INDEX, "Looking for product update, please wait." );
        messageTable.setKey( WAIT_INDEX, "administration.productupdate.pleasewaitstatusdata.data" );   

        // Runs last so that every slot already has its key and default when the properties are
        // read.
        messageTable.fillFromProperties();
    }
    
    private void initWidgets()
    {
        super.page = new wfwPage();

        super.body = new wfwBody();
        super.form = new wfwForm();
        section = new wfwSection();
        button = new wfwButton();
        hidden = new wfwHidden();
        timeField = new WarningMessageLabel();
        dateField = new OkMessageLabel();
        selector = new DataLabel();
        linkNewWindow = new wfwLinkNewWindow();
    }
    
    private void loadStatus()
    {
        // Only the wait text is shown; no status data is fetched by this method.
        selector.configure( messageTable.getValue(WAIT_INDEX) );
        statusText = selector.buildLabelHtml();
    }
    
    @Override
    public void initialize()
    {
        return;
    }
    @Override
    public String getContent( )
    {
        String ret = "";

        {
            // A queued product update job replaces this whole response with
            // browserProductUpdateNow's content.
            if( jobQueue.getInstance().isJobEnqueued( JobLabels.productUpdateLabel() ) )
            {
                ret = new browserProductUpdateNow(super.context ).getContent();

            }
            else
            {
                ret = buildDefaultPage();
            }

        }
        return( ret );
    }
    
    public String buildDefaultPage()
    {
        String ret = "";
        loadStatus();

        super.page.set(context.getRequest(), context.getResponse());
        super.page.builtBySet( getClass(), TAG, "buildDefault" );
        super.page.add("<script type=\"text/javascript\" src=\"/include/ajax/zxml.js\"></script>\n");
        super.page.add("<link rel=\"stylesheet\" type=\"text/css\" href=\"/include/ajax/confirmstyles.css\"/>\n");
        super.page.add("<script type=\"text/javascript\" src=\"/include/ajax/confirm.js\"></script>\n");
        StringBuffer script = new StringBuffer();
        script.append( "\n<script language=\"javascript\">\n" );
        // attachConfirmation uses __a__, which is only declared by the script added inside the
        // form below. It therefore works only after that form script has run.
        script.append( "function attachConfirmation()\n{\n\t" );
        script.append( " __a__.init( document.Form1.Submit );\n" );
        script.append( "}\n" );

        script.append( "</script>\n" );
        super.page.add(script );
        super.body.set( messageTable.getValue(TITLE_INDEX), "title1"
            , WebMenuBuilder.toLinkPath( WebMenuBuilder.BASE_PATH ), wfwBody.bgImage, WebApplication.menuBuilder.getMenuHtml( context.server.getSession().getUser().accountTypeGet() )  );

        addMasterScript();
        super.form.set(  "Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE" );
        super.form.add(super.form.breakGet());

        section.set(messageTable.getValue(SECTION_INDEX));
        section.add(messageTable.getValue(STATUS_INDEX), statusText);
        // Empties the reused buffer so the form's script block does not repeat attachConfirmation.
        script.delete(0, script.length() );
        script.append( "\n<script language=\"javascript\">\n" );
        // Binds the confirmation widget to the form's Submit control with a warning that the
        // update restarts the service.
        script.append( "var __a__ = new ConfirmWidgetControl( document.Form1.Submit );\n" );
        script.append( "__a__.setStaticMessage( \"Updating this product will result in an automatic service <u>restart</u>.<br><br>Would you like to continue?\" );\n" );
        script.append( "\n");
        script.append( "</script>\n" );
        super.form.add( script );
        // Wrapping the section in a DIV with ID STATUS lets the status area be located by that ID.
        super.form.add("<DIV ID=\"STATUS\">" + section.build() + "</DIV>");
        // The single hidden widget is reused, so each field is built and added right after its
        // set. The four fields, HTTP_FILE_LOCATION, FTP_FILE_LOCATION, FILE_SIZE and CHECK_SUM,
        // all start empty.
        hidden.set( "HTTP_FILE_LOCATION", "" );
        super.form.add( hidden.build() );
        hidden.set( "FTP_FILE_LOCATION", "" );
        super.form.add( hidden.build() );
        hidden.set( "FILE_SIZE", "" );
        super.form.add( hidden.build() );

        hidden.set( "CHECK_SUM", "" );
        super.form.add( hidden.build() );
        super.body.add( super.form.build() );
        super.page.add(super.body.build( super.context ) );
        ret = super.page.build();

        return( ret );
    }
    @Override
    public boolean isEnabled()
    {
        return context.server.getSession().getUser().isAdmin() ? true : false;
    }
    @Override
    public boolean isVisible()
    {
        // Visible only when the array instance reports secondaries, independent of the admin check
        // in isEnabled.
        return array.getInstance().hasSecondaries();
    }
    
    
    /**
     * Shared by every instance; stays null until the first WebApplication constructor call creates
     * and fills it.
     */
    static public PropertyTable messageTable = null;
    private static final int MESSAGE_COUNT = 4;
    private static final int TITLE_INDEX = 0;
    private static final int SECTION_INDEX = 1;
    private static final int STATUS_INDEX = 2;
    private static final int WAIT_INDEX = 3;
    
    
    /**
     * Holds the label HTML from loadStatus, which buildDefaultPage places beside the status
     * heading.
     */
    public String statusText = "";
}
