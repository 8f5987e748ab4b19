package wc.utils.wfw;

import unnamed.DateFormatter2;

import wc.utils.utilProperties;

/**
 * Implements a text area component for the wfwPage object
 *
 */
public class wfwTextArea extends wfwComponent {
	private static final String CURRENT_CLASS_NAME = "wfwTextArea";
	
	private StringBuffer data = null;
	private int rows = -1;
	private int cols = -1;

	/**
	 * Unlike the other components these templates are per instance, so every new text area reads
	 * the properties file again.
	 */
	private StringBuffer htmlHeader = null;
	private StringBuffer htmlFooter = null;

	/**
	 * Initializes the text area
	 */ 
	public wfwTextArea() {
		data = null;
		nameSet(null);		
		rowsSet(-1);
		colsSet(-1);
		init();
		htmlSetup();
	}

	/**
	 * Method to set up the text area for use
	 * @param n    String that contains the name of the text area
	 * @param s	 String that contains the style for the text area
	 * @param rows int specifying the number of rows of the text area
	 * @param cols int specifying the number of columns of the text area
	 */
	public void set(String n, String s,  int rows, int cols) {
			// Resets any text added before set, so add calls must come after set.
			dataSet("");
			nameSet(n);		
			styleSet(s);
			rowsSet(rows);
			colsSet(cols);
	}

	/**
	 * Sets up the data in the HTML components.  Retrieves HTML from the properties file. 
	 *  
	 * Synchronized on the class so that only one thread runs the setup at one time. 
	 */
	private void htmlSetup() {
		String methodName = "htmlSetup";
		synchronized(wfwTextArea.class) {
			if (htmlHeader == null) {
				htmlHeader = new StringBuffer();
				String op = utilProperties.getPropValue(propFileGet(), "textareaHeader",
					"<TEXTAREA NAME=\"{0}\" ROWS=\"{1}\" COLS=\"{2}\"{3}{4}>");
				htmlHeader.append(op);

			}

			if (htmlFooter == null) {
				htmlFooter = new StringBuffer();
				String op = utilProperties.getPropValue(propFileGet(), "textareaFooter",
					"</TEXTAREA>");
				htmlFooter.append(op);
			}
		}
	}

	/**
	 *   Build the text area using HTML and any applicable style information
	 */
	public String build() {
		return build(0);
	}

	/**
	 *   Build the text area using HTML and any applicable style information and 
	 *	specifing the read-only attribute.
	 *	@param flag int; 1 makes the text area read-only, 2 disables it
	 */
	public String build(int flag) {
		StringBuffer ret = new StringBuffer();

		if (htmlHeader != null) {
			Object[] valueArray = {"","","","",""};
			valueArray[0] = nameGet();
			// rows and cols start at -1; the first argument of intToString is presumably used for
			// values not set, e.g. 5 rows and 20 columns.
			valueArray[1] = DateFormatter2.intToString("5",rowsGet());
			valueArray[2] = DateFormatter2.intToString("20",colsGet());
			valueArray[3] = buildStyleCode();
			valueArray[4] = "";
			// Flag 1 adds the readonly code, 2 the disable code, any other value neither.
			if (flag == 1) {
				valueArray[4] = readonlyCodeGet();
			}else
			if (flag == 2) {
				valueArray[4] = disableCodeGet();
			}
			ret.append(utilProperties.format(htmlHeader.toString(), valueArray));
		}
		// Data is always HTML-escaped, so added text like "</TEXTAREA>" shows as text instead of
		// ending the element.
		ret.append(htmlEscape(dataGet()));
		if (htmlFooter != null)  {
			ret.append(htmlFooter.toString());
			ret.append("\n");
		}
		return ret.toString();
	}

	/**
	 * Adds the given String data to the text area
	 * @param s String containing the data to be dispalyed
	 */
	public void add(String s) {
		// Each non-null line gets a trailing newline, so two adds of "a" and "b" give "a\nb\n";
		// null is skipped.
		if (s != null) {
			// Throws if set was never called, since data is null after the constructor.
			data.append(s);
			data.append("\n");
		}
	}

	/** 
	 * Returns the added data a String
	 */
	private String dataGet() { 
		return data.toString();
	}
	
	/** 
	 * Replaces the text area data with the given string
	 */
	private void dataSet(String s) {
		if (s == null) {
			data = new StringBuffer();
		} else {
			data = new StringBuffer(s);
		}
	}

   /** 
    * Returns the number of rows of the text area
    */
	private int rowsGet() {
		return rows;
	}
	/** 
	 * Sets the number of rows of the text area
	 */
	private void rowsSet(int i) {
		rows = i;
	}

   /** 
    * Returns the number of columns of the text area
    */
	private int colsGet() { 
		return cols;
	}
	/** 
	 * Sets the number of columns of the text area
	 */
	private void colsSet(int i) {
		cols = i;
	}

	/**
	 * Encodes text for display inside the text area element.
	 */
	private static String htmlEscape(String s) {
		// No null check; dataGet never returns null once set has run.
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
