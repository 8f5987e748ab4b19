/*
 * Builds the hidden data frame of a protocol editor: a page whose script, once loaded, copies one
 * protocol's fields into elements of the sibling "display" frame. getContent first calls
 * loadProtocolData, which resolves the protocol named by the request query into protocolData. It
 * then writes one script block per element: name, TCP ports, UDP ports, signatures, section and
 * programs. Each block is filled from protocolData, or left blank when protocolData is null.
 * Names, port numbers and text signatures pass through toScriptString before they go into a
 * JavaScript string literal. When an element is not yet present in the display frame, the script
 * waits and reloads this frame, so the copy is retried.
 */
package wc.browser.advancedSettings.filterSettings;

import java.util.Iterator;

import unnamed.ProtocolManager;
import unnamed.NtlmCodec;
import unnamed.BrowserPage;
import unnamed.StringUtil;
import unnamed.DivUpdateBody;
import unnamed.WebApplication;

import wc.utils.ap.apPortData;
import wc.utils.ap.apProgramData;
import wc.utils.ap.apProtocolData;
import wc.utils.ap.apSignatureData;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwTextArea;
import wc.utils.wfw.wfwTextEntry;

public class browserEditProtocolsHidden extends BrowserPage
{
	private static final String PAGE_NAME = "browserEditProtocolsHidden";
	private String rawData = null;
	private String lastKey = null;
	/**
	 * Set again on every getContent call by loadProtocolData; null stands for "no protocol", and
	 * every block then writes an empty value.
	 */
	private apProtocolData protocolData = null;
	
	public browserEditProtocolsHidden() { super (); }
	
	public browserEditProtocolsHidden ( WebApplication context )
	{
		this.context = context;
		initComponents();
	}
	
	private void initComponents()
	{
		page = new wfwPage();
		textArea = new wfwTextArea();
		textEntry = new wfwTextEntry();
		header = new DivUpdateBody();
	}
	
	/**
	 * The request query string, after CGI special-character replacement, is the protocol key.
	 * null, "EMPTY" and "-1" all mean no selection. Any other key is looked up in the
	 * ProtocolManager singleton, and a lookup that yields null is handled by the same null checks
	 * in getContent.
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
			protocolData = ProtocolManager.getInstance().findProtocol(protocol);
	}
	
	@Override
	public String getContent()
	{
		final String methodName = "buildDefault";
		// Must run before any block below, since each one reads protocolData and would otherwise
		// see the value from an earlier call on this instance.
		loadProtocolData();
		
		StringBuffer s = new StringBuffer();
		
		page.set(context.getProductName(), context.getProductType());
		page.builtBySet ( this.getClass(), PAGE_NAME, methodName );
				
		// Build the HTML page.
		s.append( page.buildHiddenFrameHeader() );
		s.append("\n");
				
		s.append("<SCRIPT LANGUAGE=\"JavaScript1.2\">");
		s.append("\n");
		// sleep schedules update() 250 ms later, and update reloads this hidden frame with a fresh
		// request. The body's onLoad then calls setProtocolData again, so each block's else branch
		// keeps retrying until the display frame contains the element.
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
		
		s.append( "\tvar obj = " );
		s.append( "parent.display.document.getElementById ( " + 
			"\"" + "PROTOCOL_NAME" + "\"" + 
			" );" );
		// The name text entry's markup, with line breaks stripped and then escaped, becomes a
		// single-quoted literal assigned to innerHTML; the field is 30 wide, against 60 for the
		// section field.
		s.append( "\n\tif ( obj )\n\t{\n\t\tobj.innerHTML = '" );
		
		if ( protocolData != null )
		{
			textEntry.set( context.cgiParser.getProtocolNameField(), "30", "form1", protocolData.nameGet() );
		}
		else
		{
			textEntry.set( context.cgiParser.getProtocolNameField(), "30", "form1", "" );
		}
		
		s.append(toScriptString(textEntry.build().replace("\n", "")));
		s.append("';");
		s.append("\n\t}\n");
		s.append("else\n\t{\n\t\tsleep();\n\t}\n" );		

		// begin TCP set
		s.append( "\tvar obj = " );
		s.append( "parent.display.document.getElementById ( " + 
			"\"" + "TCP" + "\"" + 
			" );" );
		// The textarea is cleared and then gets one line per port: each port whose TCP flag is set
		// is appended, followed by a backslash-n, which is the JavaScript escape for a newline.
		// For TCP ports 80 and 443 the emitted statement is obj.value += '80\n443\n';
		s.append( "\n\tif ( obj )\n\t{\n\t\tobj.value = '';\n\t\tobj.value += '" );
		
		if ( protocolData != null )
		{
			Iterator it = protocolData.portsGet().iterator();
			
			while ( it.hasNext() )
			{
				apPortData data = (apPortData)it.next();
				
				if ( data.tcpGet() == true )
				{
					s.append(toScriptString(String.valueOf(data.portGet())));
					s.append("\\n");
				}
			}
		}
		
		s.append("';");
		s.append("\n\t}\n");
		s.append("else\n\t{\n\t\tsleep();\n\t}\n" );
		// end TCP set
		
		// begin UDP set
		s.append( "\tvar obj = " );
		s.append( "parent.display.document.getElementById ( " + 
			"\"" + "UDP" + "\"" + 
			" );" );
		// Same loop as the TCP block but filtered on the UDP flag, so a port flagged for both
		// protocols appears in both lists.
		s.append( "\n\tif ( obj )\n\t{\n\t\tobj.value = '';\n\t\tobj.value += '" );
		
		if ( protocolData != null )
		{
			Iterator it = protocolData.portsGet().iterator();
			
			while ( it.hasNext() )
			{
				apPortData data = (apPortData)it.next();
				
				if ( data.udpGet() == true )
				{
					s.append(toScriptString(String.valueOf(data.portGet())));
					s.append("\\n");
				}
			}
		}
		
		s.append("';");
		s.append("\n\t}\n");
		s.append("else\n\t{\n\t\tsleep();\n\t}\n" );
		// end UDP set
				
		// signatures
		s.append( "\tvar obj = " );
		s.append( "parent.display.document.getElementById ( " + 
			"\"" + "SIGNATURES" + "\"" + 
			" );" );
		s.append( "\n\tif ( obj )\n\t{\n\t\tobj.value = '';\n\t\tobj.value += '" );
		
		if ( protocolData != null )
		{
			Iterator it = protocolData.signaturesGet().iterator();
			while ( it.hasNext() )
			{
				apSignatureData data = (apSignatureData)it.next();
				
				// Each signature line is "offset,value"; hex signatures are "0x" and the digits of
				// NtlmCodec.toHexString, and the others are decoded with the platform default
				// charset and then escaped.
				s.append(data.offsetGet());
				s.append(",");
				
				if ( data.hexGet() )
				{
					s.append( "0x" + NtlmCodec.toHexString(data.signatureGet()) );
				}
				else
				{
					s.append (toScriptString(new String (data.signatureGet())));
				}
				
				s.append("\\n");
				
			}
		}

		s.append("';");		
		
		s.append("\n\t}\n");
		s.append("else\n\t{\n\t\tsleep();\n\t}\n" );
		// end signature building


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
									
		// begin program building
		s.append( "\tvar obj = " );
		s.append( "parent.display.document.getElementById ( " + 
			"\"" + "PROGRAMS" + "\"" + 
			" );" );
		// One program name per line, each one escaped, in the order that programsGet() iterates.
		s.append( "\n\tif ( obj )\n\t{\n\t\tobj.value = '';\n\t\tobj.value += '" );
		
		if ( protocolData != null )
		{
			Iterator it = protocolData.programsGet().iterator();
			while ( it.hasNext() )
			{
				apProgramData data = (apProgramData)it.next();
				s.append(toScriptString(data.nameGet()));
				s.append("\\n");
			}
		}

		s.append("';");
		
		s.append("\n\t}\n");
		s.append("else\n\t{\n\t\tsleep();\n\t}\n" );
		// end program building
		
		s.append( "}\n" );
				
		s.append( "var DONE='true';\n" );
		s.append("</SCRIPT>");
		s.append("\n");
		
		// setProtocolData runs from onLoad, so it starts only after this frame's script has been
		// parsed.
		s.append ( "<BODY BGCOLOR=white" );
		s.append ( " onLoad=\"setProtocolData();" );
		s.append ( "\">" );
		s.append ( "<CENTER><BR><BR><BR><BR><BR><BR>" );
		s.append ( "This is a hidden \"data\" frame." );
		s.append ( "</CENTER>" );
		
		s.append ( "</BODY>\n" );
		s.append ( "</HTML>\n" );
		
		return s.toString();
	}
	
	/**
	 * Escapes a value for a single-quoted JavaScript literal inside an HTML script block.
	 * Backslash and both quote kinds get backslash escapes, and CR and LF become \r and \n. '<',
	 * '>' and '&' become \x hex escapes, so markup such as a closing script tag never appears
	 * literally. For example, a'<b becomes a\'\x3Cb. A null value is written as the text "null"
	 * because of String.valueOf.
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
		// The page is enabled only when the session's user is an administrator.
		return ( context.threadData.getSession().getUser().isAdmin() );
	}
}
