/*
 * Serves a hidden data frame for the block-content policy editor. getContent first calls
 * loadPolicy, which takes the policy name from the request query and looks it up in the policy
 * registry. It then gathers the policy's known group names and ids and its user ids, and passes
 * them to buildGaiHiddenPage. That method writes an HTML page whose script defines selectedGroups,
 * selectedIds and DONE for the parent frame. When a name was given, it also defines
 * setBlockPolicy, run on load, which fills the display frame's form from the policy. policyName
 * and policy are instance state shared by these steps, so loadPolicy must run before the page is
 * built.
 */
package wc.browser.advancedSettings.filterSettings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import unnamed.BrowserCgiData;
import unnamed.ListMatcher;
import unnamed.PolicyRegistry;
import unnamed.BrowserPage;
import unnamed.StringUtil;
import unnamed.DivUpdateBody;
import unnamed.WebApplication;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.policy.policyDataBlockContent;
import wc.utils.wfw.wfwHttpHeaders;
import wc.utils.wfw.wfwPage;

public class browserBlockContentHidden extends BrowserPage {

	private static final String logTag = "browserBlockContentHidden";
	/**
	 * Holds the decoded query string; "EMPTY" or an empty string means no policy was named.
	 */
	private String policyName = null;
	/**
	 * Stays null when no name was given or the lookup returned nothing; for "Create new policy"
	 * buildGaiHiddenPage replaces it with the startup Default policy.
	 */
	private policyDataBlockContent policy = null;

	/**
	 * Leaves context, page and header unset; only the WebApplication constructor runs init.
	 */
	public browserBlockContentHidden() {
	}

	public browserBlockContentHidden(WebApplication context) {
		super.context = context;
		init();
	}

	/**
	 * <p>
	 * Initializes the page.
	 */
	private void init() {
		super.page = new wfwPage();
		super.header = new DivUpdateBody();
	}

	public void loadPolicy() {

		// Load the named policy, if one was given.
		this.policyName = StringUtil.decodePercentEncoding(unnamed.DateFormatter2.valueOrDefault("EMPTY", super.context.request
				.getRequest().getQuery()));
		String commandId = this.policyName;
		BrowserCgiData cgiParser = super.context.cgiParser;

		if (commandId.equals("EMPTY") || this.policyName.equals("")) {
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(logTag, "getData",
						"No policy to load.");
		} else {
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(logTag, "getData",
						"Loading policy (" + this.policyName + ")");

			this.policy = (policyDataBlockContent) PolicyRegistry.getInstance()
					.getPolicy("BLOCK_CONTENT", this.policyName);

		}
	}

	/**
	 * <p>
	 * Formats the block-content policy as an HTML document containing
	 * embedded JavaScript with the selected groups and users.
	 * 
	 * @return A formatted HTML string.
	 */
	@Override
	public String getContent() {

		loadPolicy();
		
		ArrayList gids = new ArrayList();
		ArrayList gnames = new ArrayList();
		ArrayList uids = new ArrayList();
		// With no policy all three lists stay empty, so the textareas and hidden input are written
		// with no content.
		if (policy != null) {
			Iterator it = policy.groupsGet().iterator();

			while (it.hasNext()) {
				long gid = ((Long) it.next()).longValue();
				// Ids unknown to ListMatcher are dropped from both lists together, so gnames and
				// gids keep the same length and order.
				if (ListMatcher.hasGroup(gid)) {
					gnames.add(ListMatcher.getGroupName(gid));
					gids.add(gid + "");
				}
			}

			it = policy.usersGet().iterator();
			while (it.hasNext()) {
				String uid = ((String) it.next());
				uids.add(uid);
			}

		}
		return buildGaiHiddenPage(gnames, gids, uids);
	}

	/**
	 * Builds the hidden data frame; on error a minimal frame is returned.
	 */
	public String buildGaiHiddenPage(ArrayList gnames, ArrayList gids,
			ArrayList uids) {

		StringBuffer buf = new StringBuffer();

		// Everything is built inside one try, so any exception yields the fallback frame instead.
		// This includes policyName being null when this method runs before loadPolicy.
		try {
			super.context.responseHeaders.setHtml(
					super.context.getServerVersion(), true, false);

			super.page.set(super.context.getProductName(),
					super.context.getProductType());
			super.page.builtBySet(this.getClass(), "browserBlockContentHidden",
					"buildGaiHiddenPage");

			// Build the hdr.

			buf.append(super.page.buildHiddenFrameHeader());

			buf.append("\n");

			// begin java-script.
			buf.append("<SCRIPT LANGUAGE=\"JavaScript1.2\">");
			buf.append("\n");
			// The textarea markup sits inside a single-quoted JavaScript string. Each name is
			// therefore HTML-escaped first, for the textarea text, and JavaScript-escaped second,
			// for the string literal.
			buf.append("var selectedGroups='");
			buf.append("<TEXTAREA NAME=\"");
			buf.append(super.context.cgiParser.getGroupNamesField());
			buf.append("\" CLASS=\"form1\" ROWS=\"2\" COLS=\"30\">");

			if (gnames.size() > 0) {
				Iterator it = gnames.iterator();
				while (it.hasNext()) {
					buf.append(jsEscape(htmlEscape((String) it.next())));
					// A backslash and n are written, which the script reads as a newline, so names
					// A and B appear on separate lines with no trailing break.
					if (it.hasNext())
						buf.append("\\n");
				}
			}

			buf.append("</TEXTAREA>");

			buf.append(" ");

			buf.append("<INPUT TYPE=\"hidden\" NAME=\"");
			buf.append(super.context.cgiParser.getGroupIdsField());
			buf.append("\" VALUE=\"");

			// Ids come from Long values and hold only digits and a sign, so they are written
			// without escaping.
			if (gids.size() > 0) {
				Iterator it = gids.iterator();
				while (it.hasNext()) {
					buf.append(((String) it.next()));
					if (it.hasNext())
						buf.append("\\n");
				}
			}

			buf.append("\">';\n");

			buf.append("var selectedIds='");
			buf.append("<TEXTAREA NAME=\"");
			buf.append(super.context.cgiParser.getUserIdsField());
			buf.append("\" CLASS=\"form1\" ROWS=\"2\" COLS=\"30\">");

			if (uids.size() > 0) {
				Iterator it = uids.iterator();
				while (it.hasNext()) {
					buf.append(jsEscape(htmlEscape((String) it.next())));
					if (it.hasNext())
						buf.append("\\n");
				}
			}

			buf.append("</TEXTAREA>';\n\n");

			buf.append("function setBlockPolicy()\n");
			buf.append("{\n");

			// Issue the page that causes the load of the policy into the
			// select list.
			buf.append("\tparent.display.document.Form1.policyName.value=\"");

			// A policy not yet created gets prompt text in the name field instead of the
			// placeholder name.
			if (policyName.equals("Create new policy"))
				buf.append("Enter New Policy Name Here");
			else
				// escape for use inside a JavaScript string
				buf.append(jsEscape(this.policyName));

			buf.append("\";\n");

			// Disable certain form buttons depending on the value of policyName.
			if (policyName.equals("Create new policy")
					|| policyName.equals("Default"))
				buf.append("\tparent.display.document.Form1.Delete.disabled = true;\n");
			else
				buf.append("\tparent.display.document.Form1.Delete.disabled = false;\n");

			if (policyName.equals("Default"))
				buf.append("\tparent.display.document.Form1.policyName.disabled = true;\n");
			else
				buf.append("\tparent.display.document.Form1.policyName.disabled = false;\n");

			// The Default policy is swapped in only here. The content types, exceptions and
			// categories below therefore come from Default, while the groups and users were
			// already gathered by getContent from the earlier lookup.
			if (policyName.equals("Create new policy")) {
				this.policy = (policyDataBlockContent) PolicyRegistry
						.getInstance().getStartupPolicy("Default",
								"BLOCK_CONTENT");
			}

			// Generate the content selection box javascript
			buf.append("\tvar selectedValues = [ ");

			// A null or empty policy leaves "[ " followed by "];", an empty array.
			if (this.policy != null && this.policy.isEmpty() == false) {

				// check the policy for anonymousproxy

				if (this.policy.isAnonymousProxyBlocked("something"))
					buf.append("\"anonymous\",");

				// Build a copy of the fields hash for use as an iterator.
				HashSet fields = new HashSet(this.policy.fieldsGet().keySet());

				for (Iterator it = fields.iterator(); it.hasNext();) {
					String value = (String) it.next();
					if (value.endsWith("/"))
						value = value.replace("/", "/*");
					buf.append("\"").append(jsEscape(value)).append("\"");
					buf.append(",");
				}

				// remove trailing comma
				buf.deleteCharAt(buf.length() - 1);

			}
			buf.append("];\n");
			buf.append("\tparent.display.updateSelectedContentTypes( selectedValues );\n");

			if (this.policy != null) {
				// exceptions
				buf.append("\tif( parent.display.document.Form1.exceptions )\n"
						+ "\t\tparent.display.document.Form1.exceptions.value=\"");

				// Each exception is followed by an escaped CRLF, so exceptions a and b produce
				// a\r\nb\r\n with a trailing break.
				for (Iterator it = this.policy.exceptionsGet().iterator(); it
						.hasNext();) {
					String exception = (String) it.next();
					buf.append(jsEscape(exception));
					buf.append("\\r\\n");
				}

				buf.append("\";\n");

				// category exceptions

				buf
						.append("\n\tif( parent.display.document.Form1.categories )\n\t{");
				buf.append("\n\t\tvar cats = [ ");

				for (Iterator it = this.policy.categoryExceptionsGet()
						.iterator(); it.hasNext();) {
					Integer id = (Integer) it.next();
					buf.append("\"").append(id).append("\",");
				}

				// With no category exceptions this removes the space in "[ ", giving an empty cats
				// array, so every option ends up deselected.
				buf.deleteCharAt(buf.length() - 1);
				buf
						.append("];\n"
								+ "\t\tfor( var i=0; i<parent.display.document.Form1.categories.options.length; i++ )\n"
								+ "\t\t{\n"
								+ "\t\t\tvar item = parent.display.document.Form1.categories.options[ i ];\n"
								+ "\n");

				// Every option is cleared first and then reselected if its value is in cats, so
				// selections left from a previous policy don't persist.
				buf
						.append("\t\t\titem.selected = false;\n"
								+ "\t\t\tfor( var j=0; j<cats.length; j++ )\n"
								+ "\t\t\t{\n"
								+ "\t\t\t\tif( cats[j] == item.value )\n"
								+ "\t\t\t\t{\n"
								+ "\t\t\t\t\titem.selected = true;\n"
								+ "\t\t\t\t\tbreak;\n"
								+ "\t\t\t\t}\n"
								+ "\t\t\t}\n"
								+ "\t\t}\n" + "\t}\n");

			}

			// Written for every page, whether or not a policy was found.
			buf.append("\tparent.gaiselected_load();\n");

			buf.append("}\n");
			buf.append("var DONE='true';\n");

			buf.append("</SCRIPT>");

			buf.append("\n");
			buf.append("<BODY BGCOLOR=white");
			// Only a given name gets the onLoad hook; none ("EMPTY") leaves the display frame untouched.
			if (this.policyName != null && !this.policyName.equals("") && !this.policyName.equals("EMPTY"))
				buf.append(" onLoad=\"setBlockPolicy();\"");
			buf.append(">");

			buf
					.append("<CENTER><BR><BR><BR><BR><BR><BR>"
							+ "This is a hidden \"data\" frame.</CENTER>");

			// end document.

			buf.append("</BODY>\n");
			buf.append("</HTML>\n");

		} catch (Exception ex) {
			if (logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(logTag,
						"buildGaiHiddenPage", ex);

			// Discards the partial output and emits a frame defining the same variables as the
			// normal page, so the parent frame can still read them. DONE is '&nbsp;' here instead
			// of 'true', and setBlockPolicy is not defined.
			buf = new StringBuffer();

			// Page metadata is set again because the failure may have come before the first set.
			super.page.set(super.context.getProductName(),
					super.context.getProductType());
			super.page.builtBySet(this.getClass(), "browserBlockContentHidden",
					"buildGaiHiddenPage");

			// Build the hdr.
			buf.append(super.page.buildHiddenFrameHeader());

			buf.append("\n");

			// begin java-script.
			buf.append("<SCRIPT LANGUAGE=\"JavaScript1.2\" TYPE='text/javascript'>\n");
			buf.append("var selectedGroups='&nbsp;';\n");
			buf.append("var selectedIds='&nbsp;';\n");
			buf.append("var DONE='&nbsp;';\n");
			buf.append("</SCRIPT>\n");

			buf.append("<BODY BGCOLOR=white>");

			buf
					.append("<CENTER><BR><BR><BR><BR><BR><BR>"
							+ "This is a hidden \"data\" frame.</CENTER>");

			// end document.
			buf.append("</BODY>\n");
			buf.append("</HTML>\n");

		}

		return buf.toString();
	}

	private static String jsEscape(String s) {
		// Escapes for a JavaScript literal in either quote style. < and > become \x3C and \x3E so
		// a value can't close the SCRIPT element, and U+2028 and U+2029 are escaped because older
		// JavaScript treats them as line breaks inside strings.
		StringBuffer out = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': out.append("\\\\"); break;
			case '\'': out.append("\\'"); break;
			case '"': out.append("\\\""); break;
			case '<': out.append("\\x3C"); break;
			case '>': out.append("\\x3E"); break;
			case '\r': out.append("\\r"); break;
			case '\n': out.append("\\n"); break;
			case 0x2028: out.append("\\u2028"); break;
			case 0x2029: out.append("\\u2029"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * & has its own case, so existing entities are escaped again; for example &lt; becomes
	 * &amp;lt;.
	 */
	private static String htmlEscape(String s) {
		StringBuffer out = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * <p>
	 * Determines whether this page is enabled: the session user must be an
	 * admin and the feature must be enabled in the configuration.
	 */
	@Override
	public boolean isEnabled() {
		// Both checks must pass: a non-admin user or an unlicensed feature gives false.
		if (super.context.request.getSession().getUser().isAdmin()) {
			if (super.context.config.licenseFeatures.isBlockContentEnabled())
				return true;
		}
		return false;
	}
}
