/*
 * Builds the Authentication Manager page as a shell whose Bypassed and Pending Bypass areas start
 * as "Initializing..." placeholders for page scripts to fill. getContent reads the proxy's
 * username_setting, defaulting to "moderate". When it is "off", getContent returns a short
 * information page instead. The full page has a view radio, a source selector listing array
 * members (shown only on a primary that has secondaries), timer and error divs, and a Pause
 * button. A poller started on load is given the div ids CONFIGURED and CONCERNED, which match the
 * configured and concerned keys in the JSON that browserAuthenticationManagerData builds.
 * buildDisplaySelection fills the instance fields toolbarHtml and sourceSelectHtml, and
 * buildAuthEnabledPage reads them.
 */
package wc.browser.advancedSettings.proxySettings;

import java.util.Iterator;

import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.cf.server.cfsCfgMaster;
import wc.proxy.proxyConfiguration;
import wc.utils.array.array;
import wc.utils.array.arrayData;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwButton;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

public class browserAuthenticationManager extends BrowserPage
{
   private static final String LOG_TAG = "browserAuthenticationManager" ;

   // CONSTRUCTION

   private StringBuffer  toolbarHtml = new StringBuffer() ;
   /**
    * Stays empty unless this node is a primary with secondaries; buildAuthEnabledPage uses its
    * length to decide whether to show the Source row.
    */
   private StringBuffer  sourceSelectHtml = new StringBuffer() ;

   // FACTORY
   /**
    * Constructs a default page
    */
   public browserAuthenticationManager()
   {
      // empty NOTE: FACTORY only
   }

   /**
    * Constructs a page
    * @param webApp - web application context
    */
   public browserAuthenticationManager( WebApplication   webApp )
   {
      // The context must be set before any build method, which all read the product, session and
      // user from it.
      super.context = webApp ;
      initComponents() ;
   }

   /**
    * Creates this page's own widgets; both build paths use page, body, section and selector, so
    * neither works before this runs.
    */
   private void initComponents()
   {
      super.page    = new wfwPage();
      body    = new wfwBody();
      form    = new wfwForm();
      section = new wfwSection();
      selector = new DataLabel();
      radio    = new wfwRadio();
      button   = new wfwButton();
      textEntry = new wfwTextEntry();
      hidden   = new wfwHidden();
   }

   // NOTE: FACTORY initialize
   @Override
   public void initialize() throws Exception {}

   /**
    * Fills the radio, toolbar and source selector, and must run before buildAuthEnabledPage places
    * them.
    */
   private void buildDisplaySelection()
   {
      // Radio named "view" with values 0, 1 and 2; value 2 ("All") is preselected, and any change
      // calls the page script updateParameters().
      radio.set( "view", "form1" ) ;
      radio.add( "0", "Bypassed" );
      radio.add( "1", "Pending Bypass" );
      radio.add( "2", "All" );
      radio.onChangeSet("updateParameters();");
      radio.defaultSelectionSet("2");

      // The toolbar holds only the Pause button, right-aligned, and is added at the bottom of the
      // form.
      toolbarHtml.append( "<div style=\"text-align:right;margin-right:3%\">" ) ;
      toolbarHtml.append( pauseButtonHtml() ) ;
      toolbarHtml.append( "</div>" ) ;

      arrayData  data = null ;
      // Both conditions are needed: a standalone node, or a primary with no secondaries, gets no
      // Source selector.
      if ( array.getInstance().isPrimary() &&
           array.getInstance().hasSecondaries() )
      {
         // Select with id and name "member" whose change calls the page script updateSource().
         sourceSelectHtml.append( "<select onchange=\"updateSource();\" size=\"1\" class=\"form1\" id=\"member\" name=\"member\">" ) ;

         // One option per array in sorted order; each option's value and visible text are both its
         // unique name.
         for ( Iterator<arrayData> it = array.getInstance().arraysSortedGet().iterator(); it.hasNext() ; )
         {
            data = it.next() ;
            sourceSelectHtml.append( "<option value=\"" )
               .append(data.uniqueNameGet())
               .append("\">")
               .append(data.uniqueNameGet())
               .append("</option>") ;
         }

         sourceSelectHtml.append( "</select>" ) ;
      }
   }

   // REQUEST GETS

   @Override
   public String getContent()
   {
      // A missing setting reads as "moderate", so only an explicit "off", in any case, gives the
      // disabled page.
      String looginNamesEnabled =
         proxyConfiguration.getInstance()
         .getParameter(
            "username_setting",
            "moderate" ) ;

      String content = null ;

      if ( looginNamesEnabled.equalsIgnoreCase("off") )
         content = buildAuthDisabledPage() ;
      else
         content = buildAuthEnabledPage() ;

      return content ;
   }

   public String buildAuthEnabledPage()
   {
      // Must run first: the Source row and toolbar below read the buffers it fills.
      buildDisplaySelection();

      page.set(super.context.getProductName(),super.context.getProductType());
      page.builtBySet( getClass(), LOG_TAG, "buildLoginNamesOn" ) ;
      page.add( buildStylesheetLink("tools/popup") );
      page.add( buildStylesheetLink("ajax/authenticationbypass") );

      page.add( buildScript( "tools/prototype" ) ) ;
      page.add( buildScript( "tools/Xprototype" ) ) ;
      page.add( buildScript( "tools/popup" ) ) ;
      page.add( buildScript( "tools/wavecrestRequest" ) ) ;
      page.add( buildScript( "ajax/authenticationbypass" ) ) ;

      body.set( "Advanced Settings - Proxy Settings - Authentication Manager"
                , "title1", WebMenuBuilder.toLinkPath( WebMenuBuilder.MENU_PATH_KEY ),
                wfwBody.bgImage,
                WebApplication.sessionCache.toLinkPath( super.context.threadData.getSession().getUser().accountTypeGet() ) );
      addMasterScript();
      // The two ids given to the poller are the ids of the placeholder divs built below.
      addOnLoadScript( "startPoller( \"CONFIGURED\", \"CONCERNED\" );" ) ;

      form.set( "Form1", wfwForm.actionNone, "POST", wfwForm.actionNone,"NONE" ) ;

      section.set( "Display Selection" );
      section.add( "TOP", "View:",
                   "TOP", radio.build() );
      // Shown only when buildDisplaySelection produced a selector.
      if ( sourceSelectHtml.length() > 0 )
      {
         section.add( "TOP", "Source:",
                      "TOP", sourceSelectHtml.toString() );
      }
      // TIMER starts empty and ERROR starts hidden; both are placeholders for the page scripts to
      // fill.
      section.add( "TOP", "Clear Pending:",
                   "TOP", "<div id=\"TIMER\" class=\"body1\" ></div>" ) ;
      section.add( "TOP", "",
                   "TOP", "<div id=\"ERROR\" class=\"body1error\" style=\"display:none\"></div>" ) ;
      form.add( section.build() );


      section.set( "Bypassed" ) ;
      // The one selector is reused: it is configured again before each buildLabelHtml, so each
      // section gets its own placeholder div.
      selector.configure( "<div id=\"CONFIGURED\" class=\"BYPASS_DATA\">Initializing...</div>" ) ;
      section.add( "TOP",
                   "1",
                   section.spaceCharGet(),
                   "TOP",
                   "99",
                   ( selector.buildLabelHtml() ) );
      form.add( section.build() );

      section.set( "Pending Bypass" ) ;
      selector.configure( "<div id=\"CONCERNED\" class=\"BYPASS_DATA\">Initializing...</div>" ) ;
      section.add( "TOP",
                   "1",
                   section.spaceCharGet(),
                   "TOP",
                   "99",
                   ( selector.buildLabelHtml() ) );
      form.add( section.build() );


      // Added after both sections, so the Pause button sits below the tables inside the form.
      form.add( toolbarHtml.toString() ) ;
      body.add( form.build() );
      page.add( body.build( super.context ) );
      return page.build();
   }

   /* *
    * Page shown when login names are turned off.
    *
    */
   public String buildAuthDisabledPage()
   {
      page.set(super.context.getProductName(),super.context.getProductType());
      page.builtBySet( getClass(), LOG_TAG, "buildLoginNamesOff" ) ;
      body.set( "Advanced Settings - Proxy Settings - Authentication Manager"
                , "title1", WebMenuBuilder.toLinkPath( WebMenuBuilder.MENU_PATH_KEY ),
                wfwBody.bgImage,
                WebApplication.sessionCache.toLinkPath( super.context.threadData.getSession().getUser().accountTypeGet() ) );
      addMasterScript();

      selector.configure( "Authentication is disabled. IP Addresses are used to confirm Web-use policy.") ;
      section.set( "Information Message" ) ;
      section.add( "TOP",
                   "1",
                   section.spaceCharGet(),
                   "TOP",
                   "99",
                   ( selector.buildLabelHtml() ) );
      body.add( section.build() );

      page.add( body.build( super.context ) );

      return page.build();
   }


   // HELPERS
   private String pauseButtonHtml()
   {
      // type="button" keeps this button from submitting the form; clicking it only calls
      // toggleReload with the button itself.
      return "<button id=\"Pause\" name=\"Pause\" value=\"Pause\" class=\"buttonM\" onclick=\"toggleReload( this );\" type=\"button\"><strong><u>P</u></strong>ause</button>" ;

   }


   /** Determines if this page can be managed by the browser.
    *  @return <code>boolean</code> true if the page is enabled.
    */
   @Override
   public boolean isEnabled()
   {
       boolean  result = false;
       // True for an admin user holding either the authentication license or the authentication
       // bypass license.
       if(super.context.threadData.getSession().getUser().isAdmin()
           && (cfsCfgMaster.licenseFeatures.isAuthLicensed() ||
                   cfsCfgMaster.licenseFeatures.isAuthBypassLicensed())) {
           result = true;
       } else {
           result = false;
       }
       return(result);
   }

   /**
    * Do not cache pages from this servlet.
    * @return boolean
    */
   @Override
   public boolean isCacheable()
   {
      // Returning false keeps the shell from being cached, so each request rebuilds it with the
      // current setting and array layout.
      return false ;
   }
}
