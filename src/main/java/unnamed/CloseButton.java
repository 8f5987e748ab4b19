package unnamed;

import wc.utils.utilProperties;
import wc.utils.wfw.wfwButton;

/**
 * Top level class for build HTML code for
 * the Close window buttons.
 *
 * This type of button is used only on the bottom of pop-up screens.
 *
 *
 */

public class CloseButton
extends wfwButton {
  private static final String typeName =
      "wfwButtonCloseWindow";

  /**
   * set
   *
   * Define the common values for this type of button.
   */
  public void set() {
    // A plain Button type closes the window without posting the form.
    nameSet("Button");
    //Get the label
    valueSet(closeWindowLabelGet());
    styleSet("buttonM");
    onclickSet(onclickCloseGet());
    buttonTypeSet("Button");
  }

  /**
   * build
   *
   * Build an HTML construct to define the button
   * and return the string
   */
  @Override
  public String build() {
   final String methodName = "build";

    StringBuffer buttonLineBuffer = new StringBuffer();

    //Start the HTML construct to define the button
    if (htmlInputHeader != null) {
      // Positions 0 to 5 fill the input template; positions 3 and 5 are left blank on purpose.
      Object[] params = {
          nameGet(), valueGet(), buildStyleCode(), // button style
          "", // MSIE 4 button style
          buttonTypeGet(), "", // Button ID
      };
      // The button is wrapped in the end-of-form header and footer.
      buttonLineBuffer.append(endOfFormButtonHeader.toString());
      buttonLineBuffer.append(utilProperties.format(htmlInputHeader.toString(), params));
      params = null;

    }

    //Process javascript code for button action
    if (onclickGet() != null && !onclickGet().equals("")) {
      //Add onclick attribute
      buttonLineBuffer.append(buildOnclickCode());
    }

    if (htmlInputFooter != null) {
      buttonLineBuffer.append(htmlInputFooter.toString());
    }
    // This footer is appended even when htmlInputHeader is null.
    buttonLineBuffer.append(endOfFormButtonFooter.toString());
    return buttonLineBuffer.toString();
  }
}
