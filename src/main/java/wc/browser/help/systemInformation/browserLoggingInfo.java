package wc.browser.help.systemInformation;

import unnamed.DateFormatter2;
import unnamed.BrowserPage;
import unnamed.CloseButton;
import unnamed.DataLabel;
import unnamed.ErrorMessageLabel;
import unnamed.OkMessageLabel;
import unnamed.WarningMessageLabel;
import unnamed.WebApplication;

import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

/**
 * Shows the logging counters for the current mode. The page reloads itself every 5 seconds.
 */
public class browserLoggingInfo extends BrowserPage {
    private static final String CLASS_NAME = "browserLoggingInfo";
    /**
     * Never cleared, so each getContent call on the same instance appends another copy of the
     * stats.
     */
    private StringBuffer content = new StringBuffer();
    public browserLoggingInfo() {
    }
    public browserLoggingInfo(WebApplication context) {
        super.context = context;
        initComponents();
     }
    private void initComponents() {
        page = new wfwPage();
        body = new wfwBody();
        form = new wfwForm();
        section = new wfwSection();
        hidden = new wfwHidden();
        selector = new DataLabel();
        dateField = new OkMessageLabel();
        timeField = new WarningMessageLabel();
        counter = new ErrorMessageLabel();
        fieldGroup = new CloseButton();
    }
    private void buildStats() {
        section.set("Logging Stats");
        // Exactly one branch runs: the remote counter in remote mode, otherwise the local web and
        // protocol counters.
        if (context.config.licenseFeatures.isRemoteMode()) {
            selector.configure(DateFormatter2.longToString("ERROR",logging.getInstance().totalRemoteWebGet()));
            section.add("Remote Web:",selector.buildLabelHtml());
        }
        if (!context.config.licenseFeatures.isRemoteMode()) {
            selector.configure(DateFormatter2.longToString("ERROR",logging.getInstance().totalLocalWebGet()));
            section.add("Local Web:",selector.buildLabelHtml());
            selector.configure(DateFormatter2.longToString("ERROR",logging.getInstance().totalLocalProtocolGet()));
            section.add("Local Protocol:",selector.buildLabelHtml());
        }
        content.append(section.build());
    }
    @Override
    public String getContent() {
        buildStats();
        page.set(context.getProductName(),context.getProductType());
        page.builtBySet(getClass(),CLASS_NAME,"build");
        body.set("Help - System Information - Logging Info","title1","",view.bgImage,context.sessionCache.getMenuHtml(0));
        addMasterScript();
        // Reload this page every 5 seconds
        body.add("<meta http-equiv=\"refresh\" content=\"5; url=/help/systeminformation/logginginfo/index.html\">");
        section.set("Information");
        section.add("TOP","1",section.spaceCharGet(),"TOP","99",content.toString());
        body.add(section.build());
        page.add(body.build(context));
        return page.build();
    }   
    @Override
    public boolean isEnabled() {
             return true;
    }
}
