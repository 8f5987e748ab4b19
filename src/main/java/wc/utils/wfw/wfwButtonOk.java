/*
 * Describes an OK button for the wfw HTML layer. htmlSetup fills two shared static templates from
 * properties, and the header's default closes the parent window on click. set then gives the
 * button the submit name and type, the OK label and the "buttonM" style.
 */
package wc.utils.wfw;

import unnamed.CloseButton;

import wc.utils.utilProperties;

public class wfwButtonOk extends CloseButton {

	private static final String	CURRENT_CLASS_NAME	= "wfwButtonOk";

	public static StringBuffer	htmlInputHeader		= null;

	public static StringBuffer	htmlInputFooter		= null;

	@Override
	public void htmlSetup() {
		String methodName = "htmlSetup";
		super.htmlSetup();
		// Locking on the class lets only one thread run the null-check-then-fill on the shared
		// templates, so concurrent setups cannot each create and append a template.
		synchronized (wfwButtonOk.class) {
			if (htmlInputHeader == null) {
				htmlInputHeader = new StringBuffer();
				String propValue = utilProperties
						.getPropValue(
								propFileGet(),
								"buttonOkHeader",
								"<INPUT TYPE=button VALUE=\"{1}\"{0} onClick=\"javascript:window.parent.close();\"");
				htmlInputHeader.append(propValue);
			}
			if (htmlInputFooter == null) {
				htmlInputFooter = new StringBuffer();
				String propValue = utilProperties.getPropValue(
						propFileGet(), "buttonOkFooter", ">");
				htmlInputFooter.append(propValue);
			}
		}
	}

	@Override
	public void set() {
		nameSet(wfwButton.TYPE_SUBMIT);
		valueSet(getButtonLabel());
		styleSet("buttonM");
		onclickSet(wfwButton.ONCLICK_NONE);
		buttonTypeSet(wfwButton.TYPE_SUBMIT);
	}

	/**
	 * Returns the inherited OK label, which set uses as the button value.
	 */
	public String getButtonLabel() {
		return okLabelGet();
	}

}
