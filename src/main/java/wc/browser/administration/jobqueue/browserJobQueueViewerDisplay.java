/*
 * Renders an administration page listing the job queue and cancels the local jobs whose ids arrive
 * in the request. A static title template is built once, on the first construction that has a
 * context, and is then shared by every instance. `initialize` reads the selected ids and passes
 * those owned by this node to the job queue. `getContent` then assembles the page: pause/restart
 * key script, menu view, and a form with hidden level ids, a placeholder body and
 * Pause/Select/Deselect buttons. The browser-side reload and viewer data come from functions on
 * `parent.hidden` called by the onload script.
 */
package wc.browser.administration.jobqueue;

import java.util.StringTokenizer;

import unnamed.BrowserCgiData;
import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DataLabel;
import unnamed.ErrorPopup;
import unnamed.DateFormatter2;
import unnamed.PropertyTable;
import unnamed.SubmitButton;
import unnamed.WebMenuBuilder;

import wc.utils.array.array;
import wc.utils.array.arrayData;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwButton;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;

public class browserJobQueueViewerDisplay extends BrowserPage {
   /** Widgets this page keeps under its own names. */
   private DataLabel body2 = null;
   /**
    * Rebuilt by `initComponents` in the context constructor, so each instance has its own label
    * and submit widgets.
    */
   private SubmitButton submit = null;

   //--------------------------------------------------------------------------
   //	Class Name
   //--------------------------------------------------------------------------
   private static final String className = "browserJobQueueViewerDisplay";

   /**
    * Holds the body HTML that `buildBody` produces; it stays null until `getContent` runs.
    */
   private String bodyHtml;

   //--------------------------------------------------------------------------
   //	Template
   //--------------------------------------------------------------------------
   private static final int titleSlot = 0;
   private static final int pageSlot = 1;
   /**
    * Shared by all instances and filled lazily, so the properties are read only once per class
    * load.
    */
   public static PropertyTable template = null;

   /**
    * Sets neither the context nor the widgets; only the `WebApplication` constructor does.
    */
   public browserJobQueueViewerDisplay(){
      super();
   }

   //--------------------------------------------------------------------------
   //	Constructor
   //--------------------------------------------------------------------------
   public browserJobQueueViewerDisplay( WebApplication clientData ){
      super();
      super.context = clientData;
      bodyHtml = null;
      // Only the first context-bearing instance positions and fills the template; later instances
      // reuse it as is.
      if( template == null ){
         template = new PropertyTable();
         applyPosition( template, 1, 0 );
         initTemplate();
      }
      initComponents();
   }

   /**
    * Loads the title from the properties, with "Administration - Job Queue" used as the default
    * when the key is absent.
    */
   private void initTemplate(){
      template.setPropertiesPath( "webServerBrowserScreens" );
      template.setPropertiesPath( super.endPosition );
      template.setDefault( titleSlot, "Administration - Job Queue" );
      template.setKey( titleSlot, "administration.jobqueue.jobqueueviewer.title" );
      template.fillFromProperties();
   }

   private void initComponents(){
      page = new wfwPage();
      view = new ErrorPopup();
      form = new wfwForm();
      hidden = new wfwHidden();
      body2 = new DataLabel();
      button = new wfwButton();
      submit = new SubmitButton();
   }

   @Override
   public void initialize(){
      // "EMPTY" marks a request with no selection, and then nothing is cancelled.
      String gaValue = super.context.cgiParser.selectedIdsGet();
      if( !gaValue.equals( "EMPTY" ) ){
         //(server id)_(id)
         arrayData aData = array.getInstance().localGet();
         // Ids are split on whitespace, each in the form server_id; a token without "_" gives one
         // part and falls to the else branch.
         StringTokenizer tokenizer = new StringTokenizer( super.context.cgiParser.selectedIdsGet() );
         // Sized to the total token count, so slots after `queryId` keep their default 0.
         int[] queryIds = new int[tokenizer.countTokens()];
         String[] Ids;
         int queryId = 0;
         while( tokenizer.hasMoreTokens() ){
            Ids = tokenizer.nextToken().split( "_" );
            // Only ids whose prefix equals this node's unique name are kept, so each node cancels
            // just its own jobs. Example: "nodeA_12 nodeB_7" on nodeA gives queryIds [12, 0] with
            // queryId 1.
            if( Ids.length > 1 && Ids[ 0 ].equals( aData.uniqueNameGet() ) ){
               if( logging.getInstance().pdebugReady() ){
                  logging.getInstance().pdebug( className, "putData", "Job is mine(" + aData.uniqueNameGet() + ")! remove (" + Ids[ 1 ] + ")" );
               }
               queryIds[ queryId++ ] = DateFormatter2.parseInt( -1, Ids[ 1 ] );
            }else{
               if( logging.getInstance().pdebugReady() ){
                  logging.getInstance().pdebug( className, "putData", "Job not meant for me(" + aData.uniqueNameGet() + "), but for (" + Ids[ 0 ] + ")" );
               }
            }
         }
         // Skips the queue call when no token matched this node.
         if( queryId > 0 ){
            try{
               // The whole array is passed, including any unfilled trailing slots.
               jobQueue.getInstance().removeJobs( queryIds ); //cancel given ids
            }catch( InterruptedException e ){
               if( logging.getInstance().perrReady() ){
                  logging.getInstance().perr( className, "putData", "ERROR: Unable to cancel jobs (" + queryIds.toString() + ")" );
               }
               if( logging.getInstance().perrReady() ){
                  logging.getInstance().perrStackTrace( className, "putData", e );
               }
            }
         }
      }
   }

   /**
    * The "Loading..." label is a placeholder inside the div with id viewerbody, which the onload
    * script's `setViewerData` can fill. The three buttons sit right-aligned below it.
    */
   private void buildBody(){
      String methodName = "getData";
      //data
      StringBuffer data = new StringBuffer();
      body2.configure( "Loading..." );
      //viewer body
      data.append( "<div id=\"viewerbody\">" );
      data.append( body2.buildLabelHtml() );
      data.append( "</div>" );
      data.append( "<div style=\"text-align:right;margin-right:3%\">" );
      data.append( pauseButtonHtml() );
      data.append( selectAllButtonHtml() );
      data.append( deselectAllButtonHtml() );
      data.append( "</div>" );
      //page data
      bodyHtml = data.toString();
   }

   @Override
   public String getContent(){
      String methodName = "build";
      // Must run before the form is filled, because the form adds `bodyHtml`.
      buildBody();
      StringBuffer data;
      String results;
      {
         data = new StringBuffer();
         data.append( "\n<SCRIPT LANGUAGE=\"JavaScript1.2\">" );
         data.append( "\n" );
         data.append( "\nvar state = \"Pause\";" );
         data.append( "\nfunction toggleReload( obj )" );
         data.append( "\n{" );
         data.append( "\n\tvar obj2 = document.getElementById( \"Pause\" ); " );
         data.append( "\n\tif( obj && obj2 )" );
         data.append( "\n\t{" );
         // `state` flips between "Pause" and "Restart", so one button both stops and resumes the
         // reload and relabels itself.
         data.append( "\n\t\tif( state != \"Restart\" )" );
         data.append( "\n\t\t{" );
         data.append( "\n\t\t\tif( parent.hidden.stopReload )" );
         data.append( "\n\t\t\t\tparent.hidden.stopReload();" );
         data.append( "\n\t\t\tobj.value=\"Restart\";" );
         data.append( "\n\t\t\tobj2.innerHTML=\"<strong><u>R</u></strong>estart\";" );
         data.append( "\n\t\t\tstate=\"Restart\";" );
         data.append( "\n\t\t}" );
         data.append( "\n\t\telse" );
         data.append( "\n\t\t{" );
         data.append( "\n\t\t\tif( parent.hidden.resumeReload )" );
         data.append( "\n\t\t\t\tparent.hidden.resumeReload();" );
         data.append( "\n\t\t\tobj.value=\"Pause\";" );
         data.append( "\n\t\t\tobj2.innerHTML=\"<strong><u>P</u></strong>ause\";" );
         data.append( "\n\t\t\tstate=\"Pause\";" );
         data.append( "\n\t\t}" );
         data.append( "\n\t}" );
         data.append( "\n}" );
         data.append( "\nfunction handleKeyPressed( oEvent )" );
         data.append( "\n{" );
         data.append( "\n\tvar keyTyped = (oEvent.keyCode?oEvent.keyCode:oEvent.charCode);" );
         data.append( "\n\tswitch( keyTyped ){" );
         // 112/80 are 'p'/'P' and 114/82 are 'r'/'R'. Each only toggles when the current state
         // matches, so pressing P twice does not restart.
         data.append( "\n\t\tcase 112:" );
         data.append( "\n\t\tcase 80:" );
         data.append( "\n\t\t\tif( state == \"Pause\" )" );
         // Relies on the form being named Form1 and the button named Pause, as set below.
         data.append( "\n\t\t\t\ttoggleReload( document.Form1.Pause );" );
         data.append( "\n\t\t\tbreak;" );
         data.append( "\n\t\tcase 114:" );
         data.append( "\n\t\tcase 82:" );
         data.append( "\n\t\t\tif( state == \"Restart\" )" );
         data.append( "\n\t\t\t\ttoggleReload( document.Form1.Pause );" );
         data.append( "\n\t\t\tbreak;" );
         data.append( "\n\t}" );
         data.append( "\n}" );
         data.append( "\n" );
         data.append( "\nfunction addSpecialControls()" );
         data.append( "\n{" );
         data.append( "\n\tdocument.onkeypress = function( oEvent )" );
         data.append( "\n\t{" );
         data.append( "\n\t\tif( !oEvent )" );
         data.append( "\n\t\t{" );
         data.append( "\n\t\t\toEvent = window.event;" );
         data.append( "\n\t\t}" );
         data.append( "\n" );
         data.append( "\n\t\thandleKeyPressed( oEvent );" );
         data.append( "\n\t};" );
         data.append( "\n}" );
         data.append( "\n" );
         data.append( "\n</SCRIPT>" );
         data.append( "\n" );
      }
      //-----------------------------------
      page.set( super.context.getProductName(), super.context.getProductType() );
      page.builtBySet( getClass(), className, methodName );
      page.add( data );
      view.set( template.getValue( titleSlot ), "title1", WebMenuBuilder.getMenuLabel( WebMenuBuilder.jobQueueLevel3Id ), wfwBody.bgImage, WebApplication.sessionCache.getMenuHtml( super.context.threadData.sessionGet().accountGet().accountTypeGet() ) );
      //add javascript
      addMasterScriptToPage();
      // Runs after load: it hooks the key handler, starts the reload and loads the viewer data.
      addOnLoadScript( "addSpecialControls();parent.hidden.resumeReload();parent.hidden.setViewerData();" );
      //----------------------------------------------------------
      //------------------FORM------------------------------------
      //----------------------------------------------------------
      form.set( "Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE" );
      //Level 1 id
      hidden.set( super.context.cgiParser.getParameterKey( BrowserCgiData.ROW_L1 ), WebApplication.sessionCache.jobQueueLevel1Id );
      // `hidden` is a single reused widget, so it must be built right after each `set` or the next
      // level id would overwrite it.
      form.add( hidden.build() );
      //Level 2 id
      hidden.set( super.context.cgiParser.getParameterKey( BrowserCgiData.ROW_L2 ), WebApplication.sessionCache.jobQueueLevel2Id );
      form.add( hidden.build() );
      //Level 3 id
      hidden.set( super.context.cgiParser.getParameterKey( BrowserCgiData.ROW_L3 ), WebApplication.sessionCache.jobQueueLevel3Id );
      form.add( hidden.build() );
      //display body data
      form.add( bodyHtml );
      //submit button
      submit.configure( true, submit.onclickSubmitNocheckGet() );
      form.add( submit.build( super.context.getState() ) );
      //view with form in it
      view.add( form.build() );
      page.add( view.build() );
      //------------
      results = page.build();
      return results;
   }

   /**
    * The widget is configured, but the literal markup is returned. The id "Pause" is what
    * `toggleReload` looks up, and the underlined P matches the key handler.
    */
   private String pauseButtonHtml(){
      button.set( "Pause", "Pause", "buttonM", "Button" );
      button.onclickSet( "toggleReload( this );" );
      return "<button id=\"Pause\" name=\"Pause\" value=\"Pause\" class=\"buttonM\" onclick=\"toggleReload( this );\" type=\"button\"><strong><u>P</u></strong>ause</button>";
   }

   private String selectAllButtonHtml(){
      // Reuses the shared button widget, so it is built before the next helper reconfigures it; 1
      // selects every checkbox of the parser's checkbox name.
      button.set( "SELECTALL", "Select All", "form1", "Button" );
      button.onclickSet( "selectAllToggle( 1, '" + super.context.cgiParser.checkboxNameGet() + "');" );
      return button.build();
   }

   private String deselectAllButtonHtml(){
      button.set( "DESELECTALL", "Deselect All", "form1", "Button" );
      // The 0 argument clears those same checkboxes.
      button.onclickSet( "selectAllToggle( 0,'" + super.context.cgiParser.checkboxNameGet() + "');" );
      return button.build();
   }

   @Override
   public boolean isEnabled(){
      return true;
   }

   @Override
   public boolean isVisible(){
      // The page is offered only when the array has secondaries.
      return array.getInstance().hasSecondaries();
   }

   @Override
   public void reset(){
      // Only the primary node reinitialises the context from the application config; on other
      // nodes reset does nothing.
      if( array.getInstance().isPrimary() ){
         super.context.initialize(unnamed.WebApplication.config);
      }
   }

   @Override
   public boolean isCacheable(){
      // Always false, since the content reflects the current queue and selection.
      return false;
   }
}
