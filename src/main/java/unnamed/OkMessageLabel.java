package unnamed;

import wc.utils.utilProperties;
import wc.utils.wfw.wfwComponent;

/**
 * OkMessageLabel
 *
 * Class for building confirmation to the user that action performed is OK
 *
 *
 */

public class OkMessageLabel
extends LabelComponent {
  private static final String typeName =
      "wfwLabelMsgOk";

  /**
   * configure
   *
   * Define the caption/label string and CSS style to use for the label
   * @param label             String containing caption for data label
   */
  @Override
  public void configure(String label){
    nameSet(label);
    // The ok style plus bold and a border set confirmations apart from data labels.
    styleSet("body1ok");

    boldSet(wfwComponent.BOLD);
    italicsSet(wfwComponent.NO_ITALICS);
    underlineSet(wfwComponent.NO_UNDERLINE);
    borderSet(1);
  }

  /**
   * buildLabelHtml
   *
   * Build an HTML construct to ok message String
   */
  @Override
  public String buildLabelHtml(){

    StringBuffer labelLineBuffer = new StringBuffer();

    // Argument positions 0 to 4 must match the template that messageLabelGet returns.
    Object[] params = new Object[5];
    params[0] = nameGet();
    params[1] = styleGet();

    StringBuffer inCode = new StringBuffer();
    inCode.append(buildBoldHeader());
    inCode.append(buildItalicsHeader());
    inCode.append(buildUnderlineHeader());
    // Closing tags are in reverse order so they nest correctly.
    StringBuffer outCode = new StringBuffer();
    outCode.append(buildUnderlineFooter());
    outCode.append(buildItalicsFooter());
    outCode.append(buildBoldFooter());

    params[2] = inCode.toString();
    params[3] = outCode.toString();
    params[4] = buildBorderCode();

    String msg = utilProperties.format(messageLabelGet(), params);
    labelLineBuffer.append(msg);

    return labelLineBuffer.toString();
  }

}
