/*
 * Produces a live-update element by joining the header and footer that the base class builds for a
 * given code and identifier. toHtml passes empty strings for both. configure sets the name and
 * style, and style defaults to body1.
 */
package unnamed;

import wc.utils.wfw.wfwComponent;

public class LiveUpdateDiv extends wfwComponent{
   private static final String thisComponentName = "wfwDivLiveUpdate";

   public LiveUpdateDiv(){
      init();
      prepare();
   }
   private void prepare(){


   }

   public String toHtml(){
      return buildLiveUpdate("", "");
   }
   public String buildLiveUpdate(String liveUpdateCode, String identName){
      StringBuffer html = new StringBuffer();
      html.append(buildLiveUpdateHeader(liveUpdateCode, identName));
      html.append(buildLiveUpdateFooter());
      return html.toString();
   }
   public void configure(String name){
      nameSet(name);
      styleSet("body1");
   }
   public void configure(String name, String style){
      nameSet(name);
      styleSet(style);
   }

}
