/*
 * Renders an HTML hidden INPUT carrying a name and value. The header and footer templates load
 * once into static buffers under class lock. build fills the header with the name and value, then
 * appends the footer and a newline.
 */
package wc.utils.wfw;

import wc.utils.utilProperties;

public class wfwHidden extends wfwComponent {

	private static final String	CURRENT_CLASS_NAME	= "wfwHidden";

	private String				value				= null;

	private static StringBuffer	htmlInputHeader		= null;

	private static StringBuffer	htmlInputFooter		= null;


	public wfwHidden() {
		nameSet(null);
		valueSet(null);
		init();
		htmlSetup();
	}


	public void set(String _name, String _value) {
		nameSet(_name);
		valueSet(_value);
	}


	private void htmlSetup() {
		String methodName = "htmlSetup";
		synchronized (wfwHidden.class) {
			if (htmlInputHeader == null) {
				htmlInputHeader = new StringBuffer();
				String propValue = utilProperties.getPropValue(
						propFileGet(), "hiddenHeader",
						"<INPUT TYPE=hidden NAME=\"{0}\" VALUE=\"{1}\"");
				htmlInputHeader.append(propValue);
			}
			if (htmlInputFooter == null) {
				htmlInputFooter = new StringBuffer();
				String propValue = utilProperties.getPropValue(
						propFileGet(), "hiddenFooter", ">");
				htmlInputFooter.append(propValue);
			}
		}
	}


	public String build() {

		StringBuffer retBuf = new StringBuffer();

		// With the default templates, name "id" and value "7" give <INPUT TYPE=hidden NAME="id"
		// VALUE="7"> and a newline.
		if (htmlInputHeader != null) {
			Object[] objs = new Object[2];
			objs[0] = nameGet();
			objs[1] = valueGet();
			retBuf.append(utilProperties.format(htmlInputHeader
					.toString(), objs));
		}
		// The newline is added only with the footer, so a missing footer leaves the output without
		// one.
		if (htmlInputFooter != null) {
			retBuf.append(htmlInputFooter.toString());
			retBuf.append("\n");
		}

		return retBuf.toString();
	}

}
