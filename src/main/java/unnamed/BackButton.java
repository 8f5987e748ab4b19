package unnamed;

import wc.utils.wfw.wfwButton;

/**
 * backButton
 *
 * This class is used for back (return to previous page) buttons.
 *
 *
 */

public class BackButton
extends wfwButton {
  private static final String typeName =
      "wfwButtonBack";

  /**
   * Constructor
   */
  public BackButton() {
  }

  /**
   * configure
   *
   * Define the common values for this type of button.
   * @param onclickString     String containing javascript to call
   *                          when button is clicked
   */
  public void configure(String onclickString) {
    // The button name comes from the shared pressed-button label, so the back action is told apart
    // by its value.
    nameSet(buttonPressedLabelGet());
    valueSet(backLabelGet());
    styleSet("buttonM");
    onclickSet(onclickString);
    // A Submit type makes clicking the button post the form.
    buttonTypeSet("Submit");
  }

  /**
   * configure
   *
   * @param style String
   * @param onclick String
   * @param buttonType String
   */
  public void configure(String style,String onclick,String buttonType){

    nameSet(buttonPressedLabelGet());
    valueSet(backLabelGet());
    styleSet(style);
    onclickSet(onclick);
    buttonTypeSet(buttonType);
  }


}
