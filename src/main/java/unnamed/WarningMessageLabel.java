package unnamed;

import wc.utils.utilProperties;
import wc.utils.wfw.wfwComponent;

/**
 * WarningMessageLabel
 *
 * Class for building fixed HTML labels displayed to the user when
 * an unusual but non-fatal condition is detected.
 *
 *
 */

public class WarningMessageLabel
extends LabelComponent{
   private static final String typeName =
       "wfwLabelMsgWarning";

/**
 * configure
 *
 * Define the caption/label string and CSS style to use for the label
 * @param label             String containing caption for label
 */
  @Override
  public void configure(String label){

    this.nameSet(label);
    // The warning style plus bold and a border set warnings apart from errors and confirmations.
    this.styleSet("body1warning");

    this.boldSet(wfwComponent.BOLD);
    this.italicsSet(wfwComponent.NO_ITALICS);
    this.underlineSet(wfwComponent.NO_UNDERLINE);
    this.borderSet(1);
  }

  /**
   * buildLabelHtml
   *
   * Build an HTML construct to display a label
   * and return the string
   */
  @Override
  public String buildLabelHtml(){

    StringBuffer labelLineBuffer = new StringBuffer();

    // Argument positions 0 to 4 must match the template that messageLabelGet returns.
    Object[] params = new Object[5];
    params[0] = this.nameGet();
    params[1] = this.styleGet();

    StringBuffer inCode = new StringBuffer();
    inCode.append(this.buildBoldHeader());
    inCode.append(this.buildItalicsHeader());
    inCode.append(this.buildUnderlineHeader());
    // Closing tags are in reverse order so they nest correctly.
    StringBuffer outCode = new StringBuffer();
    outCode.append(this.buildUnderlineFooter());
    outCode.append(this.buildItalicsFooter());
    outCode.append(this.buildBoldFooter());

    params[2] = inCode.toString();
    params[3] = outCode.toString();
    params[4] = this.buildBorderCode();

    String msg = utilProperties.format(this.messageLabelGet(), params);
    labelLineBuffer.append(msg);

    return labelLineBuffer.toString();
  }

}
