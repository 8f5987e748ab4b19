/*
 * Sets up a form reset button named Reset that shows the reset label and has an empty onclick.
 * Only the style can be chosen, and it defaults to buttonM.
 */
package unnamed;

import wc.utils.wfw.wfwButton;

public class ResetButton extends wfwButton{
   private static final String resetButtonName = "wfwButtonReset";

   public void configure(){
      nameSet("Reset");
      valueSet(resetLabelGet());
      styleSet("buttonM");
      onclickSet("");
      buttonTypeSet("Reset");
   }
   public void configure(String style){
      nameSet("Reset");
      valueSet(resetLabelGet());
      styleSet(style);
      onclickSet("");
      buttonTypeSet("Reset");

   }


}
