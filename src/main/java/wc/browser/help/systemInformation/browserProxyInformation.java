/*
 * Renders a help page with proxy thread-pool statistics and, when a packet-filter license is
 * present, the number of packet mappings. getContent first calls getData, which fills
 * packetMappings and proxyStats from the PacketMap and proxyThreads singletons, and then lays out
 * a form holding one section. The packet-mapping row is added only when packetMappings is
 * non-null. Page text comes from the static screens table, which the first application constructor
 * loads and every later instance shares.
 */
package wc.browser.help.systemInformation;

import unnamed.PropertyTable;
import unnamed.PacketMap;
import unnamed.BrowserPage;
import unnamed.CloseButton;
import unnamed.DataLabel;
import unnamed.ErrorMessageLabel;
import unnamed.OkMessageLabel;
import unnamed.WarningMessageLabel;
import unnamed.WebApplication;

import wc.proxy.proxyThreads;
import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

public class browserProxyInformation extends BrowserPage
{
    private static final String CLASS_NAME                 = "browserProxyInformation";
    private static final int    TITLE_INDEX                = 0;
    private static final int    THREADPOOL_TITLE_INDEX     = 1;
    /**
     * Each index has its own default text and property key in initScreens; SCREEN_COUNT gives the
     * table size for applyPosition.
     */
    private static final int    THREADPOOL_ERROR_INDEX     = 2;
    private static final int    SCREEN_COUNT               = 3;

    private String                   proxyStats                  = null;
    private String                   packetMappings               = null;

    /**
     * Shared across instances and filled once, by the first constructor call that sees it null.
     */
    public static PropertyTable screens               = null;

    public browserProxyInformation()
    {
    }

    public browserProxyInformation( final WebApplication application )
    {
        super.context = application;
        if (screens == null)
        {
            screens = new PropertyTable();
            applyPosition(screens, SCREEN_COUNT, TITLE_INDEX);
            initScreens();
        }
        initComponents();
    }

    private void initScreens()
    {
        screens.setPropertiesPath("webServerBrowserScreens");
        screens.setPropertiesPath(endPosition);
        screens.setDefault(TITLE_INDEX,            "Help - System Information - Proxy Information");
        screens.setKey(TITLE_INDEX,                "help.serverinfo.proxyinfo.title");
        screens.setDefault(THREADPOOL_TITLE_INDEX, "Thread Pool Data");
        screens.setKey(THREADPOOL_TITLE_INDEX,     "help.serverinfo.proxyinfo.threadpool.title");
        screens.setDefault(THREADPOOL_ERROR_INDEX, "Thread Pool Data Could Not Be Obtained.");
        screens.setKey(THREADPOOL_ERROR_INDEX,     "help.serverinfo.proxyinfo.threadpool.errortext");
        // Called after all three defaults and keys are registered.
        screens.fillFromProperties();

    }

    private void initComponents()
    {
        super.page        = new wfwPage();
        super.body        = new wfwBody();
        super.form        = new wfwForm();
        super.section     = new wfwSection();
        super.hidden      = new wfwHidden();
        super.selector    = new DataLabel();
        super.dateField       = new OkMessageLabel();
        super.timeField   = new WarningMessageLabel();
        super.counter     = new ErrorMessageLabel();
        super.fieldGroup  = new CloseButton();
    }

    private void getData()
    {
        if ( super.context.config.licenseFeatures.isPacketFilterLicensed() )
        {
          StringBuffer         buff;

          buff = new StringBuffer();
          buff.append("<TABLE>");
          // A one-row table whose value is the current size of the PacketMap singleton.
          buff.append("<TR><TD CLASS=\"body1\"><B>").append("Packet Mappings:").append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">").append(PacketMap.getInstance().size()).append("</TD></TR>");
          buff.append("</TABLE>");
          packetMappings = buff.toString();
        }
        // Joins the toString output of the proxy thread object and the connection manager; the
        // text shown is whatever those classes produce.
        proxyStats     = proxyThreads.getInstance().proxyThreadGet().toString();
        proxyStats     = proxyStats     + proxyThreads.getInstance().connectionManagerGet().toString();

        // The collected stats are logged on every page build, with no level check in front of the
        // call.
        logging.getInstance().caterror(CLASS_NAME, "getData", "Proxy Information (" + proxyStats + ")"); 
    }

    @Override
    public String getContent()
    {
        getData();

        super.page.set(super.context.getProductName(), super.context.getProductType());
        super.page.builtBySet(this.getClass(), CLASS_NAME, "build");
        super.body.set(browserProxyInformation.screens.getValue(TITLE_INDEX), "title1", super.context.sessionCache.toLinkPath(super.context.sessionCache.proxyInfoLinkPath), wfwBody.bgImage, super.context.sessionCache.getMenuHtml(0) );
        addMasterScript();

        // The form has no action, so it only wraps the section for layout.
        super.form.set("Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE");

        super.section.set(browserProxyInformation.screens.getValue(THREADPOOL_TITLE_INDEX));

        // Packet mappings (if exist)
        if (packetMappings != null)
        {
          // Added before the stats so that, when present, the mapping count appears above the
          // thread-pool data.
          super.section.add(  "TOP", "1", super.section.spaceCharGet(), "TOP", "99", packetMappings );
        }
        super.section.add(  "TOP", "1", super.section.spaceCharGet(), "TOP", "99", proxyStats     );
        super.form.add( super.section.build() );
        super.body.add( super.form.build()  );

        super.page.add(super.body.build(super.context));
        return super.page.build();
    }
    @Override
    public boolean isEnabled()
    {
        // Either license is enough to show the page.
        if ( super.context.config.licenseFeatures.isProxyLicensed() || super.context.config.licenseFeatures.isPacketFilterLicensed())
        {
            return true;
        }
        return false;
    }

}
