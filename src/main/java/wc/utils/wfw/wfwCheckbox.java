/*
 * Renders a group of HTML checkboxes, one INPUT per value and label pair, from a template loaded
 * once into static buffers. set must come first, because it creates the two lists that add fills
 * and build walks; before that they are null, and add or build would throw NullPointerException.
 * build formats each pair with the shared name, style, onclick, checked and disabled codes, and
 * ends each entry with a newline.
 */
package wc.utils.wfw;

import java.util.Vector;

import wc.utils.utilProperties;

public class wfwCheckbox extends wfwComponent {

	private static final String	CURRENT_CLASS_NAME	= "wfwCheckbox";

	private String				defaultSelection	= null;

	/**
	 * value and select are parallel lists: index i pairs a submitted value with its label, and add
	 * keeps their lengths equal.
	 */
	private Vector				value				= null;

	private Vector				select				= null;

	/**
	 * A single flag for the whole group, so setCheckedBox marks every box as checked.
	 */
	private boolean				checked				= false;

	private boolean				breakBetween		= false;

	private static StringBuffer	htmlCheckbox		= null;

	private static StringBuffer	htmlCheckboxChecked	= null;

	public wfwCheckbox() {

		nameSet("");
		defaultSelectionSet(null);
		breakBetweenReset();
		value = null;
		select = null;
		init();
		htmlSetup();
	}

	public void set(String _name, String style) {
		nameSet(_name);
		styleSet(style);
		value = new Vector();
		select = new Vector();
		defaultSelectionSet("");
		checked = false;
	}

	private void htmlSetup() {
		String methodName = "htmlSetup";
		synchronized (wfwCheckbox.class) {
			if (htmlCheckbox == null) {
				htmlCheckbox = new StringBuffer();
				String propValue = utilProperties.getPropValue(
						propFileGet(), "checkbox",
						"<INPUT TYPE=checkbox NAME=\"{0}\" VALUE=\"{1}\""
								+ "{4}{3}{5}>" + "{2}");
				htmlCheckbox.append(propValue);
			}
			if (htmlCheckboxChecked == null) {
				htmlCheckboxChecked = new StringBuffer();
				// The leading space keeps " CHECKED" apart from the attribute before it in slot
				// {3}.
				htmlCheckboxChecked.append(" ");
				String propValue = utilProperties.getPropValue(
						propFileGet(), "checkboxDefault", "CHECKED");
				htmlCheckboxChecked.append(propValue);
			}
		}
	}

	public String build() {
		return build(0);
	}

	public String build(int disabledMode) {

		int i;
		StringBuffer retBuf = new StringBuffer();

		if (htmlCheckbox != null) {
			Object[] params = new Object[6];
			params[0] = nameGet();
			if (onclickGet() != null) {
				// The onclick text is joined straight onto the style code in slot {4}.
				params[4] = buildStyleCode() + onclickGet();
			} else {
				params[4] = buildStyleCode();
			}
			params[5] = "";
			// both read-only (1) and disabled (2) render as disabled
			if (disabledMode == 1) {
				params[5] = disableCodeGet();
			} else if (disabledMode == 2) {
				params[5] = disableCodeGet();
			}
			// For example, after add("a","Alpha") and add("b","Beta") this loop emits two INPUT
			// lines. Each line's label is wrapped in a span, and break markup is added first when
			// breakBetween is set.
			for (i = 0; i < value.size(); i++) {
				params[1] = (String) value.elementAt(i);
				Object[] styleParams = new Object[1];
				styleParams[0] = buildStyleCode();
				// The span header is formatted with the style code, then the label and the span
				// footer follow. Placeholder {2} puts this after the tag's ">".
				params[2] = utilProperties.format(spanHeaderGet(),
						styleParams)
						+ (String) select.elementAt(i)
						+ spanFooterGet();
				params[3] = "";
				if (checked) {
					params[3] = htmlCheckboxChecked.toString();
				}
				retBuf.append(utilProperties.format(htmlCheckbox
						.toString(), params));
				if (breakBetweenGet()) {
					retBuf.append(breakGet());
				}
				retBuf.append("\n");
			}
		}

		return retBuf.toString();
	}

	private boolean defaultSelectionGet() {
		return checked;
	}

	public void setCheckedBox() {
		checked = true;
	}

	public void defaultSelectionSet(String name) {
		if (name == null) {
			defaultSelection = "";
		} else {
			defaultSelection = name;
		}
	}

	public void add(String _value, String _select) {
		value.addElement(_value);
		select.addElement(_select);
	}

	private boolean breakBetweenGet() {
		return breakBetween;
	}

	public void breakBetweenSet() {
		breakBetween = true;
	}

	public void breakBetweenReset() {
		breakBetween = false;
	}

}
