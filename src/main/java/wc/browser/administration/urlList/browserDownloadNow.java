/*
 * Runs an on-demand URL list download as a job and reports its progress in frames. A POST enqueues
 * a new list job, then renders the progress frameset, a queued notice or a queue error page,
 * depending on the value enqueue returns. A GET of the updatedisplay path renders the visible
 * frame with one placeholder div per field. A GET of the updatedata path renders a hidden frame
 * whose script sets completed, downloadtype, filename, meter and text from the current job and the
 * download configuration. The static lastMeterValue carries the last meter label across requests,
 * and any other request gets an empty string.
 */
package wc.browser.administration.urlList;

import unnamed.BrowserPage;
import unnamed.ErrorMessageLabel;
import unnamed.ErrorPopup;
import unnamed.CloseButton;
import unnamed.Job;
import unnamed.LiveUpdateBody;
import unnamed.LiveUpdateDiv;
import unnamed.PropertyTable;
import unnamed.ReportStrings;
import unnamed.SystemUtils;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.browser.administration.jobqueue.browserJobQueueAdd;
import wc.browser.administration.jobqueue.browserJobQueueError;
import wc.cf.server.jobQueueDataList;
import wc.utils.array.array;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

public class browserDownloadNow extends BrowserPage
  {
  // Screen enumeration
  private static final String screenName = "browserDownloadNow";

  // Screen String Array
  private static final int PROGRESS_TITLE_INDEX                   = 0;
  private static final int STATE_DEFAULT_INDEX                    = 1;
  private static final int STATE_QUEUED_INDEX                     = 2;
  private static final int STATE_ADD_INDEX                        = 3;
  private static final int STATE_ERROR_INDEX                      = 4;
  private static final int STATE_PROGRESS_INDEX                   = 5;
  /**
   * Indices 0 through 5 carry strings, so STATE_TEXT_INDEX (6) is one past the last and is the
   * value the constructor passes to applyPosition; use the names as they stand, since the texts do
   * not follow them.
   */
  private static final int STATE_TEXT_INDEX                       = 6;

  // Instance variables
  private static String lastMeterValue = null;
  /**
   * Stays -1 until enqueueJob stores the enqueue result, which buildDefault reads as a status
   * code.
   */
  private int jobId = -1;
  private Job runningJob = null;

  // Screen String
  public static PropertyTable screenStrings = null;

  public browserDownloadNow()
    {
    }

  public browserDownloadNow(WebApplication t)
    {
    super.context = t;

    if (screenStrings == null)
      {
      // Initialised only inside the first-construction block, at the same moment the shared string
      // table is created.
      if (lastMeterValue == null)
        {
        lastMeterValue = "";
        }
      screenStrings = new PropertyTable();
      applyPosition(screenStrings, STATE_TEXT_INDEX, 0);
      buildStrings();
      }
    createComponents();
    }

  private void buildStrings()
    {
    screenStrings.setPropertiesPath("webServerBrowserScreens");
    screenStrings.setPropertiesPath(endPosition);

    screenStrings.setDefault(PROGRESS_TITLE_INDEX,"Administration - URL List - Download - Download Now");
    screenStrings.setKey(PROGRESS_TITLE_INDEX,"administration.urllist.download.update.title");

    screenStrings.setDefault(STATE_DEFAULT_INDEX,"Updating the Brightline URL List");
    screenStrings.setKey(STATE_DEFAULT_INDEX,"administration.urllist.download.update.section.label");

    screenStrings.setDefault(STATE_QUEUED_INDEX,"Download Progress:");
    screenStrings.setKey(STATE_QUEUED_INDEX,"administration.urllist.download.update.meter.label");

    screenStrings.setDefault(STATE_ADD_INDEX,"Default");
    screenStrings.setKey(STATE_ADD_INDEX,"administration.urllist.download.update.meter.data");

    screenStrings.setDefault(STATE_ERROR_INDEX,"Textual Progress:");
    screenStrings.setKey(STATE_ERROR_INDEX,"administration.urllist.download.update.text.label");

    screenStrings.setDefault(STATE_PROGRESS_INDEX,"Default");
    screenStrings.setKey(STATE_PROGRESS_INDEX,"administration.urllist.download.update.text.data");

    screenStrings.fillFromProperties();
    }

  private void createComponents()
    {
    super.page = new wfwPage();
    super.body = new wfwBody();
    super.form = new wfwForm();

    section = new wfwSection();
    fieldGroup = new CloseButton();

    super.view = new ErrorPopup();
    super.panel = new LiveUpdateBody();
    prefix = new LiveUpdateDiv();
    hidden = new wfwHidden();
    counter = new ErrorMessageLabel();
    link = new wfwLink();
    }

  private void enqueueJob()
    {
    String methodName ="getData";

    // Create the list job
    runningJob = new jobQueueDataList();
    // The owner is set before enqueue, so the queued job is tied to the requesting account from
    // the start.
    runningJob.setOwner(super.context.threadData.getSession().getAccount().usernameGet());

    // The result is used only as the status code that buildDefault branches on.
    int id = jobQueue.getInstance().enqueue(runningJob, true);
    jobId = id;
    }

  @Override
  public String getContent()
    {
    String result = "";

    // A POST is checked before the path, so a POST to either update path still enqueues a job; GET
    // paths must match exactly, and anything else falls through to the empty result.
    if (super.context.threadData.getRequest().isPost())
      {
      result = buildDefault();
      }
    else if (super.context.threadData.getRequest().getPath().equals("/administration/urllist/download/updatedisplay/index.html"))
      {
      result = buildLiveUpdateDisplay();
      }
    else if (super.context.threadData.getRequest().getPath().equals("/administration/urllist/download/updatedata/index.html"))
      {
      result = buildLiveUpdateData();
      }

    return(result);
    }

  public String buildDefault()
    {
    String methodName = "buildDefault";

    String result = "";

    // Each POST enqueues a new job, even when one is already running.
    enqueueJob();

    // 1: runs now, 0: added to the queue, -1: could not be queued
    if (jobId == 1)
      {
      result = buildProgress();
      }
    else if (jobId == 0)
      {
      result = buildQueueAdd();
      }
    else if (jobId == -1)
      {
      result = buildQueueAddError();
      }

    // An enqueue result other than 1, 0 or -1 leaves the result as an empty string.
    return(result);
    }

  public String buildQueueAdd()
    {
    String methodName = "buildQueueAdd";

    // Delegates to a separate page object built on the same context, which renders the whole
    // response.
    return(new browserJobQueueAdd(super.context).getContent());
    }

  public String buildQueueAddError()
    {
    String methodName = "buildQueueAddError";

    return(new browserJobQueueError(super.context).getContent());
    }

  public String buildProgress()
    {
    super.page.set(super.context.getProductName(), super.context.getProductType());
    super.page.builtBySet(this.getClass(), "browserDownloadNow", "buildProgress");

    // The four hidden names match the variables the data frame script declares, apart from
    // completed; the fourth and fifth entries link to the updatedisplay and updatedata pages that
    // getContent serves.
    Object[] parms = {"",
        WebMenuBuilder.toLinkPath(WebMenuBuilder.URLLIST_DOWNLOAD_L1),
        WebMenuBuilder.toLinkPath(WebMenuBuilder.URLLIST_DOWNLOAD_L2),
        WebMenuBuilder.toLinkPath(WebMenuBuilder.URLLIST_DOWNLOAD_PATH + "/updatedisplay/index"),
        WebMenuBuilder.toLinkPath(WebMenuBuilder.URLLIST_DOWNLOAD_PATH + "/updatedata/index"),
        "hidden.downloadtype, hidden.filename, hidden.meter, hidden.text",
        null,
        null,
        "1000"};

    super.panel.initPage(screenStrings.getValue(PROGRESS_TITLE_INDEX) + "(build)",
              "title1",
              super.panel.bgImage,
              parms,
              true);

    super.panel.setMessage("Download");
    super.panel.helpSectionSet("");

    super.page.add(super.panel.build());
    return(super.page.build());
    }

  private void getDataLiveUpdateDisplay()
    {
    String methodName = "getDataLiveUpdateDisplay";
    }

  public String buildLiveUpdateDisplay()
    {
    super.page.set(super.context.getProductName(), super.context.getProductType());
    super.page.builtBySet(this.getClass(), "browserDownloadNow", "buildLiveUpdateDisplay");

    super.view.initPage(screenStrings.getValue(PROGRESS_TITLE_INDEX),
                           "title1",
                           super.body.bgImage);
    addMasterScriptToPage();

    super.form.set("Form1",
                         super.form.actionNone,
                         "POST",
                         super.form.actionNone,
                         "NONE");
    super.form.add(super.form.breakGet());

    section.set(screenStrings.getValue(STATE_DEFAULT_INDEX));

    // One div widget is reused, so each configure must be followed by its toHtml before the next
    // configure; there is one id per script variable.
    prefix.configure("ID_DOWNLOADTYPE");
    section.add("Download Type:", prefix.toHtml());

    prefix.configure("ID_FILENAME");
    section.add("Filename:", prefix.toHtml());

    prefix.configure("ID_METER");
    section.add(screenStrings.getValue(STATE_QUEUED_INDEX), prefix.toHtml());

    prefix.configure("ID_TEXT");
    section.add(screenStrings.getValue(STATE_ERROR_INDEX), prefix.toHtml());

    super.form.add(section.build());

    fieldGroup.set();
    super.form.add(fieldGroup.build());

    super.view.add(super.form.build());
    super.page.add(super.view.build());

    return(super.page.build());
    }

  private void getDataLiveUpdateData()
    {
    String methodName = "getDataLiveUpdateData";
    }

  public String buildLiveUpdateData()
    {
    StringBuffer sb = new StringBuffer();

    super.context.responseHeaders.setHtml(super.context.getServerVersion(),
                                     true,
                                     false);
    super.page.set(super.context.getProductName(), super.context.getProductType());
    super.page.builtBySet(this.getClass(), "browserDownloadNow", "buildLiveUpdateData");

    sb.append(super.page.buildHiddenFrameHeader());
    sb.append("\n");

    // Declared outside the try so the failure page in the catch can still show the last filename
    // that was set.
    String currentRunningFilename = "";

    sb.append("<SCRIPT LANGUAGE=\"JavaScript1.2\">");
    sb.append("\n");
    try
      {
      String currentRunningDescription = "";
      int currentRunningMeter = 0;
      jobQueue aq = jobQueue.getInstance();
      // There may be no running job, or a job of another type; the description and percent then
      // keep their defaults of "" and 0.
      Job runningAction = aq.getCurrentRunningData();
      if (runningAction != null)
        {
        currentRunningDescription = runningAction.getDescriptionWithDependencies();
        currentRunningMeter = runningAction.getPercentComplete();
        }

      // Wait up to five seconds for the configuration to be loaded
      for (int i = 0; i < 5; i++)
        {
        if (super.context.cfg.ldapConfig == null)
          {
          // Wait for 1 second
          SystemUtils.sleepAndLog(1000L);
          }
        else
          {
          break;
          }
        }
      // Still missing after the wait, the partly built buffer is dropped and a finished page
      // reporting the list as up-to-date is returned, so polling stops.
      if (super.context.cfg.ldapConfig == null)
        {
        if (logging.getInstance().pdebugReady())
          {
          logging.getInstance().pdebug("browserDownloadNow", "buildLiveUpdateData", "this.t.cfg.dl is NULL");
          }

        // Recreate the StringBuffer
        sb = new StringBuffer();

        super.page.set(super.context.getProductName(), super.context.getProductType());
        super.page.builtBySet(this.getClass(), "browserDownloadNow", "buildLiveUpdateData");
        sb.append(super.page.buildHiddenFrameHeader());
        sb.append("\n");
        sb.append("<SCRIPT LANGUAGE=\"JavaScript1.2\">\n");

        sb.append("var completed=\"");
        sb.append("true\";\n");

        sb.append("var downloadtype=\"");
        sb.append("&nbsp;\";\n");

        sb.append("var filename=\"");
        sb.append("&nbsp;\";\n");

        sb.append("var meter=\"");
        sb.append("&nbsp;\";\n");

        sb.append("var text=\"");
        sb.append("The URL List is up-to-date.\";\n");

        sb.append("</SCRIPT>\n");
        sb.append("<BODY BGCOLOR=white>");

        sb.append("<CENTER><BR><BR><BR><BR><BR><BR>");
        sb.append("This is a hidden \"data\" frame.");
        sb.append("</CENTER>");
        sb.append("</BODY>\n");
        sb.append("</HTML>\n");
        return(sb.toString());
        }
      if (super.context.cfg.ldapConfig.getDownloadPercent() != 100)
        {
        browserDownloadNow.lastMeterValue = super.context.cfg.ldapConfig.getMeterLabel();
        }
      sb.append("var completed=\"");

      boolean completedFlag = true;
      // Test to see if the update is complete
      if (runningAction != null && runningAction instanceof jobQueueDataList)
        {
        // Check whether the list job is done
        if (((jobQueueDataList) runningAction).isJobDone())
          {
          if (super.context.cfg.ldapConfig.isUpdateComplete())
            {
            sb.append("true");
            completedFlag = true;
            }
          else
            {
            sb.append("false");
            completedFlag = false;
            }
          }
        else
          {
          sb.append("false");
          completedFlag = false;
          }
        }
      else
        {
        sb.append("true");
        completedFlag = true;
        }

      sb.append("\";");
      sb.append("\n");

      sb.append("var downloadtype='");

      // An ERROR status blanks the type; otherwise the active source, primary or secondary,
      // decides, with type "list" shown as a list update and any other type as a product update.
      if (super.context.cfg.ldapConfig.getStatusText().startsWith("ERROR"))
        {
        sb.append("&nbsp;");
        }
      else if (super.context.cfg.ldapConfig.usesPrimarySource())
        {
        // Check for type
        if (super.context.cfg.ldapConfig.getPrimarySource().getType().equals("list"))
          {
          sb.append("Brightline URL List Update");
          }
        else
          {
          sb.append("Product Update");
          }
        }
      else
        {
        // Check for type
        if (super.context.cfg.ldapConfig.getSecondarySource().getType().equals("list"))
          {
          sb.append("Brightline URL List Update");
          }
        else
          {
          sb.append("Product Update");
          }
        }

      sb.append("';");
      sb.append("\n");

      sb.append("var filename='");
      // The filename is blank on error or completion; otherwise it is the active source's file
      // name, unless the job description starts with "Loading", in which case the description is
      // shown instead.
      if (super.context.cfg.ldapConfig.getStatusText().startsWith("ERROR"))
        {
        sb.append("&nbsp;");
        }
      else if (completedFlag)
        {
        sb.append("&nbsp;");
        // Forcing 100 means a finished download draws a full bar even when the job reported, say,
        // 40 percent or nothing.
        currentRunningMeter = 100;
        }
      else
        {
        if (super.context.cfg.ldapConfig.usesPrimarySource())
          {
          if (!currentRunningDescription.startsWith("Loading"))
            {
            sb.append(super.context.cfg.ldapConfig.getPrimarySource().getFileName());
            currentRunningFilename = super.context.cfg.ldapConfig.getPrimarySource().getFileName();
            }
          else
            {
            sb.append(currentRunningDescription);
            currentRunningFilename = currentRunningDescription;
            }
          }
        else
          {
          if (!currentRunningDescription.startsWith("Loading"))
            {
            sb.append(super.context.cfg.ldapConfig.getSecondarySource().getFileName());
            currentRunningFilename = super.context.cfg.ldapConfig.getSecondarySource().getFileName();
            }
          else
            {
            sb.append(currentRunningDescription);
            currentRunningFilename = currentRunningDescription;
            }
          }
        }

      sb.append("';");
      sb.append("\n");

      sb.append("var meter=\"");
      sb.append(ReportStrings.buildProgressGraph(currentRunningMeter, browserDownloadNow.lastMeterValue));

      sb.append("var text='");
      if (super.context.cfg.ldapConfig.getStatusText().startsWith("ERROR"))
        {
        // Show the error with a link to the download setup page
        link.build();
        // The inserted "' +" and newline pieces close the single-quoted script literal and reopen
        // it on the next line, so the label spans lines; the \\' sequences become escaped quotes
        // inside the onclick call.
        counter.configure(super.context.cfg.ldapConfig.getStatusText() +
                            "<BR>' +\n" +
                            "'" +
                            "<A CLASS=\"bodylink1\" HREF=\"javascript:loadinwindowopener(\\'" +
                            WebMenuBuilder.toLinkPath("/" + WebMenuBuilder.DOWNLOAD_SETUP_PARENT + "/" + WebMenuBuilder.DOWNLOAD_SETUP_PAGE + "/" + "index.html") +
                            "\\');\">Click here to setup the list download.</A>" +
                            "' +\n" +
                            "'");
        sb.append(counter.buildLabelHtml());
        }
      else
        {
        // Escaped because the value lands inside a single-quoted script literal.
        sb.append(escapeScriptString(super.context.cfg.ldapConfig.getStatusText()));
        }

      sb.append("';");
      sb.append("\n");
      sb.append("</SCRIPT>");

      sb.append("\n");
      sb.append("<BODY BGCOLOR=white>");

      sb.append("<CENTER><BR><BR><BR><BR><BR><BR>");
      sb.append("This is a hidden \"data\" frame.");
      sb.append("</CENTER>");
      sb.append("</BODY>");
      sb.append("\n");
      sb.append("</HTML>");
      sb.append("\n");
      }
    catch (Exception e)
      {
      // On any failure the buffer is rebuilt as a finished page, with completed true, an empty
      // meter and a failure text, so the display frame stops polling; the filename shown is the
      // last one set before the failure.
      if (logging.getInstance().perrReady())
        {
        logging.getInstance().perrStackTrace("browserDownloadNow", "buildLiveUpdateData", e);
        }
      // Recreate the StringBuffer
      sb = new StringBuffer();

      super.page.set(super.context.getProductName(), super.context.getProductType());
      super.page.builtBySet(this.getClass(), "browserDownloadNow", "buildLiveUpdateData");
      sb.append(super.page.buildHiddenFrameHeader());
      sb.append("\n");
      sb.append("<SCRIPT LANGUAGE=\"JavaScript1.2\">\n");

      sb.append("var completed=\"");
      sb.append("true\";\n");

      sb.append("var downloadtype=\"");
      sb.append("Brightline URL List Update\";\n");

      sb.append("var filename=\"");
      sb.append(currentRunningFilename + "\";\n");

      sb.append("var meter=\"");
      // The failure page draws the meter at 0 with the last stored label.
      sb.append(ReportStrings.buildProgressGraph(0, browserDownloadNow.lastMeterValue));

      sb.append("var text=\"");
      sb.append("The Brightline URL List download could not be completed.\";\n");

      sb.append("</SCRIPT>\n");
      sb.append("<BODY BGCOLOR=white>");

      sb.append("<CENTER><BR><BR><BR><BR><BR><BR>");
      sb.append("This is a hidden \"data\" frame.");
      sb.append("</CENTER>");
      sb.append("</BODY>\n");
      sb.append("</HTML>\n");
      }

    return(sb.toString());
    }

  /**
   * Returns "" for null; backslashes are doubled first so the backslashes added by the later
   * replacements are not doubled again, for example it's becomes it\'s and a line break becomes
   * \n.
   */
  private static String escapeScriptString(String s)
    {
    if (s == null)
      {
      return("");
      }
    return(s.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n"));
    }

  @Override
  public boolean isEnabled()
    {
    // Only admin accounts; unlike the shutdown page, no license check applies.
    return(super.context.threadData.getSession().getAccount().isAdmin());
    }

  @Override
  public boolean isVisible()
    {
    // Whether the page is shown depends only on array.getInstance().hasSecondaries(), not on the
    // account.
    return(array.getInstance().hasSecondaries());
    }

  @Override
  public boolean isCacheable()
    {
    // Each response is rebuilt from live job and configuration state, so a cached copy would show
    // stale progress.
    return(false);
    }

  }

/* End of File */
