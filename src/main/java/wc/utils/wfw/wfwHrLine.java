/*
 * Renders a left-aligned HTML horizontal rule from a header template with three slots and a footer
 * template, both loaded once into static buffers. set stores size, color and width, and build
 * turns each one into its attribute code. ALIGN=LEFT is fixed in the default template.
 */
package wc.utils.wfw;

import wc.utils.utilProperties;

public class wfwHrLine extends wfwComponent {

	private static final String	CURRENT_CLASS_NAME	= "wfwHrLine";

	private static StringBuffer	htmlHeader			= null;

	private static StringBuffer	htmlFooter			= null;


	public wfwHrLine() {
		nameSet(null);
		compSizeSet(null);
		init();
		htmlSetup();
	}


	private void htmlSetup() {
		String methodName = "htmlSetup";
		synchronized (wfwHrLine.class) {
			if (htmlHeader == null) {
				htmlHeader = new StringBuffer();
				String propValue = utilProperties.getPropValue(
						propFileGet(), "hrlineHeader",
						"<HR {0}{1}{2} ALIGN=LEFT");
				htmlHeader.append(propValue);
			}
			if (htmlFooter == null) {
				htmlFooter = new StringBuffer();
				String propValue = utilProperties.getPropValue(
						propFileGet(), "hrlineFooter", ">");
				htmlFooter.append(propValue);
			}
		}
	}


	public void set(String _name, String _com_size, String _color,
			String _width) {
		nameSet(_name);
		compSizeSet(_com_size);
		// The color is stored as the component's text color, and buildTextColorCode emits it for
		// the rule.
		textColorSet(_color);
		widthSet(_width);
	}


	public String build() {

		StringBuffer retBuf = new StringBuffer();

		if (htmlHeader != null) {
			Object[] objs = new Object[3];
			// Slots {0} to {2} take the size, color and width codes in that order, so the defaults
			// yield "<HR " + codes + " ALIGN=LEFT>".
			objs[0] = buildSizeCode();
			objs[1] = buildTextColorCode();
			objs[2] = buildWidthCode();

			retBuf.append(utilProperties.format(htmlHeader
					.toString(), objs));
		}
		if (htmlFooter != null) {
			retBuf.append(htmlFooter.toString());
			retBuf.append("\n");
		}

		return retBuf.toString();
	}

}
