/*
 * Builds the logfile viewer's display frame: view radios, a logfile pulldown shown only when there
 * are two or more logfiles, a time-range pulldown, a LOGBODY placeholder div, and JavaScript that
 * reloads the hidden frame whenever a choice changes. getContent calls getData first. getData
 * queues a logfile search job if none is queued, forwards the display request to secondary array
 * members in array mode, and fills scriptBuffer, formBody and logBody. getContent then wraps those
 * into the form, the popup view and the page. The static screenText table is filled once, by the
 * first constructor given a context.
 */
package wc.browser.logfiles;

import unnamed.LogfileSearchJob;
import unnamed.ArrayDataRequest;
import unnamed.RequestEncoder;
import unnamed.PropertyTable;
import unnamed.JobLabels;
import unnamed.BrowserPage;
import unnamed.ErrorPopup;
import unnamed.CloseButton;
import unnamed.DataLabel;
import unnamed.ErrorMessageLabel;
import unnamed.OkMessageLabel;
import unnamed.WarningMessageLabel;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.array.array;
import wc.utils.jobqueue.jobQueue;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;
import wc.utils.xml.xmlLogfiles;

public class browserViewerDisplay extends BrowserPage
{

    private static final String           className         = "browserViewerDisplay" ;

    private static final int              TITLE_INDEX       = 0   ;
    /**
     * Passed to applyPosition where the hidden page passes its string count; only the TITLE_INDEX
     * string is registered here.
     */
    private static final int              SECOND_INDEX       = 1   ;

    /**
     * Rebuilt by each getData call and read by getContent straight after, so getContent must not
     * use them before getData has run.
     */
    private StringBuffer                  formBody          = null;
    private StringBuffer                  scriptBuffer      = null;
    private String                        logBody           = null ;

    /**
     * Static and shared by every instance; it stays null until a constructor taking a context
     * runs, and is then filled only once.
     */
    public static PropertyTable           screenText        = null ;

    /*
     *      Constructor
     */

    public browserViewerDisplay ()
    {
        // serves as a default
    }

    public browserViewerDisplay ( WebApplication context )
    {
        super.context = context ;
        // Only the first construction with a context loads the texts; later instances skip this
        // block and reuse the same table.
        if (screenText == null)
        {
            screenText = new PropertyTable ()   ;
            applyPosition ( screenText, SECOND_INDEX, TITLE_INDEX ) ;
            registerStrings () ;
        }
        createComponents () ;
    }

    /*
     *      Sets the property value for each field
     */

    private void registerStrings ()
    {
        screenText.setPropertiesPath ( "webServerBrowserScreens" ) ;
        screenText.setPropertiesPath ( endPosition ) ;
        screenText.setDefault ( TITLE_INDEX, "Logfiles - Viewer" );
        screenText.setKey( TITLE_INDEX, "logfiles.viewer.title" );

        // Called last, once the path, default and key for the title are all in place.
        screenText.fillFromProperties () ;
    }

    /*
     *      Create the html components for the page
     */

    private void createComponents ()
    {
        // Fresh components for each instance; getData and getContent configure them, so they must
        // exist before either runs.
        super.page              = new wfwPage ()        ;
        super.view              = new ErrorPopup ()     ;
        form                    = new wfwForm ()        ;
        section                 = new wfwSection() ;
        hidden                  = new wfwHidden ()      ;
        selector                = new DataLabel ()      ;
        dateField               = new OkMessageLabel ()      ;
        timeField               = new WarningMessageLabel ()   ;
        counter                 = new ErrorMessageLabel ()  ;
        fieldGroup              = new CloseButton () ;
        radio                   = new wfwRadio() ;
        pulldown                = new wfwPulldown() ;
    }

    private void getData ()
    {
        /*
         * Method name
         */

        String                  methodName    = "getData" ;

        // Queues at most one search job under the logfiles label; the hidden frame later checks
        // whether that job is still queued to decide between retrying and showing a final view.
        if (!jobQueue.getInstance().isJobEnqueued(JobLabels.logfilesLabel()))
        {
            LogfileSearchJob job = new LogfileSearchJob( super.context.config, null, false ) ;
            jobQueue.getInstance().enqueue( job, true );
        }
        // Only in array mode with secondaries is the display request sent to the members from
        // arraysGet; run() is called here, before any HTML is built.
        if( super.context.config.licenseFeatures.isArrayMode () &&
            array.getInstance().hasSecondaries() )
        {
            ArrayDataRequest httpw = new ArrayDataRequest( array.getInstance().arraysGet(), RequestEncoder.logViewerDisplayRequest()) ;
            httpw.run () ;
        }

        selector.configure ( "Loading..." );
        // LOGBODY holds a Loading... label until the hidden frame's script replaces this div's
        // innerHTML with the logfile tables.
        logBody = new String ( "<DIV ID=\"LOGBODY\">" + selector.buildLabelHtml() + "</DIV>" ) ;

        this.scriptBuffer = new StringBuffer() ;
        scriptBuffer.append ( "\n<SCRIPT LANGUAGE=\"JavaScript1.2\">\n" ) ;

        // Starting values that updateHiddenUrlLocation sends until the user changes a radio or the
        // time pulldown.
        scriptBuffer.append( "var radioValue = \"valid\";\n" ) ;
        scriptBuffer.append( "var timeValue =\"7-D\";\n" ) ;

        scriptBuffer.append( "function updateRadio( s )\n{\n" ) ;
        scriptBuffer.append( "\tradioValue = s;\n" ) ;
        scriptBuffer.append( "\tupdateHiddenUrlLocation();\n}\n\n" ) ;

        scriptBuffer.append( "function updateTime( s )\n{\n" ) ;
        scriptBuffer.append( "\ttimeValue = s;\n" ) ;
        scriptBuffer.append( "\tupdateHiddenUrlLocation();\n}\n\n" ) ;

        // Reloads the hidden frame with the current view, time and logfile values. The logfile
        // value falls back to all when the form has no logfile pulldown, which happens with fewer
        // than two logfiles. These are the parameter names the hidden page's getData matches.
        scriptBuffer.append( "function updateHiddenUrlLocation()\n{\n" ) ;
        scriptBuffer.append( "\tvar vi = radioValue;\n" ) ;
        scriptBuffer.append( "\tvar lc = \"all\";\n" ) ;
        scriptBuffer.append( "\tif( document.forms[0].") ;
        scriptBuffer.append( super.context.cgiParser.logfileParamName() ) ;
        scriptBuffer.append( " )\n" ) ;
        scriptBuffer.append( "\t\tlc = document.forms[0].") ;
        scriptBuffer.append( super.context.cgiParser.logfileParamName() ) ;
        scriptBuffer.append( ".value;\n" ) ;
        scriptBuffer.append( "\tparent.hidden.location.replace" ) ;
        scriptBuffer.append( "(\"/logfiles/viewer/hidden/index.html?" ) ;
        scriptBuffer.append( "view=\"+ vi + \"&time=\" + timeValue + \"&" ) ;
        scriptBuffer.append( super.context.cgiParser.logfileParamName() ) ;
        scriptBuffer.append( "=\"+ lc );\n}" );

        scriptBuffer.append ( "\n</SCRIPT>" ) ;

        // building formBody with radios and pulldown list
        formBody = new StringBuffer() ;

        // Builds/configures the radios buttons
        radio.set( "view", "form1" ) ;
        radio.add( "valid", "Valid Logs Only" ) ;
        radio.add( "invalid", "Invalid Logs Only") ;
        radio.add( "all", "All Logs" ) ;
        radio.onChangeSet( "updateRadio(this.value);" ) ;
        radio.defaultSelectionSet( "Valid Logs Only" ) ;


        // Counts configured logfiles as they are added to the pulldown; the count decides below
        // whether the pulldown is shown at all.
        int radioCount = 0;
        // Builds/configures the list of files pulldown
        pulldown.set( super.context.cgiParser.logfileParamName(),
                        "form1",
                        "updateHiddenUrlLocation();" ) ;
        pulldown.add( "all", "All" ) ;
        for ( xmlLogfiles xlf: super.context.config.xmgr.getXmlLogfiles() )
        {
            pulldown.add( xlf.uidGet(), xlf.aliasGet() );
            radioCount++;
        }
        pulldown.defaultSelectionSet( "all" ) ;

        // Puts up the radios and, with two or more logfiles, the list of files
        section.set ( "Display Selection" ) ;
        // With zero or one logfile only the radios are shown. For example, one configured logfile
        // gives radioCount 1 and no file pulldown, and the script then sends all as the logfile
        // value.
        if(radioCount < 2)
        {
            section.add ("TOP", "1", section.spaceCharGet(), "TOP", "99", radio.build() );
        }
        else
        {
            section.add ("TOP", "1", section.spaceCharGet(), "TOP", "99", radio.build() + pulldown.build() );
        }

        // Builds/configures the Time Range pulldown
        pulldown.set( super.context.cgiParser.timeParamName(),
                      "form1",
                      "updateTime(this.value);" ) ;
        // The same pulldown object is reused for the time range; the file list was already
        // captured as a string by build() above, so configuring it again leaves the section
        // unchanged. Values such as 24-H or 1-W reach the hidden frame as its time parameter.
        pulldown.add( "24-H", "24 Hours" ) ;
        pulldown.add( "3-D", "3 Days" ) ;
        pulldown.add( "1-W", "1 Week" ) ;
        pulldown.add( "2-W", "2 Weeks" ) ;
        pulldown.add( "1-M", "1 Month" ) ;
        pulldown.add( "2-M", "2 Months" ) ;
        pulldown.add( "3-M", "3 Months" ) ;
        pulldown.add( "6-M", "6 Months" ) ;
        pulldown.add( "1-Y", "1 Year" ) ;
        pulldown.add( "all", "All" ) ;
        pulldown.defaultSelectionSet( "1-W" ) ;

        section.add ( "View last: ", pulldown.build() ) ;

        // formBody receives only the finished section HTML; logBody is added to the form
        // separately in getContent.
        formBody.append(section.build());

    }

    @Override
    public String getContent ()
    {
        /* 
        * Method name
        */
        String        methodName             = "build" ;

        // getData must run first because it fills scriptBuffer, formBody and logBody, which are
        // added below.
        getData () ;

        // Start building
        super.page.set ( super.context.getProductName(),
                 super.context.getProductType() ) ;
        super.page.builtBySet( getClass(), className, methodName ) ;

        // add menu
        super.view.set( screenText.getValue ( TITLE_INDEX ),                  // popup title
              "title1",                                     // class name
              WebMenuBuilder.toLinkPath( WebMenuBuilder.browserConnectionTypeKey ),// menu
              wfwBody.bgImage,                        // background
              super.context.menuBuilder.toAccountLinkPath(super.context.threadData.getSession().getUser().accountTypeGet())) ;     // submenu

        // and the content
        addMasterScriptToPage () ;
        // Placed ahead of the form whose radio and pulldown handlers call updateRadio, updateTime
        // and updateHiddenUrlLocation.
        super.view.add ( scriptBuffer) ;

        // Named Form1, the name the hidden frame uses to re-enable the view radios once its search
        // is done.
        form.set( "Form1",
                   wfwForm.actionNone,
                   "POST",
                   wfwForm.actionNone,
                   "NONE" ) ;

        form.add( formBody) ;
        // logBody follows the selection controls, so the hidden frame's output appears beneath
        // them.
        form.add( logBody ) ;

        super.view.add(form.build()) ;

        fieldGroup.set();
        super.view.add( fieldGroup.build() + "<BR>" );
        super.page.add( super.view.build() ) ;

        return super.page.build() ;
    }

    @Override
    public boolean isEnabled()
    {
        // Only administrators may see this page, and only when the browser feature is
        // licensed.
        if( super.context.threadData.getSession().getUser().isAdmin() &&
                (super.context.config.licenseFeatures.hasBrowserFeature()))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
