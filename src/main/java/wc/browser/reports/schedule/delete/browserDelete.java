/*
 * Lists the scheduled reports the current user may delete and removes one when the form is posted
 * back. getContent waits for the scheduler to go idle and locks it while loadScheduledReports
 * reads the schedule list, then renders one radio button per visible entry carrying that entry's
 * index. initialize reads the chosen index from the SchedFiles parameter, checks that the user is
 * an admin or owns that entry, and asks ScheduleUtils to remove it. Message texts live in a static
 * PropertyTable that all instances share and that is filled once.
 */
package wc.browser.reports.schedule.delete;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.DateFormatter2;
import unnamed.PropertyTable;
import unnamed.ScheduleUtils;
import unnamed.SystemUtils;
import unnamed.StringUtil;
import unnamed.SubmitButton;
import unnamed.TimeframesRegistry;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.logging.logging;
import wc.utils.timeframes.timeframesData;
import wc.utils.utilProperties;
import wc.utils.utilReportTypes;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;

public class browserDelete extends BrowserPage
{
	private static final String className = "browserDelete";
	/**
	 * These are row indexes into messages; MESSAGE_COUNT is the row count and has to grow when a
	 * row is added.
	 */
	private static final int TITLE_INDEX = 0;
	private static final int LIST_INDEX = 1;
	private static final int NO_REPORTS_INDEX = 2;
	private static final int MESSAGE_COUNT = 3;

	/**
	 * reportIds and reportLabels are recreated on each loadScheduledReports call and are parallel,
	 * so entry k in both describes the same schedule.
	 */
	private ArrayList reportIds = null;
	private ArrayList reportLabels = null;
	/**
	 * Each entry is label, STX_STRING, index; because the label leads, the TreeSet orders entries
	 * by label text.
	 */
	private Set<String> selections = new TreeSet<String>();

	/**
	 * Static, so the first constructor call with a parent fills it and later instances reuse the
	 * same texts.
	 */
	public static PropertyTable messages = null;

	public browserDelete()
	{
	}

	public browserDelete(WebApplication parentObj)
	{
		super.context = parentObj;

		// Initialize messages
		if (messages == null)
		{
			messages = new PropertyTable();
			applyPosition(messages, MESSAGE_COUNT, 0);
			initMessages();
		}
		initComponents();
	}

	private void initMessages()
	{
		messages.setPropertiesPath("webServerBrowserScreens");
		// allocateRows uses endPosition, so applyPosition must already have run, as the
		// constructor arranges before calling this.
		messages.allocateRows(endPosition);
		messages.setDefault(TITLE_INDEX,
			"Reports - Schedule - Delete");
		messages.setKey(TITLE_INDEX, "reports.schedule.delete.title");
		messages.setDefault(LIST_INDEX, "Scheduled Reports");
		messages.setKey(LIST_INDEX, "reports.schedule.delete.list.title");
		messages.setDefault(NO_REPORTS_INDEX,
			"There are no scheduled reports to Delete.");
		messages.setKey(NO_REPORTS_INDEX,
			"reports.schedule.delete.noreports.label");
		messages.fillFromProperties();
	}

	private void initComponents()
	{
		// Each instance gets its own page, body and form, so rendering starts from empty
		// containers.
		super.page = new wfwPage();
		super.body = new wfwBody();
		super.form = new wfwForm();

		// Build with WebPageElements
		selector = new DataLabel();
		section = new wfwSection();
		elementBase = new SubmitButton();
		hidden = new wfwHidden();
		radio = new wfwRadio();
	}

	@Override
	public void initialize()
	{
		// Get inputs to see if this is a delete action
		int itemNumber;
		String methodName = "putData";

		try
		{
			// SchedFiles is the radio group name written by getContent, so this is the schedule
			// index picked on the page; -1 is parseInt's first argument, and any negative result
			// is rejected below.
			itemNumber = DateFormatter2.parseInt(-1,
						super.context.cgiParser.getParameter("SchedFiles"));
			if (itemNumber < 0)
			{
				if (logging.getInstance().perrReady()) logging.getInstance()
					.perr(className, methodName,
						"ERROR:Invalid Scheduled Report Delete(" +
						itemNumber + ")");
			}
			else if (!(super.context.threadData.getSession().
							getUser().isAdmin() ||
						super.context.threadData.getSession().getUser().
							usernameGet().equals(
								ScheduleUtils.getIdentityAt(itemNumber))))
			{
				// Reached when the user is neither an admin nor the identity stored at that index;
				// nothing is removed.
				if (logging.getInstance().perrReady()) logging.getInstance()
					.perr(className, methodName,
						"ERROR:Scheduled Report Delete not permitted(" +
						itemNumber + ")");
			}
			else
			{
				// Removal is from the list of files
				if (!ScheduleUtils.removeScheduleAt(itemNumber))
				{
					// A false result from removeScheduleAt is only logged, and the file name for
					// the message is read by the same index.
					if (logging.getInstance().perrReady()) logging.getInstance()
						.perr(className, methodName,
							"ERROR:The Scheduled Report(" +
							ScheduleUtils.getFileNameAt(itemNumber) +
							") was not removed properly.");
				}
			}
		}
		catch (Exception e)
		{
			// Any exception while parsing, checking or removing is logged with its stack trace and
			// not rethrown.
			if (logging.getInstance().perrReady()) logging.getInstance()
						.perrStackTrace (className, methodName, e);
		}

		return;
	}

	private void loadScheduledReports()
	{
		// Placeholders are filled from arguments by position: with {0} = "2", a weekly {2} and {3}
		// = " on " plus the day, a label reads "# 2, <frequency> on <day> @ <hour>, <type>,
		// <identity>".
		String format = "# {0}, {2}{3} @ {4}, {5}, {6}";
		Object[] arguments = new Object[7];

		reportIds = new ArrayList();
		reportLabels = new ArrayList();

		long totalSleep = 0;
		// The configured value is scaled as seconds to milliseconds. With 5, the loop sleeps while
		// totalSleep is 0 through 5000, so 21 times, and gives up at 5250.
		long maxTotalSleep = WebApplication.config.isWaitForScheduler() * 1000L;
		// Wait for the scheduler to become idle, up to the configured time
		while (super.context.sessionManager.isSchedulerActive() &&
				totalSleep <= maxTotalSleep)
		{
			SystemUtils.sleepAndLog(250);
			totalSleep += 250;
		}

		// Only a timeout leaves totalSleep above the limit. On this path reportIds stays empty, so
		// getContent shows the no-reports message.
		if (totalSleep > maxTotalSleep)
		{
			// It was not get the lock after max wait time
			if (logging.getInstance().pminReady()) logging.getInstance()
				.pmin(className, "getData", "Scheduler STILL Active after " +
				totalSleep + "ms  wait. Not able to add scheduled report.");
		}
		else
		{
			// Locked before reading the schedule files and released after the loop, also when an
			// exception occurs in between.
			super.context.sessionManager.lockScheduler();
			try
			{
			// The first element equals emptyListMessage when nothing is scheduled; otherwise the
			// per-index ScheduleUtils accessors are read with the same index i as this list.
			Vector schedules =
				ScheduleUtils.getScheduleList(
					super.context.config.getSchedulerDirectory());
			if (!((String) schedules.elementAt(0)).equals(
					ScheduleUtils.emptyListMessage))
			{
				// Build the details of the scheduled report
				arguments[1] = DateFormatter2.intToString("ERROR",
					schedules.size());
				for (int i = 0; i < schedules.size(); i++)
				{
					// Numbering counts only entries already accepted for this user, so a non-admin
					// sees 1, 2, 3 even when other users' schedules lie between.
					arguments[0] = DateFormatter2.intToString("ERROR",
						reportIds.size()+1);
					arguments[2] = ScheduleUtils.getFrequencyAt(i);
					arguments[3] = "";
					// Want to know if weekly, monthly, etc..
					timeframesData timeframe =
						TimeframesRegistry.getInstance().getDataByName(
							(String) arguments[2]);
					// Only weekly and monthly frequencies add a day suffix; for the others {3}
					// stays the empty string set above.
					if (timeframe.isWeekly())
					{
						arguments[3] = " on " +
									   ScheduleUtils.getWeeklyDayAt(i);
					}
					else if (timeframe.isMonthly())
					{
						arguments[3] = " on day " +
									   ScheduleUtils.getMonthlyDayAt(i);
					}
					arguments[4] = ScheduleUtils.getHourAt(i);
					arguments[5] =
						utilReportTypes.getReportTypeInEnglish(
							DateFormatter2.parseInt(0,
								ScheduleUtils.getTypeOfReportIndexAt(i)));
					arguments[6] = ScheduleUtils.getIdentityAt(i);

					// Include this if admin or owner
					if (super.context.threadData.getSession().
							getUser().isAdmin() ||
						super.context.threadData.getSession().getUser().
							usernameGet().equals((String) arguments[6]))
					{
						// The value is the raw schedule index i, not the display number, since
						// initialize hands it straight to ScheduleUtils.
						String value = DateFormatter2.intToString("ERROR"+i, i);
						reportIds.add(value);

						String label = ScheduleUtils.getIdValueAt(i);
						// A stored id value, when neither null nor empty, is used as the label
						// instead of the formatted summary.
						if (label == null || label.equals(""))
						{
							label = utilProperties.format(format, arguments);
						}
						reportLabels.add(label);

						// Add to the selection list also
						selections.add(label + StringUtil.STX_STRING + value);
					}
				}
			}
			}
			finally
			{
				super.context.sessionManager.unlockScheduler();
			}
		}
		return;
	}

	@Override
	public String getContent()
	{
		// Gather the information
		loadScheduledReports();

		// Shared methods
		super.page.set(super.context.getProductName(),
									  super.context.getTheme());
		super.page.builtBySet(this.getClass(),
									   className, "build");
		super.
			body.set(messages.getValue(TITLE_INDEX), "title1",
					 WebMenuBuilder.getMenuLogoFilename(
						WebMenuBuilder.sapDnsDomainNameKey +
						WebMenuBuilder.interactiveReportHostnameKey),
					 wfwBody.bgImage,
					 WebApplication.eventDispatcher.
							getMenuHtml(super.context.threadData.getSession().getUser().accountTypeGet()));
		addMasterScript();
		// Build the content
		super.form.set("Form1", wfwForm.actionNone, "POST",
					   wfwForm.actionNone, "NONE");
		// Three hidden fields keyed by cgiParser ROW_L1, ROW_L2 and ROW_L3 post eventDispatcher
		// keys back with the form; the one hidden element is reset and built for each.
		hidden.set(super.context.cgiParser.getParameterKey(
						super.context.cgiParser.ROW_L1),
				   super.context.eventDispatcher.
							 sapDnsDomainNameKey);
		super.form.add(hidden.build());
		hidden.set(super.context.cgiParser.getParameterKey(
						super.context.cgiParser.ROW_L2),
				   super.context.eventDispatcher.
							 interactiveReportHostnameKey);
		super.form.add(hidden.build());
		hidden.set(super.context.cgiParser.getParameterKey(
						super.context.cgiParser.ROW_L3),
				   super.context.eventDispatcher.dnsLookupKey);
		super.form.add(hidden.build());
		// Create section and populate section
		section.set(messages.getValue(LIST_INDEX));
		// An empty reportIds, whether because nothing is scheduled, nothing belongs to this user
		// or the scheduler wait timed out, shows only the no-reports label and no submit button.
		if (reportIds.size() <= 0)
		{
			selector.configure(messages.getValue(NO_REPORTS_INDEX));
			section.add("TOP", "2", "", "TOP", "98", selector.buildLabelHtml());
			super.form.add(section.build());
		}
		else
		{
			String defaultValue = null;
			radio.set("SchedFiles", "form1");
			// Iteration follows TreeSet order, so buttons appear sorted by label.
			for (String t: selections)
			{
				// split takes STX_STRING as a regex and relies on labels not containing it;
				// array[0] is the label and array[1] the schedule index that is posted as
				// SchedFiles.
				String[] array = t.split(StringUtil.STX_STRING);
				radio.add(array[1], array[0]);
				if (defaultValue == null)
				{
					// The default is the first label met, which is the smallest in sorted order.
					defaultValue = array[0];
				}
			}
			radio.breakBetweenSet();
			radio.defaultSelectionSet(defaultValue);
			section.add("TOP", "2", "", "TOP", "98",
						radio.build() + radio.breakGet());
			super.form.add(section.build());
			// The submit button is added only when there is at least one report to choose.
			elementBase.configure(true, elementBase.onclickSubmitGet());
			super.form.add(elementBase.build());
		}
		super.body.add(super.form.build());
		super.page.add(super.body.build(super.context));
		return (super.page.build());
	}

	@Override
	public boolean isEnabled() {
		// Enabled only when licensing reports the feature as licensed.
		return super.context.config.licenseFeatures.isLicensed();
	}
}
