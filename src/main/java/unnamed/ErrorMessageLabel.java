package unnamed;

import wc.utils.utilProperties;
import wc.utils.wfw.wfwComponent;

/**
 * ErrorMessageLabel
 *
 * Class for building labels telling the user that the action performed failed
 *
 *
 */

public class ErrorMessageLabel
extends LabelComponent{
   private static final String typeName =
   "wfwLabelMsgError";

  /**
   * configure
   *
   * Define the caption/label string and CSS style to use for the label
   * @param label             String containing caption for data label
   */
  @Override
  public void configure(String label){

    this.nameSet(label);
    // The error style plus bold and a one-pixel border set this label apart from plain data
    // labels.
    this.styleSet("body1error");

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

    // The argument layout matches DataLabel: caption, style, opening tags, closing tags, border.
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
    params = null;

    return labelLineBuffer.toString();
  }

}
