/*
 * Builds a hidden data frame for the maximum IDs settings. It takes a policy name from the request
 * query, loads that policy from the registry, and writes script variables holding textarea and
 * hidden-input markup for the policy's groups and users. It also writes a setMaxIdsPolicy function
 * that fills Form1 in the parent's display frame. getContent runs loadPolicy before
 * buildGaiHiddenPage because the builder reads the policySelect and policyData fields that
 * loadPolicy sets. If building fails, a minimal frame with placeholder variables is returned
 * instead.
 */
package wc.browser.advancedSettings.reportSettings;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.BrowserCgiData;
import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DivUpdateBody;
import unnamed.ListMatcher;
import unnamed.PolicyRegistry;
import unnamed.StringUtil;

import wc.utils.logging.logging;
import wc.utils.policy.policyDataMaxIds;
import wc.utils.wfw.wfwPage;

/**
 * Builds the hidden data frame that hands the selected maximum IDs policy
 * to the display frame.
 */
public class browserMaximumIDsHidden
extends BrowserPage
{
	/**
	 * Passed to builtBySet so the generated page records which class and method built it.
	 */
	private static final String className="browserMaximumIDsHidden";

	/** <i>policySelect</i> is the currently selected policy */
	private String policySelect=null;

	/** <i>policyData</i> is the PolicyData object for the current select policy */
	private policyDataMaxIds policyData = null;

	
	/**
	 * Sets no context and creates no page or header widgets.
	 */
	public browserMaximumIDsHidden(){;}

	/**
	 * This is the constructor for objects of this class
	 *
	 * @param context				the browser thread serving the request
	 */
	public browserMaximumIDsHidden(WebApplication context)
	{
		super.context=context;
		// The page and header must exist before getContent, since buildGaiHiddenPage calls
		// super.page directly.
		initialize2();
	}
	
	private void initialize2()
	{
		super.page = new wfwPage();
		super.header = new DivUpdateBody();
	}
	/**
	 * Load the policy whose name is contained in <i>policySelect</i>
	 */
	public void loadPolicy()
	{
		// The whole query string, percent-decoded, is taken as the policy name; "EMPTY" is the
		// value that the check below treats as no selection.
		this.policySelect = StringUtil.decodePercentEncoding(unnamed.DateFormatter2.valueOrDefault("EMPTY", super.context.threadData.getRequest().getQuery()));
		if (logging.getInstance().pmedReady())
			logging.getInstance().pmed("browserMaximumIDsHidden", "getData", "Policy UID("+super.context.threadData.getRequest().getQuery()+"), policySelect ("+this.policySelect+")");
		
		BrowserCgiData table = super.context.cgiParser;
		
		if (this.policySelect.equals("EMPTY"))
		{
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin("browserMaximumIDsHidden", "getData", "No policy to load.");
		}
		else
		{
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin("browserMaximumIDsHidden", "getData", "Loading policy ("+this.policySelect+")");
			// Looked up under the "MAX_IDS" category; for "EMPTY", policyData is left as it was,
			// and buildGaiHiddenPage treats null as no policy.
			policyData = (policyDataMaxIds) PolicyRegistry.getInstance().getPolicy("MAX_IDS", policySelect);
		}
	}

	@Override
	public String getContent()
	{
		loadPolicy();
		// groupNames and groupIds are filled together and only when ListMatcher.hasGroup is true,
		// so their indexes match; for groups 5 and 9 with only 5 known, groupIds is ["5"].
		ArrayList groupNames = new ArrayList();
		ArrayList groupIds = new ArrayList();
		ArrayList userNames = new ArrayList();
		if (policyData!=null) {
			for (long gukli : policyData.groupsGet()) {
				if (ListMatcher.hasGroup(gukli)){
					groupNames.add(ListMatcher.getGroupName(gukli));
					groupIds.add(""+gukli);
				}
			}
			for (String uli : policyData.usersGet())
				userNames.add(uli);
		}
		// With no policy loaded, all three lists are empty and the textareas and hidden value come
		// out blank.
		return buildGaiHiddenPage(groupNames, groupIds, userNames);
	}
	
	public String buildGaiHiddenPage(ArrayList groupNames, ArrayList groupIds, ArrayList userNames)
	{
		StringBuffer html = new StringBuffer();
		try
		{
			super.context.responseHeaders.setHtml(super.context.getServerVersion(), true, false);
			
			super.page.set(super.context.getProductName(), super.context.getProductType());
			super.page.builtBySet(getClass(), className, "buildGaiHiddenPage");
			html.append(super.page.buildHiddenFrameHeader())
			.append("\n")
			.append("<SCRIPT LANGUAGE=\"JavaScript1.2\">")
			.append("\n");
			
			// the selected groups, their ids and the users are handed over as script variables
			html.append("var selectedGroups='")
			.append("<TEXTAREA NAME=\"")
			.append(super.context.cgiParser.groupNamesField())
			.append("\" CLASS=\"form1\" ROWS=\"2\" COLS=\"30\">");
			// Entries are joined by the two characters backslash and n, which the browser reads as
			// a line break inside the single-quoted script string; for "a" and "b" this gives
			// a\nb, with nothing after the last entry.
			if (groupNames.size()>0)
				for (Iterator iterator=groupNames.iterator(); iterator.hasNext(); )
				{
					html.append(escapeMarkupString((String) iterator.next()));
					if (iterator.hasNext()) html.append("\\n");
				}
			html.append("</TEXTAREA>");
			// now the hidden values that'll be on the maxids page
			html.append(" ")
			.append("<INPUT TYPE=\"hidden\" NAME=\"")
			.append(super.context.cgiParser.groupIdsField())
			.append("\" VALUE=\"");
			// Ids are written without escaping because each comes from a long.
			if (groupIds.size()>0)
				for (Iterator iterator=groupIds.iterator(); iterator.hasNext(); )
				{
					html.append((String)iterator.next());
					if (iterator.hasNext()) html.append("\\n");
				}
			// Closes the VALUE attribute, the input tag and the single-quoted selectedGroups
			// string at once.
			html.append("\">';\n");
			html.append("var selectedIds='")
			.append("<TEXTAREA NAME=\"")
			.append(super.context.cgiParser.userNamesField())
			.append("\" CLASS=\"form1\" ROWS=\"2\" COLS=\"30\" DISABLED>");
			if (userNames.size()>0)
				for (Iterator iterator=userNames.iterator(); iterator.hasNext(); )
				{
					html.append(escapeMarkupString((String) iterator.next()));
					if (iterator.hasNext()) html.append("\\n");
				}
			html.append("</TEXTAREA>';\n");
			// "Create new policy" gets a placeholder name, Delete is enabled only for a policy
			// that is neither new nor "Default", the "Default" name is locked, and maximumIds
			// falls back to 0 when no policy loaded.
			html.append("function setMaxIdsPolicy()\n")
			.append("{\n")
			.append("\tparent.display.document.Form1.policyName.value=\"")
			.append((policySelect.equals("Create new policy")) ? "Enter New Policy Name Here" : escapeScriptString(policySelect))
			.append("\";\n")
			.append((!policySelect.equals("Create new policy") &&
				  !policySelect.equals("Default")) ?
				"\tparent.display.document.Form1.Delete.disabled = false;\n" :
				"\tparent.display.document.Form1.Delete.disabled = true;\n")
			.append((policySelect.equals("Default")) ?
				"\tparent.display.document.Form1.policyName.disabled = true;\n" :
				"\tparent.display.document.Form1.policyName.disabled = false;\n")
			.append("\tparent.display.document.Form1.maximumIds.value=\"")
			.append((policyData!=null) ? ""+policyData.getMaximumIds() : "0")
			.append("\";\n")
			.append("\tparent.gaiselected_load();\n")
			.append("}\n")
			.append("var DONE='true';\n")
			.append("</SCRIPT>")
			.append("\n")
			.append("<BODY BGCOLOR=white");
		
		// setMaxIdsPolicy is wired to onLoad only when a real name was given, so with "EMPTY" the
		// display frame is not touched.
		if (policySelect != null && !policySelect.equals("") && !policySelect.equals("EMPTY"))
		{
			html.append(" onLoad=\"setMaxIdsPolicy();\"");
		}
			html.append(">")
			.append("<CENTER><BR><BR><BR><BR><BR><BR>")
			.append("This is a hidden \"data\" frame.")
			.append("</CENTER>")
			.append("</BODY>\n" + "</HTML>\n");
		}
		catch (Exception e)
		{
			if (logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace("browserMaximumIDsHidden", "buildGaiHiddenPage", e);

				// Partial output is discarded; the fallback sets DONE to '&nbsp;' rather than
				// 'true' and has no onLoad handler.
				html = new StringBuffer();
				super.page.set(super.context.getProductName(), super.context.getProductType());
				super.page.builtBySet(getClass(), className, "buildGaiHiddenPage");
				html.append(super.page.buildHiddenFrameHeader())
				.append("\n")
				.append("<SCRIPT LANGUAGE=\"JavaScript1.2\" TYPE='text/javascript'>\n")
				.append("var selectedGroups='&nbsp;';\n")
				.append("var selectedIds='&nbsp;';\n")
				.append("var DONE='&nbsp;';\n")
				.append("</SCRIPT>\n")
				.append("<BODY BGCOLOR=white>")
				.append("<CENTER><BR><BR><BR><BR><BR><BR>")
				.append("This is a hidden \"data\" frame.")
				.append("</CENTER>")
				.append("</BODY>\n" + "</HTML>\n");
		}
		return(html.toString());
	}

	/**
	 * Escapes a name for the HTML that is held in a single-quoted script
	 * string.
	 */
	private static String escapeMarkupString(String text)
	{
		// The ampersand is replaced first so the entities added next are not escaped again, and
		// the backslash before the quote so added backslashes stay single; O'Neil becomes O\'Neil.
		return text.replace("&", "&amp;").replace("<", "&lt;")
			.replace("\\", "\\\\").replace("'", "\\'");
	}

	/**
	 * Escapes a value for a double-quoted script string.
	 */
	private static String escapeScriptString(String text)
	{
		// A "<" becomes \x3c so a name containing </SCRIPT> cannot end the script block.
		return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("<", "\\x3c");
	}

	/**
	 * For this advanced feature to be enabled, the user must be logged on as
	 * an administrator and the advanced license option must not be set.
	 *
	 * @return							returns true if the feature is enabled,
	 *									false otherwise
	 */
	@Override
	public boolean isEnabled()
	{
		// True only when the session account is an administrator and isAdvancedLicensed returns
		// true.
		return ((super.context.threadData.getSession().getAccount().isAdmin()) &&
			   (super.context.config.licenseFeatures.isAdvancedLicensed()));
	}
}//class
