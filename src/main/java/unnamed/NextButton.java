/*
 * Sets up a wfwButton that shows the next label and takes the pressed-button label as its name.
 * The one-argument form fixes style buttonM and type Submit.
 */
package unnamed;

import wc.utils.wfw.wfwButton;

public class NextButton extends wfwButton{
   private static final String nextButtonName = "wfwButtonNext";

   public void configure(String onclick){
    nameSet(buttonPressedLabelGet());

    valueSet(nextLabelGet());
    styleSet("buttonM");
    onclickSet(onclick);
    buttonTypeSet("Submit");

   }
   public void configure(String style, String onclick, String buttonType){
    nameSet(buttonPressedLabelGet());
    valueSet(nextLabelGet());
    styleSet(style);
    onclickSet(onclick);
    buttonTypeSet(buttonType);

   }
}
