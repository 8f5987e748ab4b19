/*
 * Builds the HTML page for adding a group or ID in the browser's group-and-ID manager and gates it
 * to administrators. The constructor stores the application context, fills the shared label table
 * once, and creates the reusable widget objects. buildPage first calls buildScriptAndFields, which
 * renders each input and pulldown into a string field, then places those strings into form
 * sections. Which rows appear depends on the license's protocol-filter and content-filter flags.
 * The same flags control which elements the embedded JavaScript touches, so the script and the
 * rendered fields stay in step.
 */
package wc.browser.common;

import java.util.Iterator;

import unnamed.BrowseButton;
import unnamed.BrowserCgiData;
import unnamed.BrowserGaiMaster;
import unnamed.BrowserSession;
import unnamed.ErrorPopup;
import unnamed.CloseButton;
import unnamed.GaiFields;
import unnamed.LabelComponent;
import unnamed.PolicyRegistry;
import unnamed.PropertyTable;
import unnamed.SubmitCloseWindowButton;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.cf.server.cfsCfgMaster;
import wc.utils.gai.gaiFieldData;
import wc.utils.logging.logging;
import wc.utils.policy.policyData;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

public class browserGaiAdd
	extends BrowserGaiMaster
{
// STATIC DATA:
public static PropertyTable labels = null;
/**
 * Passed to page.builtBySet and to the end-of-build log entry to identify this page.
 */
private static final String pageName = "browserGaiAdd";
/**
 * Row indexes into the shared label table, each paired with a default text and a property key in
 * initLabels.
 */
private static final int titleLabelIndex = 0;
private static final int sectionLabelIndex = 1;
private static final int nameLabelIndex = 2;
private static final int fullNameLabelIndex = 3;
private static final int typeLabelIndex = 4;
private static final int emailLabelIndex = 5;
private static final int saveDirLabelIndex = 6;
private static final int policiesLabelIndex = 7;
private static final int protocolLabelIndex = 8;
private static final int contentLabelIndex = 9;
private static final int filterLabelIndex = 10;
private static final int abuseThresholdLabelIndex = 11;
private static final int displayCategoriesLabelIndex = 12;
private static final int maximumIdsLabelIndex = 13;
/**
 * One past the last index, so the table holds 14 labels (13 + 1); a new label needs an index below
 * this and an update to this line.
 */
private static final int labelCount = maximumIdsLabelIndex + 1;
// DYNAMIC (PRIVATE) DATA:
private StringBuffer scriptBuffer = null ;
/**
 * Each field below holds rendered HTML built in buildScriptAndFields and consumed by buildPage;
 * all are rebuilt on every buildPage call.
 */
private String nameEntryHtml = null ;
private String fullNameEntryHtml = null ;
private String typeSelectHtml = null ;
private String emailEntryHtml = null ;
private String saveDirEntryHtml = null ;
private String protocolSelectHtml = null ;
private String contentSelectHtml = null ;
private String categoriesSelectHtml = null ;
private String thresholdSelectHtml = null ;
private String displayCategoriesHtml = null ;
private String maximumIdsHtml = null ;
// CONSTRUCTORS:
/** Construct default.
	Use the other constructor with the wc application as an arg.
*/	
public	browserGaiAdd()
	{
	}
/** Construct with wc web server application.
	Instantiate all pertinent resources to whatever degree
	possible.
*/	
public	browserGaiAdd(WebApplication xWc)
	{
	// Must be set before anything else, because initComponents and the later builders read the
	// configuration, parser and session through this context.
	context = xWc;
	// labels is static, so it is filled only by the first instance built with an application;
	// later instances reuse the same table.
	if( labels == null )
		{
		labels = new PropertyTable();
		// Called before initLabels, which sizes the table from the inherited endPosition.
		applyPosition( labels, labelCount, titleLabelIndex );
		initLabels();
		}
	// Runs on every construction, so each instance gets its own widget objects even though the
	// labels are shared.
	initComponents();
	}
/** Perform static initializations related to labels. */
private void	initLabels()
	{
	// Names the properties source used by fillFromProperties to override the defaults below.
	labels.setPropertiesPath("webServerBrowserScreens");
	labels.allocateRows(endPosition);
	// Each row gets an English default plus a property key; the key's text replaces the default
	// when the properties supply one.
	labels.setDefault(titleLabelIndex, 
			"Advanced Settings - Groups and IDs - Edit - Add");
	labels.setKey(titleLabelIndex,
			"advancedsettings.gai.edit.add.title");
	labels.setDefault(sectionLabelIndex, 
			"Add Group or ID");
	labels.setKey(sectionLabelIndex,
			"advancedsettings.gai.edit.add.section.title");
	labels.setDefault(nameLabelIndex, "Group or ID Name:");
	labels.setKey(nameLabelIndex,
			"advancedsettings.gai.edit.add.name");
	labels.setDefault(fullNameLabelIndex, "Full Name:");
	labels.setKey(fullNameLabelIndex,
			"advancedsettings.gai.edit.add.fullname");
	labels.setDefault(typeLabelIndex, "Type:");
	labels.setKey(typeLabelIndex,
			"advancedsettings.gai.edit.add.type");
	labels.setDefault(emailLabelIndex, "Email Address(es):");
	labels.setKey(emailLabelIndex,
			"advancedsettings.gai.edit.add.emailaddresses");
	labels.setDefault(saveDirLabelIndex, "Save Directory:");
	labels.setKey(saveDirLabelIndex,
			"advancedsettings.gai.edit.add.savedirectory");
	labels.setDefault(policiesLabelIndex, "Set Policies");
	labels.setKey(policiesLabelIndex,
			"advancedsettings.filtersettings.filter.blockcategories.policyreport.title");
	labels.setDefault(protocolLabelIndex, "Block Protocols:");
	labels.setKey(protocolLabelIndex,
			"advancedsettings.filtersettings.filter.blockcategories.policy.select.blockprotocol.label");
	labels.setDefault(contentLabelIndex, "Block Web Content:");
	labels.setKey(contentLabelIndex,
			"advancedsettings.filtersettings.filter.blockcategories.policy.select.blockcontent.label");
	labels.setDefault(filterLabelIndex, "Filter:");
	labels.setKey(filterLabelIndex,
			"advancedsettings.filtersettings.filter.blockcategories.policy.select.blockcategories.label");
	labels.setDefault(abuseThresholdLabelIndex, "Abuse Threshold:");
	labels.setKey(abuseThresholdLabelIndex,
			"advancedsettings.filtersettings.filter.blockcategories.policy.select.abusethreshold.label");
	labels.setDefault(displayCategoriesLabelIndex, "Display Categories:");
	labels.setKey(displayCategoriesLabelIndex,
			"advancedsettings.filtersettings.filter.blockcategories.policy.select.displaycategories.label");
	labels.setDefault(maximumIdsLabelIndex, "Maximum IDs:");
	labels.setKey(maximumIdsLabelIndex,
			"advancedsettings.filtersettings.filter.blockcategories.policy.select.maximumids.label");
	// Must come after all defaults and keys are registered, because only registered rows can be
	// filled.
	labels.fillFromProperties();
	}
/** Perform post-construction initializations.
	This is sort of a post constructor for this page.
*/	
private void	initComponents()
	{
	// Each widget is created once per instance and reconfigured with set calls on every build, so
	// the same object serves several fields in turn.
	page = new wfwPage();
	view = new ErrorPopup();
	form = new wfwForm();
	section = new wfwSection();
	calendarRenderer = new LabelComponent();
	radio = new wfwRadio();
	textEntry = new wfwTextEntry();
	pulldown = new wfwPulldown();
	hidden = new wfwHidden();
	fieldGroup = new CloseButton();
	tableRow = new SubmitCloseWindowButton();
	linkBuilder = new BrowseButton();
	}
/** Build.
*/
private void	buildScriptAndFields()
	{
	// A new buffer on each call keeps repeated buildPage calls from appending a second copy of the
	// script.
	scriptBuffer = new StringBuffer();
	scriptBuffer.append
		("\n<SCRIPT LANGUAGE=\"JavaScript\" TYPE='text/javascript'>");
	// The generated updateFullname toggles fields when the type radio changes. When the first type
	// button is unchecked, it clears and enables the full name. Otherwise it fills the full name
	// with the groups notice and disables it.
	scriptBuffer.append("\nfunction updateFullname( )");
	scriptBuffer.append("\n{");
	scriptBuffer.append("\n\tvar Obj=document.Form1.");
	scriptBuffer.append(context.cgiParser.getFullNameParam());
	scriptBuffer.append(";");
	// Obj1 and Obj2 are declared only when protocol filtering is off, matching buildPage, which
	// renders the email and save-directory rows only in that case.
	if( !context.config.licenseFeatures.isProtocolFilterEnabled() )
		{
		scriptBuffer.append("\n\tvar Obj1=document.Form1.");
		scriptBuffer.append(context.cgiParser.getEmailParam());
		scriptBuffer.append(";");
		scriptBuffer.append("\n\tvar Obj2=document.Form1.");
		scriptBuffer.append(context.cgiParser.getSaveDirParam());
		scriptBuffer.append(";");
		}
	scriptBuffer.append("\n\tvar undefined;");
	scriptBuffer.append("\n\tif( Obj != undefined )");
	scriptBuffer.append("\n\t{");
	scriptBuffer.append("\n\t\tif( !document.Form1.");
	scriptBuffer.append(context.cgiParser.getTypeParam());
	scriptBuffer.append("[0].checked )");
	scriptBuffer.append("\n\t\t{");
	scriptBuffer.append("\n\t\t\tObj.value = \"\";");
	scriptBuffer.append("\n\t\t\tObj.disabled=false;");
	// With protocol filtering off, choosing the non-first type also disables the email, save
	// directory, first Submit element and maximum-IDs pulldown and writes notice text into the two
	// entries; the else branch re-enables them.
	if( !context.config.licenseFeatures.isProtocolFilterEnabled() )
		{
		scriptBuffer.append(
				"\n\t\t\tObj1.value=\"No email address allowed for IDs\";");
		scriptBuffer.append("\n\t\t\tObj1.disabled=true;");
		scriptBuffer.append(
				"\n\t\t\tObj2.value=\"No save directory allowed for IDs\";");
		scriptBuffer.append("\n\t\t\tObj2.disabled=true;");
		scriptBuffer.append("\n\t\t\tdocument.Form1.");
		scriptBuffer.append("Submit");
		scriptBuffer.append("[0].disabled=true;");
		scriptBuffer.append("\n\t\t\tdocument.Form1.");
		scriptBuffer.append(context.cgiParser.getMaximumIdsParam());
		scriptBuffer.append(".disabled=true;");
		}
	scriptBuffer.append("\n\t\t}");
	scriptBuffer.append("\n\t\telse");
	scriptBuffer.append("\n\t\t{");
	scriptBuffer.append(
			"\n\t\t\tObj.value = \"No Full Name allowed for Groups\";");
	scriptBuffer.append("\n\t\t\tObj.disabled=true;");
	if( !context.config.licenseFeatures.isProtocolFilterEnabled() )
		{
		scriptBuffer.append("\n\t\t\tObj1.value = \"\";");
		scriptBuffer.append("\n\t\t\tObj1.disabled=false;");
		scriptBuffer.append("\n\t\t\tObj2.value = \"\";");
		scriptBuffer.append("\n\t\t\tObj2.disabled=false;");
		scriptBuffer.append("\n\t\t\tdocument.Form1.");
		scriptBuffer.append("Submit");
		scriptBuffer.append("[0].disabled=false;");
		scriptBuffer.append("\n\t\t\tdocument.Form1.");
		scriptBuffer.append(context.cgiParser.getMaximumIdsParam());
		scriptBuffer.append(".disabled=false;");
		}
	scriptBuffer.append("\n\t\t}");
	scriptBuffer.append("\n\t}");
	scriptBuffer.append("\n}");
	// resetForm restores the form defaults and then re-runs updateFullname so the enabled and
	// disabled state matches the restored radio choice.
	scriptBuffer.append("\nfunction resetForm( )");
	scriptBuffer.append("\n{");
	scriptBuffer.append("\n\tdocument.Form1.reset();");
	scriptBuffer.append("\n\tupdateFullname();");
	scriptBuffer.append("\n}");
	scriptBuffer.append("\n</SCRIPT>\n");
	textEntry.set(context.cgiParser.getNameParam(), "40", "form1", "");
	nameEntryHtml = textEntry.build(context.getState());
	// The initial text matches the script's groups notice, consistent with Group being the radio's
	// default selection.
	textEntry.set(context.cgiParser.getFullNameParam(), "40", "form1",
			"No Full Name allowed for Groups");
	fullNameEntryHtml = textEntry.build(2);
	// Falls back to "-" when GaiFields has no emailAddress field; otherwise the field's own
	// default fills the entry.
	gaiFieldData field = GaiFields.getInstance().getField("emailAddress");
	String defaultToUse = "-";
	if( field != null )
		defaultToUse = field.fieldDefaultGet();
	textEntry.set(context.cgiParser.getEmailParam(), "40", "form1", 
			defaultToUse);
	emailEntryHtml = textEntry.build(context.getState());
	field = GaiFields.getInstance().getField("saveDirectory");
	defaultToUse = "-";
	if( field != null )
		defaultToUse = field.fieldDefaultGet();
	linkBuilder.configureBrowse();
	textEntry.set(context.cgiParser.getSaveDirParam(), "40", "form1",
			defaultToUse);
	// The save-directory cell combines the text entry with the browse control configured just
	// above.
	saveDirEntryHtml =
			textEntry.build(context.getState()) +
			linkBuilder.build(context.getState());
	radio.set(context.cgiParser.getTypeParam(), "form1");
	radio.add("Group", "Group");
	radio.add("ID", "ID");
	// Hooks the generated script so switching the type updates the dependent fields at once.
	radio.onChangeSet("updateFullname();");
	radio.defaultSelectionSet("Group");
	typeSelectHtml = radio.build(context.getState());
	// Each pulldown below is set to a new parameter, filled from one policy category in the
	// registry's iteration order, given "Default" as the preselection and rendered to a string
	// before the widget is reused.
	if( context.config.licenseFeatures.isProtocolFilterEnabled() )
		{
		pulldown.set(context.cgiParser.getProtocolParam(), "form1");
		Iterator policies =
				PolicyRegistry.getInstance().getPolicies("BLOCK_PROTOCOL");
		while( policies.hasNext() )
			{
			policyData policy = (policyData)policies.next();
			// The policy uid is passed as both arguments, so the submitted value and the shown
			// entry come from the same uid.
			pulldown.add(policy.uidGet(), policy.uidGet());
			}
		pulldown.defaultSelectionSet("Default");
		protocolSelectHtml = pulldown.build(context.getState());
		}
	// One content-filter license flag enables both the BLOCK_CONTENT pulldown and the BLOCK
	// categories pulldown.
	if( context.config.licenseFeatures.isContentFilterEnabled() )
		{
		pulldown.set(context.cgiParser.getContentParam(), "form1");
		Iterator policies =
				PolicyRegistry.getInstance().
						getPolicies("BLOCK_CONTENT");
		while( policies.hasNext() )
			{
			policyData policy = (policyData)policies.next();
			pulldown.add(policy.uidGet(), policy.uidGet());
			}
		pulldown.defaultSelectionSet("Default");
		contentSelectHtml = pulldown.build(context.getState());
		pulldown.set(context.cgiParser.getCategoriesParam(), "form1");
		policies =
				PolicyRegistry.getInstance().getPolicies("BLOCK");
		while( policies.hasNext() )
			{
			policyData policy = (policyData)policies.next();
			pulldown.add(policy.uidGet(), policy.uidGet());
			}
		pulldown.defaultSelectionSet("Default");
		categoriesSelectHtml = pulldown.build(context.getState());
		}
	// Threshold, display-category and maximum-ID pulldowns are always rendered here, but buildPage
	// shows them only when protocol filtering is off.
	pulldown.set(context.cgiParser.getThresholdParam(), "form1");
	Iterator policies =
			PolicyRegistry.getInstance().getPolicies("THRESHOLD");
	while( policies.hasNext() )
		{
		policyData policy = (policyData)policies.next();
		pulldown.add(policy.uidGet(), policy.uidGet());
		}
	pulldown.defaultSelectionSet("Default");
	thresholdSelectHtml = pulldown.build(context.getState());
	pulldown.set(context.cgiParser.getDisplayCategoriesParam(), "form1");
	policies =
			PolicyRegistry.getInstance().getPolicies("DISPLAY_CATEGORIES");
	while( policies.hasNext() )
		{
		policyData policy = (policyData)policies.next();
		pulldown.add(policy.uidGet(), policy.uidGet());
		}
	pulldown.defaultSelectionSet("Default");
	displayCategoriesHtml = pulldown.build(context.getState());
	pulldown.set(context.cgiParser.getMaximumIdsParam(), "form1");
	policies =
			PolicyRegistry.getInstance().getPolicies("MAX_IDS");
	while( policies.hasNext() )
		{
		policyData policy = (policyData)policies.next();
		pulldown.add(policy.uidGet(), policy.uidGet());
		}
	pulldown.defaultSelectionSet("Default");
	maximumIdsHtml = pulldown.build(0);

	}
/** Build.
*/
public String	buildPage(boolean newEntry, int groupIndex, int idIndex,
					String xValue)
	{
	String methodName = "build";
	// Must run first, because the sections below read the HTML strings it fills and the page needs
	// its script.
	buildScriptAndFields();
	page.set(context.getProductName(), context.getProductType());
	page.builtBySet(getClass(), pageName, methodName);
	page.add(scriptBuffer.toString());
	view.set(labels.getValue(titleLabelIndex), "title1", 
			WebMenuBuilder.toLinkPath(
				WebMenuBuilder.getMenuHtml(
				WebMenuBuilder.MENU_ADVANCED_SETTINGS)),
			wfwBody.bgImage, "");
	// The title link closes the parent window instead of navigating, since this page runs as a
	// popup.
	view.xLink = "javascript:window.parent.close();";
	view.xAltHelp = "Close Window";
	addMasterScriptToPage();

	form.set("Form1", form.actionNone, "POST", form.actionNone, "NONE");
	// Three hidden fields are posted with the form; the third carries the caller's xValue
	// unchanged.
	hidden.set(context.cgiParser.getParameterKey(
		BrowserCgiData.ROW_L1), "COMMON");
	form.add(hidden.build());
	hidden.set(context.cgiParser.getParameterKey(
		BrowserCgiData.ROW_L2), "GAIMANAGER");
	form.add(hidden.build());
	hidden.set(context.cgiParser.getParameterKey(
		BrowserCgiData.ROW_L3), xValue);
	form.add(hidden.build());
	// Called before the selection section is built, with the same newEntry and idIndex passed to
	// buildSelectGroupsAndIDs.
	buildOnchangeFunction(newEntry, idIndex, "");
	section.set("Select Groups and IDs");
	section.add("TOP", "1", "", "TOP", "99",
			buildSelectGroupsAndIDs(newEntry, groupIndex, idIndex,
				context.threadData.getSession().
						getValueOrDefault(
							WebMenuBuilder.ungroupedIdsKey)));
	form.add(section.build());
	section.set(labels.getValue(sectionLabelIndex));
	section.add(labels.getValue(typeLabelIndex),
				typeSelectHtml);
	section.add(labels.getValue(nameLabelIndex),
			nameEntryHtml);
	section.add(labels.getValue(fullNameLabelIndex),
			fullNameEntryHtml);
	form.add(section.build());
	section.set(labels.getValue(policiesLabelIndex));
	// Example: with content filtering on and protocol filtering off, this section gets email, save
	// directory, two spacers, filter, content, abuse threshold, display categories and maximum
	// IDs, and no protocol row.
	if( !context.config.licenseFeatures.isProtocolFilterEnabled() )
		{
		section.add(labels.getValue(emailLabelIndex),
			emailEntryHtml);
		section.add(labels.getValue(saveDirLabelIndex),
			saveDirEntryHtml);
		section.addSpacer();
		section.addSpacer();
		}
	if( context.config.licenseFeatures.isContentFilterEnabled() )
		{
		section.add(labels.getValue(filterLabelIndex),
				categoriesSelectHtml);
		section.add(labels.getValue(contentLabelIndex),
				contentSelectHtml);
		}
	if( context.config.licenseFeatures.isProtocolFilterEnabled() )
		section.add(labels.getValue(protocolLabelIndex), 
				protocolSelectHtml);
	if( !context.config.licenseFeatures.isProtocolFilterEnabled() )
		{
		section.add(labels.getValue(abuseThresholdLabelIndex),
				thresholdSelectHtml);
		section.add(labels.getValue(displayCategoriesLabelIndex),
				displayCategoriesHtml);
		section.add(labels.getValue(maximumIdsLabelIndex),
				maximumIdsHtml);
		}
	form.add(section.build());
	// The close button is configured with the popup-on-popup onclick handler before it is
	// rendered.
	tableRow.configureClose(tableRow.onclickPopupOnPopupGet());
	form.add(tableRow.build(context.getState()));
	form.add(form.breakGet());
	form.add(form.breakGet());
	view.add(form.build());
	page.add(view.build());
	// The end marker is written only when the logger reports it is ready.
	if( logging.getInstance().pminReady() )
		logging.getInstance().pmin(pageName, methodName, "END.");
	return page.build();
	}
/**
 * Only administrators may reach this page. A user without admin rights, or any other case where
 * isAdmin returns false, leaves rc false.
 */
@Override
public boolean	isEnabled
	()
	{
	boolean rc = false;
	BrowserSession session = context.threadData.getSession();
	if( session.getCurrentUser().isAdmin() )
		rc = true;
	return rc;
	}
}
