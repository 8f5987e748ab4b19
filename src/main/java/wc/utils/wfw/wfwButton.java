/*
 * Renders an HTML INPUT button as a string, from markup templates loaded once into static buffers
 * that every instance shares. The constructor blanks the fields, calls init and then htmlSetup,
 * and set fills in name, value, style and type. build fills the header template with those fields
 * and a read-only or disabled code. It then adds any onclick code and the footer, and last appends
 * buildExtra. For example, build(1) on name "ok", value "OK" and type Submit gives "<INPUT
 * TYPE=Submit NAME='ok' VALUE='OK'", then the style and read-only codes, then ">".
 */
package wc.utils.wfw;

import wc.utils.utilProperties;

public class wfwButton extends wfwComponent {

	private static final String	CURRENT_CLASS_NAME	= "wfwButton";

	public static final String	TYPE_DELETE		  = "Delete";

	public static final String	TYPE_SUBMIT		  = "Submit";

	public static final String	TYPE_RESET		  = "Reset";

	public static final String	TYPE_BUTTON		  = "Button";

	public static final String	ONCLICK_NONE	  = "";

	/**
	 * Never null after construction, because buttonTypeSet turns null into "". An empty type
	 * renders as a bare "TYPE=".
	 */
	public String				buttonType		  = null;

	public String				value			  = null;

	/**
	 * These static buffers are shared by all buttons and filled on the first htmlSetup. Null means
	 * not yet loaded, and build skips a null header or footer.
	 */
	public static StringBuffer	endOfFormButtonHeader	= null;

	public static StringBuffer	htmlInputHeader		= null;

	public static StringBuffer	htmlInputFooter		= null;

	public static StringBuffer	endOfFormButtonFooter	= null;

	public static StringBuffer	onclickClose	  = null;

	public static StringBuffer	onclickCheckdata  = null;


	/**
	 * Type and value start as "", so a button built without set() still renders a complete tag.
	 */
	public wfwButton() {
		buttonTypeSet(null);
		nameSet(null);
		valueSet(null);
		onclickSet(null);
		init();
		htmlSetup();
	}

	/**
	 * This short form always uses the "buttonM" style and the Submit type.
	 */
	public void set(String name, String value) {
		nameSet(name);
		valueSet(value);
		styleSet("buttonM");
		buttonTypeSet(TYPE_SUBMIT);
	}

	public void set(String name, String value, String style,
			String type) {
		nameSet(name);
		valueSet(value);
		styleSet(style);
		buttonTypeSet(type);
	}

	public void htmlSetup() {
		String methodName = "htmlSetup";
		// Locking on the class stops two first constructors from both creating and appending to
		// the same buffer. Each template is appended exactly once.
		synchronized (wfwButton.class) {
			if (endOfFormButtonHeader == null) {
				endOfFormButtonHeader = new StringBuffer();
				// Each template is read from the property file under its key, with the literal
				// markup as the default.
				String propValue = utilProperties
						.getPropValue(
								propFileGet(),
								"endOfFormButtonHeader",
								"<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=97%>\n"
										+ "<TR><TD>\n"
										+ "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%>\n"
										+ "<TR><TD COLSPAN=2><HR WIDTH=100% SIZE=2 NOSHADE COLOR=black></TD></TR>\n"
										+ "<TR>\n" + "<TD WIDTH=5%>&nbsp;</TD>\n"
										+ "<TD ALIGN=LEFT>");
				endOfFormButtonHeader.append(propValue);
			}
			if (endOfFormButtonFooter == null) {
				endOfFormButtonFooter = new StringBuffer();
				String propValue = utilProperties
						.getPropValue(propFileGet(),
								"endOfFormButtonFooter",
								"</TD>\n" + "</TR>\n" + "</TABLE>\n"
										+ "</TD></TR>\n"
										+ "</TABLE>\n");
				endOfFormButtonFooter.append(propValue);
			}
			if (htmlInputHeader == null) {
				htmlInputHeader = new StringBuffer();
				String propValue = utilProperties
						.getPropValue(
								propFileGet(),
								"buttonHeader",
								"<INPUT TYPE={4} NAME='{0}' VALUE='{1}'{2}{3}{5}");
				htmlInputHeader.append(propValue);
			}
			if (htmlInputFooter == null) {
				htmlInputFooter = new StringBuffer();
				String propValue = utilProperties.getPropValue(
						propFileGet(), "buttonFooter", ">");
				htmlInputFooter.append(propValue);
			}
			if (onclickClose == null) {
				onclickClose = new StringBuffer();
				String propValue = utilProperties.getPropValue(
						propFileGet(), "onclick.close",
						"javascript:window.parent.close();");
				onclickClose.append(propValue);
			}
			if (onclickCheckdata == null) {
				onclickCheckdata = new StringBuffer();
				String propValue = utilProperties.getPropValue(
						propFileGet(), "onclick.checkdata",
						"return checkData()");
				onclickCheckdata.append(propValue);
			}
		}
	}

	public String build() {
		return build(0);
	}

	public String build(int disabledMode) {
		StringBuffer retBuf = new StringBuffer();

		if (htmlInputHeader != null) {
			// Slot n fills placeholder {n}: 0 name, 1 value, 2 style code, 3 always empty, 4 type,
			// 5 mode code.
			Object[] params = new Object[6];
			params[0] = nameGet();
			params[1] = valueGet();
			params[2] = buildStyleCode();
			params[3] = "";
			params[4] = buttonTypeGet();
			params[5] = "";
			// 1 = read-only, 2 = disabled
			if (disabledMode == 1) {
				params[5] = readonlyCodeGet();
			} else if (disabledMode == 2) {
				params[5] = disableCodeGet();
			}
			retBuf.append(utilProperties.format(htmlInputHeader
					.toString(), params));
		}

		// The onclick code goes between header and footer, so it lands inside the tag before the
		// closing ">".
		if (onclickGet() != null && !onclickGet().equals("")) {
			String onclickCode = buildOnclickCode();
			retBuf.append(onclickCode);
		}

		if (htmlInputFooter != null) {
			retBuf.append(htmlInputFooter.toString());
		}
		// This is appended after the footer, so it follows the closed tag. The base version adds
		// nothing.
		retBuf.append(buildExtra());

		return retBuf.toString();
	}

	public String buildExtra() {
		return buildExtra(0);
	}

	public String buildExtra(int disabledMode) {
		return "";
	}

	public String buttonTypeGet() {
		return buttonType;
	}

	public void buttonTypeSet(String type) {
		if (type == null) {
			buttonType = "";
		} else {
			buttonType = type;
		}
	}

	@Override
	public String valueGet() {
		return value;
	}

	@Override
	public void valueSet(String val) {
		if (val == null) {
			value = "";
		} else {
			value = val;
		}
	}

	/**
	 * Non-null once any wfwButton has been constructed, because htmlSetup loads it then.
	 */
	public String onclickCloseGet() {
		return onclickClose.toString();
	}

	public String onclickCheckdataGet() {
		return onclickCheckdata.toString();
	}

}
