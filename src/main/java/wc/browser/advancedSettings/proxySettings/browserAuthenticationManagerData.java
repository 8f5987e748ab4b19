/*
 * Serves the data behind the Authentication Manager page and applies the edits it sends. getData
 * parses the query for type and source; initialize reads source and edit lists from CGI
 * parameters. When source names an array member other than the local one, both methods forward the
 * request to that member through a one-member ArrayDataRequest. The member's reply, or a JSON msg
 * naming it, becomes the result. Otherwise getData builds JSON with a timer and HTML tables of
 * configured and concerned bypass entries. In the same case initialize applies upgrades, toggles,
 * deletes, an edit and a clear to the local bypass list, then saves it to disk. Results are handed
 * over in the shared responseData field, which getBinaryContent returns as bytes.
 */
package wc.browser.advancedSettings.proxySettings;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ArrayDataRequest;
import unnamed.BrowserPage;
import unnamed.DateFormatter2;
import unnamed.DateUtil;
import unnamed.HttpMessage;
import unnamed.ProxyBypassEntry;
import unnamed.RequestEncoder;
import unnamed.StringUtil;
import unnamed.WebApplication;
import unnamed.XmlUtil;

import wc.proxy.proxyBypassAuthentication;
import wc.utils.array.array;
import wc.utils.array.arrayData;
import wc.utils.logging.logging;

public class browserAuthenticationManagerData extends BrowserPage
{
   private static final String LOG_TAG = "browserAuthenticationManagerData" ;

   /**
    * Reply body for the current request, set to "" by the webApp constructor and replaced by
    * getData or initialize.
    */
   private String responseData ;

   // CONSTRUCTION

   // FACTORY
   /**
    * Constructs a default page
    */
   public browserAuthenticationManagerData()
   {
      // empty NOTE: FACTORY only
   }

   /**
    * Constructs a page
    * @param webApp - web application context
    */
   public browserAuthenticationManagerData( WebApplication   webApp )
   {
      super.context = webApp ;
      responseData = "" ;
   }

   // LIFECYCLE
   public void getData()
   {

      String type = null ;
      String source = null;
      // With no query string, type and source stay null, which gives both tables built from local
      // data.
      if ( super.context.threadData.getRequest().getQuery() != null )
      {
         String query = StringUtil.replaceCgiSpecialCharacters( super.context.threadData.getRequest().getQuery() ) ;
         // Each pair is split at its first '=', so "type=concerned&source=node2" gives type
         // "concerned" and source "node2". Names match in any case, and a later duplicate
         // overwrites an earlier one.
         String[] queryParms = query.split( "&" ) ;

         if(logging.getInstance().pdebugReady())
            logging.getInstance().pdebug(LOG_TAG,"getData","Query("+query+")" ) ;

         String[] parmPair ;
         for ( int i = 0 ; i < queryParms.length ; i ++ )
         {
            if ( queryParms[i] != null )
            {
               // The limit of 2 keeps a value that itself contains '=' whole, e.g. "source=a=b"
               // gives source "a=b".
               parmPair = queryParms[i].split( "=", 2 ) ;
               if ( parmPair[0] != null )
               {
                  if ( parmPair[0].equalsIgnoreCase( "type" ) )
                  {
                     type = parmPair[1] ;
                  }
                  else if(parmPair[0].equalsIgnoreCase("source"))
                  {
                     source = parmPair[1];
                  }
               }
            }
         }
      }
      // The local array is fetched so a source naming this node is served locally instead of being
      // forwarded to itself.
      arrayData localData  = array.getInstance().localGet();
      arrayData sourceData = null;

      if(source != null)
      {
         sourceData = array.getInstance().arrayDataGet(source);
      }

      // A null source, an unknown member name, or one that compares equal to the local array all
      // fall through to the local branch.
      if ( sourceData != null &&
           sourceData.compareTo(localData) != 0 )
      {  // Perform an individual array request
         if(logging.getInstance().pdebugReady())
            logging.getInstance().pdebug(LOG_TAG,"getData","ARRAY("+sourceData.toString()+")" ) ;

         Set<arrayData> members = new HashSet<arrayData>() ;
         members.add(sourceData) ;

         // The raw request query, not the character-replaced copy used above, is encoded for the
         // member.
         ArrayDataRequest request =
            new ArrayDataRequest(members,
                                 RequestEncoder.proxySettingsRequest( super.context.threadData.getRequest().getQuery() )) ;
         request.enableResponseLog() ;
         request.run() ;

         try
         {
            JSONObject root = new JSONObject() ;
            // Takes the first response recorded for that member; a missing or wrongly typed entry
            // throws and is caught below.
            HttpMessage response =
               (HttpMessage) ((List) request.getResponses().get(sourceData)).get(0);

            if(logging.getInstance().pdebugReady())
               logging.getInstance().pdebug(LOG_TAG,"getData","Response("+response.describe()+")" ) ;

            // isPathMissing and a file path of "404" each become a JSON msg naming the member; any
            // other reply is passed through unchanged.
            if(response.isPathMissing())
            {
               root.put("msg","Unable to communicate with "+sourceData.uniqueNameGet()) ;
               responseData = root.toString();
            }
            else if(response.getFilePath().equals("404"))
            {
               root.put("msg","Invalid communication with "+sourceData.uniqueNameGet()+". Please check array status.");
               responseData = root.toString() ;
            }
            else
            {
               responseData = response.getContentString();
            }
         }
         catch(Exception ex)
         {
            // Any failure reading the member's reply becomes a msg reply that names the member and
            // includes the exception text.
            responseData = "{ 'msg' : 'ERROR: building data from "+sourceData.uniqueNameGet()+". "+ex.toString()+"' }";
         }
      }
      else if ( true )
      {
         try
         {
            JSONObject root = new JSONObject() ;

            // The timer key always goes into the reply, whatever type asks for, and holds the next
            // run time of the bypass job formatted with AM/PM.
            root.put( "timer", DateUtil.formatLongWithAmPm( proxyBypassAuthentication.getInstance().nextRunGet() ) ) ;


            // Set when the loop emits a row; if it stays false the table is replaced by a plain
            // message.
            boolean output = false ;
            // Type null or "configured" builds this table; any other type value, e.g. "foo",
            // builds neither table and the reply holds only the timer.
            if ( type == null || type.equalsIgnoreCase( "configured" ) )
            {
               StringBuffer html = new StringBuffer() ;
               html.append( "<table>" ) ;
               html.append( "<tr>" ) ;
               html.append( "<th>&nbsp;</th>" ) ;
               html.append( "<th>URL or Domain</th>" ) ;
               html.append( "<th>User-Agent</th>" ) ;
               html.append( "<th>Count</th>" ) ;
               html.append( "<th>Last Time</th>" ) ;
               html.append( "<th>Reason</th>" ) ;
               html.append( "<th>Disable</th>" ) ;
               html.append( "</tr>" ) ;
               for ( Iterator<ProxyBypassEntry> it = proxyBypassAuthentication.getInstance().getSortedConfiguredEntries().iterator(); it.hasNext() ; )
               {
                  output = true ;

                  ProxyBypassEntry entry = it.next() ;
                  html.append( "<tr>" ) ;
                  html.append( "<td>" ) ;
                  html.append( "<div>" ) ;
                  // Only deletable entries get the delete image, which calls removeEntry with the
                  // entry id.
                  if ( entry.isDeletable() )
                  {
                     html.append( "<img src=\"/images/delete.jpg\"" )
                     .append( " class=\"disableimg\"" )
                     .append( " onclick=\"removeEntry(" )
                     .append( entry.getId() )
                     .append( ");\"" )
                     .append( " />" ) ;
                  }

                  html.append( "</div>" ) ;
                  html.append( "</td>" ) ;

                  // Deletable entries get editable cells with ids "url"+id and "useragent"+id;
                  // their onclick calls edit with column 0 for the URL and 1 for the user agent.
                  // Other entries keep the same ids but have no onclick.
                  if ( entry.isDeletable() )
                  {
                     html.append( "<td class=\"editable\">" )
                     .append( "<div" )
                     .append( " id=\"" )
                     .append( "url" )
                     .append( entry.getId() )
                     .append( "\"" )
                     .append( " onclick=\"edit(" )
                     .append( entry.getId() )
                     .append( ",0" )
                     .append( ");\"" )
                     .append( ">" )
                     ;
                     // String.valueOf turns a null pattern into the text "null" before escaping,
                     // so the cell is never empty by null.
                     html.append( XmlUtil.escape( String.valueOf( entry.getUrlPattern() ) ) ) ;

                     html.append( "</div>" )
                     .append( "</td>" ) ;

                     html.append( "<td class=\"editable\">" )
                     .append( "<div" )
                     .append( " id=\"" )
                     .append( "useragent" )
                     .append( entry.getId() )
                     .append( "\"" )
                     .append( " onclick=\"edit(" )
                     .append( entry.getId() )
                     .append( ",1" )
                     .append( ")\"" )
                     .append( ">" )
                     ;
                     html.append( XmlUtil.escape( String.valueOf( entry.getUserAgentPattern() ) ) ) ;

                     html.append( "</div>" )
                     .append( "</td>" ) ;
                  }
                  else
                  {
                     html.append( "<td class=\"noteditable\">" )
                     .append( "<div" )
                     .append( " id=\"" )
                     .append( "url" )
                     .append( entry.getId() )
                     .append( "\"" )
                     .append( ">" )
                     ;
                     html.append( XmlUtil.escape( String.valueOf( entry.getUrlPattern() ) ) ) ;

                     html.append( "</div>" )
                     .append( "</td>" ) ;

                     html.append( "<td class=\"noteditable\">" )
                     .append( "<div" )
                     .append( " id=\"" )
                     .append( "useragent" )
                     .append( entry.getId() )
                     .append( "\"" )
                     .append( ">" )
                     ;
                     html.append( XmlUtil.escape( String.valueOf( entry.getUserAgentPattern() ) ) ) ;

                     html.append( "</div>" )
                     .append( "</td>" ) ;
                  }

                  html.append( "<td>" )
                  .append( "<div>" )
                  .append( entry.getCount() )
                  .append( "</div>"  )
                  .append( "</td>" ) ;

                  html.append( "<td" )
                     .append( " class=\"text\"")
                     .append( ">" )
                     .append( "<div>" )
                     .append( entry.getLastTime() > 0 ? DateUtil.formatShortDateTime( entry.getLastTime() ) : "-" )
                     .append( "</div>" )
                     .append( "</td>" ) ;

                     html.append( "<td" )
                        .append( " class=\"text\"")
                        .append( ">" )
                        .append( "<div>" )
                        .append( entry.getReasonName() )
                        .append( "</div>" )
                        .append( "</td>" ) ;

                  // The Disable box is checked for disabled entries; clicking it calls
                  // toggleConfiguredEntry with the box, whose value is the entry id.
                  html.append( "<td>" )
                  .append( "<div>" )
                  .append( "<input" )
                  .append( " type=\"checkbox\"" )
                  .append( " onclick=\"toggleConfiguredEntry( this )\"" )
                  .append( " value=\"" )
                  .append( entry.getId() )
                  .append( "\"" )
                  .append( " name=\"entries\"" )
                  .append( " " )
                  .append( entry.isDisabled() ? "checked=\"true\" " : "" )
                  .append( "/>" )
                  .append( "</div>" )
                  .append( "</td>" ) ;
                  html.append( "</tr>" ) ;
               }
               html.append( "</table>" ) ;

               // An empty list replaces the header-only table with a message, but the add-entry
               // link is appended in either case.
               if ( ! output )
               {
                  html = new StringBuffer() ;
                  html.append( "Nothing is currently bypassing authentication." ) ;
               }
               html.append( "<br><a onclick=\"addnewbypass();\">Add new bypass entry</a>" ) ;
               root.put( "configured", html.toString() ) ;
            }

            // Same type rule as above: null or "concerned" builds this table.
            if ( type == null || type.equalsIgnoreCase( "concerned" ) )
            {
               // Reset because the configured loop above may have set it.
               output = false ;
               StringBuffer html = new StringBuffer() ;

               html.append( "<table>" ) ;
               html.append( "<tr>" ) ;
               html.append( "<th></th>" ) ;
               html.append( "<th>URL or Domain</th>" ) ;
               html.append( "<th>User-Agent</th>" ) ;
               html.append( "<th>Count</th>" ) ;
               html.append( "<th>Last Time</th>" ) ;
               html.append( "<th>Reason</th>" ) ;
               html.append( "<th>Bypass</th>" ) ;
               html.append( "</tr>" ) ;
               for ( Iterator<ProxyBypassEntry> it = proxyBypassAuthentication.getInstance().getSortedConcernedEntries().iterator(); it.hasNext() ; )
               {
                  output = true ;

                  ProxyBypassEntry entry = it.next() ;

                  html.append( "<tr>" ) ;
                  html.append( "<td>" ) ;
                  html.append( "<div>" ) ;
                  html.append( "&nbsp;") ;
                  html.append( "</div>" ) ;
                  html.append( "</td>" ) ;

                  // The escaped URL pattern is written twice, once in a div and once in a span.
                  html.append( "<td" )
                     .append( " class=\"noteditable\"")
                     .append( ">" )
                     .append( "<div>" )
                     .append( XmlUtil.escape( String.valueOf( entry.getUrlPattern() ) ) )
                     .append( "</div>" )
                     .append("<span>")
                     .append( XmlUtil.escape( String.valueOf( entry.getUrlPattern() ) ) )
                     .append( "</span>" )
                     .append( "</td>" ) ;

                  html.append( "<td" )
                     .append( " class=\"noteditable\"")
                     .append( ">" )
                     .append( "<div>" )
                     .append( XmlUtil.escape( String.valueOf( entry.getUserAgentPattern() ) ) )
                     .append( "</div>" )
                     .append("<span>")
                     .append( XmlUtil.escape( String.valueOf( entry.getUserAgentPattern() ) ) )
                     .append( "</span>" )
                     .append( "</td>" ) ;

                  html.append( "<td>" )
                     .append( "<div>" )
                     .append( entry.getCount() )
                     .append( "</div>"  )
                     .append( "</td>" ) ;

                  html.append( "<td" )
                     .append( " class=\"text\"")
                     .append( ">" )
                     .append( "<div>" )
                     .append( entry.getLastTime() > 0 ? DateUtil.formatShortDateTime( entry.getLastTime() ) : "-" )
                     .append( "</div>" )
                     .append( "</td>" ) ;

                  html.append( "<td" )
                        .append( " class=\"text\"")
                        .append( ">" )
                        .append( "<div>" )
                        .append( entry.getReasonName() )
                        .append( "</div>" )
                        .append( "</td>" ) ;

                  // Checking the Bypass box calls upgradeConcernedEntry with the box, whose value
                  // is the entry id.
                  html.append( "<td>" )
                     .append( "<div>" )
                     .append( "<input" )
                     .append( " type=\"checkbox\"" )
                     .append( " onclick=\"upgradeConcernedEntry( this );\"" )
                     .append( " value=\"" )
                     .append( entry.getId() )
                     .append( "\"" )
                     .append( " name=\"entries\"" )
                     .append( " " )
                     .append( entry.isDisabled() ? "checked=\"true\" " : "" )
                     .append( "/>" )
                     .append( "</div>" )
                     .append( "</td>" ) ;
                  html.append( "</tr>" ) ;
               }
               html.append( "</table>" ) ;

               // Unlike the configured table, the clear link is added only when at least one
               // concerned entry was listed.
               if ( ! output )
               {
                  html = new StringBuffer() ;
                  html.append( "Nothing is being watched for authentication issues." ) ;
               }
               else
                  html.append( "<br><a onclick=\"clearconcerned();\">Clear pending list</a>" ) ;
               root.put( "concerned", html.toString() ) ;
            }

            // When type is null the one object carries timer, configured and concerned together.
            responseData = root.toString() ;

         }
         catch ( JSONException ex )
         {
            // Only a JSONException from put is caught here.
            responseData = "{ 'msg' : 'ERROR: building data" + ex.toString() + "' }" ;
         }
      } // else if ( true )

   } // getData()

   @Override
   public void initialize()
   {
      String methodName = "putData";

      // The value "EMPTY" is treated as no source, so the edits below apply locally.
      String source = super.context.cgiParser.getParameter("source");
      if(source.equals("EMPTY"))
      {
          source = null;
      }

      arrayData localData  = array.getInstance().localGet();
      arrayData sourceData = null;

      if(source != null)
      {
         sourceData = array.getInstance().arrayDataGet(source);
      }

      if ( sourceData != null &&
           sourceData.compareTo(localData) != 0 )
      {  // Perform an individual array request
         if(logging.getInstance().pdebugReady())
            logging.getInstance().pdebug(LOG_TAG,methodName,"ARRAY("+sourceData.toString()+")" ) ;

         Set<arrayData> members = new HashSet<arrayData>() ;
         members.add(sourceData) ;

         // The request body is forwarded to the member instead of the query string that getData
         // forwards.
         ArrayDataRequest request =
            new ArrayDataRequest(members,
                                 RequestEncoder.proxyAuthDataRequest(super.context.threadData.getRequest().getContentString() )) ;
         request.enableResponseLog() ;
         request.run() ;

         try
         {
            JSONObject root = new JSONObject() ;

            HttpMessage response =
               (HttpMessage) ((List) request.getResponses().get(sourceData)).get(0);

            if(logging.getInstance().pdebugReady())
               logging.getInstance().pdebug(LOG_TAG,methodName,"Response("+response.describe()+")" ) ;

            // Same reply handling as getData: an unreachable member or a "404" path gives a msg,
            // anything else is passed through.
            if(response.isPathMissing())
            {
               root.put("msg","Unable to communicate with "+sourceData.uniqueNameGet()) ;
               responseData = root.toString();
            }
            else if(response.getFilePath().equals("404"))
            {
               root.put("msg","Invalid communication with "+sourceData.uniqueNameGet()+". Please check array status.");
               responseData = root.toString() ;
            }
            else
            {
               responseData = response.getContentString();
            }
         }
         catch(Exception ex)
         {
            responseData = "{ 'msg' : 'ERROR: building data from "+sourceData.uniqueNameGet()+". "+ex.toString()+"' }";
         }
      }
      else if ( true )
      {
         // Each list below is a whitespace-separated string of ids; "EMPTY" means no list. Tokens
         // that parse to -1 are skipped. The -1 is also parseInt's first argument. Example: "3 7"
         // upgrades entries 3 and 7.
         String upgrades = super.context.cgiParser.getParameter( "upgrades" ) ;
         if ( ! upgrades.equalsIgnoreCase( "EMPTY" ) )
         {
            StringTokenizer tokenizer = new StringTokenizer( upgrades ) ;
            while( tokenizer.hasMoreTokens() )
            {
               int id = DateFormatter2.parseInt( -1, tokenizer.nextToken() ) ;
               if(logging.getInstance().pdebugReady())
                  logging.getInstance().pdebug(LOG_TAG,"putData","Upgrading id ("+id+")") ;
               if ( id != -1 )
                  proxyBypassAuthentication.getInstance().upgradeConcern( id ) ;
            }
         }

         // Runs after upgrades, so an id listed in both is upgraded first and then toggled.
         String toggles = super.context.cgiParser.getParameter( "toggles" ) ;
         if ( ! toggles.equalsIgnoreCase( "EMPTY" ) )
         {
            StringTokenizer tokenizer = new StringTokenizer( toggles ) ;
            while( tokenizer.hasMoreTokens() )
            {
               int id = DateFormatter2.parseInt( -1, tokenizer.nextToken() ) ;
               if(logging.getInstance().pdebugReady())
                  logging.getInstance().pdebug(LOG_TAG,"putData","Toggling id ("+id+")") ;
               if ( id != -1 )
                  proxyBypassAuthentication.getInstance().toggle( id ) ;
            }
         }

         // Deletes come after upgrades and toggles, so an id listed in every list is changed and
         // then removed.
         String deletes = super.context.cgiParser.getParameter( "deletes" ) ;
         if ( ! deletes.equalsIgnoreCase( "EMPTY" ) )
         {
            StringTokenizer tokenizer = new StringTokenizer( deletes ) ;
            while( tokenizer.hasMoreTokens() )
            {
               int id = DateFormatter2.parseInt( -1, tokenizer.nextToken() ) ;
               if(logging.getInstance().pdebugReady())
                  logging.getInstance().pdebug(LOG_TAG,"putData","Deleting id ("+id+")") ;
               if ( id != -1 )
                  proxyBypassAuthentication.getInstance().delete( id ) ;
            }
         }

         String entryId = super.context.cgiParser.getParameter( "entryId" ) ;
         // A non-EMPTY entryId adds or modifies one configured entry; unlike the lists above, its
         // parsed id goes to editConfigured even when it is -1.
         if ( ! entryId.equalsIgnoreCase( "EMPTY" ) )
         {
            int id = DateFormatter2.parseInt( -1, entryId ) ;

            String urlPattern = super.context.cgiParser.getParameter( "url" ) ;
            // A missing URL becomes the pattern "*" and a missing user agent becomes "None".
            if ( urlPattern.equalsIgnoreCase( "EMPTY" ) )
               urlPattern = "*" ;

            String userAgent = super.context.cgiParser.getParameter( "useragent" ) ;
            if ( userAgent.equalsIgnoreCase( "EMPTY" ) )
               userAgent = "None" ;

            if(logging.getInstance().pdebugReady())
               logging.getInstance().pdebug(LOG_TAG,"putData","Adding/Modifying id ("+id+") to ("+urlPattern+") and ("+userAgent+")") ;

            proxyBypassAuthentication.getInstance().editConfigured( id, urlPattern, userAgent ) ;
         }

         String clearConcerned =
            super.context.cgiParser.getParameter( "clearconcerned" ) ;
         // Any value other than "EMPTY" clears the whole concerned list.
         if ( ! clearConcerned.equalsIgnoreCase( "EMPTY" ) )
         {
            proxyBypassAuthentication.getInstance().clearConcern() ;
         }
         // Saves to disk after every local call, even when no parameter changed anything.
         proxyBypassAuthentication.getInstance().toDisk() ;
      } // else if ( true ) !array

      return ;
   }

   @Override
   public byte[] getBinaryContent()
         throws Exception
   {
      // A POST always answers with the fixed text OK; any other method rebuilds responseData
      // through getData. getBytes encodes with the platform default charset.
      if ( super.context.threadData.getRequest().isPost() )
      {
         responseData = "OK";
      }
      else
      {
         getData();
      }
      return responseData.getBytes() ;
   }

   @Override
   public boolean isEnabled() {
       // Open to any session with a user, unlike the page shell, which requires an admin and a
       // license.
       return (super.context.threadData.getSession().getUser() != null);
   }
}
