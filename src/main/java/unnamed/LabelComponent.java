/*
 * Renders a text label: the name is wrapped in span, bold, italics and underline headers, and the
 * footers are closed in reverse order so the tags nest. The constructor runs init before any use.
 * configure stores the text and formatting, and buildLabelHtml reads them back. The one-line
 * aliases at the end forward to these two methods.
 */
package unnamed;

import wc.utils.wfw.wfwComponent;

public class LabelComponent extends wfwComponent{
   private static final String labelName = "wfwLabel";

   public LabelComponent(){
    super();
    init();
    prepare();
   }
   private void prepare(){
   }

   public String buildLabelHtml(){
    StringBuffer labelHtml = new StringBuffer();
    labelHtml.append(buildSpanHeader());
    labelHtml.append(buildBoldHeader());
    labelHtml.append(buildItalicsHeader());
    labelHtml.append(buildUnderlineHeader());
    labelHtml.append(nameGet());
    labelHtml.append(buildUnderlineFooter());
    labelHtml.append(buildItalicsFooter());
    labelHtml.append(buildBoldFooter());
    labelHtml.append(buildSpanFooter());
    return labelHtml.toString();
   }
   public void configure(String name, String style, int bold, int italics, int underline){
    nameSet(name);
    styleSet(style);
    boldSet(bold);
    italicsSet(italics);
    underlineSet(underline);
   }
   /**
    * The one-argument form applies defaults: style body1, bold on, no italics, no underline and
    * border 0.
    */
   public void configure(String name){
    nameSet(name);
    styleSet("body1");
    boldSet(BOLD);
    italicsSet(NO_ITALICS);
    underlineSet(NO_UNDERLINE);
    borderSet(0);
   }
   public String getSpacer(){
      return("&nbsp;&nbsp;");
   }

   /*
    * The screens set the caption and build the label under these names too.
    */
   public void setHeader(String name, String style, int bold, int italics, int underline){
    configure(name, style, bold, italics, underline);
   }
   public void setText(String name){ configure(name); }
   /**
    * A number is shown as its decimal text, so 42 becomes "42".
    */
   public void configure(int number){ configure(String.valueOf(number)); }
   public void textSet(String name){ configure(name); }
   public String getHtml(){ return buildLabelHtml(); }
   public String build(){ return buildLabelHtml(); }
   public String getTextValue(){ return buildLabelHtml(); }
}
