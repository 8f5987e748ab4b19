/*
 * Builds the report settings index page: a titled section of links, each followed by a short
 * description, that lead to the pages under the report settings path. The constructor fills the
 * class-wide string table once and creates fresh page parts for the instance. getContent then runs
 * addLinks, which gathers link and description HTML into a sorted map, and writes the map out as
 * section rows. The protocol-monitor-only license flag decides which links appear: when it is set
 * only the Protocol Monitor link is added, otherwise the other eight are.
 */
package wc.browser.advancedSettings.reportSettings;

import java.util.Map;
import java.util.TreeMap;

import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.PropertyTable;
import unnamed.WebApplication;

import wc.cf.server.cfsCfgMaster;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

/**
 * Report settings index page listing the general report setting links.
 */
public class browserIndex extends BrowserPage {

	/**
	 * Passed to builtBySet together with the method name when the page is built.
	 */
	private static final String CLASS_TAG = "browserIndex";
	
	/**
	 * Row numbers in screenStrings. The title and the section heading take one row each, and every
	 * other entry takes two: a label at an even index and its description at the next odd one.
	 * This fills rows 0 to 15 with no gaps.
	 */
	private static final int TITLE_INDEX = 0;
	private static final int GENERAL_LINKS_INDEX = 1;
	private static final int REPORT_STYLE_LABEL_INDEX = 2;
	private static final int REPORT_STYLE_DATA_INDEX = 3;
	private static final int FILENAME_FORMAT_LABEL_INDEX = 4;
	private static final int FILENAME_FORMAT_DATA_INDEX = 5;	
	private static final int CUSTOM_HEADER_LABEL_INDEX = 6;
	private static final int CUSTOM_HEADER_DATA_INDEX = 7;	
	private static final int MAX_IDS_LABEL_INDEX = 8;
	private static final int MAX_IDS_DATA_INDEX = 9;	
	private static final int DISPLAY_CATS_LABEL_INDEX = 10;
	private static final int DISPLAY_CATS_DATA_INDEX = 11;		
	private static final int ABUSE_THRESHOLDS_LABEL_INDEX = 12;
	private static final int ABUSE_THRESHOLDS_DATA_INDEX = 13;	
	private static final int INTERACTIVE_REPORTS_LABEL_INDEX = 14;
	private static final int INTERACTIVE_REPORTS_DATA_INDEX = 15;	
	
	
	/**
	 * Must stay one more than the highest row index, 15, because it is the entry count given to
	 * applyPosition before the rows are allocated; adding a row means raising it too.
	 */
	private static final int SCREEN_ENTRY_COUNT = 16;
	
	/**
	 * Each Link/Text pair holds the built anchor HTML and description HTML of one entry. They are
	 * filled only inside addLinks and only for entries the license flag lets through, so the
	 * others stay null.
	 */
	private String reportStyleLink = null;
	private String reportStyleText = null;
	
	private String advancedOptionsLink = null;
	private String advancedOptionsText = null;	
	
	private String nameFormatLink = null;
	private String nameFormatText = null;
	
	private String maxIdsLink = null;
	private String maxIdsText = null;
	
	private String displayCatsLink = null;
	private String displayCatsText = null;	
	
	private String customHeaderLink = null;
	private String customHeaderText = null;	
	
	private String abuseThresholdsLink = null;
	private String abuseThresholdsText = null;		

	private String interactiveReportsLink = null;
	private String interactiveReportsText = null;	

	private String protocolMonitorLink = null;
	private String protocolMonitorText = null;	
	

	/**
	 * Maps link HTML to description HTML. As a TreeMap it returns entries in the string order of
	 * the link HTML, so the row order on the page comes from the built markup, not from the order
	 * addLinks adds the blocks. Two entries with identical link HTML would keep only the later
	 * description.
	 */
	private Map<String,String> links = new TreeMap<String,String>();
	
	/**
	 * Static, so every instance shares one table; it is filled the first time a page is
	 * constructed with a context and reused after that.
	 */
	public static PropertyTable screenStrings = null;
 
	
	/**
	 * Constructor
	 * 
	 */
	public browserIndex() {
		// Leaves context and the page parts unset, while getContent and isEnabled both read
		// context, so they rely on context being supplied before they are called.
		super();
	}

	/**
	 * Constructor
	 * @param context the context object
	 */
	public browserIndex(WebApplication context){
		super.context = context;
		
		// The null check loads the table once for the class; later instances skip to their own
		// components, and fillFromProperties is not called again for them.
		if(screenStrings == null){
			screenStrings = new PropertyTable();
			// Runs before initScreenTexts, which sizes the table with endPosition.
			applyPosition(screenStrings, SCREEN_ENTRY_COUNT, 0);	
			initScreenTexts();
		}
		
		//set up components
		initComponents();
		
	}
	

	
	/**
	 * Initialize screen texts in the property table
	 */
	private void initScreenTexts(){
		//set path
		screenStrings.setPropertiesPath("webServerBrowserScreens");
		//allocate the rows
		screenStrings.allocateRows(endPosition);

		// Every row from 0 to 15 gets a default and a key here. The Advanced Options and Protocol
		// Monitor entries have no rows and use literal text in addLinks.
		screenStrings.setDefault(TITLE_INDEX, "Advanced Settings - Report Settings");
		screenStrings.setKey(TITLE_INDEX, "advancedsettings.reportsettings.title");
		
		screenStrings.setDefault(GENERAL_LINKS_INDEX, "General Links");
		screenStrings.setKey(GENERAL_LINKS_INDEX, "advancedsettings.reportsettings.links.general.title");	
		
		screenStrings.setDefault(REPORT_STYLE_LABEL_INDEX, "Report Style");
		screenStrings.setKey(REPORT_STYLE_LABEL_INDEX, "advancedsettings.reportsettings.links.general.reportstyle.label");	
		screenStrings.setDefault(REPORT_STYLE_DATA_INDEX, "ERROR: advancedsettings.reportsettings.links.general.reportstyle.data");
		screenStrings.setKey(REPORT_STYLE_DATA_INDEX, "advancedsettings.reportsettings.links.general.reportstyle.data");
		
		screenStrings.setDefault(FILENAME_FORMAT_LABEL_INDEX, "Filename Format");
		screenStrings.setKey(FILENAME_FORMAT_LABEL_INDEX, "advancedsettings.reportsettings.links.general.nameformat.label");	
		screenStrings.setDefault(FILENAME_FORMAT_DATA_INDEX, "ERROR: advancedsettings.reportsettings.links.general.nameformat.data");
		screenStrings.setKey(FILENAME_FORMAT_DATA_INDEX, "advancedsettings.reportsettings.links.general.nameformat.data");
		
		screenStrings.setDefault(MAX_IDS_LABEL_INDEX, "Maximum IDs");
		screenStrings.setKey(MAX_IDS_LABEL_INDEX, "advancedsettings.reportsettings.links.general.maxids.label");	
		screenStrings.setDefault(MAX_IDS_DATA_INDEX, "ERROR: advancedsettings.reportsettings.links.general.maxids.data");
		screenStrings.setKey(MAX_IDS_DATA_INDEX, "advancedsettings.reportsettings.links.general.maxids.data");
		
		screenStrings.setDefault(DISPLAY_CATS_LABEL_INDEX, "Display Categories");
		screenStrings.setKey(DISPLAY_CATS_LABEL_INDEX, "advancedsettings.reportsettings.links.general.displaycats.label");	
		screenStrings.setDefault(DISPLAY_CATS_DATA_INDEX, "ERROR: advancedsettings.reportsettings.links.general.displaycats.data");
		screenStrings.setKey(DISPLAY_CATS_DATA_INDEX, "advancedsettings.reportsettings.links.general.displaycats.data");
		
		screenStrings.setDefault(CUSTOM_HEADER_LABEL_INDEX, "Custom Header");
		screenStrings.setKey(CUSTOM_HEADER_LABEL_INDEX, "advancedsettings.reportsettings.links.general.customheader.label");	
		screenStrings.setDefault(CUSTOM_HEADER_DATA_INDEX, "ERROR: advancedsettings.reportsettings.links.general.customtext.data");
		screenStrings.setKey(CUSTOM_HEADER_DATA_INDEX, "advancedsettings.reportsettings.links.general.customheader.data");
		
		screenStrings.setDefault(ABUSE_THRESHOLDS_LABEL_INDEX, "Abuse Thresholds");
		screenStrings.setKey(ABUSE_THRESHOLDS_LABEL_INDEX, "advancedsettings.reportsettings.links.general.abusethresholds.label");	
		screenStrings.setDefault(ABUSE_THRESHOLDS_DATA_INDEX, "ERROR: advancedsettings.reportsettings.links.abusethresholds.setup.data");
		screenStrings.setKey(ABUSE_THRESHOLDS_DATA_INDEX, "advancedsettings.reportsettings.links.general.abusethresholds.data");		

		screenStrings.setDefault(INTERACTIVE_REPORTS_LABEL_INDEX, "Interactive Reports");
		screenStrings.setKey(INTERACTIVE_REPORTS_LABEL_INDEX, "advancedsettings.reportsettings.links.general.interactivereports.label");	
		screenStrings.setDefault(INTERACTIVE_REPORTS_DATA_INDEX, "ERROR: advancedsettings.reportsettings.links.general.interactivereports.data");
		screenStrings.setKey(INTERACTIVE_REPORTS_DATA_INDEX, "advancedsettings.reportsettings.links.general.interactivereports.data");		
		
        //fill the table from the properties file
		screenStrings.fillFromProperties();
		
	}


	/**
	 * Set up the component parts
	 */
	private void initComponents(){
		// Each instance gets its own page, body, link, section and label builders, so the reuse of
		// link and selector inside addLinks happens within one page.
		super.page = new wfwPage();
		super.body = new wfwBody();
		super.link = new wfwLink();
		super.section = new wfwSection();
		super.selector = new DataLabel();
	}

	
	/**
	 * Add the labels and links to the maps
	 */
	private void addLinks(){
		final String methodName = "getData";
		
		//for all General
		//Report Style
		if(!cfsCfgMaster.licenseFeatures.isProtocolMonitorOnly()){
			// Each entry follows the same steps: link.set then link.build make the anchor, and
			// selector.configure then buildLabelHtml make the description. Each result is kept in
			// its own field and in the map before the shared builder is set again for the next
			// entry. The target path is joined from session cache segments; with segments "adv",
			// "rpt" and "style" the string given to toLinkPath would be
			// "/adv/rpt/style/index.html".
			link.set(screenStrings.getValue(REPORT_STYLE_LABEL_INDEX), context.sessionCache.toLinkPath("/" + context.sessionCache.advancedSettingsPath + "/" +context.sessionCache.reportSettingsPath + "/" + context.sessionCache.reportStylePath + "/" + "index.html"));
			reportStyleLink = link.build();
			selector.configure(screenStrings.getValue(REPORT_STYLE_DATA_INDEX));
			reportStyleText = selector.buildLabelHtml();
			links.put(reportStyleLink, reportStyleText);
		}
		
		//Filename Format
		if(!cfsCfgMaster.licenseFeatures.isProtocolMonitorOnly()){
			link.set(screenStrings.getValue(FILENAME_FORMAT_LABEL_INDEX), context.sessionCache.toLinkPath("/" + context.sessionCache.advancedSettingsPath + "/" +context.sessionCache.reportSettingsPath + "/" + context.sessionCache.nameFormatPath + "/" + "index.html"));
			nameFormatLink = link.build();
			selector.configure(screenStrings.getValue(FILENAME_FORMAT_DATA_INDEX));
			nameFormatText = selector.buildLabelHtml();
			links.put(nameFormatLink, nameFormatText);
		}		
		
		//Custom Header
		if(!cfsCfgMaster.licenseFeatures.isProtocolMonitorOnly()){
			link.set(screenStrings.getValue(CUSTOM_HEADER_LABEL_INDEX), context.sessionCache.toLinkPath("/" + context.sessionCache.advancedSettingsPath + "/" +context.sessionCache.reportSettingsPath + "/" + context.sessionCache.customHeaderPath + "/" + "index.html"));
			customHeaderLink = link.build();
			selector.configure(screenStrings.getValue(CUSTOM_HEADER_DATA_INDEX));
			customHeaderText = selector.buildLabelHtml();
			links.put(customHeaderLink, customHeaderText);
		}

		//Abuse Thresholds
		if(!cfsCfgMaster.licenseFeatures.isProtocolMonitorOnly()){
			link.set(screenStrings.getValue(ABUSE_THRESHOLDS_LABEL_INDEX), context.sessionCache.toLinkPath("/" + context.sessionCache.advancedSettingsPath + "/" +context.sessionCache.reportSettingsPath + "/" + context.sessionCache.abuseThresholdsPath + "/" + "index.html"));
			abuseThresholdsLink = link.build();
			selector.configure(screenStrings.getValue(ABUSE_THRESHOLDS_DATA_INDEX));
			abuseThresholdsText = selector.buildLabelHtml();
			links.put(abuseThresholdsLink, abuseThresholdsText);
		}		

		//Display Categories
		if(!cfsCfgMaster.licenseFeatures.isProtocolMonitorOnly()){
			link.set(screenStrings.getValue(DISPLAY_CATS_LABEL_INDEX), context.sessionCache.toLinkPath("/" + context.sessionCache.advancedSettingsPath + "/" +context.sessionCache.reportSettingsPath + "/" + context.sessionCache.displayCatsPath + "/" + "index.html"));
			displayCatsLink = link.build();
			selector.configure(screenStrings.getValue(DISPLAY_CATS_DATA_INDEX));
			displayCatsText = selector.buildLabelHtml();
			links.put(displayCatsLink, displayCatsText);
		}		

		
		//Max IDs
		if(!cfsCfgMaster.licenseFeatures.isProtocolMonitorOnly()){
			link.set(screenStrings.getValue(MAX_IDS_LABEL_INDEX), context.sessionCache.toLinkPath("/" + context.sessionCache.advancedSettingsPath + "/" +context.sessionCache.reportSettingsPath + "/" + context.sessionCache.maxIdsPath + "/" + "index.html"));
			maxIdsLink = link.build();
			selector.configure(screenStrings.getValue(MAX_IDS_DATA_INDEX));
			maxIdsText = selector.buildLabelHtml();
			links.put(maxIdsLink, maxIdsText);
		}		
		
		//Advanced Options
		if(!cfsCfgMaster.licenseFeatures.isProtocolMonitorOnly()){
			// The label and description are literal text rather than rows of screenStrings, and
			// the path segment is the fixed "advancedoptions" rather than a session cache field.
			link.set("Advanced Options", context.sessionCache.toLinkPath("/" + context.sessionCache.advancedSettingsPath + "/" +context.sessionCache.reportSettingsPath + "/" + "advancedoptions" + "/" + "index.html"));
			advancedOptionsLink = link.build();
			selector.configure("Select advanced reporting options.");
			advancedOptionsText = selector.buildLabelHtml();
			links.put(advancedOptionsLink, advancedOptionsText);
		}

		//Interactive Reports
		if(!cfsCfgMaster.licenseFeatures.isProtocolMonitorOnly()){
			link.set(screenStrings.getValue(INTERACTIVE_REPORTS_LABEL_INDEX), context.sessionCache.toLinkPath("/" + context.sessionCache.advancedSettingsPath + "/" +context.sessionCache.reportSettingsPath + "/" + context.sessionCache.interactiveReportsPath + "/" + "index.html"));
			interactiveReportsLink = link.build();
			selector.configure(screenStrings.getValue(INTERACTIVE_REPORTS_DATA_INDEX));
			interactiveReportsText = selector.buildLabelHtml();
			links.put(interactiveReportsLink, interactiveReportsText);
		}

		//Protocol Monitor
		if(cfsCfgMaster.licenseFeatures.isProtocolMonitorOnly()){
			link.set("Protocol Monitor", context.sessionCache.toLinkPath("/" + context.sessionCache.advancedSettingsPath + "/" +context.sessionCache.reportSettingsPath + "/" + "protocolmonitor" + "/" + "index.html"));
			protocolMonitorLink = link.build();
			selector.configure("Specify Protocol Monitor settings.");
			protocolMonitorText = selector.buildLabelHtml();
			links.put(protocolMonitorLink, protocolMonitorText);
		}
	}

	/**
	 * Builds the html data
	 */
	@Override
	public String getContent(){
		// addLinks runs on every call, so the entries reflect the current license flag and session
		// paths before rows are written. The map is an instance field and is not cleared, so keys
		// from an earlier call on the same instance remain in it.
		final String methodName = "build";
		
		//add the entries to the table
		addLinks();
		
		//initialize the page
		super.page.set(context.getProductName(), context.getProductType());			
		// Records this class, its tag and the method name "build" as the builder of the page.
		super.page.builtBySet(this.getClass(), CLASS_TAG, methodName);
		
		// The heading is the TITLE_INDEX row. The remaining arguments come from the session cache
		// and the logged-in user's account type, so a session with a user must exist here.
		body.set(screenStrings.getValue(TITLE_INDEX), "title1", context.sessionCache.toLinkPath(context.sessionCache.advancedSettingsPath), body.bgImage, context.sessionCache.toAccountTypePath(context.threadData.getSession().getUser().accountTypeGet()));
		
		//Add java scripts:
		addMasterScript();
		
		// The heading is the General Links row; rows are added under it in the map's sorted order.
		section.set(screenStrings.getValue(GENERAL_LINKS_INDEX));
		
		for(Map.Entry<String, String> entry : links.entrySet()) {
			section.add(entry.getKey(), entry.getValue());
		}		
			
		// The section is closed with a spacer and built into the body, and the body is then built
		// into the page, innermost first.
		section.addSpacer();
		body.add(section.build());
		page.add(body.build(context));
		
		return(page.build());
	}
	
	/**
	 * Determine if this object is enabled for the session based on login
	 * information.
	 * @return true if enabled, false if not
	 */
	@Override
	public boolean isEnabled() {
		// Only administrators get this page. Unlike the interactive reports page, the license flag
		// is not checked here; addLinks varies the entries by that flag instead.
		WebApplication context = this.context;
		return context.threadData.getSession().getUser().isAdmin();
	}
}
