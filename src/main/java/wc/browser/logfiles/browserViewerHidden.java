/*
 * Builds the viewer's hidden frame. It reads the view, time and logfile choices from the request
 * query and renders, for each chosen logfile, a section with its type, its path and a table of its
 * log records, filtered by validity and by last recorded time. Logfiles that live on array members
 * are fetched from those members rather than built locally. getContent calls getData and then
 * either returns the bare HTML for a switch request or wraps it in a page whose onload script
 * writes it into the display frame's LOGBODY div. While the logfiles search job is still queued,
 * getData sets morePending and the script reloads the frame after two seconds, repeatedly.
 */
package wc.browser.logfiles;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.ArrayDataRequest;
import unnamed.RequestEncoder;
import unnamed.HttpMessage;
import unnamed.PropertyTable;
import unnamed.JobLabels;
import unnamed.DateUtil;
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

import wc.utils.array.array;
import wc.utils.array.arrayData;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.utilProperties;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;
import wc.utils.xml.xmlLogfiles;

public class browserViewerHidden extends BrowserPage
{
    private static final String           className         = "browserViewerHidden" ;

    /**
     * Indices into screenText; STRING_COUNT is 14, one more than the last index, LOG_ID_INDEX 13,
     * and is passed to applyPosition together with TITLE_INDEX.
     */
    private static final int              TITLE_INDEX       = 0   ;
    private static final int              PATH_INDEX        = 1   ;
    private static final int              NAME_INDEX        = 2   ;
    private static final int              START_INDEX       = 3   ;
    private static final int              STOP_INDEX        = 4   ;
    private static final int              STATUS_INDEX      = 5   ;
    private static final int              NEW_INDEX         = 6   ;
    private static final int              UPDATED_INDEX     = 7   ;
    private static final int              OLD_INDEX         = 8 ;
    private static final int              REMOVED_INDEX     = 9   ;
    private static final int              INVALID_INDEX     = 10   ;
    private static final int              VALID_INDEX       = 11   ;
    private static final int              PENDING_INDEX     = 12  ;
    private static final int              LOG_ID_INDEX      = 13  ;
    private static final int              STRING_COUNT      = 14   ;

    /**
     * Static and shared across instances; filled once, by the first constructor that receives a
     * context.
     */
    public static PropertyTable           screenText        = null ;

    /**
     * getData rebuilds outputBuffer on each call and getContent reads it; getData sets morePending
     * to true when the search job is still queued, and that value decides whether the frame keeps
     * reloading.
     */
    private StringBuffer                  outputBuffer        = null ;
    private boolean                       morePending         = false;

    /**
     * HTML templates loaded in createComponents from the webServerHtml properties and filled with
     * utilProperties.format in getData.
     */
    private String                        tableStart          ;
    private String                        tableStop           ;
    private String                        tableRow3           ;
    private String                        tableHeader         ;
    /**
     * Request choices, which getData resets to valid, all and 7-D before parsing the query, so a
     * parameter missing from the query keeps its default.
     */
    private String                        viewFilter          ;
    private String                        logfileUid          ;
    private String                        timeRange           ;

    /*
     *     Serves as a default constructor
     */

    public browserViewerHidden ()
    {
        // does nothing
    }

    public browserViewerHidden ( WebApplication context )
    {
        super.context = context ;
        // Only the first construction with a context loads the fourteen texts; later instances
        // reuse the shared table.
        if (screenText == null)
        {
            screenText = new PropertyTable () ;
            applyPosition ( screenText, STRING_COUNT, TITLE_INDEX ) ;
            registerStrings () ;
        }
        createComponents () ;
    }

    /*
     *     Sets the property file key/value pair for each label
     */

    private void registerStrings ()
    {
        screenText.setPropertiesPath ( "webServerBrowserScreens" ) ;
        screenText.setPropertiesPath ( endPosition ) ;
        screenText.setDefault ( TITLE_INDEX, "Administration - Logfile Viewer" );
        screenText.setKey( TITLE_INDEX, "administration.logfiles.logfileviewer.title" );
        screenText.setDefault ( PATH_INDEX, "Path: " ) ;
        screenText.setKey( PATH_INDEX, "administration.logfiles.logfileviewer.path.label" ) ;
        screenText.setDefault ( NAME_INDEX, "Log Name" ) ;
        screenText.setKey( NAME_INDEX, "administration.logfiles.logfileviewer.name.label" ) ;
        screenText.setDefault ( START_INDEX, "Start Time" ) ;
        screenText.setKey( START_INDEX, "administration.logfiles.logfileviewer.starttime.label" ) ;
        screenText.setDefault ( STOP_INDEX, "Stop Time" ) ;
        screenText.setKey( STOP_INDEX, "administration.logfiles.logfileviewer.stoptime.label" ) ;
        screenText.setDefault ( STATUS_INDEX, "Status" ) ;
        screenText.setKey( STATUS_INDEX, "administration.logfiles.logfileviewer.status.label" ) ;
        screenText.setDefault ( NEW_INDEX, "New" ) ;
        screenText.setKey( NEW_INDEX, "administration.logfiles.logfileviewer.status.new.label" ) ;
        screenText.setDefault ( UPDATED_INDEX, "Updated" ) ;
        screenText.setKey( UPDATED_INDEX, "administration.logfiles.logfileviewer.status.updated.label" ) ;
        screenText.setDefault ( OLD_INDEX, "Old" ) ;
        screenText.setKey( OLD_INDEX, "administration.logfiles.logfileviewer.status.old.label" ) ;
        screenText.setDefault ( REMOVED_INDEX, "Removed" ) ;
        screenText.setKey( REMOVED_INDEX, "administration.logfiles.logfileviewer.status.removed.label" ) ;
        screenText.setDefault ( INVALID_INDEX, "Invalid" ) ;
        screenText.setKey( INVALID_INDEX, "administration.logfiles.logfileviewer.status.invalid.label" ) ;
        screenText.setDefault ( VALID_INDEX, "Valid" ) ;
        screenText.setKey( VALID_INDEX, "administration.logfiles.logfileviewer.status.valid.label" ) ;
        screenText.setDefault ( PENDING_INDEX, "Pending" ) ;
        screenText.setKey( PENDING_INDEX, "administration.logfiles.logfileviewer.status.pending.label" ) ;
        screenText.setDefault ( LOG_ID_INDEX, "Log ID" ) ;
        screenText.setKey( LOG_ID_INDEX, "administration.logfiles.logfileviewer.id.label" ) ;

        // Called after all fourteen defaults and keys have been set.
        screenText.fillFromProperties () ;
    }

    /*
     *     Create the html components for the page
     */

    private void createComponents ()
    {
        super.page              = new wfwPage ()        ;
        super.header            = new DivUpdateBody ()     ;
        super.form              = new wfwForm ()        ;
        section                 = new wfwSection()   ;
        super.hidden            = new wfwHidden ()      ;
        super.selector          = new DataLabel ()      ;
        super.dateField         = new OkMessageLabel ()      ;
        super.timeField         = new WarningMessageLabel ()   ;
        super.counter           = new ErrorMessageLabel ()  ;
        tableStart              = utilProperties.getPropValue ( "webServerHtml", "logfileviewer.tablestart","ERROR:logfileviewer.tablestart") ;
        tableStop               = utilProperties.getPropValue ( "webServerHtml", "logfileviewer.tablestop","ERROR:logfileviewer.tablestop") ;
        // This row template is filled with five values in order: the value from
        // byte count as text, then file name, start, stop and
        // status.
        tableRow3               = utilProperties.getPropValue ( "webServerHtml", "logfileviewer.tablerow","ERROR:logfileviewer.tablerow") ;
        tableHeader             = utilProperties.getPropValue ( "webServerHtml", "logfileviewer.tableheader","ERROR:logfileviewer.tableheader") ;
    }

    private void getData ()
    {
        /*
         * Method name
        */

        String                  methodName    = "getData" ;
        // Defaults are reset on every call, so a query that omits a parameter never inherits the
        // previous request's value.
        viewFilter = "valid";
        logfileUid = "all";
        timeRange = "7-D";
        String query = StringUtil.replaceCgiSpecialCharacters(super.context.threadData.getRequest().getQuery());
        // A null query skips parsing entirely and the defaults apply.
        if ( query != null )
        {
            String[] params = query.split("&");

            if ( logging.getInstance().pdebugReady() )
            {
                logging.getInstance().pdebug(   className,
                            methodName,
                            "Query(" + query + ")");
            }
            for (int i = 0; i < params.length; i++)
            {
                if ( params[i] != null)
                {
                    // The limit of 2 keeps any further = inside the value: time=1-W gives [time,
                    // 1-W], and a=b=c gives [a, b=c].
                    String[] pair = params[i].split("=", 2);
                    // a parameter without a value carries nothing to apply
                    if ( pair.length < 2 )
                    {
                        continue;
                    }
                    if (logging.getInstance().pdebugReady())
                    {
                        logging.getInstance().pdebug(   className,
                                    methodName,
                                    "Param 0 (" + pair[0] + "), params 1(" + pair[1] + ")");
                    }
                    // view accepts only invalid or all, matched ignoring case; any other value
                    // leaves the valid default. The value is stored as sent, and later checks also
                    // compare it ignoring case.
                    if ( pair[0] != null && pair[0].equalsIgnoreCase( "view" ) )
                    {
                        if (pair[1] != null &&
                            (pair[1].equalsIgnoreCase("invalid") ||
                             pair[1].equalsIgnoreCase("all") ) )
                        {
                            viewFilter = pair[1];
                        }
                    }
                    else if( pair[0] != null && pair[0].equalsIgnoreCase( super.context.cgiParser.logfileParamName() ) )
                    {
                        // A logfile uid is taken only if the configuration returns an entry for
                        // it; otherwise logfileUid stays all and every logfile is shown.
                        if( pair[1] != null &&
                            super.context.config.xmgr.getXmlLogfiles(pair[1]) != null )
                        {
                            logfileUid = pair[1];
                        }
                    }
                    else if( pair[0] != null && pair[0].equalsIgnoreCase( "time" ) )
                    {
                        // time is stored without checking; unless it equals all, it is later
                        // passed to DateUtil.subtractIntervalFromNow to get the cutoff.
                        timeRange = pair[1];
                    }
                }
            }
        }

        outputBuffer            = new StringBuffer() ;
        // filterLogs drops invalid and tampered records; the invalid-only view drops valid records
        // instead, and the all view drops neither.
        boolean filterLogs      = viewFilter.equalsIgnoreCase("valid");
        // waiting is true when no logfiles search job is queued. While a job is still queued it is
        // false, which labels new and updated records as pending and adds the Searching for more
        // logs note.
        boolean waiting         =
             ( jobQueue.getInstance().isJobEnqueued( JobLabels.logfilesLabel() ) ) ? false : true ;

        // With no logfiles configured, only the message label is output and no sections are built.
        if ( super.context.config.xmgr.isEmpty() )
        {
            super.counter.configure ( "You currently have no logfiles configured." ) ;
            outputBuffer.append ( super.counter.buildLabelHtml() );
        }
        else
        {
            // build table header
            Object []                       values    = { screenText.getValue ( LOG_ID_INDEX ),
                                                          screenText.getValue ( NAME_INDEX ),
                                                          screenText.getValue ( START_INDEX ),
                                                          screenText.getValue ( STOP_INDEX ),
                                                          screenText.getValue ( STATUS_INDEX ) };
            // The local member's data, used to name this machine in section titles when the array
            // has more than one member.
            arrayData data     = array.getInstance().localGet();
            // for each file
            for( xmlLogfiles       xlf    : super.context.config.xmgr.getXmlLogfiles() )
            {
                // Skips every logfile except the chosen uid, unless the choice is all.
                if(!(logfileUid.equalsIgnoreCase( "all" ) ||
                     logfileUid.equalsIgnoreCase( xlf.uidGet() )))
                {
                    continue;
                }

                // An array logfile is rendered by the member found at its path. The view and time
                // choices are forwarded, but the logfile choice is not. The first message of each
                // OK response is appended as it comes, and no local section is built for that
                // logfile.
                if ( xlf.isArray() &&
                     array.getInstance().hasSecondaries() )
                {
                    arrayData logData = array.getInstance().arrayDataGet ( xlf.pathGet() );
                    if ( logData != null )
                    {
                        ArrayDataRequest hw = new ArrayDataRequest( logData, RequestEncoder.logViewerHiddenRequest( "view=" + viewFilter + "&time=" + timeRange ) );
                        hw.run();
                        Iterator         responseIter    = hw.getResponses().entrySet().iterator();
                        while ( responseIter.hasNext() )
                        {
                            Map.Entry        responseEntry   = (Map.Entry) responseIter.next();
                            // Responses from members that are not OK are dropped without any
                            // message.
                            if ( ((arrayData)responseEntry.getKey()).isOk())
                            {
                                outputBuffer.append(new String( ((HttpMessage)((List)responseEntry.getValue()).get(0)).getContentString()));
                            }
                        }
                    }
                    else
                    {
                        if(logging.getInstance().perrReady())
                        {
                            logging.getInstance().perr(  className,
                                        methodName,
                                        "ERROR: Unknown array member (" + xlf.pathGet() + ")");
                        }
                    }

                    continue;
                }

                // build section title
                if( array.getInstance().sizeGet() > 1 )
                {
                    // With more than one array member, the title also names the local member and
                    // its role, as alias - uniqueName (primary); a single machine gets the alias
                    // alone.
                    this.section.set ( xlf.aliasGet() + " - " + data.uniqueNameGet() + " (" + (data.isPrimary() ? "primary" : "secondary") + ")" ) ;
                }
                else
                {
                    this.section.set ( xlf.aliasGet() ) ;
                }
                StringBuffer          tempData         = new StringBuffer () ;

                // for each logfile
                Iterator iterator = xlf.getSortedUtilLogfileDataIterator().iterator()  ;
                // t holds the start (first recorded) time text and d the stop (last recorded) time
                // text; both are cleared again for each record.
                String  d  ;
                String  t  ;
                String  ts  ;
                String  sc ;
                LogfileData   lfd  ;// file record
                // A small two-row table showing the logfile type and path above the record table.
                StringBuffer sdata = new StringBuffer();

                sdata.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%>");

                sdata.append("<TR><TD ALIGN=RIGHT VALIGN=TOP CLASS=body1><B>");
                sdata.append("Type of Logfile: ");
                sdata.append("</B></TD><TD WIDTH=2% CLASS=body1>&nbsp;</TD><TD VALIGN=TOP WIDTH=78% CLASS=body1>");
                sdata.append(xlf.typeOfProxyGet());
                sdata.append("</TD></TR>");

                sdata.append("<TR><TD ALIGN=RIGHT VALIGN=TOP CLASS=body1><B>");
                sdata.append(screenText.getValue(PATH_INDEX));
                sdata.append("</B></TD><TD WIDTH=2% CLASS=body1>&nbsp;</TD><TD VALIGN=TOP WIDTH=78% CLASS=body1>");
                // Backslashes are doubled so they stay literal once this HTML is placed inside the
                // JavaScript string literal in getContent, where a single backslash would begin an
                // escape.
                sdata.append(xlf.pathGet().replace("\\","\\\\"));
                sdata.append("</TD></TR>");

                sdata.append("</TABLE>");
                sdata.append("<BR>");

                this.section.add( "TOP",
                                  "1",
                                  this.section.spaceCharGet(),
                                  "TOP",
                                  "99",
                                  sdata.toString()) ;

                // Three cases print a message instead of a table: no records at all, the valid
                // view with no valid logs, and the invalid view with no invalid logs. The last
                // case uses the OK-styled dateField label rather than the error-styled counter.
                if ( !iterator.hasNext() )
                {
                    super.counter.configure ( "No Files Found" ) ;
                    tempData.append(super.counter.buildLabelHtml()) ;
                }
                else if( filterLogs && !xlf.anyValidLogs() )
                {
                    super.counter.configure ( "No Files Found" ) ;
                    tempData.append(super.counter.buildLabelHtml()) ;
                }
                else if( viewFilter.equalsIgnoreCase("invalid") && !xlf.anyInvalidLogs() )
                {
                    super.dateField.configure ( "No Files Found" ) ;
                    tempData.append(super.dateField.buildLabelHtml()) ;
                }
                else
                {
                    StringBuffer        rows            = new StringBuffer() ;
                    // noVisibleRecentLogs turns false once any row is added; filteredByTime
                    // records that at least one record was dropped for being older than the range.
                    boolean             noVisibleRecentLogs = true ;
                    boolean             filteredByTime  = false;
                    while ( iterator.hasNext() )
                    {
                        lfd    = (LogfileData) iterator.next()   ;// file record
                        t = null;
                        d = null;
                        ts = null;
                        sc = null;
                        StringBuffer          status         = new StringBuffer () ;
                        String                clas           = null ;

                        // Invalid or tampered records are dropped in the valid view and otherwise
                        // shown with error in both time columns; they never go through the
                        // time-range check.
                        if( lfd.isInvalid() || lfd.isTampered() )
                        {

                            if (filterLogs)
                            {
                                continue ;
                            }
                            else
                            {
                                d = "error" ;
                                t = "error" ;
                            }
                        }
                        else
                        {
                             // Valid records are dropped in the invalid-only view.
                             if( viewFilter.equalsIgnoreCase("invalid") )
                             {
                                 continue;
                             }

                            // A zero time means no value was recorded, and it is shown as ***.
                            if ( lfd.getFirstRecordedTime() == 0 )
                            {
                                t = "***";
                            }
                            else
                            {
                                t = DateUtil.formatDefaultLocaleDateTime ( lfd.getFirstRecordedTime() );
                            }
                            // A record with no last recorded time shows *** and is never dropped
                            // by the time range, because only the last recorded time is compared
                            // with the cutoff.
                            if ( lfd.getLastRecordedTime() == 0 )
                            {
                                d = "***";
                            }
                            else
                            {
                                long logTime = lfd.getLastRecordedTime();
                                // The record is kept when the range is all or its last recorded
                                // time is at or after the cutoff; otherwise it is dropped, which
                                // makes the time-range message possible.
                                if( timeRange.equalsIgnoreCase("all") ||
                                    ( logTime >= DateUtil.subtractIntervalFromNow(timeRange) ) )
                                {
                                    d = DateUtil.formatDefaultLocaleDateTime ( lfd.getLastRecordedTime() );
                                }
                                else
                                {
                                    filteredByTime = true;
                                    continue;
                                }
                            }
                        }

                        String status_bool = "" ;

                        // The checks run in this order, so a new or updated flag wins over old,
                        // invalid or removed. New and updated records read TBD once no search job
                        // is queued, and pending while one is.
                        if( lfd.isNew() ||
                            lfd.isUpdated() )
                        {
                            status_bool = (waiting) ? "TBD" : "pending";
                            clas = "body1warning" ;
                        }
                        else if( lfd.isOld() )
                        {
                            status_bool = "valid" ;
                            clas        = "body1ok" ;
                        }
                        else if( lfd.isInvalid() || lfd.isTampered() )
                        {
                            // Reached only outside the valid view, because such records were
                            // already dropped above in that view.
                            status_bool = "invalid" ;
                            clas = "body1error" ;
                        }
                        else if( lfd.isRemoved() )
                        {
                            // Removed records, and records in no known state, are logged and left
                            // out of the table.
                            if(logging.getInstance().perrReady())
                            {
                                logging.getInstance().perr(  className,
                                            methodName,
                                            "WARNING: Log (" + lfd.getFullName() + ") has been removed.");
                            }
                            continue;
                        }
                        else
                        {
                            if(logging.getInstance().perrReady())
                            {
                                logging.getInstance().perr(  className,
                                            methodName,
                                            "ERROR: Unknown state (" + lfd.toString() + ")");
                            }
                            continue;
                        }

                        String fileName = "" ;

                        // Names longer than 30 characters are cut to their first 31 characters
                        // plus ..., so a 40-character name is shown as 34 characters.
                        if( lfd.getName3().length() > 30 )
                        {
                            fileName = lfd.getName3().substring( 0, 31 ) + "...";
                        }
                        else
                        {
                            fileName = lfd.getName3();
                        }

                        status.append("<DIV CLASS=");
                        status.append( clas );
                        status.append(">");
                        status.append( status_bool );
                        status.append("</DIV>" );

                        // The order must match the tableRow3 template. t and d are never null
                        // here, because every path that reaches this point sets both.
                        String[] rowValues = {  DateFormatter2.longToString("-1",lfd.getBytes()),
                                                fileName,
                                                t.toString(),
                                                d.toString(),
                                                status.toString()} ;
                        rows.append ( utilProperties.format( tableRow3, rowValues)) ;
                        noVisibleRecentLogs = false ;

                    } // end while

                    // A table appears only when at least one row survived. Otherwise the
                    // time-range message is shown if any record was dropped for age, for example
                    // three records all older than the cutoff; failing that, No Files Found.
                    if ( rows.length() > 0 )
                    {
                        tempData.append( tableStart ) ;
                        // The header is filled with the five labels in values: log ID, name,
                        // start, stop and status.
                        tempData.append( utilProperties.format (tableHeader, values )) ;
                        tempData.append( rows );
                        tempData.append( tableStop ) ;
                    }
                    else if(noVisibleRecentLogs && filteredByTime)
                    {
                        super.timeField.configure("No files to list for specified time range.");
                        tempData.append(super.timeField.buildLabelHtml()) ;
                    }
                    else
                    {
                        super.counter.configure ( "No Files Found" ) ;
                        tempData.append(super.counter.buildLabelHtml()) ;
                    }
                }

                // While the search job is still queued, each section carries this note, and
                // morePending tells getContent to keep reloading.
                if( !waiting )
                {
                    super.timeField.configure ( "Searching for more logs" ) ;
                    tempData.append( super.timeField.buildLabelHtml() ) ;
                    morePending = true ;
                }

                // The same section object serves every logfile: set is called with each logfile's
                // title before its parts are added, and each built section is appended to
                // outputBuffer.
                this.section.add ( "TOP", "1", this.section.spaceCharGet(), "TOP", "99", tempData.toString() ) ;

                outputBuffer.append(this.section.build());
            }
        }
    }


    @Override
    public String getContent ()
    {

        // getData fills outputBuffer and morePending, which both branches below read.
        getData () ;
        StringBuffer data = new StringBuffer();
        if ( super.context.threadData.getRequest().hasSwitchRequest() )
        {
            // A switch request gets the section HTML alone, with no page wrapper and no script.
            data.append( this.outputBuffer.toString() );
        }
        else
        {
            try
            {
                super.context.responseHeaders.setHtml   (   super.context.
                    getServerVersion(),
                    true,
                    false);
                super.page.set ( super.context.getProductName(),
                         super.context.getProductType() ) ;
                super.page.builtBySet( getClass(), className, "build" ) ;

                data.append(super.page.buildHiddenFrameHeader()) ;
                data.append("\n");
                data.append("<SCRIPT LANGUAGE=\"JavaScript1.2\">");
                data.append("\n");
                data.append("function sleep()\n");
                data.append("{\n");

                // sleep waits 2000 ms and then update reloads this frame, so getData runs again
                // with the same query.
                data.append("\tsetTimeout ( \"update()\", 2000 );\n");
                data.append("}\n");

                data.append("function update()\n");
                data.append("{\n");

                data.append("\tlocation.reload(true);\n");
                data.append("}\n");

                data.append("function setLogfileStartAndStopTimes()\n");
                data.append("{\n");
                data.append("\tvar obj = ");
                // Targets the LOGBODY placeholder div that browserViewerDisplay puts in the
                // display frame.
                data.append("parent.display.document.getElementById ( \"" + "LOGBODY" + "\" );");
                data.append("\n\tif ( obj )\n\t{\n\t\tobj.innerHTML = \"");
                // The output is inserted inside a double-quoted JavaScript string: its newlines
                // are dropped and its double quotes escaped.
                data.append( this.outputBuffer.toString().replace( "\n", "" ).replace( "\"", "\\\"" ) ) ;
                data.append("\";");
                // While more logs are pending the frame schedules a reload; once done, it
                // re-enables the view radios on the display page's Form1.
                if (morePending)
                {
                    data.append("\n\t\tsleep();");
                }
                else
                {
                    data.append("\n\t\tparent.display.document.Form1.view.disabled=false;");
                }
                // If LOGBODY is not there yet, the frame also retries through sleep.
                data.append("\n\t}else\n\t{\n\t\tsleep();\n\t}\n");
                data.append("}\n");
                data.append("var DONE='true';\n");
                data.append("</SCRIPT>");
                data.append("\n");
                data.append ( "<BODY BGCOLOR=white" ) ;
                data.append ( " onLoad=\"setLogfileStartAndStopTimes();" );
                data.append ( "\">" ) ;
                data.append( "<CENTER><BR><BR><BR><BR><BR><BR>" ) ;
                data.append( "This is a hidden \"data\" frame." ) ;
                data.append( "</CENTER>" ) ;
                data.append( "</BODY>\n" ) ;
                data.append("</HTML>\n");
            }
            catch( Exception e )
            {
                // On any exception the stack trace is logged and a plain hidden page is returned
                // instead. That page has no onLoad handler, so LOGBODY is not updated and no
                // reload is scheduled.
                if( logging.getInstance().perrReady())
                {
                    logging.getInstance().perrStackTrace(    className,
                                "build",
                                e);
                }
                // Discards whatever partial page had been appended before the failure.
                data = new StringBuffer();
                // Start building
                super.page.set ( super.context.getProductName(),
                         super.context.getProductType() ) ;
                super.page.builtBySet( getClass(), className, "build" ) ;

                data.append(super.page.buildHiddenFrameHeader()) ;
                data.append("\n");
                data.append("<SCRIPT LANGUAGE=\"JavaScript1.2\" TYPE='text/javascript'>\n");
                data.append("var DONE='&nbsp;';\n");
                data.append("</SCRIPT>\n");
                data.append ( "<BODY BGCOLOR=white>" ) ;
                data.append( "<CENTER><BR><BR><BR><BR><BR><BR>" ) ;
                data.append( "This is a hidden \"data\" frame." ) ;
                data.append( "</CENTER>" ) ;
                data.append( "</BODY>\n" ) ;
                data.append("</HTML>\n");
            }
        }

        return data.toString() ;
    }

    @Override
    public boolean isEnabled()
    {
        // Same access rule as the display page: administrators only, and only when the browser
        // feature is licensed.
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
