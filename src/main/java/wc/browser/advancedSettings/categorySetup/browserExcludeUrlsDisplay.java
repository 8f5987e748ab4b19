/*
 * Builds the visible display frame of the Exclude URLs screen, or a redirect page when the system
 * is not ready for it. getContent tests low memory first, then a default data source
 * configuration, then the state of the list data, and calls buildPage only when no redirect
 * applies. buildPage renders a form with three hidden path fields, one section holding two
 * Initializing... placeholder divs with ids TYPE_LABEL and SUPPLEMENTAL_URLS, and a submit button.
 * The placeholders hold no data: a script in a hidden frame, such as the one
 * browserExcludeUrlsHidden renders, replaces their contents by id.
 */
package wc.browser.advancedSettings.categorySetup;

import unnamed.BrowserPage;
import unnamed.DataSourceRegistry;
import unnamed.OutOfMemoryNotifier;
import unnamed.PropertyTable;
import unnamed.SubmitButton;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.browser.common.browserErrorRedirect;
import wc.utils.list.listhackInterface;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextArea;

 /**
  * Builds the Exclude URLs Display frame .
  */
public class browserExcludeUrlsDisplay extends BrowserPage
{
    /**
     * Passed to builtBySet to record which page produced the output.
     */
    private static final String pageName = "browserExcludeUrlsDisplay";

    // ------------------------------------------------
    //  Layout Constants
    // ------------------------------------------------

    private static final int titleIndex = 0;
    /**
     * Message rows; buildPage reads only titleIndex and sectionIndex.
     */
    private static final int sectionIndex = 1;
    private static final int labelIndex = 2;
    private static final int emptyIndex = 3;
    private static final int messageCount = 4;

    // ------------------------------------------------
    //  Private data
    // ------------------------------------------------

   private String pendingHtml = null;
   /**
    * Placeholder HTML set by loadSupplementalHtml, which buildPage calls before reading this
    * field.
    */
   private String supplementalHtml = null;

   /**
    * Locale Specific text
    */

   public static PropertyTable messages = null;

    /**
     * This is the zero arg constructor.
     */

    public browserExcludeUrlsDisplay()
    {
    }

   /**
    * This is the normal constructor.
    */

    public browserExcludeUrlsDisplay(WebApplication context)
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

            this.applyPosition(messages, 4, 0);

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

       // allocateRows uses the inherited endPosition; initMessages is only called after
       // applyPosition in the constructor.
       messages.allocateRows(endPosition);

       messages.setDefault(titleIndex,"Advanced Settings - Category Setup - Exclude URLs");
       messages.setKey(titleIndex,"advancedsettings.categorysetup.excludeurls.title");

       messages.setDefault(sectionIndex,"Exclude URLs");
       messages.setKey(sectionIndex,"advancedsettings.categorysetup.excludeurls.section.title");

       messages.setDefault(labelIndex,"Exclude URLs:");
       messages.setKey(labelIndex,"advancedsettings.categorysetup.excludeurls.label");

       // Same key and default text as the empty-list rows of the other Exclude URLs pages.
       messages.setDefault(emptyIndex,"No exclude URLs have been entered yet. Enter new URLs here.");
       messages.setKey(emptyIndex,"advancedsettings.categorysetup.excludeurls.empty.data");

       messages.fillFromProperties();
   }

   /**initPageParts()
    *
   */
   private void initPageParts()
    {
        // Each instance gets its own page parts, which buildPage configures and builds in place.
        super.page=new wfwPage();
      super.body = new wfwBody();
      super.form = new wfwForm();
      section = new wfwSection();
      textArea = new wfwTextArea();
      elementBase = new SubmitButton();
      hidden = new wfwHidden();
      pulldown = new wfwPulldown();
   }

   /**loadSupplementalHtml()
    *
   */

    private void loadSupplementalHtml()
    {
        String methodName = "getData";

        // The id must stay SUPPLEMENTAL_URLS, the id the hidden frame script looks up; the text
        // Initializing... shows until that script replaces it.
        supplementalHtml = "<div id=\"SUPPLEMENTAL_URLS\">Initializing...</div>";
    }

    // ------------------------------------------------
    //  Support for building default content
    // ------------------------------------------------

   /**getContent()
    *
    * @return  String
   */
    @Override
    public String getContent()
    {
       String methodName = "build";

       // ----------------------------
       //  Check for memory errors
       // ----------------------------

       String result;
       browserErrorRedirect redirect;

       // The checks run in a fixed order and the first match wins. For example, a list that is
       // both changed and enabled goes to System Status and never to Download Settings.
       if(OutOfMemoryNotifier.isBusy())
       {
           redirect = new browserErrorRedirect(super.context);
           redirect.redirectToMemoryPage();
           result = redirect.getContent();
       }

       // ----------------------------
       //  Check for a proper DB conn
       // ----------------------------

       else if(DataSourceRegistry.getInstance().getDefaultConfig().isDefault())
       {
           // When the default data source configuration reports isDefault(), the user is sent to
           // System Status instead of the page.
           redirect = new browserErrorRedirect(super.context);
           redirect.redirectToSystemStatus();
           result = redirect.getContent();
       }

       // ----------------------------
       //  Check for a custom url list
       // ----------------------------

        else if(listhackInterface.getInstance().hasListData())
        {
           // ----------------------------
           //  Redirect to the System Status
           // ----------------------------

           if(listhackInterface.getInstance().isListChanged())
           {
               // A changed list is tested before the enabled and suspended states.
               redirect = new browserErrorRedirect(super.context);
               redirect.redirectToSystemStatus();
               result = redirect.getContent();
           }
           else if(listhackInterface.getInstance().isListEnabled())
           {
               redirect = new browserErrorRedirect(super.context);
               redirect.redirectToDownloadSettings();
               result = redirect.getContent();
           }
           else if(listhackInterface.getInstance().isListSuspended())
           {
               redirect = new browserErrorRedirect(super.context);
               redirect.redirectToUrlList();
               result = redirect.getContent();
           }
           else
           {
               // List data that is not changed, enabled or suspended falls through to the normal
               // page, just as having no list data does.
               result = buildPage();
           }
       }
       else
       {
           result = buildPage();
       }

       return (result);
   }

   /**buildPage()
    *
   */
    public String buildPage()
    {
       // Recorded by builtBySet as the name of the building method.
       String methodName = "buildDefault";

       // ----------------------------
       //  Set the placeholder for
       //  the URL list.
       // ----------------------------

       loadSupplementalHtml();

       // ----------------------------
       //  Wrap the content in the page
       //  adapter
       // ----------------------------

       super.page.set(super.context.getProductName(), super.context.getProductType());
       super.page.builtBySet(getClass(),pageName, methodName);

       // ----------------------------
       //  Create the body wrapper
       // ----------------------------

       super.body.set(messages.getValue(titleIndex),
                "title1",
                WebMenuBuilder.toLinkPath(super.context.menuBuilder.displayPath),
                wfwBody.bgImage,
                context.menuBuilder.menuForAccountType(super.context.threadData.getSession().getUser().accountTypeGet()));

       // ----------------------------
       //  Add in the shared master
       //  script.
       // ----------------------------

       addMasterScript();

       // ----------------------------
       //  Create the form
       // ----------------------------

       super.form.set("Form1",
                WebMenuBuilder.toLinkPath("/"+super.context.menuBuilder.displayPath+"/"+super.context.menuBuilder.hiddenPath+"/"+super.context.menuBuilder.contentPath+"/"+"index.html"),
                "POST",
                "",
                "NONE");

       // The form posts to /display/hidden/content/index.html, built from the same three path
       // parts that browserExcludeUrls joins for its frame links. Three hidden fields carry those
       // parts under the ROW_L1 to ROW_L3 keys; one hidden object is reused, so each build must
       // follow its own set.
       hidden.set(super.context.cgiParser.getParameterKey(super.context.cgiParser.ROW_L1),super.context.menuBuilder.displayPath);

       super.form.add(hidden.build());

       hidden.set(super.context.cgiParser.getParameterKey(super.context.cgiParser.ROW_L2),super.context.menuBuilder.hiddenPath);

       super.form.add(hidden.build());

       hidden.set(super.context.cgiParser.getParameterKey(super.context.cgiParser.ROW_L3),super.context.menuBuilder.contentPath);

       super.form.add(hidden.build());

       // ----------------------------
            //  Create the Exclude URLs section
       // ----------------------------

       section.set(this.messages.getValue(sectionIndex));

       // The first cell is the TYPE_LABEL placeholder and the second the SUPPLEMENTAL_URLS div;
       // the hidden frame script fills in both ids.
       section.add("TOP",
               "<div id=\"TYPE_LABEL\">Initializing...</div>",
               "TOP",
               supplementalHtml);

       // The section must be added before the button so that it renders above it in the form.
       super.form.add(section.build());

       // ----------------------------
       //  Add the process button
       // ----------------------------

       elementBase.configure(true,"javascript:document.forms[0].target='_parent';");
       // The button carries script that sets the first form's target to _parent, so the posted
       // response loads into the parent of this frame rather than into this frame.
       super.form.add(elementBase.build(super.context.getState()));

       // ----------------------------
       //  Add the form to the body
       // ----------------------------

       super.body.add(super.form.build());

       // ----------------------------
       //  Add the body to the page
       // ----------------------------

       super.page.add(super.body.build(super.context));

       // ----------------------------
       //  Build the page
       // ----------------------------

       return (super.page.build());
   }

   /**isEnabled()
    *
    * @return  boolean
   */
    @Override
    public boolean isEnabled()
    {
        boolean result;

        // Only admin session users get this page.
        result = super.context.threadData.getSession().getUser().isAdmin();

        return (result);
    }
}
