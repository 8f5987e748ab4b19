/*
 * Builds the filter status screen. It fetches a status string from the configuration, splits it on
 * "+" into numbered fields and wraps each chosen field in label HTML. The labels are laid out in
 * three sections, by default titled System Information, Status and License Information, under a
 * titled body with menus. Titles and label texts come from a static 19-row PropertyTable that the
 * first instance built with a context loads and all later ones share. When no status source is
 * available, or the status begins with "ERROR", the sections are replaced by a communication-error
 * text from properties.
 */
package wc.browser.help.systemInformation;

import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.ErrorMessageLabel;
import unnamed.DateFormatter2;
import unnamed.OkMessageLabel;
import unnamed.PropertyTable;
import unnamed.StringUtil;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.logging.logging;
import wc.utils.utilProperties;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

public class browserFilterStatus extends BrowserPage
{
	private static final String CLASS_NAME =
		"browserFilterStatus";

	private static final int TITLE = 0;
	private static final int SYSTEM_INFO_TITLE = 1;
	private static final int FILTER_NAME_LABEL = 2;
	private static final int FILTER_VERSION_LABEL = 3;
	private static final int PROXY_LABEL = 4;
	private static final int OS_LABEL = 5;
	private static final int STATUS_TITLE = 6;
	private static final int SYSTEM_FUNCTIONAL_LABEL = 7;
	private static final int ONERROR_BLOCKALL_LABEL = 8;
	private static final int BLOCKING_SWITCHED_LABEL = 9;
	private static final int HITS_LABEL = 10;
	private static final int HITS_BLOCKED_LABEL = 11;
	private static final int LICENSE_INFO_TITLE = 12;
	private static final int ID_TYPE_LABEL = 13;
	private static final int LICENSED_IDS_LABEL = 14;
	private static final int MONITORED_IDS_LABEL = 15;
	private static final int PROFILING_TITLE = 16;
	private static final int PROFILING_LABEL = 17;
	private static final int DEFAULT_LABEL = 18;

	/**
	 * One past the highest row index, so the table holds rows 0 to 18.
	 */
	private static final int END_POSITION = 19;

	// The components of the screen controlled by this object:

	private StringBuffer output = null;

	private String filterName = null;
	private String filterVersion = null;
	private String proxyType = null;
	private String osName = null;
	private String dateStarted = null;

	private String filteringStatus = null;
	private String spareValueA = null;
	private String blockingSwitched = null;
	private String hitsProcessed = null;
	private String hitsBlocked = null;
	private String onErrorBlockAll = null;
	private String systemFunctional = null;
	private String spareValueB = null;
	private String safeSearch = null;

	private String idType = null;

	public static PropertyTable screen = null;

	public browserFilterStatus ()
	{
		// Do not use this constructor.
	}

	public browserFilterStatus
		(	WebApplication context
		)
	{
		super.context = context;

		// Built once per class: later instances skip initLabels and read the labels already
		// loaded.
		if ( screen == null )
		{
			screen = new PropertyTable ();

			applyPosition ( screen, END_POSITION, TITLE );

			initLabels ();
		}

		initComponents ();
	}

	private void initLabels
		(
		)
	{
		String defaultValue = null;
		String key = null;

		screen.setPropertiesPath
		(	"webServerBrowserScreens"
		);

		screen.allocateRows ( endPosition );

		defaultValue = "Help - System Information - Filter Status";
		key = "help.filterstatus.title";

		screen.setDefault ( TITLE, defaultValue );
		screen.setKey ( TITLE, key );

		defaultValue = "System Information";
		key = "help.filterstatus.systeminfo.title";

		screen.setDefault ( SYSTEM_INFO_TITLE, defaultValue );
		screen.setKey ( SYSTEM_INFO_TITLE, key );

		defaultValue = "Filter Name:";
		key = "help.filterstatus.systeminfo.filtername.label";

		screen.setDefault ( FILTER_NAME_LABEL, defaultValue );
		screen.setKey ( FILTER_NAME_LABEL, key );

		defaultValue = "Filter Version:";
		key = "help.filterstatus.systeminfo.plugin.version.label";

		screen.setDefault ( FILTER_VERSION_LABEL, defaultValue );
		screen.setKey ( FILTER_VERSION_LABEL, key );

		defaultValue = "Type of Proxy:";
		key = "help.filterstatus.systeminfo.plugin.proxy.label";

		screen.setDefault ( PROXY_LABEL, defaultValue );
		screen.setKey ( PROXY_LABEL, key );

		defaultValue = "Operating System:";
		key = "help.filterstatus.systeminfo.os.label";

		screen.setDefault ( OS_LABEL, defaultValue );
		screen.setKey ( OS_LABEL, key );

		defaultValue = "Status";
		key = "help.filterstatus.status.title";

		screen.setDefault ( STATUS_TITLE, defaultValue );
		screen.setKey ( STATUS_TITLE, key );

		defaultValue = "System Functional:";
		key = "help.filterstatus.status.system.functional.label";

		screen.setDefault ( SYSTEM_FUNCTIONAL_LABEL, defaultValue );
		screen.setKey ( SYSTEM_FUNCTIONAL_LABEL, key );

		defaultValue = "On Error Blocking All:";
		key = "help.filterstatus.status.onerror.blockall.label";

		screen.setDefault ( ONERROR_BLOCKALL_LABEL, defaultValue );
		screen.setKey ( ONERROR_BLOCKALL_LABEL, key );

		defaultValue = "Blocking Switched:";
		key = "help.filterstatus.status.blocking.switched.label";

		screen.setDefault ( BLOCKING_SWITCHED_LABEL, defaultValue );
		screen.setKey ( BLOCKING_SWITCHED_LABEL, key );

		defaultValue = "Total Hits Processed:";
		key = "help.filterstatus.status.hits.label";

		screen.setDefault ( HITS_LABEL, defaultValue );
		screen.setKey ( HITS_LABEL, key );

		defaultValue = "Total Hits Blocked:";
		key = "help.filterstatus.status.hitsblocked.label";

		screen.setDefault ( HITS_BLOCKED_LABEL, defaultValue );
		screen.setKey ( HITS_BLOCKED_LABEL, key );

		defaultValue = "License Information";
		key = "help.filterstatus.licenseinfo.title";

		screen.setDefault ( LICENSE_INFO_TITLE, defaultValue );
		screen.setKey ( LICENSE_INFO_TITLE, key );

		defaultValue = "ID Type:";
		key = "help.filterstatus.licenseinfo.id.type.label";

		screen.setDefault ( ID_TYPE_LABEL, defaultValue );
		screen.setKey ( ID_TYPE_LABEL, key );

		defaultValue = "Total Licensed IDs:";
		key = "help.filterstatus.licenseinfo.id.licensed.label";

		screen.setDefault ( LICENSED_IDS_LABEL, defaultValue );
		screen.setKey ( LICENSED_IDS_LABEL, key );

		defaultValue = "Currently Monitored IDs:";
		key = "help.filterstatus.licenseinfo.id.monitored.label";

		screen.setDefault ( MONITORED_IDS_LABEL, defaultValue );
		screen.setKey ( MONITORED_IDS_LABEL, key );

		defaultValue = "Profiling";
		key = "help.filterstatus.profiling.title";

		screen.setDefault ( PROFILING_TITLE, defaultValue );
		screen.setKey ( PROFILING_TITLE, key );

		defaultValue = "Profiling:";
		key = "help.filterstatus.profiling.profiling.label";

		screen.setDefault ( PROFILING_LABEL, defaultValue );
		screen.setKey ( PROFILING_LABEL, key );

		// The key of this row comes from the configuration.
		defaultValue = super.context.config.defaultLabelKey
			(
			);

		// Here defaultValue holds the configured key, not a default; the fallback text for this
		// row is the literal "Default".
		screen.setDefault ( DEFAULT_LABEL, "Default" );
		screen.setKey ( DEFAULT_LABEL, defaultValue );

		screen.fillFromProperties
		(
		);
	}

	private void initComponents
		(
		)
	{
		super.page = new wfwPage ();
		super.body = new wfwBody ();

		super.section = new wfwSection ();
		super.selector = new DataLabel ();
		super.dateField = new OkMessageLabel ();
		super.counter = new ErrorMessageLabel ();
	}

	private void loadFilterData
		(
		)
	{
		String methodName =
			"getData";

		// Fields are chosen by position with StringUtil.getTokenIndex on this delimiter; positions
		// 1 to 14 are read, and positions 5 and 13 are checked for null.
		String delimiter = "+";
		String genericString = "";

		output = new StringBuffer ();

		String filterStatus = null;

		// Take the status from the running filter, else from the local
		// list, else report an error.
		if ( super.context.config.isFilterRunning () )
		{
			// The running-filter and local-list cases read the status the same way; they differ
			// later only in the Date/Time Started row.
			filterStatus =
				super.context.config.getFilterStatus
				(
				).toString ();
		}else
		if ( super.context.config.isLocalList() )
		{
			filterStatus =
				super.context.config.getFilterStatus
				(
				).toString();
		}else
		{
			// Setting "ERROR" steers the startsWith test below into the error branch, so this path
			// outputs the DEFAULT_LABEL text followed by the communication-error text.
			filterStatus = "ERROR";

			super.selector.configure
			(	screen.getValue ( DEFAULT_LABEL )
			);

			output.append
			(	super.selector.buildLabelHtml ()
			);
		}

		// Any status starting with "ERROR", including one returned by getFilterStatus itself,
		// skips all field parsing.
		if ( ! filterStatus.startsWith ( "ERROR" ) )
		{
			// The status is a list of fields separated by the delimiter.
			String subString =
				null;

			// Position 1 gives the filter name, 3 the version and 2 the proxy type. Each one is
			// turned into label HTML right away, because selector is reused for every field.
			super.selector.configure
			(	StringUtil.getTokenIndex
				(	filterStatus,
					delimiter,
					1
				)
			);

			filterName =
				super.selector.buildLabelHtml ();

			super.selector.configure
			(	StringUtil.getTokenIndex
				(	filterStatus,
					delimiter,
					3
				)
			);

			filterVersion =
				super.selector.buildLabelHtml ();

			super.selector.configure
			(	StringUtil.getTokenIndex
				(	filterStatus,
					delimiter,
					2
				)
			);

			proxyType =
				super.selector.buildLabelHtml ();

			super.selector.configure
			(	StringUtil.getTokenIndex
				(	filterStatus,
					delimiter,
					12
				)
			);

			osName =
				super.selector.buildLabelHtml ();

			// dateStarted is filled only for a local list, which matches the only case in which
			// its row is added further down.
			if ( super.context.config.isLocalList () )
			{
				super.selector.configure
				(	super.context.config.localListMsgLong ()
				);

				dateStarted =
					super.selector.buildLabelHtml ();
			}

			// listUpdate becomes true only when position 5 is "no" or unrecognised; only then is
			// position 13 read into idType.
			boolean listUpdate = false;

			subString =
				StringUtil.getTokenIndex
				(	filterStatus,
					delimiter,
					5
				);

			// Position 5 decides the status line. Null gives an error note, and an "OK:" prefix
			// shows its second colon-separated piece as an OK label. "yes" and "no", in any case,
			// give fixed texts, and anything else shows its second colon-separated piece as an
			// error label.
			if ( subString == null )
			{
				super.counter.configure
				(	"Filtering System in Error Condition"
				);

				filteringStatus =
					super.counter.buildLabelHtml ();
			}else
			if ( subString.startsWith ( "OK:" ) )
			{
				super.dateField.configure
				(	StringUtil.getTokenIndex
					(	subString,
						":",
						2
					)
				);

				filteringStatus =
					super.dateField.buildLabelHtml ();
			}else
			if ( subString.equalsIgnoreCase ( "yes" ) )
			{
				super.dateField.configure
				(	"Filtering System is OK."
				);

				filteringStatus =
					super.dateField.buildLabelHtml ();
			}else
			if ( subString.equalsIgnoreCase ( "no" ) )
			{
				super.counter.configure
				(	"Filtering System is currently not blocking any sites."
				);

				filteringStatus =
					super.counter.buildLabelHtml ();

				listUpdate = true;
			}else
			{
				super.counter.configure
				(	StringUtil.getTokenIndex
					(	subString,
						":",
						2
					)
				);

				filteringStatus =
					super.counter.buildLabelHtml ();

				listUpdate = true;
			}

			if ( listUpdate )
			{
				subString =
					StringUtil.getTokenIndex
					(	filterStatus,
						delimiter,
						13
					);

				// Position 13 maps "0" to No, "1" to Yes, null to Unknown and any other value to
				// Undetermined.
				if ( subString == null )
				{
					super.counter.configure
					(	"Unknown"
					);

					idType =
						super.counter.buildLabelHtml ();
				}else
				if ( subString.equals ( "0" ) )				
				{
					super.counter.configure
					(	"No"
					);

					idType =
						super.counter.buildLabelHtml ();
				}else
				if ( subString.equals ( "1" ) )
				{
					super.counter.configure
					(	"Yes"
					);

					idType =
						super.counter.buildLabelHtml ();
				}else
				{
					super.counter.configure
					(	"Undetermined"
					);

					idType =
						super.counter.buildLabelHtml ();
				}
			}

//			Safe Search
			if	(	DateFormatter2.parseInt
					(	0,
						StringUtil.getTokenIndex
						(	filterStatus,
							delimiter,
							14
						)
					) > 0
				)
			{
				super.selector.configure
				(	"Yes"
				);

				safeSearch =
					super.selector.buildLabelHtml
					(
					);
			}else
				safeSearch =
					null;

//			Operating System
			super.selector.configure
			(	StringUtil.getTokenIndex
				(	filterStatus,
					delimiter,
					12
				)
			);

			osName =
				super.selector.buildLabelHtml ();

//			Blocking Switched
			super.selector.configure
			(	StringUtil.getTokenIndex
				(	filterStatus,
					delimiter,
					9
				)
			);

			// The next five fields come from positions 9, 10, 11, 8 and 7, held in
			// blockingSwitched, hitsProcessed, hitsBlocked, onErrorBlockAll and systemFunctional
			// in that order.
			blockingSwitched =
				super.selector.buildLabelHtml ();

//			Total Hits Processed
			super.selector.configure
			(	StringUtil.getTokenIndex
				(	filterStatus,
					delimiter,
					10
				)
			);

			hitsProcessed =
				super.selector.buildLabelHtml ();

//			Total Hits Blocked
			super.selector.configure
			(	StringUtil.getTokenIndex
				(	filterStatus,
					delimiter,
					11
				)
			);

			hitsBlocked =
				super.selector.buildLabelHtml ();

//			When System Non-Functional
			super.selector.configure
			(	StringUtil.getTokenIndex
				(	filterStatus,
					delimiter,
					8
				)
			);

			onErrorBlockAll =
				super.selector.buildLabelHtml ();

//			Status
			super.selector.configure
			(	StringUtil.getTokenIndex
				(	filterStatus,
					delimiter,
					7
				)
			);

			systemFunctional =
				super.selector.buildLabelHtml ();

			// The one section object is reused: each round of set, add and build is appended to
			// output before the next set starts the following section.
			super.section.set
			(screen.getValue ( SYSTEM_INFO_TITLE )
			);

			super.section.add
			(screen.getValue ( FILTER_NAME_LABEL ),
			 filterName
			);
			super.section.add
			(screen.getValue ( FILTER_VERSION_LABEL ),
			 filterVersion
			);
			super.section.add
			(screen.getValue ( PROXY_LABEL ),
			 proxyType
			);

			// The operating system row is left out on appliance licenses.
			if	( ! super.context.config.licenseFeatures.isAppliance
				(
				)
				)
			{
				super.section.add
				(screen.getValue ( OS_LABEL ),
				osName
				);
			}

			if ( super.context.config.isLocalList () )
			{
				super.section.add
				(	"Date/Time Started:",
					dateStarted
				);
			}

			output.append
			( super.section.build ()
			);

			super.section.set
			(screen.getValue ( STATUS_TITLE )
			);

			super.section.add
			(screen.getValue ( SYSTEM_FUNCTIONAL_LABEL ),
			filteringStatus
			);

			// idType is filled only when listUpdate was true, so this row appears only when the
			// status at position 5 is "no" or unrecognised.
			if ( idType != null )
			{
				super.section.add
				(screen.getValue ( ONERROR_BLOCKALL_LABEL ),
				 idType
				);
			}

			super.section.add
			(screen.getValue ( HITS_LABEL ),
			 blockingSwitched
			);
			super.section.add
			(screen.getValue ( HITS_BLOCKED_LABEL ),
			 hitsProcessed
			);

			if ( safeSearch != null )
			{
				super.section.add
				(	"Safe Search",
					safeSearch
				);
			}

			output.append
			( super.section.build ()
			);

			super.section.set
			(screen.getValue ( LICENSE_INFO_TITLE )
			);

			super.section.add
			(screen.getValue ( ID_TYPE_LABEL ),
			 hitsBlocked
			);
			super.section.add
			(screen.getValue ( LICENSED_IDS_LABEL ),
			 onErrorBlockAll
			);
			super.section.add
			(screen.getValue ( MONITORED_IDS_LABEL ),
			 systemFunctional
			);

			output.append
			( super.section.build ()
			);
		}else
		{
			// Reached whenever filterStatus starts with "ERROR", whether it was set above or
			// returned by the configuration.
			output.append
			(	utilProperties.getPropValue
				(	"webServerBrowserScreens",
					"setup.filtering.COMMUNICATIONERROR.data",
					"ERROR:setup.filtering.COMMUNICATIONERROR.data"
				)
			);
		}
	}

	@Override
	public String getContent
		(
		)
	{
		String message = "build";

		// Entry and exit tracing are written only when pmin logging is ready.
		if ( logging.getInstance().pminReady () )
			logging.getInstance().pmin
			(
				CLASS_NAME,
				message,
				"BEGIN..."
			);

		// Must run before the body is built, because it fills output.
		loadFilterData ();

		super.page.set
		(	super.context.getProductName (),
			super.context.getProductType ()
		);

		super.page.builtBySet ( this.getClass (),
					CLASS_NAME,
					message
		);

		// The first menu argument is the filter-status menu; the last one depends on the session
		// user's account type.
		super.body.set
		(	screen.getValue ( TITLE ),
			"title1",
			super.context.eventDispatcher.getMenuHtml ( WebMenuBuilder.FILTER_STATUS_MENU ),
			super.body.bgImage,
			super.context.eventDispatcher.getMenuHtml ( super.context.threadData.getSession().getUser().accountTypeGet() )
		);

		addMasterScript ();

		super.body.add
		(	output.toString()
		);

		super.page.add
		( super.body.build
			(	super.context
			)
		);

		if ( logging.getInstance().pminReady () )
			logging.getInstance().pmin
			(
				CLASS_NAME,
				message,
				"END."
			);

		return super.page.build ();
	}

	@Override
	public boolean isEnabled ()
	{
		// Requires both an admin user and the filter-status license feature.
		if	(	super.context.threadData.getSession().getUser().isAdmin () &&
				super.context.config.licenseFeatures.isFilterStatusEnabled ()
			)
		{
			return true;
		}

		return false;
	}
}
