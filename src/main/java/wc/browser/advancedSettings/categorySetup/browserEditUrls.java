/*
 * Applies a submitted edit-URLs form to one category list, then builds the frame page that holds
 * the display and hidden pages of that screen. initialize reads the category index from the
 * request and, once the received and expected counts match, replaces the category's URL entries
 * with the pruned submitted lines, writes the category file and may send a change notice.
 * getContent either redirects when memory, configuration or list state rules out editing, or calls
 * buildFrame. buildFrame uses the categoryIndex stored by initialize, so initialize must run
 * first. The message table is static and shared by every instance.
 */
package wc.browser.advancedSettings.categorySetup;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import unnamed.BrowserCgiData;
import unnamed.BrowserPage;
import unnamed.DataSourceRegistry;
import unnamed.DivUpdateBody;
import unnamed.DateFormatter2;
import unnamed.OutOfMemoryNotifier;
import unnamed.PropertyTable;
import unnamed.StringUtil;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.browser.common.browserErrorRedirect;
import wc.utils.array.array;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwPage;

public class browserEditUrls
  extends BrowserPage
  {
  private static final String logTag = "browserEditUrls";

  // text sets
  private static final int titleIndex = 0;
  private static final int sectionIndex = 1;
  private static final int selectLabelIndex = 2;
  private static final int standardLabelIndex = 3;
  private static final int customLabelIndex = 4;
  private static final int noCustomIndex = 5;
  private static final int noStandardIndex = 6;
  /**
   * Number of message rows, one past the last index above; it is passed to applyPosition as the
   * item count.
   */
  private static final int itemCount = 7;

  /**
   * Category chosen by the request; it stays -1 until initialize parses a value, and buildFrame
   * reads it afterwards.
   */
  private int categoryIndex = -1;

  public static PropertyTable messages = null;

  public browserEditUrls()
    {
    // null constructor for instantiation by name
    } // constructor

  /**
   * The constructor does the initial page and data setup or this page.
   *
   * @param webApplication the current session data
   */
  public browserEditUrls( final WebApplication webApplication )
    {
    context = webApplication;

    // The table is built on the first construction only; later instances reuse the already filled
    // static table.
    if ( messages == null )
      {
      messages = new PropertyTable();

      // Called before initMessages, which sizes the table with endPosition.
      applyPosition( messages, itemCount, titleIndex );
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
    // TITLE
    messages.setDefault( titleIndex, "Advanced Settings - Category Setup - Edit URLs" );
    messages.setKey( titleIndex,
                     "advancedsettings.categorysetup.editurls.title" );
    // SECTION TITLE
    messages.setDefault( sectionIndex, "Edit URLs" );
    messages.setKey( sectionIndex,
                     "advancedsettings.categorysetup.editurls.section.title" );
    // CATEGORY SELECT
    messages.setDefault( selectLabelIndex, "Select Category:" );
    messages.setKey( selectLabelIndex,
                     "advancedsettings.categorysetup.editurls.select.label" );
    // SUPPLEMENTAL URL LIST
    messages.setDefault( standardLabelIndex, "Supplemental URLs:" );
    messages.setKey( standardLabelIndex,
                     "advancedsettings.categorysetup.editurls.urllist.standard.label" );
    messages.setDefault( customLabelIndex, "Custom URLs:" );
    messages.setKey( customLabelIndex,
                     "advancedsettings.categorysetup.editurls.urllist.custom.label" );
    // The two placeholder texts below are compared against the submitted data in initialize, to
    // tell an untouched prompt from real URLs.
    messages.setDefault( noCustomIndex,
                         "No URLs have been defined for this category." );
    messages.setKey( noCustomIndex,
                         "advancedsettings.categorysetup.editurls.nocustom.data" );
    messages.setDefault( noStandardIndex,
                         "No supplemental URLs have been entered yet. Enter new URLs here." );
    messages.setKey( noStandardIndex,
                         "advancedsettings.categorysetup.editurls.nostandard.data" );

    messages.fillFromProperties();
    } // initMessages

  /**
   * Controls are also constructed here.
   */
  private void initPages()
    {
    page = new wfwPage();
    header = new DivUpdateBody();
    } // initPages

  @Override
  public void initialize()
    throws Exception
    {
    // The index is parsed with -1 as the fallback value when the request gives no usable number.
    categoryIndex = DateFormatter2.parseInt(-1, context.cgiParser.getCategoryIndexValue() );

    // only process the data once the received count matches the expected count
    if ( context.cgiParser.getReceivedCount().equals( context.cgiParser.getExpectedCount() ) )
      {
      try
        {
        // Only a known category is changed; any other index is logged in the else branch and
        // nothing is written.
        if( listhackInterface.getInstance().hasCategory( categoryIndex ) )
          {
          // an index was provided, which is the primary way this page is called
          String data = context.cgiParser.getSupplementalUrlsValue();
          // Primary categories submit their list in the custom URLs field and other categories in
          // the supplemental URLs field, so the field read depends on the category kind.
          if( listhackInterface.getInstance().isPrimaryCategory( categoryIndex ) )
            {
            data = context.cgiParser.getCustomUrlsValue();
            }
          // Data that begins with either placeholder text is the prompt the display page can show
          // for an empty list, so it is logged and the category is left as it was.
          if( data.startsWith( messages.getValue( noStandardIndex ) ) )
            {
            if ( logging.getInstance().perrReady() )
              {
              logging.getInstance().perr( logTag, "putData", "ERROR:no urls supplied for the standard category." );
              }
            }
          else if( data.startsWith( messages.getValue( noCustomIndex ) ) )
            {
            if ( logging.getInstance().perrReady() )
              {
              logging.getInstance().perr( logTag, "putData", "ERROR:no urls supplied for the custom category." );
              }
            }
          else
            {
            BrowserCgiData cgi = context.cgiParser;
             // The literal EMPTY clears the category and writes the file; unlike the branch below,
             // it sends no change notice.
             if( data.equals( "EMPTY" ) )
               {
               listhackInterface.getInstance().clearCategory( categoryIndex );
               final boolean complete = listhackInterface.getInstance().writeCategoryFile( categoryIndex );
               if ( !complete )
                 {
                 if ( logging.getInstance().perrReady() )
                   {
                   logging.getInstance().perr( logTag, "putData", "ERROR:URLs for category(" + categoryIndex + ") was not applied properly." );
                   }
                 } // !complete
               } // data.equals( "EMPTY" )
            else
              {
              // The category is cleared before any parsing, so the submitted lines replace the
              // stored list rather than adding to it.
              listhackInterface.getInstance().clearCategory( categoryIndex );
              // remove bad and duplicate entries
              final Vector localContent = StringUtil.getTokenVector( data, "\r\n" );
              final HashSet pruningSet = new HashSet();
              if( localContent != null )
                {
                // iterate through list
                final Iterator pruning = localContent.iterator();
                while( pruning.hasNext() )
                  {
                  // Pruning compares a normalized key per line: the line is trimmed, then mapped
                  // by the rules below before the duplicate check.
                  final String entry = ( (String)pruning.next() ).trim();
                  String filter = entry;
                  // "*" entry
                  if( filter.equals( "*" ) )
                    {
                    if ( logging.getInstance().pminReady() )
                      {
                      logging.getInstance().pmin
                          ( logTag, "putData", "Removing BAD entry (" + filter + ")" );
                      }
                    pruning.remove();
                    continue;
                    }
                  // normal mapping
                  else if( !filter.contains( "*" ) )
                    {
                    // A line without any * is reduced with StringUtil.getHostName, so two lines
                    // that map to the same host count as duplicates.
                    filter = StringUtil.getHostName( filter );
                    } // else if
                  // one* mapping
                  else if( filter.endsWith( "*" ) )
                    {
                    // A trailing * is kept while the rest is reduced, e.g. news* becomes
                    // getHostName("news") followed by *.
                    final String local = StringUtil.getHostName( filter.substring( 0, filter.length() - 1 ) );
                    filter = local + "*";
                    } // else
                  // entries with an inner "*" are kept as entered
                  // mapping complete
                  if ( pruningSet.contains( filter ) )
                    {
                    if ( logging.getInstance().pminReady() )
                      {
                      logging.getInstance().pmin
                          ( logTag, "putData", "Removing duplicate entry (" + entry + "), resolves to (" + filter + ")" );
                      }
                    pruning.remove();
                    }
                  else
                    {
                    pruningSet.add( filter );
                    } // else if
                  } // while
                // pruning completed

                for ( int i = 0; i < localContent.size(); i++ )
                  {
                  // The surviving elements are the original untrimmed lines, not the keys that
                  // were used for pruning.
                  String entry = ( String ) localContent.elementAt( i );
                  if( data.startsWith( messages.getValue( noStandardIndex ) ) )
                    {
                    if ( logging.getInstance().perrReady() )
                      {
                      logging.getInstance().perr( logTag, "putData", "ERROR:invalid url for standard category." );
                      }
                    }
                  else if( data.startsWith( messages.getValue( noCustomIndex ) ) )
                    {
                    if ( logging.getInstance().perrReady() )
                      {
                      logging.getInstance().perr( logTag, "putData", "ERROR:invalid url for custom category." );
                      }
                    }
                  else
                    {
                    // check if it's just a top level domain, and it should include everything within that domain
                    if( entry.endsWith( "*" ) & !( entry.startsWith( "http://" ) || entry.startsWith( "*" ) ))
                      {
                      entry = "http://" + entry;
                      }
                    // Each entry is added on its own; a rejected entry is logged and the loop goes
                    // on with the rest.
                    final boolean good = listhackInterface.getInstance().setCategoryEntries( categoryIndex, entry );
                    if ( !good )
                      {
                     if ( logging.getInstance().perrReady() )
                        {
                        logging.getInstance().perr( logTag, "putData", "ERROR:The (" + entry + ") was not updated in catIndex(" + categoryIndex + ")." );
                        }
                      } // !good
                    } // if
                  }   // for loop to add new entries
                } // if

              // The file is written once, after all entries are set; a failed write is only
              // logged.
              final boolean complete = listhackInterface.getInstance().writeCategoryFile( categoryIndex );
              if ( !complete )
                {
                if ( logging.getInstance().perrReady() )
                  {
                  logging.getInstance().perr( logTag, "putData", "ERROR:URLs for category(" + categoryIndex + ") was not applied properly." );
                  }
                }   // if

              // The change notice tagged list is sent whenever notification is enabled, even after
              // a failed write.
              if ( context.config.isChangeNotifyEnabled() )
                {
                context.config.changeNotifier.send("list");
                } // if
              } // else

            } // else - submit button click processing
          } // if hasCategory
        else
          {
          if ( logging.getInstance().perrReady() )
            {
            logging.getInstance().perr( logTag, "putData", "ERROR:URLs for category not applied. Invalid catIndex(" + categoryIndex + ")." );
            }
          } // else
        } // try
      catch ( Exception e )
        {
        // Any exception is logged with its stack trace and rethrown, so the caller still sees the
        // failure; clearCategory may already have run by then.
        if ( logging.getInstance().perrReady() )
          {
          logging.getInstance().perr( logTag, "putData", "ERROR:URLs for category(XX) was not applied properly." );
          }

        if ( logging.getInstance().perrReady() )
          {
          logging.getInstance().perrStackTrace( logTag, "putData", e );
          } // if

        throw e;
        } // catch
      } // if counts match
    } // initialize

  /**
   * Select which page to build.
   *
   * @return The frame page html or an error redirect.
   */
  @Override
  public String getContent()
    {
    String result = "";

    // The checks run in a fixed order: low memory first, then a configuration update, then the
    // list states; the first that holds picks the redirect.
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
      // With list data present, a changed list goes to system status, an enabled list to download
      // settings and a suspended list to the URL list page; only otherwise is the frame built.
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
        // Relative path of the edit URLs screen, made from the three session cache directory
        // names; buildFrame appends display/ and hidden/ to it.
        final String baseUrl =
            WebApplication.sessionCache.advancedSettingsDir + "/" +
            WebApplication.sessionCache.categorySetupDir + "/" +
            WebApplication.sessionCache.editUrlsDir + "/";
        result = buildFrame( baseUrl );
        } // if -- the list is usable
      } // if
    else
      {
      // Without list data the frame is built the same way as for a usable list.
      final String baseUrl =
          WebApplication.sessionCache.advancedSettingsDir + "/" +
          WebApplication.sessionCache.categorySetupDir + "/" +
          WebApplication.sessionCache.editUrlsDir + "/";
      result = buildFrame( baseUrl );
      } // else

    return result;
    } // getContent

  /**
   * Build the frame page holding the display and hidden pages.
   *
   * @param baseUrl The base path of the edit URLs pages.
   * @return The frame page in html form.
   */
  public String buildFrame( final String baseUrl )
    {
    Object[] initialData = null;

    String scriptText;

    page.set( context.getPageHead(), context.getPageStyle() );

    page.builtBySet( getClass(), "browserEditUrls", "buildFrame" );

    // A known categoryIndex goes into both child URLs; otherwise, e.g. -1 on a first visit, the
    // first custom category index is used, so the child pages receive an index either way.
    if ( listhackInterface.getInstance().hasCategory( categoryIndex ) )
      {
      // Five slots for setPageInfo: the second and third carry the display and hidden frame URLs,
      // and the others are blank.
      initialData = new Object[]{

      "",
      WebMenuBuilder.toLinkPath( baseUrl + "display/index.html?" + categoryIndex ),
      WebMenuBuilder.toLinkPath( baseUrl + "hidden/index.html?" + categoryIndex ),
      "",
      "",
      };  // initialData
      }   // if
    else
      {
      initialData = new Object[]{

      "",
          WebMenuBuilder.toLinkPath( baseUrl + "display/index.html?" + listhackInterface.getInstance().getFirstCustomIndex()),
          WebMenuBuilder.toLinkPath( baseUrl + "hidden/index.html?" + listhackInterface.getInstance().getFirstCustomIndex()),
          "",
          "",
      };  // initialData
      }   // else

    // build the frame
    header.setPageInfo
        (
        "Supplemental URLs Search",
        "title1",
        wfwBody.bgImage,
        initialData
        );

    header.helpSectionSet( WebApplication.sessionCache.advancedSettingsDir );

    // The master script is added to the header before the header is built into the page.
    addMasterScriptToHeader();

    page.add( header.build() );

    scriptText = page.build();

    return( scriptText );
    } // buildFrame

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
  } // class browserEditUrls
