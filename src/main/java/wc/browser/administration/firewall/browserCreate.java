/*
 * Renders the firewall create menu as two sections, forwarding and NAT, each with three links to
 * the single-port, port-range and all-port rule pages and a short description under each. Display
 * texts live in a static PropertyTable indexed by the constants below. The first instance built
 * with an owner registers a default text and a property key for each index and fills the table;
 * later instances reuse it. getContent calls buildLinks to fill buffer, then wraps it in the page
 * frame, the body title and the account menu. isEnabled admits admin users only when the firewall
 * feature is licensed.
 */
package wc.browser.administration.firewall;

import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DataLabel;
import unnamed.PropertyTable;
import unnamed.WebMenuBuilder;

import wc.cf.server.cfsCfgMaster;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

public class browserCreate extends BrowserPage {
    /** Widgets this page keeps under its own names. */
    private DataLabel text = null;

    private static final String TAG = "browserCreate";
    /**
     * Indexes into screens, each paired in loadScreens with a default text and a property key;
     * MAX_INDEX is one past the highest index, 14.
     */
    private static final int TITLE = 0;
    private static final int FORWARD_LABEL = 1;
    private static final int NAT_LABEL = 2;
    private static final int FORWARD_SINGLE_LINK = 3;
    private static final int FORWARD_SINGLE_DATA = 4;
    private static final int FORWARD_RANGE_LINK = 5;
    private static final int FORWARD_RANGE_DATA = 6;
    private static final int FORWARD_ALL_LINK = 7;
    private static final int FORWARD_ALL_DATA = 8;
    private static final int NAT_SINGLE_LINK = 9;
    private static final int NAT_SINGLE_DATA = 10;
    private static final int NAT_RANGE_LINK = 11;
    private static final int NAT_RANGE_DATA = 12;
    private static final int NAT_ALL_LINK = 13;
    private static final int NAT_ALL_DATA = 14;
    private static final int MAX_INDEX = 15;
    private StringBuffer buffer = null;
    /**
     * Shared by every instance, so the texts are registered by whichever owner-constructed
     * instance first finds it null.
     */
    public static PropertyTable screens = null;

    public browserCreate() {
        super();
        return;
    }

    public browserCreate(WebApplication owner) {
        super();
        ((BrowserPage) this).context = owner;
        if (screens == null) {
            screens = new PropertyTable();
            // Runs before loadScreens so the table is set up with MAX_INDEX and TITLE before any
            // index is registered.
            applyPosition(screens, MAX_INDEX, TITLE);
            loadScreens();
        }
        initComponents();
        return;
    }

    /**
     * Registers a fallback text and a lookup key for every index, then fills the table.
     * fillFromProperties comes last so that every key is already registered when it runs. The NAT
     * entries use "translate" rather than "nat" in their keys.
     */
    private void loadScreens() {
        screens.setPropertiesPath("webServerBrowserScreens");
        screens.setPropertiesPath(endPosition);

        screens.setDefault(TITLE, "Administration - Firewall - Create");
        screens.setKey(TITLE, "administration.firewall.create.title");

        screens.setDefault(FORWARD_LABEL, "Forwarding Rules");
        screens.setKey(FORWARD_LABEL, "administration.firewall.create.forward.label");

        screens.setDefault(NAT_LABEL, "Network Address Translation(NAT) Rules");
        screens.setKey(NAT_LABEL, "administration.firewall.create.translate.label");

        screens.setDefault(FORWARD_SINGLE_LINK, "Single Port Forward");
        screens.setKey(FORWARD_SINGLE_LINK, "administration.firewall.create.forward.single.link");

        screens.setDefault(FORWARD_SINGLE_DATA, "Forward a single port from the appliance to an internal address.");
        screens.setKey(FORWARD_SINGLE_DATA, "administration.firewall.create.forward.single.data");

        screens.setDefault(FORWARD_RANGE_LINK, "Port Range Forward");
        screens.setKey(FORWARD_RANGE_LINK, "administration.firewall.create.forward.range.link");

        screens.setDefault(FORWARD_RANGE_DATA, "Forward a range of ports from the appliance to an internal address.");
        screens.setKey(FORWARD_RANGE_DATA, "administration.firewall.create.forward.range.data");

        screens.setDefault(FORWARD_ALL_LINK, "All Port Forward");
        screens.setKey(FORWARD_ALL_LINK, "administration.firewall.create.forward.all.link");

        screens.setDefault(FORWARD_ALL_DATA, "All incoming traffic will be forwarded to an internal address.");
        screens.setKey(FORWARD_ALL_DATA, "administration.firewall.create.forward.all.data");

        screens.setDefault(NAT_SINGLE_LINK, "Single Port NAT");
        screens.setKey(NAT_SINGLE_LINK, "administration.firewall.create.translate.single.link");

        screens.setDefault(NAT_SINGLE_DATA, "Redirect one port traffic from one internet address to an internal address");
        screens.setKey(NAT_SINGLE_DATA, "administration.firewall.create.translate.single.data");

        screens.setDefault(NAT_RANGE_LINK, "Port Range NAT");
        screens.setKey(NAT_RANGE_LINK, "administration.firewall.create.translate.range.link");

        screens.setDefault(NAT_RANGE_DATA, "Redirect a range of ports traffic from one internet address to an internal address.");
        screens.setKey(NAT_RANGE_DATA, "administration.firewall.create.translate.range.data");

        screens.setDefault(NAT_ALL_LINK, "All Port NAT");
        screens.setKey(NAT_ALL_LINK, "administration.firewall.create.translate.all.link");

        screens.setDefault(NAT_ALL_DATA, "Redirect all traffic from one internet address to an internal address.");
        screens.setKey(NAT_ALL_DATA, "administration.firewall.create.translate.all.data");

        screens.fillFromProperties();
        return;
    }

    /**
     * Creates the frame, body, link, section and label widgets that buildLinks and getContent
     * reconfigure on each render.
     */
    private void initComponents() {
        ((BrowserPage) this).page = new wfwPage();
        ((BrowserPage) this).body = new wfwBody();
        link = new wfwLink();
        section = new wfwSection();
        text = new DataLabel();

        return;
    }

    private void emptyStep() {

    }

    /**
     * Builds both sections into a fresh buffer. The single link and text widgets are reused for
     * every row, so each row is turned into HTML and added before the widgets are reconfigured.
     * Each path is the administration dir, the firewall dir, the rule dir and index.html, passed
     * through toLinkPath.
     */
    private void buildLinks() {
        String methodName = "getData";

        buffer = new StringBuffer();

        section.set(screens.getValue(FORWARD_LABEL));

        link.set(screens.getValue(FORWARD_SINGLE_LINK),
                (WebMenuBuilder.toLinkPath("/" + WebMenuBuilder.administrationDir + "/"
                        + WebMenuBuilder.firewallDir + "/" + WebMenuBuilder.forwardSingleDir + "/"
                        + "index.html")));
        text.configure(screens.getValue(FORWARD_SINGLE_DATA));
        section.add(link.build(), text.buildLabelHtml());

        link.set(screens.getValue(FORWARD_RANGE_LINK),
                (WebMenuBuilder.toLinkPath("/" + WebMenuBuilder.administrationDir + "/"
                        + WebMenuBuilder.firewallDir + "/" + WebMenuBuilder.forwardRangeDir + "/"
                        + "index.html")));
        text.configure(screens.getValue(FORWARD_RANGE_DATA));
        section.add(link.build(), text.buildLabelHtml());

        link.set(screens.getValue(FORWARD_ALL_LINK),
                (WebMenuBuilder.toLinkPath("/" + WebMenuBuilder.administrationDir + "/"
                        + WebMenuBuilder.firewallDir + "/" + WebMenuBuilder.forwardAllDir + "/"
                        + "index.html")));
        text.configure(screens.getValue(FORWARD_ALL_DATA));
        section.add(link.build(), text.buildLabelHtml());

        // The spacer closes the forwarding block before it is built and appended to buffer.
        section.addSpacer();
        buffer.append(section.build());

        // The same section widget is reset to the NAT title only after the forwarding block was
        // appended, so the two blocks render one after the other.
        section.set(screens.getValue(NAT_LABEL));

        link.set(screens.getValue(NAT_SINGLE_LINK),
                (WebMenuBuilder.toLinkPath("/" + WebMenuBuilder.administrationDir + "/"
                        + WebMenuBuilder.firewallDir + "/" + WebMenuBuilder.natSingleDir + "/"
                        + "index.html")));
        text.configure(screens.getValue(NAT_SINGLE_DATA));
        section.add(link.build(), text.buildLabelHtml());

        link.set(screens.getValue(NAT_RANGE_LINK),
                (WebMenuBuilder.toLinkPath("/" + WebMenuBuilder.administrationDir + "/"
                        + WebMenuBuilder.firewallDir + "/" + WebMenuBuilder.natRangeDir + "/"
                        + "index.html")));
        text.configure(screens.getValue(NAT_RANGE_DATA));
        section.add(link.build(), text.buildLabelHtml());

        link.set(screens.getValue(NAT_ALL_LINK),
                (WebMenuBuilder.toLinkPath("/" + WebMenuBuilder.administrationDir + "/"
                        + WebMenuBuilder.firewallDir + "/" + WebMenuBuilder.natAllDir + "/"
                        + "index.html")));
        text.configure(screens.getValue(NAT_ALL_DATA));
        section.add(link.build(), text.buildLabelHtml());

        section.addSpacer();
        buffer.append(section.build());

        return;
    }

    @Override
    public String getContent() {
        String methodName = "build";

        // Fills buffer before body.add reads it below.
        buildLinks();
        ((BrowserPage) this).page.set(((BrowserPage) this).context.getProductName(),
                ((BrowserPage) this).context.getProductType());
        ((BrowserPage) this).page.builtBySet(this.getClass(), TAG, methodName);
        ((BrowserPage) this).body.set(screens.getValue(TITLE),
                "title1", (WebMenuBuilder.toLinkPath(WebMenuBuilder.administrationDir)),
                wfwBody.bgImage, WebApplication.eventDispatcher.menuForAccountType(((BrowserPage) this).context.threadData.getSession().getUser().accountTypeGet()));
        addMasterScript();
        ((BrowserPage) this).body.add(buffer.toString());
        ((BrowserPage) this).page.add(((BrowserPage) this).body.build(((BrowserPage) this).context));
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
