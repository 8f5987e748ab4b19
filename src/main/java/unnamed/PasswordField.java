package unnamed;

import wc.utils.utilProperties;
import wc.utils.wfw.wfwTextEntry;

/**
 * PasswordField
 *
 * This class defines a text (single line) field on an HTML form
 * which has the data type set to "password" rather than "text", so
 * the browser displays the text entered as asterisks.
 *
 *
 */

public class PasswordField
    extends wfwTextEntry {
  private static final String typeName =
      "wfwPassword";

  /**
   * Shared by all instances; each new field clears it, so the next typeGet reads the property
   * again.
   */
  private static String cachedType = null;

  /**
   * Constructor
   */
  public PasswordField() {
    // Reset the cached password type to force the value to be retrieved
    cachedType = null;
  }

  @Override
  public String typeGet() {
    if (cachedType == null) {
      // Falls back to "password" when the property file has no passwordType entry.
      cachedType = utilProperties.getPropValue(propFileGet(),
                                               "passwordType",
                                               "password");
    }
    return cachedType;
  }

}
