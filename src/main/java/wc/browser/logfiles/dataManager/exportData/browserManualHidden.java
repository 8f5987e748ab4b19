/*
 * Produces a hidden data frame page holding the current group and ID selections. It reads these
 * from the session's report details, filters them by the user's allowed groups, and writes them
 * into script variables. getContent builds two parallel lists, display names in gaiList and
 * numeric group values in groupValues, plus the filtered ID list, and passes all three to
 * buildHiddenFrame. buildHiddenFrame emits a complete page whose script defines selectedGroups and
 * selectedIds as quoted textarea markup and sets DONE to 'true'. On any exception it logs and
 * returns the same page with placeholder values.
 */
package wc.browser.logfiles.dataManager.exportData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.BrowserPage;
import unnamed.DateFormatter2;
import unnamed.DivUpdateBody;
import unnamed.XmlUtil;
import unnamed.ListMatcher;
import unnamed.WebApplication;

import wc.browser.accounts.browserAllowedGaiData;
import wc.browser.accounts.browserReportDetailsData;
import wc.utils.logging.logging;
import wc.utils.wfw.wfwJavascript;
import wc.utils.wfw.wfwPage;

public class browserManualHidden extends BrowserPage {
    private static final String pageName = "browserManualHidden";

    /**
     * Default constructor.
     */
    public browserManualHidden() {
        super();
    }

    /**
     * Build object with query/post/instance data to be used by getContent() and
     * other methods.
     * 
     * @param context Stores CGI data and methods used to construct the result html
     *            page
     */
    public browserManualHidden(WebApplication context) {
        this.context = context;
        initPage();
    }

    /**
     * Initialize variables used by all other methods. These variables MUST be
     * initialized before getContent() is called.
     */
    private void initPage() {
        // Initialize WFW document constructors.
        page = new wfwPage();
        header = new DivUpdateBody();
        script = new wfwJavascript();
    }

    @Override
    public String getContent() {
        String content;
        // Holds group indexes as Long while filtering, then is overwritten in place with group
        // names; the raw List type allows this mixed use.
        List gaiList = new ArrayList();
        List ids;

        browserAllowedGaiData gai = context.threadData.sessionGet()
                .userAccountGet().allowedGaiGet();
        browserReportDetailsData data = context.threadData
                .sessionGet().reportDetailsGet();
        // Admins skip every allowed-group check below; non-admins keep only groups and IDs within
        // their allowed groups.
        boolean isAdmin = context.threadData.sessionGet().userAccountGet()
                .isAdmin();

        // let us first test the groups
        data.groupsGet();
        for (String groupString : data.groupsGet() ) {
            // An unparsable group string becomes -1, which is then kept only if both the
            // permission check and ListMatcher.hasGroup accept it.
            long groupIndex = DateFormatter2.parseLong(-1L, groupString);
            if (isAdmin || gai.isGroupAllowed(groupIndex))
            	if(ListMatcher.hasGroup(groupIndex))
            		gaiList.add(groupIndex);
        }

        int count = gaiList.size();
        List groupValues = new ArrayList();
        // Index i links the two lists: for a kept group 5, gaiList[i] becomes its name and
        // groupValues[i] becomes "5", so the names shown and the values submitted stay in the same
        // order.
        for (int i = 0; i < count; ++i) {
            long g = ((Long) gaiList.get(i)).longValue();
            gaiList.set(i, ListMatcher.getGroupName(g));
            groupValues.add(""+g);
        }
        
        // lets us test the ids
        ids = data.idsGet();
        Iterator iterator = ids.iterator();
        // IDs are removed through the iterator of the list that idsGet returned. Unlike groups,
        // they are checked only against the user's allowed groups, not against
        // ListMatcher.hasGroup.
        while (iterator.hasNext()) {
            String id = (String) iterator.next();
            long groupId = ListMatcher
                    .getGroupIdOfUser(id);

            if (!isAdmin && !gai.isGroupAllowed(groupId)) {
                iterator.remove();
            }
        }
        // When filtering leaves nothing, getRandomGroup picks one group from the user's allowed
        // set, so buildHiddenFrame never receives both lists empty.
        if ((ids.size() == 0) && (gaiList.size() == 0)) {
            long temp = gai.getRandomGroup();
            gaiList.add(ListMatcher.getGroupName(temp));
            groupValues.add(""+temp);
        }

        content = buildHiddenFrame(gaiList, groupValues, ids);
        return content;
    }

    /**
     * Builds the frame in one buffer. Every value lands inside a single-quoted JavaScript string,
     * so each one must be escaped to keep the script valid.
     */
    public String buildHiddenFrame(List gaiList, List groupValues, List ids) {
        StringBuffer html = new StringBuffer();

        try {
            context.responseHeaders
                    .setHtml(
                            context
                                    .getServerVersion(),
                            true,
                            false );
            page.set(context.getProductName(), context
                    .getProductType());
            page.builtBySet(getClass(), pageName,
                    "buildGaiHiddenPage");
            html.append(page.buildHiddenFrameHeader());
            html.append("\n");
            html.append("<SCRIPT LANGUAGE=\"JavaScript1.2\">");
            html.append("\n");
            // selectedGroups holds, in one single-quoted string, the markup of a textarea listing
            // the group names and a hidden input carrying the group values.
            html.append("var selectedGroups='");
            html.append("<TEXTAREA NAME=\"").append(context.cgiParser.groupsTextField());
            html
                    .append("\" CLASS=\"form1\" ROWS=\"2\" COLS=\"30\">");

            if (gaiList.size() > 0) {
                // modify output so the page doesn't break
                for (Iterator iter = gaiList.iterator(); iter.hasNext();) {
                    String name = (String) iter.next();
                    // XML escaping runs first, then backslashes are doubled before quotes and line
                    // breaks get their own backslash, so the added escapes aren't doubled again:
                    // O'Neil becomes O\'Neil.
                    name = XmlUtil.escape(name);
                    name = name.replace("\\", "\\\\");
                    name = name.replace("'", "\\'");
                    name = name.replace("\r", "\\r");
                    name = name.replace("\n", "\\n");
                    html.append(name);
                    if (iter.hasNext()) {
                        // The separator is written as backslash-n, which the browser reads as a
                        // line break inside the string, giving one name per textarea line.
                        html.append("\\n");
                    }
                }
            }

            html.append("</TEXTAREA>");
            html.append(" ");
            html.append("<INPUT TYPE=\"hidden\" NAME=\"").append(context.cgiParser.groupsField());
            html.append("\" VALUE=\"");
            // Values are joined with the same separator, so groups 3 and 7 give a VALUE of 3, a
            // line break, then 7.
            if (groupValues.size() > 0)
            	for (Iterator iter = groupValues.iterator(); iter.hasNext();) {
            		html.append((String) iter.next());
                    if (iter.hasNext()) {
                        html.append("\\n");
                    }
            	}

            html.append("\">';\n");

            html.append("var selectedIds='");
            html.append("<TEXTAREA NAME=\"").append(context.cgiParser.idsTextField());
            html
                    .append("\" CLASS=\"form1\" ROWS=\"2\" COLS=\"30\"");
            html.append(">");
            
            if (ids.size() > 0) {
                // escape the ids so they don't break the page
                for (Iterator iter = ids.iterator(); iter
                        .hasNext();) {
                    String name = (String) iter.next();

                    // IDs get XML escaping plus backslash and quote escaping, but their carriage
                    // returns and line feeds are not escaped as group names' are.
                    String idHTML = XmlUtil.escape(name);
                    idHTML = idHTML.replace("\\", "\\\\");
                    idHTML = idHTML.replace("'", "\\'");

                    html.append(idHTML);

                    if (iter.hasNext()) {
                        html.append("\\n");
                    }
                }
            }

            html.append("</TEXTAREA>';\n");

            // DONE is set to 'true' only on this success path; the fallback below sets it to
            // &nbsp; instead.
            html.append("var DONE='true';\n");
            html.append("</SCRIPT>");
            html.append("\n");

            html.append("<BODY BGCOLOR=white>");
            html.append("<CENTER>");
            html.append("<BR><BR><BR><BR><BR><BR>");
            html.append("This is a hidden \"data\" frame.");
            html.append("</CENTER>");
            html.append("</BODY>\n");

            html.append("</HTML>\n");
        } catch (Exception e) {
        	  // The error is logged only when the error log is ready. The partly built buffer is
        	  // then discarded, so no half-written script is returned.
        	  if ( logging.getInstance().perrReady() )
              {
                  logging.getInstance().perrStackTrace(pageName,
                          "buildGaiHiddenPage", e );
              }
        	  html = new StringBuffer();
        	  
        	  page.set(context.getProductName(), context
                      .getProductType());
              page.builtBySet(getClass(), pageName,
                      "buildGaiHiddenPage");
              html.append(page.buildHiddenFrameHeader());
              html.append("\n");
              html
                      .append("<SCRIPT LANGUAGE=\"JavaScript1.2\" "
                              + "TYPE='text/javascript'>\n");
              html.append("var selectedGroups='&nbsp;';\n");
              
              html.append("var selectedIds='&nbsp;';\n");

              html.append("var DONE='&nbsp;';\n");
              html.append("</SCRIPT>\n");

              html.append("<BODY BGCOLOR=white>");
              html.append("<CENTER>");
              html.append("<BR><BR><BR><BR><BR><BR>");
              html.append("This is a hidden \"data\" frame.");
              html.append("</CENTER>");
              html.append("</BODY>\n");

              html.append("</HTML>\n");
        }

        return html.toString();
    }

    @Override
    public boolean isEnabled() {
        // The condition reduces to a restricted license combined with a request path other than
        // /reports/hidden/index.html, so under a restricted license this page is enabled only at
        // that path.
        if (context.config.licenseFeatures.isRestricted()
                && (!context.config.licenseFeatures.isRestricted() || !context.threadData.requestGet().getUriPath()
                        .equals("/reports/hidden/index.html")))
            return false;

        return true;
    }
}
