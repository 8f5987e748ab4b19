/*
 * Builds the hidden data frame for the protocol-blocking policy editor. It reads a policy name
 * from the request query, looks that policy up in the registry, and emits a page whose script
 * carries the policy's groups, users and selected field keys. getContent calls loadPolicy, which
 * fills the policyName and policy fields, then gathers group names, group ids and user names and
 * hands them to buildHiddenPage. The emitted setBlockPolicy function writes these values into
 * Form1 of the parent's display frame, and it runs only from the BODY onLoad handler. If building
 * fails, a minimal page without that function is returned instead.
 */
package wc.browser.advancedSettings.filterSettings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import unnamed.BrowserPage;
import unnamed.DivUpdateBody;
import unnamed.ListMatcher;
import unnamed.PolicyRegistry;
import unnamed.StringUtil;
import unnamed.WebApplication;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.policy.policyDataBlockProtocol;
import wc.utils.wfw.wfwPage;

public class browserBlockProtocolsHidden extends BrowserPage
{
	private static final String LOG_TAG = "browserBlockProtocolsHidden";

	/**
	 * Name taken from the request query, or "EMPTY" when the query gave none; set by loadPolicy
	 * and read throughout buildHiddenPage.
	 */
	private String 							policyName = null;
	/**
	 * Policy looked up for policyName, or null when nothing was loaded; buildHiddenPage may
	 * replace it with the startup Default policy.
	 */
	private policyDataBlockProtocol 		policy = null;


	public browserBlockProtocolsHidden(){
		super();
	}

	/**
	 * Sets the context that loadPolicy, buildHiddenPage and isEnabled read request, session and
	 * response data from, then creates the page and header builders.
	 */
	public browserBlockProtocolsHidden(WebApplication context)
	{
		super.context = context;
		init();
	}

	private void init()
	{
		super.page = new wfwPage();
		super.header = new DivUpdateBody();
	}

	/**
	 * The whole query string is percent-decoded and used as the policy name; a missing query
	 * becomes the "EMPTY" sentinel, which skips the registry lookup and leaves policy unchanged.
	 */
	public void loadPolicy()
	{
		String http_policyName = StringUtil.decodePercentEncoding(unnamed.DateFormatter2.valueOrDefault("EMPTY", super.context.threadData.getRequest().getQuery()));
	    policyName = http_policyName;

	    if (!policyName.equals("EMPTY"))
	    {
	    	if(logging.getInstance().pminReady())
	    		logging.getInstance().pmin(LOG_TAG, "getData", "Loading policy ("+policyName+")");

		    // The registry result is cast to the block-protocol type, so the entry stored under
		    // "BLOCK_PROTOCOL" must be of that class or a ClassCastException is thrown.
		    policy = (policyDataBlockProtocol) PolicyRegistry.getInstance().getPolicy("BLOCK_PROTOCOL", policyName);
	    }
	    else
	    {
	    	if(logging.getInstance().pminReady())
	    		logging.getInstance().pmin(LOG_TAG, "getData", "No policy to load.");
	    }
	}

	@Override
	public String getContent()
	{
		// loadPolicy runs on each request so that the fields match the current query before the
		// page is built.
		loadPolicy();
			ArrayList 					groupNames = new ArrayList();
			ArrayList 					groupIds = new ArrayList();
			ArrayList 					userNames = new ArrayList();

			if(policy != null){
				// Groups that ListMatcher does not know are dropped from both lists together,
				// which keeps groupNames and groupIds aligned index by index; stored ids 5 and 9
				// with only 9 known yield one name and the id "9".
				for (long policyGroup : policy.groupsGet()){
					if(ListMatcher.hasGroup(policyGroup)){
						groupNames.add(ListMatcher.getGroupName(policyGroup));
						groupIds.add(policyGroup + "");
					}
				}
				for (String policyUser : policy.usersGet())
					userNames.add(policyUser);
			}
			return buildHiddenPage(groupNames, groupIds, userNames);
	}

	public String buildHiddenPage(ArrayList groupNames, ArrayList groupIds, ArrayList userNames)
	{
		StringBuffer html = new StringBuffer();

		try
		{
			super.context.responseHeaders.setHtml(super.context.getServerVersion(), true, false);

			super.page.set(super.context.getProductName(), super.context.getProductType());
			super.page.builtBySet(this.getClass(), "browserBlockProtocolsHidden", "buildGaiHiddenPage");
			html.append(super.page.buildHiddenFrameHeader());

			html.append("\n");
			html.append("<SCRIPT LANGUAGE=\"JavaScript1.2\">");
			html.append("\n");

			// selectedGroups is a single-quoted script string holding TEXTAREA markup plus a
			// hidden input; the Java "\\n" writes a backslash-n escape, so names A and B become
			// two lines once the script string is evaluated.
			html.append("var selectedGroups='");
			html.append("<TEXTAREA NAME=\"");
			html.append(super.context.cgiParser.groupNamesField());
			html.append("\" CLASS=\"form1\" ROWS=\"2\" COLS=\"30\">");
			if (groupNames.size() > 0){
				Iterator iter = groupNames.iterator();
				while (iter.hasNext()){
					String group = escapeTextareaScriptValue((String) iter.next());
                    html.append(group);
                    if (iter.hasNext()) {
                        html.append("\\n");
                    }
				}
			}
			html.append("</TEXTAREA>");
			html.append(" ");

			html.append("<INPUT TYPE=\"hidden\" NAME=\"");
			html.append(super.context.cgiParser.groupIdsField());
			html.append("\" VALUE=\"");
			// Ids are numeric group ids turned into text in getContent, joined with the same
			// backslash-n escape as the names.
			if (groupIds.size() > 0){
				Iterator iter = groupIds.iterator();
				while (iter.hasNext()){
					html.append((String) iter.next());
                    if (iter.hasNext()) {
                        html.append("\\n");
                    }
				}
			}
			html.append("\">';\n");

			html.append("var selectedIds='");
			html.append("<TEXTAREA NAME=\"");
			html.append(super.context.cgiParser.userNamesField());
			html.append("\" CLASS=\"form1\" ROWS=\"2\" COLS=\"30\">");
			if (userNames.size() > 0){
				Iterator iter = userNames.iterator();
				while (iter.hasNext()){
					String name = escapeTextareaScriptValue((String) iter.next());
                    html.append(name);
                    if (iter.hasNext()) {
                        html.append("\\n");
                    }
				}
			}
			html.append("</TEXTAREA>';\n\n");

			html.append("function setBlockPolicy()\n");
			html.append("{\n");

			html.append("\tparent.display.document.Form1.policyName.value=\"");
			// For "Create new policy" the name field gets a prompt text instead of the name.
			if(policyName.equals("Create new policy"))
				html.append("Enter New Policy Name Here");
			else
				html.append(escapeScriptString(policyName));
			html.append("\";\n");

			// Delete is enabled for any named policy except "Create new policy" and "Default";
			// only "Default" also locks the name field.
			if(!policyName.equals("Create new policy") && !policyName.equals("Default"))
				html.append("\tparent.display.document.Form1.Delete.disabled = false;\n");
			else
				html.append("\tparent.display.document.Form1.Delete.disabled = true;\n");

			if(policyName.equals("Default"))
				html.append("\tparent.display.document.Form1.policyName.disabled = true;\n");
			else
				html.append("\tparent.display.document.Form1.policyName.disabled = false;\n");

			if(policyName.equals("Create new policy"))
			 {
			    // A new policy starts from the startup Default policy, so selectedValues below
			    // shows the default's field keys rather than anything looked up under the
			    // placeholder name.
			    policy = (policyDataBlockProtocol) PolicyRegistry.getInstance().getStartupPolicy("Default", "BLOCK_PROTOCOL");
			 }

			 html.append("\tvar selectedValues = [");
			 if(policy != null && !policy.isEmpty())
			 {
				 // The field map's keys are copied into a HashSet, so their order in the array
				 // follows hash order; a null or empty policy yields an empty array.
				 HashSet aSet = new HashSet((policy.fieldsGet().keySet()));
				 Iterator it = aSet.iterator();
				 while(it.hasNext())
				 {
					 String selectedValue = (String)it.next();
					 html.append("\"").append(escapeScriptString(selectedValue)).append("\"");
					 if(it.hasNext())
						 html.append(",");
				 }

			 }
	 		html.append("];\n");
	 		html.append("\tparent.display.updateSelectedContentTypes( selectedValues );\n");

			html.append("\tparent.gaiselected_load();\n");
			html.append("}\n");

			html.append("var DONE='true';\n");
			html.append("</SCRIPT>");

			html.append("\n");
			html.append("<BODY BGCOLOR=white");
			// Without a real policy name no onLoad handler is emitted, so setBlockPolicy is
			// defined but never run.
			if(policyName != null && !policyName.equals("") && !policyName.equals("EMPTY"))
				html.append(" onLoad=\"setBlockPolicy();\"");
			html.append(">");
			html.append("<CENTER><BR><BR><BR><BR><BR><BR>");
			html.append("This is a hidden \"data\" frame.");
			html.append("</CENTER>");
			html.append("</BODY>\n");
			html.append("</HTML>\n");
		}
		catch (Exception exception)
		{
			if(logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(LOG_TAG, "buildGaiHiddenPage", exception);

			// Partial output is discarded; the fallback page sets DONE to '&nbsp;' rather than
			// 'true' and omits setBlockPolicy and the onLoad handler.
			html = new StringBuffer();

			super.page.set(super.context.getProductName(), super.context.getProductType());
			super.page.builtBySet(this.getClass(), "browserBlockProtocolsHidden", "buildGaiHiddenPage");
			html.append(super.page.buildHiddenFrameHeader());

			html.append("\n");
			html.append("<SCRIPT LANGUAGE=\"JavaScript1.2\" TYPE='text/javascript'>\n");
			html.append("var selectedGroups='&nbsp;';\n");
			html.append("var selectedIds='&nbsp;';\n");
			html.append("var DONE='&nbsp;';\n");
			html.append("</SCRIPT>\n");
			html.append("<BODY BGCOLOR=white>");
			html.append("<CENTER><BR><BR><BR><BR><BR><BR>");
			html.append("This is a hidden \"data\" frame.");
			html.append("</CENTER>");
			html.append("</BODY>\n");
			html.append("</HTML>\n");
		}

		return html.toString();
	}

	// Escapes a value placed inside a double-quoted script string.
	private static String escapeScriptString(String value)
	{
		// Backslashes are doubled first so that the backslashes added by later replacements are
		// not doubled again; '<' becomes \x3C so a value cannot end the SCRIPT block, e.g. a"b
		// becomes a\"b.
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n").replace("<", "\\x3C");
	}

	// Encodes text for a TEXTAREA body placed inside a single-quoted script string.
	private static String escapeTextareaScriptValue(String value)
	{
		// HTML entities come first, with '&' before the others so the entities produced stay
		// intact; script escaping follows, e.g. it's<1 becomes it\'s&lt;1.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
	}

	@Override
	public boolean isEnabled()
	{
		// Shown only to administrators on an appliance license.
		if (super.context.threadData.getSession().getUser().isAdmin() && cfsCfgMaster.licenseFeatures.isApplianceLicense())
			return true;

		else
			return false;
	}

}
