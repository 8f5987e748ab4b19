/*
 * Builds a submit button whose markup can be followed by an optional reset input, called the
 * extra. configure sets name Submit, the submit label, style, type and onclick, and turns the
 * extra on or off. build writes the end-of-form wrapper, the input tag from the base template, its
 * onclick code and the footer, and then calls buildExtra. The reset input gets its own onclick
 * attribute only when a reset handler was given.
 */
package unnamed;

import wc.utils.utilProperties;
import wc.utils.wfw.wfwButton;

public class SubmitButton extends wfwButton{
   private static final String submitButtonName = "wfwButtonSubmit";
   public static final boolean ENABLED = true;
   public static final boolean DISABLED = false;

   /**
    * Decides whether buildExtra writes the reset input; the constructor starts it as false.
    */
   public boolean extraEnabled = false;
   public String  extraCode = null;
   /**
    * Handler text for the reset input's onclick; an empty value means no attribute is written.
    */
   private String onclickHandler = "";

   public SubmitButton(){
    super();
    setExtraEnabled(DISABLED);
   }


   /**
    * Only this form keeps a reset handler; the other configure forms set it to empty.
    */
   public void configure(boolean isExtra, String onclick, String resetOnclickHandler){
    nameSet("Submit");
    valueSet(submitLabelGet());
    styleSet("buttonM");
    setExtraEnabled(isExtra);
    onclickSet(onclick);
    setOnclickHandler(resetOnclickHandler);
    buttonTypeSet("Submit");

   }
   public void configure(boolean isExtra, String onclick){
    nameSet("Submit");
    valueSet(submitLabelGet());
    styleSet("buttonM");
    setExtraEnabled(isExtra);
    onclickSet(onclick);
    setOnclickHandler("");
    buttonTypeSet("Submit");

   }
   public void configure(String style, boolean isExtra, String onclick, String buttonType){
    nameSet("Submit");
    valueSet(submitLabelGet());
    styleSet(style);
    setExtraEnabled(isExtra);
    onclickSet(onclick);
    setOnclickHandler("");
    buttonTypeSet(buttonType);

   }

   /** The screens also configure the submit button under these names. */
   public void configureSubmit(boolean isExtra, String onclick){ configure(isExtra, onclick); }
   public void configurePopup(boolean isExtra, String onclick){ configure(isExtra, onclick); }
   public void configureWithReset(boolean isExtra, String onclick, String resetOnclickHandler){
    configure(isExtra, onclick, resetOnclickHandler);
   }

public void setOnclickHandler(String handler){
    String resetHandlerName = "onclickResetSet";
    onclickHandler = handler;

}


/**
 * readMode 1 adds the base read-only code to the reset input and readMode 2 adds its disable code;
 * any other value adds nothing. The break markup is appended even when the extra is off.
 */
@Override
public String buildExtra(int readMode){
      StringBuffer html = new StringBuffer();
      if(getExtraEnabled()){
         Object[] params = {""};
         if(readMode == 1){
            params[0] = readonlyCodeGet();
         }else if(readMode == 2){
            params[0] = disableCodeGet();
         }
         html.append(utilProperties.format("<INPUT TYPE=Reset NAME=\"Reset\" VALUE=\"Reset\" CLASS=\"buttonM\"{0}",params));
         if(!onclickHandler.equals("")){
            html.append(buildOnclickAttribute());
         }
         html.append(">");
      }
      html.append(breakGet());
      return html.toString();
   }
   public boolean getExtraEnabled(){
      return extraEnabled;
   }


   public void setExtraEnabled(boolean isEnabled){
      extraEnabled = isEnabled;
   }

   public String buildOnclickAttribute(){
      StringBuffer attribute = new StringBuffer();
      String defaultAttributeFormat = "";
      // The format comes from the property file under key onclick and falls back to onClick="{0}".
      // For example, the handler doReset() gives onClick="doReset()" with a leading space.
      String onclickCodeFormat = utilProperties.getPropValue(propFileGet(),"onclick", "onClick=\"{0}\"");
      if(!onclickHandler.equals("")){
         Object[] onclickParams = {onclickHandler};
         attribute.append(" ");
         attribute.append(utilProperties.format(onclickCodeFormat, onclickParams));
      }
      return attribute.toString();//empty when no handler is set
   }

   @Override
   public String build(){
    return build(0);
   }
   /**
    * readMode works as in buildExtra. The end-of-form header and the input tag are written only
    * when the input template exists. The onclick code is added only when onclick is non-empty and
    * the input footer only when it exists. The extra and the end-of-form footer are always added.
    */
   @Override
   public String build(int readMode){
      StringBuffer html = new StringBuffer();
      if(wfwButton.htmlInputHeader != null){
         // The template slots are 0 name, 1 value, 2 style code, 3 empty, 4 button type and 5
         // read-mode code.
         Object[] params = {nameGet(), valueGet(), buildStyleCode(), "", buttonTypeGet(),""};
         if(readMode == 1){
            params[5] = readonlyCodeGet();
         }else if(readMode == 2){
            params[5] = disableCodeGet();
         }
         html.append(wfwButton.endOfFormButtonHeader.toString());
         html.append(utilProperties.format(htmlInputHeader.toString(), params));
      }
      if( (this.onclickGet() != null) && !onclickGet().equals("") ){
         html.append(buildOnclickCode());
      }
      if( (wfwButton.htmlInputFooter != null) ){
         html.append(wfwButton.htmlInputFooter.toString());
      }
      html.append(buildExtra(readMode));
        html.append(wfwButton.endOfFormButtonFooter.toString());
      return html.toString();
   }

}
