/*
 * Renders and applies the blocked file extension settings of the filter settings pages. initialize
 * reads the submitted form fields. It joins the ticked predefined category lists and the typed
 * custom extensions into one comma list, and hands that list to the session manager as a Vector.
 * getContent calls loadFormData, which reads the extensions database file. Each category whose
 * whole list appears in the stored lines is ticked, and every stored extension not covered by a
 * ticked category goes into the custom text area. The row texts live in a static PropertyTable
 * shared by all instances and built by the first constructor that finds it null.
 */
package wc.browser.advancedSettings.filterSettings;

import java.util.Vector;

import unnamed.BrowserCgiData;
import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DataLabel;
import unnamed.FileUtils;
import unnamed.PropertyTable;
import unnamed.StringUtil;
import unnamed.SubmitButton;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwCheckbox;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextArea;

public class browserBlockExtensions extends BrowserPage 
{
	/**
	 * Source name passed to every logging call in this class.
	 */
	private static final String logSource = "browserBlockExtensions";

	/**
	 * Bare file name, turned into a full path by utilProductPaths.createDbPath in loadFormData;
	 * one extension per line is read from it.
	 */
	private static final String extensionsFileName = "extensions.cfg";

	/**
	 * Row positions in screenTemplate, each one past the previous, so ROW_COUNT works out to 20. A
	 * LABEL row holds the caption shown beside a category. The matching DATA row holds its comma
	 * list of extensions, which is both the checkbox value and the text searched for in the stored
	 * list.
	 */
	private static final int TITLE_INDEX						=0;
	private static final int SECTION_TITLE_INDEX				=TITLE_INDEX+1;
	private static final int ANIMATION_LABEL_INDEX				=SECTION_TITLE_INDEX+1;
	private static final int ANIMATION_DATA_INDEX				=ANIMATION_LABEL_INDEX+1;
	private static final int AUDIO_LABEL_INDEX					=ANIMATION_DATA_INDEX+1;
	private static final int AUDIO_DATA_INDEX					=AUDIO_LABEL_INDEX+1;
	private static final int DOCS_LABEL_INDEX					=AUDIO_DATA_INDEX+1;
	private static final int DOCS_DATA_INDEX					=DOCS_LABEL_INDEX+1;
	private static final int DOWNLOADS_LABEL_INDEX				=DOCS_DATA_INDEX+1;
	private static final int DOWNLOADS_DATA_INDEX				=DOWNLOADS_LABEL_INDEX+1;
	private static final int IMAGES_LABEL_INDEX					=DOWNLOADS_DATA_INDEX+1;
	private static final int IMAGES_DATA_INDEX					=IMAGES_LABEL_INDEX+1;
	private static final int SCRIPTS_LABEL_INDEX				=IMAGES_DATA_INDEX+1;
	private static final int SCRIPTS_DATA_INDEX					=SCRIPTS_LABEL_INDEX+1;
	private static final int VIDEO_LABEL_INDEX					=SCRIPTS_DATA_INDEX+1;
	private static final int VIDEO_DATA_INDEX					=VIDEO_LABEL_INDEX+1;
	private static final int CUSTOM_LIST_TITLE_INDEX			=VIDEO_DATA_INDEX+1;
	private static final int CUSTOM_LIST_LABEL_INDEX			=CUSTOM_LIST_TITLE_INDEX+1;
	private static final int COMMUNICATION_ERROR_INDEX			=CUSTOM_LIST_LABEL_INDEX+1;
	private static final int NO_FILTER_INDEX					=COMMUNICATION_ERROR_INDEX+1;
	
	/**
	 * Passed to applyPosition to size the template; a new row must be chained in before this so
	 * the count grows with it.
	 */
	private static final int ROW_COUNT							=NO_FILTER_INDEX+1;



	/**
	 * HTML of the settings area, recreated on each loadFormData call and added to the form last by
	 * getContent.
	 */
	private StringBuffer output = null;

	/**
	 * Built checkbox and text area HTML for each category and for the custom list, set in
	 * loadFormData and read there when the sections are assembled.
	 */
	private String audioHtml = null;
	private String animationHtml = null;
	private String documentsHtml = null;
	private String downloadsHtml = null;
	private String imagesHtml = null;
	private String scriptsHtml = null;
	private String videoHtml = null;
	private String customListHtml = null;

	/**
	 * Static and shared by every instance, so defineScreen and fillFromProperties run only on the
	 * first constructor call that sees it null.
	 */
	public static PropertyTable screenTemplate = null;

	public browserBlockExtensions()
	{
		super();
	}
	
	/** 
	 * The default web site page. Builds a basic base page.
	 */
	public browserBlockExtensions(WebApplication thread)
	{
		super.context = thread;
		// applyPosition must come before defineScreen, whose allocateRows call reads the inherited
		// endPosition.
		if(screenTemplate==null)
		{
			screenTemplate = new PropertyTable();
			applyPosition(screenTemplate, ROW_COUNT , 0);
			defineScreen();
		}
		// Widgets are made per instance, unlike the template, so each page object renders with its
		// own components.
		createComponents();
	}

	private void defineScreen()
	{
		// Every row gets an English default and a properties key; fillFromProperties then loads
		// text for those keys, so it must stay after the last setKey.
		screenTemplate.setPropertiesPath("webServerBrowserScreens");
		screenTemplate.allocateRows(endPosition);
		screenTemplate.setDefault(TITLE_INDEX					, "Advanced Settings - Filter Settings - Block Web Extensions");
		screenTemplate.setKey(TITLE_INDEX						, "advancedsettings.filtersettings.blockextensions.title");

		screenTemplate.setDefault(SECTION_TITLE_INDEX			, "Predefined Extension Categories");
		screenTemplate.setKey(SECTION_TITLE_INDEX				, "advancedsettings.filtersettings.blockextensions.pre.section.title");

		screenTemplate.setDefault(ANIMATION_LABEL_INDEX			, "Animation:");
		screenTemplate.setKey(ANIMATION_LABEL_INDEX				, "advancedsettings.filtersettings.blockextensions.pre.animation.label");

		// The DATA values are matched as exact substrings against the stored list in loadFormData
		// and come back verbatim through the checkboxes in initialize. Changing one here or in the
		// properties therefore changes which stored extensions count as that category.
		screenTemplate.setDefault(ANIMATION_DATA_INDEX			, ".swf,.jar");
		screenTemplate.setKey(ANIMATION_DATA_INDEX				, "advancedsettings.filtersettings.blockextensions.pre.animation.data");

		screenTemplate.setDefault(AUDIO_LABEL_INDEX				, "Audio:");
		screenTemplate.setKey(AUDIO_LABEL_INDEX					, "advancedsettings.filtersettings.blockextensions.pre.audio.label");

		screenTemplate.setDefault(AUDIO_DATA_INDEX				, ".mp3,.wav,.ram");
		screenTemplate.setKey(AUDIO_DATA_INDEX					, "advancedsettings.filtersettings.blockextensions.pre.audio.data");

		screenTemplate.setDefault(DOCS_LABEL_INDEX				, "Documents:");
		screenTemplate.setKey(DOCS_LABEL_INDEX					, "advancedsettings.filtersettings.blockextensions.pre.docs.label");

		screenTemplate.setDefault(DOCS_DATA_INDEX				, ".doc,.pdf");
		screenTemplate.setKey(DOCS_DATA_INDEX					, "advancedsettings.filtersettings.blockextensions.pre.docs.data");

		screenTemplate.setDefault(DOWNLOADS_LABEL_INDEX			, "Downloads:");
		screenTemplate.setKey(DOWNLOADS_LABEL_INDEX				, "advancedsettings.filtersettings.blockextensions.pre.downloads.label");

		screenTemplate.setDefault(DOWNLOADS_DATA_INDEX			, ".zip,.tar,.gz,.exe");
		screenTemplate.setKey(DOWNLOADS_DATA_INDEX				, "advancedsettings.filtersettings.blockextensions.pre.downloads.data");

		screenTemplate.setDefault(IMAGES_LABEL_INDEX			, "Images:");
		screenTemplate.setKey(IMAGES_LABEL_INDEX				, "advancedsettings.filtersettings.blockextensions.pre.images.label");

		screenTemplate.setDefault(IMAGES_DATA_INDEX				, ".jpg,.jpeg,.gif,.bmp");
		screenTemplate.setKey(IMAGES_DATA_INDEX					, "advancedsettings.filtersettings.blockextensions.pre.images.data");

		screenTemplate.setDefault(SCRIPTS_LABEL_INDEX			, "Scripts:");
		screenTemplate.setKey(SCRIPTS_LABEL_INDEX				, "advancedsettings.filtersettings.blockextensions.pre.scripts.label");

		screenTemplate.setDefault(SCRIPTS_DATA_INDEX			, ".vbs");
		screenTemplate.setKey(SCRIPTS_DATA_INDEX				, "advancedsettings.filtersettings.blockextensions.pre.scripts.data");

		screenTemplate.setDefault(VIDEO_LABEL_INDEX				, "Video:");
		screenTemplate.setKey(VIDEO_LABEL_INDEX					, "advancedsettings.filtersettings.blockextensions.pre.video.label");

		screenTemplate.setDefault(VIDEO_DATA_INDEX				, ".mpeg,.mov,.qtm");
		screenTemplate.setKey(VIDEO_DATA_INDEX					, "advancedsettings.filtersettings.blockextensions.pre.video.data");

		screenTemplate.setDefault(CUSTOM_LIST_TITLE_INDEX		, "Custom Extensions (Add Manually)");
		screenTemplate.setKey(CUSTOM_LIST_TITLE_INDEX			, "advancedsettings.filtersettings.blockextensions.list.title");

		screenTemplate.setDefault(CUSTOM_LIST_LABEL_INDEX		, "Current:");
		screenTemplate.setKey(CUSTOM_LIST_LABEL_INDEX			, "advancedsettings.filtersettings.blockextensions.list.label");

		screenTemplate.setDefault(COMMUNICATION_ERROR_INDEX		, "ERROR: setup.filtering.COMMUNICATIONERROR.data");
		screenTemplate.setKey(COMMUNICATION_ERROR_INDEX			, "setup.filtering.COMMUNICATIONERROR.data");

		screenTemplate.setDefault(NO_FILTER_INDEX				, "ERROR: setup.filtering.NOFILTER.data");
		screenTemplate.setKey(NO_FILTER_INDEX					, "setup.filtering.NOFILTER.data");

		screenTemplate.fillFromProperties();
	}

	private void createComponents()
	{
		// The inherited widget slots get concrete types here: selector is a DataLabel used to
		// print the error messages in loadFormData, and elementBase is the submit button.
		super.page					=new wfwPage();
		super.body					=new wfwBody();
		super.form					=new wfwForm();

		super.section				=new wfwSection();
		super.textArea				=new wfwTextArea();
		super.elementBase			=new SubmitButton();
		super.hidden				=new wfwHidden();
		
		checkbox					=new wfwCheckbox();

		super.selector				=new DataLabel();
	}

	@Override
	public void initialize()
	{
		final String methodName	="putData";

		//Index through the form properties and
		//extract the data.
		String customExtensions = super.context.cgiParser.getCustomExtensions();

		Vector newExtensions = new Vector();
		Vector tokens;
		String currentToken="";
		String tempString;
		StringBuffer selected = new StringBuffer();
		String temp = "";

		// Each category field is appended with a trailing comma unless the parser returns the
		// literal EMPTY, which stands for an unticked box. For example, only Animation and Audio
		// ticked with the default values gives .swf,.jar,.mp3,.wav,.ram, here.
		temp = super.context.cgiParser.getAnimationExtensions();
				if(temp.equals("EMPTY")) {
				}else {
					selected.append(super.context.cgiParser.getAnimationExtensions());
					selected.append(",");
				}

				temp = super.context.cgiParser.getAudioExtensions();
				if(temp.equals("EMPTY")) {
				}else {
					selected.append(super.context.cgiParser.getAudioExtensions());
					selected.append(",");
				}

				temp = super.context.cgiParser.getDocsExtensions();
				if(temp.equals("EMPTY")) {
				}
				else {
					selected.append(super.context.cgiParser.getDocsExtensions());
					selected.append(",");
				}

				temp = super.context.cgiParser.getDownloadsExtensions();
				if(temp.equals("EMPTY")) {
				}
				else {
					selected.append(super.context.cgiParser.getDownloadsExtensions());
					selected.append(",");
				}

				temp = super.context.cgiParser.getImagesExtensions();
				if(temp.equals("EMPTY")) {
				}
				else {
					selected.append(super.context.cgiParser.getImagesExtensions());
					selected.append(",");
				}

				temp = super.context.cgiParser.getScriptsExtensions();
				if(temp.equals("EMPTY")) {
				}
				else {
					selected.append(super.context.cgiParser.getScriptsExtensions());
					selected.append(",");
				}

				temp = super.context.cgiParser.getVideoExtensions();
				if(temp.equals("EMPTY")) {
				}
				else {
					selected.append(super.context.cgiParser.getVideoExtensions());
					selected.append(",");
				}


		if(customExtensions.equals("EMPTY"))
		{
			//We have no data to parse, continue
		}
		else
		{
			//Parse the data and build.
			tokens = StringUtil.getTokenVector(customExtensions, ",\r\n");
			// The custom field has been split on commas, carriage returns and line feeds, so
			// entries may be given one per line or comma separated.
			if(tokens!=null)
			{
				for(int j =0; j<tokens.size(); j++)
				{
					currentToken = (String) tokens.elementAt(j);
					currentToken = currentToken.trim();
					//Check if the token is already present in the combined 
					//string, if not add it.
					if(selected.toString().indexOf(currentToken) ==  -1) {
						// The duplicate test above is a substring search on the whole joined
						// string, so jar is skipped once .swf,.jar, is present. A token that trims
						// to empty is always skipped, since indexOf of an empty string is 0.
						// Otherwise a missing leading dot is added, turning gif into .gif.
						if(!currentToken.startsWith(".")) selected.append(".");
						selected.append(currentToken);
						selected.append(",");
					}
				}
			}
		}

			// The joined list keeps its trailing comma, e.g. .swf,.jar,.gif, and is logged before
			// being split again below.
			tempString = selected.toString();

		//Add a log message saying what was added to extensions file.
			if(logging.getInstance().pminReady())
			logging.getInstance().pmin(logSource, methodName, "Predefined AND Custom Blocked Extensions ("+tempString+")");

		//Since the session manager uses a vector as input, get the string 
		//and create the vector.
		if(!tempString.equals(""))
		{
			// Split on comma and line feed into the Vector that applyBlockExtensions takes; when
			// nothing was ticked or typed, tempString is empty and an empty Vector is committed.
			tokens = StringUtil.getTokenVector(tempString, ",\n");
			if(tokens!=null)
			{
				for(int j =0; j<tokens.size(); j++)
					newExtensions.addElement((String) tokens.elementAt(j));
			}
		}
		//Commit changes.
		if(!super.context.sessionManager.applyBlockExtensions(newExtensions))
			if(logging.getInstance().perrReady())
			logging.getInstance().perr(logSource, methodName, "ERROR:Advanced Settings/Filter Settings/Block Extensions was not applied properly.");
		
		// The audit record depends only on the filter plugin check, not on whether
		// applyBlockExtensions succeeded.
		if(super.context.config.isFilterPluginInstalled2())
			super.context.config.auditHandler.recordChange("content_policies");
	}

	/**
	 * Fills output with either the two settings sections and the submit button, or error labels;
	 * getContent calls it on every render, so output is rebuilt each time.
	 */
	private void loadFormData()
	{
		String temp;

		String isFilter;

		String tempString = null;
		output = new StringBuffer();

		String databaseFileContents = null;
		String databasePath = null;

		Vector allExtensionsVector = new Vector();
		Vector tokens;

		//Find out if filtering is installed.
		if(super.context.config.isFilterPluginInstalled2())
		{
			isFilter = "OK" ;
		}
		else
		{
			// Filtering counts as available when either configuration check passes. When neither
			// does, the no-filter label is written here, and the communication-error label at the
			// end is appended too, because isFilter then starts with ERROR.
			if(super.context.config.isFilterCyBlockProxyOrAppliance())
			{
				isFilter = "OK" ;
			}
			else
			{
				isFilter = "ERROR" ;
			//display an error that no filter is available
				super.selector.configure(screenTemplate.getValue(NO_FILTER_INDEX));
				output.append(super.selector.buildLabelHtml());
			}
		}

		//Only proceed to fill in remaining values if
		//filtering is available.
		if(!isFilter.startsWith("ERROR"))
		{
			//Read the currently blocked extensions from the
			//database file.
			databasePath = utilProductPaths.createDbPath(extensionsFileName);

			FileUtils reader;
			reader = new FileUtils();

			// A read failure comes back as the string ERROR, which is tested for below before
			// parsing.
			databaseFileContents = reader.getFile(databasePath, true);

			tempString = "";

			//Build up a string containing a list of all blocked 
			//extensions currently.
			StringBuffer dbContent = new StringBuffer();
			tokens = null;
			String currentToken = "";

			//Add each extension that is in the database.
			if(!databaseFileContents.equals("ERROR"))
			{
				// Lines containing COUNT anywhere or starting with # are dropped. The rest go both
				// into allExtensionsVector and into dbContent with a trailing comma, so a file of
				// #hdr, COUNT=2, .swf and .jar yields .swf,.jar, here.
				tokens = StringUtil.getTokenVector(databaseFileContents, "\n");
				if(tokens!=null)
				{
					for(int j =0; j<tokens.size(); j++)
					{
						currentToken = (String) tokens.elementAt(j);

						//Do not save these data lines
						if((currentToken.indexOf("COUNT")==-1) &&
								!currentToken.startsWith("#"))
						{
							currentToken = StringUtil.removeNewlines(currentToken);
							allExtensionsVector.add(currentToken);
							dbContent.append(currentToken);
							dbContent.append(",");
						}
					}
				}
			}
			else
			{
				if(logging.getInstance().perrReady())
				logging.getInstance().perr(	logSource, "getData", 
						"ERROR: Could not read (" + databasePath + ")");
			}

			//This is the database values save in a single line
			tempString = dbContent.toString();
			// Collects the DATA lists of the categories found ticked, so the custom list below can
			// leave out extensions they already cover.
			StringBuffer selector = new StringBuffer();

			if(logging.getInstance().pdebugReady())
			logging.getInstance().pdebug(logSource, "getData", 
					"ALL Extensions("+tempString+")");
			
					// The shared checkbox is set again for each category and then ticked only if
					// the category's whole list appears contiguously in the stored line. With
					// stored .swf,.jar, the Animation default .swf,.jar matches, but stored
					// .jar,.swf, would not.
					temp = screenTemplate.getValue(ANIMATION_DATA_INDEX);
					checkbox.set(super.context.cgiParser.getAnimationSelected(), "form1");
					checkbox.add(temp, "( "+temp+" )");
					if(tempString.indexOf(temp) != -1) {
						selector.append(temp);
						selector.append(",");
						checkbox.setCheckedBox();
					}
					animationHtml  = checkbox.build();

					temp = screenTemplate.getValue(AUDIO_DATA_INDEX);
					checkbox.set(super.context.cgiParser.getAudioSelected(), "form1");
					checkbox.add(temp, "( "+temp+" )");
					if(tempString.indexOf(temp) != -1) {
						selector.append(temp);
						selector.append(",");
						checkbox.setCheckedBox();
					}
					audioHtml  = checkbox.build();

					temp = screenTemplate.getValue(DOCS_DATA_INDEX);
					checkbox.set(super.context.cgiParser.getDocsSelected(), "form1");
					checkbox.add(temp, "( "+temp+" )");
					if(logging.getInstance().pdebugReady())
					logging.getInstance().pdebug(logSource, "getData", 
							"TEMP ("+tempString+"),DATA("+temp+")");
					if(tempString.indexOf(temp) != -1){
						selector.append(temp);
						selector.append(",");
						checkbox.setCheckedBox();
					}
					documentsHtml = checkbox.build();

				temp = screenTemplate.getValue(DOWNLOADS_DATA_INDEX);
					checkbox.set(super.context.cgiParser.getDownloadsSelected(), "form1");
					checkbox.add(temp, "( "+temp+" )");
					if(tempString.indexOf(temp) != -1) {
						selector.append(temp);
						selector.append(",");
						checkbox.setCheckedBox();
					}
					downloadsHtml = checkbox.build();

					temp = screenTemplate.getValue(IMAGES_DATA_INDEX);
						checkbox.set(super.context.cgiParser.getImagesSelected(), "form1");
						checkbox.add(temp, "( "+temp+" )");
						if(tempString.indexOf(temp) != -1) {
							selector.append(temp);
							selector.append(",");
							checkbox.setCheckedBox();
						}
						imagesHtml = checkbox.build();

				temp = screenTemplate.getValue(SCRIPTS_DATA_INDEX);
					checkbox.set(super.context.cgiParser.getScriptsSelected(), "form1");
					checkbox.add(temp, "( " +temp+" )");
					if(tempString.indexOf(temp) != -1) {
						selector.append(temp);
						selector.append(",");
						checkbox.setCheckedBox();
					}
					scriptsHtml = checkbox.build();

					temp = screenTemplate.getValue(VIDEO_DATA_INDEX);
						checkbox.set(super.context.cgiParser.getVideoSelected(), "form1");
						checkbox.add(temp, "( "+temp+" )");
						if(tempString.indexOf(temp) != -1) {
							selector.append(temp);
							selector.append(",");
							checkbox.setCheckedBox();
						}
						videoHtml = checkbox.build();

					super.textArea.set(super.context.cgiParser.getCustomList(),"form1",8,15);
					temp = selector.toString();

					//The predefined LIST has been created,
					//create the custom list.
					if(logging.getInstance().pminReady())
					logging.getInstance().pmin(logSource, "getData", "String of selected predefined extensions ("+temp+")");
					// Each stored extension not found as a substring of the ticked categories'
					// lists is added to the text area. For example, stored .swf,.jar,.xyz with
					// Animation ticked leaves only .xyz.
					for(int i=0; i<allExtensionsVector.size(); i++){
						if(logging.getInstance().pminReady())
						logging.getInstance().pmin(logSource, "getData", "Currently checking extension ("+allExtensionsVector.elementAt(i).toString()+")");
						if(temp.indexOf(allExtensionsVector.elementAt(i).toString()) == -1 ){
							super.textArea.add(allExtensionsVector.elementAt(i).toString());
						}						
					}

					customListHtml = super.textArea.build();

				// The one section widget is used twice, first for the category checkboxes and then
				// for the custom list; each build goes into output before the widget is set again.
				super.section.set(screenTemplate.getValue(SECTION_TITLE_INDEX));

				super.section.add(screenTemplate.getValue(ANIMATION_LABEL_INDEX)	, animationHtml);
				super.section.add(screenTemplate.getValue(AUDIO_LABEL_INDEX)			, audioHtml);
				super.section.add(screenTemplate.getValue(DOCS_LABEL_INDEX)		, documentsHtml);
				super.section.add(screenTemplate.getValue(DOWNLOADS_LABEL_INDEX)	, downloadsHtml);
				super.section.add(screenTemplate.getValue(IMAGES_LABEL_INDEX)		, imagesHtml);
				super.section.add(screenTemplate.getValue(SCRIPTS_LABEL_INDEX)		, scriptsHtml);
				super.section.add(screenTemplate.getValue(VIDEO_LABEL_INDEX)		, videoHtml);

				output.append(super.section.build());

				super.section.set(screenTemplate.getValue(CUSTOM_LIST_TITLE_INDEX));

				super.section.add("TOP",	screenTemplate.getValue(CUSTOM_LIST_LABEL_INDEX)	, "TOP", customListHtml);

				output.append(super.section.build());

				// The submit button closes the settings area and is built with the request state.
				elementBase.configure(true, "");

				output.append(elementBase.build(super.context.getState()));

		}
		else
		{
			// display the communication error
			super.selector.configure(	screenTemplate.getValue(COMMUNICATION_ERROR_INDEX));
			output.append(super.selector.buildLabelHtml());
		}
	}

	@Override
	public String getContent()
	{
		final String builtBy = "build";

		// loadFormData must run first, because output is filled only there and is added to the
		// form after the hidden fields.
		loadFormData();

		super.page			.set(super.context.getProductName(), super.context.getProductType());
		super.page.builtBySet	(this.getClass(), logSource, builtBy);

		//PAGE ELEMENTS
		super.body.set(screenTemplate.getValue(TITLE_INDEX),
				"title1", 
				WebApplication.sessionCache.toLinkPath(WebApplication.sessionCache.headerIconKey),
				super.body.bgImage,
				WebApplication.sessionCache.accountMenuGet(super.context.threadData.sessionGet().userGet().accountTypeGet() ));
		addMasterScript();
		super.form.set("Form1", super.form.actionNone,"POST", super.form.actionNone, "NONE");
		
		// Three hidden fields carry the header icon, menu bar and sidebar keys under the ROW_L1 to
		// ROW_L3 parameter names, ahead of the settings HTML.
		super.hidden.set(super.context.cgiParser.getParameterKey(	BrowserCgiData.ROW_L1), 
				WebApplication.sessionCache.headerIconKey);
		super.form.add(super.hidden.build());
		super.hidden.set(super.context.cgiParser.getParameterKey(	BrowserCgiData.ROW_L2), 
				WebApplication.sessionCache.menuBarKey);
		super.form.add(super.hidden.build());
		super.hidden.set(super.context.cgiParser.getParameterKey(	BrowserCgiData.ROW_L3), 
				WebApplication.sessionCache.sidebarKey);
		super.form.add(super.hidden.build());		
		super.form.add(output.toString());
		
		super.body.add(super.form.build());
		super.page.add(super.body.build(super.context));

		return super.page.build();
	}

	@Override
	public boolean isEnabled()
	{
		boolean retVal = false;

		// The page is offered only to admin users when the extension blocking feature is present;
		// any other case returns false.
		if(super.context.threadData.sessionGet().userGet().isAdmin() &&
				super.context.config.features.hasExtensionBlocking())
		{
			retVal = true;
		}
		else
			retVal = false;

		return retVal;
	}
}
