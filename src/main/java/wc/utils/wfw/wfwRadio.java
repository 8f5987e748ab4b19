package wc.utils.wfw;

import java.util.Vector;

import wc.utils.utilProperties;

/**
 * Manages the building of the HTML code for a radio button group.
 *
 */
public class wfwRadio extends wfwComponent {
	private static final String CURRENT_CLASS_NAME = "wfwRadio";
	
	private Vector style = null;
	private Vector value = null;
	private Vector select = null;

	private StringBuffer onchange = null;

	private String defaultSelection = null;

	private boolean breakBetween = false;
    
	private static StringBuffer htmlRadio = null;
	private static StringBuffer htmlRadioChecked = null;

	/**
	 * Initializes the radio button group 
	 */ 
	public wfwRadio() {
		nameSet("");		
		// Passing null stores "", so defaultSelectionGet never returns null.
		defaultSelectionSet(null);
		breakBetweenReset();
		style = null;
		value = null;
		select = null;
		onchange = null;
		init();
		htmlSetup();
	}

	/**
	 * Initializes the radio button group 
	 * @param name value containing the name of the radio button group
	 */ 
	public void set(String name) {
		set(name,"form1");
	}

	/** 
	 * Initializes the radio button group with the given name and style
	 * @param name String containing the name of the radio button group
	 * @param style String containing the default style of the group
	 */
	public void set(String name, String style) {
		nameSet(name);
		styleSet(style);    
		this.style = new Vector();
		this.value = new Vector();
		this.select = new Vector();
	}


	/**
	 * Sets up the data in the static HTML components.  Retrieves HTML from the 
	 * properties file.   
	 * Synchronized to ensure that only one thread may access the static
	 * HTML portion of the method at one time.
	 */
	private void htmlSetup() {
		String methodName = "htmlSetup";
		synchronized(wfwRadio.class) {
			// Templates are static and filled once under the class lock; the first instance's
			// property file decides them for all instances.
			if (htmlRadio == null) {
				htmlRadio = new StringBuffer();
				String op = utilProperties.getPropValue(propFileGet(), "radio",
					"<INPUT TYPE=radio NAME=\"{0}\" VALUE=\"{1}\"{4}{5}{6}{3}>{2}");
				htmlRadio.append(op);
			}

			if (htmlRadioChecked == null) {
				htmlRadioChecked = new StringBuffer();
				// The leading space separates CHECKED from the preceding attribute when it is
				// placed at {3}.
				htmlRadioChecked.append(" ");		
				String op = utilProperties.getPropValue(propFileGet(), "radioChecked",
					"CHECKED");
				htmlRadioChecked.append(op);
			}

		}  //end: synchronized
	}

	/**
	 * Builds the radio group element static elements and applies read write 
	 * privilege
	 * @return String containing the HTML for the radio buttons
	 */
	public String build() {
		return build(0);
	}

	/**
	 * Builds the radio group element static elements and applies read write 
	 * privilege
	 * @param flag 1 marks the radio group read-only, 2 disables it
	 * @return String containing the HTML for the radio buttons
	 */
	public String build(int flag) {
		StringBuffer ret = new StringBuffer();
		if (htmlRadio != null) {		    
			// Slots 1 to 3 and 5 are overwritten per choice; 0, 4 and 6 are fixed for the whole
			// group.
			Object[] valueArray = new Object[7];
			valueArray[0] = nameGet();			/* Name */
			valueArray[4] = buildStyleCode();	  /* Style */
			valueArray[5] = "";
			if (onchange != null) {				  /* Onclick */
				// Placed at {6} as written by onChangeSet, including the surrounding spaces and
				// quotes.
				valueArray[6] = onchange;
			} else {
				valueArray[6] = "";		
			}

			// Requires set(...) first; the three vectors are null after the constructor.
			for(int i=0; i < value.size(); i++) {
				// A value equal to the break markup is a separator entry: it emits only the break,
				// with no radio input.
				if (!((String)value.elementAt(i)).equals(breakGet())) {
					valueArray[1] = htmlEscape((String)value.elementAt(i)); /* Value */
					// Each label span gets an ID of the group name plus the index, e.g. name "pay"
					// gives pay0, pay1 in order of add.
					Object[] valueArray2 = {" ID=\"" + nameGet() + i + "\" CLASS=" + (String)style.elementAt(i) };
					// Only the value is escaped; the label text is inserted into the span as
					// given.
					valueArray[2] = utilProperties.format(spanHeaderGet(), valueArray2) +
						(String)select.elementAt(i) + spanFooterGet();					
					Object[] valueArray3 = {};
					valueArray[3] = "";
					// Matching either label or value means several choices can be emitted CHECKED
					// if they share the default.
					if (defaultSelectionGet().equals((String)select.elementAt(i)) ||
						defaultSelectionGet().equals((String)value.elementAt(i))) { 	
						valueArray[3] = htmlRadioChecked.toString();
					}
					// Flag 1 adds readonly, 2 adds the disable code, anything else leaves {5}
					// empty.
					if (flag == 1) {
						valueArray[5] = " readonly=\"\""; 
					} else
					if (flag == 2) {
						valueArray[5] = disableCodeGet(); 
					} else valueArray[5] = "";

					ret.append(utilProperties.format(htmlRadio.toString(),valueArray));
					if (breakBetweenGet() == true) {
						ret.append(breakGet());
					}
					ret.append("\n");
				} else {
					ret.append(breakGet());
					ret.append("\n");
				}
			}
		}
		return ret.toString();
	}

	/** 
	 * Returns the default setting for the radio group
	 * @return String containing the default value
	 */
	private String defaultSelectionGet() {
		return defaultSelection;
	}

	/** 
	 * Sets the default selection for the radio group
	 * @param selection String containing the default selection (value)
	 */ 
	public void defaultSelectionSet(String selection) {
		if (selection == null) {
			defaultSelection = "";
		} else {
			defaultSelection = selection;
		}
	}

	/** 
	 * Determines if there should be a break between elements in the radio group
	 * @return boolean indicating true if break is required between elements and
	 * false otherwise
	 */
	private boolean breakBetweenGet() {
		return breakBetween;
	}

	/** 
	 * Indicates that there should be a break between elements in the radio group
	 */
	public void breakBetweenSet() {breakBetween = true;}

	/** 
	 * Reset the flag to no longer require a break between elements in the radio group
	 */
	public void breakBetweenReset() {breakBetween = false;}

	/** 
	 * Method to add a a radio choice to the radio group, requires the value/label 
	 * string pair
	 * @param val String containing the value of the radio choice
	 * @param sel String containing the label of the radio choice
	 */
	public void add(String val, String sel) { 
		// Uses the group style current at call time; a later styleSet does not change choices
		// already added.
		add(styleGet(), val, sel );
	}

	/** 
	 * Method to add a a radio choice to the radio group, requires the value/label 
	 * string pair
	 * @param style String containing the HTML element style
	 * @param val String containing the value of the radio choice
	 * @param sel String containing the label of the radio choice
	 */
	public void add(String style, String val, String sel) { 
	   // All three vectors grow together so build can read them by the same index.
	   this.style.addElement(style);
		value.addElement(val);
		select.addElement(sel);
	}

	/** 
	 * Adds a call back function to be executed on the OnChange event
	 * @param script String containing the JavaScript function to execute
	 */
	public void onChangeSet(String script) { 
		onchange = new StringBuffer(); 
		// Despite the method name the handler is written as an onClick attribute.
		onchange.append(" onClick=\""); 
		onchange.append(script);
		onchange.append("\" ");
	}

	/**
	 * Encodes a value for use as HTML attribute text.
	 */
	private static String htmlEscape(String s) {
		// A null value passes through as null and is formatted by the caller.
		if (s == null) return null;
		StringBuffer sb = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
