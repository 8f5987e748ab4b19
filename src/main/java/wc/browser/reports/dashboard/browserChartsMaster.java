/*
 * Builds the dashboard chart page as HTML. The context constructor creates the page, view, form
 * and widgets and takes the session's chart details. initialize copies request parameters into
 * fields and those details. buildHeader configures page, view and form, the section builders
 * append to the form in call order, and buildFooter nests form in view and view in page, so it
 * runs last. The section, selectBuilder, textEntry and checkbox objects are shared, and each
 * builder sets them up again before rendering.
 */
package wc.browser.reports.dashboard;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.Category;
import unnamed.ChartBuilderBase;
import unnamed.ChartTheme;
import unnamed.DataLabel;
import unnamed.DateUtil;
import unnamed.ErrorPopup;
import unnamed.FlashChartHtml;
import unnamed.ListMatcher;
import unnamed.DateFormatter2;
import unnamed.OutOfMemoryNotifier;
import unnamed.SelectPulldown;
import unnamed.StringUtil;
import unnamed.TimeframesRegistry;
import unnamed.CloseButton;
import unnamed.CategoryConstants;

import wc.browser.accounts.browserChartDetailsData;
import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;
import wc.utils.list.listhackInterface;
import wc.utils.timeframes.timeframesData;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwButton;
import wc.utils.wfw.wfwCheckbox;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwListbox;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

public class browserChartsMaster extends BrowserPage
{


	/* constants */
	private static final String defaultTitleTag = "browserTrend";
	/* end constants */

	public String timeOption = null;
	/**
	 * Filled by initialize only when no named timeoption is sent; otherwise it stays null.
	 */
	public String timeStart = null;
	public String timeStop = null;
	public String metric = null;
	public String logFileConfiguration = null;
	/**
	 * Chart builder that applyChartSettings writes to. While it is null, that method does nothing.
	 */
	public ChartBuilderBase chartSettings = null;
	/**
	 * Per-session chart selections. initialize updates them, and the buildDefault methods read
	 * them to preselect controls.
	 */
	public browserChartDetailsData details = null;
	public SelectPulldown selectBuilder = null;

	public browserChartsMaster()
	{
	}//end of empty constructor() function

	public browserChartsMaster( WebApplication context )
	{
		super.context = context;

		// Creates the widget objects every build method writes through. The empty constructor
		// leaves these and details unset.
		initComponents();

		this.details = super.context.threadData.getSessionData().getDetails();

	}//end of full constructor() function

	private void initComponents()
	{
		super.page = new wfwPage();
		super.view = new ErrorPopup();
		super.form = new wfwForm();

		// These widgets are reused by the build methods rather than created per section. Only the
		// group listbox and the enterprise checkbox are made fresh.
		this.section = new wfwSection();
		this.textEntry = new wfwTextEntry();
		this.hidden = new wfwHidden();
		this.selectBuilder = new SelectPulldown();
		this.checkbox = new wfwCheckbox();
		this.listbox = new wfwListbox();
		this.radio = new wfwRadio();
		this.fieldGroup = new CloseButton();

		this.tableBuilder = new FlashChartHtml();
		this.selector = new DataLabel();
		this.button = new wfwButton();
	}

	@Override
	public void initialize() throws Exception
	{
		String tmp;

		// A parameter value of EMPTY is treated as not supplied.
		tmp = super.context.cgiParser.getParameter( "timeoption" );
		if ( !tmp.equals( "EMPTY" ) )
		{
			this.timeOption = tmp;
			details.timeframeSet( this.timeOption );
		}
		else
		{
			// Without a named timeframe, the session timeframe becomes -1, the custom value that
			// buildTimeframe uses to show the start/stop panel. Start and stop are parsed to
			// millis and saved only when sent.
			details.timeframeSet("-1");
			this.timeOption = null;

			tmp = super.context.cgiParser.getParameter( "timestart" );
			if ( !tmp.equals( "EMPTY" ) )
			{ 
				this.timeStart = tmp;
				details.timeframeCustomStartSet(DateUtil.parseSqlTimestampMillis(timeStart));
			}

			tmp = super.context.cgiParser.getParameter( "timestop" );
			if ( !tmp.equals( "EMPTY" ) )
			{ 
				this.timeStop = tmp;
				details.timeframeCustomStopSet(DateUtil.parseSqlTimestampMillis(timeStop));
			} 
		}

		// Metric and log file configuration go both into fields, for applyChartSettings, and into
		// the session details, for later default selections.
		tmp = super.context.cgiParser.getParameter( "metric" );
		if ( !tmp.equals( "EMPTY" ) )
		{
			this.metric = tmp;
			details.metricSet(this.metric);
		}

		tmp = super.context.cgiParser.getParameter( "logfileconfiguration" );
		if ( !tmp.equals( "EMPTY" ) )
		{
			this.logFileConfiguration = tmp;
			details.logfileConfigurationSet(this.logFileConfiguration);
		}

	}//end of initialize() method

	public void applyChartSettings() throws Exception
	{
		// The metric fills both the Y legend and the data type. A named timeframe wins over
		// explicit dates; without one, start and end dates come from timeStart and timeStop even
		// when those are still null.
		if ( this.chartSettings != null )
		{
			this.chartSettings.setYLegend( this.metric );
			if ( this.timeOption != null )
				this.chartSettings.setTimeframe( this.timeOption );
			else
			{
				this.chartSettings.setStartDate( this.timeStart );
				this.chartSettings.setEndDate( this.timeStop );
			}

			this.chartSettings.setDataType( this.metric );

			if ( this.logFileConfiguration != null )
				this.chartSettings.setLabel( this.logFileConfiguration );
		}
	}

	public void buildHeader(String caption)
	{
		// Sets the product name and type and loads the AJAX, chart and master scripts. It names
		// the form Form1, the name the calendar links in buildCustomTimeframe address.
		super.page.set( super.context.getProductName(), super.context.getProductType() );
		super.page.builtBySet( this.getClass(), defaultTitleTag, "buildHeader" );
		
		super.page.add("<link rel=\"stylesheet\" type=\"text/css\" href=\"/include/ajax/autosuggest.css\"></link>\n");
		super.page.add( buildScript("ajax/zxml") );
		super.page.add( buildScript("ajax/json") );
		super.page.add( buildScript("swfobject") );
		super.page.add( buildScript("charts") );
		super.page.add( buildScript("master") );

		super.view.enableMenus();
		super.view.set( caption, "title1", "", wfwBody.bgImage, 
				WebApplication.sessionCache.getLayoutValue(2) );
		super.form.set( "Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE" );

	}
	public void buildFooter()
	{
		// The form is built into the view and the view into the page here, so every section must
		// be added before this call.
		super.form.add( super.form.breakGet() );
		super.form.add( super.form.breakGet() );

		super.view.add( super.form.build() );
		super.page.add( super.view.build() );
	}//end of buildFooter() method
	
	/**
	 * Each call must be paired with closeHiddenWrapper, which supplies the closing div.
	 */
	public void openHiddenWrapper()
	{
		super.form.add("<div id=\"hiddenwrapper\" style=\"{display:block;}\" >");
	}//end of openHiddenWrapper() method
	
	public void closeHiddenWrapper()
	{
		super.form.add("</div>");
	}//end of closeHiddenWrapper() method
	
	public void showLoadingIndicator( String title )
	{
		// Shows the chart section with a loading image as its placeholder content.
		buildChartSection( title, "<img src=\"/images/loading.gif\" />" );
	}//end of showLoadingIndicator() method

	public void buildChartSection( String title, String content )
	{
		String chartId = "chartId";
		StringBuffer sb = new StringBuffer();

		// Emits the CHART_ID, CHART_WIDTH and CHART_HEIGTH globals (741 by 400) ahead of the chart
		// markup. CHART_ID matches the id passed to buildChart below.
		sb.append( "<script type=\"text/javascript\">\n" );
		sb.append( "var CHART_ID = \"" ).append( chartId ).append( "\";\n" );
		sb.append( "CHART_WIDTH=741;\nCHART_HEIGTH=400;\n" );
		sb.append( "\n</script>" );

		super.page.add( sb );
		super.page.add( buildStylesheetLink( "printStyles" ) );

		// On a secondary-licensed system that is the secondary array member, the title names the
		// local member, because the chart then covers only that member.
		if( cfsCfgMaster.licenseFeatures.hasSecondaryLicense() && array.getInstance().isSecondary() )
			section.set( "Chart (" + array.getInstance().localGet().uniqueNameGet() + " only)" );
		else
			section.set( "Chart" );
		
		section.add( "TOP", "1", section.spaceCharGet(), "TOP", "99", 
						tableBuilder.buildChart( chartId, content ) );
		super.form.add( section.build() );

	}//end of buildChartSection() method

	public void noOpInit()
	{
	}//end of noOpInit() method

	public void noOpRefresh( String title )
	{
	}//end of noOpRefresh() method

	/**
	 * Preselects the metric stored in the session details.
	 */
	public void buildDefaultMetric()
	{
		this.buildMetric( details.metricGet() );
	}

	public void buildMetric(final String selectedHint )
	{
		selectBuilder.setup( "metric" );
		selectBuilder.addOption( "Visits", "Visits" );
		selectBuilder.addOption( "Hits", "Hits" );
		selectBuilder.addOption( "Bytes", "Bytes" );

		selectBuilder.onclickSet("updateChart();");
		// With no hint, Visits is selected.
		selectBuilder.setSelectedValue( null != selectedHint ? selectedHint : "Visits" );
		section.set( "Metrics" );
		section.add( "", selectBuilder.render() );
		super.form.add( section.build() );

	}//end of buildMetric() method

	public void buildGroupComparison()
	{
		// colorCount is post-incremented, so the group average takes theme color 1 and the
		// enterprise average color 2.
		int colorCount = 1;
		
		checkbox.set( "comparisonsParent", "form1" );
		checkbox.add( ChartTheme.getInstance().getColor( colorCount++ ), "Group Average" );
		checkbox.onclickSet(" onclick=\"updateChart();\"");
		
		// Each box starts checked according to the session's comparison flags.
		if ( details.comparisonGroupGet() )
			checkbox.setCheckedBox();

		checkbox.build();

		wfwCheckbox groupCheckbox1 = new wfwCheckbox();
		groupCheckbox1.set( "comparisonsEnterprise", "form1" );
		groupCheckbox1.add( ChartTheme.getInstance().getColor( colorCount++ ), "Enterprise Average" );
		groupCheckbox1.onclickSet(" onclick=\"updateChart();\"");

		if ( details.comparisonEnterpriseGet() )
			groupCheckbox1.setCheckedBox();

		section.set( "Comparison Options" );
		section.add( "", checkbox.build() + "<br>" + groupCheckbox1.build()  );
		super.form.add( section.build() );

	}
	
	public void buildDefaultTimeframe()
	{
		this.buildTimeframe( details.timeframeGet() );
	}

	public void buildTimeframe( final String selectedHint )
	{
		section.set( "Timeframes" );

		// updateTimeframe shows the customtimeframe div for the value -1. For any other value it
		// hides the div and refreshes the chart.
		super.page.add("<script type=\"text/javascript\">\n"
				+ "function updateTimeframe( selection )\n"
				+ "{\n"
				+ "\tif( selection == \"-1\" )\n"
				+ "\t\tdocument.getElementById( 'customtimeframe' ).style.display = 'block';\n"
				+ "\telse\n"
				+ "\t{\n"
				+ "\t\tdocument.getElementById( 'customtimeframe' ).style.display = 'none';\n"
				+ "\t\tupdateChart();\n"
				+ "\t}\n"
				+ "}\n"
				+ "</script>\n");
		
		this.selectBuilder.setup( "timeframe" );
		this.selectBuilder.onclickSet("updateTimeframe( this.value );");

		// Each registered timeframe's name is both option value and label. The session timeframe
		// must therefore hold a name for preselection to match.
		for ( Map.Entry tfEntry : TimeframesRegistry.getInstance().getReader().entries() )
		{
			timeframesData tf = (timeframesData) tfEntry.getValue();
			this.selectBuilder.addOption( tf.nameGet(), tf.nameGet() );
		}//end of timeframe registry interation

		// The -1 custom option and the calendar scripts are added only when the chart theme
		// enables custom timeframes. The calendar is created on page load.
		if ( ChartTheme.getInstance().isCustomTimeFrame() )
		{

			super.page.add("<script type=\"text/javascript\">\n"
							+ "var DAYS_OF_WEEK\t= new Array(\"Su\",\"Mo\",\"Tu\",\"We\",\"Th\",\"Fr\",\"Sa\");\n"
							+ "var MONTHS\t= new Array(\"January\",\"February\",\"March\",\"April\",\"May\",\"June\",\"July\",\"August\",\"September\",\"October\",\"November\",\"December\");\n"
							+ "</script>\n");
		super.page.add( buildScript("calendar") );
		super.page.add("<script type=\"text/javascript\">\n"
				+ "function loadCalendar()\n"
				+ "{\n"
				+ "\tnew Calendar( new Date() );\n"
				+ "}\n\n"
				+ "registerOnLoad( loadCalendar );\n"
				+ "</script>\n");
			this.selectBuilder.addOption( "-1", "Select Custom Timeframe" );
		}

		// Defaults to Last 7 Days. This select must be rendered before buildCustomTimeframe runs,
		// because that method sets up the shared selectBuilder again for its own pulldowns. The
		// custom panel starts visible only when the hint is -1.
		this.selectBuilder.setSelectedValue( null != selectedHint ? selectedHint : "Last 7 Days" );
		this.section.add( "", this.selectBuilder.render() );
		this.section.add( "", buildCustomTimeframe( null != selectedHint && selectedHint.equals("-1")) );
		super.form.add( section.build() );

	}//end of buildTimeframe() method

	/**
	 * Returns the customtimeframe div: start and stop date fields, calendar links, hour and AM/PM
	 * pulldowns, and an Update Chart button.
	 */
	private String buildCustomTimeframe( boolean displayFlag )
	{
		long millisStart;
		long millisStop;
		
		StringBuffer sb;
		sb = new StringBuffer();

		// A stored custom start above zero is used. Otherwise the start defaults to one day before
		// now.
		if ( details.timeframeCustomStartGet() > 0 )
			millisStart = details.timeframeCustomStartGet();
		else
			millisStart = DateUtil.nowMillis() - DateUtil.millisPerDay;
		// Tokens 1 and 2 of the space-separated 12-hour label preselect the hour and AM/PM
		// pulldowns.
		String startDate = DateUtil.formatHour12Label(millisStart);
		String startDateString = StringUtil.getTokenIndex(startDate, " ", 1);
		String startAmPmString = StringUtil.getTokenIndex(startDate, " ", 2);
		// textEntry is set for the start field and built below, then set again for the stop field.
		// That order of set and build must be kept.
		textEntry.set(super.context.cgiParser.getStartDateField(), "12", "form1", DateUtil.formatMediumDate(millisStart));
		
		this.selectBuilder.setup(super.context.cgiParser.getStartHourSelection());
		String hours[] = DateUtil.hourLabels;
		for (int i = 0; i < hours.length; i++)
			this.selectBuilder.addOption(hours[i], hours[i]);
		this.selectBuilder.setSelectedValue(startDateString);
		String startHoursSelect = this.selectBuilder.render();
		
		this.selectBuilder.setup(super.context.cgiParser.getStartAmPmSelection());
		String ampms[] = DateUtil.amPmLabels;
		for (int i = 0; i < ampms.length; i++)
			this.selectBuilder.addOption(ampms[i], ampms[i]);
		this.selectBuilder.setSelectedValue(startAmPmString);
		String startAmPmSelect = this.selectBuilder.render();
		
		sb.append("<div id=\"customtimeframe\" class=\"body1\" style=\"display:");
		if ( displayFlag )
			sb.append("block");
		else
			sb.append("none");
		sb.append(";\">");
		sb.append("<table border=0 cellpadding=0 cellspacing=0><tr>");

		/* add start time section into chart settings form */
		sb.append("<td>");
		sb.append(textEntry.build(1));
		sb.append("</td>");
		sb.append("<td>");
		// The calendar popup targets Form1.<start field> and limits years to the first start and
		// last stop years from xmgr.
		sb.append("<a href=\"javascript:void(0);\" onclick=\"g_Calendar.showMe(event,'Form1." + super.context.cgiParser.getStartDateField() + "'," +
				(cfsCfgMaster.xmgr.getFirstStartYear()) + "," + (cfsCfgMaster.xmgr.getLastStopYear()) + "); return false;\"><IMG SRC=\"/images/calendar.gif\" NAME=\"imgCalendar\" BORDER=\"0\" ALT=\"Open/Close Calendar\"></A>");
		sb.append("</td>");
		sb.append("<td>");
		sb.append(startHoursSelect);
		sb.append("</td>");
		sb.append("<td>");
		sb.append(startAmPmSelect);
		sb.append("</td>");
		sb.append("<td class=\"body1\">");
		sb.append("<span style=\"font-size:9px;\">");
		sb.append("&nbsp;(start)");
		sb.append("</span>");
		sb.append("</td>");
		
		sb.append("</tr></table>");

		// A stored stop above zero is shown one second later. Otherwise the stop defaults to one
		// day before now, the same as the start.
		if ( details.timeframeCustomStopGet() > 0 )
			millisStop = details.timeframeCustomStopGet() + DateUtil.millisPerSecond;
		else
			millisStop = DateUtil.nowMillis() - DateUtil.millisPerDay;
		String stopDate = DateUtil.formatHour12Label(millisStop);
		String stopDateString = StringUtil.getTokenIndex(stopDate, " ", 1);
		String stopAmPmString = StringUtil.getTokenIndex(stopDate, " ", 2);
		// The stop date is formatted with formatMediumDateAlt, unlike the start field.
		textEntry.set(super.context.cgiParser.getStopDateField(), "12", "form1", DateUtil.formatMediumDateAlt(millisStop));

		/* add stop time section into chart settings form */
		this.selectBuilder.setup(super.context.cgiParser.getStopHourSelection());
		hours = DateUtil.hourLabels;
		for (int i = 0; i < hours.length; i++)
			this.selectBuilder.addOption(hours[i], hours[i]);
		this.selectBuilder.setSelectedValue(stopDateString);
		String stopHoursSelect = this.selectBuilder.render();
		
		this.selectBuilder.setup(super.context.cgiParser.getStopAmPmSelection());
		ampms = DateUtil.amPmLabels;
		for (int i = 0; i < ampms.length; i++)
			this.selectBuilder.addOption(ampms[i], ampms[i]);
		this.selectBuilder.setSelectedValue(stopAmPmString);
		String stopAmPmSelect = this.selectBuilder.render();
		
		sb.append("<table border=0 cellpadding=0 cellspacing=0><tr>");
		sb.append("<td>");
		sb.append(textEntry.build(1));
		sb.append("</td>");
		sb.append("<td>");
		sb.append("<a href=\"javascript:void(0);\" onclick=\"g_Calendar.showMe(event,'Form1." + super.context.cgiParser.getStopDateField() + "'," +
				(cfsCfgMaster.xmgr.getFirstStartYear()) + "," + (cfsCfgMaster.xmgr.getLastStopYear()) + "); return false;\"><IMG SRC=\"/images/calendar.gif\" NAME=\"imgCalendar\" BORDER=\"0\" ALT=\"Open/Close Calendar\"></A>");
		sb.append("</td>");
		sb.append("<td>");
		sb.append(stopHoursSelect);
		sb.append("</td>");
		sb.append("<td>");
		sb.append(stopAmPmSelect);
		sb.append("</td>");
		sb.append("<td class=\"body1\">");
		sb.append("<span style=\"font-size:9px;\">");
		sb.append("&nbsp;(stop)");
		sb.append("</span>");
		sb.append("</td>");
		
		sb.append("</tr></table>");
		
		
		sb.append("<table border=0 cellpadding=0 cellspacing=0><tr>");		
		sb.append("<tr><td><input type=\"button\" class=\"buttonM\" value=\"Update Chart\" onclick=\"updateChart();\" /></td></tr>");
		sb.append("</table>");
		
		sb.append("</div>");
		
		return sb.toString();

	}//end of buildCustomTimeframe() method

	public void buildDefaultUserSelect()
	{
		this.buildUserSelect( details.selectedUserGet() );
	}

	public void buildUserSelect(final String preselectedUserName )
	{
		// Loads the AJAX and autosuggest scripts. It then binds an AutoSuggestControl on page load
		// to the element with id user, which fetches suggestions through browserSuggest's
		// suggestIds.
		super.page.add( buildScript("ajax/json") );
		super.page.add( buildScript("ajax/zxml"));
		super.page.add( buildScript("ajax/autosuggest") );
		super.page.add("<link rel=\"stylesheet\" type=\"text/css\" href=\"/include/ajax/autosuggest.css\"></link>\n");

		super.page.add("<script type=\"text/javascript\">\n"
						+ "function startIdLookup()\n"
						+ "{\n"
						+ "\tvar oTextbox = new AutoSuggestControl(document.getElementById(\"user\"), new SuggestionProvider(\"wc.browser.common.browserSuggest\",\"suggestIds\"));\n"
						+ "}\n\n"
						+ "registerOnLoad( startIdLookup );\n"
						+ "</script>\n");

		section.set( "Select User" );
		// Prefills the entry with the preselected name, or leaves it blank.
		textEntry.set(  "user", "40", "form1", null != preselectedUserName ? preselectedUserName : "" );
		section.add( "Enter ID or Full Name:", textEntry.build( 9 ) + "<input type=\"button\" class=\"buttonM\" value=\"Update Chart\" onclick=\"updateChart();\" />" );
		super.form.add( section.build() );

	}

	public void buildDefaultGroupSelect()
	{
		this.buildGroupSelect( details.selectedGroupGet() );
	}
	
	public void buildGroupSelect(final String preselectedGroupName )
	{
		section.set( "Select Group" );

		wfwListbox groupPulldown = new wfwListbox();
		// A ten-row listbox named group that refreshes the chart on change.
		groupPulldown.set( "group", 10, "onChange=\"updateChart();\"", false );

		// Group entries come from ListMatcher, filtered by the session user's admin flag and
		// allowed set. This call needs a logged-in session user.
		ListMatcher.buildGroupListbox( groupPulldown, super.context.threadData.getSessionData().getUser().isAdmin(), super.context.threadData.getSessionData().getUser().allowedGaiGet(), true );

		if ( null != preselectedGroupName )
			groupPulldown.defaultSelectionAdd( preselectedGroupName );

		section.add( "", groupPulldown.build() );
		super.form.add( section.build() );

	}

	public void buildDefaultCategorySelect()
	{
		this.buildCategorySelect( details.selectedCategoryGet() );
	}

	public void buildCategorySelect(final String preselectedCategory )
	{
		section.set( "Select Category" );
		this.selectBuilder.setup( "category" );

		// Copying into a TreeSet sorts categories by Category's natural ordering. Each name is
		// both value and label, and with no preselection no selected value is set.
		Set categorySet = listhackInterface.getInstance().getCategorySet();
		Set categorySetSorted = new TreeSet();
		categorySetSorted.addAll( categorySet );

		for ( Category category : (Set<Category>) categorySetSorted )
		{
			this.selectBuilder.addOption( category.getName(), category.getName() );
		}
		selectBuilder.onclickSet("updateChart();");

		if ( null != preselectedCategory )
			this.selectBuilder.setSelectedValue( preselectedCategory );

		section.add( "", this.selectBuilder.render() );
		super.form.add( section.build() );

	}

	public void buildDefaultClassificationSelect()
	{
		this.buildClassificationSelect( details.selectedClassificationGet() );
	}

	public void buildClassificationSelect(final String preselectedClassification )
	{
		section.set( "Select Classification" );
		this.selectBuilder.setup( "classification" );

		// Options run from 0 to getMemorySettingCount() - 1. Each value is formatted by
		// DateFormatter2.intToString, with the classification name as label. Choosing one calls
		// updateClassification rather than updateChart.
		int numOfClassifications = CategoryConstants.getMemorySettingCount();
		
		for ( int classificationCounter = 0; classificationCounter < numOfClassifications; classificationCounter++ )
			this.selectBuilder.addOption( DateFormatter2.intToString( "0", classificationCounter ), CategoryConstants.getClassificationName( classificationCounter ) );

		selectBuilder.onclickSet("updateClassification();");

		// Without a preselection, the name from getNotAcceptableClassificationName is selected.
		this.selectBuilder.setSelectedValue( null != preselectedClassification ? preselectedClassification : CategoryConstants.getNotAcceptableClassificationName() );

		section.add( "", this.selectBuilder.render() );
		super.form.add( section.build() );

	}

	public void buildClassificationComparison()
	{
		int numOfClassifications;
		int i;
		
		checkbox.set( "classifications", "form1" );
		numOfClassifications = CategoryConstants.getMemorySettingCount();
		// One checkbox per classification, with the same value and label scheme as
		// buildClassificationSelect and breaks between them.
		for ( i = 0; i < numOfClassifications; i++ )
			checkbox.add( DateFormatter2.intToString( "0", i ), CategoryConstants.getClassificationName( i ) );
		checkbox.breakBetweenSet();
		checkbox.onclickSet(" onclick=\"updateChart();\"");

		section.set( "Comparison Options" );
		section.add( "", checkbox.build() );
		super.form.add( section.build() );

	}
	
	@Override
	public boolean isEnabled()
	{
		boolean isEnabled = false;		

		// Every condition must hold: no out-of-memory busy state, a disabled list whose count is
		// not 1000, an admin user, and a telnet port in the config. A full or partial license
		// passes only on the primary array member. A secondary license passes on any member.
		if ( !OutOfMemoryNotifier.isBusy()
				&& listhackInterface.getInstance().isListDisabled()
				&& listhackInterface.getInstance().getListCount() != 1000
				&& super.context.threadData.getSessionData().getUser().isAdmin()
				&& super.context.getConfig().isTelnetPort()
				&& ( ( cfsCfgMaster.licenseFeatures.hasFullLicense() && array.getInstance().isPrimary() )
						|| ( cfsCfgMaster.licenseFeatures.hasPartialLicense() && array.getInstance().isPrimary() )
						|| cfsCfgMaster.licenseFeatures.hasSecondaryLicense() )
						)
		{
			isEnabled = true;
		}

		return isEnabled;
	}
}
