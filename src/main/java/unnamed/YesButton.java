/*
 * Sets up a wfwButton that shows the yes label and takes the pressed-button label as its name. The
 * one-argument form fixes style buttonM and type Submit.
 */
package unnamed;

import wc.utils.wfw.wfwButton;

public class YesButton extends wfwButton{
   private static final String yesButtonName = "wfwButtonYes";

   public void configure(String onclick){
    nameSet(buttonPressedLabelGet());
    valueSet(yesLabelGet());
    styleSet("buttonM");
    onclickSet(onclick);
    buttonTypeSet("Submit");

   }
   public void configure(String style, String onclick, String buttonType){
    nameSet(buttonPressedLabelGet());
    valueSet(yesLabelGet());
    styleSet(style);
    onclickSet(onclick);
    buttonTypeSet(buttonType);

   }
}
