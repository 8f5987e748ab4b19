/*
 * Builds the hidden data frame of the revalidate screen. loadData reads the uid parameter from the
 * query string to pick one configured logfile or "all". For each picked logfile it builds a
 * section with the logfile's type and path and a table of its new, updated, invalid or tampered
 * files, collecting everything in rowsHtml. getContent embeds rowsHtml in a script that runs on
 * load and writes it into the LOGBODY element of the display frame. While the logfiles job is
 * still queued and new or updated files exist, the script reloads this frame every two seconds;
 * otherwise it enables the display form's Submit button. If building the page throws, a bare page
 * with DONE set to '&nbsp;' is returned instead.
 */
package wc.browser.logfiles;

import java.util.Iterator;

import unnamed.PropertyTable;
import unnamed.JobLabels;
import unnamed.LogfileData;
import unnamed.DateFormatter2;
import unnamed.BrowserPage;
import unnamed.StringUtil;
import unnamed.DivUpdateBody;
import unnamed.DataLabel;
import unnamed.ErrorMessageLabel;
import unnamed.OkMessageLabel;
import unnamed.WarningMessageLabel;
import unnamed.WebApplication;

import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.utilProperties;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;
import wc.utils.xml.xmlLogfiles;

public class browserRevalidateHidden
extends BrowserPage
{
    private static final String screenName = "browserRevalidateHidden";

    /**
     * Row indexes into messageCatalog, from 0 to 13; catalogSize is 14, one past the last index.
     */
    private static final int titleKey = 0;
    private static final int pathLabelKey = 1;
    private static final int nameLabelKey = 2;
    private static final int startTimeLabelKey = 3;
    private static final int stopTimeLabelKey = 4;
    private static final int statusLabelKey = 5;

    private static final int newKey = 6;
    private static final int updatedKey = 7;
    private static final int oldKey = 8;
    private static final int removedKey = 9;
    private static final int invalidKey = 10;
    private static final int validKey = 11;
    private static final int pendingKey = 12;
    private static final int logIdKey = 13;
    private static final int catalogSize = 14;

    public static PropertyTable messageCatalog = null;

    /**
     * Holds the HTML of every logfile section built by loadData; getContent copies it into a
     * JavaScript string.
     */
    private StringBuffer rowsHtml = null;
    /**
     * Starts false and is set to true only in loadData, when a new or updated file is seen while
     * the logfiles job is queued; it makes the generated script poll instead of enabling Submit.
     */
    private boolean refreshNeeded = false;
    private String tableStart;
    private String tableStop;
    private String rowFormat;
    private String headerFormat;
    /**
     * Either "all" or the uid of one configured logfile, as chosen by loadData from the query.
     */
    private String selectedUid;

    public browserRevalidateHidden()
    {
        super();
    }

    public browserRevalidateHidden ( WebApplication context )
    {
        super();
        this.context = context;
        if ( messageCatalog == null )
        {
            messageCatalog = new PropertyTable();
            applyPosition ( messageCatalog, catalogSize, titleKey );
            initMessages();
        }
        initComponents();
    }

    //Construction
    private void initMessages()
    {
        messageCatalog.setPropertiesPath ( "webServerBrowserScreens" );
        messageCatalog.allocateRows ( endPosition );

        messageCatalog.setDefault ( titleKey, "Logfiles - Revalidate" );
        messageCatalog.setKey ( titleKey, "administration.logfiles.logfileviewer.title" );
        messageCatalog.setDefault ( pathLabelKey, "Path: " );
        messageCatalog.setKey ( pathLabelKey, "administration.logfiles.logfileviewer.path.label" );
        messageCatalog.setDefault ( nameLabelKey, "Log Name" );
        messageCatalog.setKey ( nameLabelKey, "administration.logfiles.logfileviewer.name.label" );
        messageCatalog.setDefault ( startTimeLabelKey, "Start Time" );
        messageCatalog.setKey ( startTimeLabelKey, "administration.logfiles.logfileviewer.starttime.label" );
        messageCatalog.setDefault ( stopTimeLabelKey, "Stop Time" );
        messageCatalog.setKey ( stopTimeLabelKey, "administration.logfiles.logfileviewer.stoptime.label" );
        messageCatalog.setDefault ( statusLabelKey, "Status" );
        messageCatalog.setKey ( statusLabelKey, "administration.logfiles.logfileviewer.status.label" );

        messageCatalog.setDefault ( newKey, "New" );
        messageCatalog.setKey ( newKey, "administration.logfiles.logfileviewer.status.new.label" );
        messageCatalog.setDefault ( updatedKey, "Updated" );
        messageCatalog.setKey ( updatedKey, "administration.logfiles.logfileviewer.status.updated.label" );
        messageCatalog.setDefault ( oldKey, "Old" );
        messageCatalog.setKey ( oldKey, "administration.logfiles.logfileviewer.status.old.label" );
        messageCatalog.setDefault ( removedKey, "Removed" );
        messageCatalog.setKey ( removedKey, "administration.logfiles.logfileviewer.status.removed.label" );
        messageCatalog.setDefault ( invalidKey, "Invalid" );
        messageCatalog.setKey ( invalidKey, "administration.logfiles.logfileviewer.status.invalid.label" );
        messageCatalog.setDefault ( validKey, "Valid" );
        messageCatalog.setKey ( validKey, "administration.logfiles.logfileviewer.status.valid.label" );
        messageCatalog.setDefault ( pendingKey, "Pending" );
        messageCatalog.setKey ( pendingKey, "administration.logfiles.logfileviewer.status.pending.label" );
        messageCatalog.setDefault ( logIdKey, "Log ID" );
        messageCatalog.setKey ( logIdKey, "administration.logfiles.logfileviewer.id.label" );

        messageCatalog.fillFromProperties();
    }

    private void initComponents()
    {
        page = new wfwPage();
        header = new DivUpdateBody();
        form = new wfwForm();
        section = new wfwSection();
        hidden = new wfwHidden();
        selector = new DataLabel();
        dateField = new OkMessageLabel();
        timeField = new WarningMessageLabel();
        counter = new ErrorMessageLabel();

        // HTML templates come from the webServerHtml properties. If a key is missing, its text
        // falls back to an "ERROR:" string naming the key, which then shows up in the page.
        // rowFormat and headerFormat are each filled with five values by utilProperties.format.
        tableStart = utilProperties.getPropValue ( "webServerHtml", "logfileviewer.tablestart", "ERROR:logfileviewer.tablestart" );
        tableStop = utilProperties.getPropValue ( "webServerHtml", "logfileviewer.tablestop", "ERROR:logfileviewer.tablestop" );
        rowFormat = utilProperties.getPropValue ( "webServerHtml", "logfileviewer.tablerow", "ERROR:logfileviewer.tablerow" );
        headerFormat = utilProperties.getPropValue ( "webServerHtml", "logfileviewer.tableheader", "ERROR:logfileviewer.tableheader" );
    }

    private void loadData(
    )
    {
        // Stays "all" when there is no query, no uid parameter, or a uid that names no configured
        // logfile.
        selectedUid = "all";
        String query = StringUtil.replaceCgiSpecialCharacters ( context.threadData.getRequest().getQuery() );
        if ( query != null )
        {
            // Each name=value pair is checked in turn, so if the uid key appears more than once,
            // the last valid value wins.
            String[] params = query.split( "&" );
            if ( logging.getInstance().pdebugReady() )logging.getInstance().pdebug ( "browserRevalidateHidden", "getData", "Query(" + query + ")" );
            for (int x = 0; x < params.length; x++)
            {
                if ( params[x] != null )
                {
                    // The split limit of 2 keeps any further '=' inside the value. A parameter
                    // with no '=' gives a one-element array and is skipped.
                    String[] vars = params[x].split( "=", 2 );
                    if ( vars.length < 2 )
                        continue;
                    if ( logging.getInstance().pdebugReady() )logging.getInstance().pdebug ( "browserRevalidateHidden", "getData", "Param 0 (" + vars[0] + "), params 1(" + vars[1] + ")" );

                    // The parameter name is compared without regard to case. The value is kept
                    // only if getXmlLogfiles finds a logfile for it. For example, "<uidKey>=7&x=1"
                    // selects logfile 7 if it exists, and stays "all" otherwise.
                    if ( vars[0] != null && vars[0].equalsIgnoreCase ( context.cgiParser.getUidKey() ) )
                    {
                        if ( vars[1] != null )
                            if ( context.config.xmgr.getXmlLogfiles ( vars[1] ) != null )
                                selectedUid = vars[1];
                    }
                }
            }
        }
        rowsHtml = new StringBuffer();
        // Read once per build; it decides both the "pending"/"TBD" status text and whether the
        // frame keeps refreshing.
        boolean active = jobQueue.getInstance().isJobEnqueued ( JobLabels.logfilesLabel() );

        // With no logfiles configured, only the message label is produced and no sections are
        // built.
        if ( context.config.xmgr.isEmpty() )
        {
            counter.configure( "You currently have no logfiles configured." );
            rowsHtml.append ( counter.buildLabelHtml() );
        }
        else
        {
            // Header cells in column order: log id, name, start time, stop time, status. The cells
            // array built for each row below uses the same order.
            Object[] rowData = new Object[]{ messageCatalog.getValue ( logIdKey ), messageCatalog.getValue ( nameLabelKey ), messageCatalog.getValue ( startTimeLabelKey ), messageCatalog.getValue ( stopTimeLabelKey ),
                                             messageCatalog.getValue ( statusLabelKey ) };

            StringBuffer rows = new StringBuffer();
            for ( xmlLogfiles ref : context.config.xmgr.getXmlLogfiles() )
            {
                // The uid is compared without regard to case; with "all", every logfile gets a
                // section.
                if ( ! selectedUid.equalsIgnoreCase ( "all" ) && !selectedUid.equalsIgnoreCase ( ref.uidGet() ) )
                    continue;
                section.set( ref.aliasGet() );

                rows = new StringBuffer();
                // The iterator holds every sorted file entry of this logfile; the loop below drops
                // the ones that need no attention.
                Iterator values = ref.getSortedUtilLogfileDataIterator().iterator();
                StringBuffer typeInfo = new StringBuffer();

                // Becomes true as soon as a file is listed. If it is still false after the loop,
                // the whole table is replaced by the "No Invalid Logfiles Found" message.
                boolean haveBadFiles = false;
typeInfo        .append ( "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%>" );
                {
                    typeInfo.append ( "<TR><TD ALIGN=RIGHT VALIGN=TOP CLASS=body1><B>" );
                    typeInfo.append ( "Type of Logfile: " );
                    typeInfo.append ( "</B></TD><TD WIDTH=2% CLASS=body1>&nbsp;</TD>" );
                    typeInfo.append ( "<TD VALIGN=TOP WIDTH=78% CLASS=body1>" );
                    typeInfo.append ( ref.typeOfProxyGet() );
                    typeInfo.append ( "</TD></TR>" );
                    typeInfo.append ( "<TR><TD ALIGN=RIGHT VALIGN=TOP CLASS=body1><B>" );
                    typeInfo.append ( messageCatalog.getValue ( pathLabelKey ) );
                    typeInfo.append ( "</B></TD><TD WIDTH=2% CLASS=body1>&nbsp;</TD>" );
                    typeInfo.append ( "<TD VALIGN=TOP WIDTH=78% CLASS=body1>" );
                    // rowsHtml later goes into a double-quoted JavaScript string that escapes only
                    // quotes and drops newlines. Doubling backslashes here makes a path such as
                    // C:\logs come out unchanged in the display frame.
                    typeInfo.append ( ref.pathGet().replace( "\\", "\\\\" ) );
                    typeInfo.append ( "</TD></TR>" );
                }
                typeInfo.append ( "</TABLE>" );
                typeInfo.append ( "<BR>" );
                //LayerID,LayerPos,LayerBg,AlignBg,ZindexBg,LayerHtml
                section.add( "TOP", "1", section.spaceCharGet(), "TOP", "99", typeInfo.toString() );

                // Only new, updated, invalid or tampered files are listed.
                if ( values.hasNext() == false )
                {
                    // Reached when the logfile has no file entries at all, as opposed to having
                    // entries that are all skipped.
                    counter.configure( "No Files Found" );
                    rows.append ( counter.buildLabelHtml() );
                }
                else
                {
                    rows.append ( tableStart );
                    rows.append ( utilProperties.format ( headerFormat, rowData ) );

                    while ( values.hasNext() )
                    {
                        LogfileData logfile = ( LogfileData ) values.next();
                        String startTimeString = null;
                        String stopTimeString = null;
                        StringBuffer status = new StringBuffer();
                        String statusText = null;
                        String bgColor = "body1ok";

                        // Invalid or tampered files get "error" times and new or updated ones get
                        // "***". Any other file, such as an old valid one, is skipped, so it adds
                        // no row and leaves haveBadFiles unchanged.
                        if ( logfile.isInvalid()  ||  logfile.isTampered() )
                        {
                            startTimeString = "error";
                            stopTimeString = "error";
                            haveBadFiles = true;
                        }
                        else if ( logfile.isNew() || logfile.isUpdated() )
                        {
                            startTimeString = "***";
                            stopTimeString = "***";
                            // Polling is requested only while the scan job is still queued; with
                            // no job, the new or updated files would not change, so the frame
                            // stops.
                            if ( active == true )
                                refreshNeeded = true;
                            haveBadFiles = true;
                        }
                        else
                            continue;

                        // The status is chosen in a different order: new or updated first, then
                        // old, then invalid or tampered. A file that is both new and invalid
                        // therefore shows "error" times with a "pending" or "TBD" status.
                        if ( logfile.isNew() || logfile.isUpdated() )
                        {
                            if ( active == true )
                                statusText = "pending";
                            else
                                statusText = "TBD";
                            // Together with body1ok and body1error, this becomes the CSS class of
                            // the status DIV built below.
                            bgColor = "body1warning";
                        }
                        else if ( logfile.isOld() )
                        {
                            statusText = "valid";
                            bgColor = "body1ok";
                        }
                        else if ( logfile.isInvalid() || logfile.isTampered() )
                        {
                            statusText = "invalid";
                            bgColor = "body1error";
                        }
                        else
                        {
                            // Logs entries that match none of the status flags; the file still
                            // gets no row.
                            if ( logging.getInstance().perrReady() )logging.getInstance().perr ( "browserRevalidateHidden", "getData", "ERROR: Unknown state (" + logfile.toString() + ")" );
                            continue;
                        }

                        String name = null;
                        // Names longer than 30 characters keep their first 31 characters plus
                        // "...". For example, a 40-character name shows 31 characters and then
                        // "...".
                        if ( logfile.getName3().length() > 30 )
                            name = logfile.getName3().substring ( 0, 31 ) + "...";
                        else
                            name = logfile.getName3();
                        status.append ( "<DIV CLASS=" );
                        status.append ( bgColor );
                        status.append ( ">" );
                        status.append ( statusText );
                        status.append ( "</DIV>" );
                        // The first cell is the text of the
                        // file's byte count, not from a log id.
                        String[] cells = new String[]{ DateFormatter2.longToString ( "-1", logfile.getBytes() ), name, startTimeString, stopTimeString,
                                                status.toString()
                                              };
                        // Each row is rowFormat with the five cells substituted in order.
                        rows.append ( utilProperties.format ( rowFormat, cells ) );
                    }
                    rows.append ( tableStop );
                    if ( !haveBadFiles )
                    {
                        // Clears everything appended for this logfile, including tableStart, the
                        // header and tableStop, before the message is added.
                        rows.delete ( 0, rows.length() );
                        dateField.configure( "No Invalid Logfiles Found" );
                        rows.append  ( dateField.buildLabelHtml() );
                    }
                }
                //LayerID,LayerPos,LayerBg,AlignBg,ZindexBg,LayerHtml
                section.add( "TOP", "1", section.spaceCharGet(), "TOP", "99", rows.toString() );
                // Each built section is appended in turn, so rowsHtml holds one section for each
                // logfile that was selected.
                rowsHtml.append ( section.build() );
            }
        }
    }

    @Override
    public String getContent()
    {
        String methodName = "build";

        // Fills rowsHtml and refreshNeeded, which the script text below depends on.
        loadData();

        StringBuffer appPage = new StringBuffer();

        try
        {
            context.responseHeaders.setHtml ( context.getServerVersion(), true, false );
            page.set( context.getProductName(), context.getProductType() );
            page.builtBySet( getClass(), screenName, methodName );

            appPage.append ( page.buildHiddenFrameHeader() );
appPage     .append ( "\n" );
appPage     .append ( "<SCRIPT LANGUAGE=\"JavaScript1.2\">" );
appPage     .append ( "\n" );
// sleep and update together reload this frame from the server after 2000 ms; reload(true) bypasses
// the cache, so each pass reflects the current job state.
appPage     .append ( "function sleep()\n" );
appPage     .append ( "{\n" );
appPage     .append ( "\tsetTimeout ( \"update()\", 2000 );\n" );
appPage     .append ( "}\n" );
appPage     .append ( "function update()\n" );
appPage     .append ( "{\n" );
appPage     .append ( "\tlocation.reload(true);\n" );
appPage     .append ( "}\n" );
appPage     .append ( "function setLogfileStartAndStopTimes()\n" );
appPage     .append ( "{\n" );
appPage     .append ( "\tvar obj = " );
// LOGBODY is the div that browserRevalidateDisplay writes into the display frame.
appPage     .append ( "parent.display.document.getElementById ( \"" ).append ( "LOGBODY" ).append ( "\" );" );
// rowsHtml is inserted into a double-quoted JS string, its newlines dropped and double quotes escaped.
appPage     .append ( "\n\tif ( obj )\n\t{\n\t\tobj.innerHTML = \"" ).append ( rowsHtml.toString().replace ( "\n", "" ).replace ( "\"", "\\\"" ) ).append ( "\";" );
			// If rows are still pending, the frame keeps polling; otherwise the display form's
			// Submit button is re-enabled.
			if ( refreshNeeded )
appPage	            .append ( "\n\t\tsleep();" );
			else
appPage	            .append ( "\n\t\tparent.display.document.Form1.Submit.disabled=false;" );
// When the display frame has no LOGBODY yet, for example because it is still loading, the script
// retries through sleep instead of failing.
appPage     .append ( "\n\t}else\n\t{\n\t\tsleep();\n\t}\n" );
appPage     .append ( "}\n" );
// DONE is set to 'true' on success and to '&nbsp;' on failure, so another frame can tell the two
// apart.
appPage     .append ( "var DONE='true';\n" );
appPage     .append ( "</SCRIPT>" );
appPage     .append ( "\n" );
// The onLoad handler runs the update only after this hidden page has fully loaded.
appPage     .append ( "<BODY BGCOLOR=white" ).append ( " onLoad=\"setLogfileStartAndStopTimes();" ).append ( "\">" );
appPage     .append ( "<CENTER><BR><BR><BR><BR><BR><BR>" );
appPage     .append ( "This is a hidden \"data\" frame." );
appPage     .append ( "</CENTER>" );
appPage     .append ( "</BODY>\n" );
appPage     .append ( "</HTML>\n" );
        }
        catch ( Exception ex )
        {
            // Anything already appended is thrown away and replaced by the bare fallback page,
            // which has no onLoad script.
            if ( logging.getInstance().perrReady() )logging.getInstance().perrStackTrace( "browserRevalidateHidden", methodName, ex );
            appPage = new StringBuffer();
            page.set( context.getProductName(), context.getProductType() );
            page.builtBySet( getClass(), screenName, methodName );

            appPage.append ( page.buildHiddenFrameHeader() );
appPage     .append ( "\n" );
appPage     .append ( "<SCRIPT LANGUAGE=\"JavaScript1.2\" TYPE='text/javascript'>\n" );
appPage	    .append ( "var DONE='&nbsp;';\n" );
appPage     .append ( "</SCRIPT>\n" );
appPage	    .append ( "<BODY BGCOLOR=white>" );
appPage		.append ( "<CENTER><BR><BR><BR><BR><BR><BR>" );
appPage		.append ( "This is a hidden \"data\" frame." );
appPage		.append ( "</CENTER>" );
appPage     .append ( "</BODY>\n" );
appPage     .append ( "</HTML>\n" );
        }

        return appPage.toString();
    }

    @Override
    public boolean isEnabled()
    {
        boolean enabled = false;

        // Same rule as the display page: an admin user and a true license check are both required.
        if ( context.threadData.getSessionData().getUser().isAdmin() && context.config.licenseFeatures.isLicensed() )
        {
            enabled = true;
        }

        return enabled;
    }
}
