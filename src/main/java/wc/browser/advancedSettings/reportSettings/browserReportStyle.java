package wc.browser.advancedSettings.reportSettings;

import java.util.ArrayList;

import unnamed.BrowserCache;
import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.PropertyTable;
import unnamed.ReportPreferences;
import unnamed.SubmitButton;
import unnamed.WebMenuBuilder;
import unnamed.XmlUtil;

import wc.utils.array.array;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwButton;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwSection;

/**
 * Serves the report style page: it either stores the chosen style, shows a style selection form,
 * or renders a preview of one style.
 */
public class browserReportStyle
extends BrowserPage
{
	private static final String className="browserReportStyle";


	/** <i>TITLE_INDEX</i> is the PropertyTable index of the report title*/
	private static final int TITLE_INDEX=0;

	/** <i>TYPE_TITLE_INDEX</i> is the PropertyTable index of the style title*/
	private static final int TYPE_TITLE_INDEX=1;

	/** <i>TYPE_SELECT_INDEX</i> is the PropertyTable index of the type select
		label*/
	private static final int TYPE_SELECT_INDEX=2;

	/** <i>VIEW_INDEX</i> is the PropertyTable index of the view style title*/
	private static final int VIEW_INDEX=3;

	/** <i>FIELD_COUNT</i> is the count of all string table elements*/
	private static final int FIELD_COUNT=4;


	/** <i>styleSelect</i> is the HTML that creates the list of styles*/
	private String styleSelect=null;

	/** <i>textBundle</i> holds the localized strings used by this page*/
	public static PropertyTable textBundle=null;


	public browserReportStyle(){;}

	/**
	 * This is the constructor for objects of this class
	 *
	 * @param context				the browser thread serving the request
	 */
	public browserReportStyle(WebApplication context)
	{
		super.context=context;

		// The text bundle is static and filled once for all instances; the first constructor call
		// loads it.
		if (textBundle==null)
		{
			textBundle=new PropertyTable();
			// The position must be applied before initText, which sizes the table from
			// endPosition.
			applyPosition(textBundle, FIELD_COUNT, 0);
			initText();
		}

		initWidgets();
	}

	/**
	 * This method initializes the textBundle object of localized strings for
	 * this page server.
	 */
	private void initText()
	{
		textBundle.setPropertiesPath("webServerBrowserScreens");
		textBundle.allocateRows(endPosition);

		textBundle.setDefault(TITLE_INDEX,
			"Advanced Settings - Report Settings - Report Style");
		textBundle.setKey(TITLE_INDEX,
			"advancedsettings.reportsettings.reportstyle.title");

		textBundle.setDefault(TYPE_TITLE_INDEX,
			"Report Style");
		textBundle.setKey(TYPE_TITLE_INDEX,
			"advancedsettings.reportsettings.reportstyle.type.title");

		textBundle.setDefault(TYPE_SELECT_INDEX,
			"Select:");
		textBundle.setKey(TYPE_SELECT_INDEX,
			"advancedsettings.reportsettings.reportstyle.type.select.label");

		textBundle.setDefault(VIEW_INDEX,
			"View This Style");
		textBundle.setKey(VIEW_INDEX,
			"advancedsettings.reportsettings.reportstyle.view.label");

		textBundle.fillFromProperties();
	}

	/**
	 * This method creates all of the web widget objects required for an
	 * instance of this page server.
	 */
	private void initWidgets()
	{
		super.page = new wfwPage();
		super.body = new wfwBody();
		super.form = new wfwForm();
		section = new wfwSection();
		elementBase = new SubmitButton();
		hidden = new wfwHidden();
		pulldown=new wfwPulldown();
		button = new wfwButton();


	}


	/**
	 * The style submitted from the current page is stored as the report
	 * style preference.
	 */
	@Override
	public void initialize()
	{
		String action="";

		action=super.context.cgiParser.getParameter(button.testLabelGet());
		// A "View" submit only previews a style, so the stored preference is left unchanged.
		if (!action.equals("View"))			//view is handled in getContent()
		{
			ReportPreferences.getInstance().putPreference("style",
				super.context.cgiParser.getParameter(super.context.cgiParser.styleField()));

			if (logging.getInstance().pdebugReady())
				logging.getInstance().pdebug("browserReportStyle", "putData",
					"set style to("+super.context.cgiParser.getParameter(super.context.cgiParser.styleField())+")");
		}
	}


	/**
	 * Builds the pulldown of the available report styles.
	 */
	private void populateStyleList()
	{
		pulldown.set(super.context.cgiParser.styleField(), "form1");

		ArrayList styles=BrowserCache.getInstance().getStyleNames();
		for (int counter=0; counter<styles.size(); counter++)
			pulldown.add((String)styles.get(counter), (String)styles.get(counter));

		// When no style preference is stored, "default" is preselected.
		pulldown.defaultSelectionSet(ReportPreferences.getInstance().getPreference("style", "default"));

		styleSelect=pulldown.build(super.context.getState());
	}


	/**
	 * If view style was selected:
	 *	reads the styletemplate.html file into memory and replaces
	 *	the following codes:
	 *
	 * {0} - the style description file for the selected report style
	 * {1} - the selected report style name.
	 *
	 * Otherwise the style selection page is built.
	 *
	 * @return  the content for the report preview.
 	 */
	@Override
	public String getContent()
	{
		String action=new String();
		String content="";


		action=super.context.cgiParser.getParameter(button.testLabelGet());
		if (!action.equals("View"))
		{
			content=buildDefault();
		}
		else
		{
			// The template has two placeholders: {0} gets the style sheet text and {1} the style
			// name; {0} stays empty if the style is unknown or its sheet is missing.
			Object[] data=new Object[2];
			data [0]= "";
			data [1]= XmlUtil.escape(super.context.cgiParser.viewStyleName());

			StringBuffer filePath=new StringBuffer();
			StringBuffer html=new StringBuffer();
			byte[] binary=null;

			filePath.append(utilProductPaths.getJarFileSeparator());
			filePath.append("include");
			filePath.append(utilProductPaths.getJarFileSeparator());
			filePath.append("report");
			filePath.append(utilProductPaths.getJarFileSeparator());
			filePath.append("styles");
			filePath.append(utilProductPaths.getJarFileSeparator());
			filePath.append("styletemplate.html");

			binary=BrowserCache.getInstance().getContent(filePath.toString());
			// A missing template leaves html empty, so the preview is blank instead of an error.
			if (binary!=null)
				html.append(new String(binary));

			String styleName=super.context.cgiParser.viewStyleName();
			ArrayList styles=BrowserCache.getInstance().getStyleNames();
			// The requested name is used in a path only if it is one of the known style names, so
			// no other file can be read through it.
			if (styleName!=null && styles!=null && styles.contains(styleName))
			{
				filePath.delete(0, filePath.length());
				filePath.append(utilProductPaths.getJarFileSeparator());
				filePath.append("include");
				filePath.append(utilProductPaths.getJarFileSeparator());
				filePath.append("report");
				filePath.append(utilProductPaths.getJarFileSeparator());
				filePath.append("styles");
				filePath.append(utilProductPaths.getJarFileSeparator());
				filePath.append(styleName);
				filePath.append(utilProductPaths.getJarFileSeparator());
				filePath.append("report.css");

				binary=BrowserCache.getInstance().getContent(filePath.toString());
				if (binary!=null)
					data[0]=new String(binary);
			}

			content=utilProperties.format(html.toString(), data);
		}

		return(content);
	}

	/**
	 * Builds the style selection page and returns the HTML content.
	 *
	 * @return							returns this page as HTML
	 */
	public String buildDefault()
	{
		populateStyleList();

		super.page.set(super.context.getProductName(),
			super.context.getProductType());
		super.page.builtBySet(getClass(), className, "buildDefault");

		super.body.set(textBundle.getValue(TITLE_INDEX), "title1",
			WebMenuBuilder.toLinkPath(WebMenuBuilder.MENU_ADVANCED_SETTINGS),
			super.body.bgImage,
			super.context.sessionCache.getMenuHtml(super.context.threadData
			.getSession().getAccount().accountTypeGet()));

		addMasterScript();

		super.form.set("Form1", super.form.actionNone, "POST",
			super.form.actionNone, "NONE");
		hidden.set(super.context.cgiParser.getParameterKey(super.context.cgiParser.ROW_L1),
			WebMenuBuilder.MENU_ADVANCED_SETTINGS);
		super.form.add(hidden.build());
		hidden.set(super.context.cgiParser.getParameterKey(super.context.cgiParser.ROW_L2),
			WebMenuBuilder.MENU_REPORT_SETTINGS);
		super.form.add(hidden.build());
		hidden.set(super.context.cgiParser.getParameterKey(super.context.cgiParser.ROW_L3),
			WebMenuBuilder.MENU_REPORT_STYLE);
		super.form.add(hidden.build());

		section.set(textBundle.getValue(TYPE_TITLE_INDEX));
		section.add(textBundle.getValue(TYPE_SELECT_INDEX),
			styleSelect);
		// The View button opens its result in a popup, so the selection page itself stays in
		// place.
		button.set(button.testLabelGet(), "View", "buttonM", "Submit");
		button.onclickSet(button.onclickPopupGet());
		section.add(textBundle.getValue(VIEW_INDEX),
			button.build(super.context.getState()));

		super.form.add(section.build());

		elementBase.configure(true, elementBase.onclickSubmitGet());
		super.form.add(elementBase.build(super.context.getState()));

		super.body.add(super.form.build());
		super.page.add(super.body.build(super.context));

		return(super.page.build());
	}

	/**
	 * For this advanced feature to be enabled, the user must be logged on as
	 * an administrator and the advanced license option must not be set.
	 *
	 * @return							returns true if the feature is enabled,
	 *									false otherwise
	 */
	@Override
	public boolean isEnabled()
	{
		return ((super.context.threadData.getSession().getAccount().isAdmin()) &&
			   (super.context.config.licenseFeatures.isAdvancedLicensed()));
	}


	/**
	 * This screen is visible when the array has secondaries.
	 *
	 * @return					  true if the screen is visible
	 */
	@Override
	public boolean isVisible()
	{
		// The page is shown only when the array has secondaries.
		return(array.getInstance().hasSecondaries());
	}


	/**
	 * This page is never cached.
	 *
	 * @return					  true if this page is cacheable
	 */
	@Override
	public boolean isCacheable()
	{
		return(false);
	}
}//class
