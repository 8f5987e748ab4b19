/*
 * Serves one archived report to a viewer and can run a filtered copy of it. isEnabled parses the
 * query string into queryParams and accepts the request only when the "rid" is known to the
 * archiver and the license allows it. initialize signs the session in with the posted password.
 * getBinaryContent then returns one of four results: the license-expired page, the password form,
 * a progress frame for a filtered copy, or the stored report file. loadReport uses the shared
 * fields isFiltered, reportFile and jobId to tell getBinaryContent which of the last two results
 * to send.
 */
package wc.browser.reports.viewer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.BrowserPage;
import unnamed.ErrorMessageLabel;
import unnamed.WarningMessageLabel;
import unnamed.DivUpdateBody;
import unnamed.LiveUpdateBody;
import unnamed.JobLabels;
import unnamed.ReportOptions;
import unnamed.ReportRequestArchiver;
import unnamed.ReportRequestThread;
import unnamed.DateUtil;
import unnamed.ListMatcher;
import unnamed.ReportStrings;
import unnamed.StringUtil;
import unnamed.AccountManager;
import unnamed.WebApplication;
import unnamed.DateFormatter2;

import wc.browser.accounts.browserUserAccountData;
import wc.browser.browserNotFound;
import wc.cf.server.cfsJobRequestData;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.utilProperties;
import wc.utils.utilReportTypes;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwPage;

public class browserRequest extends BrowserPage {
    private static final String logTag = "browserRequest";

    /**
     * Path of the archived report file that is read from disk. loadReport sets it to null on a
     * filter error, which makes getBinaryContent return the not-found page.
     */
    private String reportFile = null;
    /**
     * Set when the query holds any key other than "rid", ignoring case. For example, "rid=12"
     * leaves it false and "rid=12&rt=3" sets it true. loadReport clears it again on errors.
     */
    private boolean isFiltered = false;
    /**
     * Maps each query key to its value. A key given more than once keeps all its values, joined
     * with commas.
     */
    private Hashtable<String,String> queryParams = null;
    /**
     * Hash code of the queued filtered job. It is used as the session key and in the frame URLs,
     * and it is -1 until a job is queued.
     */
    private int jobId = -1;

    /**
     * Zero-argument constructor calls superclass constructor.
     */
    public browserRequest () {
        super();
    }

    public browserRequest(WebApplication ctx) {
        // Assigns the context directly, then creates the widgets and an empty parameter table.
        super.context = ctx;
        initBuilders();
        reportFile = null;
        isFiltered = false;
        queryParams = new Hashtable<String,String>();
    }
    
    private void initBuilders() {
        // header is used by buildFrame and panel by getContent. counter shows the wrong-password
        // and license errors, and timeField shows the session time-out notice.
        super.page = new wfwPage();
        header = new DivUpdateBody();
    panel = new LiveUpdateBody();
        counter = new ErrorMessageLabel();
        timeField = new WarningMessageLabel();
    }

    // Parse the key-value pairs of the query string.
    public void parseQuery() {
        String queryString = null;

        // Reset first so that repeated calls start from an empty table.
        queryParams.clear();
        isFiltered = false;

        // A POST comes from the password form, which carries the original query in its hidden
        // "query" field. That way the report selection survives the password step.
        if( context.threadData.getRequest().isPost() )
            { queryString = StringUtil.replaceCgiSpecialCharacters(context.cgiParser.getParam("query")); }
        else
            { queryString = StringUtil.replaceCgiSpecialCharacters(context.threadData.getRequest().getQuery()); }
        
        if( queryString != null )
        {
            if( logging.getInstance().pdebugReady() )
                { logging.getInstance().pdebug(logTag,"parseArgs","Query(" + queryString + ")"); }

            // For example, "rid=7&us=a&us=b" gives rid="7" and us="a,b", and sets isFiltered.
            String[] parmArray = queryString.split("&");

            for( int i = 0; i < parmArray.length; ++i )
            {
                if( parmArray[i] == null )
                    { continue; }

                // Split into key and value.
                String[] tokens = parmArray[i].split("=",2);

                // Parts with no '=' are skipped. Because the split limit is 2, "x=a=b" keeps the
                // value "a=b".
                if( tokens.length < 2 )
                    { continue; }

                if( logging.getInstance().pdebugReady() )
                    { logging.getInstance().pdebug(logTag,"parseArgs","Param 0 (" + tokens[0] + "), params 1(" + tokens[1] + ")"); }

                // Store the pair; repeated keys are joined with commas.
                if( tokens[0] != null && tokens[1] != null )
                {
                    // Any other key counts as a filter, even with an empty value, because "rt="
                    // still splits into two tokens.
                    if( tokens[0].equalsIgnoreCase("rid") == false )
                        { isFiltered = true; }

                    String values = queryParams.get(tokens[0]);

                    if( values == null )
                        { queryParams.put(tokens[0],tokens[1]); }
                    else
                        { queryParams.put(tokens[0], values + "," + tokens[1]); }
                }
            }

        }

        return;        
    }

    /** Authenticate user before running */
    @Override
    public void initialize()
    {
        if( logging.getInstance().pmedReady() )
            { logging.getInstance().pmed(logTag,"putData","Authenticating user"); }

        // Authenticates against the fixed "report_viewer" account with the submitted "pw" field. A
        // failed check leaves the session as it was.
        browserUserAccountData userAccount = AccountManager.getInstance().authenticate2("report_viewer",context.cgiParser.getParam("pw"));

        if( userAccount != null )
            { context.threadData.getSession().setUserAccount(userAccount); }

        if( logging.getInstance().pmedReady() )
            { logging.getInstance().pmed(logTag,"putData","Authenticated w/ (" + userAccount + ")"); }

        return;
    }

    // Loads the requested report and queues a filtered copy when filter parameters were given.
    public void loadReport()
    {
        String srid = queryParams.get("rid");
        boolean isError = false;

        if( logging.getInstance().pdebugReady() )
            { logging.getInstance().pdebug(logTag, "getData", "Report ID (" + srid + ")"); }

        // A null result means the archiver has no job for this rid. In that case nothing else is
        // set, and reportFile keeps its previous value.
        cfsJobRequestData requestMessage = ReportRequestArchiver.getInstance().getReportRequest(srid);

        if( requestMessage == null )
        {
            isError = true;
            if( logging.getInstance().pdebugReady() )
                { logging.getInstance().pdebug(logTag,"getData","ERROR:unable to retrieve report. report request archiver was unable to find the job."); }
        }
        
        if( isError == false )
        {
            requestMessage.dump(true);
            reportFile  = requestMessage.reportFilenameGet();

            // Filter the report.
            if( isFiltered )
            {
                // The rt value is parsed with -1 passed to parseInt and is then checked by
                // isValidTypeOfReport. An invalid type clears the filter and the file, so the
                // not-found page is shown.
                int rt           = DateFormatter2.parseInt(-1,queryParams.get("rt"));
                String groupTokens = queryParams.get("gr");
                String userTokens  = queryParams.get("us");
                String categories  = queryParams.get("ca");
                String hour        = queryParams.get("hour");

                {
                    boolean isValid = utilReportTypes.isValidTypeOfReport(rt);
                    
                    if( isValid == false )
                    {
                        if( logging.getInstance().perrReady() )
                            { logging.getInstance().perr(logTag, "getData", "ERROR: Invalid report type selected (" + rt + ")"); }

                        isError = true;
                        isFiltered = false;
                        reportFile = null;
                    }
                }

                if( isError == false )
                {
                    if( logging.getInstance().pdebugReady() )
                        { logging.getInstance().pdebug(logTag,"getData","Report ID (" + srid + "), Report Type Index (" + rt + "), Groups(" + groupTokens + "), Users (" + userTokens + ")"); }

                    // The new job is seeded from the archived request by initialize. The delivery,
                    // receipt and report type calls come after it.
                    cfsJobRequestData newRequest = new cfsJobRequestData(JobLabels.reportLabel(),2,ReportRequestThread.typeReport());

                    newRequest.manualReportSet();
                    newRequest.setKey("iu");
                    newRequest.setDescription("Interactive " + utilReportTypes.getReportTypeInEnglish(rt) + " Report");
                    newRequest.initialize(requestMessage);
                    newRequest.reportDeliverySet( ReportOptions.getLogTag() );
                    newRequest.howToReceiveReportSet(ReportOptions.typeNone);
                    newRequest.typeOfReportIndexSet(rt);

                    if( hour != null )
                    {
                        DateUtil revertMe = new DateUtil();
                        revertMe.setHourLabels( DateFormatter2.parseInt(0,hour));
                    }

                    // Categories are split on commas into a set. With no "ca" parameter, an empty
                    // selection taken from the archived job is replaced with null.
                    if( categories != null )
                    {
                        HashSet categs = StringUtil.getTokenHashSet(categories,",");

                        newRequest.selectedCategoriesSet(categs);

                        if( logging.getInstance().pminReady() )
                            { logging.getInstance().pmin(logTag, "getData", "Setting categories to (" + categs.toString() + ")"); }
                    }
                    // Clear an empty category selection
                    else if( newRequest.selectedCategoriesGet().isEmpty() )
                        { newRequest.selectedCategoriesSet( (Set)null ); }

                    // The archived job's groups and ids act as the limit for what the filters may
                    // select; a group or user filter replaces them in the new job.
                    List groups = requestMessage.selectedGroupsGet();
                    // These archived selections are read before the new job's lists are cleared,
                    // and they are used only as the allowed range for the filters.
                    List ids    = requestMessage.selectedIdsGet();

                    // When either filter is given, both lists are emptied so that only entries
                    // that pass the checks below end up in the job.
                    if( groupTokens != null || userTokens != null )
                    {
                        newRequest.selectedGroupsSet( (List)null );
                        newRequest.selectedIdsSet( (List)null );
                    }

                    // -------------------------------------------------------------
                    // Don't allow user based filtering except if it is contained
                    // within the group.
                    // Groups
                    // -------------------------------------------------------------
                    if( groupTokens != null )
                    {
                        // An archived job with no groups accepts no group filter. The error is
                        // logged and nothing is added.
                        if( groups.isEmpty() )
                        {
                            if( logging.getInstance().perrReady() )
                                { logging.getInstance().perr(logTag, "getData", "ERROR: Trying to run report on (" + groupTokens + ") when original report was not a group."); }
                        }
                        else
                        {
                            Set requestGroups = StringUtil.getTokenHashSet(groupTokens,",");
                            Iterator iterx = requestGroups.iterator();

                            while( iterx.hasNext() )
                            {
                                String currentString = (String)iterx.next();

                                // If the specified groupID matches the original groupID, allow it
                                if( groups.contains(currentString) )
                                {
                                    if( logging.getInstance().pdebugReady() )
                                        { logging.getInstance().pdebug(logTag, "getData", "Groups match exactly job(" + groups + ") -> request(" + currentString + ")"); }
                                    newRequest.selectedGroupsAdd(currentString);
                                }
                                // If the specified groupID is any child group, allow it
                                else if( ListMatcher.isMemberOf( DateFormatter2.parseLong(-1,(String)groups.get(0)),DateFormatter2.parseLong(-2,currentString)) )
                                {
                                    if( logging.getInstance().pdebugReady() )
                                        { logging.getInstance().pdebug(logTag, "getData", "Group(" + currentString + ") subgroup of job group(" + groups + ")"); }
                                    newRequest.selectedGroupsAdd(currentString);
                                }
                            }
                        }
                    }

                    // -------------------------------------------------------------
                    // User specified IDs must belong to the job's groups or ids
                    // -------------------------------------------------------------
                    if( userTokens != null )
                    {
                        HashSet users = StringUtil.getTokenHashSet(userTokens,",");
                        Iterator iterY = users.iterator();

                        while( iterY.hasNext() )
                        {
                            String currentString = (String)iterY.next();
                            // Each requested user is added only if isRequestedBy matches it
                            // against the archived groups and ids. Others are logged and dropped.
                            boolean isValid = ListMatcher.isRequestedBy(currentString,groups,ids);

                            if( isValid == true )
                                { newRequest.selectedIdsAdd(currentString); }
                            else if( logging.getInstance().perrReady() )
                                { logging.getInstance().perr(logTag, "getData", "ERROR: Not a valid user (" + currentString + ")"); }
                        }
                    }

                    // If nothing passed the checks, no job is queued and getBinaryContent falls
                    // through to the not-found page.
                    if( newRequest.selectedGroupsGet().isEmpty() && newRequest.selectedIdsGet().isEmpty() )
                    {
                        isError = true;
                        if( logging.getInstance().perrReady() )
                            { logging.getInstance().perr(logTag, "getData", "ERROR: No valid groups or users to run report on."); }
                        isFiltered = false;
                        reportFile = null;
                    }
                    else
                    {
                        // The job is stored in the session under its hash code as text before it
                        // is queued. buildFrame later puts the same number into its URLs.
                        jobId = newRequest.hashCode();
                        context.threadData.getSession().putJob(jobId + "",newRequest);
                        jobQueue.getInstance().enqueue(newRequest,true);
                    }
                }
            }
        }

        return;
    }


    /** Builds the progress page shown while the filtered report runs. */
    @Override
    public String getContent() {
        String contentString = "";

        page.set( context.getProductName(),context.getProductType() );

        page.builtBySet(this.getClass(),"browserRequest","build");

        // Positional arguments for panel.initPage: an empty first entry, two menu links, the
        // display and data update paths, the hidden field names, the completion script and two
        // timer values.
        Object args[] = { "",
                          context.menuBuilder.toLinkPath(context.menuBuilder.reportLinkKey),
                          context.menuBuilder.toLinkPath(context.menuBuilder.reportTitleKey),
                          context.menuBuilder.toLinkPath("progress/updatedisplay/index"),
                          context.menuBuilder.toLinkPath("progress/updatedata/index"),
                          "hidden.time, hidden.datatype, hidden.datameter, hidden.datainfo",
                          // On-complete
                          "window.location=\"/reports/manual/waitforreport/index.html\"",
                          // Timer settings
                          "'1000'",
                          "750"
	    };

        // Create the counters and display information.
        panel.initPage("IDONTCARE(build)","title1",wfwBody.bgImage,args);
        panel.setMessage("ReportsManualProgress");
        panel.helpSectionSet("");

        page.add( panel.build() );

        return page.build();
    }

    // Escapes a value for use inside a double-quoted HTML attribute.
    private static String escapeAttribute(String value) {
        // Returns null for null input. Ampersands are replaced first so the entities added
        // afterwards are not escaped again. For example, a"b&c becomes a&quot;b&amp;c.
        if( value == null )
            { return null; }
        return value.replace("&","&amp;").replace("\"","&quot;").replace("<","&lt;").replace(">","&gt;");
    }
    
    public String passwordPage() {
        StringBuffer contentString = new StringBuffer();
        String productDisplay = utilProperties.getPropValue("propsReportTypes","report.display","ERROR_report.display", new String[] { "Report Viewer", "" });

        contentString.append( ReportStrings.createViewerHeader("rb",context.config.licenseFeatures.getTitle(),context.config.licenseFeatures.getSubtitle()," - " + productDisplay,"","onload=document.Form1.pw.focus();") );
        
        {
            StringBuffer passwordForm = new StringBuffer();
            // The form has no action, so it posts back to the current address. The hidden "query"
            // field is what parseQuery reads on a POST.
            passwordForm.append( "<form name=\"Form1\" method=\"POST\">" );
            passwordForm.append("<input type=\"hidden\" name=\"query\" value=\"");
            passwordForm.append( escapeAttribute(context.threadData.getRequest().getQuery()) );
            passwordForm.append("\">");

            // A POST that still reaches this page is reported as a wrong password. Otherwise a
            // session time-out or the plain prompt is shown.
            if( context.threadData.getRequest().isPost() )
            {
                counter.configure("Invalid password. Try Again.");
                passwordForm.append( counter.buildLabelHtml() );
            }
			else if( context.threadData.isSessionTimedOut() )
			{
				timeField.configure("Session timed out. Re-enter password.");
				passwordForm.append( timeField.buildLabelHtml() );
			}
            else
                { passwordForm.append("A password is required to view this report. If you do not know the password, please contact your administrator."); }
            
            passwordForm.append("<br><br>");
            passwordForm.append("<b>Enter Password: </b>");
            // The browser limits password entry to 13 characters.
            passwordForm.append("<input name=\"pw\" type=\"password\" maxlength=\"13\">");

            passwordForm.append("<br><br>");
            passwordForm.append("<input class=\"buttonM\" type=\"submit\" name=\"Submit\" value=\"Submit\">");
            passwordForm.append("</form>");
            
            contentString.append( ReportStrings.createDataTable("Authentication Required",passwordForm.toString()) );
        }

        contentString.append( ReportStrings.createFooter() );

        return contentString.toString();
    }

    public String licenseExpiredPage() {
        StringBuffer contentString = new StringBuffer();
        String productDisplay = utilProperties.getPropValue("propsReportTypes","report.display","ERROR_report.display", new String[] { "Report Viewer", "" });

        contentString.append( ReportStrings.createViewerHeader("rb",context.config.licenseFeatures.getTitle(),context.config.licenseFeatures.getSubtitle()," - " + productDisplay, "","") );
        
        {
            StringBuffer contentString2 = new StringBuffer();
            // Reuses the error label widget for the expired notice.
            counter.configure("License is expired. Please contact your administrator.");

            contentString2.append("<br><br>");
            contentString2.append( counter.buildLabelHtml() );
            contentString2.append("<br><br>");

            contentString.append( ReportStrings.createDataTable("License Expired",contentString2.toString()) );
        }

        contentString.append( ReportStrings.createFooter() );

        return contentString.toString();
    }

    /**
     * Returns the page bytes: the license page, the password page,
     * the progress frame of a filtered report or the stored report.
     */
    @Override
    public byte[] getBinaryContent() throws Exception {
        byte content[] = null;

        // Element 2 of the status list is cast to Integer. The value 3 selects the expired page
        // before any session or report checks are made.
        int licenseStatus = ((Integer)context.config.collectStatus().get(2));

        if( licenseStatus == 3 )
        {
            if( logging.getInstance().pdebugReady() )
                { logging.getInstance().pdebug(logTag, "buildBytes", "ERROR: License is expired, cannot view reports."); }
            content = licenseExpiredPage().getBytes();
        }
        else if( context.threadData.getSession().getUser() == null ) {
            content = passwordPage().getBytes();
        }
        else
	    {
			// loadReport can clear isFiltered and reportFile, so both checks below see the state
			// it leaves.
			loadReport();

			// Filter the report.
			if( isFiltered )
			{
				// The frame's URLs carry the jobId that loadReport has just set.
				content = buildFrame("reports/viewer/request/").getBytes();
			}
			else 
			{
				if( logging.getInstance().pdebugReady() )
					{ logging.getInstance().pdebug(logTag,"buildBytes","Pulling report from disk(" + reportFile + ")"); }
			
				if( reportFile != null )
				{
					try
					{
						// get content by extracting it from disk and copying it to "content"
						File file = new File(reportFile);
					
						if( file.exists() ) {
							// The buffer is sized from the file length cast to int. The loop adds
							// each read count to the offset, so a 10-byte file read as 6 and then
							// 4 bytes stops at offset 10.
							content = new byte[(int)file.length()];
						
							FileInputStream fis = new FileInputStream(file);
						
							// Read in the entire thing and not skip
							// until all bytes read
							for (int offset = 0; offset < content.length; offset += 
									fis.read(content, offset, content.length - offset));
			            
							fis.close();
						}
					}
					catch( IOException ioe )
					{
						// A read error, a missing file or a null reportFile all leave content
						// null, which is answered with the not-found page.
						content = null;
					}
				}
			
				// If the content was bad and could not be read -> 404 file not found
				if( content == null )
					{ content = new browserNotFound(context).getContent().getBytes(); }
			}
		}

        return content;
    }

    /**
     * Builds the progress frame for a queued job under the given path. The hidden frame URL
     * carries the job id as "jhc", the display URL carries it as a bare query, and unloading the
     * page calls cancelJob.
     */
    public String buildFrame(String path)
    {
		page.set( context.getProductName(),context.getProductType() );

		page.builtBySet( getClass(), "browserRequest", "buildFrame" );

		// For example, with jobId 42 this becomes path + "hidden/index.html?jhc=42", to which the
		// script below appends "&cancel=true".
		String hiddenUrl = context.menuBuilder.toLinkPath(path + "hidden/index.html?jhc=" + jobId );

		Object args[] = { "",
						  context.menuBuilder.toLinkPath(path + "display/index.html?" + jobId),
						  hiddenUrl,
						  "",
						  "onunload=\"cancelJob();\""
		};

		header.setPageInfo("Report Viewer","title1",wfwBody.bgImage,args);
		header.helpSectionSet(context.menuBuilder.reportLinkKey);

		StringBuffer script = new StringBuffer();

		script.append(
			"<script language=\"Javascript\" type=\"text/javascript\">\n" +
			"<!--\n"
		);

		// The cancel request is sent only while onbeforeunload is still set. Once
		// setBeforeUnload(false) has been called, leaving the page sends no cancel.
		script.append(
			"\n" +
			"	function cancelJob()\n" +
			"	{\n" +
			"		if( window.onbeforeunload != null )\n" +
			"		{\n" +
			"			hidden.location.replace( \"/" + hiddenUrl + "&cancel=true\");\n" +
			"		}\n" +
			"	}\n"
		);

		script.append(
			"\n" +
			"	function unloadMessage()\n" + 
			"	{\n" +
			"		message=\"" + "Your actions will result in the current report being cancelled." + "\";\n" +
			"		return message;\n" +
			"	}\n"
		);

		script.append(
			"\n" +
			"	function setBeforeUnload(on)\n" +
			"	{\n" +
			"		window.onbeforeunload = (on) ? unloadMessage : null;\n" +
			"	}\n"
		);

		// Runs when the page loads, so by default leaving the page asks for confirmation and then
		// cancels the job.
		script.append(
			"\n" +
			"	setBeforeUnload(true);\n" +
			"//-->\n" +
			"</script>"
		);

		header.javascriptSet(script);

		page.add( header.build() );

		return page.build();
    }

    @Override
    public boolean isEnabled() {
    boolean doesFileExist = false;

    // Extract important details from the request parameters
        parseQuery();

        if( ReportRequestArchiver.getInstance().isReportRequestValid(queryParams.get("rid")) )
        {
            // The page is enabled only when the rid is valid and the license check returns true.
            if( context.config.licenseFeatures.isAllowed() == true )
            {
                doesFileExist = true;
            }
        }

        return doesFileExist;
    }
    
}
