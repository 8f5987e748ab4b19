/*
 * Renders fragments of HTML from text templates and per-component settings. Shared static
 * templates (tag headers and footers, attribute patterns such as CLASS or WIDTH, onClick scripts)
 * and button labels are loaded from two property files by init and initLabels. Each template is
 * loaded only while it is still null, under a lock on the class, and every instance then shares
 * it. Each instance holds its own settings (name, style, emphasis flags, sizes, colours and so
 * on), and most build methods fill a template with one of those settings. They return an empty
 * string when either the template or the setting is null. init must run before the onclick script
 * getters, whose buffers stay null until then.
 */
package wc.utils.wfw;

import unnamed.DateFormatter2;

import wc.utils.utilProperties;

/**
 * Instances are not independent of each other. Every setter whose name ends in Code, Header,
 * Footer or Label writes a static field, and so do spaceCharSet, breakSet and endOfFormParamSet. A
 * change made through one instance therefore shows in all of them.
 */
public class wfwComponent {
  private static final String CURRENT_CLASS_NAME = "wfwComponent";

  public static final String CARRIAGE_RETURN = "\n";

  public static final String TOP  = "TOP";
  public static final String MIDDLE = "MIDDLE";
  public static final String BOTTOM = "BOTTOM";

  // used by the styleSet methods
  public static final String STYLE_TITLE = "title1";
  public static final String STYLE_BODY = "body1";
  public static final String STYLE_BODY_SMALL = "body1small";
  public static final String STYLE_BODYLINK = "bodylink1";
  public static final String STYLE_FORM = "form1";
  public static final String STYLE_FORM_TEXTAREA = "form1textarea";
  public static final String STYLE_FORM_READONLY = "form1readonly";
  public static final String STYLE_BUTTON = "buttonM";
  public static final String STYLE_BUTTON_LARGE = "buttonL";
  public static final String STYLE_BUTTON_XLARGE = "buttonXL";
  public static final String STYLE_HEADER1 = "header1";
  public static final String STYLE_MSG_OK = "body1ok";
  public static final String STYLE_MSG_WARNING = "body1warning";
  public static final String STYLE_MSG_ERROR = "body1error";

  /**
   * Base name passed to utilProperties for the HTML templates. It is read only when init opens the
   * file, so a new name set through propFileSet affects only templates that are still null at the
   * next init.
   */
  private static String propFile = "webServerHtml";
  /**
   * Base name passed to utilProperties by initLabels. The message label is the one label read from
   * propFile instead of this file.
   */
  private static String propFileLabels = "webServerLabels";
  /**
   * Per-instance settings start here, and the build methods read them through their getters. A
   * null String, or -1 for the int fields, means the matching attribute or tag is left out.
   */
  private String name = null;
  private String browserTitle = null;
  private String pageTitle = null;
  private String style = null;
  private String maxlength = null;
  /**
   * Each emphasis flag is compared with its own constant: BOLD is 1, ITALICS is 2 and UNDERLINE is
   * 3. So boldSet(ITALICS) does not turn bold on, and -1 (set by init) turns it off.
   */
  private int bold = -1;
  private int italics = -1;
  private int underline = -1;
  private String source = null;
  private String width = null;
  private String height = null;
  private int border = -1;
  private String backgroundColor = null;
  private String textColor = null;
  /**
   * Read back through passwordGet, which maps an empty string to "EMPTY". Neither init nor any
   * other method here resets it.
   */
  private String password = null;
  private String backgroundImage = null;
  private String compSize = null;
  private String value = null;
  /**
   * Set to false by init. REMOVEbuildReadonly and REMOVEbuildDisable do not read it: they append
   * their attribute whenever they are called, so callers test this flag themselves.
   */
  private boolean REMOVEreadonly = false;
  /**
   * Script text that buildOnclickCode puts into the onClick template. init does not reset it, so
   * it carries over across init calls on the same instance.
   */
  private String onclick = null;

  // codes used to build up html that is loaded from properties file
  private static String breakCode = null;
  private static String spaceCharCode = null;
  private static String endOfFormParamCode = null;
  private static String hiddenFrameHeader = null;
  private static String styleCode = null;
  private static String maxlengthCode = null;
  private static String boldHeader = null;
  private static String boldFooter = null;
  private static String italicsHeader = null;
  private static String italicsFooter = null;
  private static String underlineHeader = null;
  private static String underlineFooter = null;
  private static String liveUpdateHeader = null;
  private static String liveUpdateFooter = null;
  private static String spanHeader = null;
  private static String spanFooter = null;
  private static String divHeader = null;
  private static String divFooter = null;
  private static String sourceCode = null;
  private static String widthCode = null;
  private static String heightCode = null;
  private static String borderCode = null;
  private static String backgroundColorCode = null;
  private static String textColorCode = null;
  private static String backgroundImageCode = null;
  private static String sizeCode = null;
  private static String valueCode = null;
  private static String readonlyCode = null;
  private static String disableCode = null;
  private static String onclickCode = null;
  /**
   * The script buffers are created and filled in init only when null and are not replaced
   * afterwards. Their getters call toString on them, so calling a getter before the first init
   * throws NullPointerException.
   */
  private static StringBuffer onclickSubmit = null;
  private static StringBuffer onclickSubmitNocheck = null;
  private static StringBuffer onclickPopup = null;
  private static StringBuffer onclickPopupNetwork = null;
  private static StringBuffer onclickPopupNetworkChanged = null;
  private static StringBuffer onclickPopupReport = null;
  private static StringBuffer onclickPopupRealtimeProxy = null;
  private static StringBuffer onclickPopupRealtimeFirewall = null;
  private static StringBuffer onclickPopupOnPopup = null;
  private static StringBuffer onchangePopup = null;
  private static StringBuffer onclickBrowsePopup = null;
  private static StringBuffer onclickWizard = null;

  /**
   * All NO_* values equal -1, the value init writes into the flags. The build methods test only
   * for equality with BOLD, ITALICS or UNDERLINE, so any other value also leaves the emphasis off.
   */
  public static int NO_BOLD      = -1;
  public static int NO_ITALICS   = -1;
  public static int NO_UNDERLINE = -1;
  public static int BOLD      = 1;
  public static int ITALICS   = 2;
  public static int UNDERLINE = 3;

  // form "buttons" and labels
  private static String submitLabel = null;
  /**
   * Labels are static and filled by initLabels. A label setter given null stores an empty string,
   * and initLabels keeps that empty string because it reloads only nulls.
   */
  private static String clearFormLabel = null;
  private static String browseLabel = null;
  private static String searchLabel = null;
  private static String applyLabel = null;
  private static String addLabel = null;
  private static String modifyLabel = null;
  private static String deleteLabel = null;
  private static String testLabel = null;
  private static String previewLabel = null;
  private static String helpLabel = null;
  private static String yesLabel = null;
  private static String noLabel = null;
  private static String backLabel = null;
  private static String nextLabel = null;
  private static String finishLabel = null;
  private static String buttonPressedLabel = null;
  private static String messageLabel = null;
  private static String resetLabel = null;
  private static String cancelLabel = null;
  private static String okLabel = null;
  private static String closeWindowLabel = null;
  private static String editLabel = null;
  private static String notApplicableLabel = null;


  /**
   * Resets part of this instance's settings, then fills each still-null shared template from the
   * HTML properties file, giving getString a built-in default as its second argument. Finally it
   * loads the labels. The checks and writes happen under the class lock, so two concurrent init
   * calls cannot both see a null and fill the same template.
   */
  public void init() {
    synchronized(wfwComponent.class) {
      utilProperties utilProps = null;

      // Only these fields are reset. name and the two titles become empty strings through their
      // setters, style and width become null, and bold, italics, underline and border become -1.
      // maxlength, source, height, colours, background image, size, value, password and onclick
      // keep their earlier values, so a reused instance must clear them itself.
      nameSet(null);
      browserTitleSet(null);
      pageTitleSet(null);
      styleSet(null);
      boldSet(-1);
      italicsSet(-1);
      underlineSet(-1);
      borderSet(-1);
      widthSet(null);
      REMOVEreadonlyReset();

      // The properties file is opened on each init, since any template may still be unset (one set
      // through its setter before the first init, or set to null since).
      utilProps = new utilProperties(propFileGet());

      // Every check below loads only while the template is null. A template that holds any
      // non-null value is kept, including an empty string stored by a setter that was given null.
      if(hiddenFrameHeaderGet() == null)
        hiddenFrameHeaderSet(utilProps.getString("hiddenFrameHeader","<HTML>\n"));

      if(spaceCharGet() == null)
        spaceCharSet(utilProps.getString("spaceChar","&nbsp;"));

      // Header templates get a newline appended after the file value, and footer templates get one
      // in front. So header + content + footer puts the content on a line of its own. break and
      // end-of-form also end in a newline, so the markup that follows starts a new line.
      if(breakGet() == null)
        breakSet(utilProps.getString("break","<SPAN CLASS=spacer><BR></SPAN>")+"\n");

      if(endOfFormParamGet() == null)
        endOfFormParamSet(utilProps.getString("endOfFormParam","<INPUT TYPE=hidden NAME=Done VALUE=true>")+"\n");

      // styleCodeSet and the other attribute Code setters store the text with a leading space. The
      // default "CLASS=\"{0}\"" is therefore kept as " CLASS=\"{0}\"", which can be appended right
      // after a tag name.
      if(styleCodeGet() == null)
        styleCodeSet(utilProps.getString("styleCode", "CLASS=\"{0}\""));

      if(maxlengthCodeGet() == null)
        maxlengthCodeSet(utilProps.getString("maxlengthCode", "maxlength=\"{0}\""));

      if(boldHeaderGet() == null)
        boldHeaderSet(utilProps.getString("boldHeader","<B>"));

      if(boldFooterGet() == null)
        boldFooterSet(utilProps.getString("boldFooter","</B>"));

      if(italicsHeaderGet() == null)
        italicsHeaderSet(utilProps.getString("italicsHeader","<I>"));

      if(italicsFooterGet() == null)
        italicsFooterSet(utilProps.getString("italicsFooter","</I>"));

      if(underlineHeaderGet() == null)
        underlineHeaderSet(utilProps.getString("underlineHeader","<U>"));

      if(underlineFooterGet() == null)
        underlineFooterSet(utilProps.getString("underlineFooter","</U>"));

      // Slots {0} to {3} take the style code, the component name, a prefix and a suffix, in the
      // order buildLiveUpdateHeader passes them. {0} is used twice, so the NOSCRIPT span carries
      // the same CLASS as the DIV.
      if(liveUpdateHeaderGet() == null)
        liveUpdateHeaderSet(utilProps.getString("liveUpdateHeader","<DIV{0} ID=\"{1}\">{2}Initializing...{3}</DIV><NOSCRIPT><SPAN{0}>No Javascript</SPAN></NOSCRIPT>")+"\n");

      if(liveUpdateFooterGet() == null)
        liveUpdateFooterSet("\n"+utilProps.getString("liveUpdateFooter","</DIV>"));

      if(spanHeaderGet() == null)
        spanHeaderSet(utilProps.getString("spanHeader","<SPAN{0}>")+"\n");

      if(spanFooterGet() == null)
        spanFooterSet("\n"+utilProps.getString("spanFooter","</SPAN>"));

      if(divHeaderGet() == null)
        divHeaderSet(utilProps.getString("divHeader","<DIV{0}>")+"\n");

      if(divFooterGet() == null)
        divFooterSet("\n"+utilProps.getString("divFooter","</DIV>"));

      if(sourceCodeGet() == null)
        sourceCodeSet(utilProps.getString("source", "SRC=\"{0}\""));

      if(widthCodeGet() == null)
        widthCodeSet(utilProps.getString("width", "WIDTH=\"{0}\""));

      if(heightCodeGet() == null)
        heightCodeSet(utilProps.getString("height", "HEIGHT=\"{0}\""));

      if(borderCodeGet() == null)
        borderCodeSet(utilProps.getString("border", "BORDER=\"{0}\""));

      if(backgroundColorCodeGet() == null)
        backgroundColorCodeSet(utilProps.getString("backgroundColor", "BGCOLOR=\"{0}\""));

      if(textColorCodeGet() == null)
        textColorCodeSet(utilProps.getString("textColor", "COLOR=\"{0}\""));

      if(backgroundImageCodeGet() == null)
        backgroundImageCodeSet(utilProps.getString("backgroundImage", "BACKGROUND=\"{0}\""));

      if(sizeCodeGet()  == null)
        sizeCodeSet(utilProps.getString("size", "SIZE=\"{0}\""));

      if(valueCodeGet()  == null)
        valueCodeSet(utilProps.getString("value", "VALUE=\"{0}\""));

      // The field is read directly here because readonlyCodeGet and disableCodeGet prepend a
      // space, so those getters never return null.
      if(readonlyCode == null)
        readonlyCodeSet(utilProps.getString("readonly", "readonly=\"\""));

      if(disableCode == null)
        disableCodeSet(utilProps.getString("disable", "DISABLED"));

      // onclickCodeSet adds no leading space; buildOnclickCode adds the space itself when it
      // builds the attribute.
      if(onclickCodeGet()  == null)
        onclickCodeSet(utilProps.getString("onclick", "onClick=\"{0}\""));

      // Each script buffer is filled once. Later init calls find it non-null and do not refresh it
      // from the file, even if propFile has changed.
      if(onclickSubmit == null) {
        onclickSubmit = new StringBuffer();
        onclickSubmit.append(utilProps.getString("onclick.submit", "formHandler(Form1,WINDOW_TYPE_SUBMIT_TO_SAME_WINDOW);return false;"));
      }

      if(onclickPopup == null) {
        onclickPopup = new StringBuffer();
        onclickPopup.append(utilProps.getString("onclick.popup", "formHandler(Form1,WINDOW_TYPE_SUBMIT_TO_NEW_POPUP);"));
      }

      if(onclickPopupReport == null) {
        onclickPopupReport = new StringBuffer();
        onclickPopupReport.append(utilProps.getString("onclick.popupreport", "formHandler(Form1,WINDOW_TYPE_SUBMIT_TO_NEW_POPUP_REPORT);"));
      }

      if(onclickPopupRealtimeProxy == null) {
        onclickPopupRealtimeProxy = new StringBuffer();
        onclickPopupRealtimeProxy.append(utilProps.getString("onclick.popupmonitor.web", "formHandler(Form1,WINDOW_TYPE_SUBMIT_TO_NEW_POPUP,5);"));
      }

      if(onclickPopupRealtimeFirewall == null) {
        onclickPopupRealtimeFirewall = new StringBuffer();
        onclickPopupRealtimeFirewall.append(utilProps.getString("onclick.popupmonitor.protocol", "formHandler(Form1,WINDOW_TYPE_SUBMIT_TO_NEW_POPUP,15);"));
      }

      if(onclickPopupNetwork == null) {
        onclickPopupNetwork = new StringBuffer();
        onclickPopupNetwork.append(utilProps.getString("onclick.popupnetwork", "formHandler(Form1,WINDOW_TYPE_SUBMIT_TO_NEW_POPUP_NETWORK);return false;"));
      }

      if(onclickPopupNetworkChanged == null) {
        onclickPopupNetworkChanged = new StringBuffer();
        onclickPopupNetworkChanged.append(utilProps.getString("onclick.popupnetworkchanged", "formHandler(Form1,WINDOW_TYPE_SUBMIT_TO_NEW_POPUP_NETWORK_CHANGED);return false;"));
      }

      if(onclickPopupOnPopup == null) {
        onclickPopupOnPopup = new StringBuffer();
        onclickPopupOnPopup.append(utilProps.getString("onclick.popup.onpopup", "formHandler(Form1,WINDOW_TYPE_SUBMIT_FROM_POPUP_TO_NEW_POPUP);"));
      }

      if(onchangePopup == null) {
        onchangePopup = new StringBuffer();
        onchangePopup.append(utilProps.getString("onchange.popup", "formHandler(Form1,WINDOW_TYPE_SUBMIT);return false;"));
      }

      if(onclickSubmitNocheck == null) {
        onclickSubmitNocheck = new StringBuffer();
        onclickSubmitNocheck.append(utilProps.getString("onclick.submit.nocheck", "formHandler(Form1,WINDOW_TYPE_SUBMIT_TO_POPUP);return false;"));
      }

      if(onclickBrowsePopup == null) {
        onclickBrowsePopup = new StringBuffer();
        onclickBrowsePopup.append(utilProps.getString("onclick.popup.browse", "formHandler(Form1,WINDOW_TYPE_BROWSE_POPUP);"));
      }

      if(onclickWizard == null) {
        onclickWizard = new StringBuffer();
        onclickWizard.append(utilProps.getString("onclick.wizard", "formHandler(Form1,WINDOW_TYPE_SUBMIT_TO_SAME_WINDOW);"));
      }

      // This label is read from the HTML templates file, not from the labels file that initLabels
      // opens.
      if(messageLabelGet() == null)
        messageLabelSet(utilProps.getString("message.label","Message_Label"));

      // A new reader is opened on every init and closed here, before the lock is released.
      if (utilProps != null) {
        utilProps.close();
        utilProps = null;
      }
    } // end synchronized

    // Runs after the lock is released. initLabels takes the same class lock again, so another
    // thread may run between loading the templates and loading the labels.
    initLabels();
  }

  /**
   * Fills each null label from the labels file, giving getString an English default. Labels that
   * are already set, empty strings included, are left alone. It can be called without init because
   * it touches only the label fields.
   */
  public void initLabels() {
    synchronized(wfwComponent.class) {
      utilProperties utilProps = null;

      // The labels file is opened on each call, since any label may still be unset.
      utilProps = new utilProperties(propFileLabelsGet());

      // The clear-form and reset labels both default to "Reset" but use different keys, so the
      // file can give them different texts.
      if(submitLabelGet() == null)
        submitLabelSet(utilProps.getString("button.label.submit","Submit"));

      if(clearFormLabelGet() == null)
        clearFormLabelSet(utilProps.getString("button.label.clearform","Reset"));

      if(browseLabelGet() == null)
        browseLabelSet(utilProps.getString("button.label.browse","Browse"));

      if(searchLabelGet() == null)
        searchLabelSet(utilProps.getString("button.label.search","Search"));

      if(applyLabelGet() == null)
        applyLabelSet(utilProps.getString("button.label.apply","Apply"));

      if(addLabelGet() == null)
        addLabelSet(utilProps.getString("button.label.add","Add"));

      if(modifyLabelGet() == null)
        modifyLabelSet(utilProps.getString("button.label.modify","Modify"));

      if(deleteLabelGet() == null)
        deleteLabelSet(utilProps.getString("button.label.delete","Delete"));

      if(testLabelGet() == null)
        testLabelSet(utilProps.getString("button.label.test","Test"));

      if(previewLabelGet() == null)
        previewLabelSet(utilProps.getString("button.label.preview","Preview"));

      if(helpLabelGet() == null)
        helpLabelSet(utilProps.getString("button.label.help","Help"));

      if(cancelLabelGet() == null)
        cancelLabelSet(utilProps.getString("button.label.cancel","Cancel"));

      if(resetLabelGet() == null)
        resetLabelSet(utilProps.getString("button.label.reset","Reset"));

      if(okLabelGet() == null)
        okLabelSet(utilProps.getString("button.label.ok","Ok"));

      if(closeWindowLabelGet() == null)
        closeWindowLabelSet(utilProps.getString("button.label.closewindow","Close Window"));

      if(editLabelGet() == null)
        editLabelSet(utilProps.getString("button.label.edit","Edit"));

      if(yesLabelGet() == null)
        yesLabelSet(utilProps.getString("button.label.yes","Yes"));

      if(noLabelGet() == null)
        noLabelSet(utilProps.getString("button.label.no","No"));

      if(backLabelGet() == null)
        backLabelSet(utilProps.getString("button.label.back","Back"));

      if(nextLabelGet() == null)
        nextLabelSet(utilProps.getString("button.label.next","Next"));

      if(finishLabelGet() == null)
        finishLabelSet(utilProps.getString("button.label.finish","Finish"));

      if(buttonPressedLabelGet() == null)
        buttonPressedLabelSet(utilProps.getString("button.label.buttonpressed","Button_Pressed"));

      // Its key has no "button." prefix, unlike the other entries here.
      if(notApplicableLabelGet() == null)
        notApplicableLabelSet(utilProps.getString("label.notapplicable","n/a"));

      // Closed before the lock is released; a new reader is opened on each call.
      if (utilProps != null) {
        utilProps.close();
        utilProps = null;
      }
    } // end synchronized
  }

  /**
   * Formats the hidden-frame template with two fixed arguments, "ONE" and "TWO". They appear in
   * the result only if the template has a {0} or {1} slot; the default "<HTML>\n" has neither.
   */
  public String buildHiddenFrameHeader() {
    Object[] objs = { "ONE", "TWO" };

    return utilProperties.format(hiddenFrameHeader, objs);
  }

  public String hiddenFrameHeaderGet() {
    return hiddenFrameHeader;
  }

  /**
   * Given null, this stores an empty string. init then treats that as set and does not reload the
   * template from the file.
   */
  public void hiddenFrameHeaderSet(String hiddenFrameHeader) {
    if(hiddenFrameHeader == null)
      wfwComponent.hiddenFrameHeader = "";
    else
      wfwComponent.hiddenFrameHeader = hiddenFrameHeader;
  }

  public String nameGet() {
    return name;
  }

  /**
   * name fills the ID slot of buildLiveUpdateHeader. Because null becomes "", the ID is then
   * written empty instead of being left out.
   */
  public void nameSet(String name) {
    if(name == null)
      this.name = "";
    else
      this.name = name;
  }

  public String browserTitleGet() {
    return browserTitle;
  }

  public void browserTitleSet(String browserTitle) {
    if(browserTitle == null)
      this.browserTitle = "";
    else
      this.browserTitle = browserTitle;
  }

  public String pageTitleGet() {
    return pageTitle;
  }

  public void pageTitleSet(String pageTitle) {
    if(pageTitle == null)
      this.pageTitle = "";
    else
      this.pageTitle = pageTitle;
  }

  public String styleGet() {
    return style;
  }

  /**
   * Kept as text and not checked for being a number. null makes buildMaxlengthCode return an empty
   * string.
   */
  public void maxlengthSet(String maxlength) {
    this.maxlength = maxlength;
  }

  public String maxlengthGet() {
    return maxlength;
  }

  /**
   * null, the value init sets, makes buildStyleCode return an empty string, so no CLASS attribute
   * is written. The STYLE_* constants hold class names that can be passed here.
   */
  public void styleSet(String style) {
    this.style = style;
  }

  public int boldGet() {
    return bold;
  }

  public void boldSet(int bold) {
    this.bold = bold;
  }

  public int italicsGet() {
    return italics;
  }

  public void italicsSet(int italics) {
    this.italics = italics;
  }

  public int underlineGet() {
    return underline;
  }

  public void underlineSet(int underline) {
    this.underline = underline;
  }

  public String sourceGet() {
    return source;
  }

  public void sourceSet(String source) {
    this.source = source;
  }

  public String widthGet() {
    return width;
  }

  public void widthSet(String width) {
    this.width = width;
  }

  public String heightGet() {
    return height;
  }

  public void heightSet(String height) {
    this.height = height;
  }

  public String backgroundColorGet() {
    return backgroundColor;
  }

  public void backgroundColorSet(String backgroundColor) {
    this.backgroundColor = backgroundColor;
  }

  public String textColorGet() {
    return textColor;
  }

  public void textColorSet(String textColor) {
    this.textColor = textColor;
  }

  public String backgroundImageGet() {
    return backgroundImage;
  }

  public void backgroundImageSet(String backgroundImage) {
    this.backgroundImage = backgroundImage;
  }

  public String compSizeGet() {
    return compSize;
  }

  public void compSizeSet(String compSize) {
    this.compSize = compSize;
  }

  public String valueGet() {
    return value;
  }

  public void valueSet(String value) {
    this.value = value;
  }

  /**
   * Returns "EMPTY" for an empty password and the stored text otherwise. passwordSet must first
   * have been given a non-null value: the field starts null, and the check calls equals on it.
   */
  public String passwordGet() {
    String result = "EMPTY";

    if(!password.equals(""))
      result = this.password;

    return result;
  }

  public void passwordSet(String password) {
    this.password = password;
  }

  public int borderGet() {
    return border;
  }

  public void borderSet(int border) {
    this.border = border;
  }

  public static String propFileGet() {
    return propFile;
  }

  /**
   * null becomes "", and that empty name is what utilProperties receives at the next init.
   */
  public static void propFileSet(String propFile) {
    if(propFile == null)
      wfwComponent.propFile = "";
    else
      wfwComponent.propFile = propFile;
  }

  public String spaceCharGet() {
    return spaceCharCode;
  }

  /**
   * Stores the space markup used between items. init loads it with the default "&nbsp;" when it is
   * still null.
   */
  public void spaceCharSet(String spaceCharCode) {
    if(spaceCharCode == null)
      wfwComponent.spaceCharCode = "";
    else
      wfwComponent.spaceCharCode = spaceCharCode;
  }

  public String breakGet() {
    return breakCode;
  }

  /**
   * The value init stores already ends in the newline that init appends; text set here gets no
   * newline added.
   */
  public void breakSet(String breakCode) {
    if(breakCode == null)
      wfwComponent.breakCode = "";
    else
      wfwComponent.breakCode = breakCode;
  }

  public String endOfFormParamGet() {
    return endOfFormParamCode;
  }

  public void endOfFormParamSet(String endOfFormParamCode) {
    if(endOfFormParamCode == null)
      wfwComponent.endOfFormParamCode = "";
    else
      wfwComponent.endOfFormParamCode = endOfFormParamCode;
  }

  /**
   * Example: style "form1" with the default template gives " CLASS=\"form1\"", the leading space
   * coming from styleCodeSet. The span, live-update and emphasis headers reuse this result as
   * their {0} argument.
   */
  public String buildStyleCode() {
    StringBuffer result = new StringBuffer();

    // styleCode is null only before init or a call to styleCodeSet. style is null after each init
    // until styleSet gives it a class.
    if(styleCodeGet() != null && styleGet() != null) {
      Object[] objs = { styleGet() };
      result.append(utilProperties.format(styleCodeGet(), objs));
    }

    return result.toString();
  }

  public String styleCodeGet() {
    return styleCode;
  }

  /**
   * null stores "" rather than null. The build methods then format an empty template instead of
   * skipping it.
   */
  public void styleCodeSet(String code) {
    if(code == null)
      wfwComponent.styleCode = "";
    else
      wfwComponent.styleCode = " " + code;
  }

  /**
   * Example: maxlength "20" with the default template gives " maxlength=\"20\"".
   */
  public String buildMaxlengthCode() {
    StringBuffer result = new StringBuffer();

    if(maxlengthCodeGet() != null && maxlengthGet() != null) {
      Object[] objs = { maxlengthGet() };

      result.append(utilProperties.format(maxlengthCodeGet(), objs));
    }

    return result.toString();
  }

  public String maxlengthCodeGet() {
    return maxlengthCode;
  }

  public void maxlengthCodeSet(String code) {
    if(code == null)
      wfwComponent.maxlengthCode = "";
    else
      wfwComponent.maxlengthCode = " " + code;
  }

  public String onclickGet() {
    return onclick;
  }

  public void onclickSet(String onclick) {
    this.onclick = onclick;
  }

  /**
   * Shortcut that leaves no text before or after the placeholder text, since prefix and suffix are
   * both empty.
   */
  public String buildLiveUpdateHeader() {
    return buildLiveUpdateHeader("", "");
  }

  /**
   * Example with the default template, style "body1" and name "clock": {0} becomes "
   * CLASS=\"body1\"" and {1} becomes "clock". The result then begins <DIV CLASS="body1"
   * ID="clock">Initializing...</DIV> and ends in the newline added by init. prefix and suffix go
   * right before and after the placeholder text.
   */
  public String buildLiveUpdateHeader(String prefix, String suffix) {
    StringBuffer result = new StringBuffer();

    if(liveUpdateHeaderGet() != null) {
      Object[] objs = { buildStyleCode(), nameGet(), prefix, suffix };
      result.append(utilProperties.format(liveUpdateHeader, objs));
    }

    return result.toString();
  }

  public String liveUpdateHeaderGet() {
    return liveUpdateHeader;
  }

  /**
   * Unlike the attribute Code setters, this stores null as it is, with no conversion to "". It
   * also adds no newline; init adds one only to the value read from the file.
   */
  public void liveUpdateHeaderSet(String liveUpdateHeader) {
    wfwComponent.liveUpdateHeader = liveUpdateHeader;
  }

  /**
   * Example: style "body1" with the default template gives "<SPAN CLASS=\"body1\">" followed by a
   * newline. With style null it gives "<SPAN>" and a newline.
   */
  public String buildSpanHeader() {
    StringBuffer result = new StringBuffer();

    if(spanHeaderGet() != null) {
      Object[] objs = { buildStyleCode() };
      result.append(utilProperties.format(spanHeader, objs));
    }

    return result.toString();
  }

  public String spanHeaderGet() {
    return spanHeader;
  }

  public void spanHeaderSet(String spanHeader) {
    wfwComponent.spanHeader = spanHeader;
  }

  public String divHeaderGet() {
    return divHeader;
  }

  /**
   * Stored as given. init stores the file value with a trailing newline, and the footer with a
   * leading one.
   */
  public void divHeaderSet(String divHeader) {
    wfwComponent.divHeader = divHeader;
  }

  public String divFooterGet() {
    return divFooter;
  }

  public void divFooterSet(String divFooter) {
    wfwComponent.divFooter = divFooter;
  }

  /**
   * Writes the header only when bold equals BOLD. The style code is passed as {0}, which the
   * default "<B>" does not use, so the CLASS shows only if the template has a slot for it.
   */
  public String buildBoldHeader() {
    StringBuffer result = new StringBuffer();

    if(boldHeaderGet() != null && boldGet() == BOLD) {
      Object[] objs = { buildStyleCode() };
      result.append(utilProperties.format(boldHeader, objs));
    }

    return result.toString();
  }

  public String boldHeaderGet() {
    return boldHeader;
  }

  public void boldHeaderSet(String boldHeader) {
    wfwComponent.boldHeader = boldHeader;
  }

  /**
   * Tests the same flag as buildBoldHeader, so header and footer stay paired only if bold is not
   * changed between the two calls.
   */
  public String buildBoldFooter() {
    StringBuffer result = new StringBuffer();

    if(boldFooterGet() != null && boldGet() == BOLD)
      result.append(boldFooter);

    return result.toString();
  }

  public String boldFooterGet() {
    return boldFooter;
  }

  public void boldFooterSet(String boldFooter) {
    wfwComponent.boldFooter = boldFooter;
  }

  /**
   * Written only when italics equals ITALICS (2); the style code is passed as {0}, as for bold.
   */
  public String buildItalicsHeader() {
    StringBuffer result = new StringBuffer();

    if(italicsHeaderGet() != null && italicsGet() == ITALICS) {
      Object[] objs = { buildStyleCode() };
      result.append(utilProperties.format(italicsHeader, objs));
    }

    return result.toString();
  }

  public String italicsHeaderGet() {
    return italicsHeader;
  }

  public void italicsHeaderSet(String italicsHeader) {
    wfwComponent.italicsHeader = italicsHeader;
  }

  /**
   * Paired with buildItalicsHeader through the same italics test.
   */
  public String buildItalicsFooter() {
    StringBuffer result = new StringBuffer();

    if(italicsFooterGet() != null && italicsGet() == ITALICS)
      result.append(italicsFooter);

    return result.toString();
  }

  public String italicsFooterGet() {
    return italicsFooter;
  }

  public void italicsFooterSet(String italicsFooter) {
    wfwComponent.italicsFooter = italicsFooter;
  }

  /**
   * Written only when underline equals UNDERLINE (3); the style code is passed as {0}.
   */
  public String buildUnderlineHeader() {
    StringBuffer result = new StringBuffer();

    if(underlineHeaderGet() != null && underlineGet() == UNDERLINE) {
      Object[] objs = { buildStyleCode() };
      result.append(utilProperties.format(underlineHeader, objs));
    }

    return result.toString();
  }

  public String underlineHeaderGet() {
    return underlineHeader;
  }

  public void underlineHeaderSet(String underlineHeader) {
    wfwComponent.underlineHeader = underlineHeader;
  }

  public String buildUnderlineFooter() {
    StringBuffer result = new StringBuffer();

    if(underlineFooterGet() != null && underlineGet() == UNDERLINE)
      result.append(underlineFooter);

    return result.toString();
  }

  public String underlineFooterGet() {
    return underlineFooter;
  }

  public void underlineFooterSet(String underlineFooter) {
    wfwComponent.underlineFooter = underlineFooter;
  }

  /**
   * Returns the footer as stored, with no formatting, including the leading newline init added.
   * Returns "" while it is null.
   */
  public String buildLiveUpdateFooter() {
    StringBuffer result = new StringBuffer();

    if(liveUpdateFooterGet() != null)
      result.append(liveUpdateFooter);

    return result.toString();
  }

  public String liveUpdateFooterGet() {
    return liveUpdateFooter;
  }

  public void liveUpdateFooterSet(String liveUpdateFooter) {
    wfwComponent.liveUpdateFooter = liveUpdateFooter;
  }

  /**
   * Like buildLiveUpdateFooter, this returns the stored text unformatted, or "" while it is null.
   */
  public String buildSpanFooter() {
    StringBuffer result = new StringBuffer();

    if(spanFooterGet() != null)
      result.append(spanFooter);

    return result.toString();
  }

  public String spanFooterGet() {
    return spanFooter;
  }

  public void spanFooterSet(String spanFooter) {
    wfwComponent.spanFooter = spanFooter;
  }

  /**
   * Example: source "a.gif" with the default template gives " SRC=\"a.gif\"".
   */
  public String buildSourceCode() {
    StringBuffer result = new StringBuffer();

    if(sourceCodeGet() != null && sourceGet() != null) {
      Object[] objs = { sourceGet() };
      result.append(utilProperties.format(sourceCodeGet(), objs));
    }

    return result.toString();
  }

  public String sourceCodeGet() {
    return sourceCode;
  }

  public void sourceCodeSet(String code) {
    if(code == null)
      wfwComponent.sourceCode = "";
    else
      wfwComponent.sourceCode = " " + code;
  }

  /**
   * init resets width to null, so a width must be set again after each init to appear in the
   * output.
   */
  public String buildWidthCode() {
    StringBuffer result = new StringBuffer();

    if(widthCodeGet() != null && widthGet() != null) {
      Object[] objs = { widthGet() };
      result.append(utilProperties.format(widthCodeGet(), objs));
    }

    return result.toString();
  }

  public String widthCodeGet() {
    return widthCode;
  }

  public void widthCodeSet(String code) {
    if(code == null)
      wfwComponent.widthCode = "";
    else
      wfwComponent.widthCode = " " + code;
  }

  /**
   * height is not reset by init, so a height set before a later init still appears in the output.
   */
  public String buildHeightCode() {
    StringBuffer result = new StringBuffer();

    if(heightCodeGet() != null && heightGet() != null) {
      Object[] objs = { heightGet() };
      result.append(utilProperties.format(heightCodeGet(), objs));
    }

    return result.toString();
  }

  public String heightCodeGet() {
    return heightCode;
  }

  public void heightCodeSet(String code) {
    if(code == null)
      wfwComponent.heightCode = "";
    else
      wfwComponent.heightCode = " " + code;
  }

  /**
   * Only values above -1 are written. border 0 still gives BORDER="0", while -1 (the value init
   * sets) leaves the attribute out. The number becomes text through DateFormatter2.intToString
   * with "0" as its first argument, and that text fills {0}.
   */
  public String buildBorderCode() {
    StringBuffer result = new StringBuffer();

    if(borderCodeGet() != null && borderGet() > -1) {
      Object[] objs = { DateFormatter2.intToString("0", borderGet()) };
      result.append(utilProperties.format(borderCodeGet(), objs));
    }

    return result.toString();
  }

  public String borderCodeGet() {
    return borderCode;
  }

  public void borderCodeSet(String code) {
    if(code == null)
      wfwComponent.borderCode = "";
    else
      wfwComponent.borderCode = " " + code;
  }

  /**
   * Example: text colour "red" with the default template gives " COLOR=\"red\"".
   */
  public String buildTextColorCode() {
    StringBuffer result = new StringBuffer();

    if(textColorCodeGet() != null && textColorGet() != null) {
      Object[] objs = { textColorGet() };
      result.append(utilProperties.format(textColorCodeGet(), objs));
    }

    return result.toString();
  }

  public String textColorCodeGet() {
    return textColorCode;
  }

  public void textColorCodeSet(String code) {
    if(code == null)
      wfwComponent.textColorCode = "";
    else
      wfwComponent.textColorCode = " " + code;
  }

  /**
   * Fills the BGCOLOR template with backgroundColor; both must be non-null.
   */
  public String buildBackgroundColorCode() {
    StringBuffer result = new StringBuffer();

    if(backgroundColorCodeGet() != null && backgroundColorGet() != null) {
      Object[] objs = { backgroundColorGet() };
      result.append(utilProperties.format(backgroundColorCodeGet(), objs));
    }

    return result.toString();
  }

  public String backgroundColorCodeGet() {
    return backgroundColorCode;
  }

  public void backgroundColorCodeSet(String code) {
    if(code == null)
      wfwComponent.backgroundColorCode = "";
    else
      wfwComponent.backgroundColorCode = " " + code;
  }

  /**
   * Fills the BACKGROUND template with the image path; "" when either the template or the path is
   * null.
   */
  public String buildBackgroundImageCode() {
    StringBuffer result = new StringBuffer();

    if(backgroundImageCodeGet() != null && backgroundImageGet() != null) {
      Object[] objs = { backgroundImageGet() };
      result.append(utilProperties.format(backgroundImageCodeGet(), objs));
    }

    return result.toString();
  }

  public String backgroundImageCodeGet() {
    return backgroundImageCode;
  }

  public void backgroundImageCodeSet(String code) {
    if(code == null)
      wfwComponent.backgroundImageCode = "";
    else
      wfwComponent.backgroundImageCode = " " + code;
  }

  /**
   * Reads compSize as the value; the default template writes it as the SIZE attribute.
   */
  public String buildSizeCode() {
    StringBuffer result = new StringBuffer();

    if(sizeCodeGet() != null && compSizeGet() != null) {
      Object[] objs = { compSizeGet() };
      result.append(utilProperties.format(sizeCodeGet(), objs));
    }

    return result.toString();
  }

  public String sizeCodeGet() {
    return sizeCode;
  }

  public void sizeCodeSet(String code) {
    if(code == null)
      wfwComponent.sizeCode = "";
    else
      wfwComponent.sizeCode = " " + code;
  }

  /**
   * Example: value "abc" with the default template gives " VALUE=\"abc\"".
   */
  public String buildValueCode() {
    StringBuffer result = new StringBuffer();

    if(valueCodeGet() != null && valueGet() != null) {
      Object[] objs = { valueGet() };
      result.append(utilProperties.format(valueCodeGet(), objs));
    }

    return result.toString();
  }

  public String valueCodeGet() {
    return valueCode;
  }

  public void valueCodeSet(String code) {
    if(code == null)
      wfwComponent.valueCode = "";
    else
      wfwComponent.valueCode = " " + code;
  }

  /**
   * The space is added here because onclickCodeSet, unlike the other Code setters, stores no
   * leading space. Example: onclick "go();" with the default template gives " onClick=\"go();\"".
   * A script from one of the onclick*Get methods can be passed to onclickSet for this.
   */
  public String buildOnclickCode() {
    StringBuffer result = new StringBuffer();

    if(onclickCodeGet() != null && onclickGet() != null) {
      Object[] objs = { onclickGet() };
      result.append(" ");
      result.append(utilProperties.format(onclickCodeGet(), objs));
    }

    return result.toString();
  }

  public String onclickCodeGet() {
    return onclickCode;
  }

  public void onclickCodeSet(String onclickCode) {
    if(onclickCode == null)
      wfwComponent.onclickCode = "";
    else
      wfwComponent.onclickCode = onclickCode;
  }

  public static String propFileLabelsGet() {
    return propFileLabels;
  }

  /**
   * null becomes "", which initLabels then passes to utilProperties as the file name.
   */
  public static void propFileLabelsSet(String propFileLabels) {
    if(propFileLabels == null)
      wfwComponent.propFileLabels = "";
    else
      wfwComponent.propFileLabels = propFileLabels;
  }

  public String submitLabelGet() {
    return submitLabel;
  }

  /**
   * Like every label setter, this writes the shared static field and turns null into "".
   */
  public void submitLabelSet(String submitLabel) {
    if(submitLabel == null)
      wfwComponent.submitLabel = "";
    else
      wfwComponent.submitLabel = submitLabel;
  }

  public String clearFormLabelGet() {
    return clearFormLabel;
  }

  public void clearFormLabelSet(String clearFormLabel) {
    if(clearFormLabel == null)
      wfwComponent.clearFormLabel = "";
    else
      wfwComponent.clearFormLabel = clearFormLabel;
  }

  public String browseLabelGet() {
    return browseLabel;
  }

  public void browseLabelSet(String browseLabel) {
    if(browseLabel == null)
      wfwComponent.browseLabel = "";
    else
      wfwComponent.browseLabel = browseLabel;
  }

  public String searchLabelGet() {
    return searchLabel;
  }

  public void searchLabelSet(String searchLabel) {
    if(searchLabel == null)
      wfwComponent.searchLabel = "";
    else
      wfwComponent.searchLabel = searchLabel;
  }

  public String applyLabelGet() {
    return applyLabel;
  }

  public void applyLabelSet(String applyLabel) {
    if(applyLabel == null)
      wfwComponent.applyLabel = "";
    else
      wfwComponent.applyLabel = applyLabel;
  }

  public String addLabelGet() {
    return addLabel;
  }

  public void addLabelSet(String addLabel) {
    if(addLabel == null)
      wfwComponent.addLabel = "";
    else
      wfwComponent.addLabel = addLabel;
  }

  public String modifyLabelGet() {
    return modifyLabel;
  }

  public void modifyLabelSet(String modifyLabel) {
    if(modifyLabel == null)
      wfwComponent.modifyLabel = "";
    else
      wfwComponent.modifyLabel = modifyLabel;
  }

  public String deleteLabelGet() {
    return deleteLabel;
  }

  public void deleteLabelSet(String deleteLabel) {
    if(deleteLabel == null)
      wfwComponent.deleteLabel = "";
    else
      wfwComponent.deleteLabel = deleteLabel;
  }

  public String testLabelGet() {
    return testLabel;
  }

  public void testLabelSet(String testLabel) {
    if(testLabel == null)
      wfwComponent.testLabel = "";
    else
      wfwComponent.testLabel = testLabel;
  }

  public String previewLabelGet() {
    return previewLabel;
  }

  public void previewLabelSet(String previewLabel) {
    if(previewLabel == null)
      wfwComponent.previewLabel = "";
    else
      wfwComponent.previewLabel = previewLabel;
  }

  public String helpLabelGet() {
    return helpLabel;
  }

  public void helpLabelSet(String helpLabel) {
    if(helpLabel == null)
      wfwComponent.helpLabel = "";
    else
      wfwComponent.helpLabel = helpLabel;
  }

  public String cancelLabelGet() {
    return cancelLabel;
  }

  public void cancelLabelSet(String cancelLabel) {
    if(cancelLabel == null)
      wfwComponent.cancelLabel = "";
    else
      wfwComponent.cancelLabel = cancelLabel;
  }

  public String resetLabelGet() {
    return resetLabel;
  }

  public void resetLabelSet(String resetLabel) {
    if(resetLabel == null)
      wfwComponent.resetLabel = "";
    else
      wfwComponent.resetLabel = resetLabel;
  }

  public String okLabelGet() {
    return okLabel;
  }

  public void okLabelSet(String okLabel) {
    if(okLabel == null)
      wfwComponent.okLabel = "";
    else
      wfwComponent.okLabel = okLabel;
  }

  public String closeWindowLabelGet() {
    return closeWindowLabel;
  }

  public void closeWindowLabelSet(String closeWindowLabel) {
    if(closeWindowLabel == null)
      wfwComponent.closeWindowLabel = "";
    else
      wfwComponent.closeWindowLabel = closeWindowLabel;
  }

  public String editLabelGet() {
    return editLabel;
  }

  public void editLabelSet(String editLabel) {
    if(editLabel == null)
      wfwComponent.editLabel = "";
    else
      wfwComponent.editLabel = editLabel;
  }

  public String backLabelGet() {
    return backLabel;
  }

  public void backLabelSet(String backLabel) {
    if(backLabel == null)
      wfwComponent.backLabel = "";
    else
      wfwComponent.backLabel = backLabel;
  }

  public String nextLabelGet() {
    return nextLabel;
  }

  public void nextLabelSet(String nextLabel) {
    if(nextLabel == null)
      wfwComponent.nextLabel = "";
    else
      wfwComponent.nextLabel = nextLabel;
  }

  public String yesLabelGet() {
    return yesLabel;
  }

  public void yesLabelSet(String yesLabel) {
    if(yesLabel == null)
      wfwComponent.yesLabel = "";
    else
      wfwComponent.yesLabel = yesLabel;
  }

  public String noLabelGet() {
    return noLabel;
  }

  public void noLabelSet(String noLabel) {
    if(noLabel == null)
      wfwComponent.noLabel = "";
    else
      wfwComponent.noLabel = noLabel;
  }

  public String finishLabelGet() {
    return finishLabel;
  }

  public void finishLabelSet(String finishLabel) {
    if(finishLabel == null)
      wfwComponent.finishLabel = "";
    else
      wfwComponent.finishLabel = finishLabel;
  }

  public String buttonPressedLabelGet() {
    return buttonPressedLabel;
  }

  public void buttonPressedLabelSet(String buttonPressedLabel) {
    if(buttonPressedLabel == null)
      wfwComponent.buttonPressedLabel = "";
    else
      wfwComponent.buttonPressedLabel = buttonPressedLabel;
  }

  public String messageLabelGet() {
    return messageLabel;
  }

  public void messageLabelSet(String messageLabel) {
    if(messageLabel == null)
      wfwComponent.messageLabel = "";
    else
      wfwComponent.messageLabel = messageLabel;
  }

  public String notApplicableLabelGet() {
    return notApplicableLabel;
  }

  public void notApplicableLabelSet(String notApplicableLabel) {
    if(notApplicableLabel == null)
      wfwComponent.notApplicableLabel = "";
    else
      wfwComponent.notApplicableLabel = notApplicableLabel;
  }

  public boolean REMOVEreadonlyGet() {
    return REMOVEreadonly;
  }

  public void REMOVEreadonlyReset() {
    REMOVEreadonly = false;
  }

  /**
   * The no-argument form sets the flag to true, and the boolean form sets it to the given value.
   */
  public void REMOVEreadonlySet() {
    REMOVEreadonly = true;
  }

  public void REMOVEreadonlySet(boolean readonly) {
    REMOVEreadonly = readonly;
  }

  /**
   * readonlyCodeGet never returns null, so this always appends something. The result is a space,
   * followed by the formatted template, which itself starts with a space. The template text is
   * also passed as its own {0} argument.
   */
  public String REMOVEbuildReadonly() {
    StringBuffer result = new StringBuffer();

    if(readonlyCodeGet() != null) {
      Object[] objs = { readonlyCodeGet() };
      result.append(" ");
      result.append(utilProperties.format(readonlyCodeGet(), objs));
    }

    return result.toString();
  }

  /**
   * Prepends a space on every call. If the field is null, the result is the text " null".
   */
  public String readonlyCodeGet() {
    return " "+readonlyCode;
  }

  /**
   * Stored as given, with no leading space and no conversion of null.
   */
  public void readonlyCodeSet(String readonlyCode) {
    wfwComponent.readonlyCode = readonlyCode;
  }

  /**
   * disableCodeGet never returns null either, so this always appends a space and the formatted
   * template, with the template passed as its own {0}.
   */
  public String REMOVEbuildDisable() {
    StringBuffer result = new StringBuffer();

    if(disableCodeGet() != null) {
      Object[] objs = { disableCodeGet() };
      result.append(" ");
      result.append(utilProperties.format(disableCodeGet(), objs));
    }

    return result.toString();
  }

  /**
   * Prepends a space like readonlyCodeGet; a null field gives " null".
   */
  public String disableCodeGet() {
    return " "+disableCode;
  }

  public void disableCodeSet(String disableCode) {
    wfwComponent.disableCode = disableCode;
  }

  /**
   * Returns a new String with the buffer's contents. Like the other script getters, it throws
   * NullPointerException until init has created the buffer.
   */
  public String onclickSubmitGet() {
    return onclickSubmit.toString();
  }

  public String onclickSubmitNocheckGet() {
    return onclickSubmitNocheck.toString();
  }

  public String onclickPopupGet() {
    return onclickPopup.toString();
  }

  public String onclickPopupReportGet() {
    return onclickPopupReport.toString();
  }

  public String onclickPopupRealtimeProxyGet() {
    return onclickPopupRealtimeProxy.toString();
  }

  public String onclickPopupRealtimeFirewallGet() {
    return onclickPopupRealtimeFirewall.toString();
  }

  public String onclickPopupNetworkGet() {
    return onclickPopupNetwork.toString();
  }

  public String onclickPopupNetworkChangedGet() {
    return onclickPopupNetworkChanged.toString();
  }

  public String onclickPopupOnPopupGet() {
    return onclickPopupOnPopup.toString();
  }

  public String onchangePopupGet() {
    return onchangePopup.toString();
  }

  public String onclickBrowsePopupGet() {
    return onclickBrowsePopup.toString();
  }

  public String onclickWizardGet() {
    return onclickWizard.toString();
  }

}
