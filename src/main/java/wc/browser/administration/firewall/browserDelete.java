/*
 * Lists firewall rules for deletion and applies the choice. A GET renders both lists as radio
 * options named rules, whose values are positions in the network system's virtual rule list. A
 * POST renders a results view showing status. initialize removes the chosen entry, saves the
 * configuration, restarts the network and stores the outcome as label HTML in status, which
 * buildResults shows. Rules go into the forwarding list or the NAT list according to bits 8 and 4
 * of their type.
 */
package wc.browser.administration.firewall;

import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DataLabel;
import unnamed.ErrorMessageLabel;
import unnamed.ErrorPopup;
import unnamed.DateFormatter2;
import unnamed.NatRule;
import unnamed.NetworkManager;
import unnamed.PropertyTable;
import unnamed.CloseButton;
import unnamed.SubmitButton;
import unnamed.OkMessageLabel;
import unnamed.WebMenuBuilder;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;

public class browserDelete extends BrowserPage {
    /** Widgets this page keeps under its own names. */
    private DataLabel text = null;

    private static final String TAG = "browserDelete";
    private static final int TITLE = 0;
    private static final int FORWARD_LABEL = 1;
    private static final int NAT_LABEL = 2;
    private static final int FORWARD_EMPTY = 3;
    private static final int NAT_EMPTY = 4;
    /**
     * One past the highest screens index, 4.
     */
    private static final int MAX_INDEX = 5;
    private StringBuffer buffer = null;
    /**
     * Label HTML for the restart outcome. Only initialize sets it and buildResults reads it, so it
     * is null until initialize has run on this instance.
     */
    private String status = null;
    public static PropertyTable screens = null;

    public browserDelete() {
        super();
        return;
    }

    public browserDelete(WebApplication owner) {
        super();
        ((BrowserPage) this).context = owner;
        if (screens == null) {
            screens = new PropertyTable();
            applyPosition(screens, MAX_INDEX, TITLE);
            loadScreens();
        }
        initComponents();

        return;
    }

    private void loadScreens() {
        screens.setPropertiesPath("webServerBrowserScreens");
        screens.setPropertiesPath(endPosition);

        screens.setDefault(TITLE, "Administration - Firewall - Delete");
        screens.setKey(TITLE, "administration.firewall.delete.title");

        screens.setDefault(FORWARD_LABEL, "Forwarding Rules");
        screens.setKey(FORWARD_LABEL, "administration.firewall.create.forward.label");

        screens.setDefault(NAT_LABEL, "Network Address Translation(NAT) Rules");
        screens.setKey(NAT_LABEL, "administration.firewall.create.translate.label");

        screens.setDefault(FORWARD_EMPTY, "No Forwarding Rules currently configured.");
        screens.setKey(FORWARD_EMPTY, "administration.firewall.forward.empty");

        screens.setDefault(NAT_EMPTY, "No NAT Rules currently configured.");
        screens.setKey(NAT_EMPTY, "administration.firewall.translate.empty");

        screens.fillFromProperties();

        return;
    }

    /**
     * Besides the shared widgets, puts an ok label, an error label and a close button into the
     * inherited fields dateField, counter and fieldGroup; initialize and buildResults use them
     * under those names.
     */
    private void initComponents() {
        ((BrowserPage) this).page = new wfwPage();
        ((BrowserPage) this).body = new wfwBody();
        ((BrowserPage) this).view = new ErrorPopup();
        link = new wfwLink();
        section = new wfwSection();
        text = new DataLabel();
        radio = new wfwRadio();
        elementBase = new SubmitButton();
        ((BrowserPage) this).form = new wfwForm();

        dateField = new OkMessageLabel();
        counter = new ErrorMessageLabel();
        fieldGroup = new CloseButton();

        return;
    }

    private void emptyStep() {

    }

    @Override
    public void initialize() {
        // The value is the radio value from buildRuleLists, a position in the virtual list;
        // "EMPTY" skips the removal.
        String rule = ((BrowserPage) this).context.cgiParser.getParameter(
                "rules");
        int field = 0;

        if (rule.equals("EMPTY") == false) {
            // The range check below accepts only 0 through size-1. With three rules, "2" removes
            // the third rule, while "3" or "-1" removes nothing.
            field = DateFormatter2.parseInt(-1, rule);
            if (logging.getInstance().pdebugReady() == true) {
                logging.getInstance().pdebug(TAG, "putData", "Size of List->" +
                        NetworkManager.getInstance().getNetworkSystem().virtualGet().size());
            }
            if ((field > -1) && (field < NetworkManager.getInstance().getNetworkSystem().
                    virtualGet().size())) {
                if (logging.getInstance().pdebugReady() == true) {
                    logging.getInstance().pdebug(TAG, "putData", "Deleting Entry->" + field);
                }

                // Removing by position shifts every later rule down one place, so positions shown
                // on an earlier page stop matching after this call.
                NetworkManager.getInstance().getNetworkSystem().virtualGet().remove(
                        field);
            }
            if (logging.getInstance().pdebugReady() == true) {
                logging.getInstance().pdebug(TAG, "putData", "Size of List->" +
                        NetworkManager.getInstance().getNetworkSystem().
                                virtualGet().size());
            }
        }
        // Runs whether or not a rule was removed, even when "EMPTY" was sent, so every call saves
        // and restarts the network.
        NetworkManager.getInstance().saveConfiguration();

        // A false return selects the error label and true selects the success label; either way
        // status ends up holding ready HTML.
        if (NetworkManager.getInstance().restartNetwork() == false) {
            if (logging.getInstance().perrReady() == true) {
                logging.getInstance().perr(TAG, "putData", "Unable to restart the network system");
            }
            counter.configure("Error restarting the network");
            status = counter.buildLabelHtml();
        } else {
            dateField.configure("Network Restarted Successfully");
            status = dateField.buildLabelHtml();
        }

        return;
    }

    /**
     * Walks the whole virtual list twice, once for each flag. The radio value is the rule's
     * position in the full list, not in its section, so initialize can remove by it directly. For
     * a list [NAT rule, forwarding rule], the forwarding rule gets value "1". A rule with both
     * bits set appears in both sections.
     */
    private void buildRuleLists() {
        String methodName = "getData";
        NatRule entry = null;
        boolean empty = true;

        buffer = new StringBuffer();

        radio.set("rules");

        section.set(screens.getValue(FORWARD_LABEL));
        for (int i = 0; i < NetworkManager.getInstance().getNetworkSystem().virtualGet().size(); i++) {
            entry = NetworkManager.getInstance().getNetworkSystem().virtualGet().get(i);
            // type flag 8 marks a forwarding rule
            if ((entry.getType() & 8) == 8) {
                empty = false;
                radio.add(i + "", entry.toDescription());
            }
        }
        // With no matching rule, the section shows the empty text instead of a radio group.
        if (empty == true) {
            text.configure(screens.getValue(FORWARD_EMPTY));
            section.add("TOP", "2", "", "TOP", "98", text.buildLabelHtml());
        } else {
            radio.breakBetweenSet();
            radio.defaultSelectionSet("0");
            section.add("TOP", "2", "", "TOP", "98",
                    radio.build() + radio.breakGet());
        }
        section.addSpacer();
        buffer.append(section.build());

        // Reusing the name makes both sections submit under the single "rules" parameter that
        // initialize reads; empty is reset for the NAT pass.
        radio.set("rules");
        empty = true;

        section.set(screens.getValue(NAT_LABEL));
        for (int i = 0; i < NetworkManager.getInstance().getNetworkSystem().virtualGet().size(); i++) {
            entry = NetworkManager.getInstance().getNetworkSystem().virtualGet().get(i);
            // type flag 4 marks a NAT rule
            if ((entry.getType() & 4) == 4) {
                empty = false;
                radio.add(i + "", entry.toDescription());
            }
        }
        if (empty == true) {
            text.configure(screens.getValue(NAT_EMPTY));
            section.add("TOP", "2", "", "TOP", "98", text.buildLabelHtml());
        } else {
            radio.breakBetweenSet();
            radio.defaultSelectionSet("0");
            section.add("TOP", "2", "", "TOP", "98",
                    radio.build() + radio.breakGet());
        }
        section.addSpacer();
        buffer.append(section.build());

        return;
    }

    @Override
    public String getContent() {
        String content = null;

        // A GET shows the rule lists; any other request shows the results view built around
        // status.
        if (((BrowserPage) this).context.threadData.getRequest().isPost() == false) {
            content = buildPage();
        } else {
            content = buildResults();
        }

        return (content);
    }

    /**
     * Wraps the rule lists in Form1 with the submit button and two breaks, inside the body titled
     * with TITLE and the account menu.
     */
    public String buildPage() {
        String methodName = "build";

        buildRuleLists();
        ((BrowserPage) this).page.set(((BrowserPage) this).context.getProductName(),
                ((BrowserPage) this).context.getProductType());
        ((BrowserPage) this).page.builtBySet(this.getClass(), TAG, methodName);
        ((BrowserPage) this).body.set(screens.getValue(TITLE),
                "title1", (WebMenuBuilder.toLinkPath(WebMenuBuilder.administrationDir)),
                wfwBody.bgImage, WebApplication.eventDispatcher.menuForAccountType(((BrowserPage) this).context.threadData.getSession().getUser().accountTypeGet()));
        addMasterScript();

        ((BrowserPage) this).form.set("Form1", wfwForm.actionNone, "POST",
                wfwForm.actionNone, "NONE");
        ((BrowserPage) this).form.add(buffer.toString());
        elementBase.configure(true,
                elementBase.onclickPopupGet(),
                "resetForm();return false;");
        ((BrowserPage) this).form.add(elementBase.build(((BrowserPage) this).context.getSessionInfo()));
        ((BrowserPage) this).form.add(((BrowserPage) this).form.breakGet());
        ((BrowserPage) this).form.add(((BrowserPage) this).form.breakGet());
        ((BrowserPage) this).body.add(((BrowserPage) this).form.build());

        ((BrowserPage) this).page.add(((BrowserPage) this).body.build(((BrowserPage) this).context));

        return (((BrowserPage) this).page.build());
    }

    /**
     * Uses the ErrorPopup view instead of the body, with an empty menu argument and
     * addMasterScriptToPage. It shows status beside "Status:" and adds a close button.
     */
    public String buildResults() {
        String methodName = "buildResults";

        ((BrowserPage) this).page.set(((BrowserPage) this).context.getProductName(),
                ((BrowserPage) this).context.getProductType());
        ((BrowserPage) this).page.builtBySet(this.getClass(), TAG, methodName);

        ((BrowserPage) this).view.set(screens.getValue(TITLE),
                "title1", "", wfwBody.bgImage, "");
        addMasterScriptToPage();

        ((BrowserPage) this).form.set("Form1", wfwForm.actionNone, "POST",
                wfwForm.actionNone, "NONE");

        section.set("Results");
        section.add("Status:", status);
        ((BrowserPage) this).form.add(section.build());

        fieldGroup.set();
        ((BrowserPage) this).form.add(fieldGroup.build());

        ((BrowserPage) this).view.add(((BrowserPage) this).form.build());
        ((BrowserPage) this).page.add(((BrowserPage) this).view.build());

        return (((BrowserPage) this).page.build());
    }

    @Override
    public boolean isEnabled() {
        // Both checks must pass; a non-admin user or an unlicensed firewall feature gives false.
        if (((BrowserPage) this).context.threadData.getSession().getUser().isAdmin() == true) {
            if (cfsCfgMaster.licenseFeatures.isFirewallEnabled() == true) {
                return (true);
            }
        }

        return (false);
    }
}
