/*
 * Builds an admin page that lists three Active Directory links (setup, manual activation and
 * schedule), each shown with a description label. Every title, label and description is read from
 * the static PropertyTable screens, which the first constructor call given a context fills from
 * defaults and properties. getContent first runs buildLinks to turn table rows into link and label
 * HTML, then places the three pairs in one section inside the body and page. The constructor that
 * takes a context must be used before getContent, since only it sets the context and creates the
 * components.
 */
package wc.browser.advancedSettings.gai.importdata;

import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.PropertyTable;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwLinkNewWindow;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

/**
 * This class contains the Active Directory setup
 * and management screen.
 *
 */
public class browserIndex extends BrowserPage
  {
    /**
     * Passed to page.builtBySet together with the method name, to record which class built the
     * page.
     */
    private final static String className = "browserIndex";

    // screen settings held here
    private final static int titleIndex = 0;
    private final static int sectionTitleIndex = 1;

    private final static int setupLabelIndex = 2;
    private final static int setupDataIndex = 3;

    private final static int manualLabelIndex = 4;
    private final static int manualDataIndex = 5;

    private final static int scheduleLabelIndex = 6;
    private final static int scheduleDataIndex = 7;

    /**
     * Matches the eight row indices above, 0 through 7, and is handed to applyPosition when the
     * table is first made.
     */
    private final static int screenCount = 8;

    // build support
    private String setupLink = null;
    /**
     * Each getContent call refills these six fields through buildLinks, and then reads them when
     * adding the section rows.
     */
    private String setupText = null;
    private String manualLink = null;
    private String manualText = null;
    private String scheduleLink = null;
    private String scheduleText = null;

    // properties table
    public static PropertyTable screens = null;

    /**
     * This constructor does nothing but allow the class to be
     * instantiated for initialization only or for the
     * build method to be called.
     *
     */
    public browserIndex()
      {
        super();
      }

    /**
     * This constructor allows sessionData
     * to be set and makes it possible for the
     * build method to be called.  The sessionData
     * is used by this object and sub-objects.
     *
     */
    public browserIndex(WebApplication context)
      {
        super();

        super.context = context;
        // screens is static, so the table is built and filled only the first time an instance gets
        // a context, and later instances reuse it.
        if (screens == null)
          {
            screens = new PropertyTable();
            applyPosition(screens, screenCount, 0);
            initScreens();
          }

        // Components are made per instance, because buildLinks and getContent keep reconfiguring
        // and building them.
        initComponents();
      }

    /**
     * Initializes screen settings.
     *
     */
    private void initScreens()
      {
        screens.setPropertiesPath("webServerBrowserScreens");
        screens.allocateRows(endPosition);

        screens.setDefault(titleIndex, "Advanced Settings - Groups and IDs - Import - Active Directory");
        screens.setKey(titleIndex, "advancedsettings.gai.import.activedirectory.title");

        screens.setDefault(sectionTitleIndex, "Active Directory Links");
        screens.setKey(sectionTitleIndex, "advancedsettings.gai.import.activedirectory.section.title");

        screens.setDefault(setupLabelIndex, "Setup");
        screens.setKey(setupLabelIndex, "advancedsettings.gai.import.activedirectory.setup.label");

        // Each data row's default is an ERROR text naming its own key, so a missing property shows
        // up on the page.
        screens.setDefault(setupDataIndex, "ERROR: advancedsettings.gai.import.activedirectory.setup.data");
        screens.setKey(setupDataIndex, "advancedsettings.gai.import.activedirectory.setup.data");

        screens.setDefault(manualLabelIndex, "Manual");
        screens.setKey(manualLabelIndex, "advancedsettings.gai.import.activedirectory.manual.label");

        screens.setDefault(manualDataIndex, "ERROR: advancedsettings.gai.import.activedirectory.manual.data");
        screens.setKey(manualDataIndex, "advancedsettings.gai.import.activedirectory.manual.data");

        screens.setDefault(scheduleLabelIndex, "Schedule");
        screens.setKey(scheduleLabelIndex, "advancedsettings.gai.import.activedirectory.schedule.label");

        screens.setDefault(scheduleDataIndex, "ERROR: advancedsettings.gai.import.activedirectory.schedule.data");
        screens.setKey(scheduleDataIndex, "advancedsettings.gai.import.activedirectory.schedule.data");

        // Runs last, after every row has both its key and its default set.
        screens.fillFromProperties();
      }

    /**
     * Create all html object classes.
     *
     */
    private void initComponents()
      {
        page = new wfwPage();
        body = new wfwBody();
        form = new wfwForm();
        section = new wfwSection();
        selector = new DataLabel();
        linkNewWindow = new wfwLinkNewWindow();
        link = new wfwLink();
      }

    /**
     * Build navigational links.
     *
     */
    private void buildLinks()
      {
        // setup link, opened in a new window
        selector.configure(screens.getValue(setupDataIndex));
        // One selector serves all three descriptions, so its HTML is taken straight after each
        // configure, before the next configure replaces it.
        setupText = selector.buildLabelHtml();

        linkNewWindow.set(screens.getValue(setupLabelIndex), WebMenuBuilder.toLinkPath("/" + WebMenuBuilder.setupToolsDir + "/" + "Active Directory" + "/" + "index.html"));
        linkNewWindow.heightSet("520");
        // Only the setup link opens a new window, with its height set to 520.
        setupLink = linkNewWindow.build();

        // manual activation link
        selector.configure(screens.getValue(manualDataIndex));
        manualText = selector.buildLabelHtml();

        // The shared link object is built right away for the same reason as the selector, since
        // the schedule link reconfigures it next.
        link.set(screens.getValue(manualLabelIndex), WebMenuBuilder.toLinkPath("/advancedsettings/groupsandids/import/activedirectory/manualactivate/index.html"));
        manualLink = link.build();

        // schedule link
        selector.configure(screens.getValue(scheduleDataIndex));
        scheduleText = selector.buildLabelHtml();

        // This path is assembled from WebMenuBuilder directory constants, while the manual path
        // above is a literal string.
        link.set(screens.getValue(scheduleLabelIndex), WebMenuBuilder.toLinkPath("/" + WebMenuBuilder.advancedSettingsDir + "/" + WebMenuBuilder.groupsAndIdsDir + "/" + WebMenuBuilder.importDir + "/" + "activedirectory" + "/" + "schedule" + "/" + "index.html"));
        scheduleLink = link.build();
      }

    /**
     * This method assembles parts
     * and returns the complete HTML code for
     * the page.
     *
     */
    @Override
    public String getContent()
      {
        // The name recorded by builtBySet is "build", not the name of this method.
        String methodName = "build";

        // Must run before the section rows are added, because those read the six fields it sets.
        buildLinks();

        page.set(context.getProductName(), context.getProductType());
        page.builtBySet(getClass(), className, methodName);

        // The title comes from row titleIndex, and the style depends on the account type of the
        // session's user.
        body.set(screens.getValue(titleIndex), "title1", WebMenuBuilder.toLinkPath(WebMenuBuilder.advancedSettingsDir), body.bgImage, context.sessionCache.styleForAccountType(context.threadData.sessionGet().userGet().accountTypeGet()));
        addMasterScript();

// add section
        section.set(screens.getValue(sectionTitleIndex));

// add links with their descriptions
        section.add(setupLink, setupText);
        section.add(manualLink, manualText);
        section.add(scheduleLink, scheduleText);

        // The section is built into the body, and the body is built with the context into the
        // page, whose build returns the full HTML.
        body.add(section.build());

// complete the page adding the body
        page.add(body.build(context));

        return page.build();
      }

    /**
     * This overrides BrowserPage.isEnabled.
     *
     */
    @Override
    public boolean isEnabled()
      {
        boolean enabled;

        // Only admin users get true.
        if (context.threadData.sessionGet().userGet().isAdmin())
          {
            enabled = true;
          }
        else
          {
            enabled = false;
          }

        return enabled;
      }
  }
