package unnamed;

import wc.utils.wfw.wfwButton;

/**
 * BrowseButton
 *
 * This class is used for browsing/viewing data.
 *
 *
 */

public class BrowseButton
extends wfwButton{
  private static final String typeName =
      "wfwButtonBrowse";

  /**
   * Constructor
   */
  public BrowseButton(){
  }

  /**
   * configureBrowse
   */
  public void configureBrowse(){

    // Uses the popup onclick script that the base class supplies.
    configure(onclickBrowsePopupGet());
  }

  /**
   * configure
   *
   * The 'type' of the button must be "Submit" in order to cause a page POST
   *
   * @param onclickString     String containing javascript to call
   *                          when button is clicked
   */
  public void configure(String onclickString) {

    //The Button must have "Submit" "name" in order to do a POST on web page
    this.nameSet("Submit");
    this.valueSet(browseLabelGet());
    this.styleSet("buttonM");
    this.onclickSet(onclickString);
    this.buttonTypeSet("Submit");
  }

  /**
   * configureStyled
   *
   * The 'type' of the button must be "Submit"
   * in order to cause a page POST
   *
   * @param style String
   * @param onclickString String
   * @param buttonType String
   */
  private void configureStyled(String style, String onclickString,String buttonType) {

    //The Button must have "Submit" "name" in order to do a POST on web page
    this.nameSet("Submit");
    this.valueSet(browseLabelGet());
    this.styleSet(style);
    this.onclickSet(onclickString);
    this.buttonTypeSet(buttonType);
  }

}
