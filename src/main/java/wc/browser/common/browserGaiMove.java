/*
 * Builds the HTML page for moving groups or IDs into another group: a form with three hidden
 * routing fields, a section for picking what to move, a section for picking the destination group,
 * and a submit-and-close button. The context constructor fills the static screenSet of labels
 * once, shared by every later instance, and then gives each instance its own new page components.
 * buildPage passes through to buildPageDetailed, which nests the sections into form, form into
 * view and view into page, then returns the page HTML. isEnabled reports true only for an admin
 * user.
 */
package wc.browser.common;

import unnamed.BrowserGaiMaster;
import unnamed.BrowserCgiData;
import unnamed.ErrorPopup;
import unnamed.LabelComponent;
import unnamed.CloseButton;
import unnamed.PropertyTable;
import unnamed.SubmitButton;
import unnamed.SubmitCloseWindowButton;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwJavascript;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

public class browserGaiMove extends BrowserGaiMaster
   {
   private static final String module = "browserGaiMove";
   /**
    * Row limit passed to both the source and destination selection builders.
    */
   private static final int maxRows = 7;
   /**
    * Static, so the labels are loaded by the first context constructor and reused by every later
    * instance; it stays null until then.
    */
   public static PropertyTable screenSet = null;

   /**
    * Slot indices into screenSet; maxScreen is the slot count (3) given to applyPosition.
    */
   private static final int titleScreen = 0;
   private static final int fromSectionScreen = 1;
   private static final int toSectionScreen = 2;
   private static final int maxScreen = 3;

   public browserGaiMove()
      {
      super();
      }

   public browserGaiMove( WebApplication context )
   {
     super();
         this.context = context;
         // Only the first instance built with a context fills the shared table; later ones skip
         // straight to their own components.
         if ( screenSet == null )
         {
             screenSet = new PropertyTable();
             applyPosition(screenSet, maxScreen, 0);
         initScreens();
         }

         initComponents();
      }

   private void initScreens()
   {
     // Each slot gets a default text and a properties key before fillFromProperties runs, so every
     // slot is set up before the table is filled.
     screenSet.setPropertiesPath( "webServerBrowserScreens" );
         screenSet.endPosition( endPosition );

         screenSet.setDefault( titleScreen, "Advanced Settings - Groups and IDs - Edit - Move" );
         screenSet.setKey( titleScreen, "advancedsettings.gai.edit.move.title" );

         screenSet.setDefault( fromSectionScreen, "Select Group or ID to Move" );
         screenSet.setKey( fromSectionScreen, "advancedsettings.gai.edit.from.move.section.title" );

         screenSet.setDefault( toSectionScreen, "Select Destination Group" );
         screenSet.setKey( toSectionScreen, "advancedsettings.gai.edit.to.move.section.title" );

         screenSet.fillFromProperties();
   }

   private void initComponents()
      {
         // New components per instance, so page state built for one request is not shared, unlike
         // screenSet.
         page           = new wfwPage();
         view           = new ErrorPopup();
         form           = new wfwForm();
         script         = new wfwJavascript();
         section        = new wfwSection();
         calendarRenderer = new LabelComponent();
         radio          = new wfwRadio();
         textEntry      = new wfwTextEntry();
         elementBase         = new SubmitButton();
         hidden         = new wfwHidden();
         fieldGroup     = new CloseButton();
         tableRow       = new SubmitCloseWindowButton();
      }


   private void prepare( )
      {
      }


   public String buildPage( boolean isExpressGaiPresent, int displayedRows, int displayedCols, String rowValues )
      {
         // The same flag is passed for both express presence and sortPermitted, so sorting is
         // allowed exactly when express is present.
         return buildPageDetailed( isExpressGaiPresent, isExpressGaiPresent, displayedRows, displayedCols, rowValues );
      }

   public String buildPageDetailed( boolean isExpressGaiPresent, boolean sortPermitted, int displayedRows, int displayedCols, String rowValues )
   {
      prepare( );

      page.set( context.getProductName(), context.getProductType() );

      page.builtBySet( getClass(), module, "build" );
      view.set( screenSet.getValue( titleScreen ), "title1", WebMenuBuilder.toLinkPath(WebMenuBuilder.getMenuHtml( WebMenuBuilder.h5 )), wfwBody.bgImage, "" );
    view.xLink = "javascript:window.parent.close();";
    view.xAltHelp = "Close Window";

      addMasterScriptToPage( );


      // form
      //
      form.set( "Form1", form.actionNone, "POST", form.actionNone, "NONE" );


      hidden.set( context.cgiParser.getParameterKey( BrowserCgiData.ROW_L1 ),"COMMON" );
    form.add( hidden.build() );

      hidden.set( context.cgiParser.getParameterKey( BrowserCgiData.ROW_L2 ),"GAIMANAGER" );
    form.add( hidden.build() );

      // The third hidden field carries the caller's rowValues back with the POST.
      hidden.set( context.cgiParser.getParameterKey( BrowserCgiData.ROW_L3 ), rowValues );
    form.add( hidden.build() );

      // Set up before the selection section is built and cleared at the setOnchangeFunction("")
      // call before the destination section.
      buildOnchangeFunction( sortPermitted, displayedCols, "" );

      // Build Table
      //
      section.set( "Select Groups and IDs" );

    // The last argument is the ip value from the thread context, or its default.
    section.add( "TOP", "1", "", "TOP", "99",
                  buildSelectGroupsAndIDs( isExpressGaiPresent, sortPermitted, displayedRows, displayedCols, maxRows, context.threadData.getContext().
                                               getValueOrDefault( WebMenuBuilder.ip ) ) );

      // Add data fields to form
      //
    form.add( section.build() );

    setOnchangeFunction("");

      section.set( screenSet.getValue( toSectionScreen ));
      section.add( "TOP", "1", "", "TOP", "99", buildDestinationGroup(displayedRows, maxRows) );
      form.add( section.build() );

    // The button's close action comes from the popup-on-popup onclick script.
    tableRow.configureClose( tableRow.onclickPopupOnPopupGet() );
      form.add( tableRow.build( context.getSessionStart() ) );

      // add two breaks
      form.add( form.breakGet() );
      form.add( form.breakGet() );

      view.add( form.build() );
      page.add( view.build() );

      if ( logging.getInstance().pminReady() )
      {
         logging.getInstance().pmin( module, "build", "END." );
      }

      return page.build();
   }

   @Override
   public boolean isEnabled()
      {
      // Checked against the user in the current thread's context.
      return context.threadData.getContext().getCurrentUser().isAdmin();
   }
}
