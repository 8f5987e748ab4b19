/*
 * Renders a notice that a groups-and-IDs job is waiting in the queue, with a link to the job queue
 * listing and a script that reloads the page after five seconds. getContent() builds it as a full
 * page inside a body, with a link that opens a new window. buildPopup() builds it inside a popup
 * view with a plain link. Each first calls its own prepare method, which leaves the label HTML in
 * content for the section, and both post the same three hidden row fields. The text table
 * screenText is static and filled by the first instance constructed.
 */
package wc.browser.common;

import unnamed.PropertyTable;
import unnamed.BrowserPage;
import unnamed.ErrorPopup;
import unnamed.DataLabel;
import unnamed.ErrorMessageLabel;
import unnamed.OkMessageLabel;
import unnamed.WarningMessageLabel;
import unnamed.WebApplication;

import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwButton;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwLinkNewWindow;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

public class browserGaiInQueue extends BrowserPage
{

/////////////////////////////////////////////////////////////////////////////
//
//   CONSTANTS
//
/////////////////////////////////////////////////////////////////////////////

   private static final String screenName = "browserGaiInQueue"; 
   
   /**
    * Row positions in screenText: title, lead-in text and link text are rows 0 to 2.
    */
   private static final int titleIndex                                    = 0;
   private static final int textIndex                                              = titleIndex + 1;
   private static final int linkIndex                                              = textIndex + 1;
   
   /**
    * One past the last row (3), passed to applyPosition as the screen text length.
    */
   private static final int extraIndex                                             = linkIndex + 1;

   /**
    * Shared by all instances and filled once, by the first constructor that finds it null.
    */
   public static PropertyTable screenText = null;   
   
/////////////////////////////////////////////////////////////////////////////
//
//   DATA MEMBERS
//
/////////////////////////////////////////////////////////////////////////////
   
   // Label HTML shown in the section
   
   private String content = null;
   private String url = null;
   
/////////////////////////////////////////////////////////////////////////////
//
//   MEMBER FUNCTIONS
//
/////////////////////////////////////////////////////////////////////////////
   
   public browserGaiInQueue()
   {
      
   }
   
   /**
    * Stores the context that both build methods read for product details, session cache keys and
    * the current user.
    */
   public browserGaiInQueue(WebApplication nContext)
   {
      
      this();
      
      super.context = nContext;

      // Only execute this section once
      if(screenText == null)
      {
         
         screenText = new PropertyTable();
         
         // Add the screen text length
         applyPosition(screenText, extraIndex, 0);
         
         setupText();

      }
      
      initComponents();
            
   }

   /**
    * The default lead-in text ends in "please " so the link text continues the sentence;
    * fillFromProperties runs after every key is set.
    */
   private void setupText()
   {
      
      screenText.setPropertiesPath("webServerBrowserScreens");
      screenText.allocateRows(endPosition);
     
      screenText.setDefault(titleIndex, "Administration - Job Queue - Job In Progress");
      screenText.setKey(titleIndex, "administration.jobqueue.jobqueueinprogress.title");
      
      screenText.setDefault(textIndex, 
            "Groups and IDs job is in the Queue. "
          + "Screen unavailable until job is complete. "
          + "To view the queue please ");
      screenText.setKey(textIndex, "administration.jobqueue.jobqueueinprogress.text");
      
      screenText.setDefault(linkIndex, "click here.");
      screenText.setKey(linkIndex, "administration.jobqueue.jobqueueaddition.link.data");
      
      screenText.fillFromProperties();
      
   }
   
   /**
    * Fills the inherited component fields; getContent renders through body and buildPopup through
    * view, while selector, link and linkNewWindow build the content label.
    */
   private void initComponents()
   {

      //-----  Set up the main components ------//
      
      super.page = new wfwPage();
      
      super.body = new wfwBody();
      
      super.view = new ErrorPopup();
      
      super.form = new wfwForm();
      
      super.section = new wfwSection();

      super.hidden = new wfwHidden();
      
      super.selector = new DataLabel();
   
      super.dateField = new OkMessageLabel();
      
      super.timeField = new WarningMessageLabel();
      
      super.counter = new ErrorMessageLabel();
      
      super.button = new wfwButton();

      super.link = new wfwLink();
      
      super.linkNewWindow = new wfwLinkNewWindow();
      
   }

   /**
    * Builds the label for getContent: the path /groupsKey/jobKey/linkKey/index.html, made from the
    * session cache keys, goes through toLinkPath into a link that opens a new window, and selector
    * renders the lead-in text, a space and the link into content.
    */
   private void prepareDataLink()
   {
      
      final String methodName = "getData";
      
      // Link to the job queue, opened in a new window
      
      linkNewWindow.set(
         screenText.getValue(linkIndex), 
         context.sessionCache.toLinkPath("/" +  
            context.sessionCache.groupsKey + "/" + 
            context.sessionCache.jobKey + "/" + 
            context.sessionCache.linkKey + "/" + 
            "index.html"));
      
      selector.configure(screenText.getValue(textIndex) + " " + 
         linkNewWindow.build());
      content = selector.buildLabelHtml();
      
   }
   
   /**
    * Works like prepareDataLink but with a plain wfwLink for the popup and no space added between
    * text and link; with the default text the label reads "...To view the queue please click
    * here." because the lead-in already ends in a space.
    */
   private void prepareDataPopupLink()
   {
      
      final String methodName = "getDataPopup";

      // Link to the job queue
      
      link.set(
         screenText.getValue(linkIndex), 
         context.sessionCache.toLinkPath("/" +  
            context.sessionCache.groupsKey + "/" + 
            context.sessionCache.jobKey + "/" +             
            context.sessionCache.linkKey + "/" + 
            "index.html"));
      
      selector.configure(screenText.getValue(textIndex) + link.build());
      content = selector.buildLabelHtml();

   }
   
   /** Builds the page inside a body **/
   @Override
   public String getContent()
   {
      
      final String methodName = "build";
      
      // Prepare for data.
      
      prepareDataLink();
      
      //----- Setup Return Objects ------//
      
      page.set(context.getProductName(), 
               context.getProductType());
      
      page.builtBySet(this.getClass(),
                      screenName,
                      methodName);
      
      //----- Set up body -----//
      
      body.set(screenText.getValue(titleIndex),
               "title1",
               context.sessionCache.toLinkPath(context.sessionCache.linkKey),
               wfwBody.bgImage,
               context.sessionCache.toLinkPath(
                  context.threadData.getSession().getCurrentUser().accountTypeGet()));
      
      //---- Page addition ------//
      
      addMasterScript();
      
      //----- Build a new form ------//
      
      form.set("Form1", // formName 
               form.actionNone, // theMethod
               "POST", // theAction
               form.actionNone, // targetName 
               "NONE"); // targetType

      //----- Add the L1 to L3 -----//
      
      hidden.set(context.cgiParser.getParameterKey(context.cgiParser.ROW_L1),
                            context.sessionCache.groupsKey);
      // The single hidden component is reused: each set is followed by build and add before the
      // next set, so rows L1, L2 and L3 carry groupsKey, jobKey and resultKey in turn.
      form.add(hidden.build());

      hidden.set(context.cgiParser.getParameterKey(context.cgiParser.ROW_L2),
         context.sessionCache.jobKey);
      form.add(hidden.build());
      
      hidden.set(context.cgiParser.getParameterKey(context.cgiParser.ROW_L3),
            context.sessionCache.resultKey);
      form.add(hidden.build());
      
      //-----  Add the section -----//
         
      section.set("");
      // content must already be set by prepareDataLink, which getContent calls at its start;
      // otherwise it would still be null here.
      section.add("TOP", "1", section.spaceCharGet(), 
         "TOP", "99",
            content);
               
      //-----  Add the content to the form -----//
      
      form.add(section.build());
         
      body.add(form.build());
      
      // Reload the page every 5 seconds
      
      body.add("<script language=\"javascript\">setTimeout( 'window.location.replace(window.location.href)',5000);</script>");
      
      // The script added above schedules a single reload; further reloads happen only if the
      // reloaded page carries the script again. body.build takes the context, unlike view.build in
      // buildPopup.
      page.add(body.build(context));
   
      return(page.build());
      
   }//end get content
   
   /** The default get data with a popup window **/
   public String buildPopup()
   {
      
      final String methodName = "buildPopup";
      
      // Prepare for data.
      
      prepareDataPopupLink();
      
      //----- Setup Return Objects ------//
      
      page.set(context.getProductName(), 
               context.getProductType());
      
      page.builtBySet(this.getClass(),
                      screenName,
                      methodName);
      
      //----- Let's Build a window -----//
      
      view.set(screenText.getValue(titleIndex),
               "title1",
               context.sessionCache.toLinkPath(context.sessionCache.linkKey),
               wfwBody.bgImage,
               context.sessionCache.toLinkPath(
                  context.threadData.getSession().getCurrentUser().accountTypeGet()));
         
      //---- Page addition ------//
      
      addMasterScriptToPage();
      
      //----- Build a new form ------//
      
      form.set("Form1", // formName 
               form.actionNone, // theMethod
               "POST", // theAction
               form.actionNone, // targetName 
               "NONE"); // targetType

      //----- Add the L1 to L3 -----//
      
      hidden.set(context.cgiParser.getParameterKey(context.cgiParser.ROW_L1),
                            context.sessionCache.groupsKey);
      form.add(hidden.build());

      hidden.set(context.cgiParser.getParameterKey(context.cgiParser.ROW_L2),
         context.sessionCache.jobKey);
      form.add(hidden.build());
      
      hidden.set(context.cgiParser.getParameterKey(context.cgiParser.ROW_L3),
            context.sessionCache.resultKey);
      form.add(hidden.build());
      
      //-----  Add the section -----//
      
      section.set("");
      // Here content comes from prepareDataPopupLink, called at the start of buildPopup.
      section.add("TOP", "1", section.spaceCharGet(), 
         "TOP", "99",
            content);
               
      //-----  Add the content to the form -----//
      
      form.add(section.build());
      
      // view takes the form and then the same five-second reload script that getContent adds to
      // its body.
      view.add(form.build());
      
      // Reload the page every 5 seconds
      
      view.add("<script language=\"javascript\">setTimeout( 'window.location.replace(window.location.href)',5000);</script>");
   
      page.add(view.build());
      
      
      return(page.build());
      
   }//end build popup

   /** Is this screen enabled **/
   @Override
   public boolean isEnabled()
   {
  
      // Always enabled, unlike the two delete screens in this package, which require an
      // administrator.
      return(true);
      
   }//end is enabled
   
	public final void setUrl(String url)
	{
		this.url = url;
	}
}
