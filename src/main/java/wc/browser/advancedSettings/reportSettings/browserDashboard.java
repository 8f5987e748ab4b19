/*
 * Shows and saves three dashboard import switches: Importing Data, Use Bulk Import and Use Linking
 * Table. getContent builds an Enable/Disable radio group for each from the current config, places
 * them in a section of a POST form with two hidden fields and a submit button, and returns the
 * page HTML. initialize reads the submitted values, under the same names as the radio groups, back
 * into the config. All three groups share one radio component, so each group's HTML is captured
 * into its own buffer before set() starts the next group.
 */
package wc.browser.advancedSettings.reportSettings;

import unnamed.BrowserPage;
import unnamed.SubmitButton;
import unnamed.WebApplication;

import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;

public class browserDashboard extends BrowserPage
{
    /**
     * Passed as the source name to every log call and to builtBySet.
     */
    private static final String logTag = "browserDashboard";
    /**
     * These three buffers hold the finished HTML of one radio group each; they stay null until
     * buildImportOptions runs, and getContent calls it before reading them.
     */
    private StringBuffer importingDataBuffer = null;
    private StringBuffer bulkImportBuffer = null;
    private StringBuffer linkingTableBuffer = null;

    /**
     * Leaves context and all components unassigned, so getContent and initialize need the context
     * constructor.
     */
    public browserDashboard()
    {
    }

    /**
     * Each page object gets fresh wfw components, so building one page does not touch another
     * page's state.
     */
    public browserDashboard( WebApplication context )
    {
        super.context = context;
        initComponents();
    }

    private void initComponents()
    {
        super.page = new wfwPage();
        super.body = new wfwBody();
        super.form = new wfwForm();
        section = new wfwSection();
        elementBase = new SubmitButton();
        hidden = new wfwHidden();
        radio = new wfwRadio();
    }

    /**
     * Request parameter names match the radio group names set in buildImportOptions, so each
     * submitted "true"/"false" choice goes straight to its config setter.
     */
    @Override
    public void initialize()
    {
        try
        {
            // Setters run in sequence; if one throws, the ones after it are skipped, so a failure
            // here leaves bulk and linking unchanged.
            super.context.config.backupPortMax( super.context.cgiParser.getParameter( "importingdashboard" ) );
            super.context.config.commonPortMax( super.context.cgiParser.getParameter( "importingdashboardusebulk" ) );
            super.context.config.pathOffset( super.context.cgiParser.getParameter( "importingdashboarduselinking" ) );
            // Runs after all three setters, so the values are already passed to config even when
            // this error is logged for an inactive session.
            if( !super.context.sessionManager.isSessionActive()
                    && logging.getInstance().perrReady() )
            {
                logging.getInstance().perr( logTag, "putData", "ERROR:Importing Data for Dashboard Database was not applied properly." );
            }
        }
        catch( Exception e )
        {
            // The message and the stack trace are each logged only when perrReady is true at that
            // moment.
            if( logging.getInstance().perrReady() )
            {
                logging.getInstance().perr( logTag, "putData", "ERROR:Importing Data for Dashboard Database was not applied properly." );
            }
            if( logging.getInstance().perrReady() )
            {
                logging.getInstance().perrStackTrace( logTag, "putData", e );
            }
        }
    }

    /**
     * For each option the values are "true"/"false" labelled Enable/Disable, and the preselected
     * label follows the config getter; for example, isImportingDashboardUseBulk() returning false
     * preselects "Disable" in the bulk group.
     */
    private void buildImportOptions()
    {
        radio.set( "importingdashboard" );
        radio.add( "true", "Enable" );
        radio.add( "false", "Disable" );
        if( super.context.config.isImportingDashboard() )
        {
            radio.defaultSelectionSet( "Enable" );
        }
        else
        {
            radio.defaultSelectionSet( "Disable" );
        }
        // A new buffer on each call keeps a repeated getContent from appending a group twice.
        importingDataBuffer = new StringBuffer();
        importingDataBuffer.append( radio.build() );
        radio.set( "importingdashboardusebulk" );
        radio.add( "true", "Enable" );
        radio.add( "false", "Disable" );
        if( super.context.config.isImportingDashboardUseBulk() )
        {
            radio.defaultSelectionSet( "Enable" );
        }
        else
        {
            radio.defaultSelectionSet( "Disable" );
        }
        bulkImportBuffer = new StringBuffer();
        bulkImportBuffer.append( radio.build() );
        radio.set( "importingdashboarduselinking" );
        radio.add( "true", "Enable" );
        radio.add( "false", "Disable" );
        if( super.context.config.isImportingDashboardUseLinking() )
        {
            radio.defaultSelectionSet( "Enable" );
        }
        else
        {
            radio.defaultSelectionSet( "Disable" );
        }
        linkingTableBuffer = new StringBuffer();
        linkingTableBuffer.append( radio.build() );

    }

    /**
     * Order matters: buildImportOptions must fill the buffers before the section rows read them,
     * and the form, body and page are built inner to outer, with each build() result added to its
     * container.
     */
    @Override
    public String getContent()
    {
        final String action = "build";
        buildImportOptions();
        super.page.set( super.context.getProductName(), super.context.getProductType() );
        super.page.builtBySet( this.getClass(), logTag, action );
        // The menu HTML is chosen by the account type of the current session's user.
        super.body.set( "Advanced Settings - Report Settings - Dashboard", "title1", "", super.body.bgImage, super.context.sessionCache.getMenuHtml( super.context.threadData.getSession().getUser().accountTypeGet() ) );
        addMasterScript();
        super.form.set( "Form1", super.form.actionNone, "POST", super.form.actionNone, "NONE" );
        // Two hidden fields carry the session cache's helpSectionKey and serverPathKey, with field
        // names taken from the cgiParser flags.
        super.hidden.set( super.context.cgiParser.matchesAnyFlag( super.context.cgiParser.ROW_L1 ), super.context.sessionCache.helpSectionKey );
        super.form.add( super.hidden.build() );
        super.hidden.set( super.context.cgiParser.matchesAnyFlag( super.context.cgiParser.ROW_L2 ), super.context.sessionCache.serverPathKey );
        super.form.add( super.hidden.build() );
        section.set( "Import Data for Dashboard Database" );
        // Each row uses a 30-wide label cell and a 70-wide cell holding that group's radio HTML.
        section.add( "MIDDLE", "30", "Importing Data:", "TOP", "70", importingDataBuffer.toString() );
        section.add( "MIDDLE", "30", "Use Bulk Import:", "TOP", "70", bulkImportBuffer.toString() );
        section.add( "MIDDLE", "30", "Use Linking Table:", "TOP", "70", linkingTableBuffer.toString() );
        super.form.add( section.build() );
        // The button gets the onclickSubmitGet handler, and its build output depends on the
        // application state.
        super.elementBase.configure( true, super.elementBase.onclickSubmitGet() );
        super.form.add( super.elementBase.build( super.context.getState() ) );
        super.body.add( super.form.build() );
        super.page.add( super.body.build( super.context ) );
        return super.page.build();
    }

    @Override
    public boolean isEnabled()
    {
        // Shown only to admins on an installation where the license check returns true.
        if( super.context.threadData.getSession().getUser().isAdmin()
                && super.context.config.licenseFeatures.isLicensed() )
        {
            return true;
        }
        return false;
    }
}
