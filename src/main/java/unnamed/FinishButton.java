/*
 * Sets up a wfwButton that shows the finish label and takes the pressed-button label as its name.
 * The one-argument form fixes style buttonM and type Submit, and the other takes both from the
 * caller.
 */
package unnamed;

import wc.utils.wfw.wfwButton;

public class FinishButton extends wfwButton{
   private static final String finishButtonName = "wfwButtonFinish";

   public void configure(String onclick){
    nameSet(buttonPressedLabelGet());

    valueSet(finishLabelGet());
    styleSet("buttonM");
    onclickSet(onclick);
    buttonTypeSet("Submit");

   }
   public void configure(String style, String onclick, String buttonType){
    nameSet(buttonPressedLabelGet());

    valueSet(finishLabelGet());
    styleSet(style);
    onclickSet(onclick);
    buttonTypeSet(buttonType);

   }

}
