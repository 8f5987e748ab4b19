package unnamed;

import wc.utils.wfw.wfwButton;

/**
 * DeleteButton
 *
 * This class is used for the delete button
 *
 *
 */

public class DeleteButton
    extends wfwButton {
  private static final String typeName =
      "wfwButtonDelete";

  /**
   * Constructor
   */
  public DeleteButton() {
  }

  /**
   * configure
   *
   * Define the common values for this type of button.
   *
   * @param onclickString     String containing javascript to call
   *                          when button is clicked
   */
  public void configure(String onclickString) {
    // In this overload the field name is "Delete"; the styled overload posts under the same
    // name.
    this.nameSet("Delete");
    this.valueSet(deleteLabelGet());
    this.styleSet("buttonM");
    this.onclickSet(onclickString);
    this.buttonTypeSet("Submit");
  }

  /**
   * configure
   *
   * @param style String
   * @param onclick String
   * @param buttonType String
   */
  public void configure(String style, String onclick, String buttonType) {

    // The field name matches the one-argument configure, so the server sees "Delete" rather
    // than "Submit".
    nameSet("Delete");
    valueSet(deleteLabelGet());
    styleSet(style);
    onclickSet(onclick);
    buttonTypeSet(buttonType);
  }
}
