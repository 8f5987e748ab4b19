/*
 * A submit button whose extra is a Close Window button that closes the parent window, in place of
 * the reset input. It is written whatever the mode or the extra flag.
 */
package unnamed;

public class SubmitCloseWindowButton extends SubmitButton{
   private static final String closeWindowButtonName = "wfwButtonSubmitCloseWindow";
   public String  closeCode = null;

   /**
    * Fixes style buttonM and type Submit, and leaves the extra flag at its constructor default.
    */
   public void configureClose(String onclick){
    nameSet("Submit");
    valueSet(submitLabelGet());
    styleSet("buttonM");
    onclickSet(onclick);
    buttonTypeSet("Submit");

   }

   public void configure(String style, String onclick, String buttonType){
    nameSet("Submit");
    valueSet(submitLabelGet());
    styleSet(style);
    onclickSet(onclick);
    buttonTypeSet(buttonType);

   }


   @Override
   public String buildExtra(int mode){
      StringBuffer html = new StringBuffer();
      html.append("<INPUT TYPE=Button NAME=\"Button\" VALUE=\"Close Window\" CLASS=\"buttonM\" onClick=\"javascript:window.parent.close();\">");
      html.append(breakGet());
      return html.toString();
   }




}
