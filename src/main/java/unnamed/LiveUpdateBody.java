package unnamed;

import wc.utils.utilProperties;
import wc.utils.wfw.wfwBody;

/**
 * LiveUpdateBody
 *
 * Objects in this class extend the generic webBody class to include a set of
 * common HTML statements in the Header and Footer of a live update webPage
 *
 *
 */

public class LiveUpdateBody extends wfwBody {
  /**
   * The type name is not read anywhere in this class.
   */
  private static final String typeName = "wfwBodyLiveUpdate";

  // Parameter to format components of web page
  private Object[] params = new Object[0];
  // Message to be displayed on the live update page
  private String message = "";
  //Flag for showing content
  private boolean showContent = false;

  /**
   * Constructor
   */
  public LiveUpdateBody() {
    //initially, there is no message displayed
    setMessage("");
  }

  /**
   * Header and footer are formatted from the same params array, so initPage must have set it
   * before build is called.
   */
  @Override
  public String build() {
    StringBuffer pageContent = new StringBuffer();
    pageContent.append(buildHeader());
    pageContent.append(buildFooter());
    return pageContent.toString();
  }

  /**
   * buildHeader
   */
  private StringBuffer buildHeader() {
    final String methodName = "buildBodyHeaderLiveUpdate";
    StringBuffer buffer = new StringBuffer();
    // With no header template loaded, the header is empty and only the footer is emitted.
    if (htmlBodyHeaderLiveUpdate1 != null) {
      // Build the beginning of the html header section
      buffer.append(utilProperties.format(htmlBodyHeaderLiveUpdate1.toString(),
                                          params));
      // Templates 2, 3 and 5 are appended verbatim; only templates 1, 4 and the show-content
      // variables are run through format.
      buffer.append(htmlBodyHeaderLiveUpdate2.toString());
      // Fill in the message and params[5]
      Object[] tmp = new Object[2];
      tmp[0] = getMessage();
      // Needs params to hold at least six entries; the default empty array throws
      // ArrayIndexOutOfBoundsException here.
      tmp[1] = params[5];
      buffer.append(utilProperties.format(
          htmlLiveUpdateShowContentVariables.toString(), tmp));
      buffer.append(htmlBodyHeaderLiveUpdate3.toString());
      if(isShowContent()) {
        buffer.append(htmlBodyHeaderLiveUpdate4b.toString());
      }
      // Template 4 is only emitted when both entries 6 and 7 are present, so params must have at
      // least eight slots even when they are null.
      if(params[6]!=null && params[7]!=null){
        buffer.append(utilProperties.format(htmlBodyHeaderLiveUpdate4.toString(), params));
      }
      buffer.append(htmlBodyHeaderLiveUpdate5.toString());
    }
    return buffer;
  }

  /**
   * buildFooter
   */
  private StringBuffer buildFooter() {
    final String methodName = "buildBodyFooterLiveUpdate";
    StringBuffer buffer = new StringBuffer();
    // With no footer template loaded, the footer is empty.
    if (htmlBodyFooterLiveUpdate != null) {
      // Build the html footer section
      buffer.append(utilProperties.format(htmlBodyFooterLiveUpdate.toString(),
                                          params));
    }
    return buffer;
  }

  /**
   * initPage
   *
   * Setup parameters for HTML rendering of instance
   * @param pageTitle     String to be displayed on page title bar
   * @param titleStyle    page title style
   * @param backgroundImageName image displayed in background
   * @param par           arguments used for html formating
   */
  public void initPage(String pageTitle,
                       String titleStyle,
                       String backgroundImageName,
                       Object[] par) {
    // Delegates with showContent false, so template 4b is left out of the header.
    initPage(pageTitle, titleStyle, backgroundImageName, par, false);
  }

  /**
   * initPage
   *
   * @param pageTitle - page name
   * @param titleStyle - page title style
   * @param backgroundImageName - image displayed in background
   * @param par - arguments used for html formating
   * @param s - true or false argument used for building alternative body header
   */
  public void initPage(String pageTitle,
                       String titleStyle,
                       String backgroundImageName,
                       Object[] par, boolean s) {
    // Initialize the page (delete old body)
    body = new StringBuffer();

    // Configure the page title
    pageTitleSet(pageTitle);

    // Define page layout
    titleStyleSet(titleStyle);
    backgroundImageSet(backgroundImageName);

    // The caller's array is kept by reference, so later changes to it show up in the next build.
    params = par;
    showContent = s;
    // Configure javascript
    javascriptSet(new StringBuffer());
  }


  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public boolean isShowContent() {
    return showContent;
  }

  public void setShowContent(boolean showContent) {
    this.showContent = showContent;
  }

  /**
   * setLabel
   *
   * The message some screens set under this name.
   * @param message String
   */
  public void setLabel(String message) {
    setMessage(message);
  }
}
