/*
 * Renders a help page about the proxy's IP-to-username cache, which is read from static members of
 * ProxyClientConnection. getContent calls buildCacheTable, which stores one of three HTML results
 * in content: a "disabled" notice, a settings table followed by an empty-cache notice, or the
 * settings table followed by one row per cache entry. getContent then wraps content in a section,
 * body and page. The page title comes from the static screens table, which the first application
 * constructor fills and every later instance reuses. isEnabled shows the page when either a proxy
 * or a packet-filter license is present.
 */
package wc.browser.help.systemInformation;

import java.net.InetAddress;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.ProxyClientConnection;
import unnamed.PropertyTable;
import unnamed.DateUtil;
import unnamed.BrowserPage;
import unnamed.StringUtil;
import unnamed.CloseButton;
import unnamed.DataLabel;
import unnamed.ErrorMessageLabel;
import unnamed.OkMessageLabel;
import unnamed.WarningMessageLabel;
import unnamed.WebApplication;
import unnamed.XmlUtil;

import wc.proxy.proxyConfiguration;
import wc.utils.utilProperties;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

public class browserProxyCache extends BrowserPage
{
    private static final String CLASS_NAME         = "browserProxyCache";

    /**
     * The row templates are filled by utilProperties.format: ROW_TEMPLATE takes a label and a
     * value, ROW4_TEMPLATE takes IP, computer name, username and expire time, and
     * ERROR_ROW_TEMPLATE holds the escaped raw text of an entry that does not split into four
     * parts.
     */
    private static final String ROW_TEMPLATE        = "<TR><TD ALIGN=RIGHT VALIGN=TOP CLASS=body1><B>{0}: </B></TD><TD WIDTH=2% CLASS=body1>&nbsp;</TD><TD VALIGN=TOP WIDTH=68% CLASS=body1>{1}</TD></TR>";
    private static final String ROW4_TEMPLATE        = "<TR><TD ALIGN=LEFT VALIGN=TOP><SPAN CLASS=body1>{0}</SPAN></TD><TD ALIGN=LEFT VALIGN=TOP><SPAN CLASS=body1>{1}</SPAN></TD><TD ALIGN=LEFT VALIGN=TOP><SPAN CLASS=body1>{2}</SPAN></TD><TD ALIGN=LEFT VALIGN=TOP><SPAN CLASS=body1>{3}</SPAN></TD></TR>";
    private static final String ERROR_ROW_TEMPLATE   = "<TR><TD ALIGN=LEFT VALIGN=TOP COLSPAN=3><SPAN CLASS=body1error>{0}</SPAN></TD></TR>";

    /**
     * Positions in the screens table; SCREEN_COUNT is the number of entries passed to
     * applyPosition.
     */
    private static final int    TITLE_INDEX        = 0;
    private static final int    SCREEN_COUNT       = 1;

    private String             content           = "";

    /**
     * Static and shared by all instances; it is set up once, by the first constructor call that
     * finds it null.
     */
    public static PropertyTable screens           = null;

    //Constructor(s)  ________________________________________________________________________
    public browserProxyCache()
    {
    }

    public browserProxyCache( WebApplication application )
    {
        super.context = application;
        if (screens == null)
        {
            screens = new PropertyTable();
            // Setup runs only while screens is null, so the properties are loaded once per class
            // load rather than once per page.
            applyPosition(screens, SCREEN_COUNT, TITLE_INDEX);
            initScreens();
        }
        initComponents();
    }

    //Initializers  ________________________________________________________________________
    private void initScreens()
    {
        screens.setPropertiesPath("webServerBrowserScreens");
        screens.setPropertiesPath(endPosition);
        screens.setDefault(TITLE_INDEX, "Help - System Information - Proxy Cache Information");
        screens.setKey(TITLE_INDEX, "help.serverinfo.proxycacheinfo.title");
        // Called after the default and key for TITLE_INDEX are registered.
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

    //Local Methods  ________________________________________________________________________
    private void buildCacheTable()
    {
        StringBuffer  contentBuff  = null;
        Set           entrySet     = null;
        Iterator      ii           = null;
        Object[]      subArgs      = new Object[2];
        Object[]      entryArgs    = new Object[4];
        String         oneOf        = null;
        List          splitList    = null;

        // With caching off, content holds only the notice and no settings or entries are read.
        if (!ProxyClientConnection.cacheUsernames)
        {
            super.selector.configure("Username caching is disabled.");
            content = super.selector.buildLabelHtml();
            return;
        }

        contentBuff = new StringBuffer();

        contentBuff.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%>");
        subArgs[0] = "Caching";
        // Passes "disabled" as the fallback value for when username_cache is not set.
        subArgs[1] = proxyConfiguration.getInstance().getParameter("username_cache", "disabled");
        contentBuff.append(utilProperties.format(ROW_TEMPLATE, subArgs));
        subArgs[0] = "Timeout";
        // The timeout is in milliseconds and integer division truncates it, e.g. 90500 ms is shown
        // as "90 seconds".
        subArgs[1] = "" + (ProxyClientConnection.ipUserCache.getTimeout().longValue() / 1000) + " seconds";
        contentBuff.append(utilProperties.format(ROW_TEMPLATE, subArgs));
        subArgs[0] = "Timeout Only When Idle";
        subArgs[1] = ProxyClientConnection.ipUserCache.isIdleTimeoutOnly().booleanValue() ? "enabled" : "disabled";
        contentBuff.append(utilProperties.format(ROW_TEMPLATE, subArgs));
        subArgs[0] = "Next Automatic Clean";
        // A next clean time of zero or less shows the not-running text; otherwise the interval in
        // milliseconds is divided by 3,600,000 with truncation, e.g. 86,400,000 gives "Every 24
        // hours".
        subArgs[1] = (ProxyClientConnection.ipUserCache.getNextCleanTime().longValue() > 0) ? DateUtil.formatDefaultLocaleDateTime(ProxyClientConnection.ipUserCache.getNextCleanTime().longValue()) + " (Every " + (ProxyClientConnection.ipUserCache.getCleanInterval().longValue() / (1000 * 60 * 60)) + " hours)" : "Automatic clean up not running";
        contentBuff.append(utilProperties.format(ROW_TEMPLATE, subArgs));
        contentBuff.append("</TABLE>");
        contentBuff.append("<BR><BR>");

        entrySet = ProxyClientConnection.ipUserCache.getEntries();

        // An empty cache still shows the settings table, followed by the notice instead of an
        // entries table.
        if ( entrySet.size() == 0 )
        {
            super.selector.configure("No usernames cached.");
            content = contentBuff.toString() + super.selector.buildLabelHtml();
            return;
        }
        contentBuff.append("<TABLE BORDER=0 CELLPADDING=0 WIDTH=99%><TR><TD ALIGN=LEFT VALIGN=TOP><SPAN CLASS=body1><B>IP Address</B></SPAN></TD><TD ALIGN=LEFT VALIGN=TOP><SPAN CLASS=body1><B>Computer Name</B></SPAN></TD><TD ALIGN=LEFT VALIGN=TOP><SPAN CLASS=body1><B>Username</B></SPAN></TD><TD ALIGN=LEFT VALIGN=TOP><SPAN CLASS=body1><B>Expire Time</B></SPAN></TD></TR>");



        ii  = entrySet.iterator();

        // Each entry is "ip_username_expired_expireTime".
        while ( ii.hasNext() )
        {
            oneOf     = (String) ii.next();
            splitList = StringUtil.getTokenArrayList(oneOf, "_");
            if (splitList.size() != 4)
            {
                contentBuff.append(utilProperties.format(ERROR_ROW_TEMPLATE, new Object[]{XmlUtil.escape(oneOf)}));
                continue;
            }
            // A third token of "true", in any case, marks the entry expired and shows its expire
            // time in the error-styled label; any other value uses the OK-styled label.
            if (((String) splitList.get(2)).equalsIgnoreCase("true"))
            {
                super.counter.configure((String) splitList.get(3));
                entryArgs[3] = super.counter.buildLabelHtml();
            } else
            {
                super.dateField.configure((String) splitList.get(3));
                entryArgs[3] = super.dateField.buildLabelHtml();
            }
            entryArgs[0] = splitList.get(0);
            try
            {
                // One reverse lookup per row; any Throwable from the lookup leaves "-" in the
                // computer-name column.
                entryArgs[1] = InetAddress.getByName((String) splitList.get(0)).getHostName();
            } catch (Throwable ex)
            {
                entryArgs[1] = "-";
            }

            // The username is escaped before it is placed in the HTML row.
            entryArgs[2] = XmlUtil.escape((String) splitList.get(1));
            contentBuff.append(utilProperties.format(ROW4_TEMPLATE, entryArgs));
        }
        contentBuff.append("</TABLE>");
        content = contentBuff.toString();
    }

    @Override
    public String getContent()
    {
        buildCacheTable();

        super.page.set(super.context.getProductName(), super.context.getProductType());
        super.page.builtBySet(this.getClass(), CLASS_NAME, "build");
        // The title is read from the shared screens table.
        super.body.set(screens.getValue(TITLE_INDEX), "title1", super.context.sessionCache.toLinkPath(super.context.sessionCache.proxyInfoLinkPath), wfwBody.bgImage, super.context.sessionCache.getMenuHtml(0));
        addMasterScript();
        super.section.set("Username Cache Information");

        // content holds whatever buildCacheTable stored on this call, because getContent runs it
        // first.
        super.section.add("TOP", "1", super.section.spaceCharGet(), "TOP", "99", content);

        super.body.add(super.section.build());
        super.page.add(super.body.build(super.context));
        return super.page.build();
    }

    @Override
    public boolean isEnabled()
    {
        // Either license is enough; admin status is not checked for this page.
        if ( super.context.config.licenseFeatures.isProxyLicensed() || super.context.config.licenseFeatures.isPacketFilterLicensed())
        {
            return true;
        }
        return false;
    }
}
