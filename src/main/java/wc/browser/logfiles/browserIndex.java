/*
 * Renders the logfiles landing page: a titled section of links to the setup, revalidate, viewer
 * and advanced viewer pages, each with a one-line description. The titles, labels and descriptions
 * come from a static message table shared by every instance, loaded from the
 * webServerBrowserScreens properties on first construction with a context. getContent calls
 * buildContent to fill the output buffer and then wraps it in the page header, the menu body and
 * the footer.
 */
package wc.browser.logfiles;

import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.PropertyTable;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwLinkNewWindow;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

public class browserIndex extends BrowserPage {
    private static final String className = "browserIndex";
    /**
     * Row indexes into the messages table; each link has a label row and a description row, and
     * maxIds is the total row count.
     */
    private static final int titleId = 0;
    private static final int selectTitleId = 1;
    private static final int setupLabelId = 2;
    private static final int setupDataId = 3;
    private static final int revalidateLabelId = 4;
    private static final int revalidateDataId = 5;
    private static final int viewerLabelId = 6;
    private static final int viewerDataId = 7;
    private static final int maxIds = 8;
    private StringBuffer output = null;
    /**
     * Static and shared, so only the first instance that gets a context fills it.
     */
    public static PropertyTable messages = null;

    public browserIndex() {
        super();
    }

    public browserIndex(WebApplication context) {
        super();
        super.context = context;
        // Later instances reuse the table already loaded and skip the property reads.
        if (messages == null) {
            // messages table allocations
            messages = new PropertyTable();
            applyPosition(messages, maxIds, titleId);
            loadMessages();
        }
        initComponents();
    }

    /**
     * Loads the messages from the property file
     */
    private void loadMessages() {
        // Each row gets a fallback text and a property key first, and fillFromProperties runs last
        // so every key is registered before the values are read.
        messages.setPropertiesPath("webServerBrowserScreens");
        messages.allocateRows(endPosition);
        messages.setDefault(titleId, "Logfiles");
        messages.setKey(titleId, "logfiles.title");
        messages.setDefault(selectTitleId, "Select Logfile Option");
        messages.setKey(selectTitleId, "logfiles.links.title");
        messages.setDefault(setupLabelId, "Setup");
        messages.setKey(setupLabelId, "logfiles.links.setup.label");
        messages.setDefault(setupDataId, "Configure or modify logfile settings.");
        messages.setKey(setupDataId, "logfiles.links.setup.data");
        messages.setDefault(revalidateLabelId, "Revalidate");
        messages.setKey(revalidateLabelId, "logfiles.links.revalidate.label");
        messages.setDefault(revalidateDataId, "Revalidate invalid logs (if any).");
        messages.setKey(revalidateDataId, "logfiles.links.revalidate.data");
        messages.setDefault(viewerLabelId, "Viewer");
        messages.setKey(viewerLabelId, "logfiles.links.viewer.label");
        messages.setDefault(viewerDataId, "View configured logfiles.");
        messages.setKey(viewerDataId, "logfiles.links.viewer.data");
        messages.fillFromProperties();
    }

    /**
     * initializes components to default values.
     */
    private void initComponents() {
        // Pages
        super.page = new wfwPage();
        super.body = new wfwBody();

        // Body Components
        link = new wfwLink();
        linkNewWindow = new wfwLinkNewWindow();
        section = new wfwSection();

        // Selection Components
        super.selector = new DataLabel();
    }

    /**
     * Rebuilt on each call, so the output reflects the current message values.
     */
    private void buildContent() {
        output = new StringBuffer();

        section.set(messages.getValue(selectTitleId));

        linkNewWindow.set(messages.getValue(setupLabelId) ,WebMenuBuilder.toLinkPath("/logfiles/setup/index.html"));
        // The selector label is reused for every row, so it is reconfigured before each
        // buildLabelHtml to pair each description with its link.
        selector.configure(messages.getValue(setupDataId));
        section.add(linkNewWindow.build() , selector.buildLabelHtml());

        // Revalidate opens in the same window, unlike the setup and viewer links.
        link.set(messages.getValue(revalidateLabelId) ,WebMenuBuilder.toLinkPath("/logfiles/revalidate/index.html"));
        selector.configure(messages.getValue(revalidateDataId));
        section.add(link.build() , selector.buildLabelHtml());

        linkNewWindow.set(messages.getValue(viewerLabelId) ,WebMenuBuilder.toLinkPath("/logfiles/viewer/index.html"));
        selector.configure(messages.getValue(viewerDataId));
        section.add(linkNewWindow.build() , selector.buildLabelHtml());

        // separate the advanced viewer link
        section.addSpacer();

        // The advanced viewer label and description are fixed text, not rows of the messages
        // table.
        linkNewWindow.set("Advanced logfile viewer",WebMenuBuilder.toLinkPath("/logfiles/viewer/adv.html"));
        selector.configure("Advanced viewer.");
        section.add(linkNewWindow.build() , selector.buildLabelHtml());

        output.append(section.build());
    }

    /**
     * Builds the logfiles index page.
     *
     * @return Page based on default data.
     */
    @Override
    public String getContent() {
        // Recorded as the builder name for the page.
        String methodName = "build";

        buildContent();

        page.set(context.getPageHeader(), context.getPageFooter());
        page.builtBySet(getClass(), className, methodName);
        body.set(messages.getValue(titleId), "title1", "", body.bgImage, context.sessionCache.getMenuHtml(context.threadData.getSession().getUser().accountTypeGet()));

        // Add master js to document
        addMasterScript();

        // The output buffer must already hold the section, so buildContent runs before this.
        body.add(output.toString());

        page.add(body.build(context));
        return page.build();
    }

    @Override
    public boolean isEnabled() {
        // Only an admin can open this page, with no license check.
        return context.threadData.getSession().getUser().isAdmin();
    }
}
