/*
 * Builds the manual delete page that lists import data with its filters. buildPage queues a
 * logfile search if none is queued, asks secondaries for a display refresh when allowed, writes
 * the JavaScript that reloads the hidden page with the chosen view, time and configuration, and
 * builds the selection section. getContent calls buildPage first and then puts the script, the
 * selection, the LOGBODY area and the select/deselect and submit/close buttons into a form that
 * posts back to the delete index page. reset requests immediate handling on a primary or when
 * secondary management is allowed.
 */
package wc.browser.logfiles.dataManager.importData;

import unnamed.ArrayDataRequest;
import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.ErrorPopup;
import unnamed.CloseButton;
import unnamed.JobLabels;
import unnamed.LogfileSearchJob;
import unnamed.RequestEncoder;
import unnamed.SubmitCloseWindowButton;
import unnamed.WebApplication;

import wc.utils.array.array;
import wc.utils.jobqueue.jobQueue;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwButton;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;
import wc.utils.xml.xmlLogfiles;

//----------browserImportDeleteDisplay--------------------------------------------------------------------------------------------------

/**
 * This page class controls the display of data for deletion and their
 * respective filters.
 */
public class browserImportDeleteDisplay	extends BrowserPage
    {
    
    /**
     * Class name
     */
    private static final String className="browserImportDeleteDisplay";

    /**
     * String data containing the HTML to draw pulldown menus.
     */
    private StringBuffer selectionHtml = null;

    /**
     * String data containing the HTML of the scripts for this page.
     */
    private StringBuffer scriptHtml = null;

    /**
     * String data containing the HTML for the log body.
     */
    private StringBuffer logBodyHtml = null;

    /**
     * Default constructor.
     */
    public browserImportDeleteDisplay()
        {
        }

    /**
     * Constructor
     * @param c Application context class object.
     */
    public browserImportDeleteDisplay( WebApplication c )
        {
        super.context=c;
        initFields();
        }

    /**
     * Method to initialize the class fields.
     */
    private void initFields()
        {
        // Each inherited field gets a concrete type here: selector holds a DataLabel, fieldGroup a
        // CloseButton, and tableRow the SubmitCloseWindowButton that getContent adds at the bottom
        // of the form.
        super.page = new wfwPage();
        view = new ErrorPopup();
        form = new wfwForm();
        section = new wfwSection();
        selector = new DataLabel();
        fieldGroup = new CloseButton();
        tableRow = new SubmitCloseWindowButton();
        pulldown = new wfwPulldown();
		radio=new wfwRadio();
		button=new wfwButton();
        }

    private void buildPage()
        {
        final String methodName = "getData";
        // The LOGBODY div shows a "Loading..." label when the page is first drawn.
        selector.configure("Loading...");
        logBodyHtml = new StringBuffer();
        logBodyHtml.append("<div id=\"LOGBODY\">");
        logBodyHtml.append(selector.buildLabelHtml());
        logBodyHtml.append("</div>");

		// The search is queued only when no job with the logfiles label is already queued, so
		// reloading the page does not stack up duplicate searches.
		boolean flag = jobQueue.getInstance().isJobEnqueued(JobLabels.logfilesLabel());
		if(flag==false){
			LogfileSearchJob job = new LogfileSearchJob(context.config, null, true);
			jobQueue.getInstance().enqueue(job, true);
			}
		//send a display request to all secondaries
        if(super.context.config.licenseFeatures.
                isSecondaryManagementAllowed() == true &&
                array.getInstance().hasSecondaries() == true)
			{
			// This is sent only when the license allows secondary management and the array has
			// secondaries.
			ArrayDataRequest request = new ArrayDataRequest(
				array.getInstance().arraysGet(),
					RequestEncoder.logViewerDisplayRequest());
			request.run();
			}

        scriptHtml = new StringBuffer();
        // The script starts with view "all" and time "90-D", and it keeps these values until
        // updateRadio or updateTime is called.
        scriptHtml.append("\n"
                + "<SCRIPT LANGUAGE=\"JavaScript1.2\">"
                + "\n"
                + "var radioValue = \"all\";"+"\n"
                + "var timeValue = \"90-D\";"+"\n"
                );
        scriptHtml.append("function updateRadio( s )"+"\n"+"{"+"\n"
                + "\tradioValue = s;"+"\n"
                + "\tupdateHiddenUrlLocation();"+"\n"
                + "}" + "\n" + "\n");
        scriptHtml.append("function updateTime( s )"+"\n"+"{"+"\n"
                + "\ttimeValue = s;"+"\n"
                + "\tupdateHiddenUrlLocation();"+"\n"
                + "}" + "\n" + "\n");
        // The logfileConfiguration parameter is added only when the form has a field named by the
        // config key, which exists only when the configuration pulldown was rendered. For example,
        // view "all", time "1-W" and configuration "cfg2" give
        // hidden/index.html?view=all&time=1-W&logfileConfiguration=cfg2.
        scriptHtml.append("function updateHiddenUrlLocation()"+"\n"+"{"+"\n"
                + "\tvar lc;"+"\n"
                + "\tif(document.forms[0]."+ super.context.cgiParser.getLogfileConfigKey()+")"+"\n"
                + "\t\tlc=\"&logfileConfiguration=\" + document.forms[0]."+ super.context.cgiParser.getLogfileConfigKey()+".value;"+"\n"
                + "\telse"+"\n"
                + "\t\tlc=\"\";"+"\n"
          );
          scriptHtml.append("\tparent.hidden.location.replace(\"" + "/logfiles/datamanager/importdata/delete/hidden/index.html?"
                + "view=\" + radioValue + \"&time=\" + timeValue + lc);"
                + "\n" + "}");
        scriptHtml.append("\n"
                + "</SCRIPT>");

        // display selection section
        selectionHtml = new StringBuffer();
        section.set("Display Selection");
        int count = 0;
        pulldown.set(super.context.cgiParser.getLogfileConfigKey(),"form1","updateHiddenUrlLocation();");
        pulldown.add("all","All");
        for(xmlLogfiles iData : super.context.config.xmgr.getXmlLogfiles())
            {
            pulldown.add(iData.uidGet(),iData.aliasGet());
			count++;
            }
        pulldown.defaultSelectionSet("all");
		// The configuration pulldown appears only when there are at least two configurations; with
		// fewer, the script sends no logfileConfiguration parameter.
		if(count > 1)
			section.add("Choose Data Configuration: ",pulldown.build());
        // time selection
        pulldown.set(super.context.cgiParser.getTimeKey(),"form1","updateTime(this.value);");
        pulldown.add("24-H", "24 Hours");
        pulldown.add("3-D", "3 Days");
        pulldown.add("1-W", "1 Week");
        pulldown.add("2-W", "2 Weeks");
        pulldown.add("1-M", "1 Month");
        pulldown.add("2-M", "2 Months");
        pulldown.add("3-M", "3 Months");
        pulldown.add("6-M", "6 Months");
        pulldown.add("1-Y", "1 Year");
        pulldown.add("all", "All");
        // If the stored delete constraint is "NOT SET", "3 Months" becomes the default selection;
        // otherwise the stored constraint string is used.
        pulldown.defaultSelectionSet(
					(super.context.getConfig().getImportDataDeleteConstraint()
					.equals("NOT SET"))
					? "3 Months"
					: super.context.getConfig().getImportDataDeleteConstraint()
					);
        section.add("View Older Than: ",pulldown.build());
        section.addSpacer();
        // This row explains the asterisk marking entries whose raw logfile configuration is
        // unavailable.
        section.add("<TR><TD COLSPAN=4><TABLE CLASS=\"body1\" STYLE=\"padding: 0px 0px 0px 65px;\"><TR><TD CLASS=\"asteric\">*</TD><TD> Indicates that the raw logfile configuration is unavailable.</TD></TR></TABLE></TD></TR>");
        selectionHtml.append(section.build());
        }

    /**
     * Method to construct the page.
     * @return String = HTML to build the page
     */
    @Override
    public String getContent()
        {
        final String methodName="build";

        // This rebuilds all three buffers, so each call to getContent also repeats the search
        // check and the secondary display request.
        buildPage();
        
        //set the common building blocks for the page
        super.page.set(super.context.getProductName(),super.context.getProductType());
        super.page.builtBySet(getClass(),"browserImportDeleteDisplay",methodName);

		super.page.add(scriptHtml);

        view.set("Logfiles - Data Manager - Import Data - Delete - Manual",
            "title1",
            "",
            wfwBody.bgImage,
            super.context.menuBuilder.getMenuHtml(super.context.threadData.getSessionUser().getUserDetails().accountTypeGet()));

        addMasterScriptToPage();
		// The form posts to the delete index page, where browserImportDelete.getContent passes a
		// POST on to browserJobQueueAdd.
		form.set("Form1",
			"/logfiles/datamanager/importdata/delete/index.html","POST",form.actionNone,"NONE");
        if(selectionHtml != null)
            form.add(selectionHtml);
        form.add(logBodyHtml);
        form.add("\n<table border=0 cellpadding=0 cellspacing=0 width=97%>\n");
        form.add("<tr>\n");
        form.add("<td align=right>\n");
        form.add(selectAllButton());
        form.add(deselectAllButton());
        form.add("\n</td>\n");
        form.add("</tr>\n");
        form.add("</table>\n");
        // The close action runs the popup handler and then, after 1000 ms, reloads the hidden page
        // so the list reflects the submitted deletions.
        tableRow.configureClose(tableRow.onclickPopupOnPopupGet()
            + "setTimeout('javascript:parent.hidden.document.location.reload(true)',1000);");
        form.add(tableRow.build(2));
        view.add(form.build());
        super.page.add(view.build());

        // return content
        return (super.page.build());
        }

	/**
	 * Both selection buttons reuse the same button object with the name SELECTALL and call
	 * selectAllToggle with the selection group; this one passes 1 and deselectAllButton passes 0.
	 */
	private String selectAllButton()
        {
        button.set("SELECTALL","Select All","form1","Button");        
        button.onclickSet("selectAllToggle( 1, '" 
                + super.context.cgiParser.getSelectionGroup()
                + "');");
        return (button.build(2));
        }

	private String deselectAllButton()
        {
        button.set("SELECTALL","Deselect All","form1","Button");        
        button.onclickSet("selectAllToggle( 0,'"
                + super.context.cgiParser.getSelectionGroup()
                + "');");
        return (button.build(2));
        }

	/**
	 * Determines whether this page is enabled.
	 * @return true for enabled and false otherwise.
	 */
	@Override
	public boolean isEnabled()
		{
		boolean flag=false;
		// The rule matches browserImportDelete.isEnabled: the user must be an admin and local
		// deletes must not be blocked by the license.
		if(super.context.threadData.getSessionUser().getUserDetails().isAdmin())
			{
			flag= !(super.context.config.licenseFeatures.
				isLocalDeleteBlocked());
			}
		return flag;
		}

	@Override
	public void reset()
		{
		// Immediate handling is set on a primary, or when the license allows secondary management;
		// in any other case the context is left unchanged.
		if((array.getInstance().isPrimary() || super.context.config.licenseFeatures.
			isSecondaryManagementAllowed()==true))
			{
			super.context.setImmediate();
			}
		}
    }
