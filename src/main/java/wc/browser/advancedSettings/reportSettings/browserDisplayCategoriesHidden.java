/*
 * Builds a hidden data frame for a display-categories policy named by the request's query string.
 * getContent first calls loadPolicy, which sets the shared fields policyName and policy. It then
 * collects the policy's known groups and its users into parallel lists and hands them to
 * buildGaiHiddenPage. That method emits JavaScript variables holding TEXTAREA and hidden-input
 * markup, plus a setBlockPolicy function that fills the parent display frame's Form1: the name
 * field, the Delete and name enable flags, and one radio pair per category. Any exception while
 * building yields a fallback page with placeholder variables.
 */
package wc.browser.advancedSettings.reportSettings;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.BrowserPage;
import unnamed.DivUpdateBody;
import unnamed.ListMatcher;
import unnamed.PolicyRegistry;
import unnamed.StringUtil;
import unnamed.Category;
import unnamed.WebApplication;

import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.policy.policyDataDisplayCategories;
import wc.utils.wfw.wfwPage;

public class browserDisplayCategoriesHidden extends BrowserPage {

    private static final String LOG_TAG = "browserDisplayCategoriesHidden";
	/**
	 * Set by loadPolicy to the percent-decoded query string, or "EMPTY" when there is no policy to
	 * load; buildGaiHiddenPage reads it, so loadPolicy must run first.
	 */
	private String policyName = null;
	/**
	 * Stays null when nothing is loaded; buildGaiHiddenPage may replace it with the Default
	 * startup policy for the "Create new policy" name.
	 */
	private policyDataDisplayCategories policy = null;

	/**
	 * Leaves context, page and header unset; only the context constructor runs init.
	 */
	public browserDisplayCategoriesHidden() {
    }

	public browserDisplayCategoriesHidden(WebApplication context) {
		super.context = context;
		init();
	}  

    private void init() {
        // Initialize page objects.
        super.page = new wfwPage();
		header = new DivUpdateBody();
    }

    public void loadPolicy() {
		boolean calt = true;
		String mn = "getData";

		// The whole query string is decoded as the name, so a request ending "?My%20Policy" names
		// the policy "My Policy".
		policyName = StringUtil.decodePercentEncoding(unnamed.DateFormatter2.valueOrDefault("EMPTY", super.context.threadData.getRequest().getQuery()));

		// On "EMPTY" no lookup happens and policy keeps whatever value it already had.
		if(policyName.equals("EMPTY")) {
			calt = false;
		}

		if(calt) {
			if(logging.getInstance().pminReady())
				logging.getInstance().pmin(LOG_TAG, mn,"Loading policy (" + policyName + ")" );
			// The registry result is cast, so a non-display-categories policy throws
			// ClassCastException here, outside buildGaiHiddenPage's try block.
			policy = (policyDataDisplayCategories) PolicyRegistry.getInstance().getPolicy(
                                                   "DISPLAY_CATEGORIES", policyName);
		}
		else
			if(logging.getInstance().pminReady())
				logging.getInstance().pmin(LOG_TAG, mn, "No policy to load." );
	}

	@Override
	public String getContent() {
		loadPolicy();

		// Parallel lists: groupId receives group names and groupValue the matching ids as decimal
		// strings, so index i of both describes the same group.
		ArrayList groupId = new ArrayList();
		ArrayList groupValue = new ArrayList();
		ArrayList userIdArray = new ArrayList();

		if(policy != null){
			Long iter;
			long groupIdLong;
			Iterator myiter = policy.groupsGet().iterator();
			while(myiter.hasNext()){
				iter = (Long) myiter.next();
				groupIdLong = iter.longValue();
				// Groups that ListMatcher does not know are dropped from both lists, keeping them
				// aligned; with groups 5 and 9 where only 9 is known, each list gets one entry for
				// 9.
				if(ListMatcher.hasGroup(groupIdLong)){
					groupId.add(ListMatcher.getGroupName(groupIdLong));
					groupValue.add("" + groupIdLong);
				}
			}

			String userIterator;
			Iterator userIterForId = policy.usersGet().iterator();
			while(userIterForId.hasNext()){
				userIterator = (String) userIterForId.next();
				userIdArray.add(userIterator);
			}
		}
		// With no policy all three lists are empty, which yields empty TEXTAREAs and an empty
		// hidden value.
		return buildGaiHiddenPage(groupId, groupValue, userIdArray);
	}

	/**
	 * groupIds lists the group ids in the order of groupNames. An empty
	 * list gives an empty TEXTAREA or hidden value.
	 */
	public String buildGaiHiddenPage(ArrayList groupNames, ArrayList groupIds, ArrayList userIds)
	{
		// Names this method in the built-by marker and in the error log.
		String mn = "buildGaiHiddenPage";

		StringBuffer buffer = new StringBuffer();

		try {

			super.context.responseHeaders.setHtml(super.context.getServerVersion(),true,false);

			super.page.set(super.context.getProductName(),super.context.getProductType());
			super.page.builtBySet(getClass(),LOG_TAG,mn);

			// Header
			Iterator i;

			buffer.append(super.page.buildHiddenFrameHeader());
			buffer.append("\n");

			buffer.append("<SCRIPT LANGUAGE=\"JavaScript1.2\">"); buffer.append("\n");

			// Each variable is a single-quoted JavaScript string holding markup, so names pass
			// through textareaLiteral, and the separator "\\n" writes backslash-n, which
			// JavaScript reads as a newline.
			buffer.append("var selectedGroups='");
				buffer.append("<TEXTAREA NAME=\"").append(super.context.cgiParser.selectedGroupsParam()).append("\"" + " CLASS=\"form1\" ROWS=\"2\" COLS=\"30\">");
					if(groupNames.size() > 0) {
						i = groupNames.iterator();
						// The size check guards the do-while, whose body calls next() before any
						// hasNext() test and would throw on an empty list.
						do {
							buffer.append(textareaLiteral((String)i.next()));
							if(i.hasNext())
								buffer.append("\\n");
						} while (i.hasNext());
					}
				buffer.append("</TEXTAREA>");
				buffer.append(" ").append("<INPUT TYPE=\"hidden\"" + " NAME=\"").append(super.context.cgiParser.selectedGroupIdsParam()).
				append("\"" + " VALUE=\"");
					if(groupIds.size() > 0) {
						i = groupIds.iterator();
						do {
							// Ids come from getContent as numeric strings, so they are appended
							// without encoding.
							buffer.append((String)i.next());
							if(i.hasNext())
								buffer.append("\\n");
						} while (i.hasNext());
					}
				buffer.append("\">';\n");

				buffer.append("var selectedIds='");
				buffer.append("<TEXTAREA NAME=\"").append(super.context.cgiParser.selectedIdsParam()).append("\"" + " CLASS=\"form1\" ROWS=\"2\" COLS=\"30\">");
					if(userIds.size() > 0) {
						i = userIds.iterator();
						do {
							buffer.append(textareaLiteral((String)i.next()));
							if(i.hasNext())
								buffer.append("\\n");
						} while (i.hasNext());
					}
				buffer.append("</TEXTAREA>';\n");

				// Javascript function which sets starting web category blocking checkbox selection
				buffer.append("function setBlockPolicy()\n");
				buffer.append("{\n");
					buffer.append("\t").append("parent.display.document.Form1.policyName.value=\"");
					// "Create new policy" is a sentinel: the name field shows a prompt instead of
					// the name.
					if(policyName.equals("Create new policy"))
						buffer.append("Enter New Policy Name Here");
					else
						// Escaped so the name cannot leave the JavaScript string literal
						buffer.append(policyName.replace("\\", "\\\\").replace("\"", "\\\"").replace("<", "\\x3C"));
					buffer.append("\";\n");
					// Delete is disabled for the sentinel and for Default; only Default also locks
					// the name field.
					if(policyName.equals("Create new policy") ||
					   policyName.equals("Default"))
						buffer.append("\t").append("parent.display.document.Form1.Delete.disabled = true;\n");
					else
						buffer.append("\t").append("parent.display.document.Form1.Delete.disabled = false;\n");

					if(policyName.equals("Default"))
						buffer.append("\t").append("parent.display.document.Form1.policyName.disabled = true;\n");
					else
						buffer.append("\t").append("parent.display.document.Form1.policyName.disabled = false;\n");

					buffer.append("\t").append("var myradio;\n");

					int catlistSize = listhackInterface.getInstance().getCategorySet().size();
					int categoryIndex = 0;
					// A new policy starts from Default's startup choices; this replaces the policy
					// field for the rest of the page build.
					if(policyName.equals("Create new policy")) {
						policy = (policyDataDisplayCategories) PolicyRegistry.getInstance().getStartupPolicy(
								"Default", "DISPLAY_CATEGORIES");
					}
					for (Iterator categoryIter = listhackInterface.getInstance().getCategorySet().iterator(); categoryIter.hasNext();) {
						Category currentCategory = (Category)categoryIter.next();
						// Radio names use the category's list index from getIndex, not its
						// position in this loop.
						categoryIndex = listhackInterface.getInstance().getIndex(currentCategory);
						buffer.append("\t").append("myradio = parent.display.document.Form1.categoryIndex").append(categoryIndex).append(";\n");
						// The runtime guard skips categories that have no radio pair on the
						// display form.
						buffer.append("\t").append("if( myradio )\n\t{\n");
						// With no policy every category counts as displayed, checking the second
						// radio; otherwise a hidden category checks the first.
						if(policy==null || policy.isCategoryDisplayOn(categoryIndex)) {
							buffer.append("\t\tmyradio[0].checked = false;\n");
							buffer.append("\t\tmyradio[1].checked = true;\n");
						}
						else {
							buffer.append("\t\tmyradio[0].checked = true;\n");
							buffer.append("\t\tmyradio[1].checked = false;\n");
						}
						buffer.append("\t}\n");
					}

					buffer.append("\t").append("parent.gaiselected_load();\n");
					buffer.append("\t").append("parent.display.updateBlockAllowClasses( 'radio', 'categoryIndex' );\n");
				buffer.append("}\n");


				// The final script variable; the fallback page sets it to "&nbsp;" instead of
				// 'true'.
				buffer.append("var DONE='true';\n");

			buffer.append("</SCRIPT>");
			buffer.append("\n");

			buffer.append("<BODY BGCOLOR=white");
			// onLoad is added only for a real name, so with "EMPTY" setBlockPolicy is defined but
			// never runs.
			if(policyName != null && !policyName.equals("") && !policyName.equals("EMPTY")) {
				buffer.append(" onLoad=\"setBlockPolicy();\"");
			}
			buffer.append(">");

			buffer.append("<CENTER><BR><BR><BR><BR><BR><BR>");
			buffer.append("This is a hidden \"data\" frame.");
			buffer.append("</CENTER>");
			buffer.append("</BODY>\n");

			// Footer
			buffer.append("</HTML>\n");

		} // end try
		catch(Exception e) {
			// Any failure drops the partial buffer and rebuilds a minimal page whose variables
			// hold "&nbsp;" and which defines no setBlockPolicy.
			if (logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(LOG_TAG,mn,e);
			buffer = new StringBuffer();
			super.page.set(super.context.getProductName(),super.context.getProductType());
			super.page.builtBySet(getClass(),LOG_TAG,mn);
			buffer.append(super.page.buildHiddenFrameHeader());
			buffer.append("\n");
			buffer.append("<SCRIPT LANGUAGE=\"JavaScript1.2\" TYPE='text/javascript'>\n");
			buffer.append("var selectedGroups='").append("&nbsp;").append("';\n");
			buffer.append("var selectedIds='").append("&nbsp;").append("';\n");
			buffer.append("var DONE='").append("&nbsp;").append("';\n");
			buffer.append("</SCRIPT>\n");
			buffer.append("<BODY BGCOLOR=white>");
			buffer.append("<CENTER><BR><BR><BR><BR><BR><BR>");
			buffer.append("This is a hidden \"data\" frame.");
			buffer.append("</CENTER>");
			buffer.append("</BODY>\n");
			// Footer
			buffer.append("</HTML>\n");
		} // end catch

		return buffer.toString();

    }

	// Encodes text for TEXTAREA content placed inside a single-quoted JavaScript string
	private static String textareaLiteral(String s) {
		// Null becomes an empty string; otherwise "a'b<c" becomes "a&#39;b&lt;c". Raw line breaks
		// and U+2028/U+2029 would end the JavaScript string, so they become entities. Backslashes
		// are doubled last, which works because the earlier entities contain none.
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;")
				.replace("\r", "&#13;").replace("\n", "&#10;")
				.replace("\u2028", "&#8232;").replace("\u2029", "&#8233;")
				.replace("\\", "\\\\");
	}

		//Only available to admin users while the restricted license feature is off
		@Override
		public boolean isEnabled() {
			// Both conditions must hold; a non-admin, or any user while the restriction is on,
			// gets false.
			if(super.context.threadData.session().user().isAdmin() &&
			   !(super.context.config.licenseFeatures.isRestricted())) {
				return true;
			} else {
				return false;
			}
		}
}
