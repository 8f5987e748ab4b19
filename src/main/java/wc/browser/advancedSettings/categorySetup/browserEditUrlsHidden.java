/*
 * Renders a hidden frame that shows only a notice and whose script copies one category's URL list
 * into the sibling display frame. getContent first calls loadData, which reads a category id from
 * the request query, picks the supplemental or custom label, and renders the sorted URL patterns,
 * or a no-data message, as text-area HTML into two fields. getContent then escapes those two
 * strings with toScriptString and embeds them in a script. On load, that script writes them into
 * the SUPPLEMENTAL_URLS and TYPE_LABEL elements of parent.display, and it reloads this frame every
 * 250 ms while they are missing. The message table is static and is filled once, by the first
 * instance built with a context.
 */
package wc.browser.advancedSettings.categorySetup;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.BrowserPage;
import unnamed.DateFormatter2;
import unnamed.DivUpdateBody;
import unnamed.PropertyTable;
import unnamed.StringUtil;
import unnamed.WebApplication;

import wc.utils.list.listhackInterface;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwTextArea;

 /**
  * Builds the Edit URLs hidden frame .
  */
public class browserEditUrlsHidden extends BrowserPage
{
    /**
     * Passed to builtBySet to record which page produced the output.
     */
    private static final String pageName = "browserEditUrlsHidden";

    // ------------------------------------------------
    //  Layout Constants
    // ------------------------------------------------

    private static final int titleIndex = 0;
    /**
     * Row positions in the static message table; each index pairs a built-in default with a
     * properties key in initMessages.
     */
    private static final int sectionIndex = 1;
    private static final int selectLabelIndex = 2;
    private static final int standardLabelIndex = 3;
    private static final int customLabelIndex = 4;
    private static final int noCustomIndex = 5;
    private static final int noStandardIndex = 6;
    private static final int messageCount = 7;


    // ------------------------------------------------
    //  Private data
    // ------------------------------------------------

    private String typeLabel = null;
    /**
     * Text-area HTML built by loadData; getContent must call loadData first so that this field and
     * typeLabel are set before they are embedded in the script.
     */
    private String supplementalUrls = null;

   /**
    * Locale Specific text
    */

   public static PropertyTable messages = null;


    /**
     * This is the zero arg constructor.
     */

    public browserEditUrlsHidden()
    {
    }

   /**
    * This is the normal constructor.
    */

    public browserEditUrlsHidden(WebApplication context)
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
            // Created only while the static table is still null, so every later instance reuses
            // the rows and property values loaded by the first one.
            messages = new PropertyTable();

            // ----------------------------
            //  Set up the message table
            //  positions.
            // ----------------------------

            this.applyPosition(messages, 7, 0);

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
       //  Pull the category id
       //  out of the CGI.
       // ----------------------------

       String category = StringUtil.replaceCgiSpecialCharacters(DateFormatter2.valueOrDefault("EMPTY", super.context.threadData.getRequest().getQuery()));

       // ----------------------------
       //  Parse the category number
       //  in to an integer.
       // ----------------------------

       int categoryId = DateFormatter2.parseInt(listhackInterface.getInstance().getFirstCustomIndex(), category);

       // ----------------------------
       //  Create a text area
       // ----------------------------

       if(listhackInterface.getInstance().isSecondaryCategory(categoryId))
       {
           // A category that listhackInterface reports as secondary gets the supplemental-URLs
           // label for both the text area and the TYPE_LABEL element; every other id gets the
           // custom-URLs label.
           textArea.set(super.context.cgiParser.getSupplementalUrlsLabel(), "form1", 8, 60);
           typeLabel = super.context.cgiParser.getSupplementalUrlsLabel();
       }
       else
       {
           textArea.set(super.context.cgiParser.getCustomUrlsLabel(), "form1", 8, 60);
           typeLabel = super.context.cgiParser.getCustomUrlsLabel();
        }

       // ----------------------------
       //  Collect the URL patterns
       //  of the category.
       // ----------------------------

       ArrayList data = new ArrayList();

       // Copies the patterns into a new list, so the sort below reorders this copy and not the
       // collection returned by getCategoryUrlPatterns.
       data.addAll(listhackInterface.getInstance().getCategoryUrlPatterns(categoryId));

       // With no patterns the text area gets one line of placeholder text; which message is used
       // depends on isPrimaryCategory, a separate test from the isSecondaryCategory one that chose
       // the label.
       if(data.size()>0)
       {
           // ----------------------------
           //  Sort the data for display
           // ----------------------------

           Collections.sort(data);

           for(String value : (ArrayList<String>) data)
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


           if(listhackInterface.getInstance().isPrimaryCategory(categoryId))
               textArea.add(messages.getDefault(noCustomIndex));
           else
               textArea.add(messages.getDefault(noStandardIndex));
       }

       // ----------------------------
       //  Generate HTML for the text
       //  area.
       // ----------------------------

       supplementalUrls = textArea.build();
   }

   /**isEnabled()
    *
    * @return  boolean
   */
    @Override
    public boolean isEnabled()
    {
        // Only admin users get this page; the check reads the user from the current request's
        // session.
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

       // Collects the whole hidden-frame document: the frame header, then the script, then a body
       // whose onLoad starts the copy into the display frame.
       StringBuffer buffer = new StringBuffer();

       // ----------------------------
       //  Create the page wrapper
       // ----------------------------

       super.page.set(super.context.getProductName(), super.context.getProductType());

       // ----------------------------
           //  Record who built the page
       // ----------------------------

           super.page.builtBySet(getClass(),pageName, methodName);

       // ----------------------------
       //  Frame header
       // ----------------------------

       buffer.append(super.page.buildHiddenFrameHeader());

       buffer.append("\n");
       buffer.append("<SCRIPT LANGUAGE=\"JavaScript1.2\">");
       buffer.append("\n");

       // sleep and update form a retry loop: sleep schedules update after 250 ms, and update
       // reloads this frame with the forced-reload flag, so the server builds it again and the
       // copy is tried once more.
       buffer.append("function sleep()\n");
       buffer.append("{\n");
       buffer.append("\tsetTimeout ( \"update()\", 250 );\n");
       buffer.append("}\n");

       buffer.append("function update()\n");
       buffer.append("{\n");
       buffer.append("\tlocation.reload(true);\n");
       buffer.append("}\n");

       // Looks up the elements by id in the frame named display of the parent frame set; the ids
       // must match the placeholder divs that frame renders, or the loop keeps reloading.
       buffer.append("function setSupplementalUrls()\n");
       buffer.append("{\n");
       buffer.append("\tvar obj = ");

       buffer.append("parent.display.document.getElementById ( \"");
       buffer.append("SUPPLEMENTAL_URLS");
       buffer.append("\" );");

       // innerHTML is set from a single-quoted JavaScript literal, so the HTML passes through
       // toScriptString; an unescaped quote or line break would end the literal and break the
       // whole script.
       buffer.append("\n\tif ( obj )\n\t{\n\t\tobj.innerHTML = '");
       buffer.append(toScriptString(supplementalUrls));
       buffer.append("';");


       // A missing element does not stop the function: it schedules the reload and still goes on
       // to the TYPE_LABEL lookup.
       buffer.append("\n\t}\nelse\n\t{\n\t\tsleep();\n\t}\n");


       // Declaring obj again with var is legal JavaScript and reuses the same function-scoped
       // variable.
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
       // onLoad runs once this hidden document has loaded; only then does the copy into the
       // display frame start.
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

       // Capacity is the input length plus 16 spare characters for escape sequences; the builder
       // grows if it needs more.
       StringBuilder out = new StringBuilder(value.length()+16);

       for(int i=0; i<value.length(); i++)
       {
           char c = value.charAt(i);

           // Each special character becomes its JavaScript escape, e.g. It's <b> becomes It\'s
           // \x3Cb\x3E. Writing < and > as hex escapes stops a closing script tag inside the data
           // from ending the SCRIPT block, and U+2028 and U+2029 are escaped because they end a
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

       // Rows 0 to 6 are filled, but loadData reads only noCustomIndex and noStandardIndex in this
       // class.
       messages.setDefault(titleIndex,"Advanced Settings - Category Setup - Edit URLs");
       messages.setKey(titleIndex,"advancedsettings.categorysetup.editurls.title");

       messages.setDefault(sectionIndex,"Edit URLs");
       messages.setKey(sectionIndex,"advancedsettings.categorysetup.editurls.section.title");

       messages.setDefault(selectLabelIndex,"Select Category:");
       messages.setKey(selectLabelIndex,"advancedsettings.categorysetup.editurls.select.label");

       messages.setDefault(standardLabelIndex,"Supplemental URLs:");
       messages.setKey(standardLabelIndex,"advancedsettings.categorysetup.editurls.urllist.standard.label");

       messages.setDefault(customLabelIndex,"Custom URLs:");
       messages.setKey(customLabelIndex,"advancedsettings.categorysetup.editurls.urllist.custom.label");

       messages.setDefault(noCustomIndex,"No URLs have been defined for this category.");
       messages.setKey(noCustomIndex,"advancedsettings.categorysetup.editurls.nocustom.data");

       messages.setDefault(noStandardIndex,"No supplemental URLs have been entered yet. Enter new URLs here.");
       messages.setKey(noStandardIndex,"advancedsettings.categorysetup.editurls.nostandard.data");

       messages.fillFromProperties();
   }

   /**initPageParts()
    *
   */
   private void initPageParts()
   {
       // Each instance gets fresh page, text-area and header objects, so text that loadData adds
       // builds up only within this instance.
       super.page=new wfwPage();
      textArea = new wfwTextArea();
      super.header = new DivUpdateBody();
   }
}
