/*
 * Builds the display frame of the protocol editor: a pulldown of stored protocol names plus a
 * create-new entry, and empty inputs for name, section, TCP and UDP ports, signatures and
 * programs. Choosing a pulldown entry runs a generated script that reloads the parent's frame
 * named hidden with the chosen value as its query string. getContent calls loadFormData first,
 * which fills the field strings and script, then nests section, hidden menu fields and submit
 * button into a form, the form into the body and the body into the page. The form posts to
 * editProtocols/index.html, and only administrators are enabled.
 */
package wc.browser.advancedSettings.filterSettings;

import unnamed.ProtocolManager;
import unnamed.BrowserCgiData;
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

public class browserEditProtocolsDisplay extends BrowserPage
{
	private static final String screenName	= "browserEditProtocolsDisplayAdv";
	private String protocolPulldown			= null;			// protocol name pulldown
	/**
	 * Ready-made HTML for each input row, filled by loadFormData and read by getContent; each
	 * stays null until loadFormData runs.
	 */
	private String sectionNameField			= null;
	private String unusedField				= null;
	/**
	 * Holds the updateHiddenUrlLocation script; it is replaced on each loadFormData call, so
	 * repeated getContent calls do not stack copies.
	 */
	private StringBuffer scriptBuffer		= null;
	private String tcpField					= null;
	private String udpField					= null;
	private String signaturesField			= null;
	private String programsField			= null;
	private String protocolNameField		= null;


	/**
	 * Constructor, build a browserEditProtocols structure
	 */
	public browserEditProtocolsDisplay()
	{
		// empty
	}


	/**
	 * Constructor, build a browserEditProtocols structure
	 */
	public browserEditProtocolsDisplay( WebApplication mcContext )
	{
		// Only this constructor sets the context and the widgets; the no-argument constructor
		// leaves all of them unset.
		super.context = mcContext;
		createComponents();
	}


	/**
	 * Create components
	 */
	private void createComponents()
	{
		// Each instance gets its own widget objects; elementBase is the submit button built at the
		// end of getContent.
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
		// The leading "/" makes this an absolute path, unlike the frame page's; the "?" appended
		// next makes the chosen pulldown value the whole query string.
		mapPath.append( "/" ).append( WebMenuBuilder.BASE_PATH ).append( "/" ).append( WebMenuBuilder.FILTER_PATH ).append( "/" ).append( "editprotocols" ).append( "/" );

		String hiddenBuildPath = mapPath.toString();

		String tempString = hiddenBuildPath + "hidden/index.html?";

		hiddenBuildPath = WebMenuBuilder.toLinkPath( tempString );

		scriptBuffer = new StringBuffer();

		// set up the javascript for the pulldown to determine which definition has been selected
		scriptBuffer.append( "\n<script language=\"Javascript1.2\">\n" );
		scriptBuffer.append( "function updateHiddenUrlLocation()\n" );
		scriptBuffer.append( "{\n" );
		// Reads the field named by getCategoryFieldName, the same name given to the pulldown
		// below, so the two must stay in step.
		scriptBuffer.append( "\tvar catIndex = document.forms[0]." ).append( super.context.cgiParser.getCategoryFieldName() ).append( ".value;\n" );
		// location.replace swaps the parent's frame named hidden without adding a history entry;
		// choosing "http" loads the hidden link followed by "http" after the "?".
		scriptBuffer.append( "\tparent.hidden.location.replace(\"" ).append( hiddenBuildPath ).append( "\" + catIndex );\n" );
		scriptBuffer.append( "}\n" );
		scriptBuffer.append( "</script>\n" );

		// The change handler text must match the function name written into the script above.
		pulldown.set( super.context.cgiParser.getCategoryFieldName(), "form1", "updateHiddenUrlLocation();" );

		// "-1" is the id browserEditProtocols.initialize treats as a new protocol to add.
		pulldown.add( "-1", "Create a new protocol definition" );

		// Each stored protocol's name serves as both option value and label, so the name itself is
		// what reaches the hidden frame.
		for( apProtocolData theProtocol : ProtocolManager.getInstance().getProtocols() )
		{
			// add the name to the list
			pulldown.add( theProtocol.nameGet(), theProtocol.nameGet() );
		}

		// The default is picked by label text, matching the "-1" entry's label.
		pulldown.defaultSelectionSet( "Create a new protocol definition" );
		protocolPulldown = pulldown.build( state );

		// Protocol name field
		textEntry.set( super.context.cgiParser.getProtocolNameValue(), "30", "form1", "" );
		// The one textEntry widget is reset and built per field; each field is wrapped in a div
		// with a fixed id so it can be found by id in the page.
		protocolNameField = "<div id=\"PROTOCOL_NAME\">" + textEntry.build() + "</div>";

		// Section name field
		textEntry.set( "sectionName", "60", "form1", "Miscellaneous" );
		sectionNameField = "<div id=\"SECTION_NAME\">" + textEntry.build() + "</div>";

		// These four inputs are raw textarea HTML rather than textArea widget output; their name
		// attributes match the parameters browserEditProtocols.initialize reads on save.
		tcpField = "<div><textarea id=\"TCP\" name=\"tcp\" rows=\"2\" cols=\"20\" class=\"form1\"></textarea></div>";
		udpField = "<div><textarea id=\"UDP\" name=\"udp\" rows=\"2\" cols=\"20\" class=\"form1\"></textarea></div>";
		signaturesField = "<div><textarea id=\"SIGNATURES\" name=\"signatures\" rows=\"2\" cols=\"40\" class=\"form1\"></textarea></div>";
		programsField = "<div><textarea id=\"PROGRAMS\" name=\"programs\" rows=\"2\" cols=\"40\" class=\"form1\"></textarea></div>";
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
							   browserEditProtocolsDisplay.screenName,
							   action );

		// set the body
		super.body.set( "Advanced Settings - Filter Settings - Edit Protocols",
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
		// Built as /BASE_PATH/FILTER_PATH/editProtocols/index.html before toLinkPath converts it
		// into the form's action.
		formBuilder.append( "/" ).append( WebMenuBuilder.BASE_PATH ).append( "/" ).append( WebMenuBuilder.FILTER_PATH ).append( "/" ).append( "editProtocols" ).append( "/" ).append( "index.html" );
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
		section.set( "Edit Protocols" );

		// protocol pulldown
		section.add( "Protocol:", protocolPulldown );

		DeleteButton deleteButton = new DeleteButton();

		// Both the delete and submit buttons get script that sets the form's target to _parent, so
		// the response loads in the parent frame rather than in this one.
		String deleteScript = "javascript:document.forms[0].target='_parent';";

		deleteButton.configure( deleteScript );

		// protocol name with the delete button
		section.add( "TOP", "Name:", "TOP", ( protocolNameField + deleteButton.build() ) );

		// add the section name
		section.add( "TOP", "Section Name:", "TOP", sectionNameField );

		// add the tcp section
		section.add( "TOP", "TCP Ports:", "TOP", tcpField );

		// add the udp section
		section.add( "TOP", "UDP Ports:", "TOP", udpField );

		// add the signatures section
		section.add( "TOP", "Signatures:", "TOP", signaturesField );

		// add the programs field
		section.add( "TOP", "Programs:", "TOP", programsField );

		// Built only after every row has been added, so the section lands in the form ahead of the
		// submit button.
		super.form.add( section.build() );

		// add the submit buttons
		elementBase.configure( true, "javascript:document.forms[0].target='_parent';" );
		super.form.add( elementBase.build( state ) );
		// The form goes into the body and the body into the page; page.build then yields the final
		// HTML.
		super.body.add( super.form.build() );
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
		// Admin-only, matching the frame page.
		return( super.context.threadData.getSession().getUser().isAdmin() );
	}
}
