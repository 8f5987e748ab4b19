/*
 * Renders the administration client page: one section holding a download link with a one-line
 * description, wrapped in the product page frame with the menu for the signed-in user's account
 * type. The owner constructor stores the owner as context and creates the widgets. getContent
 * rebuilds the section into buffer on every call, then adds it to the body and builds the page.
 * isEnabled shows the page only to admin users, and only when the license reports the client
 * feature as enabled.
 */
package wc.browser.administration.client;

import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DataLabel;
import unnamed.PropertyTable;

import wc.cf.server.cfsCfgMaster;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

public class browserIndex extends BrowserPage {
    /** Widgets this page keeps under its own names. */
    private DataLabel text = null;

    private static final String TAG = "browserIndex";
    private StringBuffer buffer = null;
    /**
     * Static and shared by every instance; the owner constructor creates it only while it is still
     * null.
     */
    public static PropertyTable screens = null;

    /**
     * Sets no context and creates no widgets, and getContent relies on both.
     */
    public browserIndex() {
        super();
        return;
    }

    public browserIndex(WebApplication owner) {
        super();
        ((BrowserPage) this).context = owner;
        if (screens == null) {
            screens = new PropertyTable();
        }
        initComponents();
        return;
    }

    private void resetScreens() {
        screens.fillFromProperties();
        return;
    }

    /**
     * Gives this instance fresh frame, body, link, section and label widgets, which buildContent
     * and getContent reuse on every request.
     */
    private void initComponents() {
        ((BrowserPage) this).page = new wfwPage();
        body = new wfwBody();
        link = new wfwLink();
        section = new wfwSection();
        text = new DataLabel();
        return;
    }

    /**
     * A new buffer on each call keeps repeated renders from piling up sections; the link and label
     * are turned into HTML before the section takes them.
     */
    private void buildContent() {
        buffer = new StringBuffer();

        section.set("CyBlock Client");
        link.set("Download and Install", "http://downloads.vendor.example/release/cyblock/win/client/cyblockclient.msi");
        text.configure("Software to install on all pc's for username resolution.");
        section.add(link.build(), text.buildLabelHtml());
        section.addSpacer();
        buffer.append(section.build());
        return;
    }

    @Override
    public String getContent() {
        String methodName = "build";
        String title = "Administration - Client";
        // Must run before body.add below, which reads the buffer this call fills.
        buildContent();
        ((BrowserPage) this).page.set(((BrowserPage) this).context.getProductName(), ((BrowserPage) this).context.getProductType());
        ((BrowserPage) this).page.builtBySet(this.getClass(), TAG, methodName);
        body.set(title, "title1", "", wfwBody.bgImage, WebApplication.eventDispatcher.menuForAccountType(((BrowserPage) this).context.threadData.getSession().getUser().accountTypeGet()));
        addMasterScript();
        body.add(buffer.toString());
        ((BrowserPage) this).page.add(body.build(((BrowserPage) this).context));
        return (((BrowserPage) this).page.build());
    }

    @Override
    public boolean isEnabled() {
        // Both checks must pass; a non-admin user or an unlicensed client feature gives false.
        if (((BrowserPage) this).context.threadData.getSession().getUser().isAdmin() == true) {
            if (cfsCfgMaster.licenseFeatures.isClientEnabled() == true) {
                return (true);
            }
        }

        return (false);
    }
}
