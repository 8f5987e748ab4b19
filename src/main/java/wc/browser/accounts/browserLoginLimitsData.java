/*
 * Holds two login limits, one total and one per machine, and renders them as a framed text block
 * or as an XML fragment. Both limits default to -1. The String setters parse text with
 * DateFormatter2.parseInt, passing -1 as its first argument, and store the result through the int
 * setters.
 */
package wc.browser.accounts;

import unnamed.DateFormatter2;

public final class browserLoginLimitsData{

	private final static String CURRENT_CLASS_NAME = "browserLoginLimitsData";

	private int maxLogins;
	private int maxLoginsPerMachine;

	public browserLoginLimitsData(){
		// The no-argument constructor sets both limits to -1.
		this(-1, -1);
	}

	public browserLoginLimitsData( final	int				maxLogins,
											final	int				maxLoginsPerMachine ){
		this.maxLogins = maxLogins;
		this.maxLoginsPerMachine = maxLoginsPerMachine;
	}

	@Override
	public String toString(){
		// The text starts with a newline, and the two values sit between start and end marker
		// lines.
		StringBuffer buffer = new StringBuffer().append("\n");
		buffer.append(" Login Limits Start ############################################################\n");
		buffer.append("maxLogins: ").append(maxLogins).append("\n");
		buffer.append("maxLoginsPerMachine: ").append(maxLoginsPerMachine).append("\n");
		buffer.append(" Login Limits End   ############################################################");
		return buffer.toString();
	}
	
	public String toXml( String className ){
		StringBuffer buffer = new StringBuffer();
		
		// The opening element uses className as the attribute name and this class's fully
		// qualified name as its value.
		buffer.append("\t\t<class ").append(className).append("=\"").append(getClass().getName()).append("\">\n");
		
		buffer.append("\t\t\t").append("<set maxLogins=\"").append( this.maxLogins ).append("\" />\n");
		buffer.append("\t\t\t").append("<set maxLoginsPerMachine=\"").append( this.maxLoginsPerMachine ).append("\" />\n");

		buffer.append("\t\t</class>\n");
		
		return buffer.toString();
	}
	
	public int maxLoginsGet(){
		return this.maxLogins;
	}
	
	public int maxLoginsPerMachineGet(){
		return this.maxLoginsPerMachine;
	}
	
	public void maxLoginsSet( int value ){
		this.maxLogins = value;
	}
	
	public void maxLoginsPerMachineSet( int value ){
		this.maxLoginsPerMachine = value;
	}
	
	public void maxLoginsSet( String value ){
		// Passes -1 to parseInt, the same value the no-argument constructor uses for both limits.
		maxLoginsSet( DateFormatter2.parseInt( -1, value ) );
	}
	
	public void maxLoginsPerMachineSet( String value ){
		maxLoginsPerMachineSet( DateFormatter2.parseInt( -1, value ) );
	}
}
