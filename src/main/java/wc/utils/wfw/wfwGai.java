/*
 * Builds a group and id selection block by filling the "gai.all" template with two captions, two
 * text fields and a popup button. One text area, button, text entry and section are created in the
 * constructor and reused, so each build method re-sets them before building. The templates load
 * once into static buffers. If a property is missing, its "ERROR:" default text appears in the
 * output.
 */
package wc.utils.wfw;

import unnamed.ListMatcher;

import wc.utils.utilProperties;

public class wfwGai extends wfwComponent {

	private static final String	CURRENT_CLASS_NAME	= "wfwGai";

	private static StringBuffer	gaiAll				= null;

	private static StringBuffer	gaiIds				= null;

	/**
	 * Shared by every call on this object, so each call's set overwrites the previous state.
	 */
	private wfwTextArea			textarea			= null;

	private wfwButton			button				= null;

	private wfwSection			section				= null;

	private wfwTextEntry		textentry			= null;


	public wfwGai() {
		htmlSetup();
		textarea = new wfwTextArea();
		button = new wfwButton();
		textentry = new wfwTextEntry();
		section = new wfwSection();
	}


	private void htmlSetup() {

		String methodName = "htmlSetup";
		synchronized (wfwGai.class) {
			if (gaiAll == null) {
				gaiAll = new StringBuffer();
				String propValue = utilProperties.getPropValue(
						propFileGet(), "gai.all", "ERROR:gai.all");
				gaiAll.append(propValue);
			}
			if (gaiIds == null) {
				gaiIds = new StringBuffer();
				String propValue = utilProperties.getPropValue(
						propFileGet(), "gai.ids", "ERROR:gai.ids");
				gaiIds.append(propValue);
			}
		}
	}


	public String buildGaiSelectedBody(String _text1, String _text2,
			String _text3, String _text4, String _name) {

		Object objs[] = new Object[6];
		StringBuffer retBuf = new StringBuffer();

		objs[0] = _text1;
		// Passing "REMOVE" as _text2 hides the ids column. The caption becomes &nbsp;, the ids DIV
		// gets display:none, and slot 5 adds a hidden style.
		if (!_text2.equals("REMOVE")) {
			objs[1] = _text2;
		} else {
			objs[1] = "&nbsp;";
		}
		objs[2] = "<DIV ID=\"ID_SELECTED_GROUPS\"><TEXTAREA NAME=\"Selected Groups\" CLASS=\"form1\" ROWS=\"2\" COLS=\"30\">Initializing...</TEXTAREA></DIV>";
		if (!_text2.equals("REMOVE")) {
			objs[3] = "<DIV ID=\"ID_SELECTED_IDS\"><TEXTAREA NAME=\"Selected Ids\" CLASS=\"form1\" ROWS=\"2\" COLS=\"30\">Initializing...</TEXTAREA></DIV>";
		} else {
			objs[3] = "<DIV style=\"display:none;\" ID=\"ID_SELECTED_IDS\"><TEXTAREA NAME=\"Selected Ids\" CLASS=\"form1\" ROWS=\"2\" COLS=\"30\">Initializing...</TEXTAREA></DIV>";
		}

		button.set(_name, _name);
		// The "parent." prefix runs the popup handler in the parent window.
		button.onclickSet("parent."
				+ button.onclickPopupGet());
		objs[4] = button.build();

		if (!_text2.equals("REMOVE")) {
			objs[5] = "";
		} else {
			objs[5] = "style=\"display:none;\" ";
		}
		retBuf.append(utilProperties.format(gaiAll.toString(), objs));

		return retBuf.toString();
	}


	public String buildGaiBody(String _text1, String _text2,
			String _text3, String _text4, String _name) {

		String methodName = "buildGaiBody";
		Object objs[] = new Object[5];
		StringBuffer retBuf = new StringBuffer();

		objs[0] = _text1;
		objs[1] = _text2;
		// The first text area gets an "Enterprise" entry before it is built. It is then re-set
		// with _text4 for the second field.
		textarea.set(_text3, "form1", 2, 20);
		textarea.add("Enterprise");
		objs[2] = textarea.build();
		textarea.set(_text4, "form1", 2, 20);
		objs[3] = textarea.build();
		button.set(_name, _name);
		button.onclickSet(button.onclickPopupGet());
		objs[4] = button.build();

		retBuf.append(utilProperties.format(gaiAll.toString(), objs));

		return retBuf.toString();
	}


	public String buildStaticGaiBody(String _text1, String _text2,
			String _text3, String _text4, String _name) {
		Object objs[] = new Object[5];

		StringBuffer retBuf = new StringBuffer();

		objs[0] = _text1;
		objs[1] = _text2;
		textarea.set(_text3, "form1", 2, 30);
		textarea.add(ListMatcher.getEnterpriseName());
		// Mode 1 renders the text areas read-only, and the button below is built with mode 2,
		// which disables it.
		objs[2] = textarea.build(1);

		textarea.set(_text4, "form1", 2, 30);
		objs[3] = textarea.build(1);
		objs[3] = "&nbsp;";

		button.set(_name, _name);
		objs[4] = button.build(2);

		retBuf.append(utilProperties.format(gaiAll.toString(), objs));

		return retBuf.toString();
	}


	/**
	 * Returns a section with two rows: _text1 beside a text entry, and _text3 beside the popup
	 * button. Both are built with the same mode.
	 */
	public String buildGaiManage(String _title, String _text1,
			String _text2, String _text3, String _name, int mode) {
		String methodName = "buildGaiManage";

		section.set(_title);
		textentry.set(_text1, "40", "form1", _text2);
		section.add(_text1, textentry.build(mode));
		button.set(_name, _name);
		button.onclickSet(button.onclickPopupGet());
		section.add(_text3, button.build(mode));

		return section.build().toString();
	}
}
