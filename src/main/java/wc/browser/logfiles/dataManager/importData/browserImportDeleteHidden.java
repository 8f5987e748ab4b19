package wc.browser.logfiles.dataManager.importData;

import java.util.List;

import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.OkMessageLabel;
import unnamed.DateUtil;
import unnamed.ErrorMessageLabel;
import unnamed.JobLabels;
import unnamed.LogfileData;
import unnamed.StringUtil;
import unnamed.WarningMessageLabel;
import unnamed.WebApplication;

import wc.utils.jobqueue.jobQueue;
import wc.utils.utilProperties;
import wc.utils.wfw.wfwCheckbox;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;
import wc.utils.xml.xmlLogfiles;

/**
 * Hidden-frame page of the manual import data deletion. It lists, per logfile configuration, the
 * imported logs older than the chosen time with a checkbox each, and injects the list into the
 * display frame's LOGBODY div, reloading itself while the logfile job is still queued. A checked
 * value is "configuration_logfile", as browserImportDelete reads it; "_delete_all" removes all
 * import data.
 */
public class browserImportDeleteHidden extends BrowserPage
{
	private static final String className = "browserImportDeleteHidden";

	private StringBuffer contentBuffer = null;

	private boolean jobIdle = false;

	private String tableStart, tableStop, tableRow, tableHeader;

	private String logfileUid, timeRange;

	public browserImportDeleteHidden()
	{
	}

	public browserImportDeleteHidden(WebApplication ctx)
	{
		super.context = ctx;
		initComponents();
	}

	private void initComponents()
	{
		super.page = new wfwPage();
		super.section = new wfwSection();
		super.checkbox = new wfwCheckbox();
		super.selector = new DataLabel();
		super.dateField = new OkMessageLabel();
		super.timeField = new WarningMessageLabel();
		super.counter = new ErrorMessageLabel();

		tableStart = utilProperties.getPropValue("webServerHtml", "xml.function.tablestart", "ERROR:xml.function.tablestart");
		tableStop = utilProperties.getPropValue("webServerHtml", "xml.function.tablestop", "ERROR:xml.function.tablestop");
		tableRow = utilProperties.getPropValue("webServerHtml", "xml.function.tablerow", "ERROR:xml.function.tablerow");
		tableHeader = utilProperties.getPropValue("webServerHtml", "xml.function.tableheader", "ERROR:xml.function.tableheader");
	}

	/**
	 * Reads the configuration and time from the query (defaults "all" and "3-M") and builds the
	 * lists into contentBuffer.
	 */
	private void buildTables()
	{
		// The defaults are set again on every request, so filters from an earlier request never
		// carry over.
		logfileUid = "all";
		timeRange = "3-M";
		String s = StringUtil.replaceCgiSpecialCharacters(super.context.threadData.getRequest().getQuery());

		if (s != null)
		{
			for (String pair : s.split("&"))
			{
				String[] params = pair.split("=", 2);
				// A pair without "=" is ignored. The limit of 2 keeps any further "=" in the
				// value.
				if (params.length < 2)
					continue;
				if (params[0].equalsIgnoreCase(super.context.cgiParser.getLogfileConfigKey()))
				{
					// An unknown configuration leaves the filter at "all".
					if (super.context.config.xmgr.getXmlLogfiles(params[1]) != null)
						logfileUid = params[1];
				}
				else if (params[0].equalsIgnoreCase("time"))
				{
					// The time is passed to getList as it stands, without checks here.
					timeRange = params[1];
				}
			}
		}

		contentBuffer = new StringBuffer();
		// jobIdle is false while a logfile job is queued. The lists then say that more data is
		// being searched, and the frame reloads every 2000 ms.
		jobIdle = jobQueue.getInstance().isJobEnqueued(JobLabels.logfilesLabel()) == false;

		// With no configurations there is a message only, and no selectable rows.
		if (super.context.config.xmgr.isEmpty())
		{
			counter.configure("You currently have no logfiles configured.");
			contentBuffer.append(counter.buildLabelHtml());
			return;
		}

		Object[] headerParams = { "", "Log Name", "Imported Start Time", "Imported Stop Time", "Date Imported", "" };
		boolean anyImportData = false;

		for (xmlLogfiles logfileData : super.context.config.xmgr.getXmlLogfiles())
		{
			// "all" matches every configuration. Otherwise only the one chosen uid is listed. Both
			// comparisons ignore case.
			if (!(logfileUid.equalsIgnoreCase("all") || logfileUid.equalsIgnoreCase(logfileData.uidGet())))
				continue;

			section.set(logfileData.aliasGet());
			StringBuffer tmpBuffer = new StringBuffer();

			List<LogfileData> logs = super.context.config.xmgr.getList(logfileData.getSortedUtilLogfileDataIterator(), "import", ">", timeRange);
			if (logs.isEmpty())
			{
				dateField.configure("No Import Data to display for time period specified.");
				tmpBuffer.append(dateField.buildLabelHtml());
			}
			else
			{
				anyImportData = true;
				StringBuffer logBuf = new StringBuffer();
				logBuf.append(tableStart);
				logBuf.append(utilProperties.format(tableHeader, headerParams));
				for (LogfileData listItm : logs)
				{
					// The value goes into a JavaScript string in getContent, so backslashes are
					// doubled.
					checkbox.set(super.context.cgiParser.getSelectionGroup(), "form1");
					checkbox.add(logfileData.uidGet() + "_" + listItm.getFullName().replace("\\", "\\\\"), "");

					String name = listItm.getName();
					// Names over 30 characters are cut. A 40-character name shows its first 30 and
					// "...".
					if (name.length() > 30)
						name = name.substring(0, 30) + "...";

					String[] params = { checkbox.build(super.context.getState()), name,
						DateUtil.formatDefaultLocaleDateTime(listItm.getFirstImportedTime()),
						DateUtil.formatDefaultLocaleDateTime(listItm.getLastImportedTime()),
						DateUtil.formatDefaultLocaleDateTime(listItm.getDateImported()), "" };
					logBuf.append(utilProperties.format(tableRow, params));
				}
				logBuf.append(tableStop);
				tmpBuffer.append(logBuf);
			}

			if (jobIdle != true)
			{
				timeField.configure("Searching for more Import Data");
				tmpBuffer.append(timeField.buildLabelHtml());
			}
			section.add("TOP", "1", section.spaceCharGet(), "TOP", "99", tmpBuffer.toString());
			contentBuffer.append(section.build());
		}

		// Removing all import data at once is offered whenever some is listed.
		if (anyImportData)
		{
			checkbox.set(super.context.cgiParser.getSelectionGroup(), "form1");
			// "all" followed by "_delete_all" keeps the "configuration_logfile" form of the other
			// values.
			checkbox.add("all_delete_all", "");
			section.set("All Import Data");
			section.add(checkbox.build(super.context.getState()), "Remove all previously imported log data.");
			contentBuffer.append(section.build());
		}
	}

	/**
	 * A full hidden-frame page whose script puts the lists into the display frame.
	 */
	@Override
	public String getContent()
	{
		buildTables();
		StringBuffer buffer = new StringBuffer();

		super.context.responseHeaders.setHtml(super.context.getServerVersion(), true, false);
		super.page.set(super.context.getProductName(), super.context.getProductType());
		super.page.builtBySet(getClass(), className, "build");
		buffer.append(super.page.buildHiddenFrameHeader());
		buffer.append("\n<SCRIPT LANGUAGE=\"JavaScript1.2\">\n");
		buffer.append("function sleep( t)\n{\n\tsetTimeout ( \"update()\", t );\n}\n"
			+ "function update()\n{\n\tlocation.reload(true);\n}\n");
		buffer.append("function setLogBody()\n{\n\tvar obj = parent.display.document.getElementById ( \"LOGBODY\" );");
		// Newlines are dropped and double quotes escaped, so the lists fit in one JavaScript
		// string. Backslashes are not escaped here, which is why the checkbox values double their
		// own.
		buffer.append("\n\tif ( obj )\n\t{\n\t\tobj.innerHTML = \"" + contentBuffer.toString().replace("\n", "").replace("\"", "\\\"") + "\";");
		// The page reloads itself only while the logfile job is queued.
		if (jobIdle != true)
			buffer.append("\n\t\tsleep( 2000 );");
		// If the display frame has no LOGBODY yet, the script tries again after 500 ms.
		buffer.append("\n\t}else\n\t{\n\t\tsleep( 500 );\n\t}\n}\n");
		buffer.append("var DONE='true';\n</SCRIPT>\n");
		buffer.append("<BODY BGCOLOR=white onLoad=\"setLogBody();\">");
		buffer.append("<CENTER><BR><BR><BR><BR><BR><BR>This is a hidden \"data\" frame.</CENTER>");
		buffer.append("</BODY>\n</HTML>\n");

		return buffer.toString();
	}

	@Override
	public boolean isEnabled()
	{
		// Only administrators may use this page, and only while the license feature is not
		// disabled.
		return super.context.threadData.getSession().getUser().isAdmin()
			&& !super.context.config.licenseFeatures.isFeatureDisabled();
	}
}
