/*
 * Builds the hidden data frame of a protocol edit form. Once loaded, its script fills seven
 * elements of the sibling "display" frame with text entry markup: name, section, rules, ports,
 * signatures, sequences and programs. getContent calls loadProtocolData to resolve the protocol
 * from the request query. Then, for each element, it sets the one shared textEntry widget to a
 * field name, width and value, builds it, and writes the escaped markup into a JavaScript literal.
 * Rules, ports, signatures, sequences and programs each come from a single GUI string on
 * apProtocolData. A missing element makes the script wait 250 ms and reload the frame, so the copy
 * repeats until the display frame is ready.
 */
package wc.browser.advancedSettings.filterSettings;

import unnamed.ProtocolManager;
import unnamed.PropertyTable;
import unnamed.BrowserPage;
import unnamed.StringUtil;
import unnamed.DivUpdateBody;
import unnamed.WebApplication;

import wc.utils.ap.apProtocolData;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwTextArea;
import wc.utils.wfw.wfwTextEntry;

public class browserEditProtocolsHiddenOld extends BrowserPage
{
	private static final String PAGE_NAME = "browserEditProtocolsHidden";
	/**
	 * OPTION_NONE indexes the single screen entry registered in registerScreens; OPTION_SET is
	 * passed only to applyPosition.
	 */
	private static final int OPTION_NONE = 0;
	private static final int OPTION_SET = 1;
	
	private String sessionKey = null;
	private String lastUrl = null;
	
	/**
	 * Reassigned by every getContent call; null means no selection or no match, and all seven
	 * fields then render empty.
	 */
	private apProtocolData protocolData = null;
	
	/**
	 * Shared by every instance. The first constructor call that finds it null builds and fills it,
	 * and later calls skip that work.
	 */
	public static PropertyTable screenBuilder = null;
	
	public browserEditProtocolsHiddenOld() { super (); }
	
	public browserEditProtocolsHiddenOld ( WebApplication context )
	{
		this.context = context;
		
		if ( screenBuilder == null )
		{
			screenBuilder = new PropertyTable();
			// applyPosition runs before registerScreens, which passes the inherited endPosition to
			// setPropertiesPath.
			applyPosition(screenBuilder, OPTION_SET, OPTION_NONE);
			registerScreens();
		}
		
		initFields();
	}
	
	/**
	 * Registers two properties paths, then the default title and its lookup key for OPTION_NONE;
	 * fillFromProperties runs last, once both are in place.
	 */
	private void registerScreens()
	{
		screenBuilder.setPropertiesPath("webServerBrowserScreens");
		screenBuilder.setPropertiesPath(endPosition);
		screenBuilder.setDefault(OPTION_NONE ,  "Advanced Settings - Category Setup - Edit URLs");
		
		screenBuilder.setKey(OPTION_NONE , "advancedsettings.categorysetup.editurls.title");
		screenBuilder.fillFromProperties();		
	}
	
	private void initFields()
	{
		page = new wfwPage();
		textArea = new wfwTextArea();
		textEntry = new wfwTextEntry();
		
		header = new DivUpdateBody();
	}
	
	/**
	 * The query string, with CGI special characters replaced, is the protocol key. null, "EMPTY"
	 * and "-1" leave protocolData null. Any other key goes to ProtocolManager.findProtocol, whose
	 * null result getContent treats the same way.
	 */
	private void loadProtocolData()
	{
		final String methodName = "getData";
		
		// Get the data 
		String protocol = StringUtil.replaceCgiSpecialCharacters(unnamed.DateFormatter2.valueOrDefault("EMPTY", context.threadData.getRequest().getQuery()));
				
		if ( (protocol == null) || 
			 (protocol.equals("EMPTY")) ||
			 (protocol.equals ("-1")) )
		{
			protocolData = null;
		}
		else
		{
			protocolData = ProtocolManager.getInstance().findProtocol(protocol);
		}
	}
	
	@Override
	public String getContent()
	{
		final String methodName = "buildDefault";
		// Runs first, because all seven blocks below read protocolData.
		loadProtocolData();
		
		StringBuffer s = new StringBuffer();
		
		page.set(context.getProductName(), context.getProductType());
		page.builtBySet ( this.getClass(), PAGE_NAME, methodName );
				
		// Build the HTML page.
		s.append( page.buildHiddenFrameHeader() );
		s.append("\n");
				
		s.append("<SCRIPT LANGUAGE=\"JavaScript1.2\">");
		s.append("\n");
		// sleep defers update() by 250 ms, and update forces a reload of this frame. The reload
		// fires onLoad again, so a display frame that is still loading is retried until its
		// elements exist.
		s.append( "function sleep()\n" );
		s.append( "{\n" );
		s.append( "\tsetTimeout ( \"update()\", 250 );\n" );
		s.append( "}\n" );
	
		s.append( "function update()\n" );
		s.append( "{\n" );
		s.append( "\tlocation.reload(true);\n" );
		s.append( "}\n" );
		
		s.append( "function setProtocolData()\n" );
		s.append( "{\n" );
		
		// name
		s.append( "\tvar obj = " );
		s.append( "parent.display.document.getElementById ( " + 
			"\"" + "PROTOCOL_NAME" + "\"" + 
			" );" );
		// Each block follows one pattern: look up the element, assign the escaped markup to
		// innerHTML if it exists, and call sleep if not. The shared textEntry is reset with set()
		// before every build(), so each block's markup holds only its own field.
		s.append( "\n\tif ( obj )\n\t{\n\t\tobj.innerHTML = '" );
		
		if ( protocolData != null )
		{
			// The name field is 40 wide and the other six are 60; when protocolData is null the
			// same field is built with an empty value.
			textEntry.set( context.cgiParser.getProtocolNameField(), "40", "form1", protocolData.nameGet() );
			s.append(toScriptString(textEntry.build().replace("\n", "")));
		}
		else
		{
			textEntry.set( context.cgiParser.getProtocolNameField(), "40", "form1", "" );
			s.append(toScriptString(textEntry.build().replace("\n", "")));
		}
		
		s.append("';");
		s.append("\n\t}\n");
		s.append("else\n\t{\n\t\tsleep();\n\t}\n" );
		// end name building
		
		// section name
		s.append( "\tvar obj = " );
		s.append( "parent.display.document.getElementById ( " + 
			"\"" + "SECTION_NAME" + "\"" + 
			" );" );
		s.append( "\n\tif ( obj )\n\t{\n\t\tobj.innerHTML = '" );
			
		if ( protocolData != null )
		{
			textEntry.set( "sectionName", "60", "form1", protocolData.sectionGet() );
			s.append(toScriptString(textEntry.build().replace("\n", "")));
		}
		else
		{
			textEntry.set( "sectionName", "60", "form1", "" );
			s.append(toScriptString(textEntry.build().replace("\n", "")));
		}
		
		s.append("';");
		s.append("\n\t}\n");
		s.append("else\n\t{\n\t\tsleep();\n\t}\n" );
		// end section name building
		
		// rule building
		s.append( "\tvar obj = " );
		s.append( "parent.display.document.getElementById ( " + 
			"\"" + "RULES" + "\"" + 
			" );" );
		s.append( "\n\tif ( obj )\n\t{\n\t\tobj.innerHTML = '" );
		
		if ( protocolData != null )
		{
			// rulesGuiString supplies the whole rule list as one value, so a single text entry
			// holds every rule; ports, signatures, sequences and programs follow the same scheme
			// below.
			textEntry.set( "rules", "60", "form1", protocolData.rulesGuiString() );
			s.append(toScriptString(textEntry.build().replace("\n", "")));
		}
		else
		{
			textEntry.set( "rules", "60", "form1", "" );
			s.append(toScriptString(textEntry.build().replace("\n", "")));
		}
		
		s.append("';");
		
		s.append("\n\t}\n");
		s.append("else\n\t{\n\t\tsleep();\n\t}\n" );
		// end rule data


		// begin port setup
		s.append( "\tvar obj = " );
		s.append( "parent.display.document.getElementById ( " + 
			"\"" + "PORTS" + "\"" + 
			" );" );
		s.append( "\n\tif ( obj )\n\t{\n\t\tobj.innerHTML = '" );
		
		if ( protocolData != null )
		{
			textEntry.set( "ports", "60", "form1", protocolData.portsGuiString() );
			s.append(toScriptString(textEntry.build().replace("\n", "")));
		}
		else
		{
			textEntry.set( "ports", "60", "form1", "" );
			s.append(toScriptString(textEntry.build().replace("\n", "")));
		}

		s.append("';");
		
		s.append("\n\t}\n");
		s.append("else\n\t{\n\t\tsleep();\n\t}\n" );
		// end port setup	
				
		// signatures
		s.append( "\tvar obj = " );
		s.append( "parent.display.document.getElementById ( " + 
			"\"" + "SIGNATURES" + "\"" + 
			" );" );
		s.append( "\n\tif ( obj )\n\t{\n\t\tobj.innerHTML = '" );
		
		if ( protocolData != null )
		{
			textEntry.set( "signatures", "60", "form1", protocolData.signaturesGuiString() );
			s.append(toScriptString(textEntry.build().replace("\n", "")));
		}
		else
		{
			textEntry.set( "signatures", "60", "form1", "" );
			s.append(toScriptString(textEntry.build().replace("\n", "")));
		}

		s.append("';");
		
		s.append("\n\t}\n");
		s.append("else\n\t{\n\t\tsleep();\n\t}\n" );
		// end signature building
		
		// begin sequence building
		s.append( "\tvar obj = " );
		s.append( "parent.display.document.getElementById ( " + 
			"\"" + "SEQUENCES" + "\"" + 
			" );" );
		s.append( "\n\tif ( obj )\n\t{\n\t\tobj.innerHTML = '" );
		
		if ( protocolData != null )
		{
			textEntry.set( "sequences", "60", "form1", protocolData.sequencesGuiString() );
			s.append(toScriptString(textEntry.build().replace("\n", "")));
		}
		else
		{
			textEntry.set( "sequences", "60", "form1", "" );
			s.append(toScriptString(textEntry.build().replace("\n", "")));
		}

		s.append("';");
		
		s.append("\n\t}\n");
		s.append("else\n\t{\n\t\tsleep();\n\t}\n" );
		// end sequence building
									
		// begin program building
		s.append( "\tvar obj = " );
		s.append( "parent.display.document.getElementById ( " + 
			"\"" + "PROGRAMS" + "\"" + 
			" );" );
		s.append( "\n\tif ( obj )\n\t{\n\t\tobj.innerHTML = '" );
		
		if ( protocolData != null )
		{
			textEntry.set( "programs", "60", "form1", protocolData.programsGuiString() );
			s.append(toScriptString(textEntry.build().replace("\n", "")));
		}
		else
		{
			textEntry.set( "programs", "60", "form1", "" );
			s.append(toScriptString(textEntry.build().replace("\n", "")));
		}

		s.append("';");
		
		s.append("\n\t}\n");
		s.append("else\n\t{\n\t\tsleep();\n\t}\n" );
		// end program building
		
		s.append( "}\n" );
				
		s.append( "var DONE='true';\n" );
		s.append("</SCRIPT>");
		s.append("\n");
		
		s.append ( "<BODY BGCOLOR=white" );
		// The copy is started from onLoad, after the script above has been parsed.
		s.append ( " onLoad=\"setProtocolData();" );
		s.append ( "\">" );
		s.append ( "<CENTER><BR><BR><BR><BR><BR><BR>" );
		s.append ( "This is a hidden \"data\" frame." );
		s.append ( "</CENTER>" );
		
		s.append ( "</BODY>\n" );
		s.append ( "</HTML>\n" );
		
		return ( s.toString() );
	}
	
	/**
	 * Escapes a value for use inside a single-quoted JavaScript literal embedded in HTML.
	 * Backslashes and quotes are backslash-escaped, CR and LF become \r and \n, and '<', '>' and
	 * '&' become \x3C, \x3E and \x26. For example, C:\x & y becomes C:\\x \x26 y. null turns into
	 * the text "null".
	 */
	private static String toScriptString( String value )
	{
		String text = String.valueOf(value);
		StringBuilder b = new StringBuilder();
		for ( int i = 0; i < text.length(); i++ )
		{
			char c = text.charAt(i);
			switch ( c )
			{
				case '\\': b.append("\\\\"); break;
				case '\'': b.append("\\'"); break;
				case '"': b.append("\\\""); break;
				case '\n': b.append("\\n"); break;
				case '\r': b.append("\\r"); break;
				case '<': b.append("\\x3C"); break;
				case '>': b.append("\\x3E"); break;
				case '&': b.append("\\x26"); break;
				default:
					if ( c < 0x20 || c == 0x2028 || c == 0x2029 )
						b.append(String.format("\\u%04X", (int) c));
					else
						b.append(c);
			}
		}
		return b.toString();
	}
	
	@Override
	public boolean isEnabled()
	{
		// Only administrators can use this page.
		return ( context.threadData.getSession().getUser().isAdmin() );
	}
}
