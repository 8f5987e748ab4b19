/*
 * Renders the advanced product update status page for admin users, or browserProductUpdateNow's
 * content while a product update job is queued. It follows the same steps as the standard status
 * page. Its class-wide message table, however, holds only the status label and wait text, while
 * the title and section heading are fixed strings. buildDefaultPage joins script includes, a
 * Submit confirmation script, the status section and four empty hidden fields into one page.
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
 * Advanced product update status page.
 *
 */
public class browserIndexDisplayAdv extends BrowserPage
{
    private static final String TAG = "browserIndexDisplayAdv";
    public browserIndexDisplayAdv()
    {
        return;
    }
    public browserIndexDisplayAdv(WebApplication c)
    {
        super.context = c;

        // Only the first instance built fills the static table; later instances skip initMessages
        // and reuse it.
        if (messageTable == null){
            messageTable = new PropertyTable();
            // STATUS_INDEX is 0, the first of the two slots counted by MESSAGE_COUNT.
            applyPosition( messageTable, MESSAGE_COUNT, STATUS_INDEX);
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


        messageTable.setDefault( STATUS_INDEX, "Status:" );
        messageTable.setKey( STATUS_INDEX, "administration.productupdate.status.label" );    

        messageTable.setDefault( WAIT_INDEX, "Looking for product update, please wait." );
        messageTable.setKey( WAIT_INDEX, "administration.productupdate.pleasewaitstatusdata.data" );   

        // Runs after both keys and defaults are set so each slot is complete when properties are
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
            // A queued product update job replaces the whole response with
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
        // __a__ is declared only by the script placed inside the form further down, so
        // attachConfirmation works only after that script has run.
        script.append( "function attachConfirmation()\n{\n\t" );
        script.append( " __a__.init( document.Form1.Submit );\n" );
        script.append( "}\n" );

        script.append( "</script>\n" );
        super.page.add(script );
        super.body.set( "Administration - Product Update - Advanced", "title1"
            , WebMenuBuilder.toLinkPath( WebMenuBuilder.BASE_PATH ), wfwBody.bgImage, WebApplication.menuBuilder.getMenuHtml(context.server.getSession().getUser().accountTypeGet() )  );

        addMasterScript();
        form.set(  "Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE" );
        form.add(form.breakGet());

        section.set("Product Update (from internal downloads in intranet.example)");
        section.add(messageTable.getValue(STATUS_INDEX), statusText);
        // Empties the buffer before reuse so attachConfirmation is not written again inside the
        // form.
        script.delete(0, script.length() );
        script.append( "\n<script language=\"javascript\">\n" );
        script.append( "var __a__ = new ConfirmWidgetControl( document.Form1.Submit );\n" );
        script.append( "__a__.setStaticMessage( \"Updating this product will result in an automatic service <u>restart</u>.<br><br>Would you like to continue?\" );\n" );
        script.append( "\n");
        script.append( "</script>\n" );
        form.add( script );
        // The section sits in a DIV with ID STATUS so the status area can be found by that ID.
        form.add("<DIV ID=\"STATUS\">" + section.build() + "</DIV>");
                // One hidden widget serves all four fields, so each is built and added before the
                // next set. All four values start empty.
                hidden.set( "HTTP_FILE_LOCATION", "" );
        form.add( hidden.build() );
        hidden.set( "FTP_FILE_LOCATION", "" );
        form.add( hidden.build() );
        hidden.set( "FILE_SIZE", "" );
        form.add( hidden.build() );

        hidden.set( "CHECK_SUM", "" );
        form.add( hidden.build() );
        super.body.add( form.build() );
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
        // Visibility depends only on whether the array instance reports secondaries.
        return array.getInstance().hasSecondaries();
    }
    
    /**
     * Separate from browserIndexDisplay.messageTable, so the same property keys sit at different
     * indexes in each table: status at 0 here and 2 there.
     */
    static public PropertyTable messageTable = null;
    private static final int MESSAGE_COUNT = 2;
    private static final int STATUS_INDEX = 0;
    private static final int WAIT_INDEX = 1;
    
    /**
     * Set by loadStatus to the wait label's HTML and shown beside the status heading.
     */
    public String statusText = "";
}
