/*
 * Renders and handles the admin page that schedules daily removal of imported data: an on/off
 * radio, an hour and am/pm choice, and a maximum data age. initialize runs first. Unless the
 * request is a preview, it turns the submitted 12-hour time into a 0–23 hour, stores it in
 * thread.config with the age constraint, and logs a summary. getContent then returns one of three
 * things: the preview page, the submit page for a POST, or the form from buildPage. buildPage
 * relies on buildScheduleForm filling the instance HTML fields, which turn the stored hour back
 * into hour and am/pm defaults.
 */
package wc.browser.logfiles.dataManager.importData;

import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.CategoryConstants;
import unnamed.DataLabel;
import unnamed.OkMessageLabel;
import unnamed.WarningMessageLabel;
import unnamed.DateFormatter2;
import unnamed.DateUtil;
import unnamed.HelpPageLoader;
import unnamed.LabelComponent;
import unnamed.BrowseButton;
import unnamed.StringUtil;
import unnamed.SubmitButton;
import unnamed.WebMenuBuilder;

import wc.utils.array.array;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwButton;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

public class browserImportDeleteSchedule extends BrowserPage {

    /**
     * Used as the module tag in error logs and as the builder name passed to page.builtBySet.
     */
    private static final String moduleName = "browserImportDeleteSchedule";
    /**
     * Holds the disabled help page text, set only when importing is off and the help page bytes
     * are found; otherwise it stays null.
     */
    private String disabledPage = null;
    /**
     * Built by buildScheduleForm and placed in the section by buildPage; when importing is off it
     * is never assigned.
     */
    private String dayRadioHtml = null;
    /**
     * Holds a one-row table with the hour pulldown and the am/pm pulldown side by side, built in
     * that order.
     */
    private StringBuffer hourSelectHtml = null;
    private String ageSelectHtml = null;
    /**
     * Set by initialize and read by getContent, so initialize must run before getContent for a
     * preview to be detected.
     */
    private boolean previewMode = false;
    /**
     * The same application object is also stored as the inherited context; every config, request
     * and session lookup goes through it.
     */
    private WebApplication thread = null;

    /**
     * Leaves thread null and creates no components, so only the constructor that takes a
     * WebApplication yields a page that can be built.
     */
    public browserImportDeleteSchedule() {
    }

    public browserImportDeleteSchedule(WebApplication thread) {
        super.context = this.thread = thread;
        createComponents();
    }

    /**
     * Assigns fresh widget instances to the inherited component fields that buildScheduleForm and
     * buildPage fill and render.
     */
    private void createComponents() {
        page = new wfwPage();
        body = new wfwBody();
        form = new wfwForm();
        section = new wfwSection();
        calendarRenderer = new LabelComponent();
        selector = new DataLabel();
        dateField = new OkMessageLabel();
        timeField = new WarningMessageLabel();
        radio = new wfwRadio();
        elementBase = new SubmitButton();
        hidden = new wfwHidden();
        pulldown = new wfwPulldown();
        link = new wfwLink();
        linkBuilder = new BrowseButton();
        button = new wfwButton();
        textEntry = new wfwTextEntry();
    }

    @Override
    public void initialize() {
        try {
            // The Preview button in buildPage has the name and value "Preview", so a click on it
            // arrives here and skips every config change.
            if (thread.cgiData.getParameter("Preview").equals("Preview")) {
                // Just viewing the page , not updating the deletion information
                previewMode = true;
            } else {
                previewMode = false;
                // Choosing the disable option stores -1 and "NOT SET", which buildScheduleForm
                // reads back as Disable, hour 12, am and a 3-M age.
                if (thread.cgiData.getDefaultEmail().toLowerCase().equals(CategoryConstants.getDisableLabel().toLowerCase())) {
                    thread.config.setImportDataDeleteTime("-1");
                    thread.config.setImportDataDeleteConstraint("NOT SET");
                } else {
                    String reportHoursString = thread.cgiData.getReportsDir();
                    String amPmString = thread.cgiData.getPrClientDir();
                    // Converts the 12-hour choice to a 0–23 hour: 12 am becomes 0, 12 pm stays 12,
                    // and every other pm hour gets 12 added.
                    int reportHours = DateFormatter2.parseInt(-1, reportHoursString);
                    if (reportHours == 12) {
                        if (amPmString.equals(DateUtil.amLabel)) {
                            thread.config.setImportDataDeleteTime("0");
                        } else {
                            thread.config.setImportDataDeleteTime("12");
                        }
                    } else {
                        if (amPmString.equals(DateUtil.amLabel)) {
                            // A morning hour other than 12 is stored as the raw submitted string,
                            // so "7" with am is stored as "7".
                            thread.config.setImportDataDeleteTime(reportHoursString);
                        } else {
                            // An afternoon hour is stored as reportHours plus 12, so 3 with pm is
                            // stored as "15".
                            thread.config.setImportDataDeleteTime(DateFormatter2.intToString("-1", reportHours + 12));
                        }
                    }
                    // The age choice is stored as the pulldown key itself, such as "2-W", which
                    // buildScheduleForm later uses to preselect the age.
                    thread.config.setImportDataDeleteConstraint(thread.cgiData.getProductKeyed());
                    // Builds a log line only; none of this text is stored in config.
                    StringBuffer tmp_buf = new StringBuffer();
                    tmp_buf.append("deletion of Import Data is scheduled for every day at ");
                    tmp_buf.append(thread.config.getImportDataDeleteTime());
                    tmp_buf.append(" hrs");
                    tmp_buf.append(" and will remove data older than ");
                    // This is where the 3-M passed by the form turns into
                    // an actual time interval as well as pluralized
                    int i_deleteOlderQty = DateFormatter2.parseInt(0, StringUtil.getTokenIndex(thread.config.getImportDataDeleteConstraint(), "-", 1));
                    String str_deleteOlderUnit = StringUtil.getTokenIndex(thread.config.getImportDataDeleteConstraint(), "-", 2);
                    // Maps the unit letter to a word; a letter outside H, D, W, M and Y is left as
                    // it is in the message.
                    if (str_deleteOlderUnit.equals("H")) {
                        str_deleteOlderUnit = "Hour";
                    } else if (str_deleteOlderUnit.equals("D")) {
                        str_deleteOlderUnit = "Day";
                    } else if (str_deleteOlderUnit.equals("W")) {
                        str_deleteOlderUnit = "Week";
                    } else if (str_deleteOlderUnit.equals("M")) {
                        str_deleteOlderUnit = "Month";
                    } else if (str_deleteOlderUnit.equals("Y")) {
                        str_deleteOlderUnit = "Year";
                    }
                    String str_deleteOlderPluralS = "";
                    // Plural only above one: "1-W" reads "1 Week" and "2-W" reads "2 Weeks".
                    if (i_deleteOlderQty > 1) {
                        str_deleteOlderPluralS = "s";
                    }
                    tmp_buf.append(i_deleteOlderQty).append(" ").append(str_deleteOlderUnit).append(str_deleteOlderPluralS);
                    loggingEvent.system(tmp_buf.toString());
                }

                // Checked after the config values are already set, so a session manager that is
                // not ready is logged but nothing is rolled back.
                if (!thread.sessionManager.isReady() && logging.getInstance().perrReady()) {
                    logging.getInstance().perr(moduleName, "putData", "ERROR: Could not store import data status information");
                }
            }
        } catch (Exception e) {
            // Any exception is logged here and not rethrown; previewMode keeps its last value,
            // false on a fresh page, so getContent falls through to the POST or build path.
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(moduleName, "putData", "ERROR:import data status was not set or reset properly");
            }
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(moduleName, "putData", e);
            }
        }
    }

    /**
     * Must run before buildPage assembles the section, since it produces the radio, hour and age
     * markup that buildPage reads from the fields.
     */
    private void buildScheduleForm() {
        if (!thread.config.isImportingData()) {
            // Display the disabled screen
            byte discontentBytes[] = HelpPageLoader.getInstance().getPageBytes("/help/logfiles/datamanager/importdata/disabled.html");
            // When the help page cannot be loaded, disabledPage stays null and buildPage passes
            // that null to the selector.
            if (discontentBytes != null) {
                disabledPage = new String(discontentBytes);
            }
        } else {
            // Scheduler enable / disable radio buttons
            radio.set(thread.cgiData.getAutoStart());
            // Each thresholding option is added as both value and label of the scheduler radio.
            String[] dayLabels = CategoryConstants.getThresholdingOptions();
            for (int x = 0; x < dayLabels.length; x++) {
                radio.add(dayLabels[x], dayLabels[x]);
            }
            // Set the default
            if (thread.config.getImportDataDeleteTime() > -1) {
                if (thread.config.isImportingData()) {
                    radio.defaultSelectionSet(CategoryConstants.getEnableLabel());
                } else {
                    radio.defaultSelectionSet(CategoryConstants.getDisableLabel());
                }
            } else {
                radio.defaultSelectionSet(CategoryConstants.getDisableLabel());
            }

            if (!thread.config.isImportingData()) {
                dayRadioHtml = radio.build(2);
            } else {
                dayRadioHtml = radio.build();
            }



            // Hour pulldown list
            hourSelectHtml = new StringBuffer();
            pulldown.set("Hour:", "form1");
            String[] hourLabels = DateUtil.hourLabels;
            for (int x = 0; x < hourLabels.length; x++) {
                pulldown.add(hourLabels[x], hourLabels[x]);
            }
            // Turns the stored 0–23 hour back into a 12-hour label: 1–12 show as they are, unset
            // shows 12, and any other hour shows its distance from 12, so 0 shows 12 and 17 shows
            // 5.
            if (thread.config.getImportDataDeleteTime() >= 1 && thread.config.getImportDataDeleteTime() <= 12) {
                pulldown.defaultSelectionSet(DateFormatter2.intToString("12", thread.config.getImportDataDeleteTime()));
            } else if (thread.config.getImportDataDeleteTime() < 0) {
                pulldown.defaultSelectionSet("12");
            } else {
                pulldown.defaultSelectionSet(DateFormatter2.intToString("12", Math.abs(thread.config.getImportDataDeleteTime() - 12)));
            }

            // Put the time onto its own row
            hourSelectHtml.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=30%>");
            hourSelectHtml.append("<TR>");
            hourSelectHtml.append("<TD ALIGN=LEFT>");
            if (!thread.config.isImportingData()) {
                hourSelectHtml.append(pulldown.build(2));
            } else {
                hourSelectHtml.append(pulldown.build());
            }
            hourSelectHtml.append("</TD>");

            // am / pm pulldown
            pulldown.set(thread.cgiData.getPrHelpDir(), "form1");
            String[] amPmLabels = DateUtil.amPmLabels;
            for (int x = 0; x < amPmLabels.length; x++) {
                pulldown.add(amPmLabels[x], amPmLabels[x]);
            }
            // Set the default
            if (thread.config.getImportDataDeleteTime() >= 0 && thread.config.getImportDataDeleteTime() <= 11) {
                // Hours 0 to 11 are am time
                pulldown.defaultSelectionSet(DateUtil.amLabel);
            } else if (thread.config.getImportDataDeleteTime() < 0) {
                // Not set, default to am
                pulldown.defaultSelectionSet(DateUtil.amLabel);
            } else {
                // 12 and above is pm time
                pulldown.defaultSelectionSet(DateUtil.pmLabel);
            }

            // Put settings on single row
            hourSelectHtml.append("<TD ALIGN=LEFT>");
            if (!thread.config.isImportingData()) {
                hourSelectHtml.append(pulldown.build(2));
            } else {
                hourSelectHtml.append(pulldown.build());
            }
            hourSelectHtml.append("</TD>");
            hourSelectHtml.append("</TR>");
            hourSelectHtml.append("</TABLE>");

            // Data age pulldown menu
            pulldown.set(thread.cgiData.getLastUpdateStamp(), "form1");
            pulldown.add("24-H", "24 Hours");
            pulldown.add("3-D", "3 Days");
            pulldown.add("1-W", "1 Week");
            pulldown.add("2-W", "2 Weeks");
            pulldown.add("1-M", "1 Month");
            pulldown.add("2-M", "2 Months");
            pulldown.add("3-M", "3 Months");
            pulldown.add("6-M", "6 Months");
            pulldown.add("1-Y", "1 Year");
            // Set the default value
            if (thread.config.getImportDataDeleteConstraint() == null) {
                pulldown.defaultSelectionSet("3-M");
            } else if (thread.config.getImportDataDeleteConstraint().equals("NOT SET")) {
                pulldown.defaultSelectionSet("3-M");
            } else {
                pulldown.defaultSelectionSet(thread.config.getImportDataDeleteConstraint());
            }
            // Kept for the "Delete data older than" row that buildPage adds.
            ageSelectHtml = pulldown.build();
            section.add("Delete Files Older Than: ", pulldown.build());
        }
    }

    /**
     * Picks the output in order: preview first, then a POST to the submit page, and only otherwise
     * the form.
     */
    @Override
    public String getContent() {
        String content = null;
        if (previewMode) {
            browserImportDeleteSchedulePreview preview = new browserImportDeleteSchedulePreview(thread);
            // Passes the age key chosen in the form, such as "6-M", to the preview page as its
            // time period.
            preview.setTimePeriod(thread.cgiData.getParameter(thread.cgiData.getLastUpdateStamp()));
            content = preview.getContent();
        } else if (thread.threadData.getRequest().isPost()) {
            content = new browserImportDeleteScheduleSubmit(thread).getContent();
        } else {
            content = buildPage();
        }
        return content;        
    }


    /**
     * Builds the schedule fragments first, then wraps them in section, form, body and page, in
     * that order.
     */
    public String buildPage() {
        String caller = "buildDefault";

        // Component, section, element build
        buildScheduleForm();

        // Page
        page.set(thread.getProductName(), thread.getProductType());
        page.builtBySet(this.getClass(), moduleName, caller);

        // Body
        body.set("Logfiles - Data Manager - Import Data - Delete - Schedule", "title1", "", body.bgImage, thread.menuBuilder.getMenuHtml(thread.threadData.getSession().getAccount().accountTypeGet()));

        // Javascript
        addMasterScript();

        // Form
        form.set("Form1",
                form.actionNone,
                "POST",
                form.actionNone,
                "NONE");

        // Three hidden fields carry the menu location keys under the ROW_L1 to ROW_L3 parameter
        // names with the posted form.
        hidden.set(thread.cgiData.getParameterKey(thread.cgiData.ROW_L1),
            WebMenuBuilder.uncompressLocationKey);
        form.add(hidden.build());
        hidden.set(thread.cgiData.getParameterKey(thread.cgiData.ROW_L2),
            WebMenuBuilder.importDeleteScheduleTimeKey);
        form.add(hidden.build());
        hidden.set(thread.cgiData.getParameterKey(thread.cgiData.ROW_L3),
            WebMenuBuilder.importingDashboardBulkKey);
        form.add(hidden.build());

        // Header
        section.set("Schedule Data Removal");

        // When importing is off, the form shows only the disabled help text and has no scheduler,
        // hour, age, Preview or submit controls.
        if (!thread.config.isImportingData()) {
            // Display the disabled screen
            selector.configure(disabledPage);
            section.add("TOP", "1", section.spaceCharGet(), "TOP", "99", selector.buildLabelHtml());
            form.add(section.build());
        } else {
            // Add the is schedule active or not selector
            section.add("Scheduler", dayRadioHtml);
            // Settings
            section.add("Hour:", hourSelectHtml.toString());
            section.add("Delete data older than: ", ageSelectHtml);
            
            if (thread.config.isImportingData()) {
                // Preview the settings
                button.set("Preview", "Preview", "buttonM", "Submit");
                button.onclickSet(button.onclickPopupGet());
                section.add("Preview These Settings:", button.build(thread.getState()));
            }           

            form.add(section.build());
        }

        // Spacer rows
        form.add(form.breakGet());
        form.add(form.breakGet());
        form.add(form.breakGet());
        form.add(form.breakGet());
        if (thread.config.isImportingData()) {
            // Submit button
            elementBase.configure(true,
            elementBase.onclickPopupGet() + " setTimeout ( 'document.location.reload ( true )', 1000 );",                
            elementBase.onclickCheckdataGet());
            form.add(elementBase.build(thread.getState()));
        }
        form.add(form.breakGet());

        body.add(form.build());

        page.add(body.build(thread));

        return page.build();
    }

    @Override
    public boolean isEnabled() {
        // Enabled only for admin accounts, and only when the license feature check returns true.
        return (thread.threadData.getSession().getAccount().isAdmin() && 
                thread.config.licenseFeatures.isAllowed());
    }
    
    // Only show when not limited and there is a secondary
    @Override
    public boolean isVisible() {
        // Shown only when the license is not limited and the array instance reports at least one
        // secondary.
        return (!thread.config.licenseFeatures.isLimited() && array.getInstance().hasSecondaries());
    }

}
