package wc.utils.wfw;

import java.util.Vector;

import unnamed.DateFormatter2;

import wc.utils.utilProperties;

/**
 * Manages the creating of a drop-down (HTML Select) component.
 *
 */
public class wfwPulldown extends wfwComponent {
	private static final String CURRENT_CLASS_NAME = "wfwPulldown";

	private String defaultSelection = null;

	private Vector value = null;
	private Vector select = null;	

	private static StringBuffer htmlSelectHeader = null;
	private static StringBuffer htmlOptionHeader = null;
	private static StringBuffer htmlOptionSelected = null;
	private static StringBuffer htmlSelectFooter = null;
   private static StringBuffer htmlVisableRows = null;
	
   /**
    * Constructor
    */
	public wfwPulldown() {
		nameSet("");		
		defaultSelectionSet("");
		value = null;
		select = null;
		init();
		htmlSetup();
	}
	/**
	 * Initializes the pull-down with the given name and uses the default
	 * style for the pull-down ("form1").
	 * @param name String specifying the name of the pull-down (must be
	 * alphanumeric)
	 */ 
	public void set(String name) {
		set(name, "form1");
	}

	/**
	 * Initializes the pull-down with the given name, style and one visable
	 * row.
	 * @param name String specifying the name of the pull-down (must be
	 * alphanumeric)
	 * @param style String specifying the style to associate with the pull-down
	 */ 
	public void set(String name, String style) {
		nameSet(name);
		styleSet(style);
		compSizeSet("1");
		onclickSet("");
		value = new Vector();
		select = new Vector();
	}

	/**
	 * Initializes the pull-down with the given name, style, one visable
	 * row and an onclick script.
	 * @param name String specifying the name of the pull-down (must be
	 * alphanumeric)
	 * @param style String specifying the style to associate with the pull-down
	 * @param onclick String containing the script to run on click
	 */ 
	public void set(String name, String style, String onclick) {
		nameSet(name);
		styleSet(style);
		compSizeSet("1");
		onclickSet(onclick);
		value = new Vector();
		select = new Vector();
	} 

	public void set(String name, String style, int size) {
		nameSet(name);		
		styleSet(style);
		compSizeSet(DateFormatter2.intToString("1",size));
		onclickSet("");
		value = new Vector();
		select = new Vector();
		
	}

	/**
	 * Sets up the data in the static HTML components.  Retrieves HTML from
	 * the properties file.   
	 * Synchronized to ensure that only one thread may access the static
	 * HTML portion of the method at one time.
	 */
	private void htmlSetup() {
		String methodName = "htmlSetup";
		// Lock on the class because the templates are static and shared by all instances; the
		// first instance to build loads them and later ones reuse them.
		synchronized(wfwPulldown.class) {
			// Loaded once per JVM; later changes to the properties file are not picked up for this
			// key.
			if (htmlSelectHeader == null) {
				htmlSelectHeader = new StringBuffer();
				String op = utilProperties.getPropValue(propFileGet(), "pulldownHeader",
					"<SCRIPT LANGUAGE=\"JavaScript\" TYPE='text/javascript'>\n" +
					"var _d_ = dropdown(\"{0}\",\"{1}\",{3},\"{4}\");");
				htmlSelectHeader.append(op);


			}

			if (htmlOptionHeader == null) {
				htmlOptionHeader = new StringBuffer();
				String op = utilProperties.getPropValue(propFileGet(), "pulldownElement",
					"_d_.addOption(\"{0}\",\"{1}\");");
				htmlOptionHeader.append(op);
			}

			if (htmlOptionSelected == null) {
				htmlOptionSelected = new StringBuffer();
				String op = utilProperties.getPropValue(propFileGet(), "pulldownDefault",
					"_d_.setDefaultOption(\"{0}\");");
				htmlOptionSelected.append(op);
			}

			if (htmlSelectFooter == null) {
				htmlSelectFooter = new StringBuffer();
				String op = utilProperties.getPropValue(propFileGet(), "pulldownFooter",
					"_d_.build()\n" +
					";</SCRIPT>");
				htmlSelectFooter.append(op);
			}
		} //end: synchronized

	} 
	/**
	 * Build the HTML for the pull-down menu and set the values based on
	 * the ones found in the properties file.  Method to be used when
	 * the pull-down is NOT associated with a read-only variable.
	 * @return a String containing the HTML for the pull-down menu
	 */
	public String build() {
		return build(0);
	}

	/**
	 * Build the HTML for the pull-down menu and set the values based on
	 * the ones found in the properties file.
	 * @param flag mode of the pull-down; 2 passes "1" as the fourth
	 * header argument, anything else passes "0"
	 * @return a String containing the HTML for the pull-down menu
	 */
	public String build(int flag) {
		StringBuffer ret = new StringBuffer();
		// Unused slots stay as empty strings, so a header template that references {2} (the row
		// count, not used by the default header) still formats.
		Object[] valueArray = {"","","","",""};

		// build the main pull-down
		if (htmlSelectHeader != null) {
			valueArray[0] = nameGet();  /* Pulldown Name */
         valueArray[1] = styleGet();
         valueArray[2] = compSizeGet();
         valueArray[3] = "0";         
			// Only flag 2 turns the fourth header argument on; build() passes 0 and so always
			// sends "0".
			if (flag == 2) valueArray[3] = "1";
         valueArray[4] = onclickGet();
			ret.append(utilProperties.format(htmlSelectHeader.toString(), valueArray));
			ret.append("\n");
		}

		// built the option elements (entries in the pull-down menu)
		if (htmlOptionHeader != null) {
			// Requires a prior set(...) call; after the bare constructor value and select are null
			// and this loop throws.
			for(int i=0; i < value.size(); i++) {
				String val = (String)value.elementAt(i);
				String sel = (String)select.elementAt(i);
				// Escaping is for a JavaScript string literal because options are emitted as
				// script calls, not as HTML OPTION tags.
				valueArray[0] = jsEscape(val);  /* Pulldown value */
				valueArray[1] = jsEscape(sel); /* Pulldown selection */
            // Clears the style slot from the header so it does not leak into option templates that
            // reference {2}.
            valueArray[2] = "";
				ret.append(utilProperties.format(htmlOptionHeader.toString(),
					valueArray));
				// The default matches either the option text or the value, so every option equal
				// to it gets setDefaultOption, not just the first.
				if (defaultSelectionGet().equals(sel) ||
					defaultSelectionGet().equals(val)) {
					ret.append(utilProperties.format(htmlOptionSelected.toString(),
						valueArray));
				}
				ret.append("\n");
            
			}
		}

		// built the remainder of the main pull-down
		if (htmlSelectFooter != null) {
			ret.append((htmlSelectFooter.toString()));
			ret.append("\n");
		}
		return ret.toString();
	}

	/** 
	 * Retrieves the default value (setting) for the pull-down menu
	 * @return String containing the value of the default selection/value
	 */
	private String defaultSelectionGet() {
		// Falls back to "" so the equals checks in build never see null; with "" only options
		// whose text or value is empty are marked default.
		if (defaultSelection == null) defaultSelectionSet("");
		return defaultSelection;
	}

	/**
	 * Sets the default value (setting) for the pull-down menu.
	 * @param selection String containing the selection (value)
	 */
	public void defaultSelectionSet(String selection) {
		defaultSelection = selection;
	}


	/** 
	 * Adds a selection (entry in the pull-down) to the pull-down menu
	 * @param val String containing the option value
	 * @param sel String containing the option selection text
	 */
	public void add(String val, String sel) {
		// value and select stay index-aligned; build reads both at the same index.
		value.addElement(val);
		select.addElement(sel);
	}

	/**
	 * Escapes a value for use inside a JavaScript string literal in a script block.
	 */
	private static String jsEscape(String s) {
		if (s == null) return null;
		StringBuffer sb = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '"': sb.append("\\\""); break;
				case '\'': sb.append("\\'"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				// Angle brackets and ampersand are written as Unicode escapes so a value like
				// "</SCRIPT>" cannot end the enclosing script block.
				case '<': sb.append("\\u003C"); break;
				case '>': sb.append("\\u003E"); break;
				case '&': sb.append("\\u0026"); break;
				// U+2028 and U+2029 end a line inside older JavaScript string literals, so they
				// are escaped like \n.
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
