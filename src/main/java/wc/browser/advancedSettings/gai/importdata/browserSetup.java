package wc.browser.advancedSettings.gai.importdata;

import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.OkMessageLabel;
import unnamed.ErrorMessageLabel;
import unnamed.HelpPageLoader;
import unnamed.SubmitButton;
import unnamed.WarningMessageLabel;
import unnamed.WebApplication;

import wc.utils.ad.adManager;
import wc.utils.array.array;
import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;

/**
 * This class builds the Advanced Settings -> Groups and IDs
 * -> Setup screen, which controls where ID import will happen.
 *
 */
public class browserSetup extends BrowserPage
  {
    private final static String className = "browserSetup";

    // contents
    private String headerText = null;
    private String footerText = null;
    private String setupNote = null;

    private StringBuffer content = new StringBuffer();

    private int mode = 0;

    /**
     * This constructor does nothing but allow the class to be
     * instantiated for initialization only or for the
     * build method to be called.
     *
     */
    public browserSetup()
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
    public browserSetup(WebApplication context)
      {
        super();

        super.context = context;
        initComponents();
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
        elementBase = new SubmitButton();
        hidden = new wfwHidden();
        radio = new wfwRadio();
        selector = new DataLabel();
        dateField = new OkMessageLabel();
        timeField = new WarningMessageLabel();
        counter = new ErrorMessageLabel();
      }

    /**
     * Stores the posted import location setting.
     *
     */
    @Override
    public void initialize()
      throws Exception
      {
        try
          {
            // A missing parameter would make value null, and equalsIgnoreCase then throws; the
            // catch logs this and passes it on.
            String value = context.cgiParser.parameterGet("onlynewids");
            // "adonly" turns only-add-new off. Any other posted value, including "manual", turns
            // it on.
            if (value.equalsIgnoreCase("adonly"))
              {
                adManager.getInstance().onlyAddNewSet(false);
              }
            else
              {
                adManager.getInstance().onlyAddNewSet(true);
              }

            // The setting is saved right after it changes, so a failure while saving is handled by
            // the same catch.
            adManager.getInstance().putConfiguration();
          }
        catch (Exception e)
          {
            if (logging.getInstance().perrReady())
              {
                logging.getInstance().perr("browserSetup", "putData", "ERROR:Administration/URL List/Download ????????????????????? was not applied properly.");
              }

            if (logging.getInstance().perrReady())
              {
                logging.getInstance().perrStackTrace("browserSetup", "putData", e);
              }

            // The exception is thrown again after logging, so the caller still sees the failure.
            throw e;
          }
      }

    /**
     * Builds the setup note and the import location options.
     *
     * note: 'content' is where the HTML for this object is stored.
     *
     */
    private void buildOptions()
      {
        boolean managed;

        // When the product is managed, mode keeps its starting value of 0 and the array and state
        // checks are skipped.
        managed = context.config.licenseFeatures.isManaged();
        if (!managed)
          {
            // A primary with secondaries, or any secondary, forces mode 2. A standalone unit takes
            // its mode from the context state.
            if ((array.getInstance().isPrimary() && array.getInstance().hasSecondaries()) || (array.getInstance().isSecondary()))
              {
                mode = 2;
              }
            else
              {
                mode = context.getState();
              }
          }

        // The help pages are read as bytes and turned into text with the platform default charset.
        selector.configure(new String(HelpPageLoader.getInstance().getPageBytes("/help/advancedsettings/groupsandids/import/setupnote.html")));
        setupNote = selector.buildLabelHtml();

        radio.set("onlynewids");
        radio.add("manual", "<span class=\"body1\">&nbsp;<b>Inside the Product (Default)</b><ul>" + new String(HelpPageLoader.getInstance().getPageBytes("/help/advancedsettings/groupsandids/import/setupmanual.html")) + "</ul></span>");
        radio.add("adonly", "<span class=\"body1\">&nbsp;<b>Outside the Product</b><ul>" + new String(HelpPageLoader.getInstance().getPageBytes("/help/advancedsettings/groupsandids/import/setupadonly.html")) + "</ul></span>");
        // The selected option mirrors the saved setting: only-add-new on selects "manual", off
        // selects "adonly", the same mapping initialize uses.
        if (adManager.getInstance().onlyAddNewGet())
          {
            radio.defaultSelectionSet("manual");
          }
        else
          {
            radio.defaultSelectionSet("adonly");
          }
        // content is a field and is only ever appended to, so each getContent call on the same
        // instance adds the options again.
        content.append(radio.build(mode));

        content.append(section.breakGet());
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
        // buildOptions must run first because it sets mode, and the submit button below is built
        // with that mode.
        buildOptions();

        page.set(context.getProductName(), context.getProductType());
        page.builtBySet(getClass(), className, "build");

        body.set("Advanced Settings - Groups and IDs - Setup", "title1", "", body.bgImage, context.sessionCache.styleForAccountType(context.threadData.sessionGet().userGet().accountTypeGet()));
        addMasterScript();

// add import options
        form.set("Form1", form.actionNone, "POST", form.actionNone, "NONE");
        section.set("Required Setup for Import");
        section.add("TOP", "1", section.spaceCharGet(), "TOP", "99", setupNote);

        section.add("TOP", "1", section.spaceCharGet(), "TOP", "99", section.spaceCharGet());
        section.add("TOP", "1", section.spaceCharGet(), "TOP", "99", content.toString());

        form.add(section.build());
        elementBase.configure(true, elementBase.onclickSubmitGet());
        form.add(elementBase.build(mode));
        form.add(form.breakGet());
        form.add(form.breakGet());

        body.add(form.build());
        // After a save that asks for a return to the index, a script swaps the current page for
        // the Groups and IDs index in the browser history.
        if (context.threadData.getRequest().isPost())
          {
            body.add("<script language=\"javascript\">window.location.replace('/advancedsettings/groupsandids/index.html');</script>");
          }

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

    /**
     * This menu entry is visible only when the array
     * has secondaries.
     *
     */
    @Override
    public boolean isVisible()
      {
        // The entry is visible only when the array has secondaries. Even then, isEnabled still
        // limits the page to admins.
        return array.getInstance().hasSecondaries();
      }
  }
