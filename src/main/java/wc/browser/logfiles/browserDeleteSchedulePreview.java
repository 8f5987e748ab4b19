/*
 * Renders a preview page of which logfiles a delete schedule would remove for a given age limit.
 * buildDefault first runs buildDeleteRows, which reads the logfile, view and time parameters from
 * the request query and fills the shared output buffer, and then wraps that buffer in the page
 * header, menu body and footer. For each selected logfile, the rows come either from an array
 * member over HTTP or from the local logfile list filtered by the time value. The time field holds
 * a "<number>-<letter>" age limit; it starts as "10-Y", can be set through setTime, and is
 * replaced by a "time" query parameter.
 */
package wc.browser.logfiles;

import java.util.List;
import java.util.Map;

import unnamed.ArrayDataRequest;
import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.OkMessageLabel;
import unnamed.DateUtil;
import unnamed.ErrorMessageLabel;
import unnamed.HttpMessage;
import unnamed.JobLabels;
import unnamed.LabelComponent;
import unnamed.LogfileData;
import unnamed.DateFormatter2;
import unnamed.RequestEncoder;
import unnamed.StringUtil;
import unnamed.WarningMessageLabel;
import unnamed.WebApplication;
import unnamed.XmlUtil;

import wc.utils.array.array;
import wc.utils.array.arrayData;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.utilProperties;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwSection;
import wc.utils.xml.xmlLogfiles;

public class browserDeleteSchedulePreview extends BrowserPage {
    private static final String className = "browserDeleteSchedulePreview";

    /**
     * HTML table templates read once from the webServerHtml properties; tableHeader and tableRow2
     * are filled through utilProperties.format with the titles array and per-file values.
     */
    private String tableStart;
    private String tableStop;
    private String tableRow2;
    private String tableHeader;
    /**
     * Replaced by a fresh buffer on every buildDeleteRows call, then handed to the body in
     * buildDefault.
     */
    private StringBuffer output = null;
    /**
     * Age limit in "<number>-<period letter>" form; it persists on the instance, so a value from
     * setTime or an earlier query stays in effect until a later "time" parameter replaces it.
     */
    private String time;

    public browserDeleteSchedulePreview() {
        super();
        time = "10-Y";
    }

    /**
     * Constructs the Page with the given WebApplication Context
     *
     * @param context the context we are under
     */
    public browserDeleteSchedulePreview(WebApplication context) {
        // Only this constructor sets the context and creates the components and table templates;
        // the no-argument one sets just the default time.
        super();
        super.context = context;
        time = "10-Y";
        initComponents();
    }

    /**
     * initializes components to default values.
     */
    private void initComponents() {
        // Pages
        super.page = new wfwPage();
        super.body = new wfwBody();
        super.form = new wfwForm();

        // Body Components
        section = new wfwSection();
        calendarRenderer = new LabelComponent();

        // Selection Components
        selector = new DataLabel();

        // InputField Components
        dateField = new OkMessageLabel();
        timeField = new WarningMessageLabel();

        // Error Components
        counter = new ErrorMessageLabel();

        // Hidden Components
        hidden = new wfwHidden();

        // Pulldowns
        pulldown = new wfwPulldown();

        // Links
        link = new wfwLink();

        // The third argument of each lookup is an ERROR: marker naming the missing key.
        tableStart = utilProperties.getPropValue("webServerHtml", "xml.function.tablestart", "ERROR:xml.function.tablestart");
        tableStop = utilProperties.getPropValue("webServerHtml", "xml.function.tablestop", "ERROR:xml.function.tablestop");
        tableRow2 = utilProperties.getPropValue("webServerHtml", "xml.function.tablerow", "ERROR:xml.function.tablerow");
        tableHeader = utilProperties.getPropValue("webServerHtml", "xml.function.tableheader", "ERROR:xml.function.tableheader");
    }

    /**
     * Builds the list of files for the chosen logfile and time range.
     *
     */
    private void buildDeleteRows() {
        // Used only as the method label in the debug and error log lines below.
        String methodName = "getData";

        // Gets all query parameters/values and sets them
        String thisLogName = "all";
        String view = "all";
        int offset = 0;

        String query = StringUtil.replaceCgiSpecialCharacters(context.threadData.getRequest().getQuery());
        if (query != null) {
            // Each "name=value" pair is handled in order, so a repeated parameter ends up with its
            // last value.
            String params[] = query.split("&");
            if (logging.getInstance().pdebugReady()) {
                logging.getInstance().pdebug(className, methodName, "Query(" + query + ")");
            }
            for (int i = 0; i < params.length; i++) {
                if (params[i] != null) {
                    // The limit of 2 keeps any further "=" inside the value. A parameter with no
                    // "=" yields a one-element array and is skipped, as the param[1] reads below
                    // need an "=" to be present.
                    String param[] = params[i].split("=", 2);
                    if (param.length < 2) {
                        continue;
                    }
                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(className, methodName, "Param 0 (" + param[0] + "), params 1(" + param[1] + ")");
                    }
                    if (param[0] != null && param[0].equalsIgnoreCase(context.cgiParser.logfileParamName())) {
                        if (param[1] != null) {
                            // A logfile name is taken only when the configuration knows it; an
                            // unknown name leaves "all" in place.
                            if (context.config.xmgr.getXmlLogfiles(param[1]) != null) {
                                thisLogName = param[1];
                            }
                        }
                    } else if (param[0] != null && param[0].equalsIgnoreCase("view")) {
                        // View and time are taken as given, with no checks on their value.
                        view = param[1];
                    } else if (param[0] != null && param[0].equalsIgnoreCase("time")) {
                        time = param[1];
                    }
                }
            }
        }

        output = new StringBuffer();
        // Determine if we should be refreshing
        boolean redraw = !jobQueue.getInstance().isJobEnqueued(JobLabels.logfilesLabel());
        // With no logfiles configured, a single message is the whole output and no table is built.
        if (context.config.xmgr.isEmpty()) {
            counter.configure("You currently have no logfiles configured.");
            output.append(counter.buildLabelHtml());
        } else {
            Object[] titles = new Object[]{"Log Name", "Start Time", "Stop Time", "Delete", ""};
            // Data for the local node, used only to label sections when the array has more than
            // one member.
            arrayData thisData = array.getInstance().localGet();
            for (xmlLogfiles thisLog : context.config.xmgr.getXmlLogfiles()) {
                // The match against the uid ignores case, as does the "all" check.
                if (thisLogName.equalsIgnoreCase("all") || thisLogName.equalsIgnoreCase(thisLog.uidGet())) {
                    // Array logfiles are only forwarded when secondaries exist; otherwise they
                    // fall through to the local listing below.
                    if (thisLog.isArray() && array.getInstance().hasSecondaries()) {
                        arrayData targetData = array.getInstance().arrayDataGet(thisLog.pathGet());
                        if (targetData != null) {
                            // Request the preview from the array member
                            ArrayDataRequest request = new ArrayDataRequest(targetData, RequestEncoder.logViewerHiddenRequest("view=" + view + "&time=" + time));
                            request.run();

                            // Parse responses
                            for (Map.Entry<arrayData, List<HttpMessage>> entry : request.getResponses().entrySet()) {
                                // Only responses from members that report OK are used, and from
                                // each only the first message's content is appended as-is.
                                if (entry.getKey().isOk()) {
                                    output.append(new String(entry.getValue().get(0).getContentString()));
                                }
                            }
                        } else {
                            if (logging.getInstance().perrReady()) {
                                logging.getInstance().perr(className, methodName, "ERROR: Unknown array member (" + thisLog.pathGet() + ")");
                            }
                        }
                    } else {
                        // The heading names the node and its role only when the array has more
                        // than one member.
                        if (array.getInstance().sizeGet() > 1) {
                            section.set(thisLog.aliasGet() + " - " + thisData.uniqueNameGet() + " (" + (thisData.isPrimary() ? "primary" : "secondary") + ")");
                        } else {
                            section.set(thisLog.aliasGet());
                        }

                        StringBuffer holder = new StringBuffer();
                        StringBuffer info = new StringBuffer();
                        // Add information table
                        info.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%>");
                        info.append("<TR><TD ALIGN=RIGHT VALIGN=TOP CLASS=body1><B>");
                        info.append("Type of Logfile: ");
                        info.append("</B></TD><TD WIDTH=2% CLASS=body1>&nbsp;</TD><TD VALIGN=TOP WIDTH=78% CLASS=body1>");
                        info.append(thisLog.typeOfProxyGet());
                        info.append("</TD></TR>");
                        info.append("<TR><TD ALIGN=RIGHT VALIGN=TOP CLASS=body1><B>");
                        info.append("Path:");
                        info.append("</B></TD><TD WIDTH=2% CLASS=body1>&nbsp;</TD><TD VALIGN=TOP WIDTH=78% CLASS=body1>");
                        // Each backslash in the path is doubled, so "C:\logs" is shown as
                        // "C:\\logs".
                        info.append(thisLog.pathGet().replace("\\", "\\\\"));
                        info.append("</TD></TR>");
                        info.append("<TR><TD ALIGN=RIGHT VALIGN=TOP CLASS=body1><B>");
                        info.append("Delete:");
                        info.append("</B></TD><TD WIDTH=2% CLASS=body1>&nbsp;</TD><TD VALIGN=TOP WIDTH=78% CLASS=body1>");
                        StringBuffer deleteInfo = new StringBuffer();
                        deleteInfo.append("Logfiles older than ");
                        // The number and the period letter come from the "-"-separated tokens of
                        // time; for the default "10-Y" this gives 10 and "Y", and the text reads
                        // "Logfiles older than 10 Years".
                        int number = DateFormatter2.parseInt(0, StringUtil.getTokenIndex(time, "-", 1));
                        String period = StringUtil.getTokenIndex(time, "-", 2);
                        String str = period;
                        // An unrecognized letter falls through unchanged and is still escaped
                        // before it is written into the HTML.
                        if (str.equals("H")) {
                            period = "Hour";
                        } else if (str.equals("D")) {
                            period = "Day";
                        } else if (str.equals("W")) {
                            period = "Week";
                        } else if (str.equals("M")) {
                            period = "Month";
                        } else if (str.equals("Y")) {
                            period = "Year";
                        }

                        String plural = "";
                        // Only values above 1 are pluralized, so 0 and 1 both read in the
                        // singular.
                        if (number > 1) {
                            plural = "s";
                        }

                        deleteInfo.append(number).append(" ").append(XmlUtil.escape(period)).append(plural);
                        info.append(deleteInfo);
                        info.append("</TD></TR>");
                        info.append("</TABLE>");
                        info.append("<BR>");
                        // The information table goes into the section before the file list, so it
                        // always sits above it.
                        section.add("TOP", "1", section.spaceCharGet(), "TOP", "99", info.toString());

                        if (thisLog.anyLogs()) {
                            boolean ok = false;
                            int totalSize = 0;
                            int start = 0;

                            StringBuffer satisfied = new StringBuffer();
                            satisfied.append(tableStart);
                            satisfied.append(utilProperties.format(tableHeader, titles));

                            // The config manager filters this logfile's sorted entries with the
                            // ">" operator and the same time value that the information table
                            // describes.
                            for (LogfileData log : context.config.xmgr.getList(thisLog.getSortedUtilLogfileDataIterator(), "logfiles", ">", time)) {

                                String fBufferText = DateUtil.formatDefaultLocaleDateTime(log.getFirstRecordedTime());
                                String lBufferText = DateUtil.formatDefaultLocaleDateTime(log.getLastRecordedTime());
                                String linkText = null;

                                String fileName = null;
                                if (log.getName3().length() > 30) {
                                    fileName = log.getName3().substring(0, 31) + "...";
                                } else {
                                    fileName = log.getName3();
                                }
                                // Each row lists the name, first and last recorded times and "Yes"
                                // in the Delete column.
                                String logValues[] = {fileName, fBufferText, lBufferText, "Yes", "", ""};
                                satisfied.append(utilProperties.format(tableRow2, logValues));
                                ok = true;
                            }

                            satisfied.append(tableStop);

                            // The table is built even with no rows, but it is only used when at
                            // least one file matched; otherwise a notice takes its place.
                            if (ok) {
                                holder.append(satisfied);
                            } else {
                                dateField.configure("No logfiles to display for time period specified.");
                                holder.append(dateField.buildLabelHtml());
                            }
                        } else {
                            // A logfile with no logs at all gets this message instead of the
                            // information table's file list.
                            counter.configure("No Files Found");
                            holder.append(counter.buildLabelHtml());
                        }

                        section.add("TOP", "1", section.spaceCharGet(), "TOP", "99", holder.toString());
                        // The section is built once per local logfile, so the output holds one
                        // section per matching logfile.
                        output.append(section.build());
                    }
                }
            }
        }
    }

    @Override
    public String getContent() {
        return buildDefault();
    }

    /**
     * Builds the delete schedule preview page.
     *
     * @return Page based on default data.
     */
    public String buildDefault() {
        String methodName = "buildDefault";

        // Must run first, since it fills output and sets the time used by the page body.
        buildDeleteRows();

        page.set(context.getPageHeader(), context.getPageFooter());
        page.builtBySet(getClass(), className, methodName);

        body.set("Logfiles - Delete - Schedule - Preview", "title1", "", body.bgImage, context.sessionCache.getMenuHtml(context.threadData.getSession().getUser().accountTypeGet()));

        // Add master js to document
        addMasterScript();

        section.set("Schedule Logfile Removal Preview");
        body.add(output);

        page.add(body.build(context));
        return page.build();
    }

    public void setTime(String string) {
        time = string;
    }

    @Override
    public boolean isEnabled() {
        // The page is usable only by an admin user and only with the logfiles feature licensed.
        return (context.threadData.getSession().getUser().isAdmin() && context.config.licenseFeatures.isLogfilesLicensed());
    }

    @Override
    public boolean isVisible() {
        // The page is listed only when logfiles are licensed and the array has secondaries.
        return (context.config.licenseFeatures.isLogfilesLicensed() && array.getInstance().hasSecondaries());
    }
}
