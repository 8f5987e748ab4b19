package unnamed;

import wc.utils.utilProperties;
import wc.utils.wfw.wfwComponent;

/**
 * DataLabel
 *
 * Class for building fixed-text labels for web page screens
 *
 *
 */

public class DataLabel extends LabelComponent  {
  private static final String typeName =
      "wfwLabelData";

  /**
   * Constructor
   */
  public DataLabel() {
  }

  /**
   * configure
   *
   * Define the caption/label string and CSS style to use for the label
   * @param label             String containing caption for label
   */
  @Override
  public void configure(String label) {
    // The caption goes into the name slot and later becomes template argument {0}.
    nameSet(label);
    styleSet("body1");
    boldSet(wfwComponent.NO_BOLD);
    italicsSet(wfwComponent.NO_ITALICS);
    underlineSet(wfwComponent.NO_UNDERLINE);
    borderSet(0);
  }

  /**
   * buildLabelHtml
   *
   * Build an HTML construct to display a label
   * and return the string
   */
  @Override
  public String buildLabelHtml() {
    StringBuffer labelLineBuffer = new StringBuffer();

    // Argument order for the label template: {0} caption, {1} style, {2} opening tags, {3} closing
    // tags, {4} border.
    Object[] params = new Object[5];
    params[0] = this.nameGet();
    params[1] = this.styleGet();

    StringBuffer inCode = new StringBuffer();
    inCode.append(this.buildBoldHeader());
    inCode.append(this.buildItalicsHeader());
    inCode.append(this.buildUnderlineHeader());
    // Closing tags are added in the reverse order of the opening ones so the HTML nests properly.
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
