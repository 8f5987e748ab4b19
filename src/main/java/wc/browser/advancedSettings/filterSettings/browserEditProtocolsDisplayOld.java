/*
 * Builds a display frame for protocol editing with the same layout as browserEditProtocolsDisplay,
 * except for the paths and the fields. It has seven single-line text fields: name, section, rules,
 * ports, signatures, sequences and programs. The pulldown's generated script points the parent's
 * hidden frame at hidden/old.html, and the form posts to editProtocols/old.html. getContent calls
 * loadFormData first to fill the field strings and script, then nests the section, hidden menu
 * fields and submit button into a form, the form into the body and the body into the page. Only
 * administrators are enabled.
 */
package wc.browser.advancedSettings.filterSettings;

import unnamed.ProtocolManager;
import unnamed.BrowserCgiData;
import unnamed.PropertyTable;
import unnamed.DateFormatter2;
import unnamed.BrowserPage;
import unnamed.SubmitButton;
import unnamed.StringUtil;
import unnamed.DeleteButton;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.ap.apProtocolData;
import wc.utils.list.listhackInterface;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextArea;
import wc.utils.wfw.wfwTextEntry;

public class browserEditProtocolsDisplayOld extends BrowserPage
{
	private static final String screenName	= "browserEditProtocolsDisplay";
	private String protocolPulldown			= null;			// protocol name pulldown
	/**
	 * Holds the generated pulldown script; it is replaced on each loadFormData call, so repeated
	 * page builds do not stack copies.
	 */
	private StringBuffer scriptBuffer		= null;
	/**
	 * HTML strings for the seven input rows, filled by loadFormData and read by getContent; each
	 * stays null until loadFormData runs.
	 */
	private String sectionNameField			= null;
	private String rulesField				= null;
	private String portsField				= null;
	private String signaturesField			= null;
	private String sequencesField			= null;
	private String programsField			= null;
	private String protocolNameField		= null;

	public static PropertyTable screenBuilder = null;


	/**
	 * Constructor, build a browserEditProtocols structure
	 */
	public browserEditProtocolsDisplayOld()
	{
		// empty
	}


	/**
	 * Constructor, build a browserEditProtocols structure
	 */
	public browserEditProtocolsDisplayOld( WebApplication mcContext )
	{
		// Only this constructor sets the context and the widgets; the no-argument constructor
		// leaves every one of them unset.
		super.context = mcContext;
		createComponents();
	}


	/**
	 * Create components
	 */
	private void createComponents()
	{
		// Each instance gets its own widget objects; elementBase is the submit button added last
		// to the form.
		super.page			= new wfwPage();
		super.body			= new wfwBody();
		super.form			= new wfwForm();
		super.section		= new wfwSection();
		super.textArea		= new wfwTextArea();
		super.textEntry		= new wfwTextEntry();
		super.elementBase	= new SubmitButton();
		super.hidden		= new wfwHidden();
		super.pulldown		= new wfwPulldown();
	}


	/**
	 * Load the form data
	 */
	private void loadFormData()
	{
		int state = super.context.getState();
		String getData = "getData";
		String requestPath = StringUtil.replaceCgiSpecialCharacters( super.context.threadData.getRequestData().getQuery() );
		DateFormatter2.parseInt( listhackInterface.getInstance().getFirstCustomIndex(), requestPath );

		StringBuilder mapPath = new StringBuilder();
		// The leading "/" makes this path absolute; the "?" appended next makes the chosen
		// pulldown value the whole query string.
		mapPath.append( "/" ).append( WebMenuBuilder.BASE_PATH ).append( "/" ).append( WebMenuBuilder.FILTER_PATH ).append( "/" ).append( "editprotocols" ).append( "/" );

		String hiddenBuildPath = mapPath.toString();

		// The hidden frame is pointed at hidden/old.html rather than hidden/index.html, with the
		// chosen value following the "?".
		String tempString = hiddenBuildPath + "hidden/old.html?";

		hiddenBuildPath = WebMenuBuilder.toLinkPath( tempString );

		scriptBuffer = new StringBuffer();

		// set up the javascript for the pulldown to determine which definition has been selected
		scriptBuffer.append( "\n<script language=\"Javascript1.2\">\n" );
		scriptBuffer.append( "function updateHiddenUrlLocation()\n" );
		scriptBuffer.append( "{\n" );
		// Reads the field named by getCategoryFieldName, the same name the pulldown gets below, so
		// the two must stay in step.
		scriptBuffer.append( "\tvar catIndex = document.forms[0]." ).append( super.context.cgiParser.getCategoryFieldName() ).append( ".value;\n" );
		// location.replace reloads the parent's frame named hidden without adding a history entry;
		// choosing "http" loads the old.html link followed by "http".
		scriptBuffer.append( "\tparent.hidden.location.replace(\"" ).append( hiddenBuildPath ).append( "\" + catIndex );\n" );
		scriptBuffer.append( "}\n" );
		scriptBuffer.append( "</script>\n" );

		// The change handler text must match the function name written into the script above.
		pulldown.set( super.context.cgiParser.getCategoryFieldName(), "form1", "updateHiddenUrlLocation();" );

		// "-1" marks the create-new entry, the id browserEditProtocols.initialize treats as a
		// protocol to add.
		pulldown.add( "-1", "Create a new protocol definition" );

		// Each stored protocol's name is both option value and label, so the name itself reaches
		// the hidden frame.
		for( apProtocolData theProtocol : ProtocolManager.getInstance().getProtocols() )
		{
			// add the name to the list
			pulldown.add( theProtocol.nameGet(), theProtocol.nameGet() );
		}

		// The default is picked by label text, matching the "-1" entry's label.
		pulldown.defaultSelectionSet( "Create a new protocol definition" );
		protocolPulldown = pulldown.build( state );

		// Protocol name field
		textEntry.set( super.context.cgiParser.getProtocolNameValue(), "40", "form1", "" );
		// The name field is 40 wide here against 30 in browserEditProtocolsDisplay; each field is
		// wrapped in a div with a fixed id so it can be found by id in the page.
		protocolNameField = "<div id=\"PROTOCOL_NAME\">" + textEntry.build() + "</div>";

		// Section name field
		textEntry.set( "sectionName", "60", "form1", "" );
		// The section field gets an empty fourth argument, where browserEditProtocolsDisplay
		// passes "Miscellaneous".
		sectionNameField = "<div id=\"SECTION_NAME\">" + textEntry.build() + "</div>";

		// Rules field
		textEntry.set( "rules", "60", "form1", "" );
		// Every field reuses the one textEntry widget, so each set is built at once into its
		// string before the next set overwrites it.
		rulesField = "<div id=\"RULES\">" + textEntry.build() + "</div>";

		// Ports field
		textEntry.set( "ports", "60", "form1", "" );
		portsField = "<div id=\"PORTS\">" + textEntry.build() + "</div>";

		// Signatures field
		textEntry.set( "signatures", "60", "form1", "" );
		signaturesField = "<div id=\"SIGNATURES\">" + textEntry.build() + "</div>";

		// Sequences field
		textEntry.set( "sequences", "60", "form1", "" );
		sequencesField = "<div id=\"SEQUENCES\">" + textEntry.build() + "</div>";

		// Programs field
		textEntry.set( "programs", "60", "form1", "" );
		programsField = "<div id=\"PROGRAMS\">" + textEntry.build() + "</div>";
	}


	/**
	 *   getContent - build the html for the web browser
	 */
	@Override
	public String getContent()
	{
		String tempString = "";
		int state = super.context.getState();
		String action = "build";

		// Must run first: it fills the field strings and scriptBuffer used below.
		this.loadFormData();

		// setup the page
		super.page.set( super.context.getProductName(), super.context.getProductType() );

		super.page.builtBySet( this.getClass(),
							   browserEditProtocolsDisplayOld.screenName,
							   action );

		// set the body
		super.body.set( "Advanced Settings - Filter Settings - Edit Protocols - OLD",
						"title1",
						WebMenuBuilder.toLinkPath( WebMenuBuilder.BASE_PATH ),
						wfwBody.bgImage,
						WebApplication.menuBuilder.getMenuHtml( super.context.threadData.getSession().getUser().accountTypeGet() ) );

		// add the javascript
		super.body.add( this.scriptBuffer );

		// add the master script to the body
		addMasterScript();

		// setup the form
		StringBuilder formBuilder = new StringBuilder();
		// Built as /BASE_PATH/FILTER_PATH/editProtocols/old.html before toLinkPath turns it into
		// the form's action.
		formBuilder.append( "/" ).append( WebMenuBuilder.BASE_PATH ).append( "/" ).append( WebMenuBuilder.FILTER_PATH ).append( "/" ).append( "editProtocols" ).append( "/" ).append( "old.html" );
		String buildPath = WebMenuBuilder.toLinkPath( formBuilder.toString() );

		super.form.set( "Form1",
						buildPath,
						"POST",
						"",
						"NONE" );

		// add the required hidden tags
		super.hidden.set( super.context.cgiParser.getParameterKey( BrowserCgiData.ROW_L1 ),
						  WebMenuBuilder.BASE_PATH );

		// form hidden field
		super.form.add( hidden.build() );

		// One hidden widget is reused; each set is built and added before the next set, so the
		// three menu-location fields ROW_L1 to ROW_L3 each keep their own value.
		super.hidden.set( super.context.cgiParser.getParameterKey( BrowserCgiData.ROW_L2 ),
		   				  WebMenuBuilder.MENU_ROOT_PATH );

		// form hidden field
		super.form.add( hidden.build() );

		super.hidden.set( super.context.cgiParser.getParameterKey( BrowserCgiData.ROW_L3 ),
		   				  WebMenuBuilder.MENU_ITEM_ID );

		// form hidden field
		super.form.add( hidden.build() );

		// setup the protocol section
		super.section.set( "Edit Protocols" );

		// protocol pulldown
		super.section.add( "Protocol:", protocolPulldown );

		DeleteButton deleteButton = new DeleteButton();

		// The delete and submit buttons both get script that sets the form's target to _parent, so
		// the response loads in the parent frame.
		String deleteScript = "javascript:document.forms[0].target='_parent';";

		deleteButton.configure( deleteScript );

		// protocol name with the delete button
		super.section.add( "TOP", "Name:", "TOP", ( protocolNameField + deleteButton.build() ) );

		// section name field
		super.section.add( "TOP", "Section:", "TOP", sectionNameField );

		// add the rules section
		super.section.add( "TOP", "Rules:", "TOP", rulesField );

		// ports field
		super.section.add( "TOP", "Ports:", "TOP", portsField );

		// signatures field
		super.section.add( "TOP", "Signatures:", "TOP", signaturesField );

		// sequences field
		super.section.add( "TOP", "Sequences:", "TOP", sequencesField );

		// programs field
		super.section.add( "TOP", "Programs:", "TOP", programsField );

		// Built only after all seven rows and the pulldown are added, so the section lands in the
		// form ahead of the submit button.
		super.form.add( super.section.build() );

		// add the submit buttons
		super.elementBase.configure( true, "javascript:document.forms[0].target='_parent';" );
		super.form.add( elementBase.build( state ) );
		super.body.add( super.form.build() );
		// The form goes into the body and the body into the page; page.build then yields the final
		// HTML.
		super.page.add( super.body.build( super.context ) );

		tempString = super.page.build();

		return( tempString );
	}


	/**
	 *   isEnabled - return true if the current user is an administrator
	 */
	@Override
	public boolean isEnabled()
	{
		// Admin-only, matching the frame page and browserEditProtocolsDisplay.
		return( super.context.threadData.getSession().getUser().isAdmin() );
	}
}
