package wc.browser.logfiles;

import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.ErrorPopup;
import unnamed.CloseButton;
import unnamed.WebApplication;

import wc.utils.array.array;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

/**
 * Result page after saving the delete schedule. It reports whether automatic daily deletion is on.
 */
public class browserDeleteScheduleSubmit extends BrowserPage {
    private static final String className = "browserDeleteScheduleSubmit";
    private String message = null;

    public browserDeleteScheduleSubmit() {
        super();
    }

    /**
     * Constructs the Page with the given WebApplication Context
     *
     * @param context the context we are under
     */
    public browserDeleteScheduleSubmit(WebApplication context) {
        super();
        super.context = context;
        initComponents();
    }

    /**
     * initializes components to default values.
     */
    private void initComponents() {
        // Pages
        page = new wfwPage();
        form = new wfwForm();

        // Selection Components
        selector = new DataLabel();

        // Body Elements
        section = new wfwSection();

        // Field Components
        fieldGroup = new CloseButton();

        // Layer
        view = new ErrorPopup();
    }

    private void buildMessage() {
        // The message reflects the stored configuration, not the submitted form, so it shows the
        // state after saving.
        if (context.config.getLogfilesDeleteSchedule()) {
            selector.configure("Your logfiles will be automatically deleted on a daily basis.");
        } else {
            selector.configure("No automatic deletion of logfiles will occur.");
        }
        message = selector.buildLabelHtml();
    }

    /**
     * Builds the delete schedule result page.
     *
     * @return Page based on default data.
     */
    @Override
    public String getContent() {
        String methodName = "build";

        buildMessage();

        page.set(context.getPageHeader(), context.getPageFooter());
        page.builtBySet(getClass(), className, methodName);
        // The popup layer serves as the page body here. Its empty last argument means no menu is
        // attached.
        view.set("Logfiles - Delete - Schedule Results ", "title1", "", view.bgImage, "");

        // Add master js to document
        addMasterScriptToPage();

        // Build the form
        form.set("Form1", form.actionNone, "POST", form.actionNone, "NONE");
        section.set("Logfiles Delete Schedule Result");
        section.add("TOP", "1%", section.spaceCharGet(), "TOP", "99%", message);
        form.add(section.build());

        // Add field group
        fieldGroup.set();
        form.add(fieldGroup.build());

        // Add break
        form.add(form.breakGet());

        // Add form to the view
        view.add(form.build());

        // Build the page
        page.add(view.build());
        return page.build();
    }

    @Override
    public boolean isEnabled() {
        // Admin users with a logfiles licence only.
        return (context.threadData.getSession().getUser().isAdmin() && context.config.licenseFeatures.isLogfilesLicensed());
    }

    @Override
    public boolean isVisible() {
        // Shown only when licensed and the array has secondary members.
        return (context.config.licenseFeatures.isLogfilesLicensed() && array.getInstance().hasSecondaries());
    }
}
