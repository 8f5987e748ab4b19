package unnamed;

import wc.utils.wfw.wfwComponent;

/**
 * ChainDataLabel
 *
 * Class for building data labels for web page screens.
 *
 *
 */

public class ChainDataLabel
extends LabelComponent {
  private static final String typeName = "wfwLabelDataChain";


  /**
   * Constructor
   */
  public ChainDataLabel(){
    super();
  }

  /**
   * configure
   *
   * Define the caption/label string and CSS style to use for the label
   * @param labelString       String containing caption for label
   */
  @Override
  public void configure(String labelString){
    this.nameSet(labelString);
    this.styleSet("body1");

    this.boldSet(wfwComponent.NO_BOLD);
    this.italicsSet(wfwComponent.NO_ITALICS);
    this.underlineSet(wfwComponent.NO_UNDERLINE);
    this.borderSet(0);
  }

  /**
   * buildLabelHtml
   *
   * Build an HTML construct to display the label
   * and return the string
   */
  @Override
  public String buildLabelHtml() {
    StringBuffer labelLineBuffer = new StringBuffer();

    // Writes the tags straight out rather than through the label template, with the span
    // outermost.
    labelLineBuffer.append(buildSpanHeader());
    labelLineBuffer.append(buildBoldHeader());
    labelLineBuffer.append(buildItalicsHeader());
    labelLineBuffer.append(buildUnderlineHeader());
    // The name is inserted without escaping, so any HTML it holds is rendered as markup.
    labelLineBuffer.append(nameGet());
    labelLineBuffer.append(buildUnderlineFooter());
    labelLineBuffer.append(buildItalicsFooter());
    labelLineBuffer.append(buildBoldFooter());
    labelLineBuffer.append(buildSpanFooter());

    return labelLineBuffer.toString();
  }

}
