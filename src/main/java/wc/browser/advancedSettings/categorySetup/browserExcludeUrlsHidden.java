/*
 * Renders the hidden data frame of the Exclude URLs screen, which copies the saved exclude list
 * into the display frame. getContent calls loadData first. loadData sets typeLabel to the
 * exclude-URLs label and builds text-area HTML from ExcludeUrls.getRules, sorted, or from the
 * empty-list message when there are no rules. Both strings are escaped by toScriptString and
 * embedded in a script. On load, the script fills the SUPPLEMENTAL_URLS and TYPE_LABEL elements of
 * parent.display, and it reloads this frame every 250 ms while they are missing;
 * browserExcludeUrlsDisplay renders divs with those ids.
 */
package wc.browser.advancedSettings.categorySetup;

import java.util.Collections;
import java.util.List;

import unnamed.BrowserPage;
import unnamed.DivUpdateBody;
import unnamed.PropertyTable;
import unnamed.ExcludeUrls;
import unnamed.WebApplication;

import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwTextArea;

 /**
  * Builds the Exclude URLs hidden frame .
  */
public class browserExcludeUrlsHidden extends BrowserPage
{
    /**
     * Passed to builtBySet to record which page produced the output.
     */
    private static final String pageName = "browserExcludeUrlsHidden";

    // ------------------------------------------------
    //  Layout Constants
    // ------------------------------------------------

    private static final int titleIndex = 0;
    /**
     * initMessages fills only the titleIndex and emptyIndex rows; loadData reads emptyIndex.
     */
    private static final int emptyIndex = 1;
    private static final int countIndex = 2;


    // ------------------------------------------------
    //  Private data
    // ------------------------------------------------

    private String typeLabel = null;
    /**
     * Text-area HTML built by loadData, which getContent calls before embedding this field and
     * typeLabel in the script.
     */
    private String supplementalUrls = null;

   /**
    * Locale Specific text
    */

   public static PropertyTable messages = null;


    /**
     * This is the zero arg constructor.
     */

    public browserExcludeUrlsHidden()
    {
    }

   /**
    * This is the normal constructor.
    */

    public browserExcludeUrlsHidden(WebApplication context)
    {
        // ------------------------------------------------
        //  Hang onto the application context.
        // ------------------------------------------------

        super.context=context;

        // ------------------------------------------------
        //  Do this once for all PageParts of this type
        // ------------------------------------------------

        if(messages==null)
        {
            // Built once and then shared by all instances of this page.
            messages = new PropertyTable();

            // ----------------------------
            //  Set up the message table
            //  positions.
            // ----------------------------

            this.applyPosition(messages, 2, 0);

            // ----------------------------
            //  Set the built in values;
            //  the properties file
            //  overrides them.
            // ----------------------------

            initMessages();
        }

        // ----------------------------
        //  Reset sub object pointers
        // ----------------------------

        initPageParts();
    }

    /**loadData()
     *
    */
    private void loadData()
    {
        String methodName = "getData";

       // ----------------------------
       //  Create a text area
       // ----------------------------

           textArea.set(super.context.cgiParser.getExcludeUrlsLabel(), "form1", 8, 60);
       // The same label string goes both into the text area and into the TYPE_LABEL element.
       typeLabel = super.context.cgiParser.getExcludeUrlsLabel();

       // ----------------------------
       //  Fetch the saved exclude URLs
       // ----------------------------

       ExcludeUrls.getInstance();
       // getRules is static; getInstance is called first and its result dropped, as in the save
       // path of browserExcludeUrls.
       List data = ExcludeUrls.getRules();

       // With no rules, the empty-list message becomes the text area's only line;
       // browserExcludeUrls filters posted lines against that message's text.
       if(data.size()>0)
       {
           // ----------------------------
           //  Sort the data for display
           // ----------------------------

           Collections.sort(data);

           // Collections.sort reorders the list returned by getRules itself, in natural String
           // order, e.g. [b.org, a.org] becomes [a.org, b.org]; the cast requires every rule to be
           // a String.
           for(String value : (List<String>) data)
           {
               // ----------------------------
           //  Now add them to the text area
           // ----------------------------

               textArea.add(value);
           }
       }
       else
       {
           // ----------------------------
       //  Add default text to the text area
       // ----------------------------

           textArea.add(messages.getDefault(emptyIndex));
       }

       // ----------------------------
       //  Generate HTML for the text
       //  area.
       // ----------------------------

       supplementalUrls = textArea.build(super.context.getState());
   }

   /**isEnabled()
    *
    * @return  boolean
   */
    @Override
       public boolean isEnabled()
    {
        // Only admin session users get this page.
        return super.context.threadData.getSession().getUser().isAdmin();
    }

   /**getContent()
    *
    * @return  String
   */
   @Override
       public String getContent()
   {
       // Recorded by builtBySet as the name of the building method.
       String methodName = "buildDefault";

       // ----------------------------
       //  Load the URL list.
       // ----------------------------

       loadData();

       StringBuffer buffer = new StringBuffer();

       // ----------------------------
       //  Create the page wrapper
       // ----------------------------

       super.page.set(super.context.getProductName(), super.context.getProductType());

       // ----------------------------
       //  Record who built the page
       // ----------------------------

       super.page.builtBySet(getClass(), pageName, methodName);

       // ----------------------------
       //  Frame header
       // ----------------------------

       buffer.append(super.page.buildHiddenFrameHeader());

       buffer.append("\n");
       buffer.append("<SCRIPT LANGUAGE=\"JavaScript1.2\">");
       buffer.append("\n");

       // sleep waits 250 ms and then calls update, which force-reloads this frame so the server
       // rebuilds it and the copy is tried again.
       buffer.append("function sleep()\n");
       buffer.append("{\n");
       buffer.append("\tsetTimeout ( \"update()\", 250 );\n");
       buffer.append("}\n");

       buffer.append("function update()\n");
       buffer.append("{\n");
       buffer.append("\tlocation.reload(true);\n");
       buffer.append("}\n");

       buffer.append("function setSupplementalUrls()\n");
       buffer.append("{\n");
       buffer.append("\tvar obj = ");

       // The ids looked up here must match the placeholder divs in the display frame, or the
       // reload loop keeps running.
       buffer.append("parent.display.document.getElementById ( \"");
       buffer.append("SUPPLEMENTAL_URLS");
       buffer.append("\" );");

       // The HTML goes into a single-quoted JavaScript literal, so it passes through
       // toScriptString first; a raw quote or line break would end the literal.
       buffer.append("\n\tif ( obj )\n\t{\n\t\tobj.innerHTML = '");
       buffer.append(toScriptString(supplementalUrls));
       buffer.append("';");

       // A missing element schedules a reload but does not stop the function, so the TYPE_LABEL
       // lookup still runs.
       buffer.append("\n\t}\nelse\n\t{\n\t\tsleep();\n\t}\n");

       buffer.append("\tvar obj = ");

       buffer.append("parent.display.document.getElementById ( \"");
       buffer.append("TYPE_LABEL");
       buffer.append("\" );");

       buffer.append("\n\tif ( obj )\n\t{\n\t\tobj.innerHTML = '");
       buffer.append(toScriptString(typeLabel));
       buffer.append("';");

       buffer.append("\n\t}\nelse\n\t{\n\t\tsleep();\n\t}\n");
       buffer.append("}\n");

       buffer.append("var DONE='true';\n");
       buffer.append("</SCRIPT>");

       buffer.append("\n");
       buffer.append("<BODY BGCOLOR=white");
       // The copy into the display frame starts only once this hidden document has loaded.
       buffer.append(" onLoad=\"setSupplementalUrls();");

       buffer.append("\">");

       buffer.append("<CENTER><BR><BR><BR><BR><BR><BR>");
       buffer.append("This is a hidden \"data\" frame.");
       buffer.append("</CENTER>");

       buffer.append("</BODY>\n");
       buffer.append("</HTML>\n");

       return buffer.toString();
   }

   /**toScriptString()
    * Escapes a value for use inside a single-quoted JavaScript string.
    * @param value
    * @return  String
   */
    private static String toScriptString(String value)
    {
       // A null value is returned unchanged, without escaping.
       if(value==null)
           return value;

       StringBuilder out = new StringBuilder(value.length()+16);

       for(int i=0; i<value.length(); i++)
       {
           char c = value.charAt(i);

           // For example, a'b<c becomes a\'b\x3Cc; the hex escapes keep a closing script tag in
           // the data from ending the SCRIPT block, and U+2028 and U+2029 would otherwise end a
           // line inside older JavaScript string literals.
           switch(c)
           {
               case '\\': out.append("\\\\"); break;
               case '\'': out.append("\\'"); break;
               case '"': out.append("\\\""); break;
               case '\n': out.append("\\n"); break;
               case '\r': out.append("\\r"); break;
               case '<': out.append("\\x3C"); break;
               case '>': out.append("\\x3E"); break;
               case '\u2028': out.append("\\u2028"); break;
               case '\u2029': out.append("\\u2029"); break;
               default: out.append(c);
           }
       }

       return out.toString();
    }

   /**initMessages()
    *
   */
    private void initMessages()
    {
       // ----------------------------
       //  Set the built in values;
       //  the properties file
       //  overrides them.
       // ----------------------------

       messages.setPropertiesPath("webServerBrowserScreens");

       // allocateRows uses the inherited endPosition; initMessages is only called after
       // applyPosition in the constructor.
       messages.allocateRows(endPosition);

       messages.setDefault(titleIndex,"Advanced Settings - Category Setup - Exclude URLs");
       messages.setKey(titleIndex,"advancedsettings.categorysetup.excludeurls.title");

       messages.setDefault(emptyIndex,"No exclude URLs have been entered yet. Enter new URLs here.");
       messages.setKey(emptyIndex,"advancedsettings.categorysetup.excludeurls.empty.data");

       messages.fillFromProperties();
   }

   /**initPageParts()
    *
   */
   private void initPageParts()
    {
        // Fresh page, text-area and header objects per instance, so lines added by loadData do not
        // carry over between instances.
        super.page=new wfwPage();
      textArea = new wfwTextArea();
      super.header = new DivUpdateBody();
   }
}
