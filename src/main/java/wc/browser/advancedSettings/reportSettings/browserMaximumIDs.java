package wc.browser.advancedSettings.reportSettings;

import unnamed.BrowserPage;
import unnamed.DivUpdateBody;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwPage;

/**
 * Builds the Maximum IDs web page. 
 * <p>
 * The Maximum IDs page allows the ID's displayed on policy reports to be modified.<br>
 * <p> 
 * The Maximum IDs is handled by the displaying of the browserMaximumIDsDisplay.
 **/
public class browserMaximumIDs extends BrowserPage 
   { 
   
   /**
    * The name of this class.
    */      
   private static final String 		 className = "browserMaximumIDs";
   
   /**
    * Constructor. 
    */
   public browserMaximumIDs() 
      {
      super();
      }
   //--------------------------------------------------------------------------
   /**
    * Constructor.
    * @param context The BrowserContext to be used with this BrowserPage.
    */   
   public browserMaximumIDs( WebApplication context ) 
      {
      super();
      
      super.context = context;
   
      initComponents();
      }
  
   //--------------------------------------------------------------------------
   /**
    * Initializes the components for this page.
    *
    */
   private void initComponents()
      {
      // The page and header are created here and reused by buildPage, so buildPage relies on this
      // constructor having run.
      super.page = new wfwPage();
      super.header = new DivUpdateBody();
      }
   
   //--------------------------------------------------------------------------
   /**
    * Get the content of this page. 
    */    
   @Override
   public String getContent()
      {
      String theReturn;
      wc.utils.jobqueue.jobQueue jqInstance = wc.utils.jobqueue.jobQueue.getInstance();
      
      // While a job with the Gai label is still queued, the page shows the in-queue notice in
      // place of the editor, so no second edit starts against the same groups.
      if( jqInstance.isJobEnqueued( unnamed.JobLabels.gaiLabel() ) )
          {
          theReturn = new wc.browser.common.browserGaiInQueue( super.context ).getContent();
          }    
      else
          {
          // The base path is the three menu levels joined with slashes and a trailing slash, so
          // the display and hidden frame paths can be appended directly, e.g. "a/b/c/" +
          // "display/index.html".
          theReturn = buildPage( WebMenuBuilder.menuLevel1 + "/" + WebMenuBuilder.menuLevel2 
                            + "/" + WebMenuBuilder.menuLevel3 + "/" );
          }
      
      return theReturn;
      }
   
   public String buildPage( String theReturn )
      {
      page.set( context.getProductName(), context.getProductType() );
      page.builtBySet( getClass(), className, "buildFrame" );
      
      // The five entries are handed to the header in this order: an empty first entry, the display
      // frame link, the hidden frame link ending in "?", the load script call, and an empty last
      // entry.
      Object htmlElements[] = { "", WebMenuBuilder.toLinkPath( theReturn + "display/index.html" ), 
                                    WebMenuBuilder.toLinkPath( theReturn + "hidden/index.html?" ), "gaiselected_load()", "" };
      
      header.setPageInfo( "Groups and IDs Search", "title1", wfwBody.bgImage, htmlElements );
      header.helpSectionSet( context.sessionCache.menuLevel1 );
      
      addMasterScriptToHeader();
      
      page.add( header.build() );
      
      return page.build();
      }
   /**
    * Is this BrowserPage enabled?
    * @return Is this BrowserPage enabled?
    */   
   @Override
   public boolean isEnabled()
      {
      // The page is offered only to admin users on a license that is not restricted.
      return( (context.threadData.getSession().getUser().isAdmin() == true) && (context.config.licenseFeatures.isRestricted() == false) );
      }
   
   }
