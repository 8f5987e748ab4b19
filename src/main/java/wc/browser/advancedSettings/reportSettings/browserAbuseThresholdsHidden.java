package wc.browser.advancedSettings.reportSettings;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.BrowserCgiData;
import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.Category;
import unnamed.DivUpdateBody;
import unnamed.ListMatcher;
import unnamed.PolicyRegistry;
import unnamed.StringUtil;

import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.policy.policyDataThreshold;
import wc.utils.wfw.wfwPage;

/**
 * Hidden data frame for the threshold policy screen. It emits script variables (selectedGroups,
 * selectedIds, DONE) and a setThresholdPolicy() function, which the parent frame reads to fill its
 * visible Form1.
 */
public class browserAbuseThresholdsHidden extends BrowserPage
{
  // ----------------------------- constants ----------------------------------

  /**
   * Packaged (private) name of this class.
   */
  private static final String TAG = "browserAbuseThresholdsHidden";

  // ------------------------- private/protected fields ----------------------

  /**
   * Name of the policy that is to be loaded.
   */
  private String policyName = null;

  /**
   * Actual policy data that will be used to populate the page.
   */
  private policyDataThreshold policy = null;

  // --------------------------------- public methods ------------------------

  /**
   * Constructor.
   */
  public browserAbuseThresholdsHidden() { }

  /**
   * Constructor with browser thread parameters passed in.
   *
   * @param browserThread BrowserThread object that contains classes and data
   *        to display page.
   */
  public browserAbuseThresholdsHidden(WebApplication browserThread)
  {
    super.context = browserThread;
    this.initFields();
  }

  /**
   * Instantiates all of the objects that will be used.
   */
  private void initFields()
  {
    super.page    = new wfwPage();
    header        = new DivUpdateBody();
  }

  /**
   * Loads policy.
   */
  public void loadPolicy()
  {
    // Extract the policy name from the query.
    this.policyName = StringUtil.decodePercentEncoding
                      (unnamed.DateFormatter2.valueOrDefault("EMPTY", super.context.threadData.getRequest().getQuery()));
    // The whole decoded query string is the policy name. "EMPTY" is the marker for no policy, so
    // nothing is loaded.
    String name = this.policyName;
    BrowserCgiData parser = super.context.cgiParser;

    // Check that the policy name is valid
    if (!name.equals("EMPTY"))
    { // The policy is valid.
      // Log the loading of the policy
      if (logging.getInstance().pminReady())
      {
        logging.getInstance().pmin(TAG, "getData", "Loading policy (" +
                                   this.policyName + ")");
      }

      // load the actual policy
      this.policy = (policyDataThreshold)
                    PolicyRegistry.getInstance().getPolicy("THRESHOLD",
                                                          this.policyName);
    }
    else
    { // Else the policy is not valid. Log the occurrence.
      if (logging.getInstance().pminReady())
        logging.getInstance ().pmin(TAG, "getData", "No policy to load.");
    }
  }

  /**
   * Overrides the builder method.  Responsible for populating and returning
   * the categories page.
   *
   * @return a String compilation of the page.
   */
  @Override
  public String getContent()
  {
    // Load the policy named in the request.
    this.loadPolicy();

    // Build lists of the policy's groups and users.
    ArrayList groupNames = new ArrayList(); // List of group names
    ArrayList groupIds   = new ArrayList(); // List of group ids
    ArrayList userIds    = new ArrayList(); // List of user ids

    // The policy stays null when the name is "EMPTY". In that case the lists stay empty and every
    // category box gets "100" further down.
    if (this.policy != null)
    {
      for (Long groupId : this.policy.groupsGet ())
      {
        long id = (long)groupId;

        // Groups no longer in the directory are skipped. Names and ids are always added together,
        // so both lists keep the same length and order.
        if (ListMatcher.hasGroup(id))
        {
          groupNames.add(ListMatcher.getGroupName(id));
          // Ids are stored as strings because buildHiddenPage casts every list entry to String.
          groupIds.add(id + "");
        }
      }

      for (String id : this.policy.usersGet ())
        userIds.add(id);
    }

    /* Build the page with the results. */
    return buildHiddenPage(groupNames, groupIds, userIds);
  }

  /**
   * Build the result page based on the input data.
   *
   * @param groupNames List which holds the selected group names.
   * @param groupIds   List which holds the selected group IDs.
   * @param userIds    List which holds the selected user IDs.
   *
   * @return String compilation of HTML for the page.
   */
  public String buildHiddenPage (ArrayList groupNames, ArrayList groupIds,
                                 ArrayList userIds)
  {
    /* The resultant code is placed here. */
    StringBuffer html = new StringBuffer();
    try
    {
      super.context.responseHeaders.setHtml(super.context
                                            .getServerVersion(), true, false);
      super.page.set(super.context.getProductName(), super.context
                     .getProductType());
      super.page.builtBySet(this.getClass(), TAG, "buildGaiHiddenPage");
      html.append(super.page.buildHiddenFrameHeader());
      html.append("\n");

      // Write in the selected groups and user IDs on the page.
      html.append("<SCRIPT LANGUAGE=\"JavaScript1.2\">");
      html.append("\n");
      html.append("var selectedGroups='");

      // The selected group names are wrapped in a textarea.
      html.append("<TEXTAREA NAME=\"" + super.context.cgiParser.getSelectedGroupsKey()
                  + "\" CLASS=\"form1\" ROWS=\"2\" COLS=\"30\">");

      // Entries are joined by the two characters backslash and n, with none after the last. Inside
      // the single-quoted script literal these become a newline, giving one name per textarea
      // line.
      if (groupNames.size() > 0)
        for (Iterator it = groupNames.iterator(); it.hasNext();)
        {
          String name = (String)it.next();
          // Each name is escaped before it goes into the textarea, which itself sits inside a
          // single-quoted script string.
          name = escapeTextareaValue(name);
          html.append(name);
          if (it.hasNext())
            html.append("\\n");
        }

      html.append("</TEXTAREA>");

      html.append(" ");

      /* The actual containing element. */
      html.append("<INPUT TYPE=\"hidden\" NAME=\""
                  + super.context.cgiParser.getSelectedGroupIdsKey() + "\" VALUE=\"");

      if (groupIds.size() > 0)
      {
        for (Iterator it = groupIds.iterator (); it.hasNext();)
        {
          // Group ids are appended unescaped. They come only from the numeric ids built in
          // getContent.
          html.append((String)it.next());
          if (it.hasNext())
            html.append("\\n");
        }
      }
      html.append("\">';\n");

      // Add users to selected list.
      html.append("var selectedIds='");

      // The selected user IDs are wrapped in a textarea.
      html.append("<TEXTAREA NAME=\"" + super.context.cgiParser.getSelectedIdsKey()
                  + "\" CLASS=\"form1\" ROWS=\"2\" COLS=\"30\">");

      if (userIds.size() > 0)
        for (Iterator it = userIds.iterator(); it.hasNext ();)
        {
          String userId = (String)it.next();
          userId = escapeTextareaValue(userId);
          html.append(userId);
          if (it.hasNext ())
            html.append("\\n");
        }

      html.append("</TEXTAREA>';\n");

      /* Function to select the correct category. */
      html.append("function setThresholdPolicy()\n");
      html.append("{\n");
      /* Set the form to have the correct policy name. */
      html.append("\tparent.display.document.Form1.policyName.value=\"");
      // "Create new policy" is a marker value. The name field gets prompt text instead of the
      // marker.
      if (this.policyName.equals("Create new policy"))
        html.append("Enter New Policy Name Here");
      else
        // Escape the name for use inside a script string literal.
        html.append(this.policyName.replace("\\", "\\\\")
                    .replace("\"", "\\\"").replace("<", "\\x3C"));

      html.append("\";\n");

      // Neither the Default policy nor the new-policy marker can be deleted. Only Default also has
      // its name field locked.
      if (this.policyName.equals("Create new policy") ||
          this.policyName.equals("Default"))
        html.append("\tparent.display.document.Form1.Delete" +
                    ".disabled = true;\n");
      else
        html.append("\tparent.display.document.Form1.Delete" +
                    ".disabled = false;\n");

      if (this.policyName.equals("Default"))
        html.append("\tparent.display.document.Form1.policyName" +
                    ".disabled = true;\n");
      else
        html.append("\tparent.display.document.Form1.policyName" +
                    ".disabled = false;\n");

      html.append("\tvar mybox;\n");

      int iterator = listhackInterface.getInstance().getCategorySet().size ();

      // Create new policy case
      if (this.policyName.equals ("Create new policy"))
        this.policy = (policyDataThreshold)
                      PolicyRegistry.getInstance().getStartupPolicy
                      ("Default", "THRESHOLD");

      /* Loop through the categories in the built-in category group. */
      for (Iterator it = listhackInterface.getInstance().getCategorySet ().
                          iterator (); it.hasNext ();)
      {
        Category cat = (Category)it.next();

        /* Get the index of the category. */
        int catIndex = listhackInterface.getInstance().getIndex(cat);

        /* Build up the javascript code. */
        html.append("\tmybox = parent.display.document.Form1.categoryIndex"
                    + catIndex + ";\n");
        // The generated script checks each box first, so categories with no matching field on the
        // display form are skipped without a script error.
        html.append("\tif( mybox )\n");
        // With no policy loaded, every category shows a threshold of 100.
        if (this.policy == null)
          html.append("\t\tmybox.value = \"100\";\n");
        else
        {
          html.append("\t\tmybox.value = \"");
          html.append(this.policy.getVisitThreshold(catIndex));
          html.append("\";\n");
        }
      }

      html.append("\tparent.gaiselected_load();\n");
      html.append("}\n");

      /* The done page variable. */
      html.append ("var DONE='true';\n");

      /* Closing tags. */
      html.append("</SCRIPT>");
      html.append("\n");

      /* The page body visible to the user. */
      html.append ("<BODY BGCOLOR=white");

      // The parent form is filled on load only when a policy name is present.
      if (this.policyName != null && !this.policyName.equals ("") && !this.policyName.equals ("EMPTY"))
        html.append(" onLoad=\"setThresholdPolicy();\"");

      html.append (">");
      html.append("<CENTER><BR><BR><BR><BR><BR><BR>");
      html.append("This is a hidden \"data\" frame.");
      html.append("</CENTER>");
      html.append("</BODY>\n");

      /* End the HTML and get the output. */
      html.append("</HTML>\n");
    }
    catch(Exception e)
    { // Log the exception and write a blank page.
      // The fallback page still defines selectedGroups, selectedIds and DONE, so the parent can
      // read them. DONE is not 'true' here, which lets the parent tell a failed build apart.
      if (logging.getInstance().perrReady())
      {
        logging.getInstance().perrStackTrace(TAG, "buildGaiHiddenPage", e);
      }
      html = new StringBuffer();
      super.page.set(super.context
                     .getProductName(), super.context.getProductType());
      super.page.builtBySet(this.getClass(), TAG, "buildGaiHiddenPage");
      html.append(super.page.buildHiddenFrameHeader());
      html.append("\n");

      /* Placeholder script variables. */
      html.append("<SCRIPT LANGUAGE=\"JavaScript1.2\" TYPE='text/javascript'>\n");
      html.append("var selectedGroups='&nbsp;';\n");
      html.append("var selectedIds='&nbsp;';\n");
      html.append("var DONE='&nbsp;';\n");
      html.append("</SCRIPT>\n");

      /* The page body visible to the user. */
      html.append("<BODY BGCOLOR=white>");
      html.append("<CENTER><BR><BR><BR><BR><BR><BR>");
      html.append("This is a hidden \"data\" frame.");
      html.append("</CENTER>");
      html.append("</BODY>\n");

      /* End the HTML and get the output. */
      html.append("</HTML>\n");
    }

    return html.toString();
  }

  /**
   * Encodes a value as textarea content held in a single-quoted script
   * string literal.
   *
   * @param value The raw value.
   *
   * @return The encoded value.
   */
  private static String escapeTextareaValue(String value)
  {
    // "&" is replaced first so the entities added after it are not escaped a second time.
    // Backslashes are doubled before \r and \n are turned into escapes, so those escapes stay
    // intact. For example, a<b'c becomes a&lt;b&#39;c.
    return value.replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&#39;").replace("\\", "\\\\")
                .replace("\r", "\\r").replace("\n", "\\n");
  }

  /**
   * Enables the page only for admins when the license restriction is off.
   *
   * @return true only if the current user is an admin and the license
   *         restriction is not set.
   */
  @Override
  public boolean isEnabled()
  {
    // Both conditions must hold: the session account is an admin and the license is not
    // restricted.
    return (super.context.threadData.getSession().getAccount().isAdmin()
            && !WebApplication.config.licenseFeatures.isRestricted ());
  }
}
