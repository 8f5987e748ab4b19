/*
 * Builds the HTML for one FORM element. The constructor resets every attribute and fills the
 * shared static templates once. set assigns the name, action, method, target and onSubmit text,
 * and add appends component markup to the body buffer. build joins the formatted header, the body,
 * the end-of-form parameters and the footer. Because set replaces the body buffer, it must come
 * before any add whose output should be kept.
 */
package wc.utils.wfw;

import wc.utils.utilProperties;

public class wfwForm extends wfwComponent {

	private static final String	CURRENT_CLASS_NAME	= "wfwForm";

	public static final String	TARGET_NONE			= "NONE";

	public static final String	ACTION_TARGET		= " TARGET=\"formWindow\"";

	public static final String	ONSUBMIT_NONE		= "NONE";

	public static final String	ACTION_ONSUBMIT		= " onSubmit=\"javascript:"
															+ "newWindow('about:blank','formWindow')\"";

	public static String		actionNone			= "NONE";

	public static String		actionCgi			= "/";

	public static String		actionReload	  = "javascript:window.location.reload()";

	public static String		actionClear		  = "javascript:document.Form1.reset()";

	public String				action				= null;

	public String				method				= null;

	public String				target				= null;

	public String				onSubmit			= null;

	public StringBuffer			form			  = null;

	private static StringBuffer	htmlFormHeader	  = null;

	private static StringBuffer	htmlFormFooter	  = null;

	public wfwForm() {

		form = null;
		nameSet(null);
		actionSet(null);
		methodSet(null);
		targetSet(null);
		onSubmitSet(null);
		init();
		htmlSetup();
	}


	private void htmlSetup() {
		String methodName = "htmlSetup";
		synchronized (wfwForm.class) {
			// These three fields start non-null, so properties are read for them only after other
			// code sets one of them to null.
			if (actionCgi == null) {
				actionCgi = utilProperties.getPropValue(propFileGet(),
						"action.cgi", "/");
			}
			if (actionReload == null) {
				actionReload = utilProperties.getPropValue(
						propFileGet(), "action.reload",
						"javascript:window.location.reload()");
			}
			if (actionClear == null) {
				actionClear = utilProperties.getPropValue(
						propFileGet(), "action.clear",
						"javascript:document.Form1.reset()");
			}

			if (htmlFormHeader == null) {
				htmlFormHeader = new StringBuffer();
				String propValue = utilProperties.getPropValue(
						propFileGet(),
						"formHeader",
						"<FORM NAME=\"{0}\" METHOD=\"{1}\""
								+ "{2}{3}{4}>");
				htmlFormHeader.append(propValue);
			}
			if (htmlFormFooter == null) {
				htmlFormFooter = new StringBuffer();
				String propValue = utilProperties.getPropValue(
						propFileGet(), "formFooter", "</FORM>");
				htmlFormFooter.append(propValue);
			}
		}
	}

	public String build() {

		StringBuffer ret = new StringBuffer();

		// The order matters: header, body, end-of-form parameters, then the closing footer.
		ret.append(buildHeader());
		ret.append(get());
		ret.append(endOfFormParamGet());
		ret.append(buildFooter());

		return ret.toString();
	}

	private StringBuffer buildHeader() {
		String methodName = "buildHeader";

		StringBuffer ret = new StringBuffer();

		if (htmlFormHeader != null) {
			// The slots match {0} to {4} of the default header. For example, name "F1", method
			// "POST" and action "/x" with an empty target and onSubmit give <FORM NAME="F1"
			// METHOD="POST" ACTION="/x">.
			Object[] params = new Object[5];
			params[0] = nameGet();
			params[1] = methodGet();
			params[2] = buildActionCode();
			params[3] = buildTargetCode();
			params[4] = buildOnSubmitCode();
			ret.append(utilProperties.format(htmlFormHeader
					.toString(), params));
			ret.append("\n");
			Object[] objs2 = new Object[0];
		}

		return ret;
	}

	private StringBuffer buildFooter() {

		StringBuffer ret = new StringBuffer();

		if (htmlFormFooter != null) {
			ret.append(htmlFormFooter.toString());
			ret.append("\n");
		}

		return ret;
	}

	private String actionGet() {
		return action;
	}


	/**
	 * Null becomes actionNone, so buildActionCode always has a non-null value to compare.
	 */
	private void actionSet(String act) {
		if (act == null) {
			action = actionNone;
		} else {
			action = act;
		}
	}


	private String buildActionCode() {

		String methodName = "buildActionCode";
		String ret = "";

		// An action that is empty or "NONE" adds no ACTION attribute, and any other value is
		// wrapped as ACTION="value" with a leading space.
		if (!actionGet().equals("")
				&& !actionGet().equals(actionNone)) {
			Object[] params = new Object[1];
			params[0] = actionGet();
			ret = utilProperties.format(" ACTION=\"{0}\"", params);
			Object[] objs2 = new Object[0];
		}

		return ret;
	}

	private String targetGet() {
		return target;
	}


	public void targetSet(String tar) {
		if (tar == null) {
			target = "";
		} else {
			target = tar;
		}
	}


	private String buildTargetCode() {

		String methodName = "buildTargetCode";
		String ret = "";

		// The target is inserted as it stands, so callers pass whole attribute text with a leading
		// space, as ACTION_TARGET does.
		if (!targetGet().equals("") && !targetGet().equals(TARGET_NONE)) {
			ret = targetGet();
		}

		return ret;
	}

	private String onSubmitGet() {
		return onSubmit;
	}


	private void onSubmitSet(String _onSubmit) {
		if (_onSubmit == null) {
			onSubmit = "";
		} else {
			onSubmit = _onSubmit;
		}
	}


	private String buildOnSubmitCode() {

		String methodName = "buildOnSubmitCode";
		String ret = "";

		// As with the target, the onSubmit text is inserted as it stands; ACTION_ONSUBMIT shows
		// the expected form.
		if (!onSubmitGet().equals("")
				&& !onSubmitGet().equals(ONSUBMIT_NONE)) {
			ret = onSubmitGet();
		}

		return ret;
	}


	private String methodGet() {
		return method;
	}


	private void methodSet(String meth) {
		if (meth == null) {
			method = "";
		} else {
			method = meth;
		}
	}


	public void set(String _name, String _action, String _method,
			String _target, String _onSubmit) {

		// A fresh buffer discards any markup added before this call. The attributes are then reset
		// to their null defaults before the new values are applied.
		form = new StringBuffer();
		nameSet(null);
		actionSet(null);
		methodSet(null);
		targetSet(null);
		onSubmitSet(null);

		nameSet(_name);
		actionSet(_action);
		methodSet(_method);
		targetSet(_target);
		onSubmitSet(_onSubmit);

		if (_action == null && !targetGet().equals(TARGET_NONE)
				&& !onSubmitGet().equals(ONSUBMIT_NONE)) {
			actionSet(actionNone);
		}
	}


	private StringBuffer get() {
		return form;
	}


	/**
	 * The buffer is created on first use, so add works on a form that was never set.
	 */
	public void add(String comp) {
		if (form == null) {
			form = new StringBuffer();
		}
		form.append(comp);
	}


	/**
	 * Delegates to the String overload, so a null buffer here throws on toString.
	 */
	public void add(StringBuffer comp) {
		add(comp.toString());
	}

}
