/*
 * Builds the hidden data frame that gives the setup page its current group and ID picks.
 * getContent reads the session's protocol filter, or falls back to the enterprise group when
 * neither groups nor IDs are stored. buildGaiHiddenPage writes the picks into the JavaScript
 * variables selectedGroups and selectedIds, each holding textarea markup, and then sets DONE to
 * 'true'. Every listed value passes through escapeForScript before it goes into the single-quoted
 * strings. If building fails, a stub page with &nbsp; placeholders is returned instead.
 */
package wc.browser.reports.realtime;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DivUpdateBody;
import unnamed.ListMatcher;

import wc.utils.logging.logging;
import wc.utils.wfw.wfwPage;

public class browserSetupFirewallHidden extends BrowserPage
{
  private static final String className = "browserSetupFirewallHidden";

  public browserSetupFirewallHidden()
    {
    }

  public browserSetupFirewallHidden(WebApplication context)
    {
    this.context = context;
    initPages();
    }

  private void initPages()
    {
    page = new wfwPage();
    header = new DivUpdateBody();
    }

  public void prepare()
    {
    }

  @Override
  public String getContent()
    {
    prepare();

    ArrayList cviGroupStrings = new ArrayList();
    ArrayList cviGroupValues = new ArrayList();
    ArrayList cviIds = new ArrayList();

    // The filter is used when it holds at least one group or ID; otherwise the enterprise group is
    // shown, with its name as text and its ID as value, and the ID list stays empty.
    if ((context.threadData.getSession().getProtocolFilter().groupsGet().size() > 0) ||
        (context.threadData.getSession().getProtocolFilter().idsGet().size() > 0)) {
      Iterator iterator = context.threadData.getSession().getProtocolFilter().groupsIteratorGet();

      while (iterator.hasNext()) {
        Long groupId = (Long)iterator.next();

        // Names and values are added in step, so index i of both lists describes the same group.
        cviGroupStrings.add(ListMatcher.getGroupName(groupId.longValue()));
        cviGroupValues.add(groupId.toString());
        }

      iterator = context.threadData.getSession().getProtocolFilter().idsIteratorGet();

      while (iterator.hasNext()) {
        cviIds.add(iterator.next());
        }
      }
    else {
      cviGroupStrings.add(ListMatcher.getEnterpriseName());
      cviGroupValues.add(ListMatcher.getEnterpriseId() + "");
      }

    return(buildGaiHiddenPage(cviGroupStrings, cviGroupValues, cviIds));
    }

  // escapes a value written as HTML inside a single-quoted JavaScript string
  private static String escapeForScript(String value)
    {
    // String.valueOf turns a null element into the text "null" rather than throwing.
    String text = String.valueOf(value);

    // HTML entities are applied first; their output holds no backslash, quote or line break, so
    // the script escaping after it leaves them intact. For example, O'Neil & Co becomes O\'Neil
    // &amp; Co.
    text = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    return(text.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n"));
    }

  public String buildGaiHiddenPage(ArrayList cviGroupStrings, ArrayList cviGroupValues, ArrayList cviIds)
    {
    StringBuffer content = new StringBuffer();

    try {
      context.responseHeaders.setHtml(context.getServerVersion(),
                                      true, false);

      page.set(context.getProductName(), context.getProductType());
      page.builtBySet(this.getClass(), className, "buildGaiHiddenPage");

      content.append(page.buildHiddenFrameHeader());
      content.append("\n");
      content.append("<SCRIPT LANGUAGE=\"JavaScript1.2\">");
      content.append("\n");

      // One JavaScript string spans the textarea and the hidden input, so the markup must stay on
      // one source line. Values are joined by a backslash and n, which the script turns into line
      // breaks inside the string.
      content.append("var selectedGroups='");
      content.append("<TEXTAREA NAME=\"");
      content.append(context.cgiParser.getGroupsName());
      content.append("\" CLASS=\"form1\" ROWS=\"2\" COLS=\"30\">");
      if (cviGroupStrings.size() > 0) {
        for (Iterator iterator = cviGroupStrings.iterator(); iterator.hasNext();) {
          content.append(escapeForScript((String)iterator.next()));

          if (iterator.hasNext()) {
            content.append("\\n");
            }
          }
        }
      content.append("</TEXTAREA>");
      content.append(" ");
      content.append("<INPUT TYPE=\"hidden\" NAME=\"");
      content.append(context.cgiParser.getGroupsValueName());
      content.append("\" VALUE=\"");
      // The hidden input carries the group IDs in the same order as the names in the textarea;
      // names A and B with IDs 5 and 9 give A\nB and VALUE="5\n9".
      if (cviGroupValues.size() > 0) {
        for (Iterator iterator = cviGroupValues.iterator(); iterator.hasNext();) {
          content.append(escapeForScript((String)iterator.next()));

          if (iterator.hasNext()) {
            content.append("\\n");
            }
          }
        }
      content.append("\">';");
      content.append("\n");

      content.append("var selectedIds='");
      content.append("<TEXTAREA NAME=\"");
      content.append(context.cgiParser.getIdsName());
      content.append("\" CLASS=\"form1\" ROWS=\"2\" COLS=\"30\">");
      if (cviIds.size() > 0) {
        for (Iterator iterator = cviIds.iterator(); iterator.hasNext();) {
          content.append(escapeForScript((String)iterator.next()));

          if (iterator.hasNext()) {
            content.append("\\n");
            }
          }
        }
      content.append("</TEXTAREA>");
      content.append("';");
      content.append("\n");

      // DONE is written after both variables and is 'true' only on this path; the fallback sets it
      // to '&nbsp;'.
      content.append("var DONE='true';");
      content.append("\n");
      content.append("</SCRIPT>");
      content.append("\n");

      content.append("<BODY BGCOLOR=white");
      content.append(">");
      content.append("<CENTER><BR><BR><BR><BR><BR><BR>");
      content.append("This is a hidden \"data\" frame.");
      content.append("</CENTER>");
      content.append("</BODY>");
      content.append("\n");
      content.append("</HTML>");
      content.append("\n");
      }
    catch (Exception exception) {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perrStackTrace(className, "buildGaiHiddenPage", exception);
        }

      content = new StringBuffer();

      page.set(context.getProductName(), context.getProductType());
      page.builtBySet(this.getClass(), className, "buildGaiHiddenPage");

      content.append(page.buildHiddenFrameHeader());
      content.append("\n");
      content.append("<SCRIPT LANGUAGE=\"JavaScript1.2\" TYPE='text/javascript'>");
      content.append("\n");
      content.append("var selectedGroups='&nbsp;';");
      content.append("\n");
      content.append("var selectedIds='&nbsp;';");
      content.append("\n");
      content.append("var DONE='&nbsp;';");
      content.append("\n");
      content.append("</SCRIPT>");
      content.append("\n");

      content.append("<BODY BGCOLOR=white>");
      content.append("<CENTER><BR><BR><BR><BR><BR><BR>");
      content.append("This is a hidden \"data\" frame.");
      content.append("</CENTER>");
      content.append("</BODY>");
      content.append("\n");
      content.append("</HTML>");
      content.append("\n");
      }

    return(content.toString());
    }

  @Override
  public boolean isEnabled()
    {
    // Both tests must pass: a non-admin account is refused before the licenses are checked.
    if (context.threadData.getSession().getAccount().isAdmin()) {
      if (context.config.licenseFeatures.isFirewallLicensed() ||
          context.config.licenseFeatures.isProxyLicensed()) {
        return(true);
        }
      else {
        return(false);
        }
      }
    else {
      return(false);
      }
    }
  }
