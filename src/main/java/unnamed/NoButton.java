/*
 * Sets up a wfwButton that shows the no label and takes the pressed-button label as its name. The
 * one-argument form fixes style buttonM and type Submit.
 */
package unnamed;

import wc.utils.wfw.wfwButton;

public class NoButton extends wfwButton{
   private static final String noButtonName = "wfwButtonNo";

   public void configure(String onclick){
    nameSet(buttonPressedLabelGet());
    valueSet(noLabelGet());
    styleSet("buttonM");
    onclickSet(onclick);
    buttonTypeSet("Submit");

   }
   public void configure(String style, String onclick, String buttonType){
    nameSet(buttonPressedLabelGet());
    valueSet(noLabelGet());
    styleSet(style);
    onclickSet(onclick);
    buttonTypeSet(buttonType);
   }
}
