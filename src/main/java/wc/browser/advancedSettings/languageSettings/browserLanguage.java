/*
 * Renders the administrator page for choosing the interface language and applies the language
 * named in the request. The constructor fills the class-wide localized string table only on first
 * use, then gives each page object its own new widgets. getContent fills a pulldown with the known
 * locale names, preselects the configured language and places it in a titled section with three
 * hidden menu-path fields and a submit button. initialize reads the language parameter back by the
 * same key the pulldown is named with and asks the session manager to apply it. Logging and
 * refresh steps follow. isEnabled limits the page to admin users when the language feature is
 * licensed.
 */
package wc.browser.advancedSettings.languageSettings;

import unnamed.BrowserCgiData;
import unnamed.BrowserPage;
import unnamed.CategoryConstants;
import unnamed.PropertyTable;
import unnamed.SubmitButton;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwSection;

public class browserLanguage extends BrowserPage
{
   private static final String LOG_TAG="browserLanguage" ;

   /**
    * Row indexes into screenStrings; INDEX_COUNT is the number of rows, so a new string needs the
    * next index and a larger INDEX_COUNT.
    */
   private static final int INDEX_TITLE            = 0 ;
   private static final int INDEX_SECTION          = 1 ;
   private static final int INDEX_LABEL            = 2 ;
   private static final int INDEX_COUNT            = 3 ;

   /**
    * HTML of the language pulldown, written by loadLanguageOptions and read by getContent; it
    * stays null until getContent has run.
    */
   private String pulldownHtml=null;

   /**
    * Static, so one table serves every instance; it is built by the first constructor call that
    * finds it null, and later calls reuse it.
    */
   public static PropertyTable screenStrings=null;

   // --------------------------------------------------------------------------
   // language setting
   // --------------------------------------------------------------------------

   // NOTE: FACTORY constructor only
   public browserLanguage(){}

   public browserLanguage( WebApplication   webApp )
   {
      // Every later method reaches the request, session and config through this context, so it
      // must be set before initComponents or any build step.
      super.context = webApp;

      if ( screenStrings == null )
      {
         // 0 title
         // 1 section message
         // 2 label, select
         screenStrings = new PropertyTable();
         // Runs before initLocalization, which sizes the table with endPosition when it allocates
         // rows.
         applyPosition( screenStrings, INDEX_COUNT, INDEX_TITLE );

         initLocalization();
      }

      initComponents();
   }

   /**
    * Gives each row an English default and a property key, then loads the values from the
    * webServerBrowserScreens properties.
    */
   private void initLocalization()
   {
      screenStrings.setPropertiesPath( "webServerBrowserScreens" );
      screenStrings.allocateRows( endPosition );

      screenStrings.setDefault( INDEX_TITLE,
            "Advanced Settings - Language Settings - Language" );
      screenStrings.setKey( INDEX_TITLE,
            "advancedsettings.language.settings.title" );

      screenStrings.setDefault( INDEX_SECTION,
            "Set Language" );
      screenStrings.setKey( INDEX_SECTION,
            "advancedsettings.language.settings.section.title" );

      screenStrings.setDefault( INDEX_LABEL,
            "Language:" );
      screenStrings.setKey( INDEX_LABEL,
            "advancedsettings.language.settings.select.label" );

      // Must come after every default and key is set, since it fills the rows by those keys.
      screenStrings.fillFromProperties();

   }

   /**
    * Fresh widgets per page object, so building one page does not reuse another page's widget
    * state.
    */
   private void initComponents()
   {
      super.page   = new wfwPage();
      super.body   = new wfwBody();
      form     = new wfwForm();
      section  = new wfwSection();
      elementBase  = new SubmitButton();
      hidden   = new wfwHidden();
      pulldown = new wfwPulldown();
   }

   // NOTE: LifeCycle initialize
   @Override
   public void initialize()
   {
      String methodName = "putData";

      try
      {
          // The parameter name is the same language key that loadLanguageOptions gives the
          // pulldown, so this reads the user's selection; a false result is only logged.
          if( WebApplication.sessionManager.isLanguageApplied( super.context.cgiParser.getParameter( super.context.cgiParser.getLanguageKey() ) ) == false )
          {
              if( logging.getInstance().perrReady() )
              {
                  logging.getInstance().perr( LOG_TAG , methodName, "ERROR:Language was not applied properly." );
              }
          }
          else
          {
              WebApplication.config.isEnabled();
              // On success the blocking message file is reset to the filter's blocking message
              // file.
              WebApplication.config.setBlockingMessageFile( WebApplication.config.getFilterBlockingMessageFile() );
          }
          
          // This refresh is outside the language check, so it runs whether or not the language was
          // applied.
          if( WebApplication.config.isFilterPluginInstalled2() )
          {
              WebApplication.config.auditHandler.refresh();
          }
      }
      catch( Exception ex )
      {
          // Any exception is logged with its stack trace and swallowed, so initialize never throws
          // to its caller.
          if( logging.getInstance().perrReady() )
          {
              logging.getInstance().perr( LOG_TAG , methodName, "ERROR:Language was not applied properly." );
          }
          
          if( logging.getInstance().perrReady() )
          {
              logging.getInstance().perrStackTrace( LOG_TAG , methodName, ex );
          }
      }
   }

   private void loadLanguageOptions()
   {
      String methodName = "getData";

      // Naming the pulldown with the language key ties the submitted value to the parameter that
      // initialize reads.
      this.pulldown.set( super.context.cgiParser.getLanguageKey() , "form1" );

      // populate locales
      String[] locales = CategoryConstants.getLocaleNames();
      // Each locale name serves as both option value and label.
      for ( int i=0 ; i < locales.length ; i++ )
         pulldown.add( locales[i], locales[i] );
      
      // Preselects the language currently in the config, so the page opens on the active setting.
      pulldown.defaultSelectionSet( WebApplication.config.getLanguageSetting() );

      pulldownHtml = pulldown.build( super.context.getState() );
   }

   @Override
   public String getContent()
   {
      String methodName = "build";

      // Must run before the section is built, because it sets pulldownHtml.
      loadLanguageOptions();

      page.set(super.context.getProductName(),super.context.getProductType());
      page.builtBySet( getClass(), LOG_TAG, methodName );
      body.set( screenStrings.getValue( INDEX_TITLE ),
            "title1", WebMenuBuilder.toLinkPath( WebMenuBuilder.MENU_PATH_KEY ),
            wfwBody.bgImage,
            WebApplication.sessionCache.toLinkPath( super.context.threadData.getSession().getUser().accountTypeGet() ) );
      addMasterScript();
      form.set( "Form1", wfwForm.actionNone, "POST",
            wfwForm.actionNone,"NONE" );

      // The one hidden widget is reused: each set must be followed by build and add before the
      // next set, or the earlier field is lost.
      hidden.set( super.context.cgiParser.getParameterKey( BrowserCgiData.ROW_L1 ),
            WebMenuBuilder.MENU_PATH_KEY);
      form.add( hidden.build() );
      hidden.set( super.context.cgiParser.getParameterKey( BrowserCgiData.ROW_L2 ),
            WebMenuBuilder.PARAM_MAIN_KEY);
      form.add( hidden.build() );
      hidden.set( super.context.cgiParser.getParameterKey( BrowserCgiData.ROW_L3 ),
            WebMenuBuilder.PARAM_SECOND_KEY);
      form.add( hidden.build() );

      section.set( screenStrings.getValue( INDEX_SECTION ) );
      section.add( screenStrings.getValue( INDEX_LABEL ), pulldownHtml);
      form.add( section.build() );

      // Submit button whose onclick is the button's own check-data handler.
      elementBase.configure( true ,elementBase.onclickCheckdataGet() );

      form.add( elementBase.build( super.context.getState() ) );

      body.add( form.build() );

      page.add( body.build( super.context ) );

      return page.build();
   }

   @Override
   public boolean isEnabled()
   {
       // Both checks are required: an admin without the language license, or a licensed non-admin,
       // gets false.
       if ( super.context.threadData.getSession().getUser().isAdmin()
               && cfsCfgMaster.licenseFeatures.isLanguageLicensed() )
       {
           return true;
       }
       
       return false;
   }
}
