/*
 * Shows an administration page with a pulldown offering shutdown or restart and a submit button,
 * and acts on a submitted choice in initialize by asking the network system's exec handle to shut
 * down for value "1" or restart for value "2". The label texts live in a static PropertyTable that
 * the first instance built with a WebApplication fills once and all later instances share.
 * getContent builds the options section first and then wraps it in page, body and form. isEnabled
 * shows the page only to admin accounts when the license enables shutdown.
 */
package wc.browser.administration.shutdown;

import unnamed.BrowserCgiData;
import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.OkMessageLabel;
import unnamed.ErrorMessageLabel;
import unnamed.ErrorPopup;
import unnamed.CloseButton;
import unnamed.NetworkConfigurationException;
import unnamed.NetworkManager;
import unnamed.PropertyTable;
import unnamed.SubmitButton;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextArea;

public class browserShutdown extends BrowserPage
  {
  /* Screen enumeration */
  private static final String screenName = "browserShutdown";

  /* Screen String Array */
  private static final int TITLE_INDEX                            = 0;
  private static final int OPTIONS_INDEX                          = 1;
  private static final int TYPE_INDEX                             = 2;
  /**
   * Indices 0 through 2 carry strings, so RESERVED_INDEX (3) is one past the last and is the value
   * the constructor hands to applyPosition.
   */
  private static final int RESERVED_INDEX                         = 3;

  /* Instance variables */
  private StringBuffer optionsHtml= null;
  private String lastError = null;

  /* Screen String */
  public static PropertyTable screenStrings = null;

  /**
   * Leaves context and every component unset; only the WebApplication constructor prepares the
   * page for rendering.
   */
  public browserShutdown()
    {
    }

  public browserShutdown(WebApplication t)
    {
    super.context = t;

    if (screenStrings == null)
      {
      screenStrings = new PropertyTable();
      applyPosition(screenStrings, RESERVED_INDEX, 0);
      buildScreenStrings();
      }
    createComponents();
    }

  private void buildScreenStrings()
    {
    screenStrings.setPropertiesPath("webServerBrowserScreens");
    screenStrings.setPropertiesPath(endPosition);

    screenStrings.setDefault(TITLE_INDEX,"Administration - Restart or Shutdown");
    screenStrings.setKey(TITLE_INDEX,"administration..shutdown.title");

    screenStrings.setDefault(OPTIONS_INDEX,"Options");
    screenStrings.setKey(OPTIONS_INDEX,"administration..shutdown.options.title");

    screenStrings.setDefault(TYPE_INDEX,"Type:");
    screenStrings.setKey(TYPE_INDEX,"administration..shutdown.options.type.label");

    // Runs last, after every index has both its default text and its property key.
    screenStrings.fillFromProperties();
    }

  /**
   * Each instance gets its own fresh widgets, assigned into fields inherited from BrowserPage.
   */
  private void createComponents()
    {
    super.page = new wfwPage();
    super.body = new wfwBody();
    super.form = new wfwForm();

    section = new wfwSection();
    textArea = new wfwTextArea();
    elementBase = new SubmitButton();
    hidden = new wfwHidden();
    selector = new DataLabel();
    radio = new wfwRadio();

    super.view = new ErrorPopup();
    dateField = new OkMessageLabel();
    counter = new ErrorMessageLabel();
    fieldGroup = new CloseButton();

    pulldown = new wfwPulldown();
    }

  @Override
  public void initialize()
    {
    try
      {
      String key = super.context.cgiParser.getPulldownValue();
      // "EMPTY" means no choice came with the request, so a plain page view triggers nothing; any
      // value other than "1" or "2" is ignored as well.
      if (!key.equals("EMPTY") )
        {
        if ( ((super.context.cgiParser.getPulldownValue().equals("1") ) ))
          {
          NetworkManager.getInstance().getNetworkSystem().netexecGet().executeSystemShutdown();
          }
        else if ( ((super.context.cgiParser.getPulldownValue().equals("2") ) ))
          {
          NetworkManager.getInstance().getNetworkSystem().netexecGet().executeSystemRestart();
          }
        }
      }
    catch (NetworkConfigurationException e)
      {
      // A configuration failure while looking up the exec handle is logged when the error log is
      // ready and then dropped, so the request carries on without acting.
      if (logging.getInstance().perrReady())
        {
        logging.getInstance().perr("browserShutdown", "putData", "ERROR: " + e);
        }
      }
    }
 
  private void buildOptions()
    {
    NetworkManager.getInstance().getNetworkSystem().dhcpGet();

    section.set(screenStrings.getValue(OPTIONS_INDEX));

    // The pulldown takes the parser's pulldown name, which is what lets initialize read the
    // submitted choice back through getPulldownValue.
    pulldown.set(super.context.cgiParser.getPulldownName());

    // These option values must match the "1" and "2" comparisons in initialize.
    pulldown.add("1", "Shutdown");
    pulldown.add("2", "Restart");

    // Change default selection to "Restart"
    pulldown.defaultSelectionSet("Restart");
    section.add(screenStrings.getValue(TYPE_INDEX), pulldown.build());

    // Kept in a field because getContent adds it to the form after this call returns.
    optionsHtml = section.build();
    }
 
  @Override
  public String getContent()
    {
    // Must run first: it fills optionsHtml, which is read further down.
    buildOptions();

    super.page.set(super.context.getProductName(),
              super.context.getProductType());
    super.page.builtBySet(this.getClass(), "browserShutdown", "build");

    super.body.set(screenStrings.getValue(TITLE_INDEX),
              "title1",
              WebMenuBuilder.toLinkPath(WebMenuBuilder.ADMIN_SHUTDOWN_L1),
              super.body.bgImage,
              super.context.sessionCache.getMenuHtml(super.context.threadData.getSession().getAccount().accountTypeGet()));
    addMasterScript();

    super.form.set("Form1",
              super.form.actionNone,
              "POST",
              super.form.actionNone,
              "NONE");

    // One hidden widget is reused, so each set must be followed by its build before the next set;
    // the three fields carry the menu level keys so that the POST resolves back to this page.
    hidden.set(super.context.cgiParser.getParameterKey(BrowserCgiData.ROW_L1), 
              WebMenuBuilder.ADMIN_SHUTDOWN_L1);
    super.form.add(hidden.build());
    hidden.set(super.context.cgiParser.getParameterKey(BrowserCgiData.ROW_L2), 
              WebMenuBuilder.ADMIN_SHUTDOWN_L2);
    super.form.add(hidden.build());
    hidden.set(super.context.cgiParser.getParameterKey(BrowserCgiData.ROW_L3), 
              WebMenuBuilder.ADMIN_SHUTDOWN_L3);
    super.form.add(hidden.build());

    super.form.add(optionsHtml.toString());

    elementBase.configure(true, elementBase.onclickSubmitGet());
    super.form.add(elementBase.build());

    super.body.add(super.form.build());

    super.page.add(super.body.build(super.context));
    return(super.page.build());
    }

  @Override
  public boolean isEnabled()
    {
    // Both conditions are needed; an admin without the licensed shutdown feature gets false.
    if (super.context.threadData.getSession().getAccount().isAdmin() && super.context.cfg.licenseFeatures.isShutdownEnabled())
      {
      return(true);
      }
    return(false);
    }

  }

/* End of File */
