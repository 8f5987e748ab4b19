/*
 * Builds the page shown when a change did not take effect because a server in the array has a
 * problem. Screen strings live in a static PropertyTable that is shared by all instances and is
 * filled only by the first constructor that receives a context. getContent first calls
 * buildErrorMessage, which picks the message and may set usesOpenerLink from isSetupPage. That
 * flag then decides whether the section goes into a normal body, with addMasterScript, or into an
 * ErrorPopup view. If this server is in no array, the message is replaced by a plain notice.
 */
package wc.browser;

import unnamed.BrowserPage;
import unnamed.ErrorMessageLabel;
import unnamed.ErrorPopup;
import unnamed.LabelComponent;
import unnamed.PropertyTable;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

public class browserArrayError extends BrowserPage {
    private static final String logTag = "browserArrayError";
    /**
     * These are row indexes into screenStrings, 0 to 3; ARRAY_FIELD_COUNT is the row count passed
     * to applyPosition.
     */
    private static final int TITLE_INDEX = 0;
    private static final int STATUS_INDEX = 1;
    private static final int MESSAGE_INDEX = 2;
    private static final int QUICK_LINK_INDEX = 3;
    private static final int ARRAY_FIELD_COUNT = 4;
    private String errorMessage = null;
    private String lastError = null;
    /**
     * Set to true in buildErrorMessage when isSetupPage matches; getContent reads it twice to
     * choose between body and view.
     */
    private boolean usesOpenerLink = false;
    /**
     * Static, so all instances share one table; it stays null until the first constructor that
     * takes a context runs.
     */
    public static PropertyTable screenStrings = null;

    public browserArrayError() {
    }

    public browserArrayError(WebApplication context) {
        super.context = context;
        // Only the first construction fills the table; later instances reuse it as it is.
        if (screenStrings == null) {
            screenStrings = new PropertyTable();
            applyPosition(screenStrings, ARRAY_FIELD_COUNT, 0);
            initScreen();
        }
        initComponents();
        resetFields();
    }

    private void initScreen() {
        screenStrings.setPropertiesPath("webServerBrowserScreens");
        screenStrings.allocateRows(endPosition);
        screenStrings.setDefault(TITLE_INDEX, "Setup - Array");
        screenStrings.setKey(TITLE_INDEX, "setup.array.title");
        screenStrings.setDefault(STATUS_INDEX, "Array Error Message");
        screenStrings.setKey(STATUS_INDEX, "setup.array.status.title");
        screenStrings.setDefault(MESSAGE_INDEX, "Message:");
        screenStrings.setKey(MESSAGE_INDEX, "setup.array.message.label");
        screenStrings.setDefault(QUICK_LINK_INDEX, "Quick Link:");
        screenStrings.setKey(QUICK_LINK_INDEX, "login.status.quicklink.label");
        // Runs only after every row has its default and its key.
        screenStrings.fillFromProperties();
    }

    private void initComponents() {
        super.page = new wfwPage();
        super.body = new wfwBody();
        // This popup is used in place of body when usesOpenerLink is true.
        super.view = new ErrorPopup();
        super.section = new wfwSection();
        super.calendarRenderer = new LabelComponent();
        super.counter = new ErrorMessageLabel();
        super.link = new wfwLink();
    }

    private void resetFields() {
        errorMessage = null;
        lastError = null;
    }

    // True when the request came from one of the pages that are opened in a separate window.
    public final boolean isSetupPage() {
        // Each check looks for a fixed path anywhere in the request URI, using contains, and the
        // !found guards skip the remaining checks after the first match. For example, a path
        // ending in /setup/downloadsettings/adv.html matches the third check, and the other eleven
        // are not evaluated.
        boolean found = false;
        if (!found) found |= super.context.threadData.requestGet().getUriPath().contains("/setup/activedirectory/index.html");
        if (!found) found |= super.context.threadData.requestGet().getUriPath().contains("/setup/downloadsettings/index.html");
        if (!found) found |= super.context.threadData.requestGet().getUriPath().contains("/setup/downloadsettings/adv.html");
        if (!found)
            found |= super.context.threadData.requestGet().getUriPath().contains("/advancedsettings/filtersettings/blockwebcategories/index.html");
        if (!found)
            found |= super.context.threadData.requestGet().getUriPath().contains("/advancedsettings/filtersettings/blockwebcontent/index.html");
        if (!found)
            found |= super.context.threadData.requestGet().getUriPath().contains("/advancedsettings/groupsandids/import/activedirectory/manualactivate/index.html");
        if (!found) found |= super.context.threadData.requestGet().getUriPath().contains("/common/single/gai/groups/Add/index.html");
        if (!found) found |= super.context.threadData.requestGet().getUriPath().contains("/common/single/gai/groups/Delete/index.html");
        if (!found) found |= super.context.threadData.requestGet().getUriPath().contains("/common/single/gai/groups/Move/index.html");
        if (!found) found |= super.context.threadData.requestGet().getUriPath().contains("/common/single/gai/groups/Properties/index.html");
        if (!found)
            found |= super.context.threadData.requestGet().getUriPath().contains("/administration/accessaccounts/create/index.html");
        if (!found)
            found |= super.context.threadData.requestGet().getUriPath().contains("/administration/accessaccounts/modify/index.html");
        if (!found)
            found |= super.context.threadData.requestGet().getUriPath().contains("/administration/accessaccounts/delete/index.html");
        if (!found)
            found |= super.context.threadData.requestGet().getUriPath().contains("/administration/urllist/download/manual/index.html");
        return found;
    }

    private void buildErrorMessage() {
        if (isSetupPage()) {
            // The link replaces the location of window.opener.parent, not of this window. The flag
            // set here makes getContent use the popup view.
            counter.configure("Your changes did not take effect. There is a problem with at least one server in your array. Please <a href=\"#\" class=\"bodylink1\" onclick=\"window.opener.parent.document.location.replace( '/setup/array/index.html' );\">click here</a> to find out which server(s) requires attention.");
            usesOpenerLink = true;
        } else {
            // On other pages a plain href navigates the current window to the array page.
            counter.configure("Your changes did not take effect. There is a problem with at least one server in your array. Please <a href=\"/setup/array/index.html\">click here</a> to find out which server(s) requires attention.");
        }
        errorMessage = counter.buildLabelHtml();
        // A server in no array has no array server with a problem (the page is also asked for
        // directly, /setup/array/status).
        if (wc.utils.array.array.getInstance().isSolitary()) {
            // This replaces the HTML built above, but usesOpenerLink keeps whatever value the
            // branch above gave it.
            errorMessage = "This server is not in an array.";
        }
    }

    @Override
    public String getContent() {
        String method = "build";
        // Must run before the layout choice below, because it sets usesOpenerLink and
        // errorMessage.
        this.buildErrorMessage();
        super.page.set(super.context.getProductName(), super.context.getProductType());
        super.page.builtBySet(this.getClass(), "browserArrayError", method);
        if (!usesOpenerLink) {
            // In the normal layout, body gets the title and the menu HTML for the session
            // account's type, followed by the master script.
            super.body.set(this.screenStrings.getValue(TITLE_INDEX), "title1", WebMenuBuilder.toLinkPath(WebMenuBuilder.titleLink), super.body.bgImage, WebApplication.sessionCache.getMenuHtml(super.context.threadData.sessionGet().accountGet().accountTypeGet()));
            addMasterScript();
        } else {
            super.view.set(this.screenStrings.getValue(TITLE_INDEX), "title1", WebMenuBuilder.toLinkPath(WebMenuBuilder.titleLink), super.body.bgImage, WebApplication.sessionCache.getMenuHtml(super.context.threadData.sessionGet().accountGet().accountTypeGet()));
        }
        super.section.set(screenStrings.getValue(STATUS_INDEX));
        // The message built earlier becomes the section's content, followed by two spacer rows.
        super.section.add("TOP", "1", super.section.spaceCharGet(), "TOP", "99", errorMessage);
        super.section.addSpacer();
        super.section.addSpacer();
        // The same flag picks the container that wraps the finished section, so body and view are
        // never both added to the page.
        if (!usesOpenerLink) {
            super.body.add(super.section.build());
            super.page.add(super.body.build(super.context));
        } else {
            super.view.add(super.section.build());
            super.page.add(super.view.build(super.context));
        }
        return super.page.build();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
