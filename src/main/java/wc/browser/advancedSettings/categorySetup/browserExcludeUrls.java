/*
 * Serves the outer frame set of the Exclude URLs screen and saves the URL list submitted to it.
 * initialize acts only when the request action equals the submit value: it splits the posted text
 * into lines, drops placeholder lines and hands the rest to ExcludeUrls.saveRules. getContent
 * joins the menu builder's display, hidden and content paths into a base path and passes it to
 * buildFrame. buildFrame points the frame set's display and hidden frames at index pages below
 * that path. isEnabled limits the page to admin users.
 */
package wc.browser.advancedSettings.categorySetup;

import java.util.ArrayList;
import java.util.Vector;

import unnamed.BrowserPage;
import unnamed.DivUpdateBody;
import unnamed.PropertyTable;
import unnamed.StringUtil;
import unnamed.ExcludeUrls;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwPage;

 /**
  * Builds the Category Setup / Exclude URLs frame set .
  */
public class browserExcludeUrls extends BrowserPage
{
    /**
     * Used both by builtBySet and as the source name in error log entries.
     */
    private static final String pageName = "browserExcludeUrls";

    // ------------------------------------------------
    //  Layout Constants
    // ------------------------------------------------

    private static final int titleIndex = 0;
    /**
     * Row of the empty-list message; initialize compares posted lines against its value.
     */
    private static final int emptyIndex = 1;
    private static final int extraIndex = 2;

    // ------------------------------------------------
    //  Private data
    // ------------------------------------------------

   /**
    * Locale Specific text
    */

    public static PropertyTable messages = null;


    /**
     * This is the zero arg constructor.
     */

    public browserExcludeUrls()
    {
    }

   /**
    * This is the normal constructor.
    */

    public browserExcludeUrls(WebApplication context)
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
       messages.allocateRows(endPosition);

       messages.setDefault(titleIndex,"Advanced Settings - Category Setup - Exclude URLs");
       messages.setKey(titleIndex,"advancedsettings.categorysetup.excludeurls.title");

       // initialize drops any posted line that contains this text, so it must match the
       // placeholder the hidden frame shows for an empty list.
       messages.setDefault(emptyIndex,"No exclude URLs have been entered yet. Enter new URLs here.");
       messages.setKey(emptyIndex,"advancedsettings.categorysetup.excludeurls.empty.data");

       messages.fillFromProperties();
   }

   /**initPageParts()
    *
   */
   private void initPageParts()
   {
       super.page=new wfwPage();
       // A fresh page and header per instance, which buildFrame fills in place.
       this.header = new DivUpdateBody();
   }

    /**initialize()
     * Saves the submitted exclude URLs.
     * @exception Exception
    */

    @Override
    public void initialize() throws Exception
    {
        // Saves only on a submit; any other action leaves the stored rules untouched.
        if(super.context.cgiParser.getAction().equals(super.context.cgiParser.getSubmit()))
        {
            String methodName = "putData";

            try
            {
                ArrayList data = new ArrayList();

                // The whole posted text-area content as one string, split on \r\n below.
                String urls = super.context.cgiParser.getExcludeUrlsValue();

                String key = null;
                // When tokens is null nothing is added, and the empty list is still passed to
                // saveRules.
                Vector tokens = StringUtil.getTokenVector(urls, "\r\n");

                if(tokens!=null)
                {
                    String value;
                    for(int i=0; i<tokens.size(); i++)
                    {
                        value = (String) tokens.elementAt(i);

                        // ----------------------------
                        //  Skip the placeholder text
                        // ----------------------------

                        if(!urls.equals("EMPTY") && value.indexOf(messages.getValue(emptyIndex))==-1)
                        {
                            // A line is kept only when the whole posted value is not EMPTY and the
                            // line does not contain the empty-list message. For example, posting
                            // that message alone yields an empty list, which is then passed to
                            // saveRules.
                            data.add(value);
                        }
                    }
                }

                // Obtains the singleton before the static saveRules call; the returned instance is
                // not kept.
                ExcludeUrls.getInstance();

                // A false result is only logged, so the caller of initialize sees no exception.
                if(!ExcludeUrls.saveRules(data))
                {
                    if(logging.getInstance().perrReady())
                    {
                        logging.getInstance().perr(pageName,methodName,"ERROR:unable to save exclude urls");
                    }
                }
            }
            catch(Exception e)
            {
                if(logging.getInstance().perrReady())
                {
                    // The exception is logged with its stack trace when the log is ready, then
                    // rethrown to the caller of initialize.
                    logging.getInstance().perrStackTrace(pageName,methodName,e);
                }

                throw e;
            }
        }
    }

    /**isEnabled()
     *
     * @return  boolean
    */
    @Override
    public boolean isEnabled()
    {
        // Returns the admin flag of the session user; the ternary adds nothing to it.
        return super.context.threadData.getSession().getUser().isAdmin()?(true):(false);
    }


   /**getContent()
    *
    * @return  String
   */
    @Override
    public String getContent()
    {
       // ----------------------------
       //  HTML String buffer
       // ----------------------------

       StringBuilder buffer = new StringBuilder();

       // Example: display path a, hidden path b and content path c give a/b/c/, so the frames load
       // a/b/c/display/index.html and a/b/c/hidden/index.html.
       buffer.append(this.buildFrame(super.context.menuBuilder.displayPath+"/"+super.context.menuBuilder.hiddenPath+"/"+super.context.menuBuilder.contentPath+"/"));

       return (buffer.toString());
   }

   /**buildFrame()
    *
    * @param path
    * @return  String
   */
    public String buildFrame(String path)
    {
       String result;

       // ----------------------------
           //  Create the page wrapper
       // ----------------------------

           super.page.set(super.context.getProductName(), super.context.getProductType());
           super.page.builtBySet(getClass(),pageName, "buildFrame");

       // Five link slots; only the second and third are set, to the display and hidden frame
       // pages, and the others stay empty.
       Object[] links = new Object[]{
                     "",
                     WebMenuBuilder.toLinkPath(path + "display/index.html"),
                     WebMenuBuilder.toLinkPath(path + "hidden/index.html"),
                     "",
                     ""};

       // ----------------------------
       //  Create the body wrapper
       // ----------------------------

           this.header.setPageInfo("Exclude URLs Search", "title1", wfwBody.bgImage, links);
       // Help is tied to the display path alone, not to the full frame path.
       this.header.helpSectionSet(super.context.menuBuilder.displayPath);

       // ----------------------------
       //  Add the frame set to the page
       // ----------------------------

       super.page.add(this.header.build());

       // Runs only after the header's frame set has been added, so the built page contains it.
       result = super.page.build();

       return (result);
    }
    
}
