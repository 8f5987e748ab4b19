/*
 * Builds the display frame of the edit URLs screen: a category pulldown, a text area holding the
 * chosen category's URL patterns, and a form that posts back to the edit URLs page. populateForm
 * reads the category index from the query string and builds the pulldown, the text area and a
 * script that reloads the hidden frame when the selection changes. It stores these in fields that
 * buildDefault then places into the page, and buildDefault calls populateForm itself, so the
 * fields are filled before use. getContent applies the same memory and list state redirects as the
 * frame page before building.
 */
package wc.browser.advancedSettings.categorySetup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import unnamed.BrowserPage;
import unnamed.DataSourceRegistry;
import unnamed.DateFormatter2;
import unnamed.OutOfMemoryNotifier;
import unnamed.PropertyTable;
import unnamed.StringUtil;
import unnamed.SubmitButton;
import unnamed.Category;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.browser.common.browserErrorRedirect;
import wc.utils.array.array;
import wc.utils.list.listhackInterface;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextArea;

/**
 * This class builds the display frame of the edit URLs screen.
 */
public class browserEditUrlsDisplay
  extends BrowserPage
    {
    private static final String logTag = "browserEditUrlsDisplay";

    /**
     * Row indexes into the message table; rows 0 to 6 use the same property keys as the frame
     * page's table.
     */
    private static final int ITEM_TITLE = 0;
    private static final int seedValue = 1;
    private static final int ITEM_AVAILABLE_POLICIES = 2;
    private static final int ITEM_SELECTED_POLICY = 3;
    private static final int ITEM_POLICY_NOTE = 4;
    private static final int ITEM_PREDEFINED_SECTION = 5;
    private static final int ITEM_CUSTOM_SECTION = 6;
    private static final int ITEM_RESULTS_TITLE = 7;

    /**
     * Pulldown html, text area label and text area html, each set by populateForm and read by
     * buildDefault.
     */
    private String categoryHtml = null;
    private String typeLabel = null;
    private String urlListHtml = null;

    /**
     * Script that points the hidden frame at the chosen category, rebuilt on every populateForm
     * call.
     */
    private StringBuffer scriptBuffer = null;

    public static PropertyTable messages = null;

    public browserEditUrlsDisplay()
      {
      // null constructor for instantiation by name
      } // constructor

    /**
     * The constructor does the initial page and data setup or this page.
     *
     * @param webApplication the current session data
     */
    public browserEditUrlsDisplay( final WebApplication webApplication )
      {
      context = webApplication;

      // The table is built on the first construction only and shared by later instances.
      if ( messages == null )
        {
        messages = new PropertyTable();

        // ITEM_RESULTS_TITLE is given as the item count; the call comes before initMessages, which
        // sizes the table with endPosition.
        applyPosition( messages, ITEM_RESULTS_TITLE, ITEM_TITLE );
        initMessages();
        }

      initPages();
      } // constructor

    /**
     * Message construction.
     */
    private void initMessages()
      {
      messages.setPropertiesPath( "webServerBrowserScreens" );
      messages.allocateRows( endPosition );
      messages.setDefault( ITEM_TITLE, "Advanced Settings - Category Setup - Edit URLs" );
      messages.setKey( ITEM_TITLE,
                       "advancedsettings.categorysetup.editurls.title" );
      messages.setDefault( seedValue, "Edit URLs" );
      messages.setKey( seedValue,
                       "advancedsettings.categorysetup.editurls.section.title" );
      messages.setDefault( ITEM_AVAILABLE_POLICIES, "Select Category:" );
      messages.setKey( ITEM_AVAILABLE_POLICIES,
                       "advancedsettings.categorysetup.editurls.select.label" );
      messages.setDefault( ITEM_SELECTED_POLICY, "Supplemental URLs:" );
      messages.setKey( ITEM_SELECTED_POLICY,
                       "advancedsettings.categorysetup.editurls.urllist.standard.label" );
      messages.setDefault( ITEM_POLICY_NOTE, "Custom URLs:" );
      messages.setKey( ITEM_POLICY_NOTE,
                       "advancedsettings.categorysetup.editurls.urllist.custom.label" );
      // These two placeholder rows are written into the text area when a category has no URL
      // patterns.
      messages.setDefault( ITEM_PREDEFINED_SECTION,
                           "No URLs have been defined for this category." );
      messages.setKey( ITEM_PREDEFINED_SECTION,
                           "advancedsettings.categorysetup.editurls.nocustom.data" );
      messages.setDefault( ITEM_CUSTOM_SECTION,
                           "No supplemental URLs have been entered yet. Enter new URLs here." );
      messages.setKey( ITEM_CUSTOM_SECTION,
                           "advancedsettings.categorysetup.editurls.nostandard.data" );

      messages.fillFromProperties();
      } // initMessages

    /**
     * Controls are also constructed here.
     */
    private void initPages()
      {
      // Every control that buildDefault uses is created here, once per instance.
      page = new wfwPage();
      body = new wfwBody();
      form = new wfwForm();
      section = new wfwSection();
      textArea = new wfwTextArea();
      elementBase = new SubmitButton();
      hidden = new wfwHidden();
      pulldown = new wfwPulldown();
      } // initPages

    private void populateForm()
      {
      final String methodName = "getData";

      // find the requested category index
      final String localKey = StringUtil.replaceCgiSpecialCharacters( context.threadData.getRequest().getQuery() );
      // The query is the bare index, e.g. display/index.html?7 gives 7; the first custom category
      // index is the fallback when it cannot be parsed.
      final int localCategory = DateFormatter2.parseInt( listhackInterface.getInstance().getFirstCustomIndex(), localKey );

      // prepare the hidden update script
      final String baseUrl =
          "/" + WebApplication.sessionCache.advancedSettingsDir + "/" +
              WebApplication.sessionCache.categorySetupDir + "/" +
              WebApplication.sessionCache.editUrlsDir + "/";
      // Hidden frame URL without the index; the script appends the selected value.
      final String hiddenUrl = WebMenuBuilder.toLinkPath( baseUrl + "hidden/index.html?" );

      scriptBuffer = new StringBuffer();

      scriptBuffer.append( "\n<script language=\"Javascript1.2\">\n" );
      scriptBuffer.append( "function updateHiddenUrlLocation()\n" );
      scriptBuffer.append( "{\n" );
      // Reads the selected value from the pulldown, whose field name is the category index key,
      // and replaces the hidden frame's location, e.g. choosing index 12 loads
      // hidden/index.html?12.
      scriptBuffer.append( "\tvar catIndex = document.forms[0]." ).append( context.cgiParser.getCategoryIndexKey() ).append( ".value;\n" );
      scriptBuffer.append( "\tparent.hidden.location.replace(\"" ).append( hiddenUrl ).append( "\" + catIndex );\n" );
      scriptBuffer.append( "}\n" );
      scriptBuffer.append( "</script>\n" );

      // The pulldown's change handler calls the script above.
      pulldown.set( context.cgiParser.getCategoryIndexKey(), "form1", "updateHiddenUrlLocation();" );

      // build an tree set of categories organized by name
      final Set categorySet = listhackInterface.getInstance().getCategorySet();
      // Copying into a TreeSet orders the categories by Category's natural ordering.
      final Set custom = new TreeSet();

      custom.addAll( categorySet );

      // category lists whose categories may be edited
      Set find = new HashSet();
      find.add( "Standard Wavecrest URL List" );
      find.add( "Asia Wavecrest URL List" );
      find.add( "Custom Categories" );
      find.add( "Standard Wavecrest URL List" );

      final Iterator i = custom.iterator();
      while ( i.hasNext() )
        {
        final Category c = ( Category ) i.next();
        // A category is listed only if it is auditable and its path is one of the names in find;
        // the option value is its index as text.
        if( c.isAuditable2() )
          {
          if( find.contains( listhackInterface.getInstance().getCategoryPath( c ) ) )
            {
            pulldown.add( "" + listhackInterface.getInstance().getIndex( c ), c.getName() );
            }
          }
        }

      // select the requested category
      pulldown.defaultSelectionSet( listhackInterface.getInstance().getCategoryName( localCategory ));

      // create the category pulldown html
      categoryHtml = pulldown.build();

      // create the display area
      if( listhackInterface.getInstance().isSecondaryCategory( localCategory ) )
        {
        // Secondary categories use the supplemental URLs label as field name and caption; all
        // others use the custom URLs label.
        textArea.set( context.cgiParser.getSupplementalUrlsLabel(), "form1", 8, 60 );
        typeLabel = context.cgiParser.getSupplementalUrlsLabel();
        }   // if
      else
        {
        textArea.set( context.cgiParser.getCustomUrlsLabel(),
          "form1", 8, 60 );
        typeLabel = context.cgiParser.getCustomUrlsLabel();
        }   // else

      // fill the area
      List localUrlList = new ArrayList();
      // Patterns are copied into a new list so they can be sorted in String order without changing
      // the collection returned by the list interface.
      localUrlList.addAll( listhackInterface.getInstance().getCategoryUrlPatterns( localCategory ));
      if( localUrlList.size() > 0 )
        {
        Collections.sort( localUrlList );
        for( Iterator j = localUrlList.iterator(); j.hasNext(); )
          {
          final String localUrl = (String)j.next();
          textArea.add( localUrl );
          }
        } // if
      else
        {
        // An empty list gets a placeholder instead, chosen by whether the category is primary.
        if( listhackInterface.getInstance().isPrimaryCategory( localCategory ))
          {
          textArea.add( messages.getDefault( ITEM_PREDEFINED_SECTION ) );
          } // if
        else
          {
          textArea.add( messages.getDefault( ITEM_CUSTOM_SECTION ) );
          } // else
        } // else

      // html for the text area
      urlListHtml = "<div id=\"SUPPLEMENTAL_URLS\">" + textArea.build() + "</div>";
      } // populateForm

    /**
     * Select which control set to build.
     *
     * @return The page html or an error redirect.
     */
    @Override
    public String getContent()
      {
      final String methodName = "build";

      String result = "";

      // Same redirect order as the frame page: low memory, configuration update, then a changed,
      // enabled or suspended list.
      if ( OutOfMemoryNotifier.isBusy() )
        {
        final browserErrorRedirect redirect = new browserErrorRedirect( context );
        redirect.redirectToMemoryPage();
        result = redirect.getContent();
        } // if
      else if ( DataSourceRegistry.getInstance().getDefaultConfig().isUpdating() )
        {
        final browserErrorRedirect redirect = new browserErrorRedirect( context );
        redirect.redirectToSystemStatus();
        result = redirect.getContent();
        } // if
      else if ( listhackInterface.getInstance().hasListData() )
        {
        if( listhackInterface.getInstance().isListChanged() )
          {
          final browserErrorRedirect redirect = new browserErrorRedirect( context );
          redirect.redirectToSystemStatus();
          result = redirect.getContent();
          }
        else if( listhackInterface.getInstance().isListEnabled() )
          {
          final browserErrorRedirect redirect = new browserErrorRedirect( context );
          redirect.redirectToDownloadSettings();
          result = redirect.getContent();
          }
        else if ( listhackInterface.getInstance().isListSuspended() )
          {
          final browserErrorRedirect redirect = new browserErrorRedirect( context );
          redirect.redirectToUrlList();
          result = redirect.getContent();
          }
        else
          {
          result = buildDefault();
          }
        } // if
      else
        {
        result = buildDefault();
        } // else

      return ( result );
      } // getContent

    /**
     * Assemble the default screen html response.
     *
     * @return The current page in html form to return to the client.
     */
    public String buildDefault()
      {
      final String methodName = "buildDefault";

      // Fills the pulldown, text area and script fields before they are added below.
      populateForm();

      page.set( context.getPageHead(), context.getPageStyle() );

      page.builtBySet( getClass(), "browserEditUrlsDisplay", methodName );

      body.set
          (
          messages.getValue( ITEM_TITLE ),
          "title1",
          WebMenuBuilder.toLinkPath( WebApplication.sessionCache.advancedSettingsDir ),
          body.bgImage,
          WebApplication.sessionCache.buildMenu( context.threadData.getSession().getUser().accountTypeGet() )
          );


      // The hidden frame script goes into the body ahead of the form whose pulldown calls it.
      body.add( scriptBuffer );

      addMasterScript();

      form.set
          (
          "Form1",
          WebMenuBuilder.toLinkPath
              (
              "/" + WebApplication.sessionCache.advancedSettingsDir + "/" +
                  WebApplication.sessionCache.categorySetupDir + "/" +
                  WebApplication.sessionCache.editUrlsDir + "/" +
                  "index.html"
              ),
          "POST",
          "",
          "NONE"
          );
      // Three hidden fields carry the advanced settings, category setup and edit URLs directory
      // names, giving the posted form the path of this screen.
      hidden.set( context.cgiParser.getRowName( context.cgiParser.ROW_L1 ), WebApplication.sessionCache.advancedSettingsDir );
      form.add( hidden.build() );
      hidden.set( context.cgiParser.getRowName( context.cgiParser.ROW_L2 ), WebApplication.sessionCache.categorySetupDir );
      form.add( hidden.build() );
      hidden.set( context.cgiParser.getRowName( context.cgiParser.ROW_L3 ), WebApplication.sessionCache.editUrlsDir );
      form.add( hidden.build() );

      section.set( messages.getValue( seedValue ) );
      section.add
          (
          messages.getValue( ITEM_AVAILABLE_POLICIES ),
          categoryHtml
          );
      // The text area sits in a div beside the label div, captioned with the typeLabel chosen in
      // populateForm.
      section.add( "TOP", "<div id=\"TYPE_LABEL\">" + typeLabel + "</div>",
                  "TOP", urlListHtml );
      form.add( section.build() );

      // The submit targets the parent frame, so the posted result replaces the whole frame set
      // rather than only this display frame.
      elementBase.configure( true, "javascript:document.forms[0].target='_parent';" );
      form.add( elementBase.build( context.getLanguage() ) );

      body.add( form.build() );

      page.add( body.build( context ) );

      return ( page.build() );
      } // buildDefault

    /**
     * Only admin users may use this page.
     *
     * @return <code>true</code> if the current user is an admin.
     */
    @Override
    public boolean isEnabled()
      {
      boolean result = false;

      // Only an admin user enables the page; every other account gets false.
      if ( context.threadData.getSession().getUser().isAdmin() ) result = true;

      return ( result );
      } // isEnabled

    /**
     * Return whether the page requires Secondaries.
     *
     * @return <code>true</code> if the page requires Secondaries.
     * otherwise <code>false</code>.
     */
    @Override
    public boolean isVisible()
      {
      // Visibility follows whether the array singleton reports secondaries.
      return ( array.getInstance().hasSecondaries() );
      } // requiresSecondaries
    } // class browserEditUrlsDisplay
