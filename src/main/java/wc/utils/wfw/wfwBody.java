/*
 * Assembles the HTML body of a page from shared template sections and per-page parts. The first
 * instance created reads each shared template from the component's properties file under a class
 * lock, falling back to built-in HTML, and later instances reuse those static buffers. A caller
 * then calls set() to start a page, adds content with add() and javascriptAdd(), and calls build()
 * to join the header sections, script, optional menu section, title, content and footer in
 * document order. The build(WebApplication) variant swaps in the news header for logged-in
 * administrators who have unread news.
 */
package wc.utils.wfw;

import unnamed.StringUtil;
import unnamed.WebApplication;

import wc.utils.news.newsConfig;
import wc.utils.utilProperties;

public class wfwBody extends wfwComponent { 
  private final static String CURRENT_CLASS_NAME = "wfwBody";

  /**
   * Read once from the key bodyBackgroundImage with "/images/bg.gif" as fallback; static, so every
   * instance shares it.
   */
  public static String bgImage = null;
  public StringBuffer body = null;// main screen content of page goes here at call to 'get()'
  private StringBuffer javascript = null;// javascript written ahead of the page sections

  private static StringBuffer htmlBodyHeader1 = null;// body line, shared by all Webapps
  /**
   * Unlike the other header sections this one belongs to the instance, so each constructor call
   * reads it from the properties file again.
   */
  private StringBuffer htmlBodyHeader2 = null;// menu data section

  /**
   * Stays null until set() stores it; build() compares it with "" to decide whether the menu
   * section is written.
   */
  public StringBuffer menus = null;// holds the menus

  private static StringBuffer htmlBodyHeader3 = null;// center line, shared by all Webapps
  private static StringBuffer htmlBodyHeader4 = null;// page header section, shared by all Webapps
  private static StringBuffer htmlBodyHeader5 = null;// page header section hasnews; shared by all Webapps
  private static StringBuffer htmlBodyHeader4b = null;// page title section, shared by all Webapps
  private static StringBuffer htmlBodyFooter = null;// body footer, shared by all Webapps

  // live update sections, loaded from the properties file
  public static StringBuffer htmlBodyHeaderLiveUpdate1 = null;
  public static StringBuffer htmlBodyHeaderLiveUpdate2 = null;
  public static StringBuffer htmlBodyHeaderLiveUpdate3 = null;
  public static StringBuffer htmlBodyHeaderLiveUpdate4 = null;
  public static StringBuffer htmlBodyHeaderLiveUpdate4b = null;
  public static StringBuffer htmlBodyHeaderLiveUpdate5 = null;
  public static StringBuffer htmlLiveUpdateShowContentVariables = null;
  public static StringBuffer htmlBodyFooterLiveUpdate = null;
  public static StringBuffer htmlBodyFooterDivUpdate = null;


  // set dynamically
  public String titleStyle = null;
  public static String hostname = null;
  public String helpSection = null;
  /**
   * Bound at position {2} of the header4 and header5 bind values; xAltHelp goes at {3}.
   */
  public String xLink = "/logout/index.html";
  public String xAltHelp = "Logout";

  // dynamic text
  private String onload = null;
  /**
   * Chooses position {4} of the header bind values: the bgcontainer BACKGROUND attribute when
   * true, an empty string when false.
   */
  private boolean useBackground = true;
  private boolean hasUnreadNews = false;

  /**
   * Resets per-page strings to "" through the setters and loads the shared templates. body,
   * javascript and menus stay null, so set() must run before build() or javascriptAdd().
   */
  public wfwBody() {
    body = null;		// clear the body, set it up on a set
    nameSet((String) null);
    titleStyleSet((String) null);
    backgroundImageSet((String) null);
    hostnameSet((String) null);
    onloadSet((String) null);
    htmlSetup();
  }

  private void htmlSetup() {
    String methodName = "htmlSetup";

    synchronized (wfwBody.class) {
      // the sections are static and shared, so they are loaded under the class lock
      utilProperties p = null;

      // Each section below is read only while its static field is still null, so later
      // constructors skip these loads.
      if (bgImage == null) {
      p = new utilProperties(propFileGet());
      // initialize all static references
      
      bgImage = p.getString("bodyBackgroundImage", "/images/bg.gif");
      }

      if (htmlBodyHeader1 == null) {
        htmlBodyHeader1 = new StringBuffer(p.getString("bodyHeader1", getDefaultBodyHeader1()));
      }

      if (htmlBodyHeader2 == null) {
        if (p == null) {
          p = new utilProperties(propFileGet());
        }
        htmlBodyHeader2 = new StringBuffer(p.getString("bodyHeader2", getDefaultBodyHeader2()));
      }

      if (htmlBodyHeader3 == null) {
        htmlBodyHeader3 = new StringBuffer();
        htmlBodyHeader3.append(p.getString("bodyHeader3", getDefaultBodyHeader3()));
      }
      if (htmlBodyHeader4 == null) {
        htmlBodyHeader4 = new StringBuffer();
        htmlBodyHeader4.append(p.getString("bodyHeader4", getDefaultBodyHeader4()));
      }
      if (htmlBodyHeader5 == null) {
        htmlBodyHeader5 = new StringBuffer();
        htmlBodyHeader5.append(p.getString("bodyHeader5", getDefaultBodyHeader5()));
      }
      if (htmlBodyHeader4b == null) {
        htmlBodyHeader4b = new StringBuffer();
        htmlBodyHeader4b.append(p.getString("bodyHeader4b", getDefaultBodyHeader4b()));
      }
      if (htmlBodyFooter == null) {
        htmlBodyFooter = new StringBuffer();
        htmlBodyFooter.append(p.getString("bodyFooter", getDefaultBodyFooter()));
      }

      // The live-update keys have no built-in HTML; a missing key leaves an "ERROR:<key>" marker
      // as the section text.
      if (htmlBodyHeaderLiveUpdate1 == null) {
        htmlBodyHeaderLiveUpdate1 = new StringBuffer();
        htmlBodyHeaderLiveUpdate1.append(p.getString("bodyHeader1.liveupdate1", "ERROR:bodyHeader1.liveupdate1"));
      }
      if (htmlBodyHeaderLiveUpdate2 == null) {
        htmlBodyHeaderLiveUpdate2 = new StringBuffer();
        htmlBodyHeaderLiveUpdate2.append(p.getString("bodyHeader1.liveupdate2", "ERROR:bodyHeader1.liveupdate2"));
      }
      if (htmlBodyHeaderLiveUpdate3 == null) {
        htmlBodyHeaderLiveUpdate3 = new StringBuffer();
        htmlBodyHeaderLiveUpdate3.append(p.getString("bodyHeader1.liveupdate3", "ERROR:bodyHeader1.liveupdate3"));
      }
      if (htmlBodyHeaderLiveUpdate4 == null) {
        htmlBodyHeaderLiveUpdate4 = new StringBuffer();
        htmlBodyHeaderLiveUpdate4.append(p.getString("bodyHeader1.liveupdate4", "ERROR:bodyHeader1.liveupdate4"));
      }
      if (htmlBodyHeaderLiveUpdate4b == null) {
        htmlBodyHeaderLiveUpdate4b = new StringBuffer();
        htmlBodyHeaderLiveUpdate4b.append(p.getString("bodyHeader1.liveupdate4b", "ERROR:bodyHeader1.liveupdate4b"));
      }
      if (htmlBodyHeaderLiveUpdate5 == null) {
        htmlBodyHeaderLiveUpdate5 = new StringBuffer();
        htmlBodyHeaderLiveUpdate5.append(p.getString("bodyHeader1.liveupdate5", "ERROR:bodyHeader1.liveupdate5"));
      }
      if (htmlLiveUpdateShowContentVariables == null) {
        htmlLiveUpdateShowContentVariables = new StringBuffer();
        htmlLiveUpdateShowContentVariables.append(p.getString("liveupdate.showcontentvars", "ERROR:liveupdate.showcontentvars"));
      }
      if (htmlBodyFooterLiveUpdate == null) {
        htmlBodyFooterLiveUpdate = new StringBuffer();
        htmlBodyFooterLiveUpdate.append(p.getString("bodyFooter.liveupdate", "ERROR:bodyFooter.liveupdate"));
      }
      if (htmlBodyFooterDivUpdate == null) {
        htmlBodyFooterDivUpdate = new StringBuffer();
        htmlBodyFooterDivUpdate.append(p.getString("bodyFooter.divupdate", "ERROR:bodyFooter.divupdate"));
      }

      // Closes the properties reader only if one was opened during this call.
      if (p != null) {
        p.close();
        p = null;
      }
    } // end synchronized

  }

  /**
   * Needs set() first, because both the menu test and get() use buffers the constructor leaves
   * null. The order matters: header4 ends inside an open <B> in the title DIV, the page title is
   * written next, and header4b closes that DIV and opens the content cell that get() fills and the
   * footer closes.
   */
  public String build() {
    StringBuffer bodyFinal = new StringBuffer();

    // put the main elements together
    bodyFinal.append(buildBodyHeader1().toString());
    // Page script goes straight after the BODY tag, before any table markup.
    bodyFinal.append(buildJavascript().toString());

    // The menu data section is written only when menus were set to a non-empty string. The value
    // comes from the most recent set() on this instance.
    if (!menusGet().toString().equals("")) {
      // menus always second section...
      bodyFinal.append(buildBodyHeader2().toString());
    }

    bodyFinal.append(buildBodyHeader3().toString());
    bodyFinal.append(buildBodyHeader4().toString());
    
    bodyFinal.append(pageTitleGet().toString());
    bodyFinal.append(buildBodyHeader4b().toString());

    bodyFinal.append(get().toString());

    bodyFinal.append(buildBodyFooter().toString());

    return bodyFinal.toString();
  }

  /**
   * Same section order as build(); only the header between section 3 and the page title is chosen
   * per session.
   */
  public String build( WebApplication wa) {
    StringBuffer bodyFinal = new StringBuffer();

    // put the main elements together
    bodyFinal.append(buildBodyHeader1().toString());
    bodyFinal.append(buildJavascript().toString());

    if (!menusGet().toString().equals("")) {
      // menus always second section...
      bodyFinal.append(buildBodyHeader2().toString());
    }

    bodyFinal.append(buildBodyHeader3().toString());
    
    // logged in admins with unread news get the header with the news link
    if ((wa.threadData.sessionGet() != null) && wa.threadData.sessionGet().isLoggedIn() && wa.threadData.sessionGet().userGet().isAdmin()) {
     newsConfig nc = newsConfig.getInstance();
      // The second argument 1 is passed to newsConfig unchanged. A true result selects header5,
      // which carries the news viewer path as an extra bind value; any other case uses header4.
      if (nc.hasUnreadNews(wa.threadData.sessionGet().userGet().usernameGet(), 1)) {
      bodyFinal.append(buildBodyHeader5().toString());
      }else {
      bodyFinal.append(buildBodyHeader4().toString());
      }

    }else {
    bodyFinal.append(buildBodyHeader4().toString());
    }
    
    bodyFinal.append(pageTitleGet().toString());
    bodyFinal.append(buildBodyHeader4b().toString());

    bodyFinal.append(get().toString());

    bodyFinal.append(buildBodyFooter().toString());

    return bodyFinal.toString();
  }
  /**
   * Fills {0} with the background image code and {1} with the onload text after one space,
   * matching the default "<BODY{0} ...{1}>" layout. An empty onload still leaves a single space
   * before the closing bracket. Returns an empty buffer if the section was never loaded.
   */
  private StringBuffer buildBodyHeader1() {
    String methodName = "buildBodyHeader1";
    StringBuffer htmlBodyHeader1temporary = new StringBuffer();

    if (htmlBodyHeader1 != null) {
      Object strBackgroundImage = buildBackgroundImageCode();
      String strOnload = " " + onloadGet();
      Object[] bindVariables = {strBackgroundImage, strOnload};
      htmlBodyHeader1temporary.append(utilProperties.format(htmlBodyHeader1.toString(), bindVariables));
      bindVariables = null;
    }

    return htmlBodyHeader1temporary;
  }

  /**
   * Copies the current script; returns an empty buffer when javascript is null.
   */
  private StringBuffer buildJavascript() {
    String methodName = "buildJavascript";
    StringBuffer htmlBodyJavascriptTemporary = new StringBuffer();

    if (javascriptGet() != null) {
      htmlBodyJavascriptTemporary.append(javascriptGet().toString());
    }

    return htmlBodyJavascriptTemporary;
  }

  /**
   * Written verbatim with no bind values; the menu text itself reaches the page only through
   * position {5} of header4 or header5.
   */
  private StringBuffer buildBodyHeader2() {
    String methodName = "buildBodyHeader2";
    StringBuffer htmlBodyHeader2Temporary = new StringBuffer();
    if (htmlBodyHeader2 != null) {
      htmlBodyHeader2Temporary.append(htmlBodyHeader2.toString());
    }

    return htmlBodyHeader2Temporary;
  }

  private StringBuffer buildBodyHeader3() {
    String methodName = "buildBodyHeader3";
    StringBuffer htmlBodyHeader3Temporary = new StringBuffer();

    if (htmlBodyHeader3 != null) {
      htmlBodyHeader3Temporary.append(htmlBodyHeader3.toString());
    }

    return htmlBodyHeader3Temporary;
  }

  /**
   * Bind order: {0} title style, {1} quick reference link, {2} xLink, {3} xAltHelp, {4} background
   * attribute, {5} menus. The default template uses only {0}; the rest are there for a
   * properties-file template. Calls menusGet(), so menus must already be set.
   */
  private StringBuffer buildBodyHeader4() {
    String methodName = "buildBodyHeader4";
    StringBuffer htmlBodyHeader4Temporary = new StringBuffer();

    if (htmlBodyHeader4 != null) {
      // Every page needs a title style class, so an unset style falls back to "title1" and stays
      // set on this page.
      if ((titleStyleGet() == null) || (titleStyleGet() == "")) {
        // we have to default the title style, this is required for every page
        titleStyleSet("title1");
      }

      Object[] bindVariables = {titleStyleGet(),buildQuickReferenceLink().toString(),xLink,xAltHelp,(this.useBackground?"BACKGROUND=\"/images/bgcontainer.gif\"":""),menusGet()};
      htmlBodyHeader4Temporary.append(utilProperties.format(htmlBodyHeader4.toString(), bindVariables));
      bindVariables = null;
    }
    return htmlBodyHeader4Temporary;
  }

  /**
   * Same bind values as header4 plus {6}, the product news viewer path. The built-in default has
   * the same text as the header4 default and uses only {0}.
   */
  private StringBuffer buildBodyHeader5() {
    String methodName = "buildBodyHeader5";
    StringBuffer htmlBodyHeader5Temporary = new StringBuffer();

    if (htmlBodyHeader5 != null) {
      if ((titleStyleGet() == null) || (titleStyleGet() == "")) {
        // we have to default the title style, this is required for every page
        titleStyleSet("title1");
      }

      Object[] bindVariables = {titleStyleGet(),buildQuickReferenceLink().toString(),xLink,xAltHelp,(this.useBackground?"BACKGROUND=\"/images/bgcontainer.gif\"":""),menusGet(),"/administration/productnews/viewer/index.html"};
      htmlBodyHeader5Temporary.append(utilProperties.format(htmlBodyHeader5.toString(), bindVariables));
      bindVariables = null;
    }
    return htmlBodyHeader5Temporary;
  }



  /**
   * Derives a help path from the page title: the text returned by StringUtil.removeString is
   * lowercased and each '-' becomes '/', so a result of "Users-Edit" gives "users/edit". A
   * helpSection beginning with "misc" is put in front with a slash, giving "misc/users/edit"; the
   * "NONE" default from the four-argument set() adds nothing.
   */
  public StringBuffer buildQuickReferenceLink() {
    String methodName = "buildQuickReferenceLink";
    StringBuffer htmlBodyQuickRefLinkTemporary = new StringBuffer();

    String l = StringUtil.removeString(pageTitleGet(), " ").toLowerCase().replace('-','/');

    if ((helpSectionGet() != null) && helpSectionGet().startsWith("misc")) {
      htmlBodyQuickRefLinkTemporary.append(helpSectionGet());
      htmlBodyQuickRefLinkTemporary.append("/");
    }
    htmlBodyQuickRefLinkTemporary.append(l);

    // dashboard pages all point at the one dashboard reference
    if (htmlBodyQuickRefLinkTemporary.toString().indexOf("dashboard") > 0) {
      // The test is > 0, so "dashboard" must come after the first character:
      // "reports/dashboard/main" becomes "reports/dashboard", while a bare "dashboard" at index 0
      // is left as it is.
      htmlBodyQuickRefLinkTemporary.delete(0,htmlBodyQuickRefLinkTemporary.length());
      htmlBodyQuickRefLinkTemporary.append("reports/dashboard");
    }

    return htmlBodyQuickRefLinkTemporary;
  }

  /**
   * Puts spaceCharGet() at {0}, the cell between the two spacer rows of the default template.
   */
  private StringBuffer buildBodyHeader4b() {
    String methodName = "buildBodyHeader4b";
    StringBuffer htmlBodyHeader4bTemporary = new StringBuffer();

    if (htmlBodyHeader4b != null) {
      Object[] bindVariables = {spaceCharGet()};
      htmlBodyHeader4bTemporary.append(utilProperties.format(htmlBodyHeader4b.toString(), bindVariables));
      bindVariables = null;
    }
    return htmlBodyHeader4bTemporary;
  }

  /**
   * Written verbatim, with no bind values.
   */
  private StringBuffer buildBodyFooter() {
    String methodName = "buildBodyFooter";
    StringBuffer htmlBodyFooterTemporary = new StringBuffer();

    if (htmlBodyFooter != null) {
      htmlBodyFooterTemporary.append(htmlBodyFooter.toString());
    }

    return htmlBodyFooterTemporary;
  }

  /**
   * Begins with </HEAD>, so the page head must already have been written ahead of this body
   * output.
   */
  private String getDefaultBodyHeader1() {
    StringBuffer tempString = new StringBuffer();

    tempString.append("</HEAD>");
    tempString.append("\n");
    tempString.append("<BODY{0} LEFTMARGIN=\"0\" TOPMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\"{1}>");
    tempString.append("\n");

    return tempString.toString();
  }

  /**
   * Opens a <script> block and writes comment lines describing the MenuX array layout that menu
   * definitions use.
   */
  private String getDefaultBodyHeader2() {
    StringBuffer tempString = new StringBuffer();


    tempString.append("<! BEGIN DEFINITION OF CASCADING MENUS HERE...>");
    tempString.append("\n");
    tempString.append("<script type='text/javascript'>");
    tempString.append("\n");
    tempString.append("");
    tempString.append("\n");
    tempString.append("// Menu tree");
    tempString.append("\n");
    tempString.append("//\tMenuX=new Array(ItemText, Link, background image, number of sub elements, height, width);");
    tempString.append("\n");
    tempString.append("//\tFor rollover images ItemText format is:  \"rollover:Image1.jpg:Image2.jpg\"");
    tempString.append("\n");

    return tempString.toString();
  }

  private String getDefaultBodyHeader3() {
    StringBuffer tempString = new StringBuffer();

    tempString.append("<CENTER>");
    tempString.append("<BR>");
    tempString.append("\n");

    return tempString.toString();
  }

  /**
   * Opens the outer 600-wide table, the product banner row, the menu bar row and the title bar
   * row, ending inside <DIV CLASS={0}><B> so the page title written next shows in bold in the
   * chosen style class.
   */
  private String getDefaultBodyHeader4() {
    StringBuffer tempString = new StringBuffer();

    tempString.append("<TABLE BORDER=1 BORDERCOLOR=\"#000066\" BGCOLOR=\"lightgrey\" BACKGROUND=\"/images/bgcontainer.gif\" CELLPADDING=0 CELLSPACING=0 HEIGHT=400 WIDTH=600>"); 
    tempString.append("\n");
    tempString.append("<TR BACKGROUND=\"/images/bgcontainer.gif\">"); 
    tempString.append("\n");
    tempString.append("<TD VALIGN=TOP>");
    tempString.append("\n");
    tempString.append("");
    tempString.append("\n");
    tempString.append("\t<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%>");
    tempString.append("\n");
    tempString.append("\t<TR BACKGROUND=\"/images/bgcontainer.gif\">"); 
    tempString.append("\n");
    tempString.append("\t\t<TD BGCOLOR=black VALIGN=MIDDLE COLSPAN=3>"); 
    tempString.append("<IMG SRC=\"/images/product.gif\" HEIGHT=28 WIDTH=600 BORDER=0>"); 
    tempString.append("</TD>");
    tempString.append("\n");
    tempString.append("\t</TR>");
    tempString.append("\n");
    tempString.append("\t<TR>");
    tempString.append("\n"); 
    tempString.append("\t\t<TD BGCOLOR=black BACKGROUND=\"/images/bgmenu.gif\" VALIGN=MIDDLE HEIGHT=22 COLSPAN=3>"); 
    tempString.append("\n");
    tempString.append("\t\t<SPAN CLASS=title1>"); 
    tempString.append("\n");
    tempString.append("\t\t\t&nbsp;"); 
    tempString.append("\n");
    tempString.append("\t\t</SPAN>"); 
    tempString.append("\n");
    tempString.append("\t\t</TD>"); 
    tempString.append("\n");
    tempString.append("\t</TR>"); 
    tempString.append("\n");
    tempString.append("\t<TR>");
    tempString.append("\n");
    tempString.append("\t\t<TD BGCOLOR=white BACKGROUND=\"/images/bgtitlebar.gif\" VALIGN=MIDDLE WIDTH=5%>"); 
    tempString.append("\n");
    tempString.append("\t\t\t<DIV CLASS=spacer>&nbsp;</DIV>"); 
    tempString.append("\n");
    tempString.append("\t\t</TD>");
    tempString.append("\n");
    tempString.append("\t\t<TD BGCOLOR=white BACKGROUND=\"/images/bgtitlebar.gif\" VALIGN=MIDDLE HEIGHT=38 WIDTH=95% COLSPAN=2>"); 
    tempString.append("\n");
    tempString.append("\t\t\t<DIV CLASS={0}>"); 
    tempString.append("\n");
    tempString.append("\t\t\t\t<B>"); 
    tempString.append("\n");

    return tempString.toString();
  }

  private String getDefaultBodyHeader5() {
    StringBuffer tempString = new StringBuffer();

    tempString.append("<TABLE BORDER=1 BORDERCOLOR=\"#000066\" BGCOLOR=\"lightgrey\" BACKGROUND=\"/images/bgcontainer.gif\" CELLPADDING=0 CELLSPACING=0 HEIGHT=400 WIDTH=600>"); 
    tempString.append("\n");
    tempString.append("<TR BACKGROUND=\"/images/bgcontainer.gif\">"); 
    tempString.append("\n");
    tempString.append("<TD VALIGN=TOP>");
    tempString.append("\n");
    tempString.append("");
    tempString.append("\n");
    tempString.append("\t<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%>");
    tempString.append("\n");
    tempString.append("\t<TR BACKGROUND=\"/images/bgcontainer.gif\">"); 
    tempString.append("\n");
    tempString.append("\t\t<TD BGCOLOR=black VALIGN=MIDDLE COLSPAN=3>"); 
    tempString.append("<IMG SRC=\"/images/product.gif\" HEIGHT=28 WIDTH=600 BORDER=0>"); 
    tempString.append("</TD>");
    tempString.append("\n");
    tempString.append("\t</TR>");
    tempString.append("\n");
    tempString.append("\t<TR>");
    tempString.append("\n"); 
    tempString.append("\t\t<TD BGCOLOR=black BACKGROUND=\"/images/bgmenu.gif\" VALIGN=MIDDLE HEIGHT=22 COLSPAN=3>"); 
    tempString.append("\n");
    tempString.append("\t\t<SPAN CLASS=title1>"); 
    tempString.append("\n");
    tempString.append("\t\t\t&nbsp;"); 
    tempString.append("\n");
    tempString.append("\t\t</SPAN>"); 
    tempString.append("\n");
    tempString.append("\t\t</TD>"); 
    tempString.append("\n");
    tempString.append("\t</TR>"); 
    tempString.append("\n");
    tempString.append("\t<TR>");
    tempString.append("\n");
    tempString.append("\t\t<TD BGCOLOR=white BACKGROUND=\"/images/bgtitlebar.gif\" VALIGN=MIDDLE WIDTH=5%>"); 
    tempString.append("\n");
    tempString.append("\t\t\t<DIV CLASS=spacer>&nbsp;</DIV>"); 
    tempString.append("\n");
    tempString.append("\t\t</TD>");
    tempString.append("\n");
    tempString.append("\t\t<TD BGCOLOR=white BACKGROUND=\"/images/bgtitlebar.gif\" VALIGN=MIDDLE HEIGHT=38 WIDTH=95% COLSPAN=2>"); 
    tempString.append("\n");
    tempString.append("\t\t\t<DIV CLASS={0}>"); 
    tempString.append("\n");
    tempString.append("\t\t\t\t<B>"); 
    tempString.append("\n");

    return tempString.toString();
  }



  /**
   * Closes the <B> and DIV left open by header4 or header5, adds spacer rows around the {0} cell,
   * and opens the content cell that the page body fills.
   */
  private String getDefaultBodyHeader4b() {
    StringBuffer tempString = new StringBuffer();

    tempString.append("\n");
    tempString.append("\t\t\t\t</B>");
    tempString.append("\n");
    tempString.append("\t\t\t</DIV>"); 
    tempString.append("\n");
    tempString.append("\t\t</TD>");
    tempString.append("\n");
    tempString.append("\t</TR>");
    tempString.append("\n");
    tempString.append("\t<TR><TD COLSPAN=3><DIV CLASS=spacer>&nbsp;</DIV></TD></TR>");
    tempString.append("\n");
    tempString.append("\t<TR><TD><DIV CLASS=spacer>&nbsp;</DIV></TD><TD COLSPAN=2>{0}</TD></TR>");
    tempString.append("\n");
    tempString.append("\t<TR><TD COLSPAN=3><DIV CLASS=spacer>&nbsp;</DIV></TD></TR>");
    tempString.append("\n");
    // row that holds the page contents
    tempString.append("\t<TR>");
    tempString.append("\n");
    tempString.append("\t\t<TD>&nbsp;</TD>");
    tempString.append("\n");
    tempString.append("\t\t<TD COLSPAN=2>");
    tempString.append("\n");

    return tempString.toString();
  }

  /**
   * Closes, in reverse order, the content cell, both tables, CENTER and BODY opened by the header
   * sections.
   */
  private String getDefaultBodyFooter() {
    StringBuffer tempString = new StringBuffer();

    tempString.append("\t</TD>");
    tempString.append("\n");
    tempString.append("\t</TR>");
    tempString.append("\n");
    tempString.append("\t</TABLE>");
    tempString.append("\n");
    tempString.append("");
    tempString.append("\n");
    tempString.append("</TD>");
    tempString.append("\n");
    tempString.append("</TR>");
    tempString.append("\n");
    tempString.append("</TABLE>");
    tempString.append("\n");
    tempString.append("");
    tempString.append("\n");
    tempString.append("</CENTER>");
    tempString.append("\n");
    tempString.append("</BODY>");
    tempString.append("\n");

    return tempString.toString();
  }

  /**
   * Passes "NONE" as helpSection, which does not start with "misc", so the quick reference link
   * gets no prefix.
   */
  public void set(String title, String name, String background, String menus) {
    set(title, name, "NONE", background, menus);
  }

  /**
   * Starts a fresh page. The body and javascript are cleared and the title style is reset to
   * "title1". The menus are stored for this page.
   */
  public void set(String title, String name, String helpSection, String background, String menus) {
    body = new StringBuffer();
    titleStyleSet("title1");
    pageTitleSet(title);
    nameSet(name);
    helpSectionSet(helpSection);
    backgroundImageSet(background);
    // menus must not be null, since the StringBuffer constructor rejects null; pass "" to leave
    // out the menu section.
    this.menus = new StringBuffer(menus);
    javascriptSet(new StringBuffer());
  }

  /**
   * Returns the live buffer, not a copy, so appending to it changes the page; null before set() or
   * add().
   */
  public StringBuffer get() {
    return body;
  }

  /**
   * Creates the buffer on first use, so content can be added without set(); a later set() replaces
   * the buffer and drops that content.
   */
  public void add(String newbody) {
    if (body == null) {
      body = new StringBuffer();
    }
    body.append(newbody);
  }

  /**
   * A null argument throws, since toString() is called on it.
   */
  public void add(StringBuffer newbody) {
    add(newbody.toString());
  }

  public String titleStyleGet() {
    return titleStyle;
  }

  /**
   * These setters store "" instead of null, so the getters never return null once they have been
   * set. hostname is static, so setting it changes every instance; titleStyle and helpSection
   * belong to this page.
   */
  public void titleStyleSet(String titleStyleIn) {
    if (titleStyleIn == null) {
      titleStyle = "";
    } else {
      titleStyle = titleStyleIn;
    }
  }

  public String helpSectionGet() {
    return helpSection;
  }

  public void helpSectionSet(String helpSectionIn) {
    if (helpSectionIn == null) {
      helpSection = "";
    } else {
      helpSection = helpSectionIn;
    }
  }

  public String hostnameGet() {
    return hostname;
  }

  public void hostnameSet(String hostnameIn) {
    if (hostnameIn == null) {
      hostname = "";
    } else {
      hostname = hostnameIn;
    }
  }

  public String onloadGet() {
    return onload;
  }

  /**
   * Stored as given; buildBodyHeader1 adds the leading space, so the attribute text should not
   * start with one.
   */
  public void onloadSet(String onloadIn) {
    if (onloadIn == null) {
      onload = "";
    } else {
      onload = onloadIn;
    }
  }

  public StringBuffer javascriptGet() {
    return javascript;
  }

  /**
   * Copies the text into a new buffer, so later changes to the caller's buffer do not reach this
   * page; null gives an empty script.
   */
  public void javascriptSet(StringBuffer jsIn) {
    if (jsIn == null) {
      javascript = new StringBuffer();
    } else {
      javascript = new StringBuffer();
      javascript.append(jsIn.toString());
    }
  }

  /**
   * A null argument clears all script collected so far instead of appending; otherwise each piece
   * ends with a newline. Before set() or javascriptSet() the buffer is null and appending throws.
   */
  public void javascriptAdd(String jsIn) {
    if (jsIn == null) {
      javascript = new StringBuffer();
    } else {
      javascript.append(jsIn);
      javascript.append("\n");
    }
  }

  /**
   * Throws if called before set() has stored menus on this instance.
   */
  public String menusGet() {
    return menus.toString();
  }

  public void useBackgroundSet(boolean value) {
    useBackground = value;
  }

  public void hasUnreadNewsSet(boolean value) {
    hasUnreadNews = value;
  }
}
